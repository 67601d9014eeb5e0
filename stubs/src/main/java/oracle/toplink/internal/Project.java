/* Stand-in for outside code that can't be had: the persistence library's project: the class descriptors read from the mapping file, the SELECTs made from expressions, and the id sequences (one row per table in the sequence table). */
package oracle.toplink.internal;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.toplink.exceptions.ValidationException;
import oracle.toplink.expressions.Expression;
import oracle.toplink.expressions.ExpressionBuilder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Project
{
  private final Map descriptors = new HashMap();
  private String sequenceTable;

  /**
   * Reads a mapping file: &lt;project sequence-table=".."&gt; holding &lt;descriptor class=".." table=".."&gt;
   * elements, each with &lt;direct attribute column [primary-key] [read-in-lists]&gt;, &lt;one-to-one attribute
   * column reference-class&gt; and &lt;one-to-many attribute reference-class&gt; children.
   */
  public static Project load(URL url, ClassLoader loader)
  {
    Project p = new Project();
    try
    {
      InputStream in = url.openStream();
      Element root;
      try
      {
        root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      }
      finally
      {
        in.close();
      }
      p.sequenceTable = root.getAttribute("sequence-table");
      for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
      {
        if (!(n instanceof Element))
          continue;
        Element de = (Element)n;
        Class type = Class.forName(de.getAttribute("class"), true, loader);
        Descriptor d = new Descriptor(type, de.getAttribute("table"));
        for (Node m = de.getFirstChild(); m != null; m = m.getNextSibling())
        {
          if (!(m instanceof Element))
            continue;
          Element me = (Element)m;
          String target = me.getAttribute("reference-class");
          d.add(me.getTagName(), me.getAttribute("attribute"), me.getAttribute("column"),
                target.length() == 0 ? null : Class.forName(target, true, loader),
                "true".equals(me.getAttribute("primary-key")), !"false".equals(me.getAttribute("read-in-lists")));
        }
        p.descriptors.put(type, d);
      }
    }
    catch (Exception e)
    {
      if (e instanceof ValidationException)
        throw (ValidationException)e;
      throw new ValidationException("Cannot read the mapping file " + url, e);
    }
    return p;
  }

  public Descriptor getDescriptor(Class type)
  {
    Descriptor d = (Descriptor)descriptors.get(type);
    if (d == null)
      throw new ValidationException("No descriptor for " + (type == null ? null : type.getName()), null);
    return d;
  }

  /**
   * Reads the objects of a class matching the criteria, each with the objects its one-to-one attributes
   * hold. The primary key ends the ordering so that pages keep one order. full=false leaves out the
   * columns marked read-in-lists="false"; maxRows 0 means all.
   */
  public List select(Connection c, Class type, Expression criteria, List orderings, int timeout, boolean full, int maxRows)
    throws SQLException
  {
    Descriptor d = getDescriptor(type);
    SQLContext ctx = new SQLContext(this);
    ExpressionBuilder builder = criteria != null ? criteria.getBuilder()
      : orderings.isEmpty() ? null : ((Expression)orderings.get(0)).getBuilder();
    String root = ctx.bind(builder, d);
    List columns = new ArrayList();
    d.addColumns(root, full, columns);
    List references = d.getReferences();
    for (int i = 0; i < references.size(); i++)
    {
      Descriptor.Mapping m = (Descriptor.Mapping)references.get(i);
      getDescriptor(m.target).addColumns(ctx.join(root, m.attribute), full, columns);
    }
    StringBuilder where = new StringBuilder();
    if (criteria != null)
      criteria.printSQL(where, ctx);
    StringBuilder sql = new StringBuilder("SELECT ");
    for (int i = 0; i < columns.size(); i++)
      sql.append(i == 0 ? "" : ", ").append(columns.get(i));
    StringBuilder order = new StringBuilder();
    for (int i = 0; i < orderings.size(); i++)
    {
      ((Expression)orderings.get(i)).printSQL(order, ctx);
      order.append(", ");
    }
    order.append(root).append('.').append(d.getPrimaryKeyColumn());
    sql.append(" FROM ").append(ctx.getFrom()).append(ctx.getWhere(where.toString())).append(" ORDER BY ").append(order);

    List result = new ArrayList();
    PreparedStatement ps = c.prepareStatement(sql.toString());
    try
    {
      if (timeout > 0)
        ps.setQueryTimeout(timeout);
      if (maxRows > 0)
        ps.setMaxRows(maxRows);
      List parameters = ctx.getParameters();
      for (int i = 0; i < parameters.size(); i++)
        Descriptor.bind(ps, i + 1, parameters.get(i), null);
      ResultSet rs = ps.executeQuery();
      while (rs.next())
      {
        int[] position = { 0 };
        Object o = d.read(rs, position, full);
        for (int i = 0; i < references.size(); i++)
        {
          Descriptor.Mapping m = (Descriptor.Mapping)references.get(i);
          d.set(o, m, getDescriptor(m.target).read(rs, position, full));
        }
        result.add(o);
      }
      rs.close();
    }
    finally
    {
      ps.close();
    }
    return result;
  }

  /** Takes the next id of the descriptor's table from the sequence table, in the caller's transaction. */
  Long nextId(Connection c, Descriptor d) throws SQLException
  {
    PreparedStatement ps = c.prepareStatement("UPDATE " + sequenceTable + " SET SEQ_COUNT = SEQ_COUNT + 1 WHERE SEQ_NAME = ?");
    try
    {
      ps.setString(1, d.getTable());
      if (ps.executeUpdate() != 1)
        throw new SQLException("No row for " + d.getTable() + " in " + sequenceTable);
    }
    finally
    {
      ps.close();
    }
    ps = c.prepareStatement("SELECT SEQ_COUNT FROM " + sequenceTable + " WHERE SEQ_NAME = ?");
    try
    {
      ps.setString(1, d.getTable());
      ResultSet rs = ps.executeQuery();
      rs.next();
      return Long.valueOf(rs.getLong(1));
    }
    finally
    {
      ps.close();
    }
  }

  /** Creates the sequence table when missing and adds a row per table that has none, starting at the table's highest id. */
  public void createSequences(Connection c) throws SQLException
  {
    Statement st = c.createStatement();
    try
    {
      if (!tableExists(c, sequenceTable))
        st.executeUpdate("CREATE TABLE " + sequenceTable
                         + " (SEQ_NAME VARCHAR(50) NOT NULL, SEQ_COUNT NUMERIC(19) NOT NULL, PRIMARY KEY (SEQ_NAME))");
    }
    finally
    {
      st.close();
    }
    for (Iterator i = descriptors.values().iterator(); i.hasNext(); )
    {
      Descriptor d = (Descriptor)i.next();
      PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM " + sequenceTable + " WHERE SEQ_NAME = ?");
      try
      {
        ps.setString(1, d.getTable());
        ResultSet rs = ps.executeQuery();
        rs.next();
        if (rs.getInt(1) > 0)
          continue;
      }
      finally
      {
        ps.close();
      }
      ps = c.prepareStatement("INSERT INTO " + sequenceTable + " (SEQ_NAME, SEQ_COUNT) SELECT ?, COALESCE(MAX("
                              + d.getPrimaryKeyColumn() + "), 0) FROM " + d.getTable());
      try
      {
        ps.setString(1, d.getTable());
        ps.executeUpdate();
      }
      finally
      {
        ps.close();
      }
    }
  }

  /** True when the connection's catalog and schema hold the table (its name as given or in lower case). */
  public static boolean tableExists(Connection c, String table) throws SQLException
  {
    DatabaseMetaData md = c.getMetaData();
    String[] names = { table, table.toLowerCase() };
    for (int i = 0; i < names.length; i++)
    {
      ResultSet rs = md.getTables(c.getCatalog(), c.getSchema(), names[i], null);
      try
      {
        if (rs.next())
          return true;
      }
      finally
      {
        rs.close();
      }
    }
    return false;
  }
}
