/*
 * Builds a SAW-backed data set for a report. It reads the referenced report's parameters from the
 * catalog under a session impersonating the current user. It then creates one XDO parameter
 * definition and bound value per SAW parameter and wires each into a SawServiceBoundValue11 as a
 * ${...} input. Text parameters become text inputs. comboBox parameters become select parameters
 * whose choices come from a single SawNVPairBoundValueSet shared by the whole report. The helper
 * methods add a parameter definition to the report context and bind a ReportParameterBoundValue
 * under the same name, so both stay keyed alike.
 */
package oracle.apps.xdo.servlet.definition.v11;

import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.report.saw.SawUtil;
import oracle.apps.xdo.service.report.saw.SawXMLUtil;
import oracle.apps.xdo.service.report.saw.wrapper.SawCatalogService;
import oracle.apps.xdo.service.report.saw.wrapper.SawSessionService;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.HiddenParameterDefinition;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.SelectParameterDefinitionV11;
import oracle.apps.xdo.servlet.TextInputParameterDefinition;
import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.bind.ReportParameterBoundValue;
import oracle.apps.xdo.servlet.data.bind.SawNVPairBoundValueSet;
import oracle.apps.xdo.servlet.data.bind.SawServiceBoundValue11;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.xml.parser.v2.XMLDocument;

import org.xml.sax.SAXException;

public class AnswerDataSetUtil {
  /**
   * Pooled services are taken before the try and released in the nested finally, so they return to
   * the pool whether or not reading the report succeeds; a failure propagates and no parameters
   * are created.
   */
  public static void createAnswerDataSet( Report r, String reportPath, boolean cacheLOVData, 
                                          String m_dataSetId, int timeOutSec) throws Exception
  {
          SawCatalogService sawCatalogService = SawUtil.getPooledSawCatalogService();
          SawSessionService sawSessionService = SawUtil.getPooledSawSessionService(); 
          
          // The fixed locale is used for impersonation, for the service bound value and for the
          // value set.
          String locale = "en-US";
          String sessionID = null;
          // Assigned only inside the try; if that block throws, the method exits, so the loop
          // below always sees a value.
          Vector reportParameters;
          try
          {
          String username = ((XDOPrincipal)GlobalUser.get()).getName();
          sessionID = SawUtil.impersonate(username, locale, sawSessionService);

          Logger.log("AnswerDataSetUtil got sessionID", Logger.STATEMENT);

          // get the report params so they can be saved in the xdo.

          String reportXML = sawCatalogService.readObject(reportPath, true, sessionID);
          XMLDocument reportDoc = SawXMLUtil.getSAWReportDocument(reportXML);
          reportParameters = SawXMLUtil.getSAWReportParameters(reportDoc);

          Logger.log("AnswerDataSetUtil got report param count: " + reportParameters.size(), Logger.STATEMENT);
          }
          finally
          {
          // Logoff runs only when impersonation returned a session, and the inner finally releases
          // both services even if logoff throws.
          try
          {
              if (sessionID != null)
                  sawSessionService.logoff(sessionID);
          }
          finally
          {
              SawUtil.releaseFromPool(sawSessionService);
              SawUtil.releaseFromPool(sawCatalogService);
          }
          }

          Logger.log("reportPath: " + reportPath, Logger.STATEMENT);


          SawServiceBoundValue11 sv = new SawServiceBoundValue11(m_dataSetId);
          sv.setLocale(locale);
          sv.setReportPath(reportPath);
          sv.setTimeOut(timeOutSec);

          // A single name value pair bound value set shared by all parameters of the report
          SawNVPairBoundValueSet valueSet = null;

          for (int i=0; i < reportParameters.size(); i++)
          {
              // Each entry is a Hashtable keyed by attribute names such as name, label,
              // description and type.
              Hashtable sessionParam = (Hashtable)reportParameters.elementAt(i);
              String name = (String)sessionParam.get("name");
              String label = (String)sessionParam.get("label");
              String description = (String)sessionParam.get("description");
              String type = (String)sessionParam.get("type");

              Logger.log("Report Reference Parser analyzing parameter: " + name, Logger.STATEMENT);
              Logger.log("type: " + type, Logger.STATEMENT);
              Logger.log("label: " + label, Logger.STATEMENT);
              Logger.log("description: " + description, Logger.STATEMENT);

              // Go through all saw parameters and set them to the input.
              if (type.equals("text"))
              {
                  // A SAW parameter "Region" becomes the XDO parameter "saw.param.Region", and the
                  // service input "${saw.param.Region}" refers to it by that name.
                  String xdoParamName = "saw.param." + name;
                  Logger.log("Report Reference Parser creating input parameter: " + name, Logger.STATEMENT);
                  createInputParameter(r, xdoParamName, null, null, "true", label, null);

                  Logger.log("Report Reference Parser set input for SawServiceBoundValue11: " + name, Logger.STATEMENT);
                  sv.setInput(name, "${"+ xdoParamName + "}", false);
              }
              else if (type.equals("comboBox"))
              {
                  Logger.log("new combo box parameter", Logger.STATEMENT);

                  String hasAll = (String)sessionParam.get("hasAll");
                  String isMultiValue = (String)sessionParam.get("isMultiValue");
                  boolean isMultiValueBool = false;

                  // The sql-expr holds the column formula.
                  String columnFormula = (String)sessionParam.get("sql-expr");

                  // An empty isMultiValue is treated as absent, so the select definition keeps its
                  // default. "true" also sets the flag passed to the value set and the service
                  // input. Any other value is passed on unchanged, and the flag stays false.
                  if (isMultiValue != null && isMultiValue.equals(""))
                      isMultiValue = null;
                  else if (isMultiValue != null && isMultiValue.equals("true"))
                      isMultiValueBool = true;

                  // An empty hasAll becomes null so setAll is skipped rather than set to false.
                  if (hasAll != null && hasAll.equals(""))
                      hasAll = null;

                  String xdoParamName = "saw.param." + name;
                  // The value set is stored in the context under "saw.valueset." plus the name,
                  // and the select parameter points to that id.
                  String valueSetID = "saw.valueset." + name;
                  Logger.log("Report Reference Parser creating select parameter: " + name, Logger.STATEMENT);

                  // Created lazily on the first comboBox, so a report with only text parameters
                  // never builds one; later combo boxes register on the same instance.
                  if (valueSet == null)
                      valueSet = new SawNVPairBoundValueSet(reportPath, locale, cacheLOVData);
                  
                  // Register the parameter to the value set
                  registerParameterForValueSet(r, valueSetID, valueSet, xdoParamName, name, columnFormula, isMultiValueBool);

                  Logger.log("Create select parameter 2", Logger.STATEMENT);
                  // Default value and data type stay null, while submit-on-change and visibility
                  // are both passed as "true".
                  createSelectParameter(r, xdoParamName, null, null, valueSetID, isMultiValue, hasAll, "true", "true", label);

                  Logger.log("Report Reference Parser set input for SawServiceBoundValue11: " + name, Logger.STATEMENT);
                  sv.setInput(name, "${"+ xdoParamName + "}", isMultiValueBool);
              }
              else
              {
                  // Any other type aborts the data set, but parameters created for earlier entries
                  // stay in the report context.
                  throw new SAXException("Invalid SAW Parameter type: " + type);
              }
          }

          // hidden dashboard expression parameter
          createHiddenParameter(r, "_dashboardexpr", "", null, "true");
          // The service bound value is stored under the data set id only after every parameter and
          // the hidden _dashboardexpr parameter, which has an empty default, have been added.
          r.getReportContext().setBoundValue(m_dataSetId, sv);
  }

  public static void registerParameterForValueSet(Report r, String valueSetID, SawNVPairBoundValueSet valueSet, String parameterName, String columnName, String columnFormula, boolean isMultiValue)
  {
      // The value set hands back a bound value for this parameter; storing it under valueSetID
      // lets the select definition find its choices through setValueSetId.
      BoundValue bv = valueSet.registerParameter(parameterName, columnName, columnFormula, isMultiValue);
      Logger.log("set value set", Logger.STATEMENT);
      r.getReportContext().setValueSet(valueSetID, bv);
  }
  
  /**
   * String flags are parsed with Boolean.valueOf, so anything but "true" in any case becomes
   * false, while a null flag leaves the definition's default in place.
   */
  public static void createSelectParameter(Report r, String paramName, String defaultValue,
                                           String dataType, String valueSetID, String isMultiple,
                                           String hasAll, String submitOnChange, String visible, 
                                           String label) 
  {
      SelectParameterDefinitionV11 sp = new SelectParameterDefinitionV11();
      sp.setPrompt(label);
      sp.setValueSetId(valueSetID);

      if (isMultiple != null) sp.setMultiple(Boolean.valueOf(isMultiple).booleanValue());
      if (hasAll != null) sp.setAll(Boolean.valueOf(hasAll).booleanValue());
      if (submitOnChange != null) sp.setSubmitOnChange(Boolean.valueOf(submitOnChange).booleanValue());


      sp.setName(paramName);
      
      if(dataType!=null) sp.setType(dataType);
      if(visible!=null) sp.setVisible(Boolean.valueOf(visible).booleanValue());

      r.getReportContext().addParameterDefinition(sp);

      // The bound value uses the same name as the definition, which is how ${paramName} references
      // elsewhere resolve to the chosen value.
      ReportParameterBoundValue bv =
        new ReportParameterBoundValue(paramName, defaultValue);

      r.getReportContext().setBoundValue(paramName, bv);
  }
  
    /**
     * Creates and binds a text input parameter.
     */
    public static void createInputParameter(
            Report r,
            String paramName, String defaultValue,
            String dataType, String visible, String label, String size)
    {
        TextInputParameterDefinition tp = new TextInputParameterDefinition();
        tp.setLabel(label);
        tp.setName(paramName);
        if(dataType!=null) tp.setType(dataType);
        if(visible!=null) tp.setVisible(Boolean.valueOf(visible).booleanValue());
        // The size must be a decimal integer; a value such as "10px" is logged and ignored, and
        // the parameter is still created.
        if(size!=null)
        {
            try
            {
                tp.setSize(Integer.parseInt(size));
            }
            catch(NumberFormatException nfe)
            {
                Logger.log(nfe, Logger.EXCEPTION);
            }
        }

        r.getReportContext().addParameterDefinition(tp);

        ReportParameterBoundValue bv =
            new ReportParameterBoundValue(paramName, defaultValue);
        r.getReportContext().setBoundValue(paramName, bv);
    }

    /**
     * Creates and binds a hidden parameter.
     */
    public static void createHiddenParameter(
            Report r,
            String id, String defaultValue,
            String dataType, String visible)
    {
        // Hidden parameters carry no label, only a name, an optional type and visibility.
        HiddenParameterDefinition p = new HiddenParameterDefinition();
        p.setName(id);
        if(dataType!=null) p.setType(dataType);
        if(visible!=null) p.setVisible(Boolean.valueOf(visible).booleanValue());
        r.getReportContext().addParameterDefinition(p);

        ReportParameterBoundValue bv =
            new ReportParameterBoundValue(id, defaultValue);
        r.getReportContext().setBoundValue(id, bv);
    }
}
