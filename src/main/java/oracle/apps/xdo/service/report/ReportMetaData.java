/*
 * Holds a report's name, title and array of ReportParameter objects. The setters store an empty
 * string in place of a null name or title, but the two-argument constructor stores both as given,
 * and the parameter array stays null until set.
 */
package oracle.apps.xdo.service.report;

public class ReportMetaData
{

  protected String name = null;

  protected String title = null;

  protected ReportParameter[] reportParameters = null;

  public ReportMetaData()
  {
  }

  public ReportMetaData(String name,
                        String title)
  {
    this.name = name;
    this.title = title;
    this.reportParameters = null;
  }

  public void setReportParameters(ReportParameter[] param)
  {
    this.reportParameters = param;
  }

  public ReportParameter[] getReportParameters()
  {
    return this.reportParameters;
  }

  public void setName(String aName)
  {
    this.name = (aName == null ? "" : aName);
  }

  public String getName()
  {
    return this.name;
  }

  public void setTitle(String aTitle)
  {
    this.title = (aTitle == null ? "" : aTitle);
  }

  public String getTitle()
  {
    return this.title;
  }

}
