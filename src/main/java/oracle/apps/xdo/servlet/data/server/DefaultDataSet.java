/*
 * Stores each DataSet value under two lookups at once: a position in a growable list and an
 * optional string key in a table. set writes both, padding the list with nulls to reach the index.
 * The typed getters fetch by position or key and throw DataException unless the value is an
 * instance of the requested type. The timestamp and time cost are plain fields the producer sets;
 * nothing here fills them in.
 */
package oracle.apps.xdo.servlet.data.server;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.xdo.servlet.data.DataException;

/** 
 * Default DataSet implementation; index based, not suitable if data are sparse
 */
public class DefaultDataSet implements DataSet
{
  protected Hashtable m_keyToObjects;
  protected Vector m_indexedList;
  protected long m_timestampInMillis;
  protected long m_timeCostInMillis;
  
  public DefaultDataSet()
  {
    m_keyToObjects = new Hashtable();
    m_indexedList = new Vector();
  }
 
  public DefaultDataSet(int intialSize)
  {
    m_keyToObjects = new Hashtable(intialSize);
    m_indexedList = new Vector(intialSize);
  }
  
  /**
   * A null slot, from padding or from a stored null, fails the instanceof test, so it is reported
   * as a type mismatch rather than as missing.
   */
  public boolean getBoolean(int index) throws DataException
  {
    Object o = get(index);
    if (o instanceof Boolean)
    {
      return ((Boolean)o).booleanValue();
    }
    
    throw new DataException("Requested data type does not match with existing data type");
  }

  /**
   * An absent key gives null from the table, which also ends in the type-mismatch exception. Only
   * getString(String) reports a missing key separately.
   */
  public boolean getBoolean(String key) throws DataException
  {
    Object o = m_keyToObjects.get(key);
    if (o instanceof Boolean)
    {
      return ((Boolean)o).booleanValue();
    }
    
    throw new DataException("Requested data type does not match with existing data type");
  }

  public Date getDate(int index) throws DataException
  {
    Object o = get(index);
    if (o instanceof Date)
    {
      return (Date)o;
    }
    
    throw new DataException("Requested data type does not match with existing data type");
  }

  public Date getDate(String key) throws DataException
  {
    Object o = m_keyToObjects.get(key);
    if (o instanceof Date)
    {
      return (Date)o;
    }
    
    throw new DataException("Requested data type does not match with existing data type");
  }

  /**
   * There is no numeric conversion: a stored Double or Integer is rejected, and only a Float
   * passes.
   */
  public float getFloat(int index) throws DataException
  {
    Object o = get(index);
    if (o instanceof Float)
    {
      return ((Float)o).floatValue();
    }
    
    throw new DataException("Requested data type does not match with existing data type");
  }

  public float getFloat(String key) throws DataException
  {
    Object o = m_keyToObjects.get(key);
    if (o instanceof Float)
    {
      return ((Float)o).floatValue();
    }
    
    throw new DataException("Requested data type does not match with existing data type");
  }

  public int getInt(int index) throws DataException
  {
    Object o = get(index);
    if (o instanceof Integer)
    {
      return ((Integer)o).intValue();
    }
    
    throw new DataException("Requested data type does not match with existing data type");
  }

  public int getInt(String key) throws DataException
  {
    Object o = m_keyToObjects.get(key);
    if (o instanceof Integer)
    {
      return ((Integer)o).intValue();
    }
    
    throw new DataException("Requested data type does not match with existing data type");
  }

  public DataSet getDataSet(int index) throws DataException
  {
    Object o = get(index);
    if (o instanceof DataSet)
    {
      return (DataSet)o;
    }
    
    throw new DataException("Requested data type does not match with existing data type");
  }

  public DataSet getDataSet(String key) throws DataException
  {
    Object o = m_keyToObjects.get(key);
    if (o instanceof DataSet)
    {
      return (DataSet)o;
    }
    
    throw new DataException("Requested data type does not match with existing data type");
  }

  public String getString(int index) throws DataException
  {
    Object o = get(index);
    if (o instanceof String)
    {
      return (String)o;
    }
    
    throw new DataException("Requested data type does not match with existing data type");
  }

  public String getString(String key) throws DataException
  {
    Object o = m_keyToObjects.get(key);
    if (o == null)
    {
      throw new DataException("Object key not found: " + key);
    }
    
    if (o instanceof String)
    {
      return (String)o;
    }
    
    throw new DataException("Requested data type does not match with existing data type");
  }

  public String[] getStringArray(int index) throws DataException
  {
    Object o = get(index);
    if (o instanceof String[])
    {
      return (String[]) o;
    }
    
    throw new DataException("Requested data type does not match with existing data type");
  }

  public String[] getStringArray(String key) throws DataException
  {
    Object o = m_keyToObjects.get(key);
    if (o instanceof String[])
    {
      return (String[]) o;
    }
    
    throw new DataException("Requested data type does not match with existing data type: " + key);
  }

  public long getTimestampInMillis()
  {
    return m_timestampInMillis;
  }

  public long getTimeCostInMillis()
  {
    return m_timeCostInMillis;
  }

  /**
   * A negative index stores by key only, and a null key stores by position only. For index 5 on an
   * empty list, setSize(6) adds six null slots and slot 5 then receives o. A null o still
   * overwrites the slot but never the keyed entry, so the key keeps any earlier value.
   */
  public void set(int index, String key, Object o)
  {
    if (index >= 0)
    {
      if (index >= m_indexedList.size())
      {
        m_indexedList.setSize(index + 1);
      }
      
      m_indexedList.set(index, o);
    }
    
    if (key != null && o != null)
    {
      m_keyToObjects.put(key, o);
    }
  }

  public void setTimestampInMillis(long timestamp)
  {
    m_timestampInMillis = timestamp;
  }

  public void setTimeCostInMillis(long timeCost)
  {
    m_timeCostInMillis = timeCost;
  }
  
  /**
   * Only the upper bound is checked. A negative index reaches Vector.get, which throws
   * ArrayIndexOutOfBoundsException rather than DataException.
   */
  private Object get(int index) throws DataException
  {
    if (index < m_indexedList.size())
    {
      return m_indexedList.get(index);
    }
    
    throw new DataException("Data set index out of bound");
  }
}
