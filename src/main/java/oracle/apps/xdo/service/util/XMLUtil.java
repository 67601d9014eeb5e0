/*
 * Helpers shared by the report services. createNSResolver maps a fixed set of prefixes to
 * namespace URIs for prefixed names. compressXML(StringBuffer) encodes the text as UTF-8 and hands
 * the bytes to compressXML(byte[]), which deflates them into a memory buffer and Base64-encodes
 * the result; uncompressXMLStream undoes both steps, inflating only as the caller reads.
 * parseDataWithSAXParser runs a namespace-aware SAX parse of a string into a caller's handler, and
 * getUniqueRandomFilename builds collision-free names.
 */
package oracle.apps.xdo.service.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.SAXParserFactory;

import oracle.xml.parser.v2.NSResolver;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML helpers of the online report services. Compressed XML is its UTF-8 bytes deflated and
 * written as Base64 text; uncompressXMLStream reads that form back.
 */
public class XMLUtil
{
  /**
   * Prefix to namespace URI. The map is filled once while the class initializes and only read
   * after that, so concurrent readers all see the full table.
   */
  private static final Map sNamespaces = new HashMap();
  static
  {
    sNamespaces.put("xdoservice", "http://xmlns.oracle.com/oxp/service");
    sNamespaces.put("sg", "http://xmlns.oracle.com/oxp/service/service_gateway");
    sNamespaces.put("xdoreport", "http://xmlns.oracle.com/oxp/xmlp");
    sNamespaces.put("saw", "com.siebel.analytics.web/report/v1");
    sNamespaces.put("sawx", "urn:xmlp:saw:expression");
    sNamespaces.put("xsi", "http://www.w3.org/2001/XMLSchema-instance");
  }

  public static NSResolver createNSResolver()
  {
    return new NSResolver()
    {
      public String resolveNamespacePrefix(String prefix)
      {
        // A prefix not in the table gives null.
        return (String) sNamespaces.get(prefix);
      }
    };
  }

  public static String compressXML(StringBuffer xml)
  {
    try
    {
      return compressXML(xml.toString().getBytes("UTF-8"));
    }
    catch (UnsupportedEncodingException e)
    {
      // Every Java platform supports UTF-8, so this branch is not reached in practice.
      throw new IllegalStateException(e);
    }
  }

  public static String compressXML(byte[] xml)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try
    {
      DeflaterOutputStream deflater = new DeflaterOutputStream(out);
      deflater.write(xml);
      // close() finishes the deflate stream and writes its last block into out; reading out before
      // this would give truncated data.
      deflater.close();
    }
    catch (java.io.IOException e)
    {
      throw new IllegalStateException(e);
    }
    // The basic encoder writes one unbroken line of Base64 text.
    return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
  }

  public static InputStream uncompressXMLStream(String encoded)
  {
    // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
    // wrapped text decodes too. Bad Base64 fails here with IllegalArgumentException; bad deflate
    // data fails only later, when the stream is read.
    return new InflaterInputStream(new ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(encoded)));
  }

  public static void parseDataWithSAXParser(String xml, DefaultHandler handler) throws Exception
  {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    // With both entity features off, entities declared in a DOCTYPE that point to external files
    // or URLs are not read.
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
  }

  public static String getUniqueRandomFilename(String prefix, String extension)
  {
    // Example: prefix "out" and extension "pdf" give "out-" plus a 36-character random UUID plus
    // ".pdf".
    return prefix + "-" + UUID.randomUUID().toString() + "." + extension;
  }
}
