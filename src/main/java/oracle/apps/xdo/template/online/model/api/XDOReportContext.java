package oracle.apps.xdo.template.online.model.api;

import java.util.HashMap;

import oracle.apps.xdo.template.online.common.XDOEngineException;

public interface XDOReportContext extends XSLFOConstants
{
  public static final String BLOCK_SPACE_BEFORE = "space-before";
  public static final String BLOCK_SPACE_AFTER = "space-after";
  public static final String BLOCK_SPACE_BEFORE_DEFAULT = "12pt";
  public static final String BLOCK_SPACE_AFTER_DEFAULT = "4pt";
  public static final String CELL_HEIGHT = "cell-height";
  public static final String CELL_HEIGHT_DEFAULT = "12pt";
  public static final String FONT_SIZE = "font-size";
  public static final String FONT_SIZE_DEFAULT = "9pt";
  public static final String LINE_SPACE = "line-space";
  public static final String LINE_SPACE_DEFAULT = "12pt";

  /** 
   * dimesnion separator for XSL generation.
   */
  public static final ParamKey DIMENSION_SEPARATOR =
    new ParamKey("DimensionSeparator");

  /** 
   * indentation is used for generated XSL . 
   */
  public static final ParamKey INDENTATION = new ParamKey("Indentation");

  /** 
   * input source XML data file is used for XSL generation. 
   */
  public static final ParamKey INPUT_SOURCE_FILE = new ParamKey("InputFile");

  /** 
   * output XSL file.
   */
  public static final ParamKey OUTPUT_XSL_FILE =
    new ParamKey("OutputXslFile");

  /** 
   * output Model Document DOM file.
   */
  public static final ParamKey OUTPUT_DOM_FILE =
    new ParamKey("OutputDomFile");

  /** 
   * input data source file.
   */
  public static final ParamKey INPUT_DATA_SOURCE =
    new ParamKey("InputDataFile");

  /** 
   * index of a parameter for input XML data file which is loacated 
   * at a command line argument.
   */
  public static final int PARAM_INPUT_DATAFILE = 10;

  /**
   * DefaultParameters fills its entries in its constructor. This one instance is shared by every
   * user of the interface.
   */
  public static final DefaultParameters DEFAULT_PARAMS = new DefaultParameters();

  /**
   * OutputType ids come from a static counter starting at 1, in construction order. If these are
   * the first instances, PDF gets 1 and HTML gets 2, and swapping these lines swaps the ids.
   */
  public static final OutputType PDF = new OutputType("pdf");
  public static final OutputType HTML = new OutputType("html");

  void setIndent(int indent);

  int getIndent();

  OutputType getOutputType();

  /**
   *  get Report Source Type. can be defined as constants.
   *  constants: PDF, HTML, etc.
   **/
  public int getReportSourceType();

  /**
   * return the value of the given parameter.
   */
  String getParameter(ParamKey paramType) throws XDOEngineException;

  String putParameter(ParamKey paramType,
                      String value) throws XDOEngineException;

  String getReportInstanceId();

  XDOReportResourceHandler getXDOReportResourceHandler();
  
  void setXDOReportResourceHandler(XDOReportResourceHandler handler);

  /**
   * Fallback values for report parameters. LINE_SPACE has a default constant above but no entry
   * here.
   */
  public final static class DefaultParameters extends HashMap<String, String>
  {
    public DefaultParameters()
    {
      super.put("_XDOCALENDAR", "GREGORIAN"); //$NON-NLS-1$
      super.put("_XDOLOCALE", "en-US"); //$NON-NLS-1$
      super.put("_XDOTIMEZONE", "GMT"); //$NON-NLS-1$
      super.put("_XDODFOVERRIDE", ";"); //$NON-NLS-1$
      super.put("_XDOCURMASKS", ";"); //$NON-NLS-1$
      super.put("_XDOCHARTTYPE", "image/svg+xml");
      super.put("_XDOOUTPUTFORMAT", "application/pdf");
      super.put("_XDOSVGFONTEMBED", "true");

      super.put(BLOCK_SPACE_BEFORE, BLOCK_SPACE_BEFORE_DEFAULT); //12pt
      super.put(BLOCK_SPACE_AFTER, BLOCK_SPACE_AFTER_DEFAULT); //4pt

      super.put(FONT_SIZE, FONT_SIZE_DEFAULT); //9pt

      super.put(CELL_HEIGHT, CELL_HEIGHT_DEFAULT); //12pt
    }
  }

  /**
   * ParamKey does not override equals or hashCode, so only the same instance matches in a hashed
   * collection. Pass the constants above rather than new keys.
   */
  public final static class ParamKey
  {
    String mType;

    public ParamKey(String typeName)
    {
      mType = typeName;
    }

    public String toString()
    {
      return mType;
    }
  }

  public static class OutputType
  {
    String mType;
    /**
     * The initial 1 is always overwritten by the constructor.
     */
    int    mIntSeqId = 1;
    static int mIntSeqCount = 1;
    public OutputType(String typeName)
    {
      mIntSeqId = mIntSeqCount;
      mIntSeqCount++;
      mType = typeName;
    }
    public int getSeqId()
    {
      return mIntSeqId;
    }
    public String toString() 
    { 
      return mType; 
    }
  }
}
