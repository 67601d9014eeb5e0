/*
 * Builds the XSL grouping structure and cell content for a crosstab. Row and column repeater
 * elements are registered one level at a time, and each gets a group-by field, a select and
 * optional count variables; a matching for-each-group element is also collected for each column.
 * makeAggregateData then reads the registered group-by fields and count variables to fill the
 * select of two shared variable elements, ArgVar1 and ArgVar2, and emits cell values that
 * aggregate over them. Repeaters must be added outermost level first and before aggregate data is
 * made, and getRowLevelCnt and getColLevelCnt decide which level counts as innermost.
 */
package oracle.apps.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.List;

import oracle.apps.xdo.template.online.model.fo.FoBlock;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.xsl.XslNodeFactory;

import org.w3c.dom.Element;

public class CrosstabHelper extends TableHelper
{
  /**
   * For-each-group copies of each column repeater added through addColRepeater, in the order
   * added; getChainedColRepeaters nests them.
   */
  private List     mColGroupList       = new ArrayList();
  /**
   * The same ArgVar1 and ArgVar2 element instances go into the innermost column repeater through
   * appendColRepeater and into the cell output through makeAggregateData, which also sets their
   * select.
   */
  private XDOElement mArg1 = null;
  private XDOElement mArg2 = null;
  /**
   * Alignments for each kind are kept in the order addLabelTextAlign was called, and that order
   * gives the index used by getLabelTextAlignAt.
   */
  private List     rowLabelTextAligns = new ArrayList();
  private List     colLabelTextAligns = new ArrayList();

  public CrosstabHelper(IResultNodeFactory foFactory)
  {
    super(foFactory);
    // These names must stay as they are, because makeAggregateData builds its aggregate
    // expressions from the literal references $ArgVar1 and $ArgVar2.
    mArg1 = mXslNodeFactory.createElement("variable");
    mArg1.setAttribute("name", "ArgVar1");

    mArg2 = mXslNodeFactory.createElement("variable");
    mArg2.setAttribute("name", "ArgVar2");
  }

  public String getLabelTextAlignAt(boolean isRow, int i)
  {
    // Null is returned when the requested kind has no alignment at that index.
    List aligns = isRow ? rowLabelTextAligns : colLabelTextAligns;
    if (i < 0 || i >= aligns.size())
      return null;
    else
      return (String)aligns.get(i);
  }

  public void addLabelTextAlign(boolean isRow, String align)
  {
    if (isRow)
    {
      rowLabelTextAligns.add(align);
    }
    else
    {
      colLabelTextAligns.add(align);
    }
  }

  public XDOElement getPredArg1()
  {
    return mArg1;
  }

  public XDOElement getPredArg2()
  {
    return mArg2;
  }

  public String[] getColSums()
  {
    return colSums;
  }

  public String[] getColSpans()
  {
    return colSpans;
  }

  public String getColSpanAt(int index)
  {
    // There is no range check here, so an index outside the inherited colSpans array throws
    // ArrayIndexOutOfBoundsException; getColBndCntAt behaves the same way.
    return colSpans[index];
  }

  public String getColBndCntAt(int index)
  {
    return cBndCnts[index];
  }

  public List getRowLabelWidths()
  {
    return mRowLabelWidths;
  }

  public int getHelperType()
  {
    return 120;
  }

  public void addRowLabelWidth(String w)
  {
    mRowLabelWidths.add(w);
  }

  public String getRowLabelWidth(int index)
  {
    return (String)mRowLabelWidths.get(index);
  }

  public List getColRepeaters()
  {
    return mColRepeaters;
  }

  public int getNumOfColRepeaters()
  {
    return mColRepeaters.size();
  }

  public XDOElement getColRepeatersAt(int index)
  {
    return mColRepeaters.get(index);
  }

  /**
   * Wraps the single leaf in a list and passes it to the inherited makeCloneOfRepeaters together
   * with the current number of column repeaters; whatever that returns is handed back unchanged.
   */
  public XDOElement getColRepeaterTreeWithNewLeaf(XDOElement leaf,
                                                        int varInc)
  {
    List leaves = new ArrayList();
    leaves.add(leaf);

    XDOElement elem =
      makeCloneOfRepeaters(false, leaves, mColRepeaters.size(),
                                             varInc, null);
    return elem;
  }

  public void addColRepeater(XDOElement elem, String path, boolean needVar)
  {
    // lastIndex is the level the new repeater takes: 0 for the outermost column, and one more for
    // each repeater already added.
    int lastIndex = mColRepeaters.size();

    mColRepeaters.add(elem);

    String parentPath = getCommonPath();
    String field = null;

    // A null path keeps the group-by already on the element; otherwise the field comes from
    // getPathEnd of the path and overwrites it.
    if (path == null)
    {
      field = elem.getAttribute("group-by");
    }
    else
    {
      field = BaseNodeHelper.getPathEnd(path);
      elem.setAttribute("group-by", field);
    }

    elem.setAttribute("group-by", field);

    if (needVar)
    {
      XDOElement cbCntVar =
        mXslNodeFactory.createElement("variable");
      cbCntVar.setAttribute("name", cBndCnts[lastIndex]);

      // The count is multiplied by the row level count only at the innermost column level, so with
      // two row levels and field Qtr it becomes 2*count(current-group()/Qtr), while outer levels
      // get count(current-group()/Qtr) alone.
      String bndSel =
        ((lastIndex == getColLevelCnt() - 1) ? (String.valueOf(getRowLevelCnt()) +
                                                "*") : "");
      bndSel = bndSel + "count(current-group()/" + field + ")";
      cbCntVar.setAttribute("select", bndSel);

      elem.appendChild(cbCntVar);
    }

    // The outermost level selects the common path, or keeps its own select when that path is null;
    // deeper levels iterate the current group of the level above.
    if (lastIndex > 0)
    {
      elem.setAttribute("select", "current-group()");
    }
    else if (parentPath != null)
    {
      elem.setAttribute("select", parentPath);
    }

    // The copy takes select and group-by as they are at this moment, so later changes to elem do
    // not reach it.
    XDOElement group =
      mXslNodeFactory.createElement("for-each-group");
    group.setAttribute("select", elem.getAttribute("select"));
    group.setAttribute("group-by", elem.getAttribute("group-by"));
    mColGroupList.add(group);
  }

  public void clearColRepeaters()
  {
    mColRepeaters.clear();
  }

  public List getChainedColRepeaters()
  {
    // sz0 is the index of the last group, and the result is null when no column repeater has been
    // added.
    int sz0 = mColGroupList.size() - 1;

    if (sz0 < 0)
      return null;

    // Each group is appended under the one before it, so the first list entry becomes the
    // outermost of the nested chain, while the list itself is returned flat.
    for (int i = 0; i < sz0; i++)
    {
      ((XDOElement)mColGroupList.get(i)).appendChild((XDOElement) mColGroupList.get(i +
                                                                                    1));
    }

    return mColGroupList;
  }

  public void clearRowRepeaters()
  {
    mRowRepeaters.clear();
  }

  public void addRowRepeater(XDOElement elem, String path, boolean needVar)
  {
    int lastIndex = mRowRepeaters.size();

    mRowRepeaters.add(elem);

    String field = elem.getAttribute("group-by");
    String parentPath = getCommonPath();

    // Unlike columns, a group-by already on the element wins over the path, which is used only
    // when group-by is null or empty.
    if (path != null && (field == null || field.length() == 0))
    {
      field = BaseNodeHelper.getPathEnd(path);
      elem.setAttribute("group-by", field);
    }

    int numRows = getRowLevelCnt();
    int numCols = getColLevelCnt();
    String rgName = "RG_Name";

    // At the innermost row level of a table that also has columns, the current group is stored in
    // a variable named by getVarNameAt, and makeAggregateData filters that same variable by the
    // column clauses.
    if (lastIndex == numRows - 1 && numCols > 0)
    {
      rgName = getVarNameAt(lastIndex);
      XDOElement var = mXslNodeFactory.createElement("variable");
      var.setAttribute("name", rgName);
      var.setAttribute("select", "current-group()");
      elem.appendChild(var);
    }

    if (needVar)
    {
      XDOElement rbCntVar = makeLastRowCntVar(elem, lastIndex);
      elem.appendChild(rbCntVar);
    }

    // Unlike addColRepeater, the outermost row level gets the common path as its select without a
    // null check.
    if (lastIndex > 0)
    {
      elem.setAttribute("select", "current-group()");
    }
    else
    {
      elem.setAttribute("select", parentPath);
    }
  }

  /**
   * Unlike addColRepeater, this always adds the count variable without the row-count factor,
   * leaves the outermost select and the group-by as they are, and adds nothing to mColGroupList.
   */
  public void appendColRepeater(XDOElement elem)
  {
    int lastIndex = mColRepeaters.size();

    mColRepeaters.add(elem);

    XDOElement cbCntVar =
      mXslNodeFactory.createElement("variable");
    cbCntVar.setAttribute("name", cBndCnts[lastIndex]);

    String bndSel = "count(current-group()/" +
      elem.getAttribute("group-by") + ")";
    cbCntVar.setAttribute("select", bndSel);

    elem.appendChild(cbCntVar);

    if (lastIndex > 0)
    {
      elem.setAttribute("select", "current-group()");
    }

    // At the last column of getColumnList, both argument variables are appended inside this
    // innermost repeater.
    if (lastIndex == this.getColumnList().size() - 1)
    {
      elem.appendChild(mArg1);
      elem.appendChild(mArg2);
    }
  }

  public void makeAggregateData(Element parent, Element data1, Element data2,
                                String fldPath, String aggregateFunc,
                                XDODataUtility df)
  {
    int rowLevels = getNumOfRowRepeaters();
    int colLevels = getNumOfColRepeaters();

    // Returns with only a log message when there are no row repeaters, and returns silently when
    // no field path is given.
    if (rowLevels == 0)
    {
      sLog.info("No aggregate cell data values in the table!");

      return;
    }

    if (fldPath == null)
    {
      return;
    }

    String fldVal = getPathEnd(fldPath);
    int index = rowLevels - 1;
    String rowVar = "RG_NAME";

    if (index >= 0)
    {
      rowVar = getVarNameAt(index);
    }

    // At least one column repeater must exist, or colLevels - 1 is -1 and the array lookup throws.
    // testStr2 is the complement of testStr1, so for numeric counts exactly one of the two if
    // elements below produces output.
    String varId1 = "$" + getColBndCntAt(colLevels - 1);
    String varId2 = "$" + getRowBndCntAt(rowLevels - 1);

    String testStr1 = varId1 + " > " + varId2;
    String testStr2 = varId2 + " >= " + varId1;

    String pred1 = "";

    // Each column level adds a clause of the form (count=0 or field=bound variable), and the
    // clauses are joined by and. With levels grouped by Year and Qtr there are two clauses, and a
    // level whose count variable is 0 matches any value.
    for (int k = 0; k < colLevels; k++)
    {
      XDOElement colRep = getColRepeatersAt(k);
      String colStr = colRep.getAttribute("group-by");

      pred1 = pred1 + "($" + getColBndCntAt(k) + "=0 or ";
      pred1 += colStr + "=" + "$" + mBndColFlds[k] + ")";

      if (k < colLevels - 1)
        pred1 += " and ";
    }

    // For example, with a field path ending in Amount, ArgVar1 selects the Amount nodes of the row
    // variable's group that satisfy every column clause.
    String arg1 = "$" + rowVar + "[" + pred1 + "]/" + fldVal;
    mArg1.setAttribute("select", arg1);

    String pred2 = "";

    // Row clauses have no zero-count escape: every row level's field must equal its bound value,
    // and the filter is applied to the current group.
    for (int k = 0; k < rowLevels; k++)
    {
      XDOElement rowRep = getRowRepeatersAt(k);
      String rowStr = rowRep.getAttribute("group-by");
      pred2 = pred2 + rowStr + "=" + "$" + mBndRowFlds[k];

      if (k < rowLevels - 1)
        pred2 += " and ";
    }

    String arg2 = "current-group()[" + pred2 + "]/" + fldVal;
    mArg2.setAttribute("select", arg2);

    XslNodeFactory xslNodeFactory = (XslNodeFactory) mXslNodeFactory;

    //manage data format
    Element data10 = data1;
    Element data20 = data2;

    if (df == null) // normal way
    {
      String func1 = getFunction(aggregateFunc, "$ArgVar1", false);
      String func2 = getFunction(aggregateFunc, "$ArgVar2", false);

      XDOElement elm1 =
        xslNodeFactory.createElementWithSelect("value-of",
                                                                 func1);
      XDOElement elm2 =
        xslNodeFactory.createElementWithSelect("value-of",
                                                                 func2);

      XDOElement tmpData1 = elm1;
      XDOElement tmpData2 = elm2;

      // For average, the value is guarded by a count != 0 test, so an empty node set writes
      // nothing.
      if (aggregateFunc.equals("average"))
      {
        tmpData1 =
          xslNodeFactory.createIfElementWithTestAndChild(getFunction("count", "$ArgVar1", false) + "!=0",
                                                                           elm1);
        tmpData2 =
          xslNodeFactory.createIfElementWithTestAndChild(getFunction("count", "$ArgVar2", false) + "!=0",
                                                                           elm2);
      }

      data1.appendChild(tmpData1);
      data2.appendChild(tmpData2);
    }
    else // new way with Inline
    {
      // With a data format, formatted inline elements built from its function replace data1 and
      // data2, which then receive nothing.
      String funcName = df.getFunction();
      data10 = makeFormattedInlineElement(funcName, "$ArgVar1", df);
      data20 = makeFormattedInlineElement(funcName, "$ArgVar2", df);
    }

    XDOElement if1 =
      xslNodeFactory.createIfElementWithTestAndChild(testStr1,
                                                                       data10);
    // The variable is inserted ahead of the value, so it is declared before the expression that
    // reads it.
    if1.insertBefore(mArg1, data10);
    parent.appendChild(if1);

    XDOElement if2 =
      xslNodeFactory.createIfElementWithTestAndChild(testStr2,
                                                                       data20);
    if2.insertBefore(mArg2, data20);
    parent.appendChild(if2);

    // Alignment from the data format is copied to the parent only when that parent is an FO block.
    if (df != null && parent instanceof FoBlock)
    {
      String align = df.getTextAlighment();

      if (align != null)
      {
        parent.setAttribute("text-align", align);
      }
    }
  }

  // create and return for each element over entire row levels 
  public Element makeTuplesForEach(XslNodeFactory factory)
  {
    // Builds one cell with defaults holding an empty block. The measure's formatting, or a plain
    // sum when there are no measure properties, is applied to an inline over $argv.
    XDOElement cell = makeCell(mFoNodeFactory);
    applyCellDefaults(cell);
    Element block = mFoNodeFactory.createElement("block");

    // setup cell attribute and block element
    XDODataUtility df = getMeasureProperties();
    String funcName = (df == null) ? "sum" : df.getFunction();
    Element inline = makeFormattedInlineElement(funcName, "$argv", df);

    if (df != null)
    {
      df.applyProperties((XDOElement) inline);
      // get and set text-align for this block 
      String align = df.getTextAlighment();

      // An empty alignment is ignored, so the cell keeps its default.
      if ((align != null) && (align.length() > 0))
        cell.setAttribute("text-align", align);
    }

    // The cell is then appended to the for-each that the inherited overload builds from level 0,
    // and that for-each is returned.
    cell.appendChild(block);

    // creating for-each 
    Element forEach = makeTuplesForEach(factory, block, inline, 0);

    // appending the created cell
    forEach.appendChild(cell);

    return forEach;
  }
}
