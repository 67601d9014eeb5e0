/*
 * Drives the resource servlet through proxied servlet objects, and the file resource services
 * directly, against a repository built from the template. The class creates, once, a Sales report
 * with its layout and the empty Team and Archive folders. run and serve stand in for the
 * container. signIn creates a role, a user and a folder permission and returns the user to set on
 * GlobalUser. The tests cover copy and rename from the menu, escaping in the editor's replies,
 * XLIFF extraction, and what a non-administrator may list and copy in home folders.
 */
package oracle.apps.xdo.servlet.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.apps.xdo.online.ChartServerTest;
import oracle.apps.xdo.security.DirectoryManager;
import oracle.apps.xdo.security.XdoSAManager;
import oracle.apps.xdo.security.XdoSARole;
import oracle.apps.xdo.security.XdoSAUser;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.ConfigHelperTest;
import oracle.apps.xdo.servlet.metadata.MetaDataStore;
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

/** The resource servlet's commands the catalog menu and the report editor send. */
public class ResourceServletTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  private static File reports;

  @BeforeClass
  public static void start() throws Exception {
    // The rename and XLIFF tests read back the report's title and its parameter label. The catalog
    // is opened only after these files exist.
    reports = new File(ConfigHelperTest.startWithRepositoryTemplate(tmp), "Reports");
    FileUtils.writeStringToFile(new File(reports, "Sales/Sales.xdo"), "<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\">"
      + "<title>Quarterly sales</title><parameters><parameter id=\"region\"><input label=\"Region\"/></parameter></parameters>"
      + "</report>", "UTF-8");
    FileUtils.writeStringToFile(new File(reports, "Sales/Sales.rtf"), "{\\rtf1 Sales}", "UTF-8");
    new File(reports, "Team").mkdirs();
    new File(reports, "Archive").mkdirs();
    ConfigHelperTest.openCatalog();
  }

  @AfterClass
  public static void stop() {
    ConfigHelperTest.stop();
  }

  /** Runs the servlet as the pages call it: each parameter encoded once more than the container decodes. */
  private static String run(String... kv) throws Exception {
    // Keys go in as given, and only values are encoded, one extra time. For example, Old Sales+ is
    // passed as Old+Sales%2B, which the servlet is expected to decode itself. kv must have an even
    // length, or looking up the last key's value throws ArrayIndexOutOfBoundsException.
    Map<String, String> parameters = new HashMap<String, String>();
    for (int i = 0; i < kv.length; i += 2)
      parameters.put(kv[i], URLEncoder.encode(kv[i + 1], "UTF-8"));
    return serve(parameters, new byte[0]);
  }

  /** Runs the servlet on these parameters (as the container decoded them) and this request body. */
  private static String serve(Map<String, String> parameters, byte[] body) throws Exception {
    ClassLoader cl = ResourceServletTest.class.getClassLoader();
    // The context answers only getRealPath, mapping a web path onto src/main/webapp under the
    // working directory. Every other method returns null.
    ServletContext context = (ServletContext) Proxy.newProxyInstance(cl, new Class[] {ServletContext.class},
      (p, m, a) -> m.getName().equals("getRealPath") ? new File("src/main/webapp" + a[0]).getPath() : null);
    ResourceServlet servlet = new ResourceServlet();
    servlet.init((ServletConfig) Proxy.newProxyInstance(cl, new Class[] {ServletConfig.class},
      (p, m, a) -> m.getName().equals("getServletContext") ? context : null));
    // Besides its parameters, the request gives an input stream built from the parameters and the
    // body, a browser user agent for any header, and the http scheme. Everything else is null.
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(cl, new Class[] {HttpServletRequest.class},
      (p, m, a) -> m.getName().equals("getParameter") ? parameters.get(a[0])
        : m.getName().equals("getInputStream") ? ChartServerTest.request(parameters, body).getInputStream()
        : m.getName().equals("getHeader") ? "Mozilla/5.0" : m.getName().equals("getScheme") ? "http" : null);
    return ChartServerTest.serve(servlet, request);
  }

  /** Makes the user, of a role that may open the folder, as the admin pages do; returns the user signed in. */
  private static XDOPrincipal signIn(String name, String folder) throws Exception {
    Properties props = new Properties();
    props.put("xdo.xmlponline.xdosa-file-is", GlobalContext.getConfigProvider().getPrincipalConfig());
    DirectoryManager dm = new XdoSAManager(props);
    dm.validate("guest", "");
    dm.createRole(new XdoSARole(name + " staff", ""));
    XdoSAUser user = new XdoSAUser(name, "Secret1");
    user.addRole(name + " staff");
    dm.createUser(user);
    dm.getInitialContext().addToEnvironment("xdo.xmlponline.xdosa-file-os",
      GlobalContext.getConfigProvider().getPrincipalConfigOutputStream());
    dm.invalidate();
    // The folder permission goes to the role, not the user, so the user may open the folder only
    // through the role created above.
    FolderPermission fp = new FolderPermission();
    fp.addPath(folder, true);
    new PolicyHandler().setFolderPermission(name + " staff", fp);
    // Signing in with the same password returns the principal that the tests set on GlobalUser.
    return SecurityHandler.getHandler().getPrincipal(name, "Secret1");
  }

  @Test
  public void userCopiesInTheirHomeOnlyWhatTheyMayOpen() throws Exception {
    File home = new File(GlobalContext.getHomeFolder());
    FileUtils.writeStringToFile(new File(home, "~ann/Drafts/Mine.rtf"), "{\\rtf1 Mine}", "UTF-8");
    FileUtils.writeStringToFile(new File(home, "~bob/Notes/Notes.rtf"), "{\\rtf1 Notes}", "UTF-8");
    FileResourceService service = new FileResourceService();
    FileHomeResourceService homes = new FileHomeResourceService();
    service.setHomeResourceService(homes);
    // The user may open only /Team, yet copying inside their own home is expected to work.
    GlobalUser.set(signIn("ann", "/Team"));
    try {
      homes.copy("/~ann/Drafts/Mine.rtf", "/~ann/Copies");
      assertTrue(new File(home, "~ann/Copies/Mine.rtf").isFile());
      try {
        // Copying from another user's home must throw SecurityException, and nothing may be
        // written at the target.
        homes.copy("/~bob/Notes/Notes.rtf", "/~ann");
        fail("a file of another user's home was copied");
      } catch (SecurityException expected) {
      }
      assertFalse(new File(home, "~ann/Notes.rtf").exists());
    } finally {
      // The administrator is restored even after a failure, because the other tests here run as
      // the administrator.
      GlobalUser.set(SecurityHandler.getHandler().createAdminUser());
    }
  }

  /** The names of the folders and resources listed, one level deep. */
  private static String names(ResourceNode[] nodes) {
    // Each name is followed by a space, so a check for "Admin " matches the whole name and not a
    // longer name that starts with it. No nodes give the empty string.
    String names = "";
    for (ResourceNode node : nodes)
      names += node.getFileName() + " ";
    return names;
  }

  @Test
  public void userListsOnlyTheFoldersTheyMayOpen() throws Exception {
    File home = new File(GlobalContext.getHomeFolder());
    new File(home, "~cy/Plans").mkdirs();
    new File(home, "~dan/Plans").mkdirs();
    FileResourceService service = new FileResourceService();
    service.setHomeResourceService(new FileHomeResourceService());
    // As the administrator, the root lists Admin and Users, and another user's home can be listed.
    String all = names(service.getDescendantResources("/", 1, null, 100));
    assertTrue(all, all.contains("Admin ") && all.contains("Users "));
    assertEquals("Plans ", names(service.getDescendantResources("/~dan", 1, null, 100)));

    GlobalUser.set(signIn("cy", "/Team"));
    try {
      // A user limited to /Team sees neither Admin nor Users at the root. They see the folder in
      // their own home and get nothing from another user's home.
      String shown = names(service.getDescendantResources("/", 1, null, 100));
      assertFalse(shown, shown.contains("Admin ") || shown.contains("Users "));
      assertEquals("Plans ", names(service.getDescendantResources("/~cy", 1, null, 100)));
      assertEquals("", names(service.getDescendantResources("/~dan", 1, null, 100)));
    } finally {
      GlobalUser.set(SecurityHandler.getHandler().createAdminUser());
    }
  }

  @Test
  public void menuCopiesAndRenamesReportsAndFolders() throws Exception {
    // The reply to a successful copy contains OK. The later steps check only the files they leave
    // behind.
    assertTrue(run("cmd", "copy", "f", "/Sales/Sales.xdo", "to", "/Team").contains("OK"));
    // Renaming the copied report renames both its folder and its .xdo to Old Sales+, while its
    // layout keeps the name Sales.rtf, as the assertions below show. The + survives because run
    // encodes it once more.
    run("cmd", "rename", "f", "/Team/Sales/Sales.xdo", "to", "Old Sales+");
    run("cmd", "copy", "f", "/Team", "to", "/Archive");
    run("cmd", "rename", "f", "/Archive/Team", "to", "Past");

    assertTrue(new File(reports, "Sales/Sales.xdo").isFile());
    assertFalse(new File(reports, "Team/Sales").exists());
    assertTrue(new File(reports, "Team/Old Sales+/Old Sales+.xdo").isFile());
    assertFalse(new File(reports, "Archive/Team").exists());
    assertTrue(new File(reports, "Archive/Past/Old Sales+/Sales.rtf").isFile());
    // The metadata store follows copies and renames, so the title is found under both new paths.
    assertEquals("Quarterly sales", MetaDataStore.getReportMetaData("/Team/Old Sales+/Old Sales+.xdo").title);
    assertEquals("Quarterly sales", MetaDataStore.getReportMetaData("/Archive/Past/Old Sales+/Old Sales+.xdo").title);

    // a folder copied into its own subfolder is copied once, as it was before the copy
    assertTrue(run("cmd", "copy", "f", "/Archive", "to", "/Archive/Past").contains("OK"));
    assertTrue(new File(reports, "Archive/Past/Archive/Past/Old Sales+/Old Sales+.xdo").isFile());
    assertFalse(new File(reports, "Archive/Past/Archive/Past/Archive").exists());
  }

  @Test
  public void editorListsLayoutFilesNamedWithAnAmpersand() throws Exception {
    FileUtils.writeStringToFile(new File(reports, "R&D/R&D.rtf"), "{\\rtf1 R&D}", "UTF-8");
    String list = run("cmd", "tmpllist", "f", "/R&D");
    // The file name must come back escaped as XML in the template list.
    assertTrue(list, list.contains("<template>R&amp;D.rtf</template>"));
  }

  @Test
  public void editorGetsTheNameOfTheLayoutGeneratedForAReportNamedWithMarkup() throws Exception {
    // serve is called directly, so the name reaches the servlet unencoded. The layout name is the
    // given name plus .rtf, and the reply must escape each of <, >, & and the quote in it.
    Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("cmd", "autolayout");
    parameters.put("f", "/Sales");
    parameters.put("n", "Q1 <b> & \"c\"");
    String reply = serve(parameters, "<dataTemplate name=\"d\"/>".getBytes("UTF-8"));
    assertTrue(reply, reply.contains("<layout>Q1 &lt;b&gt; &amp; &quot;c&quot;.rtf</layout>"));
  }

  @Test
  public void editorExtractsTheReportsXliffBesideIt() throws Exception {
    String xliff = run("cmd", "xliff", "f", "/Sales/Sales.xdo");
    assertTrue(xliff, xliff.contains("<source>Region</source>"));
    // The XLIFF returned is also saved beside the report as Sales.xlf, with the same text.
    assertEquals(xliff, FileUtils.readFileToString(new File(reports, "Sales/Sales.xlf"), "UTF-8"));

    // all the report folder's children: its layouts and the XLIFF beside it
    String children = "";
    for (Resource r : GlobalContext.getResourceProvider().getChildren("/Sales", null))
      children += r.getFileName() + " ";
    assertTrue(children, children.contains("Sales.rtf ") && children.contains("Sales.xlf "));
  }
}
