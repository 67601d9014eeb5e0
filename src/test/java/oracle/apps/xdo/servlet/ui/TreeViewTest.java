package oracle.apps.xdo.servlet.ui;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.online.ChartServerTest;
import oracle.apps.xdo.servlet.ConfigHelperTest;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.security.SecurityHandler;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The accessible catalog tree links a report in a folder named "P+Q" encoded twice, as the catalog's View link. */
public class TreeViewTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void start() throws Exception {
    File repo = ConfigHelperTest.startWithRepositoryTemplate(tmp);
    FileUtils.copyDirectory(new File(repo, "Reports/Samples"), new File(repo, "Reports/P+Q"));
    GlobalUser.set(SecurityHandler.getHandler().createAdminUser());
  }

  @AfterClass
  public static void stop() {
    ConfigHelperTest.stop();
  }

  @Test
  public void reportLinkIsEncodedTwice() throws Exception {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    HttpServletResponse response = ChartServerTest.response(body);
    TreeView.getInstance().render(new HttpServletRequestWrapper(ChartServerTest.request(new HashMap<String, String>(), new byte[0])) {
      public StringBuffer getRequestURL() {
        return new StringBuffer("http://host/xmlpserver/servlet/report");
      }
    }, response, null);
    response.getWriter().flush();
    String page = body.toString("UTF-8");
    assertTrue(page, page.contains("/P%252BQ/Employees/Employees.xdo\""));
  }
}
