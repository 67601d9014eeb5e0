/*
 * Y1 major tick element, built by ChartNodeFactory; the constructor is protected.
 */
package oracle.apps.xdo.template.online.model.chart;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOY1MajorTick extends XDOChart {
  
  /**
   * Dispatches to visit(XDOY1MajorTick); a visitor lacking XDOY1MajorTick.Visitor makes the cast
   * throw ClassCastException.
   */
  public void accept(XDOVisitor visitor){
    ((Visitor)visitor).visit(this);
  }

  public interface Visitor {
    void visit(XDOY1MajorTick element);
  }


  protected XDOY1MajorTick(XDODocument xDOMDoc, String ns, String qname) {
    super(xDOMDoc, ns, qname);
  }
}
