/*
 * Turns one data file and one control file into a set of rendered documents, some also delivered,
 * and reports the outcome of each control row in a DocumentStatus. The setters must be called
 * before process, which reads the data, control file, nodes, layouts and config only then. process
 * parses the data once and computes the delivery key of every bursting node. For each control row
 * it writes that key's data file through split (cached per key), renders it with render and, when
 * a delivery type is given, passes it to deliver. Every written file and the run folder are
 * recorded in mTempFiles so deletTemporaryOutputFiles can remove them later.
 */
package oracle.apps.xdo.batch;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import oracle.apps.xdo.batch.bursting.DocumentStatus;
import oracle.apps.xdo.batch.bursting.LayoutTemplate;
import oracle.apps.xdo.delivery.DeliveryManager;
import oracle.apps.xdo.delivery.DeliveryRequest;
import oracle.apps.xdo.delivery.DeliveryResponse;
import oracle.apps.xdo.service.delivery.DeliveryService;
import oracle.apps.xdo.template.FOProcessor;
import oracle.apps.xdo.template.FormProcessor;
import oracle.apps.xdo.template.RTFProcessor;
import oracle.apps.xdo.template.fo.util.FOUtility;
import oracle.apps.xdo.template.rtf.xliff.XLIFFUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Splits one data file at each bursting node, keyed by the text of its delivery node, and
 * renders and delivers one document per row of the control file. The control file is a rowset
 * (&lt;ROWSET&gt;&lt;ROW&gt;&lt;COLUMN&gt;...) whose columns are matched by name in any case: KEY
 * (a delivery key of the data), TEMPLATE (a layout name), LOCALE, OUTPUT_FORMAT (pdf, rtf, html,
 * excel, excel2000, ppt, text; pdf by default), OUTPUT_NAME, DELIVERY_TYPE (a DeliveryManager
 * type; none only generates the document), SERVER (a configured delivery server) and any
 * delivery property by its key without the ":Type" suffix (SMTP_TO_RECIPIENTS,
 * FTP_REMOTE_DIRECTORY, local_destination, ...). The document data of a key keeps everything
 * outside the bursting nodes and only that key's bursting nodes.
 */
public class BurstingProcessorEngine
{
  /**
   * Delivery property keys in Name:Type form; deliver matches a control column against the part
   * before the colon, ignoring case, so a SMTP_TO_RECIPIENTS column is sent as the
   * SMTP_TO_RECIPIENTS:String property.
   */
  private static final String[] PROPERTY_KEYS = {
    "HOST:String", "PORT:Integer", "URI:String", "USERNAME:String", "PASSWORD:String",
    "CONTENT_TYPE:String", "local_destination:String", "SMTP_FROM:String",
    "SMTP_TO_RECIPIENTS:String", "SMTP_CC_RECIPIENTS:String", "SMTP_BCC_RECIPIENTS:String",
    "SMTP_REPLY_TO:String", "SMTP_SUBJECT:String", "SMTP_CONTENT_TYPE:String",
    "SMTP_CONTENT_FILENAME:String", "SMTP_CHARSET:String", "SMTP_ENCODING:String",
    "IPP_DOCUMENT_FORMAT:String", "IPP_PHONE_NUMBER:String", "IPP_SIDES:String",
    "IPP_MEDIA:String", "IPP_PAGE_RANGES:String", "IPP_COPIES:Integer",
    "FTP_REMOTE_DIRECTORY:String", "FTP_REMOTE_FILENAME:String", "SFTP_HOST:String",
    "SFTP_PORT:Integer", "SSH_USERNAME:String", "SFTP_PASSWORD:String",
    "SFTP_REMOTE_DIRECTORY:String", "SFTP_REMOTE_FILENAME:String", "SFTP_AUTH_TYPE:Integer",
    "WEBDAV_REMOTE_DIRECTORY:String", "WEBDAV_REMOTE_FILENAME:String"};
  /**
   * Each row holds a name, the output format code passed to FOProcessor, the file extension and
   * the content type; format returns the row whose name matches, else row 0, so an unknown or
   * missing OUTPUT_FORMAT renders as pdf.
   */
  private static final String[][] FORMATS = {
    {"pdf", "1", "pdf", "application/pdf"}, {"rtf", "2", "rtf", "application/rtf"},
    {"html", "3", "html", "text/html"}, {"excel2000", "4", "xls", "application/vnd.ms-excel"},
    {"ppt", "25", "mht", "application/vnd.ms-powerpoint"},
    {"excel", "35", "xls", "application/vnd.ms-excel"}, {"text", "-1", "txt", "text/plain"}};

  /**
   * Handed to every processor that renders a document.
   */
  private Properties mConfig = new Properties();
  private String mControlFile;
  private String mDataFile;
  /**
   * Parent of each run folder, and the TEMP_DIR property of every delivery request; defaults to
   * the JVM temp folder.
   */
  private String mTempDir = System.getProperty("java.io.tmpdir");
  /**
   * Null or empty makes the whole document one bursting node; see burstNodes.
   */
  private String mBurstingNode;
  /**
   * XPath evaluated against each bursting node to give its key; null or empty uses the node's own
   * text.
   */
  private String mDeliveryNode;
  /**
   * Looked up by the TEMPLATE column of each row in render.
   */
  private Map mLayouts = new HashMap();
  /** Everything written, the run's folder first (deleted last). */
  private List mTempFiles = new ArrayList();

  public void setConfig(Properties config)
  {
    mConfig = config;
  }

  public void setDeliveryControlFile(String path)
  {
    mControlFile = path;
  }

  public void setData(String path)
  {
    mDataFile = path;
  }

  public void setTempDirectory(String dir)
  {
    mTempDir = dir;
  }

  public void setBurstingNode(String node)
  {
    mBurstingNode = node;
  }

  public void setDeliveryNode(String node)
  {
    mDeliveryNode = node;
  }

  /** layout name -&gt; bursting.LayoutTemplate */
  public void setReportLayouts(Map layouts)
  {
    mLayouts = layouts;
  }

  /** The distinct LOCALE values of the control file. */
  public Vector getTemplateLocales() throws Exception
  {
    // The control file is read again on each call; empty LOCALE values are skipped and the order
    // of first appearance is kept.
    Vector v = new Vector();
    List rows = readControl();
    for (int i = 0; i < rows.size(); i++)
    {
      String l = (String)((Map)rows.get(i)).get("LOCALE");
      if (l != null && l.length() > 0 && !v.contains(l)) v.add(l);
    }
    return v;
  }

  public Vector process() throws Exception
  {
    // The data is parsed once; split works on deep copies, so this tree stays whole for every key.
    Document data = parse(mDataFile);
    List nodes = burstNodes(data);
    // Wrapping the path in string() makes evaluate return the text of the first matching node, or
    // an empty string when nothing matches, so every bursting node gets a key.
    XPathExpression keyExpr = XPathFactory.newInstance().newXPath().compile(
      "string(" + (mDeliveryNode == null || mDeliveryNode.length() == 0 ? "." : mDeliveryNode) + ")");
    List keys = new ArrayList();
    // keys is aligned by index with nodes; split relies on burstNodes returning a clone's nodes in
    // this same order.
    for (int i = 0; i < nodes.size(); i++) keys.add(keyExpr.evaluate(nodes.get(i)).trim());

    // Each call makes a fresh folder, so output names of different runs never collide; it is
    // recorded first so it is deleted last, after its contents.
    File runDir = Files.createTempDirectory(new File(mTempDir).toPath(), "xdoburst").toFile();
    mTempFiles.add(runDir);
    Vector result = new Vector();
    // Caches the split data file per key, so several rows with the same key, for example one per
    // channel, split the data only once.
    Map dataFiles = new HashMap();
    // Output file names already used in this run.
    Set names = new HashSet();
    List rows = readControl();
    for (int r = 0; r < rows.size(); r++)
    {
      Map row = (Map)rows.get(r);
      // The status is added before any step can fail, so the result has one entry per control row,
      // in control file order.
      DocumentStatus st = new DocumentStatus();
      st.key = (String)row.get("KEY");
      st.deliveryType = (String)row.get("DELIVERY_TYPE");
      result.add(st);
      String[] format = format((String)row.get("OUTPUT_FORMAT"));
      String base = (String)row.get("OUTPUT_NAME");
      // Without OUTPUT_NAME the key is the name, and document when the key is missing too.
      if (base == null || base.length() == 0) base = st.key == null ? "document" : st.key;
      // Characters that file systems commonly reject become underscores, e.g. a/b:c becomes a_b_c.
      base = base.replaceAll("[\\\\/:*?\"<>|]", "_");
      String name = base + "." + format[2];
      // A repeated name gets a counter: a second report.pdf becomes report_1.pdf, a third
      // report_2.pdf.
      for (int i = 1; names.contains(name); i++) name = base + "_" + i + "." + format[2];
      names.add(name);
      File out = new File(runDir, name);
      // Recorded before rendering, so a partly written file is also removed by
      // deletTemporaryOutputFiles.
      mTempFiles.add(out);
      st.outputFile = out.getAbsolutePath();
      try
      {
        // A row whose KEY is missing or matches no bursting node fails on its own; the loop goes
        // on with the next row.
        if (st.key == null || !keys.contains(st.key))
          throw new Exception("No data for the delivery key " + st.key);
        File dataFile = (File)dataFiles.get(st.key);
        if (dataFile == null)
        {
          dataFile = split(data, nodes, keys, st.key, runDir);
          dataFiles.put(st.key, dataFile);
        }
        // format[1] is parsed as a byte, so a code in FORMATS must stay within -128..127.
        render(row, dataFile, Byte.parseByte(format[1]), out, runDir);
        // Without a DELIVERY_TYPE the document is only generated and left in the run folder.
        if (st.deliveryType != null && st.deliveryType.length() > 0)
        {
          DeliveryResponse res = deliver(row, out, format[3]);
          // Three statuses count as success; any other marks the row failed with the status code
          // and message in its log.
          if (res.getStatus() != DeliveryService.STATUS_SUCCESSFUL
              && res.getStatus() != DeliveryService.STATUS_SUCCESSFUL_WITH_WARNINGS
              && res.getStatus() != DeliveryService.STATUS_SERVER_IN_PROCESS)
            throw new Exception("Delivery failed with status " + res.getStatus() + ": " + res.getStatusMessage());
          st.log = res.getStatusMessage();
        }
        // Reached only when rendering and any delivery both finished.
        st.status = "success";
      }
      catch (Exception e)
      {
        st.status = "failed";
        // Some exceptions carry no message; toString then still gives at least the class name.
        st.log = e.getMessage() == null ? e.toString() : e.getMessage();
      }
    }
    return result;
  }

  public void deletTemporaryOutputFiles()
  {
    // Going backwards deletes files before the run folder that holds them, as File.delete removes
    // only an empty folder; the results of delete are not checked.
    for (int i = mTempFiles.size() - 1; i >= 0; i--) ((File)mTempFiles.get(i)).delete();
    // Cleared so a second call finds nothing to delete.
    mTempFiles.clear();
  }

  /**
   * Each element child of the root is one row and each element child of a row one column, keyed by
   * its upper-cased name with trimmed text; a repeated column keeps its last value and a missing
   * column makes get return null.
   */
  private List readControl() throws Exception
  {
    List rows = new ArrayList();
    Element root = parse(mControlFile).getDocumentElement();
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() != Node.ELEMENT_NODE) continue;
      Map row = new LinkedHashMap();
      for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
      {
        if (c.getNodeType() == Node.ELEMENT_NODE)
          row.put(c.getNodeName().toUpperCase(), c.getTextContent().trim());
      }
      rows.add(row);
    }
    return rows;
  }

  private static Document parse(String path) throws Exception
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Any file with a DOCTYPE declaration fails to parse.
    f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    return f.newDocumentBuilder().parse(new File(path));
  }

  /** A plain name matches at any depth; a name starting with '/' is an absolute path. */
  private List burstNodes(Document doc) throws Exception
  {
    List l = new ArrayList();
    // With no bursting node the document element is the only node, so every row must carry that
    // one key.
    if (mBurstingNode == null || mBurstingNode.length() == 0)
    {
      l.add(doc.getDocumentElement());
      return l;
    }
    // getElementsByTagName finds the name at any depth, in document order; an XPath node set is
    // also read in document order, which keeps a clone's list aligned with the original's.
    NodeList nl = mBurstingNode.startsWith("/")
      ? (NodeList)XPathFactory.newInstance().newXPath().evaluate(mBurstingNode, doc, XPathConstants.NODESET)
      : doc.getElementsByTagName(mBurstingNode);
    for (int i = 0; i < nl.getLength(); i++) l.add(nl.item(i));
    return l;
  }

  /**
   * Recomputes the bursting nodes on a clone, where node i matches original node i and so
   * keys.get(i); nodes with another key are removed, leaving all other content. The file is
   * recorded for deletion.
   */
  private File split(Document data, List nodes, List keys, String key, File dir) throws Exception
  {
    // The deep copy keeps the parsed data intact for the next key.
    Document copy = (Document)data.cloneNode(true);
    List copies = burstNodes(copy);
    for (int i = 0; i < copies.size(); i++)
    {
      Node n = (Node)copies.get(i);
      if (!key.equals(keys.get(i)) && n.getParentNode() != null) n.getParentNode().removeChild(n);
    }
    // createTempFile adds a unique part to the name, so many keys can be split into the same run
    // folder.
    File f = File.createTempFile("data", ".xml", dir);
    mTempFiles.add(f);
    // The transformer created without a stylesheet writes the pruned copy out as it is.
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(copy), new StreamResult(f));
    return f;
  }

  /**
   * Case is ignored; a null name matches no row, since equalsIgnoreCase(null) is false, and gives
   * pdf.
   */
  private static String[] format(String name)
  {
    for (int i = 0; i < FORMATS.length; i++)
    {
      if (FORMATS[i][0].equalsIgnoreCase(name)) return FORMATS[i];
    }
    return FORMATS[0];
  }

  private void render(Map row, File data, byte format, File out, File dir) throws Exception
  {
    String name = (String)row.get("TEMPLATE");
    LayoutTemplate layout = (LayoutTemplate)mLayouts.get(name);
    // With no TEMPLATE column and exactly one layout, that layout is used; a named template that
    // is not in the map fails the row.
    if (layout == null && (name == null || name.length() == 0) && mLayouts.size() == 1)
      layout = (LayoutTemplate)mLayouts.values().iterator().next();
    if (layout == null) throw new Exception("No layout template " + name);
    String locale = (String)row.get("LOCALE");
    String template = layout.location;
    String translation = layout.translation;
    // A template for the locale comes first, with that locale's translation (possibly null); else
    // only the translation is swapped; else the layout's own location and translation stay.
    if (locale != null && layout.getTranslatedTemplate(locale) != null)
    {
      template = layout.getTranslatedTemplate(locale);
      translation = layout.getTranslation(locale);
    }
    else if (locale != null && layout.getTranslation(locale) != null)
    {
      translation = layout.getTranslation(locale);
    }
    // Types are compared in lower case; a null type fails below as unsupported.
    String type = layout.type == null ? "" : layout.type.toLowerCase();
    InputStream tin = null;
    // The data and output streams are opened before the try so the finally closes them; the
    // template stream is opened inside a branch and kept in tin.
    InputStream din = new FileInputStream(data);
    OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
    try
    {
      // pdf layouts are filled by FormProcessor, and a false return fails the row; this branch and
      // the xsl one do not use the requested output format.
      if ("pdf".equals(type))
      {
        FormProcessor fp = new FormProcessor();
        fp.setTemplate(tin = new FileInputStream(template));
        fp.setData(din);
        fp.setOutput(os);
        fp.setConfig(mConfig);
        if (locale != null) fp.setLocale(locale);
        if (!fp.process()) throw new Exception("FormProcessor internal error.");
      }
      else if ("xsl".equals(type))
      {
        // The XSL template turns the data into the output directly.
        FOUtility.createFO(din, tin = new FileInputStream(template), os);
      }
      else if ("rtf".equals(type) || "xslfo".equals(type) || "xsl-fo".equals(type))
      {
        // An RTF layout is first converted to an XSL file in the run folder, which then replaces
        // the template path.
        if ("rtf".equals(type))
        {
          File xsl = File.createTempFile("template", ".xsl", dir);
          mTempFiles.add(xsl);
          rtfToXsl(template, translation, locale, xsl);
          template = xsl.getAbsolutePath();
        }
        FOProcessor fo = new FOProcessor();
        fo.setConfig(mConfig);
        if (locale != null) fo.setLocale(locale);
        fo.setTemplate(tin = new FileInputStream(template));
        fo.setData(din);
        fo.setOutput(os);
        // Only this branch applies the OUTPUT_FORMAT code of the row.
        fo.setOutputFormat(format);
        fo.generate();
      }
      else
      {
        throw new Exception("Layout type " + layout.type + " can not be burst");
      }
    }
    finally
    {
      // Runs on success and failure alike, so no stream stays open when rendering throws.
      if (tin != null) tin.close();
      din.close();
      os.close();
    }
  }

  /** RTF to XSL, with the XLIFF translation for the locale applied when there is one. */
  private void rtfToXsl(String rtf, String xliff, String locale, File xsl) throws Exception
  {
    InputStream in = new FileInputStream(rtf);
    try
    {
      RTFProcessor p = new RTFProcessor(in);
      p.setConfig(mConfig);
      p.setOutput(xsl.getAbsolutePath());
      // the texts carry their xliff ids only when an XLIFF is written too
      if (xliff != null && locale != null) p.setXLIFFOutput(new ByteArrayOutputStream());
      p.process();
    }
    finally
    {
      in.close();
    }
    // Without both a translation file and a locale, the XSL just written is final.
    if (xliff == null || locale == null) return;
    // A locale such as fr_FR or fr-FR gives language fr and country FR; a bare fr passes null as
    // the country.
    String[] lc = locale.split("[-_]");
    DOMParser xp = new DOMParser();
    InputStream xin = new FileInputStream(xsl);
    try
    {
      // The generated XSL is read back into a DOM so the translation can be applied to it.
      xp.parse(xin);
    }
    finally
    {
      xin.close();
    }
    DOMParser lp = new DOMParser();
    InputStream lin = new FileInputStream(xliff);
    try
    {
      lp.parse(lin);
    }
    finally
    {
      lin.close();
    }
    XMLDocument doc = xp.getDocument();
    // The translated texts are put into the XSL tree in memory; nothing is written until the tree
    // is printed back over the same file.
    XLIFFUtil.applyXLIFF(doc, lp.getDocument(), lc[0], lc.length > 1 ? lc[1] : null);
    OutputStream out = new FileOutputStream(xsl);
    try
    {
      doc.print(out);
    }
    finally
    {
      out.close();
    }
  }

  /**
   * Builds a request of the row's DELIVERY_TYPE, adds fixed properties from the document and the
   * temp folder, then every non-empty control column that names a known property, and submits it.
   */
  private DeliveryResponse deliver(Map row, File doc, String contentType) throws Exception
  {
    String type = (String)row.get("DELIVERY_TYPE");
    DeliveryRequest req = new DeliveryManager().createRequest(type);
    try
    {
      String server = (String)row.get("SERVER");
      // Without SERVER the request has no named server set.
      if (server != null && server.length() > 0) req.setServer(server);
      // The same content type and file name are added for each channel's property, so whichever
      // type the request has finds them.
      req.addProperty("SMTP_CONTENT_TYPE:String", contentType);
      req.addProperty("SMTP_CONTENT_FILENAME:String", doc.getName());
      req.addProperty("FTP_REMOTE_FILENAME:String", doc.getName());
      req.addProperty("SFTP_REMOTE_FILENAME:String", doc.getName());
      req.addProperty("WEBDAV_REMOTE_FILENAME:String", doc.getName());
      req.addProperty("CONTENT_TYPE:String", contentType);
      req.addProperty("IPP_DOCUMENT_FORMAT:String", contentType);
      req.addProperty("TEMP_DIR:String", mTempDir);
      for (Iterator it = row.entrySet().iterator(); it.hasNext(); )
      {
        Map.Entry e = (Map.Entry)it.next();
        String value = (String)e.getValue();
        // The value.length() > 0 test ends the loop at once for an empty column, so empty columns
        // add nothing.
        for (int i = 0; i < PROPERTY_KEYS.length && value.length() > 0; i++)
        {
          // Row keys are upper-case and the comparison ignores case, so a LOCAL_DESTINATION column
          // matches local_destination:String.
          if (PROPERTY_KEYS[i].substring(0, PROPERTY_KEYS[i].indexOf(':')).equalsIgnoreCase((String)e.getKey()))
            req.addProperty(PROPERTY_KEYS[i], value);
        }
      }
      // Added after the row's columns, so every sftp request carries this auth type too.
      if ("sftp".equals(type)) req.addProperty("SFTP_AUTH_TYPE:Integer", "2");
      req.setDocument(doc.getAbsolutePath());
      return req.submit();
    }
    finally
    {
      // Closed in the finally, so the request is closed whether submit returns or throws.
      req.close();
    }
  }
}
