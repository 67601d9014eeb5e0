/*
 * Repeat-section element that inherits getValidBinding from XDORepeatWith but overrides accept to
 * dispatch to its own Visitor interface.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

/**
 *  template model.
 *
 */

public class XDORepeatSection extends XDORepeatWith  {
  /**
   * A visitor that implements only XDORepeatWith.Visitor fails this cast.
   */
  public void accept(XDOVisitor visitor) {
    ((XDORepeatSection.Visitor)visitor).visit(this);
  }  

  protected XDORepeatSection(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);    
  }

  public interface Visitor {
    public void visit(XDORepeatSection elem);  
  }

}
