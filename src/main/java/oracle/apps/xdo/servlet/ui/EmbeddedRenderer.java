package oracle.apps.xdo.servlet.ui;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.LayoutTemplate;
import oracle.apps.xdo.servlet.ParameterDefinition;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.scheduler.SchedulerServlet;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.style.CSSStyle;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.beans.BodyBean;
import oracle.cabo.ui.beans.HeadBean;
import oracle.cabo.ui.beans.ScriptBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.form.ChoiceBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SeparatorBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.html.HTMLWebBean;

public class EmbeddedRenderer extends UIX2Renderer {


  /**
   * Returns report viewer page UI Tree.
   *
   * @param  request          report request
   * @param  ctx              report context
   * @param  req              servlet request
   * @param  localeContext    locale context giving the reading direction
   * @return                  an ui node
   * @exception  IOException  if an input/output error occurs
   */
  protected UINode getPageTree(HttpReportRequest request, ReportContext ctx,
                               HttpServletRequest req,
                               LocaleContext localeContext)
    throws IOException {
    // Get reading direction
    int direction = localeContext.getReadingDirection();

    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

    boolean isOnline = "true".equals(ctx.getProperty("online"));
    boolean autoRun = "true".equals(ctx.getProperty("autoRun"));
    boolean isXmlDefined = ((ctx.getXDOProcessor() != null));
    boolean isReportComplete = ((ctx.getDefaultTemplate() != null) &&
                                isXmlDefined);
    boolean isGuest = user.hasRole("XMLP_GUEST");
    String contextPath = request.getContextPath();
    // The form and Export post back to the URI as it came (the report servlet decodes its path
    // once more).
    String requestURI = req.getRequestURI();

    StackLayoutBean stack = new StackLayoutBean();


    addTable(stack, request, req, ctx, requestURI, user, isOnline,
             isGuest, direction);

    // Create a loading table...
    HTMLWebBean endline = new HTMLWebBean("table");
    endline.setHTMLAttributeValue("id", "loadingTable");
    endline.setHTMLAttributeValue("border", "0");
    endline.setHTMLAttributeValue("cellSpacing", "0");
    endline.setHTMLAttributeValue("cellPadding", "0");
    endline.setHTMLAttributeValue("width", "100%");
    HTMLWebBean row = new HTMLWebBean("tr");
    row.setHTMLAttributeValue("valign", "top");
    HTMLWebBean cell1 = new HTMLWebBean("td");
    cell1.setHTMLAttributeValue("style", "background-color:#cccc99");
    // Attach cell to row
    row.addIndexedChild(cell1);
    // Attach row to table
    endline.addIndexedChild(row);
    // Attach table to stack layout
    stack.addIndexedChild(endline);

    boolean isFrameRefresh = false;
    //Check if we need to refresh the frame
    String isFrameRefreshStr = request.getParameter("_xpf");
    if (isFrameRefreshStr != null && isFrameRefreshStr.trim().length() > 0) {
      // This is frame refresh.
      isFrameRefresh = true;
    }

    boolean isViewFormatHTML = false;
    String viewFormat = request.getParameter("_xf");
    if (viewFormat == null || viewFormat.trim().length() < 1) {
      // Fall back to the default output format.
      viewFormat = ctx.getDefaultOutputFormat();
    }
    if ("html".equalsIgnoreCase(viewFormat)) {
      isViewFormatHTML = true;
    }

    ScriptBean m_script = new ScriptBean();
    m_script.setSource(contextPath + SystemProperties.getProperty("xdo-servlet-jslib-dir") + "/xdo.js");

    ScriptBean ajaxScript = new ScriptBean();
    ajaxScript.setSource(contextPath + SystemProperties.getProperty("xdo-servlet-jslib-dir") + "/ajax.js");

    ScriptBean chainSelect = new ScriptBean();
    chainSelect.setSource(contextPath + SystemProperties.getProperty("xdo-servlet-jslib-dir") + "/chain.js");

    BodyBean   root = new BodyBean();
    CSSStyle style = new CSSStyle();
    style.setProperty("margin", "0px");
    style.setProperty("padding-top", "8px");
    style.setProperty("padding-left", "5px");
    style.setProperty("padding-right", "5px");
    root.setInlineStyle(style);
    root.addIndexedChild(stack);

    addLoadingImage(root, contextPath, isViewFormatHTML, req);

    if (isFrameRefresh) {
        // Create a message frame first..
      HTMLWebBean msgframe = new HTMLWebBean("iframe");
      msgframe.setHTMLAttributeValue("id", "xdo-message");
      msgframe.setHTMLAttributeValue("name", "xdo-message");
      msgframe.setHTMLAttributeValue("style", "display:block;width:100%;height:100%;overflow:hidden");
      msgframe.setHTMLAttributeValue("src", request.getContextPath() + "/submit.jsp");
      msgframe.setHTMLAttributeValue("scrolling", "no");
      msgframe.setHTMLAttributeValue("frameborder", "0");
      root.addIndexedChild(msgframe);
    }
/////////////////////////////////////////////////////////////////////////////////////////////////////
/*
      Two frames:
         id="xdo-report-body" ==> main frame for xdo processor
         id="xdo-bin-body" ==> main frame for all others (pdf/rtf etc
*/
/////////////////////////////////////////////////////////////////////////////////////////////////////

    HTMLWebBean iframe = new HTMLWebBean("iframe");
    iframe.setHTMLAttributeValue("id", "xdo-report-body");
    iframe.setHTMLAttributeValue("name", "xdo-report-body");
    iframe.setHTMLAttributeValue("frameborder", "0");
    iframe.setHTMLAttributeValue("style", "display:none;overflow:hidden");
    iframe.setHTMLAttributeValue("scrolling", "no");
    iframe.setHTMLAttributeValue("onload", "dyniframesize();");

    // Create a iframe for pdf file.
    HTMLWebBean pdfframe = new HTMLWebBean("iframe");
    pdfframe.setHTMLAttributeValue("id", "xdo-bin-body");
    pdfframe.setHTMLAttributeValue("name", "xdo-bin-body");
    pdfframe.setHTMLAttributeValue("frameborder", "0");
    pdfframe.setHTMLAttributeValue("scrolling", "yes");

    String frameHeight = request.getParameter("_xframeheight");
    String frameWidth = request.getParameter("_xframewidth");
    if (frameHeight == null || !isCssLength(frameHeight)) {
      // Fall back to the height stored in the session.
      HttpSession session = req.getSession();
      frameHeight = (String)session.getAttribute("REPORT_VIEWER_HEIGHT");
    }
    frameHeight = (frameHeight == null || !isCssLength(frameHeight)) ?
      m_viewFrameHeight : frameHeight;
    if (frameWidth == null || !isCssLength(frameWidth)) {
      // default to 100%
      frameWidth = "100%";
    }
   if (isViewFormatHTML || isFrameRefresh) {
     pdfframe.setHTMLAttributeValue("style",
                                    "display:block;width:" + frameWidth +
                                    ";overflow:auto;height:" + frameHeight);
     root.addIndexedChild(pdfframe);
     root.addIndexedChild(iframe);
    } else {
      pdfframe.setHTMLAttributeValue("style",
                                     "display:block;width:"+frameWidth+";overflow:auto;height:" + frameHeight);
      root.addIndexedChild(pdfframe);
      root.addIndexedChild(iframe);
    }

    String reportAbsPath = request.getReportAbsPath();
    // The report content is rendered into the pdf frame
    HTMLWebBean targetFrame = pdfframe;
    if (isViewFormatHTML) {
      iframe.setHTMLAttributeValue("src", contextPath + "/blank.html");
   } else {
     iframe.setHTMLAttributeValue("src", contextPath + "/blank.html");
   }

   if (isOnline && isReportComplete && !isFrameRefresh &&
       reportAbsPath != null && reportAbsPath.endsWith(".xdo")) {
     renderReportContent(targetFrame, request, reportAbsPath);
   } else {
     targetFrame.setHTMLAttributeValue("src", contextPath + "/blank.html");
   }

   // Assemble...

    HTMLWebBean html = new HTMLWebBean("HTML");
    // Set Direction (1 = left to right, 2 = right to left)
    if (direction == 1) {
      html.setHTMLAttributeValue("dir", "ltr");
    } else if (direction == 2) {
      html.setHTMLAttributeValue("dir", "rtl");
    }

    HeadBean head = new HeadBean();
    head.setTitle(SystemProperties.getProperty("PAGE_TITLE"));
    head.addIndexedChild(m_script);
    head.addIndexedChild(ajaxScript);
    head.addIndexedChild(chainSelect);
    // Create status check script
    ScriptBean statusScript = new ScriptBean();
    String rpath = contextPath + "/runstatus.jsp?_xdo=" +
      URLEncoder.encode(reportAbsPath, "UTF-8");

    statusScript.setText("setTimeout(\"runStatusCheck('"+rpath+"', 0)\", 2000);");
    root.addIndexedChild(statusScript);

    html.addIndexedChild(head);
    html.addIndexedChild(root);
    return html;
  }


  /**
   * Adds a table contains user prompts and export buttons.
   *
   * @param  stack            bean to which table to add
   * @param  request          report request
   * @param  servletReq      servlet request
   * @param  ctx              report context
   * @param  requestURL       base request URL
   * @param  currentUser      the principal of the current user
   * @param  isOnline         if the report can be run
   * @param  isGuest          if the current user is a guest user
   * @param  direction        reading direction
   * @exception  IOException  if an input/output error occurs
   */
  protected void addTable(BaseWebBean stack, HttpReportRequest request,
                          HttpServletRequest servletReq, ReportContext ctx,
                          String requestURL, XDOPrincipal currentUser,
                          boolean isOnline,
                          boolean isGuest, int direction) throws IOException {
    boolean showControls =
      "true".equals(ctx.getProperty("showControls"));

    // Add controls to change template or view format or send the report
    // if showControls is true
    if (showControls) {
      FormBean formBean = new FormBean();
      formBean.setMethod("POST");
      formBean.setName("xdoRptForm");
      formBean.setID("xdoRptForm");
      formBean.setDestination(requestURL);
      formBean.setTargetFrame("_self");

      addHiddenFields(formBean, request, ctx);

      TableLayoutBean tbean = new TableLayoutBean("100%");
      tbean.setBorderWidth(0);
      tbean.setCellPadding(0);
      tbean.setCellSpacing(1);
      tbean.setStyleClass("OraPromptText");

      formBean.addIndexedChild(tbean);
      // Add the footer
      addFooter(formBean, request, servletReq, ctx, requestURL, currentUser, isOnline,
                isGuest);
      stack.addIndexedChild(formBean);
    }
  }


  /**
   * Adds report parameters as hidden fields.
   *
   * @param  form     a form element
   * @param  request  report request
   * @param  ctx      report context
   */
  protected void addHiddenFields(FormBean form, ReportRequest request,
                                 ReportContext ctx) {
    // Fixed hidden fields of the report form.
    FormValueBean hidden1 = new  FormValueBean("_xpf", "");
    FormValueBean hidden2 = new  FormValueBean("_xpt", "");
    FormValueBean hidden3 = new  FormValueBean("_xdo",
                                                     request.getReportAbsPath());
    FormValueBean hidden4 = new  FormValueBean("_xmode", "1");

    form.addIndexedChild(hidden1);
    form.addIndexedChild(hidden2);
    form.addIndexedChild(hidden3);
    form.addIndexedChild(hidden4);

    // Get ParameterDefinition[] from XDC
    ParameterDefinition[] params = ctx.getParameterDefinitions();
    if (params != null) {
      for (int i = 0; i < params.length; i++) {
        // Get the value of each from request or default
        String paramName = params[i].getName();
        String paramValue = null;

        try {
          paramValue = ctx.getString(paramName, request);
        } catch (DataException e) {
                Logger.log(e, 4);
              }

        // Add the value  as hidden field if the prompt is hidden.
        if (params[i].isHidden()) {
          paramValue = (paramValue == null) ? "" : paramValue;
          FormValueBean hidden = new  FormValueBean(paramName, paramValue);
          form.addIndexedChild(hidden);

          // Log this if this is dashboard prompt
          if ("_dashboardexpr".equals(paramName)) {
            Logger.log("Report Viewer Dashboard Prompt ==> " +  paramName + " = " + paramValue, 1);
          }
        } else if (paramValue != null && paramValue.trim().length() > 0){
          FormValueBean hidden = new  FormValueBean(paramName, paramValue.trim());
          form.addIndexedChild(hidden);
        }
      }
    }
  }

  /**
   * Adds the footer with template and format choices and action buttons.
   *
   * @param  form             form to which the footer is added
   * @param  request          report request
   * @param  servletReq      servlet request
   * @param  ctx              report context
   * @param  requestURL       base request URL
   * @param  currentUser      the principal of the current user
   * @param  isOnline         if the report can be run
   * @param  isGuest          if the current user is a guest user
   */
  protected void addFooter(FormBean form, HttpReportRequest request,
                           HttpServletRequest servletReq, ReportContext ctx,
                           String requestURL, XDOPrincipal currentUser,
                           boolean isOnline,
                           boolean isGuest) {
    String contextPath = request.getContextPath();
    boolean isXmlDefined = ((ctx.getXDOProcessor() != null));
    boolean isReportComplete = ((ctx.getDefaultTemplate() != null) &&
                                isXmlDefined);
    boolean disableButton = !isOnline || !isXmlDefined;

    TableLayoutBean tf = new TableLayoutBean();
    tf.setBorderWidth(0);
    tf.setCellPadding(0);
    tf.setCellSpacing(0);
    tf.setStyleClass("OraPromptText");
    tf.setWidth("100%");

    RowLayoutBean row = new RowLayoutBean();

    // Single cell holding all controls
    CellFormatBean cell1 = new CellFormatBean();
    cell1.setWrappingDisabled(true);

    // The cell starts with the template prompt
    StyledTextBean prompt = new StyledTextBean("OraHeaderSub");
    prompt.setText(NLSUtils.getString(servletReq,
                                             "REPORT_TEMPLATE", "Template"));
    cell1.addIndexedChild(prompt);
    cell1.addIndexedChild(m_space5);
    ChoiceBean templates = new ChoiceBean();
    templates.setName("_xt");

    String selectedTemplateName = request.getParameter("_xt");
    if (selectedTemplateName == null) {
      LayoutTemplate t =ctx.getDefaultTemplate();
      if (t != null) {
         selectedTemplateName = t.getName();
      }
    } else {
      // the container has decoded the chosen layout's name already
      selectedTemplateName = selectedTemplateName.trim();
    }

    cell1.addIndexedChild(templates);
    cell1.addIndexedChild(m_space3);

    ChoiceBean viewFormats = new  ChoiceBean();
    viewFormats.setName("_xf");
    String selectedViewFormat = request.getParameter("_xf");
    if (selectedViewFormat == null || selectedViewFormat.length() < 1) {
      selectedViewFormat = ctx.getDefaultOutputFormat();
    }

    // If the report is incomplete, disable template choice
    if (!isReportComplete) {
      templates.setDisabled(true);
      // only show XML format
      viewFormats.addOption("Data", "xml");
    }

    cell1.addIndexedChild(viewFormats);
    cell1.addIndexedChild(m_space3);

    // View button to launch the report
    ButtonBean submitBean = new  ButtonBean();

    submitBean.setText(NLSUtils.getString(servletReq,
                                                 "VIEW_REPORT", "View"));


    // Set _xpt to 0 so that the report is always run.
    StringBuffer submitLink = new StringBuffer(300);

    submitLink.append("var theForm = document.xdoRptForm;")
                     .append("theForm.").append("_xpt");

    submitLink        .append(".value='0';");

    submitLink.append("return writeBinaryReport('").append(contextPath).
    append("', 'xdoRptForm', false);");

    submitBean.setOnClick(submitLink.toString());
    submitBean.setDisabled(!isOnline);
    cell1.addIndexedChild(submitBean);
    cell1.addIndexedChild(m_space5);

    // Export button
    ButtonBean export = new  ButtonBean();
    export.setText(NLSUtils.getString(servletReq, "EXPORT_REPORT", "Export"));
    export.setOnClick("exportReport('xdoRptForm', '" +
                      escapeJavaScript(requestURL.toString()) + "')");
    export.setDisabled(!isOnline);
    cell1.addIndexedChild(export);

    cell1.addIndexedChild(m_space50);

    String schedulerURL = null;
    try {
        schedulerURL = contextPath + "/servlet/emschedule?report_url=" +
        URLEncoder.encode(request.getReportAbsPath(), "UTF-8");
    } catch (UnsupportedEncodingException e) {
                          Logger.log(e, 4);;
                        }

    if ("1".equals(request.getParameter("_xbsend"))){

      // Send Button to send the report to a destination immediately
      ButtonBean send = new  ButtonBean();
      send.setText(NLSUtils.getString(servletReq, "SEND_REPORT", "Send"));

      send.setOnClick(new StringBuilder()
                        .append("return callScheduler('")
                        .append(schedulerURL).append("&")
                        .append("_xsend")
                        .append("=true', 'xdoRptForm');")
                        .toString());

      send.setDisabled(!isXmlDefined);
      send.setDisabled(!isXmlDefined || !SchedulerServlet.isSchedulerConfigured());
      cell1.addIndexedChild(send);
      cell1.addIndexedChild(m_space5);
    }

    if ("1".equals(request.getParameter("_xbscheduler"))) {

      // Schedule Button to navigate to the scheduler.
      ButtonBean scheduler = new  ButtonBean();
      scheduler.setText(NLSUtils.getString(servletReq, "SCHEDULE", "Schedule"));

      scheduler.setOnClick("return createEmbeddedSchedule('" + schedulerURL +
                           "', 'xdoRptForm');");

      scheduler.setRendered(currentUser.hasRole("XMLP_SCHEDULER"));
      scheduler.setDisabled(!isXmlDefined);
      scheduler.setDisabled(!isXmlDefined || !SchedulerServlet.isSchedulerConfigured());
      cell1.addIndexedChild(scheduler);
      cell1.addIndexedChild(m_space50);
    }
    // Layout builder button, shown only when the online template builder
    // is enabled and the user is a template designer.
    if ("1".equals(servletReq.getParameter("_xbbuilder")) && "true".equals(GlobalContext.getProperty("ONLINE_TEMPLATE_BUILDER")) &&
        currentUser.hasRole("XMLP_TEMPLATE_DESIGNER")) {
      ButtonBean builder = new ButtonBean();
      builder.setText("Layout Builder");
      builder.setShortDesc("Layout Builder");
      try {
        String designerURL =
        contextPath + "/designer.jsp?" +
        "referer=view&" +
        "_xdo" + "=" +
        UIUtils.encode(request.getReportAbsPath(), "UTF-8");
        builder.setOnClick("return callDesigner('" + designerURL + "')");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();

      }
      builder.setDisabled(disableButton || isGuest);
      cell1.addIndexedChild(builder);
      cell1.addIndexedChild(m_space5);
    }

    if ("1".equals(servletReq.getParameter("_xbanalyzer")) && currentUser.hasRole("XMLP_ANALYZER_ONLINE")) {
      ButtonBean analyzer = new  ButtonBean();
      analyzer.setText(NLSUtils.getString(servletReq,
                                                 "ONLINE_ANALYZER_BUTTON",
                                                 "Analyzer"));
      analyzer.setOnClick("return callServer('" + contextPath +
                          "/crosstab.jsp', false)");
      analyzer.setDisabled(disableButton || isGuest);
      cell1.addIndexedChild(analyzer);
      cell1.addIndexedChild(m_space5);
    }
    cell1.setVAlign("top");
    cell1.setHAlign("start");
    row.addIndexedChild(cell1);
    row.setHAlign("start");
    row.setVAlign("TOP");
    tf.addIndexedChild(row);
    SeparatorBean separator = new SeparatorBean();
    form.addIndexedChild(separator);

    form.addIndexedChild(tf);
    // Script for the selected template and output format
    if (isReportComplete) {
      ScriptBean templateScript = new  ScriptBean();
      templateScript.setText(getTemplateFormatScript(selectedTemplateName,
                                                     selectedViewFormat, ctx,
                                                     servletReq));

      form.addIndexedChild(templateScript);
    }
  }

  /**
   * Returns true if the value consists only of the characters of a CSS length
   * such as "500px" or "100%".
   */
  private static boolean isCssLength(String value) {
    String v = value.trim();
    if (v.length() < 1) {
      return false;
    }
    for (int i = 0; i < v.length(); i++) {
      char c = v.charAt(i);
      boolean ok = (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') ||
        (c >= 'A' && c <= 'Z') || c == '.' || c == '%';
      if (!ok) {
        return false;
      }
    }
    return true;
  }

  /**
   * Escapes a value for use inside a single-quoted JavaScript string literal.
   */
  private static String escapeJavaScript(String value) {
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') ||
          (c >= 'A' && c <= 'Z') || "/._-".indexOf(c) >= 0) {
        sb.append(c);
      } else {
        sb.append(String.format("\\u%04x", (int)c));
      }
    }
    return sb.toString();
  }


}
