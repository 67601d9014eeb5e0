/*
 * Opens connections through the com.sqribe bwacc library from a url of space-separated KEY=value
 * pairs. The static getOlapConnection picks ASHOST, CLIENT, SYSNR and LANG out of the url, writes
 * them with user, password and a trace setting into a new property sheet, and passes sheet and url
 * to the BWConnection constructor. The instance getOlapConnection feeds it the trimmed settings
 * and wraps failures in DataException, while testConnection opens and closes one connection. The
 * JDBC methods are stubs returning null or doing nothing.
 */
package oracle.apps.xdo.servlet.data;

import com.sqribe.bwacc.BWConnection;
import com.sqribe.comutil.DefaultPropertySheet;
import com.sqribe.comutil.PropertySheet;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.apps.xdo.common.log.Logger;

/*
 * This data source connects to SAP BW through the com.sqribe.bwacc library.
 */
public class SAPBWDataSource extends AbstractDataSource
    implements OLAPDataSource
{
  
  /**
   * Default driver class, used when none is given.
   */
  public static final String SAPBW_CLASS = "com.sqribe.bwacc.BWDataSource";
  
  protected static PropertySheet m_propertySheet;
  
  protected String m_olapType;
  protected String m_name;
  protected String m_url;
  protected String m_username;
  protected String m_password;
  protected String m_driver;
  protected String m_newName;

  public SAPBWDataSource()
  {
  }
  
  public static void testConnection(String url,
                                    String username,
                                    String password) throws Exception
  {
      testConnection(SAPBW_CLASS, url, username, password);
  }

  public static void testConnection(String driverInput,
                                    String url,
                                    String username,
                                    String password) throws Exception
  {
    BWConnection connection = null;
    
    // Opens a connection with the given settings and closes it in finally; any failure is logged
    // with url, username and driver and rethrown as is.
    try
    {
        connection =
            (BWConnection)getOlapConnection(username, password,
                                            driverInput, url);
    } catch (Exception e) {            
        Logger.log(url, 4);
        Logger.log(username, 4);
        Logger.log(driverInput, 4);
        Logger.log(e, 4 );
        throw e;
    } finally
    {
      if (connection != null)
      {
          connection.close();
      }
    }
  }
  
  public Object getOlapConnection() throws DataException
  {
    try
    {
        return getOlapConnection(m_username, m_password, 
            m_driver, m_url);
    }
    catch (Exception e)
    {
    Logger.log(m_url, 4);
    Logger.log(m_username, 4);
    Logger.log(m_driver, 4);
    Logger.log(e, 4 );
      throw new DataException(e);
    }
  }

  /**
   * Parses ASHOST, CLIENT, SYSNR and LANG out of the url, fills a new property sheet, and
   * opens a BWConnection. The url must not be null.
   */
  private static Object getOlapConnection(String username, String password,
                                          String driverInput, String url) 
    throws Exception
  {
    if( driverInput == null || "".equals(driverInput) )
    {
        driverInput = SAPBW_CLASS;
    }

    String ashost = null;
    String client = null;
    String sysnr = null;
    String lang = null;
    
    // keys are matched case-insensitively; values keep the url's case
    String connString = url.toUpperCase();
    // Keys are found in the upper-cased copy, but values are cut from the original url at the same
    // indexes. Example: for "ashost=host1 sysnr=00 client=100 lang=EN", ASHOST= is at 0, the next
    // space from 7 is at 12, and substring(7, 12) gives "host1".
    int ashostStartIndex = connString.indexOf("ASHOST=");
    // 7 is the length of "ASHOST=", so the search starts at the value; a value therefore ends at
    // the first space and cannot contain one.
    int ashostEndIndex = connString.indexOf(" ", ashostStartIndex + 7);
    // The last pair has no trailing space, so its value runs to the end of the string.
    if (ashostEndIndex < 0) ashostEndIndex = connString.length();
    // A missing key leaves its value null, and that null is then set on the property sheet as is.
    if (ashostStartIndex >= 0 && ashostEndIndex >= 0 && ashostEndIndex > ashostStartIndex) 
    {
        ashost = url.substring(ashostStartIndex + 7, ashostEndIndex);
    }

    int clientStartIndex = connString.indexOf("CLIENT=");
    int clientEndIndex = connString.indexOf(" ", clientStartIndex + 7);
    if (clientEndIndex < 0) clientEndIndex = connString.length();
    if (clientStartIndex >= 0 && clientEndIndex >= 0 && clientEndIndex > clientStartIndex) 
    {
        client = url.substring(clientStartIndex + 7, clientEndIndex);
    }

    int sysnrStartIndex = connString.indexOf("SYSNR=");
    // 6 is the length of "SYSNR=", as 5 is for "LANG=" below.
    int sysnrEndIndex = connString.indexOf(" ", sysnrStartIndex + 6);
    if (sysnrEndIndex < 0) sysnrEndIndex = connString.length();
    if (sysnrStartIndex >= 0 && sysnrEndIndex >= 0 && sysnrEndIndex > sysnrStartIndex) 
    {
        sysnr = url.substring(sysnrStartIndex + 6, sysnrEndIndex);
    }

    int langStartIndex = connString.indexOf("LANG=");
    int langEndIndex = connString.indexOf(" ", langStartIndex + 5);
    if (langEndIndex < 0) langEndIndex = connString.length();
    if (langStartIndex >= 0 && langEndIndex >= 0 && langEndIndex > langStartIndex) 
    {
        lang = url.substring(langStartIndex + 5, langEndIndex);
    }

    BWConnection connection = null;

    try
    {
        // Each call builds its own sheet from its own logon values.
        PropertySheet propertySheet = new DefaultPropertySheet(driverInput);
        {
            propertySheet.setProperty("logon.ashost", ashost);
            propertySheet.setProperty("user", username);
            propertySheet.setProperty("password", password);
            propertySheet.setProperty("logon.client", client);
            propertySheet.setProperty("logon.sysnr", sysnr);
            propertySheet.setProperty("logon.language", lang);
            // Trace is always set to "0", whatever the url holds.
            propertySheet.setProperty("logon.trace", "0");
        }
    
        // The constructor gets the full url as well as the parsed values in the sheet.
        connection = new BWConnection(url, propertySheet);
    }
     catch (Exception e)
    {
        Logger.log("url:" + url, 4);
        Logger.log("username:" + username, 4);
        Logger.log("ashost:" + ashost, 4);
        Logger.log("driverInput:" + driverInput, 4);
        Logger.log("client:" + client, 4);
        Logger.log("sysnr:" + sysnr, 4);
        Logger.log(e, 4 );
        throw e;
    }       
    return connection;
  }

  //No Op
  public void closeContext(InitialContext context)
    throws NamingException
  {
      
  }
   
  public void closeOlapConnection(Object conn){
      // Anything other than a BWConnection, null included, is ignored.
      if (conn instanceof BWConnection) {
          BWConnection connection = (BWConnection)conn;
          connection.close();;
      }
  }

  public Connection getConnection() throws DataException {
    return null;
  }

  public String getDriver() {
      return m_driver;
  }

  public InitialContext getInitialContext() throws NamingException {
      return null;
  }

  public String getName() {
      return m_name;
  }

  public String getNewName() {
    return m_newName;
  }

  public String getOlapType() {
      return m_olapType;
  }

  public String getPassword() {
      return m_password;
  }

  public String getType() {
    return "olap";
  }

  public String getUrl() {
    return m_url;
  }

  public String getUsername() {
    return m_username;
  }

  public void releaseConnection(Connection conn) {

  }

  /**
   * Null keeps the previous value; other values are trimmed, like the name, password, url and
   * username setters, while setOlapType does not trim and setNewName stores its argument as given.
   */
  public void setDriver(String driver) {
    if( driver != null ) {
        m_driver = driver.trim();
    }
  }

  public void setName(String name) {
    if( name != null ) {
        m_name = name.trim();
    }
  }

  public void setNewName(String name) {
      m_newName = name;
  }

  public void setOlapType(String olapType) {
    if( olapType != null ) {
        m_olapType = olapType;
    }
  }

  public void setPassword(String password) {
    if( password != null ) {
        m_password = password.trim();
    }
  }

  public void setUrl(String url) {
    if( url != null ) {
        m_url = url.trim();
    }
  }

  public void setUsername(String username) {
    if( username != null ) {
        m_username = username.trim();
    }
  }  
}
