/* Stand-in for outside code that can't be had: the web-service client library's SOAP address of a port. */
package oracle.webservices.model.soap;

public class SoapPort
{
  public static final String EXTENSION_TYPE = "SoapPort";

  private final String mAddress;

  public SoapPort(String address)
  {
    mAddress = address;
  }

  public String getAddressUrl()
  {
    return mAddress;
  }
}
