/* Stand-in for outside code that can't be had: the persistence library's unit of work. Registering an existing object keeps a copy of its row; commit writes, in one transaction on one borrowed connection, the new objects (parents before children, ids from the sequence table written back onto the objects), the changed columns of the others and the deletes. */
package oracle.toplink.internal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.toplink.exceptions.DatabaseException;
import oracle.toplink.expressions.Expression;
import oracle.toplink.queryframework.ReadAllQuery;
import oracle.toplink.sessions.DatabaseLogin;
import oracle.toplink.sessions.UnitOfWork;
import oracle.toplink.threetier.ConnectionPool;
import oracle.toplink.threetier.ServerSession;

public class UnitOfWorkImpl implements UnitOfWork
{
  private final ServerSession server;
  private final Project project;
  private final ConnectionPool pool;
  private final List registered = new ArrayList();
  private final Map snapshots = new IdentityHashMap();
  private final List deleted = new ArrayList();

  public UnitOfWorkImpl(ServerSession server, ConnectionPool pool)
  {
    this.server = server;
    this.project = server.getProject();
    this.pool = pool;
  }

  public Object registerObject(Object o)
  {
    if (o != null && !snapshots.containsKey(o))
    {
      Descriptor d = project.getDescriptor(o.getClass());
      registered.add(o);
      snapshots.put(o, d.getId(o) == null ? null : d.getRow(o, project));
    }
    // Returns the object itself, while the library's registerObject returns a working clone to be
    // edited instead; here edits go straight onto the caller's object.
    return o;
  }

  public Object deleteObject(Object o)
  {
    deleted.add(o);
    return o;
  }

  /** The object read counts as registered. */
  public Object readObject(Class type, Expression selection)
  {
    return registerObject(server.readObject(pool, this, type, selection));
  }

  public Object executeQuery(ReadAllQuery query)
  {
    // Results are not registered here, unlike the library's unit of work, which returns registered
    // clones of what it reads.
    return server.executeQuery(pool, this, query);
  }

  public UnitOfWork acquireUnitOfWork()
  {
    // Gives an independent unit that writes straight to the database, not a nested unit whose
    // commit merges into this one as in the library.
    return new UnitOfWorkImpl(server, pool);
  }

  public DatabaseLogin getDatasourceLogin()
  {
    return server.getDatasourceLogin();
  }

  public void executeNonSelectingSQL(String sql)
  {
    server.executeNonSelectingSQL(pool, this, sql);
  }

  public void commit()
  {
    Connection c = server.acquireConnection(pool, this);
    boolean failed = true;
    try
    {
      c.setAutoCommit(false);
      for (int i = 0; i < registered.size(); i++)
      {
        Object o = registered.get(i);
        Descriptor d = project.getDescriptor(o.getClass());
        if (d.getId(o) == null)
          insert(c, o);
        else
        {
          if (snapshots.get(o) != null)
            update(c, d, o, (Map)snapshots.get(o));
          insertNewChildren(c, d, o);
        }
      }
      for (int i = 0; i < deleted.size(); i++)
      {
        Object o = deleted.get(i);
        Descriptor d = project.getDescriptor(o.getClass());
        execute(c, "DELETE FROM " + d.getTable() + " WHERE " + d.getPrimaryKeyColumn() + " = ?", d,
                new Object[] { d.getPrimaryKeyColumn(), d.getId(o) });
      }
      c.commit();
      c.setAutoCommit(true);
      failed = false;
    }
    catch (SQLException e)
    {
      try
      {
        c.rollback();
      }
      catch (SQLException e2)
      {
        // the connection is dropped below
      }
      throw new DatabaseException("Commit failed", e, this, pool);
    }
    finally
    {
      pool.releaseConnection(c, failed);
    }
  }

  public void release()
  {
    registered.clear();
    snapshots.clear();
    deleted.clear();
  }

  private void insert(Connection c, Object o) throws SQLException
  {
    Descriptor d = project.getDescriptor(o.getClass());
    List targets = d.getTargets(o);
    for (int i = 0; i < targets.size(); i++)
      if (project.getDescriptor(targets.get(i).getClass()).getId(targets.get(i)) == null)
        insert(c, targets.get(i));
    d.setId(o, project.nextId(c, d));
    Map row = d.getRow(o, project);
    StringBuilder columns = new StringBuilder();
    StringBuilder marks = new StringBuilder();
    List pairs = new ArrayList();
    for (Iterator i = row.entrySet().iterator(); i.hasNext(); )
    {
      Map.Entry e = (Map.Entry)i.next();
      columns.append(columns.length() == 0 ? "" : ", ").append(e.getKey());
      marks.append(marks.length() == 0 ? "?" : ", ?");
      pairs.add(e.getKey());
      pairs.add(e.getValue());
    }
    execute(c, "INSERT INTO " + d.getTable() + " (" + columns + ") VALUES (" + marks + ")", d, pairs.toArray());
    insertNewChildren(c, d, o);
  }

  private void insertNewChildren(Connection c, Descriptor d, Object o) throws SQLException
  {
    List children = d.getChildren(o);
    for (int i = 0; i < children.size(); i++)
      if (project.getDescriptor(children.get(i).getClass()).getId(children.get(i)) == null)
        insert(c, children.get(i));
  }

  private void update(Connection c, Descriptor d, Object o, Map before) throws SQLException
  {
    Map after = d.getRow(o, project);
    StringBuilder set = new StringBuilder();
    List pairs = new ArrayList();
    for (Iterator i = after.keySet().iterator(); i.hasNext(); )
    {
      Object column = i.next();
      if (!Descriptor.same(before.get(column), after.get(column)))
      {
        set.append(set.length() == 0 ? "" : ", ").append(column).append(" = ?");
        pairs.add(column);
        pairs.add(after.get(column));
      }
    }
    if (pairs.isEmpty())
      return;
    pairs.add(d.getPrimaryKeyColumn());
    pairs.add(d.getId(o));
    execute(c, "UPDATE " + d.getTable() + " SET " + set + " WHERE " + d.getPrimaryKeyColumn() + " = ?", d, pairs.toArray());
  }

  /** columnsAndValues: column, value, column, value, ... (the column gives the SQL type of a null). */
  private static void execute(Connection c, String sql, Descriptor d, Object[] columnsAndValues) throws SQLException
  {
    PreparedStatement ps = c.prepareStatement(sql);
    try
    {
      for (int i = 0; i < columnsAndValues.length; i += 2)
        Descriptor.bind(ps, i / 2 + 1, columnsAndValues[i + 1], d.getColumnType((String)columnsAndValues[i]));
      ps.executeUpdate();
    }
    finally
    {
      ps.close();
    }
  }
}
