/*
 * Turns one data set element of a report definition into a bound value and stores it in the report
 * context under the data set's id. startElement records attributes into fields by element name and
 * sets a type code. characters appends element text into buffers chosen by the innermost open
 * element. endElement on dataSet dispatches on that type code to a create method. An inline
 * dataTemplate element and everything inside it are also replayed into a NormalizedContenthandler
 * so the template can be captured as content, while startChild decides which parser handles each
 * nested element.
 */
package oracle.apps.xdo.servlet.definition.v11;

import java.util.ArrayList;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataTypes;
import oracle.apps.xdo.servlet.data.bind.AdvancedQueryBoundValue11;
import oracle.apps.xdo.servlet.data.bind.FileBoundValue11;
import oracle.apps.xdo.servlet.data.bind.HTTPBoundValue11;
import oracle.apps.xdo.servlet.data.bind.OLAPBoundValue11;
import oracle.apps.xdo.servlet.data.bind.SQLBoundValue11;
import oracle.apps.xdo.servlet.data.bind.WebServiceBoundValue11;
import oracle.apps.xdo.servlet.definition.DefinitionParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for data model definitions. Builds a bound value for each
 * <code>dataSet</code> element and registers it with the report context.
 */
public class DataModelParser extends ReportParser
{
  /**
   * Key under which the built bound value is registered; startElement rejects a dataSet without a
   * non-empty one.
   */
  private String m_dataSetId;
  /**
   * Set only from a dataSet cache attribute equal to "true" in any case, and never reset to false
   * afterwards.
   */
  private boolean m_enableCache = false;
  private int m_timeout = 0;
  private int m_wsTimeout = 0;
  /**
   * Each entry is a String[4] of id, value, dataType and format read from one input element; only
   * the SQL builder uses the last two.
   */
  private ArrayList m_inputs;
  private StringBuffer m_sql;
  private String m_dataSourceRef;
  private String m_dataTemplateRef;
  /**
   * Type code set by the last type element seen: 0 sql, 1 dataTemplate or dataTemplateRef, 2 http,
   * 3 webService, 4 answer, 5 concatenate, 6 file, 7 disco, 9 olap.
   */
  private int m_dataSetType;
  /**
   * True between the start and end of a dataTemplate element; while set, each start, text and end
   * event is also forwarded to m_handler.
   */
  private boolean m_dataTemplateStart;
  private NormalizedContenthandler m_handler;

  // httpDataSet
  private String m_httpMethod;
  private String m_httpRealm;
  private String m_httpUsername;
  private String m_httpPassword;
  private StringBuffer m_httpURL = new StringBuffer();

  // Web Service
  private String m_operation;
  private String m_service;
  private boolean m_complex;
  private String m_WSS;
  private String m_userID;
  private String m_passwd;
  private StringBuffer m_wsdlURL = new StringBuffer();
  private StringBuffer m_soapRequest = new StringBuffer();

  /**
   * Kept as text; only the exact string "false" turns LOV caching off in the answer and disco
   * builders.
   */
  private String m_cacheLOVs;


  // Answer
  private int m_sawTimeOut = 0;
  /**
   * Filled from reportPath text and read by both the answer and the disco builders.
   */
  private StringBuffer m_reportPath = new StringBuffer();

  // File
  private StringBuffer m_fileAbsPath = new StringBuffer();

  //OLAP
  private StringBuffer m_olapQuery = new StringBuffer();


  public DataModelParser()
  {
    m_inputs = new ArrayList(5);
    m_sql    = new StringBuffer();
    // Defaults to "true" so LOVs are cached unless an answer or disco element overrides it.
    m_cacheLOVs="true";
  }

  public void characters(char ch[], int start, int length, Report r)
    throws SAXException
  {
    // The top of the inherited name stack is the innermost open element, because startElement
    // pushes its name last; text is routed by that name.
    String localName = (String)m_localNameStack.peek();
    if (m_dataTemplateStart)
    {
      // Inside an inline data template all text goes to the handler instead of any buffer below,
      // even for elements named sql or url.
      m_handler.characters(ch, start, length);
    }
    else if ("sql".equals(localName))
    {
      String s = new String(ch, start, length);
      if ((s != null) && (s.length() > 0))
      {
        // SAX may split one text node across several calls, so pieces are appended rather than
        // assigned.
        m_sql.append(s);
      }
    }
    else if ("url".equals(localName))
    {
      String s = new String(ch, start, length);
      if ((s != null) && (s.length() > 0))
      {
        m_httpURL.append(s);
      }
    }
    else if ("wsdl".equals(localName))
    {
      String s = new String(ch, start, length);
      if ((s != null) && (s.length() > 0))
      {
        m_wsdlURL.append(s);
      }
    }
    else if ("soapRequest".equals(localName))
    {
      String s = new String(ch, start, length);
      if ((s != null) && (s.length() > 0))
      {
        m_soapRequest.append(s);
      }
    }
    else if ("file".equals(localName))
    {
      String s = new String(ch, start, length);
      if ((s != null) && (s.length() > 0))
      {
        m_fileAbsPath.append(s);
      }
    }
    else if ("reportPath".equals(localName))
    {
      String s = new String(ch, start, length);
      if ((s != null) && (s.length() > 0))
      {
        m_reportPath.append(s);
        Logger.log("Report Path is: "+m_reportPath.toString(), 1);

      }
    }
    else if ("olapQuery".equals(localName))
    {
      String s = new String(ch, start, length);
      if ((s != null) && (s.length() > 0))
      {
        m_olapQuery.append(s);
        Logger.log("OLAP Query Attribute is: "+m_olapQuery.toString(), 1);

      }
    }
  }

  public void startElement(String uri, String localName, String qName,
                           Attributes attributes, Report r)
          throws SAXException
  {
    if ("dataSet".equals(localName))
    {
      // The id check comes first, so a dataSet without an id fails before cache or timeout are
      // read.
      m_dataSetId = getAttrValue("id", attributes);
      if ((m_dataSetId == null) || (m_dataSetId.length() < 1))
      {
        throw new SAXException("Attribute \"id\" expected");
      }

      String m_cache = getAttrValue("cache", attributes);
      if ("true".equalsIgnoreCase(m_cache))
      {
        m_enableCache = true;
      }

      String timeout = getAttrValue("timeout", attributes);
      if (timeout != null)
      {
        m_timeout = Integer.parseInt(timeout);
      }
    }
    else if ("input".equals(localName))
    {
      String id = getAttrValue("id", attributes);
      String value = getAttrValue("value", attributes);
      String dataTypeName = getAttrValue("dataType", attributes);
      String format = getAttrValue("format", attributes);
      // Absent attributes stay as null slots in the array, and input order is kept for the
      // builders.
      m_inputs.add(new String[]{id, value, dataTypeName, format});
    }
    else if ("sql".equals(localName))
    {
      m_dataSourceRef = getAttrValue("dataSourceRef", attributes);
      // The data source reference may be left out only when the report context has a default data
      // source name.
      if ((r.getReportContext().getDefaultDataSourceName() == null) &&
             ((m_dataSourceRef == null) ||
             (m_dataSourceRef.length() < 1)))
      {
        throw new SAXException("Attribute \"dataSourceRef\" expected");
      }

      m_dataSetType = 0;
    }
    else if ("dataModel".equals(localName))
    {
      String reportDataSetId = getAttrValue("defaultDataSet", attributes);
      if (reportDataSetId == null)
      {
        throw new SAXException("Attribute \"defaultDataSet\" expected");
      }
      // Records which data set is the report's default; the attribute must be present.
      r.getReportContext().setReportDataSetId(reportDataSetId);
    }
    else if ("dataTemplate".equals(localName))
    {
      m_dataSourceRef = getAttrValue("dataSourceRef", attributes);
      if ((r.getReportContext().getDefaultDataSourceName() == null) &&
             ((m_dataSourceRef == null) ||
             (m_dataSourceRef.length() < 1)))
      {
        throw new SAXException("Attribute \"dataSourceRef\" expected");
      }

      m_dataSetType = 1;
      // Set before the forwarding check at the end of this method, so the opening dataTemplate tag
      // itself reaches the handler.
      m_dataTemplateStart = true;

      // A fresh handler for each dataTemplate element, so content from an earlier template in the
      // same data set is dropped.
      m_handler = new NormalizedContenthandler();
    }
    else if ("dataTemplateRef".equals(localName))
    {
      // Shares type 1 with an inline template; with no handler created, the builder gets a path
      // and null content.
      m_dataSetType = 1;

      m_dataTemplateRef = getAttrValue("path", attributes);
      m_dataSourceRef = getAttrValue("dataSourceRef", attributes);
      if ((r.getReportContext().getDefaultDataSourceName() == null) &&
             ((m_dataSourceRef == null) ||
             (m_dataSourceRef.length() < 1)))
      {
        throw new SAXException("Attribute \"dataSourceRef\" expected");
      }
    }
    else if ("http".equals(localName))
    {
      m_httpMethod = getAttrValue("method", attributes);
      m_dataSetType = 2;
    }
    else if ("url".equals(localName))
    {
      m_httpRealm    = getAttrValue("realm", attributes);
      m_httpUsername = getAttrValue("username", attributes);
      m_httpPassword = getAttrValue("password", attributes);
    }
    else if ("webService".equals(localName))
    {
      m_operation = getAttrValue("operation", attributes);
      if(m_operation == null)
      {
        throw new SAXException("Attribute \"operation\" expected");
      }

      String timeout = getAttrValue("timeout", attributes);
      if (timeout != null)
      {
        try
        {
          // Unlike the dataSet timeout, a non-numeric web service timeout falls back to 0 instead
          // of propagating the parse error.
          m_wsTimeout = Integer.parseInt(timeout);
        }catch(NumberFormatException nfe)
        {
          m_wsTimeout = 0;
        }
      }

      m_service = getAttrValue("service", attributes);
      String complex = getAttrValue("complex", attributes);
      // Only "true", in any case, enables complex mode; a missing attribute gives false.
      m_complex = "true".equalsIgnoreCase(complex);
      m_dataSetType = 3;

      m_WSS = getAttrValue("security", attributes);
      m_userID = getAttrValue("username", attributes);
      m_passwd = getAttrValue("password", attributes);
    }
    else if ("answer".equals(localName))
    {
      // Replaces the constructor default; an absent attribute makes this null, which the builder
      // treats as caching on.
      m_cacheLOVs = getAttrValue("cacheLovs", attributes);
      m_sawTimeOut = getIntAttrValue("sawTimeOut", attributes, 0);
      m_dataSetType = 4;
    }
    else if ("disco".equals(localName))
    {
      m_cacheLOVs = getAttrValue("cacheLovs", attributes);
      m_dataSetType = 7;
    }
    else if ("file".equals(localName))
    {
      // Get the data Source reference name.
      m_dataSourceRef = getAttrValue("dataSourceRef", attributes);
      // File and OLAP sources always need an explicit reference; the report's default data source
      // is not consulted here.
      if ((m_dataSourceRef == null) || (m_dataSourceRef.length() < 1))
      {
        throw new SAXException("Attribute \"dataSourceRef\" expected");
      }
      m_dataSetType = 6;
    }
    else if ("olap".equals(localName))
    {
      // Get the data Source reference name.
      m_dataSourceRef = getAttrValue("dataSourceRef", attributes);
      if ((m_dataSourceRef == null) || (m_dataSourceRef.length() < 1))
      {
        throw new SAXException("Attribute \"dataSourceRef\" expected");
      }
      m_dataSetType = 9;
    }
    // Forwarding comes after the type handling above, so the handler sees every start tag from the
    // opening dataTemplate tag onward.
    if (m_dataTemplateStart)
    {
      m_handler.startElement(uri, localName, qName, attributes);
    }
    // Pushed for every element, matching the pops at the top of endElement.
    m_localNameStack.push(localName);
    m_namespaceURIStack.push(uri);
    m_qNameStack.push(qName);
  }


  public DefinitionParser startChild(String uri, String localName,
                                     String qName, Attributes attributes, Report r)
          throws SAXException
  {
    // A nested dataSet gets its own parser, so its fields do not mix with this data set's state.
    if ("dataSet".equals(localName) &&
      "http://xmlns.oracle.com/oxp/xmlp".equals(uri))
    {
      return new DataModelParser();
    }
    else if ("concatenate".equals(localName) && "http://xmlns.oracle.com/oxp/xmlp".equals(uri))
    {
      // Type 5 has no case in the endElement switch, so this parser registers nothing; the concat
      // parser receives the id instead.
      m_dataSetType = 5;
      return new ConcatParser(m_dataSetId);
    }
    else if ("http://xmlns.oracle.com/oxp/xmlp".equals(uri))
    {
      // Any other element in this namespace is handled by this same parser instance.
      return this;
    }

    throw new SAXException("Unexpected element: " + uri + ":" + localName);
  }


  public void endElement(String uri, String localName, String qName,
                         Report r)
          throws SAXException
  {
    // Stacks are popped first, so a later characters call peeks the parent element again.
    m_localNameStack.pop();
    m_namespaceURIStack.pop();
    m_qNameStack.pop();
    // The end tag is forwarded before the flag is cleared below, so the handler also receives the
    // closing dataTemplate tag.
    if (m_dataTemplateStart)
    {
      m_handler.endElement(uri, localName, qName);
    }

    if ("dataTemplate".equals(localName))
    {
      m_dataTemplateStart = false;
    }
    else if ("dataSet".equals(localName))
    {
      try
      {
        // Building waits for the dataSet end tag because text and child attributes are only
        // complete then; code 5 and any unlisted code fall to the default and build nothing.
        switch (m_dataSetType)
        {
          case 0:
            createSqlDataSet(r);
            break;
          case 1:
            createTemplateDataSet(r);
            break;
          case 2:
            createHTTPDataSet(r);
            break;
          case 3:
            createWebServiceDataSet(r);
            break;
          case 4:
            createAnswerDataSet(r);
            break;
          case 6:
            createFileDataSet(r);
            break;
          case 7:
            createDiscoDataSet(r);
            break;
          case 9:
            createOLAPDataSet(r);
            break;
          default:
            break;
        }
      }
      catch (DataException e)
      {
        // Data errors are wrapped so they surface through the SAX parse.
        throw new SAXException(e);
      }
    }
  }


  private void createSqlDataSet(Report r)
          throws SAXException
  {
    SQLBoundValue11 bv = new SQLBoundValue11(m_dataSetId);
    bv.setDataSourceName(m_dataSourceRef);
    bv.setQueryBinding(m_sql.toString());
    bv.setCacheEnabled(m_enableCache);
    bv.setTimeout(m_timeout);
    for (int i = 0; i < m_inputs.size(); i++)
    {
      String[] inputStrs = (String[])m_inputs.get(i);
      // The dataType name is turned into a numeric type code here; the other builders pass neither
      // data type nor format.
      int type = DataTypes.getV11Type(inputStrs[2]);
      bv.setInput(inputStrs[0],  // id
                  // value
                  inputStrs[1],
                  type,
                  inputStrs[3]); // format
    }
    r.getReportContext().setBoundValue(m_dataSetId, bv);
  }


  private void createTemplateDataSet(Report r)
          throws DataException
  {
    AdvancedQueryBoundValue11 bv = new AdvancedQueryBoundValue11(m_dataSetId);
    bv.setDataSourceName(m_dataSourceRef);
    // Null when the data set used dataTemplateRef, since no handler was created then.
    bv.setDataTemplate(m_handler == null ? null : m_handler.getContent());
    bv.setDataTemplatePath(m_dataTemplateRef);
    bv.setCacheEnabled(m_enableCache);
    bv.setTimeout(m_timeout);
    for (int i = 0; i < m_inputs.size(); i++)
    {
      String[] inputStrs = (String[])m_inputs.get(i);
      bv.setInput(inputStrs[0],  // id
                  // value
                  inputStrs[1]);
    }
    r.getReportContext().setBoundValue(m_dataSetId, bv);
  }

  private void createHTTPDataSet(Report r)
          throws DataException
  {

    // Built without an id but still registered under the data set id below.
    HTTPBoundValue11 bv = new HTTPBoundValue11();
    bv.setURL(m_httpURL.toString());
    bv.setMethod(m_httpMethod);
    bv.setRealm(m_httpRealm);
    bv.setUsername(m_httpUsername);
    bv.setPassword(m_httpPassword);
    bv.setCacheEnabled(m_enableCache);
    bv.setTimeout(m_timeout);

    for (int i = 0; i < m_inputs.size(); i++)
    {
      String[] inputStrs = (String[])m_inputs.get(i);
      bv.setInput(inputStrs[0],  // id
                  // value
                  inputStrs[1]);
    }
    r.getReportContext().setBoundValue(m_dataSetId, bv);
  }

  private void createWebServiceDataSet(Report r) throws DataException
  {
    WebServiceBoundValue11 bv = new WebServiceBoundValue11();

    bv.setComplex(m_complex);
    // Whitespace collected around the element text is trimmed off the WSDL URL.
    bv.setWSDLURL(m_wsdlURL.toString().trim());
    bv.setServiceName(m_service);
    bv.setOperation(m_operation);
    // The SOAP request is passed only when some text was collected; otherwise this setter is not
    // called.
    if(m_soapRequest.length() > 0)
    {
      bv.setSoapRequest(m_soapRequest.toString().trim());
    }

    bv.setCacheEnabled(m_enableCache);
    // Uses the webService timeout attribute, not the dataSet one.
    bv.setTimeout(m_wsTimeout);

      for(int i = 0; i < m_inputs.size(); i++)
      {
        String[] inputStrs =(String[])m_inputs.get(i);
        bv.setInput(inputStrs[0], // id
                    // value
                    inputStrs[1]);
      }


    bv.setWSSecurity(m_WSS);
    bv.setWSSUserID(m_userID);
    bv.setWSSPassword(m_passwd);

    r.getReportContext().setBoundValue(m_dataSetId, bv);
  }


  private void createAnswerDataSet(Report r)
          throws DataException
  {
    boolean cacheLOVData = true;

    // Case-sensitive check: "FALSE" or null leaves caching on, and only "false" turns it off.
    if((m_cacheLOVs !=null) && (m_cacheLOVs.equals("false")))
    {
      cacheLOVData = false;
    }


    try
    {
      // The utility receives the report to register the data set; any exception it throws is
      // wrapped as a DataException.
      AnswerDataSetUtil.createAnswerDataSet(r,
                                            m_reportPath.toString(),
                                            cacheLOVData,
                                            m_dataSetId,
                                            m_sawTimeOut);
    }
    catch (Exception e)
    {
      throw new DataException(e);
    }
  }

  private void createDiscoDataSet(Report r)
          throws DataException
  {
    boolean cacheLOVData = true;

    if((m_cacheLOVs !=null) && (m_cacheLOVs.equals("false")))
    {
      cacheLOVData = false;
    }


    try
    {
      // Disco reuses the reportPath buffer and passes the dataSet cache flag where answer passes a
      // timeout.
      DiscoDataSetUtil.createDiscoDataSet(r,
                                          m_reportPath.toString(),
                                          cacheLOVData,
                                          m_dataSetId,
                                          m_enableCache);
    }
    catch (Exception e)
    {
      throw new DataException(e);
    }
  }

  private void createOLAPDataSet(Report r)
  {
    // No inputs are passed for OLAP or file data sets.
    OLAPBoundValue11 bv =
      new OLAPBoundValue11();
    bv.setTimeout(m_timeout);
    bv.setCacheEnabled(m_enableCache);
    bv.setDataSourceName(m_dataSourceRef);
    bv.setOlapQuery(m_olapQuery.toString());
    r.getReportContext().setBoundValue(m_dataSetId, bv);
  }

  private void createFileDataSet(Report r)
  {
    FileBoundValue11 bv = new FileBoundValue11();
    // Path text from the file element, trimmed of surrounding whitespace.
    bv.setPath(m_fileAbsPath.toString().trim());
    bv.setDataSourceName(m_dataSourceRef);
    r.getReportContext().setBoundValue(m_dataSetId, bv);
  }
}
