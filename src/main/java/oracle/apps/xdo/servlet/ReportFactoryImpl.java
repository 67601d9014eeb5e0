/*
 * Turns parsed report settings into objects held in a report's ReportContext. The renderer
 * properties set the title, column count, logo and link target. Each create*BoundValue method
 * builds one kind of bound value, configures it from its arguments and registers it under a key
 * with setBoundValue. Input and output lists arrive as Vectors of String arrays whose elements are
 * read by position, and type names are resolved through DataTypes.getType. createReportParameter
 * adds a parameter definition and also binds that parameter's default value under the same name.
 */
package oracle.apps.xdo.servlet;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataTypes;
import oracle.apps.xdo.servlet.data.bind.AdvancedQueryBoundValue;
import oracle.apps.xdo.servlet.data.bind.HTTPBoundValue;
import oracle.apps.xdo.servlet.data.bind.PLSQLBoundValue;
import oracle.apps.xdo.servlet.data.bind.ReportParameterBoundValue;
import oracle.apps.xdo.servlet.data.bind.SQLQueryBoundValue;
import oracle.apps.xdo.servlet.data.bind.StringArrayBoundValue;
import oracle.apps.xdo.servlet.data.bind.StringBoundValue;
import oracle.apps.xdo.servlet.data.bind.WebServiceBoundValue;
import oracle.apps.xdo.servlet.data.bind.XMLMergeBoundValue;

/**
 *  ReportFactoryImpl
 */
 public class ReportFactoryImpl extends ReportFactory
{


/**
 * Default Constructor
 */
 public ReportFactoryImpl()
{
}


/**
 * method to create report renderer
 * @param report The report
 * @param properties Properties included in the renderer
 * @throws CreateException thrown when an error occurs constructing ReportRenderer
 */
 public void createReportRenderer(Report report, Properties properties)
  throws CreateException
{
 // Any of these properties may be absent. Title and logo are applied only when non-blank, cols
 // whenever it is present, and linkTarget always.
 String title = properties.getProperty("title");
 String cols = properties.getProperty("cols");
 String logo = properties.getProperty("logo");
 String linkTarget =  properties.getProperty("linkTarget");
 ReportContext ctx = report.getReportContext();
    // A whitespace-only title leaves the context's title untouched; a real one is stored trimmed.
    if (title != null && title.trim().length() > 0)
        ctx.setTitle(title.trim());
    if (cols != null)
    {
        // cols is handed over as the raw string, without trimming or a numeric check here.
        ctx.setNumOfColumns(cols);
    }
    if (logo != null && logo.trim().length() > 0)
    {
        // A logo that does not contain "/xdo/images/" is prefixed with it, so "logo.gif" becomes
        // "/xdo/images/logo.gif" while "/xdo/images/logo.gif" is kept as is.
        if (logo.indexOf("/xdo/images/") == -1)
        {
            logo = "/xdo/images/" +logo;
                 }
               ctx.setLogo(logo.trim());
           }

    // This is set even when the property is missing, in which case null is passed.
    ctx.setLinkTarget(linkTarget);
	}


    
/**
 * createStringBoundValue
 * @param report Report
 * @param key String
 * @param value String
 */
 public void createStringBoundValue(Report report, String key,
     String value) throws CreateException, DataException
{
    // Registering under key is the only link between the bound value and the report.
    StringBoundValue bv = new StringBoundValue(value);
	report.getReportContext().setBoundValue(key, bv);
}
    
/**
 * createStringArrayBoundValue
 * @param report Report
 * @param key String
 * @param value String
 */
 public void createStringArrayBoundValue(Report report, String key,
     String value) throws CreateException, DataException
{
    // The whole value string is given to the bound value's constructor, unchanged.
    StringArrayBoundValue bv = new StringArrayBoundValue(value);
	report.getReportContext().setBoundValue(key, bv);
}


/**
 * createXMLMergeBoundValue
 * @param report Report
 * @param key String
 * @param value String
 */
  public void createXMLMergeBoundValue(Report report, String key, String value)
  throws CreateException, DataException
{
    XMLMergeBoundValue bv = new XMLMergeBoundValue(value);
    report.getReportContext().setBoundValue(key,bv);
}

/**
 * createSQLQueryBoundValue
 * @param report Report
 * @param key String
 * @param cacheEnabled boolean
 * @param timeout int
 * @param dataSource String
 * @param sql String
 * @param inputs Vector
 * @param outputs Vector
 */
  public void createSQLQueryBoundValue(Report report, String key,
   boolean cacheEnabled, int timeout, String dataSource, String sql, Vector inputs,
   Vector outputs)
  throws CreateException, DataException
{
    // Connection, query, caching and timeout are set before any inputs or outputs are added.
    SQLQueryBoundValue bv = new SQLQueryBoundValue();
    bv.setDataSourceName(dataSource);
    bv.setQueryBinding(sql);
    bv.setCacheEnabled(cacheEnabled);
    bv.setTimeout(timeout);
    String[] inputStrs;
    int i;
    // Each input entry must be a String[] of at least three elements: element 0 and 1 are passed
    // as given, and element 2 is a type name resolved by DataTypes.getType. An empty Vector adds
    // no inputs.
    for(i=0;i<inputs.size();i++)
    {
        inputStrs = (String[])inputs.get(i);
        bv.setInput(inputStrs[0], inputStrs[1],
        DataTypes.getType(inputStrs[2]));
    }
    String[] outputStrs;
    // Output entries need two elements: a name and a type name.
    for(i=0;i<outputs.size();i++)
    {
        outputStrs = (String[])outputs.get(i);
        bv.setOutput(outputStrs[0], DataTypes.getType(outputStrs[1]));
    }

    // The bound value is registered only once it is fully configured.
    report.getReportContext().setBoundValue(key, bv);
}

/**
 * createPLSQLQueryBoundValue
 * @param report Report
 * @param key String
 * @param cacheEnabled boolean
 * @param timeout int
 * @param dataSource String
 * @param plsql String
 * @param inputs Vector
 * @param outputs Vector
 */
  public void createPLSQLQueryBoundValue(Report report, String key, boolean cacheEnabled, int timeout,
    String dataSource, String plsql, Vector inputs, Vector outputs)
  throws CreateException, DataException
{
    PLSQLBoundValue bv = new PLSQLBoundValue();
    bv.setDataSourceName(dataSource);
    bv.setQueryBinding(plsql);
    bv.setCacheEnabled(cacheEnabled);
    bv.setTimeout(timeout);
    
    int i;
    String[] inputStrs;
    // Unlike the SQL variant, element 1 is parsed as an int, so "2" becomes 2 and a non-numeric
    // string throws NumberFormatException out of this method.
    for(i=0;i<inputs.size();i++)
    {
        inputStrs = (String[])inputs.get(i);
        bv.setInput(inputStrs[0], Integer.parseInt(inputStrs[1]),
        DataTypes.getType(inputStrs[2]));
    }
    String[] outputStrs;
    // Output entries need three elements here, the middle one numeric.
    for(i=0;i<outputs.size();i++)
    {
        outputStrs = (String[])outputs.get(i);
        bv.setOutput(outputStrs[0], Integer.parseInt(outputStrs[1]),
        DataTypes.getType(outputStrs[2]));
    }

    report.getReportContext().setBoundValue(key, bv);
  }

/**
 * createHTTPBoundValue
 * @param report Report
 * @param key String
 * @param cacheEnabled boolean
 * @param timeout int
 * @param url String
 * @param method String
 * @param security String[] realm, username and password
 * @param inputs Vector
 * @param outputs Vector
 */
  public void createHTTPBoundValue(Report report, String key, boolean cacheEnabled, int timeout,
    String url, String method, String[] security,
    Vector inputs, Vector outputs)
  throws CreateException, DataException
{
    HTTPBoundValue bv = new HTTPBoundValue();
    bv.setURL(url);
    bv.setMethod(method);
    // security must hold at least three elements in the order realm, username, password.
    bv.setRealm(security[0]);
    bv.setUsername(security[1]);
    bv.setPassword(security[2]);
    bv.setCacheEnabled(cacheEnabled);
    bv.setTimeout(timeout);

    int i;
    String[] inputStrs;
    // HTTP inputs are name/value string pairs with no type conversion.
    for(i=0;i<inputs.size();i++)
    {
        inputStrs = (String[])inputs.get(i);
        bv.setInput(inputStrs[0], inputStrs[1]);
    }
    String[] outputStrs;
    // Only element 0 of each output entry is read; further elements are ignored.
    for(i=0;i<outputs.size();i++)
    {
        outputStrs = (String[])outputs.get(i);
        bv.setOutput(outputStrs[0]);
    }

    report.getReportContext().setBoundValue(key, bv);
  }



  /**
   * Builds a web-service bound value from a WSDL URL and an operation, then adds string inputs and
   * typed outputs before registering it under key.
   */
  public void createWebServiceBoundValue(Report report, String key, boolean cacheEnabled, int timeout,
    String url, String operation, Vector inputs, Vector outputs)
  throws CreateException, DataException
  {
      WebServiceBoundValue bv = new WebServiceBoundValue();
      bv.setWSDLURL(url);
      bv.setOperation(operation);
      bv.setCacheEnabled(cacheEnabled);
    bv.setTimeout(timeout);

    int i;
    String[] inputStrs;
    for(i=0;i<inputs.size();i++)
    {
        inputStrs = (String[])inputs.get(i);
        // Inputs are string pairs, while outputs at 254 carry a type name resolved by
        // DataTypes.getType.
        bv.setInput(inputStrs[0], inputStrs[1]);
    }
    String[] outputStrs;
    for(i=0;i<outputs.size();i++)
    {
        outputStrs = (String[])outputs.get(i);
        bv.setOutput(outputStrs[0], DataTypes.getType(outputStrs[1]));
    }

    report.getReportContext().setBoundValue(key, bv);
  }


    /**
     * Works like the SQL variant, but binds a data template string instead of a query, with
     * untyped inputs and name-only outputs.
     */
    public void createAdvancedQueryBoundValue(Report report, String key, boolean cacheEnabled,
        int timeout, String dataSource, String template, Vector inputs, Vector outputs)
        throws CreateException, DataException
    {
        AdvancedQueryBoundValue bv = new AdvancedQueryBoundValue();
        bv.setDataSourceName(dataSource);
        bv.setDataTemplate(template);
        bv.setCacheEnabled(cacheEnabled);
        bv.setTimeout(timeout);

        int i;
        String[] inputStrs;
        for(i=0;i<inputs.size();i++)
        {
            inputStrs = (String[])inputs.get(i);
            bv.setInput(inputStrs[0], inputStrs[1]);
        }
        String[] outputStrs;
        for(i=0;i<outputs.size();i++)
        {
            outputStrs = (String[])outputs.get(i);
            bv.setOutput(outputStrs[0]);
        }

        report.getReportContext().setBoundValue(key, bv);
    }


    /**
     * createReportParameter
     * @param report Report
     * @param type String parameter type: select, input or hidden
     * @param attrs String[] name, default value, submit on change and scope
     * @param table Hashtable type specific settings
     */
    public void createReportParameter(Report report, String type, String[] attrs,
        Hashtable table) throws CreateException, DataException
    {
        // type is matched exactly and case-sensitively against "select", "input" and "hidden".
        ParameterDefinition param = null;
        if("select".equals(type))
        {
            SelectParameterDefinition sp = new SelectParameterDefinition();
            // The table's entries are cast: prompt is a String and labels and values are Vectors.
            sp.setPrompt((String)table.get("prompt"));
            sp.setLabels((Vector)table.get("labels"));
            sp.setValues((Vector)table.get("values"));
            // Boolean.valueOf gives true only for "true" in any case, so a missing or other value
            // means false.
            sp.setMultiple(Boolean.valueOf((String)table.get("multiple")));
            sp.setAll(Boolean.valueOf((String)table.get("all")));
            param = sp;
        }
        else if("input".equals(type))
        {
            TextInputParameterDefinition tp = new TextInputParameterDefinition();
            // A text input reads only its label from the table.
            tp.setLabel((String)table.get("label"));
            param = tp;
        }
        else if("hidden".equals(type))
        {
            // A hidden parameter takes no settings from the table.
            param = new HiddenParameterDefinition();
        }
        // attrs must have at least four elements: name, default value, submit-on-change flag and
        // scope.
        param.setName(attrs[0]);
        // Submit-on-change is set only when given, otherwise the definition keeps its own default.
        if (attrs[2]!=null)
            param.setSubmitOnChange(Boolean.valueOf(attrs[2]));
        param.setScope(attrs[3]);
        report.getReportContext().addParameterDefinition(param);

        // The default value attrs[1] is bound under the parameter name, so the parameter can be
        // looked up both as a definition and as a bound value.
        ReportParameterBoundValue bv =
                    new ReportParameterBoundValue(attrs[0], attrs[1]);
        report.getReportContext().setBoundValue(attrs[0],bv);
    }
 
}
