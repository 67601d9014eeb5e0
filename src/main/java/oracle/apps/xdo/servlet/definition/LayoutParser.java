/*
 * Collects the page attributes of a renderer or layOut element and the text of its data child,
 * then acts on the closing tags. When data closes, it records a data-set id in the report context.
 * When the renderer or layOut closes, it passes the collected Properties to the report factory.
 * Template children go to a new TemplateParser, while a data child is handled by this same
 * instance. The three name stacks pushed in startElement must be popped in endElement so they stay
 * in step.
 */
package oracle.apps.xdo.servlet.definition;

import java.util.Properties;

import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportFactory;
import oracle.apps.xdo.servlet.data.BoundValue;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses renderer (or layOut) elements in report definition 1.0: the page settings, the templates
 * and the data of the report (&lt;data&gt;${dataSetName}&lt;/data&gt;).
 */
public class LayoutParser extends ReportParser {
    /**
     * Keys title, cols, logo and linkTarget, filled only from attributes that are present.
     */
    private Properties m_props = new Properties();
    /**
     * Text of the data element, which may arrive over several characters calls.
     */
    private StringBuffer m_data = new StringBuffer();

    /** Constructor
     */
    public LayoutParser() {
    }

    public void characters(char[] ch, int start, int length, Report bv)
                    throws SAXException {
        // Text is kept only while data is the innermost open element; the emptiness test keeps
        // peek from running before any element is open.
        if (ELEM_DATA.equals(m_localNameStack.isEmpty() ? null : m_localNameStack.peek())) {
            m_data.append(ch, start, length);
        }
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attrs, Report bv)
                      throws SAXException {
        if (ELEM_RENDERER.equals(localName) || ELEM_LAYOUT.equals(localName)) {
            // Attribute names of the definition mapped to the keys the factory reads.
            String[][] keys = {{ATTR_TITLE, "title"}, {ATTR_COLUMNS, "cols"},
                               {ATTR_LOGO, "logo"}, {ATTR_TARGET, "linkTarget"}};
            for (int i = 0; i < keys.length; i++) {
                String value = getAttrValue(keys[i][0], attrs);
                // An attribute that is absent sets no key, so the factory never sees an empty
                // entry for it.
                if (value != null) {
                    m_props.setProperty(keys[i][1], value);
                }
            }
        }
        m_localNameStack.push(localName);
        m_namespaceURIStack.push(uri);
        m_qNameStack.push(qName);
    }

    public DefinitionParser startChild(String uri, String localName, String qName,
                                        Attributes attrs, Report bv)
                                throws SAXException {
        if (ELEM_TEMPLATES.equals(localName) || ELEM_TEMPLATE.equals(localName)) {
            return new TemplateParser();
        } else if (ELEM_DATA.equals(localName)) {
            // Returning this means the data element's characters and endElement arrive here, where
            // m_data collects them.
            return this;
        }
        throw new SAXException("Unexpected element: "+localName);
    }

    public void endElement(String uri, String localName, String qName,
                           Report bv) throws SAXException {
        m_localNameStack.pop();
        m_namespaceURIStack.pop();
        m_qNameStack.pop();
        if (ELEM_DATA.equals(localName)) {
            String id = m_data.toString().trim();
            // Two characters are cut from the front and one from the end, which matches the
            // ${name} form: "  ${sales} " trims to "${sales}" and becomes "sales". Text not in
            // that form is used as it stands.
            if (id.startsWith(BoundValue.BIND_DATA_PREFIX) && id.endsWith(BoundValue.BIND_DATA_SUFFIX)) {
                id = id.substring(2, id.length() - 1);
            }
            // Empty or blank data text leaves the report's data-set id unchanged.
            if (id.length() > 0) {
                bv.getReportContext().setReportDataSetId(id);
            }
        } else if (ELEM_RENDERER.equals(localName) || ELEM_LAYOUT.equals(localName)) {
            try {
                // Runs when the renderer or layOut closes, so every page attribute is in m_props
                // by then. A factory failure is wrapped so the parse stops.
                ReportFactory.getFactory().createReportRenderer(bv, m_props);
            } catch (Exception e) {
                throw new SAXException(e);
            }
        }
    }
}
