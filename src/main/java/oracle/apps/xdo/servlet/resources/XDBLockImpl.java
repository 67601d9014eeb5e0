/*
 * Holds a lock from XDBConfigProvider.getLock, which lasts as long as a marker resource named
 * after the locked path plus ".lock" exists under the admin folder. release rebuilds that marker
 * path and deletes it with a connection borrowed only for the call; any failure is logged and not
 * thrown.
 */
package oracle.apps.xdo.servlet.resources;

import java.sql.Connection;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataSource;

public class XDBLockImpl extends FileLock
{
  /**
   * The caller's path relative to the admin folder, without the ".lock" suffix, for example
   * "/Reports/a.xdo".
   */
  protected String m_absPath;
  private DataSource m_dataSource;

  public XDBLockImpl(String absPath, DataSource ds)
  {
    m_absPath = absPath;
    m_dataSource = ds;
  }

  public String getFilePath()
  {
    return m_absPath;
  }

  public void release()
  {
    // Must match the path built in getLock; otherwise the marker stays until getLock finds it more
    // than a minute old.
    String path = GlobalContext.getAdminFolder() + m_absPath + ".lock";

    Connection conn = null;

    try
    {
      if (m_dataSource != null)
        conn = m_dataSource.getConnection();

      if(conn == null)
        throw new DataException("Can not establish database connection: unable to connect to XDB repository");

      XDBUtil.deleteResource(conn, path);
    }
    catch(Exception e)
    {
      Logger.log(e, 4);
    }
    finally
    {
      if (m_dataSource != null)
        m_dataSource.releaseConnection(conn);
    }
  }
}
