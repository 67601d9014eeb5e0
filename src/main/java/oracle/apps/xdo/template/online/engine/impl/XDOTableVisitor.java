/*
 * Converts a table node of the template model into an XSL-FO table wrapped in XSL loop logic.
 * visit first has a TableHelper gather columns, header cells and row repeaters. It then builds the
 * header, chains the row repeaters, and (for helper type 110) emits a context variable, an
 * optional filtered tree copy, cumulative-sum resets and a for-each that holds the body cells.
 * Finally it hangs the repeater tree, with analytic sub-rows, under the table-body and visits
 * nested Row children. The inherited context path is read and rewritten along the way, so later
 * visitors see the changes.
 */
package oracle.apps.xdo.template.online.engine.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.engine.util.XDOAbstractNodeVisitor;
import oracle.apps.xdo.template.online.engine.util.XDODecorator;
import oracle.apps.xdo.template.online.model.dom.XDORepeatWith;
import oracle.apps.xdo.template.online.model.dom.XDORow;
import oracle.apps.xdo.template.online.model.dom.XDOTable;
import oracle.apps.xdo.template.online.model.fo.FoTableBody;
import oracle.apps.xdo.template.online.model.fo.FoTableHeader;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.BaseNodeHelper;
import oracle.apps.xdo.template.online.model.util.RepeaterHelper;
import oracle.apps.xdo.template.online.model.util.TableHelper;
import oracle.apps.xdo.template.online.model.util.XDODataUtility;
import oracle.apps.xdo.template.online.model.util.XDOModelStateManager;
import oracle.apps.xdo.template.online.model.xsl.XslForEach;
import oracle.apps.xdo.template.online.model.xsl.XslForEachGroup;
import oracle.apps.xdo.template.online.model.xsl.XslNodeFactory;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Takes table dom nodes and passes their information to appropriate
 * XSL/XSL:FO nodes.
 *
 * States and context-pathes are tracked internally and passed to appropriate
 * visitors.
 */

public class XDOTableVisitor extends XDODecorator {

    /**
     * Model state manager of the wrapped visitor; in the code shown it is read only in the
     * constructor, to reach the XSL node factory.
     */
    XDOModelStateManager mgr = null;
    /**
     * Cast from the manager's factory, so a manager returning another factory type makes the
     * constructor throw ClassCastException.
     */
    XslNodeFactory       mXslFacotry = null;

    public XDOTableVisitor(XDOAbstractNodeVisitor visitor) {
        super(visitor) ;
        mgr  = visitor.getModelStateManager() ;
        mXslFacotry = (XslNodeFactory) mgr.getXslNodeFactory() ;
    }

    /**
     * headCellList holds one list per column, each listing that column's header cells from top
     * level down; this transposes them into one list per level and emits one table-row per level.
     * For example, [[a1,a2],[b1,b2]] becomes rows (a1,b1) and (a2,b2), each cell built by
     * th.makeHeaderCell.
     */
    XDOElement makeTableHeader(List<List<XDOElement>> headCellList, TableHelper th) throws XDOEngineException {
        int      i,h;
        FoTableHeader tHeader;

        tHeader = (FoTableHeader) mFoNodeFactory.createElement("table-header");
        // The header carries the helper as its user object, the same way the body does further
        // down.
        tHeader.setUserObject (th);
        
        try {
            int                len       = headCellList.size();
            List< List < XDOElement >> cellList = new ArrayList < List < XDOElement>> ();

            // The level count comes from the first column alone. An empty headCellList, or a
            // column with more levels than the first, fails inside the try block. A column with
            // fewer levels leaves shorter rows.
            int rowLevelCnt = headCellList.get(0).size();
            for (i = 0; i < rowLevelCnt; i++)
                cellList.add(new ArrayList<XDOElement>() );

            // Transpose step: the h-th cell of every column is appended to level h's list, keeping
            // column order.
            for (int j = 0; j < len; j++) {
                List < XDOElement > li = headCellList.get(j);
                int         lsz = li.size();

                for (h = 0; h < lsz; h++) {
                    XDOElement elem    = li.get(h);
                    List < XDOElement > rowList = cellList.get(h);

                    rowList.add(elem);
                }
            }
            for (i = 0; i < rowLevelCnt; i++) {
                XDOElement row    = mFoNodeFactory.createElement("table-row");
                List         li   = cellList.get(i);
                int          lsz = li.size();
                for (h = 0; h < lsz; h++) {
                    XDOElement hdrCell     = (XDOElement) li.get(h);
                    XDOElement cell;
                    cell = th.makeHeaderCell(mFoNodeFactory,hdrCell);
                    row.appendChild(cell);
                }
                tHeader.appendChild(row);
            }
            return tHeader;
        } catch (Exception e) {
            sLog.warning("makeTableHeader call failed!");

            throw new XDOEngineException(e);
        }
    }

    /**
     * Builds the table into the model between preVisitProcess and postVisitProcess. The header
     * comes from processTableColumns, and the row repeaters are chained and registered with the
     * helper. The body is either the row prepared by prepareRowGroupSection or, for helper type
     * 110, a for-each over a context variable. Nested Row children are visited last, with the body
     * pushed as the current parent.
     */
    public void visit(XDOTable node)
        throws XDOEngineException
    {
        preVisitProcess(node);
        // The same XSL factory is passed for both constructor arguments.
        TableHelper th = new TableHelper(mXslNodeFactory,mXslNodeFactory);
        Map<String,String> fieldTypes =  mModelMgr.getFieldTypeMap();
        
        th.setFieldTypes(fieldTypes);
        XDOElement table = th.makeTable(mFoNodeFactory, mModelMgr);
        // Same getter as fieldTypes above; this map is what the context-variable initializations
        // receive.
        Map<String,String> fieldTypeMap =  mModelMgr.getFieldTypeMap();
        th.applyDecorProperties(node, table);

        // Top of the model stack is the element being built into; its enclosing loop decides
        // between group and for-each handling.
        XDOElement parent = (XDOElement)mModelMgr.peek() ;
        
        RepeaterHelper rh = getRepeaterHelper() ;
        th.setRepeaterHelper(rh);
        
        // Captured before anything below changes the context, so later branches compare against
        // the state the table was entered with.
        String contextPath = (rh != null ) ? rh.getCurrentContextPath() : null;
        String repeaterVar = (rh != null ) ?  rh.getCurrentRepeaterVariable() : null ;
        
        // get enclosing loop
        XDOElement loop = getParentLoopContext(parent) ;
        
        //check if parent is group, if so leave context path as it is
        //else reset the context variable to indicate an upward move 
        // context path reduction in this case is taken care of by current-group()
        List colList = new ArrayList();
        List<List < XDOElement>> headCellList = new ArrayList<List<XDOElement>>();
        List rowRepts = new ArrayList();

        th.processTableColumns(node,mFoNodeFactory,colList,headCellList,rowRepts) ;
        boolean bIsGroup = loop instanceof XslForEachGroup;

        th.setGroupContext( bIsGroup ? (XslForEachGroup) loop : null);
        // Only non-empty paths are reduced, via BaseNodeHelper.parentPath.
        if (!bIsGroup  && contextPath != null && contextPath.length() > 0)
            setContextPath( BaseNodeHelper.parentPath(contextPath));

        th.setColumnList(colList);

        // A header failure is logged and printed but not rethrown, so the table is still built,
        // just without a header.
        try {
            table.appendChild(makeTableHeader(headCellList,th));
        } catch (XDOEngineException e) {
            sLog.warning("Internal Exception is caught when visiting table!");
            e.printStackTrace();
        }
        Iterator it = rowRepts.iterator();
        int      rowGrpCnt = rowRepts.size();
        // One row level per row repeater; this count also decides later whether the body loop
        // iterates $ctxSet directly.
        th.setRowLevelCnt(rowGrpCnt);
        int index = 0;

        // For each repeater, the first Row child of the repeater (or, failing that, of its parent
        // column cell) is registered as that level's analytic row. The repeater is then built and
        // its sort registered at the same index.
        while (it.hasNext()) {
            XDOElement e     = (XDOElement) it.next();
            NodeList   subs = e.getChildrenByTagName("Row");

            if ((subs != null) && (subs.getLength() > 0)) {
                XDOElement sub;

                sub = (XDOElement) subs.item(0);
                th.addAnalyticRow(index, sub);
            } else {
                // Fallback: the analytic Row may sit on the enclosing column cell instead of the
                // repeater itself.
                XDOElement columnCell = (XDOElement) e.getParentNode();

                subs = columnCell.getChildrenByTagName("Row");
                if ((subs != null) && (subs.getLength() > 0)) {
                    XDOElement sub;

                    sub = (XDOElement) subs.item(0);
                    th.addAnalyticRow(index, sub);
                }
            }

            XDOElement r = createRepeater((XDORepeatWith) e, th);

            th.addSortElement(r, index);
            th.appendRowRepeater(r);
            // Only the first repeater is rebound to iterate $ctxSet. Its former select becomes the
            // new context path, and if that select starts with "$" plus the current repeater
            // variable, the variable is swapped for the current context path. Example: variable
            // "g1", context "/DATA/G1", select "$g1/ROW" gives tmp "g1", so the path becomes
            // "/DATA/G1/ROW".
            if (index == 0) {
                // determine the variable that we need to set context for.
                String ctxVarName = r.getAttribute("select");
                // Keeps the untouched select for initContextVariable, since ctxVarName may be
                // rewritten.
                String vname = r.getAttribute("select");
                String currCtx = "$ctxSet";
                r.setAttribute("select",currCtx);
                if ((ctxVarName != null) && (ctxVarName.length() > 0) && (ctxVarName.charAt(0) == '$') && (rh != null)) {
                    String ctxPath = rh.getCurrentContextPath();
                    String varPath = rh.getCurrentRepeaterVariable();
                    int len = varPath.length();

                    // The length guard keeps substring(1, len+1) in range; shorter selects give ""
                    // and never match.
                    String tmp = (ctxVarName.length() > len) ? ctxVarName.substring(1, len + 1) : "";
                    if (varPath.equals(tmp))
                        ctxVarName = ctxPath + ctxVarName.substring(len + 1);
                }

                setContextPath(ctxVarName);
                XDOElement ctxVar = getContextVariable();
                th.initContextVariable(ctxVar,vname,node,fieldTypeMap);
                // Records that the resolved context path is now reachable as $ctxSet.
                th.addCtxVar(ctxVarName,currCtx);
            }

            index++;
        }

        // body construction
        // the bottomline of that is either group or a for-each loop

        FoTableBody tBody= (FoTableBody) mFoNodeFactory.createElement("table-body");
        // The body carries the helper as its user object, like the header.
        tBody.setUserObject (th);
        table.appendChild(tBody);
        
        // Read after the repeater loop so it reflects any context set for the first repeater.
        XDOElement  ctxVar = getContextVariable(); 

        List<List<XDOElement>>  spanList = new ArrayList<List<XDOElement>>() ;

        // The prepared row is the leaf by default; the type-110 branch replaces the leaf with a
        // for-each that contains this row.
        XDOElement row       = prepareRowGroupSection(tBody,th,spanList) ;
        XDOElement leaf = row ;
        
        int len = colList.size();

        // Only when the helper reports type 110 is a detail loop with a context variable built
        // here; otherwise the row repeater tree ends in the prepared row.
        if (th.getHelperType() == 110) {
            // ind is the number of row repeaters; zero means a flat table with no grouping levels.
            int ind =rowRepts.size();
            String currentLoop = "current-group()";
            String path = null;

            // initialize current loop value

                if (ind == 0) {
                    // get column cell of the current path
                    XDOElement col0 = (XDOElement) colList.get(0);
                    // With no row repeaters, the loop path is the parent of the first column's
                    // first Field. For example, field "/DATA/G/AMT" gives "/DATA/G". This needs at
                    // least one column with a Field child.
                    NodeList nodeList = col0.getChildrenByTagName("Field"); // load the field
                    XDOElement fld = (XDOElement) nodeList.item(0);
                    path = fld.getText();
                    currentLoop = BaseNodeHelper.parentPath(path);
                }
            // Inside a group, the loop is expressed relative to the group via makeContextPath.
            if (bIsGroup && loop != null) { // check if it is concretely group or not to know if current-group or for-each

                String contextStr = null ; 
                
                contextStr = makeContextPath( (XslForEachGroup) loop,currentLoop) ;
            
                String currVar = contextStr;

            
                if (rh != null) {
                    String tmpStr     = null;
                    String path1      = rh.getCurrentContextPath();
                    String repeaterVarName = rh.getCurrentRepeaterVariable();

                    // The containment difference is computed only when both the repeater's path
                    // and variable are non-empty; otherwise currVar stays the group-based path.
                    if ((path1 != null) && (repeaterVarName != null) &&
                        (path1.length() > 0) &&
                        (repeaterVarName.length() > 0))
                        tmpStr = th.pathContainmentDifference(currentLoop,path1);
                    // The difference, minus its first character, is appended to the repeater
                    // variable. For example, variable "g1" and difference "/ROW" give "$g1/ROW"; a
                    // one-character difference gives just "$g1".
                    if (tmpStr != null) {
                        if (tmpStr.length() > 1)
                            currVar = '$'+ repeaterVarName+'/'+tmpStr.substring(1);
                        else
                            currVar = '$'+ repeaterVarName;
                    }
                    // Only the first table to set a context does so. For an absolute path, the
                    // part shared with the last binding is removed, and a remainder starting with
                    // "/" is made relative as "./…".
                    if (!hasContextSet()) {

                        RepeaterHelper rh0 = getRepeaterHelper();

                        if ((rh0!=null) && (!currVar.startsWith("$"))) {
                            String lastBinding = rh0.getLastBinding();
                            String pathIntersect =
                                BaseNodeHelper.pathIntersect(lastBinding,currVar);
                            String leaf0 =
                                BaseNodeHelper.pathMinus(currVar,pathIntersect);
                            if ((leaf0!=null)&&(leaf0.startsWith("/")))
                                    currVar="./"+leaf0;
                        }

                        th.initContextVariable(getContextVariable(),currVar,node,fieldTypeMap);
                        setContextPath(currVar);
                    }
                }
            } else if (loop != null) { // therefore not a group

                // For-each case: the enclosing loop's context path is mapped to its repeater
                // variable so paths inside the table can be rewritten against it.
                XslForEach forEach = (XslForEach)loop;

                if (contextPath != null && repeaterVar != null) {
                    th.addCtxVar(contextPath, repeaterVar);
                }
                String sel =forEach.getAttribute("select");

                // If the loop path is longer than the for-each select, only the part below the
                // select is kept.
                if (currentLoop.length()>sel.length())
                    currentLoop = th.pathContainmentDifference(currentLoop,sel);
                else { // this kind of a table will be a problem
                    // reduce contextPath 
                    sLog.warning("Please use grouping features for performance!");

                    // Otherwise the context path and select are compared in both directions, and
                    // argPath1 records whichever contains the other. If the difference, past its
                    // first two characters, equals that path's last step, the variable selects
                    // "$var/parent::*"; else the difference minus its first character is appended
                    // to "$var".
                    String repeaterVarName = rh.getCurrentRepeaterVariable();
                    String currPath = getContextPath();
                    String argPath1 = currPath;
                    String diff =  ((currPath != null) && (sel != null) ) ? th.pathContainmentDifference(currPath,sel) : null;
                    if ((diff==null) && (currPath != null) && (sel != null) ) {
                        diff = th.pathContainmentDifference(sel,currPath);
                        argPath1 = sel;
                    }
                    if (diff != null) {
                        // replace select
                        String pnt = BaseNodeHelper.getPathEnd(argPath1);
                        String selectValue = '$'+ repeaterVarName ;
                        if (pnt.equals(diff.substring(2,diff.length()-0)))
                            selectValue+="/parent::*";
                        else
                            selectValue += diff.substring(1,diff.length()-0); // take the var and go back
                        ctxVar.setAttribute("select",selectValue);
                    }
                }
            }
            String currentLoopSave = null;
            // A node filter becomes a predicate. For example, filter "AMT>0" turns
            // "current-group()" into "current-group()[AMT>0]".
            String filter = th.getNodeFilter();
            if ((filter != null) && (filter.length() > 0)) {
                currentLoop += ("[" + filter + "]"); // append the node filter to the current loop
            }

            // The context variable is placed just before the body. Its current name is recorded
            // before a predicate may rename it below.
            table.insertBefore(ctxVar,tBody); // always 
            th.setCurrCtxStr(ctxVar.getAttribute("name"));
            // With a context already set and no row repeaters, the loop iterates the variable
            // itself, and the earlier loop expression is kept to fill the variable's select.
            if ( hasContextSet() && rowGrpCnt==0) {
                currentLoopSave = currentLoop; //prepare predicate
                currentLoop = '$'+ctxVar.getAttribute("name");

            }
            // The select is settled three ways: from the saved loop expression if empty, from the
            // loop expression when no context is set, or from the measure fields when it is still
            // empty.
            String sel = ctxVar.getAttribute("select");

            if (currentLoopSave!=null) {
                if ((sel ==null) || (sel.length()==0)) {
                    ctxVar.setAttribute("select", currentLoopSave);
                    sel = currentLoopSave;
                }
            } else if (! hasContextSet()) {
                ctxVar.setAttribute("select",currentLoop);
                 sel = currentLoop;
            }  else if ((sel ==null) || (sel.length()==0))  {
                // All measure field paths are folded into their common path; flds must be
                // non-empty for it0.next(). If intersecting with the last binding gives the
                // binding itself, descendants are selected by the common path's last step
                // (".//NAME" style); otherwise ".".
                RepeaterHelper hp = getRepeaterHelper();
                if (hp != null) {
                    String bind = hp.getLastBinding();
                    Map<Integer,String> flds = th.getMeasureFields();

                    Iterator<String> it0 = flds.values().iterator();
                    String path1 = it0.next();
                    while(it0.hasNext()) {
                        String path2 =it0.next();
                        path1 = BaseNodeHelper.pathIntersect(path1,path2);
                    }
                    String intersect = BaseNodeHelper.pathIntersect(path1,bind);
                    if (bind.equals(intersect)) {
                        sel = ".//"+BaseNodeHelper.getPathEnd(path1);
                    } else {
                        sel=".";
                    }
                }
            }

            // A table-level node filter is always appended as a predicate to the chosen select;
            // without one, the select is only filled in if still empty.
            String filterStr = BaseNodeHelper.getNodeFilterString(node,fieldTypes);
            if ((filterStr != null)&& (filterStr.length()>0) ) {  // either append 
                ctxVar.setAttribute("select",sel+'['+filterStr+']');
            } else {
                String selected = ctxVar.getAttribute("select");
                    if (( (selected==null) || (selected.length()==0) ) && (sel != null) && (sel.length()>0) ) 
                ctxVar.setAttribute("select", sel);
            }

            

// Without row repeaters, the body loop always iterates the context variable.
if (rowGrpCnt==0)currentLoop = "$ctxSet" ;
                XDOTable tbl = node ;
            // From here the leaf is this for-each, which the repeater tree ends in.
            leaf = mXslNodeFactory.createElementWithSelect("for-each",currentLoop);
            String sortOrder = tbl.getSortDirection() ;
            
            // Sorting is emitted only for a non-empty direction, taking field and data type from
            // the table node.
            if (sortOrder != null && sortOrder.length()>0) {
                XDOElement sort = mXslNodeFactory.createElement("sort") ;
                
                    sort.setAttribute("select", tbl.getSortField());
                    sort.setAttribute("order", sortOrder);
                    sort.setAttribute("data-type", tbl.getSortType());

                leaf.appendChild(sort);
            }
            
            String tblPredicate = tbl.getPredicate() ;
            
            boolean bHasPredicate = tblPredicate != null && tblPredicate.length() > 0;

            // With a predicate, the original variable becomes ctxSet0. A treeCopy variable then
            // loops it (with the same sort) and emits one "tuple" per node passing the predicate,
            // each copying the node's child elements by name and string value. A new ctxSet
            // selects "$treeCopy/tuple", so the body loop sees only filtered, sorted rows.
            String ctxBase = bHasPredicate ? "ctxSet0" : "ctxSet" ;
            ctxVar.setAttribute("name",ctxBase) ;
            
            if ( bHasPredicate) {
                String treeCopy = "treeCopy" ;
                XMLElement treeVar = mXslNodeFactory.createElement("variable") ;

                treeVar.setAttribute("name",treeCopy) ;
                XMLElement forEachElem =  mXslNodeFactory.createElementWithSelect("for-each","$"+ctxBase) ;
                treeVar.appendChild(forEachElem) ;
                if (sortOrder != null && sortOrder.length()>0) {
                    XDOElement sort = mXslNodeFactory.createElement("sort") ;
                    
                        sort.setAttribute("select", tbl.getSortField());
                        sort.setAttribute("order", sortOrder);
                        sort.setAttribute("data-type", tbl.getSortType());
                    
                    forEachElem.appendChild(sort);
                }

                // The tuple is a literal result element created on the XSL document itself rather
                // than through the factory.
                XMLDocument doc = mXslNodeFactory.getDocumentNode() ;
                
                XMLElement tuple  = (XMLElement) doc.createElement("tuple") ;
                
                XMLElement ifElem = mXslNodeFactory.createIfElementWithTestAndChild(tblPredicate,tuple) ;
                
                forEachElem.appendChild(ifElem) ;
                
                XMLElement innerForEach = mXslNodeFactory.createElementWithSelect("for-each","*") ;
                
                tuple.appendChild(innerForEach) ;
                
                XMLElement elem = mXslNodeFactory.createElement("element") ;
                
                elem.setAttribute("name","{name(.)}") ;
                
                tuple.appendChild(elem) ;
                XMLElement valueOf = mXslNodeFactory.createElement("value-of") ;
                valueOf.setAttribute("select",".") ;
                elem.appendChild(valueOf) ;
                
                // DOM appendChild moves elem out of tuple, so the final shape is tuple >
                // for-each(*) > element > value-of.
                innerForEach.appendChild(elem);
                
                table.insertBefore(treeVar,tBody) ;
                
                // newVar is inserted after treeVar and before the body, so ctxSet is declared
                // after the variable it reads.
                String treeSelect = "$"+treeCopy+"/"+"tuple" ;

                XMLElement newVar = mXslNodeFactory.createAttributedVariable("ctxSet",treeSelect) ;
                
                table.insertBefore(newVar,tBody) ;
                
            }
            // initialize cumsum vars
            // so we always set this to 0
            XDOElement root = mVisitor.getRootNode() ;
            root.getFirstChild() ;
            
            // Cumulative sums whose scope level equals the current number of repeat sections
            // belong to this table and are reset below.
            int startIndex = mVisitor.getNumberOfRepeatSections();
            List<String> currentCumsumVars = new ArrayList<String>();
            for (int j = 0; j < len; j++) {
                Integer ci = new Integer(j);
                
                TableHelper.ColumnInfo colInfo = th.getColumnInfo(ci) ;
                
                if (colInfo.hasCumSum()) {
                    XDODataUtility du = colInfo.getDataUtility() ;
                    int scp = du.getCumSumScopeLevel();
                    
                    if ( scp == startIndex ) // this definitely is variable at current scope
                        currentCumsumVars.add(du.getCumsumVarName());

                    String cumVarName = du.getCumsumVarName();

                    mXslNodeFactory.createAttributedVariable(cumVarName, "number(0)");
                }
            }
            // Each such variable gets an xdoxslt:set_variable call to '0' before the body, so its
            // running total starts fresh for this table.
            for (String fldVar:currentCumsumVars) {
                        String setVarExpr = "xdoxslt:set_variable($_XDOCTX,'" + fldVar + "', '0')";

                        XDOElement dummy = mXslNodeFactory.createElementWithSelect("value-of", setVarExpr);
                table.insertBefore(dummy, tBody);
            }

            // insert for-each sort logic
            th.addForEachSortElements(leaf,tbl.getSortField()) ;
        
            // process cell

            XMLElement rowParent = leaf;
            
            // When a conditional formatting variable exists, it is declared first in the loop, so
            // every cell below can read $rowRuleSet.
            XMLElement rvar = th.makeConditionalFormattingVariable(node, fieldTypes);

            if (rvar != null) { // calculate the attributes
                rowParent.appendChild(rvar);
            }

            //if current position var is needed it should be done there
            if (ind > 0) {
                // With row repeaters, a position variable named for this level captures position()
                // inside the loop.
                String posStr = th.getPosVarAt(ind);

                XDOElement positionVar =
                    mXslNodeFactory.createElementWithSelect("variable",
                                                            "position()");

                positionVar.setAttribute("name", posStr);
                rowParent.appendChild(positionVar);
            }
            
            // The row follows the variables, so they are in scope for its cells.
            rowParent.appendChild(row);
            int start = rowRepts.size();
            // Columns before index rowRepts.size() belong to row repeaters and get no body cell
            // here. For example, 2 repeaters and 5 columns yield cells for columns 2–4.
            for (int j = start; j < len; j++) {
                XDOElement           col     = (XDOElement) colList.get(j);
                TableHelper.ColumnInfo colInfo = th.getColumnInfo(j) ;
                
                
                String bgcolor = th.getAltRowColor();

                // Alternating colour is stored as a rule on the column info: a background-color
                // attribute emitted when position() mod 2 = 0, i.e. on every even row.
                if (bgcolor != null && bgcolor.length() > 0) {
                    Element attrColor =
                        mXslNodeFactory.createElement("attribute");
                    attrColor.setAttribute("name","background-color");

                    Element valOf =
                        mXslNodeFactory.createValueOfElement("'" + bgcolor +
                                                             "'",false);

                    attrColor.appendChild(valOf);

                    XMLElement testIf =
                        mXslNodeFactory.createIfElementWithTestAndChild("position() mod 2 = 0",
                                                                        attrColor);
                    colInfo.setAltRowColorRule(testIf);
                }

                // Cells start with an attribute loop when rules exist, inserted before the first
                // child because XSLT attributes must be added before any child content.
                XDOElement cell = th.makeBodyCell(mFoNodeFactory,mXslNodeFactory,col,colInfo);
                if ( rvar != null ) {

                    Node firstNode = cell.getFirstChild();

                    XMLElement forEach = mXslNodeFactory.createElementWithSelect("for-each", "$rowRuleSet/property");
                    XMLElement attrElem = mXslNodeFactory.createElement("attribute");

                    attrElem.setAttribute("name", "{@name}");
                    forEach.appendChild(attrElem);

                    attrElem.appendChild(mXslNodeFactory.createValueOfElement("@value", false));

                    cell.insertBefore(forEach, firstNode);
                }

                row.appendChild(cell);
            }
        }
        // The repeater tree is rebuilt to end in the leaf (the for-each or the plain row) and is
        // then the only tree put in the body.
        XDOElement repeaterRoot = th.getRowRepeaterTreeWithNewLeaf(leaf,spanList) ;
        processAnalyticSubRows(repeaterRoot,th) ;

            tBody.appendChild(repeaterRoot);
        
        // now we have to process table rows, which is done in a little bit different fashion.
            NodeList nodelist = node.getChildrenByTagName("Row");
            // Nested Row children are visited with the body pushed, so their output lands in it;
            // the pop restores the previous parent.
            int      cnt = nodelist.getLength();
            if (cnt > 0) {
                mModelMgr.push(tBody);
                for (int h = 0; h < cnt; h++) {
                    XDORow trow = (XDORow) nodelist.item(h);

                    ((XDONodeVisitor) mVisitor).visit(trow);
                }
                mModelMgr.pop();
            }

        // release tablehelper

            th.releaseTable(mModelMgr);
            
            // Closes the visit that preVisitProcess opened at the start.
            postVisitProcess(node);
    }   
        // attach analytic sub-rows at each row repeater level
    void processAnalyticSubRows(XDOElement reptRoot, TableHelper th) {
        // Walks down the repeater tree one level per row repeater, following the last
        // xsl:for-each-group child. Each level with an analytic row gets a table-row appended to
        // the current parent. If a level has no nested group, later sub-rows are appended to the
        // same element.
        int levelCnt = th.getRowRepeaters().size(); 
        XDOElement rept =  reptRoot;
        XDOElement parent = reptRoot;
        int i;
        
        for (i = 0; i < levelCnt; i++) {
            XDOElement subRow = th.getAnalyticRow(i) ;
            
            if (subRow != null) {
                XDOElement row = mFoNodeFactory.createElement("table-row");
                row.setUserObject(th);
                th.processAnalyticRow(mFoNodeFactory,mXslNodeFactory,subRow,row,i,null) ;
                parent.appendChild(row);
            }
            NodeList nodes = rept.getChildrenByTagName("xsl:for-each-group");
            
            int cnt = nodes.getLength();
                           
            if (cnt > 0) {
                // The last matching child is taken, so the descent follows the last sibling group
                // at each level.
                rept = (XDOElement) nodes.item(cnt-1);
                parent = rept ;
            }
        }
    }
}
