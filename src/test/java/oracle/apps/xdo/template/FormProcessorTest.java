/*
 * Fills a PDF form built in memory with PDFBox through FormProcessor. The form helper makes the
 * template and the fill helper runs the processor on given XML and aliases. The tests then read
 * back field values, or check the page count and the flattened text when the data repeats.
 */
package oracle.apps.xdo.template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FormProcessorTest
{
  /**
   * Builds a one-page AcroForm with text fields CUSTOMER and AMT. Their widgets sit 30 points
   * apart, at y 700 and 670, and the result is returned as saved bytes.
   */
  static byte[] form() throws Exception
  {
    PDDocument doc = new PDDocument();
    PDPage page = new PDPage();
    doc.addPage(page);
    PDAcroForm form = new PDAcroForm(doc);
    doc.getDocumentCatalog().setAcroForm(form);
    PDResources res = new PDResources();
    // The default appearance names /Helv, so that font must be present in the form's default
    // resources for appearances to be built when values are filled.
    res.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
    form.setDefaultResources(res);
    form.setDefaultAppearance("/Helv 10 Tf 0 g");
    String[] names = { "CUSTOMER", "AMT" };
    for (int i = 0; i < names.length; i++)
    {
      PDTextField f = new PDTextField(form);
      f.setPartialName(names[i]);
      PDAnnotationWidget w = f.getWidgets().get(0);
      w.setRectangle(new PDRectangle(50, 700 - 30 * i, 200, 20));
      w.setPage(page);
      page.getAnnotations().add(w);
      form.getFields().add(f);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    doc.save(out);
    doc.close();
    return out.toByteArray();
  }

  /**
   * Each call gets a new template from form(). process() must return true before the output is
   * reloaded; the caller closes the returned document.
   */
  static PDDocument fill(String xml, Properties aliases) throws Exception
  {
    FormProcessor p = new FormProcessor();
    p.setTemplate(new ByteArrayInputStream(form()));
    p.setData(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    p.setOutput(out);
    p.setConfig(new Properties());
    p.setLocale("en-US");
    p.setAliases(aliases);
    assertEquals(true, p.process());
    return PDDocument.load(out.toByteArray());
  }

  /** As PDFCoreProcessor calls it: fields filled from the data, one through its alias. */
  @Test
  public void fillsFormFields() throws Exception
  {
    Properties aliases = new Properties();
    // Field AMT takes its value from the data element TOTAL, so the assertion expects 42 even
    // though the data has no AMT element.
    aliases.setProperty("AMT", "TOTAL");
    PDDocument doc = fill("<INVOICE><CUSTOMER>Acme</CUSTOMER><TOTAL>42</TOTAL></INVOICE>", aliases);
    PDAcroForm form = doc.getDocumentCatalog().getAcroForm();
    assertEquals("Acme", form.getField("CUSTOMER").getValueAsString());
    assertEquals("42", form.getField("AMT").getValueAsString());
    doc.close();
  }

  /** Several records: one flattened copy of the form each, appended. */
  @Test
  public void oneCopyPerRecord() throws Exception
  {
    PDDocument doc = fill("<ROWSET><ROW><CUSTOMER>A</CUSTOMER></ROW><ROW><CUSTOMER>B</CUSTOMER></ROW>"
                          + "<ROW><CUSTOMER>C</CUSTOMER></ROW></ROWSET>", new Properties());
    // Three ROW records give three copies of the one-page form.
    assertEquals(3, doc.getNumberOfPages());
    assertEquals("A B C", RTFProcessorTest.pdfText(docBytes(doc)));
    doc.close();
  }

  /**
   * Saves the document without closing it; the caller still owns it and closes it.
   */
  static byte[] docBytes(PDDocument doc) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    doc.save(out);
    return out.toByteArray();
  }
}
