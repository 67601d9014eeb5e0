/* Stand-in for outside code that can't be had: the XML parser library's DOM parser. Parses with the JDK's SAX
 * parser into our own small DOM, creating the nodes through a NodeFactory. Whitespace-only text is dropped and
 * CDATA becomes text unless asked otherwise; an external DTD is not loaded unless an EntityResolver is set. */
package oracle.xml.parser.v2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;
import java.util.regex.Matcher;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class DOMParser {

    private XMLDocument doc;
    private NodeFactory factory;
    private boolean keepWhitespace;
    private boolean keepCDATA;
    private EntityResolver resolver;
    private PrintWriter errors;
    private boolean warnings = true;

    public DOMParser() {
    }

    public void setNodeFactory(NodeFactory factory) {
        this.factory = factory;
    }

    public void setPreserveWhitespace(boolean keep) {
        keepWhitespace = keep;
    }

    public void retainCDATASection(boolean keep) {
        keepCDATA = keep;
    }

    public void setEntityResolver(EntityResolver resolver) {
        this.resolver = resolver;
    }

    public void setErrorStream(PrintWriter out) {
        errors = out;
    }

    public void showWarnings(boolean show) {
        warnings = show;
    }

    public XMLDocument getDocument() {
        return doc;
    }

    public void parse(InputStream in) throws XMLParseException, SAXException, IOException {
        parse(new InputSource(in));
    }

    public void parse(Reader in) throws XMLParseException, SAXException, IOException {
        parse(new InputSource(in));
    }

    public void parse(URL url) throws XMLParseException, SAXException, IOException {
        parse(new InputSource(url.toExternalForm()));
    }

    public void parse(InputSource in) throws XMLParseException, SAXException, IOException {
        NodeFactory f = factory != null ? factory : new NodeFactory();
        XMLDocument d = f.createDocument();
        f.setDocument(d);
        if (in.getSystemId() != null) {
            d.setDocumentURI(in.getSystemId());
        }
        TreeBuilder b = new TreeBuilder(d, d, f, keepWhitespace, keepCDATA, errors);
        XMLReader r = newReader(resolver == null);
        r.setContentHandler(b);
        r.setProperty("http://xml.org/sax/properties/lexical-handler", b);
        if (resolver != null) {
            r.setEntityResolver(resolver);
        }
        r.setErrorHandler(new ErrorHandler() {
            public void warning(SAXParseException e) {
                if (warnings && errors != null) {
                    errors.println(e.getMessage());
                }
            }
            public void error(SAXParseException e) {
                if (warnings && errors != null) {
                    errors.println(e.getMessage());
                }
            }
            public void fatalError(SAXParseException e) throws SAXException {
                throw e;
            }
        });
        String declared = null;
        InputSource src = in;
        if (in.getCharacterStream() != null) {
            // the JDK's parser gives no encoding for characters; keep the one the declaration names
            BufferedReader br = new BufferedReader(in.getCharacterStream());
            br.mark(256);
            char[] head = new char[256];
            int n = br.read(head);
            br.reset();
            Matcher m = SAXParser.ENCODING.matcher(new String(head, 0, Math.max(n, 0)));
            declared = m.lookingAt() ? m.group(1) : null;
            src = new InputSource(br);
            src.setSystemId(in.getSystemId());
            src.setPublicId(in.getPublicId());
        }
        try {
            r.parse(src);
        } catch (XMLParseException e) {
            throw e;
        } catch (SAXParseException e) {
            throw new XMLParseException(e);
        }
        if (d.getEncoding() == null) {
            // a document that declares no encoding is UTF-8
            d.setEncoding(declared != null ? declared : "UTF-8");
        }
        doc = d;
    }

    /** A namespace-aware JDK reader; noExternalDTD stops it fetching DTDs named by a DOCTYPE. */
    static XMLReader newReader(boolean noExternalDTD) throws SAXException {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            XMLReader r = spf.newSAXParser().getXMLReader();
            r.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
            if (noExternalDTD) {
                r.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            return r;
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
