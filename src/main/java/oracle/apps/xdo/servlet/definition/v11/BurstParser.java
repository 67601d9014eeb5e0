/*
 * Turns a burst element and its sql and property children into a BurstingDefinitionImpl attached
 * to the report context. startElement reads attributes and pushes each element name. characters
 * appends text only while the top of that stack is sql. endElement for burst builds the definition
 * from the collected enabled flag, data source reference, SQL text and properties.
 */
package oracle.apps.xdo.servlet.definition.v11;

import java.util.Enumeration;
import java.util.Properties;

import oracle.apps.xdo.servlet.BurstingDefinitionImpl;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.definition.DefinitionParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * BurstParser handles the burst element and its sql and property children.
 */
public class BurstParser extends ReportParser
{
  /**
   * Comes from the sql element, or from the report's default data source when that attribute is
   * absent or empty.
   */
  private String          m_dataSourceRef;
  private StringBuffer    m_sql;
  private boolean         m_burstEnabled;
  private Properties      m_properties;


  public BurstParser()
  {
    // SQL text may arrive in many characters calls and is accumulated here.
    m_sql = new StringBuffer(1000);
    m_properties = new Properties();
  }

  @Override
  public void characters(char[] ch, int start, int length, Report r) throws SAXException
  {
    // Peeks without an emptiness check, so this relies on text arriving only inside an open
    // element.
    String localName = (String)m_localNameStack.peek();

    if ("sql".equals(localName))
    {
      // Unlike the WSDL URL handling, chunks are not trimmed, so line breaks and spacing in the
      // SQL are kept.
      String s = new String(ch, start, length);
      if (s != null && s.length() > 0)
        m_sql.append(s);
    }
  }

  @Override
  public DefinitionParser startChild(String uri, String localName, String qName,
                                     Attributes attributes, Report r) throws SAXException
  {
    return this;
  }

  @Override
  public void startElement(String uri, String localName, String qName,
                           Attributes attributes, Report r)
    throws SAXException
  {
    if ("burst".equals(localName))
    {
      // Bursting is enabled unless explicitly set to false.
      String enabled = getAttrValue("enabled", attributes);
      // The comparison is case-sensitive: an absent attribute or "FALSE" leaves bursting enabled,
      // and only "false" disables it.
      m_burstEnabled = !"false".equals(enabled);
    }
    else if ("sql".equals(localName))
    {
      m_dataSourceRef =
        getAttrValue("dataSourceRef", attributes);
      if (m_dataSourceRef == null || m_dataSourceRef.length() < 1)
      {
        // Without a report default, a missing dataSourceRef aborts parsing.
        if(r.getReportContext().getDefaultDataSourceName()==null)
          throw new SAXException("Attribute \"dataSourceRef\" expected");
        else
          m_dataSourceRef = r.getReportContext().getDefaultDataSourceName();
      }
    }
    else if ("property".equals(localName))
    {
      String name = getAttrValue("name", attributes);
      if (name == null || name.length() <1)
        throw new SAXException("Attribute \"name\" expected");

      String value = getAttrValue("value", attributes);
      // An empty value is accepted; only an absent one is rejected.
      if (value == null)
        throw new SAXException("Attribute \"value\" expected");
      // A repeated property name overwrites the earlier value.
      m_properties.setProperty(name, value);
    }
    m_localNameStack.push(localName);
  }

  @Override
  public void endElement(String uri, String localName, String qName, Report r)
    throws SAXException
  {
    m_localNameStack.pop();
    if ("burst".equals(localName))
    {
      BurstingDefinitionImpl burst = new BurstingDefinitionImpl();
      burst.setBurstingEnabled(m_burstEnabled);
      burst.setDataSourceRef(m_dataSourceRef);
      burst.setSQL(m_sql.toString());

      // Properties are copied one by one into the definition.
      Enumeration e = m_properties.propertyNames();

      while (e.hasMoreElements())
      {
        String name = (String)e.nextElement();
        String value = m_properties.getProperty(name);
        burst.setProperty(name, value);
      }
      // The link runs both ways: the definition holds the context and the context holds the
      // definition.
      burst.setReportContext(r.getReportContext());
      r.getReportContext().setBurstingDefinition(burst);
    }
  }
}
