/*
 * Contract for a data source: createKey gives the cache key, doFetch reads fresh data, and execute
 * combines them within a wait bound in milliseconds.
 */
package oracle.apps.xdo.servlet.data.server;

import oracle.apps.xdo.servlet.data.DataException;

public interface DataCall 
{
  public static final int TYPE_QUERY = 10;
  public static final int TYPE_PLSQL = 11;
  public static final int TYPE_WEBSERVICE = 20;
  public static final int TYPE_HTTP = 20;
  
  
  public DataSetKey createKey(Command command) throws DataException;
  public DataSet execute(Command command, long msecs) throws DataException;
  public DataSet doFetch(Command command) throws DataException;
}
