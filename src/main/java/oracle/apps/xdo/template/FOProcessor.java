/*
 * Turns a template and XML data into a report in three steps: createFO runs the stylesheet on the
 * data (or uses the template as the FO itself), fixImages rewrites inline images and unwraps
 * horizontal-break tables, and a renderer chosen by mFormat writes the result. FOP handles PDF,
 * RTF and text, while the other formats go through a shared, lazily compiled fo2html stylesheet,
 * with MHTML packaging on top for two of them. Per-font-configuration FOP factories and the
 * compiled stylesheet are held in static caches, each guarded by a lock. The xdk-secure-io-mode
 * setting decides whether parsers and stylesheets may reach external DTDs, entities or URIs.
 */
package oracle.apps.xdo.template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathFactory;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.template.rtf.XSLTFunctions;

import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopConfParser;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.fop.pdf.PDFEncryptionParams;
import org.apache.fop.render.pdf.PDFEncryptionOption;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Applies a layout stylesheet (XSL that builds XSL-FO) to XML data and renders the XSL-FO.
 * PDF, RTF and text go through Apache FOP. HTML (3), Excel 2000 (4), PowerPoint (25) and
 * Excel/MHTML (35) are the plainest working rendering: the FO is turned into HTML by one
 * stylesheet (fo2html.xsl beside this class), and 25/35 wrap that HTML and its images as MHTML.
 */
public class FOProcessor
{
  /**
   * Codes for setOutputFormat; generate renders FORMAT_HTML, and any code not handled by name, as
   * plain HTML.
   */
  public static final byte FORMAT_TEXT = -1;
  public static final byte FORMAT_PDF = 1;
  public static final byte FORMAT_RTF = 2;
  public static final byte FORMAT_HTML = 3;
  public static final byte FORMAT_EXCEL2000 = 4;
  public static final byte FORMAT_PPT = 25;
  public static final byte FORMAT_MHTML = 35;

  static final String FO_NS = "http://www.w3.org/1999/XSL/Format";
  static final String XSL_NS = "http://www.w3.org/1999/XSL/Transform";

  /** FOP factories by their font configuration. */
  private static final Map s_fopFactories = new HashMap();
  private static Templates s_fo2html;

  /**
   * Starts as an empty Properties so lookups need no null check; setConfig(null) leaves the
   * current one in place.
   */
  private Properties mConfig = new Properties();
  private String mLocale;
  private InputStream mTemplate;
  private InputStream mData;
  private OutputStream mOut;
  private byte mFormat = FORMAT_PDF;

  public FOProcessor()
  {
  }

  public void setConfig(Properties config)
  {
    if (config != null)
      mConfig = config;
  }

  /** The layout locale: "en-US", "en_US" or "en". */
  public void setLocale(String locale)
  {
    // "en_US" becomes "en-US", the form passed to the stylesheet as _XDOLOCALE.
    mLocale = (locale == null) ? null : locale.replace('_', '-');
  }

  public void setLocale(Locale locale)
  {
    setLocale(locale == null ? null : locale.toString());
  }

  public void setTemplate(InputStream template)
  {
    mTemplate = template;
  }

  public void setData(InputStream data)
  {
    mData = data;
  }

  public void setOutput(OutputStream out)
  {
    mOut = out;
  }

  public void setOutputFormat(byte format)
  {
    mFormat = format;
  }

  /**
   * The input streams are read but not closed, and the output is only flushed, so the caller keeps
   * ownership of every stream.
   */
  public void generate() throws XDOException
  {
    if (mTemplate == null || mOut == null)
      throw new XDOException("FOProcessor: template or output is not set");
    try
    {
      byte[] fo = fixImages(createFO(), isSecure());
      switch (mFormat)
      {
        case FORMAT_PDF:
          renderFOP(fo, MimeConstants.MIME_PDF, mOut);
          break;
        case FORMAT_RTF:
          renderFOP(fo, MimeConstants.MIME_RTF, mOut);
          break;
        case FORMAT_TEXT:
          renderFOP(fo, MimeConstants.MIME_PLAIN_TEXT, mOut);
          break;
        case FORMAT_EXCEL2000:
          renderHTML(fo, true, mOut);
          break;
        case FORMAT_PPT:
        case FORMAT_MHTML:
          renderMHTML(fo);
          break;
        default:
          renderHTML(fo, false, mOut);
      }
      mOut.flush();
    }
    catch (XDOException e)
    {
      // XDOExceptions pass through unchanged; every other exception is logged and then wrapped.
      throw e;
    }
    catch (Exception e)
    {
      Logger.log(e, Logger.EXCEPTION);
      throw new XDOException(e);
    }
  }

  static TransformerFactory newTransformerFactory(boolean secure)
  {
    // Saxon's factory is created directly rather than through TransformerFactory.newInstance, so
    // the class path's default JAXP provider does not matter; the version warning is switched off.
    TransformerFactory tf = new net.sf.saxon.TransformerFactoryImpl();
    tf.setAttribute("http://saxon.sf.net/feature/version-warning", Boolean.FALSE);
    if (secure)
    {
      tf.setURIResolver(new URIResolver()
      {
        public Source resolve(String href, String base) throws TransformerException
        {
          if (href == null || href.length() == 0)
            return null; // document('') : the stylesheet itself
          // Every other href fails the transform, including xsl:include, xsl:import and document()
          // with a URI.
          throw new TransformerException("External access is not allowed: " + href);
        }
      });
    }
    return tf;
  }

  /** A SAX source that loads no external DTD or entity when secure. */
  static Source dataSource(InputStream in, boolean secure) throws Exception
  {
    SAXParserFactory spf = SAXParserFactory.newInstance();
    spf.setNamespaceAware(true);
    if (secure)
    {
      spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    XMLReader reader = spf.newSAXParser().getXMLReader();
    // Passing the configured reader makes the transformer parse with these features instead of a
    // reader of its own.
    return new SAXSource(reader, new InputSource(in));
  }

  /** The FO as a namespace-aware DOM, loading no external DTD or entity when secure. */
  private static Document parse(byte[] fo, boolean secure) throws Exception
  {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    if (secure)
    {
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(fo));
  }

  private boolean isSecure()
  {
    // Only "false" in any letter case turns secure mode off; a missing key or a value such as "no"
    // keeps it on.
    return !"false".equalsIgnoreCase(mConfig.getProperty("xdk-secure-io-mode", "true"));
  }

  /** Step 1: the template applied to the data, or the template itself when it is plain FO. */
  private byte[] createFO() throws Exception
  {
    byte[] template = readAll(mTemplate);
    // The whole template is read into memory because it is parsed twice, first by isStylesheet and
    // then as the stylesheet itself.
    if (mData == null || !isStylesheet(template))
      return template;

    boolean secure = isSecure();
    TransformerFactory tf = newTransformerFactory(secure);
    Transformer t = tf.newTransformer(dataSource(new ByteArrayInputStream(template), secure));
    javax.xml.xpath.XPath xpath = XPathFactory.newInstance().newXPath();
    for (Iterator it = mConfig.keySet().iterator(); it.hasNext(); )
    {
      // Each key "xslt.NAME" sets parameter NAME to its value evaluated as XPath: "'Q1'" gives Q1
      // and "1+1" gives "2", while "Q1" gives "" because a relative path matches nothing in the
      // dummy document. "Q1 report" is not valid XPath, so it is passed on unchanged.
      String key = String.valueOf(it.next());
      if (key.startsWith("xslt.") && key.length() > 5)
      {
        String expr = mConfig.getProperty(key);
        String value;
        try
        {
          value = xpath.evaluate(expr, new InputSource(new StringReader("<x/>")));
        }
        catch (Exception e)
        {
          value = expr;
        }
        t.setParameter(key.substring(5), value);
      }
    }
    // The configured locale is used only when no explicit xslt._XDOLOCALE parameter was set.
    if (mConfig.getProperty("xslt._XDOLOCALE") == null && mLocale != null)
      t.setParameter("_XDOLOCALE", mLocale);

    XSLTFunctions.reset();
    ByteArrayOutputStream fo = new ByteArrayOutputStream();
    t.transform(dataSource(mData, secure), new StreamResult(fo));
    return fo.toByteArray();
  }

  /** True when the root element is xsl:stylesheet/xsl:transform or carries xsl:version. */
  private static boolean isStylesheet(byte[] doc)
  {
    // The array lets the anonymous handler report its result back to this method.
    final boolean[] root = new boolean[1];
    try
    {
      SAXSource src = (SAXSource) dataSource(new ByteArrayInputStream(doc), true);
      src.getXMLReader().setContentHandler(new org.xml.sax.helpers.DefaultHandler()
      {
        public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes atts)
          throws org.xml.sax.SAXException
        {
          // <xsl:stylesheet> and <xsl:transform> give true, <fo:root xsl:version="2.0"> (a
          // literal-result stylesheet) gives true, and a plain <fo:root> gives false.
          root[0] = XSL_NS.equals(uri) ? "stylesheet".equals(localName) || "transform".equals(localName)
                                       : atts.getValue(XSL_NS, "version") != null;
          // Throwing stops the parse right after the root tag; the catch below swallows it, so a
          // document that cannot be parsed counts as not a stylesheet.
          throw new org.xml.sax.SAXException("root element read");
        }
      });
      src.getXMLReader().parse(src.getInputSource());
    }
    catch (Exception e)
    {
    }
    return root[0];
  }

  /**
   * The lookahead excludes image/svg+xml, so inline SVG stays as it is, while types such as
   * image/png or image/jpeg match.
   */
  private static final Pattern IMG_TYPE = Pattern.compile("image/(?!svg)[a-z+.-]+");

  /**
   * Step 2: instream-foreign-object holding Base64 image text becomes external-graphic with a
   * data: URI; image/jpg is named image/jpeg.
   */
  static byte[] fixImages(byte[] fo, boolean secure) throws Exception
  {
    String s = new String(fo, "ISO-8859-1");
    // Latin-1 maps each byte to one char, so this ASCII search works on UTF-8 bytes and avoids a
    // DOM parse when neither element name occurs.
    if (s.indexOf("instream-foreign-object") < 0 && s.indexOf("horizontal-break-table") < 0)
      return fo;
    Document doc = parse(fo, secure);
    NodeList list = doc.getElementsByTagNameNS(FO_NS, "instream-foreign-object");
    boolean changed = false;
    NodeList hbt = doc.getElementsByTagNameNS(RTFProcessor.XDOFO_NS, "horizontal-break-table");
    // Both lists are live, so they are walked from the end; each table's children are moved in
    // front of it before the table itself is removed.
    for (int i = hbt.getLength() - 1; i >= 0; i--)
    {
      Node t = hbt.item(i);
      while (t.getFirstChild() != null)
        t.getParentNode().insertBefore(t.getFirstChild(), t);
      t.getParentNode().removeChild(t);
      changed = true;
    }
    for (int i = list.getLength() - 1; i >= 0; i--)
    {
      Element ifo = (Element) list.item(i);
      String type = ifo.getAttribute("content-type").trim();
      // Also accepts a value written as "content-type:image/png".
      if (type.startsWith("content-type:"))
        type = type.substring(13).trim();
      if ("image/jpg".equals(type))
        type = "image/jpeg";
      // Elements that hold child markup are skipped, so only elements holding plain Base64 text
      // are converted.
      if (!IMG_TYPE.matcher(type).matches() || ifo.getElementsByTagName("*").getLength() > 0)
        continue;
      // Whitespace is stripped so that line-wrapped Base64 fits into a single URI.
      String data = ifo.getTextContent().replaceAll("\\s", "");
      if (data.length() == 0)
        continue;
      // The new element keeps the original prefix, or has none when the FO namespace is the
      // default namespace.
      Element g = doc.createElementNS(FO_NS, ifo.getPrefix() == null ? "external-graphic" : ifo.getPrefix() + ":external-graphic");
      org.w3c.dom.NamedNodeMap attrs = ifo.getAttributes();
      for (int a = 0; a < attrs.getLength(); a++)
      {
        Node at = attrs.item(a);
        // All other attributes, such as width or height, are copied; the content type moves into
        // the URI instead.
        if (!"content-type".equals(at.getNodeName()))
          g.setAttributeNodeNS((org.w3c.dom.Attr) at.cloneNode(true));
      }
      // For example, image/jpg with the text "AAAA" becomes
      // src="url(data:image/jpeg;base64,AAAA)".
      g.setAttribute("src", "url(data:" + type + ";base64," + data + ")");
      ifo.getParentNode().replaceChild(g, ifo);
      changed = true;
    }
    // When nothing was changed, the original bytes are returned without serialising the document
    // again.
    if (!changed)
      return fo;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    newTransformerFactory(false).newTransformer().transform(new DOMSource(doc), new StreamResult(out));
    return out.toByteArray();
  }

  /** Step 3, FOP outputs. */
  private void renderFOP(byte[] fo, String mime, OutputStream out) throws Exception
  {
    FopFactory factory = getFopFactory();
    FOUserAgent ua = factory.newFOUserAgent();
    // Encryption applies only to PDF when pdf-security is "true"; a missing password becomes an
    // empty string.
    if (MimeConstants.MIME_PDF.equals(mime) && "true".equalsIgnoreCase(mConfig.getProperty("pdf-security")))
    {
      PDFEncryptionParams params = new PDFEncryptionParams();
      params.setUserPassword(mConfig.getProperty("pdf-open-password", ""));
      params.setOwnerPassword(mConfig.getProperty("pdf-permissions-password", ""));
      ua.getRendererOptions().put(PDFEncryptionOption.ENCRYPTION_PARAMS, params);
    }
    Fop fop = factory.newFop(mime, ua, out);
    // An identity transform feeds the FO to FOP as SAX events, after lastPage has added the
    // citation target if one is needed.
    newTransformerFactory(false).newTransformer().transform(
      dataSource(new ByteArrayInputStream(lastPage(fo, isSecure())), isSecure()), new SAXResult(fop.getDefaultHandler()));
  }

  /** A page total cites xdofo:lastpage-joinseq: without that id, an empty block of it ends the last flow. */
  static byte[] lastPage(byte[] fo, boolean secure) throws Exception
  {
    String s = new String(fo, "ISO-8859-1");
    if (s.indexOf("ref-id=\"xdofo:lastpage-joinseq\"") < 0
        || Pattern.compile("\\sid=\"xdofo:lastpage-joinseq\"").matcher(s).find())
      return fo;
    Document doc = parse(fo, secure);
    NodeList flows = doc.getElementsByTagNameNS(FO_NS, "flow");
    // The block is appended as the last child of the final fo:flow in document order, so the
    // citation resolves to the last page.
    Element flow = (Element) flows.item(flows.getLength() - 1);
    Element b = doc.createElementNS(FO_NS, flow.getPrefix() == null ? "block" : flow.getPrefix() + ":block");
    b.setAttribute("id", "xdofo:lastpage-joinseq");
    flow.appendChild(b);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    newTransformerFactory(false).newTransformer().transform(new DOMSource(doc), new StreamResult(out));
    return out.toByteArray();
  }

  /** The font entries of xdo.cfg as FOP configuration; one factory per configuration. */
  private FopFactory getFopFactory() throws Exception
  {
    StringBuffer fonts = new StringBuffer();
    StringBuffer subs = new StringBuffer();
    // Sorted keys produce the same configuration string for equal settings, so such settings share
    // one cached factory.
    for (Iterator it = new java.util.TreeSet(mConfig.keySet()).iterator(); it.hasNext(); )
    {
      String key = String.valueOf(it.next());
      String value = mConfig.getProperty(key);
      String family, style = "normal", weight = "normal";
      // "font.My.Font.italic.bold" gives family "My.Font", style "italic" and weight "bold"; the
      // family may contain dots because only the last two dots are split on.
      if (key.startsWith("font.") && key.split("\\.").length >= 4)
      {
        int w = key.lastIndexOf('.');
        int s = key.lastIndexOf('.', w - 1);
        family = key.substring(5, s);
        style = key.substring(s + 1, w);
        weight = key.substring(w + 1);
      }
      else if (key.startsWith("font-substitute."))
        family = key.substring(16);
      else
        continue;
      if (value == null)
        continue;
      if (value.startsWith("truetype."))
      {
        String path = value.substring(9);
        String subFont = null;
        // "truetype./f/a.ttc(1)" gives path "/f/a.ttc" and, as sub-font, the name of the second
        // font in the collection; an index past the end leaves no sub-font.
        Matcher m = Pattern.compile("^(.*)\\((\\d+)\\)$").matcher(path);
        if (m.matches())
        {
          path = m.group(1);
          subFont = ttcFontName(path, Integer.parseInt(m.group(2)));
        }
        fonts.append("<font embed-url=\"").append(xmlAttr(new File(path).toURI().toString())).append('"');
        if (subFont != null)
          fonts.append(" sub-font=\"").append(xmlAttr(subFont)).append('"');
        fonts.append("><font-triplet name=\"").append(xmlAttr(family)).append("\" style=\"")
             .append(xmlAttr(style)).append("\" weight=\"").append(xmlAttr(weight)).append("\"/></font>");
      }
      else if (value.startsWith("type1."))
      {
        // Type1 values are not embedded; they become family substitutions instead.
        subs.append("<substitution><from font-family=\"").append(xmlAttr(family)).append("\"/><to font-family=\"")
            .append(xmlAttr(value.substring(6))).append("\"/></substitution>");
      }
    }
    // TrueType fonts are registered for the PDF renderer only, while substitutions go in the
    // general fonts section.
    String conf = "<fop version=\"1.0\"><strict-validation>false</strict-validation>" +
      (subs.length() > 0 ? "<fonts><substitutions>" + subs + "</substitutions></fonts>" : "") +
      "<renderers><renderer mime=\"application/pdf\"><fonts>" + fonts + "</fonts></renderer></renderers></fop>";
    synchronized (s_fopFactories)
    {
      FopFactory f = (FopFactory) s_fopFactories.get(conf);
      if (f == null)
      {
        f = new FopConfParser(new ByteArrayInputStream(conf.getBytes("UTF-8")), new File(".").toURI())
              .getFopFactoryBuilder().ignoreNamespace(RTFProcessor.XDOFO_NS).build();
        s_fopFactories.put(conf, f);
      }
      return f;
    }
  }

  private static String ttcFontName(String path, final int index) throws IOException
  {
    final String[] name = new String[1];
    TrueTypeCollection ttc = new TrueTypeCollection(new File(path));
    try
    {
      final int[] n = { 0 };
      ttc.processAllFonts(new TrueTypeCollection.TrueTypeFontProcessor()
      {
        public void process(TrueTypeFont ttf) throws IOException
        {
          // The counter starts at 0 and advances for each font, so index 0 names the first font in
          // the collection.
          if (n[0]++ == index)
            name[0] = ttf.getName();
        }
      });
    }
    finally
    {
      ttc.close();
    }
    return name[0];
  }

  static String xmlAttr(String s)
  {
    // Escaping for double-quoted attribute values; '>' is left as it is.
    return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
  }

  /** Step 3, HTML outputs, through fo2html.xsl. */
  private void renderHTML(byte[] fo, boolean office, OutputStream out) throws Exception
  {
    Templates fo2html;
    // The compiled Templates is built once under the class lock and shared, while each call gets
    // its own Transformer.
    synchronized (FOProcessor.class)
    {
      if (s_fo2html == null)
      {
        InputStream xsl = FOProcessor.class.getResourceAsStream("fo2html.xsl");
        try
        {
          s_fo2html = newTransformerFactory(false).newTemplates(new StreamSource(xsl));
        }
        finally
        {
          xsl.close();
        }
      }
      fo2html = s_fo2html;
    }
    Transformer t = fo2html.newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, mConfig.getProperty("html-output-charset", "UTF-8"));
    // Both parameters are passed as the strings "true" or "false".
    t.setParameter("office", office ? "true" : "false");
    t.setParameter("suppress-line-height",
                   "true".equals(mConfig.getProperty("html-suppressed-line-height")) ? "true" : "false");
    t.transform(dataSource(new ByteArrayInputStream(fo), isSecure()), new StreamResult(out));
  }

  private static final Pattern DATA_URI = Pattern.compile("data:(image/[a-zA-Z+.-]+);base64,([A-Za-z0-9+/=]+)");

  /** MHTML: the HTML page, its data: images as parts named by Content-Location. */
  private void renderMHTML(byte[] fo) throws Exception
  {
    ByteArrayOutputStream html = new ByteArrayOutputStream();
    Properties config = mConfig;
    // A copy of the configuration is used so that forcing UTF-8, which the decoding below relies
    // on, does not change the caller's Properties; the original is restored in the finally block.
    mConfig = (Properties) config.clone();
    mConfig.setProperty("html-output-charset", "UTF-8");
    try
    {
      // The office flag is set for format 35 only, so format 25 gets plain HTML.
      renderHTML(fo, mFormat == FORMAT_MHTML, html);
    }
    finally
    {
      mConfig = config;
    }
    MimeMultipart related = new MimeMultipart("related");
    MimeBodyPart page = new MimeBodyPart();
    related.addBodyPart(page);
    Matcher m = DATA_URI.matcher(html.toString("UTF-8"));
    StringBuffer sb = new StringBuffer();
    int n = 0;
    while (m.find())
    {
      // The second image/png match becomes "image2.png", and image/svg+xml becomes for example
      // "image1.svg".
      String name = "image" + (++n) + "." + m.group(1).substring(6).replace("svg+xml", "svg");
      MimeBodyPart img = new MimeBodyPart();
      img.setDataHandler(new DataHandler(new ByteArrayDataSource(
        java.util.Base64.getMimeDecoder().decode(m.group(2)), m.group(1))));
      img.setHeader("Content-Location", name);
      img.setHeader("Content-Transfer-Encoding", "base64");
      related.addBodyPart(img);
      // Each data URI is replaced by its part name, which the page then resolves through
      // Content-Location.
      m.appendReplacement(sb, name);
    }
    m.appendTail(sb);
    // The page text is set only now, though the part was added first, so it stays the first part
    // of the multipart.
    page.setText(sb.toString(), "UTF-8", "html");
    page.setHeader("Content-Location", "report.htm");
    MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
    msg.setContent(related);
    msg.saveChanges();
    // saveChanges adds a Message-ID among other headers; it is removed so the output does not
    // depend on that header.
    msg.removeHeader("Message-ID");
    msg.writeTo(mOut);
  }

  static byte[] readAll(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int n;
    // Reads until read returns 0 or -1 and leaves the stream open.
    while ((n = in.read(buf)) > 0)
      out.write(buf, 0, n);
    return out.toByteArray();
  }
}
