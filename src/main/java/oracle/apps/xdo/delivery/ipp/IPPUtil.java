/*
 * Builds IPP request bodies and parses IPP message heads into tagged groups, then uses both to ask
 * a CUPS server for its printers through HTTPClient_2. encode writes the header and groups via
 * writeAll and write; decode reads groups back as value lists per attribute name, and first picks
 * one value. getPrintersOnCUPS checks the HTTP and IPP status and turns each printer group into an
 * IPPPrinter.
 */
package oracle.apps.xdo.delivery.ipp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.apps.xdo.delivery.DeliveryException;
import oracle.apps.xdo.delivery.http.HTTPClient_2;
import oracle.apps.xdo.delivery.http.HTTPRequest;

/**
 * A small IPP/1.1 codec (RFC 8010) and the CUPS-Get-Printers call. An attribute to encode is
 * {Integer tag, String name, value}, the value a String, an Integer, an int[2] range or an
 * Object[] of several values.
 */
public class IPPUtil
{
  public static final int TAG_OPERATION = 0x01, TAG_JOB = 0x02, TAG_END = 0x03, TAG_PRINTER = 0x04;
  /**
   * write picks the byte layout from the Java type of a value, not from these tags.
   */
  public static final int INTEGER = 0x21, ENUM = 0x23, RANGE = 0x33, TEXT = 0x41, NAME = 0x42,
    KEYWORD = 0x44, URI = 0x45, CHARSET = 0x47, LANGUAGE = 0x48, MIME = 0x49;

  /**
   * The header of a request: version 1.1, the operation, and the operation and job groups.
   */
  public static byte[] encode(int operation, String printerUri, Object[][] operationAttrs,
                              Object[][] jobAttrs) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // 0x0101 is version 1.1; the request-id is always 1.
    out.writeShort(0x0101);
    out.writeShort(operation);
    out.writeInt(1);
    out.writeByte(TAG_OPERATION);
    // RFC 8010 requires attributes-charset and attributes-natural-language as the first two
    // operation attributes, ahead of printer-uri and the caller's ones.
    write(out, CHARSET, "attributes-charset", "utf-8");
    write(out, LANGUAGE, "attributes-natural-language", "en");
    if (printerUri != null) write(out, URI, "printer-uri", printerUri);
    writeAll(out, operationAttrs);
    if (jobAttrs != null && jobAttrs.length > 0)
    {
      out.writeByte(TAG_JOB);
      writeAll(out, jobAttrs);
    }
    out.writeByte(TAG_END);
    out.flush();
    return bytes.toByteArray();
  }

  private static void writeAll(DataOutputStream out, Object[][] attrs) throws IOException
  {
    for (int i = 0; attrs != null && i < attrs.length; i++)
    {
      Object v = attrs[i][2];
      // An attribute with a null value is left out altogether.
      if (v == null) continue;
      // Each value becomes its own entry and the later ones carry an empty name, e.g. two
      // requested keywords give the name once, then a nameless second value.
      Object[] values = v instanceof Object[] ? (Object[])v : new Object[] {v};
      for (int k = 0; k < values.length; k++)
        write(out, ((Integer)attrs[i][0]).intValue(), k == 0 ? (String)attrs[i][1] : "", values[k]);
    }
  }

  private static void write(DataOutputStream out, int tag, String name, Object value)
    throws IOException
  {
    out.writeByte(tag);
    byte[] n = name.getBytes("UTF-8");
    out.writeShort(n.length);
    out.write(n);
    // Integer gives a 4-byte value and int[] an 8-byte range, lower then upper, whatever the tag;
    // anything else is its toString in UTF-8 with a 2-byte length.
    if (value instanceof Integer)
    {
      out.writeShort(4);
      out.writeInt(((Integer)value).intValue());
    }
    else if (value instanceof int[])
    {
      out.writeShort(8);
      out.writeInt(((int[])value)[0]);
      out.writeInt(((int[])value)[1]);
    }
    else
    {
      byte[] b = value.toString().getBytes("UTF-8");
      out.writeShort(b.length);
      out.write(b);
    }
  }

  /**
   * Reads a response (or request) head. Returns the status (or operation) code and the groups,
   * each as {Integer tag, Map name -&gt; List of values}; integers and enums come back as Integer,
   * other values as String. The stream is left at the start of any document data.
   */
  public static int decode(DataInputStream in, List groups) throws IOException
  {
    in.readShort();
    int code = in.readShort();
    in.readInt();
    Map current = null;
    String last = null;
    for (int tag; (tag = in.readUnsignedByte()) != TAG_END; )
    {
      // Tags 0x00 to 0x0F are delimiters; each one but TAG_END, which ends the loop, starts a new
      // group map.
      if (tag < 0x10)
      {
        current = new LinkedHashMap();
        groups.add(new Object[] {Integer.valueOf(tag), current});
        continue;
      }
      byte[] n = new byte[in.readUnsignedShort()];
      in.readFully(n);
      byte[] v = new byte[in.readUnsignedShort()];
      in.readFully(v);
      // An empty name marks another value of the previous attribute, so last is kept and the value
      // joins its list.
      if (n.length > 0) last = new String(n, "UTF-8");
      // Only 4-byte integers and enums become Integer; ranges, booleans and all other values are
      // read as UTF-8 Strings.
      Object value = (tag == INTEGER || tag == ENUM) && v.length == 4
        ? (Object)Integer.valueOf(new DataInputStream(new ByteArrayInputStream(v)).readInt())
        : new String(v, "UTF-8");
      // Attributes that come before any group delimiter are dropped.
      if (current == null) continue;
      List l = (List)current.get(last);
      if (l == null) current.put(last, l = new ArrayList());
      l.add(value);
    }
    return code;
  }

  /** The first value of an attribute in any group of the given tag, or null. */
  public static Object first(List groups, int groupTag, String name)
  {
    for (int i = 0; i < groups.size(); i++)
    {
      Object[] g = (Object[])groups.get(i);
      List l = (List)((Map)g[1]).get(name);
      // Groups are searched in order, so the first matching group shadows later ones.
      if (((Integer)g[0]).intValue() == groupTag && l != null) return l.get(0);
    }
    return null;
  }

  /**
   * CUPS-Get-Printers on http://host:port/.
   */
  public static IPPPrinter[] getPrintersOnCUPS(String host, int port) throws DeliveryException
  {
    try
    {
      // 0x4002 is CUPS-Get-Printers; no printer-uri is sent, and only the five attributes that
      // fill an IPPPrinter are asked for.
      byte[] head = encode(0x4002, null, new Object[][] {{Integer.valueOf(KEYWORD), "requested-attributes",
        new Object[] {"printer-name", "printer-uri-supported", "printer-make-and-model",
                      "printer-location", "printer-info"}}}, null);
      HTTPRequest req = new HTTPRequest("http://" + host + ":" + port + "/", "POST");
      req.setHeader("Content-Type", "application/ipp");
      req.setBody(new ByteArrayInputStream(head));
      req.setIsChunked(false);
      req.setContentLength(head.length);
      HTTPClient_2 client = new HTTPClient_2();
      client.submitRequest(req);
      // The connection can be released at once because submitRequest has already read the whole
      // response body.
      client.closeRequest();
      if (client.getStatus() != HttpURLConnection.HTTP_OK)
        throw new DeliveryException("CUPS server " + host + ":" + port + " answered HTTP " + client.getStatus());
      List groups = new ArrayList();
      int status = decode(new DataInputStream(new ByteArrayInputStream(client.getResponseBody())), groups);
      // IPP codes from 0x0400 up are errors; 0x0406, client-error-not-found, is let through and
      // decoded like a success.
      if (status >= 0x0400 && status != 0x0406)
        throw new DeliveryException("CUPS server " + host + ":" + port + " answered IPP status 0x" + Integer.toHexString(status));
      List printers = new ArrayList();
      for (int i = 0; i < groups.size(); i++)
      {
        Object[] g = (Object[])groups.get(i);
        if (((Integer)g[0]).intValue() != TAG_PRINTER) continue;
        List one = new ArrayList();
        // Each printer group is wrapped in a one-element list so first reads only that printer's
        // attributes.
        one.add(g);
        IPPPrinter p = new IPPPrinter();
        p.mName = (String)first(one, TAG_PRINTER, "printer-name");
        p.mUri = (String)first(one, TAG_PRINTER, "printer-uri-supported");
        if (p.mUri != null && p.mUri.startsWith("ipps://")) p.mUri = "ipp://" + p.mUri.substring(7);
        p.mModel = (String)first(one, TAG_PRINTER, "printer-make-and-model");
        p.mLocation = (String)first(one, TAG_PRINTER, "printer-location");
        p.mInformation = (String)first(one, TAG_PRINTER, "printer-info");
        printers.add(p);
      }
      return (IPPPrinter[])printers.toArray(new IPPPrinter[printers.size()]);
    }
    catch (IOException e)
    {
      throw new DeliveryException("Could not list the printers of " + host + ":" + port, e);
    }
  }
}
