/*
 * Property element of the template model. Its protected constructor limits creation to the package
 * or subclasses, and visitors reach it through the nested Visitor.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

/**
 *  template model 
 *
 */

public class XDOProperty extends XDOElement {
  /**
   * The visitor must implement XDOProperty.Visitor or the cast throws.
   */
  public void accept(XDOVisitor visitor) {
    ((XDOProperty.Visitor)visitor).visit(this);
  }  

  protected XDOProperty(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);  
  }    

  public interface Visitor {  
    public void visit(XDOProperty elem);
  }

}
