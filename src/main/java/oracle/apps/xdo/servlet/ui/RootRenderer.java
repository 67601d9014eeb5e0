/*
 * Chooses the renderer for a report request and builds the HTML page chrome that the servlets
 * place around their content. getRenderer maps the _xmode parameter to one of six renderer
 * instances. These are created once in the static block and shared by every request. The header
 * methods append beans to a caller-supplied BodyBean: a branding row, global links that depend on
 * whether the principal is a guest, tabs, a noscript notice and a collapsible control pane whose
 * show and hide anchors call ShowControlPane and HideControlPane by element id. The seven-argument
 * createHeader can skip all of this through a session flag set by the syndicate parameter.
 * buildReportBreadCrumb adds a separate table with the folder trail and the report's action links,
 * using folderLink and escapeHtml for the markup it emits itself.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.config.runtime.BuildInfo;
import oracle.apps.xdo.servlet.metadata.MetaDataStore;
import oracle.apps.xdo.servlet.metadata.ReportMetaData;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.scheduler.SchedulerServlet;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.beans.BodyBean;
import oracle.cabo.ui.beans.FormattedTextBean;
import oracle.cabo.ui.beans.ImageBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.PageHeaderLayoutBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;
import oracle.cabo.ui.beans.nav.GlobalButtonBarBean;
import oracle.cabo.ui.beans.nav.GlobalHeaderBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.beans.nav.TabBarBean;
import oracle.cabo.ui.html.HTMLWebBean;

/**
 * Root renderer class. Subclasses are used for various kind of rendering.
 * The renderer is chosen by the _xmode request parameter; when it is missing
 * or unknown, the UIX2Renderer (mode 0) is used.
 */
public abstract class RootRenderer
{
  /**
   * Logo path relative to the web context. Every header builder prefixes it with contextPath.
   * Because it is a mutable static, a change affects every later header built in the JVM.
   */
  protected static String m_logo = "/xdo/images/oracle.gif"; //$NON-NLS-1$

  public static String DEFAULT_VIEWER_HEIGHT = "500"; //$NON-NLS-1$
  // a hashmap that associates xmode with its renderer
  private static HashMap s_renderers = new HashMap(3);

  // add each renderer to the hashmap
  static
  {
    // Keys are the literal _xmode strings. There is no "5" entry, so that value, like any other
    // unknown one, falls back to mode 0 in getRenderer. Each value is a single instance reused by
    // every request of that mode, so render implementations should keep no per-request state in
    // fields.
    s_renderers.put("0", new UIX2Renderer()); //$NON-NLS-1$
    s_renderers.put("1", new EmbeddedRenderer()); //$NON-NLS-1$
    s_renderers.put("2", new Mode2Renderer()); //$NON-NLS-1$
    s_renderers.put("3", new HideParametersRenderer()); //$NON-NLS-1$
    s_renderers.put("4", new DocumentRenderer()); //$NON-NLS-1$
    s_renderers.put("6", new Mode6Renderer()); //$NON-NLS-1$    
  }

  /**
   * Render the report request to the response
   */
  public abstract void render(
    HttpServletRequest req, 
    HttpServletResponse res, 
    HttpReportRequest rreq, 
    ReportContext rctx, 
    ServletConfig sconfig
  ) throws IOException;

	/**
	* Returns the renderer for the _xmode request parameter, falling back to mode 0
	*/
	public static RootRenderer getRenderer(HttpServletRequest req)
	{
		// getParameter returns the first value when _xmode appears more than once in the request.
		String mode = req.getParameter("_xmode");
		
		// A missing parameter becomes "0". An empty one ("_xmode=") stays "" and is caught by the
		// fallback below.
		mode = (mode == null) ? "0" : mode;

		// The raw parameter string is the map key, so "00" or " 1" do not match "0" or "1".
		RootRenderer r = (RootRenderer)s_renderers.get(mode);

		// Covers unknown keys such as _xmode=5 or _xmode=abc. Because the static block always
		// registers "0", the result is never null.
		if (r == null)
		{
			r = (RootRenderer)s_renderers.get("0");
		}

		return r;
	}


	/**
	 * Simplest header: a branding table with the logo and the localized product name inside a
	 * PageHeaderLayoutBean whose page header is an empty GlobalHeaderBean. No links, tabs, guest
	 * check or session flag are involved. The stack is appended to body, so it lands after
	 * anything body already holds.
	 */
	public static void createHeader(HttpServletRequest req, 
									BodyBean body,
									String contextPath)
	{
	 	PageHeaderLayoutBean page = new PageHeaderLayoutBean();

	    // An 8 by 1 spacer that puts a gap between the logo and the product name in cell1.
	    SpacerBean space8 = new SpacerBean();
	    space8.setWidth(8);
	    space8.setHeight(1);
	      
	    TableLayoutBean productBranding = new TableLayoutBean();
	      
	    RowLayoutBean row = new RowLayoutBean();
	    row.setVAlign("top");
	      
	    CellFormatBean cell1 = new CellFormatBean();
	    cell1.setVAlign("middle");
	    
	    CellFormatBean cell2 = new CellFormatBean();
	    cell2.setVAlign("top");
	      
	    ImageBean i = new ImageBean();
	    // m_logo already starts with a slash, so contextPath is expected without a trailing one;
	    // for example "/xdo" gives "/xdo/xdo/images/oracle.gif".
	    i.setSource(contextPath + m_logo);
	    
	    cell1.addIndexedChild(i);
	    cell1.addIndexedChild(space8);
	    
	    StyledTextBean t = new StyledTextBean();
	    t.setStyleClass("OraHeader");
	    t.setText(
	    	NLSUtils.getString(req, 
	    					   "XML_PUBLISHER_PRODUCT_NAME", 
	    					   "BI Publisher Enterprise")); //$NON-NLS-1$
	    cell2.addIndexedChild(t);
	    // With wrapping disabled, the product name stays on one line beside the logo.
	    cell2.setWrappingDisabled(true);
	    
	    row.addIndexedChild(cell1);
	    row.addIndexedChild(cell2);
	      
	    productBranding.addRowLayout(row);
	    productBranding.setBorderWidth(0);
	    productBranding.setCellPadding(0);
	      
	    // Here the table fills the product-branding slot, whereas the seven-argument createHeader
	    // puts its table in the corporate-branding slot.
	    page.setProductBranding(productBranding);
	    GlobalHeaderBean header = new GlobalHeaderBean();
	    page.setPageHeader(header);
	      
	    StackLayoutBean stack = new StackLayoutBean();
	      
	    stack.addIndexedChild(page);
	    body.addIndexedChild(stack);
    }
    
	/**
	 * HTML-table form of the full header. addMainTable builds the branding, navigation links and
	 * global links, and the result goes into the xdoControlPane div with the same noscript notice
	 * and show arrow as the seven-argument createHeader. There is no syndicate or workspace
	 * session check here, so the header always renders. The help link built through addLinks opens
	 * the table of contents page on every page.
	 */
	public static void createHeaderNew(HttpServletRequest request, 
									   BodyBean body, 
									   String contextPath, 
									   XDOPrincipal user, 
									   String requestURL, 
									   int selectedIndex)
    {
      StackLayoutBean stack = new StackLayoutBean();
      // The stack is filled first and only afterwards wrapped in the pane div below.
      addMainTable(stack, request, user, contextPath, selectedIndex);

      
	  // No script support.
      HTMLWebBean noscript = new HTMLWebBean("NOSCRIPT"); //$NON-NLS-1$
	  // Browsers show NOSCRIPT content only when scripting is off, so the message appears exactly
	  // when the show and hide arrows and the onClick links cannot work.
	  noscript.addIndexedChild(NLSUtils.getString(request, 
	  											"EDITOR_LABEL_JS_SUPPORT", //$NON-NLS-1$
	  											"You must run this product with JavaScript enabled."));   //$NON-NLS-1$
	  // Added to body before the control pane, so the notice sits above the header.
	  body.addIndexedChild(noscript);
      
      HTMLWebBean hideshowContainer = new HTMLWebBean("div"); //$NON-NLS-1$
      // ShowControlPane and the hide anchor's HideControlPane call both receive this id as a
      // string, so all three must change together.
      hideshowContainer.setHTMLAttributeValue("id", "xdoControlPane"); //$NON-NLS-1$ //$NON-NLS-2$
      hideshowContainer.addIndexedChild(stack);
      
      HTMLWebBean showLink = new HTMLWebBean("a"); //$NON-NLS-1$
      showLink.setHTMLAttributeValue("href", "#"); //$NON-NLS-1$ //$NON-NLS-2$
      // The arguments name the pane div and this link's wrapper div. Escaped double quotes are
      // used inside the attribute, while the hide anchors use single quotes.
      showLink.setHTMLAttributeValue("onClick", "ShowControlPane(\"xdoControlPane\",\"showLink\");"); //$NON-NLS-1$,//$NON-NLS-2$
      HTMLWebBean showImage = new HTMLWebBean("img"); //$NON-NLS-1$
      showImage.setHTMLAttributeValue("src", contextPath+"/xdo/images/showarrow.gif"); //$NON-NLS-1$, //$NON-NLS-2$
      showImage.setHTMLAttributeValue("border", "0"); //$NON-NLS-1$, //$NON-NLS-2$
      showImage.setHTMLAttributeValue("alt", NLSUtils.getString(request, "TIP_SHOW_CONTROL_PANE", "Show Control Pane"));
      showLink.addIndexedChild(showImage);
      
      HTMLWebBean showLinkDiv = new HTMLWebBean("div");
      showLinkDiv.setHTMLAttributeValue("id", "showLink");
      // display:none keeps the show arrow invisible on first render, while the pane itself is
      // visible.
      showLinkDiv.setHTMLAttributeValue("style", "display:none;padding-left:8pt;padding-top:8pt;");
      showLinkDiv.addIndexedChild(showLink);
      
      // The show-arrow div comes before the pane in body, so when the pane is collapsed the arrow
      // takes the top of the page.
      body.addIndexedChild(showLinkDiv);
      body.addIndexedChild(hideshowContainer);
    }
    
    /**
     * Builds a full-width outer table with a background image. Its first row holds a 10 by 10
     * image as top padding, and its second row holds an inner table. The inner table's first row
     * puts addSubTable's logo and navigation links in the first cell, followed by three empty
     * cells. Its second row has an empty cell and then, in a cell spanning two columns, addLinks's
     * global links aligned to the lower right. The outer table is appended to stack last.
     */
    public static void addMainTable(StackLayoutBean stack, HttpServletRequest request, XDOPrincipal user, 
    								String contextPath, int selectedIndex)
    {
      HTMLWebBean endline = new HTMLWebBean("table"); //$NON-NLS-1$
	  endline.setHTMLAttributeValue("cellSpacing", "0"); //$NON-NLS-1$, //$NON-NLS-2$
	  endline.setHTMLAttributeValue("cellPadding", "0"); //$NON-NLS-1$, //$NON-NLS-2$
	  endline.setHTMLAttributeValue("border", "0"); //$NON-NLS-1$, //$NON-NLS-2$
	  endline.setHTMLAttributeValue("width", "100%"); //$NON-NLS-1$, //$NON-NLS-2$
	  // An empty summary is the usual HTML marker for a table used only for layout.
	  endline.setHTMLAttributeValue("summary", ""); //$NON-NLS-1$, //$NON-NLS-2$
	  endline.setHTMLAttributeValue("class", "p_OraSandGradient"); //$NON-NLS-1$, //$NON-NLS-2$
      // contextPath is placed inside url(...) without quotes, next to the images path.
      endline.setHTMLAttributeValue("style", "background-image:url("+contextPath+"/cabo/images/swan/headerBg.jpg);"); //$NON-NLS-1$,//$NON-NLS-2$,//$NON-NLS-3$
      
      HTMLWebBean row1 = new HTMLWebBean("tr"); //$NON-NLS-1$
      HTMLWebBean cell = new HTMLWebBean("td"); //$NON-NLS-1$
      HTMLWebBean timg = new HTMLWebBean("img"); //$NON-NLS-1$
      // A 10 by 10 image whose only role is to give the first row its height.
      timg.setHTMLAttributeValue("src", contextPath+"/cabo/images/swan/t.gif"); //$NON-NLS-1$, //$NON-NLS-2$
      timg.setHTMLAttributeValue("alt", ""); //$NON-NLS-1$, //$NON-NLS-2$
      timg.setHTMLAttributeValue("width", "10"); //$NON-NLS-1$, //$NON-NLS-2$
      timg.setHTMLAttributeValue("height", "10"); //$NON-NLS-1$, //$NON-NLS-2$
      cell.addIndexedChild(timg);
      row1.addIndexedChild(cell);
      endline.addIndexedChild(row1);
      
      HTMLWebBean row2 = new HTMLWebBean("tr"); //$NON-NLS-1$      
      HTMLWebBean cell2 = new HTMLWebBean("td"); //$NON-NLS-1$
      row2.addIndexedChild(cell2);
      endline.addIndexedChild(row2);
     
      HTMLWebBean t1 = new HTMLWebBean("table"); //$NON-NLS-1$
      t1.setHTMLAttributeValue("cellSpacing", "0"); //$NON-NLS-1$, //$NON-NLS-2$
      t1.setHTMLAttributeValue("cellPadding", "0"); //$NON-NLS-1$, //$NON-NLS-2$
      t1.setHTMLAttributeValue("border", "0"); //$NON-NLS-1$, //$NON-NLS-2$
      t1.setHTMLAttributeValue("width", "100%"); //$NON-NLS-1$, //$NON-NLS-2$
      t1.setHTMLAttributeValue("summary", ""); //$NON-NLS-1$, //$NON-NLS-2$      
      t1.setHTMLAttributeValue("style", "padding:0px 10px;"); //$NON-NLS-1$,//$NON-NLS-2$,//$NON-NLS-3$

      HTMLWebBean t1row1 = new HTMLWebBean("tr"); //$NON-NLS-1$
      HTMLWebBean t1row1cell1 = new HTMLWebBean("td"); //$NON-NLS-1$
      t1row1cell1.setHTMLAttributeValue("valign", "top"); //$NON-NLS-1$, //$NON-NLS-2$
      // nowrap keeps the logo, product name and navigation links on one line however narrow the
      // window is.
      t1row1cell1.setHTMLAttributeValue("nowrap", "true"); //$NON-NLS-1$, //$NON-NLS-2$
      addSubTable(t1row1cell1, request, contextPath, user, selectedIndex);
      t1row1.addIndexedChild(t1row1cell1);
      
      // The three following cells carry no content or attributes.
      HTMLWebBean t1row1cell2 = new HTMLWebBean("td"); //$NON-NLS-1$
      HTMLWebBean t1row1cell3 = new HTMLWebBean("td"); //$NON-NLS-1$
      HTMLWebBean t1row1cell4 = new HTMLWebBean("td"); //$NON-NLS-1$
      t1row1.addIndexedChild(t1row1cell2);
      t1row1.addIndexedChild(t1row1cell3);
      t1row1.addIndexedChild(t1row1cell4);
      t1.addIndexedChild(t1row1);
      
      HTMLWebBean t1row2 = new HTMLWebBean("tr"); //$NON-NLS-1$
      HTMLWebBean t1row2cell1 = new HTMLWebBean("td"); //$NON-NLS-1$
      HTMLWebBean t1row2cell2 = new HTMLWebBean("td"); //$NON-NLS-1$
      // Spanning two columns and aligning right and bottom pushes the global links to the lower
      // right of the header.
      t1row2cell2.setHTMLAttributeValue("colspan", "2"); //$NON-NLS-1$, //$NON-NLS-2$
      t1row2cell2.setHTMLAttributeValue("align", "right"); //$NON-NLS-1$, //$NON-NLS-2$
      t1row2cell2.setHTMLAttributeValue("valign", "bottom"); //$NON-NLS-1$, //$NON-NLS-2$
      t1row2cell2.setHTMLAttributeValue("style", "padding-bottom:8px"); //$NON-NLS-1$,//$NON-NLS-2$
      addLinks(t1row2cell2, request, user, contextPath);
      t1row2.addIndexedChild(t1row2cell1);
      t1row2.addIndexedChild(t1row2cell2);
      t1.addIndexedChild(t1row2);
      
      // The inner table goes into the outer table's second row, below the padding row.
      cell2.addIndexedChild(t1);
      stack.addIndexedChild(endline);     
    }
    
    /**
     * Fills td with a one-row table containing a hide arrow, then the logo with an 8 by 1 spacer,
     * then a nowrap cell. That cell holds the product name and the Reports and Schedules links,
     * plus Admin for XMLP_ADMIN users. selectedIndex chooses which link gets the CurrentGlobalLink
     * class: 0 for Reports, 1 for Schedules, 2 for Admin. Any other value leaves all of them as
     * GlobalLink.
     */
    private static void addSubTable(HTMLWebBean td, HttpServletRequest request, String contextPath, 
    								XDOPrincipal user, int selectedIndex)
    {
      HTMLWebBean subtable = new HTMLWebBean("table");
      subtable.setHTMLAttributeValue("border", "0");
      subtable.setHTMLAttributeValue("cellSpacing", "0");
      subtable.setHTMLAttributeValue("cellPadding", "0");
      subtable.setHTMLAttributeValue("summary", "");
      HTMLWebBean row1 = new HTMLWebBean("tr");
      row1.setHTMLAttributeValue("valign", "top");
      
      
      HTMLWebBean td1 = new HTMLWebBean("td");
      td1.setHTMLAttributeValue("align", "left");
      td1.setHTMLAttributeValue("valign", "top");
      
      HTMLWebBean link = new HTMLWebBean("a");
      link.setHTMLAttributeValue("href", "#");
      // Same call as the seven-argument createHeader's hide link. It names the pane div and the
      // show-link div that the callers add to body.
      link.setHTMLAttributeValue("onClick", "HideControlPane('xdoControlPane','showLink');");
      HTMLWebBean hidearrow = new HTMLWebBean("img");
      hidearrow.setHTMLAttributeValue("src", contextPath+"/xdo/images/hidearrow.gif");
      hidearrow.setHTMLAttributeValue("alt", "Hide Control Pane");
      hidearrow.setHTMLAttributeValue("border", "0");
      link.addIndexedChild(hidearrow);
      td1.addIndexedChild(link);
      row1.addIndexedChild(td1);
      
      HTMLWebBean td2 = new HTMLWebBean("td");
      td2.setHTMLAttributeValue("valign", "middle");
      ImageBean oracle1 = new ImageBean();
      oracle1.setSource(contextPath+m_logo);
      oracle1.setBorderWidth(0);
      td2.addIndexedChild(oracle1);
      SpacerBean space8 = new SpacerBean();
      space8.setWidth(8);
      space8.setHeight(1);
      td2.addIndexedChild(space8);
      row1.addIndexedChild(td2);
      
              
      HTMLWebBean td3 = new HTMLWebBean("td");
      td3.setHTMLAttributeValue("valign", "top");
      td3.setHTMLAttributeValue("nowrap", "true");
      
      StyledTextBean publisherText = new StyledTextBean();
      publisherText.setText(NLSUtils.getString(request,"XML_PUBLISHER_PRODUCT_NAME", "BI Publisher Enterprise"));
      publisherText.setStyleClass("p_OraProductBrandingCompactText");
      td3.addIndexedChild(publisherText);
      SpacerBean space16 = new SpacerBean();
      // A 20 pixel gap between the product name and the first navigation link.
      space16.setWidth(20);
      space16.setHeight(1);
      td3.addIndexedChild(space16);
      HTMLWebBean reportLink = new HTMLWebBean("a");
      reportLink.setHTMLAttributeValue("href", contextPath+"/servlet/report");
      reportLink.setHTMLAttributeValue("class", (selectedIndex==0)?"CurrentGlobalLink":"GlobalLink");
      String reportText = NLSUtils.getString(request,"REPORTS_TAB", "Reports");
      reportLink.setHTMLAttributeValue("title", reportText);
      reportLink.addIndexedChild(reportText);
      td3.addIndexedChild(reportLink);
      SpacerBean space10 = new SpacerBean();
      space10.setWidth(10);
      space10.setHeight(1);
      td3.addIndexedChild(space10);
      String schedulText = NLSUtils.getString(request,"SCHEDULES_TAB", "Schedules");
      HTMLWebBean schedulLink = new HTMLWebBean("a");
      // With no scheduler configured the anchor gets no href, so it shows as link-styled text that
      // goes nowhere. The seven-argument createHeader disables the tab instead.
      if(SchedulerServlet.isSchedulerConfigured()){
        schedulLink.setHTMLAttributeValue("href", contextPath+"/servlet/myhistory");
      }
      schedulLink.setHTMLAttributeValue("class", (selectedIndex==1)?"CurrentGlobalLink":"GlobalLink");
      schedulLink.setHTMLAttributeValue("title", schedulText);
      schedulLink.addIndexedChild(schedulText);
      td3.addIndexedChild(schedulLink);
      td3.addIndexedChild(space10);
      
	  // The null test comes first, so hasRole is only called on a real principal.
	  if ((user != null) && (user.hasRole("XMLP_ADMIN")))
	  {
	    HTMLWebBean adminLink = new HTMLWebBean("a");
	    String  adminText = NLSUtils.getString(request,"ADMIN_TAB", "Admin");
	    adminLink.setHTMLAttributeValue("href", contextPath+"/servlet/admin");
	    adminLink.setHTMLAttributeValue("class", (selectedIndex==2)?"CurrentGlobalLink":"GlobalLink");
	    adminLink.setHTMLAttributeValue("title", adminText);
	    adminLink.addIndexedChild(adminText);
	    td3.addIndexedChild(adminLink);
	  }     
      row1.addIndexedChild(td3);
      subtable.addIndexedChild(row1);
      td.addIndexedChild(subtable);
    }
    /**
     * Fills td with the right-hand global links as one row of bottom-aligned cells: a spacer, a
     * welcome message, an optional link from UIUtils.getBIPSLink, Preferences, an optional link
     * when both SMTSP_SERVER and SMTSP_PORT are set, Sign In or Sign Out, and Help. The guest test
     * matches the seven-argument createHeader. Links hidden from guests are still built but marked
     * not rendered.
     */
    private static void addLinks(HTMLWebBean td, HttpServletRequest request, XDOPrincipal user, String ctxPath)
    {
    // A null user counts as a guest. user.getName is only reached inside !isGuest, so nothing
    // below is called on null.
    boolean isGuest = (user == null || user.hasRole("XMLP_GUEST")); //$NON-NLS-1$


      HTMLWebBean subtable = new HTMLWebBean("table"); //$NON-NLS-1$
      subtable.setHTMLAttributeValue("border", "0"); //$NON-NLS-1$, //$NON-NLS-2$
      subtable.setHTMLAttributeValue("cellSpacing", "0"); //$NON-NLS-1$, //$NON-NLS-2$
      subtable.setHTMLAttributeValue("cellPadding", "0"); //$NON-NLS-1$, //$NON-NLS-2$
      subtable.setHTMLAttributeValue("summary", ""); //$NON-NLS-1$, //$NON-NLS-2$
      HTMLWebBean row1 = new HTMLWebBean("tr"); //$NON-NLS-1$
      row1.setHTMLAttributeValue("valign", "top"); //$NON-NLS-1$, //$NON-NLS-2$
      
      HTMLWebBean td1 = new HTMLWebBean("td"); //$NON-NLS-1$
      td1.setHTMLAttributeValue("valign", "bottom"); //$NON-NLS-1$, //$NON-NLS-2$
      SpacerBean space8 = new SpacerBean();
      space8.setWidth(8);
      space8.setHeight(1);
      td1.addIndexedChild(space8);
      row1.addIndexedChild(td1);
      
      HTMLWebBean td2 = new HTMLWebBean("td"); //$NON-NLS-1$
      td2.setHTMLAttributeValue("valign", "bottom"); //$NON-NLS-1$, //$NON-NLS-2$
      if (!isGuest)
      {
        StyledTextBean username = new StyledTextBean();
        // The array fills the {0} placeholder; for example, a user named u1 gets "Welcome, u1"
        // with the English text.
        username.setText(
        		  NLSUtils.getString(request, 
        		  				  "WELCOME_USER_MESSAGE",  //$NON-NLS-1$
        		  				  "Welcome, {0}", 
        		  				  new String[]{ user.getName() })); //$NON-NLS-1$
        username.setStyleClass("OraGlobalHeaderSeparator");
        td2.addIndexedChild(username);      
      }
      row1.addIndexedChild(td2);

      HTMLWebBean td3 = new HTMLWebBean("td"); //$NON-NLS-1$
      td3.setHTMLAttributeValue("valign", "bottom"); //$NON-NLS-1$, //$NON-NLS-2$
      
      //Add BIPS link if needed
      String bipsLink = null;
      // The assignment sits inside the condition, so both null and "" leave the link out. td3 is
      // still added to the row, just empty.
      if ((bipsLink = UIUtils.getBIPSLink()) != null && bipsLink.length() > 0)
      {
		LinkBean productLink = new LinkBean();
		productLink.setText(
			NLSUtils.getString(request, 
							   "BI_PRESENTATION_SERVER",
							   "Dashboards")); //$NON-NLS-1$
		productLink.setStyleClass("OraGlobalButtonText");
		// Sends the current window to the configured address and returns false, so the anchor's
		// own navigation does not also run.
		productLink.setOnClick("window.location.href='" + bipsLink + "';return false;"); //$NON-NLS-1$ //$NON-NLS-2$
		// For guests the bean exists but is not rendered, while its cell is still emitted.
		productLink.setRendered(!isGuest);     
		td3.addIndexedChild(productLink);
      }           
      row1.addIndexedChild(td3);
 
      
      HTMLWebBean td4 = new HTMLWebBean("td"); //$NON-NLS-1$
      td4.setHTMLAttributeValue("valign", "bottom"); //$NON-NLS-1$, //$NON-NLS-2$
      LinkBean prefLink = new LinkBean();
      prefLink.setText(                           
		  NLSUtils.getString(request, 
							"PREFERENCES_LINK",
							"Preferences")); //$NON-NLS-1$
      prefLink.setStyleClass("OraGlobalButtonText");
      // Opens preference.jsp in a 640 by 400 window named prefwin. Reusing the name loads a second
      // click into the same window, and focus() brings it forward.
      prefLink.setOnClick("prefwin=window.open('" + ctxPath + //$NON-NLS-1$
          "/preference.jsp', 'prefwin', 'width=640,height=400,toolbar=no,location=no,directories=no,status=yes,scrollbars=yes,resizable=yes');prefwin.focus();return false;");//$NON-NLS-1$
      prefLink.setTargetFrame("_parent"); //$NON-NLS-1$
      prefLink.setRendered(!isGuest);     
      td4.addIndexedChild(prefLink);
      row1.addIndexedChild(td4);
 
      //Check if Smart Space is enabled
      String smartSpaceServer = GlobalContext.getProperty("SMTSP_SERVER");  //$NON-NLS-1$
      String smartSpacePort   = GlobalContext.getProperty("SMTSP_PORT");    //$NON-NLS-1$
      // Both properties must be present; either one alone leaves the link out. The values go into
      // the URL without further checks.
      boolean isSmartSpaceEnabled = (smartSpaceServer!=null && smartSpacePort!=null);
      
      // Only add Smart space Link if smartSpace is enabled.
      if (isSmartSpaceEnabled)
      {
        HTMLWebBean td4_5 = new HTMLWebBean("td"); //$NON-NLS-1$
        td4_5.setHTMLAttributeValue("valign", "bottom"); //$NON-NLS-1$, //$NON-NLS-2$
        LinkBean smtspLink = new LinkBean();
        smtspLink.setText(                           
          NLSUtils.getString(request, 
                            "SMARTSPACE_LINK",
                            "Oracle Smart Space")); //$NON-NLS-1$
        smtspLink.setStyleClass("OraGlobalButtonText");
        smtspLink.setOnClick("smtspwin=window.open('http://" + smartSpaceServer + ":" +smartSpacePort+ //$NON-NLS-1$
            "/SmartSpace/start.html', 'smtspwin', 'width=800,height=600,toolbar=yes,location=no,directories=no,status=yes,scrollbars=yes,resizable=yes');smtspwin.focus();return false;");//$NON-NLS-1$
        smtspLink.setTargetFrame("_parent"); //$NON-NLS-1$
        smtspLink.setRendered(!isGuest);     
        td4_5.addIndexedChild(smtspLink);
        row1.addIndexedChild(td4_5);
      }      
 
      HTMLWebBean td5 = new HTMLWebBean("td"); //$NON-NLS-1$
      td5.setHTMLAttributeValue("valign", "bottom"); //$NON-NLS-1$, //$NON-NLS-2$
      td5.setHTMLAttributeValue("nowrap", "true"); //$NON-NLS-1$, //$NON-NLS-2$
        
      // Exactly one of the two is added: guests get login.jsp and everyone else gets signout.jsp.
      if (isGuest)
      {
        LinkBean signInLink = new LinkBean();
        signInLink.setText(                           
          NLSUtils.getString(request,
                             "SIGNIN_LINK",  
                            "Sign In")); //$NON-NLS-1$
        signInLink.setStyleClass("OraGlobalButtonText");
        signInLink.setDestination(ctxPath + "/login.jsp"); //$NON-NLS-1$
        td5.addIndexedChild(signInLink);
      }
      else
      {
        LinkBean signOutLink = new LinkBean();
        signOutLink.setText(                           
          NLSUtils.getString(request, 
            				 "SIGNOUT_LINK", 
                             "Sign Out")); //$NON-NLS-1$
        signOutLink.setStyleClass("OraGlobalButtonText");
        signOutLink.setDestination(ctxPath + "/signout.jsp"); //$NON-NLS-1$
        td5.addIndexedChild(signOutLink);
      }    
      
      
      row1.addIndexedChild(td5);
            
      HTMLWebBean td6 = new HTMLWebBean("td"); //$NON-NLS-1$
      td6.setHTMLAttributeValue("valign", "bottom"); //$NON-NLS-1$, //$NON-NLS-2$
      LinkBean helpLink = new LinkBean();

      // The locale may be null. That case passes null to UIUtils.getHelpLocale instead of calling
      // toString on it.
      Locale currentUserLocale = NLSUtils.getCurrentLocale(request);

      helpLink.setText(                           
        NLSUtils.getString(request, 
                           "HELP_LINK", 
                           "Help")); //$NON-NLS-1$
        helpLink.setStyleClass("OraGlobalButtonText");
        // The page is always toc.htm, under the locale folder that UIUtils.getHelpLocale returns.
        helpLink.setOnClick("window.open('" + ctxPath + //$NON-NLS-1$
          "/help/" +UIUtils.getHelpLocale(currentUserLocale==null? null: currentUserLocale.toString())+ //$NON-NLS-1$
          "/htmfiles/E12602_01/toc.htm', " + "'helpwin', 'width=800,height=600,toolbar=yes,location=no,directories=no,status=yes,scrollbars=yes,resizable=yes');return false;");//$NON-NLS-1$
        td6.addIndexedChild(helpLink);
      row1.addIndexedChild(td6);
      
      // The single row becomes the subtable's content, and the subtable is what td receives from
      // this method.
      subtable.addIndexedChild(row1);
      td.addIndexedChild(subtable);  
    }
	

	/**
	 * Supplies a fresh, empty GlobalHeaderBean as the page header and delegates to the
	 * seven-argument createHeader, so all session and guest handling happens there.
	 */
	public static void createHeader(HttpServletRequest request, 
									BodyBean body, 
									String contextPath,
									XDOPrincipal user,
									String requestURL,
									int selectedIndex)
	{	
		GlobalHeaderBean header = new GlobalHeaderBean();		
		RootRenderer.createHeader(request, body, header, contextPath, user, requestURL, selectedIndex);    		
    }
    
	/**
	 * The same name serves as the request parameter and as the session attribute key.
	 */
	public static String PARAM_HIDE_HEADER = "syndicate";
	/**
	 * The syndicate value that hides the header and is remembered in the session.
	 */
	public static String WORKSPACE_FLAG = "workspace";

	/**
	 * Full header. It first resolves the syndicate flag, then builds a PageHeaderLayoutBean with a
	 * branding table, a global button bar, a help page chosen from requestURL, and tabs for
	 * signed-in users. Finally it appends a noscript notice, the hidden show-arrow div and the
	 * xdoControlPane div holding the page to body. header fills the page-header slot, so callers
	 * can supply their own content there. When the header is suppressed, nothing at all is added
	 * to body, not even the noscript notice.
	 */
	public static void createHeader(HttpServletRequest request, 
									BodyBean body, 
									GlobalHeaderBean header, 
									String contextPath,
									XDOPrincipal user,
									String requestURL,
									int selectedIndex)
	{
		// getSession() creates a session when none exists, so even anonymous requests get one
		// here.
		HttpSession session = request.getSession();		
		String headerFlag = request.getParameter(PARAM_HIDE_HEADER);
		// syndicate=workspace hides the header for this request and for later ones in the same
		// session.
		if (WORKSPACE_FLAG.equals(headerFlag))
		{
			session.setAttribute(PARAM_HIDE_HEADER, WORKSPACE_FLAG);
			return;
		}
		else if ("false".equalsIgnoreCase(headerFlag))
		{
			// syndicate=false, in any letter case, clears the remembered flag and draws the
			// header.
			session.removeAttribute(PARAM_HIDE_HEADER);
		}
		else
		{
			// With no syndicate value or any other one, the header is hidden only if an earlier
			// request set the flag. For example, a request with syndicate=workspace and then one
			// without the parameter both get no header, and a third with syndicate=FALSE gets it
			// back.
			if (WORKSPACE_FLAG.equals(session.getAttribute(PARAM_HIDE_HEADER)))
				return;
		}

	    PageHeaderLayoutBean page = new PageHeaderLayoutBean();

	    SpacerBean space8 = new SpacerBean();
	    space8.setWidth(8);
	    space8.setHeight(1);

	    TableLayoutBean productBranding = new TableLayoutBean();
	      
	    RowLayoutBean row = new RowLayoutBean();
	    row.setVAlign("top");
	            
	    // cell0 holds the hide arrow and is added to the row before the logo and name cells.
	    CellFormatBean cell0 = new CellFormatBean();
	    cell0.setHAlign("start");
	    cell0.setVAlign("top");
	    
	    HTMLWebBean hideLink = new HTMLWebBean("a");
		hideLink.setHTMLAttributeValue("href", "#");
		hideLink.setHTMLAttributeValue("onClick", "HideControlPane('xdoControlPane','showLink');");

		HTMLWebBean hideImage = new HTMLWebBean("img");
		hideImage.setHTMLAttributeValue("src", contextPath+"/xdo/images/hidearrow.gif");
		hideImage.setHTMLAttributeValue("border", "0");
		hideImage.setHTMLAttributeValue("alt", NLSUtils.getString(request, "TIP_HIDE_CONTROL_PANE", "Hide Control Pane"));

		hideLink.addIndexedChild(hideImage);

		cell0.addIndexedChild(hideLink);
	      
	    CellFormatBean cell1 = new CellFormatBean();
	    cell1.setVAlign("middle");
	    
	    CellFormatBean cell2 = new CellFormatBean();
	    cell2.setVAlign("top");
	      
	    ImageBean i = new ImageBean();

		i.setSource(contextPath + m_logo);
			 
		 // Only when selectedIndex is 2 does the logo get a tooltip: a fixed version label plus,
		 // when BuildInfo has one, the build number. For example, build 123 appends " (Build
		 // 123)", and a null build number appends nothing.
		 if (2 == selectedIndex)
	      {
	        String version = "Oracle BI Publisher 10.1.3.4.0";
	      	// request.getSession() returns the session already obtained above.
	      	String buildno = BuildInfo.getBuildInfo(request.getSession().getServletContext()).getBuildNumber();

			 version += buildno==null?"":" (Build "+buildno+")";

			i.setShortDesc(version);
	      }

	    cell1.addIndexedChild(i);
	    cell1.addIndexedChild(space8);
	    
	    StyledTextBean t = new StyledTextBean();
	    t.setStyleClass("p_OraProductBrandingCompactText");
	    t.setText(
	    		  NLSUtils.getString(request,
	    		  			 		"XML_PUBLISHER_PRODUCT_NAME",
	    				         "BI Publisher Enterprise")); //$NON-NLS-1$
	    cell2.addIndexedChild(t);
	    cell2.setWrappingDisabled(true);
	    
	    row.addIndexedChild(cell0);
	    row.addIndexedChild(cell1);
	    row.addIndexedChild(cell2);            
	    
	    productBranding.addRowLayout(row);
	    productBranding.setBorderWidth(0);
	    productBranding.setCellPadding(0);
	    
	    // The bar receives the same links as addLinks, in the same order, as children of one bar
	    // instead of table cells.
	    GlobalButtonBarBean gButtonBar = new GlobalButtonBarBean();
	    
	    gButtonBar.addIndexedChild(space8);

	    // Computed after the session check, so suppressed headers never read user.
	    boolean isGuest = (user == null || user.hasRole("XMLP_GUEST")); //$NON-NLS-1$

	    if (!isGuest)
	    {
	      StyledTextBean username = new StyledTextBean();
	      username.setText(                           
	        NLSUtils.getString(request,
	                        "WELCOME_USER_MESSAGE", 
	                           "Welcome, {0}", 
	                           new String[]{user.getName()})); //$NON-NLS-1$
	      username.setStyleClass("OraGlobalHeaderSeparator");
	      gButtonBar.addIndexedChild(username);      
	    }

		//Add BIPS link if needed
		String bipsLink = null;
		// null or "" leaves the link out; when present it is built even for guests but not
		// rendered.
		if ((bipsLink = UIUtils.getBIPSLink()) != null && bipsLink.length() > 0)
		{
			LinkBean productLink = new LinkBean();
			productLink.setText(NLSUtils.getString(request, 
												  "BI_PRESENTATION_SERVER",
												  "Dashboards")); //$NON-NLS-1$
			productLink.setStyleClass("OraGlobalButtonText");
			productLink.setOnClick("window.location.href='" + bipsLink + "';return false;"); //$NON-NLS-1$ //$NON-NLS-2$
			productLink.setRendered(!isGuest);     
			gButtonBar.addIndexedChild(productLink);      
		}           

			
	    LinkBean prefLink = new LinkBean();
	    prefLink.setText(                           
			NLSUtils.getString(request, 
								"PREFERENCES_LINK",
								"Preferences")); //$NON-NLS-1$
	    prefLink.setStyleClass("OraGlobalButtonText");
	    prefLink.setOnClick("prefwin=window.open('" + contextPath + //$NON-NLS-1$
	        "/preference.jsp', 'prefwin', 'width=640,height=400,toolbar=no,location=no,directories=no,status=yes,scrollbars=yes,resizable=yes');prefwin.focus();return false;");//$NON-NLS-1$
	    prefLink.setTargetFrame("_parent"); //$NON-NLS-1$
	    prefLink.setRendered(!isGuest);     
	    gButtonBar.addIndexedChild(prefLink);      

	    //Check if Smart Space is enabled
	    String smartSpaceServer = GlobalContext.getProperty("SMTSP_SERVER");  //$NON-NLS-1$
	    String smartSpacePort   = GlobalContext.getProperty("SMTSP_PORT");    //$NON-NLS-1$
	    boolean isSmartSpaceEnabled = (smartSpaceServer!=null && smartSpacePort!=null);
	    
	    // Only add Smart space Link if smartSpace is enabled.
	    if (isSmartSpaceEnabled)
	    {
	      LinkBean smtspLink = new LinkBean();
	      smtspLink.setText(                           
	        NLSUtils.getString(request, 
							   "SMARTSPACE_LINK",
							   "Oracle Smart Space")); //$NON-NLS-1$
	      smtspLink.setStyleClass("OraGlobalButtonText");
		  smtspLink.setOnClick("smtspwin=window.open('http://" + smartSpaceServer + ":" +smartSpacePort+ //$NON-NLS-1$
			  "/SmartSpace/start.html', 'smtspwin', 'width=800,height=600,toolbar=yes,location=no,directories=no,status=yes,scrollbars=yes,resizable=yes');smtspwin.focus();return false;");//$NON-NLS-1$
		  smtspLink.setTargetFrame("_parent"); //$NON-NLS-1$
	      smtspLink.setRendered(!isGuest);     
	      gButtonBar.addIndexedChild(smtspLink);      
	    }

	    if (isGuest)
		{
			LinkBean signInLink = new LinkBean();
			signInLink.setText(                           
				NLSUtils.getString(request,
								   "SIGNIN_LINK",  
								  "Sign In")); //$NON-NLS-1$
		    
			signInLink.setStyleClass("OraGlobalButtonText");
			signInLink.setDestination(contextPath + "/login.jsp"); //$NON-NLS-1$
		  	gButtonBar.addIndexedChild(signInLink);      
		}
		else
		{
			LinkBean signOutLink = new LinkBean();
			signOutLink.setText(                           
							NLSUtils.getString(request, 
											   "SIGNOUT_LINK",
											   "Sign Out")); //$NON-NLS-1$
		    
		    signOutLink.setStyleClass("OraGlobalButtonText");
		    signOutLink.setDestination(contextPath + "/signout.jsp"); //$NON-NLS-1$
		  	gButtonBar.addIndexedChild(signOutLink);
	  	}

		//
		// Mapping a page to the appropriate help topic
		//
		String helpPageName = "toc.htm"; //$NON-NLS-1$

		// The tests run in order and the first match wins. "/reportjob" and "/reporthistory" do
		// not end with "/report", so the later "/report" test never takes them.
		if (requestURL.endsWith("/newschedule")) //$NON-NLS-1$
		{
			helpPageName = "T421739T421742.htm";
		}
		else if (requestURL.endsWith("/myjob") || requestURL.endsWith("/reportjob")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			helpPageName = "T421739T514299.htm";
		}
		else if (requestURL.endsWith("/myhistory") || requestURL.endsWith("/reporthistory")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			helpPageName = "T421739T514300.htm";
		}
		else if (requestURL.endsWith("/report")) //$NON-NLS-1$
		{
			// f must be longer than one character to pick the first page. For example, f="/Sales"
			// picks it, f="/" with e="1" picks the anchored page, and neither f nor e picks the
			// last page.
			String f = request.getParameter("f"); //$NON-NLS-1$
			
			if ((f != null) && (f.length() > 1))
			{
				helpPageName = "T421739T514305.htm";
			}
			else
			{
				String e = request.getParameter("e"); //$NON-NLS-1$
				
				if ((e != null) && (e.length()>0))
				{
					helpPageName = "T421739T423025.htm#5013654";
				}
				else
				{
					helpPageName = "T421739T514298.htm";
				}
			}
		}
		else if (requestURL.endsWith("/connectionhome"))  //$NON-NLS-1$
		{
			helpPageName = "T421739T514578.htm";

			// type, compared ignoring case, narrows the page to an anchor for jdbc, jndi or file.
			// Any other type keeps the page without an anchor.
			String type = request.getParameter("type");
			if (type != null)
			{
				if (type.compareToIgnoreCase("jdbc")==0)
				{
					helpPageName = "T421739T514578.htm#add_jdbc";
				}
				else if (type.compareToIgnoreCase("jndi")==0)
				{
					helpPageName = "T421739T514578.htm#add_jndi";
				}
				else if (type.compareToIgnoreCase("file")==0)
				{
					helpPageName = "T421739T514578.htm#add_file";
				}
			}
		}		
		else if (requestURL.endsWith("/admin")) //$NON-NLS-1$
		{
			helpPageName = "T421739T421745.htm";
		}		
		else if (requestURL.endsWith("/adm/security/config")) //$NON-NLS-1$
		{
			helpPageName = "T421739T475591.htm";
		}
		else if (requestURL.endsWith("/adm/security/userhome") || requestURL.endsWith("/adm/security/rolehome")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			helpPageName = "T421739T475591.htm#4455931";
		}
		else if (requestURL.endsWith("/adm/security/updatepkcs12")) //$NON-NLS-1$
		{
			helpPageName = "T421739T475591.htm#5013688";
		}
		else if (requestURL.endsWith("/adm/delivery/config")) //$NON-NLS-1$
		{
			helpPageName = "T421739T514581.htm";
		}
		else if (requestURL.endsWith("/adm/delivery/serverhome")) //$NON-NLS-1$
		{
			helpPageName = "T421739T514581.htm";

			// ipp_printer and ipp_fax share one anchor, as do smtp_email and ftp. Unknown types
			// keep the bare page.
			String type = request.getParameter("type");
			if (type != null)
			{
				if (type.compareToIgnoreCase("ipp_printer")==0)
				{
					helpPageName = "T421739T514581.htm#ipp_printer_fax";
				}
				else if (type.compareToIgnoreCase("ipp_fax")==0)
				{
					helpPageName = "T421739T514581.htm#ipp_printer_fax";
				}				
				else if (type.compareToIgnoreCase("smtp_email")==0)
				{
					helpPageName = "T421739T514581.htm#emailftp";
				}
				else if (type.compareToIgnoreCase("webdav")==0)
				{
					helpPageName = "T421739T514581.htm#webdav";
				}
				else if (type.compareToIgnoreCase("ftp")==0)
				{
					helpPageName = "T421739T514581.htm#emailftp";
				}
				
			}
		}
		else if (requestURL.endsWith("/adm/delivery/cupsserverhome")) //$NON-NLS-1$
		{
			helpPageName = "T421739T514581.htm#cups";
		}		
		else if (requestURL.endsWith("/adm/config/repository")) //$NON-NLS-1$
		{
			helpPageName = "T421739T514580.htm#4512934";
		}		
		else if (requestURL.endsWith("/adm/config/serverconfig")) //$NON-NLS-1$
		{
			helpPageName = "T421739T514580.htm#setting_general";
		}
		else if (requestURL.endsWith("/adm/config/schedulerconfig")) //$NON-NLS-1$
		{
			helpPageName = "T421739T514580.htm#T479788";
		}
		else if (requestURL.endsWith("/adm/integration/updatews")) //$NON-NLS-1$
		{
			helpPageName = "T421739T514579.htm";
			
			// Only saw and disco, ignoring case, add an anchor. Other types keep the plain page.
			String type = request.getParameter("type");
			if (type != null)
			{
				if (type.compareToIgnoreCase("saw")==0)
				{
					helpPageName = "T421739T514579.htm#4529522";
				}
				else if (type.compareToIgnoreCase("disco")==0)
				{
					helpPageName = "T421739T514579.htm#5022396";
				}
			}
			
		}
		else if (requestURL.endsWith("/xdocfg")) //$NON-NLS-1$
		{
			// Also matches the Configure link's /servlet/adm/config/xdocfg built in
			// buildReportBreadCrumb.
			helpPageName = "T421739T514582.htm";
		}
		else if (requestURL.endsWith("/fonthome")) //$NON-NLS-1$
		{
			helpPageName = "T421739T514582.htm#fontmaps";
		}				
		// Add Help link
		LinkBean helpLink = new LinkBean();

		Locale currentUserLocale = NLSUtils.getCurrentLocale(request);

		helpLink.setText(NLSUtils.getString(request, "HELP_LINK", 
		    								"Help")); //$NON-NLS-1$
		helpLink.setStyleClass("OraGlobalButtonText");
		// Same window name and size as the help link in addLinks, but the page is the one chosen
		// above; for example, a URL ending in /admin opens the admin page instead of toc.htm.
		helpLink.setOnClick("window.open('" + contextPath + //$NON-NLS-1$
		  "/help/" +UIUtils.getHelpLocale(currentUserLocale==null? null: currentUserLocale.toString())+ //$NON-NLS-1$
		  "/htmfiles/E12602_01/" + helpPageName + "', " + "'helpwin', 'width=800,height=600,toolbar=yes,location=no,directories=no,status=yes,scrollbars=yes,resizable=yes');return false;");//$NON-NLS-1$
		gButtonBar.addIndexedChild(helpLink);      


		page.setGlobalButtons(gButtonBar);    
		// Corporate branding here, unlike the product-branding slot used by the three-argument
		// createHeader.
		page.setCorporateBranding(productBranding);
	    
		// Guests get no tab bar at all.
		if (!isGuest)
		{
			TabBarBean tab = new TabBarBean();

			tab.addLink(NLSUtils.getString(request, "REPORTS_TAB", "Reports"), //$NON-NLS-1$
			    		contextPath + "/servlet/report"); //$NON-NLS-1$
			// Built as a LinkBean so it can be disabled when no scheduler is configured, while the
			// tab itself stays visible.
			LinkBean lnk = new LinkBean(NLSUtils.getString(request, "SCHEDULES_TAB", "Schedules"), //$NON-NLS-1$
				           contextPath + "/servlet/myhistory"); //$NON-NLS-1$

			if(!SchedulerServlet.isSchedulerConfigured())
			{
				lnk.setDisabled( true );
			}
			tab.addLink(lnk);
			
			// The Admin tab exists only for XMLP_ADMIN users. Other users have two tabs, so index
			// 2 selects nothing for them.
			if ((user != null) && (user.hasRole("XMLP_ADMIN")))
			{
				tab.addLink(NLSUtils.getString(request, "ADMIN_TAB", "Admin"), //$NON-NLS-1$
		         contextPath + "/servlet/admin"); //$NON-NLS-1$
			}
			// Indexes count tabs in the order added: 0 Reports, 1 Schedules, 2 Admin.
			tab.setSelectedIndex(selectedIndex);
			page.setTabs(tab);
		}	      
	    
		// The caller's bean fills the page-header slot; the six-argument overload passes an empty
		// one.
		page.setPageHeader(header);
		
		StackLayoutBean stack = new StackLayoutBean();
		stack.addIndexedChild(page);

		// No script support.
		HTMLWebBean noscript = new HTMLWebBean("NOSCRIPT"); //$NON-NLS-1$
		noscript.addIndexedChild(NLSUtils.getString(request, 
												"EDITOR_LABEL_JS_SUPPORT", //$NON-NLS-1$
												"You must run this product with JavaScript enabled."));   //$NON-NLS-1$
		// From here the notice, show arrow and pane container match createHeaderNew, with the same
		// element ids, so one set of script functions serves both layouts.
		body.addIndexedChild(noscript);

		HTMLWebBean hideshowContainer = new HTMLWebBean("div"); //$NON-NLS-1$
		hideshowContainer.setHTMLAttributeValue("id", "xdoControlPane"); //$NON-NLS-1$ //$NON-NLS-2$
		hideshowContainer.addIndexedChild(stack);

		HTMLWebBean showLink = new HTMLWebBean("a"); //$NON-NLS-1$
		showLink.setHTMLAttributeValue("href", "#"); //$NON-NLS-1$ //$NON-NLS-2$
		showLink.setHTMLAttributeValue("onClick", "ShowControlPane(\"xdoControlPane\",\"showLink\");"); //$NON-NLS-1$,//$NON-NLS-2$
		HTMLWebBean showImage = new HTMLWebBean("img"); //$NON-NLS-1$
		showImage.setHTMLAttributeValue("src", contextPath+"/xdo/images/showarrow.gif"); //$NON-NLS-1$, //$NON-NLS-2$
		showImage.setHTMLAttributeValue("border", "0"); //$NON-NLS-1$, //$NON-NLS-2$
		showImage.setHTMLAttributeValue("alt", NLSUtils.getString(request, "TIP_SHOW_CONTROL_PANE", "Show Control Pane"));
		showLink.addIndexedChild(showImage);

		HTMLWebBean showLinkDiv = new HTMLWebBean("div");
		showLinkDiv.setHTMLAttributeValue("id", "showLink");
		showLinkDiv.setHTMLAttributeValue("style", "display:none;padding-left:8pt;padding-top:8pt;");
		showLinkDiv.addIndexedChild(showLink);

		body.addIndexedChild(showLinkDiv);      
		body.addIndexedChild(hideshowContainer);
	}      

   /**
     * Builds the breadcrumb for the report at currentPath together with its
     * View, Schedule, History, Edit and Configure links.
     * A direction of 2 lays the breadcrumb out right-to-left.
     */

    public static void buildReportBreadCrumb(HttpServletRequest req,
                                             BaseWebBean page,
                                             String currentPath,
                                             String ctxPath,
                                             XDOPrincipal user,
                                             int disabledLink,
                                             int direction)
    {
    // Metadata is looked up by the raw path before any encoding. When it is null the View link is
    // left out, but the other links still appear.
    ReportMetaData mdata = MetaDataStore.getReportMetaData(currentPath);   
      // m_space5 and m_space10 are single bean instances, each added at many positions in the
      // breadcrumb and the links cell.
      SpacerBean m_space5 = new SpacerBean();

      m_space5.setWidth(5);
      m_space5.setHeight(1);

      SpacerBean m_space10 = new SpacerBean();

      m_space10.setWidth(10);
      m_space10.setHeight(1);
      
      HTMLWebBean breadCrumb = new HTMLWebBean("span"); //$NON-NLS-1$
      breadCrumb.setHTMLAttributeValue("class", "OraBreadCrumbs"); //$NON-NLS-1$ //$NON-NLS-2$
      // The root path shows plain Home text with no link.
      if (currentPath.equals("/"))  //$NON-NLS-1$
      {
        StyledTextBean home = new StyledTextBean();
        home.setText(
          NLSUtils.getString(req,
                            "HOME_PAGE_LINK", 
                "Home")); //$NON-NLS-1$
        breadCrumb.addIndexedChild(home);
      }
      // Adding a breadcrumb item for each folder of the path
      else if (!currentPath.startsWith("/~")) //$NON-NLS-1$
      {
        // Paths starting with "/~" get an empty span. Others are split on "/". The first element
        // is empty because of the leading slash, and split drops trailing empty strings. The last
        // element is never shown, and the one before it becomes the unlinked title. For example,
        // "/A/B/C" gives ["", "A", "B", "C"]: A becomes a folder link to /A, B is plain text, and
        // C is not shown.
        String[] names = currentPath.split("/"); //$NON-NLS-1$
        // link builds up the path prefix, so each folder link carries every folder above it plus
        // itself: /A, then /A/B.
        StringBuffer link = new StringBuffer(300);
        // RTL
        if (direction == 2)
        {
          // Each item is inserted at index 0, which reverses the order. For "/A/B/C" the loop
          // leaves B, space, <, space, A. The arrow and Home appended after the loop then make it
          // read B < A < Home.
          for (int i = 0; i < names.length-1 ; i++)
          {
            if (names[i] != null && names[i].length() > 0)
            {
              link.append("/").append(names[i]); //$NON-NLS-1$
              // names.length-2 is the last index the loop reaches, so that element becomes the
              // title.
              if (i==names.length-2)
              {
                StyledTextBean  reportTitle = new StyledTextBean();
                reportTitle.setText(names[i]);
                reportTitle.setStyleClass("OraBreadCrumbs"); //$NON-NLS-1$

                breadCrumb.addIndexedChild(0,reportTitle); 
              }
              else
              {
              FormattedTextBean folder = new FormattedTextBean();  
                folder.setText(folderLink(ctxPath, link.toString(), names[i]));
                breadCrumb.addIndexedChild(0,folder);
                StyledTextBean arrow = new StyledTextBean();
                arrow.setText("<"); //$NON-NLS-1$
                breadCrumb.addIndexedChild(0,m_space5);
                breadCrumb.addIndexedChild(0,arrow);
                breadCrumb.addIndexedChild(0,m_space5);
              }
            }
          }
          StyledTextBean arrow = new StyledTextBean();
          arrow.setText("<"); //$NON-NLS-1$
          breadCrumb.addIndexedChild(m_space5);
          breadCrumb.addIndexedChild(arrow);
          breadCrumb.addIndexedChild(m_space5);
          FormattedTextBean bean = new FormattedTextBean();
          bean.setText(    
                        "<a class=\"OraBreadCrumbs\" href='" +  //$NON-NLS-1$
                                   ctxPath+"/servlet/report" + //$NON-NLS-1$
                                   "?f="+"'>" +  //$NON-NLS-1$ //$NON-NLS-2$
                NLSUtils.getString(req,
                                  "HOME_PAGE_LINK", 
                     "Home")+"</a>");  //$NON-NLS-1$
          breadCrumb.addIndexedChild(bean);
        }
        //LTR
        else
        {
          // Home is always a link here, to the report servlet with an empty f, followed by an
          // arrow before the first folder.
          FormattedTextBean bean = new FormattedTextBean();
          bean.setText(    
                        "<a class=\"OraBreadCrumbs\" href='" +  //$NON-NLS-1$
                                   ctxPath+"/servlet/report" + //$NON-NLS-1$
                                   "?f="+"'>" +  //$NON-NLS-1$ //$NON-NLS-2$
                NLSUtils.getString(req,
                                   "HOME_PAGE_LINK", 
                                   "Home")+"</a>");  //$NON-NLS-1$ //$NON-NLS-2$
          breadCrumb.addIndexedChild(bean);
          StyledTextBean arrow = new StyledTextBean();
          arrow.setText(">"); //$NON-NLS-1$
          breadCrumb.addIndexedChild(m_space5);
          breadCrumb.addIndexedChild(arrow);
          breadCrumb.addIndexedChild(m_space5);

          for (int i = 0; i < names.length-1 ; i++)
          {
            if (names[i] != null && names[i].length() > 0)
            {
              link.append("/").append(names[i]); //$NON-NLS-1$
              // The same title rule as in the right-to-left branch, so both layouts show the same
              // items.
              if (i==names.length-2)
              {
                StyledTextBean  reportTitle = new StyledTextBean();
                reportTitle.setText(names[i]);
                reportTitle.setStyleClass("OraBreadCrumbs"); //$NON-NLS-1$
                breadCrumb.addIndexedChild(reportTitle);
              }
              else
              {
                FormattedTextBean test = new FormattedTextBean();
                test.setText(folderLink(ctxPath, link.toString(), names[i]));
                breadCrumb.addIndexedChild(test);
                StyledTextBean t = new StyledTextBean();
                t.setText(">"); //$NON-NLS-1$
                breadCrumb.addIndexedChild(m_space5);
                breadCrumb.addIndexedChild(t);
                breadCrumb.addIndexedChild(m_space5);
              }
            }
          }
        }
      }
      // If encoding fails, the raw path stays in use for every link below. Every Java platform
      // must support UTF-8, so the catch is not expected to run.
      // View, History and Edit take it encoded twice: the report servlet and the report view
      // decode it once more
      String encodedPath = currentPath;
      String encodedTwice = currentPath;
      try
      {
        // Both steps share one try. If the first throws, both variables keep the raw path. If only
        // the second throws, encodedPath is encoded once and encodedTwice stays raw.
        encodedPath = UIUtils.encode(currentPath, "UTF-8"); //$NON-NLS-1$
        encodedTwice = UIUtils.encode(encodedPath, "UTF-8"); //$NON-NLS-1$
      }
      catch (UnsupportedEncodingException e)
      {
        Logger.log(e, 4);
      }

      // The breadcrumb and the action links share one full-width row: cell1 holds the breadcrumb
      // span and cell2 holds the links.
      HTMLWebBean tf = new HTMLWebBean("table"); //$NON-NLS-1$
      tf.setHTMLAttributeValue("border", "0"); //$NON-NLS-1$, //$NON-NLS-2$
      tf.setHTMLAttributeValue("cellSpacing", "0"); //$NON-NLS-1$, //$NON-NLS-2$
      tf.setHTMLAttributeValue("cellPadding", "0"); //$NON-NLS-1$, //$NON-NLS-2$
      tf.setHTMLAttributeValue("width", "100%"); //$NON-NLS-1$, //$NON-NLS-2$
      tf.setHTMLAttributeValue("style", "background-color:#EAEFF5"); //$NON-NLS-1$,
      HTMLWebBean row = new HTMLWebBean("tr"); //$NON-NLS-1$
      row.setHTMLAttributeValue("valign", "top"); //$NON-NLS-1$, //$NON-NLS-2$
      HTMLWebBean cell1 = new HTMLWebBean("td"); //$NON-NLS-1$
      cell1.addIndexedChild(breadCrumb);
      cell1.setHTMLAttributeValue("valign","TOP"); //$NON-NLS-1$ //$NON-NLS-2$
      HTMLWebBean cell2 = new HTMLWebBean("td"); //$NON-NLS-1$
      cell2.setHTMLAttributeValue("valign","TOP"); //$NON-NLS-1$ //$NON-NLS-2$
      //If the report is online add the view link
      if (mdata != null && mdata.online) {
      	if (disabledLink == 0) {
        StyledTextBean viewLink = new StyledTextBean();
	      viewLink.setText(
	        NLSUtils.getString(req,
	                          "VIEW_REPORT", 
	               "View")); //$NON-NLS-1$
	      viewLink.setStyleClass("OraFieldText");
	      cell2.addIndexedChild(viewLink);
	      cell2.addIndexedChild(m_space10);
      	} else {
      	  LinkBean viewLink = new LinkBean();
	      viewLink.setText(
	        NLSUtils.getString(req,
	                          "VIEW_REPORT", 
	               "View")); //$NON-NLS-1$
	      viewLink.setStyleClass("OraLinkText");
	      // View goes straight to the context path plus the twice-encoded report path, without a
	      // servlet query.
	      viewLink.setDestination(ctxPath + encodedTwice);
	      cell2.addIndexedChild(viewLink);
	      cell2.addIndexedChild(m_space10);      		
      	} 
      } 
      // hasRole is called on user directly, so this method needs a non-null principal.
      if (user.hasRole("XMLP_SCHEDULER")) { //$NON-NLS-1$
        // Schedule, and History below, also fall back to plain text whenever no scheduler is
        // configured, whatever disabledLink is.
        if (disabledLink == 1 || !SchedulerServlet.isSchedulerConfigured())
        {
          StyledTextBean scheduleLink = new StyledTextBean();
          scheduleLink.setText(
              NLSUtils.getString(req,
                                "SCHEDULE", 
                     "Schedule")); //$NON-NLS-1$
          scheduleLink.setStyleClass("OraFieldText");
          cell2.addIndexedChild(scheduleLink);
          cell2.addIndexedChild(m_space10);
        }
        else
        {
          LinkBean scheduleLink = new LinkBean();
          scheduleLink.setText(
            NLSUtils.getString(req,
                              "SCHEDULE",  
                  "Schedule")); //$NON-NLS-1$
          scheduleLink.setStyleClass("OraLinkText");
          // Schedule passes the once-encoded path as report_url.
          scheduleLink.setDestination(ctxPath + "/servlet/scheduler?mode=monitor&report_url="+encodedPath); //$NON-NLS-1$
          cell2.addIndexedChild(scheduleLink);
          cell2.addIndexedChild(m_space10);
        }
          
        if (disabledLink == 2 || !SchedulerServlet.isSchedulerConfigured())
        {
          StyledTextBean historyLink = new StyledTextBean();
          historyLink.setText(
            NLSUtils.getString(req,"REPORT_HISTORY", 
                             "History")); //$NON-NLS-1$
          historyLink.setStyleClass("OraFieldText");
          cell2.addIndexedChild(historyLink);
          cell2.addIndexedChild(m_space10);
        }
        else
        {                                                 
          LinkBean historyLink = new LinkBean();
          historyLink.setText(
            NLSUtils.getString(req,"REPORT_HISTORY",                                                     
                             "History")); //$NON-NLS-1$
          historyLink.setStyleClass("OraLinkText");
          // History passes h=1 and the twice-encoded path in r.
          historyLink.setDestination(ctxPath + "/servlet/report" + //$NON-NLS-1$
                               "?h=1&" + "r=" + //$NON-NLS-1$ //$NON-NLS-2$
                               encodedTwice);
          cell2.addIndexedChild(historyLink);
          cell2.addIndexedChild(m_space10);
        }
      }
      // Developers get Edit (e=1 with the twice-encoded r) and Configure (the once-encoded path)
      // as links in every case.
      if (user.hasRole("XMLP_DEVELOPER")) { //$NON-NLS-1$
        LinkBean editLink = new LinkBean();
        editLink.setText(
          NLSUtils.getString(req,
                             "EDIT_REPORT", 
                 "Edit")); //$NON-NLS-1$
        editLink.setStyleClass("OraLinkText");
        editLink.setDestination(ctxPath + "/servlet/report" + //$NON-NLS-1$
                                       "?e=1&" + "r="+encodedTwice);  //$NON-NLS-1$ //$NON-NLS-2$
        cell2.addIndexedChild(editLink);
        cell2.addIndexedChild(m_space10);
        LinkBean configLink = new LinkBean();
        configLink.setText(
          NLSUtils.getString(req,
                             "EDIT_CONFIGURATION", 
                 "Configure")); //$NON-NLS-1$
        configLink.setStyleClass("OraLinkText");
        configLink.setDestination(ctxPath + "/servlet/adm/config/xdocfg" + //$NON-NLS-1$
                                       "?path="+encodedPath); //$NON-NLS-1$
        cell2.addIndexedChild(configLink);
        cell2.addIndexedChild(m_space10);
      }

       // RTL
       if (direction == 2)
      {
        // Direction 2 puts the breadcrumb on the right and the links on the left. Any other value
        // uses the left-to-right placement.
        cell1.setHTMLAttributeValue("align", "right"); //$NON-NLS-1$, //$NON-NLS-2$
        cell2.setHTMLAttributeValue("align", "left"); //$NON-NLS-1$, //$NON-NLS-2$
      }
      else
      {
        cell1.setHTMLAttributeValue("align", "left"); //$NON-NLS-1$, //$NON-NLS-2$
        cell2.setHTMLAttributeValue("align", "right"); //$NON-NLS-1$, //$NON-NLS-2$
      }
      row.addIndexedChild(cell1);
      row.addIndexedChild(cell2);
      tf.addIndexedChild(row);
      // The table is appended to page after whatever page already holds.
      page.addIndexedChild(tf);
    }

    /**
     * The breadcrumb's link to a folder. FormattedTextBean text is emitted as markup, so the folder
     * name passes through escapeHtml. The path is URL-encoded once (the report view takes f as the
     * container decoded it), which leaves no quote to end the single-quoted href.
     */
    private static String folderLink(String ctxPath, String path, String name)
    {
      String f = path;
      try
      {
        // If encoding throws, f keeps the raw path.
        f = UIUtils.encode(path, "UTF-8"); //$NON-NLS-1$
      }
      catch (UnsupportedEncodingException e)
      {
        Logger.log(e, Logger.EXCEPTION);
      }
      return "<a class='OraBreadCrumbs' href='" + ctxPath + "/servlet/report?f=" + f + "'>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        + escapeHtml(name) + "</a>"; //$NON-NLS-1$
    }

    /**
     * Replaces & < > " and ' with entities and leaves every other character as is. For example,
     * "R&D's" becomes "R&amp;D&#39;s". null gives null. The extra 16 is only the starting
     * capacity, and the buffer grows as needed.
     */
    private static String escapeHtml(String s)
    {
      if (s == null)
        return null;
      StringBuffer sb = new StringBuffer(s.length() + 16);
      // Works one char at a time, so surrogate pairs pass through unchanged as two chars.
      for (int i = 0; i < s.length(); i++)
      {
        char c = s.charAt(i);
        switch (c)
        {
          case '&': sb.append("&amp;"); break; //$NON-NLS-1$
          case '<': sb.append("&lt;"); break; //$NON-NLS-1$
          case '>': sb.append("&gt;"); break; //$NON-NLS-1$
          case '"': sb.append("&quot;"); break; //$NON-NLS-1$
          case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
          default: sb.append(c);
        }
      }
      return sb.toString();
    }
}
