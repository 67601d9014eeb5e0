package oracle.apps.xdo.servlet.ui.admin.security;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.security.CSSValidator;
import oracle.apps.xdo.security.DirectoryValidator;
import oracle.apps.xdo.security.FndValidator;
import oracle.apps.xdo.security.LdapValidator;
import oracle.apps.xdo.security.OraValidator;
import oracle.apps.xdo.security.SasValidator;
import oracle.apps.xdo.security.XdoSAManager;
import oracle.apps.xdo.security.XdoSARole;
import oracle.apps.xdo.security.XdoSAUser;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.TemporaryStorage;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileConfigProvider;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.apps.xdo.servlet.util.IOUtil;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.SubTabLayoutBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.beans.nav.SubTabBarBean;

/**
 * Utility methods for security administration
 */
public class SecurityAdminUtil
{
  /**
   * Constants indicating user object.
   */
  protected static final String ROLE = "role";
  protected static final String USER = "user";

  /**
   * List of built-in roles in XMLP
   */
  public static final String[] BUILTIN_ROLES = 
    {"XMLP_ADMIN", "XMLP_DEVELOPER",
     "XMLP_SCHEDULER", "XMLP_ANALYZER_ONLINE",
     "XMLP_ANALYZER_EXCEL", 
     "XMLP_TEMPLATE_DESIGNER"};
  
  /**
   * Constants for identifying tab index.
   */
  protected static final int CONFIG_SUBTAB = 0;
  protected static final int USER_SUBTAB = 1;
  protected static final int ROLE_SUBTAB = 2;
  
  protected static final String SECURITY_SUBTAB_ID = "SecuritySubTab";

  private static String [] m_fndGuestUserPwd = null;

  /**
   * Renders the body of security pages (users, roles and security 
   * configuration pages).
   * @param req request object passed in
   * @param ctx servlet rendering context
   * @param content main body of the page to be rendered
   * @param selectedTabIndex index of selected tab
   * @param breadcrumbs breadcrumb lists
   * @throws IOException
   */
  public static void renderBody(
    HttpServletRequest req,
    ServletRenderingContext  ctx,
    BaseWebBean content, 
    int selectedTabIndex,
    Vector breadcrumbs) throws IOException  {

    // Every subtab link is built from the context path so that it resolves under the deployed
    // application root.
    String contextPath = req.getContextPath();
    
    // A negative tab index renders the content without sub tabs.
    // Without XDO security the users tab is not displayed, so the
    // indexes of the following tabs decrease by one
    if(selectedTabIndex < 0) 
    {
      AdminUtils.renderAdminPage(req, ctx, content, breadcrumbs);
    }
    else 
    {
      boolean useXdoSecurity = SecurityHandler.getHandler().isXDOSecurityEnabled();

      // create tabs
      SubTabLayoutBean subTabLayout = new SubTabLayoutBean();
      SubTabBarBean subTabBar = new SubTabBarBean();
      // Rendering the sub tabs relies on this ID.
      subTabLayout.setID(SECURITY_SUBTAB_ID);

      // create the configuration subtab
      LinkBean linkObj = new LinkBean();        
      // The same localized string serves as both the link text and its short description. The
      // third argument is the fallback text.
      linkObj.setText(NLSUtils.getString(req, "SECURITY_CONFIGURATION_SUBTAB", "Security Configuration"));
      linkObj.setShortDesc(NLSUtils.getString(req, "SECURITY_CONFIGURATION_SUBTAB", "Security Configuration"));
      linkObj.setStyleClass("OraLinkText");
      linkObj.setDestination(contextPath + "/servlet/adm/security/config");
      subTabBar.addLink(linkObj);

      // create the users subtab
      if(useXdoSecurity != false)
      {
        linkObj = new LinkBean();        
        linkObj.setText(NLSUtils.getString(req, "USERS_SUBTAB", "Users"));
        linkObj.setShortDesc(NLSUtils.getString(req, "USERS_SUBTAB", "Users"));        
        linkObj.setStyleClass("OraLinkText");        
        linkObj.setDestination(contextPath + "/servlet/adm/security/userhome");
        subTabBar.addLink(linkObj);
      }

      // create the roles subtab
      linkObj = new LinkBean();        
      linkObj.setText(NLSUtils.getString(req, "ROLES_SUBTAB", "Roles and Permissions"));
      linkObj.setShortDesc(NLSUtils.getString(req, "ROLES_SUBTAB", "Roles and Permissions"));        
      linkObj.setStyleClass("OraLinkText");
      linkObj.setDestination(contextPath + "/servlet/adm/security/rolehome");
      subTabBar.addLink(linkObj);

      //create the security key update subtab
      linkObj = new LinkBean();
      linkObj.setText(NLSUtils.getString(req, "DIGITAL_SIGNATURE_SUBTAB", "Digital Signature"));
      linkObj.setShortDesc(NLSUtils.getString(req, "DIGITAL_SIGNATURE_SUBTAB", "Digital Signature"));
      linkObj.setStyleClass("OraLinkText");
      linkObj.setDestination(contextPath + "/servlet/adm/security/updatepkcs12");
      subTabBar.addLink(linkObj);

      // Without XDO security the users tab is not added, so every tab after it moves down one
      // slot. ROLE_SUBTAB (2) becomes index 1 and the digital signature tab (3) becomes 2. Indexes
      // up to USER_SUBTAB are passed through unchanged.
      if(useXdoSecurity != false)
        subTabBar.setSelectedIndex(selectedTabIndex);        
      else if(selectedTabIndex > USER_SUBTAB)
        subTabBar.setSelectedIndex(selectedTabIndex - USER_SUBTAB);
      else
        subTabBar.setSelectedIndex(selectedTabIndex);
      subTabLayout.setSubTabs(subTabBar);
      // add tab and content to the layout bean
      
      SpacerBean topSpace = new SpacerBean();
      topSpace.setHeight(5);
      SpacerBean bottomSpace = new SpacerBean();
      bottomSpace.setHeight(25);

      // Children render in insertion order, so the content sits between the top and bottom
      // spacers.
      subTabLayout.addIndexedChild(topSpace);
      subTabLayout.addIndexedChild(content);
      subTabLayout.addIndexedChild(bottomSpace);

      HeaderBean pageHeader = new HeaderBean();
      pageHeader.setText(NLSUtils.getString(req, "SECURITY_CENTER", "Security Center"));
      pageHeader.addIndexedChild(subTabLayout);
      // The header wraps the tab layout, so the page title appears above the sub tabs.
      AdminUtils.renderAdminPage(req, ctx, pageHeader, breadcrumbs);
    }
  }
  
  /**
   * Create a Directory Manager for selected security model.
   * @param session HTTP session passed in
   */
  protected static DirectoryValidator getDirectoryValidator(HttpSession session) 
  {
    DirectoryValidator validator = null;
    if (validator == null) {
      String securityModel =
          GlobalContext.getProperty("SECURITY_MODEL");

      // "LDAP" and "FND" match regardless of case, but the other model names must match exactly.
      // Any other or missing value falls through to the XDO security admin.
      if ("LDAP".equalsIgnoreCase(securityModel)) {

        Properties props = new Properties();
        props.put(
            "xdo.xmlponline.ldap-url",
            GlobalContext.getProperty("LDAP_PROVIDER_URL"));
            props.put(
            "xdo.xmlponline.dn-user-surfix", 
            GlobalContext.getProperty("LDAP_PROVIDER_USER_DN"));
        // Properties is a Hashtable and rejects null values, so optional LDAP settings are copied
        // only when configured. The URL and user DN above are copied unconditionally and must be
        // set. The same applies to every property in the BI_SERVER, ORACLE_DB and HYPERION_CSS
        // branches.
        if (GlobalContext.getProperty(
                "LDAP_PROVIDER_GROUP_ATTR_DESCRIPTION") != null)
            props.put(
                "xdo.xmlponline.group-attribute-description", 
                GlobalContext.getProperty(
                    "LDAP_PROVIDER_GROUP_ATTR_DESCRIPTION"));
        if (GlobalContext.getProperty(
                "LDAP_PROVIDER_GROUP_ATTR_MEMBER") != null)
            props.put(
                "xdo.xmlponline.group-attribute-member", 
                GlobalContext.getProperty(
                    "LDAP_PROVIDER_GROUP_ATTR_MEMBER"));
        if (GlobalContext.getProperty(
                "LDAP_PROVIDER_GROUP_ATTR_NAME") != null)
            props.put(
                "xdo.xmlponline.group-attribute-name", 
                GlobalContext.getProperty(
                    "LDAP_PROVIDER_GROUP_ATTR_NAME"));
        if (GlobalContext.getProperty(
                "LDAP_PROVIDER_GROUP_SEARCH") != null)
            props.put(
                "xdo.xmlponline.group-search-filter", 
                GlobalContext.getProperty(
                    "LDAP_PROVIDER_GROUP_SEARCH"));
        if (GlobalContext.getProperty(
               "LDAP_PROVIDER_GROUP_SEARCH_ROOT") != null)
            props.put(
                "xdo.xmlponline.group-search-root", 
                GlobalContext.getProperty(
                    "LDAP_PROVIDER_GROUP_SEARCH_ROOT"));
        if (GlobalContext.getProperty(
                "LDAP_PROVIDER_FACTORY") != null)
            props.put(
                "xdo.xmlponline.ldap-factory", 
                GlobalContext.getProperty(
                    "LDAP_PROVIDER_FACTORY"));
        if (GlobalContext.getProperty(
                "LDAP_PROVIDER_GROUP_RETRIEVAL_PAGE_SIZE") != null)
            props.put(
                "xdo.xmlponline.group-retrieval-page-size", 
                GlobalContext.getProperty(
                    "LDAP_PROVIDER_GROUP_RETRIEVAL_PAGE_SIZE"));
        if (GlobalContext.getProperty(
                "LDAP_PROVIDER_RDN") != null)
            props.put(
                "xdo.xmlponline.rdn", 
                GlobalContext.getProperty(
                    "LDAP_PROVIDER_RDN"));
        validator = new LdapValidator(props);
        String ldapName =
            GlobalContext.getProperty(
                "LDAP_PROVIDER_ADMIN_USERNAME");
        String ldapPwd =
            GlobalContext.getProperty(
                "LDAP_PROVIDER_ADMIN_PASSWORD");

        validator.validate(ldapName, ldapPwd);
      } else if ("FND".equalsIgnoreCase(securityModel)) {
        File tempFile = null;
        File dbcFile = null;
        try {
          ConfigProvider config = GlobalContext.getConfigProvider();
          Resource resource =
              config.getResource("/Security/fndsecurity.dbc");
          String dbcPath = null;
          // A file-based provider exposes a real path. Any other provider's resource is first
          // copied to a temporary file, so FndValidator always receives a filesystem path.
          if (config instanceof FileConfigProvider) {
            dbcPath = resource.getAbsolutePath();
          } else {
            InputStream is = resource.getInputStream();
             tempFile = TemporaryStorage.getFile();
             tempFile.createNewFile();
             String  tempFilePath = tempFile.getAbsolutePath();
              //use dbc extension
             dbcFile = new 
                         File(tempFilePath.substring(0, 
                                                     tempFilePath.length() - 4) + ".dbc");
             OutputStream dbcFileOut = new BufferedOutputStream(new FileOutputStream(dbcFile));
             IOUtil.readWrite(is, dbcFileOut);
             is.close();
             dbcFileOut.close();
             dbcPath = dbcFile.getAbsolutePath();
          }
            Properties props = new Properties();
            props.put("xdo.xmlponline.fnd-dbc",dbcPath);
            validator = new FndValidator(props);
            String[] guestAccount = getFNDGuestUserPwd();
            validator.validate(guestAccount[0],guestAccount[1]);
          }catch (Exception e) {
            Logger.log(e.getMessage(), 4);
          }finally {
             // Both temporary files are removed whether or not validation succeeded.
             if (dbcFile != null)
                 dbcFile.delete();
             if (tempFile !=null)
                 TemporaryStorage.close(tempFile);
          }
      } else if ("BI_SERVER".equals(securityModel)) {
        String adminName = 
            GlobalContext.getProperty(
                "BI_SERVER_SECURITY_ADMIN_USERNAME");
        String adminPwd =
            GlobalContext.getProperty(
                "BI_SERVER_SECURITY_ADMIN_PASSWORD");
        Properties props = new Properties();
        props.put(
            "xdo.xmlponline.sas-url", 
            GlobalContext.getProperty("BI_SERVER_SECURITY_URL"));
        props.put(
            "xdo.xmlponline.sas-driver", 
            GlobalContext.getProperty("BI_SERVER_SECURITY_DRIVER"));
        props.put(
            "xdo.xmlponline.sas-admin-username", 
            adminName);
        props.put(
            "xdo.xmlponline.sas-admin-password", 
            adminPwd);
        validator = new SasValidator(props);

        validator.validate(adminName, adminPwd);

      } else if ("ORACLE_DB".equals(securityModel)) {
        String adminName =
            GlobalContext.getProperty(
                "ORACLE_DB_SECURITY_ADMIN_USERNAME");
        String adminPwd =
            GlobalContext.getProperty(
                "ORACLE_DB_SECURITY_ADMIN_PASSWORD");

        Properties props = new Properties();
        props.put(
            "xdo.xmlponline.ora-url", 
            GlobalContext.getProperty("ORACLE_DB_SECURITY_URL"));
        props.put(
            "xdo.xmlponline.ora-driver",
            GlobalContext.getProperty("ORACLE_DB_SECURITY_DRIVER"));
        props.put(
            "xdo.xmlponline.ora-admin-username",
            adminName);
        props.put(
            "xdo.xmlponline.ora-admin-password",
            adminPwd);
        validator = new OraValidator(props);

        validator.validate(adminName, adminPwd);

      }
      else if ("HYPERION_CSS".equals(securityModel)) 
        {
            String adminName = 
                GlobalContext.getProperty("CSS_USERNAME");
            
            String adminPasswd = 
                GlobalContext.getProperty("CSS_PASSWORD");
            Properties props = new Properties();
            props.put("xdo.xmlponline.hyperion-home",GlobalContext.getProperty("HYPERION_HOME"));
            props.put("xdo.xmlponline.css-server",GlobalContext.getProperty("CSS_SERVER"));
            props.put("xdo.xmlponline.css-port",GlobalContext.getProperty("CSS_PORT"));
            props.put("xdo.xmlponline.css-admin-username",GlobalContext.getProperty("CSS_USERNAME"));
            props.put("xdo.xmlponline.css-admin-password",GlobalContext.getProperty("CSS_PASSWORD"));
            
            validator = new CSSValidator(props);
            validator.validate(adminName,adminPasswd);
        }
        else {
        // try to load xdo security admin
          try {
              Properties props = new Properties();
            props.put(
              "xdo.xmlponline.xdosa-file-is", 
              GlobalContext.getConfigProvider().getPrincipalConfig());
              // The default model reads users and roles from the principal config and is validated
              // as "guest" with an empty password.
              validator = new XdoSAManager(props);
            validator.validate("guest", "");
          }
          catch (ResourceNotFoundException rn) {
            Logger.log(rn, 4);
          }
        }
    }
    // Callers such as getAllUsers and getAllRoles dereference this result directly, so a null
    // return surfaces there. A new validator is built on every call.
    return validator;
  }

  /**
   * Persists content of the given Directory Validator to the principal file.
   *
   * @param validator Directory Manager to persist
   */
  protected static void saveToPrincipalFile(DirectoryValidator validator)
    throws NamingException, ResourceNotFoundException {
    // The principals file is written when the validator's context is closed on invalidate().
    validator.getInitialContext().addToEnvironment("xdo.xmlponline.xdosa-file-os",
      GlobalContext.getConfigProvider().getPrincipalConfigOutputStream());
    validator.invalidate();
  }

  /**
   * Returns all users from the current Directory Validator.
   *
   * @param session HTTP Session
   * @param useCache <code>true</code> if it is ok to read data from cache;
   * <code>false</code> otherwise
   * @return users from the current Directory Validator
   */
  static Vector getAllUsers(HttpSession session, boolean useCache) {
    Vector allUsers = null;
    // With useCache false the session copy is ignored and overwritten by a fresh load.
    if (useCache) {
      allUsers = (Vector) session.getAttribute("_xdo_security_all_users");
    }

    if (allUsers == null) {
      DirectoryValidator validator = getDirectoryValidator(session);

      allUsers = validator.getAllUsers();
      session.setAttribute("_xdo_security_all_users", allUsers);
    }
    return allUsers;
  }

  /**
   * Gets the XdoSAUser object given the user name.
   *
   * @param session servlet session object
   * @param userName user name of the XdoSAUser
   * @return XdoSAUser corresponding to the user name
   */
  static XdoSAUser getCurrentUser(HttpSession session, String userName) {
    XdoSAUser user = null;
    // Always reloads users from the directory, which also refreshes the session cache.
    Vector users = getAllUsers(session, false);
    // The probe user carries only the name, so lookup depends on XdoSAUser equality ignoring the
    // second argument. An unknown name makes indexOf return -1 and elementAt throw
    // ArrayIndexOutOfBoundsException.
    XdoSAUser target = new XdoSAUser(userName, "");
    user = (XdoSAUser) users.elementAt(users.indexOf(target));
    return user;
  }

  /**
   * Gets all roles from a DirectoryManger.
   *
   * @param session HTTP session passed in
   * @param useCache true if to load from cache; false otherwise
   * @return all roles from the Directory Manager
   */
  static Vector getAllRoles(HttpSession session, boolean useCache) {
    Vector allRoles = null;
    if (useCache) {
      allRoles = (Vector) session.getAttribute("_xdo_security_all_roles");
    }

    if (allRoles == null) {
      DirectoryValidator validator = getDirectoryValidator(session);

      // The built-in roles are removed from this vector in place, and the trimmed list is what
      // gets cached in the session.
      allRoles = validator.getAllRoles();

      // Remove builtin roles from the list of all roles
      for (int i = 0; i < validator.getBuiltinRoles().size(); i++) {
        XdoSARole target = (XdoSARole) validator.getBuiltinRoles().elementAt(i);
        int idx = allRoles.indexOf(target);
        // Only the first equal entry is removed for each built-in role.
        if (idx > -1) {
          allRoles.remove(idx);
        }
      }
      session.setAttribute("_xdo_security_all_roles", allRoles);
    }
    return allRoles;
  }

  /**
    * Gets all built-in roles from current Directory Manager.
    *
    * @param session HTTP session passed in
    * @return array of all builtin roles names
    */
  public static String[] getBuiltInRoleNames(HttpSession session) {
    Vector builtins = new Vector();
    DirectoryValidator validator = getDirectoryValidator(session);

    for (int i = 0; i < validator.getBuiltinRoles().size(); i++) {
      XdoSARole target = (XdoSARole) validator.getBuiltinRoles().elementAt(i);
      builtins.addElement(target.getName());
    }
    // Returns an empty array when the validator reports no built-in roles.
    return (String[]) builtins.toArray(new String[0]);
  }

  /**
   * Gets the XdoSARole object given the role name.
   *
   * @param session servlet session object
   * @param roleName role name of the XdoSARole
   * @return XdoSARole corresponding to the role name
   */
  static XdoSARole getCurrentRole(HttpSession session, String roleName) {
    XdoSARole role = null;
    // Reloads the role list, which excludes built-in roles, so a page edits the role as it is
    // saved now and not as this session last listed it. Asking for a built-in role name, or any
    // unknown name, makes elementAt(-1) throw.
    Vector roles = getAllRoles(session, false);
    XdoSARole target = new XdoSARole(roleName, "");
    role = (XdoSARole) roles.elementAt(roles.indexOf(target));
    return role;
  }
  //reads the FND guest user and password from the dbc file, cached after the first call
  private static String [] getFNDGuestUserPwd()
  {
      // Returns the same array instance on every call, so changes made by a caller are seen by
      // later callers.
      if (m_fndGuestUserPwd != null )
          return m_fndGuestUserPwd;
      String [] guest = new String[2];
      ConfigProvider config = GlobalContext.getConfigProvider();
      Resource dbcFile = config.getResource("/Security/fndsecurity.dbc");
      // When the dbc resource is absent, a pair of nulls is cached and returned.
      if (dbcFile != null ){
          InputStream dbcStream = null;
          try{
              dbcStream = dbcFile.getInputStream();
              BufferedReader reader = new BufferedReader(new InputStreamReader(dbcStream));
              String line = reader.readLine();
              String propName = "GUEST_USER_PWD";
              while(line != null) 
              {
                  // Matches the name anywhere in the line, and only the first matching line is
                  // used.
                  int idx = line.indexOf(propName);
                  if ( idx >= 0 ) {
                      // Skips the property name plus one separator character, then splits at the
                      // first slash. For example, "GUEST_USER_PWD=U1/P1" gives {"U1", "P1"}. A
                      // value without a slash makes substring(0, -1) throw; that exception is
                      // caught and logged, and the entries stay null.
                      String userpwd =line.substring(idx + propName.length() + 1);
                      userpwd = userpwd.trim();
                      int slash = userpwd.indexOf("/");
                      guest[0] = userpwd.substring(0, slash);
                      guest[1] = userpwd.substring(slash + 1);
                      break;
                  }
                  line = reader.readLine();
              }
          }
          catch(Exception e)
          {
              Logger.log(e, 4);
          }
          finally{
              if (dbcStream !=null)
              {
                  try{
                      dbcStream.close();
                  }
                  catch(Exception e )
                  {
                      Logger.log(e, 4);
                  }
              }
          }
      }
      
      // The result is cached for the life of the class even when no GUEST_USER_PWD line was found
      // or parsing failed. In that case both entries stay null on every later call.
      m_fndGuestUserPwd = guest;
      return guest;
  }
}
