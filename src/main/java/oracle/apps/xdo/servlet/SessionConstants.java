/*
 * Defines the string constants used as session attribute names for the user context, the report
 * navigator, republishing and the workshop pages.
 */
package oracle.apps.xdo.servlet;

/**
 * Session scope attributes names
 */
public class SessionConstants {

  // object names
  public static final String USER_CONTEXT = "_XMLP_USER_CONTEXT";

  // navigator
  public static final String NAVIGATOR_CURRENT_REPORT =
    "_xdo_navigator_r";
  public static final String NAVIGATOR_CURRENT_FOLDER =
    "_xdo_navigator_f";
  public static final String NAVIGATOR_CURRENT_URL =
    "_xdo_navigator_url";
  public static final String NAVIGATOR_CURRENT_CHOICE =
    "_xdo_navigator_choice";

  /**
   * Incoming URL for republish
   */
  public static final String REPUBLISH_BACK_URL =
    "_republish_back_url";

  // Report Navigator
  public static final String REPORT_TEMPLATE_NAME = "_xt";
  /**
   * Short names for the chosen template and output format, kept apart from the longer navigator
   * names.
   */
  public static final String REPORT_OUTPUT_FORMAT = "_xf";

  // workshop
  public final static String WS_CURRENT_FOLDER = "_current_folder_path"; 
  /**
   * The constant names are spelled PREMISSION, so any code that uses them must spell them the same
   * way.
   */
  public final static String WS_PREMISSION_CREATE_REPORT = "_can_create_report";
  public final static String WS_PREMISSION_CREATE_FOLDER = "_can_create_folder";
  public final static String WS_CURRENT_REPORT = "_current_report_path";

  /**
   * Names the attribute for the workshop's save permission.
   */
  public final static String WS_ENABLE_DISABLE_SAVE = "_can_save";
  
}
