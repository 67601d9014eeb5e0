/*
 * Reads and writes the PKI settings kept at /Security/pkiconfig.xml under the admin folder.
 * getInputStream borrows and returns a connection within the call and yields null on any failure.
 * getOutputStream gives a fresh connection to XDBOutputStream, so changes reach the repository
 * only when that stream is closed.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataSource;

public class XDBPKIConfig extends PKIConfig
{
  private DataSource m_dataSource;

  public XDBPKIConfig(DataSource ds)
  {
    m_dataSource = ds;
  }

  public InputStream getInputStream() throws ResourceNotFoundException
  {
    Connection conn = null;

    try
    {
      if (m_dataSource != null)
        conn = m_dataSource.getConnection();

      // A null data source and a failed connection both end here and produce a null result, not
      // ResourceNotFoundException.
      if(conn == null)
        throw new DataException("Can not establish database connection: unable to connect to XDB repository");

      String path = GlobalContext.getAdminFolder() + "/Security/pkiconfig.xml";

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

  /**
   * The returned stream keeps the connection, saves the content and releases the connection when closed.
   */
  public OutputStream getOutputStream() throws ResourceNotFoundException
  {
    String adminFolder = GlobalContext.getAdminFolder();

    String path = adminFolder + "/Security/pkiconfig.xml";

    try
    {
      // Requires a non-null data source; only DataException is turned into
      // ResourceNotFoundException.
      Connection conn = m_dataSource.getConnection();

      return new XDBOutputStream(m_dataSource, conn, path);
    }
    catch(DataException e)
    {
      throw new ResourceNotFoundException(e);
    }
  }
}
