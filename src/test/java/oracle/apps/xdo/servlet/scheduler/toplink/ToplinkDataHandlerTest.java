/*
 * Tests the scheduler's database-backed data handler against a live MariaDB or MySQL database.
 * Setup builds a throwaway repository, installs the scheduler and Quartz tables, saves the
 * connection settings, and only then gets the handler from the factory. All tests share that one
 * handler and one owner name. The main test inserts three jobs, one output and a subscriber, then
 * pages through them, reads them back, updates and deletes them, and checks that an output for a
 * missing job fails.
 */
package oracle.apps.xdo.servlet.scheduler.toplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Properties;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.config.delivery.ToplinkConfig;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFactory;
import oracle.apps.xdo.servlet.scheduler.DataList;
import oracle.apps.xdo.servlet.scheduler.JobInfo;
import oracle.apps.xdo.servlet.scheduler.OutputInfo;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against the MariaDB that scripts/mariadb.sh sets up (system properties xmlp.sched.url,
 * xmlp.sched.user and xmlp.sched.password point elsewhere). Each run uses its own user names, so
 * rows of earlier runs stay out of the lists.
 */
public class ToplinkDataHandlerTest {

  /**
   * Used both for installing the tables and as the driver saved in the settings.
   */
  static final String DRIVER = "org.mariadb.jdbc.Driver";
  public static final String URL = System.getProperty("xmlp.sched.url", "jdbc:mariadb://localhost:3306/xmlpsched_test");
  static final String USER = System.getProperty("xmlp.sched.user", "xmlp");
  static final String PASSWORD = System.getProperty("xmlp.sched.password", "xmlp");

  /**
   * Set once in setup. The cast fails if the factory returns any other handler type.
   */
  static ToplinkDataHandler handler;
  /**
   * The nanoTime suffix differs on each run. It serves as job group, owner and issuer, so queries
   * filtered by it see only this run's jobs.
   */
  static String owner = "u" + System.nanoTime();

  /** As the admin page does: install both schemas, then save the scheduler's database settings. */
  @BeforeClass
  public static void installSchemaAndConfigure() throws Exception {
    File root = Files.createTempDirectory("repository").toFile();
    new File(root, "Admin/Scheduler").mkdirs();
    File config = new File(root, "xmlp-server-config.xml");
    // The resource path points the config at the temp directory, so GlobalContext.init reads this
    // repository.
    write(config, "<xmlpConfig xmlns=\"http://xmlns.oracle.com/oxp/xmlp\"><resource><file path=\"" + root
                  + "\"/></resource></xmlpConfig>");
    GlobalContext.init(config.getPath());

    installSchemaAndConfigure(URL, USER, PASSWORD);
    // Fetched only after tc.write(), so the factory builds its handler from the settings just
    // saved.
    handler = (ToplinkDataHandler)DataHandlerFactory.getDataHandler();
  }

  /** Installs the scheduler and Quartz tables in that MySQL database and saves its settings. */
  public static void installSchemaAndConfigure(String url, String user, String password) throws Exception {
    XmlpTableCreator.installSchema(DRIVER, url, ToplinkConfig.PLATFORM_CLASS_MYSQL, user, password);
    XmlpTableCreator.installQuartzSchema(DRIVER, url, ToplinkConfig.PLATFORM_CLASS_MYSQL, user, password,
                                         XmlpTableCreator.DATABASE_TYPE_MYSQL);
    ToplinkConfig tc = new ToplinkConfig();
    // Loads the existing settings first, so write() keeps every setting that the setters below
    // leave alone.
    tc.load();
    tc.setDriver(DRIVER);
    tc.setUrl(url);
    tc.setPlatformClass(ToplinkConfig.PLATFORM_CLASS_MYSQL);
    tc.setUsername(user);
    tc.setPassword(password);
    tc.write();
  }

  /** Also over a URL holding "&", as the Scheduler Configuration page's Install Schema takes it. */
  @Test
  public void installsTheSchedulerAndQuartzTables() throws Exception {
    // Adds the query with "?" or, if the URL already has one, "&". The default URL becomes
    // ".../xmlpsched_test?useUnicode=true&characterEncoding=utf8". The tables already exist from
    // setup, so this also checks that a repeated install succeeds.
    XmlpTableCreator.installSchema(DRIVER, URL + (URL.contains("?") ? "&" : "?") + "useUnicode=true&characterEncoding=utf8",
                                   ToplinkConfig.PLATFORM_CLASS_MYSQL, USER, PASSWORD);
    Connection c = DriverManager.getConnection(URL, USER, PASSWORD);
    try {
      ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM QRTZ_LOCKS");
      rs.next();
      assertEquals(5, rs.getInt(1));
      // WHERE 1 = 0 returns no rows. The query fails only if the table or either column is
      // missing.
      c.createStatement().executeQuery("SELECT JOB_ID, SUBSCRIBER FROM XMLP_SCHED_SUBSCRIPTION WHERE 1 = 0");
    } finally {
      c.close();
    }
  }

  @Test
  public void storesPagesUpdatesAndDeletesJobsOutputsAndSubscribers() throws Exception {
    int[] ids = new int[3];
    for (int i = 0; i < 3; i++) {
      JobInfo job = new JobInfo();
      job.setJobGroup(owner);
      job.setReportURL("/Reports/r" + i + ".xdo");
      job.setOwner(owner);
      job.setIssuer(owner);
      job.setUserJobName("job" + i);
      job.setStartDate(new Date());
      Properties p = new Properties();
      // Records the loop index, so a job read back can be matched to its position.
      p.setProperty("n", String.valueOf(i));
      job.setReportParameters(p);
      handler.insertJob(job);
      // insertJob sets the new id on the job object itself.
      ids[i] = job.getJobId();
    }
    OutputInfo out = new OutputInfo();
    out.setJobId(ids[0]);
    out.setStatus('R');
    out.setXMLDataCompressed(true);
    out.setDocumentDataContentType("application/pdf");
    // The XML stream is stored with the compressed flag set. Reading it back below must still
    // yield the plain text.
    handler.insertOutput(out, new ByteArrayInputStream("<a/>".getBytes("UTF-8")), new ByteArrayInputStream(new byte[] { 7 }));
    String subscriber = owner + "s";
    handler.addSubscriber(ids[0], subscriber, 'E', "s@example.com");

    // newest first, two to a page
    DataList page = handler.getJobs(null, null, owner, 1, 2, null, false, false, true);
    assertEquals(2, page.size());
    assertEquals(3, page.getMaxDataSize());
    assertEquals(ids[2], ((JobInfo)page.get(0)).getJobId());
    // The 3 is a 1-based row start, not a page number: rows 1–2 came first, so row 3 is the oldest
    // job, ids[0], with n = "0".
    page = handler.getJobs(null, null, owner, 3, 2, null, false, false, true);
    assertEquals(1, page.size());
    assertEquals("0", ((JobInfo)page.get(0)).getReportParameters().getProperty("n"));

    // the subscriber sees the job's output; its data reads back unzipped
    page = handler.getOutput(null, 0, subscriber, null, null, 1, 10, null, false);
    assertEquals(1, page.size());
    assertEquals(out.getOutputId(), ((OutputInfo)page.get(0)).getOutputId());
    assertEquals("<a/>", read(handler.getXMLData(out.getOutputId())));
    assertEquals(7, handler.getDocumentData(out.getOutputId()).read());

    out.setStatus(OutputInfo.STATUS_SUCCESS);
    // Null streams: only the output's fields are written.
    handler.updateOutput(out, null, null);
    page = handler.getOutput(null, ids[0], owner, null, null, 1, 10, null, false);
    assertEquals(OutputInfo.STATUS_SUCCESS, ((OutputInfo)page.get(0)).getStatus());

    handler.deleteOutput(out.getOutputId());
    assertTrue(handler.getOutput(null, ids[0], owner, null, null, 1, 10, null, false).isEmpty());
    handler.deleteSubscriber(ids[0], subscriber);
    // Once the subscription is deleted, the subscriber's name matches no job.
    assertTrue(handler.getJobs(null, null, subscriber, 1, 10, null, false, false, true).isEmpty());

    // an output of a job that does not exist is not reported as stored
    OutputInfo lost = new OutputInfo();
    // No job is ever stored with id -1, so insertOutput must throw ProcessingException. The
    // failure message shows any id it assigned anyway.
    lost.setJobId(-1);
    lost.setStatus('R');
    try {
      handler.insertOutput(lost, null, null);
      fail("no error, output id " + lost.getOutputId());
    } catch (ProcessingException expected) {
    }
  }

  @Test
  public void anEmptyIdListMatchesNoJob() throws Exception {
    // An empty id array gives an empty list, not every job.
    assertTrue(handler.getAllJobs(new int[0], null, false, 1, 10).isEmpty());
  }

  static void write(File f, String text) throws Exception {
    OutputStream out = new FileOutputStream(f);
    out.write(text.getBytes("UTF-8"));
    out.close();
  }

  static String read(InputStream in) throws Exception {
    StringBuilder b = new StringBuilder();
    // Each byte is cast to a char, which is correct only for single-byte text such as "<a/>".
    for (int c; (c = in.read()) != -1; )
      b.append((char)c);
    return b.toString();
  }
}
