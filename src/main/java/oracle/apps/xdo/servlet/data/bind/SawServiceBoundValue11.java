/*
 * Runs a SAW service data call for one report and returns the call's output as a string. The
 * setters record the report path, locale, timeout, output key, and the named inputs with their
 * multi-value flags. getValue resolves each input against the request and drops empty results and
 * a lone "*". It puts the rest in an "input" map on the command, together with the current user
 * name, locale, report path, an optional row tag name and the decoded "_dashboardexpr" request
 * parameter.
 */
package oracle.apps.xdo.servlet.data.bind;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.server.BaseCommand;
import oracle.apps.xdo.servlet.data.server.Command;
import oracle.apps.xdo.servlet.data.server.DataCall;
import oracle.apps.xdo.servlet.data.server.DataCallManager;
import oracle.apps.xdo.servlet.data.server.DataSet;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.util.XMLUtils;

public class SawServiceBoundValue11 implements BoundValue
{
    /**
     * Used only when the request attribute "_xrowtagchange" is "true", to build the row tag name.
     */
    private String m_dataSetId; //  Data set id, used to build the row tag name
    private String m_dataCallClassName = "oracle.apps.xdo.servlet.data.server.SawServiceCall";
    private String m_reportPath;
    private String m_locale;
    /**
     * Hashtable iteration order is not setInput order, which does not matter because getValue
     * copies the inputs into another map.
     */
    private Hashtable<String, StringBoundValue> m_inputs = new Hashtable<String, StringBoundValue>(5); //  Input report parameter names and values
    private Hashtable<String, Boolean> m_isMultiValue = new Hashtable<String, Boolean>(5);
    private String m_outputKey; //  DataSet key matching with output column name
    private int m_outputType; //  Data type for the output column
    private int m_timeout;

    //  Constructor
    public SawServiceBoundValue11(String dataSetId)
    {
        m_dataSetId = dataSetId;
    }

    /**
     * A null value is ignored, so that name never reaches the command. A repeated name replaces
     * the earlier value and flag. Both maps are written together, so each key in m_inputs has a
     * flag in m_isMultiValue, which getValue needs because it unboxes the flag without a null
     * check.
     */
    public void setInput(String name, String value, boolean isMultiValue)
    {
        Logger.log("SawServiceBoundValue11 setInput: " + name + " = " +
                   value, 1);

        if (value != null)
        {
            StringBoundValue bv = new StringBoundValue(value);
            m_inputs.put(name, bv);
            m_isMultiValue.put(name, new Boolean(isMultiValue));
        }
    }

    public void setOutput(String name,
                          int type)
    {
        m_outputKey = name;
        m_outputType = type;
    }

    public void setReportPath(String reportPath)
    {
        m_reportPath = reportPath;
    }

    public void setLocale(String locale)
    {
        m_locale = locale;
    }

    public void setTimeOut(int timeOutSec)
    {
        m_timeout = timeOutSec;
    }

    public Object getValue(ReportRequest request,
                           ReportContext ctx,
                           int type) throws DataException
    {
        // The principal from GlobalUser must be an XDOPrincipal, and its name is sent as the
        // command's "username".
        String username = ((XDOPrincipal)GlobalUser.get()).getName();

        Logger.log("SawServiceBoundValue creating SAW Call...", 1);
        Logger.log("username: " + username, 1);
        Logger.log("locale: " + m_locale, 1);
        Logger.log("reportPath: " + m_reportPath, 1);

        DataCall call = DataCallManager.getDataCall(m_dataCallClassName);
        Command command = new BaseCommand();
        command.setParameter("username", username);
        command.setParameter("locale", m_locale);
        command.setParameter("reportPath", m_reportPath);
        // The row tag is the upper-cased data set id, passed through XMLUtils.escapeElementName,
        // with "_ROW" appended.
        if ("true".equals(request.getAttribute("_xrowtagchange")) &&
            m_dataSetId != null)
        {
            command.setParameter("rowTagname",
                                 XMLUtils.escapeElementName(m_dataSetId.toUpperCase()) +
                                 "_ROW");
        }

        //  Hashtable to keep input report parameter names and values
        Hashtable<String, Object> inputs =
            new Hashtable<String, Object>(m_inputs.size());

        Enumeration<String> inputKeys = m_inputs.keys();
        while (inputKeys.hasMoreElements())
        {
            String inputKey = inputKeys.nextElement();
            StringBoundValue sbv = m_inputs.get(inputKey);

            // Multi-value inputs are fetched as type 32 and the rest as type 30.
            int dataType = 30;
            if (m_isMultiValue.get(inputKey).booleanValue())
            {
                dataType = 32;
            }

            Object newValue = sbv.getValue(request, ctx, dataType);

            // A single-string result is dropped only when it is empty; a "*" string is kept. For
            // arrays, only an array holding just "*" is dropped.
            if (newValue != null && newValue instanceof String)
            {
                if (newValue.equals(""))
                {
                    newValue = null;
                }
            }
            else if (newValue != null && newValue instanceof String[])
            {

                String[] array_Values = (String[])newValue;

                Logger.log("Selected values size is: " + array_Values.length,
                           1);

                for (int i = 0; i < array_Values.length; i++)
                {
                    Logger.log("Selected value is: " + array_Values[i],
                               1);
                }

                if (array_Values.length == 1)
                {
                    if (array_Values[0].equals("*"))
                    {
                        newValue = null;
                    }
                }
            }
            if (newValue != null)
            {
                inputs.put(inputKey, newValue);
            }
        }
        // The trimmed expression is URL-decoded as UTF-8. If the encoding is reported as
        // unsupported, the raw, untrimmed value is sent instead.
        String expr = request.getParameter("_dashboardexpr");
        if (expr != null && expr.trim().length() > 0)
        {
            Logger.log("_dashboardexpr = " + expr, 1);
            String dec = expr;
            try
            {
                dec = URLDecoder.decode(expr.trim(), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                Logger.log(e, 4);
            }
            command.setParameter("_dashboardexpr", dec);
            
        }

        // The map can be empty when every input resolved to null, "" or a lone "*".
        command.setParameter("input", inputs);

        command.setParameter("timeout", new Integer(m_timeout));
        // The output is registered at index 0 with type 30, and dataSet.getString(0) below reads
        // it back from that same index.
        command.registerOutData(0, 30, m_outputKey);
        DataSet dataSet = call.execute(command, 0);

        //  The data is returned in a string DataSet.
        return dataSet.getString(0);
    }
}
