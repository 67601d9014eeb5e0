/*
 * Groups a workbook's name bean with an array of Worksheet beans, each carrying its own
 * WorksheetKey; the fields are stored and returned by reference without checks.
 */
package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: a workbook and its worksheets.
 */
public class Oracle_discoverer_applications_ws_model_bean_Workbook implements java.io.Serializable
{
  private Oracle_discoverer_applications_ws_model_bean_Name name;
  /**
   * Null after the no-argument constructor; an empty array and null are kept distinct, so code
   * iterating it must handle null.
   */
  private Oracle_discoverer_applications_ws_model_bean_Worksheet[] worksheets;

  public Oracle_discoverer_applications_ws_model_bean_Workbook()
  {
  }

  public Oracle_discoverer_applications_ws_model_bean_Workbook(Oracle_discoverer_applications_ws_model_bean_Name name, Oracle_discoverer_applications_ws_model_bean_Worksheet[] worksheets)
  {
    this.name = name;
    this.worksheets = worksheets;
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
   * Returns the stored array itself rather than a copy.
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
