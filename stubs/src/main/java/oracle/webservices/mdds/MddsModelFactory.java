/* Stand-in for outside code that can't be had: the web-service client library's WSDL reader (over wsdl4j). */
package oracle.webservices.mdds;

import java.io.IOException;

import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import oracle.webservices.model.Model;

public class MddsModelFactory
{
  public static MddsModelFactory newInstance()
  {
    return new MddsModelFactory();
  }

  public Model createModelFromWSDL(String wsdlURL) throws MddsException, IOException, WSDLException
  {
    WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
    reader.setFeature("javax.wsdl.verbose", false);
    return new Model(reader.readWSDL(wsdlURL));
  }
}
