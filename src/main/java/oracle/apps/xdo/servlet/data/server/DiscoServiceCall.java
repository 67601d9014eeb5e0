/*
 * createKey returns null, so the inherited execute skips locking and caching and returns doFetch's
 * result directly, which here is null.
 */
package oracle.apps.xdo.servlet.data.server;

import oracle.apps.xdo.servlet.data.DataException;

public class DiscoServiceCall extends AbstractDataCall
{
  public static final String USERNAME = "username";
  public static final String LOCALE = "locale";
  public static final String REPORT_PATH = "reportPath";
  public static final String INPUT = "input";

  public DiscoServiceCall()
  {
  }
  
  public DataSetKey createKey(Command command) throws DataException
  {
    return null;
  }
  
  public DataSet doFetch(Command command) throws DataException
  {
    return null;
  }
}
