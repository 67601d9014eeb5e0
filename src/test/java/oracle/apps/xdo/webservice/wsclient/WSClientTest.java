package oracle.apps.xdo.webservice.wsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import oracle.apps.xdo.webservice.GreeterService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** WSClient against a document/literal and an rpc/encoded web service the test publishes. */
public class WSClientTest
{
  private static String services;

  @BeforeClass
  public static void publish() throws Exception
  {
    services = GreeterService.start();
  }

  @AfterClass
  public static void stop()
  {
    GreeterService.stop();
  }

  @Test
  public void buildsARequestFromTheWSDLAndCallsTheService() throws Exception
  {
    String[] names = {"Greeter", "RpcGreeter"};
    for (int n = 0; n < names.length; n++)
    {
      String wsdl = services + names[n] + "?wsdl";
      WSClient client = new WSClient();
      assertEquals(Arrays.asList("greet"), Arrays.asList(client.getListOfWebserviceMethods(wsdl)));
      String request = client.generateNewRequest(wsdl, "greet");
      // one marker per input, mapped to its element and type
      assertEquals(2, client.getElementNameLabelMap().size());
      for (Iterator i = client.getElementNameLabelMap().entrySet().iterator(); i.hasNext();)
      {
        Map.Entry e = (Map.Entry) i.next();
        String type = ((WSClient.ElemType) e.getValue()).getType();
        request = request.replace((String) e.getKey(), "integer".equals(type) ? "2" : "World");
      }

      String response = client.invokeWebServiceWithRequest(wsdl, "greet", request, null);

      assertTrue(names[n] + ": " + response, response.contains("greetResponse"));
      assertTrue(names[n] + ": " + response, response.contains("Hello World!Hello World!"));
    }
  }
}
