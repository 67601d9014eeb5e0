/*
 * Hands out JDBC connections by looking up a javax.sql.DataSource by its JNDI name in a naming
 * context that is built on the first getConnection call and then kept. getContext builds that
 * context from the url, driver, username and password when a url is set, and uses the default
 * environment otherwise, so those setters only take effect if called before the first connection.
 * When proxy authentication is on, each connection also opens a proxy session for the user held by
 * GlobalUser. The OLAP methods are empty stubs.
 */
package oracle.apps.xdo.servlet.data;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.jdbc.OracleConnection;

public class JNDIDataSource extends AbstractDataSource
{
  protected String m_name;
  protected String m_jndiName;
  /**
   * When non-empty, getContext builds the context from this url, with m_driver as the context
   * factory class and the stored username and password as credentials.
   */
  protected String m_url;
  protected String m_username;
  protected String m_password;
  protected String m_driver;
  /**
   * Volatile because getConnection reads it outside the lock; once set it is never rebuilt, so
   * later changes to url or credentials are not seen.
   */
  protected volatile InitialContext m_initContext;
  protected String m_newName;

  protected boolean m_proxyAuthentication;

  // ///////////////////////////////////////////////////////////
  //  Constructors
  // ///////////////////////////////////////////////////////////
  public JNDIDataSource()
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


  public String getType()
  {
    return "jndi";
  }


  public String getJndiName()
  {
    return m_jndiName;
  }


  public String getUrl()
  {
    return m_url;
  }


  public String getUsername()
  {
    return m_username;
  }


  public String getPassword()
  {
    return m_password;
  }

  public String getProxyAuthentication()
  {
    // Returns "true" or "false", the same form that setProxyAuthentication accepts.
    return "" + m_proxyAuthentication;
  }

  public String getDriver()
  {
    return m_driver;
  }


  // ///////////////////////////////////////////////////////////
  //  Connection management
  // ///////////////////////////////////////////////////////////

  /**
   * Obtains a connection from the JNDI data source, opening a proxy
   * session for the current user when proxy authentication is enabled.
   */
  public Connection getConnection()
    throws DataException
  {
    Connection conn = null;
    try
    {
      // Double-checked lazy init: the second null test under the lock stops two threads from both
      // building a context, and m_jndiName must be non-null here since synchronizing on null
      // throws.
      if (m_initContext == null)
      {
        synchronized (m_jndiName)
        {
          if (m_initContext == null)
            m_initContext = getContext();
        }
      }

      // The DataSource is looked up again on every call; only the context is cached.
      javax.sql.DataSource ds = (javax.sql.DataSource)m_initContext.lookup(m_jndiName);
      conn = ds.getConnection();

      if (m_proxyAuthentication && conn != null)
      {
        XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
        String username = user.getProperty("username");
        Properties p = new Properties();

        p.setProperty("proxytype", Integer.toString(OracleConnection.PROXYTYPE_USER_NAME));
        p.setProperty(OracleConnection.PROXY_USER_NAME, username);

        // A connection of any other class is logged and returned without a proxy session.
        if (conn instanceof OracleConnection)
        {
          OracleConnection oc = (OracleConnection)conn;
          oc.openProxySession(OracleConnection.PROXYTYPE_USER_NAME, p);
        }
        else
          Logger.log("Unable to use proxy authentication: " + conn.getClass().getName(), 5);
      }

      return conn;
    }
    catch (Exception e)
    {
      // Any failure, including one while opening the proxy session, closes the connection already
      // opened before it is wrapped; conn is still null if the lookup failed, which
      // releaseConnection ignores.
      releaseConnection(conn);
      throw new DataException(e);
    }
  }


  private InitialContext getContext()
    throws NamingException
  {
    if ((m_url != null) && (m_url.length() > 0))
    {
      Properties env = new Properties();

      env.put(InitialContext.INITIAL_CONTEXT_FACTORY, m_driver);
      env.put(InitialContext.PROVIDER_URL, m_url);
      env.put(InitialContext.SECURITY_PRINCIPAL, m_username);
      env.put(InitialContext.SECURITY_CREDENTIALS, m_password);

      return new InitialContext(env);
    }
    else
      return new InitialContext();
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


  public void setJndiName(String jndiName)
  {
    m_jndiName = jndiName;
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


  public void setProxyAuthentication(String proxyAuth)
  {
    // Any value other than "true" in any case, null included, turns proxy authentication off:
    // "TRUE" gives true, "yes" gives false.
    m_proxyAuthentication = "true".equalsIgnoreCase(proxyAuth);
  }

  public void setDriver(String driver)
  {
    m_driver = driver;
  }


  public void setNewName(String name)
  {
    m_newName = name;
  }


  // ///////////////////////////////////////////////////////////
  //  Utility functions
  // ///////////////////////////////////////////////////////////

  public static void testConnection(String jndiName)
    throws SQLException, NamingException
  {
    // Checks a JNDI name on its own, through the default InitialContext and not any instance
    // settings; it returns normally if a connection could be opened, and that connection is closed
    // in finally with close errors ignored.
    Connection conn = null;

    try
    {
      InitialContext ctx = new InitialContext();
      javax.sql.DataSource ds = (javax.sql.DataSource)ctx.lookup(jndiName);

      if (ds == null)
        throw new NamingException("JNDI name not found: " + jndiName);

      conn = ds.getConnection();
    }
    finally
    {
      if (conn != null)
      {
        try
        {
          conn.close();
        }
        catch (SQLException e) {}
      }
    }
  }
  
  /**
   * Always null: this type serves only JDBC connections.
   */
  public Object getOlapConnection() throws DataException
  {
    return null;
  }
  
  public void closeOlapConnection(Object conn)
  {
    
  }

}
