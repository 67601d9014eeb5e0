/* Stand-in for a server that can't be had: the Discoverer web service, published as an Axis
 * java:RPC service and answering from a local folder (system property standin.disco.folder):
 *   _users.properties           user=password of the accounts the client may call with (HTTP basic
 *                               authentication, the DISCO_USERNAME/DISCO_PASSWORD settings)
 *   <connection>/               each top-level folder is a connection (key and name = folder name)
 *   <connection>/<f>/           a catalog folder
 *   <connection>/<f>/<wb>.wb/   a workbook named wb, key "f/wb"
 *   .../<wb>.wb/<ws>.xml        a worksheet named ws, key "f/wb/ws": its rows as XMLROWSET,
 *                               <ROWSET><ROW><C label="Region">East</C>...</ROW></ROWSET>
 *   .../<wb>.wb/<ws>.params     its parameters (optional), properties: parameters=Region,Year and per
 *                               parameter <name>.column (the label it filters on, default the name),
 *                               .prompt, .type, .optional, .lov, .multiValued, .default (comma list)
 * A parameter's list of values is the distinct values of its column; a query keeps the rows whose
 * column holds one of the values chosen (none chosen: every row) and hands them out fetchSize rows
 * at a time. */
package standin.disco;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_Connection;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ConnectionKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ConnectionList;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_FolderEntry;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_FolderEntryList;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_FolderEntryPath;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_FolderEntryType;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_Name;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_Parameter;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterList;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterProperty;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterSelect;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterSelectList;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterType;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterValue;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterValueList;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_Prompt;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_QueryKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_QueryOption;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_QueryResult;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_QueryStatus;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_SessionKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_UserCredential;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_Workbook;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_WorkbookKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_Worksheet;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_WorksheetKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_WorksheetList;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DiscoStandIn
{
  /** session key -> user name */
  private static final Map sSessions = Collections.synchronizedMap(new HashMap());
  /** query key -> remaining ROW elements (List of Element) */
  private static final Map sQueries = Collections.synchronizedMap(new HashMap());
  /** query key -> fetch size */
  private static final Map sFetchSizes = Collections.synchronizedMap(new HashMap());

  public Oracle_discoverer_applications_ws_model_bean_SessionKey login(
    Oracle_discoverer_applications_ws_model_bean_UserCredential credential, String options) throws AxisFault
  {
    checkCaller();
    String user = credential == null || credential.getSsoUsername() == null ? null :
      credential.getSsoUsername().getName();
    if (user == null || user.length() == 0)
      throw new AxisFault("No user given");
    String key = UUID.randomUUID().toString();
    sSessions.put(key, user);
    return new Oracle_discoverer_applications_ws_model_bean_SessionKey(key);
  }

  public void logout(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey) throws AxisFault
  {
    checkCaller();
    if (sessionKey != null)
      sSessions.remove(sessionKey.getKey());
  }

  public boolean isSessionValid(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey) throws AxisFault
  {
    checkCaller();
    return sessionKey != null && sSessions.containsKey(sessionKey.getKey());
  }

  public Oracle_discoverer_applications_ws_model_bean_ConnectionList getConnectionList(
    Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey) throws AxisFault
  {
    checkSession(sessionKey);
    File[] dirs = folder().listFiles();
    List list = new ArrayList();
    for (int i = 0; dirs != null && i < dirs.length; i++)
      if (dirs[i].isDirectory())
        list.add(new Oracle_discoverer_applications_ws_model_bean_Connection(
                   new Oracle_discoverer_applications_ws_model_bean_ConnectionKey(dirs[i].getName()),
                   new Oracle_discoverer_applications_ws_model_bean_Name(dirs[i].getName())));
    return new Oracle_discoverer_applications_ws_model_bean_ConnectionList(
      (Oracle_discoverer_applications_ws_model_bean_Connection[]) list.toArray(
        new Oracle_discoverer_applications_ws_model_bean_Connection[list.size()]));
  }

  public Oracle_discoverer_applications_ws_model_bean_FolderEntryList getFolderEntryList(
    Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
    Oracle_discoverer_applications_ws_model_bean_ConnectionKey connectionKey,
    Oracle_discoverer_applications_ws_model_bean_FolderEntryPath path) throws AxisFault
  {
    checkSession(sessionKey);
    String folderPath = path == null || path.getPath() == null ? "" : path.getPath();
    File[] children = file(connectionKey, folderPath).listFiles();
    if (children != null)
      Arrays.sort(children);
    String prefix = folderPath.length() == 0 ? "" : folderPath + "/";
    List list = new ArrayList();
    for (int i = 0; children != null && i < children.length; i++)
    {
      if (!children[i].isDirectory() || children[i].getName().startsWith("_"))
        continue;
      String name = children[i].getName();
      Oracle_discoverer_applications_ws_model_bean_FolderEntryType type;
      if (name.endsWith(".wb"))
      {
        name = name.substring(0, name.length() - 3);
        type = new Oracle_discoverer_applications_ws_model_bean_FolderEntryType("workbook",
          new Oracle_discoverer_applications_ws_model_bean_WorkbookKey(connectionKey, prefix + name));
      }
      else
        type = new Oracle_discoverer_applications_ws_model_bean_FolderEntryType("folder", null);
      list.add(new Oracle_discoverer_applications_ws_model_bean_FolderEntry(
                 new Oracle_discoverer_applications_ws_model_bean_FolderEntryPath(name),
                 new Oracle_discoverer_applications_ws_model_bean_Name(name), type));
    }
    return new Oracle_discoverer_applications_ws_model_bean_FolderEntryList(
      (Oracle_discoverer_applications_ws_model_bean_FolderEntry[]) list.toArray(
        new Oracle_discoverer_applications_ws_model_bean_FolderEntry[list.size()]));
  }

  public Oracle_discoverer_applications_ws_model_bean_Workbook getWorkbook(
    Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
    Oracle_discoverer_applications_ws_model_bean_WorkbookKey workbookKey) throws AxisFault
  {
    Oracle_discoverer_applications_ws_model_bean_Worksheet[] worksheets =
      getWorksheetList(sessionKey, workbookKey).getWorksheets();
    String key = workbookKey.getKey();
    return new Oracle_discoverer_applications_ws_model_bean_Workbook(
      new Oracle_discoverer_applications_ws_model_bean_Name(key.substring(key.lastIndexOf('/') + 1)), worksheets);
  }

  public Oracle_discoverer_applications_ws_model_bean_WorksheetList getWorksheetList(
    Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
    Oracle_discoverer_applications_ws_model_bean_WorkbookKey workbookKey) throws AxisFault
  {
    checkSession(sessionKey);
    File wb = file(workbookKey.getConnKey(), workbookKey.getKey() + ".wb");
    if (!wb.isDirectory())
      throw new AxisFault("Workbook not found: " + workbookKey.getKey());
    File[] files = wb.listFiles();
    Arrays.sort(files);
    List list = new ArrayList();
    for (int i = 0; i < files.length; i++)
    {
      String name = files[i].getName();
      if (!name.endsWith(".xml"))
        continue;
      name = name.substring(0, name.length() - 4);
      list.add(new Oracle_discoverer_applications_ws_model_bean_Worksheet(
                 new Oracle_discoverer_applications_ws_model_bean_WorksheetKey(workbookKey,
                                                                             workbookKey.getKey() + "/" + name),
                 new Oracle_discoverer_applications_ws_model_bean_Name(name)));
    }
    return new Oracle_discoverer_applications_ws_model_bean_WorksheetList(
      (Oracle_discoverer_applications_ws_model_bean_Worksheet[]) list.toArray(
        new Oracle_discoverer_applications_ws_model_bean_Worksheet[list.size()]));
  }

  public Oracle_discoverer_applications_ws_model_bean_ParameterList getParameterMetadata(
    Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
    Oracle_discoverer_applications_ws_model_bean_WorksheetKey worksheetKey) throws AxisFault
  {
    checkSession(sessionKey);
    Properties p = params(worksheetKey.getWbKey().getConnKey(), worksheetKey.getKey());
    String[] names = list(p.getProperty("parameters"));
    Oracle_discoverer_applications_ws_model_bean_Parameter[] parameters =
      new Oracle_discoverer_applications_ws_model_bean_Parameter[names.length];
    for (int i = 0; i < names.length; i++)
    {
      String n = names[i];
      Oracle_discoverer_applications_ws_model_bean_Parameter parameter =
        new Oracle_discoverer_applications_ws_model_bean_Parameter();
      // the key names the worksheet (with its connection) and the parameter
      parameter.setKey(new Oracle_discoverer_applications_ws_model_bean_ParameterKey(
                         worksheetKey.getWbKey().getConnKey().getKey() + "|" + worksheetKey.getKey() + "|" + n));
      parameter.setName(new Oracle_discoverer_applications_ws_model_bean_Name(n));
      parameter.setPrompt(new Oracle_discoverer_applications_ws_model_bean_Prompt(p.getProperty(n + ".prompt", n)));
      parameter.setType(new Oracle_discoverer_applications_ws_model_bean_ParameterType(p.getProperty(n + ".type", "string")));
      parameter.setProperty(new Oracle_discoverer_applications_ws_model_bean_ParameterProperty(
                              Boolean.valueOf(p.getProperty(n + ".optional", "true")).booleanValue(),
                              Boolean.valueOf(p.getProperty(n + ".lov", "true")).booleanValue(),
                              Boolean.valueOf(p.getProperty(n + ".multiValued", "false")).booleanValue()));
      String[] defaults = list(p.getProperty(n + ".default"));
      Oracle_discoverer_applications_ws_model_bean_ParameterValue[] values =
        new Oracle_discoverer_applications_ws_model_bean_ParameterValue[defaults.length];
      for (int j = 0; j < defaults.length; j++)
        values[j] = new Oracle_discoverer_applications_ws_model_bean_ParameterValue(defaults[j], defaults[j]);
      parameter.setValues(values);
      parameters[i] = parameter;
    }
    return new Oracle_discoverer_applications_ws_model_bean_ParameterList(parameters);
  }

  public Oracle_discoverer_applications_ws_model_bean_ParameterValueList getParameterValueList(
    Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
    Oracle_discoverer_applications_ws_model_bean_ParameterKey parameterKey, int lovLimit) throws AxisFault
  {
    checkSession(sessionKey);
    String[] key = parameterKey.getKey().split("\\|", 3);
    Oracle_discoverer_applications_ws_model_bean_ConnectionKey conn =
      new Oracle_discoverer_applications_ws_model_bean_ConnectionKey(key[0]);
    String label = params(conn, key[1]).getProperty(key[2] + ".column", key[2]);
    List values = new ArrayList();
    List rows = rows(conn, key[1]);
    for (int i = 0; i < rows.size() && (lovLimit <= 0 || values.size() < lovLimit); i++)
    {
      String value = cell((Element) rows.get(i), label);
      if (value != null && !values.contains(value))
        values.add(value);
    }
    Oracle_discoverer_applications_ws_model_bean_ParameterValue[] result =
      new Oracle_discoverer_applications_ws_model_bean_ParameterValue[values.size()];
    for (int i = 0; i < result.length; i++)
      result[i] = new Oracle_discoverer_applications_ws_model_bean_ParameterValue((String) values.get(i),
                                                                                  (String) values.get(i));
    return new Oracle_discoverer_applications_ws_model_bean_ParameterValueList(result, true);
  }

  public Oracle_discoverer_applications_ws_model_bean_QueryKey submitWorksheetQuery(
    Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
    Oracle_discoverer_applications_ws_model_bean_WorksheetKey worksheetKey,
    Oracle_discoverer_applications_ws_model_bean_ParameterSelectList parameters,
    Oracle_discoverer_applications_ws_model_bean_QueryOption queryOption) throws AxisFault
  {
    checkSession(sessionKey);
    Oracle_discoverer_applications_ws_model_bean_ConnectionKey conn = worksheetKey.getWbKey().getConnKey();
    Properties p = params(conn, worksheetKey.getKey());
    List rows = rows(conn, worksheetKey.getKey());
    Oracle_discoverer_applications_ws_model_bean_ParameterSelect[] selects =
      parameters == null || parameters.getParameterSelects() == null ?
      new Oracle_discoverer_applications_ws_model_bean_ParameterSelect[0] : parameters.getParameterSelects();
    for (int i = 0; i < selects.length; i++)
    {
      String name = selects[i].getKey().getKey().split("\\|", 3)[2];
      String label = p.getProperty(name + ".column", name);
      boolean indexed = "indexed".equalsIgnoreCase(p.getProperty(name + ".type"));
      Oracle_discoverer_applications_ws_model_bean_ParameterValue[] chosen = selects[i].getValues();
      if (chosen == null || chosen.length == 0)
        continue;
      List wanted = new ArrayList();
      for (int j = 0; j < chosen.length; j++)
        wanted.add(indexed ? chosen[j].getDescriptorKey() : chosen[j].getValue());
      for (int r = rows.size() - 1; r >= 0; r--)
        if (!wanted.contains(cell((Element) rows.get(r), label)))
          rows.remove(r);
    }
    String key = UUID.randomUUID().toString();
    sQueries.put(key, rows);
    int fetchSize = queryOption == null || queryOption.getFetchSize() <= 0 ? 250 : queryOption.getFetchSize();
    sFetchSizes.put(key, new Integer(fetchSize));
    return new Oracle_discoverer_applications_ws_model_bean_QueryKey(key);
  }

  public Oracle_discoverer_applications_ws_model_bean_QueryStatus getQueryStatus(
    Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
    Oracle_discoverer_applications_ws_model_bean_QueryKey queryKey) throws AxisFault
  {
    checkSession(sessionKey);
    return new Oracle_discoverer_applications_ws_model_bean_QueryStatus(
      sQueries.containsKey(queryKey.getKey()) ? "Results ready" : "Failed");
  }

  public Oracle_discoverer_applications_ws_model_bean_QueryResult getWorksheetData(
    Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey,
    Oracle_discoverer_applications_ws_model_bean_QueryKey queryKey) throws AxisFault
  {
    checkSession(sessionKey);
    List rows = (List) sQueries.get(queryKey.getKey());
    if (rows == null)
      throw new AxisFault("Unknown query: " + queryKey.getKey());
    int n = Math.min(rows.size(), ((Integer) sFetchSizes.get(queryKey.getKey())).intValue());
    StringBuffer data = new StringBuffer("<ROWSET>");
    try
    {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      for (int i = 0; i < n; i++)
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.transform(new DOMSource((Node) rows.remove(0)), new StreamResult(out));
        data.append(out.toString("UTF-8"));
      }
    }
    catch (Exception e)
    {
      throw new AxisFault("Cannot write the rows: " + e.getMessage(), e);
    }
    boolean finished = rows.isEmpty();
    if (finished)
    {
      sQueries.remove(queryKey.getKey());
      sFetchSizes.remove(queryKey.getKey());
    }
    return new Oracle_discoverer_applications_ws_model_bean_QueryResult(data.append("</ROWSET>").toString(),
                                                                        finished);
  }

  // ---- helpers

  /** The caller's HTTP basic authentication must match an account of _users.properties. */
  private static void checkCaller() throws AxisFault
  {
    MessageContext mc = MessageContext.getCurrentContext();
    String user = mc == null ? null : mc.getUsername();
    String password = mc == null ? null : mc.getPassword();
    Properties users = load(new File(folder(), "_users.properties"));
    if (user == null || password == null || !password.equals(users.getProperty(user)))
      throw new AxisFault("Authentication failed: invalid user name or password");
  }

  private static void checkSession(Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey)
    throws AxisFault
  {
    checkCaller();
    if (sessionKey == null || !sSessions.containsKey(sessionKey.getKey()))
      throw new AxisFault("Invalid or expired session");
  }

  private static File folder() throws AxisFault
  {
    String folder = System.getProperty("standin.disco.folder");
    if (folder == null)
      throw new AxisFault("standin.disco.folder is not set");
    return new File(folder);
  }

  /** The file at path below the connection's folder; a path leaving the folder is refused. */
  private static File file(Oracle_discoverer_applications_ws_model_bean_ConnectionKey connectionKey, String path)
    throws AxisFault
  {
    String conn = connectionKey == null ? null : connectionKey.getKey();
    String p = path.replace('\\', '/');
    if (conn == null || conn.length() == 0 || conn.indexOf('/') >= 0 || conn.indexOf('\\') >= 0 ||
        conn.equals("..") || ("/" + p + "/").indexOf("/../") >= 0)
      throw new AxisFault("Invalid path: " + conn + "/" + path);
    return new File(new File(folder(), conn), p);
  }

  /** The .params properties of the worksheet with this key ("f/wb/ws"); empty when there are none. */
  private static Properties params(Oracle_discoverer_applications_ws_model_bean_ConnectionKey conn, String key)
    throws AxisFault
  {
    File f = worksheetFile(conn, key, ".params");
    return f.isFile() ? load(f) : new Properties();
  }

  private static File worksheetFile(Oracle_discoverer_applications_ws_model_bean_ConnectionKey conn, String key,
                                    String suffix) throws AxisFault
  {
    int slash = key.lastIndexOf('/');
    return file(conn, key.substring(0, slash) + ".wb" + key.substring(slash) + suffix);
  }

  /** The ROW elements of the worksheet with this key. */
  private static List rows(Oracle_discoverer_applications_ws_model_bean_ConnectionKey conn, String key)
    throws AxisFault
  {
    File f = worksheetFile(conn, key, ".xml");
    try
    {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Document doc = dbf.newDocumentBuilder().parse(f);
      NodeList list = doc.getElementsByTagName("ROW");
      List rows = new ArrayList();
      for (int i = 0; i < list.getLength(); i++)
        rows.add(list.item(i));
      return rows;
    }
    catch (Exception e)
    {
      throw new AxisFault("Worksheet not found or unreadable: " + key);
    }
  }

  /** The text of the row's column with this label (or element name); null when it has none. */
  private static String cell(Element row, String label)
  {
    for (Node n = row.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element &&
          (label.equals(((Element) n).getAttribute("label")) || label.equals(n.getNodeName())))
        return n.getTextContent();
    return null;
  }

  private static Properties load(File f) throws AxisFault
  {
    Properties p = new Properties();
    try
    {
      InputStream in = new FileInputStream(f);
      try
      {
        p.load(in);
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      throw new AxisFault("Cannot read " + f.getName() + ": " + e.getMessage());
    }
    return p;
  }

  private static String[] list(String s)
  {
    return s == null || s.trim().length() == 0 ? new String[0] : s.trim().split("\\s*,\\s*");
  }
}
