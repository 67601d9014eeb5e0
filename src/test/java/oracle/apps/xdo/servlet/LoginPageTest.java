package oracle.apps.xdo.servlet;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.jsp.JettyJspServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The sign-in page, login.jsp of src/main/webapp run by Jetty's JSP engine on the started server. */
public class LoginPageTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  private static Server server;

  @BeforeClass
  public static void start() throws Exception {
    File translation = new File(ConfigHelperTest.startWithRepositoryTemplate(tmp), "Admin/Translation");
    translation.mkdirs();
    Files.write(new File(translation, "XMLP_de_DE.xlf").toPath(), "<xliff version=\"1.0\"><file><body/></file></xliff>".getBytes("UTF-8"));
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    context.setContextPath("/xmlpserver");
    context.setResourceBase("src/main/webapp");
    context.setClassLoader(LoginPageTest.class.getClassLoader());
    context.setAttribute("javax.servlet.context.tempdir", tmp.newFolder("jsp"));
    context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
    context.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));
    context.addServlet(JettyJspServlet.class, "*.jsp");
    server = new Server(0);
    server.setHandler(context);
    server.start();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
    ConfigHelperTest.stop();
  }

  /** The UI language the page preselects for a browser of the language, with the ORA_XDO_UI cookie if not null. */
  private static String preselected(String acceptLanguage, String uiCookie) throws Exception {
    int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/xmlpserver/login.jsp").openConnection();
    c.setRequestProperty("Accept-Language", acceptLanguage);
    if (uiCookie != null) c.setRequestProperty("Cookie", "ORA_XDO_UI=" + uiCookie);
    assertEquals(200, c.getResponseCode());
    Matcher m = Pattern.compile("<option value=\"([^\"]*)\" selected>").matcher(IOUtils.toString(c.getInputStream(), "UTF-8"));
    return m.find() ? m.group(1) : null;
  }

  /**
   * The language saved at sign-in or in Preferences is offered again; without it, the browser's (mapped) language,
   * and for a browser language with no translation the default en_US, not a list with none marked.
   */
  @Test
  public void preselectsTheSavedUILanguageElseTheBrowsers() throws Exception {
    assertEquals("de_DE", preselected("en-US", "de_DE"));
    assertEquals("en_US", preselected("en-US", null));
    assertEquals("de_DE", preselected("de", null));
    assertEquals("en_US", preselected("fr-FR", null));
  }
}
