package oracle.apps.xdo.servlet.definition;

import java.util.Vector;

import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses sqlQuery element in report definition
 */
public class SQLQueryParser extends ReportParser {
    /**
     * Name of the enclosing data set, given by the creator of this parser rather than read from
     * the element.
     */
    private String m_dataSetName;
    private String m_dataSourceRef;
    private StringBuffer m_sql;
    private Vector m_inputs;
    private Vector m_outputs;
    private boolean m_cacheEnabled;
    private int m_timeout;

    /** Constructor
     */
    public SQLQueryParser(String dataSetId, boolean cacheEnabled, int timeout) {
        m_dataSetName = dataSetId;
        m_sql = new StringBuffer();
        m_inputs = new Vector();
        m_outputs = new Vector();
        m_cacheEnabled = cacheEnabled;
        m_timeout = timeout;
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
        if(ELEM_SQL.equals(localName)) {
            // Each text chunk is added whole, whitespace included, so words either side of a chunk
            // boundary stay apart; the whole text is trimmed when sqlQuery closes.
            String value = new String(ch,start,length);
            if( value != null && value.length() > 0 ) {
                m_sql.append(value);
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
        if(ELEM_SQLQUERY.equals(localName)) {
            // Required on sqlQuery; an absent or blank (after trimming) value stops the parse.
            m_dataSourceRef = getAttrValue(ATTR_DATASOURCEREF, attrs);
            if((m_dataSourceRef == null) || (m_dataSourceRef.length()<1)) {
                throw new SAXException("Attribute \""+ATTR_DATASOURCEREF+"\" expected");
            }
        } else if (ELEM_INPUT.equals(localName)) {
            String name = getAttrValue(ATTR_NAME, attrs);
            String value = getAttrValue(ATTR_VALUE, attrs);
            String type = getAttrValue(ATTR_DATATYPE, attrs);
            // Each input is stored as {name, value, dataType} in document order; any of the three
            // may be null.
            m_inputs.addElement(new String[] {name,value,type});
        } else if (ELEM_OUTPUT.equals(localName)) {
            String name = getAttrValue(ATTR_NAME, attrs);
            String type = getAttrValue(ATTR_DATATYPE, attrs);
            // Each output is stored as {name, dataType}; either may be null.
            m_outputs.addElement(new String[] {name,type});
        }
        // Pushed after the attribute checks, so a failing sqlQuery leaves the stacks unchanged.
        m_localNameStack.push(localName);
        m_namespaceURIStack.push(uri);
        m_qNameStack.push(qName);
    }

    /** Returns the parser to be used for processing an element encloused in the current one
     * @param uri The Namespace URI (if any) of the child element
     * @param localName The child local name
     * @param qName The qualified name
     * @param attrs The set of attributes defined on the child
     * @param bv Report instance associated to this object
     * @return this instance, which handles all children
     * @throws SAXException for any parsing error
     */
	public DefinitionParser startChild(String uri, String localName, String qName,
	                                    Attributes attrs, Report bv) throws SAXException {
        // Every nested element (sql, input, output) is handled by this same instance so the
        // collected state stays in one place.
        return this;
    }

	/** Handles the closing of an element
	 * @param uri The Namespace URI (if any) of the element
	 * @param localName The local name
	 * @param qName The qualified name
	 * @param bv Report instance associated to this object
	 * @throws SAXException for any parsing error
	 */
	public void endElement(String uri, String localName, String qName,
	                        Report bv) throws SAXException {
        m_localNameStack.pop();
		m_namespaceURIStack.pop();
		m_qNameStack.pop();
        // The query is registered only when sqlQuery closes, after all sql text, inputs and
        // outputs have been collected.
        if(ELEM_SQLQUERY.equals(localName)) {
            try {
                ReportFactory.getFactory().createSQLQueryBoundValue(bv,
                                                      m_dataSetName,
                                                      m_cacheEnabled,
                                                      m_timeout,
                                                      m_dataSourceRef,
                                                      m_sql.toString().trim(),
                                                      m_inputs,
                                                      m_outputs);
            } catch(Exception e) {
                // Any factory failure ends the parse as a SAXException wrapping the cause.
                throw new SAXException(e);
            }
        }
    }

}
