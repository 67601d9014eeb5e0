/*
 * Builds a zip holding a report definition and an RTF, wraps it in a hand-made multipart POST
 * body, and passes it straight to NavigatorActionServlet.service with no web server in between. It
 * then checks that the metadata store already gives the uploaded definition's title and
 * description. The class setup prepares the repository under the temporary folder and opens the
 * catalog once for all tests, and the teardown stops it. The servlet call and the metadata lookup
 * both need that catalog to be open.
 */
package oracle.apps.xdo.servlet;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import oracle.apps.xdo.online.ChartServerTest;
import oracle.apps.xdo.servlet.metadata.MetaDataStore;
import oracle.apps.xdo.servlet.metadata.ReportMetaData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The catalog's Upload form posted to the navigator action servlet. */
public class NavigatorActionServletTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void start() throws Exception {
    ConfigHelperTest.startWithRepositoryTemplate(tmp);
    ConfigHelperTest.openCatalog();
  }

  @AfterClass
  public static void stop() {
    ConfigHelperTest.stop();
  }

  @Test
  public void uploadedZipIsListedWithItsTitleAtOnce() throws Exception {
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    ZipOutputStream zipOut = new ZipOutputStream(zip);
    // The entry names hold '+' and '%', which URL decoding would change; the lookup below expects
    // them kept exactly as written, in a folder named after the zip.
    zipOut.putNextEntry(new ZipEntry("P+Q%R.xdo"));
    zipOut.write(("<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\"><title>Monthly payroll</title>"
      + "<description>Pay by department</description></report>").getBytes("UTF-8"));
    zipOut.putNextEntry(new ZipEntry("P+Q%R.rtf"));
    zipOut.write("{\\rtf1 Payroll}".getBytes("UTF-8"));
    zipOut.close();

    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // The body uses boundary 'b': a field f with value '/', then the file part xdoFileName with
    // filename P+Q%R.zip and type application/zip, then the zip bytes and the closing '--b--'.
    body.write(("--b\r\nContent-Disposition: form-data; name=\"f\"\r\n\r\n/\r\n--b\r\n"
      + "Content-Disposition: form-data; name=\"xdoFileName\"; filename=\"P+Q%R.zip\"\r\n"
      + "Content-Type: application/zip\r\n\r\n").getBytes("UTF-8"));
    zip.writeTo(body);
    body.write("\r\n--b--\r\n".getBytes("UTF-8"));
    // Captured as final so the anonymous wrapper can return it; it must equal the exact byte count
    // of the body built above.
    final int length = body.size();
    // ChartServerTest.request supplies the body with an empty parameter map; the wrapper overrides
    // only method, content type and length so the request reads as a multipart POST.
    HttpServletRequest request = new HttpServletRequestWrapper(ChartServerTest.request(new HashMap<String, String>(), body.toByteArray())) {
      public String getMethod() { return "POST"; }
      public String getContentType() { return "multipart/form-data; boundary=b"; }
      public int getContentLength() { return length; }
    };
    // The response goes to a throwaway buffer; only the store's state is checked afterwards.
    new NavigatorActionServlet().service(request, ChartServerTest.response(new ByteArrayOutputStream()));

    // Read right after the upload with no refresh step, so the title must be stored by the upload
    // itself.
    ReportMetaData mdata = MetaDataStore.getReportMetaData("/P+Q%R/P+Q%R.xdo");
    assertEquals("Monthly payroll", mdata.title);
    assertEquals("Pay by department", mdata.description);
  }
}
