package oracle.apps.xdo.servlet.resources;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.util.IOUtil;

/**
 * Resource provider backed by the XDB repository. Callers pass root-relative paths. A path
 * starting with "/~" is resolved under GlobalContext.getHomeFolder() and any other path under
 * GlobalContext.getReportFolder(), by plain string concatenation. Each operation borrows one
 * connection from m_dataSource and hands it back in a finally block. Resources returned to callers
 * get m_dataSource set on them so they can load their content later.
 */
public class XDBResourceProvider implements ResourceProvider
{
  /**
   * May be null. In that case no connection is ever obtained and every operation takes its "no
   * connection" branch.
   */
  private DataSource m_dataSource = null;
  
  public XDBResourceProvider(DataSource ds)
  {        
    m_dataSource = ds;
  }

  /**
   * Create a folder whose absolute path is passed in, including any
   * missing ancestor folders.
   * If the folder exists already or the current user does not have
   * permission to create the folder, then exceptions are thrown.
   * If the folder fails to be created internally, a warning is logged.
   *   
   * @param folderAbsPath the absolute path including folder name
   * @exception SecurityException when current user has no permission to write to the folder to be created
   * @exception IOException when a resource exists already with the same path as the folder to be created    
   */     
  public void createFolder(String folderAbsPath) throws SecurityException, IOException
  {
    // Preconditions
    if (folderAbsPath == null) return;              
    folderAbsPath = folderAbsPath.trim();

    // security check
    SecurityHandler sm = SecurityHandler.getHandler();
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    // Both the developer role and path permission are required. The role is tested first, so the
    // path check runs only for developers.
    if (!(user.hasRole("XMLP_DEVELOPER")&&sm.checkPathPermission(user, folderAbsPath))) { throw new SecurityException(folderAbsPath);}


    // get connection
    Connection conn = null;
    try
    {
      if (m_dataSource!=null)
        conn = m_dataSource.getConnection();
      if (conn==null) throw new IOException("Can not establish database connection: unable to connect to XDB repository");
      
      // Example: "/~u1/Sales" resolves under the home root as home root + "/~u1/Sales".
      String rootPath = folderAbsPath.startsWith("/~")?GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
      String path = rootPath + folderAbsPath;

      // if the folder exits already
      if (XDBUtil.resourceExists(conn, path))
        throw new DuplicateResourceException(folderAbsPath);

      // create the folder
      if (!XDBUtil.createFolders(conn, path))
        Logger.log("Failed to create folder: " + folderAbsPath, 5);
    }
    catch(Exception e)
    {    
      Logger.log(e, 4);
      // Everything raised inside the try, including DuplicateResourceException and the missing
      // connection, reaches the caller as OperationFailedException carrying the original message.
      throw new OperationFailedException(e.getMessage());
    }
    finally
    {
      if (m_dataSource!=null)
        m_dataSource.releaseConnection(conn);
    }
  }

  /**
   * Create a new report with input stream representing
   * the actual resource created.
   * Create parent folders if necessary.
   * The input stream is closed by this method.
   *
   * @param absPath the absolute path including report folder name
   * including the trailing .xdo   
   * @param content the input stream of the report content  
   * @return true if resource is successfully created, false otherwise.
   * @exception IOException when the report or its parent folder exists already
   * @exception SecurityException when current user has no permission to write    
   */   
  public boolean createReport(String absPath, InputStream content) throws IOException, SecurityException
  {      
    // precondition
    if (absPath == null)   return false;
    absPath = absPath.trim();
    
    // security check
    SecurityHandler sm = SecurityHandler.getHandler();
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    if (!(user.hasRole("XMLP_DEVELOPER")&&sm.checkPathPermission(user, absPath))) throw new SecurityException(absPath);

    // database access
    // get connection
    Connection conn = null;
    try
    {
      if (m_dataSource != null)
        conn = m_dataSource.getConnection();
      // Only DataException is caught below and turned into false. DuplicateResourceException and
      // other failures propagate to the caller.
      if (conn==null) throw new DataException("Can not establish database connection: unable to connect to XDB repository");
      
      String rootPath = absPath.startsWith("/~")?GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
      String path = rootPath + absPath;
      
      // if the file exits already
      if (XDBUtil.resourceExists(conn, path))
         throw new DuplicateResourceException(absPath);

      // if file exists with the name of the folder to be created
      String parentPath = path.substring(0, path.lastIndexOf("/"));
      // Any existing resource at the parent path, folder or not, aborts creation. The report
      // folder must therefore not exist yet. Example: "/Fin/foo/foo.xdo" requires root +
      // "/Fin/foo" to be absent.
      if (XDBUtil.resourceExists(conn, parentPath))
         throw new DuplicateResourceException(absPath);

      // create the parent folder
      if (parentPath.length() != 0 && !XDBUtil.createFolders(conn, parentPath))
        return false;
      else
        return XDBUtil.createResource(conn, path, content);
    }
    catch(DataException e)
    {    
      Logger.log(e, 4);
      return false;
    }
    finally
    {
      if (m_dataSource != null)
         m_dataSource.releaseConnection(conn);
      // Closes content on every exit from the try, early returns included. The null-path return
      // and the SecurityException above happen before the try and leave the stream open.
      IOUtil.closeInputStream(content);
    }
  }

  /**
   * Copy folder or report object from one location to another.
   *   
   * @param srcAbsPath the absolute path including folder or report name of the source object
   * @param destFolderAbsPath the absolute path of the destination folder
   * @exception DuplicateResourceException when a folder of the same path exist already
   * @exception ResourceNotExistException when the source object does not exist
   * @exception SecurityException when current user has no permission to copy    
   */   
  public void copy(String srcAbsPath, String destFolderAbsPath)
    throws IOException, SecurityException
  {
     copy(srcAbsPath, destFolderAbsPath, null);
  }

  /**
   * Copy folder or report object from one location to another.   
   *
   * @param srcAbsPath the absolute path including folder or report name of the source object
   * @param destFolderAbsPath the absolute path of the destination folder
   * @param newName a new name for the object to be created    
   * @exception DuplicateResourceException when a folder of the same path exist already
   * @exception ResourceNotExistException when the source object does not exist    
   * @exception SecurityException when current user has no permission to copy    
   */     
  public void copy(String srcAbsPath, String destFolderAbsPath, String newName)
    throws IOException, SecurityException
  {
    // preconditions
    if (srcAbsPath==null || destFolderAbsPath==null) return;    

    // security check
    SecurityHandler sm = SecurityHandler.getHandler();
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    // The role check reports the destination path. Each path check reports the path that failed.
    if (!user.hasRole("XMLP_DEVELOPER")) throw new SecurityException( destFolderAbsPath);
    if (!sm.checkPathPermission(user, srcAbsPath)) throw new SecurityException(srcAbsPath);
    if (!sm.checkPathPermission(user, destFolderAbsPath)) throw new SecurityException(destFolderAbsPath);

    // Source and destination are resolved separately, so a copy can cross from a home folder into
    // the shared folders or back.
    String rootPath1 = srcAbsPath.startsWith("/~")?GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
    String rootPath2 = destFolderAbsPath.startsWith("/~")?GlobalContext.getHomeFolder():GlobalContext.getReportFolder();

    // database access
    // get connection
    Connection conn = null;
    try
    {
      if (m_dataSource != null)
        conn = m_dataSource.getConnection();
      if (conn==null) throw new DataException("Can not establish database connection: unable to connect to XDB repository");
      
      String existingAbsPath = rootPath1 + srcAbsPath;

      // throw a ResourceNotExistException if src object does not exist
      if (!XDBUtil.resourceExists(conn, existingAbsPath))
        throw new ResourceNotExistException(srcAbsPath);


      // throw a ResourceNotExistException if dest folder does not exist
      if (!XDBUtil.resourceExists(conn, rootPath2 + destFolderAbsPath))
        throw new ResourceNotExistException(destFolderAbsPath);

      // throw a DuplicateResourceException if the dest object already exists
      String name = newName==null?srcAbsPath.substring(srcAbsPath.lastIndexOf("/")+1):newName;
      String newObjectPath = rootPath2 + destFolderAbsPath + "/" + name;
      if (XDBUtil.resourceExists(conn, newObjectPath))
        throw new DuplicateResourceException(destFolderAbsPath+"/"+name);

      // copy the src object to dest location
      Resource f = XDBUtil.getBlobResource(conn, existingAbsPath);

      if (f.isFolder())        
      {
        // The target folder is created before its children are copied into it.
        XDBUtil.createFolder(conn, newObjectPath);
        copyDir(conn, existingAbsPath, newObjectPath, rootPath1, newObjectPath);
      }
      else
      {
        copyFile(conn, existingAbsPath, newObjectPath);
      }
      

    }
    catch(DataException e)
    {    
      // Only DataException is logged and swallowed. ResourceNotExistException and
      // DuplicateResourceException from the checks above reach the caller.
      Logger.log(e, 4);
    }
    finally
    {
      if (m_dataSource != null)
        m_dataSource.releaseConnection(conn);
    }  
  }

   private void copyFile(Connection conn, String srcAbsPath, String destAbsPath)
   {
      InputStream content = XDBUtil.getBlobContent(conn, srcAbsPath);

      try
      {
        // Any exception from createResource is swallowed here, so a failed file copy does not stop
        // the remaining copies.
        XDBUtil.createResource(conn, destAbsPath, content);
      }
      catch(Exception e)
      {
        IOUtil.closeInputStream(content); // Clean up       
      }
      finally
      {
        IOUtil.closeInputStream(content);
      }
   }

   // root is the copy being made: a folder copied into one of its own subfolders does not copy it again
   private void copyDir(Connection conn, String srcAbsPath, String destAbsPath, String srcRootPath, String root)
   {
       Resource[] files = XDBUtil.getAllObjectsUnderPath(conn, srcAbsPath);       
       for (int i=0; i<files.length; i++)
       {
          String fileName = files[i].getAbsolutePath();
          fileName = fileName.substring(fileName.lastIndexOf("/")+1);

          // Only the last path segment is kept, so the copy mirrors the source names under
          // destAbsPath.
          String newPath = destAbsPath + "/" + fileName;
                    
          if (files[i].isFolder())
          {
             if ((srcRootPath + files[i].getAbsolutePath()).equals(root))
               continue;
             XDBUtil.createFolder(conn, newPath);
             // Child absolute paths are root-relative, so the source root is prepended again
             // before recursing. Recursion depth equals the folder depth of the source tree.
             copyDir(conn, srcRootPath + files[i].getAbsolutePath(), newPath, srcRootPath, root);
          }
          else
          {
             copyFile(conn, srcRootPath + files[i].getAbsolutePath(), newPath);
          }           
       }
   }

  /**
   * Delete one report by removing its report folder.
   * Make sure no exception is thrown if the report does not exist.
   *
   * @param reportAbsPath the absolute path including report folder name
   * including the trailing .xdo   
   * @exception SecurityException when current user has no permission to delete
   */ 
  public void deleteReport(String reportAbsPath) throws IOException, SecurityException
  {
    // precondition
    if (reportAbsPath == null) return;
    reportAbsPath = reportAbsPath.trim();
    
    // security check
    SecurityHandler sm = SecurityHandler.getHandler();
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();    
    if (!(user.hasRole("XMLP_DEVELOPER") && sm.checkPathPermission(user, reportAbsPath))) throw new SecurityException(reportAbsPath);    

    Connection conn = null;
    try
    {
      if (m_dataSource!=null)
        conn = m_dataSource.getConnection();
      if (conn==null) throw new IOException("Can not establish database connection: unable to connect to XDB repository");
      
      String rootPath = reportAbsPath.startsWith("/~")?GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
      String path = rootPath + reportAbsPath;

      // only delete if the report exists
      if (XDBUtil.resourceExists(conn, path))
      {
        // report folder portion
        String reportDirPath = path.substring(0, path.lastIndexOf("/"));
        // delete the report folder from XDB repository
        if (reportDirPath.length() > 0 ) XDBUtil.deleteResource(conn, reportDirPath);
      }
         
    }
    catch(Exception e)
    {    
      Logger.log(e, 4);
      // Failures are reported with the report path only; the cause is only logged.
      throw new OperationFailedException(reportAbsPath);
    }
    finally
    {
      if (m_dataSource!=null)
        m_dataSource.releaseConnection(conn);
    }    
  }

  /**
   * Delete one resource
   * Make sure no exception is thrown if the resource does not exist.
   *
   * @param absPath the absolute path of the resource
   * @exception SecurityException when current user has no permission to delete
   */   
  public void deleteResource(String absPath) throws IOException, SecurityException
  {     
    // precondition
    if (absPath == null)return;
    absPath = absPath.trim();
    
    // preconditions
    if (absPath.length()==0 || absPath.equals("/")) throw new OperationFailedException(absPath);
    
    // security check
    SecurityHandler sm = SecurityHandler.getHandler();
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    if (!(user.hasRole("XMLP_DEVELOPER") && sm.checkPathPermission(user, absPath))) throw new SecurityException(absPath);


    Connection conn = null;
    try
    {
      if (m_dataSource != null)
        conn = m_dataSource.getConnection();
      if (conn==null) throw new IOException("Can not establish database connection: unable to connect to XDB repository");
      
      String rootPath = absPath.startsWith("/~")?GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
      String path = rootPath + absPath;

      // if the resource does not exist already, don't bother to delete
      if (XDBUtil.resourceExists(conn, path))
      {
        // delete the resource from XDB repository
        if (!XDBUtil.deleteResource(conn, path))
          Logger.log("Failed to delete resource: " + absPath, 5);
      }
    }
    catch(Exception e)
    {    
      Logger.log(e, 4);
      throw new OperationFailedException(absPath);
    }
    finally
    {
      if (m_dataSource!=null)
        m_dataSource.releaseConnection(conn);
    }
  }

  /**
   * Get one layout template content by template name
   *
   * @param reportAbsPath the absolute path including report name
   * @param templateName the template file name
   * @return Resource the resource that represents the template
   * @exception SecurityException when current user has no permission
   * @see oracle.apps.xdo.servlet.resources.Resource
   */
  public Resource getLayoutTemplate(String reportAbsPath, String templateName)
    throws SecurityException
  {
    // preconditions
    if (reportAbsPath == null || templateName == null) return null;
    
    reportAbsPath = reportAbsPath.trim();
    String path = reportAbsPath;
    if (reportAbsPath.endsWith(".xdo"))
       path = reportAbsPath.substring(0, reportAbsPath.lastIndexOf("/"));
    else
    {
       // A path not ending in ".xdo" is logged and gives null instead of an exception.
       Logger.log(reportAbsPath, 6);
       return null;
    }

    String templateAbsPath = path + "/" + templateName;

    // Delegates to getResource, which performs the permission check on the template path.
    return getResource(templateAbsPath);
  }

  /**
   * Get layout template folder (optionally some locale's template files)
   *
   * @param reportAbsPath the absolute path including report name
   * @param templateName the template file name
   * @param locale the template's locale
   * @return Resource[] the resource that represents the template, return null if can not find any of the templates
   * @see oracle.apps.xdo.servlet.resources.Resource
   */
  public Resource[] getLayoutTemplate(String reportAbsPath, String templateName, Locale locale)
    throws SecurityException
  {    
    if (reportAbsPath == null || templateName == null) return null;

    reportAbsPath = reportAbsPath.trim();
    String path = reportAbsPath;
    String rootPath = reportAbsPath.startsWith("/~")?GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
    // Templates are stored in the report folder, i.e. the parent of the .xdo file. Example:
    // "/Fin/foo/foo.xdo" gives "/Fin/foo".
    if (reportAbsPath.endsWith(".xdo"))
       path = reportAbsPath.substring(0, reportAbsPath.lastIndexOf("/"));
    else
    {
       Logger.log(reportAbsPath, 6);
       return null;
    }

    String templateAbsPath1 = null, templateAbsPath2 = null, templateAbsPath3 = null;
    StringBuffer sb = new StringBuffer(150);

    // candidate template paths: <template>_<locale>, <template>_<language>, <template>
    if (locale != null)
    {            
      int index = templateName.lastIndexOf(".");
      // index > 0 means a name starting with '.' (e.g. ".rtf") counts as having no extension, so
      // the whole name becomes the prefix and the suffix is empty.
      String prefix = index >0 ? templateName.substring(0, index):templateName;
      String suffix = index >0 ? templateName.substring(index):"";

      sb.append(path).append("/").append(prefix).append("_");
      // String + StringBuffer appends sb.toString() without changing sb, so the same prefix is
      // reused for the second candidate and for the XLIFF names below. Example: "/Fin/foo",
      // "inv.rtf", fr_CA gives "/Fin/foo/inv_fr_CA.rtf", then "/Fin/foo/inv_fr.rtf", then
      // "/Fin/foo/inv.rtf".
      templateAbsPath1 = sb + locale.toString() + suffix;
      templateAbsPath2 = sb + locale.getLanguage() + suffix;
      templateAbsPath3 = path + "/" + templateName;
    }
    else
    {
      templateAbsPath1 = path + "/" + templateName;
      // With no locale, all three candidates are the same base path.
      templateAbsPath2 = templateAbsPath1;
      templateAbsPath3 = templateAbsPath1;
    }
          
    Connection conn = null;
    try
    {
      if (m_dataSource!=null)
        conn = m_dataSource.getConnection();
      if (conn==null) throw new IOException("Can not establish database connection: unable to connect to XDB repository");

      // Candidates are passed in priority order: full locale, language, base name. Each is
      // prefixed with the root here, and the returned resources report root-relative paths, which
      // is why those paths are compared with the unprefixed candidates below.
      XDBBlobResource[] templates = XDBUtil.getLayoutTemplate(conn, rootPath + templateAbsPath1, rootPath + templateAbsPath2, rootPath + templateAbsPath3);

      if (templates != null && templates.length > 0 && templates[0] != null)
      {
        // The full-locale template wins outright and no XLIFF is attached.
        if (templates[0].getAbsolutePath().equals(templateAbsPath1))
        {
          templates[0].setDataSource(m_dataSource);
          return new Resource[] { templates[0] };
        }
      }
      else return null;

      // try to load xliff templates
      String xliffAbsPath1 = sb + locale.toString() + ".xlf";
      String xliffAbsPath2 = sb + locale.getLanguage() + ".xlf";

      XDBBlobResource[] xliffs = XDBUtil.getLayoutTemplateXLIFF(conn, rootPath + xliffAbsPath1, rootPath + xliffAbsPath2);
      if (xliffs != null && xliffs.length > 0)
      {
        // A full-locale XLIFF is paired with whichever template was found. The result is always
        // {template, xliff} in that order.
        if (xliffs[0].getAbsolutePath().equals(xliffAbsPath1))
        {
          xliffs[0].setDataSource(m_dataSource);
          if (templates.length == 1)
          {
            templates[0].setDataSource(m_dataSource);
            return new Resource[] { templates[0], xliffs[0] };
          }
          else
          {
            templates[0].setDataSource(m_dataSource);
            return new Resource[] { templates[0], xliffs[0] };
          }
        }
        else
        {
          // A language-specific template is preferred over a language-specific XLIFF and is
          // returned without one.
          if (templates[0].getAbsolutePath().equals(templateAbsPath2))
          {
            templates[0].setDataSource(m_dataSource);
            return new Resource[] { templates[0] };
          }
          else
          {
            // templates[0] is the base template, xliffs[0] is <template>_<language>.xlf
            if (xliffs[0].getAbsolutePath().equals(xliffAbsPath2))
            {
              templates[0].setDataSource(m_dataSource);
              xliffs[0].setDataSource(m_dataSource);
              return new Resource[] { templates[0], xliffs[0] };
            }
            else
            {
              templates[0].setDataSource(m_dataSource);
              return new Resource[] { templates[0] };
            }
          }
        }
      }
      else
      {
        // No XLIFF at all: the best template found is returned alone.
        templates[0].setDataSource(m_dataSource);
        return new Resource[] { templates[0] };
      }

    }
    catch(Exception e)
    {    
      Logger.log(e, 4);
    }
    finally
    {
      if (m_dataSource!=null)
        m_dataSource.releaseConnection(conn);
    }

    return null;
  }

  /**
   * Get resource that represents the XLIFF of current report in the given locale
   *
   * @param reportAbsPath the absolute path including report name
   * @param locale the XLIFF's locale
   * @return Resource the resource that represents the XLIFF
   * @see oracle.apps.xdo.servlet.resources.Resource
   */
  public Resource getReportXLIFF(String reportAbsPath, Locale locale)
  {
    if (reportAbsPath== null ) return null;
    reportAbsPath = reportAbsPath.trim();
    
    if (!reportAbsPath.endsWith(".xdo"))
    {
       Logger.log(reportAbsPath, 6);
       return null;
    }

    String rootPath = reportAbsPath.startsWith("/~")?GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
    int index = reportAbsPath.lastIndexOf(".xdo");
    String prefix = reportAbsPath.substring(0, index);

    StringBuffer sb = new StringBuffer(150);
    sb.append(prefix).append("_");
    // locale must not be null; it is dereferenced before the try, so a null would propagate to the
    // caller. Example: "/Fin/foo/foo.xdo" with fr_CA gives "/Fin/foo/foo_fr_CA.xlf", then
    // "/Fin/foo/foo_fr.xlf".
    String xliffAbsPath1 = sb + locale.toString() + ".xlf";
    String xliffAbsPath2 = sb + locale.getLanguage() + ".xlf";

    Connection conn = null;
    String path = null;
    
    try
    {
      if (m_dataSource!=null)
        conn = m_dataSource.getConnection();
      if (conn==null) throw new IOException("Can not establish database connection: unable to connect to XDB repository");

      XDBBlobResource res = null;
      // locale specific XLIFF
      if (XDBUtil.resourceExists(conn, rootPath + xliffAbsPath1))
      {
        path = rootPath + xliffAbsPath1;
        res = XDBUtil.getBlobResource(conn, path);
      }
      // language specific XLIFF
      else if (XDBUtil.resourceExists(conn, rootPath + xliffAbsPath2))
      {
        path = rootPath + xliffAbsPath2;
        res = XDBUtil.getBlobResource(conn, path);
      }

      if (res != null) res.setDataSource(m_dataSource);
      
      return res;
    }
    catch(Exception e)
    {    
      Logger.log(e, 4);
      return null;
    }
    finally
    {
      if (m_dataSource!=null)
        m_dataSource.releaseConnection(conn);
    }
  }

  /**
   * Get xdo.cfg file that represents properties about a report
   *
   * @param reportAbsPath the absolute path including report name
   * @return Resource the resource that represents the xdo.cfg file
   * @see oracle.apps.xdo.servlet.resources.Resource
   */
  public Resource getReportConfigFile(String reportAbsPath)
  {
    if (reportAbsPath== null ) return null;    
    reportAbsPath = reportAbsPath.trim();
    
    if (!reportAbsPath.endsWith(".xdo"))
    {
       Logger.log(reportAbsPath, 6);
       return null;
    }

    String rootPath = reportAbsPath.startsWith("/~")?GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
    int index = reportAbsPath.lastIndexOf("/");    
    // The config file sits next to the .xdo. Example: "/Fin/foo/foo.xdo" gives "/Fin/foo/xdo.cfg".
    String xdocfgAbsPath= reportAbsPath.substring(0, index+1) + "xdo.cfg";
    
    Connection conn = null;    
    String path = null;    
    try
    {
      if (m_dataSource!=null)
        conn = m_dataSource.getConnection();
      if (conn==null) throw new IOException("Can not establish database connection: unable to connect to XDB repository");

      XDBBlobResource res = null;
      if (XDBUtil.resourceExists(conn, rootPath + xdocfgAbsPath))
      {
        path = rootPath + xdocfgAbsPath;
        res = XDBUtil.getBlobResource(conn, path);
      }
      
      if (res != null) res.setDataSource(m_dataSource);      
      return res;
    }
    catch(Exception e)
    {    
      Logger.log(e, 4);
      return null;
    }
    finally
    {
      if (m_dataSource!=null)
        m_dataSource.releaseConnection(conn);
    }
  }

  /**
   * Get folder tree structure indicated by the ResourceNode object.
   * Not supported by this provider; always returns null.
   *   
   * @param folderAbsPath the absolute folder path
   * @param depth how many levels down to go to build the result tree
   * @return null
   * @see ResourceNode
   */
  public ResourceNode getNode(String folderAbsPath, int depth) throws SecurityException
  {
    return null;
  }
  
  /**
   * Gets report output    
   * 
   * @param reportAbsPath full report path with or without .xdo extension
   * @param outputName output file name
   * @return resource that represents that output
   */
  private Resource getReportOutput(String reportAbsPath, String outputName)
  {
     String path = reportAbsPath;
     
     // preconditions
     if (reportAbsPath == null || outputName == null) return null;
    
     if (reportAbsPath.endsWith(".xdo"))
       path = reportAbsPath.substring(0, reportAbsPath.lastIndexOf("/")); // strip the .xdo file name

     Connection conn = null;
     try
     {
       if (m_dataSource != null)
         conn = m_dataSource.getConnection();
       if (conn==null)
         throw new DataException("Can not establish database connection: unable to connect to "+
            "XDB repository");
       String outputPath = GlobalContext.getReportFolder()
                              + "/output" + path + "/" + outputName;
       XDBBlobResource res = XDBUtil.getBlobResource(conn, outputPath);
       res.setDataSource(m_dataSource);
       
       return res;
     }
     catch(Exception e)
     {    
       Logger.log(e, 4);
     }
     finally
     {
       if (m_dataSource!=null)
         m_dataSource.releaseConnection(conn);
     }
     
     return null;
  } 

  private Locale[] getTemplateLocales(String reportName, String templateFileName)
  {             
     Connection conn = null;
     PreparedStatement pst = null;

     try
     {
        if (m_dataSource != null)
         conn = m_dataSource.getConnection();
        if (conn==null)
         throw new DataException("Can not establish database connection: unable to connect to " +
            "XDB repository");

        int index = templateFileName.lastIndexOf(".");
        String prefix = index >0 ? templateFileName.substring(0, index):templateFileName;
        String suffix = index >0 ? templateFileName.substring(index):"";        
                          
        String sql = "SELECT LTRIM(RTRIM(extractValue(res,'/Resource/DisplayName'), ?), ?) " +
           "FROM RESOURCE_VIEW r " +
           "WHERE under_path(res, ?) = 1 " +
           "and (extractValue(res,'/Resource/DisplayName') like ? "+
           "or extractValue(res,'/Resource/DisplayName') like ? ESCAPE '\\') ";

        pst = conn.prepareStatement(sql);
        pst.setString(1, suffix);
        pst.setString(2, prefix);
        pst.setString(3, "/public/xdo-online/templates/" + reportName);
        pst.setString(4, prefix + "\\___" + suffix);
        pst.setString(5, prefix + "\\___\\___" + suffix);
        ResultSet rs = pst.executeQuery();          
        Vector v = new Vector();      
        Locale defaultLocale = Locale.getDefault();
        v.addElement(defaultLocale);
        
        while (rs.next())
        {
            String localeStr = rs.getString(1);
            if (localeStr != null)
            {
              StringTokenizer st = new StringTokenizer(localeStr, "_");
              Locale locale =  null;
              if (st.countTokens()==1)
                 locale = new Locale(st.nextToken());
              else if (st.countTokens()==2)
                 locale = new Locale(st.nextToken(), st.nextToken());

              if (!(defaultLocale.getCountry().equals(locale.getCountry()) && 
                    defaultLocale.getLanguage().equals(locale.getLanguage())))
                v.addElement(locale);
                                 
            }
        }
        rs.close();
        return (Locale[])v.toArray(new Locale[0]);        
     }
     catch(Exception e)
     {
        Logger.log(e, 4);
        return new Locale[0];
     }
     finally
     {
       try { if (pst != null) pst.close(); } catch (SQLException e) { }                
       if (m_dataSource != null) m_dataSource.releaseConnection(conn);             
     }
  }    

  /**
   * Get all folder pathes form the root folder path down.
   * 
   * @return all absolute folder pathes, sorted in the natural order
   */
  public String[] getAllFolderPathes()
  {
      String rootPath = GlobalContext.getReportFolder();
    
      // preconditions
      if (rootPath == null) return new String[0];
      rootPath = rootPath.trim();
      // An empty root is treated as "/".
      if (rootPath.length()==0) rootPath="/";


      // Access
      Connection conn = null;
      try
      {
          if (m_dataSource != null) conn = m_dataSource.getConnection();
          if (conn == null) throw new DataException("Can not establish database connection: unable to connect to XDB repository");


    
          // lookup all folders, folder names or path needed only
        Resource[] resources = XDBUtil.getDescedentFoldersUnderPath(conn, rootPath);

          // keep only folders the user has permission for
          SecurityHandler sm = SecurityHandler.getHandler();
          XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
          ArrayList folders = new ArrayList(resources.length);

          for (int i=0;i<resources.length;i++)
          {
             if (sm.checkPathPermission(user, resources[i].getAbsolutePath())) folders.add(resources[i].getAbsolutePath());
          }

          String[]  folderNames = (String[]) folders.toArray(new String[0]);
          // Sorted in String natural order, so paths sharing a prefix end up next to each other.
          Arrays.sort(folderNames);
          return folderNames;
          }
      catch(Exception e )
      {
         Logger.log(e, 4);
          return new String[0];
      }
      finally
      {
          if (m_dataSource!=null)
             m_dataSource.releaseConnection(conn);
      }
  }
  
  /**
   * Get all non-folder resources in the report folder of reportAbsPath.
   *
   * @param reportAbsPath the abs path including report folder including .xdo
   * @return array of resource objects
   * @exception SecurityException when current user has no permission
   */   
  public Resource[] getAllReportResources(String reportAbsPath)
  {
    SecurityHandler sm = SecurityHandler.getHandler();
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    
    // security check
    if (!sm.checkPathPermission(user, reportAbsPath)) throw new SecurityException(reportAbsPath);
    String path = null;
    
    // preconditions
    if (reportAbsPath.endsWith(".xdo"))
      path = reportAbsPath.substring(0, reportAbsPath.lastIndexOf("/")); // strip the .xdo file name
    else
    {
      Logger.log(reportAbsPath, 6);
      return new Resource[0];
    }            

    String rootPath = reportAbsPath.startsWith("/~")?GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
    path = rootPath + path;
    
     // Access
    Connection conn = null;
    try
    {
      if (m_dataSource!=null)
        conn = m_dataSource.getConnection();
      if (conn==null) throw new DataException("Can not establish database connection: unable to connect to XDB repository");

      // A missing report folder gives an empty array, and only non-folder entries of that folder
      // are returned.
      if (XDBUtil.resourceExists(conn, path))
      {          
         // report folder            

         LOBResource[] resources = XDBUtil.getNoContainerResourcesInFolder(conn, path);
         for (int i=0; i<resources.length; i++)
            resources[i].setDataSource(m_dataSource);
         return resources;          
      }
      
    }
    catch(Exception e)
    {    
      Logger.log(e, 4);
    }
    finally
    {
      if (m_dataSource!=null)
        m_dataSource.releaseConnection(conn);
    }

    return new Resource[0];
  }

  /**
   * Get all descendant reports (.xdo files) under the given path
   * that the current user has permission for.
   *   
   * @param absPath absolute folder path or file path go get reports under
   * @param num passed on to the repository lookup of .xdo files
   * @return array of report resources
   */     
  public Resource[] getDescendantReports(String absPath, int num)
  {
    // preconditions
    if (absPath == null) return new Resource[0];
    absPath = absPath.trim();      

    // Access
    Connection conn = null;
    try
    {
      if (m_dataSource!=null)
        conn = m_dataSource.getConnection();
      if (conn==null) throw new DataException("Can not establish database connection: unable to connect to XDB repository");

      
      String rootPath = absPath.startsWith("/~")?GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
      String path = rootPath + absPath;      
      XDBClobResource[] resources = XDBUtil.getXDOFilesUnderPath(conn, path, num);      

      // keep only reports the user has permission for
      SecurityHandler sm = SecurityHandler.getHandler();
      XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
      ArrayList list = new ArrayList(resources.length);

      for (int i=0; i<resources.length; i++)
      {
        // Only path permission filters the results; no role is required to list reports.
        if (sm.checkPathPermission(user, resources[i].getAbsolutePath()))
        {
          resources[i].setDataSource(m_dataSource);
          list.add(resources[i]);
        }
      }      
      return (Resource[])list.toArray(new Resource[0]);
    }
    catch(Exception e)
    {    
      Logger.log(e, 4);
    }
    finally
    {
      if (m_dataSource!=null)
        m_dataSource.releaseConnection(conn);
    }
    return new Resource[0];
  }

  /**
   * Get icon for the repository object
   * @param iconAbsPath the absolute icon path (.gif or .jpg)
   * @return Resource the resource that represents the icon, null if iconAbsPath is null
   * @see oracle.apps.xdo.servlet.resources.Resource
   */  
  public Resource getIcon(String iconAbsPath)
  {
    // preconditions
    if (iconAbsPath== null ) return null;
    iconAbsPath = iconAbsPath.trim();
    
    // Lowercased only for the extension test, so ".GIF" and ".Jpg" are accepted. The original path
    // is used for lookup.
    String path = iconAbsPath.toLowerCase();
    // Any other extension is refused before the permission check.
    if (!(path.endsWith(".gif") || path.endsWith(".jpg") )) throw new SecurityException(iconAbsPath);
    if (!checkPermission(iconAbsPath)) throw new SecurityException(iconAbsPath);
    
    // database access
    Connection conn = null;
    try
    {
      if (m_dataSource!=null)
        conn = m_dataSource.getConnection();
      if (conn==null) throw new DataException("Can not establish database connection: unable to connect to XDB repository");

      String rootPath = iconAbsPath.startsWith("/~")?GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
      String iconPath = rootPath + iconAbsPath;         
      XDBBlobResource res = XDBUtil.getBlobResource(conn, iconPath);      

      if (res != null) res.setDataSource(m_dataSource);
      
      return res;
    }
    catch(Exception e)
    {    
      Logger.log(e, 4);
    }
    finally
    {
      if (m_dataSource!=null)
        m_dataSource.releaseConnection(conn);
    }
    return null;
  }

  /**
   * Get resource for response purposes.
   * Returns null if absPath is null.
   * @param absPath the absolute path
   * @return Resource the resource stored at the given path
   * @see oracle.apps.xdo.servlet.resources.Resource
   */
  public Resource getResource(String absPath)
  { // preconditions
    if (absPath == null) return null;
    absPath = absPath.trim();
    // Thrown before the try, so it reaches the caller instead of being logged.
    if ( !checkPermission(absPath)) { throw new SecurityException(absPath); }
    
    // database access
    // get connection
    Connection conn = null;
    try
    {
      if (m_dataSource!=null)
        conn = m_dataSource.getConnection();
      if (conn==null) throw new DataException("Can not establish database connection: unable to connect to XDB repository");

      String rootPath = absPath.startsWith("/~")?GlobalContext.getHomeFolder():GlobalContext.getReportFolder();    
      String path = rootPath + absPath;        
      XDBBlobResource res = XDBUtil.getBlobResource(conn, path);
      if (res != null) res.setDataSource(m_dataSource);

      return res;
    }
    catch(Exception e)
    {    
      Logger.log(e, 4);
    }
    finally
    {
      if (m_dataSource!=null)
        m_dataSource.releaseConnection(conn);
    }
    return null;
  }   

  public Resource[] getChildren(String folderAbsPath, short[] types) throws SecurityException
  {
     // Integer.MAX_VALUE means no limit on the listing.
     return getChildren(folderAbsPath, types, Integer.MAX_VALUE);
  }


  /**
   * Get children of the folder we are looking
   * @param folderAbsPath the absolute folder path
   * @param types the resource types to return: 1 folder, 2 report, 3 template, 4 xliff
   * @param num maximum number of resources to return when listing mixed types
   * @return array of child resources
   * @exception SecurityException when current user has no permission
   */
  public Resource[] getChildren(String folderAbsPath, short[] types, int num) throws SecurityException
  {

    if (folderAbsPath== null) return new Resource[0];

    folderAbsPath=folderAbsPath.trim();

    // return start folders, i.e shared folders, home folder
    if (folderAbsPath.length() == 0) return getStartFolders();    

    // if no type indicated, return all
    if (types == null)
      return getResourcesInFolder(folderAbsPath, true, true, num);
    
    // only one type
    if (types.length == 1)
    {  
      // A single type uses a dedicated lookup that ignores num. An unknown code gives an empty
      // array.
      switch (types[0])
      {
        case 1:
          return getChildFolders(folderAbsPath);

        case 2:
           return getChildReports(folderAbsPath);
        
        case 3:
          return getLayoutTemplates(folderAbsPath);
          
        case 4:
          return getChildXliffs(folderAbsPath);        

        default: return new Resource[0];
      }
    }

    // multiple types specified
    boolean includeReport = false,
            includeTemplate = false,
            includeFolder = false,
            includeXliff = false;

    for (int i=0; i<types.length; i++)
    {
      if (types[i] == 1)
         includeFolder = true;
      else if (types[i] == 2)
         includeReport = true;
      else if (types[i] == 3)
         includeTemplate = true;
      else if (types[i] == 4)
         includeXliff = true;
    }
    // num limits only this mixed listing and the types == null case.
    return getResourcesInFolder(folderAbsPath, includeReport, includeFolder, num);

  }

  /**
   * Returns the shared folder and, unless the current user is a guest,
   * the current user's home folder (created if missing).
   * @return array of root level folder resources
   */
  public Resource[] getStartFolders()
  {
      String sharedFolderName = "Shared Folders";
      String myFolderName = "My Folders";

      XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
      
      // database access
      // get connection
      Connection conn = null;
      try
      {
         if (m_dataSource!=null)
            conn = m_dataSource.getConnection();
         if (conn==null) throw new IOException("Can not establish database connection: unable to connect to XDB repository");
         
        // A guest only sees the shared folder, and no home folder is created for a guest.
        if (user.hasRole("XMLP_GUEST"))
        {          
          Resource[] folders = new Resource[1];
          XDBBlobResource shared = XDBUtil.getBlobResource(conn, GlobalContext.getReportFolder());
          shared.setDisplayName(sharedFolderName);
          shared.setDataSource(m_dataSource);
          folders[0] = shared;           
          return folders;
        }
        else
        {        
          XDBBlobResource shared = XDBUtil.getBlobResource(conn, GlobalContext.getReportFolder());
          shared.setDisplayName(sharedFolderName);
          shared.setDataSource(m_dataSource);

          // A home folder is named "~" plus the user name under the home root, and is created on
          // first visit.
          String homeFolderPath = GlobalContext.getHomeFolder() + "/~"+ user.getName();
          if (!XDBUtil.resourceExists(conn, homeFolderPath))
             XDBUtil.createFolders(conn, homeFolderPath);
            
          XDBBlobResource homeFolder = XDBUtil.getBlobResource(conn, homeFolderPath);
          if ( homeFolder == null)
             Logger.log("XMLP Server is unable to create folder "+ homeFolderPath, 5);
          else
          {
             homeFolder.setDisplayName(myFolderName);
             homeFolder.setDataSource(m_dataSource);
          }

          // If the home folder could not be read, only the shared folder is returned.
          if ( homeFolder == null)
          {
            Resource[] folders = new Resource[]{shared};
            return folders;
          }
          else
          {
            Resource[] folders = new Resource[]{shared, homeFolder};
            return folders;            
          }
        }
      }
      catch(Exception e)
      {    
         Logger.log(e, 4);
      }
      finally
      {
          if (m_dataSource!=null)
             m_dataSource.releaseConnection(conn);
      }
      // Reached only after a failure inside the try, e.g. no connection.
      return new Resource[0];
  }

  /**
   * returns Resources representing the home folders of all users
   * other than the current one
   *
   * @exception SecurityException when logged on user does not have the permission
   */   
  public Resource[] getUserHomeFolders()
  {
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    if (user.hasRole("XMLP_ADMIN"))
    {      
      Connection conn = null;
      try
      {
          if (m_dataSource!=null)
             conn = m_dataSource.getConnection();
          if (conn==null) throw new DataException("Can not establish database connection: unable to connect to XDB repository");

          String path = GlobalContext.getHomeFolder();          
          LOBResource[] resources = XDBUtil.getFoldersInFolder(conn, path);          
          ArrayList allowed = new ArrayList(resources.length);
          for (int i=0; i<resources.length; i++)
          {
            // Excludes the caller's own home folder by comparing file names.
            if (!resources[i].getFileName().equals("~"+user.getName()))
            {
              allowed.add(resources[i]);

              String displayName = resources[i].getDisplayName();
              // The leading "~" is hidden from display. Example: "~u1" is shown as "u1". Only
              // folders that are returned are renamed.
              if (displayName.startsWith("~"))
              {
                displayName = displayName.substring("~".length());
                resources[i].setDisplayName(displayName);
              }
            }
          }
          return (Resource[])allowed.toArray(new Resource[0]);
      }
      catch(Exception e)
      {    
          Logger.log(e, 4);    
      }
      finally
      {
        if (m_dataSource!=null)
           m_dataSource.releaseConnection(conn);
      }      
      return new Resource[0];
    }
    else
      throw new SecurityException("");    
  }  
 
  /**
   * Checks if a path representing a folder or file exists.
   * @param absPath absolute folder or report path     
   * @return true if an exist resource in the database with the
   * supplied absolute path, false otherwise.
   */  
  public boolean resourceExists(String absPath)
  {      
     // preconditions
     if (absPath == null) return false;
     absPath = absPath.trim();
    
     Connection conn = null;
     try
     {
        if (m_dataSource!=null)
           conn = m_dataSource.getConnection();
        if (conn==null)
           throw new DataException("Can not establish database connection: unable to connect to " +
              "XDB repository");
    
        // determine whether in my or shared folders
        String rootPath = absPath.startsWith("/~")?GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
        String path = rootPath + absPath;
    
        // does the folder exist already?
        return XDBUtil.resourceExists(conn, path);
     }
     catch(Exception e)
     {
        Logger.log(e, 4);
        // A connection or lookup failure also yields false, so "missing" and "could not check"
        // cannot be told apart.
        return false;      
     }
     finally
     {
       if (m_dataSource!=null)
          m_dataSource.releaseConnection(conn);
     }
  }  

  /**
   * Rename a folder
   *
   * @param folderAbsPath the absolute path including the folder to be renamed
   * @param newFolderName the new name of the folder. Just a name without any / or \
   * @return absolute path of the folder renamed.
   * @exception IOException when a file exists already with the same name as the new folder
   * @exception SecurityException when current user has no permission on the specified folder  
   */  
  public String renameFolder(String folderAbsPath, String newFolderName) throws IOException, SecurityException
  {
    // preconditions
    if (folderAbsPath== null || newFolderName==null) return null;
        
    folderAbsPath = folderAbsPath.trim();
    newFolderName = newFolderName.trim();

    // An empty path or "/" would resolve to the root folder itself, so both are refused before any
    // lookup.
    if (folderAbsPath.length()==0 || folderAbsPath.equals("/")) throw new SecurityException(folderAbsPath);

    // security check
    SecurityHandler sm = SecurityHandler.getHandler();
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    // Renaming changes an entry of the parent folder, so permission is checked on the parent
    // rather than on the folder itself. Example: "/Fin/foo" checks "/Fin", and "/foo" gives ""
    // which is mapped to "/". folderAbsPath must contain a '/', or substring throws here.
    String parentFolder = folderAbsPath.substring(0, folderAbsPath.lastIndexOf("/"));
    if (parentFolder.length()==0) parentFolder = "/";
    if (!(user.hasRole("XMLP_DEVELOPER") && sm.checkPathPermission(user, parentFolder))) throw new SecurityException(folderAbsPath);

         
    Connection conn = null;
    String path = null;
    try
    {
      if (m_dataSource!=null)
        conn = m_dataSource.getConnection();
      if (conn==null) throw new IOException("Can not establish database connection: unable to connect to XDB repository");

      String rootPath = folderAbsPath.startsWith("/~")?GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
      path = rootPath + folderAbsPath;

      String newPath = XDBUtil.updateResourceName(conn, path, newFolderName);
      // XDBUtil works on full repository paths, so the root prefix is cut off to return a
      // root-relative path. Example: root + "/Fin/bar" becomes "/Fin/bar". A null result from
      // XDBUtil is passed through unchanged.
      newPath = newPath==null?newPath:newPath.substring(rootPath.length());
      return newPath;
    }
    catch(DataException e)
    {    
      Logger.log(e, 4);    
      // On a repository failure the unchanged original path is returned. renameReport relies on
      // the result not ending with the new name to tell that nothing was renamed.
      return folderAbsPath;
    }
    finally
    {
      if (m_dataSource!=null)
        m_dataSource.releaseConnection(conn);
    }
  }

  /**
   * Rename a report.  Both the report folder and the .xdo file
   * in it are renamed.  For example, if foo.xdo needs
   * to be renamed to bar.xdo, the folder to be renamed is
   * /Shared Folders/Financials/foo.
   * @param reportAbsPath the absolute path of the report (including foo.xdo)
   * @param newReportName the name of the new report without extension
   * @exception SecurityException when no permission to rename
   * @exception IOException when a folder with same name or level exist
   */  
  public void renameReport(String reportAbsPath, String newReportName) throws IOException, SecurityException
  {
    // preconditions
    if (reportAbsPath == null || newReportName == null)
    return;

    String dirPath, currentReportName;

    // lastSlash must be above 0. A report directly under the root such as "/foo.xdo", or a path
    // with no '/', is ignored without error.
    int lastSlash = reportAbsPath.lastIndexOf("/");
    if (lastSlash > 0)
    {
       dirPath = reportAbsPath.substring(0, lastSlash);
       // currentReportName keeps its leading '/'. Example: "/Fin/foo/foo.xdo" gives dirPath
       // "/Fin/foo" and currentReportName "/foo.xdo".
       currentReportName = reportAbsPath.substring(lastSlash);
    }
    else
      return;

    // The folder is renamed first, and the .xdo file is then addressed inside the renamed folder.
    String newFolderPath= renameFolder(dirPath, newReportName);
    // This suffix test is how a successful folder rename is detected, since renameFolder returns
    // the old path on failure.
    if ( newFolderPath != null && newFolderPath.endsWith(newReportName))
    {
        Connection conn = null;
        try
        {
            if (m_dataSource!=null)
                conn = m_dataSource.getConnection();
            if (conn==null) throw new IOException("Can not establish database connection: unable to connect to XDB repository");

            String rootPath = reportAbsPath.startsWith("/~")?GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
            // Example: new folder "/Fin/bar" plus "/foo.xdo" addresses the file still named
            // foo.xdo inside the renamed folder.
            String path = rootPath + newFolderPath + currentReportName;
    
            // The file is renamed to "<newReportName>.xdo", so "bar" gives "/Fin/bar/bar.xdo". If
            // this step fails, the folder keeps its new name and the failure is only logged.
            XDBUtil.updateResourceName(conn, path, newReportName+".xdo");
        }
        catch(DataException e)
        {    
            Logger.log(e, 4);
        }
        finally
        {
            if (m_dataSource!=null)
               m_dataSource.releaseConnection(conn);
        }
    }
  }
  
/**
   * Search in a given path and return all resources matching the key word
   *
   * @param keyword the keyword to search for
   * @param path where the search starts:
   *        empty string: start from the shared folder and the home folder(s)
   *        /~... start from the given home folder path
   *        /... start from the given shared folder path
   *        userhome start from home folders of all other users (admin only)
   * @param caseSensitive true if case sensitive.
   *        false if case insensitive     
   * @param types the file types to be returned: 1 folder and/or 2 report
   * @return sorted Resource objects matching the key word in a descending order of
   *         matching keywords
   */     
  public Resource[] searchInPath(String keyword, String path, boolean caseSensitive, short[] types)
  {
    // preconditions
    if (keyword == null  || path == null ) return new Resource[0];

    boolean includeReport = false, includeFolder= false;
    
    if (types == null)
    {
      includeReport = true;
      includeFolder = true;
    }
    else
    {
      for (int i=0; i<types.length ; i++)    
      {
         if (types[i] == 1)
            includeFolder = true;
         else if (types[i] == 2)
            includeReport = true;
      }
    }
     
    keyword = keyword.trim();            
    String[] keywords = getKeywords(keyword, caseSensitive);

    // get header with permission
    SecurityHandler sm = SecurityHandler.getHandler();
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    // Index 0 holds the shared-folder start point or the explicit start path; index 1 is used only
    // for an empty path, to add the home-folder side. A null agenda slot is skipped.
    Vector[] agenda = new Vector[2]; // two vector agendas, one for shared folders, the other for home folders
    int counter = 0;      // how many matching objects found
    // Keys are the match count as a string, e.g. "2". Each key maps to the list of resources with
    // that many keyword hits.
    HashMap map = new HashMap(5); // matches keyed by match count
    
    // DB connection
    Connection conn = null;
    try
    {
      if (m_dataSource != null)
        conn = m_dataSource.getConnection();
      if (conn==null) throw new DataException("Can not establish database connection: unable to connect to XDB repository");
    

      // empty path: search the shared folder and the home folder(s)
      if (path.trim().length() == 0)
      {
        agenda[0] = new Vector(20);
        String sharedRootPath = GlobalContext.getReportFolder();
        agenda[0].add(sharedRootPath);

        agenda[1] = new Vector(20);
        String folder = null;
        // An admin searches the whole home root, including every user's home. Anyone else searches
        // only their own "/~name" folder.
        if (user.hasRole("XMLP_ADMIN"))
            folder = GlobalContext.getHomeFolder();
        else
            folder = GlobalContext.getHomeFolder() + "/~"+ user.getName();
        
        agenda[1].add(folder);
      }
      else
      {
        if (path.startsWith("/~"))
        {           
           String startFile = GlobalContext.getHomeFolder() + path;
           agenda[0] = new Vector(20);
           agenda[0].addElement(startFile);                 
        }
        else if (path.startsWith("/"))
        {
           String startFile = GlobalContext.getReportFolder() + path;                 
           agenda[0] = new Vector();
           agenda[0].addElement(startFile);
        }
        else if (path.equals("userhome") && user.hasRole("XMLP_ADMIN") )
        {
            agenda[0] = new Vector(20);
            String rootPath =  GlobalContext.getHomeFolder();
            // all user home folders except the current user's
            LOBResource[] userFolders = XDBUtil.getFoldersInFolder(conn, rootPath);
            String currentUserHome =  "~"+user.getName();
            for (int i=0; i<userFolders.length; i++)
            {
               if (!(userFolders[i].getFileName().equals(currentUserHome)))
                  agenda[0].addElement(userFolders[i].getRealPath());
            }            
        }
      }
        
      for (int k =0; k<agenda.length; k++)
      {
         if (agenda[k] != null)
         {
           while (agenda[k].size() > 0)
           {                    
              // The agenda is used as a FIFO queue. Taking from the head and appending sub-folders
              // at the tail gives a breadth-first walk, so shallower matches are found before
              // deeper ones.
              String dir = (String)agenda[k].remove(0);
              LOBResource[] resources = XDBUtil.getResourcesInFolder(conn, dir);

              int matchCount = 0;
              
             for (int i=0; i<resources.length; i++)
             {
                  // if resource is not a folder, then it is a report                  
                  if (!resources[i].isFolder())
                  {
                     // report -- check permission
                     if (includeReport && sm.checkPathPermission(user, resources[i].getAbsolutePath()))
                     {
                            if ((matchCount = match(resources[i].getFileName(), keywords, caseSensitive)) >0 )
                            {
                                   ArrayList r = (ArrayList)map.get(""+matchCount);
                                   if (r==null)
                                   {
                                      r = new ArrayList(50);
                                      map.put(""+matchCount, r);
                                   }
                                   r.add(resources[i]);
                                   counter ++;
                            }
                     }
                  }
                  else
                  {
                     // folder -- check permission
                            if (sm.checkFolderPermission(user, resources[i].getAbsolutePath()))
                            {
                                   if (includeFolder && (matchCount = match(resources[i].getFileName(), keywords, caseSensitive)) >0)
                                   {
                                          ArrayList r = (ArrayList)map.get(""+matchCount);
                                          if (r==null)
                                          {
                                             r = new ArrayList(50);
                                             map.put(""+matchCount, r);
                                          }
                                          r.add(resources[i]);
                                          counter ++;
                                   }
                                   // getRealPath is queued instead of getAbsolutePath because
                                   // agenda entries go straight to XDBUtil.getResourcesInFolder
                                   // without a root prefix.
                                   agenda[k].add(resources[i].getRealPath());
                            }
                  }
             }
           }
         }
      }
    }
    catch(Exception e)
    {
      Logger.log(e, 4);
      return new Resource[0];
    }
    finally
    {
      if (m_dataSource != null)
        m_dataSource.releaseConnection(conn);
    }
    
    ArrayList results = new ArrayList(counter);
    // Buckets are read from the highest possible match count (every keyword found) down to 1.
    // Resources matching more keywords therefore come first; within one count, traversal order is
    // kept. With keywords ["sales","q1"], "Sales Q1 Summary" precedes "Sales Totals". An empty
    // keyword list yields an empty result.
    for (int i=keywords.length; i>0; i--)
    {
      ArrayList r = (ArrayList)map.get(""+i);
      if (r != null)
      {
        Resource[] res = (Resource[])r.toArray(new Resource[0]);
        for (int j=0; j<res.length; j++) 
          results.add(res[j]);
      }
    }
    
    return (Resource[])results.toArray(new Resource[0]);
  }
     
  /**
   * Get matching points between keywords and the given pattern
   */
  protected int match(String s, String[] keywords, boolean caseSensitive)
  {
    if (s != null)
    {
       if (!caseSensitive) s = s.toLowerCase();

       // start is never advanced, so each keyword is searched from the beginning of the name
       // independently of the others. The result is the number of keyword entries found anywhere
       // in s, in any order, and a keyword listed twice counts twice. Keywords are already
       // lowercased by getKeywords when caseSensitive is false, so only s needs lowering here.
       int start = 0, count = 0;
       for (int i=0; i<keywords.length; i++)
          if (s.indexOf(keywords[i] , start) > -1) count ++;
       
       return count;
    }
    return 0;
  }


  /**
   * Compose key words
   * replace " and ' with a space 
   */  
  protected String[] getKeywords(String keyword, boolean caseSensitive)
  {
    if (!caseSensitive) keyword = keyword.toLowerCase();
    
    // Quotes become spaces, so a quoted phrase is split into separate words instead of being
    // matched as a whole.
    keyword = keyword.replace('"',  ' ');
    keyword = keyword.replace('\'', ' ');
    
    // Space, '*' and '%' all act as separators, so wildcard characters never reach match().
    // Example: "\"Sales*Q1\"" with caseSensitive false gives ["sales", "q1"].
    StringTokenizer st = new StringTokenizer(keyword, " *%");
    int len = st.countTokens();
      
    ArrayList keywords = new ArrayList(len);
    while (st.hasMoreTokens())
    {
      String k = st.nextToken();
      if (k.length() > 0)
        keywords.add(k);
    }
    
    return (String[])keywords.toArray(new String[0]);
  }  
    
  /**
   * Get all resources (with possible security filtering out result)
   * @param folderAbsPath abs file path
   * @param includeReport check for report files
   * @param includeFolder check for folders
   * @param num stop once this many resources have been collected
   */
  private Resource[] getResourcesInFolder(String folderAbsPath, boolean includeReport, boolean includeFolder, int num)
  {
    Connection conn = null;
    
    try
    {
      if (m_dataSource != null)
        conn = m_dataSource.getConnection();
      if (conn==null)
        throw new DataException("Can not establish database connection: unable to connect to "+
        "XDB repository");
  
      // determine whether in my or shared folders
      String rootPath = folderAbsPath.startsWith("/~")?GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
      String path = rootPath + folderAbsPath;       
      LOBResource[] resources = XDBUtil.getResourcesInFolder(conn, path);
  
      SecurityHandler sm = SecurityHandler.getHandler();
      XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
      ArrayList list = new ArrayList(resources.length);
      int counter = 0;
      
      for (int i=0; i<resources.length; i++)
      {        
        // requested type and folder access
        if ((resources[i].isFolder() ?
                  includeFolder && sm.checkFolderPermission(user, resources[i].getAbsolutePath()) :
                  includeReport && sm.checkPathPermission(user, resources[i].getAbsolutePath())))
        {   
              // filter out user home folders
              if (!resources[i].getFileName().startsWith("user~"))
              {
                  resources[i].setDataSource(m_dataSource);          
                  list.add(resources[i]);
                  counter++;
              }
        }
        
        // counter counts only resources actually added. With num at 0 or below, the loop still
        // stops after the first entry, so at most one resource is returned.
        if (counter>=num)
          break;
      }
      
      return (Resource[])list.toArray(new Resource[0]);
    }
    catch(Exception e)
    {
      Logger.log(e, 4);
    }
    finally
    {
      if (m_dataSource != null)
        m_dataSource.releaseConnection(conn);
    }
    
    return new Resource[0];
  }
  
    /**
     * Get Children Reports (with possible security filtering out result)
     *
     * @param folderAbsPath abs file path
     */      
    private Resource[] getChildReports(String folderAbsPath)
    {
        Connection conn = null;
        try
        {
            if (m_dataSource != null)
                conn = m_dataSource.getConnection();
            if (conn==null) throw new DataException("Can not establish database connection: unable to connect to XDB repository");
        
            // determine whether in my or shared folders
            String rootPath = folderAbsPath.startsWith("/~")?GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
      
            String path = rootPath + folderAbsPath;
            LOBResource[] resources = XDBUtil.getResourcesInFolder(conn, path);
            SecurityHandler sm = SecurityHandler.getHandler();
            XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
            ArrayList list = new ArrayList(resources.length);
            for (int i=0; i<resources.length; i++)
            {
               // report access
               if (!(resources[i].isFolder()) && sm.checkPathPermission(user, resources[i].getAbsolutePath()) )
               {
                  resources[i].setDataSource(m_dataSource);
                  list.add(resources[i]);
               }              
            }
            return (Resource[])list.toArray(new Resource[0]);
      
        }
        catch(Exception e)
        {    
           Logger.log(e, 4);
        }
        finally
        {
          if (m_dataSource != null)
          m_dataSource.releaseConnection(conn);
        }
        return new Resource[0];

    }

  /**
   * Get all layout templates of a report
   *
   * @param folderAbsPath the abs path of the file folder
   *        that forms the report object  
   * @return all template files in that folder, empty if the current user has no permission
   */      
  private Resource[] getLayoutTemplates(String folderAbsPath)
  {    
    SecurityHandler sm = SecurityHandler.getHandler();
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    // folder access
    if (!sm.checkPathPermission(user, folderAbsPath))
    {
      return new Resource[0];
    }

    Connection conn = null;
    try
    {
      if (m_dataSource!=null)
        conn = m_dataSource.getConnection();
      if (conn==null) throw new DataException("Can not establish database connection: unable to connect to XDB repository");
        
      String rootPath = folderAbsPath.startsWith("/~")? GlobalContext.getHomeFolder():GlobalContext.getReportFolder();        
      String path = rootPath + folderAbsPath;
      LOBResource[] resources = XDBUtil.getLayoutTemplatesInFolder(conn, path);

      for (int i=0; i<resources.length; i++)
         resources[i].setDataSource(m_dataSource);        

      return resources;
        
    }
    catch(Exception e)
    {    
        Logger.log(e, 4);
    }
    finally
    {
      if (m_dataSource != null)
        m_dataSource.releaseConnection(conn);
    }
    return new Resource[0];
  }

 /**
 * Get all layout templates' xliff file of a report   
 * @param folderAbsPath absolute file path
 * @return array of resource objects, empty if the current user has no permission   
 */                  
  private Resource[] getChildXliffs(String folderAbsPath)
  {    
    SecurityHandler sm = SecurityHandler.getHandler();
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    // folder access
    if (!sm.checkPathPermission(user, folderAbsPath))
    {
      return new Resource[0];
    }

    Connection conn = null;
    try
    {
      if (m_dataSource!=null)
        conn = m_dataSource.getConnection();
      if (conn==null) throw new DataException("Can not establish database connection: unable to connect to XDB repository");
        
      String rootPath = folderAbsPath.startsWith("/~")? GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
      String path = rootPath + folderAbsPath;

      LOBResource[] resources = XDBUtil.getXliffsInFolder(conn, path);
      ArrayList list = new ArrayList(resources.length);
      for (int i=0; i<resources.length; i++)
      {
        resources[i].setDataSource(m_dataSource);
        list.add(resources[i]);          
      }        
      return (Resource[])list.toArray(new Resource[0]);
   }
   catch(Exception e)
   {
     Logger.log(e, 4);
   }
   finally
   {
      if (m_dataSource!=null)
        m_dataSource.releaseConnection(conn);
   }
      
   return new Resource[0];
 }

 /**
 * Get children sub-folders of a folder path that the current user has permission for
 * @param folderAbsPath abs file path of an owner folder
 * @return array of child resource objects   
 */              
  private Resource[] getChildFolders(String folderAbsPath)
  {     
    Connection conn = null;
    try
    {
      if (m_dataSource != null)
        conn = m_dataSource.getConnection();
      if (conn==null) throw new DataException("Can not establish database connection: unable to connect to XDB repository");
        
      // determine whether in my or shared folders
      String rootPath = folderAbsPath.startsWith("/~")? GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
      String path = rootPath + folderAbsPath;
      SecurityHandler sm = SecurityHandler.getHandler();
      XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    
      Resource[] resources = XDBUtil.getFoldersInFolder(conn, path);
      ArrayList allowed = new ArrayList(resources.length);
      
      for (int i=0; i<resources.length; i++)
      {
            String absPath = resources[i].getAbsolutePath();
            // Sub-folders are filtered with the folder permission check, matching
            // getResourcesInFolder.
            if (sm.checkFolderPermission(user, absPath))
               allowed.add(resources[i]);                           
      }
    
      return (Resource[])allowed.toArray(new Resource[0]);
                       
    }
    catch(Exception e)
    {    
      Logger.log(e, 4);
    }
    finally
    {
      if (m_dataSource != null)
        m_dataSource.releaseConnection(conn);
    }
    return new Resource[0];
    
  }  
  
  /**
   * Write content to resource (create or overwrite)
   * Create parent folders if necessary.
   *
   * Caller is responsible to close the inputstream.
   *
   * @param absPath the absolute path including file name
   * @param content the input stream representing the file content to write  
   * @return true if resource is successfully created, false otherwise.
   * @exception SecurityException when current user has no permission to write    
   */     
  public boolean writeResource(String absPath, InputStream content) throws IOException
  {
    // precondition
    if (absPath == null)  return false;
    absPath = absPath.trim();
    
    // security check
    SecurityHandler sm = SecurityHandler.getHandler();
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    if (!(user.hasRole("XMLP_DEVELOPER")&&sm.checkPathPermission(user, absPath))) throw new SecurityException(absPath);
    
    Connection conn = null;
    try
    {
      if (m_dataSource != null)
        conn = m_dataSource.getConnection();
      if (conn==null) throw new DataException("Can not establish database connection: unable to connect to XDB repository");
      
      // determine whether in my or shared folders
      String rootPath = absPath.startsWith("/~") ? GlobalContext.getHomeFolder():GlobalContext.getReportFolder();
      String path = rootPath + absPath;

      // if a resource exists already at the path, replace it
      if (XDBUtil.resourceExists(conn, path))
      {
        XDBUtil.deleteResource(conn, path);
        return XDBUtil.createResource(conn, path, content);
      }
      else
      {
        // create the parent folder
        String parentPath = path.substring(0, path.lastIndexOf("/"));
        if (parentPath.length() != 0 && !XDBUtil.createFolders(conn, parentPath))
          return false;
        else
          return XDBUtil.createResource(conn, path, content);
      }
    }
    catch(Exception e)
    {    
      // Every failure, including the missing connection, ends as a logged false return. The stream
      // is left for the caller to close.
      Logger.log(e, 4);
    }
    finally
    {
      if (m_dataSource != null)
        m_dataSource.releaseConnection(conn);
    }
    return false;
  } 
    
  /**
   * Checks path permission only, with no role requirement. Read operations use this, while writes
   * also require XMLP_DEVELOPER.
   */
  private final boolean checkPermission(String absPath)
  {
    SecurityHandler sm = SecurityHandler.getHandler();
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    if (sm.checkPathPermission(user, absPath))
      return true;
    else
      return false;
  }
  

}
