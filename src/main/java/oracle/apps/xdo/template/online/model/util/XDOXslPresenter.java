/*
 * Builds an XSLT stylesheet DOM for either HTML or XSL-FO output. It either reuses the document
 * the modeler supplies or creates a fresh xsl:stylesheet root at version 1.0. Most create methods
 * delegate to an XslTemplateFactory bound to that same document, so every element they return
 * belongs to mXslDoc and can be appended under mXslRoot. Subclasses use the protected helpers to
 * append named templates (position offsets, decoration, property sets), global runtime parameters
 * and a default FO page layout. The constructor sets the document and factory, and every other
 * method depends on them.
 */
package oracle.apps.xdo.template.online.model.util;

import oracle.apps.xdo.template.online.model.api.TagDef;
import oracle.apps.xdo.template.online.model.api.XSLFOConstants;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLDocumentFragment;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XDOXslPresenter implements XSLFOConstants {

  /**
   * Typed label for the output flavour; there is no equals override, so instances compare by
   * identity, and toString gives back the label passed in.
   */
  public static final class XslContextType {
    private String mCtx;

    public XslContextType(String ctxType) {
      mCtx = ctxType;
    }

    @Override
    public String toString() {
      return mCtx;
    }
  }

  /**
   * The two shared instances; callers compare against these references.
   */
  public static final XslContextType HTML = new XslContextType("HTML");
  public static final XslContextType XSL_FO = new XslContextType("XSL-FO");

  /**
   * Created at the end of the constructor from whichever document was chosen; all delegating
   * create methods go through it.
   */
  private XslTemplateFactory mXslTemplateFactory = null;

  protected XDOXslModeler mModeler = null;
  protected XslModelContext mModelContext = null;
  protected TagDef.ModelContextType mModelType = null;
  protected XslContextType mXslContext = null;

  protected XMLDocument mXslDoc = null;
  protected Element mXslRoot = null;

  protected int mNumRowLevels = 0;
  protected int mNumColLevels = 0;
  protected int mNumMeasures = 0;

  // common HTML tags and attributes
  protected String TD = "td";
  protected String TR = "tr";
  protected String mDIV = "div";

  protected String mHREF_TAG = "a";
  protected String mHREF_ATTR = "href";

  protected String mSPAN = "span";
  protected String mTEXT_STYLE = "style";
  /**
   * This is an XPath expression, not a literal style: makeDecoratedSpan passes it as the value of
   * the generated style attribute, reading html_decor under the decorator parameter's
   * text-decoration child.
   */
  protected String mTEXT_DECOR = "$decorator/text-decoration/html_decor";

  protected XDOXslPresenter(XDOXslModeler modeler, XslContextType xslContext) {
    mModeler = modeler;
    mModelContext = modeler.getModelContext();
    mXslContext = xslContext;

    mModelType = mModelContext.getModelType();

    XMLDocument doc = modeler.getDocument();
    // Field initializers leave mXslDoc null at this point, so the branch depends only on whether
    // the modeler already has a document.
    if ((mXslDoc == null) && (doc != null)) {
      // initialize with supplied document
      mXslDoc = doc;
      // The supplied document's first child becomes the root; the cast throws ClassCastException
      // if that node is not an element, such as a leading comment.
      mXslRoot = (XMLElement) mXslDoc.getFirstChild();
    } else {
      // intialize with a new document
      mXslDoc = new XMLDocument();
      mXslDoc.setEncoding("utf-8");
      // create <xsl:stylesheet>
      mXslRoot = mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform", "xsl:stylesheet");
      mXslRoot.setAttribute("version", "1.0");
      mXslDoc.appendChild(mXslRoot);
    }

    // Binding the factory after the branch makes its elements belong to the same document the root
    // lives in, so they can be appended without importing.
    mXslTemplateFactory = new XslTemplateFactory(mXslDoc);
  }

  public Element createElement(String name) {
    return mXslTemplateFactory.createElement(name);
  }

  public Element createXslElement(String name) {
    return mXslTemplateFactory.createXslElement(name);
  }

  public Element createXslElement(String name, String attrName, String attrVal) {
    return mXslTemplateFactory.createXslElement(name, attrName, attrVal);
  }

  public Element createTemplate(String name) {
    return mXslTemplateFactory.createTemplate(name);
  }

  public Element createParam(String name) {
    return mXslTemplateFactory.createParam(name);
  }

  public Element createIf(String name) {
    return mXslTemplateFactory.createIf(name);
  }

  protected Element createWhen(String condition) {
    return mXslTemplateFactory.createWhen(condition);
  }

  protected Element createChoose() {
    return mXslTemplateFactory.createChoose();
  }

  protected Element createOtherwise() {
    return mXslTemplateFactory.createOtherwise();
  }

  public Element createValueOf(String sel) {
    return mXslTemplateFactory.createValueOf(sel);
  }

  public Element createVariable(String name, String sel) {
    return mXslTemplateFactory.createVariable(name, sel);
  }

  public Element createVariable(String name) {
    return mXslTemplateFactory.createVariable(name);
  }

  public Element createWithParam(String name, String sel) {
    return mXslTemplateFactory.createWithParam(name, sel);
  }

  protected Element createForEach(String sel) {
    return mXslTemplateFactory.createForEach(sel);
  }

  public Element createCallTemplate(String name) {
    return mXslTemplateFactory.createCallTemplate(name);
  }

  public Element createAttribute(String name, String val) {
    return mXslTemplateFactory.createAttribute(name, val);
  }

  public Element createAttribute(String name) {
    return mXslTemplateFactory.createAttribute(name);
  }

  public XMLDocumentFragment createDocumentFragment() {
    return (XMLDocumentFragment) mXslDoc.createDocumentFragment();
  }

  /**
   * build generic template to create offsets for positional nodes
   * @param name template name
   * @return the template element
   */
  protected Element makePositionOffsetTemplate(String name) {
    // position offsets template
    Element tmp = createTemplate(name);
    // The generated template returns 0 when nodeSet has fewer than two nodes or no v children at
    // all, 1 when its first node lacks a v child, and -1 otherwise. xsl:choose takes the first
    // true test, so order matters: a one-node set returns 0 even if that node lacks v, and three
    // nodes with v only on the second and third return 1.
    tmp.appendChild(createParam("nodeSet"));
    Element choose = createChoose();
    tmp.appendChild(choose);
    Element when0 = createWhen("2 > count($nodeSet) or count($nodeSet/v)=0");
    choose.appendChild(when0);
    when0.appendChild(createValueOf("number(0)"));
    Element when1 = createWhen("count($nodeSet[1]/v)=0");
    choose.appendChild(when1);
    when1.appendChild(createValueOf("number(1)"));
    Element ot = createOtherwise();
    ot.appendChild(createValueOf("number(-1)"));
    choose.appendChild(ot);

    return tmp;
  }

  protected Element createParamElement(String attrVal, String childText) {
    // The parameter's default is given as text content rather than a select attribute, so a value
    // passed at run time under the same name replaces it.
    Element param =
        mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform", "param");
    param.setAttribute("name", attrVal);
    ((XMLElement) param).addText(childText);
    return param;
  }

  // xdo-specific global runtime parameters used during XSL-FO document generation
  protected void createGlobalParametersAndVariables() {
    // parameter for date formatting
    Node calendar = createParamElement("_XDOCALENDAR", "GREGORIAN");
    // Nine top-level parameters and then four variables are appended to the stylesheet root in
    // fixed order. A second call would add duplicate top-level declarations with the same names.
    Node locale = createParamElement("_XDOLOCALE", "en-US");
    Node timeZone = createParamElement("_XDOTIMEZONE", "GMT");
    Node dfOverride = createParamElement("_XDODFOVERRIDE", ";");
    Node curMasks = createParamElement("_XDOCURMASKS", ";");
    Node chartType = createParamElement("_XDOCHARTTYPE", "image/svg+xml");
    Node outputFormat = createParamElement("_XDOOUTPUTFORMAT", "application/pdf");
    Node svgFontEmbed = createParamElement("_XDOSVGFONTEMBED", "true");
    Node ctx = createParamElement("_XDOCTX", "#");

    // all global parameters
    mXslRoot.appendChild(calendar);
    mXslRoot.appendChild(locale);
    mXslRoot.appendChild(timeZone);
    mXslRoot.appendChild(dfOverride);
    mXslRoot.appendChild(curMasks);
    mXslRoot.appendChild(chartType);
    mXslRoot.appendChild(outputFormat);
    mXslRoot.appendChild(svgFontEmbed);
    mXslRoot.appendChild(ctx);

    // all global variables
    mXslRoot.appendChild(createXslVariable("_XDOFOPOS", "''"));
    mXslRoot.appendChild(createXslVariable("_XDOFOPOS2", "number(1)"));
    mXslRoot.appendChild(createXslVariable("_XDOFOTOTAL", "number(1)"));
    mXslRoot.appendChild(createXslVariable("_XDOFOOSTOTAL", "number(0)"));
  }

  protected Element createXslVariable(String attrVal, String select) {
    // Unlike createParamElement, this uses the prefixed xsl:variable name and sets the value
    // through select, so the value is evaluated as XPath.
    Element var =
        mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform", "xsl:variable");
    var.setAttribute("name", attrVal);
    var.setAttribute("select", select);
    return var;
  }

  protected Element createFoElement(String name) {
    // Each FO element is created in the XSL-FO namespace with the fo prefix.
    return mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Format",
        "fo:" + name);
  }

  /**
   * Applies default structure for xsl-fo root, master set, layout, page headers and footers As well as body definition.
   * Apply top-level flow to produce result.
   * @param rootTemplate template to which root format object will be attached. 
   */
  protected Element createDefaultRootBlock(Element rootTemplate) {
    // create xsl-fo root object
    Element foRoot = createFoElement("root");
    // The page master is 11in wide and 8.5in high with half-inch margins. page-sequence refers to
    // it through master0, and flow targets region-body by name, so these strings must stay in
    // step. The empty fo:block is returned so callers can put content inside the flow.
    rootTemplate.appendChild(foRoot);

    // create FO master-layout set
    Element layout = createFoElement("layout-master-set");
    foRoot.appendChild(layout);
    Element simplePageMaster = createFoElement("simple-page-master");
    layout.appendChild(simplePageMaster);
    simplePageMaster.setAttribute("margin", "0.5in 0.5in 0.5in 0.5in");
    simplePageMaster.setAttribute("page-height", "8.5in");
    simplePageMaster.setAttribute("page-width", "11in");
    simplePageMaster.setAttribute("master-name", "master0");
    Element rbefore = createFoElement("region-before");
    rbefore.setAttribute("region-name", "other-header");
    rbefore.setAttribute("extent", "0.5in");
    Element rbody = createFoElement("region-body");
    rbody.setAttribute("region-name", "region-body");
    rbody.setAttribute("margin-top", "0.5in");
    simplePageMaster.appendChild(rbefore);
    simplePageMaster.appendChild(rbody);

    // create foreach content
    Element pageSequence = createFoElement("page-sequence");
    pageSequence.setAttribute("master-reference", "master0");
    Element flow = createFoElement("flow");
    flow.setAttribute("flow-name", "region-body");
    pageSequence.appendChild(flow);
    foRoot.appendChild(pageSequence);

    // create block
    Element block = createFoElement("block");
    flow.appendChild(block);

    return block;

  }

  public XMLDocument getXslDocument() {
    return mXslDoc;
  }

  /*
   * decorator presentation methods
   */

  /**
   * build generic template to apply decoration.
   * @param name template name
   * @return the template element
   */
  protected Element makeApplyDecorationTemplate(String name) {
    // If the decorator has no child nodes, the template outputs the field as plain text. If it has
    // a url child, the field goes inside an anchor whose href comes from that url. Otherwise the
    // field goes into a span alone.
    Element tmp = createTemplate(name);
    tmp.appendChild(createParam("decorator")); // xml sub-tree
    tmp.appendChild(createParam("field")); // string field

    Element choose0 = createChoose();
    tmp.appendChild(choose0);
    Element when0 = createWhen("count($decorator/node())!=0");
    choose0.appendChild(when0);
    Element ot0 = createOtherwise();
    ot0.appendChild(createValueOf("$field"));
    choose0.appendChild(ot0);

    Element choose1 = createChoose();
    when0.appendChild(choose1);
    Element when1 = createWhen("count($decorator/url)!=0");
    Element ot1 = createOtherwise();
    choose1.appendChild(when1);
    choose1.appendChild(ot1);

    Element anchor = createElement(mHREF_TAG);
    when1.appendChild(anchor);
    anchor.appendChild(createAttribute(mHREF_ATTR, "$decorator/url/text()"));

    // makeDecoratedSpan is called once per branch because a DOM node can have only one parent, so
    // each branch needs its own span.
    anchor.appendChild(makeDecoratedSpan());
    ot1.appendChild(makeDecoratedSpan());

    return tmp;
  }

  private Element makeDecoratedSpan() {
    Element span = createElement(mSPAN);

    // build an if for text-decoration style
    Element elemIf = createIf("count($decorator/text-decoration/node())!=0");
    // The conditional xsl:attribute has to come before value-of, since XSLT can only add
    // attributes to an element before any child content is written to it.
    span.appendChild(elemIf);
    elemIf.appendChild(createAttribute(mTEXT_STYLE, mTEXT_DECOR));

    span.appendChild(createValueOf("$field"));

    return span;
  }

  protected Element makeSetPropertyTemplate(String refSetUri) {

    // main template
    Element tmp = createTemplate("set-properties");
    // The template name is fixed, so calling this twice adds two templates named set-properties.
    // The single parameter is named after refSetUri.
    tmp.appendChild(createParam(refSetUri));

    // xsl:for-each
    Element forEach = createXslElement("for-each");
    // Each property child of the parameter becomes one attribute through the attribute value
    // template {@key}. For example, refSetUri "props" with a property element whose key is color
    // and value is red gives color="red" on the element the caller is building.
    forEach.setAttribute("select", "$" + refSetUri + "/property");

    // xsl:attribute def and content
    forEach.appendChild(makeSelAttr("{@key}", "@value"));
    tmp.appendChild(forEach);
    return tmp;
  }

  protected Element makeSelAttr(String nameVal, String selVal) {

    // nameVal may be an attribute value template; selVal is evaluated as XPath by value-of.
    Element attr = createXslElement("attribute");
    attr.setAttribute("name", nameVal);
    Element valOf = createXslElement("value-of");
    valOf.setAttribute("select", selVal);
    attr.appendChild(valOf);
    return attr;
  }

  protected Element makeSetSpannedCellPropertyTemplate(String refSetUri) {
    // main template
    Element tmp = createTemplate("set-spanned-cell-properties");
    tmp.appendChild(createParam(refSetUri));
    tmp.appendChild(createParam("rspan"));
    tmp.appendChild(createParam("cspan"));

    // The span attributes are written before the property loop. When XSLT adds an attribute twice,
    // the later one wins, so a property keyed number-rows-spanned overrides $rspan.
    tmp.appendChild(makeSelAttr("number-rows-spanned", "$rspan"));
    tmp.appendChild(makeSelAttr("number-columns-spanned", "$cspan"));

    // xsl:for-each
    Element forEach = createXslElement("for-each");
    forEach.setAttribute("select", "$" + refSetUri + "/property");

    // xsl:attribute def and content
    forEach.appendChild(makeSelAttr("{@key}", "@value"));
    tmp.appendChild(forEach);

    return tmp;
  }

  /**
   * generate the cumulativesum template into the xsl
   * 
   * @return root node of the template
   */
  public Element makeCumulativeSumTemplate() {
    return this.mXslTemplateFactory.makeCumulativeSumTemplate();
  }
}
