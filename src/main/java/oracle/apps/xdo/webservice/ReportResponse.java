/*
 * Carries a report result: its bytes, locale, content type and a file ID string, each null until
 * set.
 */
package oracle.apps.xdo.webservice;

public class ReportResponse 
{
  /**
   * Three fields are protected, so subclasses and same-package code may set them without the
   * setters; reportFileID is private.
   */
  protected byte[] largebytes = null;
  protected String locale = null;
  protected String reportContentType = null;
  private String reportFileID = null;

  public byte[] getReportBytes()
  {
    return largebytes;
  }

  public void setReportBytes(byte[] bytes)
  {
    this.largebytes = bytes;
  }

  public String getReportLocale()
  {
    return locale;
  }

  public void setReportLocale(String locale)
  {
    this.locale = locale;
  }

  public String getReportContentType()
  {
    return reportContentType;
  }

  public void setReportContentType(String contentType)
  {
    this.reportContentType = contentType;
  }

  public String getReportFileID()
  {
    return reportFileID;
  }

  public void setReportFileID(String fid)
  {
    this.reportFileID = fid;
  }

}
