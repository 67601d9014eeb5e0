package oracle.apps.xdo.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.config.runtime.XDOCfgHelper;
import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.server.ValueSet;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.servlet.util.IOUtil;
import oracle.apps.xdo.template.rtf.xliff.XLIFFUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLParseException;

import org.xml.sax.SAXException;

/**
 * ReportContext represents an abstract context of the report. It is shared between different reports with
 * the same signature.
 * @see ReportContextImpl
 */
public abstract class ReportContext {
  /**
   * Keys of the report properties in m_properties. The constructor stores every default as a
   * string, and readers parse them, so "true" and "2" are not stored as boolean or int values.
   */
  public final static String PROP_ONLINE = "online";
  public final static String PROP_SHOWCONTROLS = "showControls";
  public final static String PROP_PARAMETERCOLUMNS = "parameterColumns";
  public final static String PROP_OPENLINKINNEWWINDOW = "openLinkInNewWindow";
  public final static String PROP_AUTORUN = "autoRun";
  public final static String PROP_DIAGNOSTICS = "diagnostics";
  public final static String PROP_CACHEDOCUMENT = "cacheDocument";
  public final static String PROP_USEEXCELPROCESSOR = "useExcelProcessor";
  public final static String PROP_SHOWREPORTLINKS = "showReportLinks";

  protected long m_reportLastModifiedTime;
  protected long m_xdoConfigLastModifiedTime;
  protected Properties m_xdoConfig;
  protected final Object m_xdoConfigLock = new Object();

  /**
   * Each row is {display label, format key}. getOutputFormats uses this table when the
   * OUTPUT_FORMAT global property is empty. getDefaultOutputFormat returns column 1 of the first
   * row, so the row order decides the default.
   */
  static protected final String[][] s_fixedFormats =
  {
    { "HTML", "html" },
    { "PDF", "pdf" },
    { "RTF", "rtf" },
    { "Excel", "excel" },
    { "Excel2000", "excel2000" },
    { "PowerPoint", "ppt" },
    { "XML", "xml" },
    { "Flash", "Flash" },
    { "CSV", "csv" } };


  protected String m_reportAbsPath;
  protected String m_reportName;
  protected String m_description;
  protected String m_reportType;
  protected String m_logo = "/xdo/images/oracle.gif";
  protected int m_numOfColumns = 2;
  protected String m_target;
  protected String m_title = "Report";
  protected Properties m_properties = new Properties();
  protected String m_reportDataSetId;
  protected XDOProcessor m_processor;
  protected Hashtable m_translations;
  protected String m_defaultDataSourceName;
  protected BurstingDefinition m_burstingDefinition;

  /**
   * Constructor
   */
  public ReportContext() {
    // These defaults apply before any report definition calls setProperty. PROP_PARAMETERCOLUMNS
    // set here overrides m_numOfColumns in getNumOfColumns for as long as the property is present.
    m_properties = new Properties();
    m_properties.setProperty(PROP_ONLINE, "true");
    m_properties.setProperty(PROP_PARAMETERCOLUMNS, "2");
    m_properties.setProperty(PROP_OPENLINKINNEWWINDOW, "true");
    m_properties.setProperty(PROP_SHOWCONTROLS, "true");
    m_properties.setProperty(PROP_AUTORUN, "true");
    m_properties.setProperty(PROP_DIAGNOSTICS, "false");
    m_properties.setProperty(PROP_CACHEDOCUMENT, "true");
    m_properties.setProperty(PROP_SHOWREPORTLINKS, "true");
    m_translations = new Hashtable(3);
  }

  /**
   * Sets the report absolute path
   * @param name report absolute path
   */
  public void setReportAbsPath (String name) {
    m_reportAbsPath = name;
  }

  /**
   * Gets the report absolute path
   * @return report absolute path
   */
  public String getReportAbsPath() {
    return m_reportAbsPath;
  }

  /**
   * Set the number of columns for parameters
   * @param numOfColumns is the defined number of columns for rendering parameters. This
   * value might not be used by report renderer when parameters are provided by
   * the client or hidden from the users
   */
  protected void setNumOfColumns(String numOfColumns) {
    // Integer.parseInt throws NumberFormatException for null or non-numeric text, so the caller
    // must pass digits such as "3".
    m_numOfColumns = Integer.parseInt(numOfColumns);
    m_properties.setProperty(PROP_PARAMETERCOLUMNS, numOfColumns);
  }

  /**
   * Sets the report title
   * @param title the title of the output report
   */
  public void setTitle(String title) {
    m_title = title;
  }

  /**
   * Sets the report logo
   * @param logo file name or the url of logo
   */
  protected void setLogo(String logo) {
    m_logo = logo;
  }

  /**
   * Sets the link target to new window, blank, top, etc.
   * @param target HTML link target.  _top, _blank or NULL
   */
  protected void setLinkTarget(String target) {
    m_target = target;
  }

  /**
   * Gets the report title set by setTitle() method
   * @return the title of the output report
   */
  public String getTitle() {
    return m_title;
  }

  /**
   * Gets the link target
   * @return HTML link target.  _top, _blank or NULL
   */
  public String getLinkTarget() {
    return m_target;
  }

  /**
   * Gets the report logo
   * @return file name or the url of logo
   */
  public String getLogo() {
    return m_logo;
  }

  /**
   * Gets the number of columns for parameters
   * @return the number of columns to render parameters
   */
  public int getNumOfColumns() {
    // The property takes precedence, and m_numOfColumns is only the fallback when the property is
    // absent. A non-numeric property value such as "two" throws NumberFormatException here.
    String cols = m_properties.getProperty(PROP_PARAMETERCOLUMNS);
    if (cols == null) {
      return m_numOfColumns;
    } else {
      return Integer.parseInt(cols);
    }
  }

  /**
   * @return default data source name that will be used when report datasource is not defined
   */
  public String getDefaultDataSourceName() {
    return m_defaultDataSourceName;
  }

  /**
   * Adds a parameter definition
   * @param parameter the parameter definition
   */
  public abstract void addParameterDefinition(ParameterDefinition parameter);

  /**
   * Gets the list of parameter names
   * @return parameter list
   */
  public abstract String[] getParameterNames();

  /**
   * Gets the list of parameter definitions
   * @return parameter definition list
   */
  public abstract ParameterDefinition[] getParameterDefinitions();

  /**
   * Gets a parameter with the specified name
   * @param parameterName parameter name
   * @return parameter definition
   */
  public abstract ParameterDefinition getParameterDefinition(String parameterName);

  /**
   * Adds a template definition
   * @param template template definition
   */
  public abstract void addTemplate(LayoutTemplate template);

  /**
   * Gets the layout template by name
   * @param name layout template name
   * @return layout template
   */
  public abstract LayoutTemplate getTemplate(String name);

  /**
   * Gets the default layout template
   * @return template definiton
   */
  public abstract LayoutTemplate getDefaultTemplate();

  /**
   * Gets the template names
   * @return template names
   */
  public abstract String[] getTemplateNames();

  /**
   * Gets the XDOProcessor instance
   * @return instance of XDOProcessor
   */
  public abstract XDOProcessor getXDOProcessor();

  /**
   * Sets the XDOProcessor instance
   * @param processor instance of XDOProcessor
   */
  public abstract void setXDOProcessor(XDOProcessor processor);

  /**
   * Sets the outputformats supported by this report.
   * @param formats formats supported by this report. Could be null
   */
  public abstract void setOutputFormats(String[][] formats);

  /**
   * Sets the report description, which will be used in report definition page
   * @param desc report description
   */
  public void setDescription(String desc) {
    m_description = desc;
  }

  /**
   * Sets the report type
   * @param type report type
   */
  public void setType(String type) {
    m_reportType = type;
  }

  /**
   * Gets the report description
   * @return report description
   */
  public String getDescription() {
    return m_description;
  }

  /**
   * Gets the report type
   * @return report type
   */
  public String getType() {
    return m_reportType;
  }

  /**
   * Sets the report property
   * @param name report property name
   * @param value report property value
   */
  public void setProperty(String name, String value) {
    // A null name or value is ignored silently, because Properties, being a Hashtable, would throw
    // NullPointerException on null.
    if (name != null && value != null) {
      m_properties.setProperty(name, value);
    }
  }

  /**
   * Gets the report property
   * @param name report property name
   * @return report property value
   */
  public String getProperty(String name) {
    return m_properties.getProperty(name);
  }

  /**
   * Gets xdo configuration properties for the report.
   */
  public Properties getXDOConfig() {
    // Returns a new Properties on every call, so callers may change the result without touching
    // the cached m_xdoConfig.
    ResourceProvider resProvider = GlobalContext.getResourceProvider();
    Resource xdoCfg = resProvider.getReportConfigFile(m_reportAbsPath);
    Resource serverCfg = GlobalContext.getConfigProvider().getResource("/Configuration/xdo.cfg");
    Properties p = new Properties();

    // Shouldn't have to read the file for every request - cache the properties, and make sure backing file hasn't changed before returned cached copy
    // The cached set holds the server and the report values, so a change of either file reloads it.
    long lastModified = (xdoCfg == null ? 0 : xdoCfg.lastModified()) * 31
                        + (serverCfg == null ? 0 : serverCfg.lastModified());
    if (m_xdoConfigLastModifiedTime != lastModified || m_xdoConfig == null) {
      synchronized (m_xdoConfigLock) {
        if (m_xdoConfig == null || m_xdoConfigLastModifiedTime != lastModified) {
          m_xdoConfig = XDOCfgHelper.getRuntimeConfig(m_reportAbsPath);
          m_xdoConfigLastModifiedTime = lastModified;
        }
      }
    }

    if (m_xdoConfig != null) {
      p.putAll(m_xdoConfig);
    }
    return p;
  }

  /**
   * Gets a list of output formats
   * @return output formats
   */
  public abstract String[][] getOutputFormats();

  /**
   * Gets the default output format
   * @return default output format
   */
  public abstract String getDefaultOutputFormat();

  /**
   * Sets user-data interface. User-data interface gets data to fill the report.
   * @param name data definition name
   * @param boundValue value to set
   */
  public abstract void setBoundValue(String name, BoundValue boundValue);

  /**
   * Provides data id for reportdataset
   * @param reportDataSetId the reportDataSetId to set
   */
  public void setReportDataSetId(String reportDataSetId) {
    m_reportDataSetId = reportDataSetId;
    if (m_reportDataSetId != null) {
      // The id is trimmed and wrapped as a ${...} expression, for example " sales " becomes
      // "${sales}". A null id clears m_reportDataSetId but leaves any previous processor in place.
      m_processor = new XDOProcessor("${" + m_reportDataSetId.trim() + "}");
    }
  }

  public void setBurstingDefinition(BurstingDefinition definition) {
      m_burstingDefinition = definition;
  }

  public BurstingDefinition getBurstingDefinition() {
      return m_burstingDefinition;
  }

  public abstract Vector getBurstingNodeLOV() throws DataException;
  public abstract Vector getDeliveryKeyLOV() throws DataException;

  /**
   * @param defaultDSName default data source name
   */
  public void setDefaultDataSourceName(String defaultDSName) {
    m_defaultDataSourceName = defaultDSName;
  }


  //-------------------------------------------------------------------------
  /**
   * Sets a value set.
   * @param name value set id
   * @param boundValue value set definition
   */
  public abstract void setValueSet(String name, BoundValue boundValue);

  /**
   * Gets string data
   * @param name data definition name
   * @param request report request instance
   * @return value defined in user-data interface or data feed
   */
  public abstract String getString(String name, ReportRequest request)
         throws DataException;

  /**
   * Gets string array data
   * @param name data definition name
   * @param request report request instance
   * @return string array defined in user-data interface or data feed
   */
  public abstract String [] getStringArray(String name, ReportRequest request)
     throws DataException;

  /**
   * Gets XML string data
   * @param name data definition name
   * @param request report request instance
   * @return XML defined in user-data interface or data feed
   */
  public abstract String getXML(String name, ReportRequest request)
         throws DataException;

  /**
   * Provides the existing ValueSet for the given valueSetId.
   *
   * @param valueSetId requsting value set id
   * @param request report request instance
   * @return a value set
   */
  public abstract ValueSet getValueSet(String valueSetId, ReportRequest request)
         throws DataException;

  /**
   * Writes XML report data
   * @param request report request instance
   * @param out stream the report data is written to
   */
  public abstract void getReportXMLData(ReportRequest request, OutputStream out)
         throws DataException;

  /**
   * Writes the data of the data set
   *
   * @param dataSetId the ValueSet id.
   * @param request report request instance
   * @param out stream the data is written to
   * @exception DataException
   */
  public abstract void getDataSet(String dataSetId, ReportRequest request, OutputStream out)
         throws DataException;

  /**
   * checks whether the context has a parent context
   * @return true if a parent context is available
   */
  public abstract boolean hasParent();

  /**
   * returns parent report definition context, if available
   * @return ReportContext instance.   returns null if not available.
   */
  public ReportContext getParentContext() {
    // Base contexts have no parent. Subreport contexts are expected to override this.
    return null;
  }

  /**
   * Sets parent report definition context. NO OP for non-subreport context
   * @param parentContext ReportContext instance
   */
  public void setParentContext(ReportContext parentContext) {
  }

  /**
   * returns parent report absolute path, if available
   * @return parent report path.   returns null if not available.
   */
  public String getParentReportPath() {
    return null;
  }

  /**
   * Sets parent report path. NO OP for non-subreport context
   * @param absPath absolute path
   */
  public void setParentReportPath(String absPath) {
  }

  /**
   * Check whether Report Definition file is cachable or not
   * @return boolean true/false
   */
  public abstract boolean isCacheable();

  /**
   * Sets flag whether is cacheable or not
   */
  public abstract void setCacheable(boolean isCacheable);

  /**
   * Sets lastModified time of a report definition file
   */
  protected void setLastModified(long lastModifiedTime) {
    m_reportLastModifiedTime = lastModifiedTime;
  }

  /**
   * Gets lastModified time of this ReportContext
   * @return File.lastModified of report definition file
   */
  public long lastModified() {
    return m_reportLastModifiedTime;
  }


  /**
   * Get translation
   * @return the translation for the locale, or null if not available.
   */
 public ReportTranslation getTranslation(Locale locale) {
   // A null locale returns null and does not touch the translation cache.
   if (locale == null) return null;

   ResourceProvider provider = GlobalContext.getResourceProvider();

   Resource xliff = provider.getReportXLIFF(m_reportAbsPath, locale);

   // The XLIFF resource no longer exists, so any cached translation for this locale is evicted.
   if (xliff == null) {
     m_translations.remove(locale);
     return null;
   }

   long creationDate = xliff.getCreationDate();

   // Cached translations are keyed by locale and validated by the resource creation date. A
   // recreated file with a different date is parsed again.
   if (m_translations.containsKey(locale)) {
     ReportTranslation translation = (ReportTranslation)m_translations.get(locale);
     if (creationDate == translation.getCreationDate()) {
       return (ReportTranslation)m_translations.get(locale);
     }
   }

   InputStream xliffStream = xliff.getInputStream();

   // Returns null without updating the cache, so an entry with an older creation date remains in
   // place.
   if (xliffStream == null) return null;

   try {
     DOMParser parser = new DOMParser();
     parser.parse(xliffStream);

     Hashtable table = XLIFFUtil.XLIFF2TransUnits(parser.getDocument());

     ReportTranslation translation = new ReportTranslation(table, creationDate);

     // m_translations is a Hashtable, so each put is synchronized, but the check-then-parse
     // sequence is not atomic. Concurrent callers may each parse the file, and the last put wins.
     m_translations.put(locale, translation);

     return translation;
   }
   catch (IOException e) {
     // Parse and read failures are logged at level 4 and yield null, leaving the cache unchanged.
     Logger.log(e, 4);
   }
   catch (XMLParseException e) {
     Logger.log(e, 4);
   }
   catch (SAXException e) {
     Logger.log(e, 4);
   }
   finally {
     // The stream is closed on every path, including a successful parse.
     IOUtil.closeInputStream(xliffStream);
   }

   return null;
 }
}
