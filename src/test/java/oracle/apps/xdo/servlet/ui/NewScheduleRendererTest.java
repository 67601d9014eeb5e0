package oracle.apps.xdo.servlet.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.online.ChartServerTest;
import oracle.apps.xdo.servlet.ConfigHelperTest;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.config.delivery.CUPSServerData;
import oracle.apps.xdo.servlet.ui.scheduler.ScheduleUIUtil;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.layout.StackLayoutBean;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Schedule page of a report that defines bursting. */
public class NewScheduleRendererTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void start() throws Exception {
    File repo = ConfigHelperTest.startWithRepositoryTemplate(tmp);
    File samples = new File(repo, "Reports/Samples/Employees");
    File burst = new File(repo, "Reports/Samples/Burst");
    FileUtils.copyFile(new File(samples, "Employees.xsl"), new File(burst, "Burst.xsl"));
    FileUtils.writeStringToFile(new File(burst, "Burst.xdo"),
      "<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\"><dataModel defaultDataSet=\"d\">"
      + "<dataSet id=\"d\"><file dataSourceRef=\"Samples\">employees.xml</file></dataSet></dataModel>"
      + "<templates default=\"Burst\"><template label=\"Burst\" url=\"Burst.xsl\" type=\"xslfo\" outputFormat=\"pdf\"/></templates>"
      + "<burst enabled=\"true\"><sql dataSourceRef=\"Samples\">select 1 from dual</sql>"
      + "<property name=\"BURSTING_NODE\" value=\"EMPLOYEE\"/></burst></report>", "UTF-8");
    FileUtils.writeStringToFile(new File(repo, "Admin/Delivery/xdodelivery.cfg"), "<config><servers>"
      + "<server name=\"Ann's printer\" type=\"ipp_printer\"><uri>ipp://h/p</uri>"
      + "<filter>oracle.apps.xdo.delivery.filter.PDF2PSFilterImpl</filter></server>"
      + "<server name=\"Tom's hook\" type=\"http\"><uri>http://h/n</uri>"
      + "<username>tom</username><password>hook-secret</password></server></servers></config>", "UTF-8");
    ConfigHelperTest.openCatalog();
  }

  @AfterClass
  public static void stop() {
    ConfigHelperTest.stop();
  }

  /**
   * Every element of the page the Burst Report box's script shows, hides or clears is on the page, so the
   * script runs to its end.
   */
  @Test
  public void theBurstReportBoxFindsEachElementItSwitches() throws Exception {
    String page = schedulePage("/Samples/Burst/Burst.xdo");
    Matcher box = Pattern.compile("<input[^>]*id=\"is_bursting\"[^>]*>").matcher(page);
    assertTrue(page, box.find());
    Matcher id = Pattern.compile("getElementById\\(&#39;([^&]*)&#39;\\)|getElementById\\('([^']*)'\\)").matcher(box.group());
    int found = 0;
    while (id.find()) {
      String name = id.group(1) != null ? id.group(1) : id.group(2);
      // the destinations' own elements (name and number) depend on the delivery servers configured
      if (name.indexOf('\'') >= 0 || name.indexOf('+') >= 0 || name.matches(".*\\d"))
        continue;
      assertTrue(name, page.contains("id=\"" + name + "\""));
      found++;
    }
    assertTrue(box.group(), found > 0);
  }

  /** Printer, CUPS and HTTP server names with an apostrophe are written into the page's scripts escaped, so they run. */
  @Test
  public void serverNamesWithAnApostropheAreEscapedInThePageScripts() throws Exception {
    CUPSServerData cups = new CUPSServerData();
    cups.setNewName("Bo's CUPS");
    GlobalContext.getConfigProvider().getCUPSConfig().addServer(cups);
    String page = schedulePage("/Samples/Burst/Burst.xdo");
    for (String name : new String[] {"Ann\\'s printer", "Bo\\'s CUPS", "Tom\\'s hook"})
      assertTrue(name, page.contains("'" + name + "'"));
    assertTrue(page, page.contains("serverFilters['Ann\\'s printer']"));
  }

  /** The HTTP notification server's stored username and password are not written into the page for the user to read. */
  @Test
  public void theStoredHttpServerPasswordIsNotInThePage() throws Exception {
    String page = schedulePage("/Samples/Burst/Burst.xdo");
    assertTrue(page, page.contains("http_notification_server"));
    assertFalse(page, page.contains("hook-secret") || page.contains("'tom'"));
  }

  /** The Report Formatting Time Zone preselects the zone saved in Preferences alone, though Chile Time is also a name at -3 hours. */
  @Test
  public void theSavedTimeZoneIsTheOnlyOneSelected() throws Exception {
    inSession.put("_xtz", "America/Santiago");
    String tz = schedulePage("/Samples/Burst/Burst.xdo");
    inSession.clear();
    tz = tz.substring(tz.indexOf("name=\"job_tz\""));
    tz = tz.substring(0, tz.indexOf("</select>"));
    assertTrue(tz, tz.contains("\"America/Santiago\" selected") && tz.indexOf(" selected") == tz.lastIndexOf(" selected"));
  }

  /** Values the Schedule page finds in the user's session besides the user. */
  static final HashMap<String, Object> inSession = new HashMap<String, Object>();

  /**
   * The Schedule page of the report as the signed-in user opens it, without its header, followed by the onload
   * script that fills its form from the user's profile.
   */
  public static String schedulePage(final String report) throws Exception {
    ClassLoader cl = NewScheduleRendererTest.class.getClassLoader();
    final HashMap<String, Object> attributes = new HashMap<String, Object>(inSession);
    attributes.put("_xdo_principal", GlobalUser.get());
    final HttpSession session = (HttpSession) Proxy.newProxyInstance(cl, new Class[] {HttpSession.class},
      (p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0]) : null);
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(cl, new Class[] {HttpServletRequest.class},
      (p, m, a) -> m.getName().equals("getParameter") ? ("report_url".equals(a[0]) || "_xdo".equals(a[0]) ? report : null)
        : m.getName().equals("getSession") ? session
        : m.getName().equals("getContextPath") ? "/xmlpserver"
        : m.getName().equals("getLocale") ? Locale.US
        : m.getName().equals("getRequestURL") ? new StringBuffer("http://host/xmlpserver/servlet/newschedule")
        : m.getName().equals("getRequestURI") ? "/xmlpserver/servlet/newschedule"
        : m.getReturnType() == Enumeration.class ? Collections.emptyEnumeration()
        : m.getReturnType() == int.class ? 80 : null);
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    HttpServletResponse response = ChartServerTest.response(body);
    // the page's two parts holding the box and what it switches: the schedule form, then the
    // template and format under the parameters (the page itself also asks the scheduler for the
    // report's jobs, which is not started here)
    ReportContext ctx = ReportRepository.getReport(report).getReportContext();
    HttpReportRequest reportRequest = new HttpReportRequest(request);
    StackLayoutBean page = new StackLayoutBean();
    page.addIndexedChild(ScheduleUIUtil.getScheduleUI(request, response, null, ctx, reportRequest, true));
    String onload = ScheduleUIUtil.generateSchedulerOnloadScript(request);
    new NewScheduleRenderer().addFooter(page, reportRequest, request, ctx, 1);
    ServletRenderingContext context = new ServletRenderingContext(request, response, null);
    context.setLocaleContext(new LocaleContext(Locale.US));
    page.render(context);
    response.getWriter().flush();
    return body.toString("UTF-8") + onload;
  }
}
