/*
 * Records how one scheduled job was set up: its identity and owner, the report it runs with its
 * parameters, the schedule and its dates, the delivery, and a bursting flag. The delivery channels
 * are held in a nested DeliveryRequest and the report's parameters in an array of ParamNameValue.
 * Free-text descriptions of the schedule and the delivery sit beside these. All fields are
 * independent and unchecked, so nothing here keeps the start date before the end date. Nor does
 * anything keep the descriptions in step with the structured delivery and parameters.
 */
package oracle.apps.xdo.webservice;

import java.util.Date;

/**
 * What a scheduled job was set up with: report, schedule, delivery and owner.
 */
public class JobInfo
{
  /**
   * Reads 0 until set, so an unset id cannot be told apart from an id of 0.
   */
  private int m_jobID = 0;
  private String m_jobName = null;
  private String m_jobGroup = null;
  private String m_reportName = null;
  private String m_reportURL = null;
  private String m_username = null;
  private String m_status = null;
  private String m_runType = null;
  private String m_locale = null;
  /**
   * The three dates are stored and returned as the same Date objects, so mutating a returned Date
   * changes this record.
   */
  private Date m_createdDate = null;
  private Date m_startDate = null;
  private Date m_endDate = null;
  private String m_scheduleDescription = null;
  /**
   * Held as one opaque string; this class neither parses it nor checks its format.
   */
  private String m_scheduleParameters = null;
  private String m_deliveryDescription = null;
  /**
   * Null until set, so callers reading delivery channels must test it before calling its getters.
   */
  private DeliveryRequest m_deliveryParameters = null;
  /**
   * Held by reference with no copy and null until set, so readers must check it before iterating.
   */
  private ParamNameValue[] m_reportParameters = null;
  private boolean m_burstingOption = false;

  public JobInfo()
  {
  }

  public int getJobID()
  {
    return m_jobID;
  }

  public void setJobID(int value)
  {
    m_jobID = value;
  }

  public String getJobName()
  {
    return m_jobName;
  }

  public void setJobName(String value)
  {
    m_jobName = value;
  }

  public String getJobGroup()
  {
    return m_jobGroup;
  }

  public void setJobGroup(String value)
  {
    m_jobGroup = value;
  }

  public String getReportName()
  {
    return m_reportName;
  }

  public void setReportName(String value)
  {
    m_reportName = value;
  }

  public String getReportURL()
  {
    return m_reportURL;
  }

  public void setReportURL(String value)
  {
    m_reportURL = value;
  }

  public String getUsername()
  {
    return m_username;
  }

  public void setUsername(String value)
  {
    m_username = value;
  }

  public String getStatus()
  {
    return m_status;
  }

  public void setStatus(String value)
  {
    m_status = value;
  }

  public String getRunType()
  {
    return m_runType;
  }

  public void setRunType(String value)
  {
    m_runType = value;
  }

  public String getLocale()
  {
    return m_locale;
  }

  public void setLocale(String value)
  {
    m_locale = value;
  }

  public Date getCreatedDate()
  {
    return m_createdDate;
  }

  public void setCreatedDate(Date value)
  {
    m_createdDate = value;
  }

  public Date getStartDate()
  {
    return m_startDate;
  }

  public void setStartDate(Date value)
  {
    m_startDate = value;
  }

  public Date getEndDate()
  {
    return m_endDate;
  }

  public void setEndDate(Date value)
  {
    m_endDate = value;
  }

  public String getScheduleDescription()
  {
    return m_scheduleDescription;
  }

  public void setScheduleDescription(String value)
  {
    m_scheduleDescription = value;
  }

  public String getScheduleParameters()
  {
    return m_scheduleParameters;
  }

  public void setScheduleParameters(String value)
  {
    m_scheduleParameters = value;
  }

  public String getDeliveryDescription()
  {
    return m_deliveryDescription;
  }

  public void setDeliveryDescription(String value)
  {
    m_deliveryDescription = value;
  }

  public DeliveryRequest getDeliveryParameters()
  {
    return m_deliveryParameters;
  }

  public void setDeliveryParameters(DeliveryRequest value)
  {
    m_deliveryParameters = value;
  }

  public ParamNameValue[] getReportParameters()
  {
    return m_reportParameters;
  }

  public void setReportParameters(ParamNameValue[] value)
  {
    m_reportParameters = value;
  }

  public boolean isBurstingOption()
  {
    return m_burstingOption;
  }

  public void setBurstingOption(boolean value)
  {
    m_burstingOption = value;
  }
}
