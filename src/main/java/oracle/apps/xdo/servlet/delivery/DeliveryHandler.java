/*
 * Sends an already-rendered document file by email, IPP fax, FTP or WebDAV. Each delivery method
 * creates a request of the matching type and fills its properties from a Package or FTPPackage and
 * from GlobalContext settings. It then submits the request and reports the outcome as a boolean.
 * The four delivery methods share one pattern: any exception is logged and becomes false, and the
 * request is closed in a finally block whatever happens. A main method runs a single WebDAV upload
 * by hand.
 */
package oracle.apps.xdo.servlet.delivery;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.delivery.DeliveryManager;
import oracle.apps.xdo.delivery.DeliveryRequest;
import oracle.apps.xdo.servlet.GlobalContext;

/**
 * This class provides methods to deliver documents.
 */
public class DeliveryHandler
{
  /**
   * Returns true only when the submitted request ends in one of three accepted status codes; any
   * other status, or any exception, gives false. p.getTo() must be non-null because its length is
   * read; a null array throws inside the try and is logged as a failure.
   */
  public static boolean email(Package p)
  {
    DeliveryRequest req = null;
    try
    {
      DeliveryManager dm = new DeliveryManager();
      req = dm.createRequest("smtp_email");

      // Joins the recipients with commas, so {"a","b"} builds "a,b,", and the trailing comma is
      // then removed to give "a,b". An empty array leaves the buffer empty and skips the removal.
      StringBuffer toAddress = new StringBuffer();
      for (int i=0; i<p.getTo().length; i++)
      {
        toAddress.append(p.getTo()[i]).append(",");
      }

      if (toAddress.length()>0)
      {
        toAddress.deleteCharAt(toAddress.length()-1);
      }

      req.addProperty("SMTP_SUBJECT:String", p.getSubject());

      req.addProperty("HOST:String", GlobalContext.getProperty("DELIVERY_SMTP_HOST"));
      req.addProperty("SMTP_FROM:String", p.getFrom());
      req.addProperty("SMTP_TO_RECIPIENTS:String", toAddress.toString());
      req.addProperty("SMTP_CONTENT_TYPE:String", p.getContentType());
      req.addProperty("SMTP_CONTENT_FILENAME:String", p.getFileName());
      req.setDocument(p.getFilePath());
      req.submit();
      // Status is read only after submit. Even on the true return, the finally block closes the
      // request first.
      if (req.getStatus()==0 ||
          req.getStatus()==14 ||
          req.getStatus()==1)
      {
        return true;
      }
    }
    catch (Exception e)
    {
      Logger.log(e, 4);
    }
    finally
    {
      // Runs on success, failure and exception alike; req is null only if createRequest itself
      // threw.
      if (req!=null) req.close();
    }
    return false;
  }

  /**
   * The fax goes to the printer URI configured in GlobalContext, with the package's fax number and
   * its content type as the document format. Success is judged as for email.
   */
  public static boolean fax(Package p)
  {
    DeliveryRequest req = null;
    try
    {
      DeliveryManager dm = new DeliveryManager();
      req = dm.createRequest("ipp_fax");

      req.addProperty("URI:String", GlobalContext.getProperty("DELIVERY_IPP_PRINTER_URI"));
      req.addProperty("IPP_PHONE_NUMBER:String", p.getFaxNumber());
      req.addProperty("IPP_DOCUMENT_FORMAT:String", p.getContentType());
      req.setDocument(p.getFilePath());
      req.submit();
      if (req.getStatus()==0 ||
          req.getStatus()==14 ||
          req.getStatus()==1)
      {
        return true;
      }
    }
    catch (Exception e)
    {
      Logger.log(e, 4);
    }
    finally
    {
      if (req!=null) req.close();
    }
    return false;
  }

  /**
   * Reads FTPPackage's public fields directly. PORT is added only when p.port is non-null;
   * otherwise the request carries no port property.
   */
  public static boolean ftp(FTPPackage p)
  {
    DeliveryRequest req = null;
    try
    {
      DeliveryManager dm = new DeliveryManager();
      req = dm.createRequest("ftp");

      req.addProperty("HOST:String", p.host);
      if (p.port!=null)
      {
        req.addProperty("PORT:Integer", p.port);
      }
      req.addProperty("USERNAME:String", p.username);
      req.addProperty("PASSWORD:String", p.password);
      req.addProperty("FTP_REMOTE_DIRECTORY:String", p.remote_directory);
      req.addProperty("FTP_REMOTE_FILENAME:String", p.remoted_filename);
      req.setDocument(p.filePath);
      req.submit();
      if (req.getStatus()==0 ||
          req.getStatus()==14 ||
          req.getStatus()==1)
      {
        return true;
      }
    }
    catch (Exception e)
    {
      Logger.log(e, 4);
    }
    finally
    {
      if (req!=null) req.close();
    }
    return false;
  }

  /**
   * Host and port both come from GlobalContext when the package has no WebDAV host. Otherwise they
   * come from the package, and a missing port falls back to "80". The remote file name reuses the
   * package's file name.
   */
  public static boolean sendWebDAV(Package p)
  {
    DeliveryManager dm = null;
    DeliveryRequest req = null;
    try
    {
      dm = new DeliveryManager();
      req = dm.createRequest("webdav");

      if (p.getWebDAVHost()==null)
      {
        req.addProperty("HOST:String", GlobalContext.getProperty("WEBDAV_HOST"));
        req.addProperty("PORT:Integer", GlobalContext.getProperty("WEBDAV_PORT"));
      }
      else
      {
        req.addProperty("HOST:String", p.getWebDAVHost());
        if (p.getWebDAVPort()==null)
        {
          req.addProperty("PORT:Integer", "80");
        }
        else
        {
          req.addProperty("PORT:Integer", p.getWebDAVPort());
        }
      }
      req.addProperty("WEBDAV_REMOTE_DIRECTORY:String", p.getWebDAVDirectory());
      req.addProperty("WEBDAV_REMOTE_FILENAME:String", p.getFileName());
      req.addProperty("CONTENT_TYPE:String", p.getContentType());
      req.addProperty("USERNAME:String", p.getWebDAVUsername());
      req.addProperty("PASSWORD:String", p.getWebDAVPassword());

      req.setDocument(p.getFilePath());
      req.submit();
      if (req.getStatus()==0 ||
          req.getStatus()==14 ||
          req.getStatus()==1)
      {
        return true;
      }
    }
    catch (Exception e)
    {
      Logger.log(e, 4);
    }
    finally
    {
      if (req!=null) req.close();
    }
    return false;
  }

  /**
   * Uploads a fixed local file to a fixed WebDAV location, taking the password from args[0]. With
   * no argument the array access throws; the trace is printed and the request is still closed.
   */
  public static void main(String[] args)
  {
    DeliveryManager dm = null;
    DeliveryRequest req = null;
    try
    {
      dm = new DeliveryManager();
      req = dm.createRequest("webdav");
      req.addProperty("HOST:String", "files.example");
      req.addProperty("PORT:Integer", "80");
      req.addProperty("WEBDAV_REMOTE_DIRECTORY:String", "/content/Private/");
      req.addProperty("WEBDAV_REMOTE_FILENAME:String", "test.pdf");
      req.addProperty("CONTENT_TYPE:String", "application/pdf");
      req.addProperty("USERNAME:String", "demo.user");
      req.addProperty("PASSWORD:String", args[0]);

      req.setDocument("D:\\doc\\work\\FUNC_SAMPLE.pdf");
      req.submit();
      if (req.getStatus()==0 ||
          req.getStatus()==14 ||
          req.getStatus()==1)
      {
        System.err.println("OK");
        return;
      }
      System.err.println("failed");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (req!=null) req.close();
    }
  }
}
