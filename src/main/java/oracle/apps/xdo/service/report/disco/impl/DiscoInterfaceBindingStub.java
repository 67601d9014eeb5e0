/*
 * Client side of the Discoverer web service: each operation puts its arguments in an Object array
 * and passes them, with the operation name and the expected result class, to the inherited invoke,
 * then casts what comes back. The namespace and the bean class list given to the superclass at
 * construction are what every call works with. The stub keeps no state of its own. The signatures
 * chain together: login returns the session key that every other operation takes first, and
 * submitWorksheetQuery returns the query key that getQueryStatus and getWorksheetData take.
 */
package oracle.apps.xdo.service.report.disco.impl;

import java.net.URL;
import java.rmi.RemoteException;

import oracle.apps.xdo.service.report.saw.soap.AxisClientStub;

/**
 * Client stub of the Discoverer web service.
 */
public class DiscoInterfaceBindingStub extends AxisClientStub implements DiscoInterfacePortType
{
  /**
   * Passed to the superclass constructor together with TYPES for every instance.
   */
  public static final String NAMESPACE = "urn:disco";

  /**
   * Bean classes handed to the superclass; the list includes classes that are only reached as
   * fields of other beans, such as FolderEntryType, ParameterProperty and ParameterValue, not just
   * the declared argument and return types.
   */
  public static final Class[] TYPES = {
    Oracle_discoverer_applications_ws_model_bean_SSOUsername.class,
    Oracle_discoverer_applications_ws_model_bean_GUID.class,
    Oracle_discoverer_applications_ws_model_bean_UserCredential.class,
    Oracle_discoverer_applications_ws_model_bean_ResultType.class,
    Oracle_discoverer_applications_ws_model_bean_SessionKey.class,
    Oracle_discoverer_applications_ws_model_bean_ConnectionKey.class,
    Oracle_discoverer_applications_ws_model_bean_ParameterKey.class,
    Oracle_discoverer_applications_ws_model_bean_QueryKey.class,
    Oracle_discoverer_applications_ws_model_bean_Name.class,
    Oracle_discoverer_applications_ws_model_bean_Prompt.class,
    Oracle_discoverer_applications_ws_model_bean_ParameterType.class,
    Oracle_discoverer_applications_ws_model_bean_ParameterProperty.class,
    Oracle_discoverer_applications_ws_model_bean_FolderEntryPath.class,
    Oracle_discoverer_applications_ws_model_bean_WorkbookKey.class,
    Oracle_discoverer_applications_ws_model_bean_WorksheetKey.class,
    Oracle_discoverer_applications_ws_model_bean_FolderEntryType.class,
    Oracle_discoverer_applications_ws_model_bean_FolderEntry.class,
    Oracle_discoverer_applications_ws_model_bean_FolderEntryList.class,
    Oracle_discoverer_applications_ws_model_bean_Worksheet.class,
    Oracle_discoverer_applications_ws_model_bean_Workbook.class,
    Oracle_discoverer_applications_ws_model_bean_WorksheetList.class,
    Oracle_discoverer_applications_ws_model_bean_Connection.class,
    Oracle_discoverer_applications_ws_model_bean_ConnectionList.class,
    Oracle_discoverer_applications_ws_model_bean_ParameterValue.class,
    Oracle_discoverer_applications_ws_model_bean_Parameter.class,
    Oracle_discoverer_applications_ws_model_bean_ParameterList.class,
    Oracle_discoverer_applications_ws_model_bean_ParameterValueList.class,
    Oracle_discoverer_applications_ws_model_bean_ParameterSelect.class,
    Oracle_discoverer_applications_ws_model_bean_ParameterSelectList.class,
    Oracle_discoverer_applications_ws_model_bean_QueryOption.class,
    Oracle_discoverer_applications_ws_model_bean_QueryStatus.class,
    Oracle_discoverer_applications_ws_model_bean_QueryResult.class };

  /**
   * The endpoint and service come from the caller, while the namespace and type list are the same
   * for every instance.
   */
  public DiscoInterfaceBindingStub(URL endpoint, javax.xml.rpc.Service service)
  {
    super(endpoint, service, NAMESPACE, TYPES);
  }

  /**
   * The credential and options are sent in that order; the returned session key is the first
   * argument of every other operation here.
   */
  public Oracle_discoverer_applications_ws_model_bean_SessionKey
    login(Oracle_discoverer_applications_ws_model_bean_UserCredential credential,
      String options) throws RemoteException
  {
    return (Oracle_discoverer_applications_ws_model_bean_SessionKey) invoke("login", new Object[] { credential, options },
                  Oracle_discoverer_applications_ws_model_bean_SessionKey.class);
  }

  /**
   * Passes null as the result class because the operation returns nothing.
   */
  public void
    logout(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey) throws RemoteException
  {
    invoke("logout", new Object[] { sessionKey }, null);
  }

  /**
   * The result is cast to Boolean and unboxed, so invoke has to return a Boolean here; a null
   * result would throw a NullPointerException.
   */
  public boolean
    isSessionValid(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey) throws RemoteException
  {
    return ((Boolean) invoke("isSessionValid", new Object[] { sessionKey }, Boolean.class)).booleanValue();
  }

  public Oracle_discoverer_applications_ws_model_bean_ConnectionList
    getConnectionList(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey) throws RemoteException
  {
    return (Oracle_discoverer_applications_ws_model_bean_ConnectionList) invoke("getConnectionList", new Object[] { sessionKey },
                  Oracle_discoverer_applications_ws_model_bean_ConnectionList.class);
  }

  /**
   * Sends session, connection and path in that order; the connection key is the one held by each
   * Connection of getConnectionList.
   */
  public Oracle_discoverer_applications_ws_model_bean_FolderEntryList
    getFolderEntryList(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
      Oracle_discoverer_applications_ws_model_bean_ConnectionKey connectionKey,
      Oracle_discoverer_applications_ws_model_bean_FolderEntryPath path) throws RemoteException
  {
    return (Oracle_discoverer_applications_ws_model_bean_FolderEntryList) invoke("getFolderEntryList", new Object[] { sessionKey, connectionKey, path },
                  Oracle_discoverer_applications_ws_model_bean_FolderEntryList.class);
  }

  /**
   * Takes a WorkbookKey, the kind of key that a workbook entry's FolderEntryType carries.
   */
  public Oracle_discoverer_applications_ws_model_bean_Workbook
    getWorkbook(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
      Oracle_discoverer_applications_ws_model_bean_WorkbookKey workbookKey) throws RemoteException
  {
    return (Oracle_discoverer_applications_ws_model_bean_Workbook) invoke("getWorkbook", new Object[] { sessionKey, workbookKey },
                  Oracle_discoverer_applications_ws_model_bean_Workbook.class);
  }

  /**
   * Uses the same session and workbook keys as getWorkbook, but the result is a WorksheetList.
   */
  public Oracle_discoverer_applications_ws_model_bean_WorksheetList
    getWorksheetList(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
      Oracle_discoverer_applications_ws_model_bean_WorkbookKey workbookKey) throws RemoteException
  {
    return (Oracle_discoverer_applications_ws_model_bean_WorksheetList) invoke("getWorksheetList", new Object[] { sessionKey, workbookKey },
                  Oracle_discoverer_applications_ws_model_bean_WorksheetList.class);
  }

  /**
   * The parameters returned hold the ParameterKey values that getParameterValueList and
   * ParameterSelect take.
   */
  public Oracle_discoverer_applications_ws_model_bean_ParameterList
    getParameterMetadata(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
      Oracle_discoverer_applications_ws_model_bean_WorksheetKey worksheetKey) throws RemoteException
  {
    return (Oracle_discoverer_applications_ws_model_bean_ParameterList) invoke("getParameterMetadata", new Object[] { sessionKey, worksheetKey },
                  Oracle_discoverer_applications_ws_model_bean_ParameterList.class);
  }

  public Oracle_discoverer_applications_ws_model_bean_ParameterValueList
    getParameterValueList(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
      Oracle_discoverer_applications_ws_model_bean_ParameterKey parameterKey,
      int lovLimit) throws RemoteException
  {
    // The int limit is boxed into an Integer because the argument array holds objects.
    return (Oracle_discoverer_applications_ws_model_bean_ParameterValueList) invoke("getParameterValueList", new Object[] { sessionKey, parameterKey, new Integer(lovLimit) },
                  Oracle_discoverer_applications_ws_model_bean_ParameterValueList.class);
  }

  /**
   * Returns a query key rather than rows; the status and data are fetched later with that key.
   */
  public Oracle_discoverer_applications_ws_model_bean_QueryKey
    submitWorksheetQuery(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
      Oracle_discoverer_applications_ws_model_bean_WorksheetKey worksheetKey,
      Oracle_discoverer_applications_ws_model_bean_ParameterSelectList parameters,
      Oracle_discoverer_applications_ws_model_bean_QueryOption queryOption) throws RemoteException
  {
    return (Oracle_discoverer_applications_ws_model_bean_QueryKey) invoke("submitWorksheetQuery", new Object[] { sessionKey, worksheetKey, parameters, queryOption },
                  Oracle_discoverer_applications_ws_model_bean_QueryKey.class);
  }

  /**
   * Takes the key returned by submitWorksheetQuery.
   */
  public Oracle_discoverer_applications_ws_model_bean_QueryStatus
    getQueryStatus(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
      Oracle_discoverer_applications_ws_model_bean_QueryKey queryKey) throws RemoteException
  {
    return (Oracle_discoverer_applications_ws_model_bean_QueryStatus) invoke("getQueryStatus", new Object[] { sessionKey, queryKey },
                  Oracle_discoverer_applications_ws_model_bean_QueryStatus.class);
  }

  /**
   * Also takes the key returned by submitWorksheetQuery and returns the rows as a QueryResult.
   */
  public Oracle_discoverer_applications_ws_model_bean_QueryResult
    getWorksheetData(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
      Oracle_discoverer_applications_ws_model_bean_QueryKey queryKey) throws RemoteException
  {
    return (Oracle_discoverer_applications_ws_model_bean_QueryResult) invoke("getWorksheetData", new Object[] { sessionKey, queryKey },
                  Oracle_discoverer_applications_ws_model_bean_QueryResult.class);
  }
}
