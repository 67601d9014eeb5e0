/*
 * Carries the fetch settings, result format and per-query user of a query request; every field is
 * stored as given, with no range or null checks, and read back unchanged.
 */
package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: how a query returns its rows.
 */
public class Oracle_discoverer_applications_ws_model_bean_QueryOption implements java.io.Serializable
{
  /**
   * fetchSize and startRow are plain ints that default to 0 after the no-argument constructor;
   * negative values are kept as they are.
   */
  private int fetchSize;
  private int startRow;
  private Oracle_discoverer_applications_ws_model_bean_ResultType resultType;
  private Oracle_discoverer_applications_ws_model_bean_UserCredential credential;

  public Oracle_discoverer_applications_ws_model_bean_QueryOption()
  {
  }

  /**
   * fetchSize comes before startRow and both are int, so swapped arguments compile without
   * complaint.
   */
  public Oracle_discoverer_applications_ws_model_bean_QueryOption(int fetchSize, int startRow, Oracle_discoverer_applications_ws_model_bean_ResultType resultType, Oracle_discoverer_applications_ws_model_bean_UserCredential credential)
  {
    this.fetchSize = fetchSize;
    this.startRow = startRow;
    this.resultType = resultType;
    this.credential = credential;
  }

  public int getFetchSize()
  {
    return fetchSize;
  }

  public void setFetchSize(int fetchSize)
  {
    this.fetchSize = fetchSize;
  }

  public int getStartRow()
  {
    return startRow;
  }

  public void setStartRow(int startRow)
  {
    this.startRow = startRow;
  }

  public Oracle_discoverer_applications_ws_model_bean_ResultType getResultType()
  {
    return resultType;
  }

  public void setResultType(Oracle_discoverer_applications_ws_model_bean_ResultType resultType)
  {
    this.resultType = resultType;
  }

  /**
   * The credential is held by reference, so later changes to that UserCredential bean show up
   * here.
   */
  public Oracle_discoverer_applications_ws_model_bean_UserCredential getCredential()
  {
    return credential;
  }

  public void setCredential(Oracle_discoverer_applications_ws_model_bean_UserCredential credential)
  {
    this.credential = credential;
  }
}
