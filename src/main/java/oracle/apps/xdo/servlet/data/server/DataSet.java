/*
 * Read-only view of fetched values, each reachable by position or by key through typed getters,
 * plus two millisecond values, a timestamp and a time cost. DataRepositoryImpl compares the
 * timestamp against its expiry, and a value may itself be a nested DataSet.
 */
package oracle.apps.xdo.servlet.data.server;

import java.util.Date;

import oracle.apps.xdo.servlet.data.DataException;

public interface DataSet 
{
  
  public long getTimestampInMillis();
  public long getTimeCostInMillis();
  
  public boolean getBoolean(int index) throws DataException;
  public boolean getBoolean(String key) throws DataException;

  public Date getDate(int index) throws DataException;
  public Date getDate(String key) throws DataException;

  public float getFloat(int index) throws DataException;
  public float getFloat(String key) throws DataException;

  public int getInt(int index) throws DataException;
  public int getInt(String key) throws DataException;

  public DataSet getDataSet(int index) throws DataException;
  public DataSet getDataSet(String key) throws DataException;

  public String getString(int index) throws DataException;
  public String getString(String key) throws DataException;

  public String[] getStringArray(int index) throws DataException;
  public String[] getStringArray(String key) throws DataException;
}
