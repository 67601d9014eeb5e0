/* Stand-in for outside code that can't be had: the XML parser library's attribute node (our own small DOM). */
package oracle.xml.parser.v2;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;

public class XMLAttr extends XMLNode implements Attr {

    String value = "";
    XMLElement owner;

    XMLAttr(XMLDocument doc, String nsURI, String qname) {
        super(doc);
        this.qname = qname;
        if (nsURI != null) {
            this.nsURI = emptyToNull(nsURI);
            this.nsSet = true;
        }
    }

    /** Appends to the value. */
    public void addText(String text) {
        if (text != null) {
            value = value + text;
        }
    }

    XMLAttr shallowCopy(XMLDocument d) {
        XMLAttr a = new XMLAttr(d, null, qname);
        a.nsURI = nsURI;
        a.nsSet = nsSet;
        a.value = value;
        return a;
    }

    XMLNode scopeElement() {
        return owner;
    }

    public short getNodeType() {
        return ATTRIBUTE_NODE;
    }

    public String getNodeName() {
        return qname;
    }

    public String getNodeValue() {
        return value;
    }

    public void setNodeValue(String v) {
        value = v == null ? "" : v;
    }

    public String getLocalName() {
        return localPart();
    }

    public String getPrefix() {
        return prefixPart();
    }

    public String getNamespaceURI() {
        return resolvedNS(owner, false);
    }

    public Node getParentNode() {
        return null;
    }

    public String getName() {
        return qname;
    }

    /**
     * Always true in this stub, whereas DOM reports false for an attribute supplied as a DTD
     * default.
     */
    public boolean getSpecified() {
        return true;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String v) throws DOMException {
        setNodeValue(v);
    }

    public Element getOwnerElement() {
        return owner;
    }

    public TypeInfo getSchemaTypeInfo() {
        return null;
    }

    /**
     * Always false here; DOM gives true for an attribute declared or marked as an ID.
     */
    public boolean isId() {
        return false;
    }
}
