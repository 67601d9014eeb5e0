package oracle.apps.xdo.servlet.scheduler;

import javax.servlet.ServletContext;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.scheduling.SchedulingException;
import oracle.apps.xdo.service.scheduling.SchedulingService;
import oracle.apps.xdo.service.scheduling.impl.quartz.QuartzSchedulingServiceImpl;

public class SchedulingServiceFactory {
  private static SchedulingService svc;
  private static ServletContext sContext;

  static synchronized void init(ServletContext ctx) {
    if (ctx != null)
      sContext = ctx;
    try {
      svc =
          new QuartzSchedulingServiceImpl(null, false, sContext);
      Logger.log("QuartzSchedulingService initialized.", 1);
    } catch (SchedulingException e) {
      e.printStackTrace(System.out);
    }
  }

  /**
   * Creates the service on first use, on the scheduler kept in the servlet context given here or
   * in an earlier call. If creation throws, svc stays null, null is returned and the next call
   * tries again.
   */
  public static synchronized SchedulingService getSchedulingService(ServletContext pContext) {
    if (svc == null) {
      init(pContext);
    }
    return svc;
  }

  /**
   * Drops the instance so the next getSchedulingService call builds a new one; the old one is not
   * shut down here.
   */
  public static synchronized void reInitilizeSchedulingService() {
    svc = null;
  }
}
