package oracle.apps.xdo.servlet.ui.scheduler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.fnd.i18n.common.text.DateFormatter;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.scheduler.ExceptionUtil;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.UIUtils;

/**
 * Helpers shared by the scheduler pages and the job: the report parameters of a schedule URL, date
 * formatting in the user's locale and time zone, the schedule text of the job table and the error
 * pages.
 */
public class UIUtil
{
  private UIUtil()
  {
  }

  /**
   * The report parameters of a report request query ("?_xdo=%2Fa%2Fr.xdo&_xf=pdf&P=1&"): its
   * decoded {name, value} pairs in order, a name given several times giving several pairs, less
   * the request's own "_x" keys (report, template, format...), which are no report parameters.
   */
  public static String[][] parseReportParameters(String url)
  {
    Vector pairs = new Vector();
    if (url != null)
    {
      String query = url.indexOf('?') >= 0 ? url.substring(url.indexOf('?') + 1) : url;
      String[] parts = query.split("&");
      for (int i = 0; i < parts.length; i++)
      {
        int eq = parts[i].indexOf('=');
        if (eq <= 0 || parts[i].startsWith("_x"))
          continue;
        try
        {
          pairs.addElement(new String[] { URLDecoder.decode(parts[i].substring(0, eq), "UTF-8"),
                                          URLDecoder.decode(parts[i].substring(eq + 1), "UTF-8") });
        }
        catch (UnsupportedEncodingException e)
        {
          // UTF-8 is always supported
        }
      }
    }
    return (String[][]) pairs.toArray(new String[pairs.size()][]);
  }

  /** Logs the exception and answers with the error page, its stack trace as the detail. */
  public static void handleUnexpectedException(Exception e, HttpServletRequest req,
                                               HttpServletResponse res, ServletConfig config)
  {
    Logger.log(e);
    try
    {
      if (!res.isCommitted())
        res.reset();
      UIUtils.writeException(req, res, ExceptionUtil.getStackTrace(e), config);
    }
    catch (Exception ex)
    {
      Logger.log(ex, Logger.EXCEPTION);
    }
  }

  /** Formatter in the request's UI locale and the user's report time zone (session "_xtz"). */
  public static DateFormatter getDateFormatter(HttpServletRequest req)
  {
    String tz = (String) req.getSession().getAttribute("_xtz");
    return new DateFormatter(NLSUtils.getCurrentLocale(req),
                             tz == null ? null : TimeZone.getTimeZone(tz));
  }

  /** Formatter in the given locale and the server's time zone (used by the job). */
  public static DateFormatter getDateFormatter(Locale locale)
  {
    return new DateFormatter(locale, null);
  }

  /**
   * Text of a job's schedule for the job table: the run date of a one-time job (no cron
   * expression), else the time and days of its cron expression ("0 MM HH ? * MON,TUE" weekly,
   * "0 MM HH D MONTHS ?" monthly, as SchedulerServlet writes them) and its active dates.
   */
  public static String getSchedulingInfo(HttpServletRequest req, Date start, Date end,
                                         String scheduleDescription)
  {
    DateFormatter df = getDateFormatter(req);
    if (scheduleDescription == null || scheduleDescription.trim().length() == 0)
      return NLSUtils.getString(req, "SCHEDULE_INFO_ONCE", "Run once at {0}",
                                new String[] { start == null ? "" : df.format(start, 20) });

    String[] f = scheduleDescription.trim().split("\\s+");
    if (f.length < 6)
      return scheduleDescription;
    String time = (f[2].length() == 1 ? "0" + f[2] : f[2]) + ":" + (f[1].length() == 1 ? "0" + f[1] : f[1]);
    String text;
    if ("?".equals(f[3]))
    {
      text = NLSUtils.getString(req, "SCHEDULE_INFO_WEEKLY", "{0} on every {1}",
                                new String[] { time, f[5] });
    }
    else if (f[3].endsWith("L"))
    {
      String day = f[3].substring(0, f[3].length() - 1);
      text = NLSUtils.getString(req, "SCHEDULE_INFO_MONTHLY_LAST", "{0} on every last {1} day in {2}",
                                new String[] { time, day.length() == 0 ? "" : day + dayOfMonthSufix(day), f[4] });
    }
    else
    {
      text = NLSUtils.getString(req, "SCHEDULE_INFO_MONTHLY", "{0} on every {1} day in {2}",
                                new String[] { time, f[3] + dayOfMonthSufix(f[3]), f[4] });
    }
    if (start != null && end != null)
      text = text + " (" + df.format(start, 20) + " - " + df.format(end, 20) + ")";
    return text;
  }

  /**
   * Answers with the error page saying that the scheduler database is not configured;
   * withHeader tells whether the page shows the global header.
   */
  public static void showSchedulerConfigError(HttpServletRequest req, HttpServletResponse res,
                                              boolean withHeader)
  {
    req.setAttribute("errormsg", NLSUtils.getString(req, "ERROR_SCHEDULER_NOT_CONFIGURED",
        "The scheduler is not configured. An administrator must set up the scheduler database first (Admin > Scheduler Configuration)."));
    req.setAttribute("errorheader", String.valueOf(withHeader));
    try
    {
      RequestDispatcher dispatcher = req.getRequestDispatcher("/error.jsp");
      dispatcher.forward(req, res);
    }
    catch (Exception e)
    {
      Logger.log(e, Logger.EXCEPTION);
    }
  }

  /** English ordinal suffix of a day of month ("1" gives "st", "22" "nd", "13" "th"); a trailing "L" is ignored. */
  public static String dayOfMonthSufix(String day)
  {
    String d = day == null ? "" : day.trim();
    if (d.endsWith("L"))
      d = d.substring(0, d.length() - 1);
    int n;
    try
    {
      n = Integer.parseInt(d);
    }
    catch (NumberFormatException e)
    {
      return "";
    }
    if (n % 100 >= 11 && n % 100 <= 13)
      return "th";
    switch (n % 10)
    {
      case 1: return "st";
      case 2: return "nd";
      case 3: return "rd";
      default: return "th";
    }
  }
}
