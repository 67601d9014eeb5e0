package oracle.apps.xdo.template.online.model.api;

import oracle.apps.xdo.template.online.model.shared.XDODocument;

// INodeFactory - what every node factory of the model offers
public interface INodeFactory
{
  public void setModelStateManager(IModelStateManager mgr);

  public XDODocument getDocumentNode();
}
