package oracle.apps.xdo.server;

/**
 * The base of the exceptions thrown by the server API.
 */
public class ServerException extends Exception
{
  /**
   * The cause; subclasses may set it directly after the no-argument constructor.
   */
  protected Throwable t;

  public ServerException()
  {
    super();
  }

  public ServerException(String message)
  {
    super(message);
  }

  public ServerException(Throwable cause)
  {
    super(cause);
    t = cause;
  }

  public Throwable getCause()
  {
    return (t != null) ? t : super.getCause();
  }
}
