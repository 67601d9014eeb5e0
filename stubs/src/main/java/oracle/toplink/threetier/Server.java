/* Stand-in for outside code that can't be had: the persistence library's server session: the shared session holding the pools. */
package oracle.toplink.threetier;

import oracle.toplink.sessions.DatabaseSession;

public interface Server extends DatabaseSession
{
  ClientSession acquireClientSession();

  ClientSession acquireClientSession(String poolName);

  /** Null when no pool has that name. */
  ConnectionPool getConnectionPool(String poolName);

  ConnectionPool getDefaultConnectionPool();

  ConnectionPool getReadConnectionPool();
}
