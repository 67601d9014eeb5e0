/*
 * Runs bursting end to end on temporary files. Each test writes an XML data file, an XML control
 * file and a small RTF layout, builds an engine through engine() and layout(), calls process(),
 * and reads the PDFs back with PDFBox to check their text. The first test checks grouping by CUST,
 * one status per control row in file order, failure for a key with no delivery and no data, and
 * removal of outputs by deletTemporaryOutputFiles. The second checks that a row's LOCALE applies
 * an XLIFF translation.
 */
package oracle.apps.xdo.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.apps.xdo.batch.bursting.DocumentStatus;
import oracle.apps.xdo.batch.bursting.LayoutTemplate;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

public class BurstingProcessorEngineTest
{
  private static File write(File dir, String name, String text) throws Exception
  {
    File f = new File(dir, name);
    // Writes UTF-8 bytes and replaces any existing file of the same name.
    Files.write(f.toPath(), text.getBytes("UTF-8"));
    return f;
  }

  private static String pdfText(File f) throws Exception
  {
    // The finally block closes the document even when text extraction throws.
    PDDocument d = PDDocument.load(f);
    try
    {
      return new PDFTextStripper().getText(d);
    }
    finally
    {
      d.close();
    }
  }

  @Test
  public void oneDocumentPerKeyDeliveredWhereTheControlRowSays() throws Exception
  {
    File dir = Files.createTempDirectory("burst").toFile();
    // Three ROWs: two for customer A (Alpha and Again) and one for B (Beta). TITLE sits outside
    // ROWSET and is expected in every burst document.
    File data = write(dir, "data.xml", "<DATA><TITLE>Statement</TITLE><ROWSET>"
      + "<ROW><CUST>A</CUST><NAME>Alpha</NAME></ROW><ROW><CUST>B</CUST><NAME>Beta</NAME></ROW>"
      + "<ROW><CUST>A</CUST><NAME>Again</NAME></ROW></ROWSET></DATA>");
    // Row A asks for pdf, row B gives no OUTPUT_FORMAT, and row C has neither a delivery nor data
    // rows, so the asserts expect C to end failed.
    File control = write(dir, "control.xml", "<ROWSET>"
      + "<ROW><KEY>A</KEY><TEMPLATE>t</TEMPLATE><OUTPUT_FORMAT>pdf</OUTPUT_FORMAT><OUTPUT_NAME>cust</OUTPUT_NAME>"
      + "<DELIVERY_TYPE>local</DELIVERY_TYPE><LOCAL_DESTINATION>" + dir + "/a.pdf</LOCAL_DESTINATION></ROW>"
      + "<ROW><KEY>B</KEY><TEMPLATE>t</TEMPLATE><OUTPUT_NAME>cust</OUTPUT_NAME>"
      + "<DELIVERY_TYPE>local</DELIVERY_TYPE><LOCAL_DESTINATION>" + dir + "/b.pdf</LOCAL_DESTINATION></ROW>"
      + "<ROW><KEY>C</KEY><TEMPLATE>t</TEMPLATE></ROW></ROWSET>");
    // A minimal RTF body whose form fields print TITLE once, then NAME for each ROWSET/ROW of the
    // burst subset.
    File rtf = write(dir, "t.rtf", "{\\rtf1\\ansi{\\fonttbl{\\f0 Helvetica;}}\\f0\\fs20 "
      + "<?TITLE?>\\par <?for-each:ROWSET/ROW?><?NAME?>\\par <?end for-each?>\\par }");
    BurstingProcessorEngine e = engine(dir, data, control, layout(rtf));
    Vector st = e.process();

    // One status for each control row, indexed in control-file order: A, B, C.
    assertEquals(3, st.size());
    DocumentStatus a = (DocumentStatus)st.get(0), b = (DocumentStatus)st.get(1), c = (DocumentStatus)st.get(2);
    assertEquals(a.log, "success", a.status);
    assertEquals(b.log, "success", b.status);
    assertEquals("failed", c.status);
    // Both rows share OUTPUT_NAME cust, so distinct file names show that the engine keeps the two
    // outputs apart.
    assertFalse(new File(a.outputFile).getName().equals(new File(b.outputFile).getName()));
    String textA = pdfText(new File(dir, "a.pdf"));
    // A's document holds both A rows and the shared TITLE but none of B's rows, which shows the
    // split by CUST.
    assertTrue(textA, textA.contains("Statement") && textA.contains("Alpha") && textA.contains("Again"));
    assertFalse(textA, textA.contains("Beta"));
    String textB = pdfText(new File(dir, "b.pdf"));
    assertTrue(textB, textB.contains("Beta") && !textB.contains("Alpha"));
    e.deletTemporaryOutputFiles();
    assertFalse(new File(a.outputFile).exists());
  }

  /** A row's LOCALE takes the layout's translation for it, also when the scheduler gives the locale its template too. */
  @Test
  public void aRowsLocaleTranslatesItsDocument() throws Exception
  {
    File dir = Files.createTempDirectory("burst").toFile();
    File data = write(dir, "data.xml", "<DATA><ROW><CUST>A</CUST></ROW></DATA>");
    File control = write(dir, "control.xml", "<ROWSET><ROW><KEY>A</KEY><TEMPLATE>t</TEMPLATE><LOCALE>fr-FR</LOCALE>"
      + "<DELIVERY_TYPE>local</DELIVERY_TYPE><LOCAL_DESTINATION>" + dir + "/a.pdf</LOCAL_DESTINATION></ROW></ROWSET>");
    File rtf = write(dir, "t.rtf", "{\\rtf1\\ansi{\\fonttbl{\\f0 Helvetica;}}\\f0\\fs20 Hello\\par }");
    // Maps the source text Hello to Bonjour for fr-FR; addTranslation below passes its path to the
    // layout.
    File xlf = write(dir, "t_fr_FR.xlf", "<xliff version=\"1.0\"><file source-language=\"en-US\" target-language=\"fr-FR\">"
      + "<body><trans-unit id=\"u1\"><source>Hello</source><target>Bonjour</target></trans-unit></body></file></xliff>");
    LayoutTemplate t = layout(rtf);
    // as the scheduler's job gives it: the template found for the locale and its translation
    t.addTranslatedTemplate("fr-FR", rtf.getAbsolutePath());
    t.addTranslation("fr-FR", xlf.getAbsolutePath());
    BurstingProcessorEngine e = engine(dir, data, control, t);
    DocumentStatus a = (DocumentStatus)e.process().get(0);

    assertEquals(a.log, "success", a.status);
    String text = pdfText(new File(dir, "a.pdf"));
    assertTrue(text, text.contains("Bonjour") && !text.contains("Hello"));
    e.deletTemporaryOutputFiles();
  }

  /** The RTF layout "t". */
  private static LayoutTemplate layout(File rtf)
  {
    LayoutTemplate t = new LayoutTemplate();
    t.name = "t";
    t.type = "rtf";
    t.location = rtf.getAbsolutePath();
    return t;
  }

  /** An engine bursting the data's ROWs by CUST with the control file and the layout "t". */
  private static BurstingProcessorEngine engine(File dir, File data, File control, LayoutTemplate t)
  {
    Hashtable layouts = new Hashtable();
    layouts.put("t", t);
    BurstingProcessorEngine e = new BurstingProcessorEngine();
    e.setConfig(new Properties());
    e.setDeliveryControlFile(control.getAbsolutePath());
    e.setData(data.getAbsolutePath());
    e.setTempDirectory(dir.getAbsolutePath());
    // ROW is the node split into documents, and its CUST value is what each control row's KEY is
    // matched against.
    e.setBurstingNode("ROW");
    e.setDeliveryNode("CUST");
    e.setReportLayouts(layouts);
    return e;
  }
}
