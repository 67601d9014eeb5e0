package oracle.apps.xdo.common.pdf.filter;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Flate (zlib) compression.
 */
public class DeflateFilter
{
  /**
   * @return data compressed in zlib format (with header)
   */
  public static byte[] deflate(byte[] data)
  {
    Deflater d = new Deflater();
    d.setInput(data);
    d.finish();
    ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 64);
    byte[] buf = new byte[8192];
    while (!d.finished())
      out.write(buf, 0, d.deflate(buf));
    d.end();
    return out.toByteArray();
  }
}
