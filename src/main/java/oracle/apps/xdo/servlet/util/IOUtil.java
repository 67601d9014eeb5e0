/*
 * Static helpers for the report servlet. They copy and close streams, set HTTP response headers
 * from a report's output format, encode file names for headers, find a cached writable temp
 * directory and print indented XML through an XSL copy stylesheet. readWrite relies on the close
 * helpers, and setupHttpResponse relies on getEncodedFileName. The only shared state is the cached
 * temp directory path.
 */
package oracle.apps.xdo.servlet.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.fnd.i18n.common.util.MimeUtil;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.LayoutTemplate;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

public class IOUtil
{
    /**
     * Copies in 30000-byte chunks and returns the byte count. Both streams are closed through
     * their buffered wrappers even if copying throws. If either stream is null, nothing is copied
     * or closed and 0 is returned.
     */
    public static int readWrite(InputStream in, OutputStream out) throws IOException
    {
        int count = 0;

        if (in == null || out == null)
        {
            return count;
        }

        BufferedOutputStream bo = null;
        BufferedInputStream bi = null;

        try
        {
            bo = new BufferedOutputStream(out);
            bi = new BufferedInputStream(in);

            int read = -1;
            byte[] buf = new byte[30000];

            while ((read = bi.read(buf, 0, buf.length)) !=  -1)
            {
                count += read;
                bo.write(buf, 0, read);
            }
            bo.flush();
        }
        finally
        {
            closeInputStream(bi);
            closeOutputStream(bo);
        }

        return count;
    }

    /**
     * Format comes from the _xf attribute; without it the report's default is used and stored back
     * on the request for later steps. Binary formats also get a content-disposition header, and
     * unknown formats throw IOException.
     */
    public static void setupHttpResponse(HttpServletRequest request,
                                         HttpServletResponse response,
                                         ReportRequest repRequest,
                                         Report report) throws IOException
    {
          
        
        String format = (String)repRequest.getAttribute("_xf");
        if(format == null){
            format = report.getReportContext().getDefaultOutputFormat();
            if(format!=null){repRequest.setAttribute("_xf", format);}
        }
        
        

        if (format == null ||
            "html".equals(format))
        {
           // Only an explicit html format reads html-output-charset, and an empty value keeps
           // UTF-8; with no format at all UTF-8 is used.
           String charset = "UTF-8";//Default output charset : UTF-8
           if("html".equals(format)){
                Properties prop = report.getReportContext().getXDOConfig();
                String configCharset = prop.getProperty("html-output-charset");
                if(configCharset != null && configCharset.length()>0){
                    charset = configCharset;
                }
           }
            
            response.setContentType("text/html;charset=" + charset);
        }
        else if ("text".equals(format))
        {
            response.setContentType("text/plain;charset=UTF-8");
        }
        else if("csv".equals(format))
        {
           response.setContentType("text/plain;charset=UTF-8");
        }
        else
        {
            // Inline is the default; _xpt equal to 1 switches to attachment.
            boolean bContentDispositionInline = !"1".equals((String)repRequest.getAttribute("_xpt"));
            
            String reportName = repRequest.getReportAbsPath();
            String reportNameWithoutExtension;
            
            // Keeps the text between the last '/' and '.xdo', so /Sales/Q1.xdo gives Q1.
            reportNameWithoutExtension = reportName.substring(reportName.lastIndexOf("/") + 1, reportName.lastIndexOf(".xdo")); 


            reportNameWithoutExtension = getEncodedFileName(request, reportNameWithoutExtension);
            
            if ("pdf".equals(format))
            {
                response.setContentType("application/pdf");
                if (bContentDispositionInline)
                    response.setHeader("content-disposition", "inline; filename=\"" + reportNameWithoutExtension + ".pdf\"");
                else
                    response.setHeader("content-disposition", "attachment; filename=\"" + reportNameWithoutExtension + ".pdf\"");
            }
			else if ("ppt".equals(format))
            {
                response.setContentType("application/vnd.ms-powerpoint");
                if (bContentDispositionInline)
                    response.setHeader("content-disposition", "inline; filename=\"" + reportNameWithoutExtension + ".ppt\"");
                else
                    response.setHeader("content-disposition", "attachment; filename=\"" + reportNameWithoutExtension + ".ppt\"");
            }            
            else if ("excel".equals(format) || "excel2000".equals(format))
            {
                response.setContentType("application/vnd.ms-excel");
                String layout = repRequest.getParameter("_xt");
                if (layout != null)
                {
                    LayoutTemplate lt = report.getReportContext().getTemplate(layout);
                    String type = lt.getType();
                    // Layouts of type excel are always sent as attachments, whatever _xpt says.
                    if (type.equals("excel"))
                    {
                        bContentDispositionInline = false;
                    }
                }

                if (bContentDispositionInline)
                    response.setHeader("content-disposition", "inline; filename=\"" + reportNameWithoutExtension + ".xls\"");
                else
                    response.setHeader("content-disposition", "attachment; filename=\"" + reportNameWithoutExtension + ".xls\"");
            }
            else if ("rtf".equals(format))
            {
                response.setContentType("application/msword");
                if (bContentDispositionInline)
                    response.setHeader("content-disposition", "inline; filename=\"" + reportNameWithoutExtension + ".rtf\"");
                else
                    response.setHeader("content-disposition", "attachment; filename=\"" + reportNameWithoutExtension +  ".rtf\"");
            }
            else if ("Flash".equalsIgnoreCase(format))
            {
                response.setContentType("application/x-shockwave-flash");
                if (bContentDispositionInline)
                    response.setHeader("content-disposition", "inline; filename=\"" + reportNameWithoutExtension +  ".swf\"");
                else
                    response.setHeader("content-disposition", "attachment; filename=\"" + reportNameWithoutExtension +  ".swf\"");
            }
            else if ("mhtml".equals(format))
            {
                response.setContentType("message/rfc822");
                if (bContentDispositionInline)
                    response.setHeader("content-disposition", "inline; filename=\"" + reportNameWithoutExtension +  ".mht\"");
                else
                    response.setHeader("content-disposition", "attachment; filename=\"" + reportNameWithoutExtension +  ".mht\"");
            }
            else if ("xml".equals(format) || "txml".equals(format))
            {
                // XML output gets no content-disposition header.
                response.setContentType("text/xml");
            }
            else
            {
                throw new IOException("Report content type not supported: " + format);
            }
        }
    }
    
    /**
     * For user agents containing IE the name is URL-encoded in UTF-8. URLEncoder writes spaces as
     * '+' and a literal plus as %2B, so the loop only rewrites spaces: "Q1 Sales" becomes
     * Q1%20Sales. Other agents get MimeUtil.encodeHeader with UTF-8 and mode B.
     */
    public static String getEncodedFileName(HttpServletRequest request, String fileName) throws IOException
    {
        String encodedFile = null;
        
        String userAgent = request.getHeader("User-Agent");
        if (userAgent != null && userAgent.indexOf("IE") != -1)
        {
            encodedFile = URLEncoder.encode(fileName, "UTF-8");

            StringBuffer sbuf = new StringBuffer();            
            for (int i = 0; i < encodedFile.length(); i++)
            {
                char ch = encodedFile.charAt(i);
                if (ch == '+')
                    sbuf.append("%20");
                else
                    sbuf.append(ch);
            }
            
            encodedFile = sbuf.toString();
        }
        else
        {
            encodedFile = MimeUtil.encodeHeader(fileName, "UTF-8", "B");
        }
        
        return encodedFile;
    }

    /**
     * Set only after a directory passes its checks, so a failed lookup is retried on the next
     * call.
     */
    private static String s_tempDirectory = null;
    /**
     * Get XMLP generated temporary directory from system property(xdo-servlet-temp-dir).
     * If xdo-servlet-temp-dir does not exist or the directory does not have write
     * permission, get global context's temp directory.
     * @return the full path, or null if no usable temp directory is found.
     */
    public static String getTempDirectory()
    {
        //check cache
        if(s_tempDirectory != null){
            return s_tempDirectory;
        }
        
        //find full path of xmlp's temp dir
        String tmpName = SystemProperties.getProperty("APPLICATION_ROOT_PATH") + 
                        SystemProperties.getProperty("xdo-servlet-temp-dir") + "/";
        // First candidate: APPLICATION_ROOT_PATH joined with xdo-servlet-temp-dir plus a trailing
        // slash; it only needs to exist and be writable.
        File f = new File(tmpName);
        if(f.exists() && f.canWrite()){
            s_tempDirectory = tmpName;
            return s_tempDirectory;
        }else{
            //get globalcontext's temp dir
            tmpName = GlobalContext.getProperty("TEMPORARY_DIRECTORY");
            if(tmpName != null){
                f = new File(tmpName);
                // The fallback must also be a directory, and it is cached as given, without an
                // added trailing slash.
                if(!f.isDirectory() || !f.exists() || !f.canWrite()){
                    return null;
                }else{
                    s_tempDirectory = tmpName;
                    return tmpName;
                }
            }else{
                return null;
            }
        }
    }
    
    /**
     * Null is ignored, and an IOException is logged at level 4 rather than thrown.
     */
    public static void closeOutputStream(OutputStream out)
    {
        if (out != null)
        {
            try
            {
                out.close();
            }
            catch (IOException ioe)
            {
                oracle.apps.xdo.common.log.Logger.log(ioe, 4);
            }
        }
    }
    
    /**
     * Same contract as closeOutputStream, for input streams.
     */
    public static void closeInputStream(InputStream in) 
    {
        if (in != null)
        {
            try
            {
                in.close();
            }
            catch (IOException ioe)
            {
                oracle.apps.xdo.common.log.Logger.log(ioe, 4);
            }
        }
    }
    
    /**
     * Copies elements with their attributes, comments and processing instructions, while the
     * built-in template copies text, so the document is reproduced indented in UTF-8.
     */
    private static final String s_prettyXSL = "<xsl:stylesheet version=\"1.0\" " + 
                            "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">" +
                            "<xsl:output method=\"xml\" indent=\"yes\" encoding=\"UTF-8\"/>" + 
                            "<xsl:template match=\"*\"><xsl:copy><xsl:copy-of select=\"@*\"/><xsl:apply-templates/></xsl:copy></xsl:template>" + 
                            "<xsl:template match=\"comment()|processing-instruction()\"><xsl:copy/></xsl:template>" + 
                            "</xsl:stylesheet>";

    /**
     * Null arguments return at once, and the stylesheet is compiled on every call. XSL and I/O
     * failures are logged at level 4 without being rethrown.
     */
    public static void printPrettyXML(XMLDocument doc, OutputStream out)
    {
        if((doc==null) || (out == null))
            return;
        XSLProcessor processor = new XSLProcessor();
        try
        {
            XSLStylesheet xsl = processor.newXSLStylesheet(new ByteArrayInputStream(s_prettyXSL.getBytes()));
            processor.processXSL(xsl, doc, out);
        }
        catch (XSLException e)
        {
            Logger.log(e, 4);
        }
        catch (IOException e)
        {
            Logger.log(e, 4);            
        }
    }
    
    

}
