package oracle.apps.xdo.service.report;

import java.io.File;
import java.util.Hashtable;

import oracle.apps.xdo.service.util.ConfigParams;
import oracle.apps.xdo.servlet.APIRequest;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;

/**
 * Encapsulates commonly used functionality for online report services
 *
 */
public class ServiceBase {

    /** Buffer size for output streams **/
    static public final int BUFFER_SIZE = 1024000;
    
    /** Shared security handler for all services **/
    protected static SecurityHandler sSecurityHandler = null;

    public ServiceBase() throws Exception {
        // The handler is static, so configuration loads once per class; later constructions skip
        // this while the shared handler is set.
        if (sSecurityHandler == null) {
            try {
                init();
            } catch (Exception excp) {
                System.out.println("Base Service Initialization Exception: " + excp.getMessage());
                excp.printStackTrace();
                // Rethrown so construction fails; the handler stays null and a later construction
                // runs init again.
                throw excp;
            }
        } // if sSecurityHandler == null
    }
    
    /**
     * Prefers xmlp-server-config.xml in the configured directory and falls back to
     * xmlp-online-config.xml without checking that it exists.
     */
    protected static void init() throws Exception {
        Hashtable configParams = ConfigParams.getConfigProps();
        String xmlpOnlineConfigDir = (String)configParams.get("xmlp-online-config-dir");

        String configFile = xmlpOnlineConfigDir + "/xmlp-server-config.xml";

        File f = new File(configFile);
        if (f.exists()) {
            GlobalContext.init(configFile);
        }
        else { // look for xmlp-online-config.xml
            configFile = xmlpOnlineConfigDir + "/xmlp-online-config.xml";
            GlobalContext.init(configFile);
        }

        // initialize security handler
        sSecurityHandler = SecurityHandler.getHandler();
    } // init
    
    /**
     * Creates and initializes the APIRequest for running a report
     */
    protected APIRequest createRequest(String reportAbsPath,
                                       String format,
                                       String template)
    {
        APIRequest req = new APIRequest();
        req.setReportAbsPath(reportAbsPath);

        // Format is set only when non-empty, but a template is set whenever it is non-null, even
        // if blank.
        if (format != null && format.length() > 0) {
            req.setAttribute("_xf", format.trim());
        }

        if (template != null) {
            req.setAttribute("_xt", template.trim());
        }
        
        return req;
    } // createRequest
    
    /**
     * Whether we're using SSO
     **/
    protected boolean isUsingSSO() {
        // SSO applies only when LDAP is enabled and a SINGLE_SIGN_OFF_URL property is configured.
        return sSecurityHandler.isLDAPEnabled() && GlobalContext.getProperty("SINGLE_SIGN_OFF_URL") != null;
    } // isUsingSSO
    
    /**
     * Call security handler and return user
     *
     * @param user User name
     * @param password User password
     */
    protected XDOPrincipal getXDOPrincipal(String user,
                                           String password)
    {
        // This form never uses SSO.
        return getXDOPrincipal(user, password, false);
    } // getXDOPrincipal with 2 args

    /**
     * Call security handler and return user, using SSO when allowed and enabled
     *
     * @param user User name
     * @param password User password
     * @param useSSO Whether SSO may be used
     **/
    protected XDOPrincipal getXDOPrincipal(String user,
                                           String password,
                                           boolean useSSO)
    {
        XDOPrincipal pl = null;
        boolean usingSSO = false;
        if (useSSO) {
            usingSSO = isUsingSSO();
        }


        // With SSO the password is ignored and the principal comes from the user name alone.
        if (usingSSO) {
            // switch to getPrincipalWithSSO
            pl = sSecurityHandler.getPrincipalWithSSO(user);
        }
        else {
            pl = sSecurityHandler.getPrincipal(user, password);
        }

        return pl;
    } // getXDOPrincipal with 3 args
    
} // ServiceBase
