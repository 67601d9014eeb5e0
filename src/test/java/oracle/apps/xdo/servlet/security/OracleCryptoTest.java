package oracle.apps.xdo.servlet.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.SystemProperties;

import org.apache.commons.io.FileUtils;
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
    repo = tmp.newFolder("repository");
    FileUtils.copyDirectory(new File("repository"), repo);
    File root = tmp.newFolder("root");
    new File(root, "xdo/cache").mkdirs();
    new File(root, "xdo/tmp").mkdirs();
    SystemProperties.setProperty("APPLICATION_ROOT_PATH", root + "/");
    System.setProperty("xmlp.repository", repo.getAbsolutePath());
    GlobalContext.init("src/main/webapp/WEB-INF/xmlp-server-config.xml");
  }

  @AfterClass
  public static void stop() {
    GlobalContext.destroy();
    System.clearProperty("xmlp.repository");
  }

  @Test
  public void passwordDecryptsWithTheKeyKeptInTheRepository() throws Exception {
    // 16 bytes in UTF-8: the cipher text carries a whole block of padding
    String password = "Pässwort-15byte";
    OracleCrypto first = new OracleCrypto();
    String hex = first.byteArrayToHexString(first.encrypt(password));

    OracleCrypto second = new OracleCrypto();
    byte[] dec = second.decrypt(second.hexStringToByteArray(hex));

    assertEquals(32, hex.length() / 2);
    assertEquals(password, new String(dec, "UTF-8").trim());
  }

  @Test
  public void keyMaskedByServerPasswordStillDecryptsEarlierValues() throws Exception {
    byte[] enc = new OracleCrypto().encrypt("secret");
    System.setProperty("xdo.server.password", "welcome1");
    try {
      OracleCrypto masking = new OracleCrypto();
      OracleCrypto unmasking = new OracleCrypto();

      assertEquals("secret", new String(masking.decrypt(enc), "UTF-8").trim());
      assertEquals("secret", new String(unmasking.decrypt(enc), "UTF-8").trim());
      assertFalse(Arrays.equals(Files.readAllBytes(new File(repo, "Admin/Security/.symder").toPath()),
                                Files.readAllBytes(new File(repo, "Admin/Security/.esymder").toPath())));
    } finally {
      System.clearProperty("xdo.server.password");
    }
  }
}
