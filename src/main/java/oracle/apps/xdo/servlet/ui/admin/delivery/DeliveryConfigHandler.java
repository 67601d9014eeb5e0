/*
 * Keeps the delivery configuration as an XML DOM that is parsed again from the config provider on
 * every call. For each change, the whole document is edited and written back. Read methods parse
 * without taking LOCK, while every write method holds it from its read to its write. Servers are
 * matched by their name attribute anywhere in the document and turned into ServerData, whose
 * properties are the text of the server's child elements. decryptPassword works only on the stream
 * it is given and never touches the stored file.
 */
package oracle.apps.xdo.servlet.ui.admin.delivery;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.ui.admin.AdminException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes Admin/Delivery/xdodelivery.cfg, the file that delivery.DeliveryConfigReader
 * loads:
 * <pre>
 * &lt;config&gt;
 *   &lt;properties&gt;&lt;property name="ds-ca-cert-file"&gt;path&lt;/property&gt;&lt;/properties&gt;
 *   &lt;servers&gt;&lt;server name="N" type="smtp_email" default="true"&gt;&lt;host&gt;h&lt;/host&gt;...&lt;/server&gt;&lt;/servers&gt;
 * &lt;/config&gt;
 * </pre>
 * A server's children are its admin properties (host, port, username, encrypted-password, ...).
 * Changes are read, edited and written back one at a time within this process.
 */
public class DeliveryConfigHandler
{
  /**
   * Held by each method that changes the file, around the whole read, edit and write.
   */
  private static final Object LOCK = new Object();

  /**
   * Returns the servers of one type, sorted by ServerData's own ordering. It also stores the same
   * Vector in the session under _xdo_delivery_all_servers.
   */
  public static Vector getAllServers(HttpSession session, String type, String contextPath,
                                     boolean flag) throws IOException
  {
    Vector v = new Vector();
    NodeList nl = read().getElementsByTagName("server");
    for (int i = 0; i < nl.getLength(); i++)
    {
      Element e = (Element)nl.item(i);
      if (e.getAttribute("type").equals(type)) v.add(toServer(e, contextPath));
    }
    Collections.sort(v);
    session.setAttribute("_xdo_delivery_all_servers", v);
    return v;
  }

  public static ServerData getCurrentServer(HttpSession session, String type, String contextPath,
                                            String name) throws IOException
  {
    Element e = find(read(), name);
    // A server found by name but of a different type is reported as missing.
    if (e == null || !e.getAttribute("type").equals(type))
      throw new IOException("No delivery server named " + name);
    return toServer(e, contextPath);
  }

  private static ServerData toServer(Element e, String contextPath)
  {
    Properties p = new Properties();
    // Only element children become properties, and text or comment nodes are skipped. For example,
    // <host>h</host><port>25</port> gives host=h and port=25; if a child name repeats, the later
    // one wins.
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
    {
      if (c.getNodeType() == Node.ELEMENT_NODE) p.setProperty(c.getNodeName(), c.getTextContent());
    }
    // A server is the default only when its default attribute is exactly "true".
    return new ServerData(e.getAttribute("name"), e.getAttribute("type"),
                          "true".equals(e.getAttribute("default")), p, contextPath);
  }

  /**
   * CREATE adds the server under getNewServerName(); the first server of a type becomes its
   * default. UPDATE replaces the properties of the server named getName().
   */
  public static void writeServer(ServerData server, String mode) throws AdminException
  {
    synchronized (LOCK)
    {
      try
      {
        Document doc = read();
        Element e;
        if ("CREATE".equals(mode))
        {
          String name = server.getNewServerName();
          // find searches servers of every type, so a name must be unique across all types.
          if (find(doc, name) != null)
            throw new AdminException("DUPLICATE_DELIVERY_SERVER_EXCEPTION",
                                     "A server with the name {0} already exists. Please enter another name.",
                                     AdminException.TYPE_ERROR, new String[] {name});
          boolean first = true;
          NodeList nl = doc.getElementsByTagName("server");
          for (int i = 0; i < nl.getLength(); i++)
            first &= !((Element)nl.item(i)).getAttribute("type").equals(server.getType());
          e = doc.createElement("server");
          e.setAttribute("name", name);
          e.setAttribute("type", server.getType());
          e.setAttribute("default", String.valueOf(first));
          child(doc, "servers").appendChild(e);
          // The chosen name and default flag are copied back onto the caller's ServerData.
          server.setName(name);
          server.setIsDefault(first);
        }
        else
        {
          e = find(doc, server.getName());
          if (e == null) throw new IOException("No delivery server named " + server.getName());
          while (e.getFirstChild() != null) e.removeChild(e.getFirstChild());
        }
        Properties p = server.getServerProps();
        for (Enumeration en = p.propertyNames(); en.hasMoreElements(); )
        {
          String key = (String)en.nextElement();
          // Each property key becomes an element name, so keys must be legal XML names or
          // createElement throws a DOMException.
          Element c = doc.createElement(key);
          c.setTextContent(p.getProperty(key));
          e.appendChild(c);
        }
        // The document is written only after every edit, so a failure before this point leaves the
        // file unchanged.
        write(doc);
      }
      catch (IOException ex)
      {
        // I/O failures reach the caller as an AdminException whose {0} argument is the original
        // message.
        throw new AdminException("DELIVERY_CONFIG_WRITE_EXCEPTION",
                                 "Could not save the delivery configuration: {0}", AdminException.TYPE_ERROR,
                                 new String[] {ex.getMessage()});
      }
    }
  }

  public static void setDefaultServer(String name, String type) throws IOException
  {
    synchronized (LOCK)
    {
      Document doc = read();
      NodeList nl = doc.getElementsByTagName("server");
      for (int i = 0; i < nl.getLength(); i++)
      {
        Element e = (Element)nl.item(i);
        if (e.getAttribute("type").equals(type))
          e.setAttribute("default", String.valueOf(e.getAttribute("name").equals(name)));
      }
      write(doc);
    }
  }

  public static void deleteServer(String name) throws IOException
  {
    synchronized (LOCK)
    {
      Document doc = read();
      Element e = find(doc, name);
      // An unknown name writes nothing.
      if (e != null)
      {
        e.getParentNode().removeChild(e);
        write(doc);
      }
    }
  }

  public static Properties getProperties() throws IOException
  {
    Properties p = new Properties();
    // Every property element in the document is collected, and a name that repeats keeps its last
    // value.
    NodeList nl = read().getElementsByTagName("property");
    for (int i = 0; i < nl.getLength(); i++)
    {
      Element e = (Element)nl.item(i);
      p.setProperty(e.getAttribute("name"), e.getTextContent());
    }
    return p;
  }

  public static void updateProperties(Properties props) throws IOException
  {
    synchronized (LOCK)
    {
      Document doc = read();
      Element parent = child(doc, "properties");
      for (Enumeration en = props.propertyNames(); en.hasMoreElements(); )
      {
        String name = (String)en.nextElement();
        Element e = null;
        // Existing properties are looked up only under the properties element that child returned.
        // A match is updated in place, a new name is appended, and properties not in props stay as
        // they are.
        NodeList nl = parent.getElementsByTagName("property");
        for (int i = 0; i < nl.getLength() && e == null; i++)
        {
          if (((Element)nl.item(i)).getAttribute("name").equals(name)) e = (Element)nl.item(i);
        }
        if (e == null)
        {
          e = doc.createElement("property");
          e.setAttribute("name", name);
          parent.appendChild(e);
        }
        e.setTextContent(props.getProperty(name));
      }
      write(doc);
    }
  }

  /**
   * A copy of the configuration with each encrypted-password and encrypted-proxyPassword
   * replaced by the clear password and proxyPassword.
   */
  public static InputStream decryptPassword(InputStream cfg) throws IOException
  {
    // parse closes the caller's stream, whatever the outcome.
    Document doc = parse(cfg);
    String[] names = {"encrypted-password", "encrypted-proxyPassword"};
    for (int k = 0; k < names.length; k++)
    {
      NodeList nl = doc.getElementsByTagName(names[k]);
      // getElementsByTagName returns a live list, so replacing an element removes it from the
      // list. Walking from the end keeps the indexes still to be visited valid.
      for (int i = nl.getLength() - 1; i >= 0; i--)
      {
        Element e = (Element)nl.item(i);
        Element clear = doc.createElement(k == 0 ? "password" : "proxyPassword");
        // The encrypted text is trimmed before decryption, so whitespace from indentation does not
        // reach decrypt.
        clear.setTextContent(SecurityHandler.getHandler().decrypt(e.getTextContent().trim()));
        e.getParentNode().replaceChild(clear, e);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    serialize(doc, out);
    return new ByteArrayInputStream(out.toByteArray());
  }

  private static Element find(Document doc, String name)
  {
    NodeList nl = doc.getElementsByTagName("server");
    for (int i = 0; i < nl.getLength(); i++)
    {
      if (((Element)nl.item(i)).getAttribute("name").equals(name)) return (Element)nl.item(i);
    }
    return null;
  }

  private static Element child(Document doc, String name)
  {
    // The first matching descendant of the root is used. If there is none, an empty element is
    // created and appended to the root.
    NodeList nl = doc.getDocumentElement().getElementsByTagName(name);
    if (nl.getLength() > 0) return (Element)nl.item(0);
    Element e = doc.createElement(name);
    doc.getDocumentElement().appendChild(e);
    return e;
  }

  /** The configuration, or an empty one when there is no file yet. */
  private static Document read() throws IOException
  {
    InputStream in;
    try
    {
      in = GlobalContext.getConfigProvider().getDeliveryConfig();
    }
    catch (ResourceNotFoundException e)
    {
      in = new ByteArrayInputStream("<config><properties/><servers/></config>".getBytes("UTF-8"));
    }
    // When there is no file, this skeleton is parsed instead, so readers see no servers or
    // properties, and a later write saves a complete document built on it.
    return parse(in);
  }

  private static Document parse(InputStream in) throws IOException
  {
    try
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      // A document containing a DOCTYPE declaration fails to parse and surfaces as an IOException.
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return f.newDocumentBuilder().parse(in);
    }
    catch (IOException e)
    {
      // I/O errors pass through unchanged, while parser and configuration errors are wrapped with
      // their message.
      throw e;
    }
    catch (Exception e)
    {
      throw new IOException("Could not read the delivery configuration: " + e.getMessage());
    }
    finally
    {
      // The input is closed on every path, so callers of parse never close it themselves.
      in.close();
    }
  }

  private static void write(Document doc) throws IOException
  {
    OutputStream out;
    try
    {
      // The output stream is opened only after the document has been fully edited.
      out = GlobalContext.getConfigProvider().getDeliveryConfigOutputStream();
    }
    catch (ResourceNotFoundException e)
    {
      throw new IOException("Could not write the delivery configuration: " + e.getMessage());
    }
    try
    {
      serialize(doc, out);
    }
    finally
    {
      // The stream is closed even if serialization fails.
      out.close();
    }
  }

  private static void serialize(Document doc, OutputStream out) throws IOException
  {
    try
    {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      // The output is written as indented UTF-8.
      t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.transform(new DOMSource(doc), new StreamResult(out));
    }
    catch (Exception e)
    {
      throw new IOException("Could not write the delivery configuration: " + e.getMessage());
    }
  }
}
