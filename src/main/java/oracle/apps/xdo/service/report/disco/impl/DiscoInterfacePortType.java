/*
 * Declares the remote operations of the Discoverer web service as a java.rmi.Remote interface, so
 * every method declares RemoteException. The operations cover session handling (login, logout,
 * isSessionValid), catalog browsing (connections, folder entries, workbooks, worksheets),
 * parameter lookup and query execution. login yields the session key that every other operation
 * takes as its first argument. submitWorksheetQuery yields the query key that getQueryStatus and
 * getWorksheetData read.
 */
package oracle.apps.xdo.service.report.disco.impl;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The operations of the Discoverer web service.
 */
public interface DiscoInterfacePortType extends Remote
{
  public Oracle_discoverer_applications_ws_model_bean_SessionKey
    login(Oracle_discoverer_applications_ws_model_bean_UserCredential credential,
      String options) throws RemoteException;

  public void
    logout(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey) throws RemoteException;

  public boolean
    isSessionValid(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey) throws RemoteException;

  public Oracle_discoverer_applications_ws_model_bean_ConnectionList
    getConnectionList(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey) throws RemoteException;

  /**
   * Needs a connection key, as found in each Connection of getConnectionList, plus the folder path
   * to list.
   */
  public Oracle_discoverer_applications_ws_model_bean_FolderEntryList
    getFolderEntryList(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
      Oracle_discoverer_applications_ws_model_bean_ConnectionKey connectionKey,
      Oracle_discoverer_applications_ws_model_bean_FolderEntryPath path) throws RemoteException;

  /**
   * Takes the workbook key carried by a workbook entry's FolderEntryType.
   */
  public Oracle_discoverer_applications_ws_model_bean_Workbook
    getWorkbook(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
      Oracle_discoverer_applications_ws_model_bean_WorkbookKey workbookKey) throws RemoteException;

  public Oracle_discoverer_applications_ws_model_bean_WorksheetList
    getWorksheetList(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
      Oracle_discoverer_applications_ws_model_bean_WorkbookKey workbookKey) throws RemoteException;

  /**
   * The key is a WorksheetKey, as opposed to the WorkbookKey of the two calls above.
   */
  public Oracle_discoverer_applications_ws_model_bean_ParameterList
    getParameterMetadata(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
      Oracle_discoverer_applications_ws_model_bean_WorksheetKey worksheetKey) throws RemoteException;

  public Oracle_discoverer_applications_ws_model_bean_ParameterValueList
    getParameterValueList(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
      Oracle_discoverer_applications_ws_model_bean_ParameterKey parameterKey,
      int lovLimit) throws RemoteException;

  /**
   * Each ParameterSelect in the list pairs a ParameterKey from getParameterMetadata with the
   * chosen values.
   */
  public Oracle_discoverer_applications_ws_model_bean_QueryKey
    submitWorksheetQuery(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
      Oracle_discoverer_applications_ws_model_bean_WorksheetKey worksheetKey,
      Oracle_discoverer_applications_ws_model_bean_ParameterSelectList parameters,
      Oracle_discoverer_applications_ws_model_bean_QueryOption queryOption) throws RemoteException;

  public Oracle_discoverer_applications_ws_model_bean_QueryStatus
    getQueryStatus(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
      Oracle_discoverer_applications_ws_model_bean_QueryKey queryKey) throws RemoteException;

  /**
   * The query key passed here is the one returned by submitWorksheetQuery.
   */
  public Oracle_discoverer_applications_ws_model_bean_QueryResult
    getWorksheetData(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
      Oracle_discoverer_applications_ws_model_bean_QueryKey queryKey) throws RemoteException;
}
