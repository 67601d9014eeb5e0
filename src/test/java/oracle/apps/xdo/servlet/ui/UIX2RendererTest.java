/*
 * Writes a report into a new copy of the repository, then drives UIX2Renderer methods against it
 * and searches the rendered markup or script for the expected escaped text. The report has one
 * date parameter and two layouts whose labels hold an apostrophe, a percent sign, a plus, angle
 * brackets, an ampersand and double quotes. Rendering tests build a bean, render it through a
 * ServletRenderingContext into a byte buffer from ChartServerTest.response, and flush the writer
 * before reading the buffer. The repository is started once in start and stopped once in stop, so
 * all the tests work on the same catalog. viewerRequest wraps a plain request so that parameter
 * lookups read from a HashMap the caller fills.
 */
package oracle.apps.xdo.servlet.ui;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.online.ChartServerTest;
import oracle.apps.xdo.servlet.APIRequest;
import oracle.apps.xdo.servlet.ConfigHelperTest;
import oracle.apps.xdo.servlet.DateParameterDefinition;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The viewer's parameters as a user of another language sees and posts them back. */
public class UIX2RendererTest {
  /**
   * The JUnit rule creates this folder before start runs and deletes it after the class; the
   * repository copy lives inside it.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void start() throws Exception {
    File repo = ConfigHelperTest.startWithRepositoryTemplate(tmp);
    // The report is written before the catalog is opened, and the tests look it up as
    // /Hired/Hired.xdo. The second label is XML-escaped here, so its parsed value is With <than> &
    // "more", which is the text the quote test expects to see in script.
    FileUtils.writeStringToFile(new File(repo, "Reports/Hired/Hired.xdo"),
      "<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\"><parameters>"
      + "<parameter id=\"P_FROM\" defaultValue=\"01-Feb-2024\" dataType=\"xsd:date\"><date label=\"Hired from\" format=\"dd-MMM-yyyy\"/></parameter>"
      + "</parameters><dataModel defaultDataSet=\"d\"><dataSet id=\"d\"><file dataSourceRef=\"Samples\">employees.xml</file></dataSet></dataModel><templates><template label=\"Tom's 5% + view\" url=\"Tom's view.xsl\" type=\"xslfo\"/><template label=\"With &lt;than&gt; &amp; &quot;more&quot;\" url=\"t.xsl\" type=\"xslfo\"/></templates></report>", "UTF-8");
    ConfigHelperTest.openCatalog();
  }

  @AfterClass
  public static void stop() {
    // Runs once after all tests, pairing the start call in start.
    ConfigHelperTest.stop();
  }

  /**
   * A date parameter with month names shows its value in its format as the data engine reads it back
   * (the pattern in the server's locale) in a German page too, so the value is kept when the report is run.
   */
  @Test
  public void dateParameterShowsItsValueAsTheServerReadsIt() throws Exception {
    Report report = ReportRepository.getReport("/Hired/Hired.xdo");
    // The cast holds because the definition written in start declares P_FROM with dataType
    // xsd:date.
    DateParameterDefinition p = (DateParameterDefinition) report.getReportContext().getParameterDefinition("P_FROM");
    // German month abbreviations differ from the English Mar and Feb, so a value formatted in the
    // page's locale would not match the expected text.
    Locale page = Locale.GERMANY;
    RowLayoutBean row = new RowLayoutBean();
    // The request carries 01-Mar-2024, which differs from the default 01-Feb-2024, so the
    // assertion shows that the requested value is shown, not the default.
    new UIX2Renderer().addDateFieldBean(row, p, new APIRequest("_xdo=/Hired/Hired.xdo&P_FROM=01-Mar-2024"),
                                        report.getReportContext(), false, (XDOPrincipal) GlobalUser.get(), false);
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    HttpServletResponse response = ChartServerTest.response(body);
    ServletRenderingContext context =
      new ServletRenderingContext(ChartServerTest.request(new HashMap<String, String>(), new byte[0]), response, null);
    // The locale is set only on the rendering context; the request proxy from ChartServerTest is
    // left unchanged.
    context.setLocaleContext(new LocaleContext(page));
    row.render(context);
    // finishResponse and the flush must come before the buffer is read, or part of the page may
    // still sit in the writer.
    context.finishResponse();
    response.getWriter().flush();
    // The message holds the locale and the whole body, so a failure shows what was rendered.
    assertTrue(page + ": " + body.toString("UTF-8"), body.toString("UTF-8").contains("value=\"01-Mar-2024\""));

    // a latest date written in another pattern leaves the value shown
    p.setMaxValue("2024-12-31");
    // The finally block clears the limit again even when the assertion fails.
    try {
      // A new row is needed because the first one already holds the first date field.
      row = new RowLayoutBean();
      new UIX2Renderer().addDateFieldBean(row, p, new APIRequest("_xdo=/Hired/Hired.xdo&P_FROM=01-Mar-2024"),
                                          report.getReportContext(), false, (XDOPrincipal) GlobalUser.get(), false);
      // reset drops the first rendering, so this check sees only the second output; the same
      // context and response are reused.
      body.reset();
      row.render(context);
      context.finishResponse();
      response.getWriter().flush();
      assertTrue(body.toString("UTF-8"), body.toString("UTF-8").contains("value=\"01-Mar-2024\""));
    } finally {
      p.setMaxValue(null);
    }
  }

  /** A layout and its file named with an apostrophe are written into the viewer's layout list as working script strings. */
  @Test
  public void layoutNameWithApostropheKeepsTheLayoutScript() throws Exception {
    ReportContext ctx = ReportRepository.getReport("/Hired/Hired.xdo").getReportContext();
    HttpServletRequest request = viewerRequest(new HashMap<String, String>());
    String script = new UIX2Renderer().getTemplateFormatScript(null, null, ctx, request);
    // In the expected script the apostrophe inside single-quoted strings becomes \' (the Java
    // literal doubles the backslash), while 5% and + stay as typed; the file name gets the same
    // treatment.
    assertTrue(script, script.contains("tfn[0][0]='Tom\\'s 5% + view';tfn[0][1]='Tom\\'s view.xsl';"));
  }

  /** A layout named with double quotes is written into the viewer's layout list as a working script string. */
  @Test
  public void layoutNameWithQuotesKeepsTheLayoutList() throws Exception {
    ReportContext ctx = ReportRepository.getReport("/Hired/Hired.xdo").getReportContext();
    String script = new UIX2Renderer().getTemplateFormatScript(null, null, ctx, viewerRequest(new HashMap<String, String>()));
    // Here the list call uses double-quoted strings, so the quotes around more become \" while <,
    // > and & stay as they are.
    assertTrue(script, script.contains("addList(\"templates\", \"With <than> & \\\"more\\\"\", \"With <than> & \\\"more\\\"\", \"1\");"));
  }

  /** A layout chosen in the viewer and named with % and + is taken as the container decoded it, and offered again. */
  @Test
  public void chosenLayoutNamedWithPercentIsOfferedAgain() throws Exception {
    HashMap<String, String> values = new HashMap<String, String>();
    // _xt holds the label already decoded, as the container would pass it; decoding it again
    // would, for example, turn the + into a space, and the expected output would no longer match.
    values.put("_xt", "Tom's 5% + view");
    HttpServletRequest request = viewerRequest(values);
    FormBean form = new FormBean("xdoRptForm");
    new UIX2Renderer().addFooter(form, new HttpReportRequest(request), request,
                                 ReportRepository.getReport("/Hired/Hired.xdo").getReportContext(),
                                 "/xmlpserver/Hired/Hired.xdo", (XDOPrincipal) GlobalUser.get(), true, false);
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    HttpServletResponse response = ChartServerTest.response(body);
    ServletRenderingContext context = new ServletRenderingContext(request, response, null);
    form.render(context);
    context.finishResponse();
    response.getWriter().flush();
    // The expected entry has "0" and a trailing 1, where the unselected entry in the quote test
    // has "1" and no fifth argument.
    assertTrue(body.toString("UTF-8"), body.toString("UTF-8").contains("addList(\"templates\", \"Tom\\'s 5% + view\", \"Tom\\'s 5% + view\", \"0\", 1);"));
  }

  /** A viewer request for the report Hired with the given parameters. */
  private static HttpServletRequest viewerRequest(final HashMap<String, String> values) {
    // _xdo is put into the caller's map, so every request built here names /Hired/Hired.xdo, and
    // the caller's map is changed.
    values.put("_xdo", "/Hired/Hired.xdo");
    final HttpServletRequest plain = ChartServerTest.request(values, new byte[0]);
    // The proxy answers the context path, the URL, and the parameter names and values from the
    // map. Any other method that returns an Enumeration gets an empty one, and any that returns
    // int gets 80. All remaining calls are forwarded to plain through m.invoke.
    return (HttpServletRequest) Proxy.newProxyInstance(UIX2RendererTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
      (p, m, a) -> m.getName().equals("getContextPath") ? "/xmlpserver"
        : m.getName().equals("getRequestURL") ? new StringBuffer("http://localhost/xmlpserver/servlet/report")
        : m.getName().equals("getParameterNames") ? Collections.enumeration(values.keySet())
        : m.getName().equals("getParameterValues") ? (values.containsKey(a[0]) ? new String[] {values.get(a[0])} : null)
        : m.getReturnType() == Enumeration.class ? Collections.emptyEnumeration()
        : m.getReturnType() == int.class ? 80 : m.invoke(plain, a));
  }
}
