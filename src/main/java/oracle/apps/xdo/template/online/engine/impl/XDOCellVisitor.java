/*
 * Decorator around another node visitor whose XDOCell visit does nothing more than pass the cell
 * on to the base class.
 */
package oracle.apps.xdo.template.online.engine.impl;

import oracle.apps.xdo.template.online.engine.util.XDOAbstractNodeVisitor;
import oracle.apps.xdo.template.online.engine.util.XDODecorator;
import oracle.apps.xdo.template.online.model.dom.XDOCell;

public class XDOCellVisitor extends XDODecorator
{
  public XDOCellVisitor(XDOAbstractNodeVisitor visitor)
  {
    super(visitor);
  }
  
  public void visit(XDOCell node)
  {
    super.visit(node);
  }
}
