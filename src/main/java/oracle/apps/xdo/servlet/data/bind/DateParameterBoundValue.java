package oracle.apps.xdo.servlet.data.bind;

import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.DataException;

/**
 * A DateParameterBoundValue provides the <code>Date</code> datatype to a
 * report. Here, the default value may be a date function expression enclosed
 * in {$ and $}.
 *
 * @see oracle.apps.xdo.servlet.data.bind.DateFunction
 */
public class DateParameterBoundValue extends ReportParameterBoundValue
{
    /**
     * Set only when the default value is wrapped in {$ and $}. Otherwise it stays null and the
     * superclass default applies.
     */
    protected DateFunction m_df;

    /**
     * Creates a DateParameterBoundValue.
     *
     * @param parameterName a parameter name
     * @param defaultValue a default value
     * @param pattern a date format pattern
     */
    public DateParameterBoundValue(String parameterName, String defaultValue, String pattern)
    {
        super(parameterName, defaultValue);

        if (defaultValue != null)
        {
            defaultValue = defaultValue.trim();

            // The markers are checked after trimming, so " {$SYSDATE()+1$} " passes "SYSDATE()+1"
            // together with the pattern.
            if (defaultValue.startsWith("{$") && defaultValue.endsWith("$}"))
            {
                m_df = new DateFunction(defaultValue.substring("{$".length(),
                            (defaultValue.length() - "$}".length())), pattern);
            }
        }
    }

    /**
     * Obtains a default string value.
     *
     * @param request a report request
     * @param ctx a report context
     * @return a default string value
     * @throws DataException thrown if this bound value fails
     */
    @Override
    protected String getDefaultString(ReportRequest request, ReportContext ctx)
        throws DataException
    {
        if (m_df != null)
        {
            // The function is evaluated on every call, so the date follows the current day.
            return m_df.getValue();
        }
        else
        {
            return super.getDefaultString(request, ctx);
        }
    }

    /**
     * Obtains default string values.
     *
     * @param request a report request
     * @param ctx a report context
     * @return default string values
     * @throws DataException thrown if this bound value fails
     */
    @Override
    protected String[] getDefaultStringArray(ReportRequest request, ReportContext ctx)
        throws DataException
    {
        if (m_df != null)
        {
            // A date function always yields exactly one default value.
            return new String[] { m_df.getValue() };
        }
        else
        {
            return super.getDefaultStringArray(request, ctx);
        }
    }
}
