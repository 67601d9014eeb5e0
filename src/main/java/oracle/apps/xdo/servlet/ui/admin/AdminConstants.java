/*
 * Shared constants for the admin servlet pages: the URL path of each admin screen, the session
 * attribute names that carry a one-time message to the next rendered page, the request parameter
 * that marks a confirmed delete, and the tab indexes that choose which header tab and breadcrumb
 * AdminUtils.render builds. Paths are relative to the web application's context path, which
 * callers such as getDeleteWarning and the admin breadcrumb put in front. Paths ending in "="
 * expect a value appended. Paths with numbered braces expect their placeholders filled in order.
 */
package oracle.apps.xdo.servlet.ui.admin;

public class AdminConstants
{

	/**
	 * A fixed six-asterisk string, so its length never depends on any real password.
	 */
	public static final String PASSWORD_DISPLAY_VALUE = "******";
	
	/**
	 * AdminUtils.render reads both attributes, shows the message once and then removes them; a
	 * missing type is shown as "error".
	 */
	public static final String ADMIN_MSG_ATTRIBUTE = "_xdo_admin_message";
	public static final String ADMIN_MSG_TYPE_ATTRIBUTE = "_xdo_admin_message_type";
	
	/**
	 * The name of the Yes submit button in getDeleteWarning, so this parameter is posted only when
	 * that button is pressed.
	 */
	public static final String DELETE_CONFIRM_PARAMETER = "DeleteConfirmYes";

	public final static int REPORTS_TAB_INDEX = 0;
	/**
	 * render builds the admin breadcrumb only when the tab index equals this value; any other
	 * index gets the report breadcrumb.
	 */
	public final static int ADMIN_TAB_INDEX = 2;
	
	/**
	 * The first link of every admin breadcrumb, with the context path put in front.
	 */
	public final static String ADMIN_HOME = "/servlet/admin";
	
	public final static String ADMIN_ROOT = "/servlet/adm/";
	
	public final static String SECURITY_CONFIG_PATH = "/servlet/adm/security/config";
	public final static String UPLOAD_FND_DBC_PATH = "/servlet/adm/security/uploadfnddbc";
	
	public final static String USER_HOME_PATH = "/servlet/adm/security/userhome";
	/**
	 * The user name is appended to the end, e.g. UPDATE_USER_PATH + "bob" ends in "&user=bob".
	 */
	public final static String UPDATE_USER_PATH = "/servlet/adm/security/updateuser?mode=UPDATE&user=";
	public final static String CREATE_USER_PATH = "/servlet/adm/security/updateuser?mode=CREATE";
	public final static String ASSIGN_ROLES_PATH = "/servlet/adm/security/assignroles?user=";

	public final static String DOWNLOAD_FND_DBC_PATH = "/servlet/adm/security/downloadfnddbc";

	public final static String ROLE_HOME_PATH = "/servlet/adm/security/rolehome";
	public final static String UPDATE_ROLE_PATH = "/servlet/adm/security/updaterole?mode=UPDATE&role=";
	public final static String CREATE_ROLE_PATH = "/servlet/adm/security/updaterole?mode=CREATE";
	public final static String PARENT_ROLES_PATH = "/servlet/adm/security/parentroles?role=";
	public final static String DATA_SOURCE_PERMISSIONS_PATH = "/servlet/adm/security/datasource?role=";
	public final static String PERMISSIONS_PATH = "/servlet/adm/security/permissions?role=";
	
	public final static String UPDATE_PKCS12_PATH = "/servlet/adm/security/updatepkcs12";
	
	public final static String DELIVERY_CONFIG_PATH = "/servlet/adm/delivery/config";
	public final static String SERVER_HOME_PATH = "/servlet/adm/delivery/serverhome?type=";
	/**
	 * {0} is the server type and {1} the server name, in that order.
	 */
	public final static String UPDATE_SERVER_PATH = "/servlet/adm/delivery/updateserver?mode=UPDATE&type={0}&name={1}";
	public final static String CREATE_SERVER_PATH = "/servlet/adm/delivery/updateserver?mode=CREATE&type=";

	public final static String CUPS_SERVER_HOME_PATH = "/servlet/adm/delivery/cupsserverhome";
	public final static String UPDATE_CUPS_SERVER_PATH = "/servlet/adm/delivery/updatecupsserver?mode=UPDATE&name=";
	public final static String CREATE_CUPS_SERVER_PATH = "/servlet/adm/delivery/updatecupsserver?mode=CREATE";

	public final static String DATASOURCE_HOME_PATH = "/servlet/adm/datasource/connectionhome?type=";
	public final static String UPDATE_DATASOURCE_PATH = "/servlet/adm/datasource/updateconnection?mode=UPDATE&type={0}&name={1}";
	public final static String CREATE_DATASOURCE_PATH = "/servlet/adm/datasource/updateconnection?mode=CREATE&type=";

	public final static String UPDATE_WS_PATH = "/servlet/adm/integration/updatews?type=";

	public final static String REPOSITORY_CONFIG_PATH = "/servlet/adm/config/repository";

	public final static String SERVER_CONFIG_PATH = "/servlet/adm/config/serverconfig";
	
	public final static String SCHEDULER_CONFIG_PATH = "/servlet/adm/config/schedulerconfig";
	public final static String XDO_CONFIG_PATH = "/servlet/adm/config/xdocfg";
	public final static String FONT_HOME_PATH = "/servlet/adm/config/fonthome";
	
	/**
	 * Four placeholders in order: type, base font, style, weight; DELETE_FONT_PATH uses the same
	 * order.
	 */
	public final static String UPDATE_FONT_PATH = "/servlet/adm/config/updatefont?mode=UPDATE&type={0}&baseFont={1}&style={2}&weight={3}";
	public final static String CREATE_FONT_PATH = "/servlet/adm/config/updatefont?mode=CREATE&type=";
	public final static String DELETE_FONT_PATH = "/servlet/adm/config/fonthome?deleteFontMapping=Y&type={0}&baseFont={1}&style={2}&weight={3}";

}
