/*
 * Serves Excel report workbooks and a SOAP endpoint over HTTP. A POST carries a SOAP envelope
 * whose replyToXML call goes to ServiceGateway and is answered by a SOAP response or, on any
 * error, a SOAP fault with status 500. A GET is routed by flag parameters to an XML description of
 * the server, to embedding posted report data into a workbook under the configured temporary
 * directory, to an empty test hook, or by default to a blank template filled with connection
 * details for a report. GET handling reads the settings that init loads into ConfigParams, and its
 * failures end in an HTML error page.
 */
package oracle.apps.xdo.service.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.excel.ExcelServiceTemplate;
import oracle.apps.xdo.service.server.ServiceGateway;
import oracle.apps.xdo.service.util.ConfigParams;
import oracle.apps.xdo.service.util.XMLUtil;
import oracle.apps.xdo.servlet.resources.ResourceServlet;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.UIUtils;
import oracle.apps.xdo.servlet.util.XMLUtils;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.NSResolver;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ReportTemplateService extends HttpServlet
{

  /**
   * Sent to clients as word-version and outlook-version by getServerProperties; the overall server
   * version there is a separate literal.
   */
  public static final String WORD_VERSION = "5.6.0";
  public static final String OUTLOOK_VERSION = "5.6.0";

  /**
   * Built once when the class loads and shared by every request to resolve the namespace prefixes
   * in the XPath lookups of doPost.
   */
  protected static NSResolver sNSResolver = XMLUtil.createNSResolver();

  /**
   * Loads the servlet's init configuration into ConfigParams, which doGet later reads, and sets a
   * JVM-wide system property marking that this report service servlet context is present.
   */
  public void init() throws ServletException
  {
    try
    {
      Logger.log("ReportTemplateServlet being initialized...", 1);
      ServletConfig servletConfig = getServletConfig();
      ConfigParams.init(servletConfig);
      Properties prop = System.getProperties();
      prop.put("report-service-servlet-context", "true");
    }
    catch(Exception e)
    {
      System.out.println("ERROR: " + e.getMessage());
      e.printStackTrace();
      Logger.log(e.getMessage(), 5);
      Logger.log(e);
      // Rethrowing as ServletException tells the container that initialization failed, so the
      // servlet is not put into service.
      throw new ServletException(e);
    }
  }

  /**
   * Only the replyToXML operation is recognised: the text of its incomingXML child goes to
   * ServiceGateway, and the returned string is sent back inside a hand-written SOAP response
   * envelope.
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response)
  {
    try
    {
      // This is a prefix match, so text/xml; charset=UTF-8 passes. A request with no content type
      // makes getContentType return null, so this line throws and the request ends in the fault
      // branch like any other type.
      if (!request.getContentType().startsWith("text/xml"))
      {
        throw new RuntimeException("ReportTemplateService: "
          + "Sorry, I only understand 'text/xml' content type!");
      }
      InputStream soapStream = request.getInputStream();
      DOMParser soapParser = new DOMParser();
      soapParser.setPreserveWhitespace(true);
      // Every external entity, such as an external DTD named in a DOCTYPE, resolves to empty
      // input, so parsing never loads content from the system ids given in the request.
      soapParser.setEntityResolver(new EntityResolver()
      {
        public InputSource resolveEntity(String publicId, String systemId)
        {
          return new InputSource(new StringReader(""));
        }
      });
      soapParser.parse(soapStream);
      soapStream.close();
      XMLDocument soapDocument = soapParser.getDocument();
      // The search runs over all descendants, so the operation element is found wherever it sits
      // inside the Body.
      XMLElement methodElement =
      (XMLElement)soapDocument.selectSingleNode(".//sg:replyToXML", sNSResolver);
      // With no replyToXML element nothing is written, and the response keeps whatever status and
      // body the container gives it.
      if (methodElement != null)
      {
        // incomingXML is looked up as a direct child with no namespace prefix; when it is absent
        // paramElement is null, getText throws, and the caller gets a SOAP fault.
        XMLElement paramElement =
        (XMLElement)methodElement.selectSingleNode("./incomingXML", sNSResolver);
        String parameter = paramElement.getText();
        ServiceGateway gateway = new ServiceGateway();
        String reply = gateway.replyToXML(parameter);
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType("text/xml; charset=UTF-8");
        // The reply is escaped before printing so that an XML reply travels as character data
        // inside replyToXMLReturn rather than as child elements.
        PrintWriter soapReply = response.getWriter();
        String prefix = "soap-env";
        String prefixColon = prefix + ":";
        soapReply.print("<?xml version='1.0' encoding='UTF-8'?>\n");
        soapReply.print("<");
        soapReply.print(prefixColon + "Envelope");
        soapReply.print(" ");
        soapReply.print(prefix);
        soapReply.print(":encodingStyle='http://schemas.xmlsoap.org/soap/encoding/' ");
        soapReply.print("xmlns:soap-enc='http://schemas.xmlsoap.org/soap/encoding/' xmlns:soap-env='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsd='http://www.w3.org/1999/XMLSchema' xmlns:xsi='http://www.w3.org/1999/XMLSchema-instance'");
        soapReply.print(">\n");
        soapReply.print("<");
        soapReply.print(prefixColon + "Body");
        soapReply.print(">\n");
        String methodPrefix = "sg";
        String methodUri = "http://xmlns.oracle.com/oxp/service/service_gateway";
        String methodPrefixColon = methodPrefix + ":";
        soapReply.print("<");
        // The sg prefix is declared on the response element itself, because the envelope only
        // declares the soap and schema prefixes.
        soapReply.print(methodPrefixColon + "replyToXMLResponse" + " xmlns:" + methodPrefix +
          "=" + "'" + methodUri + "'>\n");
        soapReply.print("<replyToXMLReturn xsi:type='xsd:string'>");
        soapReply.print(XMLUtils.escapeXML(reply));
        soapReply.print("</replyToXMLReturn>\n");
        soapReply.print("</");
        soapReply.print(methodPrefixColon + "replyToXMLResponse");
        soapReply.print(">\n");
        soapReply.print("</");
        soapReply.print(prefixColon + "Body");
        soapReply.print(">\n");
        soapReply.print("</");
        soapReply.print(prefixColon + "Envelope");
        soapReply.print(">\n");
        soapReply.flush();
        response.setStatus(HttpServletResponse.SC_OK);
      }
    }
    catch(Exception e)
    {
      // Any failure, whether a wrong content type, a parse error or an exception from the gateway,
      // is logged and turned into a SOAP Fault with status 500.
      System.out.println("SOAP Exception: " + e.getMessage());
      e.printStackTrace();
      Logger.log(e.getMessage(), 5);
      Logger.log(e);
      try
      {
        // The content type with its charset is set before getWriter is called, since getWriter
        // fixes the response's character encoding once called.
        response.setContentType("text/xml; charset=UTF-8");
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        PrintWriter soapReply = response.getWriter();
        String prefix = "soap-env";
        String prefixColon = prefix + ":";
        soapReply.print("<?xml version='1.0' encoding='UTF-8'?>\n");
        soapReply.print("<");
        soapReply.print(prefixColon + "Envelope");
        soapReply.print(" ");
        soapReply.print(prefix);
        soapReply.print(":encodingStyle='http://schemas.xmlsoap.org/soap/encoding/' ");
        soapReply.print("xmlns:soap-enc='http://schemas.xmlsoap.org/soap/encoding/' xmlns:soap-env='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsd='http://www.w3.org/1999/XMLSchema' xmlns:xsi='http://www.w3.org/1999/XMLSchema-instance'");
        soapReply.print(">\n");
        soapReply.print("<");
        soapReply.print(prefixColon + "Body");
        soapReply.print(">\n");
        soapReply.print("<");
        soapReply.print(prefixColon + "Fault");
        soapReply.print(">\n");
        soapReply.print("<faultcode>");
        // faultcode holds the exception's class string, such as class java.lang.RuntimeException,
        // written as is; faultstring holds the escaped message, printed as null when the exception
        // has none.
        soapReply.print(e.getClass().toString());
        soapReply.print("</faultcode>\n");
        soapReply.print("<faultstring>");
        soapReply.print(XMLUtils.escapeXML(String.valueOf(e.getMessage())));
        soapReply.print("</faultstring>\n");
        soapReply.print("</");
        soapReply.print(prefixColon + "Fault");
        soapReply.print(">\n");
        soapReply.print("</");
        soapReply.print(prefixColon + "Body");
        soapReply.print(">\n");
        soapReply.print("</");
        soapReply.print(prefixColon + "Envelope");
        soapReply.print(">\n");
        soapReply.flush();
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      }
      catch(Exception e2)
      {
      }
    }
  }

  /**
   * Builds a small service-properties XML document describing this server and writes it as the
   * whole response. host and port are the ones the request arrived on; endpoint, web-dir and
   * xmlp-web-dir appear only when the matching config key exists, and protocol falls back to http
   * when the request reports no scheme.
   */
  protected void getServerProperties(
    Hashtable configProps,
    HttpServletRequest req,
    HttpServletResponse response
  ) throws IOException
  {
    StringBuffer xmlData = new StringBuffer();
    xmlData.append("<?xml version='1.0' encoding='UTF-8'?>\n");
    xmlData.append("<service-properties>\n");

    // versions
    xmlData.append("  <version>");
    // The overall service version is a literal here, independent of WORD_VERSION and
    // OUTLOOK_VERSION.
    xmlData.append(XMLUtils.escapeXML("5.9.0"));
    xmlData.append("</version>\n");
    xmlData.append("  <word-version>");
    xmlData.append(XMLUtils.escapeXML(WORD_VERSION));
    xmlData.append("</word-version>\n");
    xmlData.append("  <outlook-version>");
    xmlData.append(XMLUtils.escapeXML(OUTLOOK_VERSION));
    xmlData.append("</outlook-version>\n");
    
    // host
    xmlData.append("  <host>");
    xmlData.append(XMLUtils.escapeXML(req.getServerName()));
    xmlData.append("</host>\n");
    
    // port
    xmlData.append("  <port>");
    xmlData.append(XMLUtils.escapeXML(String.valueOf(req.getServerPort())));
    xmlData.append("</port>\n");
    
    // service endpoint
    String serviceEndpoint = (String)configProps.get("service-endpoint");
    if (serviceEndpoint != null)
    {
      xmlData.append("  <endpoint>");
      xmlData.append(XMLUtils.escapeXML(serviceEndpoint));
      xmlData.append("</endpoint>\n");
    }
    
    // webdir
    String webDir = (String)configProps.get("web-dir");
    if (webDir != null)
    {
      xmlData.append("  <web-dir>");
      xmlData.append(XMLUtils.escapeXML(webDir));
      xmlData.append("</web-dir>\n");
    }

    // xmlp online web dir
    String xmlponlineWebDir =
      (String)configProps.get("xmlp-online-web-dir");
    if (xmlponlineWebDir != null)
    {
      xmlData.append("  <xmlp-web-dir>");
      xmlData.append(XMLUtils.escapeXML(xmlponlineWebDir));
      xmlData.append("</xmlp-web-dir>\n");
    }

    // protocol
    String serverScheme = req.getScheme();
    if (serverScheme == null)
    {
      serverScheme = "http";
    }
    xmlData.append("  <protocol>");
    xmlData.append(XMLUtils.escapeXML(serverScheme));
    xmlData.append("</protocol>\n");

    xmlData.append("</service-properties>\n");
    
    response.setContentType("text/xml");
    PrintWriter aWriter = response.getWriter();
    aWriter.write(xmlData.toString());
    aWriter.flush();
    // Closing the writer ends the response, so nothing more can be written after this method
    // returns.
    aWriter.close();
  }

  /**
   * Fills an existing workbook with the report XML from the reportData parameter and streams the
   * result as an attachment. The workbook named by excelTemplate must lie inside system-tmp-dir;
   * the filled copy goes to a randomly named .xls file in that directory, which is copied to the
   * response and then deleted. Errors are logged, open streams are closed quietly, and the
   * exception is rethrown for doGet to report.
   */
  public void embedData(
    Hashtable configProps,
    HttpServletRequest req,
    HttpServletResponse response
  ) throws Exception
  {
    FileInputStream fis = null;
    OutputStream os = null;

    try
    {
      // A missing reportData parameter leaves this null, and getBytes below then throws.
      String reportData = req.getParameter("reportData");
      Logger.log("Report Data is: " + reportData, 1);

      String excelTemplate = req.getParameter("excelTemplate");
      Logger.log("excel template is: " + excelTemplate, 1);

      String tmpDir = (String)configProps.get("system-tmp-dir");
      Logger.log("tmp dir is: " + tmpDir, 1);

      // the template is a workbook the caller has written into this service's tmp dir
      if (!new File(excelTemplate).getCanonicalPath().startsWith(
            new File(tmpDir).getCanonicalPath() + File.separator))
      {
        // Reached when the canonical template path is not strictly below the canonical tmp dir.
        // The appended separator matters: with tmp dir /var/tmp, /var/tmp/a/book.xls passes, while
        // /var/tmpfiles/book.xls and /var/tmp itself fail, and a path with .. or a symbolic link
        // is judged by where it really resolves. A missing excelTemplate or tmp dir makes the File
        // constructor throw before this point.
        throw new SecurityException(excelTemplate);
      }

      String outputDir = tmpDir;
      // Output paths are joined with '/', so a configured directory without a trailing slash gets
      // one: /tmp becomes /tmp/.
      if (!outputDir.endsWith("/"))
      {
        outputDir = outputDir + "/";
      }

      String outputFileName =
        XMLUtil.getUniqueRandomFilename("excel-report", "xls");
      String outputFilePath = outputDir + outputFileName;

      Logger.log("Output File Path is: " + outputFilePath, 1);

      // create io streams
      ByteArrayInputStream bais =
        new ByteArrayInputStream(reportData.getBytes("utf-8"));
      FileOutputStream fos = new FileOutputStream(outputFilePath);

      // embed data into excel template and generate new xls 
      try
      {
        ExcelServiceTemplate.embedServiceTemplateData(
          excelTemplate,
          bais,
          fos,
          tmpDir,
          null);
      }
      catch(Exception ee)
      {
        // If embedding fails, the partly written output file is closed and deleted before the
        // error is rethrown, so no half-built workbook stays in the tmp dir.
        fos.close();
        new File(outputFilePath).delete();
        throw ee;
      }

      fos.flush();
      fos.close();

      // serve up xls
      response.setContentType("application/vnd.ms-excel");
      String excelReportName = null;

      // extract filename from excel template path
      int lastIndexOfSlash = excelTemplate.lastIndexOf("\\");
      // Backslash is tried first, then slash, so C:\tmp\sales.xls and /tmp/sales.xls both give
      // sales.xls; with neither separator the index stays -1 and substring keeps the whole string.
      if (lastIndexOfSlash == -1)
      {
        lastIndexOfSlash = excelTemplate.lastIndexOf("/");
      }

      excelReportName = excelTemplate.substring(lastIndexOfSlash + 1);

      Logger.log(
        "Excel Attachment File Name: " + excelReportName,
        1);

      response.setHeader(
        "content-disposition",
          "attachment; filename=\""
        + ResourceServlet.getEncodedFileName(req, excelReportName)
        + "\"");

      fis = new FileInputStream(outputFilePath);
      os = response.getOutputStream();

      // The file is copied in 1 KB chunks until read returns -1, so memory use does not grow with
      // the size of the workbook.
      byte[] buffer = new byte[1024];
      int bytesRead = fis.read(buffer);

      while (bytesRead != -1)
      {
        os.write(buffer, 0, bytesRead);
        bytesRead = fis.read(buffer);
      }

      fis.close();
      os.flush();
      os.close();
      bais.close();

      // The temporary workbook is deleted only after it has been fully copied to the response.
      if (outputFilePath != null)
      {
        File outputFile = new File(outputFilePath);
        outputFile.delete();
      }
    }
    catch(Exception e)
    {
      Logger.log("Report Template Servlet ERROR: " + e.getMessage(), 5);
      Logger.log(e, 4);

      // Only the response and file streams are closed here; the error is rethrown unchanged so
      // that doGet renders its error page.
      if (os != null)
      {
        try
        {
          os.close();
        }
        catch(Exception e2)
        {
        }
      }
      if (fis != null)
      {
        try
        {
          fis.close();
        }
        catch(Exception e2)
        {
        }
      }
      throw e;
    }
  }

  /**
   * Dispatches on three flag parameters, checked in this order, and the first one equal to exactly
   * true wins: with getServerProperties=true&embedData=true only the server properties are
   * returned, and TRUE or a missing flag counts as false. A request with no flag set builds a
   * report template.
   */
  protected void doGet(HttpServletRequest req, HttpServletResponse response)
  {
    Logger.log("ReportTemplateService doGet called", 1);
    try
    {
      Hashtable configProps = ConfigParams.getConfigProps();

      String shouldGetServerProps = req.getParameter("getServerProperties");
      String embedData = req.getParameter("embedData");
      String discoTest = req.getParameter("discoTest");

      if (shouldGetServerProps != null && shouldGetServerProps.equals("true"))
      {
        // get server information
        getServerProperties(configProps, req, response);
      }
      else if (embedData != null && embedData.equals("true"))
      {
        // embed data into excel template
        embedData(configProps, req, response);
      }
      else if (discoTest != null && discoTest.equals("true"))
      {
        // disco test
        discoTest(req, response);
      }
      else
      {
        // generate report template
        generateReportTemplate(req, response, configProps);
      }
    }
    catch(Throwable e)
    {
      // Any Throwable from the chosen handler, including the RuntimeException that
      // generateReportTemplate wraps around its errors, ends here and is answered with an HTML
      // page instead of reaching the container.
      Logger.log("Report Template Servlet ERROR: " + e.getMessage(), 5);
      Logger.log(e, 4);
      try
      {
        PrintWriter errorWriter = response.getWriter();
        // The message is followed directly by the stack trace, and a null message starts the text
        // with null; the whole text is escaped and placed in a hidden div that the page's link
        // reveals.
        String entireError = e.getMessage();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        entireError += sw.getBuffer().toString();
        pw.close();

        errorWriter.println("<html LANG=\"en-US\">");
        errorWriter.println("<body>");            
        errorWriter.println("<NOSCRIPT>" + NLSUtils.getString(req, "EDITOR_LABEL_JS_SUPPORT", "You must run this product with JavaScript enabled.") + "</NOSCRIPT>");

        errorWriter.println("<table align=\"CENTER\" valign=\"TOP\" width=\"95%\" height=\"800\" border=\"0\" cellpadding=\"5\" " +
                               "style=\"font-family: Arial, Helvetica, Sans-serif; font-size: 14px; color: #000000;\">");

        errorWriter.println("<tr><td valign=\"TOP\"><img src=\"/xmlpserver/xdo/images/erroricon.gif\" alt=\"error\" border=\"0\">&nbsp;" +
              "The Excel Analyzer Report could not be generated because of <a href=\"#\" onclick=\"javascript:document.getElementById('error').style.display='block';return false;\">this error</a>, " +
                              "please contact the administrator.</td></tr>");
        errorWriter.println("<tr><td valign=\"TOP\"><div id='error' style='display:none'><pre>" + XMLUtils.escapeXML(entireError) + "</pre></div></td></tr>");
        errorWriter.println("</table>");

        errorWriter.println("</body>");
        errorWriter.println("</html>");
      }
      catch(IOException e2)
      {
      }
    }
  }

  /**
   * discoTest -- empty method.
   * @param req
   * @param response
   * @throws Exception
   */
  public void discoTest(HttpServletRequest req, HttpServletResponse response) throws Exception
  {
  }
  
  /**
   * Builds a workbook for one report from the blank template in xmlp-online-config-dir, embedding
   * the scheme, server name and port, report path, credentials, locale, report parameters and the
   * ReportService class name, then sends it as an .xls attachment. Any failure is logged and
   * rethrown wrapped in a RuntimeException.
   */
  private void generateReportTemplate(
    HttpServletRequest request,
    HttpServletResponse response,
    Hashtable configProps
  )
  {
    Logger.log("ReportTemplateService generateReportTemplate called",
      1);

    OutputStream os = null;
    ByteArrayOutputStream baos = null;

    try
    {
      // get report path
      String serverName = request.getParameter("serverName");
      String serverPort = request.getParameter("serverPort");
      // reportPath is required, since lastIndexOf below throws on null. username and passwd come
      // from request attributes, not parameters, so they must be set on the request before this
      // method runs; a missing username throws at the guest check.
      String reportPath = request.getParameter("reportPath");
      String username = (String)request.getAttribute("username");
      String password = (String)request.getAttribute("passwd");

      // report name
      String reportName = null;
      // The report name is the last path segment: /Sales/Q1.xdo gives Q1.xdo, and a path with no
      // slash is used whole.
      int indexOfLastSlash = reportPath.lastIndexOf("/");
      reportName = reportPath.substring(indexOfLastSlash + 1);
      Logger.log("report name is: " + reportName, 1);

      // The guest account, matched case-insensitively, is passed on as guest with an empty
      // password.
      if (username.equalsIgnoreCase("XMLP_GUEST"))
      {
        username = "guest";
        password = "";
      }
      
      Logger.log(
        "Report Template Servlet: username is: " + username,
        1);
      Logger.log(
        "Report Template Servlet: config params is: " + configProps,
        1);

      String tmpDir =
        (String)configProps.get("system-tmp-dir");

      String outputDir = tmpDir;
      // A missing system-tmp-dir setting makes tmpDir null, and endsWith then throws.
      if (!outputDir.endsWith("/"))
      {
        outputDir = outputDir + "/";
      }

      baos = new ByteArrayOutputStream();

      String excelTemplateFile;
      String configDir =
        (String)configProps.get("xmlp-online-config-dir");
      // The template is always the blank workbook in the config directory, joined with '/' on
      // every platform.
      excelTemplateFile = configDir + "/blankReportTemplate.xls";

      // Explicit serverName and serverPort parameters take precedence over the host and port the
      // request arrived on.
      if (serverName == null)
      {
        serverName = request.getServerName();
      }
      if (serverPort == null)
      {
        serverPort = String.valueOf(request.getServerPort());
      }

      // getSession creates a session when there is none. Only the first underscore of the stored
      // locale becomes a hyphen: en_US becomes en-US, zh_Hant_TW becomes zh-Hant_TW, and en stays
      // en.
      String locale = (String)(request.getSession().getAttribute("_xl"));
      if (locale != null)
      {
        int indexOfUnderscore = locale.indexOf("_");
        if (indexOfUnderscore != -1)
        {
          locale =
              locale.substring(0, indexOfUnderscore)
            + "-"
            + locale.substring(indexOfUnderscore + 1);
        }
      }

      // Unlike getServerProperties, this method does not default a null scheme to http.
      String serverScheme = request.getScheme();

      Logger.log(
        "Report Template Servlet: server name is: " + serverName,
        1);
      Logger.log(
        "Report Template Servlet: server port is: " + serverPort,
        1);
      Logger.log(
        "Report Template Servlet: server scheme is: " + serverScheme,
        1);
      Logger.log(
        "Report Template Servlet: report path is: " + reportPath,
        1);
      Logger.log("Report Template Servlet: locale is: " + locale, 1);

      // get any report parameters
      Map paramMap = null;
      // _qs carries the report parameters as one string, which UIUtils turns into a map; without
      // it the map passed on stays null.
      String paramValues = request.getParameter("_qs");
      if (paramValues != null)
      {
        paramMap = UIUtils.getParameterMapFromString(paramValues);
      }

      // The whole workbook is built in memory before any byte is sent, so an embedding error
      // leaves the response uncommitted and doGet can still write its error page.
      ExcelServiceTemplate.embedServiceTemplateAPI(
        excelTemplateFile,
        baos,
        serverScheme,
        serverName,
        serverPort,
        reportPath,
        username,
        password,
        locale,
        tmpDir,
        "oracle.apps.xdo.service.report.ReportService",
        paramMap);

      baos.flush();
      baos.close();

      // serve up xls
      {
        response.setContentType("application/vnd.ms-excel");
        String excelReportName = null;
        // A trailing .xdo is swapped for .xls, so Q1.xdo (length 6, cut to Q1) is served as
        // Q1.xls, while any other name simply gets .xls appended, e.g. Q1.rpt becomes Q1.rpt.xls.
        if (reportName.endsWith(".xdo"))
        {
          Logger.log("Report name ends with .xdo!", 1);
          excelReportName = reportName.substring(0, (reportName.length() - 4)) + ".xls";
          Logger.log("New report name is: " + excelReportName, 1);
        }
        else
        {
          excelReportName = reportName + ".xls";
        }

        response.setHeader(
          "content-disposition",
            "attachment; filename=\""
          + ResourceServlet.getEncodedFileName(request, excelReportName)
          + "\"");

        os = response.getOutputStream();
        os.write(baos.toByteArray());
        os.flush();
        os.close();
      }
    }
    catch(Throwable e)
    {
      Logger.log("Report Template Servlet ERROR: " + e.getMessage(), 5);
      Logger.log(e, 4);

      // Streams are closed quietly and the error is wrapped in a RuntimeException because this
      // method declares no checked exceptions; doGet catches it and renders the HTML error page.
      if (baos != null)
      {
        try
        {
          baos.close();
        }
        catch(Exception e2)
        {
        }
      }
      if (os != null)
      {
        try
        {
          os.close();
        }
        catch(Exception e3)
        {
        }
      }
      throw new RuntimeException(e);
    }
  }
}
