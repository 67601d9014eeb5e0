/*
 * Holds the server, credentials, remote path and an SFTP flag for one FTP delivery, each kept
 * exactly as set with no checks. The strings start null and the flag starts false, so the option
 * reads as plain FTP until setSftpOption(true) is called.
 */
package oracle.apps.xdo.webservice;

/**
 * This class provides settings for FTP Delivery Option; with the SFTP option on, the file goes
 * over SFTP to the same server.
 */
public class FTPDeliveryOption {

    public FTPDeliveryOption() {
    }

    private String m_ftpServerName = null;
    private String m_ftpUserName = null;
    /**
     * The password is held as a plain String and returned as is by its getter.
     */
    private String m_ftpUserPassword = null;
    private String m_remoteFile = null;
    private boolean m_sftpOption = false;

    public void setFtpServerName(String value) {
        m_ftpServerName = value;
    }

    public String getFtpServerName() {
        return m_ftpServerName;
    }

    public void setFtpUserName(String value) {
        m_ftpUserName = value;
    }

    public String getFtpUserName() {
        return m_ftpUserName;
    }

    public void setFtpUserPassword(String value) {
        m_ftpUserPassword = value;
    }

    public String getFtpUserPassword() {
        return m_ftpUserPassword;
    }

    public void setRemoteFile(String value) {
        m_remoteFile = value;
    }

    public String getRemoteFile() {
        return m_remoteFile;
    }

    public void setSftpOption(boolean value) {
        m_sftpOption = value;
    }

    public boolean isSftpOption() {
        return m_sftpOption;
    }
}
