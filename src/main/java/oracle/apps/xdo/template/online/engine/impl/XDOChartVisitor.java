package oracle.apps.xdo.template.online.engine.impl;

import java.util.List;
import java.util.Map;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.engine.util.XDOAbstractNodeVisitor;
import oracle.apps.xdo.template.online.engine.util.XDODecorator;
import oracle.apps.xdo.template.online.model.api.IModelStateManager;
import oracle.apps.xdo.template.online.model.chart.XDOChart;
import oracle.apps.xdo.template.online.model.chart.XDOGraph;
import oracle.apps.xdo.template.online.model.chart.XDOImageSize;
import oracle.apps.xdo.template.online.model.chart.XDOLocalGridData;
import oracle.apps.xdo.template.online.model.dom.XDOCell;
import oracle.apps.xdo.template.online.model.shared.XDOColLabels;
import oracle.apps.xdo.template.online.model.shared.XDODataValues;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.shared.XDORowLabels;
import oracle.apps.xdo.template.online.model.util.BaseNodeHelper;
import oracle.apps.xdo.template.online.model.util.ChartHelper;
import oracle.apps.xdo.template.online.model.util.NodeHelper;
import oracle.apps.xdo.template.online.model.util.RepeaterHelper;
import oracle.apps.xdo.template.online.model.util.XDOFilterHelper;
import oracle.apps.xdo.template.online.model.util.XDOModelStateManager;
import oracle.apps.xdo.template.online.model.xsl.XslForEachGroup;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class Name: XDOChartVisitor
 *
 * Description: XDOChartVisitor is visitor class for chart. Every element in
 * chart is visited and the corresponding visit method for that element is
 * invoked. Depending on the content of the chart, proper xsl:variable and
 * loop control statements are added to the report template.
 *
 */
public class XDOChartVisitor extends XDODecorator implements
  XDOGraph.Visitor,
  XDOLocalGridData.Visitor,
  XDOImageSize.Visitor
{
  XDOElement mGraph = null;

  XDOElement mCtxVar = null;

  /**
   * Shared by every instance of this visitor. It starts at -1 so that the first increment gives 0.
   */
  private static int sChartCnt = -1;

  String mSeparator = ",";

  protected XDOChartVisitor(XDOAbstractNodeVisitor visitor)
  {
    super(visitor);
    XDOModelStateManager mgr = visitor.getModelStateManager();
    // Without a model state manager, the default "," separator is kept.
    if(mgr != null) mSeparator = mgr.getDimensionSeparator();    
  }

  private static void incrementChartCnt()
  {
    sChartCnt++;
  }

  /**
   * This is a helper method which finds XDOGraph node and returns the XDOGraph
   * node which is the first child of chart element.
   *
   * @param node XDOChart node.
   * @return XDOGraph node.
   */
  protected XDOGraph prepareGraphNode( XDOChart node, ChartHelper ch )
  {
    // Only the first Graph child is returned.
    NodeList children = node.getChildrenByTagName( "Graph" );
    Map fieldTypes = mModelMgr.getFieldTypeMap();
    String filterStr = BaseNodeHelper.getNodeFilterString( node, fieldTypes );
    // The filter is stored only when non-empty. processDimension later folds it into the context
    // variable's select and then clears it.
    if( filterStr != null && filterStr.length() > 0 )
    {
      ch.setNodeFilter( filterStr );
    }
    
    String pred = node.getPredicate();
    if( pred != null && pred.length() > 0 )
    {
      ch.setFilterElement( node );
    }

    XDOGraph child = (XDOGraph)children.item( 0 );
    NodeList properties = node.getChildrenByTagName( "Property" );
    ch.setFactory( mChartNodeFactory );
    // mGraph is built here and attached later by visit(XDOGraph), so this must run before the
    // Graph node is visited.
    mGraph = ch.processChartProperties( mChartNodeFactory, mXslNodeFactory,
                                        properties );

    return child;
  }

  /**
   * This method process row and column section of the chart, which adds
   * corrsponding xsl:variable's and loop control statements.
   *
   * @param graph parent node of LocalGridData node.
   * @param localGridData localGridData node.
   * @param chartHelper chart helper object.
   */
  private void preProcessRowAndColumnSections( XDOElement graph,
                                               XDOElement localGridData,
                                               ChartHelper chartHelper )
  {
    int nMeasures = chartHelper.getNumMeasures();
    // The count defaults to "1" when there are no measures, so a row or column count is never 0.
    // With 3 measures it becomes "3".
    String cntStr = "1";
    if( nMeasures > 0 )
    {
      cntStr = String.valueOf( nMeasures );
    }

    if( chartHelper.getRowDimension() > 0 )
    {
      processDimension( chartHelper, graph, localGridData, true );
    }
    else
    {
      //set rowCount to cntStr
      localGridData.setAttribute( "rowCount", cntStr );
    }

    if( chartHelper.getColumnDimension() > 0 )
    {
      processDimension( chartHelper, graph, localGridData, false );
    }
    else
    {
      // With no column dimension, columns carry the measures when rows are grouped. With neither
      // dimension, rows carry the measures and there is one column. For example, 0 row and 0
      // column dimensions with 2 measures give rowCount 2 and colCount 1.
      if( chartHelper.getRowDimension() > 0 )
      {
        localGridData.setAttribute( "colCount", cntStr );
      }
      else
      {
        localGridData.setAttribute( "colCount", "1" );
      }
    }
    // LocalGridData is appended last, so the variables added by processDimension come before it in
    // the Graph.
    graph.appendChild( localGridData );
  }

  private void processDimension( ChartHelper helper,
                                 Element graph,
                                 Element lgd, boolean isRow )
  {
    String sum = isRow ? "RSUM" : "CSUM";
    String rcCnt = isRow ? "rowCount" : "colCount";
    String tcnt = isRow ? "RCnt" : "CCnt";

    int dim = isRow ? helper.getRowDimension() : helper.getColumnDimension();
    List infoList = isRow ? helper.getRowDimensionInfoList() :
      helper.getColumnDimensionInfoList();
    String fstr = helper.getNodeFilter();
    String currSelect = mCtxVar.getAttribute( "select" );
    // The filter becomes a predicate on the context variable's select, e.g. "ROW" with filter
    // "X>1" gives "ROW[X>1]". It is then cleared so the column pass does not append it a second
    // time.
    if( currSelect != null &&
        currSelect.length() > 0 && fstr != null )
    {
      currSelect += "[" + fstr + "]";
      mCtxVar.setAttribute( "select", currSelect );
      helper.setNodeFilter( null );
    }

    if( isRow )
    {
      Element fg0 =
        helper.createForEachGroup( 0, infoList,
                                   mXslNodeFactory,
                                   mCtxVar, sum, null );

      // The sum variable is declared as 0 and reset through set_variable before the for-each-group
      // that is built with the same name. The order of the three appends keeps that reset ahead of
      // the loop.
      Element cntVar = mXslNodeFactory.createVariableWithNameAndSelect( sum,
                                                                         "number(0)" );
      String sel0 =
        "xdoxslt:set_variable($_XDOCTX, '" + sum + "', '0' )";
      Element val0 =
        mXslNodeFactory.createValueOfElement( sel0,
                                              false );
      graph.appendChild( cntVar );
      graph.appendChild( val0 );
      graph.appendChild( fg0 );
    }
    else
    {
      // The column pass builds the tuple tree instead of a group loop. When base tuples are
      // needed, the derived tuple tree is appended right after it.
      String varName = helper.needBaseTuple() ? "base-tuples" : "tuples";
      Element tupleTree = helper.createTupleTree( mXslNodeFactory, mCtxVar,
                                                 varName );
      graph.appendChild( tupleTree );
      if( helper.needBaseTuple() )
      {
        Element derivedTuples = helper.makeDerivedTupleTree( mXslNodeFactory, 
                                                            mCtxVar );
        graph.appendChild( derivedTuples );
      }
    }

    if( dim > 0 )
    {
      if( isRow )
      {
        // This is read through get_variable and appended after the group loop, so it picks up the
        // value the loop left in the sum variable.
        String cntSel = "xdoxslt:get_variable($_XDOCTX, '" + sum + "')";
        Element rCntVar =
          mXslNodeFactory.createVariableWithNameAndSelect( tcnt,
                                                           cntSel );
        // This is an attribute value template, so the count is resolved when the stylesheet runs,
        // not here.
        lgd.setAttribute( rcCnt, "{$" + tcnt + "}" );
        graph.appendChild( rCntVar );
      }
      else
      {
        // The column count is the number of tuple elements under $tuples.
        String sel = "count($tuples/tuple)";
        Element colCntVar =
          mXslNodeFactory.createVariableWithNameAndSelect( "colcnt",
                                                           sel );
        lgd.setAttribute( rcCnt, "{$colcnt}" );
        graph.appendChild( colCntVar );
      }
    }
    else
    {
      int numMeasure = helper.getNumMeasures();
      if( numMeasure == 0 )
      {
        numMeasure = 1;
      }
      String cntStr = String.valueOf( numMeasure );
      lgd.setAttribute( rcCnt, cntStr );
    }
  }

  private void processChildLabel( XDOElement tgtNode,
                                  XDOElement srcNode ) throws XDOEngineException
  {
    // The names are crossed on purpose by the code: rowDim holds the column dimension and colDim
    // holds the row dimension. Source labels are copied only when both are non-zero and the source
    // has labels.
    ChartHelper helper = (ChartHelper)tgtNode.getUserObject();
    int rowDim = helper.getColumnDimension();
    int colDim = helper.getRowDimension();
    XDOElement label;
    NodeList li = srcNode.getElementsByTagName( "Label" );
    int len = li.getLength();
    if( len == 0 || rowDim == 0 || colDim == 0 )
    {
      label = null;
      if( helper != null )
      {
        // Measure labels are generated when any dimension exists, or always for row labels. Column
        // labels with no dimensions get nothing appended.
        if( rowDim + colDim > 0 || srcNode instanceof XDORowLabels )
        {
          List measureInfoList = helper.getMeasureInfoList();
          int nm = measureInfoList.size();
          for( int i = 0; i < nm; i++ )
          {
            NodeHelper.MeasureInfo measureInfo =
              ( NodeHelper.MeasureInfo )measureInfoList.get( i );
            String fld = measureInfo.getLeafField();
            // A label property at the same index overrides the text. Otherwise a cumulative
            // measure on leaf "Sales" is labelled "Cumulative Sales".
            if( measureInfo.isCumSum() )
            {
              fld = "Cumulative " + fld;
            }
            String labelFld = helper.getLabelPropertyValueAt( i );
            if( labelFld != null && labelFld.length() > 0 )
            {
              fld = labelFld;
            }
            label =
              mSharedNodeFactory.createElementWithChildText( "Label", fld );
            tgtNode.appendChild( label );
          }
        }
      }
      else
      {
        label =
          mSharedNodeFactory.createElementWithChildText( "Label", "" );
        tgtNode.appendChild( label );
      }
    }
    else
    {
      for( int i = 0; i < len; i++ )
      {
        String text = ( ( XDOElement )li.item( i ) ).getText();
        label =
          mSharedNodeFactory.createElementWithChildText( "Label", text );
        tgtNode.appendChild( label );
      }
    }
  }

  private void populateRowDataWithCellList( ChartHelper helper, Element rowData )
  {
    int rowDim = helper.getRowDimension();
    int colDim = helper.getColumnDimension();
    Element parent = rowData;
    int nMeasure = helper.getNumMeasures();
    for( int j = 0; j < nMeasure; j++ )
    {
      // With a column dimension, each measure gets a tuple for-each when rows are also grouped, or
      // an axis measure otherwise. Without one, a cell is appended directly.
      if( colDim > 0 )
      {
        if( rowDim > 0 )
        {
          parent = helper.makeTuplesForEach( mXslNodeFactory, j );
        }
        else
        {
          parent = helper.makeAxisMeasure( mXslNodeFactory, j, false );
        }
        rowData.appendChild( parent );
      }
      else
      {
        Element cell = helper.makeAxisMeasure( mXslNodeFactory, j, true );
        rowData.appendChild( cell );
      }
    }
  }

  private void populateDataValuesWithRowData( ChartHelper helper,
                                              Element dataValues )
  {
    int nMeasure = helper.getNumMeasures();
    // There is one RowData per measure, each holding that measure's axis values.
    for( int j = 0; j < nMeasure; j++ )
    {
      XDOElement rowData = mSharedNodeFactory.createElement( "RowData" );

      dataValues.appendChild( rowData );

      Element tmpParent =
        helper.makeAxisMeasure( mXslNodeFactory, j, false );

      rowData.appendChild( tmpParent );
    }
  }

  /**
   * This is XDOChart node visitor method. When a chart element is encounterd,
   * visit method for that element is invoked with XDOChart element node.
   * This method handles Graph element followed right after Chart element.
   * Graph element content is determined by calling visit() method for that 
   * Graph element.
   * 
   * @param node XDOChart node, which is the current node ( or element ).
   */
  public void visit( XDOChart node ) throws XDOEngineException
  {
    preVisitProcess( node );
    XMLElement top = mModelMgr.peek();
    NodeList nodeList = node.getChildrenByTagName( "Graph" );
    if( nodeList == null || nodeList.getLength() == 0 )
    {
      sLog.warning( "No graph chidren while visiting XDOChart." );
      postVisitProcess( node );
      return;
    }

    // Generated structure: block > instream-foreign-object > variable _XDOCHARTXML, followed by a
    // value-of that renders it through chart_svg.
    XDOElement block = mFoNodeFactory.createElement( "block" );
    ChartHelper ch = new ChartHelper( mXslNodeFactory );
    IModelStateManager mgr = mVisitor.getModelStateManager();
    if( mgr != null )
    {
      ch.setFieldTypeMap( mgr.getFieldTypeMap() );
    }

    // The group context is set before prepareGraphNode so that chart properties are processed
    // inside the enclosing group.
    XslForEachGroup group = getParentGroupContext( (XDOElement )top );
    if( group != null )
    {
      setGroupContext( group );
    }
    XDOGraph graphNode = prepareGraphNode( node, ch );
    ch.needBaseTuple();
    String w = ch.getChartWidth();
    String h = ch.getChartHeight();

    XDOElement instream = mFoNodeFactory.createElement( "instream-foreign-object" );

    // The content type is taken from $_XDOCHARTTYPE at transform time.
    instream.setAttribute( "content-type", "{$_XDOCHARTTYPE}" );
    instream.setAttribute( "width", w );
    instream.setAttribute( "height", h );
    instream.setAttribute( "xdofo:alt", "A chart" );

    XDOElement var = mXslNodeFactory.createElement( "variable" );
    var.setAttribute( "name", "_XDOCHARTXML" );
    
    // Width and height are spliced into the XPath call as raw text, so they must be valid XPath
    // values, e.g. "300" gives "..., 300, 200, 0, ...".
    String pval = "xdoxslt:chart_svg($_XDOCTX,$_XDOCHARTXML," + 
      w + ", " + h + ", 0, $_XDOCHARTTYPE, $_XDOOUTPUTFORMAT)";
    XDOElement valOf = mXslNodeFactory.createValueOfElement( pval, true );
    // The variable ends up on top of the stack, so the Graph element built in visit(XDOGraph)
    // lands inside _XDOCHARTXML, which chart_svg then reads.
    mModelMgr.push( block );
    mModelMgr.push( instream );
    mModelMgr.push( var );
    top.appendChild( block );
    block.appendChild( instream );
    instream.appendChild( var );
    instream.appendChild( valOf );
    ch.setBlockProperties( block );

    graphNode.accept( this );

    //clean ups
    mModelMgr.pop();
    // The three pops balance the three pushes above, in reverse order.
    mModelMgr.pop();
    mModelMgr.pop();
    postVisitProcess( node );
  }

  /**
   * This is XDOGraph node visitor method. When a Graph element is
   * encounterd, visit method for that element is invoked with XDOGraph
   * element node.
   * The graph element built from the chart properties is added to the
   * template and the children of the node are explored.
   * 
   * @param node XDOGraph node, which is the current node.
   */
  public void visit( XDOGraph node )
  {
    preVisitProcess( node );
    if( mGraph == null )
    {
      sLog.warning( "Graph node is not available!" );
    }
    
    XMLElement parent = mModelMgr.peek();
    //<Graph ...>
    parent.appendChild( mGraph );
    // mGraph stays on the stack while the children are explored, so LocalGridData is appended
    // under it.
    mModelMgr.push( mGraph );

    explore( node );

    //clean up
    mModelMgr.pop();
    postVisitProcess( node );
  }

  /**
   * This is XDOLocalGridData node visitor method. When a LocalGridData element
   * is encounterd, visit method for that element is invoked with XDOLocalGridData
   * element node.
   * LocalGridData contains following elements;
   * RowLabels, ColLabels, DataValues.
   *
   * @param node XDOLocalGridData node, which is the current node.
   * @see XDORowLabels
   * @see XDOColLabels
   * @see XDODataValues
   */
  public void visit( XDOLocalGridData node )
  {
    preVisitProcess( node );

    XDOElement parent = ( XDOElement )mModelMgr.peek();

    // This expects the element on top of the stack, the Graph, to carry the ChartHelper as its
    // user object.
    ChartHelper chartHelper = (ChartHelper)parent.getUserObject();
    // Dimension and measure information must be populated before the counts are used below and
    // before the label and data children are visited.
    NodeList colLabels = node.getChildrenByTagName("ColLabels");
    if(colLabels != null && colLabels.getLength() > 0 && colLabels.item(0) instanceof XDOColLabels)
    {
      chartHelper.populateDimensionInfo( (XDOColLabels)colLabels.item(0) );
    }
    NodeList rowLabels = node.getChildrenByTagName("RowLabels");
    if(rowLabels != null && rowLabels.getLength() > 0 && rowLabels.item(0) instanceof XDORowLabels)
    {
      chartHelper.populateDimensionInfo( (XDORowLabels)rowLabels.item(0) );
    }
    NodeList dataVlues = node.getChildrenByTagName("DataValues");
    if(dataVlues != null && dataVlues.getLength() > 0 && dataVlues.item(0) instanceof XDODataValues)
    {
      chartHelper.populateMeasureInfo( (XDODataValues)dataVlues.item(0) );
    }

    XDOElement localGridData =
      mChartNodeFactory.createElement( "LocalGridData" );

    // The RowLabels, ColLabels and DataValues visitors read the helper from this user object.
    localGridData.setUserObject( chartHelper );

    String ctxVarPath = null;
    RepeaterHelper repeaterHelper = getRepeaterHelper();

    if( repeaterHelper != null )
    {
      ctxVarPath = repeaterHelper.getCurrentRepeaterVariable();
    }
    
    mCtxVar = getContextVariable();
    Node firstChild = parent.getFirstChild();
    // The context variable is inserted as the Graph's first child, so it is declared before every
    // variable and loop that refers to it.
    parent.insertBefore( mCtxVar, firstChild );

    //resolve the select path of the context variable
    String path = null;
    String contextPath = chartHelper.getLocalMaximalCommonPath();

    // Inside a repeater that is not a for-each-group, the parent's select must be a strict prefix
    // of the chart's common path. The remainder is then appended after "$" plus the repeater
    // variable. Otherwise path stays null.
    if( ctxVarPath != null )
    {
      XDOElement repeaterParent = BaseNodeHelper.getParentRepeater( parent );
      if( repeaterParent != null &&
          ( !( repeaterParent instanceof XslForEachGroup ) ) )
      {
        String parentCtxPath = repeaterParent.getAttribute( "select" );
        if( contextPath != null
            && parentCtxPath != null
            && ( contextPath.length() > parentCtxPath.length() ) )
        {
          int len = parentCtxPath.length();
          if( parentCtxPath.equals( contextPath.substring( 0, len ) ) )
          {
            path = "$" + ctxVarPath + "/" + contextPath.substring( len );
          }
        }
      }
      else
      {
        path = "$" + ctxVarPath;

      }
    }
    else
    {
      path = contextPath;
    }

    // Fallback: when the last binding is the part shared with the chart's path, descendants are
    // selected by the path's last step relative to the current node.
    if( path == null && repeaterHelper != null )
    {
      String bind = repeaterHelper.getLastBinding();
      if( bind != null )
      {
        if( bind.equals( BaseNodeHelper.pathIntersect( bind, contextPath ) ) )
        {
          path = ".//" + BaseNodeHelper.getPathEnd( contextPath );
        }
      }
    }

    // The Chart element is expected two levels up, as Chart/Graph/LocalGridData. Filter predicates
    // are built only when it is found.
    Node chartNode = node.getParentNode().getParentNode();

    String pred = null;
    if( chartNode != null && "Chart".equals( chartNode.getNodeName() ) )
    {
      XMLElement elem = ( XMLElement )chartNode;
      Map fldMap = mModelMgr.getFieldTypeMap();
      pred = XDOFilterHelper.createFilterPredict( elem, path, fldMap );
    }

    // With an empty path, the select set by getContextVariable is left unchanged.
    if( path != null && path.length() > 0 )
    {
      mCtxVar.setAttribute( "select", path + pred );
    }
    
    // Count variables are added to the Graph before LocalGridData goes on the stack and its
    // children are visited.
    preProcessRowAndColumnSections( parent, localGridData, chartHelper );
    mModelMgr.push( localGridData );

    explore( node );

    //clean up
    mModelMgr.pop();
    postVisitProcess( node );
  }

  /**
   * This is XDORowLabels node visitor method. When a RowLabels element is
   * encounterd, visit method for that element is invoked with XDORowLabels
   * element node.
   * 
   * @param node XDORowLabels node, which is the current node.
   */
  public void visit( XDORowLabels node ) throws XDOEngineException
  {
    XDOElement rowLabels = mSharedNodeFactory.createElement( "RowLabels" );
    XDOElement top = (XDOElement)mModelMgr.peek();
    top.appendChild( rowLabels );
    ChartHelper helper = ( ChartHelper )top.getUserObject();
    rowLabels.setUserObject( helper );
    int dim = helper.getRowDimension();
    // Without a row dimension, labels are fixed text. With one, a for-each-group over the row
    // dimension emits one label per group.
    if( dim == 0 )
    {
      processChildLabel( rowLabels, node );
    }
    else
    {
      int rowDim = helper.getRowDimension();

      String rsum = "RSUM";
      Element label =
        helper.createLabel( mXslNodeFactory, rowDim, false );
      List rInfoList = helper.getRowDimensionInfoList();
      Element fg =
        helper.createForEachGroup( 0, rInfoList, mXslNodeFactory, mCtxVar,
                                   rsum, label );
      rowLabels.appendChild( fg );
    }
  }

  /**
   * This is XDOColLabels node visitor method. When a ColLabels element is
   * encounterd, visit method for that element is invoked with XDOColLabels
   * element node.
   * 
   * @param node XDOColLabels node, which is the current node.
   */
  public void visit( XDOColLabels node ) throws XDOEngineException
  {
    XDOElement colLabels = mSharedNodeFactory.createElement( "ColLabels" );
    XDOElement top = (XDOElement)mModelMgr.peek();
    top.appendChild( colLabels );
    ChartHelper helper = (ChartHelper)top.getUserObject();
    colLabels.setUserObject( helper );
    int dim = helper.getColumnDimension();
    if( dim == 0 )
    {
      processChildLabel( colLabels, node );
    }
    else
    {
      Element label = helper.makeColumnLabel( mXslNodeFactory );
      Element forEach = helper.createForEachWithChild( mXslNodeFactory, label );
      colLabels.appendChild( forEach );
    }
  }

  /**
   * This is XDODataValues node visitor method. When a DataValues element is
   * encounterd, visit method for that element is invoked with XDODataValues
   * element node.
   * 
   * @param node XDODataValues node, which is the current node.
   */
  public void visit( XDODataValues node ) throws XDOEngineException
  {
    XDOElement parent = ( XDOElement )mModelMgr.peek();
    ChartHelper chartHelper = ( ChartHelper )parent.getUserObject();
    int colDim = chartHelper.getColumnDimension();
    int rowDim = chartHelper.getRowDimension();
    int numMeasure = chartHelper.getNumMeasures();

    String chartInfo = "Col: " + colDim + ", Row: " + rowDim + ", Measure: " +
      numMeasure;

    XDOElement dataValues =
      mSharedNodeFactory.createElement( "DataValues" );
    // With no measures, only a warning is logged and nothing is appended to the chart.
    if( numMeasure < 1 )
    {
      sLog.warning( chartInfo );
      return;
    }

    List rowDimInfoList = chartHelper.getRowDimensionInfoList();

    dataValues.setUserObject( chartHelper );
    if( numMeasure == 0 )
    {
      String str = "No measure element is available!";
      sLog.warning( str + " when visiting XDODataValues." );
    }
    else
    {
      parent.appendChild( dataValues );
      // With a row dimension, RowData sits inside the for-each-group, so one row is produced per
      // group at transform time.
      if( rowDim > 0 )
      {
        XDOElement rowData =
          mSharedNodeFactory.createElement( "RowData" );
        Element fg =
          chartHelper.createForEachGroup( 0, rowDimInfoList,
                                           mXslNodeFactory, mCtxVar,
                                           null, rowData );
        dataValues.appendChild( fg );
        populateRowDataWithCellList( chartHelper, rowData );
      }
      else
      {
        populateDataValuesWithRowData( chartHelper, dataValues );
      }
    }
  }

  /**
   * Image size nodes are not handled by this visitor; a warning is logged.
   *
   * @param node XDOImageSize node, which is the current node.
   */
  public void visit( XDOImageSize node )
  {
    // Image size nodes produce no template output.
    sLog.warning( "XDOChartVisitor is visiting " + node.getTagName() + " !" );
  }

  public void visit( XDOCell node )
  {
    // Cells are not expected inside a chart, so this only logs a warning.
    sLog.warning( "Visiting XDOCell with XDOChartVisitor!" );
  }
}
