package oracle.apps.xdo.servlet.resources;

import java.io.InputStream;
import java.sql.Connection;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.data.DataException;

/**
 * Encapsulates a XDBBlobResource resource.
 *
 * @see Resource
 *
 */
public class XDBBlobResource extends LOBResource
{
    /**
     * Returns the content stream.
     *
     * @return the content of the resource, null on failure
     */
    public InputStream getInputStream()
    {
        return getBlobContent();
    }

    /**
     * Opens the contents of this resource.
     *
     * @return the blob
     */
    private InputStream getBlobContent()
    {
        Connection conn = null;
        InputStream blob = null;
        try {
            // Without a data source, conn stays null, so the DataException below is thrown and
            // ends in a null return.
            if (m_dataSource != null)
                conn = m_dataSource.getConnection ();
            if (conn == null)
                throw new DataException("Can not establish database connection: " + "unable to connect to XDB repository");
            blob = XDBUtil.getBlobContent (conn, m_realPath);
            return blob;
        } catch(Exception e) {
            // Any failure is logged at level 4, and null is returned instead of an exception.
            Logger.log(e, 4);
            return blob;
        } finally {
          // The connection is handed back here, after the stream has been obtained, on both the
          // success and the failure path.
          if (m_dataSource != null)
            m_dataSource.releaseConnection(conn);
        }
    }
}
