/*
 * Serves an admin page where a role's allowed shared folders are edited as two folder trees side
 * by side, and saves the result. A request without a partial-page context loads the role's allowed
 * folders from the policy handler and renders the full page. Partial-page events from the trees
 * and the add and remove controls instead read the list from the hidden AllowedFolders field,
 * change it, and repaint only the affected regions. The working list is carried between requests
 * only in that hidden field, as URL-encoded paths joined by ';'. It is kept sorted because removal
 * and both tree builders look paths up by binary search. Apply posts the form, and handleSubmit
 * stores the list as the role's allow list while holding the security configuration file lock.
 */
package oracle.apps.xdo.servlet.ui.admin.security;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.security.XdoSARole;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.servlet.security.FolderPermission;
import oracle.apps.xdo.servlet.security.PolicyHandler;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.admin.AdminException;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.cabo.servlet.ui.partial.PartialPageEventUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.style.CSSStyle;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.action.FirePartialAction;
import oracle.cabo.ui.beans.ImageBean;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.form.SubmitButtonBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.beans.nav.TreeBean;
import oracle.cabo.ui.collection.Parameter;
import oracle.cabo.ui.data.DataBoundValue;
import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.ListDataObjectList;
import oracle.cabo.ui.data.tree.SimpleTreeData;
import oracle.cabo.ui.partial.PartialPageContext;
import oracle.cabo.ui.partial.PartialPageUtils;

/**
 * This servlet displays the page to add folders for the permissions
 * of a role.
 */
public class PermissionsServlet extends HttpServlet
{

  /**
   * Request parameter names, bean IDs and partial-page event names. The same strings are written
   * into the rendered page and read back by renderBody and handleSubmit, so changing only one side
   * breaks the round trip.
   */
  static final String APPLY_BUTTON = "ApplyButton";
  static final String ROLES_SHUTTLE = "RolesShuttle";
  static final String ALLOWED_FOLDERS = "AllowedFolders";
  static final String ALLOWED_TREE = "AllowedTree";
  static final String AVAIL_TREE = "AvailTree";
  static final String SELECTED_AVAIL_NODE = "SelectedAvailNode";
  static final String SELECTED_ALLOW_NODE = "SelectedAllowNode";
  static final String FORM_NAME = "PermissionsForm";
  static final String ROLE_NAME = "RoleName";
  static final String NODE_SELECTED = "NodeSelected";
  static final String ADD_ALLOW_FOLDER = "AddAllowFolder";
  static final String REMOVE_ALLOW_FOLDER = "RemoveAllowFolder";

  /**
   * Calls doPost.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // GET and POST share one path, including the access check. A submit must arrive as POST,
    // so GET only renders the page.
    if ("Y".equals(request.getParameter(APPLY_BUTTON)))
    {
      // Apply sent with GET gets a 405 response, so stored permissions change only through a POST.
      response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
      return;
    }
    // Every other GET takes the POST path, which still runs the access check before rendering.
    doPost(request, response);
  }

  /**
   * Renders the Add Folders for Permissions Page 
   * or handles submit from the page.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // Runs before both rendering and saving; a refused request is redirected and nothing else is
    // done.
    if (!AdminUtils.checkAccess(request))
    {
      response.sendRedirect(request.getContextPath() + "/deny.jsp");
      return;
    }

    // The Apply submit button carries the value "Y"; every other request, including partial-page
    // events, is a render.
    if ("Y".equals(request.getParameter(APPLY_BUTTON)))
    {
      handleSubmit(request, response);
    }
    else
    {
      HttpSession session = request.getSession();

      String currentRoleName = request.getParameter("role");
      // SecurityAdminUtil resolves the role from the session and the "role" parameter; renderBody
      // uses its name for the hidden role field and the page title.
      XdoSARole currentRole = SecurityAdminUtil.getCurrentRole(session, currentRoleName);
      
      render(request, response, currentRole);
    }
  }

  /**
   * Processes Apply submits from Permssions page and saves permission set.
   */
  private void handleSubmit(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // The role name comes from the hidden "role" field that renderBody writes into the form.
    String roleName = request.getParameter("role");

    try {
      ConfigProvider config = GlobalContext.getConfigProvider();
      FileLock lock = config.getLock("/Security/security.xml");
      // A null lock becomes an exception, so the catch block reports it and no save is attempted
      // without the lock.
      if (lock == null) {
        throw new ResourceNotFoundException("Could not write to configuration file");
      }
      
      try {
        PolicyHandler handler = SecurityHandler.getPolicyHandler();
        FolderPermission permissions = handler.getFolderPermission(roleName);
        // A role with no folder permission yet gets a new FolderPermission, so the first save
        // creates one.
        if (permissions == null) {
          permissions = new FolderPermission();
        }
        String[] folderArr = getFormValueAllowedFolders(request);
        // Need to set the allow list correctly
        HashSet allowFolders = new HashSet(folderArr.length);
        // Copying into a set drops repeated paths; for example, a posted list holding /A twice and
        // /B once is stored as the two folders /A and /B.
        for (int i = 0; i < folderArr.length; i++) {
          allowFolders.add(folderArr[i]);
        }
        permissions.setAllowList(allowFolders);
        handler.setFolderPermission(roleName, permissions);
      } finally {
        // The release sits in finally, so a failure in the policy handler still frees the
        // configuration lock before the error redirect.
        lock.release();
      }
      
      // After a successful save the browser goes back to the roles home page.
      response.sendRedirect(request.getContextPath() + "/servlet/adm/security/rolehome");
      
    } catch (Exception e) {
      HttpSession session = request.getSession();
      // The error is shown on a later page through the _xdo_admin_message session attribute.
      // AdminException messages are resolved against the request; other exceptions use their plain
      // message.
      if (e instanceof AdminException) {
        session.setAttribute("_xdo_admin_message", ((AdminException) e).getMessage(request));
      } else {
        session.setAttribute("_xdo_admin_message", e.getMessage());
      }              
      // Returns to this page for the same role. The name is URL-encoded because it becomes a query
      // parameter.
      response.sendRedirect(request.getContextPath() + "/servlet/adm/security/permissions?role=" + URLEncoder.encode(roleName, "UTF-8"));
    }
    
  }
  
  /**
   * Initializes the page bean
   */
  protected void render(
    HttpServletRequest req,
    HttpServletResponse res,
    XdoSARole role
    ) throws IOException
  {
    ServletRenderingContext context = new ServletRenderingContext(req, res, getServletConfig());
    context.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));
    // Starts a UTF-8 response. The stylesheet and body are then written, and finishResponse must
    // come after the body.
    context.prepareResponse("UTF-8", true);
    StyleSheetBean.sharedInstance().render(context);
    renderBody(req, context, role);
    context.finishResponse();
  }
  
  /**
   * Initializes the page bean  
   * @param req The servlet request
   * @param ctx The ServletRenderingContext
   * @param role The role being edited
   */
  protected void renderBody(
    HttpServletRequest req, 
    ServletRenderingContext ctx,
    XdoSARole role
    ) throws IOException
  {
    /***************************************************************
    ** Initialize the Cancel button
    ****************************************************************/
    ButtonBean cancel = new ButtonBean();
    // Cancel is a plain link back to the roles home page. It submits nothing, so changes made in
    // the trees are not saved.
    cancel.setDestination(req.getContextPath() + "/servlet/adm/security/rolehome");
    cancel.setText(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
    cancel.setShortDesc(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));

    SpacerBean buttonSpace = new SpacerBean();
    buttonSpace.setWidth(5);

    /***************************************************************
    ** Initialize the Apply button
    ****************************************************************/
    SubmitButtonBean apply = new SubmitButtonBean();
    // Apply submits PermissionsForm with ApplyButton=Y, which doPost routes to handleSubmit
    // together with the hidden role and AllowedFolders fields.
    apply.setFormName(FORM_NAME);
    apply.setName(APPLY_BUTTON);
    apply.setValue("Y");
    apply.setText(NLSUtils.getString(req, "APPLY_BUTTON", "Apply"));
    apply.setShortDesc(NLSUtils.getString(req, "APPLY_BUTTON", "Apply"));
    
    // Create cell for cancel and apply buttons
    CellFormatBean buttonsCell = new CellFormatBean();
    buttonsCell.setVAlign("top");
    buttonsCell.setHAlign("end");
    buttonsCell.addIndexedChild(cancel);
    buttonsCell.addIndexedChild(buttonSpace);
    buttonsCell.addIndexedChild(apply);

    RowLayoutBean buttonRowLayout = new RowLayoutBean();
    buttonRowLayout.setWidth("100%");
    buttonRowLayout.addIndexedChild(buttonsCell);

    /***************************************************************
    ** Initialize the potential selected or allowed folders      
    ****************************************************************/
    PartialPageContext partialPageContext = PartialPageEventUtils.createPartialPageContext(req);
    String[] allowedFolders = null;
    
    // Earlier selections are carried between partial requests in two hidden fields; the event
    // handling below may replace or clear them.
    String selectedAvailNode = req.getParameter(SELECTED_AVAIL_NODE);
    String selectedAllowNode = req.getParameter(SELECTED_ALLOW_NODE);

    // A null partial-page context is treated as a full page load, so the list comes from the
    // stored policy. Otherwise the list comes from the hidden field, which holds unsaved edits.
    if (partialPageContext == null)
    {
      allowedFolders = getSecurityAllowedFolders(role);
    }
    else
    {
      allowedFolders = getFormValueAllowedFolders(req);

      // Handle various partial page events such as
      //   NodeSelected (available or allowed)
      //   AddAllowFolder
      //   RemoveAllowFolder
      // and compute allowedFolders, selectedAvailNode, selectedAllowNode.  
      // Then add partialTargets for changed folders, availTree, allowedTree
      String event = req.getParameter("event");
      String source = req.getParameter("source");
      
      // NodeSelected only moves a selection. The clicked node's path becomes the selection for the
      // tree named in source, and only that tree is repainted. Any source other than AvailTree is
      // treated as the allowed tree.
      if (NODE_SELECTED.equals(event))
      {
        if (AVAIL_TREE.equals(source))
        {
          selectedAvailNode = req.getParameter("path");
          partialPageContext.addPartialTarget(AVAIL_TREE);
        }
        else
        {
          selectedAllowNode = req.getParameter("path");
          partialPageContext.addPartialTarget(ALLOWED_TREE);
        }
      }
      else if (ADD_ALLOW_FOLDER.equals(event))
      {
        // Add does nothing unless an available folder is selected.
        if (selectedAvailNode != null && selectedAvailNode.length() > 0)
        {
          // Append the selected folder and re-sort to maintain order
          int len = allowedFolders.length;
          // The selected folder is appended and the array re-sorted; for example, [/A, /C] plus /B
          // gives [/A, /B, /C]. The selection is then cleared because the folder leaves the
          // available tree, and both trees repaint.
          String[] newAllowedFolders = new String[len+1];
          System.arraycopy(allowedFolders, 0, newAllowedFolders, 0, len);
          newAllowedFolders[len] = selectedAvailNode;
          Arrays.sort(newAllowedFolders);
          allowedFolders = newAllowedFolders;
          selectedAvailNode = null;
          partialPageContext.addPartialTarget(AVAIL_TREE);
          partialPageContext.addPartialTarget(ALLOWED_TREE);
        }
      }
      else if (REMOVE_ALLOW_FOLDER.equals(event))
      {
        // Remove does nothing unless an allowed folder is selected.
        if (selectedAllowNode != null && selectedAllowNode.length() > 0)
        {
          int len = allowedFolders.length;
          // The binary search relies on the list sorted by getFormValueAllowedFolders. The two
          // copies skip the found index. For [/A, /B, /C] with /B removed, idx is 1: the first
          // copy takes /A, and the second copies 3 - 1 - 1 = 1 element, /C, into slot 1, giving
          // [/A, /C].
          int idx = Arrays.binarySearch(allowedFolders, selectedAllowNode);
          String[] newAllowedFolders = new String[len - 1];
          System.arraycopy(allowedFolders, 0, newAllowedFolders, 0, idx);
          System.arraycopy(allowedFolders, idx+1, newAllowedFolders, idx, len - idx - 1);
          allowedFolders = newAllowedFolders;
          selectedAllowNode = null;
          partialPageContext.addPartialTarget(AVAIL_TREE);
          partialPageContext.addPartialTarget(ALLOWED_TREE);
        }
      }

      // Both hidden selection fields are repainted on every partial event, so the page keeps the
      // values computed here, including cleared ones. The AllowedFolders field is added as a
      // target later, in createAllowFolderFormValues.
      partialPageContext.addPartialTarget(SELECTED_AVAIL_NODE);
      partialPageContext.addPartialTarget(SELECTED_ALLOW_NODE);
      // Registers the context on ctx so this render uses the partial targets listed above.
      PartialPageUtils.setPartialPageContext(ctx, partialPageContext);
    }

    /***************************************************************
    ** Initialize the trees and root nodes
    ****************************************************************/
    TreeBean availTree = getAvailTree(allowedFolders, selectedAvailNode, req.getContextPath());
    // Both trees are built from the same sorted list. An allowed folder is left out of the
    // available tree, together with its subfolders, and is shown enabled in the allowed tree.
    TreeBean allowedTree  = getAllowedTree(allowedFolders, selectedAllowNode, req.getContextPath());

    // Item 0 of each tree is the root "/" node, and its display name is replaced with the
    // localized label. getAllowedTreeData returns a root node even when nothing is allowed, so
    // this lookup always finds one in that tree.
    String rootDisplayName = NLSUtils.getString(req, "SHARED_FOLDER", "Shared Folders");
    ((SimpleTreeData) availTree.getNodes().getItem(0)).put("DISPLAY_NAME", rootDisplayName);
    ((SimpleTreeData) allowedTree.getNodes().getItem(0)).put("DISPLAY_NAME", rootDisplayName);

    /***************************************************************
    ** Initialize the add / removed buttons and links
    ****************************************************************/
    String rightArrow = req.getContextPath() + "/xdo/images/csmv.gif";
    String leftArrow = req.getContextPath() + "/xdo/images/csrmv.gif";

    ImageBean addFolder = new ImageBean();
    addFolder.setShortDesc(NLSUtils.getString(req, "ADD_FOLDER", "Add Folder"));
    
    ImageBean removeFolder = new ImageBean();
    removeFolder.setShortDesc(NLSUtils.getString(req, "REMOVE_FOLDER", "Remove Folder"));

    // Flip arrow direction based on user locale reading direction 
    LocaleContext localeContext = new LocaleContext(NLSUtils.getCurrentLocale(req));
    // A reading direction of 1 keeps the two arrow images as assigned below; any other value swaps
    // them between the add and remove controls.
    int direction = localeContext.getReadingDirection();
    if (direction == 1)
    {
      addFolder.setSource(rightArrow);
      removeFolder.setSource(leftArrow);
    }
    else
    {
      addFolder.setSource(leftArrow);
      removeFolder.setSource(rightArrow);
    }

    // The image and its text link share one action, so either one fires the AddAllowFolder partial
    // event. The event carries no path; renderBody uses the selection held in the
    // SelectedAvailNode hidden field.
    FirePartialAction af = new FirePartialAction();
    af.setEvent(ADD_ALLOW_FOLDER);
    addFolder.setPrimaryClientAction(af);

    LinkBean addFolderLink = new LinkBean();
    addFolderLink.setText(NLSUtils.getString(req, "ADD_FOLDER", "Add Folder"));
    addFolderLink.setPrimaryClientAction(af);

    // Remove works the same way, using the selection in the SelectedAllowNode hidden field.
    FirePartialAction rf = new FirePartialAction();
    rf.setEvent(REMOVE_ALLOW_FOLDER);
    removeFolder.setPrimaryClientAction(rf);

    LinkBean removeFolderLink = new LinkBean();
    removeFolderLink.setText(NLSUtils.getString(req, "REMOVE_FOLDER", "Remove Folder"));
    removeFolderLink.setPrimaryClientAction(rf);
    
    SpacerBean vSpacer = new SpacerBean();
    vSpacer.setHeight(10);

    StackLayoutBean folderButtonStack = new StackLayoutBean();
    folderButtonStack.addIndexedChild(addFolder);
    folderButtonStack.addIndexedChild(addFolderLink);
    folderButtonStack.addIndexedChild(vSpacer);
    folderButtonStack.addIndexedChild(removeFolder);
    folderButtonStack.addIndexedChild(removeFolderLink);
    
    /***************************************************************
    ** Initialize the cells              
    ****************************************************************/
    CellFormatBean availCell = createTreeCell(availTree);
    availCell.setHAlign("end");
  
    CellFormatBean folderButtonCell = new CellFormatBean();
    folderButtonCell.setVAlign("top");
    folderButtonCell.setHAlign("center");
    folderButtonCell.addIndexedChild(folderButtonStack);
    
    CellFormatBean allowCell = createTreeCell(allowedTree);
    allowCell.setHAlign("start");
    
    SpacerBean hSpacer = new SpacerBean();
    hSpacer.setWidth(10);

    // Assemble trees into one row next to each other
    RowLayoutBean treeRowLayout = new RowLayoutBean();
    // The row order is available tree, spacer, add and remove controls, spacer, allowed tree. The
    // header row below uses the same five columns, with an empty cell above the controls.
    treeRowLayout.setWidth("100%");
    treeRowLayout.addIndexedChild(availCell);
    treeRowLayout.addIndexedChild(hSpacer);
    treeRowLayout.addIndexedChild(folderButtonCell);
    treeRowLayout.addIndexedChild(hSpacer);
    treeRowLayout.addIndexedChild(allowCell);
    
    // Available folders header
    StyledTextBean availableText = new StyledTextBean();
    availableText.setStyleClass("OraShuttleHeader");
    availableText.setText(NLSUtils.getString(req, "AVAILABLE_FOLDERS", "Available Folders"));
    CellFormatBean availTextCell = new CellFormatBean();
    availTextCell.addIndexedChild(availableText);

    // Allowed folders header
    StyledTextBean allowedText = new StyledTextBean();
    allowedText.setStyleClass("OraShuttleHeader");
    allowedText.setText(NLSUtils.getString(req, "ALLOWED_FOLDERS", "Allowed Folders"));
    CellFormatBean allowTextCell = new CellFormatBean();
    allowTextCell.addIndexedChild(allowedText);
    
    CellFormatBean empty = new CellFormatBean();

    // Text headers for each column
    RowLayoutBean headerRow = new RowLayoutBean();
    headerRow.addIndexedChild(availTextCell);
    headerRow.addIndexedChild(hSpacer);
    headerRow.addIndexedChild(empty);
    headerRow.addIndexedChild(hSpacer);
    headerRow.addIndexedChild(allowTextCell);
        
    // Asseblme header row and tree rows in a table
    TableLayoutBean mainLayout = new TableLayoutBean();
    mainLayout.addIndexedChild(headerRow);
    mainLayout.addIndexedChild(treeRowLayout);

    // Wrap the table in a centered row
    CellFormatBean mainCell = new CellFormatBean();
    mainCell.addIndexedChild(mainLayout);
    
    RowLayoutBean mainRow = new RowLayoutBean();
    mainRow.setHAlign("center");
    mainRow.addIndexedChild(mainCell);

    /***************************************************************
    ** Initialize the form and add form elements             
    ****************************************************************/
    FormBean form = new FormBean();
    form.setName(FORM_NAME);
    form.setID(FORM_NAME);
    // The form posts, which Apply needs because doGet refuses it.
    form.setMethod("POST");
    form.addIndexedChild(buttonRowLayout);
    form.addIndexedChild(vSpacer);
    form.addIndexedChild(mainRow);
     
    // The hidden role name is read back by doPost and handleSubmit as the "role" parameter.
    FormValueBean roleNameBean = new FormValueBean("role", role.getName());
    form.addIndexedChild(roleNameBean);
    
    // Hidden form values needed
    FormValueBean availSelectedBean = new FormValueBean(SELECTED_AVAIL_NODE, selectedAvailNode);
    // The ID matches the partial target added in renderBody, so this field is refreshed on each
    // partial event.
    availSelectedBean.setID(SELECTED_AVAIL_NODE);
    form.addIndexedChild(availSelectedBean);

    FormValueBean allowedSelectedBean = new FormValueBean(SELECTED_ALLOW_NODE, selectedAllowNode);
    allowedSelectedBean.setID(SELECTED_ALLOW_NODE);
    form.addIndexedChild(allowedSelectedBean);

    // Writes the working list into the hidden AllowedFolders field, which is where unsaved changes
    // are kept between requests.
    createAllowFolderFormValues(form, allowedFolders, partialPageContext);
  
    /***************************************************************
    ** Get page title, breadbcrumb values and initialize header and call common 
    ** method to initialize rest of page body 
    ****************************************************************/
    String[] token = {role.getName()};
    // The title fills {0} with the role name. It is also used as the last breadcrumb, which has a
    // label but no URL.
    String pageTitle = NLSUtils.getString(req, "ADD_FOLDERS_PAGE_TITLE", "Add Folders: {0}", token);
    String roleHomeTitle = NLSUtils.getString(req, "ROLES_SUBTAB", "Roles and Permissions");
    HeaderBean header = new HeaderBean();
    header.setAttributeValue(UIConstants.TEXT_ATTR, pageTitle);
    header.addIndexedChild(form);
     
    Vector breadcrumbs = new Vector();
    String[] roleHomeBC = {roleHomeTitle, req.getContextPath() + "/servlet/adm/security/rolehome"};
    String[] addFoldersBC = {pageTitle};
    breadcrumbs.addElement(roleHomeBC);
    breadcrumbs.addElement(addFoldersBC);
    
    // SecurityAdminUtil.renderBody lays out the rest of the page around this header and these
    // breadcrumbs.
    SecurityAdminUtil.renderBody(req, ctx, header, -1, breadcrumbs);
    
  }

  /**
   * Initializes the folders the role is allowed to access
   */
  private String[] getSecurityAllowedFolders(XdoSARole role)
  {
    // Starts empty, so a role with no folder permission gets an empty list, which is already
    // sorted.
    String[] allowedFolders = new String[0];
    FolderPermission allowedPermission = 
      SecurityHandler.getPolicyHandler().getFolderPermission(role.getName());

    if (allowedPermission != null)
    {
      allowedFolders = allowedPermission.getFoldersAllowed();
      // Sorted in place before any binary search is run against it.
      Arrays.sort(allowedFolders);
    } 
    return allowedFolders;
  }

  /**
   * Initializes the folders the current allowed access list
   */
  private String[] getFormValueAllowedFolders(HttpServletRequest req)
  {
    // The empty array is both the result when there are no tokens and the type argument passed to
    // toArray.
    String[] allowedFolders = new String[0];
    
    String raw = req.getParameter(ALLOWED_FOLDERS);
    // Folders are separated by ';'. StringTokenizer skips empty tokens, so an empty field yields
    // no folders.
    StringTokenizer st = new StringTokenizer(raw, ";");
    Vector allowed = new Vector();
    while (st.hasMoreTokens())
      allowed.addElement(URLDecoder.decode(st.nextToken()));

    allowedFolders = (String[])allowed.toArray(allowedFolders);
    // Sorted because the remove event, handleSubmit's caller chain and the tree builders expect
    // sorted input for binary search.
    Arrays.sort(allowedFolders);

    return allowedFolders;
  }

  /**
   * The inverse of getFormValueAllowedFolders: builds the hidden field's value from the list.
   */
  private void createAllowFolderFormValues(
    FormBean form, 
    String[] allowedFolders,
    PartialPageContext partialPageContext)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < allowedFolders.length; i++)
    {
      if (i > 0)
        sb.append(";");
      // For example, [/A, /B c] becomes %2FA;%2FB+c, because URLEncoder encodes '/' as %2F and a
      // space as '+'.
      sb.append(URLEncoder.encode(allowedFolders[i]));
    }

    FormValueBean folders = new FormValueBean(ALLOWED_FOLDERS, sb.toString());
    folders.setID(ALLOWED_FOLDERS);
    form.addIndexedChild(folders);
    // On partial requests the field is a repaint target, so the page receives the new list after
    // an add or a remove.
    if (partialPageContext != null)
      partialPageContext.addPartialTarget(ALLOWED_FOLDERS);
  }

  /**
   * Builds the left-hand tree from the resource root "/".
   */
  private TreeBean getAvailTree(String[] allowedFolders, String selectedPath, String contextPath)
  {
    TreeBean tree = new TreeBean();
    tree.setID(AVAIL_TREE);
    DataObject data = getAvailTreeData(GlobalContext.getResourceProvider().getResource("/"), 
      allowedFolders, selectedPath, contextPath);

    ListDataObjectList list = new ListDataObjectList();
    list.addItem(data);
    tree.setNodes(list);
    
    // Create a Link to render a node and add event for node selection
    LinkBean availFolderLink = new LinkBean();
    availFolderLink.setTextBinding("DISPLAY_NAME");
    // The stamp is rendered once per node. It reads DISPLAY_NAME for its text and DISABLED for its
    // disabled state from that node's data.
    availFolderLink.setAttributeValue(UIConstants.DISABLED_ATTR, new DataBoundValue("DISABLED"));
    CSSStyle linkStyle = new CSSStyle();
    linkStyle.setProperty("text-decoration", "none");
    availFolderLink.setInlineStyle(linkStyle);

    // Clicking a node fires NodeSelected with source AvailTree and a "path" parameter bound to the
    // node's ABS_PATH; renderBody reads both.
    FirePartialAction fa = new FirePartialAction(AVAIL_TREE);
    fa.setEvent(NODE_SELECTED);
    fa.setSource(AVAIL_TREE);
    Parameter path = new Parameter();
    path.setKey("path");
    DataBoundValue absPathBV = new DataBoundValue("ABS_PATH");
    path.setValueBinding(absPathBV);
    fa.setParameters(new Parameter[]{path});
    availFolderLink.setPrimaryClientAction(fa);
  
    tree.setNodeStamp(availFolderLink);
    return tree;
  }
  
  
  
  // Create tree nodes for available tree in shuttle.  Omit nodes that are allowed
  private DataObject getAvailTreeData(Resource folder, String[] allowedFolders, 
    String selectedPath, String contextPath)
  {
    String absPath = folder.getAbsolutePath();
    // Sorting at every recursion level keeps the binary-search precondition even if a caller
    // passes an unsorted array. The array is sorted in place.
    Arrays.sort(allowedFolders);
    
    // An allowed folder returns null, which drops it and its whole subtree from the available
    // tree. For example, with [/A] allowed and folders /A, /A/x and /B, the tree shows only the
    // root and /B.
    if (Arrays.binarySearch(allowedFolders, absPath) >= 0)
      return null; 
  
    boolean selected = false;
    if (absPath.equals(selectedPath))
      selected = true;
    
    // The root is created disabled, so it cannot be selected and added.
    SimpleTreeData data = createNode(folder.getDisplayName(), absPath, selected, ("/".equals(absPath)), contextPath);

    ResourceProvider provider = GlobalContext.getResourceProvider();
    // Only folder children
    short type = 1;
    short[] filter = {type};
    Resource[] childFolders = provider.getChildren(absPath, filter);

    if (childFolders.length > 0)
    {
      for  (int i = 0; i < childFolders.length; i++)
      {
        // The recursion walks the whole folder hierarchy under the root on every render.
        DataObject childNode = getAvailTreeData(childFolders[i], allowedFolders, selectedPath, contextPath);
        if (childNode != null)
          data.addChild(childNode);
      }
      // Add expandable if we have any children
      if (data.getChildren() != null)
        data.setExpandable("expanded");
    }
    return data;
  }

  // Create tree for allowed folders
  private TreeBean getAllowedTree(String[] allowedFolders, String selectedPath, String contextPath)
  {
    // Builds the right-hand tree. Its node stamp fires NodeSelected with source AllowedTree.
    TreeBean tree = new TreeBean();
    tree.setID(ALLOWED_TREE);
    Resource root = GlobalContext.getResourceProvider().getResource("/");
    DataObject data = getAllowedTreeData(root, allowedFolders, selectedPath, contextPath);

    ListDataObjectList list = new ListDataObjectList();
    list.addItem(data);
    tree.setNodes(list);
    
    // Create a link to render nodes in the tree and set event for node selection
    LinkBean folderLink = new LinkBean();
    folderLink.setTextBinding("DISPLAY_NAME");
    folderLink.setAttributeValue(UIConstants.DISABLED_ATTR, new DataBoundValue("DISABLED"));
    CSSStyle linkStyle = new CSSStyle();
    linkStyle.setProperty("text-decoration", "none");
    folderLink.setInlineStyle(linkStyle);

    FirePartialAction fa = new FirePartialAction(ALLOWED_TREE);
    fa.setEvent(NODE_SELECTED);
    fa.setSource(ALLOWED_TREE);
    Parameter path = new Parameter();
    path.setKey("path");
    DataBoundValue absPathBV = new DataBoundValue("ABS_PATH");
    path.setValueBinding(absPathBV);
    fa.setParameters(new Parameter[]{path});
    folderLink.setPrimaryClientAction(fa);
  
    tree.setNodeStamp(folderLink);
    
    return tree;
  }
  
  // Create tree nodes for allowed tree.
  private DataObject getAllowedTreeData(Resource folder, String[] allowedFolders, 
    String selectedPath, String contextPath)
  {
    SimpleTreeData data = null;
    String absPath = folder.getAbsolutePath();
    // Example trace with [/A/x] allowed: neither the root nor /A is allowed, so each recurses.
    // /A/x returns an enabled node, which makes /A a disabled parent, and the root becomes a
    // disabled parent of /A.
    boolean selected = absPath.equals(selectedPath);
    // Nodes that are not allowed are shown disabled when they have allowed descendants
    boolean allowed = Arrays.binarySearch(allowedFolders, absPath) >= 0;
    // An allowed folder becomes an enabled leaf; its subfolders are neither visited nor shown.
    if (allowed)
    {
      data = createNode(folder.getDisplayName(), absPath, selected, false, contextPath);
    }
    else
    {
      ResourceProvider provider = GlobalContext.getResourceProvider();
      // Only folder children
      short type = 1;
      short[] filter = {type};
      Resource[] childFolders = provider.getChildren(absPath, filter);
  
      if (childFolders.length > 0)
      {
        for  (int i = 0; i < childFolders.length; i++)
        {
          // A folder that is not allowed and has no allowed descendant returns null and is left
          // out.
          DataObject childNode = getAllowedTreeData(childFolders[i], allowedFolders, selectedPath, contextPath);
          if (childNode != null)
          {
            // If node is not allowed create a disabled node w/ allowed children
            if (data == null)
              data = createNode(folder.getDisplayName(), absPath, selected, true, contextPath);
            // The disabled parent node is created only when the first non-null child arrives, so
            // branches without allowed folders never appear.
            data.addChild(childNode);
          }
        }
        // Add expandable if we have any children
        if (data != null)
        data.setExpandable("expanded");
      }
    }
    // When nothing is allowed, the root still gets a disabled node that cannot expand, so
    // renderBody can always read item 0 of this tree.
    if (data == null && "/".equals(absPath))
    {
      data = createNode(folder.getDisplayName(), absPath, false, true, contextPath);
      data.setExpandable("no");
    }
    return data;
  } 

  private SimpleTreeData createNode(String displayName, String absPath, boolean selected, boolean disabled, String contextPath)
  {
    SimpleTreeData data = new SimpleTreeData();
    data.put("DISPLAY_NAME", displayName);
    data.put("ABS_PATH", absPath);
    // DISABLED controls both the stamp link's disabled state and the folder icon chosen below.
    data.put("DISABLED", disabled);
    if (disabled)
      data.setIcon(contextPath + "/xdo/images/tfold.gif");
    else
      data.setIcon(contextPath + "/xdo/images/smallfolder.gif");
    // Marks the node whose path renderBody tracks as the current selection for this tree.
    data.setSelected(selected);
    return data;
  }

  /**
   * Initializes a cell for trees in each of shuttle. Same code is used for both trees.
   */
  private CellFormatBean createTreeCell(TreeBean tree)
  {
    // Add tree inside a cell of a row
    CellFormatBean availTreeCell = new CellFormatBean();
    // The tree sits in a top-aligned cell 400 wide inside a padded table. That table is placed in
    // a bordered table with 20-high rows above and below and 5-wide cells at the sides, and the
    // enclosing cell is returned for the tree row.
    availTreeCell.setStyleClass("OraBody");
    availTreeCell.setVAlign("top");
    availTreeCell.setHAlign("start");
    availTreeCell.setHeight("100%");
    availTreeCell.setWidth("400");
    
    availTreeCell.addIndexedChild(tree);
        
    RowLayoutBean availTreeRow = new RowLayoutBean();
    availTreeRow.addIndexedChild(availTreeCell);

    // Padding for the tree
    TableLayoutBean treeTable = new TableLayoutBean();
    treeTable.setCellPadding(10);
    treeTable.setCellSpacing(0);
    treeTable.setAttributeValue(UIConstants.HEIGHT_ATTR, "100%");
    treeTable.addIndexedChild(availTreeRow);

    CellFormatBean outerCell = new CellFormatBean();
    outerCell.addIndexedChild(treeTable);
    outerCell.setHeight("100%");

    CellFormatBean availUpperCell = new CellFormatBean();
    availUpperCell.setHeight("20");
    
    CellFormatBean availLowerCell = new CellFormatBean();
    availLowerCell.setHeight("20");
    
    CellFormatBean leftCell = new CellFormatBean();
    leftCell.setWidth("5");
    
    CellFormatBean rightCell = new CellFormatBean();
    rightCell.setWidth("5");
    
    RowLayoutBean availUpperRow = new RowLayoutBean();
    availUpperRow.addIndexedChild(availUpperCell);
    
    RowLayoutBean outerRow = new RowLayoutBean();
    outerRow.addIndexedChild(leftCell);
    outerRow.addIndexedChild(outerCell);
    outerRow.addIndexedChild(rightCell);
    
    RowLayoutBean availLowerRow = new RowLayoutBean();
    availLowerRow.addIndexedChild(availLowerCell);
    
    TableLayoutBean outerTable = new TableLayoutBean();
    outerTable.setBorderWidth(1);
    outerTable.addIndexedChild(availUpperRow);
    outerTable.addIndexedChild(outerRow);
    outerTable.addIndexedChild(availLowerRow);
    outerTable.setStyleClass("OraContentContainerBackgroundLight");
    outerTable.setAttributeValue(UIConstants.HEIGHT_ATTR, "100%");
    
    CellFormatBean encloseCell = new CellFormatBean();
    encloseCell.addIndexedChild(outerTable);
    encloseCell.setHeight("100%");

    return encloseCell;
  }
}
