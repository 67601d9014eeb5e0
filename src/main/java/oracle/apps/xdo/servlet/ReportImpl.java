/*
 * Serves one report definition held in a ReportContext: it settles the layout template and output
 * format for a request, checks them and the parameter values, and hands generation to
 * CoreProcessor. Template and format come from the "_xt" and "_xf" request parameters, else from
 * the user's saved session settings (setTemplateAndFormat), else from the context defaults, and
 * the chosen values are copied into request attributes that later steps read. A "_xrepub" id makes
 * the rendering paths regenerate from XML saved earlier by the DataHandler. For HTTP requests,
 * HTML output is written to a temporary file and then streamed through writeHTML, which inserts a
 * BASE element before the closing head tag. setContext must be called before rendering, because
 * most methods dereference m_reportContext without a null check.
 */
package oracle.apps.xdo.servlet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.resources.ResourceServlet;
import oracle.apps.xdo.servlet.scheduler.DataHandler;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFactory;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;
import oracle.apps.xdo.servlet.ui.RootRenderer;
import oracle.apps.xdo.servlet.util.IOUtil;

/**
 * Report implementation that does its checking and format selection itself and leaves the document
 * bytes to CoreProcessor and, for full pages, to RootRenderer.
 */
public class ReportImpl
  implements Report
{
  /**
   * Report definition: templates, parameter definitions, output formats and runtime configuration.
   * It is set through setContext, and the render, parameter and validation methods all read it.
   */
  protected ReportContext m_reportContext;
  /**
   * Set only by the one-argument constructor and returned by getReportAbsPath. The rendering code
   * takes the report path from the request or the context instead.
   */
  protected String m_reportAbsPath;
  
  final private static String s_timeTipScript =
    "<script language=\"JavaScript\">" +
      "parent.document.xdoTipForm._xdo_tip.value = '${TIME_STATS}';" +
      "parent.document.getElementById(\"xdoTime\").innerHTML = '" +
      "<a class=\"OraLink\" href=\"javascript:void(0)\" onClick=\"doTooltip(event)\" onMouseOut=\"hideTip()\">" +
      "Time Stats</a>'" +
    ";" +
    "</script>\n";
  
  
  /**
   * Leaves both fields null, so setContext must be called before any rendering.
   */
  public ReportImpl()
  {
  }

  public ReportImpl(String reportAbsPath)
  {
    m_reportAbsPath = reportAbsPath;
  }

  public String getReportAbsPath()
  {
    return m_reportAbsPath;
  }
  
  public ReportContext getReportContext()
  {
    return m_reportContext;
  }

  /**
   * Applies the session's saved template and format to the request first, so the renderer sees the
   * same choice as the body methods. The whole page is then delegated to the RootRenderer picked
   * for this servlet request.
   */
  public void renderReport(HttpServletRequest req, HttpServletResponse res, HttpReportRequest request, ServletConfig config)
    throws IOException
  {
    setTemplateAndFormat(request, m_reportContext);
    
    RootRenderer renderer = RootRenderer.getRenderer(req);
    renderer.render(req, res, request, m_reportContext, config);

    return;
  }
  
  /**
   * Renders a report.
   * @param out output stream for report
   * @param request request for report
   * @throws ReportException invalid request
   * @throws IOException output stream handling exceptions
   */
  public void renderReportBody(OutputStream out, ReportRequest request)
    throws ReportException, IOException
  {
    // "_xrepub" carries the numeric id of XML saved by the DataHandler. When it is present,
    // republish runs instead, which checks the format but neither applies session settings nor
    // validates parameters.
    String republishId = request.getParameter("_xrepub");
    
    if(republishId == null) 
    {
      renderBody(null, out, request, m_reportContext);
    }
    else
    {
      republish(republishId, out, request);
    }
  }

  /**
   * Renders a report from XML data.
   * @param xmlData XML data for report
   * @param out output stream for report
   * @param request request for report
   * @throws ReportException invalid request
   * @throws IOException output stream handling exceptions
   */
  public void renderReportBody(InputStream xmlData, OutputStream out, ReportRequest request)
    throws ReportException, IOException
  {
    // Same path as the one-argument form, but CoreProcessor gets the caller's XML stream instead
    // of producing the data itself. The format and parameters are still validated.
    renderBody(xmlData, out, request, m_reportContext);
  }
  
  /**
   * Sets the content type and Content-Disposition header for the format before getOutputStream is
   * called, because headers set after the body starts may be ignored. inline selects "inline"
   * rather than "attachment" for the binary formats. An "analyze" format redirects without writing
   * a body, and an unknown format throws before any output is opened.
   */
  public void renderReportBodyHTTP(HttpServletRequest request, HttpServletResponse response,
                                   HttpReportRequest repRequest, boolean inline)
    throws ReportException, IOException
  {
    OutputStream out = null;
    
    try
    {
      setTemplateAndFormat(repRequest, m_reportContext);
      // The trimmed name is stored as the "_xt" attribute because renderBodyHTTP and republish
      // read attributes, not parameters.
      String templateName = repRequest.getParameter("_xt");
      if (templateName != null) 
      {
        templateName = templateName.trim();
        repRequest.setAttribute("_xt", templateName);
      }
      
      // If neither the parameter nor the context default gives a format, "_xf" stays unset and the
      // HTML branch below is taken.
      String format = repRequest.getParameter("_xf");
      if (format != null)
      {
        repRequest.setAttribute("_xf", format);
      }
      else
      {
        format = m_reportContext.getDefaultOutputFormat();
        if (format != null)
          repRequest.setAttribute("_xf", format);
      }
      
      String reportAbsPath = repRequest.getReportAbsPath();
      // Takes the text between the last '/' and the last ".xdo", so "/Sales/Q1.xdo" yields "Q1".
      // The path must contain ".xdo" after its last slash, otherwise substring throws
      // StringIndexOutOfBoundsException.
      String reportShortName = reportAbsPath.substring(reportAbsPath.lastIndexOf("/")+1, reportAbsPath.lastIndexOf(".xdo"));
      // Encodes the short name for use as a download file name, as chosen by ResourceServlet for
      // this request.
      reportShortName = ResourceServlet.getEncodedFileName(request, reportShortName);
      // Each branch below maps one format to a MIME type and file extension; a null or "html"
      // format goes to the final else.
      if (format != null && !"html".equals(format))
      {
        // Text and CSV get a header only when downloading. Inline viewing sends none, so the
        // browser shows the plain text itself.
        if("text".equals(format) || "csv".equals(format))
        {
          response.setContentType("text/plain;charset=UTF-8");
          if (!inline)
            response.setHeader("content-disposition", "attachment; filename=\"" + reportShortName + ".txt\"");
        }
        else if("pdf".equals(format))
        {
          response.setContentType("application/pdf");
          if (inline)
            response.setHeader("content-disposition", "inline; filename=\"" + reportShortName + ".pdf\"");
          else
            response.setHeader("content-disposition", "attachment; filename=\"" + reportShortName + ".pdf\"");
        }
        else if("ppt".equals(format))
        {
          response.setContentType("application/vnd.ms-powerpoint");
          if (inline)
            response.setHeader("content-disposition", "inline; filename=\"" + reportShortName + ".ppt\"");
          else
            response.setHeader("content-disposition", "attachment; filename=\"" + reportShortName + ".ppt\"");
        }
        else if("excel".equals(format) || "excel2000".equals(format))
        {
          response.setContentType("application/vnd.ms-excel");
          // When the chosen template is of type "excel", the file is always sent as an attachment,
          // even if inline was asked for.
          if(templateName != null)
          {
            LayoutTemplate lt = m_reportContext.getTemplate(templateName);
            String templateType = lt != null ? lt.getType() : null;
            if("excel".equals(templateType))
                inline = false;
           }
          if (inline)
            response.setHeader("content-disposition", "inline; filename=\"" + reportShortName + ".xls\"");
          else
            response.setHeader("content-disposition", "attachment; filename=\"" + reportShortName + ".xls\"");
        }
        else if("rtf".equals(format))
        {
          response.setContentType("application/msword");
          if (inline)
            response.setHeader("content-disposition", "inline; filename=\"" + reportShortName + ".rtf\"");
          else
            response.setHeader("content-disposition", "attachment; filename=\"" + reportShortName + ".rtf\"");
        }
        else if("Flash".equalsIgnoreCase(format))
        {
          response.setContentType("application/x-shockwave-flash");
          if (inline)
            response.setHeader("content-disposition", "inline; filename=\"" + reportShortName + ".swf\"");
          else
            response.setHeader("content-disposition", "attachment; filename=\"" + reportShortName + ".swf\"");
        }
        else if("mhtml".equals(format))
        {
          response.setContentType("message/rfc822");
          if (inline)
            response.setHeader("content-disposition", "inline; filename=\"" + reportShortName + ".mhtml\"");
          else
            response.setHeader("content-disposition", "attachment; filename=\"" + reportShortName + ".mhtml\"");
        }
        else if("xml".equals(format) || "txml".equals(format))
        {
          // As with text, XML gets a Content-Disposition header only when it is not inline.
          response.setContentType("text/xml");
          if (!inline)
            response.setHeader("content-disposition", "attachment; filename=\"" + reportShortName + ".xml\"");
        }
        else if("analyze".equals(format))
        {
          // Builds the query string for the crosstab page, carrying every request parameter plus
          // the report path.
          String q = constructQueryString(repRequest, reportAbsPath);
          
          if (templateName == null)
          {
            // Without an explicit template, the default template's name is passed on, so the
            // crosstab page works from the same layout.
            templateName = m_reportContext.getDefaultTemplate().getName();
          }
          
          String tq = templateName != null? ("_xt=" + templateName + "&"): "";
          // Redirects to crosstab.jsp with "_xana=view", the template and the rebuilt query. The
          // early return skips getOutputStream, so no body is written.
          response.sendRedirect(request.getContextPath() + "/crosstab.jsp?_xana=view&" + tq + q);
          return;
        }
        else
        {
          // Rejects the format before the response stream is opened, so no partial document is
          // sent.
          throw new ReportException("File type not supported: " + format);
          
        }
      }
      else //default is html
      {
        // The configured "html-output-charset" overrides UTF-8 only when "html" was named
        // explicitly; a null format keeps UTF-8.
        String charset = "UTF-8";
        if("html".equals(format))
        {
          Properties prop = m_reportContext.getXDOConfig();
          String configCharset = prop.getProperty("html-output-charset");
          if(configCharset != null && configCharset.length() > 0)
            charset = configCharset; 
        }
        
        response.setContentType("text/html;charset=" + charset);
        
      }
      // The stream is taken only after the content type and headers above are set.
      out = response.getOutputStream();
      // A republish request renders from the output's saved XML data.
      String republishId = repRequest.getParameter("_xrepub");
      if (republishId != null)
        republish(republishId, out, repRequest);
      else
        renderBodyHTTP(out, repRequest, m_reportContext);

    }
    catch(ReportException e)
    {
      throw e;  
    }
  }
  
  /**
   * Generates intermediate XML for report
   * 
   * @param out output stream for XML
   * @param request report request
   * @throws DataException Invalid parameters requested.
   * @throws ReportException invalid report
   * @throws IOException output stream handling exceptions
   */    
  public void renderReportXML(OutputStream out, ReportRequest request)
    throws ReportException, IOException
  {
    // Parameters are validated even for a republish, unlike republish itself, and the format is
    // forced to "xml" no matter what "_xf" asked for.
    if (!validateParameters(request, m_reportContext))
    {
      throw new DataException("Invalid parameters requested.");
    }

    request.setAttribute("_xf", "xml");
    
    String republishId = request.getParameter("_xrepub");

    if(republishId == null) 
    {
      // Passes a null template, unlike the render methods, which always resolve one.
      CoreProcessor.generateDocument(request, m_reportContext, null, out); 
    }
    else
    {
      InputStream savedXML = null;
      try
      {
        DataHandler handler = DataHandlerFactory.getDataHandler();   
        // A non-numeric id throws NumberFormatException, which is wrapped in ReportException like
        // a failed lookup.
        savedXML = handler.getXMLData(Integer.parseInt(republishId));
        CoreProcessor.generateDocument(request, m_reportContext, null, savedXML, out);
      }
      catch (ProcessingException e)
      {
        throw new ReportException(e);
      }
      catch(NumberFormatException nfe)
      {
        throw new ReportException(nfe);
      } 
      finally
      {
        // The saved XML stream is closed on success and failure alike.
        IOUtil.closeInputStream(savedXML);
      }      
    }
  }
  
  /**
   * Renders a report for a schedule job.
   * @param document output stream for document
   * @param request request for report
   * @throws ReportException invalid request
   * @throws IOException output stream handling exceptions
   */
  public void renderScheduledJob(OutputStream document,  
                                 OutputStream xmlData,  
                                 ReportRequest request)
    throws ReportException, IOException
  {
    // Writes the document to one stream and passes xmlData to CoreProcessor as a second stream.
    // Format and template are read from request attributes, not parameters, and parameters are
    // validated only when the job is not a republish.
    String republishId = request.getParameter("_xrepub");
    BufferedOutputStream bout = null;
    InputStream in = null;
    File tmpFile = null;
    FileOutputStream tmpOut = null;
    InputStream savedXML = null;
    
    try
    {
      String outputFormat = (String)request.getAttribute("_xf");
      if (outputFormat == null)
      {
        // Falls back to the context default and records it, so CoreProcessor reads the same format
        // from the request.
        outputFormat = m_reportContext.getDefaultOutputFormat();
        if (outputFormat != null)
          request.setAttribute("_xf", outputFormat);
      }

      String templateName = (String)request.getAttribute("_xt");

      // Falls back to the default template when the attribute names no known template; a null
      // result then allows only "xml".
      LayoutTemplate t = m_reportContext.getTemplate(templateName); 
      if (t == null) 
        t = m_reportContext.getDefaultTemplate(); 
  
      // Is the requested output format allowed?
      if (!validateFormat(t, m_reportContext, outputFormat))
      {
        throw new DataException("Invalid format requested: " + outputFormat);
      }
      
      if (republishId == null)
      {
        if (!validateParameters(request, m_reportContext))
        {
          throw new DataException("Invalid parameters requested.");
        }
      }
      
      // HTML for HTTP requests is buffered in a temporary file so writeHTML can insert the BASE
      // element before it reaches the document stream.
      if ("html".equals(outputFormat) && request instanceof HttpReportRequest) 
      {
        tmpFile = TemporaryStorage.getFile();
        tmpOut = new FileOutputStream(tmpFile);
        
        if(republishId == null) 
        {
          CoreProcessor.generateScheduledDocument(request, m_reportContext, t, tmpOut, xmlData);
        }
        else
        {
          DataHandler handler = DataHandlerFactory.getDataHandler();   
          savedXML = handler.getXMLData(Integer.parseInt(republishId));
          CoreProcessor.generateScheduledDocument(request, m_reportContext, t, savedXML, tmpOut, xmlData);
        }
        // Closed here so all generated bytes are on disk before the file is read back; the second
        // close in finally does nothing more.
        tmpOut.close();

        // Add base URL to the HTML head.
        //
        in = new FileInputStream(tmpFile);
        bout = new BufferedOutputStream(document); 
        writeHTML(bout, in, (HttpReportRequest)request);
      }
      else
      {
        if(republishId == null) 
        {
          CoreProcessor.generateScheduledDocument(request, m_reportContext, t, document, xmlData); 
        }
        else
        {
          DataHandler handler = DataHandlerFactory.getDataHandler();   
          savedXML = handler.getXMLData(Integer.parseInt(republishId));
          CoreProcessor.generateScheduledDocument(request, m_reportContext, t, savedXML, document, xmlData);    
        }
      }
    }
    catch(IOException ioe)
    {
      // Logged at level 4 and rethrown unchanged, so callers still see the I/O failure.
      Logger.log(ioe, 4);
      throw ioe;
    }
    catch(NumberFormatException nfe)
    {
      // Only the republish id is parsed as a number in this method, so this message always refers
      // to it.
      throw new ReportException("Republish error: invalid " + republishId);
    }
    catch(ProcessingException e)
    {
      throw new ReportException("Republish error: invalid id " + republishId);
    }
    finally
    {
      // Flushed rather than closed, so the caller's document stream stays open for it to manage.
      if (bout != null)
      {
        bout.flush();
      }
      
      IOUtil.closeInputStream(in);
      IOUtil.closeOutputStream(tmpOut);
      IOUtil.closeInputStream(savedXML);
      if (tmpFile != null)
      {
        // Releases the temporary file only after the input stream reading it has been closed
        // above.
        TemporaryStorage.close(tmpFile);
      }
    }    
  }  

  /**
   * Must be called before rendering; every rendering path reads the context through this field.
   */
  public void setContext(ReportContext ctx)
  {
    m_reportContext = ctx;
  }
  
  /**
   * Regenerates a document from the XML saved under xmlId, using the template and format named in
   * request attributes or the defaults. The format is checked but parameters are not, because the
   * data already exists. xmlId must parse as an int.
   */
  public void republish(String xmlId, OutputStream out, ReportRequest request)
    throws ReportException, IOException
  {
    BufferedOutputStream bout = null;
    InputStream savedXML = null;
    
    try
    {
      String outputFormat = (String)request.getAttribute("_xf");
      if (outputFormat == null)
      {
        outputFormat = m_reportContext.getDefaultOutputFormat();
        if (outputFormat != null)
          request.setAttribute("_xf", outputFormat);
      }

      String templateName = (String)request.getAttribute("_xt");

      LayoutTemplate t = m_reportContext.getTemplate(templateName); 
      if (t == null) 
        t = m_reportContext.getDefaultTemplate(); 
  
      // Is the requested output format allowed?
      if (!validateFormat(t, m_reportContext, outputFormat))
      {
        throw new DataException("Invalid format requested: " + outputFormat);
      }
      
      DataHandler handler = DataHandlerFactory.getDataHandler();   
      // The saved XML is fetched before the HTML check, so both branches render from the same
      // stream.
      savedXML = handler.getXMLData(Integer.parseInt(xmlId));
      
      if ("html".equals(outputFormat) && request instanceof HttpReportRequest) 
      {
        File tmpFile = null;
        FileOutputStream tmpOut = null;
        InputStream in = null;
        try
        {
          tmpFile = TemporaryStorage.getFile();
          tmpOut = new FileOutputStream(tmpFile);
          
          // Generates into the temporary file, then closes it so the read-back below sees every
          // byte.
          CoreProcessor.generateDocument(request, m_reportContext, t, savedXML, tmpOut);
          tmpOut.close();

          // Add base URL to the HTML head.
          //
          in = new FileInputStream(tmpFile);
          bout = new BufferedOutputStream(out); 
          writeHTML(bout, in, (HttpReportRequest)request);
        }
        finally
        {
          IOUtil.closeOutputStream(tmpOut);
          IOUtil.closeInputStream(in);
          if (tmpFile != null)
          {
            TemporaryStorage.close(tmpFile);
          }
        }
      }
      else
      {
        // Other formats, or non-HTTP requests, need no base URL and are written straight to the
        // caller's stream.
        CoreProcessor.generateDocument(request, m_reportContext, t, savedXML, out); 
      }
    }
    catch(IOException ioe)
    {
      Logger.log(ioe, 4);
      throw  ioe;
    }
    catch(ProcessingException e)
    {
      // A lookup failure in the DataHandler is reported as an unknown id.
      throw new ReportException("Republish error: invalid id " + xmlId);
    }
    catch(NumberFormatException nfe)
    {
      throw new ReportException("Republish error: invalid " + xmlId);
    }
    finally
    {
      // The saved stream is always closed; the caller's stream is only flushed.
      IOUtil.closeInputStream(savedXML);
      if (bout != null)
      {
        bout.flush();
      }
    }
  }

  /**
   * Returns one Parameter per definition, in definition order, each resolved against this request.
   * A report with no definitions gets an empty array, never null.
   */
  public Parameter[] getParameters(ReportRequest request)
    throws ReportException
  {
    ParameterDefinition[] ps = m_reportContext.getParameterDefinitions();
    if (ps != null)
    {
      Parameter[] param = new Parameter[ps.length];
      for (int i = 0; i < ps.length; i++)
      {
        param[i] = ps[i].getValue(request, m_reportContext);
      }
      
      return param;
    }
    
    return new Parameter[0];
  }
  
  /**
   * Returns the names of all the parameters in a report.
   * @return names of the parameters of a report
   */
  public String[] getParameterNames()
  {
    // Delegates to the context; the value may be null, which validateParameters treats as "no
    // parameters".
    return m_reportContext.getParameterNames();
  }
  
  /**
   * Returns the value of a single parameter.
   * @param parameterName name of the parameter to return
   * @param request report request
   * @return parameter with value
   * @throws ReportException invalid report
   */
  public Parameter getParameter(String parameterName, ReportRequest request)
    throws ReportException
  {
    // An unknown name throws rather than returning null, so callers need not check the result.
    ParameterDefinition p = m_reportContext.getParameterDefinition(parameterName);
    if (p == null)
    {
      throw new ReportException("Report parameter does not exist: " + parameterName);
    }
    
    return p.getValue(request, m_reportContext);
  }  

  /**
   * Indicates if the report is a sub-report.
   * @return true if the report is a sub-report
   */
  public boolean hasParent()
  {
    // Returns false when no context has been set.
    return m_reportContext != null && m_reportContext.hasParent();
  }
  
  /**
   * Renders a report.
   * @param request request for report
   * @param out output stream for report
   * @param ctx intermediate data object for report
   * @throws DataException Invalid parameters/Invalid format requested.
   * @throws IOException output stream handling exceptions
   */
  private void renderBody(InputStream xml, OutputStream out, ReportRequest request, ReportContext ctx)
    throws IOException, DataException
  {
    setTemplateAndFormat(request, ctx);

    BufferedOutputStream bout = null;
    
    try
    {
      String outputFormat = (String)request.getAttribute("_xf");
      if (outputFormat == null)
      {
        // A format from the context default is recorded in the request so CoreProcessor sees it.
        outputFormat = m_reportContext.getDefaultOutputFormat();
        if (outputFormat != null)
          request.setAttribute("_xf", outputFormat);
      }

      String templateName = (String)request.getAttribute("_xt");

      LayoutTemplate t = ctx.getTemplate(templateName);
      if (t == null) 
      {
        // The default template's name is written back to "_xt", so later readers of the attribute
        // see the template actually used.
        t = ctx.getDefaultTemplate();
        if (t != null)
          request.setAttribute("_xt", t.getName());
      }

      // Is the requested output format allowed?
      if (!validateFormat(t, ctx, outputFormat))
      {
        throw new DataException("Invalid format requested: " + outputFormat);
      }

      // Are the parameters allowed?
      if (!validateParameters(request, ctx))
      {
        throw new DataException("Invalid parameters requested.");
      }
      
      // For HTTP requests HTML goes through a temporary file so writeHTML can add the base URL;
      // other output is written directly.
      if ("html".equals(outputFormat) && request instanceof HttpReportRequest) 
      {
        File tmpFile = null;
        FileOutputStream tmpOut = null;
        InputStream in = null;
        try
        {
          tmpFile = TemporaryStorage.getFile();
          tmpOut = new FileOutputStream(tmpFile);
          
          // Without caller XML the four-argument generateDocument is used; otherwise the given
          // stream is passed through.
          if (xml == null)
          {
            CoreProcessor.generateDocument(request, m_reportContext, t, tmpOut);
          }
          else
          {
            CoreProcessor.generateDocument(request, m_reportContext, t, xml, tmpOut);
          }

          tmpOut.close();

          // Add base URL to the HTML head.
          //
          in = new FileInputStream(tmpFile);
          bout = new BufferedOutputStream(out); 
          writeHTML(bout, in, (HttpReportRequest)request);
        }
        finally
        {
          IOUtil.closeOutputStream(tmpOut);
          IOUtil.closeInputStream(in);
          if (tmpFile != null)
          {
            TemporaryStorage.close(tmpFile);
          }
        }
      }
      else if (xml == null)
      {
        CoreProcessor.generateDocument(request, m_reportContext, t, out); 
      }
      else
      {
        CoreProcessor.generateDocument(request, m_reportContext, t, xml, out); 
      }
    }
    catch(IOException ioe)
    {
      Logger.log(ioe, 4);
      throw  ioe;
    }
    finally
    {
      // Flushes the buffered wrapper without closing the caller's stream.
      if (bout != null)
      {
        bout.flush();
      }
    }
  }
  
  /**
   * Same checks and flow as renderBody, but setTemplateAndFormat is not called here because
   * renderReportBodyHTTP already ran it, and there is no caller-supplied XML.
   */
  private void renderBodyHTTP(OutputStream out, ReportRequest request, ReportContext ctx)
    throws IOException, DataException
  {
    BufferedOutputStream bout = null;
    
    try
    {
      String outputFormat = (String)request.getAttribute("_xf");
      if (outputFormat == null)
      {
        outputFormat = m_reportContext.getDefaultOutputFormat();
        if (outputFormat != null)
          request.setAttribute("_xf", outputFormat);
      }

      String templateName = (String)request.getAttribute("_xt");

      LayoutTemplate t = ctx.getTemplate(templateName);
      if (t == null) 
      {
        t = ctx.getDefaultTemplate();
        if (t != null)
          request.setAttribute("_xt", t.getName());
      }

      // Is the requested output format allowed?
      if (!validateFormat(t, ctx, outputFormat))
      {
        throw new DataException("Invalid format requested: " + outputFormat);
      }

      // Are the parameters allowed?
      if (!validateParameters(request, ctx))
      {
        throw new DataException("Invalid parameters requested.");
      }
      
      // HTML for HTTP requests is buffered in a temporary file so writeHTML can rewrite the head;
      // other formats stream directly.
      if ("html".equals(outputFormat) && request instanceof HttpReportRequest) 
      {
        File tmpFile = null;
        FileOutputStream tmpOut = null;
        InputStream in = null;
        try
        {
          tmpFile = TemporaryStorage.getFile();
          tmpOut = new FileOutputStream(tmpFile);
          
          CoreProcessor.generateDocument(request, m_reportContext, t, tmpOut);

          tmpOut.close();

          // Add base URL to the HTML head.
          //
          in = new FileInputStream(tmpFile);
          bout = new BufferedOutputStream(out); 
          writeHTML(bout, in, (HttpReportRequest)request);
        }
        finally
        {
          IOUtil.closeOutputStream(tmpOut);
          IOUtil.closeInputStream(in);
          if (tmpFile != null)
          {
            TemporaryStorage.close(tmpFile);
          }
        }
      }
      else 
      {
      // Non-HTML output goes straight to the response stream with no temporary file.
      CoreProcessor.generateDocument(request, m_reportContext, t, out);
      }
    }
    catch(IOException ioe)
    {
      Logger.log(ioe, 4);
      throw  ioe;
    }
    finally
    {
      if (bout != null)
      {
        bout.flush();
      }
    }
  }

  /**
   * Is the output format allowed for this template?   
   * 
   * @param ctx information about the report
   * @param format output format requested
   * @return true if output format is allowed
   */
  private boolean validateFormat(LayoutTemplate t, ReportContext ctx, String format)
  {
    if (t == null)
    {
      // No layout template found so only allow XML format.
      //
      return "xml".equals(format); 
    }
    
    String[][] formats = t.getFormats();
    if (formats != null)
    {
      for (int i=0; i < formats.length; i++)
      {
        if (formats[i][1].equalsIgnoreCase(format))
        {
          return true;
        }
      }
    }
    else
    {
      // The report-wide list is used only when the template declares none.
      formats = ctx.getOutputFormats();
      for (int i=0; i < formats.length; i++)
      {
        if (formats[i][1].equalsIgnoreCase(format))
        {
          return true;
        }
      }
    }
    
    return false;
  }
  
  /**
   * Are the parameters allowed for this template?   
   * 
   * @param ctx information about the report
   * @throws DataException invalid request
   * @return true if all parameter values are valid
   */
  private boolean validateParameters(ReportRequest request, ReportContext ctx)
    throws DataException
  {
    String[] parameterNames = ctx.getParameterNames();
    
    if (parameterNames != null)
    {
      for (int i = 0; i < parameterNames.length; i++)
      {
        String value = request.getParameter(parameterNames[i]);
   
        if (!validateParameterValue(parameterNames[i], value, request))
        {
          Logger.log("Illegal parameter value: " + parameterNames[i] + '=' + value, 1);
          return false;
        }
      }
    }
    
    return true;
  }
  

  /**
   * Decides in this order: search LOV parameters always pass; a missing value is filled from a
   * default or a list and passes; a value is then checked against the user's session list if one
   * exists, else against the definition's list plus "*" when it allows all; parameters without a
   * list pass.
   */
  public boolean validateParameterValue(String parameterName, 
                                      String parameterValue,
                                      ReportRequest request)
    throws DataException
  {
    // Is it a search LOV?
    if (parameterName != null)
    {
      ParameterDefinition pd = m_reportContext.getParameterDefinition(parameterName);
      // Any value, including null, is accepted for search LOV parameters.
      if (pd != null && (pd instanceof SearchLovParameterDefinition))
      {
        // we won't validate search LOV parameters
        return true;
      }
    }
    
    // parameter has not been set in current request, check for default value
    if (parameterValue == null)
    {
      // A default from the context counts as valid without further checks, and the request is left
      // unchanged.
      String defaultValue = m_reportContext.getString(parameterName, request);
      if (defaultValue == null)
      {
        // no default value, set a value from the list, if applicable
        ParameterDefinition pd = m_reportContext.getParameterDefinition(parameterName);
        if (pd != null && (pd instanceof SelectParameterDefinition))
        {
          // check LOV saved for user session
          UserContext userContext = request.getUserContext();
          String value = null;
          if (userContext != null &&
              (value = userContext.getLOVFirstValue(request.getReportAbsPath(), parameterName)) != null)
          {
            request.setParameter(parameterName, value);
            
          }
          // or use the first value available
          else
          {
            SelectParameterDefinition spd = (SelectParameterDefinition) pd;
    
            // use the wildcard value "*" if one exists
            if (spd.hasAll())
            {
              // "*" is the value used when the list allows all.
              request.setParameter(parameterName, "*");
            }
            else
            {
              // Otherwise the first listed value is used; an empty or null list leaves the
              // parameter unset, and the method still returns true.
              String[] values = spd.getValues(request, m_reportContext);
              if (values != null && values.length > 0)
              {
                request.setParameter(parameterName, values[0]);
              }
            }
          }
        }
      }
      // assume that values returned by getString is already valid...
      return true;
    }
    
    // check to see if values for user already requested...
    UserContext userContext = request.getUserContext();
    // When the session holds a value list for this parameter, only its members pass and the
    // definition's list is not consulted.
    if (userContext != null)
    {
      Set lov = userContext.getLOV(request.getReportAbsPath(), parameterName);
      if (lov != null)
      {
        return lov.contains(parameterValue);
      }
    }
  
    // has a list of values (flat or hierarchical)
    ParameterDefinition pd = m_reportContext.getParameterDefinition(parameterName);
    // Builds the allowed set from the definition's values, adding "*" when hasAll is true, and
    // then tests membership.
    if (pd != null && pd instanceof SelectParameterDefinition)
    {
      try {
        SelectParameterDefinition spd = (SelectParameterDefinition) pd;
        String[] values = spd.getValues(request, m_reportContext);
        HashSet lov = new HashSet();
  
        for (int i = 0; i < values.length; i++)
        {
          lov.add(values[i]);
        }
  
        if (spd.hasAll())
        {
          lov.add("*");
        }
        
        return lov.contains(parameterValue);
      }
      catch (DataException e)
      {
        // A failure to load the values is logged and treated as an invalid value.
        Logger.log(e, 4);
        return false;
      }
    }
    
    // Parameters without a value list accept any value.
    return true;
  }

  /**
   * Writes an HTML file to an output stream. Adds base URL to
   * the HEAD section of the HTML file so resources (like images)
   * are not broken.
   *
   * @param out output stream to write HTML to
   * @param in input stream for HTML file
   * @param request request for report
   * @throws IOException output stream handling exceptions
   */
  protected void writeHTML(OutputStream out,
                          InputStream in,
                          HttpReportRequest request)
    throws IOException
  {
    String target = request.getParameter("target");
    StringBuffer url = request.getRequestURL();
    String requestURI = request.getRequestURI();
    String contextPath = request.getContextPath();
    int index = url.indexOf(requestURI);
    String baseURL = url.substring(0, index) + contextPath + "/";
    String tgt = "_top".equals(target) || "_top".equals(m_reportContext.getLinkTarget())?
                 "_parent": "_blank";
    String baseStr = "<BASE HREF=\"" + baseURL + "\" target=\"" + tgt + "\">"; 
    String charset = "UTF-8";
    
    // The charset the layout wrote the HTML in: a request attribute, else the report's runtime
    // configuration, as for the response's content type; chunks are decoded and re-encoded in it.
    String configCharset = (String)request.getAttribute("html-output-charset");
    if(configCharset == null) configCharset = m_reportContext.getXDOConfig().getProperty("html-output-charset");
    if(configCharset != null && configCharset.length() > 0) charset = configCharset;
    
    // carry counts undecoded bytes moved to the start of buf; the next read fills the space after
    // them.
    byte[] buf = new byte[10000];
    int byteRead = -1; 
    int carry = 0;
    boolean isBaseURLSet = false;
    CharsetDecoder decoder = Charset.forName(charset).newDecoder()
      .onMalformedInput(CodingErrorAction.REPLACE)
      .onUnmappableCharacter(CodingErrorAction.REPLACE);
    
    // Reads into the free space after any carried bytes, so a character split across reads is
    // decoded whole next time.
    while ((byteRead = in.read(buf, carry, buf.length - carry)) != -1)
    {
      byteRead += carry;
      carry = 0;
      //Attempt to add the base URL until we succeed to add it before we start to write HTML.
      if(!isBaseURLSet)
      {
        // Bytes of a character cut off at the end of the chunk are kept for the next read.
        ByteBuffer bb = ByteBuffer.wrap(buf, 0, byteRead);
        // Sized from the decoder's maximum characters per byte, plus one, so one decode call can
        // hold the whole chunk.
        CharBuffer cb = CharBuffer.allocate((int)(byteRead * decoder.maxCharsPerByte()) + 1);
        // endOfInput is false, so an incomplete trailing sequence stays in bb instead of being
        // replaced.
        decoder.decode(bb, cb, false);
        cb.flip();
        String str = cb.toString();
        String tmp = str.toLowerCase();
        // Searched in a lowercased copy so "</HEAD>" also matches; the match index is then used on
        // the original text.
        int indexOfHead = tmp.indexOf("</head>");
        if (indexOfHead != -1)
        {
          StringBuffer sb = new StringBuffer(byteRead+baseStr.length());
          sb.append(str.substring(0, indexOfHead));
          sb.append(baseStr);
          sb.append(str.substring(indexOfHead));
          isBaseURLSet = true;
          str = sb.toString();
        }
        // Re-encoded in the same charset; malformed input was already replaced by the decoder, so
        // those bytes differ from the source.
        out.write(str.getBytes(charset));
        // Undecoded trailing bytes are moved to the front of buf and prepended to the next read.
        carry = bb.remaining();
        System.arraycopy(buf, bb.position(), buf, 0, carry);
      }
      else
      {
        // Once the BASE element is written, bytes pass through raw, with no decoding cost; carry
        // is zero in this branch.
        out.write(buf, 0, byteRead);
      }
    }
    // At end of stream, any carried bytes that never formed a complete character are written raw.
    if (carry > 0)
      out.write(buf, 0, carry);
  }

  /**
   * Writes the contents of an input stream to an output stream.
   *
   * @param out output stream to write to
   * @param in input stream
   * @param request request for report
   * @throws IOException output stream handling exceptions
   */
  protected void writeBinary(OutputStream out,
                          InputStream in,
                          ReportRequest request)
    throws IOException
  {
    byte[] buf = new byte[8096];
    int byteRead = -1; 

    while ((byteRead = in.read(buf, 0, buf.length)) != -1)
    {
      out.write(buf, 0, byteRead);
    }
  }
  
  /**
   * Runs only when the request has a user session. Without an "_xt" parameter it restores the
   * saved template and, if no "_xf" was given, a saved format that the template allows. With "_xt"
   * it saves the new template, plus the format if given. For example, if "A" is saved with "pdf"
   * but A does not list "pdf", the saved settings are cleared and A's first listed format is used.
   */
  protected void setTemplateAndFormat(ReportRequest request, ReportContext ctx)
  {
    // Get template and output format stored in user session
    //
    UserContext userContext = request.getUserContext();
    if (userContext != null)
    {
      String viewFormat = request.getParameter("_xf");
      String selectedTemplateName = request.getParameter("_xt");
      // Session settings are keyed by the context's report path, not the request's.
      String reportAbsPath = m_reportContext.getReportAbsPath();
      if (selectedTemplateName == null)
      {
        // Get report's settings in the user context and populate
        // the request.
        selectedTemplateName = userContext.getReportTemplateName(reportAbsPath);
        if (selectedTemplateName != null)
        {
          LayoutTemplate t = ctx.getTemplate(selectedTemplateName);
          if (t != null)
          {
            // Verify that the stored format and template are valid.
            // If they are then set them in the report request.
            if (viewFormat == null)
            {
              viewFormat = userContext.getReportOutputFormat(reportAbsPath);
              if (viewFormat != null)
              {
                if (validateFormat(t, ctx, viewFormat))
                {
                  request.setParameter("_xf", viewFormat);
                  request.setAttribute("_xf", viewFormat);
                }
                else
                {
                  // An invalid saved format clears both saved values; the template is still
                  // applied below for this request.
                  userContext.clearTemplateAndFormat(reportAbsPath);
                  String[][] formats = t.getFormats();
                  if (formats != null && formats.length > 0)
                  {
                    viewFormat = formats[0][1];
                    request.setParameter("_xf", viewFormat);
                    request.setAttribute("_xf", viewFormat);
                  }
                } 
              }
            }
            else
            {
              // An explicit format is remembered for the report while the template is still
              // restored from the session.
              userContext.setReportOutputFormat(m_reportContext.getReportAbsPath(), viewFormat);
            }            
            // Set both as parameter and attribute, because parts of this code read one or the
            // other.
            request.setParameter("_xt", selectedTemplateName);
            request.setAttribute("_xt", selectedTemplateName);
          }
          else
          {
            // The saved template no longer exists in the report, so the stale settings are dropped
            // and the request keeps the defaults.
            userContext.clearTemplateAndFormat(reportAbsPath);
          }
            
        }
      }
      else
      {
        // Template/format changed so store new settings in user context.
        userContext.setReportTemplateName(reportAbsPath, selectedTemplateName);
        // A format is saved only when given; otherwise the previously saved format remains.
        if (viewFormat != null)
        {
          userContext.setReportOutputFormat(m_reportContext.getReportAbsPath(), viewFormat);
        }
      }
    }      
  }
  
  private void writeXML(HttpReportRequest repRequest, HttpServletResponse response)
    throws IOException
  {
    OutputStream out = null;
    
    try
    {
      out = response.getOutputStream();

      renderReportXML(out, repRequest);
    }
    catch(FileNotFoundException e)
    {
      Logger.log(e, 4);
      return;
    }
    catch(ReportException e)
    {
      Logger.log(e, 4);
      return;
    }
    finally
    {
      if (out != null)
      {
        out.flush();
      }
    }
  }
  
  /**
   * Uses the raw query string when there is one; otherwise it rebuilds one from all parameters,
   * UTF-8 encoded, with "&" after every pair. "_xdo=<encoded path>&" is prepended unless the
   * request already has an "_xdo" parameter, so "/a/b.xdo" with query "x=1" gives
   * "_xdo=%2Fa%2Fb.xdo&x=1".
   */
  private String constructQueryString(HttpReportRequest request, String reportAbsPath)
    throws UnsupportedEncodingException
  {
    String qstr = request.getQueryString();
    boolean xdo = request.getParameter("_xdo") != null;
    
    // No query string, so build one from the request parameters.
    if (qstr == null || qstr.trim().length() == 0)
    {
      StringBuffer qString = new StringBuffer(1000);
      for (Enumeration e = request.getParameterNames(); e.hasMoreElements(); )
      {
        String pName = (String)e.nextElement();
        String[] values = request.getParameterValues(pName);
        if (values != null)
        {
          for (int i=0; i < values.length; i++)
          {
            try
            {
              // Each value of a multi-valued parameter becomes its own "name=value&" pair.
              qString.append(URLEncoder.encode(pName, "UTF-8"))
                              .append("=")
                              .append(URLEncoder.encode(values[i], "UTF-8"))
                              .append("&");
            }
            catch(UnsupportedEncodingException uee)
            {
              // Failed to encode the parameter. This should not normally happen.
              //
              Logger.log(uee, 4); 
            }
          }
        }
      }
      qstr = qString.toString();
    }
    if (qstr != null)
    {
      return (xdo ? "":"_xdo=" + URLEncoder.encode(reportAbsPath, "UTF-8") + "&") + qstr;
    }
    
    return "_xdo=" + reportAbsPath;
  }
  
}
