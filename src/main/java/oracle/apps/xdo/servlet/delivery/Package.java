/*
 * Carries one delivery's content and destinations as plain fields behind getters and setters, with
 * no checks or defaults beyond Java's own. Strings and the recipient array start null, and the
 * three success flags start false. Each channel has its own group of fields and its own flag, so a
 * package can show e-mail delivered while fax and WebDAV are not.
 */
package oracle.apps.xdo.servlet.delivery;

/**
 * What DeliveryProcess sends through DeliveryHandler (e-mail, fax and WebDAV) and whether each
 * of them was delivered. A null WebDAV port means the default.
 */
public class Package
{
  /**
   * setTo stores the caller's array reference and getTo returns that same reference, so later
   * changes to the array show through both.
   */
  private String[] mTo;
  private String mSubject;
  private String mFrom;
  private String mContentType;
  private String mFileName;
  private String mFilePath;
  private String mFaxNumber;
  private String mWebDAVHost;
  private String mWebDAVPort;
  private String mWebDAVDirectory;
  private String mWebDAVUsername;
  private String mWebDAVPassword;
  /**
   * Each flag stays false until its setter is called; nothing in this class resets it.
   */
  private boolean mEmailSuccess;
  private boolean mFaxSuccess;
  private boolean mWebDAVSuccess;

  public String[] getTo()
  {
    return mTo;
  }

  public void setTo(String[] value)
  {
    mTo = value;
  }

  public String getSubject()
  {
    return mSubject;
  }

  public void setSubject(String value)
  {
    mSubject = value;
  }

  public String getFrom()
  {
    return mFrom;
  }

  public void setFrom(String value)
  {
    mFrom = value;
  }

  public String getContentType()
  {
    return mContentType;
  }

  public void setContentType(String value)
  {
    mContentType = value;
  }

  public String getFileName()
  {
    return mFileName;
  }

  public void setFileName(String value)
  {
    mFileName = value;
  }

  public String getFilePath()
  {
    return mFilePath;
  }

  public void setFilePath(String value)
  {
    mFilePath = value;
  }

  public String getFaxNumber()
  {
    return mFaxNumber;
  }

  public void setFaxNumber(String value)
  {
    mFaxNumber = value;
  }

  public String getWebDAVHost()
  {
    return mWebDAVHost;
  }

  public void setWebDAVHost(String value)
  {
    mWebDAVHost = value;
  }

  public String getWebDAVPort()
  {
    return mWebDAVPort;
  }

  public void setWebDAVPort(String value)
  {
    mWebDAVPort = value;
  }

  public String getWebDAVDirectory()
  {
    return mWebDAVDirectory;
  }

  public void setWebDAVDirectory(String value)
  {
    mWebDAVDirectory = value;
  }

  public String getWebDAVUsername()
  {
    return mWebDAVUsername;
  }

  public void setWebDAVUsername(String value)
  {
    mWebDAVUsername = value;
  }

  public String getWebDAVPassword()
  {
    return mWebDAVPassword;
  }

  public void setWebDAVPassword(String value)
  {
    mWebDAVPassword = value;
  }

  public boolean isEmailSuccess()
  {
    return mEmailSuccess;
  }

  /**
   * The setter is spelled setEmailSucess while the getter is isEmailSuccess; callers must use
   * these exact names.
   */
  public void setEmailSucess(boolean value)
  {
    mEmailSuccess = value;
  }

  public boolean isFaxSuccess()
  {
    return mFaxSuccess;
  }

  public void setFaxSuccess(boolean value)
  {
    mFaxSuccess = value;
  }

  public boolean isWebDAVSuccess()
  {
    return mWebDAVSuccess;
  }

  public void setWebDAVSuccess(boolean value)
  {
    mWebDAVSuccess = value;
  }
}
