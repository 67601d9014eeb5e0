/* Stand-in for outside code that can't be had: the persistence library's read-all query: the objects of a class matching a criteria, in order. */
package oracle.toplink.queryframework;

import java.util.ArrayList;
import java.util.List;

import oracle.toplink.expressions.Expression;

public class ReadAllQuery
{
  private final Class referenceClass;
  private final Expression selectionCriteria;
  private final List orderings = new ArrayList();
  private boolean scrollable;
  private int queryTimeout;

  public ReadAllQuery(Class referenceClass)
  {
    this(referenceClass, null);
  }

  public ReadAllQuery(Class referenceClass, Expression selectionCriteria)
  {
    this.referenceClass = referenceClass;
    this.selectionCriteria = selectionCriteria;
  }

  public void addOrdering(Expression ordering)
  {
    orderings.add(ordering);
  }

  public void useScrollableCursor()
  {
    scrollable = true;
  }

  /** The policy's result set type is not needed: the stand-in's cursor holds the rows it read. */
  public void useScrollableCursor(ScrollableCursorPolicy policy)
  {
    scrollable = true;
  }

  /** In seconds. */
  public void setQueryTimeout(int seconds)
  {
    queryTimeout = seconds;
  }

  public Class getReferenceClass()
  {
    return referenceClass;
  }

  public Expression getSelectionCriteria()
  {
    return selectionCriteria;
  }

  public List getOrderings()
  {
    return orderings;
  }

  public boolean isScrollable()
  {
    return scrollable;
  }

  public int getQueryTimeout()
  {
    return queryTimeout;
  }
}
