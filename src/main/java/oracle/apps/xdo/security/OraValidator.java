/*
 * Authenticates a user against a database over JDBC and reads roles and open accounts from the
 * dba_users, dba_roles, dba_role_privs and dba_sys_privs views. A password check connects as the
 * user and compares the session user the database reports with the principal. An impersonation
 * check instead connects as the configured admin and asks whether the named user is open and holds
 * CREATE SESSION through a granted role. Both paths end in validate(Hashtable, boolean), which
 * stores mEnv and sets mOraValidated. The lookups throw "Invalid context" until that flag is true,
 * and those that query open a fresh admin connection to mEnv's provider URL.
 */
package oracle.apps.xdo.security;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.log.Logger;

public class OraValidator extends DirectoryValidator implements ValidateService
{
  public static final              String RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED =
          VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.security");

  // --- Configurations -------------------------------------------------
  public static final String PROPERTY_ORA_URL = "xdo.xmlponline.ora-url";
  /**
   * Fallback used by loadProperties when the properties carry no PROPERTY_ORA_URL; each of the
   * four settings is read the same way, property first, then its default.
   */
  public static final String DEFAULT_URL_FILE = "jdbc:oracle:thin:@example.com:1521:orcl";
  public static final String PROPERTY_ORA_ADMIN_USERNAME =
                                        "xdo.xmlponline.ora-admin-username";
  private static final String DEFAULT_ADMIN_USERNAME = "system";
  public static final String PROPERTY_ORA_ADMIN_PASSWORD =
                                        "xdo.xmlponline.ora-admin-password";
  private static final String DEFAULT_ADMIN_PASSWORD = "manager";
  public static final String PROPERTY_ORA_DRIVER = "xdo.xmlponline.ora-driver";
  public static final String DEFAULT_JDBC_DRIVER = "oracle.jdbc.driver.OracleDriver";

  // ---- SQL Statements
  private static final String     SQL_USER_VALIDATION =
                "SELECT user FROM dual";
  /**
   * Matches only OPEN accounts. The bound name is uppercased and compared through upper() for
   * equality.
   */
  private static final String     SQL_USER_ROLES =
                "SELECT p.granted_role from dba_users u, dba_role_privs p where u.username = p.grantee AND u.account_status = 'OPEN' AND upper(u.username) = upper(:1)";
  /**
   * LIKE 'OPEN' has no wildcard, so it matches the same rows as an equality test on
   * account_status.
   */
  private static final String     SQL_ALL_USERS =
                "SELECT username FROM dba_users WHERE account_status like 'OPEN'";
  private static final String     SQL_ALL_ROLES = 
                "SELECT role FROM dba_roles";
  /**
   * Yields one row per role that grants CREATE SESSION to an open user; the name is compared
   * without upper(), so callers bind it already trimmed and uppercased.
   */
  private static final String     SQL_IMPERSONATE =
                "SELECT r.grantee FROM dba_users u, dba_sys_privs p, dba_role_privs r WHERE u.username = r.grantee and p.grantee = r.granted_role AND u.username = :1 AND p.privilege LIKE 'CREATE SESSION' AND u.account_status = 'OPEN'";

  // ---- Instance variables
  private String                  mURL;
  private String                  mJDBCDriver;
  private String                  mAdminUsername;
  private String                  mAdminPassword;
  /**
   * Roles cached by the last successful validate and returned by getRoles() without another query.
   */
  private Vector                  mRoles = null;
  /**
   * Connection opened by validate; the public paths close it in validate's finally block, and
   * close() only drops the reference.
   */
  private Connection              mConn;
  /**
   * Environment of the last validate, shared rather than copied; every later query reads its
   * PROVIDER_URL, so validate must run first.
   */
  private Hashtable               mEnv;
  /**
   * Gate for all lookups: set only by validate and cleared at the start of each attempt and by
   * close().
   */
  private boolean                 mOraValidated = false;

  /**
   * Settings are read before Class.forName needs mJDBCDriver; a driver that fails to load is only
   * logged, so the error surfaces later as a connection failure that validate catches.
   */
  public OraValidator(Properties props)
  {
    super(props);

    loadProperties();
    loadDefaultBuildinRoles();

    // ---- Load JDBC driver class
    try
    {
      Class.forName(mJDBCDriver);
    }
    catch (Exception e)
    {
      Logger.log(e, 4);
    }
  }

  private void loadProperties()
  {
    mURL = getProperty(PROPERTY_ORA_URL,   DEFAULT_URL_FILE);
    mJDBCDriver   = getProperty(PROPERTY_ORA_DRIVER, DEFAULT_JDBC_DRIVER);
    mAdminUsername= getProperty(PROPERTY_ORA_ADMIN_USERNAME, DEFAULT_ADMIN_USERNAME);
    mAdminPassword= getProperty(PROPERTY_ORA_ADMIN_PASSWORD, DEFAULT_ADMIN_PASSWORD);
  }

  /**
   * Passes the inherited CREDENTIAL_IMPERSONATE marker instead of a password; validate(Hashtable,
   * boolean) takes the admin branch whenever the stored credential is not a String.
   */
  @Override
  public boolean impersonate(String username) throws ValidateException
  {
    return validateInternal(username,CREDENTIAL_IMPERSONATE);
  }

  @Override
  public boolean validate(String username, String password) throws ValidateException
  {
    return validateInternal(username,password);
  }

  /**
   * Builds a fresh environment from mURL and an uppercased principal, keeping the credential as
   * given; a null username throws NullPointerException before any connection is tried.
   */
  private boolean validateInternal(String username, Object password) throws ValidateException
  {
    mEnv = new Hashtable(10);
    mEnv.put(Context.PROVIDER_URL, mURL);
    mEnv.put(Context.SECURITY_PRINCIPAL, username.toUpperCase());
    mEnv.put(Context.SECURITY_CREDENTIALS, password);

    return validate(mEnv);
  }

  /**
   * Public entry that always closes the connection it opens; the caller's table must hold
   * PROVIDER_URL, SECURITY_PRINCIPAL and SECURITY_CREDENTIALS.
   */
  @Override
  public boolean validate(Hashtable env)
  {
    return validate(env, true);
  }

  private boolean validate(Hashtable env, boolean close) throws ValidateException
  {
    // State is reset before any work, so a failed or thrown attempt leaves the object unvalidated.
    mOraValidated = false;
    mConn = null;
    mEnv = env;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String username = (String)mEnv.get(Context.SECURITY_PRINCIPAL);

    try
    {
      // --- Validate user / password
      Object credential = mEnv.get(Context.SECURITY_CREDENTIALS);

      if (credential instanceof String)
      {
        mConn = DriverManager.getConnection((String)mEnv.get(Context.PROVIDER_URL),
                                            username,
                                            (String)credential);
        stmt = mConn.prepareStatement(SQL_USER_VALIDATION);
        stmt.execute();
        rset = stmt.getResultSet();
        if (rset.next())
        {
          // The database's own session user must equal the principal ignoring case, e.g. principal
          // report_user and reported REPORT_USER pass; an empty result leaves the flag false.
          mOraValidated = rset.getString(1).equalsIgnoreCase(username);
        }
      }
      // --- Impersonate
      else
      {
        // If the admin check fails this connection is null and the next call throws; the catch
        // below turns that into a false result.
        mConn = getAdminConnection(mEnv);
        stmt = mConn.prepareStatement(SQL_IMPERSONATE);
        // Trimmed and uppercased because SQL_IMPERSONATE compares the name exactly.
        stmt.setString(1, username.trim().toUpperCase());

        stmt.execute();
        rset = stmt.getResultSet();
        if (rset.next())
        {
          mOraValidated = rset.getString(1).equalsIgnoreCase(username);
        }
      }
    }
    catch (Exception e)
    {
      // Every failure, including a wrong password, is printed and reported as false rather than
      // thrown.
      e.printStackTrace();
      mOraValidated = false;
    }
    finally
    {
      if (rset != null)
      {
        try
        {
          rset.close();
        }
        catch (Exception e)
        {
        }
      }

      if (stmt != null)
      {
        try
        {
          stmt.close();
        }
        catch (Exception e)
        {
        }
      }
      if (mConn != null && close)
      {
        try
        {
          mConn.close();
        }
        catch (Exception e)
        {
        }
      }
    }

    // --- Get roles
    if (mOraValidated)
    {
      // Runs after the finally block over a separate admin connection; the flag is already true,
      // so getRoles(String) passes its check, and any ValidateException it raises escapes
      // validate.
      mRoles = getRoles(username);
    }

    return mOraValidated;
  }

  /**
   * Admin connection for lookups; the null username keeps getImpConnection on its plain admin
   * path.
   */
  private Connection getAdminConnection(Hashtable env)
          throws ValidateException
  {
    return getImpConnection(env, null);
  }

  private Connection getImpConnection(Hashtable env, String username)
    throws ValidateException
  {
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rset = null;
      boolean connected = false;
      // The admin login counts only if the database reports this configured name as the session
      // user, compared ignoring case.
      String real_username = mAdminUsername; 

      try
      {
          Properties props = new Properties();

          if (username != null)
          {
            props.put("IMPERSONATE", username);
            throw new ValidateException("Ora Impersonation is not supported");
          }

          // The URL comes from mEnv, not mURL, so an environment passed to validate(Hashtable) can
          // point lookups at another database.
          conn = DriverManager.getConnection((String) mEnv.get(Context.
                                             PROVIDER_URL)
                                             , mAdminUsername,
                                             mAdminPassword);
          stmt = conn.prepareStatement(SQL_USER_VALIDATION);
          stmt.execute();
          rset = stmt.getResultSet();

          if (rset.next())
          {
            connected = rset.getString(1).equalsIgnoreCase(real_username);
          }
      }
      catch (Exception e)
      {
          e.printStackTrace();
          connected = false;
      }
      finally
      {
          if (rset != null)
          {
              try
              {
                  rset.close();
              }
              catch (Exception e)
              {
              }
          }

          if (stmt != null)
          {
              try
              {
                  stmt.close();
              }
              catch (Exception e)
              {
              }
          }

          // On success the open connection is returned and the caller owns it; otherwise it is
          // closed and null is returned, never an exception.
          if (!connected)
          {
              if (conn != null)
              {
                  try
                  {
                      conn.close();
                  }
                  catch (Exception e)
                  {
                  }

                  conn = null;
              }
          }
      }

      return conn;
  }

  /**
   * Lists every database role followed by the built-in roles; a null admin connection gives an
   * empty Vector without built-ins, and SQL errors are rethrown as ValidateException.
   */
  public Vector getAllRoles() throws ValidateException
  {
    if (mOraValidated == false)
      throw new ValidateException("Invalid context");

    Connection conn = null;
    Vector     roles = new Vector(100);
    PreparedStatement stmt = null;
    ResultSet  rset = null;

    try
    {
      conn = getAdminConnection(mEnv);

      if (conn != null)
      {
        stmt = conn.prepareStatement(SQL_ALL_ROLES);
        stmt.execute();
        rset = stmt.getResultSet();

        while (rset.next())
        {
          roles.addElement(new XdoSARole(rset.getString(1)));
        }

        addBuiltinRoles(roles,getBuiltinRoles());
      }   // if (conn ...
    }
    catch (SQLException e)
    {
      throw new ValidateException(e.getMessage());
    }
    finally
    {
      if (rset != null)
      {
        try
        {
          rset.close();
        }
        catch (Exception e)
        {
        }
      }

      if (stmt != null)
      {
        try
        {
          stmt.close();
        }
        catch (Exception e)
        {
        }
      }

      if (conn != null)
      {
        try
        {
          conn.close();
        }
        catch (Exception e)
        {
        }

        conn = null;
      }
    }

    return roles;
  }

  /**
   * Queries the named user's granted roles over an admin connection; no built-in roles are added,
   * and a null name or failed admin login gives an empty Vector.
   */
  @Override
  public Vector getRoles(String name) 
    throws ValidateException
  {
      if (mOraValidated == false)
          throw new ValidateException("Invalid context");

      if (name == null)
          return new Vector(0);

      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rset = null;
      Vector roles = new Vector(100);

      try
      {
          conn = getAdminConnection(mEnv);

          if (conn != null)
          {
              stmt = conn.prepareStatement(SQL_USER_ROLES);
              stmt.setString(1, name.trim().toUpperCase());
              stmt.execute();
              rset = stmt.getResultSet();
              while (rset.next())
              {
                  roles.addElement(new XdoSARole(rset.getString(1)));
              }
          }   // if (conn ...
      }
      catch (SQLException e)
      {
          throw new ValidateException(e.getMessage());
      }
      finally
      {
          if (rset != null)
          {
              try
              {
                  rset.close();
              }
              catch (Exception e)
              {
              }
          }
          if (stmt != null)
          {
              try
              {
                  stmt.close();
              }
              catch (Exception e)
              {
              }
          }
          if (conn != null)
          {
              try
              {
                  conn.close();
              }
              catch (Exception e)
              {
              }
              conn = null;
          }
      }

      return roles;
  }
  /**
   * Cached list from the last successful validate; it is not refreshed from the database.
   */
  public Vector getRoles()
          throws ValidateException
  {
    if (mOraValidated == false)
      throw new ValidateException("Invalid context");

    return mRoles;
  }

  /**
   * The admin arguments are ignored; the configured admin account is always used.
   */
  public Vector getAllRoles(String adminuser, String adminpassword)
               throws ValidateException
  {
    return getAllRoles();
  }

  @Override
  public Vector getRoles(String adminuser, String adminpassword, String username)
               throws ValidateException
  {
    return getRoles(username);
  }

  /**
   * Lists usernames of open accounts as XdoSAUser objects; a failed admin login yields an empty
   * Vector.
   */
  public Vector getAllUsers() throws ValidateException
  {
    if (mOraValidated == false)
      throw new ValidateException("Invalid context");

    Connection conn = null;
    Vector usernames = new Vector(100);
    PreparedStatement stmt = null;
    ResultSet  rset = null;

    try
    {
      conn = getAdminConnection(mEnv);

      if (conn != null)
      {
        stmt = conn.prepareStatement(SQL_ALL_USERS);
        stmt.execute();
        rset = stmt.getResultSet();
        while (rset.next())
        {
          usernames.addElement(new XdoSAUser(rset.getString(1)));
        }
      }   // if (conn ...
    }
    catch (SQLException e)
    {
      throw new ValidateException(e.getMessage());
    }
    finally
    {
      if (rset != null)
      {
        try
        {
          rset.close();
        }
        catch (Exception e)
        {
        }
      }
      if (stmt != null)
      {
        try
        {
          stmt.close();
        }
        catch (Exception e)
        {
        }
      }
      if (conn != null)
      {
        try
        {
          conn.close();
        }
        catch (Exception e)
        {
        }
        conn = null;
      }
    }

    return usernames;
  }

  public Vector getAllUsers(String adminuser, String adminpassword)
               throws ValidateException
  {
    return getAllUsers();
  }

  /**
   * Only resets the flag and drops the reference, because validate closes its own connection;
   * lookups throw until the next validate.
   */
  @Override
  public void close() throws ValidateException
  {
    try
    {
      mOraValidated = false;
      mConn = null;
    }
    catch (Exception e)
    {
      throw new ValidateException(e.getMessage());
    }
  }

  @Override
  public boolean isValidated()
  {
    return mOraValidated;
  }

}
