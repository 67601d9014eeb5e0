package oracle.apps.xdo.servlet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.online.ChartServerTest;
import oracle.apps.xdo.servlet.ConfigHelperTest;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.security.SchedulerUser;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.layout.StackLayoutBean;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Reports page opens the folder its f parameter names, as the container decoded it; the accessible tree and the
 * Schedule and Send pages' breadcrumb and the viewer's link a folder named "P+Q%" encoded as its receiver decodes it.
 */
public class ReportViewTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void start() throws Exception {
    File repo = ConfigHelperTest.startWithRepositoryTemplate(tmp);
    FileUtils.copyDirectory(new File(repo, "Reports/Samples"), new File(repo, "Reports/P+Q%"));
    ConfigHelperTest.openCatalog();
  }

  @AfterClass
  public static void stop() {
    ConfigHelperTest.stop();
  }

  @Test
  public void opensTheFolderNamedByF() throws Exception {
    Map<String, Object> attributes = new HashMap<String, Object>();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    view("/P+Q%", attributes, body);

    assertEquals("/P+Q%", attributes.get("_xdo_navigator_f"));
    assertTrue(body.toString("UTF-8"), body.toString("UTF-8").contains("navigator.jsp?f=%2FP%2BQ%25"));
  }

  /** Runs ReportView on the folder f; gives the page it forwarded to, "" when none. */
  private static String view(String f, Map<String, Object> attributes, ByteArrayOutputStream body) throws Exception {
    ClassLoader cl = ReportViewTest.class.getClassLoader();
    HttpSession session = (HttpSession) Proxy.newProxyInstance(cl, new Class[] {HttpSession.class},
      (p, m, a) -> m.getName().equals("setAttribute") ? attributes.put((String) a[0], a[1])
        : m.getName().equals("getAttribute") ? attributes.get(a[0]) : null);
    StringBuilder forwarded = new StringBuilder();
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(cl, new Class[] {HttpServletRequest.class},
      (p, m, a) -> m.getName().equals("getParameter") ? ("f".equals(a[0]) ? f : null)
        : m.getName().equals("getSession") ? session
        : m.getName().equals("getContextPath") ? "/xmlpserver"
        : m.getName().equals("getLocale") ? Locale.US
        : m.getName().equals("getRequestDispatcher") ? Proxy.newProxyInstance(cl, new Class[] {RequestDispatcher.class},
            (q, n, b) -> forwarded.append(a[0]))
        : m.getName().equals("getRequestURL") ? new StringBuffer("http://host/xmlpserver/servlet/report") : null);
    HttpServletResponse response = ChartServerTest.response(body);
    ServletContext context = (ServletContext) Proxy.newProxyInstance(cl, new Class[] {ServletContext.class},
      (p, m, a) -> null);
    ReportView view = new ReportView();
    view.init((ServletConfig) Proxy.newProxyInstance(cl, new Class[] {ServletConfig.class},
      (p, m, a) -> m.getName().equals("getServletContext") ? context : null));
    view.doGet(request, response);
    response.getWriter().flush();
    return forwarded.toString();
  }

  /** A user opens his own folder; the folder of another user whose name begins with his own is denied. */
  @Test
  public void opensOnlyTheUsersOwnHome() throws Exception {
    XDOPrincipal admin = (XDOPrincipal) GlobalUser.get();
    GlobalUser.set(new SchedulerUser("bob"));
    try {
      for (String folder : new String[] {"/~bob", "/~bobby"})
        assertEquals(folder, "/~bob".equals(folder) ? "" : "/deny.jsp",
          view(folder, new HashMap<String, Object>(), new ByteArrayOutputStream()));
    } finally {
      GlobalUser.set(admin);
    }
  }

  /** The accessible catalog tree links a report encoded twice, as the catalog's View link. */
  @Test
  public void treeLinksAReportEncodedTwice() throws Exception {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    HttpServletResponse response = ChartServerTest.response(body);
    TreeView.getInstance().render(new HttpServletRequestWrapper(ChartServerTest.request(new HashMap<String, String>(), new byte[0])) {
      public StringBuffer getRequestURL() {
        return new StringBuffer("http://host/xmlpserver/servlet/report");
      }
    }, response, null);
    response.getWriter().flush();
    String page = body.toString("UTF-8");
    assertTrue(page, page.contains("/P%252BQ%2525/Employees/Employees.xdo\""));
  }

  /**
   * Both breadcrumbs link the folder URL-encoded once, left-to-right and right-to-left, as the Reports page takes f;
   * the report's breadcrumb (viewer, Edit, History) shows a folder named with markup characters as typed.
   */
  @Test
  public void breadcrumbEncodesTheFolderLink() throws Exception {
    for (int direction : new int[] {0, 2}) {
      HttpServletRequest request = ChartServerTest.request(new HashMap<String, String>(), new byte[0]);
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      HttpServletResponse response = ChartServerTest.response(body);
      StackLayoutBean page = new StackLayoutBean();
      RootRenderer.buildReportBreadCrumb(request, page, "/P+Q%/Employees/Employees.xdo", "/xmlpserver",
                                         (XDOPrincipal) GlobalUser.get(), 2, direction);
      ServletRenderingContext context = new ServletRenderingContext(request, response, null);
      page.addIndexedChild(UIUtils.buildReportBreadCrumbAndLinks(request, "/P+Q%/Employees/Employees.xdo", "/xmlpserver",
                                                              (XDOPrincipal) GlobalUser.get(), direction, UIUtils.SCHEDULE_REPORT_PAGE));
      page.addIndexedChild(UIUtils.buildReportBreadCrumbAndLinks(request, "/~b+ob/P+Q%/Employees/Employees.xdo",
                                                              "/xmlpserver", (XDOPrincipal) GlobalUser.get(), direction, UIUtils.SCHEDULE_REPORT_PAGE));
      for (String path : new String[] {"/A <i> B/R/R.xdo", "/~b/A <i> B/R/R.xdo"}) {
        page.addIndexedChild(UIUtils.buildReportBreadCrumbAndLinks(request, path, "/xmlpserver",
                                                                (XDOPrincipal) GlobalUser.get(), direction, UIUtils.SCHEDULE_REPORT_PAGE));
      }
      page.render(context);
      context.finishResponse();
      response.getWriter().flush();
      assertTrue(body.toString("UTF-8"), body.toString("UTF-8").contains("/servlet/report?f=/P%2BQ%25'"));
      assertTrue(body.toString("UTF-8"), body.toString("UTF-8").contains("/servlet/report?f=%2FP%2BQ%25'"));
      // another user's folder: Users, then the user (its folder encoded as well), in the reading direction
      String html = body.toString("UTF-8");
      assertTrue(html, html.contains("f=%2F%7Eb%2Bob\""));
      assertTrue(html, html.indexOf("f=userhome") < html.indexOf("f=%2F%7Eb%2Bob\"") == (direction != 2));
      assertEquals(html, 2, html.split(">A &lt;i&gt; B</a>", -1).length - 1);
    }
  }

  /** A folder named with markup characters is shown as typed in the catalog's breadcrumb, in both directions. */
  @Test
  public void breadcrumbShowsAFolderNameAsTyped() throws Exception {
    for (int direction : new int[] {0, 2}) {
      String html = UIUtils.buildNavBreadCrumb(ChartServerTest.request(new HashMap<String, String>(), new byte[0]),
                                               "/A <i> B/C", "/xmlpserver", direction);
      assertTrue(html, html.contains(">A &lt;i&gt; B</a>"));
    }
  }
}
