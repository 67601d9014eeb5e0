package oracle.apps.xdo.server.impl;

import java.util.Properties;

import oracle.apps.xdo.server.DeliveryProperties;
import oracle.apps.xdo.server.ServerException;

/**
 * d_method is fixed to d_printer, and the printer name is the only key getProperties insists on.
 */
public class PrinterDeliveryProperties implements DeliveryProperties
{

  protected Properties m_prop;
  
  public PrinterDeliveryProperties()
  {
    m_prop = new Properties();

    m_prop.setProperty("d_method", 
                       "d_printer");
  }


  public Properties getProperties() throws ServerException
  {
    if (m_prop.getProperty("d_printerd_p_name") == null)
    {
      throw new ServerException("Printer name is not specified.");
    }
    
    // Returns the live map, so later setter calls change what earlier callers hold.
    return m_prop;
  }
  
  /** 
   * Sets the printer name
   * @param printerName The Printer Name 
   */
  public void setPrinterName(String printerName)
  {
    // Properties throws NullPointerException on a null value, so none of these setters may be
    // given null.
    this.m_prop.setProperty("d_printerd_p_name",  printerName);
  }  
  

  /** 
   * Sets the printer copy
   * @param numOfCopy The number of copy 
   */
  public void setNumOfCopy(String numOfCopy)
  {
    this.m_prop.setProperty("d_printerd_copy", numOfCopy);
  }    

  /** 
   * Sets the printer side
   * @param side 
   */
  public void setSide(String side)
  {
    this.m_prop.setProperty("d_printerd_side", side);
  }       
  
  /** 
   * Sets the printer tray
   * @param tray 
   */
  public void setTray(String tray)
  {
    this.m_prop.setProperty("d_printerd_tray", tray);
  }    


  /** 
   * Sets the page range to be printed
   * @param ranges
   */
  public void setPrintRanges(String ranges)
  {
    this.m_prop.setProperty("d_printerd_pranges", ranges);                   
  } 

}
