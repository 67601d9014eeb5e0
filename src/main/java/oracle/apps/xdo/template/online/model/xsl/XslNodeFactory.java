package oracle.apps.xdo.template.online.model.xsl;

import oracle.apps.xdo.template.online.model.api.IModelStateManager;
import oracle.apps.xdo.template.online.model.api.XSLFOConstants;
import oracle.apps.xdo.template.online.model.api.Xsl;
import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.IResultNodeFactory;
import oracle.apps.xdo.template.online.model.util.XDOModelStateManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class constructs new instances of template nodes and initializes them
 * with a document and a namespace supported by the known creation functions.
 *
 */
public class XslNodeFactory implements Xsl, IResultNodeFactory, XSLFOConstants {
    /**
     * The model state manager supplying the XSL-FO document.
     */
    IModelStateManager mMdl;
    /**
     * Cached when the manager is set, and not refreshed if the manager later holds another
     * document.
     */
    XDODocument mXslfoDoc;

    public XslNodeFactory() {
    }

    /**
     * Must be called before any create method, since every element is built on the document read
     * here.
     */
    public void setModelStateManager(IModelStateManager mdl) {
        mMdl = mdl;
        mXslfoDoc = mMdl.getXslfoDocumentNode();
    }

    /**
     * The cast fails if the manager that was set is another IModelStateManager implementation.
     */
    public XDOModelStateManager getModelStateManager() {
        return (XDOModelStateManager)mMdl;
    }


    public XDODocument getDocumentNode() {
        return mXslfoDoc;
    }

    /**
     * Gives the same result as createVariableWithNameAndSelect. value is an XPath expression, not
     * literal text.
     */
    public XDOElement createAttributedVariable(String name, String value) {
        XDOElement elem = createElement("variable");
        elem.setAttribute("name", name);
        elem.setAttribute("select", value);

        return elem;
    }

    /**
     * Returns null for names not in mMap, which createElement treats as an unknown tag.
     */
    public Type getType(String elemName) {
        return (Type)mMap.get(elemName);
    }

    /**
     * Pass-through that logs. A null element is logged as a warning and still returned.
     */
    private XDOElement getElement(XDOElement elem) {
        if (elem == null) {
            sLog.warning("Constructing Xsl-fo element failed!");
        } else {
            sLog.finer("Xsl-fo element name: " + elem.getNodeName());
        }

        return elem;
    }

    /**
     * Creates a plain XDOElement in the XSLT namespace with prefix xsl, with no check that name is
     * a real XSLT tag.
     */
    protected XDOElement createDefaultElement(String name) {
        XDOElement elem = null;

        elem =
            new XDOElement(this.mXslfoDoc, "http://www.w3.org/1999/XSL/Transform", "xsl:" + name);

        return elem;
    }

    /**
     * Creates an XSL element for the given name, using a specific element
     * class for the known tags.
     *
     * @param name The name of the element to be created
     *
     * @return Newly created element, or null for an unsupported known tag.
     */
    public XDOElement createElement(String name) {
        // To know what to cast and to which class create its
        // element. The name is enough to know that.
        // Check make sure that you have handled the tagname.

        Type tp = getType(name);

        // For any tag apart from the known tags create
        // default element using the name as supplied.
        if (tp == null) {
            // Unknown names still yield an element, so this path never returns null.
            return this.createDefaultElement(name);
        }

        // The id from the Type picks the node class. A known name whose id is not listed below
        // falls to default and gets null.
        int seqId = tp.getSeqId();

        switch (seqId) {
        case 510:
            XDOElement xslRoot =
                new XslStylesheet(this.mXslfoDoc, "http://www.w3.org/1999/XSL/Transform", "xsl:" +
                                  name);
            return this.getElement(xslRoot);

        case 512:
            return getElement(new XslParam(this.mXslfoDoc, "http://www.w3.org/1999/XSL/Transform",
                                           "xsl:" + name));

        case 514:
            return this.getElement(new XslVariable(this.mXslfoDoc,
                                                   "http://www.w3.org/1999/XSL/Transform",
                                                   "xsl:" + name));

        case 516:
            return this.getElement(new XslTemplate(this.mXslfoDoc,
                                                   "http://www.w3.org/1999/XSL/Transform",
                                                   "xsl:" + name));

        case 518:
            return this.getElement(new XslForEach(this.mXslfoDoc,
                                                  "http://www.w3.org/1999/XSL/Transform",
                                                  "xsl:" + name));

        case 520:
            return this.getElement(new XslForEachGroup(this.mXslfoDoc,
                                                       "http://www.w3.org/1999/XSL/Transform",
                                                       "xsl:" + name));

        case 522:
            return this.getElement(new XslValueOf(this.mXslfoDoc,
                                                  "http://www.w3.org/1999/XSL/Transform",
                                                  "xsl:" + name));

        case 524:
            return this.getElement(new XslSort(this.mXslfoDoc, "http://www.w3.org/1999/XSL/Transform",
                                               "xsl:" + name));

        case 528:
            return this.getElement(new XslIf(this.mXslfoDoc, "http://www.w3.org/1999/XSL/Transform",
                                             "xsl:" + name));

        case 530:
            return this.getElement(new XslIf(this.mXslfoDoc, "http://www.w3.org/1999/XSL/Transform",
                                             "xsl:" + name));

        default:
            // Callers that set attributes on the result, such as createValueOfElement, rely on
            // their tag mapping to a handled id.
            System.err.println("Unsupported operation for " + name);
            return null;
        }
    }

    public XDOElement createValueOfElement(String selectPath,
                                               boolean disableOuputEscaping) {

        XDOElement valueOf = createElement("value-of");
        valueOf.setAttribute("select", selectPath);
        // The attribute is left out when false, so the XSLT default of escaped output applies.
        if (disableOuputEscaping)
            valueOf.setAttribute("disable-output-escaping", "yes");
        return valueOf;
    }

    /**
     * Creates a If element with the given test condition and with a child node
     *
     * @param testCondition if test condition
     * @param child         Childe Element
     *
     * @return The Newly created If Element.
     */
    public XDOElement createIfElementWithTestAndChild(String testCondition,
                                                        Element child) {

        XDOElement ifElem = createElement("if");
        ifElem.setAttribute("test", testCondition);
        // child is appended as given, so it must belong to this document.
        ifElem.appendChild(child);
        return ifElem;
    }


    /**
     *  Creates a element with select attribute.
     *
     * @param elemName Element Name
     * @param pathName select path
     *
     * @return Newly created element with select attribute.
     */
    public XDOElement createElementWithSelect(String elemName,
                                                  String pathName) {

        XDOElement elem = createElement(elemName);
        elem.setAttribute("select", pathName);
        return elem;
    }

    /**
     * Creates a Xsl:variable element with the given name
     * and the select attribute with the given parameter
     *
     * @param name    variable Name
     * @param pathName select path
     *
     * @return Returns the newly created Element with the given attribute.
     *
     */
    public XDOElement createVariableWithNameAndSelect(String name,
                                                          String pathName) {
        XDOElement elem = createElement("variable");
        elem.setAttribute("name", name);
        // Only the first non-null select wins; each call here sets both name and select as given.
        elem.setAttribute("select", pathName);
        return elem;
    }

    /**
     * create xsl:param element with name attribute.
     * @param attrVal name attribute value
     * @param childText child text
     * @return xsl:param element
     */
    public XDOElement createParamElement(String attrVal, String childText) {
        XDOElement param = createElement("param");
        param.setAttribute("name", attrVal);
        this.mXslfoDoc.adoptNode(param);
        Node node = this.mXslfoDoc.createTextNode(childText);
        this.mXslfoDoc.adoptNode(node);
        // The text child is added only for non-null childText. With null, the xsl:param is left
        // empty.
        if (childText != null) {
            param.appendChild(node);
        }
        return param;
    }
}
