/*
 * X1 major tick element, built by ChartNodeFactory; the constructor is protected.
 */
package oracle.apps.xdo.template.online.model.chart;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOX1MajorTick extends XDOChart {
  
  /**
   * Dispatches to visit(XDOX1MajorTick); a visitor lacking XDOX1MajorTick.Visitor makes the cast
   * throw ClassCastException.
   */
  public void accept(XDOVisitor visitor){
    ((Visitor)visitor).visit(this);
  }

  public interface Visitor {
    void visit(XDOX1MajorTick element);
  }


  protected XDOX1MajorTick(XDODocument xDOMDoc, String ns, String qname) {
    super(xDOMDoc, ns, qname);
  }
}
