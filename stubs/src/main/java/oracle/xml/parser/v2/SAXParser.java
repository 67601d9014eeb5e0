/* Stand-in for outside code that can't be had: the XML parser library's SAX parser, over the JDK's SAX parser.
 * It serves SAX2 (XMLReader) and SAX1 (Parser with a DocumentHandler) callers; a DTD given with setDoctype
 * supplies the declarations (e.g. entities) of a document that has no DOCTYPE: they are put in front
 * of its root element, as the JDK's parser does not ask for an external subset. */
package oracle.xml.parser.v2;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderAdapter;

public class SAXParser implements XMLReader, Parser {

    private final XMLReader reader;
    private DocumentHandler docHandler;
    private EntityResolver resolver;
    private DTD doctype;

    public SAXParser() {
        try {
            // namespace-aware, and xmlns declarations are reported as attributes too
            reader = DOMParser.newReader(false);
        } catch (SAXException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Declarations used when the parsed document has no DOCTYPE of its own. */
    public void setDoctype(DTD dtd) {
        doctype = dtd;
    }

    public void setDocumentHandler(DocumentHandler handler) {
        docHandler = handler;
    }

    /**
     * The locale is ignored in this stub and any locale is accepted without complaint, so messages
     * stay as the JDK's parser words them. The SAX1 Parser contract instead requires a parser that
     * cannot report in the requested locale to throw a SAXException.
     */
    public void setLocale(Locale locale) {
    }

    public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
        return reader.getFeature(name);
    }

    public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
        reader.setFeature(name, value);
    }

    public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
        return reader.getProperty(name);
    }

    public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
        reader.setProperty(name, value);
    }

    public void setEntityResolver(EntityResolver r) {
        resolver = r;
    }

    public EntityResolver getEntityResolver() {
        return resolver;
    }

    public void setDTDHandler(DTDHandler handler) {
        reader.setDTDHandler(handler);
    }

    public DTDHandler getDTDHandler() {
        return reader.getDTDHandler();
    }

    public void setContentHandler(ContentHandler handler) {
        reader.setContentHandler(handler);
    }

    public ContentHandler getContentHandler() {
        return reader.getContentHandler();
    }

    public void setErrorHandler(ErrorHandler handler) {
        reader.setErrorHandler(handler);
    }

    public ErrorHandler getErrorHandler() {
        return reader.getErrorHandler();
    }

    public void parse(InputStream in) throws SAXException, IOException {
        parse(new InputSource(in));
    }

    public void parse(Reader in) throws SAXException, IOException {
        parse(new InputSource(in));
    }

    public void parse(URL url) throws SAXException, IOException {
        parse(new InputSource(url.toExternalForm()));
    }

    public void parse(String systemId) throws SAXException, IOException {
        parse(new InputSource(systemId));
    }

    public void parse(InputSource in) throws SAXException, IOException {
        reader.setEntityResolver(resolver);
        // an external DTD is read only through a resolver the caller gives
        reader.setFeature(LOAD_EXTERNAL_DTD, resolver != null);
        InputSource src = doctype == null || doctype.getInternalSubset() == null ? in : withDoctype(in);
        if (docHandler != null) {
            XMLReaderAdapter a = new XMLReaderAdapter(reader);
            a.setDocumentHandler(docHandler);
            a.parse(src);
        } else {
            reader.parse(src);
        }
    }

    /** The input as characters, with the DTD's declarations put before the root element if it has no DOCTYPE. */
    private InputSource withDoctype(InputSource in) throws IOException {
        Reader r = in.getCharacterStream();
        if (r == null) {
            InputStream bytes = in.getByteStream() != null ? in.getByteStream() : new URL(in.getSystemId()).openStream();
            BufferedInputStream b = new BufferedInputStream(bytes);
            b.mark(512);
            byte[] head = new byte[512];
            int n = b.read(head);
            b.reset();
            String enc = in.getEncoding();
            if (n >= 2 && (head[0] == (byte) 0xFE && head[1] == (byte) 0xFF || head[0] == (byte) 0xFF && head[1] == (byte) 0xFE)) {
                enc = "UTF-16";
            } else if (enc == null) {
                Matcher m = ENCODING.matcher(new String(head, 0, Math.max(n, 0), "ISO-8859-1"));
                enc = m.lookingAt() ? m.group(1) : "UTF-8";
            }
            r = new InputStreamReader(b, enc);
        }
        BufferedReader br = new BufferedReader(r);
        StringBuilder prolog = new StringBuilder();
        boolean hasDoctype = false;
        while (true) {
            br.mark(9);
            char[] look = new char[9];
            int n = br.read(look);
            br.reset();
            String s = n > 0 ? new String(look, 0, n) : "";
            if (s.startsWith("\uFEFF") || s.length() > 0 && Character.isWhitespace(s.charAt(0))) {
                int c = br.read();
                if (c != 0xFEFF) {
                    prolog.append((char) c);
                }
            } else if (s.startsWith("<?") || s.startsWith("<!--")) {
                String end = s.startsWith("<?") ? "?>" : "-->";
                do {
                    int c = br.read();
                    if (c < 0) {
                        break;
                    }
                    prolog.append((char) c);
                } while (!prolog.toString().endsWith(end) || prolog.length() < 4);
            } else {
                hasDoctype = s.startsWith("<!DOCTYPE");
                break;
            }
        }
        if (!hasDoctype) {
            prolog.append("<!DOCTYPE ").append(doctype.getName()).append(" [").append(doctype.getInternalSubset()).append("]>");
        }
        PushbackReader pr = new PushbackReader(br, Math.max(1, prolog.length()));
        pr.unread(prolog.toString().toCharArray());
        InputSource out = new InputSource(pr);
        out.setSystemId(in.getSystemId());
        out.setPublicId(in.getPublicId());
        return out;
    }

    private static final String LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    static final Pattern ENCODING = Pattern.compile("<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)[\"']");
}
