/*
 * Builds generated stylesheet and report documents from a design XML document. A DOMParser uses
 * the engine's own DOM factory as its node factory, so the parsed design is an XDODocument
 * registered with a model state manager. Either an XDONodeVisitor walks that design and the
 * manager keeps the resulting XSL/FO document, or CrosstabHelper builds a crosstab stylesheet from
 * field paths, or a crosstab modeler and HTML presenter produce XHTML from data. mDocument and
 * mXslDom are shared by every entry point, so each call overwrites what the previous one left. A
 * second set of factories and a manager (the members ending in 0) is wired up the same way in the
 * constructor.
 */
package oracle.apps.xdo.template.online.engine.impl;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.apps.xdo.template.online.engine.api.XDOReportEngine;
import oracle.apps.xdo.template.online.engine.api.XDOReportTask;
import oracle.apps.xdo.template.online.model.api.TagDef;
import oracle.apps.xdo.template.online.model.api.XDOReportContext;
import oracle.apps.xdo.template.online.model.chart.ChartNodeFactory;
import oracle.apps.xdo.template.online.model.dom.XDONodeFactory;
import oracle.apps.xdo.template.online.model.fo.FoNodeFactory;
import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.shared.XDOSharedNodeFactory;
import oracle.apps.xdo.template.online.model.util.BaseNodeHelper;
import oracle.apps.xdo.template.online.model.util.CrosstabHelper;
import oracle.apps.xdo.template.online.model.util.FONSResolver;
import oracle.apps.xdo.template.online.model.util.IDomNodeFactory;
import oracle.apps.xdo.template.online.model.util.IResultNodeFactory;
import oracle.apps.xdo.template.online.model.util.XDOAbstractContext;
import oracle.apps.xdo.template.online.model.util.XDOModelStateManager;
import oracle.apps.xdo.template.online.model.util.XDONodeInterface;
import oracle.apps.xdo.template.online.model.util.XDOXsltHelper;
import oracle.apps.xdo.template.online.model.util.XslCrosstabHtmlPresenter;
import oracle.apps.xdo.template.online.model.util.XslCrosstabModeler;
import oracle.apps.xdo.template.online.model.util.XslCrosstabPresenter;
import oracle.apps.xdo.template.online.model.util.XslModelContext;
import oracle.apps.xdo.template.online.model.xsl.XslForEachGroup;
import oracle.apps.xdo.template.online.model.xsl.XslNodeFactory;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.DTD;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLDocumentFragment;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XDOReportEngineImpl implements XDOReportEngine
{
  /**
   * These three values are used only at the end of transformCrosstab: the xmlns attribute name,
   * the XHTML namespace set on the result root, and the root tag text given to the DTD node that
   * becomes the XHTML 1.0 Transitional doctype.
   */
  String NS_XML = "xmlns";
  String NS_VAL_XHTML = "http://www.w3.org/1999/xhtml";
  String DTD_ROOT_TAG = "html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"";
  protected static Logger sLog = XDOLoggerManager.getLogger("oracle.apps.xdo.template.online.engine.impl");
  
  /**
   * Set by the constructor and replaced by setContext and createTask(ctx); prepareDomTree() reads
   * the input file path from it, and the constructor gives it a default indentation.
   */
  XDOReportContext mCtx;
  /**
   * Shared by the five factories below; holds the parsed design node, the XSL/FO result node, the
   * data source and the debug flag read by isDebugMode.
   */
  XDOModelStateManager mMgr;
  /**
   * Registered as mMgr's XSL/FO node in the constructor; generateXSL appends its stylesheet to
   * this same object and returns it.
   */
  XDODocument mXslfoDoc = null;
  XDODocument mXslDoc = null;
  /**
   * Given to every DOMParser as its node factory, so parsed design nodes are XDO node types and
   * the document casts to XDODocument.
   */
  IDomNodeFactory mDomFac;
  IResultNodeFactory mXslFac;
  IResultNodeFactory mFoFac;
  IResultNodeFactory mChartFac;
  IResultNodeFactory mSharedFac;

  /**
   * A second, independent manager with its own factories, built by the same steps as mMgr.
   */
  XDOModelStateManager mMgr0;
  XDODocument mXslfoDoc0 = null;
  XDODocument mXslDoc0 = null;
  IDomNodeFactory mDomFac0;
  IResultNodeFactory mXslFac0;
  IResultNodeFactory mFoFac0;
  IResultNodeFactory mChartFac0;
  IResultNodeFactory mSharedFac0;

  /**
   * Most recently parsed design; each prepareDomTree overload sets it, and generateXslFo and
   * transformCrosstab read it.
   */
  XDODocument mDocument = null;
  /**
   * Last XSL/FO result taken from mMgr, refreshed by generateXslFo, emitXslfo and transformChart.
   */
  XMLDocument mXslDom = null;

  public XDOReportEngineImpl()
  {
  }

  /**
   * The cast holds because the context constructor always creates mDomFac as an XDONodeFactory;
   * the document node comes from that factory.
   */
  public Document getSourceXmlDocumentNode()
  {
    return ((XDONodeFactory )this.mDomFac).getDocumentNode();
  }

  /**
   * The cast holds because the context constructor always creates mXslFac as an XslNodeFactory.
   */
  public oracle.xml.parser.v2.XMLDocument getXslfoDocumentNode()
  {
    XslNodeFactory fac = (XslNodeFactory )this.mXslFac;
    return fac.getDocumentNode();
  }

  /**
   * Wires each factory set in both directions: the manager is built with all five factories, then
   * each factory is handed that manager back, so nodes created during a parse or visit can reach
   * shared state. A null context is rejected before anything is built.
   */
  public XDOReportEngineImpl(XDOReportContext ctx) throws XDOEngineException
  {          
    if (ctx == null) {            
      throw new XDOEngineException("Report Context is null!");
    }
    
    mCtx = ctx;
    // An indentation value the caller supplied is kept; only a missing one is set to "1".
    String indentStr = mCtx.getParameter(XDOReportContext.INDENTATION);
    if (indentStr == null) {
        mCtx.putParameter(XDOReportContext.INDENTATION, "1");
    }

    String defaultName = "DefaultModel";
        // The DOM factory is tied to the context's report source type, so the context must be
        // usable before parsing.
        this.mDomFac = new XDONodeFactory(this.mCtx.getReportSourceType());
        this.mXslFac = new XslNodeFactory();
        this.mFoFac = new FoNodeFactory();
        this.mChartFac = new ChartNodeFactory();
        this.mSharedFac = new XDOSharedNodeFactory();
    
    this.mMgr = new XDOModelStateManager(defaultName, (XDOAbstractContext)ctx, this.mDomFac, this.mXslFac, this.mFoFac, this.mChartFac, this.mSharedFac);

        // Registering this document as the XSL/FO node makes mXslfoDoc, getXsldocument and the
        // visitor result all refer to one object.
        this.mXslfoDoc = new XDODocument(this.mMgr);
        this.mXslDoc = new XDODocument(this.mMgr);
        this.mMgr.setXslfoDocumentNode(this.mXslfoDoc);
        
    this.mDomFac.setModelStateManager(this.mMgr);
    this.mXslFac.setModelStateManager(this.mMgr);
    this.mFoFac.setModelStateManager(this.mMgr);
    this.mChartFac.setModelStateManager(this.mMgr);
    this.mSharedFac.setModelStateManager(this.mMgr);
      
    // Same wiring as above, with the second manager and new factory instances.
    this.mDomFac0 = new XDONodeFactory(this.mCtx.getReportSourceType());
    this.mXslFac0 = new XslNodeFactory();
    this.mFoFac0 = new FoNodeFactory();
    this.mChartFac0 = new ChartNodeFactory();
    this.mSharedFac0 = new XDOSharedNodeFactory();
    
    this.mMgr0 = new XDOModelStateManager(defaultName, (XDOAbstractContext)ctx, this.mDomFac0, this.mXslFac0, this.mFoFac0, this.mChartFac0, this.mSharedFac0);        
        this.mXslfoDoc0 = new XDODocument(this.mMgr0);
        this.mMgr0.setXslfoDocumentNode(this.mXslfoDoc0);        
        // The later setXslfoDocumentNode call replaces the first registration, so mMgr0 ends up
        // holding this second document.
        this.mXslfoDoc0 = new XDODocument(this.mMgr0);
        this.mXslDoc0 = new XDODocument(this.mMgr0);
        this.mMgr0.setXslfoDocumentNode(this.mXslfoDoc0);
        
    this.mDomFac0.setModelStateManager(this.mMgr0);
    this.mXslFac0.setModelStateManager(this.mMgr0);
    this.mFoFac0.setModelStateManager(this.mMgr0);
    this.mChartFac0.setModelStateManager(this.mMgr0);
    this.mSharedFac0.setModelStateManager(this.mMgr0);    
  }  
    
  /**
   * Runs three phases in order: parse the file named by INPUT_SOURCE_FILE, visit the tree, then
   * check the output. Each failure is rethrown as XDOEngineException with a message naming its
   * phase and the cause attached, so the method returns true or throws and never returns false.
   */
  public boolean xml2XslTransform() throws XDOEngineException 
  {       
    boolean bSuccess = false;
    String inFile = mCtx.getParameter(XDOReportContext.INPUT_SOURCE_FILE);    
    InputStream inStream = null;
    try {      
        // prepareDomTree() declares XMLDocument, but its document comes from the XDO node factory,
        // so the cast to XDODocument holds.
        mDocument = (XDODocument)prepareDomTree();
    } catch (Exception e) {
        String err = "Prepare Dom Tree failed! ";        
        throw new XDOEngineException(err, e);        
    }     

    try {      
      generateXslFo();
    } catch (Exception e) {
      String err = "Visiting Dom Tree failed! ";        
      throw new XDOEngineException(err, e);        
    }     

    try {              
      // emitXslfo throws if OUTPUT_XSL_FILE is unset or the manager holds no result, so bSuccess
      // is set only after both checks pass.
      emitXslfo();    
      bSuccess = true;      
      return bSuccess;
    } catch (Exception e) {
      String err = "Writing out XSL-FO Tree failed! ";        
      throw new XDOEngineException(err, e);        
    }     
  }
      
  /**
   * Parses the design stream, hands the data source stream to the manager before the visit runs,
   * then returns the visitor's result as stored in mXslDom. Neither stream is closed here, so the
   * caller keeps ownership of both.
   */
  public oracle.xml.parser.v2.XMLDocument convertXmlDesignToXslfo(InputStream xmlDesign, InputStream xmlDataSource) throws XDOEngineException 
  {       
    try {      
        mDocument = prepareDomTree(xmlDesign);    
    } catch (Exception e) {
        String err = "Prepare Dom Tree failed! ";        
        throw new XDOEngineException(err, e);        
    }     
    mMgr.setDataSource(xmlDataSource);
        
    try {      
      generateXslFo();
    } catch (Exception e) {
      String err = "Visiting Dom Tree failed! ";        
      throw new XDOEngineException(err, e);        
    }     

    return mXslDom;
  }

  /**
   * Same as the two-stream form but without giving the manager a data source; the caller still
   * owns and closes the design stream.
   */
  public oracle.xml.parser.v2.XMLDocument convertXmlDesignToXslfo(InputStream xmlDesign) throws XDOEngineException 
  {       
    try {      
        mDocument = prepareDomTree(xmlDesign);    
    } catch (Exception e) {
        String err = "Prepare Dom Tree failed! ";        
        throw new XDOEngineException(err, e);        
    }     
        
    try {      
      generateXslFo();
    } catch (Exception e) {
      String err = "Visiting Dom Tree failed! ";        
      throw new XDOEngineException(err, e);        
    }     

    return mXslDom;
  }
  
  /**
   * Parses the design and runs visitChart instead of the generic accept dispatch. Any failure,
   * including one during the visit, is reported under the "Prepare Dom Tree failed" message.
   */
  public XMLDocument transformChart(InputStream xmlDesign) throws XDOEngineException 
  {       
    try {      
        mDocument = prepareDomTree(xmlDesign);    
        XDONodeVisitor vs = new XDONodeVisitor(mMgr);
        vs.visitChart(mDocument);
        mXslDom = mMgr.getXslfoDocumentNode();
    } catch (Exception e) {
        String err = "Prepare Dom Tree failed! ";        
        throw new XDOEngineException(err, e);        
    }     

    return mXslDom;
  }

  
  /**
   * Requires a prior prepareDomTree call; with no parsed design it throws. The visitor is
   * dispatched through the document's accept method, and the result is then read back from the
   * manager rather than returned by the visit.
   */
  public void generateXslFo() throws XDOEngineException 
  {       
    XDONodeVisitor vs = new XDONodeVisitor(mMgr);
        
    if (mDocument == null) 
    {
      throw new XDOEngineException("XML DOM is not available!");
    }
    ((XDONodeInterface)this.mDocument).accept(vs);
    
    mXslDom = mMgr.getXslfoDocumentNode();  
  }
  
  /**
   * Checks two preconditions in order: an OUTPUT_XSL_FILE path must be set in the manager's
   * context, and the manager must hold an XSL/FO document, which also refreshes mXslDom.
   */
  private void emitXslfo() throws XDOEngineException 
  {
    XDOXslfoVisitor vs = new XDOXslfoVisitor(mMgr);
    
    XDOReportContext ctx = mMgr.getContext();
    String outFile = ctx.getParameter(XDOReportContext.OUTPUT_XSL_FILE);
    
    if (outFile == null) 
    {
      throw new XDOEngineException("No XSL output file path specified!");
    }
    mXslDom = mMgr.getXslfoDocumentNode();  
    if (mXslDom == null)
    {
      throw new XDOEngineException("XSL DOM is not available!");      
    }
  }
  
  /**
   * Both paths are written into the context before parsing and stay there, so later calls such as
   * emitXslfo or another prepareDomTree() see them.
   */
  public XMLDocument prepareDomTree(String srcFilePath, String outputPath) throws XDOEngineException 
  {         
    try {
      mCtx.putParameter(XDOReportContext.INPUT_SOURCE_FILE, srcFilePath);
      mCtx.putParameter(XDOReportContext.OUTPUT_DOM_FILE, outputPath);
    } catch (Exception e) {
      String err = "Put file path parameters failed for " + srcFilePath + " and " + outputPath;
      throw new XDOEngineException(err, e);      
    }     
    return prepareDomTree();
  }


  /**
   * Opens the file named by INPUT_SOURCE_FILE; a null or unreadable path surfaces as
   * XDOEngineException from the FileInputStream step, before any parser is made. The parsed
   * document is registered with mMgr so later visits and factories work on it.
   */
  public XMLDocument prepareDomTree() throws XDOEngineException 
  {    
    InputStream inStream = null;
    String srcFile = null;
    try {
      srcFile = mCtx.getParameter(XDOReportContext.INPUT_SOURCE_FILE);
      inStream = new FileInputStream(srcFile);
    } catch(Exception e) {
      String errStr = "Constructing FileInputStream failed for " + srcFile;
      throw new XDOEngineException(errStr, e);
    }      

    DOMParser parser = new DOMParser();          
      
    try { 
      // Setting the node factory before parse is what makes getDocument return an XDODocument;
      // with the default factory the cast below would fail.
      parser.setNodeFactory((XDONodeFactory)this.mDomFac);           
      parser.parse(inStream);
      mDocument = (XDODocument)parser.getDocument();
      this.mMgr.setDomDocumentNode(mDocument);
    } catch(Exception e) {
      String errStr = "DOM Parser failed for " + srcFile;
      throw new XDOEngineException(errStr, e);
    } finally {
      // inStream is non-null here because a failed open throws before the try; errors from close
      // are ignored so they cannot hide a parse error.
      try { inStream.close(); } catch (Exception ce) { }
    }
    
    return mDocument;
  }

  /**
   * Unlike the file-based overload, the caller's stream is not closed here. The error message uses
   * the stream's toString because no file name is known.
   */
  public XDODocument prepareDomTree(InputStream xmlInput) throws XDOEngineException 
  {   
    DOMParser parser = new DOMParser();                
      
    try { 
      parser.setNodeFactory((XDONodeFactory)this.mDomFac);           
      parser.parse(xmlInput);
      mDocument = (XDODocument)parser.getDocument();
      this.mMgr.setDomDocumentNode(mDocument);
      
    } catch(Exception e) {
      String errStr = "DOM Parser failed for " + xmlInput.toString();
      throw new XDOEngineException(errStr, e);
    }
        
    return mDocument;
  }

  public void setContext(XDOReportContext ctx) {    
    mCtx = ctx;    
  }
  
  public XDOReportContext getContext() {
    return mCtx;
  }
  
  /**
   * The no-argument form returns null; a task is only made by createTask(ctx).
   */
  public XDOReportTask createTask() {
    return null;
  }
  
  /**
   * Replaces this engine's context before wrapping the engine in a template task, so the task and
   * the engine share the new context.
   */
  public XDOReportTask createTask(XDOReportContext ctx)
  {
    mCtx = ctx;
    XDOReportTask task = new XDOTemplateTask(this);
    return task;
  }
  
  public java.util.List getAllReportTasks() {
    return null;
  }


  /**
   * Returns mMgr's XSL/FO node, which after construction is the same object generateXSL fills.
   */
  public oracle.xml.parser.v2.XMLDocument getXsldocument()
  {
    return this.mMgr.getXslfoDocumentNode();
  }

    /**
     * Handles exactly one column field with at least one row field. parentNode must be the
     * innermost row header built by generateXSL, with one for-each-group ancestor per row field.
     * The distinct column values go in front of the outermost row group, and a for-each over the
     * column values, using the last row level's variable, goes inside the innermost row header.
     */
    private void makeSimpleColumnSection(
          String[] colFields,
          String[] rowFields,
          String dataField, 
          String functionName,
          org.w3c.dom.Element parentNode, 
          List colRepeaters,
          CrosstabHelper crossHelper)
  {
      XslNodeFactory xslFac = (XslNodeFactory)mXslFac;
      int rowCnt = 0;
      org.w3c.dom.Element elem = parentNode;
      
      // Example: with common path P, the distinct-values path is P plus "/" plus the end of the
      // column path; with no common path the full column path is used as given.
      String cfld = CrosstabHelper.getPathEnd(colFields[0]);
      String path = crossHelper.getCommonPath();
      if (path == null) {
        path = colFields[0];
      } else { 
        path += ("/" + cfld);
      }
      XDOElement cols = crossHelper.makeDistinctValues(xslFac, path);

      // walk up to the outermost row group and put the distinct column values before it
      while (true) {
        // Only for-each-group ancestors count, so rowheader elements between them are skipped.
        // With two row fields the climb passes group 2 (count 1) and then stops at group 1 (count
        // 2), the outermost one.
        if (elem instanceof XslForEachGroup) {
          rowCnt++;          
          if (rowCnt == rowFields.length) {
            org.w3c.dom.Element pnt = (org.w3c.dom.Element)elem.getParentNode();
            // Inserting before the outermost group, rather than inside it, lets the distinct
            // values be computed once for the whole crosstab and not once per row group.
            pnt.insertBefore(cols, elem);
            String rv = crossHelper.getVarNameAt(rowFields.length - 1);
            XDOElement forEach = crossHelper.makeForEach(xslFac, parentNode, rv, cfld, dataField);
                        
            org.w3c.dom.Element data = xslFac.getDocumentNode().createElement("data");

            crossHelper.appendLoopData(xslFac, forEach, data, functionName);
            
            return;
          }
        }
        elem = (org.w3c.dom.Element) elem.getParentNode();
      }
  }

  /**
   * Used when makeSimpleColumnSection is not, which is when the column count is not one or there
   * are no rows. With row fields, one for-each-group per column field is nested under the
   * innermost row header. The false flag marks each as a column level, where the row loop in
   * generateXSL passes true.
   */
  private void makeComplexColumnSection(
                  String[] colFields, 
                  String[] rowFields, 
                  String dataField,
                  String functionName,
                  org.w3c.dom.Element parentNode, 
                  List colRepeaters,
                  CrosstabHelper crossHelper) 
  {
    XslNodeFactory xslFac = (XslNodeFactory)mXslFac;
        
    // index is colFields.length - 1, so needVar is true for every pass of the loop, since the loop
    // only runs when a column field exists.
    int index = colFields.length - 1;
    for (int i = 0; i < colFields.length && rowFields.length != 0; i++) 
    {
      // create for-each-group element
      XDOElement group = xslFac.createElement("for-each-group");
      boolean needVar = index >= 0;
      crossHelper.addColRepeater(group, colFields[i], needVar);    
      crossHelper.addFieldVariable(group, i, false);
      parentNode.appendChild(group);
      parentNode = group;
    }

    // With no column fields there is nothing to build. When row fields exist, the aggregate goes
    // into the innermost column group. With no rows, the first chained column repeater is put
    // under a new row header, sorted as its header when it is the only one, and the value goes
    // under the repeater at position colFields.length - 1.
    if (colFields.length <= 0) return;
    // After the loop parentNode is the innermost column group, so the aggregate built from the end
    // of the data path lands at the row and column intersection.
    if (rowFields.length > 0) {
      org.w3c.dom.Element data1 = mXslfoDoc.createElement("data");
      org.w3c.dom.Element data2 = mXslfoDoc.createElement("data");
      String df = BaseNodeHelper.getPathEnd(dataField);
      crossHelper.makeAggregateData(parentNode, data1, data2, df, functionName, null);
      return;
    }

    // Example with no rows and two column fields: repeater 0 is the root placed under the new row
    // header, repeater 1 is the leaf that receives the value, and no sort is added because only a
    // single column gets one. colRepeaters must hold at least colFields.length entries.
    String field = BaseNodeHelper.getPathEnd(dataField);
    org.w3c.dom.Element rowHeader = mXslfoDoc.createElement("rowheader");

    org.w3c.dom.Element data = mXslfoDoc.createElement("data");
    
    // The true flag asks for the function over the bare field name, relative to the current group,
    // unlike the full path used in the no-row, no-column case of generateXSL.
    String sel = crossHelper.getFunction(functionName, field, true);
    XDOElement val = xslFac.createElementWithSelect("value-of", sel);    
    if ("average".equals(functionName))
      val = xslFac.createIfElementWithTestAndChild(crossHelper.getFunction("count", field, true) + "!=0", val);
    // For "average" the value-of is wrapped in an if testing that the count is not zero, so a
    // group with no values gives no output.
    data.appendChild(val);

    XDOElement root = (XDOElement)colRepeaters.get(0);
    XDOElement leaf = (XDOElement)colRepeaters.get(colFields.length - 1);
    if (colFields.length == 1) root.appendChild(xslFac.createElementWithSelect("sort", BaseNodeHelper.getPathEnd(colFields[0])));
    leaf.appendChild(data);
    rowHeader.appendChild(root);
    parentNode.appendChild(rowHeader);
  }

  /**
   * Parses the design and returns that parsed document, the same object left in mDocument.
   */
  public XMLDocument generateXslTreeModel(InputStream xmlDesign, InputStream dataSource) throws XDOEngineException
  {
    XDONodeVisitor vs = new XDONodeVisitor(mMgr);    
    try {      
        mDocument = prepareDomTree(xmlDesign);    
    } catch (Exception e) {
        String err = "Prepare Dom Tree failed! ";        
        throw new XDOEngineException(err, e);        
    }     

    return mDocument;
  }
  
  /**
   * Delegates with a null filter map.
   */
  public XMLDocument generateXSL(
              String[] colFields, 
              String[] rowFields, 
              String dataField, 
              String functionName) 
              throws XDOEngineException 
  {
      return generateXSL(colFields, rowFields, dataField, functionName, null);
  }

  /**
   * Builds a version 2.0 stylesheet into mXslfoDoc whose single template matching "/" writes a
   * crosstab element. It first lists the column, row and data paths, then nests column groups,
   * then row groups as siblings of the column groups, and finally adds the data section. Null
   * field arrays are rejected, with the column array checked first; empty arrays are allowed.
   */
  public XMLDocument generateXSL(
              String[] colFields, 
              String[] rowFields, 
              String dataField, 
              String functionName,
              Map filterMap) 
              throws XDOEngineException 
  {        
      if (colFields == null || rowFields == null) {        
          String nullStr = ((colFields == null) ? "colFields" : "rowFields");                
          throw new XDOEngineException("One of the inputs is null: "+ nullStr);          
      }
      // Row, column and data paths go into one list so the longest shared parent path can be
      // computed; the helper uses it together with the filter map for the paths and predicates it
      // builds later.
      List pathList = new ArrayList();
      for (int i=0; i<rowFields.length; i++)
            pathList.add(rowFields[i]);
      for (int i=0; i<colFields.length; i++)
            pathList.add(colFields[i]);            
      if (dataField != null && dataField.length() > 0 )
            pathList.add(dataField);
      String commonParentPath = BaseNodeHelper.extractMaxCommonPath(pathList);

      XslNodeFactory xslFac = (XslNodeFactory)mXslFac;
      CrosstabHelper crossHelper = new CrosstabHelper(xslFac);      

      // Level counts are set on the helper before any repeater or variable is added.
      crossHelper.setRowLevelCnt(rowFields.length);
      crossHelper.setColLevelCnt(colFields.length);
      crossHelper.setCommonPath(commonParentPath, filterMap);

      mXslfoDoc.setEncoding("utf-8");
      XDOElement xslfoTop = xslFac.createElement("stylesheet");
      xslfoTop.setAttribute("version", "2.0");      
      FONSResolver.setNamespaces(xslfoTop);

      xslfoTop.setAttribute("xmlns:xs", "http://www.w3.org/2001/XMLSchema");            
                  
      mXslfoDoc.appendChild(xslfoTop);            
      XDOElement output = xslFac.createElement("output");
      output.setAttribute("method", "xml");
      output.setAttribute("indent", "yes");
      XDOElement template = xslFac.createElement("template");
      template.setAttribute("match", "/");      
      xslfoTop.appendChild(output);
      xslfoTop.appendChild(template);
      Element crosstab = mXslfoDoc.createElement("crosstab");
      // Example: two column fields and one row field give col-depth "2" and row-depth "1";
      // data-layout is always "row" here.
      crosstab.setAttribute("col-depth", String.valueOf(colFields.length));
      crosstab.setAttribute("row-depth", String.valueOf(rowFields.length));
      crosstab.setAttribute("data-layout", "row");
      template.appendChild(crosstab);

      Element colfields = mXslfoDoc.createElement("colfields");
      crosstab.appendChild(colfields);

      for (int i=0; i<colFields.length; i++) {
        Element colfield = mXslfoDoc.createElement("colfield");
        colfield.setAttribute("path", colFields[i]);
        colfields.appendChild(colfield);
      }

      Element rowfields = mXslfoDoc.createElement("rowfields");
      crosstab.appendChild(rowfields);

      for (int i=0; i<rowFields.length; i++) {
        Element rowfield = mXslfoDoc.createElement("rowfield");
        rowfield.setAttribute("path", rowFields[i]);
        rowfields.appendChild(rowfield);
      }

      Element datafields = mXslfoDoc.createElement("datafields");
      crosstab.appendChild(datafields);

      // The datafield entry, and every value cell below, exists only for a non-empty data field;
      // the function name is copied into func as given.
      if (dataField != null && dataField.length() > 0 ) {
        Element datafield = mXslfoDoc.createElement("datafield");
        datafield.setAttribute("path", dataField);      
        datafield.setAttribute("func", functionName);
        datafields.appendChild(datafield);      
        //
        // no col field and row field
        // simplest (1 row 1 column) 
        //
        if (colFields.length == 0 
                 && rowFields.length == 0) 
        {
              // With neither rows nor columns, a single row header with one data cell sits
              // directly under crosstab. Its select is parentPath(dataField), then the helper's
              // predicate when there is one, then "/" and the field end; without a predicate it is
              // the parent path, "/" and the field end.
              Element rowHeader = mXslfoDoc.createElement("rowheader");
              crosstab.appendChild(rowHeader);
              Element data = mXslfoDoc.createElement("data");
              rowHeader.appendChild(data);              
              if (dataField != null && dataField.length() > 0 ) {
                String parentPath = BaseNodeHelper.parentPath(dataField);
                String fld = BaseNodeHelper.getPathEnd(dataField);
                String fldMap = crossHelper.getPredicate();
                String resultPath = parentPath;
                if (fldMap != null) {
                     resultPath += (crossHelper.getPredicate() + "/" + fld);
                } else {
                    resultPath += ("/" + fld);
                }
                // The false flag keeps the full result path because no enclosing group supplies a
                // context here.
                String sel = crossHelper.getFunction(functionName, resultPath, false);
                XDOElement val = xslFac.createElement("value-of");
                val.setAttribute("select", sel);
                if ("average".equals(functionName))
                  val = xslFac.createIfElementWithTestAndChild(crossHelper.getFunction("count", resultPath, false) + "!=0", val);
                data.appendChild(val);
              }                
        }
      }
      
      org.w3c.dom.Element parentNode = crosstab;
      int colEndInd = colFields.length - 1;
      // Each column group is placed inside the previous column header, giving a chain: for columns
      // X then Y the result is crosstab, group X, colheader X, group Y, colheader Y.
      for (int i=0; i<colFields.length; i++) 
      {
        //
        // create for-each-group-element
        //      	      
        XDOElement group = xslFac.createElement("for-each-group");                
        // The title is wrapped in braces, making it an XSLT attribute value template that
        // evaluates the field for each group rather than printing the name.
        String field = BaseNodeHelper.getPathEnd(colFields[i]);
        crossHelper.addColRepeater(group, colFields[i], false);
        Element colHeader = mXslfoDoc.createElement("colheader");                
        // A sort by the field is added only when there is a single column field.
        if (colFields.length == 1) group.appendChild( xslFac.createElementWithSelect("sort", field));
        colHeader.setAttribute("title", "{" + field + "}");
        parentNode.appendChild(group);
        group.appendChild(colHeader);
        parentNode = colHeader;                
      }
      
      // Resetting to crosstab makes the first row group a sibling of the column groups instead of
      // nesting it under the last column header.
      parentNode = crosstab;
      // index is colFields.length - 1, so row repeaters are asked for a variable only when at
      // least one column field exists.
      int index = colFields.length - 1;
      //
      // create row headers
      //
      for (int i=0; i<rowFields.length; i++) 
      {                
        //
        // create for-each-group-element
        //        
        XDOElement group = xslFac.createElement("for-each-group");
        // Each row level groups by the end of its path; only the outermost level gets the helper's
        // default sort.
        String field = BaseNodeHelper.getPathEnd(rowFields[i]);        
        group.setAttribute("group-by", field);
        if (i == 0) crossHelper.addDefaultSortElement(group);
        boolean needVar = index >= 0;        
        crossHelper.addRowRepeater(group, rowFields[i], needVar);        
        crossHelper.addFieldVariable(group, i, true);
        //
        // create row-header element
        //
        Element rowHeader = mXslfoDoc.createElement("rowheader");
        rowHeader.setAttribute("title", "{" +field + "}");
        parentNode.appendChild(group);
        group.appendChild(rowHeader);
        parentNode = rowHeader;        

        // Inside this loop rowFields.length is at least one, so the test reduces to the last row
        // level when there are no column fields; only then is the data cell placed in the
        // innermost row header.
        if (i == rowFields.length - 1 
                    && (rowFields.length == 0 || colFields.length == 0)) 
        {
          if(dataField != null && dataField.length() > 0) 
          {
            // The value is selected relative to the current row group using only the field end,
            // with the same zero-count guard for "average".
            String fld = BaseNodeHelper.getPathEnd(dataField);
            Element data = mXslfoDoc.createElement("data");
            String sel = crossHelper.getFunction(functionName, fld, true);
            XDOElement val = xslFac.createElementWithSelect("value-of", sel);
            if ("average".equals(functionName))
              val = xslFac.createIfElementWithTestAndChild(crossHelper.getFunction("count", fld, true) + "!=0", val);
            data.appendChild(val);
            parentNode.appendChild(data);
          }
        }
      }
      // The chained repeaters are read before the clear below, so the column section still
      // receives them.
      List colRepeaters = crossHelper.getChainedColRepeaters();
      //
      // clear all column group leaders here
      //
      crossHelper.clearColRepeaters();

      int endInd = colFields.length - 1;
      // Choice of the data section: one column with rows goes to makeSimpleColumnSection, and
      // every other case goes to makeComplexColumnSection. With no column fields the complex
      // method adds nothing and returns, as the data cell was already placed by the earlier
      // branches.
      if (dataField != null && dataField.length() > 0) 
      {
        if (colFields.length == 1 && rowFields.length > 0)
        {
          makeSimpleColumnSection(colFields, rowFields, dataField, functionName, parentNode, colRepeaters, crossHelper);
        } 
        else 
        {
          makeComplexColumnSection(colFields, rowFields, dataField, functionName, parentNode, colRepeaters, crossHelper);
        }
      }
      
      // The returned document is the instance field, so the stylesheet stays in mXslfoDoc and is
      // reachable through getXsldocument.
      return mXslfoDoc;
    }
    
    
    /**
     * The data is parsed with whitespace preserved. A parse failure is thrown as
     * XDOEngineException.
     */
    public XMLDocument transformCrosstab(InputStream xmlDesign, InputStream dataSource, Locale loc) throws XDOEngineException {        
        // Whitespace is kept so text in the data keeps its spacing when the crosstab transform
        // runs.
        XMLDocument dataDoc = null;
        DOMParser parser = new DOMParser();   
        parser.setPreserveWhitespace(true);
        try { 
          parser.parse(dataSource);
          dataDoc = parser.getDocument();
        } catch (Exception e) {
          throw new XDOEngineException("DOM Parser failed for data source", e);
        }

        // A parse that yields no document returns null instead of throwing.
        if (dataDoc == null) return null;
        return transformCrosstab(xmlDesign, dataDoc, loc);        
    }

    /**
     * Same as the Locale form, passing a null locale through the XMLDocument overload.
     */
    public XMLDocument transformCrosstab(InputStream xmlDesign, InputStream dataSource) throws XDOEngineException {        
        XMLDocument dataDoc = null;
        DOMParser parser = new DOMParser();   
        parser.setPreserveWhitespace(true);
        try { 
          parser.parse(dataSource);
          dataDoc = parser.getDocument();
        } catch (Exception e) {
          throw new XDOEngineException("DOM Parser failed for data source", e);
        }

        if (dataDoc == null) return null;
        return transformCrosstab(xmlDesign, dataDoc);        
    }

    /**
     * Delegates with a null locale.
     */
    public XMLDocument transformCrosstab(InputStream xmlDesign, XMLDocument dataSourceInput) throws XDOEngineException {
        return transformCrosstab(xmlDesign, dataSourceInput, null);
    }
    
    /**
     * Parses the design, takes the root Crosstab element or the first Crosstab below the root, and
     * builds a data model and an HTML presenter stylesheet for it. The model is embedded in the
     * stylesheet as the variable crstbl, and the stylesheet is run over the data document with
     * value formatting applied. The result becomes an XHTML document with a UTF-8 meta tag, the
     * XHTML namespace and a Transitional doctype.
     */
    public XMLDocument transformCrosstab(InputStream xmlDesign, XMLDocument dataSourceInput, Locale loc) throws XDOEngineException
    {
            mDocument = prepareDomTree(xmlDesign);    

            XMLElement root = (XMLElement) mDocument.getFirstChild();
            if (root == null) {
                throw new XDOEngineException("The design document has not root element!");
            }

            // A design whose root is not a Crosstab is searched in document order, and only the
            // first Crosstab found is used; with none the call fails.
            if (!root.getTagName().equals("Crosstab")) {
                NodeList nodes = root.getElementsByTagName("Crosstab");
                sLog.info("Number of crosstabs = " + nodes.getLength());
                if (nodes != null && nodes.getLength() > 0) {
                    root = (XMLElement)nodes.item(0);
                    sLog.info("Crosstab ID = " + root.getAttribute("id"));
                } else {
                    throw new XDOEngineException("Design xpt doesn't contain any crosstab!");
                }
            }

            // The model context selects crosstab input and HTML output and carries the locale that
            // applyValueFormatting uses later.
            XslModelContext ctx = new XslModelContext(TagDef.CROSSTAB, TagDef.HTML, loc, null);

            XMLDocument xslDoc = new XMLDocument();
            XslCrosstabModeler builder = new XslCrosstabModeler(ctx, xslDoc, new XDOModelStateManager());
            XMLDocument modelDoc = builder.generateModel(root);
            String modelID = root.getAttribute("id");

            builder.setModelID(modelID);            
            XMLDocument firstXsl = builder.getDocument();
            // In debug mode the intermediate stylesheet and model are written to fixed file paths
            // through builder.print.
            if (isDebugMode()) {
                builder.print(firstXsl, "C:/user/My Documents/firstTransform.xsl");
                builder.print(modelDoc, "C:/user/My Documents/model_data.xml");
            }

            XslCrosstabPresenter presenter = new XslCrosstabHtmlPresenter(builder);            

            XMLDocument xslPresenter = presenter.generateXsl("/");
            //
            // embed the crosstab model as a variable in front of the table
            //
            Node crosstab = modelDoc.getElementsByTagName("Crosstab").item(0);            
            // The generated model must contain a Crosstab element for the variable embedding
            // below.
            if (crosstab == null || !("Crosstab".equals(crosstab.getNodeName()))) throw new XDOEngineException("Crosstab model doesn't exist!");            
            
            org.w3c.dom.Element tbl = (org.w3c.dom.Element)xslPresenter.getElementsByTagName("table").item(0);
            // All embedding happens only when the presenter output contains a table; otherwise the
            // presenter stylesheet is used as generated.
            if (tbl != null) { 
                // The width attribute instruction goes before the table's existing children
                // because XSLT only adds an attribute to an element before any child content is
                // written.
                org.w3c.dom.Element attr = presenter.createAttribute("width");
                org.w3c.dom.Node tblFirstChild = tbl.getFirstChild(); 
                tbl.insertBefore(attr, tblFirstChild);
                org.w3c.dom.Element ctmp = presenter.createCallTemplate("cumulativeSum");                
                attr.appendChild(ctmp);
                String sel = "$crstbl/Crosstab/tree-model//width";
                ctmp.appendChild(presenter.createWithParam("valueList", sel));
                ctmp.appendChild(presenter.createWithParam("cursor", "1"));

                // The variable is inserted before the table under the same parent, which puts
                // $crstbl in scope for the table's content, including the width calculation.
                org.w3c.dom.Element div = (org.w3c.dom.Element)tbl.getParentNode();
                // The model node belongs to modelDoc, so it must be imported into the presenter
                // document before it can be inserted there.
                Node imported = xslPresenter.importNode(crosstab, true);
                org.w3c.dom.Element crs = presenter.createVariable("crstbl"); 
                div.insertBefore(crs, tbl); 
                crs.appendChild(imported); 

                String currPath = builder.getCurrentContextPath();
                //
                // add crosstab model if contextset exists
                //
                if (currPath != null && currPath.length() > 0) {
                    org.w3c.dom.Element tmp = presenter.createCallTemplate("crosstabModel");
                    String ctxPath = builder.getFilteredContextPath(currPath);
                                        
                    tmp.appendChild(presenter.createWithParam("ctxSet", ctxPath));
                    ((org.w3c.dom.Element)imported).appendChild(tmp);
                } 
            } 

            if (isDebugMode()) {
                builder.print(xslPresenter, "C:/user/My Documents/model_presenter.xsl");
            }


                // The design document is passed along with the presenter and the data; formatting
                // is applied to the fragment before it is wrapped in a new document.
                XMLDocumentFragment result = XDOXsltHelper.transform(xslPresenter, dataSourceInput, mDocument);                    
                XDOXsltHelper.applyValueFormatting(result, ctx);
                XMLDocument resultDoc = new XMLDocument();
                resultDoc.appendChild(result);

                // The first child of the result is taken as the html root and its first child as
                // head; the meta tag is added only when that child is a head element.
                org.w3c.dom.Element html = (org.w3c.dom.Element)resultDoc.getFirstChild();
                org.w3c.dom.Element head = (org.w3c.dom.Element)html.getFirstChild();
                if (head != null && "head".equals(head.getTagName())) {
                    org.w3c.dom.Node child = head.getFirstChild();
                    org.w3c.dom.Element meta = resultDoc.createElement("meta");
                    // Inserted before head's first child, so the charset declaration comes first
                    // in head.
                    head.insertBefore(meta, child);
                    meta.setAttribute("http-equiv", "Content-Type");
                    meta.setAttribute("content", "text/html;charset=utf-8");
                }

                // The DTD node is inserted before the root element so the serialized result starts
                // with the doctype, and the root gets the XHTML namespace.
                DTD dtd = new DTD();
                dtd.setRootTag(DTD_ROOT_TAG);
                org.w3c.dom.Element rt = (org.w3c.dom.Element)resultDoc.getFirstChild();
                rt.setAttribute(NS_XML, NS_VAL_XHTML);
                resultDoc.insertBefore(dtd, rt);

                if (isDebugMode()) {
                    builder.print(resultDoc, "C:/user/My Documents/crosstabResult.html");
                }

                return resultDoc;
    }

    
    /**
     * The debug flag lives on mMgr, so isDebugMode and the debug prints in transformCrosstab read
     * the same state.
     */
    public void setDebugMode() {
        this.mMgr.setDebugMode();
    }

    public boolean isDebugMode() {
        return this.mMgr.isDebugMode();
    }
  
}
