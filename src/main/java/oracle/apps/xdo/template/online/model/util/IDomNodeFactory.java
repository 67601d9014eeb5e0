/*
 * Node factory contract for building parser XMLElement nodes by qualified name, with access to the
 * owning document node and a setter for the model state manager.
 */
package oracle.apps.xdo.template.online.model.util;

import oracle.apps.xdo.template.online.model.api.IModelStateManager;
import oracle.apps.xdo.template.online.model.api.INodeFactory;
import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.xml.parser.v2.XMLElement;

public interface IDomNodeFactory extends INodeFactory
{
  public void setModelStateManager(IModelStateManager mgr);

  public XMLElement createElement(String qName);

  public XDODocument getDocumentNode();
}
