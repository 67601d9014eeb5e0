package oracle.apps.xdo.common.encoding;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Base64 encoding of streams, in lines of 76 characters.
 */
public class Base64Util
{
  /**
   * Writes the bytes of in to out as Base64, padding included; out stays open.
   */
  public static void encode(InputStream in, OutputStream out) throws IOException
  {
    OutputStream enc = Base64.getMimeEncoder(76, new byte[] { '\n' }).wrap(new FilterOutputStream(out)
    {
      public void write(byte[] b, int off, int len) throws IOException
      {
        out.write(b, off, len);
      }

      public void close() throws IOException
      {
        flush();
      }
    });
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) != -1)
      enc.write(buf, 0, n);
    enc.close();
  }
}
