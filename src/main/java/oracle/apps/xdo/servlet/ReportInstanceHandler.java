/*
 * Serves a report over HTTP, either by streaming a stored output or by rendering the report. GET
 * is handled exactly like POST. With _xinstid, the numeric instance id is used to look up that
 * output's content type and stream its document data. Otherwise _xdo names a report definition
 * path: the user's latest stored output with available data is streamed, and if there is none the
 * report is loaded through ReportRepository and rendered by writeReport. writeReport sets the
 * content type and file name from the report's default format before rendering. Errors are logged
 * and become a 400 or 500 status only while the response is not yet committed.
 */
package oracle.apps.xdo.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.resources.ResourceServlet;
import oracle.apps.xdo.servlet.scheduler.DataHandler;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFactory;
import oracle.apps.xdo.servlet.scheduler.DataList;
import oracle.apps.xdo.servlet.scheduler.OutputInfo;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.util.IOUtil;

/**
 * A servlet that returns a stored report output or renders a report.
 *
 */
public class ReportInstanceHandler extends HttpServlet
{

	/**
	 * Both methods share one path, so parameters can come from the query string or the form body.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		doPost(request, response);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		// Declared outside the try so the finally block can close whatever was opened.
		OutputStream out = null;
		InputStream in = null;
		
		String id = request.getParameter("_xinstid");
		String contentType = null;
		
		if ( id != null) 
		{
			// gets an existing report from instance id
			id = id.trim();

            // retrieve the document data from the data source
   			DataHandler handler =  DataHandlerFactory.getDataHandler();
			try {
				// The id is trimmed first, so " 12 " works, while "12a" throws
				// NumberFormatException and leads to a 400.
				int instanceId = Integer.parseInt(id);
	   			// Looks up records for this one instance id only to learn the stored content type;
	   			// just the first record is read.
	   			DataList list = handler.getOutput(new int[] {instanceId},
  					-1,
					null /* userId */,
  					null /* templateId */,
  					null /* fromDate */,
  					1,
  					1,
  					"LAST_UPDATED",
  					false);
				// With no record, contentType stays null and setContentType leaves the type unset,
				// but the data is still streamed.
				if (list != null && list.size() > 0) {
					OutputInfo oi = (OutputInfo)list.get(0);
					contentType = oi.getDocumentDataContentType();
				}
				in = handler.getDocumentData(instanceId, true);
				// When no data comes back, nothing is written and no error status is sent.
				if (in != null) 
				{
					
					// The type has to be set before the stream is obtained and written to, since
					// it cannot change after the response commits.
					setContentType(response, contentType);
					out = response.getOutputStream();
					IOUtil.readWrite(in, out);
				}
			} 
			catch(NumberFormatException nfe) 
		   	{
				Logger.log(nfe, 4);
				// sendError is only legal before the response commits; once bytes have gone out,
				// the status can no longer change.
				if (!response.isCommitted())
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		   	}
			catch(ProcessingException e)
			{
				Logger.log(e, 4);
				if (!response.isCommitted())
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}	
			finally 
			{
				IOUtil.closeInputStream(in);
				IOUtil.closeOutputStream(out);
			}
		}
		else
		{
			// runs a report
			String reportAbsPath = request.getParameter("_xdo");
			// When neither _xinstid nor _xdo is present, the response is left empty.
			if (reportAbsPath != null)
			{
              
				// _xdo is taken as the container decoded it, as HttpReportRequest below takes it
				reportAbsPath = reportAbsPath.trim();

       			DataHandler handler =  DataHandlerFactory.getDataHandler();
       			// The user's name limits the history lookup to that user's own outputs of this
       			// report.
       			XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
				try 
				{
		   			boolean foundHistory = false;
		   			// gets the latest report from file path
		   			DataList list = handler.getOutput(null,
  						-1,
  						user.getName(),
  						reportAbsPath,
  						null /* fromDate */,
  						1,
  						1,
  						"LAST_UPDATED",
  						false);
					// The first record with document data is streamed; records without data are
					// skipped.
					if (list != null && list.size() > 0) 
					{
						int len = list.size();
						for(int i=0; i < len; i++)
						{
							OutputInfo oi = (OutputInfo)list.get(i);
							if(oi.isDocumentDataAvailable())
							{
								int outputId = oi.getOutputId();
								in = handler.getDocumentData(outputId, true);
								setContentType(response, oi.getDocumentDataContentType());
								out = response.getOutputStream();
								IOUtil.readWrite(in, out);
								foundHistory = true;
								// Stops after one output, since the response can carry only one
								// document.
								break;
							}
						}
					}

					// The report is rendered anew only when no stored output with data was found.
					if(!foundHistory)
					{
                        
                         // A missing definition throws CreateException, which is caught below as a
                         // 500.
                         Report report = ReportRepository.getReport(reportAbsPath);
                        // gets params and runs report
						HttpReportRequest req = new HttpReportRequest(request);
						writeReport(report, response, req, request);
					}
			    } 
				catch(ProcessingException e)
				{
					Logger.log(e, 4);
					if (!response.isCommitted())
						response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				} catch (CreateException ce) {
                    Logger.log(ce, 4);
					if (!response.isCommitted())
						response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    
                } 
				finally 
				{
					// On the render path these stay null, because writeReport opens and closes its
					// own stream.
					IOUtil.closeInputStream(in);
					IOUtil.closeOutputStream(out);
				}
			}
		}
	}
        
    /**
     * Sets the content type and disposition headers first, then opens the stream and renders;
     * headers would be ignored once output starts.
     */
    private void writeReport(Report report, HttpServletResponse response, HttpReportRequest repRequest, HttpServletRequest req) throws IOException
    {
            OutputStream out = null;
            try
            {
				// The report's default format is copied into the request as _xf, so rendering uses
				// it.
				String format = report.getReportContext().getDefaultOutputFormat();
				if (format != null)
				{
					repRequest.setAttribute("_xf", format);
				}
                // A null, html or text format is sent as UTF-8 HTML with no file name header.
                if ( format == null  ||
                        "html".equals(format) || "text".equals(format))
                {
                    response.setContentType("text/html;charset=UTF-8");
                }
                else
				// Handle the non-html view cases. The contentType for the excel
				// case needs to be further identified by the layout type.
				{
					String reportAbsPath = repRequest.getReportAbsPath();
					// Takes the text between the last "/" and the last ".xdo", so
					// "/Finance/Sales.xdo" gives "Sales"; the path must contain ".xdo" after its
					// last slash.
					String reportShortName = reportAbsPath.substring(
						reportAbsPath.lastIndexOf("/")+1,
						reportAbsPath.lastIndexOf(".xdo"));
					// The short name is encoded for this request before it goes into the header.
					reportShortName = ResourceServlet.getEncodedFileName(req, reportShortName);
					if ("pdf".equals(format))
					{
						response.setContentType("application/pdf");
						// "inline" lets the browser show the file in place while still offering
						// the name for saving.
						response.setHeader("content-disposition", "inline; filename=\""
							+ reportShortName + ".pdf" + "\"");
					}
					else if ("excel".equals(format) || "excel2000".equals(format))
				{
                        response.setContentType("application/vnd.ms-excel");

                        String layKey = repRequest.getParameter("_xt");
                        if (layKey != null)
						{
							LayoutTemplate lt = report.getReportContext().getTemplate(layKey);
                            if (lt != null) lt.getType();
                        }
						response.setHeader("content-disposition", "inline; filename=\""
							+ reportShortName + ".xls" + "\"");
					}
					else if ("rtf".equals(format))
					{
						response.setContentType("application/msword");
						response.setHeader("content-disposition", "inline; filename=\""
							+ reportShortName + ".rtf" + "\"");
					}
					else if ("ppt".equals(format))
					{
						response.setContentType("application/vnd.ms-powerpoint");
						response.setHeader("content-disposition", "inline; filename=\""
							+ reportShortName + ".ppt" + "\"");
					}
					// adding support for xml layout
					else if ("xml".equals(format))
					{
						// XML output gets a type but no file name header.
						response.setContentType("text/xml");
					}
					else
					{
						// Any other format ends here before the stream is opened, and the catch
						// below turns it into a 500.
						throw new ReportException("File type not supported: " + format);
					}
				}

				out = response.getOutputStream();

				// The layout key is URL-decoded once more as UTF-8 and stored as the _xt
				// attribute, so "My%20Layout" becomes "My Layout".
				String layKey = repRequest.getParameter("_xt");
                if (layKey != null)
				{
					layKey = java.net.URLDecoder.decode(layKey.trim(), "UTF-8");
					repRequest.setAttribute("_xt", layKey);
                }

                report.renderReportBody(out, repRequest);
            }
	        catch(ReportException e)
			{
		        // If this occur, a report has not been rendered at all
				Logger.log(e, 4);
				if (!response.isCommitted())
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		    finally
			{
				// out is still null when a ReportException is thrown before the stream was
				// obtained.
				if (out != null)
				{
					out.flush();
					out.close();
				}
			}

	}

	/**
	 * A stored zip (HTML with its images) is shown as HTML and RTF as a Word document; no type
	 * leaves the response's type unset.
	 */
	private static void setContentType(HttpServletResponse response, String contentType)
	{
		// The comparisons ignore case, so "Application/RTF" becomes application/msword; other
		// types pass through unchanged.
		if("application/zip".equalsIgnoreCase(contentType))
			contentType = "text/html";
		else if("application/rtf".equalsIgnoreCase(contentType))
			contentType = "application/msword";
		if(contentType != null)
			response.setContentType(contentType);
	}
}
