/*
 * Keeps fetched data sets in memory by key, with one read-write lock per key and a size bound
 * enforced through an insertion-order queue. putDataSet moves each key to the back of the queue;
 * once the queue is full, it drops the oldest key's data set and lock together. getDataSet treats
 * a set older than the expiry as absent, but leaves it stored.
 */
package oracle.apps.xdo.servlet.data.server;

import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.xdo.servlet.GlobalContext;

/**
 * A data set repository.
 */
public final class DataRepositoryImpl extends DataRepository
{
  private Hashtable m_dataSets;
  private Hashtable m_dataSetLocks;
  private Vector    m_dataSetIdQueue;
  private int       m_maxSize = 30;
  private int       m_cacheTimeout = CACHE_EXPIRATION_TIME;

  protected DataRepositoryImpl()
  {
    m_dataSets = new Hashtable(m_maxSize);
    m_dataSetLocks = new Hashtable(m_maxSize);
    m_dataSetIdQueue = new Vector(m_maxSize);
    
    String timeout = GlobalContext.getProperty("CACHE_EXPIRATION");
    try
    {
      // The property is in minutes, so 10 gives 10 * 60 * 1000 = 600000 ms. A missing property
      // makes parseInt throw NumberFormatException, which falls back to the default.
      m_cacheTimeout = Integer.parseInt(timeout) * 60 * 1000;
    } 
    catch (NumberFormatException nfe)
    {
      m_cacheTimeout = CACHE_EXPIRATION_TIME;
    }
  }

  public ReadWriteLock getDataSetLock(DataSetKey dataSetID)
  {
    if (dataSetID == null)
    {
      return null;
    }

    if (m_dataSetLocks.containsKey(dataSetID))
    {
      return (ReadWriteLock)m_dataSetLocks.get(dataSetID);
    }
    else
    {
      synchronized (m_dataSetLocks)
      {
        if (m_dataSetLocks.containsKey(dataSetID))
        {
          return (ReadWriteLock)m_dataSetLocks.get(dataSetID);
        }

        ReadWriteLock lock = new WriterPreferenceReadWriteLock();
        m_dataSetLocks.put(dataSetID, lock);

        return lock;
      }
    }

  }
  
  public DataSet getDataSet(DataSetKey dataSetID)
  {
    DataSet set = (DataSet)m_dataSets.get(dataSetID);
    if (set != null)
    {
      if ((System.currentTimeMillis() - set.getTimestampInMillis()) > m_cacheTimeout)
      {
        return null;
      }      
    }
    
    return set;
  }

  public void putDataSet(DataSetKey dataSetID, DataSet data)
  {
    if (dataSetID == null || data == null)
    {
      return;
    }

    m_dataSets.put(dataSetID, data);
    m_dataSetIdQueue.remove(dataSetID);
    m_dataSetIdQueue.add(dataSetID);
    
    // The check runs after adding. With the bound of 30, the 30th distinct key evicts the oldest,
    // so at most 29 stay queued.
    if (m_dataSetIdQueue.size() >= m_maxSize)
    {
      DataSetKey id = (DataSetKey)m_dataSetIdQueue.remove(0);
      m_dataSets.remove(id);
      m_dataSetLocks.remove(id);
    }
  }

  protected boolean removeDataSet(DataSetKey dataSetID)
  {
    m_dataSetLocks.remove(dataSetID);
    return m_dataSets.remove(dataSetID) == null;
  }
}
