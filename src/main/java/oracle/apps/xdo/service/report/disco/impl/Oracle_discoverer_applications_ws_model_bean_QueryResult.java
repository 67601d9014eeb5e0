package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: one chunk of query results; finished on the last chunk.
 */
public class Oracle_discoverer_applications_ws_model_bean_QueryResult implements java.io.Serializable
{
  private String data;
  private boolean finished;

  public Oracle_discoverer_applications_ws_model_bean_QueryResult()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_QueryResult(String data, boolean finished)
  {
    this.data = data;
    this.finished = finished;
  }

  public String getData()
  {
    return data;
  }

  public void setData(String data)
  {
    this.data = data;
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
