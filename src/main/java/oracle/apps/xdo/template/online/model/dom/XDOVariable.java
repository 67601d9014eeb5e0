/*
 * Variable element of the template model that sits in the tree but is skipped when a visitor
 * traverses it.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

/**
 *  template model 
 *
 */

public class XDOVariable extends XDOElement {
  // Variables are not dispatched to visitors.
  public void accept(XDOVisitor visitor) {
  }  

  protected XDOVariable(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);  
  }    

  /**
   * accept never calls this interface, so implementing it alone does not lead accept to call
   * visit.
   */
  public interface Visitor {  
    public void visit(XDOVariable elem);
  }

}
