/*
 * Holds a command's named parameters and a list of output descriptors, each a position, a type and
 * a key, kept in the order they were registered. The getters look a descriptor up by that
 * registration index. For an index outside the list they return Integer.MIN_VALUE, or null for the
 * key, instead of throwing.
 */
package oracle.apps.xdo.servlet.data.server;

import java.util.Hashtable;
import java.util.Vector;

public class BaseCommand implements Command
{
  private Vector m_outMetaData;
  private Hashtable m_parameters;

  public BaseCommand()
  {
    m_outMetaData = new Vector(5);
    m_parameters = new Hashtable(5);
  }

  public void registerOutData(int pos, int dataType, String key)
  {
    m_outMetaData.add(new MetaData(pos, dataType, key));
  }
  
  public int getOutDataPosition(int index)
  {
    if (index < m_outMetaData.size() && index >= 0)
    {
      MetaData m = (MetaData)m_outMetaData.get(index);
      if (m != null)
      {
        return m.m_position;
      }
    }
    
    return Integer.MIN_VALUE;
  }

  public int getOutDataType(int index)
  {
    if (index < m_outMetaData.size() && index >= 0)
    {
      MetaData m = (MetaData)m_outMetaData.get(index);
      if (m != null)
      {
        return m.m_type;
      }
    }
    
    return Integer.MIN_VALUE;
  }

  public String getOutDataKey(int index)
  {
    if (index < m_outMetaData.size() && index >= 0)
    {
      MetaData m = (MetaData)m_outMetaData.get(index);
      if (m != null)
      {
        return m.m_key;
      }
    }
    
    return null;
  }

  public Object getParameter(String name)
  {
    if (name == null)
    {
      return null;
    }
    
    return m_parameters.get(name);  
  }
  
  /**
   * A null parameter is ignored, so it neither stores nor clears an earlier value for that name. A
   * null name with a non-null value reaches Hashtable.put, which throws NullPointerException.
   */
  public void setParameter(String name, Object parameter)
  {
    if (parameter != null)
    {
      m_parameters.put(name, parameter);        
    }
  }
  
  protected class MetaData
  {
    int m_position;
    int m_type;
    String m_key;
    
    MetaData(int position, int type, String key)
    {
      m_position = position;
      m_type = type;
      m_key = key;
    }
  }
}
