/*
 * Version-neutral session calls. SawServiceFactory creates an implementation and calls
 * createService on it before handing it out.
 */
package oracle.apps.xdo.service.report.saw.wrapper;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.xml.rpc.ServiceException;

/**
 * Session service of the analytics server, the same for every interface version.
 */
public interface SawSessionService
{
  public void createService(String soapEndpoint) throws ServiceException;

  public void setService(Object aService);

  /** Session parameters of the version from the Saw-Session-Prop-Country/-Language entries. */
  public Object createSessionParameters(Hashtable props);

  public String logon(String name, String password) throws RemoteException;

  /**
   * sessionparams is typed Object so each version can take its own bean; createSessionParameters
   * of the same service gives a fitting one. The session id comes back as a String.
   */
  public String logonex(String name, String password, Object sessionparams) throws RemoteException;

  public void logoff(String sessionID) throws RemoteException;

  /**
   * All ids in the array go in one call.
   */
  public void keepAlive(String[] sessionID) throws RemoteException;

  public String getCurUser(String sessionID) throws RemoteException;

  public String impersonate(String name, String password, String impersonateID) throws RemoteException;

  public String impersonateex(String name, String password, String impersonateID, Object sessionparams)
    throws RemoteException;
}
