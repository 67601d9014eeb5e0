package oracle.apps.xdo.server;

/**
 * Specifies schedule property names used to configure how reports
 * will be run when scheduled with the {@link Scheduler} interface.
 */
public interface ScheduleProperties 
{
  /**
   * Specifies that the report is public.
   */
  public final static String PUBLIC_OPTION         = "is_public";

  /**
   * Specifies that the report is used for bursting.
   */
  public final static String BURSTING_OPTION       = "is_bursting";
  
  /**
   * Specifies that the report should use UTF-8 encoding.
   */
  public final static String USE_UTF8_OPTION       = "use_utf8";
  
  /**
   * Specifies that the report has to save its data.
   */
  public final static String SAVE_DATA_OPTION      = "save_data";
  
  /**
   * Specifies that the report has to save its output.
   */
  public final static String SAVE_OUTPUT_OPTION    = "save_output";
  
  /**
   * Specifies a user job name for a report.
   */
  public final static String USER_JOB_NAME         = "ujobname";

  /**
   * Specifies the locale for job output.
   */
  public final static String JOB_LOCALE           = "job_locale";
  
  /**
   * Specifies the time zone for job scheduling.
   */
  public final static String JOB_TZ               = "job_tz";
  
  /**
   * Specifies the calendar for job output.
   */
  public final static String JOB_CALENDAR         = "job_cal";

  /**
   * Notify when job completes successfully.
   */
  public final static String NOTIFICATION_WHEN_SUCCESS = "notify_when_success";
  
  /**
   * Notify when report completes with a warning.
   */
  public final static String NOTIFICATION_WHEN_WARNING = "notify_when_warning";

  /**
   * Notify when job fails (error).
   */
  public final static String NOTIFICATION_WHEN_FAILED = "notify_when_failed";
  
  /**
   * E-mail Address that receives notification of job completion status.
   */
  public final static String NOTIFICATION_TO = "notify_to";
}
