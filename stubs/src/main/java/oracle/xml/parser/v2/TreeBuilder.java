/* Stand-in for outside code that can't be had: builds the XML parser library's DOM (our own small DOM) from
 * SAX events, for DOMParser and for XSLT output. */
package oracle.xml.parser.v2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Result;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.ext.Locator2;

class TreeBuilder implements ContentHandler, LexicalHandler {

    private final XMLDocument doc;
    private final NodeFactory factory;
    private final boolean keepWhitespace;
    private final boolean keepCDATA;
    private final PrintWriter log;
    private XMLNode current;
    private final StringBuilder text = new StringBuilder();
    private boolean inCDATA;
    private boolean inDTD;
    private Locator locator;
    private final List<String[]> pendingNS = new ArrayList<String[]>();

    /** Builds under root (the document or a fragment of it); factory null creates through the document. */
    TreeBuilder(XMLDocument doc, XMLNode root, NodeFactory factory, boolean keepWhitespace, boolean keepCDATA,
                PrintWriter log) {
        this.doc = doc;
        this.current = root;
        this.factory = factory;
        this.keepWhitespace = keepWhitespace;
        this.keepCDATA = keepCDATA;
        this.log = log;
    }

    private void flush() {
        if (text.length() == 0) {
            return;
        }
        String s = text.toString();
        text.setLength(0);
        if (!keepWhitespace && s.trim().length() == 0) {
            return;
        }
        if (current.getNodeType() == XMLNode.DOCUMENT_NODE) {
            return;
        }
        current.appendChild(factory != null ? factory.createTextNode(s) : (XMLText) doc.createTextNode(s));
    }

    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    public void startDocument() {
    }

    public void endDocument() {
        flush();
        takeDeclaration();
    }

    private void takeDeclaration() {
        if (locator instanceof Locator2 && current == doc) {
            Locator2 l = (Locator2) locator;
            if (l.getEncoding() != null) {
                doc.setEncoding(l.getEncoding());
            }
            if (l.getXMLVersion() != null) {
                doc.setXmlVersion(l.getXMLVersion());
            }
        }
    }

    public void startPrefixMapping(String prefix, String uri) {
        pendingNS.add(new String[] {prefix, uri});
    }

    public void endPrefixMapping(String prefix) {
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        flush();
        if (current == doc) {
            takeDeclaration();
        }
        String name = qName == null || qName.length() == 0 ? localName : qName;
        XMLElement e = factory != null ? factory.createElement(name) : (XMLElement) doc.createElement(name);
        if (e == null) {
            if (log != null) {
                log.println("No node made for element " + name + "; a plain element is used");
            }
            e = new XMLElement(doc, null, name);
        }
        e.setNS(uri);
        for (int i = 0; i < atts.getLength(); i++) {
            String q = atts.getQName(i);
            if (q == null || q.length() == 0) {
                q = atts.getLocalName(i);
            }
            int c = q.indexOf(':');
            String ns = atts.getURI(i);
            XMLAttr a;
            if (c > 0 && (ns != null && ns.length() > 0 || q.startsWith("xmlns:"))) {
                a = attrNS(q.substring(c + 1), q.substring(0, c), q.startsWith("xmlns:") ? XMLNode.XMLNS_NS : ns,
                           atts.getValue(i));
            } else {
                a = attr(q, atts.getValue(i));
            }
            e.setAttributeNode(a);
        }
        for (String[] p : pendingNS) {
            String q = p[0] == null || p[0].length() == 0 ? "xmlns" : "xmlns:" + p[0];
            if (e.findAttr(q) == null) {
                e.setAttributeNode(q.equals("xmlns") ? attr(q, p[1]) : attrNS(p[0], "xmlns", XMLNode.XMLNS_NS, p[1]));
            }
        }
        pendingNS.clear();
        current.appendChild(e);
        current = e;
    }

    private XMLAttr attr(String q, String v) {
        return factory != null ? factory.createAttribute(q, v) : (XMLAttr) doc.createNodeFromType(XMLNode.ATTRIBUTE_NODE, q, v);
    }

    private XMLAttr attrNS(String local, String prefix, String ns, String v) {
        if (factory != null) {
            return factory.createAttributeNS(local, prefix, ns, v);
        }
        XMLAttr a = (XMLAttr) doc.createAttributeNS(ns, prefix + ":" + local);
        a.addText(v);
        return a;
    }

    public void endElement(String uri, String localName, String qName) {
        flush();
        current = current.parent;
    }

    public void characters(char[] ch, int start, int length) {
        if (inDTD) {
            return;
        }
        if (inCDATA && keepCDATA) {
            ((XMLCDATA) current.getLastChild()).appendData(new String(ch, start, length));
        } else {
            text.append(ch, start, length);
        }
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
        if (keepWhitespace) {
            characters(ch, start, length);
        }
    }

    public void processingInstruction(String target, String data) {
        if (inDTD || target.equals(Result.PI_DISABLE_OUTPUT_ESCAPING) || target.equals(Result.PI_ENABLE_OUTPUT_ESCAPING)) {
            return;
        }
        flush();
        current.appendChild(doc.createProcessingInstruction(target, data));
    }

    public void skippedEntity(String name) {
    }

    public void startDTD(String name, String publicId, String systemId) {
        inDTD = true;
        if (current == doc) {
            doc.appendChild(new DTD(doc, name, publicId, systemId));
        }
    }

    public void endDTD() {
        inDTD = false;
    }

    public void startEntity(String name) {
    }

    public void endEntity(String name) {
    }

    public void startCDATA() {
        if (keepCDATA) {
            flush();
            current.appendChild(doc.createCDATASection(""));
        }
        inCDATA = true;
    }

    public void endCDATA() {
        inCDATA = false;
    }

    public void comment(char[] ch, int start, int length) {
        if (inDTD) {
            return;
        }
        flush();
        current.appendChild(doc.createComment(new String(ch, start, length)));
    }
}
