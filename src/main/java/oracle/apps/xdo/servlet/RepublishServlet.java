/*
 * Serves republish requests for both GET and POST through doGet. It builds a RepublishRequest,
 * returns an empty response when no id or report path is found, and checks the current user's
 * permission for that path. It then renders the page with RepublishRenderer and the report's
 * context. A SecurityException forwards to deny.jsp; any other error forwards to error.jsp with
 * message attributes set on the request.
 */
package oracle.apps.xdo.servlet;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.RepublishRenderer;
import oracle.apps.xdo.servlet.ui.RootRenderer;

/**
 * Handles requests to republish a previously generated report output.
 */
public class RepublishServlet extends HttpServlet {
  /**
   * Process an HTTP GET request. This builds a republish request from the
   * given output id, checks access to the report and renders the republish
   * page for it.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
    // The buffer size has to be set before anything is written to the response.
    res.setBufferSize(10000);

    String repubId = req.getParameter("_xrepub");
    if (repubId == null) {
      // Without an id, nothing is written and the response stays empty.
      return;
    }

    RepublishRequest req0 = new RepublishRequest(req);
    String reportAbsPath = req0.getReportAbsPath();

    // An empty path means the output or job lookup failed, so the request ends silently.
    if ((reportAbsPath == null) || (reportAbsPath.trim().length() == 0)) {
      return;
    }

    XDOPrincipal user = (XDOPrincipal) GlobalUser.get();

    // If user does not have permission to view the report, redirect to the
    // deny page
    if (!SecurityHandler.getHandler().checkPathPermission(user, reportAbsPath)) {
      Logger.log("Access to report failed: " + reportAbsPath, 6);
      // Redirect is relative to the web application's context path.
      res.sendRedirect(req.getContextPath() + "/deny.jsp");

      return;
    }

    try {
      res.setContentType("text/html");

      Report report = ReportRepository.getReport(reportAbsPath);

      // An unknown report yields a response with only the content type set.
      if (report != null) {
        RootRenderer renderer = RepublishRenderer.getInstance();

        renderer.render(req, res, req0, report.getReportContext(),
                        getServletConfig());
      }
    } catch (SecurityException se) {
      Logger.log(se, 4);
      req.getRequestDispatcher("/deny.jsp").forward(req, res);
    } catch (Throwable t) {
      Logger.log(t, 4);
      // These attributes give error.jsp a localized message and the exception text to show.
      req.setAttribute("errorheader", "false");
      req.setAttribute("errormsg",
                       NLSUtils.getString(req, "REPORT_ERROR_MSG",
                                          "The report cannot be rendered because of an error, please contact the administrator."));
      req.setAttribute("errordetail", t.getMessage());

      req.getRequestDispatcher("/error.jsp").forward(req, res);
    }
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
    doGet(req, res);
  }

  private String getStackTrace(Throwable t) {
    if (t != null) {
      CharArrayWriter caw = new CharArrayWriter();
      t.printStackTrace(new PrintWriter(caw, true));
      String error = caw.toString();
      // Carriage returns become spaces, so a trace with CRLF line ends keeps only the line feeds;
      // a null throwable gives an empty string.
      error = error.replace('\r', ' ');

      return error;
    }

    return "";
  }
}
