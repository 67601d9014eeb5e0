/*
 * Wraps the array of parameters that getParameterMetadata returns for one worksheet.
 */
package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: the parameters of a worksheet.
 */
public class Oracle_discoverer_applications_ws_model_bean_ParameterList implements java.io.Serializable
{
  /**
   * Null after the no-argument constructor; the getter returns this same array, not a copy, so a
   * caller's changes to it show in the bean.
   */
  private Oracle_discoverer_applications_ws_model_bean_Parameter[] parameters;

  public Oracle_discoverer_applications_ws_model_bean_ParameterList()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_ParameterList(Oracle_discoverer_applications_ws_model_bean_Parameter[] parameters)
  {
    this.parameters = parameters;
  }

  public Oracle_discoverer_applications_ws_model_bean_Parameter[] getParameters()
  {
    return parameters;
  }

  public void setParameters(Oracle_discoverer_applications_ws_model_bean_Parameter[] parameters)
  {
    this.parameters = parameters;
  }
}
