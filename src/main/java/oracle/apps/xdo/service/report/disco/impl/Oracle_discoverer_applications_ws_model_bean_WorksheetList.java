/*
 * Wraps only an array of Worksheet beans, with no workbook name, unlike Workbook which carries
 * both.
 */
package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: the worksheets of a workbook.
 */
public class Oracle_discoverer_applications_ws_model_bean_WorksheetList implements java.io.Serializable
{
  private Oracle_discoverer_applications_ws_model_bean_Worksheet[] worksheets;

  public Oracle_discoverer_applications_ws_model_bean_WorksheetList()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_WorksheetList(Oracle_discoverer_applications_ws_model_bean_Worksheet[] worksheets)
  {
    this.worksheets = worksheets;
  }

  /**
   * Returns the stored array itself; it is null until set, and the bean keeps no separate count.
   */
  public Oracle_discoverer_applications_ws_model_bean_Worksheet[] getWorksheets()
  {
    return worksheets;
  }

  public void setWorksheets(Oracle_discoverer_applications_ws_model_bean_Worksheet[] worksheets)
  {
    this.worksheets = worksheets;
  }
}
