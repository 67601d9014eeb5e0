/*
 * Runs a stored procedure call through a JDBC CallableStatement on a configured data source and
 * returns its OUT parameters as a data set; it also builds a cache key from the same data source,
 * call text and inputs. The command supplies the data source reference, the call string and the
 * SQLParam inputs. It also supplies an ordered list of OUT descriptors, each with a type code, a
 * position and a key, ended by a marker type. doFetch registers each described OUT parameter,
 * executes once on reaching the marker, then reads the values back in the same order. A finally
 * block releases the statement, the inputs and the connection.
 */
package oracle.apps.xdo.servlet.data.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.resources.DataSourceConfig;
import oracle.sql.CLOB;

/**
 * Execute stored procedure to retrieve XML results.
 */
public class PLSQLCall extends AbstractDataCall
{
  /**
   * The parameter keys are the strings "0", "1" and "2"; createKey and doFetch read the same keys.
   */
  public static final String DATASOURCE = "0";
  public static final String QUERY = "1";
  public static final String INPUTS = "2";

  // -----------------------------------------------------------------------------
  //      P U B L I C   M E T H O D S
  // -----------------------------------------------------------------------------
  public DataSetKey createKey(Command p_cmd) throws DataException
  {
    Boolean enableCache = null;

    // Caching is opt-in: without a Boolean true "cache" parameter, null is returned.
    if ((enableCache = ((Boolean)p_cmd.getParameter("cache"))) != null &&
        enableCache.booleanValue())
    {
      String dataSourceRef = (String)p_cmd.getParameter(DATASOURCE);
      String query = (String)p_cmd.getParameter(QUERY);
      SQLParam[] inputs = (SQLParam[])p_cmd.getParameter(INPUTS);
      
      // A missing reference or query throws instead of producing a partial key.
      if(dataSourceRef == null || query == null)
        throw new DataException("Invalid data set key");
  
      Vector v = new Vector(10);

      v.addElement(dataSourceRef);
      v.addElement(query);

      // Each non-null input adds its toString text; null slots are skipped, so inputs {a, null, b}
      // and {a, b} give the same key.
      if (inputs != null)
      {
        for(int i = 0; i < inputs.length; i++)
          if(inputs[i] != null)
            v.addElement(inputs[i].toString());
      }

      return new MultiStringKey((String[])v.toArray(new String[0]));
    }
    return null;
  }

  /**
   * p_cmd.getPara()
   * 0 data source reference
   * 1 query
   * 2 params
   */
  public DataSet doFetch(Command p_cmd) throws DataException
  {
    final long startTime = System.currentTimeMillis();

    String dataSourceRef = (String)p_cmd.getParameter(DATASOURCE);
    String query = (String)p_cmd.getParameter(QUERY);
    SQLParam[] inputs = (SQLParam[])p_cmd.getParameter(INPUTS);

    Connection conn = null;
    CallableStatement cs = null;
    DataSource ds = null;

    try
    {
      // The reference is resolved through the global data source configuration; an unknown
      // reference and a source that yields no connection end in the same DataException.
      DataSourceConfig config = GlobalContext.getConfigProvider().getDataSourceConfig();
      ds = config.getDataSource(dataSourceRef);

      if(ds != null)
        conn = ds.getConnection();
      if(conn == null)
        throw new DataException("Can not establish database connection("+ dataSourceRef+")");

      // The query string is used unchanged as the callable statement text.
      cs = conn.prepareCall(query);

      if(inputs != null && inputs.length > 0)
      {
        // Each non-null SQLParam binds itself to the statement at whatever position it holds.
        for(int i = 0; i < inputs.length; i++)
        {
          if(inputs[i] != null)
            inputs[i].set(cs);
        }
      }

      // When the marker is reached, index equals the number of descriptors before it; e.g. types
      // 33, 30, MIN_VALUE register a CLOB and a VARCHAR, the marker sits at index 2, and count
      // becomes 2.
      int index = 0;
      int type;
      
      // Register OUT parameters until the start marker is reached, then execute
      while (true)
      {
        // The loop ends only through the marker branch's return or an exception; an unlisted type
        // code registers nothing and is not read later, yet is still counted.
        type = p_cmd.getOutDataType(index);

        if (type == 30) // string
        {
          cs.registerOutParameter(p_cmd.getOutDataPosition(index), Types.VARCHAR);
        }
        else if (type == 21) // integer
        {
          cs.registerOutParameter(p_cmd.getOutDataPosition(index), Types.INTEGER);
        }
        else if (type == 20) // float
        {
          cs.registerOutParameter(p_cmd.getOutDataPosition(index), Types.FLOAT);
        }        
        else if (type == 10) // boolean
        {
          cs.registerOutParameter(p_cmd.getOutDataPosition(index), Types.BOOLEAN);
        }
        else if (type == 33) // clob
        {
          cs.registerOutParameter(p_cmd.getOutDataPosition(index), Types.CLOB);
        }         
        else if (type == Integer.MIN_VALUE) // start marker
        {
          final long start = System.currentTimeMillis();
          // The call executes only here, after every OUT parameter before the marker has been
          // registered.
          int result = cs.executeUpdate();
          int count = index;

          DefaultDataSet dataSet = null;

          // If the marker is the first descriptor, count is 0 and null is returned with no timing
          // logged.
          if (count > 0)
          {
            dataSet = new DefaultDataSet(count);

            for(int i=0; i<count; i++)
            {
              type = p_cmd.getOutDataType(i);
              int pos = p_cmd.getOutDataPosition(i);

              switch (type)
              {
                case 30:
                  dataSet.set(pos, p_cmd.getOutDataKey(i), cs.getString(pos));
                  break;
                case 33:

                  // The value is cast to Oracle's CLOB class, so this branch depends on the Oracle
                  // JDBC driver's LOB type.
                  CLOB clob = (CLOB)cs.getClob(pos);
                  if(clob != null )
                  {
                    Reader xmlResult = clob.getCharacterStream();

                    int charRead = -1;
                    // The text is read in 32000-character chunks into a buffer presized to the
                    // CLOB's length.
                    char [] cbuf = new char[32000];
                    StringBuffer sb = new StringBuffer((int)clob.length());

                    try
                    {
                      while((charRead = xmlResult.read(cbuf)) != -1)
                        sb.append(cbuf, 0, charRead);
                    }
                    catch(IOException e)
                    {
                      // A read failure is logged and thrown as a DataException, which is not
                      // caught below and so leaves the method unwrapped once the finally blocks
                      // run.
                      Logger.log(e, 4);
                      throw new DataException("Can not read CLOB output: " + e.getMessage());
                    }
                    finally
                    {
                      try
                      {
                        xmlResult.close();
                      }
                      catch(IOException e)
                      {
                      }
                    }
                    dataSet.set(pos, p_cmd.getOutDataKey(i), sb.toString());
                  }
                  else
                  {
                    // A null CLOB is only logged, and no value is stored for its key.
                    Logger.log("Data template engine does not return data", 6);
                  }
                  break;
                case 21:
                  // JDBC getInt returns 0 for SQL NULL, so a NULL result is stored as 0; float and
                  // boolean likewise give 0.0 and false.
                  dataSet.set(pos, p_cmd.getOutDataKey(i), new Integer(cs.getInt(pos)));
                  break;
                case 20:
                  dataSet.set(pos, p_cmd.getOutDataKey(i), new Float(cs.getFloat(pos)));
                  break;
                case 10:
                  dataSet.set(pos, p_cmd.getOutDataKey(i), new Boolean(cs.getBoolean(pos)));
                  break;
              }
            }

            // The end time is taken after every output is read, so the cost includes getting the
            // connection and reading CLOBs.
            final long end = System.currentTimeMillis();
            long timeSpent = end - startTime;

            dataSet.setTimestampInMillis(end);
            dataSet.setTimeCostInMillis(timeSpent);

            Logger.log("Time cost of plsql query:" + timeSpent, 4);
          }
          return dataSet;
        }
        
        index++;
      }
    }
    catch (SQLException sqle)
    {
      // SQL failures are wrapped, while DataExceptions raised above propagate as they are.
      throw new DataException(sqle);
    }
    finally
    {
      if (cs != null)
      {
        try
        {
          cs.close();
        }
        catch (SQLException e)
        {
        }
      }

      // The inputs are freed after the statement is closed and before the connection is handed
      // back.
      SQLParam.free(inputs);
      // conn is non-null only if ds was found, so the connection returns to the data source that
      // issued it.
      if (conn != null)
        ds.releaseConnection(conn);
    }
  }
  /**
   * Prints the CLOB's length and then each line of its text to standard output; any failure is
   * printed rather than thrown.
   */
  private void printClobOut(Clob p_clob)
  {
    try{
      BufferedReader lob = new BufferedReader(p_clob.getCharacterStream());
      System.out.println("Clob length: "+ p_clob.length());
      String line = null;

      while ((line = lob.readLine()) != null)
      {
        System.out.println(line);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
}
