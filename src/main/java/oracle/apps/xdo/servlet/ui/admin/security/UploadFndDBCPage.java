/*
 * Lets an admin upload a DBC file that replaces the stored "/Security/fndsecurity.dbc"
 * configuration resource. A GET renders a multipart upload form, and a POST reads the multipart
 * request, finds the part named by FILE_UPLOAD and streams it into the config provider while
 * holding a file lock on that path. Both entry points check admin access first. The result is
 * passed on through session attributes and a redirect: to the security configuration page on
 * success, or back to this upload page on failure.
 */
package oracle.apps.xdo.servlet.ui.admin.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.admin.AdminException;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.share.util.MultipartFormHandler;
import oracle.cabo.share.util.MultipartFormItem;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.SubmitButtonBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.LabeledFieldLayoutBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.message.MessageFileUploadBean;
import oracle.cabo.ui.beans.nav.ButtonBean;

public class UploadFndDBCPage extends HttpServlet {
	
	//Submit buttons
	private static final String APPLY_BUTTON = "ApplyButton";	

	//Form elements
	private static final String FILE_UPLOAD = "UploadField";
	
	/**
	 * Session attribute key that handleSubmit sets to the string "true" after a successful write,
	 * just before redirecting to the config page; it is package-private, so other classes in this
	 * package can see the key.
	 */
	static final String RETURN_FROM_DBC_UPLOAD = "RETURN_FROM_DBC_UPLOAD";	
	
	// standard servlet methods [begin]
	public void doGet(HttpServletRequest request, HttpServletResponse response)
    	throws ServletException, IOException
    {
		// The access check runs before anything is rendered; a failed check sends the user to
		// deny.jsp and writes no page.
		if (!AdminUtils.checkAccess(request)) {
			response.sendRedirect(request.getContextPath() + "/deny.jsp");
			return;
		}
        render(request,response);
    }
   
    
	public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
	{
		if (!AdminUtils.checkAccess(request)) {
			response.sendRedirect(request.getContextPath() + "/deny.jsp");
			return;
		}
    	// Every POST that passes the access check is treated as an upload; the Apply button's
    	// parameter is not inspected.
    	handleSubmit(request,response);
	}
    // standard servlet methods [end]
    
	/**
     * handle the submit of the page. read in the file upload and write it to the DBC file
	 * @throws IOException 
	 * @throws UnsupportedEncodingException 
     */
   	private void handleSubmit(HttpServletRequest request,
			HttpServletResponse response) throws UnsupportedEncodingException, IOException {
		
		// read in the multipart form
		HttpSession session = request.getSession();

		MultipartFormHandler mfh;
		MultipartFormItem mfi;
		
		try {
			mfh = new MultipartFormHandler(request);
			// Parts are read in request order, and the loop below skips each one until its name
			// equals FILE_UPLOAD. If no part matches, mfi ends up null, and the failure on first
			// using it falls into the catch block, which redirects back to the upload page.
			mfi = mfh.getNextPart();
			
			// skip to the file upload part
			while ((mfi != null) && !FILE_UPLOAD.equals(mfi.getName())) {
				mfi = mfh.getNextPart();
			}

			//get the lock on the file
	    	ConfigProvider cp = GlobalContext.getConfigProvider();
	        // The lock is taken on the same path that is written below. A null lock becomes a
	        // ResourceNotFoundException, so its message is shown on the upload page.
	        FileLock lock = cp.getLock("/Security/fndsecurity.dbc");
	        if (lock == null) {
	        	throw new ResourceNotFoundException("Could not write to configuration file");
	        }

	        try {
	            // write the uploaded file.
	            InputStream is = mfi.getInputStream();
	            // The nested finally blocks close the upload stream before the lock is released.
	            // The lock is freed even if writeResource or close throws.
	            try {
	                cp.writeResource("/Security/fndsecurity.dbc", is);
	            } finally {
	                is.close();
	            }
	    	} finally {
	    		lock.release();
	    	}
	    	// The success message is set only after the write completed and the lock was released.
	    	// Any earlier exception skips straight to the catch block.
	    	session.setAttribute("_xdo_admin_message", 
        			NLSUtils.getString(request, 
        					"UPLOAD_DBC_FILE_SUCCESSFUL", 
        					"DBC file uploaded successfully."));
	    	
	    	// Only the success path sets this type attribute. Error messages set just
	    	// "_xdo_admin_message".
	    	session.setAttribute("_xdo_admin_message_type", "confirmation");
	        
	    	session.setAttribute(RETURN_FROM_DBC_UPLOAD, "true");
	        response.sendRedirect(request.getContextPath() + "/servlet/adm/security/config");
            
		} catch (Exception e) {
            // An AdminException supplies a message built from the request; any other exception
            // contributes its raw getMessage(), which may be null.
            if (e instanceof AdminException) {
              		session.setAttribute("_xdo_admin_message", 
              				((AdminException) e).getMessage(request));
            } else {
            	session.setAttribute("_xdo_admin_message", e.getMessage());
            }
            // go back to the upload screen
            response.sendRedirect(request.getContextPath() + "/servlet/adm/security/uploadfnddbc");
		}
	}
	
	
	protected void render(HttpServletRequest req, HttpServletResponse res)
    	throws IOException
    {
		// The locale context is set before prepareResponse, and the shared stylesheet is rendered
		// before the body, so the page is localized and styled from its first output.
		ServletRenderingContext src = new ServletRenderingContext(req, res, getServletConfig());
	    //Set the locale context
	    src.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));
		src.prepareResponse("UTF-8", true);
		StyleSheetBean.sharedInstance().render(src);
		renderBody(req, src);
		src.finishResponse();
    }  
    
    /**
     * Render the page.
     */
	protected void renderBody(HttpServletRequest req, ServletRenderingContext ctx)
    throws IOException
	{
	  	ButtonBean cancelButton = new ButtonBean();     
	  	cancelButton.setDestination(req.getContextPath() + "/servlet/adm/security/config");
	  	cancelButton.setText(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
	  	cancelButton.setShortDesc(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
	  	
	  	SpacerBean buttonSpace = new SpacerBean();
		buttonSpace.setWidth(5);
		
		SubmitButtonBean ApplyButton = new SubmitButtonBean();
		// This form name has to match the FormBean's name "updateForm", or the button would not
		// submit the upload form.
		ApplyButton.setFormName("updateForm");
		ApplyButton.setName(APPLY_BUTTON);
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
		
		MessageFileUploadBean dbcFileInput = new MessageFileUploadBean();
		dbcFileInput.setPrompt(NLSUtils.getString(req, "DBC_FILE", "DBC File"));
		// This field name is the one the part-skipping loop in handleSubmit matches; renaming it
		// on one side only would make every upload fail.
		dbcFileInput.setName(FILE_UPLOAD);
			
		LabeledFieldLayoutBean paramsLayoutBean = new LabeledFieldLayoutBean();
		paramsLayoutBean.addIndexedChild(dbcFileInput);
		paramsLayoutBean.setWidth("80%");
		
		FormBean formBean = new FormBean();
		formBean.setName("updateForm");
		formBean.setID("updateForm");
		formBean.setMethod("POST");
		// Upload mode makes the form submit as multipart data, which is what MultipartFormHandler
		// in handleSubmit reads.
		formBean.setUsesUpload(true);
		
		formBean.addIndexedChild(buttonRowLayout);
		formBean.addIndexedChild(paramsLayoutBean);
		
		
		// wrap it into a header	
		HeaderBean headerBean = new HeaderBean();
		
		//set the header title	
		String headerTitle = NLSUtils.getString(req, "UPLOAD_FND_DBC_FILE", "Upload DBC File");
	
		headerBean.setAttributeValue( UIConstants.TEXT_ATTR, headerTitle);
		headerBean.addIndexedChild(formBean);		
		
		
		String configTitle = NLSUtils.getString(req, "SECURITY_CONFIGURATION_SUBTAB", "Security Configuration");
		
		Vector breadCrumbs = new Vector();
		// The first crumb holds a label and a link back to the security configuration page. The
		// second holds only the current page's title.
		String [] roleHomeBC = new String[2];
		//create two dimesional array for String bean
		roleHomeBC[0] = configTitle;
		roleHomeBC[1] = req.getContextPath() + "/servlet/adm/security/config";
		
		String [] currentPageBC = new String [1];
		currentPageBC[0] = headerTitle;
		
		breadCrumbs.addElement(roleHomeBC);
		breadCrumbs.addElement(currentPageBC);
		
		SecurityAdminUtil.renderBody(req, ctx, headerBean, -1, breadCrumbs);
	}
}
