/* Stand-in for outside code that can't be had: the persistence library's SQL printing context: table aliases, joins of one-to-one attributes and the bound values of one SELECT (a sub-query gets a child context that sees its parent's aliases). */
package oracle.toplink.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import oracle.toplink.exceptions.ValidationException;
import oracle.toplink.expressions.ExpressionBuilder;

public class SQLContext
{
  private final Project project;
  private final SQLContext parent;
  private final List parameters;
  private final int[] counter;
  private final Map builders = new IdentityHashMap();
  private final Map descriptors = new HashMap();
  private final Map joins = new HashMap();
  private final StringBuilder from = new StringBuilder();
  private final StringBuilder joinConditions = new StringBuilder();
  private String root;

  SQLContext(Project project)
  {
    this.project = project;
    this.parent = null;
    this.parameters = new ArrayList();
    this.counter = new int[1];
  }

  public SQLContext(SQLContext parent)
  {
    this.project = parent.project;
    this.parent = parent;
    this.parameters = parent.parameters;
    this.counter = parent.counter;
  }

  public Project getProject()
  {
    return project;
  }

  /** The values for the ? marks, in the order printed. */
  public List getParameters()
  {
    return parameters;
  }

  /** Adds the descriptor's table to this context's FROM under a new alias, for the builder (may be null). */
  public String bind(ExpressionBuilder builder, Descriptor d)
  {
    String alias = "t" + counter[0]++;
    descriptors.put(alias, d);
    from.append(from.length() == 0 ? "" : ", ").append(d.getTable()).append(' ').append(alias);
    if (builder != null)
      builders.put(builder, alias);
    if (root == null)
      root = alias;
    return alias;
  }

  /** A builder bound here or in an outer context; an unbound one stands for the outermost query's object. */
  public String aliasOf(ExpressionBuilder builder)
  {
    SQLContext c = this;
    for (; ; c = c.parent)
    {
      if (c.builders.containsKey(builder))
        return (String)c.builders.get(builder);
      if (c.parent == null)
        break;
    }
    c.builders.put(builder, c.root);
    return c.root;
  }

  public Descriptor getDescriptor(String alias)
  {
    return (Descriptor)owner(alias).descriptors.get(alias);
  }

  private SQLContext owner(String alias)
  {
    for (SQLContext c = this; c != null; c = c.parent)
      if (c.descriptors.containsKey(alias))
        return c;
    throw new IllegalStateException("Unknown alias " + alias);
  }

  /** The alias of the object a one-to-one attribute holds, joined once per base alias and attribute. */
  public String join(String baseAlias, String attribute)
  {
    SQLContext c = owner(baseAlias);
    String key = baseAlias + "." + attribute;
    String alias = (String)c.joins.get(key);
    if (alias == null)
    {
      Descriptor base = c.getDescriptor(baseAlias);
      Descriptor.Mapping m = base.getReference(attribute);
      if (m == null)
        throw new ValidationException("No one-to-one attribute " + attribute + " in " + base.getType().getName(), null);
      Descriptor target = project.getDescriptor(m.target);
      alias = c.bind(null, target);
      c.joins.put(key, alias);
      c.joinConditions.append(c.joinConditions.length() == 0 ? "" : " AND ")
        .append(baseAlias).append('.').append(m.column).append(" = ").append(alias).append('.').append(target.getPrimaryKeyColumn());
    }
    return alias;
  }

  public String getFrom()
  {
    return from.toString();
  }

  /** " WHERE joins AND (criteria)", or less when either is empty. */
  public String getWhere(String criteria)
  {
    String j = joinConditions.toString();
    if (j.length() == 0 && criteria.length() == 0)
      return "";
    if (criteria.length() == 0)
      return " WHERE " + j;
    return " WHERE " + (j.length() == 0 ? "" : j + " AND ") + criteria;
  }
}
