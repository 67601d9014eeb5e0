package oracle.apps.xdo.webservice;

/**
 * The status of one scheduled job: Completed, Error, Running, Scheduled, Suspended or Unknown.
 */
public class JobStatus
{
  private String m_jobID = null;
  private String m_jobStatus = null;
  private String m_message = null;

  public JobStatus()
  {
  }

  public String getJobID()
  {
    return m_jobID;
  }

  public void setJobID(String value)
  {
    m_jobID = value;
  }

  public String getJobStatus()
  {
    return m_jobStatus;
  }

  public void setJobStatus(String value)
  {
    m_jobStatus = value;
  }

  public String getMessage()
  {
    return m_message;
  }

  public void setMessage(String value)
  {
    m_message = value;
  }
}
