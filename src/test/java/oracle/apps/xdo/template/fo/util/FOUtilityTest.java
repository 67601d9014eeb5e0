/*
 * Runs small XML data through inline XSLT 2.0 stylesheets with FOUtility.createFO and compares the
 * text that comes back. The stylesheets call the xdoxslt extension functions: variables, distinct
 * values, maximum, number and date formatting, chr, and the date hour patterns. Each stylesheet
 * uses the text output method, so the result holds no markup and can be compared as a plain
 * string.
 */
package oracle.apps.xdo.template.fo.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FOUtilityTest
{
  /** As XsltServer calls it, with a stylesheet calling the xdoxslt: functions the engine emits. */
  @Test
  public void stylesheetCallsXdoxsltFunctions() throws Exception
  {
    // The expected output implies that set_variable and offset_variable print nothing: n goes 1,
    // 2, 3 over the two distinct values 1 and 3 (sorted from 3, 1, 3), so the loop writes "1,3,"
    // and get_variable then gives 3.
    String xsl = "<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
      + " xmlns:xdoxslt=\"http://www.oracle.com/XSL/Transform/java/oracle.apps.xdo.template.rtf.XSLTFunctions\">"
      + "<xsl:output method=\"text\"/><xsl:template match=\"/\">"
      + "<xsl:variable name=\"ctx\" select=\"xdoxslt:set_xslt_locale('#', 'en-US', 'GMT', 'GREGORIAN', ';')\"/>"
      + "<xsl:value-of select=\"xdoxslt:set_variable('#', 'n', '1')\"/>"
      + "<xsl:for-each select=\"xdoxslt:distinct_values(//V)\"><xsl:sort select=\".\"/><xsl:value-of select=\".\"/>,"
      + "<xsl:value-of select=\"xdoxslt:offset_variable('#', 'n', '1')\"/></xsl:for-each>"
      + "<xsl:value-of select=\"xdoxslt:get_variable('#', 'n')\"/>|<xsl:value-of select=\"xdoxslt:maximum(//V)\"/>|"
      + "<xsl:value-of select=\"xdoxslt:xdo_format_number($ctx, '1234.5', '9G999D00')\"/>|"
      + "<xsl:value-of select=\"xdoxslt:xdo_format_date($ctx, '2024-03-05', 'DD-MON-YYYY')\"/>"
      + "<xsl:value-of select=\"xdoxslt:chr('10', 'utf-8')\"/></xsl:template></xsl:stylesheet>";
    InputStream in = FOUtility.createFO(new ByteArrayInputStream("<R><V>3</V><V>1</V><V>3</V></R>".getBytes("UTF-8")),
                                        new ByteArrayInputStream(xsl.getBytes("UTF-8")));
    // The buffer is sized by available() and filled by a single read, so the assertion assumes the
    // whole result is ready at once.
    byte[] b = new byte[in.available()];
    in.read(b);
    // '9G999D00' turns 1234.5 into 1,234.50, 'DD-MON-YYYY' gives 05-Mar-2024, and the trailing
    // newline comes from chr('10').
    assertEquals("1,3,3|3|1,234.50|05-Mar-2024\n", new String(b, "UTF-8"));
  }

  /** HH is the 12-hour clock beside the AM/PM marker; HH24 the 24-hour clock. */
  @Test
  public void xdoFormatDateHours() throws Exception
  {
    // The context's GMT zone matches the Z offset of the input, so 14:30 is formatted unshifted:
    // 02:30 PM with HH and AM, and 14:30 with HH24.
    String xsl = "<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
      + " xmlns:xdoxslt=\"http://www.oracle.com/XSL/Transform/java/oracle.apps.xdo.template.rtf.XSLTFunctions\">"
      + "<xsl:output method=\"text\"/><xsl:template match=\"/\">"
      + "<xsl:variable name=\"ctx\" select=\"xdoxslt:set_xslt_locale('#', 'en-US', 'GMT', 'GREGORIAN', ';')\"/>"
      + "<xsl:value-of select=\"xdoxslt:xdo_format_date($ctx, '2024-03-05T14:30:00Z', 'HH:MI AM')\"/>|"
      + "<xsl:value-of select=\"xdoxslt:xdo_format_date($ctx, '2024-03-05T14:30:00Z', 'HH24:MI')\"/>"
      + "</xsl:template></xsl:stylesheet>";
    InputStream in = FOUtility.createFO(new ByteArrayInputStream("<R/>".getBytes("UTF-8")),
                                        new ByteArrayInputStream(xsl.getBytes("UTF-8")));
    byte[] b = new byte[in.available()];
    in.read(b);
    assertEquals("02:30 PM|14:30", new String(b, "UTF-8"));
  }
}
