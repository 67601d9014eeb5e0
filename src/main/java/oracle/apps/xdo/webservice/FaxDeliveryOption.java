/*
 * Holds a fax number and a fax server name for a fax delivery, both as strings that stay null
 * until their setters store a value.
 */
package oracle.apps.xdo.webservice;

public class FaxDeliveryOption
{
  public FaxDeliveryOption()
  {
    super();
  }
  private String m_faxNumber = null;
  private String m_faxServer = null;

  public void setFaxNumber(String faxNum)
  {
    m_faxNumber = faxNum;
  }
  public String getFaxNumber()
  {
    return m_faxNumber;
  }

  public void setFaxServer(String faxServer)
  {
    m_faxServer = faxServer;
  }

  public String getFaxServer()
  {
    return m_faxServer;
  }
}
