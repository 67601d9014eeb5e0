package oracle.apps.xdo.service.scheduling.impl.quartz;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

import oracle.apps.xdo.service.scheduling.SchedulingException;
import oracle.apps.xdo.service.scheduling.SchedulingService;
import oracle.apps.xdo.service.scheduling.Status;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/**
  QuartzSchedulingService implements the SchedulingService interface. 
  <p>
  */
public class QuartzSchedulingServiceImpl implements SchedulingService {
  private Logger mLogger;
  private Scheduler mScheduler;

  /**
   * Without a history file the listener gets no manager, and getHistories returns null.
   */
  public QuartzSchedulingServiceImpl() throws SchedulingException {
    init(null, false, null);
  }

  public QuartzSchedulingServiceImpl(String pHistoryFile) throws SchedulingException {
    init(pHistoryFile, false, null);
  }

  public QuartzSchedulingServiceImpl(String pHistoryFile, boolean pAutoStart) throws SchedulingException {
    init(pHistoryFile, pAutoStart, null);
  }
  
  public QuartzSchedulingServiceImpl(String pHistoryFile, boolean pAutoStart, ServletContext pContext) throws SchedulingException {
    init(pHistoryFile, pAutoStart, pContext);
  }

  /**
   * If the servlet context holds a StdSchedulerFactory under this key, its scheduler is used.
   * Otherwise the default scheduler is used, which all instances in the JVM share.
   */
  private void init (String pHistoryFile, boolean pAutoStart, ServletContext pContext) throws SchedulingException {
    mLogger = Logger.getLogger("oracle.xdo.server.scheduling");
    try {
      if (pContext == null || pContext.getAttribute("org.quartz.impl.StdSchedulerFactory.KEY") == null) {
        mScheduler = StdSchedulerFactory.getDefaultScheduler();
      } else { // servlet is not null and factory is non-null
        StdSchedulerFactory fact = (StdSchedulerFactory)pContext.getAttribute("org.quartz.impl.StdSchedulerFactory.KEY");
        mScheduler = fact.getScheduler(); 
      }
      // Without pAutoStart the scheduler state is left alone, and jobs fire only once something
      // else starts it. A running scheduler is not restarted.
      if (pAutoStart) {
        if (mScheduler.isPaused()) {
          mLogger.info("Scheduler is paused. Starting up...");
          mScheduler.start();
        } else if (mScheduler.isShutdown()) {
          mLogger.info("Scheduler is down. Starting up...");
          mScheduler.start();
        }
      }
      // The listener is added only once per scheduler. Because the scheduler is shared, a later
      // instance keeps the first instance's listener and its own pHistoryFile is ignored.
      JobListener jl = getGlobalJobListener();
      if (jl == null) {
        HistoryManager hm = null;
        if (pHistoryFile != null) {
          mLogger.info("Scheduling history file : " + pHistoryFile);
          hm = new FileHistoryManager(pHistoryFile);
        }
        mScheduler.addGlobalJobListener(new JobListenerImpl(hm));
      }
    } catch (SchedulerException e) {
      throw new SchedulingException(e);
    }
  }

  /**
   * Removing the listener lets the next constructed instance register one with its own history
   * file.
   */
  void deleleGlobalJobListener () throws SchedulingException {
    try {
      JobListener jl = getGlobalJobListener();
      if (jl != null) {
        mScheduler.removeGlobalJobListener(jl);
      }
    } catch (Exception e) {
      throw new SchedulingException(e);
    }
  }

  /**
   * Returns the global listener named JobListenerImpl.JOB_LISTENER, or null. The flag is needed
   * because j holds the last listener seen even when none matched.
   */
  private JobListener getGlobalJobListener () throws SchedulingException {
    Iterator i = null;
    JobListener j = null;
    boolean registered = false;
    try {
      i = mScheduler.getGlobalJobListeners().iterator();
    } catch (SchedulerException e) {
      throw new SchedulingException(e);
    }
    while (i.hasNext()) {
      j = (JobListener)i.next();
      if (j.getName().equals(JobListenerImpl.JOB_LISTENER)) {
        registered = true;
        break;
      }
    }
    if (registered) {
      return j;
    } else {
      return null;
    }
  }

  /**
   Schedules the job to run ONCE at pRunAt.
   */
  public void schedule(String pJobName, String pJobGroup,
                       Class pJobClass, Properties pProps,
                       Date pRunAt)throws SchedulingException {
    Trigger tr = null;
    // A null run time gives a trigger that fires once, immediately.
    if (pRunAt == null) {
      tr = new SimpleTrigger(pJobName, pJobGroup);
    } else {
      tr = new SimpleTrigger(pJobName, pJobGroup, pRunAt);
    }
    // Job and trigger share one name and group, which lets getStatus find the trigger by the job
    // id.
    JobDetail jd = new JobDetail(pJobName, pJobGroup, pJobClass);      
    // Properties entries reach the job through its JobDataMap.
    if (pProps != null) {
      jd.getJobDataMap().putAll(pProps);
    }
    // Binds the trigger to the job detail scheduled with it.
    tr.setJobName(pJobName);
    tr.setJobGroup(pJobGroup);
    scheduleJob(jd, tr);
  }

  /**
   Schedules the job to run pRepeatCount of times starting from pStartDate
   to pEndDate at a specific interval according to the *pRepeatInterval*.
   */
  public void schedule(String pJobName, String pJobGroup,
                       Class pJobClass, Properties pProps,
                       Date pStartDate, Date pEndDate, int pRepeatCount, long pRepeatInterval) 
           throws SchedulingException {
    // Quartz counts repeats after the first firing, so repeat count 3 with interval 60000 runs
    // four times a minute apart, stopping earlier once pEndDate passes. A null end date sets no
    // limit.
    Trigger tr = new SimpleTrigger(pJobName, pJobGroup, pStartDate, pEndDate, pRepeatCount, pRepeatInterval);
    JobDetail jd = new JobDetail(pJobName, pJobGroup, pJobClass);      
    if (pProps != null) {
      jd.getJobDataMap().putAll(pProps);
    }
    tr.setJobName(pJobName);
    tr.setJobGroup(pJobGroup);
    scheduleJob(jd, tr);
  }

  /**
   * Schedule an execution of a job. The job is run from start date to end time
   * according to the crom expression.
   * <pre>
   * The expression [0 0 0 ? * * *] runs every day at midnight.
   * 
   * +-- Second
   * |  +-- Minute
   * |  |  +-- Hour
   * |  |  |  +-- Day of month
   * |  |  |  |  +-- Month
   * |  |  |  |  |  +-- Day of week
   * |  |  |  |  |  |  +-- Year
   * |  |  |  |  |  |  |
   * -1 -1 -1 -1 -1 -1 -1
   * </pre>
   */
  public void schedule(String pJobName, String pJobGroup,
                       Class pJobClass, Properties pProps,
                       Date pStartDate, Date pEndDate, String pScheduleExp)
           throws SchedulingException {
    Trigger tr = null;
    try {
      // The trigger takes the job's name and group. An invalid expression fails here as a
      // ParseException, before anything is scheduled.
      tr = new CronTrigger(pJobName, pJobGroup, pJobName, pJobGroup, pStartDate, pEndDate, pScheduleExp);
    } catch (ParseException e) {
      throw new SchedulingException(e);
    }
    JobDetail jd = new JobDetail(pJobName, pJobGroup, pJobClass);      
    if (pProps != null) {
      jd.getJobDataMap().putAll(pProps);
    }
    tr.setJobName(pJobName);
    tr.setJobGroup(pJobGroup);
    scheduleJob(jd, tr);
  }

  /**
   * If a job is already stored under the same name and group, Quartz rejects the call, and that
   * error comes back as a SchedulingException.
   */
  private void scheduleJob(JobDetail pJobDetail, Trigger pTrigger) throws SchedulingException {
    mLogger.entering(getClass().getName(), "scheduleJob");
    mLogger.info("[Job ID]=[" + pJobDetail.getName() + "], [Job group name]=[" + pJobDetail.getGroup() + "]");
    if (pTrigger instanceof SimpleTrigger) {
      mLogger.info("[Start time]=[" + ((SimpleTrigger)pTrigger).getStartTime() + "]" +
                   ", [End time]=[" + ((SimpleTrigger)pTrigger).getEndTime() + "]" +
                   ", [Repeat count]=[" + ((SimpleTrigger)pTrigger).getRepeatCount() + "]" +
                   ", [Repeat interval]=[" + ((SimpleTrigger)pTrigger).getRepeatInterval() + "]");
    } else if (pTrigger instanceof CronTrigger) {
      mLogger.info("Cron exp : " + ((CronTrigger)pTrigger).getCronExpression());
    }
    if (mScheduler == null) {
      throw new SchedulingException("No scheduler object found.");
    }
    try {
      mScheduler.scheduleJob(pJobDetail, pTrigger);
    } catch (SchedulerException e) {
        throw new SchedulingException(e);
    }
    mLogger.exiting(getClass().getName(), "scheduleJob");
  }

  /**
   * Cancels the execution of a job. If the job is being run recurrently/repeatedly,
   * it is removed from the queue.  
   */
  public void unschedule(String pJobId, String pJobGroup) throws SchedulingException {
    if (mScheduler == null) {
      throw new SchedulingException("No scheduler object found.");
    }
    try {
        // Deletes the job together with its triggers, so its status is no longer found.
        mScheduler.deleteJob(pJobId, pJobGroup);
    } catch (SchedulerException e) {
        throw new SchedulingException(e);
    }
  }

  /**
   * Queries the status of the job.
   * @return status of the job with the specified pJobId and pJobGroup
   */
  public Status getStatus(String pJobId, String pJobGroup) {
    // Returns null when no trigger has this name and group or the lookup fails. Failures are
    // logged, not thrown.
    Trigger t = null;
    StatusImpl s = null;
    int st = 0;
    try {
      t = mScheduler.getTrigger(pJobId, pJobGroup);
      st = mScheduler.getTriggerState(pJobId, pJobGroup);
    } catch (SchedulerException e) {
      mLogger.log(Level.WARNING, "Error occurred while getting status : [job id]=[" + pJobId + "] [job group]=[" + pJobGroup + "]", e);
    }
    if (t != null) {
      s = new StatusImpl();
      s.setJobId(pJobId);
      s.setJobGroup(pJobGroup);
      // States with no branch here, such as blocked, keep whatever status StatusImpl starts with.
      if (st == Trigger.STATE_COMPLETE) {
        s.setStatus(Status.STATUS_COMPLETED);
      } else if (st == Trigger.STATE_ERROR) {
        s.setStatus(Status.STATUS_ERROR);
      } else if (st == Trigger.STATE_PAUSED) {
        s.setStatus(Status.STATUS_SUSPENDED);
      } else if (st == Trigger.STATE_NORMAL) {
        s.setStatus(Status.STATUS_SCHEDULED);
      } else if (st == Trigger.STATE_NONE) {
        s.setStatus(Status.STATUS_UNKNOWN);
      }
      // Only the trigger type decides this: a SimpleTrigger counts as not recurring even with a
      // repeat count.
      if (t instanceof SimpleTrigger) {
        s.setRecurringJob(false);
      } else {
        s.setRecurringJob(true);
      }
    }
    return s;
  }

  /**
   * The search for the job statuses has got to be by job group with a couple of exceptions.
   * @return a list of job statuses that matches their respective input.
   */
  public List getStatuses(String pJobId, String pJobGroup) {
    List l = new ArrayList();
    Status s = null;
    // A job id with a null group is passed straight to getStatus. Groups matter only when the id
    // is null.
    if (pJobId == null) {
      if (pJobGroup == null) {
        l.addAll(getStatuses()); // Get all of them
      } else {
        l.addAll(searchStatuses(pJobGroup)); // job group name search!
      }
    } else {
      s = this.getStatus(pJobId, pJobGroup); // get single status
      if (s != null)
        l.add(s);
    }
    return l;
  }
  
  List getStatuses() {
    List l = new ArrayList();
    String[] jobgs = null;
    try {
      jobgs = mScheduler.getTriggerGroupNames();
    } catch (SchedulerException e) {
      mLogger.log(Level.WARNING, "Error occurred while getting trigger groups", e);
    }
    if (jobgs != null) {
      for (int i = 0; i < jobgs.length; i++) {
        l.addAll(this.getStatuses(jobgs[i]));
      }
    }
    return l;
  }
  
  /**
   * Searches for trigger group names.
   */
  List searchStatuses(String pJobGroup) {
    List l = new ArrayList();
    String[] jobgs = null;
    // A star counts only at the start or end; elsewhere it is part of a literal group name. With a
    // star at both ends, as in "*a*", the prefix form wins and the leading star is matched
    // literally.
    if (!pJobGroup.endsWith("*") && !pJobGroup.startsWith("*")) {
      l.addAll(this.getStatuses(pJobGroup));
    } else { // It is indeed a wildcard search.
      boolean isFwdMatch = pJobGroup.endsWith("*");
      boolean fullMatch = false;
      if (pJobGroup.equals("*")) {
        fullMatch = true;
      }
      try {
        jobgs = mScheduler.getTriggerGroupNames();
      } catch (SchedulerException e) {
        mLogger.log(Level.WARNING, "Error occurred while getting trigger group names : [job group]=[" + pJobGroup + "]", e);
      }
      if (jobgs != null) {
        for (int i = 0; i < jobgs.length; i++) {
          if (fullMatch) {
            l.addAll(this.getStatuses(jobgs[i]));
          } else
          if (isFwdMatch) {
            // "yahoo*" keeps groups starting with "yahoo", and "*mail" below keeps groups ending
            // with "mail".
            if (jobgs[i].startsWith(pJobGroup.substring(0, pJobGroup.length()-1))) {
              l.addAll(this.getStatuses(jobgs[i]));
            }
          } else {
            if (jobgs[i].endsWith(pJobGroup.substring(1, pJobGroup.length()))) {
              l.addAll(this.getStatuses(jobgs[i]));
            }
          }
        }
      }
    }
    return l;
  }

  List getStatuses(String pJobGroup) {
    List l = new ArrayList();
    Status s = null;
    String[] jobs = null;
    try {
      // Trigger names are used as job ids, which holds because schedule names each trigger after
      // its job.
      jobs = mScheduler.getTriggerNames(pJobGroup);
    } catch (SchedulerException e) {
      mLogger.log(Level.WARNING, "Error occurred while getting trigger names : [job group]=[" + pJobGroup + "]", e);
    }
    if (jobs != null) {
      for (int i = 0; i < jobs.length; i++) {
        s = this.getStatus(jobs[i], pJobGroup);
        if (s != null)
          l.add(s);
      }
    }
    return l;
  }

  /**
   * Queries job history for execution records.
   * @return a list of histories for jobs that took place in jobs with the specified pJobId and pJobGroup,
   * null if no history manager is configured.
   */
  public List getHistories(String pJobId, String pJobGroup) {
    // Returns at most the first 100 records, unlike FileHistoryManager, whose two-argument form
    // returns all of them.
    return getHistories(pJobId, pJobGroup, 0, 100);
  }
  
  /**
   * Queries job history for execution records.
   * @return a list of histories for jobs that took place in jobs with the specified pJobId and pJobGroup,
   * null if no history manager is configured, an empty list on error.
   */
  public List getHistories(String pJobId, String pJobGroup, int pOffset, int pLength) {
    HistoryManager hm = null;
    List l = null;
    try {
      // Histories come from the manager of the registered listener, and so from the history file
      // of whichever instance registered it.
      JobListener jl = getGlobalJobListener();
      if (jl != null) {
        hm = ((JobListenerImpl)jl).getHisotryManager();
      }
      if (hm != null) {
        l = hm.getHistories(pJobId, pJobGroup, pOffset, pLength);
      }
    } catch (SchedulingException e) {
      // Any history error, including a missing file, yields an empty list.
      mLogger.log(Level.WARNING, "Error occurred while getting histories.", e);
      l = new ArrayList();
    }
    return l;
  }

  /**
   * Suspend job.
   * @param pJobId Name, that specifically identifies the job that is going to be excuted, of the job.
   * @param pJobGroup Group name this job belongs to.
   */
  public void suspend(String pJobId, String pJobGroup) throws SchedulingException {
    try {
      // Pausing the job pauses its triggers, which getStatus then reports as STATUS_SUSPENDED.
      mScheduler.pauseJob(pJobId, pJobGroup);
    } catch (SchedulerException e) {
      throw new SchedulingException(e);
    }
  }

  /**
   * Resumes suspended job.
   * @param pJobId Name, that specifically identifies the job that is going to be excuted, of the job.
   * @param pJobGroup Group name this job belongs to.
   */
  public void resume(String pJobId, String pJobGroup) throws SchedulingException {
    try {
      mScheduler.resumeJob(pJobId, pJobGroup);
    } catch (SchedulerException e) {
      throw new SchedulingException(e);
    }
  }
}
