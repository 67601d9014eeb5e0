/*
 * Keeps one shared DataCall instance per class name, created by reflection on first request and
 * reused afterwards. getDataCall checks the table without locking and enters the synchronized
 * registration only when the name is absent. Registration checks again, so two racing callers
 * still produce a single instance.
 */
package oracle.apps.xdo.servlet.data.server;

import java.util.Hashtable;

import oracle.apps.xdo.servlet.data.DataException;

public class DataCallManager 
{
  private static Hashtable s_dataCalls = new Hashtable(10);
  
  public static DataCall getDataCall(String className) throws DataException
  {
    if (!s_dataCalls.containsKey(className))
    {
      registerDataCall(className);
    }
    return (DataCall)s_dataCalls.get(className);
  }
  
  private static synchronized void registerDataCall(String className) throws DataException
  {
    try 
    {
      if (s_dataCalls.containsKey(className))
      {
        return;
      }
      
      // newInstance needs an accessible no-argument constructor. A missing class, an access
      // failure or an instantiation failure is rethrown wrapped in DataException.
      Class c = Class.forName(className);
      Object o = c.newInstance();
      if (o instanceof DataCall)
      {
        s_dataCalls.put(className, o);
      }
      else
      {
        throw new DataException("Illegal class");
      }
    }
    catch (ClassNotFoundException e)
    {
      throw new DataException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new DataException(e);
    }
    catch (InstantiationException e)
    {
      throw new DataException(e);
    }
  }
}
