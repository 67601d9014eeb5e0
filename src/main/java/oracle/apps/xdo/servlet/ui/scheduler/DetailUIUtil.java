/*
 * Builds the read-only detail page for one scheduled job or one job output: a header holding a
 * two-column table of label and value rows. Each entry point parses the id from the request, loads
 * one record from the data handler, checks that the caller may see it, maps its status to
 * localized text, then adds the fixed rows followed by one row per extra property. toId, format,
 * addRows and addRow are the shared steps, and addRows feeds each property through addRow. Both
 * pages end with the same header-and-table shape, so the caller can render either one.
 */
package oracle.apps.xdo.servlet.ui.scheduler;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.service.scheduling.Status;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFactory;
import oracle.apps.xdo.servlet.scheduler.DataList;
import oracle.apps.xdo.servlet.scheduler.JobInfo;
import oracle.apps.xdo.servlet.scheduler.OutputInfo;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;

/**
 * Detail pages of a scheduled job (request parameter "jobid") and of a job output (request
 * parameter "outputid"): a header with one label/value row per property.
 */
public class DetailUIUtil
{
  /**
   * Job detail: loads the job named by the "jobid" parameter and shows it only to its owner or to
   * a principal holding the XMLP_ADMIN role; anyone else gets a ProcessingException, which the
   * calling servlets turn into the error page.
   */
  static UINode getMonitorDetailUI(HttpServletRequest req, HttpServletResponse res,
                                   ServletConfig config) throws ProcessingException
  {
    String jobId = req.getParameter("jobid");
    // toId runs before the query, so a missing or non-numeric "jobid" fails here with "Invalid id"
    // rather than with an empty result.
    DataList list = DataHandlerFactory.getDataHandler().getJobs(new int[] { toId(jobId) }, null,
                      null, 1, 1, null, true, true, true);
    // An empty list means no job has that id; the raw parameter is echoed in the message.
    if (list.size() == 0)
      throw new ProcessingException("No job found in the repository. [ID]=[" + jobId + "]");
    JobInfo info = (JobInfo) list.get(0);
    // The owner test is an exact, case-sensitive String.equals on the stored and the request's
    // user names; for non-owners GlobalUser.get() is cast to XDOPrincipal, so it must hold one.
    if (!info.getUsername().equals(SchedulerServlet.getUsername(req))
        && !((XDOPrincipal) GlobalUser.get()).hasRole("XMLP_ADMIN"))
      throw new ProcessingException("You have no permission to view this job. [ID]=[" + jobId + "]");

    // the job record keeps no status: the scheduler's (1 or 2 scheduled, 4 suspended, as the job table)
    Status s = SchedulerServlet.getSchedulingService().getStatus(jobId, info.getJobGroup());
    // Stays empty when the scheduler returns no status, or one other than scheduled, running or
    // suspended, so the Status row is then blank; running jobs are shown as Scheduled.
    String status = "";
    if (s != null && (s.getStatus() == Status.STATUS_SCHEDULED || s.getStatus() == Status.STATUS_RUNNING))
      status = NLSUtils.getString(req, "JOB_STATUS_SCHEDULED", "Scheduled");
    else if (s != null && s.getStatus() == Status.STATUS_SUSPENDED)
      status = NLSUtils.getString(req, "JOB_STATUS_SUSPENDED", "Suspended");

    HeaderBean header = new HeaderBean();
    header.setText(NLSUtils.getString(req, "JOB_DETAIL", "Job Details"));
    TableLayoutBean table = new TableLayoutBean();
    addRow(table, NLSUtils.getString(req, "JOB_NAME", "Job Name"), info.getUserJobName());
    addRow(table, NLSUtils.getString(req, "REPORT", "Report"), info.getReportURL());
    addRow(table, NLSUtils.getString(req, "OWNER", "Owner"), info.getUsername());
    addRow(table, NLSUtils.getString(req, "JOB_STATUS", "Status"), status);
    addRow(table, NLSUtils.getString(req, "SCHEDULE", "Schedule"), info.getScheduleDescription());
    addRow(table, NLSUtils.getString(req, "DELIVERY", "Delivery"), info.getDeliveryDescription());
    addRow(table, NLSUtils.getString(req, "START_DATE", "Start"), format(req, info.getStartDate()));
    addRow(table, NLSUtils.getString(req, "END_DATE", "End"), format(req, info.getEndDate()));
    // Report parameters follow the fixed rows; Properties enumerates in hash order, so their order
    // on the page need not match the order they were entered.
    addRows(table, info.getReportParameters());
    header.addIndexedChild(table);
    return header;
  }

  /**
   * Output detail: loads one output by "outputid"; only its owner may see it, or anyone when the
   * output is shared, with no admin exception unlike the job page.
   */
  static UINode getOutputDetailUI(HttpServletRequest req, HttpServletResponse res,
                                  ServletConfig config) throws ProcessingException
  {
    String outputId = req.getParameter("outputid");
    DataList list = DataHandlerFactory.getDataHandler().getOutput(new int[] { toId(outputId) },
                      -1, null, null, null, 1, 1, null, true, false, true);
    if (list.size() == 0)
      throw new ProcessingException("No output data found in the repository. [ID]=[" + outputId + "]");
    OutputInfo info = (OutputInfo) list.get(0);
    if (!info.getUsername().equals(SchedulerServlet.getUsername(req)) && !info.isShared())
      throw new ProcessingException("You have no permission to view this output. [ID]=[" + outputId + "]");

    String status = NLSUtils.getString(req, "JOB_STATUS_UNKNOWN", "(unknown)");
    if (info.getStatus() == 'S')
      status = NLSUtils.getString(req, "JOB_STATUS_SUCCESS", "Success");
    else if (info.getStatus() == 'F')
      status = NLSUtils.getString(req, "JOB_STATUS_FAILED", "Failed");
    else if (info.getStatus() == 'C')
      status = NLSUtils.getString(req, "JOB_STATUS_RUNNING", "Running");
    else if (info.getStatus() == 'I')
      status = NLSUtils.getString(req, "JOB_STATUS_WARNING", "Warning");

    HeaderBean header = new HeaderBean();
    header.setText(NLSUtils.getString(req, "OUTPUT_DETAIL", "Output Details"));
    TableLayoutBean table = new TableLayoutBean();
    addRow(table, NLSUtils.getString(req, "JOB_NAME", "Job Name"), info.getUserJobName());
    addRow(table, NLSUtils.getString(req, "REPORT", "Report"), info.getReportURL());
    addRow(table, NLSUtils.getString(req, "OWNER", "Owner"), info.getUsername());
    addRow(table, NLSUtils.getString(req, "JOB_STATUS", "Status"), status);
    addRow(table, NLSUtils.getString(req, "DATE_CREATED", "Created"), format(req, info.getDateCreated()));
    addRow(table, NLSUtils.getString(req, "DATE_UPDATED", "Updated"), format(req, info.getDateLastUpdated()));
    // The message and the status detail each add their own rows after the fixed ones; either may
    // be null, and addRows then adds nothing.
    addRows(table, info.getMessage());
    addRows(table, info.getStatusDetail());
    header.addIndexedChild(table);
    return header;
  }

  /**
   * Integer.parseInt throws NumberFormatException for null too, so an absent parameter gives
   * "Invalid id: null".
   */
  private static int toId(String id) throws ProcessingException
  {
    try
    {
      return Integer.parseInt(id);
    }
    catch (NumberFormatException e)
    {
      throw new ProcessingException("Invalid id: " + id);
    }
  }

  private static String format(HttpServletRequest req, Date date)
  {
    // A null date gives an empty cell instead of failing; otherwise the request's locale and the
    // session time zone apply through UIUtil.getDateFormatter.
    return (date == null) ? "" : UIUtil.getDateFormatter(req).format(date, 20);
  }

  private static void addRows(TableLayoutBean table, Properties props)
  {
    if (props == null)
      return;
    // propertyNames also walks the defaults of the Properties, and getProperty resolves them, so
    // inherited entries appear as rows too.
    for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
    {
      String name = (String) e.nextElement();
      addRow(table, name, props.getProperty(name));
    }
  }

  /**
   * Each row is two cells, the label styled OraPromptText and the value OraDataText; a null value
   * becomes an empty string so the cell still renders.
   */
  private static void addRow(TableLayoutBean table, String label, String value)
  {
    RowLayoutBean row = new RowLayoutBean();
    CellFormatBean cell = new CellFormatBean();
    cell.addIndexedChild(new StyledTextBean(label, "OraPromptText"));
    row.addIndexedChild(cell);
    cell = new CellFormatBean();
    cell.addIndexedChild(new StyledTextBean(value == null ? "" : value, "OraDataText"));
    row.addIndexedChild(cell);
    table.addIndexedChild(row);
  }
}
