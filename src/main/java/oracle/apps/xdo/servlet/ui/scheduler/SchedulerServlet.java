/*
 * Serves the report scheduling pages. Each request must carry a report_url and a mode, and it must
 * pass a path-permission check before it is dispatched by mode to job submission, download,
 * monitor or detail rendering. A submitted schedule goes through scheduleJob. That method builds
 * delivery properties with validateDeliveryProperties, adds notification and timing fields,
 * derives a cron expression for repeating runs, stores a JobInfo through the DataHandler and then
 * registers the job id with the scheduling service. init sets static state that every request
 * thread and other classes read: the scheduling service, the configured flag and the root path.
 * The delivery service is built lazily on first use, and the static cookie, profile and cleanup
 * helpers are called from elsewhere.
 */
package oracle.apps.xdo.servlet.ui.scheduler;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.delivery.DeliveryService;
import oracle.apps.xdo.service.delivery.impl.DeliveryServiceImpl;
import oracle.apps.xdo.service.scheduling.SchedulingException;
import oracle.apps.xdo.service.scheduling.SchedulingService;
import oracle.apps.xdo.service.scheduling.Status;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.config.delivery.ToplinkConfig;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.resources.XdoProfileService;
import oracle.apps.xdo.servlet.resources.XdoProfileServiceFactory;
import oracle.apps.xdo.servlet.scheduler.Constants;
import oracle.apps.xdo.servlet.scheduler.DataHandler;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFactory;
import oracle.apps.xdo.servlet.scheduler.ExceptionUtil;
import oracle.apps.xdo.servlet.scheduler.JobInfo;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;
import oracle.apps.xdo.servlet.scheduler.SchedulingServiceFactory;
import oracle.apps.xdo.servlet.scheduler.XDOJob;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.admin.delivery.DeliveryConfigHandler;
import oracle.cabo.ui.beans.message.MessageBoxBean;
import oracle.cabo.ui.beans.table.MultipleSelectionBean;
import oracle.cabo.ui.data.ServletRequestDataSet;

/**
 * The fields are static, so every servlet instance and every static helper share one scheduling
 * service, one delivery service and one configured flag. Their values are written during init and
 * read afterwards by request threads.
 */
public class SchedulerServlet extends HttpServlet implements Constants {
  /**
   * Stays null until init calls the factory. scheduleJob and deleteAllJobs call through this
   * reference.
   */
  private static SchedulingService sSchedulingService;
  /**
   * Left null by init. getDeliveryService builds it on the first call, and if that build fails it
   * stays null so that a later call tries again.
   */
  private static DeliveryService sDeliveryService;
  /**
   * When false, doPost shows the scheduler configuration error for every mode after the permission
   * check has passed.
   */
  private static boolean sIsSchedulerConfigured = false;
  // Application real root path
  private static String sAppRootPath = null;

  /**
   * Reports the flag computed by init. deleteAllJobs uses it together with a non-null service to
   * decide whether to touch the scheduler at all.
   */
  public static boolean isSchedulerConfigured() {
    return sIsSchedulerConfigured;
  }

  /**
   * Runs once before any request is served. It decides whether database settings are present,
   * obtains the scheduling service for this servlet context and records the real path of the
   * context root. The delivery service is deliberately not built here.
   */
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    // load the Toplink config values and check if a username & DB URL is
    // configured.
    ToplinkConfig tc = new ToplinkConfig();
    // load must run before the getters below, because they read the values that load fills in.
    tc.load();
    // The scheduler counts as configured only when the username and URL are both non-null and
    // neither equals the exact literal compared here. For example, a real username with a null URL
    // still leaves the flag false. Writing through this still updates the single static field.
    if (tc.getUsername() == null || tc.getUsername().equals("(USERNAME)")
        || tc.getUrl() == null
        || tc.getUrl().equals("jdbc:oracle:thin:@(HOST):1521:(SID)")) {
      // username or url not configured
      this.sIsSchedulerConfigured = false;
    } else {
      this.sIsSchedulerConfigured = true;
    }

    // Create the scheduling service.
    sSchedulingService =
      SchedulingServiceFactory.getSchedulingService(config.getServletContext());
    // getRealPath returns the file-system path of the web root, or null when the container cannot
    // map it to a directory.
    sAppRootPath =
        getServletContext().getRealPath("/");
  }

  /**
   * Builds the shared delivery service from the delivery configuration stream. The passwords in
   * that stream are decrypted by DeliveryConfigHandler before the stream is passed to
   * DeliveryServiceImpl. A missing resource and a null stream produce the same ServletException,
   * so callers see a single failure message either way.
   */
  static void initDelivery() throws ServletException {
    ConfigProvider provider = GlobalContext.getConfigProvider();
    InputStream in = null;
    try {
      in = provider.getDeliveryConfig();
    } catch (ResourceNotFoundException e) {
      throw new ServletException(
        "Scheduling service could not startup because the delivery config file (Admin/Delivery/xdodelivery.cfg) not found.");
    }
    // The provider can also signal a missing file by returning null instead of throwing, so both
    // paths are handled alike.
    if (in == null) {
      throw new ServletException(
        "Scheduling service could not startup because the delivery config file (Admin/Delivery/xdodelivery.cfg) not found.");
    }
    // Any failure while decrypting or constructing is wrapped in a ServletException. The finally
    // block closes the stream in every outcome, and errors from close are ignored so they cannot
    // hide the original exception.
    try {
      sDeliveryService =
        new DeliveryServiceImpl(DeliveryConfigHandler.decryptPassword(in));
    } catch (Exception e) {
      throw new ServletException(e);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception e) {
        }
        in = null;
      }
    }
  }

  /**
   * Returns null if init has not run or the factory returned null, so callers must be ready for
   * null.
   */
  public static SchedulingService getSchedulingService() {
    return sSchedulingService;
  }

  /**
   * Lazy accessor for the delivery service. A failed initDelivery is only logged, so this method
   * can return null. Because the field stays null after a failure, the next call attempts the
   * initialization again.
   */
  static DeliveryService getDeliveryService() {
    if (sDeliveryService == null) {
      try {
        initDelivery();
      } catch (ServletException e) {
        Logger.log(e);
      }
    }
    return sDeliveryService;
  }

  /**
   * GET is handled exactly like POST, so links and form submissions reach the same dispatch logic.
   */
  protected void
    doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    doPost(req, res);
  }

  /**
   * Validates the request, then checks path permission for the current GlobalUser principal, then
   * checks the configured flag, and only then dispatches on mode. A ProcessingException from any
   * branch is turned into a forward to error.jsp. IOException and ServletException are not caught
   * and propagate to the container.
   */
  protected void
    doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    try {

      // report_url and mode are both required, because the permission check and the mode dispatch
      // below read them without further null checks. A request missing either one gets the
      // localized invalid-request page.
      if (req.getParameter("report_url") == null
          || req.getParameter("mode") == null) {
        // error
        req.setAttribute("errormsg", NLSUtils.getString(req,
          "ERROR_INVALID_REQUEST", "Request was invalid."));
        req.setAttribute("errorheader", "false");
        RequestDispatcher dispatcher =
          req.getRequestDispatcher("/error.jsp");
        dispatcher.forward(req, res);
        return;
      }
      // Security check
      if (!SecurityHandler.getHandler()
        .checkPathPermission((XDOPrincipal) GlobalUser.get(),
          req.getParameter("report_url"))) {
        // Reached when the principal lacks permission on report_url. The check runs before the
        // configured-flag test, so an unauthorized path is denied even while the scheduler is
        // unconfigured.
        req.setAttribute("header", "false");
        RequestDispatcher dispatcher = req.getRequestDispatcher("/deny.jsp");
        dispatcher.forward(req, res);
        return;
      }
      // Security check (end)

      if (sIsSchedulerConfigured == false) {
        // show config page with error message
        UIUtil.showSchedulerConfigError(req, res, false);
      } else if (req.getParameter("mode").equals("schedule")) {
        // Only submitted=true schedules a job. With mode=schedule and no such flag, none of the
        // branches below writes a response.
        if (req.getParameter("submitted") != null
            && req.getParameter("submitted").equals("true")) {
          // data is submitted
          Properties msgs = null;
          // Any validation, permission or scheduling failure inside scheduleJob is a
          // ProcessingException. It skips every redirect below and lands in the catch at the end
          // of this method.
          msgs = scheduleJob(req, res);
          // show_conf_page=true and _xmode=1 both redirect to the newschedule page with
          // _xsend=done and a URL-encoded localized success message. Any other submission
          // redirects to reportjob with act=create and the encoded report_url.
          if (req.getParameter("show_conf_page") != null
              && "true".equals(req.getParameter("show_conf_page"))) {
            // send to Job Submitted confirm page
            res.sendRedirect( req.getContextPath()
                              + "/servlet/newschedule?" + "_xsend" + "=done&"
                              + "_xsendmsg"
                              + "="
                              + URLEncoder.encode(
                                                  NLSUtils.getString(req,
                                                                     "REPORT_SUCCESS_MSG",
                                                                     "The report has been submitted successfully."),
                                                  "UTF-8"));
            return;
          }
          else if ("1".equals(req.getParameter("_xmode"))) {
            // send to Job Submitted confirm page
            res.sendRedirect( req.getContextPath()
                              + "/servlet/newschedule?" + "_xsend" + "=done&"
                              + "_xsendmsg"
                              + "="
                              + URLEncoder.encode(
                                                  NLSUtils.getString(req,
                                                    "REPORT_SUCCESS_MSG",
                                                    "The report has been submitted successfully."),
                                                  "UTF-8"));
            return;
          }
          else {
            // send to job history page

            res
              .sendRedirect(req.getContextPath()
                            + "/servlet/reportjob"
                            + "?"
                            + "act"
                            + "="
                            + "create"
                            + "&report_url="
                            + URLEncoder.encode(req
                                                 .getParameter("report_url"), "UTF-8"));
          }

        }
      } else if (req.getParameter("mode").equals("dl")) {
        // Download rendering uses the servlet config so the page can read init parameters and the
        // context.
        RenderingUtil.renderDownloadPage(req, res, getServletConfig());
      } else if (req.getParameter("mode").equals("monitor")) {
        // the report's jobs
        res.sendRedirect(req.getContextPath() + "/servlet/reportjob?report_url="
                         + URLEncoder.encode(req.getParameter("report_url"), "UTF-8"));
      } else if (req.getParameter("mode").equals("detail")) {
        // In detail mode, jobid takes precedence over outputid. When neither parameter is present,
        // this branch writes nothing.
        if (req.getParameter("jobid") != null) {
          RenderingUtil
            .renderMonitorDetailPage(req, res, getServletConfig());
        } else if (req.getParameter("outputid") != null) {
          RenderingUtil
            .renderOutputDetailPage(req, res, getServletConfig());
        }
      } else {
        // Any mode other than schedule, dl, monitor or detail is rejected in the same way as a
        // missing parameter.
        req.setAttribute("errormsg", NLSUtils.getString(req,
          "ERROR_INVALID_REQUEST", "Request was invalid."));
        req.setAttribute("errorheader", "false");
        RequestDispatcher dispatcher = req.getRequestDispatcher("/error.jsp");
        dispatcher.forward(req, res);
      }
    } catch (ProcessingException e) {
      // Sends both the exception message and its stack trace to error.jsp. If the forward itself
      // fails, for example because the response is already committed, the error is logged at level
      // 4 and not rethrown.
      try {
        req.setAttribute("errormsg", e.getMessage());
        req.setAttribute("errordetail", ExceptionUtil.getStackTrace(e));
        RequestDispatcher dispatcher =
          req.getRequestDispatcher("/error.jsp");
        dispatcher.forward(req, res);
      } catch (Exception ex) {
        Logger.log(ex, 4);
      }
    }
  }

  /**
   * Removes eight fixed session attributes. getSession() creates a session when none exists, so
   * calling this never fails for lack of a session.
   */
  public static void resetSessionValue(HttpServletRequest req) {
    // reset all session values
    req.getSession().removeAttribute("msidx");
    req.getSession().removeAttribute("midx");
    req.getSession().removeAttribute("msst");
    req.getSession().removeAttribute("hsidx");
    req.getSession().removeAttribute("hidx");
    req.getSession().removeAttribute("hsst");
    req.getSession().removeAttribute("mtf");
    req.getSession().removeAttribute("htf");
  }

  /**
   * Reads up to five indexed delivery entries, 0 to 4. For each index whose d_method is present,
   * it copies that method and the fields belonging to the method family chosen by prefix. A
   * required field that is missing or empty throws a ProcessingException with a localized message
   * at the first failure. Optional fields are copied only when non-empty. Example: for d_method0
   * starting with d_email, with from and to set and an empty subject, the result holds d_method0,
   * d_emaild_from0, d_emaild_to0, d_emaild_subject0=" " and d_emaild_body0=" ".
   */
  static Properties validateDeliveryProperties(HttpServletRequest req)
    throws ProcessingException {

    Properties p = new Properties();
    String method = null;
    // Indexes are independent, so gaps are allowed. If only d_method1 and d_method3 are sent,
    // entries 0, 2 and 4 are skipped, and a d_method5 is never read.
    for (int i = 0; i < 5; i++) {
      method = req.getParameter("d_method" + i);
      if (method != null) {
        p.setProperty("d_method" + i, method);
        // validate method
        if (method.startsWith("d_email")) {

          // The email family requires both a from and a to address. Both are checked before either
          // is copied, and a throw discards the whole property set.
          if (req.getParameter("d_emaild_from" + i) == null
              || req.getParameter("d_emaild_from" + i).length() == 0) {
            throw new ProcessingException(NLSUtils.getString(req,
              "ERROR_FROM_NOT_SPECIFIED",
              "Sender (From) email address is not specified."));
          }
          if (req.getParameter("d_emaild_to" + i) == null
              || req.getParameter("d_emaild_to" + i).length() == 0) {
            throw new ProcessingException(NLSUtils.getString(req,
              "ERROR_TO_NOT_SPECIFIED",
              "Recipient (TO) email address is not specified."));
          }

          p.setProperty("d_emaild_from" + i, req
            .getParameter("d_emaild_from" + i));
          p.setProperty("d_emaild_to" + i, req.getParameter("d_emaild_to"
            + i));

          if (req.getParameter("d_emaild_subject" + i) != null
              && req.getParameter("d_emaild_subject" + i).length() > 0) {
            p.setProperty("d_emaild_subject" + i, req
              .getParameter("d_emaild_subject" + i));
          } else {
            // The subject is always present for an email entry. An absent or empty subject is
            // stored as a single space rather than left out.
            p.setProperty("d_emaild_subject" + i, " ");
          }

          if (req.getParameter("d_emaild_cc" + i) != null
              && req.getParameter("d_emaild_cc" + i).length() > 0) {
            p.setProperty("d_emaild_cc" + i, req.getParameter("d_emaild_cc"
              + i));
          }

          if (req.getParameter("d_emaild_bcc" + i) != null
              && req.getParameter("d_emaild_bcc" + i).length() > 0) {
            p.setProperty("d_emaild_bcc" + i, req.getParameter("d_emaild_bcc"
              + i));
          }

          if (req.getParameter("d_emaild_replyto" + i) != null
              && req.getParameter("d_emaild_replyto" + i).length() > 0) {
            p.setProperty("d_emaild_replyto" + i, req
              .getParameter("d_emaild_replyto" + i));
          }

          if (req.getParameter("d_emaild_body" + i) != null
              && req.getParameter("d_emaild_body" + i).length() > 0) {
            p.setProperty("d_emaild_body" + i, req
              .getParameter("d_emaild_body" + i));
          } else {
            // The body gets the same single-space default as the subject, so every email entry
            // carries both keys.
            p.setProperty("d_emaild_body" + i, " ");
          }
        } else if (method.startsWith("d_fax")) {
          // The fax family requires both a server and a number. Nothing else is read for fax.
          if (req.getParameter("d_faxd_server" + i) == null
              || req.getParameter("d_faxd_server" + i).length() == 0) {
            throw new ProcessingException(NLSUtils.getString(req,
              "ERROR_FAX_SERVER_NOT_SPECIFIED", "Fax server is not specified."));
          }
          if (req.getParameter("d_faxd_number" + i) == null
              || req.getParameter("d_faxd_number" + i).length() == 0) {
            throw new ProcessingException(NLSUtils.getString(req,
              "ERROR_FAX_NUMBER_NOT_SPECIFIED", "Fax number is not specified."));
          }
          p.setProperty("d_faxd_server" + i, req.getParameter("d_faxd_server"
            + i));
          p.setProperty("d_faxd_number" + i, req.getParameter("d_faxd_number"
            + i));
        } else if (method.startsWith("d_printer")) {
          // The printer family requires only the printer name. Copies, side, tray and page ranges
          // are copied only when non-empty.
          if (req.getParameter("d_printerd_p_name" + i) == null
              || req.getParameter("d_printerd_p_name" + i).length() == 0) {
            throw new ProcessingException(NLSUtils.getString(req,
              "ERROR_PRINTER_NOT_SPECIFIED", "Printer is not specified."));
          }
          p.setProperty("d_printerd_p_name" + i, req
            .getParameter("d_printerd_p_name" + i));
          if (req.getParameter("d_printerd_copy" + i) != null
              && req.getParameter("d_printerd_copy" + i).length() > 0) {
            p.setProperty("d_printerd_copy" + i, req
              .getParameter("d_printerd_copy" + i));
          }

          if (req.getParameter("d_printerd_side" + i) != null
              && req.getParameter("d_printerd_side" + i).length() > 0) {
            p.setProperty("d_printerd_side" + i, req
              .getParameter("d_printerd_side" + i));
          }

          if (req.getParameter("d_printerd_tray" + i) != null
              && req.getParameter("d_printerd_tray" + i).length() > 0) {
            p.setProperty("d_printerd_tray" + i, req
              .getParameter("d_printerd_tray" + i));
          }

          if (req.getParameter("d_printerd_pranges" + i) != null
              && req.getParameter("d_printerd_pranges" + i).length() > 0) {
            p.setProperty("d_printerd_pranges" + i, req
              .getParameter("d_printerd_pranges" + i));
          }

        } else if (method.startsWith("d_ftp")) {
          // FTP needs all four of server, username, password and remote file name. They are
          // validated in that order, so the first missing one decides which localized message the
          // user sees.
          if (req.getParameter("d_ftpd_server" + i) == null
              || req.getParameter("d_ftpd_server" + i).length() == 0) {
            throw new ProcessingException(NLSUtils.getString(req,
              "ERROR_FTP_SERVER_NOT_SPECIFIED", "FTP server is not specified."));
          }
          if (req.getParameter("d_ftpd_username" + i) == null
              || req.getParameter("d_ftpd_username" + i).length() == 0) {
            throw new ProcessingException(NLSUtils.getString(req,
              "ERROR_FTP_USERNAME_NOT_SPECIFIED",
              "FTP login username is not specified."));
          }
          if (req.getParameter("d_ftpd_password" + i) == null
              || req.getParameter("d_ftpd_password" + i).length() == 0) {
            throw new ProcessingException(NLSUtils.getString(req,
              "ERROR_FTP_PASSWORD_NOT_SPECIFIED",
              "FTP login password is not specified."));
          }
          if (req.getParameter("d_ftpd_to" + i) == null
              || req.getParameter("d_ftpd_to" + i).length() == 0) {
            throw new ProcessingException(NLSUtils.getString(req,
              "ERROR_FTP_REMOTE_FILE_NOT_SPECIFIED",
              "FTP remote filename is not specified."));
          }

          // The checkbox value is compared with "on" case-insensitively. Any other value,
          // including absence, stores "false", so the key is always present for an FTP entry.
          if (req.getParameter("d_ftpsftp" + i) != null
              && req.getParameter("d_ftpsftp" + i).equalsIgnoreCase("on")) {
            p.setProperty("d_ftpsftp" + i, "true");
          } else {
            p.setProperty("d_ftpsftp" + i, "false");
          }

          p.setProperty("d_ftpd_server" + i, req.getParameter("d_ftpd_server"
            + i));
          p.setProperty("d_ftpd_username" + i, req.getParameter("d_ftpd_username"
            + i));
          p.setProperty("d_ftpd_password" + i, req.getParameter("d_ftpd_password"
            + i));
          p.setProperty("d_ftpd_to" + i, req.getParameter("d_ftpd_to" + i));
        } else if (method.startsWith("d_webdav")) {
          // The web folder family requires a server and a remote name. Username and password are
          // optional and are copied only when non-empty.
          if (req.getParameter("d_webdavd_server" + i) == null
              || req.getParameter("d_webdavd_server" + i).length() == 0) {
            throw new ProcessingException(NLSUtils.getString(req,
              "ERROR_WEBDAV_SERVER_NOT_SPECIFIED",
              "Web Forlder server is not specified."));
          }

          if (req.getParameter("d_webdavd_to" + i) == null
              || req.getParameter("d_webdavd_to" + i).length() == 0) {
            throw new ProcessingException(NLSUtils.getString(req,
              "ERROR_WEBDAV_REMOTE_FILE_NOT_SPECIFIED",
              "Web Forlder server remote filename is not specified."));
          }

          p.setProperty("d_webdavd_server" + i, req
            .getParameter("d_webdavd_server" + i));

          p.setProperty("d_webdavd_to" + i, req
            .getParameter("d_webdavd_to" + i));

          if (req.getParameter("d_webdavd_username" + i) != null
              && req.getParameter("d_webdavd_username" + i).length() > 0) {
            p.setProperty("d_webdavd_username" + i, req
              .getParameter("d_webdavd_username" + i));
          }

          if (req.getParameter("d_webdavd_password" + i) != null
              && req.getParameter("d_webdavd_password" + i).length() > 0) {
            p.setProperty("d_webdavd_password" + i, req
              .getParameter("d_webdavd_password" + i));
          }

          // Only the exact lowercase value "basic" selects basic authentication. Every other
          // value, including absence, is stored as digest.
          if (req.getParameter("d_webdavd_auth" + i) != null
              && req.getParameter("d_webdavd_auth" + i).equals("basic")) {
            p.setProperty("d_webdavd_auth" + i, "basic");
          } else {
            // default
            p.setProperty("d_webdavd_auth" + i, "digest");
          }

        } else if (method.startsWith("d_local")) {
          // The local family needs only a destination, and an empty one is rejected like a missing
          // one.
          if (req.getParameter("d_locald_to" + i) == null
              || req.getParameter("d_locald_to" + i).length() == 0) {
            throw new ProcessingException(NLSUtils.getString(req,
              "ERROR_LOCAL_DESTINATION_NOT_FOUND",
              "Local destination is not specified."));
          }
          p.setProperty("d_locald_to" + i, req.getParameter("d_locald_to" + i));
        }
      }

    }

    // The returned set becomes the base of jobProps in scheduleJob, so every key written here
    // travels with the scheduled job.
    return p;
  }

  /**
   * Runs these steps in order: resolve the user, impersonate that user, check the path and the
   * role, collect flags and delivery properties, store them in the user profile, add notification
   * and output settings, require _xschurl, compute the schedule from stype, insert a JobInfo and
   * schedule it by the new id. Each failure throws a ProcessingException. The returned msgs holds
   * the display values for the action, schedule type, timing, job id and user.
   */
  Properties scheduleJob(HttpServletRequest req, HttpServletResponse res)
    throws ProcessingException {
    // Requires an XDOPrincipal under the session attribute that getUsername reads.
    String username = getUsername(req);
    String reporturl = req.getParameter("report_url");
    //
    // Security check
    String jobgroup = username;
    String locale = req.getParameter("job_locale");
    String tz = req.getParameter("job_tz");
    String cal = req.getParameter("job_cal");

    // Mode which will not schedule but only send
    String sendMode = req.getParameter("sendmode");

    // Overriding GlobalUser
    XDOPrincipal user = SecurityHandler.getHandler().impersonate(username);
    GlobalUser.set(user);

    // Repeats the path check with the impersonated principal, because doPost checked whatever
    // principal GlobalUser held before impersonation.
    if (!SecurityHandler.getHandler().checkPathPermission(user, reporturl)) {
      ProcessingException ex =
        new ProcessingException(
          "Job scheduling failed because the user has no permission to access this report. "
            + "[REPORT_URL]=[" + reporturl + "], [USERNAME]=[" + username
            + "]");
      Logger.log(ex);
      throw ex;
    }

    // Check user role
    if (user.hasRole("XMLP_SCHEDULER")
      || user.hasRole("XMLP_ADMIN")) {
      Logger.log("Preliminary security check passed. Start scheduling. "
        + "[REPORT_URL]=[" + reporturl + "], [USERNAME]=[" + username + "]", 1);
    } else if (sendMode != null && sendMode.equals("true")) {
      Logger
        .log(
          "Preliminary security check passed (Send mode with no scheduling priviledge) "
            + "[REPORT_URL]=[" + reporturl + "], [USERNAME]=[" + username
            + "]", 1);
    } else {
      ProcessingException ex =
        new ProcessingException(
          "Job scheduling failed because the user has no priviledge to schedule the report."
            + " [REPORT_URL]=[" + reporturl + "], [USERNAME]=[" + username
            + "]");
      Logger.log(ex);
      throw ex;
    }

    //
    // Security check end
    boolean isShared = false;
    // Checkbox parameters count as set only when equal to "on" ignoring case. is_public makes the
    // job shared in the JobInfo below.
    if (req.getParameter("is_public") != null
        && req.getParameter("is_public").equalsIgnoreCase("on"))
      isShared = true;
    boolean isBursting = false;
    if (req.getParameter("is_bursting") != null
        && req.getParameter("is_bursting").equalsIgnoreCase("on"))
      isBursting = true;

    boolean useUtf8 = false;
    if (req.getParameter("use_utf8") != null
        && req.getParameter("use_utf8").equalsIgnoreCase("on"))
      useUtf8 = true;

    Date startDate = null;
    Date endDate = null;
    String cronexp = null;
    String xschurl = req.getParameter("_xschurl");

    // Create Scheduler Servlet URL
    String schurl = req.getRequestURL().toString();
    schurl =
      schurl.substring(0, schurl.indexOf("/", schurl.indexOf("://") + 3))
        + req.getContextPath() + "/servlet/scheduler";
    // A missing job name or description is stored as an empty string, so JobInfo never receives
    // null for these two fields.
    String userJobName = req.getParameter("ujobname");
    if (userJobName == null)
      userJobName = "";
    String userJobDesc = req.getParameter("ujobdesc");
    if (userJobDesc == null)
      userJobDesc = "";

    // 'O' marks a one-time run and 'R' a repeating one. The weekly and monthly branches switch to
    // 'R', and the schedule call at the end branches on this value.
    char runType = 'O';
    Properties msgs = new Properties();
    msgs.setProperty("msg_action", "create");
    // validate delivery parameter
    Properties jobProps = validateDeliveryProperties(req);
    jobProps.setProperty("jobgroup", jobgroup);
    jobProps.setProperty("username", username);
    jobProps.setProperty("report_url", reporturl);
    jobProps.setProperty("schurl", schurl);

    if (isBursting)
      jobProps.setProperty("is_bursting", "true");
    else
      jobProps.setProperty("is_bursting", "false");

    if (useUtf8)
      jobProps.setProperty("use_utf8", "true");
    else
      jobProps.setProperty("use_utf8", "false");

    // Example: with context path /app and a temp-dir property of tmp, the stored base URI is
    // /app/tmp/. The trailing slash is added when the property is set.
    String baseURI =
        req.getContextPath() + "/"
            + SystemProperties.getProperty("xdo-servlet-temp-dir");
    jobProps.setProperty("html-image-base-uri", baseURI + "/");

    // The debug level is copied into the job only when the global property is set, so the key is
    // absent otherwise.
    if (GlobalContext.getProperty("DEBUG_LEVEL") != null) {
      jobProps.setProperty("DEBUG_LEVEL", GlobalContext
        .getProperty("DEBUG_LEVEL"));
    }
    // add delivery properties to user profile
    try {
      // Runs at this point, so the profile receives jobProps as built so far: the delivery fields,
      // group, username, report URL, scheduler URL, the two flags, the image base URI and the
      // debug level. It does not receive the save flags, locale or notification fields added
      // later. An IOException is only logged, and scheduling continues.
      addPropertiesToUserProfile(jobProps);
    } catch (IOException ex) {
      Logger.log(ex.getMessage(), 4);
    }

    if (req.getParameter("save_data") != null
        && req.getParameter("save_data").equalsIgnoreCase("on")) {
      // save_data and save_output are always stored as "true" or "false", whether or not the
      // checkbox was sent.
      jobProps.setProperty("save_data", "true");
    } else {
      jobProps.setProperty("save_data", "false");
    }

    if (req.getParameter("save_output") != null
        && req.getParameter("save_output").equalsIgnoreCase("on")) {
      jobProps.setProperty("save_output", "true");
    } else {
      jobProps.setProperty("save_output", "false");
    }

    // Locale, time zone and calendar are copied only when the request sends them. The locale is
    // also stored on the JobInfo.
    if (locale != null) {
      jobProps.setProperty("job_locale", locale);
    }
    if (tz != null) {
      jobProps.setProperty("job_tz", tz);
    }
    if (cal != null) {
      jobProps.setProperty("job_cal", cal);
    }

    // extract the output format (_xf) parameter
    int idx = xschurl == null ? -1 : xschurl.indexOf("_xf");
    int eidx = xschurl == null ? -1 : xschurl.indexOf("&", idx);
    String outputFormat = null;
    try {
      outputFormat =
        URLDecoder.decode(xschurl.substring(idx + "_xf".length() + 1,
          eidx), "UTF-8");

    } catch (Exception e) {
      Logger.log(e, 4);
    }
    // The real path of the context's image temp directory is stored so the job has a file-system
    // location in addition to the base URI above.
    jobProps.setProperty("p_image_tmp_dir", getServletContext().getRealPath(
      "/xdo/tmp/"));

    System.out.println(req.getParameter("http_notification"));

    // Enters this block when either notification channel, HTTP or email, is checked with "on".
    // Only here are the notify_to address and the per-outcome flags stored.
    if ((req.getParameter("http_notification") != null && req
      .getParameter("http_notification").equalsIgnoreCase("on"))
      || (req.getParameter("email_notification") != null && req
        .getParameter("email_notification").equalsIgnoreCase("on"))

    ) {

      jobProps.setProperty("notify_to", req.getParameter("notify_to"));

      // set Notification locale properties
      jobProps.setProperty("ujobname", userJobName);
      jobProps.setProperty("n_jobname",
        NLSUtils.getString(req, "JOB_NAME", "Job Name"));
      jobProps.setProperty("n_xmlp_n", NLSUtils.getString(req,
        "XMLP_NOTIFICATION", "Oracle BI Publisher Notification"));
      jobProps.setProperty("n_success", NLSUtils.getString(req,
        "NOTIFICATION_SUCCESS", "Job was successfully processed."));
      jobProps.setProperty("d_url", NLSUtils.getString(req,
        "NOTIFICATION_DOC_URL", "Document URL"));
      jobProps.setProperty("n_warning", NLSUtils.getString(req,
        "NOTIFICATION_WARNING", "Job was processed with some warnings."));
      jobProps.setProperty("n_failed", NLSUtils.getString(req,
        "NOTIFICATION_FAILED", "Job was failed."));
      jobProps.setProperty("n_execdate", NLSUtils.getString(req,
        "JOB_EXECUTED_DATE", "Job Executed Date"));

      // Each of the three when-flags is always stored as "true" or "false" inside this branch,
      // whatever the checkbox state.
      if (req.getParameter("notify_when_success") != null
          && req.getParameter("notify_when_success").equalsIgnoreCase("on")) {
        jobProps.setProperty("notify_when_success", "true");
      } else {
        jobProps.setProperty("notify_when_success", "false");
      }

      if (req.getParameter("notify_when_warning") != null
          && req.getParameter("notify_when_warning").equalsIgnoreCase("on")) {
        jobProps.setProperty("notify_when_warning", "true");
      } else {
        jobProps.setProperty("notify_when_warning", "false");
      }

      if (req.getParameter("notify_when_failed") != null
          && req.getParameter("notify_when_failed").equalsIgnoreCase("on")) {
        jobProps.setProperty("notify_when_failed", "true");
      } else {
        jobProps.setProperty("notify_when_failed", "false");
      }

      if (req.getParameter("http_notification") != null
          && req.getParameter("http_notification").equalsIgnoreCase("on")) {

        // The HTTP notification server and its credentials are copied only when HTTP notification
        // is on and each parameter is present. Email-only notification never stores them.
        if (req.getParameter("http_notification_server") != null) {
          jobProps.setProperty("http_notification_server", req
            .getParameter("http_notification_server"));
          System.out.println("HTTP_NOTIFICATION_SERVER"
            + req.getParameter("http_notification_server"));
        }

        if (req.getParameter("notification_username") != null) {
          jobProps.setProperty("notification_username", req
            .getParameter("notification_username"));
        }
        if (req.getParameter("notification_password") != null) {
          jobProps.setProperty("notification_password", req
            .getParameter("notification_password"));
        }

      }
    } else if (((req.getParameter("notify_when_success") != null) && (req
      .getParameter("notify_when_success").equalsIgnoreCase("on")))
      || ((req.getParameter("notify_when_warning") != null) && (req
        .getParameter("notify_when_warning").equalsIgnoreCase("on")))
      || ((req.getParameter("notify_when_failed") != null) && (req
        .getParameter("notify_when_failed").equalsIgnoreCase("on")))) {
      // Reached when neither channel is on but at least one when-flag is checked. An outcome
      // condition without a channel is rejected with the missing-address message.
      throw new ProcessingException(NLSUtils.getString(req,
        "ERROR_NOTIFICATION_EMAIL_NOT_SPECIFIED",
        "Notification email address was not specified."
          + " Please specify the notification email address "
          + "if you check any of notification options."));
    }

    // msg_schedule_type echoes the raw stype value for the confirmation display.
    msgs
      .setProperty("msg_schedule_type", req
        .getParameter("stype"));

    // _xschurl is required from here on. It feeds the report parameters and the stored job. When
    // missing or empty, it is logged and reported as a generic internal error.
    if (xschurl == null || xschurl.length() == 0) {
      Logger.log("Parameter _xschurl not defined. Throwing internal error.",
        4);
      throw new ProcessingException(NLSUtils.getString(req,
        "ERROR_INTERNAL_ERROR", "Internal error."));

    }
    msgs.setProperty("_xschurl", xschurl);
    jobProps.setProperty("_xschurl", xschurl);
    // Dates are parsed with the locale stored in the session under _xuil, not with the request's
    // locale, so the entered date strings must match the UI's short date format.
    Locale sessionLocale = (Locale) req.getSession().getAttribute("_xuil");

    // These three stype values are one-time runs. They differ only in how the start time is
    // computed.
    if (req.getParameter("stype").equals("simple_immediate") || req
      .getParameter("stype").equals("simple_delta_sec") || req
      .getParameter("stype").equals("simple_run_at")) {
      runType = 'O';
      if (req.getParameter("stype").equals("simple_delta_sec")) {
        // Example: delta_sec "90" starts the job at the current time plus 90000 ms. Multiplying by
        // 1000L makes the product a long, so large second counts do not wrap around in int
        // arithmetic.
        startDate =
          new Date(System.currentTimeMillis()
            + Integer.parseInt(req.getParameter("delta_sec")) * 1000L);
        msgs.setProperty("msg_schedule", startDate.toString());
      } else if (req.getParameter("stype").equals("simple_run_at")) {
        // Convert SIMPLE_RUN_AT string to Date object
        startDate =
          getDateObject(req.getParameter("simple_run_atdate"), req
            .getParameter("simple_run_athour"), req
            .getParameter("simple_run_atmin"), sessionLocale, req);
        // A run-at time that is already past is rejected. The immediate and delta cases are not
        // checked, because they are computed from the current time.
        if (startDate.before(new Date())) {
          throw new ProcessingException(NLSUtils.getString(req,
            "ERROR_PAST_DATE", "Past date was specified for the Run Date."));
        }
        msgs.setProperty("msg_schedule", startDate.toString());
      } else { // immediate job
        // An immediate job leaves startDate null here, and it is filled in just below.
        msgs.setProperty("msg_schedule", (new Date()).toString());
      }

      // Guarantees a non-null start for the one-time schedule call, which takes a single date.
      if (startDate == null) {
        startDate = new Date();
      }

    } else if (req.getParameter("stype").equals("repeating_weekly")) {
      runType = 'R';
      String hour = null;
      String min = null;
      Vector weekday = new Vector();
      // The weekly start date is only checked for null. An empty string reaches getDateObject and
      // fails there with the generic scheduling error.
      if (req.getParameter("repeating_weeklystart_date") == null) {
        throw new ProcessingException(NLSUtils.getString(req,
          "ERROR_START_DATE_NOT_SPECIFIED", "Active Start Date is not specified."));
      }
      startDate =
        getDateObject(req.getParameter("repeating_weeklystart_date"), null,
          null, sessionLocale, req);
      msgs.setProperty("msg_schedule_start_date", startDate.toString());

      String endDateString =
        req.getParameter("repeating_weeklyend_date");
      if (endDateString == null || endDateString.length() == 0) {
        throw new ProcessingException(NLSUtils.getString(req,
          "ERROR_END_DATE_NOT_SPECIFIED", "Active End Date is not specified."));
      }

      endDate =
        getDateObject(req.getParameter("repeating_weeklyend_date"), null,
          null, sessionLocale, req);
      // include the entire end-date by adding 24hrs-1 msec
      endDate = new Date(endDate.getTime() + 86399999);

      // The end date was parsed as midnight and then moved forward by 86,399,999 ms to
      // 23:59:59.999 of the same day. So an end date of today still passes this past-date check,
      // and a range whose start and end fall on the same day is not rejected as end-before-start.
      if (endDate.before(new Date())) {
        throw new ProcessingException(NLSUtils.getString(req,
          "ERROR_END_DATE_PAST_DATE",
          "Past date was specified for the Active End Date."));
      }
      if (endDate.before(startDate)) {
        throw new ProcessingException(NLSUtils.getString(req,
          "ERROR_END_DATE_BEFORE_START_DATE",
          "Active End Date is before the Active Start Date."));
      }

      msgs.setProperty("msg_schedule_end_date", endDate.toString());

      // Days are collected in the fixed order SUN to SAT, whatever order they appear in the form.
      // The "on" comparison is case-insensitive through toLowerCase.
      if (req.getParameter("repeating_weeklySUN") != null
          && req.getParameter("repeating_weeklySUN").toLowerCase().equals(
            "on"))
        weekday.add("SUN");
      if (req.getParameter("repeating_weeklyMON") != null
          && req.getParameter("repeating_weeklyMON").toLowerCase().equals(
            "on"))
        weekday.add("MON");
      if (req.getParameter("repeating_weeklyTUE") != null
          && req.getParameter("repeating_weeklyTUE").toLowerCase().equals(
            "on"))
        weekday.add("TUE");
      if (req.getParameter("repeating_weeklyWED") != null
          && req.getParameter("repeating_weeklyWED").toLowerCase().equals(
            "on"))
        weekday.add("WED");
      if (req.getParameter("repeating_weeklyTHU") != null
          && req.getParameter("repeating_weeklyTHU").toLowerCase().equals(
            "on"))
        weekday.add("THU");
      if (req.getParameter("repeating_weeklyFRI") != null
          && req.getParameter("repeating_weeklyFRI").toLowerCase().equals(
            "on"))
        weekday.add("FRI");
      if (req.getParameter("repeating_weeklySAT") != null
          && req.getParameter("repeating_weeklySAT").toLowerCase().equals(
            "on"))
        weekday.add("SAT");
      // At least one weekday must be chosen. The range check that follows then makes sure a chosen
      // day actually falls between start and end.
      if (weekday.size() == 0) {
        throw new ProcessingException(NLSUtils.getString(req,
          "ERROR_DAY_NOT_SELECTED", "Day is not selected."));
      }

        // Check if weekdays are within start and end date range for weekly
        // schedule.
        //  This is required only if defined schedule range is less than set of 7 days.
        if (!validateScheduleWeekDays (weekday, startDate, endDate))
          throw new ProcessingException(NLSUtils.getString(req,
          "ERROR_WEEKDAY_IS_NOT_WITHIN_RANGE", "Selected week days are not within start and end date range."));

        // Joins the chosen days with commas and no spaces, for example "MON,WED", which is the
        // form used in the cron day-of-week field.
        StringBuffer days = new StringBuffer();
        for (int i = 0; i < weekday.size(); i++) {
          days.append(weekday.elementAt(i));
          if (i < weekday.size() - 1)
            days.append(',');
        }

        hour = req.getParameter("repeating_weeklyhour");
        min = req.getParameter("repeating_weeklymin");
        // Minutes and hours are left-padded to two digits, for example "5" becomes "05". This
        // keeps the cron fields and the display text consistent.
        if (min.length() == 1) {
          min = "0" + min;
        }
        if (hour.length() == 1) {
          hour = "0" + hour;
        }

        // Example: hour "9", minute "5" and days MON,WED give "0 05 09 ? * MON,WED". The fields
        // are seconds, minutes, hours, day-of-month "?", every month and the day list.
        cronexp = "0" + " " + min + " " + hour + " ? * " + days.toString();

        Logger.log("cron exp for scheduler : " + cronexp, 1);
        // The display text for the example above reads "09:05:00.0 on every MON,WED".
        msgs.setProperty("msg_schedule", hour + ":" + min + ":00.0" + " on every "
          + days.toString());
      } else if (req.getParameter("stype").equals("repeating_monthly")) {
        // repeating_monthly
        runType = 'R';
        String day = null;
        String hour = null;
        String min = null;
        String dayCondition = null;
        Vector months = new Vector();
        // Unlike the weekly branch, the monthly start date must be non-empty as well as non-null
        // before it is parsed.
        if (req.getParameter("repeating_monthlystart_date") == null
            || req.getParameter("repeating_monthlystart_date").length() == 0) {
          throw new ProcessingException(NLSUtils.getString(req,
            "ERROR_START_DATE_NOT_SPECIFIED",
            "Active Start Date is not specified."));
        }

        startDate =
          getDateObject(req.getParameter("repeating_monthlystart_date"),
            null, null, sessionLocale, req);
        msgs.setProperty("msg_schedule_start_date", startDate.toString());

        if (req.getParameter("repeating_monthlyend_date") == null
            || req.getParameter("repeating_monthlyend_date").length() == 0) {
          throw new ProcessingException(NLSUtils.getString(req,
            "ERROR_END_DATE_NOT_SPECIFIED",
            "Active End Date is not specified."));
        }
        // Receives the same end-of-day extension as the weekly branch, so the whole end day counts
        // as active.
        endDate =
          getDateObject(req.getParameter("repeating_monthlyend_date"), null,
            null, sessionLocale, req);
        // include the entire end-date by adding 24hrs-1 msec
        endDate = new Date(endDate.getTime() + 86399999);

        if (endDate.before(new Date())) {
          throw new ProcessingException(NLSUtils.getString(req,
            "ERROR_END_DATE_PAST_DATE",
            "Past date was specified for the Active End Date."));
        }

        if (endDate.before(startDate)) {
          throw new ProcessingException(NLSUtils.getString(req,
            "ERROR_END_DATE_BEFORE_START_DATE",
            "Active End Date is before the Active Start Date."));
        }

        msgs.setProperty("msg_schedule_end_date", endDate.toString());

        // Months are collected in calendar order JAN to DEC. These abbreviations are the same ones
        // validateScheduleMonths produces for comparison.
        if (req.getParameter("repeating_monthlyJAN") != null
            && req.getParameter("repeating_monthlyJAN").toLowerCase()
            .equals("on"))
          months.add("JAN");
        if (req.getParameter("repeating_monthlyFEB") != null
            && req.getParameter("repeating_monthlyFEB").toLowerCase()
            .equals("on"))
          months.add("FEB");
        if (req.getParameter("repeating_monthlyMAR") != null
            && req.getParameter("repeating_monthlyMAR").toLowerCase()
            .equals("on"))
          months.add("MAR");
        if (req.getParameter("repeating_monthlyAPR") != null
            && req.getParameter("repeating_monthlyAPR").toLowerCase()
            .equals("on"))
          months.add("APR");
        if (req.getParameter("repeating_monthlyMAY") != null
            && req.getParameter("repeating_monthlyMAY").toLowerCase()
            .equals("on"))
          months.add("MAY");
        if (req.getParameter("repeating_monthlyJUN") != null
            && req.getParameter("repeating_monthlyJUN").toLowerCase()
            .equals("on"))
          months.add("JUN");
        if (req.getParameter("repeating_monthlyJUL") != null
            && req.getParameter("repeating_monthlyJUL").toLowerCase()
            .equals("on"))
          months.add("JUL");
        if (req.getParameter("repeating_monthlyAUG") != null
            && req.getParameter("repeating_monthlyAUG").toLowerCase()
            .equals("on"))
          months.add("AUG");
        if (req.getParameter("repeating_monthlySEP") != null
            && req.getParameter("repeating_monthlySEP").toLowerCase()
            .equals("on"))
          months.add("SEP");
        if (req.getParameter("repeating_monthlyOCT") != null
            && req.getParameter("repeating_monthlyOCT").toLowerCase()
            .equals("on"))
          months.add("OCT");
        if (req.getParameter("repeating_monthlyNOV") != null
            && req.getParameter("repeating_monthlyNOV").toLowerCase()
            .equals("on"))
          months.add("NOV");
        if (req.getParameter("repeating_monthlyDEC") != null
            && req.getParameter("repeating_monthlyDEC").toLowerCase()
            .equals("on"))
          months.add("DEC");
        // At least one month must be chosen before the range check runs.
        if (months.size() == 0) {
          throw new ProcessingException(NLSUtils.getString(req,
            "ERROR_MONTH_IS_NOT_SELECTED", "Month is not selected."));
        }

        // Check if months are within start and end date range for monthly
        // schedule.
        if (!validateScheduleMonths (months, startDate, endDate))
          throw new ProcessingException(NLSUtils.getString(req,
          "ERROR_MONTH_IS_NOT_WITHIN_RANGE", "Selected months are not within start and end date range."));

        // Joins the months with commas, for example "JAN,JUL", for the cron month field.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < months.size(); i++) {
          sb.append(months.elementAt(i));
          if (i < months.size() - 1)
            sb.append(',');
        }

        hour = req.getParameter("repeating_monthlyhour");
        min = req.getParameter("repeating_monthlymin");
        day = req.getParameter("repeating_monthlyday");
        dayCondition = req.getParameter("repeating_monthlyday_condition");
        // The day of month is required. Hour, minute and the day condition are read without a null
        // check.
        if (day == null || day.length() == 0) {
          throw new ProcessingException(NLSUtils.getString(req,
            "ERROR_DAY_NOT_SPECIFIED", "Day of Month is not specified."));
        }

        if (min.length() == 1) {
          min = "0" + min;
        }
        if (hour.length() == 1) {
          hour = "0" + hour;
        }

        day = day.trim();

        // The condition "last" appends L to the trimmed day. With day "5", hour "08" and minute
        // "30" in JAN, the cron expression becomes "0 30 08 5L JAN ?". Any other condition keeps
        // the plain day, for example "0 30 08 15 JAN ?".
        if (dayCondition.equals("last")) {
          day = day + "L";
          msgs.setProperty("msg_schedule", hour + ":" + min + ":00.0"
            + " on every last " + day + UIUtil.dayOfMonthSufix(day)
            + " day in" + sb.toString());
        } else { // on day x
          msgs.setProperty("msg_schedule", hour + ":" + min + ":00.0"
            + " on every " + day + UIUtil.dayOfMonthSufix(day) + " day in"
            + sb.toString());
        }
        // The monthly expression puts the day in the day-of-month field, the months in the month
        // field and "?" in the day-of-week field. This is the reverse of the weekly layout.
        cronexp = "0" + " " + min + " " + hour + " " + day + " " + sb.toString() + " ?";

        Logger.log("cron exp for scheduler : " + cronexp, 1);
      }

      // Report parameters come from _xschurl. A name that repeats is merged with '|'. Example:
      // entries p=a and p=b give the single property p="a|b", in the order parsed.
      Properties reportProps = new Properties();
      String[][] prms = UIUtil.parseReportParameters(xschurl);

      for (int i = 0; i < prms.length; i++) {
        if (reportProps.getProperty(prms[i][0]) != null)
          reportProps
            .setProperty(prms[i][0], reportProps.getProperty(prms[i][0])
              + '|' + prms[i][1]);
        else
          reportProps.setProperty(prms[i][0], prms[i][1]);
      }

      // ready to call the dao
      DataHandler dh = DataHandlerFactory.getDataHandler();
      // Most fields come from values computed above. The schedule description holds the cron
      // expression, which is null for one-time runs. The delivery parameters are jobProps, and
      // owner and issuer are both the username. Schedule and bursting parameters are stored as
      // null.
      JobInfo jobinfo = new JobInfo();
      jobinfo.setJobGroup(jobgroup);
      jobinfo.setReportURL(reporturl);
      jobinfo.setUsername(username);
      jobinfo.setUserJobName(userJobName);
      jobinfo.setUserDescription(userJobDesc);
      jobinfo.setRunType(runType);
      jobinfo.setStartDate(startDate);
      jobinfo.setEndDate(endDate);
      jobinfo.setScheduleDescription(cronexp);
      jobinfo.setDeliveryDescription("");
      jobinfo.setXschurl(xschurl);
      jobinfo.setLocale(locale);
      jobinfo.setReportParameters(reportProps);
      jobinfo.setScheduleParameters(null);
      jobinfo.setDeliveryParameters(jobProps);
      jobinfo.setBursting(isBursting);
      jobinfo.setBurstingParameters(null);
      jobinfo.setShared(isShared);
      jobinfo.setOwner(username);
      jobinfo.setIssuer(username);

      // The insert must come before scheduling, because the job id read from jobinfo afterwards
      // becomes the scheduler's job name.
      dh.insertJob(jobinfo);

      Logger.log("Succeeded to insert the job info to the database : [ID]=["
          + jobinfo.getJobId() + "]", 1);
      // jobid is added after the insert, so it is part of the properties handed to the scheduling
      // service below.
      jobProps.setProperty("jobid", jobinfo.getJobId() + "");

      msgs.setProperty("msg_job_id", jobinfo.getJobId() + "");
      msgs.setProperty("msg_user_id", username);

    // schedule the job
    try {
      // One-time jobs pass only a start date. Repeating jobs also pass the end date and the cron
      // expression built above.
      if (runType == 'O') {
        // one-time
        sSchedulingService.schedule(jobinfo.getJobId() + "", jobgroup,
          XDOJob.class, jobProps, startDate);
      } else {
        // repeating or cron-based
        sSchedulingService.schedule(jobinfo.getJobId() + "", jobgroup,
          XDOJob.class, jobProps, startDate, endDate, cronexp);
      }
    } catch (SchedulingException e) {
      // The scheduler exception is logged with its stack trace. The user sees only the generic
      // localized scheduling error.
      Logger.log("Failed to schedule the job to the scheduler engine : "
        + "[ID]=[" + jobinfo.getJobId() + "] \n" + ExceptionUtil.getStackTrace(e),
        4);
      throw new ProcessingException(NLSUtils.getString(req,
        "ERROR_WHILE_SCHEDULING_JOB", "Error occurred while scheduling the job."));
    }
    Logger.log("Succeeded to schedule the job : [ID]=["
        + jobinfo.getJobId() + "]", 4);
    return msgs;
  }

  public static String getUsername(HttpServletRequest req) {
    // Precondition: the session must hold an XDOPrincipal under _xdo_principal. The name returned
    // is that principal's getName().
    return ((XDOPrincipal) req.getSession()
        .getAttribute("_xdo_principal")).getName();
  }

  /**
   * Maps each selected row index of the history table to the output id stored in the session as
   * "hoid" plus the index, and deletes that output. Indices with no stored id are skipped, and
   * each failure is recorded without stopping the loop. Returns a confirmation message when all
   * deletions succeed and at least one was made, an error message when any fails, and null when
   * nothing was deleted. Example: with rows 0 and 2 selected and only hoid0="15" stored, only
   * output 15 is deleted.
   */
  static MessageBoxBean deleteHistory(HttpServletRequest req)
    throws ProcessingException {
    // Deletes the outputs selected in the history table
    ServletRequestDataSet ds = new ServletRequestDataSet(req, "table_history");
    int num[] = MultipleSelectionBean.getSelectedIndices(ds);

    DataHandler dh = DataHandlerFactory.getDataHandler();

    int id = -1;
    Vector succeeded = new Vector();
    Vector failed = new Vector();
    MessageBoxBean message = null;
    for (int i = 0; i < num.length; i++) {
      if (req.getSession().getAttribute("hoid" + num[i]) == null)
        continue;
      // The session value must be a decimal string, because it is parsed as an int before
      // deletion.
      id =
        Integer.parseInt((String) req.getSession().getAttribute(
          "hoid" + num[i]));
      try {
        dh.deleteOutput(id);
        succeeded.addElement(id + "");
        Logger.log("Succeeded to delete the output : [ID]=[" + id + "]",
          4);
      } catch (ProcessingException e) {
        failed.addElement(id + "");
        Logger.log("Failed to delete the output : [ID]=[" + id + "]",
          4);
      }
    }
    // return success/failure message
    if (failed.size() == 0) {

      // With no selection, or no stored ids for the selection, both lists are empty and the method
      // returns null.
      if (succeeded.size() > 0) {
        message = new MessageBoxBean();
        message.setMessageType("confirmation");
        String str =
          NLSUtils.getString(req, "HISTORIES_DELETED_SUCCESS",
            "Histories have been successfully deleted. ");
        // When DEBUG_LEVEL is "debug" (any case), the message appends the id lists in Vector form,
        // for example "success=[15, 16]".
        if ("debug".equalsIgnoreCase(GlobalContext.getProperty("DEBUG_LEVEL"))) {
          message.setMessage(str + "success="
            + succeeded.toString());
        } else {
          message.setMessage(str);
        }
      }
    } else {
      message = new MessageBoxBean();
      message.setMessageType("error");
      String str =
        NLSUtils.getString(req, "HISTORIES_DELETED_FAILED",
          "Failed to delete histories.");
      // The debug variant of the error message shows both lists, so the user can tell which ids
      // were removed before a failure.
      if ("debug".equalsIgnoreCase(GlobalContext.getProperty("DEBUG_LEVEL"))) {
        message.setMessage(str + "success="
          + succeeded.toString() + ",failed="
          + failed.toString());
      } else {
        message.setMessage(str);
      }
    }
    return message;
  }

  /**
  Adds the delivery properties to the user profile
  @param pr properties which has values of delivery parameters.
    */
  static void addPropertiesToUserProfile(Properties pr) throws IOException {
    String key = null;
    XdoProfileService profile = XdoProfileServiceFactory.getInstance();
    // The profile is loaded first, so keys not in pr keep their stored values and only the keys
    // present are overwritten. Each value is URL-encoded as UTF-8, for example "a b" becomes
    // "a+b". saveProfile runs once, after every key has been set.
    profile.loadProfile();
    Enumeration enm = pr.keys();
    while (enm.hasMoreElements()) {
      key = (String) enm.nextElement();
      profile.setValue(key, URLEncoder.encode(pr
        .getProperty(key), "UTF-8"));
    }
    profile.saveProfile();
  }

  /**
  Adds the delivery properties to the cookies
  @param res servlet response to add cookie
  @param pr properties which has values of delivery parameters.
    */
  static void addPropertiesToCookies(HttpServletResponse res, Properties pr) {
    String key = null;
    Cookie cookie = null;
    Enumeration enm = pr.keys();
    while (enm.hasMoreElements()) {
      key = (String) enm.nextElement();

      // Each property becomes a cookie with the same name and a URL-encoded value. The
      // single-argument fallback applies only if the platform reports UTF-8 as unsupported, which
      // Java requires every runtime to support.
      try {
        cookie = new Cookie(key, URLEncoder.encode(pr.getProperty(key),
          "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        // ignore, the encoding value is valid
        cookie = new Cookie(key, URLEncoder.encode(pr.getProperty(key)));
      }
      // 30 * 24 * 60 * 60 is 2,592,000 seconds, so the browser keeps each cookie for 30 days.
      cookie.setMaxAge(30 * 24 * 60 * 60); // 30 days
      res.addCookie(cookie);
    }
  }

  /**
  Get delivery properties from cookies
  @param req servlet request.
  @return properties which has values of delivery parameters.
    */
  static Properties getPropertiesFromCookies(HttpServletRequest req) {
    // getCookies returns null when the request has no cookies, which gives an empty result. Every
    // cookie is decoded and returned, not only those written by addPropertiesToCookies. With
    // duplicate names, the last one wins.
    Cookie[] cookies = req.getCookies();
    Properties pr = new Properties();
    if (cookies == null)
      return pr;
    for (int i = 0; i < cookies.length; i++) {
      try {
        pr.setProperty(cookies[i].getName(), URLDecoder.decode(cookies[i]
          .getValue(), "UTF-8"));
      } catch (UnsupportedEncodingException e) {

        // ignore, the encoding value is valid
        pr.setProperty(cookies[i].getName(), URLDecoder.decode(cookies[i]
          .getValue()));
      }
    }
    return pr;
  }

  /**
  Delete all jobs associated with the given user.
    */
  public static void deleteAllJobs(String pUsername) {
    // Removes every scheduled job found for the user. Nothing happens, apart from a log line, when
    // the username is null or the scheduler is unavailable or unconfigured.
    if (pUsername != null) {
      if (getSchedulingService() != null && isSchedulerConfigured()) {
        // The filter's second argument is the username followed by "*". This matches the per-user
        // job group that scheduleJob assigns, for example "u1*" for user u1.
        List l = getSchedulingService().getStatuses(null, pUsername + "*");
        Status s = null;
        if (l != null) {
          Logger.log(
            "SchedulerServlet.deleteAllJobs(): Number of jobs scheduled by this user : "
              + l.size(), 1);
          // delete jobs
          for (Iterator it = l.iterator(); it.hasNext();) {
            s = (Status) it.next();
            try {
              Logger.log(
                "SchedulerServlet.deleteAllJobs(): Deleting job : "
                  + "[JOB_ID]=[" + s.getJobId() + "], [JOB_GROUP]=["
                  + s.getJobGroup() + "]", 1);
              // Each job is unscheduled by its own id and group. A failure is logged, and the loop
              // continues with the remaining statuses.
              getSchedulingService().unschedule(s.getJobId(),
                s.getJobGroup());
            } catch (SchedulingException e) {
              Logger.log("SchedulerServlet.deleteAllJobs(): Failed to delete "
                + "the job : [JOB_ID]=[" + s.getJobId() + "], [JOB_GROUP]=["
                + s.getJobGroup() + "]", 4);
              Logger.log(e);
            }
          }
        }
      } else {
        Logger.log("SchedulerServlet.deleteAllJobs(): Scheduler is not "
          + "available, exiting...", 1);
      }
    } else {
      Logger.log("SchedulerServlet.deleteAllJobs(): Username is null, "
        + "exiting...", 1);
    }
  }

  /**
  * This method checks if selected months are within start and end date range
  * @param months list contains selected months
  * @param startDate - Start date of monthly schedule
  * @param endDate - End date of monthly schedule
  * @return true - valid months selection, false -invalid months selection
  */
  private boolean validateScheduleMonths (Vector months, Date startDate, Date endDate)
  {
	// Selecting all twelve months always passes. Otherwise the method walks month by month from
	// the first day of the start month until it passes the end date, collecting month
	// abbreviations. It passes if any selected month is among them. Example: a range from
	// mid-March to early May collects MAR, APR and MAY, so selecting only JAN fails and selecting
	// APR passes.
	if(months.size() == 12) return true;
    Calendar startc = Calendar.getInstance();
    startc.setTime(startDate);
    Calendar endc = Calendar.getInstance();
    endc.setTime(endDate);

    // Moving to the first of the month makes the walk count the start month even when the end date
    // lands before that same day number in a later month.
    startc.set(Calendar.DAY_OF_MONTH, 1);
    Vector schMonths = new Vector ();
    while (true) {
      if(startc.getTime ().after (endc.getTime ()))
        break;
      int month = startc.get(Calendar.MONTH);
      if(month == Calendar.JANUARY)
      schMonths.add ("JAN");
      else if(month == Calendar.FEBRUARY)
      schMonths.add ("FEB");
      else if(month == Calendar.MARCH)
      schMonths.add ("MAR");
      else if(month == Calendar.APRIL)
      schMonths.add ("APR");
      else if(month == Calendar.MAY)
      schMonths.add ("MAY");
      else if(month == Calendar.JUNE)
      schMonths.add ("JUN");
      else if(month == Calendar.JULY)
      schMonths.add ("JUL");
      else if(month == Calendar.AUGUST)
      schMonths.add ("AUG");
      else if(month == Calendar.SEPTEMBER)
      schMonths.add ("SEP");
      else if(month == Calendar.OCTOBER)
      schMonths.add ("OCT");
      else if(month == Calendar.NOVEMBER)
      schMonths.add ("NOV");
      else if(month == Calendar.DECEMBER)
      schMonths.add ("DEC");
      if(startc.getTime ().after (endc.getTime ()))
        break;
      startc.add (Calendar.MONTH, 1);
    }
    // A range spanning twelve or more months contains every month, so any selection passes.
    if(schMonths.size() >= 12)
      return true;
    Enumeration e = months.elements ();
    while (e.hasMoreElements ()) {
      String schMonth = (String) e.nextElement ();
      Enumeration e1 = schMonths.elements ();
      while (e1.hasMoreElements ()) {
        String schedDates = (String) e1.nextElement ();
        if(schedDates.equals (schMonth))
          return true;
      }
    }
    return false;
  }

  /**
  * This method checks if selected week days are within start and end date range
  * @param days list contains selected weekdays
  * @param startDate - Start date of weekly schedule
  * @param endDate - End date of weekly schedule
  * @return true - valid weekdays, false - invalid weekdays
  */
  private boolean validateScheduleWeekDays (Vector days, Date startDate, Date endDate)
  {
	// Selecting all seven days always passes. A range whose end is more than seven days after its
	// start also passes, because it contains every weekday.
	if(days.size() == 7) return true;
    Calendar startc = Calendar.getInstance();
    startc.setTime(startDate);
    Calendar endc = Calendar.getInstance();
    endc.setTime(endDate);

	startc.add(Calendar.DAY_OF_MONTH,7);
	if(endc.getTime().after(startc.getTime()))
    	return true;
	// Restores the start after the seven-day probe, so the day-by-day walk below begins at the
	// real start date.
	startc.add(Calendar.DAY_OF_MONTH,-7);

    Vector schDays = new Vector(7);
    // Walks one day at a time from start to end, collecting day names. Example: a range from a
    // Monday 00:00 to the following Wednesday 23:59:59.999 collects MON, TUE and WED. Thursday
    // 00:00 is after the end, so FRI alone fails.
    while (true) {
         if(startc.getTime().after(endc.getTime()))
           break;
         int weekDay = startc.get(Calendar.DAY_OF_WEEK);
         if(weekDay == Calendar.SUNDAY) schDays.add("SUN");
         else if(weekDay == Calendar.MONDAY) schDays.add("MON");
         else if(weekDay == Calendar.TUESDAY) schDays.add("TUE");
         else if(weekDay == Calendar.WEDNESDAY) schDays.add("WED");
         else if(weekDay == Calendar.THURSDAY) schDays.add("THU");
         else if(weekDay == Calendar.FRIDAY) schDays.add("FRI");
         else if(weekDay == Calendar.SATURDAY) schDays.add("SAT");
         if(startc.getTime().after(endc.getTime()))
           	break;	
         startc.add(Calendar.DAY_OF_WEEK,1);
    }	

	// Passes as soon as any selected day appears in the walked range. Not every selected day needs
	// to fall inside it.
	Enumeration e = days.elements();
	while (e.hasMoreElements()) {
	     String weekDaySch = (String)e.nextElement();
		 Enumeration e1 = schDays.elements();
		 while(e1.hasMoreElements()) {
		      String schedDates = (String)e1.nextElement();
			  if(schedDates.equals(weekDaySch))
			  	return true;
		 }	
	}
    return false;
  }

  /**
  * This method takes date string as parameter and converts to Date
  * @param dateString Date string
  * @param hrs string containing hours
  * @param min string containing minutes
  * @param locale user locale
  * @param req HttpServletRequest Object
  * @return Date - Date Object
  */
  private Date getDateObject (String dateString, String hrs, String min, Locale locale, HttpServletRequest req) throws ProcessingException
  {
    // Parses the string with the locale's SHORT date format, which gives midnight of that day.
    // When both hrs and min are null, that midnight value is returned. Otherwise the hours and
    // minutes are added, so "14" and "30" give 14:30 of the parsed day. If only one of the two is
    // null, or the date does not parse, the generic localized scheduling error is thrown.
    try {
      Date date = null;
      DateFormat df =
        DateFormat.getDateInstance(
                                   DateFormat.SHORT,
                                   locale);

      date = df.parse (dateString);
      if (hrs == null && min == null)
        return date;
      Calendar calendar = Calendar.getInstance();
      calendar.setTime (date);
      calendar.add (Calendar.HOUR, Integer.parseInt (hrs));
      calendar.add (Calendar.MINUTE, Integer.parseInt (min));

      return calendar.getTime();
    } catch (Exception e) {
      throw new ProcessingException(NLSUtils.getString (req,  "ERROR_WHILE_SCHEDULING_JOB",
          "Error occurred while scheduling the job.") );
    }
  }
}
