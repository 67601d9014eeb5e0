package oracle.apps.xdo.servlet.resources;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * XDO Config Provider
 */
public interface ConfigProvider 
{
  /**
   * Paths here are relative to the admin folder; FileCUPSConfig, for one, opens adminFolder +
   * CUPS_CONFIG.
   */
  public final static String DELIVERY      = "/Delivery/xdodelivery.cfg";
  public final static String CUPS_CONFIG   = "/Delivery/cupsprinters.cfg";
  public final static String PKI_CONFIG    = "/Security/pkiconfig.xml";
  public final static String SECURITY_PRINCIPAL = "/Security/principals.xml";
  public final static String SECURITY_POLICY  = "/Security/security.xml";
  public final static String DATASOURCE    = "/DataSource/datasources.xml";
  /**
   * Has no file name, unlike the entries above.
   */
  public final static String TRANSLATION   = "/Translation";
  /**
   * A bare name with no leading slash, unlike the other paths. CONFIGURATION_XDOCFG gives the same
   * name under /Configuration.
   */
  public final static String CONFIG_FILE   = "xdo.cfg";

  public final static String CONFIGURATION_XDOCFG = "/Configuration/xdo.cfg";

  public final static String SERVER_PROPERTIES = "/Configuration/xmlp-server-config.xml";

  public final static String FND_SECURITY_DBC = "/Security/fndsecurity.dbc";
  
  public final static String JDBC_DEFAULT_VALUES = "/DataSource/jdbcdefaults.xml";

  /**
   * Ends with a slash so the full paths below need no added separator, e.g. "/Security/" +
   * "bip.product" gives "/Security/bip.product".
   */
  public final static String CSS_REG_FILE_PATH = "/Security/";
  public final static String CSS_REG_PRODUCT_FILE = "bip.product";
  public final static String CSS_REG_APPLICATION_FILE = "bip.instance";
  public final static String CSS_REG_PROD_FULL_PATH = CSS_REG_FILE_PATH + CSS_REG_PRODUCT_FILE;
  public final static String CSS_REG_APPL_FULL_PATH = CSS_REG_FILE_PATH + CSS_REG_APPLICATION_FILE;
  /**
   * Return InputStream for Delivery config XML
   * @exception ResourceNotFoundException if the config's resource is not available.
   */
  public InputStream getDeliveryConfig() 
    throws ResourceNotFoundException;

  /**
   * Returns DataSourceConfig
   */
  public DataSourceConfig getDataSourceConfig();

  public DataSourceConfig getDataSourceConfig(boolean reload);

  /**
   * Return InputStream for Principal xml
   * @exception ResourceNotFoundException if the resource is not available
   */
  public InputStream getPrincipalConfig()
    throws ResourceNotFoundException;

  /**
   * Return InputStream for Policy xml
   * @exception ResourceNotFoundException if the resource is not available
   */
  public InputStream getPolicyConfig()
    throws ResourceNotFoundException;

  /**
   * Return OutputStream for Delivery config XML
   * @exception ResourceNotFoundException if the config's resource is not available.
   */
  public OutputStream getDeliveryConfigOutputStream() 
    throws ResourceNotFoundException;

  /**
   * Return OutputStream for Principal config XML
   * @exception ResourceNotFoundException if the config's resource is not available.
   */
  public OutputStream getPrincipalConfigOutputStream()
    throws ResourceNotFoundException;

  /**
   * Return OutputStream for Policy config XML
   * @exception ResourceNotFoundException if the config's resource is not available.
   */
  public OutputStream getPolicyConfigOutputStream() 
    throws ResourceNotFoundException;
  
  /**
   * Return InputStream for generic resource
   * @exception ResourceNotFoundException if the resource is not available 
   */
  public InputStream getConfigInputStream( String resourceName )
    throws ResourceNotFoundException;
  
  /**
   * Return OutputStream for generic resource
   * @exception ResourceNotFoundException if the resource is not available 
   */
  public OutputStream getConfigOutputStream( String resourceName )
    throws ResourceNotFoundException;

  /**
   * Returns CUPSConfig object that manages the cups configuration
   */
  public CUPSConfig getCUPSConfig();


  /**
   * Returns PKIConfig object that manages the pki configuration
   */
  public PKIConfig getPKIConfig();

  /**
   * Get Resource by file name.
   */
  public Resource getResource( String file );

  /**
   * Get Tool Specific Resource by file name.
   * This may be used to provide an environment
   * specific resource file to a command tool.
   */
  public Resource getToolResource( String file );
  
  /**
   * Delete a resource <BR>
   * Directories will not be deleted.
   * Any associated locks for resources
   * under the specified path will be released.
   * @return true if success, false otherwise
   */
  public boolean deleteResource(String file);

  /**
   * Write(create/modify) a resource <BR>
   * If the specified path is a directory, this method will fail
   * and return false
   * @return true if success, false otherwise
   */
  public boolean writeResource(String file, InputStream is);

  /**
   * Rename a resource <BR>
   * Only the resource name can be changed. Therefore, Newpath must be the same as
   * oldPath except for the resource name
   * If the specified path is a directory, this method will fail
   * and return false
   * @return true if success, false otherwise
   */
  public boolean renameResource(String fileOld, String fileNew);

  /**
   * Get Admin Module Provided File(directory) Lock object
   */
  public FileLock getLock( String file );

}
