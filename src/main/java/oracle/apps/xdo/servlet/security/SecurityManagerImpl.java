/*
 * Implements the server's security handler: it picks a user directory from the SECURITY_MODEL
 * setting, signs users in or impersonates them against that directory, and decides folder and path
 * access from per-user tree masks. The constructor reads the principal and policy configuration
 * into a SecurityContext, then the guest folder settings and a crypto helper. Every later lookup
 * depends on m_context and m_securityModel. Each directory sign-in builds a fresh validator from
 * GlobalContext properties, copies the directory's roles into a DirectoryUser, calls init() on it
 * and closes the validator in finally. Tokens issued here live in TokenHolder, and the session
 * timeout is read from web.xml and cached once a value is found.
 */
package oracle.apps.xdo.servlet.security;

import com.hyperion.css.common.CSSUserIF;
import com.phaos.crypto.AlgorithmIdentifierException;
import com.phaos.crypto.CipherException;
import com.phaos.crypto.InvalidKeyException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.security.SHA1;
import oracle.apps.xdo.security.CSSValidator;
import oracle.apps.xdo.security.DirectoryManager;
import oracle.apps.xdo.security.DirectoryValidator;
import oracle.apps.xdo.security.FndValidator;
import oracle.apps.xdo.security.LdapValidator;
import oracle.apps.xdo.security.OraValidator;
import oracle.apps.xdo.security.SasValidator;
import oracle.apps.xdo.security.XdoSAManager;
import oracle.apps.xdo.security.XdoSARole;
import oracle.apps.xdo.security.XdoSAUser;
import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.TemporaryStorage;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileConfigProvider;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.util.IOUtil;
import oracle.xdo.parser.v2.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One directory back end is used per instance, fixed at construction by m_securityModel. Methods
 * that depend on it compare against the upper-case model names.
 */
public class SecurityManagerImpl extends SecurityHandler {

    /**
     * Holds the folder tree and the principal and policy data read at construction. inList and
     * inListForFolder look folders up in this tree, so the masks a principal carries must be
     * indexed against this same tree.
     */
    private SecurityContext m_context;

    /**
     * Upper-cased model name, or 'XDO' when unset. Any value other than LDAP, FND, BI_SERVER,
     * ORACLE_DB and HYPERION_CSS falls through to the local principals file in getPrincipal and
     * impersonate.
     */
    private String m_securityModel;
    /**
     * Name of the top-level folder that both permission checks open to everyone when
     * m_enableGuestFolder is set. It is compared case-sensitively with the first path segment.
     */
    private String m_guestFolder;

    /**
     * True only when GUEST_FOLDER is 'true' in any letter case; any other value, or none, leaves
     * guest access off.
     */
    private boolean m_enableGuestFolder;

    /**
     * Used by encrypt and decrypt, including the hex conversion of their data.
     */
    private OracleCrypto m_crypto;

    /**
     * Cache for getFNDGuestUserPwd: element 0 is the user name and element 1 the password. It
     * stays null until the first read, then is reused even when that read found nothing.
     */
    private String[] m_fndGuestUserPwd;

    /**
     * Order matters here: the model must be known before deciding whether principals.xml is read,
     * and m_context.init() runs only after both files are parsed. A missing principals resource
     * also skips the policy read, since both share one try, and is only logged. A parse failure
     * instead surfaces as CreateException and aborts construction.
     */
    protected SecurityManagerImpl() throws CreateException {
        m_securityModel =
                GlobalContext.getProperty("SECURITY_MODEL");

        // Example: SECURITY_MODEL 'ldap' becomes 'LDAP'; an empty or missing value becomes 'XDO'.
        if (m_securityModel == null || m_securityModel.length() == 0) {
            m_securityModel = "XDO";
        } else {
            m_securityModel = m_securityModel.toUpperCase();
        }

        m_context = new SecurityContext();
        // a handler rebuilt after a change numbers the folders as the one it replaces, so the
        // folder masks of the users signed in before it still name the same folders
        if (s_securityManager instanceof SecurityManagerImpl)
            m_context.m_tree = new SecuredFolderTree(((SecurityManagerImpl)s_securityManager).m_context.getFolderTree());
        try {
            // Only the local XDO model keeps users and roles in principals.xml; the other models
            // fetch them from their directory at sign-in.
            if ("XDO".equals(m_securityModel)) {
                InputStream principalConfig = getPrincipalStream();
                readPrincipals(principalConfig);
            }

            InputStream securityStream = getPolicyStream();
            readPolicies(securityStream);
        } catch (ResourceNotFoundException e) {
            Logger.log(e, 4);
        }

        // init() comes after both parses so that it sees what was read; when a resource was
        // missing, it runs on whatever was loaded.
        m_context.init();

        m_guestFolder =
                GlobalContext.getProperty("GUEST_FOLDER_NAME");

        // Whitespace alone counts as unset, but a name that is set is used untrimmed.
        if (m_guestFolder == null || m_guestFolder.trim().length() < 1) {
            m_guestFolder = "Guest";
        }

        String enableGuestFolder =
                GlobalContext.getProperty("GUEST_FOLDER");

        m_enableGuestFolder = "true".equalsIgnoreCase(enableGuestFolder);

        m_crypto = new OracleCrypto();
    }

    public XDOPrincipal createAdminUser() {
        XDOPrincipal admin = new AdminUser();
        return admin;
    }

    /**
     * Builds an admin principal under the given name without checking any password or role source.
     */
    public XDOPrincipal impersonateAdminUser(String username) {
        XDOPrincipal admin = new AdminUser(username);
        return admin;
    }

    /**
     * Maps the three system role names to fixed built-in principals. The match is case-sensitive,
     * and any other name, including null, gives null.
     */
    public XDOPrincipal getUserWithSystemRole(String systemRoleName) {
        if ("XMLP_ADMIN".equals(systemRoleName))
            return new AdminUser();
        else if ("XMLP_DEVELOPER".equals(systemRoleName))
            return new DeveloperUser();
        else if ("XMLP_SCHEDULER".equals(systemRoleName))
            return new SchedulerUser();

        return null;
    }

    /**
     * The constructor upper-cases the model, so equalsIgnoreCase here gives the same answer as the
     * plain equals used elsewhere.
     */
    public boolean isLDAPEnabled() {

        return "LDAP".equalsIgnoreCase(m_securityModel);
    }

    public boolean isXDOSecurityEnabled() {

        return "XDO".equalsIgnoreCase(m_securityModel);
    }

    /**
     * With no security context every role test passes; otherwise the principal's own role list
     * decides.
     */
    public boolean isPrincipalInRole(XDOPrincipal p, String roleName) {
        if (m_context == null)
            return true;

        return p.hasRole(roleName);
    }

    /**
     * Decides whether principal p may list the folder at path. The checks run in a fixed order:
     * null input, blank path, '.' segments, admin role, own home folder, deny mask, allow mask,
     * guest folder. The first check that decides wins, so a deny mark beats an allow mark, and
     * neither mask affects admins or home folders. Unlike checkPathPermission, a blank path means
     * the root and is allowed.
     */
    public boolean checkFolderPermission(XDOPrincipal p, String path) {
        if ((p == null) || (path == null)) {
            return false;
        }

        path = path.trim();

        // Trimming first means a path of spaces also counts as the root.
        if ((m_context == null) || (path.length() == 0)) // root
            return true;

        // Any '.' or '..' segment refuses the path outright, before admins are even checked, so
        // '/Sales/../x' is refused for everyone.
        if (!isAbsolutePath(path)) {
            return false;
        }

        if (p.hasRole("XMLP_ADMIN"))
            return true;

        // Paths without a leading slash are made absolute, so 'Sales/Q1' and '/Sales/Q1' are
        // checked alike.
        if (path.charAt(0) != '/') {
            path = "/" + path;
        }

        // Appending '/' before startsWith keeps user 'bob' from matching '/~bobby'. Both '/~bob'
        // itself and '/~bob/x' pass.
        String homeFolderPath = "/~" + p.getName();

        if (path.startsWith(homeFolderPath + "/") ||
            path.equals(homeFolderPath)) {
            return true;
        }

        // Example: '/Sales/Q1' splits into '', 'Sales', 'Q1'. Index 0 is the empty root segment,
        // which is why the mask walks and the guest test start at index 1.
        String[] names = path.split("/");
        byte[] denyMask = p.getDenyTreeMask();

        // A null mask means no deny entries. inList returns true when the walk meets a folder
        // marked 2 before one marked 0.
        if ((denyMask != null) && inList(denyMask, names)) {
            return false;
        }

        // for a folder listing, the folder's own entry in the allow mask counts as well
        byte[] allowMask = p.getAllowTreeMask();

        if ((allowMask != null) && inListForFolder(allowMask, names)) {
            return true;
        }

        // with the guest folder enabled, the guest folder and '/' are visible to everyone
        if (m_enableGuestFolder &&
            (((names.length > 1) && m_guestFolder.equals(names[1])) ||
             "/".equals(path))) {
            return true;
        }

        return false;
    }

    /**
     * Runs the same order of checks as checkFolderPermission, but for an item path, with three
     * differences. A null or empty path is refused rather than read as the root. The allow mask
     * needs a folder marked 2 on the way down, since inList does not accept a final folder marked
     * 1. The guest rule opens only paths under the guest folder, not '/' itself. The input is not
     * trimmed.
     */
    public boolean checkPathPermission(XDOPrincipal p, String path) {
        if ((p == null) || (path == null) || (path.length() == 0)) {
            return false;
        }

        // No context means no policy to apply, so any non-empty path passes.
        if (m_context == null)
            return true;

        if (!isAbsolutePath(path)) {
            return false;
        }

        if (p.hasRole("XMLP_ADMIN"))
            return true;

        if (path.charAt(0) != '/') {
            path = "/" + path;
        }

        String homeFolderPath = "/~" + p.getName();

        if (path.startsWith(homeFolderPath + "/") ||
            path.equals(homeFolderPath)) {
            return true;
        }

        String[] names = path.split("/");
        byte[] denyMask = p.getDenyTreeMask();

        if ((denyMask != null) && inList(denyMask, names)) {
            return false;
        }

        byte[] allowMask = p.getAllowTreeMask();

        // Example: take an allow mask with 1 on 'Sales' and 2 on 'Q1'. '/Sales/Q1/r.xdo' passes at
        // 'Q1'. For '/Sales/r.xdo', the walk reads 'Sales' as 1; if 'r.xdo' is no subfolder,
        // getSubFolder gives null and inList returns false.
        if ((allowMask != null) && inList(allowMask, names)) {
            return true;
        }

        if (m_enableGuestFolder &&
            ((names.length > 1) && m_guestFolder.equals(names[1]))) {
            return true;
        }

        return false;
    }

    /**
     * Signs a user in under the configured model. 'guest' in any case gets a GuestUser with no
     * password check, and the superuser check runs before any directory is asked. Directory
     * lookups get the lower-cased name, except BI_SERVER, which gets it as typed. A failed check
     * gives null, while directory errors reach the caller as RuntimeException from the helpers.
     */
    public XDOPrincipal getPrincipal(String username, String password) {
        if ("guest".equalsIgnoreCase(username)) {
            return new GuestUser();
        }

        if (isSuperuser(username, password)) {
            AdminUser admin = new AdminUser(username, password);
            return admin;
        }

        String originalUserName = username;
        // user name comparison must be case insensitive
        username = username.toLowerCase();

        XDOPrincipal principalObj = null;

        if ("LDAP".equals(m_securityModel)) {
            principalObj = getLDAPPrincipal(username, password, null);
        } else if ("FND".equals(m_securityModel)) {
            principalObj = getFNDPrincipal(username, password, null);
        } else if ("BI_SERVER".equals(m_securityModel)) {
            principalObj =
                    getBIServerPrincipal(originalUserName, password, null);
        } else if ("ORACLE_DB".equals(m_securityModel)) {
            principalObj = getOracleDBPrincipal(username, password, null);
        } else if ("HYPERION_CSS".equals(m_securityModel)) {
            principalObj = getCSSPrincipal(username, password, null);
        } else {
            principalObj = getLocalPrincipal(username, password, null);
        }

        // m_username is set directly, so a sign-in typed as 'Alice' and looked up as 'alice' still
        // reports 'Alice'.
        if (principalObj != null) {
            ((User)principalObj).m_username = originalUserName;
        }

        return principalObj;
    }

    /**
     * Treats the name as already authenticated by single sign-on: no password is checked. Apart
     * from 'guest', the lookup goes through impersonate(username) with the configured admin
     * accounts.
     */
    public XDOPrincipal getPrincipalWithSSO(String username) {
        if ("guest".equalsIgnoreCase(username)) {
            return new GuestUser();
        }

        return impersonate(username);
    }

    /**
     * Signs in as getPrincipal does, then issues a random token that validateXDOToken can later
     * turn back into this principal. A failed sign-in gives null and issues no token.
     */
    public XDOPrincipal getPrincipalWithXDOToken(String username,
                                                 String password) {
        XDOPrincipal user = getPrincipal(username, password);
        if (user != null) {
            try {
                // If SHA1PRNG is unavailable, the exception is logged and the user is returned
                // without an xdo_token property.
                SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
                byte[] bytes = new byte[16]; // get 128 bits
                String token = null;
                // 16 random bytes become a 32-character upper-case hex token through
                // byteArrayToHexString. The loop draws again while TokenHolder already maps that
                // token, so a token in use is not handed out here again.
                do {
                    random.nextBytes(bytes);
                    token = byteArrayToHexString(bytes);
                } while (TokenHolder.getPrincipal(token) != null);
                TokenHolder.addPrincipal(token, user);
                user.setProperty("xdo_token", token);
            } catch (NoSuchAlgorithmException e) {
                Logger.log(e, 4);
            }
        }

        return user;
    }

    /**
     * Lets an administrator act as another user. The model's helper checks the admin's own
     * credentials, and only if that account holds XMLP_ADMIN does it return a principal for
     * username, with no password and that user's roles; otherwise the result is null. Unlike
     * getPrincipal, the names are passed on as given, not lower-cased.
     */
    public XDOPrincipal impersonate(String adminUsername, String adminPassword,
                                    String username) {
        if ("LDAP".equals(m_securityModel)) {
            return getLDAPPrincipal(adminUsername, adminPassword, username);
        } else if ("FND".equals(m_securityModel)) {
            return getFNDPrincipal(adminUsername, adminPassword, username);
        } else if ("BI_SERVER".equals(m_securityModel)) {
            return getBIServerPrincipal(adminUsername, adminPassword, username);
        } else if ("ORACLE_DB".equals(m_securityModel)) {
            return getOracleDBPrincipal(adminUsername, adminPassword, username);
        } else if ("HYPERION_CSS".equals(m_securityModel)) {
            return getCSSPrincipal(adminUsername, adminPassword, username);
        }

        return getLocalPrincipal(adminUsername, adminPassword, username);
    }

    /**
     * Impersonation without caller credentials. LDAP and FND use helpers that either log in with
     * the admin account or impersonate directly. BI_SERVER, ORACLE_DB and HYPERION_CSS reuse the
     * three-argument helpers with the configured admin account, so that account must hold
     * XMLP_ADMIN for them to return a principal. XDO and any other value use the local principals
     * file.
     */
    public XDOPrincipal impersonate(String username) {
        if ("LDAP".equals(m_securityModel)) {
            return impersonateLDAPPrincipalForScheduler(username);
        } else if ("FND".equals(m_securityModel)) {
            return impersonateFNDPrincipal(username);
        } else if ("BI_SERVER".equals(m_securityModel)) {
            String adminUsername =
                GlobalContext.getProperty("BI_SERVER_SECURITY_ADMIN_USERNAME");
            String adminPassword =
                GlobalContext.getProperty("BI_SERVER_SECURITY_ADMIN_PASSWORD");
            return getBIServerPrincipal(adminUsername, adminPassword, username);
        } else if ("ORACLE_DB".equals(m_securityModel)) {
            String adminUsername =
                GlobalContext.getProperty("ORACLE_DB_SECURITY_ADMIN_USERNAME");
            String adminPassword =
                GlobalContext.getProperty("ORACLE_DB_SECURITY_ADMIN_PASSWORD");
            return getOracleDBPrincipal(adminUsername, adminPassword, username);
        } else if ("HYPERION_CSS".equals(m_securityModel)) {
            String adminUsername = GlobalContext.getProperty("CSS_USERNAME");
            String adminPassword = GlobalContext.getProperty("CSS_PASSWORD");
            return getCSSPrincipal(adminUsername, adminPassword, username);
        }

        return impersonateLocalPrincipal(username);
    }

    /**
     * Changes a local user's password; in any model other than XDO it returns without doing
     * anything. The current password must validate first, and the user's existing roles are copied
     * onto the replacement record.
     */
    public void updatePrincipal(String username, String currentPassword,
                                String newPassword) {
        if (!"XDO".equalsIgnoreCase(m_securityModel))
            return;

        XdoSAUser user = new XdoSAUser(username);
        user.setPassword(newPassword);
        // The new password is handed over in plain form and flagged as not yet encrypted.
        user.setPasswordEncrypted(false);
        DirectoryManager validator = null;
        InputStream inputStream = null;

        try {
            inputStream = getPrincipalStream();
            Properties props = new Properties();
            props.put("xdo.xmlponline.xdosa-file-is", inputStream);
            validator = new XdoSAManager(props);
            // A wrong current password throws here. The catch below logs it and rethrows it
            // wrapped, so callers see RuntimeException, not SecurityException.
            if (!validator.validate(username, currentPassword)) {
                throw new SecurityException("Invalid current password for user: " + username);
            }
            Vector roles = validator.getRoles(username);

            if (roles != null) {
                for (int i = 0; i < roles.size(); i++) {
                    XdoSARole role = (XdoSARole)roles.get(i);
                    user.addRole(role);
                }
            }

            // The output stream for the principal config is added to the validator's environment
            // only after updateUser, and invalidate() runs last with that stream in place. The
            // input stream is closed in finally either way.
            validator.updateUser(user);
            validator.getInitialContext()
                     .addToEnvironment("xdo.xmlponline.xdosa-file-os",
                                       GlobalContext.getConfigProvider()
                                                    .getPrincipalConfigOutputStream());
            validator.invalidate();
        } catch (Exception e) {
            Logger.log(e, 4);
            throw new RuntimeException(e);
        } finally {
            if (validator != null) {
                validator.close();
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Checks username and password against the local principals file. With realUsername null, the
     * result is that user with its password kept. With realUsername set, the checked account must
     * hold XMLP_ADMIN, and the result is realUsername with a null password and realUsername's own
     * roles. A failed password check or a non-admin caller gives null. The stream and the
     * validator are both closed in finally.
     */
    private XDOPrincipal getLocalPrincipal(String username, String password,
                                           String realUsername) {

        if (m_context == null) {
            Logger.log("Security context is not initialized.", 5);
            return null;
        }

        if (username == null)
            return null;

        DirectoryUser user = null;
        DirectoryManager validator = null;
        InputStream inputStream = null;

        try {
            inputStream = getPrincipalStream();
            Properties props = new Properties();
            props.put("xdo.xmlponline.xdosa-file-is", inputStream);

            validator = new XdoSAManager(props);

            if (validator.validate(username, password)) {
                String name = username;
                if (realUsername != null) {
                    boolean isAdmin = false;
                    // Example: if the caller's roles are only 'XMLP_DEVELOPER', the loop ends with
                    // isAdmin false and the method returns null.
                    Vector roles = validator.getRoles(username);
                    for (int i = 0; i < roles.size(); i++) {
                        XdoSARole role = (XdoSARole)roles.get(i);
                        if ("XMLP_ADMIN".equals(role.getName())) {
                            isAdmin = true;
                            break;
                        }
                    }
                    if (!isAdmin) {
                        return null;
                    }
                    user = new DirectoryUser(realUsername, null);
                    name = realUsername;
                } else {
                    user = new DirectoryUser(username, password);
                }

                // When realUsername is set, name is the impersonated user, so the roles added
                // belong to that user and not to the admin who signed in.
                Vector roles = validator.getRoles(name);

                if (roles != null) {
                    for (int i = 0; i < roles.size(); i++) {
                        XdoSARole role = (XdoSARole)roles.get(i);
                        user.addRole(role.getName());
                    }
                }

                user.init();
            }

            return user;

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (validator != null)
                validator.close();
            IOUtil.closeInputStream(inputStream);
        }
    }

    /**
     * Builds a principal for a user of the local principals file without any password. If the
     * validator refuses to impersonate the name, the refusal is logged at level 1 and null is
     * returned.
     */
    private XDOPrincipal impersonateLocalPrincipal(String username) {

        if (m_context == null) {
            Logger.log("Security context is not initialized.", 5);
            return null;
        }

        if (username == null)
            return null;

        DirectoryManager validator = null;
        InputStream inputStream = null;

        try {
            inputStream = getPrincipalStream();
            Properties props = new Properties();
            props.put("xdo.xmlponline.xdosa-file-is", inputStream);

            validator = new XdoSAManager(props);

            if (validator.impersonate(username)) {
                DirectoryUser user =
                    new DirectoryUser(username, null); // no password

                Vector roles = validator.getRoles(username);

                if (roles != null) {
                    for (int i = 0; i < roles.size(); i++) {
                        XdoSARole role = (XdoSARole)roles.get(i);
                        user.addRole(role.getName());
                    }
                }

                user.init();
                return user;
            } else {
                Logger.log("Impersonation failed: " + username, 1);
            }

            return null;

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (validator != null)
                validator.close();
            IOUtil.closeInputStream(inputStream);
        }

    }

    /**
     * LDAP sign-in. Connection settings come from the LDAP_PROVIDER_* properties. validate takes
     * both the admin bind account and the user's credentials; on success, the user's groups, read
     * with the admin account, become roles. With realUsername set, the signed-in user must belong
     * to XMLP_ADMIN, and the result is realUsername with a null password and its own groups. Any
     * exception is logged and rethrown as RuntimeException.
     */
    private XDOPrincipal getLDAPPrincipal(String username, String password,
                                          String realUsername) {

        if (m_context == null) {
            Logger.log("Security context is not initialized.", 6);
            return null;
        }

        if (username == null)
            return null;

        DirectoryUser user = null;
        DirectoryValidator validator = null;

        try {
            String ldapAdminUsername =
                GlobalContext.getProperty("LDAP_PROVIDER_ADMIN_USERNAME");
            String ldapAdminPassword =
                GlobalContext.getProperty("LDAP_PROVIDER_ADMIN_PASSWORD");
            String ldapUserDN =
                GlobalContext.getProperty("LDAP_PROVIDER_USER_DN");

            Properties props = new Properties();
            props.put("xdo.xmlponline.ldap-url",
                      GlobalContext.getProperty("LDAP_PROVIDER_URL"));
            props.put("xdo.xmlponline.dn-user-surfix", ldapUserDN);

            // Optional settings are put only when present, because Properties, being a Hashtable,
            // rejects null values.
            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_DESCRIPTION") !=
                null) {
                props.put("xdo.xmlponline.group-attribute-description",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_DESCRIPTION"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_MEMBER") !=
                null) {
                props.put("xdo.xmlponline.group-attribute-member",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_MEMBER"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_NAME") !=
                null) {
                props.put("xdo.xmlponline.group-attribute-name",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_NAME"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_SEARCH") !=
                null) {
                props.put("xdo.xmlponline.group-search-filter",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_SEARCH"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_SEARCH_ROOT") !=
                null) {
                props.put("xdo.xmlponline.group-search-root",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_SEARCH_ROOT"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_FACTORY") !=
                null) {
                props.put("xdo.xmlponline.ldap-factory",
                          GlobalContext.getProperty("LDAP_PROVIDER_FACTORY"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_RETRIEVAL_PAGE_SIZE") !=
                null) {
                props.put("xdo.xmlponline.group-retrieval-page-size",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_RETRIEVAL_PAGE_SIZE"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_RDN") !=
                null) {
                props.put("xdo.xmlponline.rdn",
                          GlobalContext.getProperty("LDAP_PROVIDER_RDN"));
            }

            validator = new LdapValidator(props);

            // The cast reaches the four-argument validate, which takes the admin account and the
            // user's credentials together.
            if (((LdapValidator)validator).validate(ldapAdminUsername,
                                                    ldapAdminPassword,
                                                    username, password)) {

                if (realUsername == null) {
                    user = new DirectoryUser(username, password);

                    Vector roles =
                        validator.getRoles(ldapAdminUsername, ldapAdminPassword,
                                           username);

                    if (roles != null) {
                        for (int i = 0; i < roles.size(); i++) {
                            XdoSARole role = (XdoSARole)roles.get(i);
                            user.addRole(role.getName());
                        }
                    }

                    user.init();
                } else {
                    // The method returns from inside the loop at the first XMLP_ADMIN group. If no
                    // group matches, user stays null and null is returned.
                    Vector roles =
                        validator.getRoles(ldapAdminUsername, ldapAdminPassword,
                                           username);
                    if (roles != null) {
                        for (int i = 0; i < roles.size(); i++) {
                            XdoSARole role = (XdoSARole)roles.get(i);
                            if ("XMLP_ADMIN".equals(role.getName())) {
                                user = new DirectoryUser(realUsername, null);
                                Vector userroles =
                                    validator.getRoles(ldapAdminUsername, ldapAdminPassword,
                                                       realUsername);
                                if (userroles != null) {
                                    for (int j = 0; j < userroles.size(); j++) {
                                        XdoSARole r =
                                            (XdoSARole)userroles.get(j);
                                        user.addRole(r.getName());
                                    }
                                }

                                user.init();
                                return user;
                            }
                        }
                    }
                }
            }

            return user;

        } catch (Exception e) {
            Logger.log(e, 4);
            throw new RuntimeException(e);
        } finally {
            if (validator != null)
                validator.close();
        } // end of try-catch-finally block

    }

    // modeled after getLDAPPrincipal
    private XDOPrincipal impersonateLDAPPrincipalForScheduler(final String realUsername) {
        // Returns a principal for realUsername with a null password and the groups the admin
        // account reads for it, or null when the admin login itself fails.
        if (m_context == null) {
            Logger.log("Security context is not initialized.", 6);
            return null;
        }

        if (realUsername == null)
            return null;

        DirectoryUser user = null;
        DirectoryValidator validator = null;

        try {
            String ldapAdminUsername =
                GlobalContext.getProperty("LDAP_PROVIDER_ADMIN_USERNAME");
            String ldapAdminPassword =
                GlobalContext.getProperty("LDAP_PROVIDER_ADMIN_PASSWORD");

            // the configured user DN suffix completes the full ldap dn
            String ldapUserDN =
                GlobalContext.getProperty("LDAP_PROVIDER_USER_DN");

            Properties props = new Properties();
            props.put("xdo.xmlponline.ldap-url",
                      GlobalContext.getProperty("LDAP_PROVIDER_URL"));
            props.put("xdo.xmlponline.dn-user-surfix", ldapUserDN);

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_DESCRIPTION") !=
                null) {
                props.put("xdo.xmlponline.group-attribute-description",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_DESCRIPTION"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_MEMBER") !=
                null) {
                props.put("xdo.xmlponline.group-attribute-member",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_MEMBER"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_NAME") !=
                null) {
                props.put("xdo.xmlponline.group-attribute-name",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_NAME"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_SEARCH") !=
                null) {
                props.put("xdo.xmlponline.group-search-filter",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_SEARCH"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_SEARCH_ROOT") !=
                null) {
                props.put("xdo.xmlponline.group-search-root",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_SEARCH_ROOT"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_FACTORY") !=
                null) {
                props.put("xdo.xmlponline.ldap-factory",
                          GlobalContext.getProperty("LDAP_PROVIDER_FACTORY"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_RETRIEVAL_PAGE_SIZE") !=
                null) {
                props.put("xdo.xmlponline.group-retrieval-page-size",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_RETRIEVAL_PAGE_SIZE"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_RDN") !=
                null) {
                props.put("xdo.xmlponline.rdn",
                          GlobalContext.getProperty("LDAP_PROVIDER_RDN"));
            }

            validator = new LdapValidator(props);


            // no user credentials are available here, so log in as the admin
            // and read the roles of the impersonated user with the admin account
            if (((LdapValidator)validator).validate(ldapAdminUsername, ldapAdminPassword,
                                                    ldapAdminUsername, ldapAdminPassword)) {
                // The impersonated user never proves a password; the only check is the admin bind
                // just above.
                user = new DirectoryUser(realUsername, null);

                Vector userroles = validator.getRoles(ldapAdminUsername, ldapAdminPassword,
                                                      realUsername);
                if (userroles != null) {
                    for (int j = 0; j < userroles.size(); j++) {
                        XdoSARole r =
                            (XdoSARole)userroles.get(j);
                        user.addRole(r.getName());
                    }
                }

                user.init();
            }

            return user;

        } catch (Exception e) {
            Logger.log(e, 4);
            throw new RuntimeException(e);
        } finally {
            if (validator != null)
                validator.close();
        } // end of try-catch-finally block

    }    // end of impersonateLDAPPrincipalForScheduler

    /**
     * Builds an LDAP principal for a name already authenticated elsewhere. Unlike the other
     * helpers, it has no check for a null username, and the principal gets the fixed password
     * string 'dummy' rather than null.
     */
    private XDOPrincipal getLDAPPrincipalWithSSO(String username) {

        if (m_context == null) {
            Logger.log("Security context is not initialized.", 6);
            return null;
        }

        DirectoryUser user = null;
        DirectoryValidator validator = null;
        InputStream inputStream = null;

        try {
            String ldapAdminUsername =
                GlobalContext.getProperty("LDAP_PROVIDER_ADMIN_USERNAME");
            String ldapAdminPassword =
                GlobalContext.getProperty("LDAP_PROVIDER_ADMIN_PASSWORD");
            String ldapUserDN =
                GlobalContext.getProperty("LDAP_PROVIDER_USER_DN");

            Properties props = new Properties();
            props.put("xdo.xmlponline.ldap-url",
                      GlobalContext.getProperty("LDAP_PROVIDER_URL"));
            props.put("xdo.xmlponline.dn-user-surfix", ldapUserDN);

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_DESCRIPTION") !=
                null) {
                props.put("xdo.xmlponline.group-attribute-description",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_DESCRIPTION"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_MEMBER") !=
                null) {
                props.put("xdo.xmlponline.group-attribute-member",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_MEMBER"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_NAME") !=
                null) {
                props.put("xdo.xmlponline.group-attribute-name",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_NAME"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_SEARCH") !=
                null) {
                props.put("xdo.xmlponline.group-search-filter",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_SEARCH"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_SEARCH_ROOT") !=
                null) {
                props.put("xdo.xmlponline.group-search-root",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_SEARCH_ROOT"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_FACTORY") !=
                null) {
                props.put("xdo.xmlponline.ldap-factory",
                          GlobalContext.getProperty("LDAP_PROVIDER_FACTORY"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_RETRIEVAL_PAGE_SIZE") !=
                null) {
                props.put("xdo.xmlponline.group-retrieval-page-size",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_RETRIEVAL_PAGE_SIZE"));
            }

            if (GlobalContext.getProperty("LDAP_PROVIDER_RDN") !=
                null) {
                props.put("xdo.xmlponline.rdn",
                          GlobalContext.getProperty("LDAP_PROVIDER_RDN"));
            }

            validator = new LdapValidator(props);

            // first do admin login
            validator.validate(ldapAdminUsername, ldapAdminPassword);

            user = new DirectoryUser(username, "dummy");

            Vector roles =
                validator.getRoles(ldapAdminUsername, ldapAdminPassword, username);

            if (roles != null) {
                for (int i = 0; i < roles.size(); i++) {
                    XdoSARole role = (XdoSARole)roles.get(i);
                    user.addRole(role.getName());
                }
            }

            user.init();

            return user;

        } catch (Exception e) {
            Logger.log(e, 4);
            throw new RuntimeException(e);
        } finally {
            if (validator != null)
                validator.close();
        } // end of try-catch-finally block

    }

    /**
     * FND sign-in through FndValidator, which is configured only by the path of fndsecurity.dbc.
     * The result follows the LDAP helper's rules. Without realUsername, it is the user with its
     * password and roles. With realUsername set and the caller holding XMLP_ADMIN, it is
     * realUsername with a null password and its own roles. Otherwise it is null.
     */
    private XDOPrincipal getFNDPrincipal(String username, String password,
                                         String realUsername) {

        if (m_context == null) {
            Logger.log("Security context is not initialized.", 6);
            return null;
        }

        if (username == null) {
            return null;
        }

        DirectoryUser user = null;
        FndValidator validator = null;

        File tempFile = null;
        File dbcFile = null;

        try {
            ConfigProvider config = GlobalContext.getConfigProvider();

            Resource resource = config.getResource("/Security/fndsecurity.dbc");
            String dbcPath = null;

            // A file-based provider can hand over the dbc path directly. Any other provider's
            // resource is copied to a temporary file, so FndValidator still gets a file path.
            if (config instanceof FileConfigProvider) {
                dbcPath = resource.getAbsolutePath();
            } else {
                InputStream is = resource.getInputStream();
                tempFile = TemporaryStorage.getFile();
                tempFile.createNewFile();
                String tempFilePath = tempFile.getAbsolutePath();
                // The name drops the last four characters of the temporary path and adds '.dbc',
                // so a path ending 'abc.tmp' gives 'abc.dbc' in the same directory. Both files are
                // deleted in finally, on success or failure.
                dbcFile =
                        new File(tempFilePath.substring(0, tempFilePath.length() -
                                                        4) + ".dbc");

                OutputStream dbcFileOut =
                    new BufferedOutputStream(new FileOutputStream(dbcFile));
                IOUtil.readWrite(is, dbcFileOut);

                is.close();
                dbcFileOut.close();
                dbcPath = dbcFile.getAbsolutePath();
            }

            Properties props = new Properties();
            props.put("xdo.xmlponline.fnd-dbc", dbcPath);

            validator = new FndValidator(props);

            if (validator.validate(username, password)) {

                if (realUsername == null) {
                    user = new DirectoryUser(username, password);

                    Vector roles = validator.getRoles(username);

                    if (roles != null) {
                        for (int i = 0; i < roles.size(); i++) {
                            XdoSARole role = (XdoSARole)roles.get(i);
                            user.addRole(role.getName());
                        }
                    }

                    user.init();
                } else {
                    Vector roles = validator.getRoles(username);
                    if (roles != null) {
                        for (int i = 0; i < roles.size(); i++) {
                            XdoSARole role = (XdoSARole)roles.get(i);
                            if ("XMLP_ADMIN".equals(role.getName())) {
                                user = new DirectoryUser(realUsername, null);
                                Vector userroles =
                                    validator.getRoles(realUsername);
                                if (userroles != null) {
                                    for (int j = 0; j < userroles.size(); j++) {
                                        XdoSARole r =
                                            (XdoSARole)userroles.get(j);
                                        user.addRole(r.getName());
                                    }
                                }

                                user.init();
                                return user;
                            }
                        }
                    }
                }
            }

            return user;

        } catch (Exception e) {
            Logger.log(e, 4);
            throw new RuntimeException(e);
        } finally {
            if (dbcFile != null)
                dbcFile.delete();
            if (tempFile != null)
                tempFile.delete();

            if (validator != null)
                validator.close();
        } // end of try-catch-finally block

    }

    /**
     * Impersonates an FND user without a password; the dbc file is found or copied as in
     * getFNDPrincipal. The temporary file is released through TemporaryStorage.close rather than
     * File.delete.
     */
    private XDOPrincipal impersonateFNDPrincipal(String username) {

        if (m_context == null) {
            Logger.log("Security context is not initialized.", 6);
            return null;
        }

        if (username == null) {
            return null;
        }

        DirectoryUser user = null;
        FndValidator validator = null;
        File tempFile = null;
        File dbcFile = null;

        try {
            ConfigProvider config = GlobalContext.getConfigProvider();


            Resource resource = config.getResource("/Security/fndsecurity.dbc");
            String dbcPath = null;

            if (config instanceof FileConfigProvider) {
                dbcPath = resource.getAbsolutePath();
            } else {
                InputStream is = resource.getInputStream();
                tempFile = TemporaryStorage.getFile();
                tempFile.createNewFile();
                String tempFilePath = tempFile.getAbsolutePath();
                dbcFile =
                        new File(tempFilePath.substring(0, tempFilePath.length() -
                                                        4) + ".dbc");

                OutputStream dbcFileOut =
                    new BufferedOutputStream(new FileOutputStream(dbcFile));
                IOUtil.readWrite(is, dbcFileOut);

                is.close();
                dbcFileOut.close();
                dbcPath = dbcFile.getAbsolutePath();
            }

            Properties props = new Properties();
            props.put("xdo.xmlponline.fnd-dbc", dbcPath);

            validator = new FndValidator(props);

            // If impersonate refuses the name, user stays null and null is returned, with no log
            // entry, unlike the local impersonation.
            if (validator.impersonate(username)) {
                user = new DirectoryUser(username, null);

                Vector roles = validator.getRoles(username);

                if (roles != null) {
                    for (int i = 0; i < roles.size(); i++) {
                        XdoSARole role = (XdoSARole)roles.get(i);
                        user.addRole(role.getName());
                    }
                }

                user.init();
            }

            return user;

        } catch (Exception e) {
            Logger.log(e, 4);
            throw new RuntimeException(e);
        } finally {
            if (validator != null)
                validator.close();
            if (dbcFile != null)
                dbcFile.delete();
            if (tempFile != null)
                TemporaryStorage.close(tempFile);
        } // end of try-catch-finally block

    }

    /**
     * BI_SERVER sign-in through SasValidator, using the URL, driver and admin account from
     * configuration. The result follows the same rules as getFNDPrincipal. getPrincipal passes the
     * user name here as typed, not lower-cased.
     */
    private XDOPrincipal getBIServerPrincipal(String username, String password,
                                              String realUsername) {

        if (m_context == null) {
            Logger.log("Security context is not initialized.", 6);
            return null;
        }

        if (username == null) {
            return null;
        }

        DirectoryUser user = null;
        SasValidator validator = null;

        try {
            Properties props = new Properties();
            props.put("xdo.xmlponline.sas-url",
                      GlobalContext.getProperty("BI_SERVER_SECURITY_URL"));
            props.put("xdo.xmlponline.sas-driver",
                      GlobalContext.getProperty("BI_SERVER_SECURITY_DRIVER"));
            props.put("xdo.xmlponline.sas-admin-username",
                      GlobalContext.getProperty("BI_SERVER_SECURITY_ADMIN_USERNAME"));
            props.put("xdo.xmlponline.sas-admin-password",
                      GlobalContext.getProperty("BI_SERVER_SECURITY_ADMIN_PASSWORD"));

            validator = new SasValidator(props);

            if (validator.validate(username, password)) {

                if (realUsername == null) {
                    user = new DirectoryUser(username, password);

                    Vector roles = validator.getRoles(username);

                    if (roles != null) {
                        for (int i = 0; i < roles.size(); i++) {
                            XdoSARole role = (XdoSARole)roles.get(i);
                            user.addRole(role.getName());
                        }
                    }

                    user.init();
                } else {
                    Vector roles = validator.getRoles(username);
                    if (roles != null) {
                        for (int i = 0; i < roles.size(); i++) {
                            XdoSARole role = (XdoSARole)roles.get(i);
                            if ("XMLP_ADMIN".equals(role.getName())) {
                                user = new DirectoryUser(realUsername, null);
                                Vector userroles =
                                    validator.getRoles(realUsername);
                                if (userroles != null) {
                                    for (int j = 0; j < userroles.size(); j++) {
                                        XdoSARole r =
                                            (XdoSARole)userroles.get(j);
                                        user.addRole(r.getName());
                                    }
                                }

                                user.init();
                                return user;
                            }
                        }
                    }
                }
            }

            return user;

        } catch (Exception e) {
            Logger.log(e, 4);
            throw new RuntimeException(e);
        } finally {
            if (validator != null)
                validator.close();
        } // end of try-catch-finally block

    }

    /**
     * Database sign-in through OraValidator, set up from the ORACLE_DB_SECURITY_* properties.
     * Results follow the same admin and impersonation rules as the other directory helpers.
     */
    private XDOPrincipal getOracleDBPrincipal(String username,
                                              String password,
                                              String realUsername) {
        if (m_context == null) {
            Logger.log("Security context is not initialized.", 6);
            return null;
        }

        if (username == null) {
            return null;
        }

        DirectoryUser user = null;
        OraValidator validator = null;

        try {
            Properties props = new Properties();
            props.put("xdo.xmlponline.ora-url",
                      GlobalContext.getProperty("ORACLE_DB_SECURITY_URL"));
            props.put("xdo.xmlponline.ora-driver",
                      GlobalContext.getProperty("ORACLE_DB_SECURITY_DRIVER"));
            props.put("xdo.xmlponline.ora-admin-username",
                      GlobalContext.getProperty("ORACLE_DB_SECURITY_ADMIN_USERNAME"));
            props.put("xdo.xmlponline.ora-admin-password",
                      GlobalContext.getProperty("ORACLE_DB_SECURITY_ADMIN_PASSWORD"));

            validator = new OraValidator(props);

            if (validator.validate(username, password)) {

                if (realUsername == null) {
                    user = new DirectoryUser(username, password);

                    Vector roles = validator.getRoles(username);

                    if (roles != null) {
                        for (int i = 0; i < roles.size(); i++) {
                            XdoSARole role = (XdoSARole)roles.get(i);
                            user.addRole(role.getName());
                        }
                    }

                    user.init();
                } else {
                    Vector roles = validator.getRoles(username);
                    if (roles != null) {
                        for (int i = 0; i < roles.size(); i++) {
                            XdoSARole role = (XdoSARole)roles.get(i);
                            if ("XMLP_ADMIN".equals(role.getName())) {
                                user = new DirectoryUser(realUsername, null);
                                Vector userroles =
                                    validator.getRoles(realUsername);
                                if (userroles != null) {
                                    for (int j = 0; j < userroles.size(); j++) {
                                        XdoSARole r =
                                            (XdoSARole)userroles.get(j);
                                        user.addRole(r.getName());
                                    }
                                }

                                user.init();
                                return user;
                            }
                        }
                    }
                }
            }

            return user;

        } catch (Exception e) {
            Logger.log(e, 4);
            throw new RuntimeException(e);
        } finally {
            if (validator != null)
                validator.close();
        } // end of try-catch-finally block
    }

    /**
     * Public entry for token-based CSS sign-in.
     */
    public XDOPrincipal getPrincipalFromCSS(String token) {

        return getCSSPrincipal(token);
    }

    /**
     * -1 means web.xml has not yielded a timeout yet; WebXMLHandler writes the parsed value here.
     */
    protected int m_sessionInterval = -1;

    /**
     * Returns the session-timeout value from WEB-INF/web.xml, parsing the file only while the
     * cache is -1. A missing file, a parse error or a missing element leaves -1, so the next call
     * tries again. A non-numeric value is stored as 0 and then kept.
     */
    public int getHTTPSessionInterval() {

        if (m_sessionInterval != -1)
            return m_sessionInterval;

        InputStream inputStream = null;
        // need to parse web.xml to determine the session timeout interval
        // find base directory first - stored in system properties so let's get it
        String fpath =
            SystemProperties.getProperty("APPLICATION_ROOT_PATH");

        // The root path is joined without a separator, so APPLICATION_ROOT_PATH must end in one:
        // for '/app/' the file read is '/app/WEB-INF/web.xml'.
        String f = fpath + "WEB-INF/web.xml";

        try {
            WebXMLHandler handler = new WebXMLHandler();

            XMLReader parser = new SAXParser();

            inputStream = new FileInputStream(f);

            parser.setContentHandler(handler);
            parser.setErrorHandler(handler);
            // Namespace processing makes SAX fill in localName, which is the name WebXMLHandler
            // compares against 'session-timeout'.
            parser.setFeature("http://xml.org/sax/features/namespaces", true);
            parser.setFeature("http://xml.org/sax/features/namespace-prefixes",
                              true);
            parser.parse(new InputSource(inputStream));

        } catch (Exception e) {
            Logger.log(e, 4);
        } finally {
            IOUtil.closeInputStream(inputStream);
        }


        return m_sessionInterval;
    }

    /**
     * Resolves a CSS token to a user. CSSValidator.validate returns the CSS user, or null when the
     * token is not accepted, in which case null is returned. The principal takes the CSS login
     * name, a null password and that user's roles. A null token gives null without contacting CSS.
     */
    public XDOPrincipal getCSSPrincipal(final String token) {

        if (m_context == null) {
            Logger.log("Security context is not initialized.", 6);
            return null;
        }

        if (token == null)
            return null;

        DirectoryUser user = null;
        CSSValidator validator = null;

        try {
            Properties props = new Properties();
            props.put("xdo.xmlponline.hyperion-home",
                      GlobalContext.getProperty("HYPERION_HOME"));
            props.put("xdo.xmlponline.css-server",
                      GlobalContext.getProperty("CSS_SERVER"));
            props.put("xdo.xmlponline.css-port",
                      GlobalContext.getProperty("CSS_PORT"));
            props.put("xdo.xmlponline.css-admin-username",
                      GlobalContext.getProperty("CSS_USERNAME"));
            props.put("xdo.xmlponline.css-admin-password",
                      GlobalContext.getProperty("CSS_PASSWORD"));

            validator = new CSSValidator(props);

            CSSUserIF cssuser = validator.validate(token);

            if (cssuser != null) {

                user = new DirectoryUser(cssuser.getLoginName(), null);
                Vector roles = validator.getRoles(cssuser);

                if (roles != null) {
                    for (int i = 0; i < roles.size(); i++) {
                        XdoSARole role = (XdoSARole)roles.get(i);
                        user.addRole(role.getName());
                    }
                }

                user.init();
            }

            return user;

        } catch (Exception e) {
            Logger.log(e, 4);
            throw new RuntimeException(e);
        } finally {
            if (validator != null)
                validator.close();
        } // end of try-catch-finally block

    }

    /**
     * Password sign-in against CSS, with the admin account taken from configuration. Result rules
     * match the other directory helpers, including the XMLP_ADMIN check when realUsername is set.
     */
    private XDOPrincipal getCSSPrincipal(String username, String password,
                                         String realUsername) {
        if (m_context == null) {
            Logger.log("Security context is not initialized.", 6);
            return null;
        }

        if (username == null) {
            return null;
        }

        DirectoryUser user = null;
        CSSValidator validator = null;

        try {
            Properties props = new Properties();
            props.put("xdo.xmlponline.hyperion-home",
                      GlobalContext.getProperty("HYPERION_HOME"));
            props.put("xdo.xmlponline.css-server",
                      GlobalContext.getProperty("CSS_SERVER"));
            props.put("xdo.xmlponline.css-port",
                      GlobalContext.getProperty("CSS_PORT"));
            props.put("xdo.xmlponline.css-admin-username",
                      GlobalContext.getProperty("CSS_USERNAME"));
            props.put("xdo.xmlponline.css-admin-password",
                      GlobalContext.getProperty("CSS_PASSWORD"));

            validator = new CSSValidator(props);

            if (validator.validate(username, password)) {

                if (realUsername == null) {
                    user = new DirectoryUser(username, password);

                    Vector roles = validator.getRoles(username);

                    if (roles != null) {
                        for (int i = 0; i < roles.size(); i++) {
                            XdoSARole role = (XdoSARole)roles.get(i);
                            user.addRole(role.getName());
                        }
                    }

                    user.init();
                } else {
                    Vector roles = validator.getRoles(username);
                    if (roles != null) {
                        for (int i = 0; i < roles.size(); i++) {
                            XdoSARole role = (XdoSARole)roles.get(i);
                            if ("XMLP_ADMIN".equals(role.getName())) {
                                user = new DirectoryUser(realUsername, null);
                                Vector userroles =
                                    validator.getRoles(realUsername);
                                if (userroles != null) {
                                    for (int j = 0; j < userroles.size(); j++) {
                                        XdoSARole r =
                                            (XdoSARole)userroles.get(j);
                                        user.addRole(r.getName());
                                    }
                                }

                                user.init();
                                return user;
                            }
                        }
                    }
                }
            }

            return user;

        } catch (Exception e) {
            Logger.log(e, 4);
            throw new RuntimeException(e);
        } finally {
            if (validator != null)
                validator.close();
        } // end of try-catch-finally block
    }

    /**
     * Lists every role name the configured directory knows, sorted by Arrays.sort in natural
     * String order. That order is case-sensitive, so 'admin' sorts after 'Zeta'. Each model lists
     * roles under its own login: LDAP, BI_SERVER and ORACLE_DB use their configured admins, and
     * FND uses the guest account from the dbc file. HYPERION_CSS uses the CSS admin, and the local
     * model logs in as 'guest' with an empty password. An empty array comes back when no list is
     * returned.
     */
    public String[] getAllRolenames() {

        Vector v = null;

        // LDAP and FND are matched ignoring case here; since m_securityModel is upper-cased, this
        // agrees with the plain equals used for the other models.
        if ("LDAP".equalsIgnoreCase(m_securityModel)) {
            String ldapAdminUsername =
                GlobalContext.getProperty("LDAP_PROVIDER_ADMIN_USERNAME");
            String ldapAdminPassword =
                GlobalContext.getProperty("LDAP_PROVIDER_ADMIN_PASSWORD");
            String ldapUserDN =
                GlobalContext.getProperty("LDAP_PROVIDER_USER_DN");

            Properties props = new Properties();
            props.put("xdo.xmlponline.ldap-url",
                      GlobalContext.getProperty("LDAP_PROVIDER_URL"));
            props.put("xdo.xmlponline.dn-user-surfix", ldapUserDN);

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_DESCRIPTION") !=
                null)
                props.put("xdo.xmlponline.group-attribute-description",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_DESCRIPTION"));

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_MEMBER") !=
                null)
                props.put("xdo.xmlponline.group-attribute-member",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_MEMBER"));

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_NAME") !=
                null)
                props.put("xdo.xmlponline.group-attribute-name",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_ATTR_NAME"));

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_SEARCH") !=
                null)
                props.put("xdo.xmlponline.group-search-filter",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_SEARCH"));

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_SEARCH_ROOT") !=
                null)
                props.put("xdo.xmlponline.group-search-root",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_SEARCH_ROOT"));

            if (GlobalContext.getProperty("LDAP_PROVIDER_FACTORY") !=
                null)
                props.put("xdo.xmlponline.ldap-factory",
                          GlobalContext.getProperty("LDAP_PROVIDER_FACTORY"));

            if (GlobalContext.getProperty("LDAP_PROVIDER_GROUP_RETRIEVAL_PAGE_SIZE") !=
                null)
                props.put("xdo.xmlponline.group-retrieval-page-size",
                          GlobalContext.getProperty("LDAP_PROVIDER_GROUP_RETRIEVAL_PAGE_SIZE"));
            // Exceptions from the LDAP, BI_SERVER and ORACLE_DB branches are not caught here and
            // reach the caller; only the validator is closed on the way out.
            DirectoryValidator validator = null;
            try {
                validator = new LdapValidator(props);
                validator.validate(ldapAdminUsername, ldapAdminPassword);
                v = validator.getAllRoles();
            } finally {
                if (validator != null) {
                    validator.close();
                }
            }
        } else if ("FND".equalsIgnoreCase(m_securityModel)) {
            File tempFile = null;
            File dbcFile = null;
            FndValidator validator = null;
            try {
                ConfigProvider config = GlobalContext.getConfigProvider();
                Resource resource =
                    config.getResource("/Security/fndsecurity.dbc");
                String dbcPath = null;
                if (config instanceof FileConfigProvider) {
                    dbcPath = resource.getAbsolutePath();
                } else {
                    InputStream is = resource.getInputStream();

                    tempFile = TemporaryStorage.getFile();
                    tempFile.createNewFile();
                    String tempFilePath = tempFile.getAbsolutePath();
                    dbcFile =
                            new File(tempFilePath.substring(0, tempFilePath.length() -
                                                            4) + ".dbc");

                    OutputStream dbcFileOut =
                        new BufferedOutputStream(new FileOutputStream(dbcFile));
                    IOUtil.readWrite(is, dbcFileOut);

                    is.close();
                    dbcFileOut.close();
                    dbcPath = dbcFile.getAbsolutePath();
                }

                Properties props = new Properties();
                props.put("xdo.xmlponline.fnd-dbc", dbcPath);
                // If the dbc file gives no guest entry, both elements are null and validate is
                // called with null credentials. Any failure in this branch is logged by message
                // only, leaving v null and the result empty.
                String[] guestAccount = getFNDGuestUserPwd();

                validator = null;
                validator = new FndValidator(props);
                validator.validate(guestAccount[0], guestAccount[1]);
                v = validator.getAllRoles();
            } catch (Exception e) {
                Logger.log(e.getMessage(), 4);
            } finally {
                if (validator != null) {
                    validator.close();
                }
                if (dbcFile != null) {
                    dbcFile.delete();
                }
                if (tempFile != null) {
                    TemporaryStorage.close(tempFile);
                }
            }
        } else if ("BI_SERVER".equals(m_securityModel)) {
            String adminName =
                GlobalContext.getProperty("BI_SERVER_SECURITY_ADMIN_USERNAME");
            String adminPwd =
                GlobalContext.getProperty("BI_SERVER_SECURITY_ADMIN_PASSWORD");

            Properties props = new Properties();
            props.put("xdo.xmlponline.sas-url",
                      GlobalContext.getProperty("BI_SERVER_SECURITY_URL"));
            props.put("xdo.xmlponline.sas-driver",
                      GlobalContext.getProperty("BI_SERVER_SECURITY_DRIVER"));
            props.put("xdo.xmlponline.sas-admin-username", adminName);
            props.put("xdo.xmlponline.sas-admin-password", adminPwd);

            DirectoryValidator validator = null;
            try {
                validator = new SasValidator(props);
                validator.validate(adminName, adminPwd);
                v = validator.getAllRoles();
            } finally {
                if (validator != null) {
                    validator.close();
                }
            }
        } else if ("ORACLE_DB".equals(m_securityModel)) {
            String adminName =
                GlobalContext.getProperty("ORACLE_DB_SECURITY_ADMIN_USERNAME");
            String adminPwd =
                GlobalContext.getProperty("ORACLE_DB_SECURITY_ADMIN_PASSWORD");

            Properties props = new Properties();
            props.put("xdo.xmlponline.ora-url",
                      GlobalContext.getProperty("ORACLE_DB_SECURITY_URL"));
            props.put("xdo.xmlponline.ora-driver",
                      GlobalContext.getProperty("ORACLE_DB_SECURITY_DRIVER"));
            props.put("xdo.xmlponline.ora-admin-username", adminName);
            props.put("xdo.xmlponline.ora-admin-password", adminPwd);

            DirectoryValidator validator = null;
            try {
                validator = new OraValidator(props);
                validator.validate(adminName, adminPwd);
                v = validator.getAllRoles();
            } finally {
                if (validator != null) {
                    validator.close();
                }
            }
        } else if ("HYPERION_CSS".equals(m_securityModel)) {
            // get all roles by using the CSS admin login
            
            CSSValidator validator = null;
            try {
                String cssAdminUsername = GlobalContext.getProperty("CSS_USERNAME");
                String cssAdminPassword = GlobalContext.getProperty("CSS_PASSWORD");

                Properties props = new Properties();
                props.put("xdo.xmlponline.hyperion-home",
                          GlobalContext.getProperty("HYPERION_HOME"));
                props.put("xdo.xmlponline.css-server",
                          GlobalContext.getProperty("CSS_SERVER"));
                props.put("xdo.xmlponline.css-port",
                          GlobalContext.getProperty("CSS_PORT"));
                props.put("xdo.xmlponline.css-admin-username",
                          GlobalContext.getProperty("CSS_USERNAME"));
                props.put("xdo.xmlponline.css-admin-password",
                          GlobalContext.getProperty("CSS_PASSWORD"));

                validator = new CSSValidator(props);
                validator.validate(cssAdminUsername, cssAdminPassword);
                v = validator.getAllRoles();
            
                
                // The CSS branch builds and returns its sorted list inside the try. Its exceptions
                // are therefore wrapped in RuntimeException, as in the other CSS methods, rather
                // than passing through the common code below.
                if (v != null) {
                    XdoSARole[] roles = (XdoSARole[])v.toArray(new XdoSARole[0]);
                    String[] rolenames = new String[roles.length];
                    for (int i = 0; i < rolenames.length; i++) {
                        rolenames[i] = roles[i].getName();
                    }
    
                    Arrays.sort(rolenames);
                    return rolenames;
                }

                return new String[0];
                
            } catch (Exception e) {
                Logger.log(e, 4);
                throw new RuntimeException(e);
            } finally {
                if (validator != null)
                    validator.close();
            } // end of try-catch-finally block
        } else {
            Properties props = new Properties();
            try {
                // A missing principals file is logged and yields an empty list instead of an
                // exception.
                props.put("xdo.xmlponline.xdosa-file-is",
                          GlobalContext.getConfigProvider()
                                       .getPrincipalConfig());
            } catch (ResourceNotFoundException e) {
                Logger.log(e, 4);
                return new String[0];
            }

            DirectoryManager validator = null;
            try {
                validator = new XdoSAManager(props);
                validator.validate("guest", "");
                v = validator.getAllRoles();
            } finally {
                if (validator != null) {
                    validator.close();
                }
                // The principals stream is held only in props, so it is taken back out to be
                // closed.
                IOUtil.closeInputStream((InputStream)props.get("xdo.xmlponline.xdosa-file-is"));
            }
        }

        // Example: roles named 'XMLP_SCHEDULER', 'Finance', 'XMLP_ADMIN' come back as 'Finance',
        // 'XMLP_ADMIN', 'XMLP_SCHEDULER'.
        if (v != null) {
            XdoSARole[] roles = (XdoSARole[])v.toArray(new XdoSARole[0]);
            String[] rolenames = new String[roles.length];
            for (int i = 0; i < rolenames.length; i++) {
                rolenames[i] = roles[i].getName();
            }

            Arrays.sort(rolenames);
            return rolenames;
        }

        return new String[0];

    }

    /**
     * Returns the principal stored under this token by getPrincipalWithXDOToken, or whatever
     * TokenHolder gives for an unknown token.
     */
    public XDOPrincipal validateXDOToken(String token) {
        return TokenHolder.getPrincipal(token);
    }

    /**
     * Removes the token mapping made by getPrincipalWithXDOToken.
     */
    public void invalidateXDOToken(String token) {
        TokenHolder.removePrincipal(token);
    }

    protected SecurityContext getContext() {
        return m_context;
    }

    // walks the path from the root: true at the first folder marked 2,
    // false at a folder marked 0 or one that does not exist
    private boolean inList(byte[] mask, String[] names) {
        // A folder marked 1 lets the walk continue. Example: take a mask with root 1, 'Sales' 1
        // and 'Q1' 2. '/Sales/Q1/x' returns true at 'Q1', while '/Sales' ends the loop on a 1 and
        // returns false. The root entry is read without a bounds check, so a mask must cover the
        // root's index.
        Folder current = m_context.getFolderTree().getRoot();
        if (mask[current.getIndex()] == 2) {
            return true;
        }

        if (names.length > 1) {
            for (int i = 1; i < names.length; i++) {
                current = current.getSubFolder(names[i]);
                if (current == null)
                    return false;

                // a folder numbered after the mask was made is not marked in it
                byte b = current.getIndex() < mask.length ? mask[current.getIndex()] : 0;
                if (b == 0)
                    return false;
                else if (b == 2) {
                    return true;
                }
            }

            // Reaching here means every folder on the path was marked 1 and none was marked 2,
            // which does not count as a match.
            return false;
        } else { // names.length <= 1
            return false;
        }
    }

    // like inList, but for listing a folder it is also enough that the
    // folder itself is marked 1
    private boolean inListForFolder(byte[] mask, String[] names) {
        // Example with the same mask as in inList: '/Sales' now returns true, because the last
        // folder walked is marked 1. The root path alone returns true when the root itself is
        // marked 1.
        Folder current = m_context.getFolderTree().getRoot();
        if (mask[current.getIndex()] == 2) {
            return true;
        }

        if (names.length > 1) {
            // -1 is only a start value; after one pass of the loop, b holds the mark of the last
            // folder walked.
            byte b = -1;
            for (int i = 1; i < names.length; i++) {
                current = current.getSubFolder(names[i]);
                if (current == null)
                    return false;

                b = current.getIndex() < mask.length ? mask[current.getIndex()] : 0;

                if (b == 0)
                    return false;
                else if (b == 2)
                    return true;
            }

            if (b == 1) { // the folder itself is marked
                return true;
            } else
                return false;
        } else { // names.length <= 1
            // names.length <= 1 covers the root path itself: '/' splits into no segments at all.
            if (mask[current.getIndex()] == 1) {
                return true;
            } else
                return false;
        }
    }

    /**
     * Returns false only for a path with a '.' or '..' segment. A missing leading '/' is accepted,
     * which is why the callers add one afterwards. Example: 'a/./b' and '/x/..' fail, while 'a/b'
     * and '/a/..b' pass.
     */
    protected boolean isAbsolutePath(String path) {
        String[] names = path.split("/");

        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if ((names[i] != null) &&
                    (names[i].equals("..") || (names[i].equals(".")))) {
                    return false;
                }
            }
        }

        return true;
    }

    private void readPrincipals(InputStream principalConfig) throws CreateException {
        config(m_context, principalConfig);
    }

    private void readPolicies(InputStream securityConfig)
        throws CreateException {
        configSecurity(m_context, securityConfig);
    }

    /**
     * Parses the principals XML into ctx through PrincipalRootHandler. A null stream is logged and
     * skipped, any parse error becomes CreateException, and a non-null stream is closed in finally
     * either way.
     */
    private void config(SecurityContext ctx, InputStream inputStream)
        throws CreateException {
        if (inputStream == null) {
            Logger.log("XMLP Server error: can not read principals.xml.",
                       5);
            return;
        }

        try {
            PrincipalRootHandler handler = new PrincipalRootHandler(ctx);

            XMLReader parser = new oracle.xml.parser.v2.SAXParser();

            parser.setContentHandler(handler);
            parser.setErrorHandler(handler);
            parser.setFeature("http://xml.org/sax/features/namespaces", true);
            parser.setFeature("http://xml.org/sax/features/namespace-prefixes",
                              true);
            parser.parse(new InputSource(inputStream));
        } catch (Exception e) {
            throw new CreateException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Same flow as config, but for the policy file, with SecurityRootHandler filling ctx.
     */
    private void configSecurity(SecurityContext ctx, InputStream inputStream)
        throws CreateException {
        if (inputStream == null) {
            Logger.log("XMLP Server error: can not read security.xml.",
                       5);
            return;
        }

        try {
            SecurityRootHandler handler = new SecurityRootHandler(ctx);

            XMLReader parser = new oracle.xml.parser.v2.SAXParser();

            parser.setContentHandler(handler);
            parser.setErrorHandler(handler);
            parser.setFeature("http://xml.org/sax/features/namespaces", true);
            parser.setFeature("http://xml.org/sax/features/namespace-prefixes",
                              true);
            parser.parse(new InputSource(inputStream));
        } catch (Exception e) {
            throw new CreateException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Callers own the returned stream: the sign-in helpers close it in finally, and config closes
     * the one opened by the constructor.
     */
    private InputStream getPrincipalStream() throws ResourceNotFoundException {
        ConfigProvider provider = GlobalContext.getConfigProvider();
        return provider.getPrincipalConfig();
    }

    private InputStream getPolicyStream() throws ResourceNotFoundException {
        ConfigProvider provider = GlobalContext.getConfigProvider();
        return provider.getPolicyConfig();
    }

    /**
     * Collects the text of the session-timeout element and, at that element's end, writes it to
     * the outer m_sessionInterval. m_flag limits characters() to text inside that element, since
     * SAX may deliver text in several chunks that must be joined.
     */
    class WebXMLHandler extends DefaultHandler {
        private boolean m_flag;
        private StringBuffer m_ch;

        public WebXMLHandler() {
            m_ch = new StringBuffer();
        }

        public void characters(char[] ch, int start,
                               int length) throws SAXException {
            if (m_flag)
                m_ch.append(new String(ch, start, length));
        }

        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            if ("session-timeout".equals(localName)) {
                m_flag = true;
            }
        }

        public void endElement(String uri, String localName,
                               String qName) throws SAXException {
            if ("session-timeout".equals(localName)) {
                m_flag = false;
                try {
                    // Example: '  30 ' parses to 30 after trim(), while 'thirty' gives 0.
                    m_sessionInterval = Integer.parseInt(m_ch.toString().trim());
                } catch (NumberFormatException nfe) {
                    m_sessionInterval = 0;
                }
            }
        }
    }

    /**
     * Checks whether the given credentials belong to the superuser.
     *
     * The superuser must be enabled; then the user name and the salted
     * password hash are compared with the configured values.
     *
     * @param username
     * @param password
     * @return true if the user is the superuser
     */
    public boolean isSuperuser(String username, String password) {

        boolean isSuperuser = false;

        // Only the exact string 'true' turns the superuser on; 'TRUE' does not, unlike the
        // case-insensitive GUEST_FOLDER setting.
        if (!"true".equals(GlobalContext.getProperty("ENABLE_SUPERUSER"))) {
            return isSuperuser;
        }

        String superuserName =
            GlobalContext.getProperty("SUPERUSER_USERNAME");
        String superuserPwd =
            GlobalContext.getProperty("SUPERUSER_PASSWORD");

        // The name matches in any letter case, and a null username never matches.
        if ((superuserName != null) &&
            (superuserName.equalsIgnoreCase(username))) {
            if (superuserPwd != null) {
                // A stored value shorter than four characters makes substring throw; the catch
                // logs it and the result stays false.
                try {
                    SHA1 s = new SHA1();
                    // the last four characters of the stored value are the salt
                    String salt =
                        superuserPwd.substring(superuserPwd.length() - 4);
                    s.init();

                    // The digest covers '$', the salt, '$' and then the password. With salt 'x9Q2'
                    // and password 'pw' it hashes '$x9Q2$pw', and the hex result must equal
                    // everything stored before the salt.
                    s.updateString("$" + salt + "$");
                    s.updateString(password);
                    s.finish();
                    if (s.toHexString(true)
                         .equals(superuserPwd.substring(0,
                                                        superuserPwd.length() -
                                                        4))) {
                        isSuperuser = true;
                    }

                } catch (Exception ex) {
                    Logger.log(ex, 4);

                }
            }
        }
        return isSuperuser;
    }

    /**
     * Reads the guest account from the first line of the dbc resource that contains
     * GUEST_USER_PWD. Example: 'GUEST_USER_PWD=u1/p1' gives 'u1' and 'p1'. The one character after
     * the key is skipped as the separator, and the split is at the first '/'.
     */
    private String[] getFNDGuestUserPwd() {

        if (m_fndGuestUserPwd != null) {
            return m_fndGuestUserPwd;
        }

        String[] guest = new String[2];

        ConfigProvider config = GlobalContext.getConfigProvider();
        Resource dbcFile = config.getResource("/Security/fndsecurity.dbc");

        if (dbcFile != null) {
            InputStream dbcStream = null;
            try {
                dbcStream = dbcFile.getInputStream();
                BufferedReader reader =
                    new BufferedReader(new InputStreamReader(dbcStream));
                String line = reader.readLine();
                String userpwd;
                int idx;
                String propName = "GUEST_USER_PWD";
                while (line != null) {
                    idx = line.indexOf(propName);
                    if (idx >= 0) {
                        userpwd =
                                line.substring(idx + propName.length() + 1).trim();
                        // A value with no '/' makes substring throw; the exception is logged and
                        // both elements stay null.
                        int slash = userpwd.indexOf("/");
                        guest[0] = userpwd.substring(0, slash);
                        guest[1] = userpwd.substring(slash + 1);
                        break;
                    }
                    line = reader.readLine();
                }
            } catch (Exception e) {
                Logger.log(e, 4);
            } finally {
                if (dbcStream != null) {
                    try {
                        dbcStream.close();
                    } catch (Exception e) {
                        Logger.log(e, 4);
                    }
                }
            }
        }
        // The array is cached even when no entry was found, so this instance does not read a later
        // change to the dbc resource.
        m_fndGuestUserPwd = guest;

        return guest;
    }

    /**
     * Upper-case hex digits, indexed by nibble value 0 to 15.
     */
    private static final String[] HEX_CHAR = new String[] { "0", "1", "2", "3",
                                                            "4", "5", "6", "7",
                                                            "8", "9", "A", "B",
                                                            "C", "D", "E",
                                                            "F" };

    /**
     * Turns each byte into two upper-case hex digits, high nibble first, so 16 bytes make 32
     * characters. Null or empty input gives null.
     */
    private String byteArrayToHexString(byte[] buf) {
        if (buf == null)
            return null;

        byte ch = 0x00;
        int i = 0;
        if (buf == null || buf.length <= 0) {
            return null;
        }

        StringBuffer out = new StringBuffer(buf.length * 2);

        while (i < buf.length) {
            ch = (byte)(buf[i] & 0xF0); // Strip off low nibble

            ch = (byte)(ch >>> 4); // shift the bits down
            // Bytes are signed: 0xA7 masks to 0xA0, which is negative, and >>> works on the
            // sign-extended int, so the byte cast leaves 0xFA. Masking with 0x0F recovers 10,
            // giving 'A'; the low nibble 7 then completes 'A7'.
            ch = (byte)(ch & 0x0F); // needed if the high order bit is on

            out.append(HEX_CHAR[ch]); // convert the nibble to a String
                                      // Character

            ch = (byte)(buf[i] & 0x0F); // Strip off high nibble

            out.append(HEX_CHAR[ch]); // convert the nibble to a String
                                      // Character

            i++;
        }

        String rslt = new String(out);

        return rslt;
    }

    /**
     * Returns the hex form of the ciphertext, or null after logging if encryption throws anything.
     */
    public String encrypt(String s) {
        try {
            byte[] enc = m_crypto.encrypt(s);
            return m_crypto.byteArrayToHexString(enc);
        } catch (InvalidKeyException e) {
            Logger.log(e, 4);
        } catch (AlgorithmIdentifierException e) {
            Logger.log(e, 4);
        } catch (CipherException e) {
            Logger.log(e, 4);
        } catch (Exception e) {
            Logger.log(e, 4);
        }

        return null;
    }

    /**
     * Inverse of encrypt: converts hex to bytes, decrypts, and decodes as UTF-8, returning null
     * after logging on any failure. trim() drops leading and trailing characters up to and
     * including the space, so plaintext that began or ended with spaces comes back without them.
     */
    public String decrypt(String hexStr) {
        try {
            byte[] dec = m_crypto.decrypt(m_crypto.hexStringToByteArray(hexStr));
            return new String(dec, "UTF-8").trim();
        } catch (InvalidKeyException e) {
            Logger.log(e, 4);
        } catch (AlgorithmIdentifierException e) {
            Logger.log(e, 4);
        } catch (CipherException e) {
            Logger.log(e, 4);
        } catch (UnsupportedEncodingException e) {
            Logger.log(e, 4);
        } catch (Exception e) {
            Logger.log(e, 4);
        }

        return null;
    }
}
