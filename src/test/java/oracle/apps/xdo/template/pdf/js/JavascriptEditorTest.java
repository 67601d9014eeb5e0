package oracle.apps.xdo.template.pdf.js;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import oracle.apps.xdo.template.pdf.PDFParser;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JavascriptEditorTest
{
  /** As PDFServiceTemplate calls it: the script comes escaped as a PDF string body and is stored once-escaped. */
  @Test
  public void documentJavascriptStoredUnescaped() throws Exception
  {
    PDDocument blank = new PDDocument();
    blank.addPage(new PDPage());
    ByteArrayOutputStream pdf = new ByteArrayOutputStream();
    blank.save(pdf);
    blank.close();
    File out = File.createTempFile("jsedit", ".pdf");
    JavascriptEditor editor = new JavascriptEditor(new PDFParser(new ByteArrayInputStream(pdf.toByteArray())));
    editor.putDocumentJavascript("serviceTemplate", "var s = \"a\\\\b\\(c\\)\";\\n");
    editor.generatePDF(out.getAbsolutePath());
    PDDocument doc = PDDocument.load(out);
    PDActionJavaScript js = doc.getDocumentCatalog().getNames().getJavaScript().getValue("serviceTemplate");
    assertEquals("var s = \"a\\b(c)\";\n", js.getAction());
    doc.close();
    out.delete();
  }
}
