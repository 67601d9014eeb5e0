/*
 * FO flow node; FoNodeFactory builds it in the XSL-FO namespace with an "fo:"-prefixed name.
 */
package oracle.apps.xdo.template.online.model.fo;

import oracle.apps.xdo.template.online.model.shared.XDODocument;

/**
 *  fo model 
 */

public class FoFlow  extends FoNode  {     
  public FoFlow(XDODocument doc, String ns, String nm) {
    super(doc, ns, nm); 
  }    
  
}
