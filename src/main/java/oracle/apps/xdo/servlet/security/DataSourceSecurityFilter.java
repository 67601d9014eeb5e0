/*
 * Turns a list of Policy objects into four allow sets: read users, read roles, write users and
 * write roles. canRead and canWrite then test a principal against them. HashMaps serve as sets,
 * with each key mapped to itself, and only the keys are checked. The XMLP_ADMIN role is placed in
 * both role sets before any policy is applied. Policies are applied in list order, and a later
 * false permission removes a name that an earlier one added, so a policy can even cancel the
 * XMLP_ADMIN seed. Write permission also grants read.
 */
package oracle.apps.xdo.servlet.security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DataSourceSecurityFilter
{
	private HashMap m_readAllowedUsers;
	private HashMap m_readAllowedRoles;
	private HashMap m_writeAllowedUsers;
	private HashMap m_writeAllowedRoles;

	public DataSourceSecurityFilter(ArrayList policies)
	{
		m_readAllowedUsers = new HashMap(3);
		m_readAllowedRoles = new HashMap(3);
		m_writeAllowedUsers = new HashMap(3);
		m_writeAllowedRoles = new HashMap(3);

		// by default, any requests from user with Admin role is allowed
		m_readAllowedRoles.put("XMLP_ADMIN", "XMLP_ADMIN");
		m_writeAllowedRoles.put("XMLP_ADMIN", "XMLP_ADMIN");

		// With a null list, only the XMLP_ADMIN role entries remain.
		if (policies != null)
		{
			for (int i=0; i<policies.size(); i++)
			{
				Policy p = (Policy) policies.get(i);
				Subject[] subjs = p.getSubjects();
				Action[] actions = p.getActions();
				for (int j=0; j<subjs.length; j++)
				{
					for (int k=0; k<actions.length; k++)
					{
						// Subjects that are neither user nor role, and actions named other than
						// read or write, change nothing.
						if (subjs[j].isUser())
						{
							if (Action.READ.equals(actions[k].getName()))
							{
								setUserRead(subjs[j].getName(), actions[k].getPermission());
							}
							else if (Action.WRITE.equals(actions[k].getName()))
							{
								setUserWrite(subjs[j].getName(), actions[k].getPermission());
							}
						}
						else if (subjs[j].isRole())
						{
							if (Action.READ.equals(actions[k].getName()))
							{
								setRoleRead(subjs[j].getName(), actions[k].getPermission());
							}
							else if (Action.WRITE.equals(actions[k].getName()))
							{
								setRoleWrite(subjs[j].getName(), actions[k].getPermission());
							}
						}
					}
				}
			}
		}
	}

	public void setUserRead(String username, boolean allowed)
	{
		// A denial removes the name instead of recording it, so the last policy wins: allow alice
		// read, then deny alice read, leaves alice out.
		if (allowed)
			m_readAllowedUsers.put(username, username);
		else
			m_readAllowedUsers.remove(username);
	}

	public void setUserWrite(String username, boolean allowed)
	{
		if (allowed)
			m_writeAllowedUsers.put(username, username);
		else
			m_writeAllowedUsers.remove(username);
	}

	public void setRoleRead(String rolename, boolean allowed)
	{
		if (allowed)
			m_readAllowedRoles.put(rolename, rolename);
		else
			m_readAllowedRoles.remove(rolename);
	}

	public void setRoleWrite(String rolename, boolean allowed)
	{
		if (allowed)
			m_writeAllowedRoles.put(rolename, rolename);
		else
			m_writeAllowedRoles.remove(rolename);
	}

	public boolean canRead(XDOPrincipal user)
	{
		if (user == null)
		{
			// Anonymous access by user is denied.
			return false;
		}

		String username = user.getName();
		// A user allowed only write is still allowed read.
		if (m_readAllowedUsers.containsKey(username) 
			|| m_writeAllowedUsers.containsKey(username))
		{
			return true;
		}

		// Asks the principal about each allowed role in turn; with AdminUser, any allowed role
		// other than XMLP_GUEST grants access.
		Iterator it = m_readAllowedRoles.keySet().iterator();
		while (it.hasNext())
		{
			if (user.hasRole((String) it.next()))
			{
				return true;
			}
		}

		// Write roles also imply read.
		it = m_writeAllowedRoles.keySet().iterator();
		while (it.hasNext())
		{
			if (user.hasRole((String) it.next()))
			{
				return true;
			}
		}

		return false;
	}

	public boolean canWrite(XDOPrincipal user)
	{
		if (user == null)
		{
			// Anonymous access by user is denied.
			return false;
		}

		String username = user.getName();
		if (m_writeAllowedUsers.containsKey(username))
		{
			return true;
		}

		Iterator it = m_writeAllowedRoles.keySet().iterator();
		while (it.hasNext())
		{
			if (user.hasRole((String) it.next()))
			{
				return true;
			}
		}
		return false;
	}

	public String[] getReadAllowedRoles()
	{
		// Lists only the read role set, so roles allowed only write are left out even though
		// canRead accepts them.
		return (String[]) m_readAllowedRoles.keySet().toArray(new String[0]);
	}
}
