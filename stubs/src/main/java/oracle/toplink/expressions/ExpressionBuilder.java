/* Stand-in for outside code that can't be had: the persistence library's expression builder: the object a query reads, bound to the query's class when the SQL is made. */
package oracle.toplink.expressions;

import oracle.toplink.internal.SQLContext;
import oracle.toplink.queryframework.ReportQuery;

public class ExpressionBuilder extends Expression
{
  public ExpressionBuilder()
  {
  }

  public Expression exists(ReportQuery subQuery)
  {
    return new Exists(this, subQuery);
  }

  public String alias(SQLContext ctx)
  {
    return ctx.aliasOf(this);
  }

  public void printSQL(StringBuilder sql, SQLContext ctx)
  {
    String alias = alias(ctx);
    sql.append(alias).append('.').append(ctx.getDescriptor(alias).getPrimaryKeyColumn());
  }

  public ExpressionBuilder getBuilder()
  {
    return this;
  }
}
