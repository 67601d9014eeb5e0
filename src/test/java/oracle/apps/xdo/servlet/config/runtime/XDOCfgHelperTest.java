/*
 * Initializes GlobalContext on a temporary repository with one empty report, sets an admin user,
 * then writes through XDOCfgHelper and reads back. A null report means server level, stored in
 * Admin/Configuration/xdo.cfg; a report path applies to that report alone, and reads for a report
 * combine both levels. Both tests share one repository, so the server-level font mapping is also
 * seen, as inherited, from the report.
 */
package oracle.apps.xdo.servlet.config.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.ui.admin.AdminException;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runtime configuration and font mappings saved to xdo.cfg and read back, as the admin pages do. */
public class XDOCfgHelperTest {
  static File root;
  /**
   * Path relative to the Reports folder, where setUp creates the file.
   */
  static final String REPORT = "/Emp/Emp.xdo";

  @BeforeClass
  public static void setUp() throws Exception {
    root = Files.createTempDirectory("xdo-repo").toFile();
    new File(root, "Admin/Configuration").mkdirs();
    new File(root, "Reports/Emp").mkdirs();
    Files.write(new File(root, "Reports/Emp/Emp.xdo").toPath(), "<report/>".getBytes("UTF-8"));
    GlobalContext.init(new ByteArrayInputStream(("<xmlpConfig xmlns=\"http://xmlns.oracle.com/oxp/xmlp\">"
      + "<resource><file path=\"" + root.getAbsolutePath() + "\"/></resource></xmlpConfig>").getBytes("UTF-8")));
    // Writes run with an admin user set on GlobalUser.
    GlobalUser.set(SecurityHandler.getHandler().createAdminUser());
  }

  @Test
  public void serverAndReportPropertiesAreLayeredAndPasswordsStoredEncrypted() throws Exception {
    Properties server = new Properties();
    server.setProperty("pdf-security", "true");
    server.setProperty("pdf-open-password", "s3cret");
    // true means the server-level write succeeded.
    assertTrue(XDOCfgHelper.writeProperties(null, server));
    Properties report = new Properties();
    report.setProperty("html-output-charset", "ISO-8859-1");
    assertTrue(XDOCfgHelper.writeProperties(REPORT, report));

    String file = new String(Files.readAllBytes(new File(root, "Admin/Configuration/xdo.cfg").toPath()), "UTF-8");
    // The open password is not kept as plain text in the server file.
    assertFalse(file, file.contains("s3cret"));

    // The report's view holds the server's pdf-security and the decrypted password beside its own
    // charset.
    Properties p = XDOCfgHelper.getProperties(REPORT);
    assertEquals("true", p.getProperty("pdf-security"));
    assertEquals("s3cret", p.getProperty("pdf-open-password"));
    assertEquals("ISO-8859-1", p.getProperty("html-output-charset"));
    // Server level does not see the report's setting.
    assertNull(XDOCfgHelper.getProperties(null).getProperty("html-output-charset"));

    // a property element left without text takes the value written for it
    File cfg = new File(root, "Admin/Configuration/xdo.cfg");
    // Empties the text of the pdf-security element and keeps its attributes, e.g.
    // name="pdf-security">true< becomes name="pdf-security">< .
    String emptied = new String(Files.readAllBytes(cfg.toPath()), "UTF-8").replaceAll("(name=\"pdf-security\"[^>]*>)true<", "$1<");
    Files.write(cfg.toPath(), emptied.getBytes("UTF-8"));
    server = new Properties();
    server.setProperty("pdf-security", "false");
    // The write must fill that empty element, so the read gives false.
    assertTrue(XDOCfgHelper.writeProperties(null, server));
    assertEquals("false", XDOCfgHelper.getProperties(null).getProperty("pdf-security"));
  }

  @Test
  public void fontMappingIsAddedReadBackRefusedTwiceAndDeleted() throws Exception {
    // The first four values form the key by which getFontMapping and deleteFontMapping find the
    // mapping.
    FontMapping m = new FontMapping("FOPDF", "Arial", "normal", "bold", false);
    m.setTargetFontType("truetype");
    m.setTargetFont("DejaVuSans-Bold.ttc");
    m.setTtcno(1);
    assertTrue(XDOCfgHelper.writeFontMapping(null, m, "CREATE"));
    try {
      // A second CREATE with the same key throws AdminException instead of replacing the mapping.
      XDOCfgHelper.writeFontMapping(null, m, "CREATE");
      fail("duplicate mapping accepted");
    } catch (AdminException expected) {
    }

    FontMapping read = XDOCfgHelper.getFontMapping(null, "FOPDF", "Arial", "normal", "bold");
    assertEquals("DejaVuSans-Bold.ttc", read.getTargetFont());
    assertEquals(1, read.getTtcno());
    // Read at server level the mapping is its own; read for the report it comes from the server
    // and is marked inherited.
    assertFalse(read.isInherited());
    assertTrue(XDOCfgHelper.getFontMapping(REPORT, "FOPDF", "Arial", "normal", "bold").isInherited());

    assertTrue(XDOCfgHelper.deleteFontMapping(null, "FOPDF", "Arial", "normal", "bold"));
    // After the delete, the lookup by the same key gives null.
    assertNull(XDOCfgHelper.getFontMapping(null, "FOPDF", "Arial", "normal", "bold"));
  }
}
