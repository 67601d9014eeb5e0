/*
 * Turns a reportReference element into report parameters backed by a SAW report. Only a saw child
 * element does work: it takes the report path and the LOV cache flag from its attributes, opens a
 * SAW session as the current user, reads the report's XML from the catalog and extracts its
 * parameter list. Each text parameter becomes a visible text input, and each comboBox parameter
 * becomes a select parameter fed by one shared SawNVPairBoundValueSet. Each parameter is also
 * wired as an input of a single SawServiceBoundValue11, which is then made the report's default
 * data set. A hidden _dashboardexpr parameter is added after all of them.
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
import oracle.apps.xdo.servlet.definition.DefinitionParser;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.xml.parser.v2.XMLDocument;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Deals with reportReference tags
 * Used to import a SAW report into XDO
 */

public class ReportReferenceParser extends ReportParser
{
  /**
   * The implicit super() call sets up the inherited element stacks, so this constructor only has
   * to log.
   */
  public ReportReferenceParser()
  {
    Logger.log("NEW REPORT REFERENCE PARSER!!!!", 1);        
  }

  /**
   * Text content is ignored, because everything this parser needs comes from attributes of saw.
   */
  @Override
  public void characters( char [] ch, int start, int length, Report r) throws SAXException {}

  @Override
  public void startElement(String namespaceURI,
                           String localName,
                           String qName,
                           Attributes atts,
                           Report r) throws SAXException
  {
    // Any element outside the report namespace aborts the parse.
    if( !NAMESPACE_URI.equals(namespaceURI) )
      throw new SAXException("Unknown element: " + namespaceURI + " " + localName);        

    // Only saw does work. Other elements in the namespace pass with no effect, and unlike the base
    // class nothing is pushed on the name stacks, which matches the empty endElement below.
    if( ELEM_SAW.equals(localName)) 
    {
      String reportPath = this.getAttrValue(ATTR_SAW_REPORT_PATH, atts);
      String cacheLOVDataStr = this.getAttrValue(ATTR_SAW_CACHE_LOV_DATA, atts);
      boolean cacheLOVData = true; // default
      // getAttrValue has already trimmed the value, so this rejects an attribute that is missing
      // or blank.
      if( reportPath==null || reportPath.trim().length() <1 )
        throw new SAXException("Attribute missing in <saw>: 'reportPath'");
      // Only the exact lowercase text "false" turns caching off. For example, "False" or "no"
      // leave cacheLOVData true.
      if( cacheLOVDataStr!=null && cacheLOVDataStr.equals("false") ) // if attribute is missing, default is true
      {
        cacheLOVData = false;
      }
      try
      {
        // Both services come from a pool and are returned in the finally block below, whether or
        // not reading the report succeeds.
        SawCatalogService sawCatalogService = SawUtil.getPooledSawCatalogService();
        SawSessionService sawSessionService = SawUtil.getPooledSawSessionService();

        // This fixed locale is used for the impersonated session, the service bound value and the
        // shared value set.
        String locale = "en-US";
        // The SAW session impersonates the current user, so the catalog read below runs with that
        // user's identity.
        String username = ((XDOPrincipal)GlobalUser.get()).getName();
        String sessionID = SawUtil.impersonate( username, locale, sawSessionService );
        Logger.log("Report Reference Parser got sessionID", 1);        
        
        Vector reportParameters;
        try
        {
          // The report definition at reportPath is parsed into a Vector of Hashtables, one per SAW
          // parameter. Each Hashtable is keyed by name, label, description and type, and comboBox
          // entries also carry hasAll, isMultiValue and sql-expr.
          String reportXML = sawCatalogService.readObject(reportPath, true, sessionID);
          XMLDocument reportDoc = SawXMLUtil.getSAWReportDocument(reportXML);
          reportParameters = SawXMLUtil.getSAWReportParameters( reportDoc);
        }
        finally
        {
          // The session is logged off and both services go back to the pool once the parameter
          // list is read or reading it fails. Nothing below uses them.
          sawSessionService.logoff(sessionID);
          SawUtil.releaseFromPool(sawSessionService);
          SawUtil.releaseFromPool(sawCatalogService);
        }
        Logger.log("Report Reference Parser got report param count: " + reportParameters.size(), 1);        

        Logger.log("reportPath: " + reportPath, 1);
        
        // One service bound value collects an input for every SAW parameter. Its id must match the
        // keys used at the end of the loop.
        SawServiceBoundValue11 sv = new SawServiceBoundValue11("SawDataReference");
        sv.setLocale(locale);
        sv.setReportPath(reportPath);

        // Stays null until the first comboBox parameter, so reports with only text parameters
        // never build a value set.
        SawNVPairBoundValueSet valueSet = null;

        for( int i=0; i<reportParameters.size(); i++)
        {
          Hashtable paramInfo = (Hashtable)reportParameters.elementAt(i);

          String name = (String)paramInfo.get("name");
          String label = (String)paramInfo.get("label");
          String description = (String)paramInfo.get("description");
          String type = (String)paramInfo.get("type");

          Logger.log("Report Reference Parser analyzing parameter: " + name, 1);                  
          Logger.log("type: " + type, 1);
          Logger.log("label: " + label, 1);
          Logger.log("description: " + description, 1);


          // For example, a SAW text parameter named region becomes the XDO input saw.param.region,
          // which is visible and has no default. The service input region is set to the expression
          // ${saw.param.region}, which refers to that XDO parameter.
          if( type.equals("text") )
          {
            String xdoParamName = "saw.param." + name;

            Logger.log("Report Reference Parser creating input parameter: " + name, 1);                  
            createInputParameter(r, xdoParamName, null, null, "true", label, null);
            Logger.log("Report Reference Parser set input for SawServiceBoundValue11: " + name, 1);                  
            sv.setInput(name, "${" + xdoParamName + "}", false );
          }
          else if( type.equals("comboBox") )
          {
            Logger.log("new combo box parameter", 1 );
            String hasAll = (String)paramInfo.get("hasAll");
            String isMultiValue = (String)paramInfo.get("isMultiValue");            
            boolean isMultiValueBool = false;
            String columnFormula = (String)paramInfo.get("sql-expr");

            // An empty string is treated as absent, so createSelectParameter leaves the multiple
            // setting at its default. Only the exact text "true" marks the SAW input as
            // multi-valued.
            if( isMultiValue != null && isMultiValue.equals("") )
              isMultiValue = null;
            else if( isMultiValue != null && isMultiValue.equals("true") )
              isMultiValueBool = true;
            
            // An empty hasAll also becomes null, so the select parameter's All setting is left
            // untouched.
            if( hasAll != null && hasAll.equals("") )
              hasAll = null;
            
            String xdoParamName = "saw.param." + name;
            // For example, region gives the id saw.valueset.region. Each id is registered against
            // the same shared value set object.
            String valueSetID = "saw.valueset." + name;
            Logger.log("Report Reference Parser creating select parameter: " + name, 1);                  
            // Created once with the report path, locale and cache flag. Every later comboBox
            // registers its column on this same instance.
            if( valueSet == null ) // need only to create a new value set the first time
              valueSet = new SawNVPairBoundValueSet(reportPath, locale, cacheLOVData);
            registerParameterForValueSet(r, valueSetID, valueSet, xdoParamName, name, columnFormula, isMultiValueBool);
            Logger.log("Create select parameter 2", 1);                        
            // Select parameters built here always refresh on change and are always visible.
            createSelectParameter(r, xdoParamName, null, null, valueSetID, isMultiValue, hasAll, "true", "true", label);
            Logger.log("Report Reference Parser set input for SawServiceBoundValue11: " + name, 1);                                            
            // The multi-value flag lets the SAW input know that the bound parameter may carry
            // several values.
            sv.setInput(name, "${" + xdoParamName + "}", isMultiValueBool );
          }
          else
            throw new SAXException("Invalid SAW Parameter type: " + type);
        }

        // hidden parameter holding the dashboard expression
        createHiddenParameter(r, "_dashboardexpr", "", null, "false");
        
        // The id SawDataReference both stores the service bound value and names it as the report's
        // default data set.
        r.getReportContext().setBoundValue("SawDataReference", sv);
        r.getReportContext().setReportDataSetId("SawDataReference");  // to use this report object data set as default
      }
      catch (Exception e)
      {
            // Every failure, including a SAXException for a bad parameter type, is wrapped in a
            // new SAXException with the original as its cause.
            throw new SAXException(e);
      }
    }
  }

   /**
    * The value set returns a BoundValue for this column. That BoundValue is stored under
    * valueSetID, which is the id the select parameter names in setValueSetId.
    */
   public void registerParameterForValueSet(Report r, String valueSetID, SawNVPairBoundValueSet valueSet, String parameterName, String columnName, String columnFormula, boolean isMultiValue )
  {
    BoundValue bv = valueSet.registerParameter(parameterName, columnName, columnFormula, isMultiValue);
    Logger.log("set value set", 1 );
    r.getReportContext().setValueSet(valueSetID, bv);
   }
  
  /**
   * Builds a select definition and binds a ReportParameterBoundValue holding the default under the
   * same name. Each optional flag string is read with Boolean.valueOf, which accepts "true" in any
   * case, and a null flag leaves the definition's own default.
   */
  public void createSelectParameter(Report r, String paramName, String defaultValue, String dataType, String valueSetID, String isMultiple, String hasAll, String submitOnChange, String visible, String label)
  {
    SelectParameterDefinitionV11 sp = new SelectParameterDefinitionV11();
    sp.setPrompt(label);        
    sp.setValueSetId(valueSetID);
    if( isMultiple != null )
      sp.setMultiple((Boolean.valueOf(isMultiple)).booleanValue());
    if( hasAll != null )
      sp.setAll((Boolean.valueOf(hasAll)).booleanValue());
    if( submitOnChange != null )
      sp.setSubmitOnChange((Boolean.valueOf(submitOnChange)).booleanValue());
    sp.setName(paramName);        
    if( dataType != null )
      sp.setType(dataType);
    if( visible != null )
      sp.setVisible((Boolean.valueOf(visible)).booleanValue());

    r.getReportContext().addParameterDefinition(sp);
    ReportParameterBoundValue bv = new ReportParameterBoundValue(paramName, defaultValue );
    r.getReportContext().setBoundValue( paramName, bv );          
  }

  /**
   * Same pattern for a text input. A size that does not parse as an integer is logged and ignored
   * rather than failing the parse.
   */
  public void createInputParameter(Report r, String paramName, String defaultValue, String dataType, String visible, String label, String size)
  {
    TextInputParameterDefinition tp = new TextInputParameterDefinition();
    tp.setLabel(label);
    tp.setName(paramName);
    if( dataType != null )
      tp.setType(dataType);
    if( visible != null )
    {
      tp.setVisible((Boolean.valueOf(visible)).booleanValue());
    }
    if( size != null )
    {
      try
      {
        tp.setSize(Integer.parseInt(size));
      } catch(NumberFormatException nfe) {
        Logger.log(nfe, 4);        
      }
    }
    r.getReportContext().addParameterDefinition(tp);
    ReportParameterBoundValue bv = new ReportParameterBoundValue(paramName, defaultValue );
    r.getReportContext().setBoundValue( paramName, bv );
    
  }


  /**
   * Registers a hidden definition plus a bound value under the same id. Here it is called only for
   * _dashboardexpr, with an empty default and visible "false".
   */
  public void createHiddenParameter(Report r, String id, String defaultValue, String dataType, String visible)
  {
    HiddenParameterDefinition p = new HiddenParameterDefinition();
    p.setName(id);
    if( dataType != null )
      p.setType(dataType);
    if( visible != null )
      p.setVisible((Boolean.valueOf(visible)).booleanValue());
    r.getReportContext().addParameterDefinition(p);
    ReportParameterBoundValue bv = new ReportParameterBoundValue(id, defaultValue );
    r.getReportContext().setBoundValue( id, bv );  
  }
  
  /**
   * saw is the only child accepted. Returning this makes the same parser handle its start tag.
   */
  @Override
  public DefinitionParser startChild(String namespaceURI,
                                     String localName,
                                     String qName,
                                     Attributes atts,
                                     Report r) throws SAXException
  {
    if( ELEM_SAW.equals(localName)) 
    {
      return this;
    } else {
      throw new SAXException("Unexpected element: " + localName);
    }
  }
  
  /**
   * Nothing is pushed in startElement, so there is nothing to pop. The base class's end-of-report
   * title and description handling does not apply here.
   */
  @Override
  public void endElement(String namespaceURI,
                         String localName,
                         String qName,
                         Report r) throws SAXException
  {
  }
}
