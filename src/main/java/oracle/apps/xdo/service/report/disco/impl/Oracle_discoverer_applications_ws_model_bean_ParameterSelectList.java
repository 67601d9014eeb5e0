/*
 * Wraps the ParameterSelect array that submitWorksheetQuery takes, one element for each parameter
 * given a value.
 */
package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: the values chosen for a query's parameters.
 */
public class Oracle_discoverer_applications_ws_model_bean_ParameterSelectList implements java.io.Serializable
{
  /**
   * Null after the no-argument constructor; the getter returns this same array, not a copy, so
   * changes a caller makes to it show in the bean.
   */
  private Oracle_discoverer_applications_ws_model_bean_ParameterSelect[] parameterSelects;

  public Oracle_discoverer_applications_ws_model_bean_ParameterSelectList()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_ParameterSelectList(Oracle_discoverer_applications_ws_model_bean_ParameterSelect[] parameterSelects)
  {
    this.parameterSelects = parameterSelects;
  }

  public Oracle_discoverer_applications_ws_model_bean_ParameterSelect[] getParameterSelects()
  {
    return parameterSelects;
  }

  public void setParameterSelects(Oracle_discoverer_applications_ws_model_bean_ParameterSelect[] parameterSelects)
  {
    this.parameterSelects = parameterSelects;
  }
}
