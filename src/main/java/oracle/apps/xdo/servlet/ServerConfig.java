/*
 * Holds the server settings: a Properties table, a data source and the repository root paths. The
 * table starts with DEBUG_LEVEL set to "exception". setResourceConfig sets the root: for the
 * "file" type it expands ${key} system-property placeholders through parsePath and checks that the
 * directory can be read and written. If it cannot, it tries the oracle.home directory plus
 * /xdo/repository instead. It then turns backslashes into slashes, drops one trailing slash and
 * builds the Reports, Admin and Users paths. Until setResourceConfig runs, the root and its three
 * subpaths are null.
 */
package oracle.apps.xdo.servlet;

import java.io.File;
import java.util.Properties;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.data.DataSource;

public class ServerConfig {
    protected Properties m_properties;
    protected String m_resourceType;
    protected DataSource m_dataSource;
    protected String m_resourceRootPath;
    protected String m_reportRootPath;
    protected String m_adminRootPath;
    protected String m_homeRootPath;
    
    // system property holding the Oracle home directory
    private static final String ORACLE_HOME    = "oracle.home";
    /**
     * Appended to the Oracle home, with any trailing separator removed, to form the fallback
     * repository.
     */
    private static final String BIP_DEFAULT_CATALOG_HOME
        = "/xdo/repository";

    public ServerConfig() {
        m_properties = new Properties();
        // Initialize
        m_properties.setProperty("DEBUG_LEVEL", "exception");

    }

    public void setDataSource(DataSource ds) {
        m_dataSource = ds;
    }

    public void setProperty(String name, String value) {

        m_properties.setProperty(name, value);
    }

    /**
     * Merges the given entries: keys already present are overwritten and other keys, including the
     * DEBUG_LEVEL default, are kept.
     */
    public void setProperties(Properties props) {

        m_properties.putAll(props);
    }

    public void setResourceConfig(String type, String rootPath) {

        m_resourceType = type;
        // Kept unparsed for non-file types, and also for file types when neither the given
        // directory nor the fallback passes the checks.
        m_resourceRootPath = rootPath; // unparsed rootpath. 

        if ( "file".equalsIgnoreCase(type) ) {
            rootPath = parsePath(rootPath); 
            
            File root = new File(rootPath);
            
            if ( root.exists() && root.isDirectory() && 
                 root.canRead() && root.canWrite() ) {
                m_resourceRootPath = rootPath;
            } else {
                Logger.log("BI Publisher can not read or write the repository: "+rootPath, 
                  1);

                // fall back to the default repository under the Oracle home
                String oracleHome = System.getProperty( ORACLE_HOME );
                if ( oracleHome != null ) {

                    // Removes one trailing separator so that joining with /xdo/repository does not
                    // double the slash.
                    if ( oracleHome.endsWith("/") || oracleHome.endsWith(File.separator) ) {
                        oracleHome = oracleHome.substring(0,oracleHome.length()-1);
                    }
                    String defaultRepositoryRoot = oracleHome + BIP_DEFAULT_CATALOG_HOME;

                    root = new File(defaultRepositoryRoot);
                    if ( root.exists() && root.isDirectory() && 
                         root.canRead() && root.canWrite() ) {
                        m_resourceRootPath = defaultRepositoryRoot;
                        Logger.log("BI Publisher is set to use default repository: "+
                          defaultRepositoryRoot, 
                          1);
                    }
                }
            }
        }

        // Null only when a null root was passed in; the derived paths then keep their earlier
        // values.
        if ( m_resourceRootPath != null ) {
            m_resourceRootPath =
                m_resourceRootPath.replace('\\', '/');
            
            // For example, C:\repo\ becomes C:/repo/, giving C:/repo/Reports, with the root stored
            // as C:/repo.
            if ( m_resourceRootPath.endsWith("/") ) {
                m_reportRootPath =
                    m_resourceRootPath + "Reports";
                m_adminRootPath =
                    m_resourceRootPath + "Admin";
                m_homeRootPath =
                    m_resourceRootPath + "Users";
                m_resourceRootPath =
                    m_resourceRootPath.substring(0, m_resourceRootPath.length()-1);
            } else {
                m_reportRootPath = m_resourceRootPath + "/Reports";
                m_adminRootPath = m_resourceRootPath + "/Admin";
                m_homeRootPath = m_resourceRootPath + "/Users";
            }
        }
        return;
    }

    public String getProperty(String name) {
        return m_properties.getProperty(name);
    }

    public Properties getProperties() {
        // Returns the same table this object holds, so changes made through it change this config.
        return m_properties;
    }

    public String getResourceType() {
        return m_resourceType;
    }

    public DataSource getDataSource() {
        return m_dataSource;
    }

    public String getResourceRootPath() {
        return m_resourceRootPath;
    }
    
    public String getReportRootPath() {
        return m_reportRootPath;
    }
    
    public String getAdminRootPath() {
        return m_adminRootPath;
    }
    
    public String getHomeRootPath() {
        return m_homeRootPath;
    }
    
    
    /**
     * with using unresolved path string, returns resolved string.
     * /${java.io.tmpdir}/xdo/ => /myHomeDir/xdo/ etc
     *
     * @return resolved directory
     */
    protected String parsePath(String path) {
        if (path==null) return null;
        StringBuffer sb = new StringBuffer(path.length()+30);
        int counter = 0;
        // Each pass either expands one placeholder and moves counter past its closing brace, or
        // copies the rest of the path and ends the loop.
        while ( counter < path.length() ) {
            int startIndex = path.indexOf("${", counter);
            // The brace is searched from counter, not from startIndex, so if a } comes before the
            // next ${, the rest of the path is copied as it is.
            int endIndex = path.indexOf("}", counter);
            if ( startIndex >= 0 && endIndex > startIndex ) {
                sb.append( path.substring(counter, startIndex) );
                String key = path.substring(startIndex+2,endIndex);
                String value = System.getProperty(key);
                if ( value == null ) {
                    // An unknown key keeps its literal ${key} text; /${test}/ with no test
                    // property gives /${test}/.
                    value = path.substring(startIndex, endIndex+1);
                }
                sb.append(value);
                // Adds a separator after each expanded value unless it already ends with one, so
                // /${java.io.tmpdir}/xdo/ with /tmp gives /tmp/xdo/.
                if ( ! ( value.endsWith("/") || value.endsWith("\\") || value.endsWith(File.separator) ) ) {
                    sb.append( File.separator );
                }
                counter = endIndex+1;
            } else {
                String value = path.substring(counter);
                // After a variable, removes a leading slash or backslash of the remaining text, e.g.
                // ${java.io.tmpdir}/xdo with /tmp gives /tmp/xdo.
                value = counter > 0 ? value.replaceFirst("^([\\\\]|/)","") : value;
                sb.append(value);
                counter = path.length();
            }
        }
        
        return sb.toString();
    }

    

    /**
     * Prints the expansion of a sample path, showing one known and one unknown key.
     */
    public static void main(String[] args) {
        ServerConfig c = new ServerConfig();
        String s = c.parsePath("/${java.class.path}/xdo/${test}/");
        System.out.println( s );
    }

    
}
