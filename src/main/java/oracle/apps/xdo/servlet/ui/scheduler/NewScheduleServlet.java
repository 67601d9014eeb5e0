/*
 * Opens the schedule page for one report, or only a confirmation message when _xsend=done. The
 * report path comes from report_url, else _xdo, and must pass the security handler's path check,
 * else the deny page is shown. withScheduleURL then wraps the request so the renderer sees
 * report_url and a _xschurl query built from the request's other parameters. The renderer from
 * getRenderer draws the page from that wrapped request and the report's context; subclasses such
 * as EmbeddedScheduleServlet change only the renderer.
 */
package oracle.apps.xdo.servlet.ui.scheduler;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.NewScheduleRenderer;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.message.MessageBoxBean;

/**
 * Schedule page of a report (/servlet/newschedule?report_url=...), rendered by
 * NewScheduleRenderer; with _xsend=done it confirms a submitted job with the message _xsendmsg.
 * The report values the page was opened with (the viewer's form) become the schedule's report
 * request (_xschurl) unless the request names one.
 */
public class NewScheduleServlet extends HttpServlet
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
    // The confirmation path needs no report, so it runs before the report lookup and the
    // permission check.
    if ("done".equals(req.getParameter("_xsend")))
    {
      MessageBoxBean message = new MessageBoxBean();
      message.setMessageType("confirmation");
      String msg = req.getParameter("_xsendmsg");
      message.setMessage(msg != null ? msg : NLSUtils.getString(req, "REPORT_SUCCESS_MSG",
                                                                "The report has been submitted successfully."));
      RenderingUtil.renderPage(req, new ServletRenderingContext(req, res, getServletConfig()),
                               new StackLayoutBean(), message, null, null, null, 1);
      return;
    }
    String reportUrl = req.getParameter("report_url");
    // report_url wins; _xdo is used only when report_url is absent or empty.
    if (reportUrl == null || reportUrl.length() == 0)
      reportUrl = req.getParameter("_xdo");
    // A null path, or one the current principal may not read, forwards to deny.jsp without the
    // global header.
    if (reportUrl == null || !SecurityHandler.getHandler()
          .checkPathPermission((XDOPrincipal) GlobalUser.get(), reportUrl))
    {
      req.setAttribute("header", "false");
      req.getRequestDispatcher("/deny.jsp").forward(req, res);
      return;
    }
    // The wrapped request goes to both HttpReportRequest and the renderer, so both read the
    // derived report_url and _xschurl; the original request is used only for error handling.
    HttpServletRequest pageReq = withScheduleURL(req, reportUrl);
    try
    {
      Report report = ReportRepository.getReport(reportUrl);
      HttpReportRequest rreq = new HttpReportRequest(pageReq);
      getRenderer().render(pageReq, res, rreq, report.getReportContext(), getServletConfig());
    }
    catch (CreateException e)
    {
      UIUtil.handleUnexpectedException(e, req, res, getServletConfig());
    }
  }

  /**
   * Override point for pages that render the schedule form differently.
   */
  protected NewScheduleRenderer getRenderer()
  {
    return new NewScheduleRenderer();
  }

  /**
   * The request with report_url and _xschurl set: _xschurl is "?_xdo=<report>&" followed by the
   * report values of this request (the page's own keys left out), as XDOJob reads it.
   */
  static HttpServletRequest withScheduleURL(HttpServletRequest req, final String reportUrl)
    throws IOException
  {
    // A non-empty _xschurl on the request is returned as is, and the loop below is then skipped.
    final String given = req.getParameter("_xschurl");
    final StringBuffer url = new StringBuffer("?_xdo=").append(URLEncoder.encode(reportUrl, "UTF-8")).append('&');
    if (given == null || given.length() == 0)
    {
      for (Enumeration e = req.getParameterNames(); e.hasMoreElements();)
      {
        String name = (String) e.nextElement();
        // Keys of the schedule page itself are dropped, and any other parameter, including other
        // "_x" keys, is copied. Example: report "/a/r.xdo" with P=1 and P=2 gives
        // "?_xdo=%2Fa%2Fr.xdo&P=1&P=2&", with parameter order following getParameterNames.
        if (name.equals("_xdo") || name.equals("report_url") || name.equals("_xsend")
            || name.equals("_xmode") || name.equals("_xschurl"))
          continue;
        String[] values = req.getParameterValues(name);
        for (int i = 0; i < values.length; i++)
          url.append(URLEncoder.encode(name, "UTF-8")).append('=')
             .append(URLEncoder.encode(values[i], "UTF-8")).append('&');
      }
    }
    // Only getParameter is overridden, so getParameterValues and getParameterMap still return the
    // original request's values.
    return new HttpServletRequestWrapper(req)
    {
      public String getParameter(String name)
      {
        if ("report_url".equals(name))
          return reportUrl;
        if ("_xschurl".equals(name))
          return given != null && given.length() > 0 ? given : url.toString();
        return super.getParameter(name);
      }
    };
  }
}
