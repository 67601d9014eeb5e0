/*
 * Handle returned by FileConfigProvider.getLock; release deletes the admin-folder file named by
 * the stored path plus '.lock', the same name getLock created.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.File;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;

/**
 * FileLockImpl implementation
 */
public class FileLockImpl extends FileLock
{
  protected String m_absPath;

  public FileLockImpl( String absPath )
  {
    m_absPath = absPath;
  }

  public String getFilePath()
  {
    return m_absPath;
  }

  public void release()
  {
    File f = new File( GlobalContext.getAdminFolder() + m_absPath + ".lock" );

    if( f.exists() )
    {
      // An unwritable lock file is only logged and left in place; getLock deletes it once it is
      // more than a minute old.
      if( f.canWrite() )
        f.delete();
      else
        Logger.log( "Failed to delete lock " + m_absPath + ".lock", 5 );
    }
  }

}
