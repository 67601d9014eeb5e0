/*
 * Image size element with a public constructor, one of the classes ChartNodeFactory selects by
 * sequence id.
 */
package oracle.apps.xdo.template.online.model.chart;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOImageSize extends XDOChart {
  
  /**
   * The cast requires XDOImageSize.Visitor; any other visitor type throws ClassCastException.
   */
  public void accept(XDOVisitor visitor){
    ((Visitor)visitor).visit(this);
  }

  public interface Visitor {
    void visit(XDOImageSize element);
  }

  public XDOImageSize(XDODocument xDOMDoc, String ns, String qname) {
    super(xDOMDoc, ns, qname);
  }

}
