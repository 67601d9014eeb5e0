package oracle.apps.xdo.servlet.config.delivery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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
  @Test
  public void detailOfDisclosedServerShowsItsPrinters() throws Exception
  {
    CUPSServerData a = new CUPSServerData("serverA", "hostA", 631);
    a.setPrinterData(new CUPSPrinterData[] { new CUPSPrinterData("p1"), new CUPSPrinterData("p2") });
    CUPSServerData b = new CUPSServerData("serverB", "hostB", 631);
    b.setPrinterData(new CUPSPrinterData[] { new CUPSPrinterData("p3") });

    TableBean table = new TableBean("CUPSServerTable", new ArrayDataSet(new CUPSServerData[] { a, b }));
    table.setFormSubmitted(true);
    StyledTextBean name = new StyledTextBean();
    name.setTextBinding("name");
    table.addIndexedChild(name);
    TableBean detail = new TableBean();
    detail.setTableDataBinding("printerData");
    StyledTextBean printer = new StyledTextBean();
    printer.setTextBinding("name");
    detail.addIndexedChild(printer);
    table.setDetail(detail);
    DictionaryData open = new DictionaryData();
    open.put("disclosed", Boolean.TRUE);
    table.setDetailDisclosure(new ArrayDataSet(new DictionaryData[] { open, new DictionaryData() }));

    StringWriter out = new StringWriter();
    ServletRenderingContext ctx = new ServletRenderingContext(request(), response(out), null);
    ctx.prepareResponse("UTF-8", true);
    table.render(ctx);
    ctx.finishResponse();
    String html = out.toString();

    assertTrue(html.contains(">serverA<") && html.contains(">serverB<"));
    assertTrue(html.contains(">p1<") && html.contains(">p2<"));
    assertFalse(html.contains(">p3<"));
    assertTrue(html.contains("event:'hide',source:'CUPSServerTable',value:'0'"));
    assertTrue(html.contains("event:'show',source:'CUPSServerTable',value:'1'"));

    // The row's edit, refresh and delete links carry a name with +, %, a space or an apostrophe
    // as a query value.
    CUPSServerData c = new CUPSServerData("Cups O'1 + 2%", "hostC", 631);
    assertTrue(((String) c.selectValue(null, "updateURL")).endsWith("?mode=UPDATE&name=Cups+O%271+%2B+2%25"));
    assertTrue(((String) c.selectValue(null, "refreshURL")).endsWith("?refreshServer=Y&name=Cups+O%271+%2B+2%25"));
    assertTrue(((String) c.selectValue(null, "deleteURL")).endsWith("?deleteServer=Y&name=Cups+O%271+%2B+2%25"));
  }

  private static HttpServletRequest request()
  {
    return (HttpServletRequest) Proxy.newProxyInstance(
      CUPSServerTableTest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
      (p, m, args) -> "getLocale".equals(m.getName()) ? Locale.US
                    : "getContextPath".equals(m.getName()) ? "/xmlpserver" : null);
  }

  private static HttpServletResponse response(StringWriter out)
  {
    PrintWriter writer = new PrintWriter(out);
    return (HttpServletResponse) Proxy.newProxyInstance(
      CUPSServerTableTest.class.getClassLoader(), new Class[] { HttpServletResponse.class },
      (p, m, args) -> "getWriter".equals(m.getName()) ? writer : null);
  }
}
