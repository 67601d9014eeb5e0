/*
 * Serves the admin page that lists the delivery servers of one type, and handles the actions
 * posted back from that page. doPost checks access and takes the server type from the request or,
 * failing that, from the session. It then builds a delete-confirmation body, deletes a server, or
 * marks a server as the default, and reloads the global delivery configuration after a change.
 * When no confirmation body was built, renderBody assembles a form holding the server table, and
 * render wraps the resulting body in the page frame with a breadcrumb. The table ID and button
 * name constants link one rendered page to the post that follows it.
 */
package oracle.apps.xdo.servlet.ui.admin.delivery;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.delivery.DeliveryConfigReader;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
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
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.form.SubmitButtonBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.beans.table.SelectionUtils;
import oracle.cabo.ui.beans.table.SingleSelectionBean;
import oracle.cabo.ui.beans.table.TableBean;
import oracle.cabo.ui.beans.table.TableFooterBean;
import oracle.cabo.ui.data.ArrayDataSet;
import oracle.cabo.ui.data.DataBoundValue;
import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.ServletRequestDataSet;

/**
 * This is the servlet that manages the home page for delivery
 * servers of a given type in admin.
 *
 */
public class ServerHomeServlet extends HttpServlet
{
  /**
   * Session key holding the most recent type parameter, so later requests that arrive without one
   * keep showing the same server type.
   */
  public static final String SERVER_TYPE_ATTRIBUTE = "_xdo_delivery_server_type";
  /**
   * Name given to the set-default submit button in renderBody; doPost treats any request carrying
   * this parameter as a press of that button.
   */
  public static final String SET_DEFAULT_BUTTON = "SetDefaultButton";
  public static final String SERVER_HOME_FORM = "ServerHomeForm";
  /**
   * ID given to the servers table and also used by doPost to read the checked row back from the
   * posted request, so both uses must stay equal.
   */
  public static final String SERVERS_TABLE = "ServersTable";


  /**
   * GET a page.
   *
   * req args:
   *   <dl>
   *   <dt>type</dt>
   *   <dd>the type of server</dd>
   *   <dt>name</dt>
   *   <dd>the server in question.</dd>
   *   <dt>deleteServer</dt>
   *   <dd>If the parameter is "Y", then returns a page asking the user
   *   to confirm deletion of the server.</dd>
   *   </dl>
   *
   * @param req the request.
   * @param res the response.
   * @exception ServletException if there's a servlet exception.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    // GET and POST follow one path, so both a plain link and a form post pass through the access
    // check.
    doPost(req, res);
  }
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    // A request that fails the admin check is redirected to the deny page and none of the handling
    // below runs.
    if (!AdminUtils.checkAccess(req)) {
      res.sendRedirect(req.getContextPath() + "/deny.jsp");
      return;
    }
    HttpSession session = req.getSession();

    BaseWebBean body = null;
    String type = req.getParameter("type");
    if (type == null) {
      type = (String)session.getAttribute(SERVER_TYPE_ATTRIBUTE);
    } else {
      // If the type is specified, override session (since user
      // might press back button etc)
      session.setAttribute(SERVER_TYPE_ATTRIBUTE, type);
    }

    // This only builds a confirmation body; the server is removed on a later request carrying
    // DeleteConfirmYes. The type goes into the warning's return path without URL encoding.
    if ("Y".equals(req.getParameter("deleteServer"))) {
      String name = req.getParameter("name");
      body = AdminUtils.getDeleteWarning(req, "/servlet/adm/delivery/serverhome?type=" + type, name);
    } else if (req.getParameter("DeleteConfirmYes") != null) {
      // Confirmation -- try to delete.
      handleDelete(req);

      // already checked permissions
      reloadDeliveryConfig();


    } else if (req.getParameter(SET_DEFAULT_BUTTON) != null)  {  // 'Set as default' button was pressed.
      // Determine which row is selected
      ServletRequestDataSet tableData = new ServletRequestDataSet(req, SERVERS_TABLE);
      // A result of -1 means no row was checked; nothing is changed and the page is simply drawn
      // again.
      int selRow = SelectionUtils.getSelectedIndex(tableData);

      if (selRow > -1) {  // a row is checked
        Vector allServers =
          (Vector)req.getSession().getAttribute("_xdo_delivery_all_servers");
        // The checked index is used as a position in the server vector kept in the session, so
        // that vector must list servers in the same order as the table rows the user saw.
        ServerData data = (ServerData)allServers.elementAt(selRow);
        // Set the default server
        DeliveryConfigHandler.setDefaultServer(data.getName(), type);
        // already checked permissions
        reloadDeliveryConfig();
      }
    }

    // Only the delete-warning branch sets body. After a delete, a default change or a plain view,
    // the list is rebuilt here, so it shows the change just made.
    if (body == null) {
      body = renderBody(req, type);
    }
    render(req, res, body, type);
  }

  /**
   * Deletes the selected server.
   */
  private void handleDelete(HttpServletRequest req) throws IOException
  {
    HttpSession session = req.getSession();
    try {
      ConfigProvider provider = GlobalContext.getConfigProvider();
      // The config file lock is held only around the delete and is released in the finally block.
      // A null lock throws inside the try, so the user sees a message rather than an error page.
      FileLock lock = provider.getLock("/Delivery/xdodelivery.cfg");
      if (lock == null)
        throw new ResourceNotFoundException("Could not write to configuration file");
      try {
        // The server name is read from deleteName, not from the name parameter used when building
        // the warning.
        String name = req.getParameter("deleteName");
        // NOTE: we don't need to check permissions here because it was
        // already checked (since this servlet does that)
        DeliveryConfigHandler.deleteServer(name);
      } finally {lock.release();}
    } catch (Exception e) {
      // Failures are not rethrown. The message is stored in the session under _xdo_admin_message,
      // localized for the request when it is an AdminException. doPost then still reloads the
      // configuration and redraws the list.
      if (e instanceof AdminException) {
        session.setAttribute("_xdo_admin_message",((AdminException)e).getMessage(req));
      }
      else {
        session.setAttribute("_xdo_admin_message",e.getMessage());
      }
    }
  }

  /**
   * Render the page.
   */
  protected void render(HttpServletRequest req, HttpServletResponse res,
                        BaseWebBean body, String type)
    throws IOException
  {
    ServletRenderingContext context =
      new ServletRenderingContext(req, res, getServletConfig());
    context.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));

    // The response is prepared as UTF-8 before any bean renders, and the shared style sheet is
    // written first.
    context.prepareResponse("UTF-8",true);
    StyleSheetBean.sharedInstance().render(context);
    String name = DeliveryAdminUtil.getTabName(req,type);
    Vector breadCrumb = new Vector();
    // The breadcrumb has a single entry, the tab name with no link, so this page is the root of
    // its trail.
    String[] string ={name};
    breadCrumb.addElement(string);

    // On the delete-confirmation page, DeliveryAdminUtil.renderBody receives null in place of the
    // server type.
    if ("Y".equals(req.getParameter("deleteServer"))) {
      DeliveryAdminUtil.renderBody(req, context, body, null,breadCrumb);
    }
    else {
      DeliveryAdminUtil.renderBody(req, context, body, type,breadCrumb);
    }

    // This closes the response that prepareResponse opened; all rendering must happen between the
    // two calls.
    context.finishResponse();

  }


  /**
   * Render the main contents of the page.
   */
  protected BaseWebBean renderBody(HttpServletRequest req,
                                   String type) throws IOException
  {
    String contextPath = req.getContextPath();
    HttpSession session = req.getSession();

    // Get all servers of the specified type
    Vector v = DeliveryConfigHandler.getAllServers(session, type, contextPath, false);
    ServerData[] data = (ServerData[])v.toArray(new ServerData[]{});

    // Create the UI

    // Add a spacer to the left
    SpacerBean spacer = new SpacerBean();
    // A 10-pixel spacer in a top-left cell indents the table from the page edge.
    spacer.setWidth(10);
    CellFormatBean cellFormat = new CellFormatBean();
    cellFormat.setVAlign("top");
    cellFormat.setHAlign("left");
    cellFormat.addIndexedChild(spacer);

    // Create the table.
    TableBean table = new TableBean();
    table.setWidth("100%");
    table.setSummary("Delivery Server");

    table.setID(SERVERS_TABLE);
    /** Use row banding for the table. */
    table.setTableFormat(new DataObject() {
      // The table format answers only the tableBanding key, with rowBanding, and returns null for
      // every other key.
      public Object selectValue(RenderingContext rc, Object key)
      {
        if ("tableBanding".equals(key))
          return "rowBanding";
        return null;
      }
    });

    // Create column headers and column formats.
    Vector headerV = new Vector();
    // The header and format lists are parallel, with one entry per column. The cell children added
    // to the table further down must follow the same column order.
    Vector formatV = new Vector();


    // Server name
    headerV.addElement(new ColumnHeader(NLSUtils.getString(req, "DELIVERY_SERVER_NAME", "Server Name")));
    formatV.addElement(new ColumnFormat("textFormat","200"));

    // Columns by type. For smtp with three servers, the columns are Name, Host, Port, Default and
    // Delete, giving five headers, five formats and five children. For ipp_fax with one server,
    // they are Name, URI and Delete.
    if (!"ipp_printer".equals(type) && !"ipp_fax".equals(type)) {
      if ("http".equals(type)) {  // URL
        headerV.addElement(new ColumnHeader(NLSUtils.getString(req, "URL", "URL")));
        formatV.addElement(new ColumnFormat("textFormat","350"));

      }else {
        // Host
        headerV.addElement(new ColumnHeader(NLSUtils.getString(req, "DELIVERY_SERVER_HOST", "Host")));
        formatV.addElement(new ColumnFormat("textFormat","250"));

        // Port
        headerV.addElement(new ColumnHeader(NLSUtils.getString(req, "DELIVERY_SERVER_PORT", "Port")));
        formatV.addElement(new ColumnFormat("textFormat","150"));
      }
    }
    else { // IPP
      // URI
      headerV.addElement(new ColumnHeader(NLSUtils.getString(req, "URI", "URI")));
      formatV.addElement(new ColumnFormat("textFormat","350"));
    }

    // The Default column appears only when there are two or more servers. The same test guards the
    // selection bean and the default icon below, so the three must change together or the columns
    // will shift.
    if(data != null && data.length >1) {
      headerV.addElement(new ColumnHeader(NLSUtils.getString(req, "DEFAULT_SELECTION", "Default")));
      formatV.addElement(new ColumnFormat("iconButtonFormat","150"));
    }

    // Icon for deleting a server
    headerV.addElement(new ColumnHeader(NLSUtils.getString(req, "DELETE", "Delete")));
    formatV.addElement(new ColumnFormat("iconButtonFormat","150"));

    ColumnHeader[] header =
      (ColumnHeader[])headerV.toArray(new ColumnHeader[]{});
    ColumnFormat[] format =
      (ColumnFormat[])formatV.toArray(new ColumnFormat[]{});
    // Each header entry is drawn through the StyledTextBean stamp, which reads its col_header
    // binding.
    table.setColumnHeaderData(new ArrayDataSet(header));
    table.setColumnFormats(new ArrayDataSet(format));
    StyledTextBean columnStamp = new StyledTextBean();
    columnStamp.setTextBinding("col_header");
    table.setColumnHeaderStamp(columnStamp);

    // set the data of the table.
    table.setTableData(new ArrayDataSet(data));

    if(data != null && data.length >1) {
      // Selection column and button
      SubmitButtonBean button = new SubmitButtonBean();
      // This button submits SERVER_HOME_FORM under the name SET_DEFAULT_BUTTON, which is exactly
      // what doPost checks for.
      button.setText(NLSUtils.getString(req, "SET_DEFAULT_SERVER_BUTTON", "Set as Default"));
      button.setShortDesc(NLSUtils.getString(req, "SET_DEFAULT_SERVER_BUTTON", "Set as Default"));
      button.setName(SET_DEFAULT_BUTTON);
      button.setFormName(SERVER_HOME_FORM);
      SingleSelectionBean selection = new SingleSelectionBean();
      selection.addIndexedChild(button);
      // Each row's disableSelection value decides whether that row's radio button can be checked.
      selection.setDisabledBinding("disableSelection");
      selection.setText(NLSUtils.getString(req, "DEFAULT_SERVER_SELECTION_PREFIX", "Select Server:"));

      table.setTableSelection(selection);
    }

    ButtonBean addServer = new ButtonBean();
    addServer.setText(NLSUtils.getString(req, "ADD_DELIVERY_SERVER", "Add Server"));
    addServer.setShortDesc(NLSUtils.getString(req, "ADD_DELIVERY_SERVER", "Add Server"));

    // Adding a server opens the update servlet in CREATE mode, with the current type appended
    // without URL encoding.
    addServer.setDestination(contextPath + "/servlet/adm/delivery/updateserver?mode="+"CREATE"+"&type="+type);
    TableFooterBean footer = new TableFooterBean();
    footer.addIndexedChild(addServer);
    table.setFooter(footer);

    LinkBean linkBean = new LinkBean();
    // The first cell links each server name to that row's updateURL value.
    linkBean.setTextBinding("name");
    linkBean.setDestinationBinding("updateURL");
    linkBean.setStyleClass("OraLinkText");
    table.addIndexedChild(linkBean);

    // http, ipp_printer and ipp_fax all show the row's URI binding here, under the URL or URI
    // header chosen above. Every other type gets separate host and port cells.
    if (!"ipp_printer".equals(type) && !"ipp_fax".equals(type) && !"http".equals(type)){
      // Host
      StyledTextBean textBean = new StyledTextBean();
      textBean.setTextBinding("host");
      textBean.setStyleClass("OraTableCellText");
      table.addIndexedChild(textBean);
      // Port
      textBean = new StyledTextBean();
      textBean.setTextBinding("port");
      textBean.setStyleClass("OraTableCellText");
      table.addIndexedChild(textBean);
    }
    else {
      // URI
      StyledTextBean textBean = new StyledTextBean();
      textBean.setTextBinding("URI");
      textBean.setStyleClass("OraTableCellText");
      table.addIndexedChild(textBean);
    }

    if(data != null && data.length >1) {
      // Icon for specifying default server
      ImageBean printerIcon = new ImageBean();
      printerIcon.setSourceBinding("defaultIcon");
      printerIcon.setShortDesc(NLSUtils.getString(req, "DEFAULT_SELECTION", "Default"));
      table.addIndexedChild(printerIcon);
    }

    // Icon for deleting a server
    ImageBean deleteIcon = new ImageBean();
    deleteIcon.setSourceBinding("deleteIcon");
    // The delete icon's link is taken from each row's deleteURL value.
    deleteIcon.setAttributeValue(UIConstants.DESTINATION_ATTR,
                                 new DataBoundValue("deleteURL"));
    deleteIcon.setShortDesc(NLSUtils.getString(req, "DELETE", "Delete"));
    table.addIndexedChild(deleteIcon);


    // Add table to cell
    CellFormatBean cellFormatBean = new CellFormatBean();
    cellFormatBean.addIndexedChild(table);

    // 1 row layout with 2 cells
    RowLayoutBean row = new RowLayoutBean();
    row.addIndexedChild(cellFormat); // spacer
    row.addIndexedChild(cellFormatBean); //table

    // The hidden type field sends the type back with each post of the form, so doPost finds it in
    // the request rather than relying on the session.
    FormValueBean value = new FormValueBean("type", type);

    FormBean form = new FormBean();
    form.setName(SERVER_HOME_FORM);
    form.setID(SERVER_HOME_FORM);
    form.setMethod("POST");
    form.addIndexedChild(row);
    form.addIndexedChild(value);

    return form;
  }


  /**
   * Reloads the delivery configuration file for the whole system.
   */
  private void reloadDeliveryConfig() throws ServletException
  {
    try {
      ConfigProvider provider = GlobalContext.getConfigProvider();
      // The delivery configuration is loaded again from the provider into DeliveryConfigReader.
      // Any failure is wrapped in a ServletException, which leaves doPost before a page is
      // rendered.
      DeliveryConfigReader.load(provider.getDeliveryConfig());
    } catch (Exception e) {throw new ServletException(e);}
  }
}
