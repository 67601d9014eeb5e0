/*
 * Supplies the shared ServicePool with SAW session service objects built by
 * SawUtil.createNewSawSessionService, giving MAX_SERVICES (10) to the base constructor;
 * unregistering does no cleanup.
 */
package oracle.apps.xdo.service.report.saw;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.util.ServicePool;

/**
 *  A pool of reusable SAW session service objects.
 **/
public class SawSessionServicePool extends ServicePool {

  public static final int MAX_SERVICES = 10;

  public SawSessionServicePool() {
    super(MAX_SERVICES);
  }

  @Override
  public Object createNewServiceInstance() {
    // Stays null when creation throws: the error is logged and null is returned, not rethrown.
    Object service = null;
    try {
      service = SawUtil.createNewSawSessionService();
    }
    catch (Exception e) {
      Logger.log("Exception while creating new service instance: "+e.getMessage(),Logger.STATEMENT);
      Logger.log(e);
    }
    return service;
  }

  @Override
  public void unregisterServiceInstance(Object service) {
  }

}
