/*
 * Adapts the v4 web catalog SOAP stub to the SawCatalogService interface. The stub is built from
 * an endpoint address through the generated locator, or supplied directly, and stored in one field
 * that every later call uses, so createService or setService must run first. Sub-item options are
 * created here as a v4 GetSubItemsParams returned as Object and cast back in getSubItems. Each
 * catalog record that comes back is wrapped in the v4 SawItemInfoImpl.
 */
package oracle.apps.xdo.service.report.saw.wrapper.v4;

import javax.xml.rpc.ServiceException;

import oracle.apps.xdo.service.report.saw.soap.v4.GetSubItemsParams;
import oracle.apps.xdo.service.report.saw.soap.v4.ItemInfo;
import oracle.apps.xdo.service.report.saw.soap.v4.NameValuePair;
import oracle.apps.xdo.service.report.saw.soap.v4.WebCatalogServiceLocator;
import oracle.apps.xdo.service.report.saw.soap.v4.WebCatalogServiceStub;
import oracle.apps.xdo.service.report.saw.wrapper.SawCatalogService;
import oracle.apps.xdo.service.report.saw.wrapper.SawItemInfo;

public class SawCatalogServiceImpl 
  implements SawCatalogService
{
  /**
   * Null until createService or setService runs; every catalog call dereferences it.
   */
  protected WebCatalogServiceStub mCatalogService = null;

  public SawCatalogServiceImpl()
  {
  }

  public void createService( String soapEndpoint)
    throws ServiceException
  {
    WebCatalogServiceLocator sl = new WebCatalogServiceLocator();
    sl.setWebCatalogServiceSoapEndpointAddress     (soapEndpoint);
    setService( sl.getWebCatalogServiceSoap()      );
  }

  public void setService( Object aService)
  {
    // The cast accepts only a v4 WebCatalogServiceStub and throws ClassCastException otherwise.
    this.mCatalogService = (WebCatalogServiceStub)aService;
  }

  public SawItemInfo getItemInfo(String reportPath, boolean resolveLinks, String sessionID)
    throws java.rmi.RemoteException
  {
    ItemInfo itemInfo = mCatalogService.getItemInfo( reportPath, resolveLinks, sessionID);

    return new SawItemInfoImpl( itemInfo);
  }

  public Object createSubItemsParams( int attributes, int attributesMask, int permissions, int permissionsMask)
  {
    GetSubItemsParams subItemsParams = new GetSubItemsParams();
    // A zero-length array, not null, so the request is sent with no name/value filter.
    NameValuePair[]   nvpair         = new NameValuePair[0];
    
    subItemsParams.setFilter(                nvpair           );
    subItemsParams.setWithAttributes(        attributes       );
    subItemsParams.setWithAttributesMask(    attributesMask   );
    subItemsParams.setWithPermission(        permissions      );
    subItemsParams.setWithPermissionMask(    permissionsMask  );

    return (Object)subItemsParams;
  }

  public SawItemInfo[] getSubItems(String path, String mask, boolean resolveLinks, Object options, String sessionID)
    throws java.rmi.RemoteException
  {
    // options must be the object from this class's createSubItemsParams, or the cast fails.
    ItemInfo[] itemInfos = mCatalogService.getSubItems(path, mask, resolveLinks, (GetSubItemsParams) options, sessionID);
    // webservice wrapper
    SawItemInfo[] newItemInfos;
    // A null reply is turned into an empty array; otherwise the elements are wrapped one for one,
    // so two ItemInfo give two wrappers in the same order.
    if( itemInfos == null ) { 
    	newItemInfos = new SawItemInfo[0];
    } else {    
      newItemInfos = new SawItemInfo[ itemInfos.length ];
      for( int i = 0; i < itemInfos.length; i++ )    
        newItemInfos[i] = new SawItemInfoImpl( itemInfos[i] ); 
    }
    return newItemInfos;

  }

  public String readObject(String path, boolean returnXmlString, String sessionID)
    throws java.rmi.RemoteException
  {
    // The catalog object is returned as the string the reply holds, with no conversion.
    return mCatalogService.readObject( path, returnXmlString, sessionID).getCatalogObject();
  }
}
