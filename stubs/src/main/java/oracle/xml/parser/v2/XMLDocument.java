/* Stand-in for outside code that can't be had: the XML parser library's document node (our own small DOM).
 * As the callers need, the document is also an XMLElement; its element-only methods are inert. */
package oracle.xml.parser.v2;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class XMLDocument extends XMLElement implements Document {

    private String encoding;
    private String version = "1.0";
    private boolean standalone;
    private String documentURI;
    private boolean strict = true;

    public XMLDocument() {
        super(null, null, "#document");
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /** Builds a node by DOM type: an element named name, character data name, an attribute or PI (name, value). */
    public XMLNode createNodeFromType(short type, String name, String value) {
        switch (type) {
        case ELEMENT_NODE:
            return (XMLNode) createElement(name);
        case TEXT_NODE:
            return (XMLNode) createTextNode(name);
        case CDATA_SECTION_NODE:
            return (XMLNode) createCDATASection(name);
        case COMMENT_NODE:
            return (XMLNode) createComment(name);
        case ATTRIBUTE_NODE: {
            XMLAttr a = (XMLAttr) createAttribute(name);
            a.addText(value);
            return a;
        }
        case PROCESSING_INSTRUCTION_NODE:
            return (XMLNode) createProcessingInstruction(name, value);
        default:
            throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "Cannot create node of type " + type);
        }
    }

    XMLNode shallowCopy(XMLDocument d) {
        XMLDocument c = new XMLDocument();
        c.encoding = encoding;
        c.version = version;
        c.standalone = standalone;
        c.documentURI = documentURI;
        return c;
    }

    boolean accepts(XMLNode c) {
        short t = c.getNodeType();
        // DOM allows a document at most one element child and one doctype, but this stub does not
        // count them, so a second root element is accepted.
        return t != DOCUMENT_NODE && t != ATTRIBUTE_NODE && t != DOCUMENT_FRAGMENT_NODE;
    }

    // ---- element-only methods are inert on the document

    public short getNodeType() {
        return DOCUMENT_NODE;
    }

    public String getLocalName() {
        return null;
    }

    public String getPrefix() {
        return null;
    }

    public String getNamespaceURI() {
        return null;
    }

    public void setPrefix(String prefix) {
    }

    public String getAttribute(String name) {
        return "";
    }

    public void setAttribute(String name, String value) {
    }

    public void setAttributeNS(String ns, String qname, String value) {
    }

    public Attr setAttributeNode(Attr a) {
        return null;
    }

    public NamedNodeMap getAttributes() {
        return null;
    }

    public String getTextContent() {
        return null;
    }

    public void setTextContent(String text) {
    }

    public Document getOwnerDocument() {
        return null;
    }

    public String getBaseURI() {
        return documentURI;
    }

    XMLNode scopeElement() {
        return (XMLNode) getDocumentElement();
    }

    public String lookupNamespaceURI(String prefix) {
        Element e = getDocumentElement();
        return e == null ? null : e.lookupNamespaceURI(prefix);
    }

    public String lookupPrefix(String uri) {
        Element e = getDocumentElement();
        return e == null ? null : e.lookupPrefix(uri);
    }

    // ---- Document

    public DocumentType getDoctype() {
        for (XMLNode k : kids) {
            if (k.getNodeType() == DOCUMENT_TYPE_NODE) {
                return (DTD) k;
            }
        }
        return null;
    }

    public DOMImplementation getImplementation() {
        return IMPL;
    }

    public Element getDocumentElement() {
        for (XMLNode k : kids) {
            if (k.getNodeType() == ELEMENT_NODE) {
                return (Element) k;
            }
        }
        return null;
    }

    public Element createElement(String tagName) throws DOMException {
        // No name check in this stub; DOM raises INVALID_CHARACTER_ERR for an illegal name, and
        // createElementNS also raises NAMESPACE_ERR for a malformed qualified name.
        return new XMLElement(this, null, tagName);
    }

    public DocumentFragment createDocumentFragment() {
        return new XMLDocumentFragment(this);
    }

    public Text createTextNode(String data) {
        return new XMLText(this, data);
    }

    public Comment createComment(String data) {
        XMLComment c = new XMLComment(this);
        c.setData(data);
        return c;
    }

    public CDATASection createCDATASection(String data) throws DOMException {
        return new XMLCDATA(this, data);
    }

    public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
        return new XMLPI(this, target, data);
    }

    public Attr createAttribute(String name) throws DOMException {
        return new XMLAttr(this, null, name);
    }

    public EntityReference createEntityReference(String name) throws DOMException {
        // DOM creates an entity reference in an XML document, whereas this stub always throws.
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "Entity references are not kept");
    }

    public Node importNode(Node node, boolean deep) throws DOMException {
        XMLNode n;
        switch (node.getNodeType()) {
        case ELEMENT_NODE: {
            XMLElement e = new XMLElement(this, node.getNamespaceURI(), node.getNodeName());
            NamedNodeMap at = node.getAttributes();
            for (int i = 0; i < at.getLength(); i++) {
                e.setAttributeNode((Attr) importNode(at.item(i), true));
            }
            n = e;
            break;
        }
        case ATTRIBUTE_NODE: {
            XMLAttr a = new XMLAttr(this, node.getNamespaceURI(), node.getNodeName());
            a.value = node.getNodeValue();
            return a;
        }
        case TEXT_NODE:
            return createTextNode(node.getNodeValue());
        case CDATA_SECTION_NODE:
            return createCDATASection(node.getNodeValue());
        case COMMENT_NODE:
            return createComment(node.getNodeValue());
        case PROCESSING_INSTRUCTION_NODE:
            return createProcessingInstruction(node.getNodeName(), node.getNodeValue());
        case DOCUMENT_FRAGMENT_NODE:
            n = new XMLDocumentFragment(this);
            break;
        default:
            throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "Cannot import node of type "
                                   + node.getNodeType());
        }
        if (deep) {
            for (Node k = node.getFirstChild(); k != null; k = k.getNextSibling()) {
                n.appendChild(importNode(k, true));
            }
        }
        return n;
    }

    public Element createElementNS(String ns, String qualifiedName) throws DOMException {
        return new XMLElement(this, ns, qualifiedName);
    }

    public Attr createAttributeNS(String ns, String qualifiedName) throws DOMException {
        return new XMLAttr(this, ns, qualifiedName);
    }

    public Element getElementById(String id) {
        // Always null in this stub; DOM returns the element whose ID attribute has this value.
        return null;
    }

    public String getInputEncoding() {
        return encoding;
    }

    public String getXmlEncoding() {
        return encoding;
    }

    public boolean getXmlStandalone() {
        return standalone;
    }

    public void setXmlStandalone(boolean standalone) throws DOMException {
        this.standalone = standalone;
    }

    public String getXmlVersion() {
        return version;
    }

    public void setXmlVersion(String version) throws DOMException {
        this.version = version;
    }

    public boolean getStrictErrorChecking() {
        return strict;
    }

    public void setStrictErrorChecking(boolean strict) {
        this.strict = strict;
    }

    public String getDocumentURI() {
        return documentURI;
    }

    public void setDocumentURI(String uri) {
        documentURI = uri;
    }

    /** Detaches the node (if it has a parent) and makes it belong to this document. */
    public Node adoptNode(Node source) throws DOMException {
        // DOM refuses a DocumentType with NOT_SUPPORTED_ERR and returns null for a node of another
        // implementation; this stub adopts a doctype and throws for a foreign node.
        if (!(source instanceof XMLNode) || source instanceof XMLDocument) {
            throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "Cannot adopt " + source);
        }
        XMLNode n = (XMLNode) source;
        if (n instanceof XMLAttr) {
            XMLAttr a = (XMLAttr) n;
            if (a.owner != null) {
                a.owner.removeAttributeNode(a);
            }
        } else if (n.parent != null) {
            n.parent.removeKid(n);
        }
        n.setOwner(this);
        return n;
    }

    public DOMConfiguration getDomConfig() {
        // Null in this stub; DOM always provides a configuration object.
        return null;
    }

    public void normalizeDocument() {
        // Here this only merges adjacent text nodes and drops empty ones; DOM also fixes namespace
        // declarations, as if the document were saved and reloaded.
        normalize();
    }

    public Node renameNode(Node n, String ns, String qualifiedName) throws DOMException {
        XMLNode x = (XMLNode) n;
        if (x.getNodeType() != ELEMENT_NODE && x.getNodeType() != ATTRIBUTE_NODE) {
            throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "Cannot rename " + n.getNodeName());
        }
        // No NAMESPACE_ERR checks and no user data handler call here, though DOM performs both on
        // rename.
        x.qname = qualifiedName;
        x.nsURI = emptyToNull(ns);
        x.nsSet = ns != null;
        return x;
    }

    static final DOMImplementation IMPL = new DOMImplementation() {
        public boolean hasFeature(String feature, String version) {
            String f = feature.startsWith("+") ? feature.substring(1) : feature;
            return ("Core".equalsIgnoreCase(f) || "XML".equalsIgnoreCase(f))
                   && (version == null || version.length() == 0 || version.equals("1.0") || version.equals("2.0")
                       || version.equals("3.0"));
        }

        public DocumentType createDocumentType(String name, String publicId, String systemId) {
            return new DTD(null, name, publicId, systemId);
        }

        public Document createDocument(String ns, String qualifiedName, DocumentType doctype) {
            XMLDocument d = new XMLDocument();
            if (doctype != null) {
                d.appendChild(doctype);
            }
            if (qualifiedName != null) {
                d.appendChild(d.createElementNS(ns, qualifiedName));
            }
            return d;
        }

        public Object getFeature(String feature, String version) {
            return null;
        }
    };
}
