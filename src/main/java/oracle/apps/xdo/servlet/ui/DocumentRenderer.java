/*
 * Builds the report viewer page as a bean tree and returns it to the caller for rendering.
 * getPageTree reads request parameters, a session attribute and report context properties. It
 * stacks an optional controls form from addTable, a thin separator table, a loading image, an
 * optional message iframe and two content iframes: one for HTML output and one for every other
 * format. The requested or default output format, together with the _xpf flag, decides which
 * content frame is shown, which one receives the report and which one gets blank.html. The head
 * links the style sheet and three scripts from the configured script directory.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.style.CSSStyle;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.beans.BodyBean;
import oracle.cabo.ui.beans.HeadBean;
import oracle.cabo.ui.beans.ScriptBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;
import oracle.cabo.ui.html.HTMLWebBean;

/**
 * addHiddenFields, addLoadingImage, renderReportContent and the m_viewFrameHeight fallback come
 * from HideParametersRenderer.
 */
public class DocumentRenderer extends HideParametersRenderer
{
  /**
   *  Builds the report viewer page.
   */
  protected UINode getPageTree(HttpReportRequest request,
                               ReportContext ctx,
                               HttpServletRequest req, 
                               LocaleContext localeContext)
    throws IOException
  {
    // The reading direction sets the html dir attribute below and is also passed to addTable.
    int direction = localeContext.getReadingDirection();
    // GlobalUser.get must return a user here, because hasRole is called on it without a null
    // check.
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    // Only the exact string true turns this on; a missing property, or TRUE in capitals, counts as
    // false.
    boolean isOnline = "true".equals(ctx.getProperty("online"));
    boolean isXmlDefined = ctx.getXDOProcessor() != null;
    // A report counts as complete only if it has both a default template and an XDO processor.
    boolean isReportComplete = ctx.getDefaultTemplate() != null && isXmlDefined;
    boolean isGuest = user.hasRole("XMLP_GUEST");
    HttpSession session = req.getSession();
    String viewerHeight= request.getParameter("_xframeheight");
    // get from session if not available
    if (viewerHeight == null || viewerHeight.trim().length() < 1)
    {
      // A blank or missing _xframeheight parameter falls back to the height saved in the session.
      viewerHeight = (String)session.getAttribute("REPORT_VIEWER_HEIGHT");
    }
  
    // Invalid values fall back to m_viewFrameHeight; for example, " 600px " becomes "600px", while
    // "50 px" or null uses the default.
    viewerHeight = (viewerHeight==null || !isCssLength(viewerHeight)) ? m_viewFrameHeight : viewerHeight.trim();
    String contextPath = request.getContextPath();
    // The URI as it came becomes the controls form's destination in addTable (the report servlet
    // decodes its path once more).
    String requestURI = req.getRequestURI();

    // Build the page
    // Create the readpane
    StackLayoutBean stack = new StackLayoutBean();

    // addTable adds nothing unless the showControls property is exactly true.
    addTable(stack, request, req, ctx, requestURI, user, isOnline, isGuest, direction);

    // This is a one-row, full-width table with a single shaded, empty cell, used as the separator
    // under the controls.
    HTMLWebBean endline = new HTMLWebBean("table");
    endline.setHTMLAttributeValue("id","loadingTable");
    endline.setHTMLAttributeValue("border","0");
    endline.setHTMLAttributeValue("cellSpacing","0");
    endline.setHTMLAttributeValue("cellPadding","0");
    endline.setHTMLAttributeValue("width","100%");
    HTMLWebBean row = new HTMLWebBean("tr");
    row.setHTMLAttributeValue("valign","top");
    HTMLWebBean cell = new HTMLWebBean("td");
    cell.setHTMLAttributeValue("style","background-color:#cccc99");
    row.addIndexedChild(cell);
    endline.addIndexedChild(row);
    stack.addIndexedChild(endline);

    boolean isFrameRefresh= false;
    // Any non-blank _xpf value counts as a refresh, so even _xpf=0 turns it on.
    String isFrameRefreshStr= request.getParameter("_xpf");
    // if "_xpf" is neither null nor white space, then refresh the parent frame
    if (isFrameRefreshStr != null && isFrameRefreshStr.trim().length() > 0)
    {
      isFrameRefresh = true;
    }

    boolean isViewFormatHTML = false;
    // A blank _xf parameter falls back to the report's default output format.
    String viewFormat = request.getParameter("_xf");

    if (viewFormat == null || viewFormat.trim().length()<1)
      viewFormat = ctx.getDefaultOutputFormat();
    
    // The check ignores case, so HTML or html selects the HTML frame, and pdf or any other format
    // selects the binary frame.
    if("html".equalsIgnoreCase(viewFormat)){
      isViewFormatHTML = true;
    }


 
    // All three scripts come from the same configured script directory under the context path.
    ScriptBean m_script = new ScriptBean();
    m_script.setSource(contextPath + SystemProperties.getProperty("xdo-servlet-jslib-dir") + "/xdo.js");
    ScriptBean chainSelect = new ScriptBean();
    chainSelect.setSource(contextPath + SystemProperties.getProperty("xdo-servlet-jslib-dir") + "/chain.js");
    ScriptBean dropMenu = new ScriptBean();
    dropMenu.setSource(contextPath + SystemProperties.getProperty("xdo-servlet-jslib-dir") + "/dropmenu.js");

    BodyBean root = new BodyBean();


    CSSStyle style = new CSSStyle();
    style.setProperty("margin", "0px");
    root.setInlineStyle(style);

    // Now create a root to hold the root node.
    root.addIndexedChild(stack);

    // loading image
    addLoadingImage(root, contextPath, isViewFormatHTML, req);



    // iframe to hold messages
    
    if (isFrameRefresh)
    {
      // The message frame exists only on a refresh; it loads submit.jsp and goes ahead of both
      // content frames.
      HTMLWebBean msgframe = new HTMLWebBean("iframe");
      msgframe.setHTMLAttributeValue("id", "xdo-message");
      msgframe.setHTMLAttributeValue("name", "xdo-message");  
      msgframe.setHTMLAttributeValue("style", "display:block;width:100%;height:100%;overflow:hidden");
      msgframe.setHTMLAttributeValue("src", contextPath + "/submit.jsp");
      msgframe.setHTMLAttributeValue("scrolling", "no");
      msgframe.setHTMLAttributeValue("frameborder", "0");
      root.addIndexedChild(msgframe);
    }

    // The HTML frame starts out hidden, and its onload handler calls dyniframesize().
    HTMLWebBean iframe = new HTMLWebBean("iframe");   
    iframe.setHTMLAttributeValue("id", "xdo-report-body");
    iframe.setHTMLAttributeValue("name", "xdo-report-body");
    iframe.setHTMLAttributeValue("frameborder", "0");
    iframe.setHTMLAttributeValue("style", "display:none;overflow:hidden");
    iframe.setHTMLAttributeValue("scrolling", "no");
    iframe.setHTMLAttributeValue("onload", "dyniframesize();");  
 
    HTMLWebBean pdfframe = new HTMLWebBean("iframe");
    pdfframe.setHTMLAttributeValue("id", "xdo-bin-body");
    pdfframe.setHTMLAttributeValue("name", "xdo-bin-body");
    pdfframe.setHTMLAttributeValue("frameborder", "0");
    pdfframe.setHTMLAttributeValue("scrolling", "yes");

    // For a non-HTML format without a refresh, the binary frame is shown first at viewerHeight; in
    // every other case it is hidden and placed after the HTML frame, so a refresh with a non-HTML
    // format hides both content frames.
    if (!isViewFormatHTML && !isFrameRefresh)
    {
      pdfframe.setHTMLAttributeValue("style", "display:block;width:100%;overflow:auto;height:" + viewerHeight);
      root.addIndexedChild(pdfframe);
    root.addIndexedChild(iframe);
    }
    else
    {
      pdfframe.setHTMLAttributeValue("style", "display:none;width:100%;overflow:auto;height:" + viewerHeight);
      root.addIndexedChild(iframe);
      root.addIndexedChild(pdfframe);
    }

    String reportAbsPath = request.getReportAbsPath();

    // The report goes to the binary frame unless the format is HTML; the frame that is not used is
    // pointed at blank.html.
    HTMLWebBean targetFrame = pdfframe;

    if (isViewFormatHTML)
    {
      targetFrame = iframe;
      pdfframe.setHTMLAttributeValue("src", contextPath + "/blank.html");
    }
    else
    {
      iframe.setHTMLAttributeValue("src", contextPath + "/blank.html");
    }

    // The report is loaded only when the page is online, the report is complete, there is no
    // refresh, and the path ends in .xdo; for example, /Reports/sales.xdo loads, while
    // /Reports/sales leaves the target frame blank.
    if(isOnline && isReportComplete && !isFrameRefresh && reportAbsPath != null && reportAbsPath.endsWith(".xdo"))
    {
      renderReportContent(targetFrame, request, reportAbsPath);
    }
    else // otherwise show a blank page
    {
      targetFrame.setHTMLAttributeValue("src", contextPath + "/blank.html");
    }

    HTMLWebBean html = new HTMLWebBean("HTML");

    // 1: left to right, 2: right to left
    if (direction == 1)
      html.setHTMLAttributeValue("dir", "ltr");
    else if (direction == 2)
      html.setHTMLAttributeValue("dir", "rtl");

    HeadBean head = new HeadBean();

    // get page title
    head.setTitle(SystemProperties.getProperty("PAGE_TITLE"));

    HTMLWebBean xdoCSS = new HTMLWebBean("link");

    xdoCSS.setHTMLAttributeValue("rel", "stylesheet");
    xdoCSS.setHTMLAttributeValue("type", "text/css");
    xdoCSS.setHTMLAttributeValue("href", contextPath + "/xdo/styles/xdo.css");
    head.addIndexedChild(xdoCSS);


    head.addIndexedChild(m_script);
    head.addIndexedChild(chainSelect);
    head.addIndexedChild(dropMenu);

    html.addIndexedChild(head);

    html.addIndexedChild(root);
    // The tree is returned without being rendered; the caller does the rendering.
    return html;
  }

  /**
   *  Returns true if the value is a plain CSS length such as "600px", "100%" or "auto".
   */
  private static boolean isCssLength(String value)
  {
    String v = value.trim();
    // The length check is needed because the pattern also matches an empty string; "600px",
    // "100%", "auto" and "1.5em" pass, while "-10px" and "50 px" fail.
    return v.length() > 0 && v.matches("[0-9.]*[a-zA-Z%]*");
  }




  protected void addTable(BaseWebBean stack,
                          HttpReportRequest request,
                          HttpServletRequest servletReq, 
                          ReportContext ctx,
                          String requestURI,
                          XDOPrincipal currentUser,
                          boolean isOnline,
                          boolean isGuest,
                          int direction
                          )
    throws IOException
  {


    // The controls form is built only when the showControls property is exactly the string true.
    boolean showControls = "true".equals(ctx.getProperty("showControls"));

    if(showControls)
    {

      FormBean formBean = new FormBean();
  
  
      formBean.setMethod("POST");
  
      formBean.setName("xdoRptForm");
      formBean.setID("xdoRptForm");
      formBean.setDestination(requestURI);
      // Targeting _self keeps the posted response in the viewer's own frame.
      formBean.setTargetFrame("_self");
  
      // hidden fields
      addHiddenFields(formBean, request, ctx);
  
      // This is a full-width, borderless table styled as OraPromptText, with one pixel of cell
      // spacing.
      TableLayoutBean tbean = new TableLayoutBean("100%");
      tbean.setBorderWidth(0);
      tbean.setCellPadding(0);
      tbean.setCellSpacing(1);
      tbean.setStyleClass("OraPromptText");
      formBean.addIndexedChild(tbean);
  
      // The form is appended to the stack before getPageTree adds the separator table, so it sits
      // above it.
      stack.addIndexedChild(formBean);
    }

  }

}
