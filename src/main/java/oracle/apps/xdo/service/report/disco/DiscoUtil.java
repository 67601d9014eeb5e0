/*
 * Talks to a Discoverer web service through pooled service stubs to browse catalog folders,
 * workbooks and worksheets, read worksheet parameters and their value lists, manage sessions, and
 * stream a worksheet query's XML rows to an output stream. Most public methods borrow a stub from
 * the static pool, call the service and hand the stub back in a finally block; getWorkbook,
 * isFolderPath and getWorksheetList instead use a stub the caller passes in and leave its release
 * to the caller. Paths travel as strings such as DiscoConnection[key]/folder/workbook/worksheet,
 * and small string helpers split them into connection keys, parent paths and item names. Two
 * static Hashtables shared by all threads remember which paths are folders and which workbook key
 * belongs to a path, so later calls can skip a server round trip. The report flow resolves the
 * worksheet key, builds parameter selections, submits the query, polls its status, then feeds each
 * fetched XML chunk to one data handler before closing it.
 */
package oracle.apps.xdo.service.report.disco;

import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.report.disco.impl.DiscoInterfaceBindingStub;
import oracle.apps.xdo.service.report.disco.impl.DiscoInterfacePortType;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_Connection;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ConnectionKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ConnectionList;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_FolderEntry;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_FolderEntryList;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_FolderEntryPath;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_GUID;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_Parameter;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterList;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterSelect;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterSelectList;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterValue;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterValueList;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_QueryKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_QueryOption;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_QueryResult;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_QueryStatus;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ResultType;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_SSOUsername;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_SessionKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_UserCredential;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_Workbook;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_WorkbookKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_Worksheet;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_WorksheetKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_WorksheetList;
import oracle.apps.xdo.service.report.disco.impl.WsiLocator;
import oracle.apps.xdo.service.util.XMLUtil;
import oracle.apps.xdo.servlet.GlobalContext;

/**
 * Utility methods for the Discoverer report service
 */
public class DiscoUtil
{
  /**
   * Used by getDiscoServerEndpoint when the configured suffix is null or empty, so the endpoint
   * then ends in /discoverer/wsi.
   */
  public static String DEFAULT_DISCO_URL_SUFFIX = "discoverer/wsi";

  /**
   * Fallback port when the configured one is null or empty, so a bare host name yields host:80.
   */
  public static String DEFAULT_DISCO_PORT = "80";

  /**
   * Fallback scheme when the configured protocol is null or empty.
   */
  public static String DEFAULT_DISCO_PROTOCOL = "http";

  /**
   * Compared case-insensitively with a parameter's type; for an indexed parameter each chosen
   * value is passed as the second ParameterValue argument, for any other type as the first.
   */
  public static final String PARAM_TYPE_INDEXED = "indexed";

  /**
   * The polling loop ends only when the trimmed status equals this text exactly, case included.
   */
  public static final String QUERY_READY_STATUS = "Results ready";

  /**
   * Matched case-insensitively against the trimmed status; on a match the report flow throws a
   * RuntimeException instead of polling again.
   */
  public static final String QUERY_FAILED_STATUS = "Failed";

  protected static Hashtable sGUIDCache = null;

  /**
   * One pool shared by all threads; each method here that borrows from it returns the stub in a
   * finally block, so a failing service call does not keep the stub out of the pool.
   */
  protected static DiscoServicePool
    sDiscoServicePool = new DiscoServicePool();

  /**
   * Wraps the user name as an SSO user name inside a new credential; any failure while building it
   * is logged with its message and stack trace, then rethrown unchanged. Declared synchronized, so
   * concurrent callers take turns on the class lock.
   */
  public static synchronized Oracle_discoverer_applications_ws_model_bean_UserCredential
    getCredentialForUser(String userName) throws Exception
  {
    try
    {
      Oracle_discoverer_applications_ws_model_bean_UserCredential credential =
        new Oracle_discoverer_applications_ws_model_bean_UserCredential
        (new Oracle_discoverer_applications_ws_model_bean_SSOUsername(userName),
        new Oracle_discoverer_applications_ws_model_bean_GUID(""));
      return credential;
    }
    catch(Exception exc)
    {
      Logger.log("DiscoUtil getCredentialForUser Error: " + exc.getMessage(),
                 1);
      Logger.log(exc);
      throw exc;
    }
  }

  /**
   * Returns the text between the first "[" and the next "]", e.g. "DiscoConnection[abc]/f/wb"
   * gives key "abc". Returns null when either bracket is missing, and an empty key for "[]".
   */
  public static Oracle_discoverer_applications_ws_model_bean_ConnectionKey
    getConnectionKey(String somePath)
  {
    int indexOfBracket = somePath.indexOf("[");
    if(indexOfBracket != -1)
    {
      int indexOfEndBracket = somePath.indexOf("]", indexOfBracket);
      if(indexOfEndBracket != -1)
      {
        return new Oracle_discoverer_applications_ws_model_bean_ConnectionKey(somePath.substring(indexOfBracket+1,
                                                                                                 indexOfEndBracket));
      }
    }
    return null;
  }

  /**
   * Returns the slash-prefixed part from the first slash up to the last one, dropping any
   * connection prefix. Traces: "DiscoConnection[abc]/f/wb" gives "/f"; "/wb" gives "/"; "/" and
   * "abc/" give null because their only slash is the last character; a path with no slash gives
   * null. isFolderPath treats a null parent as the catalog root.
   */
  public static String getParentPath(String aPath)
  {
    int indexOfFirstSlash = aPath.indexOf("/");
    int indexOfLastSlash = aPath.lastIndexOf("/");
    if(indexOfFirstSlash != -1 &&
       indexOfLastSlash != -1)
    {
      if(indexOfFirstSlash == indexOfLastSlash)
      {
        if(indexOfFirstSlash == (aPath.length()-1))
        {
          return null;
        }
        else
        {
          return "/";
        }
      }
      // else we have at least one slash and a length of at least 2
      return aPath.substring(indexOfFirstSlash, indexOfLastSlash);
    }
    return null;
  }

  /**
   * Strips everything before the first slash, so "DiscoConnection[abc]/f/wb" becomes "/f/wb" and
   * "DiscoConnection[abc]/" becomes "/". A string with no slash, including an empty one, comes
   * back unchanged; getFolderEntries then maps an empty result to "/".
   */
  public static String removeConnectionKeyFromPath(String somePath)
  {
    int indexOfFirstSlash = somePath.indexOf("/");
    if(indexOfFirstSlash == -1)
    {
      return somePath;
    }
    if(indexOfFirstSlash == (somePath.length()-1))
    {
      return "/";
    }
    return somePath.substring(indexOfFirstSlash);
  }

  /**
   * Borrows a pooled stub, loads the workbook at the parent path and scans its worksheets for one
   * whose key equals the path after the first slash. For "/f/wb/ws" it loads workbook "/f/wb" and
   * compares each key with "f/wb/ws". Returns null when the workbook or a matching worksheet is
   * not found; the stub is released in every case.
   */
  public static Oracle_discoverer_applications_ws_model_bean_Worksheet
    getWorksheet
    (Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
     Oracle_discoverer_applications_ws_model_bean_ConnectionKey
     connectionKey, String somePath) throws Exception
  {
    DiscoInterfacePortType discoService = null;
    try
    {
      discoService = DiscoUtil.getPooledDiscoService();
      // somePath has the form workbook/worksheet
      String workbookPath = getParentPath(somePath);
      String worksheetKey = getWorksheetOnlyPath(somePath);
      Logger.log("DiscoUtil: getWorksheet workbook path is: " + workbookPath,
                 1);
      Logger.log("DiscoUtil: worksheet key is: " + worksheetKey,
                 1);
      Oracle_discoverer_applications_ws_model_bean_Workbook workbook =
        getWorkbook(sessionKey, connectionKey, workbookPath, discoService);
      if(workbook != null)
      {
        Oracle_discoverer_applications_ws_model_bean_Worksheet[] worksheets =
          workbook.getWorksheets();
        Logger.log("DiscoUtil: getWorksheet check worksheets",
                   1);
        for(int i = 0; i < worksheets.length; i++)
        {
          Oracle_discoverer_applications_ws_model_bean_Worksheet worksheet =
            worksheets[i];
          String currentWorksheetKey = worksheet.getKey().getKey();
          Logger.log("DiscoUtil: getWorksheet check worksheet: " +
                     currentWorksheetKey + " with: " + worksheetKey,
                     1);
          if(currentWorksheetKey.equals(worksheetKey))
          {
            return worksheet;
          }
        }
      }
      return null;
    }
    finally
    {
      if(discoService != null)
      {
        DiscoUtil.releaseFromPool(discoService);
      }
    }
  }

  /**
   * Workbook keys by path string, shared across threads; getWorkbook reads and fills it, and
   * getFolderEntries adds the key of each workbook it lists through putWorkbookKey.
   */
  protected static Hashtable sWorkbookKeys = new Hashtable();

  /**
   * Folder-or-workbook answers by path string, shared across threads; isFolderPath stores only
   * definite answers (root, workbook or folder) and getFolderEntries adds one for every listed
   * child of either type.
   */
  protected static Hashtable sIsFolderLookup = new Hashtable();

  /**
   * Uses a cached key from sWorkbookKeys when there is one. On a miss it lists the parent folder,
   * matches entries by the name after the last slash, caches the key under the connection key and
   * somePath (in the DiscoConnection[key]/path form used by getFolderEntries) and then
   * fetches the workbook. Returns null when no entry has that name. The cache is static and shared
   * by all callers; two threads that miss on the same path may both query the server, and the
   * later put wins.
   */
  public static Oracle_discoverer_applications_ws_model_bean_Workbook
    getWorkbook
    (Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
     Oracle_discoverer_applications_ws_model_bean_ConnectionKey
     connectionKey, String somePath,
     DiscoInterfacePortType discoService) throws Exception
  {
    String cacheKey =
      "DiscoConnection[" +
      (connectionKey == null ? "" : connectionKey.getKey()) + "]" + somePath;
    Oracle_discoverer_applications_ws_model_bean_WorkbookKey
      wbKey =
      (Oracle_discoverer_applications_ws_model_bean_WorkbookKey)sWorkbookKeys.get(cacheKey);
    if(wbKey != null)
    {
      Oracle_discoverer_applications_ws_model_bean_Workbook workbook =
        discoService.getWorkbook(sessionKey, wbKey);
      Logger.log("==========================================DiscoUtil found workbook with cached key: " +
                 wbKey.getKey(), 1);
      return workbook;
    }
    // somePath has the form globalItems/workbook
    String parentPath = getParentPath(somePath);
    Logger.log("DiscoUtil: workbook parent path is: " + parentPath,
               1);
    String wbName = getItemNameFromPath(somePath);
    Logger.log("DiscoUtil: workbook name is: " + wbName, 1);
    // path without the leading slash
    Oracle_discoverer_applications_ws_model_bean_FolderEntryPath wbParentPath =
      new Oracle_discoverer_applications_ws_model_bean_FolderEntryPath(parentPath.substring(1));
    Oracle_discoverer_applications_ws_model_bean_FolderEntryList
      wbParentCatalogList =
      discoService.getFolderEntryList(sessionKey, connectionKey, wbParentPath);
    Oracle_discoverer_applications_ws_model_bean_FolderEntry[]
      wbParentCatalogItems = wbParentCatalogList.getFolderEntries();
    // The first entry whose last path segment equals wbName is used; later entries with the same
    // name are never looked at.
    for(int i = 0; i < wbParentCatalogItems.length; i++)
    {
      Oracle_discoverer_applications_ws_model_bean_FolderEntry catalogItem =
        wbParentCatalogItems[i];
      String catalogItemPath = catalogItem.getPath().getPath();
      String catalogItemName = getItemNameFromPath(catalogItemPath);
      Logger.log("DiscoUtil check child item: " + catalogItemName + " with: " +
                 wbName, 1);
      if(catalogItemName.equals(wbName))
      {
        wbKey = catalogItem.getType().getWbKey();
        Logger.log("DiscoUtil workbook key is: " + wbKey.getKey(),
                   1);
        Logger.log("DiscoUtil workbook connection key is: " +
                   wbKey.getConnKey().getKey(), 1);
        // A key without a slash gets the parent folder prepended unless the parent is the root,
        // e.g. key "wb" listed under "/f" becomes "f/wb". The key object from the listing is
        // changed in place before it is cached.
        if(wbKey.getKey().indexOf("/") == -1 && !parentPath.equals("/"))
        {
          wbKey.setKey(parentPath.substring(1) + "/" + wbKey.getKey());
        }
        Logger.log("==========================================DiscoUtil sWorkbookKeys add cached workbook key for: " +
                   somePath, 1);
        // The key is cached before the workbook fetch, so it stays cached even if the following
        // server call throws.
        sWorkbookKeys.put(cacheKey, wbKey);
        Oracle_discoverer_applications_ws_model_bean_Workbook workbook =
          discoService.getWorkbook(sessionKey, wbKey);
        Logger.log("DiscoUtil found workbook with key: " + wbKey.getKey(),
                   1);
        return workbook;
      }
    }
    return null;
  }

  /**
   * Stores a workbook key under the exact string given; getWorkbook finds it only when that string
   * matches its DiscoConnection[key]path cache key.
   */
  public static void
    putWorkbookKey(String somePath,
                   Oracle_discoverer_applications_ws_model_bean_WorkbookKey wbKey)
  {
    Logger.log("==========================================DiscoUtil add isFolderPath to cache: " +
               somePath, 1);
    sWorkbookKeys.put(somePath, wbKey);
  }

  /**
   * Boxes the flag into the shared lookup under the exact path string; a later put for the same
   * path replaces the earlier answer.
   */
  public static void putIsFolder(String somePath, boolean isFolder)
  {
    Logger.log("==========================================DiscoUtil add isFolderPath to cache: " +
               somePath, 1);
    sIsFolderLookup.put(somePath, isFolder);
  }

  /**
   * Answers from sIsFolderLookup first. On a miss, a path with no parent, such as "/", counts as a
   * folder; otherwise the parent folder is listed through the caller's stub and the entry with the
   * same last segment decides: workbook gives false, folder gives true, and both are cached. A
   * matching entry of another type, or no match at all, returns false without caching, so the next
   * call asks the server again.
   */
  public static boolean
    isFolderPath(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
                 Oracle_discoverer_applications_ws_model_bean_ConnectionKey
                 connectionKey, String somePath,
                 DiscoInterfacePortType discoService) throws Exception
  {
    Boolean isFolder = (Boolean)sIsFolderLookup.get(somePath);
    if(isFolder != null)
    {
      Logger.log("==========================================DiscoUtil isFolderPath using cache!!!!",
                 1);
      return isFolder;
    }
    String parentPath = getParentPath(somePath);
    Logger.log("DiscoUtil: parent path is: " + parentPath,
               1);
    if(parentPath == null)
    {
      putIsFolder(somePath, true);
      return true;
    }
    String itemName = getItemNameFromPath(somePath);
    Logger.log("DiscoUtil: item name is: " + itemName, 1);
    // path without the leading slash
    Oracle_discoverer_applications_ws_model_bean_FolderEntryPath fPath =
      new Oracle_discoverer_applications_ws_model_bean_FolderEntryPath(parentPath.substring(1));
    Oracle_discoverer_applications_ws_model_bean_FolderEntryList catalogList =
      discoService.getFolderEntryList(sessionKey, connectionKey, fPath);
    Oracle_discoverer_applications_ws_model_bean_FolderEntry[]
      catalogItems = catalogList.getFolderEntries();
    for(int i = 0; i < catalogItems.length; i++)
    {
      Oracle_discoverer_applications_ws_model_bean_FolderEntry catalogItem =
        catalogItems[i];
      String catalogItemPath = catalogItem.getPath().getPath();
      String catalogItemName = getItemNameFromPath(catalogItemPath);
      Logger.log("DiscoUtil check child item: " + catalogItemName + " with: " +
                 itemName, 1);
      if(catalogItemName.equals(itemName))
      {
        String itemType = catalogItem.getType().getType();
        Logger.log("DiscoUtil Catalog Item Type is: " + itemType,
                   1);
        if(itemType.equalsIgnoreCase("workbook"))
        {
          putIsFolder(somePath, false);
          return false;
        }
        else if(itemType.equalsIgnoreCase("folder"))
        {
          putIsFolder(somePath, true);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the segment after the last slash, e.g. "/f/wb/ws" gives "ws"; a trailing slash gives
   * an empty string and a path with no slash is returned whole.
   */
  public static String getItemNameFromPath(String worksheetPath)
  {
    int indexOfSlash = worksheetPath.lastIndexOf("/");
    if(indexOfSlash == -1)
    {
      return worksheetPath;
    }
    return worksheetPath.substring(indexOfSlash + 1);
  }

  /**
   * Returns everything after the first slash, e.g. both "/f/wb/ws" and
   * "DiscoConnection[abc]/f/wb/ws" give "f/wb/ws". With no slash indexOf is -1, so substring(0)
   * returns the whole string.
   */
  public static String getWorksheetOnlyPath(String absPath)
  {
    int indexOfSlash = absPath.indexOf("/");
    return absPath.substring(indexOfSlash + 1);
  }

  /**
   * Casts the pooled object to the port type; every borrower in this class hands it back through
   * releaseFromPool in a finally block.
   */
  public static DiscoInterfacePortType getPooledDiscoService()
  {
    return (DiscoInterfacePortType)sDiscoServicePool.getObjectFromPool();
  }

  public static void releaseFromPool(DiscoInterfacePortType service)
  {
    sDiscoServicePool.release(service);
  }

  /**
   * Reads server, port, protocol, URL suffix and login from the GlobalContext properties
   * DISCO_SERVER, DISCO_PORT, DISCO_PROTOCOL, DISCO_URL_SUFFIX, DISCO_USERNAME and DISCO_PASSWORD;
   * a missing protocol, port or suffix falls back to the defaults applied in
   * getDiscoServerEndpoint.
   */
  public static DiscoInterfacePortType createNewDiscoService() throws Exception
  {
    String discoServer = GlobalContext.getProperty("DISCO_SERVER");
    String discoPort = GlobalContext.getProperty("DISCO_PORT");
    String discoProtocol = GlobalContext.getProperty("DISCO_PROTOCOL");
    String discoAdminUsername = GlobalContext.getProperty("DISCO_USERNAME");
    String discoAdminPassword = GlobalContext.getProperty("DISCO_PASSWORD");
    String discoURLSuffix = GlobalContext.getProperty("DISCO_URL_SUFFIX");
    return createNewDiscoService(discoServer, discoPort, discoProtocol,
                                 discoURLSuffix, discoAdminUsername,
                                 discoAdminPassword);
  }

  /**
   * Builds the endpoint URL, asks the shared locator for a port bound to it, then tells the stub
   * to maintain its session across calls, to send the given login, and to use a timeout of
   * 1800000. A malformed endpoint makes new URL throw MalformedURLException before any stub
   * exists.
   */
  public static DiscoInterfacePortType
    createNewDiscoService(String serverName, String port, String protocol,
                          String urlSuffix, String username,
                          String password) throws Exception
  {
    String endpoint =
      getDiscoServerEndpoint(serverName, port, protocol, urlSuffix);
    DiscoInterfaceBindingStub stub =
      (DiscoInterfaceBindingStub)sServiceLocator.getDiscoInterfacePort(new URL(endpoint));
    stub.setMaintainSession(true);
    stub.setUsername(username);
    stub.setPassword(password);
    stub.setTimeout(1800000);
    return stub;
  }


  public static String getDiscoServerEndpoint(String serverName, String port,
                                              String protocol,
                                              String urlSuffix)
  {
    if(protocol == null || protocol.equals(""))
    {
      protocol = DEFAULT_DISCO_PROTOCOL;
    }
    if(port == null || port.equals(""))
    {
      port = DEFAULT_DISCO_PORT;
    }
    if(urlSuffix == null || urlSuffix.equals(""))
    {
      urlSuffix = DEFAULT_DISCO_URL_SUFFIX;
    }
    return protocol + "://" + serverName + ":" + port + "/" + urlSuffix;
  }

  /**
   * One locator shared by every createNewDiscoService call to obtain a port for a given URL.
   */
  protected static WsiLocator sServiceLocator = new WsiLocator();

  /**
   * Returns the connections visible to the session, borrowing a pooled stub and releasing it
   * whether the call succeeds or throws; the catch only rethrows.
   */
  public static Oracle_discoverer_applications_ws_model_bean_Connection[]
    getConnectionList(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey) throws Exception
  {
    DiscoInterfacePortType discoService = null;
    try
    {
      // get a pooled disco service
      discoService = DiscoUtil.getPooledDiscoService();
      Logger.log("DiscoService Session Key is: " + sessionKey.getKey(),
                 1);
      Oracle_discoverer_applications_ws_model_bean_ConnectionList
        connectionListing = discoService.getConnectionList(sessionKey);
      Oracle_discoverer_applications_ws_model_bean_Connection[]
        connectionsA = connectionListing.getConnections();
      return connectionsA;
    }
    catch(Exception exc)
    {
      throw exc;
    }
    finally
    {
      if(discoService != null)
      {
        DiscoUtil.releaseFromPool(discoService);
      }
    }
  }


  /**
   * Passed as the first QueryOption value when DISCO_FETCH_SIZE is absent or not an integer.
   */
  public static final int DISCO_DEFAULT_FETCH_SIZE = 250;

  /**
   * Milliseconds slept before each status poll when DISCO_QUERY_WAIT_INTERVAL is absent or not an
   * integer.
   */
  public static final int DISCO_DEFAULT_QUERY_WAIT_INTERVAL = 1000;

  /**
   * Passed to getParameterValueList when DISCO_LOV_LIMIT is absent or not an integer.
   */
  public static final int DISCO_DEFAULT_LOV_LIMIT = 1000;

  /**
   * Lists the children of a catalog location given as DiscoConnection[key]/path. For a folder,
   * each child becomes an entry, and while listing, each workbook's key and each child's folder
   * flag are recorded in the static caches so later lookups can skip the server. For a workbook,
   * its worksheets come back as report entries. One pooled stub serves every call here, including
   * the nested isFolderPath.
   */
  public static DiscoFolderEntry[] getFolderEntries
    (Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
     String connection, String currentFolder) throws Exception
  {
    Oracle_discoverer_applications_ws_model_bean_ConnectionKey connectionKey =
      new Oracle_discoverer_applications_ws_model_bean_ConnectionKey(connection);
    Logger.log("DiscoUtil: connection key is: " + connection,
               1);
    String pathOnly = removeConnectionKeyFromPath(currentFolder);
    // An empty path means the root; without this, substring(1) on an empty string would throw
    // StringIndexOutOfBoundsException.
    if(pathOnly.length() == 0)
    {
      pathOnly = "/";
    }
    DiscoInterfacePortType discoService = null;
    try
    {
      discoService = DiscoUtil.getPooledDiscoService();
      Logger.log("DiscoUtil: session key is: " + sessionKey.getKey(),
                 1);
      boolean isFolder =
        isFolderPath(sessionKey, connectionKey, pathOnly, discoService);
      Logger.log("DiscoUtil: is folder?: " + isFolder, 1);
      if(isFolder)
      {
        String folderPath = pathOnly;
        Logger.log("DiscoUtil: folder path: " + folderPath, 1);
        // path without the leading slash
        Oracle_discoverer_applications_ws_model_bean_FolderEntryPath fPath =
          new Oracle_discoverer_applications_ws_model_bean_FolderEntryPath(folderPath.substring(1));
        Oracle_discoverer_applications_ws_model_bean_FolderEntryList
          catalogList =
          discoService.getFolderEntryList(sessionKey, connectionKey, fPath);
        Oracle_discoverer_applications_ws_model_bean_FolderEntry[]
          catalogItems = catalogList.getFolderEntries();
        Logger.log("DiscoUtil: children count is: " + catalogItems.length,
                   1);
        // create some folder entry objects based on the returned catalog items
        DiscoFolderEntry[] entries = new DiscoFolderEntry[catalogItems.length];
        for(int i = 0; i < catalogItems.length; i++)
        {
          Oracle_discoverer_applications_ws_model_bean_FolderEntry catalogItem =
            catalogItems[i];
          String name = catalogItem.getName().getName();
          String absPath = null;
          String discoType = catalogItem.getType().getType();
          // The child's path is appended to the current folder: folder "/f" with child path "wb"
          // gives "/f/wb", while at the root the child just gets a leading slash.
          if(folderPath.equals("/"))
          {
            absPath = "/" + catalogItem.getPath().getPath();
          }
          else
          {
            absPath = folderPath + "/" + catalogItem.getPath().getPath();
          }
          // Same DiscoConnection[key]path form getWorkbook uses as its cache key, so a later
          // workbook lookup for this child can hit the cache.
          String discoPath =
            "DiscoConnection[" +
            connectionKey.getKey() + "]" + absPath;
          if(discoType.equalsIgnoreCase("workbook"))
          {
            Oracle_discoverer_applications_ws_model_bean_WorkbookKey wbKey =
              catalogItem.getType().getWbKey();
            // Same prefixing as in getWorkbook: key "wb" listed under "/f" becomes "f/wb", changed
            // in place before it is cached.
            if(wbKey.getKey().indexOf("/") == -1 && !folderPath.equals("/"))
            {
              wbKey.setKey(folderPath.substring(1) + "/" + wbKey.getKey());
            }
            putIsFolder(discoPath, false);
            putWorkbookKey(discoPath, wbKey);
          }
          else if(discoType.equalsIgnoreCase("folder"))
          {
            putIsFolder(discoPath, true);
          }
          Logger.log("DiscoUtil: folder child: " + name, 1);
          Logger.log("DiscoUtil: folder abs path: " + absPath,
                     1);
          // Every child, workbook or folder, is returned with TYPE_FOLDER, so a workbook can be
          // opened like a folder; calling this method on its path then lists its worksheets.
          entries[i] =
              new DiscoFolderEntry(DiscoFolderEntry.TYPE_FOLDER, name, absPath);
        }
        return entries;
      }
      else
      {
        // is workbook - list its worksheets
        String workbookPath = pathOnly;
        // Drops the leading slash, so "/f/wb" becomes "f/wb"; a one-character path such as "/" is
        // kept as is.
        if(workbookPath.length() > 1)
        {
          workbookPath = workbookPath.substring(1);
        }
        Oracle_discoverer_applications_ws_model_bean_WorkbookKey wbKey =
          new Oracle_discoverer_applications_ws_model_bean_WorkbookKey(connectionKey,
                                                                       workbookPath);
        Logger.log("DiscoUtil: workbook path: " + workbookPath,
                   1);
        Oracle_discoverer_applications_ws_model_bean_Worksheet[] worksheets =
          getWorksheetList(discoService, sessionKey, wbKey);
        DiscoFolderEntry[] entries = new DiscoFolderEntry[worksheets.length];
        for(int i = 0; i < worksheets.length; i++)
        {
          Oracle_discoverer_applications_ws_model_bean_Worksheet worksheet =
            worksheets[i];
          String worksheetName = worksheet.getName().getName();
          String worksheetKey = worksheet.getKey().getKey();
          // The worksheet's own key, given a leading slash, becomes the path of the returned
          // entry.
          String absPath = "/" + worksheetKey;
          Logger.log("DiscoUtil: worksheet: " + worksheetName,
                     1);
          Logger.log("DiscoUtil: worksheet abs path: " + absPath,
                     1);
          entries[i] =
              new DiscoFolderEntry(DiscoFolderEntry.TYPE_REPORT, worksheetName,
                                   absPath);
        }
        return entries;
      }
    }
    catch(Exception exc)
    {
      throw exc;
    }
    finally
    {
      if(discoService != null)
      {
        DiscoUtil.releaseFromPool(discoService);
      }
    }
  }

  /**
   * Fetches the parameter definitions of one worksheet with a pooled stub that is released even
   * when the service call fails.
   */
  public static Oracle_discoverer_applications_ws_model_bean_Parameter[]
    getParameterMetadata(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
                         Oracle_discoverer_applications_ws_model_bean_WorksheetKey
                         worksheetKey) throws Exception
  {

    DiscoInterfacePortType discoService = null;
    try
    {
      discoService = DiscoUtil.getPooledDiscoService();
      Oracle_discoverer_applications_ws_model_bean_ParameterList paramList =
        discoService.getParameterMetadata(sessionKey, worksheetKey);
      return paramList.getParameters();
    }
    finally
    {
      if(discoService != null)
      {
        DiscoUtil.releaseFromPool(discoService);
      }
    }
  }

  /**
   * Reads DISCO_LOV_LIMIT on every call; a missing or non-numeric value (parseInt throws on null
   * as well) falls back to 1000. The limit is sent to the server along with the parameter key.
   */
  public static Oracle_discoverer_applications_ws_model_bean_ParameterValueList
    getParameterValueList(Oracle_discoverer_applications_ws_model_bean_SessionKey
                          sessionKey,
                          Oracle_discoverer_applications_ws_model_bean_ParameterKey
                          paramKey) throws Exception
  {
    int lovLimit;
    try
    {
      lovLimit =
          Integer.parseInt(GlobalContext.getProperty("DISCO_LOV_LIMIT"));
    }
    catch(Exception exc1)
    {
      lovLimit = DISCO_DEFAULT_LOV_LIMIT;
    }
    DiscoInterfacePortType discoService = null;
    try
    {
      discoService = DiscoUtil.getPooledDiscoService();
      Oracle_discoverer_applications_ws_model_bean_ParameterValueList paramList =
        discoService.getParameterValueList(sessionKey, paramKey, lovLimit);
      return paramList;
    }
    finally
    {
      if(discoService != null)
      {
        DiscoUtil.releaseFromPool(discoService);
      }
    }
  }


  /**
   * Builds a worksheet key from a full path without contacting the server. For
   * "DiscoConnection[abc]/f/wb/ws": connection key "abc", workbook key "f/wb" from the parent path
   * minus its leading slash, and worksheet key "f/wb/ws" from everything after the first slash.
   * Without brackets the connection key is null.
   */
  public static Oracle_discoverer_applications_ws_model_bean_WorksheetKey
    getWorksheetKey(String worksheetPath)
  {
    Oracle_discoverer_applications_ws_model_bean_ConnectionKey
      connectionKey = getConnectionKey(worksheetPath);
    //remove the connection [conn_key] from the path
    String workbookPath = getParentPath(worksheetPath);
    // drop the leading slash
    if(workbookPath.length() > 1)
    {
      workbookPath = workbookPath.substring(1);
    }
    String worksheetKeyString = getWorksheetOnlyPath(worksheetPath);
    Oracle_discoverer_applications_ws_model_bean_WorkbookKey wbKey =
      new Oracle_discoverer_applications_ws_model_bean_WorkbookKey(connectionKey,
                                                                   workbookPath);
    Oracle_discoverer_applications_ws_model_bean_WorksheetKey
      worksheetKey = new Oracle_discoverer_applications_ws_model_bean_WorksheetKey(wbKey,
                                                                                   worksheetKeyString);
    return worksheetKey;
  }

  /**
   * Uses the caller's stub and leaves releasing it to the caller.
   */
  public static Oracle_discoverer_applications_ws_model_bean_Worksheet[]
    getWorksheetList(DiscoInterfacePortType discoService,
                     Oracle_discoverer_applications_ws_model_bean_SessionKey
                     sessionKey,
                     Oracle_discoverer_applications_ws_model_bean_WorkbookKey
                     workbookKey) throws Exception
  {
    Oracle_discoverer_applications_ws_model_bean_WorksheetList
      worksheetList =
      discoService.getWorksheetList(sessionKey, workbookKey);
    return worksheetList.getWorksheets();
  }


  /**
   * Borrows a pooled stub, builds the user's credential and runs the private report flow,
   * releasing the stub even when the query fails or writing to the stream throws. The stub stays
   * borrowed for the whole query, and getParameterMetadata borrows a second one while it is held.
   */
  public static void
    getXMLForDiscoReport(Oracle_discoverer_applications_ws_model_bean_SessionKey
                         sessionKey, String userName, String worksheetPath,
                         Hashtable userInputValues,
                         OutputStream out) throws Exception
  {
    DiscoInterfacePortType discoService = null;
    try
    {
      discoService = DiscoUtil.getPooledDiscoService();
      Oracle_discoverer_applications_ws_model_bean_UserCredential credential =
        getCredentialForUser(userName);
      getXMLForDiscoReport(discoService, sessionKey, worksheetPath,
                           userInputValues, credential, out);
    }
    finally
    {
      if(discoService != null)
      {
        DiscoUtil.releaseFromPool(discoService);
      }
    }
  }

  /**
   * Runs one worksheet query end to end on the given stub: resolve keys, turn userInputValues into
   * parameter selections, submit with an XMLROWSET result type, poll the status, then parse every
   * data chunk into one DiscoDataMassager writing to out. Values are looked up by parameter name
   * and must be a String or a String[], since other types fail the casts below.
   */
  private static void
    getXMLForDiscoReport(DiscoInterfacePortType discoService,
                         Oracle_discoverer_applications_ws_model_bean_SessionKey
                         sessionKey, String worksheetPath,
                         Hashtable userInputValues,
                         Oracle_discoverer_applications_ws_model_bean_UserCredential
                         credential,
                         OutputStream out) throws Exception
  {
    long start = System.currentTimeMillis();
    Logger.log("User input values are: " + userInputValues,
               1);
    Logger.log("Worksheet with key: " + worksheetPath, 1);
    // get worksheet params
    Oracle_discoverer_applications_ws_model_bean_WorksheetKey
      worksheetKey = DiscoUtil.getWorksheetKey(worksheetPath);
    Oracle_discoverer_applications_ws_model_bean_Parameter[]
      parameters = DiscoUtil.getParameterMetadata(sessionKey, worksheetKey);
    Logger.log("DiscoReportService: # parameters for worksheet: " +
               parameters.length, 1);
    Vector
      paramsList =
        new Vector();
    for(int i = 0; i < parameters.length; i++)
    {
      Oracle_discoverer_applications_ws_model_bean_Parameter parameter =
        parameters[i];
      Oracle_discoverer_applications_ws_model_bean_ParameterKey
        paramKey = parameter.getKey();
      Logger.log("Parameter Key is: " + paramKey.getKey(),
                 1);
      String parameterName = parameter.getName().getName();
      boolean isOptional = parameter.getProperty().isOptional();
      boolean isIndexed =
        (DiscoUtil.PARAM_TYPE_INDEXED.equalsIgnoreCase(parameter.getType().getType()));
      Oracle_discoverer_applications_ws_model_bean_ParameterSelect
        select =
        new Oracle_discoverer_applications_ws_model_bean_ParameterSelect();
      Object userSelectedValue = userInputValues.get(parameterName);
      Oracle_discoverer_applications_ws_model_bean_ParameterValue[]
        paramVals = null;
      // A missing value for a required parameter falls back to the parameter's defaults: one
      // default gives a String, several give a String[], none gives an empty string. A missing
      // optional value stays null.
      if(userSelectedValue == null)
      {
        // if it is not optional then use default values
        if(!isOptional)
        {
          // use default if no value was provided
          Oracle_discoverer_applications_ws_model_bean_ParameterValue[]
            defaults = parameter.getValues();
          if(defaults.length == 1)
          {
            userSelectedValue = defaults[0].getValue();
          }
          else if(defaults.length > 1)
          {
            userSelectedValue = new String[defaults.length];
            for(int j = 0; j < defaults.length; j++)
            {
              ((String[])userSelectedValue)[j] = defaults[j].getValue();
            }
          }
          else
          {
            userSelectedValue = "";
          }
        }
      }
      // Array case: an optional parameter with exactly one null or empty element sends no values;
      // anything else sends one ParameterValue per element, e.g. optional {"a","b"} sends two and
      // required {""} sends one empty value.
      if(userSelectedValue instanceof String[])
      {
        String[] strVals = (String[])userSelectedValue;
        if(!isOptional || strVals.length != 1 ||
           (strVals[0] != null && strVals[0].length() != 0))
        {
          paramVals =
              new Oracle_discoverer_applications_ws_model_bean_ParameterValue[strVals.length];
          for(int j = 0; j < strVals.length; j++)
          {
            if(isIndexed)
            {
              paramVals[j] =
                  new Oracle_discoverer_applications_ws_model_bean_ParameterValue("",
                                                                                  strVals[j]);
            }
            else
            {
              paramVals[j] =
                  new Oracle_discoverer_applications_ws_model_bean_ParameterValue(strVals[j],
                                                                                  "");
            }
          }
        }
        else
        {
          paramVals =
              new Oracle_discoverer_applications_ws_model_bean_ParameterValue[0];
        }
      }
      else
      {
        // Single-value case: a required parameter always sends one value, even an empty one; an
        // optional parameter sends its value only when non-empty, and null or "" sends an empty
        // array.
        if(!isOptional || (userSelectedValue != null &&
                           ((String)userSelectedValue).length() > 0))
        {
          paramVals =
              new Oracle_discoverer_applications_ws_model_bean_ParameterValue[1];
          if(isIndexed)
          {
            paramVals[0] =
                new Oracle_discoverer_applications_ws_model_bean_ParameterValue("",
                                                                                (String)userSelectedValue);
          }
          else
          {
            paramVals[0] =
                new Oracle_discoverer_applications_ws_model_bean_ParameterValue((String)userSelectedValue,
                                                                                "");
          }
        }
        else
        {
          paramVals =
              new Oracle_discoverer_applications_ws_model_bean_ParameterValue[0];
        }
      }
      if(paramVals != null)
      {
        // Each parameter, optional ones included, is sent as a selection, sometimes with zero
        // values.
        select.setKey(paramKey);
        select.setValues(paramVals);
        paramsList.addElement(select);
      }
    }
    // Copies the Vector into the typed array the select list constructor takes, keeping the
    // parameter order of the metadata.
    Oracle_discoverer_applications_ws_model_bean_ParameterSelect[]
      params =
      new Oracle_discoverer_applications_ws_model_bean_ParameterSelect[paramsList.size()];
    for(int i = 0; i < params.length; i++)
    {
      params[i] =
          (Oracle_discoverer_applications_ws_model_bean_ParameterSelect)paramsList.elementAt(i);
    }
    Oracle_discoverer_applications_ws_model_bean_ParameterSelectList
      paramList =
      new Oracle_discoverer_applications_ws_model_bean_ParameterSelectList(params);
    // pass no list when there are no parameters
    if(params.length == 0)
    {
      paramList = null;
    }
    Logger.log("DiscoReportService: about to run query!",
               1);
    // now apply the parameters to the query
    int fetchSize;
    // A missing or non-numeric DISCO_FETCH_SIZE falls back to 250; the property is reread on every
    // report run.
    try
    {
      fetchSize =
          Integer.parseInt(GlobalContext.getProperty("DISCO_FETCH_SIZE"));
    }
    catch(Exception exc1)
    {
      fetchSize = DISCO_DEFAULT_FETCH_SIZE;
    }
    // The second value is fixed at 0, and the credential built from the user name goes along with
    // the query.
    Oracle_discoverer_applications_ws_model_bean_QueryOption
      queryOption =
      new Oracle_discoverer_applications_ws_model_bean_QueryOption(fetchSize, 0,
                                                                   new Oracle_discoverer_applications_ws_model_bean_ResultType("XMLROWSET"),
                                                                   credential);
    long elapsedTimeMillis = System.currentTimeMillis() - start;
    Logger.log("Time before sending query: " + elapsedTimeMillis,
               1);
    // The returned key identifies this query; every status and data call below passes it with the
    // same session key.
    Oracle_discoverer_applications_ws_model_bean_QueryKey
      queryKey =
      discoService.submitWorksheetQuery(sessionKey, worksheetKey, paramList,
                                        queryOption);
    // Read once per report; the same interval is slept before the first poll and between all later
    // polls.
    int waitBetweenQueries;
    try
    {
      waitBetweenQueries =
          Integer.parseInt(GlobalContext.getProperty("DISCO_QUERY_WAIT_INTERVAL"));
    }
    catch(Exception exc1)
    {
      waitBetweenQueries = DISCO_DEFAULT_QUERY_WAIT_INTERVAL;
    }
    Thread.sleep(waitBetweenQueries);
    Logger.log("DiscoReportService: calling get query status",
               1);
    Oracle_discoverer_applications_ws_model_bean_QueryStatus
      queryStatus = discoService.getQueryStatus(sessionKey, queryKey);
    Logger.log("DiscoReportService: query status: " +
               queryStatus.getStatus(), 1);
    // Loops until the trimmed status equals the ready text exactly; a failed status throws, and
    // any other status sleeps and polls again.
    while(!queryStatus.getStatus().trim().equals(QUERY_READY_STATUS))
    {
      if(QUERY_FAILED_STATUS.
         equalsIgnoreCase(queryStatus.getStatus().trim()))
      {
        throw new RuntimeException
            ("Discoverer query returned failed status.");
      }
      Logger.log("DiscoReportService: sleeping...",
                 1);
      Thread.sleep(waitBetweenQueries);
      Logger.log("DiscoReportService: get query status again...",
                 1);
      queryStatus = discoService.getQueryStatus(sessionKey, queryKey);
      Logger.log("DiscoReportService: query status: " +
                 queryStatus.getStatus(), 1);
    }
    elapsedTimeMillis = System.currentTimeMillis() - start;
    Logger.log("Time after results are ready: " + elapsedTimeMillis,
               1);
    // One handler receives every chunk, so rows from all fetches are written to the same output
    // stream in fetch order.
    DiscoDataMassager
      dataHandler = new DiscoDataMassager(out);
    elapsedTimeMillis = System.currentTimeMillis() - start;
    Logger.log("Time before getWorksheetData: " + elapsedTimeMillis,
               1);
    // The first chunk is fetched and parsed before isFinished is checked, so a result that
    // finishes in one fetch is read exactly once.
    Oracle_discoverer_applications_ws_model_bean_QueryResult
      queryResult = discoService.getWorksheetData(sessionKey, queryKey);
    elapsedTimeMillis = System.currentTimeMillis() - start;
    Logger.log("Time after getWorksheetData: " + elapsedTimeMillis,
               1);
    String queryXML = queryResult.
      getData();
    XMLUtil.parseDataWithSAXParser(queryXML, dataHandler);
    elapsedTimeMillis = System.currentTimeMillis() - start;
    Logger.log("Time after parsing: " + elapsedTimeMillis,
               1);
    Logger.log("query result finished?" + queryResult.isFinished(),
               1);
    // Each further call returns the next chunk for the same query key, until the result reports
    // itself finished.
    while(!queryResult.isFinished())
    {
      elapsedTimeMillis = System.currentTimeMillis() - start;
      Logger.log("Time before getWorksheetData: " + elapsedTimeMillis,
                 1);
      queryResult = discoService.getWorksheetData(sessionKey, queryKey);
      elapsedTimeMillis = System.currentTimeMillis() - start;
      Logger.log("Time after getWorksheetData: " + elapsedTimeMillis,
                 1);
      queryXML =
          queryResult.getData();
      elapsedTimeMillis = System.currentTimeMillis() - start;
      Logger.log("Time after getting raw xml: " + elapsedTimeMillis,
                 1);
      XMLUtil.parseDataWithSAXParser(queryXML, dataHandler);
      elapsedTimeMillis = System.currentTimeMillis() - start;
      Logger.log("Time after parsing: " + elapsedTimeMillis,
                 1);
      Logger.log("query result finished?" + queryResult.isFinished(),
                 1);
    }
    // Called once, after every chunk has been parsed into the handler.
    dataHandler.endData();
    elapsedTimeMillis = System.currentTimeMillis() - start;
    Logger.log("Total Time: " + elapsedTimeMillis, 1);
  }

  public static String
    DISCO_SESSION_KEY = "DISCO_SESSION_KEY";

  // reuses the given session if it is still valid, otherwise logs in
  public static
    Oracle_discoverer_applications_ws_model_bean_SessionKey getValidSessionKey(String userName,
                                                                                String sessionID)
    throws Exception
  {
    DiscoInterfacePortType discoService = null;
    Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey = null;
    Oracle_discoverer_applications_ws_model_bean_UserCredential credential =
      null;
    try
    {
      discoService = DiscoUtil.getPooledDiscoService();
      // A null or empty sessionID skips the validity check. When the session is still valid, a new
      // SessionKey wrapping the same ID is returned; otherwise login with the user's credential
      // and a null second argument opens a new session, whose key is returned.
      if(sessionID != null && sessionID.length() > 0)
      {
        boolean isValid =
          discoService.isSessionValid(new Oracle_discoverer_applications_ws_model_bean_SessionKey(sessionID));
        if(isValid)
        {
          return new Oracle_discoverer_applications_ws_model_bean_SessionKey(sessionID);
        }
      }
      credential = DiscoUtil.getCredentialForUser(userName);
      sessionKey = discoService.login(credential, null);
      return sessionKey;
    }
    finally
    {
      if(discoService != null)
      {
        DiscoUtil.releaseFromPool(discoService);
      }
    }
  }

  /**
   * Ends the session on the server with a pooled stub, which is released even if logout throws.
   */
  public static void logout
    (Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey) throws Exception
  {
    DiscoInterfacePortType discoService = null;
    try
    {
      discoService = DiscoUtil.getPooledDiscoService();
      discoService.logout(sessionKey);
    }
    finally
    {
      if(discoService != null)
      {
        DiscoUtil.releaseFromPool(discoService);
      }
    }
  }
}
