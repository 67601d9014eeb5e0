package oracle.apps.xdo.servlet.resources;

import java.io.InputStream;
import java.sql.Connection;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.data.DataException;

/** 
 * Encapsulates a XDBClobResource resource.
 * 
 * @see Resource
 * 
 */

public class XDBClobResource extends LOBResource
{
	
	/**
	 * Returns the content stream.
	 * 
	 * @return the content of the resource, null on failure
	 */
	public InputStream getInputStream()
	{
		return getClobContent();
	}

  /**
   * Opens the contents of this resource.
   *
   * @return the clob
   */
  private InputStream getClobContent() 
  {
    Connection conn = null;
    InputStream clob = null;
    try {
      // Without a data source, conn stays null, so the DataException below is thrown, caught and
      // logged.
      if (m_dataSource != null)
          conn = m_dataSource.getConnection ();
      if (conn == null) 
          throw new DataException("Can not establish database connection: " + "unable to connect to XDB repository");
      clob = XDBUtil.getClobContent (conn, m_realPath);
      return clob;
    } catch(Exception e) {
        Logger.log(e, 4);
    } finally {
     // The connection is released in every case, including after a successful open.
     if (m_dataSource != null)
         m_dataSource.releaseConnection(conn);
    }
    // This is reached only after a caught failure, so it returns null.
    return clob;
  }
}
