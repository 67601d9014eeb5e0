/* Stand-in for outside code that can't be had: the XML parser library's node factory. The parser creates the
 * document and the nodes of a parsed tree through it; subclasses build their own node classes. */
package oracle.xml.parser.v2;

public class NodeFactory {

    /** The document being built; set by the parser right after createDocument(). */
    private XMLDocument doc;

    public NodeFactory() {
    }

    void setDocument(XMLDocument d) {
        doc = d;
    }

    public XMLDocument createDocument() {
        return new XMLDocument();
    }

    public XMLElement createElement(String tag) {
        return (XMLElement) doc.createElement(tag);
    }

    public XMLAttr createAttribute(String name, String value) {
        XMLAttr a = (XMLAttr) doc.createAttribute(name);
        a.addText(value);
        return a;
    }

    public XMLAttr createAttributeNS(String localName, String prefix, String nsURI, String value) {
        String q = prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName;
        XMLAttr a = (XMLAttr) doc.createAttributeNS(nsURI, q);
        a.addText(value);
        return a;
    }

    public XMLText createTextNode(String text) {
        return (XMLText) doc.createTextNode(text);
    }
}
