/*
 * Series items element, built by ChartNodeFactory; the constructor is protected.
 */
package oracle.apps.xdo.template.online.model.chart;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOSeriesItems extends XDOChart {
  
  /**
   * Dispatches to visit(XDOSeriesItems); a visitor lacking XDOSeriesItems.Visitor makes the cast
   * throw ClassCastException.
   */
  public void accept(XDOVisitor visitor){
    ((Visitor)visitor).visit(this);
  }

  public interface Visitor {
    void visit(XDOSeriesItems element);
  }


  protected XDOSeriesItems(XDODocument xDOMDoc, String ns, String qname) {
    super(xDOMDoc, ns, qname);
  }
}
