/*
 * Holds the report server's shared string constants and one static, process-wide property table
 * that maps string keys to string values. The constants are configuration keys, values for
 * SECURITY_MODEL, request parameter names, output format codes with display labels, file names and
 * servlet URL paths. The table starts with only the directory and page defaults stored by the
 * static block. Every other key reads as null until a caller stores it with setProperty. Classes
 * that read a key once at their own class load, as TemporaryStorage does with
 * APPLICATION_ROOT_PATH and DIR_CACHE, need that key stored before they are first used.
 */
package oracle.apps.xdo.servlet;

import java.util.Hashtable;

/**
 * Constants and application wide properties of the report server
 */
public class SystemProperties
{
  public static final String SYSUSER = "SYSUSER.";

  public static final String SYS_XDO = "XDO_";
  /**
   * These five values are plain names without the XDO_ string held in SYS_XDO, and nothing in this
   * class joins the two.
   */
  public static final String SYS_USERNAME  = "USER_NAME";
  public static final String SYS_USERROLES = "USER_ROLES";
  public static final String SYS_USERUILOCALE = "USER_UI_LOCALE";
  public static final String SYS_USERUI_ORACLELANG = "USER_UI_ORACLE_LANG";
  public static final String SYS_USERREPORTLOCALE = "USER_REPORT_LOCALE";
  public static final String SYS_USERREPORT_ORACLELANG = "USER_REPORT_ORACLE_LANG";

  /**
   * These are lowercase names, unlike the upper-case configuration keys around them, so any exact
   * comparison against them must use this case.
   */
  public static final String SYSUSER_USERNAME = "username";
  public static final String SYSUSER_PASSWORD = "password";

  public final static String PRINCIPAL = "_xdo_principal"; // The logged-in User
  /**
   * These key names are not bound to this table alone; TemporaryStorage reads TEMPORARY_DIRECTORY
   * through GlobalContext rather than through getProperty.
   */
  public static final String MAX_CACHED_REPORT = "CACHED_REPORT_LIMIT";
  public static final String CACHE_EXPIRATION = "CACHE_EXPIRATION";
  public static final String CACHE_SIZE_LIMIT = "CACHE_SIZE_LIMIT";
  public static final String TEMPORARY_DIRECTORY = "TEMPORARY_DIRECTORY";
  public static final String GUEST_FOLDER = "GUEST_FOLDER";
  public static final String GUEST_FOLDER_NAME = "GUEST_FOLDER_NAME";
  public static final String ONLINE_TEMPLATE_BUILDER = "ONLINE_TEMPLATE_BUILDER";
  public static final String OUTPUT_FORMAT = "OUTPUT_FORMAT";
  public static final String DEBUG_LEVEL = "DEBUG_LEVEL";
  public static final String REPORT_SCALABLE_THRESHOLD = "REPORT_SCALABLE_THRESHOLD";
  public static final String REPORT_VIEWER_HEIGHT = "REPORT_VIEWER_HEIGHT";
  /**
   * These are LDAP connection and group lookup keys. Each password has a plain key and an _ENC
   * key, which are two distinct strings, so storing one never sets the other.
   */
  public static final String LDAP_PROVIDER_URL =  "LDAP_PROVIDER_URL";
  public static final String LDAP_PROVIDER_ADMIN_USERNAME =  "LDAP_PROVIDER_ADMIN_USERNAME";
  public static final String LDAP_PROVIDER_ADMIN_PASSWORD =  "LDAP_PROVIDER_ADMIN_PASSWORD";
  // encrypted password for LDAP security server
  public static final String LDAP_PROVIDER_ADMIN_PASSWORD_ENC =  "LDAP_PROVIDER_ADMIN_PASSWORD_ENC";
  public static final String LDAP_PROVIDER_USER_DN =  "LDAP_PROVIDER_USER_DN";
  public static final String LDAP_PROVIDER_FACTORY =  "LDAP_PROVIDER_FACTORY";
  public static final String LDAP_PROVIDER_GROUP_SEARCH =  "LDAP_PROVIDER_GROUP_SEARCH";
  public static final String LDAP_PROVIDER_GROUP_SEARCH_ROOT =  "LDAP_PROVIDER_GROUP_SEARCH_ROOT";
  public static final String LDAP_PROVIDER_GROUP_ATTR_NAME =  "LDAP_PROVIDER_GROUP_ATTR_NAME";
  public static final String LDAP_PROVIDER_GROUP_ATTR_MEMBER =  "LDAP_PROVIDER_GROUP_ATTR_MEMBER";
  public static final String LDAP_PROVIDER_GROUP_ATTR_DESCRIPTION =  "LDAP_PROVIDER_GROUP_ATTR_DESCRIPTION";
  public static final String LDAP_PROVIDER_GROUP_RETRIEVAL_PAGE_SIZE = "LDAP_PROVIDER_GROUP_RETRIEVAL_PAGE_SIZE";
  public static final String LDAP_PROVIDER_RDN = "LDAP_PROVIDER_RDN";
  /**
   * These follow the same layout as the LDAP keys: a URL, a driver, an admin user name, and a
   * plain and an _ENC password key.
   */
  public static final String BI_SERVER_SECURITY_URL =  "BI_SERVER_SECURITY_URL";
  public static final String BI_SERVER_SECURITY_DRIVER =  "BI_SERVER_SECURITY_DRIVER";
  public static final String BI_SERVER_SECURITY_ADMIN_USERNAME =  "BI_SERVER_SECURITY_ADMIN_USERNAME";
  public static final String BI_SERVER_SECURITY_ADMIN_PASSWORD =  "BI_SERVER_SECURITY_ADMIN_PASSWORD";
  // encrypted password for Bi Server security server
  public static final String BI_SERVER_SECURITY_ADMIN_PASSWORD_ENC = "BI_SERVER_SECURITY_ADMIN_PASSWORD_ENC";
  public static final String ORACLE_DB_SECURITY_URL =  "ORACLE_DB_SECURITY_URL";
  public static final String ORACLE_DB_SECURITY_DRIVER =  "ORACLE_DB_SECURITY_DRIVER";
  public static final String ORACLE_DB_SECURITY_ADMIN_USERNAME =  "ORACLE_DB_SECURITY_ADMIN_USERNAME";
  public static final String ORACLE_DB_SECURITY_ADMIN_PASSWORD =  "ORACLE_DB_SECURITY_ADMIN_PASSWORD";
  // encrypted password for Oracle Database security server
  public static final String ORACLE_DB_SECURITY_ADMIN_PASSWORD_ENC = "ORACLE_DB_SECURITY_ADMIN_PASSWORD_ENC";

  /**
   * CSS_APP_ID is an upper-case configuration key, while CSS_PARAM_TOKEN holds the lowercase name
   * sso_token.
   */
  public static final String CSS_APP_ID = "CSS_APP_ID";
  public static final String CSS_PARAM_TOKEN = "sso_token";  

  // Security model for authentication

  public static final String SECURITY_MODEL    = "SECURITY_MODEL";

  /**
   * These are string values for the SECURITY_MODEL key above, not keys themselves.
   */
  public static final String XDO_SECURITY_MODEL = "XDO";
  public static final String FND_SECURITY_MODEL = "FND";
  public static final String LDAP_SECURITY_MODEL   = "LDAP";

  public static final String BI_SERVER_SECURITY_MODEL   = "BI_SERVER";
  public static final String ORACLE_DB_SECURITY_MODEL   = "ORACLE_DB";
  /**
   * The stored string is HYPERION_CSS rather than the constant's name, so a SECURITY_MODEL value
   * must hold that full string to equal this constant.
   */
  public static final String CSS_SECURITY_MODEL = "HYPERION_CSS";
  public static final String ENABLE_SUPERUSER = "ENABLE_SUPERUSER";
  public static final String SUPERUSER_USERNAME = "SUPERUSER_USERNAME";
  public static final String SUPERUSER_PASSWORD = "SUPERUSER_PASSWORD";
  public static final String SINGLE_SIGN_OFF_URL = "SINGLE_SIGN_OFF_URL";
  public static final String WEBDAV_HOST = "WEBDAV_HOST";
  public static final String WEBDAV_PORT = "WEBDAV_PORT";
  public static final String DELIVERY_SMTP_HOST = "DELIVERY_SMTP_HOST";
  public static final String DELIVERY_IPP_PRINTER_URI = "DELIVERY_IPP_PRINTER_URI";
  public static final String SCHEDULER_SAVE_OUTPUT = "SCHEDULER_SAVE_OUTPUT";
  public static final String SCHEDULER_EMAIL_FROM = "SCHEDULER_EMAIL_FROM";

  // SAW-specific properties
  public static final String SAS_PROPERTIES = "SAS_PROPERTIES";
  /**
   * These are SAW connection keys. SAW_PORT, SAW_VERSION and SAW_SESSION_TIMEOUT come back from
   * getProperty as strings like every other value, so any numeric use needs parsing by the caller.
   */
  public static final String SAW_SERVER = "SAW_SERVER";
  public static final String SAW_PORT = "SAW_PORT";
  public static final String SAW_PROTOCOL = "SAW_PROTOCOL";
  public static final String SAW_USERNAME = "SAW_USERNAME";
  public static final String SAW_PASSWORD = "SAW_PASSWORD";
  //encrypted password for SAW
  public static final String SAW_PASSWORD_ENC = "SAW_PASSWORD_ENC";
  public static final String SAW_URL_SUFFIX = "SAW_URL_SUFFIX";
  // SAW server version
  public static final String SAW_VERSION = "SAW_VERSION";
  // SAW security session timeout
  public static final String SAW_SESSION_TIMEOUT = "SAW_SESSION_TIMEOUT";
  
  // Discoverer-specific properties
  public static final String DISCO_SERVER = "DISCO_SERVER";
  /**
   * DISCO_FETCH_SIZE, DISCO_QUERY_WAIT_INTERVAL and DISCO_LOV_LIMIT hold numbers only as strings;
   * the table applies no type or range check to them.
   */
  public static final String DISCO_PORT = "DISCO_PORT";
  public static final String DISCO_PROTOCOL = "DISCO_PROTOCOL";
  public static final String DISCO_USERNAME = "DISCO_USERNAME";
  public static final String DISCO_PASSWORD = "DISCO_PASSWORD";
  //encrypted password for Disco
  public static final String DISCO_PASSWORD_ENC = "DISCO_PASSWORD_ENC";
  public static final String DISCO_URL_SUFFIX = "DISCO_URL_SUFFIX";
  public static final String DISCO_FETCH_SIZE = "DISCO_FETCH_SIZE"; 
  public static final String DISCO_QUERY_WAIT_INTERVAL = "DISCO_QUERY_WAIT_INTERVAL"; 
  public static final String DISCO_LOV_LIMIT = "DISCO_LOV_LIMIT";
  
  //CSS:
  public static final String CSS_SERVER = "CSS_SERVER";
  /**
   * These follow the SAW and DISCO pattern of server, port, protocol, user, plain and _ENC
   * password, and URL suffix keys.
   */
  public static final String CSS_PORT = "CSS_PORT";
  public static final String CSS_PROTOCOL = "CSS_PROTOCOL";
  public static final String CSS_USERNAME = "CSS_USERNAME";
  public static final String CSS_PASSWORD = "CSS_PASSWORD";
  //encrypted password for CSS
  public static final String CSS_PASSWORD_ENC = "CSS_PASSWORD_ENC";
  public static final String CSS_URL_SUFFIX = "CSS_URL_SUFFIX";
  
  //Properties of smtsp server
  public static final String SMTSP_SERVER = "SMTSP_SERVER";
  public static final String SMTSP_PORT = "SMTSP_PORT";
  
  // Hyperion WebService
  public static final String HYPERION_HOME = "HYPERION_HOME";
  public static final String HYPERION_WS_CONNECT = "HYPERION_WS_CONNECT";
  public static final String HYPERION_WS_USERNAME = "HYPERION_WS_USERNAME";
  public static final String HYPERION_WS_PASSWORD = "HYPERION_WS_PASSWORD";
  public static final String HYPERION_WS_JDBC_DRIVER = "HYPERION_WS_JDBC_DRIVER";
  public static final String HYPERION_WS_BIP_PORT = "HYPERION_WS_BIP_PORT";
  public static final String HYPERION_WS_BIP_URL = "HYPERION_WS_BIP_URL";
  public static final String HYPERION_WS_BIP_SSL_PORT = "HYPERION_WS_BIP_SSL_PORT";
  public static final String HYPERION_WS_BIP_SSL_URL = "HYPERION_WS_BIP_SSL_URL";
  /**
   * The stored key string is HYPERION_WS_BIP_SERVER_TYPE, without APP_, so configuration entries
   * must use that string rather than the constant's name.
   */
  public static final String HYPERION_WS_BIP_APP_SERVER_TYPE = "HYPERION_WS_BIP_SERVER_TYPE";
  public static final String HYPERION_WS_USE_CSS_SECURITY = "HYPERION_WS_USE_CSS_SECURITY";
  
  /**
   * No default is stored for this key, so it reads as null until set. TemporaryStorage puts it in
   * front of the DIR_CACHE value when it builds its directory path.
   */
  public static final String APPLICATION_ROOT_PATH = "APPLICATION_ROOT_PATH";

  /**
   * These directory keys use lowercase hyphenated names, unlike the configuration keys above. The
   * static block gives each of the four a default.
   */
  public static final String DIR_CACHE = "xdo-servlet-cache-dir";
  public static final String DIR_SYSTEM_TEMP = "xdo-servlet-temp-dir"; // Temp dir in application root directory

  /**
   * The defaults for these two begin with a slash, while the cache and temp defaults do not.
   */
  public static final String DIR_STYLE = "xdo-servlet-style-dir";
  public static final String DIR_JSLIB = "xdo-servlet-jslib-dir";

  /**
   * These are keys for the current server's name, port, scheme, context path and URL. Nothing in
   * this class fills them, so they read as null until stored.
   */
  public static final String SERVER_NAME = "CURRENT_SERVER_NAME";
  public static final String SERVER_PORT = "CURRENT_SERVER_PORT";
  public static final String SERVER_SCHEME = "CURRENT_SERVER_SCHEME";  
  public static final String SERVER_CONTEXT_PATH = "CURRENT_SERVER_CONTEXT_PATH";
  public static final String SERVER_URL = "CURRENT_SERVER_URL";
  
  public static final String FOLDER_URL = "_FURL"; // Folder URL path
  public static final String PAGE_TITLE = "PAGE_TITLE";
  public static final String PAGE_HEADER = "PAGE_HEADER";

  /**
   * This is a file name, not a key into the property table.
   */
  public static final String SERVLET_CONFIG_FILE = "xmlp-server-config.xml";
  /**
   * Request parameter names follow. Each string must stay distinct from the others, because two
   * constants with the same string would read the same request value.
   */
  public static final String PARAM_FRAME_REFRESH = "_xpf"; // Frame refresh
  public static final String PARAM_ACTION = "_xaction"; // action used for
                                                        // Viewer's internal
                                                        // actions
  public static final String PARAM_FORMAT = "_xf"; // Report format
  public static final String PARAM_LOCALE = "_xl"; // Locale code
  /**
   * TextInputParameterDefinition also uses this string as a request attribute key and casts the
   * attribute to java.util.Locale, so whatever stores that attribute must store a Locale.
   */
  public static final String PARAM_UI_LOCALE = "_xuil"; // UI Locale code
  public static final String PARAM_ENABLE_SVG = "_svg"; //Enable the server generate SVG image in HTML output format
  public static final String PARAM_ACCESSIBLE = "_accessible"; //accessible output flag
  public static final String PARAM_TEMPLATE = "_xt";     // Template File Name
  public static final String PARAM_TEMPLATE_TYPE = "_xtype"; // Template type
  public static final String PARAM_TEMPLATE_FILENAME = "template"; // Actual
                                                                   // file name
  public static final String PARAM_EXPORT = "_xpt"; // Export type
  public static final String PARAM_REPORT = "_xdo"; // Path to the report
                                                    // (XDO file)
  public static final String PARAM_REPORT_PARAMS = "_params"; // parameters for
                                                              // the report
  public static final String PARAM_SEND = "_xsend"; // send report
  public static final String PARAM_SEND_STATUS = "_xsendmsg";
  public static final String PARAM_CACHE_DISABLED = "_xcache"; // Report caching
                                                               // disabled
  public static final String PARAM_MODE = "_xmode"; // Report viewing mode
  public static final String PARAM_DISPLAY_SEND = "_xbsend"; // Show/hide Send
                                                             // button
  public static final String PARAM_DISPLAY_SCHEDULE = "_xbscheduler"; // Show/hide
                                                                      // Schedule
                                                                      // button
  public static final String PARAM_TOKEN = "_xtoken";
  public static final String PARAM_REPORT_INSTANCE_ID = "_xinstid"; // Report
                                                                    // instance
                                                                    // ID
  public static final String PARAM_ROW_TAG_CHANGE = "_xrowtagchange";
  public static final String PARAM_REPUBLISH = "_xrepub"; // Republish
  public static final String PARAM_CHARACTER_ENCODING = "_xcenc"; // Character
                                                                  // encoding
  public static final String PARAM_TIMEZONE = "_xtz"; // Time zone string for
                                                      // display from input
                                                      // control
  public static final String PARAM_CALENDAR = "_xcal"; // Calendar format for
                                                       // display from input
                                                       // control
  public static final String PARAM_HTML_OUTPUT_CHARSET = "html-output-charset"; // charset of
                                                                                 // HTML output
  public static final String PARAM_VIEWER_HEIGHT = "_xframeheight";
  public static final String PARAM_VIEWER_WIDTH = "_xframewidth";
  public static final String PARAM_ANALYZER_MODE = "_xana"; // enable analyzer mode
  public static final String PROCESS_TIME_STATS = "XDO:TIME:STATISTICS"; // print time statistics
  
  // file type for download
  public static final String FORMAT_PDF = "pdf";
  /**
   * These are output format codes, and each code except FORMAT_TRANSFORMED_XML has a matching
   * _LABEL constant below.
   */
  public static final String FORMAT_HTML = "html";
  public static final String FORMAT_MHTML = "mhtml";
  public static final String FORMAT_RTF = "rtf";
  public static final String FORMAT_EXCEL = "excel";
  public static final String FORMAT_EXCEL2000 = "excel2000";
  public static final String FORMAT_XML = "xml";
  public static final String FORMAT_TEXT = "text";
  public static final String FORMAT_DATA = "data";
  public static final String FORMAT_TRANSFORMED_XML = "txml";
  public static final String FORMAT_PPT = "ppt";
  /**
   * Format codes are case-sensitive strings, and this one is capitalized while the others are
   * lowercase, so a match against it must use that exact case.
   */
  public static final String FORMAT_FLASH = "Flash";
  public static final String FORMAT_ANALYZE = "analyze"; // interactive format
  public static final String FORMAT_CSV = "csv";

  /**
   * These are display labels. For example, code ppt shows as PowerPoint and code analyze shows as
   * Interactive, so a label cannot be derived from its code.
   */
  public static final String FORMAT_PDF_LABEL = "PDF";
  public static final String FORMAT_HTML_LABEL = "HTML";
  public static final String FORMAT_MHTML_LABEL = "MHTML";
  public static final String FORMAT_RTF_LABEL = "RTF";
  public static final String FORMAT_EXCEL_LABEL = "Excel";
  public static final String FORMAT_EXCEL2000_LABEL = "Excel2000";
  public static final String FORMAT_XML_LABEL = "XML";
  public static final String FORMAT_TEXT_LABEL = "Text";
  public static final String FORMAT_DATA_LABEL = "Data";
  public static final String FORMAT_PPT_LABEL = "PowerPoint";
  public static final String FORMAT_FLASH_LABEL = "Flash";
  public static final String FORMAT_ANALYZE_LABEL = "Interactive";
  public static final String FORMAT_CSV_LABEL = "CSV";

  // url definitions
  public static final String URL_REPORT = "/servlet/report";
  /**
   * Like URL_REPORT, these servlet paths begin with a slash.
   */
  public static final String URL_ADMIN = "/servlet/admin";
  public static final String URL_HOME = "/servlet/home";

  public static final String HTTP_PRINCIPAL = "HTTP_PRINCIPAL";

  public static final String EMAIL_FROM_ADDRESS = "EMAIL_FROM_ADDRESS";
  public static final String NOTIFICATION_FROM_ADDRESS = "NOTIFICATION_FROM_ADDRESS";

  public static final String NOTIFICATION_SUCCESS_SUBJECT = "NOTIFICATION_SUCCESS_SUBJECT";
  public static final String NOTIFICATION_FAILURE_SUBJECT = "NOTIFICATION_FAILURE_SUBJECT";
  public static final String NOTIFICATION_WARNING_SUBJECT = "NOTIFICATION_WARNING_SUBJECT";

  /**
   * These limits are stored as strings like every other property, so callers must parse them.
   */
  public static final String MAX_NUMBER_OF_DELIVERIES = "MAX_NUMBER_OF_DELIVERIES";
  public static final String HISTORY_NUMBER_OF_ROWS = "HISTORY_NUMBER_OF_ROWS";
  public static final String MONITOR_NUMBER_OF_ROWS = "MONITOR_NUMBER_OF_ROWS";

  // Compatible mode for 5.6.2
  public static final String COMPATIBLE_MODE_5_6_2 = "COMPATIBLE_MODE_5_6_2";
  /**
   * This is a file name rather than a table key.
   */
  public static final String SAMPLE_XML_FILE ="xdo_sample_data.xml";

  public static final String TOPLINK_QUERY_TIMEOUT = "TOPLINK_QUERY_TIMEOUT";
  
  /**
   * Store servlet/application wide properties
   */
  private static Hashtable s_servletProperties = new Hashtable(10);

  /**
   * Looks the key up in the shared static table and casts the result to String; a key that was
   * never stored yields null. The cast holds because setProperty only stores String values.
   * Hashtable throws NullPointerException for a null key.
   */
  public static String getProperty(String key)
  {
    return (String) s_servletProperties.get(key);
  }

  /**
   * Stores or replaces the value for a key in the one static table, so every caller of getProperty
   * sees it. Hashtable throws NullPointerException for a null key or value, so a property cannot
   * be cleared by passing null.
   */
  public static void setProperty(String key, String value)
  {
    s_servletProperties.put(key, value);
  }

  /**
   * Runs once when the class loads. It comes after the table field because static initializers run
   * in text order; if this block were placed above that field, these setProperty calls would meet
   * a null table.
   */
  static
  {
    // Set default directories to cache and system temp
    setProperty(DIR_CACHE, "xdo/cache/"); // Cache dir in application root
                                          // directory
    setProperty(DIR_SYSTEM_TEMP, "xdo/tmp"); // Temp dir in application root
                                             // directory

    // style related directories
    setProperty(DIR_STYLE, "/xdo/styles");
    // These defaults hold only until a later setProperty with the same key, because put replaces
    // the existing value.
    setProperty(DIR_JSLIB, "/xdo/jslib");

    // application wide
    setProperty(PAGE_TITLE, "Oracle BI Publisher");
    // Page title and header are ordinary entries too, so any caller can replace them the same way.
    setProperty(PAGE_HEADER, "BI Publisher");
  }
}
