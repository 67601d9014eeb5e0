/*
 * Holds one delivery option for each of six channels (e-mail, fax, FTP, local, print and WebDAV)
 * as plain fields with matching get and set pairs. Each field starts null, and no setter checks
 * the others, so a request may name any mix of channels or none. Setters store the given object
 * itself, so later changes to that option object show through this request.
 */
package oracle.apps.xdo.webservice;

/**
 * The delivery of a scheduled report: one option per channel, null where the channel is not used.
 */
public class DeliveryRequest
{
  private EMailDeliveryOption m_emailOption = null;
  private FaxDeliveryOption m_faxOption = null;
  private FTPDeliveryOption m_ftpOption = null;
  private LocalDeliveryOption m_localOption = null;
  private PrintDeliveryOption m_printOption = null;
  private WebDAVDeliveryOption m_webDAVOption = null;

  /**
   * The no-argument constructor leaves all six options null, so a fresh request names no channel
   * until a setter runs.
   */
  public DeliveryRequest()
  {
  }

  public EMailDeliveryOption getEmailOption()
  {
    return m_emailOption;
  }

  public void setEmailOption(EMailDeliveryOption value)
  {
    m_emailOption = value;
  }

  public FaxDeliveryOption getFaxOption()
  {
    return m_faxOption;
  }

  public void setFaxOption(FaxDeliveryOption value)
  {
    m_faxOption = value;
  }

  public FTPDeliveryOption getFtpOption()
  {
    return m_ftpOption;
  }

  public void setFtpOption(FTPDeliveryOption value)
  {
    m_ftpOption = value;
  }

  public LocalDeliveryOption getLocalOption()
  {
    return m_localOption;
  }

  public void setLocalOption(LocalDeliveryOption value)
  {
    m_localOption = value;
  }

  public PrintDeliveryOption getPrintOption()
  {
    return m_printOption;
  }

  public void setPrintOption(PrintDeliveryOption value)
  {
    m_printOption = value;
  }

  public WebDAVDeliveryOption getWebDAVOption()
  {
    return m_webDAVOption;
  }

  public void setWebDAVOption(WebDAVDeliveryOption value)
  {
    m_webDAVOption = value;
  }
}
