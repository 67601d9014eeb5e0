/*
 * Feeds the shared ServicePool with Discoverer service objects made by
 * DiscoUtil.createNewDiscoService, passing MAX_SERVICES (10) to its constructor; unregistering an
 * instance does nothing here.
 */
package oracle.apps.xdo.service.report.disco;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.util.ServicePool;

/**
 *  A pool of reusable Discoverer service stubs.
 **/
public class DiscoServicePool extends ServicePool {

  public static final int MAX_SERVICES = 10;

  public DiscoServicePool() {
    super(MAX_SERVICES);
  }

  @Override
  public Object createNewServiceInstance() {
    Object service = null;
    try {
      service = DiscoUtil.createNewDiscoService();
    }
    catch (Exception e) {
      // A failed creation is logged, message then stack trace, and yields null instead of an
      // exception.
      Logger.log("Exception while creating new service instance: "+e.getMessage(),Logger.STATEMENT);
      Logger.log(e);
    }
    return service;
  }

  @Override
  public void unregisterServiceInstance(Object service) {
  }

}
