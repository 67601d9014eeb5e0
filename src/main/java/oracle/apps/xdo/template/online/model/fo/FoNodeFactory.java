package oracle.apps.xdo.template.online.model.fo;

import oracle.apps.xdo.template.online.model.api.Fo;
import oracle.apps.xdo.template.online.model.api.IModelStateManager;
import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.IResultNodeFactory;

import org.w3c.dom.Node;

/**
 * Fo (xslfo) model factory class. <br>
 * Creates FO model nodes.
 *
 * XSL-FO nodes are created in this factory by names defined in 
 * {@link Fo.Type} enumeration instances.
 *
 * <code>createElement</code> adds no Text nodes. It is the factory
 * user's responsibility to add certain branches to
 * his/her owned model tree, especially Text node type.
 */
public class FoNodeFactory implements IResultNodeFactory, Fo {
  /**
   * Source of the XSL-FO document, assigned only through setModelStateManager.
   */
  IModelStateManager mMdl;
  /**
   * Owner document for every element created here; it stays null until setModelStateManager runs,
   * so call that before createElement.
   */
  XDODocument mXslfoDoc;

  /**
   * Returns the XSL-FO document node used to create elements.
   */
  public XDODocument getDocumentNode(){
    return mXslfoDoc;
  }

  /**
   * Sets the model state manager and takes its XSL-FO document node.
   * @param mdl instance of IModelStateManager
   */
  public void setModelStateManager(IModelStateManager mdl) {
    mMdl =  mdl; 
    // The document reference is taken once, at this call; to switch documents, call this method
    // again.
    mXslfoDoc = mMdl.getXslfoDocumentNode();
  }

  /**
   * Looks up by the plain element name, without the fo: prefix.
   */
  public Fo.Type getType(String elemName) {
    return (Fo.Type)mMap.get(elemName);
  }

  /**
   * Passes the element through unchanged; a null element is logged as a warning, anything else at
   * finer level.
   */
  private XDOElement getElement(XDOElement elem) {

    if (elem == null) 
      sLog.warning("Constructing FO element failed!");
    else
      sLog.finer("FO element name: " + elem.getNodeName());

    return elem;   
  }  

  /**
   * Creates new XSLFO element node with name.<br>
   * This method is used to create fo: name space elements.
   * @param name this is NOT </i>qualified name</i> with namespace prefix.
   * plain name without prefix. i.e. this parameter is one of 
   * enumeration names of 
   * {@link oracle.apps.xdo.template.online.model.api.Fo.Type}.
   * @return  result XDOElement node or null.
   *
   */
  public XDOElement createElement(String name) {
    // The name must be a plain Fo.Type enumeration name, not a qualified name such as fo:X.
    Type type = getType(name);
    if (type == null)
      return null;

    // The switch keys on the type's sequence id, so each case value must equal the seqId of the
    // Fo.Type entry it builds.
    int seqId = type.getSeqId();
    
    switch(seqId) {

    // Standard elements use the XSL-FO namespace and get the fo: prefix, so name X becomes fo:X.
    case 810:
      return getElement(new FoRoot(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));

    case 812:
      return 
          getElement(new FoLayoutMasterSet(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));

    case 814:
      return 
          getElement(new FoSimplePageMaster(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));       

    case 816:
      return 
        getElement(new FoRegionBefore(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));    

    case 818:
      return 
        getElement(new FoRegionBody(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));    

    case 820:
      return    
        getElement(new FoRegionAfter(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));      

    case 822:
      return    
        getElement(new FoPageSequence(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));    

    case 824:
      return
        getElement(new FoTitle(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));    

    case 826:
      return     
        getElement(new FoStaticContent(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));        

    case 828:
      return     
        getElement(new FoFlow(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));    

    case 830:
      return    
        getElement(new FoBlock(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));    

    case 832:
      return    
        getElement(new FoInline(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));

    case 834:
      return    
        getElement(new FoTable(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));    

    case 835:
      return   
        getElement(new FoTableHeader(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));      

    case 838:
      return    
        getElement(new FoTableBody(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));    

    case 840:
      return   
        getElement(new FoTableFooter(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));      

    case 842:
      return   
        getElement(new FoTableColumn(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));      

    case 844:
      return   
        getElement(new FoTableRow(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));     

    case 846:
      return    
        getElement(new FoTableCell(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));   

    case 848:
      return   
        getElement(new FoInstreamForeignObject(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));      

    case 850:
      return   
        getElement(new FoExternalGraphic(mXslfoDoc, "http://www.w3.org/1999/XSL/Format", "fo:" + name));      


    // implementation specific element. 
    case 854:
      // This extension element takes its own namespace and the xdofo: prefix, so name X becomes
      // xdofo:X.
      return 
        getElement(new XDOFoTableHorizontalBreak(mXslfoDoc, "http://xmlns.oracle.com/oxp/fo/extensions", "xdofo:" + name));


    }
    // Reached for any sequence id without a case; callers get null rather than an exception.
    System.err.println("Unsupported operation for " + name);
    return null;
  }

  /**
   * create new XSLFO element node with name and text node;
   *
   * @param elemName local element name without the 'fo:' prefix
   * @param childText String value for text node 
   */
  public XDOElement createElementWithChildText(String elemName, String childText) {
    // The element is adopted into the XSL-FO document before any child is appended, so parent and
    // text node share one owner document.
    XDOElement elem = createElement(elemName);
    mXslfoDoc.adoptNode(elem);
    Node node = mXslfoDoc.createTextNode(childText);
    mXslfoDoc.adoptNode(node);
    // A null childText leaves the element without a text child; the created text node is then not
    // attached.
    if (childText != null) 
      elem.appendChild(node);
    return elem;
  }

}
