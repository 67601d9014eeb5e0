/*
 * Pairs a connection's key with its display name, as carried inside a ConnectionList; the key is
 * what getFolderEntryList takes to browse that connection's catalog.
 */
package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: one connection of a user.
 */
public class Oracle_discoverer_applications_ws_model_bean_Connection implements java.io.Serializable
{
  /**
   * Both fields stay null after the no-argument constructor until their setters are called.
   */
  private Oracle_discoverer_applications_ws_model_bean_ConnectionKey connectionKey;
  private Oracle_discoverer_applications_ws_model_bean_Name connectionName;

  public Oracle_discoverer_applications_ws_model_bean_Connection()
  {
  }

  /**
   * Stores both references as given, with no null checks and no copies.
   */
  public Oracle_discoverer_applications_ws_model_bean_Connection(Oracle_discoverer_applications_ws_model_bean_ConnectionKey connectionKey, Oracle_discoverer_applications_ws_model_bean_Name connectionName)
  {
    this.connectionKey = connectionKey;
    this.connectionName = connectionName;
  }

  public Oracle_discoverer_applications_ws_model_bean_ConnectionKey getConnectionKey()
  {
    return connectionKey;
  }

  public void setConnectionKey(Oracle_discoverer_applications_ws_model_bean_ConnectionKey connectionKey)
  {
    this.connectionKey = connectionKey;
  }

  public Oracle_discoverer_applications_ws_model_bean_Name getConnectionName()
  {
    return connectionName;
  }

  public void setConnectionName(Oracle_discoverer_applications_ws_model_bean_Name connectionName)
  {
    this.connectionName = connectionName;
  }
}
