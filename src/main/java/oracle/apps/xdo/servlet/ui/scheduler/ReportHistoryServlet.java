/*
 * Serves the scheduled-report history page; GET and POST both run doPost. doPost checks that the
 * scheduler is configured, keeps report_url in the session, and handles an optional delete or
 * detail action. It then builds the title, the refresh row and the history table, and passes them
 * to RenderingUtil.renderPage. Delete maps selected table rows to output IDs through session
 * attributes named "hoid" plus the row index. Detail renders the output detail page and returns
 * early, falling back to the history page with an error box if that fails.
 */
package oracle.apps.xdo.servlet.ui.scheduler;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.scheduler.DataHandler;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFactory;
import oracle.apps.xdo.servlet.scheduler.ExceptionUtil;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.UIUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.style.CSSStyle;
import oracle.cabo.ui.BaseMutableUINode;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.ImageBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;
import oracle.cabo.ui.beans.message.MessageBoxBean;
import oracle.cabo.ui.beans.table.MultipleSelectionBean;
import oracle.cabo.ui.data.ServletRequestDataSet;

public class ReportHistoryServlet extends HttpServlet
{
	// URL parameters
		static final String URL_PARAM_ACTION = "act";
        static final String URL_PARAM_JOB_ID = "jobid";
        static final String URL_PARAM_OUTPUT_ID = "outputid";
        static final String URL_PARAM_USER_NAME = "username";
        static final String URL_PARAM_REPORT_URL = "report_url";
       
	// URL parameter values
		static final String URL_PARAM_ACTION_DELETE = "delete";
		static final String URL_PARAM_ACTION_DETAIL = "detail";


	protected void doGet(HttpServletRequest req, HttpServletResponse res)	
						throws ServletException, IOException		
  	     {
          // Forwarding GET to doPost lets links and form posts run the same code.
          doPost(req, res);
          }

    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException 
    {
 
        // Without a configured scheduler, only the configuration error page is shown, and nothing
        // else runs.
        if(!SchedulerServlet.isSchedulerConfigured()) {
            UIUtil.showSchedulerConfigError(req, res, true);
            return;
        }
        XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

        String reportUrl = req.getParameter(ReportHistoryServlet.URL_PARAM_REPORT_URL);
        // An empty report_url counts as missing, so it cannot overwrite the session value.
        if(reportUrl != null && reportUrl.length() == 0)
            reportUrl = null;

        if(reportUrl != null)
            req.getSession().setAttribute(ReportHistoryServlet.URL_PARAM_REPORT_URL, reportUrl);

        // The value is always read back from the session, so a request without report_url reuses
        // the last one stored. It stays null if none was ever sent.
        reportUrl = (String)req.getSession().getAttribute(ReportHistoryServlet.URL_PARAM_REPORT_URL);

		// The direction is passed to the breadcrumb builder along with the stored report URL.
		LocaleContext localeContext = new LocaleContext(NLSUtils.getCurrentLocale(req));
		int direction              = localeContext.getReadingDirection();

        // build bread crumb & link
        UINode bc = UIUtils.buildReportBreadCrumbAndLinks(req, reportUrl, req.getContextPath(), user, direction, 3);
        MessageBoxBean message = null;

        
        // Action handling runs only when act is present and non-empty; an unknown value falls
        // through to the plain history page.
        if(req.getParameter(ReportHistoryServlet.URL_PARAM_ACTION) != null && req.getParameter(ReportHistoryServlet.URL_PARAM_ACTION).length() > 0)
		{
			if(req.getParameter(ReportHistoryServlet.URL_PARAM_ACTION).equals(ReportHistoryServlet.URL_PARAM_ACTION_DELETE))
			{
				// Selected row indices are read from the "hist" selection posted by the history
				// table form.
				ServletRequestDataSet ds = new ServletRequestDataSet(req, "hist");
				int[] num = MultipleSelectionBean.getSelectedIndices(ds);

				int id = -1;
				DataHandler dh = DataHandlerFactory.getDataHandler();
				Vector succeeded = new Vector();
				Vector failed = new Vector();
				for(int i=0;i< num.length;i++)
				{
					// get output id
					if (req.getSession().getAttribute("hoid" + num[i]) != null)
					{
						// Each selected row index is mapped to a session attribute; for example,
						// row 2 reads "hoid2". Rows without that attribute are skipped without
						// being counted. The stored string must parse as an int.
						id = Integer.parseInt((String) req.getSession().getAttribute("hoid" + num[i]));
						// Each deletion has its own try, so one ProcessingException records that
						// ID as failed and the loop goes on with the rest.
						try
						{
							dh.deleteOutput(id);
							succeeded.addElement(id+"");
							Logger.log("Succeeded to delete the output : [ID]=[" + id + "]", 4);
						}
						catch(ProcessingException e)
						{
							failed.addElement(id+"");
							Logger.log("Failed to delete the output : [ID]=[" + id + "]", 4);
						}
					}

				}

				String str = null;
				// With no failures and at least one success, a confirmation is shown. If nothing
				// was deleted and nothing failed, no message is shown. Any failure gives an error;
				// for example, three selected with one failure shows the error box.
				if(failed.size() == 0) // no failure
				{
                                    if(succeeded.size() > 0)
                                    {
                                        message = new MessageBoxBean();
                                        message.setMessageType("confirmation");
                                        
                                        str = NLSUtils.getString(req, "HISTORIES_DELETED_SUCCESS", "Histories have been successfully deleted. ");
                                        
                                        // At debug level the message also lists the IDs in
                                        // Vector's toString form, for example "success=[4, 7]".
                                        if(GlobalContext.getProperty("DEBUG_LEVEL").equalsIgnoreCase("debug"))
                                            message.setMessage(str + "success=" + succeeded.toString());
                                        else
                                            message.setMessage(str);
                                    }
				}
				else //with failure
				{
                                    message = new MessageBoxBean();
                                    message.setMessageType("error");
                                    str = NLSUtils.getString(req, "HISTORIES_DELETED_FAILED", "Failed to delete histories.");
                                    if(GlobalContext.getProperty("DEBUG_LEVEL").equalsIgnoreCase("debug"))
                                        message.setMessage(str + "success=" + succeeded.toString()+ ",failed=" + failed.toString());
                                    else
                                        message.setMessage(str);
				}
			}
			else if(req.getParameter(ReportHistoryServlet.URL_PARAM_ACTION).equals(ReportHistoryServlet.URL_PARAM_ACTION_DETAIL))
			{
                                try
                                {
                                    message = null;
                                    // The detail view replaces the history page entirely: it
                                    // renders with no message box and returns before the table is
                                    // built.
                                    BaseMutableUINode body = (BaseMutableUINode)DetailUIUtil.getOutputDetailUI(req, res, getServletConfig());
                                    RenderingUtil.renderPage(req, new ServletRenderingContext(req, res, getServletConfig()), body, message, null, bc, null, 0); 
                                    return;
                                }
                                catch(ProcessingException e)
                                {
                                    // On failure, an error box is shown above the history page;
                                    // its text is set only at debug level, where it holds the
                                    // stack trace.
                                    message = new MessageBoxBean();
                                    message.setMessageType("error");
                                    if(GlobalContext.getProperty("DEBUG_LEVEL").equalsIgnoreCase("debug"))
                                        message.setMessage(ExceptionUtil.getStackTrace(e));
                                }
			}
			else // URL parameter error
			{
                            message = null;
			}
		}

        // normal output
        TableLayoutBean table = null;
        TableLayoutBean itable = null;
        RowLayoutBean row = null;
        CellFormatBean cell = null;
        ImageBean image = null;
        StyledTextBean txt = null;

        // The outer table spans the full width with no cell spacing. It stacks the title row, the
        // refresh row and the history table row.
        table = new TableLayoutBean();
        table.setWidth("100%");
        table.setCellSpacing(0);

        // page header
        row = new RowLayoutBean();
        cell = new CellFormatBean();

        String title = NLSUtils.getString(req, "HISTORY_OF_SCHEDULED_REPORTS", "History of Scheduled Reports");
        cell.addIndexedChild(new HeaderBean(title));
        row.addIndexedChild(cell);
        table.addIndexedChild(row);

        // page refreshed
        itable = new TableLayoutBean();
        // The refresh row holds the "Page Refreshed" label, a spacer, the current date in bold,
        // another spacer and the refresh icon. All cells align to the bottom so the text and icon
        // share a baseline.
        row = new RowLayoutBean();
        cell = new CellFormatBean();
        cell.addIndexedChild(new StyledTextBean(NLSUtils.getString(req, "PAGE_REFRESHED", "Page Refreshed "), "OraFieldText"));
        cell.setVAlign("bottom");
        row.addIndexedChild(cell);
        		cell = new CellFormatBean();
		cell.addIndexedChild(RenderingUtil.SPACER10x5);
		cell.setVAlign("bottom");
		row.addIndexedChild(cell);

        cell = new CellFormatBean();

		txt = new StyledTextBean(UIUtil.getDateFormatter(req).format(new Date(), 32),
								"OraFieldText");
		CSSStyle style = new CSSStyle();
		style.setProperty("font-weight", "bold");
		txt.setInlineStyle(style);

		cell.addIndexedChild(txt);
        cell.setVAlign("bottom");
        row.addIndexedChild(cell);
		
		cell = new CellFormatBean();
		cell.addIndexedChild(RenderingUtil.SPACER10x5);
		cell.setVAlign("bottom");;
		row.addIndexedChild(cell);

        cell = new CellFormatBean();

		image = new ImageBean(req.getContextPath() + "/xdo/images/refresh_enabled.gif",
									NLSUtils.getString(req, "REFRESH_ICON", "Refresh icon"));

		// The icon links back to this servlet's own path without parameters, so clicking it
		// reloads the list without repeating an action.
		image.setDestination(req.getContextPath() + req.getServletPath());

		cell.addIndexedChild(image);
		cell.setVAlign("bottom");
		row.addIndexedChild(cell);
		itable.addIndexedChild(row);
        row = new RowLayoutBean();
        cell = new CellFormatBean();
        cell.addIndexedChild(itable);
        row.addIndexedChild(cell);
        table.addIndexedChild(row);

        // history table
        row = new RowLayoutBean();
        cell = new CellFormatBean();

        try {
            // If the table cannot be built, the error handler is called and page building still
            // continues, leaving this cell empty.
            cell.addIndexedChild(HistoryTableUtil.getHistoryTable(req));
        } catch(ProcessingException e) {
            UIUtil.handleUnexpectedException(e, req, res, null);
        }

        row.addIndexedChild(cell);
        table.addIndexedChild(row);

        // The final wrapper is a full-width table with 5px cell spacing around the whole layout,
        // and it is the content passed to renderPage.
        itable = new TableLayoutBean();
        itable.setWidth("100%");
        itable.setCellSpacing(5);
        row = new RowLayoutBean();
        cell = new CellFormatBean();
        cell.addIndexedChild(table);
        row.addIndexedChild(cell);
        itable.addIndexedChild(row);

        // renderPage receives a null globalHeader, the breadcrumb, a null Vector and tab index 0.
        RenderingUtil.renderPage(req, new ServletRenderingContext(req, res, getServletConfig()), itable, message, null, bc, null, 0); 
    }
}
