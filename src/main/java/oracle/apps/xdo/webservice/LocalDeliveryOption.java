/*
 * Holds a single destination string, which stays null until setDestination stores one;
 * getDestination returns it unchanged.
 */
package oracle.apps.xdo.webservice;

public class LocalDeliveryOption
{
  public LocalDeliveryOption()
  {
    super();
  }

  private String m_destination = null;

  public void setDestination(String dest)
  {
    m_destination = dest;
  }
  public String getDestination()
  {
    return m_destination;
  }
}
