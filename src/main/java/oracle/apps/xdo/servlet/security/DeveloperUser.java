/*
 * Principal holding only the XMLP_DEVELOPER role, with a name that defaults to XMLP_DEVELOPER. It
 * keeps no properties, since getProperty always returns null and setProperty discards its input,
 * and both tree masks are null.
 */
package oracle.apps.xdo.servlet.security;

public class DeveloperUser extends XDOPrincipal
{
	protected String m_username;

	public DeveloperUser()
	{
		m_username = "XMLP_DEVELOPER";
	}

	public DeveloperUser(String name)
	{
		m_username = name;
	}

	public boolean hasRole(String rolename)
	{
		// Case-sensitive exact match, so a null name gives false.
		return "XMLP_DEVELOPER".equals(rolename);
	}

	public String[] getRolenames()
	{
		return new String[] { "XMLP_DEVELOPER" };
	}

	public String getProperty(String key)
	{
		return null;
	}

	public void setProperty(String key, String value)
	{
		// do nothing
	}

	protected byte[] getDenyTreeMask()
	{
		return null;
	}

	protected byte[] getAllowTreeMask()
	{
		return null;
	}

	public String getName()
	{
		return m_username;
	}
}
