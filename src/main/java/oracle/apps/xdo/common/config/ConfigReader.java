/*
 * Loads the properties and fonts of an xdo.cfg document into a Properties object. read opens the
 * file and passes a fresh Properties to update. update parses the stream, gathers all entries into
 * a scratch Properties and copies them into the caller's only once every entry is read, so a
 * failure part way adds nothing. putFont turns one font element into its value string.
 */
package oracle.apps.xdo.common.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.apps.xdo.common.log.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an xdo.cfg file into Properties:
 * <pre>
 * properties/property[@name]           name                 = text
 * fonts/font[@family,@style,@weight]   font.family.style.weight = truetype.path[(ttcno)] | type1.name
 * fonts/font-substitute[@name]         font-substitute.name = same forms as font
 * </pre>
 */
public class ConfigReader
{
  public static Properties read(String path, String locale) throws IOException
  {
    InputStream in = new FileInputStream(path);
    try
    {
      return update(new Properties(), in, locale);
    }
    finally
    {
      // The file is closed whether update returns or throws.
      in.close();
    }
  }

  /**
   * Adds the entries of the xdo.cfg stream to props; on a parse error props is
   * returned as it was.
   */
  public static Properties update(Properties props, InputStream xdoCfg, String locale)
  {
    try
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      // Needed so getElementsByTagNameNS with "*" matches these elements in any namespace or none.
      f.setNamespaceAware(true);
      f.setExpandEntityReferences(false);
      f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      // A document with a DOCTYPE declaration fails here, is logged below, and adds no entries.
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Element root = f.newDocumentBuilder().parse(xdoCfg).getDocumentElement();

      Properties p = new Properties();
      // Elements are found at any depth; a repeated property name keeps the value of the later
      // element.
      NodeList nl = root.getElementsByTagNameNS("*", "property");
      for (int i = 0; i < nl.getLength(); i++)
      {
        Element e = (Element) nl.item(i);
        p.setProperty(e.getAttribute("name"), e.getTextContent());
      }
      nl = root.getElementsByTagNameNS("*", "font");
      for (int i = 0; i < nl.getLength(); i++)
      {
        Element e = (Element) nl.item(i);
        // Missing attributes read as empty strings: family Arial, style normal, weight bold gives
        // font.Arial.normal.bold.
        putFont(p, "font." + e.getAttribute("family") + "." + e.getAttribute("style")
                   + "." + e.getAttribute("weight"), e);
      }
      nl = root.getElementsByTagNameNS("*", "font-substitute");
      for (int i = 0; i < nl.getLength(); i++)
      {
        Element e = (Element) nl.item(i);
        putFont(p, "font-substitute." + e.getAttribute("name"), e);
      }
      props.putAll(p);
    }
    catch (Exception e)
    {
      // Errors are logged, not thrown, so callers always get props back.
      Logger.log(e, Logger.EXCEPTION);
    }
    return props;
  }

  /**
   * The first truetype or type1 child wins; a font with neither adds no entry. Example: path
   * /f/a.ttc with ttcno 1 gives truetype./f/a.ttc(1), without ttcno truetype./f/a.ttc.
   */
  private static void putFont(Properties p, String key, Element font)
  {
    for (Node n = font.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() != Node.ELEMENT_NODE) continue;
      Element t = (Element) n;
      String name = t.getLocalName();
      if ("truetype".equals(name))
      {
        String ttcno = t.getAttribute("ttcno");
        p.setProperty(key, "truetype." + t.getAttribute("path")
                           + (ttcno.length() > 0 ? "(" + ttcno + ")" : ""));
        return;
      }
      if ("type1".equals(name))
      {
        p.setProperty(key, "type1." + t.getAttribute("name"));
        return;
      }
    }
  }
}
