/*
 * Parameter element of the template model. Its protected constructor limits creation to this
 * package or subclasses, and visitors reach it through the nested Visitor.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

/**
 *  template model 
 *
 */

public class XDOParameter extends XDOElement {
  /**
   * Needs a visitor that implements XDOParameter.Visitor; any other visitor fails the cast.
   */
  public void accept(XDOVisitor visitor) {
    ((XDOParameter.Visitor)visitor).visit(this);
  }  

  protected XDOParameter(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);  
  }

  public interface Visitor {  
    public void visit(XDOParameter elem);
  }

}
