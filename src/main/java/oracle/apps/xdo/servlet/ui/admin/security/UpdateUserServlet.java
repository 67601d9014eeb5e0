package oracle.apps.xdo.servlet.ui.admin.security;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.security.DirectoryManager;
import oracle.apps.xdo.security.DuplicateException;
import oracle.apps.xdo.security.XdoSAUser;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.admin.AdminException;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.form.SubmitButtonBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.LabeledFieldLayoutBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.message.MessageTextInputBean;
import oracle.cabo.ui.beans.nav.ButtonBean;

/**
 * UpdateUserServlet is a UI servlet that allows the user to save user
 * information to principals.xml.  This servlet works under both create
 * mode and update mode.
 */
public class UpdateUserServlet extends HttpServlet {
	
	// Identification Parameters [begin]
		//The mode that this page runs in (create or update)
		private static final String MODE = "mode";
		//The current user that this page updates.  Only used in the update mode.
		private static final String USER = "user";
	// Identification Parameters [end]
	
	// Operation Modes [begin]
		private static final String CREATE_MODE = "CREATE";
		private static final String UPDATE_MODE = "UPDATE";
	// Operation Modes [end]
	
	// Form parameter names [begin]
		//The Apply button
		private static final String APPLY_BUTTON = "ApplyButton";
		//The new username input
		private static final String USERNAME_INPUT = "UsernameField";
		//The password input.
		private static final String PASSWORD_INPUT = "PasswordField";
		
		//The name of the user before the update.  Sent as a hidden form field.
		private static final String INIT_USER_NAME = "InitUserName";
	// Form parameter names [end]
	
	//This http session attribute saves the entered values (username)
	//in the case of the validation errors.
	//It is cleaned up whenever the page is rendered
	private static final String EXISTING_VALUES_ATTRIBUTE = "_xdo_security_existing_user_values";
	
	// Standard servlet methods [begin]
		/**
		 * The doGet entry point of this servlet.  Delegates to doPost.
		 */
		public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
			doPost(request, response);
		}
	
		/**
		 * The doPost entry point of this servlet.  Submits are directed to the handleSubmit method,
		 * everything else renders the page.
		 */
		public void doPost(HttpServletRequest request, HttpServletResponse response)
			    throws ServletException, IOException {
			if (!AdminUtils.checkAccess(request)) {
				response.sendRedirect(request.getContextPath() + "/deny.jsp");
				return;
			}
			
			if( request.getParameter(APPLY_BUTTON) != null ) {
		        //update the directory
		        handleSubmit(request,response);
		        return;
			}
			//Other than by clicking on the submit button, render the page.
			render(request,response);	        
		}
	// Standard servlet methods [end]

	
	/**
	 * This method validates and saves information into the underlying directory such as
	 * the principals.xml.
	 */
	protected void handleSubmit(HttpServletRequest request, HttpServletResponse response)
    throws UnsupportedEncodingException, IOException {
		
		String mode = request.getParameter( MODE );
	
	    HttpSession session = request.getSession();
	    XdoSAUser XAU = null;
	    String userName = null;
	    if (CREATE_MODE.equals(mode)) {
	    	userName = request.getParameter(USERNAME_INPUT).toLowerCase().trim();	    		    	
	    	XAU = new XdoSAUser(null, null);
	    } else if (UPDATE_MODE.equals(mode)) {
	    	//INIT_USER_NAME is immutable
	    	userName = request.getParameter(INIT_USER_NAME);
	    	XAU = SecurityAdminUtil.getCurrentUser(session, userName);
	    	
	    }
	    if (XAU == null) {
	    	response.sendRedirect(request.getContextPath() + "/servlet/adm/security/userhome");
	    	return;
	    }
	    //store the old user name for later checking
	    String prevUserName = XAU.getUsername();
	    
	    /* If the password field still shows the stars, the stored (encrypted) password
	     * is kept; otherwise the new clear password is set and marked as not encrypted.
	     */    
	    String password = request.getParameter(PASSWORD_INPUT);
	    XAU.setUsername(userName);
	    boolean isPasswordChanged = !"******".equals(password);
	    
	    if (isPasswordChanged) {
	    	XAU.setPassword(password);
	    	XAU.setPasswordEncrypted(false);
	    } else {
	    	XAU.setPasswordEncrypted(true);
	    }
	
	    try {
	    	//get the lock
	    	ConfigProvider cp = GlobalContext.getConfigProvider();
	        FileLock lock = cp.getLock("/Security/principals.xml");
	        if (lock == null) {
	        	throw new ResourceNotFoundException("Could not write to configuration file");
	        }
	        
	        try {
		        //getting the DirectoryValidator
		        DirectoryManager dv = (DirectoryManager) SecurityAdminUtil.getDirectoryValidator(session);
		        if (CREATE_MODE.equals(mode)) {
		        	dv.createUser(XAU);
		        } else if (UPDATE_MODE.equals(mode)) {
		        	dv.updateUser(XAU);
		        }
		        
		        SecurityAdminUtil.saveToPrincipalFile(dv);
		        
		        // If the current user's password changed, the _xdo_principal in session
		        // is updated.
		        if (((XDOPrincipal) GlobalUser.get()).getName().equals(prevUserName) && isPasswordChanged) {
		        	SecurityHandler handler = SecurityHandler.getHandler();
		        	XDOPrincipal principal = handler.getPrincipal(userName, password);
		        	session.setAttribute("_xdo_principal", principal);
		        }
	        } finally {
	        	lock.release();
	        }
	        
	        //Create the home folder for the user.
	        try {
	        	
	        	ResourceProvider rp = GlobalContext.getResourceProvider();
	        	rp.createFolder("/~" + userName);
	        } catch (IOException e) {
	        	Logger.log(e, 4);
	        }
	        
	        //After updating the directory, we should redirect to the next page.
	        response.sendRedirect(request.getContextPath() + "/servlet/adm/security/userhome");
	    } catch (Exception e) {
	      // redirect to correct page
	    	if ((Object) e instanceof DuplicateException) {
	            String [] tokens = new String[1];
	            tokens[0] = userName;

		    	session.setAttribute("_xdo_admin_message", 
	                  	NLSUtils.getString(request, 
	                  		"DUPLICATE_USER_EXCEPTION", 
	                  		"A user with the name {0} already exists. Please enter another name.",
	                  		tokens));
	    	} else if(e instanceof AdminException) {
	    		session.setAttribute("_xdo_admin_message",((AdminException) e).getMessage(request));
	    	} else {
	            session.setAttribute("_xdo_admin_message", e.getMessage());
	    	}
	     
	      // Save user input to display it again.
	      // The password is not saved to the session.
	      Hashtable existingValues = new Hashtable();
	      existingValues.put( USERNAME_INPUT, userName );
		session.setAttribute(EXISTING_VALUES_ATTRIBUTE, existingValues);
	               
	      String currentPath = null;
	      //need to go back to the original form if error occurs
	      if (CREATE_MODE.equals(mode)) {
	    	  currentPath = "/servlet/adm/security/updateuser?mode=" + CREATE_MODE;
	      } else if (UPDATE_MODE.equals(mode)) {
	    	  currentPath = "/servlet/adm/security/updateuser?mode=" + UPDATE_MODE + "&user=" + URLEncoder.encode(userName,"UTF-8");
	      }
	      
	      response.sendRedirect(request.getContextPath() + currentPath);
	    }
	}
	
	
	/**
	 * This method renders the bean elements of this page.
	 * For the password, we will asign a stars to the field for display.  
	 * This method read the previous input values from EXISTING_VALUES_ATTRIBUTE field in the session.
	 * If it does not exist, we load the relative information from persistence.
	 */
	protected void render(HttpServletRequest request, HttpServletResponse response)
	throws IOException {
		HttpSession session = request.getSession();
		
		//Read the values from EXISTING_VALUES_ATTRIBUTE field in the session.
		//If it does not exist, we load the relative information from persistence.
		
		Hashtable existingValues = (Hashtable) session.getAttribute(EXISTING_VALUES_ATTRIBUTE);
		if(existingValues == null) {
			String mode = request.getParameter(MODE);		

			//Get from the persistence if under the update mode.
			if (UPDATE_MODE.equals(mode)) {
				String userName = request.getParameter(USER);
				XdoSAUser XAU = SecurityAdminUtil.getCurrentUser(session, userName);
				//initialize the UI fields with the existing values.
				existingValues = new Hashtable();
				existingValues.put( USERNAME_INPUT, XAU.getUsername());
		
				String pwd = XAU.getPassword();
				existingValues.put( PASSWORD_INPUT, pwd);
			}
		} else {
			//clean up the saved values if it is already saved in the session
			session.removeAttribute(EXISTING_VALUES_ATTRIBUTE);
		}
		
		ServletRenderingContext src = new ServletRenderingContext(request, response, getServletConfig());
	    //Set the locale context
	    src.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(request)));
		src.prepareResponse("UTF-8", true);
		StyleSheetBean.sharedInstance().render(src);
		renderBody(request, src, existingValues);
		src.finishResponse();		
	}
	
	
	
	/**
	 * This method rendes the Cabo beans.  existingValues contain the values of the displaying fields.
	 */
	protected void renderBody(HttpServletRequest req, ServletRenderingContext ctx, Hashtable existingValues) 
    	throws IOException
	{
	  	ButtonBean cancelButton = new ButtonBean();     
	  	cancelButton.setDestination(req.getContextPath() + "/servlet/adm/security/userhome");
	  	cancelButton.setText(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
	  	cancelButton.setShortDesc(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
	  	SpacerBean buttonSpace = new SpacerBean();
		buttonSpace.setWidth(5);
		SubmitButtonBean ApplyButton = new SubmitButtonBean();
		ApplyButton.setFormName("updateUserForm");
		ApplyButton.setName("ApplyButton");
		ApplyButton.setText(NLSUtils.getString(req, "APPLY_BUTTON", "Apply"));
		ApplyButton.setShortDesc(NLSUtils.getString(req, "APPLY_BUTTON", "Apply"));
		
		CellFormatBean ButtonsCell = new CellFormatBean();
		ButtonsCell.setVAlign("top");
		ButtonsCell.setHAlign("end");
		ButtonsCell.addIndexedChild(cancelButton);
		ButtonsCell.addIndexedChild(buttonSpace);
		ButtonsCell.addIndexedChild(ApplyButton);
			
		RowLayoutBean buttonRowLayout = new RowLayoutBean();
		buttonRowLayout.setWidth("100%");
		buttonRowLayout.addIndexedChild(ButtonsCell);
		
		MessageTextInputBean usernameInput = new MessageTextInputBean();
		usernameInput.setPrompt(NLSUtils.getString(req, "USER_NAME", "Username"));
		usernameInput.setColumns(20);
		usernameInput.setRequired("yes");
		usernameInput.setName(USERNAME_INPUT);
		
		MessageTextInputBean passwordInput = new MessageTextInputBean();
		passwordInput.setPrompt(NLSUtils.getString(req, "PASSWORD", "Password"));
		passwordInput.setColumns(20);
		passwordInput.setSecret(true);
		passwordInput.setRequired("yes");
		passwordInput.setName(PASSWORD_INPUT);
		
		LabeledFieldLayoutBean paramsLayoutBean = new LabeledFieldLayoutBean();
		paramsLayoutBean.addIndexedChild(usernameInput);
		paramsLayoutBean.addIndexedChild(passwordInput);
		
		String displayMode = req.getParameter(MODE);
		if (UPDATE_MODE.equals(displayMode)) {
			//The username is not changable if it's in update mode.
			usernameInput.setReadOnly(true);
		}
		
		//hidden element carrying the display mode
		FormValueBean displayModeVal = new FormValueBean(MODE, displayMode);

		
		FormBean formBean = new FormBean();
		formBean.setName("updateUserForm");
		formBean.setID("updateUserForm");
		formBean.setMethod("POST");
		formBean.addIndexedChild(buttonRowLayout);
		formBean.addIndexedChild(paramsLayoutBean);
		formBean.addIndexedChild(displayModeVal);
		
		String userName = null;
		//Fill the fields with the existing values.
		if (existingValues != null) {
			userName = (String) existingValues.get(USERNAME_INPUT);
			usernameInput.setText(userName);
			
			String pwd = (String) existingValues.get(PASSWORD_INPUT);
			//We will assign a stars to the field string if it is not empty.
			//if empty, set the field empty.
			if (pwd != null && pwd.length() > 0) {
				passwordInput.setText("******");
			}
			//Save the old user name
			FormValueBean hiddenBean = new FormValueBean(INIT_USER_NAME, userName);
			formBean.addIndexedChild(hiddenBean);
		}
	
		// wrap it into a header	
		HeaderBean headerBean = new HeaderBean();
		
		String tabTitle = null;
		// If we are in create mode, display "Create User".
		// If we are in update mode, display "Update User: user_name".	
		if (CREATE_MODE.equals(displayMode)) {
			tabTitle =  NLSUtils.getString(req, "CREATE_USER_PAGE_TITLE", "Create User");
		} else if (UPDATE_MODE.equals(displayMode)) {
			String [] token = new String[1];
			token[0] = userName;
			tabTitle = NLSUtils.getString(req, "UPDATE_USER_PAGE_TITLE", "Update User: {0}",45,  token );
		}
		
		headerBean.setAttributeValue( UIConstants.TEXT_ATTR, tabTitle);
		
		headerBean.addIndexedChild(formBean);
		
		String roleSubTabTitle = NLSUtils.getString(req, "USER_SUBTAB_LINK", "Users");
		
		Vector breadCrumbs = new Vector();
		String [] roleHomeBC = new String[2];
		//create two dimesional array for String bean
		roleHomeBC[0] = roleSubTabTitle;
		roleHomeBC[1] = req.getContextPath() + "/servlet/adm/security/userhome";
		
		String [] currentPageBC = new String [1];
		currentPageBC[0] = tabTitle;
		
		breadCrumbs.addElement(roleHomeBC);
		breadCrumbs.addElement(currentPageBC);
		
		SecurityAdminUtil.renderBody(req, ctx, headerBean, -1, breadCrumbs);
	}
		
}
