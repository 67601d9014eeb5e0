/*
 * Reads a variable element and binds its value in the report context under the variable's id. The
 * value is the value attribute followed by any text content of the element, then trimmed. It is
 * registered as a single string or a string array depending on dataType. The element may not
 * contain child elements.
 */
package oracle.apps.xdo.servlet.definition.v11;

import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.data.DataTypes;
import oracle.apps.xdo.servlet.data.bind.StringArrayBoundValue;
import oracle.apps.xdo.servlet.data.bind.StringBoundValue;
import oracle.apps.xdo.servlet.definition.DefinitionParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VariableParser extends ReportParser
{
  private String m_name;

  private String m_type;

  /**
   * The attribute value and the text content both append here, so value="a" with text " b " yields
   * "a b " before trimming to "a b".
   */
  private StringBuffer    m_value = new StringBuffer();

  public VariableParser()
  {
  }

  public void characters(char[] ch, int start, int length, Report r)
    throws SAXException
  {
    String localName = (m_localNameStack.isEmpty() ? null : (String)m_localNameStack.peek());
      
    // Text is collected only while variable is the open element on the stack.
    if ("variable".equals(localName) && ch != null && ch.length > 0)
    {
      m_value.append(ch, start, length);
    }
  }

  /*
  ** Actions to take on the START tags
  */
  public void startElement(String uri, String localName,
                           String qName, Attributes attributes, Report r)
    throws SAXException
  {
    if ("variable".equals(localName))
    {
      m_name = getAttrValue("id", attributes);
      if (m_name == null || m_name.length() < 1)
      {
        throw new SAXException("Attribute \"id\" expected");
      }

      m_type = getAttrValue("dataType", attributes);

      String value = getAttrValue("value", attributes);
      if (value != null)
        m_value.append(value);
    }

    // Only the local-name stack is pushed here, matching the single pop in endElement.
    m_localNameStack.push(localName);
  }

  public DefinitionParser startChild(String uri, String localName,
                                     String qName, Attributes attributes,
                                     Report r)
    throws SAXException
  {
    // Any nested element is rejected.
    throw new SAXException("Unexpected element: "+localName);
  }

  public void endElement(String uri, String localName,
                         String qName, Report r)
    throws SAXException
  {
    m_localNameStack.pop();

    // The binding depends on dataType; types other than the two tested leave the variable unbound.
    try
    {
      // 30 is the string type, 32 the string array type
      if (30 == DataTypes.getV11Type(m_type))
      {
        StringBoundValue bv = new StringBoundValue(m_value.toString().trim());
        r.getReportContext().setBoundValue(m_name, bv);
      }
      else if (32 == DataTypes.getV11Type(m_type))
      {
        // The whole trimmed text is passed to StringArrayBoundValue as one string.
        StringArrayBoundValue bv = new StringArrayBoundValue(m_value.toString().trim());
        r.getReportContext().setBoundValue(m_name, bv);
      }
    }
    catch (Exception e)
    {
      // Errors from building or binding the value are rethrown as a SAXException, so the parse
      // stops.
      throw new SAXException(e);
    }

  }
}
