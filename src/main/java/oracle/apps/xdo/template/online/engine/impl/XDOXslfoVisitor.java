/*
 * Writes the XDO model tree out as indented XML text through the XSL-FO file writer taken from the
 * model state manager, and echoes the same text to standard output when the log level allows.
 * Visiting an XDODocument writes the XML declaration, walks the children, then closes the writer.
 * Each element visit runs processResultTreeNode: the start tag with its attributes, then the
 * children in document order through explore, then the end tag. The mLevel depth counter rises on
 * each start tag and falls on each end tag, which drives the indentation. Text children are
 * escaped and written inline, while comments, CDATA, processing instructions and attribute nodes
 * produce no output.
 */
package oracle.apps.xdo.template.online.engine.impl;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.apps.xdo.servlet.util.XMLUtils;
import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.apps.xdo.template.online.engine.util.XDOAbstractNodeVisitor;
import oracle.apps.xdo.template.online.model.api.IModelStateManager;
import oracle.apps.xdo.template.online.model.chart.XDOChart;
import oracle.apps.xdo.template.online.model.chart.XDOGraph;
import oracle.apps.xdo.template.online.model.chart.XDOImageSize;
import oracle.apps.xdo.template.online.model.chart.XDOLocalGridData;
import oracle.apps.xdo.template.online.model.dom.XDOCell;
import oracle.apps.xdo.template.online.model.shared.XDOColLabels;
import oracle.apps.xdo.template.online.model.shared.XDODataCell;
import oracle.apps.xdo.template.online.model.shared.XDODataLabel;
import oracle.apps.xdo.template.online.model.shared.XDODataValues;
import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.shared.XDORowData;
import oracle.apps.xdo.template.online.model.shared.XDORowLabels;
import oracle.apps.xdo.template.online.model.util.XDOModelStateManager;
import oracle.apps.xdo.template.online.model.util.XDONodeInterface;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class XDOXslfoVisitor extends XDOAbstractNodeVisitor
                                implements XDODocument.Visitor,
                                           XDOElement.Visitor,
                                           XDOChart.Visitor,
                                           XDOGraph.Visitor,
                                           XDOLocalGridData.Visitor,
                                           XDOColLabels.Visitor,
                                           XDORowLabels.Visitor,
                                           XDODataValues.Visitor,
                                           XDORowData.Visitor,
                                           XDOImageSize.Visitor,
                                           XDODataLabel.Visitor,
                                           XDODataCell.Visitor{

  public static Logger vsLog =
    XDOLoggerManager.getLogger(
      "oracle.apps.xdo.template.online.engine");

  /**
   * Static, so it is shared by every instance; consoleLogging echoes only when this level's value
   * is strictly greater than the message level, so the FINER default (400) against FINE (500)
   * prints nothing, while setDebugLog's INFO (800) turns echoing on.
   */
  public static Level sLogLevel = Level.FINER;
  public static void setDebugLog() {
    sLogLevel = Level.INFO;
  }

  public static Level getLogLevel() {
    return sLogLevel;
  }

  public XDOXslfoVisitor(){
    super();
  }

  /**
   * The cast needs an XDOModelStateManager, so any other IModelStateManager fails here with a
   * ClassCastException; mIndent is set to 2 for the inherited indentation helper.
   */
  public XDOXslfoVisitor(IModelStateManager model){
    super(model);
    mModelMgr = (XDOModelStateManager) model;
    mFileWriter = mModelMgr.getXslfoFileWriter();
    mIndent = 2;
  }

  /**
   * Prints without a newline, so callers supply their own line breaks.
   */
  private void consoleLogging(String text, Level printLevel){
    if (getLogLevel().intValue() > printLevel.intValue()){
      System.out.print(text);
    }
  }

  /**
   * Builds a string that starts with a space and puts a space after each attribute, with values
   * XML-escaped; for width=1 it gives ` width="1" `, and preVisitProcess appends ">" to produce
   * `<fo:block width="1" >`. Null items in the attribute map are skipped.
   */
  @Override
  protected String getAttributes(XDOElement elem){
    String attrs = " ";
    NamedNodeMap nl = elem.getAttributes();
    Attr at;
    int len = nl.getLength();
    if (elem.getNodeName().equals("fo:simple-page-master")){
      int iii  =0;
    }
    for  (int j=0; j<len; j++){
      at = (Attr)nl.item(j);
      if (at != null)
       attrs   += at.getName()+"=" +"\""+XMLUtils.escapeXML(at.getValue())+"\" ";
    }
    return attrs;
  }


  /**
   * Visits direct children only. Elements dispatch through accept so the matching visit overload
   * writes them, and text is written with markup characters escaped. Other node types are not written. An exception from
   * one child is printed and the loop goes on with the next sibling.
   */
  @Override
  public void explore(Node node){
    if (node.hasChildNodes()){
       NodeList list = node.getChildNodes();
       Node n;
       XDOElement child;
          // The length is read again on each pass, and children are handled in document order so
          // the output keeps sibling order.
          for (int j=0; j<list.getLength(); j++){
              n = list.item(j);
              if (n.getNodeType() == Node.ELEMENT_NODE){
                 try {
                    // An element that is not an XDOElement throws ClassCastException here; it is
                    // caught below, so that child is skipped with a stack trace.
                    child = (XDOElement)n;
                    child.accept(this);
                  } catch (Exception e){ e.printStackTrace();}

              } else if  (n.getNodeType() == Node.TEXT_NODE){
                 String text = XMLUtils.escapeXML(((XMLText)n).getText());
                 try {
                    mFileWriter.write(text);
                    // Flushing after every write keeps the file in step with the console echo.
                    mFileWriter.flush();
                    consoleLogging(text, Level.FINE);
                 } catch (IOException e){System.out.println(e.getMessage());}
              }
          }
       }
  }



  protected  void preVisitDoc() {
    // The declaration goes to the file with a trailing newline; the console gets a newline before
    // and after it only above FINE.
    String tag = "<?xml version = '1.0' encoding = 'utf-8'?>";
    if (getLogLevel().intValue() > Level.FINE.intValue())
      System.out.print( "\n");
    consoleLogging(tag, Level.FINE);
    if (getLogLevel().intValue() > Level.FINE.intValue())
      System.out.print( "\n");
    try {
       mFileWriter.write(tag + "\n");
       mFileWriter.flush();
       }catch (IOException e){
       System.out.println(e.getMessage());
    }

  }

  protected  void postVisitDoc(){
    try{
        // Once closed, the writer takes no more output, so this must run last, after explore.
        mFileWriter.close();
    }catch (IOException e){System.out.println(e.getMessage());}
  }

  /**
   * True only for a "Label" element with no xsl:value-of children, that is, one whose content is
   * fixed text.
   */
  private boolean isSimpleLabel (Node node){
    boolean bSimpleLabel = false;
    if (node.getNodeName().equals("Label")) {
        NodeList li = ((XMLElement) node).getChildrenByTagName("xsl:value-of");
        if (li == null || li.getLength() == 0) {
            bSimpleLabel = true;
        }
    }
    return bSimpleLabel;
  }

  /**
   * Elements for which this is false are kept on one line: the indented start tag with no newline,
   * then the content, then an unindented end tag, for example `  <fo:inline>` + text +
   * `</fo:inline>`.
   */
  private boolean needNewLine(Node node){
     return (!node.getNodeName().equals("xsl:param")
        &&!node.getNodeName().equals("fo:inline")
        &&!node.getNodeName().equals("fo:title")
        && !isSimpleLabel(node));
  }


  @Override
  protected void preVisitProcess(Node node){
    String tag = node.getNodeName();
    String suffix  =  ">";
    // Only non-document nodes get attributes, and they must be XDOElement for the cast to succeed.
    if (node.getNodeType() != Node.DOCUMENT_NODE){
       if  (bShowAttributes)
         suffix = getAttributes((XDOElement) node) + suffix;
    }

    tag = "<" + tag + suffix;
    // Indentation is applied before mLevel rises, so the start tag sits at the parent's depth and
    // the children sit one step deeper.
    tag = indentation(tag);
    mLevel ++;

    try {
      if (needNewLine(node)){ //we don't want new line for some common elements
          tag = tag + "\n";
      }
      mFileWriter.write(tag);
      consoleLogging(tag, Level.FINE);
      mFileWriter.flush();
    }catch (IOException e){
       System.out.println(e.getMessage());
    }
  }

  @Override
  protected void postVisitProcess(Node node) {
    // Lowering mLevel before indenting puts the end tag at the same depth as its start tag.
    mLevel--;
    String tag  = node.getNodeName();
    tag = "</" + tag + ">";

    // elements written inline keep their end tag right after the content, without indentation
    if (needNewLine(node)){
       tag = indentation(tag);
    }
    try{
       mFileWriter.write(tag + "\n");
       consoleLogging(tag + "\n", Level.FINE);
       mFileWriter.flush();
    } catch (IOException e){System.out.println(e.getMessage());}
  }



  /**
   * A plain DOM Document produces no output; only the XDODocument overload writes the declaration
   * and closes the writer.
   */
  @Override
  public void visit(Document node){
    //do nothing
  }

  public void visit(XDODocument node){
    // The order matters: the declaration must come first, and closing the writer must come after
    // every child is written.
    preVisitDoc();
    explore(node);
    postVisitDoc();
  }

  @Override
  public void visit(XDONodeInterface inode){
  }

  /**
   * The start tag, the children and the end tag are written in that order, and the paired mLevel
   * increment and decrement keep the depth balanced across nested calls.
   */
  public void processResultTreeNode(XDOElement node){
    preVisitProcess((Node)node);
    explore(node);
    postVisitProcess(node);
 }

  /**
   * Every model element type below routes to processResultTreeNode, so charts, grids, labels and
   * cells are all written as plain elements with their attributes.
   */
  @Override
  public void visit(XDOElement node){
    processResultTreeNode(node);
  }
  public void visit(XDOChart node){
    processResultTreeNode(node);
  }
  @Override
  public void visit(XDOGraph node){
    processResultTreeNode(node);
  }
  @Override
  public void visit(XDOLocalGridData node){
     processResultTreeNode(node);
  }
  @Override
  public void visit(XDOColLabels node){
    processResultTreeNode(node);
  }
  @Override
  public void visit(XDORowLabels node){
    processResultTreeNode(node);
  }
  @Override
  public void visit(XDODataValues node){
    processResultTreeNode(node);
  }
  public void visit(XDOImageSize node){
    processResultTreeNode(node);
  }
  public void visit(XDORowData node) {
    processResultTreeNode(node);
  }
  public void visit(XDODataCell node) {
    processResultTreeNode(node);
  }
  @Override
  public void visit(XDOCell node) {
     processResultTreeNode(node);
  }
  public void visit(XDODataLabel node) {
   processResultTreeNode(node);
  }

  /**
   * Text is written by explore instead, so these overloads for non-element nodes add nothing to
   * the output.
   */
  @Override
  public void visit(Text node){

  }

  @Override
  public void  visit(Attr node){

  }
  @Override
  public void  visit(Comment node){

  }
  @Override
  public void  visit(CharacterData node){

  }
  @Override
  public void  visit(CDATASection node){

  }
  @Override
  public void  visit(ProcessingInstruction node){

  }



}
