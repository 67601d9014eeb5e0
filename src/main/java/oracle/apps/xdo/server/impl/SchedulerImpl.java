/*
 * Puts report jobs on a schedule and reads their state back. The three public schedule overloads
 * check that the current user holds the scheduler or admin role, pick run type 'O' or 'R', and
 * hand off to setSchedule. setSchedule builds one flat Properties set, stores the job row through
 * the DataHandler, then registers a trigger with the SchedulingService named by the new job id,
 * with the owner's name as its group. Lookup methods read job rows and output history from the
 * DataHandler and wrap each in SchedulerJobInfoImpl or JobHistoryInfoImpl, while suspend, resume
 * and unschedule go straight to the SchedulingService.
 */
package oracle.apps.xdo.server.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import oracle.apps.xdo.server.DeliveryProperties;
import oracle.apps.xdo.server.JobHistoryInfo;
import oracle.apps.xdo.server.JobStatus;
import oracle.apps.xdo.server.ReportRequest;
import oracle.apps.xdo.server.ScheduleProperties;
import oracle.apps.xdo.server.Scheduler;
import oracle.apps.xdo.server.SchedulerJobInfo;
import oracle.apps.xdo.server.ServerException;
import oracle.apps.xdo.service.scheduling.SchedulingException;
import oracle.apps.xdo.service.scheduling.SchedulingService;
import oracle.apps.xdo.service.scheduling.Status;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.scheduler.DataHandler;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFactory;
import oracle.apps.xdo.servlet.scheduler.DataList;
import oracle.apps.xdo.servlet.scheduler.JobInfo;
import oracle.apps.xdo.servlet.scheduler.OutputInfo;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;
import oracle.apps.xdo.servlet.scheduler.SchedulingServiceFactory;
import oracle.apps.xdo.servlet.scheduler.XDOJob;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.scheduler.UIUtil;

/**
 * Holds no fields; each call fetches the principal, DataHandler and SchedulingService afresh, so
 * instances carry no state between calls.
 */
public class SchedulerImpl implements Scheduler, ScheduleProperties {
	/**
	 * One-time run: a null runAt means start now, and the end date, repeat values and cron
	 * expression are left empty.
	 */
	public String schedule(ReportRequest request, Properties scheduleProp,
			DeliveryProperties[] props, Date runAt) throws ServerException {
		// The cast assumes the thread's global user is an XDOPrincipal; either of the two roles is
		// enough to pass.
		XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
		if (!user.hasRole("XMLP_SCHEDULER") && !user.hasRole("XMLP_ADMIN")) {
			throw new ServerException(
					"Job scheduling failed because the user has no priviledge to schedule the report.");
		}
		char runType = 'O';
		Date startDate = (runAt == null ? new Date() : runAt);
		return setSchedule(scheduleProp, props, user, request, runType,
				startDate, null, 0, 0, null);
	}

	/**
	 * Repeating run driven by a count and interval; the cron argument is null, so setSchedule
	 * takes the count-and-interval branch.
	 */
	public String schedule(ReportRequest request, Properties scheduleProp,
			DeliveryProperties[] props, Date startDate, Date endDate,
			int repeatCount, long repeatInterval) throws ServerException {
		XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
		if (!user.hasRole("XMLP_SCHEDULER") && !user.hasRole("XMLP_ADMIN")) {
			throw new ServerException(
					"Job scheduling failed because the user has no priviledge to schedule the report.");
		}
		char runType = 'R';
		return setSchedule(scheduleProp, props, user, request, runType,
				startDate, endDate, repeatCount, repeatInterval, null);
	}

	/**
	 * Repeating run driven by a cron expression, with count and interval passed as 0; a null or
	 * empty expression falls through to the count branch with those zeros.
	 */
	public String schedule(ReportRequest request, Properties scheduleProp,
			DeliveryProperties[] props, Date startDate, Date endDate,
			String cronExpression) throws ServerException {
		XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
		if (!user.hasRole("XMLP_SCHEDULER") && !user.hasRole("XMLP_ADMIN")) {
			throw new ServerException(
					"Job scheduling failed because the user has no priviledge to schedule the report.");
		}
		char runType = 'R';
		return setSchedule(scheduleProp, props, user, request, runType,
				startDate, endDate, 0, 0, cronExpression);
	}

	/**
	 * Returns one entry per given id, in input order, each built from the trigger status in the
	 * SchedulingService; an id with no job row gets an entry carrying only its id.
	 */
	public JobStatus[] getStatus(String[] jobIds) {
		if (jobIds == null || jobIds.length == 0) {
			return new JobStatus[0];
		}
		SchedulingService service = SchedulingServiceFactory.getSchedulingService(null);
		ArrayList statusList = new ArrayList(jobIds.length);
		for (int i = 0; i < jobIds.length; i++) {
			// The group is read from the job row, so a non-numeric id fails here with a
			// RuntimeException.
			String group = getJobGroup(jobIds[i]);
			Status status = group == null ? null : service.getStatus(jobIds[i], group);
			JobStatusImpl s = new JobStatusImpl();
			s.m_jobId = jobIds[i];
			if (status != null) { // null once the scheduler holds no trigger of the job: unknown
				s.m_message = status.getMessage();
				s.m_status = status.getStatus();
			}
			statusList.add(s);
		}
		return (JobStatus[]) statusList.toArray(new JobStatus[0]);
	}

	/**
	 * Derives status from job history, not from the SchedulingService, and only the first history
	 * entry returned counts. A null or empty id gives null, and an id with no history gives an
	 * entry holding just the id.
	 */
	public JobStatus getStatus(String jobId) throws ServerException {
		if (jobId == null || jobId.length() == 0)
			return null;
		JobStatusImpl s = new JobStatusImpl();
		s.m_jobId = jobId;

		JobHistoryInfo[] outInfos = getJobHistoryInfo(jobId);
		if (outInfos != null && outInfos.length > 0) {
			s.m_message = outInfos[0].getMessage().toString();
			int status = outInfos[0].getStatus();
			// A history status of 0 is reported as 1 only while the job row can still be found;
			// with no row the status is left unset. Any other status is copied as is.
			if (status == 0) {
				SchedulerJobInfo jobInfo = getScheduleJobInfo(jobId);
				if (jobInfo != null) {
					s.m_status = 1;
				}
			} else {
				s.m_status = status;
			}
		}

		return s;
	}

	/**
	 * Flattens every delivery into one set by suffixing each key with the delivery's index, so
	 * deliveries stay apart: d_method from the first becomes d_method0, from the second d_method1.
	 * getProperties may throw when a delivery is incomplete, which ends the whole schedule call.
	 */
	private void addDeliveryProperties(Properties jobProps,
			DeliveryProperties[] props) throws ServerException {
		if (props == null || props.length < 1)
			return;
		for (int i = 0; i < props.length; i++) {
			Properties p = props[i].getProperties();
			Enumeration e = p.propertyNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String value = p.getProperty(key);
				jobProps.setProperty((key + i), value);
			}
		}
	}

	/**
	 * Order matters: delivery keys go in first, caller schedule properties may overwrite them, and
	 * the required keys and defaults below win over both. The job row is inserted before the
	 * trigger is created, because the trigger is named by the id the row gets.
	 */
	public String setSchedule(Properties scheduleProp,
			DeliveryProperties[] props, XDOPrincipal user,
			ReportRequest request, char runType, Date startDate, Date endDate,
			int repeatCount, long repeatInterval, String cronExpression)
			throws ServerException {
		Properties jobProps = new Properties();

		addDeliveryProperties(jobProps, props);

		String username = user.getName();
		boolean isShared = false;
		boolean bursting = false;

		if (scheduleProp != null) {
			// Copies all entries, so a caller key equal to a suffixed delivery key replaces it.
			jobProps.putAll(scheduleProp);
		}
		// Required
		jobProps.setProperty("jobgroup", username);
		// Group and user are always the caller's name, overriding any value in scheduleProp; the
		// same name is the scheduler group that suspend, resume and unschedule expect.
		jobProps.setProperty("username", username);
		jobProps.setProperty("report_url", request.getReportAbsPath());
		// An absent flag becomes "false"; bursting is set only for "true" in any case, and any
		// other present value stays as given.
		if (jobProps.getProperty("is_bursting") == null)
			jobProps.setProperty("is_bursting", "false");
		else if ("true".equalsIgnoreCase(jobProps
				.getProperty("is_bursting")))
			bursting = true;
		String publicOption = jobProps.getProperty("is_public");
		if (publicOption != null && publicOption.equalsIgnoreCase("true")) {
			isShared = true;
		}

		// Normalised to exactly "true" or "false": only "false" in any case turns it off, so
		// absent or unrecognised values mean true.
		String utf8Option = jobProps.getProperty("use_utf8");
		if (utf8Option != null && utf8Option.equalsIgnoreCase("false")) {
			jobProps.setProperty("use_utf8", "false");
		} else {
			jobProps.setProperty("use_utf8", "true");
		}

		// A caller calendar is kept; otherwise GREGORIAN is stored.
		String calendar = jobProps.getProperty("job_cal");
		if (calendar != null)
			jobProps.setProperty("job_cal", calendar);
		else
			jobProps.setProperty("job_cal", "GREGORIAN");

		// These five flags default to "false" only when absent; values that are given are not
		// checked.
		if (jobProps.getProperty("save_data") == null) {
			jobProps.setProperty("save_data", "false");
		}
		if (jobProps.getProperty("save_output") == null) {
			jobProps.setProperty("save_output", "false");
		}
		if (jobProps.getProperty("notify_when_success") == null) {
			jobProps.setProperty("notify_when_success", "false");
		}
		if (jobProps.getProperty("notify_when_warning") == null) {
			jobProps.setProperty("notify_when_warning", "false");
		}
		if (jobProps.getProperty("notify_when_failed") == null) {
			jobProps.setProperty("notify_when_failed", "false");
		}

		// Joins the application root and the temp-dir setting with no separator between them, then
		// adds a trailing slash.
		String tempDir = SystemProperties
				.getProperty("APPLICATION_ROOT_PATH")
				+ SystemProperties.getProperty("xdo-servlet-temp-dir")
				+ "/";
		jobProps.setProperty("p_image_tmp_dir", tempDir);

		// A missing user job name is stored as empty, so both jobProps and the job row hold a
		// non-null value.
		String userJobName = jobProps.getProperty("ujobname");
		if (userJobName == null) {
			userJobName = "";
			jobProps.setProperty("ujobname", userJobName);
		}
		// Fixed English labels and messages overwrite any caller values under these keys.
		String n_jobname = "Job Name";
		jobProps.setProperty("n_jobname", n_jobname);
		jobProps.setProperty("n_xmlp_n", "Oracle BI Publisher Notification");
		jobProps.setProperty("n_success", "Job was successfully processed.");
		jobProps.setProperty("d_url", "Document URL");
		jobProps.setProperty("n_warning",
				"Job was processed with some warnings.");
		jobProps.setProperty("n_failed", "Job was failed.");
		jobProps.setProperty("n_execdate", "Job Executed Date");

		// The request's string form is kept both as _xschurl and as the source of the report
		// parameters.
		String xschurl = request.toString();
		jobProps.setProperty("_xschurl", xschurl);
		// Parse the report parameters; repeated names are joined with '|'

		Properties reportProps = new Properties();
		// Each row is a name/value pair. A repeated name appends its value after '|', e.g. a=1
		// then a=2 gives a="1|2"; a first occurrence with a null value is not stored.
		String[][] prms = UIUtil.parseReportParameters(xschurl);
		for (int i = 0; i < prms.length; i++) {
			if (reportProps.getProperty(prms[i][0]) != null) {
				reportProps.setProperty(prms[i][0],
						reportProps.getProperty(prms[i][0]) + '|' + prms[i][1]);
			} else if (prms[i][1] != null) {
				reportProps.setProperty(prms[i][0], prms[i][1]);
			}
		}

		// May be null; it is passed to the job row unchanged.
		String locale = jobProps.getProperty("job_locale");

		// All schedule, delivery and bursting settings travel in jobProps, stored as the delivery
		// parameters; the schedule and bursting parameter slots are set to null.
		DataHandler dh = DataHandlerFactory.getDataHandler();
		JobInfo jobinfo = new JobInfo();
		jobinfo.setJobGroup(username);
		jobinfo.setReportURL(request.getReportAbsPath());
		jobinfo.setUsername(username);
		jobinfo.setUserJobName(userJobName);
		jobinfo.setUserDescription("");
		jobinfo.setRunType(runType);
		jobinfo.setStartDate(startDate);
		jobinfo.setEndDate(endDate);
		jobinfo.setScheduleDescription("");
		jobinfo.setDeliveryDescription("");
		jobinfo.setXschurl(xschurl);
		jobinfo.setLocale(locale);
		jobinfo.setReportParameters(reportProps);
		jobinfo.setScheduleParameters(null);
		jobinfo.setDeliveryParameters(jobProps);
		jobinfo.setBursting(bursting);
		jobinfo.setBurstingParameters(null);
		jobinfo.setShared(isShared);
		jobinfo.setOwner(username);
		jobinfo.setIssuer(username);
		// A storage failure ends the call before any trigger exists.
		try {
			dh.insertJob(jobinfo);
		} catch (ProcessingException e) {
			throw new ServerException(e);
		}

		// Register the job with the scheduling service
		jobProps.setProperty("jobid", jobinfo.getJobId() + "");
		// The id is added to jobProps only after the insert, so the trigger's properties and its
		// name both carry the id the row received.
		try {
			SchedulingService service = SchedulingServiceFactory.getSchedulingService(null);
			// 'O' schedules a single run at startDate; any other run type uses the cron expression
			// when it is non-empty, else repeatCount and repeatInterval between startDate and
			// endDate.
			if (runType == 'O') {
				// one time run
				service.schedule(jobinfo.getJobId() + "", username,
						XDOJob.class, jobProps, startDate);
			} else {
				if (cronExpression != null && cronExpression.length() > 0) {
					service.schedule(jobinfo.getJobId() + "", username,
							XDOJob.class, jobProps, startDate, endDate,
							cronExpression);
				} else {
					service.schedule(jobinfo.getJobId() + "", username,
							XDOJob.class, jobProps, startDate, endDate,
							repeatCount, repeatInterval);
				}
			}
			// The returned id is the string form of the stored job id, the same value the lookup
			// and status methods accept.
			return jobinfo.getJobId() + "";
		} catch (SchedulingException e) {
			throw new ServerException(e);
		}
	}

	/**
	 * Looks up one job row by its numeric id and returns null when none matches. Any failure,
	 * including a non-numeric id, is rethrown as ServerException.
	 */
	public SchedulerJobInfo getScheduleJobInfo(String jobId)
			throws ServerException {
		SchedulerJobInfo schedulerJobInfo = null;
		try {
			int[] jobids = new int[1];
			jobids[0] = Integer.parseInt(jobId);
			DataHandler dh = DataHandlerFactory.getDataHandler();
			DataList jobs = dh.getJobs(jobids, null, null, 1, 0, null, true);
			if (jobs != null && jobs.size() > 0) {
				schedulerJobInfo = new SchedulerJobInfoImpl((JobInfo) jobs
						.get(0));
			}
		} catch (Exception e) {
			throw new ServerException(e.fillInStackTrace());
		}
		return schedulerJobInfo;
	}

	/**
	 * Lists the job rows whose group matches jobGroup; returns an empty array, not null, when none
	 * do.
	 */
	public SchedulerJobInfo[] getScheduleJobInfoAll(String jobGroup) throws ServerException
	{
      SchedulerJobInfoImpl[] schedulerJobInfos = new SchedulerJobInfoImpl[0];
      try
      {
         int[] ids = null;     
         DataHandler dh = DataHandlerFactory.getDataHandler();
         DataList jobs = dh.getJobs(ids, null, jobGroup, 1, 0, null, true);
         if (jobs != null && jobs.size() > 0)
         {
            schedulerJobInfos = new SchedulerJobInfoImpl[jobs.size()];
            for(int i=0; i<jobs.size(); i++)
            {  
               schedulerJobInfos[i] = new SchedulerJobInfoImpl((JobInfo)jobs.get(i));
            }
         }
      }
      catch (Exception e)
      {  
         throw new ServerException(e.fillInStackTrace());
      }        
      return schedulerJobInfos;
	}
	
   /**
    * Search form: a non-empty jobId narrows to one numeric id, and the other filters, paging
    * values and public/private switches pass straight to the DataHandler. Returns an empty array
    * when nothing matches.
    */
   public SchedulerJobInfo[] getScheduleJobInfo(String jobId, String reportURL,String username, 
   											int idx, int cnt, String orderByColumn,boolean isAscendant, 
   											boolean searchPublicJobs, boolean searchPrivateJobs) throws ServerException
   {
      SchedulerJobInfoImpl[] schedulerJobInfos = new SchedulerJobInfoImpl[0];
      try
      {
         DataList jobs = null;
         DataHandler dh = DataHandlerFactory.getDataHandler();
         if (jobId != null && jobId.length()>0)
         {
            int[] jobids = new int[1];
            jobids[0] = Integer.parseInt(jobId);
            jobs = dh.getJobs(jobids, reportURL, username, idx, cnt, orderByColumn, isAscendant, searchPublicJobs, searchPrivateJobs);
         }
         else
         {  
            jobs = dh.getJobs(null, reportURL, username, idx, cnt, orderByColumn, isAscendant, searchPublicJobs, searchPrivateJobs);
         }
         if (jobs != null && jobs.size() > 0)
         {
            schedulerJobInfos = new SchedulerJobInfoImpl[jobs.size()];
            for(int i=0; i<jobs.size(); i++)
            {  
                schedulerJobInfos[i] = new SchedulerJobInfoImpl((JobInfo)jobs.get(i));
            }
         }
      }
      catch (Exception e)
      {  
         throw new ServerException(e.fillInStackTrace());
      }        
      return schedulerJobInfos;
   }
   
	/**
	 * Same as the group form but with no group filter, so all job rows come back.
	 */
	public SchedulerJobInfo[] getScheduleJobInfoAll() throws ServerException
	{
      SchedulerJobInfoImpl[] schedulerJobInfos = new SchedulerJobInfoImpl[0];
      try
      {
         int[] ids = null;     
         DataHandler dh = DataHandlerFactory.getDataHandler();
         DataList jobs = dh.getJobs(null, null, null, 1, 0, null, true);
         if (jobs != null && jobs.size() > 0)
         {
            schedulerJobInfos = new SchedulerJobInfoImpl[jobs.size()];
            for(int i=0; i<jobs.size(); i++)
            {  
               schedulerJobInfos[i] = new SchedulerJobInfoImpl((JobInfo)jobs.get(i));
            }
         }
      }
      catch (Exception e)
      {  
         throw new ServerException(e.fillInStackTrace());
      }        
      return schedulerJobInfos;
	}

	/**
	 * Reads output history rows. A null or empty jobId becomes 0 and is passed to getOutput that
	 * way, while a non-numeric one ends in ServerException. The result is empty, not null, when no
	 * rows match.
	 */
	public JobHistoryInfo[] getJobHistoryInfo(String jobId, String username,String reportURL, String status, int idx,
			 									int cnt, String orderByColumn,boolean isAscendant,
												boolean searchPublicOutput, boolean searchPrivateOutput) throws ServerException{
		JobHistoryInfoImpl[] JobHistoryInfos = new JobHistoryInfoImpl[0];
		try {
			int jobid =0;
			if(jobId!=null && jobId.length()>0)
				jobid = Integer.parseInt(jobId);
			DataHandler dh = DataHandlerFactory.getDataHandler();
			DataList outputs = dh.getOutput(null, jobid, username, reportURL,
					status, idx, cnt, orderByColumn, isAscendant, searchPublicOutput, searchPrivateOutput);
			if (outputs != null && outputs.size() > 0) {
				JobHistoryInfos = new JobHistoryInfoImpl[outputs.size()];
				for (int i = 0; i < outputs.size(); i++) {
					JobHistoryInfos[i] = new JobHistoryInfoImpl(
							(OutputInfo) outputs.get(i));
				}
			}
		} catch (Exception e) {
			throw new ServerException(e.fillInStackTrace());
		}
		return JobHistoryInfos;
	}

	/**
	 * The wrappers fix paging at 1 and 0 with default order, and search private output only, not
	 * public.
	 */
	public JobHistoryInfo[] getJobHistoryInfo(String jobId) throws ServerException {
		return getJobHistoryInfo(jobId, null, null, null, 1, 0, null, true, false, true);	
	}

	public JobHistoryInfo[] getJobHistoryInfoAll(String jobGroup) throws ServerException
	{  
		// The group is passed in the username slot, since setSchedule groups jobs by owner name.
		return getJobHistoryInfo(null,jobGroup,null,null,1,0,null, true, false, true);
	}
	public JobHistoryInfo[] getJobHistoryInfoAll() throws ServerException
	{  
		return getJobHistoryInfo(null,null,null,null,1,0,null, true, false, true);
	}
	
	/**
	 * jobGroup must be the owner's name under which setSchedule registered the trigger; any
	 * failure becomes ServerException.
	 */
	public void suspend(String jobId, String jobGroup) throws ServerException
	{  
		try
		{
			SchedulingService service = SchedulingServiceFactory.getSchedulingService(null);
			service.suspend(jobId,jobGroup);
		}	
		catch (Exception e)
		{ 
			throw new ServerException(e.fillInStackTrace());
		}
	}

	/**
	 * Counterpart of suspend, taking the same id and group.
	 */
	public void resume(String jobId, String jobGroup) throws ServerException
	{  
		try
		{
			SchedulingService service = SchedulingServiceFactory.getSchedulingService(null);
			service.resume(jobId, jobGroup);
		}	
		catch (Exception e)
		{ 
			throw new ServerException(e.fillInStackTrace());
		}
	}
	
   /**
    * Removes the trigger only; this call leaves the job row and its history in the DataHandler.
    */
   public void unschedule(String jobId, String jobGroup) throws ServerException
   {  
      try
      {
         SchedulingService service = SchedulingServiceFactory.getSchedulingService(null);
         service.unschedule(jobId,jobGroup);
      }   
      catch (Exception e)
      { 
         throw new ServerException(e.fillInStackTrace());
      }
   }   

   /**
    * Deletes each history output of the job one at a time, and an empty or non-positive id deletes
    * nothing. A failure part way leaves the earlier outputs deleted, and the job row and trigger
    * are not touched.
    */
   public void deleteJobHistory(String jobId) throws ServerException
   {
	   try {
		   int jobid =0;
		   if (jobId != null && jobId.length()>0) {
		       jobid = Integer.parseInt(jobId);
		   }
		   DataHandler dh = DataHandlerFactory.getDataHandler();
		   JobHistoryInfo[] history = jobid > 0 ? getJobHistoryInfo(jobId) : new JobHistoryInfo[0];
		   for (int i = 0; i < history.length; i++)
			   dh.deleteOutput(history[i].getOutputId());
	   } catch (Exception e) {
		   throw new ServerException(e.fillInStackTrace());
	   }
   }

	/** The group the job was scheduled in (its owner's name), as its job row keeps it. */
	private String getJobGroup(String jobId) {
		// The checked ServerException is wrapped so getStatus(String[]), which declares none, can
		// still surface the failure.
		try {
			SchedulerJobInfo info = getScheduleJobInfo(jobId);
			return info == null ? null : info.getJobGroup();
		} catch (ServerException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parses each id in order; a non-numeric id throws NumberFormatException and a null array
	 * throws NullPointerException.
	 */
	private int[] getIntJobIds(String[] jobIds) {
		int[] iDs = new int[jobIds.length];
		for (int i = 0; i < jobIds.length; i++) {
			iDs[i] = Integer.parseInt(jobIds[i]);
		}
		return iDs;
	}

}
