package oracle.apps.xdo.servlet.definition.v11;

import java.util.Stack;

import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.definition.DefinitionParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ReportParser  implements DefinitionParser
{
  /**
   * Element names below are matched against this namespace; startChild rejects any child element
   * outside it.
   */
  public static final String NAMESPACE_URI = "http://xmlns.oracle.com/oxp/xmlp";
  public static final String NAMESPACE_XSD = "http://wwww.w3.org/2001/XMLSchema";

  // ELEMENTS
  public static final String ELEM_REPORT         = "report";
  public static final String ELEM_TITLE          = "title";
  public static final String ELEM_DESCRIPTION    = "description";
  public static final String ELEM_PROPERTIES     = "properties";
  public static final String ELEM_PROPERTY       = "property";
  public static final String ELEM_DATAMODEL      = "dataModel";
  public static final String ELEM_DATASET        = "dataSet";
  public static final String ELEM_VALUESETS      = "valueSets";
  public static final String ELEM_VALUESET       = "valueSet";
  public static final String ELEM_SQL            = "sql";
  public static final String ELEM_FILE           = "file";
  public static final String ELEM_HTTP           = "http";
  public static final String ELEM_URL            = "url";
  public static final String ELEM_WEBSERVICE     = "webService";
  public static final String ELEM_WSDL           = "wsdl";
  public static final String ELEM_SOAPREQUEST    = "soapRequest";
  public static final String ELEM_CONCATENATE    = "concatenate";
  public static final String ELEM_NODELIST       = "nodeList";
  public static final String ELEM_INPUT          = "input";
  public static final String ELEM_NVPAIRS        = "nvPairs";
  public static final String ELEM_NVPAIR         = "nvPair";
  public static final String ELEM_PARAMETERS     = "parameters";
  public static final String ELEM_PARAMETER      = "parameter";
  public static final String ELEM_SELECT         = "select";
  public static final String ELEM_DATE           = "date";
  public static final String ELEM_TEMPLATE       = "template";
  public static final String ELEM_TEMPLATES      = "templates";
  public static final String ELEM_BURST          = "burst";

  public static final String ATTR_VERSION = "version";
  public static final String ATTR_DEFAULTDATASOURCEREF = "defaultDataSourceRef";
  public static final String ATTR_DATASOURCEREF = "dataSourceRef";
  public static final String ATTR_LOCALE = "locale";
  public static final String ATTR_DEFAULTDATASET = "defaultDataSet";
  public static final String ATTR_ID = "id";
  public static final String ATTR_NAME = "name";
  public static final String ATTR_LABEL = "label";
  public static final String ATTR_VALUE = "value";
  public static final String ATTR_CACHE = "cache";
  public static final String ATTR_DATATYPE = "dataType";
  public static final String ATTR_DATASET = "dataSet";
  public static final String ATTR_VALUESET = "valueSet";
  public static final String ATTR_SELECT = "select";
  public static final String ATTR_METHOD = "method";
  public static final String ATTR_REALM = "realm";
  public static final String ATTR_USERNAME = "username";
  public static final String ATTR_PASSWORD = "password";
  public static final String ATTR_OPERATION = "operation";
  public static final String ATTR_SERVICE = "operation";
  public static final String ATTR_COMPLEX = "complex";
  public static final String ATTR_MULTIPLE = "multiple";
  public static final String ATTR_VISIBLE = "visible";
  public static final String ATTR_ALL = "all";
  public static final String ATTR_ALL_VALUE = "allValue";
  public static final String ATTR_REFRESHPARAMETERS = "refreshParameters";
  public static final String ATTR_DEFAULTVALUE = "defaultValue";
  public static final String ATTR_SIZE = "size";
  public static final String ATTR_TYPE = "type";
  public static final String ATTR_URL = "url";
  public static final String ATTR_OUTPUTFORMAT = "outputFormat";
  public static final String ATTR_DEFAULT = "default";
  public static final String ATTR_FORMAT = "format";
  public static final String ATTR_MAXVALUE = "maxValue";
  public static final String ATTR_MINVALUE = "minValue";
  public static final String ATTR_PATH = "path";
  public static final String ATTR_ENABLED = "enabled";
  public static final String ATTR_UNIQUEROWNAME = "uniqueRowName";
  public static final String ATTR_WSSENABLED = "security";

  public static final String ELEM_VARIABLE = "variable";
  public static final String ELEM_CHOOSE = "choose";
  public static final String ELEM_WHEN = "when";
  public static final String ELEM_OTHERWISE = "otherwise";
  public static final String ELEM_FOREACH = "forEach";
  public static final String ELEM_ADVANCEDQUERY = "advancedQuery";
  public static final String ELEM_DATATEMPLATE = "dataTemplate";
  public static final String ELEM_DATATEMPLATE_REF = "dataTemplateRef";
  public static final String ELEM_PLSQL = "plsql";
  public static final String ATTR_TIMEOUT = "timeout";

  public static final String ELEM_REPORT_REFERENCE = "reportReference";
  public static final String ELEM_SAW = "saw";
  public static final String ATTR_SAW_SERVER_URL = "serverURL";
  public static final String ATTR_SAW_USERNAME = "username";
  public static final String ATTR_SAW_PASSWORD = "password";
  public static final String ATTR_SAW_REPORT_PATH = "reportPath";
  public static final String ATTR_SAW_CACHE_LOV_DATA = "cacheLOVData";

  public static final String ELEM_ANSWER = "answer";
  public static final String ELEM_DISCO = "disco";
  public static final String ELEM_REPORT_PATH = "reportPath";
  public static final String ATTR_CACHE_LOVS = "cacheLovs";

  public static final String ATTR_SAW_TIME_OUT = "sawTimeOut";
  public static final String ELEM_OLAP = "olap";
  public static final String ELEM_OLAPQUERY = "olapQuery";

  // CLASSMEMBERS
  protected Stack m_localNameStack;
  protected Stack m_namespaceURIStack;
  protected Stack m_qNameStack;
  /**
   * Text of title and description builds up here over the whole parse and is stored only when the
   * report element ends.
   */
  private StringBuffer m_desc = new StringBuffer(300);
  private StringBuffer m_title = new StringBuffer(100);

  /**
   * Creates a new ReportParser object.
   */
  public ReportParser()
  {
    this.m_localNameStack = new Stack();
    this.m_namespaceURIStack = new Stack();
    this.m_qNameStack = new Stack();
  }

  /**
   * Captures the characters in a report element
   * @param ch the characters
   */
  public void characters(char [] ch, int start, int length, Report r) throws SAXException
  {
    // An empty stack gives null, so text outside any element matches neither branch and is
    // dropped.
    String localName = m_localNameStack.isEmpty() ? null : (String)m_localNameStack.peek();
    if( ELEM_DESCRIPTION.equals(localName) )
    {
      // SAX may deliver one text node in several chunks, so chunks are appended rather than
      // assigned.
      m_desc.append(new String(ch,start,length));
    } else if(ELEM_TITLE.equals(localName))
    {
      m_title.append(new String(ch,start,length));
    }
  }

  /**
   * A start tag has been encountered.
   * @param r reference to the report
   * @param namespaceURI the namespace URI of this element
   * @param localName the local name of this element
   * @param qName the qualified name (with namespace prefix, if any) of this element
   * @param atts the attributes attached to this element
   */
  public void startElement(String namespaceURI,
                           String localName,
                           String qName,
                           Attributes atts,
                           Report r) throws SAXException
  {
    // The version check and default data source run only for report in the expected namespace. A
    // property element in any namespace is parsed.
    if( ELEM_REPORT.equals(localName) && NAMESPACE_URI.equals(namespaceURI))
    {
      this.parseReport(atts, r);
    } else if (ELEM_PROPERTY.equals(localName)) {
      this.parseProperty(atts, r);
    }

    // Save local name on stack
    this.m_localNameStack.push(localName);
    this.m_namespaceURIStack.push(namespaceURI);
    this.m_qNameStack.push(qName);
  }

  /**
   * A child of the report element has been encountered.
   * @param r reference to the report
   * @param namespaceURI the namespace URI of this element
   * @param localName the local name of this element
   * @param qName the qualified name (with namespace prefix, if any) of this element
   * @param atts the attributes attached to this element
   * @return a child parser for the element
   */
  public DefinitionParser startChild(String namespaceURI,
                                     String localName,
                                     String qName,
                                     Attributes atts,
                                     Report r) throws SAXException
  {
    // Report, title, description, properties and property stay with this parser, so their text and
    // attributes reach characters and startElement here. The other known sections get a fresh
    // parser of their own.
    if( ELEM_REPORT.equals(localName) && NAMESPACE_URI.equals(namespaceURI)) {
      return this;
    } else if( ELEM_TITLE.equals(localName) && NAMESPACE_URI.equals(namespaceURI))
    {
      return this;
    } else if( ELEM_DESCRIPTION.equals(localName) && NAMESPACE_URI.equals(namespaceURI))
    {
      return this;
    } else if( ELEM_VARIABLE.equals(localName) && NAMESPACE_URI.equals(namespaceURI)) {
      return new VariableParser();
    } else if( ELEM_VALUESETS.equals(localName) && NAMESPACE_URI.equals(namespaceURI)) {
      return new ValueSetParser();
    } else if( (ELEM_PROPERTIES.equals(localName) || ELEM_PROPERTY.equals(localName)) &&
               NAMESPACE_URI.equals(namespaceURI)) {
      return this;
    } else if( ELEM_PARAMETERS.equals(localName) && NAMESPACE_URI.equals(namespaceURI)) {
      return new ParameterParser();
    } else if( ELEM_DATAMODEL.equals(localName) && NAMESPACE_URI.equals(namespaceURI)) {
      return new DataModelParser();
    } else if( ELEM_TEMPLATES.equals(localName) && NAMESPACE_URI.equals(namespaceURI)) {
      return new TemplateParser();
    } else if( ELEM_REPORT_REFERENCE.equals(localName) && NAMESPACE_URI.equals(namespaceURI)) {
      return new ReportReferenceParser();
    } else if( ELEM_BURST.equals(localName) && NAMESPACE_URI.equals(namespaceURI)) {
      return new BurstParser();
    } else {
       // Any other element, or a known name in another namespace, ends the parse.
       throw new SAXException("Unexpected element: " + namespaceURI + ":" + localName);
    }
  }

  /**
   * An end tag has been encountered.
   * @param r reference to the report
   * @param namespaceURI the namespace URI of this element
   * @param localName the local name of this element
   * @param qName the qualified name (with namespace prefix, if any) of this element
   */
  public void endElement(String namespaceURI,
                         String localName,
                         String qName,
                         Report r) throws SAXException
  {
    // Pops mirror the pushes in startElement. Each stack holds one entry per element.
    this.m_localNameStack.pop();
    this.m_namespaceURIStack.pop();
    this.m_qNameStack.pop();

    // The end of report is the point where all title and description text has been gathered.
    // Surrounding whitespace is trimmed before it is stored. This matches on local name only.
    if(ELEM_REPORT.equals(localName) )
    {
      r.getReportContext().setDescription(m_desc.toString().trim());
      r.getReportContext().setTitle(m_title.toString().trim());
    }
  }

  /**
   * The child report element has been completely parsed.
   * @param r reference to the report
   * @param namespaceURI the namespace URI of this element
   * @param localName the local name of this element
   * @param qName the qualified name (with namespace prefix, if any) of this element
   */
  public void endChild(String namespaceURI, String localName, String qName, Report r) throws SAXException {
  }

  // ////////////////////////////////////////////////////////////////////
  // Protected APIs.
  // ////////////////////////////////////////////////////////////////////

  /**
   * Gets an attribute value
   * @param attrName the name of the attribute
   * @param atts the attributes
   * @return the value of the attribute
   */
  protected String getAttrValue(String attrName, Attributes atts) {
    // The lookup first goes by qualified name. If that fails it scans by local name, so a prefixed
    // attribute such as "x:version" is still found as "version".
    String val = atts.getValue(attrName);
    if( val==null ) {
      for(int i=0, len=atts.getLength(); i < len; ++i) {
        if( atts.getLocalName(i).equals(attrName)) {
          val = atts.getValue(i);
          break;
        }
      }
    }

    // Returns null when the attribute is absent, otherwise the trimmed value. An empty attribute
    // gives "".
    return val==null ? val : val.trim();
  }

  /**
   * Absent or non-numeric values give the default. Since the value is trimmed, " 12 " parses as
   * 12, while "12.0" falls back to the default.
   */
  protected int getIntAttrValue(String attrName, Attributes atts, int defalutValue)
  {
    String temp = getAttrValue(attrName, atts);
    if( temp != null)
    {
      try
      {
        return Integer.parseInt(temp);
      }
      catch( NumberFormatException nfe)
      {
        return defalutValue;
      }
    }
    return defalutValue;
  }

  // ////////////////////////////////////////////////////////////////////
  // Private APIs.
  // ////////////////////////////////////////////////////////////////////

  /**
   * Parses the report tag.
   * @param atts the attributes associated with element
   */
  private void parseReport(Attributes atts, Report r) throws SAXException
  {
    // Get the version.
    String version = this.getAttrValue(ATTR_VERSION, atts);
    // Only the exact string "1.1" is accepted. A missing version attribute also fails, and the
    // message shows "null".
    if( !"1.1".equals(version) ) {
      throw new SAXException("Report definition has a version not supported: " + version);
    }

    // Get the default dataSourceRef if any.
    String dataSourceRef = this.getAttrValue(ATTR_DEFAULTDATASOURCEREF, atts);
    // Without the attribute, the report context keeps whatever default data source it already had.
    if( dataSourceRef != null ) {
      r.getReportContext().setDefaultDataSourceName(dataSourceRef);
    }
  }


  /**
   * Parses the property tag.
   * @param atts the attributes associated with element
   */
  private void parseProperty(Attributes atts, Report r) throws SAXException
  {
    // Get property name
    String name = this.getAttrValue(ATTR_NAME, atts);
    // A name must be present and non-empty after trimming. A value must be present but may be
    // empty, so value="" stores an empty property.
    if( name==null || name.length() < 1) {
      throw new SAXException("Attribute \"name\" expected");
    }

    // Get the value
    String value = this.getAttrValue(ATTR_VALUE, atts);
    if( value==null ) {
      throw new SAXException("Attribute \"value\" expected");
    }

    r.getReportContext().setProperty(name, value);
  }
}
