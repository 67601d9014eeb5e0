/*
 * Drives the security configuration servlet through its form and checks which superuser password
 * the server accepts after its configuration is reloaded. The servlet API objects are dynamic
 * proxies that answer only the calls listed in post. The test applies a password, then posts again
 * without ApplyButton to read the page back. It copies the password value that page shows into the
 * form and applies again. After each apply, restart rebuilds the global context so the principal
 * lookups run against the reloaded configuration. Each post builds a new request, session and
 * response, but all of them read the one form map that the test keeps changing.
 */
package oracle.apps.xdo.servlet.ui.admin.security;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.ConfigHelperTest;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.security.SecurityHandler;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Admin › Security Configuration. */
public class SecurityPropertyServletTest {
  /**
   * Created once before the class runs and deleted after it; the test starts the repository
   * template in it.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @AfterClass
  public static void stop() {
    // Runs once after the class; it pairs with the startWithRepositoryTemplate call made at the
    // start of the test.
    ConfigHelperTest.stop();
  }

  /** Applying the page again as it is shown keeps the superuser's password; a typed one replaces it. */
  @Test
  public void secondApplyKeepsTheSuperuserPassword() throws Exception {
    // Sets up the configuration that every later post and restart in this test relies on.
    ConfigHelperTest.startWithRepositoryTemplate(tmp);
    Map<String, String> form = new HashMap<String, String>();
    form.put("SUPERUSER_CHECK_BOX", "1");
    form.put("SUPERUSER_USERNAME_INPUT", "root");
    form.put("SUPERUSER_PASSWORD_INPUT", "Root123");
    form.put("SECURITY_MODEL_CHOICE", "XDO");
    form.put("ApplyButton", "Y");
    post(form);

    // The next post is sent without ApplyButton, and its HTML is searched for the value the page
    // puts in the password input.
    form.remove("ApplyButton");
    // The [^>]* keeps the match inside a single tag, so the captured value belongs to the input
    // with that id.
    Matcher shown = Pattern.compile("id=\"SUPERUSER_PASSWORD_INPUT\"[^>]*value=\"([^\"]*)\"").matcher(post(form));
    // If the page has no such input, group(1) below throws IllegalStateException and the test
    // fails there.
    shown.find();
    // Whatever value the page showed is sent back as if typed; the guest settings make this a real
    // second apply.
    form.put("SUPERUSER_PASSWORD_INPUT", shown.group(1));
    form.put("GUEST_CHECK_BOX", "1");
    form.put("GUEST_FOLDER_NAME", "Guest");
    form.put("ApplyButton", "Y");
    post(form);
    // Reloading makes the lookup below depend on what was stored, not on state held in memory.
    restart();
    assertNotNull(SecurityHandler.getHandler().getPrincipal("root", "Root123"));

    // ApplyButton is still "Y" from the earlier put, so this post applies the new password.
    form.put("SUPERUSER_PASSWORD_INPUT", "Newer456");
    post(form);
    restart();
    assertNotNull(SecurityHandler.getHandler().getPrincipal("root", "Newer456"));
    assertNull(SecurityHandler.getHandler().getPrincipal("root", "Root123"));
  }

  /**
   * The config path is relative, so it resolves against the working directory of the test run.
   */
  private static void restart() {
    GlobalContext.destroy();
    GlobalContext.init("src/main/webapp/WEB-INF/xmlp-server-config.xml");
  }

  /** Posts the form as the administrator; returns the page written. */
  private static String post(Map<String, String> form) throws Exception {
    ClassLoader loader = SecurityPropertyServletTest.class.getClassLoader();
    // Every call on this context returns null.
    ServletContext context = (ServletContext) Proxy.newProxyInstance(loader, new Class[] { ServletContext.class }, (p, m, a) -> null);
    // Any lookup of _xdo_principal returns a freshly created admin user, so the servlet acts as
    // the administrator.
    HttpSession session = (HttpSession) Proxy.newProxyInstance(loader, new Class[] { HttpSession.class }, (p, m, a) ->
      "getAttribute".equals(m.getName()) && "_xdo_principal".equals(a[0]) ? SecurityHandler.getHandler().createAdminUser()
      : "getServletContext".equals(m.getName()) ? context : null);
    // Parameters are read from the form map at call time, so a key the test removed comes back as
    // null.
    HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(loader, new Class[] { HttpServletRequest.class }, (p, m, a) ->
      "getParameter".equals(m.getName()) ? form.get(a[0])
      : "getSession".equals(m.getName()) ? session
      : "getContextPath".equals(m.getName()) ? "/xmlpserver"
      : "getRequestURL".equals(m.getName()) ? new StringBuffer("http://localhost/xmlpserver/servlet/adm/security/config")
      : "getLocale".equals(m.getName()) ? Locale.US : null);
    StringWriter html = new StringWriter();
    PrintWriter out = new PrintWriter(html);
    HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(loader, new Class[] { HttpServletResponse.class }, (p, m, a) ->
      "getWriter".equals(m.getName()) ? out : null);
    new SecurityPropertyServlet().doPost(req, res);
    out.flush();
    return html.toString();
  }
}
