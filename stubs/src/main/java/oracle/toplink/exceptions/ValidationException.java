/* Stand-in for outside code that can't be had: the persistence library's error in the session configuration or its use. It extends DatabaseException because the callers cast either kind to it. */
package oracle.toplink.exceptions;

public class ValidationException extends DatabaseException
{
  public ValidationException(String message, Throwable cause)
  {
    super(message, null, null, null);
    if (cause != null)
      initCause(cause);
  }
}
