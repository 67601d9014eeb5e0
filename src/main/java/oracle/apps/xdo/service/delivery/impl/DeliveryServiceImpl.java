/*
 * Implements each delivery channel on top of DeliveryManager: every deliverTo method creates a
 * request for one channel string, adds the caller's Properties and the channel-specific keys, sets
 * the document stream, submits and closes the request. The response code, and except for SFTP its
 * message, are copied into a new DeliveryStatusImpl, and STATUS_FAILED_CLIENT_ERROR is used when
 * submit returns null. Any exception from building, submitting or closing the request closes it
 * quietly and is rethrown wrapped in DeliveryException. All methods share the one DeliveryManager
 * made in the constructor, and the lookups query it with channel strings such as ipp_printer and
 * smtp_email that the deliver methods also use.
 */
package oracle.apps.xdo.service.delivery.impl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

import javax.mail.internet.MimeBodyPart;

import oracle.apps.xdo.delivery.DeliveryConfigReader;
import oracle.apps.xdo.delivery.DeliveryManager;
import oracle.apps.xdo.delivery.DeliveryRequest;
import oracle.apps.xdo.delivery.DeliveryResponse;
import oracle.apps.xdo.delivery.smtp.Attachment;
import oracle.apps.xdo.service.delivery.DeliveryException;
import oracle.apps.xdo.service.delivery.DeliveryService;
import oracle.apps.xdo.service.delivery.DeliveryStatus;

public class DeliveryServiceImpl implements DeliveryService {

  /**
   * Shared by every call; set once by whichever constructor runs, after any configuration reload.
   */
  private DeliveryManager mManager = null;
  private Logger mLogger = Logger.getLogger("oracle.xdo.server.delivery");

  /**
   * Loads the configuration from the file through the static DeliveryManager.reloadConfig before
   * creating the manager; any failure, including one from the reload, becomes a DeliveryException.
   */
  public DeliveryServiceImpl(String pConfigFile) throws DeliveryException {
    super();
    try {
      DeliveryManager.reloadConfig(pConfigFile);
      mManager = new DeliveryManager();
    } catch (Exception e) {
      throw new DeliveryException(e);
    }
  }

  /**
   * Same as the file constructor, but reads the configuration from a stream.
   */
  public DeliveryServiceImpl(InputStream pConfigFile) throws DeliveryException {
    super();
    try {
      DeliveryManager.reloadConfig(pConfigFile);
      mManager = new DeliveryManager();
    } catch (Exception e) {
      throw new DeliveryException(e);
    }
  }

  /**
   * Creates the manager without reloading any configuration.
   */
  public DeliveryServiceImpl() throws DeliveryException {
    super();
    try {
      mManager = new DeliveryManager();
    } catch (Exception e) {
      throw new DeliveryException(e);
    }
  }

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
                                       Properties pProps) throws
          DeliveryException {
    DeliveryRequest req = null;
    DeliveryResponse res = null;
    // Starts as STATUS_NOT_DELIVERED and is only overwritten once submit returns normally.
    DeliveryStatusImpl st = new DeliveryStatusImpl();

    // The body charset comes from SMTP_CHARSET in pProps, else UTF-8, and is used both to encode
    // pMessage and in the body content type; with no such property the body goes out as
    // text/plain;charset=UTF-8. An unknown charset name makes getBytes throw, which ends in a
    // DeliveryException.
    String charset = null;
    if (pProps != null) {
      charset = pProps.getProperty("SMTP_CHARSET:String");
    }
    if (charset == null)
      charset = "UTF-8";

    try {
      req = mManager.createRequest("smtp_email");
      // pProps is added before setServer and the explicit SMTP keys below, so for a shared key the
      // explicit value is the one added later.
      req.addProperties(pProps);

      if (pEmailServerName != null) {
        req.setServer(pEmailServerName);
      }
      req.addProperty("SMTP_SUBJECT:String", pSubject);
      req.addProperty("SMTP_FROM:String", pFrom);
      req.addProperty("SMTP_TO_RECIPIENTS:String", pTo);

      if (pCC != null) {
        req.addProperty("SMTP_CC_RECIPIENTS:String", pCC);
      }
      if (pBCC != null) {
        req.addProperty("SMTP_BCC_RECIPIENTS:String",
                        pBCC);
      }
      if (pReplyTo != null) {
        req.addProperty("SMTP_REPLY_TO:String", pReplyTo);
      }

      // The request document is always the text body, named message.txt; a null pMessage becomes
      // an empty body instead of failing.
      req.addProperty("SMTP_CONTENT_TYPE:String",
                      "text/plain;charset=" + charset);
      req.addProperty("SMTP_CONTENT_FILENAME:String",
                      "message.txt");
      if (pMessage == null)
        pMessage = "";
      req.setDocument(new ByteArrayInputStream(pMessage.getBytes(charset)));

      // The caller's document is attached only when document, content type and filename are all
      // given; otherwise the mail carries the body alone.
      if ((pDocument != null) && (pContentType != null) &&
          (pFilename != null)) {
        Attachment at = new Attachment();
        // Lower-casing makes TEXT/HTML match too; HTML goes in as an inline part using the
        // current-directory and directory-mapping values from pProps, and any other type as an
        // ordinary attachment.
        if (pContentType.toLowerCase().startsWith("text/html")) {
          at.addHtmlAttachment(pDocument, pFilename, pContentType,
                               pProps.getProperty("SMTP_CURRENT_DIRECTORY:String"),
                               new MimeBodyPart(),
                               ((Hashtable)pProps.get("SMTP_DIRECTORY_MAPPINGS:Hashtable")),
                               -1,
                               "inline");
        } else {
          at.addAttachment(pFilename, pContentType, pDocument);
        }
        req.addProperty("SMTP_ATTACHMENT:Attachment", at);
      }

      // submit runs before close; if close then throws, the response is dropped and the catch
      // reports the close failure instead.
      res = req.submit();

      req.close();
    } catch (Exception e) {
      // Closing here covers failures before close was reached; closeQuietly skips a null request,
      // so a failure in createRequest leaves nothing to close.
      closeQuietly(req);
      throw new DeliveryException(e);
    }

    // A null response with no exception is reported as STATUS_FAILED_CLIENT_ERROR with no message.
    if (res != null) {
      st.setStatus(res.getStatus());
      st.setMessage(res.getStatusMessage());
    } else {
      st.setStatus(STATUS_FAILED_CLIENT_ERROR);
    }
    return st;
  }

  public DeliveryStatus deliverToFax(InputStream pDocument,
                                     String pContentType,
                                     String pFaxNumber,
                                     String pFaxServerName,
                                     Properties pProps) throws
          DeliveryException {
    DeliveryRequest req = null;
    DeliveryResponse res = null;
    DeliveryStatusImpl st = new DeliveryStatusImpl();

    try {
      // Fax uses the ipp_fax channel: the content type becomes IPP_DOCUMENT_FORMAT and the number
      // becomes IPP_PHONE_NUMBER.
      req = mManager.createRequest("ipp_fax");
      req.addProperties(pProps);

      if (pFaxServerName != null) {
        req.setServer(pFaxServerName);
      }

      req.addProperty("IPP_DOCUMENT_FORMAT:String",
                      pContentType);
      req.addProperty("IPP_PHONE_NUMBER:String",
                      pFaxNumber);

      req.setDocument(pDocument);

      res = req.submit();

      req.close();
    } catch (Exception e) {
      closeQuietly(req);
      throw new DeliveryException(e);
    }

    if (res != null) {
      st.setStatus(res.getStatus());
      st.setMessage(res.getStatusMessage());
    } else {
      st.setStatus(STATUS_FAILED_CLIENT_ERROR);
    }
    return st;
  }

  public DeliveryStatus deliverToPrinter(InputStream pDocument,
                                         String pContentType,
                                         String pPrinterName,
                                         Properties pProps) throws
          DeliveryException {
    DeliveryRequest req = null;
    DeliveryResponse res = null;
    DeliveryStatusImpl st = new DeliveryStatusImpl();

    try {
      // Printing uses the ipp_printer channel with pPrinterName as the server; the content type is
      // sent as IPP_DOCUMENT_FORMAT.
      req = mManager.createRequest("ipp_printer");
      req.addProperties(pProps);

      if (pPrinterName != null) {
        req.setServer(pPrinterName);
      }
      req.addProperty("IPP_DOCUMENT_FORMAT:String",
                      pContentType);

      req.setDocument(pDocument);
      res = req.submit();
      req.close();
    } catch (Exception e) {
      closeQuietly(req);
      throw new DeliveryException(e);
    }

    if (res != null) {
      st.setStatus(res.getStatus());
      st.setMessage(res.getStatusMessage());
    } else {
      st.setStatus(STATUS_FAILED_CLIENT_ERROR);
    }
    return st;
  }

  /**
   * Except for http, which has no deliverTo method here, each lookup passes the same channel
   * string its deliverTo method uses, so the names returned fit that method's server-name
   * argument.
   */
  public String[] getPrinterNames() {
    return mManager.getServerNames("ipp_printer");
  }

  public String[] getFaxServerNames() {
    return mManager.getServerNames("ipp_fax");
  }

  public String[] getEmailServerNames() {
    return mManager.getServerNames("smtp_email");
  }

  public String[] getFTPServerNames() {
    return mManager.getServerNames("ftp");
  }

  public String[] getWebDAVServerNames() {
    return mManager.getServerNames("webdav");
  }

  public String[] getSFTPServerNames() {
    return mManager.getServerNames("sftp");
  }

  public String[] getHTTPServerNames() {
    return mManager.getServerNames("http");
  }

  public DeliveryStatus deliverToFTP(InputStream pDocument,
                                     String pContentType,
                                     String pFTPServerName,
                                     String pHost,
                                     int pPort,
                                     String pRemoteDirectory,
                                     String pRemoteFilename,
                                     String pUsername,
                                     String pPassword,
                                     Properties pProps) throws
          DeliveryException {
    DeliveryStatusImpl st = new DeliveryStatusImpl();
    DeliveryRequest req = null;
    DeliveryResponse res = null;

    try {
      req = mManager.createRequest("ftp");

      // For FTP the server is set before pProps is added, unlike email, fax and printer, where
      // pProps comes first.
      if (pFTPServerName != null) {
        req.setServer(pFTPServerName);
      }

      req.addProperties(pProps);

      if (pHost != null) {
        req.addProperty("HOST:String", pHost);
      }
      // A port of 0 or less adds no PORT key; a positive port is sent as a decimal string, so 2121
      // becomes "2121".
      if (pPort > 0) {
        req.addProperty("PORT:Integer", pPort + "");
      }
      if (pUsername != null) {
        req.addProperty("USERNAME:String", pUsername);
      }
      if (pPassword != null) {
        req.addProperty("PASSWORD:String", pPassword);
      }

      // The remote directory and filename are added even when null.
      req.addProperty("FTP_REMOTE_DIRECTORY:String",
                      pRemoteDirectory);
      req.addProperty("FTP_REMOTE_FILENAME:String",
                      pRemoteFilename);

      req.setDocument(pDocument);
      res = req.submit();
      req.close();
    } catch (Exception e) {
      closeQuietly(req);
      throw new DeliveryException(e);
    }

    if (res != null) {
      st.setStatus(res.getStatus());
      st.setMessage(res.getStatusMessage());
    } else {
      st.setStatus(STATUS_FAILED_CLIENT_ERROR);
    }
    return st;
  }

  public DeliveryStatus deliverToSFTP(InputStream pDocument, 
                                      String pContentType, 
                                      String pSFTPServerName, 
                                      String pHost, 
                                      int pPort, 
                                      String pRemoteDirectory, 
                                      String pRemoteFilename, 
                                      String pUsername, 
                                      String pPassword, Properties pProps) throws
          DeliveryException {

    DeliveryRequest req = null;
    DeliveryResponse res = null;
    DeliveryStatusImpl st = new DeliveryStatusImpl();

    try {
      req = mManager.createRequest("sftp");

      // A named SFTP server is not passed to setServer; only its HOST entry is read through
      // DeliveryConfigReader and copied into SFTP_HOST, so no other setting of that server is
      // applied in this method.
      if (pSFTPServerName != null) {
        Hashtable h =
          DeliveryConfigReader.getServerProperties(pSFTPServerName);
        req.addProperty("SFTP_HOST:String", (String)h.get("HOST:String"));
      }

      req.addProperties(pProps);

      // These explicit values come after pProps, and pHost is added after the configured host, so
      // a non-null pHost is added later than the server's HOST.
      if (pHost != null) {
        req.addProperty("SFTP_HOST:String", pHost);
      }
      if (pPort > 0) {
        // Unlike FTP and WebDAV, the SFTP port goes in as an Integer object.
        req.addProperty("SFTP_PORT:Integer", new Integer(pPort));
      }
      if (pUsername != null) {
        req.addProperty("SSH_USERNAME:String", pUsername);
      }
      if (pPassword != null) {
        req.addProperty("SFTP_PASSWORD:String",
                        pPassword);
      }

      req.addProperty("SFTP_REMOTE_DIRECTORY:String",
                      pRemoteDirectory);
      req.addProperty("SFTP_REMOTE_FILENAME:String",
                      pRemoteFilename);

      // The authentication type and transfer method are fixed for every SFTP call, which uploads
      // with PUT.
      req.addProperty("SFTP_AUTH_TYPE:Integer",
                      new Integer("2"));
      req.addProperty("SFTP_METHOD:String", "PUT");
      req.setDocument(pDocument);
      res = req.submit();
      req.close();
      
    } catch (Exception e) {
      closeQuietly(req);
      throw new DeliveryException(e);
    }

    // Only the status code is copied for SFTP, so getMessage on the result stays null.
    if (res != null) {
      st.setStatus(res.getStatus());
    } else {
      st.setStatus(STATUS_FAILED_CLIENT_ERROR);
    }
    return st;
    
  }
  public DeliveryStatus deliverToWebDAV(InputStream pDocument,
                                        String pContentType,
                                        String pWebDAVServerName,
                                        String pHost,
                                        int pPort,
                                        String pRemoteDirectory,
                                        String pRemoteFilename,
                                        String pUsername,
                                        String pPassword,
                                        Properties pProps) throws
          DeliveryException {
    DeliveryRequest req = null;
    DeliveryResponse res = null;
    DeliveryStatusImpl st = new DeliveryStatusImpl();
    try {
      req = mManager.createRequest("webdav");
      if (pWebDAVServerName != null) {
        req.setServer(pWebDAVServerName);
      }

      req.addProperties(pProps);

      // pContentType is sent as CONTENT_TYPE even when null.
      req.addProperty("CONTENT_TYPE:String",
                      pContentType);
      if (pHost != null) {
        req.addProperty("HOST:String", pHost);
      }
      if (pPort > 0) {
        req.addProperty("PORT:Integer", pPort + "");
      }

      req.addProperty("WEBDAV_REMOTE_DIRECTORY:String", pRemoteDirectory);
      req.addProperty("WEBDAV_REMOTE_FILENAME:String", pRemoteFilename);

      // Credentials go in only as a pair and only when both are non-empty; a username of "u" with
      // a password of "" adds neither.
      if ((pUsername != null) && (pUsername.length() > 0) &&
          (pPassword != null) && (pPassword.length() > 0)) {
        req.addProperty("USERNAME:String", pUsername);
        req.addProperty("PASSWORD:String", pPassword);
      }

      req.setDocument(pDocument);
      res = req.submit();
      req.close();
    } catch (Exception e) {
      closeQuietly(req);
      throw new DeliveryException(e);
    }

    if (res != null) {
      st.setStatus(res.getStatus());
      st.setMessage(res.getStatusMessage());
    } else {
      st.setStatus(STATUS_FAILED_CLIENT_ERROR);
    }
    return st;
  }

  /**
   * Returns the default delivery server names
   * @return A String array of default delivery server name
   */
  public String[] getDefaultServerNames() {
    // Delegates to the manager without a channel string, unlike the per-channel lookups.
    return mManager.getDefaultServerNames();
  }

  /**
   * Called only on the failure path of each deliverTo method.
   */
  private static void closeQuietly(DeliveryRequest pReq) {
    if (pReq != null) {
      try {
        pReq.close();
      } catch (Exception e) {
        // the exception already being thrown is the one reported
      }
    }
  }

    public DeliveryStatus deliverToLocal(InputStream pDocument, 
                                         String pDestination, 
                                         Properties pProps) throws DeliveryException {
      DeliveryRequest req = null;
      DeliveryResponse res = null;
      DeliveryStatusImpl st = new DeliveryStatusImpl();
      try {
        // The local channel takes only the destination key, added after pProps, with no server
        // selection.
        req = mManager.createRequest("local");
  
        req.addProperties(pProps);
  
        req.addProperty("local_destination:String", pDestination);
  
        req.setDocument(pDocument);
        res = req.submit();
        req.close();
      } catch (Exception e) {
        closeQuietly(req);
        throw new DeliveryException(e);
      }
  
      if (res != null) {
        st.setStatus(res.getStatus());
        st.setMessage(res.getStatusMessage());
      } else {
        st.setStatus(STATUS_FAILED_CLIENT_ERROR);
      }
      return st;
    }


}
