/*
 * Checks that a report context that is already loaded sees later edits to the server configuration
 * file. The test copies the repository, adds one report and an xdo.cfg, initializes GlobalContext
 * from an inline config pointing at the copy, and sets an admin user before loading the report. It
 * then rewrites xdo.cfg, moves its modification time forward, and reads the configuration again
 * from the same context object. That context must see both the changed property and the new font
 * mapping.
 */
package oracle.apps.xdo.servlet;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import oracle.apps.xdo.common.config.ConfigLocation;
import oracle.apps.xdo.servlet.security.SecurityHandler;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** The runtime configuration a report renders with. */
public class ReportContextTest {

  private static void write(Path p, String text) throws Exception {
    Files.createDirectories(p.getParent());
    Files.write(p, text.getBytes("UTF-8"));
  }

  /**
   * The fonts text is inserted raw after the properties block, so passing an empty string gives a
   * file with no font mappings.
   */
  private static String serverCfg(String pdfSecurity, String fonts) {
    return "<config xmlns=\"http://xmlns.oracle.com/oxp/config/\" version=\"1.0.0\"><properties>"
      + "<property name=\"pdf-security\">" + pdfSecurity + "</property></properties>" + fonts + "</config>";
  }

  @Test
  public void serverConfigurationChangesReachAReportAlreadyLoaded() throws Exception {
    Path repo = Files.createTempDirectory("xdo-repo");
    // Works on a copy so the writes below leave the project's repository folder untouched.
    FileUtils.copyDirectory(new File("repository"), repo.toFile());
    write(repo.resolve("Reports/Emp/Emp.xdo"), "<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\">"
      + "<templates default=\"Main\"><template label=\"Main\" url=\"Emp.xsl\" type=\"xslfo\" outputFormat=\"pdf\"/>"
      + "</templates></report>");
    Path cfg = repo.resolve("Admin/Configuration/xdo.cfg");
    write(cfg, serverCfg("true", ""));
    // The in-memory config's file resource points at the copy; this must run before the report
    // lookup so the report is read from there.
    GlobalContext.init(new ByteArrayInputStream(("<xmlpConfig xmlns=\"http://xmlns.oracle.com/oxp/xmlp\">"
      + "<resource><file path=\"" + repo.toAbsolutePath() + "\"/></resource></xmlpConfig>").getBytes("UTF-8")));
    GlobalUser.set(SecurityHandler.getHandler().createAdminUser());

    ReportContext ctx = ReportRepository.getReport("/Emp/Emp.xdo").getReportContext();
    assertEquals("true", ctx.getXDOConfig().getProperty("pdf-security"));

    // Admin > Runtime Configuration saves the server file again: a value turned off and a font mapping.
    long before = cfg.toFile().lastModified();
    write(cfg, serverCfg("false", "<fonts><font family=\"MyFont\" style=\"normal\" weight=\"normal\">"
      + "<truetype path=\"DejaVuSans.ttf\"/></font></fonts>"));
    // Two seconds past the earlier time, so the rewrite counts as newer even when both writes fall
    // within the file system's timestamp resolution.
    cfg.toFile().setLastModified(before + 2000);

    Properties p = ctx.getXDOConfig();
    assertEquals("false", p.getProperty("pdf-security"));
    // Expected as 'truetype.' followed by the font directory and the file name, e.g. 'truetype.' +
    // dir + 'DejaVuSans.ttf' for the mapping written above.
    assertEquals("truetype." + ConfigLocation.getXDOFontDir() + "DejaVuSans.ttf",
                 p.getProperty("font.MyFont.normal.normal"));
  }
}
