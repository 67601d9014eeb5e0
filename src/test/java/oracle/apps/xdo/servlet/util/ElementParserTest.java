/*
 * Parses data that uses undeclared HTML entities with ElementParser and checks the distinct
 * element paths, in document order, with the two ROW elements giving a single path.
 */
package oracle.apps.xdo.servlet.util;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ElementParserTest
{
  /** Data using HTML character entities parses through the dummy DTD (FPUtil). */
  @Test
  public void elementPathsOfDataWithEntities() throws Exception
  {
    String xml = "<ROWSET><ROW><NAME>A&nbsp;&copy;</NAME></ROW><ROW><NAME>B</NAME></ROW></ROWSET>";
    Vector paths = new ElementParser(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getElementList();
    assertEquals("[/ROWSET, /ROWSET/ROW, /ROWSET/ROW/NAME]", paths.toString());
  }
}
