/*
 * Handles one report definition 1.0 dataSet element and the children it does not delegate,
 * collecting attributes, inputs, outputs, PL/SQL text and data template text in its fields. At the
 * closing tag of plsqlQuery, http or advancedQuery it asks the ReportFactory to build the matching
 * bound value for the report. A dataTemplate subtree is not interpreted: while m_template is set,
 * every event is forwarded to it and startChild keeps all children here. The element stacks are
 * pushed in startElement and popped first in endElement.
 */
package oracle.apps.xdo.servlet.definition;

import java.util.Vector;

import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportFactory;
import oracle.apps.xdo.servlet.definition.v11.NormalizedContenthandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses dataSet elements in report definition 1.0. sqlQuery and webService get their own
 * parsers; plsqlQuery, http and advancedQuery are read here.
 */
public class DataSetParser extends ReportParser {
    private String m_dataSetName;
    private boolean m_cacheEnabled;
    private int m_timeout;
    private String m_dataSourceRef;
    private String m_url;
    private String m_method;
    private String[] m_security;
    /**
     * SAX may split text across several characters calls, so the PL/SQL text accumulates here; it
     * is trimmed when the bound value is built.
     */
    private StringBuffer m_plsql = new StringBuffer();
    private Vector m_inputs = new Vector();
    private Vector m_outputs = new Vector();
    /** Set while inside dataTemplate; the subtree is written back as text for the data engine. */
    private NormalizedContenthandler m_template;
    private String m_templateText;

    /** Constructor
     */
    public DataSetParser() {
    }

    public void characters(char[] ch, int start, int length, Report bv)
                    throws SAXException {
        if (m_template != null) {
            m_template.characters(ch, start, length);
        } else if (ELEM_PLSQL.equals(m_localNameStack.isEmpty() ? null : m_localNameStack.peek())) {
            m_plsql.append(ch, start, length);
        }
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attrs, Report bv)
                      throws SAXException {
        if (m_template == null) {
            if (ELEM_DATASET.equals(localName)) {
                m_dataSetName = getAttrValue(ATTR_NAME, attrs);
                if ((m_dataSetName == null) || (m_dataSetName.length() < 1)) {
                    throw new SAXException("Attribute \""+ATTR_NAME+"\" expected");
                }
                // Caching is on unless the attribute is exactly "false". A missing or empty
                // timeout means 0, and a non-numeric one fails the parse.
                m_cacheEnabled = !"false".equals(getAttrValue(ATTR_CACHE, attrs));
                String timeout = getAttrValue(ATTR_TIMEOUT, attrs);
                try {
                    m_timeout = (timeout == null || timeout.length() == 0) ? 0 : Integer.parseInt(timeout);
                } catch (NumberFormatException e) {
                    throw new SAXException("Invalid \""+ATTR_TIMEOUT+"\": "+timeout);
                }
            } else if (ELEM_PLSQLQUERY.equals(localName) || ELEM_ADVANCEDQUERY.equals(localName)) {
                m_dataSourceRef = getAttrValue(ATTR_DATASOURCEREF, attrs);
                if ((m_dataSourceRef == null) || (m_dataSourceRef.length() < 1)) {
                    throw new SAXException("Attribute \""+ATTR_DATASOURCEREF+"\" expected");
                }
            } else if (ELEM_HTTP.equals(localName)) {
                m_url = getAttrValue(ATTR_URL, attrs);
                m_method = getAttrValue(ATTR_METHOD, attrs);
                m_security = new String[] {getAttrValue(ATTR_REALM, attrs),
                                           getAttrValue(ATTR_USERNAME, attrs),
                                           getAttrValue(ATTR_PASSWORD, attrs)};
            } else if (ELEM_INPUT.equals(localName)) {
                // Inputs anywhere under plsqlQuery are stored as value, position and data type;
                // other inputs as name and value. The factory receives these arrays in m_inputs as
                // they are.
                if (m_localNameStack.contains(ELEM_PLSQLQUERY)) {
                    m_inputs.addElement(new String[] {getAttrValue(ATTR_VALUE, attrs),
                                                      getAttrValue(ATTR_POSITION, attrs),
                                                      getAttrValue(ATTR_DATATYPE, attrs)});
                } else {
                    m_inputs.addElement(new String[] {getAttrValue(ATTR_NAME, attrs),
                                                      getAttrValue(ATTR_VALUE, attrs)});
                }
            } else if (ELEM_OUTPUT.equals(localName)) {
                // Outputs follow the same split: name, position and data type under plsqlQuery,
                // the name alone elsewhere.
                if (m_localNameStack.contains(ELEM_PLSQLQUERY)) {
                    m_outputs.addElement(new String[] {getAttrValue(ATTR_NAME, attrs),
                                                       getAttrValue(ATTR_POSITION, attrs),
                                                       getAttrValue(ATTR_DATATYPE, attrs)});
                } else {
                    m_outputs.addElement(new String[] {getAttrValue(ATTR_NAME, attrs)});
                }
            } else if (ELEM_DATATEMPLATE.equals(localName)) {
                m_template = new NormalizedContenthandler();
            }
        }
        // This also runs for the dataTemplate element itself, just after m_template is created, so
        // the handler receives its start element as well.
        if (m_template != null) {
            m_template.startElement(uri, localName, qName, attrs);
        }
        m_localNameStack.push(localName);
        m_namespaceURIStack.push(uri);
        m_qNameStack.push(qName);
    }

    public DefinitionParser startChild(String uri, String localName, String qName,
                                        Attributes attrs, Report bv)
                                throws SAXException {
        // Inside a data template every element, whatever its name, stays with this parser to be
        // captured.
        if (m_template != null) {
            return this;
        } else if (ELEM_SQLQUERY.equals(localName)) {
            // sqlQuery and webService get fresh parsers that carry the data set name, cache flag
            // and timeout read from the dataSet element.
            return new SQLQueryParser(m_dataSetName, m_cacheEnabled, m_timeout);
        } else if (ELEM_WEBSERVICE.equals(localName)) {
            return new WebServiceParser(m_dataSetName, m_cacheEnabled, m_timeout);
        } else if (ELEM_PLSQLQUERY.equals(localName) || ELEM_HTTP.equals(localName)
                   || ELEM_ADVANCEDQUERY.equals(localName) || ELEM_PLSQL.equals(localName)
                   || ELEM_DATATEMPLATE.equals(localName) || ELEM_INPUT.equals(localName)
                   || ELEM_OUTPUT.equals(localName)) {
            return this;
        }
        throw new SAXException("Unexpected element: "+localName);
    }

    public void endElement(String uri, String localName, String qName,
                           Report bv) throws SAXException {
        m_localNameStack.pop();
        m_namespaceURIStack.pop();
        m_qNameStack.pop();
        if (m_template != null) {
            m_template.endElement(uri, localName, qName);
            // The stack has already been popped, so it still holds dataTemplate only when this end
            // tag closes a nested one; capture stops at the outermost closing tag.
            if (ELEM_DATATEMPLATE.equals(localName) && !m_localNameStack.contains(ELEM_DATATEMPLATE)) {
                m_templateText = m_template.getContent();
                m_template = null;
            }
            return;
        }
        try {
            if (ELEM_PLSQLQUERY.equals(localName)) {
                // Bound values are built at the closing tag, by which time all inputs, outputs and
                // PL/SQL text of the element have been collected.
                ReportFactory.getFactory().createPLSQLQueryBoundValue(bv, m_dataSetName,
                    m_cacheEnabled, m_timeout, m_dataSourceRef, m_plsql.toString().trim(),
                    m_inputs, m_outputs);
            } else if (ELEM_HTTP.equals(localName)) {
                ReportFactory.getFactory().createHTTPBoundValue(bv, m_dataSetName,
                    m_cacheEnabled, m_timeout, m_url, m_method, m_security, m_inputs, m_outputs);
            } else if (ELEM_ADVANCEDQUERY.equals(localName)) {
                ReportFactory.getFactory().createAdvancedQueryBoundValue(bv, m_dataSetName,
                    m_cacheEnabled, m_timeout, m_dataSourceRef, m_templateText, m_inputs, m_outputs);
            }
        } catch (Exception e) {
            // Factory failures are rethrown as SAX exceptions so they end the parse.
            throw new SAXException(e);
        }
    }
}
