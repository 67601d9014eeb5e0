/*
 * Serves a report over HTTP, with POST handled exactly as GET. The report path from "_xdo" must be
 * present and must pass the current user's path permission check before ReportRepository loads the
 * report. The report body is then rendered straight into the response, using an APIRequest built
 * from "_params". Failures map to statuses: missing path 400, denied 403, CreateException 404, any
 * other failure 500.
 */
package oracle.apps.xdo.rest;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.APIRequest;
import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.util.IOUtil;

/**
 * REST interface for report download
 *
 */
public class Report extends HttpServlet 
{
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException 
	{
		doGet(request, response);
	}
    	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException 
	{
	// The buffer size must be set before any output is written to the response.
	response.setBufferSize(10000);

	String reportAbsPath = request.getParameter("_xdo");
	String reportParams = request.getParameter("_params");
	
	// A missing or whitespace-only path gets 400 with a localized message, falling back to the
	// English text.
	if(reportAbsPath == null || reportAbsPath.trim().length() < 1){
	  	String error = NLSUtils.getString(request, 
				   "REPORT_ERROR_MSG", "The report cannot be rendered because of an error, please contact the administrator.");
	  	response.sendError(HttpServletResponse.SC_BAD_REQUEST, error);
	  	return;
	}
	
	APIRequest apiRequest = new APIRequest(reportParams);
	// These two attributes are fixed on every request, whatever the caller sent in _params.
	apiRequest.setAttribute("_xcache", "true");
	apiRequest.setAttribute("_xpt", "0");
	apiRequest.setReportAbsPath(reportAbsPath);
	
	//security
    XDOPrincipal user = 
  	  	(XDOPrincipal)GlobalUser.get();
    // Permission is checked before the report is loaded. The log records the full path, while the
    // client receives only a generic message.
    if (!SecurityHandler.getHandler().checkPathPermission(user,
            							reportAbsPath)) {
      String error = "Access to report failed: " + reportAbsPath;
      Logger.log(error, 1);
      
      response.sendError(HttpServletResponse.SC_FORBIDDEN, "Access to report failed");
      return;
    }
    
    OutputStream out = null;
    try {
      oracle.apps.xdo.servlet.Report report = ReportRepository.getReport(reportAbsPath);

        // Headers are set up even when the report is null, in which case no body is written.
        IOUtil.setupHttpResponse(request, response, apiRequest, report);

        if (report != null) {
            out = response.getOutputStream();
            report.renderReportBody(out, apiRequest);
        }
    } catch (SecurityException se) {
        Logger.log(se, 4);

    	String error = se.getMessage();
      
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, error);
      return;
    } catch (CreateException ce) {
        Logger.log(ce, 4);

    	String error = ce.getMessage();
      
      response.sendError(HttpServletResponse.SC_NOT_FOUND, error);
      return;
    } catch (Throwable t) {
        Logger.log(t, 4);

    	String error = t.getMessage();
      
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, error);
      return;
    }finally {
      // The stream is flushed only if rendering obtained it.
      if (out != null) out.flush();
    }
	}
}
