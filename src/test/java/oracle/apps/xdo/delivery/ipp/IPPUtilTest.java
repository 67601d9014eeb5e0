/*
 * Lists the printers of a local IPPReceiver started on a free port, and checks that a port with no
 * listener gives a DeliveryException.
 */
package oracle.apps.xdo.delivery.ipp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import localdevices.IPPReceiver;

import oracle.apps.xdo.delivery.DeliveryException;

import org.junit.Test;

public class IPPUtilTest
{
  @Test
  public void listsThePrintersOfAServer() throws Exception
  {
    IPPReceiver r = new IPPReceiver(Files.createTempDirectory("ipp").toFile(), new String[] {"laser", "fax"});
    // Port 0 lets the receiver choose a free port, and the port it returns is the one the client
    // uses.
    int port = r.start(0);
    try
    {
      IPPPrinter[] p = IPPUtil.getPrintersOnCUPS("127.0.0.1", port);
      assertEquals(2, p.length);
      // Printers come back in the order the receiver was given, each with a URI built from the
      // host, the port and /printers/ plus the name.
      assertEquals("fax", p[1].getName());
      assertEquals("ipp://127.0.0.1:" + port + "/printers/fax", p[1].getUri());
    }
    finally
    {
      r.stop();
    }
  }

  @Test
  public void aServerThatIsNotThereIsADeliveryException() throws Exception
  {
    // Binding to port 0 and closing at once yields a port with nothing listening, so the
    // connection attempt fails.
    ServerSocket s = new ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    try
    {
      IPPUtil.getPrintersOnCUPS("127.0.0.1", port);
      fail();
    }
    catch (DeliveryException e)
    {
    }
  }
}
