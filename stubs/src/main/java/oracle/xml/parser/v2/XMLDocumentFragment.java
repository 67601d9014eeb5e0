/* Stand-in for outside code that can't be had: the XML parser library's document fragment (our own small DOM). */
package oracle.xml.parser.v2;

import java.util.ArrayList;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.NodeList;

public class XMLDocumentFragment extends XMLNode implements DocumentFragment {

    XMLDocumentFragment(XMLDocument doc) {
        super(doc);
        kids = new ArrayList<XMLNode>();
    }

    XMLNode shallowCopy(XMLDocument d) {
        return new XMLDocumentFragment(d);
    }

    boolean accepts(XMLNode c) {
        short t = c.getNodeType();
        return t != DOCUMENT_NODE && t != ATTRIBUTE_NODE && t != DOCUMENT_TYPE_NODE;
    }

    public short getNodeType() {
        return DOCUMENT_FRAGMENT_NODE;
    }

    public String getNodeName() {
        return "#document-fragment";
    }

    /** Descendant elements with this qualified name, or all with "*". */
    public NodeList getElementsByTagName(String name) {
        XMLNodeList l = new XMLNodeList();
        collect(l, name);
        return l;
    }
}
