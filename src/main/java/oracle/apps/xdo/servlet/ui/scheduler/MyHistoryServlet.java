/*
 * Serves the Schedules tab. After checking that the scheduler is configured, it either shows one
 * job or output detail page, or handles the job-table actions and renders the job table above the
 * history table. Deleting history rows maps the selected row indices to output ids that the
 * session holds under "hoid<row>". Any ProcessingException ends in the generic error page.
 */
package oracle.apps.xdo.servlet.ui.scheduler;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.scheduler.DataHandler;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFactory;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.cabo.ui.BaseMutableUINode;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.message.MessageBoxBean;
import oracle.cabo.ui.beans.table.MultipleSelectionBean;
import oracle.cabo.ui.data.ServletRequestDataSet;

/**
 * The Schedules tab (/servlet/myhistory): the user's scheduled jobs, which can be suspended,
 * resumed and deleted, and the history of their outputs, over all reports.
 */
public class MyHistoryServlet extends HttpServlet
{
  protected void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    // GET and POST are handled alike, so links and form submits reach the same code.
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
    // all reports: the tables read the report from the session
    req.getSession().removeAttribute("report_url");
    try
    {
      String act = req.getParameter("act");
      if ("detail".equals(act))
      {
        // An "outputid" parameter chooses the output detail; otherwise the job detail is shown and
        // reads "jobid". Both return a header node, hence the cast.
        BaseMutableUINode detail = (BaseMutableUINode) (req.getParameter("outputid") != null
          ? DetailUIUtil.getOutputDetailUI(req, res, getServletConfig())
          : DetailUIUtil.getMonitorDetailUI(req, res, getServletConfig()));
        RenderingUtil.renderPage(req, new ServletRenderingContext(req, res, getServletConfig()),
                                 detail, null, null, null, null, 1);
        return;
      }
      // Job actions are handled on every non-detail request; for act=delete the history result
      // then replaces this message, and that result is null when no row was attempted.
      MessageBoxBean message = JobTableUtil.handleRequest(req);
      if ("delete".equals(act))
        message = deleteOutputs(req);

      StackLayoutBean content = new StackLayoutBean();
      HeaderBean jobs = new HeaderBean(NLSUtils.getString(req, "SCHEDULED_JOBS", "Scheduled Jobs"));
      jobs.addIndexedChild(JobTableUtil.getJobTable(req));
      content.addIndexedChild(jobs);
      HeaderBean history = new HeaderBean(NLSUtils.getString(req, "HISTORY_OF_SCHEDULED_REPORTS", "History of Scheduled Reports"));
      history.addIndexedChild(HistoryTableUtil.getHistoryTable(req));
      content.addIndexedChild(history);
      RenderingUtil.renderPage(req, new ServletRenderingContext(req, res, getServletConfig()),
                               content, message, null, null, null, 1);
    }
    catch (ProcessingException e)
    {
      UIUtil.handleUnexpectedException(e, req, res, getServletConfig());
    }
  }

  /** Deletes the outputs selected in the history table (rows resolve to ids through "hoid<row>"). */
  static MessageBoxBean deleteOutputs(HttpServletRequest req)
  {
    int[] rows = MultipleSelectionBean.getSelectedIndices(new ServletRequestDataSet(req, HistoryTableUtil.HISTORY_TABLE_ID));
    DataHandler dh = DataHandlerFactory.getDataHandler();
    Vector failed = new Vector();
    int done = 0;
    // Example: rows 0 and 2 are selected and the session holds "hoid0"="41" and "hoid2"="42"; if
    // 41 deletes and 42 throws, done is 1, failed holds "42", and the page shows the error
    // message.
    for (int i = 0; i < rows.length; i++)
    {
      String id = (String) req.getSession().getAttribute("hoid" + rows[i]);
      // A row without a stored id is skipped and counted neither as done nor as failed.
      if (id == null)
        continue;
      try
      {
        dh.deleteOutput(Integer.parseInt(id));
        done++;
      }
      catch (ProcessingException e)
      {
        Logger.log(e, Logger.EXCEPTION);
        failed.addElement(id);
      }
    }
    // Null means nothing was attempted, so no message box is shown.
    if (done == 0 && failed.size() == 0)
      return null;
    MessageBoxBean message = new MessageBoxBean();
    // Any failure makes the whole message an error, even when other rows were deleted.
    message.setMessageType(failed.size() == 0 ? "confirmation" : "error");
    message.setMessage(failed.size() == 0
      ? NLSUtils.getString(req, "HISTORIES_DELETED_SUCCESS", "Histories have been successfully deleted. ")
      : NLSUtils.getString(req, "HISTORIES_DELETED_FAILED", "Failed to delete histories."));
    return message;
  }
}
