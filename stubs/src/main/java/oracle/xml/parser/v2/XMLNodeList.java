/* Stand-in for outside code that can't be had: the XML parser library's growable node list. */
package oracle.xml.parser.v2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLNodeList implements NodeList {

    private final ArrayList<Node> nodes = new ArrayList<Node>();

    public XMLNodeList() {
    }

    public void addNode(XMLNode node) {
        nodes.add(node);
    }

    void add(Node node) {
        nodes.add(node);
    }

    public Node item(int i) {
        return i < 0 || i >= nodes.size() ? null : nodes.get(i);
    }

    public int getLength() {
        return nodes.size();
    }
}
