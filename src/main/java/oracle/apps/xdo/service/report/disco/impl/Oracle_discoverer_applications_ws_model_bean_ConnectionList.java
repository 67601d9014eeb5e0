/*
 * Wraps the array of connections that getConnectionList returns.
 */
package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: the connections of a user.
 */
public class Oracle_discoverer_applications_ws_model_bean_ConnectionList implements java.io.Serializable
{
  /**
   * Null after the no-argument constructor; the getter returns this same array, so a caller's
   * changes to its elements show in the bean.
   */
  private Oracle_discoverer_applications_ws_model_bean_Connection[] connections;

  public Oracle_discoverer_applications_ws_model_bean_ConnectionList()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_ConnectionList(Oracle_discoverer_applications_ws_model_bean_Connection[] connections)
  {
    this.connections = connections;
  }

  public Oracle_discoverer_applications_ws_model_bean_Connection[] getConnections()
  {
    return connections;
  }

  public void setConnections(Oracle_discoverer_applications_ws_model_bean_Connection[] connections)
  {
    this.connections = connections;
  }
}
