/*
 * Holds the roles known by name, the folder tree and the reserved system role names. The
 * constructor builds the built-in roles, and the administrator role lists the other five as
 * parents. Callers then add parsed roles and must call init last, so that each role expands its
 * names through its parents.
 */
package oracle.apps.xdo.servlet.security;

import java.util.HashMap;
import java.util.Iterator;

public class SecurityContext  {
	protected HashMap m_roles = new HashMap(10);
	SecuredFolderTree m_tree = new SecuredFolderTree();
	/**
	 * Seven names are reserved, one more than the Role objects created below, so the guest name
	 * can neither be added nor found by getRole.
	 */
	protected HashMap m_systemRoles = new HashMap(8);
	

	protected SecurityContext() {
		m_systemRoles.put("XMLP_ADMIN", "XMLP_ADMIN");
		m_systemRoles.put("XMLP_DEVELOPER", "XMLP_DEVELOPER");
		m_systemRoles.put("XMLP_SCHEDULER", "XMLP_SCHEDULER");
		m_systemRoles.put("XMLP_ANALYZER_EXCEL", "XMLP_ANALYZER_EXCEL");
		m_systemRoles.put("XMLP_ANALYZER_ONLINE", "XMLP_ANALYZER_ONLINE");
		m_systemRoles.put("XMLP_TEMPLATE_DESIGNER", "XMLP_TEMPLATE_DESIGNER");
		m_systemRoles.put("XMLP_GUEST", "XMLP_GUEST");
		
		Role admin = new Role("XMLP_ADMIN", "BI Publisher Administrator");
		Role developer =  new Role("XMLP_DEVELOPER", "BI Publisher Developer");
		Role scheduler = new Role("XMLP_SCHEDULER", "BI Publisher Scheduler");
		Role excelAnalyzer = new Role("XMLP_ANALYZER_EXCEL", "BI Publisher Excel Analyzer");
		Role onlineAnalyzer = new Role("XMLP_ANALYZER_ONLINE", "BI Publisher Online Analyzer");
		Role templateDesigner = new Role("XMLP_TEMPLATE_DESIGNER", "BI Publisher Template Designer");
		
		admin.addParentRoleName("XMLP_DEVELOPER");
		admin.addParentRoleName("XMLP_SCHEDULER");
		admin.addParentRoleName("XMLP_ANALYZER_EXCEL");
		admin.addParentRoleName("XMLP_ANALYZER_ONLINE");
		admin.addParentRoleName("XMLP_TEMPLATE_DESIGNER");
		
        
		m_roles.put(admin.getName(), admin);
		m_roles.put(developer.getName(), developer);
		m_roles.put(scheduler.getName(), scheduler);
		m_roles.put(excelAnalyzer.getName(), excelAnalyzer);
		m_roles.put(templateDesigner.getName(), templateDesigner);
		m_roles.put(onlineAnalyzer.getName(), onlineAnalyzer);
		
	}

	/**
	 * The order of expansion does not matter, because each role walks its parents' parents itself.
	 */
	protected void init() {
		Iterator iter = m_roles.values().iterator();
		while (iter.hasNext()) {
			Role role = (Role)iter.next();
			role.init(this);
		}
	}
		
	/**
	 * A reserved name throws SecurityException; otherwise a null name or role is ignored without
	 * error.
	 */
	protected void addRole(String name, Role role) {
		if (m_systemRoles.containsKey(name)) {
			throw new SecurityException("Role name has been taken by system: "+name);
		}
		if (name != null && role != null) {
			m_roles.put(name, role);
		}	
	}

	protected Role getRole(String name) {
		if (m_roles.containsKey(name))
			return (Role)m_roles.get(name);
		else
			return null;
	}

	protected Group getGroup(String name) {
		return null;
	}
	
	protected void addGroup(String name, Group group) {
		
	}
	
	protected SecuredFolderTree getFolderTree() {
		return m_tree;
	}
	
	protected Iterator getRoles() {
		return m_roles.values().iterator();
	}

	/**
	 * Names come back in HashMap order, which is unspecified.
	 */
	protected String[] getRolenames() {
		return (String[])m_roles.keySet().toArray(new String[0]);
	}


	protected Iterator getGroups() {
		return null;
	}

}
