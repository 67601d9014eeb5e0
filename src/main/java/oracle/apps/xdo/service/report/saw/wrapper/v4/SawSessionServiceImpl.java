/*
 * Adapts the v4 session SOAP stub to the SawSessionService interface. createService points the
 * generated locator at an endpoint and stores the stub through setService, and every other method
 * forwards to that stored stub. createSessionParameters builds the v4 locale parameters from a
 * Hashtable and returns them as Object. logonex and impersonateex cast those parameters back, and
 * since the stub answers these two with an AuthResult, they unwrap it to a bare session ID.
 */
package oracle.apps.xdo.service.report.saw.wrapper.v4;

import java.util.Hashtable;

import javax.xml.rpc.ServiceException;

import oracle.apps.xdo.service.report.saw.soap.v4.AuthResult;
import oracle.apps.xdo.service.report.saw.soap.v4.SAWLocale;
import oracle.apps.xdo.service.report.saw.soap.v4.SAWSessionParameters;
import oracle.apps.xdo.service.report.saw.soap.v4.SAWSessionServiceLocator;
import oracle.apps.xdo.service.report.saw.soap.v4.SAWSessionServiceStub;
import oracle.apps.xdo.service.report.saw.wrapper.SawSessionService;

public class SawSessionServiceImpl 
  implements SawSessionService
{
  /**
   * Set by createService or setService; the forwarding methods use it without a null check, so one
   * of them must be called first.
   */
  protected SAWSessionServiceStub mSessionService = null;

  public SawSessionServiceImpl()
  {
  }

  public void createService( String soapEndpoint)
    throws ServiceException
  {
    SAWSessionServiceLocator sl = new SAWSessionServiceLocator();
    sl.setSAWSessionServiceSoapEndpointAddress     ( soapEndpoint);
    setService( sl.getSAWSessionServiceSoap()      );
  }

  public void setService( Object aService)
  {
    this.mSessionService =  (SAWSessionServiceStub)aService;
  }
  public Object createSessionParameters( Hashtable props)
  {
    // Reads only these two keys; if one is absent, null is passed on to the locale unchanged.
    String country = (String)props.get("Saw-Session-Prop-Country");
    String lang = (String)props.get("Saw-Session-Prop-Language");

    SAWSessionParameters sessionParameters = new SAWSessionParameters();
    SAWLocale sawLocale = new SAWLocale();

    sawLocale.setCountry( country);
    sawLocale.setLanguage( lang);
    // The locale is the only setting placed on the session parameters.
    sessionParameters.setLocale( sawLocale);

    return (Object)sessionParameters;
  }

  public String logon( String name, String password)
    throws java.rmi.RemoteException
  {
    return this.mSessionService.logon( name, password);
  }

  public String logonex( String name, String password, Object sessionparams)
    throws java.rmi.RemoteException
  {
    // sessionparams must come from this class's createSessionParameters, or the cast to the v4
    // type fails.
    AuthResult authResult = this.mSessionService.logonex( name, password, (SAWSessionParameters)sessionparams);
    // Callers receive only the session ID string; a null AuthResult becomes a null session ID
    // rather than an exception.
    if( authResult != null )
      return authResult.getSessionID();
    else
      return null;
  }

  public void logoff( String sessionID)
    throws java.rmi.RemoteException
  {
    this.mSessionService.logoff( sessionID);
  }

  public void   keepAlive( String[] sessionID)
    throws java.rmi.RemoteException
  {
    // The whole array is sent in one remote call.
    this.mSessionService.keepAlive(  sessionID);
  }

  public String getCurUser( String sessionID)
    throws java.rmi.RemoteException
  {
    return this.mSessionService.getCurUser( sessionID);
  }

  public String impersonate( String name, String password, String impersonateID)
    throws java.rmi.RemoteException
  {
    return this.mSessionService.impersonate( name, password, impersonateID);
  }

  public String impersonateex( String name, String password, String impersonateID, Object sessionparams)
    throws java.rmi.RemoteException
  {
    // Same cast rule as logonex; the session ID is taken from the AuthResult in the same way.
    AuthResult authResult = this.mSessionService.impersonateex( name, password, impersonateID, (SAWSessionParameters)sessionparams);
    // A null AuthResult returns null, matching logonex.
    if( authResult != null )
      return authResult.getSessionID();
    else
      return null;
  }
}
