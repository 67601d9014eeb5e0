/*
 * Marker text element, created by ChartNodeFactory through its protected constructor.
 */
package oracle.apps.xdo.template.online.model.chart;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOMarkerText extends XDOChart {
  
  /**
   * The visitor must implement XDOMarkerText.Visitor, or the cast throws ClassCastException.
   */
  public void accept(XDOVisitor visitor){
    ((Visitor)visitor).visit(this);
  }

  public interface Visitor {
    void visit(XDOMarkerText element);
  }


  protected XDOMarkerText(XDODocument xDOMDoc, String ns, String qname) {
    super(xDOMDoc, ns, qname);
  }
}
