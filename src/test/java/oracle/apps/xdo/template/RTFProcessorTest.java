/*
 * Takes an RTF template with placeholders, loops, a sort and a condition through RTFProcessor to
 * an XSL stylesheet. FOProcessor then applies that stylesheet to DATA and renders a PDF, whose
 * text pdfText flattens for assertions. The XLIFF tests capture the extracted translation units,
 * edit them as text, apply them back to the stylesheet with XLIFFUtil, and render again to see the
 * translated strings.
 */
package oracle.apps.xdo.template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.apps.xdo.template.rtf.xliff.XLIFFUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RTFProcessorTest
{
  /**
   * Holds the title, a DEPT loop and a form field whose help text carries the DNAME placeholder.
   * It also has a table whose second row repeats per EMP sorted by ENAME, and a condition that
   * prints Big when TOTAL exceeds 10.
   */
  static final String RTF = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Helvetica;}}"
    + "\\pard\\b Report <?TITLE?>\\b0\\par"
    + "\\pard <?for-each:DEPT?>\\par"
    + "\\pard Dept {\\field{\\*\\fldinst{ FORMTEXT }{\\*\\formfield{{\\*\\ffhelptext <?DNAME?>}{\\*\\ffstattext <?DNAME?>}}}}{\\fldrslt DNAME}}\\par"
    + "\\trowd\\cellx3000\\cellx6000\\pard\\intbl Name\\cell Salary\\cell\\row"
    + "\\trowd\\cellx3000\\cellx6000\\pard\\intbl <?for-each:EMP?><?sort:ENAME?><?ENAME?>\\cell <?SAL?><?end for-each?>\\cell\\row"
    + "\\pard <?if:TOTAL>10?>Big<?end if?>\\par"
    + "\\pard <?end for-each?>\\par}";
  /**
   * Sales has TOTAL 20 and two employees listed Zed before Amy; IT has TOTAL 1 and none. Sorting
   * and the condition are therefore both visible in the output.
   */
  static final String DATA = "<ROOT><TITLE>Q1</TITLE>"
    + "<DEPT><DNAME>Sales</DNAME><TOTAL>20</TOTAL><EMP><ENAME>Zed</ENAME><SAL>5</SAL></EMP>"
    + "<EMP><ENAME>Amy</ENAME><SAL>15</SAL></EMP></DEPT><DEPT><DNAME>IT</DNAME><TOTAL>1</TOTAL></DEPT></ROOT>";

  static byte[] render(byte[] xsl, byte format, Properties config) throws Exception
  {
    FOProcessor fo = new FOProcessor();
    fo.setConfig(config);
    fo.setLocale("en_US");
    fo.setTemplate(new ByteArrayInputStream(xsl));
    fo.setData(new ByteArrayInputStream(DATA.getBytes("UTF-8")));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    fo.setOutput(out);
    fo.setOutputFormat(format);
    fo.generate();
    return out.toByteArray();
  }

  /**
   * Collapses every whitespace run to one space and trims, so assertions compare word order only,
   * not line breaks or layout. Other test classes use it too.
   */
  static String pdfText(byte[] pdf) throws Exception
  {
    PDDocument doc = PDDocument.load(pdf);
    try
    {
      return new PDFTextStripper().getText(doc).replaceAll("\\s+", " ").trim();
    }
    finally
    {
      doc.close();
    }
  }

  /** As RTFCoreProcessor calls them: the template to an XSL file, then FOProcessor to PDF. */
  @Test
  public void rtfTemplateAndDataGivePdf() throws Exception
  {
    File xsl = File.createTempFile("rtf", ".xsl");
    try
    {
      RTFProcessor p = new RTFProcessor(new ByteArrayInputStream(RTF.getBytes("ISO-8859-1")));
      p.setOutput(xsl.getAbsolutePath());
      p.setConfig(new Properties());
      p.process();
      // The generated stylesheet is read back from the temp file and used as the FO template with
      // DATA.
      byte[] pdf = render(FOProcessor.readAll(new FileInputStream(xsl)), FOProcessor.FORMAT_PDF, new Properties());
      // the row repeats per EMP, sorted; the if holds for Sales only; a tag-only paragraph leaves nothing
      assertEquals("Report Q1 Dept Sales Name Salary Amy 15 Zed 5 Big Dept IT Name Salary", pdfText(pdf));
    }
    finally
    {
      xsl.delete();
    }
  }

  /** As RTFCoreProcessor.translateRTFTemplate: XLIFF units applied by id, or else by source text. */
  @Test
  public void xliffTranslationReplacesTexts() throws Exception
  {
    RTFProcessor p = new RTFProcessor(new ByteArrayInputStream(RTF.getBytes("ISO-8859-1")));
    ByteArrayOutputStream xsl = new ByteArrayOutputStream(), xliff = new ByteArrayOutputStream();
    p.setXLIFFOutput(xliff);
    p.setOutput(xsl);
    p.process();
    // Changes the "Report " target. It rewrites the id of the unit whose source is Big so it no
    // longer matches by id, which forces lookup by source text; $2 keeps the rest of that tag. Its
    // target gets a leading space, and the target language is set to match "de","DE".
    String translated = xliff.toString("UTF-8").replace("<target>Report </target>", "<target>Bericht </target>")
      .replaceFirst("id=\"[0-9a-f]+_(\\d+)\"([^>]*><source>Big)", "id=\"hand-made\"$2")
      .replace("<target>Big</target>", "<target> Gross</target>").replace("target-language=\"en-US\"", "target-language=\"de-DE\"");
    DOMParser xslParser = new DOMParser();
    xslParser.parse(new ByteArrayInputStream(xsl.toByteArray()));
    DOMParser xliffParser = new DOMParser();
    xliffParser.parse(new ByteArrayInputStream(translated.getBytes("UTF-8")));
    XMLDocument doc = xslParser.getDocument();
    // Edits the parsed stylesheet in place; the document is then printed and rendered as the
    // template.
    XLIFFUtil.applyXLIFF(doc, xliffParser.getDocument(), "de", "DE");
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    doc.print(printed);
    // to PDF: FOP takes the translated stylesheet's marked texts
    String text = pdfText(render(printed.toByteArray(), FOProcessor.FORMAT_PDF, new Properties()));
    assertTrue(text, text.startsWith("Bericht Q1") && text.contains("Gross"));
  }

  /** An XLIFF with a file per target language: the file for language and country wins over the language's. */
  @Test
  public void xliffFileForLanguageAndCountryIsUsed() throws Exception
  {
    RTFProcessor p = new RTFProcessor(new ByteArrayInputStream(RTF.getBytes("ISO-8859-1")));
    ByteArrayOutputStream xsl = new ByteArrayOutputStream(), xliff = new ByteArrayOutputStream();
    p.setXLIFFOutput(xliff);
    p.setOutput(xsl);
    p.process();
    String x = xliff.toString("UTF-8");
    Matcher file = Pattern.compile("<file .*</file>", Pattern.DOTALL).matcher(x);
    assertTrue(x, file.find());
    String fr = file.group().replace("target-language=\"en-US\"", "target-language=\"fr\"")
      .replace("<target>Report </target>", "<target>Rapport </target>");
    String ca = file.group().replace("target-language=\"en-US\"", "target-language=\"fr-CA\"")
      .replace("<target>Report </target>", "<target>Rapport CA </target>");
    DOMParser xslParser = new DOMParser();
    xslParser.parse(new ByteArrayInputStream(xsl.toByteArray()));
    DOMParser xliffParser = new DOMParser();
    // The single file element is replaced by two copies, a plain fr one and an fr-CA one, each
    // with a different target for "Report ".
    xliffParser.parse(new ByteArrayInputStream(x.replace(file.group(), fr + ca).getBytes("UTF-8")));
    XMLDocument doc = xslParser.getDocument();
    XLIFFUtil.applyXLIFF(doc, xliffParser.getDocument(), "fr", "CA");
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    doc.print(printed);
    String text = pdfText(render(printed.toByteArray(), FOProcessor.FORMAT_PDF, new Properties()));
    // The fr-CA text must appear, so the file matching both language and country was chosen over
    // the language-only one.
    assertTrue(text, text.startsWith("Rapport CA Q1"));
  }
}
