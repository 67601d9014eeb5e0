/* Stand-in for outside code that can't be had: the persistence library's server session: the login, the project and the pools of one session of the sessions XML. Reads and statements borrow a connection for the one operation; an SQLException becomes a DatabaseException and the connection is dropped. */
package oracle.toplink.threetier;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.toplink.exceptions.DatabaseException;
import oracle.toplink.exceptions.ValidationException;
import oracle.toplink.expressions.Expression;
import oracle.toplink.internal.Project;
import oracle.toplink.internal.UnitOfWorkImpl;
import oracle.toplink.queryframework.ReadAllQuery;
import oracle.toplink.queryframework.ScrollableCursor;
import oracle.toplink.sessions.DatabaseLogin;
import oracle.toplink.sessions.Session;
import oracle.toplink.sessions.UnitOfWork;

public class ServerSession implements Server
{
  private final DatabaseLogin login;
  private final Project project;
  private final Map pools;
  private final ConnectionPool defaultPool;
  private final ConnectionPool readPool;

  /** pools: name to pool; readPool null means reads share the default pool. */
  public ServerSession(DatabaseLogin login, Project project, Map pools, ConnectionPool readPool)
  {
    this.login = login;
    this.project = project;
    this.pools = pools;
    this.defaultPool = new ConnectionPool(login, 5, 10);
    this.readPool = readPool != null ? readPool : defaultPool;
  }

  public Project getProject()
  {
    return project;
  }

  public ClientSession acquireClientSession()
  {
    return new ClientSession(this, defaultPool);
  }

  public ClientSession acquireClientSession(String poolName)
  {
    ConnectionPool pool = getConnectionPool(poolName);
    if (pool == null)
      throw new ValidationException("No connection pool named " + poolName, null);
    return new ClientSession(this, pool);
  }

  public ConnectionPool getConnectionPool(String poolName)
  {
    return (ConnectionPool)pools.get(poolName);
  }

  public ConnectionPool getDefaultConnectionPool()
  {
    return defaultPool;
  }

  public ConnectionPool getReadConnectionPool()
  {
    return readPool;
  }

  public UnitOfWork acquireUnitOfWork()
  {
    return new UnitOfWorkImpl(this, defaultPool);
  }

  public Object readObject(Class type, Expression selection)
  {
    return readObject(defaultPool, this, type, selection);
  }

  public Object executeQuery(ReadAllQuery query)
  {
    return executeQuery(defaultPool, this, query);
  }

  public DatabaseLogin getDatasourceLogin()
  {
    return login;
  }

  /** Opens and gives back one connection, so that a wrong login fails here. */
  public void login()
  {
    defaultPool.releaseConnection(acquireConnection(defaultPool, this), false);
  }

  /** Closes the idle connections of every pool. */
  public void logout()
  {
    defaultPool.reestablishConnection(this);
    for (Iterator i = pools.values().iterator(); i.hasNext(); )
      ((ConnectionPool)i.next()).reestablishConnection(this);
  }

  public Connection acquireConnection(ConnectionPool pool, Session owner)
  {
    try
    {
      return pool.acquireConnection();
    }
    catch (SQLException e)
    {
      throw new DatabaseException("Cannot connect", e, owner, pool);
    }
  }

  public Object readObject(ConnectionPool pool, Session owner, Class type, Expression selection)
  {
    List l = select(pool, owner, type, selection, java.util.Collections.EMPTY_LIST, 0, true, 1);
    return l.isEmpty() ? null : l.get(0);
  }

  /** A ScrollableCursor over the rows when the query asked for one, otherwise the List of objects. */
  public Object executeQuery(ConnectionPool pool, Session owner, ReadAllQuery query)
  {
    List l = select(pool, owner, query.getReferenceClass(), query.getSelectionCriteria(), query.getOrderings(),
                    query.getQueryTimeout(), false, 0);
    return query.isScrollable() ? (Object)new ScrollableCursor(l) : l;
  }

  private List select(ConnectionPool pool, Session owner, Class type, Expression selection, List orderings, int timeout,
                      boolean full, int maxRows)
  {
    Connection c = acquireConnection(pool, owner);
    boolean failed = true;
    try
    {
      List l = project.select(c, type, selection, orderings, timeout, full, maxRows);
      failed = false;
      return l;
    }
    catch (SQLException e)
    {
      throw new DatabaseException("Query failed", e, owner, pool);
    }
    finally
    {
      pool.releaseConnection(c, failed);
    }
  }

  public void executeNonSelectingSQL(ConnectionPool pool, Session owner, String sql)
  {
    Connection c = acquireConnection(pool, owner);
    boolean failed = true;
    try
    {
      Statement st = c.createStatement();
      try
      {
        st.executeUpdate(sql);
      }
      finally
      {
        st.close();
      }
      failed = false;
    }
    catch (SQLException e)
    {
      throw new DatabaseException("Statement failed", e, owner, pool);
    }
    finally
    {
      pool.releaseConnection(c, failed);
    }
  }
}
