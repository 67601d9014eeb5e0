/*
 * Registers a product, its application and a project with a Hyperion shared services registry
 * through one static CMSClient. registerAll and deRegisterAll each call init, which loads the
 * registration file names and paths from the config provider, and then login. login authenticates
 * through CSS to get an SSO token and builds the client from it. Every other public method uses
 * that client, so it only works after a successful login. registerAll first tears everything down
 * through deRegisterAll, then removes any existing product, application, project and membership
 * before creating each one.
 */
package oracle.apps.xdo.security.util;

import com.hyperion.css.CSSAPIIF;
import com.hyperion.css.CSSException;
import com.hyperion.css.CSSSystem;
import com.hyperion.css.common.CSSUserIF;
import com.hyperion.interop.lib.ApplicationResource;
import com.hyperion.interop.lib.CMSClient;
import com.hyperion.interop.lib.OperationFailedException;
import com.hyperion.interop.lib.ProductResource;
import com.hyperion.interop.lib.ProjectResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.Resource;

public class CSSRegistry {
    /**
     * These four fields are filled by init from the configured resources and passed to the client
     * by registerAll and deRegisterAll.
     */
    private static String mProductRegFilePath = null;
    private static String mProductRegFileName = null;
    private static String mAppRegFilePath = null;
    private static String mAppRegFileName = null;
    
    /**
     * Null until login succeeds; it is replaced on every login, and all registry methods below
     * call through it.
     */
    private static CMSClient mClient = null;

    public static final String BIP_CSS_PRODUCT_NAME = "BIP-9.5.0";
    public static final String BIP_CSS_APP_NAME = "BI Publisher";
    public static final String BIP_CSS_APP_ID = "BIP:BI Publisher";
    public static final String BIP_CSS_APP_DISPLAY_NAME = "BI Publisher Enterprise";
    public static final String BIP_CSS_PROJECT_NAME = "BI Publisher";

    public static String[] listProducts( ) throws OperationFailedException {
        String[] resultProducts = null;
        List fetchedProducts = new ArrayList();
        // Product names are copied out in the order the client returns them.
        ProductResource[] pres = mClient.getProducts();
        for (int i=0; i<pres.length; i++) {
            fetchedProducts.add(pres[i].getName());
        }
        // An empty registry gives a zero-length array, not null.
        resultProducts = new String[fetchedProducts.size()];
        for (int i=0; i < fetchedProducts.size(); i++) {
            resultProducts[i] = (String)fetchedProducts.get(i); 
        }
        
        return resultProducts;
    }

    public static ProjectResource getProject( String projectName ) 
        throws OperationFailedException {
        
        ProjectResource proj = null;
        // Whatever the client returns for an unknown name is passed back unchanged.
        proj = mClient.getProjectByName(projectName);
         
        return proj;
    }
    
    public static void createProject( String projectName ) 
        throws OperationFailedException {
        mClient.createProject(projectName);
    }
    
    public static boolean doesProjectExist( String projectName ) 
        throws OperationFailedException {
            
        boolean result = false;
        result = mClient.doesProjectExist(projectName);
        return result;
    }
    
    public static String[] listProjects( ) throws OperationFailedException {
        String[] resultProjects = null;
        List fetchedProjects = new ArrayList();
        // Same copy pattern as listProducts, but for project names.
        ProjectResource[] pres = mClient.getProjectResources();
        for (int i=0; i<pres.length; i++) {
            fetchedProjects.add(pres[i].getName());
        }
        resultProjects = new String[fetchedProjects.size()];
        for (int j=0; j < fetchedProjects.size(); j++) {
            resultProjects[j] = (String)fetchedProjects.get(j);
        }
        
        return resultProjects;
    }
        
    public static void addAppToProject(String project, String product, String app) 
        throws OperationFailedException {
            
        // The application is named by product and app, but removeAppFromProject identifies it by
        // app name alone.
        mClient.addAppToProject(project, product, app);
    }

    public static boolean doesAppExistInProject(String project, String product, String app) 
        throws OperationFailedException {
            
        boolean result = false;
        result = mClient.doesAppExistInProject(project, product, app);
        return result;
    }
    
    public static void removeAppFromProject(String project, String app) 
        throws OperationFailedException {
            
        mClient.removeAppFromProject(project, app);
    }
          
    public static void deleteProject(String project) 
        throws OperationFailedException {
            
        mClient.deleteProject(project);
    }
    
    public static void registerProduct(String product, 
                                       String productRegFileName, String productRegFilePath)
        throws OperationFailedException {
            
        // Passing null for the application and its display name registers the product alone;
        // registerApplication uses the same call with those filled in.
        mClient.register(product, null, null, productRegFileName, productRegFilePath);
    }
    
    public static boolean doesProductExist(String productName) 
        throws OperationFailedException {
            
        return mClient.doesProductExist(productName);
    }

    public static void registerApplication(String product, 
                                              String app, String appDisplayName, 
                                              String appRegFileName, String appRegFilePath)
        throws OperationFailedException {
        
        mClient.register(product, app, appDisplayName, appRegFileName, appRegFilePath);
    }

    public static boolean doesApplicationExist(String productName, String appName) 
        throws OperationFailedException {
            
        boolean result = false;
        result = mClient.doesApplicationExist(productName, appName);
        return result;
    }
    
    public static String[] listApplications() 
        throws OperationFailedException {
            
        String[] resultApplications = null;
        List fetchedApplications = new ArrayList();
        ApplicationResource[] apps = mClient.getApplications();
        for (int i=0; i<apps.length; i++) {
            // Collects application IDs, not display names, so entries look like BIP_CSS_APP_ID
            // rather than the display name.
            fetchedApplications.add(apps[i].getApplicationID());
        }
        resultApplications = new String[fetchedApplications.size()];
        for (int i=0; i < fetchedApplications.size(); i++) {
            resultApplications[i] = (String)fetchedApplications.get(i);
        }
        
        return resultApplications; 
    }
    
    public static void deRegisterApplication(String product, String app, String appRegFile) 
        throws OperationFailedException {
            
        // Needs the registration file name that init loaded, so callers pass mAppRegFileName.
        mClient.deRegister(product, app, appRegFile);
    }

    public static void deRegisterProduct(String product, String prodRegFile) 
        throws OperationFailedException {
            
        mClient.deRegister(product, prodRegFile);           
    }

    public static void setApplicationProperty(String localId, 
                                              String productCode, String propName, String propValue) 
        throws OperationFailedException {
            
        // A plain pass-through to the client; nothing in this class calls it during registration.
        mClient.setApplicationProperty(localId, productCode, propName, propValue);      
    }
    
    public static String getToken(String username, String password, String host) throws CSSException 
    {
        String ssoToken = null;

        Map context = new HashMap(5);

        String hyperionHome = null;

        // obtain configured hyperion.home. 
        hyperionHome = System.getProperty("hyperion.home");

        if ( hyperionHome == null ) {
            throw new CSSException("Hyperion HOME is not set");
        }
        
        // The same map goes to getInstance while still empty and is then filled with host, login
        // name and password for authenticate.
        CSSSystem instance = CSSSystem.getInstance(context, hyperionHome);

        CSSAPIIF css = instance.getCSSAPI();

        /* prepare context */
        context.put("hyperion.login.hostinfo", host);
        context.put("hyperion.loginName", username);
        context.put("hyperion.password", password);
        
        /* authenticate */
        CSSUserIF user = css.authenticate(context);
        // This user token is what login passes to the CMSClient constructor.
        ssoToken = user.getToken();
        return ssoToken;
    }

    /**************************************
    * LOGIN
    **************************************/
    private static void login(String user, String password, 
                              String bipHost, String hssHost, String hssPort ) 
        throws CSSException {
            
        String token = getToken( user, password, bipHost );
        
        // A null token stops login before the client is replaced, so an earlier client, if any, is
        // kept.
        if (token == null) throw new CSSException("Null sso token.");
        // The port string is parsed as an integer; a non-numeric port throws, and the callers turn
        // that into a "Failed to login" CSSException.
        mClient = new CMSClient( token, hssHost, Integer.valueOf(hssPort) );
    }

    public static void init( ) throws CSSException {
        ConfigProvider configProvider = GlobalContext.getConfigProvider();
        /* Product Registration File */
        Resource xdoPrdCfg = configProvider.getResource("/Security/bip.product");
        if ( xdoPrdCfg == null ) throw new CSSException("Product Registration File (bip.product) does not exist.");
        mProductRegFileName = xdoPrdCfg.getFileName();
        mProductRegFilePath = xdoPrdCfg.getAbsolutePath();

        /* Application Registration File */
        Resource xdoAppCfg = configProvider.getResource("/Security/bip.instance");
        if ( xdoAppCfg == null ) throw new CSSException("Application Registration File (bip.instance) does not exist.");
        mAppRegFileName = xdoAppCfg.getFileName();
        mAppRegFilePath = xdoAppCfg.getAbsolutePath();      
    }

    public static boolean registerAll(String adminUser, String adminPassword, 
                                      String bipHost, String hssHost, String hssPort) 
        throws CSSException, OperationFailedException {
        /* Deregister all first */
        deRegisterAll(adminUser, adminPassword, bipHost, hssHost, hssPort);
        
        boolean result = false;

        try {
            init();
            /* Login to CSS */
            login( adminUser, adminPassword, bipHost, hssHost, hssPort );
        } catch (CSSException ex) {
            Logger.log( ex.getMessage(), 4 );
            throw ex;
        } catch (Exception ex) {
            Logger.log("Failed to login:" + ex.getMessage(), 4 );
            throw new CSSException("Failed to login:" + ex.getMessage());
        }
        
        /* Register PRODUCT */
        if ( doesProductExist(BIP_CSS_PRODUCT_NAME) ) {
            deRegisterProduct(BIP_CSS_PRODUCT_NAME, mProductRegFileName);
            Logger.log("Product already exists in CSS", 4);
        } 
        registerProduct(BIP_CSS_PRODUCT_NAME, mProductRegFileName, mProductRegFilePath);
        
        /* Register APP */
        if ( doesApplicationExist(BIP_CSS_PRODUCT_NAME, BIP_CSS_APP_NAME) ) {
            Logger.log("Application already exists for the Product", 4);
            deRegisterApplication(BIP_CSS_PRODUCT_NAME, BIP_CSS_APP_NAME, mAppRegFileName);
        }
        registerApplication(BIP_CSS_PRODUCT_NAME, BIP_CSS_APP_NAME, BIP_CSS_APP_DISPLAY_NAME, 
                            mAppRegFileName, mAppRegFilePath);

        /* Create Project */
        if ( doesProjectExist(BIP_CSS_PROJECT_NAME) ) {
            deleteProject(BIP_CSS_PROJECT_NAME);
            Logger.log("Project already exists", 4);
        }
        createProject(BIP_CSS_PROJECT_NAME);

        /* Add Application to Project */
        if ( doesAppExistInProject(BIP_CSS_PROJECT_NAME, BIP_CSS_PRODUCT_NAME, BIP_CSS_APP_NAME) ) {
            Logger.log("Application is already registered in project", 4);
            removeAppFromProject(BIP_CSS_PROJECT_NAME, BIP_CSS_APP_NAME);
        }
        addAppToProject(BIP_CSS_PROJECT_NAME, BIP_CSS_PRODUCT_NAME, BIP_CSS_APP_NAME);
        
        // The method only returns normally with true; every failure leaves as an exception, so
        // false is never returned.
        result = true;
        return result;
    }


    public static boolean deRegisterAll(String adminUser, String adminPassword, 
                                        String bipHost, String hssHost, 
                                        String hssPort) throws CSSException, 
                                                               OperationFailedException {
        boolean result = false;                                                               

        try {
            init();
            /* Login to CSS */
            login( adminUser, adminPassword, bipHost, hssHost, hssPort );
        } catch (CSSException ex) {
            Logger.log( ex.getMessage(), 4 );
            throw ex;
        } catch (Exception ex) {
            Logger.log("Failed to login:" + ex.getMessage(), 4 );
            throw new CSSException("Failed to login:" + ex.getMessage());
        }
        
        /* Deregister */
        if ( doesProjectExist(BIP_CSS_PROJECT_NAME) ) {
            deleteProject(BIP_CSS_PROJECT_NAME);
        }
        if ( doesApplicationExist(BIP_CSS_PRODUCT_NAME, BIP_CSS_APP_NAME) ) {
            deRegisterApplication(BIP_CSS_PRODUCT_NAME, BIP_CSS_APP_NAME, mAppRegFileName);
        }
                
        if ( doesProductExist(BIP_CSS_PRODUCT_NAME) ) {
            deRegisterProduct(BIP_CSS_PRODUCT_NAME, mProductRegFileName);
        }
        
        result = true;
        return result;

    }
}
