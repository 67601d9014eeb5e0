/*
 * Collects the MIME body parts of an e-mail: plain attachments read from a stream, and HTML
 * documents rewritten so that their local images travel inside them as inline parts of a
 * multipart/related part. Each add method appends one finished part to a shared list in call
 * order, and getBodyParts hands that list back as an array. Image files are found through resolve,
 * which tries the URL-prefix mappings first and falls back to a base directory for relative paths.
 */
package oracle.apps.xdo.delivery.smtp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Extra MIME parts of an e-mail (request property SMTP_ATTACHMENT:Attachment).
 */
public class Attachment
{
  /**
   * Holds MimeBodyPart objects in the order they were added, which is also the order getBodyParts
   * returns.
   */
  private Vector mParts = new Vector();

  public void addAttachment(String filename, String contentType, InputStream in)
    throws IOException, MessagingException
  {
    MimeBodyPart part = new MimeBodyPart();
    // ByteArrayDataSource reads the whole stream into memory here, so the caller's stream is used
    // up when this returns.
    part.setDataHandler(new DataHandler(new ByteArrayDataSource(in, contentType)));
    part.setFileName(filename);
    part.setDisposition(MimeBodyPart.ATTACHMENT);
    mParts.add(part);
  }

  /**
   * Fills part with the HTML as multipart/related: each &lt;img src&gt; found under a prefix of
   * dirMappings (URL prefix -&gt; directory) or, when relative, under currentDir is embedded and
   * its src becomes cid:. maxImages &lt; 0 means no limit.
   */
  public void addHtmlAttachment(InputStream html, String filename, String contentType,
                                String currentDir, MimeBodyPart part, Hashtable dirMappings,
                                int maxImages, String disposition)
    throws IOException, MessagingException
  {
    String charset = "UTF-8";
    // The same charset decodes the HTML and later encodes the rewritten text. For example,
    // "text/html; charset=\"ISO-8859-1\"" gives ISO-8859-1, and a type with no charset keeps
    // UTF-8.
    Matcher cm = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
    if (cm.find()) charset = cm.group(1);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = html.read(buf)) > 0; ) bytes.write(buf, 0, n);
    String text = bytes.toString(charset);

    MimeMultipart related = new MimeMultipart("related");
    MimeBodyPart htmlPart = new MimeBodyPart();
    // The HTML goes in first so that it is the root part of the related multipart, and the images
    // follow it.
    related.addBodyPart(htmlPart);
    StringBuffer out = new StringBuffer();
    // Group 1 is the tag up to and including the opening quote, and group 2 is the src value up to
    // the next quote, so only quoted src values are matched.
    Matcher m = Pattern.compile("(<img\\b[^>]*?\\bsrc\\s*=\\s*[\"'])([^\"']+)", Pattern.CASE_INSENSITIVE).matcher(text);
    // Maps each embedded src to its content id, so an image used twice is attached once. Its size
    // is the count of embedded images, which the limit and the id numbering use.
    Hashtable done = new Hashtable();
    while (m.find())
    {
      String src = m.group(2);
      String cid = (String)done.get(src);
      // Only a src not seen before is looked up, and only while under the limit. With maxImages 2,
      // a third distinct image keeps its original src, while repeats of the first two still get
      // their cid.
      File f = cid == null && (maxImages < 0 || done.size() < maxImages) ? resolve(src, currentDir, dirMappings) : null;
      if (f != null)
      {
        cid = "img" + done.size() + "." + System.currentTimeMillis() + "@xdo";
        MimeBodyPart img = new MimeBodyPart();
        img.setDataHandler(new DataHandler(new FileDataSource(f)));
        img.setContentID("<" + cid + ">");
        img.setDisposition(MimeBodyPart.INLINE);
        img.setFileName(f.getName());
        related.addBodyPart(img);
        done.put(src, cid);
      }
      // quoteReplacement makes '$' and '\' in the src copy literally instead of being read as
      // group references.
      m.appendReplacement(out, Matcher.quoteReplacement(m.group(1) + (cid == null ? src : "cid:" + cid)));
    }
    m.appendTail(out);
    htmlPart.setText(out.toString(), charset, "html");
    part.setContent(related);
    part.setDisposition(disposition);
    if (!"inline".equalsIgnoreCase(disposition)) part.setFileName(filename);
    mParts.add(part);
  }

  /**
   * The first mapping whose prefix starts src decides the result, even when that file is missing.
   * Hashtable key order is unspecified, so with overlapping prefixes the winner is not fixed.
   * Otherwise a relative src such as "images/a.png" with currentDir "/tmp/r" gives
   * /tmp/r/images/a.png if that file exists. A src with ':' (a scheme) or a leading '/' gives
   * null.
   */
  private static File resolve(String src, String currentDir, Hashtable dirMappings)
  {
    if (dirMappings != null)
    {
      for (Enumeration e = dirMappings.keys(); e.hasMoreElements(); )
      {
        String prefix = (String)e.nextElement();
        if (src.startsWith(prefix))
        {
          File f = new File((String)dirMappings.get(prefix), src.substring(prefix.length()));
          return f.isFile() ? f : null;
        }
      }
    }
    if (currentDir == null || src.indexOf(':') >= 0 || src.startsWith("/")) return null;
    File f = new File(currentDir, src);
    return f.isFile() ? f : null;
  }

  public MimeBodyPart[] getBodyParts()
  {
    return (MimeBodyPart[])mParts.toArray(new MimeBodyPart[mParts.size()]);
  }
}
