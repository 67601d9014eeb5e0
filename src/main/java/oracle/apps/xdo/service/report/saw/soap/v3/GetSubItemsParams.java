/*
 * Bundles a listing's name/value filters with four int settings; v3 Namespace.TYPES lists this
 * class, so AxisClientStub registers it for the bean serializer in the urn:saw:v3 namespace.
 */
package oracle.apps.xdo.service.report.saw.soap.v3;

/**
 * Bean of the v3 analytics SOAP interface: options of a catalog listing.
 */
public class GetSubItemsParams implements java.io.Serializable
{
  /**
   * Null after the no-argument constructor; the array is stored and returned by reference.
   */
  private NameValuePair[] filter;
  /**
   * The four int fields default to 0 and are sent as set; the bean neither checks nor combines a
   * value with its mask.
   */
  private int withAttributes;
  private int withAttributesMask;
  private int withPermission;
  private int withPermissionMask;

  public GetSubItemsParams()
  {
  }

  public NameValuePair[] getFilter()
  {
    return filter;
  }

  public void setFilter(NameValuePair[] filter)
  {
    this.filter = filter;
  }

  public int getWithAttributes()
  {
    return withAttributes;
  }

  public void setWithAttributes(int withAttributes)
  {
    this.withAttributes = withAttributes;
  }

  public int getWithAttributesMask()
  {
    return withAttributesMask;
  }

  public void setWithAttributesMask(int withAttributesMask)
  {
    this.withAttributesMask = withAttributesMask;
  }

  public int getWithPermission()
  {
    return withPermission;
  }

  public void setWithPermission(int withPermission)
  {
    this.withPermission = withPermission;
  }

  public int getWithPermissionMask()
  {
    return withPermissionMask;
  }

  public void setWithPermissionMask(int withPermissionMask)
  {
    this.withPermissionMask = withPermissionMask;
  }
}
