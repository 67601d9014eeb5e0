package oracle.apps.xdo.online;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.servlet.ConfigHelperTest;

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

  @Test
  public void postedChartIsDrawnAsPngOfTheRequestedSize() throws Exception {
    final Map<String, String> params = new HashMap<String, String>();
    params.put("w", "200");
    params.put("h", "120");
    params.put("f", "sample");
    params.put("url", "false");
    params.put("bx", "<Graph graphType=\"BAR_VERT_CLUST\"><LegendArea visible=\"false\"/>"
        + "<SeriesItems><Series id=\"0\" color=\"#FF0000\"/></SeriesItems>"
        + "<LocalGridData colCount=\"1\" rowCount=\"1\"><RowLabels><Label>East</Label></RowLabels>"
        + "<ColLabels><Label>Q1</Label></ColLabels><DataValues><RowData><Cell>10</Cell></RowData></DataValues>"
        + "</LocalGridData></Graph>");
    final ByteArrayOutputStream png = new ByteArrayOutputStream();
    final ServletOutputStream out = new ServletOutputStream() {
      public void write(int b) {
        png.write(b);
      }

      public boolean isReady() {
        return true;
      }

      public void setWriteListener(WriteListener l) {
      }
    };
    HttpServletRequest request = (HttpServletRequest)Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] { HttpServletRequest.class },
      (p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0]) : null);
    HttpServletResponse response = (HttpServletResponse)Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] { HttpServletResponse.class },
      (p, m, a) -> m.getName().equals("getOutputStream") ? out : null);

    new ChartServer().doPost(request, response);
    BufferedImage img = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));

    assertEquals(200, img.getWidth());
    assertEquals(120, img.getHeight());
    assertEquals(0xFF0000, img.getRGB(100, 60) & 0xFFFFFF);
  }
}
