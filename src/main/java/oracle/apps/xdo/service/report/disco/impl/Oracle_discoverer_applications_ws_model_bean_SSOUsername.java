package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: the single sign-on name of a user.
 */
public class Oracle_discoverer_applications_ws_model_bean_SSOUsername implements java.io.Serializable
{
  private String name;

  public Oracle_discoverer_applications_ws_model_bean_SSOUsername()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_SSOUsername(String name)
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
