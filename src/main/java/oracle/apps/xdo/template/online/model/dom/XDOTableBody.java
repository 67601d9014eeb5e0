/*
 * Table-body element of the template model, visited by double dispatch through its nested Visitor
 * interface.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

/**
 *  template model 
 *
 */

public class XDOTableBody extends XDOElement {
  /**
   * A visitor that does not implement XDOTableBody.Visitor makes this cast throw
   * ClassCastException.
   */
  public void accept(XDOVisitor visitor) {
    ((XDOTableBody.Visitor)visitor).visit(this);
  }  

  protected XDOTableBody(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);  
  }    

  public interface Visitor {  
    public void visit(XDOTableBody elem);
  }

}
