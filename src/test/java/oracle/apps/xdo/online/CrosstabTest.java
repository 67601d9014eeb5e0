package oracle.apps.xdo.online;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import oracle.apps.xdo.servlet.ConfigHelperTest;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.TemporaryStorage;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.template.OnlineReportProcessor;
import oracle.apps.xdo.template.fo.util.FOUtility;
import oracle.apps.xdo.template.online.engine.api.XDOReportEngine;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The analyzer's crosstab servlet. */
public class CrosstabTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  private static File repo;

  @BeforeClass
  public static void startWithRepositoryTemplate() throws Exception {
    repo = ConfigHelperTest.startWithRepositoryTemplate(tmp);
  }

  @AfterClass
  public static void stop() {
    ConfigHelperTest.stop();
  }

  /**
   * A page item (QUARTER) set to Q2: the shown crosstab sums only Q2's rows, and the layout it saves
   * for the report (_analyzer.xpa) lays out only Q2's page.
   */
  @Test
  public void pageItemKeepsOnlyTheRowsOfTheChosenValue() throws Exception {
    String data = "<DATA>"
      + "<ROW><REGION>East</REGION><PRODUCT>Apples</PRODUCT><QUARTER>Q1</QUARTER><AMOUNT>10</AMOUNT></ROW>"
      + "<ROW><REGION>East</REGION><PRODUCT>Apples</PRODUCT><QUARTER>Q2</QUARTER><AMOUNT>20</AMOUNT></ROW>"
      + "<ROW><REGION>West</REGION><PRODUCT>Apples</PRODUCT><QUARTER>Q2</QUARTER><AMOUNT>8</AMOUNT></ROW>"
      + "<ROW><REGION>West</REGION><PRODUCT>Pears</PRODUCT><QUARTER>Q1</QUARTER><AMOUNT>100</AMOUNT></ROW>"
      + "<ROW><REGION>West</REGION><PRODUCT>Pears</PRODUCT><QUARTER>Q2</QUARTER><AMOUNT>200</AMOUNT></ROW></DATA>";
    File file = TemporaryStorage.getFile();
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(data.getBytes("UTF-8"));
    }
    Map<String, String> params = new HashMap<String, String>();
    params.put("engine", "new");
    params.put("id", "1");
    params.put("decNum", "0");
    params.put("xml", file.getName());
    params.put("r1", "/DATA/ROW/REGION");
    params.put("c1", "/DATA/ROW/PRODUCT");
    params.put("d1", "/DATA/ROW/AMOUNT");
    params.put("df1", "sum");
    params.put("p1", "/DATA/ROW/QUARTER");
    params.put("f1", "Q2");
    params.put("_xdo", "/Samples/Employees/Employees.xdo");
    final File root = new File(tmp.getRoot(), "root");
    ClassLoader cl = getClass().getClassLoader();
    final ServletContext context = (ServletContext)Proxy.newProxyInstance(cl, new Class[] { ServletContext.class },
      (p, m, a) -> m.getName().equals("getRealPath") ? new File(root, (String)a[0]).getPath() : null);
    GlobalUser.set(SecurityHandler.getHandler().createAdminUser());
    Crosstab servlet = new Crosstab();
    servlet.init((ServletConfig)Proxy.newProxyInstance(cl, new Class[] { ServletConfig.class },
      (p, m, a) -> m.getName().equals("getServletContext") ? context : null));
    ByteArrayOutputStream shown = new ByteArrayOutputStream();
    servlet.service(ChartServerTest.request(params, new byte[0]), ChartServerTest.response(shown));
    assertEquals("20 0 8 200", text(shown.toByteArray()));

    OnlineReportProcessor proc = OnlineReportProcessor.instance();
    XDOReportEngine engine = proc.createReportEngine(proc.createReportContext("Report"));
    ByteArrayOutputStream xsl = new ByteArrayOutputStream();
    try (InputStream xpa = new FileInputStream(new File(repo, "Reports/Samples/Employees/_analyzer.xpa"))) {
      engine.convertXmlDesignToXslfo(xpa, new ByteArrayInputStream(data.getBytes("UTF-8"))).print(xsl);
    }
    InputStream fo = FOUtility.createFO(new ByteArrayInputStream(data.getBytes("UTF-8")), new ByteArrayInputStream(xsl.toByteArray()));
    String page = text(IOUtils.toByteArray(fo));
    assertEquals("Sample Report Q2 Totals Apples Pears Totals 228 28 200 East 20 20 West 208 8 200", page);
  }

  private static String text(byte[] xml) throws Exception {
    return new String(xml, "UTF-8").replaceAll("<[^>]*>", " ").trim().replaceAll("\\s+", " ");
  }
}
