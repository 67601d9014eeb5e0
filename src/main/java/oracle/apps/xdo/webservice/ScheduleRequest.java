package oracle.apps.xdo.webservice;

import java.util.Date;

/**
 * This class describes a request to schedule a report request. <br/>
 * It includes following information:
 * <ul>
 * <li>Report Request to be scheduled
 * <li>Delivery Request to deliver the scheduled request report if wanted
 * <li>Job Notification information
 * <li>Scheduling information
 * </ul>
 *
 */
public class ScheduleRequest {
  //report request property
  private ReportRequest m_reportReq = null;

  //delivery request property
  private DeliveryRequest m_deliveryReq = null;

  //schedule report request property
  private boolean m_publicOption = false;
  /**
   * Accessor names follow this field's spelling: getScheduleBurstringOption and
   * setScheduleBurstringOption. Defaults to false.
   */
  private boolean m_burstringOption = false;

  /**
   * Defaults to false, so the data is not marked for UTF8 encoding unless a caller sets it.
   */
  private boolean m_UTF8Option  = false;

  /**
   * Saving data and saving output are separate flags, and either can be set without the other.
   */
  private boolean m_saveDataOption = false;
  private boolean m_saveOutputOption = false;

  //Job Option property
  private String m_userJobName = null;
  /**
   * Locale, time zone and calendar are plain strings that are never parsed here, so any text,
   * including null, is stored as given.
   */
  private String m_jobLocale = null;
  private String m_jobTZ = null;
  private String m_jobCalendar = null;

  //notification property
  private boolean m_notifyWhenSuccess = false;
  /**
   * The three notification flags are independent and all default to false, so no notification case
   * is on until a setter turns it on.
   */
  private boolean m_notifyWhenWarning = false;
  private boolean m_notifyWhenFailed = false;
  /**
   * Null until set. Nothing here ties the address to the flags, so it may be set while every flag
   * is false, or the reverse.
   */
  private String m_notificationTo = null;

  //schedule option property
  private Date m_startDate = null;
  /**
   * Both dates default to null and are never compared here. An end date before the start date is
   * stored unchanged.
   */
  private Date m_endDate = null;

  /**
   * The repeat count and interval default to 0 and accept any int, including negative values.
   */
  private int m_repeatCount = 0;
  /**
   * The cron expression sits beside the count and interval with no check on which one is set, so
   * all three can hold values at once.
   */
  private String m_cronExpression = null;

  private int m_repeatInterval = 0;

  /**
   * Default constructor.
   */
  public ScheduleRequest() {
  }

  /**
   * Get the report request that is associated with this scheduled report request.
   * @return report request
   */
  public ReportRequest getReportRequest() {
    // Returns the stored reference itself, so changes made through it affect this request.
    return m_reportReq;
  }

  /**
   * Set the report request that is associated with this scheduled report request.
   * @param reportReq
   */
  public void setReportRequest(ReportRequest reportReq) {
    m_reportReq = reportReq;
  }

  /**
   * The delivery information for the scheduled request report.
   * @return delivery settings for the scheduled report. A null value will be returned if no delivery settings.
   */
  public DeliveryRequest getDeliveryRequest() {
    return m_deliveryReq;
  }

  /**
   * Set the delivery information for the scheduled request report.
   * @param deliveryReq
   */
  public void setDeliveryRequest(DeliveryRequest deliveryReq) {
    // Null is accepted, and getDeliveryRequest then returns null, which means there are no
    // delivery settings.
    m_deliveryReq = deliveryReq;
  }

  /**
   * Get the property to indicate the report request is private or public
   * @return true for public and false for private.
   */
  public boolean getSchedulePublicOption() {
    // false means private, which is the default for a new request.
    return m_publicOption;
  }

  /**
   * Set the Public option for this report request
   * @param publicOption
   */
  public void setSchedulePublicOption(boolean publicOption) {
    m_publicOption = publicOption;
  }

  /**
   * Get the property to indicate whether to run the report using bursting engine.
   * @return true will enable bursting engine and false will disable the bursting engine.
   */
  public boolean getScheduleBurstringOption() {
    return m_burstringOption;
  }

  /**
   * Set the property to indicate whether to run the report using bursting engine.
   * @param burstringOption -
   */
  public void setScheduleBurstringOption(boolean burstringOption) {
    m_burstringOption = burstringOption;
  }

  /**
   * Get the property to indicate whether the data passed to report engine is encoded to UTF8 format or not.
   * @return true will encoded to UTF8 and false of not encoded to UTF8.
   */
  public boolean getUseUTF8Option() {
    return m_UTF8Option;
  }

  /**
   * Set the property to indicate whether the data passed to report engine is encoded to UTF8 format or not.
   * @param UTF8Option -
   */
  public void setUseUTF8Option(boolean UTF8Option) {
    m_UTF8Option = UTF8Option;
  }
  
  /**
   * Get the property to indicate whether the data to report engine will be saved or not
   * @return true will be save and false will not be save.
   */
  public boolean getSaveDataOption() {
    return m_saveDataOption;
  }

  /**
   * Set the property to indicate whether the data to report engine will be saved or not
   * @param saveDataOption -
   */
  public void setSaveDataOption(boolean saveDataOption) {
    m_saveDataOption = saveDataOption;
  }
  
  /**
   * Get the property to indicate whether the report output file will be saved or not
   * @return true will be save and false will not be save.
   */
  public boolean getSaveOutputOption() {
    return m_saveOutputOption;
  }

  /**
   * Set the property to indicate whether the report output file will be saved or not
   * @param outputOption -
   */
  public void setSaveOutputOption(boolean outputOption) {
    m_saveOutputOption = outputOption;
  }

  /**
   * Get the unique name for the scheduled report job.
   * @return the unique name of scheduled report job
   */
  public String getUserJobName() {
    // No uniqueness check is made here, and duplicate names are stored as given.
    return m_userJobName;
  }

  /**
   * Set the unique name for the scheduled report job.
   * @param userJobName -
   */
  public void setUserJobName(String userJobName) {
    m_userJobName = userJobName;
  }

  /**
   * Get the locale for the scheduled report job.
   * @return the locale for the scheduled report job
   */
  public String getJobLocale() {
    return m_jobLocale;
  }

  /**
   * Set the locale for the scheduled report job.
   * @param locale -
   */
  public void setJobLocale(String locale) {
    m_jobLocale = locale;
  }

  /**
   * Get the time zone for the scheduled report job.
   * @return the time zone for the scheduled report job
   */
  public String getJobTZ() {
    return m_jobTZ;
  }

  /**
   * Set the time zone for the scheduled report job.
   * @param jobTZ -
   */
  public void setJobTZ(String jobTZ) {
    m_jobTZ = jobTZ;
  }

  /**
   * Get the calendar for the scheduled report job.
   * @return the calendar for the scheduled report job
   */
  public String getJobCalendar() {
    return m_jobCalendar;
  }

  /**
   * Set the calendar for the scheduled report job.
   * @param jobCal -
   */
  public void setJobCalendar(String jobCal) {
    m_jobCalendar = jobCal;
  }


  /**
   * For notification configuration purpose.
   * @return true if need to send notification for successful report job scheduling
   */
  public boolean getNotifyWhenSuccess() {
    return m_notifyWhenSuccess;
  }

  /**
   * Set the flag to indicate whether to send notification in success case
   * @param success -
   */
  public void setNotifyWhenSuccess(boolean success) {
    m_notifyWhenSuccess = success;
  }

  /**
   * For notification configuration purpose.
   * @return true if need to send notification for warning case of report job scheduling
   */
  public boolean getNotifyWhenWarning() {
    return m_notifyWhenWarning;
  }

  /**
   * Set the flag to indicate whether to send notification in warning case
   * @param warning -
   */
  public void setNotifyWhenWarning(boolean warning) {
    m_notifyWhenWarning = warning;
  }

  /**
   * For notification configuration purpose.
   * @return true if need to send notification for failed case of report job scheduling
   */
  public boolean getNotifyWhenFailed() {
    return m_notifyWhenFailed;
  }

  /**
   * Set the flag to indicate whether to send notification in failure case
   * @param fail -
   */
  public void setNotifyWhenFailed(boolean fail) {
    m_notifyWhenFailed = fail;
  }

  /**
   * Get email address to sent notification to.
   * @return the email address to sent notification to.
   */
  public String getNotificationTo() {
    return m_notificationTo;
  }

  /**
   * Set email address to sent notification to.
   * @param to -
   */
  public void setNotificationTo(String to) {
    m_notificationTo = to;
  }

  /**
   * Get the start date of job scheduling.
   * @return the start date of job scheduling
   */
  public Date getStartDate() {
    return m_startDate;
  }

  /**
   * Set the start date of job scheduling.
   * @param startDate -
   */
  public void setStartDate(Date startDate) {
    // The Date is kept by reference, not copied. Later changes to the caller's Date object change
    // this start date, and getStartDate hands back that same object.
    m_startDate = startDate;
  }

  /**
   * Get the end date of job scheduling.
   * @return the end date of job scheduling
   */
  public Date getEndDate() {
    return m_endDate;
  }

  /**
   * Set the end date of job scheduling.
   * @param endDate -
   */
  public void setEndDate(Date endDate) {
    // Kept by reference in the same way as the start date.
    m_endDate = endDate;
  }

  /**
   * Get the repeat times of job.
   * @return the repeat times of job
   */
  public int getRepeatCount() {
    return m_repeatCount;
  }

  /**
   * Set the repeat times of job.
   * @param count -
   */
  public void setRepeatCount(int count) {
    m_repeatCount = count;
  }

  /**
   * Get the repeat interval of job executions.
   * @return the repeat interval of job executions
   */
  public int getRepeatInterval() {
    return m_repeatInterval;
  }

  /**
   * Set the repeat interval of job executions.
   * @param repeatInterval -
   */
  public void setRepeatInterval(int repeatInterval) {
    m_repeatInterval = repeatInterval;
  }

  /**
   * Get the imformation to indicate the repeat interval of job executions.
   * @return the imformation to indicate the repeat interval of job executions
   */
  public String getCronExpression() {
    return m_cronExpression;
  }

  /**
   * Set the imformation to indicate the repeat interval of job executions.
   * @param cronExpression -
   */
  public void setCronExpression(String cronExpression) {
    m_cronExpression = cronExpression;
  }
}
