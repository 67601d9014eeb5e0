package oracle.apps.xdo.service.report.saw.soap.v4;

/**
 * Bean of the v4 analytics SOAP interface: extra filter expressions of a request.
 */
public class ReportParams implements java.io.Serializable
{
  private String[] filterExpressions;

  public ReportParams()
  {
  }

  public String[] getFilterExpressions()
  {
    return filterExpressions;
  }

  public void setFilterExpressions(String[] filterExpressions)
  {
    this.filterExpressions = filterExpressions;
  }
}
