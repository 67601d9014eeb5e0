/*
 * Background element built by ChartNodeFactory. accept sends a visitor to the
 * XDOBackground-specific visit.
 */
package oracle.apps.xdo.template.online.model.chart;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOBackground extends XDOChart {
  
  /**
   * The visitor must implement XDOBackground.Visitor, or the cast throws ClassCastException.
   */
  public void accept(XDOVisitor visitor){
    ((Visitor)visitor).visit(this);
  }

  public interface Visitor {
    void visit(XDOBackground element);
  }


  protected XDOBackground(XDODocument xDOMDoc, String ns, String qname) {
    super(xDOMDoc, ns, qname);
  }
}
