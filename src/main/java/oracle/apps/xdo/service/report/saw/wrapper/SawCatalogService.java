package oracle.apps.xdo.service.report.saw.wrapper;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

/**
 * Catalog service of the analytics server, the same for every interface version.
 */
public interface SawCatalogService
{
  public void createService(String soapEndpoint) throws ServiceException;

  public void setService(Object aService);

  public Object createSubItemsParams(int attributes, int attributesMask, int permissions, int permissionsMask);

  public SawItemInfo getItemInfo(String path, boolean resolveLinks, String sessionID) throws RemoteException;

  public SawItemInfo[] getSubItems(String path, String mask, boolean resolveLinks, Object options,
                                   String sessionID) throws RemoteException;

  /** The catalog object at path as XML text. */
  public String readObject(String path, boolean returnXmlString, String sessionID) throws RemoteException;
}
