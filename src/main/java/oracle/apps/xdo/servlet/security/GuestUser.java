/*
 * Fixed principal named XMLP_GUEST that holds only that role, keeps no properties and has null
 * tree masks.
 */
package oracle.apps.xdo.servlet.security;

public class GuestUser extends XDOPrincipal
{
	public boolean hasRole(String rolename)
	{
		return "XMLP_GUEST".equals(rolename);
	}

	public String[] getRolenames()
	{
		return new String[] { "XMLP_GUEST" };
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
		return "XMLP_GUEST";
	}
}
