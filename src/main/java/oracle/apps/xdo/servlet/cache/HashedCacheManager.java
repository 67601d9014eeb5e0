/*
 * Builds a five-level directory path from case-insensitive hashes of a domain name and a key.
 * Every path level is four digits, so a directory holds at most ten thousand subentries.
 */
package oracle.apps.xdo.servlet.cache;

import java.io.File;
import java.util.Arrays;

public class HashedCacheManager
{
  private static final int HASHSIZE_4 = 9973;
  private static final int HASHSIZE_8 = 99999989;

  public HashedCacheManager()
  {
    super();
  }

  /**
   * The domain and key hashes each give 8 digits split into two 4-digit directories, and the
   * combined string hashes to a 4-digit last level, giving root/dddd/dddd/kkkk/kkkk/cccc; a null
   * root returns the path relative.
   */
  public static String getCachePath(String domainName, String key, String root)
  {
    StringBuffer sb = new StringBuffer(30);
    String s = Integer.toString(getHashValue(domainName, HASHSIZE_8));
    s = pad(s, 8, '0');
    sb.append(s.substring(0, 4) + File.separator + s.substring(4, 8) +
              File.separator);
    s = Integer.toString(getHashValue(key, HASHSIZE_8));
    s = pad(s, 8, '0');
    sb.append(s.substring(0, 4) + File.separator + s.substring(4, 8) +
              File.separator);
    s = Integer.toString(getHashValue(domainName + key, HASHSIZE_4));
    s = pad(s, 4, '0');
    sb.append(s.substring(0, 4));

    String path = sb.toString();
    if (root != null)
      if (root.endsWith(File.separator))
        path = root + path;
      else
        path = root + File.separator + path;
    return path;
  }

  private static int getHashValue(String s, int hashSize)
  {
    // Lowercases, clears the sign bit so the remainder is non-negative, and reduces modulo
    // hashSize; null hashes to 0.
    return (s != null) ? (s.toLowerCase().hashCode() & 0x7fffffff) % hashSize :
           0;
  }

  /**
   * Pads on the right, not the left, so 1234 padded to 8 becomes 12340000; strings of length n or
   * more come back unchanged.
   */
  private static String pad(String s, int n, char c)
  {
    // If s is null, the result has n char c
    if (s == null)
    {
      char[] ch = new char[n];
      Arrays.fill(ch, c);
      return new String(ch);
    }
    // If s is too short, pad with c
    if (s.length() < n)
    {
      char[] ch = new char[n - s.length()];
      Arrays.fill(ch, c);
      return s + new String(ch);
    }
    return s;
  }

}
