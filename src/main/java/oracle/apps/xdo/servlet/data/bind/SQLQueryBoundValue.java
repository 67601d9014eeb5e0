/*
 * Runs a SQL query through the data call class named in m_dataCallClassName and returns the
 * resulting DataSet. Callers configure it with the setters first: a data source name, named inputs
 * with fixed values and type codes, an output key and type, and the query text, which is itself
 * resolved through a LogicBoundValue on every call. getValue replaces each ":name" that matches a
 * registered input with a "?" placeholder and builds a matching positional SQLParam. It then hands
 * the data source name, rewritten SQL and parameter array to the call as command parameters "0",
 * "1" and "2". Colons that match no input are copied through unchanged.
 */
package oracle.apps.xdo.servlet.data.bind;

import java.util.Vector;

import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.server.BaseCommand;
import oracle.apps.xdo.servlet.data.server.Command;
import oracle.apps.xdo.servlet.data.server.DataCall;
import oracle.apps.xdo.servlet.data.server.DataCallManager;
import oracle.apps.xdo.servlet.data.server.DataSet;
import oracle.apps.xdo.servlet.data.server.SQLParam;
import oracle.apps.xdo.servlet.data.server.SQLParamBoolean;
import oracle.apps.xdo.servlet.data.server.SQLParamInteger;
import oracle.apps.xdo.servlet.data.server.SQLParamString;

/**
 * A BoundValue that returns the data stored in a data call, where the data call
 * is a SQL Query Call.
 *
 */

public class SQLQueryBoundValue implements BoundValue
{
    /**
     * The call object is looked up by this class name through DataCallManager on each getValue,
     * and no shown setter changes it.
     */
    private String m_dataCallClassName = "oracle.apps.xdo.servlet.data.server.QueryCall";
    private String m_dataSourceName; //  DataSource (connection pool) name.
    /**
     * Kept as a Vector so setInput order is preserved, because the matching loop in getValue uses
     * that order to break ties between names of equal length.
     */
    private Vector m_inputs = new Vector(5); //  Input parameters, excluding output column
                                         //  Each element should be an InputEntry
    private String m_outputKey; //  DataSet key matching with output column name
    private int m_outputType; //  Data type for the output column
    /**
     * Set only by setQueryBinding, and getValue dereferences it with no null check, so
     * setQueryBinding must be called before getValue.
     */
    private LogicBoundValue m_query; //  Within this query, each input parameter is denoted
    //  with format ":parameterName"
    private boolean m_cacheEnabled;
    /**
     * Sent to the data call only when m_cacheEnabled is true; otherwise it has no effect.
     */
    private int m_timeout;

    //  Constructor
    public SQLQueryBoundValue()
    {
    }

    //  Set methods to instruct the query class
    public void setDataSourceName(String dataSourceName)
    {
        m_dataSourceName = dataSourceName;
    }

    /**
     * Each call appends a new entry, even for a name already added. With duplicate names the
     * earlier entry wins, because the loop breaks on the first acceptable match and hasLongerMatch
     * only rejects strictly longer names. The value is wrapped in a StringBoundValue and resolved
     * only when getValue runs.
     */
    public void setInput(String name,
                         String value,
                         int type)
    {
        InputEntry entry = new InputEntry();
        entry.name = name;
        entry.value = new StringBoundValue(value);
        entry.type = type;
        m_inputs.addElement(entry);
    }

    public void setOutput(String name,
                          int type)
    {
        m_outputKey = name;
        m_outputType = type;
    }

    public void setQueryBinding(String query)
    {
        m_query = new LogicBoundValue(query);
    }
    public void setCacheEnabled(boolean cacheEnabled)
    {
        m_cacheEnabled = cacheEnabled;
    }
    public void setTimeout(int timeout)
    {
        m_timeout = timeout;
    }
    public Object getValue(ReportRequest request,
                           ReportContext ctx,
                           int type) throws DataException
    {
        DataCall call = DataCallManager.getDataCall(m_dataCallClassName);
        Command command = new BaseCommand();
        command.setParameter("0", m_dataSourceName);
        if(m_cacheEnabled)
        {
          command.setParameter("cache", new Boolean(true));
          command.setParameter("timeout", new Integer(m_timeout));
        }
        // The query text is resolved per request, so its placeholders can vary with request and
        // ctx.
        String query = (String)m_query.getValue(request, ctx, 30);

        // startIndex is the first character of the query not yet copied into sb, and position is
        // the 1-based index given to the next SQLParam.
        int startIndex = 0;
        int index = -1;
        int position = 1;
        Vector params = new Vector();
        StringBuffer sb = new StringBuffer(query.length());

        // Worked example with inputs "id" and "idx" and query "a=:idx and b=:id". At the colon at
        // index 2, "id" equals its target but is rejected by hasLongerMatch, and "idx" then
        // matches, giving "a=?" with startIndex 6. At the colon at index 13, "id" matches the
        // tail, and the result is "a=? and b=?" with two params. Matching is by prefix only, so
        // with just "id" registered, ":idy" becomes "?y".
        while((index = query.indexOf(':', startIndex)) != -1)
        {
            boolean noMatch = true;
            // Inputs are tried in setInput order, and the longest name equal to the characters
            // after the colon wins, the first in setInput order among names of equal length.
            for(int i = 0; i < m_inputs.size(); i++)
            {
                InputEntry entry = (InputEntry)m_inputs.get(i);
                // When the name would run past the end of the query, the rest of the query is
                // compared instead, and it can only equal the name if it has the same length.
                String target = (index + 1 + entry.name.length() < query.length()) ?
                                                                    query.substring(index + 1, index + 1 + entry.name.length()) :
                                                                    query.substring(index + 1);

                if(!entry.name.equals(target) || hasLongerMatch(query, index, entry.name.length()))
                {
                    continue;
                }
                // The value is always fetched as type 30 whatever entry.type is, and
                // createSQLParam converts it afterwards.
                String dvalue = (String)entry.value.getValue(request, ctx, 30);
                SQLParam param = createSQLParam(position, dvalue, entry.type);
                params.addElement(param);
                sb.append(query.substring(startIndex, index));
                sb.append('?');
                position ++;
                // Skips the colon and the matched name so copying resumes right after the
                // placeholder.
                startIndex = index + 1 + entry.name.length();
                noMatch = false;
                break;
            }
            // no parameter found then copy what ever you have..
            if(noMatch)
            {
                // Copies the text up to and including the unmatched colon, and scanning resumes
                // after it, so a literal colon with no known name behind it stays in the SQL.
                sb.append(query.substring(startIndex, index+1));
                startIndex = index+1;
            }
        }
        // Appends whatever follows the last colon, or the whole query when it has none.
        sb.append(query.substring(startIndex));
        command.setParameter("1", sb.toString());
        command.setParameter("2", (SQLParam [])params.toArray(new SQLParam[]{}));
        command.registerOutData(0, m_outputType, m_outputKey);
        DataSet dataSet = call.execute(command, 0);
        return dataSet;
    }

    /**
     * Returns true if any registered name longer than length also starts right after the colon.
     * startsWith returns false, rather than throwing, when the name would run past the end of the
     * query.
     */
    private boolean hasLongerMatch(String query, int index, int length)
    {
        for(int i = 0; i < m_inputs.size(); i++)
        {
            String name = ((InputEntry)m_inputs.get(i)).name;
            if(name.length() > length && query.startsWith(name, index + 1))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Code 21 parses the value with Integer.parseInt, so a null or non-numeric value throws
     * NumberFormatException out of getValue. Code 10 uses Boolean.parseBoolean, which yields false
     * for anything but "true" in any case, including null. Every other code, 30 included, keeps
     * the string as is.
     */
    private SQLParam createSQLParam(int position, String value, int type)
    {
        SQLParam result;
        switch(type)
        {
        case 21:
            result = new SQLParamInteger(position, Integer.parseInt(value));
            break;
        case 10:
            result = new SQLParamBoolean(position, Boolean.parseBoolean(value));
            break;
        case 30:
        default:
            result = new SQLParamString(position, value);
            break;
        }
        return result;
    }

    private class InputEntry
    {
        public String name;
        public StringBoundValue value;
        public int type;
    }
}
