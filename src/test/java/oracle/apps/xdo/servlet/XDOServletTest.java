/*
 * Starts a repository from the template and copies the samples into a folder named P+Q and into a
 * Latin folder configured for ISO-8859-1 HTML, then drives XDOServlet and ReportView with proxy
 * requests. Most tests fetch a viewer page, pull a URL out of its HTML with a regular expression,
 * and request that URL in turn to check that it reaches the report's data. All requests share one
 * static session map, so attributes set by one servlet call can be read by later calls and by
 * assertions. The last test calls ReportImpl.writeHTML directly on a page sized so that a two-byte
 * character lies across byte 10000.
 */
package oracle.apps.xdo.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.online.ChartServerTest;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.ui.ReportView;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The viewer of a report in a folder named "P+Q": its document frame, its Edit link and the embedded viewer's Export reach that report. */
public class XDOServletTest {
  /**
   * Class rule, so one repository is shared by all tests and removed after the last.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Backs the proxy session of every request; static so attributes persist across requests, which
   * lets the Edit-link test read what ReportView stored.
   */
  private static final Map<String, Object> session = new HashMap<String, Object>();

  @BeforeClass
  public static void start() throws Exception {
    File repo = ConfigHelperTest.startWithRepositoryTemplate(tmp);
    // In a URI the + of P+Q must be %2B, and the catalog link encodes that percent again as %252B.
    FileUtils.copyDirectory(new File(repo, "Reports/Samples"), new File(repo, "Reports/P+Q"));
    // A copy whose HTML the report's runtime configuration writes in ISO-8859-1, with a title that charset holds.
    File latin = new File(repo, "Reports/Latin/Employees");
    FileUtils.copyDirectory(new File(repo, "Reports/Samples/Employees"), latin);
    File layout = new File(latin, "Employees.xsl");
    // Only the layout's title text changes; the file stays UTF-8, and the report's xdo.cfg decides
    // the output charset.
    Files.write(layout.toPath(), new String(Files.readAllBytes(layout.toPath()), "UTF-8")
      .replace(">Employees<", ">Employ\u00e9s<").getBytes("UTF-8"));
    Files.write(new File(latin, "xdo.cfg").toPath(), ("<config xmlns=\"http://xmlns.oracle.com/oxp/config/\" version=\"1.0.0\"><properties>"
      + "<property name=\"html-output-charset\">ISO-8859-1</property></properties></config>").getBytes("UTF-8"));
    // Every servlet call runs with an admin user set on GlobalUser.
    GlobalUser.set(SecurityHandler.getHandler().createAdminUser());
  }

  @AfterClass
  public static void stop() {
    ConfigHelperTest.stop();
  }

  /**
   * Runs the servlet on a request as the container gives it (URI as sent, servlet path and the
   * query's parameters decoded once); returns the response body.
   */
  private static String get(HttpServlet servlet, String uri, String servletPath, String query) throws Exception {
    return ChartServerTest.serve(servlet, request(uri, servletPath, query));
  }

  /**
   * The proxy answers a fixed set of request methods from the given values; every other method
   * returns null.
   */
  private static HttpServletRequest request(String uri, String servletPath, String query) throws Exception {
    Map<String, String> params = new HashMap<String, String>();
    // Each name and value is decoded once, as a container would; pairs without "=" or with an
    // empty name are dropped, and a repeated name keeps its last value.
    for (String pair : query.split("&"))
      if (pair.indexOf('=') > 0)
        params.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
                   URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
    ClassLoader cl = XDOServletTest.class.getClassLoader();
    // Session proxy: setAttribute and getAttribute go to the shared map; any other session call
    // returns null.
    HttpSession s = (HttpSession) Proxy.newProxyInstance(cl, new Class[] {HttpSession.class},
      (p, m, a) -> m.getName().equals("setAttribute") ? session.put((String) a[0], a[1])
        : m.getName().equals("getAttribute") ? session.get(a[0]) : null);
    return (HttpServletRequest) Proxy.newProxyInstance(cl, new Class[] {HttpServletRequest.class},
      (p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0])
        : m.getName().equals("getParameterValues") ? (params.containsKey(a[0]) ? new String[] {params.get(a[0])} : null)
        : m.getName().equals("getParameterNames") ? Collections.enumeration(params.keySet())
        : m.getName().equals("getAttributeNames") ? Collections.emptyEnumeration()
        : m.getName().equals("getSession") ? s
        : m.getName().equals("getServletPath") ? servletPath
        : m.getName().equals("getRequestURI") ? uri
        : m.getName().equals("getRequestURL") ? new StringBuffer("http://host" + uri)
        : m.getName().equals("getContextPath") ? "/xmlpserver"
        : m.getName().equals("getLocale") ? Locale.US
        : m.getName().equals("getMethod") ? "GET"
        : m.getName().equals("getHeader") ? ("User-Agent".equals(a[0]) ? "Mozilla/5.0" : null)
        : m.getName().equals("getServerPort") ? (Object) 80 : null);
  }

  @Test
  public void viewerFrameAndEditLinkReachTheReport() throws Exception {
    // the catalog's link to the report: /xmlpserver/P%252BQ/Employees/Employees.xdo
    String page = get(new XDOServlet(), "/xmlpserver/P%252BQ/Employees/Employees.xdo", "/P%2BQ/Employees/Employees.xdo", "_xf=html");

    // The html viewer embeds the document in a frame whose src points at /servlet/xdo; group 1 is
    // its query string.
    Matcher frame = Pattern.compile("src=\"/xmlpserver/servlet/xdo\\?([^\"]*)\"").matcher(page);
    assertTrue(page, frame.find());
    // The query sits in an HTML attribute, so &amp; is turned back into & before the query is
    // sent.
    String document = get(new XDOServlet(), "/xmlpserver/servlet/xdo", "/servlet/xdo", frame.group(1).replace("&amp;", "&"));
    assertTrue(document, document.contains("Alice Adams"));

    // The separator after e=1 may appear escaped or plain, hence the optional "amp;"; group 1 is
    // the whole query.
    Matcher edit = Pattern.compile("/xmlpserver/servlet/report\\?(e=1&(amp;)?r=[^\"]*)\"").matcher(page);
    assertTrue(page, edit.find());
    // ReportView.init needs a ServletConfig whose context answers null to every call.
    ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] {ServletContext.class}, (p, m, a) -> null);
    ReportView view = new ReportView();
    view.init((ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ServletConfig.class},
      (p, m, a) -> m.getName().equals("getServletContext") ? context : null));
    get(view, "/xmlpserver/servlet/report", "/servlet/report", edit.group(1).replace("&amp;", "&"));
    // ReportView stores the report path in the session under _xdo_navigator_r; it must be fully
    // decoded, with + kept as a plus.
    assertEquals("/P+Q/Employees/Employees.xdo", session.get("_xdo_navigator_r"));
  }

  @Test
  public void embeddedViewerExportsTheReport() throws Exception {
    // With _xmode=1 the page is the embedded viewer, whose Export button calls exportReport with
    // the form name and a target URI.
    String page = get(new XDOServlet(), "/xmlpserver/P%252BQ/Employees/Employees.xdo", "/P%2BQ/Employees/Employees.xdo", "_xmode=1&_xf=html");

    Matcher export = Pattern.compile("exportReport\\('xdoRptForm', '([^']*)'\\)").matcher(page);
    assertTrue(page, export.find());
    String uri = export.group(1).replace("\\u0025", "%");
    // the Export button posts the viewer's form, with _xpt=1, to that URI (its JavaScript string read as the browser does)
    String document = get(new XDOServlet(), uri, URLDecoder.decode(uri.replace("+", "%2B"), "UTF-8").substring("/xmlpserver".length()),
      "_xpt=1&_xf=html&_xmode=1&_xdo=%2FP%2BQ%2FEmployees%2FEmployees.xdo");
    assertTrue(document, document.contains("Alice Adams"));
  }

  @Test
  public void documentFrameIsWrittenInTheConfiguredHtmlCharset() throws Exception {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // Calling service directly with a byte-collecting response lets the raw bytes be decoded in
    // the charset under test.
    HttpServletResponse response = ChartServerTest.response(body);
    new XDOServlet().service(request("/xmlpserver/servlet/xdo", "/servlet/xdo",
      "_xpt=0&_xf=html&_xdo=%2FLatin%2FEmployees%2FEmployees.xdo"), response);
    // Flush so that buffered output reaches body before it is read.
    response.getOutputStream().flush();
    // If the page were UTF-8, é would be two bytes and would read as two characters here, failing
    // the title check.
    String document = body.toString("ISO-8859-1");
    assertTrue(document, document.contains("charset=ISO-8859-1"));
    assertTrue(document, document.contains(">Employ\u00e9s<"));
  }

  @Test
  public void htmlHeadKeepsACharacterCutByTheReadChunk() throws Exception {
    // the UTF-8 bytes of the \u00e9 in the title are bytes 10000 and 10001 of the page
    String head = "<html><head><title>";
    StringBuilder page = new StringBuilder(head);
    // The head's 19 ASCII characters plus 9980 'a's make 9999 bytes, so é's two UTF-8 bytes sit at
    // zero-based offsets 9999 and 10000.
    for (int i = head.length(); i < 9999; i++)
      page.append('a');
    page.append("\u00e9</title></head><body>x</body></html>");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // writeHTML is called on a sample report with the prepared page as input stream, without the
    // servlet.
    ReportImpl report = (ReportImpl) ReportRepository.getReport("/Samples/Employees/Employees.xdo");
    report.writeHTML(out, new ByteArrayInputStream(page.toString().getBytes("UTF-8")),
      new HttpReportRequest(request("/xmlpserver/servlet/xdo", "/servlet/xdo", "_xf=html")));
    String written = out.toString("UTF-8");
    // writeHTML adds a BASE HREF right after </title>; the é must come through whole just before
    // it, and the failure message shows the text around the cut.
    assertTrue(written.substring(9990, 10010), written.contains("a\u00e9</title><BASE HREF="));
  }
}
