/*
 * Template-model element whose accept passes the element itself to a visitor that implements the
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

public class XDOPara extends XDOElement  {
  /**
   * The cast throws ClassCastException when the visitor does not implement XDOPara.Visitor.
   */
  public void accept(XDOVisitor visitor) {
    ((XDOPara.Visitor)visitor).visit(this);
  }  

  protected XDOPara(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);  
  }

  public interface Visitor {  
    public void visit(XDOPara elem);
  }

}
