/*
 * Wraps the array of entries that getFolderEntryList returns for one folder.
 */
package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: the entries of a catalog folder.
 */
public class Oracle_discoverer_applications_ws_model_bean_FolderEntryList implements java.io.Serializable
{
  /**
   * Null after the no-argument constructor; the getter returns this same array, not a copy, so
   * changes a caller makes to it show in the bean.
   */
  private Oracle_discoverer_applications_ws_model_bean_FolderEntry[] folderEntries;

  public Oracle_discoverer_applications_ws_model_bean_FolderEntryList()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_FolderEntryList(Oracle_discoverer_applications_ws_model_bean_FolderEntry[] folderEntries)
  {
    this.folderEntries = folderEntries;
  }

  public Oracle_discoverer_applications_ws_model_bean_FolderEntry[] getFolderEntries()
  {
    return folderEntries;
  }

  public void setFolderEntries(Oracle_discoverer_applications_ws_model_bean_FolderEntry[] folderEntries)
  {
    this.folderEntries = folderEntries;
  }
}
