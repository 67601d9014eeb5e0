package oracle.apps.xdo.server;

/**
 * Provides the basic repository configuration. 
 */
public interface RepositoryContext {
  
  /**
   * Returns the configuration property with the given name.
   */
  public String getProperty(String name);
}
