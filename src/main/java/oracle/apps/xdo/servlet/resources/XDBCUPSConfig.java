package oracle.apps.xdo.servlet.resources;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataSource;

/**
 * Cups configurations data source. It will find the cups configuration
 * file under the administration folder; the configuration file is as follows:
 * -- XDB <admin_folder>/
 *    -- Delivery
 *       -- cupsprinters.cfg
 *
 */
public class XDBCUPSConfig extends CUPSConfig {
    private DataSource m_dataSource;
    
    /**
     * The data source may be null; getInputStream then logs the failure and returns null.
     */
    public XDBCUPSConfig(DataSource ds) {
        m_dataSource = ds;
    }
    
    /**
     * @see oracle.apps.xdo.servlet.resources.CUPSConfig#getInputStream()
     */
    public InputStream getInputStream() throws ResourceNotFoundException 
    {
        Connection conn = null;
        try {
            if (m_dataSource != null) {
                conn = m_dataSource.getConnection();
            }
            if (conn == null) {
                throw new DataException("Can not establish database connection: " + 
                                        "unable to connect to XDB repository");
            }
            
            // The file always lives at Delivery/cupsprinters.cfg under the admin folder.
            String path = GlobalContext.getAdminFolder() + "/Delivery/cupsprinters.cfg";
            
            return XDBUtil.getBlobContent (conn, path);
        } catch(Exception e) {
            // Failures are logged and give null; ResourceNotFoundException is not thrown from this
            // method.
            Logger.log(e, 4);
            return null;
        } finally {
          if (m_dataSource != null)
            m_dataSource.releaseConnection(conn);
        }
    }

    public OutputStream getOutputStream() throws ResourceNotFoundException {
        String adminFolder = GlobalContext.getAdminFolder();
        String path = adminFolder + "/Delivery/cupsprinters.cfg";
        try {
            if (m_dataSource == null) {
                throw new DataException("Can not establish database connection: " + 
                                        "unable to connect to XDB repository");
            }
            Connection conn = m_dataSource.getConnection();
            // The connection is passed to the returned stream along with the path; the stream
            // releases it when closed.
            OutputStream outstream = new XDBOutputStream(m_dataSource, conn, path);
            return outstream;
        } catch (DataException e) {
            // A DataException from getting the connection is wrapped, keeping it as the cause.
            throw new ResourceNotFoundException(e);
        }
    }
}
