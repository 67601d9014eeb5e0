/*
 * Describes one entry of a folder listing through three parts: its path, its display name and its
 * type. The type tells a folder from a workbook and, for a workbook, carries the key that
 * getWorkbook and getWorksheetList take.
 */
package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: one catalog entry; its path is relative to the listed folder.
 */
public class Oracle_discoverer_applications_ws_model_bean_FolderEntry implements java.io.Serializable
{
  /**
   * Each of the three fields is null after the no-argument constructor until its setter runs.
   */
  private Oracle_discoverer_applications_ws_model_bean_FolderEntryPath path;
  private Oracle_discoverer_applications_ws_model_bean_Name name;
  private Oracle_discoverer_applications_ws_model_bean_FolderEntryType type;

  public Oracle_discoverer_applications_ws_model_bean_FolderEntry()
  {
  }

  /**
   * Stores the three references as given, with no checks and no copies.
   */
  public Oracle_discoverer_applications_ws_model_bean_FolderEntry(Oracle_discoverer_applications_ws_model_bean_FolderEntryPath path, Oracle_discoverer_applications_ws_model_bean_Name name, Oracle_discoverer_applications_ws_model_bean_FolderEntryType type)
  {
    this.path = path;
    this.name = name;
    this.type = type;
  }

  public Oracle_discoverer_applications_ws_model_bean_FolderEntryPath getPath()
  {
    return path;
  }

  public void setPath(Oracle_discoverer_applications_ws_model_bean_FolderEntryPath path)
  {
    this.path = path;
  }

  public Oracle_discoverer_applications_ws_model_bean_Name getName()
  {
    return name;
  }

  public void setName(Oracle_discoverer_applications_ws_model_bean_Name name)
  {
    this.name = name;
  }

  /**
   * Callers look at this type, not at the name, to find out whether the entry can be opened as a
   * workbook.
   */
  public Oracle_discoverer_applications_ws_model_bean_FolderEntryType getType()
  {
    return type;
  }

  public void setType(Oracle_discoverer_applications_ws_model_bean_FolderEntryType type)
  {
    this.type = type;
  }
}
