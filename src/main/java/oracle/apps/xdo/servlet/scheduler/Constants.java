/*
 * Gathers the string keys, numeric limits and resource paths that the scheduler code shares, so
 * that the code that writes a value and the code that reads it use the same name. The constants
 * come in groups: table column and form keys, page sizes, icon paths and stylesheet class names,
 * request parameter names and their allowed values, delivery and notification settings, status
 * words, MIME types, and repository file paths. Every field is a compile-time constant of an
 * interface, so its value is copied into each class that uses it. After a value changes, every
 * class that reads it must be recompiled, or it keeps the old text. Several keys in different
 * groups carry the same text, so changing one may also mean changing its twin.
 */
package oracle.apps.xdo.servlet.scheduler;

/**
 * Fields declared in an interface are public, static and final whether or not they say so. A class
 * that implements this interface can use them without qualification. If that class also inherits a
 * field of the same name from another interface, the unqualified name becomes ambiguous and the
 * class will not compile.
 */
public interface Constants
{
          /**
           * The value is the package's own dotted name, so in logging frameworks that build a
           * hierarchy from dotted names, settings on this logger also reach any logger whose name
           * extends it.
           */
          public static final String LOGGER_NAME            =  "oracle.apps.xdo.servlet.scheduler" ;

          /* Constants used in various tables. */
          public static final String COLUMN_JOB_ID          =  "id" ;
          /**
           * The value is the same text as REPORT_NAME among the request parameter names, and
           * COLUMN_USER_NAME equals USER_NAME. Changing one half of either pair makes the column
           * key and the parameter stop matching.
           */
          public static final String COLUMN_REPORT_NAME     =  "report_name" ;
          public static final String COLUMN_VIEW_URL        =  "vurl" ;
          public static final String COLUMN_GROUP           =  "group" ;
          public static final String COLUMN_TYPE            =  "type" ;
          public static final String COLUMN_STATUS          =  "status" ;
          public static final String COLUMN_STATUS_ICON     =  "st_icon" ;
          public static final String COLUMN_DESCRIPTION     =  "desc" ;
          public static final String COLUMN_ACTION1_URL     =  "url1" ;
          public static final String COLUMN_ACTION1_LABEL   =  "label1" ;
          public static final String COLUMN_ACTION2_URL     =  "url2" ;
          public static final String COLUMN_ACTION2_LABEL   =  "label2" ;
          public static final String COLUMN_USER_NAME       =  "username" ;
          /**
           * The value is identical to USER_JOB_NAME. COLUMN_USER_DESC ("udesc") is not identical
           * to USER_JOB_DESC ("ujobdesc"), so the description column key and the description
           * parameter cannot stand in for each other.
           */
          public static final String COLUMN_USER_JOB_NAME   =  "ujobname" ;
          public static final String COLUMN_USER_DESC       =  "udesc" ;
          public static final String COLUMN_OUTPUT_ID       =  "oid" ;
          public static final String COLUMN_DATE_CREATED    =  "dcreated" ;
          public static final String COLUMN_DATE_UPDATED    =  "dupdated" ;
          public static final String COLUMN_MESSAGE         =  "message" ;
          public static final String COLUMN_HISTORY_LINK    =  "hlink" ;
          public static final String COLUMN_JOB_LINK        =  "jlink" ;
          public static final String COLUMN_BUTTON_RENDER_ATTR = "button_render_attr" ;
          public static final String COLUMN_DELETE_URL      =  "delete_url" ;
          public static final String COLUMN_DELETE_ICON     =  "delete" ;
          /**
           * Disabled-icon keys cannot be built from their enabled keys. For example, appending
           * "_d" to COLUMN_DELETE_ICON's "delete" gives "delete_d", but the disabled key is
           * "delete_icon_d", so each key must be read through its own constant.
           */
          public static final String COLUMN_DELETE_ICON_DISABLED = "delete_icon_d" ;
          public static final String COLUMN_SUSPEND_URL     =  "suspend_url" ;
          public static final String COLUMN_SUSPEND_ICON    =  "suspend" ;
          public static final String COLUMN_SUSPEND_ICON_DISABLED = "suspend_icon_d" ;
          public static final String COLUMN_RESUME_URL      =  "resume_url" ;
          public static final String COLUMN_RESUME_ICON     =  "resume" ;
          public static final String COLUMN_RESUME_ICON_DISABLED = "resume_icon_d" ;
          public static final String COLUMN_SELECT_DISABLED =  "select_d" ;

          /* Constants for History table */
          public static final String TABLE_HISTORY                 =  "table_history" ;
          /**
           * The two form names differ from TABLE_HISTORY and TABLE_MONITOR, so a table's id and
           * the id of the form around it are separate values.
           */
          public static final String FORM_TABLE_HISTORY            =  "f_tab_hist" ;
          public static final String FORM_TABLE_JOB                =  "f_tab_job" ;
          /**
           * Ten rows per page for the history table. ATTR_TABLE_HISTORY_NUM_ROWS is a separate key
           * whose text spells this constant's identifier. No value is fixed for that key here.
           */
          public static final int    TABLE_HISTORY_NUM_ROWS        =  10 ;
          public static final String ATTR_TABLE_HISTORY_NUM_ROWS   =  "TABLE_HISTORY_NUM_ROWS" ;

          /* Constants for Monitor table */
          public static final String TABLE_MONITOR           =  "table_monitor" ;
		  /**
		   * MONITOR_TABLE_FILTER and HIST_TABLE_FILTER differ only in their leading letter, and
		   * both differ from TABLE_FILTER_ID and TABLE_FILTER_FORM, so all four can be used as
		   * names side by side.
		   */
		  public static final String MONITOR_TABLE_FILTER          =  "mtf" ;
          public static final String HIST_TABLE_FILTER = "htf" ;
          public static final int    TABLE_MONITOR_NUM_ROWS        =  10 ;
		  public static final String TABLE_FILTER_ID               =  "tfilter" ;
		  /**
		   * The four filter values are all distinct, so a given filter string matches at most one
		   * of them. The value for the user's own items is "my", not "mine".
		   */
		  public static final String TABLE_FILTER_ALL              =  "all"                  ;
		  public static final String TABLE_FILTER_MINE             =  "my"          ;
		  public static final String TABLE_FILTER_PUBLIC           =  "public"               ;
		  public static final String TABLE_FILTER_PRIVATE          =  "private"              ;
		  public static final String TABLE_FILTER_FORM             =  "tfilterf" ;
          public static final String ATTR_TABLE_MONITOR_NUM_ROWS   =  "TABLE_MONITOR_NUM_ROWS" ;

          /* Constants for Admin Monitor table */
          public static final int    TABLE_ADMIN_MONITOR_NUM_ROWS   =  20 ;

          /* Constants for Job Detail table */
          public static final String COLUMN_DOWNLOAD_DATA_URL    =  "data_url" ;
          /**
           * Each download-data key has an analyze counterpart with the same shape, and in both
           * groups the disabled icon key ends in "_d".
           */
          public static final String COLUMN_DOWNLOAD_DATA_LABEL  =  "data_label" ;
          public static final String COLUMN_DOWNLOAD_DATA_ICON   =  "data_icon" ;
          public static final String COLUMN_DOWNLOAD_DATA_ICON_DISABLED  =  "data_icon_d" ;
          public static final String COLUMN_ANALYZE_DATA_URL    =  "analyze_url" ;
          public static final String COLUMN_ANALYZE_DATA_LABEL  =  "analyze_label" ;
          public static final String COLUMN_ANALYZE_DATA_ICON   =  "analyze_icon" ;
          public static final String COLUMN_ANALYZE_DATA_ICON_DISABLED  =  "analyze_icon_d" ;
          public static final String COLUMN_DOWNLOAD_DOC_URL     =  "doc_url" ;
          public static final String COLUMN_DOWNLOAD_DOC_LABEL   =  "doc_label" ;
          public static final String COLUMN_DOWNLOAD_DOC_ICON    =  "doc_icon" ;
          public static final String COLUMN_DOWNLOAD_DOC_ICON_DISABLED    =  "doc_icon_d" ;
          public static final String COLUMN_REPUBLISH_URL        =  "rep_url" ;
          public static final String COLUMN_REPUBLISH_LABEL      =  "rep_label" ;
          public static final String COLUMN_REPUBLISH_ICON       =  "rep_icon" ;
          public static final String COLUMN_REPUBLISH_ICON_DISABLED       =  "rep_icon_d" ;
          /**
           * The enabled shared icon file is the unlocked image and the disabled one is the locked
           * image, as fixed by SHARED_ENABLED_ICON_FILE and SHARED_DISABLED_ICON_FILE below.
           */
          public static final String COLUMN_SHARED_ICON          =  "shared_icon";
          public static final String COLUMN_SHARED_ALT_TEXT      =  "shared_atxt";
          /**
           * These bind keys are plain words, unlike the abbreviated column keys above.
           */
          public static final String COLUMN_BIND_KEY_SORTABLE    =  "sortable";
          public static final String COLUMN_BIND_KEY_TEXT        =  "text";

          /* File Names for Display Links */
          public static final String DOWNLOAD_ENABLED_ICON_FILE  =  "/xdo/images/export_enabled.gif" ;
          /**
           * Every image path starts with a slash, so when it is written into a page it resolves
           * from the host root rather than from the page's own path.
           */
          public static final String DOWNLOAD_DISABLED_ICON_FILE =  "/xdo/images/export_disabled.gif" ;
          public static final String STATUS_INPROGRESS_ICON_FILE =  "/xdo/images/inprogressind_status.gif" ;
          public static final String STATUS_COMPLETED_ICON_FILE  =  "/xdo/images/completeind_status.gif" ;
          public static final String STATUS_SUSPENDED_ICON_FILE  =  "/xdo/images/onholdind_active.gif" ;
          public static final String STATUS_SUCCESS_ICON_FILE    =  "/xdo/images/okind_status.gif" ;
          public static final String STATUS_WARNING_ICON_FILE    =  "/xdo/images/warningind_status.gif" ;
          public static final String STATUS_FAILED_ICON_FILE     =  "/xdo/images/criticalind_status.gif" ;
          public static final String STATUS_UNKNOWN_ICON_FILE    =  "/xdo/images/unknownind_status.gif" ;
          public static final String DETAIL_ENABLED_ICON_FILE    =  "/xdo/images/detailsicon_enabled.gif" ;
          public static final String DETAIL_DISABLED_ICON_FILE   =  "/xdo/images/detailsicon_disabled.gif" ;
          public static final String REPEATING_ICON_FILE         =  "/xdo/images/repeating_status.gif" ;
          /**
           * The case with no repeating schedule maps to a file named dummy.gif rather than to an
           * empty value, so code reading either constant always gets a path.
           */
          public static final String REPEATING_NO_ICON_FILE      =  "/xdo/images/dummy.gif" ;
          public static final String SHARED_DISABLED_ICON_FILE    =  "/xdo/images/locked_status.gif" ;
          public static final String SHARED_ENABLED_ICON_FILE   =  "/xdo/images/unlocked_status.gif" ;
          public static final String DELETE_ENABLED_ICON_FILE    =  "/xdo/images/deleteicon_enabled.gif" ;
          public static final String DELETE_DISABLED_ICON_FILE   =  "/xdo/images/deleteicon_disabled.gif" ;
          public static final String SUSPEND_ENABLED_ICON_FILE    =  "/xdo/images/suspend_enabled.gif" ;
          public static final String SUSPEND_DISABLED_ICON_FILE   =  "/xdo/images/suspend_disabled.gif" ;
          public static final String RESUME_ENABLED_ICON_FILE    =  "/xdo/images/resume_enabled.gif" ;
          public static final String RESUME_DISABLED_ICON_FILE   =  "/xdo/images/resume_disabled.gif" ;
          public static final String PUBLISH_ENABLED_ICON_FILE    =  "/xdo/images/publish_enabled.gif" ;
          public static final String PUBLISH_DISABLED_ICON_FILE   =  "/xdo/images/publish_disabled.gif" ;
          public static final String REFRESH_ICON_FILE           =  "/xdo/images/refresh_enabled.gif" ;
          /**
           * This is the only image path outside /xdo/images; it lies under /cabo/images.
           */
          public static final String BLANK_IMAGE_FILE            =  "/cabo/images/t.gif" ;
          /**
           * The analyze icons reuse the exact export image paths of DOWNLOAD_ENABLED_ICON_FILE and
           * DOWNLOAD_DISABLED_ICON_FILE, so both actions show the same pictures. To give analyze
           * images of its own, only these two values need to change.
           */
          public static final String ANALYZE_ENABLED_ICON_FILE   =  "/xdo/images/export_enabled.gif" ;
          public static final String ANALYZE_DISABLED_ICON_FILE  =  "/xdo/images/export_disabled.gif" ;


          /* Constants for Output Detail table */
          public static final String COLUMN_DETAIL_URL           =  "durl" ;
          public static final String COLUMN_DETAIL_ICON          =  "dicon" ;
          public static final String COLUMN_REPEATING_ICON      =  "rpt_icon";
          public static final String COLUMN_REPEATING_DISPLAY   =  "rpt_disp";
          public static final String COLUMN_SCHEDULE_DESCRIPTION  = "schedule_desc" ;

          /* CSS styles */
          public static final String UI_FIELD_TEXT_CLASS         =  "OraFieldText" ;
          /**
           * These are stylesheet class names written into the rendered markup. A misspelled name
           * leaves the element without the intended style, and nothing reports an error.
           */
          public static final String UI_DATA_TEXT_CLASS          =  "OraDataText" ;
          public static final String UI_HEADER_SUB_SUB_CLASS     =  "OraHeaderSubSub" ;
          public static final String UI_REQUIRED_ICON_CLASS      =  "OraRequiredIcon" ;
          public static final String UI_TIP_TEXT_CLASS           =  "OraInlineInfoText" ;
          public static final String UI_TABLE_CELL_TEXT_CLASS  = "OraTableCellText" ;

          /* Request parameter names */
          public static final String MODE                = "mode" ;
          /**
           * MODE names the parameter. The seven page values that follow (schedule, monitor,
           * manage, history, dl, detail, admin_manage) are all different, so a mode string matches
           * at most one. MODE_DOWNLOAD_TARGET is a separate parameter that takes the two values
           * dataxml and doc.
           */
          public static final String MODE_SCHEDULE_JOB   = "schedule" ;
          public static final String MODE_MONITOR_JOBS   = "monitor" ;
          public static final String MODE_MANAGE_JOBS    = "manage" ;
          public static final String MODE_SHOW_HISTORY   = "history" ;
          public static final String MODE_DOWNLOAD       = "dl" ;
          public static final String MODE_DETAIL         = "detail" ;
          public static final String MODE_ADMIN_MANAGE_JOBS = "admin_manage" ;
          public static final String SHOW_CONFIRMATION_PAGE = "show_conf_page" ;
          public static final String MODE_DOWNLOAD_TARGET   = "dl_target" ;
          public static final String MODE_DOWNLOAD_TARGET_DATAXML = "dataxml" ;
          public static final String MODE_DOWNLOAD_TARGET_DOCUMENT= "doc" ;
          /**
           * The monitor action values "cancel", "suspend" and "resume" equal MSG_ACTION_CANCEL,
           * MSG_ACTION_SUSPEND and MSG_ACTION_RESUME. The history delete action is "delete", but
           * its message counterpart MSG_ACTION_DELETE_HISTORY is "dhist".
           */
          public static final String MONITOR_JOB_ACTION    = "monitor_action" ;
          public static final String MONITOR_JOB_ACTION_CANCEL = "cancel" ;
          public static final String MONITOR_JOB_ACTION_SUSPEND = "suspend" ;
          public static final String MONITOR_JOB_ACTION_RESUME = "resume" ;
          public static final String HISTORY_JOB_ACTION    = "history_action" ;
          public static final String HISTORY_JOB_ACTION_DELETE = "delete" ;

          public static final String SUBMITTED             = "submitted" ;    /* Message */
          /**
           * The boolean words are lower case, as Boolean.toString produces them, so
           * String.valueOf(true) equals TRUE and String.valueOf(false) equals FALSE.
           */
          public static final String TRUE = "true";
          public static final String FALSE = "false";
          /**
           * SCHEDULE_TYPE names the parameter. Its seven values split into three simple kinds
           * (immediate, delta seconds, run at) and four repeating kinds (interval, daily, weekly,
           * monthly), and each value is distinct.
           */
          public static final String SCHEDULE_TYPE         = "stype" ;    /* Message */
          public static final String SCHEDULE_TYPE_SIMPLE_IMMEDIATE = "simple_immediate" ;
          public static final String SCHEDULE_TYPE_SIMPLE_DELTA_SEC = "simple_delta_sec" ;
          public static final String SCHEDULE_TYPE_SIMPLE_RUNAT = "simple_run_at" ;
          public static final String SCHEDULE_TYPE_REPEATING_INTERVAL = "repeating_interval" ;
          public static final String SCHEDULE_TYPE_REPEATING_DAILY  = "repeating_daily" ;
          public static final String SCHEDULE_TYPE_REPEATING_WEEKLY = "repeating_weekly" ;
          public static final String SCHEDULE_TYPE_REPEATING_MONTHLY = "repeating_monthly" ;
          public static final String DELTA_SEC    = "delta_sec" ;
          public static final String RUN_AT       = "run_at" ;
          public static final String START_DATE   = "start_date" ;
          public static final String END_DATE     = "end_date" ;
          public static final String REPEAT_COUNT = "repeat_count" ;
          public static final String REPEAT_INTERVAL = "repeat_interval" ;
          public static final String DAY        = "day" ;
          public static final String DAY_CONDITION = "day_condition" ;
          /**
           * These are the two values that DAY_CONDITION can take.
           */
          public static final String DAY_CONDITION_ON   = "on" ;
          public static final String DAY_CONDITION_LAST = "last" ;
          public static final String HOUR         = "hour" ;
          public static final String MIN          = "min" ;
          public static final String SEC          = "sec" ;
          public static final String DATE         = "date" ;
          public static final String MONTH        = "month" ;
          public static final String TIME         = "time" ;
          /**
           * The day names are upper-case three-letter forms, seven of them from Sunday to
           * Saturday, followed by twelve month names from January to December. Input in another
           * case will not equal them unless the caller changes its case first.
           */
          public static final String SUN          = "SUN" ;
          public static final String MON          = "MON" ;
          public static final String TUE          = "TUE" ;
          public static final String WED          = "WED" ;
          public static final String THU          = "THU" ;
          public static final String FRI          = "FRI" ;
          public static final String SAT          = "SAT" ;
          public static final String JAN          = "JAN" ;
          public static final String FEB          = "FEB" ;
          public static final String MAR          = "MAR" ;
          public static final String APR          = "APR" ;
          public static final String MAY          = "MAY" ;
          public static final String JUN          = "JUN" ;
          public static final String JUL          = "JUL" ;
          public static final String AUG          = "AUG" ;
          public static final String SEP          = "SEP" ;
          public static final String OCT          = "OCT" ;
          public static final String NOV          = "NOV" ;
          public static final String DEC          = "DEC" ;
          public static final String DELIVERY_PROPERTIES = "dprops" ;
          public static final String DELIVERY_METHOD = "d_method";
          public static final String DELIVERY_METHOD_AREA = "d_method_area" ;
          public static final String DELIVERY_DESTINATION = "d_dest";
          /**
           * The seven DELIVERY_METHOD_* values, from email through local, are distinct and share
           * the "d_" prefix, so a chosen method matches exactly one of them.
           */
          public static final String DELIVERY_METHOD_EMAIL = "d_email" ;
          public static final String DELIVERY_METHOD_FAX = "d_fax" ;
          public static final String DELIVERY_METHOD_WEBDAV = "d_webdav" ;
          public static final String DELIVERY_METHOD_PRINTER = "d_printer" ;
          public static final String DELIVERY_METHOD_FTP = "d_ftp" ;
          public static final String DELIVERY_METHOD_NONE = "d_none";
          public static final String DELIVERY_METHOD_LOCAL = "d_local";
          public static final String XDO_TOP = "xdotop";
          public static final String DELIVERY_CONFIG_FILE = "d_cfg_file"; 
          public static final String DELIVERY_ADD = "d_add"; 
          public static final String DELIVERY_DELETE = "d_delete"; 
          public static final String DELIVERY_HEADER = "d_header"; 
          public static final String DELIVERY_ADD_BUTTON = "d_add_button"; 
          public static final String BURSTING_NOTE = "bnote";
          public static final String DELIVERY_FROM = "d_from" ; 
          public static final String DELIVERY_TO    = "d_to" ;
          public static final String DELIVERY_CC    = "d_cc" ;
          public static final String DELIVERY_BCC   = "d_bcc" ;
          public static final String DELIVERY_REPLY_TO   = "d_replyto" ;
          public static final String DELIVERY_SUBJECT= "d_subject" ;
          public static final String DELIVERY_BODY   = "d_body" ;
          public static final String DELIVERY_SERVER   = "d_server" ;
          public static final String DELIVERY_NUMBER   = "d_number" ;
          public static final String DELIVERY_NUMBER_OF_COPY   = "d_copy" ;
          public static final String DELIVERY_SIDE     = "d_side" ;
          public static final String DELIVERY_SIDE_SINGLE_SIDED = "d_single_sided" ;
          /**
           * The two double-sided values differ only in their final letter, l or s, matching the
           * long-edge and short-edge constant names.
           */
          public static final String DELIVERY_SIDE_DOUBLE_SIDED_LONG_EDGE = "d_double_sided_l" ;
          public static final String DELIVERY_SIDE_DOUBLE_SIDED_SHORT_EDGE = "d_double_sided_s" ;
          public static final String DELIVERY_TRAY     = "d_tray" ;
          /**
           * The tray values have no "d_" prefix. Together with "default", t1 to t3 give four
           * choices.
           */
          public static final String DELIVERY_TRAY_DEFAULT  = "default" ;
          public static final String DELIVERY_TRAY_1   = "t1" ;
          public static final String DELIVERY_TRAY_2   = "t2" ;
          public static final String DELIVERY_TRAY_3   = "t3" ;
          public static final String DELIVERY_PRINT_RANGES = "d_pranges" ;
          public static final String DELIVERY_USE_UTF8 = "d_use_utf8" ;
          /**
           * DELIVERY_SFTP_OPTION ("sftp") and DELIVERY_PRINTER_ATTRS ("pattr") do not use the "d_"
           * prefix, so a search for delivery keys by prefix will miss them.
           */
          public static final String DELIVERY_SFTP_OPTION = "sftp" ;
          public static final String DELIVERY_PRINTER_ATTRS = "pattr" ;
          public static final String DELIVERY_AUTHTYPE     = "d_auth" ;
          /**
           * The two authentication values are the lower-case names of the HTTP Basic and Digest
           * schemes.
           */
          public static final String DELIVERY_AUTHTYPE_BASIC = "basic" ;
          public static final String DELIVERY_AUTHTYPE_DIGEST= "digest" ;
          public static final String DELIVERY_USER_NAME    = "d_username" ;
          public static final String DELIVERY_PASSWORD     = "d_password" ;
          public static final String DELIVERY_REMOTE_DIRECTORY = "d_remote_dir" ;
          public static final String DELIVERY_REMOTE_FILE_NAME = "d_remote_file" ;
          public static final String DELIVERY_PRINTER_GROUP_NAME = "d_p_gname" ;
          public static final String DELIVERY_PRINTER_NAME = "d_p_name" ;
          public static final String DELIVERY_PRINTER_NAME_DIRECT  = "direct" ;
          /**
           * MSG_USER_NAME holds "msg_user_id", not "msg_user_name", so look it up through the
           * constant rather than guessing its text from the name.
           */
          public static final String MSG_SCHEDULE_TYPE       = "msg_schedule_type" ;  /* Message */
          public static final String MSG_JOB_ID              = "msg_job_id" ;    /* Message */
          public static final String MSG_USER_NAME           = "msg_user_id" ;   /* Message */
          public static final String MSG_SCHEDULE            = "msg_schedule" ;  /* Message */
          public static final String MSG_SCHEDULE_START_DATE = "msg_schedule_start_date" ;  /* Message */
          public static final String MSG_SCHEDULE_END_DATE   = "msg_schedule_end_date" ;  /* Message */
          public static final String MSG_ACTION              = "msg_action" ;  /* Message */
          public static final String MSG_ACTION_CREATE       = "create" ;
          public static final String MSG_ACTION_CANCEL       = "cancel" ;
          public static final String MSG_ACTION_RESUME       = "resume" ;
          public static final String MSG_ACTION_SUSPEND      = "suspend" ;
          public static final String MSG_ACTION_DELETE_HISTORY = "dhist" ;
          /**
           * The value is the same text as XSCHURL among the request parameter names, so either
           * constant reaches the same entry.
           */
          public static final String MSG_XSCHURL             = "_xschurl" ;   /* Message */
          public static final String MSG_EXEC_STATUS            = "estatus" ;   /* Message */
          public static final String MSG_PROCESS_STATUS         = "pstatus" ;   /* Message */
          public static final String MSG_PROCESS_DETAIL_STATUS  = "pdstatus" ;   /* Message */
          public static final String MSG_DELIVERY_STATUS        = "dstatus" ;   /* Message */
          public static final String MSG_DELIVERY_DETAIL_STATUS = "ddstatus" ;   /* Message */
          public static final String MSG_DELIVERY_STATUS_MESSAGE = "dstmsg" ;   /* Message */
          public static final String MSG_DELIVERY = "del" ;   /* Message */
          public static final String DESTINATION = "dest" ;
          public static final String MSG_PROCESS = "process" ;   /* Message */
          public static final String MSG_ERROR_DETAIL = "errdetail" ;   /* Message */
          public static final String MSG_BURSTING_DELIVERY_KEY = "bdkey" ;   /* Bursting params */
          public static final String MSG_BURSTING_DELIVERY_TYPE = "bdtype" ;   /* Bursting params */

          /* Status values */
          public static final String NOT_STARTED    = "nstarted";
          /**
           * The five status words are distinct, so a status string maps to at most one state.
           * NOT_STARTED is written as "nstarted".
           */
          public static final String RUNNING        = "running";
          public static final String SUCCESS        = "success" ;
          public static final String FAILED         = "failed" ;
          public static final String CANCELED       = "canceled" ;

          /* Request parameter names */
          public static final String JOB_ID               = "jobid" ;
          /**
           * JOB_ID is "jobid", while the table column key COLUMN_JOB_ID is "id". A request
           * parameter and a column value are therefore read under different names.
           */
          public static final String JOB_NAME             = "jobname" ;
          public static final String JOB_GROUP            = "jobgroup" ;
          public static final String USER_NAME            = "username" ;
          public static final String REPORT_NAME          = "report_name" ;
          public static final String REPORT_URL           = "report_url" ;
          public static final String OUTPUT_ID            = "outputid" ;
          public static final String CONTENT_TYPE         = "content_type" ;
          public static final String JOB_LOCALE             = "job_locale" ;
          /**
           * The locale, time zone and calendar parameters each have their own key; the calendar
           * key is shortened to "job_cal".
           */
          public static final String JOB_TZ						= "job_tz" ;
          public static final String JOB_CALENDAR           = "job_cal" ;
          public static final String USER_JOB_NAME        = "ujobname" ;
          public static final String USER_JOB_DESC        = "ujobdesc" ;
          public static final String NOTIFICATION_TO      = "notify_to" ;
          public static final String NOTIFICATION_WHEN_SUCCESS = "notify_when_success" ;
          public static final String NOTIFICATION_WHEN_WARNING = "notify_when_warning" ;
          public static final String NOTIFICATION_WHEN_FAILED  = "notify_when_failed" ;
          public static final String SEND_MODE            = "sendmode" ;
          public static final String BURSTING_OPTION      = "is_bursting" ;
          public static final String PUBLIC_OPTION        = "is_public" ;
          public static final String SAVE_OUTPUT_OPTION   = "save_output" ;
          /**
           * SAVE_OUTPUT_OPTION_UI is a separate key from SAVE_OUTPUT_OPTION, so the two can hold
           * different values at the same time.
           */
          public static final String SAVE_OUTPUT_OPTION_UI   = "save_output_ui" ;
          public static final String SAVE_DATA_OPTION      = "save_data" ;
          public static final String USE_UTF8_OPTION      = "use_utf8" ;
          public static final String XSCHURL                 = "_xschurl";
          public static final String DUMMY_PDF_FILE           = "dummy_pdf" ;
          public static final String SCHEDULER_SERVLET_URL    = "schurl" ;
          /**
           * The session keys come in a history set and a monitor set. Each set has an index, a
           * sort index and a sort status key. The monitor set adds job id and job group keys,
           * where the history set has only an output id.
           */
          public static final String SESSION_HISTORY_INDEX    =  "hidx" ;
          public static final String SESSION_HISTORY_SORT_INDEX   =  "hsidx" ;
          public static final String SESSION_HISTORY_SORT_STATUS  =  "hsst" ;
          public static final String SESSION_HISTORY_OUTPUT_ID  =  "hoid" ;
          public static final String SESSION_MONITOR_INDEX    =  "midx" ;
          public static final String SESSION_MONITOR_SORT_INDEX  =  "msidx" ;
          public static final String SESSION_MONITOR_SORT_STATUS  =  "msst" ;
          public static final String SESSION_MONITOR_JOB_ID  =  "mid" ;
          public static final String SESSION_MONITOR_JOB_GROUP  =  "mgr" ;

          /* Constants related to Delivery */
          public static final int NUM_DELIVERY_DEST = 5 ;

          /* Content Types */
          public static final String CONTENT_TYPE_PDF    = "application/pdf" ;
          /**
           * These are standard MIME type strings. MHTML is given as message/rfc822, the type of a
           * whole mail message, and the Excel, PowerPoint and Flash entries use vendor or x-
           * subtypes.
           */
          public static final String CONTENT_TYPE_RTF    = "application/rtf" ;
          public static final String CONTENT_TYPE_HTML   = "text/html" ;
          public static final String CONTENT_TYPE_XML    = "text/xml" ;
          public static final String CONTENT_TYPE_EXCEL  = "application/vnd.ms-excel" ;
          public static final String CONTENT_TYPE_TEXT   = "text/plain" ;
          public static final String CONTENT_TYPE_BINARY = "application/octet-stream" ;
          public static final String CONTENT_TYPE_ZIP    = "application/zip" ;
          public static final String CONTENT_TYPE_FLASH  = "application/x-shockwave-flash" ;
          public static final String CONTENT_TYPE_PPT    = "application/vnd.ms-powerpoint" ;
          public static final String CONTENT_TYPE_MHTML  = "message/rfc822" ;


          /* General */
          public static final int BUFFER_SIZE         = 8192 ;
		  /**
		   * Two default sender values are kept apart, one for emailed documents and one for
		   * notifications, so each can change without affecting the other.
		   */
		  public static final String EMAIL_DEFAULT_FROM_ADDRESS = "noreply-docs@sender.example" ;
          public static final String NOTIFICATION_DEFAULT_FROM_ADDRESS = "noreply-alerts@sender.example" ;

          /* Detail page */
          public static final String DETAIL_PAGE_TABLE_LEFT_PANE_WIDTH = "25%" ;
          /**
           * The widths are percentages kept as strings. The left pane takes a quarter of a layout
           * that spans the full width, which leaves 75% for the rest.
           */
          public static final String DETAIL_PAGE_TABLE_LAYOUT_WIDTH    = "100%" ;

          /* Constants used in Notification mechanism - used within table element. */
          public static final String NOTIFICATION_SUCCESS_SUBJECT = "n_success_s" ;
          /**
           * Subjects and bodies are paired for each outcome (success, failed, warning), using the
           * suffixes "_s" and "_b" after the same "n_" stem.
           */
          public static final String NOTIFICATION_FAILED_SUBJECT  = "n_failed_s" ;
          public static final String NOTIFICATION_WARNING_SUBJECT = "n_warning_s" ;
          public static final String NOTIFICATION_SUCCESS_BODY    = "n_success_b" ;
          public static final String NOTIFICATION_FAILED_BODY     = "n_failed_b" ;
          public static final String NOTIFICATION_WARNING_BODY    = "n_warning_b" ;
          public static final String NOTIFICATION_JOB_NAME        = "n_jobname" ;
          public static final String NOTIFICATION_XMLP_NOTIFICATION = "n_xmlp_n" ;
          public static final String NOTIFICATION_SUCCESS         = "n_success" ;
          /**
           * NOTIFICATION_DOCUMENT_URL is "d_url", the one key in this group that does not start
           * with "n_".
           */
          public static final String NOTIFICATION_DOCUMENT_URL    = "d_url" ;
          public static final String NOTIFICATION_FAILED          = "n_failed" ;
          public static final String NOTIFICATION_WARNING         = "n_warning" ;
          public static final String NOTIFICATION_JOB_EXECUTED_DATE  = "n_execdate" ;

          /* Constants used in notification administration table */
          public static final String HTTP_NOTIFICATION = "http_notification";
          /**
           * Unlike the short keys elsewhere, the notification administration keys are spelled out
           * in full words joined by underscores.
           */
          public static final String EMAIL_NOTIFICATION = "email_notification";
          public static final String HTTP_NOTIFICATION_SERVER = "http_notification_server";
          public static final String NOTIFICATION_USER_NAME = "notification_username";
          public static final String NOTIFICATION_PASSWORD = "notification_password";


          /* Temporary directory used by report server to keep image files.
           * Can be retrieved through requests of the form
           * "http://<server:port>/<root>/<LOGICAL_IMAGE_TEMP_DIR>/<FILE_NAME>.
           */
          public static final String PHYSICAL_IMAGE_TEMP_DIR = "p_image_tmp_dir" ;
          /**
           * PHYSICAL_IMAGE_TEMP_DIR holds a key, while this constant holds a path with a slash at
           * both ends. A file name is therefore appended directly: a.png becomes
           * /xmlpserver/xdo/tmp/a.png.
           */
          public static final String LOGICAL_IMAGE_TEMP_DIR  = "/xmlpserver/xdo/tmp/" ;

          /**
           * This flag is fixed at true; no other value for the mode is defined here.
           */
          public static final boolean KEEP_USERS_INPUT_IN_THE_COOKIE_MODE = true ;

          /**
           * Both repository paths are relative, use forward slashes and sit under the same
           * Scheduler folder. This one names the database session file, and
           * QUARTZ_CONFIG_FILE_IN_REPOSITORY names the properties file.
           */
          public static final String TOPLINK_SESSION_FILE_IN_REPOSITORY = "Scheduler/database-config.xml" ;

          public static final String QUARTZ_CONFIG_FILE_IN_REPOSITORY = "Scheduler/quartz-config.properties" ;


          /* Zip Constants */
        	public static final String ZIPPED_OUTPUT_ORIGINAL_HTML_FILENAME  = "original.html" ;
        	/**
        	 * The two HTML file names differ, so both files can be placed in one archive without
        	 * one replacing the other.
        	 */
        	public static final String ZIPPED_OUTPUT_GENERATED_HTML_FILENAME = "index.html"    ; 
        	/**
        	 * These are base names with no extension, so any extension must be added by the code
        	 * that uses them.
        	 */
        	public static final String DOWNLOAD_DATA_FILENAME    = "data" ; 
        	public static final String DOWNLOAD_OUTPUT_FILENAME    = "report" ;   

        	/**
        	 * The value is a short key, "rqhdr", whose text does not repeat the constant's name.
        	 */
        	public static final String REQUIRE_HEADER = "rqhdr" ; 

        	/* Report Parameter Constants */
        	public static final char REPORT_PARAM_SEPARATOR = '|' ; 

          /**
           * The value spells the constant's own name in full.
           */
          public static final String UNLIMITED_DEBUG_MODE = "UNLIMITED_DEBUG_MODE";

          /* constants related to delivery filter */
          public static final String FILTER_NONE = "None";
          /**
           * The filter names are readable phrases with spaces and mixed case, so they must be
           * matched word for word. FILTER_LIST, FILTER_CUSTOM_COMMAND and FILTER_INPUT_DIV are
           * keys, not filter choices.
           */
          public static final String FILTER_PDF2PS = "PDF to PostScript";          
          public static final String FILTER_LIST = "FilterList";
          public static final String FILTER_CUSTOM = "Custom Filter";
          public static final String FILTER_CUSTOM_COMMAND = "filter_command";
          /* filter command entry */
          public static final String DEFAULT_FILTER_COMMAND = "oracle.apps.xdo.delivery.filter.PDF2PSFilterImpl";
          /**
           * This is a fixed element name in mixed case, so anything that looks it up must use the
           * same case.
           */
          public static final String FILTER_INPUT_DIV = "FilterFieldDiv";
}
