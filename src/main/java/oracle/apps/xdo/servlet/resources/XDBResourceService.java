package oracle.apps.xdo.servlet.resources;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.util.IOUtil;

public class XDBResourceService implements ResourceService {

  private static final String HOME_PREFIX   = "/~";
  private static final String HOME_PREFIX_T = "~";
  private DataSource          m_dataSource;

  public XDBResourceService(DataSource ds) {
    if (ds == null)
      throw new NullPointerException("DataSource is null");

    m_dataSource = ds;
  }

  /**
   * Copy a folder or a file into a different folder.
   * @param srcAbsPath the absolute path to the object
   * @param destFolderAbsPath the folder the object will be copied to
   * @throws IOException if source is not found
   * @throws SecurityException if user does not have permission to copy the
   * object
   */
  public void copy(String srcAbsPath, String destFolderAbsPath)
      throws IOException, SecurityException {
    copy(srcAbsPath, destFolderAbsPath, null);
  }

  public void copy(String srcAbsPath, String destFolderAbsPath, String newName)
      throws IOException, SecurityException {
    if (srcAbsPath == null || destFolderAbsPath == null)
      return;

    srcAbsPath = standardizePath(srcAbsPath);
    destFolderAbsPath = standardizePath(destFolderAbsPath);

    SecurityHandler sm = SecurityHandler.getHandler();
    XDOPrincipal user = (XDOPrincipal) GlobalUser.get();

    if (!user.hasRole("XMLP_DEVELOPER")) {
      throw new SecurityException(destFolderAbsPath);
    }

    if (!sm.checkPathPermission(user, srcAbsPath))
      throw new SecurityException(srcAbsPath);

    if (!sm.checkPathPermission(user, destFolderAbsPath))
      throw new SecurityException(destFolderAbsPath);

    _copy(srcAbsPath, destFolderAbsPath, newName);
  }

  /**
   * Copy a folder or a file into a different folder.
   * @param srcAbsPath the absolute path to the object
   * @param destFolderAbsPath the folder the object will be copied to
   * @throws IOException if source is not found
   */
 
  protected void _copy(String srcAbsPath, String destFolderAbsPath,
      String newName) throws IOException {

    if (srcAbsPath == null || destFolderAbsPath == null)
      return;

    srcAbsPath = standardizePath(srcAbsPath);
    destFolderAbsPath = standardizePath(destFolderAbsPath);

    if (newName != null && !isValidName(newName))
      throw new IOException("Invalid name: " + newName);

    Connection conn = null;
    try {
      conn = getConnection();
      String srcRootPath = getRootPath(srcAbsPath);
      String srcRealPath = srcRootPath + srcAbsPath;

      String destRootPath = getRootPath(destFolderAbsPath);
      String destRealPath = destRootPath + destFolderAbsPath;

      LOBResource f;
      if ((f = getResourceFile(conn, srcRealPath)) == null) {
        throw new ResourceNotExistException(srcAbsPath);
      }

      LOBResource[] containers = XDBUtil.hasContainerAlongPath(conn,
          destRootPath, destFolderAbsPath);
      if (containers != null && containers.length > 0) {
        StringBuilder builder = new StringBuilder();
        for (LOBResource r : containers) {
          builder.append(r.getAbsolutePath()).append(", ");
        }
        builder.append(" already exists as a file");
        throw new DuplicateResourceException(builder.toString());
      }

      Resource dest;
      if ((dest = getResourceFile(conn, destRealPath)) == null) {
        XDBUtil.createFolder(conn, destRealPath);
      } else if (dest.getResourceType() != 1) {
        throw new DuplicateResourceException(
            (dest.getAbsolutePath() + " is a file"));
      }

      String name = (newName == null) ? f.getRealPath().substring(
          f.getRealPath().lastIndexOf("/") + 1) : newName;
      String newObjectPath = destRealPath + "/" + name;

      if (getResourceFile(conn, newObjectPath) != null) {
        throw new DuplicateResourceException(destFolderAbsPath + "/" + name);
      }

      if (f.isFolder()) {
        XDBUtil.createFolder(conn, newObjectPath);
        copyDir(conn, f.getRealPath(), newObjectPath, srcRootPath, newObjectPath);
      } else {
        copyFile(conn, f.getRealPath(), newObjectPath);
      }
    } catch (DataException e) {
      // log the exception.  Don't throw exception.
      Logger.log(e, 4);
    } finally {
      if (conn != null)
        m_dataSource.releaseConnection(conn);
    }
  }

  private void copyFile(Connection conn, String srcAbsPath, String destAbsPath) {
    InputStream content = XDBUtil.getBlobContent(conn, srcAbsPath);
    try {
      if (!XDBUtil.createResource(conn, destAbsPath, content))
        throw new IllegalStateException("Failed to create resource: " + destAbsPath);
    } catch (Exception e) {
      IOUtil.closeInputStream(content);
      throw new IllegalStateException("Failed to create resource: " + destAbsPath, e);
    } finally {
      IOUtil.closeInputStream(content);
    }
  }

  // root is the copy being made: a folder copied into one of its own subfolders does not copy it again
  private void copyDir(Connection conn, String srcAbsPath, String destAbsPath,
      String srcRootPath, String root) {
    LOBResource[] files = XDBUtil.getAllObjectsUnderPath(conn, srcAbsPath);
    for (int i = 0; i < files.length; i++) {
      String fileName = files[i].getRealPath();
      fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
      String newPath = destAbsPath + "/" + fileName;
      if (files[i].isFolder()) {
        if (files[i].getRealPath().equals(root))
          continue;
        XDBUtil.createFolder(conn, newPath);
        copyDir(conn, files[i].getRealPath(), newPath, srcRootPath, root);
      } else {
        copyFile(conn, files[i].getRealPath(), newPath);
      }
    }
  }

  /**
   * Creates a folder
   * 
   * @param folderAbsPath
   *          the absolute path to the folder being created
   * @throws SecurityException
   *           if user does not have permission to create the new folder
   * @throws IOException
   *           if folder can not be created
   */
  public void createFolder(String folderAbsPath) throws SecurityException,
      IOException {
    if (folderAbsPath == null)
      return;

    folderAbsPath = standardizePath(folderAbsPath);

    if (folderAbsPath.length() <= 0)
      return;

    checkPermission(folderAbsPath);

    Connection conn = null;

    try {
      conn = getConnection();
      String rootPath = getRootPath(folderAbsPath);
      String path = folderAbsPath.startsWith("/") ? rootPath + folderAbsPath : rootPath + "/" + folderAbsPath;
      
      if (XDBUtil.resourceExists(conn, path)) {
        throw new DuplicateResourceException(folderAbsPath);
      }

      if (!XDBUtil.createFolders(conn, path)) {
        Logger.log("Failed to create folder: " + folderAbsPath,
            5);
        throw new OperationFailedException(folderAbsPath);
      }
    } catch (Exception e) {
      Logger.log(e, 4);
      throw new OperationFailedException(e.getMessage());
    } finally {
      m_dataSource.releaseConnection(conn);
    }
  }

  /**
   * Returns true if the name denotes a single path segment.
   */
  private static boolean isValidName(String name) {
    return name.length() > 0 && name.indexOf('/') < 0
        && name.indexOf('\\') < 0 && !name.equals(".") && !name.equals("..");
  }

  private String standardizePath(String absPath) {
    assert absPath != null;

    return absPath.startsWith("/") ? absPath.trim() : "/" + absPath.trim();
  }

  private String getRootPath(String absPath) {
    assert absPath != null;

    return absPath.startsWith(HOME_PREFIX) ? GlobalContext.getHomeFolder()
        : GlobalContext.getResourceRootPath();
  }

  private Connection getConnection() throws DataException, IOException {
    assert m_dataSource != null;

    Connection conn = m_dataSource.getConnection();
    if (conn == null)
      throw new IOException(
          "Can not establish database connection: unable to connect to XDB repository");

    return conn;
  }

  /**
   * Verifies if a user has the permission to access the folder. If the user
   * does not have the necessary permission, a SecurityException is thrown.
   */
  private boolean checkPermission(String folderAbsPath) {
    SecurityHandler sm = SecurityHandler.getHandler();
    XDOPrincipal user = (XDOPrincipal) GlobalUser.get();

    if (user.hasRole("XMLP_DEVELOPER")) {
      if (sm.checkPathPermission(user, folderAbsPath))
        return true;
    }

    throw new SecurityException(folderAbsPath);
  }

  /**
   * Create a new file or update content of an existing file
   * 
   * @param absPath
   *          the absolute path to the file, including file name
   * @param content
   *          the content of the file
   * @throws SecurityException
   *           if user does not have privilege to create or update the file
   */
  public boolean createUpdateResource(String absPath, InputStream content)
      throws SecurityException {
    return createUpdateResource(absPath, content, null);
  }

  /**
   * Create a new file or update content of an existing file
   * 
   * @param absPath
   *          the absolute path to the file, including file name
   * @param content
   *          the content of the file
   * @param locale
   *          locale for the file
   * @throws SecurityException
   *           if user does not have privilege to create or update the file
   */
  public boolean createUpdateResource(String absPath, InputStream content,
      Locale locale) throws SecurityException {
    if (absPath == null)
      return false;

    absPath = standardizePath(absPath);
    checkPermission(absPath);

    Connection conn = null;
    try {
      conn = getConnection();

      String containerFolderPath = createContainerFolder(conn, absPath);

      String name = ResourceServiceUtil.getName(absPath, locale);
     
      String filepath = containerFolderPath.endsWith("/") ? containerFolderPath + name : containerFolderPath + "/" + name;
      
      if (XDBUtil.resourceExists(conn, filepath)) {
        XDBUtil.deleteResource(conn, filepath);
        return XDBUtil.createResource(conn, filepath, content);
      } else { // need to create folder first ...
        String parentPath = filepath.substring(0, filepath.lastIndexOf("/"));
        if (parentPath.length() == 0 || XDBUtil.createFolders(conn, parentPath)) {
          return XDBUtil.createResource(conn, filepath, content);
        }
      }
    } catch (Exception e) {
      Logger.log(e, 4);
      return false;
    } finally {
      m_dataSource.releaseConnection(conn);
    }

    return false;
  }

  /**
   * Returns the path to the folder containing the translation of the resource
   *
   * @throws IOException if the folder can not be created
   */
  private String createContainerFolder(Connection conn, String absPath)
      throws IOException {
    String containerFolderPath = ResourceServiceUtil
        .getContainerFolderPath(absPath);
    String rootPath = getRootPath(absPath);
    String path = containerFolderPath.startsWith("/") ? rootPath + containerFolderPath : rootPath + "/" + containerFolderPath;

    if (!XDBUtil.resourceExists(conn, path)) {
      if (!XDBUtil.createFolders(conn, path)) {
        Logger.log("Failed to create folder: " + absPath, 5);
        throw new OperationFailedException(absPath);
      }
    } else {
      // an existing resource at the container path must be a folder
      XDBBlobResource resource = XDBUtil.getBlobResource(conn, path);
      if (resource != null && !resource.isFolder())
        throw new DuplicateResourceException(containerFolderPath
            + " is not a directory");
    }

    return path;
  }

  /**
   * Deletes a folder
   * 
   * @param absPath
   *          the absolute path to the folder being deleted
   * @throws IOException
   *           if the folder can not be deleted
   */
  public void deleteFolder(String absPath) throws IOException, SecurityException {
    deleteResource(absPath);
  }

  /**
   * Deletes a file or folder
   * 
   * @param absPath
   *          the absolute path to the file or folder being deleted
   * @throws IOException
   *           if the file or folder can not be deleted
   * @throws SecurityException
   *           if the user does not have privilege to delete the object
   */
  public void deleteResource(String absPath) throws IOException, SecurityException {
    if (absPath == null)
      return;

    absPath = standardizePath(absPath);

    if (absPath.length() == 0 || absPath.equals("/"))
      throw new OperationFailedException(absPath);

    checkPermission(absPath);

    Connection conn = null;
    try {
      conn = getConnection();
      
      String rootPath = getRootPath(absPath);
      String path = rootPath + absPath;
      
      if (XDBUtil.resourceExists(conn, path)) {
        if (!XDBUtil.deleteResource(conn, path)) {
          Logger.log("Failed to create resource: " + absPath, 5);
        }
      }
    } catch (Exception e) {
      Logger.log(e, 4);
      throw new OperationFailedException(absPath);
    } finally {
      m_dataSource.releaseConnection(conn);
    }
  }

  /**
   * Returns the descendants for the folder at the path
   * 
   * @param absPath
   *          the absolute path to the object
   * @param level
   *          how deep to go to retrieve the descendants
   * @param types
   *          list of resource types of interests. Can be null
   * @param resourcePerNodeCount
   *          maximum number of resources to be returned in each folder
   * @return an array of the top-level descendant nodes under the path
   */
  public ResourceNode[] getDescendantResources(String absPath, int level,
      short[] types, int resourcePerNodeCount) {
    return getDescendantResources(absPath, level, types, resourcePerNodeCount,
        null);
  }

  /**
   * Returns the descendants for the folder at the path
   * 
   * @param absPath
   *          the absolute path to the object
   * @param level
   *          how deep to go to retrieve the descendants
   * @param types
   *          list of resource types of interests. Can be null
   * @param resourcePerNodeCount
   *          maximum number of resources to be returned in each folder
   * @param locale
   *          If not null, localized files will be returned
   * @return an array of the top-level descendant nodes under the path
   */
  public ResourceNode[] getDescendantResources(String absPath, int level,
      short[] types, int resourcePerNodeCount, Locale locale) {

    if (absPath == null || level == 0 || resourcePerNodeCount == 0) {
      return new ResourceNode[0];
    }

    absPath = absPath.trim();
    String rootPath = absPath.startsWith(HOME_PREFIX) ? GlobalContext.getHomeFolder()
        : GlobalContext.getResourceRootPath();
    absPath = absPath.startsWith("/") ? absPath : "/" + absPath;

    Connection conn = null;
    try {
      conn = getConnection();
      LOBResource[] resources = XDBUtil.getAllObjectsUnderContainerPath(conn, rootPath + absPath, types,
              level);
      ResourceNode tree = formResourceTree(conn, resources, resourcePerNodeCount, locale);
      return tree == null ? new ResourceNode[0] : tree.getChildren();
    } catch (Exception e) {
      Logger.log(e, 4);
      return new ResourceNode[0];
    } finally {
      m_dataSource.releaseConnection(conn);
    }
    
  }

  /**
   * Form a resource tree using the flat list of resources.
   * 
   * resourcePerNodeCount indicates the maximum number of resources will be
   * added at each level
   * 
   * @param resources
   * @param resourcePerNodeCount
   * @param locale
   * @return list of descendant resources of an object
   */
  private LOBResourceNode formResourceTree(Connection conn, LOBResource[] resources,
      int resourcePerNodeCount, Locale locale) {
    if (resources == null || resources.length == 0
        || resourcePerNodeCount == 0)
      return null;

    Stack<LOBResourceNode> stack = new Stack<LOBResourceNode>();

    LOBResource rootResource = new XDBBlobResource();
    rootResource.setContainer(true);
    LOBResourceNode root = new LOBResourceNode(rootResource);
    stack.push(root);
    String localeString = (locale != null) ? locale.toString() : "";
    Resource translation = null;
    for (int i = 0; i < resources.length; i++) {
      resources[i].setDataSource(m_dataSource);
      stack.push(new LOBResourceNode(resources[i]));
    }

    List<LOBResourceNode> children = new ArrayList<LOBResourceNode>();
    while (!stack.isEmpty()) {
      LOBResourceNode node = stack.pop();

      if (node.isFolder() && isContainerFolder(conn, node.getResource()) == null) {
        if (isParent(children, node) || node == root) { // build tree
          if (children.size() > resourcePerNodeCount) {
            for (int i = children.size() - 1; i >= resourcePerNodeCount; i--)
              children.remove(i);
          }

          LOBResourceNode[] nodes = children
              .toArray(new LOBResourceNode[children.size()]);
          node.setChildren(nodes);
          translation = null;
          // cleanup
          children.clear();
        }

        children.add(node);
      } else {
        String filename = node.getFileName();

        // found a translation for node
        if (node.getResourceType() == 4 && locale != null) {
          if (filename.contains(localeString)) {
            translation = node.getResource();
          }
          // else ignore the file
        } else if (locale != null && filename.contains(localeString)) {
          translation = null;
          
          children.add(node);
        } else {
          node.setTranslation(translation);
          children.add(node);
          translation = null;
        }
      }
    }

    return root;
  }
  
  private boolean isParent(List<LOBResourceNode> children, LOBResourceNode node) {
    boolean isParent = false;
    if (children != null && children.size() > 0) {
      LOBResourceNode child = children.get(0);
      return child.getParentPath().equals(node.getAbsolutePath());
    }
    return isParent;
  }

  /**
   * Returns the home folders of all users other than the current one. This
   * function only looks at the folders directly under the home folder.
   */

  public Resource[] getUserHomeFolders( ) {
    XDOPrincipal user = (XDOPrincipal) GlobalUser.get();

    if (user.hasRole("XMLP_ADMIN")) {
      Connection conn = null;
      try {
        conn = getConnection();
        String path = GlobalContext.getHomeFolder();
        LOBResource[] resources = XDBUtil.getFoldersInFolder(conn, path);
        ArrayList<Resource> allowed = new ArrayList<Resource>(resources.length);
        
        for (int i = 0; i < resources.length; i++) {
          if (!resources[i].getFileName().equals(HOME_PREFIX_T + user.getName())) {
            allowed.add(resources[i]);
            
            // remove the ~ from the folder name
            String displayName = resources[i].getDisplayName();
            if (displayName.startsWith(HOME_PREFIX_T))
              resources[i].setDisplayName(displayName.substring(HOME_PREFIX_T.length()));
          }
        }
        return allowed.toArray(new Resource[allowed.size()]);
      } catch (Exception e) {
        Logger.log(e, 4);
        return new Resource[0];
      } finally {
        if (m_dataSource != null)
          m_dataSource.releaseConnection(conn);
      }
    }

    throw new SecurityException("User does not have administrator role.");
  }

  /**
   * Renames the folder.
   * 
   * @param folderAbsPath
   *          the absolute path to the folder being renamed
   * @param newFolderName
   *          the new name for the folder.
   * @throws IOException
   *           If an I/O error occurs.
   * @throws SecurityException
   *           If the caller does not have the necessary privilege.
   */
  public void renameFolder(String folderAbsPath, String newFolderName)
      throws IOException, SecurityException {
    renameResource(folderAbsPath, newFolderName);
  }

  /**
   * Renames the file or folder.
   * 
   * @param absPath
   *          the absolute path to the file or folder being renamed
   * @param newName
   *          the new name for the file or folder.
   * @throws IOException
   *           If an I/O error occurs.
   * @throws SecurityException
   *           If the caller does not have the necessary privilege.
   */
  public void renameResource(String absPath, String newName)
      throws IOException, SecurityException {
    if (absPath == null)
      throw new IOException("Object does not exist: " + absPath);

    if (newName == null || newName.trim().length() == 0)
      throw new IOException("Object does not exist: " + newName);

    absPath = absPath.trim();
    newName = newName.trim();

    if (absPath.length() == 0 || absPath.equals("/")) {
      throw new SecurityException(absPath);
    }

    XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
    if (user.hasRole("XMLP_DEVELOPER")
        && checkPermission(absPath)) {
      _renameResource(absPath, newName);
    } else {
      throw new SecurityException(absPath);
    }
  }

  /**
   * Renames the file or folder.
   * 
   * @param absPath
   *          the absolute path to the file or folder being renamed
   * @param newName
   *          the new name for the file or folder.
   * @throws IOException
   *           If an I/O error occurs.
   */

  protected void _renameResource(String absPath, String newName) throws IOException {

    if (absPath == null)
      throw new IOException("Object does not exist: " + absPath);

    if (newName == null || newName.trim().length() == 0)
      throw new IOException("Object does not exist: " + newName);

    absPath = absPath.trim();
    newName = newName.trim();

    if (absPath.length() == 0 || absPath.equals("/")) {
      throw new SecurityException(absPath);
    }

    if (!isValidName(newName))
      throw new IOException("Invalid name: " + newName);

    String resourcePath = absPath.startsWith("/") ? getRootPath(absPath) + absPath : getRootPath(absPath) + "/" + absPath;

    Connection conn = null;
    try {
      conn = getConnection();

      LOBResource resource = getResourceFile(conn, resourcePath);
      if (resource == null) {
        throw new IOException("Object does not exist: " + absPath);
      }

      String extension = getExtension(resource);

      short type = resource.getResourceType();
      if (1 == type) {
        XDBUtil.updateResourceName(conn, resource.getRealPath(), newName);
      } else if (2 == type) {
        Logger
            .log(
                "Trying to rename report with ResourceService, please use ResourceProvider to rename reports",
                1);
      } else if (6 == type) {
        // rename all the children
        LOBResource[] children = XDBUtil.getAllObjectsUnderPath(conn,
            resource.getRealPath());
        if (children != null && children.length > 0) {
          for (LOBResource child : children) {
            String newFileName = ResourceServiceUtil.getNewFileName(child
                .getRealPath(), child.getFileName(), newName);
            XDBUtil.updateResourceName(conn, child.getRealPath(), newFileName);
          }
        }

        // rename the container folder
        XDBUtil.updateResourceName(conn, resource.getRealPath(), newName
            + extension + "~~");
      }
    } catch (IOException e) {
      Logger.log(e, Logger.EXCEPTION);
      throw e;
    } catch (Exception e) {
      // log the exception and report the failure.
      Logger.log(e, 4);
      throw new OperationFailedException(absPath);
    } finally {
      m_dataSource.releaseConnection(conn);
    }
  }

  /**
   * Check if a resource exists
   * 
   * @return true if folder exists. false otherwise.
   */
  public boolean resourceExists(String absPath) {
    if (absPath == null)
      return false;

    absPath = standardizePath(absPath);

    Connection conn = null;
    try {
      conn = getConnection();
      String rootPath = getRootPath(absPath);
      String path = rootPath + absPath;
      
      return XDBUtil.resourceExists(conn, path) || XDBUtil.resourceExists(conn, path + "~~");
    } catch (Exception e) {
      Logger.log(e, 4);
      return false;
    } finally {
      m_dataSource.releaseConnection(conn);
    }

  }

  /**
   * Search resources in the sub directories of a given path.
   * 
   * @param keyword
   *          The keyword to be searched
   * @param path
   *          the path to search in
   * @param caseSensitive
   *          case sensitivity search or not
   * @param types
   *          The resource types to search for.
   * @return Resource[] The array of resource files whose names match the
   *         keyword.
   */
  public TranslatableResource[] searchInPath(String keyword, String path,
       boolean caseSensitive, short[] types) {
    return searchInPath(keyword, path, caseSensitive, types, null);
  }

  /**
   * Search resources in a path, and its sub-folders.
   * 
   * @param keyword
   * @param path
   * @param caseSensitive
   * @param types
   * @param locale
   *          If not-null, returns an array of localized resources.
   * @return Resource[] The array of resource files whose names match the
   *         keyword.
   */

  public TranslatableResource[] searchInPath(String keyword, String path,
      boolean caseSensitive, short[] types, Locale locale) {
    if (keyword == null || path == null)
      return new TranslatableResource[0];

    path = path.trim();
    if (path.length() > 0 && !path.equals("userhome")) {
      path = standardizePath(path);
    }

    // Preparations
    Map<String, Short> typeMap = ResourceServiceUtil.getTypeMap(types);
    keyword = keyword.trim();
    String[] keywords = ResourceServiceUtil.getKeywords(keyword, caseSensitive);
    int[] rootPathLen = new int[2];

    XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
    SecurityHandler sm = SecurityHandler.getHandler();
    Connection conn = null;

    // group files by count and the higher count the higher in search result
    HashMap<String, List<LOBResource>> map = new HashMap<String, List<LOBResource>>(5);
    int counter = 0;
    
    try {
      conn = getConnection();

      // Form the start folders, "" means root and home
      //
      Vector<String>[] agenda = getAgenda(path.trim(), conn);

      int matchCount = 0;
      for (int k = 0; k < agenda.length; k++) {
        if(agenda[k] != null) {
          while (agenda[k].size() > 0) {
            // Handle file name or container folder
            String dirPath = agenda[k].remove(0);

            // See if the container resource in agenda is what
            // we're searching for.
            String dirExt = ResourceServiceUtil.getExtension(dirPath);
            LOBResource dir = getResourceFile(conn, dirPath);
            if (typeMap.containsKey(dirExt)
                && ((matchCount = ResourceServiceUtil.match(dir.getFileName(),
                    keywords, caseSensitive)) > 0)) {
              if (6 == dir.getResourceType() && sm.checkPathPermission(user, dir.getAbsolutePath())) {
                LOBResource resource = getLocalizedFile(conn, dir, locale);
                if (resource != null) { 
                  List<LOBResource> r = getResourceList(map, matchCount);
                  r.add(resource);
                  counter++;
                }
                continue;
              }
            }

            // Process sub files or folders found in folder we are
            // looking at.
            LOBResource[] resources = XDBUtil.getAllObjectsUnderPath(conn, dirPath);
            if (resources == null || resources.length <= 0) {
              continue;
            }

            for (int i = 0; i < resources.length; i++) {
              
              if (!sm.checkFolderPermission(user, resources[i]
                  .getAbsolutePath().substring(rootPathLen[k]).replace('\\',
                      '/'))) {
                continue;
              }

              String extension = getExtension(resources[i]);
              if (typeMap.containsKey(extension)) {
                matchCount = ResourceServiceUtil.match(resources[i].getFileName(),
                    keywords, caseSensitive);
                
                if (matchCount > 0) {
                  List<LOBResource> r = getResourceList(map, matchCount);
                  if (_isContainerFolder(resources[i]) == null) {
                    // not a container: add the resource itself
                    r.add(resources[i]);
                  } else { // add a container resource to the resourceList
                    LOBResource resource = getLocalizedFile(conn, resources[i], locale);
                    if (resource != null)
                      r.add(resource);
                  }
                  counter++;
                }
              }

              // If a folder, add it to agenda
              if (resources[i].isFolder()) {
                // only process non-xml-template folder 
                if (1 == resources[i].getResourceType()) {
                  agenda[k].add(resources[i].getRealPath()); // add child folder  path
                  
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      // log the exception.  Don't throw exception.
      Logger.log(e, 4);
      return new TranslatableResource[0];
    } finally {
      m_dataSource.releaseConnection(conn);
    }

    List<LOBResource> results = new ArrayList<LOBResource>(counter);
    for (int i = keywords.length; i > 0; i--) {
      // results within each matchCount are sorted by abs path
      List<LOBResource> resources = map.get(i + "");
      if (resources != null) {
        Collections.sort(resources, ResourceComparator.ABSOLUTE_PATH);
        results.addAll(resources);
      }
    }

    return results.toArray(new TranslatableResource[results.size()]);
  }

  LOBResource getDefaultFile(Connection conn, LOBResource containerFile) {
    if (containerFile.isFolder()) {
      String name = containerFile.getFileName().replace("~~", "");
      LOBResource defaultFile = XDBUtil.getBlobResource(conn, containerFile.getRealPath() + "/" + name);
      // check for null
      if (defaultFile == null || defaultFile.isFolder()) {
        Logger.log(
            "Unable to find the default file in: "
                + containerFile.getAbsolutePath(), 4);
        return null;
      }

      defaultFile.setDataSource(m_dataSource);
      return defaultFile;
    }

    return containerFile;
  }

  /**
   * 
   * @param container
   * @param locale
   * @return Resource the translated resource or default file if no translation
   *         is available, or null if default file can't be found.
   */
  LOBResource getLocalizedFile(Connection conn, LOBResource container,
      Locale locale) {
    assert container != null;
    assert container.isFolder();

    if (locale == null) {
      return getDefaultFile(conn, container);
    }

    String localizedFilename = ResourceServiceUtil.getName(container
        .getRealPath(), locale);
    LOBResource localizedFile = XDBUtil.getBlobResource(conn, container.getRealPath() + "/" + localizedFilename);

    if (localizedFile != null && !localizedFile.isFolder()) {
      localizedFile.setDataSource(m_dataSource);
      return localizedFile;
    }

    // couldn't find the non-xliff translated file
    String xliffFilename = ResourceServiceUtil.getXliffName(container
        .getFileName(), locale);
    LOBResource xliffFile = XDBUtil.getBlobResource(conn, container.getRealPath() + "/" + xliffFilename);
    if (xliffFile != null && !xliffFile.isFolder()) {
      xliffFile.setDataSource(m_dataSource);
      LOBResource defaultFile = getDefaultFile(conn, container);

      if (defaultFile != null) {
        defaultFile.setTranslation(xliffFile);
        defaultFile.setDataSource(m_dataSource);
      }

      return defaultFile;
    }

    // defaults to the default file
    return getDefaultFile(conn, container);
  }

  private List<LOBResource> getResourceList(HashMap<String, List<LOBResource>> map,
      int matchCount) {
    List<LOBResource> r = map.get("" + matchCount);
    if (r == null) {
      r = new ArrayList<LOBResource>(50);
      map.put(matchCount + "", r);
    }

    return r;
  }

  private Vector<String>[] getAgenda(String path, Connection conn) {
    assert path != null;
    assert conn != null;

    XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
    Vector<String>[] agenda = new Vector[2];
    if (path.length() == 0) {
      // search through root and home folder.
     
      agenda[0] = new Vector<String>(20);
      String sharedRootPath = GlobalContext.getResourceRootPath();
      agenda[0].add(sharedRootPath); // default: search shared report folder first
      
      agenda[1] = new Vector<String>(20);
      String folder = user.hasRole("XMLP_ADMIN") ? GlobalContext.getHomeFolder() : 
        GlobalContext.getHomeFolder() + "/" + HOME_PREFIX_T + user.getName();
      agenda[1].add(folder);
    } else if (path.startsWith(HOME_PREFIX)) {
      String startFile = GlobalContext.getHomeFolder() + path;
      agenda[0] = new Vector<String>(20);
      agenda[0].addElement(startFile);
    } else if (path.startsWith("/")) {
      String startFile = GlobalContext.getResourceRootPath() + path;

      agenda[0] = new Vector<String>();
      agenda[0].addElement(startFile);
    } else if (path.equals("userhome")
        && user.hasRole("XMLP_ADMIN")) {
      // search all the userhome folders
      agenda[0] = new Vector<String>(20);
      String rootPath = GlobalContext.getHomeFolder();
      LOBResource[] userFolders = XDBUtil.getFoldersInFolder(conn, rootPath);
      String currentUserHome = HOME_PREFIX_T + user.getName();

      for (int i = 0; i < userFolders.length; i++) {
        if (!userFolders[i].getFileName().equals(currentUserHome))
          agenda[0].addElement(userFolders[i].getRealPath());
      }
    }
    return agenda;
  }

  private String getExtension(Resource resource) {
    assert resource != null;

    if (resource.isFolder()) {
      // a container folder ends with ~~ and carries the extension of its content;
      // any other folder gets the folder extension
      String extension = ResourceServiceUtil.getExtension(resource.getFileName());
      if (extension != null && !extension.isEmpty() 
          && resource.getFileName().endsWith("~~")) {
        return extension;
      } else {
        return ResourceTypes.getExtension((short) 1)  ;
      }
    } else {
      return ResourceServiceUtil.getExtension(resource.getFileName());
    }
  }

  /**
   * Determines whether the resource is a container folder. If the file name of
   * the resource ends with ~~ it's assumed to be a container folder. Otherwise
   * a sibling resource with the same path plus ~~ is looked up.
   */
  private Resource isContainerFolder(Connection conn, LOBResource resource) {
    if (_isContainerFolder(resource) == null) {
      // not a container folder -- check for a sibling container named with
      // the ~~ suffix
      Resource r = XDBUtil.getBlobResource(conn, resource.getRealPath() + "~~");
      return _isContainerFolder(r);
    }

    return resource;
  }

  private Resource _isContainerFolder(Resource resource) {
    if (resource == null)
      return null;

    String filename = resource.getFileName();
    return filename != null && filename.endsWith("~~") ? resource : null;
  }

  /**
   * Returns content resource object.
   * 
   * @param conn
   * @param resourcePath
   * @return the resource at the path or its container, or null
   * @throws DataException
   *           if connection can not be established
   * @throws IOException
   *           if connection can not be established
   */
  private LOBResource getResourceFile(Connection conn, String resourcePath) throws DataException, IOException {
    assert conn != null;

    if (XDBUtil.resourceExists(conn, resourcePath)) {
      return XDBUtil.getBlobResource(conn, resourcePath);
    }
    
    String containerPath = resourcePath + "~~";
    if (XDBUtil.resourceExists(conn, containerPath)) {
      return XDBUtil.getBlobResource(conn, containerPath);
    }
     
    return null;
  }
}
