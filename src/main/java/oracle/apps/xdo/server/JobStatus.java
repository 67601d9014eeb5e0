package oracle.apps.xdo.server;

/**
 * Represents job status.
 */
public interface JobStatus
{
  /**
   * status unknown
   */
  static final int STATUS_UNKNOWN = 0;
  /**
   * status scheduled but not running.
   */
  static final int STATUS_SCHEDULED = 1;
  /**
   * status running
   */
  static final int STATUS_RUNNING = 2;
  /**
   * status completed
   */
  static final int STATUS_COMPLETED = 3;
  /**
   * status suspended
   */
  static final int STATUS_SUSPENDED = 4;
  /**
   * status error
   */
  static final int STATUS_ERROR = 5;
  
  /**
   * Returns job id.
   */
  public String getJobId();

  /**
   * Returns job status. The value of this method return is defined in this
   * interface.
   */
  public int getStatus();

  /**
   * When status is STATUS_ERROR, this returns the error message. Otherwise the
   * behavior of this method is undefined.
   */
  public String getMessage();
  
}
