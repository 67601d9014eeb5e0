package oracle.apps.xdo.common.xliff;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads XLIFF 1.0 documents (elements matched by local name, with or
 * without the XLIFF namespace).
 */
public class CommonXLIFFUtil
{
  public CommonXLIFFUtil()
  {
  }

  /**
   * @return the trans-units of the document by id; the target value of a unit
   *         is its target text, or its source text when the target is empty
   */
  public static Hashtable<String, TransUnit> XLIFF2TransUnits(Document xliff)
  {
    Hashtable<String, TransUnit> units = new Hashtable<String, TransUnit>();
    if (xliff != null && xliff.getDocumentElement() != null)
      collect(xliff.getDocumentElement(), units);
    return units;
  }

  private static void collect(Element e, Hashtable<String, TransUnit> units)
  {
    if ("trans-unit".equals(localName(e)))
    {
      String id = e.getAttribute("id");
      if (id.length() == 0) return;
      String source = "", target = "", note = null;
      for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      {
        if (n.getNodeType() != Node.ELEMENT_NODE) continue;
        String name = localName(n);
        if ("source".equals(name)) source = text((Element) n);
        else if ("target".equals(name)) target = text((Element) n);
        else if ("note".equals(name)) note = text((Element) n);
      }
      int maxWidth = -1;
      try
      {
        maxWidth = Integer.parseInt(e.getAttribute("maxwidth"));
      }
      catch (NumberFormatException ignored)
      {
      }
      units.put(id, new TransUnit(id, source, target.length() > 0 ? target : source, maxWidth, note));
      return;
    }
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE) collect((Element) n, units);
  }

  private static String localName(Node n)
  {
    String name = n.getNodeName();
    return name.substring(name.indexOf(':') + 1);
  }

  /** Text of the element, trimmed unless it has xml:space="preserve". */
  private static String text(Element e)
  {
    String s = e.getTextContent();
    if (s == null) return "";
    return "preserve".equals(e.getAttribute("xml:space")) ? s : s.trim();
  }

  /**
   * @return a hex hash of the text (no '_' in it)
   */
  protected static String hashValueHex(String text)
  {
    return Integer.toHexString(text.hashCode());
  }
}
