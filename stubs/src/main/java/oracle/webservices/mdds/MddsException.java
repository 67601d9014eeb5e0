/* Stand-in for outside code that can't be had: the web-service client library's error of reading a WSDL or writing a request. */
package oracle.webservices.mdds;

public class MddsException extends Exception
{
  public MddsException(String message)
  {
    super(message);
  }

  public MddsException(Throwable cause)
  {
    super(cause);
  }
}
