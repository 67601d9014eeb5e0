package oracle.apps.xdo.server;

import java.util.Date;
import java.util.Properties;

/**
 * Scheduler is used to schedule a job and get status of a scheduled job.
 */

public interface Scheduler 
{
  /**
   * Interface fields are implicitly public static final. SchedulerJobInfo.getRunType returns one
   * of these two chars. SchedulerJobInfo.getStatus uses the same letters 'O' and 'R' for jobs not
   * yet completed, so keep a run type and a status in separate variables. Otherwise a recurring
   * run type is indistinguishable from a recurring pending status.
   */
  public final char RUNTYPE_ONETIME    = 'O';
  public final char RUNTYPE_RECURRING  = 'R';

  /**
   * Schedule a job to be run only once
   * @param request a report request to run
   * @param scheduleProperties scheduling properties
   * @param deliveryRequests object containing list of delivery requests
   * @param startDate the date and time when the operation will be run first
   * @return job id of the scheduled job
   */
  public String schedule( ReportRequest request,
                          Properties scheduleProperties,
                          DeliveryProperties[] deliveryRequests,
                          java.util.Date startDate)
    throws ServerException;
  
  /**
   * Schedule a job with the given list of parameters to be run at a specific 
   * time for the specified number of times and at specified intervals.
   * 
   * @param request              Report to run
   * @param scheduleProperties    specifies the scheduler properties
   * @param deliveryRequests    specifies delivery requests
   * @param startDate           the date and time when the operation will
   *                            be executed first.
   * @param endDate             the date and time when the operation will
   *                            not be re-executed anymore.
   * @param recurringFlag       the intervals between successive executions of
   *                            this operation.
   * @param occurrenceCount     the number of times this operation is
   *                            executed after the startDate.
   * @return job id of the scheduled job
   */
  public String schedule( ReportRequest request,
                          Properties scheduleProperties,
                          DeliveryProperties[] deliveryRequests,
                          Date startDate, 
                          Date endDate, 
                          int recurringFlag, 
                          long occurrenceCount )
    throws ServerException;
  
  
  /**
   * Schedule a job with the given list of parameters to be run at a specific 
   * time for the specified number of times and at specified intervals.
   * 
   * @param request              Report to run
   * @param scheduleProperties    specifies the scheduler properties
   * @param deliveryRequests    specifies delivery requests
   * @param startDate           the date and time when the operation will
   *                            be executed first.
   * @param endDate             the date and time when the operation will
   *                            not be re-executed anymore.
   * @param icalString       the intervals between successive executions of
   *                            this operation. This is in iCalendar format.
   * @return job id of the scheduled job
   */
  public String schedule( ReportRequest request,                          
                          Properties scheduleProperties,
                          DeliveryProperties[] deliveryRequests,
                          Date startDate, 
                          Date endDate, 
                          String icalString)
    throws ServerException;
  
  /**
   * Returns the status of each of the given scheduled jobs.
   * 
   * @param jobIds Scheduled job ids.
   */   
  public JobStatus[] getStatus( String jobIds[] );
  
  
  /**
   * Returns a JobStatus for the specified job.
   * 
   * @param jobId Scheduled job id.
   */
  public JobStatus getStatus( String jobId )
    throws ServerException;
  
  /**
   * Return report job info for the specified job id.
   */
  public SchedulerJobInfo getScheduleJobInfo( String jobId )
    throws ServerException;
  
  /**
   * Return all report job info for the specified time zone.
   */
  public SchedulerJobInfo[] getScheduleJobInfoAll( String timezone )
    throws ServerException;
  
  /**
   * Return all report job info.
   */
  public SchedulerJobInfo[] getScheduleJobInfoAll()
  throws ServerException;
  
  /**
   * Return the report job history for the specified job.
   */
  public JobHistoryInfo[] getJobHistoryInfo( String jobId )
    throws ServerException;

  /**
   * Return all report job history.
   */
  public JobHistoryInfo[] getJobHistoryInfoAll()
    throws ServerException;
  
  /**
   * Return all report job history for the specified time zone.
   */
  public JobHistoryInfo[] getJobHistoryInfoAll( String timezone )
    throws ServerException;
  
  
  /**
   * Suspends the given job.
   * 
   * @param jobId scheduled job's id
   * @throws ServerException when the scheduled job cannot be suspended
   */
  public void suspend(String jobId, String jobGroup)
                      throws ServerException;
  
  /**
   * Resume the given job.
   * 
   * @param jobId scheduled job's id
   * @throws ServerException when the scheduled job cannot be resumed
   */
  public void resume(String jobId, String jobGroup)
                      throws ServerException;
  
  /**
   * Unschedule the given job.
   * 
   * @param jobId scheduled job's id
   * @throws ServerException when the scheduled job cannot be unscheduled
   */
  public void unschedule(String jobId, String jobGroup)
                          throws ServerException;
  
  /**
   * Unlike suspend, resume and unschedule, this takes no job group, only the job id.
   */
  public void deleteJobHistory(String jobId)
                          throws ServerException;
  
  /**
   * Paged, filtered history query: fromRow and maxRows select one page of the result, and orderby
   * with ascending sets its order. Job ids and status are Strings here, while
   * JobHistoryInfo.getJobId and getStatus return int. The int status holds a JobStatus code such
   * as STATUS_ERROR = 5, so callers convert between the two forms.
   */
  public JobHistoryInfo[] getJobHistoryInfo( String jobGroup
                                              , String reportKey
                                              , String jobId
                                              , String status
                                              , int fromRow
                                              , int maxRows
                                              , String orderby
                                              , boolean ascending
                                              , boolean includeOutputMessage
                                              , boolean includeStatusMessage)
  throws ServerException;


  /**
   * Paged job query filtered by user, group and name, with the same fromRow, maxRows and ordering
   * rules as the history query. This overload differs from getScheduleJobInfo(String) only by its
   * arguments. SchedulerJobInfo.getJobId returns an int, while the scheduler methods take job ids
   * as Strings.
   */
  public SchedulerJobInfo[] getScheduleJobInfo( String userId
                                                  , String jobGroup
                                                  , String jobName
                                                  , int fromRow
                                                  , int maxRows
                                                  , String orderBy
                                                  , boolean ascending
                                                  , boolean includeReportParameters
                                                  , boolean includeScheduleParamterers)
    throws ServerException;
}
