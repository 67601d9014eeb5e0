/*
 * Holds one output of a scheduled job: the job and output ids, owner, report URL, status code,
 * creation and update dates, message and status-detail Properties, and availability, compression
 * and content-type settings for the stored document and its XML data. Setters store values as
 * given without checking. Key-name constants and output status codes sit beside the fields.
 * getReportName reuses JobInfo's static rule on the report URL, and getSuffix maps a content type
 * to a file extension.
 */
package oracle.apps.xdo.servlet.scheduler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class OutputInfo {
  /**
   * Key names for output attributes; several share their text with JobInfo's keys, such as
   * USERNAME being "OWNER" in both.
   */
  public static final String JOB_ID                      = "JOB_ID";
  public static final String USER_JOBNAME                = "USER_JOB_NAME";
  public static final String OUTPUT_ID                   = "OUTPUT_ID";
  public static final String CREATED                     = "CREATED";
  public static final String LAST_UPDATED                = "LAST_UPDATED";
  public static final String MESSAGE                     = "MESSAGE";
  public static final String USERNAME                    = "OWNER";
  public static final String STATUS                      = "STATUS";
  public static final String REPORT_URL                  = "REPORT_URL";
  /**
   * Availability, compression and content-type keys come in document and XML-data pairs.
   */
  public static final String IS_DOCUMENT_AVAILABLE       = "ISDOCAVAIL";
  public static final String IS_DATA_XML_AVAILABLE       = "ISDATAAVAIL";
  public static final String XML_DATA_CONTENT_TYPE       = "XML_CTYPE";
  public static final String DOCUMENT_DATA_CONTENT_TYPE  = "DOC_CTYPE";
  public static final String IS_DOCUMENT_COMPRESSED      = "ISDOCCMP";
  public static final String IS_DATA_XML_COMPRESSED      = "ISDATACMP";
  public static final String SHARED                      = "SHARED_OPTION";

  /**
   * The ids are 0 and the boolean flags false until set.
   */
  private int jobId;
  private String userJobName;
  private int outputId;
  private Date created;
  private Date lastUpdated;
  /**
   * message and statusDetail keep the caller's Properties objects by reference.
   */
  private Properties message;
  private Properties statusDetail;
  private String username;
  private char status;
  private String reportURL;
  private boolean isDocumentAvailable;
  private boolean isDataXMLAvailable;
  private boolean isDocumentCompressed;
  private boolean isDataXMLCompressed;
  private String documentContentType;
  private String dataXMLContentType;
  private boolean isShared;
  
  /**
   * Unlike the shared flag, resubmit has no key constant.
   */
  private boolean isResubmit;

  /**
   * Output status codes; letters overlap with JobInfo's job codes but mean other things, as 'S' is
   * success here but scheduled there and 'C' is running here but canceled there.
   */
  public static final char STATUS_SUCCESS = 'S';
  public static final char STATUS_FAILED  = 'F';
  public static final char STATUS_RUNNING = 'C';
  public static final char STATUS_WARNING = 'I';
  public static final char STATUS_UNKNOWN = 'X';

  public OutputInfo() {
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

  /**
   * Same rule as JobInfo.getReportName, so "/Sales/Q1.xdo" gives "Q1" and reportURL must be set
   * first.
   */
  public String getReportName() {
    return JobInfo.getReportName(reportURL);
  }

  public void setOutputId(int pOutputId) {
    outputId = pOutputId;
  }

  public int getOutputId() {
    return outputId;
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

  public String getDateCreatedString() {
    // A new formatter per call, so no SimpleDateFormat instance is shared between threads; output
    // uses the default time zone, a 24-hour clock and zero padding, and created must be set before
    // this is called.
    SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    return sd.format(created);
  }

  public void setMessage(Properties pMessage) {
    message = pMessage;
  }

  public Properties getMessage() {
    return message;
  }

  public void setStatusDetail(Properties pStatusDetail) {
    statusDetail = pStatusDetail;
  }

  public Properties getStatusDetail() {
    return statusDetail;
  }

  public void setUsername(String pUsername) {
    username = pUsername;
  }

  public String getUsername() {
    return username;
  }

  public void setStatus(char pStatus) {
    status = pStatus;
  }

  public char getStatus() {
    return status;
  }

  /**
   * The accessor names say DocumentData and XMLData while the matching keys are
   * IS_DOCUMENT_AVAILABLE and IS_DATA_XML_AVAILABLE.
   */
  public void setDocumentDataAvailable(boolean pDocumentAvailable) {
    isDocumentAvailable = pDocumentAvailable;
  }

  public boolean isDocumentDataAvailable() {
    return isDocumentAvailable;
  }

  public void setXMLDataAvailable(boolean pXMLAvailable) {
    isDataXMLAvailable = pXMLAvailable;
  }

  public boolean isXMLDataAvailable() {
    return isDataXMLAvailable;
  }

  public void setReportURL(String pReportURL) {
    reportURL = pReportURL;
  }

  public String getReportURL() {
    return reportURL;
  }

  public void setDocumentDataContentType(String pContentType) {
    documentContentType = pContentType;
  }

  public String getDocumentDataContentType() {
    return documentContentType;
  }

  public void setXMLDataContentType(String pContentType) {
    dataXMLContentType = pContentType;
  }

  public String getXMLDataContentType() {
    return dataXMLContentType;
  }

  /**
   * Compares exact, case-sensitive strings in order and returns the first hit; null, an unlisted
   * type, or one with parameters such as "text/html; charset=UTF-8" falls through to ".out".
   */
  public static String getSuffix(String pContentType) {
        // Report Output File Names
    if ("application/pdf".equals(pContentType)) {
      return ".pdf";
    }
        if ("application/rtf".equals(pContentType)) {
          return ".rtf";
        }
        if ("text/xml".equals(pContentType)) {
          return ".xml";
        }
        if ("text/html".equals(pContentType)) {
          return ".html";
        }
    if ("application/vnd.ms-excel".equals(pContentType)) {
      return ".xls";
    }
        if ("text/plain".equals(pContentType)) {
          return ".txt";
        }
        if ("application/zip".equals(pContentType)) {
          return ".zip";
        }
    if ("application/x-shockwave-flash".equals(pContentType)) {
      return ".swf";
    }
    if ("application/vnd.ms-powerpoint".equals(pContentType)) {
      return ".ppt";
    }
    // message/rfc822 maps to the MHTML extension.
    if ("message/rfc822".equals(pContentType)) {
      return ".mht";
    }
        return ".out";
  }

  public void setDocumentDataCompressed(boolean pCompressed) {
    isDocumentCompressed = pCompressed;
  }

  public boolean isDocumentDataCompressed() {
    return isDocumentCompressed;
  }

  public void setXMLDataCompressed(boolean pCompressed) {
    isDataXMLCompressed = pCompressed;
  }

  public boolean isXMLDataCompressed() {
    return isDataXMLCompressed;
  }
  
  public void setShared(boolean pShared){
    this.isShared = pShared;
  }
  
  public boolean isShared() {
    return isShared;
  }
  public void setResubmit(boolean pResubmit){
    this.isResubmit = pResubmit;
  }

  public boolean isResubmit() {
    return isResubmit;
  }
}
