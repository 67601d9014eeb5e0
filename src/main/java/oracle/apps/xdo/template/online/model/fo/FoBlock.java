/*
 * FO block node; FoNodeFactory builds it in the XSL-FO namespace with an "fo:"-prefixed name.
 */
package oracle.apps.xdo.template.online.model.fo;

import oracle.apps.xdo.template.online.model.shared.XDODocument;

/**
 *  fo model 
 *
 */

public class FoBlock extends FoNode  {  
  public FoBlock(XDODocument doc, String ns, String nm) {      
    super(doc, ns, nm);  
  }    
  
}
