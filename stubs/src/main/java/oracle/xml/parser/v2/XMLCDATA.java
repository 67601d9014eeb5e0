/* Stand-in for outside code that can't be had: a CDATA section node of the XML parser library's DOM (our own
 * small DOM). */
package oracle.xml.parser.v2;

import org.w3c.dom.CDATASection;

public class XMLCDATA extends XMLText implements CDATASection {

    XMLCDATA(XMLDocument doc, String text) {
        super(doc, text);
    }

    XMLNode shallowCopy(XMLDocument d) {
        return new XMLCDATA(d, data);
    }

    public short getNodeType() {
        return CDATA_SECTION_NODE;
    }

    public String getNodeName() {
        return "#cdata-section";
    }
}
