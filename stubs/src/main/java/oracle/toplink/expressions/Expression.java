/* Stand-in for outside code that can't be had: the persistence library's query expression. An expression tree prints itself as parameterised SQL through SQLContext. */
package oracle.toplink.expressions;

import java.util.List;

import oracle.toplink.internal.Descriptor;
import oracle.toplink.internal.SQLContext;
import oracle.toplink.queryframework.ReportQuery;

public abstract class Expression
{
  /** Appends this expression as SQL; constants become ? with their value added to the context. */
  public abstract void printSQL(StringBuilder sql, SQLContext ctx);

  /** The builder this expression starts from, or null for a constant. */
  public abstract ExpressionBuilder getBuilder();

  /** The table alias for an expression that stands for an object (a builder or a one-to-one attribute). */
  public String alias(SQLContext ctx)
  {
    throw new IllegalArgumentException("Not an object expression: " + getClass().getName());
  }

  /** An attribute of the object, by its mapped name. */
  public Expression get(String attribute)
  {
    return new Attribute(this, attribute, false);
  }

  /** A raw column of this object's table. */
  public Expression getField(String column)
  {
    return new Attribute(this, column, true);
  }

  public Expression equal(Object value)
  {
    // A null value becomes a bound ? compared with =, which in SQL matches no row. The library's
    // own expressions print an equality with a null constant as IS NULL instead.
    return new Binary(this, " = ", value instanceof Expression ? (Expression)value : new Constant(value));
  }

  public Expression equal(Expression value)
  {
    return new Binary(this, " = ", value);
  }

  public Expression equal(char value)
  {
    return equal(Character.valueOf(value));
  }

  public Expression equal(int value)
  {
    return equal(Long.valueOf(value));
  }

  public Expression equal(long value)
  {
    return equal(Long.valueOf(value));
  }

  /** An empty array matches nothing. */
  public Expression in(int[] values)
  {
    return new In(this, values);
  }

  public Expression and(Expression other)
  {
    return new Binary(this, " AND ", other);
  }

  public Expression or(Expression other)
  {
    return new Binary(this, " OR ", other);
  }

  public Expression ascending()
  {
    return new Order(this, " ASC");
  }

  public Expression descending()
  {
    return new Order(this, " DESC");
  }

  static class Constant extends Expression
  {
    private final Object value;

    Constant(Object value)
    {
      this.value = value;
    }

    public void printSQL(StringBuilder sql, SQLContext ctx)
    {
      sql.append('?');
      ctx.getParameters().add(value);
    }

    public ExpressionBuilder getBuilder()
    {
      return null;
    }
  }

  static class Attribute extends Expression
  {
    private final Expression base;
    private final String name;
    private final boolean field;

    Attribute(Expression base, String name, boolean field)
    {
      this.base = base;
      this.name = name;
      this.field = field;
    }

    public void printSQL(StringBuilder sql, SQLContext ctx)
    {
      String alias = base.alias(ctx);
      Descriptor d = ctx.getDescriptor(alias);
      if (field)
        sql.append(alias).append('.').append(name);
      else if (d.getReference(name) != null)
      {
        String target = alias(ctx);
        sql.append(target).append('.').append(ctx.getDescriptor(target).getPrimaryKeyColumn());
      }
      else
        sql.append(alias).append('.').append(d.getColumn(name));
    }

    public String alias(SQLContext ctx)
    {
      return ctx.join(base.alias(ctx), name);
    }

    public ExpressionBuilder getBuilder()
    {
      return base.getBuilder();
    }
  }

  static class Binary extends Expression
  {
    private final Expression left;
    private final String operator;
    private final Expression right;

    Binary(Expression left, String operator, Expression right)
    {
      this.left = left;
      this.operator = operator;
      this.right = right;
    }

    public void printSQL(StringBuilder sql, SQLContext ctx)
    {
      sql.append('(');
      left.printSQL(sql, ctx);
      sql.append(operator);
      right.printSQL(sql, ctx);
      sql.append(')');
    }

    public ExpressionBuilder getBuilder()
    {
      return left.getBuilder();
    }
  }

  static class In extends Expression
  {
    private final Expression left;
    private final int[] values;

    In(Expression left, int[] values)
    {
      this.left = left;
      this.values = values;
    }

    public void printSQL(StringBuilder sql, SQLContext ctx)
    {
      if (values.length == 0)
      {
        sql.append("1 = 0");
        return;
      }
      left.printSQL(sql, ctx);
      sql.append(" IN (");
      for (int i = 0; i < values.length; i++)
      {
        sql.append(i == 0 ? "?" : ", ?");
        ctx.getParameters().add(Long.valueOf(values[i]));
      }
      sql.append(')');
    }

    public ExpressionBuilder getBuilder()
    {
      return left.getBuilder();
    }
  }

  static class Order extends Expression
  {
    private final Expression value;
    private final String direction;

    Order(Expression value, String direction)
    {
      this.value = value;
      this.direction = direction;
    }

    public void printSQL(StringBuilder sql, SQLContext ctx)
    {
      value.printSQL(sql, ctx);
      sql.append(direction);
    }

    public ExpressionBuilder getBuilder()
    {
      return value.getBuilder();
    }
  }

  /** EXISTS over a report query whose criteria may refer to the outer query's objects. */
  static class Exists extends Expression
  {
    private final ExpressionBuilder outer;
    private final ReportQuery query;

    Exists(ExpressionBuilder outer, ReportQuery query)
    {
      this.outer = outer;
      this.query = query;
    }

    public void printSQL(StringBuilder sql, SQLContext ctx)
    {
      SQLContext sub = new SQLContext(ctx);
      String alias = sub.bind(query.getBuilder(), ctx.getProject().getDescriptor(query.getReferenceClass()));
      StringBuilder criteria = new StringBuilder();
      if (query.getSelectionCriteria() != null)
        query.getSelectionCriteria().printSQL(criteria, sub);
      List attributes = query.getAttributes();
      StringBuilder select = new StringBuilder();
      for (int i = 0; i < attributes.size(); i++)
        select.append(i == 0 ? "" : ", ").append(alias).append('.').append(sub.getDescriptor(alias).getColumn((String)attributes.get(i)));
      sql.append("EXISTS (SELECT ").append(select.length() == 0 ? "1" : select.toString());
      sql.append(" FROM ").append(sub.getFrom()).append(sub.getWhere(criteria.toString())).append(')');
    }

    public ExpressionBuilder getBuilder()
    {
      return outer;
    }
  }
}
