/*
 * Repeat-with element of the template model. Besides visitor dispatch, it exposes its first
 * binding child when that child carries a usable select attribute.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

import org.w3c.dom.NodeList;

/**
 *  template model 
 *
 */

public class XDORepeatWith extends XDOElement  {
  public void accept(XDOVisitor visitor) {
    ((XDORepeatWith.Visitor)visitor).visit(this);
  }  

  protected XDORepeatWith(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);  
  }

  /**
   * Returns a binding element with valid select attribute.
   */
  public XDOBinding getValidBinding() {
    // Only the first "binding" child counts; item(0) yields null when there is none, and the next
    // line handles that case.
    NodeList subnodes = getChildrenByTagName("binding");
    XDOBinding elem = (XDOBinding) subnodes.item(0);
    if (elem == null) return null;
    String selectValue = elem.getAttribute("select");
    selectValue.length();

    // An empty select, for example select="", makes the method return null, the same as a missing
    // binding does.
    return 
    (selectValue==null || selectValue.length()==0) ? null : elem;
  }


  public interface Visitor {  
    public void visit(XDORepeatWith elem);
  }

}
