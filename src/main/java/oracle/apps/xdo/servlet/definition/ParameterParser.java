/*
 * Handles one reportParameter at a time. Its start tag stores the name, default value,
 * submit-on-change and scope in m_attrs, and marks the parameter hidden. An input child creates a
 * text-field parameter straight away, and a select child is handed to a SelectParser together with
 * m_attrs. Either of these clears the hidden mark. On the closing tag a hidden parameter is
 * created if the mark is still set. select and input are accepted only while m_attrs is non-null,
 * that is, inside a reportParameter.
 */
package oracle.apps.xdo.servlet.definition;

import java.util.Hashtable;

import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses reportParameters in report definition 1.0. A reportParameter with a select child gets a
 * select list, with an input child a text field, and with neither a hidden parameter.
 */
public class ParameterParser extends ReportParser {
    /** {name, defaultValue, submitOnChange, scope} of the current reportParameter. */
    private String[] m_attrs;
    /**
     * True from a reportParameter's start until an input or select child is seen; read at the
     * parameter's end tag.
     */
    private boolean m_hidden;

    /** Constructor
     */
    public ParameterParser() {
    }

    public void characters(char[] ch, int start, int length, Report bv)
                    throws SAXException {
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attrs, Report bv)
                      throws SAXException {
        if (ELEM_REPORTPARAMETER.equals(localName)) {
            String name = getAttrValue(ATTR_NAME, attrs);
            // A missing or empty name rejects the whole definition.
            if ((name == null) || (name.length() < 1)) {
                throw new SAXException("Attribute \""+ATTR_NAME+"\" expected");
            }
            m_attrs = new String[] {name, getAttrValue(ATTR_DEFAULTVALUE, attrs),
                                    getAttrValue(ATTR_SUBMITONCHANGE, attrs),
                                    getAttrValue(ATTR_SCOPE, attrs)};
            // A parameter counts as hidden until a child shows otherwise.
            m_hidden = true;
        } else if (ELEM_INPUT.equals(localName)) {
            m_hidden = false;
            Hashtable settings = new Hashtable();
            String label = getAttrValue(ATTR_LABEL, attrs);
            if (label != null) {
                settings.put("label", label);
            }
            // The input parameter is created at its start tag, using the enclosing parameter's
            // attributes. The label is passed only when the attribute is present.
            create(bv, "input", settings);
        }
        m_localNameStack.push(localName);
        m_namespaceURIStack.push(uri);
        m_qNameStack.push(qName);
    }

    public DefinitionParser startChild(String uri, String localName, String qName,
                                        Attributes attrs, Report bv)
                                throws SAXException {
        if (ELEM_SELECT.equals(localName) && m_attrs != null) {
            m_hidden = false;
            // The select element and everything inside it go to the SelectParser, which receives
            // the same attribute array.
            return new SelectParser(m_attrs);
        } else if (ELEM_REPORTPARAMETER.equals(localName)
                   || (ELEM_INPUT.equals(localName) && m_attrs != null)) {
            return this;
        }
        throw new SAXException("Unexpected element: "+localName);
    }

    public void endElement(String uri, String localName, String qName,
                           Report bv) throws SAXException {
        m_localNameStack.pop();
        m_namespaceURIStack.pop();
        m_qNameStack.pop();
        if (ELEM_REPORTPARAMETER.equals(localName)) {
            if (m_hidden) {
                create(bv, "hidden", new Hashtable());
            }
            // Clearing m_attrs makes startChild reject any select or input that follows outside a
            // reportParameter.
            m_attrs = null;
        }
    }

    private void create(Report bv, String type, Hashtable settings) throws SAXException {
        try {
            // Every parameter type goes through this one factory call, and a failure is wrapped as
            // a SAXException.
            ReportFactory.getFactory().createReportParameter(bv, type, m_attrs, settings);
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }
}
