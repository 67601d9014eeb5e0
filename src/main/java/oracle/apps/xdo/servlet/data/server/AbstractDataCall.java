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
   * Returns false when the repository gives no lock, as it does for a null key. A positive msecs
   * bounds the wait; zero or negative waits until the lock is granted.
   */
  private boolean acquireLock(DataSetKey key,
                              long msecs)
    throws InterruptedException
  {
    ReadWriteLock lock = DataRepository.getRepository().getDataSetLock(key);

    if (lock != null)
    {
      Sync s = lock.writeLock();
      
      if (msecs > 0) 
      {
        return s.attempt(msecs);
      }
      else 
      {
        return s.acquire();
      }
    }
    
    return false;
  }

  private void releaseLock(DataSetKey key)
  {
    if (key != null)
    {
      ReadWriteLock lock = DataRepository.getRepository().getDataSetLock(key);

      lock.writeLock().release();
    }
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
    boolean locked = false;

    try
    {
      // Holding the write lock across lookup and fetch makes concurrent callers with the same key
      // wait, then find the stored set instead of fetching again.
      locked = acquireLock(dataSetId, msecs);
      if (locked)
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
      if (locked)
      {
        releaseLock(dataSetId);
      }
    }

    return set;
  }

}
