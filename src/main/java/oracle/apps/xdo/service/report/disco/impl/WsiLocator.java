package oracle.apps.xdo.service.report.disco.impl;

import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Service;

/**
 * Locator of the Discoverer web service: hands out a stub bound to the given endpoint.
 */
public class WsiLocator extends Service
{
  public DiscoInterfacePortType getDiscoInterfacePort(URL endpoint) throws ServiceException
  {
    return new DiscoInterfaceBindingStub(endpoint, this);
  }
}
