package oracle.apps.xdo.servlet.config.hyperion;

import java.io.OutputStream;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Writes the application registration file Admin/Security/bip.instance,
 * which tells the shared services where this server is reached:
 * <pre>
 * &lt;instance protocol="http" host="..." port="8080" contextPath="/xmlpserver"/&gt;
 * </pre>
 */
public class BIPInstConfigHandler
{
  public static void setBIPInstanceValues(String protocol, String host,
                                          String port, String contextPath)
    throws Exception
  {
    XMLDocument doc = new XMLDocument();
    Element instance = doc.createElement("instance");
    instance.setAttribute("protocol", protocol);
    instance.setAttribute("host", host);
    instance.setAttribute("port", port);
    instance.setAttribute("contextPath", contextPath);
    doc.appendChild(instance);

    OutputStream out = GlobalContext.getConfigProvider()
                         .getConfigOutputStream(ConfigProvider.CSS_REG_APPL_FULL_PATH);
    try
    {
      doc.print(out);
    }
    finally
    {
      out.close();
    }
  }
}
