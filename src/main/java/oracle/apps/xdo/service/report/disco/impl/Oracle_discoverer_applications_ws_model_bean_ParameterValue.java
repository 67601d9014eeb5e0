package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: one parameter value: its text and the key it stands for.
 */
public class Oracle_discoverer_applications_ws_model_bean_ParameterValue implements java.io.Serializable
{
  private String value;
  private String descriptorKey;

  public Oracle_discoverer_applications_ws_model_bean_ParameterValue()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_ParameterValue(String value, String descriptorKey)
  {
    this.value = value;
    this.descriptorKey = descriptorKey;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public String getDescriptorKey()
  {
    return descriptorKey;
  }

  public void setDescriptorKey(String descriptorKey)
  {
    this.descriptorKey = descriptorKey;
  }
}
