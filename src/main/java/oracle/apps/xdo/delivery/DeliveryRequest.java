/*
 * Sends one document through the channel named by the request type and turns the outcome into a
 * DeliveryResponse status. A request comes from DeliveryManager.createRequest. Callers then add
 * properties, which addProperty converts to their key's type. setServer may copy in a configured
 * server from DeliveryConfigReader, and setDocument sets the document to send. submit fills
 * missing connection details from the type's default server, dispatches to one channel method and
 * records its status. Every channel reads the shared mProps map through str, num and need, and
 * close deletes every file that tempFile created, including a buffered document, so it belongs
 * after submit.
 */
package oracle.apps.xdo.delivery;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import oracle.apps.xdo.delivery.filter.DeliveryFilter;
import oracle.apps.xdo.delivery.filter.PDF2PSFilterImpl;
import oracle.apps.xdo.delivery.http.HTTPClient_2;
import oracle.apps.xdo.delivery.http.HTTPRequest;
import oracle.apps.xdo.delivery.ipp.IPPUtil;
import oracle.apps.xdo.delivery.smtp.Attachment;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * One document to one destination. Properties are typed by the suffix of their key
 * ("NAME:Integer" holds an Integer, "NAME:Boolean" a Boolean); the channel is the request type:
 * smtp_email (javax.mail), ipp_printer and ipp_fax (IPP Print-Job over HTTP), ftp (commons-net),
 * sftp (JSch), webdav (HTTP PUT) and local (file copy). Status codes are those of
 * service.delivery.DeliveryService.
 */
public class DeliveryRequest
{
  /**
   * Each channel method maps its replies and exceptions onto these codes, so callers see the same
   * status set whatever the transport.
   */
  private static final int OK = 0, WARNINGS = 1, INVALID_RECIPIENT = 10, IO_ERROR = 11,
    SERVER_ERROR = 12, BUSY = 13, IN_PROCESS = 14, INVALID_REQUEST = 16, INVALID_USER = 17,
    TIMEOUT = 18;
  /**
   * Sixty seconds, used as both connect and read timeout by the e-mail, FTP and SFTP channels;
   * send sets no timeout of its own.
   */
  private static final int TIMEOUT_MS = 60000;

  /**
   * submit compares this with the channel names, and any type it does not match, such as
   * ipp_printer or ipp_fax, goes to ipp.
   */
  private String mType;
  /**
   * Keyed "NAME:Type"; values are Strings, Integers, Booleans or caller objects such as an
   * Attachment, stored as addProperty leaves them.
   */
  private Hashtable mProps = new Hashtable();
  /**
   * Set by setServer so that submit does not also pull in the type's default server.
   */
  private boolean mServerSet;
  /**
   * Either a temporary copy made by setDocument(InputStream) or the caller's own file, which close
   * leaves alone.
   */
  private File mDocument;
  /**
   * Every file from tempFile: the buffered document and any filter output; close deletes them all.
   */
  private List mTempFiles = new ArrayList();
  /**
   * Stays -1 until a submit returns a response; a submit that throws leaves it unchanged.
   */
  private int mStatus = -1;

  /**
   * Package-private, so requests are normally built by DeliveryManager.createRequest, which
   * rejects unknown types.
   */
  DeliveryRequest(String type)
  {
    mType = type;
  }

  public void addProperty(String key, Object value)
  {
    // A null key or value is ignored, so a property cannot be cleared this way.
    if (key == null || value == null) return;
    // Only Strings are converted: " 25" under PORT:Integer becomes 25, and a non-number throws
    // NumberFormatException here. For Boolean keys, "true" in any case gives true and anything
    // else false.
    if (value instanceof String && key.endsWith(":Integer"))
      value = Integer.valueOf(((String)value).trim());
    else if (value instanceof String && key.endsWith(":Boolean"))
      value = Boolean.valueOf((String)value);
    // Non-String values are stored as given, so a value under an :Integer key must already be an
    // Integer for num to read it.
    mProps.put(key, value);
  }

  public void addProperties(Properties p)
  {
    if (p == null) return;
    for (Iterator it = p.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry e = (Map.Entry)it.next();
      // Keys are cast to String, so the Properties must hold only String keys.
      addProperty((String)e.getKey(), e.getValue());
    }
  }

  /**
   * Copies the named server's configured properties into the request. Without a server, a
   * request that names no host or URI gets those of its type's default server on submit.
   */
  public void setServer(String name) throws DeliveryException
  {
    // An unknown name and a server configured with no children both give an empty table, so both
    // are rejected.
    Hashtable h = DeliveryConfigReader.getServerProperties(name);
    if (h.isEmpty()) throw new DeliveryException("Unknown delivery server: " + name);
    // Server values replace any already set, and properties added afterwards replace the server's.
    // Configured values are all Strings, so PORT "25" passes through addProperty and becomes
    // Integer 25.
    copy(h, true);
    mServerSet = true;
  }

  private void copy(Hashtable h, boolean override)
  {
    for (Iterator it = h.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry e = (Map.Entry)it.next();
      // With override false only missing or empty keys are filled. For example, a request holding
      // PORT 2525 keeps it when the default server says 25.
      if (override || empty((String)e.getKey()))
        addProperty((String)e.getKey(), e.getValue());
    }
  }

  /** The stream is copied into a temporary file (under TEMP_DIR:String when given). */
  public void setDocument(InputStream in) throws DeliveryException
  {
    try
    {
      // The file is registered for close before the copy, so a partial file is still removed.
      File f = tempFile();
      // copy closes both streams, so the caller's stream is closed on return.
      copy(in, new FileOutputStream(f));
      // Assigned only after a full copy; a failed copy keeps the previous document.
      mDocument = f;
    }
    catch (IOException e)
    {
      throw new DeliveryException("Could not buffer the document", e);
    }
  }

  public void setDocument(String path)
  {
    // Not copied: the file must still exist at submit, and close never deletes it.
    mDocument = new File(path);
  }

  public int getStatus()
  {
    return mStatus;
  }

  public void close()
  {
    // A submit after close fails its document check when the document was a buffered copy.
    for (int i = 0; i < mTempFiles.size(); i++) ((File)mTempFiles.get(i)).delete();
    mTempFiles.clear();
  }

  public DeliveryResponse submit() throws DeliveryException
  {
    // Checked before anything connects; isFile also rejects directories.
    if (mDocument == null || !mDocument.isFile())
      throw new DeliveryException("No document to deliver: " + mDocument);
    // Only a request with no server set and neither HOST nor URI gets defaults. sftp and local are
    // excluded because they read other keys first.
    if (!mServerSet && empty("HOST:String") && empty("URI:String")
        && !"sftp".equals(mType) && !"local".equals(mType))
    {
      // The first default server of this type in configuration order; when there is none, the
      // request goes on as it is.
      String[] d = DeliveryConfigReader.getServerNames(mType, true);
      if (d.length > 0) copy(DeliveryConfigReader.getServerProperties(d[0]), false);
    }
    DeliveryResponse r;
    // Channel methods report most failures as a response; only a missing required property or a
    // filter failure surfaces as DeliveryException.
    if ("smtp_email".equals(mType)) r = email();
    else if ("ftp".equals(mType)) r = ftp();
    else if ("sftp".equals(mType)) r = sftp();
    else if ("webdav".equals(mType)) r = webdav();
    else if ("local".equals(mType)) r = local();
    else r = ipp();
    mStatus = r.getStatus();
    return r;
  }

  private String str(String key)
  {
    Object v = mProps.get(key);
    // toString lets Integer and Boolean properties be read as text too.
    return v == null ? null : v.toString();
  }

  private int num(String key, int dflt)
  {
    Object v = mProps.get(key);
    // Returns dflt when the key is absent; a value that is not an Integer throws
    // ClassCastException.
    return v == null ? dflt : ((Integer)v).intValue();
  }

  private boolean empty(String key)
  {
    // Missing and "" are treated alike, so an empty configured value counts as not set.
    return str(key) == null || str(key).length() == 0;
  }

  private String need(String key) throws DeliveryException
  {
    String v = str(key);
    // Callers use this for properties without which the channel cannot work, failing with a
    // DeliveryException.
    if (empty(key)) throw new DeliveryException("Delivery property " + key + " is missing");
    return v;
  }

  private File tempFile() throws IOException
  {
    String dir = str("TEMP_DIR:String");
    // With no TEMP_DIR the file goes to the JVM's default temporary directory.
    File f = File.createTempFile("xdodlv", ".tmp", dir == null ? null : new File(dir));
    mTempFiles.add(f);
    return f;
  }

  private static void copy(InputStream in, OutputStream out) throws IOException
  {
    try
    {
      byte[] buf = new byte[8192];
      // Streams until end of input; both streams are closed even on failure, so callers hand over
      // ownership of both.
      for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
    finally
    {
      in.close();
      out.close();
    }
  }

  private static String message(Throwable t)
  {
    String m = t.getMessage();
    // Some exceptions carry no message, and then the class name and detail from toString fill the
    // response text instead.
    return m == null || m.length() == 0 ? t.toString() : m;
  }

  // ---------------------------------------------------------------- e-mail

  private DeliveryResponse email() throws DeliveryException
  {
    // Needed before any session is built, so a missing host throws rather than returning a status.
    String host = need("HOST:String");
    // Used both to encode the subject and as the body charset when the content type names none.
    String charset = str("SMTP_CHARSET:String") == null ? "UTF-8" : str("SMTP_CHARSET:String");
    // A blank username means no SMTP authentication at all.
    String user = empty("USERNAME:String") ? null : str("USERNAME:String");
    // ssl means a TLS connection from the start, with 465 as the default port at connect;
    // otherwise the default is 25.
    boolean ssl = "ssl".equalsIgnoreCase(str("ENCTYPE:String"));
    Properties p = new Properties();
    p.setProperty("mail.smtp.host", host);
    p.setProperty("mail.smtp.connectiontimeout", String.valueOf(TIMEOUT_MS));
    p.setProperty("mail.smtp.timeout", String.valueOf(TIMEOUT_MS));
    if (user != null) p.setProperty("mail.smtp.auth", "true");
    if (ssl) p.setProperty("mail.smtp.ssl.enable", "true");
    // A new session for each request, so these properties never leak into a shared default
    // session.
    Session session = Session.getInstance(p);
    Transport t = null;
    try
    {
      MimeMessage msg = new MimeMessage(session);
      // With no SMTP_FROM, the no-argument setFrom takes the local address from the session.
      if (str("SMTP_FROM:String") == null) msg.setFrom();
      else msg.setFrom(new InternetAddress(str("SMTP_FROM:String")));
      // A missing list gives null, which leaves that header out; "a@x;b@y" is read as two
      // addresses.
      msg.setRecipients(Message.RecipientType.TO, addresses(str("SMTP_TO_RECIPIENTS:String")));
      msg.setRecipients(Message.RecipientType.CC, addresses(str("SMTP_CC_RECIPIENTS:String")));
      msg.setRecipients(Message.RecipientType.BCC, addresses(str("SMTP_BCC_RECIPIENTS:String")));
      if (str("SMTP_REPLY_TO:String") != null) msg.setReplyTo(addresses(str("SMTP_REPLY_TO:String")));
      if (str("SMTP_SUBJECT:String") != null)
        msg.setSubject(MimeUtility.encodeText(str("SMTP_SUBJECT:String"), charset, str("SMTP_ENCODING:String")));
      msg.setSentDate(new java.util.Date());

      String type = str("SMTP_CONTENT_TYPE:String");
      MimeMultipart mp = new MimeMultipart();
      MimeBodyPart doc = new MimeBodyPart();
      // Text content is read whole into memory and set inline. "text/html" without a charset
      // becomes "text/html; charset=UTF-8" by default, and a charset named in the type wins over
      // SMTP_CHARSET for decoding.
      if (type == null || type.toLowerCase().startsWith("text/"))
      {
        ContentType ct = new ContentType(type == null ? "text/plain" : type);
        if (ct.getParameter("charset") == null) ct.setParameter("charset", charset);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        copy(new FileInputStream(mDocument), b);
        doc.setContent(new String(b.toByteArray(), MimeUtility.javaCharset(ct.getParameter("charset"))), ct.toString());
      }
      else
      {
        // Any other type is sent as an attachment with exactly that content type; the file name
        // may be null.
        doc.setDataHandler(new DataHandler(new TypedFileDataSource(mDocument, type)));
        doc.setFileName(str("SMTP_CONTENT_FILENAME:String"));
        doc.setDisposition(MimeBodyPart.ATTACHMENT);
      }
      mp.addBodyPart(doc);
      // Extra parts come from an Attachment object stored under this key by addProperty.
      Attachment a = (Attachment)mProps.get("SMTP_ATTACHMENT:Attachment");
      MimeBodyPart[] parts = a == null ? new MimeBodyPart[0] : a.getBodyParts();
      for (int i = 0; i < parts.length; i++) mp.addBodyPart(parts[i]);
      msg.setContent(mp);
      // Updates the message headers before the transport sends it.
      msg.saveChanges();

      t = session.getTransport("smtp");
      t.connect(host, num("PORT:Integer", ssl ? 465 : 25), user, str("PASSWORD:String"));
      // The recipients given to the transport include TO, CC and BCC.
      t.sendMessage(msg, msg.getAllRecipients());
      return new DeliveryResponse(OK, "Delivered to " + str("SMTP_TO_RECIPIENTS:String"));
    }
    catch (SendFailedException e)
    {
      // Only when some addresses were accepted does the failure count as a warning.
      Address[] sent = e.getValidSentAddresses();
      return new DeliveryResponse(sent != null && sent.length > 0 ? WARNINGS : INVALID_RECIPIENT, message(e));
    }
    catch (AuthenticationFailedException e)
    {
      // Both exceptions subclass MessagingException, so their handlers must stay above the general
      // one.
      return new DeliveryResponse(INVALID_USER, message(e));
    }
    catch (MessagingException e)
    {
      // JavaMail wraps socket timeouts, so the nested exception decides TIMEOUT over IO_ERROR.
      boolean timeout = e.getNextException() instanceof SocketTimeoutException;
      return new DeliveryResponse(timeout ? TIMEOUT : IO_ERROR, message(e));
    }
    catch (IOException e)
    {
      // Reading the document or encoding the subject with an unknown charset ends here.
      return new DeliveryResponse(IO_ERROR, message(e));
    }
    finally
    {
      // Close errors are ignored so that they cannot replace the result already returned.
      try { if (t != null) t.close(); } catch (MessagingException e) { }
    }
  }

  private static InternetAddress[] addresses(String list) throws MessagingException
  {
    if (list == null) return null;
    return InternetAddress.parse(list.replace(';', ','));
  }

  /** A file with the content type the request names, not one guessed from its name. */
  private static class TypedFileDataSource extends FileDataSource
  {
    private String mContentType;

    TypedFileDataSource(File f, String type)
    {
      super(f);
      mContentType = type;
    }

    public String getContentType()
    {
      // Overrides the file-name-based lookup of FileDataSource.
      return mContentType;
    }
  }

  // ---------------------------------------------------------------- printer and fax

  private DeliveryResponse ipp() throws DeliveryException
  {
    String uri = need("URI:String");
    // An ipps URI asks for TLS even when ENCTYPE does not.
    boolean ssl = "ssl".equalsIgnoreCase(str("ENCTYPE:String")) || uri.startsWith("ipps:");
    String http = uri;
    if (uri.startsWith("ipp:") || uri.startsWith("ipps:"))
    {
      java.net.URI u = java.net.URI.create(uri);
      http = (ssl ? "https://" : "http://") + u.getHost() + ":" + (u.getPort() < 0 ? 631 : u.getPort())
        + u.getRawPath();
    }
    else if (ssl && uri.startsWith("http:"))
    {
      // A plain http URI is upgraded when ENCTYPE asks for ssl; other schemes are sent unchanged.
      http = "https:" + uri.substring(5);
    }
    String format = str("IPP_DOCUMENT_FORMAT:String");
    File doc = mDocument;
    String filter = str("FILTER:String");
    try
    {
      if (filter != null && filter.trim().length() > 0)
      {
        // The filtered output replaces the document for this job only; mDocument itself is
        // untouched.
        File out = tempFile();
        runFilter(filter.trim(), doc, out);
        doc = out;
        // The PDF-to-PostScript filter forces the document format, overriding IPP_DOCUMENT_FORMAT.
        if (filter.trim().equals(PDF2PSFilterImpl.class.getName())) format = "application/postscript";
      }
      String pages = str("IPP_PAGE_RANGES:String");
      List ranges = new ArrayList();
      // "1-3, 5" gives {1,3} and {5,5}; a part that is not a number throws NumberFormatException
      // out of submit.
      for (StringTokenizer st = new StringTokenizer(pages == null ? "" : pages, ","); st.hasMoreTokens(); )
      {
        String r = st.nextToken().trim();
        int dash = r.indexOf('-');
        int a = Integer.parseInt((dash < 0 ? r : r.substring(0, dash)).trim());
        ranges.add(new int[] {a, dash < 0 ? a : Integer.parseInt(r.substring(dash + 1).trim())});
      }
      String user = str("USERNAME:String");
      // 0x0002 is the IPP Print-Job operation; the first group holds operation attributes and the
      // second job attributes. Without a username the JVM's user.name is sent, and the job name is
      // the document file's name.
      byte[] head = IPPUtil.encode(0x0002, uri, new Object[][] {
          {Integer.valueOf(IPPUtil.NAME), "requesting-user-name", user == null ? System.getProperty("user.name") : user},
          {Integer.valueOf(IPPUtil.NAME), "job-name", mDocument.getName()},
          {Integer.valueOf(IPPUtil.MIME), "document-format", format == null ? "application/octet-stream" : format}},
        new Object[][] {
          {Integer.valueOf(IPPUtil.INTEGER), "copies", mProps.get("IPP_COPIES:Integer")},
          {Integer.valueOf(IPPUtil.KEYWORD), "sides", str("IPP_SIDES:String")},
          {Integer.valueOf(IPPUtil.KEYWORD), "media", str("IPP_MEDIA:String")},
          {Integer.valueOf(IPPUtil.RANGE), "page-ranges", ranges.isEmpty() ? null : ranges.toArray()},
          {Integer.valueOf(IPPUtil.TEXT), "phone", str("IPP_PHONE_NUMBER:String")}});
      // The IPP header goes in front of the document in one body; chunking is used only for the
      // string "true".
      HTTPClient_2 client = send(http, "POST", "application/ipp", head, doc,
                                 "true".equalsIgnoreCase(str("IPP_USE_CHUNKED_BODY:String")));
      int http_status = client.getStatus();
      if (http_status == HttpURLConnection.HTTP_UNAUTHORIZED || http_status == HttpURLConnection.HTTP_FORBIDDEN)
        return new DeliveryResponse(INVALID_USER, "HTTP " + http_status);
      // Any HTTP status other than 200 ends here, before the IPP reply is read.
      if (http_status != HttpURLConnection.HTTP_OK)
        return new DeliveryResponse(http_status >= 500 ? SERVER_ERROR : INVALID_REQUEST, "HTTP " + http_status);
      List groups = new ArrayList();
      // decode returns the IPP status code and collects the reply's attribute groups.
      int status = IPPUtil.decode(new DataInputStream(new ByteArrayInputStream(client.getResponseBody())), groups);
      Object msg = IPPUtil.first(groups, IPPUtil.TAG_OPERATION, "status-message");
      String text = "IPP status 0x" + Integer.toHexString(status) + (msg == null ? "" : " " + msg);
      if (status == 0)
      {
        Object state = IPPUtil.first(groups, IPPUtil.TAG_JOB, "job-state");
        int s = state == null ? 9 : ((Integer)state).intValue();
        Object id = IPPUtil.first(groups, IPPUtil.TAG_JOB, "job-id");
        // Job states 3 to 5 (pending, held, processing) mean the printer has not finished. Any
        // other state, or none, taken as 9, counts as OK.
        return new DeliveryResponse(s >= 3 && s <= 5 ? IN_PROCESS : OK, "Job " + id + " " + text);
      }
      // Other successful IPP codes, below 0x0100, become warnings.
      if (status < 0x0100) return new DeliveryResponse(WARNINGS, text);
      // The 0x04xx range holds IPP client errors, and 0x0507 is the server-busy code.
      if (status >= 0x0400 && status < 0x0500) return new DeliveryResponse(INVALID_REQUEST, text);
      if (status == 0x0507) return new DeliveryResponse(BUSY, text);
      return new DeliveryResponse(SERVER_ERROR, text);
    }
    catch (SocketTimeoutException e)
    {
      // SocketTimeoutException is an IOException, so this handler must stay first.
      return new DeliveryResponse(TIMEOUT, message(e));
    }
    catch (IOException e)
    {
      return new DeliveryResponse(IO_ERROR, message(e));
    }
  }

  /**
   * FILTER names a DeliveryFilter class, or else a command whose {infile} and {outfile} are
   * replaced by the two file paths.
   */
  private void runFilter(String filter, File in, File out) throws DeliveryException, IOException
  {
    Object f = null;
    try
    {
      // Any failure to load or instantiate means the text is treated as a command.
      f = Class.forName(filter).newInstance();
    }
    catch (Throwable t)
    {
      f = null;
    }
    // A class that loads but is not a DeliveryFilter also falls through to the command path.
    if (f instanceof DeliveryFilter)
    {
      ((DeliveryFilter)f).filter(in.getAbsolutePath(), out.getAbsolutePath(), mProps);
      return;
    }
    List cmd = new ArrayList();
    for (StringTokenizer st = new StringTokenizer(filter); st.hasMoreTokens(); )
    {
      // Split on whitespace before substitution, so a path with spaces stays one argument. No
      // shell is used, so quotes are not interpreted: "convert {infile} {outfile}" runs with the
      // two absolute paths.
      cmd.add(st.nextToken().replace("{infile}", in.getAbsolutePath()).replace("{outfile}", out.getAbsolutePath()));
    }
    // stderr is merged into stdout so that one stream holds all the output.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    // All output is read before waitFor so the process cannot block on a full pipe.
    copy(p.getInputStream(), log);
    try
    {
      // A non-zero exit fails the whole submit with the command's output in the message.
      if (p.waitFor() != 0)
        throw new DeliveryException("Filter " + filter + " failed: " + log.toString());
    }
    catch (InterruptedException e)
    {
      throw new DeliveryException(e);
    }
  }

  private HTTPClient_2 send(String uri, String method, String contentType, byte[] head, File doc,
                            boolean chunked) throws IOException
  {
    HTTPRequest req = new HTTPRequest(uri, method);
    if (contentType != null) req.setHeader("Content-Type", contentType);
    String user = str("USERNAME:String");
    // Digest auth when AUTHTYPE says so, basic for anything but "none", and none without a
    // username.
    if (user != null && "digest".equalsIgnoreCase(str("AUTHTYPE:String")))
      req.setDigestAuthentication(user, str("PASSWORD:String"));
    else if (user != null && !"none".equalsIgnoreCase(str("AUTHTYPE:String")))
      req.setBasicAuthentication(user, str("PASSWORD:String"));
    if (str("PROXY_HOST:String") != null && str("PROXY_HOST:String").length() > 0)
      req.setProxy(str("PROXY_HOST:String"), num("PROXY_PORT:Integer", 80));
    InputStream body = new FileInputStream(doc);
    if (head != null) body = new SequenceInputStream(new ByteArrayInputStream(head), body);
    req.setBody(body);
    req.setIsChunked(chunked);
    // The length counts both the IPP header and the file.
    req.setContentLength((int)doc.length() + (head == null ? 0 : head.length));
    HTTPClient_2 client = new HTTPClient_2();
    try
    {
      client.submitRequest(req);
    }
    finally
    {
      // The body and the request are closed even when the submit fails.
      body.close();
      client.closeRequest();
    }
    return client;
  }

  // ---------------------------------------------------------------- WebDAV

  private DeliveryResponse webdav() throws DeliveryException
  {
    boolean ssl = "ssl".equalsIgnoreCase(str("ENCTYPE:String"));
    StringBuffer url = new StringBuffer(ssl ? "https://" : "http://");
    // ENCTYPE ssl picks https with default port 443; otherwise http on port 80.
    url.append(need("HOST:String")).append(':').append(num("PORT:Integer", ssl ? 443 : 80));
    try
    {
      String dir = str("WEBDAV_REMOTE_DIRECTORY:String");
      for (StringTokenizer st = new StringTokenizer(dir == null ? "" : dir, "/"); st.hasMoreTokens(); )
        url.append('/').append(segment(st.nextToken()));
      url.append('/').append(segment(need("WEBDAV_REMOTE_FILENAME:String")));
      // The PUT carries no IPP header; its Content-Type comes only from CONTENT_TYPE.
      int s = send(url.toString(), "PUT", str("CONTENT_TYPE:String"), null, mDocument, false).getStatus();
      // Any 2xx, such as 201 or 204, counts as delivered; 503 is reported as busy.
      if (s >= 200 && s < 300) return new DeliveryResponse(OK, "HTTP " + s + " " + url);
      if (s == HttpURLConnection.HTTP_UNAUTHORIZED || s == HttpURLConnection.HTTP_FORBIDDEN) return new DeliveryResponse(INVALID_USER, "HTTP " + s + " " + url);
      if (s == HttpURLConnection.HTTP_UNAVAILABLE) return new DeliveryResponse(BUSY, "HTTP " + s + " " + url);
      return new DeliveryResponse(s >= 500 ? SERVER_ERROR : INVALID_REQUEST, "HTTP " + s + " " + url);
    }
    catch (SocketTimeoutException e)
    {
      return new DeliveryResponse(TIMEOUT, message(e));
    }
    catch (IOException e)
    {
      return new DeliveryResponse(IO_ERROR, message(e));
    }
  }

  private static String segment(String s) throws IOException
  {
    // URLEncoder writes spaces as "+", which in a path would be a literal plus, so they become
    // %20.
    return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
  }

  // ---------------------------------------------------------------- FTP and SFTP

  private DeliveryResponse ftp() throws DeliveryException
  {
    FTPClient ftp = new FTPClient();
    // UTF-8 on the control channel keeps non-ASCII directory and file names intact.
    ftp.setControlEncoding("UTF-8");
    ftp.setConnectTimeout(TIMEOUT_MS);
    ftp.setDefaultTimeout(TIMEOUT_MS);
    InputStream in = null;
    try
    {
      ftp.connect(need("HOST:String"), num("PORT:Integer", FTP.DEFAULT_PORT));
      if (!ftp.login(str("USERNAME:String"), str("PASSWORD:String")))
        return new DeliveryResponse(INVALID_USER, ftp.getReplyString());
      // Binary mode and passive mode keep the bytes unchanged and avoid inbound data connections.
      ftp.setFileType(FTP.BINARY_FILE_TYPE);
      ftp.enterLocalPassiveMode();
      String dir = str("FTP_REMOTE_DIRECTORY:String");
      // A leading "/" starts at the root; otherwise directories are relative to the login
      // directory.
      if (dir != null && dir.startsWith("/")) ftp.changeWorkingDirectory("/");
      for (StringTokenizer st = new StringTokenizer(dir == null ? "" : dir, "/"); st.hasMoreTokens(); )
      {
        String d = st.nextToken();
        // Each missing directory is created one level at a time and then entered.
        if (!ftp.changeWorkingDirectory(d) && !(ftp.makeDirectory(d) && ftp.changeWorkingDirectory(d)))
          return ftpFailure(ftp);
      }
      in = new FileInputStream(mDocument);
      // Reading the file name here throws after the input is opened; the finally block still
      // closes it and logs out.
      if (!ftp.storeFile(need("FTP_REMOTE_FILENAME:String"), in)) return ftpFailure(ftp);
      return new DeliveryResponse(OK, ftp.getReplyString().trim());
    }
    catch (SocketTimeoutException e)
    {
      return new DeliveryResponse(TIMEOUT, message(e));
    }
    catch (IOException e)
    {
      return new DeliveryResponse(IO_ERROR, message(e));
    }
    finally
    {
      try { if (in != null) in.close(); } catch (IOException e) { }
      // Logout and disconnect run separately, so a failed logout still disconnects.
      try { if (ftp.isConnected()) ftp.logout(); } catch (IOException e) { }
      try { if (ftp.isConnected()) ftp.disconnect(); } catch (IOException e) { }
    }
  }

  private static DeliveryResponse ftpFailure(FTPClient ftp)
  {
    int code = ftp.getReplyCode();
    // A 4xx transient reply such as 450 means busy; anything else, such as 550, is a server error.
    return new DeliveryResponse(FTPReply.isNegativeTransient(code) ? BUSY : SERVER_ERROR,
                                ftp.getReplyString().trim());
  }

  /**
   * Password authentication (SFTP_AUTH_TYPE 2). Host, port and account come from the SFTP_ keys,
   * or else from a server set with setServer (HOST, PORT, USERNAME, PASSWORD). The server's host
   * key is not checked: the delivery configuration has no place to keep known keys.
   */
  private DeliveryResponse sftp() throws DeliveryException
  {
    // A missing SFTP_AUTH_TYPE counts as 2; other values fail before any connection.
    if (num("SFTP_AUTH_TYPE:Integer", 2) != 2)
      throw new DeliveryException("Unsupported SFTP_AUTH_TYPE: " + mProps.get("SFTP_AUTH_TYPE:Integer"));
    com.jcraft.jsch.Session s = null;
    try
    {
      // SFTP_ keys win over the general ones; for example, with neither SFTP_PORT nor PORT set,
      // port 22 is used.
      s = JSCH.getSession(str("SSH_USERNAME:String") == null ? need("USERNAME:String") : str("SSH_USERNAME:String"),
                          str("SFTP_HOST:String") == null ? need("HOST:String") : str("SFTP_HOST:String"),
                          num("SFTP_PORT:Integer", num("PORT:Integer", 22)));
      s.setPassword(str("SFTP_PASSWORD:String") == null ? str("PASSWORD:String") : str("SFTP_PASSWORD:String"));
      s.setConfig("StrictHostKeyChecking", "no");
      // Only password-style methods are tried.
      s.setConfig("PreferredAuthentications", "password,keyboard-interactive");
      s.connect(TIMEOUT_MS);
      ChannelSftp c = (ChannelSftp)s.openChannel("sftp");
      c.connect(TIMEOUT_MS);
      String dir = str("SFTP_REMOTE_DIRECTORY:String");
      if (dir != null && dir.startsWith("/")) c.cd("/");
      // A directory that cannot be entered is created and then entered; a failed mkdir becomes
      // IO_ERROR.
      for (StringTokenizer st = new StringTokenizer(dir == null ? "" : dir, "/"); st.hasMoreTokens(); )
      {
        String d = st.nextToken();
        try
        {
          c.cd(d);
        }
        catch (SftpException e)
        {
          c.mkdir(d);
          c.cd(d);
        }
      }
      // The upload is relative to the current remote directory.
      c.put(mDocument.getAbsolutePath(), need("SFTP_REMOTE_FILENAME:String"));
      String where = s.getHost() + ":" + c.pwd();
      c.disconnect();
      return new DeliveryResponse(OK, "Delivered to " + where);
    }
    catch (JSchException e)
    {
      // An authentication failure is told from other failures only by "Auth" in its message.
      boolean auth = message(e).indexOf("Auth") >= 0;
      return new DeliveryResponse(auth ? INVALID_USER : IO_ERROR, message(e));
    }
    catch (SftpException e)
    {
      return new DeliveryResponse(IO_ERROR, message(e));
    }
    finally
    {
      // Disconnects even when an exception or DeliveryException leaves early.
      if (s != null) s.disconnect();
    }
  }

  /**
   * One shared JSch instance; each request opens its own session.
   */
  private static final JSch JSCH = new JSch();

  // ---------------------------------------------------------------- local file

  private DeliveryResponse local() throws DeliveryException
  {
    // The key is lower-case, unlike the other keys; an existing file at the destination is
    // overwritten.
    File to = new File(need("local_destination:String"));
    try
    {
      InputStream in = new FileInputStream(mDocument);
      OutputStream out;
      try
      {
        out = new FileOutputStream(to);
      }
      catch (IOException e)
      {
        // copy has not yet taken ownership of the input, so it is closed here before rethrowing.
        in.close();
        throw e;
      }
      copy(in, out);
      return new DeliveryResponse(OK, "Delivered to " + to);
    }
    catch (IOException e)
    {
      return new DeliveryResponse(IO_ERROR, message(e));
    }
  }
}
