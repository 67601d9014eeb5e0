package oracle.apps.xdo.service.report.saw.soap.v4;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Service;

/**
 * Locator of the v4 web catalog service: hands out a stub bound to the endpoint address set on it.
 */
public class WebCatalogServiceLocator extends Service
{
  private String mAddress;

  public void setWebCatalogServiceSoapEndpointAddress(String address)
  {
    mAddress = address;
  }

  public WebCatalogServiceStub getWebCatalogServiceSoap() throws ServiceException
  {
    try
    {
      return new WebCatalogServiceStub(new URL(mAddress), this);
    }
    catch (MalformedURLException e)
    {
      throw new ServiceException(e);
    }
  }
}
