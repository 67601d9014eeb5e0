/*
 * Parses a parameter element. The start tag records the required id, the default value, the data
 * type, the visible flag and lovSearch. A nested select, input or date element in the xmlp
 * namespace is handed to a SearchLovParser, SelectParser, InputParser or DateParser, each given
 * those four values. If no such child appears, the end tag creates a hidden parameter. The name
 * stacks let startChild see which element encloses the current one.
 */
package oracle.apps.xdo.servlet.definition.v11;

import oracle.apps.xdo.servlet.HiddenParameterDefinition;
import oracle.apps.xdo.servlet.ParameterDefinition;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.data.bind.ReportParameterBoundValue;
import oracle.apps.xdo.servlet.definition.DefinitionParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ParameterParser extends ReportParser {

	private String m_paramName;
	private String m_defaultValue;
	private String m_dataType;
	private String m_visible;
	private boolean m_hidden;
	private String m_isLovSearch;

      @Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes, Report r) throws SAXException {
		if ("parameter".equals(localName)) {
			// The parameter starts out hidden for each new parameter element, and any child parser
			// clears this flag.
			m_hidden = true;
			String id = getAttrValue("id", attributes);
			// A missing or empty id stops the parse.
			if (id == null || id.length() < 1)
				throw new SAXException("Attribute \"id\" required");
			m_paramName = id;
			m_defaultValue = getAttrValue("defaultValue", attributes);
			m_dataType = getAttrValue("dataType", attributes);
			m_visible = getAttrValue("visible", attributes);
                        m_isLovSearch = getAttrValue("lovSearch", attributes);
		}
		// Every start tag is pushed here and popped in endElement, so peek in startChild returns
		// the enclosing element.
		m_localNameStack.push(localName);
		m_namespaceURIStack.push(uri);
		m_qNameStack.push(qName);
	}

        @Override
	public DefinitionParser startChild(String uri, String localName,
			String qName, Attributes attributes, Report r)
			throws SAXException {
		String lname = m_localNameStack.isEmpty() ? null :
                 (String) m_localNameStack.peek();

		// A nested parameter element in the xmlp namespace is handled by this same parser.
		if ("parameter".equals(localName)
				&& "http://xmlns.oracle.com/oxp/xmlp".equals(uri)) {
			DefinitionParser child = this;
			return child;
		} else if ("parameter".equals(lname)) {
			if ("select".equals(localName) && "http://xmlns.oracle.com/oxp/xmlp".equals(uri)) {
				m_hidden = false;
                                m_isLovSearch = getAttrValue("lovSearch", attributes);
                                // The search parser is chosen only when lovSearch is exactly "Y",
                                // and the comparison is case-sensitive.
                                if(m_isLovSearch != null && m_isLovSearch.equals("Y")) {
                                    return new SearchLovParser(
                                           new String[] { m_paramName, m_defaultValue,
					m_dataType, m_visible });
                                }else {
				return new SelectParser(new String[] { m_paramName,
						m_defaultValue, m_dataType, m_visible });
                                }
			} else if ("input".equals(localName) && "http://xmlns.oracle.com/oxp/xmlp".equals(uri)) {
				m_hidden = false;
				return new InputParser(new String[] { m_paramName,
						m_defaultValue, m_dataType, m_visible });
		 	} else if ("date".equals(localName) && "http://xmlns.oracle.com/oxp/xmlp".equals(uri)) {
		 		m_hidden = false;
		 		return new DateParser(new String[] { m_paramName,
					m_defaultValue, m_dataType, m_visible });
		 	}
	 		else
	 			throw new SAXException("Unexpected element: " + localName);
		} else
			throw new SAXException("Unexpected element: " + localName);
	}

        @Override
	public void endElement(String uri, String localName, String qName, Report r) throws SAXException
	{
		 m_localNameStack.pop();
		 m_namespaceURIStack.pop();
		 m_qNameStack.pop();

		if ("parameter".equals(localName))
		{
			try {
				// A hidden parameter is created only when no select, input or date child has
				// already defined this parameter.
				if (m_hidden)
					createHiddenParameter(r, m_paramName, m_defaultValue, m_dataType, m_visible);
			} catch (Exception e) {
				throw new SAXException(e);
			}
		}
	}

	/**
	 * The parameter has no prompt or control. Its definition and its default bound value are both
	 * registered under the id.
	 */
	private void createHiddenParameter(Report r, String id, String defaultValue, String dataType, String visible)
	{
		ParameterDefinition p = null;
		p = new HiddenParameterDefinition();
		p.setName(id);
		if (dataType != null)
		   p.setType(dataType);
                if (visible != null)
		   p.setVisible(Boolean.valueOf(visible));
		r.getReportContext().addParameterDefinition(p);

		ReportParameterBoundValue bv = new ReportParameterBoundValue(id, defaultValue);
		r.getReportContext().setBoundValue(id, bv);
	}
}
