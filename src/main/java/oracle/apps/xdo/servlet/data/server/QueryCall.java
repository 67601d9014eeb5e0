/*
 * Runs a parameterised SQL query against a data source that is looked up by name in the global
 * data source configuration. It returns the rows either as a column-keyed table (output type 22)
 * or as an XML string built by OracleXMLQuery (output types 30 and 31). Each query path borrows a
 * connection, binds the SQLParam inputs, executes, and copies the result out. Its finally block
 * then closes the statement, frees the inputs and releases the connection. createKey builds the
 * cache key for doFetch, get serves label/value lists, and getResultSetMetadata returns only the
 * column names.
 */
package oracle.apps.xdo.servlet.data.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.data.ResultSetMap;
import oracle.apps.xdo.servlet.resources.DataSourceConfig;
import oracle.apps.xdo.servlet.util.UniqueID;
import oracle.xml.sql.query.OracleXMLQuery;

/**
 * QueryCall is a data access call for loading data from a database.
 *
 * The result of a query is returned either as a table (output data type 22)
 * or as an XML string (output data types 30 and 31). It also serves as a
 * value set handler, using the first two columns of a query as labels and
 * values.
 *
 * The <code>QueryCall</code> class expects the following parameters for
 * generating a data load command:
 *
 * <p><li> <code>NAME</code> definition: <pre>
 *      "0" => dataSourceName,
 *      "1" => query,
 *      "2" => input value List
 * </pre>
 */
public final class QueryCall extends AbstractDataCall
                             implements ValueSetHandler
{
    /**
     * Keys for the data source name, the SQL text and the SQLParam[] inputs, read from a Command
     * in createKey and doFetch and from the HashMap passed to get and getResultSetMetadata.
     */
    public static final String DATASOURCE = "0";
    public static final String QUERY      = "1";
    public static final String INPUTS     = "2";

    /**
     * Drawn once per instance; this one is appended to keys for table output and
     * s_uid_serialized_xml to keys for XML output, so the output type becomes part of the cache
     * key.
     */
    private String    s_uid_resultset       = "" + UniqueID.get();
    private String    s_uid_serialized_xml  = "" + UniqueID.get();

    /**
     * {@inheritDoc}
     */
    public DataSetKey createKey(Command command) throws DataException
    {
        // If the cache is not turned on,
        // return early
        Boolean enableCache = null;
        // Caching is off unless the cache parameter is a Boolean true, and then no key is made.
        if ( (enableCache=(Boolean)command.getParameter("cache")) == null
                 || !enableCache.booleanValue() )
        {
            return null;
        }

        String dataSourceRef  = (String)command.getParameter(DATASOURCE);
        String query          = (String)command.getParameter(QUERY);
        SQLParam[] inputs     = (SQLParam[]) command.getParameter(INPUTS);

        // Inputs are optional, but a key without a data source or a query is refused.
        if( (dataSourceRef == null) || (query == null) )
        {
            throw new DataException("Invalid data set key");
        }

        Vector values = new Vector(10);
        values.addElement(dataSourceRef);
        values.addElement(query);
        // Each non-null input adds its toString(), and null entries add nothing. Example: data
        // source "db", query "select x from t where id = ?", one SQLParamInteger(1, 5) and output
        // type 22 give the key [db, select x from t where id = ?, 5, s_uid_resultset].
        if (inputs != null) {
            for (int i = 0; i < inputs.length; i++)
                if (inputs[i] != null)
                    values.addElement(inputs[i].toString());
        }

        // Only the first output's data type is checked, and any type other than 22, 30 or 31 is
        // rejected, the same codes doFetch accepts.
        int returnType = command.getOutDataType(0);
        if(returnType==22){
            values.addElement(s_uid_resultset);
            return new MultiStringKey(
                    (String[])values.toArray(new String[0]));

        }else if (returnType==30
            || returnType==31){
            values.addElement(s_uid_serialized_xml);
            return new MultiStringKey(
                    (String[])values.toArray(new String[0]));
        }else {
            throw new DataException("Unsupported data type");
        }
    }

    /**
     * {@inheritDoc}
     */
    public DataSet doFetch(Command command) throws DataException
    {
        // A null command yields null rather than an exception.
        if(command == null)
        {
            return null;
        }

        // Dispatch follows the first output's data type, using the same codes as createKey.
        int returnType = command.getOutDataType(0);
        if(returnType==22)
        {
            return getResultSetMap(command);
        }
        else if (returnType==30
            || returnType==31) {

            return getXML(command);

        }else {
            throw new DataException("Unsupported data type");
        }
    }

    /**
     * Builds a one-entry data set whose value, at the command's first output position and key, is
     * a DefaultDataSet with one column per query column.
     */
    private DataSet getResultSetMap(Command command) throws DataException
    {
        long startTime = System.currentTimeMillis();
        String  dataSourceRef  =
            (String) command.getParameter(DATASOURCE);
        String  query          =
            (String) command.getParameter(QUERY);
        SQLParam[] inputs      =
            (SQLParam[]) command.getParameter(INPUTS);

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSetMap resultSet = null;
        DataSource ds = null;
        try
        {
            DataSourceConfig config =
                GlobalContext.getConfigProvider().
                                     getDataSourceConfig();

            // An unknown name can leave ds null; that case falls through to the same connection
            // error as a failed getConnection.
            ds =config.getDataSource(dataSourceRef);
            if(ds != null)
            {
                conn = ds.getConnection();
            }

            if ( conn == null )
            {
                throw new DataException("Can not establish database " +
                                        "connection(" + dataSourceRef + ")");
            }

            Logger.log("SQL: " + query, 1);

            ps = conn.prepareStatement(query);
            // Each SQLParam carries its own bind position, so skipping a null entry does not shift
            // the others.
            if(inputs != null && inputs.length>0) {
                for(int i=0; i<inputs.length; i++) {
                    if(inputs[i]!=null) {
                        inputs[i].set(ps);
                    }else {
                        // Just ignore if the input is null
                    }
                }
            }

            ResultSet rs = ps.executeQuery();
            // The rows are copied into a ResultSetMap here because the statement and connection
            // are gone after the finally block.
            resultSet = new ResultSetMap(rs);
            rs.close();
        }
        catch(SQLException sqle)
        {
            // Only SQLExceptions are wrapped here; the DataException for a missing connection
            // passes through unchanged, and the finally block runs in both cases.
            Logger.log(sqle, 4);
            throw new DataException(sqle);
        }
        finally
        {
            if(ps != null)
            {
          try
          {
              ps.close();
          }
          catch (SQLException ex)
          {}
            }
            // Inputs are freed after the statement has run, so temporary resources made by set(),
            // such as a temporary CLOB, are released on every path.
            SQLParam.free(inputs);
            // conn is only set when ds is non-null, so ds is non-null here and the connection goes
            // back to the data source it came from.
            if(conn!=null)
        ds.releaseConnection(conn);
        }

        DefaultDataSet dataMap = null;
        if(resultSet != null)
        {
            // Column i of the inner data set holds the values of the i-th column name, in the
            // order ResultSetMap reports them.
            dataMap = new DefaultDataSet(resultSet.getColumnCount());
            Vector columnNames = resultSet.getColumnNames();
            for(int i = 0; i < columnNames.size(); i++)
            {
                String cName = (String)columnNames.get(i);
                dataMap.set(i, cName, resultSet.getColumn(cName));
            }
        }

        DefaultDataSet dataSet = new DefaultDataSet(1);
        dataSet.set(command.getOutDataPosition(0),
                    command.getOutDataKey(0), dataMap);
        dataSet.setTimestampInMillis(System.currentTimeMillis());
        // The cost covers the lookup, the query and this conversion, measured from the start of
        // the method.
        dataSet.setTimeCostInMillis(System.currentTimeMillis() - startTime);
        return dataSet;
    }

    /**
     * Same lookup and binding as getResultSetMap, but OracleXMLQuery turns the open ResultSet into
     * one XML string before the statement is closed.
     */
    private DataSet getXML(Command command)  throws DataException
    {
        long startTime = System.currentTimeMillis();

        String  dataSourceRef  =
            (String) command.getParameter(DATASOURCE);
        String  query          =
            (String) command.getParameter(QUERY);
        SQLParam[] inputs      =
            (SQLParam[]) command.getParameter(INPUTS);

        PreparedStatement ps = null;
        Connection conn = null;
        DataSource ds = null;

        try
        {
            DataSourceConfig config =
                GlobalContext.getConfigProvider().
                                     getDataSourceConfig();

            ds =config.getDataSource(dataSourceRef);
        }
        catch(ClassCastException cce)
        {
            // A ClassCastException during the configuration lookup is logged and wrapped as a
            // DataException.
            Logger.log(cce, 4);
            throw new DataException(cce);
        }

        try
        {
            if ( ds != null )
            {
                conn = ds.getConnection();
            }

            if ( conn == null )
            {
                throw new DataException("Can not establish database " +
                                        "connection(" + dataSourceRef + ")");
            }

            Logger.log("SQL: " + query, 1);

            ps = conn.prepareStatement(query);
            // Asks the driver to fetch 1000 rows per round trip, since the whole result is read
            // into one string.
            ps.setFetchSize(1000);
            if(inputs != null && inputs.length>0) {
                for(int i=0; i<inputs.length; i++) {
                    if(inputs[i]!=null) {
                        inputs[i].set(ps);
                    }else {
                        // Just ignore if the input is null
                    }
                }
            }
            ResultSet rs = ps.executeQuery();

            // Create XMLQuery object
            OracleXMLQuery xmlQuery =
                    new OracleXMLQuery(conn, rs);
            // Errors from the XML generation are raised as exceptions, while an empty result
            // produces XML instead of a no-rows exception.
            xmlQuery.setRaiseException(true);
            xmlQuery.setRaiseNoRowsException(false);
            xmlQuery.setEncoding("UTF-8");
            String xml = xmlQuery.getXMLString();
            // The cost is taken before the data set is built, so unlike getResultSetMap it
            // excludes that step.
            long timeSpent = System.currentTimeMillis() - startTime;
            DefaultDataSet dataSet = new DefaultDataSet(1);
            dataSet.set(command.getOutDataPosition(0),
                        command.getOutDataKey(0), xml);
            dataSet.setTimestampInMillis(System.currentTimeMillis());
            dataSet.setTimeCostInMillis(timeSpent);
            // rs is closed only after getXMLString has read it.
            rs.close();
            return dataSet;
        }
        catch(SQLException sqle)
        {
            Logger.log(sqle, 4);
            throw new DataException(sqle);
        }
        finally
        {
            if(ps != null)
            {
          try
          {
              ps.close();
          }
          catch (SQLException ex)
          {}
            }
            SQLParam.free(inputs);
            if(conn != null)
        ds.releaseConnection(conn);
        }
    }

    /**
     * Remove processing instructions, which start with
     * &lt;? and end with ?&gt;.
     */
    private String removeInstruction(String xml) {
        // A null input returns null.
        if(xml==null) return null;
        StringBuffer sb = new StringBuffer(xml.length());
        int fromIndex = 0;
        int index1 = -1;
        int index2 = -1;
        // Copies the text between instructions and skips each <?...?> segment; an unclosed <?
        // stops the scan and the rest is kept. Example: "<?xml v?><a/><?p" gives "<a/><?p" after
        // trimming.
        while( (index1 = xml.indexOf("<?", fromIndex))!=-1 ) {
            index2 = xml.indexOf("?>", index1);
            if (index2 == -1) break;
            sb.append(xml.substring(fromIndex, index1));
            fromIndex = index2 + 2;
        }
        sb.append(xml.substring(fromIndex));
        return sb.toString().trim();
    }

    /**
     * {@inheritDoc}
     */
    public ValueSet get(HashMap parameters) throws DataException
    {
        String  dataSourceRef  =
            (String) parameters.get(DATASOURCE);
        String  query          =
            (String) parameters.get(QUERY);
        SQLParam[] inputs      =
            (SQLParam[]) parameters.get(INPUTS);

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSetMap resultSet = null;
        DataSource ds = null;
        try
        {
            DataSourceConfig config =
                GlobalContext.getConfigProvider().
                                     getDataSourceConfig();

            ds =config.getDataSource(dataSourceRef);
            if(ds != null)
            {
                conn = ds.getConnection();
            }

            if ( conn == null )
            {
                throw new DataException("Can not establish database " +
                                        "connection(" + dataSourceRef + ")");
            }

            Logger.log("SQL: " + query, 1);

            ps = conn.prepareStatement(query);
            if(inputs != null && inputs.length>0) {
                for(int i=0; i<inputs.length; i++) {
                    if(inputs[i]!=null) {
                        inputs[i].set(ps);
                    }else {
                        // Just ignore if the input is null
                    }
                }
            }

            ResultSet rs = ps.executeQuery();
            resultSet = new ResultSetMap(rs);
            rs.close();
        }
        catch(SQLException sqle)
        {
            Logger.log(sqle, 4);
            throw new DataException(sqle);
        }
        finally
        {
            if(ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (SQLException ex)
                {}
            }
            SQLParam.free(inputs);
            if(conn!=null)
                ds.releaseConnection(conn);
        }

        // With two or more columns, column 0 gives the labels and column 1 the values, and later
        // columns are ignored. A single column serves as both, and with no columns both arrays
        // stay null.
        ValueSetImpl valueSet = new ValueSetImpl();
        if(resultSet != null)
        {
            int columnCount = resultSet.getColumnCount();
            if(columnCount>1) {
                valueSet.setLabels(resultSet.getColumn(0));
                valueSet.setValues(resultSet.getColumn(1));
            }
            else if (columnCount==1) {
                valueSet.setLabels(resultSet.getColumn(0));
                valueSet.setValues(resultSet.getColumn(0));
            }
        }
        return valueSet;
    }

    
    /**
     * Executes the query with its inputs only to read the result's metadata, and returns the
     * column names in select order without reading any rows.
     */
    public String[] getResultSetMetadata(HashMap parameters) throws DataException
    {
        String  dataSourceRef  =
            (String) parameters.get(DATASOURCE);
        String  query          =
            (String) parameters.get(QUERY);
        SQLParam[] inputs      =
            (SQLParam[]) parameters.get(INPUTS);

        String[] columnNames = null;
        
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSetMetaData metaData = null;
        DataSource ds = null;
        try
        {
            DataSourceConfig config =
                GlobalContext.getConfigProvider().
                                     getDataSourceConfig();

            ds =config.getDataSource(dataSourceRef);
            if(ds != null)
            {
                conn = ds.getConnection();
            }

            if ( conn == null )
            {
                throw new DataException("Can not establish database " +
                                        "connection(" + dataSourceRef + ")");
            }

            Logger.log("SQL: " + query, 1);

            ps = conn.prepareStatement(query);
            if(inputs != null && inputs.length>0) {
                for(int i=0; i<inputs.length; i++) {
                    if(inputs[i]!=null) {
                        inputs[i].set(ps);
                    }else {
                        // Just ignore if the input is null
                    }
                }
            }

            ResultSet rs = ps.executeQuery();
            
            metaData = rs.getMetaData();
            int m_columnCount = metaData.getColumnCount();
            columnNames = new String[m_columnCount];
            // JDBC columns are numbered from 1, so column n+1 goes to columnNames[n].
            for (int n=0; n<m_columnCount; n++){              
              metaData.getColumnName(n + 1);
              columnNames[n] = metaData.getColumnName(n+1);
            }            
            
            rs.close();
        }
        catch(SQLException sqle)
        {
            Logger.log(sqle, 4);
            throw new DataException(sqle);
        }
        finally
        {
            if(ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (SQLException ex)
                {}
            }
            SQLParam.free(inputs);
            if(conn!=null)
                ds.releaseConnection(conn);
        }

        return columnNames;
    }

}
