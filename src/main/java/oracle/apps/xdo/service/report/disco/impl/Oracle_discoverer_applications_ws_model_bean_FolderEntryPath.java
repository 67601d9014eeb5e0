package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: a catalog path, without leading slash ("" is the root).
 */
public class Oracle_discoverer_applications_ws_model_bean_FolderEntryPath implements java.io.Serializable
{
  private String path;

  public Oracle_discoverer_applications_ws_model_bean_FolderEntryPath()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_FolderEntryPath(String path)
  {
    this.path = path;
  }

  public String getPath()
  {
    return path;
  }

  public void setPath(String path)
  {
    this.path = path;
  }
}
