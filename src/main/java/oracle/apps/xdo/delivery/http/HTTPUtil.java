/*
 * Builds a URL-form body from a Vector of String[2] {name, value} pairs, a null value becoming
 * empty, e.g. {"a b","x&y"} gives a+b=x%26y.
 */
package oracle.apps.xdo.delivery.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

public class HTTPUtil
{
  /**
   * Form-encodes {name, value} pairs as n=v&amp;... in the given encoding.
   */
  public static InputStream generatePostParameter(Vector pairs, String enc)
    throws UnsupportedEncodingException
  {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < pairs.size(); i++)
    {
      String[] p = (String[])pairs.elementAt(i);
      if (i > 0) buf.append('&');
      buf.append(URLEncoder.encode(p[0], enc)).append('=');
      buf.append(URLEncoder.encode(p[1] == null ? "" : p[1], enc));
    }
    // URLEncoder output is plain ASCII, so US-ASCII bytes hold it exactly.
    return new ByteArrayInputStream(buf.toString().getBytes("US-ASCII"));
  }
}
