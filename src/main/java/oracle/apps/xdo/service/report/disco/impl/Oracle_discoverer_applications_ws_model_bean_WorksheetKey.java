/*
 * Names a worksheet by a string key within the WorkbookKey it carries; the bean only stores and
 * returns the two fields.
 */
package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: the key of a worksheet.
 */
public class Oracle_discoverer_applications_ws_model_bean_WorksheetKey implements java.io.Serializable
{
  private Oracle_discoverer_applications_ws_model_bean_WorkbookKey wbKey;
  private String key;

  public Oracle_discoverer_applications_ws_model_bean_WorksheetKey()
  {
  }

  /**
   * Keeps wbKey by reference, so the same WorkbookKey instance may be shared by the keys of
   * several worksheets.
   */
  public Oracle_discoverer_applications_ws_model_bean_WorksheetKey(Oracle_discoverer_applications_ws_model_bean_WorkbookKey wbKey, String key)
  {
    this.wbKey = wbKey;
    this.key = key;
  }

  public Oracle_discoverer_applications_ws_model_bean_WorkbookKey getWbKey()
  {
    return wbKey;
  }

  public void setWbKey(Oracle_discoverer_applications_ws_model_bean_WorkbookKey wbKey)
  {
    this.wbKey = wbKey;
  }

  public String getKey()
  {
    return key;
  }

  public void setKey(String key)
  {
    this.key = key;
  }
}
