/*
 * Boots GlobalContext on a temp copy of the shipped repository, with the webapp's
 * xmlp-server-config.xml and an application root holding xdo/cache and xdo/tmp. Other tests can
 * reuse startWithRepositoryTemplate and openCatalog. stop then closes the metadata store, destroys
 * the context and clears xmlp.repository. The tests check that a secured property round-trips,
 * encrypted on write and clear on read. They also check that parsePath keeps slashes and expands
 * ${java.io.tmpdir}.
 */
package oracle.apps.xdo.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import oracle.apps.xdo.servlet.metadata.MetaDataStore;
import oracle.apps.xdo.servlet.security.SecurityHandler;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigHelperTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void startWithRepositoryTemplate() throws Exception {
    startWithRepositoryTemplate(tmp);
  }

  /** Starts the server on a copy of the shipped repository made in the folder; returns the copy. */
  public static File startWithRepositoryTemplate(TemporaryFolder tmp) throws Exception {
    File repo = tmp.newFolder("repository");
    // Working on a copy keeps the tests from changing the shipped "repository" directory.
    FileUtils.copyDirectory(new File("repository"), repo);
    File root = tmp.newFolder("root");
    new File(root, "xdo/cache").mkdirs();
    new File(root, "xdo/tmp").mkdirs();
    // The trailing slash is needed because openCatalog appends "xdo/cache" straight onto this
    // value.
    SystemProperties.setProperty("APPLICATION_ROOT_PATH", root + "/");
    // Both properties are set before init so the configuration can use them.
    System.setProperty("xmlp.repository", repo.getAbsolutePath());
    GlobalContext.init("src/main/webapp/WEB-INF/xmlp-server-config.xml");
    return repo;
  }

  /**
   * Signs the administrator in and opens the report metadata store on the started repository's reports, as the
   * catalog's servlets need; stop() closes it.
   */
  public static void openCatalog() throws Exception {
    GlobalUser.set(SecurityHandler.getHandler().createAdminUser());
    MetaDataStore.init(100, SystemProperties.getProperty("APPLICATION_ROOT_PATH") + "xdo/cache");
  }

  @AfterClass
  public static void stop() {
    MetaDataStore.close();
    GlobalContext.destroy();
    System.clearProperty("xmlp.repository");
  }

  @Test
  public void securedPropertyIsWrittenEncryptedAndReadBackInClear() throws Exception {
    ServerConfig written = new ServerConfig();
    written.setProperty("SAW_PASSWORD", "s3cret");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ConfigHelper.writeProperties(written, out);
    String xml = out.toString("UTF-8");

    ServerConfig read = new ServerConfig();
    ConfigHelper.configure(read, new ByteArrayInputStream(out.toByteArray()));

    // The written XML holds SAW_PASSWORD_ENC instead of the clear value, and reading it back
    // yields "s3cret" again under SAW_PASSWORD.
    assertTrue(xml.contains("SAW_PASSWORD_ENC"));
    assertFalse(xml.contains("s3cret"));
    assertEquals("s3cret", read.getProperty("SAW_PASSWORD"));
  }

  @Test
  public void repositoryPathKeepsItsSlashes() {
    ServerConfig config = new ServerConfig();
    String tmpdir = System.getProperty("java.io.tmpdir");
    // An absolute path without placeholders comes back unchanged.
    assertEquals("/srv/xmlp/repository", config.parsePath("/srv/xmlp/repository"));
    // Both sides go through File.getPath, so separators compare equal on any platform once
    // ${java.io.tmpdir} is expanded.
    assertEquals(new File(tmpdir, "xdo/repository").getPath(),
      new File(config.parsePath("${java.io.tmpdir}/xdo/repository")).getPath());
  }
}
