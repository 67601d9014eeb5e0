/*
 * Holds the process-wide repository that data calls use to store data sets by key and to get
 * per-key locks. getRepository builds one DataRepositoryImpl lazily with double-checked locking.
 * The volatile field makes the finished instance visible to threads that skip the lock.
 */
package oracle.apps.xdo.servlet.data.server;

public abstract class DataRepository
{
  public static final int CACHE_EXPIRATION_TIME = 1800000; // 1/2 hour

  protected static Object s_Lock = new Object();
  protected static volatile DataRepositoryImpl s_repository;

  public abstract DataSet getDataSet(DataSetKey dataSetID);
  public abstract void putDataSet(DataSetKey dataSetID, DataSet data);
  public abstract ReadWriteLock getDataSetLock(DataSetKey dataSetID);

  public static DataRepository getRepository()
  {
    if (s_repository == null)
    {
      synchronized (s_Lock)
      {
        if (s_repository == null)
        {
          s_repository = new DataRepositoryImpl();
        }
      }
      return s_repository;
    }
    else
    {
      return s_repository;
    }
  }
}
