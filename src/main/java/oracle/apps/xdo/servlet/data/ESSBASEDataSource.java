/*
 * Essbase OLAP data source that opens connections through the EssJdbc access layer rather than
 * java.sql, so getConnection returns null and callers use getOlapConnection and
 * closeOlapConnection. The instance getOlapConnection and the static testConnection both go
 * through a synchronized static helper. It lazily builds one class-wide property sheet, writes the
 * user and password into it, creates a new EssJdbcDataSource for the URL and opens it through
 * openConnection, which copies the sheet into that data source. The sheet is static and shared by
 * all instances; while the helper runs, no other helper call can overwrite the credentials.
 */
package oracle.apps.xdo.servlet.data;

import com.sqribe.comutil.DefaultPropertySheet;
import com.sqribe.comutil.PropertyException;
import com.sqribe.comutil.PropertySheet;

import java.io.File;
import java.sql.Connection;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.xdo.essjdbcacc.EssJdbcConnection;
import oracle.xdo.essjdbcacc.EssJdbcDataSource;

/**
 * This provides management of an "ESSBASE" specific data source. 
 */
public class ESSBASEDataSource extends AbstractDataSource implements OLAPDataSource
{
  public static final String ESSBASE_CLASS = "oracle.xdo.essjdbcacc.EssJdbcDataSource";
  
  /**
   * Built once, on the first connection, from that call's driver class; later calls with another
   * driver reuse it and only overwrite user and password.
   */
  protected static PropertySheet m_propertySheet;
  /**
   * Replaced on every connection attempt, so it holds only the most recent one.
   */
  protected static EssJdbcDataSource m_dataSource = null;
  
  // fields used
  protected String m_olapType; 
  protected String m_name;
  protected String m_url;
  protected String m_username;
  protected String m_password;
  protected String m_driver;
  protected InitialContext m_initContext = null;
  protected String          m_newName;
  
  public ESSBASEDataSource()
  {
    super();
  }

  public static void testConnection(String url, String username, String password) 
    throws Exception 
  {
    testConnection(ESSBASE_CLASS, url, username, password);
  }
  
  // this is for the general use
  public static void testConnection(String driverInput, String url,
                                    String username, String password)
    throws Exception 
  {

    EssJdbcConnection connection = null;

    try
    {
      connection=(EssJdbcConnection)getOlapConnection(username, password,
                                                      driverInput, url);
    }
    catch (PropertyException e)
    {
      Logger.log(url, 4);
      Logger.log(username, 4);
      Logger.log(driverInput, 4);
      Logger.log(e, 4);
      throw e;
      
    }
    catch (Exception e)
    {
      Logger.log(url, 4);
      Logger.log(username, 4);
      Logger.log(driverInput, 4);
      Logger.log(e, 4);
      throw e;
    }
    finally  {
      if (connection!=null) {
        connection.close();
      }
    }
    
 }



  
  // return connection
  public Object getOlapConnection() throws DataException {
    // Any failure, including PropertyException, is logged with the settings and wrapped in
    // DataException.
    try
    {
      return getOlapConnection(m_username, m_password, m_driver, m_url);
    }
	catch (PropertyException e)
	{
		Logger.log(m_url, 4);
		Logger.log(m_username, 4);
		Logger.log(m_driver, 4);
		Logger.log(e, 4);
		throw new DataException(e);
	}
	catch (Exception e)
    {
		Logger.log(m_url, 4);
		Logger.log(m_username, 4);
		Logger.log(m_driver, 4);
		Logger.log(e, 4);
		throw new DataException(e);
	}

  }
   
 
  // this is for the general use
  private static synchronized Object getOlapConnection(String username, String password, 
                                   String driverInput, String url) 
   throws Exception {

    EssJdbcConnection connection = null;

    if ((driverInput == null) || ("".equals(driverInput))){
        driverInput = ESSBASEDataSource.ESSBASE_CLASS;
    }
 
	// The sheet is built only when none exists yet, so driverInput matters only on the first call
	// in the process.
	if(m_propertySheet == null){
		Logger.log(url, 1);
		Logger.log(username, 1);
		Logger.log(driverInput, 1);

		m_propertySheet = new DefaultPropertySheet(driverInput);		
	}	  
	  

   try{
	     if (m_propertySheet != null) {
			
        m_propertySheet.setProperty("user", username);
        m_propertySheet.setProperty("password", password);
        m_dataSource = new EssJdbcDataSource("Ess", "BIP Olap DataSource",url);

        // Set Temp Directory
        String s_tempDir = SystemProperties.getProperty("APPLICATION_ROOT_PATH") +
            SystemProperties.getProperty("xdo-servlet-temp-dir") +
            "/";
        // The temp directory is APPLICATION_ROOT_PATH plus xdo-servlet-temp-dir. If that is
        // missing or unwritable, the TEMPORARY_DIRECTORY global is tried, and if that fails too
        // the data source is given null.
        File tempDir = new File(s_tempDir);
        if (!tempDir.exists() || !tempDir.canWrite()) {
            Logger.log("Can not write to temporary directory: " + s_tempDir,
                       6);
            s_tempDir = GlobalContext.getProperty("TEMPORARY_DIRECTORY");
            if (s_tempDir != null) {
                tempDir = new File(s_tempDir);
                if (!tempDir.exists() || !tempDir.canWrite()) {
                    Logger.log("Can not write to temporary directory: " +
                               s_tempDir, 6);
                    s_tempDir = null;
                }
            }
        }
        m_dataSource.setTmpDirectory(s_tempDir);

        connection = openConnection(m_dataSource);

       }
	   
		return connection;

   }	  
	catch (PropertyException e)
	{
		Logger.log(url, 4);
		Logger.log(username, 4);
		Logger.log(driverInput, 4);
		Logger.log(e, 4);
		throw e;
	}
	 catch (Exception e)
    {
      Logger.log(url, 4);
      Logger.log(username, 4);
      Logger.log(driverInput, 4);
      Logger.log(e, 4);
      throw e;
    }

  }

  
  /**
   * Copies the shared property sheet into the data source's own sheet before opening, so the
   * credentials the caller just set go with this open. With no shared sheet it returns null
   * without opening.
   */
  public static EssJdbcConnection openConnection(EssJdbcDataSource dataSource) 
      throws Exception {

      EssJdbcConnection connection = null;
      
      /* Get the Property Sheet */
      if (m_propertySheet != null) {       
      
      try {
         /* Copy it over to the Data Source; if needed*/
          dataSource.getPropertySheet().copy(m_propertySheet);
	  } catch (Exception e) {
         throw e;
	  }
     
      /* Open the data source connection */
      try {
          connection = (EssJdbcConnection)(Object)dataSource.open();
      } catch (Exception e){
          throw e;
      }
      
      }

      return connection;
  }

 
  public void closeContext(InitialContext context) throws NamingException {
       return;
  }

  /**
   * Objects that are not an EssJdbcConnection, null included, are ignored.
   */
  public void closeOlapConnection(Object conn){
    if (conn instanceof EssJdbcConnection){
      EssJdbcConnection connection = (EssJdbcConnection) conn;
      connection.close();       
    }
  }

  /**
   * Essbase access here does not go through JDBC; connections come from getOlapConnection.
   */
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
    return DataSource.TYPE_DATASOURCE_OLAP;
  }

  public String getUrl() {
    return m_url;
  }

  public String getUsername() {
    return m_username;
  }

  /**
   * No-op: there is no java.sql connection to release.
   */
  public void releaseConnection(Connection conn) {
  }


  /**
   * Null values are ignored and keep the previous value, and other values are trimmed; setOlapType
   * and setNewName do not trim.
   */
  public void setDriver(String driver)
  {
    if (driver != null) {
      m_driver = driver.trim();
    }
  }

  public void setName(String name)
  {
    if (name != null) {
      m_name = name.trim();
    }
  }

  

  public void setNewName(String name)
  {
    m_newName = name;
  }

  public void setOlapType(String olapType)
  {
    if (olapType != null) {
      m_olapType = olapType;
    }
  }

  public void setPassword(String password)
  {
    if (password != null) {
      m_password = password.trim();
    }
  }

  

  

  public void setUrl(String url)
  {
    if (url != null) {
      m_url = url.trim();
    }
  }

  public void setUsername(String username)
  {
    if (username != null) {
      m_username = username.trim();
    }
  }

}
