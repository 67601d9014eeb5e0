/*
 * Page-break element of the template model, handed to visitors by double dispatch through its
 * nested Visitor interface.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

/**
 *  template model 
 *
 */

public class XDOPageBreak extends XDOElement {
  /**
   * Casts the visitor, so a visitor that does not implement XDOPageBreak.Visitor throws
   * ClassCastException.
   */
  public void accept(XDOVisitor visitor) {
    ((XDOPageBreak.Visitor)visitor).visit(this);
  }  

  protected XDOPageBreak(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);  
  }    

  public interface Visitor {
    public void visit(XDOPageBreak elem);
  }

}
