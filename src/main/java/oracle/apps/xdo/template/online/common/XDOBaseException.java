/*
 * Checked exception at the root of this package's exceptions; each constructor passes its message
 * and cause unchanged to Exception.
 */
package oracle.apps.xdo.template.online.common;

/**
 * Base Exception class for all System Exception.
 *
 */
public class XDOBaseException extends Exception
{
  public XDOBaseException()
  {
    super();
  }

  public XDOBaseException(String s)
  {
    super(s);
  }

  public XDOBaseException(Throwable e)
  {
    super(e);
  }

  public XDOBaseException(String message, Throwable e)
  {
    super(message, e);
  }
}
