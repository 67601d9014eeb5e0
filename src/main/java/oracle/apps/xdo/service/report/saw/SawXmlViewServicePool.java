package oracle.apps.xdo.service.report.saw;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.util.ServicePool;

/**
 *  This class extends the ServicePool class to offer creation of SawXmlViewService
 *  instances.
 */
public class SawXmlViewServicePool extends ServicePool
{

  // maximum number of services to create in the pool
  public static final int MAX_SERVICES = 10;

  public SawXmlViewServicePool()
  {
    // The pool holds at most MAX_SERVICES (10) service instances.
    super(MAX_SERVICES);
  }

  /**
   *  Creates a new SAW XML view service instance, or returns null if the
   *  creation fails.
   */
  @Override
  public Object createNewServiceInstance()
  {
    Object service = null;

    try
    {
      // A failed creation is logged and null is returned instead of throwing, so the pool must
      // handle a null service.
      service = SawUtil.createNewSawXMLViewService();
    }
    catch (Exception e)
    {
      Logger.log("Exception while creating new service instance: " +
                 e.getMessage(), 1);
      Logger.log(e);
    }

    return service;
  }

  /**
   *  Nothing needs to be released for XML view services.
   */
  @Override
  public void unregisterServiceInstance(Object service)
  {
  }
}
