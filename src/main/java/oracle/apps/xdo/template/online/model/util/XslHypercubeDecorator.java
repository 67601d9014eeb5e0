package oracle.apps.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.apps.xdo.template.online.model.api.TagDef;

import org.w3c.dom.Element;

/**
 * OLAP Hyper cube decorator
 **/
public class XslHypercubeDecorator
{
  //~ Static fields/initializers ---------------------------------------------------------------
  protected static Logger sLog =
    XDOLoggerManager.getLogger("oracle.apps.xdo.template.online.model.util");
  // style class property collector
  Map<String, List<String>> mStylePropertyMapRef = null;
  Map<String, String> mDefaultCellBoardersRef = null;
  /**
   * These maps collect HTML properties for each tile kind. putAll lets a later call replace a key
   * set earlier.
   */
  private Map<String, String> mMeasureLabelMap = new HashMap<String, String>();
  private Map<String, String> mSubtotalMeasureLabelMap = new HashMap<String, String>();
  private Map<String, String> mGrandtotalMeasureLabelMap = new HashMap<String, String>();
  private Map<String, String> mMeasureMap = new HashMap<String, String>();
  private Map<String, String> mSubtotalMeasureMap = new HashMap<String, String>();
  private Map<String, String> mGrandtotalMeasureMap = new HashMap<String, String>();

  //~ Instance fields --------------------------------------------------------------------------

  // render type
  TagDef.RenderType mRenderType = null;
  // back reference
  XDOXslModeler mModeler = null;

  //~ Methods ----------------------------------------------------------------------------------

  // constructor that takes render type
  public XslHypercubeDecorator(TagDef.RenderType renderType,
                               XDOXslModeler modeler)
  {
    mRenderType = renderType;
    mModeler = modeler;
    mStylePropertyMapRef = modeler.getStylePropertyMap();
    mDefaultCellBoardersRef = modeler.getDefaultCellProperties();
  }

  // return the render type
  public TagDef.RenderType getRenderType()
  {
    return mRenderType;
  }

  // this method produce property elements from a map (property = value string)
  public void applyDefaultCellBorderProperties(Map<String, String> prptMap, 
                                               Element tgt)
  {
    for (Map.Entry<String, String> ent : prptMap.entrySet())
    {
      Element property = mModeler.createElement("property");
      tgt.appendChild(property);
      property.setAttribute("key", ent.getKey());
      property.setAttribute("value", ent.getValue());
    }
  }
  
  public Map<String, String> getMeasureLabelProperties() {
    return mMeasureLabelMap;
  }
  
  public Map<String, String> getSubtotalMeasureLabelProperties() {
    return mSubtotalMeasureLabelMap;
  }
  
  public Map<String, String> getGrandtotalMeasureLabelProperties() {
    return mGrandtotalMeasureLabelMap;
  }

  /**
   * In HTML, the tile gets a class named from its kind plus index, e.g. index 2 on a "subtotal"
   * tile gives "MSTL2", and its properties are merged into the map for that kind. Tiles with other
   * tag names are left unchanged. In FO, each pair becomes a property element, and height is
   * converted to an FO length.
   */
  public void applyMeasureLabelProperties(Map<String, String> prptMap,
                                          Element tgt,
                                          int index)
  {
    if (this.mRenderType == TagDef.HTML)
    {
      String tileName = tgt.getTagName();

      if ("tile".equals(tileName))
      {
        tgt.setAttribute("cls", "ML" + index);
        mMeasureLabelMap.putAll(prptMap);
      }
      else if ("subtotal".equals(tileName))
      {
        tgt.setAttribute("cls", "MSTL" + index);
        mSubtotalMeasureLabelMap.putAll(prptMap);
      }
      else if ("grandtotal".equals(tileName))
      {
        tgt.setAttribute("cls", "MGTL" + index);
        mGrandtotalMeasureLabelMap.putAll(prptMap);
      }
    }
    else
    {
      for (Map.Entry<String, String> ent : prptMap.entrySet())
      {
        Element property = mModeler.createElement("property");
        tgt.appendChild(property);

        String v = ent.getValue();
        String k = ent.getKey();

        if ("height".equals(k))
        {
          v = XDODataUtility.convertFoLength(v);
        }

        property.setAttribute("key", k);
        property.setAttribute("value", v);
      }
    }
  }
  
  /**
   * Classes here use the prefixes M, MST and MGT. The properties are merged into the measure maps,
   * kept apart from the maps the label method fills.
   */
  public void applyMeasureProperties(Map<String, String> prptMap,
                                     Element tgt,
                                     int index)
  {
    if (this.mRenderType == TagDef.HTML)
    {
      String tileName = tgt.getTagName();

      if ("tile".equals(tileName))
      {
        tgt.setAttribute("cls", "M" + index);
        mMeasureMap.putAll(prptMap);
      }
      else if ("subtotal".equals(tileName))
      {
        tgt.setAttribute("cls", "MST" + index);
        mSubtotalMeasureMap.putAll(prptMap);
      }
      else if ("grandtotal".equals(tileName))
      {
        tgt.setAttribute("cls", "MGT" + index);
        mGrandtotalMeasureMap.putAll(prptMap);
      }
    }
    else
    {
      for (Map.Entry<String, String> ent : prptMap.entrySet())
      {
        Element property = mModeler.createElement("property");
        tgt.appendChild(property);
        property.setAttribute("key", ent.getKey());
        property.setAttribute("value", ent.getValue());
      }
    }
  }

  // this method can be overriden by subclass to apply specialized formatting to properties
  public void applyProperties(Map<String, String> prptMap, Element tgt)
  {
    // In HTML, no class attribute is set here; only the per-kind maps are updated.
    if (this.mRenderType == TagDef.HTML)
    {
      String tileName = tgt.getTagName();

      if ("tile".equals(tileName))
      {
        mMeasureLabelMap.putAll(prptMap);
      }
      else if ("subtotal".equals(tileName))
      {
        mSubtotalMeasureLabelMap.putAll(prptMap);
      }
      else if ("grandtotal".equals(tileName))
      {
        mGrandtotalMeasureLabelMap.putAll(prptMap);
      }
    }
    else
    {
      applyFoProperties(prptMap, tgt);
    }
  }

  /**
   * For the "Crosstab" model type, width is dropped and height is converted to FO. For other model
   * types, both are copied as given.
   */
  public void applyFoProperties(Map<String, String> prptMap, Element tgt)
  {
    for (Map.Entry<String, String> ent : prptMap.entrySet())
    {
      String k = ent.getKey();
      String v = ent.getValue();

      if ("width".equals(k))
      {
        if ("Crosstab".equals(mModeler.getModelContext().getModelType()
                                      .getName()))
        {
          continue;
        }
      }

      if ("height".equals(k))
      {
        if ("Crosstab".equals(mModeler.getModelContext().getModelType()
                                      .getName()))
        {
          v = XDODataUtility.convertFoLength(v);
        }
      }

      Element property = mModeler.createElement("property");
      tgt.appendChild(property);
      property.setAttribute("key", k);
      property.setAttribute("value", v);
    }
  }

  // This method is utility method that lets subclass do style tag formatting for
  // the grand total element
  // Note: FO implementation add a property element to the children of the node
  public void applyRCTotalProperties(Map<String, String> prptMap,
                                     Element tgt)
  {
    // apply default cell border properties first
    prptMap.putAll(mDefaultCellBoardersRef);
    
    // The putAll above changes the caller's map, and default borders replace any same-named key.
    // HTML stores the result under "\n" + tableID() + ".RC", replacing any earlier entry.
    if (this.mRenderType == TagDef.HTML)
    {
      // HTML implementation create a new Style Property List object
      mStylePropertyMapRef.put("\n" + mModeler.tableID() + ".RC",
                               mModeler.makePropertyList(prptMap));
    }
    else
    {
      applyFoProperties(prptMap, tgt);
    }
  }

  // This method is utility method that lets subclass do style tag formatting for
  // the grand total (column) element
  // Note: FO implementation add a property element to the children of the node
  public void applyCTotalProperties(Map<String, String> prptMap, Element tgt,
                                    String style)
  {
    if (this.mRenderType == TagDef.HTML)
    {
      // The key is "\n" + tableID() + style; a second call with the same style replaces the first.
      mStylePropertyMapRef.put("\n" + mModeler.tableID() + style,
                               mModeler.makePropertyList(prptMap));
    }
    else
    {
      applyFoProperties(prptMap, tgt);
    }
  }

  // This method is utility method that lets subclass do style tag formatting for
  // the grand total (row) element
  // Note: FO implementation add a property element to the children of the node
  public void applyRTotalProperties(Map<String, String> prptMap, Element tgt,
                                    String style)
  {
    if (this.mRenderType == TagDef.HTML)
    {
      mStylePropertyMapRef.put("\n" + mModeler.tableID() + style,
                               mModeler.makePropertyList(prptMap));
    }
    else
    {
      applyFoProperties(prptMap, tgt);
    }
  }

  /**
   * Does nothing by default; subclasses override it.
   */
  protected void populateMeasureRowProperties(Map<String, Map<String, String>> propertyMap, Element labelDecor, int index)
  {
    // the subclass can override this method to modify the property settings
  }

  protected void applyMeasureRowProperties(Map<String, Map<String, String>> propertyMap, Element labelDecor, int index)
  {
    for (Map.Entry<String, Map<String, String>> ent : propertyMap.entrySet())
    {
      String key = ent.getKey();
      Map<String, String> prpMap = ent.getValue();
      // apply default cell border properties first
      prpMap.putAll(mDefaultCellBoardersRef);

      // Default borders override each entry's own values here, and the entry maps themselves are
      // changed. Keys other than label, total and gtotal get the defaults merged but no tile. A
      // null key throws.
      if (key.equals("label"))
      {
        // generate tile properties
        Element tile = mModeler.createElement("tile");
        labelDecor.appendChild(tile);

        applyMeasureLabelProperties(prpMap, tile, index);
      }
      else if (key.equals("total"))
      {
        // generate row total properties
        Element tile = mModeler.createElement("subtotal");
        labelDecor.appendChild(tile);

        applyMeasureLabelProperties(prpMap, tile, index);
      }
      else if (key.equals("gtotal"))
      {
        // generate grand total properties
        Element tile = mModeler.createElement("grandtotal");
        labelDecor.appendChild(tile);

        applyMeasureLabelProperties(prpMap, tile,
                                    index);
      }
    }
  }

  protected void applyDefaultTotalProperties(Map<String, String> defMap,
                                             Element tile,
                                             XDOFieldInfo fldInfo,
                                             boolean isSubTotal)
  {
    // Each pair is written twice: once as a property element and once on fldInfo, as a subtotal or
    // total property.
    for (Map.Entry<String, String> ent : defMap.entrySet())
    {
      String k = ent.getKey();
      String v = ent.getValue();

      Element property = mModeler.createElement("property");
      property.setAttribute("key", k);
      property.setAttribute("value", v);
      tile.appendChild(property);

      if (isSubTotal)
      {
        fldInfo.addSubtotalProperty(k, v);
      }
      else
      {
        fldInfo.addTotalProperty(k, v);
      }
    }
  }

  /**
   * In HTML nothing is added.
   */
  protected void addTileProperty(Element tile, String key, String value)
  {
    // only non-HTML output gets property elements; width is skipped
    if (this.mRenderType != TagDef.HTML)
    {
      if ("width".equals(key))
        return;

      Element property = mModeler.createElement("property");
      String v = value;
      if ("height".equals(key))
      {
          v = XDODataUtility.convertFoLength(value);
      }      
      property.setAttribute("key", key);
      property.setAttribute("value", v);
      tile.appendChild(property);
    }
  }

  /**
   * HTML only. Each list is stored in the map before it is filled; since the map holds the same
   * list object, the later adds are kept.
   */
  protected void populateTableStyle()
  {
    if (this.mRenderType == TagDef.HTML)
    {
      // HTML table tag style
      List<String> tblStyles = new ArrayList<String>();
      String modelID = mModeler.getModelID();

      mStylePropertyMapRef.put("\n .T" + modelID, tblStyles);
      // make a style for table
      tblStyles.add("{\n");
      tblStyles.add(" margin-top: 0.0pt; \n");
      tblStyles.add(" margin-top: 0.0pt; \n");
      tblStyles.add(" border-collapse: collapse; \n");
      tblStyles.add(" } ");

      List<String> txtStyles = new ArrayList<String>();
      mStylePropertyMapRef.put("\n.TextUnderline", txtStyles);
      // make a style for underline
      txtStyles.add("{\n");
      txtStyles.add(" text-decoration: underline; \n");
      txtStyles.add(" } ");
    }
  }

  /**
   * Map keys are 0-based and class labels 1-based: key 0 uses clsLabel[1], so clsLabel needs at
   * least max key + 2 elements.
   */
  protected void applyTotalProperties(Map<Integer, Map<String, String>> styleMap,
                                      String[] clsLabel)
  {
    for (Map.Entry<Integer, Map<String, String>> ent : styleMap.entrySet())
    {
      // increment the properties index by one to match the class label index
      int ind = ent.getKey() + 1;
      // default cell borders first, overridden by the entry's own properties
      Map<String, String> mergedMap = new TreeMap<>(mDefaultCellBoardersRef);
      // The TreeMap writes declarations in key order. Entry values override the default borders.
      mergedMap.putAll(ent.getValue());
      List<String> prptList = new ArrayList<>();
      prptList.add("{\n");

      for (Map.Entry<String, String> valEnt : mergedMap.entrySet())
      {
        String k = valEnt.getKey();

        // Keys must have at least three characters, because substring(0, 3) throws on shorter
        // ones.
        if ("tot".equals(k.substring(0, 3)))
        {
          // skip total format keys
          continue;
        }

        prptList.add(k + " : " + valEnt.getValue() + ";\n");
      }

      // terminate!
      prptList.add("}");

      // only store if need
      if (prptList.size() > 2)
      {
        mStylePropertyMapRef.put("\n" + this.mModeler.tableID()
                                 + clsLabel[ind], prptList);
      }
    }
  }
}
