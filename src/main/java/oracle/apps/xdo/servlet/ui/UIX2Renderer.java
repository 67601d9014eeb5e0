/*
 * Builds the HTML page that shows one report, as a tree of UI beans that render writes out as
 * UTF-8. getPageTree assembles the page: an optional branded header from addHeader, then
 * addTable's bread crumb and, when the context enables controls, a POST form holding hidden
 * fields, parameter rows, the template and format choices and the action buttons. Below that it
 * adds the loading indicator, two iframes that receive the report output, and the script includes
 * and timers the client relies on. The spacer beans and the style sheet are built once per
 * instance and reused in every tree. The m_header, m_republish and m_scheduler flags shape the
 * result. Element names and ids written here (xdoRptForm, _xt, _xf, xdoControlPane,
 * xdo-report-body and others) are the hooks that the included scripts and the generated JavaScript
 * look up, so they must stay in step.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.DateParameterDefinition;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.LayoutTemplate;
import oracle.apps.xdo.servlet.ParameterDefinition;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.SearchLovParameterDefinition;
import oracle.apps.xdo.servlet.SelectParameterDefinition;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.TextInputParameterDefinition;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.scheduler.SchedulerServlet;
import oracle.bali.share.collection.ArrayMap;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.style.CSSStyle;
import oracle.cabo.style.StyleConstants;
import oracle.cabo.style.UserStyleSheet;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.beans.BodyBean;
import oracle.cabo.ui.beans.HeadBean;
import oracle.cabo.ui.beans.ImageBean;
import oracle.cabo.ui.beans.ScriptBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.form.ChoiceBean;
import oracle.cabo.ui.beans.form.DateFieldBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.form.ListBean;
import oracle.cabo.ui.beans.form.LovFieldBean;
import oracle.cabo.ui.beans.form.TextInputBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.PageHeaderLayoutBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.beans.nav.GlobalButtonBarBean;
import oracle.cabo.ui.beans.nav.GlobalHeaderBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.beans.nav.TabBarBean;
import oracle.cabo.ui.html.HTMLWebBean;
import oracle.cabo.ui.state.DefaultMultipleSelection;
import oracle.cabo.ui.validate.DateValidater;

/**
 * Page renderer built on RootRenderer, from which it takes DEFAULT_VIEWER_HEIGHT,
 * PARAM_HIDE_HEADER, WORKSPACE_FLAG and addMainTable; each protected add method builds one part of
 * the bean tree.
 */
public class UIX2Renderer extends RootRenderer {
  /**
   * Style sheet holding one rule for the div with id tipDiv; it is built once in the constructor
   * and attached to a rendering context by addStyles.
   */
  protected UserStyleSheet m_styleSheet;
  /**
   * Shared spacer beans, one per width, created once and added as children in many places of every
   * page tree, so none of them may be changed after construction.
   */
  protected SpacerBean m_space3, m_space5, m_space8, m_space10, m_space50;
  /**
   * Fallback CSS height for the binary-output iframe, used whenever the request and the session
   * give no usable height.
   */
  protected String m_viewFrameHeight;

  /**
   * When true, every parameter field built by addParameters is rendered disabled, so the values
   * can be seen but not edited.
   */
  protected boolean m_republish = false;
  /**
   * When false, addFooter leaves out the Schedule button entirely; the Send button is not
   * affected.
   */
  protected boolean m_scheduler = true;
  /**
   * When false, getPageTree never adds the branded header, whatever the request or session say.
   */
  protected boolean m_header = true;

  /**
   * Name and id of the controls form; exportReport, callScheduler and createNewSchedule receive it
   * as a string, and the generated script hardcodes document.xdoRptForm, so all of these must
   * agree.
   */
  private static final String REPORT_FORM_NAME = "xdoRptForm";

  /**
   * Builds the reusable beans first, then reads the viewer height from the global
   * REPORT_VIEWER_HEIGHT property, falling back to DEFAULT_VIEWER_HEIGHT when it is not set.
   */
  public UIX2Renderer() {
    super();
    createResuableComponents();

    m_viewFrameHeight = GlobalContext.getProperty("REPORT_VIEWER_HEIGHT");
    if (m_viewFrameHeight == null) {
      m_viewFrameHeight = DEFAULT_VIEWER_HEIGHT;
    }
  }

  /**
   * Runs the default constructor first so the spacers and the viewer height are ready, then
   * applies the header flag.
   */
  public UIX2Renderer(boolean header) {
    this();
    m_header = header;
  }

  /**
   * Takes effect on the next getPageTree call, since the flag is only read while a tree is built.
   */
  public void setRenderHeader(boolean renderHeader) {
    m_header = renderHeader;
  }

  /**
   * Called once from the constructor; the widths and heights set here are pixel sizes of the
   * shared spacers, for example m_space50 is 50 wide and 3 high.
   */
  private void createResuableComponents() {
    m_space8 = new SpacerBean();
    m_space8.setWidth(8);
    m_space8.setHeight(1);
    m_space10 = new SpacerBean();
    m_space10.setWidth(10);
    m_space10.setHeight(1);
    m_space50 = new SpacerBean();
    m_space50.setWidth(50);
    m_space50.setHeight(3);
    m_space3 = new SpacerBean();
    m_space3.setWidth(3);
    m_space3.setHeight(1);
    m_space5 = new SpacerBean();
    m_space5.setWidth(5);
    m_space5.setHeight(1);

    //used for custom DIV inline style
    CSSStyle style = new CSSStyle();
    style.setProperty("position", "absolute");
    style.setProperty("visibility", "hidden");
    style.setProperty("left", "0");
    style.setProperty("top", "0");
    style.setProperty("z-index", "10000");
    style.setProperty("background-color", "#dee7f7");
    style.setProperty("border", "1px solid #336");
    style.setProperty("padding", "4px");
    style.setProperty("color", "#000");
    style.setProperty("font-size", "11px");
    style.setProperty("line-height", "1.2");

    // The same one-entry map, keyed by the CSS selector div#tipDiv, is passed as both style maps
    // of the user style sheet.
    ArrayMap map = new ArrayMap(1);
    map.put("div#tipDiv", style);
    m_styleSheet = new UserStyleSheet("xdostyle", map, map);
  }

  /**
   * Request flow: wrap the servlet objects in a rendering context, set its locale, open the
   * response, build the tree, render it and finish; the response must be prepared before rendering
   * and finished afterwards.
   */
  public void render(HttpServletRequest req, HttpServletResponse res,
                     HttpReportRequest request, ReportContext ctx,
                     ServletConfig config) throws IOException {
    ServletRenderingContext context =
      new ServletRenderingContext(req, res, config);
    LocaleContext localeContext =
      new LocaleContext(NLSUtils.getCurrentLocale(req));
    context.setLocaleContext(localeContext);
    // Sets UTF-8 as the response encoding before any markup is written.
    context.prepareResponse("UTF-8", true);
    // The same LocaleContext that was set on the rendering context is passed in, so the page
    // reading direction matches the rendered text.
    UINode rootNode = getPageTree(request, ctx, req, localeContext);
    rootNode.render(context);
    context.finishResponse();
  }

  /**
   * Alternative header hook that skips the branded header built by addHeader and delegates to the
   * inherited addMainTable; most of its arguments are not used here.
   */
  protected void addHeaderNew(HttpServletRequest request,
                              StackLayoutBean stack, String contextPath,
                              XDOPrincipal user, String requestURI,
                              ReportContext ctx, boolean isGuest) {
    addMainTable(stack, request, user, contextPath, 0);
  }

  /**
   * Builds the branded page header into stack: a branding row with the hide-pane arrow, logo and
   * product name, a global button bar whose links depend on guest status and roles, and a tab bar
   * for signed-in users. getPageTree calls it only when the header is wanted.
   */
  protected void addHeader(HttpServletRequest request, StackLayoutBean stack,
                           String contextPath, XDOPrincipal user,
                           String requestURI, ReportContext ctx, boolean isGuest) {
    //Create main table header

    PageHeaderLayoutBean page = new PageHeaderLayoutBean();

    //Create Corporate Branding
    TableLayoutBean productBranding = new TableLayoutBean();
    RowLayoutBean row = new RowLayoutBean();
    row.setVAlign("top");

    //show/hide arrow icon
    CellFormatBean cell0 = new CellFormatBean();
    cell0.setHAlign("start");
    cell0.setVAlign("top");
    // The hide arrow calls HideControlPane with the id of the div that wraps the controls and the
    // id of the div holding the show arrow, both built in getPageTree.
    HTMLWebBean hideLink = new HTMLWebBean("a");
    hideLink.setHTMLAttributeValue("href", "#");
    hideLink.setHTMLAttributeValue("onClick",
                                   "HideControlPane('xdoControlPane','showLink');");
    HTMLWebBean hideImage = new HTMLWebBean("img");
    hideImage.setHTMLAttributeValue("src",
                                    contextPath + "/xdo/images/hidearrow.gif");
    hideImage.setHTMLAttributeValue("border", "0");
    hideImage.setHTMLAttributeValue("alt", NLSUtils.getString(request,
                                                              "TIP_HIDE_CONTROL_PANE",
                                                              "Hide Control Pane"));
    hideLink.addIndexedChild(hideImage);
    cell0.addIndexedChild(hideLink);

    //Create Corporate Branding image cell
    CellFormatBean cell1 = new CellFormatBean();
    cell1.setVAlign("middle");
    //Create product name cell
    CellFormatBean cell2 = new CellFormatBean();
    cell2.setVAlign("top");

    String productName =
      NLSUtils.getString(request, "XML_PUBLISHER_PRODUCT_NAME",
                         "BI Publisher Enterprise");
    // The logo path comes from the report context and is prefixed with the context path, so
    // getLogo must return a path starting at the web application root.
    ImageBean i = new ImageBean();
    i.setSource(contextPath + ctx.getLogo());
    i.setShortDesc(productName);
    cell1.addIndexedChild(i);
    cell1.addIndexedChild(m_space8);
    StyledTextBean t = new StyledTextBean();
    t.setStyleClass("p_OraProductBrandingCompactText");
    t.setText(productName);

    // The skip link points to the maincontent anchor that addTable places right after the bread
    // crumb, so keyboard users can jump past the header.
    HTMLWebBean skipLink = new HTMLWebBean("a");
    skipLink.setHTMLAttributeValue("href", "#maincontent");
    skipLink.setHTMLAttributeValue("title", "Skip Navigation");
    ImageBean transparentImg = new ImageBean();
    transparentImg.setSource(contextPath + "/cabo/images/swan/t.gif");
    transparentImg.setShortDesc("Skip navigation links");
    skipLink.addIndexedChild(transparentImg);


    cell2.addIndexedChild(t);
    cell2.addIndexedChild(skipLink);
    cell2.setWrappingDisabled(true);

    row.addIndexedChild(cell0);
    row.addIndexedChild(cell1);
    row.addIndexedChild(cell2);
    productBranding.addRowLayout(row);
    productBranding.setBorderWidth(0);
    productBranding.setCellPadding(0);

    //Global Buttons
    GlobalButtonBarBean gButtonBar = new GlobalButtonBarBean();
    gButtonBar.addIndexedChild(m_space8);

    // The welcome text formats the user's name into the {0} slot of the localized message; it
    // needs a non-null user, which getPageTree already requires.
    if (!isGuest) {
      StyledTextBean username = new StyledTextBean();
      username.setText(NLSUtils.getString(request, "WELCOME_USER_MESSAGE",
                                          "Welcome, {0}", new String[] {
                                          user.getName() }));
      username.setStyleClass("OraGlobalHeaderSeparator");
      gButtonBar.addIndexedChild(username);
    }

    String bipsLink = null;
    // The dashboards link is added only when UIUtils returns a non-empty link; it is then hidden,
    // not left out, for guests.
    if ((bipsLink = UIUtils.getBIPSLink()) != null && bipsLink.length() > 0) {
      LinkBean productLink = new LinkBean();
      productLink.setText(NLSUtils.getString(request, "BI_PRESENTATION_SERVER",
                                             "Dashboards"));
      productLink.setStyleClass("OraGlobalButtonText");
      productLink.setOnClick("window.location.href='" + bipsLink +
                             "';return false;");
      // The link URL is placed inside a single-quoted JavaScript string without escaping, so it
      // must not contain a quote.
      productLink.setRendered(!isGuest);
      gButtonBar.addIndexedChild(productLink);
    }

    LinkBean prefLink = new LinkBean();
    prefLink.setText(NLSUtils.getString(request, "PREFERENCES_LINK",
                                        "Preferences"));
    prefLink.setStyleClass("OraGlobalButtonText");
    prefLink.setOnClick("var prefwin=window.open('" + contextPath +
                        "/preference.jsp', " +
                        "'prefwin', 'width=640,height=400,toolbar=no,location=no,directories=no,status=yes,scrollbars=yes,resizable=yes');" +
                        "prefwin.focus();" +
                        "return false;");
    prefLink.setTargetFrame("_parent");
    // Preferences is always added to the bar but rendered only for signed-in users.
    prefLink.setRendered(!isGuest);
    gButtonBar.addIndexedChild(prefLink);

    // Exactly one of Sign In or Sign Out is added, chosen by guest status.
    if (isGuest) {
      LinkBean signInLink = new LinkBean();
      signInLink.setText(NLSUtils.getString(request, "SIGNIN_LINK", "Sign In"));
      signInLink.setStyleClass("OraGlobalButtonText");
      signInLink.setDestination(contextPath + "/login.jsp");
      gButtonBar.addIndexedChild(signInLink);
    } else {
      LinkBean signOutLink = new LinkBean();
      signOutLink.setText(NLSUtils.getString(request, "SIGNOUT_LINK",
                                             "Sign Out"));
      signOutLink.setStyleClass("OraGlobalButtonText");
      signOutLink.setDestination(contextPath + "/signout.jsp");
      gButtonBar.addIndexedChild(signOutLink);
    }

    LinkBean helpLink = new LinkBean();
    Locale currentUserLocale = NLSUtils.getCurrentLocale(request);
    helpLink.setText(NLSUtils.getString(request, "HELP_LINK", "Help"));
    helpLink.setStyleClass("OraGlobalButtonText");
    String helpPageName = "toc.htm";
    // Requests for a .xdo report get a report-specific help page; every other URI opens the help
    // table of contents.
    if (requestURI.endsWith(".xdo")) {
      helpPageName = "T421739T514305.htm";
    }
    // The help locale folder comes from UIUtils; a null locale is passed on as null rather than as
    // a string.
    helpLink.setOnClick("window.open('" + contextPath + "/help/" +
                        UIUtils.getHelpLocale(currentUserLocale == null ?
                                              null :
                                              currentUserLocale.toString()) +
                        "/htmfiles/E12602_01/" + helpPageName +
                        "', 'helpwin', " +
                        "'width=800,height=600,toolbar=yes,location=no,directories=no,status=yes,scrollbars=yes,resizable=yes');" +
                        "return false;");
    gButtonBar.addIndexedChild(helpLink);

    page.setGlobalButtons(gButtonBar);
    page.setCorporateBranding(productBranding);

    //don't display tabs while user is not logged in (for guest access)
    if (!isGuest) {
      //Create Tab bar for the page
      TabBarBean tab = new TabBarBean();
      tab.addLink(NLSUtils.getString(request, "REPORTS_TAB", "Reports"),
                  contextPath + "/servlet/report");
      LinkBean lnk;
      tab.addLink(lnk =
                  new LinkBean(NLSUtils.getString(request, "SCHEDULES_TAB",
                                                  "Schedules"),
                               contextPath + "/servlet/myhistory"));
      // Schedules stays on the tab bar but is disabled when the scheduler servlet reports that it
      // is not configured.
      lnk.setDisabled(!SchedulerServlet.isSchedulerConfigured());
      //Only XMLP_ADMIN can see the ADMIN tab
      if (user.hasRole("XMLP_ADMIN"))
        tab.addLink(NLSUtils.getString(request, "ADMIN_TAB", "Admin"),
                    contextPath + "/servlet/admin");
      // Index 0 is the Reports tab, which is always the first link added.
      tab.setSelectedIndex(0);
      page.setTabs(tab);
    }

    // An empty global header is set so the page header layout has its header slot filled.
    GlobalHeaderBean header = new GlobalHeaderBean();
    page.setPageHeader(header);

    stack.addIndexedChild(page);
  }

  /**
   * Builds the whole HTML page: header, controls, loading indicator, output iframes and scripts. A
   * non-null principal must be present in GlobalUser, since its roles are read straight away.
   * Request parameters _xframeheight, _xpf and _xf and the session attributes for the viewer
   * height and the hide-header flag steer what is built.
   */
  protected UINode getPageTree(HttpReportRequest request, ReportContext ctx,
                               HttpServletRequest req,
                               LocaleContext localeContext) throws IOException {
    //Request parameters
    int direction =
      localeContext.getReadingDirection();
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    // Each context flag counts as set only for the exact string true; any other value, or null, is
    // false.
    boolean isOnline = "true".equals(ctx.getProperty("online"));
    boolean isAutoRun = "true".equals(ctx.getProperty("autoRun"));
    boolean isXmlDefined = (ctx.getXDOProcessor() != null);
    // A report is complete only when it has both a data processor and a default template;
    // incomplete reports never auto-run and show the clock hidden.
    boolean isReportComplete =
      ((ctx.getDefaultTemplate() != null) && isXmlDefined);
    boolean isGuest = user.hasRole("XMLP_GUEST");
    HttpSession session = req.getSession();

    // Height precedence: the _xframeheight request parameter, then the REPORT_VIEWER_HEIGHT
    // session attribute, then m_viewFrameHeight.
    String viewerHeight = request.getParameter("_xframeheight");
    if ((viewerHeight == null) || (viewerHeight.trim().length() < 1)) {
      viewerHeight =
          (String)session.getAttribute("REPORT_VIEWER_HEIGHT");
    }

    // The height goes into an inline style, so only values made of letters, digits, dots and
    // percent signs, with optional surrounding spaces, are kept; 600px or 80% pass, while anything
    // with a semicolon, colon or quote falls back to m_viewFrameHeight.
    viewerHeight = ((viewerHeight == null) ||
                    !viewerHeight.matches("\\s*[0-9A-Za-z.%]+\\s*")) ?
        m_viewFrameHeight : viewerHeight;

    String contextPath =
      request.getContextPath();
    // the form and Export post back to the URI as it came (the report servlet decodes its path
    // once more)
    String requestURI = req.getRequestURI();
    //Creating main table
    StackLayoutBean stack = new StackLayoutBean();
    //Add header depending on the request parameter and on the flag kept in
    // the session, which hides the header for the rest of the session
    if (m_header) {
      // WORKSPACE_FLAG in the request stores the flag in the session and omits the header; false
      // clears the flag and shows the header; with no or another value the stored flag decides, so
      // once set the header stays hidden until a request sends false.
      String headerFlag = request.getParameter(PARAM_HIDE_HEADER);
      if (WORKSPACE_FLAG.equals(headerFlag)) {
        session.setAttribute(PARAM_HIDE_HEADER, WORKSPACE_FLAG);
      } else if ("false".equalsIgnoreCase(headerFlag)) {
        session.removeAttribute(PARAM_HIDE_HEADER);
        addHeader(req, stack, contextPath, user, requestURI, ctx, isGuest);
      } else if (!WORKSPACE_FLAG.equals(session.getAttribute(PARAM_HIDE_HEADER))) {
        addHeader(req, stack, contextPath, user, requestURI, ctx, isGuest);
      }
    }

    // Adds the bread crumb and, when the context allows it, the controls form; this is where the
    // form, parameters and footer are built.
    addTable(stack, request, req, ctx, requestURI, user, isOnline, isGuest,
             direction);

    // A thin coloured bar closes the control pane; it goes inside the same stack so it hides and
    // shows with the controls.
    HTMLWebBean endline = new HTMLWebBean("table");
    endline.setHTMLAttributeValue("id", "loadingTable");
    endline.setHTMLAttributeValue("border", "0");
    endline.setHTMLAttributeValue("cellSpacing", "0");
    endline.setHTMLAttributeValue("cellPadding", "0");
    endline.setHTMLAttributeValue("width", "100%");
    endline.setHTMLAttributeValue("summary", "");
    HTMLWebBean row = new HTMLWebBean("tr");
    row.setHTMLAttributeValue("valign", "top");
    HTMLWebBean cell = new HTMLWebBean("td");
    cell.setHTMLAttributeValue("style", "background-color:#cccc99");
    row.addIndexedChild(cell);
    endline.addIndexedChild(row);
    stack.addIndexedChild(endline);
    // Wrapping the stack in the div with id xdoControlPane lets the hide and show arrows toggle
    // every control at once.
    HTMLWebBean hideshowContainer = new HTMLWebBean("div");
    hideshowContainer.setHTMLAttributeValue("id", "xdoControlPane");
    hideshowContainer.addIndexedChild(stack);


    // Any non-blank _xpf value marks a frame refresh; the controls form sends _xpf as a hidden
    // field that starts empty.
    boolean isFrameRefresh = false;
    String isFrameRefreshStr = request.getParameter("_xpf");
    if ((isFrameRefreshStr != null) &&
        (isFrameRefreshStr.trim().length() > 0)) {
      isFrameRefresh = true;
    }

    boolean isViewFormatHTML = false;
    boolean isCallingAnalyzer = false;
    // With no _xf parameter the context's default output format decides; html routes output to the
    // HTML frame and analyze marks an analyzer call.
    String viewFormat = request.getParameter("_xf");
    if ((viewFormat == null) || (viewFormat.trim().length() < 1)) {
      viewFormat = ctx.getDefaultOutputFormat();
    }
    if ("html".equalsIgnoreCase(viewFormat)) {
      isViewFormatHTML = true;
    } else if ("analyze".equalsIgnoreCase(viewFormat)) {
      isCallingAnalyzer = true;
    }

    // The show arrow mirrors the hide arrow in the header; its div starts with display:none and is
    // revealed by ShowControlPane.
    HTMLWebBean showLink = new HTMLWebBean("a");
    showLink.setHTMLAttributeValue("href", "#");
    showLink.setHTMLAttributeValue("onClick",
                                   "ShowControlPane('xdoControlPane','showLink');");
    HTMLWebBean showImage = new HTMLWebBean("img");
    showImage.setHTMLAttributeValue("src",
                                    contextPath + "/xdo/images/showarrow.gif");
    showImage.setHTMLAttributeValue("border", "0");
    showImage.setHTMLAttributeValue("alt", NLSUtils.getString(req,
                                                              "TIP_SHOW_CONTROL_PANE",
                                                              "Show Control Pane"));
    showLink.addIndexedChild(showImage);

    HTMLWebBean showLinkDiv = new HTMLWebBean("div");
    showLinkDiv.setHTMLAttributeValue("id", "showLink");
    showLinkDiv.setHTMLAttributeValue("style",
                                      "display:none;padding-left:8pt;padding-top:8pt;");
    showLinkDiv.addIndexedChild(showLink);

    //ScriptBeans for JavaScript
    oracle.cabo.ui.beans.ScriptBean m_script =
      new oracle.cabo.ui.beans.ScriptBean();
    // All four script files load from the directory named by the xdo-servlet-jslib-dir system
    // property under the context path; the functions called by the generated handlers are expected
    // to come from them.
    m_script.setSource(contextPath +
                       SystemProperties.getProperty("xdo-servlet-jslib-dir") +
                       "/xdo.js");
    ScriptBean ajaxScript = new ScriptBean();
    ajaxScript.setSource(contextPath +
                         SystemProperties.getProperty("xdo-servlet-jslib-dir") +
                         "/ajax.js");
    ScriptBean chainSelect = new ScriptBean();
    chainSelect.setSource(contextPath +
                          SystemProperties.getProperty("xdo-servlet-jslib-dir") +
                          "/chain.js");
    ScriptBean dropMenu = new ScriptBean();
    dropMenu.setSource(contextPath +
                       SystemProperties.getProperty("xdo-servlet-jslib-dir") +
                       "/dropmenu.js");

    BodyBean root = new BodyBean();
    CSSStyle style = new CSSStyle();
    style.setProperty("margin", "0px");
    root.setInlineStyle(style);
    //Add noscript to the page
    HTMLWebBean noscript = new HTMLWebBean("NOSCRIPT");
    noscript.addIndexedChild(NLSUtils.getString(req,
                                                "EDITOR_LABEL_JS_SUPPORT",
                                                "You must run this product with JavaScript enabled."));
    //Insert noscript message at top of page
    root.addIndexedChild(noscript);
    root.addIndexedChild(showLinkDiv);
    root.addIndexedChild(hideshowContainer);

    // The processing clock starts hidden unless the page auto-runs a complete report in a format
    // shown in a frame; xml, text and csv output, analyzer calls, and pages that do not auto-run
    // all start with it hidden.
    boolean hideClock =
      !isReportComplete || "xml".equalsIgnoreCase(viewFormat) || !isAutoRun ||
      isCallingAnalyzer || "text".equalsIgnoreCase(viewFormat) ||
      "csv".equalsIgnoreCase(viewFormat);
    addLoadingImage(root, contextPath, hideClock, req);

    // On a frame refresh an extra full-size iframe loading submit.jsp is added before the output
    // frames.
    if (isFrameRefresh) {
      HTMLWebBean msgframe = new HTMLWebBean("iframe");
      msgframe.setHTMLAttributeValue("id", "xdo-message");
      msgframe.setHTMLAttributeValue("name", "xdo-message");
      msgframe.setHTMLAttributeValue("style",
                                     "display:block;width:100%;height:100%;overflow:hidden");
      msgframe.setHTMLAttributeValue("src", contextPath + "/submit.jsp");
      msgframe.setHTMLAttributeValue("scrolling", "no");
      msgframe.setHTMLAttributeValue("frameborder", "0");
      msgframe.setHTMLAttributeValue("title", "message");
      root.addIndexedChild(msgframe);
    }

    // The HTML output frame starts hidden, has no scrolling of its own, and calls dyniframesize
    // each time a page loads in it.
    HTMLWebBean iframe = new HTMLWebBean("iframe");
    iframe.setHTMLAttributeValue("id", "xdo-report-body");
    iframe.setHTMLAttributeValue("name", "xdo-report-body");
    iframe.setHTMLAttributeValue("frameborder", "0");
    iframe.setHTMLAttributeValue("style",
                                 "display:none;overflow:hidden");
    iframe.setHTMLAttributeValue("scrolling", "no");
    iframe.setHTMLAttributeValue("title", "report");
    iframe.setHTMLAttributeValue("onload", "dyniframesize();");

    // The binary output frame scrolls itself and takes the validated viewer height in its style.
    HTMLWebBean pdfframe = new HTMLWebBean("iframe");
    pdfframe.setHTMLAttributeValue("id", "xdo-bin-body");
    pdfframe.setHTMLAttributeValue("name", "xdo-bin-body");
    pdfframe.setHTMLAttributeValue("title", "report");
    pdfframe.setHTMLAttributeValue("frameborder", "0");
    pdfframe.setHTMLAttributeValue("scrolling", "yes");

    // For HTML output or a frame refresh the binary frame is hidden and placed after the HTML
    // frame; otherwise it is visible and comes first, so the shown frame always leads.
    if (isViewFormatHTML || isFrameRefresh) {
      pdfframe.setHTMLAttributeValue("style",
                                     "display:none;width:100%;overflow:auto;height:" +
                                     viewerHeight);
      root.addIndexedChild(iframe);
      root.addIndexedChild(pdfframe);
    } else {
      pdfframe.setHTMLAttributeValue("style",
                                     "display:block;width:100%;overflow:auto;height:" +
                                     viewerHeight);
      root.addIndexedChild(pdfframe);
      root.addIndexedChild(iframe);
    }

    String reportAbsPath = request.getReportAbsPath();
    HTMLWebBean targetFrame = pdfframe;
    // targetFrame receives the report URL; the frame not chosen always loads blank.html.
    if (isViewFormatHTML) {
      targetFrame = iframe;
      pdfframe.setHTMLAttributeValue("src", contextPath + "/blank.html");
    } else {
      iframe.setHTMLAttributeValue("src", contextPath + "/blank.html");
    }

    // The report URL is loaded at render time only for an online, auto-run, complete report with a
    // .xdo path on a normal request; in every other case the target frame also loads blank.html
    // and output waits for the user.
    if (isOnline && isAutoRun && isReportComplete && !isFrameRefresh &&
        (reportAbsPath != null) && (reportAbsPath.endsWith(".xdo"))) {
      renderReportContent(targetFrame, request, reportAbsPath);
    } else {
      targetFrame.setHTMLAttributeValue("src", contextPath + "/blank.html");
    }

    // The dir attribute is set only for the two known reading directions; any other value leaves
    // the attribute out.
    HTMLWebBean html = new HTMLWebBean("HTML");
    // 1 = left to right, 2 = right to left
    if (direction == 1) {
      html.setHTMLAttributeValue("dir", "ltr");
    } else if (direction == 2) {
      html.setHTMLAttributeValue("dir", "rtl");
    }
    //Create Head with CSS and Javascript
    HeadBean head = new HeadBean();
    head.setTitle(SystemProperties.getProperty("PAGE_TITLE"));

    //Create CSS and add to Head
    HTMLWebBean xdoCSS = new HTMLWebBean("link");
    xdoCSS.setHTMLAttributeValue("rel", "stylesheet");
    xdoCSS.setHTMLAttributeValue("type", "text/css");
    xdoCSS.setHTMLAttributeValue("href", contextPath + "/xdo/styles/xdo.css");
    head.addIndexedChild(xdoCSS);
    //Add Javascript to main page
    head.addIndexedChild(m_script);
    head.addIndexedChild(ajaxScript);
    head.addIndexedChild(chainSelect);
    head.addIndexedChild(dropMenu);

    ScriptBean statusScript = new ScriptBean();
    // The status URL carries the report path URL-encoded as _xdo, or an empty value when there is
    // no path; the encode call can throw UnsupportedEncodingException, which is an IOException and
    // so is covered by this method's throws clause.
    String rpath =
      contextPath + "/runstatus.jsp?_xdo=" + URLEncoder.encode(reportAbsPath == null ? "" : reportAbsPath, "UTF-8");
    // The status check starts two seconds after the script runs, with its second argument set to
    // 0.
    statusScript.setText("setTimeout(\"runStatusCheck('" + rpath +
                         "', 0)\", 2000);");
    root.addIndexedChild(statusScript);

    // Head must come before body in the HTML element, so the children are added in this order.
    html.addIndexedChild(head);
    html.addIndexedChild(root);
    return html;
  }

  /**
   * Points the given iframe at the report servlet with the request's parameters. An empty query
   * string, as after a POST, is rebuilt from the parameter map with each name and value
   * URL-encoded and a trailing ampersand. The report path is added as _xdo unless the request
   * already carries _xdo. A query of 1900 characters or more sends the frame to submit.jsp
   * instead.
   */
  protected void renderReportContent(HTMLWebBean iframe,
                                     HttpReportRequest request,
                                     String reportAbsPath) {
    String qstr = request.getQueryString();
    // Only the presence of _xdo is checked; when present, its value in the query string is what
    // reaches the servlet.
    boolean xdo = (request.getParameter("_xdo") != null);
    if (qstr == null || qstr.trim().length() == 0) {
      // A parameter with two values produces two pairs, for example a=1&a=2&; a parameter with a
      // null value array adds nothing.
      StringBuffer qString = new StringBuffer(1000);
      Enumeration e = request.getParameterNames();
      while (e.hasMoreElements()) {
        String pName = (String)e.nextElement();
        String[] values = request.getParameterValues(pName);
        if (values != null) {
          for (int i = 0; i < values.length; i++) {
            try {
              qString.append(java.net.URLEncoder.encode(pName, "UTF-8")).append("=").append(java.net.URLEncoder.encode(values[i],
                                                                                                                       "UTF-8")).append("&");
            } catch (UnsupportedEncodingException uee) {
              Logger.log(uee, 4);
            }
          }
        }
      }
      qstr = qString.toString();
    }

    // If encoding fails the error is logged and the raw path is used unchanged.
    try {
      reportAbsPath = java.net.URLEncoder.encode(reportAbsPath, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      Logger.log(e, 4);
    }

    if (qstr != null) {
      // Example: a 40-character query with no _xdo gives src = context path +
      // /servlet/xdo?_xdo=<encoded path>& + query.
      if (qstr.length() < 1900) {
        iframe.setHTMLAttributeValue("src",
                                     request.getContextPath() + "/servlet/xdo?" +
                                     ((xdo) ? "" :
                                      "_xdo=" + reportAbsPath + "&") + qstr);
      } else {
        iframe.setHTMLAttributeValue("src",
                                     request.getContextPath() + "/submit.jsp");
      }
    } else {
      iframe.setHTMLAttributeValue("src",
                                   request.getContextPath() + "/servlet/xdo?_xdo=" +
                                   reportAbsPath);
    }
  }

  /**
   * Adds the absolutely positioned processing indicator with its animated image, text and cancel
   * link; hideClock sets whether it starts as display:none or display:block.
   */
  protected void addLoadingImage(BodyBean root, String contextPath,
                                 boolean hideClock, HttpServletRequest req) {
    //create the Loading... image
    StyledTextBean loadingText = new StyledTextBean();
    loadingText.setText(NLSUtils.getString(req, "NAVIGATOR_PROCESSING",
                                           "Processing...... To cancel, click") +
                        " ");
    loadingText.setStyleClass("OraPromptText");
    LinkBean cancelLink = new LinkBean();
    cancelLink.setText(NLSUtils.getString(req, "CANCEL_PROCESS_LINK", "here"));
    // The cancel link runs in this page but calls cancleRequest on the parent window, passing the
    // cancelrun.jsp URL.
    cancelLink.setOnClick("return parent.cancleRequest('" + contextPath +
                          "/cancelrun.jsp');");
    HTMLWebBean loadingImage = new HTMLWebBean("img");
    loadingImage.setHTMLAttributeValue("src",
                                       contextPath +
                                       "/cabo/images/swan/process_animation.gif");
    loadingImage.setHTMLAttributeValue("border", "0");
    loadingImage.setHTMLAttributeValue("alt", "Loading ...");

    HTMLWebBean loadingTable = new HTMLWebBean("table");
    loadingTable.setHTMLAttributeValue("id", "loadingTable");
    loadingTable.setHTMLAttributeValue("border", "0");
    loadingTable.setHTMLAttributeValue("cellSpacing", "0");
    loadingTable.setHTMLAttributeValue("cellPadding", "100");
    loadingTable.setHTMLAttributeValue("width", "100%");
    loadingTable.setHTMLAttributeValue("summary", "Loading ...");
    HTMLWebBean loadingRow = new HTMLWebBean("tr");
    loadingRow.setHTMLAttributeValue("align", "center");
    loadingRow.setHTMLAttributeValue("valign", "middle");
    HTMLWebBean loadingCell = new HTMLWebBean("td");
    loadingCell.setHTMLAttributeValue("align", "center");
    loadingCell.addIndexedChild(loadingImage);
    loadingCell.addIndexedChild(loadingText);
    loadingCell.addIndexedChild(cancelLink);
    loadingRow.addIndexedChild(loadingCell);
    loadingTable.addIndexedChild(loadingRow);

    HTMLWebBean loadingImageDiv = new HTMLWebBean("div");
    loadingImageDiv.setHTMLAttributeValue("id", "xdoLoading");
    // The div id xdoLoading and its inline display value are the switch that page scripts use for
    // the indicator's visibility, so both forms of the style keep position:absolute.
    if (hideClock) {
      loadingImageDiv.setHTMLAttributeValue("style",
                                            "display:none;position:absolute");
    } else {
      loadingImageDiv.setHTMLAttributeValue("style",
                                            "display:block;position:absolute");
    }
    loadingImageDiv.addIndexedChild(loadingTable);
    root.addIndexedChild(loadingImageDiv);
  }

  //Method to add user defined styles for XDO
  private void addStyles(RenderingContext context) {
    // Sets m_styleSheet as the user style sheet property of the given rendering context, under the
    // style namespace.
    context.setProperty("http://xmlns.oracle.com/uix/style",
                        StyleConstants.USER_STYLE_SHEET_PROPERTY, m_styleSheet);
  }

  //Adds the bread crumb and, if enabled, the report controls form
  protected void addTable(BaseWebBean stack, HttpReportRequest request,
                          HttpServletRequest servletReq, ReportContext ctx,
                          String requestURI, XDOPrincipal currentUser,
                          boolean isOnline, boolean isGuest,
                          int direction) throws IOException {

    //Bread Crumb
    stack.addIndexedChild(UIUtils.buildReportBreadCrumbAndLinks(servletReq,
                                                                ctx.getReportAbsPath(),
                                                                request.getContextPath(),
                                                                currentUser,
                                                                direction, 1));
    //add space
    stack.addIndexedChild(m_space5);

    // Anchor named and identified maincontent that the header's skip link targets; it is added
    // whether or not the controls are shown.
    HTMLWebBean maincontent = new HTMLWebBean("a");
    maincontent.setHTMLAttributeValue("name", "maincontent");
    maincontent.setHTMLAttributeValue("id", "maincontent");
    stack.addIndexedChild(maincontent);

    // The controls form, its buttons and the report link popup are built only when the context
    // property showControls is exactly true.
    boolean showControls = "true".equals(ctx.getProperty("showControls"));

    if (showControls) {
      FormBean formBean = new FormBean();
      formBean.setMethod("POST");
      formBean.setName(REPORT_FORM_NAME);
      formBean.setID(REPORT_FORM_NAME);
      // The form posts back to the request URI exactly as received, into the same frame.
      formBean.setDestination(requestURI);
      formBean.setTargetFrame("_self");

      // Hidden fields are added before the visible controls, so they come first in the form's
      // children.
      addHiddenFields(formBean, request, ctx);

      //TableLayout for the controls in the Form
      TableLayoutBean tbean = new TableLayoutBean("100%");
      tbean.setBorderWidth(0);
      tbean.setCellPadding(0);
      tbean.setCellSpacing(1);
      tbean.setStyleClass("OraPromptText");
      tbean.setSummary("");

      // Parameter rows go in their own full-width table, which then becomes the form's first
      // visible child.
      addParameters(tbean, request, ctx, servletReq, currentUser);
      formBean.addIndexedChild(tbean);

      // addFooter appends the separator, the template, format and button row, and, for complete
      // reports, the script that fills the template and format lists.
      addFooter(formBean, request, servletReq, ctx, requestURI, currentUser,
                isOnline, isGuest);

      //Add Form to bean
      stack.addIndexedChild(formBean);

      // The report link popup is placed after the form, outside it.
      addDHTML(stack, servletReq.getContextPath(), servletReq);
    }
  }

  //Hidden popup div showing the link to this report
  protected void addDHTML(BaseWebBean bean, String contextPath,
                          HttpServletRequest request) {
    // Hidden popup for the report link, positioned absolutely above most content; it holds a title
    // row with a close link and a 50-column text box with id rlink that starts empty.
    HTMLWebBean linkDIV = new HTMLWebBean("div");
    linkDIV.setHTMLAttributeValue("id", "reportLinkDiv");
    linkDIV.setHTMLAttributeValue("style",
                                  "display:none;width:333px;height:63px;position:absolute;padding:5px;background-color:#D9E5EF;border:1px solid #A3B3D8;z-index:9999;");
    HTMLWebBean form = new HTMLWebBean("form");
    form.setHTMLAttributeValue("id", "rlform");
    form.setHTMLAttributeValue("name", "rlform");
    form.setHTMLAttributeValue("id", "");

    HTMLWebBean table = new HTMLWebBean("table");
    table.setHTMLAttributeValue("border", "0");
    table.setHTMLAttributeValue("cellSpacing", "0");
    table.setHTMLAttributeValue("cellPadding", "2");
    table.setHTMLAttributeValue("width", "100%");

    HTMLWebBean line1 = new HTMLWebBean("tr");
    HTMLWebBean cell1 = new HTMLWebBean("td");
    cell1.setHTMLAttributeValue("style",
                                "vertical-align:bottom;font-family:Tahoma,Arial,Helvetica,Geneva,sans-serif;font-size:12px;color:#343434;font-weight:bold;");
    StyledTextBean text = new StyledTextBean();
    text.setText(NLSUtils.getString(request, "LINK_TO_REPORT",
                                    "Link to this report"));
    cell1.addIndexedChild(text);

    line1.addIndexedChild(cell1);

    HTMLWebBean cell2 = new HTMLWebBean("td");
    cell2.setHTMLAttributeValue("style", "text-align:right;vertical-align:TOP");

    // The close link only hides the popup div and returns false so the browser does not follow the
    // # link.
    HTMLWebBean closeLink = new HTMLWebBean("a");
    closeLink.setHTMLAttributeValue("href", "#");
    closeLink.setHTMLAttributeValue("onClick",
                                    "document.getElementById('reportLinkDiv').style.display='none';return false;");

    HTMLWebBean closeImage = new HTMLWebBean("img");
    closeImage.setHTMLAttributeValue("src", contextPath + "/resource/close.gif");
    closeImage.setHTMLAttributeValue("border", "0");
    closeImage.setHTMLAttributeValue("alt", "");
    closeLink.addIndexedChild(closeImage);

    cell2.addIndexedChild(closeLink);
    line1.addIndexedChild(cell2);

    HTMLWebBean line2 = new HTMLWebBean("tr");
    HTMLWebBean cell3 = new HTMLWebBean("td");
    cell3.setHTMLAttributeValue("style",
                                "font-family:Tahoma,Arial,Helvetica,Geneva,sans-serif;font-size:12px;color:#343434;font-weight:normal;");
    cell3.setHTMLAttributeValue("colspan", "2");

    // Wrapping the input in a label whose for attribute names rlink ties the text box to its label
    // for assistive tools.
    HTMLWebBean input = new HTMLWebBean("input");
    input.setHTMLAttributeValue("id", "rlink");
    input.setHTMLAttributeValue("type", "text");
    input.setHTMLAttributeValue("type", "text");
    input.setHTMLAttributeValue("size", "50");
    input.setHTMLAttributeValue("value", "");
    HTMLWebBean label = new HTMLWebBean("label");
    label.setHTMLAttributeValue("for", "rlink");
    label.addIndexedChild(input);

    cell3.addIndexedChild(label);
    line2.addIndexedChild(cell3);

    table.addIndexedChild(line1);
    table.addIndexedChild(line2);
    form.addIndexedChild(table);
    linkDIV.addIndexedChild(form);
    bean.addIndexedChild(linkDIV);
  }

  /**
   * Adds a folder choice (_foldermenu) and a report choice (_xdo) plus a Go button; the choices
   * are empty here and are filled in the browser by the script from getConfigScript. Both work
   * only on a page with a form named xdoRptSwitch.
   */
  protected void addReportMenu(HttpServletRequest req, BaseWebBean node) {
    ChoiceBean folders = new ChoiceBean();
    folders.setName("_foldermenu");
    node.addIndexedChild(folders);

    ChoiceBean reports = new ChoiceBean();
    // The library takes yes or no as the required value.
    reports.setRequired("yes"); //"yes" or "no"
    reports.setName("_xdo");
    CSSStyle style = new CSSStyle();
    style.setProperty("margin", "0px");
    style.setProperty("width", "200px");
    style.setProperty("overflow", "visible");
    reports.setInlineStyle(style);
    reports.setStyleClass("OraInstructionText");
    node.addIndexedChild(reports);

    //Submit button for the menu
    ButtonBean submitBean = new ButtonBean();
    submitBean.setText(NLSUtils.getString(req, "GO_BUTTON", "Go"));
    // Go refuses to submit while either list is on its first entry, which getConfigScript fills
    // with a select prompt; otherwise the form is submitted into the parent window.
    submitBean.setOnClick("if (document.xdoRptSwitch._foldermenu.selectedIndex == 0 || " +
                          "document.xdoRptSwitch._xdo.selectedIndex == 0){" +
                          "window.alert('Please select a report.'); return false;} " +
                          "document.xdoRptSwitch.target='_parent';" + "document.xdoRptSwitch.submit();");
    node.addIndexedChild(submitBean);
  }

  /**
   * Builds JavaScript that defines the reportmenu list group: a prompt entry, then one list per
   * top-level folder, each holding a prompt option and every report beneath that folder. Entries
   * whose path equals selectedFolder or selectedReport get a trailing 1 argument, which marks them
   * selected. The closing initListGroup binds the group to the xdoRptSwitch form's _foldermenu and
   * _xdo choices.
   */
  protected String getConfigScript(String selectedFolder,
                                   String selectedReport) {
    StringBuffer configJS = new StringBuffer(4096);

    configJS.append("var disable_empty_list=true;");
    configJS.append("addListGroup(\"reportmenu\", \"folders\");");
    configJS.append("addOption(\"folders\", \"-- Select Group --\", \"\", 1);");

    ResourceProvider provider = GlobalContext.getResourceProvider();
    // Reads the root's children through the global resource provider, passing a one-element short
    // filter; a null result leaves only the prompt entry.
    Resource[] folderNames = provider.getChildren("/", new short[] { 1 });

    if (folderNames != null) {
      for (int i = 0; i < folderNames.length; i++) {
        // The folder label drops the leading slash of its absolute path, and the loop index i
        // becomes the folder's group id; for example the first folder /Sales is written as
        // addList("folders", "Sales", <resource text>, "0").
        if (folderNames[i].getAbsolutePath().equals(selectedFolder)) {
          configJS.append("addList(\"folders\", \"").append(folderNames[i].getAbsolutePath().substring(1)).append("\", \"").append(folderNames[i]).append("\", \"").append(i).append("\", 1);");
        } else {
          configJS.append("addList(\"folders\", \"").append(folderNames[i].getAbsolutePath().substring(1)).append("\", \"").append(folderNames[i]).append("\", \"").append(i).append("\");");
        }
        // Integer.MAX_VALUE is passed as the depth, so reports at any depth below the folder are
        // listed.
        Resource[] reports =
          provider.getDescendantReports(folderNames[i].getAbsolutePath(),
                                        Integer.MAX_VALUE);
        // The group id written here is the folder's loop index, so these options belong to the
        // list added just above.
        configJS.append("addOption(\"").append(i).append("\", \"-- Select Report --\", \"\");");

        if (reports != null) {
          for (int j = 0; j < reports.length; j++) {
            String absPath = reports[j].getAbsolutePath();
            // Report options carry the display name as text and the absolute path as value, which
            // is what the _xdo choice submits.
            if (absPath.equals(selectedReport)) {
              configJS.append("addOption(\"").append(i).append("\", \"").append(reports[j].getDisplayName()).append("\", \"").append(absPath).append("\", 1);");
            } else {
              configJS.append("addOption(\"").append(i).append("\", \"").append(reports[j].getDisplayName()).append("\", \"").append(absPath).append("\");");
            }
          }
        }
      }
    }

    // This call must come last, after every list and option has been registered.
    configJS.append("initListGroup('reportmenu', document.xdoRptSwitch._foldermenu, document.xdoRptSwitch._xdo);");

    return configJS.toString();
  }

  //To add the parameters to the parameter section
  //Each parameter adds a prompt cell and a field cell; a row holds the
  //configured number of parameters (2 by default)
  protected void addParameters(TableLayoutBean table, ReportRequest request,
                               ReportContext ctx, HttpServletRequest req,
                               XDOPrincipal currentUser) throws IOException {

    // Diagnostics is read once and passed to every field builder.
    boolean diagnostics = "true".equals(ctx.getProperty("diagnostics"));
    ParameterDefinition[] parameters = ctx.getParameterDefinitions();
    if (parameters != null) {

      // A configured column count below 1 means 2 parameters per row; each parameter fills a
      // prompt cell and a field cell.
      int columns = ctx.getNumOfColumns();
      int cols = columns < 1 ? 2 : columns;
      int k = -1;
      // Only full rows are built here; k keeps the index of the last parameter placed. Example: 5
      // parameters at 2 per row give rows (0,1) and (2,3), k ends at 3, and index 4 goes to the
      // last row below.
      for (int i = 0; i + cols <= parameters.length; i += cols) {
        RowLayoutBean r = new RowLayoutBean();

        for (int j = 0; j < cols; j++) {
          k = i + j;
          ParameterDefinition p = parameters[k];
          // Invisible parameters are skipped but still use a slot, so a row may hold fewer cells
          // than the column count.
          if (p.isVisible()) {
            // Multi-select definitions become a list and single-select ones a drop-down; a
            // definition matching no branch adds no cells.
            if (p instanceof TextInputParameterDefinition) {
              addTextInputBean(r, (TextInputParameterDefinition)p, request,
                               ctx, diagnostics, currentUser, m_republish);
            } else if ((p instanceof SelectParameterDefinition) &&
                       ((SelectParameterDefinition)p).isMultiple()) {
              addListBean(r, (SelectParameterDefinition)p, request, ctx, req,
                          diagnostics, currentUser, m_republish);
            } else if ((p instanceof SelectParameterDefinition) &&
                       !((SelectParameterDefinition)p).isMultiple()) {
              addChoiceBean(r, (SelectParameterDefinition)p, request, ctx, req,
                            diagnostics, currentUser, m_republish);
            } else if (p instanceof DateParameterDefinition) {
              addDateFieldBean(r, (DateParameterDefinition)p, request, ctx,
                               diagnostics, currentUser, m_republish);
            } else if (p instanceof SearchLovParameterDefinition) {
              addLovSearchBean(r, (SearchLovParameterDefinition)p, request,
                               ctx, req, diagnostics, currentUser, m_republish);
            }
          }
        }
        table.addIndexedChild(r);
      }

      // add last row
      if (k != parameters.length - 1) {
        RowLayoutBean r = new RowLayoutBean();

        for (int j = k + 1; j < parameters.length; j++) {
          ParameterDefinition p = parameters[j];
          if (p.isVisible()) {
            if (p instanceof TextInputParameterDefinition) {
              addTextInputBean(r, (TextInputParameterDefinition)p, request,
                               ctx, diagnostics, currentUser, m_republish);
            } else if ((p instanceof SelectParameterDefinition) &&
                       ((SelectParameterDefinition)p).isMultiple()) {
              addListBean(r, (SelectParameterDefinition)p, request, ctx, req,
                          diagnostics, currentUser, m_republish);
            } else if ((p instanceof SelectParameterDefinition) &&
                       !((SelectParameterDefinition)p).isMultiple()) {
              addChoiceBean(r, (SelectParameterDefinition)p, request, ctx, req,
                            diagnostics, currentUser, m_republish);
            } else if (p instanceof DateParameterDefinition) {
              addDateFieldBean(r, (DateParameterDefinition)p, request, ctx,
                               diagnostics, currentUser, m_republish);
            } else if (p instanceof SearchLovParameterDefinition) {
              addLovSearchBean(r, (SearchLovParameterDefinition)p, request,
                               ctx, req, diagnostics, currentUser, m_republish);
            }
          }
        }
        table.addIndexedChild(r);
      }
    }
  }

  /**
   * Adds a right-aligned prompt cell and a date field cell to the row. The date style of the
   * definition is used both for submit validation and for parsing the bounds and the current
   * value. Failure to read the label or value becomes an IOException carrying only the data
   * error's message.
   */
  protected void addDateFieldBean(RowLayoutBean row, DateParameterDefinition p,
                                  ReportRequest request, ReportContext ctx,
                                  boolean diagnostics, XDOPrincipal user,
                                  boolean republish) throws IOException {

    String prompt = null;
    String value = null;
    try {
      prompt = p.getLabel(request, ctx);
      value = ctx.getString(p.getName(), request);
    } catch (DataException e) {
      throw new IOException(e.getMessage());
    }

    //Cell 1
    StyledTextBean text = new StyledTextBean("OraPromptText");
    text.setText(prompt);
    // The label's for attribute matches the field id set below, both taken from the parameter
    // name.
    HTMLWebBean label = new HTMLWebBean("label");
    label.setHTMLAttributeValue("for", p.getName());
    label.addIndexedChild(text);

    CellFormatBean cell1 = new CellFormatBean();
    cell1.addIndexedChild(label);
    cell1.setVAlign("middle");
    cell1.setHAlign("end");
    cell1.setWrappingDisabled(true);

    //Cell 2
    DateFieldBean dateBean = new DateFieldBean();
    dateBean.setName(p.getName());
    dateBean.setID(p.getName());
    // A size of zero or less falls back to 15 columns; the same rule holds for text inputs.
    dateBean.setColumns(p.getSize() > 0 ? p.getSize() : 15);
    String pattern = p.getDateStyle();
    DateValidater validater = new DateValidater(pattern);
    dateBean.setOnSubmitValidater(validater);

    // A bound that cannot be parsed with the pattern is logged and left unset, so the field then
    // has no limit on that side.
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    try {
      if (p.getMaxValue() != null) {
        dateBean.setMaxValue(sdf.parse(p.getMaxValue()));
      }
    } catch (ParseException e) {
      Logger.log(e, Logger.EXCEPTION);
    }
    try {
      if (p.getMinValue() != null) {
        dateBean.setMinValue(sdf.parse(p.getMinValue()));
      }
    } catch (ParseException e) {
      Logger.log(e, Logger.EXCEPTION);
    }
    // Blank values leave the field empty; a value that does not match the pattern is logged and
    // the field also stays empty.
    try {
      if ((value != null) && (value.trim().length() > 0))
        dateBean.setValue(sdf.parse(value));
    } catch (ParseException e) {
      Logger.log(e, 4);
    }
    // When republishing, the field shows its value but cannot be edited.
    if (republish)
      dateBean.setDisabled(true);
    CellFormatBean cell2 = new CellFormatBean();
    cell2.addIndexedChild(dateBean);
    cell2.setVAlign("middle");
    cell2.setHAlign("start");

    //Add Cells to Row
    row.addIndexedChild(cell1);
    row.addIndexedChild(cell2);

  }

  /**
   * Appends to the form a separator bar and a one-row footer table: template and format choices,
   * View, Export, Send and, depending on flags and roles, Schedule, Layout Builder and analyzer
   * buttons, plus an optional report link menu. For complete reports it then adds the script that
   * fills the template and format lists.
   */
  protected void addFooter(FormBean form, HttpReportRequest request,
                           HttpServletRequest servletReq, ReportContext ctx,
                           String requestURI, XDOPrincipal currentUser,
                           boolean isOnline,
                           boolean isGuest) {
    String contextPath = request.getContextPath();
    boolean isXmlDefined = (ctx.getXDOProcessor() != null);
    boolean isReportComplete =
      ((ctx.getDefaultTemplate() != null) && isXmlDefined);
    // Builder and online analyzer are disabled when the report is offline or has no data
    // processor; guests are also always disabled for them.
    boolean disableButton = !isOnline || !isXmlDefined;

    TableLayoutBean tf = new TableLayoutBean();
    tf.setBorderWidth(0);
    tf.setCellPadding(0);
    tf.setCellSpacing(0);
    tf.setStyleClass("OraPromptText");
    tf.setWidth("100%");
    tf.setSummary("");

    //Start of Row
    RowLayoutBean row = new RowLayoutBean();

    CellFormatBean cell1 = new CellFormatBean();
    cell1.setWrappingDisabled(true);
    StyledTextBean prompt = new StyledTextBean("OraHeaderSub");
    prompt.setText(NLSUtils.getString(servletReq, "REPORT_TEMPLATE",
                                      "Template"));
    // The label's for attribute points at _xt so the template prompt stays tied to its choice.
    HTMLWebBean label = new HTMLWebBean("label");
    label.setHTMLAttributeValue("for", "_xt");
    label.addIndexedChild(prompt);
    cell1.addIndexedChild(label);
    cell1.addIndexedChild(m_space5);

    ChoiceBean templates = new ChoiceBean();
    templates.setName("_xt");
    templates.setID("_xt");
    // The selected template comes from the _xt parameter, trimmed, or from the default template's
    // name; with neither it stays null and no entry is marked selected.
    String selectedTemplateName = request.getParameter("_xt");

    //If _xt doesnot exists use the default template
    if (selectedTemplateName == null) {
      LayoutTemplate t = ctx.getDefaultTemplate();
      if (t != null) {
        selectedTemplateName = t.getName();
      }
    } else {
      // the container has decoded the chosen layout's name already
      selectedTemplateName = selectedTemplateName.trim();
    }
    cell1.addIndexedChild(templates);

    cell1.addIndexedChild(m_space3);
    //this will add the space between templates and output formats
    StyledTextBean formatPrompt = new StyledTextBean("OraHeaderSub");
    // The Format label is moved far off screen, so it is not seen but still names the _xf choice.
    formatPrompt.setText("Format");
    HTMLWebBean formatLabel = new HTMLWebBean("label");
    formatLabel.setHTMLAttributeValue("for", "_xf");
    formatLabel.setHTMLAttributeValue("style",
                                      "position:absolute; top:-999px");
    formatLabel.addIndexedChild(formatPrompt);
    cell1.addIndexedChild(formatLabel);
    ChoiceBean viewFormats = new ChoiceBean();
    viewFormats.setName("_xf");
    viewFormats.setID("_xf");
    String selectedViewFormat = request.getParameter("_xf");
    // An incomplete report gets a disabled template choice and a single Data option with value
    // xml; complete reports get their options from the script added at the end.
    if (!isReportComplete) {
      templates.setDisabled(true);
      viewFormats.addOption("Data", "xml");
    }
    cell1.addIndexedChild(viewFormats);

    //Add Space b/w Format and Process button
    cell1.addIndexedChild(m_space3);

    //Process button
    ButtonBean submitBean = new ButtonBean();
    String viewText = NLSUtils.getString(servletReq, "VIEW_REPORT", "View");
    submitBean.setText(viewText);
    submitBean.setShortDesc(NLSUtils.getString(servletReq,
                                               "NAVIGATOR_TIP_VIEW_REPORT",
                                               "View Report"));
    // View is disabled offline; its handler gets the context path.
    submitBean.setOnClick("return viewReport('" + contextPath + "')");
    submitBean.setDisabled(!isOnline);

    //Add process button to the Cell
    cell1.addIndexedChild(submitBean);
    cell1.addIndexedChild(m_space5);
    //Export Button
    UINode export = getExportButton(servletReq, requestURI, request, isOnline);
    cell1.addIndexedChild(export);
    cell1.addIndexedChild(m_space5);
    //Add send Button
    String schedulerURL = null;
    // The report path is URL-encoded into the new schedule URL shared by Send and Schedule.
    try {
      schedulerURL =
          contextPath + "/servlet/newschedule?report_url=" + URLEncoder.encode(request.getReportAbsPath(),
                                                                               "UTF-8");
    } catch (UnsupportedEncodingException e) {
      Logger.log(e, 4);
    }
    ButtonBean send = new ButtonBean();
    String sendText = NLSUtils.getString(servletReq, "SEND_REPORT", "Send");
    send.setText(sendText);
    send.setShortDesc(sendText);
    // Send reuses the schedule URL with _xsend=true appended, and passes the form name so the
    // form's values go with it.
    send.setOnClick("return callScheduler('" + schedulerURL + "&" +
                    "_xsend" + "=true', '" + REPORT_FORM_NAME +
                    "');");
    // Send and Schedule are both disabled when there is no data processor or the scheduler servlet
    // is not configured.
    send.setDisabled(!isXmlDefined ||
                     !SchedulerServlet.isSchedulerConfigured());
    cell1.addIndexedChild(send);
    cell1.addIndexedChild(m_space5);

    //Add the scheduler Button
    //Button creation
    if (m_scheduler) {
      ButtonBean scheduler = new ButtonBean();
      String scheduleText = NLSUtils.getString(servletReq, "SCHEDULE", "Schedule");
      scheduler.setText(scheduleText);
      scheduler.setShortDesc(scheduleText);
      scheduler.setOnClick("return createNewSchedule('" + schedulerURL +
                           "', '" + REPORT_FORM_NAME + "');");
      
      //Only users with role XMLP_SCHEDULER should be able to schedule a report
      scheduler.setRendered(currentUser.hasRole("XMLP_SCHEDULER"));
      //disable scheduler button if there is no data or the scheduler is
      //not configured properly
      scheduler.setDisabled(!isXmlDefined ||
                            !SchedulerServlet.isSchedulerConfigured());
      
      cell1.addIndexedChild(scheduler);
    }
    cell1.addIndexedChild(m_space50);

    // The builder button needs both the ONLINE_TEMPLATE_BUILDER global property set to exactly
    // true and the XMLP_TEMPLATE_DESIGNER role.
    if ("true".equals(GlobalContext.getProperty("ONLINE_TEMPLATE_BUILDER")) &&
        currentUser.hasRole("XMLP_TEMPLATE_DESIGNER")) {
      //Button creation
      ButtonBean builder = new ButtonBean();

      //Set the button's text
      builder.setText("Layout Builder");
      builder.setShortDesc("Layout Builder");
      //Set the button's onClick event
      try {
        // UIUtils.encode is applied to the report path, and referer=view goes in front of it in
        // the designer URL; if encoding fails the button keeps no click handler.
        String designerURL =
          new StringBuilder().append(contextPath).append("/designer.jsp?referer=view&").append("_xdo").append("=").append(UIUtils.encode(request.getReportAbsPath(),
                                                                                                                                          "UTF-8")).toString();
        builder.setOnClick("return callDesigner('" + designerURL + "')");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      builder.setDisabled(disableButton || isGuest);
      //Add the button to the footer
      cell1.addIndexedChild(builder);
      cell1.addIndexedChild(m_space5);
    }

    //Add online analyzer
    if (currentUser.hasRole("XMLP_ANALYZER_ONLINE")) {
      //Button creation
      ButtonBean analyzer = new ButtonBean();

      //Set the button's text
      String analyzerText =
        NLSUtils.getString(servletReq, "ONLINE_ANALYZER_BUTTON", "Analyzer");
      analyzer.setText(analyzerText);
      analyzer.setShortDesc(analyzerText);
      //Set the button's onClick event
      analyzer.setOnClick("return callServer('" + contextPath +
                          "/crosstab.jsp', false)");
      // Shown only for the XMLP_ANALYZER_ONLINE role and disabled under the same rule as the
      // builder.
      analyzer.setDisabled(disableButton || isGuest);
      //Add the button to the footer
      cell1.addIndexedChild(analyzer);
      cell1.addIndexedChild(m_space5);
    }

    //Add excel analyzer button
    if (currentUser.hasRole("XMLP_ANALYZER_EXCEL")) {
      Properties prop = System.getProperties();
      // The Excel analyzer is enabled only when the report-service-servlet-context system property
      // is present, besides being online, having data and not being a guest.
      Object reportServiceContext = prop.get("report-service-servlet-context");
      ButtonBean excel = new ButtonBean();

      String excelText =
        NLSUtils.getString(servletReq, "EXCEL_ANALYZER_BUTTON",
                           "Analyzer for Excel");
      excel.setText(excelText);
      excel.setShortDesc(excelText);
      try {
        excel.setOnClick("return callExcelAnalyzer('" + contextPath +
                         "/LaunchExcelAnalyzer.jsp?reportPath=" +
                         URLEncoder.encode(request.getReportAbsPath(),
                                           "UTF-8") +
                         "', '" +
                         REPORT_FORM_NAME + "');");
      } catch (UnsupportedEncodingException e) {
        Logger.log(e, 4);
      }
      if (disableButton || (reportServiceContext == null) || isGuest) {
        excel.setDisabled(true);
      }
      // A wide spacer goes before this button, so it sits apart from the others.
      cell1.addIndexedChild(m_space50);
      cell1.addIndexedChild(excel);
    }

    cell1.setVAlign("top");
    cell1.setHAlign("start");

    row.addIndexedChild(cell1);

    // The report link menu cell is added only when the showReportLinks property is true, ignoring
    // case.
    boolean showReportLinks =
      "true".equalsIgnoreCase(ctx.getProperty("showReportLinks"));
    if (showReportLinks) {
      // logic of hyperlinks
      CellFormatBean cell2 = new CellFormatBean();
      cell2.setWrappingDisabled(true);
      cell2.setVAlign("BOTTOM");
      cell2.setHAlign("end");
      String text =
          NLSUtils.getString(servletReq, "LINK_TO_REPORT", "Link to this report");
      HTMLWebBean reportlinks = new HTMLWebBean("a");
      reportlinks.setHTMLAttributeValue("style",
                                        "color:#2b7c92;font-family:Tahoma,Arial,Helvetica,Geneva,sans-serif;font-size:12px;outline:none;");
      reportlinks.setHTMLAttributeValue("href", "javascript:void(0);");
      reportlinks.setHTMLAttributeValue("hidefocus", "hidefocus");
      reportlinks.setHTMLAttributeValue("onMouseOut", "delayhidemenu();");
      // The drop-down shows the reportLinksMenu array, which is written by getTemplateFormatScript
      // and so exists only when the report is complete.
      reportlinks.setHTMLAttributeValue("onClick",
                                        "return dropdownmenu(this,event,reportLinksMenu,'100px');");
      HTMLWebBean downimg = new HTMLWebBean("img");
      downimg.setHTMLAttributeValue("src",
                                    contextPath + "/xdo/images/arrowdown.gif");
      downimg.setHTMLAttributeValue("border", "0");
      downimg.setHTMLAttributeValue("alt", "Drop down List");

      reportlinks.addIndexedChild(text);
      reportlinks.addIndexedChild(downimg);
      cell2.addIndexedChild(m_space10);
      cell2.addIndexedChild(m_space5);
      cell2.addIndexedChild(reportlinks);

      // The dmdiv element is the container the drop-down menu script fills; the mouse handlers
      // keep it open while the pointer is over it.
      HTMLWebBean dmdiv = new HTMLWebBean("div");
      dmdiv.setHTMLAttributeValue("id", "dmdiv");
      dmdiv.setHTMLAttributeValue("class", "dropmenudiv");
      dmdiv.setHTMLAttributeValue("style",
                                  "display:none;width:160px;text-align:left;z-index:2000");
      dmdiv.setHTMLAttributeValue("onMouseover", "clearhidemenu()");
      dmdiv.setHTMLAttributeValue("onMouseout", "delayhidemenu()");
      cell2.addIndexedChild(dmdiv);

      //Add the cell
      row.addIndexedChild(cell2);
    }

    row.setHAlign("start");
    row.setVAlign("BOTTOM");
    tf.addIndexedChild(row);

    //Add a separator
    HTMLWebBean separator = new HTMLWebBean("table");
    // The separator is a full-width table whose 11-pixel cell shows a background image.
    separator.setHTMLAttributeValue("border", "0");
    separator.setHTMLAttributeValue("cellSpacing", "0");
    separator.setHTMLAttributeValue("cellPadding", "0");
    separator.setHTMLAttributeValue("width", "100%");
    separator.setHTMLAttributeValue("background",
                                    contextPath + "/xdo/images/separator.gif");
    separator.setHTMLAttributeValue("summary", "");

    HTMLWebBean line = new HTMLWebBean("tr");
    line.setHTMLAttributeValue("valign", "top");
    HTMLWebBean cell = new HTMLWebBean("td");
    cell.setHTMLAttributeValue("height", "11");

    line.addIndexedChild(cell);
    separator.addIndexedChild(line);
    // The separator is added before the footer table, so it appears above the buttons.
    form.addIndexedChild(separator);
    form.addIndexedChild(tf);

    // The template script goes after the form's controls, so when it runs the _xt and _xf choices
    // it binds to already exist.
    if (isReportComplete) {
      ScriptBean templateScript = new ScriptBean();
      templateScript.setText(getTemplateFormatScript(selectedTemplateName,
                                                     selectedViewFormat, ctx,
                                                     servletReq));
      form.addIndexedChild(templateScript);
    }

  }

  /**
   * Builds the Export button, which passes the form name and the request URI to exportReport; the
   * URI is escaped because it sits inside a single-quoted JavaScript string.
   */
  protected UINode getExportButton(HttpServletRequest servletReq,
                                   String requestURI,
                                   HttpReportRequest request,
                                   boolean isOnline) {
    //Button creation
    ButtonBean export = new ButtonBean();
    String exportText = NLSUtils.getString(servletReq, "EXPORT_REPORT", "Export");
    export.setText(exportText);
    export.setShortDesc(exportText);
    //Set the button's onClick event
    export.setOnClick("return exportReport('" + REPORT_FORM_NAME + "', '" +
                      escapeJSString(requestURI) + "');");
    // Export follows only the online flag, not whether data is defined.
    export.setDisabled(!isOnline);
    return export;
  }

  /**
   * Escapes a string for a quoted JavaScript literal by prefixing backslash, single quote and
   * double quote with a backslash; for example O'Neil\x becomes O\'Neil\\x. Null gives an empty
   * string, and no other character is changed.
   */
  private String escapeJSString(String str) {
    if (str == null)
      return "";

    StringBuffer sbuf = new StringBuffer();
    int length = str.length();
    for (int i = 0; i < length; i++) {
      char ch = str.charAt(i);
      if (ch == '\\') {
        sbuf.append("\\\\");
      } else if (ch == '\'') {
        sbuf.append("\\'");
      } else if (ch == '\"') {
        sbuf.append("\\\"");
      } else
        sbuf.append(ch);
    }

    return sbuf.toString();
  }

  /**
   * Builds JavaScript that defines the layoutmenu list group: one list per template, each followed
   * by its format options, with analyzer templates collected separately and written after the
   * rest. It also sets analyzerGroup, the unsupported-operation message, the tfn table of template
   * names and file names, and the four entry reportLinksMenu. The template list's index i is used
   * as the group id for its formats and as the tfn slot.
   */
  protected String getTemplateFormatScript(String selectedTemplateName,
                                           String selectedFormat,
                                           ReportContext ctx,
                                           HttpServletRequest servletReq) {
    StringBuffer configJS = new StringBuffer(2048);
    // Analyzer entries go into their own buffer so they can all be appended after the regular
    // templates.
    StringBuffer analyzerJS = new StringBuffer(1024);
    configJS.append("addListGroup(\"layoutmenu\", \"templates\");");

    String []templateNames = ctx.getTemplateNames();
    String []filenames = null;
    // The same dashed label text is written into each analyzer list entry and into analyzerGroup,
    // so the client can match them.
    String analyzerText = "-- " + NLSUtils.getString(servletReq, "ONLINE_ANALYZER_BUTTON", "Analyzer") + " --";
    if (templateNames != null) {
      filenames = new String[ templateNames.length];
      for (int i = 0; i < templateNames.length; i++) {
        LayoutTemplate layout = ctx.getTemplate( templateNames[i] );
        String name = escapeJSString(templateNames[i]);
        // Templates of type xpa are analyzer layouts; they get the extra label argument, with 1 or
        // null in the selected slot.
        if ("xpa".equals(layout.getType())) {
          if (templateNames[i].equals(selectedTemplateName)) {
            analyzerJS.append("addList(\"templates\", \"").append(name).append("\", \"").append(name).append("\", \"").append(i).append("\", 1,\"").append(analyzerText).append("\");");
          } else {
            analyzerJS.append("addList(\"templates\", \"").append(name).append("\", \"").append(name).append("\", \"").append(i).append("\",null,\"").append(analyzerText).append("\");");
          }
          // Format options are written into the same buffer as their template list, so they stay
          // right after it.
          generateFormatScript( layout, ctx, selectedFormat, analyzerJS, i, servletReq);
        } else {
          if (templateNames[i].equals(selectedTemplateName)) {
            configJS.append("addList(\"templates\", \"").append(name).append("\", \"").append(name).append("\", \"").append(i).append("\", 1);");
          } else {
            configJS.append("addList(\"templates\", \"").append(name).append("\", \"").append(name).append("\", \"").append(i).append("\");");
          }
          generateFormatScript( layout, ctx, selectedFormat, configJS, i, servletReq);
        }
        // File names are kept by template index for the tfn table written below.
        filenames[i] = layout.getFileName();
      }
    }
    // Appending after the loop puts all analyzer templates after the regular ones in the list.
    configJS.append(analyzerJS);
    configJS.append("analyzerGroup='").append(analyzerText).append("';");
    // The localized message is escaped before it is placed in a single-quoted string.
    String NOT_SUPPORTED =
      escapeJSString(NLSUtils.getString(servletReq,
                                        "ANALYZER_TEMPLATE_OPERATION_NOT_SUPPORTED",
                                        "This operation is not supported for Analyzer template."));
    configJS.append("ANALYZER_TEMPLATE_OPERATION_NOT_SUPPORTED='").append(NOT_SUPPORTED).append("';");

    // Binds the group to the xdoRptForm _xt and _xf choices; the form name must match
    // REPORT_FORM_NAME.
    configJS.append("initListGroup('layoutmenu', document.xdoRptForm._xt, document.xdoRptForm._xf);");

    // Example: templates A and B with files a.rtf and b.rtf give tfn[0]=['A','a.rtf'] and
    // tfn[1]=['B','b.rtf'].
    if( filenames != null) {
      configJS.append("var tfn = new Array(").append(filenames.length).append(");");
      for (int i = 0; i < filenames.length; i++) {
        configJS.append("tfn[").append(i).append("] = new Array(2);");
        configJS.append("tfn[").append(i).append("][0]='").append(escapeJSString(templateNames[i])).append("';");
        configJS.append("tfn[").append(i).append("][1]='").append(escapeJSString(filenames[i])).append("';");
      }
    }
    
    // The report URL keeps the request URL up to the first place the context path appears, then
    // adds the context path and the report path encoded twice; if the context path is not found
    // the URL is empty, and with an empty context path indexOf gives 0, so only the encoded path
    // remains.
    StringBuffer url = servletReq.getRequestURL();
    String ctxPath = servletReq.getContextPath();
    int idx = url.indexOf(ctxPath);
    String reportURL = "";
    if( idx >= 0) {
      reportURL = url.substring( 0, idx) + ctxPath + UIUtils.encodeTwice(ctx.getReportAbsPath());
    }

    // The four menu entries call linkToReport with the same URL and the modes current, noheader,
    // noparams and bodyonly; the quotes are doubly escaped so they survive inside the
    // single-quoted array strings.
    configJS.append("var reportLinksMenu = new Array();"); 
    configJS.append("reportLinksMenu[0]=" + "'<a href=\"#\" onclick=\"return linkToReport(\\'").append(reportURL).append("\\',\\'current\\');\">").append(NLSUtils.getString(servletReq, "CURRENT_PAGE", "Current Page")).append("</a>';");
    configJS.append("reportLinksMenu[1]=" + "'<a href=\"#\" onclick=\"return linkToReport(\\'" +
                    reportURL + "\\',\\'noheader\\');\">" +
                    NLSUtils.getString(servletReq, "NO_HEADER", "No Header") +
                    "</a>';"); 
    configJS.append("reportLinksMenu[2]=" + "'<a href=\"#\" onclick=\"return linkToReport(\\'").append(reportURL).append("\\',\\'noparams\\');\">").append(NLSUtils.getString(servletReq, "NO_PARAMETERS", "No Parameters")).append("</a>';"); 
    configJS.append("reportLinksMenu[3]=" + "'<a href=\"#\" onclick=\"return linkToReport(\\'").append(reportURL).append("\\',\\'bodyonly\\');\">").append(NLSUtils.getString(servletReq, "DOCUMENT_ONLY", "Document Only")).append("</a>';");
    return configJS.toString();
  }

  /**
   * Writes one addOption call per output format into sb under group i. The layout's own formats
   * are used, or the context's formats when the layout has none; each entry holds a label at index
   * 0 and a value at index 1. A format whose value equals selectedFormat gets a trailing 1, which
   * marks it selected.
   */
  protected void generateFormatScript(LayoutTemplate layout,
                                      ReportContext ctx, String selectedFormat,
                                      StringBuffer sb,  int i,
                                      HttpServletRequest servletReq) {

    String[][] formats = layout.getFormats();
    if (formats == null) {
      formats = ctx.getOutputFormats();
    }
    if (formats != null) {
      for (int j = 0; j < formats.length; j++) {
        // The label is looked up under FORMAT_ plus the upper-cased label, with the label itself
        // as default; for an entry {"html", "html"} the key is FORMAT_HTML.
        String formatLabel =
          NLSUtils.getString(servletReq, "FORMAT_" + formats[j][0].toUpperCase(),
                             formats[j][0]);

        if (formats[j][1].equals(selectedFormat)) {
          sb.append("addOption(\"").append(i).append("\", \"").append(formatLabel).append("\", \"").append(formats[j][1]).append("\", 1);");
        } else
          sb.append("addOption(\"").append(i).append("\", \"").append(formatLabel).append("\", \"").append(formats[j][1]).append("\");");
      }
    }
  }

  /**
   * Adds the hidden fields the form always posts: _xpf and _xpt empty, _xdo with the report path.
   * It then adds one field for each parameter definition marked hidden, carrying its current value
   * from the context.
   */
  protected void addHiddenFields(FormBean form, ReportRequest request,
                                 ReportContext ctx) {

    FormValueBean hidden1 = new FormValueBean("_xpf", "");
    FormValueBean hidden2 = new FormValueBean("_xpt", "");
    FormValueBean hidden3 =
      new FormValueBean("_xdo", request.getReportAbsPath());
    form.addIndexedChild(hidden1);
    form.addIndexedChild(hidden2);
    form.addIndexedChild(hidden3);

    ParameterDefinition[] params = ctx.getParameterDefinitions();
    if (params != null) {
      for (int i = 0; i < params.length; i++) {
        // A data error while reading a hidden value is logged and the field is still added with a
        // null value.
        if (params[i].isHidden()) {
          String hiddenName = params[i].getName();
          String hiddenValue = null;
          try {
            hiddenValue = ctx.getString(hiddenName, request);
          } catch (DataException e) {
            Logger.log(e, 4);
          }
          FormValueBean hidden = new FormValueBean(hiddenName, hiddenValue);
          form.addIndexedChild(hidden);
        }
      }
    }

  }

  /**
   * Adds a prompt cell and a text input cell to the row; the input's name and id are the parameter
   * name and its text is the current value from the context. Read failures become an IOException
   * naming the parameter.
   */
  protected void addTextInputBean(RowLayoutBean row,
                                  TextInputParameterDefinition p,
                                  ReportRequest request, ReportContext ctx,
                                  boolean diagnostics, XDOPrincipal user,
                                  boolean republish) throws IOException {

    String prompt = null;
    String value = null;
    try {
      prompt = p.getLabel(request, ctx);
      value = ctx.getString(p.getName(), request);
    } catch (DataException e) {
      throw new IOException("Paramter name: " + p.getName() + " " + e.getMessage());
    }
    //Cell 1
    StyledTextBean text = new StyledTextBean("OraPromptText");
    text.setText(prompt);
    HTMLWebBean label = new HTMLWebBean("label");
    label.setHTMLAttributeValue("for", p.getName());
    label.addIndexedChild(text);
    CellFormatBean cell1 = new CellFormatBean();
    cell1.addIndexedChild(label);
    cell1.setVAlign("middle");
    cell1.setHAlign("end");
    cell1.setWrappingDisabled(true);

    //Cell 2
    TextInputBean inputBean = new TextInputBean();
    inputBean.setName(p.getName());
    inputBean.setID(p.getName());

    inputBean.setColumns(p.getSize() > 0 ? p.getSize() : 15);
    inputBean.setText(value);
    // Republishing disables the input, so the current value is shown but not sent for editing.
    if (republish)
      inputBean.setDisabled(true);
    CellFormatBean cell2 = new CellFormatBean();
    cell2.addIndexedChild(inputBean);
    cell2.setVAlign("middle");
    cell2.setHAlign("start");

    //Add Cells to Row
    row.addIndexedChild(cell1);
    row.addIndexedChild(cell2);

  }

  /**
   * Adds a prompt cell and a drop-down of the definition's label and value pairs to the row,
   * selecting the context's current value. An All option with value * comes first when the
   * definition allows it. Data errors become an IOException naming the parameter.
   */
  protected void addChoiceBean(RowLayoutBean row, SelectParameterDefinition p,
                               ReportRequest request, ReportContext ctx,
                               HttpServletRequest req, boolean diagnostics,
                               XDOPrincipal user,
                               boolean republish) throws IOException {
    String currentValue = null;
    String prompt = null;
    CellFormatBean cell1 = new CellFormatBean();
    try {
      prompt = p.getPrompt(request, ctx);
      StyledTextBean text = new StyledTextBean("OraPromptText");
      text.setText(prompt);
      HTMLWebBean label = new HTMLWebBean("label");
      label.setHTMLAttributeValue("for", p.getName());
      label.addIndexedChild(text);
      cell1.addIndexedChild(label);
      cell1.setVAlign("middle");
      cell1.setHAlign("end");
      cell1.setWrappingDisabled(true);
      if ((currentValue == null) || (currentValue.length() < 1)) {
        currentValue = ctx.getString(p.getName(), request);
      }
    } catch (DataException e) {
      throw new IOException("Paramter name: " + p.getName() + " " + e.getMessage());
    }

    String[] labelList = null;
    String[] valueList = null;
    try {
      labelList = p.getLabels(request, ctx);
      valueList = p.getValues(request, ctx);
    } catch (DataException e) {
      throw new IOException("Paramter name: " + p.getName() + " " + e.getMessage());
    }

    ChoiceBean choiceBean = new ChoiceBean();
    choiceBean.setName(p.getName());
    choiceBean.setID(p.getName());
    // The selected value is set before options are added; it names a value, so the matching option
    // is selected whatever order the options come in.
    choiceBean.setSelectedValue(currentValue);

    if (p.hasAll()) {
      choiceBean.addOption(NLSUtils.getString(req, "REPORT_PARAMETER_ALL",
                                              "All"), "*");
    }

    // Labels and values are paired by index up to the shorter list; 3 labels with 2 values give 2
    // options. Both arrays must be non-null here.
    int len = Math.min(labelList.length, valueList.length);
    for (int i = 0; i < len; i++) {
      choiceBean.addOption(labelList[i], valueList[i]);
    }

    // Submit-on-change parameters call onParameterChange whenever the choice changes.
    if (p.isSubmitOnChange()) {
      choiceBean.setOnChange("onParameterChange();");
    }

    if (republish)
      choiceBean.setDisabled(true);
    CellFormatBean cell2 = new CellFormatBean();
    cell2.addIndexedChild(choiceBean);
    cell2.setVAlign("middle");
    cell2.setHAlign("start");

    //Add Cells to Row
    row.addIndexedChild(cell1);
    row.addIndexedChild(cell2);

  }
  /**
   * Adds a prompt cell and a list-of-values field to the row. Clicking the field opens
   * lovSearch.jsp with the prompt and parameter name, passing the form name xdoRptForm so the
   * chosen value can be written back. Data errors become an IOException naming the parameter.
   */
  protected void addLovSearchBean(RowLayoutBean row,
                               SearchLovParameterDefinition p,
                               ReportRequest request, ReportContext ctx,
                               HttpServletRequest req, boolean diagnostics,
                               XDOPrincipal user,
                               boolean republish) throws IOException {
    String currentValue = null;
    String prompt = null;
    String m_contextPath = req.getContextPath();
    CellFormatBean cell1 = new CellFormatBean();
    try {
      prompt = p.getPrompt(request, ctx);
      StyledTextBean text = new StyledTextBean("OraPromptText");
      text.setText(prompt);
      cell1.addIndexedChild(text);
      cell1.setVAlign("middle");
      cell1.setHAlign("end");
      cell1.setWrappingDisabled(true);
      if ((currentValue == null) || (currentValue.length() < 1)) {
        currentValue = ctx.getString(p.getName(), request);
      }
    } catch (DataException e) {
      throw new IOException("Paramter name: " + p.getName() + " " + e.getMessage());
    }
    LovFieldBean inputBean = new LovFieldBean();
    inputBean.setName(p.getName());
    inputBean.setID(p.getName());
    // The width is fixed at 15 columns here; the definition's size is not used.
    inputBean.setColumns(15);
    // The prompt is URL-encoded, with null sent as empty; the encode call's
    // UnsupportedEncodingException is an IOException, which this method declares.
    inputBean.setOnClick(
      "return LovSearchWin('" + m_contextPath + "/lovSearch.jsp?prompt=" +
      URLEncoder.encode(prompt == null ? "" : prompt, "UTF-8") +
      "&paramName=" + p.getName() + "', 'xdoRptForm');");
    inputBean.setText(currentValue);
    if (republish)
      inputBean.setDisabled(true);
    CellFormatBean cell2 = new CellFormatBean();
    cell2.addIndexedChild(inputBean);
    cell2.setVAlign("middle");
    cell2.setHAlign("start");
    cell2.setWrappingDisabled(true);
    //Add Cells to Row
    row.addIndexedChild(cell1);
    row.addIndexedChild(cell2);
  }
  /**
   * Adds a prompt cell and a multi-select list to the row, preselecting every value the context
   * returns for the parameter. Options follow the same pairing and All rules as the drop-down.
   * Data errors become an IOException naming the parameter.
   */
  protected void addListBean(RowLayoutBean row, SelectParameterDefinition p,
                             ReportRequest request, ReportContext ctx,
                             HttpServletRequest req, boolean diagnostics,
                             XDOPrincipal user,
                             boolean republish) throws IOException {
    String prompt = null;
    String[] currentValue = null;
    CellFormatBean cell1 = new CellFormatBean();
    try {
      prompt = p.getPrompt(request, ctx);
      StyledTextBean text = new StyledTextBean("OraPromptText");
      text.setText(prompt);
      HTMLWebBean label = new HTMLWebBean("label");
      label.setHTMLAttributeValue("for", p.getName());
      label.addIndexedChild(text);
      cell1.addIndexedChild(label);
      cell1.setVAlign("middle");
      cell1.setHAlign("end");
      cell1.setWrappingDisabled(true);
      // A null array leaves nothing preselected; otherwise each returned value is selected.
      String[] defaultList = ctx.getStringArray(p.getName(), request);
      if (defaultList != null)
        currentValue = defaultList;
    } catch (DataException e) {
      throw new IOException("Paramter name: " + p.getName() + " " + e.getMessage());
    }

    String[] labelList = null;
    String[] valueList = null;
    try {
      labelList = p.getLabels(request, ctx);
      valueList = p.getValues(request, ctx);
    } catch (DataException e) {
      throw new IOException("Paramter name: " + p.getName() + " " + e.getMessage());
    }

    int len = Math.min(labelList.length, valueList.length);

    ListBean listBean = new ListBean();
    listBean.setMultiple(true);
    listBean.setName(p.getName());
    listBean.setID(p.getName());
    // The list shows as many rows as options, capped at 5; 3 options show 3 rows, 10 show 5, and
    // the All option is not counted.
    listBean.setSize(len > 4 ? 5 : len);
    if (currentValue != null) {
      DefaultMultipleSelection sel = new DefaultMultipleSelection();
      sel.setSelectedValues(currentValue);
      listBean.setSelection(sel);
    }

    // The All option uses the value *, which is what the form submits when it is chosen.
    if (p.hasAll()) {
      listBean.addOption(NLSUtils.getString(req, "REPORT_PARAMETER_ALL",
                                            "All"), "*");
    }

    for (int i = 0; i < len; i++) {
      listBean.addOption(labelList[i], valueList[i]);
    }

    if (p.isSubmitOnChange()) {
      listBean.setOnChange("onParameterChange();");
    }

    if (republish)
      listBean.setDisabled(true);
    CellFormatBean cell2 = new CellFormatBean();
    cell2.addIndexedChild(listBean);
    cell2.setVAlign("middle");
    cell2.setHAlign("start");

    //Add Cells to Row
    row.addIndexedChild(cell1);
    row.addIndexedChild(cell2);

  }

}
