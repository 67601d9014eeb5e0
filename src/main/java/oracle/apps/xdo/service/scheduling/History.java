package oracle.apps.xdo.service.scheduling;

import java.util.Date;

/**
 The History interface may be used to verify the result of
 the execution of the scheduled job. Using the jobId and
 job group, it is possible to retrieve all the historical data
 - the date and time when it was executed, the status, etc.
 @see oracle.apps.xdo.service.scheduling.SchedulingService
 */
public interface History {
	/**
	 * These values are written as plain integers into each history record, so renumbering them
	 * misreads existing files. They differ from the Status and SchedulingService constants of the
	 * same name; here 0 means unknown.
	 */
	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAILED = 2;

	/**
	 * Returns a unique job name
	 * @return job name if found, null otherwise
	 */
	public String getJobId();

	/**
	 * Returns the job group name
	 * @return job group name if found, null otherwise
	 */
	public String getJobGroup();

	/**
	 * Returns the status of the job.
	 * @return one of the following - STATUS_UNKNOWN, STATUS_SUCCESS, STATUS_FAILED.
	 */
	public int getStatus();

	/**
	 * Returns the date time of when the job was executed.
	 * @return when the job was executed.
	 */
	public Date getDateExecuted();

	/**
	 * Returns the message recorded for the execution of the job,
	 * the error message if the job failed.
	 * @return returns the message
	 */
	public String getMessage();

	/**
	 * Returns the result of the execution.
	 * @returns return value
	 */
	public String getResult();
}
