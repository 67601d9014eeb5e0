package oracle.apps.xdo.servlet.definition;

import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses variable element in report definition
 */
public class VariableParser extends ReportParser {
    /**
     * Only the local-name stack is used here; startElement and endElement push and pop it once
     * each.
     */
    private String m_name;
    private String m_type;
    private StringBuffer m_value;

    /** Constructor
     */
    public VariableParser() {
        m_value = new StringBuffer();
    }

    /** Process character data
     * @param ch array of characters in SAX format
     * @param start where to start in the array
     * @param length how many positions have to be extracted
     * @param bv Report instance associated to this object
     * @throws SAXException for any parsing error
     */
    public void characters(char[] ch, int start, int length, Report bv)
                    throws SAXException {
        String localName = m_localNameStack.isEmpty() ? null : (String) m_localNameStack.peek();
        /* Copy characters from ch to bv according to structure of report */
        if(ELEM_VARIABLE.equals(localName)) {
            if(ch!=null && ch.length > 0) {
                // Text of the variable element is appended after any value attribute; value="a"
                // with body "b" gives "ab".
                m_value.append(ch,start,length);
            }
        }
    }

    /** Handles the openning of an element
     * @param uri The Namespace URI (if any) of the element
     * @param localName The local name
     * @param qName The qualified name
     * @param attrs The set of element attributes
     * @param bv Report instance associated to this object
     * @throws SAXException for any parsing error
     */
    public void startElement(String uri, String localName, String qName,
                             Attributes attrs, Report bv)
                      throws SAXException {
        if(ELEM_VARIABLE.equals(localName)) {
            m_name = getAttrValue(ATTR_NAME, attrs);
            // The name is required and trimmed; an absent or blank name stops the parse.
            if((m_name == null) || (m_name.length()<1)) {
                throw new SAXException("Attribute \""+ATTR_NAME+"\" expected");
            }
            m_type = getAttrValue(ATTR_TYPE, attrs);
            String value = getAttrValue(ATTR_VALUE, attrs);
            if(value != null) {
                // The attribute value comes first in the buffer, before any element text.
                m_value.append(value);
            }
        }
        m_localNameStack.push(localName);
    }

    /** Returns the parser to be used for processing an element encloused in the current one
     * @param uri The Namespace URI (if any) of the child element
     * @param localName The child local name
     * @param qName The qualified name
     * @param attrs The set of attributes defined on the child
     * @param bv Report instance associated to this object
     * @return a MergeParser for a merge child
     * @throws SAXException for any parsing error or any other child
     */
    public DefinitionParser startChild(String uri, String localName, String qName,
                                        Attributes attrs, Report bv)
                                throws SAXException {
        // merge is the only child allowed; it gets this variable's name. Anything else stops the
        // parse.
        if(ELEM_MERGE.equals(localName)) {
            return new MergeParser(m_name);
        }
        throw new SAXException("Unexpected element: "+localName);
    }

    /** Handles the closing of an element
     * @param uri The Namespace URI (if any) of the element
     * @param localName The local name
     * @param qName The qualified name
     * @param bv Report instance associated to this object
     * @throws SAXException for any parsing error
     */
    public void endElement(String uri, String localName, String qName,
                                    Report bv)
                    throws SAXException {
        // Runs only for the variable element, since merge children are closed by their own parser.
        m_localNameStack.pop();
        try {
            // The final value is trimmed; a type that is neither string nor string array creates
            // no bound value and raises no error.
            if(ReportFactory.isStringType(m_type)) {
                ReportFactory.getFactory().createStringBoundValue(bv,
                                                              m_name,
                                                              m_value.toString().trim());
            } else if(ReportFactory.isStringArrayType(m_type)) {
                ReportFactory.getFactory().createStringArrayBoundValue(bv,
                                                              m_name,
                                                              m_value.toString().trim());
            }
        } catch(Exception e) {
            // Any factory failure ends the parse as a SAXException wrapping the cause.
            throw new SAXException(e);
        }
    }
}
