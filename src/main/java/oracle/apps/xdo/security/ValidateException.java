/*
 * Exception raised when validation fails, declared by ValidateService's validate, impersonate and
 * close; each of its three constructors hands nothing, a message or a cause to
 * XDORuntimeException.
 */
package oracle.apps.xdo.security;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.XDORuntimeException;

public class ValidateException extends XDORuntimeException
{
  public static final String RCS_ID = "$Header: /export/home/mktdev/cvsroot/ej/java/security/ValidateException.java,v 1.1 2005/10/20 00:59:21 devuser Exp $";
  /**
   * Being a static final initializer, this call runs once, when the class is initialized.
   */
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.security") ;

  public ValidateException()
  {
    super();
  }

  public ValidateException(String message)
  {
    super(message);
  }

  public ValidateException(Throwable cause)
  {
    super(cause);
  }
}
