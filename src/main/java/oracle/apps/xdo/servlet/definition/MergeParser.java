/*
 * Rebuilds the inner content of a merge element as text and binds the trimmed result to the named
 * variable through the report factory when the merge element closes. Text is appended as it
 * arrives, and nested elements are written back as start and end tags with escaped attribute
 * values. Every child returns this same parser, so the whole subtree passes through one instance.
 * The depth of the name stack tells the outer merge element, which is not echoed, from the nested
 * ones.
 */
package oracle.apps.xdo.servlet.definition;

import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportFactory;
import oracle.apps.xdo.servlet.util.XMLUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses the merge element of a variable in report definition 1.0: its content (text, and nested
 * elements written back as XML) is the merge instruction, e.g. &lt;ROOT&gt;&lt;?${LIST}/ROW?&gt;&lt;/ROOT&gt;.
 */
public class MergeParser extends ReportParser {
    private String m_name;
    private StringBuffer m_text = new StringBuffer();

    /** Constructor
     * @param variableName name of the variable the merged XML is bound to
     */
    public MergeParser(String variableName) {
        m_name = variableName;
    }

    public void characters(char[] ch, int start, int length, Report bv)
                    throws SAXException {
        m_text.append(ch, start, length);
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attrs, Report bv)
                      throws SAXException {
        // The merge element itself sits at the bottom of the stack and is not written out. For
        // example, <merge><ROOT a="x"/></merge> yields <ROOT a="x"></ROOT>.
        if (!m_localNameStack.isEmpty()) {
            m_text.append('<').append(qName);
            for (int i = 0; i < attrs.getLength(); i++) {
                m_text.append(' ').append(attrs.getQName(i)).append("=\"")
                      .append(XMLUtils.escapeXML(attrs.getValue(i))).append('"');
            }
            m_text.append('>');
        }
        m_localNameStack.push(localName);
    }

    public DefinitionParser startChild(String uri, String localName, String qName,
                                        Attributes attrs, Report bv)
                                throws SAXException {
        // Any nested element is accepted and echoed by this parser. Nothing is rejected here.
        return this;
    }

    public void endElement(String uri, String localName, String qName,
                           Report bv) throws SAXException {
        m_localNameStack.pop();
        // After the pop, a non-empty stack means a nested element has closed. An empty stack means
        // the merge element has closed and the text is complete.
        if (!m_localNameStack.isEmpty()) {
            m_text.append("</").append(qName).append('>');
            return;
        }
        try {
            // A factory failure is wrapped as a SAXException so the parse stops.
            ReportFactory.getFactory().createXMLMergeBoundValue(bv, m_name, m_text.toString().trim());
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }
}
