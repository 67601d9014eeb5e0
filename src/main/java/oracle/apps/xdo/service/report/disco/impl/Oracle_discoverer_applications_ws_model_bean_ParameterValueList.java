/*
 * Carries one batch of parameter values and a flag; the getters return exactly what the
 * constructor or setters stored, without checks.
 */
package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: one part of a parameter's list of values; finished on the last part.
 */
public class Oracle_discoverer_applications_ws_model_bean_ParameterValueList implements java.io.Serializable
{
  private Oracle_discoverer_applications_ws_model_bean_ParameterValue[] paramValues;
  /**
   * Stays false after the no-argument constructor, so a bean filled only through setParamValues
   * reads as not the last part.
   */
  private boolean finished;

  public Oracle_discoverer_applications_ws_model_bean_ParameterValueList()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_ParameterValueList(Oracle_discoverer_applications_ws_model_bean_ParameterValue[] paramValues, boolean finished)
  {
    this.paramValues = paramValues;
    this.finished = finished;
  }

  /**
   * Returns the stored array itself, so edits to its elements change this bean; it is null until
   * set.
   */
  public Oracle_discoverer_applications_ws_model_bean_ParameterValue[] getParamValues()
  {
    return paramValues;
  }

  public void setParamValues(Oracle_discoverer_applications_ws_model_bean_ParameterValue[] paramValues)
  {
    this.paramValues = paramValues;
  }

  public boolean isFinished()
  {
    return finished;
  }

  public void setFinished(boolean finished)
  {
    this.finished = finished;
  }
}
