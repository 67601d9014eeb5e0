/* Stand-in for outside code that can't be had: the XML parser library's comment node (our own small DOM). */
package oracle.xml.parser.v2;

import org.w3c.dom.Comment;

public class XMLComment extends XMLCharData implements Comment {

    protected XMLComment(XMLDocument doc) {
        super(doc, "");
    }

    XMLNode shallowCopy(XMLDocument d) {
        XMLComment c = new XMLComment(d);
        c.data = data;
        return c;
    }

    public short getNodeType() {
        return COMMENT_NODE;
    }

    public String getNodeName() {
        return "#comment";
    }
}
