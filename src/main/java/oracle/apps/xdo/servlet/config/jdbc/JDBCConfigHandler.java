package oracle.apps.xdo.servlet.config.jdbc;

import java.io.InputStream;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.data.JDBCDataSource;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the JDBC driver type defaults of the data source page from
 * Admin/DataSource/jdbcdefaults.xml:
 * <pre>
 * &lt;jdbcDefaults&gt;
 *   &lt;driverType name="ORACLE" description="Oracle" driver="oracle.jdbc.OracleDriver" url="jdbc:oracle:thin:@[host]:[port]:[sid]"/&gt;
 * &lt;/jdbcDefaults&gt;
 * </pre>
 * A missing or unreadable file gives no driver types (logged).
 */
public class JDBCConfigHandler
{
  public static final String DRIVER_TYPE = "driverType";

  public static JDBCAttributes[] getJDBCAttributes()
  {
    Vector result = new Vector();
    InputStream in = null;
    try
    {
      in = GlobalContext.getConfigProvider().getConfigInputStream(ConfigProvider.JDBC_DEFAULT_VALUES);
      DOMParser parser = new DOMParser();
      parser.parse(in);
      NodeList types = parser.getDocument().getElementsByTagName(DRIVER_TYPE);
      for (int i = 0; i < types.getLength(); i++)
      {
        Element type = (Element) types.item(i);
        result.addElement(new JDBCAttributes(type.getAttribute("name"),
                                             type.getAttribute("description"),
                                             type.getAttribute("driver"),
                                             type.getAttribute("url")));
      }
    }
    catch (Exception e)
    {
      Logger.log(e, Logger.EXCEPTION);
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (Exception e)
        {
          Logger.log(e, Logger.EXCEPTION);
        }
      }
    }
    return (JDBCAttributes[]) result.toArray(new JDBCAttributes[0]);
  }

  /**
   * @return the defaults of the driver type with this name, null if unknown
   */
  public static JDBCAttributes getJDBCAttributes(String driverTypeName)
  {
    JDBCAttributes[] attributes = getJDBCAttributes();
    for (int i = 0; i < attributes.length; i++)
    {
      if (attributes[i].getName().equals(driverTypeName))
        return attributes[i];
    }
    return null;
  }

  /**
   * @return the name of the first driver type using this driver class,
   *         JDBCDataSource.OTHER if none does
   */
  public static String getDefaultDriverName(String driverClass)
  {
    JDBCAttributes[] attributes = getJDBCAttributes();
    for (int i = 0; i < attributes.length; i++)
    {
      if (attributes[i].getDriver().equals(driverClass))
        return attributes[i].getName();
    }
    return JDBCDataSource.OTHER;
  }
}
