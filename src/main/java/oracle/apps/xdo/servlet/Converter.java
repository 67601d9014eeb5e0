/*
 * Turns XML data and a template sent in an HTTP request into a rendered report and streams it to
 * the response. doGet hands off to doPost, which reads data and template from plain request
 * parameters, while doPostFileUpload reads them from a multipart upload. Both pass the streams to
 * render, which for RTF templates first converts the template into an intermediate file at a path
 * from getCacheFileName. process then drives FormProcessor for PDF templates or FOProcessor for
 * RTF and XSL-FO templates. The static cache directory set in init is shared by every request.
 */
package oracle.apps.xdo.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.config.runtime.XDOCfgHelper;
import oracle.apps.xdo.servlet.util.IOUtil;
import oracle.apps.xdo.template.FOProcessor;
import oracle.apps.xdo.template.FormProcessor;
import oracle.apps.xdo.template.RTFProcessor;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;

/**
 * This servlet invokes BI Publisher Template Processor Engine to generate a
 * report and deliver the output to the intended destination.
 *
 */
public class Converter extends HttpServlet {

    /**
     * Prefix for intermediate template files, set in init only when APPLICATION_ROOT_PATH is
     * defined; while null, getCacheFileName falls back to File.createTempFile. A random number is
     * appended straight to it, so the configured value needs a trailing separator for files to
     * land inside the directory.
     */
    private static String m_cacheDir = null;
    private static final String s_tempFileExt = ".xsltmp";

    public Converter() {
    }

    /**
     * init(config)
     *
     * @param config
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        if ((SystemProperties.getProperty("APPLICATION_ROOT_PATH") != null))
            m_cacheDir =
                    SystemProperties.getProperty("APPLICATION_ROOT_PATH") +
                    SystemProperties.getProperty("xdo-servlet-cache-dir");
    }

    /**
     * doGet(request, response)
     *
     * @param request
     * @param response
     */
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response) throws ServletException,
                                                           java.io.IOException {
        doPost(request, response);
    }

    /**
     * doPost(request, response)
     *
     * @param request
     * @param response
     */
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response) throws ServletException,
                                                            java.io.IOException {

        // Look for the control parameters.

        request.setCharacterEncoding("UTF-8");

        // Defaults are PDF output and an RTF template; a null locale leaves the processors on
        // their own default.
        String format = "pdf";
        String locale = null;
        String templateType = "rtf";
        InputStream xml = null;
        InputStream template = null;

        if (request.getParameter("_xf") != null) {
            format = request.getParameter("_xf");
        }
        locale = request.getParameter("_xl");
        if (request.getParameter(
                "_xtype") != null) {
            templateType = request.getParameter("_xtype");
        }

        String xmlStr = request.getParameter("xml");
        String templateStr = request.getParameter("template");

        // Only these five format names set a content type; any other value, such as excel2000,
        // leaves it unset even though getFOOutputType accepts it.
        if ("html".equals(format)) {
            response.setContentType("text/html;charset=UTF-8");
        } else if ("pdf".equals(format)) {
            response.setContentType("application/pdf");
        } else if ("excel".equals(format)) {
            response.setContentType("application/vnd.ms-excel");
        } else if ("rtf".equals(format)) {
            response.setContentType("application/msword");
        } else if ("ppt".equals(format)) {
            response.setContentType("application/vnd.ms-powerpoint");
        }

        try {
            // The null check runs after the content type has been set, so a missing parameter
            // still fails with a ServletException.
            if (xmlStr == null || templateStr == null) {
                throw new ServletException("XML data or RTF template is null.");
            }
            xml = new java.io.ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
            template =
                    new java.io.ByteArrayInputStream(templateStr.getBytes("UTF-8"));

            // streams are closed in the render method
            render(response, xml, template, templateType, format, locale);

        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * doPost(request, response) for file upload.
     *
     * @param request
     * @param response
     */
    public void doPostFileUpload(HttpServletRequest request,
                                 HttpServletResponse response) throws ServletException,
                                                                      java.io.IOException {

        // parseRequest below only works on multipart bodies, so other requests are rejected early.
        boolean isMultipart = FileUpload.isMultipartContent(request);
        if (!isMultipart) {
            throw new ServletException("Upload failed: form data is not multipart");
        }

        // FileUpload library is not a part of Java.
        DiskFileUpload upload = new DiskFileUpload();

        // Parts up to 10,000,000 bytes stay in memory and larger ones go to disk; a request above
        // the same limit fails in parseRequest and surfaces as a ServletException.
        upload.setSizeThreshold(10000000);
        upload.setSizeMax(10000000);

        List items = null;

        try {
            items = upload.parseRequest(request);
        } catch (FileUploadException e) {
            throw new ServletException(e);
        }

        // must loop first to get 3 form parameters

        String format = "pdf";
        String locale = null;
        String templateType = "rtf";

        // The first pass collects only the control fields, because file parts may come before them
        // in the body; a repeated field name keeps its last value.
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            FileItem item = (FileItem)iterator.next();

            if (item.isFormField()) {
                String fieldName = item.getFieldName();
                if ("_xf".equals(fieldName))
                    format = item.getString();
                else if ("_xl".equals(fieldName))
                    locale = item.getString();
                else if ("_xtype".equals(fieldName))
                    templateType = item.getString();
            }
        }

        InputStream xml = null;
        InputStream template = null;
        FileItem xmlItem = null;
        FileItem templateItem = null;

        // The second pass takes the file parts named xml and template; a later part with the same
        // name replaces the earlier one, and a missing part leaves its stream null when render is
        // called.
        Iterator iter = items.iterator();
        while (iter.hasNext()) {
            FileItem item = (FileItem)iter.next();
            if (!item.isFormField()) {
                String fieldName = item.getFieldName();
                if ("xml".equals(fieldName)) {
                    String contentType = item.getContentType();
                    boolean isInMemory = item.isInMemory();
                    long sizeInBytes = item.getSize();
                    try {
                        xml = item.getInputStream();
                        Logger.log("XML size: " + item.getSize(), 1);
                        xmlItem = item;
                    } catch (Exception e) {
                        throw new ServletException(e);
                    }
                } else if ("template".equals(fieldName)) {
                    template = item.getInputStream();
                    Logger.log("TEMPLATE size: " + item.getSize(), 1);
                    templateItem = item;
                }
            }
        }

        // The finally block deletes the items' storage, including any temporary disk files,
        // whether or not render throws.
        try {
            render(response, xml, template, templateType, format, locale);
        } finally {
            {
                if (xmlItem != null)
                    xmlItem.delete();
                if (templateItem != null)
                    templateItem.delete();
            }
        }
    }

    /**
     * render(response, xmlData, templateInputStream, templateType, format, locale)
     *
     * @param response
     * @param xmlData
     * @param templateInputStream
     * @param templateType
     * @param format
     * @param locale
     */
    protected void render(HttpServletResponse response,
                          InputStream xmlData,
                          InputStream templateInputStream,
                          String templateType, String format,
                          String locale) throws IOException {

        // ...then transform the xsl:fo file to the required output using the
        // FOProcessor API
        InputStream xsl = null;

        // The output stream is taken before processing so the finally block can flush whatever was
        // written, even after a failure.
        OutputStream out = response.getOutputStream();

        // A path is reserved for every template type, but a file is written to it only on the RTF
        // branch; the finally block deletes it only if it exists.
        String templatePath = getCacheFileName();

        try {
            // An RTF template is first converted into an intermediate template written to
            // templatePath, which is then reopened as the template for process. Since templateType
            // is still rtf, process takes the FOProcessor branch.
            if ("rtf".equalsIgnoreCase(templateType)) {
                RTFProcessor mRTFProcessor =
                    new RTFProcessor(templateInputStream);
                mRTFProcessor.setOutput(templatePath);

                mRTFProcessor.process();
                // IOUtil.closeInputStream closes this stream again in the finally block, which
                // covers failures before this line.
                templateInputStream.close();
                xsl = new FileInputStream(templatePath);
                process(xmlData, xsl, templateType, format, locale, out);
            } else {
                process(xmlData, templateInputStream, templateType, format,
                        locale, out);
            }
        } catch (XDOException e) {
            // Conversion errors become IOExceptions; failures from FOProcessor.generate arrive
            // wrapped as RuntimeException and pass through uncaught.
            Logger.log(e, 4);
            throw new IOException(e);
        } finally {
            IOUtil.closeInputStream(xsl);
            IOUtil.closeInputStream(templateInputStream);
            File f = new File(templatePath);
            if (f.exists()) {
                f.delete();
            }

            if (out != null) {
                out.flush();
            }
        }
    }

    /**
     * Applies the runtime configuration and runs the processor that matches templateType, writing
     * straight to out. A templateType matching no branch produces no output and no error.
     */
    private void process(InputStream xmlData, InputStream templateInputStream,
                         String templateType, String format, String locale,
                         OutputStream out) {

        Properties prop = XDOCfgHelper.getRuntimeConfig(null);

        // The temp dir always ends in a slash; for example root /app and temp dir /tmp give
        // /app/tmp/.
        String tempDir =
            SystemProperties.getProperty("APPLICATION_ROOT_PATH") == null ? null :
            SystemProperties.getProperty("APPLICATION_ROOT_PATH") +
            SystemProperties.getProperty("xdo-servlet-temp-dir") + "/";
        if (tempDir != null) {
            prop.setProperty("system-temp-dir", tempDir);
        }
        if (tempDir != null) {
            prop.setProperty("html-image-dir", tempDir);
        }

        // The PDF form branch never uses prop, so the temp-dir settings reach only FOProcessor.
        if ("pdf".equalsIgnoreCase(templateType)) {

            FormProcessor mPDFFormProcessor = new FormProcessor();
            mPDFFormProcessor.setTemplate(templateInputStream);
            mPDFFormProcessor.setData(xmlData);
            mPDFFormProcessor.setOutput(out);
            if (locale != null) {
                mPDFFormProcessor.setLocale(locale);
            }

            // A false result is only logged, so the response may be empty or partial with no
            // exception.
            if (!mPDFFormProcessor.process()) {
                Logger.log("PDF Form Processor internal error",
                           5);
            }

        } else if ("rtf".equalsIgnoreCase(templateType) ||
                   "xsl-fo".equals(templateType) || "xslfo".equals(templateType)) {

            FOProcessor foProcessor = new FOProcessor();
            foProcessor.setConfig(prop);
            if (locale != null) {
                foProcessor.setLocale(locale);
            }
            foProcessor.setTemplate(templateInputStream);
            foProcessor.setData(xmlData);
            foProcessor.setOutput(out);
            // The format name passes through getFOOutputType, so html and any unknown name end up
            // with the default code.
            foProcessor.setOutputFormat(getFOOutputType(format));

            try {
                foProcessor.generate();
            } catch (XDOException xdoe) {
                Logger.log(xdoe, 4);
                // process declares no checked exceptions, so the failure is wrapped in an
                // unchecked exception after logging.
                throw new RuntimeException(xdoe);
            }
        }
    }

    /**
     * Exact, case-sensitive match on the format name; null, html and any unlisted name return 3.
     */
    private byte getFOOutputType(String type) {
        if ("pdf".equals(type)) {
            return 1;
        } else if ("excel".equals(type)) {
            return 35;
        } else if ("ppt".equals(type)) {
            return 25;
        } else if ("excel2000".equals(type)) {
            return 4;
        } else if ("rtf".equals(type)) {
            return 2;
        } else {
            return 3;
        }
    }

    private String getCacheFileName() throws IOException {
        // use the cache dir if set, otherwise a system temp file
        if (m_cacheDir != null) {

            StringBuffer tempBuf = new StringBuffer();

            // Note that this is not "secure" way of creating tempfiles
            do {
                tempBuf = new StringBuffer();
                tempBuf.append(m_cacheDir);
                // Tries random numbers from 0 to 999999 until the name is free; for example
                // /app/cache/ and 4217 give /app/cache/4217.xsltmp.
                int fileNo = (int)(Math.random() * 1000000);
                tempBuf.append(fileNo);
                tempBuf.append(s_tempFileExt);
            } while (new File(tempBuf.toString()).exists());

            return tempBuf.toString();
        } else {

            int fileNo = (int)(Math.random() * 1000000);

            // createTempFile creates an empty file in the system temp directory with a
            // random-number prefix; RTFProcessor later writes its output over it at this path.
            File f = File.createTempFile("" + fileNo, s_tempFileExt);

            return f.getAbsolutePath();
        }
    }
}
