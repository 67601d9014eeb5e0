/*
 * Maps slash-separated resource paths onto the file system under the report folder returned by
 * getParent(), and serves listing, lookup, keyword search, create, rename, copy and delete
 * requests on them. Paths starting with "/~" are user home paths. Many public methods forward
 * these unchanged to the provider given to setHomeResourceProvider, while copy, searchInPath and
 * resourceExists resolve them against GlobalContext.getHomeFolder() themselves. A report is a
 * directory that holds a file named after the directory plus ".xdo". isReport detects this, and
 * the listing and search code uses it to tell reports from plain folders. Public entry points
 * generally trim the path and check the current GlobalUser against SecurityHandler path or folder
 * permissions, plus the XMLP_DEVELOPER role for changes, before calling an underscore-prefixed
 * protected worker; resolveFile rejects ".." segments before any File is built.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.util.IOUtil;

/**
 * Represents resource stored in the file system.
 */
public class FileResourceProvider implements ResourceProvider
{
  /**
   * Receives every request whose path starts with "/~" from the forwarding methods. It stays null
   * until setHomeResourceProvider runs, so it must be set before any home path arrives.
   */
  private ResourceProvider m_homeHandler;
  /**
   * Set of template extensions, read only through containsKey on the last four characters of a
   * lowercased file name. Every key is therefore four characters including the dot; a longer or
   * shorter suffix added here could never match.
   */
  protected HashMap m_templateSuffix = new HashMap( 5 );

  public FileResourceProvider()
  {
    // Keys keep the leading dot because the lookup takes the last four characters, e.g.
    // "Invoice.RTF" lowercases to "invoice.rtf" and yields ".rtf".
    m_templateSuffix.put( ".rtf", ".rtf" );
    m_templateSuffix.put( ".pdf", ".pdf" );
    m_templateSuffix.put( ".xls", ".xls" );
    m_templateSuffix.put( ".xsl", ".xsl" );
    m_templateSuffix.put( ".swf", ".swf" );
    m_templateSuffix.put( ".xpt", ".xpt" );
    m_templateSuffix.put( ".xpa", ".xpa" );
  }

  /**
   * Must be called before any "/~" path reaches the forwarding methods, which call m_homeHandler
   * directly.
   */
  public void setHomeResourceProvider( ResourceProvider provider )
  {
    m_homeHandler = provider;
  }

  /**
   * Gets folder names of all folders except user's home folder.
   */
  public String[] getAllFolderPathes()
  {
    // Breadth-first walk of the shared tree that returns the root-relative paths of permitted
    // plain folders, sorted; a null root gives an empty array.
    String rootPath = getParent();
    if ( rootPath == null )
      return new String[ 0 ]; // nothing

    rootPath = rootPath.trim();
    int rootPathLen = rootPath.length();
    // When the trimmed root is empty, the walk starts at "/", but rootPathLen was already taken as
    // 0, so the results keep their full absolute form instead of being root-relative.
    if ( rootPath.length() == 0 )
    {
      rootPath = "/";
    }

    // Fetched once, so every permission check in the walk applies to the same principal.
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    Vector agenda = new Vector();

    // root folder
    agenda.addElement( new File( rootPath ) );

    // folder names
    ArrayList folders = new ArrayList();

    while (agenda.size() > 0 )
    {
      // Taking from the front makes the Vector a FIFO queue, so folders are visited level by
      // level; the final order still comes from the sort below.
      File dir = (File)agenda.remove( 0 );
      File[] files = dir.listFiles();

      // List files in this directory and add non-report folders to the queue
      for ( int i = 0; i < files.length; i++ )
      {
        // Report folders are neither listed nor queued. A folder that fails the permission check
        // is still queued, so its permitted subfolders can appear even when it does not.
        if ( files[ i ].isDirectory() && isReport( files[ i ] ) == null )
        {
          // folder, but not report folder
          agenda.add( files[ i ] );

          // Strips the root prefix and turns backslashes into slashes, so the permission check and
          // the result share one form, e.g. root "C:\rep" and folder "C:\rep\Sales\East" give
          // "/Sales/East".
          String absPath = files[ i ].getAbsolutePath().substring( rootPathLen ).replace( '\\', '/' );

          if ( _checkFolderPermission( user, absPath ) )
            folders.add( absPath );
        }
      }
    }

    String[] folderNames = (String[])folders.toArray( new String[ 0 ] );
    Arrays.sort( folderNames );
    return folderNames;
  }

  /**
   * Returns up to num report definition files anywhere below absPath. A null path gives an empty
   * array, and home paths are forwarded after trimming.
   */
  public Resource[] getDescendantReports( String absPath, int num )
  {
    if ( absPath == null )
      return new Resource[ 0 ];

    absPath = absPath.trim();

    if ( absPath.startsWith( "/~" ) ) // Home folder
      return m_homeHandler.getDescendantReports( absPath, num );

    return _getDescendantReports( absPath, num );
  }

  /**
   * Proceeds only when the resolved path is an existing, readable directory, and otherwise returns
   * an empty array. searchReports stops at num before the sort, so the result is the first num
   * hits in breadth-first order, then sorted, not the alphabetically first num.
   */
  protected Resource[] _getDescendantReports( String absPath, int num )
  {
    String rootPath = getParent();
    int rootPathLen = rootPath.length();

    // resolveFile throws SecurityException if absPath contains a ".." segment.
    File f = resolveFile( rootPath, absPath );
    String[] fileNames = null;
    if ( f.exists() && f.isDirectory() && f.canRead() )
    {
      ArrayList tmp = new ArrayList();
      searchReports( f, tmp, rootPathLen, num );

      // The collected entries are absolute paths of the .xdo files themselves, not of their report
      // folders.
      fileNames = (String[])tmp.toArray( new String[ 0 ] );
      Arrays.sort( fileNames );

      // Create resource array.
      Resource[] resources = new Resource[ fileNames.length ];
      for ( int i = 0; i < resources.length; i++ )
        resources[ i ] = new FileResource( new File( fileNames[ i ] ) );
      return resources;
    }

    return new Resource[ 0 ];
  }

  /**
   * Returns a readable image file as a resource, or null for a null path, a missing file or an
   * unreadable one.
   */
  public Resource getIcon( final String iconAbsPath )
  {
    if ( iconAbsPath == null )
      return null;

    String path = iconAbsPath.trim();

    String iconAbsPathLowerCase = path.toLowerCase();
    // The extension test is case-insensitive and runs before the permission check, so a request
    // for any other file type fails with SecurityException even when the user may read that path.
    if ( !( iconAbsPathLowerCase.endsWith( ".gif" ) || iconAbsPathLowerCase.endsWith( ".jpg" ) 
                                                    || iconAbsPathLowerCase.endsWith( ".png" ) ) )
      throw new SecurityException( "Requested icon path must be GIF or JPG or PNG: " + path );
    
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    // Permission is checked on the trimmed path before routing, so home icons pass this check
    // before being forwarded.
    if ( !_checkPathPermission( user, path ) )
      throw new SecurityException( path );

    if ( path.startsWith( "/~" ) ) // Home folder
      return m_homeHandler.getIcon( path );
    else
    {
      // The icon is resolved against the shared root, so an icon outside it cannot be reached
      // through this branch.
      File f = resolveFile( getParent(), path );
      if ( f.exists() && f.canRead() )
      {
        FileResource r =  new FileResource ( f );
        return ( r );
      }
    }
    return null;
  }

  /**
   * Works only for a path to a .xdo file. It takes that file's folder and appends templateName,
   * e.g. "/Sales/Inv/Inv.xdo" with "inv.rtf" gives "/Sales/Inv/inv.rtf". getResource then handles
   * home routing and permission. Any other path is logged at level 6 and yields null.
   */
  public Resource getLayoutTemplate( String reportAbsPath, String templateName ) throws SecurityException
  {
    if ( reportAbsPath == null || templateName == null )
      return null;

    reportAbsPath = reportAbsPath.trim();
    String path = reportAbsPath;

    if ( reportAbsPath.endsWith( ".xdo" ) )
    {
      path = reportAbsPath.substring( 0, reportAbsPath.lastIndexOf( "/" ) );

      String templateAbsPath = path + "/" + templateName;

      return getResource( templateAbsPath );
    }

    Logger.log( reportAbsPath, 6 );

    return null;
  }

  /**
   * Localized variant. It trims the report path and sends home paths to the home provider before
   * any lookup.
   */
  public Resource[] getLayoutTemplate( String reportAbsPath, String templateName, Locale locale ) throws SecurityException
  {
    if ( reportAbsPath == null || templateName == null )
      return null;

    reportAbsPath = reportAbsPath.trim();
    if ( reportAbsPath.startsWith( "/~" ) ) // Home folder
      return m_homeHandler.getLayoutTemplate( reportAbsPath, templateName, locale );

    return _getLayoutTemplate( reportAbsPath, templateName, locale );
  }

  /**
   * For "/Sales/Inv/Inv.xdo", "inv.rtf" and zh_CN, it tries in order: "inv_zh_CN.rtf" alone,
   * "inv.rtf" with "inv_zh_CN.xlf", "inv_zh.rtf" alone, "inv.rtf" with "inv_zh.xlf", and finally
   * "inv.rtf" alone. Non-.xdo paths are logged at level 6 and give null.
   */
  protected Resource[] _getLayoutTemplate( String reportAbsPath, String templateName, Locale locale )
  {
    String path = reportAbsPath;

    if ( reportAbsPath.endsWith( ".xdo" ) )
    {
      path = reportAbsPath.substring( 0, reportAbsPath.lastIndexOf( "/" ) );

      // index > 0 treats a name beginning with a dot, such as ".rtf", the same as one without a
      // dot: the whole name is the prefix and the suffix is empty.
      int index = templateName.lastIndexOf( "." );
      String prefix = ( index > 0 ) ? templateName.substring( 0, index ) : templateName;
      String suffix = ( index > 0 ) ? templateName.substring( index ) : "";

      // sb holds the shared stem "/folder/prefix_" and is never changed afterwards; each candidate
      // is built by concatenating sb with a locale part and an extension.
      StringBuffer sb =  new StringBuffer( 150 );
      sb.append( path ).append( "/" ).append( prefix ).append( "_" );

      // Locale.toString gives the full code, e.g. "zh_CN", while getLanguage below gives only
      // "zh".
      String templateAbsPath = sb + locale.toString() + suffix;
      // Existence is tested with a plain File under getParent(). The returned entries come from
      // getResource, which applies permission checks and returns null for unreadable files, so
      // array elements can be null.
      File f = new File( getParent() + templateAbsPath );
      if ( !f.exists() )
      {
        // Check whether xliff file exists
        String xliffFilePath = sb + locale.toString() + ".xlf";
        File xliffFile = new File( getParent() + xliffFilePath );
        if ( xliffFile.exists() )
        { // xliff exists, return template + xliff
          Resource template = getResource( path + "/" + templateName );
          Resource xliff = getResource( xliffFilePath );
          return new Resource[]{ template, xliff };
        }

        // check two letter code
        // template_zh_CN.rtf -> template_zh.rtf
        // template_zh_CN.xlf -> template_zh.xlf

        templateAbsPath = sb + locale.getLanguage() + suffix;
        f = new File( getParent() + templateAbsPath );
        if ( f.exists() )
        { // return template only

          return new Resource[]{ getResource( templateAbsPath ) };
        }
        else
        {
          // check whether xliff file exists
          xliffFilePath = sb + locale.getLanguage() + ".xlf";
          xliffFile = new File( getParent() + xliffFilePath );
          if ( xliffFile.exists() )
          { // xliff exists, return template + xliff
            Resource template = getResource( path + "/" + templateName );
            Resource xliff = getResource( xliffFilePath );
            return new Resource[]{ template, xliff };
          }
          else
          {
            // No localized template or XLIFF exists at either locale level, so the base template
            // is returned on its own.
            return new Resource[]{ getResource( path + "/" + templateName ) };
          }
        }
      }
      else
      {
        return new Resource[]{ getResource( templateAbsPath ) };
      }
    }
    else
    {
      Logger.log( reportAbsPath, 6 );
    }

    return null;
  }

  /**
   * Only .xdo paths are accepted; others are logged at level 6 and give null. The suffix is
   * checked before home routing, so home requests need it too.
   */
  public Resource getReportXLIFF( String reportAbsPath, Locale locale )
  {
    if ( reportAbsPath == null )
      return null;

    reportAbsPath = reportAbsPath.trim();
    if ( !reportAbsPath.endsWith( ".xdo" ) )
    {
      Logger.log( reportAbsPath, 6 );
      return null;
    }

    if ( reportAbsPath.startsWith( "/~" ) )
      return m_homeHandler.getReportXLIFF( reportAbsPath, locale );
    else
      return _getReportXLIFF( reportAbsPath, locale );
  }

  /**
   * Replaces the ".xdo" suffix with a locale tag, e.g. "/Sales/Inv/Inv.xdo" with zh_CN tries
   * "/Sales/Inv/Inv_zh_CN.xlf" and then "/Sales/Inv/Inv_zh.xlf". It returns null if neither
   * exists.
   */
  protected Resource _getReportXLIFF( String reportAbsPath, Locale locale )
  {
    // lastIndexOf finds the final ".xdo", which the caller has already confirmed is the suffix.
    int index = reportAbsPath.lastIndexOf( ".xdo" );
    String prefix = reportAbsPath.substring( 0, index );

    StringBuffer sb = new StringBuffer( 150 );
    sb.append( prefix ).append( "_" );

    String xliffAbsPath = sb + locale.toString() + ".xlf";
    File xliffFile = new File( getParent() + xliffAbsPath );
    if ( xliffFile.exists() )
    {
      // getResource applies the permission check, so an existing XLIFF the user may not read
      // raises SecurityException rather than returning null.
      Resource xliff = getResource( xliffAbsPath );
      return xliff;
    }
    else
    { // check two letter code
      // report_zh_CN.xlf -> report_zh.xlf

      xliffAbsPath = sb + locale.getLanguage() + ".xlf";
      xliffFile = new File( getParent() + xliffAbsPath );
      if ( xliffFile.exists() )
        return getResource( xliffAbsPath );
    }

    return null;
  }

  /**
   * Checks path permission before routing, so home paths are checked here as well. Unlike its
   * siblings, it does not trim the path first.
   */
  public Resource[] getAllReportResources( String reportAbsPath )
  {
    SecurityHandler sm = SecurityHandler.getHandler();

    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    if ( !sm.checkPathPermission( user, reportAbsPath ) )
      throw new SecurityException( reportAbsPath );

    if ( reportAbsPath.startsWith( "/~" ) ) // Home folder
      return m_homeHandler.getAllReportResources( reportAbsPath );

    return _getAllReportResources( reportAbsPath );
  }

  /**
   * Lists every entry of the folder that holds the .xdo file, files and subfolders alike, e.g.
   * "/Sales/Inv/Inv.xdo" lists "/Sales/Inv". Entries are wrapped in listFiles order without
   * sorting.
   */
  protected Resource[] _getAllReportResources( String reportAbsPath )
  {
    String path = null;

    if ( reportAbsPath.endsWith( ".xdo" ) )
    {
      path = reportAbsPath.substring( 0, reportAbsPath.lastIndexOf( "/" ) );

      String rootPath = getParent();

      File folder = resolveFile( rootPath, path );
      if ( folder.exists() && folder.canRead() )
      {
        File[] files = folder.listFiles();

        // An empty folder, a missing or unreadable folder, and a non-.xdo path all end with an
        // empty array rather than null.
        if ( files == null || files.length == 0 )
          return new Resource[ 0 ];

        Resource[] resources = new Resource[ files.length ];
        for ( int i = 0; i < resources.length; i++ )
          resources[ i ] = new FileResource( files[ i ] );

        return resources;
      }
    }
    else
    {
      Logger.log( reportAbsPath, 6 );
    }

    return new Resource[ 0 ];
  }

  /**
   * Same guards as getReportXLIFF: null or non-.xdo paths give null, with a level-6 log for the
   * latter, before home routing.
   */
  public Resource getReportConfigFile( String reportAbsPath )
  {
    if ( reportAbsPath == null )
      return null;

    reportAbsPath = reportAbsPath.trim();
    if ( !reportAbsPath.endsWith( ".xdo" ) )
    {
      Logger.log( reportAbsPath, 6 );
      return null;
    }

    if ( reportAbsPath.startsWith( "/~" ) )
      return m_homeHandler.getReportConfigFile( reportAbsPath );
    else
      return _getReportConfigFile( reportAbsPath );
  }

  /**
   * Looks for a "xdo.cfg" file beside the report, e.g. "/Sales/Inv/Inv.xdo" gives
   * "/Sales/Inv/xdo.cfg". index + 1 keeps the trailing slash in the folder part.
   */
  protected Resource _getReportConfigFile( String reportAbsPath )
  {
    int index = reportAbsPath.lastIndexOf( "/" );
    String xdocfgAbsPath = reportAbsPath.substring( 0, index + 1 ) + "xdo.cfg";
    File xdocfgFile = new File( getParent() + xdocfgAbsPath );
    if ( xdocfgFile.exists() )
    {
      Resource xdocfg = getResource( xdocfgAbsPath );
      return xdocfg;
    }

    return null;
  }

  /**
   * Builds a tree node for the path and, for a folder, fills in its children down to depth levels;
   * depth of zero or less returns the node alone. Only folder permission is checked for the node
   * itself. Home paths are not forwarded but resolved under the shared root, and a missing path
   * gives null.
   */
  public ResourceNode getNode( String nodeAbsPath, int depth ) throws SecurityException
  {
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    if ( !_checkFolderPermission( user, nodeAbsPath ) )
      throw new SecurityException( nodeAbsPath );

    File f = resolveFile( getParent(), nodeAbsPath );
    if ( f.exists() )
    {
      FileNode node = new FileNode( f );
      if ( node.isFolder() )
      {
        addChildren( node, 0, depth );
      }
      return node;
    }
    return null;
  }

  /**
   * nodeDepth counts the levels already filled. With depth 2, the root gets its children at
   * nodeDepth 1, each folder child gets its own children at 2, and the next call returns because 2
   * <= 2.
   */
  private void addChildren( FileNode node, int nodeDepth, int depth )
  {
    if ( depth <= nodeDepth )
      return;

    nodeDepth++;

    // Get all children of this folder
    String folderAbsPath = node.getAbsolutePath();

    FileNode[] children = getAllChildrenNode( folderAbsPath, true, true, true );
    node.setChildren( children );

    for ( int i = 0; i < children.length; i++ )
    {
      if ( children[ i ].isFolder() )
        addChildren( children[ i ], nodeDepth, depth );
    }
  }

  /**
   * A null path gives null. Otherwise the path is trimmed and routed by its "/~" prefix.
   */
  public Resource getResource( String absPath )
  {
    if ( absPath == null )
      return null;
    absPath = absPath.trim();

    if ( absPath.startsWith( "/~" ) ) // Home folder
      return m_homeHandler.getResource( absPath );
    else
      return _getResource( absPath );
  }

  /**
   * The permission type depends on what is on disk. An existing directory needs folder permission,
   * while anything else, including a path that does not exist, needs path permission. A failed
   * check throws SecurityException; a missing or unreadable target returns null.
   */
  protected Resource _getResource( String absPath )
  {
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    File f = null;

    f = resolveFile( getParent(), absPath );

    if ( f.isDirectory() )
    {
      if ( !_checkFolderPermission( user, absPath ) )
        throw new SecurityException( absPath );
    }
    else
    {
      if ( !_checkPathPermission( user, absPath ) )
        throw new SecurityException( absPath );
    }

    if ( f.exists() && f.canRead() )
    {
      FileResource r =  new FileResource ( f );
      return ( r );
    }
    return null;
  }

  /**
   * No limit on the number of folders and reports.
   */
  public Resource[] getChildren( String folderAbsPath, short[] types ) throws SecurityException
  {
    return getChildren( folderAbsPath, types, Integer.MAX_VALUE );
  }

  /**
   * A null path gives an empty array and a blank path gives the start folders. Otherwise ".."
   * segments are rejected before home routing, and the result is chosen by the type codes.
   */
  public Resource[] getChildren( String folderAbsPath, short[] types, int num ) throws SecurityException
  {
    if ( folderAbsPath == null )
      return new Resource[ 0 ];

    folderAbsPath = folderAbsPath.trim();

    if ( folderAbsPath.length() == 0 )
    {
      // Get start folders

      return getStartFolders();
    }

    checkRelativePath( folderAbsPath );

    if ( folderAbsPath.startsWith( "/~" ) ) // Home folder
      return m_homeHandler.getChildren( folderAbsPath, types, num );

    // Get starting folder
    return _getChildren( folderAbsPath, types, num );
  }

  /**
   * Members of XMLP_GUEST see only the shared root. Every other user also gets a home folder named
   * "~" plus their lowercased name under GlobalContext.getHomeFolder(), which is created on first
   * request. The display names are fixed strings.
   */
  public Resource[] getStartFolders()
  {
    String sharedFolderName = "Shared Folders";
    String myFolderName = "My Folders";

    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    if ( user.hasRole( "XMLP_GUEST" ) )
    {
      // XDO guest role, display only shared folders
      Resource[] folders = new Resource[ 1 ];
      File shared = new File( getParent() + "/" );
      FileResource r =  new FileResource ( shared );
      r.setDisplayName( sharedFolderName );
      folders[ 0 ] = r;

      return folders;
    }
    else
    {
      // Other roles, display both shared and user folders
      // Shared folders
      File shared = new File( getParent() + "/" );
      FileResource r =  new FileResource ( shared );
      r.setDisplayName( sharedFolderName );

      // User folder
      FileResource home = null;

      // e.g. a user named "Dev1" maps to "<home folder>/~dev1".
      File homeFolder = new File( GlobalContext.getHomeFolder() + "/~"+ user.getName().toLowerCase() );
      // mkdirs runs only when the folder is missing and also creates the home root if needed. If
      // it fails, the failure is logged at level 5 and only the shared root is returned.
      if ( !homeFolder.exists() && !homeFolder.mkdirs() )
      {
        Logger.log( "XMLP Server is unable to create folder " + homeFolder.getAbsolutePath(), 5 );
      }
      else
      {
        home = new FileResource ( homeFolder );
        home.setDisplayName( myFolderName );
      }

      if ( home == null )
      {
        Resource[] folders = { r };
        return folders;
      }
      else
      {
        Resource[] folders = { r, home };

        return folders;
      }
    }
  }

  /**
   * Only for XMLP_ADMIN: lists every directory directly under the home folder except the admin's
   * own, sorted by absolute path, and strips a leading "~" from each display name. Anyone else
   * gets a SecurityException with an empty message.
   */
  public Resource[] getUserHomeFolders()
  {
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    if ( user.hasRole( "XMLP_ADMIN" ) )
    {
      String rootPath = GlobalContext.getHomeFolder();

      File f = new File( rootPath );
      File[] files = f.listFiles();
        
      ArrayList pathes = new ArrayList();
      if ( files != null )
      {
        for ( int i = 0; i < files.length; i++ )
        {
          if ( files[ i ].isDirectory() )
          {
            // A char plus a String concatenates, so this compares against "~" followed by the
            // lowercased user name, the same form getStartFolders creates.
            if ( !files[ i ].getName().equals( '~' + user.getName().toLowerCase() ) )
            {
              pathes.add( files[ i ].getAbsolutePath() );
            }
          }
        }
      }

      String[] fileNames = (String[])pathes.toArray( new String[ 0 ] );
      Arrays.sort( fileNames );

      // Create resource array.
      FileResource[] homeFolders = new FileResource[ fileNames.length ];

      for ( int i = 0; i < homeFolders.length; i++ )
      {
        homeFolders[ i ] = new FileResource( new File( fileNames[ i ] ) );
        // The name comes from whatever FileResource.getDisplayName reports; only a leading "~" is
        // removed.
        String displayName = homeFolders[ i ].getDisplayName();
        if ( displayName.startsWith( "~" ) )
        {
          homeFolders[ i ].setDisplayName( displayName.substring( "~".length() ) );
        }
      }

      return homeFolders;
    }

    throw new java.lang.SecurityException( "" );
  }

  /**
   * Reports denial by returning false rather than throwing. Home paths are looked up under the
   * home folder directly instead of being forwarded, and everything else under the report folder.
   */
  public boolean resourceExists( String absPath )
  {
    // check absolute path
    if ( absPath == null )
      return false;
    absPath = absPath.trim();

    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    if ( !_checkPathPermission( user, absPath ) )
      return false;

    String rootPath = absPath.startsWith( "/~" ) ? GlobalContext.getHomeFolder() : GlobalContext.getReportFolder();
    File f = new File( rootPath + absPath );

    return f.exists();
  }

  /**
   * null types means all four kinds with the num limit. A single code uses a dedicated lister that
   * ignores num, and a single unknown code gives an empty array. Several codes are merged into
   * flags for getAllChildren, with unknown codes ignored. An empty array reaches that branch with
   * every flag false and so gives an empty result.
   */
  protected Resource[] _getChildren( String folderAbsPath, short[] types, int num ) throws SecurityException
  {
    if ( types == null )
      return getAllChildren( folderAbsPath, true, true, true, true, num );
    else if ( types.length == 1 )
    {
      switch ( types[ 0 ] )
      {
      case 1: // folder
        return getChildFolders( folderAbsPath );

      case 2: // report
        return getChildReports( folderAbsPath );

      case 3: // template
        return getChildTemplates( folderAbsPath );
      case 4: // xliff
        return getChildXliffs( folderAbsPath );

      default:
        return new Resource[ 0 ];
      }
    }
    else
    {
      boolean includeReport = false;
      boolean includeTemplate = false;
      boolean includeFolder = false;
      boolean includeXliff = false;

      for ( int i = 0; i < types.length; i++ )
      {
        if ( types[ i ] == 1 )
          includeFolder = true;
        else if ( types[ i ] == 2 )
          includeReport = true;
        else if ( types[ i ] == 3 )
          includeTemplate = true;
        else if (types[i] == 4)
          includeXliff = true;
      }

      return getAllChildren( folderAbsPath, includeReport, includeFolder, includeTemplate, includeXliff, num );
    }
  }

  /**
   * Rejects a blank path or "/", and requires XMLP_DEVELOPER plus path permission on the parent
   * folder, e.g. "/Sales/East" checks "/Sales" and "/Sales" checks "/". Returns the new
   * root-relative path, or the old path when nothing was renamed.
   */
  public String renameFolder( String folderAbsPath, String newFolderName ) throws java.io.IOException, SecurityException
  {
    if ( folderAbsPath == null || newFolderName == null )
      return null;

    folderAbsPath = folderAbsPath.trim();
    newFolderName = newFolderName.trim();

    if ( folderAbsPath.length() == 0 || folderAbsPath.equals( "/" ) )
      throw new SecurityException( folderAbsPath );

    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    String parentFolder = folderAbsPath.substring( 0, folderAbsPath.lastIndexOf( "/" ) );
    if ( parentFolder.length() == 0 )
      parentFolder = "/";

    // The check runs before home routing, so home folders must also pass it here.
    if ( !user.hasRole( "XMLP_DEVELOPER" ) ||
         !_checkPathPermission( user, parentFolder ) )
      throw new SecurityException( folderAbsPath );

    if ( folderAbsPath.startsWith( "/~" ) ) // Home folder
      return m_homeHandler.renameFolder( folderAbsPath, newFolderName );

    return _renameFolder( folderAbsPath, newFolderName );
  }

  /**
   * Renames only when the folder exists and is writable, by swapping the last segment: root "/r",
   * "/Sales/East" and "West" give "/r/Sales/West", returned as "/Sales/West". An existing target
   * with a different name throws DuplicateResourceException; renaming to the same name, or a
   * failed renameTo, returns the input unchanged.
   */
  protected String _renameFolder( String folderAbsPath, String newFolderName ) throws java.io.IOException
  {
    String resourcePath = getParent() + folderAbsPath;
    File f = resolveFile( getParent(), folderAbsPath );
    if ( f.exists() && f.canWrite() )
    {
      int lastSlash = resourcePath.lastIndexOf( "/" );
      if ( lastSlash >= 0 )
      {
        String newPath = resourcePath.substring( 0, lastSlash ) + "/" + newFolderName;

        // newFolderName is passed as the path argument, so resolveFile rejects a ".." segment in
        // the new name.
        File newFile = resolveFile( resourcePath.substring( 0, lastSlash ) + "/", newFolderName );
        if ( !newFile.exists() )
        {
          if ( f.renameTo( newFile ) )
            return newPath.substring( getParent().length() );
        }
        else if ( !resourcePath.equals( newPath ) )
          throw new DuplicateResourceException( newFolderName );
      }
    }

    return folderAbsPath;
  }

  /**
   * Requires XMLP_DEVELOPER and permission on the report path itself, not on its parent as
   * renameFolder does. The new name is not trimmed.
   */
  public void renameReport( String reportAbsPath, String newReportName ) throws java.io.IOException, SecurityException
  {
    if ( reportAbsPath == null || newReportName == null )
      return;

    reportAbsPath = reportAbsPath.trim();

    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    if ( !user.hasRole( "XMLP_DEVELOPER" ) ||
         !_checkPathPermission( user, reportAbsPath ) )
      throw new SecurityException( reportAbsPath );

    if ( reportAbsPath.startsWith( "/~" ) ) // Home folder
      m_homeHandler.renameReport( reportAbsPath, newReportName );
    else
      _renameReport( reportAbsPath, newReportName );
  }

  /**
   * Renames the report folder first, then the .xdo inside it to match. e.g. "/Sales/Inv/Inv.xdo"
   * renamed to "Bill" moves "/Sales/Inv" to "/Sales/Bill", then "/Sales/Bill/Inv.xdo" to
   * "/Sales/Bill/Bill.xdo". lastSlash > 0 requires the report to sit inside a folder.
   */
  protected void _renameReport( String reportAbsPath, String newReportName ) throws java.io.IOException
  {
    int lastSlash = reportAbsPath.lastIndexOf( "/" );
    if ( lastSlash > 0 )
    {
      String dirPath = reportAbsPath.substring( 0, lastSlash );
      // Keeps the leading slash, e.g. "/Inv.xdo", so it can be appended straight to the new folder
      // path.
      String currentReportName = reportAbsPath.substring( lastSlash );

      String newFolderPath = _renameFolder( dirPath, newReportName );
      // _renameFolder returns the old path when nothing was renamed, so the endsWith test is how
      // success of the folder step is detected.
      if ( newFolderPath != null && newFolderPath.endsWith( newReportName ) )
      {
        String rootPath = getParent();

        String path = rootPath + newFolderPath + currentReportName;
        File f = new File( path );
        if ( f.exists() && f.canWrite() )
        {
          String newReportPath = rootPath + newFolderPath + "/" + newReportName + ".xdo";

          // The file step is skipped when the name already matches. If renameTo fails,
          // OperationFailedException is thrown after the folder has already been renamed.
          if ( !newReportPath.equals( path ) && !f.renameTo( new File( newReportPath ) ) )
            throw new OperationFailedException( newReportPath );
        }
      }
    }
  }

  /**
   * Search resources which contain the specified keyword. The search covers the file names of
   * reports and folders under the start point. It does not support full text search.
   * @return results are in the alphabetical order for each priority.
   */
  public Resource[] searchInPath( String keyword, String path, boolean caseSensitive, short[] types )
  {
    // A null keyword or path gives an empty array. Only type codes 1 and 2 matter here, and null
    // types includes both.
    if ( keyword == null || path == null )
      return new Resource[ 0 ];

    // All supported types
    boolean includeReport = false;

    boolean includeFolder = false;

    if ( types == null )
    {
      // Null means all types

      includeReport = true;
      includeFolder = true;
    }
    else
    {
      for ( int i = 0; i < types.length; i++ )
      {
        if ( types[ i ] == 1 )
          includeFolder = true;
        else if ( types[ i ] == 2 )
          includeReport = true;
      }
    }

    // Get keywords
    keyword = keyword.trim();
    // An empty keyword list makes every match count 0, so the search then finds nothing.
    String[] keywords = getKeywords( keyword, caseSensitive );

    // Each agenda slot has its own root length, so permission paths are stripped relative to the
    // tree that slot walks.
    int[] rootPathLen = new int[ 2 ];

    File startFile = null;
    Vector[] agenda = new Vector[ 2 ]; // 0 for shared folders, 1 for user's folders

    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    // A blank path searches both trees. Slot 0 holds the shared root; slot 1 holds the whole home
    // folder for XMLP_ADMIN and only the user's own home folder otherwise. Both keep the home root
    // length, so the checked paths look like "/~dev1/...".
    if ( path.trim().length() == 0 ) // search from start page
    {
      // Shared folders
      agenda[ 0 ] = new Vector();
      File shared = new File( getParent() );

      agenda[ 0 ].add( shared );
      rootPathLen[ 0 ] = getParent().length();

      // User's folders
      agenda[ 1 ] = new Vector();
      File folder;
      if ( user.hasRole( "XMLP_ADMIN" ) )
        folder = new File( GlobalContext.getHomeFolder() );
      else
        folder = new File( GlobalContext.getHomeFolder() + "/~" + user.getName().toLowerCase() );

      agenda[ 1 ].add( folder );
      rootPathLen[ 1 ] = GlobalContext.getHomeFolder().length();
    }
    else
    {
      // A "/~" path starts in the home tree and any other path starting with "/" starts in the
      // shared tree. Otherwise only "userhome" by an admin searches every other user's home
      // folder. Any other value leaves both slots null and returns an empty array.
      if ( path.startsWith( "/~" ) )
      {
        startFile = resolveFile( GlobalContext.getHomeFolder(), path );
        rootPathLen[ 0 ] = GlobalContext.getHomeFolder().length();
        agenda[ 0 ] = new Vector();
        agenda[ 0 ].addElement( startFile );
      }
      else if ( path.startsWith( "/" ) )
      {
        startFile = resolveFile( getParent(), path );
        rootPathLen[ 0 ] = getParent().length();
        agenda[ 0 ] = new Vector();
        agenda[ 0 ].addElement( startFile );
      }
      else // Search home folders
      {
        if ( path.equals( "userhome" ) && user.hasRole( "XMLP_ADMIN" ) )
        {
          rootPathLen[ 0 ] = GlobalContext.getHomeFolder().length();
          agenda[ 0 ] = new Vector();

          String rootPath = GlobalContext.getHomeFolder();

          File f = new File( rootPath );
          File[] files = f.listFiles();
          
          if ( files != null )
          {
            for ( int i = 0; i < files.length; i++ )
            {
              if ( files[ i ].isDirectory() )
              {
                if ( !files[ i ].getName().equals( '~' + user.getName().toLowerCase() ) )
                  agenda[ 0 ].addElement( files[ i ] );
              }
            }
          }
        }
      }
    }

    // key is the # of matched keywords, and ArrayList contains absolute file paths of a
    // specific priority. Priority is determined by the # of matched keywords.
    HashMap map = new HashMap( 5 );
    int counter = 0;

    for ( int k = 0; k < agenda.length; k++ )
    {
      if ( agenda[ k ] == null )
        continue;

      // Each slot is walked breadth-first, with new folders appended to the same queue they are
      // taken from.
      while ( agenda[ k ].size() > 0 )
      {
        File dir = (File)agenda[ k ].remove( 0 );
        File[] files = dir.listFiles();

        int matchCount = 0;

        // Only directories are examined, so loose files are never matched and a report is found
        // through its folder. Report folders are not descended into.
        for ( int i = 0; i < files.length; i++ )
        {
          if ( files[ i ].isDirectory() )
          {
            File reportFile = null;
            if ( (reportFile = isReport( files[ i ] )) != null )
            { // it's a report
              // Permission is checked before matching, and the report is matched on its .xdo file
              // name, e.g. "Inv.xdo" against keyword "inv" when case-insensitive.
              if ( includeReport &&
                   _checkPathPermission( user, reportFile.getAbsolutePath().substring( rootPathLen[ k ] ).replace( '\\', '/' ) ) &&
                   (matchCount = match( reportFile.getName(), keywords, caseSensitive )) > 0 )
              {
                // The map key is the match count as a string, grouping paths by how many distinct
                // keywords they contain.
                ArrayList r = (ArrayList)map.get( "" + matchCount );
                if ( r == null )
                {
                  r = new ArrayList( 50 );
                  map.put( "" + matchCount, r );
                }
                r.add( reportFile.getAbsolutePath() );
                counter++;
              }
            }
            else // folder
            {
              // A folder without folder permission is neither matched nor queued, so nothing below
              // it is searched.
              if ( _checkFolderPermission( user, files[ i ].getAbsolutePath().substring( rootPathLen[ k ] ).replace( '\\', '/' ) ) )
              {
                if ( includeFolder &&
                     (matchCount = match( files[ i ].getName(), keywords, caseSensitive )) > 0 )
                {
                  ArrayList r = (ArrayList)map.get( "" + matchCount );
                  if ( r == null )
                  {
                    r = new ArrayList( 50 );
                    map.put( "" + matchCount, r );
                  }
                  r.add( files[ i ].getAbsolutePath() );
                  counter++;
                }

                agenda[ k ].add( files[ i ] );
              }
            }
          }
        }
      }
    }

    ArrayList results = new ArrayList( counter );
    ArrayList r;

    // Sort within each priority and merge into one result array
    for ( int i = keywords.length; i > 0; i-- )
    {
      r = (ArrayList)map.get( i + "" );

      if ( r != null )
      {
        String[] pathes = (String[])r.toArray( new String[ 0 ] );
        Arrays.sort( pathes );
        
        for ( int j = 0; j < pathes.length; j++ )
        {
          // Entries are absolute paths: the .xdo file for a report and the directory itself for a
          // folder.
          Resource resource = new FileResource( new File( pathes[ j ] ) );
          results.add( resource );
        }
      }
    }

    return (Resource[])results.toArray( new Resource[ 0 ] );
  }

  /**
   * @return the number of keywords contained in the given string.
   */
  protected int match( String s, String[] keywords, boolean caseSensitive )
  {
    if ( s != null )
    {
      if ( !caseSensitive )
        s = s.toLowerCase();

      int start = 0;
      int count = 0;
      for ( int i = 0; i < keywords.length; i++ )
      {
         if ( s.indexOf( keywords[i], start ) >-1 )
           count++;
      }

      return count;
    }

    return 0;
  }

  /**
   * Quotes become spaces, then the text is split on space, "*" and "%", so wildcard characters
   * only act as separators. e.g. "'Sales*East'" case-insensitive gives "sales" and "east".
   * Duplicates are kept, and each counts separately in match.
   */
  protected String[] getKeywords( String keyword, boolean caseSensitive )
  {
    if ( !caseSensitive )
      keyword = keyword.toLowerCase();

    keyword = keyword.replace( '"', ' ' );
    keyword = keyword.replace( '\'', ' ' );
    
    StringTokenizer st = new StringTokenizer( keyword, " *%" );
    int len = st.countTokens();
    ArrayList keywords = new ArrayList( len );
    String k;
    while ( st.hasMoreTokens() )
    {
      k = st.nextToken();

      if ( k.length() > 0 )
        keywords.add( k );
    }

    return (String[])keywords.toArray( new String[ 0 ] );
  }

  /**
   * Gets all children of the requested types: folders, reports, templates and xliff files.
   */
  protected Resource[] getAllChildren( String folderAbsPath, boolean includeReport, boolean includeFolder, boolean includeTemplate, boolean xliff, int num )
  {
    // Files are sorted into four buckets, and the output order is folders, reports, templates,
    // then XLIFF files, each sorted by absolute path.
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    String rootPath = getParent();
    int rootPathLen = rootPath.length();

    // A plain File is built here; getChildren has already rejected ".." segments before reaching
    // this method.
    File f = new File( rootPath + folderAbsPath );
    File[] files = f.listFiles();

    if ( files == null || files.length == 0 )
    {
      return new Resource[ 0 ]; // nothing
    }

    ArrayList subfolders = new ArrayList( files.length );
    ArrayList reports = new ArrayList( files.length );
    ArrayList templates = new ArrayList( files.length );
    ArrayList xliffs = new ArrayList(files.length);

    // counter counts only folders and reports. Once it reaches num, the scan stops, so any entries
    // later in listFiles order, templates included, are not examined. With num of zero or less, it
    // stops after the first directory entry.
    int counter = 0;
    
    for ( int i = 0; i < files.length; i++ )
    {
      if ( files[ i ].isDirectory() )
      {
        File xdoFile = null;
        if ( (xdoFile = isReport( files[ i ] )) != null )
        { // it's a report
          if ( includeReport )
          {
            String absPath = xdoFile.getAbsolutePath().substring( rootPathLen ).replace( '\\', '/' );

            if ( _checkPathPermission( user, absPath ) )
            {
              // The report is listed by its .xdo file path, not by its folder, unlike
              // getChildReports.
              reports.add( xdoFile.getAbsolutePath() );
              counter++;
            }
          }
        }
        else
        { // it's a folder
          if ( includeFolder )
          {
            String absPath = files[ i ].getAbsolutePath().substring( rootPathLen ).replace( '\\', '/' );

            // Folders whose names start with "user~" are left out of this listing.
            if ( _checkFolderPermission( user, absPath ) && !files[ i ].getName().startsWith( "user~" ) )
            {
              subfolders.add( files[ i ].getAbsolutePath() );
              counter++;
            }
          }
        }

        // stop once the requested number of folders and reports is reached
        if ( counter >= num )
          break;
      }
      else
      {
        // template, xliff or others

        String fileName = files[ i ].getName().toLowerCase();

        // The template test comes first, so a file is placed in at most one bucket. Requiring more
        // than four characters skips a name that is only the extension.
        if ( includeTemplate && fileName.length() > 4 &&
             m_templateSuffix.containsKey( fileName.substring( fileName.length() - 4 ) ) )
        {
          String absPath = files[ i ].getAbsolutePath().substring( rootPathLen ).replace( '\\', '/' );
          if ( _checkPathPermission(user, absPath ) )
            templates.add( files[ i ].getAbsolutePath() );
        }
        else if ( xliff && fileName.endsWith( ".xlf" ) )
        {
          String absPath = files[ i ].getAbsolutePath().substring( rootPathLen ).replace( '\\', '/' );
          if ( _checkPathPermission(user, absPath ) )
            xliffs.add( files[ i ].getAbsolutePath() );
        }
      }
    }

    String[] folderNames =  (String[])subfolders.toArray( new String[ 0 ] );
    Arrays.sort( folderNames );

    String[] reportNames =  (String[])reports.toArray( new String[ 0 ] );
    Arrays.sort( reportNames );

    String[] templateNames =  (String[])templates.toArray( new String[ 0 ] );
    Arrays.sort( templateNames );

    String[] xliffNames =  (String[])xliffs.toArray( new String[ 0 ] );
    Arrays.sort( xliffNames );

    // Create resource array.
    Resource[] resources = new Resource[ folderNames.length + reportNames.length + templateNames.length + xliffNames.length];

    for ( int i = 0; i < folderNames.length; i++ )
      resources[ i ] = new FileResource( new File( folderNames[ i ] ) );

    int len = folderNames.length;
    for ( int i = 0; i < reportNames.length; i++ )
      resources[ i + len ] = new FileResource( new File( reportNames[ i ] ) );

    len += reportNames.length;
    for ( int i = 0; i < templateNames.length; i++ )
      resources[ i + len ] = new FileResource( new File( templateNames[ i ] ) );
    
    len += templateNames.length;
    for ( int i = 0; i < xliffNames.length; i++ )
      resources[ i + len ] = new FileResource( new File( xliffNames[ i ] ) );
    
    return resources;
  }

  /**
   * Tree-node counterpart of getAllChildren that lists reports and folders only, with no limit and
   * no "user~" exclusion. It calls SecurityHandler directly, so overrides of _checkPathPermission
   * and _checkFolderPermission do not affect it.
   */
  private FileNode[] getAllChildrenNode( String folderAbsPath, boolean includeReport, boolean includeFolder, boolean includeTemplate )
  {
    SecurityHandler sm = SecurityHandler.getHandler();

    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    String rootPath = getParent();
    int rootPathLen = rootPath.length();

    File f = new File( rootPath + folderAbsPath );
    File[] files = f.listFiles();

    if ( files == null || files.length == 0 )
    {
      return new FileNode[ 0 ]; // nothing
    }

    ArrayList subfolders = new ArrayList( files.length );
    ArrayList reports = new ArrayList( files.length );

    for ( int i = 0; i < files.length; i++ )
    {
      if ( files[ i ].isDirectory() )
      {
        File xdoFile = null;
        if ( (xdoFile = isReport( files[ i ] )) != null )
        { // it's a report
          if ( includeReport )
          {
            String absPath = xdoFile.getAbsolutePath().substring( rootPathLen ).replace( '\\', '/' );
            if ( sm.checkPathPermission( user, absPath ) )
            {
              reports.add( xdoFile.getAbsolutePath() );
            }
          }
        }
        else
        { // it's a folder
          if ( includeFolder )
          {
            String absPath = files[ i ].getAbsolutePath().substring( rootPathLen ).replace( '\\', '/' );
            if ( sm.checkFolderPermission( user, absPath ) )
              subfolders.add( files[ i ].getAbsolutePath() );
          }
        }
      }
    }

    String[] folderNames =  (String[])subfolders.toArray( new String[ 0 ] );
    Arrays.sort( folderNames );

    String[] reportNames =  (String[])reports.toArray( new String[ 0 ] );
    Arrays.sort( reportNames );

    // Create resource array.
    FileNode[] resources = new FileNode[ folderNames.length + reportNames.length ];

    // Reports come first here and folders after them, the opposite of getAllChildren.
    for ( int i = 0; i < reportNames.length; i++ )
      resources[ i ] = new FileNode( new File( reportNames[ i ] ) );

    int len = reportNames.length;
    for ( int i = 0; i < folderNames.length; i++ )
      resources[ i + len ] = new FileNode( new File( folderNames[ i ] ) );

    return resources;
  }

  /**
   * Returns the file named after f plus ".xdo" inside f, or null. The name match is exact and
   * case-sensitive, e.g. folder "Inv" needs "Inv.xdo". A non-directory or unreadable f gives null
   * because listFiles returns null.
   */
  private File isReport( File f )
  {
    String xdoFileName = f.getName() + ".xdo";

    File[] files = f.listFiles();
    if ( files == null )
      return null;

    for ( int i = 0; i < files.length; i++ )
    {
      if ( files[ i ].isFile() && files[ i ].getName().equals( xdoFileName ) )
        return files[ i ]; // is report
    }

    return null;
  }

  /**
   * Gets the report folders directly under the given folder.
   */
  protected Resource[] getChildReports( String folderAbsPath )
  {
    // Unlike getAllChildren, each report is listed and permission-checked by its folder path, e.g.
    // "/Sales/Inv" rather than "/Sales/Inv/Inv.xdo".
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    String rootPath = getParent();
    int rootPathLen = rootPath.length();

    File f = new File( rootPath + folderAbsPath );
    File[] files = f.listFiles();

    if ( files == null || files.length == 0 )
    {
      return new Resource[ 0 ]; // nothing
    }

    // Get report names
    ArrayList pathes = new ArrayList( files.length );
    for ( int i = 0; i < files.length; i++ )
    {
      if ( files[ i ].isDirectory() &&
           isReport( files[ i ] ) != null )
      { // it's a report folder
        String absPath = files[ i ].getAbsolutePath().substring( rootPathLen ).replace( '\\', '/' );

        if ( _checkPathPermission( user, absPath ) )
          pathes.add( files[ i ].getAbsolutePath() );
      }
    }

    String[] fileNames =  (String[])pathes.toArray( new String[ 0 ] );
    Arrays.sort( fileNames );

    // Create resource array.
    Resource[] resources = new Resource[ fileNames.length ];
    for ( int i = 0; i < resources.length; i++ )
      resources[ i ] = new FileResource( new File( fileNames[ i ] ) );

    return resources;
  }

  /**
   * Lists direct subfolders that are not report folders and pass folder permission, sorted. Unlike
   * getAllChildren, it keeps names starting with "user~".
   */
  protected Resource[] getChildFolders( String folderAbsPath )
  {
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    String rootPath = getParent();
    int rootPathLen = rootPath.length();

    File f = new File( rootPath + folderAbsPath );
    File[] files = f.listFiles();

    if ( files == null || files.length == 0 )
    {
      return new Resource[ 0 ]; // nothing
    }

    ArrayList pathes = new ArrayList( files.length );
    for ( int i = 0; i < files.length; i++ )
    {
      if ( files[ i ].isDirectory() )
      {
        if ( isReport( files[ i ] ) == null )
        { // it's a folder only, not a report folder
          String absPath = files[ i ].getAbsolutePath().substring( rootPathLen ).replace( '\\', '/' );
          if ( _checkFolderPermission( user, absPath ) )
            pathes.add( files[ i ].getAbsolutePath() );
        }
      }
    }

    String[] fileNames =  (String[])pathes.toArray( new String[ 0 ] );
    Arrays.sort( fileNames );

    // Create resource array.
    Resource[] resources = new Resource[ fileNames.length ];
    for ( int i = 0; i < resources.length; i++ )
      resources[ i ] = new FileResource( new File( fileNames[ i ] ) );

    return resources;
  }

  /**
   * Lists plain files whose lowercased last four characters are a template suffix and that pass
   * path permission, sorted by absolute path.
   */
  protected Resource[] getChildTemplates( String folderAbsPath )
  {
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    String rootPath = getParent();
    int rootPathLen = rootPath.length();

    File f = new File( rootPath + folderAbsPath );
    File[] files = f.listFiles();

    if ( files == null || files.length == 0 )
    {
      return new Resource[ 0 ]; // nothing
    }

    // Get template file names
    ArrayList pathes = new ArrayList( files.length );
    for ( int i = 0; i < files.length; i++ )
    {
      String fileName = files[ i ].getName().toLowerCase();

      if ( !files[ i ].isDirectory() && fileName.length() > 4 &&
           m_templateSuffix.containsKey( fileName.substring( fileName.length() - 4 ) ) )
      { // it's a template, check permission
        String absPath = files[ i ].getAbsolutePath().substring( rootPathLen ).replace( '\\', '/' );

        if ( _checkPathPermission( user, absPath ) )
          pathes.add( files[ i ].getAbsolutePath() );
      }
    }

    String[] fileNames =  (String[])pathes.toArray( new String[ 0 ] );
    Arrays.sort( fileNames );

    // Create resource array.
    Resource[] resources = new Resource[ fileNames.length ];
    for ( int i = 0; i < resources.length; i++ )
      resources[ i ] = new FileResource( new File( fileNames[ i ] ) );

    return resources;
  }

  /**
   * Lists plain files ending in ".xlf", case-insensitively, that pass path permission, sorted by
   * absolute path.
   */
  private Resource[] getChildXliffs( String folderAbsPath )
  {
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    String rootPath = getParent();
    int rootPathLen = rootPath.length();

    File f = new File( rootPath + folderAbsPath );
    File[] files = f.listFiles();

    if ( files == null || files.length == 0 )
    {
      return new Resource[ 0 ]; // nothing
    }

    // Get xliff file names
    ArrayList pathes = new ArrayList( files.length );
    for ( int i = 0; i < files.length; i++ )
    {
      String fileName = files[ i ].getName().toLowerCase();

      if ( !files[ i ].isDirectory() && fileName.endsWith( ".xlf" ) )
      {
        String absPath = files[ i ].getAbsolutePath().substring( rootPathLen ).replace( '\\', '/' );

        if ( _checkPathPermission( user, absPath ) )
          pathes.add( files[ i ].getAbsolutePath() );
      }
    }

    String[] fileNames =  (String[])pathes.toArray( new String[ 0 ] );
    Arrays.sort( fileNames );

    // Create resource array.
    Resource[] resources = new Resource[ fileNames.length ];
    for ( int i = 0; i < resources.length; i++ )
      resources[ i ] = new FileResource( new File( fileNames[ i ] ) );

    return resources;
  }

  /**
   * Appends the absolute path of each report file that passes path permission. A file counts when
   * its name is its parent folder's name plus ".xdo". Every directory is queued, report folders
   * included, so nested reports are found. The walk returns as soon as num are collected; with num
   * of zero or less, it returns after the first hit.
   */
  protected void searchReports( File startFile, ArrayList list, int rootPathLen, int num )
  {
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    // Breadth-first walk from the given folder, collecting up to num reports.
    Vector agenda = new Vector();
    // The caller passes rootPathLen for the tree startFile belongs to, so each stripped path
    // matches the permission handler's root-relative form.
    agenda.addElement( startFile );

    int counter = 0;
    
    while ( agenda.size() > 0 )
    {
      File dir = (File)agenda.remove( 0 );
      File[] files = dir.listFiles();

      // List files in this directory and add subfolders to the queue
      String fileName = null;
      for ( int i = 0; i < files.length; i++ )
      {
        if ( files[ i ].isDirectory() )
          agenda.add( files[ i ] );
        else if ( (fileName = files[ i ].getName()).endsWith( ".xdo" ) &&
                  fileName.equals( files[ i ].getParentFile().getName() + ".xdo" ) )
        { // .xdo file
          // Filter the reports.
          if ( _checkPathPermission( user, files[ i ].getAbsolutePath().substring( rootPathLen ).replace( '\\', '/' ) ) )
          {
            list.add( files[ i ].getAbsolutePath() );
            if ( ++counter >= num )
              return;
          }
        }
      }
    }
  }

  /**
   * Home paths are forwarded before any role check here. Shared paths need XMLP_DEVELOPER and path
   * permission, or SecurityException is thrown.
   */
  public boolean writeResource( String absPath, InputStream content) throws java.io.IOException, java.lang.SecurityException
  {
    if ( absPath == null )
      return false;

    absPath = absPath.trim();
    if ( absPath.startsWith( "/~" ) ) // Home folder
      return m_homeHandler.writeResource( absPath, content );

    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    if ( user.hasRole( "XMLP_DEVELOPER" ) &&
         _checkPathPermission( user, absPath ) )
      return _writeResource( absPath, content );

    throw new SecurityException( absPath );
  }

  /**
   * Creates missing parent folders and fails with OperationFailedException if the parent exists as
   * a non-directory. An existing file is overwritten. The input stream is left open for the
   * caller.
   */
  protected boolean _writeResource( String absPath, InputStream content) throws java.io.IOException
  {
    String rootPath = getParent( );
    File f = resolveFile( rootPath, absPath );

    File uploadDir = new File( f.getParent() );
    if ( !uploadDir.exists() )
    {
      if( !uploadDir.mkdirs() )
        throw new OperationFailedException( uploadDir.getAbsolutePath() );
    }
    else if ( !uploadDir.isDirectory() )
      throw new OperationFailedException( uploadDir.getAbsolutePath() );

    OutputStream out = null;

    try
    {
      out = new FileOutputStream ( f );
      // readWrite closes its buffered wrapper around out. An IOException is logged at level 4 and
      // rethrown, and the finally also closes out when copying fails.
      readWrite( content, out );
    }
    catch ( IOException ioe )
    {
      Logger.log( ioe, 4 );
      throw ioe;
    }
    finally
    {
      IOUtil.closeOutputStream( out );
    }

    return true;
  }

  /**
   * Home paths are forwarded without the role check here. Shared paths need XMLP_DEVELOPER and
   * path permission.
   */
  public void deleteReport( String reportAbsPath ) throws java.io.IOException, SecurityException
  {
    if ( reportAbsPath == null )
      return;

    reportAbsPath = reportAbsPath.trim();

    if ( reportAbsPath.startsWith( "/~" ) ) // Home folder
      m_homeHandler.deleteReport(  reportAbsPath );
    else
    {
      SecurityHandler sm = SecurityHandler.getHandler();
      XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

      if ( !user.hasRole( "XMLP_DEVELOPER" ) ||
           !sm.checkPathPermission( user, reportAbsPath ) )
        throw new SecurityException( reportAbsPath );

      _deleteReport( reportAbsPath );
    }
  }

  /**
   * Deletes the whole report folder, but only when the path names that folder's own .xdo file,
   * e.g. "/Sales/Inv/Inv.xdo" removes "/Sales/Inv" and everything in it. A missing or non-writable
   * file makes this a silent no-op.
   */
  protected void _deleteReport( String reportAbsPath ) throws java.io.IOException
  {
    String rootPath = getParent( );
    File f = resolveFile( rootPath, reportAbsPath );

    if ( f.exists() && f.canWrite() )
    {
      File dir = f.getParentFile();

      if ( !f.getName().equals( dir.getName() + ".xdo" ) )
        throw new OperationFailedException( reportAbsPath ); // not a report

      if ( !deleteDir( dir ) )
        throw new OperationFailedException( dir.getAbsolutePath() );
    }
  }

  /**
   * Same routing and checks as deleteReport, but the target can be any file or folder.
   */
  public void deleteResource( String absPath ) throws java.io.IOException, SecurityException
  {
    if ( absPath == null )
      return;

    absPath = absPath.trim();

    if ( absPath.startsWith( "/~" ) ) // Home folder
      m_homeHandler.deleteResource( absPath );
    else
    {
      SecurityHandler sm = SecurityHandler.getHandler();
      XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

      if ( !user.hasRole( "XMLP_DEVELOPER" ) ||
           !sm.checkPathPermission( user, absPath ) )
        throw new SecurityException( absPath );

      _deleteResource( absPath );
    }
  }

   protected void _deleteResource( String absPath ) throws java.io.IOException
   {
    // A blank path or "/" would resolve to the report root itself, so both are refused.
    if ( absPath.length() == 0 || absPath.equals( "/" ) )
      throw new OperationFailedException( absPath );

     // A missing target is a silent no-op; an existing file or folder is removed recursively by
     // deleteDir.
     File f = resolveFile( getParent(), absPath );

     if ( f.exists() )
     {
       if (!deleteDir(f ) )
         throw new OperationFailedException(absPath);
     }
  }

  /**
   * Home paths are forwarded before any role check here. Shared paths need XMLP_DEVELOPER and path
   * permission.
   */
  public void createFolder( String folderAbsPath ) throws SecurityException, IOException
  {
    if ( folderAbsPath == null )
      return;

    folderAbsPath = folderAbsPath.trim();

    if ( folderAbsPath.startsWith( "/~" ) ) // Home folder
      m_homeHandler.createFolder( folderAbsPath );
    else
    {
      XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

      if ( !user.hasRole( "XMLP_DEVELOPER" ) ||
           !_checkPathPermission( user, folderAbsPath ) )
        throw new SecurityException( folderAbsPath );

      _createFolder( folderAbsPath );
    }
  }

  /**
   * mkdirs also creates any missing intermediate folders. An existing path throws
   * DuplicateResourceException, and a failed creation throws OperationFailedException.
   */
  protected void _createFolder( String folderAbsPath ) throws java.io.IOException
  {
    String rootPath = getParent( );
    File f = resolveFile( rootPath, folderAbsPath );
    if ( !f.exists() )
    {
      if ( !f.mkdirs() )
        throw new OperationFailedException( folderAbsPath );
    }
    else
      throw new DuplicateResourceException( folderAbsPath );
  }

  /**
   * Same routing and checks as deleteReport. For a shared path it returns true once written, or
   * throws.
   */
  public boolean createReport( String absPath, InputStream content) throws java.io.IOException, java.lang.SecurityException
  {
    if ( absPath == null )
      return false;

    absPath = absPath.trim();

    if ( absPath.startsWith( "/~" ) ) // Home folder
      return m_homeHandler.createReport(  absPath, content );
    else
    {
      SecurityHandler sm = SecurityHandler.getHandler();
      XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

      if ( !user.hasRole( "XMLP_DEVELOPER" ) ||
           !sm.checkPathPermission( user, absPath ) )
        throw new SecurityException( absPath );

      return _createReport( absPath, content );
    }
  }

  /**
   * The report's folder must not exist yet; it is created fresh, so creating "/Sales/Inv/Inv.xdo"
   * throws DuplicateResourceException if "/Sales/Inv" exists. Unlike _writeResource, this closes
   * the content stream too.
   */
  protected boolean _createReport( String absPath, InputStream content) throws java.io.IOException
  {
    String rootPath = getParent();
    File f = resolveFile( rootPath, absPath );

    File uploadDir = new File( f.getParent() );
    if ( uploadDir.exists() )
      throw new DuplicateResourceException( absPath );

    if ( !uploadDir.mkdirs() )
      throw new OperationFailedException( absPath );

    byte[] buf = new byte[ 8096 ];
    int byteRead = -1;

    BufferedOutputStream out = null;

    try
    {
      out = new BufferedOutputStream( new FileOutputStream( f ) );

      while ((byteRead = content.read(buf,0, buf.length )) != -1)
      {
        out.write ( buf, 0, byteRead );
      }

    }
    catch ( IOException ioe )
    {
      Logger.log( ioe, 4 );
      throw ioe;
    }
    finally
    {
      // The nested finally closes both streams even if flush throws.
      try
      {
        if ( out != null )
          out.flush();
      }
      finally
      {
        IOUtil.closeOutputStream( out );
        IOUtil.closeInputStream( content );
      }
    }
    return true;
  }
  
  /**
   * A null new name keeps the source's own name.
   */
  public void copy( String srcAbsPath, String destFolderAbsPath ) throws IOException, SecurityException 
  {
    copy( srcAbsPath, destFolderAbsPath, null );
  }

  /**
   * Requires XMLP_DEVELOPER plus path permission on both the source and the destination folder.
   * Paths are not trimmed or forwarded, because _copy resolves each against the home or report
   * root itself, so a copy can cross between the two trees.
   */
  public void copy( String srcAbsPath, String destFolderAbsPath, String newName ) throws IOException, SecurityException 
  {
    if (srcAbsPath==null || destFolderAbsPath==null)
      return;

    SecurityHandler sm = SecurityHandler.getHandler();
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    
    if ( !user.hasRole( "XMLP_DEVELOPER" ) )
      throw new SecurityException( destFolderAbsPath );

    if ( !sm.checkPathPermission( user, srcAbsPath ) )
        throw new SecurityException( srcAbsPath );
    
    if ( !sm.checkPathPermission( user, destFolderAbsPath ) )
      throw new SecurityException( destFolderAbsPath );

    _copy( srcAbsPath, destFolderAbsPath, newName );
  }
  
  /**
   * The source and the destination folder must exist, and the target must not. A directory is
   * copied recursively, with the new copy passed as root, so copying "/Sales" into "/Sales" as
   * "Sales2" creates "/Sales/Sales2" and skips it while walking "/Sales".
   */
  protected void _copy( String srcAbsPath, String destFolderAbsPath, String newName ) throws IOException 
  {
    File srcFile = null;
    
    if ( srcAbsPath.startsWith( "/~" ) )
      srcFile = resolveFile( GlobalContext.getHomeFolder(), srcAbsPath );
    else
      srcFile = resolveFile( getParent(), srcAbsPath );
    
    if ( !srcFile.exists() )
      throw new ResourceNotExistException( srcAbsPath );
    
    File destFolder = null;
    File destFile = null;
    
    String name = ( newName==null ) ? srcFile.getName() : newName; 
    
    if ( destFolderAbsPath.startsWith( "/~" ) )
    {
      destFolder = resolveFile( GlobalContext.getHomeFolder(), destFolderAbsPath );
      // name is the path argument, so a ".." segment in newName is rejected. File.separator joins
      // it to the folder.
      destFile = resolveFile( GlobalContext.getHomeFolder() + destFolderAbsPath + File.separator, name );
    }
    else
    {
      destFolder = resolveFile( getParent(), destFolderAbsPath );
      destFile = resolveFile( getParent() + destFolderAbsPath + File.separator, name );
    }
    
    if ( !destFolder.exists() )
    {
      throw new ResourceNotExistException( destFolderAbsPath );
    }
    
    if ( destFile.exists() )
      throw new DuplicateResourceException( (destFolderAbsPath + "/" + name ) );

    if ( srcFile.isDirectory() )
    {
      destFile.mkdir();
      copyDir( srcFile, destFile, destFile );
    }
    else
      workaroundCopyFile( srcFile, destFile );
  }
  
  // root is the copy being made: a folder copied into one of its own subfolders does not copy it again
  private void copyDir( File f, File dest, File root ) throws IOException
  {
    // The caller must pass an existing directory, since listFiles gives null otherwise.
    File[] files = f.listFiles();
    
    // For a report folder the .xdo file is renamed after the target folder
    boolean isReport = (isReport( f )!=null);
    
    // In a report folder, the folder's own .xdo is written under the destination's name, so
    // copying "Inv" as "Bill" yields "Bill/Bill.xdo". Other files keep their names.
    String xdoFileName = f.getName() + ".xdo";

    for ( int i = 0; i < files.length; i ++ )
    {
      File destFile = null;
      
      if( isReport && files[i].isFile() && files[i].getName().equals( xdoFileName ) )
        destFile = new File( dest.getAbsolutePath() + File.separator + dest.getName() + ".xdo" );        
      else
        destFile = new File( dest.getAbsolutePath() + File.separator + files[i].getName() );

      // Existing destination entries are left untouched and not descended into, so copying into a
      // partly filled folder only adds what is missing.
      if ( !destFile.exists() )
      {
        if ( files[i].isDirectory() )
        {
          // Skips the folder that is the copy being built, so copying into one's own subtree does
          // not recurse into the new copy.
          if ( files[i].equals( root ) )
            continue;
          destFile.mkdir();
          copyDir( files[i], destFile, root );
        }
        else
          workaroundCopyFile( files[i], destFile  );
      }
    }
  }
  
  /**
   * Plain byte copy with a 10000-byte buffer that creates or overwrites dest. Both streams are
   * closed in the finally, even when opening dest fails.
   */
  protected void workaroundCopyFile( File src, File dest ) throws IOException
  {
    FileInputStream from = null;
    FileOutputStream to = null;
    try {
        from = new FileInputStream( src );
        to = new FileOutputStream( dest );
        byte[] buffer = new byte[10000];
        int bytesRead;
        while ((bytesRead = from.read(buffer)) != -1)
            to.write(buffer, 0, bytesRead); // write
    } finally 
    {
      IOUtil.closeInputStream( from );
      IOUtil.closeOutputStream( to );
    }
  }
  
  /**
   * Depth-first removal: children are deleted before their directory. A child that cannot be
   * deleted throws OperationFailedException naming it, and siblings already removed stay removed.
   * The return value is dir.delete() for the top entry, which also handles a plain file.
   */
  private boolean deleteDir( File dir ) throws IOException
  {
    if ( dir.isDirectory() )
    {
      String[] children = dir.list();
      if ( children != null )
      {
        for (int i = 0; i < children.length; i++)
        {
          File f = new File( dir, children[ i ] );
          // f names the same child, kept so the exception can report its absolute path.
          boolean success = deleteDir( new File( dir, children[ i ] ) );
          if (!success)
            throw new OperationFailedException( f.getAbsolutePath() );
        }
      }
    }

    // The directory is now empty so delete it
    return dir.delete();
  }

  private void checkRelativePath( String path )
  {
    // Splits on both slash kinds and throws SecurityException for any segment that is ".." after
    // trimming, e.g. "/Sales/../x" or "/Sales\ .. \x". Segments such as "..x" or "." pass.
    StringTokenizer st = new StringTokenizer( path, "/\\" );
    while ( st.hasMoreTokens() )
    {
      if ( st.nextToken().trim().equals( ".." ) )
        throw new SecurityException( path );
    }
  }

  /**
   * Joins by plain concatenation, so path must begin with a separator, e.g. "/r" and "/Sales" give
   * "/r/Sales".
   */
  private File resolveFile( String rootPath, String path )
  {
    checkRelativePath( path );
    return new File( rootPath + path );
  }

  /**
   * Overridable hook. getAllChildrenNode and several public methods call SecurityHandler directly
   * instead of this hook.
   */
  protected boolean _checkPathPermission( XDOPrincipal user, String absPath )
  {
    SecurityHandler sm = SecurityHandler.getHandler();
    return sm.checkPathPermission( user, absPath );
  }

  /**
   * Overridable hook for folder checks, bypassed in the same places as _checkPathPermission.
   */
  protected boolean _checkFolderPermission( XDOPrincipal user, String absPath )
  {
    SecurityHandler sm = SecurityHandler.getHandler();
    return sm.checkFolderPermission( user, absPath );
  }

  /**
   * Root of the shared tree; a subclass that overrides it moves every lookup built on getParent().
   * resourceExists and the home-folder code read GlobalContext directly instead.
   */
  protected String getParent()
  {
    return GlobalContext.getReportFolder();
  }

  /**
   * Copies in to out through buffers in 10000-byte chunks and returns the number of bytes copied.
   * A null stream on either side copies nothing and returns 0. Closing the output wrapper also
   * closes out, while in is left open.
   */
  protected int readWrite( InputStream in, OutputStream out ) throws IOException
  {
    int count = 0;

    if ( in != null && out != null )
    {
      BufferedOutputStream bo = null;
      BufferedInputStream bi = null;

      bo = new BufferedOutputStream( out );
      bi = new BufferedInputStream( in );

      int read = -1;

      byte buf[] = new byte[ 10000 ];

      while ( ( read = bi.read( buf, 0, buf.length ) ) != -1 )
      {
        count += read;
        bo.write( buf, 0, read );
      }
      bo.flush();

      IOUtil.closeOutputStream( bo );
    }

    return count;
  }

}
