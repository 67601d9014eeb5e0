package oracle.apps.xdo.servlet.ui;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.online.ChartServerTest;
import oracle.apps.xdo.servlet.ConfigHelperTest;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.metadata.MetaDataStore;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.layout.StackLayoutBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Schedule and Send pages' breadcrumb links the folder "P+Q" URL-encoded, left-to-right and right-to-left, as the report view takes f decoded once. */
public class RootRendererTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void start() throws Exception {
    ConfigHelperTest.startWithRepositoryTemplate(tmp);
    GlobalUser.set(SecurityHandler.getHandler().createAdminUser());
    MetaDataStore.init(100, SystemProperties.getProperty("APPLICATION_ROOT_PATH") + "xdo/cache");
  }

  @AfterClass
  public static void stop() {
    MetaDataStore.close();
    ConfigHelperTest.stop();
  }

  @Test
  public void breadcrumbEncodesTheFolderLink() throws Exception {
    for (int direction : new int[] {0, 2}) {
      HttpServletRequest request = ChartServerTest.request(new HashMap<String, String>(), new byte[0]);
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      HttpServletResponse response = ChartServerTest.response(body);
      StackLayoutBean page = new StackLayoutBean();
      RootRenderer.buildReportBreadCrumb(request, page, "/P+Q/Staff/Staff.xdo", "/xmlpserver",
                                         (XDOPrincipal) GlobalUser.get(), 2, direction);
      ServletRenderingContext context = new ServletRenderingContext(request, response, null);
      page.render(context);
      context.finishResponse();
      response.getWriter().flush();
      assertTrue(body.toString("UTF-8"), body.toString("UTF-8").contains("/servlet/report?f=/P%2BQ'"));
    }
  }
}
