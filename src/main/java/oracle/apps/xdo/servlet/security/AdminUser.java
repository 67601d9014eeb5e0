/*
 * Principal for an administrator whose name defaults to XMLP_ADMIN and whose extra attributes,
 * including an optional password, live in a Properties table. It reports XMLP_ADMIN as its only
 * role name, yet hasRole answers true for every name except XMLP_GUEST. Its allow mask is one byte
 * and its deny mask is null.
 */
package oracle.apps.xdo.servlet.security;

import java.util.Properties;

public class AdminUser extends XDOPrincipal
{
	private String m_username;
	protected Properties m_properties;

	public AdminUser() 
	{
		m_username = "XMLP_ADMIN";
		m_properties = new Properties();
	}

	public AdminUser(String name)
	{
		m_username = name;
		m_properties = new Properties();
	}

	public AdminUser(String name, String passwd) 
	{
		m_username = name;
		m_properties = new Properties();
		m_properties.setProperty("password", passwd);
	}

	public boolean hasRole(String rolename)
	{
		// Also true for null or unknown names, because only the exact string XMLP_GUEST is
		// refused.
		return (! "XMLP_GUEST".equals(rolename));
	}

	public String[] getRolenames()
	{
		return new String[] { "XMLP_ADMIN" };
	}

	public String getProperty(String key) 
	{
		if (key != null) 
		{
			return m_properties.getProperty(key);
		} 
		else 
		{
			return null;
		}
	}

	public void setProperty(String key, String value) 
	{
		// Properties rejects null keys and values with NullPointerException, so such calls are
		// silently dropped instead.
		if (key != null && value != null) 
		{
			m_properties.setProperty(key, value);
		}
	}

	protected byte[] getDenyTreeMask()
	{
		return null;
	}

	protected byte[] getAllowTreeMask()
	{
		// Single-byte allow mask; the value is returned as is.
		byte[] bytemask = new byte[1];
		bytemask[0] = 2;

		return bytemask;
	}

	public String getName()
	{
		return m_username;
	}

	public void setName(String uname)
	{
		m_username = uname;
	}
}
