/*
 * Builds a temporary repository with file-based report definitions and points GlobalContext at it
 * once per class. Each test then drives the Report servlet through proxy request and response
 * objects. Before each test an admin user is signed in; the helper get records the status passed
 * to sendError, the type passed to setContentType and the bytes written to the output stream. The
 * tests cover PDF and HTML output, cached documents keyed by layout and by translation, and the
 * status codes for bad, unknown, failing and forbidden requests.
 */
package oracle.apps.xdo.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.security.GuestUser;
import oracle.apps.xdo.servlet.security.SecurityHandler;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The REST report download: the document with its type, and the status codes of its error paths. */
public class ReportTest {

  @BeforeClass
  public static void setUp() throws Exception {
    Path repo = Files.createTempDirectory("xdo-repo");
    // Working on a copy keeps every file written below out of the checked-in repository folder.
    FileUtils.copyDirectory(new File("repository"), repo.toFile());
    write(repo.resolve("data/emp.xml"), "<ROWSET><ROW><NAME>ANN</NAME></ROW><ROW><NAME>BOB</NAME></ROW></ROWSET>");
    // The files data source resolves names such as emp.xml against the data folder, which every
    // report's data set uses.
    write(repo.resolve("Admin/DataSource/datasources.xml"), "<dataSources><dataSource name=\"files\"><file><path>"
      + repo.resolve("data") + "</path></file></dataSource></dataSources>");
    // The broken report names a template file it does not have.
    for (String name : new String[] {"Emp", "Broken"}) {
      // Emp and Broken differ only in the template url, so any difference in outcome comes from
      // the layout file alone; only Emp.xsl is written.
      write(repo.resolve("Reports/" + name + "/" + name + ".xdo"), "<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\">"
        + "<dataModel defaultDataSet=\"d\"><dataSet id=\"d\"><file dataSourceRef=\"files\">emp.xml</file></dataSet></dataModel>"
        + "<templates default=\"Main\"><template label=\"Main\" url=\"" + name + ".xsl\" type=\"xslfo\" outputFormat=\"pdf,html\"/>"
        + "</templates></report>");
    }
    // An XSL-FO layout that prints one block per NAME element, so the output holds ANN and BOB.
    write(repo.resolve("Reports/Emp/Emp.xsl"), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
      + " xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><xsl:template match=\"/\"><fo:root><fo:layout-master-set>"
      + "<fo:simple-page-master master-name=\"p\"><fo:region-body/></fo:simple-page-master></fo:layout-master-set>"
      + "<fo:page-sequence master-reference=\"p\"><fo:flow flow-name=\"xsl-region-body\"><xsl:for-each select=\"//NAME\">"
      + "<fo:block><xsl:value-of select=\".\"/></fo:block></xsl:for-each></fo:flow></fo:page-sequence></fo:root></xsl:template></xsl:stylesheet>");
    // A cached report with two layouts of the same time: the names, and each name after COUNT.
    String names = new String(Files.readAllBytes(repo.resolve("Reports/Emp/Emp.xsl")), "UTF-8");
    write(repo.resolve("Reports/Cached/Cached.xdo"), "<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\">"
      + "<properties><property name=\"cacheDocument\" value=\"true\"/></properties>"
      + "<dataModel defaultDataSet=\"d\"><dataSet id=\"d\"><file dataSourceRef=\"files\">emp.xml</file></dataSet></dataModel>"
      + "<templates default=\"Names\"><template label=\"Names\" url=\"Names.xsl\" type=\"xslfo\" outputFormat=\"html\"/>"
      + "<template label=\"Count\" url=\"Count.xsl\" type=\"xslfo\" outputFormat=\"html\"/></templates></report>");
    write(repo.resolve("Reports/Cached/Names.xsl"), names);
    write(repo.resolve("Reports/Cached/Count.xsl"), names.replace("select=\"//NAME\">", "select=\"//NAME\">COUNT "));
    // Both layouts share one modification time, so only the chosen layout itself can make their
    // cached documents differ.
    for (String layout : new String[] {"Names", "Count"})
      Files.setLastModifiedTime(repo.resolve("Reports/Cached/" + layout + ".xsl"), FileTime.fromMillis(1500000000000L));
    // An RTF layout with a French translation, cached by default.
    write(repo.resolve("Reports/Tr/Tr.xdo"), "<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\">"
      + "<dataModel defaultDataSet=\"d\"><dataSet id=\"d\"><file dataSourceRef=\"files\">emp.xml</file></dataSet></dataModel>"
      + "<templates default=\"Main\"><template label=\"Main\" url=\"Main.rtf\" type=\"rtf\" outputFormat=\"html\"/>"
      + "</templates></report>");
    // A minimal RTF template whose only text is Hello, which the French XLIFF maps to another
    // word.
    write(repo.resolve("Reports/Tr/Main.rtf"), "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\n\\pard Hello\\par\n}");
    // The first translation, Bonjour, gets a fixed earlier time; cachedReportFollowsItsTranslation
    // later writes Salut with a later one.
    translate(repo, "Bonjour", 1500000000000L);
    // Kept so a test can rewrite the translation after setup.
    s_repo = repo;
    Path root = Files.createTempDirectory("xdo-root");
    Files.createDirectories(root.resolve("xdo/cache"));
    Files.createDirectories(root.resolve("xdo/tmp"));
    // The root path gets a trailing slash and holds the xdo/cache and xdo/tmp folders created just
    // above.
    SystemProperties.setProperty("APPLICATION_ROOT_PATH", root + "/");
    // The config's single file resource makes the copied repository the one reports are read from.
    GlobalContext.init(new ByteArrayInputStream(("<xmlpConfig xmlns=\"http://xmlns.oracle.com/oxp/xmlp\">"
      + "<resource><file path=\"" + repo.toAbsolutePath() + "\"/></resource></xmlpConfig>").getBytes("UTF-8")));
  }

  @Before
  public void signIn() {
    // Runs before each test because errorPathsGiveTheirStatusCodes switches GlobalUser to a guest;
    // without it, a later test could run as that guest and get 403.
    GlobalUser.set(SecurityHandler.getHandler().createAdminUser());
  }

  private static Path s_repo;

  /**
   * Writes the French XLIFF for the Tr layout, with one unit mapping Hello to target, then sets
   * the file's time; each call passes its own time so a test can present the translation as
   * changed.
   */
  private static void translate(Path repo, String target, long time) throws Exception {
    Path xlf = repo.resolve("Reports/Tr/Main_fr.xlf");
    write(xlf, "<xliff version=\"1.0\"><file source-language=\"en-US\" target-language=\"fr\"><body>"
      + "<trans-unit id=\"a\"><source>Hello</source><target>" + target + "</target></trans-unit></body></file></xliff>");
    Files.setLastModifiedTime(xlf, FileTime.fromMillis(time));
  }

  private static void write(Path p, String text) throws Exception {
    Files.createDirectories(p.getParent());
    Files.write(p, text.getBytes("UTF-8"));
  }

  /** Runs the servlet on a request with the given parameters; returns status, content type and body. */
  private static Object[] get(String xdo, String params) throws Exception {
    Map<String, String> parameters = new HashMap<String, String>();
    // _xdo carries the report path and _params the report options such as _xf, _xt and _xl; a null
    // is stored as given.
    parameters.put("_xdo", xdo);
    parameters.put("_params", params);
    Map<String, Object> result = new HashMap<String, Object>();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // The status stays 200 unless the servlet calls sendError, which overwrites it.
    result.put("status", HttpServletResponse.SC_OK);
    // The request proxy answers only getParameter, getLocale with US, and getSession; the session
    // proxy returns null for every call, as does the request for any other method.
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(ReportTest.class.getClassLoader(),
      new Class[] {HttpServletRequest.class}, (proxy, m, args) ->
        m.getName().equals("getParameter") ? parameters.get(args[0])
        : m.getName().equals("getLocale") ? Locale.US
        : m.getName().equals("getSession") ? Proxy.newProxyInstance(ReportTest.class.getClassLoader(),
            new Class[] {HttpSession.class}, (p, n, a) -> null) : null);
    // Collects the body in memory; isReady is always true, so writes never wait.
    ServletOutputStream out = new ServletOutputStream() {
      public void write(int b) { body.write(b); }
      public boolean isReady() { return true; }
      public void setWriteListener(WriteListener l) { }
    };
    HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(ReportTest.class.getClassLoader(),
      new Class[] {HttpServletResponse.class}, (proxy, m, args) -> {
        if (m.getName().equals("sendError")) result.put("status", args[0]);
        else if (m.getName().equals("setContentType")) result.put("type", args[0]);
        else if (m.getName().equals("getOutputStream")) return out;
        // Boolean-returning methods get false, since a null result for a primitive return type
        // would throw from the proxy.
        return m.getReturnType() == boolean.class ? (Object) false : null;
      });
    new Report().doGet(request, response);
    // ISO-8859-1 maps each byte to one char, so the binary PDF bytes survive and
    // startsWith("%PDF") can check them.
    return new Object[] {result.get("status"), result.get("type"), body.toString("ISO-8859-1")};
  }

  @Test
  public void givesTheReportInTheFormatAsked() throws Exception {
    Object[] pdf = get("/Emp/Emp.xdo", "_xf=pdf");
    assertEquals(HttpServletResponse.SC_OK, pdf[0]);
    assertEquals("application/pdf", pdf[1]);
    assertTrue(((String) pdf[2]).startsWith("%PDF"));
    // The extra P_UNUSED parameter must not stop the run or change the content type.
    Object[] html = get("/Emp/Emp.xdo", "_xf=html&P_UNUSED=1");
    assertTrue((String) html[1], ((String) html[1]).startsWith("text/html"));
    assertTrue((String) html[2], ((String) html[2]).contains("BOB"));
  }

  /** A cached document is kept per layout: the same request in another layout is made anew. */
  @Test
  public void cachedReportGivesTheLayoutAsked() throws Exception {
    String names = (String) get("/Cached/Cached.xdo", "_xf=html&_xt=Names")[2];
    assertTrue(names, names.contains("BOB") && !names.contains("COUNT"));
    // Sent right after the Names request with the same report and format, so a cache keyed without
    // the layout would return the Names body and fail the check.
    String count = (String) get("/Cached/Cached.xdo", "_xf=html&_xt=Count")[2];
    assertTrue(count, count.contains("COUNT"));
  }

  /** A cached document in a locale is made anew when the translation of its layout changes. */
  @Test
  public void cachedReportFollowsItsTranslation() throws Exception {
    String before = (String) get("/Tr/Tr.xdo", "_xf=html&_xl=fr_FR")[2];
    assertTrue(before, before.contains("Bonjour"));
    // Between two identical requests the translation changes to Salut with a later time.
    translate(s_repo, "Salut", 1600000000000L);
    String after = (String) get("/Tr/Tr.xdo", "_xf=html&_xl=fr_FR")[2];
    assertTrue(after, after.contains("Salut"));
  }

  @Test
  public void errorPathsGiveTheirStatusCodes() throws Exception {
    // A blank path with no parameters gives 400, an unknown report 404, and a report whose layout
    // file is absent 500.
    assertEquals(HttpServletResponse.SC_BAD_REQUEST, get(" ", null)[0]);
    assertEquals(HttpServletResponse.SC_NOT_FOUND, get("/Nothing/Nothing.xdo", "_xf=pdf")[0]);
    assertEquals(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, get("/Broken/Broken.xdo", "_xf=pdf")[0]);
    // Set last; signIn restores the admin user before the next test.
    GlobalUser.set(new GuestUser());
    assertEquals(HttpServletResponse.SC_FORBIDDEN, get("/Emp/Emp.xdo", "_xf=pdf")[0]);
  }
}
