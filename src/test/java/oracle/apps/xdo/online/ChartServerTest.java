/*
 * Draws charts through ChartServer and reads back the PNG it returns, using servlet requests and
 * responses built with java.lang.reflect.Proxy. request and response are public so other tests in
 * the package call them. Their proxies answer only the methods named in their handlers, and any
 * other call returns null. The class-rule folder backs ConfigHelperTest's repository setup, which
 * starts once before the tests and stops after them.
 */
package oracle.apps.xdo.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.ReadListener;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.ConfigHelperTest;
import oracle.apps.xdo.servlet.TemporaryStorage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChartServerTest {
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

  /**
   * A request answering getParameter and getHeader from values, getInputStream with body and
   * getSession with a session whose context is the webapp folder.
   */
  public static HttpServletRequest request(final Map<String, String> values, byte[] body) {
    // The body is read byte by byte, and isFinished turns true once all bytes are consumed. An
    // empty array gives end of stream at once.
    final ByteArrayInputStream in = new ByteArrayInputStream(body);
    final ServletInputStream stream = new ServletInputStream() {
      public int read() {
        return in.read();
      }

      public boolean isFinished() {
        return in.available() == 0;
      }

      public boolean isReady() {
        return true;
      }

      public void setReadListener(ReadListener l) {
      }
    };
    ClassLoader cl = ChartServerTest.class.getClassLoader();
    // getRealPath resolves under src/main/webapp relative to the working directory, so lookups
    // succeed only when the tests run from the project root.
    final ServletContext context = (ServletContext)Proxy.newProxyInstance(cl, new Class[] { ServletContext.class },
      (p, m, a) -> m.getName().equals("getRealPath") ? new File("src/main/webapp", (String)a[0]).getPath() : null);
    final HttpSession session = (HttpSession)Proxy.newProxyInstance(cl, new Class[] { HttpSession.class },
      (p, m, a) -> m.getName().equals("getServletContext") ? context : m.getName().equals("getId") ? "session" : null);
    // getParameter and getHeader read the same map, so one key answers both kinds of call; a
    // content-type entry, for example, serves as a header.
    return (HttpServletRequest)Proxy.newProxyInstance(cl, new Class[] { HttpServletRequest.class },
      (p, m, a) -> m.getName().equals("getParameter") || m.getName().equals("getHeader") ? values.get(a[0])
        : m.getName().equals("getInputStream") ? stream : m.getName().equals("getSession") ? session : null);
  }

  /** A response writing its output stream and writer to out. */
  public static HttpServletResponse response(final OutputStream out) {
    final ServletOutputStream stream = new ServletOutputStream() {
      public void write(int b) throws java.io.IOException {
        out.write(b);
      }

      public boolean isReady() {
        return true;
      }

      public void setWriteListener(WriteListener l) {
      }
    };
    // Auto-flush acts only on println, printf and format, so plain print or write output waits for
    // the explicit flush in serve.
    final PrintWriter writer = new PrintWriter(stream, true);
    return (HttpServletResponse)Proxy.newProxyInstance(ChartServerTest.class.getClassLoader(),
      new Class[] { HttpServletResponse.class },
      (p, m, a) -> m.getName().equals("getOutputStream") ? stream : m.getName().equals("getWriter") ? writer : null);
  }

  /** Runs servlet on request as the container would; returns what it wrote. */
  public static String serve(HttpServlet servlet, HttpServletRequest request) throws Exception {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    HttpServletResponse response = response(body);
    servlet.service(request, response);
    // Without this flush, text a servlet wrote through getWriter could still sit in the
    // PrintWriter's buffer when body is read.
    response.getWriter().flush();
    return body.toString("UTF-8");
  }

  /** The PNG ChartServer draws for these parameters, returned as the response (url=false). */
  private static BufferedImage chart(Map<String, String> params) throws Exception {
    // These keys overwrite any the caller set, so every chart drawn here is 200 by 120 pixels.
    params.put("w", "200");
    params.put("h", "120");
    params.put("url", "false");
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // doPost is called directly, and the PNG bytes land in png.
    new ChartServer().doPost(request(params, new byte[0]), response(png));
    return ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
  }

  @Test
  public void postedChartIsDrawnAsPngOfTheRequestedSize() throws Exception {
    Map<String, String> params = new HashMap<String, String>();
    params.put("f", "sample");
    params.put("bx", "<Graph graphType=\"BAR_VERT_CLUST\"><LegendArea visible=\"false\"/>"
        + "<SeriesItems><Series id=\"0\" color=\"#FF0000\"/></SeriesItems>"
        + "<LocalGridData colCount=\"1\" rowCount=\"1\"><RowLabels><Label>East</Label></RowLabels>"
        + "<ColLabels><Label>Q1</Label></ColLabels><DataValues><RowData><Cell>10</Cell></RowData></DataValues>"
        + "</LocalGridData></Graph>");
    BufferedImage img = chart(params);

    assertEquals(200, img.getWidth());
    assertEquals(120, img.getHeight());
    // The centre pixel (100,60) falls on the single bar, painted in series 0's red. The mask drops
    // the alpha byte before comparing.
    assertEquals(0xFF0000, img.getRGB(100, 60) & 0xFFFFFF);
  }

  /** The layout builder's preview: its chart element (x) drawn on the report's data (f, a temporary file). */
  @Test
  public void builderChartIsDrawnFromTheReportData() throws Exception {
    // Only the file's name travels in f, so ChartServer must find the file again through
    // TemporaryStorage.
    File data = TemporaryStorage.getFile();
    try (FileOutputStream out = new FileOutputStream(data)) {
      out.write(("<ROWSET><ROW><REGION>East</REGION><AMOUNT>10</AMOUNT></ROW><ROW><REGION>West</REGION><AMOUNT>5</AMOUNT></ROW>"
        + "<ROW><REGION>East</REGION><AMOUNT>10</AMOUNT></ROW></ROWSET>").getBytes("UTF-8"));
    }
    Map<String, String> params = new HashMap<String, String>();
    params.put("f", data.getName());
    // repeatWith with group="true" gives one label per distinct REGION. The sum adds East's two
    // rows to 20 against West's 5.
    params.put("x", "<Chart><Property key=\"chartGType\" value=\"vbar\"/><Graph><LocalGridData><RowLabels>"
        + "<repeatWith group=\"true\" select=\"/ROWSET/ROW\"><binding select=\"/ROWSET/ROW/REGION\"/></repeatWith></RowLabels>"
        + "<DataValues><RowData><binding select=\"/ROWSET/ROW/AMOUNT\" formula=\"sum\"/></RowData></DataValues>"
        + "</LocalGridData></Graph></Chart>");
    BufferedImage img = chart(params);

    // the two groups in the renderer's first two series colours, East (20) four times as high as West (5)
    int east = 0, west = 0;
    // Counts pixels of each series colour across the whole image. Bars of equal width make East's
    // area four times West's, and requiring only more than three times leaves room for edge pixels
    // drawn in other shades.
    for (int x = 0; x < img.getWidth(); x++)
      for (int y = 0; y < img.getHeight(); y++) {
        int rgb = img.getRGB(x, y) & 0xFFFFFF;
        east += rgb == 0x3366CC ? 1 : 0;
        west += rgb == 0xDC3912 ? 1 : 0;
      }
    assertTrue(east + " " + west, west > 0 && east > 3 * west);
  }
}
