/*
 * Turns a tree of XDO template-model nodes into an output tree of XSL-FO and XSLT elements built
 * by the node factories held in the model state manager. The state manager's stack is shared by
 * every visit method: the top, read with peek(), is the output element being filled. A visit
 * method appends new output under that element, pushes any container it made, calls explore() to
 * visit the source node's children, and then pops what it pushed. Repeat sections become for-each
 * or for-each-group elements, and one RepeaterHelper, shared while they nest, tracks level and
 * loop variable so inner bindings are rewritten relative to the enclosing loop. Property nodes
 * become attributes on the current output element, and subclasses supply the Document entry point
 * and the generic node dispatch.
 */
package oracle.apps.xdo.template.online.engine.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.apps.xdo.template.online.model.api.IModelStateManager;
import oracle.apps.xdo.template.online.model.chart.ChartNodeFactory;
import oracle.apps.xdo.template.online.model.chart.XDOGraph;
import oracle.apps.xdo.template.online.model.chart.XDOLocalGridData;
import oracle.apps.xdo.template.online.model.dom.XDOBinding;
import oracle.apps.xdo.template.online.model.dom.XDOBody;
import oracle.apps.xdo.template.online.model.dom.XDOBold;
import oracle.apps.xdo.template.online.model.dom.XDOBr;
import oracle.apps.xdo.template.online.model.dom.XDOCell;
import oracle.apps.xdo.template.online.model.dom.XDOColumnCell;
import oracle.apps.xdo.template.online.model.dom.XDODiv;
import oracle.apps.xdo.template.online.model.dom.XDOFont;
import oracle.apps.xdo.template.online.model.dom.XDOFooter;
import oracle.apps.xdo.template.online.model.dom.XDOHeader;
import oracle.apps.xdo.template.online.model.dom.XDOHeaderCell;
import oracle.apps.xdo.template.online.model.dom.XDOIMG;
import oracle.apps.xdo.template.online.model.dom.XDOItalic;
import oracle.apps.xdo.template.online.model.dom.XDONodeFactory;
import oracle.apps.xdo.template.online.model.dom.XDOPara;
import oracle.apps.xdo.template.online.model.dom.XDOProperty;
import oracle.apps.xdo.template.online.model.dom.XDORepeatSection;
import oracle.apps.xdo.template.online.model.dom.XDORepeatWith;
import oracle.apps.xdo.template.online.model.dom.XDOSpan;
import oracle.apps.xdo.template.online.model.dom.XDOTextBox;
import oracle.apps.xdo.template.online.model.dom.XDOUnderline;
import oracle.apps.xdo.template.online.model.fo.FoBlock;
import oracle.apps.xdo.template.online.model.fo.FoFlow;
import oracle.apps.xdo.template.online.model.fo.FoNodeFactory;
import oracle.apps.xdo.template.online.model.fo.FoRoot;
import oracle.apps.xdo.template.online.model.fo.FoStaticContent;
import oracle.apps.xdo.template.online.model.shared.XDOColLabels;
import oracle.apps.xdo.template.online.model.shared.XDODataValues;
import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.shared.XDORowLabels;
import oracle.apps.xdo.template.online.model.shared.XDOSharedNodeFactory;
import oracle.apps.xdo.template.online.model.util.BaseNodeHelper;
import oracle.apps.xdo.template.online.model.util.CrosstabHelper;
import oracle.apps.xdo.template.online.model.util.NodeHelper;
import oracle.apps.xdo.template.online.model.util.RepeaterHelper;
import oracle.apps.xdo.template.online.model.util.TextBoxHelper;
import oracle.apps.xdo.template.online.model.util.XDOFilterHelper;
import oracle.apps.xdo.template.online.model.util.XDOModelStateManager;
import oracle.apps.xdo.template.online.model.util.XDONodeInterface;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;
import oracle.apps.xdo.template.online.model.xsl.XslForEach;
import oracle.apps.xdo.template.online.model.xsl.XslForEachGroup;
import oracle.apps.xdo.template.online.model.xsl.XslNodeFactory;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public abstract class XDOAbstractNodeVisitor extends XDOVisitor implements XDODocument.Visitor, 
                                                              XDOElement.Visitor,
                                                              XDODataValues.Visitor,
                                                              XDOColLabels.Visitor,
                                                              XDORowLabels.Visitor,
                                                              XDOCell.Visitor,
                                                              XDOHeaderCell.Visitor,
                                                              XDOColumnCell.Visitor,
                                                              XDOLocalGridData.Visitor,
                                                              XDOBinding.Visitor,
                                                              XDOIMG.Visitor,
                                                              XDODiv.Visitor,
                                                              XDOSpan.Visitor,
                                                              XDOPara.Visitor,
                                                              XDOBold.Visitor,
                                                              XDOItalic.Visitor,
                                                              XDOUnderline.Visitor,
                                                              XDOFont.Visitor,
                                                              XDOBr.Visitor,
                                                              XDOTextBox.Visitor,
                                                              XDORepeatSection.Visitor,
                                                              XDOProperty.Visitor
{
  // Sets none of the fields that the other constructor fills: mModelMgr, the node factories and
  // mXslfoDoc stay null.
  protected XDOAbstractNodeVisitor()
  {
  }
  
  // Every factory and the XSL-FO document come from the given state manager, which must be an
  // XDOModelStateManager because it is cast to one.
  protected XDOAbstractNodeVisitor(IModelStateManager model)
  {
    super(model);
    mModelMgr    = (XDOModelStateManager) model;
    mFileWriter  = mModelMgr.getFileWriter();
    setIndent(model.getIndent());
    // mModelStateManager is the inherited field that super(model) has just set, so these reads see
    // the same manager passed in.
    mFoNodeFactory    = (FoNodeFactory) mModelStateManager.getFoNodeFactory();
    mXslNodeFactory   = (XslNodeFactory) mModelStateManager.getXslNodeFactory();
    mXDONodeFactory   = (XDONodeFactory) mModelStateManager.getXDONodeFactory();
    mSharedNodeFactory= (XDOSharedNodeFactory) mModelStateManager.getSharedNodeFactory();
    mChartNodeFactory = (ChartNodeFactory) mModelStateManager.getChartNodeFactory();
    mModelMgr         = (XDOModelStateManager) mModelStateManager;
    // The document that owns the fo: and xsl: elements that visit(XDOIMG) creates directly,
    // instead of going through a factory.
    mXslfoDoc         = mModelMgr.getXslfoDocumentNode();
  }
  
  // Counts the repeater elements that visit(XDORepeatSection) has created from a select attribute
  // during this visitor's life.
  public int getNumberOfRepeatSections()
  {
    return mRepeatSections.size();
  }
  
  public void setRootNode(XDOElement root)
  {
      mRoot = root;
  }
  
  public XDOElement getRootNode()
  {
      return mRoot;
  }
  
  public XDOModelStateManager getModelStateManager()
  {
    return mModelMgr;
  }
  
  public void setDataSource(InputStream xmlDataSource)
  {
    mModelMgr.setDataSource(xmlDataSource);
  }
  
  public InputStream getDataSource()
  {
    return mModelMgr.getDataSource();
  }
  
  public void setGroupContext(XslForEachGroup group)
  {
    mGroup = group;
  }
  
  public XslForEachGroup getGroupContext()
  {
    return mGroup;
  }
  
  // Returns a single space, not null, when no group context has been set; otherwise returns that
  // group's select attribute.
  public String getParentRepeaterPath()
  {
      String str = " ";
      if (mGroup != null)
      {
          str =  mGroup.getAttribute("select");
      }
      return str;
  }
  
  // Scans only the direct children, in document order, and returns the first whose node name
  // equals name.
  protected Node getFirstChildByName(Node node, String name) throws XDOEngineException
  {
    if (node == null)
       throw new XDOEngineException("Current node " + name + " is null!");
              
    // A node with no children at all is an error, but a node whose children merely lack the name
    // gives null. For example, a parent with children A and B searched for "C" returns null.
    Node n = node.getFirstChild();
    if (n == null)
    {
      String errMsg = "Required child elements " + name + " from parent " + node.getNodeName() + " are missing! ";
      sLog.warning(errMsg);
      throw new XDOEngineException(errMsg);
    }
    Node result = null;
    while (n != null)
    {
      if (n.getNodeName().equals(name))
      {
        result = n;
        break;
      }
      n = n.getNextSibling();
    }
    return result;
  }
  
  // Builds a shared "Cell" element that holds a single value-of child selecting selectPath, and
  // does not attach it to any parent.
  protected XDOElement makeCell(String selectPath)
  {
      XDOElement cell = mSharedNodeFactory.createElement("Cell");
      XDOElement valOf = mXslNodeFactory.createElement("value-of");
      cell.appendChild(valOf);
      valOf.setAttribute("select", selectPath);
      return cell;
  }
  
  //  Convenience function to describe continuous visiting
  //  one generation a time, one at one time.
  public void explore(Node node)
  {
    mModelMgr.peek();
    Node child = node.getFirstChild();
    while (child != null)
    {
      // The stack depth is taken before each child, so a failed child's leftover pushes can be
      // popped back to this level.
      int depth = mModelMgr.stackSize();
      try
      {
        // Text and other non-element children are skipped. An element that is not an
        // XDONodeInterface fails the cast, and that failure is caught below like any other.
        if (child.getNodeType() == Node.ELEMENT_NODE)
           ((XDONodeInterface)child).accept(this);
      }
      catch (Exception e)
      {
        // Here child is the node whose accept failed. What it left on the stack is dropped, and
        // the next sibling is still visited.
        sLog.severe("Exploring failed at " + node.getNodeName() + ", for child " + child.getNodeName());
        while (mModelMgr.stackSize() > depth)
          mModelMgr.pop();
      }
      child = child.getNextSibling();
    }
    
  }
  
  // The tag string is built and passed through indentation(), but the result is not kept. The
  // lasting effect is the mLevel increment, which postVisitProcess must undo once per call.
  protected void preVisitProcess(Node node)
  {
    String tag = node.getNodeName();
    String suffix = ">";
    // Attributes are added to the tag only when bShowAttributes is set and the node is not the
    // Document, because only element nodes are cast to XDOElement.
    if (node.getNodeType() != Node.DOCUMENT_NODE && bShowAttributes)
    {
      suffix = getAttributes((XDOElement)node) + suffix;
    }
    tag = "<" + tag + suffix;
    tag = indentation(tag);
    mLevel++;
  }
  
  protected void postVisitProcess(Node node)
  {
    // Must run exactly once after each preVisitProcess, including on early returns, or mLevel
    // drifts for later nodes.
    mLevel--;
    String tag = node.getNodeName();
    tag = "</" + tag + ">";
    tag = indentation(tag);
  }
  
  // XDOElement.Visitor methods
  
  public void visit(XDOElement node)
  {
      sLog.warning("Visiting XDOElement node...");
  }
  
  // Node.Visitor methods
   public void visit(ProcessingInstruction node)
   {
       // The plain DOM node visit methods below only log a warning and produce no output.
       sLog.warning("Visiting ProcessingInstruction...");
   }
   
   public void visit(Element node)
   {
       sLog.warning("Visiting Element...");
   }
   
   public void visit(Text node)
   {
       sLog.warning("Visiting Text node...");
   } 
   
  public void visit(Attr node)
  {
      sLog.warning("Visiting Attr node...");
  }
  
 
  public void visit(Comment node)
  {
      sLog.warning("Visiting Comment node...");
  }
  
  public void visit(CharacterData node)
  {
      sLog.warning("Visiting CharacterData node...");
  }
  
 
  public void visit(CDATASection node)
  {
    sLog.warning("Visiting CDATASection node...");
  }
  
  
  public void visit(DocumentType node)
  {
      sLog.warning("Visiting DocumentType...");
  }
  
  public void visit(DocumentFragment node)
  {
      sLog.warning("Visiting DocumentFragment...");
  }
  
  public void visit(Entity node)
  {
      sLog.warning("Visiting Entity...");
  }
  
  public void visit(EntityReference node)
  {
      sLog.warning("Visiting EntityReference...");
  }
  
  public void visit(Notation node)
  {
      sLog.warning("Visiting Notation...");
  }
  
  // Emits an inline field into the output element on top of the stack. It needs a TextBoxHelper,
  // read from that element's user object or else from the image node's, and a non-empty class
  // attribute; otherwise it only logs a warning.
  public void visit(XDOIMG node)
  {
    sLog.finer("Visiting XDOIMG in XDOAbstractVisitor...");
    XDOElement bl = (XDOElement) mModelMgr.peek();
    Object obj = bl.getUserObject();
    // The enclosing output element's helper takes precedence over any helper attached to the image
    // node.
    if (obj == null)
      obj = node.getUserObject();
    TextBoxHelper helper = (obj instanceof TextBoxHelper) ? (TextBoxHelper) obj : null;
    String cl = node.getAttribute("class");
    String fntSize = null;
    if ((helper != null) && (cl != null) && (cl.length() > 0))     
    {
      Stack<String> fontStack = helper.getFontSizeStack();
      // The font size is the top of the helper's font-size stack. An empty stack, or a null or
      // empty top, falls back to mDefaultFontSize ("10pt").
      fntSize = fontStack.isEmpty() ? null : helper.getFontSizeStack().peek();
      if ((fntSize == null) || (fntSize.length() == 0))
        fntSize = mDefaultFontSize;
      // Both page-total classes give the same citation of the last-page marker. The class is
      // matched by substring, and a class that matches several kinds takes the first branch
      // tested.
      if ((cl.indexOf("inline_obj_page_total") >= 0) || (cl.indexOf("inline_obj_num_pages") >= 0))
      {
          Element elem= mXslfoDoc.createElement("fo:page-number-citation");
          elem.setAttribute("ref-id", "xdofo:lastpage-joinseq");
          bl.appendChild(elem);
          elem.setAttribute("font-size", fntSize);
      }
      else if (cl.indexOf("inline_obj_page_number") >= 0)
      {
          // Only the page-number element is created here, with no format attributes beyond font
          // size.
          Element pg = mXslfoDoc.createElement("fo:page-number");
          bl.appendChild(pg);
          pg.setAttribute("font-size", fntSize);
      }
      // Current date or time, formatted with the helper's format mask.
      else
      {
          // Date and time
          String fm = null;
          String style = "ms";
          boolean isDateFormat = false;
          if (cl.indexOf("inline_obj_date") >= 0)
          {
              fm = helper.getDateFormatMask();
              style = helper.getDateFormatStyle();
              isDateFormat = true;
          }
          else
          {
             // Begin Time
             if (cl.indexOf("inline_obj_time") >= 0)
                 fm = helper.getTimeFormatMask();
              // The time style is read even when the class names neither date nor time. In that
              // case fm stays null, so nothing is appended and no warning is logged.
              style = helper.getTimeFormatStyle();
          }
          if (fm != null)
          {
              Element inline = mXslfoDoc.createElement("fo:inline");
              inline.setAttribute("font-size", fntSize);
              bl.appendChild(inline);
              String formatFunc = "xdoxslt:ms_format_date";
              // Any style other than "oracle" uses the ms_format_date function.
              if (style.equals("oracle"))
                  formatFunc = "xdoxslt:xdo_format_date";
              // For mask dd-MM-yyyy with style "ms" this gives
              // xdoxslt:ms_format_date($_XDOXSLTCTX, xdoxslt:sysdate_as_xsdformat(),
              // 'dd-MM-yyyy'). A mask holding ' is quoted with " instead.
              String sel = formatFunc + "($_XDOXSLTCTX, xdoxslt:sysdate_as_xsdformat(), " + BaseNodeHelper.toXPathLiteral(fm) + ")";
              Element valOf = mXslfoDoc.createElement("xsl:value-of");
              valOf.setAttribute("select", sel);
              valOf.setAttribute("xdofo:field-name", sel);
              inline.appendChild(valOf);
          }
      }
    }
    else
       sLog.warning("No page number, page total, date, or time is defined.");
  }
  
  public void visit(XDOBinding node)
  {
      sLog.warning("Visiting XDOBinding...");
  }
  
  public void visit(XDODataValues node) throws XDOEngineException
  {
      sLog.warning("Visiting XDODataValues...");
  }
  
  // Each attribute is written as name="value" followed by a space, after a leading space. For
  // example, attributes a=1 and b=2 give ` a="1" b="2" `, which preVisitProcess puts before ">".
  protected String getAttributes(XDOElement elem)
  {
    String attrs = " ";
    NamedNodeMap nl = elem.getAttributes();
    int len = nl.getLength();
    for (int j = 0; j < len; j++)
    {
      Attr at = (Attr) nl.item(j);
      if (at != null)
      {
        attrs += at.getName() + "=\"" + at.getValue() + "\" ";
      }
    }
    return attrs;
  }
  // These visit methods do nothing here, so a node of these types adds no output unless a subclass
  // overrides the method.
  public void visit(XDORowLabels node) throws XDOEngineException{}
  
  public void visit(XDOColLabels node) throws XDOEngineException{}
  
  public void visit(XDOCell node){}
  
  public void visit(XDOHeaderCell node){}
  
  public void visit(XDOColumnCell node){}
  
  public void visit(XDODiv node){}
  
  public void visit(XDOSpan node){}
  
  public void visit(XDOBold node){}
  
  public void visit(XDOPara node){}
  
  public void visit(XDOItalic node){}
  
  public void visit(XDOUnderline node){}
  
  public void visit(XDOFont node){}
  
  public void visit(XDOTextBox node){}
  
  public void visit(XDOBr node){}
  
  // Copies one key/value Property onto the output element on top of the stack, after a fixed
  // series of exclusions. Each early return below drops the property entirely.
  public void visit(XDOProperty node)
  {
    Node propertyParent = node.getParentNode();
    // Header and footer properties are left out here.
    if ((propertyParent instanceof XDOHeader) || (propertyParent instanceof XDOFooter))
    {
      return;
    }
    // Properties of a Page element are skipped
    if (node.getParentNode().getNodeName().equals("Page")) {
        return;
    }
    // The target is whatever output element the enclosing visit method last pushed.
    XDOElement elem = (XDOElement) mModelMgr.peek();
    String key = node.getAttribute("key");
    String val = node.getAttribute("value");
    // The filter check comes before the empty-value check, so an empty filter value still reaches
    // setNodeFilter. The helper is the user object that createRepeater or visit(XDORepeatSection)
    // stored on the element.
    if ("filter".equals(key))
    {
        Object helper = elem.getUserObject();
        if (helper instanceof BaseNodeHelper)
        {
            ((BaseNodeHelper)helper).setNodeFilter(val);
        }
        return;
    }
    // Properties of a block sitting directly in static content or a flow are moved up to that
    // container instead of the block.
    if (elem instanceof FoBlock)
    {
      Node parent = elem.getParentNode();
      if (parent instanceof FoStaticContent || parent instanceof FoFlow)
      {
        if (parent instanceof FoStaticContent)
        {
          //skip the block height and first/last page properties
          if ("height".equals(key) || "showInFirstPage".equals(key) || "showInLastPage".equals(key))
          {
            // Under static content, these three keys are dropped instead of being moved to the
            // container.
            return;
          }
        }
        elem = (XDOElement) parent;
      }
    }
    // A page break-before is not copied as an attribute here; repeat sections turn page breaks
    // into conditional blocks.
    if ("break-before".equals(key) && "page".equals(val))
    {
      return;
    }
    
    if (val == null || val.length() == 0)
    	return;
    
    // Sizes go through dpiConversion before being set; other values are copied as given.
    if ("height".equals(key) || "width".equals(key))
    {
      val = BaseNodeHelper.dpiConversion(val);
    }
    
    // Date format, time format and display keys are never written as attributes; any key starting
    // with these prefixes is matched.
    if (key.startsWith("dateFormat") || key.startsWith("timeFormat") || key.startsWith("display"))
    {
      elem.getUserObject();
    }
    else
    {
        elem.setAttribute(key, val);
    }
    
  }
  
  @Override
  public abstract void visit(XDONodeInterface node);
  
  public abstract void visit(Document node);
  
  public void visit(XDOGraph node)
  {
      sLog.warning("Visiting XDOGraph...");
  }
 
  public void visit(XDOLocalGridData node)
 {
     sLog.warning("Visiting XDOLocalGridData...");
 }
  
  // Splits srcNode's children into two parts. Property children become attributes on cell, with
  // width and height passed through dpiConversion and the exclude key skipped. Other element
  // children are returned in document order for the caller to render.
  protected List processEmbeddedItems(XDOElement srcNode, XDOElement cell, String exclude)
  {
      NodeList nodeList = srcNode.getChildrenByTagName("Property");
      List embList = new ArrayList();
    
      int len = nodeList.getLength();
      XDOElement retElem = null;
      Node n = srcNode.getFirstChild();
      while (n != null)
      {
        // Text nodes between elements are skipped before the name test.
        if (n.getNodeType() == Node.TEXT_NODE)
        {
          n = n.getNextSibling();
          continue;
        }
        if (n.getNodeName().equals("Property"))
        {
          XDOElement prop = (XDOElement)n;
          String name = prop.getAttribute("key");
          String val = prop.getAttribute("value");
          if (name != null && (name.equals("width") || name.equals("height")))
          {
            val = BaseNodeHelper.dpiConversion(val);
          }
          // A null exclude copies every property; otherwise only the property whose key equals
          // exclude is left out.
          if (exclude == null || !exclude.equals(name))
          {
              cell.setAttribute(name, val);
          }
        }
        else if (n != null && n.getNodeType() == Node.ELEMENT_NODE)
        {
          embList.add(n);
        }
        n = n.getNextSibling();
      }
    return embList;
  }
  
  // Returns the value of the first Property child whose key equals keyName, or null when none
  // matches.
  protected String getPropertyValueByKey(XDOElement srcNode, String keyName) throws XDOEngineException
  {
    NodeList nl = srcNode.getChildrenByTagName("Property");
    int len = nl.getLength();
    
    for (int i = 0; i < len; i++)
    {
      XDOElement prop = (XDOElement)nl.item(i);
      if (prop.getAttribute("key").equals(keyName))
        return prop.getAttribute("value");
    }
    return null;
  }
  
  // Returns true when every element child is a Property, so an element with no children is a leaf.
  protected boolean isLeafElement(XDOElement elem)
  {
    NodeList nodeList = elem.getChildNodes();
    int len = nodeList.getLength();
    for (int i = 0; i < len; i++)
    {
      Node node = nodeList.item(i);
      // Returns false at the first non-Property element, so a title property after it is not
      // cached.
      if (node instanceof XDOElement)
      {
        if (!((XDOElement)node).getTagName().equals("Property"))
        {
          return false;
        }
        else
        {
          // Cache the text of a "title" property
          if (((XDOProperty)node).getAttribute("key").equals("title"))
            cachedText = ((XDOProperty)node).getAttribute("value");
        }
      }
    }
    return true;
  }
  
  //  Helper method for creating repeat sections and handling nesting.
  //
  public XDOElement createRepeater(XDORepeatWith node, BaseNodeHelper helper)
  {
    // Builds and returns a for-each or for-each-group element for node from its binding, sort
    // settings and the enclosing repeater context, without attaching it anywhere. Returns null
    // when helper is null or the node has no binding, and in both cases it only logs.
    if (helper == null)
    {
      sLog.severe("NodeHelper is null for node " + node.getNodeName() + " !");
      return null;
    }
    
    // Check for text-align and add the property to the helper.
    if (helper.getHelperType() == 120)
    {
        // Only a helper of type 120 is treated as a crosstab helper. Each text-align property is
        // recorded as a row label when the node's parent is a row-labels element, and as a column
        // label otherwise.
        CrosstabHelper crh = (CrosstabHelper)helper;
        NodeList prps = node.getChildrenByTagName("Property");
        boolean isRow = (node.getParentNode() instanceof XDORowLabels);
        int len = prps.getLength();
        for (int i = 0; i < len; i++)
        {   
           XDOElement prp = (XDOElement) prps.item(i);
           String str = prp.getAttribute("key");
           if (str != null && str.length() > 0 && str.equals("text-align"))
           {
               String val = prp.getAttribute("value");
               crh.addLabelTextAlign(isRow, val);
           }
       }
    }
    
    XDOBinding bd = node.getValidBinding();
    String bindName = bd != null ? bd.getAttribute("select") : null;
    // The binding is added to a RepeaterHelper even when it is null, before the null check below.
    if (helper instanceof RepeaterHelper)
      ((RepeaterHelper)helper).addBinding(bindName);
    // Only bindings under column labels are recorded as column paths.
    if (bindName != null && bindName.length() > 0)
    {
        Node parent = node.getParentNode();
        if (parent instanceof XDOColLabels)
        {
            helper.addColumnPath(bindName);
        }
    }
    String val = node.getAttribute("group");
    if (bindName == null)
    {
      sLog.severe("No binding is specified for " + node.getNodeName() + "!");
      return null;
    }
    // Sorting is on when sorting="true" or sortOrder is a valid value. For example, sortOrder
    // "descending" alone sorts descending, while sorting "true" with an empty sortOrder sorts
    // ascending.
    String sortSel = bd.getAttribute("sorting");
    boolean bSort = (sortSel != null && sortSel.equals("true"));
    String sortOrder = bd.getAttribute("sortOrder");
    if (!"ascending".equals(sortOrder) && !"descending".equals(sortOrder))
    {
      if (bSort)
      {
        sortOrder = "ascending";
      }
    }
    else
    {
      bSort = true;
    }
    // group="true" makes a for-each-group keyed on the binding's last path step and selecting the
    // node's own select attribute. Otherwise a plain for-each selects the binding path.
    boolean bGroup = val.equals("true");
    String instruction = bGroup ? "for-each-group" : "for-each";
    XDOElement feg = mXslNodeFactory.createElement(instruction);
    String leafName = NodeHelper.getPathEnd(bindName);
    if (bGroup)
    {
      feg.setAttribute("group-by", leafName);
    }
    String repeatSel = bGroup ? node.getAttribute("select") : bindName;
    // This is the visitor's shared helper. visit(XDORepeatSection) sets the new repeater as
    // current only after this returns, so the context read here is still the enclosing loop's.
    RepeaterHelper repeaterHelper = getRepeaterHelper();
    if (repeaterHelper != null)
    {
      String currContext = repeaterHelper.getCurrentContextPath();
      
      // With no context path, a nested repeater at level 0 or above iterates the enclosing loop's
      // current group or current item instead of its own path.
      if (currContext == null)
      {
        boolean bCurrGroup = false;
        bCurrGroup = repeaterHelper.isCurrentGrouping();
        int level = repeaterHelper.getCurrentLevel();
        if (level >= 0)
            repeatSel = bCurrGroup ? "current-group()" : "current()";
      }
      else if (currContext != null && repeatSel != null)
      {
        // Find the same prefix of two paths
        if (currContext.length() > 0)
        {
          // If the shared prefix is the whole context path, the remainder is kept after the loop
          // variable. For example, context /D/R and select /D/R/L, with common prefix /D/R, give
          // $v/L for variable v. Any other prefix gives just $v.
          List paths = new ArrayList();
          paths.add(currContext);
          paths.add(repeatSel);
          String commonPath = BaseNodeHelper.extractMaxCommonPath(paths);
          int len = commonPath.length();
          if (repeatSel.substring(0, len).equals(currContext))
          {
            repeatSel = "$" + repeaterHelper.getCurrentRepeaterVariable() + 
             repeatSel.substring(len, repeatSel.length());
          }
          else
          {
            repeatSel = "$" + repeaterHelper.getCurrentRepeaterVariable();
          }

        }
      }
    }
    
    // a page item's chosen value (the binding's predict) keeps only the rows that hold it; a value
    // holding ' is quoted with "
    String predict = bd.getAttribute("predict");
    if (predict != null && predict.length() > 0)
      repeatSel += "[" + leafName + "=" + BaseNodeHelper.toXPathLiteral(predict) + "]";
    feg.setAttribute("select", repeatSel);
    // The sort key is the leaf name. The data type is looked up in the field type map by the full
    // binding path and set only for number or date, so other fields sort with the default type.
    if (bSort)
    {
      XDOElement s = mXslNodeFactory.createElement("sort");
      s.setAttribute("select", leafName);
      s.setAttribute("order", sortOrder);
      Map<String, String> dataTypeMap = mModelMgr.getFieldTypeMap();
      String ty = dataTypeMap.get(bindName);
      if ("number".equals(ty) || "date".equals(ty))
      {
          s.setAttribute("data-type", ty);
      }
      feg.appendChild(s);
    }
    String useCurrentGroup = bd.getAttribute("grouping");
    if (useCurrentGroup == null || useCurrentGroup.equals("false"))
    {
        sLog.fine("Not using group?");
    }
    // The helper is stored on the element so that later visits of properties and of the repeat
    // section can read it back.
    feg.setUserObject(helper);
    return feg;
  }
  
  
  // Returns the nearest for-each or for-each-group, counting currentNode itself, walking up
  // through parents. Returns null once the FO root is reached first.
  public XDOElement getParentLoopContext(XDOElement currentNode)
  {
    XDOElement b = currentNode;
    while (!(b instanceof XslForEachGroup) && !(b instanceof XslForEach))
    {
        if (b instanceof FoRoot)
            return null;
        b = (XDOElement) b.getParentNode();
    }
    return b;
  }
  
  // Same walk as getParentLoopContext, but stops only at for-each-group elements.
  public XslForEachGroup getParentGroupContext(XDOElement currentNode)
  {
    XDOElement b = currentNode;
    while (!(b instanceof XslForEachGroup))
    {
        if (b instanceof FoRoot)
            return null;
        b = (XDOElement) b.getParentNode();
    }
    b.getUserObject();
    return (XslForEachGroup)b;
  }
  
  //  Makes a path relative to the given group context by replacing
  //  the group's select prefix with current-group().
  public String makeContextPath(XslForEachGroup elem, String path)
  {
     // Replaces the group's select prefix with current-group(). For example, group select /D/R and
     // path /D/R/AMT give current-group()/AMT. A null group, a shorter path, or a path with a
     // different prefix is returned unchanged.
     if (elem != null)
     {
       String parentPath = elem.getAttribute("select");
       int len = parentPath.length();
       if (path != null && len <= path.length())
       {
         // The prefix is compared character by character, not by path step.
         if (parentPath.equals(path.substring(0, len)))
         {
           path = "current-group()" + path.substring(len); 
         }
         return path;
       }
       else
       {
         sLog.severe("Child path length should be always larger than parent's");
       }
     }
     return path;
  }
  
  public void setRepeaterHelper(RepeaterHelper helper)
  {
      mRepeaterHelper = helper;
  }
  
  public RepeaterHelper getRepeaterHelper()
  {
      return mRepeaterHelper;
  }
  
  //  Handle repeat section
  // 1.  With a select, build a for-each (or for-each-group) bound to a variable.
  // 2.  Without a select, iterate over the current repeater variable.
  // 3.  Directly under fo:flow, the repeater is wrapped in an fo:block.
  //
  public void visit(XDORepeatSection node)
  {
    // Turns a repeat section into a loop element under the current output element, visits its
    // children inside it, and then fixes up shared repeater state. preVisitProcess and
    // postVisitProcess bracket every exit path.
    int lvl = 0;
    preVisitProcess(node);
    XMLElement repeaterParent = (XMLElement)node.getParentNode();
    RepeaterHelper helper = getRepeaterHelper();
    // A repeat section directly in the body always starts a fresh helper, so nesting state never
    // carries over from an earlier top-level section.
    if (helper == null || repeaterParent instanceof XDOBody)
    {
      helper = new RepeaterHelper(mXslNodeFactory);
      setRepeaterHelper(helper);
    }
    // The loop is appended to the element that was on top of the stack on entry.
    XMLElement parent = mModelMgr.peek();
    String select = node.getAttribute("select");
    XDOElement repeatSection = null;
    XDOElement pageBreak = null;
    node.getAttribute("group");
    if (select != null && select.length() > 0)
    {
      repeatSection = createRepeater(node, helper);
      if (repeatSection == null)
      {
        postVisitProcess(node);
        return;
      }
      // The repeater is counted and made current before its variable and children are built, so
      // nested sections see it as their context.
      mRepeatSections.add(repeatSection);
      helper.setCurrentRepeaterContext(repeatSection);
      lvl = helper.getCurrentLevel();
      // Levels of 4 or more are only logged; processing continues.
      if (lvl >= 4)
      {
          sLog.severe("The repeat section level " + helper.getCurrentLevel() + " exceeds 4");
      }
      String varName = helper.getCurrentRepeaterVariable();
      boolean b = helper.isCurrentGrouping();
      String selRef = b ? "current-group()" :  "current()";
      
      NodeList children = node.getChildrenByTagName("Property");
      int len = children.getLength();
      for (int i = 0; i < len; i++)
      {
          XDOElement elem = (XDOElement) children.item(i);
          String key = elem.getAttribute("key");
          // Only the first break property with value page is used. Its block is wrapped in a test
          // on position() != 1, so the break comes before every item except the first.
          if (key.startsWith("break-"))
          {
                String val = elem.getAttribute("value");
                if ("page".equals(val))
                {
                    pageBreak = mFoNodeFactory.createElement("block");
                    //Only add the page break for items after the first one.
                    pageBreak.setAttribute(key, val);
                    XDOElement test = mXslNodeFactory.createIfElementWithTestAndChild("position() != 1", pageBreak);
                    repeatSection.appendChild(test);
                    break;
                }
          }
      }
      // The loop variable holds current-group() for a grouping loop or current() otherwise, and is
      // appended after any page-break test.
      XDOElement currGroup = mXslNodeFactory.createVariableWithNameAndSelect(varName, selRef);
      repeatSection.appendChild(currGroup);  
    }
    else
    {
      // Without a select, the section iterates the current repeater's variable. The plain block
      // remains only when the level is negative.
      repeatSection = mFoNodeFactory.createElement("block");
      lvl = (helper != null) ? helper.getCurrentLevel() : 0;
      helper.setCurrentGrouping(lvl, false);
      String varName = null;
      if (lvl >= 0)
      {
        varName = "$" + helper.getCurrentRepeaterVariable();
      }
      if (varName != null)
        repeatSection = mXslNodeFactory.createElementWithSelect("for-each", varName);
    }
   
    repeatSection.setUserObject(helper);
    XDOElement blk = repeatSection;
    // Directly under a flow, the loop is wrapped in a block. The block is pushed first so the pops
    // after explore() unwind in reverse order.
    if (parent instanceof FoFlow)
    {
      blk = mFoNodeFactory.createElement("block");
      blk.appendChild(repeatSection);
      mModelMgr.push(blk);
    }
    parent.appendChild(blk);
    mModelMgr.push(repeatSection);
    explore(node);
    if (parent instanceof FoFlow)
      mModelMgr.pop();
    mModelMgr.pop();
    // After popping, the walk from the enclosing element up to the flow looks for an outer loop.
    // Finding none means this was the outermost section, and the shared helper is cleared for the
    // next one.
    XMLElement ancester = mModelMgr.peek();
    boolean bHasRepeatSection = false;
    while (!(ancester instanceof FoFlow))
    {
      if (ancester instanceof XslForEach || ancester instanceof XslForEachGroup)
        {
          bHasRepeatSection = true;
          break;
        }
      ancester = (XMLElement) ancester.getParentNode();
    }
    if (!bHasRepeatSection)
      setRepeaterHelper(null);
    lvl = helper.getCurrentLevel();
   
    // Only an outermost loop, at level 0, gets the filter predicate built from the node and the
    // field type map, appended to its select.
    if (lvl == 0 && repeatSection != null)
    {
        
        String sel = repeatSection.getAttribute("select");
        BaseNodeHelper bn = (BaseNodeHelper) repeatSection.getUserObject();
        String filter = (bn != null) ?  bn.getNodeFilter() : null;
        Map<String, String> fmap = mModelMgr.getFieldTypeMap();
        String pred = XDOFilterHelper.createFilterPredict(node, sel, fmap);
        repeatSection.setAttribute("select", sel + pred);
    }
    // The level is lowered on the local helper reference, which stays valid even after the shared
    // field was cleared.
    helper.decrementLevel();
    postVisitProcess(node);
  }
  
  protected XDOModelStateManager mModelMgr;
  // When false, preVisitProcess leaves attributes out of the tag it builds.
  protected boolean bShowAttributes = true;
  // Holds the value of the last title property found by isLeafElement.
  protected String cachedText = null;
  // Font size used for inline page and date fields when the helper's font-size stack gives none.
  protected String mDefaultFontSize = "10pt";
  protected static Logger sLog = XDOLoggerManager.getLogger("oracle.xdo.template.online.engine.util");
  
  protected FoNodeFactory mFoNodeFactory;
  protected XslNodeFactory mXslNodeFactory;
  protected XDONodeFactory mXDONodeFactory;
  protected ChartNodeFactory mChartNodeFactory;
  protected XDOSharedNodeFactory mSharedNodeFactory;
  
  // Shared by nested repeat sections and cleared when the outermost one finishes.
  private RepeaterHelper mRepeaterHelper;
  protected XMLDocument mXslfoDoc = null;
  // Set only through setGroupContext and read by getParentRepeaterPath.
  private XslForEachGroup mGroup = null;
  // Every repeater built from a select attribute, in the order visited, and never cleared here.
  List<XDOElement> mRepeatSections = new ArrayList<XDOElement>();
  protected XDOElement mRoot = null;
}
