/*
 * Turns a table design into XSL-FO with embedded XSL. makeTable creates the fo:table and pushes it
 * on the state stack, and processTableColumns then adds one fo:table-column per design Column.
 * From each column it collects the header cells, the body cell, any grouping repeatWith, the
 * plain-column field paths and the sort settings. The cell builders, repeater nesting, sort
 * insertion and totals rows read that collected state. releaseTable pops the table and clears it.
 * makeTable must run first, because processTableColumns appends to mTable and makeFormattedCell
 * and releaseTable use the FO factory it stores.
 */
package oracle.apps.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.apps.xdo.template.online.model.dom.XDOBinding;
import oracle.apps.xdo.template.online.model.dom.XDORepeatWith;
import oracle.apps.xdo.template.online.model.dom.XDOTable;
import oracle.apps.xdo.template.online.model.fo.FoNodeFactory;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.xsl.XslNodeFactory;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the fo:table of a table design: its columns, header cells, body cells, the row
 * repeaters (grouping levels) nested around the detail row, their sorts and span counts.
 * A design column is a Column holding HeaderCell children (one per header row) and a ColumnCell
 * holding the Field (a path as text, or a binding) or a repeatWith for a grouping column.
 */
public class TableHelper extends NodeHelper
{
  /**
   * What the body cell of one table column needs.
   */
  public class ColumnInfo
  {
    /**
     * Properties collected from the column's Field, or an empty set when the column has none; body
     * and total cells apply them.
     */
    XDODataUtility mDataUtility;
    /**
     * Optional rule that makeBodyCell puts into the cell ahead of its block; null means no
     * alternating-row rule.
     */
    XMLElement mAltRowColorRule = null;

    ColumnInfo(XDODataUtility df)
    {
      mDataUtility = df;
    }

    public boolean hasCumSum()
    {
      return mDataUtility.isCumSum();
    }

    public XDODataUtility getDataUtility()
    {
      return mDataUtility;
    }

    public void setAltRowColorRule(XMLElement xslIf)
    {
      mAltRowColorRule = xslIf;
    }
  }

  /**
   * Non-null only between makeTable and releaseTable.
   */
  protected XDOElement mTable = null;
  protected List mRowLabelWidths = new ArrayList();
  /**
   * Its size sets getNumCols and the minimum number of cells in a totals row.
   */
  private List mColumnList = new ArrayList();
  /**
   * Keyed by design column index; filled by processTableColumns and, with empty defaults, by
   * getColumnInfo.
   */
  private Map<Integer, ColumnInfo> mColumnInfos = new HashMap<Integer, ColumnInfo>();
  /**
   * TreeMap, so iteration runs in ascending column index; grouping columns are never keys, so
   * indexes can have gaps.
   */
  private Map<Integer, String> mMeasureFields = new TreeMap<Integer, String>();
  /**
   * One row per level; adding a second row for a level replaces the first.
   */
  private Map<Integer, XDOElement> mAnalyticRows = new HashMap<Integer, XDOElement>();
  private TableSortInfo mSortInfo = new TableSortInfo();
  private int mRowLevelCnt = 0;
  private int mColLevelCnt = 0;
  /**
   * Variable name without the leading "$", which processAnalyticRow adds.
   */
  private String mCurrCtxStr = "ctxSet";

  public TableHelper(IResultNodeFactory xslFactory)
  {
    // The one factory goes to the superclass; no separate XSL factory is stored here.
    super(xslFactory);
  }

  public TableHelper(IResultNodeFactory factory, IResultNodeFactory xslFactory)
  {
    // The first factory goes to the superclass; the second is cast to XslNodeFactory wherever
    // sorts and variables are built.
    super(factory);
    mXslNodeFactory = xslFactory;
  }

  public int getHelperType()
  {
    return 110;
  }

  /**
   * Creates the fo:table under the current node and keeps it on top of the stack until
   * releaseTable.
   */
  public XDOElement makeTable(FoNodeFactory fo, XDOModelStateManager mgr)
  {
    mFoNodeFactory = fo;
    mTable = fo.createElement("table");
    // Stores this helper as the element's user object, so it can be reached from the table
    // element.
    mTable.setUserObject(this);
    mTable.setAttribute("table-layout", "fixed");
    mTable.setAttribute("width", "100%");
    mTable.setAttribute("border-collapse", "collapse");
    // With an empty stack the table is left unattached but is still pushed, so later content nests
    // inside it.
    XMLElement parent = mgr.peek();
    if (parent != null)
      parent.appendChild(mTable);
    mgr.push(mTable);
    return mTable;
  }

  public void releaseTable(XDOModelStateManager mgr)
  {
    // Pops only when the table is still on top, so elements pushed later and not popped leave the
    // stack untouched.
    if (mTable != null && mgr.peek() == mTable)
      mgr.pop();
    // FO wants a body in every table
    if (mTable != null && mTable.getChildrenByTagName("fo:table-body").getLength() == 0)
      mTable.appendChild(mFoNodeFactory.createElement("table-body"));
    // Clearing the field makes a second releaseTable do nothing and lets a later makeTable start
    // afresh.
    mTable = null;
  }

  public void setFieldTypes(Map<String, String> types)
  {
    setFieldTypeMap(types);
  }

  /**
   * Fills cols with each column's body cell, headerCells with each column's header cells and
   * rowRepeaters with the repeatWith of each grouping column, and adds the fo:table-columns.
   */
  public void processTableColumns(XDOTable table, FoNodeFactory fo, List cols, List<List<XDOElement>> headerCells,
                                  List rowRepeaters)
  {
    NodeList columns = table.getChildrenByTagName("Column");
    int n = columns.getLength();
    for (int i = 0; i < n; i++)
    {
      XDOElement col = (XDOElement)columns.item(i);
      // Each column adds one list, even an empty one, so headerCells index i always belongs to
      // column i.
      List<XDOElement> hdrs = new ArrayList<XDOElement>();
      NodeList hl = col.getChildrenByTagName("HeaderCell");
      for (int h = 0; h < hl.getLength(); h++)
        hdrs.add((XDOElement)hl.item(h));
      headerCells.add(hdrs);

      XDOElement cell = getFirstChildByName(col, "ColumnCell");
      // A column without a ColumnCell child acts as its own cell.
      if (cell == null)
        cell = col;
      cols.add(cell);
      XDOElement rept = getFirstChildByName(cell, "repeatWith");
      // Only XDORepeatWith instances count as grouping levels, in column order.
      if (rept instanceof XDORepeatWith)
        rowRepeaters.add(rept);

      XDOElement fld = getFirstChildByName(cell, "Field");
      // Sort source priority: the repeatWith's valid binding, then the Field's binding child, then
      // the Field itself.
      XDOElement sortElem = (rept != null) ? ((XDORepeatWith)rept).getValidBinding() : null;
      XDODataUtility df = new XDODataUtility();
      if (fld != null)
      {
        XDOElement bd = getFirstChildByName(fld, "binding");
        if (sortElem == null)
          sortElem = (bd != null) ? bd : fld;
        // Columns without a Field keep the empty XDODataUtility created above.
        df = collectProperties(fld, null);
        df.setFieldPath(getFieldPath(fld));
        // Only non-grouping columns become measures; for example, columns [Dept with repeatWith,
        // Salary with Field "SAL"] give {1: "SAL"}.
        if (rept == null)
          mMeasureFields.put(i, df.getFieldPath());
      }
      if (sortElem != null)
        mSortInfo.addColumnSortInfo(i, sortElem, rept != null);
      mColumnInfos.put(i, new ColumnInfo(df));

      XDOElement tcol = fo.createElement("table-column");
      String w = col.getAttribute("width");
      // The width attribute wins over a width Property; with neither, the column gets an equal
      // proportional share.
      if (w == null || w.length() == 0)
        w = getPropertyValue(col, "width");
      tcol.setAttribute("column-width", (w == null || w.length() == 0) ?
                        "proportional-column-width(1)" : dpiConversion(w));
      mTable.appendChild(tcol);
    }
    // Runs after all columns are registered, so setFieldTypes must come before this call for the
    // types to be taken into account.
    mSortInfo.populateSortInfo(getFieldTypeMap());
  }

  /**
   * A Field's path: its binding's select, else its text.
   */
  static String getFieldPath(XDOElement fld)
  {
    XDOElement bd = getFirstChildByName(fld, "binding");
    // A binding's select takes precedence over the text even if it is empty; for example, text "
    // EMP/NAME " without a binding gives "EMP/NAME".
    String path = (bd != null) ? bd.getAttribute("select") : fld.getText();
    return (path == null) ? "" : path.trim();
  }

  public void setColumnList(List cols)
  {
    mColumnList = cols;
  }

  public List getColumnList()
  {
    return mColumnList;
  }

  public ColumnInfo getColumnInfo(int i)
  {
    // Never returns null: a missing entry is created empty and stored, so later setters on it
    // persist.
    ColumnInfo ci = mColumnInfos.get(i);
    if (ci == null)
    {
      ci = new ColumnInfo(new XDODataUtility());
      mColumnInfos.put(i, ci);
    }
    return ci;
  }

  public void setRowLevelCnt(int n)
  {
    mRowLevelCnt = n;
  }

  public int getRowLevelCnt()
  {
    return mRowLevelCnt;
  }

  public void setColLevelCnt(int n)
  {
    mColLevelCnt = n;
  }

  public int getColLevelCnt()
  {
    return mColLevelCnt;
  }

  public int getNumCols()
  {
    // Falls back to the column level count when no column list is set; for example, an empty list
    // and mColLevelCnt 3 give 3.
    return mColumnList.size() > 0 ? mColumnList.size() : mColLevelCnt;
  }

  /**
   * Column index to field path of the plain (not grouping) columns.
   */
  public Map<Integer, String> getMeasureFields()
  {
    return mMeasureFields;
  }

  public void setCurrCtxStr(String name)
  {
    mCurrCtxStr = name;
  }

  /**
   * Points the context variable at the first repeater's rows.
   */
  public void initContextVariable(XDOElement ctxVar, String select, XDOElement table, Map<String, String> fieldTypes)
  {
    // Leaves ctxVar untouched unless both ctxVar and a non-empty select are given.
    if (ctxVar != null && select != null && select.length() > 0)
      ctxVar.setAttribute("select", select);
  }

  // cells

  public XDOElement makeCell(IResultNodeFactory fo)
  {
    return fo.createElement("table-cell");
  }

  public void applyCellDefaults(XDOElement cell)
  {
    cell.setAttribute("padding-start", getCellPaddingStart());
    cell.setAttribute("padding-end", getCellPaddingEnd());
    cell.setAttribute("padding-top", getCellPaddingTop());
    cell.setAttribute("padding-bottom", getCellPaddingBottom());
    // getBorder must contain a space: only the width before the first space goes through
    // dpiConversion, and the rest is kept as is. For example, "0.5pt solid black" becomes
    // dpiConversion("0.5pt") + " solid black".
    String border = dpiConversion(getBorder().split(" ")[0]);
    String rest = getBorder().substring(getBorder().indexOf(' '));
    cell.setAttribute("border", border + rest);
  }

  public XDOElement makeHeaderCell(FoNodeFactory fo)
  {
    // Blank header cell with an empty block, for columns without a design header cell.
    XDOElement cell = makeCell(fo);
    applyCellDefaults(cell);
    cell.appendChild(fo.createElement("block"));
    return cell;
  }

  /**
   * A header cell holding the text of the design header cell, with its properties.
   */
  public XDOElement makeHeaderCell(FoNodeFactory fo, XDOElement hdrCell)
  {
    if (hdrCell == null)
      return makeHeaderCell(fo);
    XDODataUtility df = collectProperties(hdrCell, null);
    String text = hdrCell.getText();
    XDOElement cell = makeSimpleCell(fo, (text == null) ? "" : text.trim(), df);
    // Design properties come first; the default background and bold weight apply only when the
    // design sets none.
    if (df.getBackgroundColor() == null)
      cell.setAttribute("background-color", bg_color[0]);
    if (df.getFontWeight() == null)
      cell.setAttribute("font-weight", "bold");
    return cell;
  }

  /**
   * The detail cell of a column: the value of its field in the current row.
   */
  public XDOElement makeBodyCell(FoNodeFactory fo, XslNodeFactory xsl, XDOElement col, ColumnInfo ci)
  {
    XDOElement cell = makeCell(fo);
    applyCellDefaults(cell);
    // Appended before the block, so the rule comes ahead of the cell content.
    if (ci != null && ci.mAltRowColorRule != null)
      cell.appendChild(ci.mAltRowColorRule);
    XDOElement fld = getFirstChildByName(col, "Field");
    // The column's own data utility is used, so the same properties reach every body cell of that
    // column.
    XDODataUtility df = (ci != null) ? ci.getDataUtility() : new XDODataUtility();
    df.applyCellProperties(cell);
    XDOElement block = fo.createElement("block");
    cell.appendChild(block);
    if (fld != null)
    {
      String path = getPathEnd(getFieldPath(fld));
      XDOElement inline = fo.createElement("inline");
      df.applyProperties(inline);
      String sel = path;
      if (df.isCumSum())
        sel = "sum(preceding-sibling::*/" + path + ") + " + path;
      XDOElement valueOf = xsl.createValueOfElement(sel, false);
      inline.appendChild(valueOf);
      // With a non-empty mask, the plain value-of is taken out and dataFormatting builds the
      // formatted output into inline from it.
      if (df.getMask() != null && df.getMask().length() > 0)
      {
        inline.removeChild(valueOf);
        dataFormatting(xsl, df, inline, valueOf);
      }
      // inline is not appended to block in this method; both are handed to applyBasicLink.
      df.applyBasicLink(fo, block, inline, false);
    }
    return cell;
  }

  /**
   * The cell of a grouping column: the current group's key.
   */
  public XDOElement makeGroupCell(FoNodeFactory fo, XslNodeFactory xsl, String groupBy, XDOElement col, ColumnInfo ci)
  {
    // Passing true makes the cell show current-grouping-key(), unless groupBy is empty.
    XDOElement cell = makeComplexCell(fo, xsl, groupBy, true);
    if (ci != null)
      ci.getDataUtility().applyCellProperties(cell);
    return cell;
  }

  public XDOElement makeComplexCell(FoNodeFactory fo, XslNodeFactory xsl, String groupBy, boolean grouping)
  {
    XDOElement cell = makeCell(fo);
    applyCellDefaults(cell);
    XDOElement block = fo.createElement("block");
    XDOElement inline = fo.createElement("inline");
    // An empty or null groupBy overrides both choices with "."; otherwise grouping shows the group
    // key and non-grouping selects groupBy itself.
    String sel = grouping ? "current-grouping-key()" : groupBy;
    if (groupBy == null || groupBy.length() == 0)
      sel = ".";
    inline.appendChild(xsl.createValueOfElement(sel, false));
    block.appendChild(inline);
    cell.appendChild(block);
    return cell;
  }

  public XDOElement makeSimpleCell(FoNodeFactory fo, String text, XDODataUtility df)
  {
    XDOElement cell = makeCell(fo);
    applyCellDefaults(cell);
    XDOElement block = fo.createElement("block");
    XDOElement inline = fo.createElementWithChildText("inline", text);
    // With no data utility the cell keeps only the defaults from applyCellDefaults.
    if (df != null)
    {
      df.applyCellProperties(cell);
      df.applyProperties(inline);
    }
    block.appendChild(inline);
    cell.appendChild(block);
    return cell;
  }

  /**
   * A cell holding func over select.
   */
  public XDOElement makeFormattedCell(String func, String select, XDODataUtility df)
  {
    // Uses the FO factory stored by makeTable, so it must be called after makeTable.
    XDOElement cell = makeCell(mFoNodeFactory);
    applyCellDefaults(cell);
    if (df != null)
      df.applyCellProperties(cell);
    XDOElement block = mFoNodeFactory.createElement("block");
    String fn = (func == null || func.length() == 0) ? null : func;
    // An empty func gives a plain value-of of select; otherwise makeFormattedInlineElement builds
    // the whole inline.
    XDOElement inline = (fn == null) ? mFoNodeFactory.createElement("inline") :
                        makeFormattedInlineElement(fn, select, df);
    if (fn == null)
      inline.appendChild(((XslNodeFactory)mXslNodeFactory).createValueOfElement(select, false));
    block.appendChild(inline);
    cell.appendChild(block);
    return cell;
  }

  /**
   * The given properties of elem (all of them when keys is null), collected.
   */
  public static XDODataUtility collectProperties(XDOElement elem, Set keys)
  {
    XDODataUtility df = new XDODataUtility();
    NodeList props = elem.getChildrenByTagName("Property");
    for (int i = 0; props != null && i < props.getLength(); i++)
    {
      Element p = (Element)props.item(i);
      String k = p.getAttribute("key");
      String v = p.getAttribute("value");
      // Properties with an empty key, or a key outside a non-null keys set, are skipped.
      if (k == null || k.length() == 0 || (keys != null && !keys.contains(k)))
        continue;
      if ("formatType".equals(k))
        df.setType(v);
      else if ("formatMask".equals(k))
      {
        df.setMask(v);
        // A mask asks for formatting only when it is non-empty.
        df.setNeedFormat(v != null && v.length() > 0);
      }
      else if ("formatStyle".equals(k))
        df.setStyle(v);
      else if ("function".equals(k) || "formula".equals(k))
        df.setFormula(v);
      else if ("url".equals(k))
        df.setBasicLinkURL(v);
      else
      {
        // Any other key is kept as a generic property; text-align is also recorded as the
        // alignment.
        df.addProperty(k, v);
        if ("text-align".equals(k))
          df.setTextAlighment(v);
      }
    }
    return df;
  }

  // repeaters

  public void appendRowRepeater(XDOElement repeater)
  {
    // List order is nesting order: index 0 becomes the outermost level.
    mRowRepeaters.add(repeater);
  }

  public List<XDOElement> getRowRepeaters()
  {
    return mRowRepeaters;
  }

  public XDOElement getRowRepeatersAt(int i)
  {
    return mRowRepeaters.get(i);
  }

  public int getNumOfRowRepeaters()
  {
    return mRowRepeaters.size();
  }

  /**
   * The row repeaters nested outermost first with leaf innermost; level i gets the elements of
   * spanList entry i and, below the top, its position variable.
   */
  public XDOElement getRowRepeaterTreeWithNewLeaf(XDOElement leaf, List spanList)
  {
    // With no repeaters the leaf itself is returned.
    return makeCloneOfRepeaters(true, java.util.Collections.singletonList(leaf), mRowRepeaters.size(), 0, spanList);
  }

  /**
   * Nests the first depth row (or column) repeaters, the leaves going innermost. varInc shifts the
   * position variables; spans (a list per level, may be null) are added to each level.
   */
  public XDOElement makeCloneOfRepeaters(boolean isRow, List leaves, int depth, int varInc, Object spans)
  {
    // The stored repeater elements themselves are nested, not copies, and each call appends more
    // children to them.
    List<XDOElement> repts = isRow ? mRowRepeaters : mColRepeaters;
    List spanList = (spans instanceof List) ? (List)spans : null;
    XDOElement top = null;
    XDOElement inner = null;
    for (int i = 0; i < depth && i < repts.size(); i++)
    {
      XDOElement r = repts.get(i);
      // Only levels below the top get a position variable; with depth 3 and varInc 0, levels 1 and
      // 2 get getPosVarAt(1) and getPosVarAt(2).
      if (i > 0)
        r.appendChild(((XslNodeFactory)mXslNodeFactory).createVariableWithNameAndSelect(getPosVarAt(i + varInc), "position()"));
      // Levels beyond the end of the span list get no span elements.
      if (spanList != null && i < spanList.size())
        for (Object o : (List)spanList.get(i))
          r.appendChild((Node)o);
      if (inner == null)
        top = r;
      else
        inner.appendChild(r);
      inner = r;
    }
    // All leaves go into the innermost level; with depth 0 or no repeaters only the first leaf is
    // returned and the rest are dropped.
    for (Object leaf : leaves)
    {
      if (inner == null)
        return (XDOElement)leaf;
      inner.appendChild((Node)leaf);
    }
    return top;
  }

  /**
   * The variables level j's cells need: the number of detail rows its group spans.
   */
  public List<XDOElement> getCellSpanCounts(List<XDOElement> repeaters, String[] spans, String[] sums, int level)
  {
    List<XDOElement> list = new ArrayList<XDOElement>();
    // Only spans[level] is used; for example, a group holding 4 detail rows sets the variable to
    // 4.
    list.add(((XslNodeFactory)mXslNodeFactory).createVariableWithNameAndSelect(spans[level], "count(current-group())"));
    return list;
  }

  public String getPosVarAt(int i)
  {
    return posVars[i];
  }

  public String getRowSpanAt(int i)
  {
    return rowSpans[i];
  }

  public String[] getRowSpans()
  {
    return rowSpans;
  }

  public String[] getRowSums()
  {
    return rowSums;
  }

  public String getRowBndCntAt(int i)
  {
    return rBndCnts[i];
  }

  /**
   * The count of the last group's rows at this level.
   */
  public XDOElement makeLastRowCntVar(XDOElement repeater, int level)
  {
    // Same count as in getCellSpanCounts, stored under the level's rBndCnts name.
    return ((XslNodeFactory)mXslNodeFactory).createVariableWithNameAndSelect(rBndCnts[level], "count(current-group())");
  }

  // sorting

  private XDOElement makeSort(String select, String order, String type)
  {
    XDOElement sort = ((XslNodeFactory)mXslNodeFactory).createElementWithSelect("sort", select);
    // A null or "n" order adds no order attribute, which XSLT reads as ascending.
    if (order != null && !"n".equals(order))
      sort.setAttribute("order", order);
    // Any type other than "number", including null, sorts as text.
    sort.setAttribute("data-type", "number".equals(type) ? "number" : "text");
    return sort;
  }

  private static boolean hasSort(XDOElement repeater)
  {
    // Only direct element children are checked.
    for (Node n = repeater.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && "sort".equals(((Element)n).getLocalName()))
        return true;
    return false;
  }

  /**
   * The sort of grouping level i, when its column has a sort order.
   */
  public void addSortElement(XDOElement repeater, int level)
  {
    // Skips when there is no sort info, the level has no grouping sort, or the order is "n".
    if (!mSortInfo.hasSortInfo() || level >= mSortInfo.repeatRowLevelCount())
      return;
    String order = mSortInfo.getSortOrder(level);
    if ("n".equals(order))
      return;
    // Inserted as the first child, because XSLT requires sort elements ahead of the other content
    // of a grouping loop.
    repeater.insertBefore(makeSort(getPathEnd(mSortInfo.getField(level)), order, mSortInfo.getDataType(level)),
                          repeater.getFirstChild());
  }

  public void addDefaultSortElement(XDOElement repeater)
  {
    addDefaultSortElement(repeater, false);
  }

  /**
   * Groups come out in the order of their keys unless a sort is set.
   */
  public void addDefaultSortElement(XDOElement repeater, boolean hasRepeaterHelper)
  {
    // An existing sort is kept; otherwise groups sort ascending by their group-by key, typed from
    // the field type map.
    if (hasSort(repeater))
      return;
    String key = repeater.getAttribute("group-by");
    if (key == null || key.length() == 0)
      return;
    repeater.insertBefore(makeSort(key, "ascending", getFieldTypeMap().get(key)), repeater.getFirstChild());
  }

  /**
   * The sorts of the plain columns, by priority, on the detail loop.
   */
  public void addForEachSortElements(XDOElement leaf, String sortField)
  {
    // A leaf that already has a sort is left unchanged.
    if (!mSortInfo.hasSortInfo() || hasSort(leaf))
      return;
    // The map values are column indexes; the first one iterated becomes the primary sort key.
    Iterator it = mSortInfo.getForEachSortMap().values().iterator();
    while (it.hasNext())
    {
      int i = ((Integer)it.next()).intValue();
      leaf.appendChild(makeSort(getPathEnd(mSortInfo.getField(i)), mSortInfo.getSortOrder(i), mSortInfo.getDataType(i)));
    }
  }

  public boolean hasSortInfo()
  {
    return mSortInfo.hasSortInfo();
  }

  // analytic (total) rows

  public void addAnalyticRow(int level, XDOElement row)
  {
    mAnalyticRows.put(level, row);
  }

  public XDOElement getAnalyticRow(int level)
  {
    return mAnalyticRows.get(level);
  }

  /**
   * A totals row: under each plain column the sum of its field over the rows of this level (the
   * current group, or all rows at the top); text cells of the design row are copied.
   */
  public void processAnalyticRow(FoNodeFactory fo, XslNodeFactory xsl, XDOElement srcRow, XDOElement foRow, int level,
                                 RepeaterHelper rh)
  {
    // The top level with no repeaters totals the whole context set; every other level totals the
    // current group.
    String set = (level == 0 && mRowRepeaters.size() == 0) ? "$" + mCurrCtxStr : "current-group()";
    // A level-0 design row placed directly under the table is a grand total, so it uses the
    // context set even with repeaters.
    if (level == 0 && mRowRepeaters.size() > 0 && srcRow.getParentNode() instanceof XDOTable)
      set = "$" + mCurrCtxStr;
    NodeList cells = srcRow.getChildrenByTagName("Cell");
    // Every column gets a cell even if the design row is shorter; for example, 2 design Cells and
    // 4 columns give 4 cells, the last two styled from the column info.
    int n = Math.max(cells.getLength(), mColumnList.size());
    for (int i = 0; i < n; i++)
    {
      XDOElement src = (i < cells.getLength()) ? (XDOElement)cells.item(i) : null;
      String text = (src != null) ? src.getText() : null;
      String field = mMeasureFields.get(i);
      XDODataUtility df = (src != null) ? collectProperties(src, null) : getColumnInfo(i).getDataUtility();
      XDOElement cell;
      // Only measure columns with blank design text get a computed total; any design text wins.
      if (field != null && (text == null || text.trim().length() == 0))
      {
        // The function defaults to "sum"; with field "SAL" at the top level this computes
        // getFunction("sum", "$ctxSet/" + getPathEnd of "SAL").
        String func = (src != null && getPropertyValue(src, "function") != null) ?
                      getPropertyValue(src, "function") : "sum";
        cell = makeCell(fo);
        applyCellDefaults(cell);
        df.applyCellProperties(cell);
        XDOElement block = fo.createElement("block");
        XDOElement inline = fo.createElement("inline");
        inline.setAttribute("font-weight", "bold");
        inline.appendChild(xsl.createValueOfElement(getFunction(func, set + "/" + getPathEnd(field), false), false));
        block.appendChild(inline);
        cell.appendChild(block);
      }
      else
        cell = makeSimpleCell(fo, (text == null) ? "" : text.trim(), df);
      foRow.appendChild(cell);
    }
  }

  /**
   * The table's conditional formatting rules as a variable "rowRuleSet" of property elements, or
   * null when there is none.
   */
  public XMLElement makeConditionalFormattingVariable(XDOTable table, Map<String, String> fieldTypes)
  {
    NodeList cfs = table.getChildrenByTagName("conditionalFormatting");
    if (cfs == null || cfs.getLength() == 0)
      return null;
    XslNodeFactory xsl = (XslNodeFactory)mXslNodeFactory;
    XDOElement var = xsl.createElement("variable");
    var.setAttribute("name", "rowRuleSet");
    boolean any = false;
    // Only the first conditionalFormatting element is read.
    NodeList conds = ((XMLElement)cfs.item(0)).getChildrenByTagName("condition");
    for (int i = 0; i < conds.getLength(); i++)
    {
      XMLElement cond = (XMLElement)conds.item(i);
      String test = cond.getAttribute("test");
      // Conditions without a test are skipped and do not count towards the result.
      if (test == null || test.length() == 0)
        continue;
      XDOElement ifElem = xsl.createElement("if");
      ifElem.setAttribute("test", test);
      NodeList props = cond.getChildrenByTagName("Property");
      for (int j = 0; j < props.getLength(); j++)
      {
        Element p = (Element)props.item(j);
        // Each design Property becomes a plain property element, its key as the name.
        Element prop = xsl.getDocumentNode().createElement("property");
        prop.setAttribute("name", p.getAttribute("key"));
        prop.setAttribute("value", p.getAttribute("value"));
        ifElem.appendChild(prop);
      }
      var.appendChild(ifElem);
      any = true;
    }
    // Null when no condition had a test, even though conditionalFormatting exists.
    return any ? var : null;
  }
}
