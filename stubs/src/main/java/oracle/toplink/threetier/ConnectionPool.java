/* Stand-in for outside code that can't be had: the persistence library's connection pool. Connections are opened on demand up to the maximum; a borrower waits when all are out. */
package oracle.toplink.threetier;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.toplink.sessions.DatabaseLogin;
import oracle.toplink.sessions.Session;

public class ConnectionPool
{
  private final DatabaseLogin login;
  private final int min;
  private final int max;
  private final List idle = new ArrayList();
  private int total;

  public ConnectionPool(DatabaseLogin login, int min, int max)
  {
    this.login = login;
    this.min = min;
    this.max = Math.max(max, 1);
  }

  public int getMaxNumberOfConnections()
  {
    return max;
  }

  public int getMinNumberOfConnections()
  {
    return min;
  }

  public synchronized int getTotalNumberOfConnections()
  {
    return total;
  }

  public synchronized List getConnectionsAvailable()
  {
    return new ArrayList(idle);
  }

  public synchronized Connection acquireConnection() throws SQLException
  {
    while (idle.isEmpty() && total >= max)
    {
      try
      {
        wait();
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
        throw new SQLException("Interrupted while waiting for a connection");
      }
    }
    if (!idle.isEmpty())
      return (Connection)idle.remove(idle.size() - 1);
    total++;
    try
    {
      return login.connect();
    }
    catch (SQLException e)
    {
      total--;
      notifyAll();
      throw e;
    }
  }

  /** A connection that failed is closed instead of kept. */
  public synchronized void releaseConnection(Connection c, boolean failed)
  {
    if (failed)
    {
      close(c);
      total--;
    }
    else
      idle.add(c);
    notifyAll();
  }

  /** Closes the idle connections, so that later borrowers get new ones. */
  public synchronized void reestablishConnection(Session session)
  {
    for (int i = 0; i < idle.size(); i++)
      close((Connection)idle.get(i));
    total -= idle.size();
    idle.clear();
    notifyAll();
  }

  private static void close(Connection c)
  {
    try
    {
      c.close();
    }
    catch (SQLException e)
    {
      // already unusable
    }
  }
}
