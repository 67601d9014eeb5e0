/*
 * Describes one recorded run of a job as a flat bean: ids, names, status text, a creation time,
 * and two optional payloads, each with an availability flag and a content type. One payload is the
 * rendered document and the other is the report's raw data. Every field is set and read on its
 * own, and the class does not tie a flag to its byte array. A flag may therefore be true while its
 * array is null, or the reverse, so readers should check both. Getters return the stored Date and
 * byte arrays themselves, not copies.
 */
package oracle.apps.xdo.webservice;

import java.util.Date;

/**
 * One run of a scheduled job: its status, and its output and data when asked for.
 */
public class JobHistoryInfo
{
  /**
   * Both ids read 0 until set, so this class cannot tell an unset id from a real id of 0.
   */
  private int m_jobID = 0;
  private int m_outputID = 0;
  private String m_jobName = null;
  private String m_jobMessage = null;
  private String m_reportName = null;
  private String m_reportURL = null;
  private String m_userName = null;
  private String m_status = null;
  private String m_statusDetail = null;
  private Date m_createdDate = null;
  /**
   * The flag, m_documentDataContentType and m_documentOutput describe the same payload, yet
   * setting one leaves the other two unchanged.
   */
  private boolean m_documentDataAvailable = false;
  private String m_documentDataContentType = null;
  private byte[] m_documentOutput = null;
  /**
   * The report-data trio works the same way: setReportData does not set the flag or the content
   * type.
   */
  private boolean m_reportDataAvailable = false;
  private String m_reportDataContentType = null;
  private byte[] m_reportData = null;

  public JobHistoryInfo()
  {
  }

  public int getJobID()
  {
    return m_jobID;
  }

  public void setJobID(int value)
  {
    m_jobID = value;
  }

  public int getOutputID()
  {
    return m_outputID;
  }

  public void setOutputID(int value)
  {
    m_outputID = value;
  }

  public String getJobName()
  {
    return m_jobName;
  }

  public void setJobName(String value)
  {
    m_jobName = value;
  }

  public String getJobMessage()
  {
    return m_jobMessage;
  }

  public void setJobMessage(String value)
  {
    m_jobMessage = value;
  }

  public String getReportName()
  {
    return m_reportName;
  }

  public void setReportName(String value)
  {
    m_reportName = value;
  }

  public String getReportURL()
  {
    return m_reportURL;
  }

  public void setReportURL(String value)
  {
    m_reportURL = value;
  }

  public String getUserName()
  {
    return m_userName;
  }

  public void setUserName(String value)
  {
    m_userName = value;
  }

  public String getStatus()
  {
    return m_status;
  }

  public void setStatus(String value)
  {
    m_status = value;
  }

  public String getStatusDetail()
  {
    return m_statusDetail;
  }

  public void setStatusDetail(String value)
  {
    m_statusDetail = value;
  }

  public Date getCreatedDate()
  {
    return m_createdDate;
  }

  public void setCreatedDate(Date value)
  {
    m_createdDate = value;
  }

  public boolean isDocumentDataAvailable()
  {
    return m_documentDataAvailable;
  }

  public void setDocumentDataAvailable(boolean value)
  {
    m_documentDataAvailable = value;
  }

  public String getDocumentDataContentType()
  {
    return m_documentDataContentType;
  }

  public void setDocumentDataContentType(String value)
  {
    m_documentDataContentType = value;
  }

  /**
   * Returns the same array that was set, so a caller writing into it changes what later callers
   * see.
   */
  public byte[] getDocumentOutput()
  {
    return m_documentOutput;
  }

  public void setDocumentOutput(byte[] value)
  {
    m_documentOutput = value;
  }

  public boolean isReportDataAvailable()
  {
    return m_reportDataAvailable;
  }

  public void setReportDataAvailable(boolean value)
  {
    m_reportDataAvailable = value;
  }

  public String getReportDataContentType()
  {
    return m_reportDataContentType;
  }

  public void setReportDataContentType(String value)
  {
    m_reportDataContentType = value;
  }

  public byte[] getReportData()
  {
    return m_reportData;
  }

  public void setReportData(byte[] value)
  {
    m_reportData = value;
  }
}
