/*
 * Replaces the password attribute of user elements under security elements in an .xdo file with a
 * maskedPassword attribute, then rewrites the same file. The new value is a hex digest produced by
 * applying MD5 twice. filterPassword parses, edits and saves the file, and getMaskedPassword
 * computes the digest.
 */
package oracle.apps.xdo.servlet.util;

import java.io.CharArrayWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import oracle.apps.xdo.common.log.Logger;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Security tool to hide passwords.
 * This tool uses the message digest algorithm (MD5).
 */
public class PasswordMask
{
    public PasswordMask()
    {
    }

    /**
     * Filter XDO file's security tag's user information. 
     * This will replace user password attribute value to md5 value.
     * 
     * @param xdoFilePath .xdo file
     */
    public static void filterPassword(String xdoFilePath) throws Exception
    {
        DOMParser parser = null;
        InputStream r = new FileInputStream(xdoFilePath);
        
        try
        {
            parser = new DOMParser();
            CharArrayWriter errOut = new CharArrayWriter();
            // Parser messages go to an in-memory buffer instead of the console.
            parser.setErrorStream(new PrintWriter(errOut));
            parser.showWarnings(true);
            parser.parse(r);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            try { r.close(); } catch (IOException ioe) {}
        }
        
        Document doc = parser.getDocument();
        NodeList list = doc.getElementsByTagName("security");
        
        if(list != null){
            int c = list.getLength();
            if(c > 0){
                for(int i=0;i < c;++i){
                    Element e = (Element)list.item(i);
                    NodeList userList = e.getElementsByTagName("user");
                    // getElementsByTagName searches all descendants, so user elements at any depth
                    // under security are changed.
                    for(int j = 0;j < userList.getLength();++j){
                        Element userElement = (Element)userList.item(j);
                        
                        String pwd = userElement.getAttribute("password");
                        // The plain value is removed before the masked one is added, so the saved
                        // file holds only the digest.
                        userElement.removeAttribute("password");
                        userElement.setAttribute("maskedPassword", getMaskedPassword(pwd));
                    }
                }
            }
        }
        
        // Opening this stream empties the file, which is why parsing must finish and the input be
        // closed first.
        FileOutputStream out = new FileOutputStream(xdoFilePath);
        try
        {
            ((XMLDocument)doc).print(out);
        }
        finally
        {
            out.close();
        }
    }
    
    /**
     * Hide user password string value.
     * 
     * @param passwd the password to mask
     * @return the MD5 encoded string(in hex decimal string).
     */
    public static String getMaskedPassword(String passwd)
    {
        // Null is returned when MD5 is unavailable.
        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.log(e, 4);
            return null;
        }
        byte[] bs;
        
        // getBytes uses the platform default charset, so non-ASCII passwords are hashed in that
        // encoding.
        md.update(passwd.getBytes());
        bs = md.digest();
        
        StringBuffer sb = new StringBuffer(bs.length * 2);
        for( int i=0; i<bs.length; i++ ){
            // Each byte gives one or two lowercase hex digits: 0x0a gives a, 0xff gives ff.
            sb.append(Integer.toHexString(0xff & bs[i]));
        }
        
        // digest the hex string of the first digest again
        md.update(sb.toString().getBytes());
        // digest() resets the MessageDigest, so this second digest covers only the hex string.
        byte[] bss2 = md.digest();
        sb = new StringBuffer(bss2.length * 2);
        for( int i=0; i<bss2.length;++i ){
            sb.append(Integer.toHexString(0xff & bss2[i]));
        }
        
        
        return sb.toString();
    }

}
