/* Stand-in for outside code that can't be had: the XML parser library's text node (our own small DOM). */
package oracle.xml.parser.v2;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class XMLText extends XMLCharData implements Text {

    XMLText(XMLDocument doc, String text) {
        super(doc, text);
    }

    XMLNode shallowCopy(XMLDocument d) {
        return new XMLText(d, data);
    }

    public short getNodeType() {
        return TEXT_NODE;
    }

    public String getNodeName() {
        return "#text";
    }

    public Text splitText(int offset) throws DOMException {
        String rest = substringData(offset, data.length() - offset);
        data = data.substring(0, offset);
        XMLText t = (XMLText) shallowCopy(ownerDoc);
        t.data = rest;
        if (parent != null) {
            parent.insertBefore(t, getNextSibling());
        }
        return t;
    }

    /**
     * Always false in this stub, unlike DOM, which reports true for whitespace in element content.
     */
    public boolean isElementContentWhitespace() {
        return false;
    }

    public String getWholeText() {
        // Joins only direct text and CDATA siblings, whereas DOM also joins text across entity
        // references.
        Node first = this;
        while (isText(first.getPreviousSibling())) {
            first = first.getPreviousSibling();
        }
        StringBuilder sb = new StringBuilder();
        for (Node n = first; isText(n); n = n.getNextSibling()) {
            sb.append(n.getNodeValue());
        }
        return sb.toString();
    }

    private static boolean isText(Node n) {
        return n != null && (n.getNodeType() == TEXT_NODE || n.getNodeType() == CDATA_SECTION_NODE);
    }

    public Text replaceWholeText(String content) throws DOMException {
        if (parent != null) {
            while (isText(getPreviousSibling())) {
                parent.removeChild(getPreviousSibling());
            }
            while (isText(getNextSibling())) {
                parent.removeChild(getNextSibling());
            }
        }
        if (content == null || content.length() == 0) {
            if (parent != null) {
                parent.removeChild(this);
            }
            return null;
        }
        data = content;
        return this;
    }
}
