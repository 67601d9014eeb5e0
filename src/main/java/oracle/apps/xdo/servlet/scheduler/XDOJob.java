package oracle.apps.xdo.servlet.scheduler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import oracle.apps.fnd.i18n.util.NLSMapper;
import oracle.apps.xdo.batch.BurstingProcessorEngine;
import oracle.apps.xdo.batch.bursting.DocumentStatus;
import oracle.apps.xdo.batch.bursting.LayoutTemplate;
import oracle.apps.xdo.common.lang.StringUtil;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.delivery.DeliveryConfigReader;
import oracle.apps.xdo.delivery.DeliveryUtil;
import oracle.apps.xdo.delivery.http.HTTPClient_2;
import oracle.apps.xdo.delivery.http.HTTPRequest;
import oracle.apps.xdo.delivery.http.HTTPUtil;
import oracle.apps.xdo.service.delivery.DeliveryException;
import oracle.apps.xdo.service.delivery.DeliveryService;
import oracle.apps.xdo.service.delivery.DeliveryStatus;
import oracle.apps.xdo.service.delivery.impl.DeliveryServiceImpl;
import oracle.apps.xdo.servlet.APIRequest;
import oracle.apps.xdo.servlet.BurstingDefinition;
import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportException;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.TemporaryStorage;
import oracle.apps.xdo.servlet.config.pki.PKCS12File;
import oracle.apps.xdo.servlet.config.runtime.XDOCfgHelper;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.admin.delivery.DeliveryConfigHandler;
import oracle.apps.xdo.servlet.ui.scheduler.UIUtil;
import oracle.apps.xdo.servlet.util.IOUtil;
import oracle.apps.xdo.servlet.util.JdkLoggingUtil;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz calls execute with the job's context. Apart from the oid log prefix, all run state lives
 * in locals and parameters, so the helpers exchange results with execute only through their
 * arguments, the message Properties and the OutputInfo.
 */
public class XDOJob implements Job, Constants
{
  /**
   * Log prefix. It keeps this placeholder until execute has inserted the history row, then becomes
   * "[ID:<output id>] ", e.g. "[ID:42] ".
   */
  private String oid = "[ID:] ";

  /**
   * Steps run in a fixed order: history insert, delivery config, impersonation and permission
   * check, rendering or bursting, delivery, history update, notification. Any exception escaping
   * that sequence lands in the outer catch, which marks the row F, sends failure notifications and
   * rethrows as JobExecutionException.
   */
  public void execute(JobExecutionContext context) throws JobExecutionException
  {
    JobDataMap dataMap = context.getJobDetail().getJobDataMap();
    // Debug logging is switched on only when DEBUG_LEVEL equals "debug", ignoring case. No code
    // here sets the level back afterward.
    if ((dataMap.get("DEBUG_LEVEL") != null) && (dataMap.getString("DEBUG_LEVEL").equalsIgnoreCase("debug")))
    {

      Logger.setLevel(1);

      JdkLoggingUtil.setLoggingLevelToDebug();
    }
    Logger.log(this, "Scheduler is starting the job.", 1);

    // Declared before the try so the finally block can close and release whatever was opened, even
    // after a failure halfway through.
    File tmpDocFile = null;
    String tmpDocFilename = null;
    File tmpDataFile = null;
    String tmpDataFilename = null;
    OutputStream docOut = null;
    OutputStream dataOut = null;

    InputStream docIn = null;
    InputStream dataIn = null;

    File tmpFile1 = null;
    File tmpFile2 = null;
    File tmpFile3 = null;
    OutputStream tmpOut = null;
    InputStream tmpIn = null;

    long docLength = 0L;
    long dataLength = 0L;

    DeliveryService dservice = null;
    List l = null;
    Properties message = null;
    // Obtained before the try because both the normal path and the outer catch write the history
    // row through this handler.
    DataHandler dh = DataHandlerFactory.getDataHandler();

    String locale = null;
    String tz = null;
    String cal = null;
    String charset = null;
    String encoding = null;
    InputStream configIn = null;

    char status = 'X';
    // Timing for the step logs. After each step, timeLastStep takes the previous timeCurrent, so
    // begin 1000, previous 1200 and now 1750 log a step of 550 and a total of 750.
    long timeBegin = System.currentTimeMillis();
    long timeLastStep = timeBegin;
    long timeCurrent = timeBegin;

    // Email notification is on only when notify_to is non-empty. HTTP notification is on only when
    // http_notification_server is non-empty, and only then are its username and password read.
    String notificationAddress = dataMap.getString("notify_to");
    boolean notifyIfSuccess = false; boolean notifyIfWarning = false; boolean notifyIfFailed = false;
    boolean email_notification = false;boolean http_notification = false;
    String http_notification_server = null;String http_notification_username = null;
    String http_notification_password = null;
    String http_server = (String)dataMap.get("http_notification_server");
    if ((notificationAddress != null) && (notificationAddress.length() > 0))
      email_notification = true;
    if ((http_server != null) && (http_server.length() > 0)) {
      http_notification = true;
      http_notification_server = (String)dataMap.get("http_notification_server");
      http_notification_username = (String)dataMap.get("notification_username");
      http_notification_password = (String)dataMap.get("notification_password");
    }
    // Each notify_when flag counts only when it is exactly "true"; a missing key or "TRUE" leaves
    // it off.
    if ((dataMap.get("notify_when_success") != null) && (dataMap.getString("notify_when_success").equals("true")))
      notifyIfSuccess = true;
    if ((dataMap.get("notify_when_warning") != null) && (dataMap.getString("notify_when_warning").equals("true")))
      notifyIfWarning = true;
    if ((dataMap.get("notify_when_failed") != null) && (dataMap.getString("notify_when_failed").equals("true")))
      notifyIfFailed = true;
    // Locale, time zone and calendar fall back to the JVM defaults and GREGORIAN when missing or
    // empty. The chosen values are also copied into the message Properties below.
    locale = dataMap.getString("job_locale");
    if ((locale == null) || (locale.length() == 0))
      locale = Locale.getDefault().toString();
    tz = dataMap.getString("job_tz");
    if ((tz == null) || (tz.length() == 0))
      tz = TimeZone.getDefault().getID();
    cal = dataMap.getString("job_cal");
    if ((cal == null) || (cal.length() == 0))
      cal = "GREGORIAN";
    // Mail charset and header encoding default to UTF-8 and B. When use_utf8 is "false", both come
    // from NLSMapper keyed by the first two characters of the locale, so "fr_FR" looks up "fr" and
    // the locale needs at least two characters.
    charset = "UTF-8";
    encoding = "B";
    if (dataMap.getString("use_utf8").equals("false"))
    {
      charset = NLSMapper.getMailCharset(NLSMapper.getLanguage(11, 10, locale.substring(0, 2)));
      encoding = NLSMapper.getMailEncoding(NLSMapper.getLanguage(11, 10, locale.substring(0, 2)));
    }

    ConfigProvider provider = GlobalContext.getConfigProvider();

    // Defaults kept when the output format is not one of those mapped below.
    String docContentType = "application/octet-stream";
    String dataContentType = "text/xml";

    // Parsed outside the try, so a non-numeric jobid throws before any history row is written or
    // any failure is recorded.
    int jobid = Integer.parseInt(dataMap.getString("jobid"));
    String userjobname = dataMap.getString("ujobname");
    String username = dataMap.getString("username");
    // Temporary directory for delivery and HTML zipping, built by concatenating the application
    // root path and the servlet temp dir property. Later steps append a trailing slash when it
    // lacks one.
    String tmpdir = SystemProperties.getProperty("APPLICATION_ROOT_PATH") + 
                    SystemProperties.getProperty("xdo-servlet-temp-dir");
    // Created before the try so the outer catch can still mark this same row as failed.
    OutputInfo outinfo = new OutputInfo();
    try
    {
      StringBuffer msgs = new StringBuffer();
      // Shared result record stored with the history row. execute, deliver and runBurstingReport
      // write keys such as pstatus, pdstatus, dstatus, dstatusN, ddstatusN, dstmsgN and errdetail
      // into it.
      message = new Properties();
      message.setProperty("pstatus", "nstarted");
      message.setProperty("job_locale", locale);
      message.setProperty("job_tz", tz);
      message.setProperty("job_cal", cal);

      Logger.log(this, "Inserting the output info into the database.", 1);
      outinfo.setJobId(jobid);
      // The row is first written with status C and no data or document streams.
      outinfo.setStatus('C');
      outinfo.setMessage(message);
      outinfo.setXMLDataCompressed(false);
      outinfo.setDocumentDataCompressed(false);
      outinfo.setDateCreated(new Date());
      // Only the exact string "true" in rerun marks the row as a resubmission.
      String rerun = (String)context.getJobDetail().getJobDataMap().get("rerun");
      if ((rerun != null) && (rerun.equals("true")))
        outinfo.setResubmit(true);
      dh.insertOutput(outinfo, null, null);

      // Checked after insertOutput, which receives the flag and may change it. When it is still
      // set, this call re-enters execute with the same context and rerun already "true", then
      // returns without doing the work itself.
      if (outinfo.isResubmit())
      {
        Logger.log("Resubmitting the job...", 1);
        context.getJobDetail().getJobDataMap().put("rerun", "true");
        execute(context);
        return;
      }
      // From here on, log prefixes carry the id the insert assigned.
      this.oid = ("[ID:" + outinfo.getOutputId() + "] ");
      Logger.log(this, this.oid + "Done inserting the output info into the database.", 1);

      timeLastStep = timeCurrent;
      timeCurrent = System.currentTimeMillis();
      Logger.log(this.oid + "Time elapsed for history insertion : " + (timeCurrent - timeLastStep) + 
        ", time from beggining : " + (timeCurrent - timeBegin), 1);
      try
      {
        // Both a ResourceNotFoundException and a null stream become the same ProcessingException,
        // which the outer catch turns into a failed row.
        configIn = provider.getDeliveryConfig();
      }
      catch (ResourceNotFoundException e)
      {
        throw new ProcessingException(this.oid + 
          "Job execution failed because the delivery config file (Admin/Delivery/xdodelivery.cfg) not found.");
      }
      if (configIn == null)
      {
        throw new ProcessingException(this.oid + 
          "Job execution failed because the delivery config file (Admin/Delivery/xdodelivery.cfg) not found.");
      }

      // The config stream passes through decryptPassword before the service is built from it.
      // dservice stays null if anything before this line fails, and the failure path checks for
      // that before emailing.
      dservice = new DeliveryServiceImpl(DeliveryConfigHandler.decryptPassword(configIn));

      // The job runs as the user who scheduled it. GlobalUser is set first, and the same principal
      // is checked against report_url, so a user whose rights were removed after scheduling fails
      // here.
      XDOPrincipal user = SecurityHandler.getHandler().impersonate(username);

      GlobalUser.set(user);
      if (!SecurityHandler.getHandler().checkPathPermission(user, dataMap.getString("report_url")))
      {
        ProcessingException e = new ProcessingException("Job execution failed because the user who scheduled this job has no more permission or priviledge to run the job. [REPORT_URL]=[" + 
          dataMap.getString("report_url") + "], [USERNAME]=[" + username + "]");
        Logger.log(e);
        throw e;
      }
      Logger.log("The job passed the security check. ", 1);

      // is_bursting must be present. Only "true" takes the bursting branch, which writes the
      // history row itself, so the update further down is skipped for it.
      if ((dataMap.getString("is_bursting")).equals("true"))
      {
        status = runBurstingReport(dh, outinfo, locale, tz, cal, dataMap, message);
        timeLastStep = timeCurrent;
        timeCurrent = System.currentTimeMillis();
        Logger.log(this.oid + "Time elapsed for bursting : " + (timeCurrent - timeLastStep) + 
          ", time from beggining : " + (timeCurrent - timeBegin), 1);
      } else {
        // Separate temporary files for the rendered document and its XML data; the finally block
        // releases both.
        tmpDocFile = TemporaryStorage.getFile();
        tmpDocFilename = tmpDocFile.getAbsolutePath();
        Logger.log(this, this.oid + "Tmp file for document : " + tmpDocFilename, 1);
        tmpDataFile = TemporaryStorage.getFile();
        tmpDataFilename = tmpDataFile.getAbsolutePath();
        Logger.log(this, this.oid + "Tmp file for data : " + tmpDataFilename, 1);

        docOut = new BufferedOutputStream(new FileOutputStream(tmpDocFile));
        dataOut = new BufferedOutputStream(new FileOutputStream(tmpDataFile));

        // Without a non-empty _xschurl nothing is rendered. The status becomes F and the later
        // branch cancels all five delivery slots.
        if ((dataMap.get("_xschurl") == null) || (((String)dataMap.get("_xschurl")).length() <= 0)) {
          String errmsg = "Parameter _xschurl not found.";
          Logger.log(this, this.oid + "Parameter " + "_xschurl" + " not found. ", 4);
          status = 'F';
          message.setProperty("pstatus", "failed");
          message.setProperty("pdstatus", errmsg);
        } else {
          Logger.log(this, this.oid + "Start processing the document.", 1);
          try {
            // The stored request URL is parsed back into an APIRequest carrying the report path,
            // format, template and parameters.
            APIRequest request = createRequest((String)dataMap.get("_xschurl"));

            request.setAttribute("html-image-base-uri", dataMap.get("html-image-base-uri"));
            // Returns the _xf attribute, which names the output format. generateReport also clears
            // GlobalUser, so delivery and archiving run without it.
            String outputFormat = generateReport(request, locale, tz, cal, charset, docOut, dataOut);

            // Both streams are flushed and closed here because deliver and the archive step read
            // these files by name afterward.
            docOut.flush();
            docOut.close();

            dataOut.flush();
            dataOut.close();

            // Maps the format name to a MIME type; for example, "excel2000" gives
            // application/vnd.ms-excel. A format not listed keeps application/octet-stream.
            if ("pdf".equals(outputFormat))
              docContentType = "application/pdf";
            else if ("html".equals(outputFormat))
              docContentType = "text/html";
            else if (("excel".equals(outputFormat)) || ("excel2000".equals(outputFormat)))
              docContentType = "application/vnd.ms-excel";
            else if ("rtf".equals(outputFormat))
              docContentType = "application/rtf";
            else if ("xml".equals(outputFormat))
              docContentType = "text/xml";
            else if ("ppt".equals(outputFormat))
              docContentType = "application/vnd.ms-powerpoint";
            else if ("Flash".equals(outputFormat))
              docContentType = "application/x-shockwave-flash";
            else if ("mhtml".equals(outputFormat)) {
              docContentType = "message/rfc822";
            }
            Logger.log(this, this.oid + "Finished processing the document.", 1);
            // A pstatus of success is what the delivery and archiving steps below test before
            // doing anything.
            message.setProperty("pstatus", "success");
            msgs.append("Report has been successfully generated.\n");

            timeLastStep = timeCurrent;
            timeCurrent = System.currentTimeMillis();
            Logger.log(this.oid + "Time elapsed for report processing : " + (timeCurrent - timeLastStep) + 
              ", time from begining : " + (timeCurrent - timeBegin), 1);
          }
          catch (ProcessingException e) {
            // Only ProcessingException is handled here, by recording F with the stack trace in
            // pdstatus. Other exceptions go on to the outer catch.
            String errmsg = ExceptionUtil.getStackTrace(e);
            Logger.log(this, this.oid + "Exception occurred while processing the document. \n" + 
              errmsg, 4);
            status = 'F';
            message.setProperty("pstatus", "failed");
            message.setProperty("pdstatus", errmsg);
          }
        }

        Logger.log(this, this.oid + "Document content type : " + docContentType, 1);

        // Delivery is attempted only when rendering succeeded.
        if ((message.getProperty("pstatus")).equals("success")) {
          try {
            status = deliver(dservice, tmpDocFilename, docContentType, charset, encoding, new JobDataMapProperties(dataMap), message, tmpdir);

            // This marks only that deliver returned normally. Whether channels failed is in the
            // returned status and the dstatusN keys.
            message.setProperty("dstatus", "success");

            timeLastStep = timeCurrent;
            timeCurrent = System.currentTimeMillis();
            Logger.log(this.oid + "Time elapsed for delivery : " + (timeCurrent - timeLastStep) + 
              ", time from beggining : " + (timeCurrent - timeBegin), 1);
          }
          catch (ProcessingException e)
          {
            String errmsg = ExceptionUtil.getStackTrace(e);
            Logger.log(this, this.oid + "Unexpected exception occurred while the document delivery. \n" + 
              errmsg, 4);
            status = 'F';
            // A ProcessingException from deliver, such as one for an empty or unreadable document
            // file, sets F and keeps the stack trace in errdetail.
            message.setProperty("errdetail", errmsg);
          }
        } else {
          Logger.log(this, this.oid + "Delivery process was canceled because of the document processing was failed. ", 4);

          status = 'F';
          // The five cancel marks match the five delivery slots deliver would have tried.
          for (int i = 0; i < 5; i++) {
            message.setProperty("dstatus" + i, "canceled");
          }
        }

        // Reset so the update below stores nothing unless a successful render and the save flags
        // open a stream.
        docIn = null;
        dataIn = null;
        if ((message.getProperty("pstatus")).equals("success")) {
          // save_data and save_output must be present. A zero-length file is not saved even when
          // its flag is "true", and its stream stays null.
          if ((dataMap.getString("save_data")).equals("true"))
          {
            if (tmpDataFile.length() > 0L) {
              dataIn = new FileInputStream(tmpDataFilename);
              dataLength = tmpDataFile.length();
            }
          }
          if ((dataMap.getString("save_output")).equals("true")) {
            if (tmpDocFile.length() > 0L) {
              docIn = new FileInputStream(tmpDocFilename);
              docLength = tmpDocFile.length();

              // HTML output is archived as a zip together with its images
              if (docContentType == "text/html") {
                // tmpFile1 and tmpFile3 are working files handed to zipHtmlWithImages; tmpFile2
                // receives the finished archive through tmpOut.
                tmpFile1 = TemporaryStorage.getFile();
                tmpFile3 = TemporaryStorage.getFile();
                Logger.log(this, this.oid + "tmpFile1 for zipping up document : " + tmpFile1.getAbsolutePath(), 1);

                tmpFile2 = TemporaryStorage.getFile();

                tmpOut = new BufferedOutputStream(new FileOutputStream(tmpFile2));
                Logger.log(this, this.oid + "tmpFile2 for zipping up document : " + tmpFile2.getAbsolutePath(), 1);

                // Maps the path prefix to the local temporary directory for zipHtmlWithImages.
                Properties h = new Properties();

                // Ensures a trailing separator, so "/app/tmp" becomes "/app/tmp/" before it is
                // used as the mapping target.
                if ((!tmpdir.endsWith("/")) && (!tmpdir.endsWith("\\")))
                {
                  tmpdir = tmpdir + "/";
                }
                h.put("/xmlpserver/xdo/tmp/", tmpdir);

                // Reads the HTML from docIn and writes the archive to tmpOut. tmpOut must be
                // flushed and closed before tmpFile2 is reopened for reading.
                DeliveryUtil.zipHtmlWithImages("index.html", docIn, tmpOut, tmpdir, h, tmpFile1, 
                  tmpFile3, "original.html");

                tmpOut.flush();
                tmpOut.close();
                tmpOut = null;

                // The original stream is closed and replaced by one over the archive, and the type
                // switches to application/zip. Both the history row and the download link in the
                // success notification then use this type.
                docIn.close();
                docIn = new BufferedInputStream(new FileInputStream(tmpFile2));
                docContentType = "application/zip";
              }
            }
          }
        }
        else
        {
          Logger.log(this, this.oid + "XML data and generated document won't be saved because the document processing was failed. ", 1);
        }
        timeLastStep = timeCurrent;
        timeCurrent = System.currentTimeMillis();
        Logger.log(this.oid + "Time elapsed for report archiving : " + (timeCurrent - timeLastStep) + 
          ", time from beggining : " + (timeCurrent - timeBegin), 1);

        // The row gets the final status and message. Both content types are set even when no
        // stream was opened, and both compressed flags are true on this path.
        Logger.log(this, this.oid + "Updating the output info in the database. ", 1);
        outinfo.setStatus(status);
        outinfo.setMessage(message);
        outinfo.setXMLDataContentType(dataContentType);
        outinfo.setXMLDataCompressed(true);
        outinfo.setDocumentDataContentType(docContentType);
        outinfo.setDocumentDataCompressed(true);
        outinfo.setDateLastUpdated(new Date());
        // dataIn and docIn may each be null when saving was off, the file was empty, or rendering
        // failed.
        dh.updateOutput(outinfo, dataIn, docIn);
        Logger.log(this, this.oid + "Done updating the output info in the database. ", 1);

        timeLastStep = timeCurrent;
        timeCurrent = System.currentTimeMillis();
        Logger.log(this.oid + "Time elapsed for updating history in db : " + (timeCurrent - timeLastStep) + 
          ", time from beggining : " + (timeCurrent - timeBegin), 1);
      }
      try
      {
        if ((email_notification) || (http_notification)) {
          if ((notifyIfSuccess) && (status == 'S')) {
            Logger.log(this, this.oid + "Sending success notification to : " + notificationAddress, 1);
            // The body is built from localised labels carried in the job data map, the user job
            // name, and the last-update time formatted for job_locale.
            String msgbody = dataMap.getString("n_xmlp_n") + ":\n\n" + dataMap.getString("n_jobname") + ": " + 
              userjobname + "\n" + 
              dataMap.getString("n_execdate") + ": " + 
              UIUtil.getDateFormatter(Util.getLocale(dataMap.getString("job_locale"))).format(outinfo.getDateLastUpdated(), 32) + 
              "\n" + 
              dataMap.getString("n_success");

            // With saved output, a download link is appended: schurl plus mode=dl, dl_target=doc,
            // the output id, the content type and the UTF-8 encoded report_url.
            if ((dataMap.getString("save_output")).equals("true")) {
              msgbody = msgbody + "\n" + dataMap.getString("d_url") + ": " + dataMap.getString("schurl") + "?mode=dl&dl_target=doc&outputid=" + outinfo.getOutputId() + "&content_type=" + docContentType + "&report_url=" + DeliveryUtil.encodeDirectoryName(dataMap.getString("report_url"), "UTF-8");
            }
            // HTTP goes first. httpNotification catches its own exceptions, so a failing HTTP post
            // never blocks the email.
            if (http_notification)
            {
              httpNotification(http_notification_server, http_notification_username, 
                http_notification_password, dataMap, status);
            }
            if (email_notification) {
              deliverNotification(dservice, notificationAddress, 
                dataMap.getString("n_xmlp_n") + ": " + dataMap.getString("n_success"), 
                msgbody, charset, encoding, status);
            }
            Logger.log(this, this.oid + "Done sending success notification to : " + notificationAddress, 1);
          } else if ((notifyIfWarning) && (status == 'I')) {
            // The warning and failure bodies show the last-update Date in its toString form, while
            // the success body uses the locale formatter.
            Logger.log(this, this.oid + "Sending warning notification to : " + notificationAddress, 1);
            if (http_notification)
            {
              httpNotification(http_notification_server, http_notification_username, 
                http_notification_password, dataMap, status);
            }
            if (email_notification)
            deliverNotification(dservice, notificationAddress, 
              dataMap.getString("n_xmlp_n") + ": " + dataMap.getString("n_warning"), 
              dataMap.getString("n_xmlp_n") + ":\n\n" + dataMap.getString("n_jobname") + ": " + 
              userjobname + "\n" + 
              dataMap.getString("n_execdate") + ": " + 
              outinfo.getDateLastUpdated() + "\n" + 
              dataMap.getString("n_warning"), charset, encoding, status);

            Logger.log(this, this.oid + "Done sending warning notification to : " + notificationAddress, 1);
          } else if ((notifyIfFailed) && (status == 'F')) {
            Logger.log(this, this.oid + "Sending failed notification to : " + notificationAddress, 1);
            if (http_notification)
            {
              httpNotification(http_notification_server, http_notification_username, 
                http_notification_password, dataMap, status);
            }
            if (email_notification)
            deliverNotification(dservice, notificationAddress, 
              dataMap.getString("n_xmlp_n") + ": " + dataMap.getString("n_failed"), 
              dataMap.getString("n_xmlp_n") + ":\n\n" + dataMap.getString("n_jobname") + ": " + 
              userjobname + "\n" + 
              dataMap.getString("n_execdate") + ": " + 
              outinfo.getDateLastUpdated() + "\n" + 
              dataMap.getString("n_failed"), charset, encoding, status);

            Logger.log(this, this.oid + "Done sending failed notification to : " + notificationAddress, 1);
          }
        }
        timeLastStep = timeCurrent;
        timeCurrent = System.currentTimeMillis();
        Logger.log(this.oid + "Time elapsed for notification : " + (timeCurrent - timeLastStep) + 
          ", time from beggining : " + (timeCurrent - timeBegin), 1);
      } catch (ProcessingException ex) {
        // A failed notification is only logged; the job status and history row are already final
        // by this point.
        Logger.log(this, this.oid + "Failed to deliver the notification.", 1);

        Logger.log(this, ex, 1);
      }
      Logger.log(this, this.oid + "Scheduler finished the job. Exiting... ", 1);
    } catch (Exception e) {
      // Reached by any exception above, including those from runBurstingReport, the config lookup
      // and the permission check.
      Logger.log(this, 
        this.oid + "Unexpected exception occurred while running the job. \n" + 
        ExceptionUtil.getStackTrace(e), 
        4);
      try
      {
        // Overwrites the row as F with the stack trace and no content types, passing whatever
        // streams were opened before the failure, possibly null. A failure of this update is
        // logged and ignored, so notification and the rethrow still happen.
        message.setProperty("errdetail", ExceptionUtil.getStackTrace(e));
        outinfo.setStatus('F');
        outinfo.setMessage(message);
        outinfo.setXMLDataContentType(null);
        outinfo.setXMLDataCompressed(false);
        outinfo.setDocumentDataContentType(null);
        outinfo.setDocumentDataCompressed(false);
        outinfo.setDateLastUpdated(new Date());
        outinfo.setStatusDetail(null);
        dh.updateOutput(outinfo, dataIn, docIn);
      }
      catch (Exception ex) {
        Logger.log(this, this.oid + "Failed to record the job failure in the job output table. ", 4);
      }

      try
      {
        // Here the notifications depend only on notifyIfFailed, not on status. Email also needs a
        // delivery service, so a run that failed before dservice was built sends no email.
        if ((notifyIfFailed) && (http_notification))
          httpNotification(http_notification_server, http_notification_username, 
            http_notification_password, dataMap, 'F');
        if ((notifyIfFailed) && (notificationAddress != null) && (dservice != null)) {
          deliverNotification(dservice, notificationAddress, 
            dataMap.getString("n_xmlp_n") + ": " + dataMap.getString("n_failed"), 
            dataMap.getString("n_xmlp_n") + "\n\n" + dataMap.getString("n_jobname") + ": " + 
            userjobname + "\n" + 
            dataMap.getString("n_execdate") + ": " + new Date() + "\n" + 
            dataMap.getString("n_failed"), charset, encoding, 'F');
        }
      }
      catch (ProcessingException ex)
      {
        Logger.log(this, this.oid + "Failed to deliver the failure notification. ", 1);

        Logger.log(this, ex, 1);
      }
      // Rethrowing lets Quartz record the run as failed.
      throw new JobExecutionException(e);
    } finally {
      // Each resource is closed in its own try, so one failing close cannot skip the rest.
      // TemporaryStorage.close releases each temporary file that was obtained.
      try {
        if (docIn != null) docIn.close(); } catch (Exception e) {
      }
      try {
        if (dataIn != null) dataIn.close(); } catch (Exception e) {
      }
      try {
        if (docOut != null) docOut.close(); } catch (Exception e) {
      }
      try {
        if (dataOut != null) dataOut.close(); } catch (Exception e) {
      }
      try {
        if (tmpOut != null) tmpOut.close();
      }
      catch (Exception e)
      {
      }
      try {
        if (tmpDocFile != null) TemporaryStorage.close(tmpDocFile);
      }
      catch (Exception e)
      {
      }
      try {
        if (tmpDataFile != null) TemporaryStorage.close(tmpDataFile);
      }
      catch (Exception e)
      {
      }
      try {
        if (tmpFile1 != null) TemporaryStorage.close(tmpFile1);
      }
      catch (Exception e)
      {
      }
      try {
        if (tmpFile2 != null) TemporaryStorage.close(tmpFile2);
      }
      catch (Exception e)
      {
      }
      try {
        if (tmpFile3 != null) TemporaryStorage.close(tmpFile3);
      }
      catch (Exception e)
      {
      }
      docIn = null;
      dataIn = null;
      docOut = null;
    }
  }

  /**
   * Sets _svg off, plus locale, time zone, calendar and, when given, the mail charset as _xcenc.
   * With a null out, only the XML data is rendered; otherwise renderScheduledJob writes the
   * document to out and the data to xmlOutputStream. Report and I/O errors become
   * ProcessingException, and GlobalUser is cleared in every case.
   */
  private String generateReport(APIRequest request, String locale, String timezone, String calendar, String encoding, OutputStream out, OutputStream xmlOutputStream)
    throws ProcessingException
  {
    request.setAttribute("_svg", "false");
    request.setAttribute("_xl", locale);
    request.setAttribute("_xtz", timezone);
    request.setAttribute("_xcal", calendar);
    if (encoding != null) {
      request.setAttribute("_xcenc", encoding);
    }
    try
    {
      Report report = ReportRepository.getReport(request.getReportAbsPath());

      if (out == null) {
        report.renderReportXML(xmlOutputStream, request);
      } else {
        report.renderScheduledJob(out, xmlOutputStream, request);
      }
      // Whatever _xf holds after rendering is returned; createRequest sets it only when the URL
      // carries _xf.
      return (String)request.getAttribute("_xf");
    } catch (ReportException e) {
      throw new ProcessingException(e);
    } catch (IOException e) {
      throw new ProcessingException(e);
    } finally {
      GlobalUser.set(null);
    }
  }

  /**
   * Parses a URL or bare query string into an APIRequest and returns null for a null URL. Text
   * after the first ?, or the whole string when there is none, is split on &. Names and values are
   * URL-decoded as UTF-8, so + becomes a space. Example: "x?_xdo=/r/a.xdo&p=1&p=2&q=a%3Db" gives
   * report path /r/a.xdo, p as {"1","2"} and q as "a=b".
   */
  private APIRequest createRequest(String url) {
    if (url == null) {
      return null;
    }
    url = url.trim();
    APIRequest request = new APIRequest();
    String queryString = null;
    int questionMark = url.indexOf("?");
    if (questionMark >= 0)
      queryString = url.substring(questionMark + 1);
    else
      queryString = url;
    String[] parameters = queryString.split("&");

    Hashtable paramValues = new Hashtable();
    for (int i = 0; i < parameters.length; i++) {
      if ((parameters[i] == null) || (parameters[i].length() <= 0))
        continue;
      int equalIndex = parameters[i].indexOf("=");
      // Skips entries with no = (index -1) or an empty name (index 0). A value may contain further
      // = signs, since only the first one splits.
      if (equalIndex <= 0)
        continue;
      try
      {
        String name = URLDecoder.decode(parameters[i].substring(0, equalIndex), 
          "UTF-8");
        String value = URLDecoder.decode(
          parameters[i].substring(equalIndex + 1), 
          "UTF-8");

        // _xdo, _xf and _xt become the report path and attributes; a later duplicate overwrites
        // the earlier value.
        if ("_xdo".equals(name))
          request.setReportAbsPath(value);
        else if ("_xf".equals(name))
          request.setAttribute("_xf", value);
        else if ("_xt".equals(name))
          request.setAttribute("_xt", value);
        else {
          // Other names collect every value in a Vector, so repeated parameters keep their URL
          // order.
          Object values = paramValues.get(name);
          if (values == null)
            values = new Vector();
          ((Vector)values).addElement(value);
          paramValues.put(name, values);
        }
      }
      catch (UnsupportedEncodingException e)
      {
        // A decode failure is logged and only that pair is dropped.
        Logger.log(this, e, 4);
      }
    }

    Enumeration e = paramValues.keys();
    while (e.hasMoreElements()) {
      String name = (String)e.nextElement();
      Vector values = (Vector)paramValues.get(name);
      // A single value goes in as a plain parameter; several go in as a String array.
      if (values.size() == 1)
        request.setParameter(name, (String)values.firstElement());
      else {
        request.setParameters(
          name, 
          (String[])values.toArray(new String[0]));
      }
    }
    // Every request built here gets _xcache set to true.
    request.setAttribute("_xcache", "true");
    return request;
  }

  char deliver(DeliveryService dservice, String pFilename, String pContentType, String pCharset, String pEncoding, Properties prop, Properties msg, String tmpdir)
    throws ProcessingException
  {
    // Every slot starts as nstarted so the catch below can tell untouched slots from attempted
    // ones.
    for (int i = 0; i < 5; i++) {
      msg.setProperty("dstatus" + i, "nstarted");
    }
    String method = null;
    Properties dprop = null;
    InputStream in = null;
    DeliveryStatus st = null;
    int successCount = 0; int failedCount = 0;
    int status = 0;

    // HTML gets its charset appended, so text/html becomes "text/html;charset=UTF-8". This
    // extended type is what email, FTP and WebDAV receive.
    if (pContentType.equalsIgnoreCase("text/html")) {
      pContentType = pContentType + ";charset=" + pCharset;
    }
    try
    {
      File f = new File(pFilename);
      // A missing, unreadable or empty document aborts all delivery with ProcessingException
      // before any channel is tried.
      if ((!f.exists()) || (!f.canRead()) || (f.length() == 0L)) {
        throw new ProcessingException(this.oid + 
          "Document file to deliver not found : " + 
          pFilename);
      }

      // Each slot with a non-empty d_methodN opens a fresh FileInputStream, closing the previous
      // one, because an earlier channel has consumed its stream. dprop is rebuilt per slot so one
      // channel's settings never leak into the next. The three-second sleep sits after the slot's
      // if block, so it runs on all five iterations.
      for (int i = 0; i < 5; i++) {
        method = prop.getProperty("d_method" + i);
        if ((method != null) && (method.length() > 0)) {
          IOUtil.closeInputStream(in);
          in = new FileInputStream(pFilename);
          dprop = new Properties();
          dprop.setProperty("TEMP_DIR:String", tmpdir);
          dprop.setProperty("BUFFERING_MODE:Boolean", "true");

          // The channel is chosen by the prefix of the method value, tested in the order email,
          // fax, printer, FTP, WebDAV, local. An unrecognised method sends nothing and changes no
          // counter.
          if (method.startsWith("d_email")) {
            Logger.log(this, this.oid + "Delivery " + i + " : " + 
              "Start processing email delivery ", 1);
            Hashtable h = new Hashtable();

            // Same trailing-separator rule as in execute. The directory mapping and the current
            // directory both point at the local temp dir.
            if ((!tmpdir.endsWith("/")) && (!tmpdir.endsWith("\\")))
            {
              tmpdir = tmpdir + "/";
            }
            h.put("/xmlpserver/xdo/tmp/", tmpdir);
            dprop.put("SMTP_DIRECTORY_MAPPINGS:Hashtable", h);
            dprop.put("SMTP_CURRENT_DIRECTORY:String", tmpdir);
            dprop.put("SMTP_DIRECTORY_MAPPINGS:Hashtable", h);
            dprop.put("SMTP_CHARSET:String", pCharset);
            dprop.put("SMTP_ENCODING:String", pEncoding);
            try
            {
              // The attachment name is "attachment" plus the suffix OutputInfo derives from the
              // content type.
              st = dservice.deliverToEmail(in, 
                "attachment" + OutputInfo.getSuffix(pContentType), 
                pContentType, 
                prop.getProperty("d_emaild_from" + i), 
                prop.getProperty("d_emaild_to" + i), 
                prop.getProperty("d_emaild_cc" + i), 
                prop.getProperty("d_emaild_bcc" + i), 
                prop.getProperty("d_emaild_replyto" + i), 
                prop.getProperty("d_emaild_subject" + i), 
                prop.getProperty("d_emaild_body" + i), 
                null, 
                dprop);
              msg.setProperty("ddstatus" + i, st.getStatus() + "");
              // For email, fax and printer, status codes 0, 1 and 14 count as success; FTP, WebDAV
              // and local accept only 0 and 1.
              if ((st.getStatus() != 0) && (st.getStatus() != 1) && (st.getStatus() != 14)) {
                msg.setProperty("dstmsg" + i, st.getMessage());

                msg.setProperty("dstatus" + i, "failed");
                failedCount++;
              } else {
                msg.setProperty("dstmsg" + i, st.getMessage());

                msg.setProperty("dstatus" + i, "success");
                successCount++;
              }
            }
            catch (DeliveryException e) {
              // A DeliveryException fails only this slot, and the loop goes on with the next.
              msg.setProperty("dstmsg" + i, ExceptionUtil.getStackTrace(e));

              msg.setProperty("dstatus" + i, "failed");
              failedCount++;
            }
          } else if (method.startsWith("d_fax")) {
            Logger.log(this, this.oid + "Delivery " + i + " : " + 
              "Start processing fax delivery ", 1);

            // Fax and printer are sent as application/octet-stream with chunked body turned off.
            dprop.setProperty("IPP_USE_CHUNKED_BODY:String", "false");

            try {
              st = dservice.deliverToFax(in, 
                "application/octet-stream", 
                prop.getProperty("d_faxd_number" + i), 
                prop.getProperty("d_faxd_server" + i), 
                dprop);
              msg.setProperty("ddstatus" + i, st.getStatus() + "");

              if ((st.getStatus() != 0) && (st.getStatus() != 1) && (st.getStatus() != 14)) {
                msg.setProperty("dstmsg" + i, st.getMessage());

                msg.setProperty("dstatus" + i, "failed");
                failedCount++;
              } else {
                msg.setProperty("dstmsg" + i, st.getMessage());

                msg.setProperty("dstatus" + i, "success");
                successCount++;
              }
            }
            catch (DeliveryException e) {
              msg.setProperty("dstmsg" + i, ExceptionUtil.getStackTrace(e));

              msg.setProperty("dstatus" + i, "failed");
              failedCount++;
            }
          } else if (method.startsWith("d_printer")) {
            Logger.log(this, this.oid + "Delivery " + i + " : " + 
              "Start processing printer delivery ", 1);
            // d_double_sided_l, d_double_sided_s and d_single_sided map to two-sided-long-edge,
            // two-sided-short-edge and one-sided. Any other value sets no sides.
            if (prop.getProperty("d_printerd_side" + i) != null) {
              if (prop.getProperty("d_printerd_side" + i).equals("d_double_sided_l"))
                dprop.setProperty("IPP_SIDES:String", "two-sided-long-edge");
              else if (prop.getProperty("d_printerd_side" + i).equals("d_double_sided_s"))
                dprop.setProperty("IPP_SIDES:String", "two-sided-short-edge");
              else if (prop.getProperty("d_printerd_side" + i).equals("d_single_sided")) {
                dprop.setProperty("IPP_SIDES:String", "one-sided");
              }
            }
            if (prop.getProperty("d_printerd_tray" + i) != null) {
              // Tray codes t1 to t3 become Tray1 to Tray3; other values leave the tray unset.
              if (prop.getProperty("d_printerd_tray" + i).equals("t1"))
                dprop.setProperty("IPP_MEDIA:String", "Tray1");
              else if (prop.getProperty("d_printerd_tray" + i).equals("t2"))
                dprop.setProperty("IPP_MEDIA:String", "Tray2");
              else if (prop.getProperty("d_printerd_tray" + i).equals("t3")) {
                dprop.setProperty("IPP_MEDIA:String", "Tray3");
              }
            }
            // Page ranges and copies are passed through as the given strings without checks.
            if (prop.getProperty("d_printerd_pranges" + i) != null) {
              dprop.setProperty("IPP_PAGE_RANGES:String", 
                prop.getProperty("d_printerd_pranges" + i));
            }

            if (prop.getProperty("d_printerd_copy" + i) != null) {
              dprop.setProperty("IPP_COPIES:Integer", prop.getProperty("d_printerd_copy" + i));
            }

            String printer = prop.getProperty("d_printerd_p_name" + i);
            if (printer.startsWith("ipp://")) {
              dprop.setProperty("URI:String", printer);
              printer = null;
            }

            dprop.setProperty("IPP_USE_CHUNKED_BODY:String", "false");
            try {
              st = dservice.deliverToPrinter(in, 
                "application/octet-stream", 
                printer, 
                dprop);
              msg.setProperty("ddstatus" + i, st.getStatus() + "");

              if ((st.getStatus() != 0) && (st.getStatus() != 1) && (st.getStatus() != 14)) {
                msg.setProperty("dstmsg" + i, st.getMessage());

                msg.setProperty("dstatus" + i, "failed");
                failedCount++;
              } else {
                msg.setProperty("dstmsg" + i, st.getMessage());

                msg.setProperty("dstatus" + i, "success");
                successCount++;
              }
            }
            catch (DeliveryException e) {
              msg.setProperty("dstmsg" + i, ExceptionUtil.getStackTrace(e));

              msg.setProperty("dstatus" + i, "failed");
              failedCount++;
            }
          } else if (method.startsWith("d_ftp")) {
            Logger.log(this, this.oid + "Delivery " + i + " : " + 
              "Start processing FTP delivery ", 1);
            // The destination path is run through StringUtil.format with the current date, and the
            // formatted path is what msg records.
            String filename = StringUtil.format(prop.getProperty("d_ftpd_to" + i), 
              new Date());
            msg.setProperty("d_ftpsftp" + i, prop.getProperty("d_ftpsftp" + i));
            msg.setProperty("d_ftpd_to" + i, filename);
            try {
              // Only "true" in d_ftpsftpN selects SFTP on port 22; otherwise plain FTP is called
              // with port 0.
              if (prop.getProperty("d_ftpsftp" + i).equals("true"))
                st = dservice.deliverToSFTP(in, 
                  pContentType, 
                  prop.getProperty("d_ftpd_server" + i), 
                  null, 
                  22, 
                  filename.substring(0, 
                  filename.lastIndexOf(47)), 
                  filename.substring(filename.lastIndexOf(47) + 1), 
                  prop.getProperty("d_ftpd_username" + i), 
                  prop.getProperty("d_ftpd_password" + i), 
                  dprop);
              else {
                st = dservice.deliverToFTP(in, 
                  pContentType, 
                  prop.getProperty("d_ftpd_server" + i), 
                  null, 
                  0, 
                  filename.substring(0, 
                  filename.lastIndexOf(47)), 
                  filename.substring(filename.lastIndexOf(47) + 1), 
                  prop.getProperty("d_ftpd_username" + i), 
                  prop.getProperty("d_ftpd_password" + i), 
                  dprop);
              }
              msg.setProperty("ddstatus" + i, st.getStatus() + "");

              // A null message is stored as an empty string because Properties rejects null
              // values.
              if (st.getMessage() != null)
                msg.setProperty("dstmsg" + i, st.getMessage());
              else {
                msg.setProperty("dstmsg" + i, "");
              }

              if ((st.getStatus() != 0) && (st.getStatus() != 1)) {
                msg.setProperty("dstatus" + i, "failed");
                failedCount++;
              } else {
                msg.setProperty("dstatus" + i, "success");
                successCount++;
              }
            }
            catch (DeliveryException e) {
              msg.setProperty("dstmsg" + i, ExceptionUtil.getStackTrace(e));

              msg.setProperty("dstatus" + i, "failed");
              failedCount++;
            }
          } else if (method.startsWith("d_webdav")) {
            Logger.log(this, this.oid + "Delivery " + i + " : " + 
              "Start processing WebDAV delivery ", 1);
            String filename = StringUtil.format(prop.getProperty("d_webdavd_to" + i), 
              new Date());
            msg.setProperty("d_webdavd_to" + i, filename);
            try {
              // WebDAV gets the same date-formatted path, split into directory and file name, with
              // port 0 passed through.
              st = dservice.deliverToWebDAV(in, 
                pContentType, 
                prop.getProperty("d_webdavd_server" + i), 
                null, 
                0, 
                filename.substring(0, 
                filename.lastIndexOf(47)), 
                filename.substring(filename.lastIndexOf(47) + 1), 
                prop.getProperty("d_webdavd_username" + i), 
                prop.getProperty("d_webdavd_password" + i), 
                dprop);

              msg.setProperty("ddstatus" + i, st.getStatus() + "");

              if ((st.getStatus() != 0) && (st.getStatus() != 1)) {
                msg.setProperty("dstmsg" + i, st.getMessage());

                msg.setProperty("dstatus" + i, "failed");
                failedCount++;
              } else {
                msg.setProperty("dstmsg" + i, st.getMessage());

                msg.setProperty("dstatus" + i, "success");
                successCount++;
              }
            }
            catch (DeliveryException e) {
              msg.setProperty("dstmsg" + i, ExceptionUtil.getStackTrace(e));

              msg.setProperty("dstatus" + i, "failed");
              failedCount++;
            }
          } else if (method.startsWith("d_local")) {
            Logger.log(this, this.oid + "Delivery " + i + " : " + 
              "Start processing Local delivery ", 1);
            String filename = StringUtil.format(prop.getProperty("d_locald_to" + i), 
              new Date());
            try {
              // The formatted local path is recorded in msg only after deliverToLocal returns.
              st = dservice.deliverToLocal(in, filename, dprop);

              msg.setProperty("d_locald_to" + i, filename);
              msg.setProperty("ddstatus" + i, st.getStatus() + "");

              if ((st.getStatus() == 0) || (st.getStatus() == 1)) {
                msg.setProperty("dstmsg" + i, st.getMessage());
                msg.setProperty("dstatus" + i, "success");
                successCount++;
              } else {
                msg.setProperty("dstmsg" + i, st.getMessage());
                msg.setProperty("dstatus" + i, "failed");
                failedCount++;
              }
            }
            catch (DeliveryException e) {
              msg.setProperty("dstmsg" + i, ExceptionUtil.getStackTrace(e));

              msg.setProperty("dstatus" + i, "failed");
              failedCount++;
            }
          }
        }
        // pause between delivery channels
        Thread.sleep(3000L);
      }

      // For example, two successful slots and one failed slot give I; one failed slot and no
      // successes give F.
      if (failedCount > 0) {
        if (successCount == 0)
          return 'F';
        return 'I';
      }
      return 'S';
    }
    catch (Exception e)
    {
      // Slots never reached, or still nstarted, become canceled; attempted slots keep their
      // result.
      for (int i = 0; i < 5; i++) {
        if ((msg.getProperty("dstatus" + i) == null) || (msg.getProperty("dstatus" + i).equals("nstarted")))
        {
          msg.setProperty("dstatus" + i, "canceled");
        }
      }
      // A ProcessingException passes through unwrapped; anything else, such as an interrupted
      // sleep, is wrapped.
      if ((e instanceof ProcessingException)) {
        throw ((ProcessingException)e);
      }
      throw new ProcessingException(e);
    } finally {
      // Closes the last channel's stream; earlier ones were closed when the next slot opened its
      // own.
      try {
        if (in != null)
          in.close(); } catch (Exception e) {
      }
      in = null;
    }
  }

  /**
   * Sends a plain-text email with no attachment stream; charset and encoding default to UTF-8 and
   * B when null. A non-empty global success, failure or warning subject replaces the given subject
   * when status is S, F or I. Returns true for delivery status 0 or 1 and false otherwise, and a
   * DeliveryException becomes ProcessingException. The callers in execute ignore the boolean.
   */
  static boolean deliverNotification(DeliveryService dservice, String destination, String subject, String msg, String charset, String encoding, char status)
    throws ProcessingException
  {
    DeliveryStatus dstatus = null;

    String fromAddress = null;
    if (charset == null)
      charset = "UTF-8";
    if (encoding == null)
      encoding = "B";
    try
    {
      if ((GlobalContext.getProperty("NOTIFICATION_SUCCESS_SUBJECT") != null) && 
        (GlobalContext.getProperty("NOTIFICATION_SUCCESS_SUBJECT").length() > 0) && 
        (status == 'S')) {
        subject = GlobalContext.getProperty("NOTIFICATION_SUCCESS_SUBJECT");
      }
      else if ((GlobalContext.getProperty("NOTIFICATION_FAILURE_SUBJECT") != null) && 
        (GlobalContext.getProperty("NOTIFICATION_FAILURE_SUBJECT").length() > 0) && 
        (status == 'F')) {
        subject = GlobalContext.getProperty("NOTIFICATION_FAILURE_SUBJECT");
      }
      else if ((GlobalContext.getProperty("NOTIFICATION_WARNING_SUBJECT") != null) && 
        (GlobalContext.getProperty("NOTIFICATION_WARNING_SUBJECT").length() > 0) && 
        (status == 'I')) {
        subject = GlobalContext.getProperty("NOTIFICATION_WARNING_SUBJECT");
      }

      // The sender comes from NOTIFICATION_FROM_ADDRESS, with a fixed fallback when it is not set.
      fromAddress = GlobalContext.getProperty("NOTIFICATION_FROM_ADDRESS");
      if (fromAddress == null)
        fromAddress = "report-notification@notify.example";
      Properties dprop = new Properties();
      dprop.setProperty("SMTP_CHARSET:String", charset);
      dprop.setProperty("SMTP_ENCODING:String", encoding);

      dstatus = dservice.deliverToEmail(null, 
        "notification.txt", 
        "text/plain", 
        fromAddress, 
        destination, 
        null, 
        null, 
        null, 
        subject, 
        msg, 
        null, 
        dprop);
      if ((dstatus.getStatus() == 0) || (dstatus.getStatus() == 1)) {
        return true;
      }

      return false;
    }
    catch (DeliveryException e)
    {
      throw new ProcessingException(e);
    }
  }

  private char runBurstingReport(DataHandler pDataHandler, OutputInfo pOutputInfo, String locale, String timezone, String calendar, JobDataMap dataMap, Properties msg)
    throws ProcessingException
  {
    File tmpDataFile = null;
    OutputStream dataOut = null;
    File tmpDocFile = null;
    OutputStream docOut = null;

    Report report = null;
    BurstingDefinition def = null;

    File[] layoutFiles = null;

    InputStream docIn = null;
    InputStream dataIn = null;
    int docLength = 0;
    int dataLength = 0;
    BurstingProcessorEngine oe = null;
    File tmpControlFile = null;
    OutputStream controlOut = null;
    try {
      tmpDocFile = TemporaryStorage.getFile();
      Logger.log(this, this.oid + "Tmp file for generated document : " + tmpDocFile.getAbsolutePath(), 1);
      tmpDataFile = TemporaryStorage.getFile();
      Logger.log(this, this.oid + "Tmp file for XML data : " + tmpDataFile.getAbsolutePath(), 1);
      tmpControlFile = TemporaryStorage.getFile();
      Logger.log(this, this.oid + "Tmp file for bursting control file : " + tmpControlFile.getAbsolutePath(), 1);

      docOut = new BufferedOutputStream(new FileOutputStream(tmpDocFile));

      dataOut = new BufferedOutputStream(new FileOutputStream(tmpDataFile));

      controlOut = new BufferedOutputStream(new FileOutputStream(tmpControlFile));

      // A null report stops the job with a ProcessingException naming the path.
      report = ReportRepository.getReport(dataMap.getString("report_url"));
      if (report == null) {
        throw new ProcessingException(this.oid + "No such report found : " + dataMap.getString("report_url"));
      }
      def = report.getReportContext().getBurstingDefinition();

      // The request carries only _svg and locale; time zone and calendar reach the engine through
      // the xslt config entries below.
      APIRequest request = createRequest(dataMap.getString("_xschurl"));
      request.setAttribute("_svg", "false");
      request.setAttribute("_xl", locale);

      // The data is rendered and its stream closed first, because the engine reads the data file
      // by path.
      report.renderReportXML(dataOut, request);

      dataOut.flush();
      dataOut.close();

      oe = new BurstingProcessorEngine();

      // The control XML is built from the bursting definition with the same request. controlOut is
      // then nulled so the finally block does not close it again.
      def.getControlXML(controlOut, request);
      controlOut.flush();
      controlOut.close();
      controlOut = null;

      Properties cfg = XDOCfgHelper.getRuntimeConfig(
        dataMap.getString("report_url"));

      // Values are wrapped in single quotes, so locale en_US becomes 'en_US'.
      cfg.setProperty("xslt._XDOTIMEZONE", "'" + timezone + "'");
      cfg.setProperty("xslt._XDOLOCALE", "'" + locale + "'");
      cfg.setProperty("xslt._XDOCALENDAR", "'" + calendar + "'");

      // Signing stays on only when the PKI config allows the scheduling user, in which case the
      // PKCS12 path and password are added. Otherwise signature-enable is forced to false.
      if ("true".equals(
        cfg.getProperty("signature-enable")))
      {
        XDOPrincipal user = SecurityHandler.getHandler().impersonate(
          dataMap.getString("username"));

        if (GlobalContext.getConfigProvider().getPKIConfig().isAllowed(user)) {
          PKCS12File pkcs12 = GlobalContext.getConfigProvider().getPKIConfig().getPKCS12File();

          cfg.setProperty("signature-pkcs12-path", pkcs12.getPath());
          cfg.setProperty("signature-pkcs12-password", pkcs12.getPassword());
        } else {
          cfg.setProperty("signature-enable", "false");
        }

      }

      // Config, control file, data, temp dir and the bursting and delivery nodes are all set
      // before the engine is asked for template locales.
      oe.setConfig(cfg);

      oe.setDeliveryControlFile(tmpControlFile.getAbsolutePath());

      oe.setData(tmpDataFile.getAbsolutePath());

      // The engine uses IOUtil's temporary directory, not the tmpdir that execute builds for the
      // non-bursting path.
      String tdir = IOUtil.getTempDirectory();
      Logger.log(this, this.oid + "Tmp dir for bursting : " + tdir, 1);
      oe.setTempDirectory(tdir);

      oe.setBurstingNode(def.getProperty("BURSTING_NODE"));

      oe.setDeliveryNode(def.getProperty("DELIVERY_KEY"));
      Logger.log(this, 
        this.oid + "[Bursting node]=[" + def.getProperty("BURSTING_NODE") + "], [Delivery node]=[" + 
        def.getProperty("DELIVERY_KEY") + "]", 1);

      Vector templateLocales = oe.getTemplateLocales();

      // Each of the report's templates is copied, for the job locale, into its own temporary file,
      // which the finally block releases.
      String[] layoutNames = report.getReportContext().getTemplateNames();
      layoutFiles = new File[layoutNames.length];
      com.sun.java.util.collections.Hashtable templates = new com.sun.java.util.collections.Hashtable();

      for (int i = 0; i < layoutNames.length; i++) {
        layoutFiles[i] = TemporaryStorage.getFile();

        Resource[] res = GlobalContext.getResourceProvider().getLayoutTemplate(
          dataMap.getString("report_url"), 
          report.getReportContext().getTemplate(layoutNames[i]).getFileName(), 
          Util.getLocale(locale));

        InputStream in = null;
        try {
          in = res[0].getInputStream();
          Util.copyFile(in, layoutFiles[i]);
        } finally {
          IOUtil.closeInputStream(in);
        }

        LayoutTemplate layout = new LayoutTemplate();
        layout.location = layoutFiles[i].getAbsolutePath();
        // A second resource, when returned, is copied to its own temporary file and set as the
        // layout's translation.
        if (res.length > 1) {
          try {
            File tempTranlationFile = TemporaryStorage.getFile();
            in = res[1].getInputStream();
            Util.copyFile(in, tempTranlationFile);
            layout.translation = tempTranlationFile.getAbsolutePath();
          }
          finally
          {
            IOUtil.closeInputStream(in);
          }
        }
        layout.name = report.getReportContext().getTemplate(layoutNames[i]).getName();
        layout.type = report.getReportContext().getTemplate(layoutNames[i]).getType();
        // Adds copies for every locale the engine reported, through extractTranslationFile.
        extractTranslationFile(layout, dataMap.getString("report_url"), 
          report.getReportContext().getTemplate(layoutNames[i]).getFileName(), 
          templateLocales);

        // Keyed by template name, so two templates with the same name leave only the last.
        templates.put(layout.name, layout);
        Logger.log(this, 
          this.oid + "Layout template : [name]=[" + layout.name + "], [" + layout.type + "], [location]=[" + 
          layout.location + "]", 1);
      }

      oe.setReportLayouts(templates);

      // process runs the bursting and returns one DocumentStatus per document.
      Vector deliveryStatus = oe.process();

      int success = 0;
      int failed = 0;
      DocumentStatus st = null;
      String[] files = new String[deliveryStatus.size()];
      // Result i is stored under index i: ddstatusN as S or F and dstatusN, plus dstmsgN, bdkeyN
      // and bdtypeN when set. The output file paths are collected for the zip.
      for (int i = 0; i < deliveryStatus.size(); i++) {
        st = (DocumentStatus)deliveryStatus.elementAt(i);

        if ((st.status).equals("success")) {
          msg.setProperty("ddstatus" + i, "S");
          msg.setProperty("dstatus" + i, "success");
          success++;
        } else {
          msg.setProperty("ddstatus" + i, "F");
          msg.setProperty("dstatus" + i, "failed");
          failed++;
        }

        if (st.log != null) {
          msg.setProperty("dstmsg" + i, st.log);
        }
        files[i] = st.outputFile;

        if (st.key != null) {
          msg.setProperty("bdkey" + i, st.key);
        }
        if (st.deliveryType != null) {
          msg.setProperty("bdtype" + i, st.deliveryType);
        }
      }
      char status = 'X';
      if (failed > 0) {
        if (success == 0)
          status = 'F';
        else
          status = 'I';
      }
      else {
        status = 'S';
      }
      // Unlike the non-bursting path, the data file is saved without a length check.
      if ((dataMap.getString("save_data")).equals("true")) {
        dataIn = new FileInputStream(tmpDataFile.getAbsolutePath());
      }
      // Output files are zipped into the document temp file, which is closed before being reopened
      // for reading.
      if ((dataMap.getString("save_output")).equals("true")) {
        Util.zipFiles(files, docOut);
        docOut.flush();
        docOut.close();

        docIn = new FileInputStream(tmpDocFile.getAbsolutePath());
      }

      // This path sets application/zip and text/xml as the content types even when a stream is
      // null.
      pOutputInfo.setStatus(status);
      pOutputInfo.setMessage(msg);
      pOutputInfo.setXMLDataContentType("text/xml");
      pOutputInfo.setXMLDataCompressed(true);
      pOutputInfo.setDocumentDataContentType("application/zip");
      pOutputInfo.setDocumentDataCompressed(true);
      pOutputInfo.setDateLastUpdated(new Date());
      pDataHandler.updateOutput(pOutputInfo, dataIn, docIn);
      // Engine output files are deleted after the update. oe is then nulled so the finally block
      // does not delete them again.
      oe.deletTemporaryOutputFiles();

      oe = null;
      return status;
    }
    catch (IOException e) {
      throw new ProcessingException(e);
    }
    catch (CreateException e) {
      throw new ProcessingException(e);
    }
    catch (ProcessingException e) {
      // Even a ProcessingException is wrapped again, so callers see it as a nested cause.
      throw new ProcessingException(e);
    }
    catch (Exception e) {
      throw new ProcessingException(e);
    } finally {
      // Runs on every exit. It closes streams, releases the three work files and every layout
      // copy, and deletes engine output if processing did not finish normally.
      IOUtil.closeInputStream(docIn);
      IOUtil.closeInputStream(dataIn);
      IOUtil.closeOutputStream(docOut);
      IOUtil.closeOutputStream(dataOut);
      IOUtil.closeOutputStream(controlOut);
      try {
        if (tmpDocFile != null)
          TemporaryStorage.close(tmpDocFile); } catch (Exception e) {
      }
      try {
        if (tmpDataFile != null)
          TemporaryStorage.close(tmpDataFile); } catch (Exception e) {
      }
      try {
        if (tmpControlFile != null)
          TemporaryStorage.close(tmpControlFile); } catch (Exception e) {
      }
      if (layoutFiles != null) {
        for (int i = 0; i < layoutFiles.length; i++) {
          try {
            TemporaryStorage.close(layoutFiles[i]); } catch (Exception e) {
          }
        }
      }
      if (oe != null) {
        try {
          oe.deletTemporaryOutputFiles();
        } catch (Exception e) {
        }
      }
      docIn = null;
      dataIn = null;
      docOut = null;
      dataOut = null;
      oe = null;
    }
  }

  /**
   * For every locale code the engine lists, fetches that locale's variant of the template. The
   * first resource is registered as a translated template and a second one, if any, as a
   * translation. Copy failures are swallowed, so that locale is skipped; an exception from
   * getLayoutTemplate itself is not caught and propagates to runBurstingReport.
   */
  private void extractTranslationFile(LayoutTemplate layout, String reportAbsPath, String templateName, Vector locales)
  {
    for (int i = 0; i < locales.size(); i++) {
      String lcode = (String)locales.get(i);
      Resource[] res = GlobalContext.getResourceProvider().getLayoutTemplate(
        reportAbsPath, templateName, Util.getLocale(lcode));
      try {
        File tempTranlationFile = TemporaryStorage.getFile();
        InputStream in = res[0].getInputStream();
        Util.copyFile(in, tempTranlationFile);
        IOUtil.closeInputStream(in);
        layout.addTranslatedTemplate(lcode, tempTranlationFile.getAbsolutePath());
      }
      catch (Exception e)
      {
      }
      if (res.length > 1) {
        try {
          File tempTranlationFile = TemporaryStorage.getFile();
          InputStream in = res[1].getInputStream();
          Util.copyFile(in, tempTranlationFile);
          IOUtil.closeInputStream(in);
          layout.addTranslation(lcode, tempTranlationFile.getAbsolutePath());
        }
        catch (Exception e) {
        }
      }
    }
  }

  /**
   * Posts the job id, user job name, report URL and status char as a UTF-8 form to the HTTP server
   * configured under the given name. Without a server configuration it returns at once. It returns
   * true on every path and only logs errors, so callers cannot tell whether the post went out.
   */
  public boolean httpNotification(String server, String username, String passwd, JobDataMap pProps, char status)
  {
    try
    {
      HTTPRequest req = null;
      Hashtable properties = DeliveryConfigReader.getServerProperties(server, 
        "http");

      if ((properties == null) || (properties.size() <= 0)) {
        return true;
      }
      // The request object is built only when a URI is configured.
      String http_uri = (String)properties.get("URI:String");
      if ((http_uri != null) && (http_uri.length() > 0))
      {
        req = new HTTPRequest(http_uri, 
          "POST");
      }

      String[] p = { "jobid", (String)pProps.get("jobid") };
      Vector v = new Vector();
      v.addElement(p);
      p = new String[] { "jobname", (String)pProps.get("ujobname") };
      v.addElement(p);
      p = new String[] { "report_url", (String)pProps.get("report_url") };
      v.addElement(p);
      p = new String[] { "status", String.valueOf(status) };
      v.addElement(p);

      req.setIsChunked(false);
      InputStream in = HTTPUtil.generatePostParameter(v, 
        "utf-8");
      req.setBody(in);

      String auth_type = (String)properties.get("AUTHTYPE:String");
      // Job-supplied credentials win. Only when the username is null or empty are both username
      // and password taken from the server configuration.
      if (username == null || username.length() == 0) {
        username = (String)properties.get("USERNAME:String");
        passwd = (String)properties.get("PASSWORD:String");
      }

      // Only "basic" or "digest" add authentication, and "ssl" in ENCTYPE switches on SSL.
      if ("basic".equals(auth_type)) {
        req.setBasicAuthentication(username, passwd);
      } else if ("digest".equals(auth_type)) {
        req.setDigestAuthentication(username, passwd);
      }
      String enc_type = (String)properties.get("ENCTYPE:String");
      if ("ssl".equals(enc_type)) {
        req.setUseSSL(true);
      }
      String proxy_host = (String)properties.get("PROXY_HOST:String");
      String proxy_port = (String)properties.get("PROXY_PORT:Integer");
      // Proxy settings apply only when both host and port are configured, and the port string must
      // parse as an int.
      if ((proxy_host != null) && (proxy_port != null)) {
        String proxy_user = (String)properties.get("PROXY_USERNAME:String");
        String proxy_passwd = (String)properties.get("PROXY_PASSWORD:String");
        String proxy_auth_type = (String)properties.get("PROXY_AUTHTYPE:String");

        req.setProxy(proxy_host, Integer.parseInt(proxy_port));
        if ("basic".equals(proxy_auth_type)) {
          req.setBasicAuthentication(proxy_user, proxy_passwd);
        }
        else if ("digest".equals(proxy_auth_type)) {
          req.setDigestAuthentication(proxy_user, proxy_passwd);
        }
      }
      req.setUseFullURL(false);
      // The content length is taken from available() on the generated body stream.
      req.setContentLength(in.available());

      HTTPClient_2 client = new HTTPClient_2();
      client.submitRequest(req);
      client.closeRequest();
    }
    catch (Exception e)
    {
      Logger.log(e);
    }
    return true;
  }

  /**
   * Presents a JobDataMap as Properties so deliver reads channel settings through one interface.
   * Only the one-argument getProperty and setProperty are redirected. The inherited Hashtable
   * storage stays empty, so methods that read it directly, such as keys or size, see none of the
   * map's entries.
   */
  public class JobDataMapProperties extends Properties
  {
    JobDataMap mMap = null;

    public JobDataMapProperties(JobDataMap pJobDataMap)
    {
      this.mMap = pJobDataMap;
    }

    @Override
    public String getProperty(String pKey)
    {
      // Returns the map's value as a String; a key missing from the map gives null.
      return this.mMap.getString(pKey);
    }

    @Override
    public Object setProperty(String pKey, String pValue)
    {
      // Writes through to the job data map and returns the previous value, following the
      // Properties contract.
      String s = this.mMap.getString(pKey);
      this.mMap.put(pKey, pValue);
      return s;
    }
  }
}
