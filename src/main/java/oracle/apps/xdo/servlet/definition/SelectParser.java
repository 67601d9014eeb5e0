package oracle.apps.xdo.servlet.definition;

import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses select elements in the report definition
 */
public class SelectParser extends ReportParser {

    /**
     * Passed unchanged to createReportParameter with the collected values.
     */
    private String[] m_attrs;
    private String m_prompt;
    private String m_label;
    private String m_isMultiple;
    private String m_hasAll;
    private String m_value;
    private Vector m_labels;
    private Vector m_values;

    /** Constructor
     */
    public SelectParser(String[] attrs) {
        m_attrs = attrs;
        m_labels = new Vector();
        m_values = new Vector();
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
        if(ELEM_SELECT.equals(localName)) {
            m_prompt = getAttrValue(ATTR_LABEL, attrs);
            m_isMultiple = getAttrValue(ATTR_MULTIPLE, attrs);
            m_hasAll = getAttrValue(ATTR_ALL, attrs);
        } else if(ELEM_ITEM.equals(localName)) {
            // Holds only the latest item; it is copied into the lists when that item closes.
            m_label = getAttrValue(ATTR_LABEL, attrs);
            m_value = getAttrValue(ATTR_VALUE, attrs);
        }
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
        if(ELEM_ITEM.equals(localName)) {
            // Labels and values are added together per item, so index i of both lists is one
            // choice; two items give labels [l1, l2] and values [v1, v2].
            m_labels.add(m_label);
            m_values.add(m_value);
        }
        if(ELEM_SELECT.equals(localName)) {
            if(m_labels.size() != m_values.size()) {
                throw new SAXException("Label and value must be pairs");
            }
            // Hashtable rejects null values, so each key is put only when it has a value; a
            // missing attribute leaves its key out of the table.
            Hashtable htParams = new Hashtable(3);
            if(m_prompt != null) {
                htParams.put("prompt",m_prompt);
            }
            if(m_labels != null) {
                htParams.put("labels",m_labels);
            }
            if(m_values != null) {
                htParams.put("values",m_values);
            }
            if(m_isMultiple != null) {
                htParams.put("multiple",m_isMultiple);
            }
            if(m_hasAll != null) {
                htParams.put("all",m_hasAll);
            }
            try {
                // The parameter is created only when select closes, after all items have been
                // read.
                ReportFactory.getFactory().createReportParameter(bv,"select",m_attrs,htParams);
            } catch(Exception e) {
                throw new SAXException(e);
            }
        }
    }

}
