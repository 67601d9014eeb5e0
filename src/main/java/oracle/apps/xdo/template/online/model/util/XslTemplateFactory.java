/*
 * Builds XSLT instruction elements in the XSLT namespace with an "xsl:" prefix, all owned by the
 * one XMLDocument passed to the constructor, and finds the stylesheet root and its first template
 * in that document. Each create helper makes an element, copies its argument into a name, test or
 * select attribute, and returns it without attaching it to any parent, so callers must insert it
 * themselves. makeCumulativeSumTemplate chains these helpers into a recursive named template that
 * adds up a node list. The wrapped document is the only state, and it is never replaced after
 * construction.
 */
package oracle.apps.xdo.template.online.model.util;

import oracle.apps.xdo.template.online.model.api.TagDef;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XslTemplateFactory implements TagDef {

    /**
     * Owner of every element built here; elements created through it can be inserted only into
     * this document unless they are imported or adopted.
     */
    private XMLDocument mXslDoc = null;

    public XslTemplateFactory(XMLDocument xslDoc) {
        mXslDoc = xslDoc;
    }

    /**
     * The tag must be a bare local name: "sort" gives xsl:sort, but "xsl:sort" would give
     * xsl:xsl:sort.
     */
    protected Element createXslElement(String tag) {
        return mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                      "xsl:" + tag);
    }

    /**
     * Sets exactly one attribute; any others must be added by the caller.
     */
    public Element createXslElement(String name, String attrName,
                                    String attrVal) {
        Element elem = createXslElement(name);
        elem.setAttribute(attrName, attrVal);
        return elem;
    }

    /**
     * Unlike the other helpers, this gives the element no namespace and adds no prefix.
     */
    protected Element createElement(String tag) {
        return mXslDoc.createElement(tag);
    }

    /**
     * Only a name attribute is set, so the template can be reached by xsl:call-template but has no
     * match pattern.
     */
    public Element createTemplate(String name) {
        Element e =
            mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                    "xsl:template");
        e.setAttribute("name", name);
        return e;
    }

    /**
     * No select or content is set, so under XSLT rules the parameter defaults to an empty string
     * unless the caller adds one.
     */
    protected Element createParam(String name) {
        Element e =
            mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                    "xsl:param");
        e.setAttribute("name", name);
        return e;
    }

    /**
     * The condition is copied verbatim as an XPath expression, with no checking or escaping.
     */
    protected Element createIf(String condition) {
        Element e =
            mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                    "xsl:if");
        e.setAttribute("test", condition);
        return e;
    }

    /**
     * The caller must append this inside an element from createChoose before any otherwise branch.
     */
    protected Element createWhen(String condition) {
        Element e =
            mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                    "xsl:when");
        e.setAttribute("test", condition);
        return e;
    }

    protected Element createChoose() {
        return mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                       "xsl:choose");
    }

    protected Element createOtherwise() {
        return mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                       "xsl:otherwise");
    }

    public Element createValueOf(String sel) {
        Element e =
            mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                    "xsl:value-of");
        e.setAttribute("select", sel);
        return e;
    }

    /**
     * The select form binds the value directly, whereas the one-argument overload leaves the
     * content for the caller to fill.
     */
    public Element createVariable(String name, String sel) {
        Element e =
            mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                    "xsl:variable");
        e.setAttribute("name", name);
        e.setAttribute("select", sel);
        return e;
    }

    public Element createVariable(String name) {
        Element e =
            mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                    "xsl:variable");
        e.setAttribute("name", name);
        return e;
    }

    public Element createWithParam(String name, String sel) {
        Element e =
            mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                    "xsl:with-param");
        e.setAttribute("name", name);
        e.setAttribute("select", sel);
        return e;

    }

    protected Element createForEach(String sel) {
        Element e =
            mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                    "xsl:for-each");
        e.setAttribute("select", sel);
        return e;
    }

    public Element createCallTemplate(String name) {
        Element e =
            mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                    "xsl:call-template");
        e.setAttribute("name", name);
        return e;
    }

    public Element createAttribute(String name, String val) {
        Element e =
            mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                    "xsl:attribute");
        e.setAttribute("name", name);
        Element v =
            mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                    "xsl:value-of");
        e.appendChild(v);
        // Setting select after appending still works, because the appended child is the same
        // object.
        v.setAttribute("select", val);

        return e;
    }

    public Element createAttribute(String name) {
        Element e =
            mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                                    "xsl:attribute");
        e.setAttribute("name", name);
        return e;
    }

    public Element getStylesheet() {
        // Only direct children whose tag is literally "xsl:stylesheet" match; a root written with
        // another prefix or as xsl:transform is missed, and item(0) then returns null.
        NodeList li = mXslDoc.getChildrenByTagName("xsl:stylesheet");
        return (Element)li.item(0);
    }

    public Element getMainTemplate() {
        // assume stylesheet--template structure
        XMLElement stylesheet = (XMLElement)getStylesheet();
        // Takes the first xsl:template in document order, which need not be the main one; if no
        // stylesheet was found, this call throws NullPointerException.
        NodeList li = stylesheet.getChildrenByTagName("xsl:template");
        return (Element)li.item(0);
    }

    /*
    <xsl:template name="cumulativeSum">
          <xsl:param name="valueList" />
          <xsl:param name="cursor" />
          <xsl:choose>
            <xsl:when test="$valueList[$cursor]">
              <xsl:variable name="cumSumResult">
                <xsl:call-template name="cumulativeSum">
                  <xsl:with-param name="valueList" select="$valueList" />
                  <xsl:with-param name="cursor" select="1+$cursor" />
                </xsl:call-template>
              </xsl:variable>
              <xsl:value-of select="number($valueList[$cursor])+$cumSumResult" />
            </xsl:when>
            <xsl:otherwise>
              <xsl:value-of select="0" />
            </xsl:otherwise>
          </xsl:choose>
        </xsl:template>
    */

    public Element makeCumulativeSumTemplate() {
        // Builds the recursive template shown above, unattached. Positions are 1-based, so callers
        // pass cursor 1: for values 2 and 3, cursor 1 recurses to 2 and then to 3, where no node
        // exists and 0 is returned; the sums then unwind as 3+0=3 and 2+3=5. Recursion depth grows
        // with list length, and any non-numeric value makes number() return NaN, so the whole sum
        // becomes NaN.
        Element t = createTemplate("cumulativeSum");

        t.appendChild(createParam("valueList"));
        t.appendChild(createParam("cursor"));

        // xsl:choose
        Element choose = createChoose();
        t.appendChild(choose);

        // xsl:when
        Element when =
            createWhen("$valueList[$cursor]");
        // The test is true while a node exists at position $cursor, which ends the recursion one
        // position past the list.
        choose.appendChild(when);

        // xsl:variable
        Element var = createVariable("cumSumResult");
        when.appendChild(var);

        // call template
        Element callTmp = createCallTemplate("cumulativeSum");
        var.appendChild(callTmp);

        callTmp.appendChild(createWithParam("valueList", "$valueList"));
        // Advancing the cursor by one per call is what guarantees termination.
        callTmp.appendChild(createWithParam("cursor", "1+$cursor"));

        // The value is read after the recursive call has stored the sum of the tail in
        // cumSumResult.
        String sum = "number($valueList[$cursor])+$cumSumResult";
        when.appendChild(createValueOf(sum));

        // default
        Element ot = createOtherwise();
        // The otherwise branch is the base case; it must come after the when branch for the choose
        // to be valid XSLT.
        ot.appendChild(createValueOf("0"));
        choose.appendChild(ot);

        return t;
    }
}
