/*
 * Serves the administration page that shows and saves the server configuration file through the
 * config provider. GET and POST both pass the access check first. A request whose ApplyButton
 * parameter is "Y" goes to handleSubmit, which saves the settings and redirects back here. Any
 * other request goes to render, which builds the form from serverconfig.uix, fills in the stored
 * values and wraps it in a sub-tab layout and page header. Both paths read the stored settings
 * through getCurrentConfig, and handleSubmit hands its result message to the next render through
 * session attributes.
 */
package oracle.apps.xdo.servlet.ui.admin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.ConfigHelper;
import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.ServerConfig;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.UIXHelper;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.BaseMutableUINode;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.SubTabLayoutBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.beans.nav.SubTabBarBean;

public class ServerConfigPage extends HttpServlet
{
  static final String       CONFIG_FORM              = "ConfigForm";

  /**
   * Request parameter that doPost checks: only the value "Y" triggers a save.
   */
  static final String       APPLY_BUTTON             = "ApplyButton";
  /**
   * Name used to find the cancel button node in the UIX tree so its destination can be set.
   */
  static final String       CANCEL_BUTTON            = "CancelButton";

  /**
   * Each name serves as the request parameter, the stored property key and the form field key
   * alike, so all three must stay spelled the same.
   */
  static final String[]     simpleProperties      =
    new String[] {
      "CACHE_EXPIRATION",
      "CACHE_SIZE_LIMIT",
      "CACHED_REPORT_LIMIT",
      "REPORT_SCALABLE_THRESHOLD",
      "REPORT_VIEWER_HEIGHT",
      "DEBUG_LEVEL"
    };

  /**
   * Each format maps to a checkbox parameter "OUTPUT_FORMAT_" plus its upper-cased name, for
   * example "excel2000" becomes OUTPUT_FORMAT_EXCEL2000. The array order fixes the order of
   * formats in the saved comma-joined value.
   */
  static final String[] validOutputFormats =
    new String[] {
      "pdf",
      "html",
      "excel",
      "excel2000",
      "mhtml",
      "csv",
      "rtf",
      "ppt",
      "text",
      "xml"
    };

  public void doGet (HttpServletRequest request,
                     HttpServletResponse response) throws ServletException, IOException
  {
    // GET is treated exactly like POST, so a GET carrying ApplyButton=Y also saves.
    doPost(request, response);
  }

  public void doPost (HttpServletRequest request,
                      HttpServletResponse response) throws ServletException, IOException
  {
    // Runs before any parameter is read, so a denied caller can neither view nor change settings.
    if (!AdminUtils.checkAccess(request))
    {
      response.sendRedirect(request.getContextPath() + "/deny.jsp");
      return;
    }

    try
    {
      if("Y".equals(request.getParameter(APPLY_BUTTON)))
      {
        handleSubmit(request, response);
      }
      else
      {
        render(request, response);
      }
    }
    catch(CreateException ce)
    {
      // CreateException from reading the config or building the UIX tree reaches the container
      // wrapped as a ServletException.
      throw new ServletException(ce);
    }
  }

  private void handleSubmit(HttpServletRequest request, HttpServletResponse response)
    throws UnsupportedEncodingException,
           IOException,
           CreateException
  {
    HttpSession session = request.getSession();

    try
    {
      // Acquire a lock on the configuration file before continuing
      ConfigProvider config = GlobalContext.getConfigProvider();
      // A null lock is turned into an exception that the outer catch reports through the session
      // message, and nothing is written.
      FileLock lock = config.getLock("/Configuration/xmlp-server-config.xml");
      if (lock == null)
      {
        throw new ResourceNotFoundException("Could not write to configuration file");
      }

      try
      {
        // Read in the current configuration
        ServerConfig current = getCurrentConfig();

        // Create a new server configuration seeded with the current properties
        ServerConfig propCfg = new ServerConfig();
        // Seeding from the stored properties means keys this page does not edit are written back
        // as they were.
        propCfg.setProperties(current.getProperties());

        // Handle the valid output formats separately, since they are multi-valued
        // properties.
        String outputFormats = null;
        for (int i = 0; i < validOutputFormats.length; ++i)
        {
          String format = validOutputFormats[i];
          String allowed = request.getParameter("OUTPUT_FORMAT_"+ format.toUpperCase());
          // Only the value "1" counts as checked. For example, with pdf and csv checked the loop
          // builds "pdf,csv".
          if ("1".equals(allowed))
          {
            if (outputFormats != null)
            {
              outputFormats = outputFormats + "," + format;
            }
            else
            {
              outputFormats = format;
            }
          }
        }

        // Set the property value if any formats were allowed.  Otherwise, remove
        // the property.
        if (outputFormats != null)
        {
          propCfg.getProperties().setProperty("OUTPUT_FORMAT", outputFormats);
        }
        else
        {
          // With no box checked the key is dropped rather than saved as an empty string.
          propCfg.getProperties().remove("OUTPUT_FORMAT");
        }

        // Update the simple server configuration properties
        setServerConfigProperties(request, propCfg, simpleProperties);

        // Write the configuration file contents to a byte buffer
        ByteArrayOutputStream propOS = new ByteArrayOutputStream();
        // The whole file is serialized to memory first, so the provider receives one complete
        // stream.
        ConfigHelper.writeProperties(propCfg, propOS);
        propOS.close();

        // Write the configuration file through the config provider
        ByteArrayInputStream is = new ByteArrayInputStream(propOS.toByteArray());
        // This write happens while the lock is still held, before the finally block releases it.
        GlobalContext.getConfigProvider().writeResource("/Configuration/xmlp-server-config.xml", is);
        is.close();
      }
      finally
      {
        // Released in finally so a failed read or write does not leave the configuration locked.
        lock.release();
      }

      // Set up the confirmation message to display after it is
      // redirected back
      session.setAttribute("_xdo_admin_message",
        NLSUtils.getString(request, "SERVER_CONFIG_SAVE_CONFIRM",
            "Settings saved successfully.  Any changes will not take effect until the " +
            "application is restarted."));
      // The "confirmation" type is set only here, so the error branch below leaves the message
      // without this type.
      session.setAttribute("_xdo_admin_message_type", "confirmation");
    }
    catch(Exception e)
    {
      if (e instanceof AdminException)
      {
        // AdminException supplies a message resolved for the request, while other exceptions fall
        // back to their raw message.
        session.setAttribute("_xdo_admin_message", ((AdminException)e).getMessage(request));
      }
      else
      {
        session.setAttribute("_xdo_admin_message", e.getMessage());
      }
    }

    // Success and failure both redirect back to this page, whose next render can show the session
    // message. A browser refresh then repeats a GET without ApplyButton rather than the submit.
    response.sendRedirect(request.getContextPath() + "/servlet/adm/config/serverconfig");
  }

  protected void render( HttpServletRequest req, HttpServletResponse res )
    throws  IOException,
            CreateException
  {
    // The rendering context takes the request's locale and writes the response as UTF-8.
    ServletRenderingContext context = new ServletRenderingContext(req, res, getServletConfig());
    context.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));
    context.prepareResponse("UTF-8", true);

    StyleSheetBean.sharedInstance().render( context );

    renderBody( req, context );

    context.finishResponse();
  }

  protected void renderBody( HttpServletRequest req,
                             ServletRenderingContext ctx ) 
    throws  IOException,
            CreateException
  {
    // The form layout comes from the UIX file under the web application's real path, and the code
    // below only adjusts and wraps it.
    BaseMutableUINode root =
      UIXHelper.getNodeTreeFromUIX(req, ctx,
            getServletContext().getRealPath("/xdo/uix/adm/config/serverconfig.uix"));

    // Set the destination link on the cancel button
    BaseMutableUINode cancelButton = UIXHelper.findIndexedChildRecursive(ctx, root, CANCEL_BUTTON);
    // Cancel leaves the page for the admin home without submitting anything.
    cancelButton.setAttributeValue(UIConstants.DESTINATION_ATTR, req.getContextPath() + "/servlet/admin");

    setExistingValues(ctx, root);

    String pageTitle = NLSUtils.getString(req, "SERVER_CONFIG_PAGE_TITLE", "Server Configuration");

    Vector breadcrumbs = new Vector();
    // Holds a single breadcrumb entry, the localized page title.
    String[] currentPageBC = { pageTitle };
    breadcrumbs.addElement(currentPageBC);
    //create subtablayout
    SubTabLayoutBean subTabLayout = new SubTabLayoutBean();
    SubTabBarBean subTabBar = new SubTabBarBean();
    LinkBean repositoryLink = new LinkBean();
    repositoryLink.setText(NLSUtils.getString(req, "REPORT_REPOSITORY_HEADER", "Report Repository"));
    repositoryLink.setShortDesc(NLSUtils.getString(req, "REPORT_REPOSITORY_HEADER", "Report Repository"));
    repositoryLink.setStyleClass("OraLinkText");
    repositoryLink.setDestination(req.getContextPath() + "/servlet/adm/config/repository");
    subTabBar.addLink(repositoryLink);
    LinkBean serverLink = new LinkBean();
    serverLink.setText(NLSUtils.getString(req, "SERVER_CONFIG_PAGE_TITLE", "Server Configuration"));
    serverLink.setShortDesc(NLSUtils.getString(req, "SERVER_CONFIG_PAGE_TITLE", "Server Configuration"));
    serverLink.setStyleClass("OraLinkText");
    serverLink.setDestination(req.getContextPath() + "/servlet/adm/config/serverconfig");
    subTabBar.addLink(serverLink);
    LinkBean schedulerLink = new LinkBean();
    schedulerLink.setText(NLSUtils.getString(req, "SCHEDULER_CONFIG_PAGE_TITLE", "Scheduler Configuration"));
    schedulerLink.setShortDesc(NLSUtils.getString(req, "SCHEDULER_CONFIG_PAGE_TITLE", "Scheduler Configuration"));
    schedulerLink.setStyleClass("OraLinkText");
    schedulerLink.setDestination(req.getContextPath() + "/servlet/adm/config/schedulerconfig");
    subTabBar.addLink(schedulerLink);
    //set selected
    subTabBar.setSelectedIndex(1);
    subTabLayout.setSubTabs(subTabBar);

    //create spacer
    SpacerBean topSpace = new SpacerBean();
    topSpace.setHeight(5);
    SpacerBean bottomSpace = new SpacerBean();
    bottomSpace.setHeight(25);
    subTabLayout.addIndexedChild(topSpace);
    // The form root sits between a 5-high and a 25-high spacer inside the sub-tab layout.
    subTabLayout.addIndexedChild(root);
    subTabLayout.addIndexedChild(bottomSpace);
    //create header
    HeaderBean pageHeader = new HeaderBean();
    pageHeader.setText( NLSUtils.getString(req, "SYSTEM_MAINTENANCE", "System Maintenance") );
    pageHeader.addIndexedChild(subTabLayout);
    //render page
    AdminUtils.renderAdminPage(req, ctx, pageHeader, breadcrumbs);
  }

  private void setExistingValues(ServletRenderingContext ctx,
                                 BaseMutableUINode root)
    throws  CreateException
  {
    ServerConfig cfg = getCurrentConfig();

    if (cfg != null)
    {
      // Retrieve the attribute values and use them to update
      // the form values
      Hashtable values = new Hashtable();
      Hashtable visible = new Hashtable();

      // Load in the simple textbox values
      setFieldValues(cfg, values, simpleProperties);

      // Turn on the checkbox for each output format listed in the
      // allowed output format property
      String outputFormats = cfg.getProperty("OUTPUT_FORMAT");
      if (outputFormats != null)
      {
        StringTokenizer formats = new StringTokenizer(outputFormats, ",");
        while (formats.hasMoreTokens())
        {
          String format = formats.nextToken().trim();
          // Tokens are trimmed and upper-cased to match the checkbox names. For example, "pdf,
          // rtf" yields OUTPUT_FORMAT_PDF and OUTPUT_FORMAT_RTF, each set to "true".
          values.put("OUTPUT_FORMAT_" + format.toUpperCase(), "true");
        }
      }

      // Initialize the node values and visibility
      UIXHelper.setNodeValues(ctx, root, values);
      UIXHelper.setNodesVisible(ctx, root, visible);
   }
  }

  private void setFieldValues(ServerConfig cfg,
                              Hashtable values,
                              String[] names)
  {
    // Update all of the simple server config property string fields.  These
    // have the same name as the property names
    for (int i = 0; i < names.length; ++i)
    {
      // A property missing from the stored config gets no entry, so its field keeps whatever the
      // UIX file gives it.
      String cfgValue = cfg.getProperty(names[i]);
      if (cfgValue != null)
      {
        values.put(names[i], cfgValue);
      }
    }
  }

  private void setServerConfigProperties(HttpServletRequest request,
                                         ServerConfig cfg,
                                         String[] properties)
  {
    Properties props = cfg.getProperties();

    // Update all of the simple server config property string fields.  These
    // have the same name as the property names
    for (int i = 0; i < properties.length; ++i)
    {
      String propName = properties[i];
      String value = request.getParameter(propName);

      // If the value is empty, remove the property
      if (value != null && value.length() > 0)
      {
        props.setProperty(propName, value);
      }
      else
      {
        props.remove(propName);
      }
    }
  }

  /**
   * Builds a fresh ServerConfig from the stored file on each call. A missing file is logged at
   * level 1 rather than thrown, and the caller gets an empty configuration.
   */
  private ServerConfig getCurrentConfig()
    throws  CreateException
  {
    // Retrieve the server configuration
    ServerConfig cfg = new ServerConfig();

    try
    {
      InputStream propIS =
          GlobalContext.getConfigProvider().getConfigInputStream("/Configuration/xmlp-server-config.xml");
      // Loads the properties read from the provider's stream into cfg.
      ConfigHelper.configure(cfg, propIS);
    }
    catch(ResourceNotFoundException re)
    {
      // Log a message saying the file does not exist yet
      Logger.log("xmlp-server-config.xml in Admin directory does not exist yet", 1);
    }

    // When the file was missing, this is an empty config, so the form shows no stored values and a
    // save starts from only the submitted fields.
    return cfg;
  }
}
