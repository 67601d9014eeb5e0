package oracle.apps.xdo.service.report.saw.soap.v3;

/**
 * Bean of the v3 analytics SOAP interface: the language and country of a session.
 */
public class SAWLocale implements java.io.Serializable
{
  private String language;
  private String country;

  public SAWLocale()
  {
  }

  public String getLanguage()
  {
    return language;
  }

  public void setLanguage(String language)
  {
    this.language = language;
  }

  public String getCountry()
  {
    return country;
  }

  public void setCountry(String country)
  {
    this.country = country;
  }
}
