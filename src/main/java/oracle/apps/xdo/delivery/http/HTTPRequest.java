package oracle.apps.xdo.delivery.http;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * One HTTP request for HTTPClient_2: URI, method, body, authentication, SSL and proxy.
 */
public class HTTPRequest
{
  String mUri;
  String mMethod;
  InputStream mBody;
  boolean mChunked = true;
  int mContentLength = -1;
  String mUser;
  String mPassword;
  boolean mDigest;
  boolean mSSL;
  String mProxyHost;
  int mProxyPort;
  boolean mFullURL;
  Hashtable mHeaders = new Hashtable();

  public HTTPRequest(String uri, String method)
  {
    mUri = uri;
    mMethod = method;
  }

  public void setIsChunked(boolean chunked)
  {
    mChunked = chunked;
  }

  public void setBody(InputStream body)
  {
    mBody = body;
  }

  public void setHeader(String name, String value)
  {
    mHeaders.put(name, value);
  }

  public void setBasicAuthentication(String user, String password)
  {
    mUser = user;
    mPassword = password;
    mDigest = false;
  }

  public void setDigestAuthentication(String user, String password)
  {
    mUser = user;
    mPassword = password;
    mDigest = true;
  }

  public void setUseSSL(boolean ssl)
  {
    mSSL = ssl;
  }

  public void setProxy(String host, int port)
  {
    mProxyHost = host;
    mProxyPort = port;
  }

  /**
   * The absolute URI on the request line is what java.net sends through a proxy anyway, so the
   * flag changes nothing there.
   */
  public void setUseFullURL(boolean full)
  {
    mFullURL = full;
  }

  public void setContentLength(int length)
  {
    mContentLength = length;
  }
}
