/*
 * Produces one of three outputs from an SWF template and XML data, picked by the format byte set
 * before process runs. process reads the whole data stream first. The Flash path rewrites the
 * template bytes through embed. The PDF path sends the data through renderTable straight into the
 * output stream. The MHTML path builds both and packs them into one multipart/related MIME
 * message. renderTable flattens the XML with ExcelServiceTemplate.flatten, builds a one-table
 * XSL-FO document and hands it to FOProcessor with this object's config.
 */
package oracle.apps.xdo.template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.service.excel.ExcelServiceTemplate;

/**
 * Flash output: the plainest working behaviour computed from the template and the data, not a
 * Flash renderer. Output 1 (Flash) is the template SWF with the XML data added as a
 * DefineBinaryData tag (code 87, character id 65535) before its End tag; 2 (PDF) lists the data's
 * flattened rows as a table; 4 (MHTML) is a page with the SWF, the same table and the data.
 */
public class FlashProcessor
{
  /**
   * Values for setOutputFormat; any value other than FORMAT_PDF or FORMAT_MHTML takes the Flash
   * branch of process.
   */
  public static final byte FORMAT_FLASH = 1;
  public static final byte FORMAT_PDF = 2;
  public static final byte FORMAT_MHTML = 4;

  private OutputStream mOut;
  private InputStream mTemplate;
  private InputStream mData;
  private Properties mConfig = new Properties();
  /**
   * Flash is the format used when setOutputFormat is never called.
   */
  private byte mFormat = FORMAT_FLASH;

  public FlashProcessor()
  {
  }

  public void setOutput(OutputStream out)
  {
    mOut = out;
  }

  public void setTemplate(InputStream swf)
  {
    mTemplate = swf;
  }

  public void setData(InputStream xml)
  {
    mData = xml;
  }

  /**
   * A null config is ignored, so the previous Properties stay in use.
   */
  public void setConfig(Properties config)
  {
    if (config != null)
      mConfig = config;
  }

  public void setOutputFormat(byte format)
  {
    mFormat = format;
  }

  /**
   * The data stream is read fully before branching, so it is consumed on every path. The output
   * stream is flushed but not closed, so the caller still owns it.
   */
  public void process() throws Exception
  {
    byte[] data = FOProcessor.readAll(mData);
    if (mFormat == FORMAT_PDF)
      renderTable(data, FOProcessor.FORMAT_PDF, mOut);
    else if (mFormat == FORMAT_MHTML)
    {
      // In MHTML the SWF part also carries the data tag, so the page's Flash object gets the same
      // XML as the table.
      byte[] swf = embed(FOProcessor.readAll(mTemplate), data);
      ByteArrayOutputStream html = new ByteArrayOutputStream();
      renderTable(data, FOProcessor.FORMAT_HTML, html);
      // An object element pointing at report.swf is inserted right after the first literal
      // "<body>" of the HTML. When that text does not occur, replaceFirst leaves the page
      // unchanged.
      String page = html.toString("UTF-8").replaceFirst("<body>",
        "<body><object type=\"application/x-shockwave-flash\" data=\"report.swf\"></object>");
      // In a multipart/related message the page's reference to report.swf resolves to the part
      // whose Content-Location is the same name.
      MimeMultipart related = new MimeMultipart("related");
      MimeBodyPart p = new MimeBodyPart();
      p.setText(page, "UTF-8", "html");
      p.setHeader("Content-Location", "report.htm");
      related.addBodyPart(p);
      related.addBodyPart(part(swf, "application/x-shockwave-flash", "report.swf"));
      related.addBodyPart(part(data, "text/xml", "data.xml"));
      // A Session with empty properties is used because the message is only serialised to mOut
      // here.
      MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
      msg.setContent(related);
      // saveChanges fills in the MIME headers of the message and its parts. The Message-ID it adds
      // is then removed, so the written message carries no generated id.
      msg.saveChanges();
      msg.removeHeader("Message-ID");
      msg.writeTo(mOut);
    }
    else
      mOut.write(embed(FOProcessor.readAll(mTemplate), data));
    mOut.flush();
  }

  /**
   * Forcing base64 keeps the binary SWF bytes intact in the text-based message. Content-Location
   * gives the name the page uses to refer to the part.
   */
  private static MimeBodyPart part(byte[] bytes, String type, String name) throws Exception
  {
    MimeBodyPart p = new MimeBodyPart();
    p.setDataHandler(new DataHandler(new ByteArrayDataSource(bytes, type)));
    p.setHeader("Content-Location", name);
    p.setHeader("Content-Transfer-Encoding", "base64");
    return p;
  }

  /** The SWF with the data tag before its End tag; a compressed (CWS) file stays compressed. */
  static byte[] embed(byte[] swf, byte[] data) throws Exception
  {
    // The signature must be 'F' (uncompressed) or 'C' (zlib) followed by "WS", and the file must
    // be at least 10 bytes long. Any other first byte, such as 'Z', is rejected here.
    if (swf.length < 10 || swf[1] != 'W' || swf[2] != 'S' || (swf[0] != 'F' && swf[0] != 'C'))
      throw new XDOException("Flash template is not an SWF file (or is LZMA compressed)");
    boolean compressed = swf[0] == 'C';
    byte[] body;
    // The 8-byte header (signature, version, file length) is never compressed, so inflating starts
    // at offset 8. In both branches body ends up holding everything after that header.
    if (compressed)
      body = FOProcessor.readAll(new InflaterInputStream(new ByteArrayInputStream(swf, 8, swf.length - 8)));
    else
    {
      body = new byte[swf.length - 8];
      System.arraycopy(swf, 8, body, 0, body.length);
    }
    // The new tag takes the place of these last two bytes, and a fresh End tag follows it, so the
    // file still ends in exactly one End tag.
    int end = body.length - 2; // the End tag: two zero bytes
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    b.write(body, 0, end);
    // Long-tag length is 2 bytes of character id, 4 reserved bytes and the data. For example, 100
    // bytes of XML gives 106.
    int len = data.length + 6;
    // Tag code in the upper 10 bits, with 0x3f in the low 6 bits to mark a long tag whose 32-bit
    // length follows. (87 << 6) | 0x3f = 5631 = 0x15FF, written low byte first as FF 15.
    int code = (87 << 6) | 0x3f;
    b.write(code & 0xff);
    b.write(code >> 8);
    writeInt(b, len);
    // Character id 65535 as two 0xff bytes, then four zero reserved bytes before the data.
    b.write(0xff);
    b.write(0xff);
    writeInt(b, 0);
    b.write(data);
    b.write(0);
    b.write(0);
    byte[] newBody = b.toByteArray();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Signature and version are copied unchanged. The file length written is the uncompressed size
    // (new body plus the 8-byte header), even when the rest is deflated.
    out.write(swf, 0, 4);
    writeInt(out, newBody.length + 8);
    if (compressed)
    {
      // finish writes the remaining compressed bytes without closing out. The result is a zlib
      // stream, the same form that InflaterInputStream read above.
      DeflaterOutputStream z = new DeflaterOutputStream(out);
      z.write(newBody);
      z.finish();
    }
    else
      out.write(newBody);
    return out.toByteArray();
  }

  /**
   * Writes a 32-bit value little-endian, low byte first; for example, 106 becomes 6A 00 00 00.
   */
  private static void writeInt(OutputStream o, int v) throws java.io.IOException
  {
    o.write(v & 0xff);
    o.write((v >> 8) & 0xff);
    o.write((v >> 16) & 0xff);
    o.write((v >> 24) & 0xff);
  }

  /** The flattened rows as an FO table, rendered by FOProcessor. */
  private void renderTable(byte[] data, byte format, OutputStream out) throws Exception
  {
    // External DTD loading and external entities are switched off before parsing. setFeature
    // throws ParserConfigurationException if the parser does not support one of these names.
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // As used below, columns holds the header entries and rows holds one Map per row, looked up by
    // each column entry.
    List columns = new ArrayList(), rows = new ArrayList();
    ExcelServiceTemplate.flatten(dbf.newDocumentBuilder().parse(new ByteArrayInputStream(data)).getDocumentElement(),
                                 new LinkedHashMap(), columns, rows);
    StringBuffer fo = new StringBuffer("<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><fo:layout-master-set>")
      .append("<fo:simple-page-master master-name=\"p\" page-width=\"8.5in\" page-height=\"11in\" margin=\"0.5in\">")
      .append("<fo:region-body/></fo:simple-page-master></fo:layout-master-set><fo:page-sequence master-reference=\"p\">")
      .append("<fo:flow flow-name=\"xsl-region-body\" font-size=\"9pt\"><fo:block/>");
    // With no columns the FO keeps only an empty block, so FOProcessor still gets a valid one-page
    // document.
    if (!columns.isEmpty())
    {
      fo.append("<fo:table width=\"100%\" table-layout=\"fixed\"><fo:table-body>");
      // A null values map makes row print the column entries themselves, so this first row is the
      // bold header.
      row(fo, columns, null, "bold");
      for (int r = 0; r < rows.size(); r++)
        row(fo, columns, (Map) rows.get(r), "normal");
      fo.append("</fo:table-body></fo:table>");
    }
    fo.append("</fo:flow></fo:page-sequence></fo:root>");
    // Passing mConfig on means the table is rendered with the same settings given to this
    // processor.
    FOProcessor p = new FOProcessor();
    p.setConfig(mConfig);
    p.setTemplate(new ByteArrayInputStream(fo.toString().getBytes("UTF-8")));
    p.setOutput(out);
    p.setOutputFormat(format);
    p.generate();
  }

  /**
   * Appends one table row with a cell per column, in column order. With values set, a missing key
   * or a null value gives an empty cell. RTFProcessor.esc escapes markup characters and drops
   * control characters, so any text is legal inside the FO.
   */
  private static void row(StringBuffer fo, List columns, Map values, String weight)
  {
    fo.append("<fo:table-row font-weight=\"").append(weight).append("\">");
    for (int c = 0; c < columns.size(); c++)
    {
      Object v = values == null ? columns.get(c) : values.get(columns.get(c));
      fo.append("<fo:table-cell border=\"0.5pt solid black\" padding=\"1pt\"><fo:block>")
        .append(RTFProcessor.esc(v == null ? "" : v.toString())).append("</fo:block></fo:table-cell>");
    }
    fo.append("</fo:table-row>");
  }
}
