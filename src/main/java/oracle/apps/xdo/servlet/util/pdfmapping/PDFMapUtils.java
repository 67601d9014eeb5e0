package oracle.apps.xdo.servlet.util.pdfmapping;

import java.io.InputStream;
import java.util.Properties;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.util.IOUtil;

/**
 * Helpers for the mapping of PDF form fields to data elements. The mapping of a PDF template is
 * kept as a properties file (form field name = data element name) named after the template with
 * ".map" added, in the same folder.
 */
public class PDFMapUtils
{
  /**
   * Gets the field mapping saved for the template at that repository path, or null if none.
   */
  public static Properties getFieldMappings(String templateAbsPath)
  {
    InputStream in = null;
    try
    {
      Resource res = GlobalContext.getResourceProvider().getResource(templateAbsPath + ".map");
      if (res == null || (in = res.getInputStream()) == null)
        return null;
      Properties p = new Properties();
      p.load(in);
      return p;
    }
    catch (Exception e)
    {
      Logger.log(e, Logger.EXCEPTION);
      return null;
    }
    finally
    {
      IOUtil.closeInputStream(in);
    }
  }

  /**
   * Escapes a string for use inside a quoted JavaScript string literal.
   */
  public static String encodeForJS(String s)
  {
    if (s == null)
      return "";
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '\\': sb.append("\\\\"); break;
        case '"': sb.append("\\\""); break;
        case '\'': sb.append("\\'"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '/': sb.append(i > 0 && s.charAt(i - 1) == '<' ? "\\/" : "/"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
