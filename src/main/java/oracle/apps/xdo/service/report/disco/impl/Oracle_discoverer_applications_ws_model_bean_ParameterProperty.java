/*
 * Holds three independent yes/no flags for a parameter. All three are false after the no-argument
 * constructor, and the three-argument constructor takes them in the order optional, list of
 * values, multi-valued.
 */
package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: whether a parameter is optional, has a list of values, takes several values.
 */
public class Oracle_discoverer_applications_ws_model_bean_ParameterProperty implements java.io.Serializable
{
  /**
   * Plain booleans, so an unset flag reads as false rather than null.
   */
  private boolean optional;
  private boolean lov;
  private boolean multiValued;

  public Oracle_discoverer_applications_ws_model_bean_ParameterProperty()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_ParameterProperty(boolean optional, boolean lov, boolean multiValued)
  {
    this.optional = optional;
    this.lov = lov;
    this.multiValued = multiValued;
  }

  public boolean isOptional()
  {
    return optional;
  }

  public void setOptional(boolean optional)
  {
    this.optional = optional;
  }

  public boolean isLov()
  {
    return lov;
  }

  public void setLov(boolean lov)
  {
    this.lov = lov;
  }

  public boolean isMultiValued()
  {
    return multiValued;
  }

  public void setMultiValued(boolean multiValued)
  {
    this.multiValued = multiValued;
  }
}
