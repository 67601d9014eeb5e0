/*
 * Holds print settings for a print delivery as five strings, all null until their setters run.
 */
package oracle.apps.xdo.webservice;

public class PrintDeliveryOption
{
 public PrintDeliveryOption()
  {
    super();
  }
  private String m_printerName;
  /**
   * The number of copies is kept as text, like the side, tray and range. No setter parses or
   * checks its value, so any string, including a non-number, is stored as given.
   */
  private String m_printNumberOfCopy;
  private String m_printSide;
  private String m_printTray;
  private String m_printRange;

  public String getPrinterName()
  {
    return m_printerName;
  }

  public void setPrinterName(String printerName)
  {
    m_printerName = printerName;
  }

  public String getPrintNumberOfCopy()
  {
    return m_printNumberOfCopy;
  }

  public void setPrintNumberOfCopy(String numCopy)
  {
    m_printNumberOfCopy = numCopy;
  }

  public String getPrintSide()
  {
    return m_printSide;
  }

  public void setPrintSide(String side)
  {
    m_printSide = side;
  }

  public String getPrintTray()
  {
    return m_printTray;
  }

  public void setPrintTray(String tray)
  {
    m_printTray = tray;
  }
  public String getPrintRange()
  {
    return m_printRange;
  }

  public void setPrintRange(String range)
  {
    m_printRange = range;
  }
}
