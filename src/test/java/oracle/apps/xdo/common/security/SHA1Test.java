/*
 * Hashes a salted password in two pieces with SHA1 and checks that the upper-case hex equals the
 * JDK's SHA-1 of the joined string's UTF-8 bytes, and that the result is 20 bytes.
 */
package oracle.apps.xdo.common.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SHA1Test
{
  /** The stored password form of XdoSAServiceObj: upper-case hex of "$"+salt+"$"+password. */
  @Test
  public void hashesTheParts() throws Exception
  {
    SHA1 s = new SHA1();
    s.init();
    s.updateString("$" + "A1B2" + "$");
    // The 'ä' makes the digest match only if updateString hashes the UTF-8 bytes, since the
    // expected value is built from them.
    s.updateString("pässword");
    s.finish();

    StringBuffer expected = new StringBuffer();
    for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest("$A1B2$pässword".getBytes("UTF-8")))
      expected.append(String.format("%02X", b));
    assertEquals(expected.toString(), s.toHexString(true));
    assertEquals(20, s.result.length);
  }
}
