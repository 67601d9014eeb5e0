package oracle.apps.xdo.template;

import static org.junit.Assert.assertEquals;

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
    + "<ROW><REGION>East</REGION><YEAR>2001</YEAR><AMT>7</AMT></ROW></DATA>";

  /** The text of the FO that the template's stylesheet makes of DATA, one space between pieces. */
  private static String layout(String body) throws Exception
  {
    String design = "<Report xptformat=\"1.0\"><Page><Body>" + body + "</Body></Page></Report>";
    OnlineReportProcessor proc = OnlineReportProcessor.instance();
    XDOReportEngine engine = proc.createReportEngine(proc.createReportContext("Report"));
    XMLDocument xsl = engine.convertXmlDesignToXslfo(in(design), in(DATA));
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    xsl.print(bos);
    InputStream fo = FOUtility.createFO(in(DATA), new ByteArrayInputStream(bos.toByteArray()));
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
    assertEquals("Region Amount East 10 East 20 West 5 East 7 Total 42", text);
  }

  /** As the analyzer writes it; a header or measure without any Property gets no section. */
  private static final String WIDTH = "<Property key=\"width\" value=\"100px\"/>";

  @Test
  public void crosstabSumsTheMeasureByRowAndColumn() throws Exception
  {
    String text = layout("<Crosstab>"
      + "<Property key=\"total-column\" value=\"before\"/><Property key=\"total-row\" value=\"before\"/>"
      + "<Property key=\"total-row-label-text\" value=\"Totals\"/>"
      + "<Property key=\"total-column-label-text\" value=\"Totals\"/>"
      + "<CrosstabColumn><ColumnHeader>" + WIDTH + "<repeatWith group=\"true\" select=\"/DATA/ROW\">"
      + "<binding select=\"/DATA/ROW/YEAR\" grouping=\"true\"/></repeatWith></ColumnHeader></CrosstabColumn>"
      + "<CrosstabRow><RowHeader>" + WIDTH + "<repeatWith group=\"true\" select=\"/DATA/ROW\">"
      + "<binding select=\"/DATA/ROW/REGION\" grouping=\"true\"/></repeatWith></RowHeader></CrosstabRow>"
      + "<CrosstabMeasure><MeasureItem><Field>/DATA/ROW/AMT</Field><Property key=\"formula\" value=\"sum\"/>" + WIDTH
      + "</MeasureItem></CrosstabMeasure></Crosstab>");
    assertEquals("Totals 2001 2002 Totals 42 22 20 East 37 17 20 West 5 5", text);
  }
}
