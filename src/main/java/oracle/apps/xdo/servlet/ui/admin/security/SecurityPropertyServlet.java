/*
 * Serves the administrator's security configuration page. GET and POST both pass an access check,
 * then either save the posted form or render the page. handleSubmit checks the superuser, guest
 * folder, single sign-off and security-model inputs and puts them into the server properties. It
 * then writes the configuration file while holding a lock, stores a result message in the session
 * and redirects back. renderBody builds the whole bean tree on every call: a partial-page request
 * only toggles disabled fields or div visibility, while a full request fills the fields from
 * stored properties. Stored passwords reach the browser only as the mask "******", which
 * handleSubmit reads as "keep the stored value".
 */
package oracle.apps.xdo.servlet.ui.admin.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.security.SHA1;
import oracle.apps.xdo.servlet.ConfigHelper;
import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.ServerConfig;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.admin.AdminException;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.cabo.servlet.ui.partial.PartialPageEventUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.action.FirePartialAction;
import oracle.cabo.ui.beans.FormattedTextBean;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.OptionBean;
import oracle.cabo.ui.beans.form.SubmitButtonBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.FlowLayoutBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.LabeledFieldLayoutBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.message.MessageCheckBoxBean;
import oracle.cabo.ui.beans.message.MessageChoiceBean;
import oracle.cabo.ui.beans.message.MessageTextInputBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.html.HTMLWebBean;
import oracle.cabo.ui.partial.PartialPageContext;
import oracle.cabo.ui.partial.PartialPageUtils;

/**
 * Every field is a static constant and the servlet keeps no instance state, so concurrent requests
 * share only these tables and whatever GlobalContext returns.
 */
public class SecurityPropertyServlet extends HttpServlet
{
  /**
   * Name of the submit button. Its value "Y" is what doPost tests to choose saving over rendering,
   * so this constant ties together the button's setName, its setValue and the parameter read in
   * doPost.
   */
  private static final String APPLY_BUTTON = "ApplyButton";
  /**
   * Each input name below is also used as the element ID, because renderBody sets every input's ID
   * to its name and registers partial targets by these same strings.
   */
  private static final String GUEST_FOLDER_INPUT = "GUEST_FOLDER_NAME";
  private static final String SINGLE_SIGN_OFF_INPUT = "SINGLE_SIGN_OFF_URL";
  private static final String SUPERUSER_USERNAME_INPUT = "SUPERUSER_USERNAME_INPUT";
  private static final String SUPERUSER_PASSWORD_INPUT = "SUPERUSER_PASSWORD_INPUT";

  /** checkbox and choice input names*/
  private static final String SUPERUSER_CHECK_BOX = "SUPERUSER_CHECK_BOX";
  private static final String GUEST_CHECK_BOX = "GUEST_CHECK_BOX";
  private static final String SSO_CHECK_BOX = "SSO_CHECK_BOX";
  /**
   * Values posted by this choice are the model codes XDO, LDAP, FND, BI_SERVER, ORACLE_DB and
   * HYPERION_CSS. handleSubmit stores the chosen code as SECURITY_MODEL and branches on it.
   */
  private static final String SECURITY_MODEL_CHOICE = "SECURITY_MODEL_CHOICE";

  /**
   * IDs of the per-model div wrappers. Only SECURITY_MODEL_DIV is registered as a partial target,
   * and it encloses the five others, so a single refresh redraws whichever wrapper changed
   * visibility.
   */
  private static final String LDAP_DIV = "LDAPDiv";
  private static final String FND_DIV = "FNDDiv";
  private static final String BI_SERVER_DIV = "BIServerDiv";
  private static final String ORACLE_DB_DIV = "OracleDBDiv";
  private static final String CSS_DIV = "CSSDiv";
  private static final String SECURITY_MODEL_DIV = "SecurityModelDiv";

  /**
   * Event names carried by each control's FirePartialAction. renderBody compares the request's
   * "event" parameter with them to decide which fields to enable or which div to show.
   */
  private static final String SECURITY_MODEL_EVENT = "SECURITY_MODEL_EVENT";
  private static final String SUPERUSER_EVENT = "SUPERUSER_EVENT";
  private static final String GUEST_EVENT = "GUEST_EVENT";
  private static final String SSO_EVENT = "SSO_EVENT";

  /**
   * Each entry is at once a request parameter name, a form field name and a server property key,
   * which lets handleSubmit copy all LDAP settings in one loop. A key listed here without a
   * matching input in renderBody is removed on every LDAP save, because its parameter is never
   * posted.
   */
  static final String[] ldapProperties = {
    "LDAP_PROVIDER_URL",
    "LDAP_PROVIDER_ADMIN_USERNAME",
    "LDAP_PROVIDER_ADMIN_PASSWORD",
    "LDAP_PROVIDER_USER_DN",
    "LDAP_PROVIDER_FACTORY",
    "LDAP_PROVIDER_GROUP_SEARCH",
    "LDAP_PROVIDER_GROUP_SEARCH_ROOT",
    "LDAP_PROVIDER_GROUP_ATTR_NAME",
    "LDAP_PROVIDER_GROUP_ATTR_MEMBER",
    "LDAP_PROVIDER_GROUP_ATTR_DESCRIPTION",
    "LDAP_PROVIDER_GROUP_RETRIEVAL_PAGE_SIZE",
    "LDAP_PROVIDER_RDN"
  };


  public SecurityPropertyServlet()
  {
  }

  /**
   * GET goes through exactly the same access check and dispatch as POST, so the page can be opened
   * by a plain link.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    doPost( request, response );
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // check access to admin
    if (AdminUtils.checkAccess(request) == false)
    {
      // A request failing the admin access check is redirected to deny.jsp under the context path,
      // and nothing else runs.
      response.sendRedirect(request.getContextPath() + "/deny.jsp");
      return;
    }

    try {
      // Only the Apply button posts ApplyButton=Y; any other request, including a plain page load,
      // is rendered. Putting the constant first also makes a missing parameter read as "not
      // Apply".
      if ( "Y".equals( request.getParameter(APPLY_BUTTON) ) )
      {
        handleSubmit( request, response );
      }
      else
      {
        render( request, response );
      }
    } catch (CreateException ce) {
      // CreateException is not among the exceptions the servlet methods may throw, so it is
      // wrapped in a ServletException.
      throw new ServletException(ce);
    }
  }

  /**
   * Reads the posted form into the server properties, checking values as it goes. Any exception,
   * including a failed check, skips the write and lands in the outer catch, which turns its
   * message into the session message. Either way the browser is redirected back to the page, so a
   * reload does not post the form again.
   */
  private void handleSubmit(HttpServletRequest request, HttpServletResponse response)
    throws CreateException, IOException
  {
    try {
      ConfigProvider config = GlobalContext.getConfigProvider();
      // The lock covers the whole read, edit and write of the configuration file. A null lock
      // means the file cannot be written, so the save stops before anything is read or changed.
      FileLock lock = config.getLock("/Configuration/xmlp-server-config.xml");

      if (lock == null) {
        throw new ResourceNotFoundException(
              "Could not write to configuration file");
      }
      try {
        // The current configuration is fetched only after the lock is held.
        ServerConfig current = AdminUtils.getCurrentServerConfig();
        Properties serverProps = current.getProperties();

        // process superuser inputs
        boolean allowSuperuser = ("1".equals(request.getParameter(SUPERUSER_CHECK_BOX)));
        // A checkbox posts its value "1" only when ticked; an unticked box posts nothing, which
        // reads as false here. The flag is stored as the text "true" or "false", which renderBody
        // tests.
        serverProps.setProperty("ENABLE_SUPERUSER", (allowSuperuser ? "true" : "false"));

        if ( allowSuperuser )
        {
          // superuser name
          String superuserNameInput = request.getParameter(SUPERUSER_USERNAME_INPUT);
          // A missing or empty superuser name rejects the whole save with an XDOException; its
          // text becomes the session message.
          if ( superuserNameInput == null || superuserNameInput.length() == 0 )
          {
            throw new XDOException("Invalid superuser name");
          }
          serverProps.setProperty("SUPERUSER_USERNAME",superuserNameInput);

          // superuser password
          String superuserPwdInput = request.getParameter(SUPERUSER_PASSWORD_INPUT);
          if ( superuserPwdInput == null || superuserPwdInput.length() <= 0 )
          {
            throw new XDOException("Invalid superuser password.");
          }
          // The page shows "******" in place of a stored password, so receiving it back unchanged
          // means keep the stored hash. If no SUPERUSER_PASSWORD is stored, the mask cannot stand
          // for anything and the save is rejected.
          if ( "******".equals(superuserPwdInput) )
          {
            // use original password
            if (serverProps.getProperty("SUPERUSER_PASSWORD") == null )
            {
              throw new XDOException("Invalid superuser password.");
            }
          }
          else
          {
              // New password has been entered.
              String superuserPwdEnc = null;
              try
              {
                SHA1 s = new SHA1();
                // The salt is the low 16 bits of the current time in upper-case hex, padded on the
                // right with zeros to four characters. For example, 0x3A gives "3A" and then
                // "3A00", 0 gives "0000", and 0xBEEF stays "BEEF".
                String salt =
                  Long.toHexString( System.currentTimeMillis() & 0xffff ).
                  toUpperCase();
                salt += "0000".substring(0, (4-salt.length()) );
                // compute digest
                s.init();
                // The digest covers the salt between dollar signs followed by the password. The
                // same password saved at different moments therefore usually gets different salts
                // and different stored values.
                s.updateString("$"+salt+"$");
                s.updateString(superuserPwdInput); // add password to digest.
                s.finish();
                // encrypted value
                superuserPwdEnc = s.toHexString(true) + salt;
              }
              catch (Exception ex)
              {
                // failed to encrypt
                // do not set password in properties.
                Logger.log(ex, 4);
              }
              // superuserPwdEnc is the hex digest with the four salt characters appended, so the
              // salt is its last four characters. If hashing threw, the error was only logged:
              // SUPERUSER_PASSWORD keeps its previous value and the save still goes ahead.
              if ( superuserPwdEnc != null )
                serverProps.setProperty("SUPERUSER_PASSWORD",superuserPwdEnc);
          }

        }
        else
        {
          // superuser disabled: remove superuser properties
          serverProps.remove("SUPERUSER_USERNAME");
          // Disabling the superuser drops both name and password. Re-enabling it later therefore
          // needs a newly typed password, since the mask alone is rejected when none is stored.
          serverProps.remove("SUPERUSER_PASSWORD");
        }

        // process guest folder inputs
        boolean allowGuest = ("1".equals(request.getParameter(GUEST_CHECK_BOX)));

        // Stored as "true" or "false"; renderBody reads this flag case-insensitively.
        serverProps.setProperty("GUEST_FOLDER", (allowGuest ? "true" : "false"));

        if( allowGuest )
        {
          // Enabling guest access without a folder name rejects the whole save, using the message
          // looked up from NLSUtils under GUEST_FOLDER_NAME_EMPTY.
          if( (request.getParameter(GUEST_FOLDER_INPUT) == null) || ("".equals(request.getParameter(GUEST_FOLDER_INPUT))) )
          {
            throw new XDOException(NLSUtils.getString(request, "GUEST_FOLDER_NAME_EMPTY", "Please enter a value: Guest Folder Name can not be empty."));
          }

          serverProps.setProperty("GUEST_FOLDER_NAME", request.getParameter(GUEST_FOLDER_INPUT));
        }
        else
        {
          // Only the name is removed; GUEST_FOLDER set to "false" above is what renderBody checks
          // to leave the box unticked.
          serverProps.remove("GUEST_FOLDER_NAME");
        }

        // process SSO inputs
        boolean useSSO = ("1".equals(request.getParameter(SSO_CHECK_BOX)));

        // Unlike the superuser and guest options there is no separate flag here. The presence of
        // SINGLE_SIGN_OFF_URL is itself the setting, and renderBody ticks the checkbox exactly
        // when that property exists.
        if( useSSO )
        {
          if( (request.getParameter(SINGLE_SIGN_OFF_INPUT) == null) || ("".equals(request.getParameter(SINGLE_SIGN_OFF_INPUT))) )
          {
            throw new XDOException(NLSUtils.getString(request, "SINGLE_SIGN_OFF_URL_EMPTY", "Please enter a value: Single Sign Off URL can not be empty."));
          }

          serverProps.setProperty("SINGLE_SIGN_OFF_URL", request.getParameter(SINGLE_SIGN_OFF_INPUT));
        }
        else
        {
          serverProps.remove("SINGLE_SIGN_OFF_URL");
        }


        //process security model inputs

        String securityModel = request.getParameter(SECURITY_MODEL_CHOICE);
        // Properties.setProperty rejects a null value, so the choice must be present in the posted
        // form. If it is missing, the resulting exception ends the save through the outer catch
        // before anything is written.
        serverProps.setProperty("SECURITY_MODEL", securityModel);

        // LDAP properties
        if ("LDAP".equals(securityModel))
        {
          // Copies each LDAP field from the form. A non-empty value overwrites the property and an
          // empty or missing one removes it, so clearing a field on the page deletes that setting.
          for(int i=0; i < ldapProperties.length; ++ i)
          {
            String propName  = ldapProperties[i];
            String value = request.getParameter(propName);
            if ( "LDAP_PROVIDER_ADMIN_PASSWORD".equals(propName) )
            {
              // handle password special case.
              String currentPwd = serverProps.getProperty("LDAP_PROVIDER_ADMIN_PASSWORD");
              // A masked password with one already stored skips this entry, keeping the stored
              // password; a mask with none stored rejects the save. Any other value, including an
              // empty one, follows the normal set-or-remove rule below.
              if ( "******".equals(value) )
              {
                // use original password
                if (currentPwd != null )
                  continue; // OK
                else
                  throw new XDOException("Invalid LDAP admin password.");
              }
            }
            if (value != null && value.length() > 0)
            {
              serverProps.setProperty(propName,value);  // add to properties
            }
            else
            {
              serverProps.remove(propName);  // if previously set, remove it.
            }
          }
        }
        else
        {
          // remove ldap properties
          for(int i=0; i < ldapProperties.length; ++ i)
          {
            // Choosing any other model deletes every LDAP setting, so switching back to LDAP later
            // means entering them all again.
            serverProps.remove(ldapProperties[i]);
          }
        }

        // FND needs no form fields, only a DBC file uploaded beforehand, which is checked by
        // looking up the resource. XDO and HYPERION_CSS match no branch below and store nothing
        // beyond SECURITY_MODEL.
        if ( "FND".equals(securityModel) )
        {
          //ensure that DBC file is uploaded
          Resource dbcFile =
              config.getResource("/Security/fndsecurity.dbc");
          if ( dbcFile == null )
          {
            throw new AdminException("FND_SECURITY_DBC_REQUIRED",
                "Oracle E-Business Suite security model requires a DBC file to be uploaded first.", 0);
          }
        }
        else if ( "BI_SERVER".equals(securityModel) )
        {
          String bisURL = request.getParameter("BI_SERVER_SECURITY_URL");
          if ( bisURL == null || bisURL.length() <= 0 )
          {
            throw new AdminException("BI_SERVER_SECURITY_REQUIRED_FIELDS",
                "Please provide all required values for Oracle BI Server security model.", 0);
          }
          // append a trailing slash (/) when the URL has no path after host:port
          if ( bisURL.substring(bisURL.indexOf("//")+2).indexOf("/") < 0 && !bisURL.endsWith("/") )
          {
            bisURL += "/";
          }
          serverProps.setProperty("BI_SERVER_SECURITY_URL", bisURL);

            
          String bisDriver = request.getParameter("BI_SERVER_SECURITY_DRIVER");
          // if driver is not set, set a default value.
          if ( bisDriver == null || bisDriver.length() == 0 )
            bisDriver = "oracle.bi.jdbc.AnaJdbcDriver";
          // An empty driver field falls back to the same class name that renderBody shows through
          // addDefaultTip, so the two strings change together.
          serverProps.setProperty("BI_SERVER_SECURITY_DRIVER", bisDriver);

          String bisUsername = request.getParameter("BI_SERVER_SECURITY_ADMIN_USERNAME");   
          // The username is stored as posted, with no emptiness check.
          serverProps.setProperty("BI_SERVER_SECURITY_ADMIN_USERNAME", bisUsername);           

          String inputPwdValue = request.getParameter("BI_SERVER_SECURITY_ADMIN_PASSWORD");

          // Any value other than the mask replaces the stored password. Unlike the superuser and
          // LDAP cases, a masked value is accepted here even when no password is stored.
          if ( !"******".equals(inputPwdValue) )
          {
            // if input password value is not masked value ("******")
            // set property to input value.
            serverProps.setProperty("BI_SERVER_SECURITY_ADMIN_PASSWORD", inputPwdValue);
          }
        }
        else if ( "ORACLE_DB".equals(securityModel) )
        {
          String url = request.getParameter("ORACLE_DB_SECURITY_URL");
          if ( url == null || url.length() <= 0 )
          {
            throw new AdminException("ORACLE_DB_SECURITY_REQUIRED_FIELDS",
                "Please provide all required values for Oracle Database security model.", 0);
          }
          // Same rules as the BI_SERVER branch, except that the connection string is stored as
          // entered, with no trailing slash added.
          serverProps.setProperty("ORACLE_DB_SECURITY_URL", url);

          String driver = request.getParameter("ORACLE_DB_SECURITY_DRIVER");
          // if driver is not set, set a default value.
          if ( driver == null || driver.length() == 0 )
            driver = "oracle.jdbc.driver.OracleDriver";
          serverProps.setProperty("ORACLE_DB_SECURITY_DRIVER", driver);

          String username = request.getParameter("ORACLE_DB_SECURITY_ADMIN_USERNAME");
          serverProps.setProperty("ORACLE_DB_SECURITY_ADMIN_USERNAME", username);

          String inputPwdValue = request.getParameter("ORACLE_DB_SECURITY_ADMIN_PASSWORD");

          if ( !"******".equals(inputPwdValue) )
          {
            // if input password value is not masked value ("******")
            // set property to input value.
            serverProps.setProperty("ORACLE_DB_SECURITY_ADMIN_PASSWORD", inputPwdValue);
          }
        }

        // The configuration is serialised into memory first and then handed to the provider as one
        // stream, so writeResource receives the complete content in a single call while the lock
        // is still held.
        ByteArrayOutputStream propOS = new ByteArrayOutputStream();
        ConfigHelper.writeProperties(current, propOS);
        propOS.close();
        ByteArrayInputStream is = new ByteArrayInputStream(propOS.toByteArray());
        config.writeResource("/Configuration/xmlp-server-config.xml", is);
        is.close();


        //if success, set message.
        HttpSession session = request.getSession();
        // The confirmation goes into the session rather than the response, because the method ends
        // in a redirect and the message has to survive into the next request.
        session.setAttribute("_xdo_admin_message",
            NLSUtils.getString(request, "SERVER_CONFIG_SAVE_CONFIRM",
                               "Settings saved successfully.  Any changes will not take effect until the application is restarted."));
        session.setAttribute("_xdo_admin_message_type", "confirmation");

      }
      finally
      {
        // Released in finally, so a failed check or a write error never leaves the configuration
        // file locked.
        lock.release();
      }

    }
    catch(Exception e)
    {
      //if exception, display message
      if (e instanceof AdminException)
      {
        // An AdminException supplies a message resolved against the request, while any other
        // exception contributes its raw getMessage. Only _xdo_admin_message is set on failure, not
        // _xdo_admin_message_type.
        request.getSession().setAttribute("_xdo_admin_message",
                                          ((AdminException)e).getMessage(request));
      }
      else
      {
        request.getSession().setAttribute("_xdo_admin_message",
                                          e.getMessage());
      }

    }

    //redirect to the same page.
    response.sendRedirect(request.getContextPath() + "/servlet/adm/security/config");
  }

  /**
   * Default handler for rendering Security Configuration page
   *
   */
  protected void render(HttpServletRequest req, HttpServletResponse res)
    throws IOException, CreateException
  {
    // Builds a rendering context for the request's locale, prepares a UTF-8 response, writes the
    // shared style sheet, then the page body, and finishes the response last. renderBody has to
    // run between prepareResponse and finishResponse.
    ServletRenderingContext context = new ServletRenderingContext(req, res,
        getServletConfig());
    context.setLocaleContext(new LocaleContext(NLSUtils
        .getCurrentLocale(req)));
    context.prepareResponse("UTF-8", true);
    StyleSheetBean.sharedInstance().render(context);

    renderBody(req, context);
    context.finishResponse();
  }

  /**
   * Renderer for the Security Configuration page.
   * Handles partial page events for the superuser, guest and SSO checkboxes
   * and the security model choice.
   */
  protected void renderBody(HttpServletRequest req, ServletRenderingContext ctx)
    throws IOException, CreateException 
  {
    // The stored properties are read once here but used only on a full page load, to fill fields;
    // the partial branch ignores them.
    Properties serverProps = AdminUtils.getCurrentServerConfig().getProperties();

    //****
    // configure common Cancel and Apply buttons
    //****

    //CANCEL button
    ButtonBean cancel = new ButtonBean();
    // Cancel is a plain navigation button to the admin home, so leaving the page discards edits
    // without posting the form.
    cancel.setDestination(req.getContextPath() + "/servlet/admin");
    cancel.setText(NLSUtils.getString(req, "CANCEL_BUTTON","Cancel"));
    cancel.setShortDesc(
        NLSUtils.getString(req, "CANCEL_BUTTON","Cancel"));

    SpacerBean buttonSpace = new SpacerBean();
    buttonSpace.setWidth(5);

    // APPLY button
    SubmitButtonBean apply = new SubmitButtonBean();
    // The form name matches the FormBean built at the end, and the name and value give doPost its
    // ApplyButton=Y test.
    apply.setFormName("updateForm");
    apply.setName(APPLY_BUTTON);
    apply.setValue("Y");
    apply.setText(NLSUtils.getString(req, "APPLY_BUTTON","Apply"));
    apply.setShortDesc(
        NLSUtils.getString(req, "APPLY_BUTTON","Apply"));

    CellFormatBean buttonsCell = new CellFormatBean();
    buttonsCell.setVAlign("top");
    buttonsCell.setHAlign("end");
    buttonsCell.addIndexedChild(cancel);
    buttonsCell.addIndexedChild(buttonSpace);
    buttonsCell.addIndexedChild(apply);

    SpacerBean vertSpace = new SpacerBean();
    vertSpace.setHeight("10");
    // This single spacer row instance is added to the superuser, guest, SSO and security-model
    // stacks alike.
    RowLayoutBean spacerRow = new RowLayoutBean();
    spacerRow.addIndexedChild(vertSpace);

    RowLayoutBean buttonRowLayout = new RowLayoutBean();
    buttonRowLayout.setWidth("100%");
    buttonRowLayout.addIndexedChild(buttonsCell);

    //****
    // create local superuser UI components
    //****

    // Header bean
    HeaderBean superuserHeader = new HeaderBean();
    superuserHeader.setText(
        NLSUtils.getString(req, "LOCAL_SUPER_USER_HEADER", "Local Superuser") );

    StyledTextBean superuserInstructions =
      new StyledTextBean(
          NLSUtils.getString(req, "CREATE_SUPER_USER_INSTRUCTIONS",
            "Local superuser can log in to the system independent from the selected security model."),
            "OraInstructionText");
    superuserHeader.addIndexedChild(superuserInstructions);

    // superuser name text input field

    MessageTextInputBean superuserName = new MessageTextInputBean();
    superuserName.setPrompt(NLSUtils.getString(req, "SUPERUSER_NAME","Superuser name"));
    superuserName.setColumns(20);
    superuserName.setName(SUPERUSER_USERNAME_INPUT);
    // The ID equals the input name so that a partial event can name the field as a target with the
    // same constant.
    superuserName.setID(SUPERUSER_USERNAME_INPUT);

    // superuser password input field

    MessageTextInputBean superuserPwd = new MessageTextInputBean();
    superuserPwd.setPrompt(NLSUtils.getString(req, "PASSWORD","Password"));
    superuserPwd.setColumns(20);
    // Typed characters are masked. A full render fills the field with "******" rather than the
    // stored hash.
    superuserPwd.setSecret(true);
    superuserPwd.setName(SUPERUSER_PASSWORD_INPUT);
    superuserPwd.setID(SUPERUSER_PASSWORD_INPUT);

    LabeledFieldLayoutBean superuserLabeledField =
      new LabeledFieldLayoutBean();
    superuserLabeledField.addIndexedChild(superuserName);
    superuserLabeledField.addIndexedChild(superuserPwd);
    superuserLabeledField.setWidth("80%");

    // superuser enable checkbox
    MessageCheckBoxBean useSuperuser = new MessageCheckBoxBean();
    useSuperuser.setText(NLSUtils.getString(req, "ENABLE_SUPERUSER","Enable Local Superuser"));
    useSuperuser.setValue("1");
    useSuperuser.setName(SUPERUSER_CHECK_BOX);

    // Ticking the box fires SUPERUSER_EVENT as an unvalidated partial request. It reaches the
    // partial branch below, which enables or disables both superuser inputs without reloading the
    // page.
    FirePartialAction superuserAction = new FirePartialAction();
    superuserAction.setEvent(SUPERUSER_EVENT);
    superuserAction.setUnvalidated(true);

    useSuperuser.setPrimaryClientAction(superuserAction);

    RowLayoutBean useSuperuserRow = new RowLayoutBean();
    CellFormatBean superuserCell = new CellFormatBean();
    superuserCell.setHAlign("center");
    superuserCell.setWidth("100%");
    superuserCell.addIndexedChild(useSuperuser);
    useSuperuserRow.addIndexedChild(useSuperuser);
    useSuperuserRow.setWidth("100%");

    StackLayoutBean superuserStack = new StackLayoutBean();
    superuserStack.addIndexedChild(useSuperuserRow);
    superuserStack.addIndexedChild(spacerRow);
    superuserStack.addIndexedChild(superuserLabeledField);

    superuserHeader.addIndexedChild(superuserStack);


    //****
    // create guest folder UI components
    //****

    //guest header
    HeaderBean guestHeader = new HeaderBean();
    guestHeader.setText(NLSUtils.getString(req, "GUEST_ACCESS_HEADER","Guest Access"));

    //guest text input
    MessageTextInputBean guestFolder = new MessageTextInputBean();
    guestFolder.setPrompt(NLSUtils.getString(req, "GUEST_FOLDER_NAME","Guest Folder Name"));
    guestFolder.setColumns(60);
    guestFolder.setName(GUEST_FOLDER_INPUT);
    guestFolder.setID(GUEST_FOLDER_INPUT);

    //guest text field components
    LabeledFieldLayoutBean guestLabeledField =
      new LabeledFieldLayoutBean();
    guestLabeledField.addIndexedChild(guestFolder);
    guestLabeledField.setWidth("80%");

    //guest checkbox
    MessageCheckBoxBean useguest = new MessageCheckBoxBean();
    useguest.setText(NLSUtils.getString(req, "ALLOW_GUEST_ACCESS", "Allow Guest Access"));
    useguest.setValue("1");
    useguest.setName(GUEST_CHECK_BOX);

    // Works like the superuser checkbox: GUEST_EVENT toggles only the folder-name input.
    FirePartialAction guestAction = new FirePartialAction();
    guestAction.setEvent(GUEST_EVENT);
    guestAction.setUnvalidated(true);

    useguest.setPrimaryClientAction(guestAction);

    //guest checkbox components
    RowLayoutBean useguestRow = new RowLayoutBean();
    CellFormatBean guestCell = new CellFormatBean();
    guestCell.setHAlign("center");
    guestCell.setWidth("100%");
    guestCell.addIndexedChild(useguest);
    useguestRow.addIndexedChild(useguest);
    useguestRow.setWidth("100%");

    //guest stack components
    StackLayoutBean guestStack = new StackLayoutBean();
    guestStack.addIndexedChild(useguestRow);
    guestStack.addIndexedChild(spacerRow);
    guestStack.addIndexedChild(guestLabeledField);

    guestHeader.addIndexedChild(guestStack);

    //****
    // create oracle single sign off UI components
    //****

    //single sign off header
    HeaderBean ssoHeader = new HeaderBean();
    ssoHeader.setText(NLSUtils.getString(req, "SINGLE_SIGN_ON_HEADER", "Oracle Single Sign-On"));

    StyledTextBean ssoInstructions =
      new StyledTextBean(
        NLSUtils.getString(req, "SINGLE_SIGN_ON_INSTRUCTIONS",
          "To enable Oracle Single Sign-On, first set up BI Publisher as a partner application on the SSO Server.  Enter the value for the single sign-off URL provided by the SSO Server below."),
        "OraInstructionText");
    ssoHeader.addIndexedChild(ssoInstructions);

    SpacerBean vertSpacer = new SpacerBean();
    vertSpacer.setHeight(3);
    ssoHeader.addIndexedChild(vertSpacer);

    //Single sign off text input

    MessageTextInputBean ssoURL = new MessageTextInputBean();
    ssoURL.setPrompt(NLSUtils.getString(req, "SINGLE_SIGN_OFF_URL", "Single Sign-Off URL"));
    ssoURL.setColumns(60);
    ssoURL.setName(SINGLE_SIGN_OFF_INPUT);
    ssoURL.setID(SINGLE_SIGN_OFF_INPUT);

    //sso text input components
    LabeledFieldLayoutBean ssoLabeledField =
      new LabeledFieldLayoutBean();
    ssoLabeledField.addIndexedChild(ssoURL);
    ssoLabeledField.setWidth("80%");

    //sso checkbox
    MessageCheckBoxBean useSSO = new MessageCheckBoxBean();
    useSSO.setText(NLSUtils.getString(req, "USE_SINGLE_SIGN_ON", "Use Oracle Single Sign-On"));
    useSSO.setValue("1");
    useSSO.setName(SSO_CHECK_BOX);

    // SSO_EVENT toggles only the sign-off URL input, in the same way as the other checkboxes.
    FirePartialAction ssoAction = new FirePartialAction();
    ssoAction.setEvent(SSO_EVENT);
    ssoAction.setUnvalidated(true);

    useSSO.setPrimaryClientAction(ssoAction);

    //sso checkbox components
    RowLayoutBean useSSORow = new RowLayoutBean();
    CellFormatBean ssoCell = new CellFormatBean();
    ssoCell.setHAlign("center");
    ssoCell.setWidth("100%");
    ssoCell.addIndexedChild(useSSO);
    useSSORow.addIndexedChild(useSSO);
    useSSORow.setWidth("100%");

    //sso stack components
    StackLayoutBean ssoStack = new StackLayoutBean();
    ssoStack.addIndexedChild(useSSORow);
    ssoStack.addIndexedChild(spacerRow);
    ssoStack.addIndexedChild(ssoLabeledField);

    ssoHeader.addIndexedChild(ssoStack);


    //****create security model UI components

    //security model header
    HeaderBean securityModelHeader = new HeaderBean();
    securityModelHeader.setText(
        NLSUtils.getString(req, "SECURITY_MODEL", "Security Model") );

    //create security model component (messageChoiceBean)

    //security model is xmlp value
    OptionBean xmlpValue = new OptionBean();
    // Option values are the codes that handleSubmit branches on and that key the securityDivs
    // table. XDO has no div, so choosing it hides every model div.
    xmlpValue.setValue("XDO");
    xmlpValue.setText(
        NLSUtils.getString(req, "BI_PUBLISHER_SECURITY_MODEL", "BI Publisher Security"));

    OptionBean ldapValue = new OptionBean();
    ldapValue.setValue("LDAP");
    ldapValue.setText(NLSUtils.getString(req, "LDAP_SECURITY_MODEL", "LDAP"));

    OptionBean fndValue = new OptionBean();
    fndValue.setValue("FND");
    fndValue.setText(NLSUtils.getString(req, "ORACLE_EBIZ_SECURITY_MODEL", "Oracle E-Business Suite"));

    OptionBean bisValue = new OptionBean();
    bisValue.setValue("BI_SERVER");
    bisValue.setText(NLSUtils.getString(req, "BI_SERVER_SECURITY_MODEL", "Oracle BI Server"));

    OptionBean dbValue = new OptionBean();
    dbValue.setValue("ORACLE_DB");
    dbValue.setText(NLSUtils.getString(req, "ORACLE_DB_SECURITY_MODEL", "Oracle Database"));

    OptionBean cssValue = new OptionBean();
    cssValue.setValue("HYPERION_CSS");
    cssValue.setText(NLSUtils.getString(req, "CSS_SECURITY_MODEL", "Oracle EPM System CSS"));

    MessageChoiceBean securityModel
      = new MessageChoiceBean();
    securityModel.setPrompt(NLSUtils.getString(req,"SECURITY_MODEL", "Security Model"));
    securityModel.setName(SECURITY_MODEL_CHOICE);
    securityModel.addOption(xmlpValue);
    securityModel.addOption(ldapValue);
    securityModel
      .addOption(fndValue);
    securityModel.addOption(bisValue);
    securityModel.addOption(dbValue);
    
    // CSS option only offered when a CSS server is configured
    String cssServerName = GlobalContext.getProperty("CSS_SERVER");
    // The HYPERION_CSS option is offered only when GlobalContext has a non-empty CSS_SERVER
    // property. Its div is built regardless and is shown only when that model is stored or chosen.
    if(cssServerName != null && !"".equals(cssServerName)) {
        securityModel.addOption(cssValue);
    }

    FirePartialAction securityModelAction = new FirePartialAction();
    securityModelAction.setEvent(SECURITY_MODEL_EVENT);
    securityModelAction.setUnvalidated(true);
    securityModel.setPrimaryClientAction(securityModelAction);


    CellFormatBean securityModelCell = new CellFormatBean();
    securityModelCell.setHAlign("center");
    securityModelCell.addIndexedChild(securityModel);

    //security Model row layout bean components
    RowLayoutBean securityModelRow =
      new RowLayoutBean();
    securityModelRow.addIndexedChild(securityModelCell);
    securityModelRow.setWidth("60%");


    //****
    // create LDAP UI components
    //****

    //ldap URL
    MessageTextInputBean ldapURL = new MessageTextInputBean();
    ldapURL.setPrompt(NLSUtils.getString(req,"URL", "URL"));
    ldapURL.setColumns(50);
    ldapURL.setName("LDAP_PROVIDER_URL");
    ldapURL.setID("LDAP_PROVIDER_URL");
    // Example and default tips are display hints only: handleSubmit stores the LDAP values exactly
    // as entered and applies no defaults.
    AdminUtils.addExampleTip(req, ldapURL, "ldap://hostname:port");

    //ldap username
    MessageTextInputBean ldapUsername = new MessageTextInputBean();
    ldapUsername.setPrompt(NLSUtils.getString(req,"ADMIN_USER_NAME", "Administrator Username"));
    ldapUsername.setColumns(20);
    ldapUsername.setName("LDAP_PROVIDER_ADMIN_USERNAME");
    ldapUsername.setID("LDAP_PROVIDER_ADMIN_USERNAME");

    //ldap pwd
    MessageTextInputBean ldapPassword = new MessageTextInputBean();
    ldapPassword.setPrompt(
         NLSUtils.getString(req,"ADMIN_PASSWORD", "Administrator Password"));
    ldapPassword.setColumns(20);
    ldapPassword.setSecret(true);
    ldapPassword.setName("LDAP_PROVIDER_ADMIN_PASSWORD");
    ldapPassword.setID("LDAP_PROVIDER_ADMIN_PASSWORD");

    //ldap JNDI context factory
    MessageTextInputBean ldapFactory = new MessageTextInputBean();
    ldapFactory.setPrompt(NLSUtils.getString(req,"LDAP_PROVIDER_FACTORY", "JNDI Context Factory Class"));
    ldapFactory.setColumns(40);
    ldapFactory.setName("LDAP_PROVIDER_FACTORY");
    ldapFactory.setID("LDAP_PROVIDER_FACTORY");
    AdminUtils.addDefaultTip(req, ldapFactory, "com.sun.jndi.ldap.LdapCtxFactory");

    //ldap User DN
    MessageTextInputBean ldapUserDN = new MessageTextInputBean();
    ldapUserDN.setPrompt(
        NLSUtils.getString(req,"LDAP_USERS_DISTINGUISHED_NAME", "Distinguished Name for Users"));
    ldapUserDN.setColumns(70);
    ldapUserDN.setName("LDAP_PROVIDER_USER_DN");
    ldapUserDN.setID("LDAP_PROVIDER_USER_DN");
    AdminUtils.addExampleTip(req, ldapUserDN, "cn=Users,dc=example,dc=com");

    //ldap group root DN
    MessageTextInputBean ldapGroupRoot = new MessageTextInputBean();
    ldapGroupRoot.setPrompt(
        NLSUtils.getString(req,"LDAP_PROVIDER_GROUP_SEARCH_ROOT", "Distinguished Name for Groups"));
    ldapGroupRoot.setColumns(70);
    ldapGroupRoot.setName("LDAP_PROVIDER_GROUP_SEARCH_ROOT");
    ldapGroupRoot.setID("LDAP_PROVIDER_GROUP_SEARCH_ROOT");
    AdminUtils.addExampleTip(req, ldapGroupRoot, "cn=OracleDefaultDomain,cn=OracleDBSecurity,cn=Products,cn=OracleContext,dc=example,dc=com");

    //ldap group search
    MessageTextInputBean ldapGroupSearch = new MessageTextInputBean();
    ldapGroupSearch.setPrompt(NLSUtils.getString(req,"LDAP_PROVIDER_GROUP_SEARCH", "Group Search Filter"));
    ldapGroupSearch.setColumns(60);
    ldapGroupSearch.setName("LDAP_PROVIDER_GROUP_SEARCH");
    ldapGroupSearch.setID("LDAP_PROVIDER_GROUP_SEARCH");
    AdminUtils.addDefaultTip(req, ldapGroupSearch, "(&(objectclass=groupofuniquenames)(cn=*))");

    //ldap group name
    MessageTextInputBean ldapGroupAttr = new MessageTextInputBean();
    ldapGroupAttr.setPrompt(NLSUtils.getString(req,"LDAP_PROVIDER_GROUP_ATTR_NAME", "Group Attribute Name"));
    ldapGroupAttr.setColumns(20);
    ldapGroupAttr.setName("LDAP_PROVIDER_GROUP_ATTR_NAME");
    ldapGroupAttr.setID("LDAP_PROVIDER_GROUP_ATTR_NAME");
    AdminUtils.addDefaultTip(req, ldapGroupAttr, "cn");

    //ldap group member
    MessageTextInputBean ldapGroupMember = new MessageTextInputBean();
    ldapGroupMember.setPrompt(NLSUtils.getString(req,"LDAP_PROVIDER_GROUP_ATTR_MEMBER", "Group Member Attribute Name"));
    ldapGroupMember.setColumns(20);
    ldapGroupMember.setName("LDAP_PROVIDER_GROUP_ATTR_MEMBER");
    ldapGroupMember.setID("LDAP_PROVIDER_GROUP_ATTR_MEMBER");
    AdminUtils.addDefaultTip(req, ldapGroupMember, "uniquemember");

    //ldap group description
    MessageTextInputBean ldapGroupDesc = new MessageTextInputBean();
    ldapGroupDesc.setPrompt(NLSUtils.getString(req,"LDAP_PROVIDER_GROUP_ATTR_DESCRIPTION", "Group Description Attribute Name"));
    ldapGroupDesc.setColumns(20);
    ldapGroupDesc.setName("LDAP_PROVIDER_GROUP_ATTR_DESCRIPTION");
    ldapGroupDesc.setID("LDAP_PROVIDER_GROUP_ATTR_DESCRIPTION");
    AdminUtils.addDefaultTip(req, ldapGroupDesc, "description");

    MessageTextInputBean ldapGroupPageSize = new MessageTextInputBean();
    ldapGroupPageSize.setPrompt(NLSUtils.getString(req,"LDAP_PROVIDER_GROUP_RETRIEVAL_PAGE_SIZE", "Group Retrieval Page Size"));
    ldapGroupPageSize.setColumns(5);
    ldapGroupPageSize.setName("LDAP_PROVIDER_GROUP_RETRIEVAL_PAGE_SIZE");
    ldapGroupPageSize.setID("LDAP_PROVIDER_GROUP_RETRIEVAL_PAGE_SIZE");
    ldapGroupPageSize.setTip(NLSUtils.getString(req,"LDAP_PAGE_SIZE_AVAILABILITY",
    		"Page size feature is not supported by all LDAP servers"));

    MessageTextInputBean ldapRdn = new MessageTextInputBean();
    ldapRdn.setPrompt(NLSUtils.getString(req,"LDAP_PROVIDER_RDN", "attribute used for RDN"));
    ldapRdn.setColumns(5);
    ldapRdn.setName("LDAP_PROVIDER_RDN");
    ldapRdn.setID("LDAP_PROVIDER_RDN");
    AdminUtils.addDefaultTip(req, ldapRdn, "cn");

    //ldap labeled field
    LabeledFieldLayoutBean ldapLabeledField =
      new LabeledFieldLayoutBean();
    // The LDAP fields appear in a different order from ldapProperties; the save loop reads
    // parameters by name, so display order does not matter.
    ldapLabeledField.addIndexedChild(ldapURL);
    ldapLabeledField.addIndexedChild(ldapUsername);
    ldapLabeledField.addIndexedChild(ldapPassword);
    ldapLabeledField.addIndexedChild(ldapUserDN);
    ldapLabeledField.addIndexedChild(ldapGroupRoot);
    ldapLabeledField.addIndexedChild(ldapGroupSearch);
    ldapLabeledField.addIndexedChild(ldapGroupAttr);
    ldapLabeledField.addIndexedChild(ldapGroupMember);
    ldapLabeledField.addIndexedChild(ldapGroupDesc);
    ldapLabeledField.addIndexedChild(ldapFactory);
    ldapLabeledField.addIndexedChild(ldapGroupPageSize);
    ldapLabeledField.addIndexedChild(ldapRdn);
    ldapLabeledField.setWidth("80%");

    //ldap div
    HTMLWebBean ldapDiv = new HTMLWebBean("div");
    // Each model's fields sit in a div whose visibility hideSecurityDivs sets through its style
    // attribute. Inputs in a hidden div are still posted with the form, but handleSubmit reads
    // them only for the chosen model.
    ldapDiv.setID(LDAP_DIV);
    ldapDiv.addIndexedChild(ldapLabeledField);

    //****
    // create FND UI components
    //****

    // Label
    FormattedTextBean dbcLabel = new FormattedTextBean(
        NLSUtils.getString(req, "DBC_FILE", "DBC File"));
    dbcLabel.setStyleClass("OraPromptText");

    // Upload button
    ButtonBean uploadDBC = new ButtonBean();
    uploadDBC.setDestination(req.getContextPath() + "/servlet/adm/security/uploadfnddbc");
    uploadDBC.setText(
        NLSUtils.getString(req, "UPLOAD_NEW_DBC_FILE", "Upload DBC File"));
    uploadDBC.setShortDesc(
        NLSUtils.getString(req, "UPLOAD_NEW_DBC_FILE", "Upload DBC File"));

    SpacerBean spacer = new SpacerBean();
    spacer.setWidth(10);

    // Layout components
    FlowLayoutBean dbcFlow = new FlowLayoutBean();
    dbcFlow.addIndexedChild(dbcLabel);


    //only if this file has been uploaded already, then provide an option to download it.
    ConfigProvider config = GlobalContext.getConfigProvider();
    // The View link appears only after a DBC file exists, which is checked on every render; the
    // upload button is always shown.
    if (config.getResource("/Security/fndsecurity.dbc") != null)
    {
      LinkBean viewDBC = new LinkBean();
      viewDBC.setText(
          NLSUtils.getString(req, "VIEW_DBC_FILE", "View"));
      viewDBC.setDestination(req.getContextPath() + "/servlet/adm/security/downloadfnddbc");

      // In that case the same spacer instance is added twice, once before View and once before the
      // upload button.
      dbcFlow.addIndexedChild(spacer);
      dbcFlow.addIndexedChild(viewDBC);
    }
    dbcFlow.addIndexedChild(spacer);
    dbcFlow.addIndexedChild(uploadDBC);

    CellFormatBean fndCell = new CellFormatBean();
    fndCell.setHAlign("center");
    fndCell.addIndexedChild(dbcFlow);
    RowLayoutBean fndRow = new RowLayoutBean();
    fndRow.addIndexedChild(fndCell);
    fndRow.setWidth("60%");

    HTMLWebBean fndDiv = new HTMLWebBean("div");
    fndDiv.setID(FND_DIV);
    fndDiv.addIndexedChild(fndRow);

    //****
    // create BI Server URL, UI components
    //****
    //bi server URL
    MessageTextInputBean bisURL = new MessageTextInputBean();
    bisURL.setPrompt(NLSUtils.getString(req, "JDBC_CONNECTION_STRING", "Connection String"));
    bisURL.setColumns(50);
    bisURL.setName("BI_SERVER_SECURITY_URL");
    bisURL.setID("BI_SERVER_SECURITY_URL");
    AdminUtils.addExampleTip(req, bisURL, "jdbc:oraclebi://host:port/");

    //bi server driver
    MessageTextInputBean bisDriver = new MessageTextInputBean();
    bisDriver.setPrompt(NLSUtils.getString(req, "DATABASE_DRIVER_CLASS", "Database Driver Class"));
    bisDriver.setColumns(50);
    bisDriver.setName("BI_SERVER_SECURITY_DRIVER");
    bisDriver.setID("BI_SERVER_SECURITY_DRIVER");
    AdminUtils.addDefaultTip(req, bisDriver, "oracle.bi.jdbc.AnaJdbcDriver");

    //bi server username
    MessageTextInputBean bisUsername = new MessageTextInputBean();
    bisUsername.setPrompt(NLSUtils.getString(req, "ADMIN_USER_NAME", "Administrator Username"));
    bisUsername.setColumns(20);
    bisUsername.setName("BI_SERVER_SECURITY_ADMIN_USERNAME");
    bisUsername.setID("BI_SERVER_SECURITY_ADMIN_USERNAME");

    //bi server pwd
    MessageTextInputBean bisPassword = new MessageTextInputBean();
    bisPassword.setPrompt(NLSUtils.getString(req,"ADMIN_PASSWORD", "Administrator Password"));
    bisPassword.setColumns(20);
    bisPassword.setSecret(true);
    bisPassword.setName("BI_SERVER_SECURITY_ADMIN_PASSWORD");
    bisPassword.setID("BI_SERVER_SECURITY_ADMIN_PASSWORD");

    LabeledFieldLayoutBean bisLabeledField = new LabeledFieldLayoutBean();
    bisLabeledField.addIndexedChild(bisURL);
    bisLabeledField.addIndexedChild(bisUsername);
    bisLabeledField.addIndexedChild(bisPassword);
    bisLabeledField.addIndexedChild(bisDriver);
    bisLabeledField.setWidth("80%");

    HTMLWebBean bisDiv = new HTMLWebBean("div");
    bisDiv.setID(BI_SERVER_DIV);
    bisDiv.addIndexedChild(bisLabeledField);
    
    //****
    // create Oracle DB URL, UI components
    //****
    // Oracle DB URL
    MessageTextInputBean dbURL = new MessageTextInputBean();
    dbURL.setPrompt(NLSUtils.getString(req, "JDBC_CONNECTION_STRING", "Connection String"));
    dbURL.setColumns(50);
    dbURL.setName("ORACLE_DB_SECURITY_URL");
    dbURL.setID("ORACLE_DB_SECURITY_URL");
    AdminUtils.addExampleTip(req, dbURL, "jdbc:oracle:thin:@example.com:1521:orcl");

    //Oracle DB Driver
    MessageTextInputBean dbDriver = new MessageTextInputBean();
    dbDriver.setPrompt(NLSUtils.getString(req, "DATABASE_DRIVER_CLASS", "Database Driver Class"));
    dbDriver.setColumns(50);
    dbDriver.setName("ORACLE_DB_SECURITY_DRIVER");
    dbDriver.setID("ORACLE_DB_SECURITY_DRIVER");
    AdminUtils.addDefaultTip(req, dbDriver, "oracle.jdbc.driver.OracleDriver");

    //Oracle DB username
    MessageTextInputBean dbUsername = new MessageTextInputBean();
    dbUsername.setPrompt(NLSUtils.getString(req, "ADMIN_USER_NAME", "Administrator Username"));
    dbUsername.setColumns(20);
    dbUsername.setName("ORACLE_DB_SECURITY_ADMIN_USERNAME");
    dbUsername.setID("ORACLE_DB_SECURITY_ADMIN_USERNAME");

    //Oracle DB pwd
    MessageTextInputBean dbPassword = new MessageTextInputBean();
    dbPassword.setPrompt(NLSUtils.getString(req,"ADMIN_PASSWORD", "Administrator Password"));
    dbPassword.setColumns(20);
    dbPassword.setSecret(true);
    dbPassword.setName("ORACLE_DB_SECURITY_ADMIN_PASSWORD");
    dbPassword.setID("ORACLE_DB_SECURITY_ADMIN_PASSWORD");

    LabeledFieldLayoutBean dbLabeledField = new LabeledFieldLayoutBean();
    dbLabeledField.addIndexedChild(dbURL);
    dbLabeledField.addIndexedChild(dbUsername);
    dbLabeledField.addIndexedChild(dbPassword);
    dbLabeledField.addIndexedChild(dbDriver);
    dbLabeledField.setWidth("80%");

    HTMLWebBean dbDiv = new HTMLWebBean("div");
    dbDiv.setID(ORACLE_DB_DIV);
    dbDiv.addIndexedChild(dbLabeledField);
    
    //****
    // create CSS UI components
    //****

    LabeledFieldLayoutBean cssLabeledField = new LabeledFieldLayoutBean();

    // The CSS div holds an empty field layout, so choosing HYPERION_CSS shows no further inputs.
    HTMLWebBean cssDiv = new HTMLWebBean("div");
    cssDiv.setID(CSS_DIV);
    cssDiv.addIndexedChild(cssLabeledField);



    //****
    // create security model div
    //****

    HTMLWebBean securityModelDiv = new HTMLWebBean("div");
    // This wrapper is the one partial target for model switches, so all five model divs are
    // redrawn together.
    securityModelDiv.setID(SECURITY_MODEL_DIV);
    securityModelDiv.addIndexedChild(ldapDiv);
    securityModelDiv.addIndexedChild(fndDiv);
    securityModelDiv.addIndexedChild(bisDiv);
    securityModelDiv.addIndexedChild(dbDiv);
    securityModelDiv.addIndexedChild(cssDiv);

    StackLayoutBean securityModelStack =
      new StackLayoutBean();
    securityModelStack.addIndexedChild(securityModelRow);
    securityModelStack.addIndexedChild(spacerRow);
    securityModelStack.addIndexedChild(securityModelDiv);

    securityModelHeader.addIndexedChild(securityModelStack);


    //****create form and add components
    FormBean form = new FormBean();
    form.setName("updateForm");
    form.setID("updateForm");
    form.setMethod("POST");
    // The form stacks the restart notice, the Cancel/Apply row and the four sections in this
    // order. Since every input sits inside it, Apply posts all of them at once.
    form.addIndexedChild(AdminUtils.getRequireRestartTip(req));
    form.addIndexedChild(buttonRowLayout);
    form.addIndexedChild(superuserHeader);
    form.addIndexedChild(guestHeader);
    form.addIndexedChild(ssoHeader);
    form.addIndexedChild(securityModelHeader);

    // Maps each model code to its div. hideSecurityDivs walks this table, so a new model needs an
    // entry here for its div to ever be shown.
    Hashtable securityDivs = new Hashtable();
    securityDivs.put("LDAP", ldapDiv);
    securityDivs.put("FND", fndDiv);
    securityDivs.put("BI_SERVER", bisDiv);
    securityDivs.put("ORACLE_DB", dbDiv);
    securityDivs.put("HYPERION_CSS", cssDiv);


    //****get partial context
    PartialPageContext partialPageContext = PartialPageEventUtils.createPartialPageContext(req);
    // A non-null context marks a partial-page event, and only the parts named as partial targets
    // are redrawn. The freshly built fields carry no stored values in this case, because the
    // fill-in branch below is skipped.
    if(partialPageContext != null)
    {
      // The event names the control that fired. An unknown or missing event adds no target, so
      // nothing on the page changes.
      String event = req.getParameter("event");

      //****manage superuser inputs
      if( SUPERUSER_EVENT.equals(event) )
      {
        // The checkbox state comes from the posted form rather than the stored setting, so the
        // fields follow what the user just clicked.
        boolean allowSuperuser = ("1".equals(req.getParameter(SUPERUSER_CHECK_BOX)));
        superuserName.setDisabled( !allowSuperuser );
        superuserPwd.setDisabled( !allowSuperuser );
        //fire the event add the input to partial targets
        partialPageContext.addPartialTarget(SUPERUSER_USERNAME_INPUT);
        partialPageContext.addPartialTarget(SUPERUSER_PASSWORD_INPUT);
      }

      //****manage guest inputs
      else if( GUEST_EVENT.equals(event) )
      {
        boolean allowGuest = ("1".equals(req.getParameter(GUEST_CHECK_BOX)));
        guestFolder.setDisabled( !allowGuest );
        //fire the event and add the input field to partial targets
        partialPageContext.addPartialTarget(GUEST_FOLDER_INPUT);
      }

      //****manage sso inputs
      else if( SSO_EVENT.equals(event) )
      {
        boolean useSSOValue = ("1".equals(req.getParameter(SSO_CHECK_BOX)));
        ssoURL.setDisabled( !useSSOValue );
        //fire the event and add the input field to partial targets
        partialPageContext.addPartialTarget(SINGLE_SIGN_OFF_INPUT);
      }


      //****manage security model div
      else if( SECURITY_MODEL_EVENT.equals(event) )
      {
        // get the selected security model
        String securityModelValue = req.getParameter(SECURITY_MODEL_CHOICE);

        // The posted choice, not the stored model, decides which div becomes visible; its fields
        // are not filled with stored values here.
        hideSecurityDivs(securityModelValue, securityDivs);

        // the new security model div has to be target for partial update
        partialPageContext.addPartialTarget(SECURITY_MODEL_DIV);
      }

      // update main document
      PartialPageUtils.setPartialPageContext(ctx, partialPageContext);
    }

    //****not partial, render the page
    else
    {
      //****render superuser inputs based on the existing settings
      String allowSuperuserValue = serverProps.getProperty("ENABLE_SUPERUSER");
      // A case-sensitive match on "true", as written by handleSubmit. An absent property leaves
      // the superuser off, with both inputs disabled.
      boolean allowSuperuser ="true".equals(allowSuperuserValue);
      useSuperuser.setChecked( allowSuperuser );

      if(allowSuperuser)
      {
        superuserName.setText( serverProps.getProperty("SUPERUSER_USERNAME") );
        // The mask is shown whenever the superuser is enabled; posting it back unchanged keeps the
        // stored hash.
        superuserPwd.setText( "******" );
      }
      else
      {
        // disable superuser inputs if checkbox not checked
        superuserName.setDisabled( true );
        superuserPwd.setDisabled( true );
      }


      //****render guest elements based on the existing settings
      String allowGuestValue = serverProps.getProperty("GUEST_FOLDER");
      // Case-insensitive, unlike the superuser flag, so "TRUE" also enables guest access.
      boolean allowGuest ="true".equalsIgnoreCase(allowGuestValue);

      useguest.setChecked(allowGuest);
      if( allowGuest )
      {
        //****enable guest folder text input and display current value
        String guestFolderValue = serverProps.getProperty("GUEST_FOLDER_NAME");
        // If guest access is on but no name is stored, the field proposes "Guest".
        if ( guestFolderValue == null )
          guestFolderValue = "Guest";
        guestFolder.setText(guestFolderValue);
      }
      else
      {
        guestFolder.setDisabled( true );
      }


      //****render sso elements based on the existing settings
      String ssoValue = serverProps.getProperty("SINGLE_SIGN_OFF_URL");
      // The SSO box is ticked exactly when a sign-off URL is stored, matching how handleSubmit
      // removes the URL when the box is cleared.
      if( ssoValue != null )
      {
        useSSO.setChecked(true);
        ssoURL.setText( serverProps.getProperty("SINGLE_SIGN_OFF_URL") );
      }
      else
      {
        useSSO.setChecked(false);
        ssoURL.setDisabled( true );
      }

      HttpSession session = req.getSession();

      //****manage security model divs (and their elements)
      String securityModelValue = serverProps.getProperty("SECURITY_MODEL");


      // After a DBC upload, this session flag forces FND into view even before it is saved. The
      // flag is removed at once, so later loads show the stored model again.
      if ( "true".equals(session.getAttribute("RETURN_FROM_DBC_UPLOAD")) )
      {
            securityModelValue = "FND";
        session.removeAttribute("RETURN_FROM_DBC_UPLOAD");
          }

      // A null model, as on a configuration with no SECURITY_MODEL yet, matches no key and hides
      // every div.
      hideSecurityDivs(securityModelValue, securityDivs);

      securityModel.setSelectedValue(securityModelValue);

      // Only the shown model's fields are filled; the other divs render empty, so switching models
      // on the page starts from blank fields.
      if ( "LDAP".equals(securityModelValue) )
      {
        ldapURL.setText( serverProps.getProperty("LDAP_PROVIDER_URL"));
        ldapUsername.setText( serverProps.getProperty("LDAP_PROVIDER_ADMIN_USERNAME") );
        // A stored password is never sent to the page: it shows as "******" when present and as an
        // empty field when absent.
        ldapPassword.setText( serverProps.getProperty("LDAP_PROVIDER_ADMIN_PASSWORD") != null ? "******" : null );
        ldapFactory.setText( serverProps.getProperty("LDAP_PROVIDER_FACTORY"));
        ldapUserDN.setText( serverProps.getProperty("LDAP_PROVIDER_USER_DN") );
        ldapGroupRoot.setText( serverProps.getProperty("LDAP_PROVIDER_GROUP_SEARCH_ROOT"));
        ldapGroupSearch.setText( serverProps.getProperty("LDAP_PROVIDER_GROUP_SEARCH") );
        ldapGroupAttr.setText( serverProps.getProperty("LDAP_PROVIDER_GROUP_ATTR_NAME") );
        ldapGroupMember.setText( serverProps.getProperty("LDAP_PROVIDER_GROUP_ATTR_MEMBER") );
        ldapGroupDesc.setText( serverProps.getProperty("LDAP_PROVIDER_GROUP_ATTR_DESCRIPTION") );
        ldapGroupPageSize.setText( serverProps.getProperty("LDAP_PROVIDER_GROUP_RETRIEVAL_PAGE_SIZE") );
        ldapRdn.setText( serverProps.getProperty("LDAP_PROVIDER_RDN") );
      }
      else if ( "BI_SERVER".equals(securityModelValue) )
      {
        bisURL.setText( serverProps.getProperty("BI_SERVER_SECURITY_URL"));
        bisDriver.setText( serverProps.getProperty("BI_SERVER_SECURITY_DRIVER") );
        bisUsername.setText( serverProps.getProperty("BI_SERVER_SECURITY_ADMIN_USERNAME") );
        bisPassword.setText( serverProps.getProperty("BI_SERVER_SECURITY_ADMIN_PASSWORD") != null ? "******" : null );
      }
      else if ( "ORACLE_DB".equals(securityModelValue) )
      {
        dbURL.setText( serverProps.getProperty("ORACLE_DB_SECURITY_URL"));
        dbDriver.setText( serverProps.getProperty("ORACLE_DB_SECURITY_DRIVER") );
        dbUsername.setText( serverProps.getProperty("ORACLE_DB_SECURITY_ADMIN_USERNAME") );
        dbPassword.setText( serverProps.getProperty("ORACLE_DB_SECURITY_ADMIN_PASSWORD") != null ? "******" : null );
      }
    }

    //*****
    // Render the page
    //*****

    // the "Security Configuration" header in Nav Breadcrumb.

    String pageTitle = NLSUtils.getString(req, "SECURITY_CONFIGURATION_SUBTAB", "Security Configuration");

    // the data for Nav Breadcrumb. The last element is the page title.
    Vector breadcrumbs = new Vector();
    // The breadcrumb data is a Vector of String arrays, with this page's title as the last and
    // only element here.
    String[] currentPageBC = { pageTitle };
    breadcrumbs.addElement(currentPageBC);

    SecurityAdminUtil.renderBody(req, ctx, form, 0, breadcrumbs);
  }

  /**
   * Sets each div's style to an empty string when its key equals model, and to display:none
   * otherwise. Keys are unique, so at most one div shows, and a null model hides them all because
   * equals(null) is false.
   */
  private void hideSecurityDivs(String model, Hashtable divs)
  {
  for(Enumeration e = divs.keys(); e.hasMoreElements();)
  {
    String divModel = (String) e.nextElement();
    HTMLWebBean div = (HTMLWebBean) divs.get(divModel);

    // show this div.
    if(divModel.equals(model))
    {
      div.setHTMLAttributeValue("style","");
    }
    // hide other divs
    else
    {
      div.setHTMLAttributeValue("style","display:none");
    }
  }

  }
}
