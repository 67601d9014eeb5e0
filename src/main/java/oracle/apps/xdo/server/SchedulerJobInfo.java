package oracle.apps.xdo.server;

import java.util.Date;
import java.util.Properties;

/**
 * A job information interface.
 */
public interface SchedulerJobInfo
{
  /**
   * Returns job id.
   * 
   */
  public int getJobId();
  
  /**
   * Returns the job name.
   * 
   */
  public String getJobName();
  
  /**
   * Returns the job group.
   * 
   */
  public String getJobGroup();
  
  /**
   * Returns report url.
   * 
   */
  public String getReportURL();

  /**
   * Returns the report name set to the job.
   * 
   */
  public String getReportName();

  /**
   * Returns user id who created the job.
   * 
   */
  public String getUsername();
  
  /**
   * Returns report parameters.
   * 
   */
  public Properties getReportParameters();
  
  /**
   * Returns job schedule parameters.
   * 
   */
  public Properties getScheduleParameters();

  /**
   * Returns delivery parameters.
   * 
   */
  public Properties getDeliveryParameters();

  /**
   * Returns bursting parameters.
   * 
   */
  public Properties getBurstingParameters();
  
  /**
   * Returns a schedule description.
   * 
   */
  public String getScheduleDescription();

  /**
   * Returns delivery Description.
   * 
   */
  public String getDeliveryDescription();
  
  /**
   * Returns job status. The following value can be returned.
   * <ul>
   * <li>'O' - One time processing, not yet completed. </li>
   *  <li>'R' - Recurring processing, which is not completed.</li>
   * <li>'E' - Execution is complete.</li>
   * <li>'A' - Abandoned (timeout).</li>
   *   <li>'C' - Canceled.</li>
   * <li>'S' - Suspended.</li>
   * </ul>
   */
  public char getStatus();

  /**
   * Returns the job run type, such as {@link Scheduler#RUNTYPE_ONETIME}
   * or {@link Scheduler#RUNTYPE_RECURRING}.
   */  
  public char getRunType();

  /**
   * Returns Locale string for generated report output.
   * 
   */
  public String getLocale();
  
  /**
   * Returns the date and time when the job will be executed first.
   */
  public java.util.Date getStartDate();
  
  /**
   * Returns the date and time  when the job will not be re-executed anymore.
   */
  public java.util.Date getEndDate();
  
  /**
   * Returns the date and time  when the job was submitted.
   */
  public java.util.Date getJobSubmitDate();
  
  /**
   * Returns bursting status.
   */
  public boolean isBursting();
  
  /**
   * Returns true if the job runs a report set.
   */
  public boolean isReportSet();
}
