/*
 * Builds report parameters and a service data binding for a worksheet, using the Discoverer
 * web-service model classes. createDiscoDataSet gets a session key for the current user and reads
 * the worksheet's parameter metadata. For each parameter it registers a text input or a select
 * parameter on the report context, then ties the service input to that report parameter through a
 * ${...} placeholder. All list-of-values parameters in one call share a value set that is created
 * when first needed. The service bound value is stored under the data set id, and sessions that
 * are not HTTP sessions are logged out afterwards.
 */
package oracle.apps.xdo.servlet.definition.v11;

import java.net.URLEncoder;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.report.disco.DiscoUtil;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ConnectionKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_Parameter;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterValue;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_SessionKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_WorkbookKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_WorksheetKey;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.SelectParameterDefinitionV11;
import oracle.apps.xdo.servlet.TextInputParameterDefinition;
import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.bind.DiscoNVPairBoundValueSet;
import oracle.apps.xdo.servlet.data.bind.DiscoServiceBoundValue11;
import oracle.apps.xdo.servlet.data.bind.ReportParameterBoundValue;
import oracle.apps.xdo.servlet.security.XDOPrincipal;

public class DiscoDataSetUtil {

    /**
     * worksheetPath is used both to build the connection, workbook and worksheet keys and as the
     * report path of the service binding. cacheLOVData goes only to the shared value set, and
     * cacheData goes only to the service binding. Any failure is rethrown once the finally block
     * has run.
     */
    public static void createDiscoDataSet(Report r, String worksheetPath,
                                   boolean cacheLOVData,
                                   String m_dataSetId, boolean cacheData) throws Exception  
    {
        // One fixed locale is used for both the service binding and the value set.
        String locale = "en-US";
        // A null principal fails with NullPointerException on getName, and a principal of another
        // class fails with ClassCastException.
        XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
        String userName = user.getName();
        Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey = null;
        // The HTTP_PRINCIPAL property decides whether the session key is kept on the principal for
        // reuse or is used for this call only and logged out in the finally block.
        boolean isHTTP = (user.getProperty("HTTP_PRINCIPAL") != null);
        try {
            if(isHTTP) {
                String existingDiscoSession = user.getProperty(DiscoUtil.DISCO_SESSION_KEY);
                sessionKey = DiscoUtil.getValidSessionKey(userName, existingDiscoSession);
                // The key is written back only when none was stored or a different key came back,
                // so the next call passes the current key as the existing session.
                if((existingDiscoSession == null) || (!sessionKey.getKey().equals(existingDiscoSession))) {
                    user.setProperty(DiscoUtil.DISCO_SESSION_KEY,sessionKey.getKey());
                }
            }else {
                // No existing session is passed here, and this session is logged out in the
                // finally block.
                sessionKey = DiscoUtil.getValidSessionKey(userName, null);
            }
            Logger.log("DiscoDataSetUtil got sessionKey: " + sessionKey,1); 
            Oracle_discoverer_applications_ws_model_bean_ConnectionKey connectionKey = 
                  DiscoUtil.getConnectionKey(worksheetPath);

            DiscoServiceBoundValue11 sv = new DiscoServiceBoundValue11();
            sv.setLocale(locale);
            sv.setReportPath(worksheetPath);
            sv.setCacheEnabled(cacheData);
            DiscoNVPairBoundValueSet valueSet = null; 
            
            
            Logger.log("Disco Report Service: Worksheet with key: " + 
                                 worksheetPath,1);
            // The workbook path drops its first character only when it is longer than one
            // character. For example, "/Sales" becomes "Sales", while "/" is kept as it is.
            String workbookPath = DiscoUtil.getParentPath(worksheetPath);
            if(workbookPath.length() >1) {
                workbookPath = workbookPath.substring(1);
            }
            String worksheetKeyString =  DiscoUtil.getWorksheetOnlyPath(worksheetPath);
            // The connection key, workbook key and worksheet key are nested in that order to form
            // the key that the metadata lookup needs.
            Oracle_discoverer_applications_ws_model_bean_WorkbookKey wbKey = 
                       new Oracle_discoverer_applications_ws_model_bean_WorkbookKey(connectionKey, workbookPath);
            Oracle_discoverer_applications_ws_model_bean_WorksheetKey worksheetKey = 
              new Oracle_discoverer_applications_ws_model_bean_WorksheetKey(wbKey, worksheetKeyString);
            Oracle_discoverer_applications_ws_model_bean_Parameter[] parameters = 
                DiscoUtil.getParameterMetadata(sessionKey, worksheetKey);
            Logger.log("DiscoDataSetUtil number parameters found: " + parameters.length,
                       1);
            for (int i = 0; i < parameters.length; i++) {
                Oracle_discoverer_applications_ws_model_bean_Parameter parameter = 
                    parameters[i];
                String name = parameter.getName().getName();
                String prompt = parameter.getPrompt().getPrompt();
                String type = parameter.getType().getType();
                Oracle_discoverer_applications_ws_model_bean_ParameterValue[] defaultValues = 
                            parameter.getValues();
                Oracle_discoverer_applications_ws_model_bean_ParameterKey paramKey = 
                           parameter.getKey();
                // The default stays the empty string when the parameter has no values.
                String defaultValue="";
                boolean isLOV = (parameter.getProperty()).isLov();
                boolean isMultiValue = (parameter.getProperty()).isMultiValued();
                boolean isOptional = (parameter.getProperty()).isOptional();
                Logger.log("DiscoDataSetUtil Got parameter: " + name,1);
                Logger.log("name: " + name,1);
                Logger.log("prompt: " + prompt,1);
                Logger.log("key: " + paramKey.getKey(),1);
                Logger.log("type: " + type,1);
                Logger.log("isLOV: " + isLOV,1);
                Logger.log("isMultiValue: " + isMultiValue,1);
                Logger.log("isOptional: " + isOptional,1);
                
                    if (defaultValues != null && defaultValues.length > 0) {

                        for (int j = 0; j < defaultValues.length; j++) {
                            // The descriptor key takes precedence, and the raw value is used only
                            // when the descriptor key is null.
                            String currDefaultValue = 
                                                      defaultValues[j].getDescriptorKey();
                            if (currDefaultValue == null) {
                                currDefaultValue = defaultValues[j].getValue();
                                
                            }   
                            // When there are several values, each one is quoted and they are
                            // joined with commas; a single value is used without quotes. For
                            // example, the values a and b"c give "a",'b"c'.
                            if (defaultValues.length > 1) {

                                if (j > 0) {
                                    defaultValue = defaultValue + ",";
                                }

                                char quote = '\"';
                                // A value is wrapped in single quotes only when it contains a
                                // double quote and no single quote. A value that contains both
                                // kinds of quote stays in double quotes.
                                if (currDefaultValue.indexOf('\"') >= 0 && currDefaultValue.indexOf('\'') < 0) {
                                    quote = '\'';
                                }
                                defaultValue = 
                                        defaultValue + quote + currDefaultValue + quote;
                            } else {
                                defaultValue = currDefaultValue;
                            }
                        }
                       Logger.log("defaultValue is: " + defaultValue,1);

                    }
                   // A parameter that is not a list of values becomes a text input. Its name is
                   // URL-encoded into the report parameter name, so "Region Name" becomes
                   // disco.param.Region+Name.
                   if (!isLOV) { 
                        String xdoParamName = 
                        "disco.param." + URLEncoder.encode(name, "UTF-8");
                        Logger.log("DiscoDataSetUtil creating input parameter: " + name,1);
                        // The input is visible, and it is given no data type and no size.
                        createInputParameter(r, 
                                             xdoParamName, 
                                             defaultValue, 
                                             null, "true", prompt, null, isMultiValue);

                        Logger.log("DiscoDataSetUtil set input for DiscoServiceBoundValue11: " + 
                                                      name,
                                                      1);
                        // The ${...} placeholder makes the service input take the value of the
                        // report parameter of that name.
                        sv.setInput(name, "${" + xdoParamName + "}", isMultiValue);
                   } else{
                        Logger.log("new combo box parameter",1);
                        String xdoParamName = 
                        "disco.param." + URLEncoder.encode(name, "UTF-8");
                        // The value set id is built from the name without encoding, unlike
                        // xdoParamName.
                        String valueSetID = "disco.valueset." + name;
                        Logger.log("DiscoDataSetUtil creating select parameter: " + name,1);      
                        // One value set is created per call and is shared by every list-of-values
                        // parameter of this worksheet.
                        if(valueSet == null) {
                         valueSet = new DiscoNVPairBoundValueSet(worksheetPath, locale, cacheLOVData);
                        }
                        registerParameterForValueSet(r, valueSetID, valueSet, xdoParamName, name, 
                                                     isMultiValue, isOptional, paramKey);
                        Logger.log("Create select parameter 2",1);                
                        // The select allows several values exactly when the parameter is
                        // multi-valued. It has no "All" option, does not submit on change, and is
                        // visible.
                        createSelectParameter(r, xdoParamName, 
                                                       defaultValue, null, 
                                                       valueSetID, 
                                                       Boolean.toString(isMultiValue), "false", 
                                                       "false", "true", prompt);
                        Logger.log("DiscoDataSetUtil set input for DiscoServiceBoundValue11: " + 
                           name,
                           1);                                                       
                       sv.setInput(name, "${" + xdoParamName + "}", isMultiValue);                                          
                   }
                 
               
            } // for param
            // The report reads this service binding under the data set id.
            r.getReportContext().setBoundValue(m_dataSetId, sv);
            r.getReportContext().setCacheable(false); 
        } //try
        catch (Exception e)
        {
            // The exception is rethrown unchanged, and the finally block still runs first.
            throw e;
        }
        finally{
            try{
                // Only sessions that are not HTTP sessions are logged out, because HTTP sessions
                // stay stored on the principal. A logout failure is swallowed so that it cannot
                // replace the result or the original exception.
                if((!isHTTP) && (sessionKey != null)){
                    DiscoUtil.logout(sessionKey);
                }
            }catch (Exception ie){
                //ignore logout failure
            }
        }
    }
    
    /**
     * The parameter's name, column, multi-value and optional flags and its key are registered with
     * the shared value set. The bound value that comes back is stored on the report context as the
     * value set with id valueSetID.
     */
    public static void registerParameterForValueSet(Report r,
                                           String valueSetID,
                                           DiscoNVPairBoundValueSet valueSet,
                                           String parameterName,String columnName,boolean isMultiValue,
                                            boolean isOptional,
                                           Oracle_discoverer_applications_ws_model_bean_ParameterKey paramKey) {
        BoundValue bv = 
            valueSet.registerParameter(parameterName,columnName,isMultiValue,isOptional,paramKey);
        Logger.log("set value set",1);                                       
        r.getReportContext().setValueSet(valueSetID, bv);
    }
    
    
    /**
     * The string flags are parsed with Boolean.valueOf, so any text other than "true" (in any
     * case) gives false, and a null flag leaves that setting of the definition unchanged. The
     * default value is bound under the parameter name.
     */
    public static void createSelectParameter(Report r, String paramName, 
                                         String defaultValue, String dataType, 
                                         String valueSetID, String isMultiple, String hasAll, 
                                         String submitOnChange, String visible, String label) {
       SelectParameterDefinitionV11 sp = new SelectParameterDefinitionV11();
       sp.setPrompt(label);
       sp.setValueSetId(valueSetID);
        if (isMultiple != null){
            sp.setMultiple(Boolean.valueOf(isMultiple));
        }
        if (hasAll != null){
            sp.setAll(Boolean.valueOf(hasAll));
        }
        if (submitOnChange != null){
            sp.setSubmitOnChange(Boolean.valueOf(submitOnChange));
        }
        sp.setName(paramName);
        if (dataType != null){
            sp.setType(dataType);
        }
        if (visible != null){
            sp.setVisible(Boolean.valueOf(visible));
        }
        
        r.getReportContext().addParameterDefinition(sp);
        ReportParameterBoundValue bv = new ReportParameterBoundValue(paramName, defaultValue);
        r.getReportContext().setBoundValue(paramName, bv);
    }
    
    /**
     * A size that is not numeric is logged and ignored. multiValue is passed to the bound value so
     * that the default can hold several values.
     */
    public static void createInputParameter(Report r, String paramName, 
                                   String defaultValue, String dataType, String visible, String label,
                                   String size, boolean multiValue) {
        TextInputParameterDefinition tp = new TextInputParameterDefinition();
        tp.setLabel(label);
        tp.setName(paramName);
        if (dataType != null){
            tp.setType(dataType);
        }
        if (visible != null){
            tp.setVisible(Boolean.valueOf(visible));
        }
        if(size != null){
            try {
                tp.setSize(Integer.parseInt(size));
            } catch (NumberFormatException nfe) {
                Logger.log(nfe,4);
            }
        }
        
        r.getReportContext().addParameterDefinition(tp);
        ReportParameterBoundValue bv = new ReportParameterBoundValue(paramName, defaultValue, multiValue);
        r.getReportContext().setBoundValue(paramName, bv);
    }

}
