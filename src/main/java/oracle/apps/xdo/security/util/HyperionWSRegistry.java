package oracle.apps.xdo.security.util;

import com.hyperion.hit.registry.Component;
import com.hyperion.hit.registry.ComponentType;
import com.hyperion.hit.registry.Encrypter;
import com.hyperion.hit.registry.Registry;
import com.hyperion.hit.registry.exceptions.RegistryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import oracle.apps.xdo.servlet.GlobalContext;

public class HyperionWSRegistry {
    public final static String PRODUCT_TYPE = "PUBLISHER";
    public final static String PRODUCT_DESC = "BI Publisher Enterprise";
    public final static String BIP_PRODUCT_NAME = "BI Publisher";
    public final static String LOGICAL_WEB_APP_NAME = "BI Publisher Logical Web App";
    public final static String BIP_WEB_APP_NAME = "BI Publisher Web App";
    public final static String URL = "URL";
    public final static String HOST = "host";
    public final static String PORT = "port";
    public final static String SSL_PORT = "SSL_Port";
    public final static String SSL_URL = "SSL_URL";
    public final static String IS_SSL = "isSSL";
    public final static String APP_PATH = "App_Path";
    public final static String WEB_APP_TYPE = "webAppType";
    public final static String CONTEXT = "context";
    public final static String PUBLISHER_WEB_APP = "PUBLISHER_WEBAPP";
    public final static String DISPLAY_VERSION = "displayVersion";
    public final static String SERVER_NAME = "serverName";

    private static String HYPERION_HOME_JVM = "hyperion.home";
    private static String mType = "Type";
    private static String mDescription = "Description";
    private static String mRegFilePath = "/common/config/9.5.0.0/reg.properties";
    private static String mDisplayVersion = "10.1.3.4";

    /**
     * This method updates the hyperion registration properties file
     * reg.properties if any of the values passed in differ from the values
     * currently set in the properties file.  The file will not be updated
     * with a null or "" value.
     *
     * @param jdbcString
     * @param username
     * @param password
     * @param jdbcDriver
     * @throws IOException
     */
    public static void updateRegistrationFile(String jdbcString, String username, String password, String jdbcDriver) throws IOException {
        // Counts changed keys so the file is rewritten only when at least one value differs.
        int counter = 0;
        String hyperionHome = System.getProperty(HYPERION_HOME_JVM);
        File registrationFile = new File(hyperionHome + mRegFilePath);
        Properties properties = new Properties();

        // A missing reg.properties is left alone rather than created.
        if (registrationFile.exists()) {
            InputStream regInputStream = new FileInputStream(registrationFile);
            properties.load(regInputStream);
            regInputStream.close();
        }
        else {
            // nothing to update when the file doesn't exist
            return;
        }
        // Null or empty arguments never overwrite a stored value.
        if (username!= null && !"".equals(username) && !properties.getProperty("username").equals(username)) {
            properties.setProperty("username", username);
            counter++;
        }
        if (jdbcDriver != null && !"".equals(jdbcDriver) && !properties.getProperty("jdbc.driver").equals(jdbcDriver)) {
            properties.setProperty("jdbc.driver", jdbcDriver);
            counter++;
        }
        if (jdbcString != null && !"".equals(jdbcString) && !properties.getProperty("jdbc.url").equals(jdbcString)) {
            properties.setProperty("jdbc.url", jdbcString);
            counter++;
        }
        // The stored password is encrypted, so it is decrypted for the comparison and the new
        // value is encrypted before it is stored.
        if (password != null && !"".equals(password) && !Encrypter.decryptString(properties.getProperty("password")).equals(password)) {
            String encryptPassword = Encrypter.encryptString(password);
            properties.setProperty("password", encryptPassword);
            counter++;
        }
        if (counter > 0) {
            // Properties.store rewrites the whole file with a new header comment and timestamp;
            // the file's original comments and key order are not kept.
            FileOutputStream regOutputStream = new FileOutputStream(hyperionHome + mRegFilePath);
            try {
                properties.store(regOutputStream, "Updated by BI Publisher Workspace Registration API");
            } finally {
                regOutputStream.close();
            }
        }
    }

    /**
     * Inserts registration settings into hyperion workspace registration
     * @param url                       - URL to BIP webserver
     * @param host                      - System host
     * @param port                      - port address of http
     * @param sslPort                   - port address of type ssl
     * @param sslUrl                    - SSL url address of BIP webserver
     * @param appServerType             - Specified application server name
     * @param appPath                   - URL to BIP app dir.
     *
     * @return                          - boolean to conclude if register
     *                                    action was successful.
     *
     * @throws RegistryException
     * @throws SQLException
     */
    public static boolean register(String url,
                                   String host,
                                   String port,
                                   String sslPort,
                                   String sslUrl,
                                   String appServerType,
                                   String appPath) throws RegistryException,SQLException {
        // Remove pre-existing registration entries.
        HyperionWSRegistry.deRegister(url,host,port,sslPort,sslUrl,appPath);

        // Stays false only on paths that throw; every path that returns sets it to true.
        boolean result = false;
        //param check for null or empty strings
        if( (port != null && !"".equals(port)) ||
            (sslPort != null && !"".equals(sslPort))){
            if((url != null && !"".equals(url)) ||
               (sslUrl != null && !"".equals(sslUrl))){
                Registry regInstance = Registry.getInstance();
                Component system9 = regInstance.lookupComponent(ComponentType.SYSTEM9);

                Component biPublisherProduct = system9.newChild(ComponentType.PUBLISHER_PRODUCT);
                biPublisherProduct.setName(BIP_PRODUCT_NAME);
                biPublisherProduct.setPropertyValue(mType, PRODUCT_TYPE);
                biPublisherProduct.setPropertyValue(mDescription, PRODUCT_DESC);
                biPublisherProduct.setEnabled(true);
                regInstance.setLink(system9,biPublisherProduct);
                regInstance.storeComponent(biPublisherProduct);

                Component logicalBiPublisher = biPublisherProduct.newChild(ComponentType.LOGICAL_WEB_APP);
                logicalBiPublisher.setName(LOGICAL_WEB_APP_NAME);
                logicalBiPublisher.setPropertyValue(WEB_APP_TYPE, ComponentType.PUBLISHER_WEBAPP.toString());
                // Context is appPath with every slash removed, e.g. "/xmlpserver" gives
                // "xmlpserver"; appPath must be non-null here.
                logicalBiPublisher.setPropertyValue(CONTEXT,appPath.replace("/",""));
                logicalBiPublisher.setPropertyValue(DISPLAY_VERSION, mDisplayVersion);

                // if normal port is used
                if(url != null && !"".equals(url)) {
                    logicalBiPublisher.setPropertyValue(URL,url);
                    logicalBiPublisher.setPropertyValue(IS_SSL,"false");
                }

                // if ssl port is used
                if(sslUrl != null && !"".equals(sslUrl)) {
                    logicalBiPublisher.setPropertyValue(SSL_URL,sslUrl);
                    logicalBiPublisher.setPropertyValue(IS_SSL,"true");
                }
                // Host is set on the logical web app even when null or empty, unlike the web app
                // below, which skips it.
                logicalBiPublisher.setPropertyValue(HOST,host);
                // A missing SSL port falls back to the normal port: port "9704" with no sslPort
                // stores 9704 for both properties.
                if(port != null && !"".equals(port)){
                    logicalBiPublisher.setPropertyValue(PORT,port);
                    // if sslPort not used, then default to port
                    if(sslPort != null && !"".equals(sslPort)){
                        logicalBiPublisher.setPropertyValue(SSL_PORT,sslPort);
                    }
                    else{
                        logicalBiPublisher.setPropertyValue(SSL_PORT,port);
                    }
                }
                else if(sslPort != null && !"".equals(sslPort)){
                    // No normal port was supplied, so the sslPort is used
                    // for both port properties.
                    logicalBiPublisher.setPropertyValue(SSL_PORT,sslPort);
                    logicalBiPublisher.setPropertyValue(PORT,sslPort);
                }
                logicalBiPublisher.setEnabled(true);
                regInstance.setLink(biPublisherProduct, logicalBiPublisher);
                regInstance.storeComponent(logicalBiPublisher);

                Component biPublisherWebApp = logicalBiPublisher.newChild(ComponentType.PUBLISHER_WEBAPP);
                biPublisherWebApp.setName(BIP_WEB_APP_NAME);

                // check for null or empty arguments; if no
                // argument, then do not supply the property.
                if(host != null && !"".equals(host))
                    biPublisherWebApp.setPropertyValue(HOST,host);
                if(port != null && !"".equals(port)) {
                    biPublisherWebApp.setPropertyValue(PORT,port);
                    if(sslPort != null && !"".equals(sslPort)) {
                        biPublisherWebApp.setPropertyValue(SSL_PORT,sslPort);
                    }
                    else {
                        // supply the port in place of a sslPort if
                        // sslPort is not used
                        biPublisherWebApp.setPropertyValue(SSL_PORT,port);
                    }
                }
                // if port wasn't used, but sslPort was, then use sslPort as
                // default.  Otherwise, don't supply the sslPort property
                else if(sslPort != null && !"".equals(sslPort)) {
                    biPublisherWebApp.setPropertyValue(SSL_PORT,sslPort);
                    biPublisherWebApp.setPropertyValue(PORT,sslPort);
                }
                if(url != null && !"".equals(url))
                    biPublisherWebApp.setPropertyValue(URL,url);
                if(sslUrl != null && !"".equals(sslUrl))
                    biPublisherWebApp.setPropertyValue(SSL_URL,sslUrl);
                biPublisherWebApp.setPropertyValue(CONTEXT,appPath.replace("/",""));
                biPublisherWebApp.setPropertyValue(APP_PATH,appPath);
                biPublisherWebApp.setPropertyValue(WEB_APP_TYPE,PUBLISHER_WEB_APP);
                biPublisherWebApp.setPropertyValue(SERVER_NAME,BIP_PRODUCT_NAME);
                regInstance.setLink(logicalBiPublisher, biPublisherWebApp);
                regInstance.storeComponent(biPublisherWebApp);

                // Reuse the first existing app server whose appServerName equals appServerType, so
                // repeated registrations share one component. A null appServerType never matches
                // and always creates a new one.
                Component appServer = null;
                List appServers = regInstance.lookupComponents(ComponentType.APP_SERVER);
                if (appServers.size() != 0) {
                    for (int i=0; i < appServers.size(); i++) {
                        Component comp = (Component) appServers.get(i);
                        if (comp.getPropertyValue("appServerName") != null && comp.getPropertyValue("appServerName").equals(appServerType)) {
                            appServer = comp;
                            break;
                        }
                    }
                }

                if (appServer == null) {
                    appServer = biPublisherWebApp.newChild(ComponentType.APP_SERVER);
                    appServer.setPropertyValue("appServerName", appServerType);
                    regInstance.storeComponent(appServer);
                }
                regInstance.setLink(biPublisherWebApp, appServer);
                // The root is stored last, after all links to the new children are set.
                regInstance.storeComponent(system9);
                result  = true;
            }
            else{
                throw new RegistryException("Either URL or SSL URL must be entered");
            }
        }
        else{
            throw new RegistryException("Either PORT or SSL PORT must be entered");
        }

        return result;
    }

    /**
     * Remove given component element(s).  Web app and logical web app
     * components are matched either by url and port or by sslUrl and
     * sslPort.
     *
     * @param url
     * @param host
     * @param port
     * @param sslPort
     * @param sslUrl
     * @param appPath
     *
     * @return  boolean to express whether or not the component removal was
     *          successful.
     *
     * @throws RegistryException
     * @throws SQLException
     */
    public static boolean deRegister(String url,
                                     String host,
                                     String port,
                                     String sslPort,
                                     String sslUrl,
                                     String appPath) throws RegistryException,SQLException {

        // Copies HYPERION_HOME into the JVM property, which updateRegistrationFile and
        // getRegistrationProperties read to find reg.properties.
        if (GlobalContext.getProperty("HYPERION_HOME") != null) {
            System.setProperty(HYPERION_HOME_JVM, GlobalContext.getProperty("HYPERION_HOME"));
        }

        boolean result = false;

        // Replace null arguments with empty strings
        String bipPort = null;
        if(port == null){
            port = "";
            bipPort = sslPort;
        }

        if(url == null) {
            url = "";
        }

        if(sslPort == null){
            sslPort = "";
            bipPort = port;
        }

        if(sslUrl == null){
            sslUrl = "";
        }

        Registry regInstance = Registry.getInstance();
        List biPublisherProducts = (List)regInstance.lookupComponentsByName("BI Publisher");
        List logicalBiPublishers = (List) regInstance.lookupComponentsByName("BI Publisher Logical Web App");
        List biPublisherWebApps = (List)regInstance.lookupComponentsByName("BI Publisher Web App");

        // Loop to find product
        for(int i=0;i<biPublisherProducts.size();i++){
            Component biPublisherProduct = (Component)biPublisherProducts.get(i);
            if(biPublisherProduct.getComponentType().equals(ComponentType.PUBLISHER_PRODUCT)){
                regInstance.removeComponent(biPublisherProduct);
            }
        }
        // Loop to find webapp
        for(int j=0;j<biPublisherWebApps.size();j++){
            Component biPublisherWebApp = (Component)biPublisherWebApps.get(j);
            // A web app matches on either url plus port or sslUrl plus sslPort, and also on host
            // and appPath; a null host matches a web app without a host, and appPath must be
            // non-null once any web app is found.
            if(biPublisherWebApp.getComponentType().equals(ComponentType.PUBLISHER_WEBAPP) &&
                ((url.equals(biPublisherWebApp.getPropertyValue(URL)) && port.equals(biPublisherWebApp.getPropertyValue(PORT))) ||
                (sslUrl.equals(biPublisherWebApp.getPropertyValue(SSL_URL)) && sslPort.equals(biPublisherWebApp.getPropertyValue(SSL_PORT)))) &&
                (host == null ? biPublisherWebApp.getPropertyValue(HOST) == null : host.equals(biPublisherWebApp.getPropertyValue(HOST))) &&
                appPath.equals(biPublisherWebApp.getPropertyValue(APP_PATH))){
                regInstance.removeComponent(biPublisherWebApp);
            }
        }
        // Loop to find logicalwebapp
        for(int k = 0;k<logicalBiPublishers.size();k++){
            Component logicalBiPublisher = (Component)logicalBiPublishers.get(k);
            // Logical web apps match like web apps but ignore appPath, since they carry only the
            // derived context.
            if(logicalBiPublisher.getComponentType().equals(ComponentType.LOGICAL_WEB_APP) &&
               ((url.equals(logicalBiPublisher.getPropertyValue(URL)) && port.equals(logicalBiPublisher.getPropertyValue(PORT))) ||
               (sslUrl.equals(logicalBiPublisher.getPropertyValue(SSL_URL)) && sslPort.equals(logicalBiPublisher.getPropertyValue(SSL_PORT)))) &&
               (host == null ? logicalBiPublisher.getPropertyValue(HOST) == null : host.equals(logicalBiPublisher.getPropertyValue(HOST)))){
                regInstance.removeComponent(logicalBiPublisher);
            }
        }
        // Always true once the loops finish; failures surface only as exceptions.
        result = true;
        return result;
    }

    /**
     * Reads reg.properties into a Properties object; a missing file yields an empty one rather
     * than an error.
     */
    public static Properties getRegistrationProperties() throws IOException {
        String hyperionHome = "";
        if (System.getProperty(HYPERION_HOME_JVM) != null)
            hyperionHome = System.getProperty(HYPERION_HOME_JVM);
        else if (GlobalContext.getProperty("HYPERION_HOME")!= null)
            hyperionHome = GlobalContext.getProperty("HYPERION_HOME");

        File registrationFile = new File(hyperionHome + mRegFilePath);
        Properties properties = new Properties();

        if (registrationFile.exists()) {
            InputStream regInputStream = new FileInputStream(registrationFile);
            properties.load(regInputStream);
            regInputStream.close();
        }

        return properties;
    }
}
