/*
 * Read-only holder for a job's id, status code and message; the protected fields are filled
 * outside these getters, and status starts at 0.
 */
package oracle.apps.xdo.server.impl;

import oracle.apps.xdo.server.JobStatus;

public class JobStatusImpl implements JobStatus
{


  
    protected String m_jobId;
  
  protected int    m_status = 0;
  protected String m_message;
  
  public String getJobId()
  {
    return m_jobId;
  }
  
  public int getStatus()
  {
    return m_status;
  }

  public String getMessage()
  {
    return m_message;
  }
  

}
