/* Stand-in for outside code that can't be had: the XML parser library's DOM node. Base of a small DOM of
 * our own (org.w3c.dom Level 3 Core), with the library's extras: getText, XPath selection through
 * javax.xml.xpath and print. */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

public abstract class XMLNode implements Node {

    static final String XMLNS_NS = XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
    static final String XML_NS = XMLConstants.XML_NS_URI;

    XMLDocument ownerDoc;
    XMLNode parent;
    int index;
    /** Children, for the node kinds that have them; null otherwise. */
    ArrayList<XMLNode> kids;
    /** Qualified name of an element, attribute or PI target. */
    String qname;
    /** Namespace URI as given; meaningful only when nsSet. */
    String nsURI;
    boolean nsSet;
    private Map<String, Object> userData;

    XMLNode(XMLDocument doc) {
        ownerDoc = doc;
    }

    // ---- the library's extras

    /** Text of the node: descendant text for elements, data or value for the others. */
    public String getText() {
        return getTextContent();
    }

    public NodeList selectNodes(String xpath) throws XSLException {
        return selectNodes(xpath, null);
    }

    public NodeList selectNodes(String xpath, NSResolver ns) throws XSLException {
        final NodeList found = (NodeList) eval(xpath, ns, XPathConstants.NODESET);
        XMLNodeList list = new XMLNodeList();
        for (int i = 0; i < found.getLength(); i++) {
            list.add(found.item(i));
        }
        return list;
    }

    public Node selectSingleNode(String xpath) throws XSLException {
        return selectSingleNode(xpath, null);
    }

    public Node selectSingleNode(String xpath, NSResolver ns) throws XSLException {
        return (Node) eval(xpath, ns, XPathConstants.NODE);
    }

    public String valueOf(String xpath) throws XSLException {
        return valueOf(xpath, null);
    }

    public String valueOf(String xpath, NSResolver ns) throws XSLException {
        return (String) eval(xpath, ns, XPathConstants.STRING);
    }

    private Object eval(String expr, final NSResolver ns, QName type) throws XSLException {
        XPath xp = XPathFactory.newInstance().newXPath();
        xp.setNamespaceContext(new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                String uri = ns != null ? ns.resolveNamespacePrefix(prefix) : lookupNamespaceURI(prefix);
                if (uri == null && XMLConstants.XML_NS_PREFIX.equals(prefix)) {
                    uri = XML_NS;
                }
                return uri == null ? XMLConstants.NULL_NS_URI : uri;
            }
            public String getPrefix(String uri) {
                return null;
            }
            public Iterator getPrefixes(String uri) {
                return new ArrayList<String>().iterator();
            }
        });
        try {
            return xp.evaluate(expr, this, type);
        } catch (XPathExpressionException e) {
            throw new XSLException("XPath " + expr + ": " + e.getMessage(), e);
        }
    }

    public void print(OutputStream out) throws IOException {
        print(out, null);
    }

    public void print(OutputStream out, String encoding) throws IOException {
        String enc = encoding;
        if (enc == null) {
            XMLDocument d = this instanceof XMLDocument ? (XMLDocument) this : ownerDoc;
            enc = d != null ? d.getEncoding() : null;
        }
        if (enc == null) {
            enc = "UTF-8";
        }
        Writer w = new OutputStreamWriter(out, Printer.javaCharset(enc));
        new Printer(w, enc).write(this);
        w.flush();
    }

    public void print(Writer out) throws IOException {
        new Printer(out, null).write(this);
        out.flush();
    }

    // ---- tree

    XMLDocument doc() {
        return ownerDoc;
    }

    public Document getOwnerDocument() {
        return ownerDoc;
    }

    public Node getParentNode() {
        return parent;
    }

    public NodeList getChildNodes() {
        return new ChildList();
    }

    public Node getFirstChild() {
        return kids == null || kids.isEmpty() ? null : kids.get(0);
    }

    public Node getLastChild() {
        return kids == null || kids.isEmpty() ? null : kids.get(kids.size() - 1);
    }

    public Node getPreviousSibling() {
        if (parent == null || this instanceof XMLAttr) {
            return null;
        }
        return index > 0 ? parent.kids.get(index - 1) : null;
    }

    public Node getNextSibling() {
        if (parent == null || this instanceof XMLAttr) {
            return null;
        }
        return index + 1 < parent.kids.size() ? parent.kids.get(index + 1) : null;
    }

    public boolean hasChildNodes() {
        return kids != null && !kids.isEmpty();
    }

    public NamedNodeMap getAttributes() {
        return null;
    }

    public boolean hasAttributes() {
        return false;
    }

    /** Whether a child of this type may be added here. */
    boolean accepts(XMLNode child) {
        return false;
    }

    private XMLNode check(Node n) {
        if (!(n instanceof XMLNode)) {
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, "Not a node of this DOM");
        }
        XMLNode c = (XMLNode) n;
        if (kids == null || !(c instanceof XMLDocumentFragment) && !accepts(c)) {
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "Cannot add " + c.getNodeName()
                                   + " to " + getNodeName());
        }
        for (XMLNode a = this; a != null; a = a.parent) {
            if (a == c) {
                throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "Cannot add an ancestor");
            }
        }
        return c;
    }

    /** Detaches the node and makes it belong to the document of this node (cross-document inserts adopt). */
    private void take(XMLNode c) {
        if (c.parent != null) {
            c.parent.removeKid(c);
        }
        XMLDocument d = this instanceof XMLDocument ? (XMLDocument) this : ownerDoc;
        // Nodes from another document are adopted silently here; DOM insertion raises
        // WRONG_DOCUMENT_ERR for them.
        if (d != null && c.ownerDoc != d) {
            c.setOwner(d);
        }
    }

    void setOwner(XMLDocument d) {
        ownerDoc = d;
        if (kids != null) {
            for (XMLNode k : kids) {
                k.setOwner(d);
            }
        }
        NamedNodeMap at = getAttributes();
        if (at != null) {
            for (int i = 0; i < at.getLength(); i++) {
                ((XMLNode) at.item(i)).setOwner(d);
            }
        }
    }

    void removeKid(XMLNode c) {
        kids.remove(c.index);
        renumber(c.index);
        c.parent = null;
        c.index = 0;
    }

    private void renumber(int from) {
        for (int i = from; i < kids.size(); i++) {
            kids.get(i).index = i;
        }
    }

    private void insertAt(int pos, XMLNode c) {
        kids.add(pos, c);
        c.parent = this;
        renumber(pos);
    }

    /** Fragment children move one by one; a plain node is detached, adopted and inserted. */
    private Node insert(Node newChild, XMLNode ref) {
        XMLNode c = check(newChild);
        if (c instanceof XMLDocumentFragment) {
            List<XMLNode> moved = new ArrayList<XMLNode>(c.kids);
            for (XMLNode k : moved) {
                insert(k, ref);
            }
            return c;
        }
        if (c == ref) {
            return c;
        }
        take(c);
        insertAt(ref == null ? kids.size() : ref.index, c);
        return c;
    }

    public Node appendChild(Node newChild) {
        return insert(newChild, null);
    }

    public Node insertBefore(Node newChild, Node refChild) {
        if (refChild == null) {
            return insert(newChild, null);
        }
        return insert(newChild, mine(refChild));
    }

    private XMLNode mine(Node n) {
        if (!(n instanceof XMLNode) || ((XMLNode) n).parent != this || n instanceof XMLAttr) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "Not a child of this node");
        }
        return (XMLNode) n;
    }

    public Node replaceChild(Node newChild, Node oldChild) {
        XMLNode old = mine(oldChild);
        if (newChild == oldChild) {
            return old;
        }
        insert(newChild, old);
        removeKid(old);
        return old;
    }

    public Node removeChild(Node oldChild) {
        XMLNode old = mine(oldChild);
        removeKid(old);
        return old;
    }

    public Node cloneNode(boolean deep) {
        XMLNode c = shallowCopy(ownerDoc);
        // The clone gets a copy of the user data in this stub; DOM leaves user data off the clone
        // and instead calls each registered handler with NODE_CLONED.
        if (userData != null) {
            c.userData = new HashMap<String, Object>(userData);
        }
        if (deep && kids != null && c.kids != null) {
            for (XMLNode k : kids) {
                c.appendChild(k.cloneNode(true));
            }
        }
        return c;
    }

    /** A copy of this node alone (attributes included), belonging to the given document. */
    abstract XMLNode shallowCopy(XMLDocument d);

    public void normalize() {
        if (kids == null) {
            return;
        }
        for (int i = 0; i < kids.size(); i++) {
            XMLNode k = kids.get(i);
            if (k.getNodeType() == TEXT_NODE) {
                XMLText t = (XMLText) k;
                while (i + 1 < kids.size() && kids.get(i + 1).getNodeType() == TEXT_NODE) {
                    t.appendData(((XMLText) kids.get(i + 1)).getData());
                    removeKid(kids.get(i + 1));
                }
                if (t.getData().length() == 0) {
                    removeKid(t);
                    i--;
                }
            } else {
                k.normalize();
            }
        }
    }

    public boolean isSupported(String feature, String version) {
        return XMLDocument.IMPL.hasFeature(feature, version);
    }

    // ---- names and values (overridden by the kinds that have them)

    public String getNodeValue() throws DOMException {
        return null;
    }

    public void setNodeValue(String v) throws DOMException {
    }

    public String getNamespaceURI() {
        return null;
    }

    public String getPrefix() {
        return null;
    }

    /**
     * No checks here: DOM ignores this for nodes other than elements and attributes, whereas this
     * also rewrites a PI target. DOM also raises NAMESPACE_ERR for a malformed prefix, a node with
     * no namespace, or a reserved prefix bound to another namespace.
     */
    public void setPrefix(String prefix) throws DOMException {
        if (qname == null) {
            return;
        }
        String local = localPart();
        qname = prefix == null || prefix.length() == 0 ? local : prefix + ":" + local;
    }

    public String getLocalName() {
        return null;
    }

    String prefixPart() {
        int c = qname.indexOf(':');
        return c < 0 ? null : qname.substring(0, c);
    }

    String localPart() {
        return qname.substring(qname.indexOf(':') + 1);
    }

    /** Namespace of a named node: as set, else resolved from the xmlns attributes in scope. */
    String resolvedNS(XMLNode scope, boolean useDefault) {
        if (nsSet) {
            return nsURI;
        }
        String p = prefixPart();
        if ("xmlns".equals(p) || "xmlns".equals(qname)) {
            return XMLNS_NS;
        }
        if ("xml".equals(p)) {
            return XML_NS;
        }
        if (p == null && !useDefault) {
            return null;
        }
        return scope == null ? null : scope.lookupNamespaceURI(p);
    }

    public String getBaseURI() {
        return ownerDoc != null ? ownerDoc.getDocumentURI() : null;
    }

    public short compareDocumentPosition(Node other) throws DOMException {
        if (other == this) {
            return 0;
        }
        List<XMLNode> a = path(this);
        List<XMLNode> b = path((XMLNode) other);
        if (a.get(0) != b.get(0)) {
            return (short) (DOCUMENT_POSITION_DISCONNECTED | DOCUMENT_POSITION_IMPLEMENTATION_SPECIFIC
                   | (System.identityHashCode(this) < System.identityHashCode(other)
                      ? DOCUMENT_POSITION_FOLLOWING : DOCUMENT_POSITION_PRECEDING));
        }
        int i = 0;
        while (i < a.size() && i < b.size() && a.get(i) == b.get(i)) {
            i++;
        }
        if (i == a.size()) {
            return (short) (DOCUMENT_POSITION_CONTAINED_BY | DOCUMENT_POSITION_FOLLOWING);
        }
        if (i == b.size()) {
            return (short) (DOCUMENT_POSITION_CONTAINS | DOCUMENT_POSITION_PRECEDING);
        }
        return order(a.get(i)) < order(b.get(i)) ? DOCUMENT_POSITION_FOLLOWING : DOCUMENT_POSITION_PRECEDING;
    }

    /** Attributes sort before children. */
    private static int order(XMLNode n) {
        return n instanceof XMLAttr ? n.index - Integer.MAX_VALUE / 2 : n.index;
    }

    private static List<XMLNode> path(XMLNode n) {
        ArrayList<XMLNode> l = new ArrayList<XMLNode>();
        for (; n != null; n = n instanceof XMLAttr ? ((XMLAttr) n).owner : n.parent) {
            l.add(0, n);
        }
        return l;
    }

    public String getTextContent() throws DOMException {
        if (kids == null) {
            return getNodeValue();
        }
        StringBuilder sb = new StringBuilder();
        appendText(sb);
        return sb.toString();
    }

    void appendText(StringBuilder sb) {
        for (XMLNode k : kids) {
            short t = k.getNodeType();
            if (t == TEXT_NODE || t == CDATA_SECTION_NODE) {
                sb.append(k.getNodeValue());
            } else if (t == ELEMENT_NODE) {
                k.appendText(sb);
            }
        }
    }

    public void setTextContent(String text) throws DOMException {
        if (kids == null) {
            setNodeValue(text);
            return;
        }
        while (!kids.isEmpty()) {
            removeKid(kids.get(kids.size() - 1));
        }
        if (text != null && text.length() > 0) {
            appendChild(new XMLText(this instanceof XMLDocument ? (XMLDocument) this : ownerDoc, text));
        }
    }

    public boolean isSameNode(Node other) {
        return this == other;
    }

    /** Element nodes override; others look up from the nearest element. */
    XMLNode scopeElement() {
        return parent;
    }

    public String lookupPrefix(String uri) {
        XMLNode e = scopeElement();
        return e == null ? null : e.lookupPrefix(uri);
    }

    public boolean isDefaultNamespace(String uri) {
        String d = lookupNamespaceURI(null);
        return d == null ? uri == null || uri.length() == 0 : d.equals(uri);
    }

    public String lookupNamespaceURI(String prefix) {
        XMLNode e = scopeElement();
        return e == null ? null : e.lookupNamespaceURI(prefix);
    }

    public boolean isEqualNode(Node o) {
        if (o == null || o.getNodeType() != getNodeType() || !eq(getNodeName(), o.getNodeName())
            || !eq(getLocalName(), o.getLocalName()) || !eq(getNamespaceURI(), o.getNamespaceURI())
            || !eq(getPrefix(), o.getPrefix()) || !eq(getNodeValue(), o.getNodeValue())) {
            return false;
        }
        NamedNodeMap a = getAttributes(), b = o.getAttributes();
        if ((a == null) != (b == null) || a != null && a.getLength() != b.getLength()) {
            return false;
        }
        if (a != null) {
            for (int i = 0; i < a.getLength(); i++) {
                Node x = a.item(i);
                Node y = x.getLocalName() != null && x.getNamespaceURI() != null
                         ? b.getNamedItemNS(x.getNamespaceURI(), x.getLocalName()) : b.getNamedItem(x.getNodeName());
                if (y == null || !x.isEqualNode(y)) {
                    return false;
                }
            }
        }
        NodeList ka = getChildNodes(), kb = o.getChildNodes();
        if (ka.getLength() != kb.getLength()) {
            return false;
        }
        for (int i = 0; i < ka.getLength(); i++) {
            if (!ka.item(i).isEqualNode(kb.item(i))) {
                return false;
            }
        }
        return true;
    }

    static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public Object getFeature(String feature, String version) {
        return isSupported(feature, version) ? this : null;
    }

    /**
     * The handler argument is ignored in this stub; DOM keeps it and calls it when the node is
     * cloned, imported, renamed, adopted or deleted.
     */
    public Object setUserData(String key, Object data, UserDataHandler handler) {
        if (userData == null) {
            userData = new HashMap<String, Object>();
        }
        return data == null ? userData.remove(key) : userData.put(key, data);
    }

    public Object getUserData(String key) {
        return userData == null ? null : userData.get(key);
    }

    /** Descendant elements matching a qualified name, or all with "*". */
    void collect(XMLNodeList out, String name) {
        if (kids == null) {
            return;
        }
        for (XMLNode k : kids) {
            if (k.getNodeType() == ELEMENT_NODE) {
                if ("*".equals(name) || name.equals(k.qname)) {
                    out.add(k);
                }
                k.collect(out, name);
            }
        }
    }

    void collectNS(XMLNodeList out, String ns, String local) {
        if (kids == null) {
            return;
        }
        for (XMLNode k : kids) {
            if (k.getNodeType() == ELEMENT_NODE) {
                if (("*".equals(ns) || eq(emptyToNull(ns), emptyToNull(k.getNamespaceURI())))
                    && ("*".equals(local) || local.equals(k.getLocalName()))) {
                    out.add(k);
                }
                k.collectNS(out, ns, local);
            }
        }
    }

    static String emptyToNull(String s) {
        return s == null || s.length() == 0 ? null : s;
    }

    public String toString() {
        return "[" + getNodeName() + ": " + getNodeValue() + "]";
    }

    /** Live view of the children. */
    private class ChildList implements NodeList {
        public Node item(int i) {
            return kids == null || i < 0 || i >= kids.size() ? null : kids.get(i);
        }

        public int getLength() {
            return kids == null ? 0 : kids.size();
        }
    }
}
