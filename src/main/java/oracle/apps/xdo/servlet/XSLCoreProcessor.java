/*
 * Turns XML data into XSL-FO output by applying the locale's layout template with
 * FOUtility.createFO in the transform step. The constructor sets the temp directory from the
 * application root and temp-dir properties, which XDOServlet.init sets and creates.
 */
package oracle.apps.xdo.servlet;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;

import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.util.IOUtil;
import oracle.apps.xdo.template.fo.util.FOUtility;

/**
 * CoreProcessor extension that constructs FO XML
 *
 */
public class XSLCoreProcessor extends oracle.apps.xdo.servlet.CoreProcessor {
    
    public XSLCoreProcessor() {
        // The root path already ends in a separator, so the result is root, temp-dir name and a
        // final "/".
        m_tempDir = SystemProperties.getProperty("APPLICATION_ROOT_PATH") +
            SystemProperties.getProperty("xdo-servlet-temp-dir") + "/";
    }
    
    protected void transform(InputStream xmlData,
                             String reportAbsPath, Properties p,
                             LayoutTemplate template, byte outputType,
                             Locale locale,
                             OutputStream out) throws DataException {
        
        Resource[] res = template.getDocument(locale);
        // Only the first resource is used; a null or empty array, or a null first entry, raises
        // DataException naming the template file.
        if (res != null && res.length >= 1 && res[0] != null) {
            InputStream templateInputStream = null;
            try {
                templateInputStream = res[0].getInputStream();
                FOUtility.createFO(xmlData, templateInputStream, out);
                
            } finally {
                // Runs even when createFO fails; this method closes only the template stream and
                // leaves xmlData and out to the caller.
                IOUtil.closeInputStream(templateInputStream);
            }
        } else {
            throw new DataException("Template not found: " +
                                    template.getFileName());
        }
        
    }
    
}
