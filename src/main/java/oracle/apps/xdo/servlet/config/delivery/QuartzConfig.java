/*
 * Loads, edits and saves the scheduler's Quartz properties, stored as
 * Scheduler/quartz-config.properties through the global ConfigProvider. load must run first: it
 * creates the Properties object, either read from the stored file or, when the file is absent,
 * filled with defaults in memory. The typed getters and setters each handle one Quartz key through
 * setProperty and getProperty, converting numbers and booleans to and from text. write saves the
 * whole set back to the repository.
 */
package oracle.apps.xdo.servlet.config.delivery;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;

/**
 *
 * A Quartz configuration class
 *
 */
public class QuartzConfig 
{

  public static final String PROP_HEADER = "Quartz configuration properties";

  public static final String PROP_THREAD_COUNT = "org.quartz.threadPool.threadCount";
  public static final String PROP_THREAD_PRIORITY = "org.quartz.threadPool.threadPriority";
  public static final String PROP_JOB_STORE_CLASS = "org.quartz.jobStore.class";
  public static final String PROP_MISSFIRE_THRESHOLD = "org.quartz.jobStore.misfireThreshold";
  /**
   * The data-source keys use the name myDS, which matches the value load gives PROP_DATASOURCE by
   * default; only PROP_JNDIURL uses myDS2.
   */
  public static final String PROP_DRIVER_CLASS = "org.quartz.dataSource.myDS.driver";
  public static final String PROP_DRIVER_DELEGATE_CLASS = "org.quartz.jobStore.driverDelegateClass";
  public static final String PROP_JDBC_URL = "org.quartz.dataSource.myDS.URL";
  public static final String PROP_USERNAME = "org.quartz.dataSource.myDS.user";
  public static final String PROP_PASSWORD = "org.quartz.dataSource.myDS.password";
  public static final String PROP_ENCRYPTED_PASSWORD = "org.quartz.dataSource.myDS.encryptedPassword";
  public static final String PROP_MAX_CONNECTION = "org.quartz.dataSource.myDS.maxConnections";
  public static final String PROP_IS_CLUSTERED = "org.quartz.jobStore.isClustered";
  public static final String PROP_JNDIURL = "org.quartz.dataSource.myDS2.jndiURL";
  public static final String PROP_DATASOURCE = "org.quartz.jobStore.dataSource";
  public static final String PROP_NON_TX_DATASOURCE = "org.quartz.jobStore.nonManagedTXDataSource";

  /**
   * Values for PROP_JOB_STORE_CLASS: an in-memory store, a JDBC store that manages its own
   * transactions, and a JDBC store for container-managed transactions.
   */
  public static final String JOB_STORE_CLASS_ON_MEMORY = "org.quartz.simpl.RAMJobStore";
  public static final String JOB_STORE_CLASS_JDBC = "org.quartz.impl.jdbcjobstore.JobStoreTX";
  public static final String JOB_STORE_CLASS_JDBC_DS = "org.quartz.impl.jdbcjobstore.JobStoreCMT";

  /**
   * Values for PROP_DRIVER_DELEGATE_CLASS, one per database; the MySQL entry uses the standard
   * JDBC delegate, and the Sybase entry uses the same delegate as SQL Server.
   */
  public static final String DRIVER_DELEGATE_CLASS_ORACLE = "org.quartz.impl.jdbcjobstore.oracle.OracleDelegate";
  public static final String DRIVER_DELEGATE_CLASS_DB2V6 = "org.quartz.impl.jdbcjobstore.DB2v6Delegate";
  public static final String DRIVER_DELEGATE_CLASS_DB2V7 = "org.quartz.impl.jdbcjobstore.DB2v7Delegate";
  public static final String DRIVER_DELEGATE_CLASS_DB2V8 = "org.quartz.impl.jdbcjobstore.DB2v8Delegate";
  public static final String DRIVER_DELEGATE_CLASS_MSSQL = "org.quartz.impl.jdbcjobstore.MSSQLDelegate";
  public static final String DRIVER_DELEGATE_CLASS_MYSQL = "org.quartz.impl.jdbcjobstore.StdJDBCDelegate";
  public static final String DRIVER_DELEGATE_CLASS_SYBASE = "org.quartz.impl.jdbcjobstore.MSSQLDelegate";


  /**
   * Null until load runs; every accessor checks it, so before load, setters do nothing and string
   * getters return null.
   */
  private Properties prop;
  private List lines;

  public QuartzConfig()
  {
  }

  /**
   * Each call replaces the Properties object, so any edits not yet saved by write are lost.
   */
  public void load()
  {
      ConfigProvider provider = GlobalContext.getConfigProvider();
      InputStream in = null;
      prop = new Properties();
      
      try {
        in = provider.getConfigInputStream("Scheduler/quartz-config.properties");
        prop.load(in);
        in.close();
        in = null;
      }
      catch (IOException ioe)
      {
         // After a read error the properties hold only what was read before it, and no defaults
         // are added, unlike the not-found case.
         Logger.log(ioe, 4);
      }
      catch (ResourceNotFoundException rnfe)
      {
          // These defaults live only in memory; the file is created in the repository only when
          // write is called.
          Logger.log("Quartz config file was not found in the repository. Creating a new config file with the default values : Scheduler/quartz-config.properties", 1);

          prop.setProperty("org.quartz.scheduler.instanceName", "XMLPScheduler");
          prop.setProperty("org.quartz.scheduler.instanceId", "AUTO");
  
          prop.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
          prop.setProperty("org.quartz.threadPool.threadCount", "10");
          prop.setProperty("org.quartz.threadPool.threadPriority", "5");

          prop.setProperty("org.quartz.jobStore.misfireThreshold", "60000");
          // The default job store keeps jobs in memory, so the data-source entries below are
          // stored values that apply only if a JDBC job store is chosen.
          prop.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");

          prop.setProperty("org.quartz.dataSource.myDS.driver", "oracle.jdbc.driver.OracleDriver");
          prop.setProperty("org.quartz.dataSource.myDS.URL", "jdbc:oracle:thin:@dbhost.example:1521:dev");
          prop.setProperty("org.quartz.dataSource.myDS.user", "scott");
          prop.setProperty("org.quartz.dataSource.myDS.password", "tiger");
          prop.setProperty("org.quartz.dataSource.myDS.maxConnections", "5");

          prop.setProperty("org.quartz.jobStore.driverDelegateClass", "org.quartz.impl.jdbcjobstore.oracle.OracleDelegate");
          prop.setProperty("org.quartz.jobStore.useProperties", "false");
          prop.setProperty("org.quartz.jobStore.dataSource", "myDS");

          prop.setProperty("org.quartz.jobStore.tablePrefix", "QRTZ_");
          prop.setProperty("org.quartz.jobStore.isClustered", "false");

      }
      finally
      {
        // The stream is still open here only when reading failed before the explicit close above.
        if (in != null)
        {
           try { in.close(); } catch (Exception e) {}
        }
      }  

      in = null;
  }

  /**
   * load must have run first, because prop.store is called on the field with no null check.
   * Properties.store writes a comment line with PROP_HEADER and a timestamp at the top.
   */
  public void write()
  {
     ConfigProvider provider = GlobalContext.getConfigProvider();



     try {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        prop.store(os, PROP_HEADER);
        os.close();

        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());      
        // The stored bytes are wrapped in a new input stream because the provider takes the
        // resource content as a stream.
        provider.writeResource("Scheduler/quartz-config.properties", (InputStream)is); 
        is.close();
     }
     catch (IOException ioe)
     {
        Logger.log(ioe, 4);
        // The error is logged and then rethrown unchecked, so the caller knows the save did not
        // happen.
        throw new RuntimeException(ioe);
     }
  }

  public void setProperty(String key, String value)
  {
    if (this.prop != null)
       this.prop.setProperty(key, value);
  }

  public String getProperty(String key)
  {
    return (this.prop != null)?this.prop.getProperty(key):null;
  }


  public void removeProperty(String key)
  {
    if (this.prop != null)
       this.prop.remove(key);
  }


  public void setDriverClass(String driverClass)
  {
    setProperty(PROP_DRIVER_CLASS, driverClass);
  }

  public String getDriverClass()
  {
    return getProperty(PROP_DRIVER_CLASS);
  }

  public void setJdbcUrl(String url)
  {
    setProperty(PROP_JDBC_URL, url);
  }

  public String getJdbcUrl()
  {
    return getProperty(PROP_JDBC_URL);
  }

  public void setUsername(String username)
  {
    setProperty(PROP_USERNAME, username);
  }

  public String getUsername()
  {
    return getProperty(PROP_USERNAME);
  }

  public void setEncryptedPassword(String password)
  {
    setProperty(PROP_ENCRYPTED_PASSWORD, password);
  }

  public String getEncryptedPassword()
  {
    return getProperty(PROP_ENCRYPTED_PASSWORD);
  }

  public void setPassword(String password)
  {
    setProperty(PROP_PASSWORD, password);
  }

  public String getPassword()
  {
    return getProperty(PROP_PASSWORD);
  }

  public void setMaxConnection(int maxConnection)
  {
    setProperty(PROP_MAX_CONNECTION, Integer.toString(maxConnection));
  }

  /**
   * Throws NumberFormatException when the key is missing or its value is not a whole number, as
   * the other int getters do.
   */
  public int getMaxConnection()
  {
    return Integer.parseInt(getProperty(PROP_MAX_CONNECTION));
  }

  public void setJobStoreClass(String jobStore)
  {
     setProperty(PROP_JOB_STORE_CLASS, jobStore);
  }

  public String getJndiUrl()
  {
     return getProperty(PROP_JNDIURL);
  }

  public void setJndiUrl(String jndiurl)
  {
     setProperty(PROP_JNDIURL, jndiurl);
  }

  public String getJobStoreClass()
  {
     return getProperty(PROP_JOB_STORE_CLASS);
  }

  public void setThreadCount(int threads)
  {
    setProperty(PROP_THREAD_COUNT, Integer.toString(threads));
  }

  public int getThreadCount()
  {
    return Integer.parseInt(getProperty(PROP_THREAD_COUNT));
  }

  public void setThreadPriority(int priority)
  {
      setProperty(PROP_THREAD_PRIORITY, Integer.toString(priority));
  }

  public int getThreadPriority()
  {
    return Integer.parseInt(getProperty(PROP_THREAD_PRIORITY));
  }

  public void setClustered(boolean clustered)
  {
     setProperty(PROP_IS_CLUSTERED, Boolean.toString(clustered));
  }

  public boolean isClustered()
  {
     // Boolean.valueOf gives true only for "true" in any letter case; a missing key or any other
     // text gives false.
     return Boolean.valueOf(getProperty(PROP_IS_CLUSTERED));
  }

  public void setDriverDelegateClass(String driverDelegateClass)
  {
     setProperty(PROP_DRIVER_DELEGATE_CLASS, driverDelegateClass);
  }

  public String getDriverDelegateClass()
  {
     return getProperty(PROP_DRIVER_DELEGATE_CLASS);
  }

  public void removeDriverDelegateClass()
  {
     removeProperty(PROP_DRIVER_DELEGATE_CLASS);
  }

}
