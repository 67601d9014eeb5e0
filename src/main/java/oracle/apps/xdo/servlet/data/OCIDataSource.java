/*
 * Wraps an OracleOCIConnectionPool that is created on the first getConnection or
 * getProxyConnection call from the url, username and password set beforehand, then kept. If
 * creation fails the error is logged, both getters return null, and the next call tries again.
 * setDriver registers the named JDBC driver class with DriverManager; the OLAP methods are empty
 * stubs.
 */
package oracle.apps.xdo.servlet.data;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.apps.xdo.common.log.Logger;
import oracle.jdbc.pool.OracleOCIConnectionPool;

/**
 * A simple wrapper for an OCI connection pool
 */
public class OCIDataSource extends AbstractDataSource
{
  private String m_name;
  private String m_url;
  private String m_username;
  private String m_password;
  private String m_driver;

  /**
   * Volatile because both connection getters read it outside the lock.
   */
  private volatile OracleOCIConnectionPool m_pool;
  protected String m_newName;

  // ///////////////////////////////////////////////////////////
  //  Constructors
  // ///////////////////////////////////////////////////////////
  public OCIDataSource()
  {
  }


  // ///////////////////////////////////////////////////////////
  //  Accessors
  // ///////////////////////////////////////////////////////////
  public String getName()
  {
    return m_name;
  }

  public String getNewName()
  {
    return m_newName;
  }

  // ///////////////////////////////////////////////////////////
  //  Connection management
  // ///////////////////////////////////////////////////////////

  /**
   * Obtains a connection from the pool, creating the pool on first use.
   * Returns null if the pool could not be created.
   */
  public Connection getConnection()
    throws DataException
  {
    // Unlocked fast check; createConnectionPool repeats it under its lock.
    if (m_pool == null)
      createConnectionPool();

    if (m_pool != null)
    {
      try
      {
        return m_pool.getConnection();
      }
      catch (SQLException e)
      {
        throw new DataException(e);
      }
    }

    return null;
  }
  
  public Connection getProxyConnection(String p_username,
                                        String p_password)
    throws DataException
  {
    if (m_pool == null)
      createConnectionPool();

    if (m_pool != null)
    {
      Properties p = new Properties();

      // The proxy user name is required; a null password is left out of the properties rather than
      // set.
      p.setProperty("proxy_user_name", p_username);
      if (p_password != null)
        p.setProperty("proxy_password", p_password);

      try
      {
        return m_pool.getProxyConnection("proxytype_user_name", p);
      }
      catch (SQLException e)
      {
        throw new DataException(e);
      }
    }

    return null;
  }

  private synchronized void createConnectionPool()
  {
    if (m_pool == null)
    {
      Properties poolConfig = new Properties();

      // The pool holds at most 3 connections and at least 1, growing 1 at a time.
      poolConfig.put(OracleOCIConnectionPool.CONNPOOL_MAX_LIMIT, "3");
      poolConfig.put(OracleOCIConnectionPool.CONNPOOL_MIN_LIMIT, "1");
      poolConfig.put(OracleOCIConnectionPool.CONNPOOL_INCREMENT, "1");

      try
      {
        OracleOCIConnectionPool pool = new OracleOCIConnectionPool();

        pool.setUser(m_username);
        pool.setPassword(m_password);
        pool.setURL(m_url);
        pool.setPoolConfig(poolConfig);
        // Assigned only after every setter has succeeded, so a thread reading the volatile field
        // never sees a half-configured pool.
        m_pool = pool;
      }
      catch (SQLException sqle)
      {
        // Leaves the pool null so the caller returns null and a later call retries creation.
        m_pool = null;
        Logger.log(sqle, 4);
      }
    }
  }

  public void releaseConnection(Connection conn)
  {
    try
    {
      if (conn != null)
        conn.close();
    }
    catch (SQLException e)
    {
      Logger.log(e, 4);
    }
  }


  // ///////////////////////////////////////////////////////////
  //  "Set" methods
  // ///////////////////////////////////////////////////////////

  public void setName(String name)
  {
    m_name = name;
  }


  public void setUrl(String url)
  {
    m_url = url;
  }


  public void setUsername(String username)
  {
    m_username = username;
  }


  public void setPassword(String password)
  {
    m_password = password;
  }


  public void setDriver(String driver)
  {
    m_driver = driver;

    try
    {
      // Instantiates the class by reflection and registers it; any failure, such as an unknown or
      // null class name, is swallowed and the name stays stored.
      Driver d = (Driver)Class.forName(m_driver).newInstance();
      DriverManager.registerDriver(d);
    }
    catch (Exception cnfe) {}
  }


  // ///////////////////////////////////////////////////////////
  //  Other methods
  // ///////////////////////////////////////////////////////////
  public String getType()
  {
    return "oci";
  }


  public void setNewName(String name)
  {
    m_newName = name;
  }
  
  public Object getOlapConnection() throws DataException
  {
    return null;
  }  
  
  public void closeOlapConnection(Object conn)
  {
    
  }
}
