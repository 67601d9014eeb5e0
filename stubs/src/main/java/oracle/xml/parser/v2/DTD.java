/* Stand-in for outside code that can't be had: the XML parser library's document type node (our own small
 * DOM). It carries a root name, public and system ids and an internal subset. */
package oracle.xml.parser.v2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DTD extends XMLNode implements DocumentType {

    private static final Pattern DECL =
        Pattern.compile("\\s*(\\S+)(?:\\s+(?:PUBLIC\\s+\"([^\"]*)\"\\s+\"([^\"]*)\"|SYSTEM\\s+\"([^\"]*)\"))?\\s*");

    String publicId;
    String systemId;
    String internalSubset;

    public DTD() {
        super(null);
    }

    /** A document type whose declarations (e.g. entities) are given as text. */
    public DTD(String rootTag, String internalSubset) {
        super(null);
        setRootTag(rootTag);
        this.internalSubset = internalSubset;
    }

    DTD(XMLDocument doc, String name, String publicId, String systemId) {
        super(doc);
        this.qname = name;
        this.publicId = publicId;
        this.systemId = systemId;
    }

    /** Takes the root name, optionally followed by PUBLIC "id" "uri" or SYSTEM "uri". */
    public void setRootTag(String decl) {
        Matcher m = DECL.matcher(decl);
        if (!m.matches()) {
            throw new DOMException(DOMException.SYNTAX_ERR, "Bad document type: " + decl);
        }
        qname = m.group(1);
        publicId = m.group(2);
        systemId = m.group(3) != null ? m.group(3) : m.group(4);
    }

    XMLNode shallowCopy(XMLDocument d) {
        DTD t = new DTD(d, qname, publicId, systemId);
        t.internalSubset = internalSubset;
        return t;
    }

    public short getNodeType() {
        return DOCUMENT_TYPE_NODE;
    }

    public String getNodeName() {
        return qname;
    }

    public String getName() {
        return qname;
    }

    /**
     * Always an empty map in this stub, even when the internal subset declares entities. Under the
     * DOM DocumentType contract, this map holds the general entities the DTD declares.
     * getNotations below is empty in the same way, with no declared notations.
     */
    public NamedNodeMap getEntities() {
        return EMPTY;
    }

    public NamedNodeMap getNotations() {
        return EMPTY;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getInternalSubset() {
        return internalSubset;
    }

    private static final NamedNodeMap EMPTY = new NamedNodeMap() {
        public Node getNamedItem(String name) {
            return null;
        }
        public Node setNamedItem(Node arg) {
            throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "read-only");
        }
        public Node removeNamedItem(String name) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, name);
        }
        public Node item(int index) {
            return null;
        }
        public int getLength() {
            return 0;
        }
        public Node getNamedItemNS(String ns, String local) {
            return null;
        }
        public Node setNamedItemNS(Node arg) {
            throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "read-only");
        }
        public Node removeNamedItemNS(String ns, String local) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, local);
        }
    };
}
