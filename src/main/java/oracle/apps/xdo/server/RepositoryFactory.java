/*
 * Abstract factory whose getInstance builds a DefaultRepositoryFactory, which supplies the
 * Repository through getRepository.
 */
package oracle.apps.xdo.server;

import oracle.apps.xdo.server.impl.DefaultRepositoryFactory;

/**
 * Repository Factory.
 */
public abstract class RepositoryFactory 
{
  /**
   * Each call creates a new factory; nothing is cached.
   */
  public static RepositoryFactory getInstance() {
    return new DefaultRepositoryFactory();
  }
  
  public abstract Repository getRepository();
}
