/*
 * Holds FTP delivery settings, with "d_method" preset to "d_ftp" and the server, user name,
 * password and remote path kept under "d_ftpd_" keys. The setters ignore nulls. getProperties
 * checks that the four values are present and returns the object itself.
 */
package oracle.apps.xdo.server.impl;

import java.util.Properties;

import oracle.apps.xdo.server.DeliveryProperties;
import oracle.apps.xdo.server.ServerException;

public class FTPDeliveryProperties implements DeliveryProperties
{
    protected Properties    m_prop;
    
    public FTPDeliveryProperties()
    {
        m_prop = new Properties();
        m_prop.setProperty("d_method","d_ftp");
        // The SFTP flag starts as "false", so the key always exists; getProperties does not check
        // it.
        m_prop.setProperty("d_ftpsftp","false");
    }
    
    public Properties getProperties() throws ServerException
    { 
        // The checks run in the order server, user name, password, remote location, and the first
        // missing value decides the error message.
        if ( m_prop.getProperty("d_ftpd_server") == null )
        {
            throw new ServerException("FTP server is not specified.");
        }

        if ( m_prop.getProperty("d_ftpd_username") == null )
        {
            throw new ServerException("FTP user name is not specified.");
        }        

        if ( m_prop.getProperty("d_ftpd_password") == null )
        {
            throw new ServerException("FTP password is not specified.");
        }        

        if ( m_prop.getProperty("d_ftpd_to") == null )
        {
            throw new ServerException("FTP remote file location is not specified.");
        }        
        
        return m_prop;
    }

    public void setFTPServer(String ftpServer)
    {
        // A null is ignored, which keeps any earlier value rather than clearing it.
        if ( ftpServer != null )
            m_prop.setProperty("d_ftpd_server",ftpServer);
    }
    
    public void setUsername(String username)
    {
        if ( username != null )
            m_prop.setProperty("d_ftpd_username",username);
    }    

    public void setPassword(String password)
    {
        if ( password != null )
            m_prop.setProperty("d_ftpd_password",password);
    }    

    public void setRemoteFilePath(String location)
    {
        if ( location != null )
            m_prop.setProperty("d_ftpd_to",location);
    }    

    public void setSFTPOn(boolean sftp)
    {
        // The flag is stored as the string "true" or "false", since setProperty takes only
        // strings.
        m_prop.setProperty("d_ftpsftp",(sftp? "true":"false"));
    }
    
    

}
