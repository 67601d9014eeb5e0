/*
 * Supplies filtered list-of-values data for a set of report parameters, taken from a report that
 * is fetched through pooled SAW catalog, session and XML view services. registerParameter records
 * each parameter's column name, formula and multi-value flag, and returns an inner BoundValue that
 * calls back into getValueCommon on this shared instance. getValueCommon gathers the request's
 * current values for the registered parameters. When those differ from the ones used at the last
 * successful sync, it calls syncLOVData, which loads or reuses the table data, filters it with
 * those inputs and rebuilds m_nvPairs. Each parameter's array is returned as both labels and
 * values of a ValueSetImpl.
 */
package oracle.apps.xdo.servlet.data.bind;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.report.saw.SawLOVDataHandler;
import oracle.apps.xdo.service.report.saw.SawTableDataHandler;
import oracle.apps.xdo.service.report.saw.SawUtil;
import oracle.apps.xdo.service.report.saw.SawXMLUtil;
import oracle.apps.xdo.service.report.saw.wrapper.SawCatalogService;
import oracle.apps.xdo.service.report.saw.wrapper.SawSessionService;
import oracle.apps.xdo.service.report.saw.wrapper.SawXmlViewService;
import oracle.apps.xdo.service.util.XMLUtil;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.server.ValueSetImpl;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.xml.parser.v2.XMLDocument;

public class SawNVPairBoundValueSet
{

    /**
     * Kept in registration order, and syncLOVData walks it to fill m_nvPairs. The four Hashtables
     * below are all keyed by parameter name.
     */
    protected Vector m_parameterNames;
    /**
     * Maps each parameter name to its String[] of filtered LOV values. It is cleared and refilled
     * on every sync.
     */
    protected Hashtable m_nvPairs;
    protected Hashtable m_isMultiValue;
    protected Hashtable m_columnNameMapping;
    protected Hashtable m_columnFormulaMapping;

    protected String m_reportPath;
    protected String m_locale;

    /**
     * Holds the user inputs used by the last sync. It is null before the first sync and after a
     * failed one, and since containsSameParameters returns false for null, the next getValueCommon
     * syncs again.
     */
    protected Hashtable m_lastReportParameters;
    /**
     * Raw report data from the last load, reused by syncLOVData only when m_cacheLOVData is true.
     */
    protected SawTableDataHandler m_tableDataHandler;
    protected boolean m_cacheLOVData;

    public SawNVPairBoundValueSet(String reportPath, String locale,
                                  boolean cacheLOVData)
    {
        Logger.log("NEW SawNVPairBoundValueSet instance...", 1);
        m_parameterNames = new Vector();

        m_reportPath = reportPath;
        m_locale = locale;

        m_lastReportParameters = null;

        m_nvPairs = new Hashtable();
        m_isMultiValue = new Hashtable();
        m_columnNameMapping = new Hashtable();
        m_columnFormulaMapping = new Hashtable();

        m_tableDataHandler = null;
        m_cacheLOVData = cacheLOVData;

    }

    /**
     * Only request parameters that have a multi-value flag, which means only registered ones, are
     * collected. Multi-value ones are read as arrays and the rest as single strings. A single
     * value of "" or "*", or an array holding just "*", is treated as not supplied and left out,
     * so the map only holds inputs that narrow the lists.
     */
    public Hashtable getSawReportParameters(ReportRequest request)
    {
        Hashtable reportParameters = new Hashtable();

        Logger.log("request hashcode is: " + request.hashCode(), 1);

        Enumeration parameters = request.getParameterNames();
        while (parameters.hasMoreElements())
        {
            String parameter = (String)parameters.nextElement();
            // The column name is used only in the log message below.
            String columnName = (String)m_columnNameMapping.get(parameter);
            Boolean isMultiValue =
                    (Boolean)m_isMultiValue.get(parameter);

            if (isMultiValue != null)
            {
                Logger.log("parameter is: " + parameter, 1);

                Object value = null;

                if (isMultiValue.booleanValue())
                {
                    value = request.getParameterValues(parameter);
                }
                else
                {
                    value = request.getParameter(parameter);
                }

                if (value != null && value instanceof String)
                {
                    if (((String)value).equals("") ||
                        ((String)value).equals("*"))
                    {
                        value = null;
                    }
                }
                else if (value != null && value instanceof String[])
                {
                    String[] array_Values = (String[])value;

                    Logger.log("Selected values size is: " +
                                       array_Values.length, 1);

                    for (int i = 0; i < array_Values.length; i++)
                    {
                        Logger.log("Selected value is: " + array_Values[i],
                                   1);
                    }

                    if (array_Values.length == 1)
                    {
                        if (array_Values[0].equals("*"))
                        {
                            value = null;
                        }
                    }
                }

                if (value != null)
                {
                    Logger.log("set saw parameter value: " + columnName +
                               ", " + value, 1);
                    reportParameters.put(parameter, value);
                }
            }
        }

        return reportParameters;
    }

    /**
     * The returned BoundValue holds only the parameter name, and all mapping state stays in this
     * set, so every parameter registered on one instance shares the same sync and cache.
     */
    public BoundValue registerParameter(String paramName, String columnName,
                                        String columnFormula,
                                        boolean isMultiValue)
    {
        m_parameterNames.addElement(paramName);

        m_isMultiValue.put(paramName, new Boolean(isMultiValue));
        m_columnNameMapping.put(paramName, columnName);
        m_columnFormulaMapping.put(paramName, columnFormula);
        return new SawNVPairBoundValue(paramName);
    }

    /**
     * Returns false if either map is null or the sizes differ. Otherwise every new key must exist
     * in the old map with an equal value, and equal sizes then imply equal key sets.
     */
    public boolean containsSameParameters(Hashtable newParameters,
                                          Hashtable oldParameters)
    {
        if (oldParameters == null || newParameters == null)
        {
            return false;
        }
        if (newParameters.size() != oldParameters.size())
        {
            return false;
        }

        Enumeration keys = newParameters.keys();

        while (keys.hasMoreElements())
        {
            String parameterName = (String)keys.nextElement();

            Object newValue = newParameters.get(parameterName);
            Object oldValue = oldParameters.get(parameterName);

            if (oldValue == null)
            {
                return false;
            }

            // Wrapping each value in a one-element array lets deepEquals compare String and
            // String[] values by content. For example, {"a","b"} equals {"a","b"}, while "a" does
            // not equal {"a"}.
            if (!Arrays.deepEquals(new Object[] { newValue }, new Object[] { oldValue }))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Signs on as the current GlobalUser principal, loads the report document from m_reportPath,
     * fetches its XML data, and parses it into a new table handler. The field is assigned only
     * after parsing succeeds, so a failure leaves the previous handler in place.
     */
    public void loadFreshLOVData() throws Exception
    {
        SawTableDataHandler tableDataHandler = new SawTableDataHandler(false);

        // set up XMLViewService, SessionService, and CatalogService to work with
        SawXmlViewService sawXMLViewService =
            SawUtil.getPooledSawXMLViewService();
        SawSessionService sawSessionService =
            SawUtil.getPooledSawSessionService();
        SawCatalogService sawCatalogService =
            SawUtil.getPooledSawCatalogService();

        String sessionID = null;
        String lovData = null;
        try
        {
            String username = ((XDOPrincipal)GlobalUser.get()).getName();

            sessionID =
                SawUtil.impersonate(username, m_locale, sawSessionService);

            XMLDocument reportDoc =
                SawXMLUtil.getSAWReportDocumentFromPath(sawCatalogService,
                                                        m_reportPath, sessionID);

            lovData =
                SawXMLUtil.getSAWReportXMLData(sawXMLViewService, reportDoc,
                                               sessionID);
        }
        finally
        {
            // The nested finally returns all three services to the pool even if logoff throws.
            try
            {
                // Must be called to release connection back to application server
                if (sessionID != null)
                {
                    sawSessionService.logoff(sessionID);
                }
            }
            finally
            {
                SawUtil.releaseFromPool(sawSessionService);
                SawUtil.releaseFromPool(sawCatalogService);
                SawUtil.releaseFromPool(sawXMLViewService);
            }
        }

        // Parsing runs after the services are released, because lovData is already held as a
        // string.
        XMLUtil.parseDataWithSAXParser(lovData, tableDataHandler);
        m_tableDataHandler = tableDataHandler;
    }

    public void syncLOVData() throws DataException
    {
        Logger.log("SawNVPairBoundValueSet syncLOVData called with instance: " +
                   hashCode(), 4);

        try
        {
            // Cached data is reused only when caching is on and an earlier load succeeded;
            // otherwise the report is fetched again on every sync.
            if (m_cacheLOVData && m_tableDataHandler != null)
            {
                Logger.log("using cached lov data handler", 1);
            }
            else
            {
                Logger.log("refreshing LOV Data", 1);
                loadFreshLOVData();
            }

            SawLOVDataHandler lovDataHandler = new SawLOVDataHandler();
            lovDataHandler.setTableDataHandler(m_tableDataHandler);
            lovDataHandler.setParameterNames(m_parameterNames);
            lovDataHandler.setColumnNameMapping(m_columnNameMapping);
            lovDataHandler.setColumnFormulaMapping(m_columnFormulaMapping);
            // Passes the inputs from the latest request so that resolveLOVValues can filter each
            // column's values by the other selections.
            lovDataHandler.setUserInputParameters(m_lastReportParameters);
            lovDataHandler.resolveLOVValues();

            // Cleared only after resolveLOVValues has returned, so a failure before this point
            // leaves the previous pairs in place.
            m_nvPairs.clear();
            for (int i = 0; i < m_parameterNames.size(); i++)
            {
                String parameter = (String)m_parameterNames.elementAt(i);
                String columnFormula =
                    (String)m_columnFormulaMapping.get(parameter);

                Logger.log("Set LOV Values for: " + parameter, 1);
                Logger.log("column formula: '" + columnFormula + "'",
                           1);
                Vector lovValues =
                    lovDataHandler.getFilteredDataForColumn(columnFormula);
                Logger.log("lov values count: " + lovValues.size(),
                           1);

                String[] valuesArray = new String[lovValues.size()];
                lovValues.toArray(valuesArray);

                m_nvPairs.put(parameter, valuesArray);
            }
        }
        catch (Exception e)
        {
            Logger.log("SawNVPairBoundValueSet SyncLOVData Error: " +
                       e.getMessage(), 1);
            Logger.log(e);
            throw new DataException(e);
        }
    }

    /**
     * Syncs only when the request's inputs differ from the last synced set, so repeated calls for
     * several parameters with the same request share one sync.
     */
    public Object getValueCommon(String parameterName,
                                 ReportRequest request, ReportContext ctx,
                                 int type) throws DataException
    {
        Hashtable newParameters = getSawReportParameters(request);

        if (!containsSameParameters(newParameters, m_lastReportParameters))
        {
            // Stored before the sync because syncLOVData reads it to filter the lists. It is reset
            // to null on failure so that the next call retries instead of treating the failed
            // inputs as current.
            m_lastReportParameters = newParameters;
            try
            {
                syncLOVData();
            }
            catch (DataException e)
            {
                m_lastReportParameters = null;
                throw e;
            }
        }

        Logger.log("SawNVPairBoundValueSet getValue called!!!!", 1);

        if (type == 40)
        {
            // values is null for a name that was never registered, and it is then passed as is to
            // both setters.
            String[] values = (String[])m_nvPairs.get(parameterName);
            ValueSetImpl valueSet = new ValueSetImpl();
            valueSet.setLabels(values);
            valueSet.setValues(values);

            return valueSet;
        }
        else
        {
            // Every type other than 40 is rejected.
            throw new DataException("Invalid data type requested.");
        }
    }

    class SawNVPairBoundValue implements BoundValue
    {
        protected String m_parameterName;

        public SawNVPairBoundValue(String parameterName)
        {
            m_parameterName = parameterName;
        }

        public Object getValue(ReportRequest request, ReportContext ctx,
                               int type) throws DataException
        {
            // The principal from GlobalUser must be an XDOPrincipal or the cast fails. It is used
            // here only for logging.
            XDOPrincipal principalUser = (XDOPrincipal)GlobalUser.get();

            Logger.log("SawNVPairBoundValueSet user: " +
                       principalUser.getName(), 1);

            return getValueCommon(m_parameterName, request, ctx, type);
        }
    }

}
