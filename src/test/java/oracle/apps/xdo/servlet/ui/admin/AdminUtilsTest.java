/*
 * Renders the delete warning that AdminUtils builds for the font mapping page and checks the form
 * it writes. The request, session and response are dynamic proxies. The request answers only the
 * calls listed in its handler and returns null for the rest. The response hands out a PrintWriter
 * over a StringWriter, so the page can be read back as a string.
 */
package oracle.apps.xdo.servlet.ui.admin;

import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.cabo.ui.ServletRenderingContext;

import org.junit.Test;

/** Pages of the admin screens built by AdminUtils. */
public class AdminUtilsTest {

  @Test
  public void deleteWarningConfirmsWithoutRepeatingTheDeleteRequest() throws Exception {
    final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] { HttpSession.class }, (p, m, a) -> null);
    // the warning is asked for by ...fonthome?deleteFontMapping=Y&baseFont=MyFont
    HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] { HttpServletRequest.class }, (p, m, a) ->
        "getRequestURI".equals(m.getName()) ? "/xmlpserver/servlet/adm/config/fonthome"
        : "getContextPath".equals(m.getName()) ? "/xmlpserver"
        : "getQueryString".equals(m.getName()) ? "deleteFontMapping=Y&baseFont=MyFont"
        : "getParameter".equals(m.getName()) && "deleteFontMapping".equals(a[0]) ? "Y"
        : "getSession".equals(m.getName()) ? session
        : "getLocale".equals(m.getName()) ? Locale.US : null);
    StringWriter html = new StringWriter();
    final PrintWriter out = new PrintWriter(html);
    HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] { HttpServletResponse.class }, (p, m, a) -> "getWriter".equals(m.getName()) ? out : null);

    ServletRenderingContext ctx = new ServletRenderingContext(req, res, null);
    // The response is prepared for UTF-8 before rendering; render, finishResponse and the flush
    // must run in this order before the StringWriter holds the whole page.
    ctx.prepareResponse("UTF-8", true);
    // The path is passed without the context path; the expected action shows it joined to
    // /xmlpserver with no query string, so deleteFontMapping=Y is not sent again.
    AdminUtils.getDeleteWarning(req, "/servlet/adm/config/fonthome", "MyFont").render(ctx);
    ctx.finishResponse();
    out.flush();

    // Yes posts to the page itself, so the page sees DeleteConfirmYes and not deleteFontMapping=Y
    assertTrue(html.toString(), html.toString().contains(
      "<form name=\"deleteForm\" id=\"deleteForm\" method=\"POST\" action=\"/xmlpserver/servlet/adm/config/fonthome\""));
  }
}
