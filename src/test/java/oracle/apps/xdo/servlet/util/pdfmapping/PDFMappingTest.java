/*
 * Builds a temporary repository holding a report whose PDF form has a single text field, points
 * GlobalContext at it, and runs servlets against it. setUp copies the repository folder and adds
 * the data, the data source, the report definition and the PDF. It then sets the application root,
 * initialises GlobalContext from an in-memory config and signs in as the administrator on the test
 * thread. run sends a GET through any HttpServlet's service method and collects everything written
 * to a byte array. One test reads the script inside the mapping tool's PDF. The other saves a
 * mapping and checks the value the report then puts into the field.
 */
package oracle.apps.xdo.servlet.util.pdfmapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.rest.Report;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.security.SecurityHandler;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.cos.COSName;
import org.junit.BeforeClass;
import org.junit.Test;

/** The PDF form mapping tool: the PDF it serves, and a saved mapping filling the form report. */
public class PDFMappingTest {

  @BeforeClass
  public static void setUp() throws Exception {
    // A copy, so that the files written below leave the source "repository" folder unchanged.
    Path repo = Files.createTempDirectory("xdo-repo");
    FileUtils.copyDirectory(new File("repository"), repo.toFile());
    // The data set reads emp.xml through the "files" data source; the same rows are also written
    // beside the report.
    write(repo.resolve("data/emp.xml"), "<ROWSET><ROW><NAME>ANN</NAME></ROW></ROWSET>");
    write(repo.resolve("Reports/Form/xdo_sample_data.xml"), "<ROWSET><ROW><NAME>ANN</NAME></ROW></ROWSET>");
    // The data source points at the data folder by its absolute path.
    write(repo.resolve("Admin/DataSource/datasources.xml"), "<dataSources><dataSource name=\"files\"><file><path>"
      + repo.resolve("data") + "</path></file></dataSource></dataSources>");
    // Data set d reads emp.xml, and the default template Main is Form.pdf rendered as pdf.
    write(repo.resolve("Reports/Form/Form.xdo"), "<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\">"
      + "<dataModel defaultDataSet=\"d\"><dataSet id=\"d\"><file dataSourceRef=\"files\">emp.xml</file></dataSet></dataModel>"
      + "<templates default=\"Main\"><template label=\"Main\" url=\"Form.pdf\" type=\"pdf\" outputFormat=\"pdf\"/></templates></report>");
    PDDocument doc = new PDDocument();
    PDPage page = new PDPage();
    doc.addPage(page);
    PDAcroForm form = new PDAcroForm(doc);
    doc.getDocumentCatalog().setAcroForm(form);
    PDResources res = new PDResources();
    // Registers Helv so that the default appearance "/Helv 12 Tf 0 g" (12 pt, grey level 0) names
    // a font that exists.
    res.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
    form.setDefaultResources(res);
    PDTextField field = new PDTextField(form);
    field.setPartialName("CustName");
    field.setDefaultAppearance("/Helv 12 Tf 0 g");
    // The widget covers x 100, y 700, 200 wide by 20 high; it is added to the page annotations and
    // the field to the form's fields, so the field can be found by name.
    PDAnnotationWidget w = field.getWidgets().get(0);
    w.setRectangle(new PDRectangle(100, 700, 200, 20));
    w.setPage(page);
    page.getAnnotations().add(w);
    form.getFields().add(field);
    // Saved beside Form.xdo, to match the template's relative url "Form.pdf".
    doc.save(repo.resolve("Reports/Form/Form.pdf").toFile());
    doc.close();
    Path root = Files.createTempDirectory("xdo-root");
    Files.createDirectories(root.resolve("xdo/cache"));
    Files.createDirectories(root.resolve("xdo/tmp"));
    // The root is given with a trailing slash after the directory name.
    SystemProperties.setProperty("APPLICATION_ROOT_PATH", root + "/");
    // The in-memory config has one file resource, pointing at the repository copy.
    GlobalContext.init(new ByteArrayInputStream(("<xmlpConfig xmlns=\"http://xmlns.oracle.com/oxp/xmlp\">"
      + "<resource><file path=\"" + repo.toAbsolutePath() + "\"/></resource></xmlpConfig>").getBytes("UTF-8")));
    // Set on the test thread, which is also where run calls service.
    GlobalUser.set(SecurityHandler.getHandler().createAdminUser());
  }

  private static void write(Path p, String text) throws Exception {
    Files.createDirectories(p.getParent());
    Files.write(p, text.getBytes("UTF-8"));
  }

  /** Runs the servlet on a request with the given parameters; returns the body. */
  private static byte[] run(HttpServlet servlet, Map<String, String> parameters) throws Exception {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    ClassLoader cl = PDFMappingTest.class.getClassLoader();
    // Web paths resolve under src/main/webapp, relative to the working directory.
    ServletContext context = (ServletContext) Proxy.newProxyInstance(cl, new Class[] {ServletContext.class},
      (p, m, a) -> m.getName().equals("getRealPath") ? new File("src/main/webapp" + a[0]).getPath() : null);
    // The servlet is initialised on every run with a config whose only answer is the context
    // above.
    servlet.init((ServletConfig) Proxy.newProxyInstance(cl, new Class[] {ServletConfig.class},
      (p, m, a) -> m.getName().equals("getServletContext") ? context : null));
    // The request URL's host "host" is the one the submit URL in the tool's script is checked
    // against.
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(cl, new Class[] {HttpServletRequest.class},
      (proxy, m, args) ->
        m.getName().equals("getParameter") ? parameters.get(args[0])
        : m.getName().equals("getLocale") ? Locale.US
        : m.getName().equals("getMethod") ? "GET"
        : m.getName().equals("getServletPath") ? "/servlet/pdfmapping"
        : m.getName().equals("getRequestURL") ? new StringBuffer("http://host/xmlpserver/servlet/pdfmapping")
        : m.getName().equals("getSession") ? Proxy.newProxyInstance(cl, new Class[] {HttpSession.class},
            (p, n, a) -> null) : null);
    // Every byte the servlet writes ends up in body.
    ServletOutputStream out = new ServletOutputStream() {
      public void write(int b) { body.write(b); }
      public boolean isReady() { return true; }
      public void setWriteListener(WriteListener l) { }
    };
    // Writes into the same body; a PrintWriter over a stream buffers its output, so the flush
    // after service is needed.
    java.io.PrintWriter writer = new java.io.PrintWriter(body);
    HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(cl, new Class[] {HttpServletResponse.class},
      (proxy, m, args) -> m.getName().equals("getOutputStream") ? out
        : m.getName().equals("getWriter") ? writer
        : m.getReturnType() == boolean.class ? (Object) false : null);
    servlet.service(request, response);
    writer.flush();
    return body.toByteArray();
  }

  /**
   * Pairs the arguments up: params("a", "1", "b", "2") gives {a=1, b=2}; an odd count throws
   * ArrayIndexOutOfBoundsException.
   */
  private static Map<String, String> params(String... kv) {
    Map<String, String> m = new HashMap<String, String>();
    for (int i = 0; i < kv.length; i += 2)
      m.put(kv[i], kv[i + 1]);
    return m;
  }

  /**
   * Renders the form report as PDF and returns the value of CustName; the document is closed even
   * if the lookup throws.
   */
  private static String reportField() throws Exception {
    PDDocument doc = PDDocument.load(run(new Report(), params("_xdo", "/Form/Form.xdo", "_params", "_xf=pdf")));
    try {
      return doc.getDocumentCatalog().getAcroForm().getField("CustName").getValueAsString();
    } finally {
      doc.close();
    }
  }

  @Test
  public void toolCarriesFieldsElementsSubmitUrlAndScript() throws Exception {
    PDDocument doc = PDDocument.load(run(new PDFMappingServlet(), params("path", "/Form/Form.xdo", "file", "Form.pdf")));
    // The tool's script is stored as the named JavaScript "pdfmapping" in the document's name
    // tree.
    String js = doc.getDocumentCatalog().getNames().getJavaScript().getNames().get("pdfmapping").getAction();
    doc.close();
    assertTrue(js, js.contains("var g_formFields = [\"CustName\"];"));
    assertTrue(js, js.contains("var g_dataFields = [\"ROWSET\", \"ROW\", \"NAME\"];"));
    // Built from the request URL, with the mapping servlet's path replaced by pdfmapsubmit.
    assertTrue(js, js.contains("http://host/xmlpserver/servlet/pdfmapsubmit?path="));
    assertTrue(js, js.contains("function pm_submit()"));
  }

  @Test
  public void savedMappingFillsTheFormReport() throws Exception {
    // Before any mapping is saved, the field stays empty.
    assertEquals("", reportField());
    // The map has one line per form field, field=element, here CustName=NAME; the submit servlet
    // answers "OK".
    assertEquals("OK", new String(run(new PDFMapSubmitServlet(),
      params("path", "/Form/Form.xdo", "file", "Form.pdf", "map", "CustName=NAME\n")), "UTF-8"));
    // After saving, the field holds NAME from the single row, ANN.
    assertEquals("ANN", reportField());
  }
}
