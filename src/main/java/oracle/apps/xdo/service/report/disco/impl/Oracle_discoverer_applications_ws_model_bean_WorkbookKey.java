/*
 * Names a workbook by a string key scoped under a ConnectionKey bean; WorksheetKey nests this bean
 * in turn, giving the chain connection, workbook, worksheet.
 */
package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: the key of a workbook.
 */
public class Oracle_discoverer_applications_ws_model_bean_WorkbookKey implements java.io.Serializable
{
  private Oracle_discoverer_applications_ws_model_bean_ConnectionKey connKey;
  private String key;

  public Oracle_discoverer_applications_ws_model_bean_WorkbookKey()
  {
  }

  /**
   * Stores both as given; a null connKey is accepted, and equality is by identity because equals
   * is not overridden.
   */
  public Oracle_discoverer_applications_ws_model_bean_WorkbookKey(Oracle_discoverer_applications_ws_model_bean_ConnectionKey connKey, String key)
  {
    this.connKey = connKey;
    this.key = key;
  }

  public Oracle_discoverer_applications_ws_model_bean_ConnectionKey getConnKey()
  {
    return connKey;
  }

  public void setConnKey(Oracle_discoverer_applications_ws_model_bean_ConnectionKey connKey)
  {
    this.connKey = connKey;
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
