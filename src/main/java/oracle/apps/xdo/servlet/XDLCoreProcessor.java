/*
 * Renders a report from a layout template in two stages: the report engine turns the template
 * design plus the XML data into an XSL-FO document, and an FO processor then turns that document
 * into the requested output format. The constructor resolves the temp and cache directory paths
 * from system properties and creates one report context that every later transform reuses. Each
 * transform points that shared context at the report's own folder for image lookup before building
 * an engine from it.
 */
package oracle.apps.xdo.servlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.online.Crosstab;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.XDOImageResourceHandler;
import oracle.apps.xdo.servlet.util.IOUtil;
import oracle.apps.xdo.template.FOProcessor;
import oracle.apps.xdo.template.OnlineReportProcessor;
import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.engine.api.XDOReportEngine;
import oracle.apps.xdo.template.online.model.api.XDOReportContext;
import oracle.xml.parser.v2.XMLDocument;

public class XDLCoreProcessor extends CoreProcessor {

    
    private OnlineReportProcessor xptProcessor = null;
    /**
     * Cache directory path; set to null when the directory cannot be created or is not a readable,
     * writable directory.
     */
    private String m_cacheDir;
    /**
     * Created once in the constructor and reused by every transform call.
     */
    private XDOReportContext rctx;
    
    public XDLCoreProcessor() {
        super();
        xptProcessor = OnlineReportProcessor.instance();
        // The temp path ends in "/" so file names can be appended directly, while the cache path
        // below has no trailing separator.
        m_tempDir =  SystemProperties.getProperty(
                "APPLICATION_ROOT_PATH") + SystemProperties.getProperty("xdo-servlet-temp-dir") + "/";
        m_cacheDir =  SystemProperties.getProperty(
            "APPLICATION_ROOT_PATH") + SystemProperties.getProperty("xdo-servlet-cache-dir");
        File dir = new File(m_cacheDir);
            
        if (!dir.exists()) 
        {
            // Try to create it
             boolean created = dir.mkdirs();

             if (!created) 
             {
                 Logger.log("Failed to create cache directory " + dir.getAbsolutePath(),
                     5);
                 m_cacheDir = null;
             }
        }
        else if (!dir.isDirectory() || !dir.canWrite() || !dir.canRead())
        {
            Logger.log("Cache directory can not be read or write: " + dir.getAbsolutePath(), 5);
            m_cacheDir = null;
        }
        
        rctx = xptProcessor.createReportContext("Report");
    }

    
    protected void transform(InputStream xmlData, 
            String relativePath,
            Properties p,
            LayoutTemplate template,
            byte outputType,
            Locale locale, 
            OutputStream out) throws DataException {

        // Only the first resource returned for the locale is used; a null or empty array, or a
        // null first entry, ends the call with a DataException.
        Resource[] res = template.getDocument(locale);
        
        if ((res == null) || (res.length < 1) || (res[0] == null)) {
            throw new DataException("Template not found: "
                    + template.getFileName());
        }

        InputStream templateInputStream = null;

        try {
            // Templates of type "xpa" hold a crosstab schema that must be converted before the
            // engine can read it; all other types are passed through as they are.
            if ( "xpa".equals(template.m_type ) )
                templateInputStream = Crosstab.convertSchema(res[0].getInputStream());
            else
                templateInputStream = res[0].getInputStream();
           
            // Image resources are resolved relative to the report's folder, e.g. a relativePath of
            // "sales/q1/report.xdo" gives "sales/q1".
            rctx.setXDOReportResourceHandler(XDOImageResourceHandler.getDefaultInstance(relativePath.substring(0, relativePath.lastIndexOf('/'))));
            
            XDOReportEngine engine = xptProcessor.createReportEngine(rctx);
            // The design is first converted to an XSL-FO DOM and serialized into memory, and those
            // bytes then serve as the FO template for the second stage.
            XMLDocument doc = engine.convertXmlDesignToXslfo(templateInputStream, xmlData);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            doc.print(bos);
            
            FOProcessor mFOProcessor = new FOProcessor();
            mFOProcessor.setConfig(p);
            // This uses the template locale if it exists
            if ((template.getLocale() != null) && !"".equals(template.getLocale()))
                mFOProcessor.setLocale(template.getLocale());
            else
                mFOProcessor.setLocale(locale);
            
            mFOProcessor.setTemplate(new ByteArrayInputStream(bos.toByteArray()));
            mFOProcessor.setData(xmlData);
            mFOProcessor.setOutput(out);
            mFOProcessor.setOutputFormat(outputType);
            mFOProcessor.generate();
            
            if (bos != null) {
                bos.close();
            }
            
        } catch (XDOEngineException e) {
            // Engine, I/O and processing failures are logged and rethrown wrapped in
            // DataException, so callers handle a single exception type.
            Logger.log(e, 4);
            throw new DataException(e);
        } catch (IOException e) {
            Logger.log(e, 4);
            throw new DataException(e);
        } catch (XDOException e) {
            Logger.log(e, 4);
            throw new DataException(e);            
        } finally {
            // Runs whether or not rendering succeeded, so the template stream is closed on every
            // path.
            IOUtil.closeInputStream(templateInputStream);
        }
    }
    
    
    protected Properties getProperties(ReportRequest request, ReportContext ctx, byte outputFormat)
    {
        Properties prop = super.getProperties(request, ctx, outputFormat);
        
        // Suppress the HTML line height unless it is already configured
        if (!prop.containsKey("html-suppressed-line-height")) {
            prop.setProperty("html-suppressed-line-height", "true");
        }

        return prop;
    }
    
      
}
