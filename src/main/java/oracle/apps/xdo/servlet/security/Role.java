/*
 * Holds one role's name, description, folder permissions and direct parent role names. After init
 * it also holds the full set of names the role stands for: its own name plus every role reachable
 * through parent links, looked up in a SecurityContext.
 */
package oracle.apps.xdo.servlet.security;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class Role {
	protected String m_roleName;
	protected String m_desc;
	protected HashSet  m_parentRoles = new HashSet(1);
	protected HashSet  m_rolenames = new HashSet(1);
	protected HashSet  m_folderPermissions = new HashSet();
	
	public Role(String name, String desc) {
		m_roleName = name;
		m_desc = desc;
		
		m_rolenames.add(m_roleName);
	}
	
	public String getName() {
		return m_roleName;
	}
	
	protected void addFolderPermission(FolderPermission p) {
		m_folderPermissions.add(p);
		
	}

	protected void addParentRoleName(String parentRolename) {
		if (parentRolename != null) {
			m_parentRoles.add(parentRolename);
		}
	}
	
	public Collection getRoleNames() {
		return m_rolenames;
	}

	/**
	 * Call only after every role named as a parent is registered in ctx, because a missing one
	 * throws RuntimeException. Example: A with parent B, and B with parent C, gives A the names
	 * {A, B, C}.
	 */
	protected void init(SecurityContext ctx) {
		Iterator iter = m_parentRoles.iterator();
		while (iter.hasNext()) {
			String rolename = (String)iter.next();
			Role r = ctx.getRole(rolename);
			if (r == null) {
				throw new RuntimeException("Role does not exist: "+rolename);
			}
			addRoleNames(r, ctx, new HashSet());
		}
	}

	private void addRoleNames(Role r, SecurityContext ctx, HashSet visited) {
		// The visited set stops the walk on parent cycles and on roles reached twice.
		if (!visited.add(r.getName())) {
			return;
		}
		m_rolenames.addAll(r.getRoleNames());
		Iterator iter = r.m_parentRoles.iterator();
		while (iter.hasNext()) {
			Role p = ctx.getRole((String)iter.next());
			if (p != null) {
				addRoleNames(p, ctx, visited);
			}
		}
	}
}
