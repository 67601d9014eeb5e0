/*
 * A node that takes a visitor and carries a user object and a level number.
 */
package oracle.apps.xdo.template.online.model.util;

/**
 *  Mutable model nodes interface
 */
public interface XDONodeInterface
{
  void accept(XDOVisitor visitor); 
  void  setUserObject(Object obj);
  Object  getUserObject();
  int getNodeLevel();

  class XDODataSet
  {
  }
}
