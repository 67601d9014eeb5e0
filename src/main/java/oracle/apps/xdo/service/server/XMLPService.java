package oracle.apps.xdo.service.server;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.report.ExtendedReportMetadata;
import oracle.apps.xdo.service.report.ParamNameValue;
import oracle.apps.xdo.service.report.ReportInstanceInfo;
import oracle.apps.xdo.service.report.ReportParameter;
import oracle.apps.xdo.service.report.ServiceBase;
import oracle.apps.xdo.servlet.APIRequest;
import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.LayoutTemplate;
import oracle.apps.xdo.servlet.Parameter;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportException;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.SelectParameter;
import oracle.apps.xdo.servlet.TextInputParameter;
import oracle.apps.xdo.servlet.metadata.MetaDataStore;
import oracle.apps.xdo.servlet.metadata.ReportMetaData;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.servlet.scheduler.DataHandler;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFactory;
import oracle.apps.xdo.servlet.scheduler.DataList;
import oracle.apps.xdo.servlet.scheduler.JobInfo;
import oracle.apps.xdo.servlet.scheduler.OutputInfo;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.SecurityManagerImpl;
import oracle.apps.xdo.servlet.security.TokenHolder;
import oracle.apps.xdo.servlet.security.XDOPrincipal;

public class XMLPService extends ServiceBase

{
  //constants for service itself
  public static final int DEFAULT_FOLDER_ITEM_TYPES = 0;
  public static final int FOLDER_ITEM_TYPE = 1;
  public static final int REPORT_ITEM_TYPE = (1<<1);
  public static final int LAYOUT_TEMPLATE_ITEM_TYPE = (1<<2);
  public static final int XLIFF_ITEM_TYPE = (1<<3);


  private static final String LOGIN_FAILURE_MSG  =
    "Login failed: Please contact administrator for your username/password.";

  private static final String CREATE_SESSION_FAILURE_MSG =
    "Create Session failed: Unknown XDO User!";

  private static final String REPORT_ACCESS_ERROR_MSG =
    "Unable to access/Report not found: ";

  private static final String INVALID_USER_MSG =
    "Must login as valid user first!";

  private static final String INSTANCE_ACCESS_ERROR_MSG =
    "Error occurred while retrieving saved report instances: ";

  private static final SecureRandom sTokenRandom = new SecureRandom();

  public XMLPService() throws Exception
  {
    super();
  }

  /**
   * SOAP service method to create a SOAP session
   *
   * @param username name of valid XDOUser
   * @param password password associated with XDOUser
   * @param domain name of the domain in which the user belongs, eg. FND, AP,
   *  etc.  Used together with the username to build the session token.
   *
   * @return a SOAP session token used to associate GlobalUser and
   *  GlobalContext with caller
   */
  public String createSession(String username, String password,
    String domain)
  throws XMLPServiceException
  {
    Logger.log("Enter XMLPServiceImpl.createSession", 2);

    XDOPrincipal user = null;

    //login using username as principal parameter
    synchronized (sSecurityHandler)
    {
      try
      {
        user = sSecurityHandler.getPrincipal(username, password);
      }
      catch (Exception  e)
      {
        Logger.log("Caught " + e.getClass().toString() + ", message=" +
          e.getMessage(), 6);
      }
    }

    if (user == null)
    {
      throw new XMLPServiceException(LOGIN_FAILURE_MSG);
    }

    //set the GlobalUser with XDOPrincipal; createCallerSession registers it
    GlobalUser.set(user);

    //create a session token using domain specified and username
    String token = createCallerSession(user, domain);

    Logger.log("Exiting XMLPServiceImpl.createSession", 2);
    return token;
  } //createSession()

  /**
   * SOAP service method to "impersonate" a valid XDOUser
   *
   * @param adminUsername admin username required to "impersonate" the user
   * @param adminPassword admin password associated with adminUsername
   * @param username name of valid XDOUser
   * @param domain name of the domain in which the user belongs, eg. FND, AP,
   *  etc.  Used together with the username to build the session token.
   * @param sasProperties string in the form "prop1=value1,prop2=value2,.."
   *  that specifies the SAS properties in a BI server "impersonation" scenario
   *  
   * @return a SOAP session token used to associate GlobalUser and
   *  GlobalContext with caller
   */
  public String impersonate(String adminUsername, 
                            String adminPassword, 
                            String username,
                            String domain, 
                            String sasProperties)
  throws XMLPServiceException
  {
    Logger.log("Enter XMLPServiceImpl.impersonate", 2);

    XDOPrincipal user = null;

    //login using username as principal parameter
    synchronized (sSecurityHandler)
    {
      try
      {
        user = sSecurityHandler.impersonate(adminUsername,
                                            adminPassword,
                                            username);
      }
      catch (Exception  e)
      {
        Logger.log("Caught " + e.getClass().toString() + ", message=" +
          e.getMessage(), 6);
      }
    }

    if (user == null)
    {
      throw new XMLPServiceException(LOGIN_FAILURE_MSG);
    }

    if (sasProperties != null)
    {
      user.setProperty("SAS_PROPERTIES", sasProperties);
    }

    //set the GlobalUser with XDOPrincipal; createCallerSession registers it
    GlobalUser.set(user);

    //create a session token using domain specified and username
    String token = createCallerSession(user, domain);

    Logger.log("Exiting XMLPServiceImpl.impersonate", 2);
    return token;
  } //impersonate()

  /**
   * SOAP service method to end a SOAP session
   *
   * @param token session token from the user
   */
  public void endSession(String token)
  {
    TokenHolder.removePrincipal(token);
  } //endSession()

  /**
   * SOAP service method to fetch the contents (API's) of a directory
   *
   * @param token session token from the user
   * @param folderPath path to the folder (eg. /oracle/apps/xdo/report or
   *   /my folders/xyz, etc.); null is treated as an empty path
   * @param itemTypes a bitwise value specifying which types of items to query;
   *   currently ignored, folders and reports are always returned
   * @return an array of XMLPResource objects
   */
  public XMLPResource[] getFolderChildren(String token, String folderPath,
                                          int itemTypes)
  throws XMLPServiceException
  {
    try
    {

      Logger.log("Enter XMLPServiceImpl.getFolderChildren: " + folderPath, 2);

      Vector resources = new Vector();

      setupCaller(token);

      if (folderPath == null)
      {
        folderPath = "";
      }

      //query the service in the specified folder for folders and reports
      short [] types = {1, 2};
      ResourceProvider resourceProvider =
        GlobalContext.getResourceProvider();
      Resource [] aResources = resourceProvider.getChildren(folderPath, types);

      //copy each Resource into an XMLPResource
      Resource res = null;
      XMLPResource xr = null;
      Logger.log("XMLPServiceImpl.getFolderChildren... count is: " + 
        aResources.length, 1);
      for (int ii=0; ii < aResources.length; ii++)
      {
        res = aResources[ii];
        xr = XMLPResource.copy(res);
        if (xr.getResourceType() == 2)
        {
          //add some report information
          ReportMetaData rmd = MetaDataStore.getReportMetaData(res.getAbsolutePath());
          if (rmd != null)
          {
            xr.setTitle(rmd.title);
            xr.setDescription(rmd.description);
          }
        }
        resources.addElement(xr);
      }

      XMLPResource [] aLightResources = new XMLPResource[resources.size()];
      aLightResources = (XMLPResource[]) resources.toArray(aLightResources);

      Logger.log("Exiting XMLPServiceImpl.getFolderChildren", 2);
      return aLightResources;
    }
    catch (Throwable t)
    {
      Logger.log("Got Exception in XMLPService.getFolderChildren()", 1);
      Logger.log("Folder path is: " + folderPath);
      t.printStackTrace();
      throw new XMLPServiceException(t.getMessage());
    }
  } //getFolderChildren()

  /**
   * SOAP service method to fetch the metadata associated with a report.  Return
   * object is an XMLPService-specific class which wraps the explicit datatypes
   * associated with ReportMetaData.
   *
   * @param token session token from the user
   * @param reportPath path to the report (eg. /oracle/apps/xdo/report or
   *   /my folders/xyz, etc.)
   * @return a "lightweight" report metadata object (ExtendedReportMetadata)
   */
  public ExtendedReportMetadata getReportMetadata(String token,
                                                  String reportPath)
  throws XMLPServiceException
  {
    return getReportMetadata(token, reportPath, null, true);
  } //getReportMetadata()

  /**
   * SOAP service method to fetch the metadata associated with a report.  Return
   * object is an XMLPService-specific class which wraps the explicit datatypes
   * associated with ReportMetaData.
   *
   * @param token session token from the user
   * @param reportPath path to the report (eg. /oracle/apps/xdo/report or
   *   /my folders/xyz, etc.)
   * @param reportValues 'name-value' object array used for report refresh
   *   scenarios.  The reportValues will be the return values from a report
   *   parameter form refresh
   * @return a "lightweight" report metadata object (ExtendedReportMetadata)
   */
  public ExtendedReportMetadata getReportMetadata(String token,
                                                  String reportPath,
                                                  ParamNameValue [] reportValues)
  throws XMLPServiceException
  {
    return getReportMetadata(token, reportPath, reportValues, true);
  } //getReportMetadata()

  /**
   * SOAP service method to fetch the metadata associated with a report.  Return
   * object is an XMLPService-specific class which wraps the explicit datatypes
   * associated with ReportMetaData.
   *
   * @param token session token from the user
   * @param reportPath path to the report (eg. /oracle/apps/xdo/report or
   *   /my folders/xyz, etc.)
   * @param reportValues 'name-value' object array used for report refresh
   *   scenarios.  The reportValues will be the return values from a report
   *   parameter form refresh
   * @param getExtraInfo flag indicating if 'extra' report information is needed
   *   in this call to the service... this param defaults to true
   *   'extra' info is: title/description of the report, combobox
   *   labels/values and layout templates
   * @return a "lightweight" report metadata object (ExtendedReportMetadata)
   */
  public ExtendedReportMetadata getReportMetadata(String token,
                                                  String reportPath,
                                                  ParamNameValue [] reportValues,
                                                  boolean getExtraInfo)
  throws XMLPServiceException
  {
    Logger.log("Enter XMLPServiceImpl.getReportMetadata", 2);

    ExtendedReportMetadata erm = null;

    setupCaller(token);

    APIRequest request = new APIRequest();
    request.setReportAbsPath(reportPath);
    request.setAttribute("_xf", "xml");

    //verify access to report before all this work
    //try to get the report
    Report report = null;
    try
    {
      report = ReportRepository.getReport(reportPath);
    }
    catch (CreateException  ce)
    {
      Logger.log("Caught CreateException, message=" + ce.getMessage(), 6);
    }

    if (report != null && request != null)
    {
      //set the name-value pairs for this request
      String pname = null;
      String pvalue = null;
      for (int i = 0; (reportValues != null) && (i < reportValues.length); i++)
      {
        ParamNameValue pnv = reportValues[i];

        pname = pnv.getName();
        pvalue = pnv.getValue();

        //locale is passed with underscore separators
        if (pname.equals("_xl"))
        {
          if (pvalue != null)
          {
            pvalue = pvalue.replace('-','_');
            request.setAttribute(pname, pvalue);
          }
        }
        //current server values are request attributes
        else if (pname.equals("CURRENT_SERVER_URL") ||
                 pname.equals("CURRENT_SERVER_NAME") ||
                 pname.equals("CURRENT_SERVER_PORT") ||
                 pname.equals("CURRENT_SERVER_SCHEME"))
        {
          request.setAttribute(pname, pvalue);
        }
        else
        {
          request.setParameter(pname, pvalue);
        }

      } //for.. set names

      //get the report metadata object
      ReportMetaData rmd = null;
      if (getExtraInfo)
      {
        // get the report metadata (title, description)
        rmd = MetaDataStore.getReportMetaData(reportPath);
      }

      if (rmd != null)
      {
        erm = new ExtendedReportMetadata(rmd.description, rmd.title);
      }
      else  //just create a new object
      {
        erm = new ExtendedReportMetadata();
      }

      //get the report parameters (if any)
      Vector reportParams = getReportParametersVector(report, request,
        getExtraInfo);
      if (reportParams != null)
      {
        ReportParameter [] rps = new ReportParameter[reportParams.size()];
        rps = (ReportParameter[]) reportParams.toArray(rps);
        erm.setReportParameters(rps);
      }

      //get the report context and the set of layout templates
      if (getExtraInfo)
      {
        ReportContext reportContext = report.getReportContext();
        String [] templateNames = reportContext.getTemplateNames();
        LayoutTemplate [] templates = null;
        if ((templateNames != null) && (templateNames.length > 0))
        {
          templates = new LayoutTemplate[templateNames.length];
          for (int i = 0; i < templateNames.length; i++)
          {
            templates[i] = reportContext.getTemplate(templateNames[i]);
          }
          erm.setTemplates(templates);
        }
      }

      //get history (saved report instances)
      Vector instances = getInstanceInfoVector(reportPath);
      if (instances != null)
      {
        ReportInstanceInfo [] instinfos = new ReportInstanceInfo[instances.size()];
        instinfos = (ReportInstanceInfo []) instances.toArray(instinfos);
        erm.setHistory(instinfos);
      }
    }
    else
    {
      Logger.log("XMLPServiceImpl.getReportMetadata...can't access report: " +
        reportPath, 4);
      throw new XMLPServiceException(REPORT_ACCESS_ERROR_MSG + reportPath);
    }

    Logger.log("Exiting XMLPServiceImpl.getReportMetadata", 2);
    return erm;
  } //getReportMetadata()

  /**
   * SOAP service method to create a SOAP session for a user already
   * authenticated by SSO
   *
   * @param ssoUsername name of the SSO authenticated user
   * @param domain name of the domain in which the user belongs
   *
   * @return a SOAP session token
   */
  public String ssoCreateSession(String ssoUsername, String domain)
  throws XMLPServiceException
  {
    Logger.log("Enter XMLPServiceImpl.ssoCreateSession", 2);

    XDOPrincipal user = null;
    synchronized (sSecurityHandler)
    {
      try
      {
        user = ((SecurityManagerImpl) SecurityHandler.getHandler()).getPrincipalWithSSO(
          ssoUsername);
      }
      catch (Exception  e)
      {
        Logger.log("Caught " + e.getClass().toString() + ", message=" +
          e.getMessage(), 6);
      }
    }

    GlobalUser.set(user);

    if (user == null)
    {
      throw new XMLPServiceException(CREATE_SESSION_FAILURE_MSG);
    }

    //create a session token using domain specified and username
    String token = createCallerSession(user, domain);

    Logger.log("Exiting XMLPServiceImpl.ssoCreateSession", 2);
    return token;
  } //ssoCreateSession()

  //create an association between the calling user and the service GlobalUser
  //and GlobalContext (if already set up)
  private String createCallerSession(XDOPrincipal user, String domain)
  {
    Logger.log("XMLPService.createCallerSession...if here things are looking ok", 1);

    String token = tokenize(domain, user.getName());

    //see if this token is already registered
    XDOPrincipal principal = TokenHolder.getPrincipal(token);
    if (principal == null)
    {
      //nope... add the principal to the session list... this will be used for
      //service authorization
      XDOPrincipal guser = (XDOPrincipal) GlobalUser.get();
      TokenHolder.addPrincipal(token, guser);
    }

    return token;
  } //createCallerSession()

  //private static util method to create a random session token for the principal
  private static String tokenize(String domain, String username)
  {
    byte[] bytes = new byte[32];
    synchronized (sTokenRandom)
    {
      sTokenRandom.nextBytes(bytes);
    }

    StringBuffer sb = new StringBuffer(bytes.length * 2);
    for (int i = 0; i < bytes.length; i++)
    {
      int b = bytes[i] & 0xff;
      if (b < 0x10)
      {
        sb.append('0');
      }
      sb.append(Integer.toHexString(b));
    }

    return sb.toString();
  } //tokenize()

  //this method will setup the caller to use the "XDOuser" assigned to the 
  //token.... essentially a security check for the service
  private XDOPrincipal setupCaller(String token)
  throws XMLPServiceException
  {
    //see if we have an associated "caller context"
    XDOPrincipal principal = TokenHolder.getPrincipal(token);
    if (principal == null)
    {
      //ok, throw exception: can't act as unknown user!
      GlobalUser.set(null);
      Logger.log("XMLPService.setupCaller...no service session found!", 
        4);
      throw new XMLPServiceException(INVALID_USER_MSG);
    }
    //otherwise, set up the caller
    GlobalUser.set(principal);
    return principal;
  } //setupCaller

  //method to get a list (Vector) of ReportInstanceInfo objects
  private Vector getInstanceInfoVector(String reportPath)
  {
    Vector riInfos = null;
    DataHandler dh = DataHandlerFactory.getDataHandler();

    try
    {
      //here's a trick to make sure the client is not "spoofed" to show all
      //instances for a report
      String username = null;
      XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
      if (!user.hasRole("XMLP_ADMIN"))
      {
        username = user.getName();
      }

      //get the jobs matching the report absolute path and only for the username
      //specified
      DataList jil = dh.getJobs(null, reportPath, username, 1, -1, null, false);
      if (jil != null)
      {
        riInfos = new Vector(jil.size());
        //foreach job, get the output matching success job runs
        Iterator jili = jil.iterator();
        while (jili.hasNext())
        {
          JobInfo ji = (JobInfo) jili.next();

          //username won't match unless access granted for this instance
          DataList oil = dh.getOutput(
                          null,   //output template type
                          ji.getJobId(),
                          username,
                          null,     //output locale
                          null,     //mimetype
                          1,  //status
                          -1,   //maxrows
                          "LAST_UPDATED",
                          true);   //ascending order
          if (oil != null)
          {
            Iterator oili = oil.iterator();
            //add every successful instance with available document data
            OutputInfo oi = null;
            while (oili.hasNext())
            {
              oi = (OutputInfo) oili.next();
              if (oi.getStatus() == 'S' &&
                  oi.isDocumentDataAvailable())
              {
                riInfos.add(new ReportInstanceInfo(new Integer(oi.getOutputId()),
                  oi.getDateLastUpdated()));
              }
            }
          }
        } //while iterate through jobs
      }
    }
    catch (Throwable t)
    {
      Logger.log(t, 6);
      //pass back an empty vector
      riInfos = new Vector(1);
    }
    return riInfos;
  } //getInstanceInfoVector()

  //method to return a vector of report parameters or null if no
  //parameters found
  private Vector getReportParametersVector(Report report,
                                           APIRequest request,
                                           boolean getExtraInfo)
  throws XMLPServiceException
  {
    if (report == null)
    {
      return null;
    }

    //loop through the report parameters to get name/prompt to value binding
    Vector params = null;
    String [] paramNames = report.getParameterNames();
    if (paramNames != null)
    {
      params = new Vector();
      try
      {
        Parameter p = null;
        String pname = null;
        String pPrompt = null;
        boolean hasAll = false;
        String [] labels = null;
        String [] values = null;
        String pDefValue = null;
        for (int i = 0; i < paramNames.length; i++)
        {
          p = report.getParameter(paramNames[i], request);
          ReportParameter rp = new ReportParameter();

          if (!p.isHidden())
          {
            pname = p.getName();
            pDefValue = p.getDefaultValue();
            
            Logger.log("=================", 1);
            Logger.log("Parameter name: " + pname, 1);
            Logger.log("Default value: " + pDefValue, 1);
            Logger.log("=================", 1);

            //populate the ReportParameter object
            rp.setName(pname);
            rp.setDefaultValue(pDefValue);

            if (p.isSelect())
            {
              SelectParameter sp = (SelectParameter) p;
              pPrompt = sp.getPrompt();
              hasAll = sp.hasAll();
              labels = sp.getLabels();
              values = sp.getValues();
              //...populate
              rp.setType("comboBox");
              rp.setLabel(pPrompt);
              rp.setHasAll(hasAll);
              if (getExtraInfo)
              {
                rp.setComboBoxLabels(labels);
                rp.setComboBoxValues(values);
              }
            }
            else if (p.isInput())
            {
              TextInputParameter tip = (TextInputParameter) p;
              pPrompt = tip.getPrompt();
              //.. populate
              rp.setType("text");
              rp.setLabel(pPrompt);
            }
            else
            {
              Logger.log("Encountered unexpected Parameter type, name: " +
                p.getName(), 5);
              continue;
            }
            params.addElement(rp);
          }
        }
      }
      catch (ReportException  re)
      {
        Logger.log("Caught ReportException, message=" + re.getMessage(),
          6);
        throw new XMLPServiceException(re, null, re.getMessage());
      }
    }
    return params;
  } //getReportParametersVector()

} //XMLPService
