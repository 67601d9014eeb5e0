/*
 * Shared state and element builders for the stylesheet modelers. The constructor binds a model
 * context, the target stylesheet document and an optional state manager. The protected style and
 * field-info maps start empty, except the row and column field maps, which start null; they are
 * reached through fields and getters. Every element built here is created by mXslDoc, so it
 * belongs to the stylesheet document and can be appended anywhere in it. Style maps become CSS
 * declaration blocks through makePropertyList and makeMergedProperties, scoped by the prefix from
 * tableID, which relies on setModelID. The context path, filter and binding setters hold XPath
 * pieces that getFilteredContextPath and other callers combine later.
 */
package oracle.apps.xdo.template.online.model.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.apps.xdo.template.online.model.api.TagDef;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;

/**
 * Base of the XSL modelers (crosstab, table): holds the style maps read from the design and builds
 * the elements of the generated stylesheet and model.
 */
public abstract class XDOXslModeler implements TagDef
{
  protected XslModelContext mModelContext;
  protected XMLDocument mXslDoc;
  protected XMLDocument mDomDoc;
  protected XDOModelStateManager mModelMgr;

  /**
   * Row level, column level and measure counts reported by the getters below; they stay 0 until
   * assigned, and getMeasureCount and getNumberOfMeasures both report m_mcnt.
   */
  protected int m_rcnt = 0;
  protected int m_ccnt = 0;
  protected int m_mcnt = 0;

  /**
   * Insertion-ordered, so iteration yields keys in the order they were first put; putting an
   * existing key again replaces its list but keeps its place.
   */
  protected Map<String, List<String>> mStylePropertyMap = new LinkedHashMap<String, List<String>>();
  protected Map<String, String> mDefaultCellProperties = new HashMap<String, String>();

  /**
   * Null until assigned, unlike the measure map, so code reading these two must check for null
   * before iterating.
   */
  protected Map<Integer, XDOFieldInfo> mColFieldInfoMap = null;
  protected Map<Integer, XDOFieldInfo> mRowFieldInfoMap = null;
  protected Map<Integer, XDOFieldInfo> mMeasureInfoMap = new TreeMap<Integer, XDOFieldInfo>();

  /**
   * TreeMaps keyed by integer position, so iteration runs in ascending key order whatever order
   * the entries were added in.
   */
  protected Map<Integer, Map<String, String>> mRowHeaderStyle = new TreeMap<Integer, Map<String, String>>();
  protected Map<Integer, Map<String, String>> mRowHeaderSubtotalStyle = new TreeMap<Integer, Map<String, String>>();
  protected Map<Integer, Map<String, String>> mColHeaderStyle = new TreeMap<Integer, Map<String, String>>();
  protected Map<Integer, Map<String, String>> mColHeaderSubtotalStyle = new TreeMap<Integer, Map<String, String>>();
  protected Map<Integer, Map<String, String>> mSubtotalColStyle = new TreeMap<Integer, Map<String, String>>();
  protected Map<Integer, Map<String, String>> mSubtotalRowStyle = new TreeMap<Integer, Map<String, String>>();
  protected Map<Integer, Map<String, String>> mMeasureStyle = new TreeMap<Integer, Map<String, String>>();
  protected Map<Integer, Map<String, String>> mMeasureSubtotalColStyle = new TreeMap<Integer, Map<String, String>>();
  protected Map<Integer, Map<String, String>> mMeasureSubtotalRowStyle = new TreeMap<Integer, Map<String, String>>();
  protected Map<Integer, Map<String, String>> mMeasureTotalColStyle = new TreeMap<Integer, Map<String, String>>();
  protected Map<Integer, Map<String, String>> mMeasureTotalRowStyle = new TreeMap<Integer, Map<String, String>>();
  protected Map<Integer, Map<String, String>> mMeasureLabelStyle = new TreeMap<Integer, Map<String, String>>();
  protected Map<Integer, Map<String, String>> mMeasureSubtotalLabelStyle = new TreeMap<Integer, Map<String, String>>();
  protected Map<Integer, Map<String, String>> mMeasureTotalLabelStyle = new TreeMap<Integer, Map<String, String>>();

  /**
   * Flat property-name to value maps, each usable directly as input to makePropertyList or
   * makeMergedProperties.
   */
  protected Map<String, String> mGlobalStyle = new HashMap<String, String>();
  protected Map<String, String> mGlobalSubtotalColStyle = new HashMap<String, String>();
  protected Map<String, String> mGlobalSubtotalRowStyle = new HashMap<String, String>();
  protected Map<String, String> mGlobalSubtotalColLabelStyle = new HashMap<String, String>();
  protected Map<String, String> mGlobalSubtotalRowLabelStyle = new HashMap<String, String>();
  protected Map<String, String> mGlobalTotalColStyle = new HashMap<String, String>();
  protected Map<String, String> mGlobalTotalRowStyle = new HashMap<String, String>();
  protected Map<String, String> mGlobalTotalColLabelStyle = new HashMap<String, String>();
  protected Map<String, String> mGlobalTotalRowLabelStyle = new HashMap<String, String>();
  protected Map<String, String> mMeasureHeaderLabelStyle = new HashMap<String, String>();
  protected Map<String, String> mMeasureHeaderSubtotalLabelStyle = new HashMap<String, String>();
  protected Map<String, String> mMeasureHeaderTotalLabelStyle = new HashMap<String, String>();

  /**
   * Kept in the order of addMarginProperty calls; a repeated key overwrites the value without
   * moving it.
   */
  private Map<String, String> mMarginProperties = new LinkedHashMap<String, String>();
  private String mModelID = null;
  private String mContextRoot = null;
  private String mCurrentContextPath = null;
  private String mModelFilter = null;
  private String mBinding = null;

  /**
   * The manager may be null.
   */
  protected XDOXslModeler(XslModelContext ctx, XMLDocument xslDoc, XDOModelStateManager mgr)
  {
    mModelContext = ctx;
    mXslDoc = xslDoc;
    mModelMgr = mgr;
    // A separate empty document, distinct from mXslDoc; nodes made by the create methods below
    // belong to mXslDoc, not to this one.
    mDomDoc = new XMLDocument();
  }

  /**
   * An element of the generated stylesheet document.
   */
  public Element createElement(String name)
  {
    return mXslDoc.createElement(name);
  }

  /**
   * Namespace-aware with the fixed prefix xsl, e.g. createXslElement("value-of", "select",
   * "AMOUNT") yields an xsl:value-of element with select="AMOUNT".
   */
  public Element createXslElement(String local)
  {
    return mXslDoc.createElementNS(FONSResolver.XSL_NAMESPACE, "xsl:" + local);
  }

  public Element createXslElement(String local, String attr, String value)
  {
    Element e = createXslElement(local);
    e.setAttribute(attr, value);
    return e;
  }

  /**
   * A CSS declaration block: "{", one " key: value; " per entry, " } ".
   */
  public List<String> makePropertyList(Map<String, String> props)
  {
    // For a map holding color=red the list is the opening brace with a newline, then " color: red;
    // " with a newline, then " } ". A null or empty map still gives the two braces, and entries
    // follow the map's own iteration order.
    List<String> list = new ArrayList<String>();
    list.add("{\n");
    if (props != null)
      for (Map.Entry<String, String> ent : props.entrySet())
        list.add(" " + ent.getKey() + ": " + ent.getValue() + "; \n");
    list.add(" } ");
    return list;
  }

  /**
   * The defaults overridden by own, as a declaration block.
   */
  public List<String> makeMergedProperties(Map<String, String> own, Map<String, String> defaults)
  {
    // Defaults go in first and own second, so own wins on shared keys while those keys keep the
    // defaults' position: defaults {color=black, font-size=9pt} with own {color=red} give color:
    // red, then font-size: 9pt. Either map may be null.
    Map<String, String> merged = new LinkedHashMap<String, String>();
    if (defaults != null)
      merged.putAll(defaults);
    if (own != null)
      merged.putAll(own);
    return makePropertyList(merged);
  }

  /**
   * The CSS scope prefix of this model.
   */
  public String tableID()
  {
    // The leading and trailing spaces let the prefix be joined directly before a selector; model
    // ID 5 gives " .T5 ".
    return " .T" + getModelID() + " ";
  }

  public int getRowLevelCount()
  {
    return m_rcnt;
  }

  public int getColLevelCount()
  {
    return m_ccnt;
  }

  public int getMeasureCount()
  {
    return m_mcnt;
  }

  public int getNumberOfMeasures()
  {
    return m_mcnt;
  }

  public XslModelContext getModelContext()
  {
    return mModelContext;
  }

  public XDOModelStateManager getModelManager()
  {
    return mModelMgr;
  }

  public String getModelID()
  {
    return mModelID;
  }

  public void setModelID(String id)
  {
    mModelID = id;
  }

  public XMLDocument getDocument()
  {
    return mXslDoc;
  }

  public String getContextRoot()
  {
    return mContextRoot;
  }

  public void setContextRoot(String root)
  {
    mContextRoot = root;
  }

  public String getCurrentContextPath()
  {
    return mCurrentContextPath;
  }

  public void setCurrentContextPath(String path)
  {
    mCurrentContextPath = path;
  }

  /**
   * The path with the model's filter as a predicate.
   */
  public String getFilteredContextPath(String path)
  {
    // Appends the filter as a predicate only once: path /DATA/ROW with filter AMOUNT>0 gives
    // /DATA/ROW[AMOUNT>0], and passing that result back returns it unchanged. A null path, or a
    // null or empty filter, returns the path as given.
    if (path == null || mModelFilter == null || mModelFilter.length() == 0 || path.endsWith("[" + mModelFilter + "]"))
      return path;
    return path + "[" + mModelFilter + "]";
  }

  public void setModelFilter(String filter)
  {
    mModelFilter = filter;
  }

  /**
   * The group-by of the enclosing for-each-group.
   */
  public void setBinding(String binding)
  {
    mBinding = binding;
  }

  public String getBinding()
  {
    return mBinding;
  }

  public void addMarginProperty(String key, String value)
  {
    mMarginProperties.put(key, value);
  }

  public Map<String, String> getMarginProperties()
  {
    // The live map, not a copy, so callers see and can change this modeler's margins.
    return mMarginProperties;
  }

  public Map<String, List<String>> getStylePropertyMap()
  {
    return mStylePropertyMap;
  }

  public Map<String, String> getDefaultCellProperties()
  {
    return mDefaultCellProperties;
  }

  public Map<String, String> getGlobalTotalColStyle()
  {
    return mGlobalTotalColStyle;
  }

  public Map<String, String> getGlobalTotalRowStyle()
  {
    return mGlobalTotalRowStyle;
  }

  public Map<Integer, XDOFieldInfo> getMeasureFieldInfoMap()
  {
    return mMeasureInfoMap;
  }

  /**
   * The top node (d0) of a row or column section; the cube gets a decorator holding the label of
   * the grand total.
   */
  public Element makeSectionNode(Map<Integer, XDOFieldInfo> infoMap, Element cube, String sectionName,
                                 String totalLabel)
  {
    // The decorator and its label are appended to cube even when totalLabel is null, which leaves
    // an empty label element.
    Element decor = createElement("decorator");
    XMLElement label = (XMLElement)createElement("label");
    if (totalLabel != null)
      label.addText(totalLabel);
    decor.appendChild(label);
    cube.appendChild(decor);
    // The d0 node is returned detached; the caller has to append it where the section belongs.
    Element d0 = createElement(D[0]);
    d0.setAttribute("section", sectionName);
    return d0;
  }

  /**
   * Writes the document to a file (debugging).
   */
  public void print(XMLDocument doc, String file)
  {
    OutputStream out = null;
    try
    {
      // An open or write failure is logged at fine level and swallowed, so a failed debug dump
      // does not interrupt modeling; the finally block closes the stream whether or not printing
      // succeeded and ignores errors on close.
      out = new FileOutputStream(file);
      doc.print(out);
    }
    catch (IOException e)
    {
      XslHypercubeModeler.sLog.fine("Cannot write " + file + ": " + e.getMessage());
    }
    finally
    {
      try
      {
        if (out != null)
          out.close();
      }
      catch (IOException e)
      {
      }
    }
  }
}
