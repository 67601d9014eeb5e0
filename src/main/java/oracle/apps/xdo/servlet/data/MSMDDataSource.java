/*
 * Opens OLAP connections through the com.sqribe msmdacc library. Instance settings, trimmed by the
 * setters, go to a static synchronized getOlapConnection that writes user and password into a
 * class-wide property sheet, builds a new MsmdDataSource for the url, loads the native library
 * from the DataSource folder under the admin folder and calls openConnection, which hands the
 * sheet to the data source and opens it. The JDBC methods are stubs: getConnection returns null
 * and releaseConnection does nothing.
 */
package oracle.apps.xdo.servlet.data;

import com.sqribe.access.DataAccessException;
import com.sqribe.comutil.DefaultPropertySheet;
import com.sqribe.comutil.PropertySheet;
import com.sqribe.msmdacc.MsmdConnection;
import com.sqribe.msmdacc.MsmdDataSource;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;

/*
 * This data source requires the msmdacc library on the CLASSPATH.
 * msmdacc.dll is loaded from the DataSource folder under the admin folder.
 */
public class MSMDDataSource extends AbstractDataSource
    implements OLAPDataSource
{
  
  public static final String MSMD_CLASS = "com.sqribe.msmdacc.MsmdDataSource";
  
  /**
   * Shared by every instance and call; built once from the driver class of the first call, so
   * later driver values do not change it.
   */
  protected static PropertySheet m_propertySheet;

  /**
   * Replaced on each getOlapConnection call.
   */
  protected static MsmdDataSource m_dataSource = null;
    private static String m_msmdDllFileName = "msmdacc.dll";
  protected String m_olapType;
  protected String m_name;
  protected String m_url;
  protected String m_username;
  protected String m_password;
  protected String m_driver;
  protected String m_newName;

  public MSMDDataSource()
  {
  }
  
  public static void testConnection(String url,
                                    String username,
                                    String password) throws Exception
  {
      testConnection(MSMD_CLASS, url, username, password);
  }

  public static void testConnection(String driverInput,
                                    String url,
                                    String username,
                                    String password) throws Exception
  {
    MsmdConnection connection = null;
    
    // Opens and, in finally, closes a connection to prove the settings work; a failure is logged
    // with url, username and driver and rethrown as is.
    try
    {
        connection =
            (MsmdConnection)getOlapConnection(username, password,
                                              driverInput, url);
    } catch (Exception e) {            
        Logger.log(url, 4);
        Logger.log(username, 4);
        Logger.log(driverInput, 4);
        Logger.log(e, 4 );
        throw e;
    }
    finally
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
   * Synchronized on the class because the user and password are written into the shared sheet and
   * then copied during open; without the lock one caller's credentials could be opened under
   * another's data source.
   */
  private static synchronized Object getOlapConnection(String username, String password,
                                          String driverInput, String url) 
    throws Exception
  {
    if( driverInput == null || "".equals(driverInput) )
    {
        driverInput = MSMD_CLASS;
    }
    
    MsmdConnection connection = null;

    if (m_propertySheet == null)
      m_propertySheet = new DefaultPropertySheet(driverInput);

    try
    {
        if (m_propertySheet != null)
        {
            m_propertySheet.setProperty("user", username);
            m_propertySheet.setProperty("password", password);
            m_dataSource = new
                MsmdDataSource( "Msmd", "BIP Olap DataSource", url);
            // The library is loaded by absolute path on every call, from the admin folder returned
            // by GlobalContext plus /DataSource/msmdacc.dll.
            String lddFileName = 
                GlobalContext.getAdminFolder() + "/DataSource/" + m_msmdDllFileName;
            System.load(lddFileName);
            connection = openConnection(m_dataSource);
        }
    }
     catch (Exception e)
    {
        Logger.log(url, 4);
        Logger.log(username, 4);
        Logger.log(driverInput, 4);
        Logger.log(e, 4 );
        throw e;
    }       
    return connection;
  }
 
  /**
   * Public and static: it opens nothing and returns null when the shared sheet has not yet been
   * built by getOlapConnection. The copy must succeed before open is tried; each step logs its
   * failure and rethrows it unchanged.
   */
  static public MsmdConnection openConnection(MsmdDataSource dataSource)
                                    throws Exception
  {
    MsmdConnection connection = null;
    
    if (m_propertySheet != null)
    {
      try
      {
        dataSource.getPropertySheet().copy(m_propertySheet);
      } catch (Exception e) {            
        Logger.log( e, 4 );
        throw e;
      }

      try  {
            connection = (MsmdConnection)(Object)dataSource.open();
      } catch (Exception e) {            
        Logger.log( e, 4 );
        throw e;
      }
    }  
    return connection;
  }

  //No Op
  public void closeContext(InitialContext context)
    throws NamingException
  {
      
  }

  public void closeOlapConnection(Object conn){
  // Anything that is not an MsmdConnection, null included, is ignored; a close failure is logged
  // and printed but not thrown.
  if (conn instanceof MsmdConnection) {
      MsmdConnection connection = (MsmdConnection)conn;
      try
      {
          connection.close();
      }
      catch (DataAccessException e)
      {
          Logger.log( e, 4 );
          e.printStackTrace();
      }      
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
   * A null argument keeps the previous value; others are stored trimmed, as in setName,
   * setPassword, setUrl and setUsername. setOlapType ignores null but does not trim, and
   * setNewName stores its argument as given.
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
