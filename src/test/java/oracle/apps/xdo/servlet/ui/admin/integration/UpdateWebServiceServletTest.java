/*
 * Drives UpdateWebServiceServlet through two posts on one session map, first with the
 * load-properties button and then with the register button, then checks the server configuration
 * saved afterwards. The post helper builds proxy request, session and response objects. The button
 * named in the call answers Y to getParameter, and every other parameter comes from the form map.
 * Session attributes live in the caller's map, so the second post sees what the first stored. The
 * admin message left in the session is used as the assertion text, so a failure shows what the
 * page reported.
 */
package oracle.apps.xdo.servlet.ui.admin.integration;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.ConfigHelperTest;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Admin › Integration › Shared Services. */
public class UpdateWebServiceServletTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @AfterClass
  public static void stop() {
    // Runs once after the class; the property is cleared whether or not a test set it, so later
    // classes in the same JVM do not inherit it.
    ConfigHelperTest.stop();
    System.clearProperty("hyperion.home");
  }

  /** Load Properties, then Register: the page keeps the values it was given. */
  @Test
  public void registerSavesTheSharedServicesSettings() throws Exception {
    // The repository is started inside the test rather than in a BeforeClass method; stop shuts it
    // down after the class.
    ConfigHelperTest.startWithRepositoryTemplate(tmp);
    File home = tmp.newFolder("home");
    // The properties file holds one user, whose name matches the UsernameField value posted later.
    Files.write(new File(home, "css-users.properties").toPath(), "hssadmin=hsspw\n".getBytes("UTF-8"));
    Map<String, Object> session = new HashMap<String, Object>();
    // The session starts with an administrator principal from SecurityHandler under
    // _xdo_principal.
    session.put("_xdo_principal", SecurityHandler.getHandler().createAdminUser());
    Map<String, String> form = new HashMap<String, String>();
    form.put("type", "css");
    form.put("HyperionHomeString", home.getPath());
    // The same form map is posted again after the fields below are added, so the register post
    // also carries type and the home folder.
    post(session, form, "LoadPropsButton");
    form.put("PortField", "8080");
    form.put("URLField", "http://localhost:8080/xmlpserver");
    form.put("HssHostInput", "localhost");
    form.put("HssPortInput", "28080");
    form.put("UsernameField", "hssadmin");
    form.put("PasswordField", "hsspw");
    post(session, form, "RegisterButton");

    // Per the assertions, HssHostInput is saved as CSS_SERVER, UsernameField as CSS_USERNAME and
    // URLField as HYPERION_WS_BIP_URL.
    Properties saved = AdminUtils.getCurrentServerConfig().getProperties();
    String message = (String) session.get("_xdo_admin_message");
    assertEquals(message, "localhost", saved.getProperty("CSS_SERVER"));
    assertEquals(message, "hssadmin", saved.getProperty("CSS_USERNAME"));
    assertEquals(message, "http://localhost:8080/xmlpserver", saved.getProperty("HYPERION_WS_BIP_URL"));
  }

  private static void post(Map<String, Object> attributes, Map<String, String> form, String button) throws Exception {
    ClassLoader loader = UpdateWebServiceServletTest.class.getClassLoader();
    HttpSession session = (HttpSession) Proxy.newProxyInstance(loader, new Class[] { HttpSession.class }, (p, m, a) ->
      "getAttribute".equals(m.getName()) ? attributes.get(a[0])
      : "setAttribute".equals(m.getName()) ? attributes.put((String) a[0], a[1]) : null);
    // The button name is checked first, so it answers Y even if the form map holds the same key.
    HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(loader, new Class[] { HttpServletRequest.class }, (p, m, a) ->
      "getParameter".equals(m.getName()) ? (button.equals(a[0]) ? "Y" : form.get(a[0]))
      : "getSession".equals(m.getName()) ? session
      : "getServerName".equals(m.getName()) ? "localhost"
      : "getServerPort".equals(m.getName()) ? 8080
      : "getProtocol".equals(m.getName()) ? "HTTP/1.1"
      : "getScheme".equals(m.getName()) ? "http"
      : "getContextPath".equals(m.getName()) ? "/xmlpserver"
      : "getLocale".equals(m.getName()) ? Locale.US : null);
    // Every response call returns null, so nothing the servlet writes is kept.
    HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(loader, new Class[] { HttpServletResponse.class }, (p, m, a) -> null);
    new UpdateWebServiceServlet().doPost(req, res);
  }
}
