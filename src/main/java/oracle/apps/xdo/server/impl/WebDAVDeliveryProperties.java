/*
 * Collects WebDAV delivery settings in one Properties set for SchedulerImpl, which copies each key
 * with the delivery's index appended. The constructor fixes the method and defaults authentication
 * to digest, the setters fill in the rest, and getProperties throws until both server and remote
 * path are set.
 */
package oracle.apps.xdo.server.impl;

import java.util.Properties;

import oracle.apps.xdo.server.DeliveryProperties;
import oracle.apps.xdo.server.ServerException;

public class WebDAVDeliveryProperties implements DeliveryProperties
{
	/**
	 * Returned directly by getProperties, not copied, so a caller writing to the result changes
	 * this object.
	 */
	protected Properties m_prop = new Properties();
	
	public WebDAVDeliveryProperties()
	{
		m_prop.setProperty("d_method", "d_webdav");
		m_prop.setProperty("d_webdavd_auth", "digest");
	}
	
	/**
	 * @see oracle.apps.xdo.server.DeliveryProperties#getProperties()
	 */
	public Properties getProperties() throws ServerException {
		if (m_prop.getProperty("d_webdavd_server") == null)	{
			throw new ServerException("Server name is not specified.");
		}
		if (m_prop.getProperty("d_webdavd_to") == null) {
			throw new ServerException("Remote file location is not specified.");
		}
		
		return m_prop;
	}

	/**
	 * Null is ignored, so a setter can never clear a value once it is set.
	 */
	public void setServer(String server) {
		if(server!=null) {
			m_prop.setProperty("d_webdavd_server", server);
		}
	}
	
	public void setRemoteFilePath(String path) {
		if(path!=null) {
			m_prop.setProperty("d_webdavd_to", path);
		}
	}

	public void setUsername(String username) {
		if(username!=null) {
			m_prop.setProperty("d_webdavd_username", username);
		}
	}
	
	public void setPassword(String password) {
		if(password!=null) {
			m_prop.setProperty("d_webdavd_password", password);
		}
	}
	
	/**
	 * Only the exact lowercase "basic" selects basic; null, "BASIC" or any other text resets to
	 * digest.
	 */
	public void setAuthType(String type) {
		if("basic".equals(type)) {
			m_prop.setProperty("d_webdavd_auth", "basic");
		} else {
			m_prop.setProperty("d_webdavd_auth", "digest");
		}
	}
}
