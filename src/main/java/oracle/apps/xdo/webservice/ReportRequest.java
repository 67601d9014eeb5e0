package oracle.apps.xdo.webservice;

/**
 * This class represents the report to be run. It has:
 * <ul>
 * <li>The absolute path of the report to run</li>
 * <li>A template name</li>
 * <li>A format, in which the report output should be produced</li>
 * <li>A locale</li>
 * <li>A list of parameters for the report.</li>
 * </ul>
 */
public class ReportRequest 
{
  private ParamNameValue parameterNameValues[] = null;
  private String m_reportAbsPath = null;
  private String m_attrFormat = null;
  private String m_attrLocale = null;
  private String m_attrTemplate = null;
  /**
   * This stays false unless setFlattenXML(true) is called. The five-argument constructor does not
   * set it.
   */
  private boolean m_flattenXML = false;
  private byte[] m_reportData = null;
  private String m_reportDataFileName = null;
  /**
   * -1 means no chunk size has been given. The setter accepts any int, including zero or negative
   * values.
   */
  private int    m_sizeOfDataChunkDownload = -1;

  public ReportRequest()
  {
    super();
  }

  /**
   * This leaves flattenXML false, report data and data file name null, and chunk size -1.
   */
  public ReportRequest(String reportAbsPath, ParamNameValue[] parameterNameValues, String attrFormat, String attrLocale, String attTemplate)
  {
    super();
    this.m_reportAbsPath = reportAbsPath;
    // The parameter array is stored as given. Changes the caller makes to it later are seen by
    // this request.
    this.parameterNameValues = parameterNameValues;
    this.m_attrFormat = attrFormat;
    this.m_attrLocale = attrLocale;
    this.m_attrTemplate = attTemplate;
  }

  public ParamNameValue[] getParameterNameValues()
  {
    return parameterNameValues;
  }

  public void setParameterNameValues(ParamNameValue[] params) 
  {
    this.parameterNameValues = params;
  }

  public String getReportAbsolutePath()
  {
    return m_reportAbsPath;
  }

  public void setReportAbsolutePath(String reportAbsPath)
  {
    m_reportAbsPath = reportAbsPath;
  }

  public String getAttributeFormat()
  {
    return m_attrFormat;
  }

  public void setAttributeFormat(String format)
  {
    m_attrFormat = format;
  }

  public String getAttributeLocale()
  {
    return m_attrLocale;
  }

  public void setAttributeLocale(String locale)
  {
    m_attrLocale = locale;
  }

  public String getAttributeTemplate()
  {
    return m_attrTemplate;
  }

  public void setAttributeTemplate(String template)
  {
    m_attrTemplate = template;
  }

  public boolean isFlattenXML()
  {
    return m_flattenXML;
  }

  public void setFlattenXML(boolean flattenXML)
  {
    this.m_flattenXML = flattenXML;
  }

  public byte[] getReportData()
  {
    return m_reportData;
  }

  /**
   * Sets report data to specified byte array
   * 
   * @param reportData
   */
  public void setReportData(byte[] reportData)
  {
    // This keeps the caller's array itself, so the bytes must not be changed after they are handed
    // over.
    m_reportData = reportData;
  }

  /**
   * Returns report data file name for which download of output being processed
   */
  public String getReportDataFileName()
  {
    return m_reportDataFileName;
  }

  /**
   * Sets the report data file name associated with service invocation
   * 
   * @param fn
   */
  public void setReportDataFileName(String fn)
  {
    m_reportDataFileName = fn;
  }

  /**
   * Returns the size specified for each download chunk
   */

  public int getSizeOfDataChunkDownload()
  {
    return m_sizeOfDataChunkDownload;
  }

  /**
   * Sets the size specified for each download chunk
   * 
   * @param downloading
   */
  public void setSizeOfDataChunkDownload(int downloading)
  {
    m_sizeOfDataChunkDownload = downloading;
  }
}
