/*
 * Y1 tick label element, built by ChartNodeFactory; the constructor is protected.
 */
package oracle.apps.xdo.template.online.model.chart;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOY1TickLabel extends XDOChart {
  
  /**
   * Dispatches to visit(XDOY1TickLabel); a visitor lacking XDOY1TickLabel.Visitor makes the cast
   * throw ClassCastException.
   */
  public void accept(XDOVisitor visitor){
    ((Visitor)visitor).visit(this);
  }

  public interface Visitor {
    void visit(XDOY1TickLabel element);
  }


  protected XDOY1TickLabel(XDODocument xDOMDoc, String ns, String qname) {
    super(xDOMDoc, ns, qname);
  }
}
