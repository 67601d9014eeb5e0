package oracle.apps.xdo.servlet.ui.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.online.ChartServerTest;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.scheduler.DataHandler;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFactory;
import oracle.apps.xdo.servlet.scheduler.JobInfo;
import oracle.apps.xdo.servlet.scheduler.OutputInfo;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;
import oracle.apps.xdo.servlet.scheduler.toplink.ToplinkDataHandlerTest;
import oracle.apps.xdo.servlet.security.SchedulerUser;
import oracle.cabo.ui.data.DataSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The history of a signed-in user who is not an administrator, beside another user's outputs: the other's public
 * ones are listed with their selection disabled and stay when their rows are deleted; a private one is neither
 * shown nor downloaded by its id. On the scheduler database of scripts/mariadb.sh.
 */
public class HistoryTableUtilTest {
  private static final String run = String.valueOf(System.nanoTime());

  @BeforeClass
  public static void start() throws Exception {
    ToplinkDataHandlerTest.installSchemaAndConfigure();
  }

  @Test
  public void deletingTheListedRowsDeletesOnlyTheUsersOwnOutputs() throws Exception {
    String report = "/H" + run + "/H.xdo";
    insertOutput("other" + run, report, true, "<a/>");
    insertOutput("own" + run, report, false, "<a/>");
    // a scheduler allowed every shared folder
    GlobalUser.set(new SchedulerUser("own" + run) {
      protected byte[] getAllowTreeMask() {
        return new byte[] {2};
      }
    });
    HashMap<String, Object> session = new HashMap<String, Object>();
    TableMetaData meta = new TableMetaData();
    HistoryTableUtil.getHistoryTableData(request(session, null, 0), null, "own" + run, report, null, true, true,
                                         null, true, 1, 10, meta);
    assertEquals(2, meta.getMaxDataSize());

    // both rows selected, as a request can name them whatever the page shows
    MyHistoryServlet.deleteOutputs(request(session, new String[] {"0", "1"}, 0));
    DataSet left = HistoryTableUtil.getHistoryTableData(request(session, null, 0), null, "own" + run, report, null,
                                                        true, true, null, true, 1, 10, meta);
    assertEquals(1, left.getLength());
    assertEquals("other" + run, left.getItem(0).selectValue(null, "username"));
  }

  /**
   * Another user's private output is neither shown nor downloaded, though a newer public output exists: that
   * output does not stand in for the one asked for.
   */
  @Test
  public void anotherUsersPrivateOutputStaysHiddenBesideANewerPublicOne() throws Exception {
    int hidden = insertOutput("other" + run, "/D/D.xdo", false, "<secret/>");
    Thread.sleep(10);
    insertOutput("other" + run, "/D/D.xdo", true, "<public/>");
    HashMap<String, Object> session = new HashMap<String, Object>();
    session.put("_xdo_principal", new SchedulerUser("own" + run));
    GlobalUser.set((SchedulerUser) session.get("_xdo_principal"));
    HttpServletRequest request = request(session, null, hidden);
    try {
      DetailUIUtil.getOutputDetailUI(request, null, null);
      fail("another user's private output was shown");
    } catch (ProcessingException e) {
      assertEquals("You have no permission to view this output. [ID]=[" + hidden + "]", e.getMessage());
    }
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    RenderingUtil.renderDownloadPage(request, ChartServerTest.response(body), null);
    assertFalse(body.toString("UTF-8"), body.toString("UTF-8").contains("secret"));
  }

  /** An output's document is served as the type stored with it, whatever type its link names. */
  @Test
  public void documentIsServedAsItsStoredType() throws Exception {
    String user = "own" + run;
    DataHandler dh = DataHandlerFactory.getDataHandler();
    JobInfo job = new JobInfo();
    job.setJobGroup(user);
    job.setReportURL("/T/T.xdo");
    job.setOwner(user);
    job.setIssuer(user);
    job.setUserJobName("job of " + user);
    job.setStartDate(new Date());
    dh.insertJob(job);
    OutputInfo out = new OutputInfo();
    out.setJobId(job.getJobId());
    out.setStatus(OutputInfo.STATUS_SUCCESS);
    out.setDocumentDataContentType("application/pdf");
    dh.insertOutput(out, null, new ByteArrayInputStream("%PDF-1.4".getBytes("UTF-8")));
    HashMap<String, Object> session = new HashMap<String, Object>();
    session.put("_xdo_principal", new SchedulerUser(user));
    GlobalUser.set((SchedulerUser) session.get("_xdo_principal"));
    ClassLoader cl = HistoryTableUtilTest.class.getClassLoader();
    HttpServletRequest asked = request(session, null, out.getOutputId());
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(cl, new Class[] {HttpServletRequest.class},
      (p, m, a) -> m.getName().equals("getParameter") && "dl_target".equals(a[0]) ? "doc"
        : m.getName().equals("getParameter") && "content_type".equals(a[0]) ? "text/html" : m.invoke(asked, a));
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    HttpServletResponse written = ChartServerTest.response(body);
    String[] type = new String[1];
    HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(cl, new Class[] {HttpServletResponse.class},
      (p, m, a) -> {
        if (m.getName().equals("setContentType"))
          type[0] = (String) a[0];
        return m.invoke(written, a);
      });
    RenderingUtil.renderDownloadPage(request, response, null);
    assertEquals("%PDF-1.4", body.toString("UTF-8"));
    assertEquals("application/pdf", type[0]);
  }

  /** Inserts a job of the user on the report, public or not, and one output of it with this data; gives its id. */
  private static int insertOutput(String user, String report, boolean shared, String data) throws Exception {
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
    out.setStatus(OutputInfo.STATUS_SUCCESS);
    dh.insertOutput(out, new ByteArrayInputStream(data.getBytes("UTF-8")), null);
    return out.getOutputId();
  }

  /**
   * A request of the signed-in user's session, selecting those rows of the history table, or asking for the data
   * of that output.
   */
  private static HttpServletRequest request(HashMap<String, Object> attributes, String[] selected, int outputId) {
    ClassLoader cl = HistoryTableUtilTest.class.getClassLoader();
    HttpSession session = (HttpSession) Proxy.newProxyInstance(cl, new Class[] {HttpSession.class},
      (p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0])
        : m.getName().equals("setAttribute") ? attributes.put((String) a[0], a[1])
        : m.getName().equals("removeAttribute") ? attributes.remove(a[0]) : null);
    return (HttpServletRequest) Proxy.newProxyInstance(cl, new Class[] {HttpServletRequest.class},
      (p, m, a) -> m.getName().equals("getSession") ? session
        : m.getName().equals("getContextPath") ? "/xmlpserver"
        : m.getName().equals("getLocale") ? Locale.US
        : m.getName().equals("getParameterNames") ? Collections.enumeration(selected == null
            ? Collections.<String>emptyList() : Collections.singletonList("hist:selected"))
        : m.getName().equals("getParameterValues") && "hist:selected".equals(a[0]) ? selected
        : m.getName().equals("getParameter") ? ("outputid".equals(a[0]) ? String.valueOf(outputId)
            : "dl_target".equals(a[0]) ? "dataxml" : "content_type".equals(a[0]) ? "text/xml" : null)
        : null);
  }
}
