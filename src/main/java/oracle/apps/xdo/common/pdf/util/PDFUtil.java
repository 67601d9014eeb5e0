package oracle.apps.xdo.common.pdf.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * PDF input helpers.
 */
public class PDFUtil
{
  /**
   * @param pathOrUrl a file path, or a URL with a scheme (file:, http:, ...)
   */
  public static InputStream getInputStream(String pathOrUrl) throws IOException
  {
    if (pathOrUrl.matches("[A-Za-z][A-Za-z0-9+.-]+:.*"))
      return new URL(pathOrUrl).openStream();
    return new FileInputStream(pathOrUrl);
  }
}
