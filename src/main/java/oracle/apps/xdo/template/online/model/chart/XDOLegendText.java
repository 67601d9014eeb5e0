/*
 * Legend text element, created by ChartNodeFactory through its protected constructor.
 */
package oracle.apps.xdo.template.online.model.chart;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOLegendText extends XDOChart {
  
  /**
   * The visitor must implement XDOLegendText.Visitor, or the cast throws ClassCastException.
   */
  public void accept(XDOVisitor visitor){
    ((Visitor)visitor).visit(this);
  }

  public interface Visitor {
    void visit(XDOLegendText element);
  }


  protected XDOLegendText(XDODocument xDOMDoc, String ns, String qname) {
    super(xDOMDoc, ns, qname);
  }
}
