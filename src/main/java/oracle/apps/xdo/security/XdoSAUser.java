package oracle.apps.xdo.security;

import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;

/**
 * Represents the SA online user object.<p>
 */
public class XdoSAUser
{
    public static final String RCS_ID =
            "$Header: /export/home/mktdev/cvsroot/ej/java/security/XdoSAUser.java,v 1.4 2005/11/02 20:42:13 dev.user Exp $";
    public static final boolean RCS_ID_RECORDED =
            VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.security");

    private  String mUsername;
    private  String mInitUsername;
    private  String mPassword;
    private  Vector mRoles = new Vector(10);
    private  Properties mProperties;
    private boolean mIsPasswordEncrypted = false;

    public XdoSAUser(String username)
    {
        this(username, "");
    }

    /**
     * Initializes a new XDO security authorization user object
     */
    public XdoSAUser(String username, String password)
    {
        mUsername    = username;
        mInitUsername      = username;
        mPassword    = password;
    }

    /**
     * Set properties
     */
    public void setProperties(Properties props)
    {
        mProperties = props;
    }

    /**
     * Associates the specified role with a user.
     */
    public void addRole(String username)
    {
        addRole(new XdoSARole(username));
    }

    /**
     * Associates the specified role with a user.
     */
    public void addRole(XdoSARole role)
    {
        mRoles.addElement(role);
    }

    /**
     * Replaces the roles associated with a user.
     */
    public void setRoles(Vector roles)
    {
        mRoles = roles;
    }

    /**
     * Determines if a user has been assigned a specific role.
     */
    public boolean hasRole(XdoSARole parent)
    {
        return mRoles.contains(parent);
    }

    /**
     * Sets the password encrypted flag.
     * @param encrypted <code>true</code> if the password is encrypted.
     */
    public void setPasswordEncrypted(boolean encrypted)
    {
        mIsPasswordEncrypted = encrypted;
    }

    /**
     * Determines if this directory user's password is encrypted.
     */
    public boolean isPasswordEncrypted()
    {
        return mIsPasswordEncrypted;
    }

    /**
     * Disassociates the specified role from this user.
     */
    public void removeRole(String name)
    {
        removeRole(new XdoSARole(name, ""));
    }

    /**
     * Disassociates the specified role from this user.
     */
    public void removeRole(XdoSARole role)
    {
        if (mRoles.indexOf(role) >= 0) {
            mRoles.removeElement(role);
        }
    }

    public final void setUsername(String username)
    {
        if ((username != null) && (username.length() > 0)) {
            mUsername = username;
        }
    }

    public final void setPassword(String password)
    {
        mPassword = password;
    }

    public final String getInitUsername()
    {
        return mInitUsername;
    }
    public final String getUsername()
    {
        return mUsername;
    }

    public final String getPassword()
    {
        return (mPassword != null) ? mPassword : "";
    }

    public final Properties getProperties()
    {
        return mProperties;
    }

    public final Vector getRoles()
    {
        return mRoles;
    }

    public final Object getProperty(String name)
    {
        if (mProperties != null && mProperties.containsKey(name)) {
            return mProperties.get(name);
        } else {
            return null;
        }
    }

    public String toString()
    {
        return mUsername;
    }

    public boolean equals(Object o)
    {
        if (o instanceof XdoSAUser) {
            return mUsername.equalsIgnoreCase(((XdoSAUser) o).getUsername());
        } else if (o instanceof String) {
            return mUsername.equalsIgnoreCase((String)o);
        } else {
            return false;
        }
    }

    public int hashCode()
    {
        // Case-insensitive to match equals
        return mUsername.toLowerCase(Locale.ROOT).hashCode();
    }

}
