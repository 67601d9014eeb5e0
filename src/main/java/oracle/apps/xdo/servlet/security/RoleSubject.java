/*
 * Represents a role as a Subject, identified by its name alone; it always answers as a role and
 * never as a user.
 */
package oracle.apps.xdo.servlet.security;

public class RoleSubject implements Subject {
	protected String m_rolename;

	public RoleSubject(String rolename) {
		super();
		m_rolename = rolename;
	}

	/* (non-Javadoc)
	 * @see oracle.apps.xdo.servlet.security.Subject#getName()
	 */
	public String getName() {
		return m_rolename;
	}

	public boolean isUser() {
		return false;
	}
	
	public boolean isRole() {
		return true;
	}	
	

}
