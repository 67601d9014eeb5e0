/* Stand-in for outside code that can't be had: common part of the character-data nodes of the XML parser
 * library's DOM (our own small DOM). */
package oracle.xml.parser.v2;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;

abstract class XMLCharData extends XMLNode implements CharacterData {

    String data;

    XMLCharData(XMLDocument doc, String data) {
        super(doc);
        this.data = data == null ? "" : data;
    }

    public String getNodeValue() {
        return data;
    }

    public void setNodeValue(String v) {
        data = v == null ? "" : v;
    }

    public String getData() throws DOMException {
        return data;
    }

    public void setData(String d) throws DOMException {
        setNodeValue(d);
    }

    public int getLength() {
        return data.length();
    }

    private void range(int offset, int count) {
        if (offset < 0 || offset > data.length() || count < 0) {
            throw new DOMException(DOMException.INDEX_SIZE_ERR, "Offset " + offset + ", count " + count);
        }
    }

    public String substringData(int offset, int count) throws DOMException {
        range(offset, count);
        return data.substring(offset, Math.min(data.length(), offset + count));
    }

    public void appendData(String arg) throws DOMException {
        data = data + arg;
    }

    public void insertData(int offset, String arg) throws DOMException {
        range(offset, 0);
        data = data.substring(0, offset) + arg + data.substring(offset);
    }

    public void deleteData(int offset, int count) throws DOMException {
        replaceData(offset, count, "");
    }

    public void replaceData(int offset, int count, String arg) throws DOMException {
        range(offset, count);
        data = data.substring(0, offset) + arg + data.substring(Math.min(data.length(), offset + count));
    }
}
