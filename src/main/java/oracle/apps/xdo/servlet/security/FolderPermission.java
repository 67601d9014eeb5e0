/*
 * Collects the folder paths that one permission allows and denies, each in its own set, so
 * duplicate paths collapse and null paths are ignored. The getters return sorted arrays built
 * fresh on each call. The setters replace a list's contents wholesale.
 */
package oracle.apps.xdo.servlet.security;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FolderPermission implements Permission
{
	protected String m_name;
	protected HashSet m_allowList = new HashSet(1);
	protected HashSet m_denyList = new HashSet(1);

	public String getName()
	{
		return m_name;
	}

	public void addPath(String path, boolean isAllow)
	{
		if (path != null)
		{
			if (isAllow)
			{
				m_allowList.add(path);
			}
			else
			{
				m_denyList.add(path);
			}
		}
	}

	public String[] getFoldersAllowed()
	{
		String[] list = (String[]) m_allowList.toArray(new String[0]);

		Arrays.sort(list);
		return list;
	}

	public String[] getFoldersDenied()
	{
		String[] list = (String[]) m_denyList.toArray(new String[0]);

		Arrays.sort(list);
		return list;
	}

	public void setAllowList(Set allowList)
	{
		// The list is cleared first, so a null argument leaves it empty before addAll throws
		// NullPointerException.
		m_allowList.clear();
		m_allowList.addAll(allowList);
	}

	public void setDenyList(Set denyList)
	{
		m_denyList.clear();
		m_denyList.addAll(denyList);
	}
}
