package oracle.apps.xdo.service.report.saw.soap.v3;

/**
 * Bean of the v3 analytics SOAP interface: one name/value filter of a catalog listing.
 */
public class NameValuePair implements java.io.Serializable
{
  private String name;
  private String value;

  public NameValuePair()
  {
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }
}
