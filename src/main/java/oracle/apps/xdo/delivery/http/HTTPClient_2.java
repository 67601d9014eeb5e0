/*
 * Each submitRequest makes one connection, or two when a Digest challenge comes back, and leaves
 * the status and the whole response body in fields that the getters read afterwards. send does one
 * complete round trip, and each call overwrites mConn, mStatus and mResponse. digest, param, md5
 * and hex build the Authorization header from the challenge, and trust builds the socket factory
 * for a configured CA. closeRequest releases the connection held in mConn.
 */
package oracle.apps.xdo.delivery.http;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import oracle.apps.xdo.delivery.DeliveryConfigReader;

/**
 * Sends an HTTPRequest over java.net.HttpURLConnection and keeps the response status and body.
 * Digest authentication answers the server's 401 challenge (RFC 2617, MD5, qop=auth), so the
 * body is held in memory for the second try. https trusts the CA file of the delivery property
 * ds-ca-cert-file when one is set, otherwise the JDK's trust store.
 */
public class HTTPClient_2
{
  private HttpURLConnection mConn;
  private int mStatus = -1;
  private byte[] mResponse;

  public void submitRequest(HTTPRequest req) throws IOException
  {
    byte[] body = null;
    // With Digest the request may go out twice, so the body stream is read into memory first; the
    // caller's stream could not be read a second time.
    if (req.mDigest && req.mBody != null)
    {
      body = readAll(req.mBody);
    }
    // Basic credentials go out with the first request; Digest ones cannot, because they need the
    // nonce from the server's 401.
    send(req, body, req.mUser != null && !req.mDigest ? basic(req) : null);
    if (mStatus == HttpURLConnection.HTTP_UNAUTHORIZED && req.mDigest && req.mUser != null)
    {
      String challenge = mConn.getHeaderField("WWW-Authenticate");
      // The challenge is read before the connection is released; if it is missing or not Digest,
      // no retry is made and the 401 status and body remain the result.
      closeRequest();
      if (challenge != null && challenge.regionMatches(true, 0, "Digest", 0, 6))
        send(req, body, digest(req, challenge));
    }
  }

  public int getStatus()
  {
    return mStatus;
  }

  public byte[] getResponseBody()
  {
    return mResponse;
  }

  public void closeRequest()
  {
    if (mConn != null) mConn.disconnect();
    mConn = null;
  }

  private void send(HTTPRequest req, byte[] body, String authorization) throws IOException
  {
    String uri = req.mUri;
    if (req.mSSL && uri.startsWith("http:")) uri = "https:" + uri.substring(5);
    URL url = new URL(uri);
    // Without a proxy host, Proxy.NO_PROXY connects directly and ignores any JVM-wide proxy
    // settings.
    Proxy proxy = req.mProxyHost == null ? Proxy.NO_PROXY
      : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(req.mProxyHost, req.mProxyPort));
    mConn = (HttpURLConnection)url.openConnection(proxy);
    String ca = DeliveryConfigReader.getProperty("ds-ca-cert-file");
    // The configured CA replaces the default trust store for this connection only; an empty
    // property counts as unset.
    if (mConn instanceof HttpsURLConnection && ca != null && ca.length() > 0)
      ((HttpsURLConnection)mConn).setSSLSocketFactory(trust(ca));
    mConn.setConnectTimeout(60000);
    mConn.setReadTimeout(60000);
    mConn.setRequestMethod(req.mMethod);
    // Redirects are not followed, so a 3xx status is returned as the result.
    mConn.setInstanceFollowRedirects(false);
    for (Iterator it = req.mHeaders.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry e = (Map.Entry)it.next();
      mConn.setRequestProperty((String)e.getKey(), (String)e.getValue());
    }
    if (authorization != null) mConn.setRequestProperty("Authorization", authorization);
    InputStream in = body != null ? new java.io.ByteArrayInputStream(body) : req.mBody;
    if (in != null)
    {
      mConn.setDoOutput(true);
      if (mConn.getRequestProperty("Content-Type") == null)
        mConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      // Length choice: the exact size of a buffered body; else the caller's length when chunking
      // is off and a length was set; else 8 KiB chunks, the default for a plain body because
      // mChunked starts true.
      if (body != null) mConn.setFixedLengthStreamingMode(body.length);
      else if (!req.mChunked && req.mContentLength >= 0) mConn.setFixedLengthStreamingMode(req.mContentLength);
      else mConn.setChunkedStreamingMode(8192);
      OutputStream out = mConn.getOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
      out.close();
    }
    mStatus = mConn.getResponseCode();
    // For 4xx and 5xx the body is on the error stream, which is null when the server sent none;
    // mResponse is then an empty array.
    InputStream rin = mStatus >= 400 ? mConn.getErrorStream() : mConn.getInputStream();
    mResponse = rin == null ? new byte[0] : readAll(rin);
  }

  private static byte[] readAll(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    in.close();
    return out.toByteArray();
  }

  private static String basic(HTTPRequest req) throws IOException
  {
    String cred = req.mUser + ":" + (req.mPassword == null ? "" : req.mPassword);
    return "Basic " + java.util.Base64.getEncoder().encodeToString(cred.getBytes("UTF-8"));
  }

  private static String digest(HTTPRequest req, String challenge) throws IOException
  {
    String realm = param(challenge, "realm");
    String nonce = param(challenge, "nonce");
    String opaque = param(challenge, "opaque");
    String qop = param(challenge, "qop");
    URL url = new URL(req.mUri);
    String path = url.getFile().length() == 0 ? "/" : url.getFile();
    String ha1 = md5(req.mUser + ":" + realm + ":" + (req.mPassword == null ? "" : req.mPassword));
    String ha2 = md5(req.mMethod + ":" + path);
    StringBuffer h = new StringBuffer("Digest username=\"" + req.mUser + "\", realm=\"" + realm
      + "\", nonce=\"" + nonce + "\", uri=\"" + path + "\"");
    if (qop != null)
    {
      byte[] r = new byte[8];
      new SecureRandom().nextBytes(r);
      String cnonce = hex(r);
      h.append(", qop=auth, nc=00000001, cnonce=\"" + cnonce + "\", response=\""
        + md5(ha1 + ":" + nonce + ":00000001:" + cnonce + ":auth:" + ha2) + "\"");
    }
    else
    {
      h.append(", response=\"" + md5(ha1 + ":" + nonce + ":" + ha2) + "\"");
    }
    if (opaque != null) h.append(", opaque=\"" + opaque + "\"");
    return h.toString();
  }

  private static String param(String header, String name)
  {
    // A quoted value lands in group 2, e.g. realm="x" gives x; a bare token up to a comma or space
    // lands in group 3, e.g. algorithm=MD5 gives MD5.
    Matcher m = Pattern.compile(name + "=(\"([^\"]*)\"|([^,\\s]*))").matcher(header);
    if (!m.find()) return null;
    return m.group(2) != null ? m.group(2) : m.group(3);
  }

  private static String md5(String s) throws IOException
  {
    try
    {
      return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
    }
    catch (java.security.NoSuchAlgorithmException e)
    {
      throw new IOException(e.toString());
    }
  }

  private static String hex(byte[] b)
  {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < b.length; i++) buf.append(String.format("%02x", b[i] & 0xff));
    return buf.toString();
  }

  private static javax.net.ssl.SSLSocketFactory trust(String caFile) throws IOException
  {
    InputStream in = new FileInputStream(caFile);
    try
    {
      KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
      // An empty key store holding only the first certificate in the file, so that CA alone, not
      // the JDK's default list, is trusted.
      ks.load(null, null);
      ks.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(ks);
      SSLContext ctx = SSLContext.getInstance("TLS");
      ctx.init(null, tmf.getTrustManagers(), null);
      return ctx.getSocketFactory();
    }
    catch (Exception e)
    {
      // Parse and setup errors become an IOException naming the file; a missing file already fails
      // when it is opened above.
      throw new IOException("Could not use the CA certificate " + caFile + ": " + e);
    }
    finally
    {
      in.close();
    }
  }
}
