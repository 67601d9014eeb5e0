/*
 * Shared base for visitors that build table-like output on top of a main visitor. The constructor
 * copies the main visitor's model manager, attribute flag and node factories, so any nodes it
 * creates belong to the same model. It also creates an xsl variable named ctxSet to serve as the
 * context variable. Generic nodes and plain documents are passed on to the main visitor, and chart
 * and label sub-nodes are only logged. makeRepeater builds an xsl for-each-group under the node on
 * top of the model manager's stack, and prepareRowGroupSection builds the fo:table-row holding the
 * spanning label cells for each row group level.
 */
package oracle.apps.xdo.template.online.engine.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.apps.xdo.template.online.model.chart.XDOImageSize;
import oracle.apps.xdo.template.online.model.dom.XDOBinding;
import oracle.apps.xdo.template.online.model.dom.XDOCell;
import oracle.apps.xdo.template.online.model.dom.XDORepeatWith;
import oracle.apps.xdo.template.online.model.shared.XDOColLabels;
import oracle.apps.xdo.template.online.model.shared.XDODataValues;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.shared.XDORowLabels;
import oracle.apps.xdo.template.online.model.util.NodeHelper;
import oracle.apps.xdo.template.online.model.util.RepeaterHelper;
import oracle.apps.xdo.template.online.model.util.TableHelper;
import oracle.apps.xdo.template.online.model.util.XDONodeInterface;

import org.w3c.dom.Document;

/**
 * The base helper class for tabular data element such as Table, Pivot Table etc
 */
public abstract class  XDODecorator extends XDOAbstractNodeVisitor {

    /**
     * Created in the constructor with name="ctxSet"; getContextVariableName reads the name back
     * from this element.
     */
    XDOElement mCtxVariable = null;
    /**
     * Stays null until setContextPath is called, and hasContextSet reports whether it has been
     * set.
     */
    String mCtxPath = null;

    /**
     * The main visitor; its model manager and factories are shared, and generic visits are
     * forwarded to it.
     */
    protected XDOAbstractNodeVisitor mVisitor;

    /**
     * Style, layout and format property names recognised on tabular elements, filled in by init.
     */
    protected Set<String> mPrpKeys;
    protected Set<String> mTblPrpKeys; //properties for table only

    /**
     * The size, margin and border keys only, a subset of mPrpKeys.
     */
    protected Set<String> mDecorPrpKeys;
    /**
     * Starts as true, but the constructor overwrites it with the main visitor's value.
     */
    protected boolean     bShowAttributes = true;
    protected static Logger sLog =
       XDOLoggerManager.getLogger("oracle.apps.xdo.template.online.engine.util");


    /**
     * The visitor must be non-null and already initialised, since all factories are read from it;
     * mXslNodeFactory has to be assigned before the context variable is created from it.
     */
    protected XDODecorator(XDOAbstractNodeVisitor visitor){
        mVisitor = visitor;
        mModelMgr = mVisitor.mModelMgr;
        bShowAttributes= mVisitor.bShowAttributes;
        mFoNodeFactory = mVisitor.mFoNodeFactory;
        mXslNodeFactory = mVisitor.mXslNodeFactory;
        mXDONodeFactory = mVisitor.mXDONodeFactory;
        mChartNodeFactory = mVisitor.mChartNodeFactory;
        mSharedNodeFactory = mVisitor.mSharedNodeFactory;


        String ctxVarName = "ctxSet";
        mCtxVariable = mXslNodeFactory.createElement("variable");
        mCtxVariable.setAttribute("name", ctxVarName);
        init();
    }


    public XDOElement getContextVariable(){
        return mCtxVariable;
    }


    public String getContextPath(){
        return mCtxPath;
    }

    protected String getContextVariableName(){
        return mCtxVariable.getAttribute("name");
    }

    public void setContextPath(String ctxPath){
        mCtxPath = ctxPath;
    }

    public boolean hasContextSet(){
        return mCtxPath != null;
    }

    /**
     * Returns the set itself rather than a copy, so callers that change it change this decorator's
     * keys.
     */
    public Set getPropertyKeys() {
        return mPrpKeys;
    }

    public Set getDecorationPropertyKeys(){
       return mDecorPrpKeys;
    }

    /**
     * mPrpKeys ends up with 21 distinct keys; mTblPrpKeys is copied only after every add, then
     * loses the three format keys, leaving 18.
     */
    private void init(){
      mPrpKeys = new HashSet<String>();
      mDecorPrpKeys = new HashSet<String>();

      mPrpKeys.add("font-family");
      mPrpKeys.add("font-size");
      mPrpKeys.add("font-weight");
      mPrpKeys.add("font-style");
      mPrpKeys.add("background-color");

      mPrpKeys.add("color");
      mPrpKeys.add("padding");
      mPrpKeys.add("color");
      mPrpKeys.add("text-decoration");

      mPrpKeys.add("width");
      mPrpKeys.add("height");
      mPrpKeys.add("margin");

      mPrpKeys.add("border-top");
      mPrpKeys.add("border-bottom");
      mPrpKeys.add("border-left");
      mPrpKeys.add("border-right");

      mDecorPrpKeys.add("width");
      mDecorPrpKeys.add("height");
      mDecorPrpKeys.add("margin");
      mDecorPrpKeys.add("border-top");
      mDecorPrpKeys.add("border-bottom");
      mDecorPrpKeys.add("border-left");
      mDecorPrpKeys.add("border-right");

      mPrpKeys.add("text-align");
      mPrpKeys.add("vertical-align");

      mPrpKeys.add("function");
      mPrpKeys.add("formatStyle");
      mPrpKeys.add("formatType");
      mPrpKeys.add("formatMask");

      mTblPrpKeys = new HashSet<String> ();
      mTblPrpKeys.addAll(mPrpKeys);

      mTblPrpKeys.remove("formatStyle");
      mTblPrpKeys.remove("formatType");
      mTblPrpKeys.remove("formatMask");
    }

    /**
     * Goes through the shared model manager's context, so it needs that context to be set.
     */
    public Map getParameterMap(){
        return mModelMgr.getContext().getParameterMap();
    }



    public XDOAbstractNodeVisitor getMainNodeVisitor(){
        return mVisitor;
    }

    /**
     * Generic nodes and documents are rendered by the main visitor's own logic rather than by the
     * decorator.
     */
    @Override
    public void visit(XDONodeInterface node) {
       mVisitor.visit(node);
    }

    @Override
    public void visit(Document node) {
       mVisitor.visit(node);
    }
    /**
     * These chart and label sub-nodes are only logged here and produce no output.
     */
    @Override
    public void visit(XDOCell node){
       sLog.warning("Visiting XDOCell at XDODecorator!");
    }
    public void visit(XDOImageSize node){
       sLog.warning("Visiting XDOImageSize at XDODecorator!");
    }

    @Override
    public void visit(XDORowLabels node) throws XDOEngineException {
       sLog.warning("Visiting XDORowLabels at XDODecorator!");
    }

    @Override
    public void visit(XDOColLabels node) throws XDOEngineException {
       sLog.warning("Visiting XDOColLabels at XDODecorator!");
    }

    @Override
    public void visit(XDODataValues node) throws XDOEngineException {
       sLog.warning("Visiting XDODataValues at XDODecorator!");
    }

    /**
     * Takes the parent from the top of the model manager's stack without removing it. That parent
     * must carry a NodeHelper as its user object, or the method returns null. A repeater is built
     * only when the node has a valid binding with a select and its group attribute is "true";
     * otherwise it logs and returns null. The new element is already appended to the parent when
     * it is returned.
     */
    public XDOElement makeRepeater(XDORepeatWith node) {
       XDOElement parent = (XDOElement) mModelMgr.peek();
       NodeHelper helper = (NodeHelper) parent.getUserObject();
       if (helper == null){
            sLog.severe("No parent has node helper!");
            return null;
       }

       XDOBinding bd = node.getValidBinding();
       String bindName = bd != null? bd.getAttribute("select") : null;
       String val = node.getAttribute("group");

        if (  (bindName != null) && "true".equals(val)) {
              String sortSel = bd.getAttribute("sorting");
              boolean bSort = sortSel != null && sortSel.equals("true");
              String  instruction;
              if (val.equals("true")){
                 instruction = "for-each-group";
              } else {
                 instruction = "for-each";
              }

              XDOElement feg = mXslNodeFactory.createElement(instruction);
              // The select is rewritten when it points back at an enclosing group. Inside a
              // repeater helper whose current path is "ROW" and whose variable is "g1", a select
              // of "ROW" becomes "$g1". With no helper, a select equal to the parent repeater path
              // becomes current-group().
              String repeatSel = node.getAttribute("select");
              String parentPath = getParentRepeaterPath();

              //if recursive rptWith selects the ancestor rpt
              RepeaterHelper rh = getRepeaterHelper();

              if (rh != null){
                 String cp = rh.getCurrentContextPath();
                 String cpVar = rh.getCurrentRepeaterVariable();

                 if (repeatSel.equals(cp)){
                    repeatSel  = "$" + cpVar;
                 }
              } else if (repeatSel.equals(parentPath)){
                 repeatSel = "current-group()";
              }

              // The end of the binding path, as computed by NodeHelper.getPathEnd, serves as both
              // the group-by key and the sort key.
              String leafName = NodeHelper.getPathEnd(bindName);
              feg.setAttribute("select", repeatSel);
              feg.setAttribute("group-by", leafName);
              // An xsl:sort child is added only when the binding's sorting attribute is "true".
              if (bSort){
                XDOElement s = mXslNodeFactory.createElement("sort");
                s.setAttribute("select",leafName);
                feg.appendChild(s);
              }

              parent.appendChild(feg);
              // The grouping attribute only produces a warning and does not change the repeater
              // that was built.
              String useCurrentGroup = bd.getAttribute("grouping");
              if (useCurrentGroup == null || useCurrentGroup.equals("false")){
                       sLog.warning("Not using group?");
              }
              // Giving the new repeater the same helper lets a nested makeRepeater find it when
              // this element is on top of the stack.
              feg.setUserObject(helper);
              return  feg;
          }

          sLog.severe("makeRepeater() for " + node.getNodeName() + " failed!");
          return null;
    }

    /**
     * Returns null after a warning and changes nothing.
     */
    public String completeRepeater(XDORepeatWith node, XDOElement repeater) {
       sLog.warning("Calling completeRepeater!");
       return null;
    }



    /**
     * Returns one fo:table-row holding a label cell for each row repeater level, with j running
     * from 1 to the number of levels. For each level it also appends a number(0) sum variable to
     * tBody and adds one list to spanList: span counts for non-leaf levels and an empty list for
     * the leaf. The rowSums and position and span variable arrays must cover every level.
     */
    public XDOElement prepareRowGroupSection(XDOElement tBody,
                                             TableHelper th,
                                             List<List<XDOElement>> spanList){

        XDOElement row = mFoNodeFactory.createElement("table-row");

        int rowLevels = th.getNumOfRowRepeaters();
        List<XDOElement>  repts = th.getRowRepeaters();
        String[] rowSpans = th.getRowSpans();
        String[] rowSums =  th.getRowSums();

        //one sum variable per row level, initialised to 0
        for (int k=0; k<rowLevels; k++){
           //vaiable for keeping total expr for each span cells
           XDOElement v0 = mXslNodeFactory.createVariableWithNameAndSelect(rowSums[k], "number(0)");
           tBody.appendChild(v0);
        }

        // j is 1-based: level j uses repeater j-1 and the posVar/rowSpan entries at j.
        for (int j=1; j<=rowLevels; j++){ //j-th row cell:label of j-th repeater
           XDOElement rowRepeater = th.getRowRepeatersAt(j-1);
           String groupBy = rowRepeater.getAttribute("group-by");

           //only do default sort for the leading level
           Object rh = getRepeaterHelper();
           // Only the first level gets a default sort, and only when the table has no sort info;
           // the flag tells whether a repeater helper exists.
           if ((j == 1) && ( ! th.hasSortInfo())){
                th.addDefaultSortElement(rowRepeater, (rh != null));
           }


           XDOElement cell = null;
           // Type 110 builds the cell from the j-th column and its ColumnInfo. Other types build a
           // complex cell, and type 120 styles it from its property map; other types log a warning
           // and keep the cell unstyled.
           if (th.getHelperType() == 110){
                XDOElement col = (XDOElement) th.getColumnList().get(j-1); //asume, j-th column
                TableHelper.ColumnInfo colInfo = th.getColumnInfo(j-1);
                cell = th.makeGroupCell(mFoNodeFactory, mXslNodeFactory, groupBy, col, colInfo);
           } else  {
              cell = th.makeComplexCell(mFoNodeFactory, mXslNodeFactory, groupBy, true);

              if (th.getHelperType() == 120 ) {
                 Map prpMap = th.getPropertyMapAt(j-1, true);
                 th.applyProperties(prpMap, cell);

              }else {
                 sLog.warning("Unsupported decorator type found!");
              }
          }

           XDOElement child = cell;

           // For type 110, testCnt is one more than the number of levels, so every level including
           // the leaf gets a span. Other types wrap only the levels above the leaf, so the leaf
           // cell has no span and no test.
           int testCnt =  rowLevels;
           String str = "";

           if (th.getHelperType() == 110 ){
              testCnt ++;
              //add a position test of the leaf level
              if (j <  rowLevels)
                  str = " and $" + th.getPosVarAt(rowLevels) + "=1";
           }

           // Worked example for type 110 with 3 levels, writing getPosVarAt(k) as Pk. At j=1 the
           // test is "$P1=1 and $P2=1 and $P3=1" and the span is {$ + getRowSpanAt(1)}. At the
           // leaf, j=3, the test is "$P3=1" and the span is {count(current-group())}.
           if (j <  testCnt){ //#-rows-spanned
               String spanCntVar ="{$"+
                           th.getRowSpanAt(j)
                                  +"}";

               if (j == rowLevels){//the leaf
                 spanCntVar ="{count(current-group())}";
               }

              String posStr = "$"+th.getPosVarAt(j) + "=1";

              for (int k=j+1; k<rowLevels; k++){
                  posStr += " and " + "$" + th.getPosVarAt(k) + "=1";
              }

              str = posStr + str;

              // The span is an attribute value template, and the xsl:if emits the cell only when
              // every tested position variable equals 1.
              cell.setAttribute("number-rows-spanned", spanCntVar);
              child = mXslNodeFactory.createIfElementWithTestAndChild(str, cell);
           }

           row.appendChild(child);
           // Non-leaf levels get span-count elements from the repeaters; the leaf gets an empty
           // list, so spanList gains exactly one entry per level.
           List<XDOElement> reptChildren = (j < rowLevels) ? th.getCellSpanCounts(repts,rowSpans, rowSums, j) : new ArrayList<XDOElement>();
           spanList.add(reptChildren);
        }
    return row;

    }

}
