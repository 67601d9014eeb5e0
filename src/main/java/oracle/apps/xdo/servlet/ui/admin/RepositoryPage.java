/*
 * Serves the administration page that picks where reports are stored: a file system path, or an
 * XML DB path reached over a JDBC or JNDI connection. Every request first passes an access check.
 * When the apply flag is set, handleSubmit builds a new ServerConfig from the form, writes it
 * under a config-provider lock and redirects back to this page. Otherwise render fills a UIX
 * template. On a normal load the stored values are read back through getCurrentConfig; on a
 * partial-page event only the regions that match the chosen repository or connection type are
 * shown or hidden.
 */
package oracle.apps.xdo.servlet.ui.admin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.servlet.ConfigHelper;
import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.ServerConfig;
import oracle.apps.xdo.servlet.data.BISDataSource;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.data.JDBCDataSource;
import oracle.apps.xdo.servlet.data.JNDIDataSource;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.UIXHelper;
import oracle.cabo.servlet.ui.partial.PartialPageEventUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.AttributeKey;
import oracle.cabo.ui.BaseMutableUINode;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.SubTabLayoutBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.beans.nav.SubTabBarBean;
import oracle.cabo.ui.partial.PartialPageContext;
import oracle.cabo.ui.partial.PartialPageUtils;

public class RepositoryPage extends HttpServlet
{
  /**
   * Names shared by the form, the request parameters and the UIX template node ids; FILE_PATH is
   * both the submitted parameter and the id of the node that setRepTypeVisible shows or hides.
   */
  static final String CONFIG_FORM           = "ConfigForm";
  static final String APPLY_BUTTON          = "ApplyButton";
  static final String CANCEL_BUTTON         = "CancelButton";
  static final String JDBC_CONN_TYPE        = "jdbc";
  static final String JNDI_CONN_TYPE        = "jndi";
  static final String REPOSITORY_TYPE       = "REPOSITORY_TYPE";
  static final String REPOSITORY_DIV        = "REPOSITORY_DIV";
  static final String FILE_PATH             = "FILE_PATH";

  /**
   * Parameter and node names for the XML DB repository and its connection details; the JDBC names
   * are read together in handleSubmit and must all be non-empty.
   */
  static final String XDB_PATH              = "XDB_PATH";
  static final String XDB_CONN_TYPE         = "XDB_CONN_TYPE";
  static final String XDB_JNDI_NAME         = "XDB_JNDI_NAME";
  static final String XDB_JDBC_URL          = "XDB_JDBC_URL";
  static final String XDB_JDBC_USERNAME     = "XDB_JDBC_USERNAME";
  static final String XDB_JDBC_PASSWORD     = "XDB_JDBC_PASSWORD";
  static final String XDB_JDBC_DB_DRIVER    = "XDB_JDBC_DB_DRIVER"; 

  /**
   * Ids of regions in the template that are hidden through their style attribute, or that are sent
   * back as partial-page targets.
   */
  static final String XML_DB_DIV            = "XMLDBDiv";
  static final String XDB_CONN_DIV          = "XDB_CONN_DIV";
  static final String XDB_JDBC_DIV          = "XDB_JDBC_DIV";

  public void doGet(HttpServletRequest request,
                  HttpServletResponse response)
        throws ServletException, IOException
  {
    // GET and POST share one path, so a GET that carries ApplyButton=Y also saves settings.
    doPost(request, response);
  }

  public void doPost(HttpServletRequest request,
                  HttpServletResponse response)
        throws ServletException, IOException
  {
     // check to see if we can access
     // if not redirect to deny.jsp
     if ( !AdminUtils.checkAccess(request) )
     {
          // Denied users are sent away before any parameter is read, so neither saving nor
          // rendering runs for them.
          response.sendRedirect(request.getContextPath() + "/deny.jsp");
          return;
     }

     try
     {  
        // Only the exact value "Y" counts as a submit; a missing or different value renders the
        // page instead.
        if ( "Y".equals(request.getParameter(APPLY_BUTTON)) )
        {
           handleSubmit(request, response);
        }
        else
        {
           render(request, response);
        }
     }
     catch (CreateException ce)
     {
        // CreateException is not among the servlet's declared exceptions, so it is wrapped to
        // leave the servlet.
        throw new ServletException(ce);
     }
  }
  
  // handle the submit from the configuration page
  // retrieve the parameters from the request
  // and populate the configuration objects
  private void handleSubmit(HttpServletRequest  request,
                            HttpServletResponse response) 
             throws UnsupportedEncodingException, IOException, CreateException
  {
     // The session is fetched before the try so that the catch block below can also store its
     // error message in it.
     HttpSession session = request.getSession();
     try {
       // lock the config file
       // throw exception if cannot lock

       ConfigProvider config = GlobalContext.getConfigProvider();
       // The lock is taken by name from the config provider and released in the finally block
       // below, even when building or writing the config fails.
       FileLock lock = config.getLock("/Configuration/xmlp-server-config.xml");

       if ( lock == null )
       {
          // Thrown inside the outer try, so a failed lock ends as a session message plus the usual
          // redirect, not as a servlet error.
          throw new ResourceNotFoundException("Could not write to configuration file");
       }

       try
       {
          // retrieve the current server configuration
          ServerConfig current = getCurrentConfig();

          // set the changes
          ServerConfig resourceCfg = new ServerConfig();

          // A value other than "file" or "xdb" leaves resourceCfg without resource settings, and
          // it is still written out below.
          String repType = request.getParameter(REPOSITORY_TYPE);

          if ( "file".equals(repType) )
          {
            resourceCfg.setResourceConfig("file",
                     request.getParameter(FILE_PATH));
          }
          else if ( "xdb".equals(repType) )
          {
            resourceCfg.setResourceConfig("xdb",
                     request.getParameter(XDB_PATH));

            String xdbConnType = request.getParameter(XDB_CONN_TYPE);

            // A connection type other than jdbc or jndi sets no data source on the new config.
            if ( JDBC_CONN_TYPE.equals(xdbConnType) )
            {
               // The driver parameter decides the class before any validation: a driver that
               // isOracleBIDriver accepts gets a BISDataSource, any other a JDBCDataSource, and
               // both are filled the same way.
               JDBCDataSource jdbcDS;
               //For BI EE
               if (JDBCDataSource.isOracleBIDriver(
                     request.getParameter(XDB_JDBC_DB_DRIVER)))
                 jdbcDS = new BISDataSource();
               else
                 jdbcDS = new JDBCDataSource();

               String urlValue      = request.getParameter(XDB_JDBC_URL);
               String usernameValue = request.getParameter(XDB_JDBC_USERNAME);
               String passwordValue = request.getParameter(XDB_JDBC_PASSWORD);
               String driverValue   = request.getParameter(XDB_JDBC_DB_DRIVER);

               // All four JDBC fields are required; a null or empty value in any of them aborts
               // the save through AdminException, whose message key is resolved for the request in
               // the catch block.
               if ( (null==urlValue || "".equals(urlValue)) || 
                    (null==usernameValue || "".equals(usernameValue)) ||
                    (null==passwordValue || "".equals(passwordValue)) ||
                    (null==driverValue || "".equals(driverValue)) )
               {
                  throw new AdminException("JDBC_PARAMETERS_MISSING_MSG",
                       "Please provide all the required information for the JDBC connection.", 0, null);
               }               

               jdbcDS.setUrl(urlValue);
               jdbcDS.setUsername(usernameValue);

               String password = passwordValue;
               
               // setExistingValues puts this same six-asterisk mask in the form, so receiving it
               // back means the user kept the stored password, which is then copied from the
               // current config. Any other text, including a password that really is six
               // asterisks, is taken literally.
               if ( !"******".equals(password) )
               {
                 jdbcDS.setPassword(password);
               }
               else
               {
                 DataSource currentDS = current.getDataSource();
                 if ( !( currentDS instanceof JDBCDataSource) )
                 {
                    // The mask can only be resolved when the stored data source is JDBC; after a
                    // switch from JNDI to JDBC the user must type a real password.
                    throw new XDOException("Invalid JDBC password.");
                 }
                 
                 String currentPwd = ((JDBCDataSource)currentDS).getPassword();
                 jdbcDS.setPassword(currentPwd);
               }
               
               jdbcDS.setDriver(driverValue);

               resourceCfg.setDataSource(jdbcDS);
            }
            else if ( JNDI_CONN_TYPE.equals(xdbConnType) )
            {
               String jndinameValue = request.getParameter(XDB_JNDI_NAME);

               if ( (null==jndinameValue || "".equals(jndinameValue)) )
               {
                  throw new AdminException("JNDI_PARAMETERS_MISSING_MSG",
                       "Please provide all the required information for the JNDI connection.", 0, null);
               }               

               // Only the JNDI name is stored; URL, user, password and driver are ignored for this
               // connection type.
               JNDIDataSource jndiDS = new JNDIDataSource();
               jndiDS.setJndiName(jndinameValue);
               resourceCfg.setDataSource(jndiDS);
            }
          }

          // Get the real path to application root
          String realAppRootPath = getServletConfig().getServletContext().
                                          getRealPath ("/");

          // Add the path seperator if its not there       
          if (!realAppRootPath.endsWith(File.separator) &&
              !realAppRootPath.endsWith("/")) {
              // Ensures exactly one separator before WEB-INF: for example a real path of
              // "/srv/app" becomes "/srv/app/" and the target is
              // "/srv/app/WEB-INF/xmlp-server-config.xml".
              realAppRootPath = realAppRootPath + File.separator;
          }
          
          String resourceConfigPath = realAppRootPath + 
                 "WEB-INF" + File.separator+ "xmlp-server-config.xml";
          
          if  ( resourceConfigPath == null )
          {
              throw new Exception ("Cannot write to XML Publisher configuration file");
          }
          
          // write out the config
          ConfigHelper.writeResource(resourceCfg, 
               new BufferedOutputStream(
                new FileOutputStream(resourceConfigPath)));

        }
        // make sure we release the lock
        finally {
           // Released only after the write call has returned, so the file is not written outside
           // the lock.
           lock.release();
        }
   
        // set the confirmation message
        session.setAttribute("_xdo_admin_message",
            NLSUtils.getString(request, "SERVER_CONFIG_SAVE_CONFIRM",
              "Settings saved successfully.  Any changes will not take effect until the application is restarted."));
        // The message and its type are stored in the session so they outlive the redirect below;
        // the error paths set only the message, not the type.
        session.setAttribute("_xdo_admin_message_type", "confirmation");       

     }
     catch ( Exception e )
     {
        
        // AdminException messages are localised through the request; for any other exception the
        // raw getMessage text is stored, which may be null.
        if ( e instanceof AdminException )
        {
           session.setAttribute("_xdo_admin_message", 
               ((AdminException)e).getMessage(request));
        }
        else
        {
              session.setAttribute("_xdo_admin_message", e.getMessage());  
        }
     } 

     // The redirect runs on success and on every caught failure, so a reload after a submit
     // repeats a plain render, not the save.
     response.sendRedirect(request.getContextPath() + "/servlet/adm/config/repository");

  }

  // renders the page
  protected void render(HttpServletRequest req,
                        HttpServletResponse res)                        
                        throws         IOException, CreateException
  {
      // The locale comes from NLSUtils for this request, so every NLSUtils.getString label in
      // renderBody is resolved against it.
      ServletRenderingContext context = new ServletRenderingContext(req, res,
          getServletConfig());
      context.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));


      // Despite its name this holds the character encoding handed to prepareResponse.
      String contentType = "UTF-8";

      context.prepareResponse(contentType, true);

      // 
      // Render Style Sheet
      //
      StyleSheetBean.sharedInstance().render(context);

      // The body is rendered between prepareResponse and finishResponse, after the shared style
      // sheet, so the page markup follows the style sheet in the output.
      renderBody(req, context);

      context.finishResponse();
  }

  protected void renderBody(HttpServletRequest req, ServletRenderingContext ctx)
        throws IOException, CreateException
  {

    // load the page template UIX page
    BaseMutableUINode root = UIXHelper.getNodeTreeFromUIX(req, ctx, 
           getServletContext().getRealPath("/xdo/uix/adm/config/repository.uix"));

    
    // find the cancel button and set the destination to
    // the home page for the administration interface
    BaseMutableUINode cancelButton = UIXHelper.findIndexedChildRecursive(ctx, root, 
         CANCEL_BUTTON);
    // The cancel button points to the admin home page; the lookup assumes the template defines a
    // node with the CancelButton id.
    cancelButton.setAttributeValue(UIConstants.DESTINATION_ATTR,
         req.getContextPath() + "/servlet/admin");       


    
    // Create a Partial page context.
    PartialPageContext partialPageContext = PartialPageEventUtils.createPartialPageContext(req);

    // If we are resopnding to partial event.
    if (null != partialPageContext)
    {
        // Handle the partial event on any of the regions.
        handlePartialEvent(req, ctx, partialPageContext, root);

        // Set the partial page context.
        PartialPageUtils.setPartialPageContext(ctx, partialPageContext);
    }
    // If we are responding to regular (non-partial) event.
    else
    {
       // set the existing values for the server configuration
       setExistingValues(ctx, root);
    }

    /* Breadcrumb navigation */
    String pageTitle = NLSUtils.getString(req, "REPORT_REPOSITORY_HEADER",
       "Report Repository");
   
    // Each breadcrumb entry is a String array; this page adds a single entry holding its own
    // title.
    Vector breadcrumbs = new Vector();

    String[] currentPageBC = {pageTitle};
    breadcrumbs.addElement(currentPageBC);

    // Render for subtabs links
    SubTabLayoutBean subTabLayout = new SubTabLayoutBean();
    // Three sub-tabs are added in order: repository, server and scheduler configuration.
    SubTabBarBean subTabBar = new SubTabBarBean();

    LinkBean repositoryLink = new LinkBean();            
    repositoryLink.setText(NLSUtils.getString(req, "REPORT_REPOSITORY_HEADER",
       "Report Repository"));
    repositoryLink.setShortDesc(NLSUtils.getString(req, "REPORT_REPOSITORY_HEADER",
       "Report Repository"));
    repositoryLink.setStyleClass("OraLinkText");
    repositoryLink.setDestination(req.getContextPath() + "/servlet/adm/config/repository");

    subTabBar.addLink(repositoryLink);

    LinkBean serverLink = new LinkBean();            
    serverLink.setText(NLSUtils.getString(req, "SERVER_CONFIG_PAGE_TITLE",
       "Server Configuration"));
    serverLink.setShortDesc(NLSUtils.getString(req, "SERVER_CONFIG_PAGE_TITLE",
       "Server Configuration"));
    serverLink.setStyleClass("OraLinkText");
    serverLink.setDestination(req.getContextPath() + "/servlet/adm/config/serverconfig");
   
    subTabBar.addLink(serverLink); 
    
    LinkBean schedulerLink = new LinkBean();            
    schedulerLink.setText(NLSUtils.getString(req, "SCHEDULER_CONFIG_PAGE_TITLE",
       "Scheduler Configuration"));
    schedulerLink.setShortDesc(NLSUtils.getString(req, "SCHEDULER_CONFIG_PAGE_TITLE",
       "Scheduler Configuration"));
    schedulerLink.setStyleClass("OraLinkText");
    schedulerLink.setDestination(req.getContextPath() + "/servlet/adm/config/schedulerconfig");
   
    subTabBar.addLink(schedulerLink);

    // Index 0 selects the repository link, because it was added first; reordering the addLink
    // calls needs this index changed.
    subTabBar.setSelectedIndex(0);

    subTabLayout.setSubTabs(subTabBar);

    SpacerBean topSpace = new SpacerBean();
    // Blank space of 5 above and 25 below the template content, added around root as the layout's
    // indexed children in that order.
    topSpace.setHeight(5);
    SpacerBean bottomSpace = new SpacerBean();
    bottomSpace.setHeight(25);        

    subTabLayout.addIndexedChild(topSpace);
    subTabLayout.addIndexedChild(root);                
    subTabLayout.addIndexedChild(bottomSpace);

    HeaderBean pageHeader = new HeaderBean();
    pageHeader.setText(NLSUtils.getString(req, "SYSTEM_MAINTENANCE",
       "System Maintenance"));

    // The header wraps the sub-tab layout, which holds root, so the whole tree is passed to
    // renderAdminPage in one node.
    pageHeader.addIndexedChild(subTabLayout);


    // renders the page out
    AdminUtils.renderAdminPage(req, ctx, pageHeader, breadcrumbs);

  }

  // populates the existing values for the configuration
  // into the page
  private void setExistingValues(ServletRenderingContext ctx, 
                                 BaseMutableUINode root) 
              throws CreateException
  {
    // retrieve the current config
    ServerConfig cfg = getCurrentConfig();

    
    // When cfg is null nothing is prefilled and the template defaults remain.
    if ( cfg != null )
    {
        Hashtable values = new Hashtable();
        Hashtable visible = new Hashtable();

        // Any type other than "file", null included, goes down the XML DB branch below, so XDB
        // fields are filled whenever the stored type is not "file".
        String repType = cfg.getResourceType();

        if (null!=repType)
           values.put(REPOSITORY_TYPE, repType);

        // The visibility of the two repository regions follows the stored type, so the first
        // render matches the saved setting.
        setRepTypeVisible(ctx, root, repType);

        if ( "file".equals(repType) )
        {
           if (null!=cfg.getResourceRootPath())
              values.put(FILE_PATH, cfg.getResourceRootPath());
        }
        else
        {
           if (null!=cfg.getResourceRootPath())
              values.put(XDB_PATH, cfg.getResourceRootPath());
                                              
           // Connection details are read from the stored data source; with no data source the
           // connection regions keep their template state.
           DataSource xdbDS = cfg.getDataSource();

           if ( xdbDS != null )
           {
              String connType = null;
              if ( xdbDS instanceof JDBCDataSource )
              {
                 // Each stored field is copied only when present, since a missing value would
                 // leave the matching form field empty anyway.
                 JDBCDataSource jdbc = (JDBCDataSource)xdbDS;

                 connType = JDBC_CONN_TYPE;

                 if (null!=jdbc.getUrl())
                    values.put(XDB_JDBC_URL, jdbc.getUrl());

                 if (null!=jdbc.getUsername())
                    values.put(XDB_JDBC_USERNAME, jdbc.getUsername());
                    
                 // show a mask instead of the stored password;
                 // on submit the mask keeps the current password
                 if (null!=jdbc.getPassword())
                    values.put(XDB_JDBC_PASSWORD, "******");

                 if (null!=jdbc.getDriver())
                    values.put(XDB_JDBC_DB_DRIVER, jdbc.getDriver());                    

              }
              else if ( xdbDS instanceof JNDIDataSource ) 
              {
                 connType = JNDI_CONN_TYPE;
                  
                 String jndiName = ((JNDIDataSource)xdbDS).getJndiName();
                 
                 if ( null!= jndiName)
                    values.put(XDB_JNDI_NAME, jndiName);
              }

              // The connection type chooses both the selected value and, through
              // setXDBConnVisible, which connection region is visible.
              values.put(XDB_CONN_TYPE, connType);

              setXDBConnVisible(ctx, root, connType);
           }

        }

        // All collected values are applied in one call, keyed by the node ids used as map keys
        // above.
        UIXHelper.setNodeValues(ctx, root, values);
        UIXHelper.setNodesVisible(ctx, root, visible);
    }

  }

  // shows the File path region or the XML DB region
  // based on the resource type value
  private void setRepTypeVisible(ServletRenderingContext ctx, 
                                 BaseMutableUINode root, 
                                 String repType)              
  {
      // shows either the xml db div or the file path
      // depending on the value
      BaseMutableUINode xmldbDiv = UIXHelper.findIndexedChildRecursive(ctx, root,
                                   XML_DB_DIV);
      // The two regions are hidden in different ways: the file path node is left out of rendering
      // entirely, while the XML DB div stays in the markup and is hidden with CSS, so its fields
      // still exist on the page.
      BaseMutableUINode filePath = UIXHelper.findIndexedChildRecursive(ctx, root,
                                   FILE_PATH);

      if ( "file".equals(repType) )           
      {
          
          // For "file" the path field renders and the XML DB div gets display:none.
          filePath.setRendered(true);
          xmldbDiv.setAttributeValue(AttributeKey.getAttributeKey("style"), 
                  "display:none");                
      }
      else
      {
          // Any other type, null included, drops the file path field and clears the div's style so
          // the XML DB region shows.
          filePath.setRendered(false);
          xmldbDiv.setAttributeValue(AttributeKey.getAttributeKey("style"), 
                  "");             
      }
  }

  // shows the connection details based on the 
  // xdb connection type
  private void setXDBConnVisible(ServletRenderingContext ctx,
                     BaseMutableUINode root,
                     String connType)
  {                                 
    // As with the repository regions, the JDBC div is hidden by CSS while the JNDI name node is
    // removed from rendering.
    BaseMutableUINode jdbcDiv = UIXHelper.findIndexedChildRecursive(ctx, root, 
                           XDB_JDBC_DIV);

    BaseMutableUINode jndiName = UIXHelper.findIndexedChildRecursive(ctx, root,
                           XDB_JNDI_NAME);

    // A connection type that is neither jndi nor jdbc changes nothing, leaving both nodes as the
    // template defines them.
    if ( JNDI_CONN_TYPE.equals(connType) )           
    {
       // use the jndi name
       jndiName.setRendered(true);
       jdbcDiv.setAttributeValue(AttributeKey.getAttributeKey("style"), 
           "display:none");
    }
    else if ( JDBC_CONN_TYPE.equals(connType) )
    {
        // use the jdbc 
       jndiName.setRendered(false);
       jdbcDiv.setAttributeValue(AttributeKey.getAttributeKey("style"), 
           "");                        
    }                                  
  }

  /**
   * Handle the partial events of the repository type and
   * the xdb connection type regions.
   * @param req Httpservlet request for the current request.
   * @param ctx Context for the servlet.
   * @param partialPageContext Context receiving the partial targets.
   * @param root Root node of the page.
   */
  private void handlePartialEvent(HttpServletRequest req, 
                                  ServletRenderingContext ctx,
                                  PartialPageContext partialPageContext,
                                  BaseMutableUINode root)
  {

      // Get the current event.
      String event = req.getParameter("event");

      // Handle the repository type event.
      if ("repEvent".equals(event))
      {
          // The type comes from the partial request itself, not from the stored config, so the
          // regions follow the user's unsaved choice.
          String repType = req.getParameter(REPOSITORY_TYPE);

          setRepTypeVisible(ctx, root, repType);

          if ( "xdb".equals(repType) )
          {
             // Switching to XML DB always shows the JDBC details first, whatever connection type
             // is stored.
             setXDBConnVisible(ctx, root, JDBC_CONN_TYPE);
          }

          // The whole repository region is the refresh target, since both the file path and the
          // XML DB parts may have changed.
          partialPageContext.addPartialTarget(REPOSITORY_DIV);
   
      }
      else if ("xdbConnEvent".equals(event) )
      {
          // Only the connection area is refreshed for this event; events with any other name add
          // no partial target.
          String connType = req.getParameter(XDB_CONN_TYPE);
         
          setXDBConnVisible(ctx, root, connType);
          partialPageContext.addPartialTarget(XDB_CONN_DIV);         
      }
  }


  // retrieve the current configuration
  private ServerConfig getCurrentConfig()
                 throws CreateException
  {
   
     // A new ServerConfig is filled from the deployed file on each call, so handleSubmit and
     // setExistingValues both see what is currently on disk.
     ServerConfig cfg = new ServerConfig();

     // The file is read through the servlet context, while handleSubmit writes to the real-path
     // location of the same WEB-INF file.
     InputStream configFile = getServletConfig().getServletContext().
         getResourceAsStream("/WEB-INF/xmlp-server-config.xml");

     
     ConfigHelper.configure(cfg, configFile);

     return cfg; 
  }

}
