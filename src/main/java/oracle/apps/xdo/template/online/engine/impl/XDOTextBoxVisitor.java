/*
 * Turns the HTML-like markup inside a text box (paragraphs, divs, spans, bold, italic, underline,
 * font tags, line breaks and links) into XSL-FO block and inline elements. visit(XDOTextBox) is
 * the entry point: it sets up a TextBoxHelper, decides whether a block is needed, and hands the
 * children to explore, which sends element children back to the visit methods and writes text runs
 * through makeInlineText. Output is always added under the element on top of the model manager's
 * stack, so each visit pushes the element it creates before exploring and pops it afterwards. A
 * font-size stack and a font-color stack carry values from enclosing font tags down to the text
 * runs.
 */
package oracle.apps.xdo.template.online.engine.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.engine.util.XDOAbstractNodeVisitor;
import oracle.apps.xdo.template.online.engine.util.XDODecorator;
import oracle.apps.xdo.template.online.model.dom.XDOBold;
import oracle.apps.xdo.template.online.model.dom.XDOBr;
import oracle.apps.xdo.template.online.model.dom.XDODiv;
import oracle.apps.xdo.template.online.model.dom.XDOField;
import oracle.apps.xdo.template.online.model.dom.XDOFont;
import oracle.apps.xdo.template.online.model.dom.XDOItalic;
import oracle.apps.xdo.template.online.model.dom.XDOPara;
import oracle.apps.xdo.template.online.model.dom.XDOSpan;
import oracle.apps.xdo.template.online.model.dom.XDOTextBox;
import oracle.apps.xdo.template.online.model.dom.XDOUnderline;
import oracle.apps.xdo.template.online.model.fo.FoBlock;
import oracle.apps.xdo.template.online.model.fo.FoFlow;
import oracle.apps.xdo.template.online.model.fo.FoInline;
import oracle.apps.xdo.template.online.model.fo.FoTableCell;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.BaseNodeHelper;
import oracle.apps.xdo.template.online.model.util.TextBoxHelper;
import oracle.apps.xdo.template.online.model.util.XDONodeInterface;
import oracle.xml.parser.v2.XMLAttr;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/*
* This supports decorator in terms of visitor design pattern.
*/
class XDOTextBoxVisitor extends XDODecorator {
  /**
   * Maps the HTML font size numbers 1 to 7 to point sizes; for example size="3" becomes "12pt".
   * Any other key, such as "+1", gives null.
   */
  static class FontSizeMap extends java.util.HashMap {
    public FontSizeMap() {
      super.put("1", "8pt");
      super.put("2", "10pt");
      super.put("3", "12pt");
      super.put("4", "14pt");
      super.put("5", "18pt");
      super.put("6", "24pt");
      super.put("7", "36pt");
    }
    /**
     * Narrows the inherited lookup to String; it returns null for a key that is not in the map
     * rather than throwing.
     */
    public String get(String key) throws XDOEngineException {
      return (String)super.get(key);
    }
  }

  /**
   * Maps font tag attribute names to the XSL-FO property names they correspond to.
   */
  static class FontAttrMap extends java.util.HashMap {
    public FontAttrMap() {
      super.put("size", "font-size");
      super.put("face", "font-family");
      super.put("color", "color");
    }
    public String get(String key) throws XDOEngineException {
      return (String)super.get(key);
    }
  }

  /**
   * Both maps are static, so all visitor instances share them; they are only read after
   * construction.
   */
  static FontSizeMap sFontSizeMap = new FontSizeMap();
  static FontAttrMap sFontAttrMap = new FontAttrMap();

  /**
   * Holds the point sizes of the enclosing font tags and blocks, innermost on top. The same stack
   * object is handed to the TextBoxHelper, so the helper sees pushes and pops made here.
   */
  private Stack<String> mFontSizeStack = new Stack<String>();
  /**
   * Holds the colors of enclosing font tags so that a nested text run with no color of its own
   * inherits the nearest one.
   */
  private Stack<String> mFontColorStack = new Stack<String>();
  private String mDefaultFontSize = "10pt";
  /**
   * Set again on every text box visit and read by explore, which keeps leading and trailing
   * whitespace untrimmed while it is true.
   */
  private boolean bIsPageInfoBox = false;
  private boolean bIsInline = false;

  /**
   * Replaced on every text box visit, either by the helper already attached to the stack top or by
   * a new one.
   */
  TextBoxHelper mTextBoxHelper = null;
  
  public boolean isStackEmpty() {
    return mFontSizeStack.empty();
  }

  /**
   * Returns the innermost font size, or "10pt" when no size has been pushed, so callers never get
   * null from an empty stack.
   */
  public String peek() {
    if (mFontSizeStack.empty()) {
      return mDefaultFontSize;
    } else {
      return mFontSizeStack.peek();
    }
  }

  public int stackSize() {
    return mFontSizeStack.size();
  }

  public void printStack() {
    System.out.println(mFontSizeStack.toString());
  }

  public String pop() {
    return mFontSizeStack.pop();
  }

  public String push(String elem) {
    return mFontSizeStack.push(elem);
  }

  /**
   * Copies an inline CSS style string onto the target as attributes. For example "color: red;
   * Font-Weight:bold" gives color="red" and font-weight="bold". Names are lowercased and values
   * trimmed. A piece without exactly one colon, including a value that itself contains a colon, is
   * skipped.
   */
  private void applyStyle(XDOElement styleNode, Element tgtNode) {
    String style = styleNode.getAttribute("style");

    if (style != null && style.length() > 0) {
      String[] li = style.split(";");

      for (int i=0; i < li.length; i++) {
        String[] prop = li[i].split(":");

        if (prop != null && prop.length == 2) {
          String k = prop[0].trim();
          tgtNode.setAttribute(k.toLowerCase(), prop[1].trim());
        }
      }
    }
  }
  
  /**
   * Creates an FO element, attaches it under the current stack top and pushes it, so the caller
   * must pop it after exploring. The helper is taken from the stack top when it carries one, so a
   * text box that set its helper on the top passes it to its paragraphs and divs; otherwise the
   * visitor's current helper is used. Underline is inherited from the top, and the node's own
   * style is then applied.
   */
  private XDOElement getFoElement(XDOElement inputNode, String name) {
    XDOElement foElem = mFoNodeFactory.createElement(name);

    try {
      preVisitProcess(inputNode);

      XDOElement top = (XDOElement)mModelMgr.peek();
      Object obj = top.getUserObject();
      TextBoxHelper helper = null;

      if (obj != null && (obj instanceof TextBoxHelper)) {
        helper = (TextBoxHelper)obj;
      }else {
        helper = mTextBoxHelper;
      }

      foElem.setUserObject(helper);
      String decoration = top.getAttribute("text-decoration");

      if (decoration != null && decoration.equals("underline")) {
        foElem.setAttribute("text-decoration", "underline");
      }

      applyStyle(inputNode, foElem);

      mModelMgr.push(foElem);
    top.appendChild(foElem);
    } catch (Exception e) {
      // On failure the element is still pushed when it is not already on top, so that the caller's
      // later pop stays balanced with this call.
      sLog.severe("MakeFoElement failed for text input "
                  + inputNode.getNodeName() + " failed!");
      if (mModelMgr.peek() != foElem) {
        mModelMgr.push(foElem);
      }
    }
    
    return foElem;
  }
  
  /**
   * The XSL-FO document from the model manager is used to create every text node and link element
   * written by this visitor.
   */
  protected XDOTextBoxVisitor(XDOAbstractNodeVisitor visitor) {
    super(visitor);
    mXslfoDoc = mModelMgr.getXslfoDocumentNode();
  }

  /**
   * Writes a text run. When the stack top is a block, the text goes into a new inline child that
   * carries srcNode's style, so srcNode must then be an XDOElement; otherwise the size, color and
   * text are set directly on the top element.
   */
  private void makeInlineText(org.w3c.dom.Node srcNode, String txt) {
    String nstr = txt;
    String fontSize = peek();
    String parentColor = (mFontColorStack.isEmpty())
      ? null : mFontColorStack.peek();

    XDOElement top = (XDOElement)mModelMgr.peek();
    XDOElement elem = null;
    boolean bInline = top instanceof FoBlock;
    elem = (bInline) ?
      mFoNodeFactory.createElement("inline") : top;
    
    if (bInline) {
      applyStyle((XDOElement)srcNode, elem);
    }

    if (srcNode instanceof XDOUnderline) {
      elem.setAttribute("text-decoration", "underline");
    }

    if (fontSize == null || fontSize.length() == 0) {
      elem.setAttribute("font-size", mDefaultFontSize);
    }
    
    String val = null;
    String color = null;
    String styleStr = null;

    if (srcNode instanceof XDOFont) {
      XDOFont ft = (XDOFont)srcNode;
      val = ft.getAttribute("size");
      styleStr = ft.getAttribute("style");
      color = ft.getAttribute("color");
    }
    
    // The font tag's own color wins; without one the innermost color from an enclosing font tag is
    // used.
    if ((parentColor != null) &&
        (color == null || color.length()==0)) {
      color = parentColor;
    }
    
    try {
      // A font size number is translated through the size map; for example "5" gives "18pt". An
      // unknown value gives null and falls back to the innermost stacked size below.
      if (val != null && val.length() > 0) {
        val = sFontSizeMap.get(val);
      }
    } catch (Exception e) {
      sLog.warning("Get font size failed!");
    }

    if (val == null || val.length() == 0) {
      val = peek();
    }
    
    elem.setAttribute("font-size", val);

    if (color != null && color.length() > 0) {
      elem.setAttribute("color", color);
    }
    
    XMLText txtNode = (XMLText)mXslfoDoc.createTextNode(nstr);
    elem.appendChild(txtNode);
    
    // The inline is attached only after its text has been added.
    if (bInline)
      top.appendChild(elem);
  }
  
  /**
   * Walks the children of a source node into the FO element on top of the model stack. Text is
   * written through makeInlineText with the parent node, not the text child, as the source, so the
   * parent's style, size and color attributes apply to every text run. Elements are dispatched to
   * the matching visit method. Any exception is logged, and the remaining siblings are still visited.
   */
  public void explore(org.w3c.dom.Node node) {
    // Every child is written under the element that was on top when exploring started.
    XMLElement top = mModelMgr.peek();
    org.w3c.dom.Node child = node.getFirstChild();

    while (child != null) {
      // Stack depth before this child, so that a child that fails part way can be unwound back to
      // it.
      int depth = mModelMgr.stackSize();
      try {
        if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
          String txt = ((org.w3c.dom.Text)child).getData();
          String tr0 = txt.trim();
          String tr = txt;

          // Text is trimmed fully only when it carries more than two characters of surrounding
          // whitespace. For example "  ab " (5 characters, 2 after trimming) becomes "ab", while "
          // ab" (3 against 2) is kept as it is.
          if (txt.length() > tr0.length() + 2) {
            tr = txt.trim();
          }

          // An empty string and whitespace runs of three or more characters reach this point;
          // makeInlineSpaceChild keeps only runs shorter than four. A run of one or two spaces
          // does not reach this point and goes on to makeInlineText.
          if (tr.length() == 0) {
            makeInlineSpaceChild(top, txt);
            child = child.getNextSibling();

            continue;
          }

          String txtTmp = txt;

          // Outside page info boxes, trimmed text gets one trailing space back to separate it from
          // what follows. Tracing "  ab ": L1 is 5 and L2 is 2, so txtTmp becomes "ab ". Text that
          // was not trimmed has L1 equal to L2 and is used unchanged.
          if (!bIsPageInfoBox) {
            int L1 = txt.length();
            int L2 = tr.length();

            if (L1 == (L2+1)) {
              txtTmp = txt;
            } else {
              txtTmp = (L1 > L2) ? tr + " " : tr; 
            }
          }

          Element elem = top;

          if (txtTmp.length() > 0) {
            // The parent node, not the text child, is passed as the source, so the parent's style,
            // size and color apply to the run.
            makeInlineText(node, txtTmp);
          }
        } else if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
          String tag = child.getNodeName();
          XDOElement childElem = (XDOElement)child;

          // Pass the font stack info to the image helper.

          if (tag != null && tag.equals("IMG")){
            mTextBoxHelper.setFontSizeStack(mFontSizeStack);
            childElem.setUserObject(mTextBoxHelper);
          }

          // A link becomes an fo:basic-link whose external destination is the href and whose font
          // size is the current stack top. Only the anchor's text is copied; its child elements
          // are not visited.
          if (tag.equalsIgnoreCase("a")) {
            String fntSize = peek();

            XMLElement alink = (XMLElement)
              mXslfoDoc.createElementNS("http://www.w3.org/1999/XSL/Format",
                                        "basic-link");
            top.appendChild(alink);

            String txt = childElem.getText();
            String ref = childElem.getAttribute("href");

            alink.setAttribute("external-destination", ref);
            alink.setAttribute("font-size", fntSize);
            alink.addText(txt);
          } else if (child instanceof XDOField) {
            XDONodeVisitor mainVisitor =
              (XDONodeVisitor)getMainNodeVisitor();

            ((XDONodeInterface)child).accept(mainVisitor);
          } else { 
            ((XDONodeInterface)child).accept(this);
          }
          
        }

        child = child.getNextSibling();       
      } catch (Exception e) {
        e.printStackTrace();
        sLog.severe("Text item exploring failed at " + node.getNodeName());
        // Pops whatever the failed child pushed, so that the next sibling is again written under
        // the right parent.
        while (mModelMgr.stackSize() > depth)
          mModelMgr.pop();
        child = child.getNextSibling();
      }
    }
  }

  /**
   * Emits a line break as a space-preserving inline holding a space, an XSLT value-of that outputs
   * character 10 (a line feed), and another space. An existing inline on top is reused; otherwise
   * a new inline is appended to the top.
   */
  public void visit(oracle.apps.xdo.template.online.model.dom.XDOBr node)
  {
    preVisitProcess(node);
    
    XMLElement top = mModelMgr.peek();
    String sel = "xdoxslt:chr('10', 'utf-8')";
    XDOElement valOf =
      mXslNodeFactory.createValueOfElement(sel, false);

    XDOElement inline = null;

    inline = (XDOElement)top;

    if (top instanceof FoInline) {
      inline = (XDOElement)top;
    } else {
      inline = mFoNodeFactory.createElement("inline");
      top.appendChild(inline);
    }

    inline.setAttribute("xml:space", "preserve");
    inline.addText(" ");
    inline.appendChild(valOf);
    inline.addText(" ");

    postVisitProcess(node);
  }

  /**
   * Applies the align attribute only when the current stack top is a block; for a paragraph that
   * is the block just pushed, and for a div it is the enclosing block.
   */
  private void setTextAlign(XDOElement node) {
    String text_align = node.getAttribute("align");

    if (text_align != null && text_align.length() > 0) {
      Element blk = mModelMgr.peek();

      if (blk instanceof FoBlock) {
        blk.setAttribute("text-align", text_align);
      }
    }
  }

  /**
   * The paragraph becomes a block pushed by getFoElement, explored and then popped before
   * postVisitProcess.
   */
  public void visit(oracle.apps.xdo.template.online.model.dom.XDOPara node)
  {
    Element top = mModelMgr.peek();
    XDOElement elem = getFoElement(node, "block");

    setTextAlign(node);
    explore(node);
    mModelMgr.pop();

    postVisitProcess(node);
  }
  
  public void visit(oracle.apps.xdo.template.online.model.dom.XDODiv node)
  {
    NodeList nl = ((org.w3c.dom.Node)node).getChildNodes();

    setTextAlign(node);

    boolean bNeedDive = false;

    // Looks for any element child or any non-blank text. A div with neither, for example one
    // holding only a newline, produces no block and returns without calling postVisitProcess.
    for (int j = 0; j < nl.getLength(); j++) {
      org.w3c.dom.Node nd = nl.item(j);

      if (nd instanceof org.w3c.dom.Element) {
        bNeedDive = true;

        break;
      } else if (nd instanceof XMLText) {
        String text = ((XMLText)nd).getData();

        if (text != null && text.length() > 0) {
          String trimmed = text.trim();

          if (trimmed.length() > 0) {
            bNeedDive = true;

            break;
          }
        }
      }
    }

    if (!bNeedDive) {
      return;
    }

    XDOElement elem = getFoElement(node, "block");
    String align = node.getAttribute("align");

    if (align != null && align.length() > 0) {
      elem.setAttribute("text-align", align);
    }

    explore(node);
    mModelMgr.pop();

    postVisitProcess(node);
  }

  /**
   * Copies the style of an enclosing font tag onto the new inline, so that font styles reach span,
   * bold, italic and underline elements.
   */
  private void applyFontInlineStyle(XDOElement node, XDOElement elem) {
    org.w3c.dom.Node parent = node.getParentNode();

    if (parent instanceof XDOFont) {
      applyStyle((XDOElement)parent, elem);
    }
  }

  /**
   * The span's inline is created and pushed by getFoElement, which also applies the span's own
   * style.
   */
  public void visit(oracle.apps.xdo.template.online.model.dom.XDOSpan node) {
    XDOElement elem = getFoElement(node, "inline");

    applyFontInlineStyle(node, elem); 
    explore(node);
    mModelMgr.pop();

    postVisitProcess(node);
  }

  /**
   * Bold, italic and underline create their inline directly rather than through getFoElement, so
   * they neither inherit the helper nor call preVisitProcess; each one pushes, explores and pops.
   */
  public void visit(oracle.apps.xdo.template.online.model.dom.XDOBold node) {
    XDOElement elem = mFoNodeFactory.createElement("inline");

    applyFontInlineStyle(node, elem);
    elem.setAttribute("font-weight", "bold");
    Element top = mModelMgr.peek();

    top.appendChild(elem);
    mModelMgr.push(elem);
    explore(node);
    mModelMgr.pop();

    postVisitProcess(node);
  }

  public void visit(oracle.apps.xdo.template.online.model.dom.XDOItalic node) {
    XDOElement elem = mFoNodeFactory.createElement("inline");
    applyFontInlineStyle(node, elem);
    elem.setAttribute("font-style", "italic");
    Element top = mModelMgr.peek();
    top.appendChild(elem);
    mModelMgr.push(elem);
    explore(node);
    mModelMgr.pop();

    postVisitProcess(node);
  }

  public void visit(oracle.apps.xdo.template.online.model.dom.XDOUnderline node) {
    XDOElement elem =
      mFoNodeFactory.createElement("inline");

    applyFontInlineStyle(node, elem);
    elem.setAttribute("text-decoration", "underline");
    Element top = mModelMgr.peek();
    top.appendChild(elem);
    mModelMgr.push(elem);

    explore(node);
    mModelMgr.pop();
    postVisitProcess(node);
  }

  /**
   * Reads the face, size and color attributes into a new inline. Within a block or inline, or when
   * the text box displays inline, the size and color are pushed for the duration of the
   * exploration so nested runs inherit them. Otherwise a block is created for the font.
   */
  public void visit(oracle.apps.xdo.template.online.model.dom.XDOFont node)
  {
    try {
      Element parent = mModelMgr.peek();
  
      NamedNodeMap attrMap = node.getAttributes();
      int len = attrMap.getLength();

      Map params = this.getParameterMap();
      String current_font_size = null;
      String colorValue = null;
      String font_face_value = null;

      XDOElement il = mFoNodeFactory.createElement("inline");

      for (int j=0; j < len; j++) {
        XMLAttr attr = (XMLAttr)attrMap.item(j);
        String name = attr.getName();
        String val = attr.getValue();

        if (name.equals("face")) {
          font_face_value = val;
          il.setAttribute("face", font_face_value);
        }
        
        if (name.equals("size")) {
          // A size that is not in the map is looked up in the parameter map instead; when that
          // also gives null, the innermost stacked size is used below.
          val = sFontSizeMap.get(val);

          if (val == null) {
            val = (String)params.get("9pt");
          }

          current_font_size = val;
        }

        if (name.equals("color")) {
          colorValue = val;
          il.setAttribute("color", colorValue);
        }
      }
  
      if (current_font_size == null) {
        current_font_size = peek();
      }
      
      il.setAttribute("font-size", current_font_size);
      BaseNodeHelper helper = (BaseNodeHelper)((XDOElement)parent).getUserObject();
      String display = "inline";
      
      // 140 is the text box helper type
      if ((helper != null) &&
          (helper.getHelperType() == 140)){
        display = ((TextBoxHelper)helper).getDisplay();
      }

      if ((parent instanceof FoBlock) || (parent instanceof FoInline) ||
          (display.equals("inline"))) {
        // Each push here has a matching pop after explore returns, keeping both stacks balanced
        // around nested font tags.
        push(current_font_size);

        if (font_face_value != null && font_face_value.length() > 0) {
          if (parent instanceof FoBlock || parent instanceof FoInline) // not an xsl: loop of a page item
            parent.setAttribute("font-family", font_face_value);
          il.setAttribute("font-family", font_face_value);
        }
        
        if (colorValue != null && colorValue.length() > 0) {
          mFontColorStack.push(colorValue);
        }
        
        parent.appendChild(il);
        mModelMgr.push(il);
        explore(node);
        mModelMgr.pop();

        if (colorValue != null && colorValue.length() > 0) {
          mFontColorStack.pop();
        }

        pop();
    
        return;
      }

      // Otherwise a block is created for the font with getFoElement, and the size is pushed only
      // while its children are explored.
      boolean bIsParentInline = (parent instanceof FoInline);

      XDOElement elem = (bIsParentInline) ? 
        (XDOElement)parent : getFoElement(node, "block");

      elem.setAttribute("font-size", current_font_size);
      push(current_font_size);
      explore(node);

      pop();

      if (!bIsParentInline) {
        mModelMgr.pop();
      }

      postVisitProcess(node);
    } catch (XDOEngineException e) {
      sLog.severe("Font Exception!");
    }
  }

  /**
   * Returns the paragraph and div children only when every child is one of those or blank text.
   * For example [para, newline text, div] gives [para, div], while [para, bold] or any non-blank
   * text gives an empty list.
   */
  private List getBlockList(XDOTextBox node) {
    List blockList = new ArrayList();
    NodeList nl = ((org.w3c.dom.Node)node).getChildNodes();
    int len = nl.getLength();
    
    for (int j=0; j<len; j++) {
      org.w3c.dom.Node nd = nl.item(j);

      if (nd instanceof XMLText) {
        String txt = ((XMLText)nd).getData().trim();

        if (txt.length()>0) {
          blockList.clear();
          return blockList;
        }
      } else {
        if ((nd instanceof XDODiv) || (nd instanceof XDOPara)) {
          blockList.add(nd);
        } else {
          blockList.clear();
          return blockList;
        }
      }
    }

    return blockList;
  }

  /**
   * Chooses how a text box is written: as loose text when all its children are line breaks,
   * through its paragraph and div children, as one inline for plain text, or by exploring it
   * inside a new or reused block.
   */
  public void visit(oracle.apps.xdo.template.online.model.dom.XDOTextBox node)
  {
    // a layout of format 1.0 (as the analyzer saves it) holds the box's text in a Content element:
    // its children are taken as the box's own
    for (org.w3c.dom.Node c = node.getFirstChild(), next; c != null; c = next) {
      // The next sibling is read before the Content element is removed, so the loop continues past
      // it.
      next = c.getNextSibling();
      if ("Content".equals(c.getNodeName())) {
        while (c.getFirstChild() != null)
          node.insertBefore(c.getFirstChild(), c);
        node.removeChild(c);
      }
    }
    Map params = getParameterMap();
    XDOElement top = (XDOElement)mModelMgr.peek();
    Object userObj = top.getUserObject();

    // A helper already attached to the stack top is reused; otherwise a new one is built with the
    // shared font-size stack and the box's date and time format properties.
    if (userObj != null && (userObj instanceof TextBoxHelper)){
      mTextBoxHelper = (TextBoxHelper)userObj;
    }else {
      mTextBoxHelper = new TextBoxHelper(mXslNodeFactory, mFontSizeStack);

      try {
        String d1 = getPropertyValueByKey(node, "dateFormatMask");

        mTextBoxHelper.setDateFormatMask(d1);

        String d2 = getPropertyValueByKey(node, "timeFormatMask");
        mTextBoxHelper.setTimeFormatMask(d2);

        String dStyle = getPropertyValueByKey(node, "dateFormatStyle");
        mTextBoxHelper.setDateFormatStyle(dStyle);

        String tStyle = getPropertyValueByKey(node, "timeFormatStyle");
        mTextBoxHelper.setTimeFormatStyle(tStyle);
      } catch (XDOEngineException e) {
        // Printout the stack info
        e.printStackTrace();
      }
    }


    
    TextBoxHelper helper = mTextBoxHelper;
    bIsPageInfoBox = helper.isPageInfoTextBox(node);
    helper.setPageInfoBox(bIsPageInfoBox);

    String bi = node.getAttribute("display");
    bIsInline = "inline".equals(bi);
    helper.setDisplay(bi);
    
    org.w3c.dom.Node topParent = top.getParentNode();

    // A block-displayed box placed directly in a flow is wrapped in its own pushed block, which
    // every path below that reaches the end of the method pops again.
    if (topParent instanceof FoFlow && "block".equals(bi)) {
      XDOElement blk = mFoNodeFactory.createElement("block");
      
      top.appendChild(blk);
      mModelMgr.push(blk);
    }
    
    List li = helper.getAllNontrivialChildren(node);
    int childCnt = li.size();
    boolean done = true;

    // Check if all children of this TextBox node are
    // <BR>'s. If so, it requires special handling.
    if (li == null || li.size() <=0) {
    } else {
      Iterator it = li.iterator();
      int brCnt = 0;

      while (it.hasNext()) {
        Element elm = (Element)it.next();

        if (!(elm instanceof XDOBr)) {
          done = false;
          break;
        }

        brCnt++;
      }

      // When every non-trivial child is a line break, each text child becomes its own inline and
      // each break is visited in document order, all under the element that was on top at entry.
      if (done) {
        // Create an inline child with same text content of
        // the current TextBox node.
        // Then all <BR>'s become its sibling.
        NodeList txtList = ((org.w3c.dom.Node)node).getChildNodes();
        int txtListSize = txtList.getLength();

        for (int j=0; j < txtListSize; j++) {
          org.w3c.dom.Node nd = txtList.item(j);

          if (nd.getNodeType() == nd.TEXT_NODE) {
            String ntxt = ((XMLNode)nd).getText();
            XDOElement t =
              mFoNodeFactory.createElementWithChildText("inline", ntxt);

            top.appendChild(t);

          } else if (nd instanceof XDOBr) {
            visit((XDOBr)nd);
          }
        }
        
        if ((topParent instanceof FoFlow) && "block".equals(bi)) {
          mModelMgr.pop();
        }

        return;
      }
    }

    if (li != null && li.size() > 0) {
    } else if (bi.equals("inline")) {
      // The text box is simply inline. We assume the context
      // is already within a FoBlock element.
      String txt = node.getText();
      // An inline box with no non-trivial children is written as a single inline holding all of
      // its text.
      XDOElement foElem =
        mFoNodeFactory.createElementWithChildText("inline", txt);

      top.appendChild(foElem);
    } else {
      // We may have to create a block in this case.
      sLog.warning("Need to create block in this unsupported case.");
    }

    boolean bNoChildElements = true;
    
    if (bi.equals("inline")) {
      NodeList nl = ((org.w3c.dom.Node)node).getChildNodes();
      int len = nl.getLength();
      
      for (int i=0; i< len; i++) {
        if (nl.item(i) instanceof Element) {
          bNoChildElements = false;

          break;
        }
      }
    
      // An inline box with no element children puts its text into the block that was last added to
      // the top, when there is one.
      if (bNoChildElements) {
        XDOElement child = (XDOElement)top.getLastChild();
        
        if (child instanceof FoBlock) {
          String txt = node.getText();
          XDOElement foElem =
            mFoNodeFactory.createElementWithChildText("inline", txt);

          child.appendChild(foElem);
        } else {
          sLog.fine("No block for this inline!");
        }
    
        return;
      }
    }

    List bl = getBlockList(node);
    
    // The helper is put on the top so that getFoElement hands it to each paragraph and div block.
    if (bl.size()>0) {
      top.setUserObject(helper);
      int len = bl.size();

      for (int k=0; k<len; k++) {
        org.w3c.dom.Node nd = (org.w3c.dom.Node)bl.get(k);
        
        if (nd instanceof XDODiv) {
          visit((XDODiv)nd);
        }

        if (nd instanceof XDOPara) {
          visit((XDOPara)nd);
        }
      }
    } else {
      boolean bNeedBlock = false;
      FoBlock blk = null;
      org.w3c.dom.Node lastNode = top.getLastChild();
      
      // An inline box that follows a block reuses that block, unless the block's helper reports a
      // display other than inline, in which case a new block is made. A block-displayed box always
      // gets a new block, and any other box gets one when a paragraph or div is among its
      // children.
      if ("block".equals(bi) == false && (lastNode instanceof FoBlock)) {
        if (lastNode instanceof FoBlock) {
          blk = (FoBlock)lastNode;
          Object obj = blk.getUserObject();
          
          if (obj instanceof TextBoxHelper) {
            String dis = ((TextBoxHelper)obj).getDisplay();
      
            if (!"inline".equals(dis)) {
              bNeedBlock = true;
            }
          }
        }
      } else if ("block".equals(bi)) {
        bNeedBlock = true;
      } else { 
        Iterator it = li.iterator();
        
        while (it.hasNext()) {
          org.w3c.dom.Node nn = (org.w3c.dom.Node)it.next();
          
          if (nn instanceof XDODiv || nn instanceof XDOPara) {
            bNeedBlock = true;            
          }
        }
      }

      if (bNeedBlock) {  
        XDOElement foElem = mFoNodeFactory.createElement("block");
        Element top0 = mModelMgr.peek();

        // Block boxes preserve line feeds and start from the default size. The size is pushed here
        // and popped after explore under the same display condition.
        if (!bIsInline) {
          foElem.setAttribute("linefeed-treatment", "preserve");
          foElem.setAttribute("font-size", mDefaultFontSize);
          push(mDefaultFontSize);
        }

        foElem.setUserObject(helper);
        preVisitProcess(node);

        if (top instanceof FoTableCell) {
          helper.setTableCellParent(top);
        }
    
        // top0 was peeked before this push, so the new block is attached to the element that was
        // on top, not to itself.
        mModelMgr.push(foElem);
        top0.appendChild(foElem);


        explore(node);

        if (!"inline".equals(bi)) {
          pop();
        }

        mModelMgr.pop();
        postVisitProcess(node);
      } else if ((blk != null)) {
        XDOElement foElem = blk;
        preVisitProcess(node);

        if (top instanceof FoTableCell) {
          helper.setTableCellParent(top);
        }
    
        mModelMgr.push(foElem);


        explore(node);
        mModelMgr.pop();
        postVisitProcess(node);
      } else {
        explore(node);
      }
    }
    
    if ((topParent instanceof FoFlow) && "block".equals(bi)) {
      mModelMgr.pop();
    }
  }

  /**
   * Whitespace under four characters is kept in a space-preserving inline; longer runs are
   * dropped.
   */
  private void makeInlineSpaceChild(XMLElement parent, String txt) {
    if (txt == null) {
      return;
    }

    if (txt.length() < 4) {

      XDOElement inline =
        mFoNodeFactory.createElement("inline");

      inline.setAttribute("xml:space", "preserve");
      inline.addText(txt);

      parent.appendChild(inline);
    }
  }

  private boolean isDisplayChar(char ch) {
    return (ch < 0x007B);
  }
}
