package oracle.apps.xdo.servlet.scheduler;

import static org.junit.Assert.assertNotNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.ee.servlet.QuartzInitializerServlet;
import org.quartz.impl.StdSchedulerFactory;

/** The scheduling service the server API and SOAP use, as the web application builds it. */
public class SchedulingServiceFactoryTest {

  /**
   * After Admin › Scheduler Configuration drops the service, the one built next still schedules on
   * the scheduler the initializer servlet started and keeps in the servlet context.
   */
  @Test
  public void theServiceRebuiltAfterConfigurationSchedulesOnTheStartedScheduler() throws Exception {
    Properties p = new Properties();
    p.setProperty("org.quartz.scheduler.instanceName", "StartedByTheServlet");
    p.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
    p.setProperty("org.quartz.threadPool.threadCount", "1");
    p.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
    final StdSchedulerFactory factory = new StdSchedulerFactory(p);
    Scheduler started = factory.getScheduler();
    started.start();
    ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[] { ServletContext.class }, new InvocationHandler() {
        public Object invoke(Object self, Method m, Object[] a) {
          return m.getName().equals("getAttribute") && QuartzInitializerServlet.QUARTZ_FACTORY_KEY.equals(a[0]) ? factory : null;
        }
      });
    try {
      SchedulingServiceFactory.getSchedulingService(context); // SchedulerServlet at start-up
      SchedulingServiceFactory.reInitilizeSchedulingService(); // the configuration page's Apply
      SchedulingServiceFactory.getSchedulingService(null).schedule("7", "administrator", XDOJob.class, null,
                                                                   new Date(System.currentTimeMillis() + 3600000));
      assertNotNull(started.getJobDetail("7", "administrator"));
    } finally {
      started.shutdown();
    }
  }
}
