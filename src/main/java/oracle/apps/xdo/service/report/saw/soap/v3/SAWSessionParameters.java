package oracle.apps.xdo.service.report.saw.soap.v3;

/**
 * Bean of the v3 analytics SOAP interface: options of a new session (its locale).
 */
public class SAWSessionParameters implements java.io.Serializable
{
  private SAWLocale locale;

  public SAWSessionParameters()
  {
  }

  public SAWLocale getLocale()
  {
    return locale;
  }

  public void setLocale(SAWLocale locale)
  {
    this.locale = locale;
  }
}
