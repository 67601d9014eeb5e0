/* Stand-in for outside code that can't be had: the web-service client library's SOAP-over-HTTP connection (hands on to Axis's SAAJ connection). */
package oracle.j2ee.ws.saaj.client.p2p;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.axis.soap.SOAPConnectionImpl;

public class HttpSOAPConnection extends SOAPConnection
{
  private final SOAPConnection mConnection = new SOAPConnectionImpl();

  /** Sends the message to the endpoint; a quoted SOAPAction header is sent unquoted (HTTP adds the quotes). */
  public SOAPMessage call(SOAPMessage request, Object endpoint) throws SOAPException
  {
    String[] action = request.getMimeHeaders().getHeader("SOAPAction");
    if (action != null && action.length > 0 && action[0].length() > 1 && action[0].startsWith("\"") && action[0].endsWith("\""))
      request.getMimeHeaders().setHeader("SOAPAction", action[0].substring(1, action[0].length() - 1));
    return mConnection.call(request, endpoint);
  }

  public void close() throws SOAPException
  {
    mConnection.close();
  }
}
