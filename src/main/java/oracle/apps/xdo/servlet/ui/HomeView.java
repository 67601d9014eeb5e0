/*
 * Builds and writes the HTML home page. render sets up a UIX rendering context for the request's
 * locale and draws the tree that getPageTree assembles. getPageTree takes the current report or
 * folder path from the r or f request parameter, or from the HTTP session if neither is given, and
 * throws SecurityException for any path outside the signed-in user's home. It keeps the h/e
 * navigator choice in the session and emits a script that loads navhome.jsp into the navigator div
 * with the chosen path and choice. isUserPath holds the home-directory check used for both kinds
 * of path.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.ReportContext;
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
 * Has no per-request fields, so the single instance from getInstance serves every request; all
 * page state lives in locals of getPageTree.
 */
public class HomeView extends RootRenderer {

  private static HomeView s_instance = new HomeView();

  public static HomeView getInstance() {
    return s_instance;
  }

  public void render(HttpServletRequest req, HttpServletResponse res, ServletConfig config)
      throws IOException {
    ServletRenderingContext context = new ServletRenderingContext(req, res, config);
    LocaleContext localeContext = new LocaleContext(NLSUtils.getCurrentLocale(req));
    context.setLocaleContext(localeContext);
    // prepareResponse must run before the tree renders and finishResponse after it; the page is
    // written as UTF-8 in the locale taken from the request.
    context.prepareResponse("UTF-8", true);
    UINode rootNode = getPageTree(req, res, localeContext);
    rootNode.render(context);
    context.finishResponse();
  }

  private UINode getPageTree(HttpServletRequest req, HttpServletResponse res, LocaleContext localeContext)
      throws IOException {
    String contextPath = req.getContextPath();
    // The principal's name is what isUserPath compares each resolved path against below.
    XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
    ScriptBean m_script;

    //
    // <div> Nodes
    //
    
    HTMLWebBean navigatorDiv = new HTMLWebBean("div");
    navigatorDiv.setHTMLAttributeValue("id", "navigator");
    
      
    // --------------------------------------------------------
    // FIGURE OUT "CURRENT" NAVIGATION PATH
    //   - Prefer values passed in the request over the ones
    //     kept in the session.
    //   - Maintain SESSION variables that correspond to the
    //     folder/report selections.
    // --------------------------------------------------------
    HttpSession session = req.getSession();
    String currentPath = null;
    // A non-blank r (report) wins over f (folder). The chosen value is decoded as UTF-8 on top of
    // the container's own parameter decoding. It is then stored in the session together with
    // _xdo_navigator_url, which records which of the two was set last. Either source then passes
    // the home check, which throws SecurityException carrying the path.
    String folderPath = req.getParameter("f");
    String r = req.getParameter("r");
    String e = req.getParameter("e");
    String h = req.getParameter("h");
    boolean isReport = false;
    if(r != null && r.trim().length() > 0) {
      currentPath = URLDecoder.decode(r.trim(), "UTF-8");
      session.setAttribute("_xdo_navigator_r", currentPath);
      session.setAttribute("_xdo_navigator_url", currentPath);
      isReport = true;
    } else if (folderPath != null && folderPath.trim().length() > 0) {
      currentPath = URLDecoder.decode(folderPath.trim(), "UTF-8");
      session.setAttribute("_xdo_navigator_f", currentPath);
      session.setAttribute("_xdo_navigator_url", currentPath);
    } else {
      // -------------------------------------
      // Deduce values from SESSION variables
      // -------------------------------------
      String lastURL = (String)  session.getAttribute("_xdo_navigator_url");
      String reportURL = null;
      String folderURL = null;
      if ( (reportURL = (String)  session.getAttribute("_xdo_navigator_r")) != null &&
           reportURL.equals(lastURL)
         ) {
        currentPath = reportURL;
        isReport = true;
      } else if ( (folderURL = (String)  session.getAttribute("_xdo_navigator_f")) != null &&
                  folderURL.equals(lastURL)
                ) {
        currentPath = folderURL;
      }
    }
    // Always do a sanity check.
    if (isReport) {
      // If it is report check the user
      if (!isUserPath(currentPath, user.getName()))
        throw new SecurityException(currentPath);
    } else {
      // If it is a folder check the user
      if (currentPath != null && !isUserPath(currentPath, user.getName()))
        throw new SecurityException(currentPath);
    }

    // --------------------------------------------------------
    // FIGURE OUT NAVIGATION CHOICES
    // --------------------------------------------------------
    // Recognize URL-specified navigator selection
    if ( "1".equals(h) ) {
      // h=1 stores choice s and e=1 stores e, and h wins when both are sent; with neither, the
      // stored choice sets the local h or e so the script below follows it.
      session.setAttribute("_xdo_navigator_choice", "s");
    } else if ( "1".equals(e) ) {
      session.setAttribute("_xdo_navigator_choice", "e");
    // Honor Session-specified navigator choice if no explicit ones passed in.
    } else if ("s".equals(session.getAttribute("_xdo_navigator_choice"))) {
      h = "1";
    } else if ("e".equals(session.getAttribute("_xdo_navigator_choice"))) {
      e = "1";
    }

    
    //
    // <SCRIPT> Blocks for Application Logic
    //
    
    m_script = new ScriptBean();
    // The xdo-servlet-jslib-dir property is appended directly after the context path, with no
    // separator added between them.
    m_script.setSource(contextPath + SystemProperties.getProperty("xdo-servlet-jslib-dir") +
                       "/xdo.js");
    ScriptBean devMenuScript = new ScriptBean();
    devMenuScript.setSource(contextPath + SystemProperties.getProperty("xdo-servlet-jslib-dir") +
                            "/menu.js");
    ScriptBean translatedScript = new ScriptBean();
    translatedScript.setSource(contextPath + "/translatedjs.jsp");
    ScriptBean navigatorScript = new ScriptBean();
    // No resolved path loads the plain navigator home. A report loads with e=1 only when e is the
    // choice, otherwise with h=1. A folder loads with f=. Each path is URL-encoded as UTF-8 before
    // it goes into the single-quoted script string.
    if (currentPath == null) {
      navigatorScript.setText("loadDoc('" + contextPath + "/navhome.jsp', 'navigator')");
    } else if (isReport) {
      if ("1".equals(h)) {
        // Encoded so the request value cannot break out of the script string
        String newJob = req.getParameter("newjob");
        navigatorScript.setText("loadDoc('" + contextPath +
                                "/navhome.jsp?h=1&newjob=" +
                                (newJob == null ? null : URLEncoder.encode(newJob, "UTF-8")) +
                                "&r=" + URLEncoder.encode(currentPath, "UTF-8") +
                                "', 'navigator')");
      } else if ("1".equals(e)) {
        navigatorScript.setText("loadDoc('" + contextPath + 
                                "/navhome.jsp?e=1&r=" +
                                URLEncoder.encode(currentPath, "UTF-8") +
                                "', 'navigator')");
      } else {
        navigatorScript.setText("loadDoc('" + contextPath + 
                                "/navhome.jsp?h=1&r=" +
                                URLEncoder.encode(currentPath, "UTF-8") +
                                "', 'navigator')");
      }
    } else {
      navigatorScript.setText("loadDoc('" + contextPath + "/navhome.jsp?f=" +
                      URLEncoder.encode(currentPath, "UTF-8") + 
                      "', 'navigator')");
    }
    ScriptBean clickScript = new ScriptBean();
    // A click anywhere on the page calls the script function hideDeleteLinks.
    clickScript.setText("document.onclick=hideDeleteLinks");   

    //
    // <BODY> PAGE
    //
    
    BodyBean body = new BodyBean();

    // createHeader gets the body before any other child is added, so anything it adds comes ahead
    // of the navigator div.
    createHeader(req, body, contextPath, user, req.getRequestURL().toString(), 0);
    body.addIndexedChild(navigatorDiv);

    //
    // Add Content to <body> element.
    //

    HeaderBean header=new HeaderBean();
    body.addIndexedChild(header);
   
    //the follow are  META elements 
    HTMLWebBean nocache1 =new HTMLWebBean("META");
    nocache1.setHTMLAttributeValue("CONTENT" , "no-cache");
    nocache1.setHTMLAttributeValue("HTTP-EQUIV" , "Pragma");
    
    
    HTMLWebBean nocache2 =new HTMLWebBean("META");
    nocache2.setHTMLAttributeValue("CONTENT" , "0");
    nocache2.setHTMLAttributeValue("HTTP-EQUIV" , "Expires");
         
    HTMLWebBean html =new HTMLWebBean("HTML");
   
    // 1 = left to right, 2 = right to left
    int direction = localeContext.getReadingDirection();
    // Only reading directions 1 and 2 set a dir attribute; any other value leaves the html element
    // without one, so the browser default applies.
    if(direction == 1) {
      html.setHTMLAttributeValue("dir","ltr");
    } else if(direction == 2) {
      html.setHTMLAttributeValue("dir","rtl");
    }
              
      // ---------------------
      // Head
      // ---------------------
      HeadBean head = new HeadBean();
      head.setTitle(SystemProperties.getProperty("PAGE_TITLE"));
    
      HTMLWebBean xdoCSS=new HTMLWebBean("link");
      xdoCSS.setHTMLAttributeValue("rel","stylesheet");
      xdoCSS.setHTMLAttributeValue("type","text/css");
      xdoCSS.setHTMLAttributeValue("href",
                    contextPath+"/xdo/styles/xdo.css");
      head.addIndexedChild(xdoCSS);    
    
      // add META, SCRIPTS to head
      head.addIndexedChild(m_script);
      head.addIndexedChild(translatedScript);
      head.addIndexedChild(devMenuScript);
      head.addIndexedChild(nocache1);
      head.addIndexedChild(nocache2);
    // The navigator and click scripts go at the end of the body, after the navigator div, so the
    // element that loadDoc targets already exists when the inline script runs.
    body.addIndexedChild(navigatorScript);
    body.addIndexedChild(clickScript);              
    html.addIndexedChild(head);
    html.addIndexedChild(body);
    
    return html;
  }


  /**
   * Accepts a path only if it equals the home /~name or lies under it, and it has no .. segment in
   * the middle or at the end. Example for user alice: /~alice/sales passes, /~alicex fails because
   * no slash follows the home, and /~alice/../bob fails. A null path would throw, so the folder
   * check skips it when nothing is selected.
   */
  private static boolean isUserPath(String path, String userName) {
    String home = "/~" + userName;
    if (!path.equals(home) && !path.startsWith(home + "/"))
      return false;
    return path.indexOf("/../") < 0 && !path.endsWith("/..");
  }

  public void render(HttpServletRequest req, HttpServletResponse res, HttpReportRequest request, ReportContext ctx, ServletConfig config) throws IOException {
    // Not used by this view.
  }
}
