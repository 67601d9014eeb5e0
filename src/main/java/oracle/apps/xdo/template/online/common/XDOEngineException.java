/*
 * Checked exception for engine operations such as the XDOReportEngine methods and factory engine
 * creation; each constructor forwards to XDOBaseException.
 */
package oracle.apps.xdo.template.online.common;

/**
 * Base Exception class for all Engine Exception.
 *
 */
public class XDOEngineException extends XDOBaseException
{
  public XDOEngineException()
  {
    super();
  }

  public XDOEngineException(String s)
  {
    super(s);
  }

  public XDOEngineException(Throwable e)
  {
    super(e);
  }

  public XDOEngineException(String message, Throwable e)
  {
    super(message, e);
  }

}
