package oracle.apps.xdo.server;

import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

/**
 * This interface represents a job history that is maintained by the Scheduler
 * in the Repository.
 */
public interface JobHistoryInfo
{
  /**
   * Returns job id.
   * 
   */
  public int getJobId();

  /**
   * Returns job name.
   * 
   */
  public String geJobName();
  
  /**
   * Returns the report name set to the job.
   * 
   */
  public String getReportName();

  /**
   * Returns output id which is unique in the repository, so you can download
   * the generated output by using that id.
   * 
   */
  public int getOutputId();

  /**
   * Returns the date the job was created.
   * 
   */
  public Date getDateCreated();

  /**
   * Returns job output message when the job was completed.
   * 
   */
  public Properties getMessage();

  /**
   * Returns detailed status properties when the job was completed.
   * 
   */
  public Properties getStatusDetail();

  /**
   * Returns the user who submitted this job.
   * 
   */
  public String getUsername();

  /**
   * Returns the job status. The value is one of these values:
   * STATUS_UNKNOWN, STATUS_SCHEDULED, STATUS_RUNNING,
   * STATUS_COMPLETED, STATUS_SUSPENDED, or STATUS_ERROR defined in
   * {@link JobStatus}.
   */
  public int getStatus();

  /**
   * Returns true if document (report output) data is available in the
   * repository. Otherwise, return false.
   * 
   */
  public boolean isDocumentDataAvailable();

  /**
   * Returns true if xml data is available in the repository. Otherwise,
   * return false.
   * 
   */
  public boolean isXMLDataAvailable();

  /**
   * Returns report URL.
   * 
   */
  public String getReportURL();

  /**
   * Returns the content type of the document output.
   * 
   */
  public String getDocumentDataContentType();

  /**
   * Returns the content type of the xml data.
   * 
   */
  public String getXMLDataContentType();

  /**
   * Returns an InputStream which contains data of resulted XML. You cannot get
   * this data if isXMLDataAvailable() is false.
   * 
   */
  public InputStream getXMLData()
    throws ServerException;

  /**
   * Returns an InputStream which contains data of the job output. You cannot
   * get this data if isDocumentDataAvailable() is false.
   * 
   */
  public InputStream getDocumentOutput()
    throws ServerException;
}
