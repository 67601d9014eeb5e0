package oracle.apps.xdo.server;

/**
 * <p> This interface defines a report formatting constants for use with
 * {@link ReportRequest}.</p>
 * 
 * <p> You can specify one of these formats when you set a report request's
 * attribute named {@link ReportRequest#ATTR_FORMAT}.</p>
 */
public interface Constants 
{
  /**
   * The HTML report output format.
   */
  public static String FORMAT_HTML = "html";

  /**
   * The PDF report output format.
   */
  public static String FORMAT_PDF = "pdf";

  /**
   * The Rich Text report output format.
   */
  public static String FORMAT_RTF = "rtf";
  
  /**
   * Excel output format.
   */
  public static String FORMAT_EXCEL = "excel";

  /**
   * Excel 2000 output format.
   */
  public static String FORMAT_EXCEL2000 = "excel2000";
  
  /**
   * Flat XML output format.
   */
  public static String FORMAT_XML = "xml";
  
  /**
   * Flash output format.
   */
  public static String FORMAT_FLASH = "Flash";

  /**
   * Text output format.
   */
  public static String FORMAT_TEXT = "text";

  /**
   * Microsoft PowerPoint output format.
   */
  public static String FORMAT_PPT = "ppt";
  
  /**
   * Data only output format.
   */
  public static String FORMAT_DATA = "data";
  
  /**
   * CSV output format.
   */
  public static String FORMAT_CSV = "csv";
}
