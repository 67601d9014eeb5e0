/*
 * Keeps the data source definitions as /DataSource/datasources.xml under the admin folder and lets
 * the provider read the file, write it, and test whether it exists and when it last changed. Reads
 * borrow a connection and return it within the call. getOutputStream instead hands its connection
 * to an XDBOutputStream, which keeps it until the stream is closed. The static helpers let
 * XDBConfigProvider decide whether to reparse before it builds a config.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataSource;

public class XDBDataSourceConfig extends DataSourceConfigImpl
{
  private DataSource m_dataSource;

  public XDBDataSourceConfig(DataSource ds)
  {
    m_dataSource = ds;
  }

  public InputStream getInputStream() throws ResourceNotFoundException
  {
    return getInputStream("/DataSource/datasources.xml");
  }

  private InputStream getInputStream(String absPath)
  {
    // Any failure, including a missing connection, is logged and yields null; nothing is thrown
    // from here.
    Connection conn = null;

    try
    {
      if (m_dataSource != null)
        conn = m_dataSource.getConnection();

      if(conn == null)
        throw new DataException("Can not establish database connection: unable to connect to XDB repository");

      String path = GlobalContext.getAdminFolder() + absPath;

      return XDBUtil.getBlobContent(conn, path);

    }
    catch(Exception e)
    {
      Logger.log(e, 4);
      return null;
    }
    finally
    {
      if (m_dataSource != null)
        m_dataSource.releaseConnection(conn);
    }
  }

  public OutputStream getOutputStream() throws ResourceNotFoundException
  {
    String adminFolder = GlobalContext.getAdminFolder();

    String path = adminFolder + "/DataSource/datasources.xml";

    try
    {
      // Only DataException becomes ResourceNotFoundException; the connection then belongs to the
      // returned stream.
      Connection conn = m_dataSource.getConnection();

      return new XDBOutputStream(m_dataSource, conn, path);
    }
    catch(DataException e)
    {
      throw new ResourceNotFoundException(e);
    }
  }

  /**
   * Returns -1 when the file is absent or on any error, which readDataSource treats as no change
   * and keeps its cached config.
   */
  public static long lastModified(DataSource dataSource)
  {
    String adminFolder = GlobalContext.getAdminFolder();

    String path = adminFolder + "/DataSource/datasources.xml";
    Connection conn = null;
    try
    {
      // Requires a non-null data source; the static helpers do not check for null.
      conn = dataSource.getConnection();

      Resource r = XDBUtil.getBlobResource(conn, path);

      return r == null ? -1 : r.lastModified();
    }
    catch(Exception e)
    {
      Logger.log(e, 4);
      return -1;
    }
    finally
    {
      dataSource.releaseConnection(conn);
    }
  }

  /**
   * An error counts as absent, so a connection failure leads readDataSource to install an empty
   * config.
   */
  public static boolean fileExists(DataSource dataSource)
  {
    String adminFolder = GlobalContext.getAdminFolder();

    String path = adminFolder + "/DataSource/datasources.xml";

    Connection conn = null;
    try
    {
      conn = dataSource.getConnection();

      return XDBUtil.resourceExists(conn, path);
    }
    catch(Exception e)
    {
      Logger.log(e, 4);
      return false;
    }
    finally
    {
      dataSource.releaseConnection(conn);
    }
  }
}
