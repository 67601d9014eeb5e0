/*
 * Manages SOAP access to a SAW server: three static pools lend and take back catalog, session and
 * XML-view service objects, factory methods build new service objects from server settings passed
 * in or read from GlobalContext, and the logon and impersonate helpers get session tokens from a
 * session service. Each endpoint URL joins protocol, server, port and URL suffix, filling in
 * defaults for blank parts, then appends a SoapImpl query that names the service. Each getPooled
 * method has a matching releaseFromPool overload that returns the object to the same pool.
 */
package oracle.apps.xdo.service.report.saw;

import java.util.Hashtable;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.report.saw.wrapper.SawCatalogService;
import oracle.apps.xdo.service.report.saw.wrapper.SawServiceFactory;
import oracle.apps.xdo.service.report.saw.wrapper.SawSessionService;
import oracle.apps.xdo.service.report.saw.wrapper.SawXmlViewService;
import oracle.apps.xdo.servlet.GlobalContext;

/**
 * Utility Class to manage SAW service connections
 */
public class SawUtil
{
  /**
   * Service names placed after SAW_SOAP_IMPL_QUERY to choose which SOAP service an endpoint
   * addresses; these fields are public, static and not final, so reassigning one changes every
   * endpoint built afterwards.
   */
  public static String SOAP_CATALOG_SERVICE_IMPL = "webCatalogService";
  public static String SOAP_SESSION_SERVICE_IMPL = "nQSessionService";

  public static String SOAP_XMLVIEW_SERVICE_IMPL = "xmlViewService";
  /**
   * Fallbacks used by getSawServerPrefix when the matching argument is null or the empty string.
   */
  public static String DEFAULT_SAW_URL_SUFFIX = "analytics/saw.dll";
  public static String DEFAULT_SAW_PORT = "80";
  public static String DEFAULT_SAW_PROTOCOL = "http";
  public static String DEFAULT_SAW_VERSION = "v3";
  public static String SAW_SOAP_IMPL_QUERY = "?SoapImpl=";
  
  public static String DASHBOARD_SUFFIX = "?Dashboard";

  /**
   * Shared by every caller through static fields and created once, when the class is loaded.
   */
  protected static SawSessionServicePool sSessionServicePool;
  protected static SawCatalogServicePool sCatalogServicePool;
  protected static SawXmlViewServicePool sXmlViewServicePool;
  
  static {
    sSessionServicePool = new SawSessionServicePool();
    sCatalogServicePool = new SawCatalogServicePool();
    sXmlViewServicePool = new SawXmlViewServicePool();
  }

  public static SawCatalogService getPooledSawCatalogService()
  {
    // The cast depends on the catalog pool holding only SawCatalogService objects; anything else
    // would raise a ClassCastException here.
    return (SawCatalogService)sCatalogServicePool.getObjectFromPool();
  }

  public static SawXmlViewService getPooledSawXMLViewService()
  {
    return (SawXmlViewService)sXmlViewServicePool.getObjectFromPool();
  }

  public static SawSessionService getPooledSawSessionService()
  {
    return (SawSessionService)sSessionServicePool.getObjectFromPool();
  }

  /**
   * The overload is picked at compile time from the argument's static type, which sends each
   * service back to the pool of its own kind.
   */
  public static void releaseFromPool(SawCatalogService catSvc)
  {
    sCatalogServicePool.release(catSvc);
  }

  public static void releaseFromPool(SawXmlViewService xmlSvc)
  {
    sXmlViewServicePool.release(xmlSvc);
  }

  public static void releaseFromPool(SawSessionService sessSvc)
  {
    sSessionServicePool.release(sessSvc);
  }

  /**
   * logon to the server configured in the GlobalContext
   */
  public static String logon(SawSessionService sessionService) throws Exception
  {
    // Credentials are read from GlobalContext on every call, so a changed property takes effect at
    // the next logon.
    String sawUsername = GlobalContext.getProperty("SAW_USERNAME");
    String sawPassword = GlobalContext.getProperty("SAW_PASSWORD");
    return logon(sawUsername, sawPassword, sessionService);
  }


  /**
   * logon to the server configured in the GlobalContext with specified username
   * and password
   */
  public static String logon(String username, String password, SawSessionService sessionService) throws Exception
  {
    // Any exception from the session service reaches the caller, whereas impersonate turns its
    // failures into a null return.
    String token=sessionService.logon(username, password);
    return token;
  }

  /**
   * Method for admin-impersonation
   */
  public static String impersonate(String username, SawSessionService sessionService) throws Exception
  {
    // A null locale makes the four-argument form fall back to language en and country US.
    return impersonate(username, null, sessionService);
  }


  public static String impersonate(String username, String locale, SawSessionService sessionService) throws Exception {
    // Impersonation logs on with the configured account's credentials and acts as the given
    // username.
    String sawUsername = GlobalContext.getProperty("SAW_USERNAME");
    String sawPassword = GlobalContext.getProperty("SAW_PASSWORD");

    // Locale parsing: "fr" gives language fr with no country; "pt_BR" or "pt-BR" gives language
    // "pt" (first two characters) and country "BR" (everything after the third character); a value
    // such as "eng" matches neither branch and keeps en/US.
    String lang = "en";
    String country = "US";
    if (locale != null) {
      // might be language only, e.g., en
      if (locale.length() == 2) {
        lang = locale;
        country = null;
      }
      else if (locale.indexOf("_") != -1 || locale.indexOf("-") != -1) {
        // assume the form is XX-ZZ or XX_ZZ
        lang = locale.substring(0, 2);
        country = locale.substring(3);
      }
    }

    // session properties carrying the locale
    Hashtable sessionProps = new Hashtable();
    // The country property is omitted when only a language was supplied.
    if (country != null)
      sessionProps.put("Saw-Session-Prop-Country", country);
    sessionProps.put("Saw-Session-Prop-Language", lang);
    // This call sits outside the try, so a failure while building the session parameters
    // propagates as an exception rather than as a null return.
    Object sessionParams = sessionService.createSessionParameters(sessionProps);
    try {
      String token = sessionService.impersonateex(sawUsername, sawPassword, 
                                                              username, sessionParams);
      return token;
    } catch (Exception e) {
      Logger.log("Got exception: " + e.getMessage(), 4);
      e.printStackTrace();
      return null;
    }
  }


  /**
   * Create SAWCatalogServiceProxy using the parameters defined in the
   * GlobalContext
   */
  public static SawCatalogService createNewSawCatalogService() throws Exception
  {
    // A null or empty port, protocol or suffix falls back to a default later, but the server name
    // has none; a null name is concatenated as the text "null".
    String sawServer = GlobalContext.getProperty("SAW_SERVER");
    String sawPort = GlobalContext.getProperty("SAW_PORT");
    String sawProtocol = GlobalContext.getProperty("SAW_PROTOCOL");
    String sawURLSuffix = GlobalContext.getProperty("SAW_URL_SUFFIX");
    return createNewSawCatalogService(sawServer, sawPort, sawProtocol, sawURLSuffix);
  }

  /**
   * Create a new SawCatalogServiceProxy to the host, port and protocol
   * Specified
   */
  public static SawCatalogService createNewSawCatalogService(String serverName, String port,
      String protocol, String urlSuffix) throws Exception
  {
    // SAW_VERSION is always read from GlobalContext, even here, so callers can override only the
    // address parts, not the version handed to the factory.
    String version = GlobalContext.getProperty("SAW_VERSION");
    String soapEndpoint = getSawServerEndpoint(serverName, port, protocol, urlSuffix, SOAP_CATALOG_SERVICE_IMPL);
    return SawServiceFactory.getInstance().createCatalogService(version, soapEndpoint);
  }

  /**
   * Create a new SawCatalogServiceProxy to the host, port and protocol
   * encoded in the given server URL
   */
  public static SawCatalogService createNewSawCatalogService(String serverURL) throws Exception
  {
    // The URL is used as the endpoint prefix exactly as given, with no defaults filled in.
    String version = GlobalContext.getProperty("SAW_VERSION");
    String soapEndpoint = getSawServerEndpoint(serverURL, SOAP_CATALOG_SERVICE_IMPL);
    return SawServiceFactory.getInstance().createCatalogService(version, soapEndpoint);
  }

  /**
   * Create SAWServiceProxy using the parameters defined in the GlobalContext
   */
  public static SawSessionService createNewSawSessionService() throws Exception
  {
    String sawServer = GlobalContext.getProperty("SAW_SERVER");
    String sawPort = GlobalContext.getProperty("SAW_PORT");
    String sawProtocol = GlobalContext.getProperty("SAW_PROTOCOL");
    String sawURLSuffix = GlobalContext.getProperty("SAW_URL_SUFFIX");
    return createNewSawSessionService(sawServer, sawPort, sawProtocol, sawURLSuffix);
  }

  /**
   * Create a new SawServiceProxy to the host, port and protocol
   * Specified
   */
  public static SawSessionService createNewSawSessionService(String serverName, String port,
      String protocol, String urlSuffix) throws Exception
  {
    String version = GlobalContext.getProperty("SAW_VERSION");
    String soapEndpoint = getSawServerEndpoint(serverName, port, protocol, urlSuffix, SOAP_SESSION_SERVICE_IMPL);
    return SawServiceFactory.getInstance().createSessionService(version, soapEndpoint);
  }

  /**
   * Create a new SawServiceProxy to the host, port and protocol
   * encoded in the given server URL
   */
  public static SawSessionService createNewSawSessionService(String serverURL) throws Exception
  {
    String version = GlobalContext.getProperty("SAW_VERSION");
    String soapEndpoint = getSawServerEndpoint(serverURL, SOAP_SESSION_SERVICE_IMPL);
    return SawServiceFactory.getInstance().createSessionService(version, soapEndpoint);
  }

  /**
   * Create SAWXMLViewServiceProxy using the parameters defined in the
   * GlobalContext
   */
  public static SawXmlViewService createNewSawXMLViewService() throws Exception
  {
    String sawServer = GlobalContext.getProperty("SAW_SERVER");
    String sawPort = GlobalContext.getProperty("SAW_PORT");
    String sawProtocol = GlobalContext.getProperty("SAW_PROTOCOL");
    String sawURLSuffix = GlobalContext.getProperty("SAW_URL_SUFFIX");
    return createNewSawXMLViewService(sawServer, sawPort, sawProtocol, sawURLSuffix);
  }

  /**
   * Create a new SawXMLViewServiceProxy to the host, port and protocol
   * Specified
   */
  public static SawXmlViewService createNewSawXMLViewService(String serverName, String port,
      String protocol, String urlSuffix) throws Exception
  {
    String version = GlobalContext.getProperty("SAW_VERSION");
    String soapEndpoint  = getSawServerEndpoint(serverName, port, protocol, urlSuffix, SOAP_XMLVIEW_SERVICE_IMPL);
    return SawServiceFactory.getInstance().createXmlViewService(version, soapEndpoint);
  }

  /**
   * Create a new SawXMLViewServiceProxy to the host, port and protocol
   * encoded in the given server URL
   */
  public static SawXmlViewService createNewSawXMLViewService(String serverURL) throws Exception
  {
    String version = GlobalContext.getProperty("SAW_VERSION");
    String soapEndpoint = getSawServerEndpoint(serverURL, SOAP_XMLVIEW_SERVICE_IMPL);
    return SawServiceFactory.getInstance().createXmlViewService(version, soapEndpoint);
  }

    public static String getSawServerPrefix(String serverName, String port, String protocol,
                                            String urlSuffix){
        if (urlSuffix == null || urlSuffix.equals(""))
            urlSuffix = DEFAULT_SAW_URL_SUFFIX;

        if (protocol==null || protocol.equals(""))
          protocol = DEFAULT_SAW_PROTOCOL;

        if (port == null || port.equals(""))
          port = DEFAULT_SAW_PORT;

        return protocol + "://" + serverName + ":" + port
                + "/" + urlSuffix;
    }

  public static String getSawServerEndpoint(String serverName, String port, String protocol,
      String urlSuffix, String soapImplClass) {
    String serverPrefix  = getSawServerPrefix(serverName, port, protocol, urlSuffix);
    return getSawServerEndpoint(serverPrefix, soapImplClass);
  }

  public static String getSawServerEndpoint(String serverPrefix, String soapImplClass) {
    return serverPrefix + SAW_SOAP_IMPL_QUERY + soapImplClass;
  }

}
