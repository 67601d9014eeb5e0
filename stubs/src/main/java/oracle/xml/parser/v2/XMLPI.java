/* Stand-in for outside code that can't be had: a processing-instruction node of the XML parser library's DOM
 * (our own small DOM). */
package oracle.xml.parser.v2;

import org.w3c.dom.DOMException;
import org.w3c.dom.ProcessingInstruction;

public class XMLPI extends XMLNode implements ProcessingInstruction {

    String data;

    XMLPI(XMLDocument doc, String target, String data) {
        super(doc);
        this.qname = target;
        this.data = data == null ? "" : data;
    }

    XMLNode shallowCopy(XMLDocument d) {
        return new XMLPI(d, qname, data);
    }

    public short getNodeType() {
        return PROCESSING_INSTRUCTION_NODE;
    }

    public String getNodeName() {
        return qname;
    }

    public String getNodeValue() {
        return data;
    }

    public void setNodeValue(String v) {
        data = v == null ? "" : v;
    }

    public String getTarget() {
        return qname;
    }

    public String getData() {
        return data;
    }

    public void setData(String d) throws DOMException {
        setNodeValue(d);
    }
}
