/*
 * Runs a batch "burst" from a properties file, rendering one report once per value of a chosen
 * burst parameter and delivering each rendering. main reads the file named by the burst.config
 * system property, initialises the application through init, and builds a BurstRequest with
 * createRequest to read the report's parameter definitions. getBurstParameterValues turns the
 * burst parameter into a list of values. For each value, main builds a fresh request holding that
 * value and calls deliverReport. deliverReport renders to a temporary file, sends it by FTP with
 * settings that are also resolved from report parameters, and then deletes the file.
 */
package oracle.apps.xdo.servlet.burst;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.ParameterDefinition;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.SelectParameterDefinition;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.TextInputParameterDefinition;
import oracle.apps.xdo.servlet.delivery.DeliveryHandler;
import oracle.apps.xdo.servlet.delivery.FTPPackage;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;

public class BurstManager 
{
  /**
   * Keys read from the burst properties file: CONFIG, TEMP_DIR, REPORT and BURST_PARAM must be
   * present, while FORMAT and TEMPLATE are optional.
   */
  public static final String CONFIG             = "xmlp.config";
  public static final String TEMP_DIR       = "burst.temp.directory";
  public static final String REPORT             = "burst.report";
  public static final String FORMAT         = "burst.report.format";
  public static final String TEMPLATE       = "burst.report.template";
  public static final String DELIVERY           = "burst.deliver.type";
  
  /**
   * The values under these keys are names of report parameters, not final values; each one is
   * resolved for the current request through getBurstParameterValues.
   */
  public static final String BURST_PARAM        = "burst.param.main";
  public static final String BURST_PARAM_FTP_HOST   = "burst.param.ftp.host";
  public static final String BURST_PARAM_FTP_PORT   = "burst.param.ftp.port";
  public static final String BURST_PARAM_FTP_USERNAME   
             = "burst.param.ftp.username";
  public static final String BURST_PARAM_FTP_PASSWORD 
             = "burst.param.ftp.password";
  public static final String BURST_PARAM_FTP_REMOTE_DIRECTORY 
             = "burst.param.ftp.remote_directory";
  public static final String BURST_PARAM_FTP_REMOTE_FILENAME 
             = "burst.param.ftp.remote_filename";
         
  /**
   * Must run before any report is fetched, because it initialises the global context from the
   * config file and then installs an admin principal as the global user.
   */
  public void init (String configPath) throws Exception
  {
    if (configPath == null) 
    {
      throw new Exception 
        ("XMLP Online configuration file can not be read: " + configPath);    
    }
    
    File configFile = null;
    configFile = new File (configPath.trim());
    // A missing or unreadable file fails here with a clear message rather than later inside
    // GlobalContext.init.
    if (!(configFile.exists() && configFile.canRead())) 
    {
      throw new Exception 
        ("XMLP Online configuration file can not be read: " + configPath);    
    }
    
    //------------------------------------------
    // Initialize application global context.    
    //------------------------------------------
    GlobalContext.init (configFile.getPath());
    
    try
    {
      XDOPrincipal admin 
        = SecurityHandler.getHandler().createAdminUser();
      GlobalUser.set (admin);      
    }
    catch (Exception e)
    {      
      // Any failure while creating or setting the admin user is rethrown wrapped in a plain
      // Exception.
      throw new Exception (e);  
    }    
  }
  
  /**
   * Gets parameter values entered for burst parameter in
   * report preview page.
   *
   * @param paramName Burst parameter name (or burst group name).
   * @param request Report request.
   * @param ctx Report context.
   *  
   * @return Parameter values.
   * @throws Exception
   */
  public String[] getBurstParameterValues (String paramName, 
           BurstRequest request, ReportContext ctx) 
    throws Exception
  {
    //--------------------------------
    // Burst parameter can not be
    // null.
    //--------------------------------
    if (paramName == null)
    {      
      throw new Exception ("Burst parameter is null");
    }
        
    //-----------------------------------------------------------
    // In case the parameter is a text input, use the value
    // entered by user. In case the parameter is a list of values,
    // use all of its values.
    //-----------------------------------------------------------    
    ParameterDefinition paramDef = ctx.getParameterDefinition(paramName);    
    // Neither instanceof test matches a null definition, so an unknown parameter name falls
    // through to the empty array below.
    if (paramDef instanceof TextInputParameterDefinition)    
    {      
      TextInputParameterDefinition textParam     
        = (TextInputParameterDefinition) paramDef;
      String value     
        = ctx.getString(textParam.getName(), request);
      return new String[] { value };
    }    
    else if (paramDef instanceof SelectParameterDefinition)    
    {
      SelectParameterDefinition selectParam
        = (SelectParameterDefinition) paramDef;        
      // A list-of-values parameter yields every value, so for the main burst parameter each value
      // becomes one delivery in main.
      String[] values 
        = selectParam.getValues(request, ctx);
      return values;
    }    
    // Any other definition type, or no definition, gives an empty array; main then delivers
    // nothing, and the FTP checks in deliverReport reject it.
    return new String[0];
  }  
  
  /**
   * Deliver report to destination.
   *
   * @param request Burst request object.
   * @param props Burst configuration properties.
   * @throws Exception
   */ 
  public void deliverReport (BurstRequest request, Properties props) 
    throws Exception
  {
    Report report = null;  
    BufferedOutputStream out = null;
    // The name is chosen before the try block so the finally block can always delete the file,
    // even when rendering fails.
    String tempFile = getTempFile(request.getTempDirectory());
    
    try
    {
      //----------------------------------------------------------------
      // Get report and report context.
      //----------------------------------------------------------------
      report = ReportRepository.getReport(request.getReportAbsPath());
      if (report == null)
      {
        throw new Exception("Report does not exist: " 
                 + request.getReportAbsPath());
      }
      ReportContext ctx = report.getReportContext();
      
      //----------------------------------------------------------------
      // Make sure output format is set in request.
      //----------------------------------------------------------------
      String outputFormat = (String) request.getAttribute("_xf");
      // Rendering needs an output format; if createRequest set none, the report's default is used.
      if (outputFormat == null)
      {
        request.setAttribute("_xf", report.getReportContext().getDefaultOutputFormat());
      }
      
      //----------------------------------------------------------------
      // Generate report to temporary file.
      //----------------------------------------------------------------
      out = new BufferedOutputStream(new FileOutputStream(tempFile));
      // The report body is written completely to disk and closed before delivery, so the FTP step
      // sends a finished file.
      report.renderReportBody(out, request);
      out.close();
      
      //----------------------------------------------------------------
      // Delivery.
      //----------------------------------------------------------------
      String delivery = props.getProperty(DELIVERY);
      // The delivery type is compared case-insensitively, so "FTP" and "ftp" both match; other
      // types send nothing.
      if ("ftp".equalsIgnoreCase(delivery))
      {
        String paramHost     = props.getProperty(BURST_PARAM_FTP_HOST);
        String paramUsername = props.getProperty(BURST_PARAM_FTP_USERNAME);
        String paramPassword = props.getProperty(BURST_PARAM_FTP_PASSWORD);
        String paramDirectory = props.getProperty(BURST_PARAM_FTP_REMOTE_DIRECTORY);
        String paramFilename = props.getProperty(BURST_PARAM_FTP_REMOTE_FILENAME);
        
        // All five names are resolved before any check runs. If a property is missing, its name is
        // null and getBurstParameterValues throws "Burst parameter is null", which the catch below
        // logs.
        String[] hosts     = getBurstParameterValues(paramHost, request, ctx);
        String[] usernames = getBurstParameterValues(paramUsername, request, ctx);
        String[] passwords = getBurstParameterValues(paramPassword, request, ctx);
        String[] dirs      = getBurstParameterValues(paramDirectory, request, ctx);
        String[] filenames = getBurstParameterValues(paramFilename, request, ctx);
        
        FTPPackage pac = new FTPPackage();
        pac.setFilePath(tempFile);
        // Only the first resolved value is used for each FTP setting. An empty array or a null
        // first value aborts this delivery with a named message.
        if (hosts.length <= 0 || hosts[0] == null)
        {
          throw new Exception("FTP host name is null.");
        }
        pac.setHost(hosts[0]);
        // The port is optional: without it the FTP default is used.
        String paramPort = props.getProperty(BURST_PARAM_FTP_PORT);
        // The port is set only when its property is present, and then it takes the first value of
        // that parameter.
        if (paramPort != null)
        {
          pac.setPort(getBurstParameterValues(paramPort, request, ctx)[0]);
        }
        if (usernames.length <= 0 || usernames[0] == null)
        {
          throw new Exception("FTP username is null.");
        }
        pac.setUsername(usernames[0]);
        if (passwords.length <= 0 || passwords[0] == null)
        {
          throw new Exception("FTP password is null.");
        }
        pac.setPassword(passwords[0]);
        if (dirs.length <= 0 || dirs[0] == null)
        {
          throw new Exception("FTP remote directory is null.");
        }
        pac.setRemote_directory(dirs[0]);
        if (filenames.length <= 0 || filenames[0] == null)
        {
          throw new Exception("FTP remote file name is null.");
        }
        pac.setRemoted_filename(filenames[0]);
        // Success or failure is only printed with the password masked; a false result does not
        // throw, so the temporary file is still removed.
        if (DeliveryHandler.ftp(pac))
        {
          System.out.println("FTP completed: " 
             + "host=" + hosts[0] 
             + " username=" + usernames[0] 
             + " password=*****" 
             + " remote_directory=" + dirs[0] 
             + " remote_filename=" + filenames[0]);
        }
        else 
        {
          System.out.println("FTP failed: " 
             + "host=" + hosts[0] 
             + " username=" + usernames[0] 
             + " password=*****" 
             + " remote_directory=" + dirs[0] 
             + " remote_filename=" + filenames[0]);
        }
      }
      else if ("email".equalsIgnoreCase(delivery))
      {
      }
    }
    catch (Exception ce)
    {
      // Every exception is logged and swallowed, so in main one failing burst value does not stop
      // the loop over the remaining values.
      Logger.log(ce, 4);
      return;
    }
    finally
    {
      //----------------------------------------------------------------
      // Flush buffered stream.
      //----------------------------------------------------------------
      if (out != null)
      {
        // Runs after a normal return and after the catch returns. The stream is flushed and closed
        // again because rendering or delivery may have failed before the close in the try block.
        out.flush();
        out.close();
      }
      
      //----------------------------------------------------------------
      // Don't leave temporary files.
      //----------------------------------------------------------------
      File tempFileHandle = new File(tempFile);
      // The temporary file is deleted only if it exists and is writable.
      if (tempFileHandle.exists() && tempFileHandle.canWrite())
      {
        tempFileHandle.delete();
      }
    }
  }
  
  /**
   * Get temporary file name.
   *
   * @param tempDir Temporary directory.
   * @return Temporary file name.
   */
  private String getTempFile(String tempDir)
  {
    // Builds tempDir + separator + "burst" + a random number from 0 to 999999, e.g. "/tmp/b" with
    // 0.4271 gives "/tmp/b/burst427100"; a trailing "/" or "\" avoids a doubled separator.
    StringBuffer tempBuf = new StringBuffer();
    tempBuf.append(tempDir);
    if (!tempDir.endsWith("/") && !tempDir.endsWith("\\"))
    {
      tempBuf.append(File.separator);
    }
    int fileNo = (int)(Math.random() * 1000000);
    tempBuf.append("burst" + fileNo);
    return tempBuf.toString();
  }
    
  public static void main (String[] args) throws Exception
  {
    // The burst properties file is named by a JVM system property, e.g.
    // -Dburst.config=burst.properties.
    String config = System.getProperty("burst.config");    
    if (config == null)
    {
      throw new Exception ("Configuration file is missing or " 
                   + "not readable: " + config);    
    }
    else 
    {
      config = config.trim();    
    }

    File f = new File(config);
    if (!(f.exists() && f.canRead()))
    {
      throw new Exception ("Configuration file is missing or " 
                   + "not readable: " + config);    
    }

    // fin is closed in finally whether or not load fails, and the IOException is passed on
    // unchanged.
    Properties props = new Properties();
    FileInputStream fin = null;

    try
    {
      fin = new FileInputStream(f);
      props.load(fin);  
    }    
    catch (IOException ioe)
    {
      throw ioe;    
    }
    finally 
    {
      if (fin != null)
      {
        fin.close();
      }
    }

    //-----------------------------------------------------------
    // Get configuration parameters.
    //-----------------------------------------------------------
    String appConfigPath 
      = props.getProperty(CONFIG);    
    String tempDir      
      = props.getProperty(TEMP_DIR);
    String reportAbsPath 
      = props.getProperty(REPORT);
    String burst 
      = props.getProperty(BURST_PARAM);
    
    // The required keys are checked before the trims below, so a missing key produces a message
    // instead of a NullPointerException.
    if (reportAbsPath == null)
    {
      throw new Exception ("Report not found: " + reportAbsPath);
    }
    
    if (burst == null)
    {
      throw new Exception ("Burst parameter is not specified: " + burst);    
    }

    if (tempDir == null)
    {
      throw new Exception ("Burst temporary directory is not specified: " + tempDir);    
    }
    
    if (appConfigPath == null)
    {
      throw new Exception ("Application configuration file is not specified: " + appConfigPath);    
    }
    
    // Format and template may be absent; createRequest skips null values.
    String format = props.getProperty(FORMAT);
    String template
      = props.getProperty(TEMPLATE);
    
    //-----------------------------------------------------------
    // Trim unnecessary characters.
    //-----------------------------------------------------------    
    appConfigPath = appConfigPath.trim();
    // Trimming removes stray spaces from the properties file; for example, "rep.xdo " would
    // otherwise be part of the path.
    reportAbsPath = reportAbsPath.trim();
    burst = burst.trim();    
    tempDir = tempDir.trim();    
    
    BurstManager manager 
      = new BurstManager();

    //-----------------------------------------------------------
    // Application initialization. The server's cache and temporary
    // folders (xdo/cache, xdo/tmp) go under the burst temporary directory.
    //-----------------------------------------------------------
    SystemProperties.setProperty(SystemProperties.APPLICATION_ROOT_PATH,
      new File(tempDir).getAbsolutePath() + File.separator);
    // The application root path is set before init, so it is already in place when the global
    // context is initialised and later report calls run.
    manager.init(appConfigPath);  

    System.out.println("Burst configuration file: " + config);    
    System.out.println("Application configuration file: " + appConfigPath);
    // The printed path joins the global report folder with the configured path, which is relative
    // to that folder.
    System.out.println("Report absolute path: " 
         + GlobalContext.getReportFolder() + reportAbsPath);    
    System.out.println("Temporary directory: " + tempDir);
    
    //-----------------------------------------------------------
    // Create request.
    //-----------------------------------------------------------
    BurstRequest request
      = manager.createRequest(reportAbsPath, tempDir, format, template);

    //-----------------------------------------------------------
    // Parsing report. (Parameters are available.)
    //-----------------------------------------------------------
    Report report = ReportRepository.getReport(request.getReportAbsPath());
    // The report is fetched here so its parameter definitions are available to
    // getBurstParameterValues.
    if (report == null)
    {
      throw new Exception("Report does not exist: " 
               + request.getReportAbsPath());
    }
    
    //-----------------------------------------------------------
    // Get burst parameter's values.
    //-----------------------------------------------------------
    String[] burstValues = manager.getBurstParameterValues(
        burst, request, report.getReportContext());
    
    if (burstValues != null)
    {
      for (int i = 0; i < burstValues.length; i++)
      {
        // Each value gets a new request, so attributes that deliverReport sets, such as a default
        // "_xf", do not carry over between values. For example, select values A and B give two
        // deliveries, with the burst parameter set to A and then to B.
        BurstRequest req
          = manager.createRequest(reportAbsPath, tempDir, format, template);
        req.setParameter(burst, burstValues[i]);
        manager.deliverReport(req, props);
      }
    }
  }
  
  /**
   * Sets "_xf" only for a non-empty format, but sets "_xt" for any non-null template, even an
   * empty one. Both values are trimmed, so " pdf " becomes "pdf".
   */
  private BurstRequest createRequest (String reportAbsPath, String tempDir, String format, String template)
  {
    BurstRequest request = new BurstRequest();
    request.setReportAbsPath(reportAbsPath);
    request.setTempDirectory(tempDir);
    if (format != null && format.length() > 0)
    {
      request.setAttribute("_xf", format.trim());
    }
    if (template != null)
    {
      request.setAttribute("_xt", template.trim());
    }
    return request;
  }  
}
