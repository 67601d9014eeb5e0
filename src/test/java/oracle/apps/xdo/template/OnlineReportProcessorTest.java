package oracle.apps.xdo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import oracle.apps.xdo.template.fo.util.FOUtility;
import oracle.apps.xdo.template.online.engine.api.XDOReportEngine;
import oracle.xml.parser.v2.XMLDocument;

import org.junit.Test;

/**
 * An online template (.xpt) turned into an XSL-FO stylesheet by the online engine, which then
 * lays out a small data set.
 */
public class OnlineReportProcessorTest
{
  private static final String DATA = "<DATA>"
    + "<ROW><REGION>East</REGION><YEAR>2001</YEAR><AMT>10</AMT></ROW>"
    + "<ROW><REGION>East</REGION><YEAR>2002</YEAR><AMT>20</AMT></ROW>"
    + "<ROW><REGION>West</REGION><YEAR>2001</YEAR><AMT>5</AMT></ROW>"
    + "<ROW><REGION>East</REGION><YEAR>2001</YEAR><AMT>7</AMT></ROW>"
    + "<ROW><REGION>West</REGION><YEAR>2002</YEAR></ROW></DATA>";

  /** The XSL-FO stylesheet the engine makes of a page holding these parts. */
  private static byte[] stylesheet(String page) throws Exception
  {
    String design = "<Report xptformat=\"1.0\"><Page>" + page + "</Page></Report>";
    OnlineReportProcessor proc = OnlineReportProcessor.instance();
    XDOReportEngine engine = proc.createReportEngine(proc.createReportContext("Report"));
    XMLDocument xsl = engine.convertXmlDesignToXslfo(in(design), in(DATA));
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    xsl.print(bos);
    return bos.toByteArray();
  }

  /** The text of the FO that the template's stylesheet makes of DATA, one space between pieces. */
  private static String layout(String body) throws Exception
  {
    return layout(body, DATA);
  }

  private static String layout(String body, String data) throws Exception
  {
    InputStream fo = FOUtility.createFO(in(data), new ByteArrayInputStream(stylesheet("<Body>" + body + "</Body>")));
    String text = new String(readAll(fo), "UTF-8").replaceAll("<[^>]*>", " ");
    return text.replace("Sample Report", "").trim().replaceAll("\\s+", " ");
  }

  private static InputStream in(String s) throws Exception
  {
    return new ByteArrayInputStream(s.getBytes("UTF-8"));
  }

  private static byte[] readAll(InputStream in) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0; )
      out.write(buf, 0, n);
    return out.toByteArray();
  }

  @Test
  public void tableListsTheRowsAndTheirTotal() throws Exception
  {
    String text = layout("<Table>"
      + "<Column><HeaderCell>Region</HeaderCell><ColumnCell><Field>/DATA/ROW/REGION</Field></ColumnCell></Column>"
      + "<Column><HeaderCell>Amount</HeaderCell><ColumnCell><Field>/DATA/ROW/AMT</Field></ColumnCell></Column>"
      + "<Row type=\"analytic\"><Cell>Total</Cell><Cell/></Row></Table>");
    assertEquals("Region Amount East 10 East 20 West 5 East 7 West Total 42", text);
  }

  /** A table's plain row whose cell holds only a title shows that title. */
  @Test
  public void tableRowCellShowsItsTitle() throws Exception
  {
    String text = layout("<Table>"
      + "<Column><HeaderCell>Region</HeaderCell><ColumnCell><Field>/DATA/ROW/REGION</Field></ColumnCell></Column>"
      + "<Row><Cell><Property key=\"title\" value=\"Source: sales\"/></Cell></Row></Table>");
    assertEquals("Region East East West East West Source: sales", text);
  }

  /** As the analyzer writes it; a header or measure without any Property gets no section. */
  private static final String WIDTH = "<Property key=\"width\" value=\"100px\"/>";

  /** AMT by REGION (rows) and YEAR (columns) with the formula, totals first. */
  private static String crosstab(String formula)
  {
    return "<Crosstab>"
      + "<Property key=\"total-column\" value=\"before\"/><Property key=\"total-row\" value=\"before\"/>"
      + "<Property key=\"total-row-label-text\" value=\"Totals\"/>"
      + "<Property key=\"total-column-label-text\" value=\"Totals\"/>"
      + "<CrosstabColumn><ColumnHeader>" + WIDTH + "<repeatWith group=\"true\" select=\"/DATA/ROW\">"
      + "<binding select=\"/DATA/ROW/YEAR\" grouping=\"true\"/></repeatWith></ColumnHeader></CrosstabColumn>"
      + "<CrosstabRow><RowHeader>" + WIDTH + "<repeatWith group=\"true\" select=\"/DATA/ROW\">"
      + "<binding select=\"/DATA/ROW/REGION\" grouping=\"true\"/></repeatWith></RowHeader></CrosstabRow>"
      + "<CrosstabMeasure><MeasureItem><Field>/DATA/ROW/AMT</Field><Property key=\"formula\" value=\"" + formula + "\"/>"
      + WIDTH + "</MeasureItem></CrosstabMeasure></Crosstab>";
  }

  /** The same with rows only, as the analyzer saves it. */
  private static String rowsOnly(String formula)
  {
    return crosstab(formula).replaceAll("<CrosstabColumn>.*</CrosstabColumn>", "<CrosstabColumn/>");
  }

  @Test
  public void crosstabSumsTheMeasureByRowAndColumn() throws Exception
  {
    assertEquals("Totals 2001 2002 Totals 42 22 20 East 37 17 20 West 5 5", layout(crosstab("sum")));
    // an empty element (as a data file holds it) is left out as a missing one is, also with rows only
    String empty = DATA.replace("2002</YEAR></ROW>", "2002</YEAR><AMT/></ROW>");
    assertEquals("Totals 2001 2002 Totals 42 22 20 East 37 17 20 West 5 5", layout(crosstab("sum"), empty));
    assertEquals("Totals 42 East 37 West 5", layout(rowsOnly("sum"), empty));
  }

  /** The analyzer's other functions: each cell and total is the count, average, minimum or maximum of its
   *  rows that hold a value (West's 2002 row has none). */
  @Test
  public void crosstabAveragesAndTakesMinimumAndMaximum() throws Exception
  {
    assertEquals("Totals 2001 2002 Totals 4 3 1 East 3 2 1 West 1 1", layout(crosstab("count")));
    assertEquals("Totals 2001 2002 Totals 10.5 7.333333333333333 20 East 12.333333333333334 8.5 20 West 5 5",
      layout(crosstab("average")));
    assertEquals("Totals 2001 2002 Totals 5 5 20 East 7 7 20 West 5 5", layout(crosstab("min")));
    assertEquals("Totals 2001 2002 Totals 20 10 20 East 20 10 20 West 5 5", layout(crosstab("max")));
    assertEquals("Totals 10.5 East 12.333333333333334 West 5", layout(rowsOnly("average")));
  }

  /** With REGION and YEAR as rows, each inner row's total counts its own rows that hold a value. */
  @Test
  public void crosstabOfTwoRowFieldsCountsTheInnerRows() throws Exception
  {
    String twoRows = crosstab("count").replace("</RowHeader></CrosstabRow>", "</RowHeader><RowHeader>" + WIDTH
      + "<repeatWith group=\"true\" select=\"/DATA/ROW\"><binding select=\"/DATA/ROW/YEAR\" grouping=\"true\"/>"
      + "</repeatWith></RowHeader></CrosstabRow>");
    assertEquals("Totals 2001 2002 Totals 4 3 1 East 2001 2 2 2002 1 1 West 2001 1 1 2002", layout(twoRows));
  }

  /** With two measures and columns only, a row of measure labels stands under the column headers. */
  @Test
  public void crosstabOfTwoMeasuresAndNoRowsLabelsEachMeasure() throws Exception
  {
    String twoMeasures = crosstab("sum").replaceAll("<CrosstabRow>.*</CrosstabRow>", "<CrosstabRow/>")
      .replace("</MeasureItem>", "</MeasureItem><MeasureItem><Field>/DATA/ROW/AMT</Field>"
        + "<Property key=\"formula\" value=\"max\"/>" + WIDTH + "</MeasureItem>");
    assertEquals("Totals 2001 2002 AMT AMT AMT AMT AMT AMT Totals 42 20 22 10 20 20", layout(twoMeasures));
  }

  /** A text box as the analyzer saves it (format 1.0) holds its text in a Content element. */
  @Test
  public void textBoxShowsItsContent() throws Exception
  {
    assertEquals("Sales by region", layout("<TextBox display=\"block\"><Content><FONT face=\"Sans-Serif\" size=\"2\">"
      + "<B>Sales by region</B></FONT></Content></TextBox>"));
    // a page item's label, an inline box in the section repeated per value
    assertEquals("REGION: East REGION: West", layout("<repeatSection group=\"true\" select=\"/DATA/ROW\">"
      + "<binding grouping=\"true\" select=\"/DATA/ROW/REGION\"/><TextBox display=\"inline\"><Content>"
      + "<FONT face=\"Sans-Serif\" size=\"2\">REGION: </FONT></Content></TextBox>"
      + "<DataField><Field>/DATA/ROW/REGION</Field></DataField></repeatSection>"));
  }

  /** XSL-FO (and so FOP) wants the region-body of a page master before the header's region. */
  @Test
  public void pageWithHeaderDeclaresTheBodyRegionFirst() throws Exception
  {
    String xsl = new String(stylesheet("<Header><Property key=\"height\" value=\"0.5in\"/>"
      + "<TextBox display=\"block\"><B>Title</B></TextBox></Header><Body/>"), "UTF-8");
    int body = xsl.indexOf("<fo:region-body");
    int before = xsl.indexOf("<fo:region-before");
    assertTrue(xsl, body > 0 && before > body);
  }

  /** A chart holding no Graph is left out; the parts after it are still laid out. */
  @Test
  public void chartWithoutGraphLeavesTheFollowingParts() throws Exception
  {
    assertEquals("Notes", layout("<Chart><Property key=\"chartGType\" value=\"vbar\"/></Chart>"
      + "<TextBox display=\"block\"><Content>Notes</Content></TextBox>"));
  }

  /** A part that cannot be laid out (a crosstab whose headers hold no Property) is left out; the parts after it are
   *  still laid out. */
  @Test
  public void partAfterAFailingPartIsStillLaidOut() throws Exception
  {
    assertEquals("Before After", layout("<TextBox display=\"block\"><Content>Before</Content></TextBox>"
      + crosstab("sum").replace(WIDTH, "") + "<TextBox display=\"block\"><Content>After</Content></TextBox>"));
  }

  /** A report header (first page only) or a report footer (last page only) gets page masters whose names are not
   *  the page-sequence-master's, which FOP requires to be unique. */
  @Test
  public void pageMastersOfReportHeaderOrFooterAreNamedOnce() throws Exception
  {
    String[] pages = {"<ReportHeader><Property key=\"height\" value=\"0.5in\"/><TextBox display=\"block\"><B>Title</B></TextBox>"
      + "</ReportHeader><Body/>", "<Header><Property key=\"height\" value=\"0.5in\"/><TextBox display=\"block\"><B>Title</B>"
      + "</TextBox></Header><ReportFooter><Property key=\"height\" value=\"0.5in\"/><TextBox display=\"block\"><B>End</B>"
      + "</TextBox></ReportFooter><Body/>"};
    for (String page : pages)
    {
      String xsl = new String(stylesheet(page), "UTF-8");
      assertEquals(xsl, xsl.indexOf("master-name=\"master0\""), xsl.lastIndexOf("master-name=\"master0\""));
    }
  }
}
