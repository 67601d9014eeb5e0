/*
 * Describes one worksheet parameter as getParameterMetadata returns it. The key identifies the
 * parameter, the name and prompt label it, the type and property describe its kind and options,
 * and the values hold its defaults. The class has only a no-argument constructor, so each field is
 * filled through its setter and stays null until then.
 */
package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: one worksheet parameter and its default values.
 */
public class Oracle_discoverer_applications_ws_model_bean_Parameter implements java.io.Serializable
{
  /**
   * The same key goes to getParameterValueList to fetch the choices and into a ParameterSelect to
   * supply values for a query.
   */
  private Oracle_discoverer_applications_ws_model_bean_ParameterKey key;
  private Oracle_discoverer_applications_ws_model_bean_Name name;
  private Oracle_discoverer_applications_ws_model_bean_Prompt prompt;
  private Oracle_discoverer_applications_ws_model_bean_ParameterType type;
  /**
   * Holds the optional, list-of-values and multi-valued flags for this parameter.
   */
  private Oracle_discoverer_applications_ws_model_bean_ParameterProperty property;
  /**
   * May be null or empty when the parameter has no defaults.
   */
  private Oracle_discoverer_applications_ws_model_bean_ParameterValue[] values;

  public Oracle_discoverer_applications_ws_model_bean_Parameter()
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

  public Oracle_discoverer_applications_ws_model_bean_Name getName()
  {
    return name;
  }

  public void setName(Oracle_discoverer_applications_ws_model_bean_Name name)
  {
    this.name = name;
  }

  public Oracle_discoverer_applications_ws_model_bean_Prompt getPrompt()
  {
    return prompt;
  }

  public void setPrompt(Oracle_discoverer_applications_ws_model_bean_Prompt prompt)
  {
    this.prompt = prompt;
  }

  public Oracle_discoverer_applications_ws_model_bean_ParameterType getType()
  {
    return type;
  }

  public void setType(Oracle_discoverer_applications_ws_model_bean_ParameterType type)
  {
    this.type = type;
  }

  public Oracle_discoverer_applications_ws_model_bean_ParameterProperty getProperty()
  {
    return property;
  }

  public void setProperty(Oracle_discoverer_applications_ws_model_bean_ParameterProperty property)
  {
    this.property = property;
  }

  /**
   * Returns the stored array itself, so changing an element also changes this bean.
   */
  public Oracle_discoverer_applications_ws_model_bean_ParameterValue[] getValues()
  {
    return values;
  }

  public void setValues(Oracle_discoverer_applications_ws_model_bean_ParameterValue[] values)
  {
    this.values = values;
  }
}
