/*
 * Generates the XSLT stylesheet for a crosstab layout, where row groups run down the side, column
 * groups run across the top and measure values fill the cells, by building DOM elements with
 * helpers inherited from XslHypercubePresenter. attachCrosstabTemplates appends the named
 * templates (cells, offsets, one column-section template per row type) to mXslRoot. populateTable
 * then fills a table with call-template and for-each elements that refer to those templates by
 * literal name. In order, it adds the column header rows, the measure label row, the body rows
 * with a grand-total row, and the cell values. Nested column groups are walked by the recursive
 * makeForEachColumnLoop, and nested row groups by the recursive makeChooseSection. Level counts
 * come from mCubeModeler, and the class or decorator values passed to each cell depend on whether
 * mXslContext is HTML.
 */
package oracle.apps.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.apps.xdo.template.online.model.api.TagDef;

import org.w3c.dom.Element;

/**
 * Abstract base for crosstab output. The three column fields start null, and makeColumnWidth uses
 * them as an element name and as attribute names, so they need values before any width column is
 * built. convertLength is left to subclasses.
 */
public abstract class XslCrosstabPresenter
  extends XslHypercubePresenter {
  // this is for crosstab (cross reference layout)

  protected String mColumnElement = null;
  protected String mColumnWidthAttr = null;
  protected String mColumnSpanAttr = null;

  /**
   * Row types. They index mDecorURIs, makeColSectNames and decorTiles, so all three arrays keep
   * this 0, 1, 2 order.
   */
  public static final int REGULAR = 0;
  public static final int SUBTOTAL = 1;
  public static final int GRANDTOTAL = 2;

  /**
   * Decorator paths indexed by row type: tile for regular rows, then the subtotal row, then the
   * grand-total row.
   */
  private String[] mDecorURIs =
  { "$Measure/decorator/tile", "$Measure/decorator/subtotal-row",
    "$Measure/decorator/grandtotal-row" };

  /**
   * Measure-width levels read by attachMeasureLabelWidths: MLGT picks grand-total widths, MLST
   * picks subtotal widths, and any other value picks the plain field width. Because these share
   * values with the row types, passing SUBTOTAL (1) selects MLST.
   */
  public static final int MLGT = 0;
  public static final int MLST = 1;
  public static final int ML = 2;

  // modes used by makeForEachColumnLoop
  public static final int MEASURE_CALC = 10;
  public static final int MEASURE_WIDTH = 20;
  public static final int MEASURE_LABEL = 30;

  /**
   * Names of the column-section templates, indexed by row type. attachRowLevelCells,
   * makeBodyTotalRow and populateTable call these names as string literals, so the two places must
   * agree.
   */
  String[] makeColSectNames = { "makeColumnSection",
                                "makeSubtotalColumnSection",
                                "makeGrandtotalColumnSection" };

  String[][] clsMREFs =
  { TagDef.MCREF, TagDef.MSTCREF, TagDef.MGTCREF };

  /**
   * Tile suffixes indexed by row type. They are appended to a decorator variable path, as in
   * "$X/subtotal".
   */
  String[] decorTiles = { "tile", "subtotal", "grandtotal" };


  protected XslCrosstabPresenter(XslHypercubeModeler cubeModeler,
                                 XDOXslPresenter.XslContextType xslContext) {
    super(cubeModeler, xslContext);
  }

  /**
   * Clamps a span to at least 1, so a zero or negative count never becomes a rowspan or colspan.
   * For example, 0 gives 1 and 3 gives 3.
   */
  int getSpan(int span) {
    return (span <= 0 ? 1 : span);
  }


  /**
   * Appends the shared template definitions that the generated calls reach by name. For example,
   * makeCell and makeSpannedCell are called from nearly every cell this class emits.
   */
  protected void attachMakeCellTemplates() {
    this.mXslRoot.appendChild(makeValueFormattingTemplate());
    this.mXslRoot.appendChild(makeConditionalFormattingTemplate());
    this.mXslRoot.appendChild(makeCellTemplate("makeCell", false));
    this.mXslRoot.appendChild(makeCellTemplate("makeSpannedCell", true));
    this.mXslRoot.appendChild(makeDataCellTemplate());
    this.mXslRoot.appendChild(createMeasureLabelTemplate());
    this.mXslRoot.appendChild(createMeasureTemplate(true));
    this.mXslRoot.appendChild(createMeasureTemplate(false));

    this.mXslRoot.appendChild(makeApplyDecorationTemplate("applyDecoration"));
  }

  // -----------------------------------------------------------------
  // compute measures using moving context technique
  // -----------------------------------------------------------------
  private void computeCellMeasure(Element forEach, int colLevelCnt,
                                  int rowType) {

    // Builds the innermost column cell. It stores this column member's value as v{n}, then selects
    // the row-cube tr rows whose c[1..n] columns match every enclosing v variable. The outer v
    // variables are declared by makeVariables in the enclosing loops.
    int measureCnt = mCubeModeler.getMeasureCount();
    int rowLevelCnt = mCubeModeler.getRowLevelCount();
    String v = "v" + colLevelCnt;

    Element ctemp = null;
    String select = null;
    String tempName = null;

    forEach.appendChild(createVariable(v, "v"));

    // The predicate is built from the deepest level outward. For colLevelCnt=3 it becomes
    // "c[3]=$v3 and c[2]=$v2 and c[1]=$v1", so select is "$RX//tr[c[3]=$v3 and c[2]=$v2 and
    // c[1]=$v1]".
    String predicate = "c[" + colLevelCnt + "]=" + "$v" + colLevelCnt;

    for (int j = 1; j < colLevelCnt; j++) {
      int index = colLevelCnt - j;
      predicate += " and c[" + index + "]=$v" + index;
    }

    select = "$RX//tr[" + predicate + "]";

    // When this combined test fails, the else branch passes a single decorator URI chosen by row
    // type. The first branch instead adds numbered style1..styleN parameters for total rows,
    // counting measures from 1.
    if ((mXslContext == HTML) && (mXslContext == null)) {
      tempName = (rowType == REGULAR) ? "makeMeasureTemplate" :
                 "makeTotalMeasureTemplate";
      ctemp = createCallTemplate(tempName);

      if (rowType != REGULAR) {
        for (int i = 1; i <= measureCnt; i++) {
          String clsURI = null;

          if (rowType == SUBTOTAL) {
            clsURI = TagDef.MSTCREF[i];
          } else { // type == GRANDTOTAL
            clsURI = TagDef.MGTCREF[i];
          }

          String styleName = "style" + i;
          ctemp.appendChild(createWithParam(styleName, clsURI));
        }
      }
    } else {
      // rowType indexes mDecorURIs directly, so it must be REGULAR, SUBTOTAL or GRANDTOTAL.
      tempName = (rowType == REGULAR) ?
                 "measureTemplate" : "totalMeasureTemplate";
      ctemp = createCallTemplate(tempName);
      ctemp.appendChild(createWithParam("measure-decorator",
                                        mDecorURIs[rowType]));
    }

    ctemp.appendChild(createWithParam("measure", "$Measure"));

    // With zero row levels, the filtered tr path is replaced by current(), which is the column
    // node the enclosing for-each is on.
    if (rowLevelCnt == 0) {
      select = "current()";
    }

    ctemp.appendChild(createWithParam("measureArgv", select));
    forEach.appendChild(ctemp);
  }

  private Element makeTotalMeasureCells(int currLevel, int rowType) {
    // Builds the call for a column subtotal cell. makeForEachColumnLoop places it in the
    // count(v)=0 branch at an intermediate column level, where the member has no value of its own.
    int measureCnt = mCubeModeler.getMeasureCount();

    Element tmp = null;

    if ((mXslContext == HTML) && (mXslContext == null)) {
      tmp = createCallTemplate("makeTotalMeasureTemplate");

      for (int i = 1; i <= measureCnt; i++) {
        String clsURI = null;

        // Compares against ML (2), so REGULAR and SUBTOTAL rows both get subtotal styles and only
        // GRANDTOTAL rows get grand-total styles.
        if (rowType < ML) {
          clsURI = TagDef.MSTCREF[i];
        } else {
          clsURI = TagDef.MGTCREF[i];
        }

        String styleName = "style" + i;
        tmp.appendChild(createWithParam(styleName, clsURI));
      }
    } else {
      tmp = createCallTemplate("totalMeasureTemplate");

      String uri = mDecorURIs[rowType];

      // A regular row's subtotal column uses the measure's subtotal decorator instead of the tile.
      // Subtotal and grand-total rows keep their own row-type decorator.
      if (rowType == REGULAR) {
        uri = "$Measure/decorator/subtotal";
      }

      tmp.appendChild(createWithParam("measure-decorator", uri));
    }

    tmp.appendChild(createWithParam("measure", "$Measure"));

    // The current level is matched through the $CT variable from makeVariables, and the outer
    // levels through their v variables. For currLevel=2 the select is "$RX//tr[$CT2/v=c[2] and
    // c[1]=$v1]".
    String predicate = "$CT" + currLevel + "/v=" + "c[" + currLevel + "]";

    for (int j = 1; j < currLevel; j++) {
      int index = currLevel - j;
      predicate += " and c[" + index + "]=$v" + index;
    }

    String sel = "$RX//tr[" + predicate + "]";
    tmp.appendChild(createWithParam("measureArgv", sel));

    return tmp;
  }


  // -------------------------------------------------------------------------------
  private void makeVariables(Element forEach, int currLevel, int colLevelCnt) {

    // Declares the per-level variables at the top of a column for-each. These are the position, a
    // span equal to the count of leaf-level descendants, the node at the same offset in the
    // enclosing cube (the position plus the CP offset parameter), this node as the new cube, and
    // its value v{n}.
    forEach.appendChild(createVariable(TagDef.POS[currLevel], "position()"));

    String sp = "count(.//" + TagDef.D[colLevelCnt] + ")";

    forEach.appendChild(createVariable(TagDef.CS[currLevel + 1], sp));

    String insert = "";

    // At level 1 the enclosing cube is the root, whose children sit under an extra TagDef.D[0]
    // step. Deeper cubes are already level nodes, so no extra step is needed.
    if (currLevel == 1) {
      insert = "/" + TagDef.D[0];
    }

    String ct =
      "$" + TagDef.CCUBE[currLevel - 1] + insert + "/" +
          TagDef.D[currLevel];
    ct +=
      "[ $" + TagDef.POS[currLevel] + " + $" + TagDef.CP[currLevel] + "]";

    String var = "v" + currLevel;

    forEach.appendChild(createVariable(TagDef.CT[currLevel], ct));
    forEach.appendChild(createVariable(TagDef.CCUBE[currLevel], "."));
    forEach.appendChild(createVariable(var, "v"));
  }

  protected Element makeColumnWidth(String span, String width) {

    // Emits one width column spanning the given count. A null or empty width falls back to 50px
    // before the subclass's convertLength turns it into the attribute value.
    Element colgroup = createElement(mColumnElement);

    colgroup.setAttribute(mColumnSpanAttr, span);

    final String defaultWidth = "50px";

    String w = width;

    if ((width == null) || (width.length() == 0)) {
      w = defaultWidth;
    }

    String newWidth = convertLength(w);
    colgroup.setAttribute(mColumnWidthAttr, newWidth);

    return colgroup;
  }

  protected abstract String convertLength(String length);

  protected Element makeForEachColumnLoop(int colLevelCnt, int currLevel,
                                          String ctxName, int callSwitch,
                                          int rowType) {

    // Recursive loop over column levels. At or beyond the last level it emits the leaf content for
    // the mode. Otherwise it emits a choose: a member without v gets subtotal content, and any
    // other member recurses into the next level. For two levels starting at "$C0/d0/d1", this
    // gives for-each d1, then choose, then (when count(v)=0) the subtotal or (otherwise) for-each
    // d2 with the leaf cells.
    Element forEach = createForEach(ctxName);

    // when currLevel reaches colnum then we have to make cell
    if (currLevel >= colLevelCnt) {

      // There is no default case, so any other callSwitch leaves the leaf for-each empty.
      switch (callSwitch) {

      case MEASURE_CALC:
        computeCellMeasure(forEach, colLevelCnt, rowType);
        break;

      case MEASURE_WIDTH:

        // this generates col elements
        attachMeasureLabelWidths(forEach, ML);
        break;
      case MEASURE_LABEL:
        forEach.appendChild(makeCallTemplateForMeasureLabels(currLevel,
                                                             REGULAR));
        break;
      }
    } else { // not reached column level number yet
      Element choose = createChoose();
      Element whenCondition = createWhen("count(v)=0");
      choose.appendChild(whenCondition);

      switch (callSwitch) {

      case MEASURE_CALC:
        // The variables go on the for-each before the choose is appended, so both the subtotal
        // branch and the nested loop can read them.
        makeVariables(forEach, currLevel, colLevelCnt);
        whenCondition.appendChild(makeTotalMeasureCells(currLevel,
                                                        rowType));
        break;

      case MEASURE_WIDTH:
        attachMeasureLabelWidths(whenCondition, SUBTOTAL);
        break;

      case MEASURE_LABEL:
        whenCondition.appendChild(makeCallTemplateForMeasureLabels(currLevel,
                  SUBTOTAL));
        break;
      }

      forEach.appendChild(choose);
      // now making recursive call next level of col loop
      String ctx = "d" + (currLevel + 1);

      Element nextLoop =
        makeForEachColumnLoop(colLevelCnt, (currLevel + 1), ctx, callSwitch,
                              rowType);

      Element otherwiseCondition = createOtherwise();
      otherwiseCondition.appendChild(nextLoop);
      choose.appendChild(otherwiseCondition);
    }

    return forEach;
  }


  // ----------------------------------------------------------------------------
  // Make the column section template for the given row type
  // ----------------------------------------------------------------------------
  protected Element makeColumnSectionTemplate(int rowType, int colCnt) {

    // The row type picks the template name. The template declares ModelContext, RX and
    // CP[1]..CP[colCnt-1], the same parameter names its callers pass. For colCnt=3 it declares
    // CP[1] and CP[2], then starts the MEASURE_CALC loop at level 1.
    Element t = createTemplate(makeColSectNames[rowType]);

    t.appendChild(createParam("ModelContext"));
    t.appendChild(createParam("RX"));

    for (int i = 1; i < colCnt; i++) {
      t.appendChild(createParam(TagDef.CP[i]));
    }

    t.appendChild(createVariable("TreeModel",
                                 "$ModelContext/tree-model"));
    t.appendChild(createVariable("Measure",
                                 "$ModelContext/tree-decoration/measure-section"));

    t.appendChild(createVariable("C0", "$TreeModel/C0"));

    Element forEach =
      makeForEachColumnLoop(colCnt, 1, "$C0/d0/d1", MEASURE_CALC, rowType);

    t.appendChild(forEach);

    return t;
  }

  // -------------------------------------------------------------------------------
  // top level routine to attach all necessary templates for crosstab grouping
  // -------------------------------------------------------------------------------
  protected void attachCrosstabTemplates(String matchName) {
    // The driver, cell and offset templates always come first. The three column-section templates
    // are added only when column levels exist, which matches the callers that call them only when
    // the column count is above zero.
    makeDriverTemplate(matchName);

    attachMakeCellTemplates();
    this.mXslRoot.appendChild(makePositionOffsetTemplate("makePositionOffset"));

    int numofcolumn = this.mNumColLevels;

    if (numofcolumn > 0) {
      this.mXslRoot.appendChild(makeColumnSectionTemplate(REGULAR, numofcolumn));
      this.mXslRoot.appendChild(makeColumnSectionTemplate(SUBTOTAL,
                                                          numofcolumn));
      this.mXslRoot.appendChild(makeColumnSectionTemplate(GRANDTOTAL,
                                                          numofcolumn));
    }
  }

  protected void prepareGrandColumnTotal(Element parent, Element test,
                                         Element colTemp) {

    // Places the grand-total column cell (test) around the column section (colTemp) according to
    // "total-column". With null or "none" only the columns are added, "before" and "after" order
    // the two, and any other value appends neither. A null colTemp leaves just the total cell
    // where one is added.
    String beforeOrAfter =
      this.mCubeModeler.mGlobalTotalColStyle.get("total-column");

    if ((beforeOrAfter == null) || ("none".equals(beforeOrAfter))) {
      if (colTemp != null)
        parent.appendChild(colTemp);
    } else if ("before".equals(beforeOrAfter)) {
      parent.appendChild(test);

      if (colTemp != null)
        parent.appendChild(colTemp);
    } else if ("after".equals(beforeOrAfter)) {
      if (colTemp != null)
        parent.appendChild(colTemp);

      parent.appendChild(test);
    }
  }

  //------------------------------------------------------------------------
  // make body total
  //------------------------------------------------------------------------
  public Element makeBodyTotalRow(int numRowLevels, int numColLevels) {

    // Builds the grand-total row, emitted only when the top row cube has values. Its label cell
    // spans all row-label columns, for example cspan '3' for three row levels.
    String rpath = "$" + TagDef.RCUBE[0] + "/" + TagDef.D[0];
    String cpath = "$" + TagDef.CCUBE[0] + "/" + TagDef.D[0];

    Element rIfTest = createIf(" count(" + rpath + "/v) != 0 ");
    Element row = createElement(TR);
    rIfTest.appendChild(row);

    String fld = "$model/" + TagDef.RCUBE[0] + "/decorator/label";
    Element ct1 = createCallTemplate("makeSpannedCell");
    row.appendChild(ct1);
    ct1.appendChild(createWithParam("rspan", "'1'"));
    ct1.appendChild(createWithParam("cspan",
                                    "'" + getSpan(numRowLevels) + "'"));

    String paramVal =
      (mXslContext == HTML) ? "'RL'" : "$decoration/row-label-decorator/tile";

    ct1.appendChild(createWithParam("cls", paramVal));

    ct1.appendChild(createWithParam("field", fld));

    ct1.appendChild(createWithParam("decorator", "$decoration/decorator"));

    row.appendChild(ct1);

    Element cIfTest = createIf(" count(" + cpath + "/v) != 0 ");

    int measureCnt = mCubeModeler.getMeasureCount();
    String rx = "$" + TagDef.RCUBE[0];

    Element ct = null;

    if ((mXslContext == HTML) && (mXslContext == null)) {
      ct = createCallTemplate("makeTotalMeasureTemplate");
      cIfTest.appendChild(ct);

      for (int j = 1; j <= measureCnt; j++) {
        // With one measure the decorator path carries no index. With several, measure j is
        // addressed as decorator[j].
        String decor = (measureCnt == 1) ? "$Measure/decorator" : "$Measure/decorator[" +
                       j + "]";
        String decorURI = decor + "/grandtotal";

        String styleName = "style" + j;

        String clsURI =
          (mXslContext == HTML) ? TagDef.MGTCREF[j]
                                : decorURI;
        ct.appendChild(createWithParam(styleName, clsURI));
      }
    } else {
      ct = createCallTemplate("totalMeasureTemplate");
      cIfTest.appendChild(ct);
      ct.appendChild(createWithParam("measure-decorator",
                                     "$Measure/decorator/grandtotal-row"));
    }

    ct.appendChild(createWithParam("measure", "$Measure"));

    // With row levels the total is taken over every tr under the top row cube. Without row levels
    // it falls back to the column root $C0/d0.
    String measureArgv = ((numRowLevels > 0)) ? (rx + "//tr") : "$C0/d0";
    ct.appendChild(createWithParam("measureArgv", measureArgv));

    // The grand-total row also needs the grand-total column section. It forwards each CP offset
    // from the caller's variable of the same name. With no column levels only the total cell is
    // appended.
    if (numColLevels > 0) {
      Element ct3 = createCallTemplate("makeGrandtotalColumnSection");
      ct3.appendChild(createWithParam("ModelContext", "$model-context"));
      ct3.appendChild(createWithParam("RX", rx));

      for (int k = 1; k < numColLevels; k++) {
        String sel = TagDef.CP[k];
        ct3.appendChild(createWithParam(sel, "$" + sel));
      }

      prepareGrandColumnTotal(row, cIfTest, ct3);
    } else {
      row.appendChild(cIfTest);
    }

    return rIfTest;
  }

  // ---------------------------------------------------------------------------
  private void attachRowLevelCells(Element parent, int lvl, int rLevels,
                                   int cLevels) {

    // Emits the label cell for row level lvl. An inner level is a subtotal row, so its label spans
    // the remaining row columns: with rLevels=3 and lvl=2, cspan is '2'. The leaf level uses a
    // plain cell holding the value v.
    String rL = TagDef.RCUBE[lvl] + ((lvl < rLevels) ? "/label" : "/v");

    // The leaf level filters rows from its own cube variable, while inner levels use their RT
    // variable.
    String rx =
      (lvl == rLevels) ? "$" + TagDef.RCUBE[lvl] : "$" + TagDef.RT[lvl];

    String cspan = "'" + (rLevels - lvl + 1) + "'";

    Element cell = null;

    if (lvl < rLevels) {
      cell = createCallTemplate("makeSpannedCell");
      cell.appendChild(createWithParam("rspan", "'1'"));
      cell.appendChild(createWithParam("cspan", cspan));
    } else {
      cell = createCallTemplate("makeCell");
    }

    String cVal = (lvl < rLevels) ? TagDef.RTATTR[lvl] :
                  ("'" + TagDef.RCUBE[lvl] + "'");

    String tilePath = "$" + TagDef.R_DECOR[lvl];

    String summaryTilePath =
      (lvl < rLevels) ? (tilePath + "/" + decorTiles[SUBTOTAL])
                      : (tilePath + "/" + decorTiles[REGULAR]);

    String paramVal =
      ((mXslContext == HTML) ? cVal : summaryTilePath);

    cell.appendChild(createWithParam("cls", paramVal));
    cell.appendChild(createWithParam("field", "$" + rL));
    cell.appendChild(createWithParam("decorator", tilePath));
    parent.appendChild(cell);

    // The row's grand-total column cells are always built. They are then placed either by
    // prepareGrandColumnTotal or, when no column levels exist, appended directly.
    Element ifTest = makeColumnTotalAtRow(lvl);


    if (cLevels > 0) {

      // Leaf rows call the regular column section, and inner-level subtotal rows call the subtotal
      // one.
      String colSectTempName =
        (lvl == rLevels) ? "makeColumnSection" : "makeSubtotalColumnSection";

      Element ct = createCallTemplate(colSectTempName);
      ct.appendChild(createWithParam("ModelContext", "$model-context"));
      ct.appendChild(createWithParam("RX", rx));

      for (int j = 1; j < cLevels; j++) {
        ct.appendChild(createWithParam(TagDef.CP[j], "$" + TagDef.CP[j]));
      }

      prepareGrandColumnTotal(parent, ifTest, ct);
    } else {
      parent.appendChild(ifTest);
    }
  }

  // ---------------------------------------------------------------------------
  private Element makeColumnTotalAtRow(int currRowLevel) {

    // Emits one data cell per measure for the grand-total column of a row, shown only when the
    // column root has values.
    int numMeasures = mCubeModeler.getNumberOfMeasures();
    int rLevels = mCubeModeler.getRowLevelCount();

    String p = "$" + TagDef.CCUBE[0] + "/" + TagDef.D[0];
    Element ifTest = createIf(" count(" + p + "/v) != 0 ");

    // an inner row's total is taken over its rows' values (as with one row level), not over the
    // group's value, which count would count as one; a row without a value is left out
    String rx =
      (currRowLevel == rLevels) ? "$" + TagDef.RCUBE[currRowLevel] + "//tr" :
      "$" + TagDef.RT[currRowLevel] + "//tr";

    for (int i = 1; i <= numMeasures; i++) {
      // With one measure the argument is "…//tr/m[. != '']". With several, measure 2 becomes
      // "…//tr/m[2][. != '']".
      String tailStr = ((numMeasures <= 1)) ? "/m[. != '']" : "/m[" + i + "][. != '']";
      String measureDecor =
        ((numMeasures <= 1)) ? "$Measure/decorator" : "$Measure/decorator[" +
        i + "]";

      Element ctr = createCallTemplate("makeDataCell");
      ifTest.appendChild(ctr);

      String clsURI = (mXslContext == HTML) ? TagDef.MGTCREF[i] :
                      (measureDecor + "/grandtotal");

      ctr.appendChild(createWithParam("cls", clsURI));
      ctr.appendChild(createWithParam("decorator", measureDecor));
      ctr.appendChild(createWithParam("argv", rx + tailStr));
    }

    return ifTest;
  }

  // ---------------------------------------------------------------------------
  protected Element makeChooseSection(int lvl, int rLevels, int cLevels) {

    // Recursive choose over row levels, returning an empty choose when lvl is not below rLevels. A
    // member without v gives a subtotal row. At deeper levels that row is emitted only when
    // POS[rLevels] is 1. Any other member gives this level's label spanned over RS[lvl+1] rows,
    // followed by the deeper levels.
    Element ct1 = null;
    Element when1 = null;
    Element tif2 = null;
    Element tif3 = null;
    Element choose = null;

    choose = createChoose();

    if (lvl < rLevels) {
      String arg = ((lvl == 1)) ? "$" + TagDef.RCUBE[1] + "/v" : "v";
      String whenCondition = "count(" + arg + ")=0";
      when1 = createWhen(whenCondition);
      choose.appendChild(when1);

      if (lvl == 1)
        attachRowLevelCells(when1, lvl, rLevels, cLevels);
      else {
        tif2 = createIf("$" + TagDef.POS[rLevels] + " = 1");
        when1.appendChild(tif2);
        attachRowLevelCells(tif2, lvl, rLevels, cLevels);
      }

      Element ot = createOtherwise();
      choose.appendChild(ot);

      String tilePath = "$" + TagDef.R_DECOR[lvl];
      String nonSummaryTilePath = tilePath + "/tile";
      String rattr = "'" + TagDef.RCUBE[lvl] + "'";

      // At the next-to-last level, the label is emitted when POS[lvl+1] is 1, and then the leaf
      // cells for lvl+1 are added directly. For rLevels=3, lvl=1 falls through to the else branch
      // and lvl=2 stops here.
      if (lvl >= rLevels - 1) {
        String testStr2 = "$" + TagDef.POS[lvl + 1] + "=1";
        tif3 = createIf(testStr2);
        ot.appendChild(tif3);
        String rs3 = "$" + TagDef.RS[lvl + 1];
        Element ct3 = createCallTemplate("makeSpannedCell");
        ct3.appendChild(createWithParam("rspan", rs3));
        ct3.appendChild(createWithParam("cspan", "'1'"));

        String pval = (mXslContext == HTML) ? rattr
                                            : nonSummaryTilePath;
        ct3.appendChild(createWithParam("cls", pval));
        ct3.appendChild(createWithParam("field", "$" + TagDef.RCUBE[lvl] + "/v"));
        ct3.appendChild(createWithParam("decorator", tilePath));
        tif3.appendChild(ct3);

        attachRowLevelCells(ot, lvl + 1, rLevels, cLevels);

        return choose;
      } else {
        // The label must appear only on the first row of its group, so every deeper position must
        // be 1. For lvl=1 and rLevels=4 the test is "$POS2=1 and $POS3=1 and $POS4=1".
        String testStr = "$" + TagDef.POS[lvl + 1] + "=1";

        for (int i = lvl; i < rLevels - 1; i++)
          testStr += " and $" + TagDef.POS[i + 2] + "=1";

        Element tif = createIf(testStr);
        String rs = "$" + TagDef.RS[lvl + 1];
        ct1 = createCallTemplate("makeSpannedCell");
        // appendChild moves a node that already has a parent, so ct1 ends up only inside tif, the
        // if under otherwise.
        when1.appendChild(ct1);
        ct1.appendChild(createWithParam("rspan", rs));
        ct1.appendChild(createWithParam("cspan", "'1'"));

        String paramVal = (mXslContext == HTML) ? rattr
                                                : nonSummaryTilePath;
        ct1.appendChild(createWithParam("cls", paramVal));

        String fldRowLevel1 = "$" + TagDef.RCUBE[lvl] + "/v";
        ct1.appendChild(createWithParam("field", fldRowLevel1));
        ct1.appendChild(createWithParam("decorator", tilePath));

        tif.appendChild(ct1);

        ot.appendChild(tif);

        Element chooseElem = makeChooseSection(lvl + 1, rLevels, cLevels);
        ot.appendChild(chooseElem);
      }
    }

    return choose;
  }

  private Element makeCallTemplateForMeasureLabels(int currLevel, int type) {
    // Builds the call for the measure labels under one column member, using the label-decorator
    // tile for regular columns and the subtotal decorator otherwise. labelDecor comes from that
    // column level's decorator variable.
    int numMeasures = mCubeModeler.getNumberOfMeasures();
    Element ctemp = createCallTemplate("measureLabelTemplate");

    if ((mXslContext == HTML) && (mXslContext == null)) {
      for (int i = 1; i <= numMeasures; i++) {
        String styleName = "style" + i;
        String stURI = null;

        if (mXslContext == HTML) {
          stURI = (type == REGULAR) ? TagDef.MLREF[i] : TagDef.MSTLREF[i];
        } else {
          stURI =
            (type == REGULAR) ? ("$Measure/" + TagDef.LDECOR[i] + "/" + decorTiles[REGULAR]) : ("$Measure/" +
                                                                                                TagDef.LDECOR[i] +
                                                                                                "/" +
                                                                                                decorTiles[SUBTOTAL]);
        }

        ctemp.appendChild(createWithParam(styleName, stURI));
      }
    } else
    {
      String stURI = (type == REGULAR) ?
                     "$Measure/label-decorator/tile" :
                     "$Measure/label-decorator/subtotal";
      ctemp.appendChild(createWithParam("label-decorator", stURI));
    }

    ctemp.appendChild(createWithParam("labelSet", "$Measure/decorator"));
    ctemp.appendChild(createWithParam("labelDecor",
                                      ("$" + TagDef.C_DECOR[currLevel])));

    return ctemp;
  }

  private Element createCallTemplateForMeasureLabels(int currLevel, int type) {
    // Passes one numbered style parameter per measure, counting from 1. In the HTML context these
    // are label class references. Otherwise they are per-measure label decorator paths ending in
    // the tile or subtotal suffix.
    int numMeasures = mCubeModeler.getNumberOfMeasures();
    Element ctemp = createCallTemplate("measureLabelTemplate");

    for (int i = 1; i <= numMeasures; i++) {
      String styleName = "style" + i;
      String stURI = null;

      if (mXslContext == HTML) {
        stURI = (type == REGULAR) ? TagDef.MLREF[i] : TagDef.MSTLREF[i];
      } else {
        stURI =
          (type ==
           REGULAR) ? ("$Measure/" + TagDef.LDECOR[i] + "/" + decorTiles[REGULAR]) : ("$Measure/" +
                                                                                       TagDef.LDECOR[i] +
                                                                                       "/" +
                                                                                       decorTiles[SUBTOTAL]);
      }

      ctemp.appendChild(createWithParam(styleName, stURI));
    }

    ctemp.appendChild(createWithParam("labelSet", "$Measure/decorator"));
    ctemp.appendChild(createWithParam("labelDecor",
                                      "$" + TagDef.C_DECOR[currLevel]));

    return ctemp;
  }

  // ----------------------------------------------------------------------------------
  private Element makeHeaderSectionChoose(int cl, int totalLevel) {

    // Header cell for column level cl. A member without v is a subtotal heading that spans down
    // the remaining sp rows and across one column per measure. Any other member spans the measure
    // count times its leaf-level descendants. With totalLevel=3 and cl=1, sp is 3, and with 2
    // measures cspan is "2*count(.//D[3])".
    int sp = totalLevel - cl + 1;

    Element ctemp4 = null;
    Element ctemp5 = null;
    String cspan = null;
    String cspanCnt = ".//" + TagDef.D[totalLevel];

    Element when0 = null;
    Element choose = null;
    Element ot = null;

    choose = createChoose();
    when0 = createWhen("count(v)=0");
    choose.appendChild(when0);

    ctemp4 = createCallTemplate("makeSpannedCell");
    when0.appendChild(ctemp4);
    ctemp4.appendChild(createWithParam("rspan", "'" + sp + "'"));

    int numMeasures = mCubeModeler.getNumberOfMeasures();
    ctemp4.appendChild(createWithParam("cspan", "'" + numMeasures + "'"));
    String tilePath = "$" + TagDef.C_DECOR[cl];

    String summaryTilePath = tilePath + "/" + decorTiles[SUBTOTAL];
    String nonSummaryTilePath = tilePath + "/" + decorTiles[REGULAR];

    String pval1 = (mXslContext == HTML) ? TagDef.CTATTR[cl] :
                   summaryTilePath;
    ctemp4.appendChild(createWithParam("cls", pval1));
    ctemp4.appendChild(createWithParam("field", "label"));
    ctemp4.appendChild(createWithParam("decorator", tilePath));

    ot = createOtherwise();
    ctemp5 = createCallTemplate("makeSpannedCell");
    ot.appendChild(ctemp5);

    String tmpStr = ((numMeasures > 1)) ? (numMeasures + "*count(") : "count(";
    cspan = tmpStr + cspanCnt + ")";

    ctemp5.appendChild(createWithParam("rspan", "'1'"));
    ctemp5.appendChild(createWithParam("cspan", cspan));

    String pval2 = (mXslContext == HTML) ? ("'" + TagDef.CCUBE[cl] +
                                            "'") : nonSummaryTilePath;
    ctemp5.appendChild(createWithParam("cls", pval2));
    ctemp5.appendChild(createWithParam("field", "v"));
    ctemp5.appendChild(createWithParam("decorator", tilePath));

    ot.appendChild(ctemp5);

    choose.appendChild(ot);

    return choose;
  }


  // ---------------------------------------------------------------------------
  // With more than one measure, add a row holding the measure labels
  // ---------------------------------------------------------------------------
  protected void attachMultimeasureRow(Element tbl) {

    // Adds the measure label row only when there are at least two measures. The grand-total label
    // cell is built only when the total position is set and is not "none".
    int numMeasures = mCubeModeler.getNumberOfMeasures();
    int rcnt = mCubeModeler.getRowLevelCount();

    if (!(numMeasures > 1))
      return;

    String c0 = "$" + TagDef.CCUBE[0];
    String d0Path = c0 + "/" + TagDef.D[0];

    Element ctemp2 = null;

    Element ifTest = null;

    String total_col =
      mCubeModeler.getTotalPosition(false);

    if (total_col != null && !total_col.equals("none")) {
      ifTest = createIf("count(" + d0Path + "/v)!=0");

      if ((mXslContext == HTML) && (mXslContext == null)) {
        Element ctemp = createCallTemplate("makeMeasureLabelTemplate");
        ifTest.appendChild(ctemp);

        for (int i = 1; i <= numMeasures; i++) {
          String styleName = "style" + i;
          String stURI = null;
          stURI = (mXslContext == HTML) ? TagDef.MGTLREF[i] :
                  ("$Measure/" + TagDef.LDECOR[i] + "/" +
                   decorTiles[GRANDTOTAL]);
          ctemp.appendChild(createWithParam(styleName, stURI));
        }

        ctemp.appendChild(createWithParam("labelSet", "$Measure/decorator"));
        ctemp.appendChild(createWithParam("labelDecor",
                                          "$decoration/decorator"));
      } else {
        Element ctemp = createCallTemplate("measureLabelTemplate");
        ifTest.appendChild(ctemp);
        ctemp.appendChild(createWithParam("label-decorator",
                                          "$Measure/label-decorator/grandtotal"));
        ctemp.appendChild(createWithParam("labelSet", "$Measure/decorator"));
        ctemp.appendChild(createWithParam("labelDecor",
                                          "$decoration/decorator"));
      }
    }

    Element row = createElement(TR);
    tbl.appendChild(row);

    int ccnt = mCubeModeler.getColLevelCount();

    // With column levels, the labels come from the MEASURE_LABEL loop, and the grand-total labels
    // go after it only for "after", otherwise before it.
    if (ccnt > 0) {
      Element forEach = makeForEachColumnLoop(ccnt, 1, "$C0/d0/d1",
                                              MEASURE_LABEL,
                                              REGULAR);

      if (ifTest != null) {
        if (total_col.equals("after")) {
          row.appendChild(forEach);
          row.appendChild(ifTest);
        } else {
          row.appendChild(ifTest);
          row.appendChild(forEach);
        }
      } else
        row.appendChild(forEach);
    } else {
      // Without column levels, a blank cell spanning the row-label columns is emitted only when
      // the root has no first-level members, followed by any grand-total labels.
      String testStr = "count(" + d0Path + "/d1)=0";
      Element ifTestForSpannedCell = createIf(testStr);

      ctemp2 = createCallTemplate("makeSpannedCell");
      ctemp2.appendChild(createWithParam("rspan", "'1'"));

      ctemp2.appendChild(createWithParam("cspan",
                                         "'" + getSpan(mNumRowLevels) +
                                         "'"));

      String pval = (mXslContext == HTML) ? "'C'" :
                    "$decoration/col-decorator/tile";
      ctemp2.appendChild(createWithParam("cls", pval));
      ctemp2.appendChild(createWithParam("field", "' '"));
      ctemp2.appendChild(createWithParam("decorator",
                                         "$decoration/decorator"));

      ifTestForSpannedCell.appendChild(ctemp2);
      row.appendChild(ifTestForSpannedCell);

      if (ifTest != null)
        row.appendChild(ifTest);
    }
  }

  // ----------------------------------------------------------------------------------
  protected void attachHeaderRows(Element tbl, int rcnt, int ccnt) {
    Element ctemp2 = null;
    Element row = null;
    Element ctemp = null;
    Element forEach = null;
    String sel = null;
    Element parent = null;
    Element ctemp3 = null;

    String c0 = "$" + TagDef.CCUBE[0];
    String d0Path = c0 + "/" + TagDef.D[0];
    String sel0 = d0Path + "/" + TagDef.D[1];

    //label column
    Element ifTest = null;

    // The grand-total column label spans every header row and one column per measure. It is placed
    // only on the first header row, before or after that row's loop according to total-column.
    Map attrs = mCubeModeler.getGlobalTotalColStyle();
    String total_col = (String)attrs.get("total-column");

    if (total_col != null && !total_col.equals("none")) {
      ifTest = createIf("count(" + d0Path + "/v)!=0");

      ctemp2 = createCallTemplate("makeSpannedCell");
      ifTest.appendChild(ctemp2);
      ctemp2.appendChild(createWithParam("rspan",
                                         "'" + getSpan(ccnt) + "'"));

      int numMeasures = mCubeModeler.getNumberOfMeasures();
      ctemp2.appendChild(createWithParam("cspan",
                                         "'" + getSpan(numMeasures) + "'"));

      String pval = (mXslContext == HTML) ? "'CL'" :
                    "$decoration/col-label-decorator/tile";
      ctemp2.appendChild(createWithParam("cls", pval));

      ctemp2.appendChild(createWithParam("field",
                                         c0 + "/" + "decorator/label"));

      ctemp2.appendChild(createWithParam("decorator",
                                         "$decoration/decorator"));
    }

    mCubeModeler.getNumberOfMeasures();
    
    // Builds one tr per column level. The first row opens with a corner cell spanning all header
    // rows (one more when a measure label row follows) and all row-label columns: ccnt=2 with 3
    // measures gives rspan '3'.
    for (int i = 1; i <= ccnt; i++) {
      row = createElement(TR);
      tbl.appendChild(row);

      sel = sel0;

      // From the second row on, first-level members without v are skipped. Their heading cell on
      // the first row already spans down through the remaining rows.
      if (i > 1)
        sel = sel + "[count(v)!=0]";

      // label column under the measure labels col
      if (i == 1) {
        ctemp = createCallTemplate("makeSpannedCell");
        row.appendChild(ctemp);

        int rspan =
          ccnt + (mCubeModeler.getNumberOfMeasures() < 2 ? 0 : 1);
        ctemp.appendChild(createWithParam("rspan",
                                          "'" + getSpan(rspan) + "'"));
        ctemp.appendChild(createWithParam("cspan",
                                          "'" + getSpan(rcnt) + "'"));

        String pval = (mXslContext == HTML) ? "'RC'" :
                      "$decoration/decorator/tile";
        ctemp.appendChild(createWithParam("cls", pval));
        ctemp.appendChild(createWithParam("field",
                                          "$model/decorator/label"));
        ctemp.appendChild(createWithParam("decorator",
                                          "$decoration/decorator"));

        if (ifTest != null && total_col.equals("before"))
          row.appendChild(ifTest);
      }

      forEach = createForEach(sel);
      row.appendChild(forEach);

      if (i == 1 && ifTest != null && total_col.equals("after"))
        row.appendChild(ifTest);

      //if last level then draw col value and make span
      //else make nested for-each loops
      parent = forEach;

      // Nests one for-each per level down to level i, filtering out value-less members above the
      // last. For i=3 the nesting is d1 filter, then D[2][count(v)!=0], then D[3].
      for (int j = 2; j <= i; j++) {

        if (j == i) {
          forEach = createForEach(TagDef.D[i]);
          parent.appendChild(forEach);
        } else {

          forEach = createForEach(TagDef.D[j] + "[count(v)!=0]");

          parent.appendChild(forEach);
          parent = forEach;
        }
      }

      // The last header row prints each member value spanning one column per measure. Higher rows
      // use the choose that handles subtotal headings.
      if (i == ccnt) {
        int numMeasures = mCubeModeler.getNumberOfMeasures();
        ctemp3 = createCallTemplate("makeSpannedCell");
        ctemp3.appendChild(createWithParam("rspan", "'1'"));

        ctemp3.appendChild(createWithParam("cspan",
                                           "'" + getSpan(numMeasures) + "'"));
        forEach.appendChild(ctemp3);

        String stURI = (mXslContext == HTML) ? ("'" +
          TagDef.CCUBE[i] + "'") : ("$" + TagDef.C_DECOR[i] + "/tile");
        ctemp3.appendChild(createWithParam("cls", stURI));

        ctemp3.appendChild(createWithParam("field", "v"));
        ctemp3.appendChild(createWithParam("decorator",
                                           "$" + TagDef.C_DECOR[i]));
      } else {
        forEach.appendChild(makeHeaderSectionChoose(i, ccnt));
      }
    }
  }

  //------------------------------------------------------------------------
  // make <col> elements (HTML)
  //------------------------------------------------------------------------
  protected void attachMeasureLabelWidths(Element parent, int measureLevel) {

    // Adds one width column per measure field entry, taking the grand-total, subtotal or plain
    // width by level. Without a field info map it adds a single default-width column, and only
    // when column levels exist.
    Map<Integer, XDOFieldInfo> fldInfoMap =
      this.mCubeModeler.getMeasureFieldInfoMap();

    int colCnt = this.mCubeModeler.getColLevelCount();

    if (fldInfoMap == null) {
      if (colCnt > 0) {
        String width =
          ((XslCrosstabModeler)this.mCubeModeler).getDefaultCellWidth();
        parent.appendChild(makeColumnWidth("1", width));
      }
    } else {
      for (Map.Entry<Integer, XDOFieldInfo> ent : fldInfoMap.entrySet()) {
        String width = null;

        if (measureLevel == XslCrosstabPresenter.MLGT) {
          width = ent.getValue().getGrandtotalProperty("width");
        } else if (measureLevel == XslCrosstabPresenter.MLST) {
          width = ent.getValue().getSubtotalProperty("width");
        } else {
          width = ent.getValue().getFieldWidthString();
        }
    
        parent.appendChild(makeColumnWidth("1", width));
      }
    }
  }

  // ------------------------------------------------------------------------------
  protected void prepareColumnWidths(Element tbl) {
    // Emits width columns in table column order. Row-label columns come first: one per row-section
    // entry with a 50px fallback, or one 120px column when there are none. The column area and the
    // grand-total widths follow.
    Map<Integer, Map<String, String>> sectMap = 
      this.mCubeModeler.getHeaderSectionPropertyMap("row-section");
                                                    
    List<String> rowWidthStrs = new ArrayList<String>();

    String defaultWidth = "120px";

    int rcnt = sectMap.size();

    // create colgroup for labels
    if (rcnt == 0) {
      // must be at least 1
      Element colgroup1 = makeColumnWidth("1", defaultWidth);
      tbl.appendChild(colgroup1);
      rowWidthStrs.add(defaultWidth);
    } else {

      for (int j = 0; j < rcnt; j++) {
        // Entries are read by keys 0..size-1, so the map must hold every such key. A missing key
        // gives null here and get("width") then throws.
        String widthStr = sectMap.get(new Integer(j)).get("width");

        if (widthStr == null || widthStr.length() == 0)
          widthStr = "50px";

        Element colgroup1 = makeColumnWidth("1", widthStr);
        tbl.appendChild(colgroup1);
        rowWidthStrs.add(widthStr);
      }
    }

    int minWidth = 100000;

    if (minWidth == 100000)
      minWidth = 25;

    int colLevelCnt = this.mCubeModeler.getColLevelCount();
    Element colgroup2 = null;

    if (colLevelCnt > 0) {
      String ctxRootName = "$C0/d0/d1";
      colgroup2 =
          makeForEachColumnLoop(colLevelCnt, 1, ctxRootName, 
                                MEASURE_WIDTH, 0);
    }

    String grandTotalProperty =
      this.mCubeModeler.getGlobalTotalColStyle().get("total-column");

    // Any total-column value other than "before" or "after", including null, leaves out the
    // grand-total widths.
    if (grandTotalProperty == null ||
        ( !"before".equals( grandTotalProperty) && !"after".equals( grandTotalProperty ) ) ) {
      if (colgroup2 != null)
        tbl.appendChild(colgroup2);
    } else if ("before".equals(grandTotalProperty)) {
      attachMeasureLabelWidths(tbl, MLGT);

      if (colgroup2 != null)
        tbl.appendChild(colgroup2);
    } else {
      if (colgroup2 != null)
        tbl.appendChild(colgroup2);

      attachMeasureLabelWidths(tbl, MLGT);
    }

    this.mCubeModeler.getRowLevelCount();
    int measureCnt = mCubeModeler.getMeasureCount();

    // With neither measures nor column levels, a single 120px column is added for the table body.
    if (measureCnt == 0 && colLevelCnt == 0) {
      Element colgroup1 = makeColumnWidth("1", defaultWidth);
      tbl.appendChild(colgroup1);
    }

  }


  // ------------------------------------------------------------------------------
  // Populate TABLE object
  // ------------------------------------------------------------------------------
  protected void populateTable(Element tableObject) {

    // Fills the table in document order. The grand-total row is built before the repeating body
    // rows and placed only once they exist.
    Element ct2 = null;

    int rowLoopCnt = this.mModeler.getRowLevelCount();
    int colLoopCnt = this.mModeler.getColLevelCount();
    int measureCnt = this.mModeler.getMeasureCount();
    tableObject.getChildNodes();

    // 1. CROSS-REFERENCE COLUMN HEADER ROWS
    attachHeaderRows(tableObject, rowLoopCnt, colLoopCnt);

    // 2. CROSS-REFERENCE, MULTIMEASURE ROW
    attachMultimeasureRow(tableObject);

    // 3. CROSS-REFERENCE, BODY TOTAL
    Element grandRowTotal = makeBodyTotalRow(rowLoopCnt, colLoopCnt);

    // 4. CROSS-REFERENCE BODY ROWS
    Element r = attachForEachRepeatingRow(tableObject, rowLoopCnt);

    // 5. PUT BODY TOTAL (IF DEFINED)
    Element elem = (Element)tableObject.getLastChild();
    String nm = (elem == null ? "" : elem.getTagName());
    Map attrs = mCubeModeler.getGlobalTotalRowStyle();
    String total_row = (String)attrs.get("total-row");

    // The total row goes ahead of the body loop only when the table ends in an xsl:for-each and
    // total-row is "before". In every other case it is appended at the end.
    if (("xsl:for-each".equals(nm)) && "before".equals(total_row))
      tableObject.insertBefore(grandRowTotal, elem);
    else
      tableObject.appendChild(grandRowTotal);

    // 6. ADD CELL VALUES
    if (rowLoopCnt > 1) {
      // Several row levels need the recursive choose. A single level gets one value cell, its row
      // total and the column section directly.
      r.appendChild(makeChooseSection(1, rowLoopCnt, colLoopCnt));
    } else {
      Element ct1 = createCallTemplate("makeCell");
      r.appendChild(ct1);

      String rStyleURI =
        (mXslContext == HTML) ? ("'" + TagDef.RCUBE[1] +
                                 "'") :
        ("$" + TagDef.R_DECOR[1] + "/tile");
      ct1.appendChild(createWithParam("cls", rStyleURI));
      ct1.appendChild(createWithParam("field",
                                      "$" + TagDef.RCUBE[1] + "/v"));

      ct1.appendChild(createWithParam("decorator",
                                      "$" + TagDef.R_DECOR[1]));

      // The row-total cell appears only when the column root has values.
      String d0Path = "$" + TagDef.CCUBE[0] + "/" + TagDef.D[0] + "/v";
      Element ifTest = createIf("count(" + d0Path + ")!=0");


      String rx = "$" + TagDef.RCUBE[1];

      if ((mXslContext == HTML) && (mXslContext == null)) {
        ct2 = createCallTemplate("makeTotalMeasureTemplate");
        ifTest.appendChild(ct2);

        for (int j = 1; j <= measureCnt; j++) {
          String decor = (measureCnt == 1) ? "$Measure/decorator" : "$Measure/decorator[" +
                         j + "]";
          String decorURI = decor + "/subtotal";

          String styleName = "style" + j;

          String clsURI = (mXslContext == HTML) ? TagDef.MSTCREF[j]
                                                : decorURI;
          ct2.appendChild(createWithParam(styleName, clsURI));
        }
      } else {
        ct2 = createCallTemplate("totalMeasureTemplate");
        ifTest.appendChild(ct2);
        ifTest.appendChild(ct2);
        ct2.appendChild(createWithParam("measure-decorator",
                                        "$Measure/decorator/grandtotal"));
      }

      ct2.appendChild(createWithParam("measure", "$Measure"));
      ct2.appendChild(createWithParam("measureArgv", rx + "//tr"));

      Element ct = null;

      if (colLoopCnt > 0) {
        ct = createCallTemplate("makeColumnSection");
        ct.appendChild(createWithParam("ModelContext", "$model-context"));
        ct.appendChild(createWithParam("RX", rx));

        for (int j = 1; j < colLoopCnt; j++) {
          ct.appendChild(createWithParam(TagDef.CP[j],
                                         "$" + TagDef.CP[j]));
        }
      }

      // With no column levels ct stays null, so prepareGrandColumnTotal places only the total
      // cell, and places nothing when total-column is null or "none".
      prepareGrandColumnTotal(r, ifTest, ct);
    }
  }

}
