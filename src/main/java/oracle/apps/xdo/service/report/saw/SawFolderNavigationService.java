/*
 * Answers folder-navigation requests against a SAW catalog on behalf of a named user. Each
 * navigation method takes a session service and a catalog service from their pools, impersonates
 * the user to get a session ID, lists or walks catalog items with getSubItems, then hands the
 * session and both services to logoffAndRelease. getAllFolderPaths and getAllFoldersXML collect
 * the folder tree under the user's home folder and "/shared", while getFolderChildrenXML lists one
 * level as resource XML that can be compressed. createNewReportXML, reached through
 * call("createNewReport"), writes a stub report definition that points at a SAW report path.
 */
package oracle.apps.xdo.service.report.saw;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.report.FolderNavigationService;
import oracle.apps.xdo.service.report.saw.wrapper.SawCatalogService;
import oracle.apps.xdo.service.report.saw.wrapper.SawItemInfo;
import oracle.apps.xdo.service.report.saw.wrapper.SawSessionService;
import oracle.apps.xdo.service.util.XMLUtil;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.util.XMLUtils;

public class SawFolderNavigationService extends FolderNavigationService {

  /**
   * Permission bits; each is a distinct power of two, so several can be OR-ed into one mask.
   */
  public final static int ITEM_PERM_NONE = 0x0;
  public final static int ITEM_PERM_READ = 0x1;
  public final static int ITEM_PERM_EXECUTE = 0x2;
  public final static int ITEM_PERM_WRITE = 0x4;
  public final static int ITEM_PERM_DELETE = 0x8;
  public final static int ITEM_PERM_CHANGE_PERM = 0x10;
  public final static int ITEM_PERM_TAKE_OWNERSHIP = 0x20;
  /**
   * Item attribute bits, also OR-able; getFolderChildrenXML tests item attributes against
   * combinations of them.
   */
  public final static int ITEM_ATTR_NONE = 0x0;
  public final static int ITEM_ATTR_READ_ONLY = 0x1;
  public final static int ITEM_ATTR_ARCHIVE = 0x2;
  public final static int ITEM_ATTR_HIDDEN = 0x4;
  public final static int ITEM_ATTR_SYSTEM = 0x8;


  public SawFolderNavigationService() throws Exception {
  }

  /**
   * Returns "/users" first, then the user's home folder and every folder below it, then "/shared"
   * and its subtree, each in depth-first pre-order, with the session logged off and both services
   * released before returning.
   */
  @Override
  public String[] getAllFolderPaths(String userName,String passwd) throws Exception {

    Logger.log("SawFolderNavigationService: getAllFolders called...",1);
    String sessionID  = null;
    SawSessionService sessionService = SawUtil.getPooledSawSessionService();
    SawCatalogService catalogService = SawUtil.getPooledSawCatalogService();
    sessionID = SawUtil.impersonate(userName,sessionService);
    Vector allFolders = new Vector();

    allFolders.addElement("/users");
    // The home folder uses the upper-cased name: user "jsmith" walks "/users/JSMITH".
    getFolderPaths(sessionID,"/users/"+userName.toUpperCase(),allFolders, catalogService);
    getFolderPaths(sessionID,"/shared",allFolders, catalogService);

    String[] allFoldersStr = new String[allFolders.size()];
    for (int i=0;i<allFolders.size();i++) {
       allFoldersStr[i] = (String)allFolders.elementAt(i);
    }
    Logger.log("SawFolderNavigationService: allFolders count is: "+allFoldersStr.length,1);

    logoffAndRelease(sessionID, sessionService, catalogService);
    return allFoldersStr;

  }

  /**
   * Appends path to allFolders unless it is the root "/", lists its children through the given
   * session and catalog service, and recurses into each folder child, so the vector ends up in
   * parent-before-child order.
   */
  public void getFolderPaths(String sessionID,String path,Vector allFolders,
                                                    SawCatalogService catalogService) throws Exception {
    Logger.log("SawFolderNavigationService: Get Folder Paths called with path: "+path,1);
    if (!path.equals("/")) {
      allFolders.addElement(path);
    }
    SawItemInfo[] itemInfos = null;
    // A listing failure is only logged and treated like an empty folder, so one unreadable folder
    // does not abort the walk of its siblings.
    try {
      int doNotShowTheseItemsMask = 0x7;
      // The sub-item parameters are set on the shared catalog service right before every listing,
      // including within recursive calls.
      catalogService.createSubItemsParams(0, doNotShowTheseItemsMask,1,1);
      itemInfos = catalogService.getSubItems(path,"*",false,null,sessionID);

    }
    catch (Exception e) {
      Logger.log("Got exception: "+e.getMessage(),1);
    }
    // if no children bail
    if (itemInfos == null) return;

    for (int i=0; i<itemInfos.length; i++) {
      SawItemInfo itemInfo = itemInfos[i];
      // type 0 is a folder
      if (itemInfo.getType() == 0) {
        getFolderPaths(sessionID,itemInfo.getPath(),allFolders,catalogService);
      }
    }

  }


  /**
   * Runs the same walk as getAllFolderPaths and releases the session before formatting, then wraps
   * each path as a resource of type "folder" whose name is the XML-escaped path.
   */
  @Override
  public String getAllFoldersXML(String userName,String passwd,String compressXML) throws Exception {

    Logger.log("SawFolderNavigationService: getAllFolders called...",1);
    String sessionID  = null;
    SawSessionService sessionService = SawUtil.getPooledSawSessionService();
    SawCatalogService catalogService = SawUtil.getPooledSawCatalogService();
    StringBuffer navigationData = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>\n");
    Logger.log("log into saw session... ",1);
    sessionID = SawUtil.impersonate(userName,sessionService);
    Logger.log("SAW session id: "+sessionID,1);
    Vector allFolders = new Vector();

    allFolders.addElement("/users");
    getFolderPaths(sessionID,"/users/"+userName.toUpperCase(),allFolders, catalogService);
    getFolderPaths(sessionID,"/shared",allFolders, catalogService);
    Logger.log("SawFolderNavigationService: allFolders count is: "+allFolders.size(),1);
    logoffAndRelease(sessionID, sessionService, catalogService);


    navigationData.append("<resources>\n");
    for (int i=0; i<allFolders.size(); i++) {
      String folder = (String) allFolders.elementAt(i);
      navigationData.append("  <resource>\n");
      navigationData.append("    <type>");
      navigationData.append("folder");
      navigationData.append("</type>\n");
      navigationData.append("    <name>");
      navigationData.append(XMLUtils.escapeXML(folder));
      navigationData.append("</name>\n");
      navigationData.append("  </resource>\n");
    }
    navigationData.append("</resources>\n");

    // Only the exact string "true" turns on compression; null or any other value returns the plain
    // XML text.
    if (compressXML != null && compressXML.equals("true")) {
      String compressedData = XMLUtil.compressXML(navigationData);
      return compressedData;
    }
    String data = navigationData.toString();
    Logger.log("Saw Folder Navigation Service: unencoded size = "+data.length(),1);
    return data;
  }

  /**
   * Produces one level of children for path as resource XML: two fixed entries for "/", one entry
   * for the current user's folder for "/users", and a filtered catalog listing for any other path.
   */
  @Override
  public String getFolderChildrenXML(String path,String userName,String passwd,String compressXML) throws Exception {
    Logger.log("SawFolderNavigationService: getFolderChildren called...",1);
    String sessionID = null;
    SawSessionService sessionService = SawUtil.getPooledSawSessionService();
    SawCatalogService catalogService = SawUtil.getPooledSawCatalogService();

    StringBuffer navigationData = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>\n");

    try {
      sessionID = SawUtil.impersonate(userName,sessionService);
      Logger.log("current user is: "+sessionService.getCurUser(sessionID),1);

      if (path.equals("/")) {
        String[] names = {"users", "shared"};
        navigationData.append("<resources>\n");
        for (int i=0; i<names.length; i++) {
            String absPath = "/"+names[i];
            appendResourceXML(navigationData, "folder",
                            names[i], absPath,
                            names[i],
                            "","","","");
        }
        navigationData.append("</resources>\n");
      }
      else if (path.equals("/users")) {
        // The user name is used as given here, so "jsmith" yields the path "/users/jsmith".
        String absPath = "/users/"+userName;
        navigationData.append("<resources>\n");
        appendResourceXML(navigationData, "folder",
                          userName, absPath,
                          userName,
                          "","","","");
        navigationData.append("</resources>\n");
      }
      else {
        int doNotShowTheseItemsMask = 0x7;
        catalogService.createSubItemsParams(0, doNotShowTheseItemsMask,1,1);
        SawItemInfo[] itemInfos = catalogService.getSubItems(path,"*",false,null,sessionID);
 
        // A null listing still yields an empty resources element.
        if (itemInfos != null) Logger.log("FolderNavigationService: children count is: "+itemInfos.length,1);
        navigationData.append("<resources>\n");
        for (int i=0; itemInfos != null && i<itemInfos.length; i++) {
          SawItemInfo itemInfo = itemInfos[i];

          String absPath = itemInfo.getPath();
          int itemAttribute = itemInfo.getAttributes();
          // Skips items whose attribute value is exactly 0x4 to 0x7 or 0xC to 0xF, that is every
          // value up to 0xF with the hidden bit set: 0x5 (hidden and read-only) is skipped, 0x1
          // (read-only alone) is kept.
          if (itemAttribute == ITEM_ATTR_HIDDEN ||
              itemAttribute == 0x5 || 
              itemAttribute == 0x6 ||
              itemAttribute == 0x7 ||
              itemAttribute == 0xC ||
              itemAttribute == 0xD ||
              itemAttribute == 0xE ||
              itemAttribute == 0xF 
              ) {
             Logger.log("found hidden item: "+itemInfo.getCaption()+" with attr: "+itemAttribute,1);
             continue;
          }

          // Items of any type other than 0 or 2 reach appendResourceXML with a null type.
          String objectType = null;
          // type 0 is a folder, type 2 is a catalog object such as a report
          if (itemInfo.getType() == 0) {
            objectType = "folder";
          }
          else if (itemInfo.getType() == 2) {
            String objectSig = itemInfo.getSignature();
            Logger.log("Object signature is: "+objectSig,1);
            // Among type-2 objects only those with signature "queryitem1" are listed as reports;
            // every other signature is skipped.
            if (!(objectSig.equals("queryitem1"))) {
              continue;
            }
            objectType = "report";
          }

          String title= "";
          String description = "";
          String owner = "";
          String name = itemInfo.getCaption();
          // Title, description and owner are sent empty, and the created and last-modified times
          // are passed as millisecond counts from Calendar.getTimeInMillis.
          appendResourceXML(navigationData, objectType,
                            name, absPath,
                            title, description,
                            String.valueOf(itemInfo.getCreated().getTimeInMillis()), 
                            String.valueOf(itemInfo.getLastModified().getTimeInMillis()), owner);
        }
        navigationData.append("</resources>\n");
      }
    }
    finally {
      // The session is logged off and both services go back to their pools even when a call above
      // fails.
      logoffAndRelease(sessionID, sessionService, catalogService);
    }


    // Compression happens only after the session and services have been released, and only for the
    // exact value "true".
    if (compressXML != null && compressXML.equals("true")) {
      String compressedData = XMLUtil.compressXML(navigationData);
      return compressedData;
    }
    String data = navigationData.toString();
    Logger.log("Report Service: unencoded size = "+data.length(),1);
    return data;
  }

  /**
   * Logs the session off, when there is one, then returns both services to their pools even when
   * the logoff fails.
   */
  private void logoffAndRelease(String sessionID, SawSessionService sessionService,
                                SawCatalogService catalogService) throws Exception {
    try {
      if (sessionID != null) {
        sessionService.logoff(sessionID);
      }
    }
    finally {
      SawUtil.releaseFromPool(catalogService);
      SawUtil.releaseFromPool(sessionService);
    }
  }

  /**
   * Authenticates the user, derives the target path "<outputDirectory>/<name>/<name>.xdo" from the
   * last segment of sawReportPath, and creates a report definition there only if no resource
   * exists yet; the path is returned either way, so a repeat call leaves an existing definition
   * untouched.
   */
  public String createNewReportXML(String userName,String passwd,String sawReportPath,String outputDirectory) throws Exception {
    Logger.log("SawFolderNavigationService: createNewReportXML called...",1);
    Logger.log("saw report path: "+sawReportPath,1);
    Logger.log("output directory: "+outputDirectory,1);

    ResourceProvider resourceProvider = null;
    // Authentication, setting GlobalUser and the provider lookup happen while holding the lock on
    // sSecurityHandler, so they are serialized with any other code locking that object.
    synchronized (sSecurityHandler) {
      try {
        XDOPrincipal  user= getXDOPrincipal(userName, passwd);
        GlobalUser.set(user);
      } catch (Exception ex) {
        GlobalUser.set(null);
        throw new RuntimeException("Invalid User Name or Password!");
      }
      resourceProvider = GlobalContext.getResourceProvider();
    }


    // Example: "/shared/Sales/Q1" with output directory "/Reports" gives report name "Q1" and path
    // "/Reports/Q1/Q1.xdo"; a path with no slash is used whole as the name.
    int lastIndexOfSlash = sawReportPath.lastIndexOf("/");
    String xdoReportPath = null;
    String reportName = null;
    if (lastIndexOfSlash != -1) {
      reportName = sawReportPath.substring(lastIndexOfSlash + 1);
    }
    else {
      reportName = sawReportPath;
    }
    xdoReportPath = outputDirectory + "/" + reportName + "/" + reportName + ".xdo";
    // A null resource means nothing exists at that path yet.
    Resource xdoFileResource = resourceProvider.getResource(xdoReportPath);
    if (xdoFileResource == null) {
      
      // The definition holds a single data set "data" whose answer element carries the SAW report
      // path; the name and path are XML-escaped wherever they appear.
      StringBuffer newReportDefinition = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>\n");
      newReportDefinition.append("<report version=\"1.1\" xmlns=\"http://xmlns.oracle.com/oxp/xmlp\">");
      newReportDefinition.append("<title>"+XMLUtils.escapeXML(reportName)+"</title>");
      newReportDefinition.append("<description>This report references a remote Answers Server. The report is located in: ");
      newReportDefinition.append(XMLUtils.escapeXML(sawReportPath));
      newReportDefinition.append(".</description>");
      newReportDefinition.append("<properties>");
      newReportDefinition.append("<property name=\"showControls\" value=\"true\"/>");
      newReportDefinition.append("<property name=\"online\" value=\"true\"/>");
      newReportDefinition.append("<property name=\"parameterColumns\" value=\"2\"/>");
      newReportDefinition.append("<property name=\"openLinkInNewWindow\" value=\"true\"/>");
      newReportDefinition.append("</properties>");
      newReportDefinition.append("<dataModel defaultDataSet=\"data\">");
      newReportDefinition.append("<dataSet id=\"data\">");
      newReportDefinition.append("<answer cacheLOVs=\"true\">");
      newReportDefinition.append("<reportPath>"); //begin reportPath
      newReportDefinition.append(XMLUtils.escapeXML(sawReportPath));
      newReportDefinition.append("</reportPath>"); //end reportPath
      newReportDefinition.append("</answer>");
      newReportDefinition.append("</dataSet>");
      newReportDefinition.append("</dataModel>");
      newReportDefinition.append("</report>");
      
      // Encoded as UTF-8 to match the encoding declared in the XML prolog.
      byte[] reportDefinitionBytes = newReportDefinition.toString().getBytes("utf-8");
      ByteArrayInputStream bais = new ByteArrayInputStream(reportDefinitionBytes);
      resourceProvider.createReport(xdoReportPath,bais);
      bais.close();
    }
    
    return xdoReportPath;
  }

  /**
   * "createNewReport" expects args in the order user name, password, SAW report path, output
   * directory, and returns the .xdo path; every other method goes to the superclass.
   */
  @Override
  public Object call(String method,String[] args,String contextID) throws Exception {

    if (method.equals("createNewReport")) {
      return createNewReportXML(args[0],args[1],args[2],args[3]);
    }
    return super.call(method,args,contextID);


  }

}
