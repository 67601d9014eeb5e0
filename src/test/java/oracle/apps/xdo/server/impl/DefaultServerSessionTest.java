/*
 * Builds a temporary repository with one file-based Employees report, points GlobalContext at it,
 * and writes the scheduler's database settings as the admin page does, all once for the class.
 * Each test signs in through RepositoryFactory and uses the returned ServerSession. The tests list
 * a folder, run the report to PDF and read its text back with PDFBox, commit a changed definition,
 * and schedule a run that Quartz executes. A wrong password must raise SecurityException with a
 * fixed message.
 */
package oracle.apps.xdo.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.apps.xdo.server.Item;
import oracle.apps.xdo.server.JobHistoryInfo;
import oracle.apps.xdo.server.JobStatus;
import oracle.apps.xdo.server.ReportDefinition;
import oracle.apps.xdo.server.ReportRequest;
import oracle.apps.xdo.server.RepositoryFactory;
import oracle.apps.xdo.server.Scheduler;
import oracle.apps.xdo.server.ServerSession;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.config.delivery.ToplinkConfig;
import oracle.apps.xdo.servlet.scheduler.toplink.ToplinkDataHandlerTest;
import oracle.apps.xdo.servlet.scheduler.toplink.XmlpTableCreator;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The Java server API as a caller uses it. Scheduling needs the MariaDB that scripts/mariadb.sh sets
 * up (database xmlpsched_test, user xmlp/xmlp).
 */
public class DefaultServerSessionTest {
  /**
   * Shared by setUp and write, and set before any file is written.
   */
  private static Path repo;

  @BeforeClass
  public static void setUp() throws Exception {
    repo = Files.createTempDirectory("xdo-repo");
    // The files below are written over a copy, so the project's repository folder stays unchanged.
    FileUtils.copyDirectory(new File("repository"), repo.toFile());
    write("data/emp.xml", "<ROWSET><ROW><NAME>ANN</NAME></ROW><ROW><NAME>BOB</NAME></ROW></ROWSET>");
    write("Admin/DataSource/datasources.xml", "<dataSources><dataSource name=\"files\"><file><path>"
      + repo.resolve("data") + "</path></file></dataSource></dataSources>");
    // defaultDataSourceRef and the data set both name files, whose path is the data folder written
    // above.
    write("Reports/Emp/Emp.xdo", "<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\" defaultDataSourceRef=\"files\">"
      + "<title>Employees</title>"
      + "<dataModel defaultDataSet=\"d\"><dataSet id=\"d\"><file dataSourceRef=\"files\">emp.xml</file></dataSet></dataModel>"
      + "<templates default=\"Main\"><template label=\"Main\" url=\"Emp.xsl\" type=\"xslfo\" outputFormat=\"pdf,html\"/></templates></report>");
    // One fo:block per NAME, so the PDF text is ANN and BOB on separate lines.
    write("Reports/Emp/Emp.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
      + " xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><xsl:template match=\"/\"><fo:root><fo:layout-master-set>"
      + "<fo:simple-page-master master-name=\"p\"><fo:region-body/></fo:simple-page-master></fo:layout-master-set>"
      + "<fo:page-sequence master-reference=\"p\"><fo:flow flow-name=\"xsl-region-body\"><xsl:for-each select=\"//NAME\">"
      + "<fo:block><xsl:value-of select=\".\"/></fo:block></xsl:for-each></fo:flow></fo:page-sequence></fo:root></xsl:template></xsl:stylesheet>");
    Path root = Files.createTempDirectory("xdo-root");
    Files.createDirectories(root.resolve("xdo/cache"));
    Files.createDirectories(root.resolve("xdo/tmp"));
    // The trailing slash and the xdo/cache and xdo/tmp folders created above match what ReportTest
    // sets up.
    SystemProperties.setProperty("APPLICATION_ROOT_PATH", root + "/");
    GlobalContext.init(new ByteArrayInputStream(("<xmlpConfig xmlns=\"http://xmlns.oracle.com/oxp/xmlp\">"
      + "<resource><file path=\"" + repo + "\"/></resource></xmlpConfig>").getBytes("UTF-8")));

    // As the admin page does: the scheduler's tables and its database settings.
    String driver = "org.mariadb.jdbc.Driver", url = ToplinkDataHandlerTest.URL;
    // Creates the scheduler tables in the test database as user xmlp before any job is scheduled.
    XmlpTableCreator.installSchema(driver, url, ToplinkConfig.PLATFORM_CLASS_MYSQL, "xmlp", "xmlp");
    ToplinkConfig tc = new ToplinkConfig();
    // The current settings are loaded first; only the driver, URL, platform and credentials are
    // replaced before write.
    tc.load();
    tc.setDriver(driver);
    tc.setUrl(url);
    tc.setPlatformClass(ToplinkConfig.PLATFORM_CLASS_MYSQL);
    tc.setUsername("xmlp");
    tc.setPassword("xmlp");
    tc.write();
  }

  private static void write(String path, String text) throws Exception {
    Files.createDirectories(repo.resolve(path).getParent());
    Files.write(repo.resolve(path), text.getBytes("UTF-8"));
  }

  private static ServerSession login() {
    // Every test signs in fresh as administrator; aWrongPasswordIsRefused calls login directly to
    // see the failure.
    return RepositoryFactory.getInstance().getRepository().login("administrator", "Admin123");
  }

  private static String runToText(ServerSession session) throws Exception {
    // The request names the report and asks for pdf; run streams the document into memory for
    // PDFBox to load.
    ReportRequest request = session.createReportRequest("/Emp/Emp.xdo");
    request.setAttribute(ReportRequest.ATTR_FORMAT, "pdf");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    session.getReport("/Emp/Emp.xdo").run(request, out);
    // try-with-resources closes the loaded PDDocument once its text is taken.
    try (PDDocument pdf = PDDocument.load(out.toByteArray())) {
      return new PDFTextStripper().getText(pdf);
    }
  }

  /** The README example: sign in, list a folder, run a report to PDF, schedule it and find its run in history. */
  @Test
  public void signsInListsRunsAndSchedulesAReport() throws Exception {
    ServerSession session = login();
    List<String> paths = new ArrayList<String>();
    for (Item item : session.listFolderChildren("/"))
      paths.add(item.getAbsolutePath());
    assertTrue(paths.toString(), paths.contains("/Emp/Emp.xdo"));
    assertEquals("ANN\nBOB", runToText(session).trim());

    // Jobs run only while the default Quartz scheduler is started; shutdown(true) in finally waits
    // for running jobs to complete.
    org.quartz.Scheduler quartz = StdSchedulerFactory.getDefaultScheduler();
    quartz.start();
    try {
      Scheduler scheduler = session.getScheduler();
      ReportRequest request = session.createReportRequest("/Emp/Emp.xdo");
      request.setAttribute(ReportRequest.ATTR_FORMAT, "pdf");
      // Scheduled for the current time, so Quartz should pick the job up at once.
      String jobId = scheduler.schedule(request, null, null, new Date());
      JobHistoryInfo[] history;
      // Polls every 500 ms until a history entry exists and is no longer running, or 60000 ms have
      // passed; the assertion then reads the last status seen.
      long end = System.currentTimeMillis() + 60000;
      do {
        Thread.sleep(500);
        history = scheduler.getJobHistoryInfo(jobId);
      } while ((history.length == 0 || history[0].getStatus() == JobStatus.STATUS_RUNNING) && System.currentTimeMillis() < end);
      assertEquals(JobStatus.STATUS_COMPLETED, history[0].getStatus());
    } finally {
      quartz.shutdown(true);
    }
  }

  /** A definition read from the repository and committed again keeps its data model: the report still runs. */
  @Test
  public void updatingAReportDefinitionKeepsItsDataModel() throws Exception {
    ServerSession session = login();
    ReportDefinition definition = session.getReportDefinition("/Emp/Emp.xdo");
    assertEquals("Employees", definition.getTitle());
    definition.setTitle("Staff");
    // The changed definition is written back; reading it again shows Staff, and running it shows
    // the data set still resolves to ANN and BOB.
    session.commitReport("/Emp/Emp.xdo", definition);
    assertEquals("Staff", session.getReportDefinition("/Emp/Emp.xdo").getTitle());
    assertEquals("ANN\nBOB", runToText(session).trim());
  }

  @Test
  public void aWrongPasswordIsRefused() {
    try {
      RepositoryFactory.getInstance().getRepository().login("administrator", "wrong");
      // fail() throws AssertionError, which the SecurityException catch does not take, so a login
      // that returns normally fails the test.
      fail();
    } catch (SecurityException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("invalid username or password"));
    }
  }
}
