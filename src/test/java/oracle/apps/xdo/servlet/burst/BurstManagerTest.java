/*
 * Copies the repository into a temporary directory and adds a file data source and a report whose
 * P_DEPT parameter takes its values from a two-entry value set, plus an FO layout. A burst.config
 * names the report, the splitting parameter and, for each FTP setting, the report parameter that
 * holds it. An embedded FTP server with one user receives the output, and BurstManager.main runs
 * with the config path in a system property and System.out captured. The count of completion
 * messages and the PDF header of the uploaded file are checked afterwards.
 */
package oracle.apps.xdo.servlet.burst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

/** The burst tool as its command runs it: one document per value of the burst parameter, sent by FTP. */
public class BurstManagerTest {

  /**
   * Parent directories are created first, so files can be written at any depth.
   */
  private static void write(Path p, String text) throws Exception {
    Files.createDirectories(p.getParent());
    Files.write(p, text.getBytes("UTF-8"));
  }

  @Test
  public void burstsOneDocumentPerValueToTheFtpServer() throws Exception {
    Path dir = Files.createTempDirectory("burst");
    Path repo = dir.resolve("repo");
    // Relative path: the shipped repository is read from the working directory, so the test must
    // run from the project root.
    FileUtils.copyDirectory(new File("repository"), repo.toFile());
    Path inbox = Files.createDirectories(dir.resolve("inbox"));
    FtpServerFactory ff = new FtpServerFactory();
    ListenerFactory lf = new ListenerFactory();
    // Port 0 lets the system choose a free port; getPort is read after the server starts, to give
    // the report its P_PORT default.
    lf.setPort(0);
    Listener listener = lf.createListener();
    ff.addListener("default", listener);
    BaseUser u = new BaseUser();
    u.setName("burst");
    u.setPassword("burst");
    u.setHomeDirectory(inbox.toString());
    // Without WritePermission the burst user could not upload into its home directory.
    u.setAuthorities(Arrays.asList(new Authority[] {new WritePermission()}));
    ff.getUserManager().save(u);
    FtpServer ftp = ff.createServer();
    ftp.start();

    write(dir.resolve("data/emp.xml"), "<ROWSET><ROW><NAME>ANN</NAME></ROW></ROWSET>");
    // The data source named "files" points at the data directory; the report's dataSet refers to
    // it by that name and reads emp.xml from it.
    write(repo.resolve("Admin/DataSource/datasources.xml"), "<dataSources><dataSource name=\"files\"><file><path>"
      + dir.resolve("data") + "</path></file></dataSource></dataSources>");
    // FTP values become parameter defaults because the burst config maps each FTP setting to a
    // parameter name, not to a value.
    String[][] ftpParams = {{"P_HOST", "127.0.0.1"}, {"P_PORT", "" + listener.getPort()}, {"P_USER", "burst"},
                            {"P_PASSWORD", "burst"}, {"P_DIR", "/"}, {"P_FILE", "emp.pdf"}};
    // The burst iterates P_DEPT over the value set depts, whose values are 10 and 20.
    StringBuffer params = new StringBuffer("<parameter id=\"P_DEPT\"><select label=\"Dept\" valueSet=\"depts\"/></parameter>");
    for (String[] p : ftpParams)
      params.append("<parameter id=\"" + p[0] + "\" defaultValue=\"" + p[1] + "\"><input label=\"" + p[0] + "\"/></parameter>");
    write(repo.resolve("Reports/Emp/Emp.xdo"), "<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\">"
      + "<parameters>" + params + "</parameters><valueSets><valueSet id=\"depts\"><nvPairs>"
      + "<nvPair label=\"Sales\" value=\"10\"/><nvPair label=\"Research\" value=\"20\"/></nvPairs></valueSet></valueSets>"
      + "<dataModel defaultDataSet=\"d\"><dataSet id=\"d\"><file dataSourceRef=\"files\">emp.xml</file></dataSet></dataModel>"
      + "<templates default=\"Main\"><template label=\"Main\" url=\"Emp.xsl\" type=\"xslfo\" outputFormat=\"pdf\"/></templates></report>");
    // The layout prints //NAME from a data file that ignores P_DEPT, so both documents hold ANN.
    write(repo.resolve("Reports/Emp/Emp.xsl"), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
      + " xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><xsl:template match=\"/\"><fo:root><fo:layout-master-set>"
      + "<fo:simple-page-master master-name=\"p\"><fo:region-body/></fo:simple-page-master></fo:layout-master-set>"
      + "<fo:page-sequence master-reference=\"p\"><fo:flow flow-name=\"xsl-region-body\"><fo:block><xsl:value-of select=\"//NAME\"/>"
      + "</fo:block></fo:flow></fo:page-sequence></fo:root></xsl:template></xsl:stylesheet>");
    write(dir.resolve("config.xml"), "<xmlpConfig xmlns=\"http://xmlns.oracle.com/oxp/xmlp\"><resource><file path=\""
      + repo + "\"/></resource></xmlpConfig>");
    write(dir.resolve("burst.config"), "xmlp.config=" + dir.resolve("config.xml") + "\nburst.temp.directory=" + dir
      + "\nburst.report=/Emp/Emp.xdo\nburst.report.format=pdf\nburst.param.main=P_DEPT\nburst.deliver.type=ftp\n"
      + "burst.param.ftp.host=P_HOST\nburst.param.ftp.port=P_PORT\nburst.param.ftp.username=P_USER\n"
      + "burst.param.ftp.password=P_PASSWORD\nburst.param.ftp.remote_directory=P_DIR\nburst.param.ftp.remote_filename=P_FILE\n");

    // BurstManager.main takes its config location from this system property.
    System.setProperty("burst.config", dir.resolve("burst.config").toString());
    PrintStream console = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush makes each println reach the buffer that the assertion reads.
    System.setOut(new PrintStream(printed, true));
    try {
      BurstManager.main(new String[0]);
    } finally {
      System.setOut(console);
      ftp.stop();
    }
    // Counts occurrences of "FTP completed" as the number of split pieces minus one; the two
    // values 10 and 20 should give 2.
    assertEquals(printed.toString(), 2, printed.toString().split("FTP completed").length - 1);
    // Both runs use the same remote file name, so one emp.pdf remains; ISO-8859-1 maps each byte
    // to one char, which keeps the %PDF header readable.
    assertTrue(new String(Files.readAllBytes(inbox.resolve("emp.pdf")), "ISO-8859-1").startsWith("%PDF"));
  }
}
