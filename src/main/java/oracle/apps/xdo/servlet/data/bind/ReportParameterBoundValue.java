package oracle.apps.xdo.servlet.data.bind;

import java.util.ArrayList;

import oracle.apps.xdo.servlet.ParameterDefinition;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.SelectParameterDefinition;
import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.DataException;

/**
 * Resolves one request parameter as a String (type 30) or String[] (type 32). If the request has
 * no usable value, it falls back to the configured default. If there is no default either, it
 * falls back to the first value of a select parameter's list.
 */
public class ReportParameterBoundValue implements BoundValue
{
    //  This class is used to return value of a specific user input parameter, or default
    //  value of this parameter in case the user input is not found.
    //  If the user input does not exist and default value is not specified, the first
    //  value in the value list of the parameter will be used if the parameter is of
    //  the select type.
    protected String m_paramName; //  Input parameter name
    protected String m_defaultValue; //  Default value if user input does not exist. It can be null.
    //  Further, if the 'csv' is true, then this defaultValue can be a comma separated list.
    protected boolean m_csv; //  Whether to treat the parameter value as a comma separated list.
    protected StringArrayBoundValue m_defaultValueInArray; //  If the default value can be treated as a array, this member should be not null;
    /**
     * Set only by the three-argument constructor when csv is true and the default is non-null. It
     * holds the trimmed, non-blank items, e.g. " a, ,b " gives {"a","b"}.
     */
    protected String [] m_defaultCSV;

    public ReportParameterBoundValue (String paramName, String defaultValue)
    {
        m_paramName = paramName;
        m_defaultValue = defaultValue;
        if(m_defaultValue != null)
        {
            //  This constructor should only be called for string parameters. The
            //  default value possibly can be treated as an array of values.
            //  Therefore we create the following BoundValue.
            m_defaultValueInArray = new StringArrayBoundValue(m_defaultValue);
        }
    }

    public ReportParameterBoundValue(String paramName,
                                     String defaultValue,
                                     boolean csv)
    {
        //  This constructor is one for the input parameter could be CSV parameter, i.e, multiple
        //  values are all put into one parameter, but are separated by comma character.
        this(paramName,defaultValue);
        m_csv = csv;
        //  If this is CSV parameter, and the defaultValue can possibly be a CSV value as well,
        //  in this case we need to parse and set the m_defaultCSV.
        if(m_csv && defaultValue != null)
        {
            // split drops trailing empty strings and the loop drops blank middle items. So "a,,b,"
            // yields {"a","b"}, and "," yields an empty array rather than null.
            String [] defaultsCSV = defaultValue.trim().split(",");
            ArrayList l = new ArrayList(defaultsCSV.length);
            for(int i = 0; i < defaultsCSV.length; i++)
            {
                if(defaultsCSV[i] != null && defaultsCSV[i].trim().length() > 0)
                {
                    l.add(defaultsCSV[i].trim());
                }
            }
            m_defaultCSV = (String [])l.toArray(new String[]{});
        }
    }

    public Object getValue(ReportRequest request,
                           ReportContext ctx,
                           int type) throws DataException
    {
        // Only types 30 and 32 are served; any other type raises DataException.
        if(type == 30)
        {
            return getString(request, ctx);
        }
        else if(type == 32)
        {
            return getStringArray(request, ctx);
        }
        else
        {
            throw new DataException("Requested data type does not match with existing data type");
        }
    }

    protected String getString(ReportRequest request,
                               ReportContext ctx) throws DataException
    {
        if(request != null)
        {
            //  It is possible that the input parameter values are treated as array.
            //  If that is the case, multiple values of the parameters from the
            //  request can be concatenated into a comma delimited string, and
            //  then this parameter can be used as a string.
            String [] values = request.getParameterValues(m_paramName);
            // A single value is re-read with getParameter and trimmed, and falls to the default if
            // that returns null. Several values are joined untrimmed, e.g. {"a "," b"} gives "a ,
            // b".
            if(values != null && values.length == 1)
            {
                String value = request.getParameter(m_paramName);
                if(value != null)
                {
                    String s = null;
                    s = value;
                    return s.trim();
                }
            }
            else if(values != null && values.length > 0)
            {
                StringBuffer sb = new StringBuffer();
                for(int i = 0; i < values.length; i++)
                {
                    sb.append(values[i]);
                    sb.append(",");
                }
                // Always true here, since every iteration appended a comma; removing the last one
                // turns {"a","b"} into "a,b".
                if(sb.length() > 0)
                {
                    sb.deleteCharAt(sb.length() - 1);
                }

                return sb.toString();
            }
        }
        return getDefaultString(request, ctx);
    }

    protected String getDefaultString(ReportRequest request,
                                      ReportContext ctx) throws DataException
    {
        // The default is returned exactly as given, untrimmed and unsplit, whatever m_csv is.
        if(m_defaultValue != null)
        {
            //  In the case the default value is specified, then it is that value that
            //  is going to be used, and one thing to note is that this value could possibly
            //  be a comma separated list, e.g. item[0]=valueA, item[1]=valueB
            return m_defaultValue;
        }
        return getFirstInLOV(request, ctx);
    }

    protected String [] getStringArray(ReportRequest request,
                                       ReportContext ctx) throws DataException
    {
        if(request != null)
        {
            // In CSV mode only the first value of the parameter is split. A blank or absent value
            // returns m_defaultCSV directly, which is null without a default, and the list of
            // values is never consulted.
            if(m_csv)
            {
                String value = request.getParameter(m_paramName);
                if(value != null && value.trim().length()> 0)
                {
                    // e.g. " x, ,y " yields {"x","y"}; a value made only of commas yields an empty
                    // array.
                    String [] values = value.trim().split(",");
                    ArrayList l = new ArrayList(values.length);
                    for(int i = 0; i < values.length; i++)
                    {
                        if(values[i] != null && values[i].trim().length() > 0)
                        {
                            l.add(values[i].trim());
                        }
                    }
                    return (String [])l.toArray(new String[]{});
                }
                else
                {
                    return m_defaultCSV;
                }
            }
            else
            {
                String [] values = request.getParameterValues(m_paramName);
                if(values != null && values.length > 0)
                {
                    //  m_paramName is found in the request and there is one or more parameters in the
                    //  parameter value array.
                    return values;
                }
            }
        }
        // Reached when request is null, or in non-CSV mode when the parameter is absent or has no
        // values.
        return getDefaultStringArray(request, ctx);
    }

    protected String [] getDefaultStringArray(ReportRequest request,
                                              ReportContext ctx) throws DataException
    {
        if(m_defaultValueInArray != null)
        {
            //  In the case the default value is specified, then it is that value that
            //  is going to be used.
            return m_defaultValueInArray.getStringArray(request, ctx);

        }
        //  In the case the default array of value is not found, use the first value in the LOV
        String defaultValue = getFirstInLOV(request, ctx);
        // Returns null rather than an empty array when no value can be resolved.
        if(defaultValue == null)
        {
            //  The first LOV value is not found, no need to construct an array of string.
            return null;
        }
        return new String[]{defaultValue};
    }

    protected String getFirstInLOV(ReportRequest request,
                                   ReportContext ctx) throws DataException
    {
        //  The first value in the value list will be used when the specified parameter should
        //  be of the select type.
        ParameterDefinition pd = ctx.getParameterDefinition(m_paramName);
        if(pd != null && pd instanceof SelectParameterDefinition)
        {
            SelectParameterDefinition spd = (SelectParameterDefinition)pd;
            // A select parameter offering "All" yields "*" before its value list is read, so the
            // list is not fetched.
            if(spd.hasAll())
            {
                //  In case the parameter has selection "All", then "*" return
                return "*";
            }
            String [] values = spd.getValues(request, ctx);
            if(values != null && values.length > 0)
            {
                //  Return the first value in the array
                return values[0];
            }
        }
        return null;
    }

}
