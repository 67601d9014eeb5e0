/*
 * Flattens a small nested rowset with XMLFlattener and checks how the output ends: each ROW gains
 * the parent-level DEPT value ahead of its own fields.
 */
package oracle.apps.xdo.common.xml;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class XMLFlattenerTest
{
  /** The flattened XML PublicReportService returns: root and record names kept, parent fields copied in. */
  @Test
  public void keepsRootAndRecordNames() throws Exception
  {
    String xml = "<ROWSET><DEPT>10</DEPT><ROW><N>a&amp;b</N></ROW><ROW><N>c</N></ROW></ROWSET>";
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new XMLFlattener(new ByteArrayInputStream(xml.getBytes("UTF-8"))).outputFlatXML(out);
    // Only the end is compared, so anything written before the root element, such as an XML
    // declaration, does not matter.
    assertTrue(out.toString("UTF-8").endsWith(
      "<ROWSET><ROW><DEPT>10</DEPT><N>a&amp;b</N></ROW><ROW><DEPT>10</DEPT><N>c</N></ROW></ROWSET>"));
  }
}
