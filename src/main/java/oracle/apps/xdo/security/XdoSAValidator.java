/*
 * Authenticates a user against the XML security store by building a JNDI environment and passing
 * it to the inherited validate(Hashtable), with the user's DN as principal. Password login and
 * impersonation share validateInternal and differ only in the credential they pass. Role and user
 * lookups come from XdoSAServiceObj, and each of the create, update and delete operations throws
 * ManageException.
 */
package oracle.apps.xdo.security;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;

import oracle.apps.fnd.common.VersionInfo;

/**
 * Provides an interface to validate/authenticate usernames/passwords
 * intentity into their respective XDO biz objects.<p>
 */
public class XdoSAValidator extends XdoSAServiceObj implements XdoSAConstants, ValidateService
{
    public static final String RCS_ID =
            "$Header: /export/home/mktdev/cvsroot/ej/java/security/XdoSAValidator.java,v 1.9 2005/11/18 02:08:41 dev.user Exp $";
    public static final boolean RCS_ID_RECORDED =
            VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.security");

    public XdoSAValidator(Properties props)
    {
        super(props);
    }

    /**
     * Attempts to validate a username and password and creates the validated
     * user object if validation was successful.
     */
    public boolean validate(String username, String password)
        throws ValidateException
    {
        return validateInternal(username, password);
    }

    /**
     * Authenticate without password verification
     */
    public boolean impersonate(String username) throws ValidateException
    {
        // Builds the same environment as validate but passes the CREDENTIAL_IMPERSONATE constant
        // as the credential, which is why credentials is typed Object.
        return validateInternal(username, CREDENTIAL_IMPERSONATE);
    }

    private boolean validateInternal(String username, Object credentials)
    {
        // A new table is built on every call, so credentials from an earlier call are not reused
        // in it.
        Hashtable env = new Hashtable(20);
        String dn = getUserDN(username);
        // The two xdosa-file entries are copied only when they are configured, because
        // Hashtable.put throws on a null value.
        if (mProperties.containsKey("xdo.xmlponline.xdosa-file-is")) {
            env.put("xdo.xmlponline.xdosa-file-is", mProperties.get("xdo.xmlponline.xdosa-file-is"));
        }
        if (mProperties.containsKey("xdo.xmlponline.xdosa-file-os")) {
            env.put("xdo.xmlponline.xdosa-file-os", mProperties.get("xdo.xmlponline.xdosa-file-os"));
        }

        env.put(Context.INITIAL_CONTEXT_FACTORY, mXdoSaFactory);
        env.put(Context.PROVIDER_URL, mURL);
        // The principal is the DN from getUserDN, for example "cn=N, dc=user, dc=users,
        // dc=principals" with the default suffix, where N is the normalized username.
        env.put(Context.SECURITY_PRINCIPAL,
                dn);
        env.put(Context.SECURITY_CREDENTIALS, credentials);
        return validate(env);
    }

    public void createRoles(Vector roles) throws ManageException
    {
        throw new ManageException("Not implemented");
    }

    public void createUsers(Vector users) throws ManageException
    {
        throw new ManageException("Not implemented");
    }

    public void updateRoles(Vector roles) throws ManageException
    {
        throw new ManageException("Not implemented");
    }

    public void updateUsers(Vector users) throws ManageException
    {
        throw new ManageException("Not implemented");
    }

    public void deleteRoles(Vector roles) throws ManageException
    {
        throw new ManageException("Not implemented");
    }

    public void deleteUsers(Vector users) throws ManageException
    {
        throw new ManageException("Not implemented");
    }

}
