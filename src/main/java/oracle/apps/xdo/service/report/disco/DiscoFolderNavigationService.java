/*
 * Browses a remote Discoverer catalog through its web-service port and turns the results into XML
 * for a report-navigation client, or into a new report definition file. Requests arrive through
 * call, which picks a handler by method name and passes the positional string arguments on. Each
 * XML handler first checks the user name and password while holding the shared sSecurityHandler
 * lock and stores the principal in GlobalUser. It then opens a Discoverer session, reads folders,
 * connections or workbook details, and logs the session out before building the output. Folder
 * listings are collected depth-first by the recursive getFolderPaths into a Vector that the
 * callers share.
 */
package oracle.apps.xdo.service.report.disco;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.report.FolderNavigationService;
import oracle.apps.xdo.service.report.disco.impl.DiscoInterfacePortType;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_Connection;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ConnectionKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ConnectionList;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_FolderEntry;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_FolderEntryList;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_FolderEntryPath;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_SessionKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_UserCredential;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_Workbook;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_Worksheet;
import oracle.apps.xdo.service.util.XMLUtil;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.metadata.MetaDataStore;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.util.XMLUtils;

public class DiscoFolderNavigationService extends FolderNavigationService {
  
  public DiscoFolderNavigationService() throws Exception {
    
  }
  
  @Override
  public String[] getAllFolderPaths (String userName, String connectionKey) throws Exception {
    // Returns the root "/" followed by every folder path below it, in depth-first order. The
    // session is logged in with the credential DiscoUtil resolves for userName alone; no password
    // is involved here.
    Logger.log("DiscoFolderNavigationService: getAllFolders called...", 1);
    
    Vector allFolders = new Vector();
    DiscoInterfacePortType discoService = null;
    Oracle_discoverer_applications_ws_model_bean_UserCredential credential = null;
    Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey = null;
    String[] allFoldersStr = null;
    
    try {
      discoService = DiscoUtil.getPooledDiscoService();
      credential = DiscoUtil.getCredentialForUser(userName);
      sessionKey = discoService.login(credential, null);
      // The root is added here because getFolderPaths never adds "/" itself, so this list starts
      // with "/" and getAllFoldersXML's list does not.
      allFolders.addElement("/");
      this.getFolderPaths(sessionKey, connectionKey, "/", allFolders, discoService);
      //convert folders from the vector to string array
      allFoldersStr = new String[allFolders.size()];
      for (int i = 0; i < allFolders.size(); i++) {
        allFoldersStr[i] = (String) allFolders.elementAt(i);
      }
      Logger.log("DiscoFolderNavigationService: allFolders count is: " + allFoldersStr.length, 1);
    } catch (Exception e) {
      throw e;
    } finally {
      // Logout sits in an inner try so the pooled service is handed back to the pool even when
      // logout throws. A service whose login failed is still released, just without a logout.
      if (discoService != null) {
        try {
          if (sessionKey != null) {
            discoService.logout(sessionKey);
          }
        } finally {
          DiscoUtil.releaseFromPool(discoService);
        }
      }
    }
    return allFoldersStr;
  }
  
  
  
  /**
   * Recursively collects the folder paths below the given path.
   */
  public void getFolderPaths(
    Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
    String connectionKey, String path, Vector allFolders,
    DiscoInterfacePortType discoService) throws Exception {
    // Adds path to allFolders unless it is the root, then recurses into each child entry whose
    // type is "folder". The case of the type does not matter. The Vector grows in place and is
    // shared across all levels of the recursion. path must start with "/": the first character is
    // cut off to form the catalog path, so "/" is sent as the empty path.
    int i;
    String nextPath;
    //call getFolderEntryList here to get all children of the path
    Logger.log("DiscoFolderNavigationService: Get Folder Paths called with path: " + path, 1);
    if (!path.equals("/")) {
      allFolders.addElement(path);
    }
    
    Oracle_discoverer_applications_ws_model_bean_ConnectionKey cKey =
      new Oracle_discoverer_applications_ws_model_bean_ConnectionKey(connectionKey);
    Oracle_discoverer_applications_ws_model_bean_FolderEntryPath fPath =
      new Oracle_discoverer_applications_ws_model_bean_FolderEntryPath(path.substring(1));
    Oracle_discoverer_applications_ws_model_bean_FolderEntryList catalogList =
      discoService.getFolderEntryList(sessionKey, cKey, fPath);
    
    Oracle_discoverer_applications_ws_model_bean_FolderEntry[] catalogItems =
      catalogList.getFolderEntries();
    
    for (i = 0; i < catalogItems.length; i++) {
      Oracle_discoverer_applications_ws_model_bean_FolderEntry catalogItem = catalogItems[i];
      // Only folders are listed and walked; workbooks and other entries are skipped.
      if (!catalogItem.getType().getType().equalsIgnoreCase("folder")) continue;
      String itemName = catalogItem.getName().getName();
      
      // build path using item information
      nextPath = null;
      // Avoids a double slash at the root. Under "/" a child "Sales" becomes "/Sales", and under
      // "/Sales" a child "Q1" becomes "/Sales/Q1".
      if (path.equals("/")) {
        nextPath = path + itemName;
      }
      else {
        nextPath = path + "/" + itemName;
      }
      
      //recursively call passing in the child folder to get children
      this.getFolderPaths(sessionKey, connectionKey, nextPath, allFolders, discoService);
    }
  }
  
  /**
   * Returns every folder below the root as a resource element in a resources document. Unlike
   * getAllFolderPaths, the root "/" is not in the list. passwd is used only for the principal
   * check; the Discoverer login uses the stored credential for userName.
   */
  public String getAllFoldersXML(
    String userName, String passwd, String compressXML, String connectionKey) throws Exception {
    Logger.log("DiscoFolderNavigationService: getAllFolders called...", 1);
    
    StringBuffer navigationData = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>\n");
    
    // The lookup and the GlobalUser update run under the shared handler lock. On any failure the
    // stored user is cleared first, so no earlier principal is left behind, and the cause is
    // replaced by a generic RuntimeException.
    synchronized (sSecurityHandler) {
      try {
        XDOPrincipal user = getXDOPrincipal(userName, passwd);
        GlobalUser.set(user);
      }
      catch (Exception e) {
        GlobalUser.set(null);
        throw new RuntimeException("Invalid User Name or Password!");
      }
    }
    
    Vector allFolders = new Vector();
    DiscoInterfacePortType discoService = null;
    Oracle_discoverer_applications_ws_model_bean_UserCredential credential = null;
    Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey = null;
    
    try {
      discoService = DiscoUtil.getPooledDiscoService();
      credential = DiscoUtil.getCredentialForUser(userName);
      sessionKey = discoService.login(credential, null);
      getFolderPaths(sessionKey, connectionKey, "/", allFolders, discoService);
      Logger.log("DiscoFolderNavigationService: allFolders count is: " + allFolders.size(), 1);
    } catch (Exception e) {
      throw e;
    } finally {
      if (discoService != null) {
        try {
          if (sessionKey != null) {
            discoService.logout(sessionKey);
          }
        } finally {
          DiscoUtil.releaseFromPool(discoService);
        }
      }
    }
    
    navigationData.append("<resources>\n");
    for (int i = 0; i < allFolders.size(); i++) {
      String folder = (String) allFolders.elementAt(i);
      // The full folder path is passed in both the second and fourth positions, with null in the
      // third.
      this.appendResourceXML(
        navigationData, "folder", folder, null, folder, "", "", "", "");
    }
    navigationData.append("</resources>\n");
    
    // Compression is applied only when the flag is exactly "true", which is case-sensitive; any
    // other value, or null, returns the plain string.
    if ((compressXML != null) && (compressXML.equals("true"))) {
      String compressedData = XMLUtil.compressXML(navigationData);
      return compressedData;
    }
    else {
      String data = navigationData.toString();
      Logger.log("Disco Folder Navigation Service: unencoded size = "+data.length(), 1);
      return data;
    }
  }

  /**
   * Lists only the direct children of somePath on the given connection, in whatever type each
   * entry reports, not just folders. The session comes from DiscoUtil's own session helpers rather
   * than the pooled port, and it is logged out before the XML is built.
   */
  public String getFolderChildrenXML(
    String connection, String somePath, String userName, String passwd, String compressXML)
    throws Exception {
    Logger.log("DiscoFolderNavigationService: getFolderChildren called...", 1);
    
    StringBuffer navigationData = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>\n");
    
    synchronized (sSecurityHandler) {
      try {
        XDOPrincipal user = getXDOPrincipal(userName, passwd);
        GlobalUser.set(user);
      }
      catch (Exception e) {
        GlobalUser.set(null);
        throw new RuntimeException("Invalid User Name or Password!");
      }
    }

    Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey = null;
    DiscoFolderEntry[] entries = null;
    try {
      sessionKey = DiscoUtil.getValidSessionKey(userName, null);
      entries = DiscoUtil.getFolderEntries(sessionKey, connection, somePath);
    }
    finally {
      if (sessionKey != null)
        DiscoUtil.logout(sessionKey);
    }

    navigationData.append("<resources>\n");
    for (int i = 0; i < entries.length; i++) {
      DiscoFolderEntry entry = entries[i];
      this.appendResourceXML(
        navigationData, entry.getType(),
        entry.getName(), entry.getPath(),
        entry.getName(), "", "", "", "");
    }
    navigationData.append("</resources>");
    
    if ((compressXML != null) && (compressXML.equals("true"))) {
      String compressedData = XMLUtil.compressXML(navigationData);
      return compressedData;
    }
    else {
      String data = navigationData.toString();
      Logger.log("Report Service: unencoded size = "+data.length(), 1);
      return data;
    }
  }
  
  
  /**
   * Creates a report definition that points to one Discoverer worksheet. It returns the report
   * path whether the file was just written or already existed. discoAbsPath holds a connection key
   * plus a worksheet path. The connection, workbook and worksheet names found over the session
   * feed the file name and the description text.
   */
  public String createNewReportXML(
    String userName, String passwd, String discoAbsPath, String outputDirectory)
    throws Exception {
    Logger.log("DiscoFolderNavigationService: createNewReportXML called...", 1);
    Logger.log("disco report path: " + discoAbsPath, 1);
    Logger.log("output directory: " + outputDirectory, 1);

    ResourceProvider resourceProvider = null;
    
    synchronized (sSecurityHandler) {
      try {
        XDOPrincipal user = getXDOPrincipal(userName, passwd);
        GlobalUser.set(user);
      }
      catch (Exception e) {
        GlobalUser.set(null);
        throw new RuntimeException("Invalid User Name or Password!");
      }
      // The resource provider is read inside the lock, right after the principal is set, so it is
      // looked up for the user just authenticated.
      resourceProvider = GlobalContext.getResourceProvider();
    }
    
    Oracle_discoverer_applications_ws_model_bean_ConnectionKey connectionKey =
      DiscoUtil.getConnectionKey(discoAbsPath);
    String pathOnly = DiscoUtil.removeConnectionKeyFromPath(discoAbsPath);
    
    //following will be used to obtain the report file name
    String connectionName = null;
    String pathName = null;
    String workbookName = null;
    String worksheetName = null;
    
    //log in user
    DiscoInterfacePortType discoService = null;
    Oracle_discoverer_applications_ws_model_bean_UserCredential credential = null;
    Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey = null;
  
    try {
      discoService = DiscoUtil.getPooledDiscoService();
      credential = DiscoUtil.getCredentialForUser(userName);
      sessionKey = discoService.login(credential, null);
      Logger.log("DiscoService Session Key obtained", 1);
      
      // get connection list and get the connection name
      Oracle_discoverer_applications_ws_model_bean_ConnectionList connectionListing =
        discoService.getConnectionList(sessionKey);
      Oracle_discoverer_applications_ws_model_bean_Connection[] connections =
        connectionListing.getConnections();
      // Matches on the connection key string. If no connection matches, connectionName stays null.
      for(int i = 0; i < connections.length; i++) {
        Oracle_discoverer_applications_ws_model_bean_Connection connection = connections[i];
        if (connectionKey.getKey().equals(connection.getConnectionKey().getKey())){
          connectionName = connection.getConnectionName().getName();
          Logger.log("Connection: " +connectionName+ ", Key: "+ connectionKey, 1);
          break;
        }
      }
      
      //get workbook name
      Oracle_discoverer_applications_ws_model_bean_Workbook workbook =
        DiscoUtil.getWorkbook(sessionKey, connectionKey, DiscoUtil.getParentPath(discoAbsPath),
        discoService);
      workbookName = workbook.getName().getName();
      
      //get worksheet name
      String worksheetKey = pathOnly.substring(1);
      Oracle_discoverer_applications_ws_model_bean_Worksheet[] worksheets =
        workbook.getWorksheets();
      for (int i = 0; i < worksheets.length; i++) {
        Oracle_discoverer_applications_ws_model_bean_Worksheet worksheet = worksheets[i];
        String currentWorksheetKey = worksheet.getKey().getKey();
        Logger.log(
          "DiscoUtil: getWorksheet check worksheet: "+currentWorksheetKey+" with: "+worksheetKey,
          1);
        if (currentWorksheetKey.equals(worksheetKey)) {
          worksheetName = worksheet.getName().getName();
        }
      }
      
      //construct the pathName
      int wbIndex = pathOnly.lastIndexOf('/', (pathOnly.lastIndexOf('/') - 1));
      String folder = pathOnly.substring(0, wbIndex + 1);
      pathName = folder + workbookName + "/" + worksheetName;
    } catch (Exception e) {
      throw e;
    } finally {
      if (discoService != null) {
        try {
          if (sessionKey != null) {
            discoService.logout(sessionKey);
          }
        } finally {
          DiscoUtil.releaseFromPool(discoService);
        }
      }
    }
    
    //generate the report path to write the definition into
    String reportName = workbookName + "." + worksheetName;
    // replace invalid characters with underscores
    for (int i = 0; i < reportName.length(); i++) {
      char c = reportName.charAt(i);
      if ((c == '"') || (c == '\'') || (c == '~') || (c == '>') || (c == '<') ||
        (c == '&') || (c == '%') || (c == '+') || (c == '|') || (c == '/') || (c == '\\')) {
        reportName = reportName.replace(c, '_');
      }
    }
    // The report gets its own folder named after itself. For output directory "/Reports" and name
    // "WB.WS", the path is "/Reports/WB.WS/WB.WS.xdo".
    String xdoReportPath = outputDirectory + "/" + reportName + "/" +  reportName + ".xdo";
    // The path is rejected before any lookup or write if any slash- or backslash-separated segment
    // is exactly "..".
    if (hasParentSegment(xdoReportPath)) {
      throw new IllegalArgumentException("Invalid report path: " + xdoReportPath);
    }
    Resource xdoFileResource = resourceProvider.getResource(xdoReportPath);
    
    //if report does not exist then generate the report definition
    //and write the definition to a new report file
    if (xdoFileResource == null) {
      StringBuffer newReportDefinition = new StringBuffer(
        "<?xml version='1.0' encoding='UTF-8'?>\n");
      newReportDefinition.append(
        "<report version=\"1.1\" xmlns=\"http://xmlns.oracle.com/oxp/xmlp\">\n");
      newReportDefinition.append("   <title>" + reportName + "</title>\n");
      newReportDefinition.append(
      "   <description>This report references a remote Discoverer Worksheet. Connection: ");
      // Names and paths that come from Discoverer or from the caller are escaped before they go
      // into element text.
      newReportDefinition.append(XMLUtils.escapeXML(connectionName));
      newReportDefinition.append(", Worksheet: ");
      newReportDefinition.append(XMLUtils.escapeXML(pathName));
      newReportDefinition.append(".</description>\n");
      newReportDefinition.append("   <properties>\n");
      newReportDefinition.append("      <property name=\"showControls\" value=\"true\"/>\n");
      newReportDefinition.append("      <property name=\"online\" value=\"true\"/>\n");
      newReportDefinition.append("      <property name=\"parameterColumns\" value=\"2\"/>\n");
      newReportDefinition.append("      <property name=\"openLinkInNewWindow\" value=\"true\"/>\n");
      newReportDefinition.append("      <property name=\"autoRun\" value=\"false\"/>\n");
      newReportDefinition.append("   </properties>\n");
      newReportDefinition.append("   <dataModel defaultDataSet=\"data\">\n");
      newReportDefinition.append("      <dataSet id=\"data\">\n");
      newReportDefinition.append("         <disco>\n");
      newReportDefinition.append("            <reportPath>");
      newReportDefinition.append(XMLUtils.escapeXML(discoAbsPath));
      newReportDefinition.append("</reportPath>\n");
      newReportDefinition.append("            <connection>");
      newReportDefinition.append(XMLUtils.escapeXML(connectionName));
      newReportDefinition.append("</connection>\n");
      newReportDefinition.append("            <worksheet>");
      newReportDefinition.append(XMLUtils.escapeXML(pathName));
      newReportDefinition.append("</worksheet>\n");
      newReportDefinition.append("         </disco>\n");
      newReportDefinition.append("      </dataSet>\n");
      newReportDefinition.append("   </dataModel>\n");
      newReportDefinition.append("</report>");
      
      //write out generated report definition to new report file
      byte[] reportDefinitionBytes = newReportDefinition.toString().getBytes("utf-8");
      ByteArrayInputStream bais = new ByteArrayInputStream(reportDefinitionBytes);
      
      // The report is written first and the metadata is updated from that path afterwards. The
      // stream is closed only after both calls succeed.
      resourceProvider.createReport(xdoReportPath, bais);
      MetaDataStore.updateReportMetaData(xdoReportPath);
      bais.close();      
    } 
    
    return xdoReportPath;
  }


  /**
   * Splits on both '/' and '\' and returns true only for a segment that is exactly "..". For
   * example, "out/../x" is true, while "a..b" and "..." are false.
   */
  private static boolean hasParentSegment(String path) {
    String[] segments = path.split("[/\\\\]");
    for (int i = 0; i < segments.length; i++) {
      if (segments[i].equals("..")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns each Discoverer connection visible to userName as a connection element with an escaped
   * name and key. The same principal check and lock are used as in the other handlers, and the
   * session is logged out before the XML is built.
   */
  public String getConnectionsListXML(
    String userName, String passwd, String compressXML) throws Exception {
    Logger.log("DiscoFolderNavigationService: getConnectionsListXML called...", 1);
    
    StringBuffer connectionsXML = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>\n");
    
    synchronized (sSecurityHandler) {
      try {
        XDOPrincipal user = getXDOPrincipal(userName, passwd);
        GlobalUser.set(user);
      }
      catch (Exception e) {
        GlobalUser.set(null);
        throw new RuntimeException("Invalid User Name or Password!");
      }
    }
    
    Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey = null;
    Oracle_discoverer_applications_ws_model_bean_Connection[] connArray = null;
    try {
      sessionKey = DiscoUtil.getValidSessionKey(userName, null);
      connArray = DiscoUtil.getConnectionList(sessionKey);
    }
    finally {
      if (sessionKey != null)
        DiscoUtil.logout(sessionKey);
    }
    
    connectionsXML.append("<connections>");
    for (int i = 0; i < connArray.length; i++) {
      Oracle_discoverer_applications_ws_model_bean_Connection connection = connArray[i];
      connectionsXML.append("<connection>");
      connectionsXML.append("<name>");
      connectionsXML.append(XMLUtils.escapeXML(connection.getConnectionName().getName()));
      connectionsXML.append("</name>");
      connectionsXML.append("<key>");
      connectionsXML.append(XMLUtils.escapeXML(connection.getConnectionKey().getKey()));
      connectionsXML.append("</key>");
      connectionsXML.append("</connection>");
    }
    connectionsXML.append("</connections>");
    
    if ((compressXML != null) && (compressXML.equals("true"))) {
      String compressedData = XMLUtil.compressXML(connectionsXML);
      return compressedData;
    }
    else {
      String data = connectionsXML.toString();
      Logger.log("Report Service: unencoded size = "+data.length(), 1);
      return data;
    }
  }

  @Override
  public Object call(String method, String[] args, String contextID) throws Exception {
    // Arguments are positional and not bounds-checked here. createNewReport expects user,
    // password, Discoverer path and output directory. getConnectionsList expects user, password
    // and compress flag.
    if (method.equals("createNewReport"))
      return createNewReportXML(args[0], args[1], args[2], args[3]);
    else if (method.equals("getConnectionsList"))
      return getConnectionsListXML(args[0], args[1], args[2]);
    else if (method.equals("getAllFolders")) {
      // A getAllFolders call with any other argument count is not handled here and falls through
      // to the superclass.
      if(args.length == 4) {
        return getAllFoldersXML(args[0], args[1], args[2], args[3]);
      }
    } 
    else if (method.equals("getFolderChildren"))
      return getFolderChildrenXML(args[4], args[0], args[1], args[2], args[3]);
    // Method names not matched above are delegated to the superclass implementation.
    return super.call(method, args, contextID);
  }
  
}
