package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: the display name of an item.
 */
public class Oracle_discoverer_applications_ws_model_bean_Name implements java.io.Serializable
{
  private String name;

  public Oracle_discoverer_applications_ws_model_bean_Name()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_Name(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }
}
