/*
 * Checks that an .xls template gets a "Data" sheet filled from flattened XML records, first by
 * calling ExcelServiceTemplate directly and then through ReportTemplateService. The first test
 * writes a one-sheet template and feeds it a department with two employees. The second test writes
 * empty workbooks inside and outside a fresh tmp dir. It expects the service to fill the inside
 * one and to throw SecurityException for the outside one. Both tests read the result back from the
 * bytes written to the output stream.
 */
package oracle.apps.xdo.service.excel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import oracle.apps.xdo.excel.util.ExcelUtil;
import oracle.apps.xdo.online.ChartServerTest;
import oracle.apps.xdo.service.report.ReportTemplateService;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class ExcelServiceTemplateTest
{
  /** As ExcelCoreProcessor calls it: an .xls template keeps its sheets and gains the data rows. */
  @Test
  public void dataSheetFromFlattenedRecords() throws Exception
  {
    File t = File.createTempFile("tpl", ".xls");
    HSSFWorkbook tpl = new HSSFWorkbook();
    tpl.createSheet("Report");
    FileOutputStream fo = new FileOutputStream(t);
    tpl.write(fo);
    fo.close();
    // EMP records sit inside DEPT, so each employee row repeats the parent's DNAME. Bob has no
    // SAL, so his row ends in an empty cell.
    String xml = "<DS><DEPT><DNAME>Sales</DNAME><EMP><ENAME>Ann</ENAME><SAL>10</SAL></EMP>"
      + "<EMP><ENAME>Bob</ENAME></EMP></DEPT></DS>";
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExcelServiceTemplate.embedServiceTemplateData(ExcelUtil.getFileType(t.getAbsolutePath()), t.getAbsolutePath(),
                                                  new ByteArrayInputStream(xml.getBytes("UTF-8")), out, null);
    // The template file is removed once the call returns, so the checks below read only what went
    // into out.
    t.delete();
    HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
    // The template's own sheet keeps index 0; the data goes to a separate sheet named "Data".
    assertEquals("Report", wb.getSheetName(0));
    Sheet s = wb.getSheet("Data");
    assertEquals("DNAME ENAME SAL", row(s, 0));
    // SAL comes back as a numeric cell, which prints as "10.0".
    assertEquals("Sales Ann 10.0", row(s, 1));
    assertEquals("Sales Bob ", row(s, 2));
  }

  /**
   * As the Excel analyzer page hands it over: the report template service fills the workbook the page wrote in the
   * service's tmp dir, and opens no workbook elsewhere on the server.
   */
  @Test
  public void reportTemplateServiceFillsOnlyAWorkbookInItsTmpDir() throws Exception
  {
    File tmpDir = Files.createTempDirectory("service").toFile();
    File inside = new File(tmpDir, "Sales.xls");
    File outside = File.createTempFile("Sales", ".xls");
    for (File f : new File[] { inside, outside })
    {
      FileOutputStream fo = new FileOutputStream(f);
      new HSSFWorkbook().write(fo);
      fo.close();
    }
    Hashtable props = new Hashtable();
    // This tmp dir is the only place the service may open a template from. The second call below
    // points outside it.
    props.put("system-tmp-dir", tmpDir.getPath());
    Map<String, String> values = new HashMap<String, String>();
    values.put("User-Agent", "Mozilla/5.0");
    values.put("reportData", "<DS><EMP><ENAME>Ann</ENAME></EMP></DS>");
    values.put("excelTemplate", inside.getPath());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The request is built by ChartServerTest from the values map and an empty body. Its
    // reportData holds one record, so row 1 of "Data" holds Ann.
    new ReportTemplateService().embedData(props, ChartServerTest.request(values, new byte[0]), ChartServerTest.response(out));
    assertEquals("Ann", new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet("Data").getRow(1).getCell(0)
                          .toString());

    values.put("excelTemplate", outside.getPath());
    out.reset();
    try
    {
      new ReportTemplateService().embedData(props, ChartServerTest.request(values, new byte[0]), ChartServerTest.response(out));
      fail("a workbook outside the service's tmp dir was opened");
    }
    catch (SecurityException expected)
    {
    }
    outside.delete();
    inside.delete();
    tmpDir.delete();
    // The refused call must leave the response empty, so nothing was written before the exception.
    assertEquals(0, out.size());
  }

  /**
   * Joins the first three cells of row r with single spaces. For example, DNAME, ENAME and SAL
   * give "DNAME ENAME SAL". A missing cell would throw here, so "Sales Bob " shows that Bob's
   * third cell exists and is empty.
   */
  private static String row(Sheet s, int r)
  {
    StringBuffer sb = new StringBuffer();
    for (int c = 0; c < 3; c++)
      sb.append(c > 0 ? " " : "").append(s.getRow(r).getCell(c).toString());
    return sb.toString();
  }
}
