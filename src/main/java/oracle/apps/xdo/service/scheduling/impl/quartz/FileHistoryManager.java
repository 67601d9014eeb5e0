package oracle.apps.xdo.service.scheduling.impl.quartz;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.apps.xdo.service.scheduling.History;
import oracle.apps.xdo.service.scheduling.SchedulingException;

/**
 The FileHistoryManager class inherits the HistoryManager class.
 The HistoryManager manages histories of scheduled jobs.
 */
public class FileHistoryManager implements HistoryManager {
	/**
	 * Plain-text file with one pipe-delimited record per line. addHistory appends to it and
	 * getHistories reads it back in file order.
	 */
	private String mFilename;
	private Logger mLogger;

	public FileHistoryManager(String pFilename) {
		mFilename = pFilename;
		mLogger = Logger.getLogger("oracle.xdo.server.scheduling");
	}

	/**
	 * Gets all histories matching the id and group names.
	 * @param pJobId Job id to search for. Searches for all job group if job id if set to null.
	 * @param pJobGroup Job group name to search for. Searches for all job group id if the job id is not set to null.
	 * @return list containing the histories.
	 */
	public List getHistories(String pJobId, String pJobGroup) throws SchedulingException {
		return getHistories(pJobId, pJobGroup, 0, -1);
	}

	/**
	 * Adds a history step.
	 * @param pJobId Job id name which originates this history.
	 * @param pJobGroup Job group name which originates this history.
	 * @param pStatus status of job at this history step.
	 * @param pDateExecuted date of history step.
	 * @param pMessage error or success message.
	 * @param pResult return value.
	 */
	public synchronized void addHistory(String pJobId, String pJobGroup, int pStatus, Date pDateExecuted,
			String pMessage, String pResult) throws SchedulingException {
		FileWriter w = null;
		try {
			// Append mode keeps earlier records. The method lock serializes only writers that
			// share this instance.
			w = new FileWriter(mFilename, true);
			w.write(HistorySerializer.serialize(pJobId, pJobGroup, pStatus, pDateExecuted, pMessage, pResult) + "\n");
			w.flush();
			w.close();
		} catch (IOException e) {
			throw new SchedulingException(e);
		} finally {
			try {
				if (w != null)
					w.close();
			} catch (Exception e) {
			}
			w = null;
		}
	}

	/**
	 * Gets all histories matching the id and group names.
	 * @param pJobId Job id to search for. Searches for all job group if job id if set to null.
	 * @param pJobGroup Job group name to search for. Searches for all job group id if the job id is not set to null.
	 * @param pOffset Offset to get result from. Set to 0 to start from beginning.
	 * @param pLength Count of results to return. Set to -1 to return all histories.
	 * @return list containing the histories.
	 */
	public List getHistories(String pJobId, String pJobGroup, int pOffset, int pLength) throws SchedulingException {
		BufferedReader r = null;
		List l = new Vector();
		int cnt = 0;
		History h = null;
		// A negative length means no limit.
		if (pLength < 0)
			pLength = Integer.MAX_VALUE - Math.max(pOffset, 0);
		try {
			r = new BufferedReader(new FileReader(mFilename));
			String line = null;
			while ((line = r.readLine()) != null) {
				// Cheap prefix test before parsing. The exact id check below is still needed
				// because "job1" is also a prefix of "job10".
				if (pJobId != null && !line.startsWith(pJobId)) {
					continue;
				}
				h = HistorySerializer.deserialize(line);
				// lines that are not complete history records are skipped
				if (h == null)
					continue;
				if ((pJobGroup != null) && !h.getJobGroup().equals(pJobGroup))
					continue;
				if ((pJobId != null && !h.getJobId().equals(pJobId))) {
					continue;
				}
				// cnt numbers matching records from 1, and record cnt is kept when pOffset < cnt
				// <= pOffset + pLength. With offset 10 and length 5, matches 11 to 15 are returned
				// and the loop stops at match 16.
				if (pOffset < ++cnt && pOffset + pLength >= cnt) {
					l.add(h);
				} else {
					if (pOffset + pLength < cnt) {
						break;
					}
				}
			}
		} catch (FileNotFoundException e) {
			// If no history file exists yet, before the first execution is recorded, this raises
			// instead of returning an empty list.
			throw new SchedulingException("History file not found.");
		} catch (IOException e) {
			throw new SchedulingException(e);
		} finally {
			try {
				if (r != null)
					r.close();
			} catch (Exception e) {
			}
			r = null;
		}
		return l;
	}
}
