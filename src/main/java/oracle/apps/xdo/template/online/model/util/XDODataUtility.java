/*
 * Holds the formatting, labeling and aggregation settings of one layout field and turns them into
 * XSL-FO attributes and select expressions. Style values collect in a string map through
 * addProperty, and the apply methods copy the non-empty ones onto an element. setFormula resolves
 * a function name through TagDef.FORMULA_MAP into an aggregate, a free formula or a cumulative
 * sum, and makeFunctionSelect then reads that state to wrap a field path. Static helpers add or
 * convert length strings by their two-letter unit suffix. The decoration methods build block and
 * inline children and wrap the inline in an fo:basic-link when a URL is set.
 */
package oracle.apps.xdo.template.online.model.util;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.apps.xdo.template.online.model.api.TagDef;
import oracle.apps.xdo.template.online.model.fo.FoNodeFactory;
import oracle.apps.xdo.template.online.model.fo.FoTableCell;
import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.xml.parser.v2.XMLAttr;

import org.w3c.dom.Element;

public class XDODataUtility {
    protected static Logger sLog =
        XDOLoggerManager.getLogger("oracle.apps.xdo.template.online.model.util");


    /**
     * 72 points per inch times 1000, so convertLength yields thousandths of a point: "1in" gives
     * 72000, and addMeasures divides by this value to get back to inches before scaling to cm.
     */
    private static float scalar = 72000;

    // holds layout grid size
    private int mNumCols   = 0;
    private int mNumRows   = 0;
    private int mNumMeasures = 0;

    String mFormatStyle  = null;
    String mFormatType   = null;
    String mFormatMask   = null;
    /**
     * Keys are attribute names such as "font-size"; addProperty stores every key except "label"
     * and "function", and a later put for the same key replaces the earlier value.
     */
    Map<String, String> mStyleMap = new HashMap<String, String>();
    boolean bNeedFormat  = true;
    String mTextLabel    = null;
    String mAggregateFunction = null;
    String mFieldPath    = null;
    String mBasicLinkURL = null;
    String mFormula      = null;

    /**
     * mIsFreeFormula is set when setFormula finds no FORMULA_MAP entry, and mIsCumSum when the
     * name starts with "cum" or "run"; setFormula only ever sets these to true.
     */
    boolean mIsFreeFormula = false;
    boolean mIsCumSum    = false;
    int mCumSumScopeLevel = 0;

    public String getFormula() {
        return mFormula;
    }

    public String getCumsumVarName() {
        // Combines the last part of the field path with the scope level, e.g. a path ending in
        // SALES at level 2 gives "cum_SALES_2"; a null path gives "cum_null_0".
        return "cum_" + getFieldName() + "_" + this.mCumSumScopeLevel;
    }

    public void setCumSumScopeLevel(int initLevel) {
        this.mCumSumScopeLevel = initLevel;
    }

    public int getCumSumScopeLevel() {
        return this.mCumSumScopeLevel;
    }

    /**
     * A free formula returns mFormula as is and ignores argv, and a null formula returns argv
     * unwrapped. Otherwise any name but sum or count gets the xdoxslt prefix and "imum" suffix, so
     * "max" with "X" gives "xdoxslt:maximum(X)". avg and label first take that form and are then
     * overwritten below.
     */
    public String makeFunctionSelect(String argv) {
        String funcSelec = null;
        if (mIsFreeFormula) {
            funcSelec = mFormula;
        } else {
            if (mFormula == null) {
                return argv;
            }
            if (!mFormula.equals("sum") && !mFormula.equals("count"))
                funcSelec = "xdoxslt:" + mFormula + "imum" + "(" + argv + ")";
            else
                funcSelec = mFormula + "(" + argv + ")";
            // For avg with "X" the result is "sum(X) div count(X)".
            if(mFormula.equals("avg"))
                funcSelec = "sum(" + argv + ") div count(" + argv + ")";
            if(mFormula.equals("label"))
                funcSelec = argv;
        }
        return funcSelec;
    }

    /**
     * Same mapping as the one-argument form, but with the function passed in rather than read from
     * mFormula. func must be non-null when the formula is not free, since equals is called on it;
     * in free-formula mode func is returned and argv is ignored.
     */
    public String makeFunctionSelect(String func, String argv){
        String funcSelec = null;
        if (mIsFreeFormula) {
            funcSelec = func;
        } else {
            if (!func.equals("sum") && !func.equals("count"))
                funcSelec = "xdoxslt:" + func + "imum" + "(" + argv + ")";
            else
                funcSelec = func + "(" + argv + ")";
            if (func.equals("avg"))
                funcSelec = "sum(" + argv + ") div count(" + argv + ")";
            if(func.equals("label"))
                funcSelec = argv;
        }
        return funcSelec;
    }

    public static boolean isFormula(String func){
        boolean bFormula = false;
        // True only for a non-empty name that has a non-null value in FORMULA_MAP.
        if (func != null && func.length() > 0)
            bFormula = (TagDef.FORMULA_MAP.get(func) != null);

        return bFormula;
    }

    /**
     * Resolves a function name into mFormula, mAggregateFunction and the cumulative flags, which
     * makeFunctionSelect and getCumsumVarName read later.
     */
    public void setFormula(String func){
        if(func == null || func.length() == 0)
            // treat null or empty as sum
            this.mAggregateFunction = this.mFormula = "sum";
        else{
            // A name with no map entry, or one that maps to an empty string, is kept verbatim as a
            // free formula.
            this.mFormula = TagDef.FORMULA_MAP.get(func);
            if (this.mFormula == null || this.mFormula.length() == 0) {
                this.mIsFreeFormula = true;
                this.mFormula = func;
            }

            if (func.startsWith("cum")) {
                this.mIsCumSum = true;

                // Only the last character is taken as the scope level, so "cumsum_2" gives level 2
                // with formula "sum"; a non-digit last character throws NumberFormatException, and
                // the plain or _0 names leave the level as it was.
                if (!func.equals("cumsum") && !func.equals("cumsum_0")) {
                    String endStr =
                        func.substring(func.length() - 1);
                    this.mFormula = "sum";
                    this.mCumSumScopeLevel = Integer.parseInt(endStr);
                }
            }

            if (func.startsWith("run")) {
                this.mIsCumSum = true;

                // The running-total names follow the same rule, e.g. "runningTotal_3" gives level
                // 3 and "sum".
                if (!func.equals("runningTotal") &&
                    !func.equals("runningTotal_0")) {
                    String endStr =
                        func.substring(func.length() - 1);
                    this.mFormula = "sum";
                    this.mCumSumScopeLevel = Integer.parseInt(endStr);
                }
            }

            // Keeps getAggregateFunction in step with the formula that makeFunctionSelect will
            // use.
            this.mAggregateFunction = this.mFormula;
        }
    }

    public boolean isFreeFormula() {
        return mIsFreeFormula;
    }

    public boolean isCumSum() {
        return mIsCumSum;
    }

    public String getBasicLinkURL() {
        return this.mBasicLinkURL;
    }

    public void setBasicLinkURL(String url) {
        this.mBasicLinkURL = url;
    }

    public String getFieldPath() {
        return mFieldPath;
    }

    public void setFieldPath(String fieldPath) {
        mFieldPath = fieldPath;
    }

    public String getFieldName() {
        String fieldName = this.mFieldPath;
        // A null path is returned as null.
        if (this.mFieldPath != null) {
            fieldName = BaseNodeHelper.getPathEnd(this.mFieldPath);
        }
        return fieldName;
    }

    public String getTextDecoration(){
        return mStyleMap.get("text-decoration");
    }

    public String getTextLabel(){
        return mTextLabel;
    }

    public void setTextLabel(String label){
        mTextLabel = label;
    }

    public String getAggregateFunction(){
        return mAggregateFunction;
    }

    public void setAggregateFunction(String aggregateFunc){
        mAggregateFunction = aggregateFunc;
    }

    /**
     * Applies the shared style attributes and then text-align, which applyProperties does not set.
     */
    public void applyCellProperties(XDOElement elem){
        if(elem != null){
             applyProperties(elem);
             String txtAlign = getTextAlighment();
             if(txtAlign != null)
                 elem.setAttribute("text-align", txtAlign);
        }
    }

    public void addProperty(String key, String val) {
        // "label" and "function" go to fields rather than the style map; a "function" value of
        // "text" is ignored, so the earlier aggregate stays.
        if ("label".equals(key) || "function".equals(key)) {
            if ("label".equals(key))
                this.mTextLabel = val;
            if ("function".equals(key) && !"text".equals(val))
                this.mAggregateFunction = val;
        } else {
            mStyleMap.put(key, val);
        }
    }

    public String getProperty(String key){
        return mStyleMap.get(key);
    }

    /**
     * Writes up to ten FO attributes, each only when its style value is present and non-empty.
     * text-align and text-decoration are not written here; they have their own methods.
     */
    public void applyProperties(XDOElement elem){
        if(elem == null)
            return;
        String vertical_align = mStyleMap.get("vertical-align");
        if (vertical_align != null && vertical_align.length() > 0) {
            elem.setAttribute("vertical-align", vertical_align);
        }

        String fz = getFontSize();
        if(fz != null)
            elem.setAttribute("font-size", fz);

        String bc = getBackgroundColor();
        if(bc != null)
            elem.setAttribute("background-color", bc);

        String color = getColor();
        if(color != null)
            elem.setAttribute("color", color);

        String fontFamily = getFontFamily();
        if(fontFamily != null)
            elem.setAttribute("font-family", fontFamily);

        String fontWeight = getFontWeight();
        if(fontWeight != null)
            elem.setAttribute("font-weight", fontWeight);

        String padding = getPadding();
        if(padding != null)
            elem.setAttribute("padding", padding);

        String borderTop = getBorderTop();
        if(borderTop != null)
            elem.setAttribute("border-top", borderTop);

        String borderBottom = getBorderBottom();
        if(borderBottom != null)
            elem.setAttribute("border-bottom", borderBottom);

        String left = getBorderLeft();
        if(left != null)
            elem.setAttribute("border-left", left);

        String right = getBorderRight();
        if (right != null)
            elem.setAttribute("border-right", right);
    }

    public String getFontWeight(){
        // An empty string counts as absent, so the apply methods skip it instead of writing an
        // empty attribute.
        String str = mStyleMap != null ? mStyleMap.get("font-weight") : null;
        return (str != null && str.length() >= 1) ? str : null;
    }

    public String getFontFamily(){
        String str = mStyleMap != null ? mStyleMap.get("font-family") : null;
        return (str != null && str.length() >= 1) ? str : null;
    }

    public String getPadding(){
        String str = mStyleMap != null ? mStyleMap.get("padding") : null;
        return (str != null && str.length() >= 1) ? str : null;
    }

    public String getWidth(){
        String str = mStyleMap != null ? mStyleMap.get("width") : null;
        return (str != null && str.length() >= 1) ? str : null;
    }

    public String getBorderTop(){
        String str = mStyleMap != null ? mStyleMap.get("border-top") : null;
        return (str != null && str.length() >= 1) ? str : null;
    }

    public String getBorderBottom(){
        String str = mStyleMap != null ? mStyleMap.get("border-bottom") : null;
        return (str != null && str.length() >= 1) ? str : null;
    }

    public String getBorderLeft(){
        String str = mStyleMap != null ? mStyleMap.get("border-left") : null;
        return (str != null && str.length() >= 1) ? str : null;
    }

    public String getBorderRight(){
        String str = mStyleMap != null ? mStyleMap.get("border-right") : null;
        return (str != null && str.length() >= 1) ? str : null;
    }

    /**
     * Returns the live map, so any change a caller makes shows in later apply and getter calls.
     */
    public Map getStyleMap(){
        return mStyleMap;
    }

    public boolean needFormat(){ return bNeedFormat; }
    public void setNeedFormat(boolean needFormat) { bNeedFormat = needFormat; }

    public void setTextAlighment(String align){
        mStyleMap.put("text-align", align);
    }

    public String getFontSize() {
        String str = mStyleMap != null ? mStyleMap.get("font-size") : null;
        return (str != null && str.length() >= 1) ? str : null;
    }

    public String getColor() {
        String str = mStyleMap != null ? mStyleMap.get("color") : null;
        return (str != null && str.length() >= 1) ? str : null;
    }

    public String getTextAlighment() {
        String str = mStyleMap != null ? mStyleMap.get("text-align") : null;
        return (str != null && str.length() >= 1) ? str : null;
    }

    public String getBackgroundColor() {
        String str = mStyleMap != null ? mStyleMap.get("background-color") : null;
        return (str != null && str.length() >= 1) ? str : null;
    }

    public String getFunction() {
        // addProperty never stores "function" in the map, so this gives "sum" unless the key was
        // put in directly through getStyleMap.
        String str = mStyleMap != null ? mStyleMap.get("function") : null;
        return (str != null && str.length() >= 1) ? str : "sum";
    }

    public void applyTextAlignment(XDOElement elem){
        String align = getTextAlighment();
        if(align != null){
            elem.setAttribute("text-align", align);
        }
    }

    public void setType(String type) { mFormatType = type; }
    public void setStyle(String style) { mFormatStyle = style; }
    public void setMask(String mask) { mFormatMask = mask; }
    public String getMask() { return mFormatMask; }
    public String getType() { return mFormatType; }
    public String getStyle() { return mFormatStyle; }

    public void setNumCols(int v) { this.mNumCols = v; }
    public void setNumRows(int v) { this.mNumRows = v; }
    public void setNumMeasures(int v) { this.mNumMeasures = v; }

    public int getNumCols() { return this.mNumCols; }
    public int getNumRows() { return this.mNumRows; }
    public int getNumMeasures() { return this.mNumMeasures; }

    /**
     * Returns the element's formula attribute when non-empty, otherwise dataField; a null element
     * returns dataField.
     */
    public String getDerivedField(XDOElement elem, String dataField){
        if(elem == null)
            return dataField;
        XMLAttr attr = (XMLAttr) elem.getAttributeNode("formula");
        String derivedField = dataField;
        if(attr != null) {
            String formula = attr.getText();
            if(formula.length() > 0)
                derivedField = formula;
            // The attribute is removed even when empty, so it is not written to the output and a
            // second call returns dataField.
            elem.removeAttribute("formula");
        }

        return derivedField;

    }

    /**
     * Writes the format, label, function and path settings, then the style map when non-empty, to
     * standard output.
     */
    public void print(){
        String str = "\n";
        str += "FormatStyle: " + (mFormatStyle != null ? mFormatStyle : " ");
        str += "\n" + "FormatType:  " + (mFormatType != null ? mFormatType : "");
        str += "\n" + "FormatMask:  " + (mFormatMask != null ? mFormatMask : "");
        str += "\n" + "label:  " + getTextLabel();
        str += "\n" + "function:  " + getAggregateFunction();
        str += "\n" + "path:  " + getFieldPath();
        System.out.println(str);
        if (mStyleMap != null && mStyleMap.size() > 0)
            System.out.println(mStyleMap);
    }

    /**
     * Both strings must end in a two-letter unit, or substring throws. Equal units are added
     * directly: "1.0in" and "3.0in" give "4.0in". Unequal units are converted to thousandths of a
     * point and summed in cm: "1.0cm" and "1.0in" give 28346 + 72000 = 100346, which becomes about
     * 3.54cm.
     */
    public final static String addMeasures(String left, String right){
        int llen = left.length();
        int rlen = right.length();
        String result = "";
        if(left.substring(llen-2).equals(right.substring(rlen-2))){
           // In this branch a non-numeric prefix throws NumberFormatException, while the other
           // branch turns an unparsable value into 0 through convertLength.
           float v1 = Float.valueOf(left.substring(0,llen-2)).floatValue();
           float v2 = Float.valueOf(right.substring(0,rlen-2)).floatValue();
           float v = (v1 + v2)*1.f;
           result = String.valueOf(v) + left.substring(llen-2);
        }else{
           int total = convertLength(left) + convertLength(right);
           float v = total*2.54f/scalar;
           result = String.valueOf(v) + "cm" ;
        }
        return result;
    }

    /**
     * Takes the integer before the first "p", multiplies by 0.75 and truncates, e.g. "16pt" gives
     * "12px" and "15px" gives "11px". A value with no "p" or with a decimal point throws.
     */
    public final static String convertFoLength(String len){
        int ind = len.indexOf("p");
        int w = Integer.parseInt(len.substring(0, ind));
        w = (int)(w * 0.75);
        return String.valueOf(w) + "px";
    }

    /*************************************************************************
     * Converts a measurement from string form to int form.
     *
     * @param valStr
     *            Measurement expressed in points, pixels, picas, inches, cm's or mm's
     * @return the measurement in 1/1000ths of a point, or 0 if it cannot be parsed
     *************************************************************************/
    private final static int convertLength(String valStr)
    {
      float val = 0.0f;
      // Unitless numbers keep this multiplier and are read as points, so "12" gives 12000.
      float multiply = 1000.0f;
      if(valStr == null)
          return 0;
      valStr = valStr.trim();
      char firstChar = 'z';
      int strLength = valStr.length();
      // Strings shorter than two characters keep 'z' and fall to the default branch, so "5" gives
      // 5000.
      if(strLength >= 2){
          firstChar = valStr.charAt(strLength-2);
      }

      switch (firstChar)
      {
        // Handle inches as points
        case 'i':
        case 'I':
          multiply = scalar;
          valStr = valStr.substring(0, strLength - 2);
          break;
        // Handle centimeters as points
        case 'c':
        case 'C':
          // E.g. "2.54cm" gives 2.54 × 72000 / 2.54 = 72000, the same as one inch.
          multiply = ( scalar / (float)2.54);
          valStr = valStr.substring(0, strLength - 2);
          break;
        // Handle millimeters as points
        case 'm':
        case 'M':
          multiply = ( scalar / (float)25.4);
          valStr = valStr.substring(0, strLength - 2);
          break;
        // Handle points, pixels or picas as points
        case 'p':
        case 'P':
          // px is counted as one point each, and a pica as 12 points; any other second letter, as
          // in "3pq", returns 0.
          char secondChar = valStr.charAt(strLength-1);
          switch (secondChar)
          {
            case 't':
            case 'T':
              multiply = (float)1000.0;
              valStr = valStr.substring(0, strLength - 2);
              break;
            case 'x':
            case 'X':
              multiply = (float)1000.0;
              valStr = valStr.substring(0, strLength - 2);
              break;
            case 'c':
            case 'C':
              multiply = (float)12000.0;
              valStr = valStr.substring(0, strLength - 2);
              break;
            default:
              return 0;
          }
          break;
        // Also reached by unit suffixes not listed above: "3em" fails to parse and returns 0.
        default:
          try
          {
            val = Float.valueOf(valStr).floatValue();
          }
          catch (NumberFormatException except)
          {
            return 0;
          }

          val = val * multiply;
          // The cast truncates toward zero, dropping any fraction of a thousandth.
          return (int)val;
      }
      try
      {
        val = Float.valueOf(valStr).floatValue();
      }
      catch (NumberFormatException except)
      {
        return 0;
      }

      // E.g. "1.0cm" gives 28346.4 truncated to 28346, and "1.0in" gives 72000.
      return (int)(val * multiply);
    }

    public void applyDecoration(Element inline){
        String textDecor = getProperty("text-decoration");
        // "none" writes no attribute, so the inline keeps whatever decoration it inherits.
        if(textDecor != null && !textDecor.equals("none"))
            inline.setAttribute("text-decoration", textDecor);
    }

    /**
     * With a non-empty URL the inline is moved into a new fo:basic-link and that link is appended
     * to block; with no URL the inline itself is appended. Decoration is applied to the inline in
     * both cases.
     */
    public void applyBasicLink(IResultNodeFactory factory, Element block,
                               Element inline, boolean isInsert){
        Element link = inline;
        String urlVal = this.getBasicLinkURL();
        if(urlVal != null && urlVal.length() > 0){
            XDODocument doc = factory.getDocumentNode();
            link = doc.createElement("fo:basic-link");
            link.setAttribute("external-destination", urlVal);
            // isInsert means the inline is already a child of block, so it is first taken out of
            // block before it goes into the link.
            if(isInsert)
                block.removeChild(inline);
            link.appendChild(inline);
        }

        applyDecoration(inline);
        block.appendChild(link);
    }

    public void applyCellDecoration(IResultNodeFactory factory, Element cell,
                                   String label){
        // Only FoTableCell targets get content; the factory must be an FoNodeFactory, or the casts
        // below throw ClassCastException.
        if(cell instanceof FoTableCell){
            XDOElement blk = factory.createElement("block");
            XDOElement iln = null;
            if(label != null && label.length() > 0)
                iln = ((FoNodeFactory)factory).createElementWithChildText("inline",
                                                                label);
            else
                iln = ((FoNodeFactory)factory).createElement("inline");
            cell.appendChild(blk);
            // isInsert is false because the new inline has not yet been added to blk.
            this.applyBasicLink(factory, blk, iln, false);
        }
    }

    /**
     * Prints "4.0in" for the same-unit sum, the values 28346 and 72000 with a ratio near 2.54, and
     * the mixed cm and in sum in cm.
     */
    public static void main(String[] args){
        String s0 = "1.0cm";
        String s1 = "1.0in";
        String s2 = "3.0in";

        String s3 = addMeasures(s1, s2);

        System.out.println("Result: " + s3);

        int i0 = convertLength(s0);
        int i1 = convertLength(s1);

        System.out.println("Result: i0 = " + i0 + ", i1 = " + i1 + ", ratio: " +
                            (float)i1* 1.f/ (float)i0);


        String sr = addMeasures(s0, s1);

        System.out.println("Result: i0 = " + i0 + ", i1 = " + i1 + ", sum: " +
                            sr);

    }
}
