/*
 * Describes one report as a flat bean holding its name, description, title and type, and a default
 * output format and template id. It also holds the list of template ids with the formats each
 * offers, the parameter names and their name-value definitions, a parameter column count and eight
 * boolean view options. The parallel arrays are not linked by this class. Nothing checks that the
 * default template id appears in the id list, that the format list matches the templates in count
 * or order, or that the names match the name-value entries.
 */
package oracle.apps.xdo.webservice;

/**
 * The definition of a report: its name, templates, formats, parameters and view options.
 */
public class ReportDefinition
{
  private String m_reportName = null;
  private String m_reportDescription = null;
  private String m_reportDefnTitle = null;
  private String m_reportType = null;
  private String m_defaultOutputFormat = null;
  private String m_defaultTemplateId = null;
  /**
   * Arrays are stored and returned by reference, so a caller that fills one after setting it
   * changes this definition too.
   */
  private String[] m_templateIds = null;
  private TemplateFormatsLabelValues[] m_listOfTemplateFormatsLabelValues = null;
  private String[] m_parameterNames = null;
  private ParamNameValue[] m_reportParameterNameValues = null;
  /**
   * Starts at 0 and accepts any int, negative values included, because no range is enforced.
   */
  private int m_parameterColumns = 0;
  /**
   * All eight flags start false, so a fresh definition has every view option off until its setter
   * runs.
   */
  private boolean m_onLine = false;
  private boolean m_autoRun = false;
  private boolean m_showControls = false;
  private boolean m_openLinkInNewWindow = false;
  private boolean m_diagnostics = false;
  private boolean m_cacheDocument = false;
  private boolean m_useExcelProcessor = false;
  private boolean m_showReportLinks = false;

  /**
   * Leaves the strings and arrays null, the count 0 and the flags false; nothing has to be set
   * before the getters can be called.
   */
  public ReportDefinition()
  {
  }

  public String getReportName()
  {
    return m_reportName;
  }

  public void setReportName(String value)
  {
    m_reportName = value;
  }

  public String getReportDescription()
  {
    return m_reportDescription;
  }

  public void setReportDescription(String value)
  {
    m_reportDescription = value;
  }

  public String getReportDefnTitle()
  {
    return m_reportDefnTitle;
  }

  public void setReportDefnTitle(String value)
  {
    m_reportDefnTitle = value;
  }

  public String getReportType()
  {
    return m_reportType;
  }

  public void setReportType(String value)
  {
    m_reportType = value;
  }

  public String getDefaultOutputFormat()
  {
    return m_defaultOutputFormat;
  }

  public void setDefaultOutputFormat(String value)
  {
    m_defaultOutputFormat = value;
  }

  public String getDefaultTemplateId()
  {
    return m_defaultTemplateId;
  }

  public void setDefaultTemplateId(String value)
  {
    m_defaultTemplateId = value;
  }

  public String[] getTemplateIds()
  {
    return m_templateIds;
  }

  public void setTemplateIds(String[] value)
  {
    m_templateIds = value;
  }

  /**
   * Returns the stored array itself, possibly null; this class never reads the
   * TemplateFormatsLabelValues entries it holds.
   */
  public TemplateFormatsLabelValues[] getListOfTemplateFormatsLabelValues()
  {
    return m_listOfTemplateFormatsLabelValues;
  }

  public void setListOfTemplateFormatsLabelValues(TemplateFormatsLabelValues[] value)
  {
    m_listOfTemplateFormatsLabelValues = value;
  }

  public String[] getParameterNames()
  {
    return m_parameterNames;
  }

  public void setParameterNames(String[] value)
  {
    m_parameterNames = value;
  }

  /**
   * Null until set, like getParameterNames; the two arrays may differ in length because neither
   * setter looks at the other.
   */
  public ParamNameValue[] getReportParameterNameValues()
  {
    return m_reportParameterNameValues;
  }

  public void setReportParameterNameValues(ParamNameValue[] value)
  {
    m_reportParameterNameValues = value;
  }

  public int getParameterColumns()
  {
    return m_parameterColumns;
  }

  public void setParameterColumns(int value)
  {
    m_parameterColumns = value;
  }

  public boolean isOnLine()
  {
    return m_onLine;
  }

  public void setOnLine(boolean value)
  {
    m_onLine = value;
  }

  public boolean isAutoRun()
  {
    return m_autoRun;
  }

  public void setAutoRun(boolean value)
  {
    m_autoRun = value;
  }

  public boolean isShowControls()
  {
    return m_showControls;
  }

  public void setShowControls(boolean value)
  {
    m_showControls = value;
  }

  public boolean isOpenLinkInNewWindow()
  {
    return m_openLinkInNewWindow;
  }

  public void setOpenLinkInNewWindow(boolean value)
  {
    m_openLinkInNewWindow = value;
  }

  public boolean isDiagnostics()
  {
    return m_diagnostics;
  }

  public void setDiagnostics(boolean value)
  {
    m_diagnostics = value;
  }

  public boolean isCacheDocument()
  {
    return m_cacheDocument;
  }

  public void setCacheDocument(boolean value)
  {
    m_cacheDocument = value;
  }

  public boolean isUseExcelProcessor()
  {
    return m_useExcelProcessor;
  }

  public void setUseExcelProcessor(boolean value)
  {
    m_useExcelProcessor = value;
  }

  public boolean isShowReportLinks()
  {
    return m_showReportLinks;
  }

  public void setShowReportLinks(boolean value)
  {
    m_showReportLinks = value;
  }
}
