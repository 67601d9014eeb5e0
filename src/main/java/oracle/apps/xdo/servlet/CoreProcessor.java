/*
 * Turns a report's XML data and a layout template into an output document, using a processor
 * picked from a static registry keyed by template type. Each subclass supplies only transform, and
 * this class runs the shared pipeline around it. The static dispatchers treat a null template as
 * "rtf", and when no processor is registered they log instead of throwing. The instance methods
 * spool the XML to a temporary file, answer "xml" and "csv" formats directly, parse the requested
 * locale, build properties with getProperties, then call transform. The interactive path can reuse
 * and fill the document cache, while the scheduled path can also copy the XML data out and
 * digitally sign PDF output.
 */
package oracle.apps.xdo.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.pdf.signature.PDFSignatureUtil;
import oracle.apps.xdo.common.xml.util.XML2CSV;
import oracle.apps.xdo.servlet.config.pki.PKCS12File;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.server.Cache;
import oracle.apps.xdo.servlet.data.server.Entry;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.util.IOUtil;

/**
 * This class is responsible for processing the template to create the document.
 * The two main methods are the <code>generateDocument</code> methods. These
 * methods call the proper <code>CoreProcessor</code> for a given template type.
 * This abstraction allows the servlet to handle multiple template types.
 *
 */
public abstract class CoreProcessor {

  /**
   * Registry of shared processor instances, filled once in the static block; one instance serves
   * every request of its type, so m_tempDir and any other instance state is shared by all those
   * requests.
   */
  private static HashMap s_processors;
  /**
   * Maps an output format name to the byte code passed to transform; "excel" and "mhtml" share a
   * code, and getFOOutputType falls back to the "html" code for names not listed here.
   */
  private static HashMap s_formatMapping = new HashMap(8);
  /**
   * Size in bytes of spooled XML data at or above which scalable XSLT processing is switched on;
   * it is compared against the temporary file length.
   */
  private static final int DEFAULT_REPORT_SCALABLE_THRESHOLD = 10000000;
  private static final String CSV_DELIMITER = "csv-delimiter";

  /**
   * Starts at the default and is replaced in the static block by REPORT_SCALABLE_THRESHOLD when
   * that property is set; a non-numeric value is logged and the default is kept.
   */
  private static long s_scalableThreshold =  DEFAULT_REPORT_SCALABLE_THRESHOLD;

  static {
    s_processors = new HashMap(9);
  
    s_processors.put("pdf", new PDFCoreProcessor());
    s_processors.put("rtf", new RTFCoreProcessor());
    // "xslfo" templates go to the same processor class as "rtf", and "xpt" and "xpa" below also
    // share one class.
    s_processors.put("xslfo", new RTFCoreProcessor());  
    s_processors.put("excel", new ExcelCoreProcessor());
    s_processors.put("etext", new ETextCoreProcessor());
    s_processors.put("flash", new FlashCoreProcessor());
    s_processors.put("xsl", new XSLCoreProcessor());
    s_processors.put("xpt", new XDLCoreProcessor());
    s_processors.put("xpa", new XDLCoreProcessor());
  
    s_formatMapping.put("pdf", new Byte((byte) 1));
    s_formatMapping.put("excel", new Byte((byte) 35));
    s_formatMapping.put("html", new Byte((byte) 3));
    s_formatMapping.put("excel2000",
      new Byte((byte) 4));
    s_formatMapping.put("ppt", new Byte((byte) 25));
    s_formatMapping.put("rtf", new Byte((byte) 2));
    s_formatMapping.put("text", new Byte((byte) -1));
    s_formatMapping.put("mhtml", new Byte((byte) 35));
    
    // Read once when the class loads, so later changes to the property are not seen.
    String threshold = 
      GlobalContext.getProperty("REPORT_SCALABLE_THRESHOLD");
    if (threshold != null) {
      try {
        s_scalableThreshold = Long.parseLong(threshold);
      }
      catch (NumberFormatException nfe) {
        Logger.log(nfe, 4);
        s_scalableThreshold = DEFAULT_REPORT_SCALABLE_THRESHOLD;
      }
    }
  }

  /**
   * When set, getProperties copies it into the system temp, HTML image and HTML CSS directory
   * properties; when null, those properties stay as the configuration gives them.
   */
  protected String m_tempDir = null;

  /**
   * Processes the template and generates the document.
   *
   * @param   request         A <code>ReportRequest</code> that provides overriding
   *                          report parameters for this request.
   *
   * @param   ctx             A <code>ReportContext</code>with the report definition
   *                          and other report data.
   *
   * @param   template        A <code>LayoutTemplate</code> that provides the
   *                          template for generating the document.
   *
   * @param   out             An <code>OutputStream</code> for writing the
   *                          generated document.
   *
   * @exception DataException                         This exception is thrown
   * if the request fails for any reason.
   *
   */
  public static void generateDocument(ReportRequest request,
    ReportContext ctx, LayoutTemplate template, OutputStream out)
    throws DataException {
    // A null template is handled as an "rtf" template, and the RTF processor then receives the
    // null template itself.
    String templateType = 
      template == null ? "rtf" : template.getType();
    CoreProcessor p = (CoreProcessor) s_processors.get(templateType);
    if (p != null) {
      p.process(request, ctx, template, out);
    } else {
      // An unregistered type produces no output and no exception, and the caller's stream is left
      // untouched.
      Logger.log("Template type is not supported: " + templateType,
        5);
    }
  }

  /**
   * Same dispatch as above, except that the XML data comes from the caller's stream instead of
   * being generated by the context.
   */
  public static void generateDocument(ReportRequest request,
    ReportContext ctx, LayoutTemplate template, InputStream in,
    OutputStream out) throws DataException {
    String templateType = 
      template == null ? "rtf" : template.getType();
    CoreProcessor p = (CoreProcessor) s_processors.get(templateType);
    if (p != null) {
      p.process(request, ctx, template, in, out);
    } else {
      Logger.log("Template type is not supported: " + templateType,
        5);
    }
  }

  /**
   * Dispatches a scheduled run, where the processor writes the document and can also copy the XML
   * data to xmlData.
   */
  public static void generateScheduledDocument(ReportRequest request,
    ReportContext ctx, LayoutTemplate template, OutputStream document,
    OutputStream xmlData) throws DataException {
    String templateType =
      template == null ? "rtf" : template.getType();
    CoreProcessor p = (CoreProcessor) s_processors.get(templateType);
    if (p != null) {
      p.processScheduledRequest(request, ctx, template, document, xmlData);
    } else {
      Logger.log("Template type is not supported: " + templateType,
        5);
    }
  }

  public static void generateScheduledDocument(ReportRequest request,
    ReportContext ctx, LayoutTemplate template, InputStream xml,
    OutputStream document, OutputStream xmlData) throws DataException {
    String templateType = 
      template == null ? "rtf" : template.getType();
    CoreProcessor p = (CoreProcessor) s_processors.get(templateType);
    if (p != null) {
      p.processScheduledRequest(request, ctx, template, xml, document,
        xmlData);
    } else {
      Logger.log("Template type is not supported: " + templateType,
        5);
    }
  }

  /**
   * Generates the report XML data and transforms it with the template,
   * using the document cache when it is enabled.
   *
   */
  public void process(ReportRequest request, ReportContext ctx,
    LayoutTemplate template, OutputStream out) throws DataException {
    //now check to see if caching is set
    boolean cacheDoc = 
      "true".equals(ctx.getProperty("cacheDocument"));
    // Output format name such as "pdf", "xml" or "csv"; a null or unknown name maps to the "html"
    // code, while "xml" and "csv" are answered before any transform.
    String viewFormat = (String) request.getAttribute("_xf");
    byte format = getFOOutputType(viewFormat);

    Locale userLocale = null;
    // Accepts ll, ll_CC or ll_CC_variant. For example, "en_US" gives language "en" and country
    // "US" with no variant, because a second underscore must sit at index 5. "en_US_WIN" gives
    // variant "WIN". A missing or empty value uses the JVM default locale.
    String locale = (String)request.getAttribute("_xl");
    if(locale != null && locale.length() != 0) {
      String language = locale.substring(0,2);

      String country = "";
      String variant = "";

      int idx = locale.indexOf("_");
      if(idx == 2){
        country = locale.substring(3,5);
        idx = locale.indexOf("_",3);
        if(idx == 5){
          variant = locale.substring(6);
        }
      }

      userLocale = new Locale(language, country, variant);
    }
    else { 
      userLocale = Locale.getDefault();
    }

    // Properties are built before the cache lookup because their full text is part of the cache
    // key.
    Properties p = getProperties(request, ctx, format);
    // The template time covers the layout used for the locale and its translation file.
    Resource[] res = (template == null) ? null : template.getDocument(userLocale);
    // Sum of the last-modified times of this locale's template resources, with null entries
    // counting as zero; for example, resources at 1000 and 2000 give 3000, and a newer file raises
    // the sum so cached documents no longer match.
    long lastModified = 0;
    for (int i = 0; res != null && i < res.length; i++)
      lastModified += (res[i] == null) ? 0 : res[i].lastModified();
    String key = null;
    if (cacheDoc) {
      // The key is the whole property set plus the raw locale string, the output format and the
      // layout, so any differing property, locale, format or layout gets its own cache entry.
      key = p.toString() + locale + viewFormat + (template == null ? null : template.getName());
      Cache c = GlobalContext.getDataSetCache();
      Entry e = c.get(key);
      // A hit is served only when both the stored report time and the stored template time equal
      // the current ones; otherwise the stale entry is removed and the document is rebuilt below.
      if (e != null) { //make sure data is still valid
        if (("" + ctx.lastModified()).equals(e.getProperty("REPORT_TIME")) &&
          (lastModified + "").equals(e.getProperty("TEMPLATE_TIME"))) {
          InputStream in = e.getInputStream(); //get from cache
          try {
            // On a valid hit the cached bytes are streamed as they are, and no XML data is
            // generated.
            IOUtil.readWrite(in, out); //write to client
            return; //success!!!
          } catch (IOException e1) {
            throw new DataException(e1);
          } finally {
            IOUtil.closeInputStream(in);
          }
        } else //out of date -- remove it
        {
          c.remove(key);
        }
      }      
    }

    File tempFile = null;
    InputStream in = null;
    OutputStream xmlData = null;

    try {
      // The XML data is spooled to a file so that its size can be measured before it is
      // transformed.
      tempFile = TemporaryStorage.getFile();
      
      if( tempFile==null ){
        throw new DataException("Can not create temporary file for XML data, please check your temporary directory settings.");
      }
      
      xmlData = new FileOutputStream(tempFile);
      // The context writes the report XML into the file, and the stream must be closed before the
      // file is reopened for reading and measured.
      ctx.getReportXMLData(request, xmlData);
      xmlData.close();
      in = new FileInputStream(tempFile);
      long xmlDataLength = tempFile.length();
      // Large data, for example 12,000,000 bytes against the default threshold of 10,000,000,
      // switches the transform to scalable mode; these properties are set after the cache key was
      // built, so they do not change the key.
      if (xmlDataLength >= s_scalableThreshold) {
        p.setProperty("xslt-xdoparser", "true");
        p.setProperty("xslt-scalable", "true");
      }
      
      // Raw XML and CSV output skip the template and are never written to the cache.
      if( "xml".equals(viewFormat) ){ // xml
          IOUtil.readWrite(in, out);
          return;
      }
      else if( "csv".equals(viewFormat) ){ // csv
        XML2CSV csvTool = new XML2CSV(in);
        csvTool.displayHeader(true);
        // The delimiter comes from the property set built by getProperties, not only from the XDO
        // configuration.
        if(p.getProperty(CSV_DELIMITER) != null){
          Properties props = new Properties();
          props.setProperty("XML2CSV_DELIMITER_CHAR", 
                            p.getProperty(CSV_DELIMITER));
          csvTool.setConfig(props);
        }
        csvTool.generate(out);
        return;
      }          if (cacheDoc) {
            Cache cache = GlobalContext.getDataSetCache();
            Entry entry = null;
            InputStream document = null;
            OutputStream cachedOut = null;
            try {

              entry = cache.createNewEntry(key);
              entry.setProperty("TEMPLATE_TIME", "" + lastModified);
              entry.setProperty("REPORT_TIME", "" + ctx.lastModified());
              cachedOut = entry.getOutputStream();

              transform(in, ctx.getReportAbsPath(), p, template, format, userLocale, cachedOut);
              // The entry's stream must be closed before the entry is stored and read back.
              cachedOut.close();

              cache.put(key, entry);
              document = entry.getInputStream();
              IOUtil.readWrite(document, out);

            } catch (Exception e) {
              //one of the exceptions that could occur here.
              if (cache != null && key != null) {
                // On any failure the key and the partly written entry are discarded, so no
                // incomplete document stays in the cache, and the error is wrapped as a
                // DataException.
                cache.remove(key);
              }
              if (entry != null) {
                entry.destroy();
              }
              throw new DataException(e);
            } finally {
              IOUtil.closeOutputStream(cachedOut);
              IOUtil.closeInputStream(document);
              IOUtil.closeInputStream(in);
            }
      }
      else {
    
      // Without caching, the transform writes straight to the client stream.
      transform(in, ctx.getReportAbsPath(), p, template, format, userLocale, out);  
      }

    } catch (IOException ioe) {
      throw new DataException(ioe);
    } catch (XDOException e) {
      throw new DataException(e);
    } finally {
      // The temporary XML file is released whether the transform succeeded or failed.
      IOUtil.closeOutputStream(xmlData);
      IOUtil.closeInputStream(in);
      TemporaryStorage.close(tempFile);
    }
  }

  /**
   * Variant for XML supplied by the caller, with no caching and no size check; the input stream is
   * closed on exit, so the caller must not reuse it.
   */
  public void process(ReportRequest request, ReportContext ctx,
    LayoutTemplate template, InputStream in, OutputStream out)
    throws DataException {
    String viewFormat = (String) request.getAttribute("_xf");
    try{
    if (in == null) { throw new DataException("XML data is null"); }
      
    if( "xml".equals(viewFormat) ){ // xml
        IOUtil.readWrite(in, out);
        return;
    }
    else if( "csv".equals(viewFormat) ){ // csv
      XML2CSV csvTool = new XML2CSV(in);
      csvTool.displayHeader(true);
      // Here the CSV delimiter comes only from the XDO configuration, unlike the other process
      // method.
      Properties xdoProps = ctx.getXDOConfig();
      if(xdoProps != null && xdoProps.getProperty(CSV_DELIMITER) != null){
        Properties props = new Properties();
        props.setProperty("XML2CSV_DELIMITER_CHAR", 
                            xdoProps.getProperty(CSV_DELIMITER));
        csvTool.setConfig(props);
      }
      csvTool.generate(out);
      return;
    }          
        
    // The format code is looked up only after the xml and csv cases have returned.
    byte format = getFOOutputType(viewFormat);

    Locale userLocale = null;
    String locale = (String)request.getAttribute("_xl");
    if(locale != null && locale.length() != 0) {
        String  language = locale.substring(0,2);

        String country = "";
        String variant = "";

        int idx = locale.indexOf("_");
        if(idx == 2){
            country = locale.substring(3,5);
            idx = locale.indexOf("_",3);
            if(idx == 5){
                variant = locale.substring(6);
            }
        }

        userLocale = new Locale(language, country, variant);
    }
    else{ 
        userLocale = Locale.getDefault();
    }
      
    // The size of a caller's stream is not measured, so scalable mode is turned on here only by an
    // "xslt-scalable" request attribute read in getProperties.
    transform(in, ctx.getReportAbsPath(), getProperties(request, ctx, 
                format), template, format, userLocale, out);
  } catch (IOException ioe) {
    throw new DataException(ioe);
  } catch (XDOException e) {
        throw new DataException(e);
    } finally {
        IOUtil.closeInputStream(in);
    } 
  }

  /**
   * Spools the context's report XML to a temporary file and hands it to the stream variant below;
   * if no temporary file can be created, nothing is generated and no error is raised.
   */
  public void processScheduledRequest(ReportRequest request,
    ReportContext ctx, LayoutTemplate template, OutputStream document,
    OutputStream xmlData) throws DataException {
    File tempFile = null;
    InputStream in = null;
    OutputStream tempOut = null;
    try {
      tempFile = TemporaryStorage.getFile();
      if (tempFile != null) {
        tempOut = new FileOutputStream(tempFile);
        ctx.getReportXMLData(request, tempOut);
        tempOut.close();
        in = new FileInputStream(tempFile);        
        processScheduledRequest(request, ctx, template, in, document,
          xmlData);
      }
    } catch (IOException ioe) {
      throw new DataException(ioe);
    } finally {
      IOUtil.closeInputStream(in);
      IOUtil.closeOutputStream(tempOut);
      TemporaryStorage.close(tempFile);
    }
  }

  /**
   * Runs a scheduled job from supplied XML. The data is spooled to a file and optionally copied to
   * xmlData. It is then written to document as raw XML, as CSV, as a signed PDF or as a plain
   * transform.
   */
  public void processScheduledRequest(ReportRequest request,
    ReportContext ctx, LayoutTemplate template, InputStream xml,
    OutputStream document, OutputStream xmlData) throws DataException {
    File tempFile = null;
    InputStream in = null;
    InputStream fin = null;
    OutputStream tempOut = null;
    String viewFormat = 
      (String) request.getAttribute("_xf");
    byte format = getFOOutputType(viewFormat);
    // Support Digital Signature
    File tempUnsignedFile = null;
    File tempSignedFile = null;    
    OutputStream tempUnsignedOut = null;

    try {
      tempFile = TemporaryStorage.getFile();
      
      if( tempFile==null ){
        throw new DataException("Can not create temporary file for XML data, please check your temporary directory settings.");
      }
      
      tempOut = new FileOutputStream(tempFile);
      IOUtil.readWrite(xml, tempOut);      
      tempOut.close();
      
      // xmlData receives an exact copy of the input before any rendering, so it is written even if
      // rendering fails later.
      if( xmlData != null ){ // copy of the xml data
        fin = new FileInputStream(tempFile);
        IOUtil.readWrite(fin, xmlData);
        fin.close();
      }
      
      long xmlDataLength = tempFile.length();
      if (xmlDataLength >= s_scalableThreshold) {
        // The flag is set as a request attribute, and getProperties turns it into the scalable
        // properties.
        request.setAttribute("xslt-scalable", "true");
      }
      
      in = new FileInputStream(tempFile);

      if( "xml".equals(viewFormat) ){ // xml
        IOUtil.readWrite(in, document);
      }
      else if( "csv".equals(viewFormat) ){ // csv
        XML2CSV csvTool = new XML2CSV(in);
        csvTool.displayHeader(true);
        Properties xdoProps = ctx.getXDOConfig();
        if(xdoProps != null && 
           xdoProps.getProperty(CSV_DELIMITER) != null){
          Properties props = new Properties();
          props.setProperty("XML2CSV_DELIMITER_CHAR", 
                            xdoProps.getProperty(CSV_DELIMITER));
          csvTool.setConfig(props);
        }
        csvTool.generate(document);
      }
      else{
        
    Locale userLocale = null;
    String locale = (String)request.getAttribute("_xl");
    if(locale != null && locale.length() != 0) {
        String  language = locale.substring(0,2);

        String country = "";
        String variant = "";

        int idx = locale.indexOf("_");
        if(idx == 2){
            country = locale.substring(3,5);
            idx = locale.indexOf("_",3);
            if(idx == 5){
                variant = locale.substring(6);
            }
        }

        userLocale = new Locale(language, country, variant);
    }
    else{ 
        userLocale = Locale.getDefault();
    }
       
        // The flag is set again here unconditionally, so every scheduled transform runs in
        // scalable mode whatever the data size.
        request.setAttribute("xslt-scalable", "true");
        Properties props = getProperties(request, ctx, format);          
        
            // Signing needs all three conditions: the "pdf" format, signature-enable set to
            // "true", and a PKI configuration that allows the current user.
            XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
                // check if we should apply signature
            boolean applySignature =
                "pdf".equals(viewFormat) &&
                "true".equals(props.getProperty("signature-enable")) &&
                GlobalContext.getConfigProvider().getPKIConfig().isAllowed(user);

            if( applySignature ){
                    boolean disablePDFSecurity = false;
                    // PDF security is turned off while the unsigned PDF is rendered, and it is set
                    // back to "true" in the properties given to the signing step.
                    if( "true".equals(props.getProperty("pdf-security")) ){
                    props.setProperty("pdf-security", "false");
                    disablePDFSecurity = true;
                    }
                    
                    // translate to PDF first
                    tempUnsignedFile = TemporaryStorage.getFile();
            tempUnsignedOut = new FileOutputStream(tempUnsignedFile);
            String tempUnsignedFilename = tempUnsignedFile.getAbsolutePath();
                    transform(in, ctx.getReportAbsPath(), props, template, format, userLocale, tempUnsignedOut);
                    tempUnsignedOut.close();
                    
                    // apply digital signature
                    try {
                    // When a PKCS#12 file is configured, its path and password are added to the
                    // properties used for signing.
                    PKCS12File pkcs12 = GlobalContext.getConfigProvider().getPKIConfig().getPKCS12File();
                        if (pkcs12 != null) {
                            props.setProperty("signature-pkcs12-path", pkcs12.getPath());
                            props.setProperty("signature-pkcs12-password", pkcs12.getPassword());
                        }
            tempSignedFile = TemporaryStorage.getFile();
            String tempSignedFilename = tempSignedFile.getAbsolutePath();
                    if( disablePDFSecurity ) {
                        props.setProperty("pdf-security", "true");
                    }                        
                    // Signs the unsigned temporary file into a second temporary file, which is
                    // then copied to document.
                    PDFSignatureUtil.applySignature(tempUnsignedFilename, tempSignedFilename, props);
                    FileInputStream tempSignedIn = new FileInputStream(tempSignedFile);
                    try {
                        IOUtil.readWrite(tempSignedIn, document);
                    } finally {
                        IOUtil.closeInputStream(tempSignedIn);
                    }
                    } catch (Exception e) {
                    // Any failure while signing or copying is reported as a DataException with
                    // this fixed message, without the original exception.
                    throw new DataException("Could not apply digital signature");
                    }
            } // if (applySignature)
            else{
                transform(in, ctx.getReportAbsPath(), 
                                    props,
                                    template, format, userLocale, document);                
            }

      }

    } catch (IOException ioe) {
      throw new DataException(ioe);
    } catch (XDOException e) {
      throw new DataException(e);
    } finally {
      // Every temporary file, including the unsigned and signed PDFs, is released on each exit
      // path, and the caller's xml stream is closed as well.
      IOUtil.closeInputStream(in);
      IOUtil.closeInputStream(xml);
      IOUtil.closeInputStream(fin); // temp file for xml data
      IOUtil.closeOutputStream(tempOut);
      IOUtil.closeOutputStream(tempUnsignedOut);
      TemporaryStorage.close(tempFile);
      TemporaryStorage.close(tempUnsignedFile);  // Digital Signature
      TemporaryStorage.close(tempSignedFile);    // Digital Signature
    }
  }

  /**
   * Implemented per template type: renders the XML read from in with the template into out, using
   * the given format code, locale and properties.
   */
  protected abstract void transform(InputStream in, String reportAbsPath,
    Properties props, LayoutTemplate template, byte format, Locale userLocale, OutputStream out) throws DataException;

  /**
   * Starts from the XDO configuration and layers on temp directories, chart settings, time zone,
   * calendar, scalable switches, user name and roles, and every report parameter value. Each
   * string value is quoted as an XPath literal, and the request adds its own properties last.
   */
  protected Properties getProperties(ReportRequest request,
    ReportContext ctx, byte outputFormat) {
    Properties prop = ctx.getXDOConfig();
    if (this.m_tempDir != null) {
      prop.setProperty("system-temp-dir", this.m_tempDir);
      prop.setProperty("html-image-dir", this.m_tempDir);
      prop.setProperty("html-css-dir", this.m_tempDir);
    }
    // PNG charts are used for these output types, except for HTML
    // when the client asks for SVG.
    if( (outputFormat ==  3 && 
        !"true".equals(request.getAttribute("_svg"))) || // not _svg
        (outputFormat == 4) ||
        (outputFormat == 35) ||
        (outputFormat == 2) ||
        (outputFormat == 25)) 
    {
      // The matched codes are those mapped to "html", "excel2000", "excel" and "mhtml", "rtf" and
      // "ppt"; "pdf" and "text" keep the chart settings from the configuration.
      prop.setProperty("xslt._XDOCHARTTYPE", "'image/png'" ); 
      prop.setProperty("xslt._XDOOUTPUTFORMAT", "'text/html'" );
    }
    // timezone
    String reportTimeZone = (String) request.getAttribute("_xtz");
    if( reportTimeZone!=null ){
      // Quoted so that the stylesheet receives the time zone as a string value.
      prop.setProperty("xslt._XDOTIMEZONE", toXPathLiteral(reportTimeZone));
    }
    
    // report calendar
    String reportCalendar = (String) request.getAttribute("_xcal");
    if( reportCalendar!=null ){
      prop.setProperty("xslt._XDOCALENDAR", toXPathLiteral(reportCalendar));
    }    
    
    // scalable processing
    if( "true".equals(request.getAttribute("xslt-scalable")) ){
      prop.setProperty("xslt-xdoparser", "true");
      prop.setProperty("xslt-scalable", "true");
    }

    // user name as template variable
    XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
    if( user != null ){
      prop.setProperty("xslt._xdo_user", toXPathLiteral(user.getName()));
      prop.setProperty("xslt.XDO_USER_NAME", toXPathLiteral(user.getName()));

      // support multiple roles property for xdo engine
      String[] rolenames = user.getRolenames();
      // Roles are joined with commas and the trailing comma is removed, so roles "a" and "b" give
      // "a,b"; no roles give an empty string, passed as ''.
      StringBuffer sb = new StringBuffer(100);
      for( int i=0; i<rolenames.length; i++ ){
        sb.append(rolenames[i]).append(",");
      } // for each roles
      if(sb.length() > 0 && sb.charAt(sb.length()-1) == ','){
        sb.deleteCharAt(sb.length()-1);
      }
      prop.setProperty("xslt.XDO_USER_ROLES", toXPathLiteral(sb.toString()));
    } // if
    

    // Each parameter's current value for this request is added as "xslt." plus its name; a
    // parameter whose lookup fails is logged and skipped, so it does not stop the report.
    ParameterDefinition[] params = ctx.getParameterDefinitions();
    if (params != null) {
      for (int i = 0; i < params.length; i++) {
        ParameterDefinition p = params[i];
        try {
          String value = ctx.getString(p.getName(), request);
          if (value != null) {
            prop.setProperty("xslt." + p.getName(), toXPathLiteral(value));
          }
        } catch (DataException e) {
          Logger.log(e, 4);
        }
      }
    }
    // Runs after every value above has been set.
    request.getCoreProperties(prop);
    return prop;
  }

  /**
   * With no apostrophe, single quotes are used; with apostrophes but no double quotes, double
   * quotes are used, so it's becomes "it's". With both, a concat call is built, so a'b"c becomes
   * concat('a',"'",'b"c'). A null value becomes the literal 'null'.
   */
  private static String toXPathLiteral(String value) {
    String s = String.valueOf(value);
    if (s.indexOf('\'') < 0) {
      return "'" + s + "'";
    }
    if (s.indexOf('"') < 0) {
      return "\"" + s + "\"";
    }
    StringBuffer sb = new StringBuffer("concat(");
    int start = 0;
    int idx;
    // Each apostrophe is emitted as its own "'" piece, preceded by the text before it in single
    // quotes; the remainder always closes the call, even when it is empty.
    while ((idx = s.indexOf('\'', start)) >= 0) {
      if (idx > start) {
        sb.append('\'').append(s.substring(start, idx)).append("',");
      }
      sb.append("\"'\",");
      start = idx + 1;
    }
    sb.append('\'').append(s.substring(start)).append("')");
    return sb.toString();
  }

  /**
   * Null and unknown names both give the code mapped to "html".
   */
  public byte getFOOutputType(String type) {
    Byte foType = (Byte) s_formatMapping.get(type);
    return (foType == null) ? 
      (byte) 3 : foType.byteValue();
  }
}
