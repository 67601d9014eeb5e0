/*
 * Picks the v3 or v4 implementation of each analytics service wrapper and binds it to the SOAP
 * endpoint before returning it. Callers therefore work only through the version-neutral
 * interfaces. One shared instance with no state serves all callers.
 */
package oracle.apps.xdo.service.report.saw.wrapper;

import oracle.apps.xdo.service.report.saw.SawUtil;

/**
 * Makes the analytics services of the interface version asked for: "v3" (also when none is given)
 * or v4 for any other value.
 */
public class SawServiceFactory
{
  private static final SawServiceFactory sInstance = new SawServiceFactory();

  public static SawServiceFactory getInstance()
  {
    return sInstance;
  }

  /**
   * Only null or an exact, case-sensitive match of SawUtil.DEFAULT_SAW_VERSION picks v3. Any other
   * string, even an empty one, picks v4.
   */
  private static boolean isV3(String version)
  {
    return version == null || SawUtil.DEFAULT_SAW_VERSION.equals(version);
  }

  public SawCatalogService createCatalogService(String version, String soapEndpoint) throws Exception
  {
    SawCatalogService service = isV3(version) ?
      (SawCatalogService) new oracle.apps.xdo.service.report.saw.wrapper.v3.SawCatalogServiceImpl() :
      new oracle.apps.xdo.service.report.saw.wrapper.v4.SawCatalogServiceImpl();
    // createService runs before the return, so any exception it throws reaches the caller here and
    // no unbound service is handed out.
    service.createService(soapEndpoint);
    return service;
  }

  public SawSessionService createSessionService(String version, String soapEndpoint) throws Exception
  {
    SawSessionService service = isV3(version) ?
      (SawSessionService) new oracle.apps.xdo.service.report.saw.wrapper.v3.SawSessionServiceImpl() :
      new oracle.apps.xdo.service.report.saw.wrapper.v4.SawSessionServiceImpl();
    service.createService(soapEndpoint);
    return service;
  }

  public SawXmlViewService createXmlViewService(String version, String soapEndpoint) throws Exception
  {
    SawXmlViewService service = isV3(version) ?
      (SawXmlViewService) new oracle.apps.xdo.service.report.saw.wrapper.v3.SawXmlViewServiceImpl() :
      new oracle.apps.xdo.service.report.saw.wrapper.v4.SawXmlViewServiceImpl();
    service.createService(soapEndpoint);
    return service;
  }
}
