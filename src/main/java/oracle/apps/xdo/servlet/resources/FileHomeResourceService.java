/*
 * Service counterpart for the home folder, whose getParent returns GlobalContext.getHomeFolder.
 * Each operation that changes the repository checks _checkPathPermission for the current
 * XDOPrincipal before calling the inherited FileResourceService helper, and throws
 * SecurityException when refused. The shorter createUpdateResource and getDescendantResources
 * overloads pass a null locale to the full versions.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.security.XDOPrincipal;

/**
 * Implementation of FileHomeResourceService.<br>
 */
public class FileHomeResourceService extends FileResourceService
{
 
  public void createFolder( String folderAbsPath ) throws SecurityException, IOException
  {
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

  public void copy( String srcAbsPath, String destFolderAbsPath ) throws IOException, SecurityException
  {
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    // Permission is checked on the source, which is read, and on the destination folder.
    if( !_checkPathPermission( user, srcAbsPath ) )
      throw new SecurityException( "Security violation: " + srcAbsPath );
    if( _checkPathPermission( user, destFolderAbsPath ) )
      _copy( srcAbsPath, destFolderAbsPath, null );
    else
      throw new SecurityException( "Security violation: " + destFolderAbsPath );
  }


  public void deleteResource( String absPath ) throws IOException, SecurityException
  {
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    if( _checkPathPermission( user, absPath ) )
      _deleteResource( absPath );
    else
      throw new SecurityException( "Security violation: " + absPath );
  }


  /**
   * Permission is checked on the resource's current path; newName goes to _renameResource as
   * given.
   */
  public void renameResource( String absPath, String newName ) throws IOException, SecurityException
  {
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    if( _checkPathPermission( user, absPath ) )
      _renameResource( absPath, newName );
    else
      throw new SecurityException( "Security violation: " + absPath );
  }

  /*-----------------------------------------------------------------
   * protected methods
   *-----------------------------------------------------------------*/

  protected String getParent()
  {
    return GlobalContext.getHomeFolder();
  }

  public boolean createUpdateResource( String absPath, InputStream content ) throws IOException, SecurityException
  {
    return createUpdateResource( absPath, content, null );
  }

  public boolean createUpdateResource( String absPath, InputStream content, Locale locale ) throws IOException, SecurityException
  {
    // A null path returns false before the permission check; the trimmed path is both checked and
    // written, with the locale passed on to _writeResource.
    if( absPath == null )
      return false;

    absPath = absPath.trim();

    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    if( _checkPathPermission( user, absPath ) )
      return _writeResource( absPath, content, locale );
    else
      throw new SecurityException( "Security violation: " + absPath );
  }

  public ResourceNode[] getDescendantResources(String absPath, int level, short[] types, int resourcePerNodeCount)
      throws SecurityException, IOException
  {
      return getDescendantResources(absPath, level, types, resourcePerNodeCount, null);
  }

  public ResourceNode[] getDescendantResources(String absPath, int level, short[] types, int resourcePerNodeCount, Locale locale)
          throws SecurityException, IOException
  {
    // Delegates with no permission check; level, types and resourcePerNodeCount reach
    // _getDescendantResources unchanged.
    return super._getDescendantResources( absPath, level, types, resourcePerNodeCount, locale );
  }
}
