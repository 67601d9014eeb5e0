/* Stand-in for outside code that can't be had: the persistence library's session. Every read borrows a JDBC connection from the session's pool and returns it at once. */
package oracle.toplink.sessions;

import oracle.toplink.expressions.Expression;
import oracle.toplink.queryframework.ReadAllQuery;

public interface Session
{
  UnitOfWork acquireUnitOfWork();

  /** The first object of the class matching the expression, or null. */
  Object readObject(Class type, Expression selection);

  /** A ScrollableCursor when the query asked for one, otherwise a List. */
  Object executeQuery(ReadAllQuery query);

  DatabaseLogin getDatasourceLogin();
}
