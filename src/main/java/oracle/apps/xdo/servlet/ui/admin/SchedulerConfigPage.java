/*
 * Serves the administration page that edits the scheduler's database connection and scheduler
 * properties, and saves them into the Toplink and Quartz configuration files. doPost checks access
 * and then takes one of two paths. An Apply submit goes to handleSubmit, which writes both files,
 * refreshes the data handler and redirects back. A partial-page event from the Test Connection or
 * Install Schema button is handled before render builds the page. render fills a table of field
 * values, taken either from the loaded config files or from values kept in the session after a
 * failed save, and renderBody turns that table into the bean tree plus an optional result message.
 * The static allPlatforms table ties each selectable display name to a Toplink platform class, a
 * Quartz delegate class and a driver class, and it feeds the choice options, the client-side
 * driver script, the schema install and the reverse lookup from saved classes.
 */
package oracle.apps.xdo.servlet.ui.admin;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.config.delivery.QuartzConfig;
import oracle.apps.xdo.servlet.config.delivery.ToplinkConfig;
import oracle.apps.xdo.servlet.data.JDBCDataSource;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.scheduler.DataHandler;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFactory;
import oracle.apps.xdo.servlet.scheduler.SchedulingServiceFactory;
import oracle.apps.xdo.servlet.scheduler.toplink.InvalidSessionException;
import oracle.apps.xdo.servlet.scheduler.toplink.SchemaInstallationException;
import oracle.apps.xdo.servlet.scheduler.toplink.ToplinkDataHandler;
import oracle.apps.xdo.servlet.scheduler.toplink.XmlpTableCreator;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.cabo.servlet.ui.partial.PartialPageEventUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.action.FirePartialAction;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.OptionBean;
import oracle.cabo.ui.beans.form.SubmitButtonBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.LabeledFieldLayoutBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.layout.SubTabLayoutBean;
import oracle.cabo.ui.beans.message.MessageBoxBean;
import oracle.cabo.ui.beans.message.MessageCheckBoxBean;
import oracle.cabo.ui.beans.message.MessageChoiceBean;
import oracle.cabo.ui.beans.message.MessageTextInputBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.beans.nav.SubTabBarBean;
import oracle.cabo.ui.html.HTMLWebBean;
import oracle.cabo.ui.partial.PartialPageContext;
import oracle.cabo.ui.partial.PartialPageUtils;
import oracle.toplink.exceptions.DatabaseException;

/**
 * Holds no per-instance state: everything carried between requests lives in session or request
 * attributes, so the shared servlet instance can serve concurrent requests.
 */
public class SchedulerConfigPage extends HttpServlet {
    
    //ID's for page components
    private static final String CONNECTION_FORM = "UpdateConnectionForm";
    /**
     * Request parameter name of the Apply submit button; doPost treats the value "Y", which
     * renderBody sets on that button, as a full save.
     */
    private static final String APPLY_BUTTON = "ApplyButton";
    /**
     * These IDs double as request parameter names and element IDs; the strings 'PlatformField' and
     * 'DriverField' are also written literally into generateDriverClassScript, so renaming either
     * constant also needs that script changed.
     */
    private static final String PLATFORM_CHOICE = "PlatformField";
    private static final String DRIVER_INPUT = "DriverField";
    private static final String URL_INPUT = "URLField";
    private static final String USERNAME_INPUT = "UsernameField";
    /**
     * Not listed in inputFields, so a failed save never copies the typed password into the session
     * table; renderBody shows the mask whenever existing values are present.
     */
    private static final String PASSWORD_INPUT = "PasswordField";
    private static final String CLUSTERING_CHECKBOX = "ClusteringField";
    private static final String TEST_BUTTON = "TestConnectionButton";
    private static final String INSTALL_BUTTON = "InstallSchemaButton";
    /**
     * ID of the div that renderBody registers as the partial-page target, so a partial response
     * redraws only the result message.
     */
    private static final String RESULT_MESSAGE = "ResultMessage";
    
    //Array of input fields which should be carried over when we lose existing values.
    private static final String[] inputFields = {
        PLATFORM_CHOICE,
        DRIVER_INPUT,
        URL_INPUT,
        USERNAME_INPUT,
        CLUSTERING_CHECKBOX
    };
    
    //Attribute specifying that we have existing values we want to render on the page
    private static final String EXISTING_VALUES_ATTRIBUTE = "_xdo_scheduler_existing_values";
    
    //String identifiers for events
    private static final String TEST_CONNECTION = "TestConnectionEvent";
    /**
     * Sent as the "event" request parameter by the FirePartialAction on the Install button; doPost
     * and renderBody both compare it against this value.
     */
    private static final String INSTALL_SCHEMA = "InstallSchemaEvent";
    
    //Strings which specify the result of the event
    private static final String TEST_CONNECTION_RESULT = "TestConnectionResult";
    /**
     * Request attribute keys: doConnectionTest and installSchema set them, and renderBody reads
     * them later in the same request, so they never outlive one request.
     */
    private static final String INSTALL_SCHEMA_RESULT = "InstallSchemaResult";
    
    /**
     * The value stored on success; every other stored value is read as some kind of failure.
     */
    private static final String SUCCESS = "Success";
    private static final String FAILURE = "Failure";
    /**
     * installSchema maps InvalidSessionException to this code, SchemaInstallationException to
     * FAILURE_INSTALLATION_ERROR and any other exception to FAILURE, and renderBody picks a
     * message for each.
     */
    private static final String FAILURE_CONNECTION_ERROR = "Failure_Connection_Error";
    private static final String FAILURE_INSTALLATION_ERROR = "Failure_Installation_Error";

    /**
     * Session key for the last unmasked password typed during partial-page requests; doPost
     * removes it on every full page load, and getPasswordValue reads it when the field still holds
     * the mask.
     */
    private static final String PPR_PASSWORD_VALUE = "SchedulerConfigPagePPRPassword";     
    
    //JDBC driver class names
    private static final String DATADIRECT_ORACLE_DRIVER = "hyperion.jdbc.oracle.OracleDriver";
    /**
     * Index 3 of each allPlatforms entry points at one of these; the onchange script copies it
     * into the driver field when the platform choice changes.
     */
    private static final String DATADIRECT_DB2_DRIVER = "hyperion.jdbc.db2.DB2Driver";
    private static final String DATADIRECT_SQLSERVER_DRIVER = "hyperion.jdbc.sqlserver.SQLServerDriver";
    private static final String ORACLE_JDBC_DRIVER = "oracle.jdbc.OracleDriver";
    private static final String MySQL_JDBC_DRIVER = "com.mysql.jdbc.Driver";
    private static final String DATADIRECT_SYBASE_DRIVER = "hyperion.jdbc.sybase.SybaseDriver";
    
    //Each entry: display name, Toplink platform class, Quartz delegate class, JDBC driver class
    private static final Vector allPlatforms;

    static {
        // Built once when the class loads. Display names are used as option values and as lookup
        // keys in installSchema and writeConfig, so they must stay unique, and they are embedded
        // in single-quoted script literals. Order matters: the first entry's driver matches the
        // default text in renderBody, and getPlatformFromClasses returns the earliest entry that
        // matches, so two entries with the same Toplink and delegate classes always resolve to the
        // earlier one.
        allPlatforms = new Vector();
        
        //Oracle 11g
        allPlatforms.addElement(new String[] {
            "Oracle 11g",
            "oracle.toplink.platform.database.oracle.Oracle11Platform",
            "org.quartz.impl.jdbcjobstore.oracle.OracleDelegate",
            ORACLE_JDBC_DRIVER
        });

        //Oracle 10g
        allPlatforms.addElement(new String[] {
            "Oracle 10g",
            "oracle.toplink.platform.database.oracle.Oracle10Platform",
            "org.quartz.impl.jdbcjobstore.oracle.OracleDelegate",
            ORACLE_JDBC_DRIVER
        });

        //Oracle 9i
        allPlatforms.addElement(new String[] {
            "Oracle 9i",
            "oracle.toplink.platform.database.oracle.Oracle9Platform",
            "org.quartz.impl.jdbcjobstore.oracle.OracleDelegate",
            ORACLE_JDBC_DRIVER
        });

        //IBM DB2 v9
        allPlatforms.addElement(new String[] {
            "IBM DB2 v9",
            "oracle.toplink.platform.database.DB2Platform",
            "org.quartz.impl.jdbcjobstore.DB2v8Delegate",
            DATADIRECT_DB2_DRIVER
        });

        //IBM DB2 v8
        allPlatforms.addElement(new String[] {
            "IBM DB2 v8",
            "oracle.toplink.platform.database.DB2Platform",
            "org.quartz.impl.jdbcjobstore.DB2v8Delegate",
            DATADIRECT_DB2_DRIVER
        });

        //SQL Server 2005 
        allPlatforms.addElement(new String[] {
            "Microsoft SQL Server 2005",
            "oracle.toplink.platform.database.SQLServerPlatform",
            "org.quartz.impl.jdbcjobstore.MSSQLDelegate",
            DATADIRECT_SQLSERVER_DRIVER
        });

        //SQL Server 2000
        allPlatforms.addElement(new String[] {
            "Microsoft SQL Server 2000 ",
            "oracle.toplink.platform.database.SQLServerPlatform",
            "org.quartz.impl.jdbcjobstore.MSSQLDelegate",
            DATADIRECT_SQLSERVER_DRIVER
        });

        //Sybase ASE
        allPlatforms.addElement(new String[] {
            "Sybase Adaptive Server Enterprise",
            "oracle.toplink.platform.database.SybasePlatform",
            "org.quartz.impl.jdbcjobstore.MSSQLDelegate",
            DATADIRECT_SYBASE_DRIVER
        });

        //MySQL 4.1
        allPlatforms.addElement(new String[] {
            "MySQL 4.1",
            "oracle.toplink.platform.database.MySQL4Platform",
            "org.quartz.impl.jdbcjobstore.StdJDBCDelegate",
            MySQL_JDBC_DRIVER
        });

        //MySQL 5.0
        allPlatforms.addElement(new String[] {
            "MySQL 5.0",
            "oracle.toplink.platform.database.MySQL4Platform",
            "org.quartz.impl.jdbcjobstore.StdJDBCDelegate",
            MySQL_JDBC_DRIVER
        });
    }

    /**
     * GET goes through the same logic as POST, so a plain link to the page and the redirect after
     * a save both end up rendering it.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) 
        throws ServletException, IOException {
        
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) 
        throws ServletException, IOException {
        
        // Runs before any parameter is read, so a denied request never reaches the save, test or
        // install code.
        if (!AdminUtils.checkAccess(request)){
          response.sendRedirect(request.getContextPath()+"/deny.jsp");
          return; }
        
        try{
          // handleSubmit always ends with a redirect, so render is not called in this branch.
          if ("Y".equals(request.getParameter(APPLY_BUTTON))){
            this.handleSubmit(request, response);
          }
          else {     
            // Non-null only for partial-page requests such as those sent by the Test Connection
            // and Install Schema buttons; a plain page load gets null.
            PartialPageContext partialPageContext = PartialPageEventUtils.createPartialPageContext(request);
            if (partialPageContext != null) {          
              // The event is handled before the password is stored below; in this request
              // getPasswordValue still reads the raw field value when it is not the mask.
              String event = request.getParameter("event");
              if (TEST_CONNECTION.equals(event)) 
                this.doConnectionTest(request);
              else if (INSTALL_SCHEMA.equals(event)) 
                this.installSchema(request);
              //Remember a newly typed password across partial page requests
              String passwordValue = request.getParameter(PASSWORD_INPUT);
              // Remembers a newly typed password so that later partial requests and the Apply
              // submit can recover it through getPasswordValue once the field holds the mask
              // again; a null or masked value leaves the stored one as it is.
              if ((passwordValue != null) && !"******".equals(passwordValue) ) {
                request.getSession().setAttribute(PPR_PASSWORD_VALUE, passwordValue); 
              }              
            } else {
              // A full page load starts editing afresh, so the mask falls back to the password
              // from the config file instead of one typed earlier.
              request.getSession().removeAttribute(PPR_PASSWORD_VALUE);
            }
            // Runs for both partial and full requests; renderBody decides from the partial context
            // whether to add the result message.
            this.render(request, response);
          }
        }catch(Exception e){ 
          // Every failure, including IOException from rendering, is rethrown wrapped as
          // ServletException.
          throw new ServletException(e);}
    }

    /**
     * Uses the post-then-redirect pattern: the outcome is stored in the session because the
     * following GET of this same page is what shows it.
     */
    private void handleSubmit(HttpServletRequest request, 
                              HttpServletResponse response) throws DatabaseException, UnsupportedEncodingException, IOException {
        HttpSession session = request.getSession();
        // Passed in empty; writeConfig loads them from disk under the file locks before changing
        // them.
        ToplinkConfig tc = new ToplinkConfig();
        QuartzConfig qc = new QuartzConfig();

        try {
            this.writeConfig(request, tc, qc);
            // Only a Toplink handler gets its server session refreshed and the scheduling service
            // re-initialised; for any other handler the new settings are only written.
            DataHandler dh = DataHandlerFactory.getDataHandler();
            if (dh instanceof ToplinkDataHandler) {
                ((ToplinkDataHandler)dh).refreshServerSession();
                SchedulingServiceFactory.reInitilizeSchedulingService();
            }
            // Stored in the session rather than the request because the redirect below starts a
            // new request.
            session.setAttribute("_xdo_admin_message", NLSUtils.getString(request, "SERVER_CONFIG_SAVE_CONFIRM", "Settings saved successfully.  Any changes will not take effect until the application is restarted."));
            session.setAttribute("_xdo_admin_message_type", "confirmation");
            
        } catch (Exception e) {
            // AdminException builds its message from the request, while any other exception
            // contributes its raw message, which may be null.
            if (e instanceof AdminException) {
                session.setAttribute("_xdo_admin_message", ((AdminException)e).getMessage(request));
            } else {
                session.setAttribute("_xdo_admin_message", e.getMessage());
            }
            // Copies the submitted non-password fields so that render shows what the user entered
            // instead of the values still in the files; render removes the table after one use.
            Hashtable existingValues = new Hashtable();
            for(int i=0;i<inputFields.length;i++)
              existingValues.put(inputFields[i],request.getParameter(inputFields[i]));            
            session.setAttribute(EXISTING_VALUES_ATTRIBUTE,existingValues); 
        }
        // Redirects to this servlet's own path in every case, success or failure.
        response.sendRedirect(request.getContextPath()+"/servlet/adm/config/schedulerconfig");
        return;
    }

    /**
     * On success, stores SUCCESS for renderBody. On any exception, logs it and stores its
     * message (an empty string when it has none).
     */
    private void doConnectionTest(HttpServletRequest request) throws IOException {
        try {
            String url = request.getParameter(URL_INPUT);
            String username = request.getParameter(USERNAME_INPUT);
            String password = this.getPasswordValue(request);
            String driver = request.getParameter(DRIVER_INPUT);
            // Any failure to connect surfaces as an exception from this call, which the catch
            // below turns into the message shown after the base text.
            JDBCDataSource.testConnection(driver, url, username, password);
            request.setAttribute(TEST_CONNECTION_RESULT, SUCCESS);
            
        } catch (Exception e) {
            Logger.log(e, 1);
            request.setAttribute(TEST_CONNECTION_RESULT,
                                 (e.getMessage() != null) ? e.getMessage() : "");
        }
    }

    /**
     * Finds the allPlatforms entry for the chosen display name, creates the Toplink tables, then
     * creates the Quartz tables with a schema-type argument picked from that entry's classes, and
     * saves the settings only if everything succeeded. The outcome is stored in
     * INSTALL_SCHEMA_RESULT for renderBody.
     */
    private void installSchema(HttpServletRequest request) throws IOException {
        
        String platformName = request.getParameter(PLATFORM_CHOICE);
        String[] platform = null;
        // Matches on display name, the option value set by addPlatformOptions, and keeps the first
        // entry that matches.
        for (int i=0;i<allPlatforms.size();i++) {
            String[] p = (String[])allPlatforms.elementAt(i);
            if (p[0].equals(platformName)) {
                platform = p;
                break;
            }
        }
        
        // Set only after both the Toplink and the Quartz steps return without throwing.
        boolean success = false;
        
        try {
            //install Toplink tables
            XmlpTableCreator.installSchema(request.getParameter(DRIVER_INPUT), 
                                           request.getParameter(URL_INPUT), 
                                           platform[1], 
                                           request.getParameter(USERNAME_INPUT), 
                                           this.getPasswordValue(request));
            
            //install Quartz tables
            if (platform[2].equals("org.quartz.impl.jdbcjobstore.oracle.OracleDelegate"))
                XmlpTableCreator.installQuartzSchema(request.getParameter(DRIVER_INPUT),
                                                    request.getParameter(URL_INPUT),
                                                    platform[1],
                                                    request.getParameter(USERNAME_INPUT), 
                                                    this.getPasswordValue(request),
                                                    0);
            else if (platform[1].equals("oracle.toplink.platform.database.SybasePlatform"))
                XmlpTableCreator.installQuartzSchema(request.getParameter(DRIVER_INPUT),
                                                    request.getParameter(URL_INPUT),
                                                    platform[1],
                                                    request.getParameter(USERNAME_INPUT), 
                                                    this.getPasswordValue(request),
                                                    5);
            else if (platform[1].equals("oracle.toplink.platform.database.SQLServerPlatform"))
                XmlpTableCreator.installQuartzSchema(request.getParameter(DRIVER_INPUT),
                                                    request.getParameter(URL_INPUT),
                                                    platform[1],
                                                    request.getParameter(USERNAME_INPUT), 
                                                    this.getPasswordValue(request),
                                                    1);
            else if (platform[2].equals("org.quartz.impl.jdbcjobstore.DB2v6Delegate") || 
                     platform[2].equals("org.quartz.impl.jdbcjobstore.DB2v7Delegate") || 
                     platform[2].equals("org.quartz.impl.jdbcjobstore.DB2v8Delegate"))
                XmlpTableCreator.installQuartzSchema(request.getParameter(DRIVER_INPUT),
                                                    request.getParameter(URL_INPUT),
                                                    platform[1],
                                                    request.getParameter(USERNAME_INPUT), 
                                                    this.getPasswordValue(request),
                                                    2);
            else if (platform[2].equals("org.quartz.impl.jdbcjobstore.StdJDBCDelegate"))
                XmlpTableCreator.installQuartzSchema(request.getParameter(DRIVER_INPUT),
                                                    request.getParameter(URL_INPUT),
                                                    platform[1],
                                                    request.getParameter(USERNAME_INPUT), 
                                                    this.getPasswordValue(request),
                                                    4);
            // Reached only if neither install call threw an exception.
            request.setAttribute(INSTALL_SCHEMA_RESULT, SUCCESS);
            success = true;
        } catch (InvalidSessionException e) {
            Logger.log(e, 1);
            request.setAttribute(INSTALL_SCHEMA_RESULT, FAILURE_CONNECTION_ERROR);
        } catch (SchemaInstallationException e) {
            Logger.log(e, 1);
            request.setAttribute(INSTALL_SCHEMA_RESULT, FAILURE_INSTALLATION_ERROR);
        } catch (Exception e) {
            Logger.log(e, 1);
            request.setAttribute(INSTALL_SCHEMA_RESULT, FAILURE);
        }
        // Saving only after a successful install keeps the stored settings pointing at a database
        // where the tables now exist. A failed write does not change INSTALL_SCHEMA_RESULT; its
        // message goes into the session instead.
        if(success) {
          try{ 
            // New config objects are passed because writeConfig loads them itself under the file
            // locks.
            writeConfig(request,new ToplinkConfig(),new QuartzConfig()); } 
          catch(Exception e)
          //These exceptions signify that we could not write the 
          //configuration file. The user needs to be notified
          //they where unable to save these settings.
          {request.getSession().setAttribute("_xdo_admin_message",e.getMessage());}
        }
    }
    
    /**
     * Decides where the field values come from, then renders with UTF-8. Values left in the
     * session by a failed save are used once and then removed, so reloading the page afterwards
     * shows the values from the files again.
     */
    protected void render(HttpServletRequest req, HttpServletResponse res) throws IOException {
        HttpSession session = req.getSession();
        Hashtable existingValues = (Hashtable)session.getAttribute(EXISTING_VALUES_ATTRIBUTE);
        if (existingValues == null) {
            //No values carried over from a failed save,
            //so use the values from the config file.
            //Insert the values into a hashtable as if they had just been submitted
            //to the servlet
            ToplinkConfig toplinkData = new ToplinkConfig();
            // Reads the current files; these are the values shown on a normal visit.
            toplinkData.load();
            QuartzConfig quartzData = new QuartzConfig();
            quartzData.load();
            if (toplinkData != null && quartzData != null) {
                existingValues = new Hashtable();
                // Maps the saved class names back to a display name so the choice shows the
                // matching option.
                existingValues.put(PLATFORM_CHOICE, 
                    getPlatformFromClasses(toplinkData.getPlatformClass(), quartzData.getDriverDelegateClass()));
                existingValues.put(DRIVER_INPUT, toplinkData.getDriver());
                existingValues.put(URL_INPUT, toplinkData.getUrl());
                existingValues.put(USERNAME_INPUT, toplinkData.getUsername());
                // Stored as "Y" or "N" to match the checkbox value that renderBody compares
                // against.
                existingValues.put(CLUSTERING_CHECKBOX, (quartzData.isClustered()) ? "Y" : "N");
            }
        }
        else{
            // Removed so the carried-over values are shown only on the first render after the
            // failed save.
            session.removeAttribute(EXISTING_VALUES_ATTRIBUTE);}

        ServletRenderingContext context = 
          new ServletRenderingContext(req, res, getServletConfig());
        context.setLocaleContext(
          new LocaleContext(NLSUtils.getCurrentLocale(req)));
        // Must run before renderBody writes any output; finishResponse below completes it.
        context.prepareResponse("UTF-8", true);
        this.renderBody(req, context, existingValues);
        context.finishResponse();
    }

    /**
     * Builds the full bean tree: Apply and Cancel buttons, connection fields with the Test and
     * Install actions, and the clustering checkbox, all inside one POST form. It fills the fields
     * from existingValues when present and, on partial requests, adds a message built from the
     * event result attributes before handing the tree to AdminUtils.renderAdminPage.
     */
    protected void renderBody(HttpServletRequest req, 
                               ServletRenderingContext ctx, Hashtable existingValues) throws IOException {
        
        ButtonBean cancel = new ButtonBean();
        cancel.setDestination(req.getContextPath() + "/servlet/admin");
        cancel.setText(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
        cancel.setShortDesc(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
    
        SpacerBean buttonSpace = new SpacerBean();
        buttonSpace.setWidth(5);

        // The name and value "Y" are what doPost checks to send the request to handleSubmit.
        SubmitButtonBean apply = new SubmitButtonBean();
        apply.setFormName(CONNECTION_FORM);
        apply.setName(APPLY_BUTTON);
        apply.setValue("Y");
        apply.setText(NLSUtils.getString(req,"APPLY_BUTTON","Apply"));
        apply.setShortDesc(NLSUtils.getString(req,"APPLY_BUTTON","Apply"));
        
        CellFormatBean buttonsCell = new CellFormatBean();
        buttonsCell.setVAlign("top");
        buttonsCell.setHAlign("end");
        buttonsCell.addIndexedChild(cancel);
        buttonsCell.addIndexedChild(buttonSpace);
        buttonsCell.addIndexedChild(apply);
        
        RowLayoutBean buttonRowLayout = new RowLayoutBean();
        buttonRowLayout.setWidth("100%");
        buttonRowLayout.addIndexedChild(buttonsCell);
        
        LabeledFieldLayoutBean connectionLayout = new LabeledFieldLayoutBean();
        connectionLayout.setWidth("80%");

        MessageChoiceBean platform = new MessageChoiceBean();
        platform.setPrompt(NLSUtils.getString(req, "TOPLINK_DATABASE_PLATFORM_TYPE", "Database Type"));
        platform.setName(PLATFORM_CHOICE);
        platform.setID(PLATFORM_CHOICE);
        addPlatformOptions(platform);
        // The script copies the driver of the selected platform into DriverField on the client,
        // with no round trip to the server.
        platform.setOnChange(generateDriverClassScript());
        connectionLayout.addIndexedChild(platform);

        MessageTextInputBean url = new MessageTextInputBean();
        url.setPrompt(NLSUtils.getString(req, "JDBC_CONNECTION_STRING", "Connection String"));
        url.setColumns(70);
        url.setName(URL_INPUT);
        url.setRequired("yes");
        connectionLayout.addIndexedChild(url);
        
        MessageTextInputBean username = new MessageTextInputBean();
        username.setPrompt(NLSUtils.getString(req, "USER_NAME", "Username"));
        username.setColumns(20);
        username.setName(USERNAME_INPUT);
        username.setRequired("yes");
        connectionLayout.addIndexedChild(username);

        MessageTextInputBean password = new MessageTextInputBean();
        password.setPrompt(NLSUtils.getString(req, "PASSWORD", "Password"));
        password.setColumns(20);
        password.setSecret(true);
        password.setRequired("no");
        password.setName(PASSWORD_INPUT);
        connectionLayout.addIndexedChild(password);
        
        MessageTextInputBean driver = new MessageTextInputBean();
        driver.setPrompt(NLSUtils.getString(req, "DATABASE_DRIVER_CLASS", "Database Driver Class"));
        driver.setColumns(60);
        driver.setName(DRIVER_INPUT);
        driver.setID(DRIVER_INPUT);
        driver.setRequired("yes");
        // Matches the first platform option, which is selected by default, so an empty form starts
        // out consistent; existing values below replace it.
        driver.setText("oracle.jdbc.OracleDriver");//driver of the first platform option
        connectionLayout.addIndexedChild(driver);

        ButtonBean testConn = new ButtonBean();
        testConn.setID(TEST_BUTTON);
        testConn.setName(TEST_BUTTON);
        testConn.setText(NLSUtils.getString(req,"TEST_CONNECTION","Test Connection"));
        testConn.setShortDesc(NLSUtils.getString(req,"TEST_CONNECTION","Test Connection"));
        // Clicking sends a partial request carrying "event" equal to TEST_CONNECTION, which doPost
        // routes to doConnectionTest.
        FirePartialAction testaf = new FirePartialAction();
        testaf.setEvent(TEST_CONNECTION);
        testConn.setPrimaryClientAction(testaf);

        ButtonBean install = new ButtonBean();       
        install.setID(INSTALL_BUTTON);
        install.setName(INSTALL_BUTTON);
        install.setText(NLSUtils.getString(req,"INSTALL_SCHEDULER_SCHEMA_BUTTON","Install Schema"));
        install.setShortDesc(NLSUtils.getString(req,"INSTALL_SCHEDULER_SCHEMA_BUTTON","Install Schema"));
        FirePartialAction installaf = new FirePartialAction();
        installaf.setEvent(INSTALL_SCHEMA);
        install.setPrimaryClientAction(installaf);
        
        CellFormatBean actionsCell = new CellFormatBean();
        actionsCell.setVAlign("top");
        actionsCell.setHAlign("start");
        actionsCell.addIndexedChild(testConn);
        // The same spacer bean is added to both button cells, and testSpacer is added twice below.
        actionsCell.addIndexedChild(buttonSpace);
        actionsCell.addIndexedChild(install);
        
        RowLayoutBean actionRowLayout = new RowLayoutBean();
        actionRowLayout.addIndexedChild(actionsCell);
        
        SpacerBean testSpacer = new SpacerBean();
        testSpacer.setHeight(20);
        connectionLayout.addIndexedChild(testSpacer);
        connectionLayout.addIndexedChild(actionRowLayout);
        connectionLayout.addIndexedChild(testSpacer);
                
        HeaderBean connectionHeader = new HeaderBean();
        connectionHeader.setText(NLSUtils.
                                 getString(req, "SCHEDULER_CONNECTION_HEADER", 
                                           "Database Connection"));
        connectionHeader.addIndexedChild(connectionLayout);

        
        MessageCheckBoxBean clustering = new MessageCheckBoxBean();
        clustering.setPrompt(NLSUtils.getString(req, "ENABLE_CLUSTERING", "Enable Clustering"));
        clustering.setValue("Y");
        clustering.setName(CLUSTERING_CHECKBOX);
        LabeledFieldLayoutBean propertiesLayout = new LabeledFieldLayoutBean();
        propertiesLayout.addIndexedChild(clustering);

        HeaderBean propertiesHeader = new HeaderBean();
        propertiesHeader.setText(NLSUtils.
                                 getString(req, "SCHEDULER_PROPERTIES_HEADER", 
                                           "Scheduler Properties"));
        propertiesHeader.addIndexedChild(propertiesLayout);
        
        StackLayoutBean formLayout = new StackLayoutBean();
        formLayout.addIndexedChild(buttonRowLayout);
        formLayout.addIndexedChild(connectionHeader);
        formLayout.addIndexedChild(propertiesHeader);

        FormBean form = new FormBean();
        form.setName(CONNECTION_FORM);
        form.setID(CONNECTION_FORM);
        form.setMethod("POST");
        form.addIndexedChild(formLayout);
        
        //Fill form with existing values
        if(existingValues!=null)
        {
          // Each field takes the value from the table, or null if the key is absent.
          url.setText((String)existingValues.get(URL_INPUT));
          username.setText((String)existingValues.get(USERNAME_INPUT));
          driver.setText((String)existingValues.get(DRIVER_INPUT));
          // The real password is never sent to the browser; getPasswordValue reads this mask as
          // "unchanged" and looks up the stored password instead.
          password.setText("******");
          // Checked only for the exact value "Y"; a missing key leaves it unchecked.
          clustering.setChecked("Y".equals((String)existingValues.get(CLUSTERING_CHECKBOX)));
          // The value is a display name, matching the option values set by addPlatformOptions.
          platform.setSelectedValue((String)existingValues.get(PLATFORM_CHOICE));
        }
        
        String pageTitle = NLSUtils.getString(req, "SCHEDULER_CONFIG_PAGE_TITLE", "Scheduler Configuration");
        
        Vector breadcrumbs = new Vector();
        String[] currentPageBC = {pageTitle};
        breadcrumbs.addElement(currentPageBC);
        
        // Created again from the request so the message is only built for partial requests,
        // independently of doPost.
        PartialPageContext partialPageContext = PartialPageEventUtils.createPartialPageContext(req);
        HTMLWebBean msgDiv = new HTMLWebBean("div");
        msgDiv.setID(RESULT_MESSAGE);
        // On a full render the div is still output, hidden, so that later partial responses have
        // an element with this ID to replace.
        if (partialPageContext == null) {
            msgDiv.setHTMLAttributeValue("style" ,"display:none" );
        } else {
            // Tells the partial renderer to send back only the message div.
            partialPageContext.addPartialTarget(RESULT_MESSAGE);
            PartialPageUtils.setPartialPageContext(ctx, partialPageContext);
            MessageBoxBean message = new MessageBoxBean();
            String event = req.getParameter("event");
            // The event parameter picks which result attribute to read; any other event leaves the
            // message box empty.
            if (TEST_CONNECTION.equals(event)) {
                if (SUCCESS.equals(req.getAttribute(TEST_CONNECTION_RESULT))) {
                    message.setMessage(NLSUtils.getString(req, "CONNECTION_TEST_SUCCESS", "Connection established successfully."));
                    message.setMessageType("confirmation");
                } else {
                    // After a failed test, TEST_CONNECTION_RESULT holds the reason, shown after
                    // the base message.
                    message.setMessage(NLSUtils.getString(req, "CONNECTION_TEST_FAILURE", "Could not establish connection.") + " " + req.getAttribute(TEST_CONNECTION_RESULT));
                    message.setMessageType("error");
                }
            } else if (INSTALL_SCHEMA.equals(event)) {
                if (SUCCESS.equals(req.getAttribute(INSTALL_SCHEMA_RESULT))) {
                    message.setMessage(NLSUtils.getString(req, "INSTALL_SCHEDULER_SCHEMA_SUCCESS", "Schema installed successfully.  The scheduler settings have been saved."));
                    message.setMessageType("confirmation");
                } else if (FAILURE_INSTALLATION_ERROR.equals(req.getAttribute(INSTALL_SCHEMA_RESULT))) {
                    message.setMessage(NLSUtils.getString(req, "INSTALL_SCHEDULER_SCHEMA_FAILURE_INSTALL", "Schema installation failed while creating tables. Schema may already exist. Please remove the existing schema or choose another database and try again."));
                    message.setMessageType("error");
                } else if (FAILURE_CONNECTION_ERROR.equals(req.getAttribute(INSTALL_SCHEMA_RESULT))) {
                    message.setMessage(NLSUtils.getString(req, "INSTALL_SCHEDULER_SCHEMA_FAILURE_CONNECTION", "Could not install schema. Failed to establish the connection to the database."));
                    message.setMessageType("error");
                } else {
                    message.setMessage(NLSUtils.getString(req, "INSTALL_SCHEDULER_SCHEMA_FAILURE", "Could not install schema due to the unexpected error."));
                    message.setMessageType("error");
                }
            }
            // The message is added whether or not one of the events above set its text.
            msgDiv.addIndexedChild(message);
        }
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
        
        // Index 2 is the third link added above, the scheduler tab, which marks this page as the
        // selected tab.
        subTabBar.setSelectedIndex(2);
        
        subTabLayout.setSubTabs(subTabBar);
        
        SpacerBean topSpace = new SpacerBean();
        topSpace.setHeight(5);
        
        SpacerBean bottomSpace = new SpacerBean();
        bottomSpace.setHeight(25);
        
        subTabLayout.addIndexedChild(topSpace);
        // Placed above the form, so the restart tip shows on every render of this page.
        subTabLayout.addIndexedChild(AdminUtils.getRequireRestartTip(req));
        subTabLayout.addIndexedChild(form);
        subTabLayout.addIndexedChild(bottomSpace);
        
        HeaderBean pageHeader = new HeaderBean();
        pageHeader.setText(
                NLSUtils.getString(req, "SYSTEM_MAINTENANCE", 
                                   "System Maintenance"));
        pageHeader.addIndexedChild(subTabLayout);
        
        StackLayoutBean mainLayout = new StackLayoutBean();
        // The message div comes first so that results appear above the page header.
        mainLayout.addIndexedChild(msgDiv);
        mainLayout.addIndexedChild(pageHeader);
        
        CellFormatBean mainCell = new CellFormatBean();
        mainCell.addIndexedChild(mainLayout);
        
        RowLayoutBean mainRow = new RowLayoutBean();
        mainRow.setWidth("100%");
        mainRow.addIndexedChild(mainCell);
        
        AdminUtils.renderAdminPage(req, ctx, mainRow, breadcrumbs);
    }
    
    /**
     * Each option uses the display name as both its text and its value, so the submitted
     * PLATFORM_CHOICE is the name that installSchema, writeConfig and getPlatformFromClasses match
     * on.
     */
    private void addPlatformOptions(MessageChoiceBean platform) 
    {
        Enumeration e = allPlatforms.elements();
        while(e.hasMoreElements()) {
            String[] platformName = (String[])e.nextElement();
            OptionBean option = new OptionBean();
            option.setText(platformName[0]);
            option.setValue(platformName[0]);
            platform.addOption(option);
        }
    }
    
    /**
     * Resolves the password to use in this order: the raw field value if it is not the mask (which
     * includes null, returned as null), then the password kept in the session by doPost, then the
     * encrypted password from the Toplink config after decrypting, then its plain password. For
     * example, a masked field with no session value and an encrypted config password returns the
     * decrypted value.
     */
    private String getPasswordValue(HttpServletRequest request) {
        String password = null;
        String requestValue = request.getParameter(PASSWORD_INPUT);
        
        //The masked value means the password field was left unchanged
        if (!"******".equals(requestValue))
            password = requestValue;
        else {
            String pprValue = (String)request.getSession().getAttribute(PPR_PASSWORD_VALUE); 
            if (pprValue != null) { 
                password = pprValue;
            } else {
                // The config is loaded here without a file lock, only to read the password.
                ToplinkConfig tc = new ToplinkConfig();
                tc.load();
                if (tc.getEncryptedPassword() != null) {
                    password = SecurityHandler.getHandler().decrypt(tc.getEncryptedPassword());
                } else if (tc.getPassword() != null) {
                    password = tc.getPassword();
                }
            }
        }        
        return password;
    }
    
    /**
     * Locks both scheduler config files, loads them, applies the submitted connection and
     * clustering values to both, and writes them, with the password encrypted when the security
     * handler returns a value. Throws if either lock can't be obtained or if any step fails, and
     * the finally block releases both locks.
     */
    private void writeConfig(HttpServletRequest request, ToplinkConfig tc, QuartzConfig qc) throws Exception {
        ConfigProvider config = GlobalContext.getConfigProvider();    
        // Both files are locked before loading and released in the finally block below. If either
        // lock is unavailable, any lock obtained is released and nothing is read or written.
        FileLock   tlock = config.getLock("Scheduler/database-config.xml");
        FileLock   qlock = config.getLock("Scheduler/quartz-config.properties");

        // A null lock means the file can't be locked right now; the thrown exception's message
        // becomes the session message in handleSubmit and installSchema.
        if(tlock==null || qlock==null) 
        //These exceptions signify that we could not write the 
        //configuration file. The user needs to be notified
        //they where unable to save these settings.
        {
          if (tlock != null) tlock.release();
          if (qlock != null) qlock.release();
          throw new ResourceNotFoundException("Could not write to configuration file");}
        
        try {
            // Loaded after locking, so the values changed below are applied to the current
            // contents of each file.
            qc.load();
            tc.load();
            
            //Retrieve values from request and parse out the platform to the Toplink and Quartz classes
            String username = request.getParameter(USERNAME_INPUT);
            String password = this.getPasswordValue(request);
            String platformName = request.getParameter(PLATFORM_CHOICE);
            String driver = request.getParameter(DRIVER_INPUT);
            String url = request.getParameter(URL_INPUT);

            String[] platform = null;
            // Same display-name lookup as installSchema; index 1 is the Toplink class and index 2
            // the Quartz delegate.
            for (int i=0;i<allPlatforms.size();i++) {
                String[] p = (String[])allPlatforms.elementAt(i);
                if (p[0].equals(platformName)) {
                    platform = p;
                    break;
                }
            }
            
            //Write the configs
            tc.setDriver(driver);
            tc.setPlatformClass(platform[1]);
            tc.setUrl(url);
            tc.setUsername(username);
            // A null result from encrypt means the plain password is written instead, into both
            // files.
            String encrypted = SecurityHandler.getHandler().encrypt(password);
            if (encrypted != null) 
                tc.setEncryptedPassword(SecurityHandler.getHandler().encrypt(password));
            else
                tc.setPassword(password);
            
            // A null driver or the exact class name shown here removes the delegate setting from
            // the Quartz config; any other driver sets the delegate of the chosen platform.
            if(driver!=null && !driver.equals("hyperion.jdbc.oracle.OracleDriver"))
                qc.setDriverDelegateClass(platform[2]);
            else
                qc.removeDriverDelegateClass();            
            
            
            qc.setUsername(username);
            if (encrypted != null) 
                qc.setEncryptedPassword(encrypted);
            else
                qc.setPassword(password);
            qc.setJdbcUrl(url);
            qc.setDriverClass(driver);
            // An unchecked checkbox sends no parameter, and null is not "Y", so clustering is then
            // turned off.
            String clusterValue = request.getParameter(CLUSTERING_CHECKBOX);
            qc.setClustered("Y".equals(clusterValue));
            // The job store class is fixed and does not come from the form.
            qc.setJobStoreClass("org.quartz.impl.jdbcjobstore.JobStoreTX");
            
            // The Toplink file is written before the Quartz file; if the first write throws, the
            // second never runs, and the locks are still released.
            tc.write();
            qc.write();
        } finally {
            // Both locks are non-null here, because the null case has already thrown above.
            tlock.release();
            qlock.release();
        }
    }
    
    /**
     * Reverse of the writeConfig lookup: it returns the display name of the first entry whose
     * Toplink class matches and whose delegate class also matches, unless the saved delegate is
     * null, in which case the Toplink class alone decides. When writeConfig has removed the
     * delegate, the first entry with the saved Toplink class is chosen.
     */
    private String getPlatformFromClasses(final String toplinkClass, final String quartzClass) {
        String[] platform = null;
        for (int i=0;i<allPlatforms.size();i++) {
            String[] p = (String[])allPlatforms.elementAt(i);
            if (p[1].equals(toplinkClass)) {
                if (quartzClass == null || p[2].equals(quartzClass)) {
                    platform = p;
                    break;
                }
            }
        }
        return platform[0];
    }
    
    //Builds the onchange script that fills in the driver class for the chosen platform
    private static String generateDriverClassScript() {
        // Writes two parallel script arrays where index i holds the display name and driver of
        // entry i, with each value embedded between single quotes, followed by a loop that copies
        // the matching driver into the driver field.
        StringBuffer buf = new StringBuffer();
        buf.append("var platforms = new Array(); ");
        buf.append("var drivers = new Array(); ");
        String[] platform = null;
        for (int i=0;i<allPlatforms.size();i++) {
            String[] p = (String[])allPlatforms.elementAt(i);
            String platforms = p[0];
            String driver = p[3];
            buf.append("platforms[" + i + "] ='" + platforms + "';");
            buf.append("drivers[" + i + "] ='" + driver + "';");
        }
        // Reads the selected option value, which is the display name, by element ID, and sets
        // DriverField to the driver at the same index.
        buf.append("var platform = document.getElementById('PlatformField').value;");
        buf.append("for (x in platforms)");
        buf.append("{");
        buf.append(" if (platforms[x]==platform)");
        buf.append("{");
        buf.append("document.getElementById('DriverField').value=drivers[x];");
        buf.append("}");
        buf.append("}");
        return buf.toString();
    }
}
