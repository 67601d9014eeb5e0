/*
 * Report element of the template model, visited by double dispatch through its nested Visitor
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

public class XDOReport extends XDOElement {
  /**
   * Throws ClassCastException for a visitor that does not implement XDOReport.Visitor.
   */
  public void accept(XDOVisitor visitor) {
    ((XDOReport.Visitor)visitor).visit(this);
  }
  protected XDOReport(XDODocument doc, String ns, String nm) {
    super(doc, ns, nm);  
  }    


  public interface Visitor {  
    public void visit(XDOReport elem);
  }

}
