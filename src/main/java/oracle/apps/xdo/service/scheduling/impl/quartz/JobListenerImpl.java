/*
 * Records each finished Quartz job run in a HistoryManager. When Quartz calls jobWasExecuted, the
 * listener turns the outcome into a status, message and result, and appends them under the job's
 * name and group; the other two callbacks do nothing. QuartzSchedulingServiceImpl finds this
 * listener by the name JOB_LISTENER and reads its HistoryManager back through getHisotryManager to
 * answer history queries.
 */
package oracle.apps.xdo.service.scheduling.impl.quartz;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Logger;

import oracle.apps.xdo.service.scheduling.History;
import oracle.apps.xdo.service.scheduling.SchedulingException;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

/**
 * Job listener implementation.
 *
 */
public class JobListenerImpl implements JobListener {
  /**
   * May be null, in which case runs are not recorded.
   */
  private HistoryManager mHistoryManager;
  private Logger mLogger;
  public static final String JOB_LISTENER = "job_listener";

  public JobListenerImpl(HistoryManager pHistoryManager) {
    mHistoryManager = pHistoryManager;
    mLogger = Logger.getLogger("oracle.xdo.server.scheduling");
  }

  public String getName() {
    return JOB_LISTENER;
  }

  /**
   * Does nothing.
   */
  public void jobToBeExecuted(JobExecutionContext pContext) {
  }

  /**
   * Does nothing.
   */
  public void jobExecutionVetoed(JobExecutionContext pContext) {
  }

  /**
   * Saves records to history management when jobs are executed.
   */
  public void jobWasExecuted(JobExecutionContext pContext,
                             JobExecutionException pException) {
    int status = History.STATUS_UNKNOWN;
    // Taken when the callback runs, which Quartz does after the job has finished, not when it
    // started.
    Date dateExecuted = new Date();
    String msg = "";
    String result = "";
    if (pException == null) {
      status = History.STATUS_SUCCESS;
      msg = "Success";
      // A non-null job result must be a String, or this cast throws ClassCastException.
      if (pContext.getResult() != null)
        result = (String)pContext.getResult();
      else
        result = "none";
    } else {
      status = History.STATUS_FAILED;
      // A failed run stores the full stack trace text, joined onto one line, as the message, and
      // the result is stored as "none".
      msg = dumpStackTrace(pException).replaceAll("[\\r\\n]+", " ");
      result = "none";
    }

    if (mHistoryManager != null) {
      try {
        // A SchedulingException from the write is logged as a warning and not rethrown to Quartz.
        mHistoryManager.addHistory(pContext.getJobDetail().getName(),
                                   pContext.getJobDetail().getGroup(), status,
                                   dateExecuted, msg, result);
      } catch (SchedulingException e) {
        mLogger.warning("Error occurred while logging a history : " + e.getMessage());
      }
    }
  }
  
  HistoryManager getHisotryManager() {
    return mHistoryManager;
  }

  static String dumpStackTrace(Throwable e) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    e.printStackTrace(pw);
    pw.flush();
    pw.close();
    return sw.toString();
  }
}
