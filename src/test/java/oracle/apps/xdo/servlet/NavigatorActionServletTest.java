package oracle.apps.xdo.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
    zipOut.putNextEntry(new ZipEntry("Payroll.xdo"));
    zipOut.write(("<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\"><title>Monthly payroll</title>"
      + "<description>Pay by department</description></report>").getBytes("UTF-8"));
    zipOut.putNextEntry(new ZipEntry("Payroll.rtf"));
    zipOut.write("{\\rtf1 Payroll}".getBytes("UTF-8"));
    zipOut.close();
    upload("Payroll.zip", zip);

    ReportMetaData mdata = MetaDataStore.getReportMetaData("/Payroll/Payroll.xdo");
    assertEquals("Monthly payroll", mdata.title);
    assertEquals("Pay by department", mdata.description);
  }

  @Test
  public void zipNamedWithPlusAndPercentIsUploadedUnderItsOwnName() throws Exception {
    for (String name : new String[] { "P+Q", "R%S" }) {
      ByteArrayOutputStream zip = new ByteArrayOutputStream();
      ZipOutputStream zipOut = new ZipOutputStream(zip);
      zipOut.putNextEntry(new ZipEntry(name + ".xdo"));
      zipOut.write(("<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\"><title>" + name
        + "</title></report>").getBytes("UTF-8"));
      zipOut.close();
      upload(name + ".zip", zip);

      assertNotNull(name, GlobalContext.getResourceProvider().getResource("/" + name + "/" + name + ".xdo"));
    }
  }

  /** Posts the Upload form of the shared folders with the zip as the file of that name. */
  private static void upload(String fileName, ByteArrayOutputStream zip) throws Exception {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    body.write(("--b\r\nContent-Disposition: form-data; name=\"f\"\r\n\r\n/\r\n--b\r\n"
      + "Content-Disposition: form-data; name=\"xdoFileName\"; filename=\"" + fileName + "\"\r\n"
      + "Content-Type: application/zip\r\n\r\n").getBytes("UTF-8"));
    zip.writeTo(body);
    body.write("\r\n--b--\r\n".getBytes("UTF-8"));
    final int length = body.size();
    HttpServletRequest request = new HttpServletRequestWrapper(ChartServerTest.request(new HashMap<String, String>(), body.toByteArray())) {
      public String getMethod() { return "POST"; }
      public String getContentType() { return "multipart/form-data; boundary=b"; }
      public int getContentLength() { return length; }
    };
    new NavigatorActionServlet().service(request, ChartServerTest.response(new ByteArrayOutputStream()));
  }
}
