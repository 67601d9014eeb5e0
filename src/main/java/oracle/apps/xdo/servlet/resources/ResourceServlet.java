/*
 * Serves a report repository over HTTP, choosing an operation from the "cmd" request parameter and
 * working on resources through one shared ResourceProvider. The operations stream resources to the
 * client, store XML or multipart uploads, list data sources, templates, XLIFF and sample files,
 * and delete, copy or rename resources. They also build an XLIFF file by applying an XSL
 * stylesheet to a report and generate a default RTF layout with DataProcessor. Most handlers
 * URL-decode the path, turn backslashes into slashes and refuse a path containing "../" before
 * touching the provider. Replies are XML fragments, small HTML pages carrying status divs, or raw
 * resource bytes.
 */
package oracle.apps.xdo.servlet.resources;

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
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.fnd.i18n.common.util.MimeUtil;
import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.dataengine.DataProcessor;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.TemporaryStorage;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.metadata.MetaDataStore;
import oracle.apps.xdo.servlet.util.IOUtil;
import oracle.apps.xdo.servlet.util.XMLUtils;
import oracle.apps.xdo.template.fo.util.FOUtility;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Keeps no per-request state in fields, so one instance can serve every command; the provider and
 * the entity resolver are the only members shared by all handlers.
 */
public final class ResourceServlet extends HttpServlet{
   /**
    * Read once, when the servlet instance is created; a provider put into GlobalContext later is
    * not seen by this instance.
    */
   ResourceProvider provider = GlobalContext.getResourceProvider();

   // Resolves every external entity to empty content
   private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
      public InputSource resolveEntity(String publicId, String systemId) {
         return new InputSource(new StringReader(""));
      }
   };

   /**
    * Overriding service rather than doGet or doPost routes every HTTP method to the same dispatch
    * on "cmd".
    */
   @Override
  public void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

    // Has to come before the first getParameter call; once the container has parsed parameters, a
    // later encoding change is ignored and non-ASCII paths would decode wrongly.
    request.setCharacterEncoding("UTF-8");

    // Default for the XML replies; load, save, saveSample, extractXLIFF and getResource replace it
    // with their own content type.
    response.setContentType("text/xml; charset=UTF-8");
    response.setHeader("Cache-Control", "no-cache");
    response.setHeader("Pragma", "no-cache");
    // An Expires date of 0 is the epoch, which is already in the past, so the reply counts as
    // expired at once; extractXLIFF and load blank the two headers above on https, but this one
    // stays.
    response.setDateHeader("Expires", 0);

    // set debug level
    String val = GlobalContext.getProperty("DEBUG_LEVEL");
    // Used when DEBUG_LEVEL is unset or matches none of the three words; the match ignores case,
    // so "Error" gives 5 and "verbose" keeps 4.
    int debugLevel = 4;
    if (val != null) {
       if (val.equalsIgnoreCase("debug")) {
          debugLevel = 1;
       }
       else if (val.equalsIgnoreCase("error")) {
          debugLevel = 5;
       }
       else if (val.equalsIgnoreCase("event")) {
          debugLevel = 3;
       }
    }
    // The logger level is global and is reset on every request, so it follows whatever DEBUG_LEVEL
    // holds at the time of the latest request.
    Logger.setLevel(debugLevel);

    // An unrecognised cmd matches no branch and ends with an empty XML reply.
    String cmd = request.getParameter("cmd");
    // A missing cmd behaves like "xdo"; within it "f" wins over "s", so a request that carries
    // both only loads.
    if (cmd == null || cmd.equals("xdo")) {
       String resourcePath = request.getParameter("f");
       if (resourcePath != null && resourcePath.trim().length() > 0) {
          load(request, response);
          return;
       }
       resourcePath = request.getParameter("s");
       if (resourcePath != null && resourcePath.trim().length() > 0) {
          xdosave(request, response);
          return;
       }
       // With neither "f" nor "s" present, nothing is written beyond the headers.
       return;

    } else if (cmd.equals("get")) {
       getResource(request, response);

    } else if (cmd.equals("ds")) {
       getDataSources(request, response);

    } else if (cmd.equals("tmpllist")) {
       getTemplateList(request, response);

    } else if (cmd.equals("xlflist")) {
       getXLIFFList(request, response);

    } else if (cmd.equals("samplelist")) {
       getSampleList(request, response);

    } else if (cmd.equals("up")) {
       save(request, response);

    } else if (cmd.equals("upsample")) {
      saveSample(request, response);

    } else if (cmd.equals("del")) {
       delete(request, response);

    } else if (cmd.equals("copy") || cmd.equals("rename")) {
       // Both commands share one handler, and the boolean picks the copy branch or one of the two
       // rename branches inside it.
       copyOrRename(request, response, cmd.equals("copy"));

    } else if (cmd.equals("xliff")) {
       extractXLIFF(request, response);

    } else if (cmd.equals("autolayout")) {
       createAutoLayout(request, response);

    } else if (cmd.equals("outputType")) {
       getDefaultOutputType(request, response);
    }
  }

// Extract XLIFF file;
  private void extractXLIFF(HttpServletRequest request,
                           HttpServletResponse response) throws IOException {
    String resourcePath = request.getParameter("f");
    if (resourcePath != null && resourcePath.trim().length() > 0) {
      String scheme = request.getScheme();

      if (scheme.equalsIgnoreCase("https")) {
          response.setHeader("Cache-Control", "");
          response.setHeader("Pragma", "");
      }

      // Backslashes become slashes before the "../" test, so "..\\" is rejected too.
      String currentPath = URLDecoder.decode(resourcePath.trim(), "UTF-8");
      currentPath = currentPath.replaceAll("\\\\", "/");

      if (currentPath.indexOf("../") != -1) {
        throw new IOException("Not allow to access this path. " + currentPath);
      }

      Resource resource = provider.getResource(currentPath);
      String name = resource.getDisplayName();
      InputStream xmlStream = resource.getInputStream();

      String xmldir = getServletContext().getRealPath("/xml");
      // The stylesheet comes from the web application's own /xml directory on disk, not from the
      // provider.
      InputStream xslStream = new FileInputStream(new File(xmldir, "xdo_xliff.xsl"));

      // FOUtility applies xdo_xliff.xsl to the report XML, and generateFO returns the transformed
      // result as a stream.
      FOUtility fou = new FOUtility();
      fou.setXml(xmlStream);
      fou.setXsl(xslStream);

        InputStream is = null;
     try {
        is = fou.generateFO();
        // Both inputs are closed as soon as the transform is done; the finally block closes them
        // again through IOUtil.
        xmlStream.close();
        xslStream.close();
        // The download name is the resource's display name plus ".xlf", encoded for the user agent
        // by getEncodedFileName.
        String fname = getEncodedFileName(request, name + ".xlf");
        response.setContentType("application/download");
        response.setHeader("Content-Disposition", "attachment; filename=\"" +
                           fname + "\"");

        // Save XLIFF file into the repository
        int idx = currentPath.lastIndexOf(".xdo");
        String xliffPath = currentPath.substring(0, idx) + ".xlf";
        // The XLIFF is stored next to the report first and then read back from the repository, so
        // the client receives the stored copy.
        provider.writeResource(xliffPath, is);
        is.close();
        is = provider.getResource(xliffPath).getInputStream();
        OutputStream os = response.getOutputStream();
        try {
           int ch;
           while ((ch = is.read()) != -1) {
              os.write(ch);
           }
        }
        catch (IOException e) {
           throw e;
        }
        finally {
           try {
              os.close();
           }
           catch (Exception ee) {
              // do nothing
           }
        }
     }
     catch (XDOException e) {
        // Failures from generateFO reach the caller as an IOException that carries the
        // XDOException's text.
        e.printStackTrace();
        throw new IOException(e.toString());
     }
     finally {
        IOUtil.closeInputStream(xmlStream);
        IOUtil.closeInputStream(xslStream);
        IOUtil.closeInputStream(is);
     }
    }
  }

   // Create Auto layout template
   private void createAutoLayout(HttpServletRequest request,
                                 HttpServletResponse response) throws IOException,ServletException {
     // "f" names the folder that will hold the new layout, and "n" is the base name for its .rtf
     // file.
     String resourcePath = request.getParameter("f");
     String basename = request.getParameter("n");
     if (resourcePath != null && resourcePath.trim().length() > 0) {
       String currentPath =
          URLDecoder.decode(resourcePath.trim(), "UTF-8");
       currentPath = currentPath.replaceAll("\\\\", "/");
       // The trailing slash lets "currentPath + fname" below form a child path and gives
       // getChildren a folder path.
       if (!(currentPath.endsWith("/")))
         currentPath += "/";

       if (currentPath.indexOf("../") != -1) {
         throw new IOException("Not allow to access this path. " + currentPath);
       }
       if (basename != null) {
         String layoutBase = basename.replaceAll("\\\\", "/");
         // The base name has to be a single name: after backslashes are turned into slashes, any
         // slash or "../" is refused.
         if (layoutBase.indexOf("../") != -1 || layoutBase.indexOf('/') != -1) {
           throw new IOException("Not allow to access this path. " + basename);
         }
       }

          // The body is XML whose root is either <sql>, with a dataSourceRef attribute and the
          // query as its first child, or <dataTemplate>.
          InputStream is = request.getInputStream();
          InputStream templateIS = null;
          OutputStream templateOS = null;
          File tempFile = null;
          DataSource ds = null;
          Connection conn = null;

        try{
            DOMParser xmlParser = new DOMParser();
            // Keeping CDATA as its own node is what lets the cast below take the <sql> query as a
            // CDATASection.
            xmlParser.retainCDATASection(true);
            xmlParser.setEntityResolver(NO_EXTERNAL_ENTITIES);
            xmlParser.parse(is);
            XMLDocument xml = xmlParser.getDocument();
            xml.setEncoding("utf-8");

            // Write to template
            Element root = xml.getDocumentElement();
            // If TemporaryStorage returns null, no layout is produced and the FileInputStream on
            // the null file below throws, which reaches the caller as a ServletException.
            tempFile = TemporaryStorage.getFile();
            if (tempFile != null) {
              templateOS = new FileOutputStream(tempFile);
              DataProcessor dp = new DataProcessor();
              // Any other root name writes nothing, so the temporary file stays empty and an empty
              // .rtf is stored under the chosen name.
              if ("sql".equals(root.getNodeName())) {
                String dataSourceName = root.getAttribute("dataSourceRef");
                DataSourceConfig config = GlobalContext.getConfigProvider().getDataSourceConfig();
                // The name is checked against the secured list before a connection is requested,
                // so no connection is opened for a data source outside that list.
                if (!Arrays.asList(config.getSecuredDataSourceNames()).contains(dataSourceName)) {
                  throw new IOException("Not allow to access this data source. " + dataSourceName);
                }
                ds = config.getDataSource(dataSourceName);
                conn = ds.getConnection();
                dp.setConnection(conn);
                // The first child has to be the CDATA query; whitespace or an element in front of
                // it makes this cast throw ClassCastException.
                CDATASection query = (CDATASection)root.getFirstChild();
                dp.setSql(query.getData());
                dp.writeDefaultLayout(templateOS);
              }
              else if ("dataTemplate".equals(root.getNodeName())) {
                ByteArrayOutputStream datadef = new ByteArrayOutputStream();
                // The parsed document is printed back to bytes in the utf-8 encoding set above and
                // handed to DataProcessor from memory.
                xml.print(datadef);
                datadef.close();
                //Pass data definition in XML to data processor, to use direct feed
                ByteArrayInputStream datadefin = new ByteArrayInputStream(datadef.toByteArray());
                dp.setDataTemplate(datadefin);
                dp.writeDefaultLayout(templateOS);
                datadefin.close();
              }
              // Closed here so the layout is fully written before the same file is read back for
              // storing.
              templateOS.close();
            }

            // Save auto layout template to a file
            String fname = getAutoLayoutName(provider, currentPath, basename);
            templateIS = new FileInputStream(tempFile);
            provider.writeResource(currentPath + fname, templateIS);
            templateIS.close();
            PrintWriter out = response.getWriter();
            // Returns the name actually used, XML-escaped, so the client learns any " (n)" suffix
            // that was added.
            out.write("<layouts><layout>" + XMLUtils.escapeXML(fname) + "</layout></layouts>");

          }catch(Exception e){
            // Every failure, including the IOExceptions raised by the path and data source checks,
            // reaches the caller wrapped in a ServletException.
            throw new ServletException(e);
          }
          finally {
            IOUtil.closeInputStream(is);
            IOUtil.closeInputStream(templateIS);
            IOUtil.closeOutputStream(templateOS);
            TemporaryStorage.close(tempFile);

            // The connection goes back only when one was obtained, which is only on the <sql>
            // branch.
            if (ds != null && conn != null) {
               ds.releaseConnection(conn);
            }
          }
        }
  }

   /**
    * Gets the file names of every child of path (the null filter), sorts them and tries
    * "basename.rtf", then "basename (2).rtf", "basename (3).rtf" and so on until a name is free;
    * for example, with "Sales.rtf" and "Sales (2).rtf" present it returns "Sales (3).rtf". Names
    * are compared as exact, case-sensitive strings.
    */
   private static String getAutoLayoutName(ResourceProvider provider, String path, String basename)
      throws IOException {

      Resource[] allChildren =
         provider.getChildren(path, null);
      String[] childNames = new String[allChildren.length];
      for (int iLoop = 0; iLoop < allChildren.length; iLoop++) {
         childNames[iLoop] = allChildren[iLoop].getFileName();
      }

      if (childNames.length > 0) {
         // binarySearch gives reliable answers only on a sorted array; an empty array can skip the
         // sort and simply never matches.
         Arrays.sort(childNames);
      }

      String layoutName = basename + ".rtf";
      int suffix = 2;

      while (Arrays.binarySearch(childNames, layoutName) >= 0) {
         layoutName = basename + " (" + suffix + ")" + ".rtf";
         suffix++;
      }

      return layoutName;
   }

   /**
    * User agents whose header contains "IE" anywhere get the name URL-encoded in UTF-8 with each
    * '+' turned into "%20", since URLEncoder writes spaces as '+'; "My Report.xlf" becomes
    * "My%20Report.xlf". Every other agent gets a MIME encoded-word in "B" (base64) form from
    * MimeUtil.
    */
   public static String getEncodedFileName(HttpServletRequest request, String fileName)
      throws IOException {
    String encodedFile = null;
    String userAgent = request.getHeader("User-Agent");

    if (userAgent.indexOf("IE") != -1) {
      encodedFile = URLEncoder.encode(fileName, "UTF-8");
      StringBuffer sbuf = new StringBuffer();
      for (int i = 0; i < encodedFile.length(); i++) {
        char ch = encodedFile.charAt(i);
        if (ch == '+') {
          sbuf.append("%20");
        } else {
          sbuf.append(ch);
        }
      }
      encodedFile = sbuf.toString();
    } else {
      encodedFile = MimeUtil.encodeHeader(fileName, "UTF-8", "B");
    }

    return encodedFile;
  }

  private void load(HttpServletRequest request,
                    HttpServletResponse response) throws IOException {
    String type = request.getParameter("t");
    String resourcePath = request.getParameter("f");
    // The content type is looked up from the raw "f" value, before it is decoded or checked for
    // null.
    response.setContentType(getServletContext().getMimeType(resourcePath));

    if (resourcePath != null && resourcePath.trim().length() > 0) {
      String currentPath =
         URLDecoder.decode(resourcePath.trim(), "UTF-8");
      currentPath = currentPath.replaceAll("\\\\", "/");

      if (currentPath.indexOf("../") != -1) {
        throw new IOException("Not allow to access this path. " + currentPath);
      }

      // With "t" equal to "bin" the reply becomes an attachment download; otherwise the bytes are
      // served inline with the looked-up MIME type.
      if (type != null && type.equals("bin")) {
          String scheme = request.getScheme();

          if(scheme.equalsIgnoreCase("https")) {
              response.setHeader("Cache-Control", "");
              response.setHeader("Pragma", "");
          }

        // Keeps only the last path segment for the download name, e.g. "/Sales/Q1/layout.rtf"
        // gives "layout.rtf".
        String fname = currentPath;
        if (fname.lastIndexOf("/") != -1)
          fname = fname.substring(fname.lastIndexOf("/") + 1);
        fname = getEncodedFileName(request, fname);
        response.setContentType("application/download");
        response.setHeader("Content-Disposition", "attachment; filename=\"" +
                           fname + "\"");
      }
      Resource resource = provider.getResource(currentPath);
      if (resource == null) {
        // By this point the headers, and on the "bin" path the attachment name, are already set on
        // the response.
        throw new IOException("Resource not found");
      }
      InputStream is = resource.getInputStream();

      OutputStream os = response.getOutputStream();
      try {
          int ch;
          while ((ch = is.read()) != -1) {
              os.write(ch);
          }
      } catch (IOException e) {
          throw e;
      } finally {
          // Both streams are closed even when copying fails; errors while closing are dropped.
          try {
              IOUtil.closeInputStream(is);
              os.close();
          } catch (Exception ee) {
              // do nothing
         }
      }
    }
  }

  /**
   * Stores the request body under the path in "s" only after it parses as XML, and saves the
   * document printed again in utf-8 rather than the raw upload. Each failure replies with a Failed
   * status instead of throwing.
   */
  private void xdosave(HttpServletRequest request,HttpServletResponse response)
     throws IOException {
    String resourcePath = request.getParameter("s");
    if (resourcePath != null && resourcePath.trim().length() > 0) {
      PrintWriter out = response.getWriter();
      String currentPath = URLDecoder.decode(resourcePath.trim(), "UTF-8");
      currentPath  = currentPath.replaceAll("\\\\", "/");
      // Unlike load, a path with "../" is answered with a Failed status rather than an exception.
      if (currentPath.indexOf("../") != -1) {
        out.print("<status>Failed</status>");
        return;
      }

      DOMParser xmlParser = new DOMParser();
    // Keep CDATASection tag as is
      xmlParser.retainCDATASection(true);
      xmlParser.setEntityResolver(NO_EXTERNAL_ENTITIES);

      InputStream is = request.getInputStream();
      try{
        xmlParser.parse(is);
        XMLDocument xml = xmlParser.getDocument();
        xml.setEncoding("utf-8");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        xml.print(baos);
        baos.close();
        is.close();

        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        provider.writeResource(currentPath, bais);
        bais.close();

      }catch(XMLParseException e){
        out.print("<status>Failed</status>");
        e.printStackTrace();
        return;
      }catch(SAXException e){
        out.print("<status>Failed</status>");
        e.printStackTrace();
        return;
      }catch(IOException e){
        out.print("<status>Failed</status>");
        e.printStackTrace();
        return;
      }
      MetaDataStore.updateReportMetaData(currentPath);

      out.print("<status>OK</status>");
    }
  }

  private void getDataSources(HttpServletRequest request,
                              HttpServletResponse response)
      throws IOException {
    // "f" picks the secured file data sources and "o" the OLAP ones; any other value, including
    // none, lists the general secured data sources.
    String type = request.getParameter("type");
    DataSourceConfig dsConfig =
       GlobalContext.getConfigProvider().getDataSourceConfig();
    String names [];
    if ("f".equals(type)) {
       names = dsConfig.getSecuredFileDataSourceNames();
    }
    else if ("o".equals(type)) {
       names = dsConfig.getSecuredOlapDataSourceNames();
    }
    else {
       names = dsConfig.getSecuredDataSourceNames();
    }
    PrintWriter out = response.getWriter();
    out.print("<datasources>\n");
    for (int i = 0; i < names.length; i++) {
      out.print("<datasource>" + XMLUtils.escapeXML(names[i]) + "</datasource>\n");
    }
    out.print("</datasources>\n");
  }

  // Get template list: reads file list from the specified directory
  private void getTemplateList(HttpServletRequest request,
                               HttpServletResponse response) throws IOException {
     // The writer is taken before "f" is checked, so an empty "f" gives an empty reply with no
     // <templates> element.
     PrintWriter out = response.getWriter();

     String resourcePath = request.getParameter("f");
     if (resourcePath != null && resourcePath.trim().length() > 0) {
        String currentPath =
                URLDecoder.decode(resourcePath.trim(), "UTF-8");
        // The short array filters the children by the type code 3; getXLIFFList uses 4 in the same
        // place.
        Resource[] templates = provider.getChildren(currentPath,
                                                    new short[]{3});
        out.print("<templates>\n");
        for (int i = 0; i < templates.length; i++) {
           Resource tmpl = templates[i];
           String path = tmpl.getAbsolutePath();
           // Keeps the text after the last '/', e.g. "/Sales/Q1/layout.rtf" gives "layout.rtf"; a
           // path without '/' stays whole, since -1 + 1 is 0.
           path = path.substring(path.lastIndexOf('/') + 1);
           out.print("<template>" + XMLUtils.escapeXML(path) + "</template>\n");
        }
        out.print("</templates>\n");
     }
  }

  // Get xliff list: reads file list from the specified directory
  private void getXLIFFList(HttpServletRequest request,
                               HttpServletResponse response) throws IOException {
     PrintWriter out = response.getWriter();
     String resourcePath = request.getParameter("f");
     if (resourcePath != null && resourcePath.trim().length() > 0) {
         String currentPath =
                 URLDecoder.decode(resourcePath.trim(), "UTF-8");
          // Same listing as getTemplateList, but filtered by type code 4 and wrapped in <xliffs>.
          Resource[] templates = provider.getChildren(currentPath,new short[]{4});
        out.print("<xliffs>\n");
        for (int i = 0; i < templates.length; i++) {
           Resource tmpl = templates[i];
           String path = tmpl.getAbsolutePath();
           path = path.substring(path.lastIndexOf('/') + 1);
           out.print("<xliff>" + XMLUtils.escapeXML(path) + "</xliff>\n");
        }
        out.print("</xliffs>\n");
     }
  }

   private void getDefaultOutputType(HttpServletRequest request,
                              HttpServletResponse response) throws IOException {
    PrintWriter out = response.getWriter();
    out.print("<outputFormats>\n");
    // OUTPUT_FORMAT is a comma-separated list, e.g. "pdf,rtf,html" gives three <outputFormat>
    // elements.
    String outputFormats = GlobalContext.getProperty("OUTPUT_FORMAT");
    if (outputFormats != null && !"".equals(outputFormats)) {
      // StringTokenizer skips empty tokens but does not trim, so "pdf,,rtf" gives two elements and
      // "pdf, rtf" gives " rtf" with its space.
      StringTokenizer st = new StringTokenizer(outputFormats, ",");
      while (st.hasMoreTokens()) {
        out.print("<outputFormat>" + st.nextToken() + "</outputFormat>\n");
      }
    }
    out.print("</outputFormats>\n");
  }
  
  private void getSampleList(HttpServletRequest request,
                             HttpServletResponse response)
      throws IOException {
   PrintWriter out = response.getWriter();
   String resourcePath = request.getParameter("f");
   if (resourcePath != null && resourcePath.trim().length() > 0) {
      String currentPath =
         URLDecoder.decode(resourcePath.trim(), "UTF-8");
     if (!(currentPath.endsWith("/")))
       currentPath += "/";

     // Only the fixed name xdo_sample_data.xml is checked, so the list holds that one entry or is
     // empty.
     Resource sample = provider.getResource(currentPath + "xdo_sample_data.xml");
     out.print("<samples>\n");
     if (sample != null) {
       out.print("<sample>" + "xdo_sample_data.xml" + "</sample>\n");
       }
     out.print("</samples>\n");
   }
 }

 /**
  * Reads the header lines of one multipart part, each ended by CRLF. It returns folder plus file
  * name when the blank line after a file part's headers is reached, and "" for a part without a
  * filename. It returns null at the closing boundary or at end of stream, and "" when a line
  * shorter than two bytes ends the loop.
  */
 private String readMultiTypeHeader(ServletInputStream is,
                                    String boundary,
                                    String currentPath) throws IOException{
   byte[] buf = new byte[2048];
   int size = 0;
   String line = null, fileName = null, path = "";
   while ((size = is.readLine(buf, 0, buf.length)) >= 2) {
     // readLine keeps the CRLF, and size - 2 removes it from the decoded line.
     line = new String(buf, 0, size - 2, "utf-8");
     if (line.startsWith("Content-Disposition:") &&
         line.indexOf("filename=") != -1) {
       // Skips the opening quote after "filename=" and drops the last character, the closing
       // quote: filename="a.rtf" gives a.rtf.
       fileName =
           line.substring(line.indexOf("filename=") + "filename=".length() + 1,
                          line.length() - 1);

       // Ignore a Windows drive path in the filename
       int pos = fileName.indexOf(':');
       // A colon in second place plus a backslash marks a drive path: "C:\\dir\\a.rtf" becomes
       // "/dir/a.rtf" here and "a.rtf" after getName.
       if (pos == 1 && fileName.indexOf('\\') != -1) {
         fileName = fileName.replace('\\', '/');
         fileName = fileName.substring(pos + 1);
       }

       // Strip path and keep the filename only
       File file = new File(fileName);
       // File.getName splits only on the server's own separator, which is why backslashes are
       // turned into slashes first.
       fileName = file.getName();

       // Set file path
       path = currentPath + fileName;
     }
     else if (line.length() == 0) {

       return path;
     }
     else if (line.startsWith(boundary + "--")) { //End Of file data reading
       return null;
     }
   }
   // A readLine result of -1 means end of stream.
   if (size == -1)
     return null;
   return "";
  }


  /**
   * Stores each file part of a multipart upload under the folder given in "p" and answers with an
   * HTML page: a leading <div>0</div>, then 100 on success or -1 on failure. A rejected path
   * writes -1 and closes the page early.
   */
  private void save(HttpServletRequest request, HttpServletResponse response)
     throws IOException {
    String resourcePath = request.getParameter("p");
    String resultCode = "100";

    response.setContentType("text/html; charset=UTF-8");

    PrintWriter out = response.getWriter();
    out.println("<html LANG=\"en-US\"><body>");
    out.println("<div>0</div>");
    try {
       if (resourcePath != null && resourcePath.trim().length() > 0) {
          String currentPath = URLDecoder.decode(resourcePath.trim(), "UTF-8");
          currentPath = currentPath.replaceAll("\\\\", "/");
          // Check access is causing security violation
          if (currentPath.indexOf("../") != -1) {
             out.println("<div>-1</div>");
             out.println("</body></html>");
             return;
          }

          if (!(currentPath.endsWith("/")))
             currentPath += "/";

          // Read data from multitype input
          ServletInputStream is = request.getInputStream();
          String contentType = request.getHeader("content-type");
          // Body delimiters are the header's boundary with "--" in front: "multipart/form-data;
          // boundary=XyZ" gives "--XyZ". Everything after "boundary=" is taken as it stands.
          String boundary =
             "--" + contentType.substring(contentType.indexOf("boundary=") +
                                          "boundary=".length());
          String resPath = null;
          StringBuffer sbuf = null;
          byte[] buf = new byte[2048];
          int size = 0;
          while ((resPath = readMultiTypeHeader(is, boundary, currentPath)) != null) {
             // Save data to repository
             if (resPath.length() > 0) {
                if (resPath.indexOf("../") != -1) {
                   out.println("<div>-1</div>");
                   out.println("</body></html>");
                   return;
                }
                sbuf = new StringBuffer();
                while ((size = is.readLine(buf, 0, buf.length)) > 0) {
                   // ISO-8859-1 maps each byte to one char, so getBytes("iso-8859-1") below
                   // restores the uploaded bytes exactly, binary files included.
                   String line = new String(buf, 0, size, "iso-8859-1");
                   // This line is either the next part's delimiter or the closing one; it is used
                   // up here, so the next readMultiTypeHeader call starts with the next part's
                   // headers or reaches end of stream.
                   if (line.startsWith(boundary))
                      break;
                   else
                      sbuf.append(line);
                }
                // Remove "\r\n"
                String data = sbuf.toString();
                // The CRLF in front of a delimiter belongs to the delimiter, not the file; a part
                // holding fewer than two characters makes substring throw, and the reply is -1.
                data = data.substring(0, data.length() - 2);
                ByteArrayInputStream bais =
                   new ByteArrayInputStream(data.getBytes("iso-8859-1"));
                provider.writeResource(resPath, bais);
                bais.close();
             }
          }
       }
    } catch (Exception e) {
       // Parts written before the failure stay in the repository.
       resultCode = "-1";
    }
    out.println("<div>" + resultCode + "</div>");
    out.println("</body></html>");
  }
  /**
   * Follows the same multipart flow as save, but each file part is written to xdo_sample_data.xml
   * in the folder; the uploaded filename only marks the part as a file.
   */
  private void saveSample(HttpServletRequest request, HttpServletResponse response)
      throws IOException {
     String resourcePath = request.getParameter("p");
     String resultCode = "100";
     response.setContentType("text/html; charset=UTF-8");

     PrintWriter out = response.getWriter();
     out.println("<html LANG=\"en-US\"><body>");
     out.println("<div>0</div>");
     try {
        if (resourcePath != null && resourcePath.trim().length() > 0) {
           String currentPath = URLDecoder.decode(resourcePath.trim(), "UTF-8");
           currentPath = currentPath.replaceAll("\\\\", "/");
           // Check access is causing security violation
           if (currentPath.indexOf("../") != -1) {
              out.println("<div>-1</div>");
              out.println("</body></html>");
              return;
           }

           if (!(currentPath.endsWith("/")))
              currentPath += "/";

           // Read data from multitype input
           ServletInputStream is = request.getInputStream();
           String contentType = request.getHeader("content-type");
           String boundary =
              "--" + contentType.substring(contentType.indexOf("boundary=") +
                                           "boundary=".length());
           String resPath = null;
           StringBuffer sbuf = null;
           byte[] buf = new byte[2048];
           int size = 0;
           while ((resPath = readMultiTypeHeader(is, boundary, currentPath)) != null) {
              // Save data to repository
              if (resPath.length() > 0) {
                 if (resPath.indexOf("../") != -1) {
                    out.println("<div>-1</div>");
                    out.println("</body></html>");
                    return;
                 }
                 sbuf = new StringBuffer();
                 while ((size = is.readLine(buf, 0, buf.length)) > 0) {
                    String line = new String(buf, 0, size, "iso-8859-1");
                    if (line.startsWith(boundary))
                       break;
                    else
                       sbuf.append(line);
                 }

                 // Remove "\r\n"
                 String data = sbuf.toString();
                 data = data.substring(0, data.length() - 2);
                 ByteArrayInputStream bais =
                    new ByteArrayInputStream(data.getBytes("iso-8859-1"));
                 provider.writeResource(currentPath + "xdo_sample_data.xml", bais);
                 bais.close();
              }
           }
        }
     } catch (Exception e) {
        resultCode = "-1";
     }
     out.println("<div>" + resultCode + "</div>");
     out.println("</body></html>");
    }


  private void delete(HttpServletRequest request,
                      HttpServletResponse response) throws IOException {
   String resourcePath = request.getParameter("f");
   // "f" is required; the path is decoded and checked, but unlike the other handlers a rejected
   // path throws the unchecked SecurityException.
   String currentPath = URLDecoder.decode(resourcePath.trim(), "UTF-8");
      currentPath = currentPath.replaceAll("\\\\", "/");
      // Check access is causing security violation
      if (currentPath.indexOf("../") != -1) {
         throw new java.lang.SecurityException("Not allow to access this path. " + currentPath);
      }
      provider.deleteResource(currentPath);

      // Delete .map file when delete .pdf
      if (currentPath.endsWith(".pdf")) {
        // Swaps the last three characters for "map", so "/Forms/w2.pdf" also deletes
        // "/Forms/w2.map".
        String mapPath = new StringBuffer(currentPath)
                                 .replace(currentPath.length() - 3,
                                          currentPath.length(), "map").toString();
        provider.deleteResource(mapPath);
      }

      PrintWriter out = response.getWriter();
      out.println("<html LANG=\"en-US\"><body>");
      out.println("<div>OK</div>");
      out.println("</body></html>");
  }


  /**
   * Adding a slash at both ends lets a ".." segment match at the start, middle or end, and only
   * whole segments count: "../x" and "a/.." match, while "a..b/c" does not.
   */
  private static boolean hasParentSegment(String path) {
    return ("/" + path.replace('\\', '/') + "/").indexOf("/../") != -1;
  }

  // Copies a report (f its .xdo) or a folder into the folder "to", or renames it to "to"
  private void copyOrRename(HttpServletRequest request,
                          HttpServletResponse response, boolean copy) throws IOException {
    String currentPath = URLDecoder.decode(request.getParameter("f").trim(), "UTF-8");
    String to = URLDecoder.decode(request.getParameter("to").trim(), "UTF-8");
    // The message names "f" even when it is "to" that contains the parent segment.
    if (hasParentSegment(currentPath) || hasParentSegment(to)) {
      throw new IOException("Not allow to access this path. " + currentPath);
    }
    boolean report = currentPath.endsWith(".xdo");
    // For a report the folder holding its .xdo is used: "/Sales/Q1/Q1.xdo" gives "/Sales/Q1".
    String folder = report ? currentPath.substring(0, currentPath.lastIndexOf('/')) : currentPath;
    // For a rename, the new path is a sibling of that folder: folder "/Sales/Q1" with "to" equal
    // to "Q2" gives "/Sales/Q2".
    String newPath = folder.substring(0, folder.lastIndexOf('/') + 1) + to;
    if (copy) {
      provider.copy(folder, to);
      // A copy lands inside "to": "/Archive" with folder "/Sales/Q1" gives "/Archive/Q1", and a
      // "to" of "/" gives "/Q1", which avoids a double slash.
      newPath = ("/".equals(to) ? "" : to) + folder.substring(folder.lastIndexOf('/'));
    } else if (report) {
      provider.renameReport(currentPath, to);
    } else {
      provider.renameFolder(currentPath, to);
    }
    // The reports now under the new path get their titles and descriptions
    Resource[] reports = provider.getDescendantReports(newPath, Integer.MAX_VALUE);
    // Metadata is refreshed one report at a time, using each descendant's absolute path.
    for (int i = 0; i < reports.length; i++)
      MetaDataStore.updateReportMetaData(reports[i].getAbsolutePath());

    PrintWriter out = response.getWriter();
    out.println("<html LANG=\"en-US\"><body>");
    out.println("<div>OK</div>");
    out.println("</body></html>");
  }


  private void getResource(HttpServletRequest request,
                           HttpServletResponse response) throws IOException {
    // Unlike the other handlers, "f" is used without URL-decoding; a missing resource ends with an
    // empty reply that keeps the XML content type.
    String resourcePath = request.getParameter("f");
    resourcePath = resourcePath.replaceAll("\\\\", "/");
    // Check access is causing security violation
    if (resourcePath.indexOf("../") != -1) {
      throw new java.io.IOException("Not allow to access this path. " +
                                    resourcePath);
    }

    Resource resource = provider.getResource(resourcePath);
    if (resource == null) {
       return;
    }
    InputStream is = resource.getInputStream();

    ByteArrayOutputStream baos = null;

     String contentType = getServletContext().getMimeType(resourcePath);

    response.setContentType(contentType);

    try {
       baos = new ByteArrayOutputStream();
       int cnt = 0;
       byte[] dat = new byte[8192];
       // read returns -1 only at end of stream, so the whole resource is buffered in memory before
       // anything is sent.
       while ((cnt = is.read(dat)) >= 0) {
          baos.write(dat, 0, cnt);
       }
    }
    catch (IOException e) {
       throw e;
    }
    finally {
       try {
          is.close();
          // Closing a ByteArrayOutputStream has no effect, so its bytes stay readable below.
          baos.close();
       }
       catch (Exception e) {
          // do nothing
       }
    }
    // The length is known only after buffering and has to be set before the body is written and
    // the response committed.
    response.setHeader("Content-Length",
                       Integer.toString(baos.size()));
    OutputStream os = null;
    try {
       os = response.getOutputStream();
       os.write(baos.toByteArray());
    }
    catch (IOException e) {
       // do nothing
    }
    finally {
      try {
         os.close();
      }
      catch (Exception ee) {
         // do nothing
      }
    }
  }
}
