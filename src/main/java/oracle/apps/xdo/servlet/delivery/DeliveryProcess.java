/*
 * Renders the report named by the _xdo parameter into a temporary file, then delivers that file by
 * email, fax and WebDAV as the request parameters ask. It then deletes the file and answers with
 * an HTML status page; GET is handled exactly like POST. A Package object carries state through
 * the steps: preparePackage fills it from the parameters, and writeReport writes the file and
 * records each channel's success on it. getPageTree reads the same fields to choose which messages
 * to show. The temporary path must be set on the package before any file is opened.
 */
package oracle.apps.xdo.servlet.delivery;

import java.io.BufferedOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.BodyBean;
import oracle.cabo.ui.beans.ImageBean;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.PageLayoutBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;
import oracle.cabo.ui.beans.nav.ButtonBean;

public class DeliveryProcess extends HttpServlet
{
  /**
   * Built once at class load by joining two system properties with no separator between them;
   * getTempFile adds the separator before each file name.
   */
  private final static String s_tempDir = 
    SystemProperties.getProperty("APPLICATION_ROOT_PATH") + 
    SystemProperties.getProperty("xdo-servlet-temp-dir");

  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, java.io.IOException
  {
    doPost(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, java.io.IOException
  {          
    // Delivery finishes completely before any response output, so the page reflects the final
    // success flags.
    Package p = processRequest(request, response);
    renderPage(request, response, getServletConfig(), p);
  }

  private Package processRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, java.io.IOException
  {
    String reportName = request.getParameter("_xdo");
    Report report = null;
    try
    {
      report = ReportRepository.getReport(reportName);
      ReportRequest req = new HttpReportRequest(request);

      // The format is copied from parameter to attribute because preparePackage reads it only as
      // the _xf attribute. Without this copy, every request would be treated as html.
      if (req.getParameter("_xf")!=null)
      {
        req.setAttribute("_xf", req.getParameter("_xf"));
      }
      return writeReport(response, req);
    }
    catch (CreateException ce)
    {
      // A report lookup failure is logged and rethrown as ServletException, so no status page is
      // rendered.
      Logger.log(ce, 4);
      throw new ServletException(ce);
    }
  }

  private Package writeReport(HttpServletResponse response, ReportRequest repRequest)
    throws ServletException, java.io.IOException
  {
    Package p = new Package();
    // Must run first because it sets the temp file path opened below. It also throws
    // ServletException for an unknown format before any file is created.
    preparePackage(p, repRequest);
    Report report = null;
    BufferedOutputStream out = null;

    try
    {
      out = new BufferedOutputStream(new FileOutputStream(p.getFilePath()));
      String reportName = repRequest.getParameter("_xdo");
      report = ReportRepository.getReport(reportName);
      // The report body is written and the stream closed before delivery, so each channel sends a
      // complete file.
      report.renderReportBody(out, repRequest);
      out.flush();
      out.close();

      if (reportName.endsWith(".xdo"))
      {
        reportName = reportName.substring(0, reportName.lastIndexOf(".xdo"));
      }

      // Each channel is tried only when its input was supplied, independently of the others. The
      // handlers catch their own exceptions, so a failed email does not stop fax or WebDAV. If
      // rendering throws, no channel is tried and all flags stay false.
      if ((p.getTo()!=null) && (DeliveryHandler.email(p)))
      {
        p.setEmailSucess(true);
      }

      if ((p.getFaxNumber()!=null) && (DeliveryHandler.fax(p)))
      {
        p.setFaxSuccess(true);
      }

      if ((p.getWebDAVDirectory()!=null) && (DeliveryHandler.sendWebDAV(p)))
      {
        p.setWebDAVSuccess(true);
      }
    }
    catch (Exception e)
    {
      Logger.log(e, 4);
    }
    finally
    {
      if (out!=null)
      {
        out.flush();
        out.close();
      }
      // The temporary file is deleted on every path once delivery is over, so delivered documents
      // are not kept on disk.
      File f = new File(p.getFilePath());
      if (f.exists() && f.canWrite()) f.delete();
    }
    return p;
  }

  private void preparePackage(Package p, ReportRequest req)
    throws ServletException
  {
    String faxNo = req.getParameter("_xdo_faxno");

    // A blank or whitespace-only fax number leaves the number null, which disables fax delivery.
    if ((faxNo!=null) && (faxNo.trim().length()>0))
    {
      p.setFaxNumber(faxNo.trim());
    }

    p.setFilePath(getTempFile());
    p.setFrom(req.getParameter("_xdo_from"));
    p.setSubject(req.getParameter("_xdo_subject"));

    if (req.getParameter("_xdo_username")!=null)
    {
      p.setWebDAVUsername(req.getParameter("_xdo_username").trim());
    }

    if (req.getParameter("_xdo_password")!=null)
    {
      p.setWebDAVPassword(req.getParameter("_xdo_password").trim());
    }

    // Any non-null directory, even one that is empty after trimming, switches WebDAV delivery on.
    if (req.getParameter("_xdo_directory")!=null)
    {
      p.setWebDAVDirectory(req.getParameter("_xdo_directory").trim());
    }

    // Splits host:port at the first colon, so "srv:8080" gives host "srv" and port "8080". With no
    // colon, or a colon at index 0, the whole value becomes the host and the port stays unset, so
    // sendWebDAV uses 80. With no value at all, the host stays null and sendWebDAV uses the
    // configured server.
    String webdavURL = req.getParameter("_xdo_webdav");

    if ((webdavURL!=null) && (webdavURL.trim().length()>0))
    {
      webdavURL = webdavURL.trim();
      int indexOfColon = webdavURL.indexOf(":");

      if (indexOfColon>0)
      {
        p.setWebDAVHost(webdavURL.substring(0, indexOfColon));
        p.setWebDAVPort(webdavURL.substring(indexOfColon+1));
      }
      else
      {
        p.setWebDAVHost(webdavURL);
      }
    }

    String toStr = req.getParameter("_xdo_to");
    String to[] = null;

    if ((toStr!=null) && (toStr.trim().length()>0))
    {
      // Recipients are separated by semicolons. StringTokenizer skips empty tokens, so "a;;b"
      // yields two entries, and tokens are not trimmed. The array is sized by countTokens, which
      // matches the number of loop iterations.
      StringTokenizer st = new StringTokenizer(toStr.trim(), ";");
      to = new String[st.countTokens()];
      int i = 0;
      while (st.hasMoreTokens())
      {
        to[i++] = st.nextToken();
      }
      p.setTo(to);
    }

    String format = (String) req.getAttribute("_xf");

    String reportName = req.getParameter("_xdo");

    // Derives a base name from the report path, so "reports/Sales.xdo" becomes "Sales". A ".xdo"
    // at index 0 is not stripped, and a missing _xdo gives "xdo_report".
    if (reportName!=null)
    {
      if (reportName.indexOf(".xdo")>0)
        reportName = reportName.substring(0, reportName.indexOf(".xdo"));
      reportName = reportName.substring(reportName.lastIndexOf('/') + 1);
    }
    else
    {
      reportName = "xdo_report";
    }

    // Appends a random number from 0 to 999999, so "Sales" may become "Sales48213", which the
    // format then extends to a name such as "Sales48213.pdf".
    reportName = reportName + (int)(Math.random()*1000000);

    // A missing format means HTML; any value other than html, pdf, excel or rtf is rejected.
    if ((format==null) || ("html".equals(format)))
    {
      p.setContentType("text/html");
      p.setFileName(reportName + ".html");
    }
    else if ("pdf".equals(format))
    {
      p.setContentType("application/pdf");
      p.setFileName(reportName + ".pdf");
    }
    else if ("excel".equals(format))
    {
      p.setContentType("application/vnd.ms-excel");
      p.setFileName(reportName + ".xls");
    }
    else if ("rtf".equals(format))
    {
      p.setContentType("application/rtf");
      p.setFileName(reportName + ".rtf");
    }
    else
    {
      throw new ServletException("File type not supported: " + format);
    }
  }

  private String getTempFile()
  {
    StringBuffer tempBuf = new StringBuffer();
    tempBuf.append(s_tempDir);
    tempBuf.append(File.separator);

    // Math.random() is below 1, so fileNo ranges from 0 to 999999, giving paths such as the temp
    // dir plus separator plus "523901_xdodelivery".
    int fileNo = (int) (Math.random()*1000000);
    tempBuf.append(fileNo);
    tempBuf.append("_xdodelivery");

    return tempBuf.toString();
  }

  private void writeException(OutputStream o, String msg)
  {
    PrintWriter out = new PrintWriter(o);
    out.println("<HTML LANG=\"en-US\"><HEAD>");
    out.println("</HEAD>");
    out.println("<BODY>");
    out.println("<table align=CENTER width=\"90%\" border=0 cellpadding=5 " +
                "style=\"font-family: Arial, Helvetica, Sans-serif; " +
                "font-size: 11px; color: #000000;\"><tr><td><pre>" + msg + "</pre></td></tr></table>");
    out.println("</BODY></HTML>");
    out.flush();
  }

  private String getStackTrace(Throwable t)
  {
    if (t != null)
    {
      CharArrayWriter caw = new CharArrayWriter();
      t.printStackTrace(new PrintWriter(caw,true));
      return caw.toString();
    }
    else
    {
      return "";
    }
  }

  public void renderPage(HttpServletRequest req, HttpServletResponse res, ServletConfig config, Package p)
    throws IOException
  {
    ServletRenderingContext context =
      new ServletRenderingContext(req, res, config);
    // The response is prepared for UTF-8 first, and the shared stylesheet is rendered before the
    // page tree.
    context.prepareResponse("UTF-8", true);

    StyleSheetBean.sharedInstance().render(context);
    UINode rootNode = getPageTree(req, p);
    rootNode.render(context);
    context.finishResponse();
  }

  private UINode getPageTree(HttpServletRequest req, Package p)
  {
    PageLayoutBean page = new PageLayoutBean();
    page.setChromeType("expanded");
    page.setQuickLinksShown(false);

    TableLayoutBean productBranding = new TableLayoutBean();
    RowLayoutBean row = new RowLayoutBean();
    CellFormatBean cell1 = new CellFormatBean();
    CellFormatBean cell2 = new CellFormatBean();
    ImageBean i = new ImageBean();
    i.setSource(req.getContextPath() + "/xdo/images/oracle.gif");
    cell1.addIndexedChild(i);

    StyledTextBean t = new StyledTextBean();
    t.setStyleClass("OraHeader");
    // Each text is requested from NLSUtils by key, with an English string passed alongside.
    t.setText(NLSUtils.getString(req, "XMLP_DELIVERY_SERVER", "BI Publisher Delivery Server"));
    cell2.addIndexedChild(t);
    cell2.setWrappingDisabled(true);
    row.addIndexedChild(cell1);
    row.addIndexedChild(cell2);
    productBranding.addRowLayout(row);
    productBranding.setBorderWidth(0);
    productBranding.setCellPadding(0);
    page.setProductBranding(productBranding);

    SpacerBean space = new SpacerBean();
    space.setWidth(50);
    space.setHeight(10);
    page.addIndexedChild(space);

    // Each status message uses the same null check that decided whether writeReport tried that
    // channel. A requested channel that was never reached because rendering failed therefore still
    // shows its failure message.
    if (p.getTo()!=null)
    {
      StyledTextBean text = new StyledTextBean();
      text.setStyleClass("OraPromptText");

      if (p.isEmailSuccess())
      {
        text.setText(NLSUtils.getString(req, "EMAIL_DELIVERY_SUCCESS_MSG", "Email delivery is successful."));
      }
      else
      {
        text.setText(NLSUtils.getString(req, "EMAIL_DELIVERY_FAILURE_MSG", "Email delivery had some problem."));
      }

      page.addIndexedChild(text);
      page.addIndexedChild(space);
    }

    if (p.getFaxNumber()!=null)
    {
      StyledTextBean text = new StyledTextBean();
      text.setStyleClass("OraPromptText");

      if (p.isFaxSuccess())
      {
        text.setText(NLSUtils.getString(req, "FAX_DELIVERY_SUCCESS_MSG", "Fax delivery is successful."));
      }
      else
      {
        text.setText(NLSUtils.getString(req, "FAX_DELIVERY_FAILURE_MSG", "Fax delivery had some problem."));
      }

      page.addIndexedChild(text);
    }

    if (p.getWebDAVDirectory()!=null)
    {
      StyledTextBean text = new StyledTextBean();
      text.setStyleClass("OraPromptText");

      if (p.isWebDAVSuccess())
      {
        text.setText(NLSUtils.getString(req, "WEBDAV_DELIVERY_SUCCESS_MSG", "WebDAV delivery is successful."));
      }
      else
      {
        text.setText(NLSUtils.getString(req, "WEBDAV_DELIVERY_FAILURE_MSG", "WebDAV delivery had some problem."));
      }

      page.addIndexedChild(text);
    }

    TableLayoutBean submitTable = new TableLayoutBean();
    submitTable.setBorderWidth(0);
    submitTable.setWidth("100%");
    submitTable.setHAlign("right");

    RowLayoutBean r = new RowLayoutBean();
    r.setHAlign("right");
    r.setHAlign("right");

    CellFormatBean c = new CellFormatBean();
    c.setHAlign("right");

    ButtonBean b = new ButtonBean();
    // The button only closes the browser window on the client and sends nothing back to the
    // servlet.
    b.setOnClick("window.close();");
    b.setText(NLSUtils.getString(req, "CLOSE_WINDOW", "Close"));
    c.addIndexedChild(b);
    r.addIndexedChild(c);
    submitTable.addIndexedChild(r);
    page.addIndexedChild(submitTable);

    // The page layout is wrapped in a body bean, which is the node renderPage renders.
    BodyBean root = new BodyBean();
    root.addIndexedChild(page);

    return root;
  }
}
