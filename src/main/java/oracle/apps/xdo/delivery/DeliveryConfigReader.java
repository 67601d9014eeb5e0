package oracle.apps.xdo.delivery;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.apps.xdo.common.log.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the delivery configuration (Admin/Delivery/xdodelivery.cfg) for the whole process:
 * <pre>
 * &lt;config&gt;
 *   &lt;properties&gt;&lt;property name="ds-ca-cert-file"&gt;path&lt;/property&gt;&lt;/properties&gt;
 *   &lt;servers&gt;
 *     &lt;server name="mail" type="smtp_email" default="true"&gt;&lt;host&gt;localhost&lt;/host&gt;&lt;port&gt;25&lt;/port&gt;&lt;/server&gt;
 *   &lt;/servers&gt;
 * &lt;/config&gt;
 * </pre>
 * A server's children are named as in the admin pages (host, port, uri, username, password or
 * encrypted-password, authType, encType, proxyHost, proxyPort, proxyUsername, proxyPassword or
 * encrypted-proxyPassword, proxyAuthType, filterType, filter). They are handed out under the
 * request keys (HOST:String, PORT:Integer, ...), all values as Strings. Encrypted passwords are
 * decrypted while loading.
 */
public class DeliveryConfigReader
{
  private static final String[][] KEYS = {
    {"host", "HOST:String"}, {"port", "PORT:Integer"}, {"uri", "URI:String"},
    {"username", "USERNAME:String"}, {"password", "PASSWORD:String"},
    {"encrypted-password", "PASSWORD:String"}, {"authType", "AUTHTYPE:String"},
    {"encType", "ENCTYPE:String"}, {"proxyHost", "PROXY_HOST:String"},
    {"proxyPort", "PROXY_PORT:Integer"}, {"proxyUsername", "PROXY_USERNAME:String"},
    {"proxyPassword", "PROXY_PASSWORD:String"},
    {"encrypted-proxyPassword", "PROXY_PASSWORD:String"},
    {"proxyAuthType", "PROXY_AUTHTYPE:String"}, {"filterType", "FILTERTYPE:String"},
    {"filter", "FILTER:String"}};

  /** name -> {type, default flag, Hashtable of request keys} */
  private static Map sServers = new LinkedHashMap();
  private static Properties sProperties = new Properties();
  private static boolean sLoaded;

  public static synchronized void load(InputStream in) throws DeliveryException
  {
    Map servers = new LinkedHashMap();
    Properties props = new Properties();
    try
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setExpandEntityReferences(false);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Document doc = f.newDocumentBuilder().parse(in);
      NodeList nl = doc.getElementsByTagName("property");
      for (int i = 0; i < nl.getLength(); i++)
      {
        Element e = (Element)nl.item(i);
        props.setProperty(e.getAttribute("name"), e.getTextContent().trim());
      }
      nl = doc.getElementsByTagName("server");
      for (int i = 0; i < nl.getLength(); i++)
      {
        Element e = (Element)nl.item(i);
        Hashtable h = new Hashtable();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
        {
          if (c.getNodeType() != Node.ELEMENT_NODE) continue;
          String value = c.getTextContent().trim();
          String name = c.getNodeName();
          if (value.length() == 0) continue;
          if (name.startsWith("encrypted-"))
          {
            value = decrypt(value);
            if (value == null) continue;
          }
          for (int k = 0; k < KEYS.length; k++)
          {
            if (KEYS[k][0].equals(name)) h.put(KEYS[k][1], value);
          }
        }
        servers.put(e.getAttribute("name"), new Object[] {
          e.getAttribute("type"), Boolean.valueOf("true".equals(e.getAttribute("default"))), h});
      }
    }
    catch (Exception e)
    {
      throw new DeliveryException("Could not read the delivery configuration", e);
    }
    sServers = servers;
    sProperties = props;
    sLoaded = true;
  }

  /**
   * Until something has loaded a configuration, loads the server's own (its config provider's
   * delivery config), looked up by name as decrypt does. Outside the server nothing is loaded.
   */
  static synchronized void loadServerConfig()
  {
    if (sLoaded) return;
    InputStream in = null;
    try
    {
      Class c = Class.forName("oracle.apps.xdo.servlet.GlobalContext");
      Object provider = c.getMethod("getConfigProvider", new Class[0]).invoke(null, new Object[0]);
      in = (InputStream)provider.getClass().getMethod("getDeliveryConfig", new Class[0]).invoke(provider, new Object[0]);
      if (in != null) load(in);
    }
    catch (Throwable t)
    {
      Logger.log(t, Logger.STATEMENT);
    }
    finally
    {
      try { if (in != null) in.close(); } catch (java.io.IOException e) { }
    }
  }

  /**
   * Through the server's SecurityHandler, looked up by name so that this library builds and runs
   * without the servlet layer. Null when it can't be done.
   */
  private static String decrypt(String value)
  {
    try
    {
      Class c = Class.forName("oracle.apps.xdo.servlet.security.SecurityHandler");
      Object handler = c.getMethod("getHandler", new Class[0]).invoke(null, new Object[0]);
      return (String)c.getMethod("decrypt", new Class[] {String.class}).invoke(handler, new Object[] {value});
    }
    catch (Throwable t)
    {
      Logger.log(t, Logger.EXCEPTION);
      return null;
    }
  }

  public static Hashtable getServerProperties(String name)
  {
    return getServerProperties(name, null);
  }

  /**
   * A copy of the named server's properties; empty when there is no such server of that type
   * (any type when type is null).
   */
  public static synchronized Hashtable getServerProperties(String name, String type)
  {
    Object[] s = (Object[])sServers.get(name);
    if (s == null || (type != null && !type.equals(s[0])))
      return new Hashtable();
    return (Hashtable)((Hashtable)s[2]).clone();
  }

  static synchronized String[] getServerNames(String type, boolean defaultOnly)
  {
    java.util.Vector v = new java.util.Vector();
    for (java.util.Iterator it = sServers.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry en = (Map.Entry)it.next();
      Object[] s = (Object[])en.getValue();
      if ((type == null || type.equals(s[0])) && (!defaultOnly || ((Boolean)s[1]).booleanValue()))
        v.add(en.getKey());
    }
    return (String[])v.toArray(new String[v.size()]);
  }

  public static synchronized String getProperty(String name)
  {
    return sProperties.getProperty(name);
  }
}
