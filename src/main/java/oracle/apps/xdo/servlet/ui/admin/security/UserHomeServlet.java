/*
 * Serves the admin Users page: after an access check, doPost shows a delete warning, deletes a
 * confirmed user under a file lock and then lists users, or just lists users, and render wraps the
 * chosen body in the shared security-admin page frame. renderBody fetches the users through
 * getUsers, which wraps each name in a UserData row and sorts the rows by name. The table's link,
 * icon and URL cells are bound to keys that UserData.selectValue answers for its row. Delete
 * failures are not thrown; their message is stored in the session attribute "_xdo_admin_message".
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
import oracle.apps.xdo.security.XdoSAUser;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.ColumnFormat;
import oracle.apps.xdo.servlet.ui.ColumnHeader;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.admin.AdminException;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UIConstants;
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

/** Generates HTML page body to render tabular report of all users
    currently defined in the system. For each user in the table,
    provides ability to delete user, update user and assign roles to user.
*/
public class UserHomeServlet extends HttpServlet {
  /**
   * Rows per page. Paging controls appear only when the user count is greater than this.
   */
  private static final int TABLE_BLOCK_SIZE = 10;

  /**
   * GET is handled like POST, because the paging, delete and update links in the table reach this
   * servlet as plain URLs.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doPost(request,response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

    // Verify that user has permission to carry out the action.
    if (!AdminUtils.checkAccess(request)) {
      // Returning here stops the action before any request parameter is read.
      response.sendRedirect(request.getContextPath() + "/deny.jsp");
      return;
    }

    BaseWebBean body;
    // One-based index of the first row shown. A plain listing and the listing shown after a delete
    // both start at row 1.
    int tableStartValue = 1;
    // The delete icon's URL carries deleteUser=Y, so a first click only shows the warning. The
    // confirmed delete comes back with DeleteConfirmYes, and handleDelete reads the user from
    // deleteName.
    if ("Y".equals(request.getParameter("deleteUser"))) {
      //show delete warning
      String deleteName = request.getParameter("user");
      body = AdminUtils.getDeleteWarning(request,"/servlet/adm/security/userhome",deleteName);
    } else if (request.getParameter("DeleteConfirmYes") != null) {
      //handle confirm delete
      handleDelete(request);
      body = renderBody(request, tableStartValue, false);
    } else {
      boolean useCache = false;
      String eventName = request.getParameter("event");
      if ((eventName != null) && eventName.equals("goto")) {
        // The table's goto event sends the new start row in "value". parseInt throws
        // NumberFormatException if that parameter is missing or not numeric.
        tableStartValue = Integer.parseInt(request.getParameter("value"));
        // Only page navigation passes true to SecurityAdminUtil.getAllUsers. Other requests pass
        // false, including the listing shown after a delete.
        useCache = true;
      }
      body = renderBody(request, tableStartValue, useCache);
    }

    // render reads deleteUser again so it can choose the page frame for the warning.
    render(request, response, body);
  }

  // Deletes the user named in the warning confirmed.
  private void handleDelete(HttpServletRequest request) throws IOException {
    HttpSession session = request.getSession();
    String userName = request.getParameter("deleteName");
    try {
      // Be sure to synchronize file access.
      ConfigProvider config = GlobalContext.getConfigProvider();
      // A null lock becomes a ResourceNotFoundException. The catch below turns it into the session
      // message, so nothing is deleted.
      FileLock lock = config.getLock("/Security/principals.xml");
      if (lock == null) {
        throw new ResourceNotFoundException("Could not write to configuration file");
      }

      // The lock is taken outside this try, so the finally block runs only once a lock exists.
      // Both the delete and the file save happen while the lock is held.
      try {
        // Use DirectoryValidator to delete user.
        DirectoryManager validator = (DirectoryManager) SecurityAdminUtil.getDirectoryValidator(session);
        // The user to delete is built from the confirmed name and an empty second argument.
        validator.deleteUser(new XdoSAUser(userName, ""));
        // Save new principals to file.
        SecurityAdminUtil.saveToPrincipalFile(validator);
      }
      finally {
        // Releasing in finally frees the lock even when deleteUser or saveToPrincipalFile throws.
        lock.release();
      }
    }
    catch (Exception e) {
      // An AdminException gives a message built from the request. Any other exception stores its
      // raw message, which may be null.
      if (e instanceof AdminException) {
        session.setAttribute("_xdo_admin_message", ((AdminException)e).getMessage(request));
      }
      else
        session.setAttribute("_xdo_admin_message", e.getMessage());
    }
  }


  protected void render(HttpServletRequest req,
                        HttpServletResponse res,
                        BaseWebBean body) throws IOException {

    ServletRenderingContext context =
       new ServletRenderingContext(req, res, getServletConfig());
    context.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));
    // The response uses UTF-8, the same charset UserData uses when it encodes user names into
    // URLs.
    context.prepareResponse("UTF-8", true);         

    StyleSheetBean.sharedInstance().render(context);

    String userHomeTitle = NLSUtils.getString(req,"USERS_SUBTAB","Users");

    // Breadcrumbs are a Vector of String arrays. This page adds one entry, holding only its own
    // localized title.
    Vector breadcrumbs = new Vector();
    String[] userHomeBC = {userHomeTitle};
    breadcrumbs.addElement(userHomeBC);

    // A tab index of -1 leaves out the tab manager on the delete warning. Index 1 is used for the
    // normal listing.
    if ("Y".equals(req.getParameter("deleteUser"))) {
      //don't display tab manager for delete warning
      SecurityAdminUtil.renderBody(req, context, body, -1, breadcrumbs);
    } else {
      SecurityAdminUtil.renderBody(req, context, body, 1, breadcrumbs);
    }
    context.finishResponse();
  }

  protected BaseWebBean renderBody(HttpServletRequest req, int tableStartValue, boolean useCache)
    throws IOException {

    String contextPath = req.getContextPath();
	
    // Create spacer on left of table
    SpacerBean leftSpace = new SpacerBean();
    leftSpace.setWidth(10);
    CellFormatBean spacerCell = new CellFormatBean();
    spacerCell.setVAlign("top");
    spacerCell.setHAlign("left");
    spacerCell.addIndexedChild(leftSpace);


    // Create table displaying all users on instance.
    TableBean usersTable = new TableBean();
    usersTable.setWidth("100%");
    usersTable.setSummary("XDO Reports");
    
    // Only the "tableBanding" key gets a value, "rowBanding". Every other format key returns null.
    usersTable.setTableFormat(new DataObject() {
        public Object selectValue(RenderingContext renderingContext, Object o) {
          if ("tableBanding".equals(o)) {
            return "rowBanding";
          }
          else
            return null;
        }
    });
    // The three headers, the three column formats below and the three indexed children added later
    // are matched by position. Adding a column means adding one of each, in the same order.
    usersTable.setColumnHeaderData(new ArrayDataSet( new
        ColumnHeader[] { new ColumnHeader(NLSUtils.getString(req,"USER_NAME","Username")),             
                         new ColumnHeader(NLSUtils.getString(req,"ASSIGN_ROLES_COLUMN_HEADER","Assign Roles")),
                         new ColumnHeader(NLSUtils.getString(req,"DELETE","Delete")) }));
    usersTable.setColumnFormats(new ArrayDataSet( 
       new ColumnFormat[] { new ColumnFormat("textFormat","300"),
                            new ColumnFormat("iconButtonFormat","150"),
                            new ColumnFormat("iconButtonFormat","150") }));

    StyledTextBean columnHeader = new StyledTextBean();
    columnHeader.setTextBinding("col_header");
    usersTable.setColumnHeaderStamp(columnHeader);

    UserData[] data = getUsers(req.getSession(),contextPath, useCache);
    // With more than ten users, only the current block is copied out. Example with 23 users: start
    // 11 gives 11+10=21, not below 23, so 10 rows are shown, i=10..19. Start 21 gives 31 > 23, so
    // displayLength = 23-21+1 = 3, and i=20..22 shows rows 21 to 23.
    if (data.length > TABLE_BLOCK_SIZE) {
      usersTable.setBlockSize(TABLE_BLOCK_SIZE);
      usersTable.setValue(tableStartValue);
      usersTable.setMaxValue(data.length);
      int displayLength = TABLE_BLOCK_SIZE;
      if (data.length < (tableStartValue + TABLE_BLOCK_SIZE)) {
        displayLength = data.length - tableStartValue + 1;
      }
      
      Vector displayData = new Vector();
      // The loop index is zero-based, while tableStartValue is one-based, hence the -1 on both
      // bounds.
      for (int i=tableStartValue-1; i < tableStartValue+displayLength-1; i++) {
        displayData.addElement(data[i]);
      }
      UserData[] dd = (UserData[])displayData.toArray(new UserData[0]);
      usersTable.setTableData(new ArrayDataSet(dd));
    } else {
      // Ten or fewer users are shown together without navigation, and tableStartValue is ignored.
      usersTable.setTableData(new ArrayDataSet(data));
    }
    
    ButtonBean createUserButton = new ButtonBean();
    createUserButton.setText(NLSUtils.getString(req,"CREATE_USER_BUTTON","Create User"));
    createUserButton.setShortDesc(NLSUtils.getString(req,"CREATE_USER_BUTTON","Create User"));
    // The create button links to the same update servlet the name links use, but with mode=CREATE
    // and no user.
    createUserButton.setDestination(contextPath +"/servlet/adm/security/updateuser?mode=CREATE");
    usersTable.setTableActions(createUserButton);

    // User name column links to user details page.
    LinkBean userName = new LinkBean();
    // Each row's name and link target come from UserData.selectValue under the "name" and
    // "updateURL" keys.
    userName.setTextBinding("name");
    userName.setDestinationBinding("updateURL");
    userName.setStyleClass("OraLinkText");
    usersTable.addIndexedChild(userName);

    // Icon linking to assign roles servlet.
    ImageBean rolesIcon = new ImageBean();
    // The roles icon image is the same for every row; only its destination is bound per row,
    // through "rolesURL".
    rolesIcon.setSource(req.getContextPath() + 
        "/xdo/images/multiplerespassig_status.gif");
    rolesIcon.setAttributeValue(UIConstants.DESTINATION_ATTR, 
    new DataBoundValue("rolesURL"));
    rolesIcon.setShortDesc(NLSUtils.getString(req,"ASSIGN_ROLES_COLUMN_HEADER","Assign Roles"));
    usersTable.addIndexedChild(rolesIcon);     


    // Delete icon.
    ImageBean deleteIcon = new ImageBean();
    // Unlike the roles icon, the image source is bound per row, so the logged-in user's own row
    // gets the disabled image.
    deleteIcon.setSourceBinding("deleteIcon");
    // For the logged-in user "deleteURL" yields null, which leaves that row's icon without a
    // destination.
    deleteIcon.setAttributeValue(UIConstants.DESTINATION_ATTR, new DataBoundValue("deleteURL"));
    deleteIcon.setShortDesc(NLSUtils.getString(req,"DELETE","Delete"));
    usersTable.addIndexedChild(deleteIcon);

    CellFormatBean tableCell = new CellFormatBean();
    tableCell.addIndexedChild(usersTable);

    RowLayoutBean rowLayout = new RowLayoutBean();
    rowLayout.addIndexedChild(spacerCell);
    rowLayout.addIndexedChild(tableCell);

    return rowLayout;
  }

  /*
    Gets list of all users in the system and returns array of UserData objects.
    @param  A valid HttpSession object. Must be non-null.
    @return Array of all users. Array may be of length 0. For each user, creates
    a UserData object and returns array sorted by user name.
  */
  private UserData[] getUsers(HttpSession session, String contextPath, 
                              boolean useCache) {
    Vector userdata = new Vector();
	// The useCache flag is passed through unchanged, so only paging requests set it.
	Vector allUsers = SecurityAdminUtil.getAllUsers(session, useCache);
	for (int i = 0; i < allUsers.size(); i++) {
		String userName = ((XdoSAUser)allUsers.elementAt(i)).getUsername();
		UserData data = new UserData(userName, contextPath);
		userdata.addElement(data);
	}
	UserData[] result = (UserData[])userdata.toArray(new UserData[0]);
    // Sorting uses UserData.compareTo, which is String.compareTo on names. The order is therefore
    // by character code and case-sensitive, so "Zed" sorts before "alice".
    Arrays.sort(result);
    return result;
  }

  /** Supplies the values of one row of the users table;
     rows sort by user name. */
  private class UserData implements DataObject, Comparable {
    /**
     * Name shown in the row and URL-encoded into each of its links.
     */
    private String m_userName;
    /**
     * Request context path, prefixed to every URL and image path this row returns.
     */
    private String m_contextPath;

    /**
     * Constructs an instance with the specified user name and
     * context path.
     */
    public UserData(String userName, String contextPath) {
      m_userName = userName;
      m_contextPath = contextPath;
    }

    /**
     * The identity check returns 0 for the same row. Any other argument is cast to UserData, so a
     * different type throws ClassCastException, and a null name throws NullPointerException.
     */
    public int compareTo(Object o) {
      if (this == o)
        return 0;
      else
        return m_userName.compareTo(((UserData)o).m_userName);
    }

    /**
     * Answers the binding keys used by renderBody's table children. Any unknown key returns null.
     */
    public Object selectValue(RenderingContext renderingContext, Object o) {
    
      if ("name".equals(o)) {
        return m_userName;
      }
      else if ("updateURL".equals(o)) {
        String destination = null;
        try {
          // URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c" and names with spaces or
          // ampersands survive as the user parameter.
          destination = m_contextPath + "/servlet/adm/security/updateuser?mode=UPDATE&user=" +
                                            URLEncoder.encode(m_userName,"UTF-8");
        }
        catch (UnsupportedEncodingException ue) {
          // The Java platform must support UTF-8, so this branch is not expected to run. If it
          // did, the log call is made and the method returns null.
          Logger.log(ue, 4);
        }
        return destination;
      }
      // URL to assign roles.
      else if ("rolesURL".equals(o)) {
        String destination = null;
        try {
          destination = m_contextPath +
            "/servlet/adm/security/assignroles?user=" + URLEncoder.encode(m_userName, "UTF-8");
        }
        catch (UnsupportedEncodingException ue) {
          Logger.log(ue, 4);
        }
        return destination;
      }
      // Delete icon. If user is currently logged in show disabled icon
      // otherwise show active icon.
      else if ("deleteIcon".equals(o)) {
        // The check runs separately for each key, so the image choice and the link choice always
        // agree for a row.
        if (isCurrentUser()) {
          return m_contextPath + "/xdo/images/deleteicon_disabled.gif";
        }
        else
          return m_contextPath + "/xdo/images/deleteicon_enabled.gif";
      }
      else if ("deleteURL".equals(o)) {
        // URL to delete action. Link disabled if user is currently logged in.
        if (isCurrentUser()) {
          // Returning null removes the delete action, so the logged-in user cannot delete their
          // own account from this page.
          return null;
        }
        else {
          String destination = null;
          try {
            destination = m_contextPath +"/servlet/adm/security/userhome?deleteUser=Y&user=" +
              URLEncoder.encode(m_userName,"UTF-8");
          }
          catch (UnsupportedEncodingException ue) {
            Logger.log(ue, 4);
          }
          return destination;
        }
      }
      else
        return null;
    }

    /* Determines if user is currently logged in. Uses GlobalUser singleton XDOPrincipal
       to find current user.
    */
    private boolean isCurrentUser() {
      // The name is compared exactly, with case mattering, against the principal returned by
      // GlobalUser.get(). A row with a null name is never treated as the current user.
      if (m_userName != null && m_userName.equals(((XDOPrincipal)GlobalUser.get()).getName())) {
        return true;
      }
      else {
        return false;
      }
    }
  }
}
