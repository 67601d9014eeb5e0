package oracle.apps.xdo.servlet.ui.scheduler;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.scheduler.DataHandler;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFactory;
import oracle.apps.xdo.servlet.scheduler.JobInfo;
import oracle.apps.xdo.servlet.scheduler.OutputInfo;
import oracle.apps.xdo.servlet.scheduler.toplink.ToplinkDataHandlerTest;
import oracle.apps.xdo.servlet.security.SchedulerUser;
import oracle.cabo.ui.data.DataSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The history table of a signed-in user who is not an administrator: the outputs it lists of another user (public
 * ones) show their selection disabled, and a delete of their rows leaves them, while the user's own go.
 */
public class HistoryTableUtilTest {
  @BeforeClass
  public static void start() throws Exception {
    ToplinkDataHandlerTest.installSchemaAndConfigure();
  }

  private static final String run = String.valueOf(System.nanoTime());
  private static final String report = "/H" + run + "/H.xdo";

  /** Removes this test's jobs, so that a later test's own job is the newest with a public output. */
  @AfterClass
  public static void removeTheJobs() throws Exception {
    try (Connection c = DriverManager.getConnection(ToplinkDataHandlerTest.URL, "xmlp", "xmlp")) {
      for (String table : new String[] {"XMLP_SCHED_OUTPUT", "XMLP_SCHED_SUBSCRIPTION", "XMLP_SCHED_JOB"}) {
        PreparedStatement s = c.prepareStatement("DELETE FROM " + table
          + " WHERE JOB_ID IN (SELECT JOB_ID FROM (SELECT JOB_ID FROM XMLP_SCHED_JOB WHERE REPORT_URL = ?) j)");
        s.setString(1, report);
        s.executeUpdate();
      }
    }
  }

  @Test
  public void deletingTheListedRowsDeletesOnlyTheUsersOwnOutputs() throws Exception {
    insertOutput("other" + run, report, true);
    insertOutput("own" + run, report, false);
    // a scheduler allowed every shared folder
    GlobalUser.set(new SchedulerUser("own" + run) {
      protected byte[] getAllowTreeMask() {
        return new byte[] {2};
      }
    });
    HashMap<String, Object> session = new HashMap<String, Object>();
    TableMetaData meta = new TableMetaData();
    HistoryTableUtil.getHistoryTableData(request(session, null), null, "own" + run, report, null, true, true,
                                         null, true, 1, 10, meta);
    assertEquals(2, meta.getMaxDataSize());

    // both rows selected, as a request can name them whatever the page shows
    MyHistoryServlet.deleteOutputs(request(session, new String[] {"0", "1"}));
    DataSet left = HistoryTableUtil.getHistoryTableData(request(session, null), null, "own" + run, report, null,
                                                        true, true, null, true, 1, 10, meta);
    assertEquals(1, left.getLength());
    assertEquals("other" + run, left.getItem(0).selectValue(null, "username"));
  }

  /** Inserts a job of the user on the report, public or not, and one output of it. */
  private static void insertOutput(String user, String report, boolean shared) throws Exception {
    DataHandler dh = DataHandlerFactory.getDataHandler();
    JobInfo job = new JobInfo();
    job.setJobGroup(user);
    job.setReportURL(report);
    job.setOwner(user);
    job.setIssuer(user);
    job.setUserJobName("job of " + user);
    job.setStartDate(new Date());
    job.setShared(shared);
    dh.insertJob(job);
    OutputInfo out = new OutputInfo();
    out.setJobId(job.getJobId());
    out.setStatus('S');
    dh.insertOutput(out, new ByteArrayInputStream("<a/>".getBytes("UTF-8")), null);
  }

  /** A request of the signed-in user's session, selecting those rows of the history table. */
  private static HttpServletRequest request(HashMap<String, Object> attributes, String[] selected) {
    ClassLoader cl = HistoryTableUtilTest.class.getClassLoader();
    HttpSession session = (HttpSession) Proxy.newProxyInstance(cl, new Class[] {HttpSession.class},
      (InvocationHandler) (p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0])
        : m.getName().equals("setAttribute") ? attributes.put((String) a[0], a[1])
        : m.getName().equals("removeAttribute") ? attributes.remove(a[0]) : null);
    return (HttpServletRequest) Proxy.newProxyInstance(cl, new Class[] {HttpServletRequest.class},
      (InvocationHandler) (p, m, a) -> m.getName().equals("getSession") ? session
        : m.getName().equals("getContextPath") ? "/xmlpserver"
        : m.getName().equals("getLocale") ? Locale.US
        : m.getName().equals("getParameterNames") ? Collections.enumeration(selected == null
            ? Collections.<String>emptyList() : Collections.singletonList("hist:selected"))
        : m.getName().equals("getParameterValues") && "hist:selected".equals(a[0]) ? selected
        : null);
  }
}
