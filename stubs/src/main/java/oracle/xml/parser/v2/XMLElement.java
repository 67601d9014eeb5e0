/* Stand-in for outside code that can't be had: the XML parser library's element node (our own small DOM). */
package oracle.xml.parser.v2;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

public class XMLElement extends XMLNode implements Element {

    ArrayList<XMLAttr> attrs = new ArrayList<XMLAttr>();

    /** A null namespace leaves it to be resolved from the xmlns attributes in scope. */
    public XMLElement(XMLDocument doc, String nsURI, String qname) {
        super(doc);
        this.qname = qname;
        this.kids = new ArrayList<XMLNode>();
        if (nsURI != null) {
            setNS(nsURI);
        }
    }

    /** Fixes the namespace as given (the parser's way: null then means none). */
    void setNS(String uri) {
        nsURI = emptyToNull(uri);
        nsSet = true;
    }

    /** Appends a text node. */
    public void addText(String text) {
        appendChild(new XMLText(doc(), text));
    }

    /** Direct child elements with this qualified name. */
    public NodeList getChildrenByTagName(String name) {
        XMLNodeList l = new XMLNodeList();
        for (XMLNode k : kids) {
            if (k.getNodeType() == ELEMENT_NODE && name.equals(k.qname)) {
                l.add(k);
            }
        }
        return l;
    }

    /** Direct child elements with this local name and namespace. */
    public NodeList getChildrenByTagName(String localName, String nsURI) {
        XMLNodeList l = new XMLNodeList();
        for (XMLNode k : kids) {
            if (k.getNodeType() == ELEMENT_NODE && localName.equals(k.getLocalName())
                && eq(emptyToNull(nsURI), emptyToNull(k.getNamespaceURI()))) {
                l.add(k);
            }
        }
        return l;
    }

    public Node copyNode(boolean deep) {
        return cloneNode(deep);
    }

    XMLDocument doc() {
        return this instanceof XMLDocument ? (XMLDocument) this : ownerDoc;
    }

    boolean accepts(XMLNode c) {
        short t = c.getNodeType();
        return t == ELEMENT_NODE || t == TEXT_NODE || t == CDATA_SECTION_NODE || t == COMMENT_NODE
               || t == PROCESSING_INSTRUCTION_NODE || t == ENTITY_REFERENCE_NODE;
    }

    XMLNode shallowCopy(XMLDocument d) {
        XMLElement e = new XMLElement(d, null, qname);
        e.nsURI = nsURI;
        e.nsSet = nsSet;
        for (XMLAttr a : attrs) {
            e.setAttributeNode(a.shallowCopy(d));
        }
        return e;
    }

    // ---- Node

    public short getNodeType() {
        return ELEMENT_NODE;
    }

    public String getNodeName() {
        return qname;
    }

    public String getLocalName() {
        return localPart();
    }

    public String getPrefix() {
        return prefixPart();
    }

    public String getNamespaceURI() {
        return resolvedNS(this, true);
    }

    public NamedNodeMap getAttributes() {
        return new AttrMap();
    }

    public boolean hasAttributes() {
        return !attrs.isEmpty();
    }

    XMLNode scopeElement() {
        return this;
    }

    public String lookupNamespaceURI(String prefix) {
        String p = emptyToNull(prefix);
        for (XMLNode n = this; n instanceof XMLElement && n.getNodeType() == ELEMENT_NODE; n = n.parent) {
            XMLElement e = (XMLElement) n;
            if (e.nsSet && e.nsURI != null && eq(p, e.prefixPart())) {
                return e.nsURI;
            }
            XMLAttr a = e.findAttr(p == null ? "xmlns" : "xmlns:" + p);
            if (a != null) {
                return emptyToNull(a.value);
            }
        }
        return null;
    }

    public String lookupPrefix(String uri) {
        if (uri == null) {
            return null;
        }
        for (XMLNode n = this; n instanceof XMLElement && n.getNodeType() == ELEMENT_NODE; n = n.parent) {
            XMLElement e = (XMLElement) n;
            if (e.nsSet && uri.equals(e.nsURI) && e.prefixPart() != null) {
                return e.prefixPart();
            }
            for (XMLAttr a : e.attrs) {
                if (a.qname.startsWith("xmlns:") && uri.equals(a.value)) {
                    return a.localPart();
                }
            }
        }
        return null;
    }

    // ---- Element

    public String getTagName() {
        return qname;
    }

    XMLAttr findAttr(String name) {
        for (XMLAttr a : attrs) {
            if (a.qname.equals(name)) {
                return a;
            }
        }
        return null;
    }

    XMLAttr findAttrNS(String ns, String local) {
        for (XMLAttr a : attrs) {
            if (local.equals(a.getLocalName()) && eq(emptyToNull(ns), emptyToNull(a.getNamespaceURI()))) {
                return a;
            }
        }
        return null;
    }

    public String getAttribute(String name) {
        XMLAttr a = findAttr(name);
        return a == null ? "" : a.value;
    }

    /**
     * No name check here; DOM raises INVALID_CHARACTER_ERR for an illegal name.
     */
    public void setAttribute(String name, String value) throws DOMException {
        XMLAttr a = findAttr(name);
        if (a == null) {
            a = new XMLAttr(doc(), null, name);
            setAttributeNode(a);
        }
        a.value = value;
    }

    public void removeAttribute(String name) throws DOMException {
        XMLAttr a = findAttr(name);
        if (a != null) {
            removeAttributeNode(a);
        }
    }

    public Attr getAttributeNode(String name) {
        return findAttr(name);
    }

    public Attr setAttributeNode(Attr newAttr) throws DOMException {
        XMLAttr a = (XMLAttr) newAttr;
        if (a.owner == this) {
            return a;
        }
        if (a.owner != null) {
            throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR, a.qname + " belongs to another element");
        }
        // An attribute that has a namespace is matched by namespace and local name; DOM's
        // setAttributeNode matches by node name alone and leaves namespace matching to
        // setAttributeNodeNS.
        XMLAttr old = a.nsSet && a.nsURI != null ? findAttrNS(a.nsURI, a.getLocalName()) : findAttr(a.qname);
        if (old != null) {
            int i = attrs.indexOf(old);
            attrs.set(i, a);
            a.index = i;
            old.owner = null;
        } else {
            a.index = attrs.size();
            attrs.add(a);
        }
        a.owner = this;
        // An attribute from another document is adopted here, where DOM raises WRONG_DOCUMENT_ERR
        // instead.
        if (doc() != null && a.ownerDoc != doc()) {
            a.setOwner(doc());
        }
        return old;
    }

    public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
        int i = attrs.indexOf(oldAttr);
        if (i < 0) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "Not an attribute of this element");
        }
        attrs.remove(i);
        for (int j = i; j < attrs.size(); j++) {
            attrs.get(j).index = j;
        }
        ((XMLAttr) oldAttr).owner = null;
        return oldAttr;
    }

    /**
     * The list is filled once at call time, unlike DOM's live NodeList, so later tree changes do
     * not show in it.
     */
    public NodeList getElementsByTagName(String name) {
        XMLNodeList l = new XMLNodeList();
        collect(l, name);
        return l;
    }

    public String getAttributeNS(String ns, String local) throws DOMException {
        XMLAttr a = findAttrNS(ns, local);
        return a == null ? "" : a.value;
    }

    public void setAttributeNS(String ns, String qualifiedName, String value) throws DOMException {
        // No NAMESPACE_ERR check on the qualified name or namespace here, unlike DOM.
        XMLAttr probe = new XMLAttr(doc(), ns, qualifiedName);
        XMLAttr a = findAttrNS(probe.getNamespaceURI(), probe.getLocalName());
        if (a == null) {
            a = probe;
            setAttributeNode(a);
        } else {
            a.setPrefix(probe.prefixPart());
        }
        a.value = value;
    }

    public void removeAttributeNS(String ns, String local) throws DOMException {
        XMLAttr a = findAttrNS(ns, local);
        if (a != null) {
            removeAttributeNode(a);
        }
    }

    public Attr getAttributeNodeNS(String ns, String local) throws DOMException {
        return findAttrNS(ns, local);
    }

    public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
        return setAttributeNode(newAttr);
    }

    public NodeList getElementsByTagNameNS(String ns, String local) throws DOMException {
        XMLNodeList l = new XMLNodeList();
        collectNS(l, ns, local);
        return l;
    }

    public boolean hasAttribute(String name) {
        return findAttr(name) != null;
    }

    public boolean hasAttributeNS(String ns, String local) throws DOMException {
        return findAttrNS(ns, local) != null;
    }

    public TypeInfo getSchemaTypeInfo() {
        return null;
    }

    /**
     * The three setIdAttribute methods do nothing here; DOM marks the attribute as an ID and
     * raises NOT_FOUND_ERR when it is not an attribute of this element.
     */
    public void setIdAttribute(String name, boolean isId) throws DOMException {
    }

    public void setIdAttributeNS(String ns, String local, boolean isId) throws DOMException {
    }

    public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
    }

    /** Live view of the attributes. */
    private class AttrMap implements NamedNodeMap {
        public Node getNamedItem(String name) {
            return findAttr(name);
        }

        public Node setNamedItem(Node arg) throws DOMException {
            return setAttributeNode((Attr) arg);
        }

        public Node removeNamedItem(String name) throws DOMException {
            XMLAttr a = findAttr(name);
            if (a == null) {
                throw new DOMException(DOMException.NOT_FOUND_ERR, name);
            }
            return removeAttributeNode(a);
        }

        public Node item(int i) {
            return i < 0 || i >= attrs.size() ? null : attrs.get(i);
        }

        public int getLength() {
            return attrs.size();
        }

        public Node getNamedItemNS(String ns, String local) throws DOMException {
            return findAttrNS(ns, local);
        }

        public Node setNamedItemNS(Node arg) throws DOMException {
            return setAttributeNode((Attr) arg);
        }

        public Node removeNamedItemNS(String ns, String local) throws DOMException {
            XMLAttr a = findAttrNS(ns, local);
            if (a == null) {
                throw new DOMException(DOMException.NOT_FOUND_ERR, local);
            }
            return removeAttributeNode(a);
        }
    }
}
