/*
 * Serves an admin page that edits one integration's settings in the server configuration, chosen
 * by the request's type parameter: saw, css, smtsp, or anything else, which falls back to disco.
 * GET requests and POSTs without a recognised button render a form built from the current config.
 * POSTs that carry a button value of "Y" are dispatched to saving, registration, deregistration or
 * reloading. Four static maps translate form field names into configuration keys, and the same map
 * drives both rendering and saving, so each input and its stored key stay paired. Each
 * state-changing handler ends by redirecting back to the update page, and reports success or
 * failure text through session attributes.
 */
package oracle.apps.xdo.servlet.ui.admin.integration;

import com.hyperion.css.CSSException;
import com.hyperion.hit.registry.Encrypter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.security.util.CSSRegistry;
import oracle.apps.xdo.security.util.HyperionWSRegistry;
import oracle.apps.xdo.servlet.ConfigHelper;
import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.ServerConfig;
import oracle.apps.xdo.servlet.config.hyperion.BIPInstConfigHandler;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.admin.AdminException;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.FormattedTextBean;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.beans.TipBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.form.OptionBean;
import oracle.cabo.ui.beans.form.SubmitButtonBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.LabeledFieldLayoutBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.message.MessageCheckBoxBean;
import oracle.cabo.ui.beans.message.MessageChoiceBean;
import oracle.cabo.ui.beans.message.MessageTextInputBean;
import oracle.cabo.ui.beans.nav.ButtonBean;

/**
 * Admin servlet with no instance fields, so each handler reads everything it needs from the
 * request, the current server config or the static maps.
 */
public class UpdateWebServiceServlet extends HttpServlet

{
    /**
     * Submit-button names. doPost treats a button as pressed when its parameter equals "Y", which
     * is the value renderBody gives every submit button on this page.
     */
    private static final String APPLY_BUTTON = "ApplyButton";
    /**
     * Input field names. They are both the name attributes of the rendered inputs and the keys of
     * the static maps below, so renaming one here keeps the form and the maps consistent.
     */
    private static final String PROTOCOL_INPUT = "ProtocolField";
    private static final String VERSION_INPUT = "VersionField";
    private static final String SERVER_INPUT = "ServerField";
    private static final String PORT_INPUT = "PortField";
    private static final String SSL_PORT_INPUT = "SSLPortField";
    private static final String URL_INPUT = "URLField";
    private static final String SSL_URL_INPUT = "SSLURLInput";
    private static final String JDBC_DRIVER_INPUT = "JDBCDriverInput";
    private static final String JDBC_CONNECTION_INPUT = "JDBCConnectionString";
    private static final String HYPERION_HOME_INPUT = "HyperionHomeString";
    private static final String BIP_APP_SERVER_TYPE_INPUT =
      "BIPAppServerTypeChoice";
    private static final String USERNAME_INPUT = "UsernameField";
    private static final String PASSWORD_INPUT = "PasswordField";
    private static final String DB_USERNAME_INPUT = "DbUsernameInput";
    private static final String DB_PASSWORD_INPUT = "DbPasswordInput";
    private static final String HSS_HOST_INPUT = "HssHostInput";
    private static final String HSS_PORT_INPUT = "HssPortInput";
    private static final String CSS_CHECKBOX_INPUT = "CssCheckboxInput";
    private static final String URL_SUFFIX_INPUT = "UrlSuffixField";
    private static final String TIMEOUT_INPUT = "TimeoutField";
    private static final String FETCH_SIZE_INPUT = "FetchSizeField";
    /**
     * The remaining submit buttons. renderBody shows Register or Deregister only for type css, and
     * Load Properties only in the css database section.
     */
    private static final String REGISTER_BUTTON = "RegisterButton";
    private static final String DEREGISTER_BUTTON = "DeregisterButton";
    private static final String LOAD_PROPS_BUTTON = "LoadPropsButton";

    /**
     * Names the hidden form value and query parameter that select the integration. Every redirect
     * appends it, so the page reopens on the same integration.
     */
    private static final String TYPE =  "type";
    /**
     * JVM system property key for the home location. loadWSDBproperties and renderBody set it
     * process-wide, so the value persists across requests until it is set again.
     */
    private static final String HYPERION_HOME_JVM = "hyperion.home";

    /**
     * Maps form field name to config key for type saw. handleSubmit walks its keys to save, and
     * renderBody looks up each field's stored value through it. A key added here without a
     * matching input arrives as a null parameter, so every save would remove that config key.
     */
    private static final Properties sawProperties = new Properties();
    static
    {
        sawProperties.setProperty(PASSWORD_INPUT, "SAW_PASSWORD");
        sawProperties.setProperty(PORT_INPUT, "SAW_PORT");
        sawProperties.setProperty(PROTOCOL_INPUT, "SAW_PROTOCOL");
        sawProperties.setProperty(SERVER_INPUT, "SAW_SERVER");
        sawProperties.setProperty(URL_SUFFIX_INPUT, "SAW_URL_SUFFIX");
        sawProperties.setProperty(USERNAME_INPUT, "SAW_USERNAME");
        sawProperties.setProperty(VERSION_INPUT, "SAW_VERSION");
        sawProperties.setProperty(TIMEOUT_INPUT, "SAW_SESSION_TIMEOUT");
    }

    /**
     * Same role for disco and for any type not matched elsewhere. It shares field names with saw
     * but maps them to DISCO_ keys, and it adds fetch size instead of version and timeout.
     */
    private static final Properties discoProperties = new Properties();
    static
    {
        discoProperties.setProperty(PASSWORD_INPUT, "DISCO_PASSWORD");
        discoProperties.setProperty(PORT_INPUT, "DISCO_PORT");
        discoProperties.setProperty(PROTOCOL_INPUT, "DISCO_PROTOCOL");
        discoProperties.setProperty(SERVER_INPUT, "DISCO_SERVER");
        discoProperties.setProperty(URL_SUFFIX_INPUT, "DISCO_URL_SUFFIX");
        discoProperties.setProperty(USERNAME_INPUT, "DISCO_USERNAME");
        discoProperties.setProperty(FETCH_SIZE_INPUT, "DISCO_FETCH_SIZE");
    }

    /**
     * Fields for type css. handleSubmit saves through it, and hadleRemoveCSSElements deletes every
     * config key it maps to on deregistration. renderBody checks its URL and SSL URL entries to
     * decide whether registration already exists.
     */
    private static final Properties cssProperties = new Properties();
    static
    {
        cssProperties.setProperty(HYPERION_HOME_INPUT,"HYPERION_HOME");
        cssProperties.setProperty(USERNAME_INPUT, "CSS_USERNAME");
        cssProperties.setProperty(PASSWORD_INPUT, "CSS_PASSWORD");
        cssProperties.setProperty(HSS_HOST_INPUT, "CSS_SERVER");
        cssProperties.setProperty(HSS_PORT_INPUT, "CSS_PORT");
        cssProperties.setProperty(PORT_INPUT, "HYPERION_WS_BIP_PORT");
        cssProperties.setProperty(SSL_PORT_INPUT,
          "HYPERION_WS_BIP_SSL_PORT");
        cssProperties.setProperty(URL_INPUT, "HYPERION_WS_BIP_URL");
        cssProperties.setProperty(SSL_URL_INPUT, "HYPERION_WS_BIP_SSL_URL");
        cssProperties.setProperty(BIP_APP_SERVER_TYPE_INPUT,
          "HYPERION_WS_BIP_SERVER_TYPE");
    }

      /**
       * Only server and port are mapped for smtsp, so a save for this type leaves all other config
       * keys untouched.
       */
      private static final Properties smtspProperties = new Properties();
      static
      {
        smtspProperties.setProperty(SERVER_INPUT, "SMTSP_SERVER");
        smtspProperties.setProperty(PORT_INPUT, "SMTSP_PORT");
      }


  /**
   * Renders the page only for admins. Others are redirected to the deny page, and the return stops
   * any rendering after the redirect. A CreateException from building the page is wrapped so the
   * container receives a ServletException.
   */
  public void doGet( HttpServletRequest req, HttpServletResponse res )
      throws ServletException, IOException
  {
      if(!AdminUtils.checkAccess(req))
      {
        res.sendRedirect(req.getContextPath() + "/deny.jsp");
        return;
      }
      try
      {
          render(req, res);
      }
      catch (CreateException ce)
      {
          throw new ServletException(ce);
      }
  }

    /**
     * Same access check as doGet, then dispatch. The checked exception types the handlers declare
     * are each wrapped into ServletException.
     */
    public void doPost( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
    {
        if(!AdminUtils.checkAccess(req))
        {
          res.sendRedirect(req.getContextPath() + "/deny.jsp");
          return;
        }

        try
        {
            // A browser sends only the clicked submit button's name, so normally at most one of
            // these matches. If several arrive, the order apply, register, deregister, load
            // properties decides. With none, the form is simply re-rendered.
            if ("Y".equals(req.getParameter(APPLY_BUTTON)))
            {
                handleSubmit(req, res);
            }
            else
            if ("Y".equals(req.getParameter(REGISTER_BUTTON)))
            {
                register(req, res);
            }
            else
            if ("Y".equals(req.getParameter(DEREGISTER_BUTTON)))
            {
                deRegister(req, res);
            }
            else
            if ("Y".equals(req.getParameter(LOAD_PROPS_BUTTON)))
            {
                loadWSDBproperties(req, res);
            }
            else
            {
                render(req, res);
            }
        }
        catch (CreateException ce)
        {
            throw new ServletException(ce);
        }
        catch (ResourceNotFoundException e)
        {
            throw new ServletException(e);
        }
        catch (CSSException e)
        {
            throw new ServletException(e);
        }
        catch (SQLException e)
        {
            throw new ServletException(e);
        }
    }

    /**
     * Stores a non-empty home location from the form into the JVM property and redirects to a GET
     * of the page. The css view then fills its database fields from the registration properties
     * again. A missing or empty field leaves the property unchanged. Example: type css with the
     * field set to /opt/home sets hyperion.home to /opt/home and redirects to updatews?type=css.
     */
    private void loadWSDBproperties(HttpServletRequest req,
      HttpServletResponse res)
        throws ServletException, IOException, CreateException
    {

        // Used only to carry the integration type through to the redirect.
        String type = req.getParameter(TYPE);

        String hyperionHome = req.getParameter(HYPERION_HOME_INPUT);
        if (hyperionHome!=null && !"".equals(hyperionHome))
            System.setProperty(HYPERION_HOME_JVM, hyperionHome);

        // Post-then-redirect: reloading the resulting page repeats the GET, not this POST.
        res.sendRedirect(req.getContextPath()
                         + "/servlet/adm/integration/updatews?type=" + type);
    }


    /**
     * Registers this instance in two steps. Workspace registration through HyperionWSRegistry
     * comes first, then shared services through CSSRegistry, and the second runs only if the first
     * returned true. handleSubmit saves the css form fields only after both succeed, and its
     * redirect becomes this request's response. A false result or any exception stores a message
     * in the session and redirects to the css page without calling handleSubmit.
     */
    private void register(HttpServletRequest req,
      HttpServletResponse res)
          throws ServletException, IOException, CSSException, SQLException,
          CreateException
    {

        String jdbcUrlInput = req.getParameter(JDBC_CONNECTION_INPUT);
        String jdbcDriverInput = req.getParameter(JDBC_DRIVER_INPUT);
        String port = req.getParameter(PORT_INPUT);
        String sslPort = req.getParameter( SSL_PORT_INPUT);
        String url = req.getParameter(URL_INPUT);
        String sslUrl = req.getParameter( SSL_URL_INPUT);
        String dbUsername = req.getParameter( DB_USERNAME_INPUT);
        String dbPassword = null;
        // "******" is the masked text the page shows for an unedited password, so the stored
        // registration password is decrypted and used instead of the mask. Any other posted value
        // is taken as entered.
        if ("******".equals(req.getParameter( DB_PASSWORD_INPUT)))
        {
            dbPassword =  Encrypter.decryptString(HyperionWSRegistry.getRegistrationProperties().getProperty("password"));
        }
        else
        {
            dbPassword = req.getParameter( DB_PASSWORD_INPUT);
        }
        String adminUser = req.getParameter( USERNAME_INPUT);
        String hssHost = req.getParameter( HSS_HOST_INPUT);
        String hssPort = req.getParameter( HSS_PORT_INPUT);
        String appServerType = req.getParameter( BIP_APP_SERVER_TYPE_INPUT);
        String adminPassword = null;
        // Same sentinel for the admin password. "******" is what maskPassword put into the field,
        // so the saved CSS_PASSWORD from the server config is used. Anything else, including an
        // empty or missing value, is passed on as posted.
        if ("******".equals(req.getParameter(PASSWORD_INPUT )))
        {
          ServerConfig current =AdminUtils.getCurrentServerConfig();
          Properties serverProps = current.getProperties();
          adminPassword = serverProps.getProperty("CSS_PASSWORD");
        }
        else
        {
            adminPassword = req.getParameter(PASSWORD_INPUT );
        }
        boolean hssRegResult = false;
        boolean cssRegResult = false;

        //get the current instance url configuration
        String bipHost = req.getServerName();
        String appPath = req.getContextPath();
        String currentProtocol = req.getScheme();
        // Port as text; for example, 9704 becomes "9704".
        String currentPort = (new Integer(req.getServerPort())).toString();
        // Normalises the scheme to exactly "http" or "https". Any scheme containing HTTPS in any
        // letter case gives https; everything else gives http.
        if (currentProtocol.toUpperCase().indexOf("HTTPS")>-1)
          currentProtocol ="https";
        else
          currentProtocol = "http";
        // First records this instance's protocol, host, port and context path through
        // BIPInstConfigHandler, then registers. An exception anywhere in this block, including
        // from the final handleSubmit, lands in the catch below.
        try
         {

          //set the configuration for appinstance
          BIPInstConfigHandler.setBIPInstanceValues(currentProtocol,
            bipHost,
            currentPort,appPath);

          // Workspace registration uses the port, SSL port, URL and SSL URL typed into the form,
          // not the detected values. renderBody prefills those fields from the detected values
          // when nothing is stored yet.
          hssRegResult = HyperionWSRegistry.register(url,
             bipHost, port, sslPort, sslUrl, appServerType,appPath);
          // Workspace failure stops here: shared-services registration is not attempted, and the
          // admin is sent back to the css page with the message.
          if (!hssRegResult)
          {
            HttpSession session = req.getSession();
            session.setAttribute("_xdo_admin_message",
              "Failed to register BI Publisher to Workspace");
            res.sendRedirect(req.getContextPath()
                             + "/servlet/adm/integration/updatews?type=" +
                             "css");
          }
          else
          {
            // register with CSS
            cssRegResult = CSSRegistry.registerAll(adminUser,
              adminPassword,
              bipHost,
              hssHost, hssPort);
            // Reached only after workspace registration returned true. No workspace deregistration
            // is attempted here when this step fails; the message names the failed step.
            if (!cssRegResult)
            {
           HttpSession session = req.getSession();
           session.setAttribute("_xdo_admin_message",
             "Failed to register BI Publisher to Shared Service");
           res.sendRedirect(req.getContextPath()
                            + "/servlet/adm/integration/updatews?type=" +
                            "css");
            }
            else
              handleSubmit(req, res);
          }
        }
        catch ( Exception ce)
        {
          // The message appends the exception's own text, and the redirect goes to the css page
          // like the other failure branches.
          HttpSession session = req.getSession();
          session.setAttribute("_xdo_admin_message",
            "Failed to register BI Publisher:"+ce.getMessage());
          res.sendRedirect(req.getContextPath()
                           + "/servlet/adm/integration/updatews?type=" +
                           "css");
        }
    }

    /**
     * Reverses register. Workspace registration is removed first, then shared-services
     * registration through a CSSRegistry instance. hadleRemoveCSSElements drops the css keys and
     * resets the security model only when both steps return true. It reads the same form fields as
     * register but does not record instance values.
     */
    private void deRegister(HttpServletRequest req,
      HttpServletResponse res)
          throws ServletException, IOException, CSSException, CreateException
    {

        String jdbcUrlInput = req.getParameter( JDBC_CONNECTION_INPUT);
        String jdbcDriverInput = req.getParameter( JDBC_DRIVER_INPUT);
        String port = req.getParameter( PORT_INPUT);
        String sslPort = req.getParameter(SSL_PORT_INPUT);
        String url = req.getParameter(URL_INPUT);
        String sslUrl = req.getParameter(SSL_URL_INPUT);
        String dbUsername = req.getParameter( DB_USERNAME_INPUT);
        String dbPassword = null; ;
        // Same "******" sentinel as in register: a masked field means the stored registration
        // password is decrypted and used.
        if ("******".equals(req.getParameter( DB_PASSWORD_INPUT)))
        {
            dbPassword =  Encrypter.decryptString(HyperionWSRegistry.getRegistrationProperties().getProperty("password"));
        }
        else
        {
            dbPassword = req.getParameter(DB_PASSWORD_INPUT);
        }

        String adminUser = req.getParameter(USERNAME_INPUT);
        String hssHost = req.getParameter(HSS_HOST_INPUT);
        String hssPort = req.getParameter( HSS_PORT_INPUT);
        String adminPassword = null;
        // Admin password: a masked field falls back to CSS_PASSWORD from the current server
        // config.
        if ("******".equals(req.getParameter(PASSWORD_INPUT )))
        {
          ServerConfig current = AdminUtils.getCurrentServerConfig();
          Properties serverProps = current.getProperties();
          adminPassword = serverProps.getProperty("CSS_PASSWORD");
        }
        else
        {
            adminPassword = req.getParameter(PASSWORD_INPUT );
        }

        boolean hssRegResult = false;
        boolean cssRegResult = false;
        //get the current instance url configuration

        String bipHost = req.getServerName();
        String appPath = req.getContextPath();
        // Any exception from either deregistration call or from the config cleanup ends in the
        // catch below with a css-page redirect.
        try
         {
          //de-regsiter with HSS

          hssRegResult = HyperionWSRegistry.deRegister(url,
             bipHost, port, sslPort, sslUrl,appPath);
          // Workspace deregistration failure stops here, so the shared-services step and the
          // config cleanup are skipped.
          if (!hssRegResult)
          {
            HttpSession session = req.getSession();
            session.setAttribute("_xdo_admin_message",
              "Failed to deregister BI Publisher to Workspace");
            res.sendRedirect(req.getContextPath()
                             + "/servlet/adm/integration/updatews?type=" +
                             "css");
          }
          else
          {
            // de-register with CSS
            CSSRegistry css = new CSSRegistry();
            cssRegResult = css.deRegisterAll(adminUser,
              adminPassword,
              bipHost,
              hssHost,
              hssPort);

           // Reached only after workspace deregistration succeeded. On failure the css keys stay
           // in the config, so the page still shows Deregister.
           if (!cssRegResult)
            {
            HttpSession session = req.getSession();
            session.setAttribute("_xdo_admin_message",
              "Failed to deregister CSS Repository");
            res.sendRedirect(req.getContextPath()
                             + "/servlet/adm/integration/updatews?type=" +
                             "css");
            }
            else
            {
              // remove CSS elements
              hadleRemoveCSSElements(req, res);

            }
          }
        }
        catch ( Exception ce)
        {
          // The exception text is appended to the session message before redirecting to the css
          // page.
          HttpSession session = req.getSession();
          session.setAttribute("_xdo_admin_message",
            "Failed to deRegister CSS Reposityr:"+ce.getMessage());
          res.sendRedirect(req.getContextPath()
                           + "/servlet/adm/integration/updatews?type=" +
                           "css");
        }
    }


    /**
     * Handle the update request (save the info to the file system).
     *
     * @param   req     Servlet request object
     * @param   res     Servlet response object
     *
     * @throws  ServletException, IOException
     */
    private void handleSubmit( HttpServletRequest req, HttpServletResponse res )
            throws ServletException, IOException, CreateException,
            ResourceNotFoundException
    {

        // Read before the try, so the closing redirect has it even when saving fails.
        String type = req.getParameter(TYPE);
        try
        {
            // A null lock raises ResourceNotFoundException, which the outer catch turns into a
            // session message. Because that happens before the inner try, the finally is not
            // reached and release is never called on null.
            ConfigProvider config = GlobalContext.getConfigProvider();
            FileLock lock =
              config.getLock("/Configuration/xmlp-server-config.xml");
            if (lock == null)
            {
                throw new ResourceNotFoundException(
                    "Could not write to configuration file");
            }

            // Everything between acquiring and releasing runs inside this try, so the lock is
            // released even when editing or writing the config throws.
            try
            {
                // get the current server config object
                ServerConfig current = AdminUtils.getCurrentServerConfig();
                // The chosen map decides which fields are read from the request and which config
                // keys they are written to.
                Properties serverProps = current.getProperties();
                Properties propertyNames = null;
                if ("saw".equals(type))
                {
                    propertyNames = sawProperties;
                }
                else if ("css".equals(type))
                {
                    propertyNames = cssProperties;
                    // optionally switch the security model to CSS
                    boolean useCssUponReg = "on".equals(req.getParameter(
                      CSS_CHECKBOX_INPUT));

                    // The flag is written on every css save. It is "true" only when the checkbox
                    // parameter is "on", the value a checked box submits by default; an unchecked
                    // box sends nothing, so the flag becomes "false". SECURITY_MODEL is switched
                    // to HYPERION_CSS only when the box is checked, and is not switched back here.
                    serverProps.setProperty("HYPERION_WS_USE_CSS_SECURITY",
                      (useCssUponReg ? "true" :
                       "false"));
                    if (useCssUponReg)
                      serverProps.setProperty
                        ("SECURITY_MODEL",
                        "HYPERION_CSS");

                }
                else if ("smtsp".equals(type))
                {
                    propertyNames = smtspProperties;
                }
                else
                {
                    propertyNames = discoProperties;
                }

                // Properties gives no key order. That is harmless because each field is read and
                // written independently of the others.
                Enumeration e = propertyNames.keys();

                while (e.hasMoreElements())
                {
                    String fieldName = (String)e.nextElement();
                    String value = null;
                    // Only the password field honours the mask. If the posted value is "******",
                    // the value already stored under this type's key is kept, so re-saving a
                    // prefilled form does not replace the password with asterisks.
                    if (PASSWORD_INPUT.equals(fieldName))
                    {
                        if ("******".equals(req.getParameter(fieldName)))
                        {
                            value = serverProps.getProperty(
                              propertyNames.getProperty(
                                fieldName));
                        }
                        else
                        {
                            value = req.getParameter(fieldName);
                        }
                    }
                    else
                    {
                        value = req.getParameter(fieldName);
                    }

                    // Non-empty values are stored and null or empty ones delete the key. Example:
                    // for type saw with TimeoutField left blank, SAW_SESSION_TIMEOUT is removed
                    // from the config rather than saved as an empty string.
                    if ((value != null) && (value.length() > 0))
                    {
                        serverProps.setProperty(
                            propertyNames.getProperty(fieldName),
                            value);
                    }
                    else
                    {
                        serverProps.remove(
                            propertyNames.getProperty(fieldName));
                    }
                }

                // write the properties to the configuration file
                ByteArrayOutputStream propOS = new ByteArrayOutputStream();

                // The current config object is serialised into a byte buffer first. The provider
                // then receives the complete buffer as a single input stream for the config file.
                ConfigHelper.writeProperties(current,propOS);
                propOS.close();

                ByteArrayInputStream is = new
                  ByteArrayInputStream(propOS.toByteArray());

                GlobalContext.getConfigProvider().writeResource(
                    "/Configuration/xmlp-server-config.xml",
                    is);
                is.close();

                // The redirected page reads these session attributes. The catch below sets only
                // the message text, not the confirmation type.
                HttpSession session = req.getSession();
                session.setAttribute("_xdo_admin_message",
                    NLSUtils.getString(req, "SERVER_CONFIG_SAVE_CONFIRM",
                        "Settings saved successfully.  Any changes will not take effect until the application is restarted."));
                session.setAttribute("_xdo_admin_message_type",
                    "confirmation");
            }
            finally
            {
                lock.release();
            }
        }
        catch (Exception e)
        {
            HttpSession session = req.getSession();
            // An AdminException supplies a message localised for the request; any other exception
            // contributes its raw message.
            if (e instanceof AdminException)
            {
                session.setAttribute("_xdo_admin_message", ((AdminException)e)
                  .getMessage(req));
            }
            else
            {
                session.setAttribute("_xdo_admin_message", e.getMessage());
            }
        }

        // Runs on both success and failure, so the browser always ends on a GET of the page. On
        // successful registration, register uses this redirect as its own final response.
        res.sendRedirect(req.getContextPath()
            + "/servlet/adm/integration/updatews?type=" + type);
    }


    /**
     * Remove the CSSRepository related element from configuration file.
     *
     * @param   req     Servlet request object
     * @param   res     Servlet response object
     *
     * @throws  ServletException, IOException
     */
    private void hadleRemoveCSSElements( HttpServletRequest req,
      HttpServletResponse res )
            throws ServletException, IOException, CreateException,
            ResourceNotFoundException, CSSException
    {

        // Only used to build the closing redirect; on the deregister form it is css.
        String type = req.getParameter(TYPE);

        try
        {
            ConfigProvider config = GlobalContext.getConfigProvider();
            FileLock lock =
              config.getLock("/Configuration/xmlp-server-config.xml");
            // Same lock handling as handleSubmit: a null lock becomes a session message through
            // the outer catch, and release is skipped.
            if (lock == null)
            {
                throw new ResourceNotFoundException(
                    "Could not write to configuration file");
            }
            try
            {
                // get the current server config object
                ServerConfig current = AdminUtils.getCurrentServerConfig();
                Properties serverProps = current.getProperties();

                //change security model back to XDO
                serverProps.setProperty("SECURITY_MODEL","XDO");
                // Removing the flag together with the loop below clears every css key, including
                // the home location and both URL entries. renderBody therefore shows the Register
                // button again after this runs.
                serverProps.remove("HYPERION_WS_USE_CSS_SECURITY");
                Properties propertyNames = null;

                // Always the css map, whatever type was posted. Only its values, the config keys,
                // are used, and each one is removed.
                propertyNames = cssProperties;

                Enumeration e = propertyNames.keys();

                while (e.hasMoreElements())
                {
                    String fieldName = (String)e.nextElement();

                    serverProps.remove(
                        propertyNames.getProperty(fieldName));
                }

                // write the properties to the configuration file
                ByteArrayOutputStream propOS = new ByteArrayOutputStream();

                // Same buffered write as handleSubmit: the current config is serialised into
                // memory and then handed to the provider as one stream.
                ConfigHelper.writeProperties(current,propOS);
                propOS.close();

                ByteArrayInputStream is = new
                  ByteArrayInputStream(propOS.toByteArray());

                GlobalContext.getConfigProvider().writeResource(
                    "/Configuration/xmlp-server-config.xml",
                    is);
                is.close()
                ;

                HttpSession session = req.getSession();
                session.setAttribute("_xdo_admin_message",
                    NLSUtils.getString(req, "SERVER_CONFIG_REMOVED_CONFIRM",
                        "Settings removed successfully.  Any changes will not take effect until the application is restarted."));
                session.setAttribute("_xdo_admin_message_type",
                    "confirmation");


            }
            finally
            {
                // Released on every outcome after a lock was obtained, including write failures.
                lock.release();
            }
        }
        catch (Exception e)
        {
          HttpSession session = req.getSession();
            if (e instanceof AdminException)
              {
                session.setAttribute("_xdo_admin_message", ((AdminException)e)
                .getMessage(req));
            }
            else
            {
                session.setAttribute("_xdo_admin_message", e.getMessage());
            }
        }

        // Redirects on success and failure alike, and this redirect becomes deRegister's final
        // response.
        res.sendRedirect(req.getContextPath()
            + "/servlet/adm/integration/updatews?type=" + type);
    }



    /**
     * Sets up the rendering context with the request's locale, prepares a UTF-8 response and emits
     * the shared stylesheet. It then renders the body and completes the response; renderBody runs
     * between prepareResponse and finishResponse.
     */
    protected void render( HttpServletRequest req, HttpServletResponse res )
        throws IOException,CreateException
    {
        ServletRenderingContext context =
            new ServletRenderingContext(req, res, getServletConfig());

        context.setLocaleContext(
            new LocaleContext(NLSUtils.getCurrentLocale(req)));
        context.prepareResponse("UTF-8",true);
        StyleSheetBean.sharedInstance().render(context);

        renderBody(req, context);

        context.finishResponse();
    }

    /**
     * Builds the form for the selected type. Field values come from the current config through the
     * same map handleSubmit saves with, so each input's name matches its stored key, and passwords
     * are shown masked. The css view fills three section headers and leaves labeledField empty,
     * while the other views fill labeledField only. IntegrationUtil renders the finished form with
     * a breadcrumb.
     */
    protected void renderBody( HttpServletRequest req, ServletRenderingContext ctx )
        throws IOException,CreateException
    {
        Properties serverProps =
          AdminUtils.getCurrentServerConfig().getProperties();

        String type = req.getParameter(TYPE);
        Properties propertyNames = null;
        // Same fallback as handleSubmit: a null or unknown type uses the disco map.
        if ("saw".equals(type))
        {
            propertyNames = sawProperties;
        }
        else if ("css".equals(type))
        {
            propertyNames = cssProperties;
        }
        else if ("smtsp".equals(type))
        {
            propertyNames = smtspProperties;
        }
        else
        {
            propertyNames = discoProperties;
        }

        // ----- Apply button and cancel link
        ButtonBean cancel = new ButtonBean();
        cancel.setDestination(req.getContextPath() + "/servlet/admin");
        cancel.setText(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
        cancel.setShortDesc(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
        SpacerBean buttonSpace = new SpacerBean();
        buttonSpace.setWidth(5);
        // apply gets its name and label further below. It becomes Register for css without a
        // stored registration, Apply for other types, and is left off the page when css is already
        // registered.
        SubmitButtonBean apply = new SubmitButtonBean();
        apply.setFormName("updateForm");
        apply.setValue("Y");
        CellFormatBean buttonsCell = new CellFormatBean();
        buttonsCell.setVAlign("top");
        buttonsCell.setHAlign("end");
        buttonsCell.addIndexedChild(cancel);
        buttonsCell.addIndexedChild(buttonSpace);
        // For css, a stored URL or SSL URL means registration exists, so only Deregister is
        // offered. Example: HYPERION_WS_BIP_URL unset and HYPERION_WS_BIP_SSL_URL unset gives the
        // Register button instead.
        if ("css".equals(type))
        {
          String cssUrlInput = serverProps
                      .getProperty(propertyNames.getProperty(URL_INPUT));
          String cssSSLUrlInput = serverProps
                      .getProperty(propertyNames.getProperty(SSL_URL_INPUT));
          if (cssUrlInput!=null && !"".equals(cssUrlInput)
            ||
            (cssSSLUrlInput!=null && !"".equals(cssSSLUrlInput))
            )
          {

               SpacerBean deregisterButtonSpace = new SpacerBean();
              deregisterButtonSpace.setWidth(5);
              SubmitButtonBean deRegister = new SubmitButtonBean();
              deRegister.setFormName("updateForm");
              deRegister.setName(DEREGISTER_BUTTON);
              deRegister.setValue("Y");
              deRegister.setText(NLSUtils.getString(req,
                "DEREGISTER_BUTTON", "Deregister"));
              buttonsCell.addIndexedChild(deRegister);

              buttonsCell.addIndexedChild(deregisterButtonSpace);
          }
          else
          {
            // Named REGISTER_BUTTON, so doPost routes the click to register rather than
            // handleSubmit.
            apply.setName(REGISTER_BUTTON);
            apply.setText(NLSUtils.getString(req, "REGISTER_BUTTON",
            "Register"));
            apply.setShortDesc(NLSUtils.getString(req, "REGISTER_BUTTON",
                "Register"));
                buttonsCell.addIndexedChild(apply);
          }

        }
        else
        {
          // Non-css types post APPLY_BUTTON, which doPost routes to handleSubmit.
          apply.setName(APPLY_BUTTON);
          apply.setText(NLSUtils.getString(req, "APPLY_BUTTON", "Apply"));
          apply.setShortDesc(NLSUtils.getString(req, "APPLY_BUTTON", "Apply"));
          buttonsCell.addIndexedChild(apply);
        }
        RowLayoutBean buttonRowLayout = new RowLayoutBean();
        buttonRowLayout.setWidth("100%");
        buttonRowLayout.addIndexedChild(buttonsCell);

        // Holds the fields of non-css types. For css it stays empty, because those fields go into
        // the three headers.
        LabeledFieldLayoutBean labeledField = new LabeledFieldLayoutBean();
        labeledField.setWidth("80%");

        // ------header

        HeaderBean WSDBHeader = new HeaderBean();
        HeaderBean WSHeader = new HeaderBean();
        HeaderBean SSHeader = new HeaderBean();
        if ("css".equals(type))

        {
            // Source of the read-only database fields below. loadWSDBproperties redirects back
            // here after changing the home location, so these values are read again on that
            // render.
            Properties props =  HyperionWSRegistry.getRegistrationProperties();
            WSDBHeader.setText(
                        NLSUtils.getString(req, "WS_REGISTRATION_DB_HEADER",
                                          "Database Connection for Oracle EPM System Workspace"));

            TipBean defaultValueTip = new TipBean();
            FormattedTextBean defaultValueTipText = new FormattedTextBean
                                         (NLSUtils.getString (req, "WS_REGISTRATION_DB_DEFAULT_TIP","Enter valid Hyperion Home Location and click Load Properties button to automatically populate Database connection fields."));
            defaultValueTip.addIndexedChild( defaultValueTipText);
            WSDBHeader.addIndexedChild(defaultValueTip);


            TipBean jvmTip = new TipBean();
            FormattedTextBean jvmTipText = new FormattedTextBean
                                         (NLSUtils.getString (req, "WS_REGISTRATION_DB_JVM_TIP","Database connection field values are derived from reg.properties file under $HYPERION_HOME/common/config/9.5.0.0/"));
            jvmTip.addIndexedChild( jvmTipText);
            SpacerBean vertTipSpacer = new SpacerBean();
            vertTipSpacer.setHeight(20);
            WSDBHeader.addIndexedChild(jvmTip);
            WSDBHeader.addIndexedChild(vertTipSpacer);

            LabeledFieldLayoutBean hssDBLabeledField = new LabeledFieldLayoutBean();
            hssDBLabeledField.setWidth("80%");
             MessageTextInputBean hyperionHome = new MessageTextInputBean();
            hyperionHome.setPrompt(
                            NLSUtils.getString(req, "WS_HYPERION_HONE_STRING",
                                                            "Hyperion Home Location"));
            hyperionHome.setColumns(40);
            hyperionHome.setName(HYPERION_HOME_INPUT);
            // Empty default, so the field shows blank when neither the JVM property nor the config
            // has a value.
            String hyperionHomeLoc = "";
            // The JVM property takes precedence over the stored config value. When only the config
            // has a value, it is copied into the JVM property, so later renders in this JVM take
            // the first branch.
            if (System.getProperty(HYPERION_HOME_JVM) !=null )
                hyperionHomeLoc = System.getProperty(HYPERION_HOME_JVM);
            else
            if (serverProps.getProperty(propertyNames.getProperty(HYPERION_HOME_INPUT)) !=null)
            {
                hyperionHomeLoc =  serverProps.getProperty
                              (propertyNames.getProperty( HYPERION_HOME_INPUT));
                System.setProperty(HYPERION_HOME_JVM, hyperionHomeLoc);

            }
            hyperionHome.setText(hyperionHomeLoc);
            hyperionHome.setRequired("yes");
            hssDBLabeledField.addIndexedChild(hyperionHome);

            // add button to re-initialize the content of properties on reg db

            SpacerBean hyperionHomeButtonSpace = new SpacerBean();
            hyperionHomeButtonSpace.setWidth(5);
            hssDBLabeledField.addIndexedChild(hyperionHomeButtonSpace);
            SubmitButtonBean reloadHyperionProps =  new SubmitButtonBean();
            reloadHyperionProps.setFormName("updateForm");
            reloadHyperionProps.setName(LOAD_PROPS_BUTTON);
            reloadHyperionProps.setValue("Y");
            reloadHyperionProps.setText(NLSUtils.getString(req,
                  "LOAD_PROPS_BUTTON", "Load Properties"));
                        // Unvalidated, so clicking Load Properties submits the form without the
                        // required-field checks on the other inputs.
                        reloadHyperionProps.setUnvalidated(true);
            hssDBLabeledField.addIndexedChild(reloadHyperionProps);


            MessageTextInputBean jdbcURL = new MessageTextInputBean();
            jdbcURL.setPrompt(
                            NLSUtils.getString(req, "WS_CONNECTION_STRING",
                                                            "JDBC Connection String"));
            jdbcURL.setColumns(60);
            jdbcURL.setRows(3);
            jdbcURL.setName(JDBC_CONNECTION_INPUT);
            // Read-only; the value comes only from the registration properties and cannot be
            // edited on this page.
            jdbcURL.setText(props.getProperty("jdbc.url"));
            jdbcURL.setRequired("yes");
            jdbcURL.setReadOnly(true);
            hssDBLabeledField.addIndexedChild(jdbcURL);
            MessageTextInputBean dbUserName = new MessageTextInputBean();
            dbUserName.setPrompt(
                            NLSUtils.getString(req, "DB_USER_NAME",
                                                            "Database Username"));
            dbUserName.setColumns(40);
            dbUserName.setName(DB_USERNAME_INPUT);
            dbUserName.setText(props.getProperty("username"));
            dbUserName.setRequired("yes");
            dbUserName.setReadOnly(true);
            hssDBLabeledField.addIndexedChild(dbUserName);
            MessageTextInputBean jdbcDriver = new MessageTextInputBean();
            jdbcDriver.setPrompt(
                            NLSUtils.getString(req, "DATABASE_DRIVER_CLASS",
                                                            "Database Driver Class"));
            jdbcDriver.setColumns(60);
            jdbcDriver.setName(JDBC_DRIVER_INPUT);
            jdbcDriver.setText(props.getProperty("jdbc.driver"));
            jdbcDriver.setRequired("yes");
            jdbcDriver.setReadOnly(true);
            hssDBLabeledField.addIndexedChild(jdbcDriver);

            WSDBHeader.addIndexedChild(hssDBLabeledField);

            // ----- Add Workspace registration URL/Port
            WSHeader.setText(
                        NLSUtils.getString(req, "WS_REGISTRATION_HEADER",
                                          "Oracle EPM System Workspace Registration"));
            TipBean wsTip = new TipBean();
            FormattedTextBean wsTipText = new FormattedTextBean
                                         (NLSUtils.getString (req, "WS_REGISTRATION_TIP","If you run BI Publisher in both NON-SSL and SSL environment,Please enter both SSL and NON-SSL Port and URL"));
            wsTip.addIndexedChild( wsTipText);
            WSHeader.addIndexedChild(wsTip);
            SpacerBean WSvertTipSpacer = new SpacerBean();
            WSvertTipSpacer.setHeight(20);
            WSHeader.addIndexedChild(WSvertTipSpacer);

            LabeledFieldLayoutBean hssLabeledField = new LabeledFieldLayoutBean();
            hssLabeledField.setWidth("80%");

            // automatically figure out the host/port/protocol from the current instance
            String bipHost = req.getServerName();
            String appPath = req.getContextPath();
            String currentProtocol = req.getScheme();
            String currentPort = (new Integer(req.getServerPort())).toString();
            if (currentProtocol.toUpperCase().indexOf("HTTPS")>-1)
              currentProtocol ="https";
            else
              currentProtocol = "http";
            MessageTextInputBean port = new MessageTextInputBean();
            port.setPrompt(NLSUtils.getString(req, "BIP_PORT",
              "BI Publisher Port"));
            port.setColumns(40);
            port.setName(PORT_INPUT);
            // A stored port takes precedence. Otherwise the detected port fills this field only
            // when the page was reached over http, and the SSL port field below only over https.
            // Example: reached over http on 8080 with nothing stored, Port shows 8080 and SSL Port
            // stays blank.
            if ( serverProps
                       .getProperty(propertyNames.getProperty(PORT_INPUT)) !=null)
              port.setText(serverProps
                          .getProperty(propertyNames.getProperty(PORT_INPUT)));
            else
            if (currentProtocol.equals("http"))
              port.setText(currentPort);
            AdminUtils.addExampleTip(req, port, "8080");
            hssLabeledField.addIndexedChild(port);

            MessageTextInputBean sslPort = new MessageTextInputBean();
            sslPort.setPrompt(NLSUtils.getString(req, "BIP_SSL_PORT",
              "BI Publisher SSL Port"));
            sslPort.setColumns(40);
            sslPort.setName(SSL_PORT_INPUT);
            if ( serverProps
                       .getProperty(propertyNames.getProperty(SSL_PORT_INPUT)) !=null)
              sslPort.setText(serverProps
                          .getProperty(propertyNames.getProperty(SSL_PORT_INPUT)));
            else
            if (currentProtocol.equals("https"))
              sslPort.setText(currentPort);
            AdminUtils.addExampleTip(req, sslPort, "80");
            hssLabeledField.addIndexedChild(sslPort);

            MessageTextInputBean url = new MessageTextInputBean();
            url.setPrompt(NLSUtils.getString(req, "BIP_URL",
              "BI Publisher URL"));
            url.setColumns(60);
            url.setName(URL_INPUT);
            if ( serverProps
                       .getProperty(propertyNames.getProperty(URL_INPUT)) !=null)
              url.setText(serverProps
                          .getProperty(propertyNames.getProperty(URL_INPUT)));
            else
            if (currentProtocol.equals("http"))
              url.setText(currentProtocol+"://"+bipHost+":"+currentPort+appPath);
            AdminUtils.addExampleTip(req, url,
            "http://example.sample.com:8080/xmlpserver");
            hssLabeledField.addIndexedChild(url);

            MessageTextInputBean sslURL = new MessageTextInputBean();
            sslURL.setPrompt(NLSUtils.getString(req, "BIP_SSL_URL",
              "BI Publisher SSL URL"));
            sslURL.setColumns(60);
            sslURL.setName(SSL_URL_INPUT);
            if ( serverProps
                       .getProperty(propertyNames.getProperty(SSL_URL_INPUT)) !=null)
              sslURL.setText(serverProps
                          .getProperty(propertyNames.getProperty(SSL_URL_INPUT)));
            else
            if (currentProtocol.equals("https"))
              sslURL.setText(currentProtocol+"://"+bipHost+":"+currentPort+appPath);
            hssLabeledField.addIndexedChild(sslURL);
            AdminUtils.addExampleTip(req, sslURL,
            "https://example-ssl.sample.com:80/xmlpserver");

            // Four fixed server-type options. The stored value selects one, and the chosen value
            // is saved back verbatim under HYPERION_WS_BIP_SERVER_TYPE.
            MessageChoiceBean appServerType = new MessageChoiceBean();
            appServerType.setPrompt(NLSUtils.getString(req,
              "BIP_APP_SERVER_TYPE",
              "BI Publisher Application Server Type"));
            appServerType.setName(BIP_APP_SERVER_TYPE_INPUT);
            OptionBean oracle1 = new OptionBean();
            oracle1.setValue("Oracle 10g");
            oracle1.setText("Oracle Application Server 10g");
            OptionBean webSphere = new OptionBean();
            webSphere.setValue("WebSphere 6");
            webSphere.setText("IBM WebSphere Application Server V6.x");
            OptionBean webLogic = new OptionBean();
            webLogic.setValue("WebLogic 9");
            webLogic.setText("BEA WebLogic Server 9.2");
            OptionBean tomcat = new OptionBean();
            tomcat.setValue("Tomcat 5");
            tomcat.setText("Apache Tomcat 5.5x");

            appServerType.addOption(oracle1);
            appServerType.addOption(webSphere);
            appServerType.addOption(webLogic);
            appServerType.addOption(tomcat);

            appServerType.setSelectedValue(
                serverProps
                  .getProperty(propertyNames.getProperty(BIP_APP_SERVER_TYPE_INPUT)));
            hssLabeledField.addIndexedChild(appServerType);
          WSHeader.addIndexedChild(hssLabeledField);
          // ---- add HSS
          SSHeader.setText(NLSUtils.getString(req, "SS_REGISTRATION_HEADER",
          "Hyperion Shared Services Registration"));


            LabeledFieldLayoutBean ssLabeledField = new LabeledFieldLayoutBean();
            ssLabeledField.setWidth("80%");


            TipBean securityModelTip = new TipBean();
            FormattedTextBean securityModelTipText = new FormattedTextBean
                                         (NLSUtils.getString (req, "WS_REGISTRATION_SC_TIP","To use Oracle EPM System Common Security Services, Please check \"Use Oracle EPM System CSS Security Model upon registration \" checkbox or change Security Model to \"Oracle EPM System CSS\" after registering with Hyperion Shared Services manually."));
            securityModelTip.addIndexedChild( securityModelTipText);
            SSHeader.addIndexedChild(securityModelTip);
            SpacerBean vertHssTipSpacer = new SpacerBean();
            vertHssTipSpacer.setHeight(20);
            SSHeader.addIndexedChild(vertHssTipSpacer);



            // Required HSS host. It is posted to register and deRegister and saved under
            // CSS_SERVER.
            MessageTextInputBean hssServer = new MessageTextInputBean();
            hssServer.setPrompt(NLSUtils.getString(req, "HSS_SERVER",
              "HSS Server"));
            hssServer.setColumns(60);
            hssServer.setName(HSS_HOST_INPUT);
            hssServer.setText(serverProps
                         .getProperty(propertyNames.getProperty(HSS_HOST_INPUT)));
            hssServer.setRequired("yes");
            AdminUtils.addExampleTip(req, hssServer, "example.sample.com");
            ssLabeledField.addIndexedChild(hssServer);

            MessageTextInputBean hssPort = new MessageTextInputBean();
            hssPort.setPrompt(NLSUtils.getString(req, "HSS_PORT",
              "HSS Port"));
            hssPort.setColumns(40);
            hssPort.setName(HSS_PORT_INPUT);
            hssPort.setText(serverProps
                       .getProperty(propertyNames.getProperty(HSS_PORT_INPUT)));
            hssPort.setRequired("yes");
            AdminUtils.addExampleTip(req, hssPort, "28080");
            ssLabeledField.addIndexedChild(hssPort);

            MessageTextInputBean userName = new MessageTextInputBean();
            userName.setPrompt(NLSUtils.getString(req,
              "HSS_ADMIN_USER_NAME",
              "HSS Administrator Username"));
            userName.setColumns(40);
            userName.setName(USERNAME_INPUT);
            userName.setText(serverProps
                        .getProperty(propertyNames.getProperty(USERNAME_INPUT)));
            userName.setRequired("yes");
            ssLabeledField.addIndexedChild(userName);

            MessageTextInputBean password = new MessageTextInputBean();
            password.setPrompt(NLSUtils.getString(req,
              "HSS_ADMIN_PASSWORD",
              "HSS Administrator Password"));
            password.setColumns(40);
            password.setName(PASSWORD_INPUT);
            password.setSecret(true);
            // maskPassword turns any stored password into "******", which handleSubmit, register
            // and deRegister treat as unchanged. An unset password shows as empty.
            password.setText(maskPassword(serverProps
                        .getProperty(
                            propertyNames.getProperty(PASSWORD_INPUT))));
            password.setRequired("yes");
            ssLabeledField.addIndexedChild(password);


            // check box for using the CSS security model
            MessageCheckBoxBean useCss = new MessageCheckBoxBean();
            useCss.setPrompt(NLSUtils.getString(req, "HSS_USE_CSS_UPON_REGISTRY", "Use Oracle EPM System CSS Security Model upon registration"));
            useCss.setName(CSS_CHECKBOX_INPUT);
            // The checkbox state reflects the saved flag, which handleSubmit writes on every css
            // save.
            String useCssSecurityValue = serverProps.getProperty("HYPERION_WS_USE_CSS_SECURITY");
            boolean useCssSecurity = "true".equals(useCssSecurityValue);
            useCss.setChecked(useCssSecurity);
            ssLabeledField.addIndexedChild(useCss);
            SSHeader.addIndexedChild(ssLabeledField);


        }
        else if ("smtsp".equals(type))
        {
            // smtsp fields are optional, so saving them empty removes them from the config.
            MessageTextInputBean server = new MessageTextInputBean();
            server.setPrompt(NLSUtils.getString(req, "SERVER", "Server"));
            server.setColumns(60);
            server.setName(SERVER_INPUT);
            server.setText(serverProps
                           .getProperty(propertyNames.getProperty(
                               SERVER_INPUT)));
            server.setRequired("no");
            AdminUtils.addExampleTip(req, server, "example.sample.com");
            labeledField.addIndexedChild(server);

            MessageTextInputBean port = new MessageTextInputBean();
            port.setPrompt(NLSUtils.getString(req, "PORT", "Port"));
            port.setColumns(40);
            port.setName(PORT_INPUT);
            port.setText(serverProps
                           .getProperty(propertyNames.getProperty(
                               PORT_INPUT)));
            port.setRequired("no");
            AdminUtils.addExampleTip(req, port, "8000");
            labeledField.addIndexedChild(port);
        }
        else
        {
            // Used for saw, disco and any other type. Version and timeout appear only for saw;
            // fetch size, a required password and a default suffix only for disco or saw as
            // checked below.
            OptionBean http = new OptionBean();
            http.setValue("http");
            http.setText("http");

            OptionBean https = new OptionBean();
            https.setValue("https");
            https.setText("https");

            MessageChoiceBean protocol = new MessageChoiceBean();
            protocol.addOption(http);
            protocol.addOption(https);

            protocol.setName(PROTOCOL_INPUT);
            protocol.setPrompt(NLSUtils.getString(req, "SERVER_PROTOCOL",
              "Server Protocol"));
            // With no stored protocol, nothing is explicitly selected and the choice shows its
            // default option.
            protocol.setSelectedValue(
                serverProps
                  .getProperty(propertyNames.getProperty(PROTOCOL_INPUT)));
            labeledField.addIndexedChild(protocol);

            // Version choice only for saw. Its value is saved under SAW_VERSION through the saw
            // map.
            if ("saw".equals(type))
            {
                OptionBean v3 = new OptionBean();
                v3.setValue("v3");
                v3.setText("v3");
                OptionBean v4 = new OptionBean();
                v4.setValue("v4");
                v4.setText("v4");
                MessageChoiceBean version = new MessageChoiceBean();
                version.addOption(v3);
                version.addOption(v4);

                version.setName(VERSION_INPUT);
                version.setPrompt(NLSUtils.getString(req, "SERVER_VERSION",
                  "Server Version"));
                version.setSelectedValue(serverProps
                                         .getProperty(propertyNames
                                         .getProperty(VERSION_INPUT)));
                labeledField.addIndexedChild(version);

            }

            MessageTextInputBean server = new MessageTextInputBean();
            server.setPrompt(NLSUtils.getString(req, "SERVER", "Server"));
            server.setColumns(60);
            server.setName(SERVER_INPUT);
            server.setText(serverProps
                           .getProperty(propertyNames.getProperty(
                               SERVER_INPUT)));
            server.setRequired("yes");

            labeledField.addIndexedChild(server);

            MessageTextInputBean port = new MessageTextInputBean();
            port.setPrompt(NLSUtils.getString(req, "PORT", "Port"));
            port.setColumns(40);
            port.setName(PORT_INPUT);
            port.setText(serverProps
                           .getProperty(propertyNames.getProperty(
                               PORT_INPUT)));
            port.setRequired("yes");
            labeledField.addIndexedChild(port);

            MessageTextInputBean userName = new MessageTextInputBean();
            userName.setPrompt(NLSUtils.getString(req,
              "ADMIN_USER_NAME",
              "Administrator Username"));
            userName.setColumns(40);
            userName.setName(USERNAME_INPUT);
            userName.setText(serverProps
                           .getProperty(propertyNames.getProperty(
                               USERNAME_INPUT)));
            userName.setRequired("yes");
            labeledField.addIndexedChild(userName);

            MessageTextInputBean password = new MessageTextInputBean();
            password.setPrompt(NLSUtils.getString(req,
              "ADMIN_PASSWORD",
              "Administrator Password"));
            password.setColumns(40);
            password.setName(PASSWORD_INPUT);
            password.setSecret(true);
            password.setText(maskPassword(serverProps
                           .getProperty(propertyNames.getProperty(
                               PASSWORD_INPUT))));
            // The password is required only for disco. For saw it may be left blank, which removes
            // the stored key on save.
            if ("disco".equals(type))
            {
                password.setRequired("yes");
            }
            labeledField.addIndexedChild(password);

            MessageTextInputBean urlSuffix = new MessageTextInputBean();
            urlSuffix.setPrompt(NLSUtils.getString(req, "URL_SUFFIX",
              "URL Suffix"));
            urlSuffix.setColumns(40);
            urlSuffix.setName(URL_SUFFIX_INPUT);
            urlSuffix.setText(serverProps
                           .getProperty(propertyNames.getProperty(
                               URL_SUFFIX_INPUT)));

            // The default-suffix tip is set only for saw and disco; any other type passes null.
            String defaultSuffix = null;
            if ("saw".equals(type))
            {
                defaultSuffix = "analytics/saw.dll";
            }
            else if ("disco".equals(type))
            {
                defaultSuffix = "discoverer/wsi";
            }
            AdminUtils.addDefaultTip(req,urlSuffix,defaultSuffix);
            labeledField.addIndexedChild(urlSuffix);

            if ("saw".equals(type))
            {
                MessageTextInputBean timeout = new MessageTextInputBean();
                timeout.setPrompt(NLSUtils.getString(req,
                    "SAW_SESSION_TIMEOUT",
                    "Session Timeout (Minutes)"));
                timeout.setColumns(5);
                timeout.setName(TIMEOUT_INPUT);
                timeout.setText(serverProps
                               .getProperty(propertyNames.getProperty(
                                   TIMEOUT_INPUT)));
                labeledField.addIndexedChild(timeout);

            }
            else if ("disco".equals(type))
            {

                MessageTextInputBean fetchSize =
                    new MessageTextInputBean();
                fetchSize.setPrompt(NLSUtils.getString(req,
                  "DISCO_WEB_SERVICE_FETCH_SIZE",
                  "Fetch Size"));
                fetchSize.setColumns(10);
                fetchSize.setName(FETCH_SIZE_INPUT);
                fetchSize.setText(serverProps
                                  .getProperty(propertyNames
                                  .getProperty(FETCH_SIZE_INPUT)));
                AdminUtils.addDefaultTip(req, fetchSize, "250");
                labeledField.addIndexedChild(fetchSize);
            }
        }

        // Hidden type value posts back with the form, so handleSubmit, register and the redirects
        // see the same type the page was rendered for.
        FormValueBean typeBean = new FormValueBean("type", type);

        FormBean form = new FormBean();
        form.setName("updateForm");
        form.setID("updateForm");
        form.setMethod("POST");

        // Order on the page: restart tip, button row, the css headers for css only, the field
        // layout, then the hidden type value.
        form.addIndexedChild(AdminUtils.getRequireRestartTip(req));
        form.addIndexedChild(buttonRowLayout);
        if ("css".equals(type))

        {
            form.addIndexedChild(WSDBHeader);
            form.addIndexedChild(WSHeader);
            form.addIndexedChild(SSHeader);
        }
        form.addIndexedChild(labeledField);
        form.addIndexedChild(typeBean);

        // The breadcrumb list holds a single entry: an array containing the page title that
        // IntegrationUtil derives from the type.
        String pageTitle = IntegrationUtil.getTabName(req, type);
        Vector breadcrumbs = new Vector();
        String[] currentPageBC = {pageTitle};
        breadcrumbs.addElement(currentPageBC);
        IntegrationUtil.renderBody(req, ctx, form, type, breadcrumbs);
    }

    /**
     * Any non-empty value becomes six asterisks regardless of its length, so the real length is
     * not shown; null and empty pass through unchanged. Example: "secret1" gives "******", and
     * handlers then read that exact string back as "keep the stored value".
     */
    private static String maskPassword(String value)
    {
        if (value != null && value.length() > 0)
        {
            return "******";
        }
        return value;
    }

}
