/*
 * Serves the administration page, and GET and POST do the same thing. render sets up a rendering
 * context with the request's locale, prepares a UTF-8 response and writes the shared style sheet.
 * renderBody then builds one HTML tree: a head holding the title, the style sheet link, the
 * generator meta tag and two scripts, and a body holding the header, an empty div with id admin,
 * and an inline script that calls loadDoc to fill that div from admin.jsp. finishResponse runs
 * only after that tree has been written.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.config.runtime.BuildInfo;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.style.CSSStyle;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BodyBean;
import oracle.cabo.ui.beans.HeadBean;
import oracle.cabo.ui.beans.ScriptBean;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.html.HTMLWebBean;

public class AdminServlet extends HttpServlet
{
  protected static String m_realAppRootPath;
  protected static String m_banner = "/xdo/images/oracle.gif";

  public AdminServlet()
  {
  }

  public void init(ServletConfig config) throws ServletException
  {
    // The superclass must keep the config, because render later reads it back through
    // getServletConfig.
    super.init(config);
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // Render the admin page
    render(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // A POST is handled exactly like a GET, so a form submitted to this URL simply redraws the
    // page.
    doGet(request, response);
  }


  protected void render(HttpServletRequest req, HttpServletResponse res)
    throws IOException
  {
    // Every bean below renders through this context, which wraps this request and response
    // together with the servlet config.
    ServletRenderingContext context = new ServletRenderingContext(req, res, getServletConfig());
    // The locale is worked out for each request, and this same LocaleContext goes to renderBody,
    // so the page's reading direction matches the locale set on the context.
    LocaleContext localeContext = new LocaleContext(
      NLSUtils.getCurrentLocale(req));

    context.setLocaleContext(localeContext);
    // This must come before any bean renders, so the response is set up for UTF-8 output before
    // anything is written.
    context.prepareResponse("UTF-8", true);

    StyleSheetBean.sharedInstance().render(context);
    renderBody(req, context, localeContext);
    // This closes out the response that prepareResponse opened, and it runs only after renderBody
    // has written the whole page tree.
    context.finishResponse();
  }


  protected void renderBody(HttpServletRequest req, ServletRenderingContext ctx, 
                            LocaleContext localeContext)
    throws IOException
  {


    // Get current context
    String contextPath = req.getContextPath();
    // The current user comes from GlobalUser and is passed to the header builder as an
    // XDOPrincipal.
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    // getSession() with no argument creates a session if none exists; here it is used only to
    // reach the servlet context for build information.
    HttpSession session = req.getSession();

    // Create the page body
    BodyBean root = new BodyBean();


    CSSStyle style = new CSSStyle();
    style.setProperty("margin", "0px");
    style.setProperty("padding-top", "8px");
    style.setProperty("padding-left", "5px");
    style.setProperty("padding-right", "5px");
  
    // The header is added to the body before the admin div, so it appears above the admin content;
    // the full request URL is passed along with it.
    RootRenderer.createHeader(req, root, contextPath, user, req.getRequestURL().toString(), 2);


   // Div where we will have admin mode content
    HTMLWebBean adminDiv = new HTMLWebBean("div");
    // This id must match the second argument of the loadDoc call below, which names the element
    // the script fills.
    adminDiv.setHTMLAttributeValue("id", "admin");

    ScriptBean adminScript = new ScriptBean();
    // Putting the context path in front makes admin.jsp resolve inside this web application,
    // whatever path it is deployed under.
    adminScript.setText("loadDoc('" +  contextPath + "/admin.jsp', 'admin')");

    // The div is added before the inline script, so the element already exists when the browser
    // runs the script while parsing.
    root.addIndexedChild(adminDiv);
    root.addIndexedChild(adminScript);

    ScriptBean m_script = new ScriptBean();
    // The URL is the context path, then the configured script directory, then the file name; for
    // example, /app plus /js gives /app/js/xdo.js.
    m_script.setSource(contextPath + SystemProperties.getProperty("xdo-servlet-jslib-dir") + "/xdo.js");

    ScriptBean translatedScript = new ScriptBean();
    translatedScript.setSource(contextPath + "/translatedjs.jsp");

    HTMLWebBean html = new HTMLWebBean("HTML");

    // Set reading direction here (1: left to right, 2: right to left)
    int direction = localeContext.getReadingDirection();

    // Only the values 1 and 2 set a dir attribute; any other value leaves it off, and the browser
    // default applies.
    if (direction == 1)
      html.setHTMLAttributeValue("dir", "ltr");
    else if (direction == 2)
      html.setHTMLAttributeValue("dir", "rtl");

    HeadBean head = new HeadBean();

    head.setTitle("Oracle BI Publisher");

    HTMLWebBean xdoCSS = new HTMLWebBean("link");

    xdoCSS.setHTMLAttributeValue("rel", "stylesheet");
    xdoCSS.setHTMLAttributeValue("type", "text/css");
    xdoCSS.setHTMLAttributeValue("href", contextPath + "/xdo/styles/xdo.css");
    head.addIndexedChild(xdoCSS);

    HTMLWebBean meta = new HTMLWebBean("meta");

    meta.setHTMLAttributeValue("name", "Generator");
    // Both the build number and the build date come from the build information kept for this
    // servlet context, which is looked up once for each value.
    String buildInfo = "Oracle BI Publisher (build# " + BuildInfo.getBuildInfo(session.getServletContext()).getBuildNumber() 
                     + " on " + BuildInfo.getBuildInfo(session.getServletContext()).getBuildDate() + ")";
    meta.setHTMLAttributeValue("content", buildInfo);
    head.addIndexedChild(meta);


    // translatedjs.jsp is placed before xdo.js in the head, so the browser loads and runs it
    // first.
    head.addIndexedChild(translatedScript);
    head.addIndexedChild(m_script);
    html.addIndexedChild(head);

    // The body goes after the head, and the whole tree is written in a single render call.
    html.addIndexedChild(root);
    html.render(ctx);
  }
}
