/*
 * Authenticates users through an AppsContext session manager opened from a DBC setting, and reads
 * users and roles from the FND user and responsibility tables. validate or impersonate opens a
 * fresh context and sets mFndValidated. Every role and user query refuses to run until that flag
 * is true. Each query borrows an extra JDBC connection tied to the context's session and releases
 * it when done. mEnv keeps the last principal and credential, and getRoles reads it to tell
 * impersonation from a real login.
 */
package oracle.apps.xdo.security;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;

import oracle.apps.fnd.common.AppsContext;
import oracle.apps.fnd.common.RespInfo;
import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.fnd.security.SessionManager;
import oracle.apps.xdo.common.log.Logger;

public class FndValidator extends DirectoryValidator
implements ValidateService
{
	public static final String RCS_ID =
		"$Header$";
	/**
	 * Evaluated once at class initialisation, so the version is recorded as soon as the class
	 * loads.
	 */
	public static final boolean RCS_ID_RECORDED = 
		VersionInfo.recordClassVersion(RCS_ID, 
			"oracle.apps.xdo.security");
		
	/**
	 * Property key naming the DBC setting; loadProperties falls back to DEFAULT_DBC_FILE when the
	 * property is absent.
	 */
	public static final String 		PROPERTY_FND_DBC = "xdo.xmlponline.fnd-dbc";
	public static final String 		DEFAULT_DBC_FILE = "fnd.doc";

	/**
	 * DBC value passed as PROVIDER_URL and then to the AppsContext constructor.
	 */
	private String 					mDBC;
	/**
	 * Set only by validateInternal and read by isImpersonateMode and getRoles(String), so those
	 * reflect the last validate(String, String) or impersonate call.
	 */
	private Hashtable				mEnv;
	private AppsContext 			mAppsCtx;
	private SessionManager			mSession;
	/**
	 * Gate for every query method; validate resets it before each attempt and close clears it.
	 */
	private boolean 				mFndValidated = false;
	
	/**
	 * Get all roles
	 */
	private static final String	SQL_ALL_ROLES =
		"SELECT R.APPLICATION_ID, R.RESPONSIBILITY_ID, RESPONSIBILITY_KEY, "	+
		"RESPONSIBILITY_NAME, U.SECURITY_GROUP_ID, "							+
		"S.SECURITY_GROUP_KEY, R.VERSION "										+
		"FROM FND_RESPONSIBILITY_VL R, FND_USER_RESP_GROUPS U, FND_SECURITY_GROUPS S "		+
		"WHERE SYSDATE BETWEEN U.START_DATE AND NVL(U.END_DATE, SYSDATE) "		+
		"AND R.APPLICATION_ID = U.RESPONSIBILITY_APPLICATION_ID " 				+
		"AND R.RESPONSIBILITY_ID = U.RESPONSIBILITY_ID "						+
		"AND R.VERSION IN ('W','4') "											+
		"AND SYSDATE BETWEEN R.START_DATE AND NVL(R.END_DATE, SYSDATE) "		+
		"AND U.SECURITY_GROUP_ID IN (-1, S.SECURITY_GROUP_ID) "					+
		"AND S.SECURITY_GROUP_ID >= 0 "											+
		"ORDER BY R.APPLICATION_ID";
		    
	/**
	 * Returns only users active on the current date (no end date counts as open-ended).
	 */
	private static final String	SQL_ALL_USERS =
		"SELECT USER_NAME, ENCRYPTED_USER_PASSWORD FROM FND_USER "				+
		"WHERE SYSDATE BETWEEN START_DATE AND NVL(END_DATE, SYSDATE)";

	/**
	 * Compares user names case-insensitively on both sides, so "scott" and "SCOTT" find the same
	 * row.
	 */
	private static final String	SQL_SINGLE_USER =
		"SELECT USER_NAME, ENCRYPTED_USER_PASSWORD FROM FND_USER "				+
		"WHERE SYSDATE BETWEEN START_DATE AND NVL(END_DATE, SYSDATE) "			+
		"AND UPPER(USER_NAME) = UPPER(:1)";
		
	/**
	* Get roles assigned to user
	*/
	private static final String	SQL_USER_ROLES =
		"SELECT R.APPLICATION_ID, R.RESPONSIBILITY_ID, RESPONSIBILITY_KEY, "	+
		"RESPONSIBILITY_NAME, U.SECURITY_GROUP_ID, "							+
		"S.SECURITY_GROUP_KEY, R.VERSION "										+
		"FROM FND_USER F, FND_RESPONSIBILITY_VL R, FND_USER_RESP_GROUPS U, FND_SECURITY_GROUPS S "		+
		"WHERE F.USER_NAME = :1 "												+
		"AND F.USER_ID = U.USER_ID "											+
		"AND SYSDATE BETWEEN F.START_DATE AND NVL(F.END_DATE, SYSDATE) "		+
		"AND SYSDATE BETWEEN U.START_DATE AND NVL(U.END_DATE, SYSDATE) "		+
		"AND R.APPLICATION_ID = U.RESPONSIBILITY_APPLICATION_ID " 				+
		"AND R.RESPONSIBILITY_ID = U.RESPONSIBILITY_ID "						+
		"AND R.VERSION IN ('W','4') "											+
		"AND SYSDATE BETWEEN R.START_DATE AND NVL(R.END_DATE, SYSDATE) "		+
		"AND U.SECURITY_GROUP_ID IN (-1, S.SECURITY_GROUP_ID) "					+
		"AND S.SECURITY_GROUP_ID >= 0 "											+
		"ORDER BY R.APPLICATION_ID";

	public FndValidator(Properties props)
	{
		// The superclass must be built first, because loadProperties reads through its
		// getProperty.
		super(props);
		loadProperties();
		loadDefaultBuildinRoles();
	}
	
	/**
	 * Load application configuration properties.
	 */
	private void loadProperties()
	{
		mDBC = getProperty(PROPERTY_FND_DBC, DEFAULT_DBC_FILE);
	}
	
	/**
	 * Verify user password.
	 * 
	 * @param username user name
	 * @param password user clear text password
	 */
	public boolean validate(String username, String password)
	throws ValidateException
	{
		return validateInternal(username, password);
	}

	/**
	 * Impersonate user.
	 * 
	 * @param username user name
	 * @return true if impersonated
	 */
	public boolean impersonate(String username) throws ValidateException
	{
		// The impersonation marker goes through as the credential, so validate checks only that
		// the user exists and uses no password.
		return validateInternal(username, CREDENTIAL_IMPERSONATE);
	}

	private boolean validateInternal(String username, Object password)
	throws ValidateException
	{
		// Each call replaces the environment, so isImpersonateMode always reflects the latest
		// attempt.
		mEnv = new Hashtable(10);
		mEnv.put(Context.PROVIDER_URL, mDBC);
		// The principal is upper-cased here, and getRoles(String) later compares against it
		// ignoring case.
		mEnv.put(Context.SECURITY_PRINCIPAL, username.toUpperCase());
		mEnv.put(Context.SECURITY_CREDENTIALS, password);		
		return validate(mEnv);
	}

	/**
	* JNDI style validate mehtod.
	* @param env Hashtable holding the following key/value pairs:
	* <ul>
	*   <li>java.naming.provider.url (provider_url)</li>
	*   <li>java.naming.security.principal (username)</li>
	*   <li>java.naming.security.credentials which can hold (password|impersonate_id)</li>
	* </ul>
	*/
	public boolean validate(Hashtable env) throws ValidateException
	{
		// Cleared first so a failed or throwing attempt leaves the validator unvalidated.
		mFndValidated = false;
	
		try {
			// The field is nulled before logOut, so if logOut throws the catch below sees no
			// context and skips a second logout.
			AppsContext prevCtx = mAppsCtx;
			mAppsCtx = null;
			if (prevCtx != null)
				prevCtx.logOut();
			mAppsCtx = new AppsContext((String)env.get(Context.PROVIDER_URL));
			mSession = mAppsCtx.getSessionManager();
			Object credential = env.get(Context.SECURITY_CREDENTIALS);
			
			// A String credential is a password checked by the session manager; any other type
			// except the impersonation Integer leaves the flag false.
			if (credential instanceof String)
			{
				mFndValidated = mSession.validateLogin(
					(String)env.get(Context.SECURITY_PRINCIPAL),
					(String)env.get(Context.SECURITY_CREDENTIALS)
					);
			}
			else if (credential instanceof Integer)
			{
				if (CREDENTIAL_IMPERSONATE.equals(credential))
				{
					// Impersonation succeeds when SQL_SINGLE_USER finds an active row for the
					// name; this needs the new context, because getSingleUser borrows a connection
					// from it.
					mFndValidated = getSingleUser((String)env.get(Context.SECURITY_PRINCIPAL)) != null;
				}
			}
		}
		catch (Exception ex){
			// Any failure is logged and swallowed, so callers see only false, never an exception.
			Logger.log(ex, 5);
		}
		// A context that failed validation is logged out and dropped so later calls cannot reuse
		// it.
		if (!mFndValidated && mAppsCtx != null)
		{
			try {
				mAppsCtx.logOut();
			}
			catch (Exception ex2)
			{
			}
			mAppsCtx = null;
		}
		return mFndValidated;
	}

	/**
	 * Closes the result set and the statement, ignoring a failure so it does not hide the result or
	 * the original exception.
	 */
	private static void closeQuietly(java.sql.ResultSet rset, java.sql.Statement stmt)
	{
		try {
			if (rset != null)
				rset.close();
		}
		catch (Exception ex3)
		{
		}
		try {
			if (stmt != null)
				stmt.close();
		}
		catch (Exception ex4)
		{
		}
	}

	/**
	 * Get all available roles.
	 * 
	 * @return vector of role objects
	 */
	public Vector getAllRoles() throws ValidateException
	{
		// Throws when no successful validate has run since the last reset or close.
		if (!mFndValidated)
			throw new ValidateException("Invalid context");

		Connection conn = null;
		Vector roles = new Vector(100);
		java.sql.Statement stmt = null;
		java.sql.ResultSet rset = null;
		try {
			// The connection belongs to the validated session and must be handed back through
			// releaseExtraJDBCConnection in finally.
			conn = mAppsCtx.getExtraJDBCConnection(mAppsCtx,
                                                             mAppsCtx.getSessionId());
			stmt = conn.createStatement();
			rset = stmt.executeQuery(SQL_ALL_ROLES);
			XdoSARole role;
			while (rset.next())
			{       
				role = new XdoSARole(rset.getString(3),
										rset.getString(4));
				// Vector.contains uses XdoSARole.equals, so a key and name pair seen under several
				// security groups or applications is added once.
				if (!roles.contains(role))
                	roles.addElement(role);
            }
			// Closed early on success; closeQuietly in finally closes them again on every path,
			// error or not, and ignores failures.
			rset.close();
			stmt.close();
			// Built-in roles are merged only after the database roles, so they are checked against
			// the full list.
			addBuiltinRoles(roles, getBuiltinRoles());
		}
		catch (SQLException ex)
		{
			throw new ValidateException(ex.getMessage());
		}
		finally
		{
			closeQuietly(rset, stmt);
			if (conn != null)
			{
				try {
					mAppsCtx.releaseExtraJDBCConnection(conn);
				}
				catch (Exception ex2)
				{
                }
			}
			conn = null;
		}
		return roles;
	}

	private boolean isImpersonateMode()
	{
		// Only an Integer equal to CREDENTIAL_IMPERSONATE counts; a password String or a missing
		// value gives false.
		Object credential = mEnv.get(Context.SECURITY_CREDENTIALS);
		if (credential == null ||
			!(credential instanceof Integer))
		{
			return false;
		}
		return CREDENTIAL_IMPERSONATE.equals(credential);
	}
	
	/**
	 * Get roles assigned to a user.
	 * 
	 * @param username user id
	 * @return vector of role objects assigned to a user
	 */
	public Vector getRoles(String username) throws ValidateException
	{
		// A request for the logged-in principal goes to getRoles(), which uses the session's
		// responsibilities or the impersonation query instead of SQL_USER_ROLES.
		if (username.equalsIgnoreCase((String)mEnv.get(Context.SECURITY_PRINCIPAL)))
			return getRoles();
		else
			return getRolesInternal(username);
	}
	
	private Vector getRolesInternal(String username) throws ValidateException
	{
		if (!mFndValidated)
			throw new ValidateException("Invalid context");

		// A null name yields an empty list and no database round trip.
		if (username == null)
			return new Vector(0);

		Connection conn = null;
		Vector roles = new Vector(100);
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rset = null;
		try {
			conn = mAppsCtx.getExtraJDBCConnection(mAppsCtx,
                                                             mAppsCtx.getSessionId());
			stmt =
				conn.prepareStatement(SQL_USER_ROLES);
			// The name is trimmed and upper-cased because SQL_USER_ROLES compares F.USER_NAME
			// exactly, without UPPER.
			stmt.setString(1, username.trim().toUpperCase());
			rset = stmt.executeQuery();
			XdoSARole role;
			while (rset.next())
			{       
				role = new XdoSARole(rset.getString(3),
										rset.getString(4));
				if (!roles.contains(role))
                	roles.addElement(role);
            }
			rset.close();
			stmt.close();
			addBuiltinRoles(roles, getBuiltinRoles());
		}
		catch (SQLException ex)
		{
			throw new ValidateException(ex.getMessage());
		}
		finally
		{
			closeQuietly(rset, stmt);
			if (conn != null)
			{
				try {
					mAppsCtx.releaseExtraJDBCConnection(conn);
				}
				catch (Exception ex2)
				{
                }
			}
			conn = null;
		}
		return roles;
	}
	
	/**
	 * Get roles assigned to currently logged user.
	 * 
	 * @return vector of role objects assigned to a user
	 */
	public Vector getRoles() throws ValidateException
	{
		if (!mFndValidated)
			throw new ValidateException("Invalid context");
			
		// An impersonated user has no password login, so the session manager holds no
		// responsibilities and roles come from the database instead.
		if (isImpersonateMode())
			return getRolesInternal((String)mEnv.get(Context.SECURITY_PRINCIPAL));
		
		Vector roles;
		if (mSession != null)
		{
			// Responsibilities come straight from the session, with no contains check, so a
			// duplicate entry would appear twice.
			RespInfo[] respInfo = mSession.getResponsibilities();
			if (respInfo != null)
			{
				int l = respInfo.length;
				roles = new Vector(l + 20);
				for (int i = 0; i < l; i++)
				{
					roles.addElement(
						new XdoSARole(respInfo[i].getRespKey(),
									respInfo[i].getResponsibilityName()));
				}
			}
			else
			{
				roles = new Vector(0);
			}
			// A responsibility named after a built-in role brings the roles under it.
			addBuiltinRoles(roles, getBuiltinRoles());
		}	
		else
			roles = new Vector(0);
		return roles;
	}

	/**
	* JNDI style getAllRoles method. FND impl ignore
	* adminuser and adminpassword parameters.
	*/
	public Vector getAllRoles(String adminuser, String adminpassword)
	throws ValidateException
	{
		return getAllRoles();
	}

	/**
	 * JNDI style getRoles method, password ignored,
	 * character case ignored.
	 */
	public Vector getRoles(String adminuser,
						String adminpassword,
						String username)
	throws ValidateException
	{
		return getRoles(username);
	}
	
	/**
	 * Get all available users.
	 * 
	 * @return vector of user objects available
	 */
	public Vector getAllUsers() throws ValidateException
	{
		if (!mFndValidated)
			throw new ValidateException("Invalid context");

		Connection conn = null;
		// Every active user becomes an XdoSAUser of name and encrypted password; duplicates are
		// dropped through XdoSAUser.equals.
		Vector users = new Vector(1000);
		try {
			conn = mAppsCtx.getExtraJDBCConnection(mAppsCtx,
                                                             mAppsCtx.getSessionId());
			// Statement and result set are closed only on success; the finally block releases just
			// the connection.
			java.sql.Statement stmt = conn.createStatement();
			java.sql.ResultSet rset = stmt.executeQuery(SQL_ALL_USERS);
			XdoSAUser user;
			while (rset.next())
			{       
				user = new XdoSAUser(rset.getString(1),
										rset.getString(2));
				if (!users.contains(user))
                	users.addElement(user);
            }
			rset.close();
			stmt.close();
		}
		catch (SQLException ex)
		{
			throw new ValidateException(ex.getMessage());
		}
		finally
		{
			if (conn != null)
			{
				try {
					mAppsCtx.releaseExtraJDBCConnection(conn);
				}
				catch (Exception ex2)
				{
                }
			}
			conn = null;
		}
		return users;
	}
	
	/**
	 * JNDI style getAllUsers. adminuser and adminpassword ignored.
	 */
	public Vector getAllUsers(String adminuser, String adminpassword)
	throws ValidateException
	{
		return getAllUsers();
	}

	private XdoSAUser getSingleUser(String username) throws ValidateException
	{
		Connection conn = null;
		XdoSAUser user = null;
		try {
			conn = mAppsCtx.getExtraJDBCConnection(mAppsCtx,
                                                             mAppsCtx.getSessionId());
			java.sql.PreparedStatement stmt =
				conn.prepareStatement(SQL_SINGLE_USER);
			// Only trimmed here, because SQL_SINGLE_USER applies UPPER to both sides.
			stmt.setString(1, username.trim());
			java.sql.ResultSet rset = stmt.executeQuery();
			// Only the first matching row is used; no match returns null, which validate treats as
			// failed impersonation.
			if (rset.next())
			{       
				user = new XdoSAUser(rset.getString(1),
										rset.getString(2));
            }
			rset.close();
			stmt.close();
		}
		catch (SQLException ex)
		{
			throw new ValidateException(ex.getMessage());
		}
		finally
		{
			if (conn != null)
			{
				try {
					mAppsCtx.releaseExtraJDBCConnection(conn);
				}
				catch (Exception ex2)
				{
                }
			}
			conn = null;
		}
		return user;
	}

	/**
	 * Close currently validated session.
	 * @exception ValidateException if close is unsuccessful
	 */
	public void close() throws ValidateException
	{
		try {
			// Cleared before logOut, so even if logout throws, the query methods refuse to run.
			mFndValidated = false;
			if (mAppsCtx != null)
			{
				mAppsCtx.logOut();
			}
			mAppsCtx =null;
		}
		catch (Exception ex)
		{
			throw new ValidateException(ex.getMessage());
		}
	}

	/**
	 * Query if user is validated.
	 * @return true if user is validated
	 */
	public boolean isValidated()
	{
		return mFndValidated;
	}

}
