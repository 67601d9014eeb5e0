/*
 * Turns a crosstab model node into an XSL-FO table with embedded XSL that groups data at transform
 * time. visit(XDOCrosstab) runs the pipeline in a fixed order: collect the children, visit each
 * column and row label to register repeaters, emit table columns and the header, then visit the
 * data values to build the body. The label and data-value visits find their CrosstabHelper as the
 * user object of the element on top of mModelMgr's stack. Fields set during the crosstab visit
 * (mCtxVar, mMeasureProperties, bValidMeasure, mRowDF, mColDF) are read by the later visits, so
 * they depend on that order.
 */
package oracle.apps.xdo.template.online.engine.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.engine.util.XDOAbstractNodeVisitor;
import oracle.apps.xdo.template.online.engine.util.XDODecorator;
import oracle.apps.xdo.template.online.model.api.XDOReportContext;
import oracle.apps.xdo.template.online.model.dom.XDOCrosstab;
import oracle.apps.xdo.template.online.model.dom.XDOField;
import oracle.apps.xdo.template.online.model.dom.XDOProperty;
import oracle.apps.xdo.template.online.model.dom.XDORepeatWith;
import oracle.apps.xdo.template.online.model.fo.FoTableBody;
import oracle.apps.xdo.template.online.model.fo.FoTableColumn;
import oracle.apps.xdo.template.online.model.fo.FoTableHeader;
import oracle.apps.xdo.template.online.model.fo.FoTableRow;
import oracle.apps.xdo.template.online.model.shared.XDOColLabels;
import oracle.apps.xdo.template.online.model.shared.XDODataValues;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.shared.XDORowData;
import oracle.apps.xdo.template.online.model.shared.XDORowLabels;
import oracle.apps.xdo.template.online.model.util.BaseNodeHelper;
import oracle.apps.xdo.template.online.model.util.CrosstabHelper;
import oracle.apps.xdo.template.online.model.util.NodeHelper;
import oracle.apps.xdo.template.online.model.util.RepeaterHelper;
import oracle.apps.xdo.template.online.model.util.XDODataUtility;
import oracle.apps.xdo.template.online.model.util.XDOModelStateManager;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XDOCrosstabVisitor extends XDODecorator
{
  String mDefaultWidth = "100.0px";
  XDODataUtility mColDF = null;
  XDODataUtility mRowDF = null;
  XDODataUtility mMeasureDF = null;
  XDOElement mCtxVar = null;
  private boolean bValidMeasure = false;
  /**
   * Key/value pairs from the first RowData's Property children and from global Property children
   * of the crosstab; a later pair with the same key overwrites an earlier one.
   */
  private Map mMeasureProperties = new HashMap();
  /**
   * Fallback colours and font size, used for the corner and Totals cells when no row or column
   * formatting exists.
   */
  private Map mDefaultProperties = new HashMap();

  public XDOCrosstabVisitor( XDOAbstractNodeVisitor visitor )
  {
    super( visitor );
    mDefaultProperties.put("background-color", "#E4EAF4");
    mDefaultProperties.put("font-size", "8pt");
    mDefaultProperties.put("color", "#000000");
  }

  /**
   * Walks the crosstab's direct element children. Valid column labels go into colList, and valid
   * row labels go into rowList with their widths recorded. Any other element is logged, and
   * Property elements among them are merged into mMeasureProperties. Returns the DataValues child
   * (the last one if several), or null if there is none.
   */
  private XDODataValues collectCrosstabData( XDOCrosstab node, CrosstabHelper th, List colList, List rowList, List measureList )
  {
    Node child = node.getFirstChild( );
    XDODataValues dataVals = null;
    XDOElement elem = null;

    try {
    	while( child != null)
    	{
    		if(  child.getNodeType( ) == Node.ELEMENT_NODE )
    		{
    			String nodeName = child.getNodeName( );
    			if( nodeName.equals( "Column" ) )
    			{
    				Node n = null;
    				// If populating the dimension or finding ColLabels throws, n stays null, so
    				// this Column is skipped with only a warning.
    				try {
    					th.populateDimensionInfo( (XDOElement) child );
    					n = super.getFirstChildByName( child, "ColLabels" );
    				} catch ( XDOEngineException e ) {
    					sLog.warning(  "No valid column exists!" );
    				}
    				// Scans forward from the first ColLabels through every later sibling; other
    				// node types and invalid labels are dropped.
    				while( n != null )
    				{
    					if( n instanceof XDOColLabels )
    					{
    						elem = ( XDOElement )n;
    						if( BaseNodeHelper.isValidMatrixItem(  elem ) ) {
    							th.initProperties(  20, mPrpKeys, elem );
    							colList.add( n );
    						}
    					}
    					n = n.getNextSibling( );
    				}
    			}
    			else if( nodeName.equals( "Row" ) )
    			{
    				Node n = null;
    				try {
    					th.populateDimensionInfo( (XDOElement) child );
    					n = super.getFirstChildByName( child, "RowLabels" );
    				} catch ( XDOEngineException e ) {
    					sLog.warning(  "No valid row exists!" );
    				}
    				while( n != null )
    				{
    					if( n instanceof XDORowLabels )
    					{
    						elem = ( XDOElement )n;
    						if( BaseNodeHelper.isValidMatrixItem(  elem ) ) {
    							th.initProperties(  10, mPrpKeys, elem );
    							String width = CrosstabHelper.getPropertyValue( elem, "width" );
    							th.addRowLabelWidth( width );
    							rowList.add( n );
    							th.setHasValidRows( true );
    						}
    					}
    					n = n.getNextSibling( );
    				}
    			}
    			else if( nodeName.equals( "DataValues" ) )
    			{
    				boolean b;
    				dataVals = (XDODataValues)child;
    				th.populateMeasureInfo( dataVals );
    				b = BaseNodeHelper.isValidMatrixItem(  dataVals );
    				// Only a valid DataValues adds its first RowData to measureList, but the
    				// RowData properties and field below are read either way.
    				if( b ) {
    					th.initProperties(  30, mPrpKeys, dataVals );
    					NodeList nlist = dataVals.getChildrenByTagName( "RowData" );
    					if(  (nlist != null) && (nlist.getLength() > 0) )
    						measureList.add(  nlist.item(0) );
    				}
    				NodeList chds = dataVals.getChildrenByTagName("RowData");
    				if(  (chds != null) && (chds.item(0) instanceof XDORowData) )
    				{
    					XMLElement elm = (XMLElement)chds.item( 0 );
    					NodeList prps = elm.getChildrenByTagName( "Property" );
    					int len = prps.getLength();
    					for(int j=0; j < len; j++) {
    						XMLElement prp = (XMLElement)prps.item( j );
    						String k = prp.getAttribute("key");
    						String v = prp.getAttribute("value");
    						mMeasureProperties.put( k, v );
    					}
    					NodeList flds = elm.getChildrenByTagName("Field");
    					if(  (flds != null) && (flds.item(0) instanceof XDOField) )
    					{
    						String fld = ((XMLElement)flds.item(0)).getText();
    						// The flag is only ever set here and is never cleared, so it stays
    						// true for this visitor once any crosstab has a non-empty measure
    						// field.
    						if( (fld != null) && (fld.length() > 0) )
    							bValidMeasure = true;
    					}
    				}
    			}
    			else
    			{
    				if( child instanceof XDOProperty) {
    					XDOProperty prp = (XDOProperty)child;
    					String k = prp.getAttribute("key");
    					String v = prp.getAttribute("value");
    					mMeasureProperties.put( k, v );
    				}
    				sLog.warning(  "Crosstab has global child of " + nodeName );
    			}
    		}
    		child = child.getNextSibling( );
    	}
    	// a valid measure without an explicit function defaults to sum
    	if( this.bValidMeasure ) {
    		String func = (String)mMeasureProperties.get("function");
    		if( (func==null) || (func.length()==0) )
    			mMeasureProperties.put( "function", "sum" );
    	}
    	int ncol = colList.size( );
    	int nrow = rowList.size( );
    	int nmeasure = measureList.size( );
    	// Counts are passed only after the whole walk, e.g. two valid ColLabels, one RowLabels and
    	// one measure give (2, 1, 1).
    	th.populateProperties(  ncol, nrow, nmeasure );
    	RepeaterHelper rh = th.getRepeaterHelper( );
    	String commonPath = th.getMaximalCommonPath(  rh );
    	// The path shared by all repeaters becomes the context variable's select, so every
    	// dimension iterates the same node set. mCtxVar must already be set by visit before this
    	// call.
    	mCtxVar.setAttribute(  "select", commonPath );
    } catch (Exception e) {
    	sLog.severe("collectCrosstabData failed!");
    }
    return dataVals;
  }

  /**
   * Builds the table-header. For each column level it first emits an XSL variable initialised to
   * number(0). It then adds one row per column level, or a single row when there are no column
   * levels.
   */
  private void makeCrosstabHeader( XDOElement table, CrosstabHelper th )
  {
    FoTableHeader tHeader = ( FoTableHeader )mFoNodeFactory.createElement( "table-header" );
    int colLevels = th.getNumOfColRepeaters();
    int rowLevels = th.getNumOfRowRepeaters();
    // Spans are floored at 1; e.g. 2 row levels and 0 column levels give a corner spanning 2
    // columns and 1 row.
    int sp = rowLevels;
    if( sp==0 ) sp = 1;
    String strRow = Integer.toString( sp );
    sp = colLevels;
    if( sp==0 ) sp = 1;
    String strCol = Integer.toString( sp );

    List repts = th.getColRepeaters( );
    String [] colSpans = th.getColSpans( );
    String [] colSums = th.getColSums( );

    for(int k=0; k < colLevels; k++) {
    	XDOElement colSumVar = mXslNodeFactory.createVariableWithNameAndSelect(  colSums[k],"number(0)" );
    	tHeader.appendChild(  colSumVar );
    }

    // With no column dimensions, the single header row holds only the empty corner and a Totals
    // cell. They are styled from row formatting if present, otherwise from the defaults.
    if( colLevels == 0 ) {
    	FoTableRow tRow = ( FoTableRow )mFoNodeFactory.createElement( "table-row" );
    	tHeader.appendChild(  tRow );
    	XDOElement emptyCell = th.makeHeaderCell(  mFoNodeFactory );
    	emptyCell.setAttribute( "number-columns-spanned", strRow );
    	emptyCell.setAttribute( "number-rows-spanned", strCol );
    	XDOElement empBlk = mFoNodeFactory.createElement( "block" );
    	emptyCell.appendChild( empBlk );
    	tRow.appendChild(  emptyCell );
    	XDOElement lastCell = th.makeSimpleCell(  mFoNodeFactory, "Totals", null );
    	lastCell.setAttribute(  "number-rows-spanned", strCol );
    	if( mRowDF == null ) {
    		th.applyProperties(  mDefaultProperties, emptyCell );
    		th.applyProperties( mDefaultProperties, lastCell );
    	} else {
    		mRowDF.applyProperties(  emptyCell );
    		mRowDF.applyProperties(  lastCell );
    	}
    	tRow.appendChild( lastCell );
    	tHeader.appendChild(  tRow );
    }

    int j;
    // Header row j (1-based) shows the group-by value of column repeater j-1, cloned through the
    // repeater nesting. Every level but the last spans a count held in an XSL variable, e.g. with
    // 2 levels row 1 gets number-columns-spanned="{$name}" and row 2 none.
    for(j=1; j <= colLevels; j++) {
    	FoTableRow tRow = ( FoTableRow )mFoNodeFactory.createElement( "table-row" );
    	tHeader.appendChild( tRow );
    	XDOElement lastElem = th.getColRepeatersAt( j-1 );
    	String groupBy = lastElem.getAttribute( "group-by" );
    	XDOElement cell = th.makeComplexCell( mFoNodeFactory, mXslNodeFactory, groupBy, true );
    	Map prpMap = th.getPropertyMapAt(  j-1, false );
    	th.applyProperties( prpMap, cell );
    	String color = cell.getAttribute( "color" );

    	if( j < colLevels && colLevels > 1 ) {
    		String s = th.getColSpanAt(  j );
    		cell.setAttribute( "number-columns-spanned", "{$" + s + "}" );
    	}

    	// Non-leaf levels place their span-count children ahead of the cell; the leaf level gets
    	// only the cell.
    	List reptChildren = ( j < colLevels ) ? th.getCellSpanCounts( repts, colSpans, colSums, j ) : new ArrayList( );
    	reptChildren.add( cell );

    	XDOElement colReps = th.makeCloneOfRepeaters(  false, reptChildren, j, 0, null );
    	colReps = th.makeCloneOfRepeaters(  false, reptChildren, j, 0, null );

    	// Only the first header row carries the corner and the Totals cell, each spanning every
    	// header row, so later rows leave those positions to the spans.
    	if( j == 1 ) {
    		XDOElement emptyCell = th.makeHeaderCell(  mFoNodeFactory );
    		emptyCell.setAttribute( "number-columns-spanned", strRow );
    		emptyCell.setAttribute( "number-rows-spanned", strCol );
    		XDOElement empBlk = mFoNodeFactory.createElement( "block" );
    		emptyCell.appendChild( empBlk );
    		th.applyProperties( prpMap, emptyCell );
    		tRow.appendChild( emptyCell );
    	}

    	if( colLevels >= 0 ) {
    		tRow.appendChild( colReps );
    	}

    	if( j == 1 ) {
    		XDOElement lastCell = th.makeSimpleCell(  mFoNodeFactory, "Totals", null );
    		lastCell.setAttribute( "number-rows-spanned", strCol );
    		th.applyProperties( prpMap, lastCell );
    		tRow.appendChild( lastCell );
    	}
    }
    table.appendChild( tHeader );
  }

  /**
   * Order matters: the context variable is fetched before collection because collectCrosstabData
   * writes its select. Labels are visited before the header because they register the repeaters
   * makeCrosstabHeader reads. The header is built before the body.
   */
  public void visit( XDOCrosstab node ) throws XDOEngineException
  {
    preVisitProcess( node );
    XDOModelStateManager mgr = getModelStateManager( );
    mgr.getContext( ).getParameter( XDOReportContext.INPUT_DATA_SOURCE );
    CrosstabHelper th = new CrosstabHelper( mXslNodeFactory );

    RepeaterHelper repeaterHelper = getRepeaterHelper( );

    String ctxName = "$ctxSet";
    mCtxVar = getContextVariable( );

    XDOElement table = th.makeTable( mFoNodeFactory, mModelMgr );
    // Each crosstab-level Property becomes a table attribute named by its key, so a later
    // duplicate key overwrites an earlier one.
    NodeList nl = node.getChildrenByTagName("Property");
    if( nl != null ) {
    	int len = nl.getLength();
    	for(int i=0; i < len; i++) {
    		XDOElement prp = (XDOElement)nl.item(i);
    		if( prp != null ) {
    			String key = prp.getAttribute("key");
    			String val = prp.getAttribute("value");
    			table.setAttribute( key, val );
    		}
    	}
    }

    ArrayList colList = new ArrayList( );
    ArrayList rowList = new ArrayList( );
    ArrayList measureList = new ArrayList( );
    XDODataValues dataVals = collectCrosstabData( node, th, colList, rowList, measureList );

    // Read only after collection, because collectCrosstabData fills the helper these values come
    // from.
    mRowDF = th.getRowProperties( );
    mColDF = th.getColProperties( );
    mMeasureDF = th.getMeasureProperties( );

    th.setColumnList(  colList );
    int ncol = colList.size( );
    int nrow = rowList.size( );
    th.setColLevelCnt(  ncol );
    th.setRowLevelCnt(  nrow );

    Iterator ci = colList.iterator( );
    if( mCtxVar != null ) {
    	String nm = mCtxVar.getAttribute( "name" );
    	if(  (nm != null) && (nm.length() > 0) )
    		ctxName = nm;
    }
    Element tupleTree = th.createTupleTree(  mXslNodeFactory, mCtxVar, null );

    // The context variable and tuple tree go into the table ahead of columns, header and body.
    table.appendChild(  mCtxVar );
    table.appendChild( tupleTree );
    // Visiting each label registers its repeater; list order becomes level order, first label at
    // level 0.
    while( ci.hasNext() ) {
    	XDOColLabels colLabel = (XDOColLabels)ci.next( );
    	this.visit( colLabel );
    }

    th.setRowLevelCnt(  rowList.size( ) );
    Iterator ri = rowList.iterator( );
    while( ri.hasNext() ) {
    	XDORowLabels row = (XDORowLabels)ri.next( );
    	this.visit( row );
    }

    List rowLabelWidths = th.getRowLabelWidths( );
    rowLabelWidths.iterator( );
    // Without row formatting the width stays 100.0px and one row-label column is emitted.
    // Otherwise it is the row width or 40px after dpiConversion, repeated once per row level, e.g.
    // 3 row levels give 3 columns.
    String width = mDefaultWidth;
    if( mRowDF != null ) {
    	width = mRowDF.getWidth( );
    	if( (width==null) || (width.length()==0) )
    		width = "40px";
    	width = BaseNodeHelper.dpiConversion( width );
    }

    if( mRowDF == null ) {
    	FoTableColumn col = ( FoTableColumn )mFoNodeFactory.createElement( "table-column" );
    	col.setAttribute( "column-width", width );
    	table.appendChild( col );
    } else {
    	for(int i=0; i < nrow; i++) {
    		FoTableColumn col = ( FoTableColumn )mFoNodeFactory.createElement( "table-column" );
    		col.setAttribute( "column-width", width );
    		table.appendChild( col );
    	}
    }
    FoTableColumn loopCol = ( FoTableColumn )mFoNodeFactory.createElement( "table-column" );
    String loopColWidth = width;
    loopCol.setAttribute( "column-width", loopColWidth );
    // This for-each over $tuples/tuple produces one table-column per tuple at transform time.
    XDOElement root = mXslNodeFactory.createElement(  "for-each" );
    root.setAttribute(  "select", "$tuples/tuple" );
    root.appendChild( loopCol );
    String commonPath = null;
    if( repeaterHelper != null ) {
    	commonPath = repeaterHelper.getCurrentContextPath( );
    }
    th.setCommonPath(  commonPath, null );
    if( colList.size( ) == -1 ) {
    	String cpath = th.getColumnPathAt( 0 );
    	String parentPath = CrosstabHelper.parentPath(  cpath );
    	if(  (commonPath != null) && commonPath.equals(parentPath) )
    		parentPath = "current-group()";
    	root.setAttribute(  "select", parentPath );
    }
    if( root != null ) table.appendChild(  root );
    // One more column of the same width follows the per-tuple columns, lining up with the trailing
    // Totals cell in each row.
    FoTableColumn col = ( FoTableColumn )mFoNodeFactory.createElement( "table-column" );
    col.setAttribute( "column-width", loopColWidth );
    table.appendChild( col );
    // The header comes after all table-column elements, as XSL-FO requires columns before the
    // header and body.
    makeCrosstabHeader(  table, th );
    try {
    	// Any failure while building the body is logged and rethrown as XDOEngineException.
    	this.visit( dataVals );
    } catch ( Exception e) {
    	sLog.severe( "Exception has been caught when visiting crosstab dataValues." );
    	throw new XDOEngineException( e );
    }

    th.releaseTable(  mModelMgr );
    mModelMgr.peek();
    postVisitProcess( node );
    return;
  }

  @Override
  public void visit( XDORowLabels node )
  {
    XDOElement top = ( XDOElement )mModelMgr.peek( );
    CrosstabHelper helper = ( CrosstabHelper )top.getUserObject( );
    new XDODataUtility( );
    this.mRowDF = CrosstabHelper.collectProperties( node, this.getPropertyKeys( ) );
    XDOElement repeatWith = NodeHelper.getFirstChildByName( node, "repeatWith" );
    XDOElement repeater = createRepeater( (XDORepeatWith)repeatWith, helper );

    int currLevel = helper.getNumOfRowRepeaters( );
    helper.addPropertyMapAt(  currLevel, node, true );
    helper.appendRowRepeater( repeater );
  }

  @Override
  public void visit( XDOColLabels node )
  {
    // Same lookup as the row case: the element on top of mModelMgr's stack must carry the
    // CrosstabHelper.
    XDOElement top = ( XDOElement )mModelMgr.peek( );
    CrosstabHelper helper = ( CrosstabHelper )top.getUserObject( );
    XDOElement rept = CrosstabHelper.getFirstChildByName( node, "repeatWith" );
    XDOElement repeater = createRepeater( (XDORepeatWith)rept, helper );

    // The current count is this label's level, so properties are stored before the repeater is
    // added and the count grows.
    int currLevel = helper.getNumOfColRepeaters();
    helper.addPropertyMapAt(  currLevel, node, false );
    helper.addColRepeater( repeater, null, true );
  }

  @Override
  public void visit( XDODataValues node ) throws XDOEngineException
  {
    XDOElement parent = ( XDOElement )mModelMgr.peek( );
    CrosstabHelper th = ( CrosstabHelper )parent.getUserObject( );

    int ncol = th.getNumCols(  );
    // Column path and its last step exist only when the helper has at least one column.
    String colPath = (ncol > 0) ? th.getColumnPathAt(  0 ) : null;
    String cfld = (ncol > 0) ? CrosstabHelper.getPathEnd(  colPath ) : null;
    String func = null;
    String fldPath = null;
    String fldVal = null;
    XDOElement rowData = null;
    XDOField field = null;
    if( this.bValidMeasure ) {
    	NodeList rowDataList = node.getChildrenByTagName(  "RowData" );
    	// The function comes from the merged properties, already defaulted to sum for a valid
    	// measure; fldVal is the last step of the field path.
    	rowData = (XDOElement)rowDataList.item( 0 );
    	func = (String)mMeasureProperties.get("function");
    	field = (XDOField)getFirstChildByName( rowData, "Field" );
    	fldPath = field.getText( );
    	fldVal = CrosstabHelper.getPathEnd(  fldPath );
    }

    FoTableBody tBody = ( FoTableBody )mFoNodeFactory.createElement( "table-body" );
    parent.appendChild( tBody );

    List spanList = new ArrayList();
    // spanList is filled by the row-group section and later passed to the row repeater tree.
    XDOElement dataRow = prepareRowGroupSection( tBody, th, spanList );
    int rowLevels = th.getNumOfRowRepeaters( );
    int colLevels = th.getNumOfColRepeaters( );
    // Names the innermost row level's variable, e.g. 2 row levels use getVarNameAt(1).
    String rowVar = (rowLevels > 0) ? th.getVarNameAt(  rowLevels - 1 ) : null;

    XDODataUtility dataDf = th.getMeasureProperties( );

    // Without measure formatting, the crosstab's own properties are used for data cells.
    if( rowData != null ){
    	if( dataDf == null ) {
    		Node dataParent = node.getParentNode();
    		if( dataParent instanceof XDOCrosstab ) {
    			dataDf = 	CrosstabHelper.collectProperties( (XDOElement)dataParent, this.getPropertyKeys( ) );
    		}
    	}
    	th.setDataFormatAndStyle(  dataDf );
    }

    // With neither a measure nor row levels, no per-tuple cells are added, only a warning.
    if( (!this.bValidMeasure) && (rowLevels == 0) ) {
    	sLog.warning(  "No RowData under DataValues!" );
    } else {
    	XDOElement inline = mFoNodeFactory.createElement( "inline" );
    	if( dataDf != null ) {
    		dataDf.applyProperties( inline );
    	}

    	// With column levels, the per-tuple data cells come from the helper's tuple for-each.
    	if( colLevels >= 1 ) {
    		Element tuples = th.makeTuplesForEach(  mXslNodeFactory );
    		dataRow.appendChild(  tuples );
    	} else if( colLevels == 1 && rowLevels > 0 ) {
    		String rv = th.getVarNameAt(  rowLevels-1 );
    		XDOElement forEach = th.makeForEach(  mXslNodeFactory, dataRow, rv, cfld, fldPath );
    		String funcSel = "$ArgVar1";
    		XDOElement forEachCell = th.makeFormattedCell(  func, funcSel, dataDf );
    		forEach.appendChild(  forEachCell );
    	}
    }

    if( rowVar != null ) {
    	// Row total aggregates the measure under the innermost row group, e.g. rowVar g2 and
    	// fldVal amount give "$g2/amount". Without a measure the cell is empty.
    	String funcSel = "$" + rowVar + "/" + fldVal;
    	XDOElement rowCell = ( fldVal != null ) ? th.makeFormattedCell(  func, funcSel, dataDf ) : th.makeSimpleCell(  mFoNodeFactory, "", null );
    	dataRow.appendChild(  rowCell );

    	// The finished data row becomes the leaf of the row repeater tree, which is then added to
    	// the body.
    	XDOElement rowReps = th.getRowRepeaterTreeWithNewLeaf( dataRow, spanList );
    	tBody.appendChild(  rowReps );
    }

    XDOElement totalRow = mFoNodeFactory.createElement( "table-row" );
    tBody.appendChild(  totalRow );
    XDOElement leadCell = th.makeSimpleCell(  mFoNodeFactory, "Totals", null );
    // The Totals label spans all row-label columns, at least one.
    int sp = (rowLevels==0) ? 1 : rowLevels;
    leadCell.setAttribute(  "number-columns-spanned", Integer.toString( sp ) );

    CrosstabHelper crh = th;
    String align = crh.getLabelTextAlignAt(  true, rowLevels-1 );

    if( align != null )
    	leadCell.setAttribute(  "text-align", align );
    // Styling precedence is column formatting, then row formatting, then measure formatting, then
    // the defaults.
    if( mColDF == null && mRowDF == null ) {
    	if( dataDf != null ) {
    		dataDf.applyProperties( leadCell );
    	} else {
    		th.applyProperties(  mDefaultProperties, leadCell );
    	}
    } else {
    	XDODataUtility df = ( mColDF != null ) ? mColDF : mRowDF;
    	df.applyProperties( leadCell );
    }
    totalRow.appendChild( leadCell );
    XDOElement colSum = null;
    {
    	// Per-tuple totals show each tuple's measure_1 with an empty function. The grand total
    	// then applies func across all tuples' measure_1.
    	String funcSel = "current()/measure_1";
    	XDOElement sumCell = th.makeFormattedCell(  "", funcSel, dataDf );
    	colSum = mXslNodeFactory.createElement(  "for-each" );
    	colSum.setAttribute(  "select", "$tuples/tuple" );
    	colSum.appendChild(  sumCell );
    }
    if( colSum != null ) totalRow.appendChild(  colSum );
    String totalSel = "$tuples/tuple/measure_1";
    XDOElement totalCell = th.makeFormattedCell(  func, totalSel, dataDf );
    totalRow.appendChild(  totalCell );
  }
}
