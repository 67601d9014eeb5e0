/*
 * Initializes GlobalContext on an empty temporary repository and takes one PKIConfig through an
 * empty start, saving a PKCS12 entry with allowed roles, reading it back and deleting it. Each
 * read is preceded by refresh, and the saved pkiconfig.xml is opened directly to look for the
 * password.
 */
package oracle.apps.xdo.servlet.config.pki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.PKIConfig;

import org.junit.BeforeClass;
import org.junit.Test;

/** The signing certificate registered on the Digital Signature page, saved and read back. */
public class PKIConfigHandlerTest {
  /**
   * Static so the test can open the pkiconfig.xml written under it.
   */
  static File root;

  @BeforeClass
  public static void setUp() throws Exception {
    root = Files.createTempDirectory("xdo-repo").toFile();
    // The saved configuration is read back from Admin/Security, which is created up front.
    new File(root, "Admin/Security").mkdirs();
    new File(root, "Reports").mkdirs();
    GlobalContext.init(new ByteArrayInputStream(("<xmlpConfig xmlns=\"http://xmlns.oracle.com/oxp/xmlp\">"
      + "<resource><file path=\"" + root.getAbsolutePath() + "\"/></resource></xmlpConfig>").getBytes("UTF-8")));
  }

  @Test
  public void certificateIsSavedReadBackAfterRefreshAndDeleted() throws Exception {
    PKIConfig config = GlobalContext.getConfigProvider().getPKIConfig();
    config.refresh();
    // A fresh repository has no certificate.
    assertNull(config.getPKCS12File());

    config.setPKCS12File(new PKCS12File("/certs/sign.p12", "pw123"), new String[] { "XMLP_ADMIN", "Sales" });
    String file = new String(Files.readAllBytes(new File(root, "Admin/Security/pkiconfig.xml").toPath()), "UTF-8");
    // The password must not appear as plain text in the saved file.
    assertFalse(file, file.contains("pw123"));

    config.refresh();
    assertEquals("/certs/sign.p12", config.getPKCS12File().getPath());
    // After refresh the password comes back as given, so it is stored in a form that can be read
    // back.
    assertEquals("pw123", config.getPKCS12File().getPassword());
    assertTrue(Arrays.asList(config.getAllowedRoles()).contains("Sales"));

    config.deletePKCS12File();
    config.refresh();
    assertNull(config.getPKCS12File());
    // Deleting the file also drops the roles registered with it.
    assertFalse(Arrays.asList(config.getAllowedRoles()).contains("Sales"));
  }
}
