/*
 * Collects a web service data set definition from SAX events and, when the closing webService
 * element arrives, passes the gathered WSDL URL, operation name, input pairs and output pairs to
 * the report factory to create a bound value. startElement records attributes and pushes the
 * element onto the shared name stacks. characters reads the top of the local name stack to decide
 * whether text belongs to the URL. endElement pops the stacks before acting. startChild returns
 * this same instance, so nested elements are handled here too.
 */
package oracle.apps.xdo.servlet.definition;

import java.util.Vector;

import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a web service data set definition:
 * <pre>
 * <webService>
 *   <wsdl operation="opName">http://wsdl</wsdl>
 *   <input name="inputOne" value="constantOrVar" />
 *   <output name="outputName" dataType="date" />
 * </webService>
 * </pre>
 */
public class WebServiceParser extends ReportParser
{

  private String         m_dataSetName;
  /**
   * URL text may arrive in several characters calls; each trimmed chunk is appended to this
   * buffer.
   */
  private StringBuffer   m_url;
  private String         m_operation;
  private Vector         m_inputs;
  private Vector         m_outputs;
  private boolean        m_cacheEnabled;
  private int            m_timeout;

  public WebServiceParser(String dataSetName, boolean cache, int timeout)
  {
    m_dataSetName = dataSetName;
    m_url = new StringBuffer();
    m_inputs = new Vector();
    m_outputs = new Vector();
    m_cacheEnabled = cache;
    m_timeout = timeout;
  }

  public void characters(char[] ch, int start, int length, Report r) throws SAXException
  {

    // When no element is open the name is null, so stray text outside any element is ignored.
    String localName = m_localNameStack.isEmpty()
      ? null : (String)m_localNameStack.peek();

    if ("wsdl".equals(localName))
    {
      String s = new String(ch, start, length).trim();

      if (s != null && s.length() > 0)
        m_url.append(s);
    }
  }

  public void startElement(String uri, String localName, String qName, Attributes attributes, Report r) throws SAXException
  {

    if ("wsdl".equals(localName))
    {
      m_operation = getAttrValue("operation", attributes);
    }
    else if ("input".equals(localName))
    {
      String name = getAttrValue("name", attributes);
      String value = getAttrValue("value", attributes);

      // Each input is kept as a two-element array in the order name, value; outputs below use the
      // order name, dataType.
      m_inputs.addElement(new String[] { name, value });
    }
    else if ("output".equals(localName))
    {
      String name = getAttrValue("name", attributes);
      String dataTypeName = getAttrValue("dataType", attributes);

      m_outputs.addElement(new String[] { name, dataTypeName });
    }

    // The element is pushed only after its attributes are handled, so characters sees it as the
    // current element for its text.
    m_localNameStack.push(localName);
    m_namespaceURIStack.push(uri);
    m_qNameStack.push(qName);

  }

  public DefinitionParser startChild(String uri, String localName, String qName, Attributes attributes, Report r) throws SAXException
  {
    return this;
  }

  public void endElement(String uri, String localName, String qName, Report r)
    throws SAXException
  {
    // The stacks are popped first, so the webService check below works only from the localName
    // argument.
    m_localNameStack.pop();
    m_namespaceURIStack.pop();
    m_qNameStack.pop();

    if ("webService".equals(localName))
    {
      try
      {
        ReportFactory.getFactory().createWebServiceBoundValue(r,
                                                              m_dataSetName,
                                                              m_cacheEnabled,
                                                              m_timeout,
                                                              m_url.toString()
                                                                   .trim(),
                                                              m_operation,
                                                              m_inputs,
                                                              m_outputs);

      }
      catch (Exception e)
      {
        // Any failure creating the bound value is wrapped so it surfaces as a parse error.
        throw new SAXException(e);
      }
    }
  }
}
