/*
 * Runs XML2CSV over one fixed document with a header line, once with the default delimiter and
 * once with ';' set through the XML2CSV_DELIMITER_CHAR property.
 */
package oracle.apps.xdo.common.xml.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import org.junit.Test;

public class XML2CSVTest
{
  /**
   * REGION lies outside the G_EMP records yet starts every line. The third record lists SAL before
   * NAME and adds EXTRA, while the expected columns stay REGION,NAME,SAL.
   */
  private static final String XML =
    "<DATA><REGION>East</REGION>"
    + "<G_EMP><NAME>Smith, J</NAME><SAL>100</SAL></G_EMP>"
    + "<G_EMP><NAME>Say \"hi\"</NAME></G_EMP>"
    + "<G_EMP><SAL>300</SAL><NAME>Lee</NAME><EXTRA>x</EXTRA></G_EMP></DATA>";

  /** As CoreProcessor runs it for view "csv": header, ancestor columns first, quoting. */
  @Test
  public void writesOneLinePerRecord() throws Exception
  {
    // "Smith, J" is quoted for its comma, and the inner quotes of "Say "hi"" are doubled. The
    // second record has no SAL, which leaves an empty last field.
    assertEquals("REGION,NAME,SAL\nEast,\"Smith, J\",100\nEast,\"Say \"\"hi\"\"\",\nEast,Lee,300\n",
                 csv(null));
  }

  @Test
  public void usesTheConfiguredDelimiter() throws Exception
  {
    // With ';' the comma in "Smith, J" no longer forces quotes, but the double quote still does.
    assertEquals("REGION;NAME;SAL\nEast;Smith, J;100\nEast;\"Say \"\"hi\"\"\";\nEast;Lee;300\n", csv(";"));
  }

  private static String csv(String delimiter) throws Exception
  {
    XML2CSV csvTool = new XML2CSV(new ByteArrayInputStream(XML.getBytes("UTF-8")));
    csvTool.displayHeader(true);
    if (delimiter != null)
    {
      Properties props = new Properties();
      props.setProperty("XML2CSV_DELIMITER_CHAR", delimiter);
      csvTool.setConfig(props);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    csvTool.generate(out);
    return out.toString("UTF-8");
  }
}
