/*
 * Each of the four constructors hands its optional message and cause unchanged to the matching
 * Exception constructor.
 */
package oracle.apps.xdo;

/**
 * Checked exception of the document engine.
 */
public class XDOException extends Exception
{
  public XDOException()
  {
    super();
  }

  public XDOException(String msg)
  {
    super(msg);
  }

  public XDOException(Throwable t)
  {
    super(t);
  }

  public XDOException(String msg, Throwable t)
  {
    super(msg, t);
  }
}
