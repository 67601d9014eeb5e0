/*
 * Serves the administration page that lists security roles in a paged table sorted by name, and
 * handles deleting a role. Each request first passes an access check. Then doPost picks one of
 * three paths from the request parameters: a delete warning, a confirmed delete through
 * handleDelete, or the plain list, whose start row may come from a paging event. renderBody builds
 * the table from RoleData rows produced by getRoles. render then wraps that bean with the
 * stylesheet, a single breadcrumb and the shared security page layout before finishing the
 * response.
 */
package oracle.apps.xdo.servlet.ui.admin.security;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.security.DirectoryManager;
import oracle.apps.xdo.security.XdoSARole;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.ui.ColumnFormat;
import oracle.apps.xdo.servlet.ui.ColumnHeader;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.admin.AdminException;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.beans.ImageBean;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.beans.table.TableBean;
import oracle.cabo.ui.data.ArrayDataSet;
import oracle.cabo.ui.data.DataBoundValue;
import oracle.cabo.ui.data.DataObject;

public class RoleHomeServlet extends HttpServlet
{
    /**
     * Largest number of rows shown at once: a longer role list is split into pages, and a list of
     * this many rows or fewer is shown whole.
     */
    private static final int TABLE_BLOCK_SIZE = 10;


  public void doGet(HttpServletRequest request,
                    HttpServletResponse response)
                throws ServletException, IOException
  {
    // GET and POST share one handler, so paging links and form submits take the same path.
    doPost(request, response);
  }


    public void doPost(HttpServletRequest request,
                      HttpServletResponse response)
                          throws ServletException, IOException
      {
      // Denied users are redirected, and the return stops any page from being built or written
      // after the redirect.
      if ( !AdminUtils.checkAccess(request) )
      {
        response.sendRedirect( request.getContextPath() + "/deny.jsp" );
        return;
      }
        BaseWebBean body;



        // First step of a delete: the row's delete link carries deleteRole=Y and the role name,
        // and instead of deleting, a warning page is built that points back to this servlet.
        if ( "Y".equals( request.getParameter("deleteRole") ) )
        {
            String deleteName = request.getParameter("role");
            body = AdminUtils.getDeleteWarning( request, "/servlet/adm/security/rolehome",
                                              deleteName );
        }
        else if ( request.getParameter("DeleteConfirmYes") != null )
        {
            // The confirmed delete runs first, then the list is rebuilt from row 1 with the cache
            // bypassed, so roles are read fresh after the change.
            handleDelete( request );
            body = renderBody(request, 1, false);
        }
        else
        {
            int tableStartValue = 1;
            boolean useCache = false;
            String eventName = request.getParameter("event");
            // A paging event carries the 1-based start row in the value parameter and reuses the
            // cached role list. A missing or non-numeric value makes parseInt throw
            // NumberFormatException. Any other request starts at row 1 and reloads the roles.
            if (eventName != null && eventName.equals("goto") ) {
                tableStartValue = Integer.parseInt(request.getParameter("value"));
                useCache = true;
            }
            body = renderBody(request, tableStartValue, useCache);
        }

        render(request, response, body);
    }



    /**
     * Deletes the role named by the deleteName parameter, not the role parameter the warning step
     * reads, and saves the principals file while holding its lock. Failures are not thrown to the
     * caller: each becomes a message stored in the session under _xdo_admin_message.
     */
    private void handleDelete( HttpServletRequest request )
        throws java.io.IOException
    {
        HttpSession session = request.getSession();
        String roleName = request.getParameter("deleteName");

        try
        {
            ConfigProvider config = GlobalContext.getConfigProvider();
            // The lock on the principals file guards both the delete and the save. A null lock
            // means it could not be taken, and the exception thrown here ends in the catch below
            // like any other failure.
            FileLock lock = config.getLock("/Security/principals.xml");
            if( lock == null )
            {
                throw new ResourceNotFoundException("Could not write to configuration file");
            }

            try
            {
                DirectoryManager validator = (DirectoryManager)
                SecurityAdminUtil.getDirectoryValidator( session );

                // Only the name identifies the role to delete, so an empty description is passed.
                validator.deleteRole( new XdoSARole(roleName, "") );
                SecurityAdminUtil.saveToPrincipalFile( validator );
            }
            finally
            {
                // Released in finally, so a failed delete or save cannot leave the principals file
                // locked.
                lock.release();
            }
        }
        catch( Exception e )
        {
            // The message is chosen in order: a localized AdminException message, then the
            // exception's own message, then a generic localized internal-error text when the
            // message is null.
            if (e instanceof AdminException )
            {
                session.setAttribute("_xdo_admin_message",
                    ((AdminException)e).getMessage(request));
            }
            else if (e.getMessage() != null)
            {
                session.setAttribute("_xdo_admin_message", e.getMessage());
            }
            else
            {
                session.setAttribute("_xdo_admin_message",
                                     NLSUtils.getString( request,
                                            "ERROR_INTERNAL_ERROR",
                                            "Internal error."));
            }
        }
    }

    /**
     * Writes the page as UTF-8 in the request's locale. The stylesheet goes out first, then the
     * body inside the shared security layout with one breadcrumb holding the roles title.
     */
    protected void render( HttpServletRequest req,
                           HttpServletResponse res,
                           BaseWebBean          body )
        throws IOException
    {
        ServletRenderingContext context =
            new ServletRenderingContext(req, res, getServletConfig());
        context.setLocaleContext( new LocaleContext(NLSUtils.getCurrentLocale( req )));
        // The response is prepared before anything is rendered into it, and finishResponse is
        // called only after all output.
        context.prepareResponse("UTF-8", true );

        StyleSheetBean.sharedInstance().render(context);

        String roleHomeTitle = NLSUtils.getString(req, "ROLES_SUBTAB",
                                                    "Roles and Permissions");
        // Each breadcrumb is a String array; here there is only the current page's title.
        Vector breadcrumbs = new Vector();
        String[] roleHomeBC = { roleHomeTitle };
        breadcrumbs.addElement( roleHomeBC );

        // The delete warning and the role list use the same layout call and differ only in the
        // integer argument passed.
        if ( "Y".equals( req.getParameter("deleteRole") ) )
        {
            SecurityAdminUtil.renderBody(req, context, body, -1, breadcrumbs);
        }
        else
        {
            SecurityAdminUtil.renderBody(req, context, body, 2, breadcrumbs);
        }

        context.finishResponse();
    }

    /**
     * Builds the role table and returns it beside a 10-pixel left spacer in one row layout. Column
     * headers, column formats and indexed child stamps are added in matching order, so a column
     * added or removed in one place must be added or removed in the other two.
     */
    protected BaseWebBean renderBody( HttpServletRequest req, int tableStartValue,
                                      boolean useCache)
        throws IOException
    {
        String contextPath = req.getContextPath();

        // With XDO security enabled the table gets six columns and create, edit, parent-role and
        // delete actions; otherwise it has four columns and plain-text names.
        boolean useXDO = SecurityHandler.getHandler().isXDOSecurityEnabled();

        SpacerBean leftSpace = new SpacerBean();
        leftSpace.setWidth(10);

        CellFormatBean spacerCell = new CellFormatBean();
        spacerCell.setVAlign("top");
        spacerCell.setHAlign("left");
        spacerCell.addIndexedChild(leftSpace);

        TableBean rolesTable = new TableBean();
        rolesTable.setWidth("100%");
        rolesTable.setSummary("Roles");

        // Answers only the tableBanding key, with rowBanding; every other format key gets null.
        rolesTable.setTableFormat(new DataObject() {
                public Object selectValue(RenderingContext renderingContext, Object o) {
                    if ("tableBanding".equals(o))
                    {
                        return "rowBanding";
                    }
                    return null;
                }
            });

        // Four columns: name, description, and the folder and data source icons.
        if (!useXDO)
        {
            rolesTable.setColumnHeaderData(
                new ArrayDataSet(new ColumnHeader[]
                                    {
                                new ColumnHeader(NLSUtils.getString(
                                    req, "ROLE_NAME", "Role Name")),
                                new ColumnHeader(NLSUtils.getString(
                                    req, "DESCRIPTION", "Description")),
                                new ColumnHeader(NLSUtils.getString(
                                    req, "ADD_FOLDERS_COLUMN_HEADER",
                                    "Add Folders")),
                                new ColumnHeader(NLSUtils.getString(
                                    req, "ADD_DATA_SOURCES_COLUMN_HEADER",
                                    "Add Data Sources")) } ));

            rolesTable.setColumnFormats(new ArrayDataSet( new ColumnFormat[] {
                new ColumnFormat("textFormat", "200"),
                new ColumnFormat("textFormat", "400"),
                new ColumnFormat("iconButtonFormat", "150"),
                new ColumnFormat("iconButtonFormat", "150")
                    }));
        }
        else
        {
            // Six columns, adding parent roles and delete to the four used without XDO security.
            rolesTable.setColumnHeaderData(
                new ArrayDataSet(new ColumnHeader[]
                                    {
                                new ColumnHeader(NLSUtils.getString(
                                    req, "ROLE_NAME", "Role Name")),
                                new ColumnHeader(NLSUtils.getString(
                                    req, "DESCRIPTION", "Description")),
                                new ColumnHeader(NLSUtils.getString(
                                    req, "ADD_FOLDERS_COLUMN_HEADER",
                                    "Add Folders")),
                                new ColumnHeader(NLSUtils.getString(
                                    req, "ADD_DATA_SOURCES_COLUMN_HEADER",
                                    "Add Data Sources")),
                                new ColumnHeader(NLSUtils.getString(
                                    req, "ADD_ROLES_COLUMN_HEADER",
                                    "Add Roles")),
                                new ColumnHeader(NLSUtils.getString(
                                    req, "DELETE",
                                    "Delete")) } ));

            rolesTable.setColumnFormats(new ArrayDataSet( new ColumnFormat[] {
                new ColumnFormat("textFormat", "200"),
                new ColumnFormat("textFormat", "400"),
                new ColumnFormat("iconButtonFormat", "150"),
                new ColumnFormat("iconButtonFormat", "150"),
                new ColumnFormat("iconButtonFormat", "150"),
                new ColumnFormat("iconButtonFormat", "150")
                    }));
        }

        // One stamp renders every header, taking its text through the col_header binding.
        StyledTextBean columnHeader = new StyledTextBean();
        columnHeader.setTextBinding("col_header");
        rolesTable.setColumnHeaderStamp(columnHeader);

        // Rows arrive sorted by role name; useCache passes through to choose between cached and
        // freshly loaded roles.
        RoleData[] data = getRoles(req.getSession(), contextPath, useCache);

        // Only longer lists are paged. The block size, the 1-based start row and the total row
        // count drive the table's navigation, and only the slice for the current page is handed
        // over as data.
        if (data.length > TABLE_BLOCK_SIZE ) {
          rolesTable.setBlockSize(TABLE_BLOCK_SIZE);
          rolesTable.setValue(tableStartValue);
          rolesTable.setMaxValue(data.length);

          int displayLength = 10;
          // The last page may be short. With 23 roles and a start of 21, 23 is less than 31, so
          // displayLength becomes 23 - 21 + 1 = 3 and the loop copies indexes 20 to 22. A start
          // past the end makes this count zero or negative, and the loop then copies nothing.
          if (data.length < tableStartValue + TABLE_BLOCK_SIZE) {
            displayLength = data.length - tableStartValue + 1;
          }

          Vector displayData = new Vector();
          // The start row is 1-based, hence the -1 when turning it into an array index.
          for (int i = tableStartValue-1; i < tableStartValue+displayLength-1; i++) {
            displayData.addElement(data[i]);
          }
          RoleData[] dd = ((RoleData[])displayData.toArray(new RoleData[0]));

          rolesTable.setTableData(new ArrayDataSet(dd));
        } else {
          rolesTable.setTableData(new ArrayDataSet(data));
        }

        // Creating roles is offered only under XDO security and opens the update page in CREATE
        // mode.
        if ( useXDO )
        {
            ButtonBean createButton = new ButtonBean();
            createButton.setText(NLSUtils.getString( req, "CREATE_ROLE",
                                                     "Create Role"));
            createButton.setShortDesc(NLSUtils.getString( req, "CREATE_ROLE",
                                                     "Create Role"));
            createButton.setDestination(contextPath + "/servlet/adm/security/updaterole?mode=CREATE");
            rolesTable.setTableActions(createButton);
        }

        UINode name = null;
        // Under XDO security the name links to that role's update page; otherwise it is plain
        // text.
        if ( useXDO )
        {
            name = new LinkBean();
            ((LinkBean) name).setTextBinding("name");
            ((LinkBean) name).setDestinationBinding("updateURL");
            ((LinkBean) name).setStyleClass( "OraLinkText" );
        }
        else
        {
            name = new StyledTextBean();
            ((StyledTextBean) name).setTextBinding("name");
            ((StyledTextBean) name).setStyleClass( "OraTableCellText" );
        }

        rolesTable.addIndexedChild( name );

        StyledTextBean description = new StyledTextBean();
        description.setTextBinding("description");
        description.setStyleClass( "OraTableCellText" );
        rolesTable.addIndexedChild( description );

        // This icon and the next share one image and differ only in the destination binding read
        // from each row.
        ImageBean permissionsIcon = new ImageBean();
        permissionsIcon.setSource( req.getContextPath() +
                                   "/xdo/images/assignaccess_enabled.gif" );
        permissionsIcon.setAttributeValue( UIConstants.DESTINATION_ATTR,
                                           new DataBoundValue( "permissionsURL" ));
        permissionsIcon.setShortDesc( NLSUtils.getString( req,
                                      "ADD_FOLDERS_COLUMN_HEADER",
                                      "Add Folders") );

        rolesTable.addIndexedChild( permissionsIcon );

        ImageBean dataSourceIcon = new ImageBean();
        dataSourceIcon.setSource( req.getContextPath() +
                                  "/xdo/images/assignaccess_enabled.gif" );
        dataSourceIcon.setAttributeValue( UIConstants.DESTINATION_ATTR,
                                          new DataBoundValue( "dataSourceURL" ));
        dataSourceIcon.setShortDesc( NLSUtils.getString( req, "ADD_DATA_SOURCES_COLUMN_HEADER",
                                                         "Add Data Sources") );
        rolesTable.addIndexedChild( dataSourceIcon );

        if (useXDO)
        {

            // The parent-role and delete columns exist only under XDO security, matching the six
            // headers set above.
            ImageBean parentRolesIcon = new ImageBean();
            parentRolesIcon.setSource( req.getContextPath() +
                                       "/xdo/images/viewparents_enabled.gif");
            parentRolesIcon.setAttributeValue( UIConstants.DESTINATION_ATTR,
                                               new DataBoundValue( "parentRolesURL" ));
            parentRolesIcon.setShortDesc( NLSUtils.getString( req, "ADD_ROLES_COLUMN_HEADER",
                                                         "Add Roles") );
            rolesTable.addIndexedChild( parentRolesIcon );


            ImageBean deleteIcon = new ImageBean();
            // The delete image is bound per row, so each role can show an enabled or disabled
            // icon. Its link comes from deleteURL, which is null for a role that may not be
            // deleted.
            deleteIcon.setSourceBinding("deleteIcon");
            deleteIcon.setAttributeValue( UIConstants.DESTINATION_ATTR,
                                            new DataBoundValue( "deleteURL" ));
            deleteIcon.setShortDesc( NLSUtils.getString( req, "DELETE", "Delete") );
            rolesTable.addIndexedChild( deleteIcon );
        }


        CellFormatBean tableCell = new CellFormatBean();
        tableCell.addIndexedChild(rolesTable);

        // The spacer cell comes before the table cell, which gives the table its left indent.
        RowLayoutBean rowLayout = new RowLayoutBean();
        rowLayout.addIndexedChild(spacerCell);
        rowLayout.addIndexedChild(tableCell);

        return rowLayout;
    }

    /**
     * Wraps each role from SecurityAdminUtil in a RoleData that carries the context path for its
     * links, then sorts the array by name. An empty role list yields an empty array, which
     * renderBody shows unpaged.
     */
    private RoleData[] getRoles( HttpSession session, String contextPath,
                                 boolean useCache)
    {
        Vector roledata = new Vector();
        Vector allRoles = SecurityAdminUtil.getAllRoles( session, useCache );
        for( int i=0; i<allRoles.size(); i++)
        {
            XdoSARole role = (XdoSARole) allRoles.elementAt(i);
            RoleData data = new RoleData(role.getName(), role.getDescription(),
                                         contextPath);

            roledata.addElement(data);
        }

        RoleData[] result = (RoleData[]) roledata.toArray(new RoleData[0]);
        // Sorting uses RoleData.compareTo, which compares names with String.compareTo. It is
        // case-sensitive, so Zeta sorts before alpha because uppercase letters have lower code
        // values.
        java.util.Arrays.sort(result);
        return result;
    }


    /**
     * One table row: it answers the table's data bindings by key and builds each link from the
     * context path and the URL-encoded role name.
     */
    private class RoleData implements DataObject, Comparable
    {
        private String m_roleName;
        private String m_description;
        private String m_contextPath;

        public RoleData( String roleName, String description, String contextPath )
        {
            m_roleName = roleName;
            m_description = description;
            m_contextPath = contextPath;
        }

        /**
         * Orders by role name only; comparing an object with itself returns 0 without reading the
         * names.
         */
        public int compareTo( Object o )
        {
            if ( this == o )
            {
                return 0;
            }

            return m_roleName.compareTo( ((RoleData)o).m_roleName );
        }


        /**
         * Each key here matches a binding set in renderBody; any other key returns null.
         */
        public Object selectValue(RenderingContext renderingContext, Object o)
        {
            if ("name".equals(o))
            {
                return m_roleName;
            }
            else if ("updateURL".equals(o))
            {
                String destination = null;
                try {
                  // URL encoding keeps names with spaces or ampersands inside the role parameter,
                  // so Sales & Ops becomes Sales+%26+Ops. UTF-8 is a charset every Java platform
                  // must support; if encoding did fail, the exception is logged and null is
                  // returned.
                  destination = m_contextPath + "/servlet/adm/security/updaterole?mode=UPDATE&role="+ URLEncoder.encode(m_roleName, "UTF-8");
                } catch (UnsupportedEncodingException ue) {
                  Logger.log(ue, 4);
                }
                return destination;
            }
            else if ("parentRolesURL".equals(o))
            {
                String destination = null;
                try {
                  destination = m_contextPath + "/servlet/adm/security/parentroles?role="+ URLEncoder.encode(m_roleName, "UTF-8");
                } catch (UnsupportedEncodingException ue) {
                  Logger.log(ue, 4);
                }
                return  destination;
            }
            else if ("permissionsURL".equals(o))
            {
                String destination = null;
                try {
                  destination = m_contextPath + "/servlet/adm/security/permissions?role="+ URLEncoder.encode(m_roleName, "UTF-8");
                } catch (UnsupportedEncodingException ue) {
                  Logger.log(ue, 4);
                }
                return  destination;
            }
            else if ("dataSourceURL".equals(o))
            {
                String destination = null;
                try {
                  destination = m_contextPath + "/servlet/adm/security/datasource?role="+ URLEncoder.encode(m_roleName, "UTF-8");
                } catch (UnsupportedEncodingException ue) {
                  Logger.log(ue, 4);
                }
                return  destination;
            }
            else if ("description".equals(o))
            {
                return m_description;
            }
            else if ("deleteIcon".equals(o) )
            {
                // Both delete keys consult isAssignedToUser, so a disabled icon and a missing link
                // always go together.
                if ( isAssignedToUser() )
                {
                    return m_contextPath + "/xdo/images/deleteicon_disabled.gif";
                }
                else
                {
                    return m_contextPath + "/xdo/images/deleteicon_enabled.gif";
                }
            }
            else if ( "deleteURL".equals( o ))
            {
                // A null destination is returned for a role held by a user.
                if ( isAssignedToUser() )
                {
                    return null;
                }
                else
                {
                    String destination = null;
                    try {
                      // The link comes back to this servlet with deleteRole=Y, which doPost turns
                      // into the warning page rather than a delete.
                      destination = m_contextPath + "/servlet/adm/security/rolehome?deleteRole=Y&role="
                        + URLEncoder.encode(m_roleName, "UTF-8");
                    } catch (UnsupportedEncodingException ue) {
                      Logger.log(ue, 4);
                    }
                    return destination;
                }
            }

            return null;
        }

        /**
         * Returns false for every role as written, so each row gets the enabled delete icon and a
         * delete link.
         */
        private boolean isAssignedToUser()
        {
            return false;
        }
    }
}
