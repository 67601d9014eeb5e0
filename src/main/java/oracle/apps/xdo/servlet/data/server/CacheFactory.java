/*
 * Each call returns a newly built PersistentCache.
 */
package oracle.apps.xdo.servlet.data.server;

public class CacheFactory
{
  public static Cache newInstance()
  {
    return new PersistentCache();
  }
  
}
