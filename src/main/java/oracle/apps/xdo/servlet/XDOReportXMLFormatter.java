/*
 * Writes report data for output: print wraps the XML data in a UTF-8 report-xml envelope that
 * lists each property as an escaped name/value parameter element, and printData copies a raw
 * stream byte for byte. Neither method closes the streams it is given.
 */
package oracle.apps.xdo.servlet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Properties;
import oracle.apps.xdo.servlet.util.XMLUtils;

/**
 * Helper class to format report xml.
 */
class XDOReportXMLFormatter 
{

    public static void print(String xmlData, Properties p, OutputStream out) throws IOException
    {        
        OutputStreamWriter osw = new OutputStreamWriter(out, "UTF-8");        
        osw.write("<?xml version=\"1.0\"?>");
        osw.write("<xdo:report-xml xmlns:xdo=\"http://xmlns.oracle.com/xdo/servlet\">");
        osw.write("<xdo:parameters>");
        
        Enumeration e = p.propertyNames();
        
        while (e.hasMoreElements()) 
        {
            String pName = (String)e.nextElement();
            String pValue = p.getProperty(pName);
            // The "xslt." prefix is dropped, so e.g. "xslt.title" is listed as "title".
            if ((pName != null) && pName.startsWith("xslt."))
            {
            	pName = pName.substring("xslt.".length());
            }
            
            // Values quoted for XSLT lose one pair of single quotes, e.g. "'East'" becomes "East";
            // a lone "'" has length 1 and is kept.
            if ((pValue != null) && 
                pValue.length() > 1 && 
                pValue.startsWith("'") && 
                pValue.endsWith("'")) 
            	{
            		pValue = pValue.substring(1, pValue.length() - 1);
            	}
           
            osw.write("<xdo:parameter name=\"" + XMLUtils.escapeXML(pName) + "\" value=\"" + XMLUtils.escapeXML(pValue) + "\"/>");  
        }
        
        osw.write("</xdo:parameters>");
        osw.write("<xdo:data-input>");
        // Processing instructions such as the XML declaration are removed because a declaration
        // may only appear at the very start of a document.
        osw.write(removeInstruction(xmlData));
        osw.write("</xdo:data-input>");
        osw.write("</xdo:report-xml>");
        
        // Flushed but not closed, so the caller's stream stays open.
        osw.flush();
    }

    /**
     * A null input writes nothing; data is copied in 8000-byte chunks and the buffer is flushed at
     * the end.
     */
    public static void printData(InputStream in, OutputStream out) throws IOException 
    {
        if (in != null)
        {
            BufferedOutputStream bo = null;
            BufferedInputStream bi = null;
		    bo = new BufferedOutputStream(out);
		    bi = new BufferedInputStream(in);
		    int read = -1;
            final byte[] buf = new byte[8000];
		    while( (read = bi.read(buf)) != -1) 
            {
			    bo.write(buf, 0, read);
		    }
		    bo.flush();
        }
    }
    
	/**
	 * Removes each "<?...?>" segment and trims the rest, e.g. "<?xml version='1.0'?> <a/>" gives
	 * "<a/>"; an unterminated "<?" and everything after it are kept, and null returns null.
	 */
	private static String removeInstruction( String xml ){

        if( xml != null ){
            StringBuffer  sb         = new StringBuffer(xml.length() );
            int           index1     = -1;
            int           index2     = -1;
            int           fromIndex  =  0;

            while( (index1 = xml.indexOf("<?",fromIndex)) != -1 ){
                if( (index2 = xml.indexOf("?>", index1)) != -1 ){               
                    sb.append(xml.substring(fromIndex,index1));
                    fromIndex = index2 + 2;
                } else {
                    break;
                }
            }
            
            sb.append(xml.substring(fromIndex));
 
            return sb.toString().trim();

        }
        
        return null;
    }
    
 }
