/*
 * Table-header element of the template model, visited by double dispatch through its nested
 * Visitor interface.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

/**
 *  template model 
 *
 */

public class XDOTableHeader extends XDOElement {
  /**
   * A visitor that does not implement XDOTableHeader.Visitor makes this cast throw
   * ClassCastException.
   */
  public void accept(XDOVisitor visitor) {
    ((XDOTableHeader.Visitor)visitor).visit(this);
  }  

  protected XDOTableHeader(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);  
  }    

  public interface Visitor {  
    public void visit(XDOTableHeader elem);
  }

}
