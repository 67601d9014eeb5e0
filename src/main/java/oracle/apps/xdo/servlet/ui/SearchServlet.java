/*
 * Renders the search page: GET is handled as POST, which sets an HTML UTF-8 content type and calls
 * render. render wraps the tree from getPageTree in a Cabo rendering context set to the request's
 * locale. getPageTree builds the same page shell as the navigator page, with a search div in place
 * of the navigator div and an inline script that asks loadDoc to fill it from search.jsp, passing
 * this request's query string on.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.BodyBean;
import oracle.cabo.ui.beans.HeadBean;
import oracle.cabo.ui.beans.ScriptBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.html.HTMLWebBean;

/**
 * A simple application servlet that uses Cabo to render
 * HTML from the server.
 *
 */
public class SearchServlet extends HttpServlet
{

  ///
  /// Constructors
  ///
  
  public SearchServlet()
  {
    
  }

  /**
   * Service an HTTP GET request.
   */
  public void doGet (
      HttpServletRequest servletReq,
      HttpServletResponse servletRsp) throws ServletException, IOException
  {
    // Both methods end up in doPost, so GET and POST searches render the same way.
    doPost(servletReq, servletRsp);
  }

  /**
   * Service an HTTP POST request.
   */
  public void doPost (
      HttpServletRequest servletReq,
      HttpServletResponse servletRsp) throws ServletException, IOException
  {
    // The content type is set before render writes anything.
    servletRsp.setContentType("text/html;charset=UTF-8");

    // render the UI
    render(servletReq, servletRsp, getServletConfig());
  }  

  /**
   * The locale is attached to the context before prepareResponse, and finishResponse runs only
   * after the whole tree has rendered.
   */
  public void render (HttpServletRequest req, HttpServletResponse res,
                      ServletConfig config)
    throws IOException
  {
    ServletRenderingContext context = 
        new ServletRenderingContext(req, res, config); 
          
    LocaleContext localeContext =
      new LocaleContext(NLSUtils.getCurrentLocale(req));
    context.setLocaleContext(localeContext);
    context.prepareResponse("UTF-8", true);
    UINode rootNode = getPageTree (req, res, localeContext);
    rootNode.render (context);              
    context.finishResponse();             
  }                                        


  ///
  /// Private methods
  ///  

  private UINode getPageTree (HttpServletRequest req, HttpServletResponse res,
                               LocaleContext localeContext)
    throws IOException
  {    
    // Builds the search page tree; the user from GlobalUser is used only for the shared page
    // header.
    String contextPath = req.getContextPath();
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    HTMLWebBean navigatorDiv = new HTMLWebBean("div");
    navigatorDiv.setHTMLAttributeValue("id","search");

    // Same head scripts as the navigator page, with the jslib directory read from
    // SystemProperties.
    ScriptBean m_script = new ScriptBean();
    m_script.setSource(contextPath +
                        SystemProperties.getProperty("xdo-servlet-jslib-dir")+
                        "/xdo.js");
    ScriptBean devMenuScript = new ScriptBean();
    devMenuScript.setSource(contextPath +
                            SystemProperties.getProperty("xdo-servlet-jslib-dir")+
                            "/menu.js");
    ScriptBean translatedScript = new ScriptBean();
    translatedScript.setSource(contextPath + "/translatedjs.jsp");
    ScriptBean searchScript = new ScriptBean();

    String query = req.getQueryString ();
    // Percent-encode characters that could break out of the script string
    if (query != null)
      query = query.replace("\\", "%5C").replace("'", "%27")
                   .replace("<", "%3C").replace(">", "%3E");
    
    // The script string is single-quoted, so the replacements above turn characters that could end
    // it into percent-encoded form; for example q=a'b is passed on as q=a%27b.
    searchScript.setText("loadDoc('"+contextPath + "/search.jsp?"+
                             query+"', 'search')");

    ScriptBean clickScript = new ScriptBean();
    clickScript.setText("document.onclick=hideDeleteLinks");

    // Create the top row title.
    BodyBean body = new BodyBean();
    RootRenderer.createHeader(req, body, contextPath, user,req.getRequestURL().toString(), 0);
    // The search div comes before the scripts at the end of the body, so it exists when loadDoc
    // targets it.
    body.addIndexedChild(navigatorDiv);
    HeaderBean header = new HeaderBean();
    body.addIndexedChild(header);


    // Create a bean for the head
    HTMLWebBean nocache1 = new HTMLWebBean("META");
    nocache1.setHTMLAttributeValue("CONTENT", "no-cache");
    nocache1.setHTMLAttributeValue("HTTP-EQUIV", "Pragma");
    HTMLWebBean nocache2 = new HTMLWebBean("META");
    nocache2.setHTMLAttributeValue("CONTENT", "0");
    nocache2.setHTMLAttributeValue("HTTP-EQUIV", "Expires");


    HTMLWebBean xdoCSS = new HTMLWebBean("link");
    xdoCSS.setHTMLAttributeValue("rel","stylesheet");
    xdoCSS.setHTMLAttributeValue("type","text/css");
    xdoCSS.setHTMLAttributeValue("href",
                                  contextPath+
                                  "/xdo/styles/xdo.css");


    HTMLWebBean html = new HTMLWebBean("HTML");
    // Set the text direction from the locale's reading direction (1 = LTR, 2 = RTL)
    int direction = localeContext.getReadingDirection();
    if (direction == 1) 
    {
      html.setHTMLAttributeValue("dir","ltr");
    } 
    else if (direction == 2) 
    {
      html.setHTMLAttributeValue("dir","rtl");
    }
    
    // Head children go in the order stylesheet, xdo.js, translatedjs.jsp, menu.js, then the two
    // no-cache META tags.
    HeadBean head = new HeadBean();
    head.setTitle(SystemProperties.getProperty("PAGE_TITLE"));
    head.addIndexedChild(xdoCSS);
    head.addIndexedChild(m_script);
    head.addIndexedChild(translatedScript);
    head.addIndexedChild(devMenuScript);
    head.addIndexedChild(nocache1);
    head.addIndexedChild(nocache2);

    //Create the UI tree.
    body.addIndexedChild(searchScript);
    body.addIndexedChild(clickScript);    
    html.addIndexedChild(head);
    html.addIndexedChild(body);

    return html;
  }
}
