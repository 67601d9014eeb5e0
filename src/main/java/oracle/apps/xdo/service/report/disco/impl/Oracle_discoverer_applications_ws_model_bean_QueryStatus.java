package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: the state of a query ("Results ready", "Failed" or still running).
 */
public class Oracle_discoverer_applications_ws_model_bean_QueryStatus implements java.io.Serializable
{
  private String status;

  public Oracle_discoverer_applications_ws_model_bean_QueryStatus()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_QueryStatus(String status)
  {
    this.status = status;
  }

  public String getStatus()
  {
    return status;
  }

  public void setStatus(String status)
  {
    this.status = status;
  }
}
