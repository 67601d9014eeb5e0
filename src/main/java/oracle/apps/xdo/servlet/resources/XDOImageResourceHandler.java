package oracle.apps.xdo.servlet.resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;

import oracle.apps.xdo.common.encoding.Base64Util;
import oracle.apps.xdo.common.image.ImageReader;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.template.online.model.api.XDOReportResourceHandler;

public class XDOImageResourceHandler extends XDOReportResourceHandler
{
  private String           _reportFolder = null;
  /**
   * The trailing slash is added so the folder can be joined directly with a bare file name in
   * getInputStream; reportFolder must not be null.
   */
  public XDOImageResourceHandler(String reportFolder) {
    if( !reportFolder.endsWith("/") ) {
      reportFolder += "/";
    }
    _reportFolder = reportFolder;
  }
  
  public static XDOImageResourceHandler getDefaultInstance(String reportFolder) {
    return new XDOImageResourceHandler(reportFolder);
  }
  
  /**
   * Any IOException, whether from a missing resource or a failed URL fetch, is printed and reaches
   * the caller as null.
   */
  public InputStream getResource(String name) {
    try 
    {
      return getInputStream(name);
    }
    catch (IOException e) 
    {
      e.printStackTrace();
    }
    return null;
  }
    
  /**
   * Returns the image at the given path as its MIME type line followed by
   * the Base64 encoded image data.
   */
  
  public  InputStream getInputStream(String sPath) throws IOException
    {
    InputStream in = null;
    String sProtocol = "xdoimg://";

    if (sPath == null)
      return null;    
    if (sPath.trim().length() <= 0)
      return null;

    // The marker is searched for anywhere in the path, not only at its start; without it the path
    // must parse as a URL, or the URL constructor throws MalformedURLException, which is an
    // IOException.
    int pos = sPath.indexOf(sProtocol);

    if (pos == -1) 
    {   // external resource
      Logger.log("External URL detected: " + sPath ,1);    
      URL url = new URL(sPath);
      // the JVM's own proxy settings apply; a failed fetch is reported as it is
      in = url.openConnection().getInputStream();
    }
    else 
    {
      // internal resource (local images)
      String s = sPath.trim().replace('\\', '/');
      
      s = s.substring(pos + sProtocol.length(), s.length());
      int d = s.indexOf('/');

      String sFile = d == -1 ? s : s.substring(d, s.length());

      String sImageFile = URLDecoder.decode(sFile,"UTF-8");
      sImageFile = sImageFile.substring(sImageFile.lastIndexOf('/') + 1);
      ResourceProvider provider = GlobalContext.getResourceProvider();
      Resource resource = provider.getResource( _reportFolder + sImageFile );
      if(resource == null)
      {
        throw new IOException("Resource not found " + sPath);
      }
      in = resource.getInputStream();
      if (in == null)
        throw new IOException("Resource not found, inputstream = null " + sPath);
    }

    try
    {
    // The header bytes consumed for format detection are replayed by xdoin, so Base64Util still
    // encodes the complete image.
    XDOImageInputStream xdoin  = new XDOImageInputStream(in);
    String sImageType          = xdoin.getImageType();
    ByteArrayOutputStream out  = new ByteArrayOutputStream();

    // Each character of the MIME type is written as one byte, and the strings from checkType are
    // ASCII; a PNG, for example, yields "image/png\n" followed by the Base64 text.
    for (int i = 0; i < sImageType.length(); i++)
      out.write((byte) sImageType.charAt(i));

    out.write('\n');
    Base64Util.encode(xdoin, out);
    out.flush();
    byte[] b = out.toByteArray();
    return new ByteArrayInputStream(b);
    }
    finally
    {
      // The source is closed once the whole result is in memory, because the returned stream reads
      // only from the byte array.
      in.close();
    }
  }
  
  /**
   * Wraps the source stream, holds its first bytes for format detection, and serves them again
   * before the remaining bytes.
   */
  class XDOImageInputStream extends InputStream
  {
    private InputStream mIn = null;
    private int iFileHeaderSize = 256;
    private int iReadCounter = 0;
    private byte[] arrFileHeader;
    private String sImagetype;

    public XDOImageInputStream(InputStream in) throws IOException
      {
      mIn = in;
      if (mIn == null) throw new IOException("XDOIMageInputStream null OutputStream is set");

      // read the file header to detect the image format
      arrFileHeader = new byte[iFileHeaderSize];

      // A single read may return fewer than 256 bytes, and that count then limits how many header
      // bytes are replayed; on an empty stream it becomes -1, so read goes straight to the source.
      // The format check still receives the whole array, with unread positions left as zero.
      int size = in.read(arrFileHeader);
      if (iFileHeaderSize > size) iFileHeaderSize = size;
      sImagetype = checkType(ImageReader.checkFormat(arrFileHeader));
      }

    // replays the buffered header first, then reads from the wrapped stream
    public int read() throws IOException
      {
      // Header bytes are masked to 0..255 so that a byte of 0xFF is not returned as -1, which
      // would signal end of stream.
      if (iReadCounter < iFileHeaderSize)
        return (0x000000FF & (int) arrFileHeader[iReadCounter++]);        
      else
        return mIn.read();
      }

    public String getImageType() { return sImagetype; }

    // format codes:
    // -2 error
    // 0 jpg
    // 1 gif
    // 2 png
    // 3 bmp
    // 4 dib
    // 5 pnm
    // anything else unknown
    private String checkType(int imagetype)
    {
      String sImageType = "";

      // Code -2 maps to image/error and codes outside 0..5 map to image/unknown, so the result is
      // never empty.
      switch (imagetype)
      {
        case 0 : sImageType = "image/jpg"; break; 
        case 1 : sImageType = "image/gif"; break;         
        case 2 : sImageType = "image/png"; break;         
        case 3 : sImageType = "image/bmp"; break;        
        case 4 : sImageType = "image/dib"; break;        
        case 5 : sImageType = "image/pnm"; break;
        case -2: sImageType = "image/error"; break;
        default: sImageType = "image/unknown";
      }

      return sImageType;
    }

  }

  
  
}
