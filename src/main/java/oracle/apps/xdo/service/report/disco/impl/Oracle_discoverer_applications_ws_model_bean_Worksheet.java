/*
 * Pairs a worksheet's key with its name bean; Workbook and WorksheetList both hold arrays of these
 * beans.
 */
package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: one worksheet of a workbook.
 */
public class Oracle_discoverer_applications_ws_model_bean_Worksheet implements java.io.Serializable
{
  /**
   * The key nests a WorkbookKey, which nests a ConnectionKey, so one Worksheet identifies its
   * workbook and connection too.
   */
  private Oracle_discoverer_applications_ws_model_bean_WorksheetKey key;
  private Oracle_discoverer_applications_ws_model_bean_Name name;

  public Oracle_discoverer_applications_ws_model_bean_Worksheet()
  {
  }

  /**
   * Both arguments are stored by reference; neither is checked for null.
   */
  public Oracle_discoverer_applications_ws_model_bean_Worksheet(Oracle_discoverer_applications_ws_model_bean_WorksheetKey key, Oracle_discoverer_applications_ws_model_bean_Name name)
  {
    this.key = key;
    this.name = name;
  }

  public Oracle_discoverer_applications_ws_model_bean_WorksheetKey getKey()
  {
    return key;
  }

  public void setKey(Oracle_discoverer_applications_ws_model_bean_WorksheetKey key)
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
}
