/*
 * Rebuilds an XML fragment as a string from SAX-style callbacks. Element names are written with
 * the local name only, and text and attribute values are XML-escaped. Text in a sqlStatement
 * element is written unescaped inside a CDATA section. getContent returns the collected text with
 * surrounding whitespace trimmed.
 */
package oracle.apps.xdo.servlet.definition.v11;

import oracle.apps.xdo.servlet.util.XMLUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NormalizedContenthandler {
    private StringBuffer out = new StringBuffer(4096);
    private boolean isSqlStatement = false;
    
    public void characters(char[] ch, int start, int length) throws SAXException {
        String text = new String(ch, start, length);
        write(isSqlStatement ? text : XMLUtils.escapeXML(text));
    }
    
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // The flag is set again on every start tag, so only text that follows a sqlStatement start
        // tag, before the next start tag, is written unescaped.
        isSqlStatement = "sqlStatement".equals(localName);
        write('<' + localName);
        if(attributes != null) {
            int len = attributes.getLength();
            for(int i=0; i<len; ++i)
                write(" " + attributes.getLocalName(i) + "=\""+XMLUtils.escapeXML(attributes.getValue(i))+"\"");
        }
        write(">");
        if(isSqlStatement) // start of normalized data
            write("<![CDATA[");
    }
    
    public void endElement(String uri, String localName, String qName) {
        // The CDATA section is closed before the end tag only when the flag is still set.
        if(isSqlStatement) {
            write("]]>");
            isSqlStatement = false;
        }
        write("</" + localName);
        write(">");
    }
    
    private void write(String s) {
        out.append(s);
    }
    
    public String getContent() {
        return out.toString().trim();
    }
}
