package oracle.apps.xdo.servlet.config.pki;

/**
 * The PKCS12 file used to sign PDF output and its password (clear text).
 */
public class PKCS12File
{
  private String m_path;
  private String m_password;

  public PKCS12File(String path, String password)
  {
    m_path = path;
    m_password = password;
  }

  public String getPath() { return m_path; }

  public String getPassword() { return m_password; }
}
