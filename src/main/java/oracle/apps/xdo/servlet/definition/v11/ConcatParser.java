/*
 * Rebuilds the content of a concatenate element in the xmlp namespace as an XML template string
 * and binds it, as a ConcatenateBoundValue, under the variable name given at construction.
 * Elements in that namespace are written out again as start and end tags with their attributes.
 * nodeList elements become <?${dataSet}select?> instructions, and text inside xmlp elements is
 * normalised and escaped. Elements from other namespaces and their text are not copied. The three
 * name stacks are pushed in startElement and popped in endElement, so characters can see the
 * namespace of the innermost open element.
 */
package oracle.apps.xdo.servlet.definition.v11;

import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.data.bind.ConcatenateBoundValue;
import oracle.apps.xdo.servlet.definition.DefinitionParser;
import oracle.apps.xdo.servlet.util.XMLUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Collects the content of a concatenate element into an XML template and
 * binds it to the given variable name.
 */
public class ConcatParser extends ReportParser
{
    private StringBuffer m_xmlBuffer;
    private String m_varName;
    /**
     * Set when the concatenate element has uniqueRowName equal to "true", compared
     * case-insensitively, and passed to the bound value.
     */
    private boolean m_rowTagChange;

    public ConcatParser(String vName)
    {
        m_varName = vName;
        m_xmlBuffer = new StringBuffer(1000);
    }

    public void characters(char[] ch, int start, int length, Report r)
                    throws SAXException
    {
        // With no open element the namespace is null and the text is dropped.
        String uri = m_namespaceURIStack.isEmpty()
                   ? null : (String)m_namespaceURIStack.peek();

        if ("http://xmlns.oracle.com/oxp/xmlp".equals(uri))
        {
            String str = new String(ch, start, length);
            // Tabs and line breaks become spaces, the result is trimmed, then runs of spaces are
            // collapsed: "a \n\t b" becomes "a    b" and then "a b".
            str = str.replace('\t',' ');
            str = str.replace('\n',' ');
            str = str.replace('\r',' ');
            str = str.trim();
            
            // collapse runs of spaces into one
            char[] ca = str.toCharArray();
            // Tracks whether the last kept character was a space; copying in place is possible
            // because the write index i never passes the read index j.
            boolean hasWhitespace = false;
            int i=0;
            for(int j=0; j<str.length(); j++)
            {
                if (!((ca[j] == ' ') && hasWhitespace))
                {
                    ca[i++] = ca[j];
                    if (ca[j] == ' ')
                    {
                        hasWhitespace = true;
                    }
                    else
                    {
                        hasWhitespace = false;
                    }
                }
                
            }
            // Escaped so characters such as < or & in the text cannot break the template markup.
            m_xmlBuffer.append(XMLUtils.escapeXML(new String(ca, 0, i)));
        }
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes, Report r)
                      throws SAXException
    {
        if ("http://xmlns.oracle.com/oxp/xmlp".equals(uri))
        {
            if ("nodeList".equals(localName))
            {
                String xpath = getAttrValue("select", attributes);
                String dataSetId = getAttrValue("dataSet", attributes);

                if (dataSetId == null || dataSetId.length() == 0)
                    throw new SAXException("Attribute required: dataSet");

                if (xpath == null || xpath.length() == 0)
                    throw new SAXException("Attribute required: select");

                // For dataSet="d1" and select="/ROWSET/ROW" this writes "<?${d1}/ROWSET/ROW?>".
                m_xmlBuffer.append("<?").append("${").append(dataSetId).append("}")
                           .append(xpath)
                           .append("?>");
            }
            else
            {
				if(!"concatenate".equals(localName))
				{
					// Only the local name is written, so namespace prefixes are dropped from both
					// element and attribute names, while attribute values are escaped.
					m_xmlBuffer.append('<'+localName);
					if(attributes!=null)
					{
						int len = attributes.getLength();
						for(int i=0;i<len;i++)
						{
							m_xmlBuffer.append(" "+attributes.getLocalName(i)+"=\""+XMLUtils.escapeXML(attributes.getValue(i))+"\"");
						}
					}
					m_xmlBuffer.append(">");
				}
                else if ("concatenate".equals(localName))
                {
                    // The concatenate element itself is not written to the template; it only
                    // supplies the row-name flag.
                    String change = getAttrValue("uniqueRowName", attributes);
                    if ("true".equalsIgnoreCase(change) )
                        m_rowTagChange = true;
                }
            }
        }
        m_localNameStack.push(localName);
        m_namespaceURIStack.push(uri);
        m_qNameStack.push(qName);

    }

    public DefinitionParser startChild(String uri, String localName,
                                       String qName,
                                       Attributes attributes, Report r)
                                throws SAXException
    {
        return this;
    }

    public void endElement(String uri, String localName, String qName, Report r)
                    throws SAXException
    {
        m_localNameStack.pop();
        m_namespaceURIStack.pop();
        m_qNameStack.pop();

        // The bound value is created when concatenate closes, from everything gathered between its
        // tags.
        if ("http://xmlns.oracle.com/oxp/xmlp".equals(uri) &&
            "concatenate".equals(localName))
        {
            try
            {
                ConcatenateBoundValue bv =
                    new ConcatenateBoundValue(m_xmlBuffer.toString(),m_rowTagChange);
                r.getReportContext().setBoundValue(m_varName, bv);
            }
            catch (Exception e)
            {
                // Wrapped so a failure building the bound value surfaces as a parse error.
                throw new SAXException(e);
            }
        }
		else if("http://xmlns.oracle.com/oxp/xmlp".equals(uri) && "nodeList".equals(localName)==false)
		{			
			// Closing tags mirror the start tags written above: nodeList and concatenate are
			// skipped, and every other xmlp element is closed.
			m_xmlBuffer.append("</"+localName);
			m_xmlBuffer.append(">");
		}
    }
}
