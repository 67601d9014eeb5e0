package oracle.apps.xdo.servlet.security;

public class SchedulerUser extends XDOPrincipal {
	protected String m_username;

	public SchedulerUser(){
		m_username = "XMLP_SCHEDULER";
	}
	
	public SchedulerUser(String username) {
		super();
		m_username = username;
	}

	/**
	 * @param rolename name of the role to test membership in
	 * @return <CODE>true</CODE> if the user is mapped to the specified role,
	 * 		   <CODE>false</CODE> otherwise
	 */
	public boolean hasRole(String rolename) {
		return "XMLP_SCHEDULER".equals(rolename);
	}

	/**
	 * @return an array containing the names of roles the user belongs to
	 */
	public String[] getRolenames() {
		return new String[] {"XMLP_SCHEDULER"};
	}

	/**
	 * @param propertyName the name of the property
	 * @return the value of the specified property
	 */
	public String getProperty(String propertyName) {
		return null;
	}

	/**
	 * @param propertyName the name of the property to set
	 * @param propertyValue the value of the property to set
	 */
	public void setProperty(String propertyName, String propertyValue) {
	}

	protected byte[] getDenyTreeMask() {
		return null;
	}

	protected byte[] getAllowTreeMask() {
		return null;
	}

	/**
	 * @return Returns the user's name.
	 */
	public String getName() {
		return m_username;
	}

}
