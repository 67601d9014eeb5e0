/*
 * FO layout-master-set node; its public constructor passes straight to FoNode, which reports type
 * 3000.
 */
package oracle.apps.xdo.template.online.model.fo;

import oracle.apps.xdo.template.online.model.shared.XDODocument;

/**
 *  fo model 
 *
 */

public class FoLayoutMasterSet extends FoNode {
  public FoLayoutMasterSet(XDODocument doc, String ns, String nm) { 
    super(doc, ns, nm);  
  }
}
