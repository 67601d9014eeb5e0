/*
 * Base class that each chart element class shown here extends, adding visitor dispatch to
 * XDOElement.
 */
package oracle.apps.xdo.template.online.model.chart;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOChart extends XDOElement {
  
  /**
   * Subclasses override accept with a cast to their own Visitor. Here the visitor must implement
   * XDOChart.Visitor, or a ClassCastException follows.
   */
  public void accept(XDOVisitor visitor){
    ((Visitor)visitor).visit(this);
  }

  public interface Visitor {
    void visit(XDOChart element);
  }

  public XDOChart(XDODocument xDOMDoc, String ns, String qname) {
    super(xDOMDoc, ns, qname);
  }

}
