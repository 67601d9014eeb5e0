/*
 * Answers one call, "getReportData": it checks the method name and argument count, looks up the
 * user from the name and password, and builds an XML data request that carries the locale and the
 * report parameters. It then renders the report's data with that user set globally for the length
 * of the call and returns the result as a string.
 */
package oracle.apps.xdo.service.report;

import java.io.ByteArrayOutputStream;

import oracle.apps.xdo.service.server.Callable;
import oracle.apps.xdo.servlet.APIRequest;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.security.XDOPrincipal;

/**
 * The callable a generated workbook calls back through the service gateway. One method,
 * "getReportData": parameters report path, user name, password, locale, then one "name=value" per
 * report parameter; returns the report's data XML.
 */
public class ReportService extends ServiceBase implements Callable
{
  public static final String GET_REPORT_DATA = "getReportData";

  public ReportService() throws Exception
  {
  }

  public Object call(String method, String[] args, String contextID) throws Exception
  {
    if (!GET_REPORT_DATA.equals(method) || args == null || args.length < 3)
      throw new IllegalArgumentException("ReportService: unknown call " + method);
    XDOPrincipal user = getXDOPrincipal(args[1], args[2], true);
    if (user == null)
      throw new SecurityException("ReportService: the user name or password is wrong");
    APIRequest req = createRequest(args[0], "xml", null);
    if (args.length > 3 && args[3] != null && args[3].length() > 0)
      req.setAttribute("_xl", args[3]);
    for (int i = 4; i < args.length; i++)
    {
      // The name must not be empty: "a=b=c" gives name a and value b=c, while "=x", a null entry
      // or a string with no '=' is skipped.
      int eq = args[i] == null ? -1 : args[i].indexOf('=');
      if (eq > 0)
        req.setParameter(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
    // The user is cleared in the finally block, so it is unset even when rendering throws.
    GlobalUser.set(user);
    try
    {
      Report report = ReportRepository.getReport(args[0]);
      ByteArrayOutputStream out = new ByteArrayOutputStream(BUFFER_SIZE);
      report.renderReportXML(out, req);
      return out.toString("UTF-8");
    }
    finally
    {
      GlobalUser.set(null);
    }
  }
}
