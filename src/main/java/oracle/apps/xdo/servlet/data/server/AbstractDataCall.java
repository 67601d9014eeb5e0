package oracle.apps.xdo.servlet.data.server;

import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.util.UniqueID;

public abstract class AbstractDataCall implements DataCall
{
  public static final String ENABLE_CACHE = "cache";
  public static final String TIMEOUT = "timeout";

  public AbstractDataCall()
  {
  }

  private void putDataSet(DataSetKey key, DataSet dataSet)
  {
    DataRepository.getRepository().putDataSet(key, dataSet);
  }

  /**
   * Returns the write lock it got, or null when the repository gives no lock, as it does for a
   * null key, or the lock is not granted. A positive msecs bounds the wait; zero or negative waits
   * until the lock is granted.
   */
  private Sync acquireLock(DataSetKey key,
                           long msecs)
    throws InterruptedException
  {
    ReadWriteLock lock = DataRepository.getRepository().getDataSetLock(key);

    if (lock != null)
    {
      Sync s = lock.writeLock();
      
      if (msecs > 0) 
      {
        return s.attempt(msecs) ? s : null;
      }
      else 
      {
        return s.acquire() ? s : null;
      }
    }
    
    return null;
  }

  /**
   * Releases the lock acquireLock got, not the key's lock of now: the repository drops a key's
   * lock when it evicts the key, and then hands out a new one.
   */
  private void releaseLock(Sync lock)
  {
    lock.release();
  }

  protected String getGlobalUniqueID()
  {
    return UniqueID.get() + "";
  }

  /**
   * A null key turns caching off: the command is fetched directly and the repository is never
   * touched. Returns null if the lock is not obtained within msecs.
   */
  public DataSet execute(Command command,
                         long msecs)
    throws DataException
  {
    DataSetKey dataSetId = createKey(command);

    if (dataSetId == null)
    {
      return doFetch(command);
    }

    DataSet set = null;
    Sync locked = null;

    try
    {
      // Holding the write lock across lookup and fetch makes concurrent callers with the same key
      // wait, then find the stored set instead of fetching again.
      locked = acquireLock(dataSetId, msecs);
      if (locked != null)
      {
        set = DataRepository.getRepository().getDataSet(dataSetId);
        if (set == null)
        {
          set = doFetch(command);
          putDataSet(dataSetId, set);
        }
      }
    }
    catch (InterruptedException e)
    {
      throw new DataException(e);
    }
    finally
    {
      if (locked != null)
      {
        releaseLock(locked);
      }
    }

    return set;
  }

}
