package oracle.apps.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.apps.xdo.template.online.model.dom.XDOIMG;
import oracle.apps.xdo.template.online.model.dom.XDORepeatSection;
import oracle.apps.xdo.template.online.model.dom.XDORepeatWith;
import oracle.apps.xdo.template.online.model.dom.XDOTextBox;
import oracle.apps.xdo.template.online.model.fo.FoNodeFactory;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.xsl.XslForEach;
import oracle.apps.xdo.template.online.model.xsl.XslForEachGroup;
import oracle.apps.xdo.template.online.model.xsl.XslNodeFactory;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Common state and path, property and formatting helpers of the node helpers (chart, table,
 * crosstab, text box, grid and repeater).
 */
public abstract class BaseNodeHelper
{
  protected static Logger sLog = XDOLoggerManager.getLogger("oracle.apps.xdo.template.online.model.util");

  protected IResultNodeFactory mXslNodeFactory = null;
  protected IResultNodeFactory mFoNodeFactory = null;
  protected IResultNodeFactory mSharedNodeFactory = null;
  protected XDOElement mFilterElement = null;
  protected boolean mNeedBaseTuple = false;
  protected String mNodeFilter = null;
  protected Map<String, String> mFieldTypesMap = new HashMap<String, String>();
  private List<String> mColumnPaths = new ArrayList<String>();
  private String mDateFormatMask = null;
  private String mDateFormatStyle = null;
  private String mTimeFormatMask = null;
  private String mTimeFormatStyle = null;

  /**
   * Every caller passes the XSL node factory here.
   */
  public BaseNodeHelper(IResultNodeFactory factory)
  {
    mXslNodeFactory = factory;
  }

  /**
   * 100 chart, 110 table, 120 crosstab, 140 text box, 160 grid, 180 repeater.
   */
  public abstract int getHelperType();

  public String getNodeFilter()
  {
    return mNodeFilter;
  }

  public void setNodeFilter(String filter)
  {
    mNodeFilter = filter;
  }

  public void setFilterElement(XDOElement elem)
  {
    mFilterElement = elem;
  }

  public Map<String, String> getFieldTypeMap()
  {
    return mFieldTypesMap;
  }

  public void setFieldTypeMap(Map<String, String> map)
  {
    mFieldTypesMap = (map == null) ? new HashMap<String, String>() : map;
  }

  public void addColumnPath(String path)
  {
    mColumnPaths.add(path);
  }

  public String getColumnPathAt(int i)
  {
    return (i >= 0 && i < mColumnPaths.size()) ? mColumnPaths.get(i) : null;
  }

  /**
   * Rebuilds an xsl:* subtree through the XSL factory, so the copies keep their node classes.
   */
  public XDOElement deepCloneXslNode(XDOElement src)
  {
    if (src == null)
      return null;
    String local = src.getLocalName();
    if (local == null)
      local = src.getTagName().substring(src.getTagName().indexOf(':') + 1);
    XDOElement copy = mXslNodeFactory.createElement(local);
    if (copy == null)
      copy = (XDOElement)src.cloneNode(false);
    NamedNodeMap attrs = src.getAttributes();
    for (int i = 0; attrs != null && i < attrs.getLength(); i++)
    {
      Node a = attrs.item(i);
      copy.setAttribute(a.getNodeName(), a.getNodeValue());
    }
    for (Node n = src.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof XDOElement)
        copy.appendChild(deepCloneXslNode((XDOElement)n));
      else if (n.getNodeType() == Node.TEXT_NODE)
        copy.appendChild(copy.getOwnerDocument().createTextNode(n.getNodeValue()));
      else
        copy.appendChild(copy.getOwnerDocument().importNode(n, true));
    }
    return copy;
  }

  /**
   * The XPath aggregate of func over arg's non-empty values ("label" and "text": arg's first value); in a group, arg
   * is taken relative to current-group().
   */
  public String getFunction(String func, String arg, boolean inGroup)
  {
    String set = inGroup ? ("current-group()/" + arg) : arg;
    if ("label".equals(func) || "text".equals(func))
      return "(" + set + ")[1]";
    set += "[. != '']";
    if (func == null || func.length() == 0 || "sum".equals(func))
      return "sum(" + set + ")";
    if ("average".equals(func) || "avg".equals(func))
      return "sum(" + set + ") div count(" + set + ")";
    if ("count".equals(func))
      return "count(" + set + ")";
    if ("min".equals(func) || "max".equals(func))
      return func + "(" + set + ")";
    return func + "(" + set + ")";
  }

  /**
   * The cell's "title" Property, or null.
   */
  public String getElementLabel(XDOElement cell)
  {
    return getPropertyValue(cell, "title");
  }

  public boolean setDataFormat(XDODataUtility df, String key, String val)
  {
    if ("formatType".equals(key))
      df.setType(val);
    else if ("formatMask".equals(key))
      df.setMask(val);
    else if ("formatStyle".equals(key))
      df.setStyle(val);
    else
      return false;
    return true;
  }

  /**
   * Puts data under inline; a number mask formats the selected value with format-number.
   */
  public void dataFormatting(IResultNodeFactory xslFac, XDODataUtility df, XDOElement inline, XDOElement data)
  {
    String mask = df.getMask();
    if (mask != null && mask.length() > 0 && !"date".equals(df.getType()) && "value-of".equals(data.getLocalName()))
    {
      String sel = data.getAttribute("select");
      data.setAttribute("select", "format-number(" + sel + ",'" + mask.replace("'", "") + "')");
    }
    inline.appendChild(data);
  }

  public String getDateFormatMask() { return mDateFormatMask; }
  public void setDateFormatMask(String v) { mDateFormatMask = v; }
  public String getDateFormatStyle() { return mDateFormatStyle; }
  public void setDateFormatStyle(String v) { mDateFormatStyle = v; }
  public String getTimeFormatMask() { return mTimeFormatMask; }
  public void setTimeFormatMask(String v) { mTimeFormatMask = v; }
  public String getTimeFormatStyle() { return mTimeFormatStyle; }
  public void setTimeFormatStyle(String v) { mTimeFormatStyle = v; }

  /**
   * True if the box holds a page-number or page-total object.
   */
  public boolean isPageInfoTextBox(XDOTextBox box)
  {
    NodeList imgs = box.getElementsByTagName("*");
    for (int i = 0; i < imgs.getLength(); i++)
    {
      Node n = imgs.item(i);
      if (n instanceof XDOIMG)
      {
        String cl = ((Element)n).getAttribute("class");
        if (cl != null && (cl.indexOf("inline_obj_page_number") >= 0 || cl.indexOf("inline_obj_num_pages") >= 0
            || cl.indexOf("inline_obj_page_total") >= 0))
          return true;
      }
    }
    return false;
  }

  /**
   * The box's element children.
   */
  public List getAllNontrivialChildren(XDOTextBox box)
  {
    List list = new ArrayList();
    for (Node n = box.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE)
        list.add(n);
    return list;
  }

  public static String getPathEnd(String path)
  {
    if (path == null)
      return null;
    int ind = path.lastIndexOf('/');
    return (ind > -1) ? path.substring(ind + 1) : path;
  }

  /**
   * Quotes a value as an XPath string literal: 'abc', or "it's" when the value holds a single quote.
   */
  public static String toXPathLiteral(String value)
  {
    return value.indexOf('\'') < 0 ? "'" + value + "'" : "\"" + value + "\"";
  }

  public static String parentPath(String path)
  {
    if (path == null)
      return null;
    int ind = path.lastIndexOf('/');
    return (ind > -1) ? path.substring(0, ind) : "";
  }

  /**
   * The longest run of leading "/" steps the two paths share.
   */
  public static String pathIntersect(String a, String b)
  {
    if (a == null || b == null)
      return null;
    String[] sa = a.split("/", -1);
    String[] sb = b.split("/", -1);
    StringBuilder res = new StringBuilder();
    for (int i = 0; i < sa.length && i < sb.length && sa[i].equals(sb[i]); i++)
    {
      if (i > 0)
        res.append('/');
      res.append(sa[i]);
    }
    return res.toString();
  }

  /**
   * What follows prefix in a, keeping the leading "/".
   */
  public static String pathMinus(String a, String prefix)
  {
    if (a == null)
      return null;
    if (prefix == null || !a.startsWith(prefix))
      return a;
    return a.substring(prefix.length());
  }

  /**
   * The longest common leading path of the paths, ending at a whole step ("/A/B" for "/A/B/C" and
   * "/A/B/D"), so that it can be selected.
   */
  public static String extractMaxCommonPath(List paths)
  {
    return extractMaximalPath(paths);
  }

  /**
   * The longest common step path, with no trailing "/".
   */
  public static String extractMaximalPath(List<String> paths)
  {
    String common = null;
    for (String p : paths)
    {
      if (p == null)
        continue;
      common = (common == null) ? p : pathIntersect(common, p);
    }
    return (common == null) ? "" : common;
  }

  /**
   * A design length in px turned into pt at 96 dpi; other values pass through.
   */
  public static String dpiConversion(String len)
  {
    if (len == null)
      return null;
    String v = len.trim();
    if (!v.endsWith("px"))
      return len;
    try
    {
      double px = Double.parseDouble(v.substring(0, v.length() - 2).trim());
      return (px * 0.75) + "pt";
    }
    catch (NumberFormatException e)
    {
      return len;
    }
  }

  /**
   * A length turned into whole pixels at 96 dpi.
   */
  public static String chartSizeConversion(String len)
  {
    if (len == null)
      return null;
    String v = len.trim();
    double f = 1;
    String unit = v.replaceAll("^[0-9.+-]+", "");
    String num = v.substring(0, v.length() - unit.length());
    if ("pt".equals(unit))
      f = 96.0 / 72;
    else if ("in".equals(unit))
      f = 96;
    else if ("cm".equals(unit))
      f = 96 / 2.54;
    else if ("mm".equals(unit))
      f = 96 / 25.4;
    try
    {
      return String.valueOf(Math.round(Double.parseDouble(num) * f));
    }
    catch (NumberFormatException e)
    {
      return len;
    }
  }

  /**
   * The value of the first child Property with that key, or null.
   */
  public static String getPropertyValue(XDOElement e, String key)
  {
    if (e == null)
      return null;
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && "Property".equals(((Element)n).getTagName()) && key.equals(((Element)n).getAttribute("key")))
        return ((Element)n).getAttribute("value");
    return null;
  }

  public static XDOElement getFirstChildByName(XDOElement parent, String tag)
  {
    if (parent == null)
      return null;
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof XDOElement && tag.equals(((Element)n).getTagName()))
        return (XDOElement)n;
    return null;
  }

  /**
   * The node's filters as an XPath predicate without the brackets ("" when there is none).
   */
  public static String getNodeFilterString(XDOElement node, Map fieldTypes)
  {
    String ctx = node.getAttribute("select");
    if (ctx == null || ctx.length() == 0)
      ctx = "/";
    String pred = XDOFilterHelper.createFilterPredict(node, ctx, fieldTypes);
    if (pred == null)
      return "";
    pred = pred.trim();
    if (pred.startsWith("[") && pred.endsWith("]"))
      pred = pred.substring(1, pred.length() - 1);
    return pred;
  }

  /**
   * The nearest enclosing repeater (design repeater or xsl:for-each / for-each-group), or null.
   */
  public static XDOElement getParentRepeater(XDOElement elem)
  {
    for (Node n = (elem == null) ? null : elem.getParentNode(); n != null; n = n.getParentNode())
      if (n instanceof XDORepeatWith || n instanceof XDORepeatSection || n instanceof XslForEach
          || n instanceof XslForEachGroup)
        return (XDOElement)n;
    return null;
  }

  /**
   * True if the item carries a binding with a select, or a Field with one.
   */
  public static boolean isValidMatrixItem(XDOElement item)
  {
    if (item == null)
      return false;
    NodeList all = item.getElementsByTagName("*");
    for (int i = 0; i < all.getLength(); i++)
    {
      Element e = (Element)all.item(i);
      String tag = e.getTagName();
      if (("repeatWith".equals(tag) || "binding".equals(tag) || "Field".equals(tag) || "DataField".equals(tag))
          && e.getAttribute("select") != null && e.getAttribute("select").length() > 0)
        return true;
    }
    return false;
  }

  /**
   * Copies the Field's Properties onto inline and returns them collected.
   */
  public static XDODataUtility copyProperties(XDOElement field, XDOElement inline)
  {
    XDODataUtility df = new XDODataUtility();
    NodeList props = ((XMLElement)field).getChildrenByTagName("Property");
    for (int i = 0; props != null && i < props.getLength(); i++)
    {
      Element p = (Element)props.item(i);
      String k = p.getAttribute("key");
      String v = p.getAttribute("value");
      if (k == null || k.length() == 0)
        continue;
      if ("formatType".equals(k))
        df.setType(v);
      else if ("formatMask".equals(k))
        df.setMask(v);
      else if ("formatStyle".equals(k))
        df.setStyle(v);
      else if ("formula".equals(k))
        inline.setAttribute("formula", v);
      else if ("url".equals(k) || "link".equals(k))
        df.setBasicLinkURL(v);
      else
      {
        df.addProperty(k, v);
        if ("text-align".equals(k))
          df.setTextAlighment(v);
      }
    }
    df.applyProperties(inline);
    if (df.getTextAlighment() != null)
      inline.setAttribute("text-align", df.getTextAlighment());
    if (df.getMask() != null && df.getMask().length() > 0)
      df.setNeedFormat(true);
    return df;
  }

  /**
   * Appends inline, holding the value of path, under parent (inside a new block if needBlock).
   */
  public static void makeFormattedField(FoNodeFactory fo, XslNodeFactory xsl, XDODataUtility df, XDOElement inline,
                                        String path, XDOElement parent, boolean needBlock)
  {
    XDOElement valueOf = xsl.createValueOfElement(path, false);
    String mask = df.getMask();
    if (df.needFormat() && mask != null && !"date".equals(df.getType()))
      valueOf.setAttribute("select", "format-number(" + path + ",'" + mask.replace("'", "") + "')");
    inline.appendChild(valueOf);
    XDOElement target = parent;
    if (needBlock)
    {
      target = fo.createElement("block");
      parent.appendChild(target);
    }
    df.applyBasicLink(fo, target, inline, false);
  }
}
