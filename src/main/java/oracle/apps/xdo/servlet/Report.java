package oracle.apps.xdo.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This interface represent a report with all the metadata
 */
public interface Report
{
  /**
   * get report context
   * @return   Report Context
   */
  public ReportContext getReportContext();

  /**
   * get report absolute path
   * @return    absolute path
   */
  public String getReportAbsPath();

  /**
   * Render report.
   *
   * @param request            HttpServletRequest object
   * @param response           HttpServletResponse object to receive the file stream
   * @param myReportRequest    Report Request object
   * @param servletConfig      Servlet Config.
   */
  public void renderReport( HttpServletRequest request,
                            HttpServletResponse response,
                            HttpReportRequest myReportRequest,
                            ServletConfig servletConfig )
    throws IOException;

  /**
   * Render the report body. This method will only be called to render the report
   * instance. The outputstream will not be disposed. The content type and other
   * header information should be handled by the calling method.
   *
   * @param out                 Output Stream
   * @param myReportRequest     Report Request object
   *
   * @throws ReportException
   * @throws IOException
   */
  public void renderReportBody( OutputStream out,
                                ReportRequest myReportRequest )
    throws ReportException, IOException;

  /**
   * Render the report body. This method will only be called to render the report
   * instance. The outputstream will not be disposed. The content type and other
   * header information should be handled by the calling method.
   * @param in                 Input Stream
   * @param out                 Output Stream
   * @param myReportRequest     Report Request object
   *
   * @throws ReportException
   * @throws IOException
   */
  public void renderReportBody( InputStream in,
                                OutputStream out,
                                ReportRequest myReportRequest )
    throws ReportException, IOException;

  /**
   * Render the report body to the HTTP response.
   */
  public void renderReportBodyHTTP( HttpServletRequest request,
                                HttpServletResponse response,
                                HttpReportRequest myReportRequest, boolean outputToBrowser )
    throws ReportException, IOException;

  /**
   * Render the XML data of the report. This method will only be called to render the report
   * instance. The outputstream will not be disposed. The content type and other
   * header information should be handled by the calling method.
   *
   * @param out                 Output Stream
   * @param myReportRequest     Report Request object
   *
   * @throws ReportException
   * @throws IOException
   */
  public void renderReportXML( OutputStream out, ReportRequest myReportRequest )
    throws ReportException, IOException;

  /**
   * Render the file  can be opened by the scheduler to schedule background requests.
   * This method will only be called to render the report definition. The outputstream will
   * not be disposed. The content type and other header information should be
   * handled by the calling method.
   *
   * @param out         Output Stream
   * @param definitionOut  Output Stream for the schedule definition
   * @param myReportRequest     Report Request object
   *
   * @throws ReportException
   * @throws IOException
   */
  public void renderScheduledJob( OutputStream out, OutputStream definitionOut,
                                  ReportRequest myReportRequest )
    throws ReportException, IOException;

  /**
   * get parameters
   * @param   myReportRequest    Report Request object
   * @return  Parameter array
   * @throws ReportException
   */
  public Parameter[] getParameters( ReportRequest myReportRequest )
    throws ReportException;

  /**
   * get parameter names
   * @return  Parameter Names
   */
  public String[] getParameterNames();

  /**
   * get parameter by name
   * @param   name                parameter name
   * @param   myReportRequest     Report Request
   *
   * @return     Parameter
   */
  public Parameter getParameter( String name, ReportRequest myReportRequest )
    throws ReportException;

  /**
   * Check if the report context has parent context.
   * @return  true if there is parent context
   */
  boolean hasParent();

  /**
   * Set report context
   * @param ctx Report Context
   */
  public void setContext( ReportContext ctx );

  /**
   * Publish again.
   * @param target        cache key
   * @param out           OutputStream object to receive the file stream
   * @param myReportRequest    Report Request object
   */
  void republish( String target, OutputStream out, ReportRequest myReportRequest )
    throws ReportException, IOException;

} //Report
