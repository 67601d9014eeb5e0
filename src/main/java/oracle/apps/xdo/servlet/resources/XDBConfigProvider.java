/*
 * Serves the server's configuration files and admin resources from a database-backed XML
 * repository, resolving most caller paths against the admin folder from GlobalContext. Each
 * operation borrows a connection from the shared DataSource, works through XDBUtil calls and hands
 * the connection back in a finally block. Most failures are logged and become null or false
 * instead of exceptions. Data source definitions are cached in m_dataSourceConfig and reparsed
 * only when the stored file's modification time changes, which is checked at most every 30
 * seconds. Locks are marker resources placed beside the locked path, and output streams write to
 * the repository only when they are closed.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.config.DataConnHandler;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.util.IOUtil;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XDBConfigProvider implements ConfigProvider
{
  /**
   * Modification time of the datasources file that the cached config was parsed from; -1 never
   * matches a real timestamp, so the next changed file is always reparsed.
   */
  protected long m_dataSourceTimestamp = -1;      // data source update timestamp
  /**
   * Starting at -1 makes the first getDataSourceConfig call read, because current minus -1 is far
   * above 30000.
   */
  protected long m_dataSourceLastRead = -1;       // data source last read timestamp

  /**
   * May be null; each method that borrows a connection checks for null first and then fails
   * through the missing-connection path.
   */
  private DataSource m_dataSource;

  /**
   * Stays null until readDataSource assigns it, and is replaced wholesale on reload instead of
   * being changed in place.
   */
  protected XDBDataSourceConfig m_dataSourceConfig;
  protected XDBCUPSConfig m_cupsConfig;
  protected XDBPKIConfig m_pkiConfig;

  public XDBConfigProvider(DataSource ds)
  {
    m_dataSource = ds;
    // The CUPS and PKI configs are built once and shared by every caller, unlike the data source
    // config, which is rebuilt on reload.
    m_cupsConfig = new XDBCUPSConfig(m_dataSource);
    m_pkiConfig = new XDBPKIConfig(m_dataSource);
  }

  public InputStream getDeliveryConfig() throws ResourceNotFoundException
  {
    return getInputStream("/Delivery/xdodelivery.cfg");
  }

  public DataSourceConfig getDataSourceConfig()
  {
    return getDataSourceConfig(false);
  }

  public DataSourceConfig getDataSourceConfig(boolean refresh)
  {
    long current = System.currentTimeMillis();

    // Example: last read at 100000 ms and now 125000 gives 25000, so the cached config is
    // returned; at 131000 the gap is 31000 and the file is checked again.
    if(refresh ||
       (current - m_dataSourceLastRead > 30000)) // read every 30s
    {
      readDataSource();

      // Stamped even when readDataSource found nothing new, so the next check waits another 30
      // seconds.
      m_dataSourceLastRead = current;
    }

    return m_dataSourceConfig;
  }

  public CUPSConfig getCUPSConfig()
  {
    return m_cupsConfig;
  }

  public PKIConfig getPKIConfig()
  {
    return m_pkiConfig;
  }

  public Resource getResource(String absPath)
  {
    if(absPath == null) return null;

    // Trimming means " /Reports/a.xdo " resolves to the admin folder plus "/Reports/a.xdo".
    absPath = absPath.trim();

    Connection conn = null;

    try
    {
      if (m_dataSource != null)
        conn = m_dataSource.getConnection();

      // A null data source and a failed connection both end here, and the catch below turns them
      // into a null result.
      if(conn == null)
        throw new DataException("Can not establish database connection: unable to connect to XDB repository");

      String path = GlobalContext.getAdminFolder() + absPath;

      XDBBlobResource res = XDBUtil.getBlobResource(conn, path);
      // The resource gets the data source because the connection used here is released before the
      // caller touches it.
      if (res != null)
        res.setDataSource(m_dataSource);

      return res;
    }
    catch(Exception e)
    {
      Logger.log(e, 4);
      return null;
    }
    finally
    {
      // Runs on every exit, including the throw for a missing connection and a successful return.
      if (m_dataSource != null)
        m_dataSource.releaseConnection(conn);
    }
  }

  /**
   * Gets resource in tools directory instead of Admin folder.
   */
  public Resource getToolResource(String absPath)
  {
    if(absPath == null) return null;

    absPath = absPath.trim();

    Connection conn = null;

    try
    {
      if (m_dataSource != null)
        conn = m_dataSource.getConnection();

      if(conn == null)
        throw new DataException("Can not establish database connection: unable to connect to XDB repository");

      String adminFolder = GlobalContext.getAdminFolder();

      // Swaps the last "Admin" segment for "Tools": "/public/Admin" becomes "/public/Tools", so
      // "/x.js" resolves to "/public/Tools/x.js".
      String toolFolder = adminFolder.substring(0, adminFolder.lastIndexOf("Admin")) + "Tools";
      String path = toolFolder + absPath;

      XDBBlobResource res = XDBUtil.getBlobResource(conn, path);
      if (res != null)
        res.setDataSource(m_dataSource);

      return res;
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

  public boolean deleteResource(String absPath)
  {
    if(absPath == null) return false;

    absPath = absPath.trim();

    // An empty path or "/" would name the admin folder itself, so both are refused before any
    // connection is taken.
    if(absPath.length() == 0 || absPath.equals("/"))
      return false;

    Connection conn = null;

    try
    {
      if (m_dataSource != null)
        conn = m_dataSource.getConnection();

      if(conn == null)
        throw new DataException("Can not establish database connection: unable to connect to XDB repository");

      String rootPath = GlobalContext.getAdminFolder();

      String path = rootPath + absPath;
      // A resource that is already gone counts as deleted, so calling this twice returns true both
      // times.
      if (!XDBUtil.resourceExists(conn,path))
        return true;
      else
        return XDBUtil.deleteResource(conn, path);
    }
    catch(Exception e)
    {
      Logger.log(e, 4);
      return false;
    }
    finally
    {
      if (m_dataSource != null)
        m_dataSource.releaseConnection(conn);
    }
  }

  public boolean writeResource(String absPath, InputStream content)
  {
    Connection conn = null;

    try
    {
      if (m_dataSource != null)
        conn = m_dataSource.getConnection();

      if(conn == null)
        throw new DataException("Can not establish database connection: unable to connect to XDB repository");

      String rep = GlobalContext.getResourceRootPath();
      // Nothing is written unless the repository root exists; the method reports false without
      // creating it.
      if (!XDBUtil.resourceExists(conn, rep))
        return false;
      
      String rootPath = GlobalContext.getAdminFolder();

      // Normalises "Security/a.xml" to "/Security/a.xml" so it joins the admin folder with exactly
      // one slash.
      if(absPath != null && !absPath.startsWith("/"))
        absPath = "/" + absPath;

      String path = rootPath + absPath;
      if(XDBUtil.resourceExists(conn, path))
      {
        // An existing resource is replaced by deleting it and creating it again; the delete result
        // is not checked, only the create result is returned.
        XDBUtil.deleteResource(conn, path);

        return XDBUtil.createResource(conn, path, content);
      }
      else
      {
        // For admin folder "/x/Admin" and "/Security/a.xml" the parent is "/x/Admin/Security"; it
        // is empty only when the path's sole slash is its first character.
        String parentPath = path.substring(0, path.lastIndexOf("/"));
        if (parentPath.length() == 0 || XDBUtil.createFolders(conn, parentPath))
        {
          return XDBUtil.createResource(conn, path, content);
        }
        return false;
      }
    }
    catch(Exception e)
    {
      Logger.log(e, 4);
      return false;
    }
    finally
    {
      if (m_dataSource != null)
        m_dataSource.releaseConnection(conn);
    }
  }

  public boolean renameResource(String absPath, String newName)
  {
    Connection conn = null;

    try
    {
      if (m_dataSource != null)
        conn = m_dataSource.getConnection();

      if(conn == null)
        throw new DataException("Can not establish database connection: unable to connect to XDB repository");

      String rootPath = GlobalContext.getAdminFolder();

      // Unlike the other operations the path is neither trimmed nor given a leading slash, so
      // callers must pass "/name" themselves.
      String path = rootPath + absPath;

      // Only DataException and IOException are turned into false; any other exception propagates
      // after the finally block gives the connection back.
      XDBUtil.updateResourceName(conn, path, newName);
      return true;
    }
    catch(DataException e)
    {
      Logger.log(e, 4);
      return false;
    }
    catch(IOException e)
    {
      Logger.log(e, 4);
      return false;
    }
    finally
    {
      if (m_dataSource != null)
        m_dataSource.releaseConnection(conn);
    }

  }

  public FileLock getLock(String absPath)
  {
    if(absPath == null || absPath.trim().length() < 1)
      return null;

    absPath = absPath.trim();

    Connection conn = null;

    try
    {
      if (m_dataSource != null)
          conn = m_dataSource.getConnection();

      if(conn == null)
        throw new DataException("Can not establish database connection: unable to connect to XDB repository");

      String rep = GlobalContext.getResourceRootPath();
      if (!XDBUtil.resourceExists(conn, rep))
        return null;
      
      // The lock is a separate marker resource, so "/Reports/a.xdo" is guarded by
      // "/Reports/a.xdo.lock" under the admin folder; XDBLockImpl.release deletes the same path.
      String path = GlobalContext.getAdminFolder() + absPath + ".lock";
      int lastSlash = path.lastIndexOf("/");
      String parentFolder = "/";
      // With "/x/Admin/r.lock" the parent is "/x/Admin"; a path whose only slash is at index 0
      // keeps "/" as its parent.
      if (lastSlash > 0)
        parentFolder = path.substring(0, lastSlash);

      if (!XDBUtil.resourceExists(conn, parentFolder) && 
        !XDBUtil.createFolders(conn, parentFolder))
      {
        // attempt to create the parent folder failed
        return null;
      }

      // Up to 10 attempts spaced 200 ms apart, so a held lock makes the caller wait roughly two
      // seconds before getting null.
      for(int n=0; n<10; n++)      // try repeatedly
      {
        boolean exists = XDBUtil.resourceExists(conn, path);

        if(exists)
        {
          Resource r = XDBUtil.getBlobResource(conn, path);
          // A marker last modified 90 s ago gives 90000 > 60000 and is deleted as stale; one 30 s
          // old is left, so the create below fails and the loop retries.
          if(System.currentTimeMillis() - r.lastModified() > 60000 &&   // obsolete lock (last for over 1 minute)
             !XDBUtil.deleteResource(conn, path))
            Logger.log("Failed to delete outdated lock " + r.getAbsolutePath(), 5);
        }

        // A false result from createResource is treated as another holder owning the lock.
        if(!XDBUtil.createResource(conn, path, new ByteArrayInputStream("lock".getBytes("UTF-8"))))
          Logger.log("Lock already exists for " + absPath, 1);
        else
          return new XDBLockImpl(absPath, m_dataSource);

        try
        {
          Thread.sleep(200);
        }catch(InterruptedException ie)
        {
          // Restores the interrupt flag so callers can still see it, and stops retrying.
          Thread.currentThread().interrupt();
          break;
        }
      }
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

    // Reached after all ten attempts fail, after an interrupt, or after an exception; every one of
    // these returns null.
    Logger.log("Server failed to obtain lock for " + absPath, 5);

    return null;
  }

  public InputStream getPrincipalConfig() throws ResourceNotFoundException
  {
    return getInputStream("/Security/principals.xml");
  }

  public InputStream getPolicyConfig() throws ResourceNotFoundException
  {
    return getInputStream("/Security/security.xml");
  }

  public OutputStream getDeliveryConfigOutputStream() throws ResourceNotFoundException
  {
    return getOutputStream("/Delivery/xdodelivery.cfg");
  }

  public OutputStream getPrincipalConfigOutputStream() throws ResourceNotFoundException
  {
    return getOutputStream("/Security/principals.xml");
  }

  public OutputStream getPolicyConfigOutputStream() throws ResourceNotFoundException
  {
    return getOutputStream("/Security/security.xml");
  }

  public InputStream getConfigInputStream(String absPath) throws ResourceNotFoundException
  {
    // Adds a leading slash so "Security/x.xml" and "/Security/x.xml" name the same resource.
    if(absPath != null && !absPath.startsWith("/"))
      absPath = "/" + absPath;

    return getInputStream(absPath);
  }

  public OutputStream getConfigOutputStream(String absPath) throws ResourceNotFoundException
  {
    if(absPath != null && !absPath.startsWith("/"))
      absPath = "/" + absPath;

    return getOutputStream(absPath);
  }

  /**
   * The returned stream keeps the connection, writes to the repository and releases the connection
   * when it is closed.
   */
  private OutputStream getOutputStream(String absPath) throws ResourceNotFoundException
  {
    String adminFolder = GlobalContext.getAdminFolder();

    String path = adminFolder + absPath;

    try
    {
      // Not released here: the connection passes to XDBOutputStream, which gives it back on close,
      // so an unclosed stream keeps it borrowed.
      Connection conn = m_dataSource.getConnection();

      return new XDBOutputStream(m_dataSource, conn, path);
    }
    catch(DataException e)
    {
      throw new ResourceNotFoundException(e);
    }
  }

  /**
   * A missing file raises ResourceNotFoundException, because only DataException is caught, while a
   * connection failure yields null.
   */
  private InputStream getInputStream(String absPath) throws ResourceNotFoundException
  {
    Connection conn = null;

    try
    {
      if (m_dataSource != null)
        conn = m_dataSource.getConnection();

      if(conn == null)
        throw new DataException("Can not establish database connection: unable to connect to XDB repository");

      String path = GlobalContext.getAdminFolder() + absPath;
      if (!XDBUtil.resourceExists(conn, path))
      {
        throw new ResourceNotFoundException(path);
      }

      return XDBUtil.getBlobContent(conn, path);
    }
    catch(DataException e)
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

  protected void readDataSource()
  {
    // With no datasources file an empty config is installed and the timestamp is left alone, so a
    // file added later is parsed on a later check.
    if(!XDBDataSourceConfig.fileExists(m_dataSource))     // no data sources yet
    {
      XDBDataSourceConfig config = new XDBDataSourceConfig(m_dataSource);

      m_dataSourceConfig = config;
    }
    else
    {
      long lastModified = XDBDataSourceConfig.lastModified(m_dataSource);

      // A timestamp of zero or less, which lastModified returns on error, or an unchanged one
      // keeps the cached config.
      if(lastModified <= 0 || lastModified == m_dataSourceTimestamp)
        return;

      Logger.log("Data sources changed, updating ...", 1);

      InputStream inputStream = null;

      try
      {
        XDBDataSourceConfig config = new XDBDataSourceConfig(m_dataSource);

        inputStream = config.getInputStream();

         // read data sources using SAX parser
        DataConnHandler handler = new DataConnHandler(config);

        XMLReader parser = new SAXParser();

	parser.setContentHandler(handler);
	parser.setErrorHandler(handler);
	// Turns on namespace processing and also reports xmlns attributes and prefixed names to the
	// handler.
	parser.setFeature("http://xml.org/sax/features/namespaces", true);
	parser.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
	parser.parse(new InputSource(inputStream));

        // The new config is published only after a full parse, so readers never see a partly
        // filled one.
        m_dataSourceConfig = config;

        m_dataSourceTimestamp = lastModified;

        Logger.log("Data sources updated.", 1);
      }
      catch(Exception e)
      {
        Logger.log(e, 4);

        // After a failure callers get an empty config, and the -1 timestamp makes the next check
        // parse the same file again even if it has not changed.
        m_dataSourceConfig = new XDBDataSourceConfig(m_dataSource);
        m_dataSourceTimestamp = -1;
      }
      finally
      {
        IOUtil.closeInputStream(inputStream);
      }
    }
  }

}
