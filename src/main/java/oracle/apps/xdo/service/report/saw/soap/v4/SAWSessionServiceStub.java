/*
 * Client calls of the v4 session operations. Each method passes the operation name, its arguments
 * in order and the expected reply class to the inherited invoke, then casts the reply. logonex and
 * impersonateex reply with an AuthResult holding the session id. logon, impersonate and getCurUser
 * reply with plain strings.
 */
package oracle.apps.xdo.service.report.saw.soap.v4;

import java.net.URL;
import java.rmi.RemoteException;

import oracle.apps.xdo.service.report.saw.soap.AxisClientStub;

/**
 * Client stub of the v4 session service: logon, impersonation and session upkeep.
 */
public class SAWSessionServiceStub extends AxisClientStub
{
  public SAWSessionServiceStub(URL endpoint, javax.xml.rpc.Service service)
  {
    // Uses Namespace.URI "urn:saw:v4" and the ten bean classes listed in Namespace.TYPES.
    super(endpoint, service, Namespace.URI, Namespace.TYPES);
  }

  public String logon(String name, String password) throws RemoteException
  {
    return (String) invoke("logon", new Object[] { name, password }, String.class);
  }

  public AuthResult logonex(String name, String password, SAWSessionParameters sessionparams)
    throws RemoteException
  {
    // Callers read the new session id with getSessionID on the result.
    return (AuthResult) invoke("logonex", new Object[] { name, password, sessionparams }, AuthResult.class);
  }

  public void logoff(String sessionID) throws RemoteException
  {
    invoke("logoff", new Object[] { sessionID }, null);
  }

  public void keepAlive(String[] sessionID) throws RemoteException
  {
    // The sessionID array is a single argument, so several ids travel in one call.
    invoke("keepAlive", new Object[] { sessionID }, null);
  }

  public String getCurUser(String sessionID) throws RemoteException
  {
    return (String) invoke("getCurUser", new Object[] { sessionID }, String.class);
  }

  public String impersonate(String name, String password, String impersonateID)
    throws RemoteException
  {
    return (String) invoke("impersonate", new Object[] { name, password, impersonateID }, String.class);
  }

  public AuthResult impersonateex(String name, String password, String impersonateID,
                                  SAWSessionParameters sessionparams) throws RemoteException
  {
    return (AuthResult) invoke("impersonateex",
                               new Object[] { name, password, impersonateID, sessionparams }, AuthResult.class);
  }
}
