/*
 * Table-footer element of the template model, visited by double dispatch through its nested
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

public class XDOTableFooter extends XDOElement {
  /**
   * A visitor that does not implement XDOTableFooter.Visitor makes this cast throw
   * ClassCastException.
   */
  public void accept(XDOVisitor visitor) {
    ((XDOTableFooter.Visitor)visitor).visit(this);
  }  

  protected XDOTableFooter(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);  
  }    

  public interface Visitor {  
    public void visit(XDOTableFooter elem);
  }

}
