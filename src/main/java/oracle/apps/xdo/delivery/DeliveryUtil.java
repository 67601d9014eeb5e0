package oracle.apps.xdo.delivery;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DeliveryUtil
{
  /**
   * URL-encodes each '/'-separated part of path and keeps the slashes.
   */
  public static String encodeDirectoryName(String path, String enc)
  {
    StringBuffer buf = new StringBuffer();
    int start = 0;
    try
    {
      for (int i; (i = path.indexOf('/', start)) >= 0; start = i + 1)
        buf.append(URLEncoder.encode(path.substring(start, i), enc)).append('/');
      buf.append(URLEncoder.encode(path.substring(start), enc));
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalArgumentException(e.toString());
    }
    return buf.toString();
  }

  /**
   * Writes a zip holding the HTML as indexName, with each image it links under a prefix of
   * urlToDir (URL prefix -&gt; directory) copied in beside it and linked by its entry name, the
   * HTML untouched as originalName, and the images. The zip is finished, not closed. The HTML is
   * edited as ISO-8859-1 text, which leaves the bytes of any ASCII-based charset as they were;
   * baseDir and the scratch files are not needed for that.
   */
  public static void zipHtmlWithImages(String indexName, InputStream html, OutputStream zipOut,
                                       String baseDir, Hashtable urlToDir, File scratch1,
                                       File scratch2, String originalName) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = html.read(buf)) > 0; ) bytes.write(buf, 0, n);
    String text = bytes.toString("ISO-8859-1");

    ZipOutputStream zip = new ZipOutputStream(zipOut);
    Set names = new HashSet();
    names.add(indexName);
    names.add(originalName);
    Hashtable images = new Hashtable();
    StringBuffer out = new StringBuffer();
    Matcher m = Pattern.compile("(\\bsrc\\s*=\\s*[\"'])([^\"']+)", Pattern.CASE_INSENSITIVE).matcher(text);
    while (m.find())
    {
      String src = m.group(2);
      String entry = (String)images.get(src);
      File f = entry == null ? mapped(src, urlToDir) : null;
      if (f != null)
      {
        entry = f.getName();
        for (int i = 1; names.contains(entry); i++) entry = i + "_" + f.getName();
        names.add(entry);
        images.put(src, entry);
        zip.putNextEntry(new ZipEntry(entry));
        InputStream in = new FileInputStream(f);
        try
        {
          for (int n; (n = in.read(buf)) > 0; ) zip.write(buf, 0, n);
        }
        finally
        {
          in.close();
        }
        zip.closeEntry();
      }
      m.appendReplacement(out, Matcher.quoteReplacement(m.group(1) + (entry == null ? src : entry)));
    }
    m.appendTail(out);
    zip.putNextEntry(new ZipEntry(indexName));
    zip.write(out.toString().getBytes("ISO-8859-1"));
    zip.closeEntry();
    zip.putNextEntry(new ZipEntry(originalName));
    bytes.writeTo(zip);
    zip.closeEntry();
    zip.finish();
  }

  private static File mapped(String src, Hashtable urlToDir)
  {
    for (Enumeration e = urlToDir.keys(); e.hasMoreElements(); )
    {
      String prefix = (String)e.nextElement();
      if (src.startsWith(prefix))
      {
        File dir = new File((String)urlToDir.get(prefix));
        File f = new File(dir, src.substring(prefix.length()));
        return f.isFile() && inside(f, dir) ? f : null;
      }
    }
    return null;
  }

  private static boolean inside(File f, File dir)
  {
    try
    {
      String d = dir.getCanonicalPath();
      if (!d.endsWith(File.separator)) d += File.separator;
      return f.getCanonicalPath().startsWith(d);
    }
    catch (IOException e)
    {
      return false;
    }
  }
}
