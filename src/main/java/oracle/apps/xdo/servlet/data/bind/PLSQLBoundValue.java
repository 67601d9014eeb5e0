/*
 * Runs a PL/SQL call through the data-call framework and returns its DataSet. The setters collect
 * a data-source name, a query with optional {$if$} logic, typed input bindings, output
 * registrations and cache settings. getValue resolves the query and inputs for the current request
 * and packs them into a BaseCommand under keys "0", "1" and "2", plus cache options. It registers
 * the outputs and executes the PLSQLCall implementation loaded by class name.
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

public class PLSQLBoundValue implements BoundValue {

    private String m_dataCallClassName =
        "oracle.apps.xdo.servlet.data.server.PLSQLCall";

    private String m_dataSourceName;
    private Vector m_inputs;
    private int m_outputCount = 0;

    /**
     * The three output arrays share this capacity. Index i in each describes the i-th output
     * added, up to m_outputCount.
     */
    private int m_capacity = 5;
    //output columns and output parameters
    private String[] m_outputKeys = new String[m_capacity];
    private int[] m_outputTypes = new int[m_capacity];
    private int[] m_outputPositions = new int[m_capacity];

    private LogicBoundValue m_query;
    private boolean m_cacheEnabled;
    private int m_timeout;

    public PLSQLBoundValue()
    {
        m_inputs = new Vector(5);
    }

    public void setDataSourceName(String dataSourceName)
    {
        m_dataSourceName = dataSourceName;
    }

    /**
     * The value is kept unevaluated. It is resolved and converted according to type only when
     * getValue runs.
     */
    public void setInput(String value, int position, int type)
    {
        InputEntry entry = new InputEntry();

        entry.position = position;
        entry.value = new StringBoundValue(value);
        entry.type = type;
        m_inputs.addElement(entry);
    }

    // for output columns and parameters
    public void setOutput(String name, int position, int type)
    {

        // The capacity doubles when the count passes it. For example, the sixth output grows the
        // arrays from 5 to 10 slots, copying the first five, before slot 5 is filled.
        m_outputCount++;

        if (m_outputCount > m_capacity) {
            m_capacity *= 2;
            String[] newOutputKeys = new String[m_capacity];
            int[] newOutputTypes = new int[m_capacity];
            int[] newOutputPositions = new int[m_capacity];
            System.arraycopy(m_outputKeys, 0, newOutputKeys, 0,
                             m_outputKeys.length);
            System.arraycopy(m_outputTypes, 0, newOutputTypes, 0,
                             m_outputTypes.length);
            System.arraycopy(m_outputPositions, 0, newOutputPositions, 0,
                             m_outputPositions.length);
            m_outputKeys = newOutputKeys;
            m_outputTypes = newOutputTypes;
            m_outputPositions = newOutputPositions;
        }

        // setting output parameter or column
        m_outputPositions[m_outputCount - 1] = position;
        m_outputKeys[m_outputCount - 1] = name;
        m_outputTypes[m_outputCount - 1] = type;

    }

    /**
     * This must run before getValue, which dereferences m_query without a null check.
     */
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


    public Object getValue(ReportRequest request, ReportContext ctx, int type)
        throws DataException {

        DataCall call = DataCallManager.getDataCall(m_dataCallClassName);
        Command command = new BaseCommand();

        //setting datasourcename
        command.setParameter("0", m_dataSourceName);

        //setting caching enabled/disabled, and timeout for the cache
        if (m_cacheEnabled) {
            // The cache and timeout parameters are set only when caching is enabled. Otherwise the
            // command carries neither.
            command.setParameter("cache", new Boolean(true));
            command.setParameter("timeout", new Integer(m_timeout));
        }

        String query =
                (String)m_query.getValue(request, ctx, 30);

        // The query is wrapped in call braces when it lacks them. "call pkg.p(?)" becomes "{call
        // pkg.p(?)}", and a query already in braces is unchanged.
        if (!query.startsWith("{"))
            query = "{" + query;

        if (!query.endsWith("}"))
            query = query + "}";

        // setting query
        command.setParameter("1", query);

        // Slot i matches the i-th setInput call. An entry whose type is not 30, 21 or 10 leaves
        // its slot null.
        SQLParam[] params = new SQLParam[m_inputs.size()];

        // setting input params
        String value;
        InputEntry entry;


        for (int i = 0; i < m_inputs.size(); i++) {
            entry = (InputEntry)m_inputs.get(i);
            value =
                    (String)entry.value.getValue(request, ctx, 30);
            if (entry.type == 30) {
                SQLParam input =
                    new SQLParamString(entry.position, value);
                params[i] = input;
            } else if (entry.type == 21) {
                SQLParam input =
                    new SQLParamInteger(entry.position,
                                        Integer.parseInt(value));
                params[i] = input;
            } else if (entry.type == 10) {
                SQLParam input =
                    new SQLParamBoolean(entry.position,
                                        Boolean.valueOf(value).booleanValue());
                params[i] = input;
            }
        }

        command.setParameter("2", params);


        //setting	 output ones.
        for (int i = 0; i < m_outputCount; i++)
            command.registerOutData(m_outputPositions[i], m_outputTypes[i],
                                    m_outputKeys[i]);

        DataSet dataSet = call.execute(command, 0L);

        return dataSet;

    }

    /**
     * One typed input binding: the parameter position, the unresolved value text and the type code
     * that getValue uses to pick the SQLParam subclass.
     */
    private class InputEntry {
        public int position;
        public StringBoundValue value;
        public int type;
    }

}
