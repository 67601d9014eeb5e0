package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: the key of a connection.
 */
public class Oracle_discoverer_applications_ws_model_bean_ConnectionKey implements java.io.Serializable
{
  private String key;

  public Oracle_discoverer_applications_ws_model_bean_ConnectionKey()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_ConnectionKey(String key)
  {
    this.key = key;
  }

  public String getKey()
  {
    return key;
  }

  public void setKey(String key)
  {
    this.key = key;
  }
}
