/*
 * Builds the scheduled-job listing page and carries out the suspend, resume and delete actions
 * submitted from it. getJobTable reads sort, page and filter choices from request parameters and
 * keeps them in session attributes. It then calls getJobTableData, which merges job records from
 * the data handler with statuses from the scheduling service. That method drops rows the user may
 * not see or whose status is neither scheduled nor suspended, and returns one page of rows. Each
 * manageable row's job id and group are stored in the session under "mid"/"mgr" plus the row's
 * page position, and handleRequest reads them back by selected index, so an action depends on the
 * page rendered by the previous request.
 */
package oracle.apps.xdo.servlet.ui.scheduler;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.delivery.DeliveryUtil;
import oracle.apps.xdo.service.scheduling.SchedulingException;
import oracle.apps.xdo.service.scheduling.Status;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.scheduler.Constants;
import oracle.apps.xdo.servlet.scheduler.DataHandler;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFactory;
import oracle.apps.xdo.servlet.scheduler.DataList;
import oracle.apps.xdo.servlet.scheduler.ExceptionUtil;
import oracle.apps.xdo.servlet.scheduler.JobInfo;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.cabo.style.CSSStyle;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.ImageBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.form.ChoiceBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.OptionBean;
import oracle.cabo.ui.beans.form.SubmitButtonBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.FlowLayoutBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;
import oracle.cabo.ui.beans.message.MessageBoxBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.beans.table.MultipleSelectionBean;
import oracle.cabo.ui.beans.table.SortableHeaderBean;
import oracle.cabo.ui.beans.table.TableBean;
import oracle.cabo.ui.beans.table.TableStyle;
import oracle.cabo.ui.data.ArrayDataSet;
import oracle.cabo.ui.data.DataBoundValue;
import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.DataSet;
import oracle.cabo.ui.data.DictionaryData;
import oracle.cabo.ui.data.ServletRequestDataSet;

/**
 * This class contains all methods used in job listing page.
 */
public class JobTableUtil implements Constants
{
  /**
   * Table name shared by the TableBean, the "source" parameter checked for sort and goto events,
   * and the "job" prefix handleRequest uses to read the selection; these must stay equal.
   */
  static final String JOB_TABLE_ID = "job";
  /**
   * Session keys for the sort column index, the sort state string, the 1-based start row and the
   * view filter; resetSessionValue clears all four together.
   */
  static final String JOB_TABLE_SORT_INDEX = "jobsidx";
  static final String JOB_TABLE_SORT_STATUS = "jobsst";
  static final String JOB_TABLE_INDEX = "jobidx";
  /**
   * Rows per page; used both when fetching a page and when clamping the start row in getJobTable,
   * so the two stay in step.
   */
  static final int JOB_TABLE_BLOCK_SIZE = 10;
  static final String JOB_TABLE_FILTER = "jobtf";

  /**
   * Event names set on the selection buttons in getJobTable and matched again in handleRequest.
   */
  static final String EVENT_RESUME = "resume";
  static final String EVENT_DELETE = "delete";
  static final String EVENT_SUSPEND = "suspend";

  /**
   * Column formats for the six columns; the icon-button format is used only at position 4, the
   * recurring-icon column.
   */
  static final TableStyle CGRID =TableStyle.getIconButtonFormat();
  static final TableStyle GRID =TableStyle.getShowGridFormat();

  /**
   * Only static members are used, so no instance is ever created.
   */
  private JobTableUtil()
  {
  }

  /**
   * Get job table data.
   */
  static DataSet getJobTableData(HttpServletRequest pRequest,
                                  String pJobId,
                                  String pUser,
                                  String pReport,
                                  boolean pSearchPublic,
                                  boolean pSearchPrivate,
                                  String pOrderByColumn,
                                  boolean pIsAscending,
                                  int pStartIndex,
                                  int pMaxReturnDataSize,
                                  TableMetaData pMetaData)
                                throws ProcessingException
  {
    DataList jobs = null;
    JobInfo jobinfo = null;
    String jobgroup = null;
    jobgroup = pUser;

    // Check rolenames for this user
    boolean isAdmin = false;
    // Holders of the XMLP_ADMIN role may see every job and get enabled selection on rows they do
    // not own.
    final XDOPrincipal _user = (XDOPrincipal) GlobalUser.get();
    if (_user.hasRole("XMLP_ADMIN"))
    {
        isAdmin = true;
    }

    StringBuffer destURL = new StringBuffer();
    destURL.append("?");
    destURL.append("mode");
    destURL.append("=");
    destURL.append("manage");
    if ((pJobId!=null) && (pJobId.length()>0))
    {
      destURL.append('&');
      destURL.append("jobid");
      destURL.append('=');
      destURL.append(pJobId);
    }
    else if ((pReport!=null) && (pReport.length()>0))
    {
      destURL.append('&');
      destURL.append("report_url");
      destURL.append('=');
      destURL.append(DeliveryUtil.encodeDirectoryName(pReport, "UTF-8"));
    }

    List status = null;
    // Get status list for this report
    status = SchedulerServlet.getSchedulingService().getStatuses(pJobId, "*");
    if (status != null && status.size() != 0)
    {

      DataHandler dh = DataHandlerFactory.getDataHandler();

      // Status job ids are parsed as integers for the data-handler query; a non-numeric id throws
      // NumberFormatException.
      int[] jobids = new int[status.size()];
      for (int i=0; i<status.size(); i++)
      {
        jobids[i] = Integer.parseInt( ( (Status) status.get(i)).getJobId());
      }

      // Get jobs
      String orderby = pOrderByColumn;
      // STATUS is not a column the data handler sorts by, so no order is requested and status
      // ordering is done after the merge below.
      if (pOrderByColumn != null && pOrderByColumn.equals("STATUS"))
      {
        orderby = null;
      }

      // Only an admin who asked for both public and private jobs gets the unfiltered query; every
      // other case is filtered by report, user and the two scope flags.
      if (isAdmin && pSearchPublic && pSearchPrivate)
      {
        // Get all jobs (Only for ADMIN ROLE)
        jobs = dh.getAllJobs(jobids, orderby, pIsAscending, 1, 0);
      }
      else
      {
        jobs = dh.getJobs(jobids, pReport, pUser,
                        1, 0, orderby, pIsAscending,
                        pSearchPublic, pSearchPrivate);
      }

      // Set status
      for (int i=0; i<jobs.size(); i++)
      {
        jobinfo = (JobInfo) jobs.get(i);
        // Each job starts as 'D' and is promoted only if the user may see it and a matching status
        // exists; anything still 'D' after the checks is removed below.
        jobinfo.setStatus('D');

        Status s = null;
        // Visibility: the user owns the job, or the job is shared and the security handler grants
        // the report path, or the user is an admin. Because && binds tighter than ||, the shared
        // flag and the path check form a single term.
        if (
            // Owner
            jobinfo.getOwner().equals(pUser)
            ||
            // Allowed by policy
            jobinfo.isShared() &&
              SecurityHandler.getHandler().checkPathPermission(
                (XDOPrincipal)GlobalUser.get(), jobinfo.getReportURL())
            ||
            // User is admin
            isAdmin
            )
        {

          for (int j=0; j<status.size(); j++)
          {
            s = (Status) status.get(j);

            if (s.getJobId().equals(jobinfo.getJobId()+""))
            {
              // Status codes 1 and 2 become scheduled ('S') and 4 becomes suspended ('P'); any
              // other code leaves 'D', so the job is dropped.
              if (s.getStatus() == 1
                  ||
                  s.getStatus() == 2
                  )
              {
                jobinfo.setStatus('S');
              }
              else if (s.getStatus() == 4)
              {
                jobinfo.setStatus('P');
              }

              // remove status so that we can decrease scan time
              status.remove(j);
              j--;
              // The search stops at the first status with the same job id, and that status is gone
              // for later jobs.
              break;
            }
          }
        }

        // Remove 'DONE' job
        if (jobinfo.getStatus() == 'D')
        {
          // Decrementing i after the removal keeps the loop from skipping the element that shifted
          // into position i.
          jobs.remove(i);
          i--;
        }
      }
    }
    else
    {
      jobs = new DataList();
    }

    // Sort-order is only 'ASC' or 'DESC' so that scheduled job
    // should be appeared 1st or last.
    if (pOrderByColumn != null && pOrderByColumn.equals("STATUS"))
    {
      // Each matching job is moved to the front. Since remove followed by add(0) leaves later
      // elements at their original index, each job is still visited once. Moved jobs end up
      // reversed: ascending over [P1,S1,S2] gives [S1,P1,S2] and then [S2,S1,P1].
      for (int i=0; i<jobs.size(); i++)
      {
        jobinfo = (JobInfo) jobs.get(i);
        if ((jobinfo.getStatus() == 'S' && pIsAscending) ||
            (jobinfo.getStatus() == 'P' && !pIsAscending))
        {
          jobs.remove(i);
          jobs.add(0, jobinfo);
        }
      }
    }

    // The total after filtering feeds the table's max value and the page clamp in getJobTable.
    pMetaData.setMaxDataSize(jobs.size());
    int rowcnt = 0;

    int returnDataSize = pMaxReturnDataSize;
    // pStartIndex is 1-based. With 23 jobs, a block of 10 and a start of 31, the start becomes
    // (22/10)*10+1 = 21. With 0 jobs, -1/10 truncates to 0 in Java, so the start becomes 1. A
    // pMaxReturnDataSize of zero would throw ArithmeticException here.
    if (pStartIndex > jobs.size())
    {
      // The start index is past the end, so the last page (or the first page when empty) is used.
      pStartIndex = ((jobs.size() - 1) / pMaxReturnDataSize) * pMaxReturnDataSize + 1;
    }
    // The last page may be short. With 23 jobs and a start of 21, 21+10 exceeds 23, so 23-21+1 = 3
    // rows are returned. With 0 jobs and a start of 1 the size is 0, and an empty data set
    // results.
    if (pStartIndex + pMaxReturnDataSize > jobs.size())
    {
      returnDataSize = jobs.size() - pStartIndex + 1;
    }

    pMetaData.setDataSize(returnDataSize);

    // Create data object
    DictionaryData[] data = new DictionaryData[returnDataSize];

    // Create data rows starting at pStartIndex (1-based)
    for (int j=pStartIndex; j<(pStartIndex+returnDataSize); j++)
    {
      // j is a 1-based position in the full list, hence j-1, while rowcnt counts rows from 0
      // within this page and also names the mid/mgr session keys.
      jobinfo = (JobInfo) jobs.get(j-1);

      data[rowcnt] = new DictionaryData();

      // Job name
      data[rowcnt].put("ujobname",  jobinfo.getUserJobName());
      data[rowcnt].put("username", jobinfo.getUsername());

      // The view link opens the report through the report servlet, with the report path
      // URL-encoded as UTF-8.
      data[rowcnt].put("vurl",  pRequest.getContextPath() +
                                "/servlet/report?h=1&r="+
                               DeliveryUtil.encodeDirectoryName(jobinfo.getReportURL(),
                                                                "UTF-8"));

      // Recurring icon
      if (jobinfo.getRunType() == 'R')
      {
        // rpt_disp drives the rendered attribute of the recurring image in getJobTable;
        // non-recurring rows still get a transparent placeholder source.
        data[rowcnt].put("rpt_disp",  true);
        data[rowcnt].put("rpt_icon",  pRequest.getContextPath() +
                                        "/xdo/images/okind_status.gif");
      }
      else
      {
        data[rowcnt].put("rpt_disp",  false);
        data[rowcnt].put("rpt_icon",  pRequest.getContextPath() +
                                        "/cabo/images/t.gif");
      }

      // Details icon, link
      String actionUrl = "?jobid="+jobinfo.getJobId()+
        '&'+"report_url"+"="+
           DeliveryUtil.encodeDirectoryName(jobinfo.getReportURL(), "UTF-8");
      // All row actions share one query of job id and encoded report path and differ only in the
      // act value.
      data[rowcnt].put("durl",  actionUrl+'&'+"act"+"="+"detail");
      data[rowcnt].put("dicon", pRequest.getContextPath()+"/xdo/images/detailsicon_enabled.gif");

      // Scheduling info
      data[rowcnt].put("schedule_desc", UIUtil.getSchedulingInfo(pRequest, jobinfo.getStartDate(), jobinfo.getEndDate(),
                                  jobinfo.getScheduleDescription()));

      // Display a widget for administration action
      data[rowcnt].put("button_render_attr", true);

      data[rowcnt].put("delete_url",  actionUrl+'&'+"act"+"="+"delete");
      data[rowcnt].put("resume_url",  actionUrl+'&'+"act"+"="+"resume");
      data[rowcnt].put("suspend_url",  actionUrl+'&'+"act"+"="+"suspend");

      // Shared option (icon,alt)
      if (jobinfo.isShared())
      {
        // The scope column shows this localized text; the icon path is stored with it.
        data[rowcnt].put("shared_icon",
                         pRequest.getContextPath()+"/xdo/images/unlocked_status.gif");
        data[rowcnt].put("shared_atxt",
                          NLSUtils.getString(pRequest, "PUBLIC", "Public"));
      }
      else
      {
        data[rowcnt].put("shared_icon",
                         pRequest.getContextPath()+"/xdo/images/locked_status.gif");
        data[rowcnt].put("shared_atxt",
                          NLSUtils.getString(pRequest, "PRIVATE", "Private"));
      }

      // Administrative icons enabled/disabled
      // Only owner/admin can perform the administration functions
      boolean notOwner = false;
      // Check owner
      if (!jobinfo.getUsername().equals(pUser))
      {
        notOwner = true;
      }

      // A row is manageable when the user is its username or an admin. Manageable rows publish job
      // id and group under mid/mgr plus the page row number for handleRequest. Other rows have
      // those keys removed so a selection of them is skipped, and their checkbox is disabled
      // through the "disabled" binding.
      if (notOwner && !isAdmin)
      {
        data[rowcnt].put("disabled", true);
        pRequest.getSession().removeAttribute("mid"+rowcnt);
        pRequest.getSession().removeAttribute("mgr"+rowcnt);
      }
      else
      {
        data[rowcnt].put("disabled", false);
        pRequest.getSession().setAttribute("mid"+rowcnt, jobinfo.getJobId() + "");
        pRequest.getSession().setAttribute("mgr"+rowcnt, jobinfo.getJobGroup());
      }

      // Status icon
      if (jobinfo.getStatus() == 'S')
      {
        // Scheduled jobs may be suspended or deleted but never resumed. The delete and suspend
        // images and *_icon_d flags follow notOwner alone, so an admin viewing another user's job
        // gets the disabled images.
        data[rowcnt].put("status", NLSUtils.getString(pRequest, "JOB_STATUS_SCHEDULED", "Scheduled"));
        data[rowcnt].put("st_icon",
                         pRequest.getContextPath()+"/xdo/images/inprogressind_status.gif");
        data[rowcnt].put("resume",
                         pRequest.getContextPath()+"/xdo/images/resume_disabled.gif");

        if (notOwner)
        {
          data[rowcnt].put("delete",
                            pRequest.getContextPath()+"/xdo/images/deleteicon_disabled.gif");
          data[rowcnt].put("suspend",
                            pRequest.getContextPath()+"/xdo/images/suspend_disabled.gif");
        }
        else
        {
          data[rowcnt].put("delete",
                            pRequest.getContextPath()+"/xdo/images/deleteicon_enabled.gif");
          data[rowcnt].put("suspend",
                            pRequest.getContextPath()+"/xdo/images/suspend_enabled.gif");
        }

        // Widget rendering attributes
        data[rowcnt].put("resume_icon_d",   true);
        data[rowcnt].put("delete_icon_d",   notOwner);
        data[rowcnt].put("suspend_icon_d",  notOwner);
      }
      else if (jobinfo.getStatus() == 'P')
      {
        // Suspended jobs mirror the scheduled case: resume and delete follow ownership, and
        // suspend is always disabled.
        data[rowcnt].put("status", NLSUtils.getString(pRequest, "JOB_STATUS_SUSPENDED", "Suspended"));
        data[rowcnt].put("st_icon",
                         pRequest.getContextPath()+"/xdo/images/onholdind_active.gif");
        data[rowcnt].put("suspend",
                         pRequest.getContextPath()+"/xdo/images/suspend_disabled.gif");
        if (notOwner)
        {
          data[rowcnt].put("delete",
                            pRequest.getContextPath()+"/xdo/images/deleteicon_disabled.gif");
          data[rowcnt].put("resume",
                            pRequest.getContextPath()+"/xdo/images/resume_disabled.gif");
        }
        else
        {
          data[rowcnt].put("delete",
                            pRequest.getContextPath()+"/xdo/images/deleteicon_enabled.gif");
          data[rowcnt].put("resume",
                            pRequest.getContextPath()+"/xdo/images/resume_enabled.gif");
        }

        // Widget rendering attributes
        data[rowcnt].put("delete_icon_d",  notOwner);
        data[rowcnt].put("suspend_icon_d", true);
        data[rowcnt].put("resume_icon_d",  notOwner);
      }
      else
      {
        // Any other status shows Done, with all three actions disabled.
        data[rowcnt].put("status", NLSUtils.getString(pRequest, "JOB_STATUS_DONE", "Done"));
        data[rowcnt].put("st_icon",
                         pRequest.getContextPath()+"/xdo/images/completeind_status.gif");
        data[rowcnt].put("delete",
                          pRequest.getContextPath()+"/xdo/images/deleteicon_disabled.gif");
        data[rowcnt].put("suspend",
                          pRequest.getContextPath()+"/xdo/images/suspend_disabled.gif");
        data[rowcnt].put("resume",
                          pRequest.getContextPath()+"/xdo/images/resume_disabled.gif");

        // Widget rendering attributes
        data[rowcnt].put("delete_icon_d",   true);
        data[rowcnt].put("suspend_icon_d",  true);
        data[rowcnt].put("resume_icon_d",   true);
      }

      rowcnt++;
    }

    // The table binds each key put above by name, one DictionaryData per page row.
    return new ArrayDataSet((DataObject[])data);
  }

  /**
   * Builds the page body: a View By filter form posting to this servlet, then a form holding the
   * paged, sortable job table and its selection buttons. Sort, goto and filter choices are saved
   * in the session before data is fetched. A later request without these parameters reuses them as
   * long as its referer starts with the current request URL.
   */
  static UINode getJobTable(HttpServletRequest req)
    throws ProcessingException
  {

    TableMetaData meta = new TableMetaData();
    StackLayoutBean body = new StackLayoutBean();
    String[] _s = new String[9];
    _s[0] = NLSUtils.getString(req, "SUBSCRIBE", "Subscribe");
    _s[1] = NLSUtils.getString(req, "UNSUBSCRIBE", "Unsubscribe");
    _s[2] = NLSUtils.getString(req, "SUBSCRIBED", "Subscribed");
    _s[3] = NLSUtils.getString(req, "UNSUBSCRIBED", "Unsubscribed");
    _s[4] = NLSUtils.getString(req, "SUBSCRIPTION", "Subscription");
    _s[5] = NLSUtils.getString(req, "SUBSCRIPTION_SUCCESS", "Job has been successfully subscribed.");
    _s[6] = NLSUtils.getString(req, "SUBSCRIPTION_FAILED", "Failed to subscribe the job.");
    _s[7] = NLSUtils.getString(req, "UNSUBSCRIPTION_SUCCESS", "Job has been successfully unsubscribed.");
    _s[8] = NLSUtils.getString(req, "UNSUBSCRIPTION_FAILED", "Failed to unsubscribe the job.");

    boolean isAdmin = false;

    // Check rolenames for this user
    final XDOPrincipal _user = (XDOPrincipal) GlobalUser.get();
    if (_user.hasRole("XMLP_ADMIN"))
    {
      isAdmin = true;
    }

    // The username decides ownership in getJobTableData. A report URL in the session restricts the
    // query to that report and enables the new-job button.
    String username = SchedulerServlet.getUsername(req);
    String reportUrl = null;
    if (req.getSession().getAttribute("report_url")!= null)
    {
      reportUrl =
       (String) req.getSession().getAttribute("report_url");
    }

    // The reset check below runs afterwards, so a filter sent from a request whose referer differs
    // from the current URL is cleared again in the same request.
    if (req.getParameter("tfilter") != null)
    {
      req.getSession().setAttribute(JOB_TABLE_FILTER,req.getParameter("tfilter"));
    }

    // Table event (sort / goto)
    if (req.getParameter("source")!=null &&
        req.getParameter("source").equals(JOB_TABLE_ID) &&
        req.getParameter("event")!=null)
    {
      // A sort event stores the column index from value and the state parameter, and goto stores
      // the new 1-based start row. Both numbers are parsed below, so a non-numeric value throws
      // NumberFormatException.
      if (req.getParameter("event").equals("sort"))
      {
        req.getSession().setAttribute(JOB_TABLE_SORT_INDEX, req.getParameter("value"));
        req.getSession().setAttribute(JOB_TABLE_SORT_STATUS,req.getParameter("state"));
      }
      else if (req.getParameter("event").equals("goto"))
      {
        req.getSession().setAttribute(JOB_TABLE_INDEX, req.getParameter("value"));
      }
    }
    else
    {
      // Reset session only when the request is made by the different URL.
      String previousUrl = req.getHeader("referer");
      String currentUrl = req.getRequestURL().toString();

      // A missing referer, or one from another URL, clears the stored sort, page and filter so the
      // table opens in its default state.
      if (previousUrl == null || previousUrl.startsWith(currentUrl) == false)
      {
        resetSessionValue(req);
      }
    }

    // Defaults are start row 1, no sort column (-1) and, further down, the "my" filter.
    int idx = 1;
    if (req.getSession().getAttribute(JOB_TABLE_INDEX) != null)
    {
      idx = Integer.parseInt((String)req.getSession().getAttribute(JOB_TABLE_INDEX));
    }

    int sidx = -1;
    if (req.getSession().getAttribute(JOB_TABLE_SORT_INDEX) != null)
    {
      sidx = Integer.parseInt((String)req.getSession().getAttribute(JOB_TABLE_SORT_INDEX));
    }

    String sstatus = null;
    if (req.getSession().getAttribute(JOB_TABLE_SORT_STATUS) != null)
    {
      sstatus = (String)req.getSession().getAttribute(JOB_TABLE_SORT_STATUS);
    }

    String orderByColumn = null;
    // Indexes follow the order of the column labels and bound children below; -1 or any other
    // value leaves orderByColumn null.
    if (sidx == 0)
    {
      orderByColumn = "USER_JOB_NAME";
    }
    else if (sidx == 1)
    {
      orderByColumn = "STATUS";
    }
    else if (sidx == 2)
    {
      orderByColumn = "OWNER";
    }
    else if (sidx == 3)
    {
      orderByColumn = "SCHEDULE_DESCRIPTION";
    }
    else if (sidx == 4)
    {
      orderByColumn = "RUN_TYPE";
    }
    else if (sidx == 5)
    {
      orderByColumn = "SHARED_OPTION";
    }

    // Only a stored state of "ascending" turns isAscending off; no state or any other value sorts
    // ascending.
    boolean isAscending = true;
    if (sstatus != null && sstatus.equals("ascending"))
    {
      isAscending = false;
    }

    String tableFilter = (String)req.getSession().getAttribute(JOB_TABLE_FILTER);
    if (tableFilter == null)
    {
      tableFilter = "my";
    }
    // "my" clears the public flag, "public" clears the private flag, and "all" or any other stored
    // value keeps both, which for an admin means every job.
    boolean searchPublic = true;
    boolean searchPrivate = true;

    if ("my".equals(tableFilter))
    {
      searchPublic = false;
    }
    if ("public".equals(tableFilter))
    {
      searchPrivate = false;
    }

    DataSet dataset = JobTableUtil.getJobTableData(req, null, username, reportUrl,
                                                   searchPublic, searchPrivate,
                                                   orderByColumn, isAscending,
                                                   idx, JOB_TABLE_BLOCK_SIZE, meta);

    // Render table
    String[] columnLabels = new String[] {
                                  NLSUtils.getString(req, "JOB_NAME", "Job Name"),
                                  NLSUtils.getString(req, "STATUS", "Status"),
                                  NLSUtils.getString(req, "USER_NAME", "Username"),
                                  NLSUtils.getString(req, "JOB_RUN_TIME_HEADER", "Time"),
                                  NLSUtils.getString(req, "RECURRING_JOB", "Recurring"),
                                  NLSUtils.getString(req, "SCOPE", "Scope")
                                  };

    // The sorted column's header is given the opposite of its current state, so a click toggles
    // the order; an unknown state offers ascending. The other columns are marked sortable with
    // "yes".
    DictionaryData[] columns = new DictionaryData[columnLabels.length];
    for(int i = 0; i<columnLabels.length; i++)
    {
      columns[i] = new DictionaryData();
      columns[i].put("text", columnLabels[i]);
      if(i == sidx)
      {
        if ("ascending".equals(sstatus))
          columns[i].put("sortable", "descending");
        else if ("descending".equals(sstatus))
          columns[i].put("sortable", "ascending");
        else
          columns[i].put("sortable", "ascending");
          }
      else if (i>5)
        columns[i].put("sortable", "no");
      else
        columns[i].put("sortable", "yes");
    }

    DataObject[] columnArray2 = new DataObject[]
    {
      GRID, GRID, GRID, GRID, CGRID, GRID
    };
    // The same six formats serve both rows and columns.
    ArrayDataSet allColumnFormatSet = new ArrayDataSet(columnArray2);

    DataSet columnHeaderData = new ArrayDataSet ((DataObject[])columns);
    SortableHeaderBean headerRenderer = new SortableHeaderBean();
    headerRenderer.setTextBinding("text");
    headerRenderer.setSortableBinding("sortable");

    TableLayoutBean t1 = null;
    RowLayoutBean r1 = null;
    CellFormatBean c1 = null;

    t1 = new TableLayoutBean();
    t1.setCellSpacing(0);

    r1 = new RowLayoutBean();
    c1 = new CellFormatBean();
    c1.addIndexedChild(new StyledTextBean(NLSUtils.getString(req, "VIEW_BY", "View By"), "OraFieldText"));
    c1.setVAlign("bottom");
    r1.addIndexedChild(c1);

    // Spacer
    c1 = new CellFormatBean();
    c1.addIndexedChild(RenderingUtil.SPACER10x5);
    c1.setVAlign("bottom");
    r1.addIndexedChild(c1);

    c1 = new CellFormatBean();
    ChoiceBean tfilter = new ChoiceBean("tfilter");
    tfilter.addIndexedChild(new OptionBean(NLSUtils.getString(req, "ALL", "All"), "all"));
    tfilter.addIndexedChild(new OptionBean(NLSUtils.getString(req, "PUBLIC_SCHEDULE", "Public Schedule"), "public"));
    tfilter.addIndexedChild(new OptionBean(NLSUtils.getString(req, "MY_SCHEDULE", "My Schedule"), "my"));
    // The selected index matches the order the options were added above; an unrecognised stored
    // filter leaves no explicit selection.
    if("all".equals(tableFilter))
    {
      tfilter.setSelectedIndex(0);
    }
    else if("public".equals(tableFilter))
    {
      tfilter.setSelectedIndex(1);
    }
    else if("my".equals(tableFilter))
    {
      tfilter.setSelectedIndex(2);
    }
    c1.addIndexedChild(tfilter);
    c1.setVAlign("bottom");
    r1.addIndexedChild(c1);

    c1 = new CellFormatBean();
    SubmitButtonBean sb = null;
    sb = new SubmitButtonBean(NLSUtils.getString(req, "GO", "Go"));
    sb.setShortDesc(NLSUtils.getString(req, "GO", "Go"));
    c1.addIndexedChild(sb);
    c1.setVAlign("bottom");
    r1.addIndexedChild(c1);

    t1.addIndexedChild(r1);

    // The filter form posts back to the same context and servlet path as this request, so its
    // submission passes the referer check above when the browser sends a referer.
    FormBean f = new FormBean("tfilterf", req.getContextPath() +
                                         req.getServletPath());
    f.addIndexedChild(t1);
    body.addIndexedChild(f);

    TableBean table = new TableBean(JOB_TABLE_ID, dataset);
    table.setBlockSize(JOB_TABLE_BLOCK_SIZE);
    // getJobTableData clamps only its own copy of the start row, since Java passes ints by value.
    // The same clamp is repeated here so the table's current range matches the rows returned: 23
    // jobs with idx 31 gives 21.
    if (idx > meta.getMaxDataSize())
    {
      idx = ((meta.getMaxDataSize() - 1) / JOB_TABLE_BLOCK_SIZE) * JOB_TABLE_BLOCK_SIZE + 1;
    }
    table.setValue(idx);
    table.setAlternateText(NLSUtils.getString(req, "NO_JOB_FOUND", "No Job found."));
    table.setMaxValue(meta.getMaxDataSize());
    table.setDestination("");

    table.setWidth("100%");
    table.setColumnHeaderData(columnHeaderData);
    table.setColumnHeaderStamp(headerRenderer);

    // Checkboxes are disabled per row through the "disabled" key. Selected indices are page row
    // numbers that handleRequest maps back through the mid/mgr session keys.
    MultipleSelectionBean msb = new MultipleSelectionBean();
    msb.setDisabledBinding("disabled");
    msb.setText(NLSUtils.getString(req, "SELECT_JOBS", "Select Jobs: "));

    // Suspend button
    sb = new SubmitButtonBean(NLSUtils.getString(req, "SUSPEND", "Suspend"));
    sb.setShortDesc(NLSUtils.getString(req, "SUSPEND", "Suspend"));
    sb.setEvent(EVENT_SUSPEND);
    msb.addIndexedChild(sb);


    // Resume button
    sb = new SubmitButtonBean(NLSUtils.getString(req, "RESUME", "Resume"));
    sb.setShortDesc(NLSUtils.getString(req, "RESUME", "Resume"));
    sb.setEvent(EVENT_RESUME);
    msb.addIndexedChild(sb);

    // Delete button
    sb = new SubmitButtonBean(NLSUtils.getString(req, "DELETE", "Delete"));
    sb.setShortDesc(NLSUtils.getString(req, "DELETE", "Delete"));
    // The browser asks for confirmation first, and returning false cancels the submit.
    sb.setOnClick("if (!confirm('"+
                    NLSUtils.getString(req, "DELETE_JOB_CONFIRMATION_DIALOG",
                                       "Are you sure you want to delete selected jobs?")+
                  "')) {return false;};");
    sb.setEvent(EVENT_DELETE);
    msb.addIndexedChild(sb);

    table.setTableSelection(msb);

    // The new-job button appears only when a report URL is in the session. It sends the parent
    // frame to the new-schedule servlet with the encoded report path twice, under report_url and
    // _xdo.
    if (reportUrl != null)
    {
      ButtonBean bt = null;
      bt = new ButtonBean(NLSUtils.getString(req, "SCHEDULE_NEW_JOB_BUTTON", "Schedule a New Job"));
      // Set javascript for footer
      bt.setOnClick("parent.location.href='"+req.getContextPath()+
                      "/servlet/newschedule?report_url=" +
                      DeliveryUtil.encodeDirectoryName(reportUrl, "UTF-8")+"&"+"_xdo"+"=" +
                      DeliveryUtil.encodeDirectoryName(reportUrl, "UTF-8")+"';");

      table.setFooter(bt);
    }

    StyledTextBean text = null;
    LinkBean linktext = null;
    ImageBean image = null;

    // Children are added in column order and must match the six header labels: name link, status,
    // user, time, recurring icon, scope.
    linktext = new LinkBean();
    linktext.setTextBinding("ujobname");
    linktext.setDestinationBinding("durl");
    table.addIndexedChild(linktext);

    image = new ImageBean();
    image.setSourceBinding("st_icon");
    // The status text doubles as the status image's short description.
    image.setAttributeValue(UIConstants.SHORT_DESC_ATTR, new DataBoundValue("status"));

    text = new StyledTextBean();
    text.setStyleClass("OraTableCellText");
    text.setTextBinding("status");

    FlowLayoutBean flow = new FlowLayoutBean();
    CSSStyle style = new CSSStyle();
    style.setProperty("vertical-align", "bottom");
    flow.setInlineStyle(style);
    flow.addIndexedChild(image);
    flow.addIndexedChild(RenderingUtil.SPACER10x5);
    flow.addIndexedChild(text);

    table.addIndexedChild(flow);

    text = new StyledTextBean();
    text.setTextBinding("username");
    text.setStyleClass("OraFieldText");
    table.addIndexedChild(text);

    text = new StyledTextBean();
    text.setTextBinding("schedule_desc");
    text.setStyleClass("OraFieldText");
    table.addIndexedChild(text);

    image = new ImageBean();
    // The recurring image is rendered only when the row's rpt_disp is true.
    image.setAttributeValue(UIConstants.RENDERED_ATTR, new DataBoundValue("rpt_disp"));

    image.setSourceBinding("rpt_icon");
    image.setShortDesc(NLSUtils.getString(req, "RECURRING_JOB", "Recurring"));
    table.addIndexedChild(image);

    text = new StyledTextBean();
    text.setTextBinding("shared_atxt");
    text.setStyleClass("OraFieldText");
    table.addIndexedChild(text);

    table.setRowFormats(allColumnFormatSet);
    table.setColumnFormats(allColumnFormatSet);

    // The table sits in its own form, apart from the filter form, so the selection buttons submit
    // the table's fields.
    FormBean form = new FormBean("f_tab_job");
    form.addIndexedChild(table);

    body.addIndexedChild(RenderingUtil.SPACER1x5);
    body.addIndexedChild(form);

    return body;
  }

  /**
   * Clears the stored sort column, sort state, start row and filter; the mid/mgr row keys stay in
   * the session.
   */
  static void resetSessionValue(HttpServletRequest req)
  {
    req.getSession().removeAttribute(JOB_TABLE_SORT_INDEX);
    req.getSession().removeAttribute(JOB_TABLE_SORT_STATUS);
    req.getSession().removeAttribute(JOB_TABLE_INDEX);
    req.getSession().removeAttribute(JOB_TABLE_FILTER);
  }

  /**
   * Handle submit button actions (suspend, resume, delete) on the job table.
   */
  static MessageBoxBean handleRequest(HttpServletRequest req)
  {
    // The result is null when there is no event, or when nothing succeeded and nothing failed.
    // Otherwise it is a confirmation when every attempt succeeded, or an error when at least one
    // failed.
    MessageBoxBean message = null;
    String event = req.getParameter("event");
    if (event != null && event.length() > 0)
    {
      // Selected indices are page row positions read from the "job" table's request fields. Each
      // is turned back into a job id and group through the session keys set when the page was
      // built, so a row with no stored keys is skipped without error.
      ServletRequestDataSet ds = new ServletRequestDataSet(req, "job");
      int[] num = MultipleSelectionBean.getSelectedIndices(ds);
      String jobId = null;
      String jobGroup = null;

      Vector succeeded = new Vector();
      Vector failed = new Vector();

      // Suspend is attempted only when the service reports status 1, a code getJobTableData shows
      // as scheduled. Other states are skipped without counting as failures.
      if (EVENT_SUSPEND.equals(event))
      {
        for (int i=0; i<num.length; i++)
        {
          jobId = (String) req.getSession().getAttribute("mid"+num[i]);
          jobGroup = (String) req.getSession().getAttribute("mgr"+num[i]);

          // Suspend job only when the job is in 'scheduled' state.
          if (jobId != null && jobId.length() > 0 &&
              jobGroup != null && jobGroup.length() > 0 &&
              SchedulerServlet.getSchedulingService().getStatus(jobId, jobGroup) != null &&
              SchedulerServlet.getSchedulingService().getStatus(jobId, jobGroup).
                getStatus() == 1
              )
          {
            try
            {
              SchedulerServlet.getSchedulingService().suspend(jobId, jobGroup);
              succeeded.addElement(jobId);
              // A SchedulingException for one job is logged and recorded, and the loop goes on
              // with the remaining selections.
              Logger.log("Succeeded to suspend the job : [ID]=["+jobId+"]", 4);
            }
            catch (SchedulingException e)
            {
              Logger.log("Failed to suspend the job : [ID]=["+jobId+"]\n"+
                         ExceptionUtil.getStackTrace(e), 4);
              failed.addElement(jobId);
            }
          }
        }

        String str = null;
        // Any failure yields the error message. Its debug form lists both succeeded and failed
        // ids, so partial success stays visible.
        if (failed.size() == 0)
        {
          if (succeeded.size() > 0)
          {
            message = new MessageBoxBean();
            message.setMessageType("confirmation");

            str = NLSUtils.getString(req, "JOBS_SUSPEND_SUCCESS",
                    "Jobs have been successfully suspended. ");
            // Debug detail is appended only when the DEBUG_LEVEL property equals "debug", ignoring
            // case.
            if (GlobalContext.getProperty("DEBUG_LEVEL").
                    equalsIgnoreCase("debug"))
            {
              message.setMessage(str+" [DEBUG : success="+succeeded.toString()+"]");
            }
            else
            {
              message.setMessage(str);
            }
          }
        }
        else
        {
          message = new MessageBoxBean();
          message.setMessageType("error");

          str = NLSUtils.getString(req, "JOBS_SUSPEND_FAILED",
                  "Failed to suspend jobs.");
          if (GlobalContext.getProperty("DEBUG_LEVEL").
                    equalsIgnoreCase("debug"))
          {
            message.setMessage(str+" [DEBUG : success="+succeeded.toString()+", failed="+failed.toString()+"]");
          }
          else
          {
            message.setMessage(str);
          }
        }
      }
      else if (EVENT_RESUME.equals(event))
      {
        // Resume is attempted only for status 4, which the table shows as suspended. Jobs in other
        // states are skipped silently.
        for (int i=0; i<num.length; i++)
        {
          jobId = (String) req.getSession().getAttribute("mid"+num[i]);
          jobGroup = (String) req.getSession().getAttribute("mgr"+num[i]);

          // Resume job only when the job is in 'paused' state.
          if (jobId != null && jobId.length() > 0 &&
              jobGroup != null && jobGroup.length() > 0 &&
              SchedulerServlet.getSchedulingService().getStatus(jobId, jobGroup) != null &&
              SchedulerServlet.getSchedulingService().getStatus(jobId, jobGroup).
                getStatus() == 4
              )
          {
            try
            {
              SchedulerServlet.getSchedulingService().resume(jobId, jobGroup);
              succeeded.addElement(jobId);
              Logger.log("Succeeded to resume the job : [ID]=["+jobId+"]", 4);
            }
            catch (SchedulingException e)
            {
              Logger.log("Failed to resume the job : [ID]=["+jobId+"]\n"+
                         ExceptionUtil.getStackTrace(e), 4);

              failed.addElement(jobId);
            }
          }
        }

        String str = null;

        // Build message
        if (failed.size() == 0)
        {
          if (succeeded.size() > 0)
          {
            message = new MessageBoxBean();
            message.setMessageType("confirmation");

            str = NLSUtils.getString(req, "JOBS_RESUME_SUCCESS",
                    "Jobs have been successfully resumed.");
            if (GlobalContext.getProperty("DEBUG_LEVEL").
                    equalsIgnoreCase("debug"))
            {
              message.setMessage(str+" [DEBUG : success="+succeeded.toString()+"]");
            }
            else
            {
              message.setMessage(str);
            }
          }
        }
        else
        {
          message = new MessageBoxBean();
          message.setMessageType("error");

          str = NLSUtils.getString(req, "JOBS_RESUME_FAILED",
                  "Failed to resume jobs.");
          if (GlobalContext.getProperty("DEBUG_LEVEL").
                    equalsIgnoreCase("debug"))
          {
            message.setMessage(str+" [DEBUG : success="+succeeded.toString()+", failed="+failed.toString()+"]");
          }
          else
          {
            message.setMessage(str);
          }
        }
      }
      else if (EVENT_DELETE.equals(event))
      {
        // Delete has no status check: any selected row with a stored id and group is unscheduled.
        for (int i=0; i<num.length; i++)
        {
          jobId = (String) req.getSession().getAttribute("mid"+num[i]);
          jobGroup = (String) req.getSession().getAttribute("mgr"+num[i]);

          if (jobId != null && jobId.length() > 0 &&
              jobGroup != null && jobGroup.length() > 0)
          {
            try
            {
              SchedulerServlet.getSchedulingService().unschedule(jobId, jobGroup);
              succeeded.addElement(jobId);
              Logger.log("Succeeded to cancel the job : [ID]=["+jobId+"]", 4);
            }
            catch (SchedulingException e)
            {
              Logger.log("Failed to cancel the job : [ID]=["+jobId+"]\n"+
                         ExceptionUtil.getStackTrace(e), 4);
              failed.addElement(jobId);
            }
          }
        }

        String str = null;
        // Same message rules as the other two actions, with the cancel texts.
        if (failed.size() == 0)
        {
          if (succeeded.size() > 0)
          {
            message = new MessageBoxBean();
            message.setMessageType("confirmation");

            str = NLSUtils.getString(req, "JOBS_CANCEL_SUCCESS",
                    "Jobs have been successfully canceled.");
            if (GlobalContext.getProperty("DEBUG_LEVEL").
                    equalsIgnoreCase("debug"))
            {
              message.setMessage(str+" [DEBUG : success="+succeeded.toString()+"]");
            }
            else
            {
              message.setMessage(str);
            }
          }
        }
        else
        {
          message = new MessageBoxBean();
          message.setMessageType("error");

          str = NLSUtils.getString(req, "JOBS_CANCEL_FAILED",
                  "Failed to cancel jobs.");
          if (GlobalContext.getProperty("DEBUG_LEVEL").
                    equalsIgnoreCase("debug"))
          {
            message.setMessage(str+" [DEBUG : success="+succeeded.toString()+", failed="+failed.toString()+"]");
          }
          else
          {
            message.setMessage(str);
          }
        }
      }
    }

    // A null message means the caller has nothing to show above the table.
    return message;
  }
}
