/* Stand-in for a server that can't be had: the analytics presentation server's SOAP services
 * (session, web catalog, xml view), published as one Axis java:RPC service and answering from a
 * local folder (system property standin.saw.folder):
 *   _users.properties          user=password of the accounts that may log on or impersonate
 *   <catalog path>/            a catalog folder, e.g. shared/Sales/
 *   <catalog path>.xml         a request (the report XML the catalog holds), e.g. shared/Sales/Revenue.xml
 *   _data/<subjectArea>.csv    the rows of a subject area; the header line names each column by formula
 * getResults answers in the "SAWRowset.both" form read by SawRowSetDataHandler/SawTableDataHandler:
 *   <rowset xmlns="urn:saw:rowset"><schema><column name="Column0" formula="..." heading="..."/>...</schema>
 *   <Row><Column0>...</Column0>...</Row>...</rowset>
 * with the request's columns in criteria order (ColumnN from columnID "cN", else the position) and
 * the rows its filter keeps (and/or of equal, notEqual, in, notIn, less, greater, lessOrEqual,
 * greaterOrEqual, between on a column; other conditions and dashboard filter expressions keep every
 * row). The service parameter sawVersion=v4 makes logonex/impersonateex answer an AuthResult. */
package standin.saw;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.apps.xdo.service.report.saw.soap.v3.CatalogObject;
import oracle.apps.xdo.service.report.saw.soap.v3.GetSubItemsParams;
import oracle.apps.xdo.service.report.saw.soap.v3.ItemInfo;
import oracle.apps.xdo.service.report.saw.soap.v3.ItemInfoType;
import oracle.apps.xdo.service.report.saw.soap.v3.ReportParams;
import oracle.apps.xdo.service.report.saw.soap.v3.ReportRef;
import oracle.apps.xdo.service.report.saw.soap.v3.SAWSessionParameters;
import oracle.apps.xdo.service.report.saw.soap.v4.AuthResult;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Keeps sessions in one static map shared by every instance: logon and impersonate fill it, and
 * each catalog and xml view call checks it before reading the folder. Sessions here never expire,
 * unlike those of the real server, which drops idle sessions.
 */
public class SawStandIn
{
  static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

  /** session id -> user name */
  private static final Map sSessions = Collections.synchronizedMap(new HashMap());

  // ---- session service

  public String logon(String name, String password) throws AxisFault
  {
    checkPassword(name, password);
    return newSession(name);
  }

  /**
   * The session parameters are ignored here, while the real service applies them to the new
   * session.
   */
  public Object logonex(String name, String password, SAWSessionParameters sessionparams) throws AxisFault
  {
    return authResult(logon(name, password));
  }

  public void logoff(String sessionID)
  {
    if (sessionID != null)
      sSessions.remove(sessionID);
  }

  public void keepAlive(String[] sessionID)
  {
  }

  public String getCurUser(String sessionID) throws AxisFault
  {
    return user(sessionID);
  }

  public String impersonate(String name, String password, String impersonateID) throws AxisFault
  {
    // Only the caller's password is checked here; the impersonated name need not be an account,
    // and no impersonation privilege is required, unlike the real server.
    checkPassword(name, password);
    return newSession(impersonateID);
  }

  public Object impersonateex(String name, String password, String impersonateID,
                              SAWSessionParameters sessionparams) throws AxisFault
  {
    return authResult(impersonate(name, password, impersonateID));
  }

  // ---- web catalog service

  public ItemInfo getItemInfo(String path, boolean resolveLinks, String sessionID) throws AxisFault
  {
    user(sessionID);
    File dir = file(path);
    if (dir.isDirectory())
      return itemInfo(path, dir, ItemInfoType.Folder);
    File request = file(path + ".xml");
    return itemInfo(path, request, request.isFile() ? ItemInfoType.Object : ItemInfoType.Missing);
  }

  public ItemInfo[] getSubItems(String path, String mask, boolean resolveLinks,
                                GetSubItemsParams options, String sessionID) throws AxisFault
  {
    // The mask and options are ignored here, while the real service filters by the mask. Every
    // child folder and request is listed, except names starting with an underscore.
    user(sessionID);
    File[] children = file(path).listFiles();
    if (children != null)
      java.util.Arrays.sort(children);
    List items = new ArrayList();
    String parent = path.endsWith("/") ? path : path + "/";
    for (int i = 0; children != null && i < children.length; i++)
    {
      String name = children[i].getName();
      if (name.startsWith("_"))
        continue;
      if (children[i].isDirectory())
        items.add(itemInfo(parent + name, children[i], ItemInfoType.Folder));
      else if (name.endsWith(".xml"))
        items.add(itemInfo(parent + name.substring(0, name.length() - 4), children[i], ItemInfoType.Object));
    }
    return (ItemInfo[]) items.toArray(new ItemInfo[items.size()]);
  }

  public CatalogObject readObject(String path, boolean returnXmlString, String sessionID) throws AxisFault
  {
    user(sessionID);
    File request = file(path + ".xml");
    if (!request.isFile())
      throw new AxisFault("Path not found: " + path);
    CatalogObject object = new CatalogObject();
    object.setCatalogObject(read(request));
    return object;
  }

  // ---- xml view service

  public String getResults(ReportRef report, String outputFormat, boolean encodeInString,
                           ReportParams reportParams, String sessionID) throws AxisFault
  {
    // The reportParams and encodeInString arguments are ignored here, so filters or variables
    // passed with the call do not change the rows, unlike the real service.
    user(sessionID);
    if (!"SAWRowset.both".equals(outputFormat))
      throw new AxisFault("Unsupported output format: " + outputFormat);
    String xml = report.getReportXml() != null ? report.getReportXml() :
      readObject(report.getReportPath(), true, sessionID).getCatalogObject();
    try
    {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
      Element criteria = (Element) doc.getElementsByTagNameNS("*", "criteria").item(0);
      if (criteria == null)
        throw new AxisFault("The request has no criteria");
      List table = readCsv(file("/_data/" + criteria.getAttribute("subjectArea") + ".csv"));
      List header = (List) table.get(0);
      Element filter = (Element) doc.getElementsByTagNameNS("*", "filter").item(0);
      Element condition = filter == null ? null : firstChild(filter);

      StringBuffer out = new StringBuffer("<rowset xmlns=\"urn:saw:rowset\"><schema>");
      List columns = new ArrayList();  // index into the csv row, -1 for none
      List ids = new ArrayList();
      org.w3c.dom.NodeList cols = criteria.getElementsByTagNameNS("*", "column");
      for (int i = 0; i < cols.getLength(); i++)
      {
        Element col = (Element) cols.item(i);
        String formula = col.getAttribute("formula").trim();
        String columnID = col.getAttribute("columnID");
        String id = "Column" + (columnID.startsWith("c") ? columnID.substring(1) : String.valueOf(i));
        columns.add(new Integer(header.indexOf(formula)));
        ids.add(id);
        out.append("<column name=\"").append(id).append("\" formula=\"").append(escape(formula))
           .append("\" heading=\"").append(escape(formula.substring(formula.lastIndexOf('.') + 1).replace("\"", "")))
           .append("\"/>");
      }
      out.append("</schema>");
      for (int r = 1; r < table.size(); r++)
      {
        List row = (List) table.get(r);
        if (condition != null && !keeps(condition, header, row))
          continue;
        out.append("<Row>");
        for (int c = 0; c < ids.size(); c++)
        {
          int index = ((Integer) columns.get(c)).intValue();
          String value = index >= 0 && index < row.size() ? (String) row.get(index) : "";
          out.append('<').append(ids.get(c)).append('>').append(escape(value))
             .append("</").append(ids.get(c)).append('>');
        }
        out.append("</Row>");
      }
      return out.append("</rowset>").toString();
    }
    catch (AxisFault f)
    {
      throw f;
    }
    catch (Exception e)
    {
      throw new AxisFault("Cannot run the request: " + e.getMessage(), e);
    }
  }

  /** Whether the row meets the filter condition (a sawx:expr element). */
  private static boolean keeps(Element expr, List header, List row)
  {
    String type = expr.getAttributeNS(XSI_NS, "type");
    String op = expr.getAttribute("op");
    List args = new ArrayList();
    for (Node n = expr.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element)
        args.add(n);
    if (type.endsWith("logical"))
    {
      boolean and = !"or".equals(op);
      for (int i = 0; i < args.size(); i++)
        if (keeps((Element) args.get(i), header, row) != and)
          return !and;
      return and;
    }
    if (args.isEmpty() || !((Element) args.get(0)).getAttributeNS(XSI_NS, "type").endsWith("sqlExpression"))
      return true;
    int index = header.indexOf(((Element) args.get(0)).getTextContent().trim());
    if (index < 0 || index >= row.size())
      return true;
    String value = (String) row.get(index);
    List literals = new ArrayList();
    for (int i = 1; i < args.size(); i++)
      literals.add(((Element) args.get(i)).getTextContent());
    if (op.equals("equal") || op.equals("in"))
      return literals.contains(value);
    if (op.equals("notEqual") || op.equals("notIn"))
      return !literals.contains(value);
    if (literals.isEmpty())
      return true;
    int low = compare(value, (String) literals.get(0));
    if (op.equals("less"))
      return low < 0;
    if (op.equals("greater"))
      return low > 0;
    if (op.equals("lessOrEqual"))
      return low <= 0;
    if (op.equals("greaterOrEqual"))
      return low >= 0;
    if (op.equals("between") && literals.size() > 1)
      return low >= 0 && compare(value, (String) literals.get(1)) <= 0;
    return true;
  }

  /** Numbers compare as numbers, anything else as text. */
  private static int compare(String a, String b)
  {
    try
    {
      return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
    }
    catch (NumberFormatException e)
    {
      return a.compareTo(b);
    }
  }

  private static Element firstChild(Element parent)
  {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element)
        return (Element) n;
    return null;
  }

  // ---- helpers

  private static Object authResult(String sessionID)
  {
    MessageContext mc = MessageContext.getCurrentContext();
    if (mc == null || mc.getService() == null || !"v4".equals(mc.getService().getOption("sawVersion")))
      return sessionID;
    AuthResult result = new AuthResult();
    result.setSessionID(sessionID);
    return result;
  }

  private static String newSession(String user)
  {
    String id = UUID.randomUUID().toString();
    sSessions.put(id, user);
    return id;
  }

  private static String user(String sessionID) throws AxisFault
  {
    String user = sessionID == null ? null : (String) sSessions.get(sessionID);
    if (user == null)
      throw new AxisFault("Invalid session ID or session expired: " + sessionID);
    return user;
  }

  private static void checkPassword(String name, String password) throws AxisFault
  {
    Properties users = new Properties();
    try
    {
      FileInputStream in = new FileInputStream(file("/_users.properties"));
      try
      {
        users.load(in);
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      throw new AxisFault("Cannot read the accounts: " + e.getMessage());
    }
    if (name == null || password == null || !password.equals(users.getProperty(name)))
      throw new AxisFault("Authentication failed: invalid user name or password");
  }

  /** The file of a catalog path under the folder; a path leaving the folder is refused. */
  private static File file(String path) throws AxisFault
  {
    String folder = System.getProperty("standin.saw.folder");
    if (folder == null)
      throw new AxisFault("standin.saw.folder is not set");
    String p = path == null ? "" : path.replace('\\', '/');
    if (("/" + p + "/").indexOf("/../") >= 0)
      throw new AxisFault("Invalid path: " + path);
    return new File(folder, p);
  }

  private static ItemInfo itemInfo(String path, File file, ItemInfoType type)
  {
    ItemInfo info = new ItemInfo();
    info.setPath(path);
    info.setType(type);
    info.setCaption(path.substring(path.lastIndexOf('/') + 1));
    info.setAttributes(0);
    Calendar time = Calendar.getInstance();
    time.setTimeInMillis(file.lastModified());
    info.setCreated(time);
    info.setLastModified(time);
    info.setAccessed(time);
    info.setSignature(type == ItemInfoType.Object ? "queryitem1" : null);
    return info;
  }

  private static String read(File f) throws AxisFault
  {
    try
    {
      return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
    }
    catch (IOException e)
    {
      throw new AxisFault("Cannot read " + f.getName() + ": " + e.getMessage());
    }
  }

  /** Reads a CSV file (quoted fields may hold commas, doubled quotes and line breaks). */
  static List readCsv(File f) throws IOException
  {
    List rows = new ArrayList();
    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
    try
    {
      List row = new ArrayList();
      StringBuffer field = new StringBuffer();
      boolean quoted = false;
      int c;
      while ((c = in.read()) != -1)
      {
        if (quoted)
        {
          if (c == '"')
          {
            in.mark(1);
            if (in.read() == '"')
              field.append('"');
            else
            {
              in.reset();
              quoted = false;
            }
          }
          else
            field.append((char) c);
        }
        else if (c == '"')
          quoted = true;
        else if (c == ',')
        {
          row.add(field.toString());
          field.setLength(0);
        }
        else if (c == '\n')
        {
          row.add(field.toString());
          field.setLength(0);
          rows.add(row);
          row = new ArrayList();
        }
        else if (c != '\r')
          field.append((char) c);
      }
      if (field.length() > 0 || !row.isEmpty())
      {
        row.add(field.toString());
        rows.add(row);
      }
    }
    finally
    {
      in.close();
    }
    return rows;
  }

  private static String escape(String s)
  {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
