/*
 * Named group holding parent group names and role names. init resolves each parent through the
 * context and copies that parent's current role names into this group. An unknown parent throws
 * RuntimeException. Only roles a parent holds at that moment are copied, so a parent's own
 * inherited roles pass down only if it was initialized first.
 */
package oracle.apps.xdo.servlet.security;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Group
{
	protected String m_groupName;
	protected String m_desc;
	protected Set m_parentGroups = new HashSet(1);
	protected Set m_roleMappings = new HashSet(1);

	protected Group(String name)
	{
		m_groupName = name;
	}

	public String getName()
	{
		return m_groupName;
	}

	protected void init(SecurityContext ctx)
	{
		Group g;
		Iterator it = m_parentGroups.iterator();
		for (; it.hasNext(); )
		{
			String gname = (String) it.next();
			g = ctx.getGroup(gname);
			if (g == null)
			{
				throw new RuntimeException("Group does not exist: " + gname);
			}

			Collection rolenames = g.getRoleNames();
			m_roleMappings.addAll(rolenames);
		}
	}

	public Collection getRoleNames()
	{
		// Returns the internal set itself, so callers see later additions and can change it.
		return m_roleMappings;
	}

	protected void addParentGroupName(String gname)
	{
		if (gname != null)
		{
			m_parentGroups.add(gname);
		}
	}

	protected void addRoleMapping(String rname)
	{
		if (rname != null)
		{
			m_roleMappings.add(rname);
		}
	}
}
