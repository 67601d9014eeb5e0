package oracle.apps.xdo.template.rtf.xliff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.apps.xdo.common.xliff.CommonXLIFFUtil;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XLIFF for RTF templates: the translation of a stylesheet made by RTFProcessor, whose literal
 * texts carry xdofo:xliff-id; a value-of among them stands as "[&amp;n]" in the unit text. A text
 * whose id has no unit takes the unit with the same source text.
 */
public class XLIFFUtil extends CommonXLIFFUtil
{
  static final String XDOFO_NS = "http://xmlns.oracle.com/oxp/fo/extensions";
  static final String XSL_NS = "http://www.w3.org/1999/XSL/Transform";
  private static final Pattern PLACE_HOLDER = Pattern.compile("\\[&(\\d+)\\]");
  private static final String SOURCE = "\u0000source:";

  /** Replaces, in xsl, each text marked with an xliff-id by the unit's target. */
  public static void applyXLIFF(XMLDocument xsl, XMLDocument xliff, String lang, String country)
  {
    Map targets = targets(xliff, lang, country);
    NodeList all = xsl.getElementsByTagName("*");
    List marked = new ArrayList();
    for (int i = 0; i < all.getLength(); i++)
      if (((Element) all.item(i)).hasAttributeNS(XDOFO_NS, "xliff-id"))
        marked.add(all.item(i));
    for (int i = 0; i < marked.size(); i++)
    {
      Element e = (Element) marked.get(i);
      List holders = new ArrayList();
      StringBuffer source = new StringBuffer();
      for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
        if (c instanceof Element && !(XSL_NS.equals(c.getNamespaceURI()) && "text".equals(c.getLocalName())))
        {
          source.append("[&").append(holders.size()).append(']');
          holders.add(c);
        }
        else
          source.append(c.getTextContent());
      String target = (String) targets.get(e.getAttributeNS(XDOFO_NS, "xliff-id"));
      if (target == null)
      {
        // matched by source text, the text's own outer spaces kept
        String src = source.toString();
        target = (String) targets.get(SOURCE + src.trim());
        if (target == null)
          continue;
        int a = src.indexOf(src.trim());
        target = src.substring(0, a) + target.trim() + src.substring(a + src.trim().length());
      }
      while (e.getFirstChild() != null)
        e.removeChild(e.getFirstChild());
      Matcher m = PLACE_HOLDER.matcher(target);
      int pos = 0;
      while (m.find())
      {
        addText(e, target.substring(pos, m.start()));
        int n = Integer.parseInt(m.group(1));
        if (n < holders.size())
          e.appendChild((Node) holders.get(n));
        pos = m.end();
      }
      addText(e, target.substring(pos));
    }
  }

  private static void addText(Element e, String s)
  {
    if (s.length() == 0)
      return;
    Element t = e.getOwnerDocument().createElementNS(XSL_NS, "xsl:text");
    t.appendChild(e.getOwnerDocument().createTextNode(s));
    e.appendChild(t);
  }

  /** id to text of the file for lang/country (else the first file): target, or source when blank. */
  private static Map targets(XMLDocument xliff, String lang, String country)
  {
    NodeList files = xliff.getElementsByTagNameNS("*", "file");
    Element file = null;
    Element byLang = null;
    String want = (lang == null ? "" : lang) + (country == null || country.length() == 0 ? "" : "-" + country);
    for (int i = 0; i < files.getLength() && file == null; i++)
    {
      String tl = ((Element) files.item(i)).getAttribute("target-language").replace('_', '-');
      if (tl.equalsIgnoreCase(want))
        file = (Element) files.item(i);
      else if (byLang == null && tl.equalsIgnoreCase(lang))
        byLang = (Element) files.item(i);
    }
    if (file == null)
      file = byLang;
    if (file == null && files.getLength() > 0)
      file = (Element) files.item(0);
    Map map = new HashMap();
    if (file == null)
      return map;
    NodeList units = file.getElementsByTagNameNS("*", "trans-unit");
    for (int i = 0; i < units.getLength(); i++)
    {
      Element u = (Element) units.item(i);
      String target = text(u, "target");
      String value = target.trim().length() > 0 ? target : text(u, "source");
      map.put(u.getAttribute("id"), value);
      map.put(SOURCE + text(u, "source").trim(), value);
    }
    return map;
  }

  private static String text(Element unit, String name)
  {
    NodeList l = unit.getElementsByTagNameNS("*", name);
    return l.getLength() == 0 ? "" : l.item(0).getTextContent();
  }
}
