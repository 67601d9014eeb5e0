/*
 * Stores a report's parameters, layout templates and bound data values in hashtables and answers
 * the lookups that ReportContext declares. Plain names are read from the BoundValue bound under
 * that name, while dotted names such as A.B.C are split up: resolveObject walks the data sets for
 * every segment but the last, and the caller reads the last segment as a key from the data set it
 * returns. Top-level data sets are evaluated once per request and then kept on the ReportRequest.
 * The output format list is built on first use and then reused.
 */
package oracle.apps.xdo.servlet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.server.DataSet;
import oracle.apps.xdo.servlet.data.server.ValueSet;
import oracle.apps.xdo.servlet.security.XDOPrincipal;

/**
 * This class represents base implementation of ReportContext.
 * @see ReportContext
 */

public class ReportContextImpl extends ReportContext {

  /**
   * Maps a bind name to its BoundValue; setBoundValue overwrites an existing entry.
   */
  protected Hashtable m_data = new Hashtable();
  /**
   * Keyed by parameter name for lookup, while m_parametersInOrder keeps the order of addition for
   * the array getters; addParameterDefinition updates both together.
   */
  protected Hashtable m_parameters = new Hashtable();
  protected Vector m_parametersInOrder = new Vector();
  /**
   * Templates are indexed twice, by name here and by file name in m_templates2, so getTemplate
   * accepts either form.
   */
  protected Hashtable m_templates = new Hashtable();
  protected Hashtable m_templates2 = new Hashtable();
  /**
   * The last added template whose isDefault() is true, or null if none was marked.
   */
  protected LayoutTemplate m_defaultTemplate;
  protected String m_applicationRootPath;
  /**
   * Null until setOutputFormats or the first getOutputFormats call fills it.
   */
  protected String [][] m_outputFormats;

  /**
   * Constructor
   */
  public ReportContextImpl() {
    super();
  }

  //---------------------------------------------------------------------

  /**
   * Adds Parameter Definition
   */
  public void addParameterDefinition(ParameterDefinition parameter) {
    // A repeated name is ignored, so the first definition wins and the map and the ordered list
    // never drift apart.
    if (parameter != null && !m_parameters.containsKey(parameter.getName())) {
      m_parameters.put(parameter.getName(), parameter);
      m_parametersInOrder.addElement(parameter);
    }
  }

  public ParameterDefinition[] getParameterDefinitions() {
    return (ParameterDefinition[])m_parametersInOrder.toArray(new ParameterDefinition[0]);
  }

  public String [] getParameterNames () {
    String names [] = new String [m_parametersInOrder.size()];
    for (int i=0; i < names.length; i++)
      names[i] = ((ParameterDefinition)m_parametersInOrder.get(i)).getName();
    return names;
  }

  public ParameterDefinition getParameterDefinition(String parameterName) {
    return (ParameterDefinition)m_parameters.get(parameterName);
  }


  //---------------------------------------------------------------------

  /**
   * Adds Template
   */
  public void addTemplate(LayoutTemplate template) {
    if (template != null) {
      m_templates.put(template.getName(), template);
      m_templates2.put(template.getFileName(), template);
      m_defaultTemplate = (template.isDefault()) ? template : m_defaultTemplate;
    }
  }

  /**
   * The name table is searched before the file-name table, so a template's name wins over another
   * template's identical file name.
   */
  public LayoutTemplate getTemplate(String name) {
    if (name != null && m_templates.containsKey(name))
      return (LayoutTemplate)m_templates.get(name);
    else
      if (name != null && m_templates2.containsKey(name))
        return (LayoutTemplate)m_templates2.get(name);
    return null;
  }

  public LayoutTemplate getDefaultTemplate() {
    if (m_defaultTemplate != null)
      return m_defaultTemplate;
    // With no marked default, the alphabetically first template name is used; templates "B" and
    // "A" give "A".
    String[] names=getTemplateNames();
    if (names!=null && names.length>0)
      return getTemplate(names[0]);
    else
      return null;
  }

  public String [] getTemplateNames() {
    String [] names = (String[])m_templates.keySet().toArray(new String[0]);
    // Sorting fixes the order, which Hashtable keys otherwise lack.
    Arrays.sort(names);
    return names;
  }

  //---------------------------------------------------------------------

  /**
   * Gets XDOProcessor
   * @return XDOProcessor instance
   */
  public XDOProcessor getXDOProcessor()
  {
    return m_processor;
  }

  /**
   * Sets XDOProcessor
   * @param processor XDOProcessor instance
   */
  public void setXDOProcessor(XDOProcessor processor)
  {
    m_processor=processor;
  }

  public void setOutputFormats(String[][] formats) {
    m_outputFormats = formats;
  }

  public String [][] getOutputFormats() {

    // Computed once and cached in the field, so a later change to the OUTPUT_FORMAT property has
    // no effect on this context.
    if(m_outputFormats == null) {

      // Tokens are split on spaces, commas and semicolons and matched case-insensitively; "pdf,
      // HTML;excel2000" gives rows {pdf,pdf}, {html,html}, {Excel2000,excel2000}.
      String formats = GlobalContext.getProperty("OUTPUT_FORMAT");
      if( formats==null ||  formats.trim().length()  < 1 )
      {
        m_outputFormats = s_fixedFormats;
      }
      else
      {
        StringTokenizer st = new StringTokenizer(formats,  " ,;" );
        // The row count is fixed from the token count before the loop runs.
        m_outputFormats = new String[st.countTokens()][2];
        int i = 0;
        while(st.hasMoreTokens()) {
          String format = st.nextToken().trim();
          if("pdf".equalsIgnoreCase(format))
          {
            m_outputFormats[i][0] = "pdf";
            m_outputFormats[i][1] = m_outputFormats[i][0];
          }
          else if("html".equalsIgnoreCase(format))
          {
            m_outputFormats[i][0] = "html";
            m_outputFormats[i][1] = m_outputFormats[i][0];
          }
          else if("rtf".equalsIgnoreCase(format))
          {
            m_outputFormats[i][0] = "rtf";
            m_outputFormats[i][1] = m_outputFormats[i][0];
          }
          else if("excel".equalsIgnoreCase(format))
          {
            m_outputFormats[i][0] = "excel";
            m_outputFormats[i][1] = m_outputFormats[i][0];
          }
          else if("excel2000".equalsIgnoreCase(format))
          {
            // excel2000 is the only format whose label differs from its key, matching the label in
            // s_fixedFormats.
            m_outputFormats[i][0] = "Excel2000";
            m_outputFormats[i][1] = "excel2000";
          }
          else if("ppt".equalsIgnoreCase(format))
          {
            m_outputFormats[i][0] = "ppt";
            m_outputFormats[i][1] = m_outputFormats[i][0];
          }
          else if("xml".equalsIgnoreCase(format))
          {
            m_outputFormats[i][0] = "xml";
            m_outputFormats[i][1] = m_outputFormats[i][0];
          }
          else if("text".equalsIgnoreCase(format))
          {
            m_outputFormats[i][0] = "text";
            m_outputFormats[i][1] = m_outputFormats[i][0];
          }

          // Advances for every token, so row i always matches the i-th token.
          i++;
        }
      }
    }

    return m_outputFormats;
  }

  public String getDefaultOutputFormat()
  {
    LayoutTemplate layout = getDefaultTemplate();
    // Formats defined on the default template take priority over the context-wide list (the only
    // one for a report with no layout yet). The default is the key column of the first row.
    String [][] formats = layout == null ? null : layout.getFormats();
    if (formats == null) formats  = getOutputFormats();
    // Column 1 holds the format key; with the fixed list this returns "html".
    return formats[0][1];
  }

  //---------------------------------------------------------------------

  /**
   * Sets bound user-data value
   */
  public void setBoundValue(String name, BoundValue newBoundValue) {

    // A duplicate is only logged; the put below still replaces the earlier value. A null value is
    // logged as a duplicate but neither stored nor removed.
    if (m_data.containsKey(name)) {
      Logger.log("Duplicate bind variable defined:" + name, 6);
    }

    if (newBoundValue != null) {
      m_data.put(name, newBoundValue);
      Logger.log("Setting data definition:" + name + " type:" + newBoundValue.getClass().getName(), 1);
    }
  }


  //-------------------------------------------------------------------------

  public Vector getBurstingNodeLOV() throws DataException {
      // Bursting lists are not provided by this context, so both methods return an empty Vector.
      return new Vector(0);
  }

  public Vector getDeliveryKeyLOV() throws DataException {
      return new Vector(0);
  }



  //-------------------------------------------------------------------------
    /**
     * @param valueSetId ValueSet id
     * @param value value
     */
    public void setValueSet(String valueSetId, BoundValue value)
      {
        // noop.
      }


  //-------------------------------------------------------------------------

  /**
   * Gets String value for the context.
   */
  public String getString(String name, ReportRequest frs) throws DataException {

    try {
      String key;
      DataSet map;

      // A null name skips every branch and ends in "Data not defined: null".
      if (name != null) {
        name = name.trim();
        // The prefix check ignores case, and substring(8) drops the eight characters of
        // "SYSUSER.", so "sysuser.email" asks the principal for "email".
        if (name.toUpperCase().startsWith("SYSUSER.")) {
          XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
          return user.getProperty(name.substring(8));
        }
        else if (name.indexOf('.') != -1 && !m_data.containsKey(name)) {
          // A value bound under the whole dotted name (e.g. parameter "saw.param.Region") is read
          // below; any other dotted name is data set path and key.
          map = resolveObject(name, frs);
          // For "ORDERS.LINES.AMOUNT", resolveObject returns the LINES data set and AMOUNT is read
          // from it.
          key = name.substring(name.lastIndexOf('.') + 1);
          return map.getString (key);
        }
        else {
          if (m_data.containsKey(name)) {
            BoundValue bv = (BoundValue)m_data.get(name);
            // 30: string value
            return (String)bv.getValue(frs, this, 30);
          }
        }
      }

      throw new DataException("Data not defined: " + name);
    }
    catch (ClassCastException cce) {
      // A BoundValue that returns an object of the wrong type makes the cast fail, and that
      // failure is reported as a DataException.
      throw new DataException("Requested data type does not match with existing data type: " + name);
    }
  }

  /**
   * Gets DataSet instance
   */
  private DataSet getDataSet(String name, ReportRequest frs) throws DataException {

    try {
      String key;
      DataSet ds;

      // resolveObject calls back into this method with only the first segment, which has no dot,
      // so the recursion stops after one level.
      if (name != null && name.indexOf('.') != -1) {
        ds = resolveObject(name, frs);
        key = name.substring(name.lastIndexOf('.') + 1);
        return ds.getDataSet (key);
      }
      else {
        if (m_data.containsKey(name)) {
          // The data set is cached per request: the first call evaluates the BoundValue and stores
          // the result on the request, and later calls reuse it. A null result is not stored and
          // is evaluated again on the next call.
          DataSet dataSet = frs.getDataSet(name);
          if (dataSet != null)
            return dataSet;
          BoundValue bv = (BoundValue)m_data.get(name);
          // 22: data set value
          DataSet newDataSet = (DataSet)bv.getValue(frs, this, 22);
          if (newDataSet != null)
            frs.setDataSet(name, newDataSet);
          return newDataSet;
        }
      }
    }
    catch (ClassCastException cce) {
      Logger.log (cce, 4);
      throw new DataException("Requested data type does not match with existing data type");
    }

    // Reached when the name has no dot and nothing is bound under it.
    throw new DataException("Data not defined " + name);
  }

  /**
   * Gets String array value for the context
   */
  public String [] getStringArray(String name, ReportRequest frs) throws DataException {

    try {
      String key;
      DataSet map;

      // Resolves names the same way as getString, but without the SYSUSER prefix.
      if (name != null && name.indexOf('.') != -1 && !m_data.containsKey(name)) {
        map = resolveObject(name, frs);
        key = name.substring(name.lastIndexOf('.') + 1);
        return map.getStringArray (key);
      }
      else {
        if (m_data.containsKey(name)) {

          BoundValue bv = (BoundValue)m_data.get(name);
          // 32: string array value
          return (String [])bv.getValue(frs, this, 32);
        }
        else
          throw new DataException("Data not defined");
      }
    }
    catch (ClassCastException cce) {
      throw new DataException("Requested data type does not match with existing data type: " + name);
    }
  }

  /**
   * Gets ( XML ) String with the specified name
   */
  public String getXML(String name, ReportRequest reportRequest)
         throws DataException {

    try {
      String key;
      DataSet map;

      if (name != null && name.indexOf('.') != -1 && !m_data.containsKey(name)) {
        map = resolveObject(name, reportRequest);
        key = name.substring(name.lastIndexOf('.') + 1);

        // A dotted path is read with DataSet.getString, the same call used for plain strings; only
        // a bound value is asked for the XML kind 31.
        return map.getString (key);
      }
      else {
        if (m_data.containsKey(name)) {
          BoundValue bv = (BoundValue)m_data.get(name);
          // 31: XML value
          return (String)bv.getValue(reportRequest, this, 31);
        }
        else
          throw new DataException("Data not defined");
      }
    }
    catch (ClassCastException cce) {
      throw new DataException("Requested data type does not match with existing data type");
    }
  }

  //-------------------------------------------------------------------------
  /**
   * Value sets are not supported by this context.
   *
   * @param name ValueSet id to look for.
   * @return always null.
   */
  public ValueSet getValueSet(String name, ReportRequest frs) throws DataException {
    return null;
  }
  //-------------------------------------------------------------------------

  /**
   * Writes the report XML data to the output stream as UTF-8
   */

  public void getReportXMLData(ReportRequest frs, OutputStream outputStream)
         throws DataException {

    // Stays empty if the id has no dot and nothing is bound under it, which then produces the
    // empty document below.
    String xmlFeed = "";
    String key;
    DataSet map;

    // Unlike getString, a dotted id always goes through resolveObject, even if a value is bound
    // under the whole name.
    if (m_reportDataSetId.indexOf('.') != -1) {
      map = resolveObject(m_reportDataSetId, frs);
      key = m_reportDataSetId.substring(m_reportDataSetId.lastIndexOf('.') + 1);
      xmlFeed = map.getString(key);
    }
    else {
      if (m_data.containsKey(m_reportDataSetId)) {
        BoundValue bv = (BoundValue)m_data.get(m_reportDataSetId);
        // Requests kind 30, the same string kind getString uses, not the XML kind 31.
        xmlFeed = (String)bv.getValue(frs, this, 30);
      }
    }

    // An empty or whitespace-only feed is replaced with a minimal document whose root element is
    // EMPTY, so the stream always receives well-formed XML.
    if (xmlFeed == null || xmlFeed.trim().length() < 1)
      xmlFeed = "<?xml version=\"1.0\"?><EMPTY></EMPTY>";

    try {
      // The declaration carries no encoding attribute, so the bytes are written as UTF-8, the XML
      // default, whatever the platform charset is.
      outputStream.write(xmlFeed.getBytes("UTF-8"));
    }
    catch (IOException ioe) {
      throw new DataException(ioe);
    }
  }

  public void getDataSet(String dataSetId, ReportRequest reportRequest, OutputStream outputStream)
         throws DataException {
    throw new DataException("Not supported in xdo format 1.0");
  }


  /**
   * checks whether the context has a parent context
   * @return always false
   */
  public boolean hasParent() {
    return false;
  }


  /**
   * Resolves Named Object
   */
  private DataSet resolveObject(String name, ReportRequest fpt) throws DataException {

    int i, j;
    String key;
    DataSet ds;

    // Callers only pass names they have checked for a dot, so i is at least 0; the first segment
    // is resolved against the bound values through getDataSet.
    i = name.indexOf('.');
    key = name.substring(0, i);
    name = name.substring(i + 1);
    ds = getDataSet(key, fpt);

    j = -1;

    // Each middle segment selects a nested data set and the last segment is left for the caller;
    // "A.B.C.D" resolves A, then B, then C, and returns C.
    while ( (j = name.indexOf('.')) != -1) {
      ds = ds.getDataSet(name.substring(0, j));
      name = name.substring(j + 1);
    }

    return ds;
  }


  /**
   * Checks whether Report Definition is cacheable
   * In ReportContextImpl case, report Definition file is cachbale
   */
  public boolean isCacheable() {
    // Always cacheable; setCacheable below ignores its flag.
    return true;
  }

  /**
   * Sets flag whether is cacheable or not
   */
  public void setCacheable(boolean flag) { // NO OP
  }
}
