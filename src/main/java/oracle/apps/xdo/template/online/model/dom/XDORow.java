/*
 * Row element of the template model; accept hands the element to a visitor through the nested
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

public class XDORow extends XDOElement {
  /**
   * A visitor that does not implement XDORow.Visitor makes this cast throw ClassCastException.
   */
  public void accept(XDOVisitor visitor) {
    ((XDORow.Visitor)visitor).visit(this);
  }
  protected XDORow(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);  
  }    

  public interface Visitor {  
    public void visit(XDORow elem);
  }

}
