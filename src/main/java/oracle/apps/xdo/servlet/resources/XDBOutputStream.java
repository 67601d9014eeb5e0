/*
 * Collects every byte a caller writes and, once the stream is closed, saves them as one repository
 * resource at a fixed absolute path. It uses a connection handed over by the config class that
 * created it.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;

import oracle.apps.xdo.servlet.data.DataSource;

/**
 * Buffers everything in memory and writes to the repository only on close, then gives the connection
 * back to its data source. Flush therefore does nothing, and a stream that is never closed stores
 * nothing.
 */
public class XDBOutputStream extends OutputStream
{
  private DataSource m_dataSource;
  /**
   * Borrowed by the creator and owned by this stream from then on; close gives it back.
   */
  private Connection m_xdbConn;
  private ByteArrayOutputStream m_out;
  private String m_absPath;

  public XDBOutputStream(DataSource ds, Connection conn, String absPath)
  {
    m_dataSource = ds;
    m_xdbConn = conn;
    m_out = new ByteArrayOutputStream();

    m_absPath = absPath;
  }

  public void write(byte[] b) throws IOException
  {
    m_out.write(b);
  }

  public void write(byte[] b, int off, int len) throws IOException
  {
    m_out.write(b, off, len);
  }

  public void write(int b) throws IOException
  {
    m_out.write(b);
  }

  public void flush() throws IOException
  {
  }

  public void close() throws IOException
  {
    try
    {
      store();
    }
    finally
    {
      // Runs even when store throws, so a failed save still returns the connection.
      m_dataSource.releaseConnection(m_xdbConn);
    }
  }

  private void store() throws IOException
  {
    // An existing resource is replaced by deleting it and creating it again; only a failed create
    // raises IOException.
    if(XDBUtil.resourceExists(m_xdbConn, m_absPath))
    {
      XDBUtil.deleteResource(m_xdbConn, m_absPath);

      if(!XDBUtil.createResource(m_xdbConn, m_absPath, new ByteArrayInputStream(m_out.toByteArray())))
        throw new IOException("Failed to create file: " + m_absPath);
    }
    else
    {
      // For "/x/Admin/Security/pkiconfig.xml" the parent is "/x/Admin/Security"; an empty parent
      // means the path sits at the root, so no folders are made.
      String parentPath = m_absPath.substring(0, m_absPath.lastIndexOf("/"));
      if (parentPath.length() != 0)
      {
        if(!XDBUtil.createFolders(m_xdbConn, parentPath))
          throw new IOException("Failed to create file: " + m_absPath);
      }
        
      if(!XDBUtil.createResource(m_xdbConn, m_absPath, new ByteArrayInputStream(m_out.toByteArray())))
        throw new IOException("Failed to create file: " + m_absPath);
    }
  }

}
