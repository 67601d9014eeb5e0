/*
 * Serves an admin page that edits which database connections, file directories and OLAP
 * connections one role may read, using three shuttles. GET and POST both go through doPost: after
 * an access check, a request that carries the apply button's parameter is a submission, and any
 * other request renders the page for the role named by the "role" parameter. Rendering builds the
 * form beans, and setupShuttles with addShuttleLists splits each sorted name list by whether the
 * role is among that source's read-allowed roles: allowed names go on the trailing side, the rest
 * on the leading side. On submit, the trailing lists and the hidden role name are written through
 * DataConnWriter. Every configured source then has its read flag set for the role, and the browser
 * is redirected to the role home page, or back here with a session message if anything throws.
 */
package oracle.apps.xdo.servlet.ui.admin.security;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.security.XdoSARole;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.config.DataConnWriter;
import oracle.apps.xdo.servlet.resources.DataSourceConfig;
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
import oracle.cabo.ui.beans.form.ShuttleBean;
import oracle.cabo.ui.beans.form.SubmitButtonBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.nav.ButtonBean;

public class AddDataSourceServlet extends HttpServlet
{
  /**
   * Only this button's presence as a request parameter tells doPost to treat a request as a
   * submission rather than a page view.
   */
  private static final String APPLY_BUTTON  = "ApplyButton";

  /// form values
  //
  private static final String CONN_SHUTTLE      = "ConnectionShuttle";
  /**
   * Shuttle names are also the keys that handleSubmit parses, so the render and submit sides must
   * use the same constants.
   */
  private static final String FILE_SHUTTLE      = "FileShuttle";
  private static final String OLAP_CONN_SHUTTLE = "OlapConnectionShuttle";
  /**
   * Hidden form field that carries the role name back on submit; handleSubmit reads the role from
   * here, not from the "role" query parameter.
   */
  private static final String ROLE_NAME_VALUE   = "RoleNameValue";

  /**
   * Used as the form's name and ID and as the apply button's form name, which ties the button to
   * this form.
   */
  private static final String FORM_NAME     = "addDSForm";


  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // Delegating keeps the access check and the submit/render dispatch in one place for both HTTP
    // methods.
    doPost(request, response);
  }



  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // Check to make sure user is allowed to access the page
    //
    if (! AdminUtils.checkAccess(request))
    {
      response.sendRedirect(request.getContextPath() + "/deny.jsp");
      // Returning after the redirect ensures nothing is written to a response that has already
      // been redirected.
      return;
    }

    if (request.getParameter(APPLY_BUTTON) != null)
    {
      handleSubmit(request, response);
    }
    else
    {
      // First, we get the roles from session.
      //
      HttpSession session = request.getSession();

      String currentRoleName = request.getParameter("role");

      // The role object supplies the name used for the page title, the hidden field and the
      // shuttle contents.
      XdoSARole currentRole = SecurityAdminUtil.getCurrentRole(session, currentRoleName);

      render(request, response, currentRole);
    }
  }


  /**
   * Persists the submitted allowed lists for one role, then updates each source's read flag in the
   * data source config; any exception from either step is reported through the session and a
   * redirect back to this page.
   */
  private void handleSubmit(HttpServletRequest request,
                            HttpServletResponse response)
    throws ServletException, IOException
  {
    HttpSession session = request.getSession();


    // "trailing" reads the allowed side of each shuttle, matching addShuttleLists, which puts
    // allowed sources on the trailing list.
    String[] allowedConnections = AdminUtils.parseShuttleList(request,
                                                              CONN_SHUTTLE,
                                                              "trailing");

    String[] allowedOlapConnections
      = AdminUtils.parseShuttleList(request,
                                    OLAP_CONN_SHUTTLE,
                                    "trailing");

    String[] allowedFiles
      = AdminUtils.parseShuttleList(request,
                                    FILE_SHUTTLE,
                                    "trailing");

    String roleName = request.getParameter(ROLE_NAME_VALUE);

    try
    {
      // Writing comes first, so if it throws, the config loops below are skipped and the error
      // path runs.
      DataConnWriter.writeRolePermissions(roleName,
                                          allowedConnections,
                                          allowedOlapConnections,
                                          allowedFiles);

      DataSourceConfig config = GlobalContext.getConfigProvider().getDataSourceConfig();

      {
        // binarySearch needs a sorted array. Example: allowed {"B","A"} becomes {"A","B"}; for
        // configured {"A","B","C"}, A and B get true and C gets false.
        Arrays.sort(allowedConnections);
        String[] allConnections = config.getDataSourceNames();
        // Every configured name is visited, not just the selected ones, so a source moved back to
        // the leading side gets false and loses read access.
        for (int i = 0; i < allConnections.length; i++)
        {
          String name = allConnections[i];
          config.setRoleReadAllowed(name,
                                    roleName,
                                    Arrays.binarySearch(allowedConnections, name) >= 0);
        }
      }

      {
        // Same pattern for file directories, searched against their own sorted allowed list.
        Arrays.sort(allowedFiles);
        String[] allFiles = config.getFileDataSourceNames();
        for (int i = 0; i < allFiles.length; i++)
        {
          String name = allFiles[i];
          config.setRoleReadAllowed(name,
                                    roleName,
                                    Arrays.binarySearch(allowedFiles, name) >= 0);
        }
      }

      {
        // Same pattern for OLAP connections.
        Arrays.sort(allowedOlapConnections);
        String[] allOlapConnections = config.getOlapDataSourceNames();
        for (int i = 0; i < allOlapConnections.length; i++)
        {
          String name = allOlapConnections[i];
          config.setRoleReadAllowed(name,
                                    roleName,
                                    Arrays.binarySearch(allowedOlapConnections, name) >= 0);
        }
      }

      response.sendRedirect(request.getContextPath() +
                            "/servlet/adm/security/rolehome");
    }
    catch (Exception e)
    {
      // AdminException messages are resolved against the request; any other exception contributes
      // its raw message.
      if (e instanceof AdminException)
      {
        session.setAttribute("_xdo_admin_message",
                             ((AdminException)e).getMessage(request));
      }
      else
      {
        session.setAttribute("_xdo_admin_message",
                             e.getMessage());
      }

      // The role name is URL-encoded so names with spaces or '&' survive the query string; the
      // message left in the session is for the re-rendered page.
      response.sendRedirect(request.getContextPath() +
                            "/servlet/adm/security/datasource?role=" +
                            URLEncoder.encode(roleName, "UTF-8"));
    }
  }


  protected void render(HttpServletRequest req,
                        HttpServletResponse res,
                        XdoSARole role) throws IOException
  {
    ServletRenderingContext context =
      new ServletRenderingContext(req, res, getServletConfig());

    // The locale comes from the request so NLSUtils strings and the beans render in the user's
    // language.
    context.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));

    // The response is prepared as UTF-8 before any bean renders; the stylesheet is written before
    // the body.
    context.prepareResponse("UTF-8", true);

    StyleSheetBean.sharedInstance().render(context);

    renderBody(req, context, role);

    // Completes the page only after renderBody has rendered everything through SecurityAdminUtil.
    context.finishResponse();
  }


  /**
   * Builds the button bar, three shuttle sections and the hidden role field into one POST form,
   * then hands the form's header and breadcrumbs to SecurityAdminUtil for the page frame.
   */
  protected void renderBody(HttpServletRequest req,
                            ServletRenderingContext ctx,
                            XdoSARole role) throws IOException
  {
    // -----------------------------------------------------------
    // button bar
    // -----------------------------------------------------------

    ButtonBean cancel = new ButtonBean();
    // Cancel is a plain link back to the role list, so it never submits the form and nothing is
    // written.
    cancel.setDestination(req.getContextPath() + "/servlet/adm/security/rolehome");
    cancel.setText(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
    cancel.setShortDesc(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));

    SpacerBean buttonSpace = new SpacerBean();
    buttonSpace.setWidth(5);

    SubmitButtonBean apply = new SubmitButtonBean();
    apply.setFormName(FORM_NAME);
    // The name must equal APPLY_BUTTON so doPost recognises the submission.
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



    //
    // Connection data source permissions
    //
    ShuttleBean connShuttle = new ShuttleBean();
    connShuttle.setLeadingHeader(
        NLSUtils.getString(req,
        "AVAILABLE_DATA_SOURCES",
        "Available Data Sources"));
    // The name links this shuttle to the CONN_SHUTTLE lists parsed in handleSubmit.
    connShuttle.setName(CONN_SHUTTLE);
    connShuttle.setTrailingHeader(
        NLSUtils.getString(req,
        "ALLOWED_DATE_SOURCES",
        "Allowed Data Sources"));

    CellFormatBean connShuttleCell = new CellFormatBean();
    connShuttleCell.setVAlign("top");
    connShuttleCell.setHAlign("center");
    connShuttleCell.addIndexedChild(connShuttle);

    RowLayoutBean connShuttleRowLayout = new RowLayoutBean();
    connShuttleRowLayout.setWidth("90%");
    connShuttleRowLayout.addIndexedChild(connShuttleCell);

    HeaderBean connHeader = new HeaderBean();
    connHeader.setText(
        NLSUtils.getString(req,
        "DATABASE_CONNECTIONS_HEADER",
        "Database Connections"));
    connHeader.addIndexedChild(connShuttleRowLayout);

    //
    // Olap Connection data source permissions
    //
    ShuttleBean olapConnShuttle = new ShuttleBean();
    olapConnShuttle.setLeadingHeader(
        NLSUtils.getString(req,
        "AVAILABLE_DATA_SOURCES",
        "Available Data Sources"));
    // The name links this shuttle to the OLAP list parsed in handleSubmit.
    olapConnShuttle.setName(OLAP_CONN_SHUTTLE);
    olapConnShuttle.setTrailingHeader(
        NLSUtils.getString(req,
        "ALLOWED_DATE_SOURCES",
        "Allowed Data Sources"));

    CellFormatBean olapConnShuttleCell = new CellFormatBean();
    olapConnShuttleCell.setVAlign("top");
    olapConnShuttleCell.setHAlign("center");
    olapConnShuttleCell.addIndexedChild(olapConnShuttle);

    RowLayoutBean olapConnShuttleRowLayout = new RowLayoutBean();
    olapConnShuttleRowLayout.setWidth("90%");
    olapConnShuttleRowLayout.addIndexedChild(olapConnShuttleCell);

    HeaderBean olapConnHeader = new HeaderBean();
    olapConnHeader.setText(
        NLSUtils.getString(req,
        "OLAP_CONNECTIONS_HEADER",
        "OLAP Connections"));
    olapConnHeader.addIndexedChild(olapConnShuttleRowLayout);


    //
    // File permissions
    //
    ShuttleBean fileShuttle = new ShuttleBean();
    fileShuttle.setLeadingHeader(
        NLSUtils.getString(req,
        "AVAILABLE_DATA_SOURCES",
        "Available Data Sources"));
    // The name links this shuttle to the file list parsed in handleSubmit.
    fileShuttle.setName(FILE_SHUTTLE);
    fileShuttle.setTrailingHeader(
        NLSUtils.getString(req,
        "ALLOWED_DATE_SOURCES",
        "Allowed Data Sources"));

    CellFormatBean fileShuttleCell = new CellFormatBean();
    fileShuttleCell.setVAlign("top");
    fileShuttleCell.setHAlign("center");
    fileShuttleCell.addIndexedChild(fileShuttle);

    RowLayoutBean fileShuttleRowLayout = new RowLayoutBean();
    fileShuttleRowLayout.setWidth("90%");
    fileShuttleRowLayout.addIndexedChild(fileShuttleCell);

    HeaderBean fileHeader = new HeaderBean();
    fileHeader.setText(
        NLSUtils.getString(req,
        "FILE_DATA_SOURCE_HEADER",
        "File Directories"));
    fileHeader.addIndexedChild(fileShuttleRowLayout);

    // Filling happens after all three shuttles are built, using the same role name that goes into
    // the hidden field.
    setupShuttles(connShuttle, fileShuttle,
                  olapConnShuttle,
                  role.getName());

    // -----------------------------------------------------------
    // add bean for storing role name
    // -----------------------------------------------------------

    FormValueBean roleNameBean = new FormValueBean(ROLE_NAME_VALUE, role.getName());

    // -----------------------------------------------------------
    // FORM
    // -----------------------------------------------------------

    FormBean form = new FormBean();
    form.setName(FORM_NAME);
    form.setID(FORM_NAME);
    form.setMethod("POST");
    // Child order sets page order: buttons, then database, file and OLAP sections, which differs
    // from the order they were built.
    form.addIndexedChild(buttonRowLayout);
    form.addIndexedChild(connHeader);
    form.addIndexedChild(fileHeader);
    form.addIndexedChild(olapConnHeader);
    form.addIndexedChild(roleNameBean);

    // -----------------------------------------------------------
    // Page
    // -----------------------------------------------------------

    String[] token = new String[]{role.getName()};

    // {0} takes the role name; with the default text, role "Sales" gives "Add Data Sources:
    // Sales".
    String pageTitle
      = NLSUtils.getString(req, "ADD_DATA_SOURCES_PAGE_TITLE",
                           "Add Data Sources: {0}", token);

    String roleHomeTitle = NLSUtils.getString(req, "ROLES_SUBTAB",
                                              "Roles and Permissions");

    // -----------------------------------------------------------
    // header
    // -----------------------------------------------------------
    HeaderBean header = new HeaderBean();
    header.setAttributeValue(UIConstants.TEXT_ATTR, pageTitle);
    header.addIndexedChild(form);

    // -----------------------------------------------------------
    // breadcrumbs
    // -----------------------------------------------------------
    Vector breadcrumbs = new Vector();

    // Each breadcrumb is a title plus URL; the last one has only a title because it is the current
    // page.
    String[] roleHomeBC =
    {
      roleHomeTitle,
      req.getContextPath() + "/servlet/adm/security/rolehome"
    };

    String[] addRolesBC =
    {
      pageTitle
    };

    breadcrumbs.addElement(roleHomeBC);
    breadcrumbs.addElement(addRolesBC);




    // The page header and breadcrumbs go to the shared security admin page wrapper, which renders
    // them into the context.
    SecurityAdminUtil.renderBody(req, ctx,
                                 header,
                                 -1,
                                 breadcrumbs);
  }


  /**
   * Reads the data source config once and fills each shuttle from its own name list, sorted first
   * so options appear alphabetically.
   */
  private void setupShuttles(ShuttleBean connShuttle,
                             ShuttleBean fileShuttle,
                             ShuttleBean olapConnShuttle,
                             String currentRole)
  {
    DataSourceConfig config = GlobalContext.getConfigProvider().getDataSourceConfig();

    // -----------------------------------------------------------
    // Connection
    // -----------------------------------------------------------

    String[] allConnections
      = config.getDataSourceNames();
    // The leading list keeps this order, so sorting here makes it alphabetical.
    Arrays.sort(allConnections);
    addShuttleLists(connShuttle, allConnections, currentRole, config);

    // -----------------------------------------------------------
    // file
    // -----------------------------------------------------------

    String[] allFiles
      = config.getFileDataSourceNames();
    Arrays.sort(allFiles);
    addShuttleLists(fileShuttle, allFiles, currentRole, config);

    String[] allOlapConnections
      = config.getOlapDataSourceNames();
    Arrays.sort(allOlapConnections);
    addShuttleLists(olapConnShuttle, allOlapConnections, currentRole, config);
  }



  /**
   * Splits allDataSources into a trailing list of names whose read-allowed roles include
   * currentRole and a leading list of all others, so each name appears on exactly one side.
   */
  private void addShuttleLists(ShuttleBean shuttle,
                               String[] allDataSources,
                               String currentRole,
                               DataSourceConfig config)
  {
    ListBean leading
      = new ListBean();

    ListBean trailing
      = new ListBean();

    // Allowed Connections
    Vector allowedConnVector = new Vector();
    for (int i = 0; i < allDataSources.length; i++)
    {
      String conn = allDataSources[i];
      // The roles are sorted so binarySearch is valid. Example: {"Sales","Admin"} becomes
      // {"Admin","Sales"}, and "Sales" is found at index 1, so the source is allowed.
      String[] connRoles = config.getReadAllowedRoles(conn);
      Arrays.sort(connRoles);

      if (Arrays.binarySearch(connRoles, currentRole) >= 0)
      {
        allowedConnVector.addElement(conn);
      }
    }
    String[] allowedConnections = (String[])allowedConnVector.toArray(new
           String[0]);
    // Sorted so the binarySearch in the next loop is valid; the trailing options also come out in
    // this order.
    Arrays.sort(allowedConnections);

    // Leading connections
    for (int i = 0; i < allDataSources.length; i++)
    {
      String conn = allDataSources[i];

      // If not allowed, put it in the leading
      //
      if (Arrays.binarySearch(allowedConnections, conn) < 0)
      {
        leading.addOption(conn, conn);
      }
    }

    // trailing connections
    for (int i = 0; i < allowedConnections.length; i++)
    {
      trailing.addOption(allowedConnections[i],
                         allowedConnections[i]);
    }

    // Both lists are attached to the shuttle here; until this call the shuttle has no options.
    AdminUtils.setupShuttle(shuttle, leading, trailing);
  }
}
