package oracle.apps.xdo.webservice;

/**
 * This class provides settings for WebDAV Delivery Option.
 * 
 *
 */
public class WebDAVDeliveryOption {

    /**
     * Default Constructor
     */
    public WebDAVDeliveryOption() {
    }


    /**
     * All settings start as null and are stored as given. No format check is made on the URL, path
     * or authentication type.
     */
    private String m_server = null;
    private String m_remoteFilePath = null;
    private String m_userName = null;
    private String m_password = null;
    /**
     * The authentication type is free text, and nothing here ties it to whether a user name or
     * password is set.
     */
    private String m_deliveryAuthType = null;

    /**
     *  To set WebDAV server URL
     * @param server
     */
    public void setServer(String server) {
        // The value is not parsed or checked here, so whatever string is given passes through
        // unchanged.
        m_server = server;
    }

    /**
     * To get WebDAV server URL
     * @return WebDAV server URL
     */
    public String getServer() {
        return m_server;
    }

    /**
     * To set the remote file path
     * @param path remote file path
     */
    public void setRemoteFilePath(String path) {
        m_remoteFilePath = path;
    }

    /**
     * To get the remote file path
     * @return the remote file path
     */
    public String getRemoteFilePath() {
        return m_remoteFilePath;
    }

    /**
     * To set user name of password authentication on WebDAV server.
     * @param username user name
     */
    public void setUserName(String username) {
        m_userName = username;
    }

    /**
     * To get user name for password authentication on WebDAV server.
     * @return user name
     */
    public String getUserName() {
        return m_userName;
    }

    /**
     * To set password of password authentication on WebDAV server.
     * @param password password
     */
    public void setPassword(String password) {
        m_password = password;
    }

    /**
     * To get password for password authentication on WebDAV server.
     * @return password
     */
    public String getPassword() {
        return m_password;
    }

    /**
     * To set authentication type on WebDAV server.
     * @param authType authentication type
     */
    public void setDeliveryAuthType(String authType) {
        m_deliveryAuthType = authType;
    }

    /**
     * To get authentication type on WebDAV server.
     * @return authentication type
     */
    public String getDeliveryAuthType() {
        return m_deliveryAuthType;
    }

}
