/*
 * Runs real scheduled jobs end to end. setUp fills a database table and builds a temporary
 * repository with reports that succeed, fail in their data, or fail in their bursting query. It
 * starts loopback SMTP and HTTP notification servers and a Quartz scheduling service whose JDBC
 * job store uses the same database. run inserts a job row, schedules it through the service with
 * data from jobData, and polls the output history until the row stops running. Tests inspect the
 * returned OutputInfo, received mail and posts, and saved data and output. proxy fakes the servlet
 * objects republishing needs.
 */
package oracle.apps.xdo.servlet.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;
import com.sun.net.httpserver.HttpServer;

import oracle.apps.xdo.online.ChartServerTest;
import oracle.apps.xdo.service.scheduling.SchedulingService;
import oracle.apps.xdo.service.scheduling.impl.quartz.QuartzSchedulingServiceImpl;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.RepublishRequest;
import oracle.apps.xdo.servlet.RepublishServlet;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.scheduler.toplink.ToplinkDataHandlerTest;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.ui.scheduler.UIUtil;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.jdbcjobstore.JobStoreTX;
import org.quartz.spi.TriggerFiredBundle;
import org.subethamail.wiser.Wiser;

/**
 * Jobs scheduled through the scheduling service, stored by Quartz's JDBC job store and run by
 * XDOJob, on the MariaDB that scripts/mariadb.sh sets up (database xmlpsched_test, user xmlp/xmlp),
 * which also holds the reports' data.
 */
public class XDOJobTest {
  /**
   * Serves as the driver of both the report data source and the Quartz data source.
   */
  static final String DRIVER = "org.mariadb.jdbc.Driver";
  static final String URL = ToplinkDataHandlerTest.URL;
  /**
   * Every report starts with this tag, whose default data source reference names the mdb source
   * written in setUp. The closing tag comes from the templates string.
   */
  static final String REPORT_START_TAG = "<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\" defaultDataSourceRef=\"mdb\">";
  /**
   * One user serves as job group, user name, owner and issuer, and as the Quartz group when
   * scheduling.
   */
  static final String USER = "administrator";

  /**
   * Built once in setUp and shared by the tests that call run. The history rows they read are told
   * apart by job id.
   */
  static SchedulingService service;
  static Wiser smtp;
  static HttpServer http;
  /** the bodies posted to the HTTP notification server */
  static final java.util.List<String> posts = Collections.synchronizedList(new java.util.ArrayList<String>());

  @BeforeClass
  public static void setUp() throws Exception {
    // The table is created if needed and then emptied, so each run starts with exactly the two
    // rows that the output is checked for.
    try (Connection c = DriverManager.getConnection(URL, "xmlp", "xmlp"); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE IF NOT EXISTS xdo_sched_emp (ename varchar(20))");
      s.execute("DELETE FROM xdo_sched_emp");
      s.execute("INSERT INTO xdo_sched_emp VALUES ('ANN'), ('BOB')");
    }
    Path repo = Files.createTempDirectory("xdo-repo");
    // the web application's root: its xdo/cache and xdo/tmp hold the jobs' temporary files
    Files.createDirectories(repo.resolve("xdo/cache"));
    Files.createDirectories(repo.resolve("xdo/tmp"));
    // Points, with a trailing slash, at the root whose xdo/cache and xdo/tmp were just created.
    SystemProperties.setProperty("APPLICATION_ROOT_PATH", repo.toAbsolutePath() + "/");
    // The project's repository folder, relative to the working directory, is the base. The files
    // written next replace or add to it.
    FileUtils.copyDirectory(new File("repository"), repo.toFile());
    write(repo.resolve("Admin/DataSource/datasources.xml"),
      "<dataSources><dataSource name=\"mdb\"><connection><connectionType>jdbc</connectionType>"
      + "<url>" + URL + "</url><username>xmlp</username><password>xmlp</password>"
      + "<driver>" + DRIVER + "</driver></connection></dataSource></dataSources>");
    // The templates string ends with the closing report tag, so each report is its start tag, its
    // data model and this string. The label Names matches _xt in jobData.
    String templates = "<templates default=\"Names\"><template label=\"Names\" url=\"Emp.xsl\" type=\"xsl\" outputFormat=\"html,xml\"/></templates></report>";
    write(repo.resolve("Reports/Sched/Emp.xdo"), REPORT_START_TAG
      + "<dataModel defaultDataSet=\"d\"><dataSet id=\"d\"><sql>select ename from xdo_sched_emp order by ename</sql></dataSet></dataModel>" + templates);
    write(repo.resolve("Reports/Sched/Emp.xsl"), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
      + "<xsl:template match=\"/\"><html><body><xsl:for-each select=\"//ename\"><p><xsl:value-of select=\".\"/></p></xsl:for-each></body></html></xsl:template></xsl:stylesheet>");
    write(repo.resolve("Reports/Sched/Broken.xdo"), REPORT_START_TAG
      + "<dataModel defaultDataSet=\"d\"><dataSet id=\"d\"><sql>select ename from xdo_no_such_table</sql></dataSet></dataModel>" + templates);
    Files.copy(repo.resolve("Reports/Sched/Emp.xsl"), repo.resolve("Reports/Sched/Broken.xsl"));
    // BadBurst's data query works, and only its bursting control query fails. The burst element is
    // spliced in by replacing the closing tag.
    write(repo.resolve("Reports/Sched/BadBurst.xdo"), REPORT_START_TAG
      + "<dataModel defaultDataSet=\"d\"><dataSet id=\"d\"><sql>select ename from xdo_sched_emp</sql></dataSet></dataModel>"
      + templates.replace("</report>", "<burst><sql>select k from xdo_no_such_table</sql>"
      + "<property name=\"BURSTING_NODE\" value=\"ROW\"/></burst></report>"));
    // A copy under a folder whose name has a plus checks how the path is encoded and decoded
    // through scheduling and notification.
    FileUtils.copyDirectory(repo.resolve("Reports/Sched").toFile(), repo.resolve("Reports/P+Q").toFile());
    smtp = new Wiser();
    smtp.setHostname("127.0.0.1");
    smtp.setPort(freePort());
    smtp.start();
    http = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
    // Records each posted body. sendResponseHeaders with -1 answers 200 with no body.
    http.createContext("/notify", x -> {
      posts.add(org.apache.commons.io.IOUtils.toString(x.getRequestBody(), "UTF-8"));
      x.sendResponseHeaders(200, -1);
      x.close();
    });
    http.start();
    // The mail server is the default. The HTTP server is named notify, which is the name the
    // failure test gives as http_notification_server.
    write(repo.resolve("Admin/Delivery/xdodelivery.cfg"), "<config><properties/><servers><server name='mail' type='smtp_email' default='true'>"
      + "<host>127.0.0.1</host><port>" + smtp.getServer().getPort() + "</port></server>"
      + "<server name='notify' type='http'><uri>http://127.0.0.1:" + http.getAddress().getPort() + "/notify</uri></server></servers></config>");
    write(repo.resolve("xmlp-server-config.xml"), "<xmlpConfig xmlns=\"http://xmlns.oracle.com/oxp/xmlp\"><resource><file path=\""
      + repo.toAbsolutePath() + "\"/></resource></xmlpConfig>");
    // The context is initialised from the file only after the repository, data source and delivery
    // files exist.
    GlobalContext.init(repo.resolve("xmlp-server-config.xml").toString());

    // as the admin pages do: the scheduler tables, the Quartz tables, the database settings
    ToplinkDataHandlerTest.installSchemaAndConfigure(URL, "xmlp", "xmlp");

    Path quartz = repo.resolve("quartz.properties");
    write(quartz, "org.quartz.scheduler.instanceName=XMLPSchedulerTest\norg.quartz.scheduler.instanceId=AUTO\n"
      + "org.quartz.threadPool.class=org.quartz.simpl.SimpleThreadPool\norg.quartz.threadPool.threadCount=2\n"
      + "org.quartz.jobStore.class=org.quartz.impl.jdbcjobstore.JobStoreTX\n"
      + "org.quartz.jobStore.driverDelegateClass=org.quartz.impl.jdbcjobstore.StdJDBCDelegate\n"
      + "org.quartz.jobStore.dataSource=myDS\norg.quartz.jobStore.tablePrefix=QRTZ_\norg.quartz.jobStore.isClustered=false\n"
      + "org.quartz.dataSource.myDS.driver=" + DRIVER + "\norg.quartz.dataSource.myDS.URL=" + URL + "\n"
      + "org.quartz.dataSource.myDS.user=xmlp\norg.quartz.dataSource.myDS.password=xmlp\norg.quartz.dataSource.myDS.maxConnections=4\n");
    // Quartz's default factory reads the file this property names, so it must be set before the
    // service is built. The file puts a JDBC job store on the same database, with the QRTZ_ table
    // prefix and two worker threads.
    System.setProperty("org.quartz.properties", quartz.toString());
    service = new QuartzSchedulingServiceImpl(null, true);
  }

  @AfterClass
  public static void tearDown() throws Exception {
    // shutdown(true) waits for running jobs to finish before the servers they deliver to are
    // stopped.
    StdSchedulerFactory.getDefaultScheduler().shutdown(true);
    smtp.stop();
    http.stop(0);
  }

  /**
   * A report scheduled to run once now with e-mail delivery: the mail is sent and its history row
   * ends in success with the data and the zipped HTML; the success notification links the output
   * of the report in its folder named "P+Q".
   */
  @Test
  public void aJobScheduledOnceNowDeliversAndWritesItsHistoryAndOutput() throws Exception {
    // The scheduler must really use the JDBC job store and not an in-memory one.
    assertEquals(JobStoreTX.class, StdSchedulerFactory.getDefaultScheduler().getMetaData().getJobStoreClass());
    Properties mail = new Properties();
    // Every delivery key ends in 0, the index whose status comes back as dstatus0.
    mail.setProperty("d_method0", "d_email");
    mail.setProperty("d_emaild_from0", "xmlp@example.com");
    mail.setProperty("d_emaild_to0", "ann@example.com");
    mail.setProperty("d_emaild_subject0", "Names");
    mail.setProperty("d_emaild_body0", "attached");
    mail.setProperty("notify_to", "bob@example.com");
    mail.setProperty("notify_when_success", "true");
    mail.setProperty("job_locale", "en_US"); // as the page sends it, for the notification's date
    OutputInfo out = run("/P+Q/Emp.xdo", mail);
    assertEquals(OutputInfo.STATUS_SUCCESS, out.getStatus());
    assertEquals("success", out.getMessage().getProperty("dstatus0"));
    // the notification follows the history row
    for (int i = 0; i < 100 && smtp.getMessages().size() < 2; i++)
      Thread.sleep(100);
    // Counted after waiting up to 100 tries of 100 ms, ten seconds, because run returns as soon as
    // the history row is done and the notification comes after it.
    assertEquals(2, smtp.getMessages().size());
    assertEquals("ann@example.com", smtp.getMessages().get(0).getEnvelopeReceiver());
    assertTrue(new String(smtp.getMessages().get(0).getData(), "UTF-8").contains("Subject: Names"));
    assertEquals("bob@example.com", smtp.getMessages().get(1).getEnvelopeReceiver());
    String notice = new String(smtp.getMessages().get(1).getData(), "UTF-8");
    // The output id sits between & separators, so a longer id with the same prefix would not
    // match.
    assertTrue(notice, notice.contains("&outputid=" + out.getOutputId() + "&"));
    // The plus in the folder name must appear encoded as %2B in the report URL.
    assertTrue(notice, notice.contains("&report_url=/P%2BQ/Emp.xdo"));
    DataHandler dh = DataHandlerFactory.getDataHandler();
    // The saved data is read back through the data handler by output id. The message is added to
    // the failure text to show why the data is missing.
    String xml = read(dh.getXMLData(out.getOutputId()));
    assertTrue(xml + out.getMessage(), xml.contains("ANN"));
    assertEquals("application/zip", out.getDocumentDataContentType());
    ZipInputStream zip = new ZipInputStream(dh.getDocumentData(out.getOutputId()));
    boolean found = false;
    // read stops at the end of the current entry, so it reads only index.html. found reflects the
    // last such entry.
    for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null; )
      if (e.getName().equals("index.html"))
        found = read(zip).contains("<p>BOB</p>");
    assertTrue(found);
  }

  /** An output of the history is published again from its saved data, in another format than the job's. */
  @Test
  public void anOutputRepublishesFromHistoryInAnotherFormat() throws Exception {
    OutputInfo out = run("/Sched/Emp.xdo", null);
    Map<String, String> params = new HashMap<String, String>();
    // _xrepub names the history output to publish again, and _xf asks for XML instead of the job's
    // HTML.
    params.put("_xrepub", String.valueOf(out.getOutputId()));
    params.put("_xf", "xml");
    HttpServletRequest req = (HttpServletRequest) proxy(HttpServletRequest.class, params, null);
    ByteArrayOutputStream doc = new ByteArrayOutputStream();
    HttpServletResponse res = (HttpServletResponse) proxy(HttpServletResponse.class, null, doc);
    GlobalUser.set(SecurityHandler.getHandler().createAdminUser());
    // The request is built before the saved data is replaced, uncompressed, in the output table.
    // So the rendered XML can hold SAVED only if it was read from the history.
    RepublishRequest rreq = new RepublishRequest(req);
    // the saved data differs from the table's: republishing reads the saved data
    try (Connection c = DriverManager.getConnection(URL, "xmlp", "xmlp");
         PreparedStatement s = c.prepareStatement("UPDATE XMLP_SCHED_OUTPUT SET XML_DATA_COMPRESSED = 'N', XML_DATA = ? WHERE OUTPUT_ID = ?")) {
      s.setBytes(1, "<ROWSET><ROW><ename>SAVED</ename></ROW></ROWSET>".getBytes("UTF-8"));
      s.setInt(2, out.getOutputId());
      s.executeUpdate();
    }
    ReportRepository.getReport(rreq.getReportAbsPath()).renderReportBodyHTTP(req, res, rreq, true);
    assertTrue(doc.toString("UTF-8"), doc.toString("UTF-8").contains("<ename>SAVED</ename>"));
  }

  /**
   * The republish page's Export posts to the report's URI encoded as the viewer's own (XDOServlet
   * decodes the path once more than the container), so a report in a folder named "P+Q" is found.
   */
  @Test
  public void theRepublishPageExportsTheReportOfItsFolder() throws Exception {
    OutputInfo out = run("/P+Q/Emp.xdo", null);
    Map<String, String> params = new HashMap<String, String>();
    params.put("_xrepub", String.valueOf(out.getOutputId()));
    ByteArrayOutputStream page = new ByteArrayOutputStream();
    HttpServletResponse res = ChartServerTest.response(page);
    GlobalUser.set(SecurityHandler.getHandler().createAdminUser());
    // The page is written through the response's writer, which must be flushed before the bytes
    // are searched.
    new RepublishServlet().doGet((HttpServletRequest) proxy(HttpServletRequest.class, params, null), res);
    res.getWriter().flush();
    // Captures the URI that the page passes to exportReport.
    Matcher export = Pattern.compile("exportReport\\('xdoRptForm', '([^']*)'\\)").matcher(page.toString("UTF-8"));
    assertTrue(page.toString("UTF-8"), export.find());
    // the browser sends the JavaScript string's URI; the container decodes its path once, leaving a '+'
    String path = URLDecoder.decode(export.group(1).replace("\\u0025", "%").replace("+", "%2B"), "UTF-8");
    assertEquals("/xmlpserver/P+Q/Emp.xdo", URLDecoder.decode(path, "UTF-8"));
  }

  /** A servlet request with these parameters (and a session), or a response writing to out. */
  static Object proxy(Class<?> type, final Map<String, String> params, final ByteArrayOutputStream out) {
    // One handler fakes three types: a request when params is given, a response writing to out
    // when out is given, and a session when neither is. Each getSession call returns a new session
    // proxy with its own empty attribute map.
    final Map<String, Object> session = new HashMap<String, Object>();
    return Proxy.newProxyInstance(XDOJobTest.class.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
      public Object invoke(Object self, Method m, Object[] a) {
        String n = m.getName();
        if (n.equals("getParameter"))
          return params.get(a[0]);
        if (n.equals("getParameterValues"))
          return params.containsKey(a[0]) ? new String[] { params.get(a[0]) } : null;
        if (n.equals("getParameterNames"))
          return Collections.enumeration(params.keySet());
        if (n.equals("getSession"))
          return proxy(HttpSession.class, null, null);
        // Only the session proxy keeps attributes; a request's getAttribute falls through to null.
        if (n.equals("getAttribute") && out == null && params == null)
          return session.get(a[0]);
        if (n.equals("setAttribute") && params == null)
          session.put((String) a[0], a[1]);
        if (n.equals("getHeader"))
          return "User-Agent".equals(a[0]) ? "Mozilla/5.0" : null;
        if (n.equals("getRequestURL"))
          return new StringBuffer("http://localhost/xmlpserver/servlet/xdo");
        if (n.equals("getOutputStream"))
          return new ServletOutputStream() {
            public void write(int b) { out.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) { }
          };
        // int and boolean methods get 0 and false, because a handler that returns null for a
        // primitive return type throws NullPointerException. These checks come before the URI
        // checks, which return strings and so are unaffected.
        if (m.getReturnType() == Enumeration.class)
          return Collections.emptyEnumeration();
        if (m.getReturnType() == int.class)
          return 0;
        if (m.getReturnType() == boolean.class)
          return false;
        if (n.equals("getRequestURI"))
          return "/xmlpserver/servlet/xdo";
        return n.equals("getContextPath") ? "/xmlpserver" : null;
      }
    });
  }

  /**
   * A job whose data source fails is recorded as failed, with the error in its message, and its HTTP
   * notification server is told so.
   */
  @Test
  public void aJobWhoseDataFailsRecordsTheFailure() throws Exception {
    // notify names the HTTP server in the delivery configuration. posts is cleared because it
    // still holds the posts of earlier runs.
    Properties notify = new Properties();
    notify.setProperty("http_notification_server", "notify");
    notify.setProperty("notify_when_failed", "true");
    posts.clear();
    OutputInfo out = run("/Sched/Broken.xdo", notify);
    assertEquals(OutputInfo.STATUS_FAILED, out.getStatus());
    // The missing table's name must appear in the status message.
    assertTrue(out.getMessage().getProperty("pdstatus").contains("xdo_no_such_table"));
    // the notification follows the history row
    for (int i = 0; i < 100 && posts.isEmpty(); i++)
      Thread.sleep(100);
    // Exactly one post, carrying the failed status.
    assertEquals(1, posts.size());
    assertTrue(posts.get(0), posts.get(0).contains("status=F"));
    // a bursting job whose control query fails is told too
    posts.clear();
    // The same properties, now marked as bursting, run the report whose control query fails. Its
    // notification must report the failure too.
    notify.setProperty("is_bursting", "true");
    out = run("/Sched/BadBurst.xdo", notify);
    assertEquals(OutputInfo.STATUS_FAILED, out.getStatus());
    for (int i = 0; i < 100 && posts.isEmpty(); i++)
      Thread.sleep(100);
    assertTrue(posts.toString(), !posts.isEmpty() && posts.get(0).contains("status=F"));
  }

  /**
   * When the history row cannot be written, the job runs once more marked as a rerun ("rerun"),
   * and a second failure ends the job instead of resubmitting it again.
   */
  @Test(timeout = 60000)
  public void aHistoryRowThatCannotBeWrittenIsRetriedOnce() throws Exception {
    // jobData gets the real id from insertJob, so the history belongs to a stored job row.
    JobDataMap map = jobData("/Sched/Emp.xdo", insertJob("/Sched/Emp.xdo"));
    StringBuilder tooLong = new StringBuilder();
    // Appends 50-character chunks until the length reaches 17,000,000, which takes exactly 340,000
    // appends.
    while (tooLong.length() < 17000000)
      tooLong.append("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
    map.put("job_locale", tooLong.toString()); // the history message no longer fits a database packet
    JobDetail detail = new JobDetail("rerun", USER, XDOJob.class);
    detail.setJobDataMap(map);
    // The bundle carries the detail whose data map is this map, so any mark the job puts on it is
    // visible here afterwards.
    TriggerFiredBundle bundle = new TriggerFiredBundle(detail, new SimpleTrigger("t", USER), null, false,
                                                       new Date(), new Date(), null, null);
    try {
      // The context gets no scheduler, so the test sees the rerun only through the map and the
      // thrown exception.
      new XDOJob().execute(new JobExecutionContext(null, bundle, new XDOJob()));
      fail("the job must fail");
    } catch (JobExecutionException e) {
      assertEquals("true", map.getString("rerun"));
    }
  }

  /**
   * Stores a one-time job for the user, starting now, with report parameters parsed from the same
   * _xschurl the job data carries. Returns the id that the insert gave the job.
   */
  static int insertJob(String report) throws Exception {
    JobInfo job = new JobInfo();
    job.setJobGroup(USER);
    job.setReportURL(report);
    job.setUsername(USER);
    job.setOwner(USER);
    job.setIssuer(USER);
    job.setUserJobName("test");
    job.setRunType(JobInfo.RUNTYPE_ONETIME);
    job.setStartDate(new Date());
    // as SchedulerServlet keeps them
    Properties params = new Properties();
    // The id passed to jobData does not matter here; only the URL it builds is used.
    String[][] prms = UIUtil.parseReportParameters(jobData(report, 0).getString("_xschurl"));
    for (int i = 0; i < prms.length; i++)
      params.setProperty(prms[i][0], prms[i][1]);
    job.setReportParameters(params);
    DataHandlerFactory.getDataHandler().insertJob(job);
    return job.getJobId();
  }

  /**
   * Saving both data and output makes the history hold both. In _xschurl, slashes become %2F and
   * pluses %2B, so /P+Q/Emp.xdo gives ?_xdo=%2FP%2BQ%2FEmp.xdo&_xf=html&_xt=Names&.
   */
  static JobDataMap jobData(String report, int jobId) {
    JobDataMap map = new JobDataMap();
    map.put("jobid", String.valueOf(jobId));
    map.put("jobgroup", USER);
    map.put("username", USER);
    map.put("ujobname", "test");
    map.put("report_url", report);
    map.put("_xschurl", "?_xdo=" + report.replace("/", "%2F").replace("+", "%2B") + "&_xf=html&_xt=Names&");
    map.put("is_bursting", "false");
    map.put("use_utf8", "true");
    map.put("save_data", "true");
    map.put("save_output", "true");
    return map;
  }

  /**
   * Schedules the report to run now through the service, with these delivery settings if any, then
   * waits for its history row to finish.
   */
  static OutputInfo run(String report, Properties delivery) throws Exception {
    int jobId = insertJob(report);
    Properties props = new Properties();
    // The delivery settings are added after the job data, so a key found in both takes the
    // delivery value.
    props.putAll(jobData(report, jobId));
    if (delivery != null)
      props.putAll(delivery);
    service.schedule(String.valueOf(jobId), USER, XDOJob.class, props, new Date());
    DataHandler dh = DataHandlerFactory.getDataHandler();
    // Polls up to 600 times, every 100 ms, one minute in all, for the first history row that is no
    // longer running. A run that never finishes fails the test with an AssertionError.
    for (int i = 0; i < 600; i++) {
      DataList l = dh.getOutput(null, jobId, USER, null, null, 1, 10, null, true, false, true); // the job's own, not every public one
      if (l.size() > 0 && ((OutputInfo) l.get(0)).getStatus() != OutputInfo.STATUS_RUNNING)
        return (OutputInfo) l.get(0);
      Thread.sleep(100);
    }
    throw new AssertionError("job " + jobId + " did not finish");
  }

  /**
   * Binds port 0 to get a free port number, then closes the socket and returns the number for the
   * SMTP server to bind.
   */
  static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  /**
   * Creates any missing parent folders and overwrites an existing file.
   */
  static void write(Path p, String text) throws Exception {
    Files.createDirectories(p.getParent());
    Files.write(p, text.getBytes("UTF-8"));
  }

  /**
   * Reads until the stream ends, decoding each chunk as UTF-8. The stream is not closed.
   */
  static String read(InputStream in) throws Exception {
    StringBuilder b = new StringBuilder();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) != -1; )
      b.append(new String(buf, 0, n, "UTF-8"));
    return b.toString();
  }

  /** When the saved output can't be written, zipping it fails rather than leaving a broken archive. */
  @Test
  public void zippingTheOutputThrowsWhenTheArchiveCannotBeWritten() throws Exception {
    File doc = File.createTempFile("out", ".pdf");
    Files.write(doc.toPath(), new byte[] { 1, 2, 3 });
    try {
      // Every write to this stream throws, so zipFiles must pass the IOException on instead of
      // returning.
      Util.zipFiles(new String[] { doc.getPath() }, new OutputStream() {
        public void write(int b) throws IOException {
          throw new IOException("disk full");
        }
      });
      fail("no error");
    } catch (IOException expected) {
    } finally {
      // The temporary document is deleted whether or not the test passes.
      doc.delete();
    }
  }
}
