/*
 * Renders a TableBean built from two CUPSServerData rows that carry printer arrays, and searches
 * the HTML for server names, the printers of the disclosed row only, and the show/hide links. It
 * also traces how a server name with special characters is encoded in its action URLs. A second
 * test registers a server on an unreachable port in a template repository and posts a refresh
 * through CUPSServerHomeServlet, expecting the reason on the page. Requests, responses, sessions
 * and the servlet context are dynamic proxies that answer a few methods and return null for all
 * others.
 */
package oracle.apps.xdo.servlet.config.delivery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.ConfigHelperTest;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.ui.admin.delivery.CUPSServerHomeServlet;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.table.TableBean;
import oracle.cabo.ui.data.ArrayDataSet;
import oracle.cabo.ui.data.DictionaryData;

/**
 * The CUPS server table as the CUPS admin page builds it: server rows, a printer detail table
 * bound to "printerData" of the server row, shown only for the disclosed row, with show/hide
 * links that submit the form with event, source and the 0-based row as value.
 */
public class CUPSServerTableTest
{
  /**
   * Holds the template repository that the second test starts.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void detailOfDisclosedServerShowsItsPrinters() throws Exception
  {
    CUPSServerData a = new CUPSServerData("serverA", "hostA", 631);
    a.setPrinterData(new CUPSPrinterData[] { new CUPSPrinterData("p1"), new CUPSPrinterData("p2") });
    CUPSServerData b = new CUPSServerData("serverB", "hostB", 631);
    b.setPrinterData(new CUPSPrinterData[] { new CUPSPrinterData("p3") });

    // Rows are indexed from 0 in array order: serverA is row 0 and serverB row 1, the values that
    // the links carry.
    TableBean table = new TableBean("CUPSServerTable", new ArrayDataSet(new CUPSServerData[] { a, b }));
    table.setFormSubmitted(true);
    StyledTextBean name = new StyledTextBean();
    name.setTextBinding("name");
    table.addIndexedChild(name);
    TableBean detail = new TableBean();
    // The detail table takes its rows from each server row's printerData, so it lists that
    // server's printers.
    detail.setTableDataBinding("printerData");
    StyledTextBean printer = new StyledTextBean();
    printer.setTextBinding("name");
    detail.addIndexedChild(printer);
    table.setDetail(detail);
    // Disclosure is a parallel data set: entry 0 says disclosed and entry 1 is empty, so only
    // serverA's detail is rendered.
    DictionaryData open = new DictionaryData();
    open.put("disclosed", Boolean.TRUE);
    table.setDetailDisclosure(new ArrayDataSet(new DictionaryData[] { open, new DictionaryData() }));

    StringWriter out = new StringWriter();
    // render runs between prepareResponse and finishResponse, and the HTML is read only after
    // finishResponse.
    ServletRenderingContext ctx = new ServletRenderingContext(request(), response(out), null);
    ctx.prepareResponse("UTF-8", true);
    table.render(ctx);
    ctx.finishResponse();
    String html = out.toString();

    assertTrue(html.contains(">serverA<") && html.contains(">serverB<"));
    assertTrue(html.contains(">p1<") && html.contains(">p2<"));
    // p3 belongs to serverB, whose row is not disclosed.
    assertFalse(html.contains(">p3<"));
    // Disclosed row 0 offers hide, while closed row 1 offers show.
    assertTrue(html.contains("event:'hide',source:'CUPSServerTable',value:'0'"));
    assertTrue(html.contains("event:'show',source:'CUPSServerTable',value:'1'"));

    // The row's edit, refresh and delete links carry a name with +, %, a space or an apostrophe
    // as a query value.
    CUPSServerData c = new CUPSServerData("Cups O'1 + 2%", "hostC", 631);
    // Form encoding traced: space becomes +, the apostrophe %27, + becomes %2B and % becomes %25.
    assertTrue(((String) c.selectValue(null, "updateURL")).endsWith("?mode=UPDATE&name=Cups+O%271+%2B+2%25"));
    assertTrue(((String) c.selectValue(null, "refreshURL")).endsWith("?refreshServer=Y&name=Cups+O%271+%2B+2%25"));
    assertTrue(((String) c.selectValue(null, "deleteURL")).endsWith("?deleteServer=Y&name=Cups+O%271+%2B+2%25"));
  }

  /** Refresh Printers of a server that does not answer: the page shows why. */
  @Test
  public void refreshOfUnreachableServerShowsTheReason() throws Exception
  {
    // Stopped in finally, so the repository does not outlive this test.
    ConfigHelperTest.startWithRepositoryTemplate(tmp);
    try
    {
      // Nothing is expected to answer on loopback port 1, so listing printers fails.
      CUPSServerData down = new CUPSServerData("down", "127.0.0.1", 1);
      down.setNewName("down");
      GlobalContext.getConfigProvider().getCUPSConfig().addServer(down);
      Map<String, Object> attributes = new HashMap<String, Object>();
      // The session carries an admin principal under _xdo_principal for the admin servlet.
      attributes.put("_xdo_principal", SecurityHandler.getHandler().createAdminUser());
      Map<String, String> params = new HashMap<String, String>();
      // The same action and name that a row's refreshURL carries.
      params.put("refreshServer", "Y");
      params.put("name", "down");
      ServletContext app = (ServletContext) Proxy.newProxyInstance(
        CUPSServerTableTest.class.getClassLoader(), new Class[] { ServletContext.class }, (p, m, a) -> null);
      // Session proxy: get, set and remove attribute go to the map, and getServletContext returns
      // the proxy context.
      HttpSession session = (HttpSession) Proxy.newProxyInstance(
        CUPSServerTableTest.class.getClassLoader(), new Class[] { HttpSession.class },
        (p, m, a) -> "getAttribute".equals(m.getName()) ? attributes.get(a[0])
                   : "setAttribute".equals(m.getName()) ? attributes.put((String) a[0], a[1])
                   : "removeAttribute".equals(m.getName()) ? attributes.remove(a[0])
                   : "getServletContext".equals(m.getName()) ? app : null);
      HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(
        CUPSServerTableTest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
        (p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0])
                   : "getSession".equals(m.getName()) ? session
                   : "getRequestURL".equals(m.getName()) ? new StringBuffer("http://localhost/xmlpserver/servlet/adm/delivery/cupsserverhome")
                   : "getLocale".equals(m.getName()) ? Locale.US
                   : "getContextPath".equals(m.getName()) ? "/xmlpserver" : null);

      StringWriter out = new StringWriter();
      new CUPSServerHomeServlet().doPost(req, response(out));

      String html = out.toString();
      assertTrue(html.contains(">down<"));
      assertTrue(html, html.contains("Could not list the printers of 127.0.0.1:1"));
    }
    finally
    {
      ConfigHelperTest.stop();
    }
  }

  /**
   * Only locale and context path are answered, which is what rendering the table asks of the
   * request here.
   */
  private static HttpServletRequest request()
  {
    return (HttpServletRequest) Proxy.newProxyInstance(
      CUPSServerTableTest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
      (p, m, args) -> "getLocale".equals(m.getName()) ? Locale.US
                    : "getContextPath".equals(m.getName()) ? "/xmlpserver" : null);
  }

  /**
   * Every getWriter call returns the same PrintWriter over out; any other response method returns
   * null.
   */
  private static HttpServletResponse response(StringWriter out)
  {
    PrintWriter writer = new PrintWriter(out);
    return (HttpServletResponse) Proxy.newProxyInstance(
      CUPSServerTableTest.class.getClassLoader(), new Class[] { HttpServletResponse.class },
      (p, m, args) -> "getWriter".equals(m.getName()) ? writer : null);
  }
}
