/*
 * Graph element with a public constructor; ChartNodeFactory builds it for the matching sequence
 * id.
 */
package oracle.apps.xdo.template.online.model.chart;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOGraph extends XDOChart {
  
  /**
   * Needs a visitor implementing XDOGraph.Visitor, or the cast throws ClassCastException.
   */
  public void accept(XDOVisitor visitor){
    ((Visitor)visitor).visit(this);
  }

  public interface Visitor {
    void visit(XDOGraph element);
  }

  public XDOGraph(XDODocument doc, String ns, String qname) {
    super(doc, ns, qname);
  }

}
