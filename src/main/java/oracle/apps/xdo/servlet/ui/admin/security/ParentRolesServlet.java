/*
 * Serves an admin page that edits which roles a chosen role inherits from, with one servlet
 * handling both display and save. A request without the apply-button parameter loads the role
 * named by the role parameter and renders a shuttle: the trailing list holds its current parent
 * roles and the leading list holds the other candidates. Submitting posts the trailing list and a
 * hidden role-name field. handleSubmit finds that role in the directory, replaces its parents with
 * the posted list and saves the principals file while holding a file lock. Every request first
 * passes the admin access check in doPost, and a save ends in a redirect whether it succeeds or
 * fails.
 */
package oracle.apps.xdo.servlet.ui.admin.security;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.security.DirectoryManager;
import oracle.apps.xdo.security.XdoSARole;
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
import oracle.cabo.ui.beans.form.ListBean;
import oracle.cabo.ui.beans.form.OptionBean;
import oracle.cabo.ui.beans.form.ShuttleBean;
import oracle.cabo.ui.beans.form.SubmitButtonBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.nav.ButtonBean;

/**
 * Servlet class to manage parent roles.
 *
 */
public class ParentRolesServlet extends HttpServlet 
{
  /**
   * Name of the submit button; its presence as a request parameter is what doGet and doPost treat
   * as a save request rather than a page display.
   */
  private static final String APPLY_BUTTON = "ApplyButton";
  /**
   * Shared between renderBody, which names the shuttle, and handleSubmit, which reads its trailing
   * list back, so both sides depend on this one value.
   */
  private static final String ROLES_SHUTTLE = "RolesShuttle";
  /**
   * Hidden form field that carries the edited role's name on submit; handleSubmit reads the name
   * only from here, not from the role parameter used for display.
   */
  private static final String ROLE_NAME_VALUE = "RoleNameValue";

  public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
  {
    // GET is routed through doPost so both methods get the same access check. A submit must
    // arrive as POST, so GET only renders the page.
    if (request.getParameter(APPLY_BUTTON) != null)
    {
      response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
      return;
    }
    doPost(request, response);
  }
  
  /**
   * Serves both displaying the page and applying the submitted parent roles.
   * @param request Standard servlet API request object
   * @param response Standard servlet API response object
   * @throws IOException if there is a problem writing to the client
   * @throws ServletException if there is a problem processing the
   * request
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response)
         throws ServletException, IOException
  {
    // Runs before either branch, so callers who fail the admin check can neither view nor save and
    // are redirected to the deny page.
    if (!AdminUtils.checkAccess(request))
    {
      response.sendRedirect(request.getContextPath() + "/deny.jsp");
      return;
    }
    if (request.getParameter(APPLY_BUTTON) != null) 
    {
      handleSubmit(request, response);
    } 
    else 
    {
      HttpSession session = request.getSession();
      // The role to show comes from the role query parameter and is resolved through the session;
      // the failure redirect in handleSubmit rebuilds this parameter from the submitted name.
      String currentRoleName = request.getParameter("role");

      XdoSARole currentRole = 
        SecurityAdminUtil.getCurrentRole(session, currentRoleName);
      render(request, response, currentRole); // render page to stream
    }
  }

  // write the role
  private void handleSubmit(HttpServletRequest request, 
                            HttpServletResponse response) 
    throws IOException, ServletException 
  {
    HttpSession session = request.getSession();
    String roleName = request.getParameter(ROLE_NAME_VALUE);
    // Names left in the shuttle's trailing list form the complete new parent set; it replaces the
    // stored parents outright, so an empty trailing list clears them all.
    String []trailingOptions = AdminUtils.parseShuttleList(request,
                                                           ROLES_SHUTTLE,
                                                           "trailing");

    try 
    {
      ConfigProvider config = GlobalContext.getConfigProvider();
      // A null lock is turned into an exception, so the catch below reports it and sends the user
      // back to this page without writing anything.
      FileLock lock = config.getLock("/Security/principals.xml");
      if (lock == null) 
        throw new ResourceNotFoundException("Could not write to " +
                                            "configuration file");
      try 
      {
        DirectoryManager validator = 
          (DirectoryManager)SecurityAdminUtil.getDirectoryValidator(session);
        
        Vector roles = validator.getAllRoles();
        // Finds the stored role by probing the full role list with a throwaway XdoSARole of the
        // same name, so the match depends on XdoSARole equality. If no entry matches, indexOf
        // yields -1 and elementAt throws, which the outer catch turns into an error message.
        XdoSARole tmp = new XdoSARole(roleName, "");
        XdoSARole role = (XdoSARole)roles.elementAt(roles.indexOf(tmp));
        // Parents are built as name-only XdoSARole objects with an empty second argument; only the
        // names from the shuttle are carried over.
        Vector parents = new Vector();
        for (int i = 0; i < trailingOptions.length; i++)
          parents.addElement(new XdoSARole(trailingOptions[i], ""));
        role.setParentRoles(parents);
        // The role is updated in the directory manager first, and only then is the manager's state
        // written out to the principals file.
        validator.updateRole(role);
        SecurityAdminUtil.saveToPrincipalFile(validator);
      }
      finally 
      {
        // Released in finally so a failed lookup, update or save does not leave the principals
        // file locked for later requests.
        lock.release();
      }
      // The success redirect to the roles home page runs only after the lock has been released.
      response.sendRedirect(request.getContextPath() + 
                            "/servlet/adm/security/rolehome");
    }
    catch (Exception e) 
    {
      // AdminException supplies a message localized for the request; any other exception
      // contributes its raw message. Either way the text is left in the session for the next page
      // to show.
      if (e instanceof AdminException)
        session.setAttribute("_xdo_admin_message",
                             ((AdminException)e).getMessage(request));
      else
        session.setAttribute("_xdo_admin_message",
                             e.getMessage());
      // Redirects back to this page for the same role, URL-encoding the name so it survives the
      // query string; for example, Sales Team becomes Sales+Team.
      response.sendRedirect(request.getContextPath() + 
                            "/servlet/adm/security/parentroles?role=" + 
                            URLEncoder.encode(roleName, "UTF-8"));
    }
  }

  /**
   * Render the parent roles form.
   * @param req HTTP servlet request
   * @param res HTTP servlet response
   * @throws IOException if there's a problem while rendering the user
   * data. 
   */
  protected void render(HttpServletRequest req,
                        HttpServletResponse res,
                        XdoSARole role) 
    throws IOException 
  {
    // construct rendering context
    ServletRenderingContext ctx = 
      new ServletRenderingContext(req, res, getServletConfig());

    // The locale comes from the request and is set before prepareResponse, so it is in place
    // before any output is produced.
    ctx.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));

    // Call prepareResponse
    ctx.prepareResponse("UTF-8", true);

    // Render style sheet
    StyleSheetBean.sharedInstance().render(ctx);

    // Render page components
    renderBody(req, ctx, role);

    // close the response
    ctx.finishResponse();
  }
  
  protected void renderBody(HttpServletRequest req,
                            ServletRenderingContext ctx,
                            XdoSARole role)
    throws IOException
  {
    // Create buttons
    ButtonBean cancel = new ButtonBean();
    // Cancel is a plain navigation button to the roles home page, so leaving this way submits
    // nothing and saves nothing.
    cancel.setDestination(req.getContextPath() + "/servlet/adm/security/rolehome");
    cancel.setText(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
    cancel.setShortDesc(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
    SpacerBean buttonSpace = new SpacerBean();
    buttonSpace.setWidth(5);
    // Bound to parentRolesForm by name; its own name becomes the request parameter that routes the
    // POST to handleSubmit.
    SubmitButtonBean apply = new SubmitButtonBean();
    apply.setFormName("parentRolesForm");
    apply.setName(APPLY_BUTTON);
    apply.setText(NLSUtils.getString(req, "APPLY_BUTTON", "Apply"));
    apply.setShortDesc(NLSUtils.getString(req, "APPLY_BUTTON", "Apply"));
    
    // Cancel, a 5-pixel spacer and Apply share one top-aligned cell placed at the end of a
    // full-width row.
    CellFormatBean buttonsCell = new CellFormatBean();
    buttonsCell.setVAlign("top");
    buttonsCell.setHAlign("end");
    buttonsCell.addIndexedChild(cancel);
    buttonsCell.addIndexedChild(buttonSpace);
    buttonsCell.addIndexedChild(apply);
    RowLayoutBean buttonRowLayout = new RowLayoutBean();
    buttonRowLayout.setWidth("100%");
    buttonRowLayout.addIndexedChild(buttonsCell);

    // Create the shuttle
    ShuttleBean shuttle = new ShuttleBean();
    shuttle.setLeadingHeader(NLSUtils.getString(req, "AVAILABLE_ROLES", "Available Roles"));
    shuttle.setName(ROLES_SHUTTLE);
    shuttle.setTrailingHeader(NLSUtils.getString(req, "INCLUDED_ROLES", "Included Roles"));
    // Fills the leading and trailing lists before the shuttle is placed in its cell.
    addShuttleLists(req, shuttle, role);
    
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

    // Create the role name value
    FormValueBean roleNameBean =
      new FormValueBean(ROLE_NAME_VALUE, role.getName());

    // Create the form
    FormBean form = new FormBean();
    form.setName("parentRolesForm");
    form.setID("parentRolesForm");
    // POST matches doGet, which rejects any submit sent as GET.
    form.setMethod("POST");
    form.addIndexedChild(buttonRowLayout);
    form.addIndexedChild(shuttleRowLayout);
    form.addIndexedChild(roleNameBean);

    // Create our header and set our form as its child
    String []token = { role.getName() };
    String pageTitle = NLSUtils.getString(req, "ADD_ROLES_PAGE_TITLE", 
                                          "Add Roles: {0}", token);
    String roleHomeTitle = NLSUtils.getString(req, "ROLES_SUBTAB", 
                                              "Roles and Permissions");
    HeaderBean header = new HeaderBean();
    header.setAttributeValue(UIConstants.TEXT_ATTR, pageTitle);
    header.addIndexedChild(form);
    
    // Each breadcrumb is a String array holding a label and then a link; the last entry holds only
    // the label of the current page.
    Vector breadcrumbs = new Vector();
    String []roleHomeBC = { roleHomeTitle, 
                            req.getContextPath() + "/servlet/adm/security/rolehome" };
    String []addRolesBC = { pageTitle };
    breadcrumbs.addElement(roleHomeBC);
    breadcrumbs.addElement(addRolesBC);

    // Passes the header, with the form as its child, and the breadcrumbs to the shared security
    // page layout.
    SecurityAdminUtil.renderBody(req,
                                 ctx,
                                 header, 
                                 -1,
                                 breadcrumbs);
  }
  
  /**
   * Splits role names between the shuttle's two lists: the current parents go to trailing, the
   * other built-in roles and the remaining named roles go to leading.
   */
  private void addShuttleLists(HttpServletRequest req, ShuttleBean shuttle, 
                               XdoSARole currentRole) 
  {
    ListBean leading = new ListBean();
    ListBean trailing = new ListBean();
    SecurityHandler handler = SecurityHandler.getHandler();
    String []allRoles = handler.getAllRolenames();

    Vector rolesVector = currentRole.getParentRoles();
    String []parentRoles = new String [0];
    // A role with no parent vector leaves parentRoles empty, so every built-in option and every
    // role except the current one lands in the leading list.
    if (rolesVector != null) 
    {
      Vector namesVector = new Vector();
      Enumeration e = rolesVector.elements();
      while (e.hasMoreElements()) 
      {
        XdoSARole nextrole = (XdoSARole)e.nextElement();
        namesVector.addElement(nextrole.getName());
      }
      parentRoles = (String [])namesVector.toArray(new String [] {});
      // Sorted because the leading-list filter below looks names up in this array with
      // binarySearch.
      Arrays.sort(parentRoles);
    }

    String []builtInRoles = SecurityAdminUtil.BUILTIN_ROLES;
    // Sorts the shared BUILTIN_ROLES array in place. The sort is required because builtinOptions
    // is filled in this sorted order and binarySearch below returns indexes into it.
    Arrays.sort(builtInRoles);
    OptionBean[] builtinOptions = new OptionBean[builtInRoles.length];
    boolean[] builtinAssigned = new boolean[builtInRoles.length];
    for (int i = 0; i < builtInRoles.length; i++) 
    {
      String builtInName = builtInRoles[i];
      OptionBean option = new OptionBean();
      String displayName = null;
      // Built-in names get localized display labels with English defaults, while each option's
      // value stays the raw role name that is posted back.
      if (builtInName.equals("XMLP_ADMIN")) 
      {
        displayName = NLSUtils.getString(req, 
                                         "XMLP_ADMIN", 
                                         "BI Publisher Administrator");
      } 
      else if (builtInName.equals("XMLP_DEVELOPER")) 
      {
        displayName = NLSUtils.getString(req, 
                                         "XMLP_DEVELOPER", 
                                         "BI Publisher Developer");
      } 
      else if (builtInName.equals("XMLP_SCHEDULER"))
      {
        displayName = NLSUtils.getString(req, 
                                         "XMLP_SCHEDULER", 
                                         "BI Publisher Scheduler");
      }
      else if (builtInName.equals(
                                  "XMLP_ANALYZER_ONLINE"))
      {
        displayName = NLSUtils.getString(req, 
                                         "XMLP_ANALYZER_ONLINE", 
                                         "BI Publisher Online Analyzer");
      }
      else if (builtInName.equals(
                                  "XMLP_ANALYZER_EXCEL"))
      {
        displayName = NLSUtils.getString(req, 
                                         "XMLP_ANALYZER_EXCEL", 
                                         "BI Publisher Excel Analyzer");
      }
      else if (builtInName.equals(
                                  "XMLP_TEMPLATE_DESIGNER"))
      {
        displayName = NLSUtils.getString(req, 
                                         "XMLP_TEMPLATE_DESIGNER", 
                                         "BI Publisher Template Designer");
      }
      option.setText(displayName);
      option.setValue(builtInName);
      builtinOptions[i] = option;
    }
    
    for (int i = 0; i < parentRoles.length; i++) 
    {
      String role = parentRoles[i];
      OptionBean roleOption = null;
      // A parent that is a built-in reuses its localized option and is flagged, so it is not
      // offered again in the leading list; any other parent shows its name as both text and value.
      int builtinIndex = Arrays.binarySearch(builtInRoles, role);
      if (builtinIndex >= 0) 
      {
        roleOption = builtinOptions[builtinIndex];
        builtinAssigned[builtinIndex] = true;
      } 
      else 
      {
        roleOption = new OptionBean(role, role);
      }
      trailing.addOption(roleOption);
    }
    // Built-ins that are not parents fill the leading list first, in sorted order.
    for (int i = 0; i < builtinAssigned.length; i++) 
    {
      if (!builtinAssigned[i]) 
        leading.addOption(builtinOptions[i]);
    }
    String currentRoleName = currentRole.getName();
    // Remaining roles go to leading unless they are already parents or are the role being edited.
    // Example: editing Finance with parent Sales, and all roles Sales, HR, Finance: trailing gets
    // Sales, and leading gets the unassigned built-ins followed by HR.
    for (int i = 0; i < allRoles.length; i++) 
    {
      String rolename = allRoles[i];
      if ((Arrays.binarySearch(parentRoles, rolename) < 0) &&
          !currentRoleName.equals(rolename))
        leading.addOption(rolename, rolename);
    }
    AdminUtils.setupShuttle(shuttle, leading, trailing);
  }
}
