/* Stand-in for outside code that can't be had: the persistence library's session manager: builds server sessions from a sessions XML (toplink-configuration/session with name, project-xml, login and connection-pool elements) and keeps one per name. */
package oracle.toplink.tools.sessionmanagement;

import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.toplink.exceptions.ValidationException;
import oracle.toplink.internal.Project;
import oracle.toplink.sessions.DatabaseLogin;
import oracle.toplink.sessions.Session;
import oracle.toplink.threetier.ConnectionPool;
import oracle.toplink.threetier.ServerSession;
import oracle.toplink.tools.sessionconfiguration.XMLSessionConfigLoader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class SessionManager
{
  private static final SessionManager manager = new SessionManager();
  private final Map sessions = new HashMap();
  private final Map loaders = new HashMap();

  public static SessionManager getManager()
  {
    return manager;
  }

  /**
   * The session of that name, built anew when refresh is set, when there is none yet, or when
   * checkClassLoader is set and the loader differs from the one it was built with; the session it
   * replaces is logged out. login opens a first connection, so that a wrong login fails here.
   */
  public synchronized Session getSession(XMLSessionConfigLoader loader, String sessionName, ClassLoader classLoader,
                                         boolean login, boolean refresh, boolean checkClassLoader)
  {
    ServerSession old = (ServerSession)sessions.get(sessionName);
    if (old != null && !refresh && (!checkClassLoader || loaders.get(sessionName) == classLoader))
      return old;
    ServerSession s = build(loader.getResourceName(), sessionName, classLoader);
    if (login)
      s.login();
    if (old != null)
      old.logout();
    sessions.put(sessionName, s);
    loaders.put(sessionName, classLoader);
    return s;
  }

  private static ServerSession build(String resource, String sessionName, ClassLoader cl)
  {
    URL url = cl.getResource(resource);
    if (url == null)
      throw new ValidationException("Sessions XML not found: " + resource, null);
    NodeList list;
    try
    {
      DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      // the DOCTYPE names a DTD that is not fetched
      db.setEntityResolver(new EntityResolver()
      {
        public InputSource resolveEntity(String publicId, String systemId)
        {
          return new InputSource(new StringReader(""));
        }
      });
      list = db.parse(url.toString()).getDocumentElement().getElementsByTagName("session");
    }
    catch (Exception e)
    {
      throw new ValidationException("Cannot read the sessions XML " + resource, e);
    }
    for (int i = 0; i < list.getLength(); i++)
    {
      Element session = (Element)list.item(i);
      if (!sessionName.equals(text(session, "name")))
        continue;
      DatabaseLogin login = login(child(session, "login"), cl);
      String projectXml = text(session, "project-xml");
      URL projectUrl = cl.getResource(projectXml.startsWith("./") ? projectXml.substring(2) : projectXml);
      if (projectUrl == null)
        throw new ValidationException("Mapping file not found: " + projectXml, null);
      Map pools = new HashMap();
      ConnectionPool readPool = null;
      for (Node n = session.getFirstChild(); n != null; n = n.getNextSibling())
      {
        if (!"connection-pool".equals(n.getNodeName()))
          continue;
        Element p = (Element)n;
        ConnectionPool pool = new ConnectionPool(child(p, "login") != null ? login(child(p, "login"), cl) : login,
                                                 Integer.parseInt(text(p, "min-connections")),
                                                 Integer.parseInt(text(p, "max-connections")));
        pools.put(text(p, "name"), pool);
        if ("true".equals(text(p, "is-read-connection-pool")))
          readPool = pool;
      }
      return new ServerSession(login, Project.load(projectUrl, cl), pools, readPool);
    }
    throw new ValidationException("No session named " + sessionName + " in " + resource, null);
  }

  private static DatabaseLogin login(Element login, ClassLoader cl)
  {
    if (login == null || text(login, "driver-class") == null)
      throw new ValidationException("The session's login names no driver-class", null);
    return new DatabaseLogin(text(login, "driver-class"), text(login, "connection-url"), text(login, "user-name"),
                             text(login, "password"), cl);
  }

  private static Element child(Element e, String name)
  {
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (name.equals(n.getNodeName()))
        return (Element)n;
    return null;
  }

  /** The trimmed text of the named child, or null. */
  private static String text(Element e, String name)
  {
    Element c = child(e, name);
    return c == null ? null : c.getTextContent().trim();
  }
}
