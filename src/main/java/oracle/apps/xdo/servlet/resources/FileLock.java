package oracle.apps.xdo.servlet.resources;

/**
 * Lock on a file resource
 */
public abstract class FileLock
{
  /**
   * The path given to getLock, without the ".lock" suffix.
   */
  public abstract String getFilePath();

  /**
   * Removes the lock file; getLock otherwise treats it as abandoned after 60 s.
   */
  public abstract void release();
}
