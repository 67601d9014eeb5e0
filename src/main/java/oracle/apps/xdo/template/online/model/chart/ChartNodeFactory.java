/*
 * Builds chart XDOElement nodes from element names, all against the document taken from a model
 * state manager. setModelStateManager must run first, because createElement passes the cached
 * document to every element constructor. createElement looks the name up in Chart.mMap and
 * switches on that Type's sequence id to pick a class. createElementWithChildText builds on
 * createElement and adds a text child.
 */
package oracle.apps.xdo.template.online.model.chart;

import oracle.apps.xdo.template.online.model.api.Chart;
import oracle.apps.xdo.template.online.model.api.IModelStateManager;
import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.IResultNodeFactory;

import org.w3c.dom.Node;

public class ChartNodeFactory implements Chart, IResultNodeFactory {
  
  /**
   * Set only in setModelStateManager. The document field below is read from it once, at that call.
   */
  IModelStateManager mMdl;
  /**
   * Owner document for every created element. It keeps the value read at the last
   * setModelStateManager call.
   */
  XDODocument mXslfoDoc;
  
  public  void setModelStateManager(IModelStateManager mdl) {
    this.mMdl = mdl;    
    this.mXslfoDoc = mdl.getXslfoDocumentNode();
  }
  
  public  XDODocument getDocumentNode() {
    return this.mXslfoDoc;
  }

  /**
   * Casts the Chart.mMap entry for the name to Type. createElement calls getSeqId on the result
   * with no check, so its name must be a mapped key.
   */
  public Type getType(String elemName) {
    Type tp = 
    (Type)Chart.mMap.get(elemName);
    return tp; 
  }
  
  /**
   * Logs a warning for null, or the node name at finer level otherwise. Returns the element
   * unchanged, so each case fits in one return.
   */
  private XDOElement getElement(XDOElement elem){
    
    if( elem == null )
      sLog.warning("Constructing chart element failed!");
    else
      sLog.finer("Chart element name: "+elem.getNodeName());
    
    return elem;
  }
  
  /**
   * Each element gets a null namespace and the given name as its qualified name. A name whose Type
   * has sequence id 410 yields an XDOSeries, and 204 yields an XDOGraph. Any unlisted id is logged
   * at info level and returns null.
   */
  public XDOElement createElement(String name) {
    Chart.Type tp = getType(name);
    
    int seqId = tp.getSeqId();
    
    // the case values are the sequence ids of the Chart.Type entries
    switch(seqId){
      case 320:
        return getElement(new XDOBackground(mXslfoDoc, null,name));
      case 204:
        return getElement(new XDOGraph(mXslfoDoc, null,name));
      case 410:
        return getElement(new XDOSeries(mXslfoDoc, null,name));
      case 420:
        return getElement(new XDOSeriesItems(mXslfoDoc, null,name));
      case 352:
        return getElement(new XDOTitle(mXslfoDoc, null,name));
      case 364:
        return getElement(new XDOY1TickLabel(mXslfoDoc, null,name));
      case 360:
        return getElement(new XDOY1MajorTick(mXslfoDoc, null,name));
      case 356:
        return getElement(new XDOY1Axis(mXslfoDoc, null, name));
      case 354:
        return getElement(new XDOX1MajorTick(mXslfoDoc, null,name));
      case 386:
        return getElement(new XDOGraphFont(mXslfoDoc, null,name));
      case 348:
        return getElement(new XDOPlotArea(mXslfoDoc, null,name));
      case 380:
        return getElement(new XDOY2TickLabel(mXslfoDoc, null,name));
      case 372:
        return getElement(new XDOY2Axis(mXslfoDoc, null,name));
      case 376:
        return getElement(new XDOY2MajorTick(mXslfoDoc, null,name));
      case 368:
        return getElement(new XDOY1Title(mXslfoDoc, null,name));
      case 384:
        return getElement(new XDOY2Title(mXslfoDoc, null,name));
      case 324:
        return getElement(new XDOLegendArea(mXslfoDoc, null,name));
      case 340:
        return getElement(new XDOO1TickLabel(mXslfoDoc, null,name));
      case 398:
        return getElement(new XDOLocalGridData(mXslfoDoc, null, name));
      case 332:
        return getElement(new XDOO1Axis(mXslfoDoc, null,name));
        
      case 344:
        return getElement(new XDOO1Title(mXslfoDoc, null,name));
      case 328:
        return getElement(new XDOMarkerText(mXslfoDoc, null,name));
      case 326:
        return getElement(new XDOLegendText(mXslfoDoc, null,name));
      case 322:
        return getElement(new XDOImageSize(mXslfoDoc, null,name));
        
      default:
        sLog.info("Currently unsupported element: "+name);
        return null;
    }
  }
  
  /**
   * Creates the element by name and adopts it into the document. A text node is created and
   * adopted either way, but it is appended only when childText is non-null.
   */
  public XDOElement createElementWithChildText(String elemName, String childText) {
    XDOElement elem = createElement(elemName);
    Node node = null;
    
    mXslfoDoc.adoptNode(elem);
    node = mXslfoDoc.createTextNode(childText);
    mXslfoDoc.adoptNode(node);
    if( childText != null )
      elem.appendChild(node);
    
    return elem;
  }
 

}
