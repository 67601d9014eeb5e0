package oracle.apps.xdo.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.data.server.Cache;
import oracle.apps.xdo.servlet.data.server.CacheFactory;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileConfigProvider;
import oracle.apps.xdo.servlet.resources.FileHomeResourceProvider;
import oracle.apps.xdo.servlet.resources.FileResourceProvider;
import oracle.apps.xdo.servlet.resources.LocalURLHandler;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.servlet.resources.URLHandler;
import oracle.apps.xdo.servlet.resources.XDBConfigProvider;
import oracle.apps.xdo.servlet.resources.XDBResourceProvider;
import oracle.apps.xdo.servlet.resources.XDBURLHandler;
import oracle.apps.xdo.servlet.resources.XdoProfileServiceFactory;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.util.JdkLoggingUtil;

/**
 * The class to hold the gobal objects used in this package
 *
 */
public final class GlobalContext
{

  // singleton instance
  private static GlobalContext s_context;

  private ResourceProvider m_resourceProvider;
  private ConfigProvider m_configProvider;
  private HashMap m_urlHandlers;
  private ServerConfig m_serverConfig = new ServerConfig();
  private Cache m_cache;

  private GlobalContext()
  {
  }

  public static synchronized void destroy()
  {
    // Before setting it null, clean all the objects in the cache
    s_context.m_cache.clean();
    s_context = null;
  }

  /**
   * Initializes global data using specified configuration file.
   *
   * @param configFile the path to the configuration file
   */
  public static synchronized void init(String configFile)
  {
    File f = new File(configFile);
    FileInputStream in = null;
    try
    {
      in = new FileInputStream(f);
      init(in);
    }
    catch (FileNotFoundException e)
    {
      Logger.log(e, 4);
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException ioe)
        {
          Logger.log(ioe, Logger.EXCEPTION);
        }
      }
    }
  }

  /**
   * Initializes global data using specified configuration file input stream
   *
   * @param configFile the input stream to the configuration file
   */
  public static synchronized void init(InputStream configFile)
  {
    if (s_context == null)
    {
      s_context = new GlobalContext();
      try
      {
        ConfigHelper.configure(s_context.m_serverConfig, configFile);
        if ("XDB".equalsIgnoreCase(s_context.m_serverConfig.getResourceType()))
        {
          s_context.m_resourceProvider = new XDBResourceProvider(s_context.
            m_serverConfig.getDataSource());
          s_context.m_configProvider = new XDBConfigProvider(s_context.
            m_serverConfig.getDataSource());
          s_context.m_urlHandlers = new HashMap(3);

          s_context.m_urlHandlers.put("dt://",
                                      new XDBURLHandler(
            getResourceRootPath() +
            "/DataCenter/DataModel"));
        }
        else
        {
          s_context.m_resourceProvider = new FileResourceProvider();
          ((FileResourceProvider)s_context.m_resourceProvider).setHomeResourceProvider(new FileHomeResourceProvider());

          s_context.m_configProvider = new FileConfigProvider();

          s_context.m_urlHandlers = new HashMap(3);

          s_context.m_urlHandlers.put("dt://",
                                      new LocalURLHandler(
            getResourceRootPath() +
            "/DataCenter/DataModel"));
        }
        
        XdoProfileServiceFactory.setResourceProvider(s_context.m_resourceProvider);
        readServerProperties(s_context.m_configProvider, s_context.m_serverConfig);
        
	String debugLevel = getProperty("DEBUG_LEVEL");
        if( "debug".equalsIgnoreCase(debugLevel) )
        {
	      Logger.setLevel(1);
     		JdkLoggingUtil.setLoggingLevelToDebug();
        }
        else
        {
	      Logger.setLevel(4) ;
     		JdkLoggingUtil.setLoggingLevelToNormal();
        }

        s_context.m_cache = CacheFactory.newInstance();
        
        initSecurity();
        
        // Read the data source information from the resources
        s_context.m_configProvider.getDataSourceConfig(true);
        
        // Get the CUPS information from the resources
        s_context.m_configProvider.getCUPSConfig().init();
        
        // Get PKI keys information from the resources.  
        s_context.m_configProvider.getPKIConfig().refresh();
      }
      catch (CreateException ce)
      {
        s_context = null;
        Logger.log(ce, 4);
      }
    }

    if (s_context != null)
    {
      Logger.log("Global context initialized", 1);
    }
  }

  /**
   * Reads the server configuration from the configuration file
   *
   * @param configProvider the provider from which the input stream to the file
   *                       is retrieved
   * @param config The <code>ServerConfig</code> to configure
   * @exception CreateException if cannot get the input stream for any reason
   */
  private static void readServerProperties(ConfigProvider configProvider,
                                           ServerConfig config)
    throws CreateException
  {
    try
    {
      InputStream propIS =
        configProvider.getConfigInputStream("/Configuration/xmlp-server-config.xml");
      ConfigHelper.configure(config, propIS);
    }
    catch (ResourceNotFoundException re)
    {
      Logger.log("xmlp-server-config.xml in Admin directory does not exist yet", 
        1);
    }
  }
  

  /**
   * Initializes the SecurityHandler
   */
  private static void initSecurity()
  {
    SecurityHandler.getHandler();
  }

  public static DataSource getSchedulerDataSource()
  {
      return null;
  }
  
  /**
   * Returns the global resource provider object that can return resources for
   * this server instance
   */
  public static ResourceProvider getResourceProvider()
  {
    return s_context.m_resourceProvider;
  }

  /**
   * Returns the global config provider object that can return configuration
   * related resources for this server instance
   */
  public static ConfigProvider getConfigProvider()
  {
    return s_context.m_configProvider;
  }

  /**
   * Returns the URL handler associated with the specified protocol
   *
   * @return URLHandler object associated with the specified protocol.
   *         returns null if no handler found with the specified protocol
   */
  public static URLHandler getURLHandler(String protocol)
  {
    return (URLHandler)s_context.m_urlHandlers.get(protocol);
  }

  /**
   * Gets the global <code>Cache</code> object for data set
   *
   * @return the global <code>Cache</code> object for data set
   */
  public static Cache getDataSetCache()
  {
    return s_context.m_cache;
  }

  /**
   * Gets the root path of the hierachy holding the report folders
   * @return the root path of the hierachy holding the report folders
   */
  public static String getResourceRootPath()
  {
    return s_context.m_serverConfig.getResourceRootPath();
  }

  /**
   * Gets the root path of report folders hierarchy
   * @return the root path of report folders hierarchy
   */
  public static String getReportFolder()
  {
    return s_context.m_serverConfig.getReportRootPath();
  }

  /**
   * Gets the root path of admin folders hierarchy
   * @return the root path of admin folders hierarchy
   */
  public static String getAdminFolder()
  {
    return s_context.m_serverConfig.getAdminRootPath();
  }

  /**
   * Gets the root path of home folders hierarchy
   * @return the root path of home folders hierarchy
   */
  public static String getHomeFolder()
  {
    return s_context.m_serverConfig.getHomeRootPath();
  }

  /**
   * Gets the property with the specified name.
   *
   * @return the value of the property. null if not found
   */
  public static String getProperty(String propertyName)
  {
    return propertyName != null ?
      s_context.m_serverConfig.getProperty(propertyName) : null;
  }

  /**
   * Returns the <code>DataSource</code> to get database connection.
   *
   * @return the <code>DataSource</code> to get database connection.
   */
  public static DataSource getDataSource()
  {
    return s_context.m_serverConfig.getDataSource();
  }
}
