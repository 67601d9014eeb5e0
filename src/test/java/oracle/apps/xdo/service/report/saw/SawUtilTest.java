package oracle.apps.xdo.service.report.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Hashtable;

import oracle.apps.xdo.service.report.saw.wrapper.SawCatalogService;
import oracle.apps.xdo.service.report.saw.wrapper.SawItemInfo;
import oracle.apps.xdo.service.report.saw.wrapper.SawSessionService;
import oracle.apps.xdo.service.report.saw.wrapper.SawXmlViewService;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.data.server.BaseCommand;
import oracle.apps.xdo.servlet.data.server.Command;
import oracle.apps.xdo.servlet.data.server.DataSetKey;
import oracle.apps.xdo.servlet.data.server.SawServiceCall;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The analytics server path (v3 interface, the default) against the stand-in service of the
 * webapp's server-config.wsdd, published on a local Axis server and answering from a folder made here.
 */
public class SawUtilTest
{
  static File folder;
  static SimpleAxisServer server;

  @BeforeClass
  public static void startStandIn() throws Exception
  {
    folder = Files.createTempDirectory("saw").toFile();
    write("_users.properties", "Administrator=secret\n");
    // The header names the columns by their formulas. The rows are East 10, West 20 and West 5.
    write("_data/Markets.csv", "Markets.Region,Measures.Dollars\nEast,10\nWest,20\nWest,5\n");
    // This prompt, on Markets.Region with caption Region, is what the Region input of
    // requestGivesTheRowsThePromptValueKeeps filters on.
    write("shared/Sales/Revenue.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
      + "<saw:report xmlns:saw=\"com.siebel.analytics.web/report/v1\""
      + " xmlns:sawx=\"urn:xmlp:saw:expression\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
      + "<saw:criteria subjectArea=\"Markets\"><saw:columns>"
      + "<saw:column columnID=\"c0\" formula=\"Markets.Region\"/><saw:column columnID=\"c1\" formula=\"Measures.Dollars\"/>"
      + "</saw:columns></saw:criteria><saw:prompts><saw:view controlType=\"dropDown\" formula=\"Markets.Region\" op=\"equal\">"
      + "<saw:promptCaption><saw:caption><saw:text>Region</saw:text></saw:caption></saw:promptCaption></saw:view>"
      + "</saw:prompts></saw:report>");
    // The empty Archive folder gives /shared two children, Sales and Archive. It is also the
    // target of the "../Archive" path that the catalog refuses.
    new File(folder, "shared/Archive").mkdirs();
    System.setProperty("standin.saw.folder", folder.getPath());

    server = startAxisServer();

    File repository = Files.createTempDirectory("repository").toFile();
    // The server port is read straight from the bound socket. SAW_USERNAME and SAW_PASSWORD match
    // the entry in _users.properties.
    GlobalContext.init(new ByteArrayInputStream(("<xmlpConfig xmlns=\"http://xmlns.oracle.com/oxp/xmlp\">"
      + "<resource><file path=\"" + repository + "\"/></resource>"
      + property("SAW_SERVER", "localhost") + property("SAW_PORT", String.valueOf(server.getServerSocket().getLocalPort()))
      + property("SAW_URL_SUFFIX", "axis/services/SawStandIn") + property("SAW_USERNAME", "Administrator")
      + property("SAW_PASSWORD", "secret") + "</xmlpConfig>").getBytes("UTF-8")));
  }

  @AfterClass
  public static void stop()
  {
    GlobalContext.destroy();
    server.stop();
  }

  /** The webapp's web services (server-config.wsdd) published on a local Axis server on a free port. */
  public static SimpleAxisServer startAxisServer() throws Exception
  {
    SimpleAxisServer axis = new SimpleAxisServer();
    // The wsdd path is relative to the working directory, so the tests must run from the project
    // root.
    axis.setMyConfig(new FileProvider(new FileInputStream("src/main/webapp/WEB-INF/server-config.wsdd")));
    // Port 0 lets the operating system pick a free port. Callers read it back from
    // getServerSocket().
    axis.setServerSocket(new ServerSocket(0));
    // The argument true starts the server on a daemon thread.
    axis.start(true);
    return axis;
  }

  /** A server property of xmlp-server-config.xml. */
  public static String property(String name, String value)
  {
    // For example, property("SAW_PORT", "8080") gives <property name="SAW_PORT" value="8080"/>.
    // Name and value go in unescaped.
    return "<property name=\"" + name + "\" value=\"" + value + "\"/>";
  }

  private static void write(String path, String text) throws Exception
  {
    File f = new File(folder, path);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes("UTF-8"));
  }

  @Test
  public void catalogListsFoldersAndRequests() throws Exception
  {
    SawSessionService session = SawUtil.getPooledSawSessionService();
    SawCatalogService catalog = SawUtil.getPooledSawCatalogService();
    // Impersonation opens a session as joe with locale fr_CA, and getCurUser on the returned id
    // confirms the user.
    String sessionID = SawUtil.impersonate("joe", "fr_CA", session);
    assertEquals("joe", session.getCurUser(sessionID));

    SawItemInfo[] shared = catalog.getSubItems("/shared", "*", false, null, sessionID);
    // The two children are Sales and Archive. The first one listed has type 0.
    assertEquals(2, shared.length);
    assertEquals(0, shared[0].getType());
    SawItemInfo[] sales = catalog.getSubItems("/shared/Sales", "*", false, null, sessionID);
    // The request is listed without its ".xml" extension, with type 2, signature "queryitem1" and
    // a creation time after the epoch.
    assertEquals("/shared/Sales/Revenue", sales[0].getPath());
    assertEquals(2, sales[0].getType());
    assertEquals("queryitem1", sales[0].getSignature());
    assertTrue(sales[0].getCreated().getTimeInMillis() > 0);
    // Logging off and handing both services back keeps them available to the pool for later tests.
    session.logoff(sessionID);
    SawUtil.releaseFromPool(session);
    SawUtil.releaseFromPool(catalog);
  }

  @Test
  public void requestGivesTheRowsThePromptValueKeeps() throws Exception
  {
    Hashtable input = new Hashtable();
    input.put("Region", "West");
    // SALES_ROW names each row element. Region=West keeps only West 20 and West 5, with each
    // column named by its formula.
    String data = new SawServiceCall().getXMLForSawReport("joe", "en", "/shared/Sales/Revenue", null, input,
                                                          "SALES_ROW", 0);
    assertEquals("<?xml version='1.0' encoding='UTF-8'?>\n<ROWSET>"
                 + "<SALES_ROW><Markets.Region>West</Markets.Region><Measures.Dollars>20</Measures.Dollars></SALES_ROW>"
                 + "<SALES_ROW><Markets.Region>West</Markets.Region><Measures.Dollars>5</Measures.Dollars></SALES_ROW>"
                 + "</ROWSET>", data);
  }

  @Test
  public void cachedRequestsWithOtherInputValuesHaveOtherKeys() throws Exception
  {
    Command command = new BaseCommand();
    command.setParameter("cache", Boolean.TRUE);
    command.setParameter(SawServiceCall.REPORT_PATH, "/shared/Sales/Revenue");
    Hashtable input = new Hashtable();
    input.put("Region", "West");
    command.setParameter(SawServiceCall.INPUT, input);
    // The same input table is changed after the first key is made. The keys can differ only if the
    // first key holds the values it saw when it was created.
    DataSetKey west = new SawServiceCall().createKey(command);
    input.put("Region", new String[] { "East", "West" });
    assertFalse(west.equals(new SawServiceCall().createKey(command)));
  }

  @Test
  public void cachedRequestsOfOtherUsersOrPromptsHaveOtherKeys() throws Exception
  {
    Command command = new BaseCommand();
    command.setParameter("cache", Boolean.TRUE);
    command.setParameter(SawServiceCall.REPORT_PATH, "/shared/Sales/Revenue");
    // The user name goes into the key, so the same report cached for joe and for ann gives
    // different keys.
    command.setParameter(SawServiceCall.USERNAME, "joe");
    DataSetKey joe = new SawServiceCall().createKey(command);
    command.setParameter(SawServiceCall.USERNAME, "ann");
    DataSetKey ann = new SawServiceCall().createKey(command);
    assertFalse(joe.equals(ann));
    // Dashboard prompts go into the key as well, so adding them changes ann's key.
    command.setParameter(SawServiceCall.DASHBOARD_PROMPTS, "\"Markets\".\"Region\" = 'East'");
    assertFalse(ann.equals(new SawServiceCall().createKey(command)));
  }

  @Test
  public void listingThatTheCatalogRefusesReturnsTheServicesToTheirPools() throws Exception
  {
    // Fresh pools, each given back the single service just taken, hold exactly one known instance.
    // assertSame after the failure then proves that the failing call returned it.
    SawUtil.sSessionServicePool = new SawSessionServicePool();
    SawUtil.sCatalogServicePool = new SawCatalogServicePool();
    SawSessionService session = SawUtil.getPooledSawSessionService();
    SawCatalogService catalog = SawUtil.getPooledSawCatalogService();
    SawUtil.releaseFromPool(session);
    SawUtil.releaseFromPool(catalog);
    try
    {
      // The path climbs out of Sales with "..", and the catalog refuses it with "Invalid path".
      new SawFolderNavigationService().getFolderChildrenXML("/shared/Sales/../Archive", "joe", null, "false");
      fail();
    }
    catch (java.rmi.RemoteException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("Invalid path"));
    }
    assertSame(session, SawUtil.getPooledSawSessionService());
    assertSame(catalog, SawUtil.getPooledSawCatalogService());
  }

  @Test
  public void requestOfAMissingReportReturnsTheServicesToTheirPools() throws Exception
  {
    SawUtil.sSessionServicePool = new SawSessionServicePool();
    SawUtil.sCatalogServicePool = new SawCatalogServicePool();
    SawUtil.sXmlViewServicePool = new SawXmlViewServicePool();
    SawSessionService session = SawUtil.getPooledSawSessionService();
    SawCatalogService catalog = SawUtil.getPooledSawCatalogService();
    SawXmlViewService xmlView = SawUtil.getPooledSawXMLViewService();
    SawUtil.releaseFromPool(session);
    SawUtil.releaseFromPool(catalog);
    SawUtil.releaseFromPool(xmlView);
    try
    {
      // The missing request fails with "Path not found" after all three pooled services have been
      // taken.
      new SawServiceCall().getXMLForSawReport("joe", "en", "/shared/Sales/Missing", null, new Hashtable(),
                                              "SALES_ROW", 0);
      fail();
    }
    catch (java.rmi.RemoteException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("Path not found"));
    }
    assertSame(session, SawUtil.getPooledSawSessionService());
    assertSame(catalog, SawUtil.getPooledSawCatalogService());
    assertSame(xmlView, SawUtil.getPooledSawXMLViewService());
  }

  @Test
  public void wrongPasswordIsRefused() throws Exception
  {
    SawSessionService session = SawUtil.getPooledSawSessionService();
    try
    {
      // Logon with a wrong password comes back as a RemoteException. The session is handed back
      // afterwards.
      SawUtil.logon("Administrator", "wrong", session);
      fail();
    }
    catch (java.rmi.RemoteException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("invalid user name or password"));
    }
    SawUtil.releaseFromPool(session);
  }
}
