package oracle.apps.xdo.common.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest: init(), update...(), finish(); the 20-byte digest is then in result.
 */
public class SHA1
{
  public byte[] result;

  private MessageDigest mDigest;

  public SHA1()
  {
    init();
  }

  public void init()
  {
    try
    {
      mDigest = MessageDigest.getInstance("SHA-1");
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new IllegalStateException(e.toString());
    }
    result = null;
  }

  public void update(byte[] b)
  {
    mDigest.update(b);
  }

  /** Adds the UTF-8 bytes of s. */
  public void updateString(String s)
  {
    mDigest.update(s.getBytes(StandardCharsets.UTF_8));
  }

  public void finish()
  {
    result = mDigest.digest();
  }

  /**
   * @param upperCase true for A-F, false for a-f
   * @return the digest in hex
   */
  public String toHexString(boolean upperCase)
  {
    String digits = upperCase ? "0123456789ABCDEF" : "0123456789abcdef";
    StringBuffer sb = new StringBuffer(result.length * 2);
    for (int i = 0; i < result.length; i++)
      sb.append(digits.charAt((result[i] >> 4) & 0xf)).append(digits.charAt(result[i] & 0xf));
    return sb.toString();
  }
}
