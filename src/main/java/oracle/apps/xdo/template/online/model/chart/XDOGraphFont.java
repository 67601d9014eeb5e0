/*
 * Graph font element, built by ChartNodeFactory through its package-visible protected constructor.
 */
package oracle.apps.xdo.template.online.model.chart;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOGraphFont   extends XDOChart {
  
  /**
   * The visitor must implement XDOGraphFont.Visitor, or the cast throws ClassCastException.
   */
  public void accept(XDOVisitor visitor){
    ((Visitor)visitor).visit(this);
  }

  public interface Visitor {
    void visit(XDOGraphFont element);
  }


  protected XDOGraphFont(XDODocument xDOMDoc, String ns, String qname) {
    super(xDOMDoc, ns, qname);
  }
}
