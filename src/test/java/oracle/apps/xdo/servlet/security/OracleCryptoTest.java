/*
 * Tests OracleCrypto over a repository copied from the template into a temporary folder. A value
 * encrypted by one instance decrypts in a fresh instance, so the key survives between instances.
 * Setting xdo.server.password keeps earlier values readable, and the file .esymder then differs
 * from .symder.
 */
package oracle.apps.xdo.servlet.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import oracle.apps.xdo.servlet.ConfigHelperTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OracleCryptoTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  private static File repo;

  @BeforeClass
  public static void startWithRepositoryTemplate() throws Exception {
    repo = ConfigHelperTest.startWithRepositoryTemplate(tmp);
  }

  @AfterClass
  public static void stop() {
    ConfigHelperTest.stop();
  }

  @Test
  public void passwordDecryptsWithTheKeyKeptInTheRepository() throws Exception {
    // 16 bytes in UTF-8: the cipher text carries a whole block of padding
    String password = "Pässwort-15byte";
    OracleCrypto first = new OracleCrypto();
    String hex = first.byteArrayToHexString(first.encrypt(password));

    OracleCrypto second = new OracleCrypto();
    byte[] dec = second.decrypt(second.hexStringToByteArray(hex));

    // The hex form has two characters per byte, so 64 characters give 32 bytes: 16 of text plus 16
    // of padding.
    assertEquals(32, hex.length() / 2);
    // trim() drops trailing characters at or below space before the comparison.
    assertEquals(password, new String(dec, "UTF-8").trim());
  }

  @Test
  public void keyMaskedByServerPasswordStillDecryptsEarlierValues() throws Exception {
    // Encrypted before the server password is set, so the mask is applied to a key that already
    // exists.
    byte[] enc = new OracleCrypto().encrypt("secret");
    System.setProperty("xdo.server.password", "welcome1");
    try {
      OracleCrypto masking = new OracleCrypto();
      OracleCrypto unmasking = new OracleCrypto();

      assertEquals("secret", new String(masking.decrypt(enc), "UTF-8").trim());
      assertEquals("secret", new String(unmasking.decrypt(enc), "UTF-8").trim());
      // The two key files must differ, so the masked copy is not identical to the plain one.
      assertFalse(Arrays.equals(Files.readAllBytes(new File(repo, "Admin/Security/.symder").toPath()),
                                Files.readAllBytes(new File(repo, "Admin/Security/.esymder").toPath())));
    } finally {
      // Cleared in finally, so later tests never see the server password.
      System.clearProperty("xdo.server.password");
    }
  }
}
