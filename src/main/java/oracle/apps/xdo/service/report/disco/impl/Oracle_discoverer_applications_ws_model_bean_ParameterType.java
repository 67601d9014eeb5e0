package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: the type of a parameter ("indexed" when its values are given by index).
 */
public class Oracle_discoverer_applications_ws_model_bean_ParameterType implements java.io.Serializable
{
  private String type;

  public Oracle_discoverer_applications_ws_model_bean_ParameterType()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_ParameterType(String type)
  {
    this.type = type;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }
}
