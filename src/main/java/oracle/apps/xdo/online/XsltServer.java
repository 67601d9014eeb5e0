/*
 * Reads a multipart request body, takes its "xml" and "xsl" parts, and writes the result of
 * applying that stylesheet to that document back as UTF-8 XML. getParam walks the body:
 * readMultiTypeHeader reads each part's headers and returns its name, and getParam then gathers
 * the part's text up to the next boundary line. _getStream turns each value into a stream, from
 * either inline text or TemporaryStorage. transform runs FOUtility.createFO and buffers the output
 * into a string.
 */
package oracle.apps.xdo.online;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.servlet.TemporaryStorage;
import oracle.apps.xdo.template.fo.util.FOUtility;

/**
 * マルチパートで受け取ったXMLとXSLを変換し、結果を返すサーブレットクラス。<br>
 */
public class XsltServer extends HttpServlet {

  /**
   * コンストラクタ。
   */
  public XsltServer() {
  }

  /**
   * このサーブレットによるリクエストを処理します。
   */
  public void service(HttpServletRequest request,
                      HttpServletResponse response)
    throws ServletException, IOException {
    response.setContentType("text/xml; charset=\"utf-8\"");

    // A null map (no content-type header or no boundary) ends the request with no body written.
    Hashtable param = getParam(request);
    if (param != null) {
      String xml = (String)param.get("xml");
      String xsl = (String)param.get("xsl");
      if (xml == null || xsl == null) {
        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        return;
      }
      
      InputStream xmlStream = _getStream(xml);
      InputStream xslStream = _getStream(xsl);
      OutputStream out = response.getOutputStream();
      
      // transform closes both input streams in its own finally block, so the closes below repeat
      // that work.
      String transformed = transform(xmlStream, xslStream, null);
      if (transformed == null) {
        // transform returns null after an IOException; that case is reported as a
        // ServletException.
        throw new ServletException("XSLT transformation failed");
      }
      out.write(transformed.getBytes("UTF-8"));
      xmlStream.close();
      xslStream.close();
    }
  }
  /**
   * Text containing '<' is used as the document itself. Any other value is treated as a
   * TemporaryStorage key, and a key containing '/' or '\' is rejected with a SecurityException;
   * for example, "abc123" is looked up, while "../abc" is refused.
   */
  private InputStream _getStream(String data) throws IOException {
    if (data.indexOf("<") == -1) {
      if (data.indexOf("/") == -1 && data.indexOf("\\") == -1) {
        return TemporaryStorage.getInputStream(data);  
      }
      throw new SecurityException("Not allow to access this file. " + data);
    } else {
      return new ByteArrayInputStream(data.getBytes("utf-8"));
    }
  }
  private Hashtable getParam(HttpServletRequest request)
    throws IOException {
    ServletInputStream is = request.getInputStream();
    String contentType = request.getHeader("content-type");
    if (contentType == null) {
      return null;
    }
    Pattern pat = Pattern.compile(".+boundary=([a-zA-Z0-9_'\\(\\)\\+,\\./:=\\-]+).+");
    Matcher m = pat.matcher(contentType);
    if(!m.lookingAt()) {
      return null;
    }
    String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length(), contentType.length());
    // The delimiter lines in the body are "--" followed by the boundary token taken from the regex
    // group.
    boundary = "--" + m.group(1);
    Hashtable result =  new Hashtable();
    
    String name = null;
    StringBuffer sbuf = null;
    byte[] buf = new byte[2048];
    int size = 0;
    // Names are "" for a part whose headers had no Content-Disposition, and such parts are
    // skipped. Null means the closing delimiter or end of stream. A later part with the same name
    // replaces the earlier one.
    while((name = readMultiTypeHeader(is, boundary)) != null) {
      if(name.length()>0) {
        sbuf = new StringBuffer();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // readLine keeps each line's own line ending. Bytes are gathered raw and decoded only once
        // the part is complete, and the boundary line that stops the loop is consumed here.
        while((size = is.readLine(buf, 0, buf.length)) > 0) {
          String line = new String(buf, 0, size, "utf-8");
          if(line.startsWith(boundary)) break;
          bytes.write(buf, 0, size);
        }
        sbuf.append(bytes.toString("utf-8"));
        String data = sbuf.toString();
        // Drops the two-byte CRLF that belongs to the following delimiter; for example, part bytes
        // "abc\r\n" before "--B" give "abc".
        data = data.substring(0, data.length()-2);
        result.put(name, data);
      }
    }
    return result;
  }
  /**
   * Reads header lines, trimming the two-byte line ending. A Content-Disposition line supplies the
   * name found between name=" and the next quote. A blank line ends the headers and returns that
   * name, or "" if none was seen. The opening boundary line is read and ignored here, while a
   * closing boundary (boundary plus "--") returns null.
   */
  private String readMultiTypeHeader(ServletInputStream is, String boundary)
    throws IOException {
    byte[] buf = new byte[2048];
    String path = "";
    
    int size;
    while((size = is.readLine(buf, 0, buf.length)) >= 2) {
      String line = new String(buf, 0, size-2, "utf-8");
      if(line.startsWith("Content-Disposition:")) {
        int start = line.indexOf("name=") + "name=".length()+1;
        int end = line.indexOf('"', start);
        path = line.substring(start, end == -1 ? line.length()-1 : end);
      } else if(line.length()==0) {
        return path;
      } else if(line.startsWith(boundary + "--")) {
        return null;
      }
    }
    // End of stream returns null; a read of 0 or 1 byte ends the headers with "".
    if(size==-1) {
      return null;
    } else {
      return "";
    }
  }
  
  /**
   * Copies the createFO output into a buffer and decodes it as UTF-8. Both input streams are
   * closed whether or not the call succeeds.
   */
  public String transform(InputStream xmlStream,
                          InputStream xslStream,
                          String[] param) {
    InputStream resultStream = null;
    try {
      resultStream = FOUtility.createFO(xmlStream, xslStream);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      while(resultStream.available() > 0) {
        baos.write(resultStream.read());
      }
      baos.close();
      resultStream.close();
      
      return baos.toString("utf-8");
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } finally {
      try {
        xmlStream.close();
        xslStream.close();
      } catch (Exception e) {
        
      }
    }
  }
}
