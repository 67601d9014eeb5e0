/*
 * Authenticates users against a JDBC data source and reads the session user, groups, all groups
 * and all logons from it. validate connects with the user's own credentials and runs the
 * session-value call for the user, then for the groups. It compares column 4 of the first row with
 * the principal and splits the semicolon-separated group value into XdoSARole objects cached in
 * mRoles. mSasValidated and mEnv, set there, gate the lookups, which throw "Invalid context" until
 * a validation succeeds and take the provider URL from mEnv. getAllRoles and getAllUsers connect
 * as the configured admin, while getRoles(String) connects as that admin with an IMPERSONATE
 * property, through makeImpURL and escape.
 */
package oracle.apps.xdo.security;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.log.Logger;

public class SasValidator extends DirectoryValidator implements ValidateService {
    public static final String RCS_ID = "$Header$";
    public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.security");

    // --- Configurations -------------------------------------------------
    public static final String PROPERTY_SAS_URL = "xdo.xmlponline.sas-url";
    /**
     * Fallback for PROPERTY_SAS_URL; makeImpURL appends USER= directly after this value, adding no
     * separator of its own.
     */
    public static final String DEFAULT_URL_FILE = "jdbc:oraclebi://localhost:9703/";
    public static final String PROPERTY_SAS_ADMIN_USERNAME = "xdo.xmlponline.sas-admin-username";
    private static final String DEFAULT_ADMIN_USERNAME = "Administrator";
    public static final String PROPERTY_SAS_ADMIN_PASSWORD = "xdo.xmlponline.sas-admin-password";
    private static final String DEFAULT_ADMIN_PASSWORD = "Administrator";
    public static final String PROPERTY_SAS_DRIVER = "xdo.xmlponline.sas-driver";
    public static final String DEFAULT_JDBC_DRIVER = "oracle.bi.jdbc.AnaJdbcDriver";

    // ---- SQL Statements
    private static final String SQL_USER_VALIDATION = "call NQSGetSessionValues('NQ_SESSION.USER')";
    /**
     * Returns the user's groups in column 4 as one semicolon-separated string, which parseRoles
     * splits.
     */
    private static final String SQL_USER_ROLES = "call NQSGetSessionValues('NQ_SESSION.GROUP')";
    /**
     * Prepared only when preparing SQL_ALL_ROLES throws; it labels its column NAME because
     * getAllRoles reads the result by that label.
     */
    private static final String SQL_ALL_ROLES_OLD = "SELECT User.\"Group Name\" NAME FROM \"SA System\"";
    private static final String SQL_ALL_ROLES = "call NQSGetGroups('%')";
    /**
     * Logons are read from column 1 by getAllUsers.
     */
    private static final String SQL_ALL_USERS = "SELECT User.Logon saw_0 FROM \"SA System\"";

    // ---- Instance variables
    private String mURL;
    private String mJDBCDriver;
    private String mAdminUsername;
    private String mAdminPassword;
    /**
     * Groups of the validated user, reset to null at the start of each validate and left null when
     * no group row comes back.
     */
    private Vector mRoles = null;
    private Connection mConn;

    /**
     * Environment of the last validate, shared rather than copied; later lookups take PROVIDER_URL
     * from it.
     */
    private Hashtable mEnv;
    /**
     * Gate for every lookup, cleared at the start of validate and by close().
     */
    private boolean mSasValidated = false;

    /**
     * Properties are read first so mJDBCDriver is set before Class.forName; a driver that fails to
     * load is only logged at level 4.
     */
    public SasValidator(Properties props) {
        super(props);
        loadProperties();
        loadDefaultBuildinRoles();

        // ---- Load JDBC driver class
        try {
            Class.forName(mJDBCDriver);
        } catch (Exception e) {
            Logger.log(e, 4);
        }
    }

    private void loadProperties() {
        mURL = getProperty(PROPERTY_SAS_URL, DEFAULT_URL_FILE);
        mJDBCDriver = getProperty(PROPERTY_SAS_DRIVER, DEFAULT_JDBC_DRIVER);
        mAdminUsername = getProperty(PROPERTY_SAS_ADMIN_USERNAME, DEFAULT_ADMIN_USERNAME);
        mAdminPassword = getProperty(PROPERTY_SAS_ADMIN_PASSWORD, DEFAULT_ADMIN_PASSWORD);
    }

    /**
     * Uppercases the principal and keeps the password as given; a null username throws
     * NullPointerException.
     */
    @Override
    public boolean validate(String username, String password) throws ValidateException {
        mEnv = new Hashtable(10);
        mEnv.put(Context.PROVIDER_URL, mURL);
        mEnv.put(Context.SECURITY_PRINCIPAL, username.toUpperCase());
        mEnv.put(Context.SECURITY_CREDENTIALS, password);

        return validate(mEnv);
    }

    @Override
    public boolean validate(Hashtable env) {
        // Always closes its connection; the table itself becomes mEnv.
        return validate(env, true);
    }

    private boolean validate(Hashtable env, boolean close) throws ValidateException {
        // All state, including cached roles, is reset first so a failed attempt cannot leave the
        // previous user's data.
        mSasValidated = false;
        mConn = null;
        mRoles = null;
        mEnv = env;

        PreparedStatement stmt = null;
        ResultSet rset = null;

        try {
            // --- Validate user / password
            String username = (String)mEnv.get(Context.SECURITY_PRINCIPAL);

            mConn = DriverManager.getConnection((String)mEnv.get(Context.PROVIDER_URL), username,
                                                (String)mEnv.get(Context.SECURITY_CREDENTIALS));

            stmt = mConn.prepareStatement(SQL_USER_VALIDATION);
            stmt.execute();
            rset = stmt.getResultSet();

            if (rset.next()) {
                // Column 4 of the first row carries the session user; principal ABC and reported
                // abc pass.
                mSasValidated = rset.getString(4).equalsIgnoreCase(username);
            }

            if (mSasValidated) {
                rset.close();
                stmt.close();
            }

            // The groups call runs on the user's own connection; an error here sets the result
            // false even after the user check passed.
            stmt = mConn.prepareStatement(SQL_USER_ROLES);
            stmt.execute();
            rset = stmt.getResultSet();

            if (rset.next()) {
                mRoles = parseRoles(rset.getString(4));
            }
        } catch (Exception e) {
            // Any failure is printed and reported as false rather than thrown.
            e.printStackTrace();
            mSasValidated = false;
        } finally {
            if (rset != null) {
                try {
                    rset.close();
                } catch (Exception e) {}
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {}
            }

            if (mConn != null && close) {
                try {
                    mConn.close();
                } catch (Exception e) {}
            }
        }

        return mSasValidated;
    }

    /**
     * Splits on semicolons, e.g. "Admins;Sales" gives two XdoSARole objects, each built from its
     * token twice, followed by the built-in roles; StringTokenizer skips empty tokens, so "A;;B"
     * also gives two, and a null string gives an empty Vector with no built-ins.
     */
    private Vector parseRoles(String groups) {
        Vector roles = new Vector(100);

        if (groups != null) {
            StringTokenizer st = new StringTokenizer(groups, ";");

            while (st.hasMoreTokens()) {
                String tk = st.nextToken();

                roles.addElement(new XdoSARole(tk, tk));
            }    // while

            addBuiltinRoles(roles, getBuiltinRoles());
        }

        return roles;
    }

    // Appends the admin credentials to the connection URL
    private static final String makeImpURL(String url, String username, String password) {
        // Capacity covers the three strings plus 30 characters for the keys, separators and some
        // growth from escaping.
        StringBuffer sb = new StringBuffer(url.length() + username.length() + password.length() + 30);

        sb.append(url).append("USER=").append(escape(username)).append(";").append("PASSWORD=").append(escape(password))
          .append(";");

        return sb.toString();
    }

    // Percent-encodes punctuation and non-ASCII Latin-1 characters
    private static final String escape(String s) {
        StringBuffer sb = new StringBuffer(s.length() * 2);
        char[] cs = s.toCharArray();

        for (int i = 0; i < cs.length; i++) {
            char c = cs[i];

            // Escapes 0x1C–0x2F, 0x3A–0x40, 0x5B–0x60 and 0x7B–0xFF, so letters and digits pass,
            // as do lower control characters and anything above 0xFF; e.g. '@' becomes %40 and 'é'
            // (0xE9) becomes %E9.
            if (((c > 0x1b) && (c < 0x30)) || ((c > 0x39) && (c < 0x41)) || ((c > 0x5a) && (c < 0x61)) ||
                    ((c > 0x7a) && (c < 0x100))) {
                // Every escaped value is at least 0x1C, so toHexString always gives exactly two
                // hex digits.
                sb.append('%').append(Integer.toHexString(c).toUpperCase());
            } else {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * Logs in as the admin with an IMPERSONATE property for the named user and keeps the
     * connection only if the reported session user equals that name ignoring case; a mismatch
     * closes it and returns null, while any exception is wrapped in ValidateException after
     * cleanup.
     */
    private Connection getImpConnection(Hashtable env, String username) throws ValidateException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        boolean connected = false;

        try {
            Properties props = new Properties();

            // Properties rejects a null value with NullPointerException, so getRoles(String) must
            // keep its null check ahead of this call.
            props.put("IMPERSONATE", username);
            conn = DriverManager.getConnection(makeImpURL((String)mEnv.get(Context.PROVIDER_URL), mAdminUsername,
                                                          mAdminPassword), props);
            stmt = conn.prepareStatement(SQL_USER_VALIDATION);
            stmt.execute();
            rset = stmt.getResultSet();

            if (rset.next()) {
                connected = rset.getString(4).equalsIgnoreCase(username);
            }
        } catch (Exception e) {
            connected = false;
            throw new ValidateException(e);
        } finally {
            if (rset != null) {
                try {
                    rset.close();
                } catch (Exception e) {}
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {}
            }

            if (!connected) {
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (Exception e) {}

                    conn = null;
                }
            }
        }

        return conn;
    }

    /**
     * Connects as the admin, confirms the session user is mAdminUsername, then lists every group
     * plus the built-in roles; if the check fails the Vector is empty, without built-ins.
     */
    public Vector getAllRoles() throws ValidateException {
        if (!mSasValidated) {
            throw new ValidateException("Invalid context");
        }

        Connection conn = null;
        Vector roles = new Vector(100);
        PreparedStatement stmt = null;
        ResultSet rset = null;

        try {
            conn = DriverManager.getConnection((String)mEnv.get(Context.PROVIDER_URL), mAdminUsername,
                                               mAdminPassword);
            stmt = conn.prepareStatement(SQL_USER_VALIDATION);
            stmt.execute();
            rset = stmt.getResultSet();

            if (rset.next() && rset.getString(4).equalsIgnoreCase(mAdminUsername)) {
                rset.close();
                stmt.close();

                // Falls back to the older query only when preparing the newer one throws; an error
                // while executing is not retried.
                try {
                    stmt = conn.prepareStatement(SQL_ALL_ROLES);
                } catch (SQLException e) {
                    Logger.log(e, 4);
                    stmt.close();
                    stmt = conn.prepareStatement(SQL_ALL_ROLES_OLD);
                }

                stmt.execute();
                rset = stmt.getResultSet();

                while (rset.next()) {
                    // Read by column label, so both queries must expose a column named NAME.
                    roles.addElement(new XdoSARole(rset.getString("NAME")));
                }

                addBuiltinRoles(roles, getBuiltinRoles());
            }
        } catch (SQLException e) {
            throw new ValidateException(e.getMessage());
        } finally {
            if (rset != null) {
                try {
                    rset.close();
                } catch (Exception e) {}
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {}
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {}

                conn = null;
            }
        }

        return roles;
    }

    /**
     * Reads the groups over a connection impersonating the named user; returns null rather than an
     * empty Vector when no group row comes back or the impersonated login does not match.
     */
    @Override
    public Vector getRoles(String name) throws ValidateException {
        if (!mSasValidated) {
            throw new ValidateException("Invalid context");
        }

        if (name == null) {
            return new Vector(0);
        }

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        Vector roles = null;

        try {
            conn = getImpConnection(mEnv, name);

            if (conn != null) {
                stmt = conn.prepareStatement(SQL_USER_ROLES);
                stmt.execute();
                rset = stmt.getResultSet();

                if (rset.next()) {
                    roles = parseRoles(rset.getString(4));
                }
            }    // if (conn ...
        } catch (SQLException e) {
            throw new ValidateException(e.getMessage());
        } finally {
            if (rset != null) {
                try {
                    rset.close();
                } catch (Exception e) {}
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {}
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {}

                conn = null;
            }
        }

        return roles;
    }

    /**
     * Cached groups from the last validate; may be null if that session returned no group row.
     */
    public Vector getRoles() throws ValidateException {
        if (!mSasValidated) {
            throw new ValidateException("Invalid context");
        }

        return mRoles;
    }

    /**
     * Admin arguments are ignored; the configured admin account is used.
     */
    public Vector getAllRoles(String adminuser, String adminpassword) throws ValidateException {
        return getAllRoles();
    }

    @Override
    public Vector getRoles(String adminuser, String adminpassword, String username) throws ValidateException {
        return getRoles(username);
    }

    /**
     * Same admin check as getAllRoles; on mismatch the Vector is empty.
     */
    public Vector getAllUsers() throws ValidateException {
        if (!mSasValidated) {
            throw new ValidateException("Invalid context");
        }

        Connection conn = null;
        Vector usernames = new Vector(100);
        PreparedStatement stmt = null;
        ResultSet rset = null;

        try {
            conn = DriverManager.getConnection((String)mEnv.get(Context.PROVIDER_URL), mAdminUsername,
                                               mAdminPassword);
            stmt = conn.prepareStatement(SQL_USER_VALIDATION);
            stmt.execute();
            rset = stmt.getResultSet();

            if (rset.next() && rset.getString(4).equalsIgnoreCase(mAdminUsername)) {
                rset.close();
                stmt.close();
                stmt = conn.prepareStatement(SQL_ALL_USERS);
                stmt.execute();
                rset = stmt.getResultSet();

                while (rset.next()) {
                    usernames.addElement(new XdoSAUser(rset.getString(1)));
                }
            }
        } catch (SQLException e) {
            throw new ValidateException(e.getMessage());
        } finally {
            if (rset != null) {
                try {
                    rset.close();
                } catch (Exception e) {}
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {}
            }

            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {}

                conn = null;
            }
        }

        return usernames;
    }

    public Vector getAllUsers(String adminuser, String adminpassword) throws ValidateException {
        return getAllUsers();
    }

    /**
     * Resets the flag and drops the reference only; validate already closes its connection.
     */
    @Override
    public void close() throws ValidateException {
        try {
            mSasValidated = false;
            mConn = null;
        } catch (Exception e) {
            throw new ValidateException(e.getMessage());
        }
    }

    @Override
    public boolean isValidated() {
        return mSasValidated;
    }

}
