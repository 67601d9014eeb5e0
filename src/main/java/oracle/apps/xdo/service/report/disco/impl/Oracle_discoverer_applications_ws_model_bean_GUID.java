package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: the global id of a user.
 */
public class Oracle_discoverer_applications_ws_model_bean_GUID implements java.io.Serializable
{
  private String guid;

  public Oracle_discoverer_applications_ws_model_bean_GUID()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_GUID(String guid)
  {
    this.guid = guid;
  }

  public String getGuid()
  {
    return guid;
  }

  public void setGuid(String guid)
  {
    this.guid = guid;
  }
}
