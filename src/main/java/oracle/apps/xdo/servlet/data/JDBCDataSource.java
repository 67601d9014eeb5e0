package oracle.apps.xdo.servlet.data;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.config.jdbc.JDBCAttributes;
import oracle.apps.xdo.servlet.config.jdbc.JDBCConfigHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.jdbc.OracleConnection;

/**
 * This provides management of an "JDBC" data source. 
 * 
 */
public class JDBCDataSource extends AbstractDataSource
{

  protected String m_name;
  protected String m_url;
  protected String m_username;
  protected String m_password;
  protected String m_driver;
  protected String m_newName;
  /**
   * Set only through setProxyAuthentication. Any value other than "true", in any case, leaves it
   * false.
   */
  protected boolean m_proxyAuthentication;
  protected String m_driverType;

  // for driver type
  public static String ORACLE = "ORACLE";
  public static String OTHER  = "OTHER";

  public String getName() {
    return m_name;
  }
  public String getNewName() {
    return m_newName;
  }

  public String getType() {
    return DataSource.TYPE_DATASOURCE_JDBC;
  }

  public String getUrl() {
    return m_url;
  }

  public String getUsername() {
    return m_username;
  }

  /**
   * Returned as "true" or "false", the form setProxyAuthentication accepts.
   */
  public String getProxyAuthentication() {
    return ""+m_proxyAuthentication;
  }

  public String getPassword() {
    return m_password;
  }

  public String getDriver() {
    return m_driver;
  }

  /**
   * Returns the driver type; this is used to differentiate whether to 
   * set some of the fields properly
   */
  public String getDriverType() {
    return m_driverType;
  }
  
  /**
   * E1 drivers take a separate path because impersonation there is put into the URL instead of a
   * proxy session.
   */
  public Connection getConnection() throws DataException {

    // This is a special case for
    // JDE. See the method for details.
    if(isOracleE1Driver(m_driver)) {
      return getE1Connection();
    }

    Connection conn = null;
    try {
      // The DriverManager login timeout is JVM-wide, so it also applies to other connections
      // opened through DriverManager.
      DriverManager.setLoginTimeout(30); // put a timeout of 30 as the limit

      // default connection
      conn = DriverManager.getConnection(m_url, m_username, m_password);
      // Logs in with the data source credentials, then opens a proxy session for the signed-in
      // user. Only Oracle connections support this. Others are logged and returned without a
      // proxy.
      if (m_proxyAuthentication && conn != null) {
        XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
        String username = user.getName();
        Properties p = new Properties();
        p.setProperty("proxytype", Integer.toString(OracleConnection.PROXYTYPE_USER_NAME));
        p.setProperty("PROXY_USER_NAME", username);
       
		if (conn instanceof OracleConnection) {
          OracleConnection oc = (OracleConnection)conn;
          oc.openProxySession(OracleConnection.PROXYTYPE_USER_NAME, p);
        } else {
          Logger.log("Unable to use proxy authentication: "+
                     conn.getClass().getName(), 5);
        }
      }
      return conn;
    } catch (SQLException e) {
      releaseConnection(conn);
      throw new DataException(e);
    }
    
  }   


  /**
   * This is another method to get connection for Oracle's E1.
   * With proxy authentication, the user is impersonated by appending
   * ";impersonate=<username>" to the connection URL, so the session
   * runs in that user's context instead of the login user's.
   */
  private Connection getE1Connection() throws DataException
  {
    Connection conn = null;
    try {
        // default connection
      if (m_proxyAuthentication) { // change the URL
        XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
        // Uses the original name, upper-cased: user "abc" gives ";impersonate=ABC".
        String username = user.getOriginalName();

        String url = null;
        // The ';' separator is added only when the URL does not already end in one.
        if(m_url.endsWith(";")) 
          url = m_url + "impersonate="+ username.toUpperCase();
        else
          url = m_url + ";impersonate="+ username.toUpperCase();
        DriverManager.setLoginTimeout(30); // put a timeout of 30 as the limit
        conn = DriverManager.getConnection(url, m_username, m_password);
      } else {
        DriverManager.setLoginTimeout(30); // put a timeout of 30 as the limit
        conn = DriverManager.getConnection(m_url, m_username, m_password);
      }
      
      return conn;
    } catch (SQLException e) {
      throw new DataException(e);
    }

  }

      
  
  /**
   * Null is ignored. Close failures are logged, not thrown.
   */
  public void releaseConnection(Connection conn) {
    try {
      if (conn != null)
        conn.close();
    } catch (SQLException e) {
      Logger.log(e, 4);
    }
  }

  public void setName(String name) {
    if (name != null) {
      m_name = name.trim();
    }
  }
  
  public void setUrl(String url) {
    if (url != null) {
      m_url = url.trim();
    }
  }
  
  public void setUsername(String username) {
    if (username != null) {
      m_username = username.trim();
    }
  }
  
  /**
   * Null keeps the earlier value. Trimming also drops leading and trailing spaces from the
   * password itself.
   */
  public void setPassword(String password) {
    if (password != null) {
      m_password = password.trim();
    }
  }

  /**
   * This returns null because it does not support the 
   * OLAP data source as of now.
   */
  public Object getOlapConnection() throws DataException {
    return null;
    
  }
  
  public void closeOlapConnection(Object conn) {

  }
  
  
  public void setProxyAuthentication(String proxyAuth) {
    m_proxyAuthentication = "true".equalsIgnoreCase(proxyAuth);
  }
  
  /**
   * A null driver keeps the previous value, and that value is registered again. Failures, e.g. an
   * unknown class, are only logged.
   */
  public void setDriver(String driver) {
    if (driver != null) {
      m_driver = driver.trim();
    }
    // then register the driver
    try {
      Driver d = (Driver)(Class.forName(m_driver).newInstance());
      DriverManager.registerDriver(d);
    } catch (Exception cnfe) {
      Logger.log(cnfe.getMessage(), 4);
    }
  }

  /**
   * This sets the driver type then 
   * Used to set certain properties in the UI such as proxyAuthentication.
   */
  public void setDriverType(String driverType) {
    if (driverType != null) {
      m_driverType = driverType;
    }
  }
  
  /* 
   * These methods added for the UI for updates
   */
  public void setNewName(String name) {
    m_newName = name;
  }

  /**
   * Loads the driver, opens one connection and always closes it. Only SQLException is logged
   * before being rethrown. ClassNotFoundException propagates without a log entry.
   */
  public static void testConnection(String driver, String url, 
                                    String username, String password)
    throws SQLException, ClassNotFoundException
  {
    Connection conn = null;
    try {
      Class.forName(driver);  
      
        DriverManager.setLoginTimeout(30); // put a timeout of 30 as the limit

        conn = DriverManager.getConnection(url, username, password);
      } catch (SQLException e) {
        Logger.log(url, 4);
        Logger.log(username, 4);
        Logger.log(driver, 4);
        Logger.log(e, 4);
        throw e;
      } finally  {
        if (conn != null)
          conn.close();
      }
    }

  /**
   * Returns whether this driver is the Oracle BI driver
   * 
   * @param driver
   * @return whether this is the Oracle BI JDBC driver.
   */
  public static boolean isOracleBIDriver(String driver) {
    // Prefix match after trimming. Null gives false.
    if(driver != null) {
      driver = driver.trim();
      return driver.startsWith("oracle.bi.jdbc.");
    }
    return false;
  }

  /**
   * Returns whether this driver is the Oracle E1 driver
   * 
   * @param driver
   * @return whether this is the Oracle E1 JDBC driver.
   */
  public static boolean isOracleE1Driver(String driver) {
    if(driver != null) {
      driver = driver.trim();
      return driver.startsWith("com.jdedwards.jdbc");
    }
    return false;
  }

  /**
   * Returns the default JDBCAttributes for a given driver type name.
   * 
   * @param driverTypeName
   */
  public static JDBCAttributes getDefaultJDBCAttributes(String driverTypeName)
  {
    return JDBCConfigHandler.getJDBCAttributes(driverTypeName);
  }

  /**
   * Returns the default driver name for a given driver name.
   * 
   * @param selectedDriver
   */
  public static String getDefaultDriverName(String selectedDriver)
  {
    return JDBCConfigHandler.getDefaultDriverName(selectedDriver);
  }

  /**
   * Returns the default driver for a given driver type name.
   * 
   * @param driverTypeName
   */
  public static String getDefaultDriver(String driverTypeName)
  {
    // Null when the driver type has no attributes.
    JDBCAttributes attributes = getDefaultJDBCAttributes(driverTypeName);
    if(attributes != null) {
      return attributes.getDriver();
    } else {
      return null;
    }
  }

  /**
   * Returns the default url for a given driver type name.
   * 
   * @param driverTypeName
   */
  public static String getDefaultUrl(String driverTypeName)
  {
    // Null when the driver type has no attributes.
    JDBCAttributes attributes = getDefaultJDBCAttributes(driverTypeName);
    if(attributes != null) {
      return attributes.getUrl();
    } else {
      return null;
    }
  }



}
