/*
 * Runs two processors end to end on the same two-row payment DATA. EFTProcessor turns an RTF
 * record-table template into fixed-width text lines. FlashProcessor either embeds the data in a
 * compressed SWF template or lays the rows out as a PDF. Each processor gets its data, template
 * and output through setters and does its work in process().
 */
package oracle.apps.xdo.template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EFTAndFlashProcessorTest
{
  static final String DATA = "<PAY><ROW><NAME>Ann</NAME><AMT>42</AMT></ROW><ROW><NAME>Bartholomew</NAME><AMT>7</AMT></ROW></PAY>";

  /** As ETextCoreProcessor calls it: a record table gives fixed-width lines. */
  @Test
  public void eTextFixedWidthLines() throws Exception
  {
    // The first table opens a loop per ROW. The Length/Data/Pad rows give each field's width,
    // source and padding, as the expected output shows: "Ann" right-padded to 6 gives "Ann   ",
    // "Bartholomew" is cut to "Bartho", and AMT 42 left-padded with 0 to width 4 gives "0042".
    String rtf = "{\\rtf1\\ansi \\trowd\\cellx2000\\cellx4000\\cellx6000\\pard\\intbl <?for-each:ROW?>\\cell\\cell\\cell\\row"
      + "\\trowd\\cellx2000\\cellx4000\\cellx6000\\pard\\intbl Length\\cell Data\\cell Pad\\cell\\row"
      + "\\pard\\intbl 6\\cell <?NAME?>\\cell R\\cell\\row"
      + "\\pard\\intbl 4\\cell AMT\\cell L0\\cell\\row}";
    File xsl = File.createTempFile("eft", ".xsl");
    EFTProcessor p = new EFTProcessor();
    p.setData(new ByteArrayInputStream(DATA.getBytes("UTF-8")));
    p.setXSL(xsl.getAbsolutePath());
    p.setTemplate(new ByteArrayInputStream(rtf.getBytes("ISO-8859-1")));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    p.setOutput(out);
    p.process();
    xsl.delete();
    assertEquals("Ann   0042\nBartho0007\n", out.toString("UTF-8"));
  }

  /** As FlashCoreProcessor calls it: the data lands in a compressed SWF whose header length is fixed. */
  @Test
  public void flashEmbedsDataAndPdfListsRows() throws Exception
  {
    byte[] body = { 0x50, 0, 0x0c, 0x01, 0, 0x40, 0, 0, 0 }; // rect, rate, count, ShowFrame... End
    ByteArrayOutputStream z = new ByteArrayOutputStream();
    java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z);
    d.write(body);
    d.close();
    ByteArrayOutputStream swf = new ByteArrayOutputStream();
    swf.write(new byte[] { 'C', 'W', 'S', 9, (byte) (body.length + 8), 0, 0, 0 });
    swf.write(z.toByteArray());

    byte[] flash = run(swf.toByteArray(), FlashProcessor.FORMAT_FLASH);
    byte[] plain = FOProcessor.readAll(new java.util.zip.InflaterInputStream(
      new ByteArrayInputStream(flash, 8, flash.length - 8)));
    // The processor has to rewrite this length after embedding the data, so it must equal the
    // inflated body plus the 8 header bytes.
    assertEquals(plain.length + 8, (flash[4] & 0xff) | (flash[5] & 0xff) << 8);
    String s = new String(plain, "UTF-8");
    assertTrue(s.contains(DATA) && s.endsWith("\0\0"));

    assertEquals("NAME AMT Ann 42 Bartholomew 7", RTFProcessorTest.pdfText(run(swf.toByteArray(), FlashProcessor.FORMAT_PDF)));
  }

  /**
   * Each call builds a fresh processor and fresh streams, because the template and data streams
   * are read through; that is why each caller passes a new copy of the SWF bytes.
   */
  private static byte[] run(byte[] swf, byte format) throws Exception
  {
    FlashProcessor p = new FlashProcessor();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    p.setOutput(out);
    p.setTemplate(new ByteArrayInputStream(swf));
    p.setData(new ByteArrayInputStream(DATA.getBytes("UTF-8")));
    p.setConfig(new Properties());
    p.setOutputFormat(format);
    p.process();
    return out.toByteArray();
  }
}
