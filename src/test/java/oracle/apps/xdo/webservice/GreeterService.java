package oracle.apps.xdo.webservice;

import java.net.ServerSocket;

import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

/**
 * A small web service the tests publish with Axis on a free local port, twice: "Greeter" in
 * document/literal style, "RpcGreeter" in rpc/encoded style.
 */
public class GreeterService
{
  private static SimpleAxisServer sServer;

  public String greet(String name, int times)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < times; i++)
      b.append("Hello ").append(name).append('!');
    return b.toString();
  }

  /** Publishes the services and returns their base URL (the service name and "?wsdl" follow). */
  public static String start() throws Exception
  {
    sServer = new SimpleAxisServer();
    sServer.setMyConfig(new XMLStringProvider(
      "<deployment xmlns='http://xml.apache.org/axis/wsdd/' xmlns:java='http://xml.apache.org/axis/wsdd/providers/java'>"
      + "<service name='Greeter' provider='java:RPC' style='wrapped' use='literal'>"
      + "<parameter name='className' value='" + GreeterService.class.getName() + "'/>"
      + "<parameter name='allowedMethods' value='greet'/></service>"
      + "<service name='RpcGreeter' provider='java:RPC'>"
      + "<parameter name='className' value='" + GreeterService.class.getName() + "'/>"
      + "<parameter name='allowedMethods' value='greet'/></service>"
      + "<transport name='http'><requestFlow><handler type='java:org.apache.axis.handlers.http.URLMapper'/>"
      + "</requestFlow></transport></deployment>"));
    ServerSocket socket = new ServerSocket(0);
    sServer.setServerSocket(socket);
    sServer.start(true);
    return "http://localhost:" + socket.getLocalPort() + "/axis/services/";
  }

  public static void stop()
  {
    sServer.stop();
  }
}
