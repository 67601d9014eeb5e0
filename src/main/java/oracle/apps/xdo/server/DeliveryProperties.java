package oracle.apps.xdo.server;

import java.util.Properties;

/**
 * <p>
 * This interface specifies the functionality of a DeliveryProperties.
 * </p>
 * <p>
 * Delivery properties contain various information such as delivery channel,
 * delivery configuration informations. Valid values of delivery properties
 * are defined by this interface for a specified delivery channel, the user
 * should know a proper delivery config values for a given DELIVERY_METHOD_*
 * constant.
 * </p>
 */

public interface DeliveryProperties
{
  /**
   * Specifies the e-mail delivery channle.
   * E-mail delivery itself includes some optional configuration data,
   * such as from, to, cc, bcc, reply-to, subject, body.
   */
  public final static String DELIVERY_METHOD_EMAIL =  "d_email";
  /**
   * From property: one of e-mail properties.
   */
  public final static String DELIVERY_FROM = "d_from";
  /**
   * To property: one of e-mail properties.
   */
  public final static String DELIVERY_TO = "d_to";
  /**
   * CC property: one of e-mail properties.
   */
  public final static String DELIVERY_CC = "d_cc";
  /**
   * BCC property: one of e-mail properties.
   */
  public final static String DELIVERY_BCC = "d_bcc";
  /**
   * Reply to property: one of e-mail properties.
   */
  public final static String DELIVERY_REPLY_TO = "d_replyto";
  /**
   * Subject property: one of e-mail properties.
   */
  public final static String DELIVERY_SUBJECT = "d_subject";
  /**
   * Body property: one of e-mail properties.
   */
  public final static String DELIVERY_BODY = "d_body";

  /**
   * Specifies the printer delivery channel.
   * Assigning this constant variable to the delivery method,
   * would deliver a report with the printer name, a duplex side option,
   * a tray, and print ranges, number of copies.
   */
  public final static String DELIVERY_METHOD_PRINTER = "d_printer";
  /**
   * Printer name property: one of printer properties.
   */
  public final static String DELIVERY_PRINTER_NAME = "d_p_name";
  /**
   * Number of copy property: one of printer properties.
   */
  public final static String DELIVERY_NUMBER_OF_COPY = "d_copy";
  /**
   * Specifies a printer side option property: one of printer properties.
   * See the DELIVERY_SIDE_* values.
   */
  public final static String DELIVERY_SIDE = "d_side";
  /**
   * Tray property: one of printer properties.
   * @see #DELIVERY_TRAY_DEFAULT
   */
  public final static String DELIVERY_TRAY = "d_tray";
  /**
   * Print ranges property: one of printer properties.
   * The possible value of this property is defined by the printer.
   */
  public final static String DELIVERY_PRINT_RANGES = "d_pranges";
  /**
   * A printer property value specifies single-sided printing.
   * This value is given to {@link #DELIVERY_SIDE}.
   */
  public final static String DELIVERY_SIDE_SINGLE_SIDED = "d_single_sided";
  /**
   * A printer property value specifies double-sided printing on longer side.
   * This value is given to {@link #DELIVERY_SIDE}.
   */
  public final static String DELIVERY_SIDE_DOUBLE_SIDED_LONG_EDGE = "d_double_sided_l";
  /**
   * A printer property value specifies double-sided printing on shorter side.
   * This value is given to {@link #DELIVERY_SIDE}.
   */
  public final static String DELIVERY_SIDE_DOUBLE_SIDED_SHORT_EDGE = "d_double_sided_s";
  /**
   * A printer property value specifies printing with the default tray.
   * This value is given to {@link #DELIVERY_TRAY}.
   */
  public final static String DELIVERY_TRAY_DEFAULT = "default";
  /**
   * A printer property value specifies printing with the 1st tray.
   * This value is given to {@link #DELIVERY_TRAY}.
   */
  public final static String DELIVERY_TRAY_1 = "t1";
  /**
   * A printer property value specifies printing with the 2nd tray.
   * This value is given to {@link #DELIVERY_TRAY}.
   */
  public final static String DELIVERY_TRAY_2 = "t2";
  /**
   * A printer property value specifies printing with the 3rd tray.
   * This value is given to {@link #DELIVERY_TRAY}.
   */
  public final static String DELIVERY_TRAY_3 = "t3";

  /**
   * Specifies the FTP delivery channel.
   * Assigning this constant variable to the delivery method, would deliver
   * a report via FTP.
   */
  public final static String DELIVERY_METHOD_FTP = "d_ftp";
  /**
   * FTP server property: one of FTP properties.
   * This property also includes a port number such as "ftp.server.example:21".
   */
  public final static String DELIVERY_SERVER= "d_server";
  /**
   * FTP user name property: one of FTP properties.
   */
  public final static String DELIVERY_USER_NAME= "d_username";
  /**
   * FTP password property: one of FTP properties.
   */
  public final static String DELIVERY_PASSWORD = "d_password";
  /**
   * FTP mode - sftp.
   * If this mode is set, the SSH/SFTP protocol will be used.
   */
  public final static String DELIVERY_SFTP_OPTION = "sftp";
  /**
   * Specifies the Fax delivery channel.
   * Assigning this constant variable to the delivery method,
   * would deliver a report via Fax.
   */
  public final static String DELIVERY_METHOD_FAX = "d_fax";
  /**
   * Fax number property: one of Fax properties.
   * When sending a report via Fax, only numbers and
   * punctuation marks are valid for the number property.
   */
  public final static String DELIVERY_NUMBER = "d_number";
  /**
   * Specifies the WebDAV (HTTP) delivery channel.
   * Assigning this constant variable to the delivery method,
   * would deliver a report via WebDAV to a WebDAV server.
   */
  public final static String DELIVERY_METHOD_WEBDAV = "d_webdav";
  /**
   * WebDAV authentication type property: one of WebDAV properties.
   * There are two values can be assigned: one is {@link #DELIVERY_AUTHTYPE_BASIC},
   * the other is {@link #DELIVERY_AUTHTYPE_DIGEST}.
   */
  public final static String DELIVERY_AUTHTYPE = "d_auth";
  /**
   * Basic authentication property value.
   */
  public final static String DELIVERY_AUTHTYPE_BASIC = "basic";
  /**
   * Digest authentication property value.
   */
  public final static String DELIVERY_AUTHTYPE_DIGEST = "digest";

  /**
   * Specifies the local file delivery channel.
   * See {@link #DELIVERY_METHOD}.
   */
  public final static String DELIVERY_METHOD_LOCAL = "d_local";

  /**
   * Delivery method property.
   * @see #DELIVERY_METHOD_LOCAL
   */
  public final static String DELIVERY_METHOD = "d_method";

  /**
   * Boolean flags are carried as text because getProperties returns a java.util.Properties, and
   * its getProperty returns null for any value that is not a String. Test a flag with
   * TRUE.equals(value). This compare is case-sensitive, so "True" does not match. It is also
   * null-safe, so a missing property reads as not set.
   */
  public final static String TRUE = "true";

  /**
   * An absent property matches neither TRUE nor FALSE. Code that switches a feature off only when
   * FALSE.equals(value) therefore treats a missing property as on. Pick one of the two checks per
   * option and keep it consistent.
   */
  public final static String FALSE = "false";

  /**
   * Returns a java.util.Properties containing the delivery properties.
   * 
   * @return the delivery properties as a java.util.Properties
   */
  public Properties getProperties() throws ServerException;
  
}
