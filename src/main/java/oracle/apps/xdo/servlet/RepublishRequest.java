/*
 * Builds a report request from a republish output id. The id from "_xrepub" is looked up through
 * the data handler to find its output record, then that output's job record, whose report URL
 * becomes the report path and whose saved parameters are copied into this request.
 * setReportAbsPath does nothing here, so the path comes only from the job record.
 */
package oracle.apps.xdo.servlet;

import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.scheduler.DataHandler;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFactory;
import oracle.apps.xdo.servlet.scheduler.DataList;
import oracle.apps.xdo.servlet.scheduler.JobInfo;
import oracle.apps.xdo.servlet.scheduler.OutputInfo;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;

/**
 * A request for report data that processes a repub query
 */
public class RepublishRequest extends HttpReportRequest {
  public RepublishRequest(HttpServletRequest req) {
    super(req);

    String repubId = req.getParameter("_xrepub");

    try {
      // A missing or non-numeric id makes parseInt throw; it is logged and both createRequest and
      // setParameter are skipped.
      int outputId = Integer.parseInt(repubId);
      createRequest(outputId);
      setParameter("_xrepub", repubId);
    } catch (NumberFormatException nfe) {
      Logger.log(nfe, 4);
    }
  }

  @Override
  protected void setReportAbsPath(HttpServletRequest req) {
    // This will be ignored and set by the createRequest method
  }

  private void createRequest(int outputId) {
    try {
      DataHandler dh = DataHandlerFactory.getDataHandler();
      // Only the first output returned is used; a ProcessingException from either lookup is logged
      // and the request gets no path or saved parameters.
      DataList l =
        dh.getOutput(new int[] { outputId }, -1, null, null, null, 1, 1, null,
                     true, false, true);

      if ((l != null) && (l.size() > 0)) {

        OutputInfo oinfo = (OutputInfo) l.get(0);
        l = dh.getJobs(new int[] { oinfo.getJobId() }, null, null, 1, 1, null,
                       true, false, true);

        if ((l != null) && (l.size() > 0)) {
          JobInfo jobInfo = (JobInfo) l.get(0);

          m_reportAbsPath = jobInfo.getReportURL();

          Properties parameters = jobInfo.getReportParameters();

          if ((parameters != null) && (parameters.size() > 0)) {
            Enumeration e = parameters.propertyNames();

            while (e.hasMoreElements()) {
              String parameterName = (String) e.nextElement();

              // Each saved job parameter is copied into the request and logged.
              setParameter(parameterName,
                           parameters.getProperty(parameterName));

              Logger.log("Republish parameter: " + parameterName + "="
                         + parameters.getProperty(parameterName),
                         1);
            }
          }
        }
      }
    } catch (ProcessingException e) {
      Logger.log(e, 4);
    }
  }
}
