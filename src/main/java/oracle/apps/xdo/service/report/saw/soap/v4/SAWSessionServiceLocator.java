package oracle.apps.xdo.service.report.saw.soap.v4;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Service;

/**
 * Locator of the v4 session service: hands out a stub bound to the endpoint address set on it.
 */
public class SAWSessionServiceLocator extends Service
{
  private String mAddress;

  public void setSAWSessionServiceSoapEndpointAddress(String address)
  {
    mAddress = address;
  }

  public SAWSessionServiceStub getSAWSessionServiceSoap() throws ServiceException
  {
    try
    {
      return new SAWSessionServiceStub(new URL(mAddress), this);
    }
    catch (MalformedURLException e)
    {
      throw new ServiceException(e);
    }
  }
}
