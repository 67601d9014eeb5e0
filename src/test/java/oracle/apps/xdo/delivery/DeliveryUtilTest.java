/*
 * Checks two things in DeliveryUtil: zipping an HTML page with the local images it links,
 * rewriting their links to entries inside the zip, and encoding a directory path one segment at a
 * time.
 */
package oracle.apps.xdo.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

public class DeliveryUtilTest
{
  @Test
  public void htmlIsZippedWithItsImagesLinkedInside() throws Exception
  {
    File dir = Files.createTempDirectory("zip").toFile();
    Files.write(new File(dir, "chart.png").toPath(), new byte[] {1, 2, 3});
    // Only the first src starts with the mapped prefix. The http one is left as written and is not
    // added to the zip.
    String html = "<html><img src=\"/xmlpserver/xdo/tmp/chart.png\"><img src='http://x/y.png'></html>";
    Properties map = new Properties();
    // Maps the URL prefix to the folder that holds chart.png, which is how the image file is
    // found.
    map.put("/xmlpserver/xdo/tmp/", dir.getAbsolutePath() + "/");
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    DeliveryUtil.zipHtmlWithImages("index.html", new ByteArrayInputStream(html.getBytes("UTF-8")), zip,
                                   dir.getAbsolutePath(), map, null, null, "original.html");

    Map entries = new HashMap();
    ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
    for (ZipEntry e; (e = in.getNextEntry()) != null; )
    {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      for (int c; (c = in.read()) >= 0; ) b.write(c);
      entries.put(e.getName(), b.toString("UTF-8"));
    }
    // Three entries: the rewritten page, original.html holding the page exactly as given, and
    // chart.png.
    assertEquals(3, entries.size());
    assertEquals("<html><img src=\"chart.png\"><img src='http://x/y.png'></html>", entries.get("index.html"));
    assertEquals(html, entries.get("original.html"));
    assertTrue(entries.containsKey("chart.png"));
  }

  @Test
  public void directoryNamesAreEncodedPartByPart()
  {
    // Slashes stay, and each segment is form-encoded: a space becomes '+', '&' becomes %26, and é
    // becomes its two UTF-8 bytes.
    assertEquals("/Reports/Sales+%26+Costs/r%C3%A9sum%C3%A9.xdo",
                 DeliveryUtil.encodeDirectoryName("/Reports/Sales & Costs/résumé.xdo", "UTF-8"));
  }
}
