package oracle.apps.xdo;

/**
 * Unchecked exception of the engine; base of the security exceptions.
 */
public class XDORuntimeException extends RuntimeException
{
  public XDORuntimeException()
  {
    super();
  }

  public XDORuntimeException(String msg)
  {
    super(msg);
  }

  public XDORuntimeException(Throwable t)
  {
    super(t);
  }
}
