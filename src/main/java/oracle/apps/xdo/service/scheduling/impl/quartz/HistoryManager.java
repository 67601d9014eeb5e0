package oracle.apps.xdo.service.scheduling.impl.quartz;

import java.util.Date;
import java.util.List;

import oracle.apps.xdo.service.scheduling.SchedulingException;

/**
 The HistoryManager interface manages histories of scheduled jobs.
 */
public interface HistoryManager {
	/**
	 * Gets all histories matching the id and group names.
	 * @param pJobId Job id to search for. Searches for all job group if job id if set to null.
	 * @param pJobGroup Job group name to search for. Searches for all job group id if the job id is not set to null.
	 * @return list containing the histories.
	 */
	public List getHistories(String pJobId, String pJobGroup) throws SchedulingException;

	/**
	 * Gets all histories matching the id and group names.
	 * @param pJobId Job id to search for. Searches for all job group if job id if set to null.
	 * @param pJobGroup Job group name to search for. Searches for all job group id if the job id is not set to null.
	 * @param pOffset Offset to get result from. Set to 0 to start from beginning.
	 * @param pLength Count of results to return. Set to -1 to return all histories.
	 * @return list containing the histories.
	 */
	public List getHistories(String pJobId, String pJobGroup, int pOffset, int pLength) throws SchedulingException;

	/**
	 * Adds a history step.
	 * @param pJobId Job id name which originates this history.
	 * @param pJobGroup Job group name which originates this history.
	 * @param pStatus status of job at this history step.
	 * @param pDateExecuted date of history step.
	 * @param pMessage error or success message.
	 * @param pResult return value.
	 */
	public void addHistory(String pJobId, String pJobGroup, int pStatus, Date pDateExecuted, String pMessage,
			String pResult) throws SchedulingException;
}
