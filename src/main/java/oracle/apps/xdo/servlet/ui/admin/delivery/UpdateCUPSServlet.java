package oracle.apps.xdo.servlet.ui.admin.delivery;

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

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.config.delivery.CUPSServerData;
import oracle.apps.xdo.servlet.resources.CUPSConfig;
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

/**
 * This is the class used to create or update a CUPS server.
 *
 */
public class UpdateCUPSServlet extends HttpServlet
{

  private static final String MODE = "mode";
  private static final String NAME = "name";

  private static final String CREATE_MODE = "CREATE";
  private static final String UPDATE_MODE = "UPDATE";

  private static final String SERVER_FORM = "UpdateServerForm";

  private static final String APPLY_BUTTON = "ApplyButton";

  private static final String NAME_INPUT = "NameField";
  private static final String HOST_INPUT = "HostField";
  private static final String PORT_INPUT = "PortField";

  private static final String INIT_SERVER_NAME = "InitServerName";

  // Stores the hashtable of existing values from the form.  Hashkeys
  // are the same as form element names.  Table will only be present
  // if there was a save failure (so that form can be repopulated).
  private static final String EXISTING_VALUES_ATTRIBUTE = "_xdo_cups_existing_values";


  /**
   * GET a page.
   *
   * req args:
   *   <dl>
   *   <dt>mode</dt>
   *   <dd>CREATE or UPDATE</dd>
   *   <dt>name</dt>
   *   <dd>the server in question (update mode).</dd>
   *   </dl>
   *
   * @param req the request.
   * @param res the response.
   * @exception ServletException if there's a servlet exception.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    doPost(req, res);
  }
  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    if (!AdminUtils.checkAccess(req)) {
      res.sendRedirect(req.getContextPath() + "/deny.jsp");
      return;
    }

    if ("Y".equals(req.getParameter(APPLY_BUTTON))) {
      handleSubmit(req, res);
      return;
    }

    render(req, res);
  }


  /**
   * Handles submission of the update server form -- updates or creates
   * a CUPS server.
   */
  private void handleSubmit(HttpServletRequest req, HttpServletResponse res)
    throws UnsupportedEncodingException, IOException
  {
    String mode = req.getParameter(MODE);
    HttpSession session = req.getSession();

    CUPSServerData server = new CUPSServerData();

    String name = null;


    if(UPDATE_MODE.equals(mode)) {   // update mode
      name = req.getParameter(INIT_SERVER_NAME);
      server.setName(name);
      server.setNewName(req.getParameter(NAME_INPUT));
    }
    else { // create mode
      name = req.getParameter(NAME_INPUT);
      server.setNewName(name);
    }

    CUPSConfig cfg = GlobalContext.getConfigProvider().getCUPSConfig();

    try {
      int port;
      try {
        port = Integer.parseInt(req.getParameter(PORT_INPUT));
      } catch (Exception e) {
        throw new Exception(NLSUtils.getString(req, "VALID_VALUE_MSG",
                                               "Please specify a valid value for {0}",
                                               new String[]{NLSUtils.getString(req, "DELIVERY_SERVER_PORT", "Port")}));
      }
      server.setHost(req.getParameter(HOST_INPUT));
      server.setPort(port);


      if (UPDATE_MODE.equals(mode))
      {
        cfg.updateServer(server);
      }
      else
      {
        cfg.addServer(server);
      }
      res.sendRedirect(req.getContextPath() + "/servlet/adm/delivery/cupsserverhome");
    } catch (Exception e) {
      // store error message
      if (e instanceof AdminException) {
        session.setAttribute("_xdo_admin_message",((AdminException)e).getMessage(req));
      }
      else {
        session.setAttribute("_xdo_admin_message",e.getMessage());
      }

      // Put values from form in session to repopulate
      Hashtable table = new Hashtable();

      table.put(NAME_INPUT, req.getParameter(NAME_INPUT));
      table.put(INIT_SERVER_NAME, name);

      String[] elemNames =
      { HOST_INPUT, PORT_INPUT};
      for (int i = 0; i < elemNames.length; i++)
        table.put(elemNames[i], req.getParameter(elemNames[i]));

      // Set the table in session (to repopulate form in handler page)
      session.setAttribute(EXISTING_VALUES_ATTRIBUTE,table);

      // Redirect
      String path = null;
      if (CREATE_MODE.equals(mode))
      {
        path = "/servlet/adm/delivery/updatecupsserver?mode="+CREATE_MODE;
      }

      else if (UPDATE_MODE.equals(mode))
      {
        path = "/servlet/adm/delivery/updatecupsserver?mode="+UPDATE_MODE+"&name="+URLEncoder.encode(name, "UTF-8");
      }

      res.sendRedirect(req.getContextPath()+ path);
    } // end-catch
  }


  /**
   * Render the page.
   */
  protected void render(HttpServletRequest req, HttpServletResponse res)
    throws IOException
  {
      HttpSession session = req.getSession();

      // Values for retaining form values in case of a save exception
      Hashtable existing =
        (Hashtable)session.getAttribute(EXISTING_VALUES_ATTRIBUTE);

      if (existing == null) {
        String mode = req.getParameter(MODE);
        if (UPDATE_MODE.equals(mode))
        {
          String name = req.getParameter(NAME);
          CUPSServerData server = GlobalContext.getConfigProvider().getCUPSConfig().getServer(name);
          if (server != null)
          {
            existing = new Hashtable();
            existing.put(NAME_INPUT,server.getName());
            existing.put(HOST_INPUT,server.getHost());
            existing.put(PORT_INPUT,""+server.getPort());
          }
        }
      }
      else {
        // remove the form values from session (so that a refresh of
        // the 'Create' page will not show populated form fields after
        // a save-attempt failure)
        session.removeAttribute(EXISTING_VALUES_ATTRIBUTE);
      }

    // Create and render body
    ServletRenderingContext context =
      new ServletRenderingContext(req, res, getServletConfig());
    context.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));
    context.prepareResponse("UTF-8",true);
    StyleSheetBean.sharedInstance().render(context);
    renderBody(req, context, existing);
    context.finishResponse();
   }


  /**
   * Render the main contents of the page.
   */
  protected void renderBody(HttpServletRequest req, ServletRenderingContext ctx,Hashtable existing) throws IOException
  {
    String mode = req.getParameter(MODE);

    ButtonBean cancel = new ButtonBean();
    cancel.setDestination(req.getContextPath()+"/servlet/adm/delivery/cupsserverhome");
    cancel.setText(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
    cancel.setShortDesc(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));


    // A little horizontal spacer between the two buttons
    SpacerBean spacer = new SpacerBean();
    spacer.setWidth(5);

    SubmitButtonBean apply = new SubmitButtonBean();
    apply.setFormName(SERVER_FORM);
    apply.setName(APPLY_BUTTON);
    apply.setValue("Y");
    apply.setText(NLSUtils.getString(req, "APPLY_BUTTON", "Apply"));
    apply.setShortDesc(NLSUtils.getString(req, "APPLY_BUTTON", "Apply"));

    // Put the buttons in a cell format, right justified.
    CellFormatBean cell0 = new CellFormatBean();
    cell0.setVAlign("top");
    cell0.setHAlign("end");
    cell0.addIndexedChild(cancel);
    cell0.addIndexedChild(spacer);
    cell0.addIndexedChild(apply);

    // This manages the button row
    RowLayoutBean buttonLayout = new RowLayoutBean();
    buttonLayout.setWidth("100%");
    buttonLayout.addIndexedChild(cell0);

    // General section
    LabeledFieldLayoutBean generalLayout= new LabeledFieldLayoutBean();
    generalLayout.setWidth("80%");

    // Server name
    MessageTextInputBean nameInput = new MessageTextInputBean();
    nameInput.setPrompt(NLSUtils.getString(req, "DELIVERY_SERVER_NAME", "Server Name"));
    nameInput.setColumns(20);
    nameInput.setRequired("yes");
    nameInput.setName(NAME_INPUT);

    generalLayout.addIndexedChild(nameInput);

    // Host
    MessageTextInputBean hostInput = new MessageTextInputBean();
    hostInput.setPrompt(NLSUtils.getString(req, "DELIVERY_SERVER_HOST", "Host"));
    hostInput.setColumns(20);
    hostInput.setRequired("yes");
    hostInput.setName(HOST_INPUT);

    generalLayout.addIndexedChild(hostInput);

    // Port
    MessageTextInputBean portInput = new MessageTextInputBean();
    portInput.setPrompt(NLSUtils.getString(req, "DELIVERY_SERVER_PORT", "Port"));
    portInput.setColumns(20);
    portInput.setRequired("yes");
    portInput.setName(PORT_INPUT);

    generalLayout.addIndexedChild(portInput);

    // Pass mode along
    FormValueBean value = new FormValueBean(MODE, mode);

    // Assemble form and main body of page
    FormBean form = new FormBean();
    form.setName(SERVER_FORM);
    form.setID(SERVER_FORM);
    form.setMethod("POST");
    form.addIndexedChild(buttonLayout);
    form.addIndexedChild(generalLayout);
    form.addIndexedChild(value);

    String name = null;
    // For update mode (or after a failed save), the existing
    // server values show up as defaults below.
    if (existing != null)
    {
      name = (String)existing.get(NAME_INPUT);
      nameInput.setText(name);
      hostInput.setText((String)existing.get(HOST_INPUT));
      portInput.setText((String)existing.get(PORT_INPUT));
      if (existing.get(INIT_SERVER_NAME) != null)
        name = (String)existing.get(INIT_SERVER_NAME);

      FormValueBean initName = new FormValueBean(INIT_SERVER_NAME, name);
      form.addIndexedChild(initName);
    }

    HeaderBean header = new HeaderBean();

    String text = null;
    if (CREATE_MODE.equals(mode))
      text = NLSUtils.getString(req, "ADD_DELIVERY_SERVER", "Add Server");
    else if (UPDATE_MODE.equals(mode)) {
      String[] sub = new String[]{name};
      text = NLSUtils.getString(req, "UPDATE_DELIVERY_SERVER_PAGE_TITLE", "Update Server: {0}", sub);
    }

    header.setAttributeValue(UIConstants.TEXT_ATTR, text);
    header.addIndexedChild(form);

    // Render
    String name1 = NLSUtils.getString(req, "CUPS_SERVER", "CUPS Server");
    Vector breadCrumb = new Vector();
    String[] serverHome = {name1,req.getContextPath()+ "/servlet/adm/delivery/cupsserverhome"};
    String[] page = {text};
    breadCrumb.addElement(serverHome);
    breadCrumb.addElement(page);
    DeliveryAdminUtil.renderBody(req, ctx, header, null,breadCrumb);
  }
}
