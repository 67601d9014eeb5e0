package oracle.apps.xdo.servlet.ui;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.online.ChartServerTest;
import oracle.apps.xdo.servlet.APIRequest;
import oracle.apps.xdo.servlet.ConfigHelperTest;
import oracle.apps.xdo.servlet.DateParameterDefinition;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.layout.RowLayoutBean;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The viewer's parameters as a user of another language sees and posts them back. */
public class UIX2RendererTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void start() throws Exception {
    File repo = ConfigHelperTest.startWithRepositoryTemplate(tmp);
    FileUtils.writeStringToFile(new File(repo, "Reports/Hired/Hired.xdo"),
      "<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\"><parameters>"
      + "<parameter id=\"P_FROM\" defaultValue=\"01-Feb-2024\" dataType=\"xsd:date\"><date label=\"Hired from\" format=\"dd-MMM-yyyy\"/></parameter>"
      + "</parameters><templates><template label=\"Tom's view\" url=\"Tom's view.xsl\" type=\"xslfo\"/></templates></report>", "UTF-8");
    ConfigHelperTest.openCatalog();
  }

  @AfterClass
  public static void stop() {
    ConfigHelperTest.stop();
  }

  /**
   * A date parameter with month names shows its value in its format as the data engine reads it back
   * (the pattern in the server's locale) in a German page too, so the value is kept when the report is run.
   */
  @Test
  public void dateParameterShowsItsValueAsTheServerReadsIt() throws Exception {
    Report report = ReportRepository.getReport("/Hired/Hired.xdo");
    DateParameterDefinition p = (DateParameterDefinition) report.getReportContext().getParameterDefinition("P_FROM");
    Locale page = Locale.GERMANY;
    RowLayoutBean row = new RowLayoutBean();
    new UIX2Renderer().addDateFieldBean(row, p, new APIRequest("_xdo=/Hired/Hired.xdo&P_FROM=01-Mar-2024"),
                                        report.getReportContext(), false, (XDOPrincipal) GlobalUser.get(), false);
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    HttpServletResponse response = ChartServerTest.response(body);
    ServletRenderingContext context =
      new ServletRenderingContext(ChartServerTest.request(new HashMap<String, String>(), new byte[0]), response, null);
    context.setLocaleContext(new LocaleContext(page));
    row.render(context);
    context.finishResponse();
    response.getWriter().flush();
    assertTrue(page + ": " + body.toString("UTF-8"), body.toString("UTF-8").contains("value=\"01-Mar-2024\""));
  }

  /** A layout and its file named with an apostrophe are written into the viewer's layout list as working script strings. */
  @Test
  public void layoutNameWithApostropheKeepsTheLayoutScript() throws Exception {
    ReportContext ctx = ReportRepository.getReport("/Hired/Hired.xdo").getReportContext();
    HttpServletRequest request = new HttpServletRequestWrapper(ChartServerTest.request(new HashMap<String, String>(), new byte[0])) {
      public StringBuffer getRequestURL() {
        return new StringBuffer("http://localhost/xmlpserver/servlet/report");
      }

      public String getContextPath() {
        return "/xmlpserver";
      }
    };
    String script = new UIX2Renderer().getTemplateFormatScript(null, null, ctx, request);
    assertTrue(script, script.contains("tfn[0][0]='Tom\\'s view';tfn[0][1]='Tom\\'s view.xsl';"));
  }
}
