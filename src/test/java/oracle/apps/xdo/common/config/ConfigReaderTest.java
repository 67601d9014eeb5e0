/*
 * Checks that ConfigReader.update merges an xdo.cfg stream into a given Properties object and
 * returns that same object. Matching keys are overwritten, other keys are kept, and each font or
 * font-substitute element becomes one flat key. A malformed stream leaves the properties
 * unchanged.
 */
package oracle.apps.xdo.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.junit.Test;

public class ConfigReaderTest
{
  /** An xdo.cfg in the form XDOCfgHelper writes, read into the keys XDOCfgHelper parses. */
  @Test
  public void readsPropertiesAndFontMappings() throws Exception
  {
    String cfg = "<config version=\"1.0.0\" xmlns=\"http://xmlns.oracle.com/oxp/config/\">"
      + "<properties><property name=\"csv-delimiter\">;</property></properties>"
      + "<fonts><font family=\"Arial\" style=\"normal\" weight=\"bold\"><truetype path=\"Arial.ttc\" ttcno=\"1\"/></font>"
      + "<font family=\"Times\" style=\"italic\" weight=\"normal\"><truetype path=\"Times.ttf\"/></font>"
      + "<font-substitute name=\"Helvetica\"><type1 name=\"Courier\"/></font-substitute></fonts></config>";
    Properties old = new Properties();
    old.setProperty("csv-delimiter", ",");
    old.setProperty("kept", "yes");

    Properties p = ConfigReader.update(old, new ByteArrayInputStream(cfg.getBytes("UTF-8")), "en_US");

    assertSame(old, p);
    assertEquals(";", p.getProperty("csv-delimiter"));
    assertEquals("yes", p.getProperty("kept"));
    // The key is family.style.weight; the value is the font type and path, followed by the ttcno
    // index in parentheses when one is given.
    assertEquals("truetype.Arial.ttc(1)", p.getProperty("font.Arial.normal.bold"));
    assertEquals("truetype.Times.ttf", p.getProperty("font.Times.italic.normal"));
    assertEquals("type1.Courier", p.getProperty("font-substitute.Helvetica"));
    // Five keys: the two old ones, one of them overwritten, plus two fonts and one substitute.
    assertEquals(5, p.size());
  }

  @Test
  public void leavesPropertiesAsTheyWereOnABrokenFile()
  {
    Properties old = new Properties();
    old.setProperty("a", "1");
    String cfg = "<config><properties><property name=\"b\">2</property></properties>";
    // The config element is never closed, so the stream is malformed and property b must not leak
    // in.
    Properties p = ConfigReader.update(old, new ByteArrayInputStream(cfg.getBytes()), "en_US");
    assertEquals(1, p.size());
    assertEquals("1", p.getProperty("a"));
  }
}
