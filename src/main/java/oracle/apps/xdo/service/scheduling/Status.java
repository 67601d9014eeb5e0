package oracle.apps.xdo.service.scheduling;

/**
 The Status interface may be used to verify the current
 status of the Job that was scheduled using the QuartzSchedulingService.
 Information available includes getting the job id, group name,
 its current status, and even determining whether the job was recurring or not.

 @see oracle.apps.xdo.service.scheduling.SchedulingService
 @see oracle.apps.xdo.service.scheduling.History
 */
public interface Status {
	/**
	 * QuartzSchedulingServiceImpl.getStatus maps the complete, error, paused, normal and none
	 * trigger states to COMPLETED, ERROR, SUSPENDED, SCHEDULED and UNKNOWN. No branch there sets
	 * STATUS_RUNNING. These numbers differ from the History codes.
	 */
	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_SCHEDULED = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_COMPLETED = 3;
	public static final int STATUS_SUSPENDED = 4;
	public static final int STATUS_ERROR = 5;

	/**
	 * Returns the job name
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
	 * @return one of the following - STATUS_UNKNOWN, STATUS_SCHEDULED, STATUS_RUNNING,
	 * STATUS_COMPLETED, STATUS_SUSPENDED, STATUS_ERROR.
	 */
	public int getStatus();

	/**
	 * When error occurs, status is STATUS_ERROR. Returns the error message.
	 * If no error occured there will be no value.
	 * @return returns the error message
	 */
	public String getMessage();

	/**
	 * Determines whether a job is a recurring job or not.
	 * @return true - if recurring. false - not recurring.
	 */
	public boolean isRecurringJob();
}
