/* Stand-in for outside code that can't be had: the persistence library's table creator. createTables makes the tables that do not exist yet (an existing table and its data stay), then their foreign keys, then the id sequence rows the session's mapping needs. */
package oracle.toplink.tools.schemaframework;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.toplink.exceptions.DatabaseException;
import oracle.toplink.internal.Project;
import oracle.toplink.sessions.DatabaseSession;
import oracle.toplink.threetier.ConnectionPool;
import oracle.toplink.threetier.ServerSession;

public class TableCreator
{
  private final List tables = new ArrayList();

  public TableCreator()
  {
  }

  public void setName(String name)
  {
    // the name only labels the set of tables
  }

  public void addTableDefinition(TableDefinition table)
  {
    tables.add(table);
  }

  public void createTables(DatabaseSession session)
  {
    ServerSession server = (ServerSession)session;
    ConnectionPool pool = server.getDefaultConnectionPool();
    Connection c = server.acquireConnection(pool, session);
    boolean failed = true;
    try
    {
      String product = c.getMetaData().getDatabaseProductName().toLowerCase();
      boolean mysql = product.indexOf("mysql") >= 0 || product.indexOf("mariadb") >= 0;
      Statement st = c.createStatement();
      try
      {
        List created = new ArrayList();
        for (int i = 0; i < tables.size(); i++)
        {
          TableDefinition t = (TableDefinition)tables.get(i);
          if (!Project.tableExists(c, t.getName()))
          {
            st.executeUpdate(t.toSQL(mysql));
            created.add(t);
          }
        }
        for (int i = 0; i < created.size(); i++)
        {
          TableDefinition t = (TableDefinition)created.get(i);
          for (int j = 0; j < t.getForeignKeys().size(); j++)
            st.executeUpdate(((ForeignKeyConstraint)t.getForeignKeys().get(j)).toSQL(t.getName()));
        }
      }
      finally
      {
        st.close();
      }
      server.getProject().createSequences(c);
      failed = false;
    }
    catch (SQLException e)
    {
      throw new DatabaseException("Table creation failed", e, session, pool);
    }
    finally
    {
      pool.releaseConnection(c, failed);
    }
  }
}
