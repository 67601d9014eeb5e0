/* Stand-in for outside code that can't be had: the persistence library's report query, used as the sub-query of an EXISTS. */
package oracle.toplink.queryframework;

import java.util.ArrayList;
import java.util.List;

import oracle.toplink.expressions.Expression;
import oracle.toplink.expressions.ExpressionBuilder;

/**
 * Unlike the library's, which extends ReadAllQuery, this stub class has no superclass and runs
 * nothing.
 */
public class ReportQuery
{
  private final Class referenceClass;
  private final ExpressionBuilder builder;
  private final List attributes = new ArrayList();
  private Expression selectionCriteria;

  public ReportQuery(Class referenceClass, ExpressionBuilder builder)
  {
    this.referenceClass = referenceClass;
    this.builder = builder;
  }

  public void addAttribute(String attribute)
  {
    attributes.add(attribute);
  }

  public void setSelectionCriteria(Expression criteria)
  {
    selectionCriteria = criteria;
  }

  public Class getReferenceClass()
  {
    return referenceClass;
  }

  public ExpressionBuilder getBuilder()
  {
    return builder;
  }

  public List getAttributes()
  {
    return attributes;
  }

  public Expression getSelectionCriteria()
  {
    return selectionCriteria;
  }
}
