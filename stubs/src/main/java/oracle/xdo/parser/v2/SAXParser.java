/* Stand-in for outside code that can't be had: the second SAX parser class of the XML parser library, the same
 * JDK-backed parser as oracle.xml.parser.v2.SAXParser. */
package oracle.xdo.parser.v2;

public class SAXParser extends oracle.xml.parser.v2.SAXParser {
    public SAXParser() {
    }
}
