package oracle.apps.xdo.service.excel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import oracle.apps.xdo.excel.util.ExcelUtil;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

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
    String xml = "<DS><DEPT><DNAME>Sales</DNAME><EMP><ENAME>Ann</ENAME><SAL>10</SAL></EMP>"
      + "<EMP><ENAME>Bob</ENAME></EMP></DEPT></DS>";
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExcelServiceTemplate.embedServiceTemplateData(ExcelUtil.getFileType(t.getAbsolutePath()), t.getAbsolutePath(),
                                                  new ByteArrayInputStream(xml.getBytes("UTF-8")), out, null);
    t.delete();
    HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
    assertEquals("Report", wb.getSheetName(0));
    Sheet s = wb.getSheet("Data");
    assertEquals("DNAME ENAME SAL", row(s, 0));
    assertEquals("Sales Ann 10.0", row(s, 1));
    assertEquals("Sales Bob ", row(s, 2));
  }

  private static String row(Sheet s, int r)
  {
    StringBuffer sb = new StringBuffer();
    for (int c = 0; c < 3; c++)
      sb.append(c > 0 ? " " : "").append(s.getRow(r).getCell(c).toString());
    return sb.toString();
  }
}
