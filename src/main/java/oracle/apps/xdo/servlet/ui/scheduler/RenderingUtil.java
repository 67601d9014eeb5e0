/*
 * Assembles scheduler pages as trees of UI beans, renders them through a ServletRenderingContext,
 * and streams stored report output to the browser. renderPage wraps caller-supplied content with
 * the user's header, an optional breadcrumb and a message-box slot. It then renders either the
 * whole document or, when a partial page context exists, only the registered partial targets. The
 * two detail-page methods build their own document and delegate the main content to DetailUIUtil.
 * renderDownloadPage loads an output record from the DataHandler, checks its owner or shared flag,
 * and copies the stored bytes to the response.
 */
package oracle.apps.xdo.servlet.ui.scheduler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.scheduler.Constants;
import oracle.apps.xdo.servlet.scheduler.DataHandler;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFactory;
import oracle.apps.xdo.servlet.scheduler.DataList;
import oracle.apps.xdo.servlet.scheduler.OutputInfo;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.RootRenderer;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.style.CSSStyle;
import oracle.cabo.ui.BaseMutableUINode;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.BodyBean;
import oracle.cabo.ui.beans.DocumentBean;
import oracle.cabo.ui.beans.HeadBean;
import oracle.cabo.ui.beans.PartialRootBean;
import oracle.cabo.ui.beans.ScriptBean;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.beans.layout.FlowLayoutBean;
import oracle.cabo.ui.beans.layout.PageHeaderLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.message.MessageBoxBean;
import oracle.cabo.ui.beans.nav.GlobalHeaderBean;
import oracle.cabo.ui.html.HTMLWebBean;
import oracle.cabo.ui.partial.PartialPageContext;
import oracle.cabo.ui.partial.PartialPageUtils;

/** 
 * A utility for Scheduler UI Pages 
**/

public class RenderingUtil  implements Constants
{


    /**
     * Fixed-size spacers, named width x height in pixels. Each is one instance added as a child to
     * many page trees, so changing its size changes every page that uses it.
     */
    public static SpacerBean SPACER1x5 = new SpacerBean();
    public static SpacerBean SPACER1x25;
    public static SpacerBean SPACER1x1;
    public static SpacerBean SPACER10x5;
    /**
     * Shared by the message-box layout and the partial target registration, so a partial request
     * redraws exactly that area.
     */
    private static final String MESSAGE_BOX_ID = "MESSAGE_BOX_ID";

    static
    {
        // SPACER1x5 is already constructed in its declaration, so only its size is set here; the
        // other three spacers are created and sized in this block.
        SPACER1x5.setWidth(1);
        SPACER1x5.setHeight(5);
        SPACER1x25 = new SpacerBean();
        SPACER1x25.setWidth(1);
        SPACER1x25.setHeight(25);
        SPACER1x1 = new SpacerBean();
        SPACER1x1.setWidth(1);
        SPACER1x1.setHeight(1);
        SPACER10x5 = new SpacerBean();
        SPACER10x5.setWidth(10);
        SPACER10x5.setHeight(5);
    }


    /**
     * Renders a full HTML document with the global header, the optional
     * breadcrumb, the message box and the given content.
     **/

    public static void renderPage(HttpServletRequest req, ServletRenderingContext ctx,
                                  BaseMutableUINode content,
				  MessageBoxBean msgbox, UINode globalHeader, UINode breadcrumb, Vector bc, int tabIndex) throws IOException 
    {
        // The current principal comes from GlobalUser and is passed to createHeader to build the
        // user-specific header.
        XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
        String contextPath = req.getContextPath();
        String reportUrl = req.getParameter("report_url");

        if(reportUrl != null && reportUrl.length() == 0)
            reportUrl = null;
        // The locale must be on the context before prepareResponse and rendering so that localized
        // output follows the request locale.
        ctx.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));
 
        // Prepare the response for output, encoded to UTF-8.
        ctx.prepareResponse("UTF-8", true);
        LocaleContext localeContext = new LocaleContext(NLSUtils.getCurrentLocale(req));
        // Used below to set the dir attribute on the HTML element.
        int direction = localeContext.getReadingDirection();

        // Establish the PartialPageContext (or null, if not doing partial page rendering)
        PartialPageContext partialPageContext = PartialPageUtils.getPartialPageContext(ctx);
                    // The body gets an inline 0px margin and starts empty; createHeader fills it
                    // with the header children before anything else is appended.
                    BodyBean body = new BodyBean();
                    CSSStyle style = new CSSStyle();
                    style.setProperty("margin", "0px");
                    body.setInlineStyle(style);
        // A null globalHeader passes the cast unchanged, so callers such as ReportHistoryServlet
        // may pass null here.
        RootRenderer.createHeader(req, body, (GlobalHeaderBean)globalHeader, contextPath, user, req.getRequestURL().toString(), tabIndex);

        // Put the global header into the page header layout created by the header renderer.
        int childCount = body.getIndexedChildCount(ctx);
        if (childCount > 0)
        {
          // Reaches the body's second child, then that child's first child twice, to find the
          // layout createHeader placed there. The supplied header is swapped in only when that
          // node is a PageHeaderLayoutBean and a globalHeader was given.
          UINode node =  body.getIndexedChild(ctx, 1).getIndexedChild(ctx,0).getIndexedChild(ctx, 0);
          if (node !=null && node instanceof PageHeaderLayoutBean && globalHeader != null)
           ((PageHeaderLayoutBean) node).setPageHeader(globalHeader);
        }

		// Appended after the header children, so the breadcrumb renders below the header and above
		// the messages.
		if(breadcrumb != null)
				body.addIndexedChild(breadcrumb);

                // Created in both branches with MESSAGE_BOX_ID, even when msgbox is null, so the
                // empty layout still gives a later partial update an element to replace.
                FlowLayoutBean messageBoxLayout = new FlowLayoutBean();

		// Create the parent for the content.  In the case of partial page rendering,
		// add a Partial root.

		if (partialPageContext != null)
		{
			// Everything rendered to and below a PartialRootBean.
			PartialRootBean partialRoot = new PartialRootBean();
                        // In partial mode the message box, spacer and content all sit under one
                        // PartialRootBean, and MESSAGE_BOX_ID is registered as a target, so a
                        // partial request re-renders the message area.
                        messageBoxLayout.setID(MESSAGE_BOX_ID);
                        if(msgbox != null)
                                messageBoxLayout.addIndexedChild(msgbox);
		 
			partialRoot.addIndexedChild(messageBoxLayout);
                        partialRoot.addIndexedChild(SPACER1x5);
                        partialRoot.addIndexedChild(content);
			body.addIndexedChild(partialRoot);

			// Establish a partial target.
			partialPageContext.addPartialTarget(MESSAGE_BOX_ID);
		}
		else
		{
                        // Full-page mode adds the same three children in the same order, directly
                        // to the body.
                        messageBoxLayout.setID(MESSAGE_BOX_ID);
                        if(msgbox != null)
                                messageBoxLayout.addIndexedChild(msgbox);
		        body.addIndexedChild(messageBoxLayout);
                        body.addIndexedChild(SPACER1x5);
                        body.addIndexedChild(content);
		}


		// Wrap it up in an HTML node.
	        HTMLWebBean html = new HTMLWebBean("HTML");
                // Direction 1 gives dir=ltr and 2 gives dir=rtl; any other value leaves the
                // attribute off, so the browser default applies.
                if (direction == 1)
                    html.setHTMLAttributeValue("dir", "ltr");
                else if (direction == 2)
                    html.setHTMLAttributeValue("dir", "rtl");

		// Create the HEAD.
	        HeadBean head = new HeadBean();
   	        head.setTitle("Oracle BI Publisher");

                // The stylesheet path is built from the context path; for example, context "/app"
                // gives "/app/xdo/styles/xdo.css".
                HTMLWebBean xdoCSS = new HTMLWebBean("link");
		xdoCSS.setHTMLAttributeValue("rel", "stylesheet");
		xdoCSS.setHTMLAttributeValue("type", "text/css");
		xdoCSS.setHTMLAttributeValue("href", contextPath + "/xdo/styles/xdo.css");
                head.addIndexedChild(xdoCSS);
                ScriptBean m_script = new ScriptBean();
		// The script URL is the context path, then the configured jslib directory property, then
		// "/xdo.js"; for example, "/app" with "/js" gives "/app/js/xdo.js".
		m_script.setSource(contextPath + SystemProperties.getProperty("xdo-servlet-jslib-dir") + "/xdo.js");
		head.addIndexedChild(m_script);

		// Assemble the document.
		html.addIndexedChild(head);
		// Head is added before body to fix document order. The finished tree is rendered directly
		// when there is no partial context; otherwise PartialPageUtils writes only the registered
		// targets. finishResponse flushes the output either way.
		html.addIndexedChild(body);

		// Now, render.  How we do it depends on if this is a partial page rendering.
    		if (partialPageContext == null)
    		{
      			// Not doing partial page rendering, just render the root
      			html.render(ctx);
    		}
    		else
    		{

      			// PartialPageUtils will do the document rendering for us.
      			PartialPageUtils.renderPartialPage(ctx, html, partialPageContext);
    		}

		// Flush out all written data.
		ctx.finishResponse();
	}

    /**
     * Sends one stored output to the response inline. A dl_target of "dataxml" returns the XML
     * data; any other non-empty value returns the formatted document. Every failure, including
     * missing parameters, a missing record or a permission denial, is passed to
     * UIUtil.handleUnexpectedException instead of being thrown.
     */
    static void renderDownloadPage(HttpServletRequest req, HttpServletResponse res, ServletConfig config)
    {
		DataList list;
        OutputStream out = null;
		InputStream in = null;
		String target = null;
		String outputId = null;
		String contentType = null;
		DataHandler dh = DataHandlerFactory.getDataHandler();
                ServletRenderingContext ctx = null;
                ctx = new ServletRenderingContext(req, res, config);
                list = null;
        
        try {
			target = req.getParameter("dl_target");
			// get the output id
			outputId = req.getParameter("outputid");
			// Both dl_target and outputid must be present and non-empty before any lookup is made.
			if(target == null || target.length() == 0 || outputId == null || outputId.length() == 0)
				throw new ProcessingException("Missing information to identify the output.");
			// Looks up the record for that single ID. A non-numeric outputid makes parseInt throw
			// NumberFormatException, which the catch below routes to the error handler.
			list = dh.getOutput(new int[] { Integer.parseInt(outputId) },
						-1, null, null, null, 1, 1, null, true, false, true);
			if (list.size() ==0)
				throw new ProcessingException("No output data found in the repository. [ID]=[" + outputId + "]");
			OutputInfo info = (OutputInfo) list.get(0);

			// Access is granted when the record's username matches the request's scheduler user,
			// or when the output is marked shared.
			if(!info.getUsername().equals(SchedulerServlet.getUsername(req)) && !info.isShared())
				throw new ProcessingException("You have no permission to view this output. [ID]=[" + outputId + "]");

			out = res.getOutputStream();
			// "dataxml" is served as text/xml named data.xml. Other targets use the stored content
			// type, with a filename of "report" plus the suffix OutputInfo derives from that type.
			if(target.equals("dataxml")){
				res.setContentType("text/xml");
		        res.setHeader("Content-Disposition", "inline; filename=data.xml");
				in = dh.getXMLData(Integer.parseInt(outputId));
            } 
            else {
				contentType = info.getDocumentDataContentType();
				res.setContentType(contentType);
		        res.setHeader("Content-Disposition", "inline; filename=report" + OutputInfo.getSuffix(contentType));
				in = dh.getDocumentData(Integer.parseInt(outputId));
            } 

			// Copies in 8192-byte chunks until read returns -1, so memory use does not grow with
			// the size of the output.
			byte[] b = new byte[8192];
			int len = 0;
			while((len = in.read(b)) != -1)
				out.write(b, 0, len);
			out.flush();
		} catch(Exception e) {
			UIUtil.handleUnexpectedException(e, req, res, config);
        } finally {
			// Only the input stream is closed here; the response stream is left to the container.
			if(in != null) {
				try { in.close(); } catch(Exception e) {}
			}
			in = null;
			out = null;
		}
	}


    // To create Monitor Detail UI
    public static void renderMonitorDetailPage(HttpServletRequest req, HttpServletResponse res, ServletConfig config) 
    {
        XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
        // Builds a full monitor-detail page: stylesheet, head, header, report breadcrumb, then the
        // detail UI from DetailUIUtil. Any exception goes to the shared error handler.
        ServletRenderingContext context = new ServletRenderingContext(req, res, config);
        context.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));
        res.setContentType("text/html");
        LocaleContext localeContext = new LocaleContext(NLSUtils.getCurrentLocale(req));
        context.setLocaleContext(localeContext);
        // The reading direction is passed to buildReportBreadCrumb so the breadcrumb follows the
        // locale's text direction.
        int direction = localeContext.getReadingDirection();

        String reportUrl = req.getParameter("report_url");
        try {
            // report url should be always available
            if (reportUrl == null) {
                throw new ProcessingException("Report is not specified.");
            }
            // The shared stylesheet is rendered to the context before the document root, so its
            // output comes first.
            StyleSheetBean.sharedInstance().render(context);
            DocumentBean root = new DocumentBean();
            HeadBean head = new HeadBean();
            HTMLWebBean xdoCSS = new HTMLWebBean("link");
	    xdoCSS.setHTMLAttributeValue("rel", "stylesheet");
	    xdoCSS.setHTMLAttributeValue("type", "text/css");
	    xdoCSS.setHTMLAttributeValue("href", req.getContextPath() + "/xdo/styles/xdo.css");
            head.addIndexedChild(xdoCSS);
            root.addIndexedChild(head);
            BodyBean body = new BodyBean();
            // Tab index 0 is passed to the header, as renderPage callers in ReportHistoryServlet
            // also do.
            RootRenderer.createHeader(req, body, req.getContextPath(), user, req.getRequestURL().toString(), 0);
            // bread crumb & links; report_url is taken as the container decoded it (JobTableUtil
            // encodes it once)
            StackLayoutBean breadStack = new StackLayoutBean();
            RootRenderer.buildReportBreadCrumb(req, breadStack, reportUrl,req.getContextPath(), user, 1, direction); 
	    body.addIndexedChild(breadStack);
            body.addIndexedChild(DetailUIUtil.getMonitorDetailUI(req, res, config));
            root.addIndexedChild(body);
            root.render(context);
            // flush data
            context.finishResponse(); 
        } catch(Exception e) {
            UIUtil.handleUnexpectedException(e, req, res, config);
        }
    }


    // Create detail output screen
    static void renderOutputDetailPage(HttpServletRequest req, HttpServletResponse res, ServletConfig config) 
    {
        // Renders a bare page with an empty head and no header or breadcrumb, containing only the
        // output detail UI. Unlike renderMonitorDetailPage, it calls prepareResponse for UTF-8
        // before rendering.
        ServletRenderingContext context = new ServletRenderingContext(req, res, config);
        context.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));
        res.setContentType("text/html");
        try {
            context.prepareResponse("UTF-8", true);
            DocumentBean root = new DocumentBean();
            root.addIndexedChild(new HeadBean());
            BodyBean body = new BodyBean();
            StyleSheetBean.sharedInstance().render(context);
            body.addIndexedChild(DetailUIUtil.getOutputDetailUI(req, res, config));
            root.addIndexedChild(body);
            root.render(context);
            // flush data
            context.finishResponse(); 
        } catch(Exception e) {
            UIUtil.handleUnexpectedException(e, req, res, config);
        }
    }

}
