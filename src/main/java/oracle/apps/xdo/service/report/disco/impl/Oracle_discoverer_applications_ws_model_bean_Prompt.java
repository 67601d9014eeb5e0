package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: the prompt of a parameter.
 */
public class Oracle_discoverer_applications_ws_model_bean_Prompt implements java.io.Serializable
{
  private String prompt;

  public Oracle_discoverer_applications_ws_model_bean_Prompt()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_Prompt(String prompt)
  {
    this.prompt = prompt;
  }

  public String getPrompt()
  {
    return prompt;
  }

  public void setPrompt(String prompt)
  {
    this.prompt = prompt;
  }
}
