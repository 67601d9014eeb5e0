/*
 * Turns the dataSource entries of a SAX-parsed configuration into DataSource objects registered
 * with a DataSourceConfig. startElement records the open element and, on a dataSource tag, clears
 * the per-entry fields. characters stores the text of the innermost open element in the matching
 * field. endElement, on closing a dataSource, picks the password and passes every field to
 * createDataSource as a positional array. createDataSource chooses the concrete class from the
 * connection type, copies the relevant properties, takes any pending ACL policies off the shared
 * ACLStack and registers the result under the entry's name.
 */
package oracle.apps.xdo.servlet.config;

import java.util.ArrayList;
import java.util.Stack;

import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.data.BISDataSource;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.data.ESSBASEDataSource;
import oracle.apps.xdo.servlet.data.FileDataSource;
import oracle.apps.xdo.servlet.data.JDBCDataSource;
import oracle.apps.xdo.servlet.data.JNDIDataSource;
import oracle.apps.xdo.servlet.data.MSMDDataSource;
import oracle.apps.xdo.servlet.data.OCIDataSource;
import oracle.apps.xdo.servlet.data.SAPBWDataSource;
import oracle.apps.xdo.servlet.resources.DataSourceConfig;
import oracle.apps.xdo.servlet.security.DataSourceSecurityFilter;
import oracle.apps.xdo.servlet.security.SecurityHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles the list of logical Data Sources defined in the
 * Global Configuration file.
 *
 */
public class DataSourceHandler  {
  // Element Names in Configuration File
  public static final String ELEM_DATASOURCES = "dataSources";
  public static final String ELEM_DATASOURCE = "dataSource";
  public static final String ELEM_CONNECTION = "connection";
  public static final String ELEM_OLAP_CONNECTION = "olapConnection";
  public static final String ELEM_OLAP_TYPE = "olapType";
  public static final String ELEM_FILE = "file";
  public static final String ELEM_CONNECTIONTYPE = "connectionType";
  public static final String ELEM_URL = "url";
  public static final String ELEM_USERNAME = "username";
  public static final String ELEM_PASSWORD = "password";
  public static final String ELEM_ENCRYPTED_PASSWORD = "encryptedPassword";
  public static final String ELEM_PROXY_AUTHENTICATION =
    "proxyAuthentication";
  public static final String ELEM_DRIVER = "driver";
  public static final String ELEM_JNDINAME = "jndiName";
  public static final String ELEM_PATH = "path";
  public static final String ATTR_NAME = "name";
  public static final String ELEM_DRIVER_TYPE = "driverType";

  /**
   * Per-entry values gathered between a dataSource start tag and its end tag; startElement nulls
   * them all at each new dataSource, so no value carries over from one entry to the next.
   */
  private String m_dataSourceName;
  private String m_dataSourceType;
  private String m_url;
  private String m_username;
  private String m_password;
  private String m_encryptedPassword;
  private String m_driver;
  private String m_driverType;
  private String m_olapType;
  private String m_proxyAuth;
  private String m_jndiName;
  private String m_path;

  // The text of the element being read: SAX may hand it in pieces, split at each entity such as &amp;
  protected StringBuffer m_text = new StringBuffer();
  /**
   * Names of the open elements, innermost on top; only the local-name stack is read, by
   * characters, to pick the field that the text belongs to.
   */
  protected Stack m_localNameStack = new Stack();
  protected Stack m_namespaceURIStack = new Stack();
  protected Stack m_qNameStack = new Stack();
  private DataSourceConfig      m_dataSourceConfig;

  /**
   * The default constructor for DataSourceHandler.
   */
  public DataSourceHandler() {
  }

  /**
   * Construct a DataSourceHandler
   *
   * @param theConfig data source configuration the parsed data sources are added to
   */
  public DataSourceHandler(DataSourceConfig theConfig) {
    super();

    m_dataSourceConfig = theConfig;
  }

  public void characters(char[] ch, int start, int length)
    throws SAXException {
    // Before any element is open the stack is empty, localName is null and the final else throws.
    String localName = m_localNameStack.isEmpty() ?
      null : (String)m_localNameStack.peek();
    // The buffer holds all text since the current element started, so when SAX splits a value the
    // field is overwritten with the longer trimmed text on each call; e.g. chunks "a=1", "&",
    // "b=2" leave the field as "a=1&b=2".
    String text = m_text.append(ch, start, length).toString().trim();

    if (ELEM_CONNECTIONTYPE.equals(localName)) {
      m_dataSourceType = text;
    }
    else if (ELEM_URL.equals(localName)) {
      m_url = text;
    }
    else if (ELEM_USERNAME.equals(localName)) {
      m_username = text;
    }
    else if (ELEM_PASSWORD.equals(localName)) {
      m_password = text;
    }
    else if (ELEM_ENCRYPTED_PASSWORD.equals(localName)) {
      m_encryptedPassword = text;
    }
    else if (ELEM_PROXY_AUTHENTICATION.equals(localName)) {
      m_proxyAuth = text;
    }
    else if (ELEM_DRIVER.equals(localName)) {
      m_driver = text;
    }
    else if (ELEM_DRIVER_TYPE.equals(localName)) {
      m_driverType = text;
    }
    else if (ELEM_JNDINAME.equals(localName)) {
      m_jndiName = text;
    }
    else if (ELEM_PATH.equals(localName)) {
      m_path = text;
    }
    else if (ELEM_OLAP_TYPE.equals(localName)) {
      m_olapType = text;
    }
    else if (ELEM_DATASOURCE.equals(localName) ||
               ELEM_CONNECTION.equals(localName) ||
               ELEM_DATASOURCES.equals(localName) ||
               ELEM_FILE.equals(localName) ||
               ELEM_OLAP_CONNECTION.equals(localName)) {
      // Intentionally left blank
    }
    else {
      // Only the element names tested above are allowed; container elements such as dataSource
      // fall into the empty branch, which ignores the whitespace between their children.
      throw new SAXException("Unexpected element: " + localName );
    }
  }

  public DataSourceHandler startChild(String uri, String localName,
                                      String qName, Attributes attributes)
    throws SAXException {
    // An acl element goes to a separate ACLHandler; every other element, including unknown ones,
    // stays with this handler.
    if ("acl".equals(localName)) {
      return new ACLHandler();
    }
    return this;
  }

  public void startElement(String uri, String localName, String qName,
                           Attributes attributes) throws SAXException {

    if (ELEM_DATASOURCE.equals(localName)) {
      // The name attribute is required and is stored trimmed; a blank or absent name aborts the
      // parse.
      m_dataSourceName = getAttrValue(ATTR_NAME, attributes);
      if ((m_dataSourceName == null) ||
            (m_dataSourceName.trim().length() < 1)) {
        throw new SAXException("Attribute \"" + ATTR_NAME + "\" expected");
      }
      else {
        m_dataSourceName = m_dataSourceName.trim();
        m_dataSourceType = null;
        m_url = null;
        m_driver = null;
        m_driverType = null;
        m_jndiName = null;
        m_username = null;
        m_password = null;
        m_encryptedPassword = null;
        m_proxyAuth = null;
        m_path = null;
        m_olapType = null;
      }
    }
    else if (ELEM_FILE.equals(localName)) {
      // A file element sets the connection type to "file", the string createDataSource tests, so
      // the entry becomes a FileDataSource unless a later connectionType element overrides it.
      m_dataSourceType = ELEM_FILE;
    }
    // Clearing the buffer before pushing the name lets characters see only this element's text,
    // under this element's name.
    m_text.setLength(0);
    m_localNameStack.push(localName);
    m_namespaceURIStack.push(uri);
    m_qNameStack.push(qName);
  }

  public void endElement(String uri, String localName, String qName)
    throws SAXException {
    // Popping first puts the parent back on top, so text after this tag goes to the parent's
    // branch in characters.
    m_localNameStack.pop();
    m_namespaceURIStack.pop();
    m_qNameStack.pop();

    if (ELEM_DATASOURCE.equals(localName)) {
      try {          //always prefer encrypted password
        String plainPassword = null;
        if (m_encryptedPassword != null)
          plainPassword = SecurityHandler.getHandler().decrypt(m_encryptedPassword);
        // A null decrypt result, or no encrypted value at all, falls back to the plain password
        // element.
        if (plainPassword == null)
          plainPassword = m_password;

        // Positions are fixed and read by index in createDataSource: 0 type, 1 name, 2 url, 3
        // username, 4 password, 5 driver, 6 jndiName, 7 path, 8 proxyAuthentication, 9 always
        // null, 10 olapType, 11 driverType.
        createDataSource(new String[] {
                           m_dataSourceType,
                           m_dataSourceName, m_url, m_username, plainPassword,
                           m_driver, m_jndiName, m_path, m_proxyAuth, null,
                           m_olapType, m_driverType });
      }
      catch (Exception e) {
        // Decryption and creation failures, including CreateException, reach the parser as a
        // SAXException wrapping the cause.
        throw new SAXException(e);
      }
    }
  }

  public void endChild(String uri, String localName, String qName)
    throws SAXException {
  }

  protected String getAttrValue(String attrName, Attributes attributes) {
    // Attributes.getValue(String) matches the qualified name, so a prefixed attribute such as
    // x:name is missed here and found by the local-name loop below.
    String value = attributes.getValue(attrName);

    //Search using the localName since some parsers expect the localName to be
    //specified and just ignore the qName (if uri is null).
    if (value == null) {
      int len = attributes.getLength();

      for (int i = 0; i < len; i++) {
        if (attributes.getLocalName(i).equals(attrName)) {
          value = attributes.getValue(i);
          break;
        }
      }
    }

    // Null when neither lookup finds the attribute, otherwise the trimmed value.
    return (value == null ? value : value.trim());
  }

  public void createDataSource(String[] properties) throws CreateException {

    DataSource ds = null;

    // properties[0] is the connection type; jdbc with a driver that
    // JDBCDataSource.isOracleBIDriver accepts yields a BISDataSource, and any other jdbc driver
    // yields a plain JDBCDataSource.
    if ("jdbc".equals(properties[0])) {
      if (JDBCDataSource.isOracleBIDriver(properties[5]))
        ds = new BISDataSource();
      else
        ds = new JDBCDataSource();
    }
    else if ("jndi".equals(properties[0]))
      ds = new JNDIDataSource();
    else if ("oci".equals(properties[0]))
      ds = new OCIDataSource();
    else if ("file".equals(properties[0]))
      ds = new FileDataSource();
    else if ("olap".equals(properties[0])) {
      // Within olap, properties[10] picks the class: ESSBASE, MSMD2000 or MSMD2005, SAPBW; any
      // other olapType leaves ds null, like an unknown connection type, so the else below throws
      // CreateException.
      if ("ESSBASE".equals(properties[10]))
        ds = new ESSBASEDataSource();
      else if ("MSMD2000".equals(properties[10]) ||
               "MSMD2005".equals(properties[10]))
        ds = new MSMDDataSource();
      else if ("SAPBW".equals(properties[10]))
        ds = new SAPBWDataSource();
    }

    if (ds != null) {
      // Each kind receives only its own keys: file gets name and path, olap gets name, url,
      // credentials, driver and olapType, and the rest get everything except path and olapType.
      if ("file".equals(properties[0])) {
        ds.setProperty("name", properties[1]);
        ds.setProperty("path", properties[7]);
      }
      else if ("olap".equals(properties[0])) {
        ds.setProperty("name", properties[1]);
        ds.setProperty("url", properties[2]);
        ds.setProperty("username", properties[3]);
        ds.setProperty("password", properties[4]);
        ds.setProperty("driver", properties[5]);
        ds.setProperty("olapType", properties[10]);
      }
      else {
        ds.setProperty("name", properties[1]);
        ds.setProperty("url", properties[2]);
        ds.setProperty("username", properties[3]);
        ds.setProperty("password", properties[4]);
        ds.setProperty("driver", properties[5]);
        ds.setProperty("jndiName", properties[6]);
        ds.setProperty("proxyAuthentication", properties[8]);
        ds.setProperty("driverType", properties[11]);
      }

      // Takes at most one entry off the shared ACLStack and casts it to ArrayList as this source's
      // policies; with an empty stack the filter is built with null policies.
      ACLStack stack = ACLStack.getInstance();
      Object o = null;
      ArrayList policies = null;

      if (!stack.empty()) {
        o = stack.pop();
        policies = (ArrayList)o;
      }

      DataSourceSecurityFilter filter =
        new DataSourceSecurityFilter(policies);

      m_dataSourceConfig.addDataSource(properties[1], ds, filter);
    }
    else {
      throw
        new CreateException("Failed to create data source: " + properties[1]);
    }
  }

}
