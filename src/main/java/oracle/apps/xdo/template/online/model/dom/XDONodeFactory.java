/*
 * Builds the DOM nodes of an XDO template by overriding the parser's NodeFactory hooks. Each
 * element name is resolved through Elem.aliasMap to a canonical name, then through Elem.mMap to a
 * Type whose sequence id picks the node class. The factory owns the XDODocument it creates and
 * uses it as owner for each element and attribute, so createDocument must run before the create
 * methods. setModelStateManager must come earlier still, because the new document receives the
 * manager and report and chart nodes call back into it.
 */
package oracle.apps.xdo.template.online.model.dom;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.apps.xdo.template.online.model.api.Elem;
import oracle.apps.xdo.template.online.model.api.IModelStateManager;
import oracle.apps.xdo.template.online.model.api.XSLFOConstants;
import oracle.apps.xdo.template.online.model.chart.XDOChart;
import oracle.apps.xdo.template.online.model.chart.XDOGraph;
import oracle.apps.xdo.template.online.model.chart.XDOImageSize;
import oracle.apps.xdo.template.online.model.chart.XDOLocalGridData;
import oracle.apps.xdo.template.online.model.shared.XDOColLabels;
import oracle.apps.xdo.template.online.model.shared.XDODataLabel;
import oracle.apps.xdo.template.online.model.shared.XDODataValues;
import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.shared.XDORowData;
import oracle.apps.xdo.template.online.model.shared.XDORowLabels;
import oracle.apps.xdo.template.online.model.util.IDomNodeFactory;
import oracle.xml.parser.v2.NodeFactory;
import oracle.xml.parser.v2.XMLAttr;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLText;

public class XDONodeFactory extends NodeFactory
    implements Elem, IDomNodeFactory, XSLFOConstants {
    /**
     * Static, so one logger is shared by all factory instances.
     */
    protected static Logger sLog = XDOLoggerManager.getLogger("oracle.apps.xdo.template.online.model.util");
    /**
     * Called while report and chart elements are created; it must be set before createDocument and
     * before those elements are built.
     */
    IModelStateManager mMdl;
    /**
     * Null until createDocument runs; each created element and attribute uses it as owner
     * document.
     */
    XDODocument mDoc;
    /**
     * Report source type from the constructor; only the value 2 changes behaviour, enabling chart
     * adoption and preprocessing.
     */
    int mSrcType = 0;
    /**
     * Names without an alias that createElement routes to createDefaultElement; both no-alias
     * paths still yield a plain XDOElement named as requested.
     */
    private Set<String> mSupportedDefaults = new HashSet<String>();

    public XDONodeFactory(int reportSourceType) {
        mSrcType =   reportSourceType;
            sLog.finer("Contructing dom node factory...");
       // Exactly six names are registered, and matching is case-sensitive: Content matches but
       // content does not.
       mSupportedDefaults.add("conditionalFormatting");
       mSupportedDefaults.add("condition");
       mSupportedDefaults.add("values");
       mSupportedDefaults.add("value");
       mSupportedDefaults.add("Content");
       mSupportedDefaults.add("MeasureHeader");
   }

    public XDODocument getDocumentNode() {
        return mDoc;
    }

    public void setModelStateManager(IModelStateManager mdl){
        mMdl = mdl;
    }

    /**
     * Looks up the Type for a canonical name; createElement treats a null result as an unknown
     * type and returns null.
     */
    public Type getType(String elemName) {
        return (Type)Elem.mMap.get(elemName);
    }

    /**
     * The requested name maps through Elem.aliasMap to a canonical name str, and str maps through
     * getType to a Type whose sequence id selects the class. Nodes are tagged with str except in
     * the no-alias and default paths.
     */
    public XMLElement createElement(String name) {
        String str = (String)Elem.aliasMap.get(name);
        if (str == null){
            if (mSupportedDefaults.contains(name)) {
                sLog.info("Creating a supported default element for " + name + "!");
                return createDefaultElement(mDoc, name);
            }
            else {
                sLog.warning("Not supported element for " + name + "!");
                sLog.warning("Use the default createElement() for " + name + " instead!");
                return new XDOElement(mDoc, null, name);
            }
        }

        // An alias whose target has no Type is the only case where this method returns null, so
        // callers must handle null.
        Type tp = getType(str);
        if (tp == null) {
            sLog.warning("createElement() failed for " + name);
           return null;
        }

        // Several ids share a class: 56 and 312 both yield XDOCell, and 40 yields a plain
        // XDOElement tagged with the canonical name.
        int seqId = tp.getSeqId();
        switch (seqId){
            case 40:
                return new XDOElement(mDoc, null, str);
            case 42:
                {
                    // The report node exists before preprocessing is triggered, and a failed
                    // preprocessing is only logged; the node is still returned.
                    XDOElement rep = new XDOReport(mDoc, null, str);
                    boolean bSuccess = mMdl.preprocessing();
                    if (!bSuccess){
                        sLog.warning("Pre-processing report node failed!");
                    }
                    return rep;
                }
            case 46:
                return new XDOPage(mDoc, null, str);
            case 48:
                return new XDOBody(mDoc, null, str);
            case 50:
                {
                    XDOHeader h = new XDOHeader(mDoc, null, str);

                    // The test uses the requested name, not str, so only a request for
                    // ReportHeader adds pagePosition=first; other names that map to id 50 get no
                    // attribute.
                    if (name.equals("ReportHeader")){
                        h.setAttribute("pagePosition", "first");
                    }

                    return h;
                }
            case 51:

                {
                    XDOFooter f = new XDOFooter(mDoc, null, str);

                    // Likewise, only a request for ReportFooter gets pagePosition=last.
                    if (name.equals("ReportFooter")){
                        f.setAttribute("pagePosition", "last");
                    }

                    return f;
                }
            case 52:
                return new XDOGrid(mDoc, null, str);
            case 54:
                {
                    XDOElement row = new XDORow(mDoc, null, str);
                    // A request named totalRow gets type=analytic; other names that resolve to id
                    // 54 produce an unmarked row.
                    if (name.equals("totalRow")){
                        row.setAttribute("type", "analytic");
                    }

                    return row;
                }
            case 56:
                return new XDOCell(mDoc, null, str);
            case 58:
                return new XDOColumn(mDoc, null, str);
            case 88:
                return new XDOImage(mDoc, null, str);
            case 72:
                return new XDOIMG(mDoc, null, str);
            case 44:
                return new XDOProperty(mDoc, null, str);
            case 70:
                return new XDOPageBreak(mDoc, null, str);
            case 86:
                return new XDOTextBox(mDoc, null, str);

            case 91:
                return new XDORepeatSection(mDoc, null, str);
            case 90:
                return new XDORepeatWith(mDoc, null, str);
            case 92:
                return new XDOBinding(mDoc, null, str);

            case 202:
                {
                    XDOElement chart = new XDOChart(mDoc, null, str);
                    // source type 2: adopt the chart and preprocess it
                    if (mSrcType == 2){
                        // The chart is adopted into mDoc before preprocessChart runs; a false
                        // result is logged as severe, but the chart is still returned.
                        mDoc.adoptNode(chart);

                        if (!mMdl.preprocessChart(chart)){
                            sLog.severe("Preprocess failed for this chart!");
                        }
                    }
                    return chart;
                }

            case 214:
                {
                    return new XDORowData(mDoc, null, str);
                }

            case 210:
                {
                    return new XDORowLabels(mDoc, null, str);
                }

            case 208:
                {
                    return new XDOColLabels(mDoc, null, str);
                }

            case 212:
                {
                    return new XDODataValues(mDoc, null, str);
                }
            case 310:
                {
                    return new XDODataLabel(mDoc, null, str);
                }
            case 834:
                return new XDOTable(mDoc, null, str);
            case 835:
                return new XDOTableHeader(mDoc, null, str);
            case 838:
                return new XDOTableBody(mDoc, null, str);
            case 840:
                return new XDOTableFooter(mDoc, null, str);
            case 836:
                return new XDOHeaderCell(mDoc, null, str);
            case 837:
                return new XDOColumnCell(mDoc, null, str);
            case 847:
                return new XDOField(mDoc, null, str);

            case 312:
                {
                    return new XDOCell(mDoc, null, str);
                }
            case 204:
                return new XDOGraph(mDoc, null, str);

            case 833:
                return new XDOCrosstab(mDoc, null, str);

            case 944:
                return new XDOSpan(mDoc, null, str);

            case 940:
                     return new XDOPara(mDoc, null, str);

            case 948:
                return new XDODiv(mDoc, null, str);

            case 930:
                return new XDOBr(mDoc, null, str);

            case 902:
                return new XDOUnderline(mDoc, null, str);

            case 904:
                return new XDOBold(mDoc, null, str);

            case 912:
                return new XDOItalic(mDoc, null, str);
            case 914:
                return new XDOFont(mDoc, null, str);

            case 322:
                return new XDOImageSize(mDoc, null, str);

            case 398:
                return new XDOLocalGridData(mDoc, null, str);

            // An alias whose Type has an unlisted sequence id falls back to a plain XDOElement
            // tagged with the requested name rather than the canonical one.
            default: {
                sLog.warning("Use the default createElement() for " + name);
                return new XDOElement(mDoc, null, name);
            }
        }
    }

    /**
     * Creates a plain element for a name that has no dedicated node class.
     */
    private XDOElement createDefaultElement(XDODocument doc, String name)
    {
        // Logs a warning on top of createElement's info message, then builds the element on mDoc
        // with a null namespace.
        sLog.warning("Use the default createElement() for " + name);
        return new XDOElement(mDoc, null, name);
    }

    /**
     * Creates the attribute through mDoc and appends value as its text; createDocument must have
     * run first.
     */
    public XMLAttr createAttribute(String nm, String value) {
        XMLAttr attr = (XMLAttr)mDoc.createAttribute(nm);
        attr.addText(value);
        return attr;
    }
    
    public XMLAttr createAttributeNS(String localName, String prefix, String namespaceURI, String value){
        // Builds the qualified name as prefix:localName, e.g. prefix fo and localName block give
        // fo:block, which is then paired with namespaceURI.
        String qname = prefix+":"+localName;
        XMLAttr attr = (XMLAttr)mDoc.createAttributeNS(namespaceURI, qname);
        attr.addText(value);
        return attr;
    }

    @Override
    public XMLText createTextNode(String text){
        return super.createTextNode(text);
    }

    /**
     * Replaces mDoc on each call and passes the current model state manager into the new document;
     * elements created afterwards belong to the new document.
     */
    public XMLDocument createDocument() {
        mDoc = new XDODocument(mMdl);

        return mDoc;
    }
}
