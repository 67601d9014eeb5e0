package oracle.apps.xdo.service.scheduling;

import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * The SchedulingService interface is used to define a set
 * of scheduling methods.
 */
public interface SchedulingService {
	/**
	 * These codes belong to this interface alone. getStatus and getStatuses report through Status,
	 * whose constants use other numbers (Status.STATUS_SCHEDULED is 1, not 0). Compare a value
	 * only with constants of the interface it came from.
	 */
	public static final int STATUS_SCHEDULED = 0;
	public static final int STATUS_COMPLETED = 1;

	/**
	 * STATUS_UNKNOWN is 2 here but 0 in Status and History, so a raw integer cannot pass between
	 * these interfaces without mapping.
	 */
	public static final int STATUS_UNKNOWN = 2;

	/**
	 * Schedules a job that is to be excuted only once at a specific date and time.
	 * Exceptions during runtime may be captured using events.
	 * <p>
	 * <h4>Usage</h4>
	 * Create a job that implements {@link org.quartz.Job} interface.
	 * 
	 * <pre class="prettyprint lang-java linenums">
public MyJob implements Job {
	MyJob() {
	}

	public void execute(JobExecutionContext pContext) throws JobExecutionException {
		...
		// do something here
		...
	}
}</pre>
	 * Instantiate a {@see SchedulingService}.
	 * <pre class="prettyprint lang-java linenums">
SchedulingService ss = new QuartzSchedulingServiceImpl();</pre>
	 *
	 * and call schedule.
	 * <pre class="prettyprint lang-java linenums">
ss.schedule("id", "group", MyJob.class, new Properties(), new Date());</pre>
	 * </p>
	 * @param pJobName Name that specifically identifies the job that is going to be excuted.
	 * @param pJobGroup Group name this job belongs to.
	 * @param pJobClass Class that implements the {@see org.quartz.Job}.
	 * @param pProps Initialization parameters.
	 * @param pRunAt Date when the job is to run.
	 * @throws oracle.apps.xdo.service.scheduling.SchedulingException When error occures during the scheduling of the job.
	 */
	public void schedule(String pJobName, String pJobGroup, Class pJobClass, Properties pProps, Date pRunAt)
			throws SchedulingException;

	/**
	 * As opposed to the other schedule methods, this one executes
	 * the job repeatedly for a specific number of times.
	 * I.e. the job is excuted from the start date and time and it
	 * runs repeatedly until the specified end date and time.
	 * @param pJobName Name that specifically identifies the job that is going to be excuted.
	 * @param pJobGroup Group name this job belongs to.
	 * @param pJobClass Class that implements the {@see org.quartz.Job}.
	 * @param pProps Initialization parameters.
	 * @param pStartDate Date when the job is to run.
	 * @param pEndDate Date when the job is to end.
	 * @param pRepeatCount How many times the job is to run.
	 * @param pRepeatInterval Time interval in between according to Milliseconds.
	 * @throws oracle.apps.xdo.service.scheduling.SchedulingException When error occures during the scheduling of the job.
	 */
	public void schedule(String pJobName, String pJobGroup, Class pJobClass, Properties pProps, Date pStartDate,
			Date pEndDate, int pRepeatCount, long pRepeatInterval) throws SchedulingException;

	/**
	 * Schedule an execution of a job. The job is run from start date to end time
	 * according to the crom expression.
	 * <pre>
	 * The expression [0 0 0 ? * * *] runs every day at midnight.
	 * 
	 * +-- Second
	 * |	+-- Minute
	 * |	|	+-- Hour
	 * |	|	|	+-- Day of month
	 * |	|	|	|	+-- Month
	 * |	|	|	|	|	+-- Day of week
	 * |	|	|	|	|	|	+-- Year
	 * |	|	|	|	|	|	|
	 * -1 -1 -1 -1 -1 -1 -1
	 * </pre>
	 * @param pJobName Name that specifically identifies the job that is going to be excuted.
	 * @param pJobGroup Group name this job belongs to.
	 * @param pJobClass Class that implements the {@see org.quartz.Job}.
	 * @param pProps Initialization parameters.
	 * @param pStartDate Date when the job is to run.
	 * @param pEndDate Date when the job is to end.
	 * @param pScheduleExp Schedule expression according to the cron expression.
	 * It's like the cron expression UNIX is using.
	 * @throws oracle.apps.xdo.service.scheduling.SchedulingException When error occures during the scheduling of the job.
	 */
	public void schedule(
			String pJobName,
			String pJobGroup,
			Class pJobClass,
			Properties pProps,
			Date pStartDate,
			Date pEndDate,
			String pScheduleExp) throws SchedulingException;

	/**
	 * Removes the execution of the job from the scheduling queue.
	 * @param pJobId Name, that specifically identifies the job that is going to be excuted, of the job.
	 * @param pJobGroup Group name this job belongs to.
	 * @throws oracle.apps.xdo.service.scheduling.SchedulingException
	 */
	public void unschedule(String pJobId, String pJobGroup) throws SchedulingException;

	/**
	 * Temporarily pause the specific job.
	 * @param pJobId Name, that specifically identifies the job that is going to be excuted, of the job.
	 * @param pJobGroup Group name this job belongs to.
	 */
	public void suspend(String pJobId, String pJobGroup) throws SchedulingException;

	/**
	 * Resumes the specific job.
	 * @param pJobId Name, that specifically identifies the job that is going to be excuted, of the job.
	 * @param pJobGroup Group name this job belongs to.
	 */
	public void resume(String pJobId, String pJobGroup) throws SchedulingException;

	/**
	 * Gets the current execution status of a {@link org.quartz.Job}.
	 * @param pJobId Name, that specifically identifies the job that is going to be excuted, of the job.
	 * @param pJobGroup Group name this job belongs to.
	 */
	public Status getStatus(String pJobId, String pJobGroup);

	/**
	 * Gets the current execution statues of a group of jobs.
	 * If pJobId and pJobGroup is null, then all the jobs are returned.
	 * If pJobId is null, then all jobs of a particular group is returned.
	 * There are wildcards to allow searches with specific group names.
	 * For example:
	 * Group - yahoo.hotmail
	 * Wildcard - yahoo*
	 * Results - all jobs with group names that starts with yahoo.
	 * 
	 * * = matches any number of characters.
	 * @param pJobId Name, that specifically identifies the job that is going to be excuted, of the job.
	 * @param pJobGroup Group name this job belongs to.
	 */
	public List getStatuses(String pJobId, String pJobGroup);

	/**
	 * Gets the histories of jobs matching the job id and job group names.
	 * @param pJobId Name, that specifically identifies the job that is going to be excuted, of the job.
	 * @param pJobGroup Group name this job belongs to.
	 */
	public List getHistories(String pJobId, String pJobGroup);

	/**
	 * Gets the histories of jobs matching the job id and job group names.
	 * <br>
	 * Allows pagination of results by providing offset and length.
	 * Offset starts counting from 0. If pLength is -1, everything
	 * will be returned.
	 * @param pJobId Name, that specifically identifies the job that is going to be excuted, of the job.
	 * @param pJobGroup Group name this job belongs to.
	 */
	public List getHistories(String pJobId, String pJobGroup, int pOffset, int pLength);
}
