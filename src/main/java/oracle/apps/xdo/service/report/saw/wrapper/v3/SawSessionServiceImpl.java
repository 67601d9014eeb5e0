/*
 * Adapts the v3 session SOAP stub to the SawSessionService interface. createService points the
 * generated locator at the given endpoint and stores the stub through setService. All logon,
 * logoff, keep-alive, current-user and impersonation calls then forward to that stored stub and
 * return its strings unchanged. createSessionParameters turns a Hashtable of locale settings into
 * the v3 parameter object, handed out as Object, which logonex and impersonateex cast back before
 * sending.
 */
package oracle.apps.xdo.service.report.saw.wrapper.v3;

import java.util.Hashtable;

import javax.xml.rpc.ServiceException;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.report.saw.soap.v3.SAWLocale;
import oracle.apps.xdo.service.report.saw.soap.v3.SAWSessionParameters;
import oracle.apps.xdo.service.report.saw.soap.v3.SAWSessionServiceLocator;
import oracle.apps.xdo.service.report.saw.soap.v3.SAWSessionServiceStub;
import oracle.apps.xdo.service.report.saw.wrapper.SawSessionService;

public class SawSessionServiceImpl 
  implements SawSessionService
{
  /**
   * Set by createService or setService; each forwarding method uses it without a null check, so
   * one of those must run first.
   */
  protected SAWSessionServiceStub mSessionService = null;

  public SawSessionServiceImpl()
  {
  }

  public void createService( String soapEndpoint)
    throws ServiceException
  {
    Logger.log("SawSessionServiceImpl create service with endpoint address: "+soapEndpoint, 1);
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
    // Only these two keys are read; an absent key yields null, which is set on the locale as it
    // is.
    String country = (String)props.get("Saw-Session-Prop-Country");
    String lang = (String)props.get("Saw-Session-Prop-Language");

    SAWSessionParameters sessionParameters = new SAWSessionParameters();
    SAWLocale sawLocale = new SAWLocale();

    Logger.log("country is: "+country, 1);
    Logger.log("lang is: "+lang, 1);

    sawLocale.setCountry( country);
    sawLocale.setLanguage( lang);
    // The locale is the only session parameter filled in here.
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
    // sessionparams must come from this class's createSessionParameters, or the cast to the v3
    // type fails.
    return this.mSessionService.logonex( name, password, (SAWSessionParameters)sessionparams);
  }

  public void logoff( String sessionID)
    throws java.rmi.RemoteException
  {
    this.mSessionService.logoff( sessionID);
  }

  public void   keepAlive( String[] sessionID)
    throws java.rmi.RemoteException
  {
    // The whole array goes out in a single remote call.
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
    // Same cast rule as logonex; the stub's string result is returned directly.
    return this.mSessionService.impersonateex( name, password, impersonateID, (SAWSessionParameters)sessionparams);
  }
}
