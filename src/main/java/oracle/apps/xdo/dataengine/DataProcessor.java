package oracle.apps.xdo.dataengine;

import com.sun.java.util.collections.ArrayList;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.servlet.util.XMLUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Runs a SQL query or a data template on a JDBC connection and writes its data as UTF-8 XML.
 * <p>A query gives <code>&lt;ROWSET&gt;&lt;ROW&gt;&lt;COLUMN&gt;value&lt;/COLUMN&gt;...&lt;/ROW&gt;...&lt;/ROWSET&gt;</code>.
 * A data template
 * <pre>
 * &lt;dataTemplate name="NAME"&gt;
 *   &lt;parameters&gt;&lt;parameter name="P" defaultValue="v"/&gt;&lt;/parameters&gt;
 *   &lt;dataQuery&gt;&lt;sqlStatement name="Q"&gt;SQL&lt;/sqlStatement&gt;...&lt;/dataQuery&gt;
 *   &lt;dataStructure&gt;
 *     &lt;group name="G" source="Q"&gt;&lt;element name="E" value="COLUMN"/&gt;...&lt;group ...&gt;&lt;/group&gt;
 *   &lt;/dataStructure&gt;
 * &lt;/dataTemplate&gt;</pre>
 * gives <code>&lt;NAME&gt;&lt;LIST_G&gt;&lt;G&gt;&lt;E&gt;v&lt;/E&gt;...&lt;LIST_G2&gt;&lt;G2&gt;...&lt;/G2&gt;&lt;/LIST_G2&gt;&lt;/G&gt;...&lt;/LIST_G&gt;&lt;/NAME&gt;</code>.
 * A child group on another query runs it for each row of its parent with the parent's columns
 * bound by name: that is the link between the queries. A child group on its parent's query (or
 * with no source) takes the parent's rows, and the parent then gives one instance per distinct
 * value of its elements.
 * <p>Binds are written <code>:NAME</code> and matched with the parameters without regard to case;
 * a name with no value binds NULL and a String[] value binds as a list. Column names are written
 * as the driver returns them; a null value writes no element. Parameters are written before the
 * data unless includeParameters(false) is called.
 */
public class DataProcessor
{
  private Connection m_conn;
  private String m_sql;
  private Element m_template;
  private ArrayList m_parameters = new ArrayList();
  private Map m_values = new HashMap();
  private boolean m_includeParameters = true;
  private OutputStream m_out;
  private String m_rowTag = "ROW";
  private SimpleDateFormat m_dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

  public DataProcessor()
  {
  }

  public void setConnection(Connection conn)
  {
    m_conn = conn;
  }

  /** Sets the query to run; its binds become the parameters. */
  public void setSql(String sql)
  {
    m_sql = sql;
    m_template = null;
    m_parameters = new ArrayList();
    List parts = splitBinds(sql);
    HashMap seen = new HashMap();
    for (int i = 1; i < parts.size(); i += 2)
    {
      String name = (String) parts.get(i);
      if (seen.put(name.toUpperCase(), name) == null)
        m_parameters.add(new Parameter(name, null));
    }
  }

  /** Reads the data template; its declared parameters, with their default values, become the parameters. */
  public void setDataTemplate(InputStream in) throws XDOException
  {
    try
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      m_template = f.newDocumentBuilder().parse(in).getDocumentElement();
    }
    catch (Exception e)
    {
      throw new XDOException(e);
    }
    m_sql = null;
    m_parameters = new ArrayList();
    Element params = child(m_template, "parameters");
    if (params != null)
    {
      List list = children(params, "parameter");
      for (int i = 0; i < list.size(); i++)
      {
        Element p = (Element) list.get(i);
        m_parameters.add(new Parameter(p.getAttribute("name"),
                                       p.hasAttribute("defaultValue") ? p.getAttribute("defaultValue") : null));
      }
    }
  }

  /** The parameters, in order: the distinct binds of the query or those the data template declares. */
  public ArrayList getParameters()
  {
    return m_parameters;
  }

  /** Takes the value of each Parameter in the list. */
  public void setParameters(List parameters)
  {
    for (int i = 0; i < parameters.size(); i++)
    {
      Parameter p = (Parameter) parameters.get(i);
      m_values.put(p.getName().toUpperCase(), p.getValue());
    }
  }

  /** Takes the values of a map of parameter name to value. */
  public void setParameters(Map parameters)
  {
    Iterator it = parameters.entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry e = (Map.Entry) it.next();
      m_values.put(e.getKey().toString().toUpperCase(), e.getValue());
    }
  }

  public void includeParameters(boolean include)
  {
    m_includeParameters = include;
  }

  /** The XML goes here; the stream is flushed, not closed. */
  public void setOutput(OutputStream out)
  {
    m_out = out;
  }

  /** Name of the row element of a query's data. */
  public void setRowTag(String rowTag)
  {
    m_rowTag = rowTag;
  }

  public void processData() throws XDOException
  {
    if (m_conn == null)
      throw new XDOException("No database connection");
    if (m_sql == null && m_template == null)
      throw new XDOException("No SQL query or data template");
    try
    {
      Writer w = new BufferedWriter(new OutputStreamWriter(m_out, "UTF-8"));
      w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      if (m_template == null)
      {
        w.write("<ROWSET>\n");
        writeParameters(w);
        PreparedStatement ps = prepare(m_sql, new TreeMap(String.CASE_INSENSITIVE_ORDER));
        try
        {
          ResultSet rs = ps.executeQuery();
          String[] names = names(rs.getMetaData());
          while (rs.next())
          {
            w.write("<" + m_rowTag + ">\n");
            for (int i = 0; i < names.length; i++)
              writeElement(w, names[i], value(rs, i + 1));
            w.write("</" + m_rowTag + ">\n");
          }
        }
        finally
        {
          ps.close();
        }
        w.write("</ROWSET>\n");
      }
      else
      {
        String root = XMLUtils.escapeElementName(m_template.getAttribute("name"));
        w.write("<" + root + ">\n");
        writeParameters(w);
        Element structure = child(m_template, "dataStructure");
        List groups = structure == null ? new java.util.ArrayList() : children(structure, "group");
        for (int i = 0; i < groups.size(); i++)
          writeGroup(w, (Element) groups.get(i), null, null, new TreeMap(String.CASE_INSENSITIVE_ORDER));
        w.write("</" + root + ">\n");
      }
      w.flush();
    }
    catch (XDOException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new XDOException(e);
    }
  }

  /**
   * Writes an RTF layout showing all the data: a table per group (per query's rows), whose row
   * repeats; a group with groups inside repeats its table and theirs. A query's columns are found
   * by running it once with NULL binds; a data template's come from its dataStructure alone.
   */
  public void writeDefaultLayout(OutputStream out) throws XDOException
  {
    StringBuffer rtf = new StringBuffer("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\f0\\fs20\n");
    try
    {
      if (m_template == null)
      {
        PreparedStatement ps = prepare(m_sql, new TreeMap(String.CASE_INSENSITIVE_ORDER));
        try
        {
          ps.setMaxRows(1);
          ResultSet rs = ps.executeQuery();
          layoutTable(rtf, m_rowTag, names(rs.getMetaData()), true);
        }
        finally
        {
          ps.close();
        }
      }
      else
      {
        rtfPara(rtf, "\\b\\fs28 ", m_template.getAttribute("name"));
        Element structure = child(m_template, "dataStructure");
        if (structure != null)
          layoutGroups(rtf, structure);
      }
      rtf.append("\\pard\\par\n}\n");
      out.write(rtf.toString().getBytes("US-ASCII"));
      out.flush();
    }
    catch (Exception e)
    {
      throw new XDOException(e);
    }
  }

  private void layoutGroups(StringBuffer rtf, Element parent)
  {
    List groups = children(parent, "group");
    for (int i = 0; i < groups.size(); i++)
    {
      Element g = (Element) groups.get(i);
      String name = XMLUtils.escapeElementName(g.getAttribute("name"));
      List elements = children(g, "element");
      String[] cols = new String[elements.size()];
      for (int j = 0; j < cols.length; j++)
        cols[j] = XMLUtils.escapeElementName(((Element) elements.get(j)).getAttribute("name"));
      String path = "LIST_" + name + "/" + name;
      if (children(g, "group").isEmpty())
        layoutTable(rtf, path, cols, true);
      else
      {
        rtfPara(rtf, "", "<?for-each:" + path + "?>");
        layoutTable(rtf, null, cols, false);
        layoutGroups(rtf, g);
        rtfPara(rtf, "", "<?end for-each?>");
      }
    }
  }

  /** A header row and a row of the values; with repeat the value row loops over path. */
  private void layoutTable(StringBuffer rtf, String path, String[] cols, boolean repeat)
  {
    if (cols.length == 0)
      return;
    StringBuffer def = new StringBuffer("\\trowd");
    for (int i = 0; i < cols.length; i++)
      def.append("\\cellx").append(9000 * (i + 1) / cols.length);
    rtf.append(def).append('\n');
    for (int i = 0; i < cols.length; i++)
    {
      rtf.append("\\pard\\intbl\\b ");
      rtfText(rtf, cols[i]);
      rtf.append("\\b0\\cell\n");
    }
    rtf.append("\\row\n").append(def).append('\n');
    for (int i = 0; i < cols.length; i++)
    {
      rtf.append("\\pard\\intbl ");
      String text = "<?" + cols[i] + "?>";
      if (repeat && i == 0)
        text = "<?for-each:" + path + "?>" + text;
      if (repeat && i == cols.length - 1)
        text = text + "<?end for-each?>";
      rtfText(rtf, text);
      rtf.append("\\cell\n");
    }
    rtf.append("\\row\n\\pard\\par\n");
  }

  private static void rtfPara(StringBuffer rtf, String format, String text)
  {
    rtf.append("{\\pard").append(format.length() == 0 ? " " : format);
    rtfText(rtf, text);
    rtf.append("\\par}\n");
  }

  private static void rtfText(StringBuffer rtf, String s)
  {
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '\\' || c == '{' || c == '}')
        rtf.append('\\').append(c);
      else if (c > 127)
        rtf.append("\\u").append((int) (short) c).append('?');
      else
        rtf.append(c);
    }
  }

  /**
   * Writes one group of the data template for the rows given (those of the parent instance), or for
   * the rows of its own query bound to context when it draws on another query than its parent.
   */
  private void writeGroup(Writer w, Element group, String parentSource, List parentRows, Map context)
    throws Exception
  {
    String name = XMLUtils.escapeElementName(group.getAttribute("name"));
    String source = group.hasAttribute("source") ? group.getAttribute("source") : parentSource;
    if (source == null)
      throw new XDOException("Group " + name + " has no source query");
    List rows = parentRows;
    if (!source.equals(parentSource))
      rows = query(sqlStatement(source), context);

    List elements = children(group, "element");
    boolean breaks = false;
    List childGroups = children(group, "group");
    for (int i = 0; i < childGroups.size(); i++)
    {
      Element c = (Element) childGroups.get(i);
      if (!c.hasAttribute("source") || source.equals(c.getAttribute("source")))
        breaks = true;
    }
    // Instances: one per row, or, when a child group shares this query, one per distinct value of
    // this group's elements, holding the rows that have it.
    LinkedHashMap instances = new LinkedHashMap();
    for (int r = 0; r < rows.size(); r++)
    {
      Map row = (Map) rows.get(r);
      Object key = new Integer(r);
      if (breaks)
      {
        java.util.ArrayList values = new java.util.ArrayList();
        for (int i = 0; i < elements.size(); i++)
          values.add(row.get(column((Element) elements.get(i))));
        key = values;
      }
      List in = (List) instances.get(key);
      if (in == null)
        instances.put(key, in = new java.util.ArrayList());
      in.add(row);
    }

    w.write("<LIST_" + name + ">\n");
    Iterator it = instances.values().iterator();
    while (it.hasNext())
    {
      List in = (List) it.next();
      Map row = (Map) in.get(0);
      TreeMap inner = new TreeMap(String.CASE_INSENSITIVE_ORDER);
      inner.putAll(context);
      inner.putAll(row);
      w.write("<" + name + ">\n");
      for (Node n = group.getFirstChild(); n != null; n = n.getNextSibling())
      {
        if (isElement(n, "element"))
          writeElement(w, ((Element) n).getAttribute("name"), row.get(column((Element) n)));
        else if (isElement(n, "group"))
          writeGroup(w, (Element) n, source, in, inner);
      }
      w.write("</" + name + ">\n");
    }
    w.write("</LIST_" + name + ">\n");
  }

  private static String column(Element element)
  {
    return element.hasAttribute("value") ? element.getAttribute("value") : element.getAttribute("name");
  }

  private String sqlStatement(String name) throws XDOException
  {
    Element dataQuery = child(m_template, "dataQuery");
    List list = dataQuery == null ? new java.util.ArrayList() : children(dataQuery, "sqlStatement");
    for (int i = 0; i < list.size(); i++)
    {
      Element s = (Element) list.get(i);
      if (name.equals(s.getAttribute("name")))
        return s.getTextContent();
    }
    throw new XDOException("No sqlStatement named " + name);
  }

  /** The rows of sql, each a map of column to value in which case does not count. */
  private List query(String sql, Map context) throws Exception
  {
    List rows = new java.util.ArrayList();
    PreparedStatement ps = prepare(sql, context);
    try
    {
      ResultSet rs = ps.executeQuery();
      String[] names = names(rs.getMetaData());
      while (rs.next())
      {
        TreeMap row = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < names.length; i++)
          row.put(names[i], value(rs, i + 1));
        rows.add(row);
      }
    }
    finally
    {
      ps.close();
    }
    return rows;
  }

  /**
   * Prepares sql with its binds turned into '?': a name is bound from the context (the columns of
   * the parent rows) or else from the parameters. On PostgreSQL a String binds with no type, so
   * that the server takes the type the query needs, as it does for a literal.
   */
  private PreparedStatement prepare(String sql, Map context) throws Exception
  {
    List parts = splitBinds(sql);
    StringBuffer text = new StringBuffer();
    java.util.ArrayList values = new java.util.ArrayList();
    for (int i = 0; i < parts.size(); i++)
    {
      if (i % 2 == 0)
      {
        text.append(parts.get(i));
        continue;
      }
      String name = (String) parts.get(i);
      Object v = context.containsKey(name) ? context.get(name) : parameterValue(name);
      if (v instanceof Object[] && ((Object[]) v).length > 0)
      {
        Object[] list = (Object[]) v;
        for (int j = 0; j < list.length; j++)
        {
          text.append(j == 0 ? "?" : ",?");
          values.add(list[j]);
        }
      }
      else
      {
        text.append('?');
        values.add(v instanceof Object[] ? null : v);
      }
    }
    boolean postgres = "PostgreSQL".equalsIgnoreCase(m_conn.getMetaData().getDatabaseProductName());
    PreparedStatement ps = m_conn.prepareStatement(text.toString());
    for (int i = 0; i < values.size(); i++)
    {
      Object v = values.get(i);
      if (v == null)
        ps.setNull(i + 1, Types.NULL);
      else if (v instanceof String && postgres)
        ps.setObject(i + 1, v, Types.OTHER);
      else if (v instanceof java.util.Date && !(v instanceof java.sql.Date || v instanceof Timestamp))
        ps.setTimestamp(i + 1, new Timestamp(((java.util.Date) v).getTime()));
      else
        ps.setObject(i + 1, v);
    }
    return ps;
  }

  private Object parameterValue(String name)
  {
    String key = name.toUpperCase();
    if (m_values.containsKey(key))
      return m_values.get(key);
    for (int i = 0; i < m_parameters.size(); i++)
    {
      Parameter p = (Parameter) m_parameters.get(i);
      if (p.getName().equalsIgnoreCase(name))
        return p.getValue();
    }
    return null;
  }

  /**
   * Splits sql into text and bind names, alternately (text, name, text, ...). Quoted text,
   * comments, "::" and ":=" hold no binds.
   */
  private static List splitBinds(String sql)
  {
    List parts = new java.util.ArrayList();
    StringBuffer text = new StringBuffer();
    int n = sql.length();
    for (int i = 0; i < n; i++)
    {
      char c = sql.charAt(i);
      char next = i + 1 < n ? sql.charAt(i + 1) : '\0';
      int end = -1;
      if (c == '\'' || c == '"')
        end = sql.indexOf(c, i + 1);
      else if (c == '-' && next == '-')
        end = sql.indexOf('\n', i);
      else if (c == '/' && next == '*')
        end = sql.indexOf("*/", i + 2) + 1;
      else if (c == ':' && (next == ':' || next == '='))
        end = i + 1;
      else if (c == ':' && Character.isJavaIdentifierStart(next))
      {
        int j = i + 1;
        while (j < n && (Character.isJavaIdentifierPart(sql.charAt(j)) || sql.charAt(j) == '#'))
          j++;
        parts.add(text.toString());
        parts.add(sql.substring(i + 1, j));
        text.setLength(0);
        i = j - 1;
        continue;
      }
      else
      {
        text.append(c);
        continue;
      }
      if (end <= 0)
        end = n - 1;
      text.append(sql, i, end + 1);
      i = end;
    }
    parts.add(text.toString());
    return parts;
  }

  private void writeParameters(Writer w) throws Exception
  {
    if (!m_includeParameters)
      return;
    for (int i = 0; i < m_parameters.size(); i++)
    {
      String name = ((Parameter) m_parameters.get(i)).getName();
      Object v = parameterValue(name);
      Object[] list = v instanceof Object[] ? (Object[]) v : new Object[] { v };
      for (int j = 0; j < list.length; j++)
        writeElement(w, name, list[j]);
    }
  }

  private void writeElement(Writer w, String name, Object value) throws Exception
  {
    if (value == null)
      return;
    String tag = XMLUtils.escapeElementName(name);
    String text;
    if (value instanceof BigDecimal)
      text = ((BigDecimal) value).toPlainString();
    else if (value instanceof java.util.Date && !(value instanceof java.sql.Time))
      text = m_dateFormat.format((java.util.Date) value);
    else
      text = value.toString();
    w.write("<" + tag + ">" + XMLUtils.escapeXML(text) + "</" + tag + ">\n");
  }

  /** A column's value: CLOB as text, binary values left out, any other as the driver gives it. */
  private static Object value(ResultSet rs, int i) throws Exception
  {
    Object v = rs.getObject(i);
    if (v instanceof Clob)
    {
      Reader r = ((Clob) v).getCharacterStream();
      StringBuffer sb = new StringBuffer();
      char[] buf = new char[4096];
      for (int k; (k = r.read(buf)) > 0; )
        sb.append(buf, 0, k);
      r.close();
      return sb.toString();
    }
    return v instanceof byte[] ? null : v;
  }

  private static String[] names(ResultSetMetaData md) throws Exception
  {
    String[] names = new String[md.getColumnCount()];
    for (int i = 0; i < names.length; i++)
      names[i] = md.getColumnLabel(i + 1);
    return names;
  }

  private static boolean isElement(Node n, String name)
  {
    if (n.getNodeType() != Node.ELEMENT_NODE)
      return false;
    String local = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    return local.equals(name);
  }

  private static List children(Element parent, String name)
  {
    List list = new java.util.ArrayList();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (isElement(n, name))
        list.add(n);
    return list;
  }

  private static Element child(Element parent, String name)
  {
    List list = children(parent, name);
    return list.isEmpty() ? null : (Element) list.get(0);
  }
}
