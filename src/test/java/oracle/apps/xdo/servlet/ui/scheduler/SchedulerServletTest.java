/*
 * Checks that Schedule page delivery values are saved to, and read back from, a separate profile
 * for each user, and that a weekly schedule outside its dates is refused. GlobalUser.set chooses
 * the user that addPropertiesToUserProfile and XdoProfileServiceFactory.getInstance then act on.
 * Every step therefore depends on which user was set last, and the concurrent test relies on that
 * choice being made per thread. All tests share one repository started in a temporary folder with
 * the catalog opened. The scheduleJob test builds proxy request, session and context objects and
 * expects a ProcessingException with an exact message.
 */
package oracle.apps.xdo.servlet.ui.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Scanner;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.ConfigHelperTest;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.resources.XdoProfileService;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.servlet.resources.XdoProfileServiceFactory;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;
import oracle.apps.xdo.servlet.security.AdminUser;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.NewScheduleRendererTest;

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
  /**
   * Holds the repository copy that every test in the class shares.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void start() throws Exception {
    // The repository must be started before the catalog is opened.
    ConfigHelperTest.startWithRepositoryTemplate(tmp);
    ConfigHelperTest.openCatalog();
  }

  @AfterClass
  public static void stop() {
    ConfigHelperTest.stop();
  }

  @Test
  public void eachUsersDeliveryValuesGoToItsOwnProfileAndScheduleForm() throws Exception {
    // Kept in a variable so the test can switch back to this same principal later.
    XDOPrincipal admin = SecurityHandler.getHandler().createAdminUser();
    Properties first = new Properties();
    first.setProperty("d_method0", "d_email0");
    first.setProperty("d_emaild_to0", "admin@host");
    // Only the administrator sets this key, so its absence for the second user shows the two
    // profiles are kept apart.
    first.setProperty("d_faxd_number1", "555");
    GlobalUser.set(admin);
    SchedulerServlet.addPropertiesToUserProfile(first);

    Properties second = new Properties();
    second.setProperty("d_method0", "d_email0");
    second.setProperty("d_emaild_to0", "second@host");
    GlobalUser.set(new AdminUser("second"));
    SchedulerServlet.addPropertiesToUserProfile(second);

    // Taken while "second" is the current user, so it yields that user's profile.
    XdoProfileService profile = XdoProfileServiceFactory.getInstance();
    // The stored value is URL-encoded, with '@' saved as %40; the Schedule page checked below
    // shows it decoded.
    assertEquals("second%40host", profile.getValue("d_emaild_to0"));
    assertNull(profile.getValue("d_faxd_number1"));
    // Renders the Schedule page for the sample report as the current user, "second".
    String page = NewScheduleRendererTest.schedulePage("/Samples/Employees/Employees.xdo");
    assertTrue(page, page.contains("'d_emaild_to0').value='second@host'"));

    GlobalUser.set(admin);
    // Re-reads the stored profile after switching back, so the checks below see what was saved for
    // the administrator.
    profile.loadProfile();
    assertEquals("admin%40host", profile.getValue("d_emaild_to0"));
    // The second user's save left the administrator's fax value in place.
    assertEquals("555", profile.getValue("d_faxd_number1"));
  }

  /** A stored profile that cannot be read is kept as it is when a value is set and saved, not replaced by that value alone. */
  @Test
  public void anUnreadableProfileIsNotOverwritten() throws Exception {
    GlobalUser.set(new AdminUser("third"));
    // The profile file sits under the user's folder "/~third/".
    String path = "/~third/" + XdoProfileService.PROFILE_FILENAME;
    // Both the entries and xmlpProfile elements are left unclosed, so the stored text cannot be
    // parsed as XML.
    String stored = "<xmlpProfile><entries><entry><key>d_emaild_to0</key><value>third%40host</value></entry>";
    ResourceProvider provider = GlobalContext.getResourceProvider();
    // Writes through the same resource provider that the profile service reads from.
    provider.writeResource(path, new ByteArrayInputStream(stored.getBytes(StandardCharsets.UTF_8)));

    XdoProfileService profile = XdoProfileServiceFactory.getInstance();
    // A save that dropped the unreadable content would leave a file holding only this locale
    // entry.
    profile.setValue("locale", "en_US");
    profile.saveProfile();
    // With the \A delimiter, Scanner returns the whole stream as one token, so the file must match
    // the stored text exactly.
    assertEquals(stored, new Scanner(provider.getResource(path).getInputStream(), "UTF-8").useDelimiter("\\A").next());
  }

  /** Two users submitting at the same time each keep their own delivery values, and only theirs. */
  @Test
  public void usersSubmittingTogetherKeepTheirOwnProfiles() throws Exception {
    final String[] names = {"first", "second"};
    // Holds the first Throwable from either thread; an assertion that fails inside a thread does
    // not fail the test on its own.
    final Throwable[] failure = new Throwable[1];
    Thread[] threads = new Thread[2];
    for (int t = 0; t < 2; t++) {
      final String name = names[t];
      threads[t] = new Thread(() -> {
        try {
          // Set inside the thread, so each thread works as its own user.
          GlobalUser.set(new AdminUser(name));
          // The loop also stops early once either thread has recorded a failure.
          for (int i = 0; i < 200 && failure[0] == null; i++) {
            Properties p = new Properties();
            p.setProperty("d_method0", "d_email0");
            // Tags the address with the user and the pass, e.g. "first7@host", so the page check
            // can spot another user's address by its prefix.
            p.setProperty("d_emaild_to0", name + i + "@host");
            // The owner value proves that the profile read back belongs to this thread's user.
            p.setProperty("owner", name);
            SchedulerServlet.addPropertiesToUserProfile(p);
            XdoProfileService profile = XdoProfileServiceFactory.getInstance();
            assertEquals(name, profile.getValue("owner"));
            String page = NewScheduleRendererTest.schedulePage("/Samples/Employees/Employees.xdo");
            // "second" does not begin with "first" and "first" does not begin with "second", so a
            // page showing the other user's address fails here.
            assertTrue(page, page.contains("'d_emaild_to0').value='" + name));
          }
        } catch (Throwable e) {
          failure[0] = e;
        }
      });
    }
    for (Thread thread : threads) thread.start();
    // Joining the threads makes each thread's write to failure visible before it is checked.
    for (Thread thread : threads) thread.join();
    // Wraps the thread's Throwable so that its stack trace appears as the cause.
    if (failure[0] != null) throw new AssertionError(failure[0]);
  }

  /** A weekly schedule from a Friday to the Saturday after it, on Sundays only, would never run: it is refused. */
  @Test
  public void weekDaysOutsideTheActiveDatesAreRefused() throws Exception {
    ClassLoader cl = SchedulerServletTest.class.getClassLoader();
    HashMap<String, Object> attributes = new HashMap<String, Object>();
    // The session supplies the principal and the UI locale.
    attributes.put("_xdo_principal", new AdminUser("administrator"));
    attributes.put("_xuil", Locale.US);
    HashMap<String, String> form = new HashMap<String, String>();
    form.put("report_url", "/Samples/Employees/Employees.xdo");
    form.put("_xschurl", "?_xdo=%2FSamples%2FEmployees%2FEmployees.xdo&_xf=pdf&");
    form.put("stype", "repeating_weekly");
    // Sunday is the only week day chosen.
    form.put("repeating_weeklySUN", "on");
    form.put("repeating_weeklyhour", "03");
    form.put("repeating_weeklymin", "00");
    // Two consecutive days, described by the test as a Friday and the Saturday after it, so no
    // Sunday falls between them.
    form.put("repeating_weeklystart_date", "12/3/32");
    form.put("repeating_weeklyend_date", "12/4/32");
    HttpSession session = (HttpSession) Proxy.newProxyInstance(cl, new Class[] {HttpSession.class},
      (p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0]) : null);
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(cl, new Class[] {HttpServletRequest.class},
      (p, m, a) -> m.getName().equals("getParameter") ? form.get(a[0])
        : m.getName().equals("getSession") ? session
        : m.getName().equals("getLocale") ? Locale.US
        : m.getName().equals("getContextPath") ? "/xmlpserver"
        : m.getName().equals("getRequestURL") ? new StringBuffer("http://host/xmlpserver/servlet/scheduler") : null);
    // Real paths resolve under the temporary folder root.
    ServletContext context = (ServletContext) Proxy.newProxyInstance(cl, new Class[] {ServletContext.class},
      (p, m, a) -> m.getName().equals("getRealPath") ? tmp.getRoot() + (String) a[0] : null);
    try {
      // The servlet is never initialised with a config, so its context comes from this override;
      // the response is null, so the refusal has to come before any use of it.
      new SchedulerServlet() {
        public ServletContext getServletContext() {
          return context;
        }
      }.scheduleJob(request, null);
      fail("a Sunday schedule between a Friday and a Saturday was accepted");
    } catch (ProcessingException e) {
      // Compares the exact message.
      assertEquals("Selected week days are not within start and end date range.", e.getMessage());
    }
  }
}
