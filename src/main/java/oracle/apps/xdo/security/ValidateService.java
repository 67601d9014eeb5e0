package oracle.apps.xdo.security;

import oracle.apps.fnd.common.VersionInfo;

/**
 * This is the interface provided to client applications to validate a
 * set of credentials.
 */
public interface ValidateService extends DirectoryService {
  public static final String RCS_ID = "$Header: /export/home/mktdev/cvsroot/ej/java/security/ValidateService.java,v 1.2 2005/11/02 20:42:13 devuser Exp $";
  /**
   * Evaluated when the interface is initialised; interface fields are implicitly public static
   * final.
   */
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.security") ;

  /**
   * One shared Integer instance that every implementation of this interface sees.
   */
  static final Integer CREDENTIAL_IMPERSONATE = new Integer(1);

  /**
   * @param pUsername         username
   * @param pPassword         password
   * @return boolean
   * @exception ValidateException  exception
   */
  public boolean validate(String pUsername, String pPassword)
    throws ValidateException;

  /**
   * Impersonate a given username. Performs a "password-less" login.
   * This should be handled carefully because per design it defeats the use
   * of a password in the service.
   * i.e if the application wishes to grant impersonation to certain users,
   * then they should be explicitly given the use of the intermediate instance 
   * of this service that provides a means to impersonate.
   * @param pUsername         username
   * @return boolean
   * @exception ValidateException  exception
   */
  public boolean impersonate(String pUsername)
    throws ValidateException;

  /**
   * @exception ValidateException exception
   */
  public void close() throws ValidateException;

}
