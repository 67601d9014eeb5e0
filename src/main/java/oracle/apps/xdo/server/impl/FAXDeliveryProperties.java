/*
 * Holds fax delivery settings, with "d_method" preset to "d_fax" and the server and number kept
 * under "d_faxd_" keys. getProperties requires both, checks the server first and returns the
 * object itself.
 */
package oracle.apps.xdo.server.impl;

import java.util.Properties;

import oracle.apps.xdo.server.DeliveryProperties;
import oracle.apps.xdo.server.ServerException;

public class FAXDeliveryProperties implements DeliveryProperties
{
    protected Properties    m_prop;
    
    public FAXDeliveryProperties()
    {
        m_prop = new Properties();
        m_prop.setProperty("d_method","d_fax");
    }
    
    public Properties getProperties() throws ServerException
    { 
        if ( m_prop.getProperty("d_faxd_server") == null )
        {
            throw new ServerException("FAX server is not specified.");
        }

        if ( m_prop.getProperty("d_faxd_number") == null )
        {
            throw new ServerException("FAX number is not specified.");
        }        

        return m_prop;
    }

    public void setFaxServer(String faxServer)
    {
        // A null is ignored, so an earlier value stays, and a value never set still fails the
        // check in getProperties.
        if ( faxServer != null )
            m_prop.setProperty("d_faxd_server",faxServer);
    }
    
    public void setFaxNumber(String number)
    {
        if ( number != null )
            m_prop.setProperty("d_faxd_number",number);
    }
}
