package oracle.apps.xdo.service.report.disco;

import static oracle.apps.xdo.service.report.saw.SawUtilTest.property;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_SessionKey;
import oracle.apps.xdo.service.report.saw.SawUtilTest;
import oracle.apps.xdo.servlet.GlobalContext;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Discoverer path against the stand-in service of the webapp's server-config.wsdd, published on
 * a local Axis server and answering from a folder made here.
 */
public class DiscoUtilTest
{
  static File folder;
  static SimpleAxisServer server;
  /**
   * This is the port the Axis server actually bound. wrongPasswordIsRefused needs it to build its
   * own client.
   */
  static int port;

  @BeforeClass
  public static void startStandIn() throws Exception
  {
    folder = Files.createTempDirectory("disco").toFile();
    write("_users.properties", "discoadmin=secret\n");
    // Worksheet "By Region" of workbook Budget in folder Finance on connection sales. The workbook
    // is a ".wb" directory, and its rows are East 10, West 20 and East 5.
    write("sales/Finance/Budget.wb/By Region.xml", "<ROWSET>"
      + "<ROW><C label=\"Region\">East</C><C label=\"Net Sales\">10</C></ROW>"
      + "<ROW><C label=\"Region\">West</C><C label=\"Net Sales\">20</C></ROW>"
      + "<ROW><C label=\"Region\">East</C><C label=\"Net Sales\">5</C></ROW></ROWSET>");
    // Region is a required parameter whose default is West.
    write("sales/Finance/Budget.wb/By Region.params", "parameters=Region\nRegion.optional=false\nRegion.default=West\n");
    System.setProperty("standin.disco.folder", folder.getPath());

    server = SawUtilTest.startAxisServer();
    // startAxisServer binds port 0, so the real port is read from the socket and passed on as
    // DISCO_PORT.
    port = server.getServerSocket().getLocalPort();

    File repository = Files.createTempDirectory("repository").toFile();
    // The DISCO_FETCH_SIZE of 2 is smaller than the three rows of By Region.
    GlobalContext.init(new ByteArrayInputStream(("<xmlpConfig xmlns=\"http://xmlns.oracle.com/oxp/xmlp\">"
      + "<resource><file path=\"" + repository + "\"/></resource>"
      + property("DISCO_SERVER", "localhost") + property("DISCO_PORT", String.valueOf(port))
      + property("DISCO_URL_SUFFIX", "axis/services/DiscoStandIn") + property("DISCO_USERNAME", "discoadmin")
      + property("DISCO_PASSWORD", "secret") + property("DISCO_FETCH_SIZE", "2")
      + property("DISCO_QUERY_WAIT_INTERVAL", "10") + "</xmlpConfig>").getBytes("UTF-8")));
  }

  @AfterClass
  public static void stop()
  {
    GlobalContext.destroy();
    server.stop();
  }

  private static void write(String path, String text) throws Exception
  {
    File f = new File(folder, path);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes("UTF-8"));
  }

  @Test
  public void catalogListsFoldersWorkbooksAndWorksheets() throws Exception
  {
    // A second call that passes the first key must return that same key rather than a new one.
    Oracle_discoverer_applications_ws_model_bean_SessionKey session = DiscoUtil.getValidSessionKey("joe", null);
    assertEquals(session.getKey(), DiscoUtil.getValidSessionKey("joe", session.getKey()).getKey());

    // Listing "/" gives paths relative to the connection, such as "/Finance". Deeper listings are
    // addressed with the DiscoConnection[sales] prefix.
    DiscoFolderEntry[] root = DiscoUtil.getFolderEntries(session, "sales", "/");
    assertEquals("/Finance", root[0].getPath());
    DiscoFolderEntry[] finance = DiscoUtil.getFolderEntries(session, "sales", "DiscoConnection[sales]/Finance");
    assertEquals(DiscoFolderEntry.TYPE_FOLDER, finance[0].getType());
    // Listing workbook Budget gives its worksheets as report entries, named without the ".wb"
    // suffix.
    DiscoFolderEntry[] workbook = DiscoUtil.getFolderEntries(session, "sales", "DiscoConnection[sales]/Finance/Budget");
    assertEquals(DiscoFolderEntry.TYPE_REPORT, workbook[0].getType());
    assertEquals("By Region", workbook[0].getName());
    assertEquals("/Finance/Budget/By Region", workbook[0].getPath());
    DiscoUtil.logout(session);
  }

  @Test
  public void allFolderPathsLeaveOutWorkbooks() throws Exception
  {
    // Only "/" and "/Finance" come back, so workbook Budget is not counted as a folder.
    assertEquals(Arrays.asList("/", "/Finance"),
                 Arrays.asList(new DiscoFolderNavigationService().getAllFolderPaths("joe", "sales")));
  }

  @Test
  public void worksheetGivesTheRowsOfItsParameterValueOrDefault() throws Exception
  {
    Oracle_discoverer_applications_ws_model_bean_SessionKey session = DiscoUtil.getValidSessionKey("joe", null);
    String worksheet = "DiscoConnection[sales]/Finance/Budget/By Region";
    Hashtable input = new Hashtable();
    // With Region=East, only the first and third rows stay (East 10 and East 5). The label "Net
    // Sales" becomes the element Net_Sales.
    input.put("Region", "East");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DiscoUtil.getXMLForDiscoReport(session, "joe", worksheet, input, out);
    assertEquals("<?xml version='1.0' encoding='UTF-8'?>\n<ROWSET>"
                 + "<ROW><Region>East</Region><Net_Sales>10</Net_Sales></ROW>"
                 + "<ROW><Region>East</Region><Net_Sales>5</Net_Sales></ROW></ROWSET>", out.toString("UTF-8"));

    // a required parameter without a value takes its default
    out = new ByteArrayOutputStream();
    // Without input, Region takes its default West, leaving the single row West 20.
    DiscoUtil.getXMLForDiscoReport(session, "joe", worksheet, new Hashtable(), out);
    assertTrue(out.toString("UTF-8"), out.toString("UTF-8").endsWith(
      "<ROWSET><ROW><Region>West</Region><Net_Sales>20</Net_Sales></ROW></ROWSET>"));
    DiscoUtil.logout(session);
  }

  @Test
  public void columnsKeepTheirOwnNamesOnEveryRow() throws Exception
  {
    // a label used twice, and a label named like the element of another
    write("sales/Finance/Budget.wb/Plan.xml", "<ROWSET>"
      + "<ROW><C label=\"Sales\">10</C><C label=\"Sales\">12</C><C label=\"Net Sales\">1</C><C label=\"Net_Sales\">2</C></ROW>"
      + "<ROW><C label=\"Sales\">20</C><C label=\"Sales\">18</C><C label=\"Net Sales\">3</C><C label=\"Net_Sales\">4</C></ROW></ROWSET>");
    Oracle_discoverer_applications_ws_model_bean_SessionKey session = DiscoUtil.getValidSessionKey("joe", null);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DiscoUtil.getXMLForDiscoReport(session, "joe", "DiscoConnection[sales]/Finance/Budget/Plan", new Hashtable(), out);
    // The second "Sales" becomes _Sales. "Net_Sales" would clash with the element made from "Net
    // Sales", so it becomes _Net_Sales. Both rows use the same names.
    assertTrue(out.toString("UTF-8"), out.toString("UTF-8").endsWith("<ROWSET>"
      + "<ROW><Sales>10</Sales><_Sales>12</_Sales><Net_Sales>1</Net_Sales><_Net_Sales>2</_Net_Sales></ROW>"
      + "<ROW><Sales>20</Sales><_Sales>18</_Sales><Net_Sales>3</Net_Sales><_Net_Sales>4</_Net_Sales></ROW></ROWSET>"));
    DiscoUtil.logout(session);
  }

  @Test
  public void wrongPasswordIsRefused() throws Exception
  {
    try
    {
      // A client built directly with the wrong service password fails at login. The refusal
      // arrives as a RemoteException with the server's message.
      DiscoUtil.createNewDiscoService("localhost", String.valueOf(port), "http", "axis/services/DiscoStandIn",
                                      "discoadmin", "wrong").login(DiscoUtil.getCredentialForUser("joe"), null);
      fail();
    }
    catch (java.rmi.RemoteException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("invalid user name or password"));
    }
  }
}
