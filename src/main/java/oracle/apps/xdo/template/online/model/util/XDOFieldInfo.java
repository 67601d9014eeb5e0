/*
 * Holds the settings of one report field: its select path, name, section, sort order, formula and
 * aggregate function name, label and format mask. It also keeps widths for the field, subtotal and
 * total cells, DOM property tiles, and key/value property maps for measure, subtotal and total
 * cells and rows. Each width is kept twice, as an int and as an "NNpx" string. The int setters
 * write both forms, while the string setters parse the digits before the last 'p' back into the
 * int. Callers fill the object through setters and add methods and read it back through getters.
 */
package oracle.apps.xdo.template.online.model.util;

import java.util.HashMap;
import java.util.Map;

import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;

public class XDOFieldInfo {
  private String mFieldPath = null;
 
  private String mSelect = null;
  private String mFieldName = null;
  private String mSectName = null;
  private String mFieldType = "text";
  private String mSortOrder = null; // ascending or descending or null
  private String mFuncName = null;
  private String mLabel = null;
  private String mFormula = null;
  /**
   * Width substituted when setFieldWidthString, addSubtotalProperty or addTotalProperty gets a
   * null or empty width, which gives the int value 75.
   */
  private String mDefaultWidth="75px";

  private int mFieldWidth = 30;
  /**
   * Each width string stays null until its own setter runs, even though the matching int already
   * holds a default (30, 70 or 100).
   */
  private String mFieldWidthString = null;
  private int mSubtotalWidth = 70;
  private String mSubtotalWidthString = null;
  private int mTotalWidth = 100;
  private String mTotalWidthString = null;
  
  // new format property tile
  private Element mTile = null;
  private Element mSubtotalTile = null;
  private Element mTotalTile = null;
  private Element mSubtotalRowTile = null;
  private Element mTotalRowTile = null;

 /**
  * Holds free-form format entries from addFormatInfo; only the "formatMask" entry is read back, by
  * getFormatter.
  */
 private Map<String, String> mFormatMap =  new HashMap<String, String>();
  private Map<String, String> mMeasureCellPropertyMap =
    new HashMap<String, String>();
  private Map<String, String> mSubtotalPropertyMap =
    new HashMap<String, String>();
  private Map<String, String> mSubtotalRowPropertyMap =
    new HashMap<String, String>();
  private Map<String, String> mTotalPropertyMap =
    new HashMap<String, String>();
  private Map<String, String> mTotalRowPropertyMap =
    new HashMap<String, String>();
    
  // Integration with the measure label property tile
  private Map<String, Map<String, String>> mMeasureLabelPropertyMap = null;

  
  private XMLElement mConditionalFormatting = null;

  public XDOFieldInfo() {

  }

  /**
   * The sort order is kept only when it is exactly "ascending" or "descending"; any other value,
   * such as "ASC" or null, leaves mSortOrder null.
   */
  public XDOFieldInfo(String select, String fldName,
                      String sortOrder) {
    mSelect = select;
    mFieldName = fldName;
    if ("ascending".equals(sortOrder) ||
        "descending".equals(sortOrder)) {
      mSortOrder = sortOrder;
    }
  }

  /**
   * Only the path is set; every other field keeps its declared default.
   */
  public XDOFieldInfo(String fieldPath) {
    mFieldPath = fieldPath;
  }

  public String getFieldPath() {
    return mFieldPath;
  }


  public String getSectionName() {
    return mSectName;
  }

  public void setSectionName(String sectName) {
    this.mSectName = sectName;
  }

  public void setConditionalFormatting(XMLElement conditionalFormatting) {
    mConditionalFormatting = conditionalFormatting;
  }

  public XMLElement getConditionalFormatting() {
    return mConditionalFormatting;
  }
  
  public void setMeasureLabelPropertyMap(Map<String, Map<String, String>> measureLabelPropertyMap) {
    mMeasureLabelPropertyMap = measureLabelPropertyMap;
  }

  public void addFormatInfo(String name, String val) {
    mFormatMap.put(name, val);
  }

  public String getFieldName() {
    return mFieldName;
  }

  public void setFieldName(String fldName) {
    mFieldName = fldName;
  }


  public String getFormula() {
    return mFormula;
  }

  public void setFormula(String formula) {
    mFormula = formula;
    // Only sum, count, average, min and max become the function name. Any other formula is stored,
    // but mFuncName keeps its previous value rather than being cleared.
    if ("sum".equals(formula) ||
        "count".equals(formula) ||
        "average".equals(formula) ||
        "min".equals(formula) || "max".equals(formula)) {
      mFuncName = formula;
    }
  }

  public String getLabel() {
    return mLabel;
  }

  public void setLabel(String label) {
    mLabel = label;
  }

  /**
   * Tiles are stored by reference, so later changes to the DOM element show through the getter.
   */
  public void setPropertyTile(Element tile) {
    mTile = tile;
  }

  public Element getPropertyTile() {
    return mTile;
  }

  public void setSubtotalPropertyTile(Element subtotalTile) {
    mSubtotalTile = subtotalTile;
  }

  public Element getSubtotalPropertyTile() {
    return mSubtotalTile;
  }

  public void setSubtotalRowPropertyTile(Element subtotalRowTile) {
    mSubtotalRowTile = subtotalRowTile;
  }

  public Element getSubtotalRowPropertyTile() {
    return mSubtotalRowTile;
  }

  public void addSubtotalRowProperty(String k, String v) {
    mSubtotalRowPropertyMap.put(k, v);
  }
  
  /**
   * Returns the live map rather than a copy, so callers that change it change this field's row
   * properties.
   */
  public Map<String, String> getSubtotalRowPropertyMap() {
    return mSubtotalRowPropertyMap;
  }
  public Map<String, String> getTotalRowPropertyMap() {
    return mTotalRowPropertyMap;
  }
  public void addTotalRowProperty(String k, String v) {
    mTotalRowPropertyMap.put(k, v);
  }

  public void setTotalPropertyTile(Element totalTile) {
    mTotalTile = totalTile;
  }

  public Element getTotalPropertyTile() {
    return mTotalTile;
  }

  public void setTotalRowPropertyTile(Element totalRowTile) {
    mTotalRowTile = totalRowTile;
  }

  public Element getTotalRowPropertyTile() {
    return mTotalRowTile;
  }

  public void setFuncName(String func) {
    mFuncName = func;
  }

  public String getFuncName() {
    return mFuncName;
  }

  /**
   * Returns the "formatMask" entry, or null when no format entries were added or that key is
   * absent.
   */
  public String getFormatter() {
    if( mFormatMap == null  || mFormatMap.size() == 0 ){
      return null;
    }
    return  mFormatMap.get("formatMask");    
  }

  public String getSelect() {
    return mSelect;
  }

  public void setSelect(String sel) {
    mSelect = sel;
  }

  public int getFieldWidth() {
    return mFieldWidth;
  }

  public void setFieldWidth(int fieldWidth) {
    this.mFieldWidth = fieldWidth;
    // For example, 120 becomes "120px".
    mFieldWidthString = String.valueOf(fieldWidth) + "px";
  }

  /**
   * A null or empty argument becomes "75px". The int comes from the text before the last 'p': for
   * "120px" the last 'p' is at index 3, so "120" parses to 120. Text with no 'p' makes substring
   * throw, and non-digits before it make Integer.valueOf throw. Because the string is stored
   * before parsing, a failed parse leaves the new string with the old int.
   */
  public void setFieldWidthString(String fieldWidthString) {
    if(fieldWidthString==null || fieldWidthString.length()==0)
      mFieldWidthString = mDefaultWidth;
    else
      mFieldWidthString = fieldWidthString;
    int lastInd = mFieldWidthString.lastIndexOf("p");
    Integer w = Integer.valueOf(mFieldWidthString.substring(0, lastInd));
    this.mFieldWidth = w;
  }

  public String getFieldWidthString() {
    return mFieldWidthString;
  }

  public int getSubtotalWidth() {
    return mSubtotalWidth;
  }

  public String getSubtotalWidthString() {
    return mSubtotalWidthString;
  }

  public int getTotalWidth() {
    return mTotalWidth;
  }

  public String getTotalWidthString() {
    return mTotalWidthString;
  }

  public void setSubtotalWidth(int subtotalWidth) {
    this.mSubtotalWidth = subtotalWidth;
    mSubtotalWidthString = String.valueOf(subtotalWidth) + "px";
  }

  /**
   * No default is substituted here, so the argument must be non-null and contain a 'p'. The string
   * is stored before the parse, so a failure leaves it changed while mSubtotalWidth keeps its old
   * value.
   */
  public void setSubtotalWidthString(String subtotalWidthString) {
    this.mSubtotalWidthString = subtotalWidthString;
    int lastInd = subtotalWidthString.lastIndexOf("p");
    Integer w = Integer.valueOf(subtotalWidthString.substring(0, lastInd));
    this.mSubtotalWidth = w;
  }

  /**
   * Same rules as setSubtotalWidthString: the argument must be non-null and contain a 'p', and the
   * string is stored before the int is parsed.
   */
  public void setTotalWidthString(String totalWidthString) {
    this.mTotalWidthString = totalWidthString;
    int lastInd = totalWidthString.lastIndexOf("p");
    Integer w = Integer.valueOf(totalWidthString.substring(0, lastInd));
    this.mTotalWidth = w;
  }

  public void setTotalWidth(int totalWidth) {
    this.mTotalWidth = totalWidth;
    mTotalWidthString = String.valueOf(totalWidth) + "px";
  }

  /**
   * For the "width" key, an empty value is replaced by "75px" and its digits set mSubtotalWidth.
   * mSubtotalWidthString is left untouched, and the map stores the substituted value. For example,
   * ("width", "") stores "75px" and sets the int to 75.
   */
  public void addSubtotalProperty(String key, String value) {
    if("width".equals(key)) {      
      if(value==null || value.length()==0)
        value=mDefaultWidth;
      int lastInd = value.lastIndexOf("p");
      this.mSubtotalWidth = Integer.valueOf(value.substring(0, lastInd));
    }
    mSubtotalPropertyMap.put(key, value);
  }

  /**
   * Same handling as addSubtotalProperty, but it updates mTotalWidth and mTotalPropertyMap.
   * mTotalWidthString is not changed.
   */
  public void addTotalProperty(String key, String value) {
    if("width".equals(key)) {
      if(value==null || value.length()==0)
        value=mDefaultWidth;
      int lastInd = value.lastIndexOf("p");
      this.mTotalWidth = Integer.valueOf(value.substring(0, lastInd));
    }
    mTotalPropertyMap.put(key, value);
  }

  public void putMeasureCellProperty(String key, String value) {
    mMeasureCellPropertyMap.put(key, value);
  }
  
  public String getSubtotalProperty(String key) {
    return mSubtotalPropertyMap.get(key);
  }

  /**
   * Reads the map filled by addTotalProperty and returns null for an absent key.
   */
  public String getGrandtotalProperty(String key) {
    return mTotalPropertyMap.get(key);
  }

  public Map<String, String> getSubtotalPropertyMap() {
    return mSubtotalPropertyMap;
  }

  public Map<String, String> getTotalPropertyMap() {
    return mTotalPropertyMap;
  }

  public Map<String, String> getMeasureCellPropertyMap() {
    return mMeasureCellPropertyMap;
  }
  

  /**
   * Multi-line debug dump. The maps print through HashMap.toString, so the order of their entries
   * is not fixed.
   */
  @Override
  public String toString() {

    String formatInfo = mFormatMap.toString(); 
    String retStr = new StringBuilder().append("Format Info: ").append(formatInfo).append("\n")
          .append("Cell Property Map: \n").append(mMeasureCellPropertyMap).append("\n")
          .append("Sub-Total Property Map: \n").append(mSubtotalPropertyMap).append("\n")
          .append("Grand-Total Property Map: \n ").append(mTotalPropertyMap).append("\n")
          .append("\n mSelect:    ").append(mSelect).append("\n")
          .append("mFieldPath: ").append(mFieldPath).append("\n")
          .append("mFieldName: ").append(mFieldName).append("\n")
          .append("Section Name: ").append(mSectName).append("\n")
          .append("mFieldType: ").append(mFieldType).append("\n")
          .append("mFuncName:  ").append(mFuncName).append("\n")
          .append("mSortOrder: ").append(mSortOrder).append("\n")
          .append(" mFieldWidth: ").append(mFieldWidth).append("\n")
          .append(" mFieldWidthString: ").append(mFieldWidthString).append("\n")
          .append(" mSubtotalWidth: ").append(mSubtotalWidth).append("\n")
          .append(" mSubtotalWidthString: ").append(mSubtotalWidthString).append("\n")
          .append(" mTotalWidth: ").append(mTotalWidth).append("\n")
          .append(" mTotalWidthString: ").append(mTotalWidthString).append("\n")
          .append(" mFormula: ").append(mFormula).append("\n")
          .append(" mLabel: ").append(mLabel).toString();  
    
    return retStr;
  }
}
