/*
 * User whose init collects the allow and deny folder paths of every FolderPermission on each of
 * its roles, as found in the handler's current SecurityContext. It turns those paths into masks
 * through the context's folder tree and stores its role names as the USER_ROLES property.
 * m_rolenames must be filled before init runs.
 */
package oracle.apps.xdo.servlet.security;

import java.util.Iterator;

public class DirectoryUser extends User
{
	public DirectoryUser()
	{
		super();
	}

	protected DirectoryUser(String uname, String password)
	{
		super(uname, password);
	}

	protected void init()
	{
		SecurityContext ctx = SecurityHandler.getHandler().getContext();
		Iterator it = m_rolenames.iterator();
		for (; it.hasNext(); )
		{
			Role r = ctx.getRole((String) it.next());
			// Role names missing from the context are skipped without error.
			if (r != null)
			{
				Iterator it2 = r.m_folderPermissions.iterator();
				FolderPermission fp;
				for (; it2.hasNext(); )
				{
					fp = (FolderPermission) it2.next();
					m_allowList.addAll(fp.m_allowList);
					m_denyList.addAll(fp.m_denyList);
				}
			}
		}

		m_allowMask = ctx.getFolderTree().getMarks(
			(String[]) m_allowList.toArray(new String[0]));

		m_denyMask = ctx.getFolderTree().getMarks(
			(String[]) m_denyList.toArray(new String[0]));

		String[] rnames = (String[]) m_rolenames.toArray(new String[0]);
		StringBuffer sb2 = new StringBuffer();
		for (int i=0; i<rnames.length; i++)
		{
			sb2.append(rnames[i]).append(",");
		}

		// Drops the trailing comma, so roles A and B give "A,B", while no roles give an empty
		// string.
		if (sb2.length() > 0 && sb2.charAt(sb2.length()-1) == ',')
		{
			sb2.deleteCharAt(sb2.length()-1);
		}

		setProperty("USER_ROLES", sb2.toString());
	}
}
