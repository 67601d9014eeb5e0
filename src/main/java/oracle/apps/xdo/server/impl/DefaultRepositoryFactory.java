/*
 * Factory whose getRepository builds a new RepositoryImpl on every call; no instance is cached or
 * shared.
 */
package oracle.apps.xdo.server.impl;

import oracle.apps.xdo.server.Repository;
import oracle.apps.xdo.server.RepositoryFactory;

public class DefaultRepositoryFactory extends RepositoryFactory
{
      public DefaultRepositoryFactory()
      {
      }
      
      public Repository getRepository()
      {
          return new RepositoryImpl();
      }
}
