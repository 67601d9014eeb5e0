/*
 * Builds the report viewer page with the parameter controls hidden. It can include a POST form of
 * hidden fields carrying the report path and parameter values, a loadingTable strip, a loading
 * image, and a message iframe in refresh mode. Two report frames follow: xdo-report-body for HTML
 * output and xdo-bin-body for other formats. The view format, taken from _xf or the context
 * default, decides which frame is the target and which is shown first. The target frame gets the
 * rendered report only when the report is online, autoRun, complete, a .xdo path and not being
 * refreshed; otherwise it points to blank.html.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.ParameterDefinition;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.style.CSSStyle;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.beans.BodyBean;
import oracle.cabo.ui.beans.HeadBean;
import oracle.cabo.ui.beans.ScriptBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;
import oracle.cabo.ui.html.HTMLWebBean;

public class HideParametersRenderer extends UIX2Renderer
{

    @Override
    protected UINode getPageTree(HttpReportRequest request,
                                ReportContext ctx,
                                HttpServletRequest req,
                                LocaleContext localeContext) throws IOException
    {

        int direction = localeContext.getReadingDirection();

        // GlobalUser.get() must return an XDOPrincipal or the cast fails. A null user throws
        // NullPointerException at hasRole below.
        XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
        
        // These flags are true only when the property is exactly "true"; "TRUE" or a missing
        // property counts as false.
        boolean isOnline = "true".equals(ctx.getProperty("online"));
        boolean isAutoRun = "true".equals(ctx.getProperty("autoRun"));
        boolean isXmlDefined = (ctx.getXDOProcessor() != null);
        // A report counts as complete only when it has both a default template and an XDO
        // processor.
        boolean isReportComplete = ((ctx.getDefaultTemplate() != null) &&
                     isXmlDefined);

        boolean isGuest = user.hasRole("XMLP_GUEST");

        HttpSession session = req.getSession();

        // Example: "600px" passes the pattern and is used as is. "600px;color:red" fails on ';'
        // and falls back to the session value. The pattern is checked on the trimmed text, but the
        // untrimmed parameter is what gets stored.
        String viewerHeight = request.getParameter("_xframeheight");
        
        // Height comes from the _xframeheight parameter, then the REPORT_VIEWER_HEIGHT session
        // attribute, then m_viewFrameHeight. A blank or non-length parameter counts as missing, but a session
        // value is used as stored. The result goes into a CSS height unchanged, so it must be a
        // valid CSS length such as "600px".
        if((viewerHeight == null) || !viewerHeight.trim().matches("[0-9A-Za-z.%]+"))
          viewerHeight = (String)session.getAttribute("REPORT_VIEWER_HEIGHT");

        // fall back to the default frame height when none was given
        viewerHeight = viewerHeight == null?m_viewFrameHeight:viewerHeight;
        
        // The context path here comes from the report request, while the request URI below comes
        // from the servlet request.
        String contextPath = request.getContextPath();
      
        // The form posts back to the URI as it came (the report servlet decodes its path once more).
        String requestURI = req.getRequestURI();
        
        StackLayoutBean stack = new StackLayoutBean();
        
        // The addTable override adds the form only when the showControls property is "true";
        // otherwise the stack starts with loadingTable.
        addTable(stack, request, req, ctx, requestURI, user, isOnline, isGuest, direction); 

        
        // loadingTable
        HTMLWebBean endline = new HTMLWebBean("table");
        endline.setHTMLAttributeValue("id", "loadingTable");
        endline.setHTMLAttributeValue("border", "0");
        endline.setHTMLAttributeValue("cellSpacing", "0");
        endline.setHTMLAttributeValue("cellPadding", "0");
        endline.setHTMLAttributeValue("width", "100%");

        HTMLWebBean row = new HTMLWebBean("tr");
        row.setHTMLAttributeValue("valign", "top");
        HTMLWebBean cell = new HTMLWebBean("td");
        cell.setHTMLAttributeValue("style", "background-color:#cccc99");
        row.addIndexedChild(cell);
        endline.addIndexedChild(row);

        stack.addIndexedChild(endline);

        // Any non-blank _xpf value puts the page in frame-refresh mode. In that mode
        // auto-rendering is skipped and the message frame is added.
        boolean isFrameRefresh = false;
        String isFrameRefreshStr = request.getParameter("_xpf");
        if((isFrameRefreshStr != null) &&
              (isFrameRefreshStr.trim().length() > 0)) {
            isFrameRefresh = true;
        }

        boolean isViewFormatHTML = false;
        String viewFormat = request.getParameter("_xf");
        // A blank or missing _xf falls back to the context's default format. Only "html", in any
        // case, selects HTML viewing; every other format uses the binary frame.
        if((viewFormat == null) || (viewFormat.trim().length() < 1))
          viewFormat = ctx.getDefaultOutputFormat();
        if("html".equalsIgnoreCase(viewFormat))
          isViewFormatHTML = true;
    
        ScriptBean m_script = new ScriptBean();
        m_script.setSource(contextPath  + 
               SystemProperties.getProperty("xdo-servlet-jslib-dir")+"/xdo.js");

        ScriptBean chainSelect = new ScriptBean();
        chainSelect.setSource(contextPath  + 
          SystemProperties.getProperty("xdo-servlet-jslib-dir")+"/chain.js");

        ScriptBean dropMenu = new ScriptBean();
        dropMenu.setSource(contextPath  + 
          SystemProperties.getProperty("xdo-servlet-jslib-dir")+"/dropmenu.js");

        BodyBean root = new BodyBean();
    
        CSSStyle style = new CSSStyle();
        style.setProperty("margin", "0px");
        root.setInlineStyle(style);
            
        root.addIndexedChild(stack);
        
        addLoadingImage(root, contextPath, isViewFormatHTML, req);
    
        HTMLWebBean msgframe = null;

        // The message frame loads submit.jsp and is placed before both report frames.
        if (isFrameRefresh) {
          msgframe = new HTMLWebBean("iframe");
          msgframe.setHTMLAttributeValue("id", "xdo-message");
          msgframe.setHTMLAttributeValue("name", "xdo-message");
          msgframe.setHTMLAttributeValue("style", "display:block;width:100%;height:100%;overflow:hidden");
          msgframe.setHTMLAttributeValue("src", contextPath+"/submit.jsp");
          msgframe.setHTMLAttributeValue("scrolling", "no");
          msgframe.setHTMLAttributeValue("frameborder", "0");

          root.addIndexedChild(msgframe);        

        }

        // The HTML frame starts hidden and calls dyniframesize() each time it finishes loading.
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
    
        // In HTML or refresh mode, both frames start hidden and the HTML frame comes first.
        // Otherwise the binary frame is shown at viewerHeight and comes first. Example: _xf=pdf
        // without _xpf gives xdo-bin-body display:block with height viewerHeight.
        if(isViewFormatHTML || isFrameRefresh) {
          pdfframe.setHTMLAttributeValue("style", "display:none;width:100%;overflow:auto;height:" + viewerHeight);
          root.addIndexedChild(iframe);        
          root.addIndexedChild(pdfframe);
        }
        else {
          pdfframe.setHTMLAttributeValue("style", "display:block;width:100%;overflow:auto;height:" + viewerHeight);
          root.addIndexedChild(pdfframe);
          root.addIndexedChild(iframe);        
        }

        String reportAbsPath = request.getReportAbsPath();
            
        HTMLWebBean targetFrame = pdfframe;
        // The frame that is not the target is always pointed at blank.html.
        if(isViewFormatHTML) {
            // view format is HTML, so view report in iframe
            targetFrame = iframe;
            pdfframe.setHTMLAttributeValue("src", contextPath+"/blank.html");
        } 
        else
          iframe.setHTMLAttributeValue("src", contextPath+"/blank.html");


        // Example: online and autoRun both "true", template and processor present, path
        // "/Sales/Orders.xdo", no _xpf, so the content is rendered into the target frame. A path
        // ending ".rtf" or a set _xpf gives blank.html instead.
        if(isOnline && isAutoRun && isReportComplete &&
            !isFrameRefresh && 
            (reportAbsPath != null) && reportAbsPath.endsWith(".xdo")){
            // Report can be viewed and autorun is true and is not in REFRESH mode
            // then render the report content in this page itself
            renderReportContent(targetFrame, request, reportAbsPath);
        }
        else {
            targetFrame.setHTMLAttributeValue("src", contextPath+"/blank.html");
        }
    
        HTMLWebBean html = new HTMLWebBean("HTML");
        // 1 = left to right, 2 = right to left
        if(direction == 1)
        {
          html.setHTMLAttributeValue("dir", "ltr");
        }
        else if(direction == 2)
        {
          html.setHTMLAttributeValue("dir", "rtl");
        }

        HeadBean head = new HeadBean();
        head.setTitle(SystemProperties.getProperty("PAGE_TITLE"));
        HTMLWebBean xdoCSS = new HTMLWebBean("link");
        xdoCSS.setHTMLAttributeValue("rel", "stylesheet");
        xdoCSS.setHTMLAttributeValue("type", "text/css");
        xdoCSS.setHTMLAttributeValue("href", contextPath + "/xdo/styles/xdo.css");
        // Head order is the xdo.css link first, then xdo.js, chain.js and dropmenu.js, which the
        // browser loads in that order.
        head.addIndexedChild(xdoCSS);
        head.addIndexedChild(m_script);
        head.addIndexedChild(chainSelect);
        head.addIndexedChild(dropMenu);
        
        html.addIndexedChild(head);
        html.addIndexedChild(root);
        
        return html;
    }

    
    @Override
    protected void addTable(BaseWebBean stack, 
                            HttpReportRequest request, 
                            HttpServletRequest servletReq,
                            ReportContext ctx, 
                            String requestURI,
                            XDOPrincipal currentUser,
                            boolean isOnline, boolean isGuest, int direction) throws IOException
    {

        // Without showControls set to "true", this method adds nothing to the stack.
        boolean showControls = "true".equals(ctx.getProperty("showControls"));
      
        if(showControls)
        {
            // The form posts back to the request URI into the same frame, so a submit reloads this
            // page with the hidden field values.
            FormBean formBean = new FormBean();
            formBean.setMethod("POST");
            formBean.setName("xdoRptForm");
            formBean.setID("xdoRptForm");
            formBean.setDestination(requestURI);
            formBean.setTargetFrame("_self");

            // The hidden fields are added before the table, so they sit first inside the form.
            addHiddenFields(formBean, request, ctx);
            
            TableLayoutBean tbean = new TableLayoutBean("100%");
            tbean.setBorderWidth(0);
            tbean.setCellPadding(0);
            tbean.setCellSpacing(1);
            tbean.setStyleClass("OraPromptText");
            formBean.addIndexedChild(tbean);

            addFooter(formBean, request, servletReq, ctx, requestURI, currentUser, isOnline, isGuest);

            stack.addIndexedChild(formBean);
        
            // addDHTML receives the stack, not the form, so its output follows the form.
            addDHTML(stack, servletReq.getContextPath(), servletReq);
        }
    }

    @Override
    protected void addHiddenFields(FormBean form, ReportRequest request, ReportContext ctx)
    {
            // _xpf and _xpt start empty. _xdo carries the report path and _xmode is fixed at "1",
            // matching the embedded schedule form.
            FormValueBean hidden1 = new FormValueBean("_xpf", "");
            FormValueBean hidden2 = new FormValueBean("_xpt", "");
            FormValueBean hidden3 = new FormValueBean("_xdo", request.getReportAbsPath() );
            FormValueBean hidden4 = new FormValueBean("_xmode", "1");
            form.addIndexedChild(hidden1);
            form.addIndexedChild(hidden2);
            form.addIndexedChild(hidden3);
            form.addIndexedChild(hidden4);

        // add hidden parameters and parameters that have a value
            ParameterDefinition[] params = ctx.getParameterDefinitions();
            // A null definition array adds no parameter fields, only the four fixed ones.
            if(params != null) 
            {
                for(int i = 0; i < params.length; i++)
                {
                    String paramName = params[i].getName();
                    String paramValue = null;
                    // A DataException is logged at level 4 and leaves the value null, so the
                    // parameter is then handled as having no value.
                    try  {paramValue = ctx.getString(paramName, request);}
                    catch(DataException e) {Logger.log(e, 4);}
                    // Hidden parameters are always emitted, with null sent as "". Visible ones are
                    // emitted only when non-blank, and trimmed. Example: visible "  East " is sent
                    // as "East", visible "   " is dropped, and hidden null is sent as "".
                    if(params[i].isHidden())
                    {
                        paramValue = (paramValue == null)?"":paramValue;
                        FormValueBean hidden = new FormValueBean(paramName, paramValue);
                        form.addIndexedChild(hidden);
                    }
                    else if((paramValue != null) && (paramValue.trim().length() > 0))
                    {
                        FormValueBean hidden = new FormValueBean(paramName, paramValue.trim());
                        form.addIndexedChild(hidden);
                    }
                }
            } 
    }
    
}
