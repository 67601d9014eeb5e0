/*
 * Tests MessageDictionary through an XLIFFDictionarySource over a temporary directory. Lookups
 * fall back from the locale-specific file to the base file, and with no source set a lookup throws
 * MissingResourceException. The @After hook clears the static source so one test's setup cannot
 * reach the next.
 */
package oracle.apps.xdo.common.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MessageDictionaryTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void reset()
  {
    MessageDictionary.setDictionarySource(null);
  }

  /** NLSUtils' lookup: XMLP_fr.xlf first, then XMLP.xlf, then the caller's default. */
  @Test
  public void fallsBackToLessSpecificLocales() throws Exception
  {
    File dir = tmp.getRoot();
    write(new File(dir, "XMLP_fr.xlf"), "<xliff version=\"1.0\" xmlns=\"urn:oasis:names:tc:xliff:document:1.1\">"
          + "<file source-language=\"en\" target-language=\"fr\"><body>"
          + "<trans-unit id=\"OK\"><source>OK</source><target> D'accord </target></trans-unit>"
          + "<trans-unit id=\"NEW\"><source>New</source><target/></trans-unit>"
          + "</body></file></xliff>");
    write(new File(dir, "XMLP.xlf"), "<xliff version=\"1.0\"><file><body>"
          + "<trans-unit id=\"CANCEL\"><source>Cancel</source><target>Cancel</target></trans-unit>"
          + "</body></file></xliff>");
    MessageDictionary.setDictionarySource(new XLIFFDictionarySource(dir.getPath()));

    MessageDictionary d = MessageDictionary.getDictionary("XMLP", Locale.FRANCE);
    // Target text is trimmed, so the padded D'accord comes back without its spaces.
    assertEquals("D'accord", d.getString("OK", "x"));
    // An empty target falls back to the source text New, not to the caller's default.
    assertEquals("New", d.getString("NEW", "x"));
    // CANCEL exists only in XMLP.xlf, so this lookup proves the fallback to the base file.
    assertEquals("Cancel", d.getString("CANCEL", "x"));
    // A key found in neither file returns the default passed in, here null.
    assertNull(d.getString("LOCALE_fr", null));
  }

  @Test(expected = MissingResourceException.class)
  public void failsWithoutSource()
  {
    MessageDictionary.getDictionary("XMLP", Locale.US);
  }

  private static void write(File f, String s) throws Exception
  {
    FileOutputStream out = new FileOutputStream(f);
    out.write(s.getBytes("UTF-8"));
    out.close();
  }
}
