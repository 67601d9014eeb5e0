/*
 * Fills a PDF layout template with XML data through FormProcessor, as the PDF-specific transform
 * step of CoreProcessor. The constructor builds the temporary directory from two system
 * properties. transform loads the template for the locale and hands FormProcessor the template,
 * data, output, properties and locale. For .pdf templates it also adds field aliases, then runs
 * the processor.
 */
package oracle.apps.xdo.servlet;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;

import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.util.IOUtil;
import oracle.apps.xdo.servlet.util.pdfmapping.PDFMapUtils;
import oracle.apps.xdo.template.FormProcessor;

/**
 *
 * Implementation of CoreProcessor for PDF layout templates using
 * FormProcessor.
 *
 */

public class PDFCoreProcessor extends CoreProcessor 
{

    /*
	 * Sets up the temporary directory from the system properties
	 */
	public PDFCoreProcessor(){
		super();
		// Concatenates the application root and the temp-dir property and adds a trailing slash,
		// so the temp-dir value must continue directly from the root path.
		m_tempDir = SystemProperties.getProperty("APPLICATION_ROOT_PATH") + 
					SystemProperties.getProperty("xdo-servlet-temp-dir") + "/"; 
 	}
    
        
    /*
     * Transform the data to the output using the template
     *
     * @param xmlData
     * @param out
     * @param p
     * @param locale
     */
    protected void transform(InputStream xmlData, 
                             String reportAbsPath, 
                             Properties p, 
                             LayoutTemplate template, 
                             byte outputType,
                             Locale locale, 
                             OutputStream out) throws DataException
    {
        Resource[] res = template.getDocument(locale);
		// Only the first resource is used; a null or empty result fails with the template's file
		// name in the message.
		if(res == null || res.length < 1 || res[0] == null) {
			throw new DataException("Template not found: " + template.getFileName());
		}
        InputStream in = null;
        try {
            in = res[0].getInputStream();
            FormProcessor mPDFFormProcessor =
              new FormProcessor();
            mPDFFormProcessor.setTemplate(in);
            mPDFFormProcessor.setData(xmlData);
            mPDFFormProcessor.setOutput(out);
            mPDFFormProcessor.setConfig(p);
            // A non-empty locale set on the template takes precedence over the requested locale.
            if(template.getLocale() != null && !"".equals(template.getLocale())) {
              mPDFFormProcessor.setLocale(template.getLocale());
            } else {
              mPDFFormProcessor.setLocale(locale);
            }

            String templateAbsPath = res[0].getAbsolutePath();

            // Field-name aliases are looked up only when the absolute path ends in ".pdf", a
            // case-sensitive check; a null mapping leaves field names unchanged.
            if(templateAbsPath.endsWith(".pdf")) {
              Properties mappings =
                PDFMapUtils.getFieldMappings(templateAbsPath);
              if(mappings != null) {
                mPDFFormProcessor.setAliases(mappings);
              }
            }

            // A false result from process becomes a DataException. The template stream is closed
            // in every case, while xmlData and out are left to the caller.
            if(!mPDFFormProcessor.process())
                throw new DataException("FormProcessor internal error.");
        } finally {
            IOUtil.closeInputStream(in);
        }
   }

}
