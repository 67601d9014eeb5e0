/*
 * Client calls of the v4 catalog operations. Each method boxes its boolean flag with
 * Boolean.valueOf because the argument array holds objects. It passes the operation name, the
 * arguments in order and the reply class to the inherited invoke, then casts the reply to the
 * declared type.
 */
package oracle.apps.xdo.service.report.saw.soap.v4;

import java.net.URL;
import java.rmi.RemoteException;

import oracle.apps.xdo.service.report.saw.soap.AxisClientStub;

/**
 * Client stub of the v4 web catalog service: item information, folder listings and object reads.
 */
public class WebCatalogServiceStub extends AxisClientStub
{
  public WebCatalogServiceStub(URL endpoint, javax.xml.rpc.Service service)
  {
    // Binds to "urn:saw:v4" and the bean classes in Namespace.TYPES, which include ItemInfo,
    // ItemInfoType, GetSubItemsParams and CatalogObject.
    super(endpoint, service, Namespace.URI, Namespace.TYPES);
  }

  public ItemInfo getItemInfo(String path, boolean resolveLinks, String sessionID)
    throws RemoteException
  {
    return (ItemInfo) invoke("getItemInfo",
                             new Object[] { path, Boolean.valueOf(resolveLinks), sessionID }, ItemInfo.class);
  }

  public ItemInfo[] getSubItems(String path, String mask, boolean resolveLinks,
                                GetSubItemsParams options, String sessionID) throws RemoteException
  {
    // The reply class is the array type ItemInfo[], matching the cast.
    return (ItemInfo[]) invoke("getSubItems",
                               new Object[] { path, mask, Boolean.valueOf(resolveLinks), options, sessionID },
                               ItemInfo[].class);
  }

  public CatalogObject readObject(String path, boolean returnXmlString, String sessionID)
    throws RemoteException
  {
    return (CatalogObject) invoke("readObject",
                                  new Object[] { path, Boolean.valueOf(returnXmlString), sessionID },
                                  CatalogObject.class);
  }
}
