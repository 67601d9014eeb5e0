/*
 * Checked exception for model-side failures; each constructor passes its message and cause
 * straight to XDOBaseException.
 */
package oracle.apps.xdo.template.online.common;

/**
 * Base Exception class for all Model Exception.
 *
 */

public class XDOModelException extends XDOBaseException
{
  public XDOModelException()
  {
    super();
  }

  public XDOModelException(String s)
  {
    super(s);
  }

  public XDOModelException(Throwable e)
  {
    super(e);
  }

  public XDOModelException(String message, Throwable e)
  {
    super(message, e);
  }
}
