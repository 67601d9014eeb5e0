/* Stand-in for outside code that can't be had: the persistence library's class descriptor: how one persistent class maps to its table (read from the mapping file). */
package oracle.toplink.internal;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.toplink.exceptions.ValidationException;
import oracle.toplink.indirection.ValueHolderInterface;

public class Descriptor
{
  /** One mapped attribute: a column (direct), a foreign key column (one-to-one) or a collection (one-to-many). */
  static class Mapping
  {
    String attribute;
    String column;
    Field field;
    Class target;
    boolean inLists = true;
  }

  private final Class type;
  private final String table;
  private Mapping primaryKey;
  private final List directs = new ArrayList();
  private final List references = new ArrayList();
  private final List collections = new ArrayList();

  Descriptor(Class type, String table)
  {
    this.type = type;
    this.table = table;
  }

  void add(String kind, String attribute, String column, Class target, boolean primaryKey, boolean inLists)
  {
    Mapping m = new Mapping();
    m.target = target;
    m.attribute = attribute;
    m.column = column;
    m.inLists = inLists;
    try
    {
      m.field = type.getDeclaredField(attribute);
    }
    catch (NoSuchFieldException e)
    {
      throw new ValidationException("No attribute " + attribute + " in " + type.getName(), e);
    }
    m.field.setAccessible(true);
    if ("one-to-one".equals(kind))
      references.add(m);
    else if ("one-to-many".equals(kind))
      collections.add(m);
    else
      directs.add(m);
    if (primaryKey)
      this.primaryKey = m;
  }

  public Class getType()
  {
    return type;
  }

  public String getTable()
  {
    return table;
  }

  public String getPrimaryKeyColumn()
  {
    return primaryKey.column;
  }

  /** The column of a direct attribute, or of the foreign key of a one-to-one attribute. */
  public String getColumn(String attribute)
  {
    Mapping m = find(directs, attribute);
    if (m == null)
      m = find(references, attribute);
    if (m == null)
      throw new ValidationException("No mapped attribute " + attribute + " in " + type.getName(), null);
    return m.column;
  }

  /** The one-to-one mapping of that attribute, or null. */
  public Mapping getReference(String attribute)
  {
    return find(references, attribute);
  }

  List getReferences()
  {
    return references;
  }

  private static Mapping find(List mappings, String attribute)
  {
    for (int i = 0; i < mappings.size(); i++)
      if (((Mapping)mappings.get(i)).attribute.equals(attribute))
        return (Mapping)mappings.get(i);
    return null;
  }

  /** Adds alias.column for each direct attribute read; a list leaves out those marked read-in-lists="false". */
  void addColumns(String alias, boolean full, List columns)
  {
    for (int i = 0; i < directs.size(); i++)
    {
      Mapping m = (Mapping)directs.get(i);
      if (full || m.inLists)
        columns.add(alias + "." + m.column);
    }
  }

  /** Builds an object from the row's columns from position[0]+1 on, in addColumns order. */
  Object read(ResultSet rs, int[] position, boolean full) throws SQLException
  {
    Object o;
    try
    {
      o = type.newInstance();
    }
    catch (Exception e)
    {
      throw new ValidationException("Cannot create " + type.getName(), e);
    }
    for (int i = 0; i < directs.size(); i++)
    {
      Mapping m = (Mapping)directs.get(i);
      if (full || m.inLists)
        set(o, m, value(rs, ++position[0], m.field.getType()));
    }
    return o;
  }

  Object get(Object o, Mapping m)
  {
    try
    {
      Object v = m.field.get(o);
      return v instanceof ValueHolderInterface ? ((ValueHolderInterface)v).getValue() : v;
    }
    catch (IllegalAccessException e)
    {
      throw new ValidationException("Cannot read " + m.attribute, e);
    }
  }

  void set(Object o, Mapping m, Object value)
  {
    try
    {
      Object holder = m.field.get(o);
      if (holder instanceof ValueHolderInterface)
        ((ValueHolderInterface)holder).setValue(value);
      else
        m.field.set(o, value);
    }
    catch (IllegalAccessException e)
    {
      throw new ValidationException("Cannot write " + m.attribute, e);
    }
  }

  Object getId(Object o)
  {
    return get(o, primaryKey);
  }

  void setId(Object o, Long id)
  {
    set(o, primaryKey, id);
  }

  /** The objects the one-to-one attributes hold (nulls left out). */
  List getTargets(Object o)
  {
    List l = new ArrayList();
    for (int i = 0; i < references.size(); i++)
    {
      Object t = get(o, (Mapping)references.get(i));
      if (t != null)
        l.add(t);
    }
    return l;
  }

  /** The elements of all one-to-many collections. */
  List getChildren(Object o)
  {
    List l = new ArrayList();
    for (int i = 0; i < collections.size(); i++)
    {
      Collection c = (Collection)get(o, (Mapping)collections.get(i));
      if (c != null)
        l.addAll(c);
    }
    return l;
  }

  /** Column to value for every direct and foreign key column of the object. */
  Map getRow(Object o, Project project)
  {
    Map row = new LinkedHashMap();
    for (int i = 0; i < directs.size(); i++)
    {
      Mapping m = (Mapping)directs.get(i);
      row.put(m.column, get(o, m));
    }
    for (int i = 0; i < references.size(); i++)
    {
      Mapping m = (Mapping)references.get(i);
      Object t = get(o, m);
      row.put(m.column, t == null ? null : project.getDescriptor(t.getClass()).getId(t));
    }
    return row;
  }

  /** The Java type of a column's values (a foreign key holds the target's Long id). */
  Class getColumnType(String column)
  {
    for (int i = 0; i < directs.size(); i++)
      if (((Mapping)directs.get(i)).column.equals(column))
        return ((Mapping)directs.get(i)).field.getType();
    return Long.class;
  }

  static boolean same(Object a, Object b)
  {
    if (a instanceof byte[] && b instanceof byte[])
      return Arrays.equals((byte[])a, (byte[])b);
    return a == null ? b == null : a.equals(b);
  }

  static Object value(ResultSet rs, int i, Class t) throws SQLException
  {
    Object v;
    if (t == Long.class)
      v = Long.valueOf(rs.getLong(i));
    else if (t == Character.class)
    {
      String s = rs.getString(i);
      v = s == null || s.length() == 0 ? null : Character.valueOf(s.charAt(0));
    }
    else if (t == Timestamp.class)
      v = rs.getTimestamp(i);
    else if (t == byte[].class)
      v = rs.getBytes(i);
    else
      v = rs.getString(i);
    return rs.wasNull() ? null : v;
  }

  /** Binds a value; a null takes the SQL type of the column's Java type t. */
  static void bind(PreparedStatement ps, int i, Object v, Class t) throws SQLException
  {
    if (v == null)
      ps.setNull(i, t == byte[].class ? Types.VARBINARY : t == Timestamp.class ? Types.TIMESTAMP
                    : t == Long.class ? Types.BIGINT : Types.VARCHAR);
    else if (v instanceof Character)
      ps.setString(i, v.toString());
    else if (v instanceof Integer || v instanceof Long)
      ps.setLong(i, ((Number)v).longValue());
    else if (v instanceof byte[])
      ps.setBytes(i, (byte[])v);
    else
      ps.setObject(i, v);
  }
}
