package oracle.apps.xdo.servlet.data.server;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.report.saw.SawRowSetDataHandler;
import oracle.apps.xdo.service.report.saw.SawUtil;
import oracle.apps.xdo.service.report.saw.SawXMLUtil;
import oracle.apps.xdo.service.report.saw.soap.v3.ReportParams;
import oracle.apps.xdo.service.report.saw.wrapper.SawCatalogService;
import oracle.apps.xdo.service.report.saw.wrapper.SawSessionService;
import oracle.apps.xdo.service.report.saw.wrapper.SawXmlViewService;
import oracle.apps.xdo.service.util.XMLUtil;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.xml.parser.v2.XMLDocument;

/**
 * Data call that obtains the XML data of a SAW report.
 *
 * The <code>SawServiceCall</code> class expects the following parameters
 * for generating a data load command:
 *
 * <p><li> <code>NAME</code> definition: <pre>
 *      "USERNAME" => user name to impersonate on the SAW server
 *      "LOCALE" => user's locale
 *      "REPORT_PATH" => SAW report path
 *      "INPUT" => dynamic input value list
 * </pre>
 */

public class SawServiceCall extends AbstractDataCall{
    /**
     * Parameter names read from the command. "cache" and "timeout" are read by literal name.
     */
    public static final String USERNAME         = "username";
    public static final String LOCALE           = "locale";
    public static final String REPORT_PATH      = "reportPath";
    public static final String INPUT            = "input";
    public static final String DASHBOARD_PROMPTS = "_dashboardexpr";
    public static final String ROW_TAG = "rowTagname";

    /**
    * {@inheritDoc}
    */
    public DataSetKey createKey(Command command) throws DataException{

        // If the cache is not turned on,
        // return early
        Boolean enableCache = null;
        if ((enableCache =
                 (Boolean)command.getParameter("cache")) == null
                     || !enableCache.booleanValue()) {
            return null;
        }

        // The report path, the user name, locale, row tag, prompts and INPUT values form the key,
        // as the fetched data depends on each of them. Only the timeout does not.
        String reportPath       = (String)command.getParameter(REPORT_PATH);
        Hashtable inputParameters   = (Hashtable)command.getParameter(INPUT);


        Vector values = new Vector(15);
        values.addElement(reportPath);
        values.addElement((String)command.getParameter(USERNAME));
        values.addElement((String)command.getParameter(LOCALE));
        values.addElement((String)command.getParameter(ROW_TAG));
        values.addElement((String)command.getParameter(DASHBOARD_PROMPTS));

        // Each input adds its name, its value (or each value of a String[]) and a null end mark, so
        // different inputs never give the same list.
        if (inputParameters != null) {
            for (Enumeration e = inputParameters.keys(); e.hasMoreElements();) {
                Object name = e.nextElement();
                Object value = inputParameters.get(name);
                values.addElement(name);
                values.addAll(Arrays.asList(value instanceof String[] ? (String[])value : new String[] { (String)value }));
                values.addElement(null);
            }
        }
        return new MultiStringKey((String[])values.toArray(new String[0]));

    }

    /**
    * {@inheritDoc}
    */
    public DataSet doFetch(Command command) throws DataException{

        long startTime = System.currentTimeMillis();

        String userName       = (String)command.getParameter(USERNAME);
        String locale            = (String)command.getParameter(LOCALE);
        String reportPath      = (String)command.getParameter(REPORT_PATH);
        String rowTagName      = (String)command.getParameter(ROW_TAG);
        String dashboardPrompts= (String)command.getParameter(DASHBOARD_PROMPTS);
        // A missing or non-Integer timeout becomes 0.
        Object timeOutValue    = command.getParameter("timeout");
        Integer timeOutSec     = timeOutValue instanceof Integer ? 
                                   (Integer)timeOutValue : new Integer(0);
        Hashtable inputParameters = (Hashtable)command.getParameter(INPUT);

        String returnData = null;
        
        // Any exception, including from the SAW services, is logged and wrapped as a
        // DataException.
        try
        {
            DefaultDataSet dataSet = new DefaultDataSet(1);
              
            // The check skips building the log strings when that level is off.
            if ( Logger.isEnabled(1) )
            {
                Logger.log("Making saw call...", 1);
                Logger.log("username: " + userName, 1);
                Logger.log("locale: " + locale, 1);
                Logger.log("reportPath: " + reportPath, 1);
                Logger.log("dashboard prompts: " + dashboardPrompts, 1);
                Logger.log("time out: " + timeOutSec, 1);
            }
            
            returnData =
                getXMLForSawReport(userName, locale, reportPath, 
                                   dashboardPrompts, 
                                   inputParameters, rowTagName, timeOutSec);
                        
            dataSet.set(command.getOutDataPosition(0), command.getOutDataKey(0),
                        returnData);

            long timeSpent = System.currentTimeMillis() - startTime;
            dataSet.setTimestampInMillis(System.currentTimeMillis());
            dataSet.setTimeCostInMillis(timeSpent);
            return dataSet;
        }
        catch (Exception e)
        {
            Logger.log(e, 4);
            throw new DataException(e);
        }
    }


   /*
    * Get XML representing the content of a SAW report.
    *
    */
   public String getXMLForSawReport(String username, String locale, 
       String reportPath, String dashboardPrompts,
       Hashtable userInputValues, 
       String rowTagName, int timeOutSec) throws Exception {
     
     // Order: impersonate, load the report definition, apply values, fetch XML, transform rows,
     // log off, then return the three pooled services.
     SawCatalogService sawCatalogService =
         SawUtil.getPooledSawCatalogService();
     SawSessionService sawSessionService =
         SawUtil.getPooledSawSessionService();
     SawXmlViewService sawXMLViewService =
         SawUtil.getPooledSawXMLViewService();
     
     String sessionID = null;
     try {
       // Impersonate to the given user name supplied by the user.
       sessionID = SawUtil.impersonate(username, locale, sawSessionService);
     
       XMLDocument reportDoc = 
           SawXMLUtil.getSAWReportDocumentFromPath(sawCatalogService, reportPath, 
                                                   sessionID);
     
       // Process the user input value information.
       Logger.log("User input values are: " + userInputValues, 
                  1);
       // The first call returns parameters that the second call then applies to the same document.
       Vector newParameters = SawXMLUtil.applySAWReportValues(reportDoc, 
                                                              userInputValues);

       // Finally apply additional information to the SAW report document.
       SawXMLUtil.applySAWReportValues(reportDoc, newParameters);

       // Get the report XML data.
       Object pars = dashboardPrompts == null ? null : 
                     createParameters(dashboardPrompts);
       // With no dashboard prompts, null is passed instead of report parameters.
       String returnData =
           SawXMLUtil.getSAWReportXMLData(sawXMLViewService, reportDoc, 
                                          pars, sessionID, timeOutSec);
     
       Logger.log("SAW XML Result is: " + returnData, 
                  1);
     
       // Parse and transform the data as desired by the user.
       SawRowSetDataHandler rowSetDataHandler = 
              new SawRowSetDataHandler(rowTagName);
       // The returned string is the handler's transform of the rows named by rowTagName, not the raw
       // SAW XML.
       XMLUtil.parseDataWithSAXParser(returnData, rowSetDataHandler);
       return rowSetDataHandler.getTransformedData();
     }
     finally {
       Logger.log("Log off with session ID: " + sessionID, 
                  1);
       // Logoff happens before the services go back to the pool; both run even when a step above
       // fails.
       try {
         if (sessionID != null) {
           sawSessionService.logoff(sessionID);
         }
       }
       finally {
         // Release the service objects from the service pool.
         SawUtil.releaseFromPool(sawSessionService);
         SawUtil.releaseFromPool(sawCatalogService);
         SawUtil.releaseFromPool(sawXMLViewService);
       }
     }
   }


   /**
    * Builds the report parameters for the configured SAW version.
    *
    * @param expr the dashboard filter expression
    */
   private Object createParameters(String expr){
      // An unset SAW_VERSION means the default. The default builds the v3 ReportParams; any other
      // value builds v4. Both carry one filter expression.
      String version = GlobalContext.getProperty("SAW_VERSION");
      if ( version == null ) {
        version = SawUtil.DEFAULT_SAW_VERSION;
      }
      

      if ( SawUtil.DEFAULT_SAW_VERSION.equals(version) ) {
        ReportParams pars = new ReportParams();
        pars.setFilterExpressions(new String[] { expr });
        return pars;
      }

      oracle.apps.xdo.service.report.saw.soap.v4.ReportParams pars = 
        new oracle.apps.xdo.service.report.saw.soap.v4.ReportParams();
      pars.setFilterExpressions(new String[] { expr });
      return pars;
   }

}
