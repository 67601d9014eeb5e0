/*
 * Holds one job execution record as a mutable bean. HistorySerializer.deserialize creates an
 * instance with the no-argument constructor and fills each field through the setters, and callers
 * read it back through the History getters. No setter checks its argument.
 */
package oracle.apps.xdo.service.scheduling.impl.quartz;

import java.util.Date;

import oracle.apps.xdo.service.scheduling.History;

/**
 The HistoryImpl class stores the job execution history.
 Outside classes should reference an instance using the
 History interface.
 */
public class HistoryImpl implements History {
  /**
   * Stays STATUS_UNKNOWN until setStatus is called; any int is accepted, not only the History
   * constants.
   */
  private int mStatus = STATUS_UNKNOWN;
  private String mMessage;
  private Date mDateExecuted;
  private String mJobId;
  private String mJobGroup;
  private String mResult;

  public HistoryImpl() {
  }

  public int getStatus() {
    return mStatus;
  }

  public Date getDateExecuted() {
    return mDateExecuted;
  }

  public String getMessage() {
    return mMessage;
  }

  public void setMessage(String pMessage) {
    mMessage = pMessage;
  }

  public void setDateExecuted(Date pDateExecuted) {
    mDateExecuted = pDateExecuted;
  }

  public void setStatus(int pStatus) {
    mStatus = pStatus;
  }

  public String getJobId() {
    return mJobId;
  }

  public String getJobGroup() {
    return mJobGroup;
  }

  public void setJobId(String pJobId) {
    mJobId = pJobId;
  }

  public void setJobGroup(String pJobGroup) {
    mJobGroup = pJobGroup;
  }

  public String getResult() {
    return mResult;
  }

  public void setResult(String pResult) {
    mResult = pResult;
  }
}
