package oracle.apps.xdo.servlet.ui.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.online.ChartServerTest;
import oracle.apps.xdo.servlet.ConfigHelperTest;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.resources.XdoProfileService;
import oracle.apps.xdo.servlet.resources.XdoProfileServiceFactory;
import oracle.apps.xdo.servlet.security.AdminUser;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The delivery values a user submits on the Schedule page are kept in that user's profile alone, and that user's
 * next Schedule page shows them.
 */
public class SchedulerServletTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void start() throws Exception {
    ConfigHelperTest.startWithRepositoryTemplate(tmp);
    ConfigHelperTest.openCatalog();
  }

  @AfterClass
  public static void stop() {
    ConfigHelperTest.stop();
  }

  @Test
  public void eachUsersDeliveryValuesGoToItsOwnProfileAndScheduleForm() throws Exception {
    XDOPrincipal admin = SecurityHandler.getHandler().createAdminUser();
    Properties first = new Properties();
    first.setProperty("d_method0", "d_email0");
    first.setProperty("d_emaild_to0", "admin@host");
    first.setProperty("d_faxd_number1", "555");
    GlobalUser.set(admin);
    SchedulerServlet.addPropertiesToUserProfile(first);

    Properties second = new Properties();
    second.setProperty("d_method0", "d_email0");
    second.setProperty("d_emaild_to0", "second@host");
    GlobalUser.set(new AdminUser("second"));
    SchedulerServlet.addPropertiesToUserProfile(second);

    XdoProfileService profile = XdoProfileServiceFactory.getInstance();
    assertEquals("second%40host", profile.getValue("d_emaild_to0"));
    assertNull(profile.getValue("d_faxd_number1"));
    String page = schedulePage();
    assertTrue(page, page.contains("'d_emaild_to0').value='second@host'"));

    GlobalUser.set(admin);
    profile.loadProfile();
    assertEquals("admin%40host", profile.getValue("d_emaild_to0"));
    assertEquals("555", profile.getValue("d_faxd_number1"));
  }

  /** Two users submitting at the same time each keep their own delivery values, and only theirs. */
  @Test
  public void usersSubmittingTogetherKeepTheirOwnProfiles() throws Exception {
    final String[] names = {"first", "second"};
    final Throwable[] failure = new Throwable[1];
    Thread[] threads = new Thread[2];
    for (int t = 0; t < 2; t++) {
      final String name = names[t];
      threads[t] = new Thread(() -> {
        try {
          GlobalUser.set(new AdminUser(name));
          for (int i = 0; i < 200 && failure[0] == null; i++) {
            Properties p = new Properties();
            p.setProperty("d_method0", "d_email0");
            p.setProperty("d_emaild_to0", name + i + "@host");
            p.setProperty("owner", name);
            SchedulerServlet.addPropertiesToUserProfile(p);
            XdoProfileService profile = XdoProfileServiceFactory.getInstance();
            assertEquals(name, profile.getValue("owner"));
            String page = schedulePage();
            assertTrue(page, page.contains("'d_emaild_to0').value='" + name));
          }
        } catch (Throwable e) {
          failure[0] = e;
        }
      });
    }
    for (Thread thread : threads) thread.start();
    for (Thread thread : threads) thread.join();
    if (failure[0] != null) throw new AssertionError(failure[0]);
  }

  /** The Schedule page's onload script for the sample report, as the signed-in user opens the page. */
  private static String schedulePage() throws Exception {
    ClassLoader cl = SchedulerServletTest.class.getClassLoader();
    String report = "/Samples/Employees/Employees.xdo";
    HashMap<String, Object> attributes = new HashMap<String, Object>();
    attributes.put("_xdo_principal", GlobalUser.get());
    HttpSession session = (HttpSession) Proxy.newProxyInstance(cl, new Class[] {HttpSession.class},
      (InvocationHandler) (p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0]) : null);
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(cl, new Class[] {HttpServletRequest.class},
      (InvocationHandler) (p, m, a) -> m.getName().equals("getParameter") ? ("report_url".equals(a[0]) || "_xdo".equals(a[0]) ? report : null)
        : m.getName().equals("getSession") ? session
        : m.getName().equals("getContextPath") ? "/xmlpserver"
        : m.getName().equals("getLocale") ? Locale.US
        : m.getName().equals("getRequestURL") ? new StringBuffer("http://host/xmlpserver/servlet/newschedule")
        : m.getReturnType() == Enumeration.class ? Collections.emptyEnumeration()
        : m.getReturnType() == int.class ? 80 : null);
    // the two calls the Schedule page's renderer makes: the form, then its onload script filling it
    ScheduleUIUtil.getScheduleUI(request, ChartServerTest.response(new ByteArrayOutputStream()), null,
      ReportRepository.getReport(report).getReportContext(), new HttpReportRequest(request), true);
    return ScheduleUIUtil.generateSchedulerOnloadScript(request);
  }
}
