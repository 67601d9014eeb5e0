package oracle.apps.xdo.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import com.sun.net.httpserver.HttpServer;

import oracle.apps.xdo.servlet.ConfigHelperTest;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.security.SecurityHandler;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The servlets the layout builder calls besides the chart servlet: boilerplates, an XML URL's elements, XSLT. */
public class BuilderServletsTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void startWithRepositoryTemplate() throws Exception {
    ConfigHelperTest.startWithRepositoryTemplate(tmp);
  }

  @AfterClass
  public static void stop() {
    ConfigHelperTest.stop();
  }

  /** The shipped boilerplate is listed (op=getbps) and its layout downloaded by the listed value (op=dlbp). */
  @Test
  public void boilerplateIsListedAndDownloaded() throws Exception {
    GlobalUser.set(SecurityHandler.getHandler().createAdminUser());
    Map<String, String> params = new HashMap<String, String>();
    params.put("op", "getbps");
    String list = Boilerplate.getBoilerplateList(ChartServerTest.request(params, new byte[0]));
    assertEquals("{ \"system\": [{ \"name\": \"Header and Footer\", \"icon\": \"resource/designer/boilerplate/system.gif\","
      + " \"value\": \"Admin/Boilerplate/Header_and_Footer.xpt\"}], \"user\": []}", list);

    params.put("op", "dlbp");
    params.put("bp", "Admin/Boilerplate/Header_and_Footer.xpt");
    String xpt = new String(Boilerplate.getBoilerplate(params.get("bp")), "UTF-8");
    assertTrue(xpt, xpt.contains("<Report xptformat=\"1.0\">") && xpt.contains("<Body>"));

    // the user's own boilerplate named with a double quote is listed as valid JSON; a file of the admin folder that is
    // no boilerplate is not handed out
    File mine = new File(GlobalContext.getHomeFolder() + Boilerplate.getUserBoilerplateDir(), "Say_\"Hi\".xpt");
    mine.getParentFile().mkdirs();
    FileUtils.writeStringToFile(mine, "<Report/>", "UTF-8");
    list = Boilerplate.getBoilerplateList(ChartServerTest.request(params, new byte[0]));
    assertTrue(list, list.contains("{ \"name\": \"Say \\\"Hi\\\"\""));
    assertEquals(0, Boilerplate.getBoilerplate("Admin/Security/principals.xml").length);
  }

  /**
   * XMLServer hands the element tree of an XML/RSS URL, a tab per level, to the calling page's tree (A(cid, ...)).
   * The URL names this machine by its host name, which no proxy setting of the JVM passes by as it does localhost.
   */
  @Test
  public void elementsOfAnXmlUrlAreListedAsATree() throws Exception {
    InetAddress host = InetAddress.getLocalHost();
    HttpServer server = HttpServer.create(new InetSocketAddress(host, 0), 0);
    server.createContext("/feed.xml", x -> {
      byte[] rss = "<rss><channel><title>T</title><item><title>I</title></item></channel></rss>".getBytes("UTF-8");
      x.getResponseHeaders().set("Content-Type", "text/xml");
      x.sendResponseHeaders(200, rss.length);
      x.getResponseBody().write(rss);
      x.close();
    });
    server.start();
    try {
      Map<String, String> params = new HashMap<String, String>();
      params.put("cid", "fields");
      params.put("src", "http://" + host.getHostName() + ":" + server.getAddress().getPort() + "/feed.xml");
      ByteArrayOutputStream page = new ByteArrayOutputStream();
      HttpServletResponse response = ChartServerTest.response(page);
      new XMLServer().doGet(ChartServerTest.request(params, new byte[0]), response);
      response.getWriter().flush();
      assertTrue(page.toString("UTF-8"), page.toString("UTF-8").contains("\"rss\",\n\"\tchannel\",\n\"\t\ttitle\",\n\"\t\titem\",\n\"\t\t\ttitle\",\n]];\nA(\"fields\", c[0]);"));
    } finally {
      server.stop(0);
    }
  }

  /** XsltServer: the XML and XSL posted as multipart parts, the transformation's result returned. */
  @Test
  public void postedXmlIsTransformedWithThePostedXsl() throws Exception {
    String body = "--b1\r\nContent-Disposition: form-data; name=\"xml\"\r\n\r\n<ROWSET><ROW><A>1</A></ROW><ROW><A>2</A></ROW></ROWSET>"
      + "\r\n--b1\r\nContent-Disposition: form-data; name=\"xsl\"\r\n\r\n<xsl:stylesheet version=\"2.0\" "
      + "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"html\"/><xsl:template match=\"/\">"
      + "<p><xsl:value-of select=\"sum(//A)\"/></p></xsl:template></xsl:stylesheet>\r\n--b1--\r\n";
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("content-type", "multipart/form-data; boundary=b1");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new XsltServer().service(ChartServerTest.request(headers, body.getBytes("UTF-8")), ChartServerTest.response(out));
    assertEquals("<p>3</p>", out.toString("UTF-8").trim());

    // a line of two-byte characters longer than one read of the part keeps each character whole
    StringBuilder t = new StringBuilder();
    for (int i = 0; i < 1500; i++) t.append('\u00e9');
    body = "--b1\r\nContent-Disposition: form-data; name=\"xml\"\r\n\r\n<T>" + t + "</T>"
      + "\r\n--b1\r\nContent-Disposition: form-data; name=\"xsl\"\r\n\r\n<xsl:stylesheet version=\"2.0\" "
      + "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"html\"/><xsl:template match=\"/\">"
      + "<p><xsl:value-of select=\"translate(/T, '\u00e9', '')\"/>.<xsl:value-of select=\"string-length(/T)\"/></p>"
      + "</xsl:template></xsl:stylesheet>\r\n--b1--\r\n";
    out = new ByteArrayOutputStream();
    new XsltServer().service(ChartServerTest.request(headers, body.getBytes("UTF-8")), ChartServerTest.response(out));
    assertEquals("<p>.1500</p>", out.toString("UTF-8").trim());
  }
}
