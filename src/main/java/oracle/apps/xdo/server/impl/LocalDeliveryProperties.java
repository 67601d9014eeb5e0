/*
 * Builds the property set for delivery to a local location: the constructor fixes the delivery
 * method key, setDestination records the target, and getProperties refuses to hand out the set
 * until a target exists.
 */
package oracle.apps.xdo.server.impl;

import java.util.Properties;

import oracle.apps.xdo.server.DeliveryProperties;
import oracle.apps.xdo.server.ServerException;

public class LocalDeliveryProperties implements DeliveryProperties
{
  protected Properties m_prop;


  public LocalDeliveryProperties()
  {
    m_prop = new Properties();

    m_prop.setProperty("d_method",
                       "d_local");
  }
      
  /** 
   * Returns delivery properties 
   * @return Properties
   */
  public Properties getProperties() throws ServerException
  {
    // setDestination skips null, so this fails only when no non-null destination was ever set.
    if (m_prop.getProperty("d_locald_to") == null)
    {
      throw new ServerException("Local delivery location is" +
                                " not specified.");
    }
    // The live set is returned rather than a copy, so caller changes show up in later calls.
    return m_prop;
  }

  public void setDestination(String dest)
  {
    if (dest != null)
    {
      m_prop.setProperty("d_locald_to",
                         dest);
    }
  }


}
