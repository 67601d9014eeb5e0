/*
 * Underline element of the template model, visited by double dispatch through its nested Visitor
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

public class XDOUnderline extends XDOElement  {
  /**
   * A visitor that does not implement XDOUnderline.Visitor makes this cast throw
   * ClassCastException.
   */
  public void accept(XDOVisitor visitor) {
    ((XDOUnderline.Visitor)visitor).visit(this);
  }  

  protected XDOUnderline(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);  
  }    

  public interface Visitor {  
    public void visit(XDOUnderline elem);
  }

}
