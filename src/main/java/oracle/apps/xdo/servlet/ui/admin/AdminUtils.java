/*
 * Builds and renders the admin and report pages of the servlet UI from Cabo UI beans.
 * renderAdminPage and renderReportPage both go to a private render. It puts together the HTML
 * head, a body with the RootRenderer header, a breadcrumb, a one-time message box taken from the
 * session and the caller's content. It then renders the page whole or as a partial page update.
 * The other helpers do the admin role check, load the server configuration, forward requests,
 * build a delete confirmation panel, set up and parse shuttle lists, and build localized tips.
 * Every method is static, and the only state is the two shuttle suffixes.
 */
package oracle.apps.xdo.servlet.ui.admin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.ConfigHelper;
import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.ServerConfig;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.RootRenderer;
import oracle.apps.xdo.servlet.ui.UIUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.style.CSSStyle;
import oracle.cabo.ui.BaseMutableUINode;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.beans.BodyBean;
import oracle.cabo.ui.beans.FormattedTextBean;
import oracle.cabo.ui.beans.HeadBean;
import oracle.cabo.ui.beans.PartialRootBean;
import oracle.cabo.ui.beans.ScriptBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.TipBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.form.ListBean;
import oracle.cabo.ui.beans.form.ShuttleBean;
import oracle.cabo.ui.beans.form.SubmitButtonBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.FlowLayoutBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SeparatorBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;
import oracle.cabo.ui.beans.message.MessageBoxBean;
import oracle.cabo.ui.beans.message.MessageTextInputBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.html.HTMLWebBean;
import oracle.cabo.ui.partial.PartialPageContext;
import oracle.cabo.ui.partial.PartialPageUtils;

/**
 * A helper class for user interface methods in the admin servlet.
 */
public class AdminUtils {

	/**
	 * user List Shuttle elements appended to the shuttle name in order to form
	 * the parameter name for the items selected in a certain list.
	 */
	protected static String SHUTTLE_LEADING = ":leading:items";
	/**
	 * Example: a shuttle named "roles" gives the parameters roles:leading:items and
	 * roles:trailing:items.
	 */
	protected static String SHUTTLE_TRAILING = ":trailing:items";

	public AdminUtils() {
	}

	/** 
	 * Check if the current user has permission to access admin pages. 
	 * Returns true if the logged in user has the admin role, false otherwise.
	 */
	public static boolean checkAccess(HttpServletRequest request) {
		// getSession() with no argument creates a session when there is none. The principal comes
		// from the "_xdo_principal" attribute, which render also reads for report breadcrumbs.
		HttpSession session = request.getSession();
		if (session != null) {
			XDOPrincipal user = (XDOPrincipal) session
					.getAttribute("_xdo_principal");
			// A missing principal and a principal without the XMLP_ADMIN role both end in false.
			if (user != null && user.hasRole("XMLP_ADMIN"))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns a ServerConfig filled from /Configuration/xmlp-server-config.xml, read through the
	 * global config provider. When that resource is not found, the method logs at level 1 and
	 * returns the default-constructed config, so callers get an object in both cases.
	 */
	public static ServerConfig getCurrentServerConfig() throws CreateException {
		//Retrieve xmlp-server-config
		ServerConfig cfg = new ServerConfig();
		try 
		{		    
			InputStream propIS = GlobalContext.getConfigProvider().getConfigInputStream("/Configuration/xmlp-server-config.xml");
			ConfigHelper.configure(cfg,propIS);		    		    
		}
		catch (ResourceNotFoundException re) 
		{
			Logger.log("xmlp-server-config.xml in Admin directory does not exist yet", 1);
		}
		return cfg;
	}
	
	/**
	 * Forwards on the server side to a path resolved against the context root. The Servlet API
	 * requires the path to start with "/" and the response to be uncommitted. Once forward
	 * returns, the container has committed and closed the response, so later writes by the caller
	 * have no effect.
	 */
	public static void forwardPath(ServletContext ctx,
								   HttpServletRequest request,
								   HttpServletResponse response, 
								   String path) 
								   throws ServletException, IOException 
	{
		
		RequestDispatcher disp = ctx.getRequestDispatcher(path);
		disp.forward(request, response);
	}
	
	/**
	 * Creates a form with a confirmation message and two butonns, one for YES and one
	 * for No.
	 */
	public static BaseWebBean getDeleteWarning(HttpServletRequest req,
										  String cancelPath,
			                                      String deleteName) 
														   throws IOException 
    {
    	String contextPath = req.getContextPath();

		// create the delete confirmation form
    	// cancel button
        ButtonBean no = new ButtonBean();
        // No is a plain navigation link to cancelPath under the context path, so cancelling
        // submits nothing.
        no.setDestination(req.getContextPath() + cancelPath);
        no.setText(NLSUtils.getString(req,"NO_BUTTON", "No"));
        no.setShortDesc(NLSUtils.getString(req,"NO_BUTTON", "No"));
        
        // button spacer bean
        SpacerBean buttonSpace = new SpacerBean();
        buttonSpace.setWidth(5);
		
        // delete button
        SubmitButtonBean yes = new SubmitButtonBean();
        // Naming deleteForm makes Yes submit that form, and the button's own name,
        // DELETE_CONFIRM_PARAMETER, is posted only when Yes is pressed.
        yes.setFormName("deleteForm");
        yes.setName(AdminConstants.DELETE_CONFIRM_PARAMETER);
        yes.setText(NLSUtils.getString(req,"YES_BUTTON", "Yes"));
        yes.setShortDesc(NLSUtils.getString(req,"YES_BUTTON", "Yes"));
        
        //Container for the yes and no buttons
        CellFormatBean buttonsCell = new CellFormatBean();
        buttonsCell.setVAlign("top");
        buttonsCell.setHAlign("end");
        buttonsCell.addIndexedChild(no);
        buttonsCell.addIndexedChild(buttonSpace);
        // The children are added in the order No, spacer, Yes, so No sits before Yes in the row.
        buttonsCell.addIndexedChild(yes);

        RowLayoutBean buttonRowLayout= new RowLayoutBean();
        buttonRowLayout.setWidth("100%");
        buttonRowLayout.addIndexedChild(buttonsCell);

        // warning text
        StyledTextBean warningText = new StyledTextBean();
        // deleteName fills {0}; with deleteName "Sales" the fallback text reads "Are you sure you
        // want to delete Sales?".
        String[] tokens = { deleteName };
        String warningMsg = NLSUtils.getString(req,"DELETE_CONFIRM_MESSAGE", 
        							"Are you sure you want to delete {0}?",
											tokens);
        warningText.setText(warningMsg);
        warningText.setStyleClass("OraDataText");

        // Container for the message and the delete buttons
        FormBean form = new FormBean();
        // Name and ID must both stay "deleteForm", because the Yes button names this form.
        form.setName("deleteForm");
        form.setID("deleteForm");
        form.setMethod("POST");
        // Posts to the page without the query that asked for this warning, so Yes confirms it.
        form.setDestination(req.getRequestURI());
        form.addIndexedChild(warningText);
        form.addIndexedChild(buttonRowLayout);
        // Yes posts the name this warning asks about, so a confirmation names what it confirms.
        form.addIndexedChild(new FormValueBean("deleteName", deleteName));

        // a bottom spacer bean
        SpacerBean bottomSpace = new SpacerBean();
        bottomSpace.setHeight(100);

        // header container
        HeaderBean header = new HeaderBean();
        header.setText(NLSUtils.getString(req, "WARNING_PAGE_TITLE","Warning"));
        header.setIcon(contextPath+"/xdo/images/warningicon_pagetitle.gif");

   		// The header holds the form and then a 100-pixel spacer, and callers place the header as
   		// page content, for example through renderAdminPage.
   		header.addIndexedChild(form);
        header.addIndexedChild(bottomSpace);

    	return header;
    }
				
	/**
	 * This method is for rendering a normal admin page.  If your page has
	 * any JavaScript event handlers on the body, add them using 
	 * renderAdminPage(HttpServletRequest, ServletRenderingContext, 
	 *                 BaseMutableUINode, Vector, String).
	 */
	public static void renderAdminPage(HttpServletRequest req, 
								ServletRenderingContext ctx,
								BaseMutableUINode content,
								Vector pageStack) 
								throws IOException 
	{
        // Admin pages always use the admin tab index, so render builds the breadcrumb from
        // pageStack, whose entries must be String[].
        render(req, ctx, content, pageStack, AdminConstants.ADMIN_TAB_INDEX);
    }

	/**
	 * This method is for rendering an admin page that needs to execute some
	 * JavaScript from within the onload event.
	 */
	public static void renderAdminPage(HttpServletRequest req, 
								ServletRenderingContext ctx,
								BaseMutableUINode content,
								Vector pageStack,
								String javaScriptForBody) 
								throws IOException 
	{
        render(req, ctx, content, pageStack, AdminConstants.ADMIN_TAB_INDEX, 
               javaScriptForBody);
    }

    /**
     * This method is for conveneince when rendering report pages.
     */
    public static void renderReportPage(HttpServletRequest req, 
                                        ServletRenderingContext ctx,
                                        BaseMutableUINode content,
                                        String path)
                                          throws IOException
    {
        // The single path becomes element 0 of the breadcrumb vector, which render hands to
        // UIUtils.buildReportBreadCrumbAndLinks.
        Vector pathV = new Vector();
        pathV.addElement(path);
        render(req, ctx, content, pathV, AdminConstants.REPORTS_TAB_INDEX);
    }
                
    /**
     * Renders a page with the given parameters.
     */
    private static void render(HttpServletRequest req, 
                        ServletRenderingContext ctx,
                        BaseMutableUINode content,
                        Vector breadcrumb,
                        int tabIndex) 
                        throws IOException 
	{
		// A null body script means no OnLoad handler is set.
		render(req, ctx, content, breadcrumb, tabIndex, null);
	}

    /**
     * Renders a page with the given parameters.  If javaScriptForBody is
     * neither null nor empty, it is set on the BodyBean as the 
     * body's OnLoad JavaScript.
     */
    private static void render(HttpServletRequest req, 
                        ServletRenderingContext ctx,
                        BaseMutableUINode content,
                        Vector breadcrumb,
                        int tabIndex,
						String javaScriptForBody) 
                        throws IOException 
	{
    	// The user from GlobalUser goes to RootRenderer.createHeader; report breadcrumbs read the
    	// principal from the session instead.
    	XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
        String contextPath = req.getContextPath();
        
        // A non-null partial page context marks a partial page update, and it decides below
        // whether the content goes in a PartialRootBean and how the page is rendered.
        PartialPageContext partialPageContext = 
            PartialPageUtils.getPartialPageContext(ctx);
        
        LocaleContext localeContext = new LocaleContext(NLSUtils.getCurrentLocale(req));
        // The reading direction from the request's locale sets the dir attribute and is also
        // passed to the report breadcrumb builder.
        int direction = localeContext.getReadingDirection();
        
        // a separator for between tabs and breadcrumb
        SeparatorBean separator = new SeparatorBean();

        // the breadcrumb
        UINode breadcrumbs;
        
        // Only the admin tab index gets the admin breadcrumb, built from String[] entries. Any
        // other index treats element 0 as a report path String, which is what renderReportPage
        // supplies.
        if (AdminConstants.ADMIN_TAB_INDEX == tabIndex)
            breadcrumbs = buildAdminBreadCrumb(req,breadcrumb,contextPath);
        else
            breadcrumbs = UIUtils.buildReportBreadCrumbAndLinks(req, 
                            (String)breadcrumb.elementAt(0), 
                            contextPath,
                            (XDOPrincipal)req.getSession().
                                                getAttribute
                                                ("_xdo_principal"),
                                                direction, 5);


    	BodyBean body = new BodyBean();
		if (javaScriptForBody != null && !"".equals(javaScriptForBody))
		{
			body.setOnLoad(javaScriptForBody);
		}
    	CSSStyle style = new CSSStyle();
    	style.setProperty("margin","0px");
    	body.setInlineStyle(style);
    	RootRenderer.createHeader(req,body,contextPath,
    										user,
    										req.getRequestURL().toString(), 
											tabIndex);
    	body.addIndexedChild(breadcrumbs);
    	body.addIndexedChild(separator);

        // the message box
        String msg = (String)req.getSession().getAttribute
            (AdminConstants.ADMIN_MSG_ATTRIBUTE);
        
        FlowLayoutBean messageBoxLayout = new FlowLayoutBean();
        // This ID is also registered below as a partial target, so the two strings must match.
        messageBoxLayout.setID("ADMIN_MESSAGE_BOX_LAYOUT");
        
        // The message is shown once: both session attributes are removed after the box is built,
        // so the next render shows no message unless one is set again.
        if (msg != null)
        {
        	MessageBoxBean messageBox = new MessageBoxBean();

        	String type = (String)req.getSession().getAttribute
				(AdminConstants.ADMIN_MSG_TYPE_ATTRIBUTE);
			if (type == null)
				type = "error";
            
            messageBox.setMessageType(type);
            messageBox.setMessage(msg);
            messageBoxLayout.addIndexedChild(messageBox);
            
            req.getSession().removeAttribute(AdminConstants.ADMIN_MSG_ATTRIBUTE);
            req.getSession().removeAttribute
                (AdminConstants.ADMIN_MSG_TYPE_ATTRIBUTE);
        }

        // Set a padding style on the content - needs to only affect admin 
        // pages
        CSSStyle contentStyle = new CSSStyle();
        contentStyle.setProperty("padding-left","5px");
        contentStyle.setProperty("padding-right","5px");
        // The padding is set on the caller's own content node, which changes that node's inline
        // style.
        BaseWebBean.setInlineStyle(content,contentStyle);
        
        // Registering the message box layout as a partial target lets a partial update refresh the
        // message along with the content.
        if (partialPageContext != null)
        {
            PartialRootBean partialRoot = new PartialRootBean();
            partialRoot.addIndexedChild(messageBoxLayout);
            partialRoot.addIndexedChild(content);
            body.addIndexedChild(partialRoot);
            partialPageContext.addPartialTarget("ADMIN_MESSAGE_BOX_LAYOUT");
        }
        else
        {
            body.addIndexedChild(messageBoxLayout);
            body.addIndexedChild(content);
        }

		HTMLWebBean html = new HTMLWebBean("HTML");
		
		// 1 = left to right, 2 = right to left
		if (direction == 1)
		{
			html.setHTMLAttributeValue("dir", "ltr"); 
		}
		else if (direction == 2)
		{
			html.setHTMLAttributeValue("dir", "rtl"); 
		}

		// The head holds the fixed title, the xdo.css link and the xdo.js script, each under the
		// context path.
		HeadBean head = new HeadBean();
		head.setTitle("Oracle BI Publisher");
		
		HTMLWebBean xdoCSS = new HTMLWebBean("link");
		xdoCSS.setHTMLAttributeValue("rel", "stylesheet"); 
		xdoCSS.setHTMLAttributeValue("type", "text/css"); 
		xdoCSS.setHTMLAttributeValue("href", contextPath +"/xdo/styles/xdo.css"); 
		head.addIndexedChild(xdoCSS);
		
		ScriptBean script = new ScriptBean();
		// The script URL is the context path, then the directory from the xdo-servlet-jslib-dir
		// system property, then "/xdo.js".
		script.setSource(contextPath + 
						 SystemProperties.getProperty("xdo-servlet-jslib-dir") +
						 "/xdo.js");
		head.addIndexedChild(script);
		
    	html.addIndexedChild(head);
    	html.addIndexedChild(body);
		
		// Without a partial context the whole html tree is rendered; with one, PartialPageUtils
		// renders only what the context targets.
		if (partialPageContext == null)
        	html.render(ctx);
		else
		{
			PartialPageUtils.renderPartialPage(ctx, html, partialPageContext);
		}
    }

    /**
     * Builds the admin breadcrumb: a fixed Admin link to ctxPath + ADMIN_HOME, then one entry for
     * each pageStack element in order. An element of {label, url} gives a link, and {label} alone
     * gives plain text. Entries are joined by spacer, ">", spacer, with none after the last. For
     * [{"Security", url}, {"Users"}] the result reads Admin > Security > Users. The span sits in a
     * one-row, one-cell, full-width table with a light blue background.
     */
    private static UINode buildAdminBreadCrumb(HttpServletRequest request,
                                               Vector pageStack,
                                               String ctxPath) 
    {
        Vector bcChildren = new Vector();
        
        // the admin link - this link is constant 
        FormattedTextBean adminLink = new FormattedTextBean();
        adminLink.setText("<a class=\"OraBreadCrumbs\" href='"+ctxPath+
                          AdminConstants.ADMIN_HOME+"'>"+
                          NLSUtils.getString(request,"ADMIN_TAB", "Admin")+
                          "</a>");
        bcChildren.addElement(adminLink);

        // the pageInfo string array contains the display name and the
        // link for the breadcrumb            
        String[] pageInfo;
        Enumeration e = pageStack.elements();
        while (e.hasMoreElements())
        {
            pageInfo = (String[]) e.nextElement();
            // Array entries past index 1 are ignored.
            if (pageInfo.length > 1)
            {
                LinkBean link = new LinkBean();
                link.setText(pageInfo[0]);
                link.setDestination(pageInfo[1]);
                link.setStyleClass("OraBreadCrumbs");
                bcChildren.addElement(link);
            }
            else
            {
            	StyledTextBean current = new StyledTextBean();
            	current.setText(pageInfo[0]);
				current.setStyleClass("OraBreadCrumbs");
                bcChildren.addElement(current);
            }
        }

        // make an UI node array out of the bean vector
        UINode[] bcNodes = (UINode[]) 
            bcChildren.toArray(new UINode[0]);
        
        // create the html decorations for the breadcrumb             
        HTMLWebBean breadCrumb = new HTMLWebBean("span");
        breadCrumb.setHTMLAttributeValue("class", "OraBreadCrumbs");
        SpacerBean spacer = new SpacerBean();
        spacer.setWidth(5);
        spacer.setHeight(1);
        
        // the display style
        CSSStyle style = new CSSStyle();
        style.setProperty("background-color","#EAEFF5");
        
        TableLayoutBean tf = new TableLayoutBean();
        tf.setBorderWidth(0);
        tf.setCellPadding(0);
        tf.setCellSpacing(0);
        tf.setWidth("100%");
        tf.setInlineStyle(style);
        RowLayoutBean row = new RowLayoutBean();
        CellFormatBean cell1 = new CellFormatBean();
        cell1.addIndexedChild(breadCrumb);
        cell1.setVAlign("top");
        cell1.setHAlign("start");
        row.setHAlign("start");
        row.addIndexedChild(cell1);
        row.setVAlign("top");
        tf.addIndexedChild(row);
        
        // the links are separated by arrows
        for(int i=0; i < bcNodes.length; ++i)
        {
            StyledTextBean arrow = new StyledTextBean();
            arrow.setText(">");
            breadCrumb.addIndexedChild(bcNodes[i]);
            // The check i < length-1 keeps the separator off the last entry; an empty stack yields
            // the Admin link alone.
            if (i < bcNodes.length-1)
            {
                breadCrumb.addIndexedChild(spacer);
                breadCrumb.addIndexedChild(arrow);
                breadCrumb.addIndexedChild(spacer);
            }
        }

        return tf;
    }


	/**
	 * <p>
	 * Set up a ShuttleBean.
	 * </p>
	 * 
	 * @param shuttle
	 *            the shuttleBean to set up
	 * @param leading
	 *            the listBean for "from" section
	 * @param trailing
	 *            the listBean for "to" section
	 */
	public static void setupShuttle(ShuttleBean shuttle, ListBean leading,
			ListBean trailing) {
		// Both lists allow multiple selection, so several items can be moved in one action.
		leading.setMultiple(true);
		trailing.setMultiple(true);
		shuttle.setLeading(leading);
		shuttle.setTrailing(trailing);
		// Visible rows = min(max(leading size, trailing size), 20): sizes 5 and 30 give 20, and
		// sizes 3 and 7 give 7.
		int longerSize = leading.getSize() > trailing.getSize() ? leading
				.getSize() : trailing.getSize();

		int size = longerSize < 20 ? longerSize : 20;
		shuttle.setSize(size);
	}
	
	/**
	 * Parse the request, looks for a List Shuttle name plus one of the
	 * trailing attributes (see SHUTTLE_LEADING, SHUTTLE_TRAILING definition
	 * above) and returns it as a String array.  Will return null if the list
	 * is not found in the request.
	 */
	public static String[] parseShuttleList(HttpServletRequest request, 
											String shuttleName, 
											String listType) 
	{
		StringBuffer listName = new StringBuffer(shuttleName);
		
		// Any listType other than "leading", null included, picks the trailing list.
		if ("leading".equals(listType))
			listName.append(SHUTTLE_LEADING);
		else
			listName.append(SHUTTLE_TRAILING);
			
		
		String shuttleListString = request.getParameter(listName.toString());
		if (shuttleListString != null) 
        {
			try
			{
				// The value is trimmed and then URL-decoded as UTF-8, so "+" becomes a space and
				// "a%3Bb" becomes "a;b".
				shuttleListString = 
					URLDecoder.decode(shuttleListString.trim(),"UTF-8");
				Vector items = new Vector();
				// The tokenizer starts with whitespace delimiters, so an empty string fails the
				// first hasMoreTokens and yields an empty array. nextToken(";") then switches the
				// delimiter to ";" for this call and every later one, so items keep their inner
				// spaces. Example: "a b;c;;d" yields ["a b", "c", "d"], since runs of delimiters
				// are skipped.
				StringTokenizer st = new StringTokenizer(shuttleListString);
				while (st.hasMoreTokens())
				{
					String item = st.nextToken(";");
					if ("".equals(item))
						break;
					else
					{
						items.addElement(item);
					}
				}
			
				String[] listValues = 
					(String[])items.toArray(new String[0]);
					
				return listValues;
			}
			catch (UnsupportedEncodingException ue)
			{
				// Logged at level 4; the method then falls through to return null, the same as an
				// absent parameter.
				Logger.log(ue,4);
			}
        }
        
		return null;
	}

	/**
	 * Each call returns a new tip holding the localized restart notice, so it can be placed on any
	 * page.
	 */
	public final static TipBean getRequireRestartTip(HttpServletRequest request) 
	{
        TipBean tip = new TipBean();
        FormattedTextBean tipText =  new FormattedTextBean
                        (NLSUtils.getString(request,"REQUIRE_RESTART_TIP", 
                                        "Any changes will only take effect after the application is restarted."));
        tip.addIndexedChild(tipText);
        return tip;
	}
	/**
	 * A new tip holding the localized note about the column sizes of the scheduler output table.
	 */
	public final static TipBean getSchemaBlobSizeTip(HttpServletRequest request) 
	{
        TipBean tip = new TipBean();
        FormattedTextBean tipText =  new FormattedTextBean
                        (NLSUtils.getString(request,"SCHEMA_TIP",
                                        "If the Scheduler schema was installed on a DB2 or MySQL database, " +
                                        "you need to manually increase the size of the DOCUMENT_DATA and "+
                                        "XML_DATA columns in the XMLP_SCHED_OUTPUT table. " +
                                        "The recommended size is 2GB. "+
                                        " For very large documents you'll need to further increase the "+ 
                                        "size accordingly. "+
                                        "Please contact your database administrator."));
        tip.addIndexedChild(tipText);
        return tip;
	}

	public final static void addDefaultTip(HttpServletRequest request,
										   MessageTextInputBean field, 
								           String defaultValue) {
		// With defaultValue "8080" the fallback tip reads "(Default Value: 8080 )".
		String[] token = { defaultValue };
		field.setTip(NLSUtils.getString(request,
										"INPUT_DEFAULT_TIP", 
										"(Default Value: {0} )",
										token));
	}
	
    public final static void addExampleTip(HttpServletRequest request,
                                           MessageTextInputBean field, 
                                           String exampleValue) {
        // Same as addDefaultTip but with example text; "/tmp" gives "(Example: /tmp )".
        String[] token = { exampleValue };
        field.setTip(NLSUtils.getString(request,
                                        "INPUT_EXAMPLE_TIP", 
                                        "(Example: {0} )",
                                        token));
    }

}
