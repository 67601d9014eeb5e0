package oracle.apps.xdo.template.online.model.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys which are related with XML, HTML and XSL tags.
 *
 */
public interface TagDef
{
  // **** OUTPUT SEMANTIC TOKENS ****
  public static final RenderType HTML = new RenderType("Html");
  /**
   * RenderType does not override equals or hashCode, so two instances with the same name are not
   * equal. Use these two constants instead of making new ones.
   */
  public static final RenderType FO = new RenderType("Fo");
  
  // *** MODEL CONTEXT TYPES ***
  public static final ModelContextType ROOT = new ModelContextType("Root");
  /**
   * ModelContextType, like RenderType, compares by identity, so these constants are the values to
   * test against.
   */
  public static final ModelContextType CROSSTAB = new ModelContextType("Crosstab");
  public static final ModelContextType TABLE = new ModelContextType("Table");
  public static final ModelContextType CHART = new ModelContextType("Chart");
  
  // *** NAMESPACES ***
  public static final String XDOFO_NAMESPACE = "http://xmlns.oracle.com/oxp/fo/extensions";
  /**
   * These are the standard W3C namespace URIs for XSLT and XSL-FO. Generated elements must carry
   * exactly these strings for a processor to recognise them.
   */
  public static final String XSL_NAMESPACE = "http://www.w3.org/1999/XSL/Transform";
  public static final String FO_NAMESPACE = "http://www.w3.org/1999/XSL/Format";
  

  // **** XML File constants ****
  public static final String ATTR_VERSION = "version";
  /**
   * Value for the stylesheet version attribute. Version 2.0 is needed for xsl:for-each-group,
   * which Xsl.Type lists.
   */
  public static final String XSLT_VERSION = "2.0";

  /**
   * Pivot table root tag name
   */
  public static final String PIVOT_TABLE = "Pivot Table";

  /**
   * Tag name of Cube model.
   */
  public final static String CUBE_MODEL = "tree-model";

  /**
   * Tag name of grand total node.
   */
  public final static String TOTAL = "grandtotal";

  /**
   * Tag name of decoration node.
   */
  public final static String DECOR = "decorator";
  
  /**
   * tile tag name
   */
  public final static String TILE = "tile";

  /**
   * subtotal tag name.
   */
  public final static String SUBTOTAL = "subtotal";

  /**
   * row section tag name.
   */
  public static final String RSEC = "row-section";

  /**
   * column section tag name.
   */
  public static final String CSEC = "col-section";
  
  /**
   * measure header section tag name.
   */
  public static final String MSEC = "measure-section";

  /**
   * label tag name.
   */
  public static final String LABEL = "label";

  /**
   * field tag name.
   */
  public static final String FIELD = "field";

  /**
   * c tag name.
   */
  public static final String C = "c";

  /**
   * v tag name.
   */
  public static final String V = "v";

  /**
   * tr tag name.
   */
  public static final String TR = "tr";

  /**
   * td tag name.
   */
  public static final String TD = "td";

  /**
   * style tag name.
   */
  public static final String TEXT_STYLE = "style";

  /**
   * Starts with $, so in XPath this is a path below the variable named decorator. HTML output
   * reads html_decor from it.
   */
  public static final String HTML_DECOR = "$decorator/text-decoration/html_decor";

  /**
   * FO counterpart of HTML_DECOR, reading fo_decor from the same decorator variable.
   */
  public static final String FO_DECOR = "$decorator/text-decoration/fo_decor";

  /**
   * fo tr name.
   */
  public static final String FO_TR = "fo:table-row";

  /**
   * fo td name.
   */
  public static final String FO_TD = "fo:table-cell";

  /**
   * fo span name.
   */
  public static final String FO_SPAN = "fo:inline";

  /**
   * fo block
   */
  public static final String FO_BLOCK = "fo:block";

  /**
   * fo link
   */
  public static final String FO_BASIC_LINK = "fo:basic-link";

  /**
   * fo link
   */
  public static final String FO_EXT_DESTINATION = "fo:external-destination";

  /**
   * fo text stype.
   */
  public static final String FO_TEXT_STYLE = "text-decoration";

  /**
   * fo text stype.
   */
  public static final String FO_TEXT_DECOR= "underline";

  /**
   * col group
   */
  public static final String FO_COLGROUP = "fo:table-column";

  /**
   * column attribute
   */
  public static final String CATTR = "'C'";

  /**
   * row attribute.
   */
  public static final String RATTR = "'R'";

  /**
   * row total propagation attribute.
   */
  public static final String[] RTPRPT = {".RT0", ".RT1", ".RT2", ".RT3", ".RT4", ".RT5"};

  /**
   * row total attribute.
   */
  public static final String[] RTATTR = {"'RT0'", "'RT1'", "'RT2'", "'RT3'", "'RT4'", "'RT5'"};

  /**
   * column total propagation attribute.
   */
  public static final String[] CTPRPT = {".CT0", ".CT1", ".CT2", ".CT3", ".CT4", ".CT5"};

  /**
   * column total attribute.
   */
  public static final String[] CTATTR = {"'CT0'", "'CT1'", "'CT2'", "'CT3'", "'CT4'", "'CT5'"};

  /**
   * measure column
   */
  public static final String[] MC =
    {".M0", ".M1", ".M2", ".M3", ".M4", ".M5", ".M6"};

  /**
   * measure subtotal column
   */
  public static final String[] MSTC =
    {".MST0", ".MST1", ".MST2", ".MST3", ".MST4", ".MST5", ".MST6"};

  /**
   * measure subtotal row
   */
  public static final String[] MSTR =
    {".MSTR0", ".MSTR1", ".MSTR2", ".MSTR3", ".MSTR4", ".MSTR5", ".MSTR6"};

  /**
   * measure grandtotal column
   */
  public static final String[] MGTC =
    {".MGT0", ".MGT1", ".MGT2", ".MGT3", ".MGT4", ".MGT5", ".MGT6"};

  /**
   * measure grandtotal row
   */
  public static final String[] MGTR =
    {".MGTR0", ".MGTR1", ".MGTR2", ".MGTR3", ".MGTR4", ".MGTR5", ".MGTR6"};

  /**
   * measure column style name
   */
  public static final String[] MCREF =
    {"'M0'", "'M1'", "'M2'", "'M3'", "'M4'", "'M5'", "'M6'"};

  /**
   * measure column subtotal style name
   */
  public static final String[] MSTCREF =
    {"'MST0'", "'MST1'", "'MST2'", "'MST3'", "'MST4'", "'MST5'", "'MST6'"};

  /**
   * measure column grand total style name
   */
  public static final String[] MGTCREF =
    {"'MGT0'", "'MGT1'", "'MGT2'", "'MGT3'", "'MGT4'", "'MGT5'", "'MGT6'"};

  /**
   * measure label
   */
  public static final String[] ML =
    {".ML0", ".ML1", ".ML2", ".ML3", ".ML4", ".ML5", ".ML6"};

  /**
   * measure label subtotal
   */
  public static final String[] MSTL =
    {".MSTL0", ".MSTL1", ".MSTL2", ".MSTL3", ".MSTL4", ".MSTL5", ".MSTL6"};

  /**
   * measure grandtotal label
   */
  public static final String[] MGTL =
    {".MGTL0", ".MGTL1", ".MGTL2", ".MGTL3", ".MGTL4", ".MGTL5", ".MGTL6"};

  /**
   * measure label style name
   */
  public static final String[] MLREF =
    {"'ML0'", "'ML1'", "'ML2'", "'ML3'", "'ML4'", "'ML5'", "'ML6'"};

  /**
   * measure label subtotal style name
   */
  public static final String[] MSTLREF =
    {"'MSTL0'", "'MSTL1'", "'MSTL2'", "'MSTL3'", "'MSTL4'", "'MSTL5'", "'MSTL6'"};

  /**
   * measure label grand total style name
   */
  public static final String[] MGTLREF =
    {"'MGTL0'", "'MGTL1'", "'MGTL2'", "'MGTL3'", "'MGTL4'", "'MGTL5'", "'MGTL6'"};

  /**
   * label decoration tag name
   */
  public static final String LABEL_DECOR = "label-decorator";

  /**
   * label decoration xpath for each measure
   */
  public static final String[] LDECOR =
    {"label-decorator[0]", "label-decorator[1]","label-decorator[2]",
     "label-decorator[3]", "label-decorator[4]", "label-decorator[5]"};

  /**
   * real column attribute.
   */
  public static final String RCATTR = "'RC'";

  /**
   * Text underline style
   */
  public static final String TEXT_UNDERLINE = ".TextUnderline";

  // CSS style name constants (.TableFrame, .R, .C, .RC, etc.)
  
  /**
   * table style class name
   */
  public static final String TBLSTYLE = ".TableFrame";

  /**
   * row and column attribute.
   */
  public static final String RCSTYLE = ".RC";

  /**
   * row attribute.
   */
  public static final String RSTYLE = ".R";

  /**
   * column attribute.
   */
  public static final String CSTYLE = ".C";

  /**
   * measure attribute.
   */
  public static final String MSTYLE = ".M";

  /**
   * col group tag name.
   */
  public static final String COLGROUP = "colgroup";

  /**
   * disjunct tag name.
   */
  public static final String DISJUNCT = "disjunction";

  /**
   * conjunct tag name.
   */
  public static final String CONJUNCT = "conjunction";

  /**
   * row attribute.
   */
  public static final String[] RCUBE =
    {"R0", "R1", "R2", "R3", "R4", "R5", "R6"};

  /**
   * row attribute.
   */
  public static final String[] RT =
    {"RT0", "RT1", "RT2", "RT3", "RT4", "RT5", "RT6"};

  /**
   * column attribute.
   */
  public static final String[] CCUBE =
    {"C0", "C1", "C2", "C3", "C4", "C5", "C6"};

  /**
   * column attribute.
   */
  public static final String[] CT =
    {"CT0", "CT1", "CT2", "CT3", "CT4", "CT5", "CT6"};

  /**
   * dimension
   */
  public static final String[] D =
    {"d0", "d1", "d2", "d3", "d4", "d5", "d6"};

  /**
   * dimension measure attribute.
   */
  public static final String[] M =
    {"m", "m", "m", "m", "m", "m", "m"};

  /**
   * position
   */
  public static final String[] POS =
    {"pos0", "pos1", "pos2", "pos3", "pos4", "pos5", "pos6"};

  /**
   * column position.
   */
  public static final String[] CP = {"cp0", "cp1", "cp2", "cp3", "cp4", "cp5"};

  /**
   * row position.
   */
  public static final String[] RP = {"rp0", "rp1", "rp2", "rp3", "rp4", "rp5"};

  /**
   * column span.
   */
  public static final String[] CS = {"cs0", "cs1", "cs2", "cs3", "cs4", "cs5"};

  /**
   * row span.
   */
  public static final String[] RS = {"rs0", "rs1", "rs2", "rs3", "rs4", "rs5"};

  /**
   * column dimension decor.
   */
  public static final String[] C_DECOR =
    {"c0-decor", "c1-decor", "c2-decor", "c3-decor", "c4-decor", "c5-decor"};

  /**
   * row dimension decor.
   */
  public static final String[] R_DECOR =
    {"r0-decor", "r1-decor", "r2-decor", "r3-decor", "r4-decor", "r5-decor"};

  // **** Table style attribute values ****

  /**
   * Table frame style class attribute value.
   */
public static final String TABLE_FRAME = "TableFrame";

  /**
   * Table cell style class attribute value
   */
public static final String TABLE_CELL = "TableCell";

  /**
   * measure cell width as percentage 
   */
public static final int MEASURE_CELL_WIDTH = 25;

  // **** HTML attribute names ****

  /**
   * a HTML tag name for both FO and HTML output
   */
  public static final String A = "a";

  /**
   * HTML anchor attribute name
   */
  public static final String HREF = "href";

  /**
   * XSL:FO basic-link tag name
   */
  public static final String BASIC_LINK = "fo:basic-link";

  /**
   * XSL:FO external-destination tage name
   */
  public static final String EXTERN_DESTINATION = "external-destination";

  /**
   * HTML span tag
   */
  public static final String SPAN = "span";

  /**
   * HTML DIV tag
   */
  public static final String DIV = "div";

  /**
   * equal operator
   */
  public static final String EQ= "equal";

  /**
   * not equal operator
   */
  public static final String NE= "not_equal";

  /**
   * less operator
   */
  public static final String LT= "less";

  /**
   * greater operator
   */
  public static final String GT= "greater";

  /**
   * less or equal operator
   */
  public static final String LE= "less_or_equal";

  /**
   * greater or equal operator
   */
  public static final String GE= "greater_or_equal";

  /**
   * Maps predicate operator names to their short operator codes.
   */
  public static final Map<String, String> OPERATOR_MAP = new OperatorMap();

  /**
   * Maps formula names to the aggregate function name, for example "average" to "avg". A formula
   * name not listed gives null from get.
   */
  public static final Map<String, String> FORMULA_MAP = new FormulaMap();

  /**
   * Named token for a kind of model context. The name is only stored and returned; equality is
   * identity.
   */
  public final static class ModelContextType
  {
    private String mCtx;

    public ModelContextType(String ctxType)
    {
      mCtx = ctxType;
    }

    /**
     * Same value as toString. The class is final, so the two cannot diverge.
     */
    public String getName()
    {
      return toString();
    }

    public String toString()
    {
      return mCtx;
    }
  }

  /**
   * Named token for the output being rendered. toString gives back the name passed in, such as
   * "Html".
   */
  public final static class RenderType
  {
    private String mRenderCtx;

    public RenderType(String renderType)
    {
      mRenderCtx = renderType;
    }

    public String toString()
    {
      return mRenderCtx;
    }
  }

  /**
   * Filled once, when the interface is initialised. Keys are the six operator names declared above
   * and values are their short codes. Any other name gives null from get.
   */
  final static class OperatorMap extends HashMap<String, String>
  {
    public OperatorMap()
    {
      // Each operator name maps to an upper-case code, e.g. "less_or_equal" (LE) to "LE".
      put(EQ, "EQ");
      put(NE, "NE");
      put(LT, "LT");
      put(LE, "LE");
      put(GT, "GT");
      put(GE, "GE");
    }
  }

  final static class FormulaMap extends HashMap<String, String>
  {

    public FormulaMap()
    {
      // Several formula names share one function: runningTotal, cumsum and sum all map to "sum".
      // The value alone cannot tell which name was used.
      put("runningTotal", "sum");
      put("cumsum", "sum");
      put("sum", "sum");
      put("average", "avg");
      put("count", "count");
      put("min", "min");
      put("max", "max");
      // Text columns map to "label", the same value label itself maps to, so both are handled
      // alike when totals are aggregated.
      put("text", "label");
      put("label", "label"); //for subtotal, grandtotal aggregation
    }
  }
}
