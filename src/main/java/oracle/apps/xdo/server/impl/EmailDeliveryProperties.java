/*
 * Collects email delivery settings as string properties under "d_emaild_" keys, with "d_method"
 * preset to "d_email". The setters store values as given. getProperties checks that the to, from
 * and subject entries exist and then returns the object itself, so later setter calls change what
 * the caller holds.
 */
package oracle.apps.xdo.server.impl;

import java.util.Properties;

import oracle.apps.xdo.server.DeliveryProperties;
import oracle.apps.xdo.server.ServerException;

public class EmailDeliveryProperties implements DeliveryProperties
{
    protected Properties    m_prop;
    
    public EmailDeliveryProperties()
    {
        m_prop = new Properties();
        m_prop.setProperty("d_method", "d_email");
    }
	
    public Properties getProperties() throws ServerException
    { 
        // A missing to or from address gives one shared message. Cc, bcc, body and reply-to are
        // optional.
        if ( m_prop.getProperty("d_emaild_to") == null || m_prop.getProperty("d_emaild_from") == null )
        {
            throw new ServerException("Sender or Recipient email addresses is not specified.");
        }
        
        if ( m_prop.getProperty("d_emaild_subject") == null )
        {
            throw new ServerException("Email subject is not specified.");    
        }
        
        return m_prop;
    }

    public void setToAddress(String toAddress)
    {
        // A null argument makes setProperty throw NullPointerException, because Properties is a
        // Hashtable; the same holds for every setter here.
        m_prop.setProperty("d_emaild_to",toAddress);
    }
    
    public void setFromAddress(String fromAddress)
    {
        m_prop.setProperty("d_emaild_from",fromAddress);
    }

    public void setCCAddress(String ccAddress)
    {
        m_prop.setProperty("d_emaild_cc",ccAddress);
    }

    public void setBCCAddress(String bccAddress)
    {
        m_prop.setProperty("d_emaild_bcc",bccAddress);
    }
    
    public void setSubject(String subject)
    {
        m_prop.setProperty("d_emaild_subject",subject);
    }

    public void setBody(String body)
    {
        m_prop.setProperty("d_emaild_body",body);
    }

    public void setReplyTo(String replyTo)
    {
        m_prop.setProperty("d_emaild_replyto",replyTo);
    }

}
