/* Stand-in for outside code that can't be had: the factory that makes SAAJ give the web-service client
   library's connection (registered in META-INF/services/javax.xml.soap.SOAPConnectionFactory). */
package oracle.j2ee.ws.saaj.client.p2p;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;

public class HttpSOAPConnectionFactory extends SOAPConnectionFactory
{
  public SOAPConnection createConnection()
  {
    return new HttpSOAPConnection();
  }
}
