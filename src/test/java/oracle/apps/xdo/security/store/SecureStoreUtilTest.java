/*
 * Creates a password-protected store in a temporary folder and saves a secret for scott and
 * finance twice. It checks that the second value replaces the first, that an unknown key reads as
 * null, and that no ewallet.p12 file appears in the folder.
 */
package oracle.apps.xdo.security.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecureStoreUtilTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void secretsAreKeptInTheSealedStoreAndReplacedByAlias() throws Exception {
    String dir = tmp.getRoot().getPath();
    SecureStoreUtil.createStore(dir, "store password");
    SecureStoreUtil.setSecret(dir, "scott", "finance", "tiger");
    SecureStoreUtil.setSecret(dir, "scott", "finance", "lion");

    assertEquals("lion", SecureStoreUtil.getSecret(dir, "scott", "finance"));
    assertNull(SecureStoreUtil.getSecret(dir, "scott", "sales"));
    assertFalse(new File(dir, "ewallet.p12").exists());
  }
}
