/*
 * Holds an action name, such as Action.READ or Action.WRITE, and its allow flag, both fixed at
 * construction since no setters exist.
 */
package oracle.apps.xdo.servlet.security;

public class ActionImpl implements Action
{
	protected String m_actionName;
	protected boolean m_permission;

	public ActionImpl(String actionName, boolean permission)
	{
		m_actionName = actionName;
		m_permission = permission;
	}

	public String getName()
	{
		return m_actionName;
	}

	public boolean getPermission()
	{
		return m_permission;
	}
}
