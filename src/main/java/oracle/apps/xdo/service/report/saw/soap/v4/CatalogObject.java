package oracle.apps.xdo.service.report.saw.soap.v4;

/**
 * Bean of the v4 analytics SOAP interface: an object read from the catalog, as XML text.
 */
public class CatalogObject implements java.io.Serializable
{
  private String catalogObject;

  public CatalogObject()
  {
  }

  public String getCatalogObject()
  {
    return catalogObject;
  }

  public void setCatalogObject(String catalogObject)
  {
    this.catalogObject = catalogObject;
  }
}
