package oracle.apps.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.apps.xdo.template.online.model.dom.XDOColumn;
import oracle.apps.xdo.template.online.model.dom.XDOProperty;
import oracle.apps.xdo.template.online.model.dom.XDORepeatWith;
import oracle.apps.xdo.template.online.model.dom.XDORow;
import oracle.apps.xdo.template.online.model.shared.XDOColLabels;
import oracle.apps.xdo.template.online.model.shared.XDODataValues;
import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.shared.XDORowLabels;
import oracle.apps.xdo.template.online.model.xsl.XslForEachGroup;
import oracle.apps.xdo.template.online.model.xsl.XslNodeFactory;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Subclasses supply getHelperType(); populateMeasureInfo compares its result with 120 to choose
 * where measures are read from.
 */
public abstract class NodeHelper extends BaseNodeHelper
{
  /**
   * Component codes for initProperties, which stores the new XDODataUtility in mRowDf, mColDf or
   * mMeasureDf according to this value.
   */
  public final static int MATRIX_ROW = 10;
  public final static int MATRIX_COL = 20;
  public final static int MATRIX_MEASURE = 30;
  
  /**
   * One measure: its field path and aggregate formula are held in an XDODataUtility, next to a
   * sort order and a data type.
   */
  public class MeasureInfo
  {
    String mSortOrder = "none";
    String mFieldType = "text";// default to text
    XDODataUtility mXDOData = null;

    public boolean isFreeFormula() {
      return mXDOData.isFreeFormula();
    }
    
    public boolean isCumSum() {
      return mXDOData.isCumSum();      
    }

    /**
     * fldType comes from a field-type map lookup and may be null; any value other than "number" or
     * "date", null included, logs two warnings and keeps the "text" default.
     */
    public MeasureInfo(String field, String funcName, String fldType,
                       String sortOrder)
    {
      mXDOData = new XDODataUtility();      
      mXDOData.setFieldPath(field);
      mXDOData.setFormula(funcName);
      mSortOrder = sortOrder;
      if ("number".equals(fldType) ||  "date".equals(fldType))
        mFieldType = fldType;
      else
      {
        sLog.warning("Unsupported data type: " + fldType);
        sLog.warning("Default data type text has been used.");
      }
    }

    
    /**
     * Returns the same formula as getFormula; both read mXDOData.
     */
    public String getFuncName()
    {
      return mXDOData.getFormula();
    }

    public String getFormula()
    {
      return mXDOData.getFormula();
    }

    public String getFieldPath()
    {
      return mXDOData.getFieldPath();
    }

    // get the leaf field name
    public String getLeafField()
    {
      // Keeps only the text after the last slash, so "/DATA/ROW/AMOUNT" gives "AMOUNT" and a path
      // with no slash comes back whole.
      String leaf = mXDOData.getFieldPath();
      int lastInd = leaf.lastIndexOf("/");
      if (lastInd > -1)
        leaf=leaf.substring(lastInd + 1);
      return leaf;        
    }


    @Override
    public String toString()
    {
      // printChartInfo prints the measure list, and that output calls this for each entry.
      String desc = "\nFunction:   " + mXDOData.getFormula();
      desc += "\nPath Field: " + mXDOData.getFieldPath();
      return desc;
    }
  }

  /**
   * One grouping level. The binding's select is split into the path of the repeated node (mPath)
   * and a relative group-by expression (mGroupBy).
   */
  class DimensionInfo
  {
    XDOElement mDimNode;
    String mPath;
    String mGroupBy;
    boolean bForRow;
    String mSortOrder;
    String mFieldType;

    public DimensionInfo(XDOElement parent, XDOElement dimNode,  XDOElement binding,  Map<String, String> fieldTypeMap  )
    {
      // Only an XDOColLabels or XDOColumn parent marks a column dimension; every other parent,
      // XDORowLabels and XDORow included, counts as a row.
      bForRow =
          !((parent instanceof XDOColLabels) || (parent instanceof XDOColumn));
      String path = dimNode.getAttribute("select");
      mSortOrder = binding.getAttribute("sortOrder");
      String bindSelect = binding.getAttribute("select");

      // Without a select on the dimension node, the path is the binding select minus its last
      // step: "/DATA/ROW/REGION" gives "/DATA/ROW".
      if ((path == null) || (path.length() == 0))
      {
        // infer the path using binding
        // binding select path = path / groupby
        //        infer path at first
        int ind = bindSelect.lastIndexOf("/");
        path = bindSelect.substring(0, ind);
      }      
      // The type is looked up by the full binding select and may be null; it later becomes the
      // data-type of the sort.
      mFieldType = fieldTypeMap.get(bindSelect);

      // The check only logs, and construction goes on to the substring below.
      if ((path == null) || (bindSelect == null) ||
          (bindSelect.length() <= path.length()))
        sLog.warning("Incorrect dimension paths: " + path + ", " + bindSelect);

      // The part of the binding select after mPath gets "./" in front: mPath "/DATA/ROW" and
      // select "/DATA/ROW/REGION" give "/REGION", so mGroupBy is ".//REGION".
      String groupBy = "./" + bindSelect.substring(path.length());

      mDimNode = dimNode;
      mPath = path;
      mGroupBy = groupBy;
    }

    public String getFieldType()
    {
      return mFieldType;
    }

    public XDOElement getDimensionNode()
    {
      return mDimNode;
    }

    public String getSelect()
    {
      return mPath;
    }

    public String getGroupBy()
    {
      return mGroupBy;
    }


    /**
     * Any non-empty sort order counts; the string itself becomes the order attribute of the
     * xsl:sort that the for-each-group builders emit.
     */
    public boolean needSort() {
      return ((mSortOrder != null) && (mSortOrder.length() > 0));      
    }
    
    public String getSortOrder()
    {
      return mSortOrder;
    }

    public boolean isForRow()
    {
      return bForRow;
    }

    @Override
    public String toString()
    {
      String desc = "Select = " + mPath + ", ";
      desc += " groupBy " + mGroupBy;
      return desc;
    }
  }

  /**
   * Filled by addDimensionalInfo in binding document order. The list index is the nesting depth
   * used by the group builders, by var_N and by the tuple child names.
   */
  List<DimensionInfo> mRowDimInfo = new ArrayList<DimensionInfo>();
  List<DimensionInfo> mColDimInfo = new ArrayList<DimensionInfo>();
  /**
   * Filled by populateMeasureInfo; index j maps to the tuple child mMeasureTag[j].
   */
  List<MeasureInfo> mMeasureInfo = new ArrayList<MeasureInfo>();

  IResultNodeFactory mFactory = null;
  
  String mDimVars[] = {"$var_0", "$var_1", "$var_2", "$var_3"};
  /**
   * XPath to the key child of a $tuple variable for each column-dimension index; it runs parallel
   * to mTupleChildren and serves makePredict and getTupleDimentionPathAt.
   */
  String mDimPaths[] =
  {"$tuple/first", "$tuple/second", "$tuple/third", "$tuple/fourth", "$tuple/fifth", "$tuple/sixth", "$tuple/seventh", "$tuple/eighth"};
  
  
  /**
   * Element names of the key children inside a tuple. Entry k holds the group key of column
   * dimension k, so at most eight column dimensions can be named.
   */
  String mTupleChildren[] =
  {"first", "second", "third", "fourth", "fifth", "sixth", "seventh", "eighth"};


  /**
   * Same key children reached through current(), so a predicate inside a for-each over
   * $tuples/tuple compares against the tuple being visited; used by makeNodeSetPredict.
   */
  String mPredPaths[] = {"current()/first", "current()/second", "current()/third", "current()/fourth", "current()/fifth", "current()/sixth", "current()/seventh", "current()/eighth" };

  
  // key-> path, value -> context variable
  protected Map<String, String> mCtxVarMap = new HashMap<String, String>();
  /**
   * Registered by addRowRepeater; getVarNameAt checks its index against this list's size.
   */
  protected List<XDOElement> mRowRepeaters = new ArrayList<XDOElement>();
  protected List<XDOElement> mColRepeaters = new ArrayList<XDOElement>();

  // set of property keys for general decor: e.g., width, height
  protected Set<String> mDecorPrpKeys = null;

  /**
   * Property keys that applyDecorProperties copies onto the target element as attributes; both
   * constructors call this before anything else.
   */
  private void init()
  {
    mDecorPrpKeys = new HashSet<String>();
    mDecorPrpKeys.add("width");
    mDecorPrpKeys.add("height");
    mDecorPrpKeys.add("margin");
    mDecorPrpKeys.add("border-top");
    mDecorPrpKeys.add("border-bottom");
    mDecorPrpKeys.add("border-left");
    mDecorPrpKeys.add("border-right");        
  }
    
  /**
   * The factory goes to the base class and is also kept in mFactory.
   */
  public NodeHelper(IResultNodeFactory factory)
  {
    super(factory);
    init();
    mFactory = factory;
  }
  
  /**
   * Becomes true in populateMeasureInfo once any measure is a cumulative sum;
   * attachForEachDerivedTuple then adds a pos variable.
   */
  public boolean needBaseTuple() {
    return mNeedBaseTuple;
  }

  public String getAltRowColor() {
    return mAltRowColor;
  }

 
  public void addCtxVar(String key, String val)
  {
    mCtxVarMap.put(key, val);
  }


  public String getCtxVar(String key)
  {
    return mCtxVarMap.get(key);
  }

  /**
   * Filters are joined with " and ": with "A>1" already set, adding "B=2" gives "A>1 and B=2".
   */
  public void addNodeFilter(String filter)
  {
    if ((mNodeFilter != null) && (mNodeFilter.length() > 0))
      mNodeFilter += (" and " + filter);
    else
      mNodeFilter = filter;
  }

  public String getTupleDimentionPathAt(int i)
  {
    return mDimPaths[i];
  }

  /**
   * Builds one equality per column dimension against the $tuple key paths. Two dimensions with
   * group-bys ".//REGION" and ".//YEAR" give "[.//REGION=$tuple/first and .//YEAR=$tuple/second]";
   * no column dimensions give "". A $tuple variable must be in scope where the result is used.
   */
  public String makePredict()
  {
    int colDim = getColumnDimension();
    String predict = (colDim == 0) ? "" : "[";
    for (int i = 0; i < colDim; i++)
    {
      String fld = getColumnDimensionGroupBy(i);
      predict += (fld + "=" + mDimPaths[i]);
      if (i == (colDim - 1))
        predict += "]";
      else
        predict += " and ";
    }
    return predict;
  }

  /**
   * Same shape as makePredict, but compares against current()/first and so on, so it can filter
   * current-group() inside a for-each over tuple nodes without a $tuple variable.
   */
  private String makeNodeSetPredict()
  {
    int colDim = getColumnDimension();
    String predict = (colDim == 0) ? "" : "[";
    for (int i = 0; i < colDim; i++)
    {
      String fld = getColumnDimensionGroupBy(i);
      predict += (fld + "=" + mPredPaths[i]);
      if (i == (colDim - 1))
        predict += "]";
      else
        predict += " and ";
    }
    return predict;
  }



  /**
   * Sets the starting row and column counts and the XSL factory; unlike the other constructor it
   * does not assign mFactory, which stays null until setFactory.
   */
  public NodeHelper(IResultNodeFactory factory, String initRowCnt,
                    String initColCnt)
  {
    super(factory);
    init();

    colCntValue = initColCnt;
    rowCntValue = initRowCnt;
    mXslNodeFactory = factory;
  }

  protected RepeaterHelper mRepeaterHelper = null;

  public void setRepeaterHelper(RepeaterHelper rh)
  {
    mRepeaterHelper = rh;
  }

  public RepeaterHelper getRepeaterHelper()
  {
    return mRepeaterHelper;
  }


  /**
   * mDf is set only through setDataFormatAndStyle; the other three are replaced by each
   * initProperties call for their component.
   */
  protected XDODataUtility mDf = null;
  protected XDODataUtility mRowDf = null;
  protected XDODataUtility mColDf = null;
  protected XDODataUtility mMeasureDf = null;

  public XDODataUtility getRowProperties()
  {
    return mRowDf;
  }

  public XDODataUtility getColProperties()
  {
    return mColDf;
  }


  public XDODataUtility getMeasureProperties()
  {
    return mMeasureDf;
  }


  // get property assignments specified in the template xml file
  public void initProperties(int mat_component, Set prpKeys, XDOElement node)
  {
    XDODataUtility df = new XDODataUtility();

    // An unknown component code only logs; the utility is still filled below but is not stored in
    // any field.
    switch (mat_component)
    {
    case MATRIX_ROW:
      mRowDf = df;
      break;
    case MATRIX_COL:
      mColDf = df;
      break;
    case MATRIX_MEASURE:
      mMeasureDf = df;
      break;
    default:
      sLog.warning("Illegal input type: " + mat_component + " is encountered!");
      break;
    }

    NodeList properties = null;

    // Rows and columns read their own Property children; measures read them from the first RowData
    // child and get none when RowData is absent.
    if (mat_component != MATRIX_MEASURE)
    {
      properties = node.getChildrenByTagName("Property");
    }
    else
    {
      // find Property from RowData
      NodeList chds = node.getChildrenByTagName("RowData");
      if ((chds != null) && (chds.getLength() > 0))
      {
        properties =
            ((XDOElement)chds.item(0)).getChildrenByTagName("Property");
      }
    }
    if ((properties != null) && (properties.getLength() > 0))
    {
      // copy the number formatting properties     
      Map<String, String> formatMap = new HashMap<String, String>();
      int len = properties.getLength();
      for (int i = 0; i < len; i++)
      {
        XDOProperty prop = (XDOProperty)properties.item(i);
        String name = prop.getAttribute("key");
        String val = prop.getAttribute("value");
        if (prpKeys.contains(name))
        {
          // "formatType" or "formatMask" passes this test; "format" or a seven-character key such
          // as "formatX" does not and is stored as a plain property.
          if ((name.length() > 7) && (name.substring(0, 6).equals("format")))
            formatMap.put(name, val);
          else
            df.addProperty(name, val);         
        }
                                      
      }

      if (formatMap.size() > 0)
      {
        // process locale/format string for the number/date         
        int fsz = formatMap.size();
        // Formatting is applied only when exactly three format entries were collected; any other
        // count logs and applies none of them.
        if (fsz != 3)
          sLog.warning("The number of data formatting properties is not 3!");
        else
        {
          Iterator it = formatMap.entrySet().iterator();
          
          String type = formatMap.get("formatType");
          String mask = formatMap.get("formatMask");
          String txt = "text";
          
          // A type or mask equal to "text" skips formatting; a missing formatType is null and does
          // not stop it.
          if (!txt.equals(type) && !txt.equals(mask)) {          
                       
            // Entries go to setDataFormat in HashMap order, which is unspecified. The first
            // rejected entry switches formatting off on the utility and ends the loop, so entries
            // after it are never applied.
            while (it.hasNext())
            {
              Map.Entry ent = (Map.Entry)it.next();
              String key = (String)ent.getKey();
              String val = (String)ent.getValue();
                if (!"text-align".equals(key))
                  if (!setDataFormat(df, key, val)) {
                    df.setNeedFormat(false);
                    break;
                  }              
            }
          }
        }
      }
    }
  }


  
  /**
   * Validity flags kept for callers; setters and getters are plain pass-throughs.
   */
  public boolean hasValidRows = false;

  protected boolean hasValidCols = false;

  protected boolean hasValidDataValues = false;

  public void setHasValidRows(boolean valid)
  {
    hasValidRows = valid;
  }

  public void setHasValidCols(boolean valid)
  {
    hasValidCols = valid;
  }


  public void setHasValidMeasures(boolean valid)
  {
    hasValidDataValues = valid;
  }


  public boolean hasValidRows()
  {
    return hasValidRows;
  }

  public boolean hasValidCols()
  {
    return hasValidCols;
  }

  public boolean hasValidMeasures()
  {
    return hasValidDataValues;
  }


  /**
   * Property maps keyed by nesting level, kept sorted by level. addPropertyMapAt replaces the
   * whole map for a level; it does not merge.
   */
  Map<Integer, Map<String, String>> mColPrpMap =
    new TreeMap<Integer, Map<String, String>>();
  Map<Integer, Map<String, String>> mRowPrpMap =
    new TreeMap<Integer, Map<String, String>>();

  /**
   * Every Property child becomes one entry, key to value; a repeated key keeps the last value.
   */
  public void addPropertyMapAt(int level, XDOElement node, boolean isRow)
  {
    NodeList prps = node.getChildrenByTagName("Property");
    Map<String, String> prpMap = new HashMap<String, String>();
    int len = prps.getLength();

    for (int i = 0; i < len; i++)
    {
      Element elem = (Element)prps.item(i);
      String key = elem.getAttribute("key");
      String val = elem.getAttribute("value");
      prpMap.put(key, val);
    }
    if (!isRow)
      mColPrpMap.put(new Integer(level), prpMap);
    else
      mRowPrpMap.put(new Integer(level), prpMap);
  }

  /**
   * Returns null for a level with no recorded map, and applyProperties treats null as nothing to
   * do.
   */
  public Map getPropertyMapAt(int level, boolean isRow)
  {
    Map maps = (isRow) ? mRowPrpMap : mColPrpMap;
    return (Map)maps.get(new Integer(level));
  }


  /**
   * Every entry becomes an attribute of node as it stands, with no key filtering, unlike
   * applyDecorProperties.
   */
  public void applyProperties(Map prpMap, Element node)
  {
    if ((prpMap == null) || (node == null))
      return;

    Iterator it = prpMap.entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry ent = (Map.Entry)it.next();
      node.setAttribute((String)ent.getKey(), (String)ent.getValue());
    }
  }


  /**
   * Fallback font size in makeFormattedInlineElement when the data utility carries none.
   */
  String mGlobalFontSize = "10pt";

  public void setGlobalFontSize(String size)
  {
    mGlobalFontSize = size;
  }

  public String getGlobalFontSize()
  {
    return mGlobalFontSize;
  }

  public void setXslNodeFactory(IResultNodeFactory factory)
  {
    mXslNodeFactory = factory;
  }


  /**
   * Set by setCommonPath; may carry a filter predicate in brackets, which attachCommonPredicate
   * looks for.
   */
  private String mCommonParentPath = null;

  public String getCommonPath()
  {
    return mCommonParentPath;
  }

  /**
   * Turns a field path into one relative to the current group when its parent is the common path.
   * With common path "/DATA/ROW", "/DATA/ROW/AMOUNT" gives "current-group()/AMOUNT"; any other
   * parent returns the input as it is, and null or empty input returns null.
   */
  public String getGroupContextPath(String currPath)
  {
    String ctxPath = null;

    if ((currPath == null) || (currPath.length() == 0))
    {
      sLog.warning("currPath is invalid input for getGroupContextPath()!");
      return null;
    }

    String pnt = parentPath(currPath);
    if ((mCommonParentPath != null) && (mCommonParentPath.equals(pnt)))
    {
      ctxPath = "current-group()/" + getPathEnd(currPath);
    }
    else
    {
      ctxPath = currPath;
    }
    return ctxPath;
  }

  
  public void setSharedNodeFactory(IResultNodeFactory factory)
  {
    mSharedNodeFactory = factory;
  }

  public void setFoNodeFactory(IResultNodeFactory factory)
  {
    mFoNodeFactory = factory;
  }

  public void setGroupContext(XslForEachGroup group)
  {
    mGroup = group;
  }

  /**
   * Variable names per nesting level: rf1 to rf8 for row fields, cf1 to cf8 for column fields, and
   * measure_1 to measure_8 as tuple child names for measures.
   */
  protected String[] mBndRowFlds =
    {"rf1", "rf2", "rf3", "rf4", "rf5", "rf6", "rf7", "rf8"};
  protected String[] mBndColFlds =
    {"cf1", "cf2", "cf3", "cf4", "cf5", "cf6", "cf7", "cf8"};
  protected String[] mMeasureTag =
    {"measure_1", "measure_2", "measure_3", "measure_4", "measure_5",
     "measure_6", "measure_7", "measure_8"};


  public String getRowFieldVarAt(int i)
  {
    return mBndRowFlds[i];
  }

  public XslForEachGroup getGroupContext()
  {
    return mGroup;
  }

  @Override
  public abstract int getHelperType();

  /**
   * Text after the last slash: "/A/B/C" gives "C", and a string with no slash comes back whole
   * because lastIndexOf gives -1.
   */
  public static String getPathEnd(String path)
  {
    return path.substring(1 + path.lastIndexOf("/"));
  }

  /**
   * Text before the last slash: "/A/B/C" gives "/A/B". The path must contain a slash, or
   * substring(0, -1) throws StringIndexOutOfBoundsException.
   */
  public static String parentPath(String path)
  {
    return path.substring(0, path.lastIndexOf("/"));
  }


  /**
   * Per-level defaults indexed by nesting level, with eight slots each; populateProperties
   * overwrites the first n slots from the row, column and measure utilities.
   */
  protected String[] posVars =
  {"Pos1", "Pos2", "Pos3", "Pos4", "Pos5", "Pos6", "Pos7", "Pos8"};
  protected String[] rowLoopVars =
  {"R1", "R2", "R3", "R4", "R5", "R6", "R7", "R8"};
  protected String[] rowSums =
  {"RSum1", "RSum2", "RSum3", "RSum4", "RSum5", "RSum6", "RSum7", "RSum8"};
  protected String[] rowSpans =
  {"RSpan1", "RSpan2", "RSpan3", "RSpan4", "RSpan5", "RSpan6", "RSpan7", "RSpan8"};
  protected String[] rBndCnts =
  {"rbCnt_1", "rbCnt_2", "rbCnt_3", "rbCnt_4", "rbCnt_5", "rbCnt_6",
   "rbCnt_7", "rbCnt_8"};
  protected String[] colSums =
  {"CSum1", "CSum2", "CSum3", "CSum4", "CSum5", "CSum6", "CSum7", "CSum8"};
  protected String[] colSpans =
  {"CSpan1", "CSpan2", "CSpan3", "CSpan4", "CSpan5", "CSpan6", "CSpan7",
   "CSpan8"};
  protected String[] cBndCnts =
  {"cbCnt_1", "cbCnt_2", "cbCnt_3", "cbCnt_4", "cbCnt_5", "cbCnt_6",
   "cbCnt_7", "cbCnt_8"};
  protected String[] colFontSize =
  {"8pt", "8pt", "8pt", "8pt", "8pt", "8pt", "8pt", "8pt"};
  
  protected String[] rowFontSize =
  {"8pt", "8pt", "8pt", "8pt", "8pt", "8pt", "8pt", "8pt"};
  
  protected String[] measureFontSize =
  {"8pt", "8pt", "8pt", "8pt", "8pt", "8pt", "8pt", "8pt"};
  
  /**
   * color and bg_color are shared by rows and columns; populateProperties writes rows first, so
   * the column values win at any index used by both.
   */
  protected String[] color =
  {"#000000", "#000000", "#000000", "#000000", "#000000", "#000000", "#000000", "#000000"};
  protected String[] bg_color =
  {"#E4EAF4", "#E4EAF4", "#E4EAF4", "#E4EAF4", "#E4EAF4", "#E4EAF4", "#E4EAF4", "#E4EAF4"};
  

  protected String[] rowLabelWidth =
  {"75.0px", "75.0px", "75.0px", "75.0px", "75.0px", "75.0px", "75.0px", "75.0px"};
  
  

  /**
   * Row and column counts start at "1" and are kept as strings; the second constructor and the
   * setters replace them.
   */
  String colCntVarKey = "colCntVarKey";
  String colCntValue = "1";
  String rowCntVarKey = "rowCntVarKey";
  String rowCntValue = "1";
  String mAltRowColor = null;
  XDOElement mRowRepeater = null;
  XDOElement mColRepeater = null;
  Element mVar_CSUM = null;
  Element mValOf_set_CSUM = null;
  Element mForEachGroup_COL = null;
  Element mVar_CCnt = null;
  int mNumCols = 0;
  int mNumRows = 0;
  int mNumMeasures = 0;
  List mColPahs = new ArrayList();
  XslForEachGroup mGroup = null;

  public void setColumnCnt(String colCnt)
  {
    colCntValue = colCnt;
  }


  public void setRowCnt(String rowCnt)
  {
    rowCntValue = rowCnt;
  }

  public String getColumnCnt()
  {
    return colCntValue;
  }


  public String getRowCnt()
  {
    return rowCntValue;
  }


  public void setRowRepeater(XDOElement repeater)
  {
    mRowRepeater = repeater;
  }

  public void setColRepeater(XDOElement repeater)
  {
    mColRepeater = repeater;
  }


  public XDOElement getCachedRowRepeater()
  {
    return mRowRepeater;
  }

  public XDOElement getCachedColumnRepeater()
  {
    return mColRepeater;
  }

  /**
   * Appends to the repeater an xsl:variable named rfN or cfN (N = index + 1) whose select copies
   * the repeater's group-by, so code inside the loop can refer to the current group key by that
   * name.
   */
  public void addFieldVariable(XDOElement repeater, int index, boolean isRow)
  {
    XDOElement fldVar = mXslNodeFactory.createElement("variable");
    String[] fields = (isRow) ? mBndRowFlds : mBndColFlds;

    fldVar.setAttribute("name", fields[index]);
    String sel = repeater.getAttribute("group-by");
    fldVar.setAttribute("select", sel);
    repeater.appendChild(fldVar);
  }


  /**
   * Returns null when no row repeater is cached; otherwise the deep-cloned node gets the rf
   * variable for this level.
   */
  public XDOElement getCloneOfRowRepeater(int index)
  {
    if (mRowRepeater == null)
      return null;
    XDOElement repeater = deepCloneXslNode(mRowRepeater);
    addFieldVariable(repeater, index, true);
    return repeater;
  }

  /**
   * Adds no field variable, unlike the row version, and has no null check of its own.
   */
  public XDOElement getCloneOfColumnRepeater()
  {
    return deepCloneXslNode(mColRepeater);
  }

  protected String mDefaultColumnWidth = "100px";

  public String getDefaultColumnWidth()
  {
    return mDefaultColumnWidth;
  }

  public void setDefaultColumnWidth(String val)
  {
    mDefaultColumnWidth = val;
  }

  /**
   * Default cell paddings, with start and end one point and top and bottom zero, until the setters
   * replace them.
   */
  protected String mCellPadStart = "1.0pt";
  protected String mCellPadEnd = "1.0pt";
  protected String mCellPadTop = "0.0pt";
  protected String mCellPadBottom = "0.0pt";
  
  
  protected String mHeight = "80%"; 
  protected String mWidth = "80%";

  public String getCellPaddingStart()
  {
    return mCellPadStart;
  }

  public void setCellPaddingStart(String val)
  {
    mCellPadStart = val;
  }


  
  public String getCellPaddingEnd()
  {
    return mCellPadEnd;
  }
  
  public void setCellPaddingEnd(String val)
  {
    mCellPadEnd = val;
  }

  public String getCellPaddingTop()
  {
    return mCellPadTop;
  }

  public void setCellPaddingTop(String val)
  {
    mCellPadTop = val;
  }

  public String getCellPaddingBottom()
  {
    return mCellPadBottom;
  }


  public void setCellPaddingBottom(String val)
  {
    mCellPadBottom = val;
  }


  protected String mBorder = "1.0px solid #D9DBD1";
  public String getBorder()
  {
    return mBorder;
  }

  public void setBorder(String borderDecor)
  {
    mBorder = borderDecor;
  }

  /**
   * A shared-model Cell holding one xsl:value-of of path; makeDataLabel below builds the same
   * shape under a Label.
   */
  public XDOElement makeDataCell(IResultNodeFactory sharedFactory,
                                 IResultNodeFactory xslFactory, String path)
  {
    XDOElement dataCell = sharedFactory.createElement("Cell");
    XDOElement elem = ((XslNodeFactory)xslFactory).createElementWithSelect("value-of", path);
    dataCell.appendChild(elem);
    return dataCell;
  }
  
  public XDOElement makeDataLabel(IResultNodeFactory sharedFactory,
                                  IResultNodeFactory xslFactory,
                                  String path)
  {
    XDOElement label = sharedFactory.createElement("Label");
    XDOElement elem = ((XslNodeFactory)xslFactory).createElementWithSelect("value-of", path);
    label.appendChild(elem);
    return label;
  }

  /**
   * Binds the variable "cols" to the distinct values at path; makeForEach iterates $cols.
   */
  public XDOElement makeDistinctValues(XslNodeFactory xslFac, String path)
  {
    String sel = "xdoxslt:distinct_values(" + path + ")";
    return xslFac.createVariableWithNameAndSelect("cols", sel);
  }


  /**
   * The sort key "." orders the items by their own string value, ascending by XSLT default.
   */
  public XDOElement makeSimpleForEachWithSort(XslNodeFactory xslFac,
                                              String selVarName)
  {
    XDOElement forEach = xslFac.createElementWithSelect("for-each", selVarName);
    forEach.appendChild(xslFac.createElementWithSelect("sort", "."));

    return forEach;
  }


  /**
   * Iterates the sorted $cols and, when dataField is given, binds cf1 to the current value and
   * ArgVar1 to the matching data rows. With setName "ROW", bindField "REGION" and dataField
   * "/D/ROW/AMT", ArgVar1 is "$ROW[REGION=$cf1]/AMT". setName must be non-empty because its first
   * character is read.
   */
  public XDOElement makeForEach(XslNodeFactory xslFac, Element parentNode,
                                String setName, String bindField, String dataField)
  {
    XDOElement forEach = makeSimpleForEachWithSort(xslFac, "$cols");
    parentNode.appendChild(forEach);
    if (dataField != null)
    {
      forEach.appendChild(xslFac.createVariableWithNameAndSelect("cf1", "."));
      String dfld = getPathEnd(dataField);
      String tmp = setName;
      // Absolute paths and current() or current-group() are used as they are; any other set name
      // is treated as a variable name and gets "$".
      if (!setName.substring(0, 1).equals("/") && !tmp.equals("current()") &&
          !tmp.equals("current-group()"))
        tmp = "$" + tmp;
      String dset = tmp + "[" + bindField + "=" + "$cf1]/" + dfld;
      forEach.appendChild(xslFac.createVariableWithNameAndSelect("ArgVar1", dset));      
    }
    return forEach;
  }


  /**
   * Aggregates $ArgVar1 with func and appends the value-of to data, then data to loop. For
   * "average" the value is wrapped in an xsl:if on a nonzero count, so an empty set prints nothing
   * instead of dividing by zero. func must not be null.
   */
  public void appendLoopData(XslNodeFactory xslFac, Element loop, Element data,
                             String func)
  {
    String argName = "$ArgVar1";  
    String func1 = getFunction(func, argName, false);
    
    XDOElement elm = xslFac.createValueOfElement(func1, false);
    XDOElement tmpData = elm;
    if (func.equals("average"))
      tmpData =
          xslFac.createIfElementWithTestAndChild(getFunction("count", argName, false) + "!=0",
                                                 elm);
    data.appendChild(tmpData);
    loop.appendChild(data);  
  }

  public void addRowRepeater(XDOElement repeater)
  {
    mRowRepeaters.add(repeater);
  }

  /**
   * Returns R1, R2 and so on for a registered row repeater; out-of-range indexes log a severe
   * message and return null.
   */
  public String getVarNameAt(int index)
  {
    if ((index >= mRowRepeaters.size()) || (index < 0))
    {
      sLog.severe("Index = " + index + " Out of range!");
      return null;
    }
    return rowLoopVars[index];
  }

  /**
   * Each filter entry becomes ".//leaf='value'" (.//leaf="value" when the value holds '), joined by
   * " and ". {"/A/B/STATUS": "OPEN"} gives "[.//STATUS='OPEN']", which is appended to the common
   * path and kept as mPredicate. A null or empty map leaves mPredicate as it was.
   */
  public void setCommonPath(String path, Map filterMap)
  {
    // The plain path is stored first so any predicate is appended to it below;
    // getContextVariablePath calls this with a null map only to reset the path.
    mCommonParentPath = path;

    if ((filterMap != null) && (filterMap.size() > 0))
    {
      Iterator it = filterMap.entrySet().iterator();
      String pred = "[";
      while (it.hasNext())
      {
        Map.Entry ent = (Map.Entry)it.next();
        String k = (String)ent.getKey();
        k = BaseNodeHelper.getPathEnd(k);
        String v = (String)ent.getValue();
        if (pred.length() > 1)
          pred += " and ";
        pred += (".//" + k + "=" + toXPathLiteral(v));
      }
      mCommonParentPath += (pred + "]");
      mPredicate = pred + "]";
    }
  }


  String mPredicate = null;

  public String getPredicate()
  {
    return mPredicate;
  }


  /**
   * Moves the common filter predicate into a target that shares the common path's prefix. With
   * common "/D/ROW[.//S='O']" the bracket is at 6, so "/D/ROW/AMT" becomes "/D/ROW[.//S='O']/AMT".
   * Without a bracket past position 0 the target returns unchanged; mCommonParentPath must be set.
   */
  public String attachCommonPredicate(String tgtPath)
  {
    String tmpPath = tgtPath;
    int ind = mCommonParentPath.indexOf('[');
    if ((ind > 0) &&
        (mCommonParentPath.substring(0, ind).equals(tgtPath.substring(0, ind))))
      tmpPath = mCommonParentPath + tgtPath.substring(ind);
    return tmpPath;
  }


  /**
   * A null funcName gives an empty fo:inline. Otherwise the inline wraps a value-of of the
   * function applied to argName, with "average" guarded by a nonzero count as in appendLoopData.
   */
  public XDOElement makeFormattedInlineElement(String funcName, String argName, XDODataUtility df)
  {  

    if (funcName == null)
      return mFoNodeFactory.createElement("inline");

    String func = getFunction(funcName, argName, false);


    XslNodeFactory xslNodeFactory = (XslNodeFactory)mXslNodeFactory;
    
    XDOElement elm = xslNodeFactory.createElementWithSelect("value-of", func);    
    XDOElement tmpData = elm;
    if (funcName.equals("average"))  // avoid zero count
      tmpData =
          xslNodeFactory.createIfElementWithTestAndChild("count(" + argName + ")!=0",
                                                 elm);    

    XDOElement inline = mFoNodeFactory.createElement("inline");       
    // With this flag fixed at true the value is always appended unformatted, whatever df says.
    boolean bFormattingOff = true; // data formatting is switched off
    if (bFormattingOff || df == null || (!df.needFormat()))    
      inline.appendChild(tmpData);
    else
      dataFormatting(mXslNodeFactory, df, inline, tmpData);   

    // font-size is set only when df is given, from df or else from the global font size.
    if (df!=null) {
      String fz = df.getFontSize();
      
      if (fz == null)
        fz = getGlobalFontSize();        
      
      inline.setAttribute("font-size", fz);
    }
    
    return inline;
  }

  public void setDataFormatAndStyle(XDODataUtility df)
  {
    mDf = df;    
  }
 
  public XDODataUtility getDataFormatAndStyle()
  {
    return mDf;
  }
 
  /**
   * Emits the variable "cols" holding the distinct values of the first column path. With a common
   * path set, the path is first made relative to the current group, e.g.
   * "xdoxslt:distinct_values(current-group()/REGION)".
   */
  public void makeColsChildVariable(XDOElement parent, XslNodeFactory xslFac)
  {
    String commonPath = getCommonPath();
    if (commonPath == null)
    {
      commonPath = getColumnPathAt(0);
    }
    else
    {
      commonPath = getGroupContextPath(getColumnPathAt(0));
    } 

    String distinctSel = "xdoxslt:distinct_values(" + commonPath + ")";
    XDOElement var = xslFac.createElementWithSelect("variable", distinctSel);
    var.setAttribute("name", "cols");
    parent.appendChild(var);    
  }
  

  /**
   * Copies font size, colors and width from the three utilities into the first n slots of the
   * style arrays. Each component with a nonzero count needs initProperties to have run for it, and
   * counts above eight overrun the arrays.
   */
  public void populateProperties(int ncol, int nrow, int nmeasure)
  {
    mNumCols = ncol;
    mNumRows = nrow;
    mNumMeasures = nmeasure;
    
    for (int i = 0; i < mNumRows; i++)
    {
      rowFontSize[i] = mRowDf.getFontSize();
      color[i] = mRowDf.getColor();
      bg_color[i] = mRowDf.getBackgroundColor();
      rowLabelWidth[i] = mRowDf.getWidth();
    }

    for (int i = 0; i < mNumCols; i++)
    {
      colFontSize[i] = mColDf.getFontSize();
      color[i] = mColDf.getColor();      
      bg_color[i] = mColDf.getBackgroundColor();      
    }

    for (int i = 0; i < mNumMeasures; i++)
    {
      measureFontSize[i] = mMeasureDf.getFontSize();
    }
  }


  /**
   * "filter" goes to setNodeFilter, "altRowColor" is kept for getAltRowColor, and keys in
   * mDecorPrpKeys become attributes on tgt; every other key is ignored.
   */
  public void applyDecorProperties(XMLElement src, XMLElement tgt)
  {    
    NodeList prps = src.getChildrenByTagName("Property");
    if ((prps != null) && (prps.getLength() > 0))
    {
      int len = prps.getLength();
      
      for (int i = 0; i < len; i++)
      {
        XDOProperty prop = (XDOProperty)prps.item(i);
        String name = prop.getAttribute("key");
        String val = prop.getAttribute("value");
        if ("filter".equals(name))
          setNodeFilter(val);
        else if ("altRowColor".equals(name))
          mAltRowColor = val;
        else if (mDecorPrpKeys.contains(name))
          tgt.setAttribute(name, val);          
      }
    }    
  }
  
 

  /**
   * Gathers every dimension path, every measure path and the repeater's current context path, and
   * lets extractMaximalPath reduce them. Unlike getLocalMaximalCommonPath it does not drop empty
   * paths or return null for an empty list.
   */
  public String getMaximalCommonPath(RepeaterHelper rh)
  {
    List<String> pathList = new ArrayList<String>();
    for (DimensionInfo obj: mColDimInfo)
      pathList.add(obj.getSelect());

    for (DimensionInfo obj: mRowDimInfo)
      pathList.add(obj.getSelect());

    for (MeasureInfo obj: mMeasureInfo)
    {
      String path = obj.getFieldPath();
      pathList.add(path);
    }

    if (rh != null) {
      String commonPath = rh.getCurrentContextPath();
      if ((commonPath != null) && (commonPath.length() > 0))
        pathList.add(commonPath);
    }
    
    return extractMaximalPath(pathList);
  }

  /**
   * With repeater context "/D/ROW", variable "row" and path "/D/ROW/AMT", the result is
   * "$row/AMT". The common path is reset to the context first, so getGroupContextPath in the other
   * branch compares against that same context.
   */
  public String getContextVariablePath(String path, RepeaterHelper rh)
  {
    String ctxPath = (rh == null)? null : rh.getCurrentContextPath();
    String outPath = path;    
    
    // Side effect: this replaces the common path and drops any filter predicate set earlier.
    setCommonPath(ctxPath, null);
    String pnt = parentPath(path);    
    
    if ((ctxPath != null) && (ctxPath.equals(pnt)))
    {            
      String var = "$" + rh.getCurrentRepeaterVariable();
      outPath = var + "/" + getPathEnd(path);
    }
    else
    {
      outPath = getGroupContextPath(path);     
    }

    return outPath;    
  }

  /**
   * Sets the select of ctxVar to the variable reference plus any filter predicate from
   * XDOFilterHelper, and records varName in the context map with the value "$ctxSet". A null or
   * empty name, or a null ctxVar, only logs.
   */
  public void initContextVariable(XDOElement ctxVar, String varName,
                                  XDOElement ctxNode, Map<String, String> fieldTypeMap)
  {
    if ((ctxVar == null) || (varName == null) || (varName.length() == 0)
        )
    {
      sLog.warning("Invalid context variable or its name!");         
      return;
    }

    String var = varName;
    // "ROWS" becomes "$ROWS"; names that start with "$" or "/", or with ".//", are kept as given.
    if ((var.charAt(0) != '$') && (var.charAt(0) != '/') &&
        (!var.startsWith(".//")))
      var = "$" + var;

    String pred =
        XDOFilterHelper.createFilterPredict(ctxNode, var, fieldTypeMap);
    if ((pred != null) && (pred.length() > 0))
      var += pred;

    ctxVar.setAttribute("select", var);
    addCtxVar(varName, "$ctxSet");
  }


  /**
   * Rewrites path1 relative to path2. If either is null the other is returned. With path2
   * "/D/ROW", "/D/ROW/AMT" gives "./AMT", and "/D/HDR/T" gives "./parent::* //HDR/T" when no
   * context variable is recorded for path2. Anything not under path2's parent gives null.
   */
  public String pathContainmentDifference(String path1, String path2)
  {
    
    if ((path1 == null) || (path2 == null)) {
      if (path1 == null)
        return path2;
      if (path2== null)
        return path1;      
    }

    int len = path2.length();
    int plen = parentPath(path2).length();
    
    if (path1.length() <= plen)
      return null;    

    if (path1.substring(0, len).equals(path2.substring(0, len)))
      return "." + path1.substring(len);

    if (path1.substring(0, plen).equals(path2.substring(0, plen)))    
    {
      // A context variable recorded for path2 replaces "." as the starting point, with "$" in
      // front of the stored value.
      String v = mCtxVarMap.get(path2); //path2 is the var select
      if ((v == null) || (v.length() == 0))
      {
        v = ".";
      }
      else
        v = "$" + v;
      
      return v + "/parent::* /" + path1.substring(plen);
    }

    return null;
  }


  /**
   * Sends the new dimension to the row or column list by its parent's type; list order gives its
   * nesting index.
   */
  public void addDimensionalInfo(XDOElement parent, XDOElement dimNode, XDOElement binding)
  {
    DimensionInfo dimInfo = new DimensionInfo(parent, dimNode, binding, getFieldTypeMap());
    if (dimInfo.isForRow())
      mRowDimInfo.add(dimInfo);
    else
      mColDimInfo.add(dimInfo);
  }

  public int getRowDimension()
  {
    return mRowDimInfo.size();
  }

  /**
   * These accessors guard only the empty-list case, returning null, "" or false; any other
   * out-of-range index throws from List.get.
   */
  public XDORepeatWith getRowDimensionNode(int index)
  {
    if (getRowDimension() == 0)
      return null;
    DimensionInfo dim = mRowDimInfo.get(index);
    return (XDORepeatWith)dim.getDimensionNode();
  }
  
  public String getRowDimensionSelect(int index)
  {
    if (getRowDimension() == 0)
      return "";
    DimensionInfo dim = mRowDimInfo.get(index);
    return dim.getSelect();
  }

  public String getRowDimensionGroupBy(int index)
  {
    if (getRowDimension() == 0)
      return "";
    DimensionInfo dim = mRowDimInfo.get(index);
    return dim.getGroupBy();
  }


  public boolean needRowDimSort(int index)
  {
    if (getRowDimension() == 0)
      return false;
    DimensionInfo dim = mRowDimInfo.get(index);
    return dim.needSort();    
  }

  public XDORepeatWith getColumnDimensionNode(int index)
  {
    if (getColumnDimension() == 0)
      return null;
    DimensionInfo dim = mColDimInfo.get(index);
    return (XDORepeatWith)dim.getDimensionNode();
  }

  public int getColumnDimension()
  {
    return mColDimInfo.size();
  }

  public String getColumnDimensionSelect(int index)
  {
    if (getColumnDimension() == 0)
      return "";
    DimensionInfo dim = mColDimInfo.get(index);
    return dim.getSelect();
  }

  public String getColumnDimensionGroupBy(int index)
  {
    if (getColumnDimension() == 0)
      return "";
    DimensionInfo dim = mColDimInfo.get(index);
    return dim.getGroupBy();
  }

  public boolean needColDimSort(int index)
  {
    if (getColumnDimension() == 0)
      return false;
    DimensionInfo dim = mColDimInfo.get(index);
    return dim.needSort();    
  }


  public int getNumMeasures()
  {
    return mMeasureInfo.size();
  }

  public String getMeasureField(int index)
  {
    if (mMeasureInfo.size() == 0)
      return "";
    MeasureInfo mi = mMeasureInfo.get(index);
    return mi.getFieldPath();
  }


  /**
   * Accepts only the four label/row/column node types; anything else logs and adds nothing.
   */
  public void populateDimensionInfo(XDOElement parent)
  {
    if (!(parent instanceof XDORowLabels) &&
        !(parent instanceof XDOColLabels) 
        && !(parent instanceof XDOColumn)
        && !(parent instanceof XDORow)
      )
    {
      sLog.warning("Input node must be either XDOColLabels or XDORowLabels" + 
          "or XDOColumn!");      
      return ;
    }


    // getElementsByTagName reaches every binding in the subtree, in document order, so that order
    // sets the dimension nesting. Each binding's parent must be an XDORepeatWith or the cast
    // throws; bindings with an empty select are skipped.
    NodeList li = parent.getElementsByTagName("binding");
    int len = (li != null)? li.getLength() : 0;
    
    for (int j = 0; j < len; j++)
    {
      XDORepeatWith rept = (XDORepeatWith)li.item(j).getParentNode();
      XDOElement binding = (XDOElement)li.item(j);
      String sel = binding.getAttribute("select");      
      
      if ((sel != null) && (sel.length() > 0))  
        addDimensionalInfo(parent, rept, binding);
    }
  }

  public void populateMeasureInfo(XDOElement dataValues)
  {     
    if (!(dataValues instanceof XDODataValues))
    {
      sLog.warning("Input node must be XDODataValues!");
      return ;
    }

    // Helper type 120 takes each measure from the text of a Field element with the default "sum"
    // and no sort; any other type reads select, formula (or funcSelect when formula is empty) and
    // sortOrder from binding elements.
    boolean bIsCrosstab = (getHelperType() == 120);
    String measureTag = (bIsCrosstab)? "Field" : "binding";    
    NodeList li = dataValues.getElementsByTagName(measureTag);
    int len = (li != null)? li.getLength() : 0;
    
    for (int j = 0; j < len; j++)
    {
      String func = "sum";
      String sel = null;
      XDOElement elem = (XDOElement)li.item(j);
      String sortOrder = "none";      
      if (!bIsCrosstab)
      {
        XDOElement binding = elem;
        String order = binding.getAttribute("sortOrder");
        // Only "ascending" and "descending" are kept; any other value leaves "none".
        if (("ascending".equals(order)) || ("descending".equals(order)))        
          sortOrder = order;                 

        func = binding.getAttribute("formula");       
        if ((func == null) || (func.length() == 0))
        {
          func = binding.getAttribute("funcSelect");       
        }
       
        sel = binding.getAttribute("select");
      }
      else
      {
        sel = elem.getText();
      }
      if ((sel != null) && (sel.length() > 0))
      {
        // The data type is looked up by the full select path; a missing entry becomes "text" in
        // MeasureInfo.
        String ftype = mFieldTypesMap.get(sel);
        
        MeasureInfo mi = new MeasureInfo(sel, func, ftype, sortOrder);
        // Once set, the flag stays true for this helper; nothing shown here resets it.
        if (!mNeedBaseTuple && mi.isCumSum())
          mNeedBaseTuple = true;        
        mMeasureInfo.add(mi);
      }      
    }    
  }




  /**
   * Innermost body of the column grouping. With two column dimensions and a "sum" measure on
   * "/D/ROW/AMT" it yields a tuple with first=$var_0, second=$var_1 and
   * measure_1=sum(current-group()/AMT). The formula string is used directly as the XPath function
   * name.
   */
  private Element makeTuple(IResultNodeFactory xslNodeFactory)
  {
    int colDim = mColDimInfo.size();
    int nMeasures = mMeasureInfo.size();

    XDODocument doc = xslNodeFactory.getDocumentNode();

    // first create the node tuple
    Element tuple = doc.createElement("tuple");

    for (int k = 0; k < colDim; k++)
    {      
      Element v = doc.createElement(mTupleChildren[k]);
      Element val = xslNodeFactory.createElement("value-of");
      val.setAttribute("select", "$var_" + k);
      v.appendChild(val);
      tuple.appendChild(v);
    }

    for (int j = 0; j < nMeasures; j++)
    {
      MeasureInfo measure = mMeasureInfo.get(j);
      String fld = measure.getLeafField();

      Element v = doc.createElement(mMeasureTag[j]);
      Element val = xslNodeFactory.createElement("value-of");

      String func = measure.getFormula();
      val.setAttribute("select",  func + "(current-group()/" + fld + ")");

      v.appendChild(val);      
      tuple.appendChild(v);      
    }
    return tuple;
  }


  /**
   * Wraps the nested column grouping in a variable named varName. It needs at least one column
   * dimension, and ctx must carry a name attribute, because the outer group selects "$" plus that
   * name.
   */
  public Element createTupleTree(IResultNodeFactory factory, XDOElement ctx,
                                 String varName)
  {
    Element tupleTree = factory.createElement("variable");
    tupleTree.setAttribute("name", varName);
    

    Element fg = makeForEachGroupForColumns(0, factory, ctx);
    tupleTree.appendChild(fg);

    return tupleTree;   
  }



  /**
   * Builds the variable "tuples" from an existing $base-tuples, which must be in scope where this
   * variable is placed.
   */
  public Element makeDerivedTupleTree(IResultNodeFactory factory, XDOElement ctx)
  {    
    Element tupleTree = factory.createElement("variable");
    tupleTree.setAttribute("name", "tuples");

    attachForEachDerivedTuple(factory, ctx, tupleTree);
    
    return tupleTree;   
  }

  /**
   * Copies each base tuple's key children and measures into a new tuple, with optional running
   * sums, sort and filter test. Running-sum helper variables are appended to tupleTree before the
   * for-each, which is appended last, so they are defined ahead of the loop that reads them.
   */
  private void attachForEachDerivedTuple(IResultNodeFactory xslNodeFactory, XDOElement ctx, Element tupleTree) {
    XDODocument doc = xslNodeFactory.getDocumentNode();

    Element forEach = xslNodeFactory.createElement("for-each");

    String sel = "$base-tuples/tuple";
    forEach.setAttribute("select", sel);    
    
    // first create the node tuple
    Element tuple = doc.createElement("tuple");

    int colDim = mColDimInfo.size();
    for (int k = 0; k < colDim; k++)
    {      
      Element v = doc.createElement(mTupleChildren[k]);

      Element val = xslNodeFactory.createElement("value-of");
      val.setAttribute("select", "./" + mTupleChildren[k]);

      v.appendChild(val);

      tuple.appendChild(v);      
    }
    
    int nMeasures = mMeasureInfo.size();    
    String sortField = (mFilterElement != null)? mFilterElement.getSortField() : "";
    for (int j = 0; j < nMeasures; j++)
    {
      MeasureInfo minfo = mMeasureInfo.get(j);         
      Element v = doc.createElement(mMeasureTag[j]);  
      tuple.appendChild(v);   
      
      // Running total: var_measure_N holds that measure across all base tuples, and the predicate
      // keeps the first $pos of them. Base values 5, 3, 2 become 5, 8, 10.
      if (minfo.isCumSum())
      {       
        Element tmpVar = xslNodeFactory.createElement("variable");
        String valSetName = "var_"+mMeasureTag[j];
        tmpVar.setAttribute("name", valSetName);
        tmpVar.setAttribute("select", sel +"/"+mMeasureTag[j]);
        
        tupleTree.appendChild(tmpVar);        
        
        Element val = xslNodeFactory.createElement("value-of");
        val.setAttribute("select", "sum( $"+valSetName+"[$pos >= position()] )");
                
        v.appendChild(val);
      }    
      else
      {
        String p = getPathEnd(minfo.getFieldPath());
        // When the filter sorts on this measure's leaf field name, the sort key is renamed to the
        // tuple child, e.g. "AMT" becomes "measure_1", because the sort reads base tuples rather
        // than source rows.
        if (p.equals(sortField))
          sortField = mMeasureTag[j];
        Element val = xslNodeFactory.createElement("value-of");
        val.setAttribute("select", "./" + mMeasureTag[j]);      
        v.appendChild(val);
      }       
    }    

    // sortField is non-empty only when mFilterElement exists, so mFilterElement is never null
    // here. xsl:sort has to come before the other children of xsl:for-each, which is why it is
    // appended first.
    if ((sortField != null) && (sortField.length() > 0))
    {
      String sortDirection = mFilterElement.getSortDirection();
      String sortType = mFilterElement.getSortType();        
      Element sort = xslNodeFactory.createElement("sort");
      sort.setAttribute("select", sortField);
      sort.setAttribute("data-type", sortType);
      sort.setAttribute("order", sortDirection);

      forEach.appendChild(sort);            
    }
    
    // pos is the sorted position of the base tuple and feeds the running-sum predicate above.
    if (mNeedBaseTuple) {
      Element posVar = xslNodeFactory.createElement("variable");
      posVar.setAttribute("name", "pos");
      posVar.setAttribute("select", "position()");
      forEach.appendChild(posVar);
    }

    // The filter test wraps only the tuple output, so pos is still counted for base tuples that
    // fail the test.
    if (mFilterElement != null) {    
      String predicate = mFilterElement.getPredicate();        
      Element testIf = xslNodeFactory.createElement("if");
      testIf.setAttribute("test", predicate);      
      testIf.appendChild(tuple);
      forEach.appendChild(testIf);
    }
    else
      forEach.appendChild(tuple);

    tupleTree.appendChild(forEach);
  }


  /**
   * One for-each-group per column dimension, nested by index. Index 0 groups "$" plus the ctx name
   * and deeper levels regroup current-group(). The last level receives the tuple.
   */
  private Element makeForEachGroupForColumns(int index,
                                             IResultNodeFactory xslNodeFactory,
                                             XDOElement ctx)
  {
    DimensionInfo dimInfo = mColDimInfo.get(index);

    Element forEachGroup = xslNodeFactory.createElement("for-each-group");
    String gb = dimInfo.getGroupBy();

    String sel =
      (index == 0) ? ("$" + ctx.getAttribute("name")) : "current-group()";

    forEachGroup.setAttribute("select", sel);
    forEachGroup.setAttribute("group-by", gb);
    // Keeps only the last step for the sort and variable: ".//REGION" gives "/REGION", so they
    // select "current-group()/REGION".
    int lastInd = gb.lastIndexOf("/");
    if (lastInd > -1)
      gb = gb.substring(lastInd);

    
    if (dimInfo.needSort())
    {
      Element sort = xslNodeFactory.createElement("sort");
      sort.setAttribute("select", "current-group()" + gb);
      String data_type = dimInfo.getFieldType();
      String sortOrder = dimInfo.getSortOrder();
      sort.setAttribute("data-type", data_type);
      sort.setAttribute("order", sortOrder);
      forEachGroup.appendChild(sort);    
    }
      
    
    // var_N holds the group key that makeTuple writes into the tuple child of the same index.
    Element var = xslNodeFactory.createElement("variable");
    var.setAttribute("name", "var_" + index);
    var.setAttribute("select", "current-group()" + gb);
    
    forEachGroup.appendChild(var);    

    if (index == (mColDimInfo.size() - 1))
    {
      Element tuple = makeTuple(xslNodeFactory);
      forEachGroup.appendChild(tuple);
    }
    else
    {
      Element rep = makeForEachGroupForColumns(index + 1, xslNodeFactory, ctx);
      forEachGroup.appendChild(rep);
    }
    return forEachGroup;    
  }


  
  
  
  /**
   * Same nesting as makeForEachGroupForColumns, but over any dimension list with a caller-supplied
   * innermost body. Without labelOrRowData no sort or key variable is emitted and each innermost
   * group advances cumVar by one through xdoxslt:offset_variable, which counts the leaf groups.
   * With labelOrRowData, var_N takes the first group item's key and that element is placed in the
   * innermost group.
   */
  public  Element createForEachGroup(int index, List listInfo,
                                     IResultNodeFactory xslNodeFactory,
                                     XDOElement ctx, String cumVar,
                                     Element labelOrRowData)
  {    
    DimensionInfo dimInfo = (DimensionInfo)listInfo.get(index);

    Element forEachGroup = xslNodeFactory.createElement("for-each-group");
    String gb = dimInfo.getGroupBy();
    
    String sel =
      (index == 0) ? ("$" + ctx.getAttribute("name")) : "current-group()";

    forEachGroup.setAttribute("select", sel);
    forEachGroup.setAttribute("group-by", gb);
    int lastInd = gb.lastIndexOf("/");
    if (lastInd > -1)
      gb = gb.substring(lastInd);

    

    if (labelOrRowData != null)
    {            
      if (dimInfo.needSort())
      {
        String sortOrder = dimInfo.getSortOrder();

        String data_type = dimInfo.getFieldType();        
        Element sort = xslNodeFactory.createElement("sort");
        sort.setAttribute("select", "current-group()" + gb);
        sort.setAttribute("data-type", data_type);
        sort.setAttribute("order", sortOrder);
        forEachGroup.appendChild(sort);      
      }

      Element var = xslNodeFactory.createElement("variable");
      var.setAttribute("name", "var_" + index);
      // The [1] picks the key from the group's first item, so var_N holds a single value.
      var.setAttribute("select", "current-group()[1]" + gb);
      
      forEachGroup.appendChild(var);
    }
    
    if (index == (listInfo.size() - 1))
    {
      Element v;
      
      if (labelOrRowData == null)
      {
        // no label or row data: advance the cumulative variable by one
        String sel1 = "xdoxslt:offset_variable($_XDOCTX, '" + cumVar + "', '1' )";
        v = ((XslNodeFactory)xslNodeFactory).createValueOfElement(sel1, 
                                                                  false);
        forEachGroup.appendChild(v);
      }
      else
      {
        forEachGroup.appendChild(labelOrRowData);
      }    
    }
    else
    {
      Element rep = createForEachGroup(index + 1,    
                                        listInfo,    
                                        xslNodeFactory    
                                        , ctx, cumVar, labelOrRowData);
      forEachGroup.appendChild(rep);
    }
    return forEachGroup;
  }

  public void setFactory(IResultNodeFactory factory)
  {
    mFactory = factory;
  }


  /**
   * Adds each non-empty dimension select to pathList, in list order.
   */
  private void collectDimensionInfo(List<DimensionInfo> dimInfoList, List<String> pathList)
  {        
    for (int i = 0; i < dimInfoList.size(); i++)
    {
      DimensionInfo dimInfo = dimInfoList.get(i);
      String path = dimInfo.getSelect();
      if ((path != null) && (path.length() > 0))
        pathList.add(path);
    }   
  }



  /**
   * Collects the same dimension and measure paths as getMaximalCommonPath, minus the repeater
   * context and any empty paths, and returns null when none remain.
   */
  public String getLocalMaximalCommonPath() {
    List<String> pathList = new ArrayList<String>();

    collectDimensionInfo(mRowDimInfo, pathList);
    collectDimensionInfo(mColDimInfo, pathList);


    for (int i = 0; i < mMeasureInfo.size(); i++)
    {
      String path = getMeasureField(i);
      if ((path != null) && (path.length() > 0))
        pathList.add(path);      
    } 
    
    if (pathList.size() == 0)
      return null;
    
    return extractMaximalPath(pathList);
  }
  

  /**
   * Prints the three lists through their toString methods, for debugging.
   */
  public void printChartInfo()
  {
    System.out.println(mRowDimInfo);
    System.out.println(mColDimInfo);
    System.out.println(mMeasureInfo);    
  }


  /**
   * With ctx "current-group()" and a "sum" measure on "/D/ROW/AMT", useField gives
   * "sum(current-group()/AMT)" and no useField gives "sum(current-group())".
   */
  protected String getMeasureValueOfSelect(String ctx, int idx, boolean useField)
  {
    MeasureInfo measure = mMeasureInfo.get(idx);  
    String arg = useField? (ctx + "/" + measure.getLeafField()): ctx;    
    String funcSel = measure.getFuncName() + "(" + arg + ")";
    
    return funcSel;
  }
  
  /**
   * The returned for-each over $tuples/tuple binds argv to the measure field of the group rows
   * whose column keys match the visited tuple, e.g.
   * "current-group()[.//REGION=current()/first]/AMT". child is appended to parent, not to the
   * returned element.
   */
  protected Element makeTuplesForEach(XslNodeFactory factory, Element parent, Element child, int measureIndex)
  {

    Element velem = mXslNodeFactory.createElement("value-of");

    String func = getMeasureValueOfSelect("$argv", measureIndex, false);
  
    velem.setAttribute("select", func);  
    
    Element forEach = factory.createElementWithSelect("for-each", "$tuples/tuple");

    String predict = makeNodeSetPredict();

    MeasureInfo measure = mMeasureInfo.get(measureIndex); 
    String mfld = measure.getLeafField();    
    
    String sel2 = "current-group()" + predict + "/" + mfld;
    Element var2 = factory.createVariableWithNameAndSelect("argv", sel2);
   
    forEach.appendChild(var2);
    parent.appendChild(child);
    
    return forEach;
  }
  
  /**
   * On the column axis with column dimensions, one Cell per precomputed tuple reads measure_j
   * straight from $tuples. On the row axis the measure is aggregated over current-group() when row
   * dimensions exist, else over $ctxSet. A column axis without dimensions also aggregates over
   * $ctxSet.
   */
  public Element makeAxisMeasure(XslNodeFactory factory, int j, boolean isRow)
  {   
    int dim = (isRow)? mRowDimInfo.size() : mColDimInfo.size();
 
    XDODocument doc = mXslNodeFactory.getDocumentNode();   
    
    Element cell = doc.createElement("Cell");    
    Element val = factory.createElement("value-of"); 
    
    if (!isRow && (dim>0)) {   
      Element forEach = factory.createElementWithSelect("for-each", "$tuples/tuple");           
      
      val.setAttribute("select", "current()/" + mMeasureTag[j]);    
        
      cell.appendChild(val);
      
      forEach.appendChild(cell);
      
      return forEach;  
    }
    
    if (isRow)
    {
      String rCtx = (dim > 0)? "current-group()": "$ctxSet";
      String func = getMeasureValueOfSelect(rCtx, j, true);    
      
      val.setAttribute("select", func); 
      cell.appendChild(val);
    }
    else
    {
      String rCtx = "$ctxSet";
      String func = getMeasureValueOfSelect(rCtx, j, true);   
      
      val.setAttribute("select", func);      
      cell.appendChild(val);      
    }
    
    return cell;
  }
  
  /**
   * Places child inside a for-each over $tuples/tuple, so it is output once per tuple of the
   * derived tree.
   */
  public Element createForEachWithChild(XslNodeFactory factory, Element child)
  {   
    Element forEach = factory.createElementWithSelect("for-each", "$tuples/tuple");
    forEach.appendChild(child);  
    
    return forEach;
  }
  
}
