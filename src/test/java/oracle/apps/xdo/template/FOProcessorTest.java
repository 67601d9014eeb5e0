/*
 * Drives FOProcessor directly with an XSL-FO document or a stylesheet and checks the result in
 * each output format. The render helper feeds the FO as the template with no data, sets a format
 * and calls generate(). Other tests pass config entries for PDF encryption or xslt.* parameters,
 * or supply data so that a stylesheet template is transformed first. HTML and MHTML are checked as
 * text, and PDF is checked through PDFBox.
 */
package oracle.apps.xdo.template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class FOProcessorTest
{
  // a 1x1 PNG
  static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
  /**
   * Holds one bold block, a one-cell table and an inline image. The image is declared as image/jpg
   * even though its data is the PNG, and a newline is inserted into the Base64 text; the HTML test
   * still expects an image/jpeg data URI carrying that Base64.
   */
  static final String FO = "<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><fo:layout-master-set>"
    + "<fo:simple-page-master master-name=\"p\"><fo:region-body/></fo:simple-page-master></fo:layout-master-set>"
    + "<fo:page-sequence master-reference=\"p\"><fo:flow flow-name=\"xsl-region-body\">"
    + "<fo:block font-weight=\"bold\">Hello FO</fo:block>"
    + "<fo:table><fo:table-body><fo:table-row><fo:table-cell><fo:block>Cell 1</fo:block></fo:table-cell>"
    + "</fo:table-row></fo:table-body></fo:table>"
    + "<fo:block><fo:instream-foreign-object content-type=\"image/jpg\">" + PNG.replace("AAAAD", "AAAAD\n") + "</fo:instream-foreign-object></fo:block>"
    + "</fo:flow></fo:page-sequence></fo:root>";

  /**
   * No data is set, so the template is rendered as FO. The caller's config decides features such
   * as PDF security.
   */
  static byte[] render(String fo, byte format, Properties config) throws Exception
  {
    FOProcessor p = new FOProcessor();
    p.setConfig(config);
    p.setTemplate(new ByteArrayInputStream(fo.getBytes("UTF-8")));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    p.setOutput(out);
    p.setOutputFormat(format);
    p.generate();
    return out.toByteArray();
  }

  /** An XSL-FO template (no data) to RTF and HTML. */
  @Test
  public void foGivesRtfAndHtml() throws Exception
  {
    String rtf = new String(render(FO, FOProcessor.FORMAT_RTF, new Properties()), "ISO-8859-1");
    // RTF output is read as ISO-8859-1, since RTF is a byte-oriented text format.
    assertTrue(rtf.startsWith("{\\rtf1") && rtf.contains("Hello FO") && rtf.contains("Cell 1"));
    String html = new String(render(FO, FOProcessor.FORMAT_HTML, new Properties()), "UTF-8");
    // The bold block must become an inline-styled div, the table must produce a td, and the image
    // must stay embedded as a data URI.
    assertTrue(html, html.contains("<div style=\"font-weight:bold;\">Hello FO</div>")
               && html.contains("<td") && html.contains("<img src=\"data:image/jpeg;base64,iVBOR"));
  }

  /** MHTML (excel/mhtml 35): the page and its Base64 image as a separate part. */
  @Test
  public void mhtmlHasPageAndImagePart() throws Exception
  {
    String mht = new String(render(FO, FOProcessor.FORMAT_MHTML, new Properties()), "ISO-8859-1");
    // In MHTML the image is not inlined. It becomes its own part named image1.jpeg, and the page
    // refers to it by that name.
    assertTrue(mht, mht.contains("multipart/related") && mht.contains("Content-Location: image1.jpeg")
               && mht.contains("src=\"image1.jpeg\""));
  }

  /** pdf-security encrypts the PDF with the open password. */
  @Test
  public void pdfSecurity() throws Exception
  {
    Properties c = new Properties();
    c.setProperty("pdf-security", "true");
    c.setProperty("pdf-open-password", "open");
    c.setProperty("pdf-permissions-password", "owner");
    // The document is opened with the open password; the test then only checks that PDFBox reports
    // it as encrypted.
    PDDocument doc = PDDocument.load(render(FO, FOProcessor.FORMAT_PDF, c), "open");
    assertTrue(doc.isEncrypted());
    doc.close();
  }

  /**
   * An analyzer layout's FO: header and footer fill regions named other-header and other-footer, and the
   * page total cites xdofo:lastpage-joinseq. HTML shows both; the PDF footer gives the total.
   */
  @Test
  public void namedRegionsAndPageTotal() throws Exception
  {
    // Sets margins on the body and adds before/after regions with custom names. Static content
    // targets those names, and the footer cites the page number of the last-page marker.
    String fo = FO.replace("<fo:region-body/>", "<fo:region-body margin-top=\"1in\" margin-bottom=\"1in\"/>"
        + "<fo:region-before region-name=\"other-header\" extent=\"1in\"/><fo:region-after region-name=\"other-footer\" extent=\"1in\"/>")
      .replace("<fo:flow", "<fo:static-content flow-name=\"other-header\"><fo:block>Head</fo:block></fo:static-content>"
        + "<fo:static-content flow-name=\"other-footer\"><fo:block><fo:page-number/> / "
        + "<fo:page-number-citation ref-id=\"xdofo:lastpage-joinseq\"/></fo:block></fo:static-content><fo:flow");
    String html = new String(render(fo, FOProcessor.FORMAT_HTML, new Properties()), "UTF-8");
    // The content fits on one page, so both the page number and the cited last page render as 1.
    assertTrue(html, html.contains("<div>Head</div>") && html.contains("<span>1</span> / <span>1</span>"));
    PDDocument doc = PDDocument.load(render(fo, FOProcessor.FORMAT_PDF, new Properties()));
    String text = new PDFTextStripper().getText(doc);
    doc.close();
    assertTrue(text, text.contains("1 / 1"));
  }

  /** xslt.* values are XPath expressions (as CoreProcessor quotes them) handed as parameters. */
  @Test
  public void xsltParametersAreEvaluated() throws Exception
  {
    String xsl = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
      + "<xsl:param name=\"P\"/><xsl:template match=\"/\">" + FO.replace("Hello FO", "<xsl:value-of select=\"$P\"/>")
      + "</xsl:template></xsl:stylesheet>";
    Properties c = new Properties();
    // The value is evaluated as XPath rather than taken as a literal. concat joins 'it', a single
    // quote and 's "x"' into it's "x", because no single XPath literal can hold both quote kinds.
    c.setProperty("xslt.P", "concat('it',\"'\",'s \"x\"')");
    FOProcessor p = new FOProcessor();
    p.setConfig(c);
    p.setTemplate(new ByteArrayInputStream(xsl.getBytes("UTF-8")));
    p.setData(new ByteArrayInputStream("<d/>".getBytes("UTF-8")));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    p.setOutput(out);
    p.setOutputFormat(FOProcessor.FORMAT_HTML);
    p.generate();
    assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains(">it's \"x\"</div>"));
  }

  /** A plain FO template that declares the XSL namespace is rendered as FO, not run as a stylesheet. */
  @Test
  public void foDeclaringXslNamespaceIsNotAStylesheet() throws Exception
  {
    // Declaring the XSL namespace on fo:root, with data also supplied, must not make the processor
    // treat the template as a stylesheet.
    String fo = FO.replace("<fo:root ", "<fo:root xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" ");
    FOProcessor p = new FOProcessor();
    p.setTemplate(new ByteArrayInputStream(fo.getBytes("UTF-8")));
    p.setData(new ByteArrayInputStream("<d/>".getBytes("UTF-8")));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    p.setOutput(out);
    p.setOutputFormat(FOProcessor.FORMAT_HTML);
    p.generate();
    assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("Hello FO"));
  }
}
