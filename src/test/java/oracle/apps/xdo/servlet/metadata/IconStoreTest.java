/*
 * Builds a catalog from the repository template, with icons in some folders and a default icon
 * under the application folder, then checks which icon IconStore returns for each folder. The same
 * test then writes a report into a user's home folder. It checks that MetaDataStore keeps that
 * report's description across refreshes run first by the administrator and then by a user with the
 * developer role.
 */
package oracle.apps.xdo.servlet.metadata;

import static org.junit.Assert.assertEquals;

import java.io.File;

import oracle.apps.xdo.servlet.ConfigHelperTest;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.security.SecurityHandler;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The catalog's folder icons: each folder's own folder.gif, else its nearest ancestor's, else the default. */
public class IconStoreTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Runs once after the class and closes IconStore before the shared configuration is stopped.
   */
  @AfterClass
  public static void stop() {
    IconStore.close();
    ConfigHelperTest.stop();
  }

  @Test
  public void foldersGetTheirOwnIconsAndSubfoldersTheirParents() throws Exception {
    File reports = new File(ConfigHelperTest.startWithRepositoryTemplate(tmp), "Reports");
    FileUtils.writeStringToFile(new File(reports, "A/folder.gif"), "icon A", "UTF-8");
    FileUtils.writeStringToFile(new File(reports, "B/folder.gif"), "icon B", "UTF-8");
    new File(reports, "A/Sub").mkdirs();
    File app = tmp.newFolder("app");
    FileUtils.writeStringToFile(new File(app, "xdo/images/folder.gif"), "default", "UTF-8");
    new File(app, "cache").mkdirs();

    GlobalUser.set(SecurityHandler.getHandler().createAdminUser());
    IconStore.init(10, new File(app, "cache").getPath(), app.getPath());

    assertEquals("icon A", new String(IconStore.getIcon("/A").m_bytes, "UTF-8"));
    assertEquals("icon B", new String(IconStore.getIcon("/B").m_bytes, "UTF-8"));
    // Sub has no folder.gif of its own, so the icon of its parent A is returned.
    assertEquals("icon A", new String(IconStore.getIcon("/A/Sub").m_bytes, "UTF-8"));
    // The test expects the application default here, because nothing on the path to Samples has an
    // icon.
    assertEquals("default", new String(IconStore.getIcon("/Samples").m_bytes, "UTF-8"));

    // the report metadata of a user's folder is kept when the metadata store is rebuilt
    File users = new File(reports.getParentFile(), "Users");
    FileUtils.writeStringToFile(new File(users, "~bob/Mine/Mine.xdo"), "<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\""
      + " version=\"1.1\"><description>Bob's own</description></report>", "UTF-8");
    MetaDataStore.init(10, new File(app, "cache").getPath());
    MetaDataStore.refresh();
    assertEquals("Bob's own", MetaDataStore.getReportMetaData("/~bob/Mine/Mine.xdo").description);
    // and when a user who is not the administrator runs the refresh
    GlobalUser.set(SecurityHandler.getHandler().getUserWithSystemRole("XMLP_DEVELOPER"));
    MetaDataStore.refresh();
    assertEquals("Bob's own", MetaDataStore.getReportMetaData("/~bob/Mine/Mine.xdo").description);
    // Signs the administrator back in, so the developer user is not left as the current user for
    // code that runs later.
    GlobalUser.set(SecurityHandler.getHandler().createAdminUser());
  }
}
