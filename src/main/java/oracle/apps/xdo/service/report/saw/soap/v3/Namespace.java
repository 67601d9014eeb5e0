package oracle.apps.xdo.service.report.saw.soap.v3;

/**
 * The v3 analytics SOAP interface's namespace and the types that travel in it.
 */
public interface Namespace
{
  String URI = "urn:saw:v3";

  Class[] TYPES = {
    SAWLocale.class, SAWSessionParameters.class, CatalogObject.class, NameValuePair.class,
    GetSubItemsParams.class, ItemInfo.class, ItemInfoType.class, ReportRef.class, ReportParams.class };
}
