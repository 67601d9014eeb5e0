/*
 * Works on a copy of the repository folder with two extra report folders, Sales and Other. It
 * checks that users, roles and folder policies changed through SecurityAdminUtil, DirectoryManager
 * and PolicyHandler are what SecurityHandler uses at sign-in and in folder checks. Directory
 * changes follow one order: get a fresh DirectoryManager from getDirectoryValidator, change it,
 * then call saveToPrincipalFile. The helpers drive UserHomeServlet and RoleHomeServlet through
 * proxy requests that share one session and return the written page as a string. Each test deletes
 * the roles it makes, because one test checks that the role list is empty.
 */
package oracle.apps.xdo.servlet.ui.admin.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.security.DirectoryManager;
import oracle.apps.xdo.security.DuplicateException;
import oracle.apps.xdo.security.XdoSARole;
import oracle.apps.xdo.security.XdoSAUser;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.security.FolderPermission;
import oracle.apps.xdo.servlet.security.PolicyHandler;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The principals file of the repository, changed on the admin pages and read at sign-in. */
public class SecurityAdminUtilTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void startWithRepositoryTemplate() throws Exception {
    File repo = tmp.newFolder("repository");
    // The source folder is relative to the working directory, so the tests must run from the
    // project root.
    FileUtils.copyDirectory(new File("repository"), repo);
    new File(repo, "Reports/Sales").mkdir();
    new File(repo, "Reports/Other").mkdir();
    // The repository property is set before GlobalContext.init reads the web app's config file;
    // stop clears it after destroy.
    System.setProperty("xmlp.repository", repo.getAbsolutePath());
    GlobalContext.init("src/main/webapp/WEB-INF/xmlp-server-config.xml");
  }

  @AfterClass
  public static void stop() {
    GlobalContext.destroy();
    System.clearProperty("xmlp.repository");
  }

  @Test
  public void shippedAdministratorSignsInAndAWrongPasswordIsRefused() {
    XDOPrincipal admin = SecurityHandler.getHandler().getPrincipal("administrator", "Admin123");
    assertTrue(admin.hasRole("XMLP_ADMIN"));
    // The two passwords differ only in the case of one letter, so the null shows that the password
    // check is case-sensitive.
    assertNull(SecurityHandler.getHandler().getPrincipal("administrator", "admin123"));
  }

  @Test
  public void userAndRoleMadeOnTheAdminPagesAreSavedAndSignIn() throws Exception {
    // each page opens the directory anew, as the guest, and saves it
    DirectoryManager dm = (DirectoryManager) SecurityAdminUtil.getDirectoryValidator(null);
    dm.createRole(new XdoSARole("Sales", "Sales staff"));
    SecurityAdminUtil.saveToPrincipalFile(dm);

    // one administrator has listed the roles when another makes Sales include a role
    HttpSession firstAdmin = session();
    // The first session lists the roles before another DirectoryManager changes Sales; the
    // assertion below shows that a later read through this session sees the change.
    SecurityAdminUtil.getAllRoles(firstAdmin, false);
    dm = (DirectoryManager) SecurityAdminUtil.getDirectoryValidator(null);
    Vector roles = dm.getAllRoles();
    // A name-only XdoSARole is the search key that finds the stored Sales role in the list.
    XdoSARole sales = (XdoSARole) roles.elementAt(roles.indexOf(new XdoSARole("Sales")));
    sales.addParentRole("XMLP_SCHEDULER");
    dm.updateRole(sales);
    SecurityAdminUtil.saveToPrincipalFile(dm);
    // the first one's Update Role page saves the role it reads, included role and all
    assertTrue(SecurityAdminUtil.getCurrentRole(firstAdmin, "Sales").hasParent(new XdoSARole("XMLP_SCHEDULER")));

    dm = (DirectoryManager) SecurityAdminUtil.getDirectoryValidator(null);
    // The name mixes case and holds an apostrophe; the duplicate attempt uses the all-lower-case
    // form and must throw DuplicateException, so names compare without regard to case.
    XdoSAUser bob = new XdoSAUser("Bob O'Hara", "Secret1");
    bob.addRole("Sales");
    dm.createUser(bob);
    try {
      dm.createUser(new XdoSAUser("bob o'hara", "x"));
      fail("a second user of the same name was taken");
    } catch (DuplicateException expected) {
    }
    SecurityAdminUtil.saveToPrincipalFile(dm);

    FolderPermission fp = new FolderPermission();
    // Sales gets /Sales through PolicyHandler; the checks below expect /Sales allowed and /Other
    // refused.
    fp.addPath("/Sales", true);
    new PolicyHandler().setFolderPermission("Sales", fp);

    // Sign-in with the lower-case name finds Bob, while the password with a changed case gives
    // null further down.
    XDOPrincipal p = SecurityHandler.getHandler().getPrincipal("bob o'hara", "Secret1");
    assertTrue(p.hasRole("Sales"));
    assertFalse(p.hasRole("XMLP_ADMIN"));
    assertTrue(SecurityHandler.getHandler().checkFolderPermission(p, "/Sales"));
    assertFalse(SecurityHandler.getHandler().checkFolderPermission(p, "/Other"));
    assertNull(SecurityHandler.getHandler().getPrincipal("bob o'hara", "secret1"));

    // folders given to another role, then the Sales folder taken away, while Bob stays signed in
    FolderPermission other = new FolderPermission();
    other.addPath("/Other", true);
    new PolicyHandler().setFolderPermission("Other", other);
    // Giving /Other to another role does not reach Bob's principal, and replacing Sales'
    // permission with an empty one still leaves /Other refused.
    assertFalse(SecurityHandler.getHandler().checkFolderPermission(p, "/Other"));
    new PolicyHandler().setFolderPermission("Sales", new FolderPermission());
    assertFalse(SecurityHandler.getHandler().checkFolderPermission(p, "/Other"));

    dm = (DirectoryManager) SecurityAdminUtil.getDirectoryValidator(null);
    dm.deleteUser(bob);
    dm.deleteRole(new XdoSARole("Sales"));
    SecurityAdminUtil.saveToPrincipalFile(dm);
    // Once the user is deleted and saved, sign-in gives null; the role list is then empty again.
    assertNull(SecurityHandler.getHandler().getPrincipal("Bob O'Hara", "Secret1"));
    assertTrue(((DirectoryManager) SecurityAdminUtil.getDirectoryValidator(null)).getAllRoles().isEmpty());
  }

  /** A policy file cut short after a folder permission gives that folder to no role of the next file read. */
  @Test
  public void foldersOfAPolicyFileCutShortGoToNoOtherRole() throws Exception {
    DirectoryManager dm = (DirectoryManager) SecurityAdminUtil.getDirectoryValidator(null);
    dm.createRole(new XdoSARole("North", "North staff"));
    XdoSAUser dora = new XdoSAUser("dora", "Secret1");
    dora.addRole("North");
    dm.createUser(dora);
    SecurityAdminUtil.saveToPrincipalFile(dm);
    // The policy file is found under the repository named by the system property set in
    // startWithRepositoryTemplate.
    File policies = new File(System.getProperty("xmlp.repository"), "Admin/Security/security.xml");
    // The policy text is kept so it can be written back at the end of the test.
    String saved = FileUtils.readFileToString(policies, "UTF-8");
    // The policy and security elements are never closed, so update must throw; in this file, South
    // is the role holding /Sales.
    FileUtils.writeStringToFile(policies, "<security><policy rolename=\"South\"><folderPermission>"
      + "<allow path=\"/Sales\"/></folderPermission>", "UTF-8");
    try {
      SecurityHandler.update();
      fail("a policy file cut short was read");
    } catch (RuntimeException expected) {
    }
    // A complete file gives North only /Other. After update, dora, who is in North, gets /Other
    // and not /Sales, so nothing from the failed read carried over.
    FileUtils.writeStringToFile(policies, "<security><policy rolename=\"North\"><folderPermission>"
      + "<allow path=\"/Other\"/></folderPermission></policy></security>", "UTF-8");
    SecurityHandler.update();
    XDOPrincipal p = SecurityHandler.getHandler().getPrincipal("dora", "Secret1");
    assertTrue(SecurityHandler.getHandler().checkFolderPermission(p, "/Other"));
    assertFalse(SecurityHandler.getHandler().checkFolderPermission(p, "/Sales"));

    // Restores the saved policies and reloads them before the user and role are removed.
    FileUtils.writeStringToFile(policies, saved, "UTF-8");
    SecurityHandler.update();
    dm = (DirectoryManager) SecurityAdminUtil.getDirectoryValidator(null);
    dm.deleteUser(dora);
    dm.deleteRole(new XdoSARole("North"));
    SecurityAdminUtil.saveToPrincipalFile(dm);
  }

  /** Two delete warnings open side by side: Yes on the first deletes the user or role the first one names. */
  @Test
  public void confirmedDeleteWarningDeletesTheUserItNames() throws Exception {
    DirectoryManager dm = (DirectoryManager) SecurityAdminUtil.getDirectoryValidator(null);
    dm.createUser(new XdoSAUser("ann", "Secret1"));
    dm.createUser(new XdoSAUser("carl", "Secret1"));
    dm.createRole(new XdoSARole("East", "East staff"));
    dm.createRole(new XdoSARole("West", "West staff"));
    SecurityAdminUtil.saveToPrincipalFile(dm);
    XDOPrincipal admin = SecurityHandler.getHandler().getPrincipal("administrator", "Admin123");
    // The administrator is both the global user and the session's principal for the page requests
    // below.
    GlobalUser.set(admin);
    Map attributes = new HashMap();
    attributes.put("_xdo_principal", admin);
    ClassLoader loader = SecurityAdminUtilTest.class.getClassLoader();
    ServletContext context = (ServletContext) Proxy.newProxyInstance(loader, new Class[] { ServletContext.class }, (p, m, a) -> null);
    HttpSession session = (HttpSession) Proxy.newProxyInstance(loader, new Class[] { HttpSession.class }, (p, m, a) ->
      "setAttribute".equals(m.getName()) ? attributes.put(a[0], a[1])
      : "getAttribute".equals(m.getName()) ? attributes.get(a[0])
      : "getServletContext".equals(m.getName()) ? context : null);

    // Ann's warning opens first and Carl's second; Yes on Ann's must delete Ann and leave Carl.
    confirmFirstOfTwoWarnings(new UserHomeServlet(), "userhome", session, "user", "ann", "carl");
    assertNull(SecurityHandler.getHandler().getPrincipal("ann", "Secret1"));
    assertNotNull(SecurityHandler.getHandler().getPrincipal("carl", "Secret1"));

    // The same sequence for roles: East first, West second, and only East must be gone.
    confirmFirstOfTwoWarnings(new RoleHomeServlet(), "rolehome", session, "role", "East", "West");
    Vector roles = ((DirectoryManager) SecurityAdminUtil.getDirectoryValidator(null)).getAllRoles();
    assertFalse(roles.contains(new XdoSARole("East")));
    assertTrue(roles.contains(new XdoSARole("West")));
    // West is removed here, because the servlet deleted only East.
    dm = (DirectoryManager) SecurityAdminUtil.getDirectoryValidator(null);
    dm.deleteRole(new XdoSARole("West"));
    SecurityAdminUtil.saveToPrincipalFile(dm);
  }

  /** Opens the page's delete warning for the first name, then for the second, then posts Yes on the first. */
  private static void confirmFirstOfTwoWarnings(HttpServlet servlet, String page, HttpSession session, String param,
                                                String first, String second) throws Exception {
    Map<String, String> ask = new HashMap<String, String>();
    // deleteUser or deleteRole set to Y asks for the warning, and param names the user or role.
    ask.put("user".equals(param) ? "deleteUser" : "deleteRole", "Y");
    ask.put(param, first);
    String firstWarning = adminPage(servlet, page, session, ask);
    // The same map with the second name opens a second warning on the same session, so the session
    // has seen the second name last; Yes on the first must still act on the first.
    ask.put(param, second);
    adminPage(servlet, page, session, ask);

    // Yes on the first warning posts its form: its hidden fields and the button
    Map<String, String> yes = new HashMap<String, String>();
    // The pattern needs type, name and value in that order, with no double quote inside a value;
    // each match adds one field to the Yes post.
    Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(firstWarning);
    while (hidden.find())
      yes.put(hidden.group(1), hidden.group(2));
    // DeleteConfirmYes with an empty value stands for the button; nothing from the ask map is
    // carried over except what the hidden fields hold.
    yes.put("DeleteConfirmYes", "");
    adminPage(servlet, page, session, yes);
  }

  /** Runs the security admin page on these parameters in the session; returns the page written. */
  private static String adminPage(HttpServlet servlet, String page, HttpSession session, Map<String, String> parameters)
      throws Exception {
    ClassLoader loader = SecurityAdminUtilTest.class.getClassLoader();
    // Every request reports POST, and both the URI and the URL end in the page name.
    HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(loader, new Class[] { HttpServletRequest.class }, (p, m, a) ->
      "getParameter".equals(m.getName()) ? parameters.get(a[0])
      : "getMethod".equals(m.getName()) ? "POST"
      : "getSession".equals(m.getName()) ? session
      : "getContextPath".equals(m.getName()) ? "/xmlpserver"
      : "getRequestURI".equals(m.getName()) ? "/xmlpserver/servlet/adm/security/" + page
      : "getRequestURL".equals(m.getName()) ? new StringBuffer("http://localhost/xmlpserver/servlet/adm/security/" + page)
      : "getLocale".equals(m.getName()) ? Locale.US : null);
    StringWriter html = new StringWriter();
    PrintWriter out = new PrintWriter(html);
    HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(loader, new Class[] { HttpServletResponse.class }, (p, m, a) ->
      "getWriter".equals(m.getName()) ? out : null);
    // service is called with the request and response proxies, and the page it writes is read back
    // from the StringWriter after the flush.
    servlet.service(req, res);
    out.flush();
    return html.toString();
  }

  /**
   * A separate session with its own attribute map; it answers only setAttribute and getAttribute,
   * so getServletContext returns null here, unlike the session in the delete test.
   */
  private static HttpSession session() {
    Map attributes = new HashMap();
    return (HttpSession) Proxy.newProxyInstance(
      SecurityAdminUtilTest.class.getClassLoader(), new Class[] { HttpSession.class },
      (p, m, args) -> "setAttribute".equals(m.getName()) ? attributes.put(args[0], args[1])
                    : "getAttribute".equals(m.getName()) ? attributes.get(args[0]) : null);
  }

}
