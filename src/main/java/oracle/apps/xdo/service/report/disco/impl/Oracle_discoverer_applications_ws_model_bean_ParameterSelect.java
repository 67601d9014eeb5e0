/*
 * Pairs a parameter's key with the values chosen for it, so that submitWorksheetQuery can send
 * them.
 */
package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: the values chosen for one parameter.
 */
public class Oracle_discoverer_applications_ws_model_bean_ParameterSelect implements java.io.Serializable
{
  /**
   * Should match the key of a Parameter from getParameterMetadata for the same worksheet.
   */
  private Oracle_discoverer_applications_ws_model_bean_ParameterKey key;
  /**
   * An array, so a multi-valued parameter can carry several values; it is null until set.
   */
  private Oracle_discoverer_applications_ws_model_bean_ParameterValue[] values;

  public Oracle_discoverer_applications_ws_model_bean_ParameterSelect()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_ParameterKey getKey()
  {
    return key;
  }

  public void setKey(Oracle_discoverer_applications_ws_model_bean_ParameterKey key)
  {
    this.key = key;
  }

  public Oracle_discoverer_applications_ws_model_bean_ParameterValue[] getValues()
  {
    return values;
  }

  public void setValues(Oracle_discoverer_applications_ws_model_bean_ParameterValue[] values)
  {
    this.values = values;
  }
}
