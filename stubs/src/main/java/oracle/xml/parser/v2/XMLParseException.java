/* Stand-in for outside code that can't be had: the XML parser library's parse error. */
package oracle.xml.parser.v2;

import org.xml.sax.SAXParseException;

public class XMLParseException extends SAXParseException {
    public XMLParseException(String msg, String publicId, String systemId, int line, int col) {
        super(msg, publicId, systemId, line, col);
    }

    XMLParseException(SAXParseException e) {
        super(e.getMessage(), e.getPublicId(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber(),
              e.getException() != null ? e.getException() : e);
    }
}
