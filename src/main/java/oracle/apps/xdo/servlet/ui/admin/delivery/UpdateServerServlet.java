/*
 * Serves the admin page that creates or edits one delivery server and saves its settings. doGet
 * and doPost first check admin access, then either render the form or, when the Apply button was
 * pressed, process the submit. render gathers field values, either from the stored server in
 * update mode or from the values a failed submit left in the session, and renderBody builds the
 * form, hiding fields the server type does not use. handleSubmit holds the delivery config file
 * lock while it rebuilds the server's properties from the request, writes them and reloads the
 * delivery configuration, then redirects to the server list; on failure it stores a message and
 * the entered values in the session and redirects back to this page.
 */
package oracle.apps.xdo.servlet.ui.admin.delivery;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.delivery.DeliveryConfigReader;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.admin.AdminException;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.form.OptionBean;
import oracle.cabo.ui.beans.form.SubmitButtonBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.LabeledFieldLayoutBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.message.MessageChoiceBean;
import oracle.cabo.ui.beans.message.MessageTextInputBean;
import oracle.cabo.ui.beans.nav.ButtonBean;

/**
 * Servlet for creating or updating a delivery server.
 */
public class UpdateServerServlet extends HttpServlet {

	/**
	 * Request parameter names for the page mode, server type and server name; the form echoes mode
	 * and type back as hidden values, so a submit sees the same ones as the page that was shown.
	 */
	private static final String MODE = "mode";
	private static final String TYPE = "type";
	private static final String NAME = "name";
	
	/**
	 * Values of the mode parameter; any other value gets neither a page title nor the read-only
	 * name field in renderBody.
	 */
	private static final String CREATE_MODE = "CREATE";
	private static final String UPDATE_MODE = "UPDATE";
	
	/**
	 * Form field names, used both when building the beans in renderBody and when reading the
	 * submitted parameters in handleSubmit, so a rename must go through these constants to keep
	 * both sides matched.
	 */
	private static final String APPLY_BUTTON 		= "ApplyButton";
	private static final String SERVER_NAME_INPUT 	= "ServerNameField";
	private static final String HOST_INPUT 			= "HostField";
	private static final String PORT_INPUT 			= "PortField";
	private static final String URI_INPUT 			= "URIField";
	private static final String FILTER_INPUT 		= "FilterField";
	
    private static final String USERNAME_INPUT 		= "UsernameField";
    private static final String PASSWORD_INPUT 		= "PasswordField";
    private static final String AUTH_TYPE_CHOICE 	= "AuthTypeField";
    private static final String ENC_TYPE_CHOICE		= "EncTypeField";
	
	private static final String PROXY_HOST_INPUT		= "ProxyHostField";
	private static final String PROXY_PORT_INPUT 		= "ProxyPortField";
    private static final String PROXY_USERNAME_INPUT	= "ProxyUsernameField";
    private static final String PROXY_PASSWORD_INPUT	= "ProxyPasswordField";
    private static final String PROXY_AUTH_TYPE_CHOICE 	= "ProxyAuthTypeField";
	
	/**
	 * Hidden field carrying the name the server had when the form was filled; update-mode submits
	 * use it to look up the stored server.
	 */
	private static final String INIT_SERVER_NAME = "InitServerName";
	private static final String FILTER_LIST = "FilterList";

	/**
	 * Session key for the one-shot table of field values that a failed submit leaves for the next
	 * render, which removes it once read.
	 */
	private static final String EXISTING_VALUES_ATTRIBUTE = "_xdo_delivery_existing_values";
	
    public void doGet(HttpServletRequest request, HttpServletResponse response) 
    	throws ServletException, IOException {
    	// GET and POST are handled alike, so the page and its submit share one entry point.
    	doPost(request, response);
	}

    public void doPost(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException {
		
		// Callers without admin access are sent to deny.jsp before anything is read or written.
		if (!AdminUtils.checkAccess(request)) {
			response.sendRedirect(request.getContextPath()+"/deny.jsp");
			return;
		}
		
		// Only the Apply submit button sends this parameter, so its presence tells a submit from a
		// plain page request.
		if(request.getParameter(APPLY_BUTTON) != null) {
			handleSubmit(request, response);
		}
		else {
			render(request, response);
		}
	}
	/*-----------------------------------------------------------------------------------
	// handleSubmit:
	// this method is responsible for handling the submitted form from the user.  
	// It takes the request and response objects and handles the creation of a new or 
	// updating of an existing server.
	//-----------------------------------------------------------------------------------*/
	private void handleSubmit(HttpServletRequest request, HttpServletResponse response) 
		throws UnsupportedEncodingException, IOException
	{
		// mode, type and INIT_SERVER_NAME come from hidden form values written by renderBody.
		String mode = request.getParameter(MODE);
		String type = request.getParameter(TYPE);
		HttpSession session = request.getSession();
		String initServerName = request.getParameter(INIT_SERVER_NAME);
		
		// Starting point for create mode: a new ServerData with the submitted type and empty
		// properties, which update mode replaces with the stored server. initProps stays empty in
		// create mode, so a masked password there copies nothing.
		ServerData server =  new ServerData(null, type, false, new Properties(), null);
		Properties initProps = new Properties();
		
		try {
			ConfigProvider provider = GlobalContext.getConfigProvider();
			
			// Note: this file lock is freed in the finally block below
			FileLock lock = provider.getLock("/Delivery/xdodelivery.cfg");
			// A null lock means the config file cannot be written; the exception goes straight to
			// the catch block below, and no release is needed because no lock was taken.
			if (lock == null) {
				throw new ResourceNotFoundException("Could not write to configuration file");
			}
			
			// Reading the current server, writing it and reloading the configuration all run under
			// the lock, so the file cannot change between the read and the write through another
			// lock holder.
			try {
				if(UPDATE_MODE.equals(mode)) {
					// initProps keeps the stored properties so a masked password can be copied
					// across after props replaces them below.
					server = DeliveryConfigHandler.getCurrentServer(session, type, 
													request.getContextPath(), initServerName);
					initProps = server.getServerProps();
				}
				else {
					// In create mode the typed name becomes the new server's name; update mode
					// never reads SERVER_NAME_INPUT here and identifies the server by
					// initServerName.
					server.setNewServerName(request.getParameter(SERVER_NAME_INPUT));
				}

				// props starts empty, so the saved server holds only the keys the branches below
				// set for this type, while initProps still holds the old ones.
				Properties props = new Properties();
				server.setServerProps(props);

                //Setup server properties based on type of edit.  Anything not
                //set should be removed
				if(!"ipp_printer".equals(type) 
					&& !"ipp_fax".equals(type)
					&& !"http".equals(type)) {
					// Host and port apply to every type except the IPP printer, IPP fax and HTTP
					// types, which use a URI instead. trim() needs the parameter present; a
					// missing one throws into the catch block. Example: an ftp server ends with
					// only host and port, since it also skips the credential and proxy branches.
					props.setProperty("host", request.getParameter(HOST_INPUT).trim());
					props.setProperty("port", request.getParameter(PORT_INPUT).trim());
				}
				
				if(!"ftp".equals(type)
					&& !"webdav".equals(type)) {
					// Username and password are kept for every type except ftp and webdav.
					props.setProperty("username", request.getParameter(USERNAME_INPUT));
						
                    //if the password field text was changed from the default
					String password = request.getParameter(PASSWORD_INPUT);
                    // The password field has three outcomes: empty leaves no password key, a new
                    // value is stored encrypted when possible, and the six-asterisk mask keeps
                    // what the server had. Because props is new, the remove calls leave it with
                    // neither key.
                    if (password == null || password.length() == 0)
                    {
                        //remove password values if no password is entered
                        props.remove("encrypted-password");
                        props.remove("password");
                    }
                    else if (!("******".equals(password))) 
                    {							       
                        //encrypt
                        String encrypted = SecurityHandler.getHandler().encrypt(password);
						
                        //fall back to the plain password if it could not be encrypted
                        if (encrypted != null) 
                        {
                            // encrypted-password and password are alternative keys; render reads
                            // password first and falls back to encrypted-password.
                            props.setProperty("encrypted-password", encrypted);
                        } 
                        else 
                        {
                            props.setProperty("password", password);
                        }
                    }
                    else
                    {
                        // the mask keeps the stored password
                        if (initProps.getProperty("encrypted-password") != null)
                            props.setProperty("encrypted-password", initProps.getProperty("encrypted-password"));
                        // Both stored keys are copied independently, so whichever form the stored
                        // password had is kept unchanged.
                        if (initProps.getProperty("password") != null)
                            props.setProperty("password", initProps.getProperty("password"));
                    }
				}
					
				// Authentication, encryption and proxy settings apply only to the IPP printer, IPP
				// fax, WebDAV and HTTP types, the same types for which renderBody shows the proxy
				// section.
				if("ipp_printer".equals(type)
					|| "ipp_fax".equals(type)
					|| "webdav".equals(type)
					|| "http".equals(type)) {
					props.setProperty("authType",request.getParameter(AUTH_TYPE_CHOICE));
					props.setProperty("encType", request.getParameter(ENC_TYPE_CHOICE));
					props.setProperty("proxyUsername",request.getParameter(PROXY_USERNAME_INPUT));
						
					// The proxy password follows the same three cases as the password, under the
					// keys encrypted-proxyPassword and proxyPassword.
					String proxyPassword = request.getParameter(PROXY_PASSWORD_INPUT);
                    if (proxyPassword == null || proxyPassword.length() == 0)
                    {
                        //remove password values if no password is entered
                        props.remove("encrypted-proxyPassword");
                        props.remove("proxyPassword");
                    }
                    else if (!("******".equals(proxyPassword))) 
                    {
                        //encrypt
                        String encrypted = SecurityHandler.getHandler().encrypt(proxyPassword);

                        //fall back to the plain password if it could not be encrypted
						if (encrypted != null) 
						{
							props.setProperty("encrypted-proxyPassword", encrypted);
						} 
						else 
						{
							props.setProperty("proxyPassword", proxyPassword);
						}
					}
					else
					{
						// the mask keeps the stored proxy password
						if (initProps.getProperty("encrypted-proxyPassword") != null)
							props.setProperty("encrypted-proxyPassword", initProps.getProperty("encrypted-proxyPassword"));
						if (initProps.getProperty("proxyPassword") != null)
							props.setProperty("proxyPassword", initProps.getProperty("proxyPassword"));
					}

					// Proxy host and port are trimmed, so a field of only spaces is saved as an
					// empty string.
					props.setProperty("proxyHost",request.getParameter(PROXY_HOST_INPUT).trim());
					props.setProperty("proxyPort",request.getParameter(PROXY_PORT_INPUT).trim());
					props.setProperty("proxyAuthType",request.getParameter(PROXY_AUTH_TYPE_CHOICE));
						
					// The URI applies to IPP and HTTP but not WebDAV; the filter only to the two
					// IPP types.
					if("ipp_printer".equals(type) 
						|| "ipp_fax".equals(type)
						|| "http".equals(type)) {
						props.setProperty("uri",request.getParameter(URI_INPUT).trim());
						if(!"http".equals(type)) {	
							String filterType = request.getParameter(FILTER_LIST);
							props.setProperty("filterType",filterType);
							// Custom Filter saves the typed command, PDF to PostScript saves the
							// built-in filter class name, and None saves only filterType with no
							// filter key. The compared strings are the option values set in
							// renderBody, not the translated labels.
							if(filterType.equals("Custom Filter")) {
								props.setProperty("filter",request.getParameter(FILTER_INPUT));
							}
							else if(filterType.equals("PDF to PostScript")) {
								props.setProperty("filter", "oracle.apps.xdo.delivery.filter.PDF2PSFilterImpl");
							}
						}
					}
				}
				// Writes the server in the given mode, then reloads the delivery configuration
				// through DeliveryConfigReader, both while the lock is held.
				DeliveryConfigHandler.writeServer(server, mode);
				DeliveryConfigReader.load(GlobalContext.getConfigProvider().getDeliveryConfig());
			}
			finally {
				// Runs on every path out of the inner try, including a failed write or reload.
				lock.release();
			}
			
			// Success returns to the server list for this type; this redirect is reached only when
			// nothing above threw.
			response.sendRedirect(request.getContextPath()+
						"/servlet/adm/delivery/serverhome?type="+type);
		}
		
		catch(Exception e) {
			// AdminException supplies its text through getMessage(request); any other exception
			// gives its plain message, which may be null. Either way it is left in the session
			// under _xdo_admin_message.
			if(e instanceof AdminException) {
				session.setAttribute("_xdo_admin_message", 
					((AdminException)e).getMessage(request));
			}
			else {
				session.setAttribute("_xdo_admin_message", 
					e.getMessage());
			}
			
			// Remember the values the user entered so that he may correct 
			// them instead of reentering them 
			Hashtable existingValues = new Hashtable();
			
			// The update-mode server name and the password masks are remembered after the loop
			// below. A newly typed password is never carried back after a failure.
			Vector inputFields = new Vector();
			// The list mirrors the fields renderBody shows for this type, so only values the user
			// could have typed are carried back.
			inputFields.add(SERVER_NAME_INPUT);
			if (!"ipp_printer".equals(type)
				&& !"ipp_fax".equals(type)
				&& !"http".equals(type)) 
			{
				inputFields.add(HOST_INPUT);
				inputFields.add(PORT_INPUT);
			}           
			if (!"ftp".equals(type)
				&& !"webdav".equals(type)) 
			{
				inputFields.add(USERNAME_INPUT);
			}           
			if ("ipp_printer".equals(type)
				|| "ipp_fax".equals(type)
				|| "webdav".equals(type)
				|| "http".equals(type)) 
			{
				inputFields.add(AUTH_TYPE_CHOICE);
				inputFields.add(ENC_TYPE_CHOICE);
				inputFields.add(PROXY_USERNAME_INPUT);
				inputFields.add(PROXY_HOST_INPUT);
				inputFields.add(PROXY_PORT_INPUT);
				inputFields.add(PROXY_AUTH_TYPE_CHOICE);
				if (!"webdav".equals(type))
				{
					inputFields.add(URI_INPUT);
				}
				if ("ipp_printer".equals(type)
					|| "ipp_fax".equals(type) ) 
				{
					inputFields.add(FILTER_INPUT);
					inputFields.add(FILTER_LIST);
				}
			}
			
			//Let user re-edit the values if they want to.
			for(Enumeration inputFieldEnum = inputFields.elements(); inputFieldEnum.hasMoreElements(); ) 
			{
				String inputField = (String)inputFieldEnum.nextElement();
				// Only submitted fields are remembered, which also matters because a Hashtable
				// rejects null values; fields left out show as empty on the redisplayed form.
				if (null != request.getParameter(inputField)) 
				{
					existingValues.put(inputField, request.getParameter(inputField));
				}
			}

			// In update mode the name the server was loaded under replaces any submitted name, so
			// the redisplayed form and its hidden INIT_SERVER_NAME still point at the stored
			// server.
			if (UPDATE_MODE.equals(mode) && initServerName != null)
			{
				existingValues.put(SERVER_NAME_INPUT, initServerName);
			}
			// Only the mask is carried back; renderBody shows any non-empty remembered password as
			// the mask, so the next submit keeps the stored password.
			if ("******".equals(request.getParameter(PASSWORD_INPUT)))
			{
				existingValues.put(PASSWORD_INPUT, "******");
			}
			if ("******".equals(request.getParameter(PROXY_PASSWORD_INPUT)))
			{
				existingValues.put(PROXY_PASSWORD_INPUT, "******");
			}

			// Read by the next render call, which removes it.
			session.setAttribute(EXISTING_VALUES_ATTRIBUTE, existingValues);
			String currentPath = null;
			if (CREATE_MODE.equals(mode)) 
			{
				// In create mode the type goes into the query without encoding.
				currentPath = "/servlet/adm/delivery/updateserver?mode=CREATE&type=" + type;        
			} 
			else if (UPDATE_MODE.equals(mode)) 
			{
				// Example: type ipp_printer and name Office Printer give a path ending
				// mode=UPDATE&type=ipp_printer&name=Office+Printer, since URLEncoder turns the
				// space into a plus sign.
				String[] tokens = {
						type
						,URLEncoder.encode(initServerName, "UTF-8")  
				};
							
				//use java.text.MessageFormat to keep format specified in the format
				currentPath = MessageFormat.format("/servlet/adm/delivery/updateserver?mode=UPDATE&type={0}&name={1}", tokens);                            
			}
			// Sends the user back to this form, where render picks up the remembered values.
			response.sendRedirect(request.getContextPath()+currentPath);
		}
	}
	
	/**
	 * Field values come from a table left in the session by a failed submit, used once, or, in
	 * update mode without such a table, from the stored server's properties. In create mode with
	 * no table, existingValues stays null and renderBody shows its defaults.
	 */
	protected void render(HttpServletRequest req, HttpServletResponse res) throws IOException {
		HttpSession session = req.getSession();
		Hashtable existingValues = (Hashtable)session.getAttribute(EXISTING_VALUES_ATTRIBUTE);
		if (existingValues == null) {
			if(UPDATE_MODE.equals(req.getParameter(MODE))) {
				existingValues = new Hashtable();
				String type = req.getParameter(TYPE);
				String name = req.getParameter(NAME);
				// name is the NAME query parameter, as set by the update redirect in handleSubmit.
				ServerData server = DeliveryConfigHandler.getCurrentServer(session, type, 
														req.getContextPath(), name);
				Properties props = server.getServerProps();
				// Stored property keys are mapped back to form field names following the same type
				// rules handleSubmit used to write them.
				existingValues.put(SERVER_NAME_INPUT, name);
					
				if(!"ipp_printer".equals(type) 
					&& !"ipp_fax".equals(type)
					&& !"http".equals(type)) {
					existingValues.put(HOST_INPUT,props.getProperty("host"));
					// Optional properties are added only when present, since a Hashtable cannot
					// store a null value.
					String port = props.getProperty("port");
					if(port != null) {
						existingValues.put(PORT_INPUT,port);
					}
				}
				
				if(!"ftp".equals(type)
					&& !"webdav".equals(type)) {
					String username = props.getProperty("username");
					if(username != null) {
						existingValues.put(USERNAME_INPUT,username);
					}
					
					// The stored password itself goes into the table, plain form preferred over
					// encrypted; renderBody only tests that it is non-empty and displays the mask,
					// never the value.
					String existingPwd = props.getProperty("password");
		            if (existingPwd == null) 
		            {
		                existingPwd = props.getProperty("encrypted-password");
		            }
                    			            
		            if(existingPwd != null && existingPwd.length() > 0) 
		            {
		                existingValues.put(PASSWORD_INPUT, existingPwd);
		            }  								
				}
					
				if("ipp_printer".equals(type)
					|| "ipp_fax".equals(type)
					|| "webdav".equals(type)
					|| "http".equals(type)) {          		
					// Each setting is copied only when stored; missing choices keep renderBody's
					// default selection of none.
					String authType = props.getProperty("authType");
					if(authType != null) {
						existingValues.put(AUTH_TYPE_CHOICE, authType);
					}
					
					String encType =  props.getProperty("encType");
					if(encType != null) {
						existingValues.put(ENC_TYPE_CHOICE,encType);
					}
					
					String proxyUsername = props.getProperty("proxyUsername");
					if(proxyUsername != null) {
						existingValues.put(PROXY_USERNAME_INPUT,proxyUsername);
					}
					
					String proxyHost = props.getProperty("proxyHost");
					if(proxyHost != null) {
						existingValues.put(PROXY_HOST_INPUT,proxyHost);
					}
					
					String proxyPort = props.getProperty("proxyPort");
					if(proxyPort != null) {
						existingValues.put(PROXY_PORT_INPUT,proxyPort);
					}
					
					String proxyAuthtype = props.getProperty("proxyAuthType");
					if(proxyAuthtype != null) {
						existingValues.put(PROXY_AUTH_TYPE_CHOICE,proxyAuthtype);
					}
					
					// Same lookup as the password: proxyPassword first, then
					// encrypted-proxyPassword, and only a non-empty value is kept.
					String existingProxyPwd = props.getProperty("proxyPassword");
		            if (existingProxyPwd == null) 
		            {
		                existingProxyPwd = props.getProperty("encrypted-proxyPassword");
		            }
		                
		            if(existingProxyPwd != null && existingProxyPwd.length() > 0) 
		            {
		                existingValues.put(PROXY_PASSWORD_INPUT, existingProxyPwd);
		            }  							
					
					if("ipp_printer".equals(type)
						|| "ipp_fax".equals(type)
						|| "http".equals(type)) {
						String uri = props.getProperty("uri");
						if(uri != null) {
							existingValues.put(URI_INPUT,uri);
						}
						if(!"http".equals(type)) {
							// filterType and filter are copied separately; a stored filter without
							// a filterType makes renderBody select Custom Filter.
							String filterType = props.getProperty("filterType");
							if(filterType != null) {
								existingValues.put(FILTER_LIST, filterType);
							}
							
							String filter = props.getProperty("filter");
							if(filter != null) {
								existingValues.put(FILTER_INPUT, filter);
							}
						}
					}					
				}
			}
 		}
		else {
			// The failed-submit table is removed now so a later visit reloads from the stored
			// server or shows an empty form.
			session.removeAttribute(EXISTING_VALUES_ATTRIBUTE);	
		}
			
		// The locale is set before the response is prepared as UTF-8, the shared style sheet is
		// rendered ahead of the body, and finishResponse ends the page.
		ServletRenderingContext context = new ServletRenderingContext(req, res, getServletConfig());
		
		// Set up locale context based on request locale
		context.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));
		context.prepareResponse("UTF-8", true);
		StyleSheetBean.sharedInstance().render(context);
		renderBody(req, context, existingValues);
		context.finishResponse();
	}
	
	protected void renderBody(HttpServletRequest req, ServletRenderingContext ctx, 
									Hashtable existingValues)
		throws IOException
	{
		// mode and type come from the query on first display and from the hidden form values after
		// a submit.
		String mode = req.getParameter(MODE);
		String serverType = req.getParameter(TYPE);
		
		// Cancel returns to the server list for this type without submitting the form.
		ButtonBean cancel = new ButtonBean();
		cancel.setDestination(req.getContextPath()
					+"/servlet/adm/delivery/serverhome?type="+serverType);
		cancel.setText(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
		cancel.setShortDesc(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
		
		SpacerBean buttonSpace = new SpacerBean();
		buttonSpace.setWidth(5);
	
		// Apply submits updateServerForm under APPLY_BUTTON, the parameter doPost tests for.
		SubmitButtonBean apply = new SubmitButtonBean();
		apply.setFormName("updateServerForm");
		apply.setName(APPLY_BUTTON);
		apply.setText(NLSUtils.getString(req, "APPLY_BUTTON", "Apply"));
		apply.setShortDesc(NLSUtils.getString(req, "APPLY_BUTTON", "Apply"));
		
		CellFormatBean buttonsCell = new CellFormatBean();
		buttonsCell.setVAlign("top");
		buttonsCell.setHAlign("end");
		buttonsCell.addIndexedChild(cancel);
		buttonsCell.addIndexedChild(buttonSpace);
		buttonsCell.addIndexedChild(apply);
		
		RowLayoutBean buttonRowLayout = new RowLayoutBean();
		buttonRowLayout.setWidth("100%");
		buttonRowLayout.addIndexedChild(buttonsCell);
		
		// Every bean is built for all types; the type switch further down hides the ones that
		// don't apply.
		MessageTextInputBean name = new MessageTextInputBean();
		name.setPrompt(NLSUtils.getString(req, "DELIVERY_SERVER_NAME", "Server Name"));
		name.setColumns(20);
		name.setName(SERVER_NAME_INPUT);
		name.setRequired("yes");
		
		MessageTextInputBean host = new MessageTextInputBean();
		host.setPrompt(NLSUtils.getString(req,"DELIVERY_SERVER_HOST", "Host"));
		host.setColumns(20);
		host.setRequired("yes");
		host.setName(HOST_INPUT);
	
		MessageTextInputBean port = new MessageTextInputBean();
		port.setPrompt(NLSUtils.getString(req,"DELIVERY_SERVER_PORT","Port"));
		port.setColumns(20);
		port.setName(PORT_INPUT);
		
		MessageTextInputBean uri = new MessageTextInputBean();
		uri.setPrompt(NLSUtils.getString(req,"URI","URI"));
		uri.setColumns(20);
		uri.setName(URI_INPUT);
		// The IPP example tip; for HTTP a URL tip is added further down.
		AdminUtils.addExampleTip(req, uri, "ipp://myhost:631/printers/myprinter");
		
		MessageTextInputBean filter = new MessageTextInputBean();
		filter.setPrompt(NLSUtils.getString(req,"DELIVERY_PREPROCESS_FILTER_COMMAND","Filter Command"));
		filter.setColumns(20);
		filter.setName(FILTER_INPUT);
		filter.setID(FILTER_INPUT);
		AdminUtils.addExampleTip(req, filter, "pdf2ps {infile} {outfile}");
	
		// create filter combo box to display
		// the filter options
		MessageChoiceBean filterBean = new MessageChoiceBean();
		filterBean.setName(FILTER_LIST);
		filterBean.setID(FILTER_LIST);
		filterBean.setPrompt(NLSUtils.getString(req, "DELIVERY_PREPROCESS_FILTER", "Filter"));
		filterBean.setSelectedValue("PDF to PostScript");
		filterBean.addOption(NLSUtils.getString(req,"FILTER_PDF2PS", "PDF to PostScript"), "PDF to PostScript");
		filterBean.addOption(NLSUtils.getString(req,"FILTER_NONE", "None"), "None");
		filterBean.addOption(NLSUtils.getString(req,"FILTER_CUSTOM", "Custom Filter"), "Custom Filter");
		filterBean.setOnChange(DeliveryAdminUtil.generateFilterScript(req));
		
		LabeledFieldLayoutBean generalLayout = new LabeledFieldLayoutBean();
		generalLayout.addIndexedChild(name);
		generalLayout.addIndexedChild(host);
		generalLayout.addIndexedChild(port);
		generalLayout.addIndexedChild(uri);
		generalLayout.addIndexedChild(filterBean);
		generalLayout.addIndexedChild(filter);
		generalLayout.setWidth("80%");
		generalLayout.setColumns(2);
		
		HeaderBean general = new HeaderBean();
		general.setText(NLSUtils.getString(req, "DELIVERY_SERVER_GENERAL_ATTRIBUTES", "General"));
		general.addIndexedChild(generalLayout);
		
		SpacerBean spacer1 = new SpacerBean();
		spacer1.setHeight(25);
		
		MessageTextInputBean username = new MessageTextInputBean();
		username.setPrompt(NLSUtils.getString(req,"USER_NAME","Username"));
		username.setColumns(20);
		username.setName(USERNAME_INPUT);
	
		// A secret input; when a password exists its text is set to six asterisks, which
		// handleSubmit treats as keep the stored password.
		MessageTextInputBean password = new MessageTextInputBean();
		password.setPrompt(NLSUtils.getString(req,"PASSWORD","Password"));
		password.setColumns(20);
		password.setSecret(true);
		password.setName(PASSWORD_INPUT);									
	
		// The same three option beans fill both the server and the proxy authentication lists.
		OptionBean noneAuthValue = new OptionBean();
		noneAuthValue.setValue("none");
		noneAuthValue.setText(NLSUtils.getString(req,"NONE_VALUE","None"));								
	
		OptionBean basicAuthValue = new OptionBean();
		basicAuthValue.setValue("basic");
		basicAuthValue.setText(NLSUtils.getString(req,"BASIC_AUTHENTICATION_VALUE","Basic"));
	
		OptionBean digestAuthValue = new OptionBean();
		digestAuthValue.setValue("digest");
		digestAuthValue.setText(NLSUtils.getString(req,"DIGEST_AUTHENTICATION_VALUE","Digest"));									
	
		MessageChoiceBean authType = new MessageChoiceBean();
		authType.setPrompt(NLSUtils.getString(req,"DELIVERY_AUTHENTICATION_TYPE","Authentication Type"));
		authType.setName(AUTH_TYPE_CHOICE);
		authType.addOption(noneAuthValue);
		authType.addOption(basicAuthValue);
		authType.addOption(digestAuthValue);
		authType.setSelectedValue("none");
		
		OptionBean noneEncValue = new OptionBean();
		noneEncValue.setValue("none");
		noneEncValue.setText(NLSUtils.getString(req,"NONE_VALUE","None"));
		
		OptionBean sslEncValue = new OptionBean();
		sslEncValue.setValue("ssl");
		sslEncValue.setText(NLSUtils.getString(req,"SSL_ENCRYPTION_VALUE","SSL"));
	
		MessageChoiceBean encType = new MessageChoiceBean(); 
		encType.setPrompt(NLSUtils.getString(req,"DELIVERY_ENCRYPTION_TYPE","Encryption Type"));
		encType.setName(ENC_TYPE_CHOICE);
		encType.addOption(noneEncValue);
		encType.addOption(sslEncValue);
		encType.setSelectedValue("none");
	
		LabeledFieldLayoutBean securityLayout = new LabeledFieldLayoutBean();
		securityLayout.addIndexedChild(username);
		securityLayout.addIndexedChild(password);
		securityLayout.addIndexedChild(authType);
		securityLayout.addIndexedChild(encType);
		securityLayout.setWidth("80%");
		securityLayout.setColumns(2);
	
		HeaderBean security = new HeaderBean();
		security.setText(NLSUtils.getString(req, "DELIVERY_SERVER_SECURITY_ATTRIBUTES", "Security"));
		security.addIndexedChild(securityLayout);
	
		SpacerBean spacer2 = new SpacerBean();
		spacer2.setHeight(25);
	
		MessageTextInputBean proxyhost = new MessageTextInputBean();
		proxyhost.setPrompt(NLSUtils.getString(req,"DELIVERY_SERVER_HOST","Host"));
		proxyhost.setColumns(20);
		proxyhost.setName(PROXY_HOST_INPUT);
	
		MessageTextInputBean proxyport = new MessageTextInputBean();
		proxyport.setPrompt(NLSUtils.getString(req,"DELIVERY_SERVER_PORT","Port"));
		proxyport.setColumns(20);
		proxyport.setName(PROXY_PORT_INPUT);
		
		MessageTextInputBean proxyusername = new MessageTextInputBean();
		proxyusername.setPrompt(NLSUtils.getString(req,"USER_NAME","Username"));
		proxyusername.setColumns(20);
		proxyusername.setName(PROXY_USERNAME_INPUT);
	
		MessageTextInputBean proxypassword = new MessageTextInputBean();
		proxypassword.setPrompt(NLSUtils.getString(req,"PASSWORD","Password"));
		proxypassword.setColumns(20);
		proxypassword.setSecret(true);
		proxypassword.setName(PROXY_PASSWORD_INPUT);												
	
		MessageChoiceBean proxyauthType = new MessageChoiceBean();
		proxyauthType.setPrompt(NLSUtils.getString(req,"DELIVERY_AUTHENTICATION_TYPE","Authentication Type"));
		proxyauthType.setName(PROXY_AUTH_TYPE_CHOICE);
		proxyauthType.addOption(noneAuthValue);
		proxyauthType.addOption(basicAuthValue);
		proxyauthType.addOption(digestAuthValue);
		proxyauthType.setSelectedValue("none");
		
		LabeledFieldLayoutBean proxyLayout = new LabeledFieldLayoutBean();
		proxyLayout.addIndexedChild(proxyhost);
		proxyLayout.addIndexedChild(proxyport);
		proxyLayout.addIndexedChild(proxyusername);
		proxyLayout.addIndexedChild(proxypassword);
		proxyLayout.addIndexedChild(proxyauthType);
		proxyLayout.setWidth("80%");
		proxyLayout.setColumns(2);
	
		HeaderBean proxy = new HeaderBean();
		proxy.setText(NLSUtils.getString(req, "DELIVERY_SERVER_PROXY_ATTRIBUTES", 
											"Proxy Server"));
		proxy.addIndexedChild(proxyLayout);
		
		// Hidden mode and type values go back with the submit, so handleSubmit and a redisplay
		// know them.
		FormValueBean modeBean = new FormValueBean(MODE, mode);
		FormValueBean typeBean = new FormValueBean(TYPE, serverType);
	
		FormBean form = new FormBean();
		form.setName("updateServerForm");
		form.setID("updateServerForm");
		form.setMethod("POST");
		form.addIndexedChild(buttonRowLayout);
		form.addIndexedChild(general);
		form.addIndexedChild(spacer1);
		form.addIndexedChild(security);
		form.addIndexedChild(spacer2);
		form.addIndexedChild(proxy);
		form.addIndexedChild(modeBean);
		form.addIndexedChild(typeBean);
		
		// Set rendered and required values for the beans based on the server type
		if(!"ipp_printer".equals(serverType)
			&& !"ipp_fax".equals(serverType)
			&& !"http".equals(serverType)) {
			// Per type: ftp shows only name, host and port; webdav shows name, host, port,
			// authentication, encryption and proxy; other non-IPP, non-HTTP types show name, host,
			// port, username and password; IPP types hide host and port and require the URI; HTTP
			// also hides the filter fields. These rules must stay in step with handleSubmit and
			// its failure path.
			uri.setRendered(false);
			filter.setRendered(false);
			filterBean.setRendered(false);
			if("webdav".equals(serverType)) {
				username.setRendered(false);
				password.setRendered(false);
			}
			else {
				authType.setRendered(false);
				encType.setRendered(false);
				proxy.setRendered(false);
				if("ftp".equals(serverType)) {
					security.setRendered(false);
				}
			}
		}
		else {
			host.setRendered(false);
			port.setRendered(false);
			uri.setRequired("yes");
			if("http".equals(serverType)) {
				filter.setRendered(false);
				filterBean.setRendered(false);
				// The prompt becomes URL with an HTTP example, but the field name stays URI_INPUT,
				// so handleSubmit still saves it under uri.
				uri.setPrompt(NLSUtils.getString(req,"URL","URL"));
				uri.setColumns(20);
				uri.setName(URI_INPUT);
				AdminUtils.addExampleTip(req, uri, "http://sample.com/delivery");
			}
		}
			
		if (existingValues != null) 
		{       
			// Remembered or loaded values replace the bean defaults; a missing entry leaves a text
			// field empty.
			String serverName = (String)existingValues.get(SERVER_NAME_INPUT);
			name.setText(serverName);
			host.setText((String)existingValues.get(HOST_INPUT));
			port.setText( (String)existingValues.get(PORT_INPUT));
			uri.setText((String)existingValues.get(URI_INPUT ));
			
			String filterType = (String)existingValues.get(FILTER_LIST);
			String filterCommand = (String)existingValues.get(FILTER_INPUT);
			//select the custom filter choice when no filter type is
			//remembered but a filter command is
			if ((filterType == null || filterType.length() == 0)&&
				(filterCommand != null && filterCommand.length() > 0))
			{
				// Example: no filter type but the command pdf2ps {infile} {outfile} selects Custom
				// Filter; otherwise the remembered filter type is selected.
				filterBean.setSelectedValue("Custom Filter");
			}
			else
			{
				filterBean.setSelectedValue(filterType);
			}
			
			//setting the (custom) filter command of the filter option
			//whatever it is remembered
			filter.setText(filterCommand);
			
			username.setText((String)existingValues.get(USERNAME_INPUT));
			
            // mask the stored password instead of showing it
            String existingPwd = (String)existingValues.get(PASSWORD_INPUT);					
            // Any non-empty remembered password, whether a stored value or the mask from a failed
            // submit, is shown only as the mask.
            if(existingPwd != null  && existingPwd.length() > 0) 
            {
                password.setText("******");
            }
			
			authType.setSelectedValue((String)existingValues.get(AUTH_TYPE_CHOICE));					
			encType.setSelectedValue((String)existingValues.get(ENC_TYPE_CHOICE));									
			proxyhost.setText((String)existingValues.get(PROXY_HOST_INPUT));
			proxyport.setText((String)existingValues.get(PROXY_PORT_INPUT));
			proxyusername.setText((String)existingValues.get(PROXY_USERNAME_INPUT));
			
            // mask the stored proxy password instead of showing it
            String existingProxyPwd = (String)existingValues.get(PROXY_PASSWORD_INPUT);
            if(existingProxyPwd != null && existingProxyPwd.length() > 0) 
            {
                proxypassword.setText("******");
            }
						
			proxyauthType.setSelectedValue((String)existingValues.get(PROXY_AUTH_TYPE_CHOICE));		
			
			// Hidden INIT_SERVER_NAME carries the displayed name so an update submit can find the
			// stored server; it is added only when values were remembered or loaded.
			FormValueBean initServerNameBean = new FormValueBean(INIT_SERVER_NAME,serverName);
			form.addIndexedChild(initServerNameBean);
		}
			
		HeaderBean header = new HeaderBean();
		String pageTitle = null;
		if (CREATE_MODE.equals(mode)) 
		{
			pageTitle = NLSUtils.getString(req, "ADD_DELIVERY_SERVER", "Add Server");
		} 
		else if(UPDATE_MODE.equals(mode)) 
		{
			// In update mode the name cannot be edited, and the title fills {0} with the NAME
			// query parameter.
			name.setReadOnly(true);
			String[] token = {req.getParameter(NAME)};
			pageTitle = NLSUtils.getString(req, "UPDATE_DELIVERY_SERVER_PAGE_TITLE", 
										"Update Server: {0}", token);
		}
		
		header.setAttributeValue(UIConstants.TEXT_ATTR,pageTitle);
		header.addIndexedChild(form);	
		
		// [breadcrumb bean] get the menu tab and build the breadcrumb navigation.
		String serverHomeTitle = DeliveryAdminUtil.getTabName(req, serverType);

		// Two breadcrumbs: the server list for this type, with the type lowercased in its link,
		// and this page's title with no link.
		java.util.Vector breadcrumbs = new java.util.Vector();
		String[] serverHomeBC = { 
				serverHomeTitle 
				, req.getContextPath()+"/servlet/adm/delivery/serverhome?type="+serverType.toLowerCase() 
		};

		String currentPageBC[] = { pageTitle };

		breadcrumbs.addElement(serverHomeBC);
		breadcrumbs.addElement( currentPageBC );
		
		String javaScriptForBody = "";
		// The filter script is added to the page body only for the two IPP types, the only ones
		// that show the filter fields.
		if("ipp_printer".equals(serverType) || "ipp_fax".equals(serverType)){
			javaScriptForBody = DeliveryAdminUtil.generateFilterScript(req);	
		}

		// Hands the header holding the form, the breadcrumbs and the body script to
		// DeliveryAdminUtil.renderBody to produce the page.
		DeliveryAdminUtil.renderBody(req, ctx, header, null, breadcrumbs, javaScriptForBody);

	}	
}
