/* Stand-in for outside code that can't be had: the XML parser library's XPath/XSLT error. */
package oracle.xml.parser.v2;

public class XSLException extends Exception {
    public XSLException(String msg) {
        super(msg);
    }

    public XSLException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
