/*
 * Shows and saves the digital ID settings: a PKCS#12 file path, its password and the roles allowed
 * to use it. GET and POST both go through doPost, which checks admin access and then either saves
 * the form, when ApplyButton is "Y", or renders it. handleSubmit writes the new settings while
 * holding the lock on pkiconfig.xml, puts a result message in the session, and redirects back to
 * this servlet, so the next request renders the page again. renderBody reads the current PKI
 * config to fill the fields. It builds the roles shuttle through addShuttleLists, and the form
 * posts back here.
 */
package oracle.apps.xdo.servlet.ui.admin.security;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.config.pki.PKCS12File;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.PKIConfig;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.admin.AdminException;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.ListBean;
import oracle.cabo.ui.beans.form.ShuttleBean;
import oracle.cabo.ui.beans.form.SubmitButtonBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.LabeledFieldLayoutBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.message.MessageTextInputBean;
import oracle.cabo.ui.beans.nav.ButtonBean;

public class UpdatePKCS12Page extends HttpServlet
{
  /**
   * The apply button submits this parameter with the value "Y"; doPost saves only on an exact
   * match.
   */
  private static final String APPLY_BUTTON = "ApplyButton";
  private static final String PATH_INPUT = "PathField";
  private static final String PASSWORD_INPUT = "PasswordField";
  private static final String ROLES_SHUTTLE = "RolesShuttle";
  
  public UpdatePKCS12Page() {}
  
  public void doGet(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException
  {
    doPost(request, response);
  }
  
  public void doPost(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException
  {
    // Callers without admin access are redirected to the deny page before any parameter is read.
    if(!AdminUtils.checkAccess(request))
    {
      response.sendRedirect(request.getContextPath() + "/deny.jsp");
      return;
    }
    try 
    {
      String value = request.getParameter(APPLY_BUTTON);
      // Any other value, including a missing parameter, just renders the form.
      if("Y".equals(value))
      {
        handleSubmit(request, response);
      }
      else
      {
        render(request, response);
      }
    }
    catch (CreateException ce) 
    {
      // Checked exceptions from submitting or rendering are wrapped, so the servlet only throws
      // ServletException or IOException.
      throw new ServletException(ce);
    } 
    catch (ResourceNotFoundException e) 
    {
      throw new ServletException(e);
    }
  }
  
  private void handleSubmit(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException, CreateException, ResourceNotFoundException
  {
    try
    {
      ConfigProvider provider = GlobalContext.getConfigProvider();
      
      PKIConfig pkiconfig = provider.getPKIConfig();
      // The lock is taken before any form value is applied. A null lock throws inside the outer
      // try, so the failure reaches the user as a session message, not as an error page.
      FileLock lock = provider.getLock("/Security/pkiconfig.xml");
      
      if(lock == null)
      {
        throw new ResourceNotFoundException("Could not write to configuration file");
      }
      
      try
      {
        String path = request.getParameter(PATH_INPUT);
        String password = null;
        
        // When a file exists, the form shows "******" in place of the real password. If that
        // placeholder comes back unchanged, the stored password is reused rather than saving the
        // placeholder as the new password.
        if("******".equals(request.getParameter(PASSWORD_INPUT)))
        {
          password = pkiconfig.getPKCS12File().getPassword();
        }
        else
        {
          password = request.getParameter(PASSWORD_INPUT);
        }
        
        // Only the roles the user moved to the trailing (allowed) list of the shuttle are saved as
        // allowed roles.
        String[] allowedRoles = AdminUtils.parseShuttleList(request, ROLES_SHUTTLE, "trailing");
        
        pkiconfig.setPKCS12File(new PKCS12File(path, password), allowedRoles);

        // set success message in session
        HttpSession session = request.getSession();
        session.setAttribute("_xdo_admin_message", 
                             NLSUtils.getString(request, "PKCS12_ADD_CONFIRM", "File added successfully"));
        session.setAttribute("_xdo_admin_message_type", "confirmation");

      }
      finally
      {
        // The lock is released in finally, so a failure in setPKCS12File does not leave
        // pkiconfig.xml locked.
        lock.release();
      }
    }
    catch (Exception e)
    {
      HttpSession session = request.getSession();
      if(e instanceof AdminException)
      {
        session.setAttribute("_xdo_admin_message", ((AdminException)e).getMessage(request));
      }
      else
      {
        session.setAttribute("_xdo_admin_message", e.getMessage());
      }
    }

    // Both success and failure end with a redirect, so the browser loads the page with a GET and a
    // reload does not post the form again.
    response.sendRedirect(request.getContextPath() + "/servlet/adm/security/updatepkcs12");
  }
  
  protected void render(HttpServletRequest req, 
                        HttpServletResponse res) 
    throws IOException, CreateException 
   {
    ServletRenderingContext context = 
      new ServletRenderingContext(req, res, getServletConfig());

    //Initialize NLS information
    context.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));
    // The response is prepared as UTF-8 before anything is written, so localized labels encode
    // correctly.
    context.prepareResponse("UTF-8", true);

    StyleSheetBean.sharedInstance().render(context);
    renderBody(req, context);

    context.finishResponse();
  }
  
  protected void renderBody(HttpServletRequest req, ServletRenderingContext ctx) 
    throws IOException, CreateException
  {
    PKIConfig config = GlobalContext.getConfigProvider().getPKIConfig();
    // refresh() runs before the current file and allowed roles are read, so both come from the
    // config as it stands after the call.
    config.refresh();
    
    PKCS12File currentFile = config.getPKCS12File();
    
    // create cancel button
    ButtonBean cancel = new ButtonBean();
    cancel.setDestination(req.getContextPath() + "/servlet/admin");
    cancel.setText(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
    cancel.setShortDesc(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
    
    // create apply button
    SpacerBean buttonSpace = new SpacerBean();
    buttonSpace.setWidth(5);
    
    SubmitButtonBean apply = new SubmitButtonBean();
    apply.setFormName("updateForm");
    apply.setName(APPLY_BUTTON);
    // This "Y" is what doPost compares against to tell a submit from a plain page view.
    apply.setValue("Y");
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
    
    LabeledFieldLayoutBean labeledField = new LabeledFieldLayoutBean();
    labeledField.setWidth("80%");

    MessageTextInputBean path = new MessageTextInputBean();
    path.setPrompt(NLSUtils.getString(req, "DIGITAL_ID_FILE", "Digital ID File"));
    path.setColumns(60);
    path.setName(PATH_INPUT);
    // With no file configured, the path and password fields both start empty.
    if(currentFile != null)
    {
      path.setText(currentFile.getPath());
    }
    path.setRequired("yes");
    labeledField.addIndexedChild(path);
    
    MessageTextInputBean password = new MessageTextInputBean();
    password.setPrompt(NLSUtils.getString(req, "PASSWORD", "Password"));
    password.setColumns(40);
    password.setName(PASSWORD_INPUT);
    password.setSecret(true);
    if(currentFile != null)
    {
      // The real password is never sent to the browser; handleSubmit maps this placeholder back to
      // the stored value.
      password.setText("******");
    }
    password.setRequired("yes");
    labeledField.addIndexedChild(password);

    // put general fields in a header
    HeaderBean generalHeader = new HeaderBean();
    generalHeader.setText(NLSUtils.getString(req, "DIGITAL_ID", "Digital ID"));
    generalHeader.addIndexedChild(labeledField);
    
    ShuttleBean shuttle = new ShuttleBean();
    shuttle.setLeadingHeader(NLSUtils.getString(req, "AVAILABLE_ROLES", "Available Roles"));
    shuttle.setName(ROLES_SHUTTLE);
    shuttle.setTrailingHeader(NLSUtils.getString(req, "ALLOWED_ROLES", "Allowed Roles"));
    // The shuttle starts with the roles currently allowed in the config on the trailing side.
    addShuttleLists(req.getSession(), shuttle, config.getAllowedRoles());
    
    SpacerBean shuttleSpace = new SpacerBean();
    shuttleSpace.setHeight(10);
    
    CellFormatBean shuttleCell = new CellFormatBean();
    shuttleCell.setVAlign("top");
    shuttleCell.setHAlign("center");
    shuttleCell.addIndexedChild(shuttleSpace);
    shuttleCell.addIndexedChild(shuttle);
        
    RowLayoutBean shuttleRowLayout = new RowLayoutBean();
    shuttleRowLayout.setWidth("90%");
    shuttleRowLayout.addIndexedChild(shuttleCell);
    
    // put security fields in a header
    HeaderBean securityHeader = new HeaderBean();
    securityHeader.setText(NLSUtils.getString(req, "DATA_SOURCE_SECURITY_HEADER", "Security"));
    securityHeader.addIndexedChild(shuttleRowLayout);
        
    SpacerBean vertSpacer = new SpacerBean();
    vertSpacer.setHeight(20);
    
    // put everything in one form
    FormBean form = new FormBean();
    form.setName("updateForm");
    form.setID("updateForm");
    form.setMethod("POST");
    form.addIndexedChild(buttonRowLayout);
    form.addIndexedChild(generalHeader);
    form.addIndexedChild(vertSpacer);
    form.addIndexedChild(securityHeader);
    
    // render content area
    String pageTitle = NLSUtils.getString(req, "DIGITAL_SIGNATURE_SUBTAB", "Digital Signature");
    Vector breadcrumbs = new Vector();
    String[] currentPageBC = new String[]{pageTitle};
    breadcrumbs.addElement(currentPageBC);
    
    // The breadcrumb holds only the page title, with no link.
    SecurityAdminUtil.renderBody(req, ctx, form, 3, breadcrumbs);
  }
  
  /**
   * Fills the two shuttle lists. Leading holds every known role that is neither allowed nor
   * built-in. Trailing holds the allowed roles that are not built-in and still exist. Example: all
   * roles {A, Admin, B}, built-in {Admin}, allowed {B, Z} give leading {A} and trailing {B}; Z is
   * dropped because the security handler no longer knows it.
   */
  private void addShuttleLists(HttpSession session, ShuttleBean shuttle, String[] allowedRoles)
  {
    ListBean leading = new ListBean();
    ListBean trailing = new ListBean();
    
    SecurityHandler handler = SecurityHandler.getHandler();
    String[] allRoles = handler.getAllRolenames();
    // binarySearch below needs sorted arrays, so every array searched is sorted first. Sorting
    // also puts both lists in alphabetical order.
    Arrays.sort(allRoles);
    
    String builtInRoles[] = SecurityAdminUtil.getBuiltInRoleNames(session);
    Arrays.sort(builtInRoles);
    
    if(allowedRoles != null)
    {
      // The array passed in is sorted in place.
      Arrays.sort(allowedRoles);
    }
    else
    {
      // A null allowed list is treated as empty, so every non-built-in role lands on the leading
      // side.
      allowedRoles = new String[0];
    }
    
    String rolename;
    
    for(int i = 0; i < allRoles.length; i++)
    {
      rolename = allRoles[i];
      if(Arrays.binarySearch(allowedRoles, rolename) < 0
         && Arrays.binarySearch(builtInRoles, rolename) < 0)
      {
        leading.addOption(rolename, rolename);
      }
    }
    
    for(int i = 0; i < allowedRoles.length; i++)
    {
      // The check against allRoles keeps roles that have since been removed from appearing as
      // allowed.
      if(Arrays.binarySearch(builtInRoles, allowedRoles[i]) < 0
         && Arrays.binarySearch(allRoles, allowedRoles[i]) >= 0)
      {
        trailing.addOption(allowedRoles[i], allowedRoles[i]);
      }
    }
    
    AdminUtils.setupShuttle(shuttle, leading, trailing);
  }
}
