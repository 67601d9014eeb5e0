package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: the key of a session.
 */
public class Oracle_discoverer_applications_ws_model_bean_SessionKey implements java.io.Serializable
{
  private String key;

  public Oracle_discoverer_applications_ws_model_bean_SessionKey()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_SessionKey(String key)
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
