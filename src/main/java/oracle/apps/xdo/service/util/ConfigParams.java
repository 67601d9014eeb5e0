package oracle.apps.xdo.service.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * The init-params of the report template servlet, shared by the online report services. Without
 * init-params the config dir is the webapp's WEB-INF and the tmp dir the webapp's temp dir; a key
 * still unset is taken from the system property of the same name.
 */
public class ConfigParams
{
  private static final String[] KEYS = {"xmlp-online-config-dir", "system-tmp-dir", "service-endpoint",
                                        "web-dir", "xmlp-online-web-dir"};
  private static final Hashtable sProps = new Hashtable();

  public static synchronized void init(ServletConfig config)
  {
    ServletContext ctx = config.getServletContext();
    String webInf = ctx.getRealPath("/WEB-INF");
    if (webInf != null)
      sProps.put("xmlp-online-config-dir", webInf);
    Object tmp = ctx.getAttribute("javax.servlet.context.tempdir");
    if (tmp instanceof File)
      sProps.put("system-tmp-dir", ((File) tmp).getAbsolutePath());
    for (Enumeration e = config.getInitParameterNames(); e.hasMoreElements();)
    {
      String name = (String) e.nextElement();
      sProps.put(name, config.getInitParameter(name));
    }
  }

  public static synchronized Hashtable getConfigProps()
  {
    for (int i = 0; i < KEYS.length; i++)
    {
      String value = System.getProperty(KEYS[i]);
      if (!sProps.containsKey(KEYS[i]) && value != null)
        sProps.put(KEYS[i], value);
    }
    return sProps;
  }
}
