package oracle.apps.xdo.template.online.model.fo;

import oracle.apps.xdo.template.online.model.api.Fo;
import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;

/**
 *  fo model 
 *
 */

public class FoNode extends XDOElement implements Fo {
  // element type code shared by all FO nodes
  public int getElemType() {
    return 3000;
  }

  /**
   * Protected: only subclasses and this package build nodes, passing the owner document, namespace
   * and prefixed name.
   */
  protected FoNode(XDODocument doc, String ns, String nm) {
     super(doc, ns, nm);
  }

}
