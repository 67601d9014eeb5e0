/*
 * Creates a role or edits a role's description, depending on the mode parameter (CREATE or
 * UPDATE). doPost checks admin access, then submits when an ApplyButton parameter is present and
 * renders otherwise. handleSubmit builds or looks up the XdoSARole and applies it through the
 * DirectoryManager while holding the principals.xml lock, saves it, and redirects to the role home
 * page. On failure it stores a message and the entered values in the session and redirects back to
 * this servlet. render uses those saved values once and then removes them, or loads the role in
 * UPDATE mode. renderBody builds the form with hidden mode and initial-name fields that the next
 * submit reads.
 */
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

import oracle.apps.xdo.security.DirectoryManager;
import oracle.apps.xdo.security.DuplicateException;
import oracle.apps.xdo.security.XdoSARole;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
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

public class UpdateRoleServlet extends HttpServlet
{
  private static final String MODE = "mode";
  private static final String ROLE = "role";
  private static final String CREATE_MODE = "CREATE";
  private static final String UPDATE_MODE = "UPDATE";
  private static final String APPLY_BUTTON = "ApplyButton";
  private static final String ROLENAME_INPUT = "RoleNameField";
  private static final String DESCRIPTION_INPUT = "DescriptionField";
  private static final String INIT_ROLE_NAME = "InitRoleName";
  /**
   * Carries entered values from a failed submit to the next render. render removes the attribute,
   * so the values are shown once.
   */
  private static final String EXISTING_VALUES_ATTRIBUTE = 
                    "_xdo_security_existing_user_values";
  
  public UpdateRoleServlet()
  {
  }
  
  public void doGet(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException
  {
    doPost(request, response);
  }
  
  public void doPost(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException
  {
    if(!AdminUtils.checkAccess(request))
    {
      response.sendRedirect(request.getContextPath() + "/deny.jsp");
      return;
    }
    String value = request.getParameter(APPLY_BUTTON);
    // Any value triggers a submit, since the apply button built in renderBody sets no explicit
    // value.
    if(value != null)
    {
      handleSubmit(request, response);
    }
    else
    {
      render(request, response);
    }
  }

  private void handleSubmit(HttpServletRequest request, 
                            HttpServletResponse response) 
    throws UnsupportedEncodingException, IOException
  {
    // The mode arrives as a hidden form field that renderBody writes from the mode parameter of
    // the page request.
    String mode = request.getParameter(MODE);
    HttpSession session = request.getSession();
    String roleName = null;
    XdoSARole role = null;
    
    // In CREATE mode the name comes from the editable field. In UPDATE mode the name field is
    // read-only, and the role is looked up by the original name from the hidden InitRoleName
    // field.
    if(CREATE_MODE.equals(mode)) 
    {
      roleName = request.getParameter(ROLENAME_INPUT);
      role = new XdoSARole(null, null);
    }
    else if(UPDATE_MODE.equals(mode)) 
    {
      roleName = request.getParameter(INIT_ROLE_NAME);
      role = SecurityAdminUtil.getCurrentRole(session, roleName);
    }
    
    String description = request.getParameter(DESCRIPTION_INPUT);
    
    // A role that cannot be found, or a mode that is neither CREATE nor UPDATE, returns to role
    // home with no message. Because of this, the catch block below only runs with one of the two
    // modes.
    if(role == null)
    {
      response.sendRedirect(request.getContextPath() + "/servlet/adm/security/rolehome");
      return;
    }
    role.setName(roleName);
    role.setDescription(description);
    
    try
    {
      ConfigProvider config = GlobalContext.getConfigProvider();
      // The lock on principals.xml is held across both the directory change and the save to file.
      FileLock lock = config.getLock("/Security/principals.xml");
      
      if(lock == null)
      {
        throw new ResourceNotFoundException("Could not write to configuration file");
      }
      
      try
      {
        DirectoryManager validator = 
          (DirectoryManager)SecurityAdminUtil.getDirectoryValidator(session);
              
        if(CREATE_MODE.equals(mode)) 
        {
          validator.createRole(role);
        }
        else if(UPDATE_MODE.equals(mode)) 
        {
          validator.updateRole(role);
        }
              
        // The change is written to the principal file only after createRole or updateRole
        // succeeds, and before the lock is released.
        SecurityAdminUtil.saveToPrincipalFile(validator);   
      }
      finally
      {
        lock.release();
      }
      response.sendRedirect(request.getContextPath() + "/servlet/adm/security/rolehome");

      return;
    }
    catch (Exception e)
    {
      // A duplicate name gets a localized message with the role name as {0}, for example "A role
      // with the name Sales already exists. Please enter another name.".
      if(e instanceof DuplicateException)
      {
        String[] tokens = {roleName};
        session.setAttribute("_xdo_admin_message",
                             NLSUtils.getString(request, "DUPLICATE_ROLE_EXCEPTION", 
                                                "A role with the name {0} already exists. Please enter another name.", tokens));
      }
      else
      {
        if(e instanceof AdminException)
        {
          session.setAttribute("_xdo_admin_message", ((AdminException)e).getMessage(request));
        }
        else
        {
          session.setAttribute("_xdo_admin_message", e.getMessage());
        }
      }
      
      // save user filled in values in case of error
      Hashtable existingValues = new Hashtable();
      // In UPDATE mode this is the original name, so the read-only field and the hidden
      // InitRoleName keep the same value on the retry.
      existingValues.put(ROLENAME_INPUT, roleName);
      existingValues.put(DESCRIPTION_INPUT, 
                         request.getParameter(DESCRIPTION_INPUT));
      session.setAttribute(EXISTING_VALUES_ATTRIBUTE, existingValues);
      
      String currentPath = null;
      if(CREATE_MODE.equals(mode)) 
      {
        currentPath = "/servlet/adm/security/updaterole?mode=" 
                      + CREATE_MODE;
      }
      else if(UPDATE_MODE.equals(mode)) 
      {
        // The role name is URL-encoded as UTF-8, so a name like "My Role" is sent as "My+Role" and
        // read back as the role parameter by render.
        currentPath = "/servlet/adm/security/updaterole?mode=" 
                      + UPDATE_MODE + "&role=" 
                      + URLEncoder.encode(roleName, "UTF-8");
      }

      response.sendRedirect(request.getContextPath() + currentPath);
    }
  }
  
  protected void render(HttpServletRequest req, 
                        HttpServletResponse res) 
    throws IOException 
   {
    HttpSession session = req.getSession();
    Hashtable existingValues = (Hashtable)session.getAttribute(EXISTING_VALUES_ATTRIBUTE);
    
    // With no saved values, UPDATE mode loads the role's name and description. CREATE mode leaves
    // the map null, so the fields start empty.
    if(existingValues == null)
    {
      if(UPDATE_MODE.equals(req.getParameter(MODE)))
      {
        String roleName = req.getParameter(ROLE);
        XdoSARole role = SecurityAdminUtil.getCurrentRole(session, roleName);
      
        existingValues = new Hashtable();
        existingValues.put(ROLENAME_INPUT, role.getName());
        String description = role.getDescription();

        // A null description is skipped, because Hashtable rejects null values.
        if(description != null)
        {
          existingValues.put(DESCRIPTION_INPUT, description);
        }
      }
    }
    else
    {
      // Saved values are consumed here, so a later plain visit does not show stale input.
      session.removeAttribute(EXISTING_VALUES_ATTRIBUTE);
    }
    
    ServletRenderingContext context = 
      new ServletRenderingContext(req, res, getServletConfig());

    //Initialize NLS information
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
    // create cancel button
    ButtonBean cancel = new ButtonBean();
    cancel.setDestination(req.getContextPath() + "/servlet/adm/security/rolehome");
    cancel.setText(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
    cancel.setShortDesc(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
    
    // create apply button
    SpacerBean buttonSpace = new SpacerBean();
    buttonSpace.setWidth(5);
    
    // No value is set, which is why doPost tests only for the parameter's presence.
    SubmitButtonBean apply = new SubmitButtonBean();
    apply.setFormName("updateRoleForm");
    apply.setName(APPLY_BUTTON);
    apply.setText(NLSUtils.getString(req, "APPLY_BUTTON", "Apply"));
    apply.setShortDesc(NLSUtils.getString(req, "APPLY_BUTTON", "Apply"));
    
    // put buttons in a row
    CellFormatBean buttonsCell = new CellFormatBean();
    buttonsCell.setVAlign("top");
    buttonsCell.setHAlign("end");
    buttonsCell.addIndexedChild(cancel);
    buttonsCell.addIndexedChild(buttonSpace);
    buttonsCell.addIndexedChild(apply);
    
    // Layout buttons
    RowLayoutBean buttonRowLayout = new RowLayoutBean();
    buttonRowLayout.setWidth("100%");
    buttonRowLayout.addIndexedChild(buttonsCell);
    
    MessageTextInputBean name = new MessageTextInputBean();
    name.setPrompt(NLSUtils.getString(req, "NAME", "Name"));
    name.setColumns(20);
    name.setRequired("yes");
    name.setName(ROLENAME_INPUT);
    
    
    MessageTextInputBean description = new MessageTextInputBean();
    description.setPrompt(NLSUtils.getString(req, "DESCRIPTION", "Description"));
    description.setColumns(60);
    description.setRows(3);
    description.setName(DESCRIPTION_INPUT);
    
    
    LabeledFieldLayoutBean labeledField = new LabeledFieldLayoutBean();
    labeledField.addIndexedChild(name);
    labeledField.addIndexedChild(description);
    labeledField.setWidth("80%");

    String mode = req.getParameter(MODE);
    // Writes the mode back into the form, so handleSubmit knows whether to create or update.
    FormValueBean modeBean = new FormValueBean(MODE, mode);
    
    // put fields in a form
    FormBean form = new FormBean();
    form.setName("updateRoleForm");
    form.setID("updateRoleForm");
    form.setMethod("POST");
    form.addIndexedChild(buttonRowLayout);
    form.addIndexedChild(labeledField);
    form.addIndexedChild(modeBean);

    String roleName = null;
    // InitRoleName is added only when values exist. That is every UPDATE render, and a CREATE
    // render only after a failed submit, where handleSubmit ignores it.
    if(existingValues != null)
    {
      roleName = (String)existingValues.get(ROLENAME_INPUT);
      name.setText(roleName);   
      description.setText((String)existingValues.get(DESCRIPTION_INPUT));
      // get init values for update
      FormValueBean initNameBean = new FormValueBean(INIT_ROLE_NAME, 
                                                     roleName);
      form.addIndexedChild(initNameBean);
    }

    // render content area
    HeaderBean header = new HeaderBean();
    
    String pageTitle = null;
    if(CREATE_MODE.equals(mode))
    {
      pageTitle = NLSUtils.getString(req, "CREATE_ROLE", "Create Role");
    }
    else if(UPDATE_MODE.equals(mode))
    {
      // The name of an existing role cannot be edited here. The title shows it, for example
      // "Update Role: Sales".
      name.setReadOnly(true);
      String[] token = {roleName};
      pageTitle = NLSUtils.getString(req, "UPDATE_ROLE_PAGE_TITLE", "Update Role: {0}", token);
    }
    header.setAttributeValue(UIConstants.TEXT_ATTR, pageTitle);
    header.addIndexedChild(form);
        
    String roleHomeTitle = NLSUtils.getString(req, "ROLES_SUBTAB", "Roles and Permissions");
    Vector breadcrumbs = new Vector();
    String[] roleHomeBC = new String[]{roleHomeTitle, req.getContextPath() + "/servlet/adm/security/rolehome"};
    String[] currentPageBC = new String[]{pageTitle};
    breadcrumbs.addElement(roleHomeBC);
    breadcrumbs.addElement(currentPageBC);
    
    // The breadcrumbs are a link back to role home followed by the current page title.
    SecurityAdminUtil.renderBody(req, ctx, header, -1, breadcrumbs);
  }

}
