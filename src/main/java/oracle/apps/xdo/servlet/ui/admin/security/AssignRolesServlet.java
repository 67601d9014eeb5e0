/*
 * Serves an admin page for choosing which roles a user holds, and applies that choice. doPost runs
 * the access check and then takes one of two paths. If the Apply button's parameter is absent, it
 * renders a shuttle with the roles the user lacks on the leading side and the roles they have on
 * the trailing side. If the parameter is present, it rebuilds the user's role list from the
 * trailing side while holding the lock on /Security/principals.xml, then saves it. The rendered
 * form carries the field names that handleSubmit reads, so both paths depend on the same three
 * constants. A failed submit leaves a message in the session and redirects back to this page for
 * the same user.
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
import oracle.apps.xdo.security.XdoSAUser;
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
 * Holds no per-request fields. Each request rebuilds its state from the session, the request
 * parameters and the directory.
 */
public class AssignRolesServlet extends HttpServlet {
    /**
     * These request parameter names are shared by rendering and submitting. The button's name
     * marks a submit, the trailing list is read from the shuttle's name, and the hidden value
     * carries the user name.
     */
    private static final String APPLY_BUTTON      = "ApplyButton";
    private static final String ROLES_SHUTTLE    = "RolesShuttle";
    private static final String USER_NAME_VALUE  = "UserNameValue";

    /**
     * GET goes through doPost, so both methods get the same access check and dispatch. A submit
     * must arrive as POST, so GET only renders the page.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
                      throws ServletException, IOException {
        if (request.getParameter(APPLY_BUTTON) != null) {
            response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return;
        }
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) 
        throws ServletException, IOException {
        // This check comes before any dispatch, so both the render path and the submit path are
        // closed to callers who fail it.
        if (!AdminUtils.checkAccess(request)) {
            response.sendRedirect(request.getContextPath()+"/deny.jsp");
            return;
        }
        HttpSession session = request.getSession();
        // Only the presence of the parameter decides the path; the button's value is never read.
        if (request.getParameter(APPLY_BUTTON) != null) {
            handleSubmit(request, response);
        } else {
            // The user comes from the 'user' query parameter, which is also the parameter the
            // failure redirect in handleSubmit sets.
            String currentUserName = request.getParameter("user");
            XdoSAUser currentUser = 
                 SecurityAdminUtil.getCurrentUser(session, currentUserName);
            render(request, response, currentUser);
        }
    }

    private void handleSubmit(HttpServletRequest request, 
                              HttpServletResponse response) 
        throws IOException, ServletException {
        String userName = request.getParameter(USER_NAME_VALUE);
        // Only the trailing (assigned) side of the shuttle is read, and it becomes the whole new
        // role list. Roles moved back to the leading side are therefore dropped.
        String[] trailingOptions = AdminUtils.parseShuttleList(request, ROLES_SHUTTLE, "trailing");
        
        HttpSession session = request.getSession();

        try {
            ConfigProvider config = GlobalContext.getConfigProvider();
            // The lock is taken before the directory is read and released only after the save. A
            // null lock is turned into an exception and reported like any other failure.
            FileLock lock = config.getLock("/Security/principals.xml");
            if (lock == null) {
                throw new ResourceNotFoundException("Could not write to configuration file");
            }
            try {
                DirectoryManager validator = 
                    (DirectoryManager)SecurityAdminUtil.getDirectoryValidator(session);
                Vector allUsers = validator.getAllUsers();
                XdoSAUser target = new XdoSAUser(userName, "");
                // The user is found by indexOf, which compares with XdoSAUser.equals against a
                // probe built from the name and an empty password. If nothing matches, indexOf
                // gives -1 and elementAt throws, and the outer catch reports that.
                XdoSAUser user = (XdoSAUser)allUsers.elementAt(allUsers.indexOf(target));
                // Roles are replaced, not merged: the list is cleared and then refilled from the
                // trailing options. An empty trailing list leaves the user with no roles.
                user.setRoles(new Vector());
                user.setPasswordEncrypted(true);
                for (int i = 0; i < trailingOptions.length; i++) {
                    user.addRole(trailingOptions[i]);
                }
                // The change goes into the validator first. saveToPrincipalFile then persists the
                // validator's state while the lock is still held.
                validator.updateUser(user);
                
                SecurityAdminUtil.saveToPrincipalFile(validator);
            } finally {
                // Releasing in finally means a failed lookup, update or save never leaves the lock
                // held. The redirect happens only after the release.
                lock.release(); // release from lock              
            }
            response.sendRedirect(request.getContextPath()+
                                  "/servlet/adm/security/userhome");
        } catch (Exception e) {
            // An AdminException's message is localized through the request; any other exception
            // contributes its raw message. Either way, the text reaches the redirected page
            // through the session rather than the URL.
            if (e instanceof AdminException) {
                session.setAttribute("_xdo_admin_message", 
                                     ((AdminException)e).getMessage(request));
            } else {
                session.setAttribute("_xdo_admin_message", e.getMessage());
            }
            // The name is URL-encoded as UTF-8 so that characters such as spaces or '&' survive in
            // the query string.
            response.sendRedirect(request.getContextPath()+
                                  "/servlet/adm/security/assignroles?user="+
                                  URLEncoder.encode(userName, "UTF-8"));
        }
    }
    

    protected void render(HttpServletRequest req, HttpServletResponse res, 
                          XdoSAUser user) throws IOException {
        ServletRenderingContext context = 
            new ServletRenderingContext(req, res, getServletConfig());
        context.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req))); 
        // The response is prepared before anything is rendered. The stylesheet and body render
        // between this call and finishResponse.
        context.prepareResponse("UTF-8", true);

        StyleSheetBean.sharedInstance().render(context);

        renderBody(req, context, user);

        context.finishResponse();
    }

    protected void renderBody(HttpServletRequest req, ServletRenderingContext ctx, 
                              XdoSAUser user) 
        throws IOException {
        ButtonBean cancel = new ButtonBean();
        cancel.setDestination(req.getContextPath()+"/servlet/adm/security/userhome");
        cancel.setText(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
        cancel.setShortDesc(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));

        SpacerBean buttonSpace = new SpacerBean();
        buttonSpace.setWidth(5);

        SubmitButtonBean apply = new SubmitButtonBean();
        apply.setFormName("userRolesForm");
        // doPost and doGet test for this name, so renaming it here alone would stop submits from
        // being detected.
        apply.setName(AssignRolesServlet.APPLY_BUTTON);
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

        ShuttleBean shuttle= new ShuttleBean();
        shuttle.setLeadingHeader(NLSUtils.getString(req, "AVAILABLE_ROLES", 
                                                    "Available Roles"));
        shuttle.setName(ROLES_SHUTTLE);
        // The name must stay equal to ROLES_SHUTTLE, because handleSubmit reads the trailing list
        // under that name.
        shuttle.setID(ROLES_SHUTTLE);
        shuttle.setTrailingHeader(NLSUtils.getString(req, "ASSIGNED_ROLES", 
                                                     "Assigned Roles"));
        addShuttleLists(req, shuttle, user);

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

        // This hidden value tells handleSubmit which user to update.
        FormValueBean userNameBean = new FormValueBean(USER_NAME_VALUE, user.getUsername());

        FormBean form = new FormBean();
        form.setName("userRolesForm");
        form.setID("userRolesForm");
        form.setMethod("POST");
        form.addIndexedChild(buttonRowLayout);
        form.addIndexedChild(shuttleRowLayout);
        form.addIndexedChild(userNameBean);

        // The user name fills the {0} placeholder; for example, user 'sales01' gives 'Assign
        // Roles: sales01' with the default text.
        String [] token = new String[] {user.getUsername()};
        String  pageTitle=
            NLSUtils.getString(req, "ASSIGN_ROLES_PAGE_TITLE", "Assign Roles: {0}", token);

        String userHomeTitle=
            NLSUtils.getString(req, "USERS_SUBTAB", "Users");

        HeaderBean header=new HeaderBean();
        header.setAttributeValue(UIConstants.TEXT_ATTR, pageTitle);
        header.addIndexedChild(form);

        // Each breadcrumb is a String array of title and link. The last entry has a title only and
        // no link.
        Vector breadcrumbs = new Vector();
        String [] userHomeBC =
            new String [] {userHomeTitle, 
                           req.getContextPath()+"/servlet/adm/security/userhome"};
        String [] assignRolesBC =
            new String [] {pageTitle};
        breadcrumbs.addElement(userHomeBC);
        breadcrumbs.addElement(assignRolesBC);
        SecurityAdminUtil.renderBody(req, ctx, header,
                                     -1, breadcrumbs);
    }
    
    /**
     * Fills the leading list with roles the user lacks and the trailing list with roles the user
     * has. Built-in roles get localized labels and keep their role name as the value; other roles
     * use their name as both text and value. For example, if the assigned roles sort to [Sales,
     * XMLP_DEVELOPER], trailing gets Sales and then the built-in XMLP_DEVELOPER option. Leading
     * gets the other built-ins in sorted order, followed by each name from getAllRolenames that is
     * not in the assigned array.
     */
    private void addShuttleLists(HttpServletRequest req, ShuttleBean shuttle, 
                                 XdoSAUser user) {


        ListBean leading = new ListBean();
        ListBean trailing = new ListBean();
        SecurityHandler handler = SecurityHandler.getHandler();
        String [] allRoles = handler.getAllRolenames();
        Vector rolesVector = user.getRoles();
        // This stays empty when the user has no role vector, so every role then goes to the
        // leading side.
        String [] assignedRoles=new String[0];
        if (rolesVector != null) {
            Vector namesVector = new Vector();
            Enumeration e = rolesVector.elements();
            while (e.hasMoreElements()) {
                XdoSARole role = (XdoSARole)e.nextElement();
                namesVector.addElement(role.getName());
            }
            assignedRoles = (String[])namesVector.toArray(new String[0]);
            // The sort is needed because the binarySearch over assignedRoles below only works on a
            // sorted array.
            Arrays.sort(assignedRoles);
        }
        String [] builtInRoles = SecurityAdminUtil.BUILTIN_ROLES;
        // This sorts the shared SecurityAdminUtil.BUILTIN_ROLES array in place. builtinOptions and
        // builtinAssigned use the same indexes, and the binarySearch lookups depend on this order.
        Arrays.sort(builtInRoles);
        OptionBean [] builtinOptions=new OptionBean[builtInRoles.length];
        boolean [] builtinAssigned=new boolean[builtInRoles.length];

        for (int i = 0; i < builtInRoles.length; i++) {
            String builtInName=builtInRoles[i];
            OptionBean option=new OptionBean();
            String displayName=null;
            // A matched built-in name gets its localized label, keyed by the role name itself,
            // with an English fallback.
            if (builtInName.equals("XMLP_ADMIN"))
                displayName=
                    NLSUtils.getString(req, "XMLP_ADMIN", "BI Publisher Administrator");
            else if (builtInName.equals("XMLP_DEVELOPER"))
                displayName=
                    NLSUtils.getString(req, "XMLP_DEVELOPER", "BI Publisher Developer");
            else if (builtInName.equals("XMLP_SCHEDULER"))
                displayName=
                    NLSUtils.getString(req, "XMLP_SCHEDULER", "BI Publisher Scheduler");
            else if (builtInName.equals("XMLP_ANALYZER_ONLINE"))
                displayName=
                    NLSUtils.getString(req, "XMLP_ANALYZER_ONLINE", 
                                       "BI Publisher Online Analyzer");
            else if (builtInName.equals("XMLP_ANALYZER_EXCEL"))
                displayName=
                    NLSUtils.getString(req, "XMLP_ANALYZER_EXCEL", 
                                       "BI Publisher Excel Analyzer");
            else if (builtInName.equals("XMLP_TEMPLATE_DESIGNER"))
                displayName=
                    NLSUtils.getString(req, "XMLP_TEMPLATE_DESIGNER", 
                                       "BI Publisher Template Designer");

            option.setText(displayName);
            option.setValue(builtInName);
            builtinOptions[i]=option;
         } 
        
        for (int i = 0; i < assignedRoles.length; i++) {
            String role = assignedRoles[i];
            OptionBean roleOption=null;
            // A non-negative index means a built-in role. Its prepared option is reused and
            // flagged so the same option is not also placed on the leading side.
            int builtinIndex=Arrays.binarySearch(builtInRoles, role);
            if (builtinIndex >= 0) { // builtin role
                roleOption=builtinOptions[builtinIndex];
                builtinAssigned[builtinIndex]=true; // on assigned list
            }
            else
                roleOption=new OptionBean(role, role);
            trailing.addOption(roleOption); // assigned role
        }
        for (int i = 0; i < builtinAssigned.length; i++) {
            if (!builtinAssigned[i])  // not on assigned list
                leading.addOption(builtinOptions[i]); 
        }    

        // Names are added in the order getAllRolenames returns them, skipping any name found in
        // the sorted assigned array.
        for (int i = 0; i < allRoles.length; i++) {
            String role = allRoles[i];
            if (Arrays.binarySearch(assignedRoles, role) < 0)  // not on assigned list
                leading.addOption(role, role); // available role
        }
        AdminUtils.setupShuttle(shuttle, leading, trailing);
    }

}
