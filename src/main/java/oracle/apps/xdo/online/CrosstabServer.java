/*
 * Turns a crosstab XPT and a data XML into crosstab output for the browser. doGet and doPost share
 * one path: read the XPT text and the data key, and work out the user locale from the _xl request
 * attribute. The data is then loaded through TemporaryStorage into a DOM, and a report engine
 * transforms the crosstab with that data and locale. The result is printed to a string and sent as
 * UTF-8 XML; with FINE logging, a copy also goes to the temp folder. Any failure is logged and
 * answered with status 500 if the response is not yet committed.
 */
package oracle.apps.xdo.online;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.TemporaryStorage;
import oracle.apps.xdo.template.OnlineReportProcessor;
import oracle.apps.xdo.template.online.engine.api.XDOReportEngine;
import oracle.apps.xdo.template.online.model.api.XDOReportContext;
import oracle.apps.xdo.template.online.model.util.XDOXsltHelper;
import oracle.xml.parser.v2.XMLDocument;

/**
 * Crosstab agent servlet.
 *  
 */
public class CrosstabServer extends HttpServlet
{
  static final long serialVersionUID = 1L;
  private static final Logger sLogger = Logger.getLogger(CrosstabServer.class.getPackage().getName());

  /** Crosstab XPT content parameter. */
  static final String PARAM_XPT = "xpt";
  /** Crosstab data XML file path parameter. */
  static final String PARAM_DATA_XML_PATH = "f";

  private XMLDocument mData = null;
  private String mDataFile = null;

  protected void doGet(HttpServletRequest req, HttpServletResponse res) throws
      ServletException, IOException
  {
    doPost(req, res);
  }

  /**
   * Executes the POST method for the servlet.
   * Simply calls the Crosstab model with the input parameters.
   *
   * @param req - HTTP servlet request having the following parameters set
   *            1. xpt - crosstab XPT
   *            2. f - data XML file path
   *
   */
  protected void doPost(HttpServletRequest req, HttpServletResponse res) throws
      ServletException, IOException
  {
    PrintWriter out = null;
    InputStream dataIn = null;
    InputStream xptIn = null;
    try {
      String xpt = req.getParameter(PARAM_XPT);
      // A missing xpt parameter makes getBytes throw, which ends in status 500; the engine reads
      // the XPT as UTF-8 bytes.
      xptIn = new ByteArrayInputStream(xpt.getBytes("UTF-8"));
      
      String dataXml = req.getParameter(PARAM_DATA_XML_PATH);
      sLogger.log(Level.FINE, "Crosstab XPT uploaded from browser : " + xpt);

      sLogger.log(Level.FINE, "Crosstab data XML file : " + dataXml);
      HttpReportRequest repreq = new HttpReportRequest(req);
      //get/set locale
      Locale userLocale = null;
      // "en_US_POSIX" gives en, US and POSIX; "en_US" gives en and US; "en" gives only en. "fr-CA"
      // has no underscore at index 2, so only fr is used. A value shorter than two characters
      // throws and ends in status 500.
      String locale = (String)repreq.getAttribute("_xl");
      if (locale == null || locale.length() == 0) {
        userLocale = Locale.getDefault();
      } else {
        String language = locale.substring(0,2);
        String country = "";
        String variant = "";
        int idx = locale.indexOf("_");
        if (idx == 2) {
          country = locale.substring(3,5);
          idx = locale.indexOf("_", 3);
          if (idx == 5) {
            variant = locale.substring(6);
          }
        }
        userLocale = new Locale(language, country, variant);
      }

      if (mData != null && mDataFile != null && !dataXml.equals(mDataFile)) {
      }
      
      // The data stream is closed and nulled right after parsing, so the finally block does not
      // close it a second time.
      dataIn = TemporaryStorage.getInputStream(dataXml);
      XMLDocument data = XDOXsltHelper.makeDataDOM(dataIn);
      dataIn.close();
      dataIn = null;
      String html = null;
      OnlineReportProcessor processor = OnlineReportProcessor.instance();
      String reportContextName=null;
      // The context has no name, and it carries the data key as its input data source parameter.
      XDOReportContext crosstabCtx = processor.createReportContext(reportContextName);
      crosstabCtx.putParameter(XDOReportContext.INPUT_DATA_SOURCE, dataXml);
      // Create the engine instance.
      XDOReportEngine engine = processor.createReportEngine(crosstabCtx);

      // Transform crosstab
      XMLDocument htmlDocument = engine.transformCrosstab(xptIn, data, userLocale);
      // The XPT stream is closed once the transform has consumed it; the HTML is then built by
      // printing the document into a string.
      xptIn.close();
      xptIn = null;
      StringWriter writer = new StringWriter();
      htmlDocument.print(writer);
      writer.close();
      html = writer.toString();

      // Write output if debug.
      if (sLogger.isLoggable(Level.FINE)) {
        // Only when FINE is enabled: each request overwrites one fixed file in java.io.tmpdir. A
        // write failure is logged and does not affect the response.
        String filename = System.getProperty("java.io.tmpdir");
        if (filename != null) {
          filename += File.separator + "pivottable_debug_output.html";
          sLogger.log(Level.FINE, "Crosstab output HTML : " + filename);
        
          File f = new File(filename);
          FileWriter fileWriter = null;
          try {
            fileWriter = new FileWriter(filename);
            fileWriter.write(html);
            fileWriter.flush();
            fileWriter.close();
            fileWriter = null;
          } catch (Exception e) {
            sLogger.log(Level.FINE, "Exception happened while writing Crosstab output to the file.");
          } finally {
            if (fileWriter != null) {
              try {
                fileWriter.close();
              } catch (Exception e) {}
              fileWriter = null;
            }
          }
        }
      }

      // The content type is set before getWriter so the writer uses UTF-8.
      res.setContentType("text/xml;charset=UTF-8");
      out = res.getWriter();
      out.write(html);
      out.flush();
    } catch(Exception e) {
      sLogger.log(Level.SEVERE, "Exception happened in CrosstabServer", e);
      // Once output is committed, sendError would throw, so the error is only logged.
      if (!res.isCommitted()) {
        res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      }
    } finally {
      // Closes whichever streams an exception left open, swallowing close errors.
      if (out != null) {
        try {
          out.close();
        } catch (Exception e) {}
        out = null;
      }
      if (dataIn != null) {
        try {
          dataIn.close();
        } catch (Exception e) {}
        dataIn = null;
      }
      if (xptIn != null) {
        try {
          xptIn.close();
        } catch (Exception e) {}
        xptIn = null;
      }
    }
  }
}
