/*
 * Reads users, roles and role inheritance from a JNDI directory over an XML security store, and
 * writes users and roles out as DOM elements. The constructor reads directory suffixes and
 * attribute names from configuration, each with a default. The lookup methods use these names
 * against the inherited shared context mInitialContext. Role queries first load every role through
 * getRole and reject a cyclic parent graph. They then narrow the result to one user's role
 * mappings, either direct or expanded through parents by addRoleTree. Lookups need a context that
 * is already validated; the overload of getRoles that takes admin credentials validates on demand
 * and closes afterwards.
 */
package oracle.apps.xdo.security;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.security.SHA1;
import oracle.apps.xdo.security.naming.XdoSAXMLCommonFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wraps the basic functionality for administering and obtaining information
 * about SA XML online and offline validations.
 */
public abstract class XdoSAServiceObj extends DirectoryManager implements XdoSAConstants
{
    public static final String RCS_ID =
            "$Header: /export/home/mktdev/cvsroot/ej/java/security/XdoSAServiceObj.java,v 1.6 2005/11/18 02:08:41 dev.user Exp $";
    public static final boolean RCS_ID_RECORDED =
            VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.security");

    /**
     * The context factory class name and provider URL that XdoSAValidator places in the JNDI
     * environment when it validates.
     */
    protected String mXdoSaFactory;
    protected String mURL;

    /**
     * Directory suffixes searched for users, for roles, for a user's role mappings and for a
     * role's parent links.
     */
    protected String mDnUserSurfix;
    protected String mDnRoleSurfix;
    protected String mDnRoleMapping;
    protected String mDnParentRole;

    /**
     * Attribute names read from directory entries; each one can be overridden through its own
     * property.
     */
    protected String mAttrRoleName;
    protected String mAttrRole;
    protected String mAttrRoleDesc;
    protected String mAttrUserName;
    protected String mAttrPassword;

    private boolean mIsValidated = false;

    public XdoSAServiceObj(Properties props)
    {
        super(props);
        loadProperties();
        loadDefaultBuildinRoles();
    }

    /**
     * Loads the preferences from the configuration properties object.
     */
    private void loadProperties()
    {
        // The URL has no default and stays empty unless it is configured.
        mURL = getProperty("xdo.xmlponline.xdosa-url", "");
        mDnUserSurfix = getProperty("xdo.xmlponline.dn-user-surfix", "dc=user, dc=users, dc=principals");
        mDnRoleSurfix = getProperty("xdo.xmlponline.dn-role-surfix", "dc=role, dc=roles, dc=principals");
        mXdoSaFactory = getProperty("xdo.xmlponline.xdosa-factory", "oracle.apps.xdo.security.naming.XdoSAXMLCtxFactory");
        mDnRoleMapping = getProperty("xdo.xmlponline.dn-rolemapping", "dc=roleMapping");
        mDnParentRole = getProperty("xdo.xmlponline.dn-parentrole", "dc=parentRole");
        mAttrRoleName = getProperty("xdo.xmlponline.attr-rolename", "rolename");
        mAttrRole = getProperty("xdo.xmlponline.attr-role", "name");
        mAttrUserName = getProperty("xdo.xmlponline.attr-username", "username");
        mAttrRoleDesc = getProperty("xdo.xmlponline.attr-roledesc", "description");
        mAttrPassword = getProperty("xdo.xmlponline.attr-password", "password");
    }

    /**
     * Utility method for obtaining the distinguished name for a user object.  This method assumes a single
     * argument.  The CN attribute name is assumed as well as the DN prefix. <p>
     * cn=[username],dn-prefix
     */
    protected final String getUserDN(String username)
    {
        // With the default suffix, username u yields "cn=N, dc=user, dc=users, dc=principals",
        // where N is getNormalizedName(u).
        return new StringBuffer(100)
                .append("cn=").append(getNormalizedName(username)).append(", ")
                .append(mDnUserSurfix).toString();
    }

    /**
     * Utility method for obtaining the distinguished name for a role object.  This method assumes a single
     * argument.  The CN attribute name is assumed as well as the DN prefix. <p>
     * cn=[username],dn-prefix
     */
    protected static final String getRoleDN(String rolename)
    {
        // This method is static and always appends the literal role suffix shown here, whatever
        // suffix was configured.
        return new StringBuffer(100)
                .append("cn=").append(getNormalizedName(rolename)).append(", ")
                .append("dc=role, dc=roles, dc=principals").toString();
    }

    /**
     * Obtains an XdoSARole object based on the provided JNDI DirContext object.
     */
    final private XdoSARole getRole(DirContext rolectx) throws NamingException
    {
        // Only the first value of each attribute is used. If an entry lacks the name or
        // description attribute, attrs.get returns null and the next line throws; getRoles wraps
        // that exception.
        Attributes attrs = rolectx.getAttributes(mAttrRole);
        Attribute attr = attrs.get(mAttrRole);
        String name = (String) attr.get(0);

        attrs = rolectx.getAttributes(mAttrRoleDesc);
        attr = attrs.get(mAttrRoleDesc);
        String desc = (String) attr.get(0);

        XdoSARole newrole = new XdoSARole(name, desc);
        NamingEnumeration nenum;
        // Each result under the parentRole suffix is one parent link. Only its rolename is kept,
        // and each child context is closed once it has been read.
        nenum = rolectx.search(mDnParentRole, (String) null, (SearchControls) null);
        while (nenum.hasMore()) {
            DirContext prolectx = (DirContext) nenum.next();

            attrs = prolectx.getAttributes(mAttrRoleName);
            attr = attrs.get(mAttrRoleName);
            newrole.addParentRole((String) attr.get(0));
            prolectx.close();
        }

        return newrole;
    }

    /**
     * Gets a list of all roles defined in the system.
     */
    public Vector getAllRoles(String adminUsername, String adminPassword)
    {
        // A null username makes getRoles return the full role list instead of one user's roles.
        return getRoles(adminUsername, adminPassword, null);
    }

    public Vector getAllRoles()
    {
        return getRoles(null);
    }

    private static final String getFactoryString(Hashtable props, String name, String defaultValue)
    {
        // Resolves an element or attribute name through the factory environment, passing along the
        // default that each caller supplies.
        return XdoSAXMLCommonFactory.getEnvironmentValue(props, name, defaultValue);
    }

    public static final Element getUserAsElement(Document doc, Hashtable props, XdoSAUser user)
    {
        // A null user produces no element.
        if (user == null) {
            return null;
        }

        // With the defaults, the result is a user element with username and password attributes.
        // It gets one roleMapping child per role and one property child per user property, and
        // props can rename every tag and attribute.
        Element e1 = doc.createElement(getFactoryString(props, "oracle.apps.xdo.security.naming.user", "user"));
        Element e2 = null;
        String unAttr = getFactoryString(props, "oracle.apps.xdo.security.naming.username", "username");
        String pwAttr = getFactoryString(props, "oracle.apps.xdo.security.naming.password", "password");

        e1.setAttribute(unAttr, user.getUsername());
        // A plain password is hashed with a fresh time-based salt before it is written. A password
        // already flagged as encrypted is written unchanged.
        if (!user.isPasswordEncrypted()) {
            e1.setAttribute(pwAttr, crypt(user.getUsername(), user.getPassword()));
        } else {
            e1.setAttribute(pwAttr, user.getPassword());
        }

        Vector roles = user.getRoles();
        for (int i = 0; i < roles.size(); i++) {
            e2 = doc.createElement(getFactoryString(
                    props, "oracle.apps.xdo.security.naming.rolemapping", "roleMapping"));
            e2.setAttribute(getFactoryString(
                    props, "oracle.apps.xdo.security.naming.rolename", "rolename"),
                    ((XdoSARole) roles.elementAt(i)).getName());
            e1.appendChild(e2);
        }

        Properties properties = user.getProperties();
        if (properties != null) {
            for (Enumeration e = properties.keys(); e.hasMoreElements();) {
                // Each key is cast to String, so a non-String key throws ClassCastException;
                // values go through String.valueOf, so any type is accepted.
                Object key = e.nextElement();

                e2 = doc.createElement(getFactoryString(
                        props, "oracle.apps.xdo.security.naming.property", "property"));
                e2.setAttribute(getFactoryString(
                        props, "oracle.apps.xdo.security.naming.propertyname", "name"), (String) key);
                e2.setAttribute(getFactoryString(
                        props, "oracle.apps.xdo.security.naming.propertyvalue", "value"),
                        String.valueOf(properties.get(key)));
                e1.appendChild(e2);
            }
        }

        return e1;
    }

    public static final Element getRoleAsElement(Document doc, Hashtable props, XdoSARole role)
    {
        if (role == null) {
            return null;
        }

        // Follows the same pattern as getUserAsElement: a role element with name and description
        // attributes, and one parentRole child per parent that carries its rolename.
        Element e1 = doc.createElement(getFactoryString(
                props, "oracle.apps.xdo.security.naming.role", "role"));
        Element e2 = null;
        String unAttr = getFactoryString(
                props, "oracle.apps.xdo.security.naming.role.name", "name");
        String pwAttr = getFactoryString(
                props, "oracle.apps.xdo.security.naming.role.description", "description");

        e1.setAttribute(unAttr, role.getName());
        e1.setAttribute(pwAttr, role.getDescription());

        Vector roles = role.getParentRoles();
        for (int i = 0; i < roles.size(); i++) {
            e2 = doc.createElement(getFactoryString(
                    props, "oracle.apps.xdo.security.naming.parentrole", "parentRole"));
            e2.setAttribute(getFactoryString(
                    props, "oracle.apps.xdo.security.naming.rolename", "rolename"),
                    ((XdoSARole) roles.elementAt(i)).getName());
            e1.appendChild(e2);
        }

        return e1;
    }

    public Vector getRoles(String adminUsername, String adminPassword, String username)
    {
        // The current context reference is saved so it can be put back at the end, whatever
        // validate or close may have assigned in the meantime.
        DirContext currentContext = mInitialContext;
        Vector roles = null;

        // If already validated, the lookup runs on the current context with no login and no close.
        // Otherwise a login with the admin credentials is attempted; if it fails, roles stays
        // null. close then runs in either case, and its errors are ignored.
        if (isValidated()) {
            roles = getRoles(username);
        } else {
            if (validate(adminUsername, adminPassword)) {
                roles = getRoles(username);
            }

            try {
                close();
            } catch (Exception e) {}
        }


        mInitialContext = currentContext;

        return roles;
    }

    public Vector getRoles(String username)
    {
        // Parents are expanded by default, so inherited roles are included.
        return getRoles(username, true);
    }

    /**
     * Gets the Roles associated with a specific user, or all roles if the username is null.
     */
    protected Vector getRoles(String username, boolean fullTree) throws ValidateException
    {
        // Every role is loaded on each call, even for a single user, because both the user filter
        // and the parent expansion check names against this full list.
        Vector allRoles = new Vector(100);

        // Returns null instead of throwing when there is no validated context.
        if (!isValidated()) {
            return null;
        }

        try {
            NamingEnumeration nenum;
            nenum = mInitialContext.search(mDnRoleSurfix, (String) null, (SearchControls) null);
            while (nenum.hasMore()) {
                DirContext rolectx = (DirContext) nenum.next();
                allRoles.addElement(getRole(rolectx));
                rolectx.close();
            }
            // A cyclic definition is raised as a NamingException so that, like any directory
            // error, it is logged and rethrown as ValidateException.
            if (isCyclic(allRoles)) {
                throw new NamingException("Invalid role definition: Cyclic Definition Detected");
            }
        } catch (Exception e) {
            Logger.log(e, 5);
            throw new ValidateException(e);
        }

        if (username == null) {
            return allRoles;
        } else {
            return getRoles(allRoles, username, fullTree);
        }
    }

    protected Vector getRoles(Vector allRoles, String username, boolean fullTree)
    {
        Vector roles = new Vector(20);

        try {
            String dn = getUserDN(username);

            // The configured username attribute is put into the environment under the cn key
            // before the DN lookup runs.
            mInitialContext.addToEnvironment("oracle.apps.xdo.security.naming.cn.attr", mAttrUserName);
            DirContext userContext = (DirContext) mInitialContext.lookup(dn);
            Attributes attrs;
            Attribute attr;
            XdoSARole singleRole = null;

            NamingEnumeration nenum = userContext.search(mDnRoleMapping, (String) null, (SearchControls) null);

            while (nenum.hasMore()) {
                DirContext rolectx = (DirContext) nenum.next();
                attrs = rolectx.getAttributes(mAttrRoleName);
                attr = attrs.get(mAttrRoleName);
                // With fullTree, each mapped name and all its ancestors are added through
                // addRoleTree. Without it, only direct mappings are kept, matched by indexOf (that
                // is, XdoSARole.equals). A repeated mapping is added once, and names that are
                // neither defined nor built in are dropped.
                if (fullTree) {
                    addRoleTree(allRoles, roles, (String) attr.get(0));
                } else {
                    singleRole = new XdoSARole((String) attr.get(0));
                    if (roles.indexOf(singleRole) < 0) {
                        // Only add if it is a defined role or a built-in role
                        if (allRoles.indexOf(singleRole) >= 0 || getBuiltinRoles().indexOf(singleRole) >= 0) {
                            roles.addElement(singleRole);
                        }
                    }
                }
            }

            userContext.close();
        } catch (Exception e) {
            // Here any failure is logged and reported as a null result, whereas getRoles(String,
            // boolean) throws.
            Logger.log(e, 5);
            return null;
        }

        return roles;
    }

    final protected void addRoleTree(Vector allRoles, Vector dest, String start) throws NamingException
    {
        // This is a depth-first walk that returns at once when start is already in dest, which
        // stops repeats and revisits. Example: A has parents B and C, both of which have parent D;
        // the walk produces [A, B, D, C]. A defined role wins over a built-in role of the same
        // name, and an unknown name adds nothing and is not followed.
        XdoSARole startRole = new XdoSARole(start);
        XdoSARole role = null;
        int idx = allRoles.indexOf(startRole);

        if (dest.indexOf(startRole) >= 0) {
            return; // Already done
        }

        if (idx >= 0) {
            role = (XdoSARole) allRoles.elementAt(idx);
        } else {
            idx = getBuiltinRoles().indexOf(startRole);
            if (idx >= 0) {
                role = (XdoSARole) getBuiltinRoles().elementAt(idx);
            }
        }
        if (role != null) {
            dest.addElement(role);
            Vector parentRoles = role.getParentRoles();
            for (int i = 0; i < parentRoles.size(); i++) {
                addRoleTree(allRoles, dest, ((XdoSARole) parentRoles.elementAt(i)).getName());
            }
        }
    }

    final public Vector getAllUsers() throws ValidateException
    {
        try {
            Vector users = new Vector(100);

            NamingEnumeration nenum;
            nenum = mInitialContext.search(mDnUserSurfix, (String) null, (SearchControls) null);
            // All roles are loaded once and reused for every user, so each user's direct roles are
            // filtered against the same list without another search.
            Vector allRoles = getAllRoles();
            while (nenum.hasMore()) {
                DirContext userctx = (DirContext) nenum.next();
                Attributes attrs = userctx.getAttributes(mAttrUserName);
                Attribute attr = attrs.get(mAttrUserName);
                String username = (String) attr.get(0);

                attrs = userctx.getAttributes(mAttrPassword);
                attr = attrs.get(mAttrPassword);
                // The stored password value is passed to XdoSAUser as read, and the user's entry
                // context is closed before its roles are looked up.
                String password = (String) attr.get(0);
                userctx.close();

                XdoSAUser user = new XdoSAUser(username, password);
                users.addElement(user);
                user.setRoles(getRoles(allRoles, user.getUsername(), false));
            }
            nenum.close();

            return users;
        } catch (Exception e) {
            // Any failure, such as a missing attribute, ends the whole listing with
            // ValidateException; no partial list is returned.
            throw new ValidateException(e);
        }
    }

    private final static String crypt(String username, String plaintext)
    {
        SHA1 s = new SHA1();
        // The salt is the low 16 bits of the current time in uppercase hex, right-padded with
        // zeros to four characters: 0x3A becomes "3A" and then "3A00".
        String salt = Long.toHexString(System.currentTimeMillis() & 0xffffL).toUpperCase();

        salt = salt + "0000".substring(0, 4 - salt.length());
        s.init();

        // The digest covers "$" + salt + "$" + plaintext. The output is the salt followed by the
        // hex digest, so the first four characters give back the salt.
        s.updateString("$" + salt + "$");
        s.updateString(plaintext);
        s.finish();

        return salt + s.toHexString(true);

    }

    final public Vector getAllUsers(String username, String password) throws ValidateException
    {
        return getAllUsers();
    }

}
