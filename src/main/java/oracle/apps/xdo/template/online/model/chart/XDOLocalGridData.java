/*
 * Local grid data element with a public constructor; ChartNodeFactory also builds it by sequence
 * id.
 */
package oracle.apps.xdo.template.online.model.chart;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOLocalGridData extends XDOChart {
  
  /**
   * Dispatches to visit(XDOLocalGridData); the visitor must implement the nested Visitor, or
   * ClassCastException follows.
   */
  public void accept(XDOVisitor visitor){
    ((Visitor)visitor).visit(this);
  }

  public interface Visitor {
    void visit(XDOLocalGridData element);
  }

  public XDOLocalGridData(XDODocument xDOMDoc, String ns, String qname) {
    super(xDOMDoc, ns, qname);
  }


}
