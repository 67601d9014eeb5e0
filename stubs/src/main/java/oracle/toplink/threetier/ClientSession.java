/* Stand-in for outside code that can't be had: the persistence library's client session. It owns no connection: each operation borrows one from its pool and returns it. */
package oracle.toplink.threetier;

import oracle.toplink.expressions.Expression;
import oracle.toplink.internal.UnitOfWorkImpl;
import oracle.toplink.queryframework.ReadAllQuery;
import oracle.toplink.sessions.DatabaseLogin;
import oracle.toplink.sessions.Session;
import oracle.toplink.sessions.UnitOfWork;

public class ClientSession implements Session
{
  private final ServerSession server;
  private final ConnectionPool pool;

  ClientSession(ServerSession server, ConnectionPool pool)
  {
    this.server = server;
    this.pool = pool;
  }

  public UnitOfWork acquireUnitOfWork()
  {
    return new UnitOfWorkImpl(server, pool);
  }

  public Object readObject(Class type, Expression selection)
  {
    return server.readObject(pool, this, type, selection);
  }

  public Object executeQuery(ReadAllQuery query)
  {
    return server.executeQuery(pool, this, query);
  }

  public DatabaseLogin getDatasourceLogin()
  {
    return server.getDatasourceLogin();
  }

  /** Nothing to give back: no connection is held between operations. */
  public void release()
  {
  }
}
