/*
 * Exposes the home folder from GlobalContext, returned by getParent, as a report repository by
 * delegating to the underscore methods inherited from FileResourceProvider. Operations that change
 * the repository first ask _checkPathPermission whether the current user from GlobalUser may act
 * on the path, and throw SecurityException if not. Reads such as getChildren, getResource and
 * getLayoutTemplate delegate without that check. getIcon is resolved here directly and confined to
 * the home folder by the canonical-path isWithin test.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.security.XDOPrincipal;

/**
 * Implementation of FileHomeResourceProvider.<br>
 */
public class FileHomeResourceProvider extends FileResourceProvider
{

  public void createFolder( String folderAbsPath ) throws SecurityException, IOException
  {
    // GlobalUser.get() is cast to XDOPrincipal, so the current user object must be one; the same
    // lookup comes before each permission check in this class.
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    if( _checkPathPermission( user, folderAbsPath ) )
    {
      _createFolder( folderAbsPath );
    }
    else
    {
      throw new SecurityException( "Security violation: " + folderAbsPath );
    }
  }

  public boolean createReport( String absPath, InputStream content ) throws IOException, SecurityException
  {
      XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

      if( _checkPathPermission( user, absPath ) )
        return _createReport( absPath, content );
      else
        throw new SecurityException( "Security violation: " + absPath );
  }
  

  public void copy( String srcAbsPath, String destFolderAbsPath ) throws IOException, SecurityException
  {
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    // Permission is checked on destFolderAbsPath; srcAbsPath is passed to _copy as given.
    if( _checkPathPermission( user, destFolderAbsPath ) )
      _copy( srcAbsPath, destFolderAbsPath, null );
    else
      throw new SecurityException( "Security violation: " + destFolderAbsPath );
  }


  public void deleteReport( String reportAbsPath ) throws IOException, SecurityException
  {
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    if( _checkPathPermission( user, reportAbsPath ) )
      _deleteReport( reportAbsPath );
    else
      throw new SecurityException( "Security violation: " + reportAbsPath );
  }

  public void deleteResource( String absPath ) throws IOException, SecurityException
  {
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    if( _checkPathPermission( user, absPath ) )
      _deleteResource( absPath );
    else
      throw new SecurityException( "Security violation: " + absPath );
  }

  public Resource[] getAllReportResources( String reportAbsPath )
  {
    return _getAllReportResources( reportAbsPath );
  }

  public Resource[] getChildren( String folderAbsPath, short[] types, int num ) throws SecurityException  {
    return _getChildren( folderAbsPath, types, num );
  }

  public Resource[] getDescendantReports( String absPath, int num )
  {
      return _getDescendantReports( absPath, num );
  }

  public Resource getIcon( String iconAbsPath )
  {
    // The icon path is appended to the home folder as given, so it should start with a separator.
    // Null is returned for a missing or unreadable file, or for one whose canonical path lies
    // outside the home folder.
    File f = new File( getParent() + iconAbsPath );

    if( f.exists() && f.canRead() && isWithin( getParent(), f ) )
    {
      FileResource r = new FileResource( f );
      return r;
    }

    return null;
  }


  public Resource[] getLayoutTemplate( String reportAbsPath, String templateName, Locale locale )
  {
    return _getLayoutTemplate( reportAbsPath, templateName, locale );
  }


  public Resource getResource( String absPath )
  {
    return _getResource( absPath );
  }


  public Resource getReportConfigFile( String reportAbsPath ) {
      return _getReportConfigFile( reportAbsPath );
  }

  public Resource getReportXLIFF( String reportAbsPath, Locale locale ) {
      return _getReportXLIFF( reportAbsPath, locale );
  }

  /**
   * Renames the report at reportAbsPath to newReportName.
   *
   * @param reportAbsPath    current path of the report
   * @param newReportName    new name of the report
   */
  public void renameReport( String reportAbsPath, String newReportName )
     throws IOException, SecurityException
  {
      XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

      if( _checkPathPermission( user, reportAbsPath ) )
        _renameReport( reportAbsPath, newReportName );
      else
        throw new SecurityException( "Security violation: " + reportAbsPath );
  }
  
  /**
   * Renames the folder at folderAbsPath to newFolderName.
   */
  public String renameFolder( String folderAbsPath, String newFolderName )
      throws IOException, SecurityException
  {
      XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

      if( _checkPathPermission( user, folderAbsPath ) )
        return _renameFolder( folderAbsPath, newFolderName );
      else
        throw new SecurityException( "Security violation: " + folderAbsPath );
  }

  public boolean writeResource( String absPath, InputStream content ) throws IOException, SecurityException
  {
    // A null path returns false before any permission check; the trimmed path is the one that is
    // checked and written.
    if( absPath == null )
      return false;

    absPath = absPath.trim();

    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    if( _checkPathPermission( user, absPath ) )
      return _writeResource( absPath, content );
    else
      throw new SecurityException( "Security violation: " + absPath );
  }


  /*-----------------------------------------------------------------
   * protected methods
   *-----------------------------------------------------------------*/

  protected String getParent()
  {
    // Makes the home folder the base of this provider, which getIcon resolves against.
    return GlobalContext.getHomeFolder();
  }

  /**
   * Uses the same containment test as FileConfigProvider.isWithin: f must equal the base folder or
   * lie beneath it, and the trailing separator keeps '/home/ab' from counting as inside '/home/a'.
   * A resolution error gives false.
   */
  private static boolean isWithin( String baseFolder, File f )
  {
    try
    {
      String base = new File( baseFolder.length() == 0 ? File.separator : baseFolder ).getCanonicalPath();
      String path = f.getCanonicalPath();
      if( !base.endsWith( File.separator ) )
        base = base + File.separator;
      return path.equals( base.substring( 0, base.length() - 1 ) ) || path.startsWith( base );
    }
    catch( IOException e )
    {
      return false;
    }
  }
}
