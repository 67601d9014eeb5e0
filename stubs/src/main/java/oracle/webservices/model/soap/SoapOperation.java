/* Stand-in for outside code that can't be had: the web-service client library's SOAP action of an operation. */
package oracle.webservices.model.soap;

public class SoapOperation
{
  public static final String EXTENSION_TYPE = "SoapOperation";

  private final String mSoapAction;

  public SoapOperation(String soapAction)
  {
    mSoapAction = soapAction;
  }

  public String getSoapAction()
  {
    return mSoapAction;
  }
}
