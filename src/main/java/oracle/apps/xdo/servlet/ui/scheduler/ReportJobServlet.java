/*
 * Shows and manages the jobs of a single report. The report comes from the report_url parameter
 * or, when that is absent, from the session, where an earlier request stored it; with neither, the
 * user is redirected to the Schedules tab. Job detail requests are handed off whole. Other
 * requests first apply the job-table action, then render the job table under the report's
 * breadcrumb.
 */
package oracle.apps.xdo.servlet.ui.scheduler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.UIUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.message.MessageBoxBean;

/**
 * The jobs scheduled for one report (/servlet/reportjob?report_url=...): suspend, resume and
 * delete them, open a job's detail (act=detail&jobid=...), and confirm a new schedule
 * (act=create, where SchedulerServlet sends the user after scheduling).
 */
public class ReportJobServlet extends HttpServlet
{
  protected void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    doPost(req, res);
  }

  protected void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    if (!SchedulerServlet.isSchedulerConfigured())
    {
      UIUtil.showSchedulerConfigError(req, res, true);
      return;
    }
    String reportUrl = req.getParameter("report_url");
    // Storing the report in the session lets later requests that omit report_url, such as table
    // actions, stay on the same report; MyHistoryServlet removes this attribute.
    if (reportUrl != null && reportUrl.length() > 0)
      req.getSession().setAttribute("report_url", reportUrl);
    reportUrl = (String) req.getSession().getAttribute("report_url");
    if (reportUrl == null)
    {
      res.sendRedirect(req.getContextPath() + "/servlet/myhistory");
      return;
    }
    String act = req.getParameter("act");
    // act=detail without a jobid falls through and shows the job table instead.
    if ("detail".equals(act) && req.getParameter("jobid") != null)
    {
      RenderingUtil.renderMonitorDetailPage(req, res, getServletConfig());
      return;
    }
    try
    {
      // The action is applied before the table is built so the table reflects it; act=create then
      // discards the action's message in favour of the submit confirmation.
      MessageBoxBean message = JobTableUtil.handleRequest(req);
      if ("create".equals(act))
      {
        message = new MessageBoxBean();
        message.setMessageType("confirmation");
        message.setMessage(NLSUtils.getString(req, "REPORT_SUCCESS_MSG",
                                              "The report has been submitted successfully."));
      }
      // The locale's reading direction is passed to the breadcrumb builder so the links follow it.
      int direction = new LocaleContext(NLSUtils.getCurrentLocale(req)).getReadingDirection();
      UINode bc = UIUtils.buildReportBreadCrumbAndLinks(req, reportUrl, req.getContextPath(),
                                                        (XDOPrincipal) GlobalUser.get(), direction,
                                                        UIUtils.SCHEDULE_REPORT_PAGE);
      HeaderBean header = new HeaderBean(NLSUtils.getString(req, "SCHEDULED_JOBS", "Scheduled Jobs"));
      header.addIndexedChild(JobTableUtil.getJobTable(req));
      StackLayoutBean content = new StackLayoutBean();
      content.addIndexedChild(header);
      RenderingUtil.renderPage(req, new ServletRenderingContext(req, res, getServletConfig()),
                               content, message, null, bc, null, 0);
    }
    catch (ProcessingException e)
    {
      UIUtil.handleUnexpectedException(e, req, res, getServletConfig());
    }
  }
}
