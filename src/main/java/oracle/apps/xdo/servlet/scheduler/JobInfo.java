/*
 * Holds one scheduled job's attributes as plain fields with getters and setters: ids and names,
 * report URL, owner and user, descriptions, report, delivery, schedule and bursting parameter
 * sets, status and run-type codes, locale, dates and the bursting and shared flags. Setters store
 * what they are given without checking, and each instance keeps its own state. The string
 * constants supply key names for these attributes, and the char constants the codes for status and
 * run type. The report name is not stored but derived from the report URL by a static helper that
 * OutputInfo also calls.
 */
package oracle.apps.xdo.servlet.scheduler;

import java.util.Date;
import java.util.Properties;

public class JobInfo {

  /**
   * Key names for job attributes; the constant name and the key text can differ, as USERNAME is
   * "OWNER" and SCHEDULE_DESC is "SCHEDULE_DESCRIPTION".
   */
  public static final String JOB_GROUP             = "JOB_GROUP";
  public static final String JOB_ID                = "JOB_ID";
  public static final String USER_JOBNAME          = "USER_JOB_NAME";
  public static final String USER_DESC             = "UDESC";
  public static final String REPORT_URL            = "REPORT_URL";
  public static final String USERNAME              = "OWNER";
  public static final String REPORT_PARAMETERS     = "PARAMS";
  public static final String DELIVERY_PARAMETERS   = "D_PARAMS";
  public static final String SCHEDULE_PARAMETERS   = "S_PARAMS";
  public static final String DELIVERY_DESC         = "DDESC";
  public static final String SCHEDULE_DESC         = "SCHEDULE_DESCRIPTION";
  public static final String STATUS                = "STATUS";

  public static final String XSCHURL               = "XSCHURL";

  public static final String LOCALE                = "LOCALE";
  public static final String START_DATE            = "START_DATE";
  public static final String END_DATE              = "END_DATE";
  public static final String SHARED                = "SHARED_OPTION";
  
  /**
   * Job status codes; setStatus stores any char, so only callers keep the status within these
   * four.
   */
  public static final char STATUS_SCHEDULED        = 'S';
  public static final char STATUS_SUSPENDED        = 'P';
  public static final char STATUS_DONE             = 'D';
  public static final char STATUS_CANCELED         = 'C';
  
  /**
   * Run-type codes for setRunType, which likewise accepts any char.
   */
  public static final char RUNTYPE_ONETIME         = 'O';
  public static final char RUNTYPE_RECURRING       = 'R';
  
  public static final String RUN_TYPE              = "RUN_TYPE";
  
  /**
   * jobId is 0 and every reference field null until its setter is called.
   */
  private int jobId;
  private String jobGroup;
  private String userJobName;
  private String reportURL;
  private String xschurl;
  private String username;
  private String scheduleDescription;
  private String deliveryDescription;
  private String userDescription;
  private Properties params; // reportParameters
  /**
   * Delivery, schedule and bursting parameter sets; each setter keeps the caller's Properties
   * object itself, so later changes to it show through the getter.
   */
  private Properties dparams;
  private Properties sparams;
  private Properties bparams;
  
  private char status;
  private char runType; // 'R'(recurring) or 'O'(one time)
  private String locale;
  /**
   * owner and username are separate fields with separate setters, and neither setter touches the
   * other.
   */
  private String owner;
  private String issuer;
  /**
   * Both flags are false until set.
   */
  private boolean isBursting;
  private boolean isShared;

  private Date startDate;
  private Date endDate;
  private Date created;
  private Date lastUpdated;

  public JobInfo() {
  }

  public void setJobId(int pJobId) {
    jobId = pJobId;
  }

  public int getJobId() {
    return jobId;
  }

  public void setUserJobName(String pUserJobName) {
    userJobName = pUserJobName;
  }

  public String getUserJobName() {
    return userJobName;
  }
  public void setJobGroup(String pJobGroup) {
    jobGroup = pJobGroup;
  }

  public String getJobGroup() {
    return jobGroup;
  }

  public void setReportURL(String pReportURL) {
    reportURL = pReportURL;
  }

  public String getReportURL() {
    return reportURL;
  }

  public void setXschurl(String pXschurl) {
    xschurl = pXschurl;
  }
  public String getXschurl() {
    return xschurl;
  }

  /**
   * Derived on every call rather than stored, so reportURL must be set first.
   */
  public String getReportName() {
    return getReportName(reportURL);
  }

  public void setUsername(String pUsername) {
    username = pUsername;
  }

  public String getUsername() {
    return username;
  }

  // report parameters
  public void setReportParameters(Properties pReportParameters) {
    params = pReportParameters;
  }

  public Properties getReportParameters() {
    return params;
  }
  
  public void setScheduleParameters(Properties pScheduleParameters) {
    sparams = pScheduleParameters;
  }

  public Properties getScheduleParameters() {
    return sparams;
  }
  
  // delivery parameters
  public void setDeliveryParameters(Properties pDeliveryParameters) {
    dparams = pDeliveryParameters;
  }

  public Properties getDeliveryParameters() {
    return dparams;
  }
  
  // bursting parameters
  public void setBurstingParameters(Properties pBurstingParameters) {
    bparams = pBurstingParameters;
  }

  public Properties getBurstingParameters() {
    return bparams;
  }

  // last path segment of the URL without its four-character extension
  public static String getReportName(String pReportURL) {
    // Example: "/Sales/Q1.xdo" has its last '/' at index 6, so the name runs from 7 to 13-4=9,
    // giving "Q1"; with no '/' the start is 0, a name part of exactly four characters gives "",
    // and a shorter one makes substring throw.
    return pReportURL.substring(pReportURL.lastIndexOf('/') + 1,
                                pReportURL.length() - 4);
  }

  public void setScheduleDescription(String pScheduleDescription) {
    scheduleDescription = pScheduleDescription;
  }

  public String getScheduleDescription() {
    return scheduleDescription;
  }

  public void setDeliveryDescription(String pDeliveryDescription) {
    deliveryDescription = pDeliveryDescription;
  }

  public String getDeliveryDescription() {
    return deliveryDescription;
  }

  public void setUserDescription(String pUserDescription) {
    userDescription = pUserDescription;
  }

  public String getUserDescription() {
    return userDescription;
  }
  public void setStatus(char pStatus) {
    status = pStatus;
  }

  public char getStatus() {
    return status;
  }
  
  public void setRunType(char pRunType) {
    runType = pRunType;
  }

  public char getRunType() {
    return runType;
  }

  public void setLocale(String pLocale) {
    locale = pLocale;
  }

  public String getLocale() {
    return locale;
  }

  public void setStartDate(Date pStartDate) {
    startDate = pStartDate;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setEndDate(Date pEndDate) {
    endDate = pEndDate;
  }

  public Date getEndDate() {
    return endDate;
  }

  public void setDateCreated(Date pCreated) {
    created = pCreated;
  }

  public Date getDateCreated() {
    return created;
  }

  public void setDateLastUpdated(Date pLastUpdated) {
    lastUpdated = pLastUpdated;
  }

  public Date getDateLastUpdated() {
    return lastUpdated;
  }
  public void setOwner(String pOwner) {
    owner = pOwner;
  }

  public String getOwner() {
    return owner;
  }
  
  public void setIssuer(String pIssuer) {
    issuer = pIssuer;
  }

  public String getIssuer() {
    return issuer;
  }
  
  public void setBursting(boolean pIsBursting){
    isBursting = pIsBursting;
  }
  
  public boolean isBursting() {
    return isBursting;
  }  
  
  public void setShared(boolean pIsShared){
    isShared = pIsShared;
  }
  
  public boolean isShared() {
    return isShared;
  }  

}
