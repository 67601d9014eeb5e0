/*
 * Posts the Add Font Mapping form to UpdateFontPage with a session that answers null to every
 * call, so no user is attached. It then checks that the page redirects to deny.jsp under the
 * context path, and that the configuration file does not gain the posted font name. The response
 * proxy stores the last sendRedirect target in a one-element array.
 */
package oracle.apps.xdo.servlet.ui.admin.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.ConfigHelperTest;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Admin › Runtime Configuration › Font Mappings › Add Font Mapping. */
public class UpdateFontPageTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @AfterClass
  public static void stop() {
    ConfigHelperTest.stop();
  }

  /** The server's Add Font Mapping form, which posts an empty path, sent by a user who is not an administrator. */
  @Test
  public void serverMappingFromAUserWhoIsNotAdministratorIsRefused() throws Exception {
    File repo = ConfigHelperTest.startWithRepositoryTemplate(tmp);
    Map<String, String> form = new HashMap<String, String>();
    form.put("mode", "CREATE");
    form.put("type", "FOPDF");
    form.put("path", "");
    // The apostrophe makes the name easy to find in the configuration file afterwards.
    form.put("BaseFontField", "Sam's Font");
    form.put("StyleField", "normal");
    form.put("WeightField", "normal");
    form.put("TargetFontTypeField", "truetype");
    form.put("TruetypeField", "DejaVuSans.ttf");
    form.put("TtcnoField", "");
    form.put("ApplyButton", "Y");

    ClassLoader loader = UpdateFontPageTest.class.getClassLoader();
    HttpSession session = (HttpSession) Proxy.newProxyInstance(loader, new Class[] { HttpSession.class }, (p, m, a) -> null);
    HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(loader, new Class[] { HttpServletRequest.class }, (p, m, a) ->
      "getParameter".equals(m.getName()) ? form.get(a[0])
      : "getSession".equals(m.getName()) ? session
      : "getContextPath".equals(m.getName()) ? "/xmlpserver" : null);
    // A one-element array lets the lambda store the target, since a local variable it captures
    // must be effectively final.
    String[] redirect = new String[1];
    HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(loader, new Class[] { HttpServletResponse.class }, (p, m, a) -> {
      if ("sendRedirect".equals(m.getName()))
        redirect[0] = (String) a[0];
      return null;
    });
    new UpdateFontPage().doPost(req, res);

    // The expected target is the context path joined to /deny.jsp.
    assertEquals("/xmlpserver/deny.jsp", redirect[0]);
    File cfg = new File(repo, "Admin/Configuration/xdo.cfg");
    // This passes when xdo.cfg is absent, or present without the name; either way the mapping was
    // not stored.
    assertFalse(cfg.exists() && new String(Files.readAllBytes(cfg.toPath()), "UTF-8").contains("Sam's Font"));
  }
}
