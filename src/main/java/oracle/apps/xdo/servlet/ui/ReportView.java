/*
 * Serves the report navigator page. GET and POST both go to doGet, which sends accessible-mode
 * sessions to TreeView and every other request to render. render builds a Cabo UI tree from
 * getPageTree and writes it as UTF-8 between prepareResponse and finishResponse. getPageTree picks
 * the current report or folder from the r or f parameter, or else from the last choice kept in
 * session. It checks that choice through SecurityHandler, letting the user's own home through, and
 * emits a script that loads navigator.jsp, userhome.jsp or start.jsp into the navigator div.
 * Session attributes carry the selection, the h/e view choice and the _can_* flags between
 * requests.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.BodyBean;
import oracle.cabo.ui.beans.HeadBean;
import oracle.cabo.ui.beans.ScriptBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.html.HTMLWebBean;

/**
 * A simple application servlet that uses Cabo to render
 * to the browser from the server.
 */
public class ReportView extends HttpServlet
{
  ///
  /// Constructors
  ///
  public ReportView()
  {
  }

  /**
   * Service an HTTP GET request.
   */
  public void doGet(
    HttpServletRequest servletReq,
    HttpServletResponse servletRsp) throws ServletException, IOException
  {
    // Must be set before anything is written; a larger buffer keeps the response uncommitted
    // longer, so the forward to /deny.jsp or the error page in the catch blocks is less likely to
    // meet an already committed response.
    servletRsp.setBufferSize(10000);

    // Accessible-mode sessions, where the _accessible attribute is the string "true", get the tree
    // view, except when the request carries e=1 or h=1, which always uses render; getSession()
    // creates a session if none exists.
    try
    {
      //render the UI
      if("true".equals(servletReq.getSession().getAttribute("_accessible")) && 
          (!"1".equals(servletReq.getParameter("e"))) &&
          (!"1".equals(servletReq.getParameter("h"))))
      {
        TreeView.getInstance().render(servletReq, servletRsp,
                                      getServletConfig());
      }
      else
      {
        render(servletReq, servletRsp, getServletConfig());
      }
    }
    catch(SecurityException se)
    {
      // A SecurityException, including the one getPageTree throws after a failed permission check,
      // leads to the deny page instead of the generic error page.
      Logger.log(se, 4);
      servletReq.getRequestDispatcher("/deny.jsp").forward(servletReq,
                                                           servletRsp);

    }
    catch(Throwable t)
    {
      Logger.log(t, 4);
      // Any other failure is shown through UIUtils.renderError, which is given these request
      // attributes; errordetail holds the exception message, which may be null.
      servletReq.setAttribute("errorheader", "false");
      servletReq.setAttribute("errormsg",
                              NLSUtils.getString(servletReq,
                                                 "REPORT_ERROR_MSG",
                                                 "The report cannot be rendered because of an error, please contact the administrator."));
      servletReq.setAttribute("errordetail", t.getMessage());
      UIUtils.renderError(servletReq, servletRsp, getServletConfig());
    }
  }


  /**
   * Service an HTTP POST request.
   */
  public void doPost(
    HttpServletRequest servletReq,
    HttpServletResponse servletRsp) throws ServletException, IOException
  {
    // Do the GET instead
    doGet(servletReq, servletRsp);
  }


  /**
   * The locale context is attached before rendering so beans use the request's locale;
   * prepareResponse sets UTF-8 before any output, and finishResponse runs only after the whole
   * tree has rendered.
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
    UINode rootNode = getPageTree(req, res, localeContext);
    rootNode.render (context);
    context.finishResponse();
  }


  ///
  /// Private methods
  ///
  private UINode getPageTree(HttpServletRequest req, HttpServletResponse res,
                             LocaleContext localeContext)
    throws IOException
  {
    // Builds the whole HTML tree for the navigator page. The navigator div at first holds only a
    // localized "Loading ..." prompt; its content is requested by the loadDoc script added near
    // the end of the body.
    String contextPath = req.getContextPath();
    // The current principal is read from GlobalUser and is used for every permission check and
    // role test below.
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    HTMLWebBean navigatorDiv = new HTMLWebBean("div");
    navigatorDiv.setHTMLAttributeValue("id","navigator");
    StyledTextBean loadingText = new StyledTextBean();
    loadingText.setText(
      NLSUtils.getString(req, "NAVIGATOR_LOADING", "Loading")+" ...");
    loadingText.setStyleClass("OraPromptText");
    HTMLWebBean span = new HTMLWebBean("span");
    span.setHTMLAttributeValue("style","width:100%;text-align:center;padding-left:10px;padding-right:10px");
    span.addIndexedChild(loadingText);
    navigatorDiv.addIndexedChild(span);

    HttpSession session = req.getSession();

    String currentPath = null;
    String folderPath = req.getParameter("f");
    String r = req.getParameter("r");
    String e = req.getParameter("e"); 
    String h = req.getParameter("h");

    boolean isReport = false;

    // A non-blank r selects a report: its trimmed value is URL-decoded once and stored both as the
    // last report and as the last URL, so a later request without r or f reopens it.
    if (r != null && r.trim().length() > 0)
    {
      currentPath = URLDecoder.decode(r.trim(), "UTF-8");
      session.setAttribute("_xdo_navigator_r", currentPath);
      session.setAttribute("_xdo_navigator_url", currentPath);
      isReport = true;
    }
    else if (folderPath != null && folderPath.trim().length() >= 0)
    {
      // Any non-null f reaches this branch, including an empty one; the value is trimmed but,
      // unlike r, not URL-decoded. An empty f ends in the start page below because currentPath
      // then has length zero.
      currentPath = folderPath.trim();
      session.setAttribute("_xdo_navigator_f", currentPath);
      session.setAttribute("_xdo_navigator_url", currentPath);
    }
    else
    {
      // With neither parameter, the last selection is restored: whichever of the stored report or
      // folder equals _xdo_navigator_url wins, so if r was sent after f the report reopens. If
      // neither matches, currentPath stays null and the start page is shown.
      String lastURL = (String)session.getAttribute("_xdo_navigator_url");
      String reportURL = null;
      String folderURL = null;

      // Report was last URL
      if ((reportURL = (String)session.getAttribute("_xdo_navigator_r"))
            != null && reportURL.equals(lastURL))
      {
        currentPath = reportURL;
        isReport = true;
      }
      else if ((folderURL = (String)session.getAttribute("_xdo_navigator_f"))
                 != null && folderURL.equals(lastURL))
      {
        currentPath = folderURL;
      }
    }

    // Clear last selection if security violation
    if(isReport )
    {
      // On a denied report all three navigator attributes are removed before throwing, so the next
      // plain request falls back to the start page instead of retrying the same path; doGet turns
      // the exception into the deny page.
      if (!checkPathPermission(user, currentPath))
      {
        session.removeAttribute("_xdo_navigator_f");
        session.removeAttribute("_xdo_navigator_r");
        session.removeAttribute("_xdo_navigator_url");
        throw new SecurityException(currentPath);
      }
    }
    else if(currentPath != null)
    {
      // Folders use the folder check instead; a null path, meaning nothing is selected, skips both
      // checks.
      if (!checkFolderPermission(user, currentPath))
      {
        session.removeAttribute("_xdo_navigator_f");
        session.removeAttribute("_xdo_navigator_r");
        session.removeAttribute("_xdo_navigator_url");
        throw new SecurityException(currentPath);
      }
    }

    // h=1 wins over e=1 and is remembered as "s", e=1 as "e". When neither is sent, the remembered
    // choice sets the local h or e, so later branches act as if the flag had been sent. Example: a
    // request with h=1 stores "s"; the next request with only r gets h = "1" and loads
    // navigator.jsp?h=1.
    if ("1".equals(h))
      session.setAttribute("_xdo_navigator_choice", "s");
    else if ("1".equals(e))
      session.setAttribute("_xdo_navigator_choice", "e");
    else if ("s".equals(session.getAttribute("_xdo_navigator_choice")))
      h = "1";
    else if("e".equals(session.getAttribute("_xdo_navigator_choice")))
      e = "1";


    // The xdo.js, translatedjs.jsp and menu.js sources are prefixed with the context path and the
    // configured xdo-servlet-jslib-dir; they are added to the head later in that order.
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

    ScriptBean navigatorScript = new ScriptBean();
    // Chooses what loadDoc puts into the navigator div: userhome.jsp for the literal path
    // userhome, navigator.jsp with r for reports or f for folders, and start.jsp when nothing is
    // selected. Each branch also resets the _can_* session flags.
    if (currentPath != null && currentPath.length() != 0)
    {
      if(currentPath.equals("userhome"))
      {
        navigatorScript.setText("loadDoc('"+contextPath +"/userhome.jsp', " +
                                "'navigator')");
        // The userhome view is given FALSE for both create flags, whatever the user's roles.
        setNavigationSessionConstants_for_folder(user, session, "userhome", Boolean.FALSE, Boolean.FALSE); 
      }
      else if (isReport)
      {
        if ("1".equals(h))
        {
          // Encode the request value so it cannot break out of the script string
          String newJob = req.getParameter("newjob");
          if (newJob != null)
            newJob = URLEncoder.encode(newJob, "UTF-8");
          // currentPath was decoded from r, so it is encoded once again here; the same encoded
          // form is kept as _current_report_path.
          navigatorScript.setText("loadDoc('"+contextPath +
                                  "/navigator.jsp?h=1&newjob=" +
                                  newJob + "&r=" + URLEncoder.encode(currentPath, "UTF-8") +
                                  "', 'navigator')");
          session.setAttribute("_current_report_path", URLEncoder.encode(currentPath, "UTF-8"));
          session.setAttribute("_can_save", Boolean.FALSE);
          session.setAttribute("_can_create_report", Boolean.FALSE);
          session.setAttribute("_can_create_folder", Boolean.FALSE);
        }
        else if ("1".equals(e)) 
        {
          // Within this method only this e=1 branch sets _can_save to TRUE; the h views and folder
          // views leave it FALSE.
          navigatorScript.setText("loadDoc('"+contextPath + "/navigator.jsp?e=1&r=" + 
                                   URLEncoder.encode(currentPath, "UTF-8") +
                                   "', 'navigator')");
          session.setAttribute("_current_report_path", URLEncoder.encode(currentPath, "UTF-8"));
          session.setAttribute("_can_save", Boolean.TRUE);
          session.setAttribute("_can_create_report", Boolean.FALSE);
          session.setAttribute("_can_create_folder", Boolean.FALSE);
        }
        else
        {
          // A report with neither h nor e still loads with h=1, so it opens like the h view, only
          // without newjob.
          navigatorScript.setText("loadDoc('"+contextPath +
                                  "/navigator.jsp?h=1&r=" + URLEncoder.encode(currentPath, "UTF-8") +
                                  "', 'navigator')");
          session.setAttribute("_current_report_path", URLEncoder.encode(currentPath, "UTF-8"));
          session.setAttribute("_can_save", Boolean.FALSE);
          session.setAttribute("_can_create_report", Boolean.FALSE);
          session.setAttribute("_can_create_folder", Boolean.FALSE);
        }
      }
      else
      {
          navigatorScript.setText("loadDoc('"+contextPath +
                                  "/navigator.jsp?f=" + URLEncoder.encode(currentPath, "UTF-8") +
                                  "', 'navigator')");
          // Create rights for a folder come from the two permission checks, but
          // setNavigationSessionConstants_for_folder passes them on only for admin or developer
          // roles.
          setNavigationSessionConstants_for_folder(user, session, URLEncoder.encode(currentPath, "UTF-8"),
                                                   new Boolean(checkPathPermission(user, currentPath)),new Boolean(checkFolderPermission(user, currentPath)));
      }
    }
    else
    {
      navigatorScript.setText("loadDoc('"+contextPath + "/start.jsp', "+
                                    "'navigator')");
      // The start page records the encoded root path, %2F, as the current folder.
      setNavigationSessionConstants_for_folder(user, session, URLEncoder.encode("/", "UTF-8"), Boolean.FALSE, Boolean.FALSE); 
    }

    ScriptBean clickScript = new ScriptBean();
    // Assigns hideDeleteLinks as the click handler for the whole document; the name is looked up
    // when this inline script runs, after the head scripts.
    clickScript.setText("document.onclick=hideDeleteLinks");

    // Create the top row title.
    BodyBean body = new BodyBean();
    // createHeader adds the shared page header to body first, so it renders above the navigator
    // div.
    RootRenderer.createHeader(req, body, contextPath, user,
                              req.getRequestURL().toString(), 0);
    // The navigator div comes before the scripts appended at the end of the body, so it is already
    // in the page when the inline loadDoc call runs.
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
    
    HTMLWebBean xdoCSS = new HTMLWebBean("link");
    xdoCSS.setHTMLAttributeValue("rel","stylesheet");
    xdoCSS.setHTMLAttributeValue("type","text/css");
    xdoCSS.setHTMLAttributeValue("href", 
                                  contextPath+ "/xdo/styles/xdo.css");

    HeadBean head = new HeadBean();
    head.setTitle(SystemProperties.getProperty("PAGE_TITLE"));
    head.addIndexedChild(xdoCSS);
    head.addIndexedChild(m_script);
    head.addIndexedChild(translatedScript);
    head.addIndexedChild(devMenuScript);
    head.addIndexedChild(nocache1);
    head.addIndexedChild(nocache2);

    //Create the UI tree.
    body.addIndexedChild(navigatorScript);
    body.addIndexedChild(clickScript);    
    html.addIndexedChild(head);
    html.addIndexedChild(body);

    return html;
  }

  public void render (HttpServletRequest req, HttpServletResponse res,
                      HttpReportRequest request,
                      ReportContext ctx, ServletConfig config)
    throws IOException
  {
  }

  /**
   * Gives access when the path lies in the user's own home, without asking the handler; otherwise
   * the handler's path check decides. Example: for user u1, /~u1/r.xdo passes at once, while
   * /shared/r.xdo is left to the handler.
   */
  private boolean checkPathPermission(XDOPrincipal user, String absPath)
  {
    SecurityHandler sm = SecurityHandler.getHandler();

    // Paths under the user's own home are always allowed
    if(!isUnderOwnHome(user, absPath) && !sm.checkPathPermission(user, absPath))
    {
      return false;
    }

    return true;
  }


  /**
   * Same rule as checkPathPermission, but falling back to the handler's folder check.
   */
  private boolean checkFolderPermission(XDOPrincipal user, String absPath)
  {
    SecurityHandler sm = SecurityHandler.getHandler();

    // Paths under the user's own home are always allowed
    if(!isUnderOwnHome(user, absPath) && !sm.checkFolderPermission(user, absPath))
    {
      return false;
    }

    return true;
  }

  private boolean isUnderOwnHome(XDOPrincipal user, String absPath)
  {
    // Matches the home folder itself or anything below it; the added "/" stops user u1 from
    // matching /~u12. Paths with a ".." segment are refused, so /~u1/../u2 does not count as home
    // and goes to the handler.
    String home = "/~" + user.getName();
    if (!absPath.equals(home) && !absPath.startsWith(home + "/"))
      return false;
    return absPath.indexOf("/../") < 0 && !absPath.endsWith("/..");
  }

  private void setNavigationSessionConstants_for_folder(XDOPrincipal user, HttpSession session, 
          String currentPath, Boolean canCreateReport, Boolean canCreateFolder)
  {
    // Only an XMLP_ADMIN or XMLP_DEVELOPER role receives the given create flags; any other role
    // list, including an empty one, gets FALSE for both. The folder path is stored as passed,
    // URL-encoded by the callers except for the literal userhome, and _can_save is always cleared.
    String[] user_roles = user.getRolenames();
    SecurityHandler.getHandler();
    boolean role = Boolean.FALSE;
    //Get the user roles
    for (String x : user_roles) 
    {
      if(x.equals("XMLP_ADMIN") | x.equals("XMLP_DEVELOPER")) 
      {
          role = Boolean.TRUE;
          break;
      }
    }
    if(role)
    {
      session.setAttribute("_can_create_report", canCreateReport);
      session.setAttribute("_can_create_folder", canCreateFolder);
    }
    else
    {
      session.setAttribute("_can_create_report", Boolean.FALSE);
      session.setAttribute("_can_create_folder", Boolean.FALSE);
    }
    session.setAttribute("_current_folder_path", currentPath);
    session.setAttribute("_can_save", Boolean.FALSE);
  }
}
