package oracle.apps.xdo.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.TemporaryStorage;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.template.OnlineReportProcessor;
import oracle.apps.xdo.template.fo.util.FOUtility;
import oracle.apps.xdo.template.online.engine.api.XDOReportEngine;

import org.apache.commons.io.FileUtils;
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
    String[] shownAndPage = analyze(data, "r1", "/DATA/ROW/REGION", "c1", "/DATA/ROW/PRODUCT", "p1", "/DATA/ROW/QUARTER", "f1", "Q2");
    assertEquals("20 0 8 200", shownAndPage[0]);
    assertEquals("Sample Report / QUARTER: Q2 Totals Apples Pears Totals 228 28 200 East 20 20 West 208 8 200", shownAndPage[1]);
  }

  private static final String SALES = "<DATA>"
    + "<ROW><REGION>North</REGION><PRODUCT>Apples</PRODUCT><QUARTER>Q1</QUARTER><AMOUNT>10</AMOUNT></ROW>"
    + "<ROW><REGION>North</REGION><PRODUCT>Pears</PRODUCT><QUARTER>Q2</QUARTER><AMOUNT>7</AMOUNT></ROW>"
    + "<ROW><REGION>N+E</REGION><PRODUCT>Apples</PRODUCT><QUARTER>Q1</QUARTER><AMOUNT>3</AMOUNT></ROW>"
    + "<ROW><REGION>N+E</REGION><PRODUCT>Plums</PRODUCT><QUARTER>Q2</QUARTER><AMOUNT>40</AMOUNT></ROW>"
    + "<ROW><REGION>50% Off</REGION><PRODUCT>Apples</PRODUCT><QUARTER>Q2</QUARTER><AMOUNT>200</AMOUNT></ROW></DATA>";

  /** A layout of only rows, and one of only columns, lays out each value with its sum and the total. */
  @Test
  public void layoutOfOneDimensionHoldsItsValues() throws Exception {
    assertEquals("Sample Report / Totals 260 50% Off 200 N+E 43 North 17", analyze(SALES, "r1", "/DATA/ROW/REGION")[1]);
    assertEquals("Sample Report / Totals Apples Pears Plums Totals 260 213 7 40", analyze(SALES, "c1", "/DATA/ROW/PRODUCT")[1]);
  }

  /** Show of a layout of only columns gives the sums in the order of its sorted headers (50% Off, N+E, North), not the data's. */
  @Test
  public void columnsOnlyShowKeepsEachSumUnderItsHeader() throws Exception {
    assertEquals("200 43 17", analyze(SALES, "c1", "/DATA/ROW/REGION")[0]);
  }

  /**
   * Two page items, the second one's value chosen (the first one's too, or all its items): each page's heading holds its
   * one REGION value and the sums of its chosen rows.
   */
  @Test
  public void secondPageItemChosenKeepsEachPagesHeading() throws Exception {
    assertEquals("Sample Report / REGION: North PRODUCT: Apples Totals Apples Totals 10 10 Q1 10 10 REGION: N+E PRODUCT: Apples"
      + " Totals Apples Totals 3 3 Q1 3 3 REGION: 50% Off PRODUCT: Apples Totals Apples Totals 200 200 Q2 200 200", analyze(SALES, "r1", "/DATA/ROW/QUARTER",
      "c1", "/DATA/ROW/PRODUCT", "p1", "/DATA/ROW/REGION", "f1", "All Items", "p2", "/DATA/ROW/PRODUCT", "f2", "Apples")[1]);
    assertEquals("Sample Report / REGION: N+E PRODUCT: Apples Totals Apples Totals 3 3 Q1 3 3", analyze(SALES, "r1", "/DATA/ROW/QUARTER",
      "c1", "/DATA/ROW/PRODUCT", "p1", "/DATA/ROW/REGION", "f1", "N%2BE", "p2", "/DATA/ROW/PRODUCT", "f2", "Apples")[1]);
  }

  /** A page item's chosen value holding an apostrophe and an ampersand (O'Hare & Co) keeps its rows, shown and in the saved layout. */
  @Test
  public void pageItemValueWithApostropheKeepsItsRows() throws Exception {
    String data = SALES.replace("</DATA>",
      "<ROW><REGION>O'Hare &amp; Co</REGION><PRODUCT>Pears</PRODUCT><QUARTER>Q2</QUARTER><AMOUNT>11</AMOUNT></ROW></DATA>");
    String[] shownAndPage = analyze(data, "r1", "/DATA/ROW/QUARTER", "c1", "/DATA/ROW/PRODUCT", "p1", "/DATA/ROW/REGION", "f1", "O'Hare & Co");
    assertEquals("11", shownAndPage[0]);
    assertEquals("Sample Report / REGION: O'Hare &amp; Co Totals Pears Totals 11 11 Q2 11 11", shownAndPage[1]);
  }

  /** A layout titled with an ampersand, an apostrophe and a less-than sign is saved as XML and headed by its title as typed. */
  @Test
  public void titleWithAmpersandHeadsTheSavedLayout() throws Exception {
    assertEquals("Sample Report / North view: Tom's &amp; Ann's &lt; 2 Totals 260 50% Off 200 N+E 43 North 17",
      analyze(SALES, "r1", "/DATA/ROW/REGION", "t", "North view: Tom's & Ann's < 2")[1]);
  }

  /**
   * Show over empty AMOUNT elements (<AMOUNT/>, <AMOUNT></AMOUNT>) leaves them out as missing ones: sum and count by
   * REGION, and the average of cells holding only an empty value (50% Off in Q1), with one and with two column fields;
   * the average by PRODUCT in rows only and in columns only leaves Figs, of no value (empty or missing), an empty cell.
   */
  @Test
  public void showLeavesOutEmptyValues() throws Exception {
    String data = SALES.replace("</DATA>", "<ROW><REGION>North</REGION><PRODUCT>Apples</PRODUCT><QUARTER>Q1</QUARTER><AMOUNT/></ROW>"
      + "<ROW><REGION>50% Off</REGION><PRODUCT>Apples</PRODUCT><QUARTER>Q1</QUARTER><AMOUNT></AMOUNT></ROW></DATA>");
    assertEquals("200 43 17", analyze(data, "r1", "/DATA/ROW/REGION")[0]);
    assertEquals("1 2 2", analyze(data, "r1", "/DATA/ROW/REGION", "df1", "count")[0]);
    assertEquals("200 3 40 10 7", analyze(data, "r1", "/DATA/ROW/REGION", "c1", "/DATA/ROW/QUARTER", "df1", "average")[0]);
    assertEquals("200 3 40 10 7", analyze(data, "r1", "/DATA/ROW/REGION", "c1", "/DATA/ROW/QUARTER", "c2", "/DATA/ROW/PRODUCT",
      "df1", "average")[0]);
    String figs = data.replace("</DATA>", "<ROW><REGION>North</REGION><PRODUCT>Figs</PRODUCT><QUARTER>Q1</QUARTER><AMOUNT/></ROW>"
      + "<ROW><REGION>N+E</REGION><PRODUCT>Figs</PRODUCT><QUARTER>Q2</QUARTER></ROW></DATA>");
    assertEquals("71 7 40", analyze(figs, "r1", "/DATA/ROW/PRODUCT", "df1", "average")[0]);
    assertEquals("71 7 40", analyze(figs, "c1", "/DATA/ROW/PRODUCT", "df1", "average")[0]);
  }

  /**
   * Two new layouts whose names give one file name (A+B and A B) are saved in files of their own; a layout saved again
   * is written to its own file.
   */
  @Test
  public void layoutsWhoseNamesGiveOneFileNameKeepFilesOfTheirOwn() throws Exception {
    analyze(SALES, "r1", "/DATA/ROW/REGION");
    String[][] saves = { { "A+B", "first" }, { "A B", "second" }, { "A B", "third" } };
    for (String[] save : saves)
      analyze(SALES, "c", "save", "tName", save[0], "tPath", "A_B.xpa", "t", save[1], "r1", "/DATA/ROW/REGION");
    ReportContext ctx = ReportRepository.getReport("/Samples/Employees/Employees.xdo").getReportContext();
    File folder = new File(repo, "Reports/Samples/Employees");
    assertTrue(FileUtils.readFileToString(new File(folder, ctx.getTemplate("A+B").getFileName()), "UTF-8").contains("first"));
    assertTrue(FileUtils.readFileToString(new File(folder, ctx.getTemplate("A B").getFileName()), "UTF-8").contains("third"));
  }

  /**
   * The crosstab servlet shows the sum (or df1's function) of AMOUNT in data for fields (r1, c1, p1, f1, ... and their
   * values); returns the text of its table, and that of the pages of the layout it saved for the report (_analyzer.xpa).
   */
  private static String[] analyze(String data, String... fields) throws Exception {
    File file = TemporaryStorage.getFile();
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(data.getBytes("UTF-8"));
    }
    Map<String, String> params = new HashMap<String, String>();
    params.put("engine", "new");
    params.put("id", "1");
    params.put("decNum", "0");
    params.put("xml", file.getName());
    params.put("df1", "sum");
    for (int i = 0; i < fields.length; i += 2)
      params.put(fields[i], fields[i + 1]);
    params.put("d1", "/DATA/ROW/AMOUNT");
    params.put("_xdo", "/Samples/Employees/Employees.xdo");
    final File root = new File(tmp.getRoot(), "root");
    ClassLoader cl = CrosstabTest.class.getClassLoader();
    final ServletContext context = (ServletContext)Proxy.newProxyInstance(cl, new Class[] { ServletContext.class },
      (p, m, a) -> m.getName().equals("getRealPath") ? new File(root, (String)a[0]).getPath() : null);
    GlobalUser.set(SecurityHandler.getHandler().createAdminUser());
    Crosstab servlet = new Crosstab();
    servlet.init((ServletConfig)Proxy.newProxyInstance(cl, new Class[] { ServletConfig.class },
      (p, m, a) -> m.getName().equals("getServletContext") ? context : null));
    ByteArrayOutputStream shown = new ByteArrayOutputStream();
    servlet.service(ChartServerTest.request(params, new byte[0]), ChartServerTest.response(shown));

    OnlineReportProcessor proc = OnlineReportProcessor.instance();
    XDOReportEngine engine = proc.createReportEngine(proc.createReportContext("Report"));
    ByteArrayOutputStream xsl = new ByteArrayOutputStream();
    try (InputStream xpa = new FileInputStream(new File(repo, "Reports/Samples/Employees/_analyzer.xpa"))) {
      engine.convertXmlDesignToXslfo(xpa, new ByteArrayInputStream(data.getBytes("UTF-8"))).print(xsl);
    }
    InputStream fo = FOUtility.createFO(new ByteArrayInputStream(data.getBytes("UTF-8")), new ByteArrayInputStream(xsl.toByteArray()));
    return new String[] { text(shown.toByteArray()), text(IOUtils.toByteArray(fo)) };
  }

  private static String text(byte[] xml) throws Exception {
    return new String(xml, "UTF-8").replace('\u00a0', ' ').replaceAll("<[^>]*>", " ").trim().replaceAll("\\s+", " ");
  }
}
