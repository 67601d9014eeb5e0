package oracle.apps.xdo.service.report.saw.soap.v4;

/**
 * Bean of the v4 analytics SOAP interface: a request given by catalog path or by its XML.
 */
public class ReportRef implements java.io.Serializable
{
  private String reportPath;
  private String reportXml;

  public ReportRef()
  {
  }

  public String getReportPath()
  {
    return reportPath;
  }

  public void setReportPath(String reportPath)
  {
    this.reportPath = reportPath;
  }

  public String getReportXml()
  {
    return reportXml;
  }

  public void setReportXml(String reportXml)
  {
    this.reportXml = reportXml;
  }
}
