package oracle.apps.xdo.template.online.model.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.apps.xdo.template.online.model.api.Chart;
import oracle.apps.xdo.template.online.model.chart.XDOLocalGridData;
import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.xsl.XslNodeFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>
 * This class collects chart structure data and creates chart element
 * structure.
 * </p>
 */
public class ChartHelper extends NodeHelper {
  static Map mMarkerTextPlaceMap = new MarkerTextPlaceMap();

  @SuppressWarnings("serial")
  static class MarkerTextPlaceMap extends HashMap<String, String> {
    public MarkerTextPlaceMap() {
      put("center", "MTP_CENTER");
      put("CENTER", "MTP_CENTER");
      put("outside", "MTP_OUTSIDE_MAX");
      put("OUTSIDE", "MTP_OUTSIDE_MAX");
      put("max_edge", "MTP_MAXEDGE");
      put("MAX_EDGE", "MTP_MAXEDGE");
      put("inside_min", "MTP_INSIDE_MIN");
      put("INSIDE_MIN", "MTP_INSIDE_MIN");
      put("inside_max", "MTP_INSIDE_MAX");
      put("INSIDE_MAX", "MTP_INSIDE_MAX");
    }
  };

  /**
   * The lookup is exact and case-sensitive against the keys above. Any other name returns null.
   */
  static String getMarkerPlace(String name) {
    return (String)mMarkerTextPlaceMap.get(name);
  }

  XDOElement mGraph = null;
  Map<Chart.Type, Element> mElemMap = new HashMap<Chart.Type, Element>();

  Map<String, String> mBlkPrpMap = new HashMap<String, String>();
  String mChartWidth;
  String mChartHeight;
  /**
   * Maps each legend or separator key to its slot in mLabelProperties. Keys missing from this map
   * are not label properties.
   */
  Map<String, Integer> mLabelLegendMap = new HashMap<String, Integer>();
  /**
   * Seven slots, indexed by the values in mLabelLegendMap. Unset slots read as empty strings.
   */
  String[] mLabelProperties = new String[] { "", "", "", "", "", "", "" };
  Element mXSeparator = null;
  Element mYSeparator = null;

  XDOModelStateManager mMgr;

  @Override
  public int getNumMeasures() {
    return mMeasureInfo.size();
  }

  public String getFunctionAt(int index) {
    return mMeasureInfo.get(index).getFuncName();
  }

  public String getMeasureFieldAt(int index) {
    return mMeasureInfo.get(index).getLeafField();
  }


  public List<MeasureInfo> getMeasureInfoList() {
    return mMeasureInfo;
  }

  public List getColumnDimensionInfoList() {
    return mColDimInfo;
  }

  public List getRowDimensionInfoList() {
    return mRowDimInfo;
  }


  @SuppressWarnings("serial")
  static class GraphTypeMap extends HashMap<String, String> {
    public GraphTypeMap() {
      put("vbar", "BAR_VERT_CLUST");
      put("hbar", "BAR_HORIZ_STACK");
      put("line", "LINE_VERT_ABS");
      put("area", "AREA_VERT_ABS");
      put("3d", "THREED_BAR");
      put("pie", "PIE");
    }
  }

  static GraphTypeMap mGraphTypeMap = new GraphTypeMap();

  // 'hbar', 'vbar', 'line', 'area', 'bar3d', 'pie', 'multiPie', 'scatter',
  // 'linescatter'
  // LegendArea.LEGEND_SEGMENTED_BASIC = LS_SEGMENTED_BASIC
  // When GraphType is not known, then we just translate as it is.
  public String getGraphType(String val) {
    // Unmapped names, including null, are returned unchanged.
    String v = mGraphTypeMap.get(val);
    return (v == null) ? val : v;
  }

  /**
   * Creates a chart helper with one initial row and one initial column.
   * @param factory result node factory
   */
  public ChartHelper(IResultNodeFactory factory) {
    super(factory, "1", "1");

    // here we record the order of the labels
    mLabelLegendMap.put("chartLegendLabel1", new Integer(0));
    mLabelLegendMap.put("chartLegendLabel2", new Integer(1));
    mLabelLegendMap.put("chartLegendLabel3", new Integer(2));
    mLabelLegendMap.put("chartLegendLabel4", new Integer(3));
    mLabelLegendMap.put("chartLegendLabel5", new Integer(4));
    mLabelLegendMap.put("chartLegendLabelSeparator", new Integer(5));
    mLabelLegendMap.put("chartX1Separator", new Integer(6));
  }


  /**
   * Only fires if the passed-in key string is for legends or separators.
   * Separators are created as XSL variables.
   * @param key
   * @param val
   * @return true if it is one of the legends or Y & X separators.
   */
  private boolean setIfLabelProperty(XslNodeFactory xslFac, String key, String val) {
    Object obj = mLabelLegendMap.get(key);
    if (obj == null) {
      return false;
    }
    int index = ((Integer)obj).intValue();
    // Slots 0 to 4 hold legend labels and slots 5 and 6 the separators. The bounds match the
    // seven-element mLabelProperties.
    boolean bRet = (index > -1 && index < 7);

    // A known key with a null or empty value still returns true, so it is consumed without storing
    // anything.
    if (bRet && val != null && val.length() > 0) {
                if (index < 5) {
                    // Only indices below 5 are stored in the array. Separator keys create XSL
                    // variables instead.
                    mLabelProperties[index] = val;
                } else {
                    // Wrapping the value in single quotes (double when it holds ') makes the variable's
                    // select an XPath string literal; a value of - gives select="'-'".
                    String v = toXPathLiteral(val);
                    // Let's build separators here.
                    if (key.equals("chartX1Separator")) {
                        final String xsep = "X_SEP";
                        mXSeparator = xslFac.createVariableWithNameAndSelect(xsep, v);
                    }
                    else if (key.equals("chartLegendLabelSeparator")) {
                        final String ysep = "Y_SEP";
                        mYSeparator = xslFac.createVariableWithNameAndSelect(ysep, v);
                    }
                }
    }
    return bRet;
  }


  public String getLabelPropertyValueAt(int index) {
        // Indices outside 0 to 6 log a warning and return an empty string instead of throwing.
        if (index >= 0 && index <= 6) {
          return mLabelProperties[index];
        } else {
          sLog.warning("Wrong index for label properties!");
          return "";
        }
  }


  public String getXDimensionSeparator() {
    // Slot 6 belongs to chartX1Separator and slot 5 to chartLegendLabelSeparator in
    // mLabelLegendMap.
    return getLabelPropertyValueAt(6);
  }

  public String getYDimensionSeparator() {
    return getLabelPropertyValueAt(5);
  }

  public ChartHelper(IResultNodeFactory factory, String initRowCnt,
                     String initColCnt) {
    super(factory, initRowCnt, initColCnt);
  }


  public String getBlockProperty(String key) {
    return mBlkPrpMap.get(key);
  }

  public void putBlockProperty(String key, String val) {
    mBlkPrpMap.put(key, val);
  }

  /**
   * Copies the collected block properties as attributes onto the chart block.
   * @param chartBlock
   */
  public void setBlockProperties(XDOElement chartBlock) {
    Iterator it = mBlkPrpMap.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry ent = (Map.Entry)it.next();
      chartBlock.setAttribute((String)ent.getKey(), (String)ent.getValue());
    }
  }

  public void setGraph(XDOElement graph) {
    mGraph = graph;
  }

  /**
   * This method returns the chart helper type.
   * @return
   */
  @Override
  public int getHelperType() {
    return 100;
  }

  /**
   * Returns the chart output width.
   * @return the chart width in pixel.
   */
  public String getChartWidth() {
    return mChartWidth;
  }

  /**
    * Returns the chart height.
    * @return the value of the chart height attribute in pixel.
    */
  public String getChartHeight() {
    return mChartHeight;
  }


  /**
   * Private helper method to make a child element for the given parent
   * element.
   * @param parent
   * @param type
   * @param id
   * @return the child element.
   */
  private XDOElement makeChildElement(XDOElement parent, Chart.Type type, String id) {
    XDOElement child = mFactory.createElement(type.getTypeName());
    parent.appendChild(child);
    child.setAttribute("id", id);
    return child;
  }

  public XDOElement getPropertyElement(Chart.Type type) {
    // One property element per chart type is created on first request, appended to mGraph and
    // cached. mGraph must therefore be set first, and the order of first requests fixes the order
    // of these children under the Graph.
    Element obj = mElemMap.get(type);
    if (obj == null) {
      obj = (Element)mFactory.createElement(type.getTypeName());
      mGraph.appendChild((XDOElement)obj);
      mElemMap.put(type, obj);
    }
    return (XDOElement)obj;
  }

  /**
   * Gets the &lt;GraphFont&gt; element under the property element of the given type.
   * @param type
   * @return the &lt;GraphFont&gt; element.
   */
  public XDOElement getGraphFont(Chart.Type type) {
    XDOElement parent = getPropertyElement(type);
    // Reuses the first existing GraphFont child and creates one only when none exists.
    NodeList nodes = parent.getChildrenByTagName("GraphFont");

    XDOElement graphFont = null;
    if (nodes == null || (nodes.getLength() == 0)) {
      graphFont = mFactory.createElement("GraphFont");
      parent.appendChild(graphFont);
    } else {
      graphFont = (XDOElement)nodes.item(0);
    }
    return graphFont;
  }


  /**
   * Returns the &lt;Graph&gt; element who is the document.
   * @return the &lt;Graph&gt; element.
   */
  public XDOElement getGraph() {
    return mGraph;
  }


  public static String getChartStyle(String style) {
    // A null style throws NullPointerException. "default" maps to an empty path, and unrecognized
    // names are returned unchanged.
    if (style.equals("default")) {
      style = "";
    } else if (style.equals("april")) {
      style = "/oracle/dss/graph/styles/april.xml";
    } else if (style.equals("autumn")) {
      style = "/oracle/dss/graph/styles/autumn_simple.xml";
    } else if (style.equals("bw")) {
      style = "/oracle/dss/graph/styles/blackwhite.xml";
    } else if (style.equals("comet")) {
      style = "/oracle/dss/graph/styles/comet.xml";
    } else if (style.equals("confetti")) {
      style = "/oracle/dss/graph/styles/confetti.xml";
    } else if (style.equals("earth")) {
      style = "/oracle/dss/graph/styles/earth.xml";
    } else if (style.equals("executive")) {
      style = "/oracle/dss/graph/styles/executive.xml";
    } else if (style.equals("financial")) {
      style = "/oracle/dss/graph/styles/financial.xml";
    } else if (style.equals("glass")) {
      style = "/oracle/dss/graph/styles/glass.xml";
    } else if (style.equals("nautical")) {
      style = "/oracle/dss/graph/styles/nautical.xml";
    } else if (style.equals("projection")) {
      style = "/oracle/dss/graph/styles/projection.xml";
    } else if (style.equals("regatta")) {
      style = "/oracle/dss/graph/styles/regatta_simple.xml";
    } else if (style.equals("southwest")) {
      style = "/oracle/dss/graph/styles/southwest.xml";
    }
    return style;
  }


    private void init() {
        XDOElement y1Axis = getPropertyElement(Chart.Y1AXIS);
        XDOElement y2Axis = getPropertyElement(Chart.Y2AXIS);

        y1Axis.setAttribute("axisMinAutoScaled", "true");
        y1Axis.setAttribute("axisMaxAutoScaled", "true");
        y1Axis.setAttribute("majorTickStepAutomatic", "true");
        y2Axis.setAttribute("axisMinAutoScaled", "true");
        y2Axis.setAttribute("axisMaxAutoScaled", "true");
        y2Axis.setAttribute("majorTickStepAutomatic", "true");
    }


  /**
   * Processes the &lt;property/&gt; elements and builds the Graph element.
   * @param factory a factory producing the graph elements
   * @param xslFactory a factory producing elements under the XSL namespace
   * @param properties the list of &lt;property/&gt; elements.
   * @return the Graph element.
   */
  public XDOElement processChartProperties(IResultNodeFactory factory, IResultNodeFactory xslFactory, NodeList properties) {
    mGraph =
            factory.createElement("Graph");
    // ImageSize is appended first, so it stays the first child. Its height and width attributes
    // are filled in later by the 'H' and 'W' keys.
    XDOElement imageSize = factory.createElement("ImageSize");
    mGraph.appendChild(imageSize);

    XslNodeFactory xslFac = (XslNodeFactory)xslFactory;
    // The graph keeps a reference back to this helper.
    mGraph.setUserObject(this); // set user object back!

    int sz = properties.getLength();
    // init() must run after mGraph exists, because getPropertyElement appends to mGraph. It must
    // also run before the loop, so that axis keys read later can turn off the auto-scaled defaults
    // set there.
    init();


    for (int i = 0; i < sz; ++i) {
      String key = ((XDOElement)properties.item(i)).getAttribute("key");
      String val = ((XDOElement)properties.item(i)).getAttribute("value");
      // "chart" is five characters, so requiring at least six guarantees that charAt(5) below
      // exists. Keys that do not start with "chart" are block properties, except "filter", which
      // becomes the node filter.
      if (key.length() < 6) {
        sLog.warning("Unsupported graph property: " + key);
        continue;
      } else if (!key.substring(0, 5).equals("chart")) {
          // this is for Block property
          if (key.equals("filter")) {
              setNodeFilter(val);
          } else {
              putBlockProperty(key, val);
          }
        continue;
      } else {
        // Label and separator keys start with "chartL" or "chartX", so they must be caught here,
        // before the switch below. Otherwise charAt(5) would route them to processLAttribute or
        // processXAttribute.
        if (setIfLabelProperty(xslFac, key, val)) {
          // Separators created for label properties are added to mGraph.
          if (mXSeparator != null) {
            mGraph.appendChild(mXSeparator);
          }
          if (mYSeparator != null) {
            mGraph.appendChild(mYSeparator);
          }
          continue;
        }
      }

      // The character right after "chart" picks the handler. For example, an 'H' there sets the
      // image height and a 'W' sets the width.
      switch (key.charAt(5)) {
      case 'H':
        mChartHeight = chartSizeConversion(val);
        imageSize.setAttribute("height", mChartHeight);
        break;

      case 'W':
        mChartWidth = chartSizeConversion(val);
        imageSize.setAttribute("width", mChartWidth);
        break;

      case 'B':
        processBAttribute(key, val);
        break;
      case 'L':
        processLAttribute(key, val);
        break;
      case 'P':
        processPAttribute(key, val);
        break;
      case 'X':
        processXAttribute(key, val);
        break;
      case 'Y':
        processYAttribute(key, val);
        break;
      case 'S':
        processSAttribute(key, val);
        break;
      case 'T':
        // The tail starts after ten characters, the length of "chartTitle". For instance,
        // "chartTitleText" passes "Text", which sets the title text.
        processTitle(Chart.TITLE, key.substring(10), val);
        break;
      case 'G':
        processGAttribute(key, val);
        break;
      default:
        System.out.println("For all others: " + key);
        break;
      }
    }

    return mGraph;
  }



  private void processSAttribute(String key, String val) {

    // Keys need at least 17 characters. Position 11 holds a single 1-based series digit, turned
    // into a 0-based id, so "1" gives id "0". A non-digit there throws NumberFormatException, and
    // series above 9 cannot be addressed. Position 12 chooses color ('c') or pie slice explode
    // ('p'), and each key appends a new Series element.
    if (key.length() < 17) {
      sLog.info("Unsupported property key: " + key);
      return;
    }

    XDOElement seriesItems = getPropertyElement(Chart.SERIES_ITEMS);
    String i1 = key.substring(11, 12);

    int i0 = Integer.parseInt(i1, 10) - 1;
    String idValue = Integer.toString(i0);

    if (key.charAt(12) == 'c') {
      makeChildElement(seriesItems, Chart.SERIES, idValue).setAttribute("color",
                                                                       val);
    } else if (key.charAt(12) == 'p') {
      makeChildElement(seriesItems, Chart.SERIES,
                       idValue).setAttribute("pieSliceExplode", val);
    } else {
      sLog.info("Unsupported property key: " + key);
    }
  }

  /**
   * Handles global attributes of the Graph element.
   * @param key
   * @param val
   */
  private void processGAttribute(String key, String val) {
    String effect;

    sLog.info("Global attributes under Graph: " + key);

    // Position 6 is the letter after "chartG". For 'D' and 'P', the rest of the key becomes the
    // attribute name with its first letter lowercased; for example, a tail "Depth" gives depth.
    switch (key.charAt(6)) {
      case 'S':
        String path = getChartStyle(val);
        mGraph.setAttribute("stylePath", path);
        break;
      case 'E':
        // Only the exact string "true" enables the gradient effect. Any other value, including
        // "TRUE", gives SE_NONE.
        effect = val.equals("true") ? "SE_AUTO_GRADIENT" : "SE_NONE";
        mGraph.setAttribute("seriesEffect", effect);
        break;

      case 'D':
        String init1 = key.substring(6, 7).toLowerCase();
        mGraph.setAttribute(init1 + key.substring(7), val);
        break;

      case 'P':
        String init2 = key.substring(6, 7).toLowerCase();
        mGraph.setAttribute(init2 + key.substring(7), val);
        break;

      case 'T':
        // An 'x' at position 8 marks the text antialiasing key. The only other accepted form is
        // exactly "chartGType", whose value is mapped through getGraphType.
        if (key.charAt(8) == 'x') {
          mGraph.setAttribute("textAntialiasing", val);
          break;
        } else {
          if (!key.substring(5).equals("GType")) {
            sLog.info("Unsupported property: " + key);
            break;
          } else {
            String v = getGraphType(val);
            mGraph.setAttribute("graphType", v);
          }
        }
        break;
      case 'A':
        if (key.charAt(8) == 't') {
          mGraph.setAttribute("graphicAntialiasing", val);
        } else {
          sLog.info("Unsupported property: " + key);
        }
        break;

      default:
        break;
    }
  }




  /**
   * The following method handles the following GUI properties:
   * 
   * chart{G|O1|Y1|Y2}TitleText
   * chart{G|O1|Y1|Y2}TitleFont{Type|Size|Style|Color}
   * chart{G|O1|Y1|Y2}TitleRotation
   * chart{G|O1|Y1|Y2}TitleHAlignment
   * chart{G|O1|Y1|Y2}TitleVAlignment
   * @param context
   * @param keyTail
   * @param val
   */
  private void processTitle(Chart.Type context, String keyTail, String val) {
    switch (keyTail.charAt(0)) {
      // This is for Font
      case 'F':
        processFont(context, keyTail, val);
        break;

      // Here for alignment properties
      case 'H':
        getPropertyElement(context).setAttribute("h" + keyTail.substring(1),
                                                 val);
        break;
      case 'V':
        getPropertyElement(context).setAttribute("v" + keyTail.substring(1),
                                                 val);
        break;
      // The following cases will handle Title text & rotation
      case 'T':
        getPropertyElement(context).setAttribute("text", val);
        break;
      case 'R':
        getPropertyElement(context).setAttribute("text" + keyTail.substring(0),
                                                 "TR_HORIZ_ROTATE_" + val);
        break;
      default:
        sLog.warning("In processTitle: not supported: " + keyTail);
        break;
    }
  }


  /**
   * chartX{Label|Min1|Max1|Major1Step|MinorStep|MinorCount|Separator1|F...}
   * @param key
   * @param val
   */
  private void processXAttribute(String key, String val) {
    if (key.length() < 8) {
      sLog.severe("Chart property key length is less than 8!");
      return;
    }

    switch (key.charAt(7)) {
      case 'T':
        processTitle(Chart.O1TITLE, key.substring(12), val);
        break;
      case 'L': // Axis Line
        Chart.Type context = Chart.O1AXIS;
        getPropertyElement(context);
        break;
      // Axis label, axis min/max and tick steps are silently ignored.
      case 'M':
        break;
      case 'F': // Font
        processFont(Chart.O1TICK_LABEL, key.substring(7), val);
        break;
      default:
        sLog.warning("for all others in processXAttribute not supported: " +
                     key);
        break;
    }
  }


  /**
   * chartLegend{Font...|LTitleText|...|LVisibility|Location|Alignment...}
   * @param key
   * @param val
   */
  private void processLAttribute(String key, String val) {
    // Position 11 is the first letter after "chartLegend", so keys of 11 characters or fewer throw
    // StringIndexOutOfBoundsException.
    switch (key.charAt(11)) {
      case 'V':
        getPropertyElement(Chart.LEGEND_AREA).setAttribute("visible", val);
        break;
      case 'F':
        processFont(Chart.LEGEND_TEXT, key.substring(11), val);
        break;
      case 'L':
        // The value is prefixed to form a position constant; for example, "TOP" becomes LAP_TOP.
        getPropertyElement(Chart.LEGEND_AREA).setAttribute("position", "LAP_" +
                                                          val);
        break;
      case 'H':
        getPropertyElement(Chart.LEGEND_TEXT).setAttribute("horizontalAlignment",
                                                          val);
        break;
      case 'B':
        // 'B' keys need a thirteenth character: 'o' sets the border color, 'a' the fill color, and
        // anything else is ignored.
        if (key.charAt(12) == 'o') {
          getPropertyElement(Chart.LEGEND_AREA).setAttribute("borderColor", val);
        }
        if (key.charAt(12) == 'a') {
          getPropertyElement(Chart.LEGEND_AREA).setAttribute("fillColor", val);
        }
        break;
      default:
        sLog.warning("for all others in processXAttribute not supported: " +
                     key);
        break;
    }
  }


  /**
   * chartBGColor
   * @param key
   * @param val
   */
  private void processBAttribute(String key, String val) {
    getPropertyElement(Chart.BACKGROUND).setAttribute("fillColor", val);
  }


  /**
   * chartPAreaBColor
   * chartPAreaAColor
   * chartPAreaX{L|D|M[1|2]|M[1|2]W}
   * chartPAreaY{L|D|M[1|2]|M[1|2]W}
   * chartPAreaD(V|FTitle...)
   * @param key
   * @param val
   */
  private void processPAttribute(String key, String val) {
    // Position 13 selects the plot area sub-property. Each branch reads further positions, up to
    // position 22 in the 'D' branch, so keys must be long enough for the branch they reach.
    switch (key.charAt(13)) {
      case 'B':
        XDOElement plotArea = getPropertyElement(Chart.PLOT_AREA);
        // Only 'a' at position 14 means fill; every other letter there sets the border color.
        String attr = key.charAt(14) == 'a' ? "fillColor" : "borderColor";
        plotArea.setAttribute(attr, val);
        break;
      case 'D':
        XDOElement parent = getPropertyElement(Chart.MARKER_TEXT);

        if (key.charAt(22) == 'F') {
          // processFont receives the tail from position 22, which must start with "Font" so that
          // its length and index checks line up.
          parent = processFont(Chart.MARKER_TEXT, key.substring(22), val);
          break; // font
        }

        String attr1 = "visible";
        // Anything other than 'V' or 'F' at position 22 is a placement. The value is translated
        // through the marker place map and becomes null when the map has no entry for it.
        if (key.charAt(22) != 'V') { // visible
          attr1 = "markerTextPlace"; // placement
          val = getMarkerPlace(val); // translate
        }
        parent.setAttribute(attr1, val);
        break;
      case 'Y':
        processPlotAreaYAttribute(key, val);
        break;
      case 'X':
        XDOElement X1MajorTick = getPropertyElement(Chart.X1MAJOR_TICK);
        setMajorTickAttribute(X1MajorTick, key, val);
        break;
      default:
          sLog.warning("In processPAttribute, Not supported property key: " + key);
        break;
    }
  }

  /*
   * Sets lineColor, lineWidth or visible on the given major tick element,
   * depending on the character at position 19 of the key.
   */
  private void setMajorTickAttribute(XDOElement tick, String key, String val) {
    String attr = "";
    // Position 19 picks the attribute. The X and Y plot-area tick keys both come through here, so
    // both key forms must keep the selector letter at this position.
    switch (key.charAt(19)) {
      case 'C': // color
        attr = "lineColor";
        break;
      case 'L': // width
        attr = "lineWidth";
        break;
      case 'V': // visible
        attr = "visible";
        break;
      default:
        sLog.warning("In setMajorTickAttribute: not supported for " + key);
        break;
    }
    tick.setAttribute(attr, val);
  }

  /**
   * For now, let's assume that the "Name" is given first.
   * 
   * @param ctx
   * @param keyTail
   * @param val
   */
  private XDOElement processFont(Chart.Type ctx, String keyTail, String val) {
    XDOElement parent = getGraphFont(ctx);

    // keyTail must begin with "Font". Exactly "Font" sets the family name, and a 'C' right after
    // it sets fontColor. Any other suffix is lowercased into the attribute name, so "FontSize"
    // gives size. All font settings for one chart type go to the same GraphFont element.
    if (keyTail.length() == 4) { // chart[..]Font
      parent.setAttribute("name", val);
    } else if (keyTail.charAt(4) == 'C') {
      parent.setAttribute("fontColor", val);
    } else {
      String subStr0 = keyTail.substring(4);
      String subStr1 = subStr0.toLowerCase();
      parent.setAttribute(subStr1, val);
    }
    return parent;
  }

  /**
   * Private handler to process the following properties.
   * 
   * chartY{1|2}Font{Type|Size|Style|Color}
   * chartY{1|2}Min{1|2}
   * chartY{1|2}Max{1|2}
   * chartY{1|2}Major{1|2}Step
   * chartY{1|2}MinorStep
   * chartY{1|2}MinorTickCount
   * chartY{1|2}TitleText
   * chart{G|O1|Y1|Y2}Title{H|V}Alignment
   * 
   * @param key
   *          key to process.
   * @param val
   *          value of key.
   */
  private void processYAttribute(String key, String val) {
    XDOElement ft = null;
    // Position 6 is the axis digit: '1' selects Y1 and any other character selects Y2. Position 7
    // chooses among font, axis line, max/min, and tick step or title.
    switch (key.charAt(7)) {
      case 'F':
        final Chart.Type tickLabel =
          key.charAt(6) == '1' ? Chart.Y1TICK_LABEL : Chart.Y2TICK_LABEL;
        ft = processFont(tickLabel, key.substring(7), val);
        break;
      case 'L':
        processAxisLine(key, val);
        break;
      case 'M':
        processAxisMaxMin(key, val);
        break;
      case 'T':
        // Within 'T' keys, an 'S' at position 11 marks the tick step. Otherwise the tail after
        // twelve characters goes to processTitle.
        if (key.charAt(11) == 'S') { // Tick Step
          processAxisTickStep(key, val);
        } else { // Title
          final Chart.Type ty =
            key.charAt(6) == '1' ? Chart.Y1TITLE : Chart.Y2TITLE;
          processTitle(ty, key.substring(12), val);
        }
        break;
      default:
        sLog.warning("In processYAttribute, not supported: " + key);
        break;
    }
  }


  private void processAxisTickStep(String key, String val) {
    final Chart.Type ty =
      key.charAt(6) == '1' ? Chart.Y1AXIS : Chart.Y2AXIS;
    XDOElement ym = getPropertyElement(ty);
    if (val != null && val.length() > 0) {
      // A 15-character key leaves an 8-character tail from position 7, which is appended to
      // "major". For example, a tail "TickStep" gives majorTickStep.
      if (key.length() == 15) {
        ym.setAttribute("major" + key.substring(7),
                                      val);
      }
      // A non-empty value disables automatic steps even when the key length is not 15 and no step
      // is written. A null or empty value keeps the default from init().
      ym.setAttribute("majorTickStepAutomatic", "false");
    }
  }


  private void processAxisMaxMin(String key, String val) {
    final Chart.Type ty =
      key.charAt(6) == '1' ? Chart.Y1AXIS : Chart.Y2AXIS;
    XDOElement ym = getPropertyElement(ty);
    if (val != null && val.length() > 0) {
      if (key.length() == 15) {
        ym.setAttribute("axis" + key.substring(7), val);
      }
      // Characters 7 to 9 of the key name the bound, so "Max" yields axisMaxAutoScaled and "Min"
      // yields axisMinAutoScaled, the same attributes init() sets to true. Any non-empty value
      // turns auto-scaling off, even when the key is not 15 characters long and no bound value is
      // written.
      ym.setAttribute("axis" + key.substring(7, 10) + "AutoScaled",
                                    "false");
    }
  }


  private void processAxisLine(String key, String val) {
    final Chart.Type ty =
      key.charAt(6) == '1' ? Chart.Y1AXIS : Chart.Y2AXIS;
    XDOElement ym = getPropertyElement(ty);
    // The 'L' at position 7 is rewritten as a lowercase l, so a tail "LineColor" becomes
    // lineColor.
    ym.setAttribute("l" + key.substring(8), val);
  }

  private void processPlotAreaYAttribute(String key, String val) {
    // Position 14 must be '1' or '2' to choose the Y1 or Y2 major tick.
    if (key.charAt(14) == '1' || key.charAt(14) == '2') {
      Chart.Type tp =
        key.charAt(14) == '1' ? Chart.Y1MAJOR_TICK : Chart.Y2MAJOR_TICK;
      XDOElement yMajorTick = getPropertyElement(tp);
      setMajorTickAttribute(yMajorTick, key, val);
    } else {
      sLog.warning("Not supported graph property: " + key);
    }
  }


  public String getMaximalCommonPath(XDOLocalGridData node) {
    // Looks for a path in this order: row labels, then column labels, then the parent of the first
    // binding's select under DataValues. Returns null if none of them gives a non-empty path.
    NodeList nr = node.getChildrenByTagName("RowLabels");
    String path = null;

    // Let's get the first Measure!
    int l;
    String str;
    l = getNumMeasures();
    // getMeasureFieldAt(0) throws on an empty measure list, so at least one measure is required.
    str = getMeasureFieldAt(0);
    System.out.println(l + ", " + str);
    // Now, let's look at the row labels first.
    if (nr != null && nr.getLength() > 0) {
      path = getSelectPath((XDOElement)nr.item(0));
      if (path != null && path.length() > 0) {
        return path;
      }
    }
    // Now, let's look at the column labels.....
    if (path == null || path.length() == 0) {

      NodeList nc = node.getChildrenByTagName("ColLabels");
      // When the row labels give no path, a ColLabels child must exist, because nc.item(0) is null
      // otherwise.
      path = getSelectPath((XDOElement)nc.item(0));
      if (path != null && path.length() > 0) {
        return path;
      }
    }

    // In this case, we found that both dimensions are given as constant
    // values.

    if (path == null || path.length() == 0) {
      // Let's get the last paths from the data values
      // This could be inaccurate since DataValues may include subtotals and
      // the final total. But, let's not consider it here....
      NodeList nd = node.getChildrenByTagName("DataValues");
      XDOElement dataVals = (XDOElement)nd.item(0);
      nd = dataVals.getChildrenByTagName("RowData");
      if (nd != null && nd.getLength() > 0) {
        // Only the presence of RowData is checked; repeatWith and binding are looked up directly
        // under DataValues.
        nd = dataVals.getChildrenByTagName("repeatWith");
        if (nd != null && nd.getLength() > 0) {
          nd = dataVals.getChildrenByTagName("binding");
          if (nd != null && nd.getLength() > 0) {
            XDOElement bind = (XDOElement)nd.item(0);
            path = bind.getAttribute("select");
            if (path != null && path.length() > 0) {
              return parentPath(path);
            }

          }

        }

      }

    }
    return null;
  }

  /**
   * Creates a column label from the tuple children.
   * @param xslNodeFactory
   * @return a label element
   */
  public Element makeColumnLabel(IResultNodeFactory xslNodeFactory) {
    XDODocument doc = mFactory.getDocumentNode();
    Element label = doc.createElement("Label");

    // Adds one value-of per column dimension, relative to current(), with the separator variable
    // between values but not after the last. Three dimensions give five children.
    int dim = mColDimInfo.size();
    String _SEP = "$_SEP"; // default separator variable

    // The Y separator variable, when defined, replaces the $_SEP default.
    if (mYSeparator != null) {
      _SEP = "$" + mYSeparator.getAttribute("name");
    }

    for (int k = 0; k < dim; ++k) {
      Element v = (Element)xslNodeFactory.createElement("value-of");
      v.setAttribute("select", "current()/" + mTupleChildren[k]);

      label.appendChild(v);
      // Add separator except the last one
      if (k < dim - 1) {
        Element sep = (Element)xslNodeFactory.createElement("value-of");
        sep.setAttribute("select", _SEP);
        label.appendChild(sep);
      }
    }
    return label;
  }


  /**
   * This method creates a row or column label.
   * @param xslNodeFactory
   * @param dim number of dimensions
   * @param isRow
   * @return a label element
   */
  public Element createLabel(IResultNodeFactory xslNodeFactory, int dim,
                             boolean isRow) {
    XDODocument doc = mFactory.getDocumentNode();
    Element label = doc.createElement("Label");

    String _SEP = "$_SEP"; // default separator variable

    // Row labels use the X separator and read from mDimPaths; column labels use the Y separator
    // and read from mDimVars. dim must not exceed the length of the array used.
    if (isRow && mXSeparator != null) {
      _SEP = "$" + mXSeparator.getAttribute("name");
    }
    if (!isRow && mYSeparator != null) {
      _SEP = "$" + mYSeparator.getAttribute("name");
    }

    for (int k = 0; k < dim; ++k) {
      Element v = (Element)xslNodeFactory.createElement("value-of");
      v.setAttribute("select", isRow ? mDimPaths[k] : mDimVars[k]);
      label.appendChild(v);
      // Add separator except the last one
      if (k < dim - 1) {
        Element sep = (Element)xslNodeFactory.createElement("value-of");
        sep.setAttribute("select", _SEP);
        label.appendChild(sep);
      }
    }
    return label;
  }

  /**
   * Generates measure data cell
   * @param xslNodeFactory a result node factory creating nodes in the XSL namespace;
   * @param func a measure function name.
   * @param measureField the name of the measure column
   * @param dim number of columns (tuple members)
   * @return measure data cell element, &lt;Cell /&gt;
   */
  public Element createMeasureCell(IResultNodeFactory xslNodeFactory, String func, String measureField, int dim) {
    String pred = "";
    // Builds a predicate that joins each group-by column to its path. For dim 2 it reads "g1=p1
    // and g2=p2", giving a select such as sum(current-group()[g1=p1 and g2=p2]/AMOUNT).
    for (int k = 0; k < dim; ++k) {
      DimensionInfo dimInfo = mColDimInfo.get(k);
      String grb = dimInfo.getGroupBy();
      pred += grb + "=" + mDimPaths[k];
      if (k < dim - 1) {
        pred += " and ";
      }
    }
    // Now make a cell with a formula specified as the select
    // i.e., <Cell><value-of select="..."></Cell>
    XDODocument doc = mFactory.getDocumentNode();
    Element cell = doc.createElement("Cell");

    // This is correct only if the measure is used as an expression.
    Element v = (Element)xslNodeFactory.createElement("value-of");

    // With no row dimension the measure is taken over $ctxSet; otherwise it is taken over
    // current-group().
    String setStr = (getRowDimension() == 0) ? "($ctxSet[" : "(current-group()[";
    String sel = func + setStr + pred + "]/" + measureField + ")";
    v.setAttribute("select", sel);
    cell.appendChild(v);

    return cell;
  }

  public String getSelectPath(XDOElement node) {
    // Returns the select of the first repeatWith child, or null when there is none.
    NodeList nl = node.getChildrenByTagName("repeatWith");
    String path = null;
    if (nl != null && nl.getLength() > 0) {
      XDOElement rep = (XDOElement)nl.item(0);
      path = rep.getAttribute("select");
    }
    return path;
  }


  /**
     <for-each select="$argv">
       <Cell>
         <value-of select='sum($argv[Col_Code_Combine="TEXTL"]/AMOUNT)'/>
       </Cell>
     </for-each>
   * @param factory
   * @param measureIndex
   * @return
   */
  public Element makeTuplesForEach(XslNodeFactory factory, int measureIndex) {
      // <Cell>
      XDODocument doc = factory.getDocumentNode();
      Element cell = doc.createElement("Cell");

      // <value-of>
      Element velem = (Element)mXslNodeFactory.createElement("value-of");
      // Selects the measure at measureIndex over $argv, as in the sample above.
      String func = getMeasureValueOfSelect("$argv", measureIndex, false);
      velem.setAttribute("select", func);

      // <for-each>
      Element forEach = makeTuplesForEach(factory, cell, velem, measureIndex);
      // The Cell is attached only after the overload has built the for-each, so it becomes a child
      // of the returned element.
      forEach.appendChild(cell);
      return forEach;
  }



}
