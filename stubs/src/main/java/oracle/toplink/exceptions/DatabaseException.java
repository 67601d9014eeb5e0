/* Stand-in for outside code that can't be had: the persistence library's database error, wrapping the SQLException. */
package oracle.toplink.exceptions;

import java.sql.SQLException;

import oracle.toplink.sessions.Session;
import oracle.toplink.threetier.ConnectionPool;

public class DatabaseException extends RuntimeException
{
  private final SQLException internal;
  private final Session session;
  private final ConnectionPool accessor;

  public DatabaseException(String message, SQLException internal, Session session, ConnectionPool accessor)
  {
    super(internal == null ? message : message + ": " + internal.getMessage());
    if (internal != null)
      initCause(internal);
    this.internal = internal;
    this.session = session;
    this.accessor = accessor;
  }

  public Throwable getInternalException()
  {
    return internal;
  }

  /** The pool the failed connection came from. */
  public ConnectionPool getAccessor()
  {
    return accessor;
  }

  public Session getSession()
  {
    return session;
  }
}
