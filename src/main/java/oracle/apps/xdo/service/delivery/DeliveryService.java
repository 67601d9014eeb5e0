/*
 * Declares the delivery contract: one method per channel (email, fax, FTP, SFTP, printer, WebDAV,
 * local) that sends a document stream and returns a DeliveryStatus, plus lookups of the server
 * names configured for each channel. Server-name arguments choose one of the names those lookups
 * list, and a Properties object carries extra channel settings. The MIME constants are values for
 * the content-type arguments, and the int constants are the codes a DeliveryStatus reports. A
 * failure that stops a request before any response exists surfaces as DeliveryException instead.
 */
package oracle.apps.xdo.service.delivery;

import java.io.InputStream;
import java.util.Properties;

public interface DeliveryService {

  /**
   * MIME type strings for the pContentType arguments; the email method treats any type starting
   * with text/html, in any letter case, as an inline HTML attachment.
   */
  public static final String CONTENT_TYPE_PDF = "application/pdf";
  public static final String CONTENT_TYPE_POSTSCRIPT = "application/postscript";
  public static final String CONTENT_TYPE_RTF = "application/rtf";
  public static final String CONTENT_TYPE_BINARY =
    "application/octet-stream";
  public static final String CONTENT_TYPE_EXCEL =
    "application/vnd.ms-excel";
  public static final String CONTENT_TYPE_XML = "text/xml";
  public static final String CONTENT_TYPE_TEXT = "text/plain";

  // Delivery status codes
  public static final int STATUS_NOT_DELIVERED = -1;
  /**
   * 0 and 1 mean the document went out, and codes from 10 up name a failure or, for 14, a request
   * still in process; STATUS_NOT_DELIVERED is what a fresh DeliveryStatusImpl holds until a
   * response sets a code.
   */
  public static final int STATUS_SUCCESSFUL = 0;
  public static final int STATUS_SUCCESSFUL_WITH_WARNINGS = 1;
  public static final int STATUS_FAILED_INVALID_RECIPIENT = 10;
  public static final int STATUS_FAILED_IO_ERROR = 11;
  public static final int STATUS_FAILED_SERVER_ERROR = 12;
  public static final int STATUS_FAILED_BUSY = 13;
  public static final int STATUS_SERVER_IN_PROCESS = 14;
  public static final int STATUS_FAILED_INVALID_REQUEST = 16;
  public static final int STATUS_FAILED_INVALID_USER = 17;
  public static final int STATUS_FAILED_TIMEOUT = 18;
  public static final int STATUS_FAILED_CLIENT_ERROR = 19;

  /**
   * Mails pMessage as a plain-text body, attaching pDocument under pFilename only when pDocument,
   * pContentType and pFilename are all non-null; pCC, pBCC and pReplyTo may be null.
   */
  public DeliveryStatus deliverToEmail(InputStream pDocument,
                                       String pFilename,
                                       String pContentType,
                                       String pFrom,
                                       String pTo,
                                       String pCC,
                                       String pBCC,
                                       String pReplyTo,
                                       String pSubject,
                                       String pMessage,
                                       String pEmailServerName,
                                       Properties pProps) throws DeliveryException;

  /**
   * Sends the document to pFaxNumber through the named fax server; a null server name selects
   * none.
   */
  public DeliveryStatus deliverToFax(InputStream pDocument,
                                     String pContentType,
                                     String pFaxNumber,
                                     String pFaxServerName,
                                     Properties pProps) throws DeliveryException;

  /**
   * In the implementation pHost, pUsername and pPassword are applied only when non-null and pPort
   * only when above zero; unset arguments add nothing to the request.
   */
  public DeliveryStatus deliverToFTP(InputStream pDocument,
                                     String pContentType,
                                     String pFTPServerName,
                                     String pHost,
                                     int pPort,
                                     String pRemoteDirectory,
                                     String pRemoteFilename,
                                     String pUsername,
                                     String pPassword,
                                     Properties pProps) throws DeliveryException;

  public DeliveryStatus deliverToSFTP(InputStream pDocument, 
                                      String pContentType, 
                                      String pSFTPServerName, 
                                      String pHost, 
                                      int pPort, 
                                      String pRemoteDirectory, 
                                      String pRemoteFilename, 
                                      String pUsername, 
                                      String pPassword, 
                                      Properties pProps) throws DeliveryException;

  public DeliveryStatus deliverToPrinter(InputStream pDocument,
                                         String pContentType,
                                         String pPrinterName,
                                         Properties pProps) throws DeliveryException;

  public DeliveryStatus deliverToWebDAV(InputStream pDocument,
                                        String pContentType,
                                        String pWebDAVServerName,
                                        String pHost,
                                        int pPort,
                                        String pRemoteDirectory,
                                        String pRemoteFilename,
                                        String pUsername,
                                        String pPassword,
                                        Properties pProps) throws DeliveryException;

  /**
   * Writes the document to pDestination over the local channel; there is no server-name argument.
   */
  public DeliveryStatus deliverToLocal(InputStream pDocument,     
                                         String pDestination,
                                         Properties pProps) throws DeliveryException;

  /**
   * Each lookup returns the names configured for one channel, which the matching deliverTo method
   * accepts as its server name.
   */
  public String[] getPrinterNames();

  public String[] getFaxServerNames();

  public String[] getEmailServerNames();

  public String[] getFTPServerNames();

  public String[] getSFTPServerNames();

  public String[] getWebDAVServerNames();

  /**
   * Returns the default delivery server names
   * @return A String array of default delivery server name
   */
  public String[] getDefaultServerNames();

  /**
   * Returns the HTTP server names
   * @return A string array of HTTP server names
   */
  public String[] getHTTPServerNames();
}
