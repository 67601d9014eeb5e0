/*
 * Publishes GreeterService and writes a method template that names its greet operation, its
 * Greeter port, its WSDL and two parameters. The test sends the gateway an xdoservice request
 * pointing at that template. It then checks that the reply holds the named return value and the
 * escaped raw response.
 */
package oracle.apps.xdo.service.server;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import oracle.apps.xdo.webservice.GreeterService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The gateway runs a method template that calls a web service from its WSDL. */
public class ServiceGatewayTest
{
  private static String wsdl;

  @BeforeClass
  public static void publish() throws Exception
  {
    // GreeterService.start returns the base address; the WSDL is served at Greeter?wsdl under it.
    wsdl = GreeterService.start() + "Greeter?wsdl";
  }

  @AfterClass
  public static void stop()
  {
    GreeterService.stop();
  }

  @Test
  public void templateCallsTheWebServiceAndRepliesWithItsAnswer() throws Exception
  {
    File template = File.createTempFile("greet", ".xml");
    template.deleteOnExit();
    FileOutputStream out = new FileOutputStream(template);
    // The parameters are World and 2, and the expected answer repeats "Hello World!" twice.
    out.write(("<service><method name='greet' type='webservice' port='Greeter' wsdl='" + wsdl + "'/>"
               + "<params><param value='World'/><param value='2'/></params></service>").getBytes("UTF-8"));
    out.close();

    String reply = new ServiceGateway().replyToXML(
      "<xdoservice:request xmlns:xdoservice='http://xmlns.oracle.com/oxp/service'>"
      + "<xdoservice:method template='" + template.toURI() + "'/></xdoservice:request>");

    assertTrue(reply, reply.contains("<param_name>greetReturn</param_name><param_value>Hello World!Hello World!</param_value>"));
    // The raw SOAP response is embedded as escaped text, so its first tag appears as
    // &lt;greetResponse.
    assertTrue(reply, reply.contains("<raw_data>&lt;greetResponse"));
  }
}
