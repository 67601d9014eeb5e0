package oracle.apps.xdo.template.online.engine.impl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.common.XDOModelException;
import oracle.apps.xdo.template.online.engine.util.XDOAbstractNodeVisitor;
import oracle.apps.xdo.template.online.model.api.Fo;
import oracle.apps.xdo.template.online.model.api.IModelStateManager;
import oracle.apps.xdo.template.online.model.api.TagDef;
import oracle.apps.xdo.template.online.model.api.XDOReportResourceHandler;
import oracle.apps.xdo.template.online.model.chart.XDOChart;
import oracle.apps.xdo.template.online.model.chart.XDOGraph;
import oracle.apps.xdo.template.online.model.dom.XDOBinding;
import oracle.apps.xdo.template.online.model.dom.XDOBody;
import oracle.apps.xdo.template.online.model.dom.XDOCell;
import oracle.apps.xdo.template.online.model.dom.XDOColumnCell;
import oracle.apps.xdo.template.online.model.dom.XDOCrosstab;
import oracle.apps.xdo.template.online.model.dom.XDOField;
import oracle.apps.xdo.template.online.model.dom.XDOFooter;
import oracle.apps.xdo.template.online.model.dom.XDOGrid;
import oracle.apps.xdo.template.online.model.dom.XDOHeader;
import oracle.apps.xdo.template.online.model.dom.XDOHeaderCell;
import oracle.apps.xdo.template.online.model.dom.XDOIMG;
import oracle.apps.xdo.template.online.model.dom.XDOImage;
import oracle.apps.xdo.template.online.model.dom.XDOPage;
import oracle.apps.xdo.template.online.model.dom.XDOPageBreak;
import oracle.apps.xdo.template.online.model.dom.XDOParameter;
import oracle.apps.xdo.template.online.model.dom.XDORepeatWith;
import oracle.apps.xdo.template.online.model.dom.XDOReport;
import oracle.apps.xdo.template.online.model.dom.XDORow;
import oracle.apps.xdo.template.online.model.dom.XDOTable;
import oracle.apps.xdo.template.online.model.dom.XDOTextBox;
import oracle.apps.xdo.template.online.model.dom.XDOVariable;
import oracle.apps.xdo.template.online.model.fo.FoBlock;
import oracle.apps.xdo.template.online.model.fo.FoTableCell;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.BaseNodeHelper;
import oracle.apps.xdo.template.online.model.util.ChartHelper;
import oracle.apps.xdo.template.online.model.util.GridHelper;
import oracle.apps.xdo.template.online.model.util.ImageHelper;
import oracle.apps.xdo.template.online.model.util.NodeHelper;
import oracle.apps.xdo.template.online.model.util.RepeaterHelper;
import oracle.apps.xdo.template.online.model.util.TableHelper;
import oracle.apps.xdo.template.online.model.util.TextBoxHelper;
import oracle.apps.xdo.template.online.model.util.XDODataUtility;
import oracle.apps.xdo.template.online.model.util.XDOModelStateManager;
import oracle.apps.xdo.template.online.model.util.XDONodeInterface;
import oracle.apps.xdo.template.online.model.util.XslCrosstabFoPresenter;
import oracle.apps.xdo.template.online.model.util.XslCrosstabModeler;
import oracle.apps.xdo.template.online.model.util.XslModelContext;
import oracle.apps.xdo.template.online.model.xsl.XslForEach;
import oracle.apps.xdo.template.online.model.xsl.XslForEachGroup;
import oracle.apps.xdo.template.online.model.xsl.XslStylesheet;
import oracle.apps.xdo.template.online.model.xsl.XslTemplate;
import oracle.apps.xdo.template.online.model.xsl.XslValueOf;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLDocumentFragment;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Visits the nodes of an XDO template and builds the corresponding
 * XSL-FO element tree.
 **/
public class XDONodeVisitor extends XDOAbstractNodeVisitor implements
   XDOParameter.Visitor, XDOVariable.Visitor, XDOReport.Visitor,
   XDOPage.Visitor, XDOBody.Visitor, XDOGrid.Visitor, XDORow.Visitor,
   XDOTable.Visitor, XDOChart.Visitor, XDOCrosstab.Visitor,XDOGraph.Visitor,
   XDOTextBox.Visitor, XDOField.Visitor, XDOHeader.Visitor, 
   XDOFooter.Visitor, XDOIMG.Visitor, XDOPageBreak.Visitor, XDOImage.Visitor {

  public XDONodeVisitor(IModelStateManager model) {
    super(model);
  }

  /**
   * Holds template-wide settings such as cell-height, used for grid cells.
   */
  public Map getParameterMap() {
    Map parameterMap = mModelMgr.getContext().getParameterMap();
    return parameterMap;
  }

  /**
   * Generic interface nodes are not expected here; this only prints to stderr.
   */
  public void visit(XDONodeInterface inode) {
    System.err.println(
      "This visit() method for inode should never be called here.");
  }

  public void visitChart(Document node) {
    XMLDocument xslDoc = mModelMgr.getXslfoDocumentNode();
    XDOElement root = (XDOElement)xslDoc.getFirstChild();
    XDOElement template = null;

    if (!(root instanceof XslStylesheet)) {
      sLog.severe("Root node must be xsl:stylesheet type!");
    } else {
      template = (XDOElement)root.getElementsByTagName("xsl:template").item(0);
      mModelMgr.createGlobalParameters(root, template);
      
      if (!(template instanceof XslTemplate)) {
        sLog.severe("Root node must be xsl:template type!");
      }
    }
    
    // Root and template stay on the stack while the chart is visited, and are popped in reverse
    // order at the end.
    mModelMgr.push(root);
    mModelMgr.push(template);

    // retrieve the user data root node
    XDOChart rt = (XDOChart)node.getElementsByTagName("Chart").item(0);
    XDOChartVisitor chartVisitor = new XDOChartVisitor(this);
    ChartHelper ch = new ChartHelper(mXslNodeFactory);
    
    // Compose the field type map for chart.
    NodeList ftList = (((XMLDocument)node).getElementsByTagName("Report"));
    if (ftList != null && ftList.getLength() > 0) {
      Map<String, String> fieldTypes = new HashMap<String, String>();
      XDOModelStateManager.initDataTypeMap(ftList, fieldTypes);
      ch.setFieldTypeMap(fieldTypes);
    }
    
    // Build an intermediate XDOGraph node before a real visit.
    XDOGraph graph = chartVisitor.prepareGraphNode(rt, ch);
    
    // Chart-Visitor: Visit the graph node
    chartVisitor.visit(graph);

    mModelMgr.pop(); // Remove template
    mModelMgr.pop(); // Remove root
  }

  public void visit(Document node) {
    XMLDocument xslRoot = mModelMgr.getXslfoDocumentNode();
    mModelMgr.push(xslRoot);
    XDOElement rt = (XDOElement)node.getElementsByTagName("Report").item(0);
    rt.accept(this);
    xslRoot = mModelMgr.getXslfoDocumentNode();
    mModelMgr.pop(); // Remove document root
  }

  public void visit(XDOReport node) {
    XDOElement template = mModelMgr.getRootTemplate();
    // Before explore(node), having the Parameter/DataType here makes sense.
    // Get the list of DataType defined.
    NodeList tlist = node.getChildrenByTagName("DataType");
    // Field types are registered before any child is explored, so fields visited below can look up
    // their data types.
    mModelMgr.registerFieldTypes(tlist);
    preVisitProcess(node);
    mModelMgr.push(template);
    XDOElement root = mFoNodeFactory.createElement("root");
    // fo:root becomes the current node, which visit(XDOPage) reads to attach the layout masters
    // and page sequences.
    setRootNode(root);
    mModelMgr.setCurrentNode(root);
    mModelMgr.push(root);
    template.appendChild(root);

    explore(node);

    // Pops fo:root, then the template, in reverse push order.
    mModelMgr.pop();
    mModelMgr.pop();
    postVisitProcess(node);
  }

  public void visit(XDOPage node) {
    preVisitProcess(node);

    XDOElement root = mModelMgr.getCurrentNode();
    // Build the page layout definitions under fo:root.
    XDOPageLayout lm = new XDOPageLayout(mFoNodeFactory);
    Element layoutMaster = lm.createLayoutMasterSet(node);
    root.appendChild(layoutMaster);
    XDOElement pageSequence =
        mFoNodeFactory.createElement("page-sequence");
    pageSequence.setAttribute("master-reference", "master0");
    // We need this stack for all base Element nodes construction
    // The content will be attached immediately.
    mModelMgr.push(pageSequence);
    // Now we create the page title.
    XDOElement title =
        mFoNodeFactory.createElementWithChildText("title",
                                                              "Sample Report");
    // XSL-FO requires the children of page-sequence in the order title, static-content, flow. The
    // appends below keep that order: title first, static regions next, the flow last.
    root.appendChild(pageSequence);
    pageSequence.appendChild(title);

    // Try to set up the page specific background variables.
    mModelMgr.setBackgroundVariables(pageSequence);

    // Try to define something like <fo:static-content 'name'>
    // If no header and footer found, it's nothing.
    Map<String, List<Element>> staticContentMap =
      lm.getStaticContentReferences();
    // One static-content per flow name. Each header or footer gets its own block, pushed so that
    // the header or footer visit writes into it.
    for (Map.Entry<String, List<Element>> ent : 
            staticContentMap.entrySet()) {
      String key = ent.getKey();
      // Loop each master-reference to define the content of static content.
      List<Element> headerOrFooters = ent.getValue();
      XDOElement staticRegion =
        mFoNodeFactory.createElement("static-content");
      staticRegion.setAttribute("flow-name", key);
      pageSequence.appendChild(staticRegion);
      mModelMgr.push(staticRegion);
      // Now we fill out the content of this static region.
      for (Element headerOrFooter : headerOrFooters) {
        String h =
          BaseNodeHelper.getPropertyValue((XDOElement)headerOrFooter, 
                                                                "height");
        XDOElement blk0 = mFoNodeFactory.createElement("block");

        staticRegion.appendChild(blk0);
        mModelMgr.push(blk0);

        if (h != null && h.length() > 0) {
          blk0.setAttribute("height", h);
        }

        // Every element that is not a header is treated as a footer.
        if (headerOrFooter instanceof XDOHeader) {
          visit((XDOHeader)headerOrFooter);
        } else {
          visit((XDOFooter)headerOrFooter);
        }

        mModelMgr.pop();
      }

      mModelMgr.pop();
    }

    // Main body flow.
    XDOElement flow = mFoNodeFactory.createElement("flow");
    flow.setAttribute("flow-name", "region-body");
    // We always give out a new block, this prevent empty body thru!
    XDOElement bblk = mFoNodeFactory.createElement("block");

    pageSequence.appendChild(flow);
    flow.appendChild(bblk);
    // We put flow and block to the stack.
    mModelMgr.push(flow);
    mModelMgr.push(bblk);

    // Header and footer were already placed in the static content,
    // so they are skipped in the body flow.
    explorePageNode(node);

    // Pops the body block, the flow and the page sequence, in reverse order of their pushes.
    mModelMgr.pop();
    mModelMgr.pop();
    mModelMgr.pop();

    postVisitProcess(node);
  }

  // Visit the Property children of the page first, then all other
  // element children except Header and Footer.
  private void explorePageNode(XDOPage node) {
    Vector<Node> properties = new Vector<Node>();
    Vector<Node> items = new Vector<Node>();

    if (node.hasChildNodes()) {
      NodeList list = node.getChildNodes();
      for (int j = 0; j < list.getLength(); j++) {
        Node n = list.item(j);
        if (n.getNodeType() == Node.ELEMENT_NODE) {
          if (n.getNodeName().equals("Property"))
            properties.add(n);
          else
            items.add(n);
        }
      }

      for (int k = 0; k < properties.size(); k++) {
        XDOElement el = (XDOElement)properties.get(k);
        el.accept(this);
      }

      int sz = items.size();
      int i;
      for (i = 0; i < sz; i++) {
        XDOElement elem = (XDOElement)items.get(i);
        if (elem instanceof XDOHeader || elem instanceof XDOFooter)
          continue;
        else
          elem.accept(this);
      }
    }
  }

  public void visit(XDOBody node) {
    preVisitProcess(node);
    explore(node);
    postVisitProcess(node);
  }

  public void visit(XDOGrid node) {
    preVisitProcess(node);
    GridHelper gh = new GridHelper(mXslNodeFactory);
    XDOElement table = gh.makeTable(mFoNodeFactory, mModelMgr);
    gh.applyDecorProperties(node, table);
    gh.processGridColumns(node, mFoNodeFactory);
    XDOElement tableBody =
      mFoNodeFactory.createElement("table-body");
    // Save this contributing grid helper to table-body's userObject
    tableBody.setUserObject(gh);
    mModelMgr.push(tableBody);
    table.appendChild(tableBody);

    // Only Row children are visited; other children of the grid are ignored.
    NodeList rList = node.getChildrenByTagName("Row");
    int len = rList.getLength();
    for (int j = 0; j < len; j++) {
      XDORow row = (XDORow)rList.item(j);
      visit(row);
    }

    // The table body is popped before releaseTable, so the table is finalized with the grid's
    // parent context on top.
    mModelMgr.pop();
    // Now it's time to do the finalization work for the table.
    gh.releaseTable(mModelMgr);

    postVisitProcess(node);
  }

  public void visit(XDORow node) {
    preVisitProcess(node);

    XDOElement row = mFoNodeFactory.createElement("table-row");
    // Check user object bound to the table.
    XMLElement parent = mModelMgr.peek();
    // The table row gets the same user object as its parent node.
    row.setUserObject(((XDOElement)parent).getUserObject());
    parent.appendChild(row);

    String attr = node.getAttribute("type");
    // Analytic rows are generated entirely by the table helper. The row is not pushed and its
    // children are not explored here.
    if (attr.equals("analytic")) {
      TableHelper th =
        (TableHelper)((XDOElement)parent).getUserObject();
      RepeaterHelper rh = getRepeaterHelper();
      th.processAnalyticRow(mFoNodeFactory, mXslNodeFactory, node, row, 0, rh);
    } else {
      mModelMgr.push(row);
      explore(node);
      mModelMgr.pop();
    }
    postVisitProcess(node);
  }

  public void visit(XDOHeaderCell node) {
    visit((XDOCell)node);
  }

  public void visit(XDOColumnCell node) {
    visit((XDOCell)node);
  }

  public void visit(XDOCell node) {
    preVisitProcess(node);
    XMLElement parent = mModelMgr.peek();

    ////////////////////////////////////////////////////////////////
    // Gathering the user data helper
    ////////////////////////////////////////////////////////////////
    NodeHelper nodeHelper = (NodeHelper)((XDOElement)parent).getUserObject();

    // Returns before anything is pushed, so the stack is left unchanged and postVisitProcess is
    // not called.
    if (nodeHelper == null) {
      sLog.warning("Cell has no NodeHelper!");
      return;
    }

    XDOElement cell = null;
    XDOElement block = null;
    String title = null;

    // Helper type 110 is a table, 160 is a grid.
    if ((nodeHelper.getHelperType() == 110)
        || (nodeHelper.getHelperType() == 160)) {
      // Create padding around cell content if applicable.
      // Usually, we do not create padding for Grid
      cell = mFoNodeFactory.createElement("table-cell");

      TableHelper tHelper = (TableHelper)nodeHelper;
      String pStart = tHelper.getCellPaddingStart();
      String pEnd = tHelper.getCellPaddingEnd();
      String pTop = tHelper.getCellPaddingTop();
      String pBottom = tHelper.getCellPaddingBottom();

      // Padding is applied only to tables (110). Grid cells (160) get no padding.
      if (nodeHelper.getHelperType() == 110) {
        cell.setAttribute("padding-start", pStart);
        cell.setAttribute("padding-end", pEnd);
        cell.setAttribute("padding-top", pTop);
        cell.setAttribute("padding-bottom", pBottom);
      }

      cell.setUserObject(tHelper);
    }

    parent.appendChild(cell);
    mModelMgr.push(cell);

    try {
      XDOElement retElem = null;
      List items = processEmbeddedItems(node, cell, "title");

      if (nodeHelper.getHelperType() != 160 && items != null && items.size() > 0) {
        retElem = (XDOElement)items.get(0);
      }

      if (items != null && items.size() > 0) {

        Iterator it0 = items.iterator();
        boolean bMultiBlock = false;
        
        // Check if we only have Field node.
        while (it0.hasNext()) {
          org.w3c.dom.Node xmlNode = (org.w3c.dom.Node)it0.next();
          if (!(xmlNode instanceof XDOElement)) continue;
          
          XDOElement item = (XDOElement)xmlNode;
          if ( !(item instanceof XDOField) && !(item instanceof XDOTextBox)) {
            bMultiBlock = true;
            break;
          }
        }
        
        // When every embedded item is a Field or TextBox, they all share one wrapping block.
        if (! bMultiBlock) {
          XDOElement blk = mFoNodeFactory.createElement("block");
          cell.appendChild(blk);
          mModelMgr.push(blk);
        }
        // If a shared block was just pushed, the top is no longer the cell, so this second block
        // is added only in the multi-block case. Either way exactly one block is pushed.
        XMLElement pk = mModelMgr.peek();
        if (pk instanceof FoTableCell && items.size() > 0) {
          XMLElement blk0 = mFoNodeFactory.createElement("block");
          cell.appendChild(blk0);
          mModelMgr.push(blk0);
        }
        // The visitor methods are called on all embedded items.
        Iterator it = items.iterator();
        while (it.hasNext()) {
          org.w3c.dom.Node xmlNode = (org.w3c.dom.Node)it.next();
          if (!(xmlNode instanceof XDOElement)) {
            sLog.info("This node is not of Element type: " +
                      xmlNode.getNodeName());
            continue;
          }
          XDOElement item = (XDOElement)xmlNode;
          item.accept(this);
        }

        // Pops run in reverse order of the two conditional pushes above, keeping the stack
        // balanced.
        if (items.size() > 0 && pk instanceof FoTableCell) {
          mModelMgr.pop();
        }
        if (! bMultiBlock) {
          mModelMgr.pop();
        }
      } else {
        title = nodeHelper.getElementLabel(node);

        if (title != null) {
          block = mFoNodeFactory.createElementWithChildText("block", title);
        } else {
          block = mFoNodeFactory.createElement("block");
        }

        cell.appendChild(block);
        mModelMgr.push(block);

        // single field optimization
        if (retElem != null && retElem.getNodeName().equals("Field")) {
          // Try to find the parent-chain element under 'parent'
          XMLElement gparent = (XMLElement)parent.getParentNode();
          String path = gparent.getAttribute("select");
          String text = retElem.getText();

          String str = NodeHelper.parentPath(text);
          if (str.equals(path)) {
            String leaf = NodeHelper.getPathEnd(text);
            XslValueOf valueOf =
              (XslValueOf)mXslNodeFactory.createElementWithSelect("value-of",
                                                                  ".//" +
                                                                  leaf);
            block.appendChild(valueOf);
          } else
            sLog.warning("Parent paths mismatch!");
        }
        mModelMgr.pop();
      }
      
      // Now we should apply the height setting for GRID cell.
      if (nodeHelper.getHelperType() == 160) {
        String height = cell.getAttribute("height");
        // A height shorter than three characters, such as an empty value, counts as unset and is
        // replaced by the cell-height parameter.
        if (height == null || height.length() < 3) {
          Map params = getParameterMap();
          String h = (String)params.get("cell-height");
          cell.setAttribute("height", h);
        }
      }
    } catch (Exception e) {
      sLog.warning("Process this cell failed! Most likely it occurs in the nested report elements");
      e.printStackTrace();
    }

    mModelMgr.pop();

    postVisitProcess(node);
  }

  public void visit(XDOImage node) {
    
    XDOReportResourceHandler resource = mModelMgr.getContext().getXDOReportResourceHandler();

    ImageHelper imgHelper = new ImageHelper(node, resource);

    // On any failure the image is skipped completely. Nothing is appended, and pre- and
    // postVisitProcess are not called.
    try {
        imgHelper.process();
    } catch (IOException e) {
      e.printStackTrace();
      sLog.severe("Unable to read image :" +e.toString() +
                  ", when connecting to " + imgHelper.getSrc() + " (" +
                  imgHelper.getWidth() + "x" + imgHelper.getHeight() + ")");
      return;
    } catch (XDOModelException e) {
      e.printStackTrace();
      sLog.severe("Problem found from template file :"+e.toString() +
                  ", when connecting to " + imgHelper.getSrc() + " (" +
                  imgHelper.getWidth() + "x" + imgHelper.getHeight() + ")");
      return;
    } catch(Exception e) {
      sLog.warning("All other un-specified exceptions for processing the image are caught here!");
      return;
    }

    String src = imgHelper.getSrc();
    String width = imgHelper.getWidth();
    String height = imgHelper.getHeight();
    String imageType = imgHelper.getImageType();
    String innerText = imgHelper.getInnerText();

    // content-type falls back to "image/error" when the helper reports no type. Width and height
    // are set only when known.
    if (imageType == null) imageType="image/error";
    String FOTagName = Fo.INSTREAM_FOREIGN_OBJECT.toString();

    XDOElement instream_graphics =
      mFoNodeFactory.createElement(FOTagName);
    instream_graphics.setAttribute("content-type", imageType);
    instream_graphics.setAttribute("xdofo:alt",
                                   "User embedded image taken from " + src);
    if (width != null)
      instream_graphics.setAttribute("width", width);
    if (height != null)
      instream_graphics.setAttribute("height", height);

    if (innerText != null)
      instream_graphics.addText(innerText);

    preVisitProcess(node);
    XMLElement top = mModelMgr.peek();
    mModelMgr.push(instream_graphics);
    top.appendChild(instream_graphics);

    explore(node);

    mModelMgr.pop();

    postVisitProcess(node);
  }

  /**
   * Bindings, variables and parameters produce no output here; visiting them only logs a warning.
   */
  public void visit(XDOBinding node) {
    sLog.warning("Visiting XDOBidning by XDONodeVisitor....");
  }

  public void visit(XDOChart node) {
    XDOChartVisitor chartVisitor = new XDOChartVisitor(this);
    // The delegate shares the current repeater helper, so nested content resolves paths against
    // the same repeat context. Engine failures are only printed, and sibling nodes are still
    // visited.
    chartVisitor.setRepeaterHelper(getRepeaterHelper());
    
    try {
      chartVisitor.visit(node);
    } catch (XDOEngineException e) {
      e.printStackTrace();
    }

  }

  public void visit(XDOTable node) {
    // The creation of the table is delegated to a dedicated visitor.
    XDOTableVisitor tableVisitor = new XDOTableVisitor(this);
    // Shares the repeater helper for the same reason as charts. Failures are printed and visiting
    // continues.
    tableVisitor.setRepeaterHelper(getRepeaterHelper());

    try {
      tableVisitor.visit(node);
    } catch (XDOEngineException e) {
      e.printStackTrace();
    }

  }

  public void visit(XDOTextBox node) {
    XDOTextBoxVisitor textBoxVisitor = new XDOTextBoxVisitor(this);
    textBoxVisitor.visit(node);
  }

  public void visit(XDOCrosstab node) {
    XMLDocument xslDoc = getModelStateManager().getXslfoDocumentNode();
    RepeaterHelper rh = getRepeaterHelper();
    XslModelContext mctx =
      new XslModelContext(TagDef.CROSSTAB, TagDef.FO, null, "");
    XslCrosstabModeler modeler = new XslCrosstabModeler(mctx, xslDoc, mModelMgr);
    XMLDocumentFragment modelFrag = null;
    // If the hypercube model cannot be built, nothing is appended for this crosstab.
    try {
      modelFrag = modeler.createHypercubeModel(node, rh);
    } catch (XDOEngineException e) {
      sLog.warning("Creation of the crosstab failed!");
      return;
    }

    Element var = modeler.createXslElement("variable", "name","model-section");

    Element parent = (Element)mModelMgr.peek();
    Element blk = mFoNodeFactory.createElement("block");

    Map<String, String> marginProperties =
      modeler.getMarginProperties();
    // The crosstab's margin properties become attributes of its wrapping block.
    for (Map.Entry<String,String> entry :
                                                            marginProperties.entrySet()) {
      String k = entry.getKey();
      blk.setAttribute(k, entry.getValue());
    }

    parent.appendChild(blk);
    // The model fragment is held in the model-section variable. The presenter output is appended
    // after it, so it stays within the variable's scope, which covers following siblings and their
    // descendants.
    var.appendChild(modelFrag);
    blk.appendChild(var);

    XslCrosstabFoPresenter presenter = new XslCrosstabFoPresenter(modeler);
    Element m = presenter.generateLocalXsl("tree-model");
    blk.appendChild(m);
  }

  public void visit(XDOVariable node) {
    sLog.warning("I am visiting node " + node.getTagName());
  }

  public void visit(XDOParameter node) {
    sLog.warning("I am visiting node " + node.getTagName());
  }

  public void visit(XDOField node) {
    preVisitProcess(node);

    // Simplest form of the Field node:
    // <Field><binding select='/report/..' /></Field>
    // Actually you just need to search for the only binding node now.
    try {
      NodeList li = node.getElementsByTagName("binding");
      XMLElement parent = mModelMgr.peek();
      XDOElement leaf = (XDOElement)li.item(0);
      String path = null;

      // With no binding child, the path is taken from the text of the first nested Field element
      // instead.
      if (leaf == null) {
        sLog.fine("Visiting Field with no binding info!");
        NodeList li1 = node.getElementsByTagName("Field");
        leaf = (XDOElement)li1.item(0);
        path = leaf.getText();
      } else
        path = leaf.getAttribute("select");
      
      // Check the repeat-with helper
      RepeaterHelper rh = getRepeaterHelper();
      String cp = (rh != null) ? rh.getCurrentContextPath() : null;
      boolean bIsCurrGrouping = 
        rh!=null ? rh.isCurrentGrouping() : false;
      
      // Field paths are rewritten against the current repeat context. An exact match outside
      // grouping becomes ".". Inside a grouping, only the last step is kept, read from the group's
      // first row. A path that does not start with the context is left as it is.
      if (cp != null) {
        if (cp.equals(path) && !bIsCurrGrouping) {
          path = ".";
        } else {
          int len = cp.length();            
          // Update the path if can be replaced.
          if (bIsCurrGrouping) {
            path = "current-group()[1]//" + BaseNodeHelper.getPathEnd(path);
          } else if (path.startsWith(cp)) {
            String fld = path.substring(len);
            // For a path under the context, the context prefix is cut off and the rest made
            // relative. Example: with context /R/ROW and path /R/ROW/NAME, fld is /NAME and the
            // path becomes .//NAME, or current()/NAME when the parent is an xsl:for-each.
            path = "./" + path.substring(len);
            if (parent instanceof XslForEach &&
                (fld != null && fld.length() > 0)) {
              path = "current()" + fld;
            }
          }
        }
      } else {
        // This Field node might be under a group context or some thing else.
        // Check the type of the parent node.
        XslForEachGroup parentGroup = 
          getParentGroupContext((XDOElement)parent);
        path = makeContextPath(parentGroup, path);
        sLog.fine("Check grouping context path: " +
                                                     path + " ... ...");
      }
      // The above code section is to control the action we should have
      // for that particular field.
      // We just assume that there is only one binding definition here
      XDOElement inline = mFoNodeFactory.createElement("inline");
      // We are going to create the <inline> for this field and copy 
      // all properties from the original <Field> element to <inline> element.
      XDODataUtility df = BaseNodeHelper.copyProperties(node, inline);
      // We only have to check the text-alignment specified to the table-cell.
      String txtAlign = df.getTextAlighment();
      // text-align is a block-level property in XSL-FO, so it is set on the enclosing table cell
      // rather than on the inline.
      if (txtAlign != null && parent instanceof FoTableCell)
        parent.setAttribute("text-align", txtAlign);
      
      // We also have to check to see if we should create embedded <block>
      boolean bNeedBlock = false;
      FoBlock blk = null;
      // If the last child of the parent is a block, the inline goes into that block. An extra
      // block is requested only when that block belongs to a text box whose display is not
      // "inline".
      Node lastNode = parent.getLastChild();
      if (lastNode instanceof FoBlock) {
        blk = (FoBlock)lastNode;
        Object obj = blk.getUserObject();
        if (obj instanceof TextBoxHelper) {
          String dis = ((TextBoxHelper)obj).getDisplay();
          if (! "inline".equals(dis)){
            bNeedBlock = true;
          }
        }
      }
      // Handling the blocking-context around the inline node.
      XDOElement parentElem = (blk==null) ? (XDOElement)parent : blk;
      // Before we call this out, we need to soften the select path (.//)
      if (rh!=null){
        String bind = rh.getLastBinding();
        if (bind != null && bind.equals(BaseNodeHelper.pathIntersect(bind, path))){
          path = ".//"+BaseNodeHelper.getPathEnd(path);
        }
      }
      
      // The path may be replaced here by a derived or computed expression, so later code must not
      // assume it is still a plain path.
      path = df.getDerivedField(inline, path);

      // path might be a complex computation.
      Node p = parent.getParentNode();
      String align = inline.getAttribute("text-align");
      // The same alignment is also lifted to the grandparent when that is a table cell, because
      // the direct parent may be a block inside the cell.
      if (align != null && align.length()>0 && p instanceof FoTableCell) {
        ((XDOElement)p).setAttribute("text-align", align);
      }
      
      BaseNodeHelper.makeFormattedField(mFoNodeFactory,
                                        mXslNodeFactory, df, inline,
                                        path, parentElem, bNeedBlock);
    } catch (Exception e) {
      sLog.info("Visiting node " + node.getTagName() + " failed!");
    }

    postVisitProcess(node);
  }

  public void visit(XDORepeatWith node) {
    preVisitProcess(node);
    explore(node);
    postVisitProcess(node);
  }

  /**
   * Called from visit(XDOPage) with a static-content block on top of the stack, and skipped in the
   * body flow.
   */
  public void visit(XDOHeader node) {
    preVisitProcess(node);
    explore(node);
    postVisitProcess(node);
  }

  public void visit(XDOFooter node) {
    preVisitProcess(node);
    explore(node);
    postVisitProcess(node);
  }

  /**
   * The empty break block is not pushed, so later content is appended after it under the same
   * parent. No pre- or postVisitProcess runs for page breaks.
   */
  public void visit(XDOPageBreak node) {
    XMLElement top = mModelMgr.peek();
    XDOElement block = mFoNodeFactory.createElement("block");
    block.setAttribute("break-before", "page");
    top.appendChild(block);
  }

  /**
   * Legacy IMG element; it produces no output. Images are handled by
   * XDOImage.
   */
  public void visit(XDOIMG node) {
    preVisitProcess(node);
    postVisitProcess(node);
  }
}
