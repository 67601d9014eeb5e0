/*
 * Parses an inline XLIFF document with a namespace-aware DOM builder and turns it into trans-units
 * with CommonXLIFFUtil.XLIFF2TransUnits; the ReportTranslation built from them is then asked for
 * each unit by id.
 */
package oracle.apps.xdo.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.apps.xdo.common.xliff.CommonXLIFFUtil;

import org.junit.Test;

public class ReportTranslationTest
{
  /** A report's XLIFF read into units: the target text, or the source when the target is empty. */
  @Test
  public void translatesByUnitId() throws Exception
  {
    // The three units cover a padded target, an empty target with a note, and a target marked
    // xml:space="preserve".
    String xliff = "<xliff version=\"1.0\"><file source-language=\"en\" target-language=\"de\"><body>"
      + "<trans-unit id=\"a1_0\" maxwidth=\"20\"><source>Total</source><target>  Summe </target></trans-unit>"
      + "<trans-unit id=\"b2_0\"><source>Page</source><target></target><note>footer</note></trans-unit>"
      + "<trans-unit id=\"c3_0\"><source>x</source><target xml:space=\"preserve\"> y </target></trans-unit>"
      + "</body></file></xliff>";
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    ReportTranslation t = new ReportTranslation(
      CommonXLIFFUtil.XLIFF2TransUnits(f.newDocumentBuilder().parse(new ByteArrayInputStream(xliff.getBytes("UTF-8")))), 0L);

    // The padded target comes back trimmed, while c3_0 keeps its spaces because of xml:space.
    assertEquals("Summe", t.getTranslation("a1_0"));
    assertEquals("Page", t.getTranslation("b2_0"));
    assertEquals(" y ", t.getTranslation("c3_0"));
    // An id that is not in the document gives null, not its id or an empty string.
    assertNull(t.getTranslation("zz"));
  }
}
