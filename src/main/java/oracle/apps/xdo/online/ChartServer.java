/*
 * Renders charts as PNG images through the Graph library and serves them over HTTP. A POST picks
 * the chart XML, renders it at the requested size, and either streams the PNG directly or saves it
 * in the temp folder and returns a URL to it. The chart XML is one of three: a chart XPT turned
 * into XSL and applied to a data file, a ready chart XML, or an empty placeholder. A GET with that
 * URL's id streams the saved file back to the same session, and a GET with clearCache deletes that
 * session's files. init must run first, since it sets the temp folder that every request and
 * destroy use.
 */
package oracle.apps.xdo.online;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.common.xml.XSLTWrapper;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.TemporaryStorage;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.template.OnlineReportProcessor;
import oracle.apps.xdo.template.online.engine.api.XDOReportEngine;
import oracle.apps.xdo.template.online.model.api.XDOReportContext;
import oracle.dss.graph.Graph;
import oracle.xml.parser.v2.XMLDocument;

/**
 * Chart agent servlet
 */
public class ChartServer extends HttpServlet {
  static final long serialVersionUID = 1L;

  
  /**
   * Request parameter names: width and height in pixels, the chart XPT, a ready chart XML, the
   * data XML key passed to TemporaryStorage, and the switch between URL output and direct image
   * output.
   */
  static final String CHART_WIDTH = "w";
  static final String CHART_HEIGHT = "h";
  static final String CHART_XML = "x";
  static final String BIBEANS_CHART_XML = "bx";
  static final String CHART_DATA_XML_FILE = "f";
  static final String RETURN_URL = "url";

  /**
   * 16 KB: the copy buffer size in doGet and the initial capacity of the output buffer in
   * transform.
   */
  static final int BUFFER_SIZE = 16 * 1024;

  /**
   * GET parameters: id names a saved chart file, and the mere presence of clearCache, whatever its
   * value, selects deletion.
   */
  static final String CHART_ID = "id";
  static final String CHART_CLEAR_CACHE = "clearCache";
  static final String DATA_DIR = "/datatmp";
  /**
   * Folder for saved chart PNGs, relative to the web application root and resolved to a real path
   * in init.
   */
  static final String TMP_DIR = "/xdo/tmp";

  private static final Logger sLogger = Logger.getLogger(ChartServer.class.getPackage().getName());

  /**
   * Set once in init and shared by all requests; saved file names carry the session id, so the
   * files of different sessions can be told apart.
   */
  File tmpDir = null;
  ResourceProvider provider = GlobalContext.getResourceProvider();
  
  /**
   * Initializes the servlet.
   */
  @Override
  public void init(ServletConfig cfg) throws ServletException
  {
    // mkdir creates only the last folder level, so the parent of the temp folder must already
    // exist.
    tmpDir = new File(cfg.getServletContext().getRealPath(TMP_DIR));
    if (!tmpDir.exists()) {
      tmpDir.mkdir();
    }

    // Renders a 100x100 empty chart once and discards the bytes, so Graph is first used here
    // rather than in the first request.
    generate(generateEmptyChartXML(100, 100), 100, 100);
  }

  /**
   * Deletes the chart temp files that no clear-cache request removed.
   */
  @Override
  public void destroy()
  {
    // tmpDir is null if init never ran; only files with the chart_ prefix used by doPost are
    // removed, and other files in the folder are left alone.
    File[] files = tmpDir == null ? null : tmpDir.listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      if (files[i].getName().startsWith("chart_")) {
        files[i].delete();
      }
    }
  }

  /**
   * Returns a generated chart image of the current session, or clears the session's chart cache.
   */
  @Override
  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    String id = request.getParameter(CHART_ID);
    String clearCache = request.getParameter(CHART_CLEAR_CACHE);

    // Returns without writing a body; every file whose name contains the session id is deleted,
    // including charts not yet fetched.
    if (clearCache != null) {
      deleteTempFiles(tmpDir, request.getSession().getId());
      return;
    }

    // The id must contain this session's id and be a bare file name. For example,
    // "../chart_ABC_1.png" has the name "chart_ABC_1.png", which differs from the id, so it gets
    // 403.
    if (id == null || id.length() == 0
        || id.indexOf(request.getSession().getId())== -1
        || !id.equals(new File(id).getName())) {
      response.setStatus(HttpServletResponse.SC_FORBIDDEN);
      return;
    }

    InputStream in = null;
    OutputStream out = null;
    try {
      // If the file is missing, FileInputStream throws after the PNG content type is set, and the
      // catch logs it and sets status 500.
      response.setContentType("image/png");
      out = response.getOutputStream();

      in = new FileInputStream(new File(tmpDir, id));

      byte[] buf = new byte[BUFFER_SIZE];
      int len = 0;
      while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
      }
      out.flush();
      in.close();
      in = null;
    } catch (Exception e) {
      sLogger.log(Level.SEVERE, "Exception happened in ChartServer", e);
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    } finally {
      // Closes the file input if an exception left it open; the response stream is left to the
      // container.
      closeStream(in);
      in = null;
      out = null;
    }
  }

  /**
   * Generates a chart image and returns either the image itself or a URL to it.
   */
  @Override
  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    OutputStream out = null;
    File tmpFile = null;
    OutputStream servletOut = null;
    try {
      // A missing or non-numeric w or h makes parseInt throw, which the catch turns into status
      // 500 before anything is written.
      int width = Integer.parseInt(request.getParameter(CHART_WIDTH));
      int height = Integer.parseInt(request.getParameter(CHART_HEIGHT));
      String sampleData = request.getParameter(CHART_DATA_XML_FILE);
      String chartXml = request.getParameter(CHART_XML);
      String bibeansChartXml = request.getParameter(BIBEANS_CHART_XML);
      String returnUrl = request.getParameter(RETURN_URL);

      if (sLogger.isLoggable(Level.FINE)) {
        sLogger.log(Level.FINE, "Chart XPT uploaded : " + chartXml);
      }
      
      // Without the f parameter nothing is rendered and the response stays empty, whichever chart
      // XML was sent.
      if (sampleData == null) {
        return;
      }

      // URL mode is the default: no url parameter, or any value but "false" in any case, saves a
      // file. Only url=false or url=FALSE streams the PNG itself.
      if (returnUrl == null || !returnUrl.toLowerCase().equals("false")) {
        response.setContentType("text/plain");
        servletOut = response.getOutputStream();
      
        // Produces a name such as "chart_<sessionId>_<random>.png". The prefix and session id are
        // what doGet, deleteTempFiles and destroy match on.
        tmpFile = File.createTempFile("chart_"+request.getSession().getId()+"_", ".png", tmpDir);
        out = new FileOutputStream(tmpFile);
      } else {
        response.setContentType("image/png");
        servletOut = response.getOutputStream();
        out = servletOut;
      }

      // Precedence: an XPT with data wins, then the ready chart XML, then an empty chart drawn at
      // the requested size.
      if (chartXml != null && chartXml.length() > 0 && sampleData != null && sampleData.length() > 0) {
        // transform, createXSL and generate return null on failure. Writing a null array throws,
        // so a failed render ends in the catch with status 500.
        out.write(generate(transform(sampleData, createXSL(chartXml)), width, height));
      } else if (bibeansChartXml != null && bibeansChartXml.length() > 0) {      
        out.write(generate(bibeansChartXml, width, height));
      } else {
        out.write(generate(generateEmptyChartXML(width, height), width, height));
      }
      out.flush();
      // The file is closed before the URL is sent so the PNG is complete when the client fetches
      // it. Clearing tmpFile keeps the finally block from deleting it.
      if (tmpFile != null) {
        out.close();
        out = null;
        // With context "/xdo" and servlet path "/chart" this gives
        // "/xdo/chart?id=chart_ABC_123.png", which doGet serves.
        String url = request.getContextPath()+request.getServletPath()+"?"+CHART_ID+"="+tmpFile.getName();
        servletOut.write(url.getBytes("UTF-8"));
        tmpFile = null;
      }
    } catch (Exception e) {
      sLogger.log(Level.SEVERE, "Exception happened in ChartServer", e);
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    } finally {
      // Only the file stream is closed here; the servlet stream is left to the container. A
      // tmpFile still set means the request failed, so the partial file is deleted.
      if (out instanceof FileOutputStream) {
        closeStream(out);
      }
      out = null;
      servletOut = null;
      if (tmpFile != null) {
        tmpFile.delete();
      }
      tmpFile = null;
    }
  }

  /**
   * Transforms the data XML with the XSL into the BI Beans chart XML.
   */
  private static String transform(String xml, String xsl)
  {
    ByteArrayOutputStream out = null;
    InputStreamReader reader = null;
    try {
      out = new ByteArrayOutputStream(BUFFER_SIZE);
      XSLTWrapper transformer = new XSLTWrapper(null);
      // The data is read by key through TemporaryStorage with the platform default charset, and
      // the result bytes are decoded as UTF-8. Any failure is logged and null is returned.
      reader = new InputStreamReader(TemporaryStorage.getInputStream(xml));
      transformer.transform(reader, new StringReader(xsl), out);
      out.flush();
      out.close();
      reader.close();
      String result = new String(out.toByteArray(), "UTF-8");
      if (sLogger.isLoggable(Level.FINE)) {
        sLogger.log(Level.FINE, "Chart XSL : " + xsl);
        sLogger.log(Level.FINE, "Chart BIBeans XML : " + result);
      }
      return result;
    } catch (Exception e) {
      sLogger.log(Level.SEVERE, "Exception happened in ChartServer", e);
    } finally {
      closeStream(reader);
      closeStream(out);
      out = null;
    }
    return null;
  }

  /**
   * Generates the chart image data.
   */
  private static byte[] generate(String xmlString, int width, int height)
  {
    if (sLogger.isLoggable(Level.FINE)) {
      sLogger.log(Level.FINE, "Chart XML data : " + xmlString);
    }
    
    ByteArrayOutputStream out = null;
    try {
      out = new ByteArrayOutputStream(10240);
      Graph graph = new Graph();
      graph.setImageSize(new java.awt.Dimension(width, height));
      // Any exception from parsing the XML or exporting the PNG is logged, and null is returned
      // instead of image bytes.
      graph.setXML(xmlString, 1);
      graph.exportToPNG(out);
      out.close();
      return out.toByteArray();
    } catch (Exception e) {
      sLogger.log(Level.SEVERE, "Exception happened in ChartServer", e);
    } finally {
      closeStream(out);
      out = null;
    }
    return null;
  }

  /**
   * Creates XSL from chart XPT.
   */
  private static String createXSL(String pChartXML)
  {
    ByteArrayInputStream in = null;
    try {
      OnlineReportProcessor processor = OnlineReportProcessor.instance();
      // Builds a fresh context and engine on each call. transformChart turns the XPT into an XSL
      // document, and its printed text is what transform applies to the data.
      XDOReportContext ctx = processor.createReportContext("Chart", 2);
      XDOReportEngine engine = processor.createReportEngine(ctx);
  
      in = new ByteArrayInputStream(pChartXML.getBytes("UTF-8"));
      XMLDocument xsldoc = engine.transformChart(in);
      StringWriter sout = new StringWriter();
      PrintWriter out = new PrintWriter(sout);
      xsldoc.print(out);
      out.flush();
      out.close();
      in.close();
      in = null;
      return sout.toString();
    } catch (Exception e) {
      sLogger.log(Level.SEVERE, "Exception happened in ChartServer", e);
    } finally {
      closeStream(in);
      in = null;
    }
    return null;
  }

  /**
   * Generates the empty chart XML.
   */
  private static String generateEmptyChartXML(int width, int height)
  {
    // A single row with value 0 gives Graph a valid data set, so the placeholder shows axes and a
    // grey plot area with the legend hidden.
    StringBuffer sbuf = new StringBuffer();
    sbuf.append("<?xml version=\"1.0\" ?>");
    sbuf.append("<Graph version=\"3.2.0.22\" graphicAntialiasing=\"true\" textAntialiasing=\"false\" seriesEffect=\"SE_AUTO_GRADIENT\">");
    sbuf.append("  <LocalRelationalData>");
    sbuf.append("    <Row columnKey=\"1\" rowKey=\" \" dataValue=\"0\" />");
    sbuf.append("  </LocalRelationalData>");
    sbuf.append("<ImageSize width=\""+width+"\" height=\""+height+"\"/>");
    sbuf.append("  <LegendArea visible=\"false\"/>");
    sbuf.append("  <Y1MajorTick visible=\"true\"/>");
    sbuf.append("  <Y2MajorTick visible=\"true\"/>");
    sbuf.append("  <PlotArea fillColor=\"#dddddd\" fillTransparent=\"false\"/>");
    sbuf.append("</Graph>");
    return sbuf.toString();
  }

  /**
   * Gets the file content  with the specified encoding.
   */
  private static String getFileContent(InputStream in, String encoding)
  {
    if (encoding == null || encoding.length() == 0) {
      encoding = "UTF-8";
    }
    Reader reader = null;
    StringBuffer sbuf = new StringBuffer();
    try {
      reader = new InputStreamReader(in, encoding);
      char[] cbuf = new char[BUFFER_SIZE];
      int len = 0;
      while ((len = reader.read(cbuf)) != -1) {
        sbuf.append(cbuf, 0, len);
      }
    } catch (Exception e) {
      sLogger.log(Level.SEVERE, "Exception happened in ChartServer", e);
    } finally {
      closeStream(reader);
      reader = null;
    }

    if (sbuf.length() == 0) {
      return null;
    }

    return sbuf.toString();
  }

  /**
   * Closes a stream.
   */
  public static void closeStream(Object stream)
  {
    // Accepts any of the four stream kinds, or null, so callers can pass whatever they hold. Close
    // errors are swallowed, and objects of other types are ignored.
    if (stream == null) {
      return;
    }
    if (stream instanceof InputStream) {
      InputStream inStream = (InputStream)stream;
      if (inStream != null) {
        try {
          inStream.close();
        } catch (Exception e) {}
        inStream = null;
      }
    } else if (stream instanceof OutputStream) {
      OutputStream outStream = (OutputStream)stream;
      if (outStream != null) {
        try {
          outStream.close();
        } catch (Exception e) {}
        outStream = null;
      }
    } else if (stream instanceof Reader) {
      Reader reader = (Reader)stream;
      if (reader != null) {
        try {
          reader.close();
        } catch (Exception e) {}
        reader = null;
      }
    } else if (stream instanceof Writer) {
      Writer writer = (Writer)stream;
      if (writer != null) {
        try {
          writer.close();
        } catch (Exception e) {}
        writer = null;
      }
    }
  }

  /**
   * Deletes the chart temp files.
   */
  private static void deleteTempFiles(File tmpdir, String id)
  {
    // Matches the id anywhere in the file name, so a session id selects that session's saved
    // charts. Each deletion or failed deletion is logged at FINE.
    File[] files = tmpdir.listFiles();
    for (int i=0;i<files.length;i++) {
      if (files[i].getName().indexOf(id) != -1) {
        if (files[i].delete()) {
          sLogger.log(Level.FINE, "Chart temp file deleted : "+files[i].getAbsolutePath());
        } else {
          sLogger.log(Level.FINE, "Chart temp file deletion failed : "+files[i].getAbsolutePath());
        }
        
      }
    }
  }
}
