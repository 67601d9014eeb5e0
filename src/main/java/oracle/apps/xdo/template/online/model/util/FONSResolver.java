/*
 * Maps the namespace prefixes used in generated XSL and XSL-FO markup to their namespace URIs
 * through the XML parser's NSResolver callback. A static helper also writes xmlns declarations for
 * most of these prefixes onto an element. Both the lookup and the declarations read the same
 * constants, so changing a URI here changes both together.
 */
package oracle.apps.xdo.template.online.model.util;

import oracle.apps.xdo.template.online.model.api.XSLFOConstants;
import oracle.xml.parser.v2.NSResolver;

import org.w3c.dom.Element;

public class FONSResolver implements NSResolver, XSLFOConstants
{
  
  public static final String FO_NAMESPACE             = "http://www.w3.org/1999/XSL/Format";
  public static final String XSL_NAMESPACE            = "http://www.w3.org/1999/XSL/Transform";
  public static final String XDOFO_NAMESPACE          = "http://xmlns.oracle.com/oxp/fo/extensions";
  public static final String ORAXDK_NAMESPACE         = "http://www.oracle.com/XSL/Transform/java/";
  public static final String XDOXSLT_NAMESPACE        = "http://www.oracle.com/XSL/Transform/java/oracle.apps.xdo.template.rtf.XSLTFunctions";
  public static final String XLINK_NAMESPACE          = "http://www.w3.org/1999/xlink";
  public static final String XDOXLIFF_NAMESPACE       = "urn:oasis:names:tc:xliff:document:1.1";
  public static final String SVG_NAMESPACE            = "http://www.w3.org/2000/svg";
  
  /**
   * Writes six declarations as ordinary attributes: fo, ora, xdofo, xdoxslt, xdoxliff and xlink.
   * The xsl and svg prefixes that the resolver knows are not declared here.
   */
  public static void setNamespaces(Element e)
  {
    e.setAttribute("xmlns:fo",            FO_NAMESPACE);
    e.setAttribute("xmlns:ora",           ORAXDK_NAMESPACE);
    e.setAttribute("xmlns:xdofo",         XDOFO_NAMESPACE);
    e.setAttribute("xmlns:xdoxslt",       XDOXSLT_NAMESPACE);
    e.setAttribute("xmlns:xdoxliff",      XDOXLIFF_NAMESPACE);
    e.setAttribute("xmlns:xlink",         XLINK_NAMESPACE);
  }

  public FONSResolver()
  {
  }

  /**
   * Matching is exact and case-sensitive, so "FO" is not resolved; a null or unknown prefix yields
   * null.
   */
  public String resolveNamespacePrefix(String prefix)
  {
    if ("fo".equals(prefix))
    {
      return FONSResolver.FO_NAMESPACE;
    }
    else if ("xsl".equals(prefix))
    {
      return FONSResolver.XSL_NAMESPACE;
    }
    else if ("xdofo".equals(prefix))
    {
      return FONSResolver.XDOFO_NAMESPACE;
    }
    else if ("xdoxslt".equals(prefix))
    {
      return FONSResolver.XDOXSLT_NAMESPACE;
    }
    else if ("xdoxliff".equals(prefix))
    {
      return FONSResolver.XDOXLIFF_NAMESPACE;
    }
    else if ("ora".equals(prefix))
    {
      return FONSResolver.ORAXDK_NAMESPACE;
    }
    else if ("xlink".equals(prefix))
    {
      return FONSResolver.XLINK_NAMESPACE;
    }
    else if ("svg".equals(prefix))
    {
      return FONSResolver.SVG_NAMESPACE;
    }
    return null;
  }

  
}
