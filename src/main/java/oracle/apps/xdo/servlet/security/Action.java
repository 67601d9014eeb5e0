package oracle.apps.xdo.servlet.security;

/**
 * Interface representing actions (e.g. read, write) on entity.
 * The method getName() returns the symbolic name of the action, as defined
 * in the constants below, and getPermission() returns whether permission
 * to perform the action is allowed.
 *
 */
public interface Action
{
	/**
	 * Policies are matched against these names with equals, so an action with any other name is
	 * ignored by DataSourceSecurityFilter.
	 */
	static public final String READ = "read";
	static public final String WRITE = "write";

	/**
	 * Returns the name of the action.
	 */
	public String getName();

	/**
	 * Returns whether permission to perform the action is allowed.
	 */
	public boolean getPermission();
}
