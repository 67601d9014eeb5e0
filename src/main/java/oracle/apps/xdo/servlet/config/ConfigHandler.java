/*
 * Reads the server configuration XML through SAX events passed in by ConfigRootHandler. Each
 * property element goes straight into the ServerConfig, while the resource choice and the
 * connection values are collected in fields until the root element closes. startElement checks
 * every element against its parent, read from the top of m_localNameStack before the new name is
 * pushed, and throws on any element it does not expect. characters appends text to the field that
 * matches the open element. When xmlpConfig ends, endElement trims the collected values, records
 * the resource type and path, and for an xdb resource builds a DataSource from them.
 */
package oracle.apps.xdo.servlet.config;

import java.util.Stack;

import oracle.apps.xdo.servlet.ServerConfig;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.data.ESSBASEDataSource;
import oracle.apps.xdo.servlet.data.JDBCDataSource;
import oracle.apps.xdo.servlet.data.JNDIDataSource;
import oracle.apps.xdo.servlet.data.OCIDataSource;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This is a class that handles the base tag of xmlpConfig.xml
 */
public class ConfigHandler
{
  public static final String ELEM_XMLPCONFIG             = "xmlpConfig";
  public static final String ELEM_PROPERTY               = "property";
  public static final String ELEM_FILE                   = "file";
  public static final String ELEM_XDB                    = "xdb";
  public static final String ELEM_OLAP                   = "olap";
  public static final String ELEM_CONNECTION             = "connection";
  public static final String ELEM_CONNECTIONTYPE         = "connectionType";
  public static final String ELEM_URL                    = "url";
  public static final String ELEM_USERNAME               = "username";
  public static final String ELEM_PASSWORD               = "password";
  public static final String ELEM_DRIVER                 = "driver";
  public static final String ELEM_DRIVER_TYPE            = "driverType";
  public static final String ELEM_JNDINAME               = "jndiName";
  public static final String ELEM_RESOURCECONFIG         = "resource";
  public static final String ELEM_SCHEDULER              = "scheduler";
  public static final String ELEM_OLAP_TYPE              = "olapType";

  public static final String ATTR_NAME                   = "name";
  public static final String ATTR_VALUE                  = "value";
  public static final String ATTR_TYPE                   = "type";
  public static final String ATTR_PATH                   = "path";

  /**
   * Three stacks of open elements, pushed together in startElement and popped together in
   * endElement so their tops describe the same element.
   */
  protected Stack            m_localNameStack    = new Stack();
  protected Stack            m_namespaceURIStack = new Stack();
  protected Stack            m_qNameStack        = new Stack();

  /**
   * Path attribute of the chosen resource element, set at the same time as m_type.
   */
  protected String           m_rootPath;
  /**
   * Name of the chosen resource element (file, olap or xdb), or null until one is seen; once it is
   * set, a second resource element fails the checks in startElement and is rejected as unexpected.
   */
  protected String           m_type;
  /**
   * Raw text of the matching elements under connection; null if the element never appeared,
   * otherwise untrimmed until the root element closes.
   */
  protected String           m_dataSourceType;
  protected String           m_url;
  protected String           m_username;
  protected String           m_password;
  protected String           m_driver;
  protected String           m_driverType;
  protected String           m_olapType;
  protected String           m_jndiName;

  /**
   * Handle the Characters part of SAX callback.
   *
   * @param     ch              the char array
   * @param     start           the beginning
   * @param     length          length
   * @exception SAXException    SAX error
   */
  public void characters(
    char[]                  ch,
    int                     start,
    int                     length,
    ServerConfig            ctx)
  throws SAXException
  {
    // The top of the stack is the innermost open element, so whitespace between child tags falls
    // under a container such as connection and is dropped.
    String  localName = m_localNameStack.isEmpty()?null:
                                     ((String)m_localNameStack.peek());

    // Values are appended chunk by chunk and trimmed when the root element closes, so an element
    // holding only whitespace stores an empty string rather than null.
    if (ELEM_CONNECTIONTYPE.equals(localName))
      m_dataSourceType = append(m_dataSourceType, ch, start, length);
    else if (ELEM_URL.equals(localName))
      m_url = append(m_url, ch, start, length);
    else if (ELEM_USERNAME.equals(localName))
      m_username = append(m_username, ch, start, length);
    else if (ELEM_PASSWORD.equals(localName))
      m_password = append(m_password, ch, start, length);
    else if (ELEM_DRIVER.equals(localName))
      m_driver = append(m_driver, ch, start, length);
    else if (ELEM_DRIVER_TYPE.equals(localName))
      m_driverType = append(m_driverType, ch, start, length);
    else if (ELEM_JNDINAME.equals(localName))
      m_jndiName = append(m_jndiName, ch, start, length);
    else if (ELEM_OLAP_TYPE.equals(localName))
      m_olapType = append(m_olapType, ch, start, length);
  }

  /**
   * Handle the startElement part of SAX callback.
   *
   * @param     ns              namespace URI
   * @param     localName       the local name
   * @param     qName           the localname including namespace prefix
   * @param     attributes      SAX attributes object
   * @exception SAXException    SAX error
   */
  public void startElement(
    String                  ns,
    String                  localName,
    String                  qName,
    Attributes              attributes,
    ServerConfig            ctx)
    throws SAXException
  {
    // The property check comes first, so a property element is accepted under any parent. Its name
    // must be present and not blank after trimming, while an empty value is allowed.
    if (ELEM_PROPERTY.equals(localName))
    {
      String name = getAttrValue(ATTR_NAME, attributes);
      if (name == null || name.length() < 1)
        throw new SAXException("Attribute \"" + ATTR_NAME + "\" expected");

      String value = getAttrValue(ATTR_VALUE, attributes);
      if (value == null)
        throw new SAXException("Attribute \"" + ATTR_VALUE + "\" expected");

      ctx.setProperty(name, value);
    }
    else if(ELEM_RESOURCECONFIG.equals(localName) ||
            ELEM_XMLPCONFIG.equals(localName))
    {
      // container elements, nothing to check
    }
    else if (ELEM_FILE.equals(localName) &&
             ELEM_RESOURCECONFIG.equals(m_localNameStack.peek())
             && m_type == null
             )
    {
      // file, olap and xdb are accepted only directly under resource and only while m_type is
      // null, and each needs a path attribute; for example, a resource holding xdb and then file
      // keeps xdb and throws at file.
      m_type = ELEM_FILE;

      m_rootPath = getAttrValue(ATTR_PATH, attributes);
      if (m_rootPath == null)
        throw new SAXException("Attribute \"" + ATTR_PATH + "\" expected");
    }
    else if (ELEM_OLAP.equals(localName) &&
             ELEM_RESOURCECONFIG.equals(m_localNameStack.peek())
             && m_type == null
             )
    {
      m_type = ELEM_OLAP;

      m_rootPath = getAttrValue(ATTR_PATH, attributes);
      if (m_rootPath == null)
        throw new SAXException("Attribute \"" + ATTR_PATH + "\" expected");
    }
    else if (ELEM_XDB.equals(localName) &&
             ELEM_RESOURCECONFIG.equals(m_localNameStack.peek())
             && m_type == null
             )
    {
      m_type = ELEM_XDB;

      m_rootPath = getAttrValue(ATTR_PATH, attributes);
      if (m_rootPath == null)
        throw new SAXException("Attribute \"" + ATTR_PATH + "\" expected");
    }
    else if ((ELEM_CONNECTIONTYPE.equals(localName) ||
              ELEM_URL.equals(localName) ||
              ELEM_USERNAME.equals(localName) ||
              ELEM_PASSWORD.equals(localName) ||
              ELEM_DRIVER.equals(localName) ||
              ELEM_DRIVER_TYPE.equals(localName) ||
              ELEM_JNDINAME.equals(localName) ||
              ELEM_OLAP_TYPE.equals(localName)
             ) &&
            ELEM_CONNECTION.equals(m_localNameStack.peek()))
    {
      // OK
    }
    else if (ELEM_CONNECTION.equals(localName) &&
             ELEM_XDB.equals(m_localNameStack.peek()))
    {
      // OK
    }
    else
    {
      // Reached by any other element name, and also by a valid name under the wrong parent, such
      // as url outside connection or connection outside xdb.
      throw new SAXException("Unexpected element: " + localName);
    }

    // Pushed only after the checks pass, so the peeks above see the parent rather than the element
    // itself.
    m_localNameStack.push(localName);
    m_namespaceURIStack.push(ns);
    m_qNameStack.push(qName);
  }

  /**
   * Handle the startChild part of SAX callback.
   *
   * @param     ns              namespace URI
   * @param     localName       the local name
   * @param     qName           the localname including namespace prefix
   * @param     attributes      SAX attributes object
   * @exception SAXException    SAX error
   */
  public ConfigHandler startChild(
   String                   ns,
   String                   localName,
   String                   qName,
   Attributes               attributes,
   ServerConfig             ctx)
   throws SAXException
  {
    // A scheduler element hands its events to a new SchedulerTagHandler; every other element stays
    // with this handler.
    if (ELEM_SCHEDULER.equals(localName))
      return new SchedulerTagHandler();
    else
      return this;
  }

  /**
   * Handle the endElement part of SAX callback.
   *
   * @param     ns              namespace URI
   * @param     localName       the local name
   * @param     qName           the localname including namespace prefix
   * @exception SAXException    SAX error
   */
  public void endElement(
    String                  ns,
    String                  localName,
    String                  qName,
    ServerConfig            ctx)
    throws SAXException
  {
    // Popped before any value is used, matching the pushes in startElement.
    m_localNameStack.pop();
    m_namespaceURIStack.pop();
    m_qNameStack.pop();

    // Work happens only when the root closes with a resource chosen; a configuration without a
    // file, olap or xdb element records no resource and no data source.
    if (ELEM_XMLPCONFIG.equals(localName) && m_type != null)
    {
      // Trimming once here rather than per chunk keeps spaces inside a value that SAX split across
      // calls; an element holding only whitespace ends as an empty string.
      m_dataSourceType = trimValue(m_dataSourceType);
      m_url = trimValue(m_url);
      m_username = trimValue(m_username);
      m_password = trimValue(m_password);
      m_driver = trimValue(m_driver);
      m_driverType = trimValue(m_driverType);
      m_jndiName = trimValue(m_jndiName);
      m_olapType = trimValue(m_olapType);

      // The resource type and path are stored even when no data source follows, as with a file
      // resource.
      ctx.setResourceConfig(m_type, m_rootPath);

      // We collect a data source here
      DataSource ds = null;

      if (ELEM_XDB.equals(m_type) || "ELEM_OLAP".equals(m_type))
      {
        if (ELEM_XDB.equals(m_type))
        {
          // The connectionType text picks the class by exact, case-sensitive match. Any other
          // value, or none at all, leaves ds null, and the exception below then reports that
          // value, which may be null.
          if ("jdbc".equals(m_dataSourceType))
            ds = new JDBCDataSource();
          else if ("jndi".equals(m_dataSourceType))
            ds = new JNDIDataSource();
          else if ("oci".equals(m_dataSourceType))
            ds = new OCIDataSource();
        }
        else if (ELEM_OLAP.equals(m_type))
        {
          if ("ESSBASE".equals(m_olapType))
            ds = new ESSBASEDataSource();
        }

        if (ds == null)
          throw new SAXException("Failed to create xdb data source: " +
                                 m_dataSourceType);

        // Values whose elements never appeared are passed on as null.
        ds.setProperty("url", m_url);
        ds.setProperty("username", m_username);
        ds.setProperty("password", m_password);
        if (ELEM_XDB.equals(m_type))
        {
          // Only an xdb resource also gets driver, driverType and jndiName, each null if its
          // element was absent.
          ds.setProperty("driver", m_driver);
          ds.setProperty("driverType", m_driverType);
          ds.setProperty("jndiName", m_jndiName);
        }
        else if (ELEM_OLAP.equals(m_type))
        {
          ds.setProperty("olapType", m_olapType);
          ds.setProperty("driver", m_driver);
        }

        // set to config
        ctx.setDataSource(ds);
      }
    }
  }

  /**
   * Handle the endChild part of SAX callback.
   *
   * @param     ns              namespace URI
   * @param     localName       the local name
   * @param     qName           the localname including namespace prefix
   * @exception SAXException    SAX error
   */
  public void endChild(
    String                  ns,
    String                  localName,
    String                  qName,
    ServerConfig            ctx)
    throws SAXException
  {
  }

  /**
   * Looks the attribute up by qualified name first, then scans by local name so that a prefixed
   * attribute such as x:path still matches path; the first match wins. The value is trimmed, so an
   * attribute of only spaces returns an empty string, and a missing attribute returns null.
   */
  protected String getAttrValue(
    String                  attrName,
    Attributes              attributes)
  {
    String value = attributes.getValue(attrName);
    if (value == null)
    {
      // fall back to matching the attribute by its local name
      int len = attributes.getLength();
      for(int i=0; i<len; i++)
      {
        String localName = attributes.getLocalName(i);
        if (localName.equals(attrName))
        {
          value = attributes.getValue(i);
          break;
        }
      }
    }

    return (value == null ? value : value.trim());
  }

  /**
   * A missing previous value counts as empty, so the first chunk starts the value; for example,
   * chunks "ab" and "cd" inside one url element give "abcd", and a second url element keeps adding
   * to the same string.
   */
  private static String append(String prev, char[] ch, int start, int length)
  {
    return (prev == null ? "" : prev) + new String(ch, start, length);
  }

  /**
   * Keeps null for elements that never appeared, so they stay distinct from elements that were
   * present but empty.
   */
  private static String trimValue(String s)
  {
    return (s == null ? null : s.trim());
  }
}
