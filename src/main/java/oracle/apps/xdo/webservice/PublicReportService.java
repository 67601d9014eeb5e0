package oracle.apps.xdo.webservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.xml.XMLFlattener;
import oracle.apps.xdo.server.DeliveryProperties;
import oracle.apps.xdo.server.Item;
import oracle.apps.xdo.server.LayoutManager;
import oracle.apps.xdo.server.ParameterDefinition;
import oracle.apps.xdo.server.Report;
import oracle.apps.xdo.server.ReportException;
import oracle.apps.xdo.server.Repository;
import oracle.apps.xdo.server.RepositoryFactory;
import oracle.apps.xdo.server.Scheduler;
import oracle.apps.xdo.server.SchedulerJobInfo;
import oracle.apps.xdo.server.ServerException;
import oracle.apps.xdo.server.ServerSession;
import oracle.apps.xdo.server.impl.EmailDeliveryProperties;
import oracle.apps.xdo.server.impl.FAXDeliveryProperties;
import oracle.apps.xdo.server.impl.FTPDeliveryProperties;
import oracle.apps.xdo.server.impl.LocalDeliveryProperties;
import oracle.apps.xdo.server.impl.PrinterDeliveryProperties;
import oracle.apps.xdo.server.impl.SchedulerImpl;
import oracle.apps.xdo.server.impl.WebDAVDeliveryProperties;
import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.LayoutTemplate;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.TemporaryStorage;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.webservice.exception.AccessDeniedException;
import oracle.apps.xdo.webservice.exception.InvalidParametersException;
import oracle.apps.xdo.webservice.exception.OperationFailedException;

/**
 * The PublicReportService
 * Notes:
 *
 * 1) <b>BIPSessionToken</b>:<br/>
 *      Every service comes in two running modes: one that logs in with the
 *      B.I.P. username/password on every call, and an "InSession" one that
 *      takes a Session Token instead.<br/>
 *      The Session Token BIPSessionToken can be retrieved by
 *      calling <b>login</b> and released by calling <b>logout</b>.<br/>
 *
 * 2) Common parameter name List:<br/>
 *      i.  userID/username: BIP user name<br/>
 *      ii. password: BIP user name's password<br/>
 *      iii.BIPSessionToken: the session token returned by login<br/>
 *      iv. reportAbsolutePath/absolutePath: is the name of report with its
 *          absolute directory path identifying in BIP server<br/>
 *      v.  ReportRequest: correspond to the request data for a web service
 *          call to run report on B.I.P.<br/>
 *      vi. ReportResponse: correspond to a web service call to run report on
 *          B.I.P.<br/>
 *      vii.DeliveryRequest: delivery data for scheduleReport web service
 *          call<br/>
 *      viii.ScheduleRequest: schedule data for scheduleReport web service
 *          call<br/>
 *      ix. JobID: ID that uniquely identifies the BIP scheduled report in system<br/>
 *      x.  viewByFilter: the job's type<br/>
 *          1. Public Schedule/Public History<br/>
 *          2. any other value: the user's own schedules/history<br/>
 *          3. ALL<br/>
 *
 * 3) Scheduled Report Status<br/>
 *       1. Scheduled<br/>
 *       2. Running<br/>
 *       3. Completed<br/>
 *       4. Suspended<br/>
 *       5. Error<br/>
 *       6. Unknown<br/>
 */

public class PublicReportService
{

    /**
     * job status: Completed
     */
    private String STATUS_COMPLETE = "Completed";

    /**
     * job status: Error
     */
    private String STATUS_ERROR = "Error";

    /**
     * job status: Running
     */
    private String STATUS_RUNNING = "Running";

    /**
     * job status: Scheduled
     */
    private String STATUS_SCHEDULED = "Scheduled";

    /**
     * job status: Suspended
     */
    private String STATUS_SUSPENDED = "Suspended";

    /**
     * job status: Unknown
     */
    private String STATUS_UNKNOWN = "Unknown";


    /**
     * Log in and retrieve a ServerSession object
     *
     * @param userID
     * @param password
     * @exception AccessDeniedException - exception containing the error message if any
     * @return ServerSession on BI Publisher
     */
    private ServerSession initSession(String userID, String password)
      throws AccessDeniedException
    {
        final String METHOD_NAME = "PublicReportService::initSession";
        Logger.log(METHOD_NAME + " BEGIN", 1);
        Long startTm = System.currentTimeMillis();

        ServerSession sess = null;

        RepositoryFactory factory = RepositoryFactory.getInstance();
        Repository  repository = factory.getRepository();
        try {
            if (repository != null) {
                sess = repository.login(userID, password);
            }
        } catch (SecurityException se) {
            throw new AccessDeniedException(se);
        }

        Long endTm = System.currentTimeMillis();
        Long elapseTm = endTm - startTm;
        Logger.log(METHOD_NAME + " END --- Elapse Time = " + elapseTm.intValue(),
                   1);
        return sess;
    }

    /**
     *
     * @return SECURITY_MODEL value, "XDO" if not set
     */
    public String getSecurityModel()
    {
        String m_securityModel = GlobalContext.getProperty("SECURITY_MODEL");
        if( m_securityModel == null || m_securityModel.equals("") )
        {
            m_securityModel = "XDO";
        }
        return m_securityModel;

    }

    /**
     * Get BIP HTTP session timeout interval.
     * @return the HTTP session interval of the configured security handler
     */
    public int getBIPHTTPSessionInterval()
    {
        final String METHOD_NAME =
                "PublicReportService::getBIPHTTPSessionInterval";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);

        SecurityHandler handler =
            SecurityHandler.getHandler();

        return handler.getHTTPSessionInterval();
    }
    /**
     * Logs in a user and generate a BIPSessionToken for the "InSession" service calls
     *
     * @param userID
     * @param password
     * @return BIPSessionToken---BIP session identifier that user can use instead of user login detail
     * @exception AccessDeniedException: exception containing the error message if any
     */
    public String login(String userID, String password)
      throws AccessDeniedException
    {
        String bipToken = null;
        final String METHOD_NAME = "PublicReportService::login";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);
        Long startTm = System.currentTimeMillis();


        ServerSession sess = null;

        RepositoryFactory factory = RepositoryFactory.getInstance();
        Repository  repository = factory.getRepository();
        try {
            if (repository != null) {
                sess = repository.loginWithSessionToken(userID, password);
            }
            bipToken = sess.getSessionToken();
        } catch (SecurityException se) {
            throw new AccessDeniedException(se);
        }
        if (bipToken == null || bipToken.equals("")) {
            throw new AccessDeniedException(METHOD_NAME + " failed for user [" +
                                            userID + "]");
        } else {
            Long endTm = System.currentTimeMillis();
            Long elapseTm = endTm - startTm;
            Logger.log(METHOD_NAME + " for user [" + userID +
                       "] END --- Elapse Time = " + elapseTm.intValue(),
                       1);
            return bipToken;
        }
    }

    /**
     * Validate bipSessionToken and return the session it belongs to.
     *
     * @param bipSessionToken
     * @return ServerSession for the given session token
     * @exception AccessDeniedException: exception containing the error message if any
     */
    private ServerSession validateSession(String bipSessionToken)
      throws AccessDeniedException
    {
        final String METHOD_NAME = "PublicReportService::validateSession";
        Logger.log(METHOD_NAME + " BEGIN", 1);
        Long startTm = System.currentTimeMillis();
        if (bipSessionToken == null || bipSessionToken.equals("")) {
            throw new AccessDeniedException(METHOD_NAME +
                                          " Failure: due to empty BIPSessionToken");
        }

        ServerSession sess = null;

        RepositoryFactory factory = RepositoryFactory.getInstance();
        Repository repository = factory.getRepository();
        try {
            if (repository != null) {
                sess = repository.getSession(bipSessionToken);
            }
        } catch (SecurityException se) {
            throw new AccessDeniedException(METHOD_NAME +
                                          " Failure: due to invalid BIPSessionToken [" +
                                          bipSessionToken + "]");
        }
        Long endTm = System.currentTimeMillis();
        Long elapseTm = endTm - startTm;
        Logger.log(METHOD_NAME + " END --- Elapse Time = " + elapseTm.intValue(),
                   1);
        return sess;
    }

    /**
     * Logout user via BIPSessionToken
     *
     * @param bipSessionToken
     * @exception AccessDeniedException: exception containing the error message if any
     */
    public boolean logout(String bipSessionToken)
            throws AccessDeniedException, InvalidParametersException
    {
        final String METHOD_NAME = "PublicReportService::logout";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);
        if (bipSessionToken == null || bipSessionToken.equals("")) {
            throw new InvalidParametersException(METHOD_NAME + " failed: due to EMPTY BIPSessionToken");
        }
        ServerSession sess = validateSession(bipSessionToken);
        sess.logout();
        return true;
    }

    /**
     * Service call to run report with given user/password
     *
     * @param reportRequest
     * @param userID
     * @param password
     * @return ReportResponse - BIPReportResponse to hold report data back
     * @exception OperationFailedException - exception containing the error message if any
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception InvalidParametersException - exception containing the error message if any
     */
    public ReportResponse runReport(ReportRequest reportRequest,
                                         String userID, String password) throws
            OperationFailedException, AccessDeniedException,
            InvalidParametersException
    {
        final String METHOD_NAME = "PublicReportService::runReport";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);
        ServerSession sess = initSession(userID, password);
        return generateReport(sess, reportRequest);
    }

    /**
     * Service call for the report admin to run report with given sessionToken.
     *
     * @param reportRequest
     * @param bipSessionToken
     * @return BIPReportResponse - a wrapper object that encapsulate report output
     * @exception OperationFailedException - exception containing the error message if any
     * @exception AccessDeniedException - exception containing the error message if any
     */
    public ReportResponse runReportInSession(ReportRequest reportRequest,
      String bipSessionToken) throws
      OperationFailedException, AccessDeniedException,
      InvalidParametersException
    {
      final String METHOD_NAME = "PublicReportService::runReportInSession";
      Logger.log(METHOD_NAME + " Service BEGIN", 1);
      ServerSession sess = validateSession(bipSessionToken);
      return generateReport(sess, reportRequest);
    }

    /**
     * Implementation to run report in given session
     *
     * @param sess
     * @param bipReportRequest
     * @return BIPReportResponse a wrapper object that encapsulate report output
     * @exception OperationFailedException - unexpected reporting exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private ReportResponse  generateReport(ServerSession sess,
                                             ReportRequest bipReportRequest) throws
            OperationFailedException,
      InvalidParametersException {
        final String METHOD_NAME = "PublicReportService::generateReport";
        Logger.log(METHOD_NAME + " BEGIN", 1);
        Long startTm = System.currentTimeMillis();
        if (bipReportRequest == null) {
            throw new InvalidParametersException(METHOD_NAME +
                                               " failed: due to EMPTY ReportRequest");
        }
        String reportAbsPath = bipReportRequest.getReportAbsolutePath();
        if ((reportAbsPath == null) || reportAbsPath.equals("")) {
            Logger.log(METHOD_NAME + " failed: due to EMPTY reportAbsolutePath", 5);
            throw new InvalidParametersException(METHOD_NAME +
                                               " failed: due to EMPTY Report Absolute Path");
        }
        Logger.log("ReportAbsPath = " + reportAbsPath, 1);
        oracle.apps.xdo.server.ReportRequest reportRequest = null;
        reportRequest = transformReportRequest(sess, bipReportRequest);

        byte[] rDatabytes = bipReportRequest.getReportData();
        String rDataStr = bipReportRequest.getReportDataFileName();

        ReportResponse reportResp = new ReportResponse();
        Report report = null;
        try {

            /* call report
             */
            report = sess.getReport(reportAbsPath);
            String format = report.getDefaultOutputFormat();
            Logger.log("Default Report OutputFormat = " + format,
                       1);
            // check the output format property in the My Report Request
            if( bipReportRequest.getAttributeFormat() != null
              && !(bipReportRequest.getAttributeFormat().equals(""))) {
              format = bipReportRequest.getAttributeFormat();
            }
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            if (rDatabytes != null && rDatabytes.length != 0) {
                ByteArrayInputStream stream =
                    new ByteArrayInputStream(rDatabytes);
                report.run(reportRequest, stream, os);
            } else if (rDataStr!=null && !(rDataStr.equals(""))) {
                InputStream is = TemporaryStorage.getInputStream(rDataStr);
                if (is != null) {
                    report.run(reportRequest, is, os);
                } else {
                  Logger.log(METHOD_NAME +
                    " failed: due to unable to read ReportDataFile [" +
                    rDataStr + "]", 5);
                  throw new OperationFailedException(
                    METHOD_NAME +
                    " failed: due to unable to read ReportDataFile [" +
                    rDataStr + "]");
                }
            } else {
                report.run(reportRequest, os);
            }

            // check MIME type for standard ones
            if (format == null || "html".equals(format)) {
                reportResp.setReportContentType("text/html;charset=UTF-8");
            } else if ("text".equals(format) || "csv".equals(format)) {
                reportResp.setReportContentType("text/plain;charset=UTF-8");
            } else if ("pdf".equals(format)) {
                reportResp.setReportContentType("application/pdf");
            } else if ("ppt".equals(format)) {
                reportResp.setReportContentType("application/vnd.ms-powerpoint");
            } else if ("excel".equals(format) || "excel2000".equals(format)) {
                reportResp.setReportContentType("application/vnd.ms-excel");
            } else if ("rtf".equals(format)) {
                reportResp.setReportContentType("application/msword");
            } else if ("Flash".equalsIgnoreCase(format)) {
                reportResp.setReportContentType("application/x-shockwave-flash");
            } else if ("xml".equals(format)) {
                reportResp.setReportContentType("text/xml");
            } else if ("mhtml".equals(format)) {
                reportResp.setReportContentType("message/rfc822");
            } else{
                Logger.log(METHOD_NAME +
                           " failed: due to File type not supported: " +
                           format, 5);
                throw new OperationFailedException(METHOD_NAME +
                                                   " failed: due to File type not supported: " +
                                                   format);
            }

            if (os != null) {
                byte[] binaryBytes = os.toByteArray();

                // if requested flatten XML, flatten it.
                if( "xml".equals(format) && bipReportRequest.isFlattenXML() ) {
                    XMLFlattener flatter = new XMLFlattener(new ByteArrayInputStream(binaryBytes));
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    flatter.outputFlatXML(bos);
                    reportResp.setReportBytes(bos.toByteArray());
                    bos.close();
                } else {
                    // if DataChunk is not -1, stream report back in
                    // fixed size block
                    if( bipReportRequest.getSizeOfDataChunkDownload() != -1 &&
                        binaryBytes.length > bipReportRequest.getSizeOfDataChunkDownload()) {

                    String fileName = null;
                    File file = null;
                    try {
                        file = TemporaryStorage.getFile();
                        fileName = file.getName();
                        reportResp.setReportFileID(fileName);
                      Logger.log(METHOD_NAME + " streaming XML Report Data download",
                                 1);
                    } catch (IOException ioe) {
                        Logger.log(METHOD_NAME +" Failed: "+ioe, 5);
                        throw new OperationFailedException(ioe);
                    }
                    FileOutputStream fout = null;
                    fout = new FileOutputStream(file);
                    if (fout != null) {
                        fout.write(binaryBytes);
                        fout.flush();
                        fout.close();
                    }

                    ByteArrayInputStream stream =
                        new ByteArrayInputStream(binaryBytes);
                    int c;
                    ByteArrayOutputStream baout = new ByteArrayOutputStream();
                    int count = 0;
                    try {
                        while (((c =
                                 stream.read())!= -1) &&
                               count < bipReportRequest.getSizeOfDataChunkDownload()) {
                            baout.write(c);
                            count++;
                        }
                    } finally {
                        if (stream != null)
                            stream.close();
                        if (baout != null)
                            baout.close();
                    }

                    reportResp.setReportBytes(baout.toByteArray());
                    } else {
                // !! binary data back onward
                    reportResp.setReportBytes(binaryBytes);
                    }
                }
            }
        } catch (ReportException re) {
            Logger.log(METHOD_NAME + " failed: due to ", re);
            throw new OperationFailedException(METHOD_NAME +" failed: due to "+ re);
        } catch (ServerException se) {
            Logger.log(METHOD_NAME + " failed: due to ", se);
            throw new OperationFailedException(METHOD_NAME +" failed: due to "+ se);
        } catch (IOException ioe) {
            Logger.log(METHOD_NAME + " failed: due to ", ioe);
            throw new OperationFailedException(METHOD_NAME +" failed: due to "+ ioe);
        } finally {
            if (rDataStr != null && !rDataStr.equals("")) {
                TemporaryStorage.close(rDataStr);
            }
        }

        Long endTm = System.currentTimeMillis();
        Long elapseTm = endTm - startTm;
        Logger.log(METHOD_NAME +" FINISH and Return BIPReportResponse --- Time Elapse = " +
                 elapseTm, 1);
        return reportResp;
    }

    /**
     * Initial server report dependent service call report request interface
     * from user defined report request object
     * for run report service call
     *
     * @param sess
     * @param bipReportRequest
     * @return ReportRequest encapsulate report request user defined object
     * @exception OperationFailedException
     */
    private oracle.apps.xdo.server.ReportRequest transformReportRequest(ServerSession sess,
                                                 ReportRequest bipReportRequest) throws
            OperationFailedException
    {
        String reportAbsPath = bipReportRequest.getReportAbsolutePath();
        oracle.apps.xdo.server.ReportRequest reportRequest =
            sess.createReportRequest(reportAbsPath);
        if (reportRequest == null) {
            Logger.log("PublicReportService::transformReportRequest Failure: Due to unable to create ReportRequest for [" +
                       reportAbsPath + "]", 5);
            throw new
                    OperationFailedException("PublicReportService::transformReportRequest Failure: Due to unable to create ReportRequest for [" +
                                             reportAbsPath + "]");
        }

        /* set attribute to report request
         */
        if (bipReportRequest.getAttributeFormat() != null &&
            !(bipReportRequest.getAttributeFormat().equals(""))) {
            reportRequest.setAttribute("_xf",
                                       bipReportRequest.getAttributeFormat());
        }

        if (bipReportRequest.getAttributeLocale() != null &&
            !(bipReportRequest.getAttributeLocale().equals(""))) {
            reportRequest.setAttribute("_xl",
                                       bipReportRequest.getAttributeLocale());
        }

        if (bipReportRequest.getAttributeTemplate() != null &&
            !(bipReportRequest.getAttributeTemplate().equals(""))) {
            reportRequest.setAttribute("_xt",
                                       bipReportRequest.getAttributeTemplate());
        }

        /* add the parameter name/value to report request
         */
        ParamNameValue[] paramNmVals =
            bipReportRequest.getParameterNameValues();
        int len = 0;
        if (paramNmVals != null) {
            len = paramNmVals.length;
            String key = null;
            ParamNameValue paramNmVal = null;

            for (int i = 0; i < len; i++) {
                paramNmVal = paramNmVals[i];
                key = paramNmVal.getName();
                Logger.log("Set ReportRequest's parameters key[" + i + "], " +
                           key, 1);
                Logger.log("Set ReportRequest's parameters value[" + i + "], " +
                           paramNmVal.getValues(), 1);
                reportRequest.setParameters(key, paramNmVal.getValues());
            }
        }
        return reportRequest;
    }

    /**
     * Service call for the report admin to get report definition.
     *
     * @param reportAbsolutePath
     * @param userID
     * @param password
     * @return BIPReportDefinition - a wrapper object that encapsulate report
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected reporting exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public ReportDefinition getReportDefinition(String reportAbsolutePath,
      String userID, String password) throws
      AccessDeniedException,   OperationFailedException, InvalidParametersException
    {
        final String METHOD_NAME = "PublicReportService::getReportDefinition";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);
        ServerSession sess = initSession(userID, password);
        return generateReportDefinition(sess, reportAbsolutePath);
    }

    /**
     * Service call for the report admin to get report definition with given sessionToken.
     *
     * @param reportAbsolutePath
     * @param bipSessionToken
     * @return BIPReportDefinition - a wrapper object that encapsulate report
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected reporting exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public ReportDefinition getReportDefinitionInSession(String reportAbsolutePath,
      String bipSessionToken) throws
      AccessDeniedException,   OperationFailedException, InvalidParametersException
    {
      final String METHOD_NAME = "PublicReportService::getReportDefinitionInSession";
      Logger.log(METHOD_NAME + " Service BEGIN", 1);
      ServerSession sess = validateSession(bipSessionToken);
      return generateReportDefinition(sess, reportAbsolutePath);
    }


    /**
     * Implementation to get report definition in given session
     *
     * @param sess
     * @param reportAbsPath
     * @return BIPReportDefinition a wrapper object that encapsulate report
     * @exception OperationFailedException - unexpected reporting exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private ReportDefinition  generateReportDefinition(ServerSession sess,
      String reportAbsPath) throws OperationFailedException, InvalidParametersException {
      if (reportAbsPath == null || reportAbsPath.equals("")) {
        Logger.log("PublicReportService::generateReportDefinition Failure: Due to Empty ReportAbsolutePath",
                   1);
        throw new InvalidParametersException(
          "PublicReportService::generateReportDefinition Failure: Due to Empty ReportAbsolutePath");
      } else {
        Report report = null;
        try {
          report = sess.getReport(reportAbsPath);
        } catch (ReportException re) {
          Logger.log("PublicReportService::generateReportDefinition Failure",
                     re);
          throw new OperationFailedException(
            "PublicReportService::generateReportDefinition Failure: Due to " +
            re);
        }
        ReportDefinition reportDefn = new ReportDefinition();
        reportDefn.setParameterNames((report.getParameterNames() != null &&
                                      report.getParameterNames().length > 0) ?
                                     report.getParameterNames() : null);
        reportDefn.setDefaultOutputFormat(report.getDefaultOutputFormat());
        reportDefn.setDefaultTemplateId(report.getDefaultTemplateId());
        reportDefn.setTemplateIds((report.getTemplateIds() != null &&
                                   report.getTemplateIds().length > 0) ?
                                  report.getTemplateIds() : null);

        oracle.apps.xdo.servlet.Report servletReport = null;
        try {
          servletReport = ReportRepository.getReport(reportAbsPath);
        } catch (CreateException ce) {
          Logger.log("PublicReportService::generateReportDefinition Failure",
                     ce);
          throw new OperationFailedException(
            "PublicReportService::generateReportDefinition Failure: Due to " +
            ce);
        }
        ReportContext ctx = servletReport.getReportContext();
        // extract the name without .xdo
        reportDefn.setReportName(getReportName(reportAbsPath));
        reportDefn.setReportDescription(ctx.getDescription());
        reportDefn.setReportDefnTitle(ctx.getTitle());
        reportDefn.setReportType(ctx.getType());
        TemplateFormatsLabelValues tempLabelVals = null;
        LayoutTemplate layout = null;
        TemplateFormatLabelValue[] vals;
        TemplateFormatsLabelValues[] listOfTempLabelVals = null;
        String[][] formats;
        if (report.getTemplateIds() != null &&
            report.getTemplateIds().length > 0) {
          listOfTempLabelVals =
              new TemplateFormatsLabelValues[report.getTemplateIds().length];
          for (int i = 0; i < report.getTemplateIds().length; i++ ) {
            layout = ctx.getTemplate(report.getTemplateIds()[i]);
            formats = layout.getFormats();
            //-- if layout has no own output formats, use the report's output formats
            if( formats == null ) {
              formats = ctx.getOutputFormats();
            }
            tempLabelVals = null;
            if( formats != null ) {
              tempLabelVals =  new TemplateFormatsLabelValues();
              vals = new TemplateFormatLabelValue[formats.length];
              for( int j = 0; j < formats.length; j++ ) {
                vals[j] =
                  new TemplateFormatLabelValue(formats[j][0], formats[j][1]);
              }
              tempLabelVals.setListOfTemplateFormatLabelValue(vals);
              tempLabelVals.setTemplateID(report.getTemplateIds()[i]);
              tempLabelVals.setTemplateURL(layout.getURL());
              tempLabelVals.setTemplateType(layout.getType());
            }
            listOfTempLabelVals[i] = tempLabelVals;
          }
          reportDefn.setListOfTemplateFormatsLabelValues(listOfTempLabelVals);
        }

        // if not specified, the flag is false
        boolean isOnline =
          ("true".equals(ctx.getProperty("online"))) ?
          true : false;
        boolean isAutoRun =
          ("true".equals(ctx.getProperty("autoRun"))) ?
          true : false;
        boolean isShowControls =
          ("true".equals(ctx.getProperty("showControls"))) ?
          true : false;
        boolean isOpenLinkInNewWindow =
          ("true".equals(ctx.getProperty("openLinkInNewWindow"))) ?
          true : false;
        boolean isDiagnostics =
          ("true".equals(ctx.getProperty("diagnostics"))) ? true :
          false;
        boolean isCacheDocument =
          ("true".equals(ctx.getProperty("cacheDocument"))) ? true :
          false;
        boolean isUseExcelProcessor =
          ("true".equals(ctx.getProperty("useExcelProcessor"))) ? true :
          false;
        boolean isShowReportLinks =
          ("true".equals(ctx.getProperty("showReportLinks"))) ?
          true : false;
        int parameterColumns = 2; //default value
        if (ctx.getProperty("parameterColumns") != null &&
            !ctx.getProperty("parameterColumns").equals("")) {
            parameterColumns = Integer.parseInt(ctx.getProperty("parameterColumns"));
        }

        reportDefn.setOnLine(isOnline);
        reportDefn.setAutoRun(isAutoRun);
        reportDefn.setShowControls(isShowControls);
        reportDefn.setOpenLinkInNewWindow(isOpenLinkInNewWindow);
        reportDefn.setDiagnostics(isDiagnostics);
        reportDefn.setCacheDocument(isCacheDocument);
        reportDefn.setUseExcelProcessor(isUseExcelProcessor);
        reportDefn.setShowReportLinks(isShowReportLinks);
        reportDefn.setParameterColumns(parameterColumns);

        ParameterDefinition[] pd = report.getParameterDefinitions();
        if (pd != null) {
          ParamNameValue[] params = null;
          if (pd.length > 0) {
            params = new ParamNameValue[pd.length];
          }
          for (int i = 0; i < pd.length; i++) {
            params[i] = new ParamNameValue();
            params[i].setName(pd[i].getName());
            params[i].setMultiValuesAllowed(pd[i].isMultiValued());
            try {
              params[i].setValues(pd[i].getAvailableValues(null));
            } catch (ServerException se) {
              Logger.log(se);
              throw new OperationFailedException(
                "PublicReportService::generateReportDefinition Failure: Due to getAvailableValues for Parameter [" +
                pd[i].getName() + "], " + se);
            }
          }
          reportDefn.setReportParameterNameValues(params);
        }
        return reportDefn;
      }
    }// end of generateReportDefinition

    /**
     * Service call for the report admin to get report parameters.
     *
     * @param reportRequest - the report request that have attributes and possible user's parameters inputs
     * @param userID
     * @param password
     * @return ParamNameValue[] - a collection of ParamNameValue that represent report parameters name, values, type
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected reporting exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public ParamNameValue[]  getReportParameters(ReportRequest reportRequest,
      String userID, String password) throws AccessDeniedException, OperationFailedException, InvalidParametersException {
        final String METHOD_NAME = "PublicReportService::getReportParameters";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);
        ServerSession sess = initSession(userID, password);
        if(reportRequest==null) {
          Logger.log(METHOD_NAME +" failed: due to EMPTY ReportRequest", 5);
          throw new InvalidParametersException(METHOD_NAME +" failed: due to EMPTY ReportRequest");
        }
        return generateReportParametersDefinition(sess, reportRequest);
      }

  /**
   * Service call for the report admin to get report parameters with given sessionToken.
   *
   * @param reportRequest - the report request that have attributes and possible user's parameters inputs
   * @param bipSessionToken
   * @return ParamNameValue[] - a collection of ParamNameValue that represent report parameters name, values, type
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected reporting exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public ParamNameValue[]  getReportParametersInSession(ReportRequest reportRequest,
    String bipSessionToken) throws AccessDeniedException, OperationFailedException, InvalidParametersException {
    final String METHOD_NAME = "PublicReportService::getReportParametersInSession";
    Logger.log(METHOD_NAME + " Service BEGIN", 1);
    ServerSession sess = validateSession(bipSessionToken);
    if(reportRequest==null) {
      Logger.log(METHOD_NAME +" failed: due to EMPTY ReportRequest", 5);
      throw new InvalidParametersException(METHOD_NAME +" failed: due to EMPTY ReportRequest");
    }
    return generateReportParametersDefinition(sess, reportRequest);
  }

    /**
     * Extract the tail name of given report absolute path [/report ...../<name>.xdo]
     * without extension
     *
     * @param reportPath - the report absolute path
     * @return String - the report tail name for given report path
     */
    private String getReportName(String reportPath) {
      // extract the name without .xdo
      int startIndex = reportPath.lastIndexOf("/");
      if (startIndex == -1) {
        startIndex = 0;      // case of just report name
      } else {
        startIndex += 1;
      }
      return (reportPath.substring(startIndex)).endsWith(".xdo") ?
        reportPath.substring(startIndex).substring(0,
                                                   reportPath.substring(startIndex).length() -
                                                   4) :
        reportPath.substring(startIndex);
    }


    /**
     * To get report Parameters with their available values for the given request
     *
     * @param sess
     * @param bipReportRequest
     * @return ParamNameValue[] - the report parameters, null if the report defines none
     */
    private ParamNameValue[] generateReportParametersDefinition(ServerSession sess,
                                         ReportRequest bipReportRequest)
            throws OperationFailedException, InvalidParametersException
    {
        final String METHOD_NAME = "PublicReportService::generateReportParametersDefinition";
        Logger.log(METHOD_NAME + " BEGIN", 1);

        oracle.apps.xdo.server.ReportRequest reportRequest = null;
        String reportAbsPath = bipReportRequest.getReportAbsolutePath();
        if ((reportAbsPath == null) || reportAbsPath.equals("")) {
            Logger.log(METHOD_NAME +
                       " failed: due to EMPTY Report Absolute Path", 5);
            throw new InvalidParametersException(METHOD_NAME +
                                               " failed: due to EMPTY Report Absolute Path");
        }
        Logger.log("ReportAbsPath = " + reportAbsPath, 1);
        reportRequest = transformReportRequest(sess, bipReportRequest);


        ParamNameValue[] params = null;
        Report report = null;
        try {
          report = sess.getReport(reportAbsPath);
        } catch (ReportException re) {
          Logger.log(re);
          throw new OperationFailedException(
            "PublicReportService::generateReportParametersDefinition Failure: Due to " +
            re);
        }
        ParameterDefinition[] pd = report.getParameterDefinitions();
        if (pd != null) {
          if (pd.length > 0) {
            params = new ParamNameValue[pd.length];
          }
          for (int i = 0; i < pd.length; i++) {
            params[i] = new ParamNameValue();
            params[i].setName(pd[i].getName());
            params[i].setMultiValuesAllowed(pd[i].isMultiValued());
            try {
              params[i].setValues(pd[i].getAvailableValues(reportRequest));
            } catch (ServerException se) {
              Logger.log(se);
              throw new OperationFailedException(
                "PublicReportService::generateReportParametersDefinition Failure: Due to getAvailableValues for Parameter [" +
                pd[i].getName() + "], " + se);
            }
          }
        }

        return params;

    }

    /**
     * To to list of items corresponding to the user's access permission
     * [folders/ reports] for any given folder path
     *
     * @param folderAbsolutePath
     * @param userID
     * @param password
     * @return ItemData[] - a collection of ItemData object
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected reporting exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public ItemData[] getFolderContents(String folderAbsolutePath,
                                           String userID, String password) throws
            AccessDeniedException, OperationFailedException,
      InvalidParametersException
    {
        final String METHOD_NAME = "PublicReportService::getFolderContents";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);
        ServerSession sess = initSession(userID, password);
        return generateListOfItems(sess, folderAbsolutePath);
    }

  /**
   * To to list of items corresponding to the user's access permission
   * [folders/ reports] for any given folder path with given sessionToken.
   *
   * @param folderAbsolutePath
   * @param bipSessionToken
   * @return ItemData[] - a collection of ItemData object
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected reporting exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public ItemData[] getFolderContentsInSession(String folderAbsolutePath,
                                         String bipSessionToken) throws
    AccessDeniedException, OperationFailedException,
    InvalidParametersException
  {
    final String METHOD_NAME = "PublicReportService::getFolderContentsInSession";
    Logger.log(METHOD_NAME + " Service BEGIN", 1);
    ServerSession sess = validateSession(bipSessionToken);
    return generateListOfItems(sess, folderAbsolutePath);
  }

    /**
     * To generate list of items corresponding to the user's access permission
     * [folders/ reports] for any given folder path
     *
     * @param sess
     * @param folderAbsPath
     * @return ItemData[] - a collection of ItemData object
     * @exception OperationFailedException - unexpected reporting exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private ItemData[] generateListOfItems(ServerSession sess,
                                           String folderAbsPath) throws OperationFailedException, InvalidParametersException {
        // null is acceptable for NO Path folder
        if (folderAbsPath != null && !folderAbsPath.equalsIgnoreCase("$HOME")) {
          if (sess.exists(folderAbsPath) == false) {
            Logger.log("PublicReportService::generateListOfItems Failure: Due to Folder Path [" +
              folderAbsPath + "] doesn't exist!", 5);
            throw new InvalidParametersException(
              "PublicReportService::generateListOfItems Failure: Due to Folder Path [" +
                                             folderAbsPath + "] doesn't exist!");
          }
        }

        Item[] children = sess.listFolderChildren(folderAbsPath);
        ItemData[] itemDts = null;
        if( children.length > 0 ) {
            itemDts = new ItemData[children.length];
        }
        for (int i = 0; i < children.length; i++) {
            itemDts[i] = new ItemData();
            itemDts[i].setDisplayName(children[i].getDisplayName());
            itemDts[i].setAbsolutePath(children[i].getAbsolutePath());
            itemDts[i].setCreationDate(new Date(children[i].getCreationDate()));
            itemDts[i].setLastModified(new Date((children[i].lastModified())));
            itemDts[i].setParentAbsolutePath(children[i].getParentPath());
            itemDts[i].setFileName(children[i].getFileName());
            itemDts[i].setLastModifier(children[i].getLastModifier());
            itemDts[i].setOwner(children[i].getOwner());
            // set the type: 1 = folder, 2 = report
            switch (children[i].getType()) {
            case 1:
                itemDts[i].setType("Folder");
                break;
            case 2:
                itemDts[i].setType("Report");
                break;
            default:
                itemDts[i].setType("Unknown");
            }
        }

        // return null if no item
        return itemDts;
    }

    /**
     * Schedule a report to run once or recurring.
     *
     * @param scheduleRequest - ScheduleRequest object
     * @param userID
     * @param password
     * @return String - ScheduleJobID as long as the job can run as it is scheduled, failure is indicated by Exceptions
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public String scheduleReport(ScheduleRequest scheduleRequest, String userID,
                                    String password) throws
            AccessDeniedException, OperationFailedException,
            InvalidParametersException
    {
        final String METHOD_NAME = "PublicReportService::scheduleReport";
        Logger.log(METHOD_NAME + " BEGIN", 1);
        ServerSession sess = initSession(userID, password);
        return generateScheduledReport(sess, scheduleRequest);
    }

  /**
   * Schedule a report to run once or recurring with given sessionToken.
   *
   * @param scheduleRequest - ScheduleRequest object
   * @param bipSessionToken
   * @return String - ScheduleJobID as long as the job can run as it is scheduled, failure is indicated by Exceptions
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected scheduling exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public String scheduleReportInSession(ScheduleRequest scheduleRequest,
                                 String bipSessionToken) throws
    AccessDeniedException, OperationFailedException,
    InvalidParametersException
  {
    final String METHOD_NAME = "PublicReportService::scheduleReportInSession";
    Logger.log(METHOD_NAME + " BEGIN", 1);
    ServerSession sess = validateSession(bipSessionToken);
    return generateScheduledReport(sess, scheduleRequest);
  }

    /**
     * To generate a scheduled Report
     *
     * @param sess
     * @param scheduleRequest
     * @return String - ScheduleJobID as long as the job can run as it is scheduled, failure is indicated by Exceptions
     * @exception OperationFailedException - unexpected exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private String generateScheduledReport(ServerSession sess, ScheduleRequest scheduleRequest) throws OperationFailedException, InvalidParametersException {
        if(scheduleRequest==null) {
          Logger.log("PublicReportService::generateScheduledReport Failure: ScheduleRequest is EMPTY", 5);
          throw new InvalidParametersException("PublicReportService::generateScheduledReport Failure: ScheduleRequest is EMPTY");
        }

	    ReportRequest bipReportRequest = scheduleRequest.getReportRequest();
	    if(bipReportRequest==null) {
		    Logger.log("PublicReportService::generateScheduledReport Failure: BIPReportRequest is NULL", 5);
		    throw new InvalidParametersException("PublicReportService::generateScheduledReport Failure: BIPReportRequest is NULL");
	    }
	    String reportAbsPath = bipReportRequest.getReportAbsolutePath();
	    if(reportAbsPath==null) {
		    Logger.log("PublicReportService::generateScheduledReport Failure: Report Absolute Path is NULL", 5);
		    throw new InvalidParametersException("PublicReportService::generateScheduledReport Failure: Report Absolute Path is NULL");
	    }
	    Logger.log("PublicReportService::generateScheduledReport ReportAbsPath = " + reportAbsPath, 1);

	    Scheduler s = sess.getScheduler();
	    if(s==null) {
            Logger.log("PublicReportService::generateScheduledReport Failure: Due to unable to define a Scheduler", 5);
            throw new OperationFailedException("PublicReportService::generateScheduledReport Failure: Due to unable to define a Scheduler");
        }
        Properties scheduleProp = transformScheduleProperties(scheduleRequest);

        DeliveryRequest deliveryReq = scheduleRequest.getDeliveryRequest();
        if(deliveryReq==null) {
          Logger.log("PublicReportService::generateScheduledReport Failure: DeliveryRequest is EMPTY", 5);
          throw new InvalidParametersException("PublicReportService::generateScheduledReport Failure: DeliveryRequest is EMPTY");
        }
        DeliveryProperties[] deliveryProps = transformDeliveryProperties(deliveryReq);

        if( deliveryProps != null ) {
            Logger.log("DeliveryProps Option size = " + deliveryProps.length, 1);
        }

        oracle.apps.xdo.server.ReportRequest reportRequest = null;
        reportRequest = transformReportRequest(sess, bipReportRequest);
        String jobID = null;
        try {
            Date startDt = scheduleRequest.getStartDate();
            Date endDt = scheduleRequest.getEndDate();
            int repeatCount = scheduleRequest.getRepeatCount();
            int repeatInterval = scheduleRequest.getRepeatInterval();
            String cronExpression = scheduleRequest.getCronExpression();

            if (startDt != null && repeatCount>0 && repeatInterval>0) {
                Logger.log("PublicReportService::generateScheduledReport to run report recursively at " + startDt + ", for #" + repeatCount, 1);
                // repeat the report, interval given in seconds
                jobID = s.schedule(reportRequest,
                                   scheduleProp,
                                   deliveryProps,
                                   startDt,
                                   endDt,
                                   scheduleRequest.getRepeatCount(),
                                   scheduleRequest.getRepeatInterval() * 1000L);
            } else if (startDt != null && cronExpression != null && !(cronExpression.equals(""))) {

		        Logger.log("PublicReportService::generateScheduledReport to run report recursively at " + startDt + ", for #" + repeatCount + ", with cron Expression [" + cronExpression +"]", 1);
		        // repeat the report by cron expression
		        jobID = s.schedule(reportRequest,
		                           scheduleProp,
		                           deliveryProps,
		                           startDt,
		                           endDt,
		                           cronExpression);
	        } else {
	            Logger.log("PublicReportService::generateScheduledReport to run report ONCE ONLY at " + startDt, 1);
	            // start it once only at the given time
	            jobID = s.schedule(reportRequest, scheduleProp, deliveryProps, startDt);
	        }
        } catch (ServerException se) {
            Logger.log(se, 5);
            throw new OperationFailedException("PublicReportService::generateScheduledReport Failure: " + se);
        }
        return jobID;
    }

    private Properties transformScheduleProperties(ScheduleRequest scheduleReq)
    {
        Properties scheduleProp = new Properties();
        if (scheduleProp == null) {
            return null;
        }

        scheduleProp.setProperty("is_public",
                                 (scheduleReq.getSchedulePublicOption()) ?
                                 "true" : "false");
        scheduleProp.setProperty("is_bursting",
                                 (scheduleReq.getScheduleBurstringOption()) ?
                                 "true" : "false");
        scheduleProp.setProperty("use_utf8",
                                 (scheduleReq.getUseUTF8Option()) ? "true" :
                                 "false");
        scheduleProp.setProperty("save_data",
                                 (scheduleReq.getSaveDataOption()) ? "true" :
                                 "false");
        scheduleProp.setProperty("save_output",
                                 (scheduleReq.getSaveOutputOption()) ? "true" :
                                 "false");

        if (scheduleReq.getUserJobName() != null) {
            scheduleProp.setProperty("ujobname",
                                     scheduleReq.getUserJobName());
        }
        if (scheduleReq.getJobLocale() != null) {
            scheduleProp.setProperty("job_locale",
                                     scheduleReq.getJobLocale());
        }
        if (scheduleReq.getJobTZ() != null) {
            scheduleProp.setProperty("job_tz",
                                     scheduleReq.getJobTZ());
        }
        if (scheduleReq.getJobCalendar() != null) {
            scheduleProp.setProperty("job_cal",
                                     scheduleReq.getJobCalendar());
        }

        scheduleProp.setProperty("notify_when_success",
                                 (scheduleReq.getNotifyWhenSuccess()) ? "true" :
                                 "false");
        scheduleProp.setProperty("notify_when_warning",
                                 (scheduleReq.getNotifyWhenWarning()) ? "true" :
                                 "false");
        scheduleProp.setProperty("notify_when_failed",
                                 (scheduleReq.getNotifyWhenFailed()) ? "true" :
                                 "false");

        if (scheduleReq.getNotificationTo() != null) {
            scheduleProp.setProperty("notify_to",
                                     scheduleReq.getNotificationTo());
        }

        return scheduleProp;
    }

    private DeliveryProperties[] transformDeliveryProperties(DeliveryRequest deliveryReq)
    {

        EmailDeliveryProperties email = null;
        FAXDeliveryProperties fax = null;
        FTPDeliveryProperties ftp = null;
        LocalDeliveryProperties local = null;
        PrinterDeliveryProperties print = null;
        WebDAVDeliveryProperties webDAV = null;

        int numOptions = 0;

        EMailDeliveryOption emailOption = deliveryReq.getEmailOption();
        if (emailOption != null) {
          email = new EmailDeliveryProperties();
          if (emailOption.getEmailTo() != null) {
            email.setToAddress(emailOption.getEmailTo());
          }
          if (emailOption.getEmailBody() != null) {
            email.setBody(emailOption.getEmailBody());
          }
          if (emailOption.getEmailSubject() != null) {
            email.setSubject(emailOption.getEmailSubject());
          }
          if (emailOption.getEmailCC() != null) {
            email.setCCAddress(emailOption.getEmailCC());
          }
          if (emailOption.getEmailBCC() != null) {
            email.setBCCAddress(emailOption.getEmailBCC());
          }
          if (emailOption.getEmailFrom() != null) {
            email.setFromAddress(emailOption.getEmailFrom());
          }
          if (emailOption.getEmailReplyTo() != null) {
            email.setReplyTo(emailOption.getEmailReplyTo());
          }
          numOptions++;
        }

        FaxDeliveryOption faxOption = deliveryReq.getFaxOption();
        if (faxOption != null) {
          fax = new FAXDeliveryProperties();
          if (faxOption.getFaxNumber() != null) {
            fax.setFaxNumber(faxOption.getFaxNumber());
          }
          if (faxOption.getFaxServer() != null) {
            fax.setFaxServer(faxOption.getFaxServer());
          }
          numOptions++;
        }

        FTPDeliveryOption ftpOption = deliveryReq.getFtpOption();
        if (ftpOption != null) {
          ftp = new FTPDeliveryProperties();
          if (ftpOption.getFtpServerName() != null) {
            ftp.setFTPServer(ftpOption.getFtpServerName());
          }
          if (ftpOption.getFtpUserPassword() != null) {
            ftp.setPassword(ftpOption.getFtpUserPassword());
          }
          if (ftpOption.getRemoteFile() != null) {
            ftp.setRemoteFilePath(ftpOption.getRemoteFile());
          }
          ftp.setSFTPOn(ftpOption.isSftpOption());
          if (ftpOption.getFtpUserName() != null) {
            ftp.setUsername(ftpOption.getFtpUserName());
          }
          numOptions++;
        }

        LocalDeliveryOption localOption = deliveryReq.getLocalOption();
        if (localOption != null) {
          local = new LocalDeliveryProperties();
          if (localOption.getDestination() != null) {
            local.setDestination(localOption.getDestination());
          }
          numOptions++;
        }

        PrintDeliveryOption printOption = deliveryReq.getPrintOption();
        if (printOption != null) {
          print = new PrinterDeliveryProperties();
          if (printOption.getPrintNumberOfCopy() != null) {
            print.setNumOfCopy(printOption.getPrintNumberOfCopy());
          }
          if (printOption.getPrinterName() != null) {
            print.setPrinterName(printOption.getPrinterName());
          }
          if (printOption.getPrintRange() != null) {
            print.setPrintRanges(printOption.getPrintRange());
          }
          if (printOption.getPrintSide() != null) {
            print.setSide(printOption.getPrintSide());
          }
          if (printOption.getPrintTray() != null) {
            print.setTray(printOption.getPrintTray());
          }
          numOptions++;
        }

        WebDAVDeliveryOption webDAVOption = deliveryReq.getWebDAVOption();
        if (webDAVOption != null) {
          webDAV = new WebDAVDeliveryProperties();
          if (webDAVOption.getDeliveryAuthType() != null) {
            webDAV.setAuthType(webDAVOption.getDeliveryAuthType());
          }
          if (webDAVOption.getPassword() != null) {
            webDAV.setPassword(webDAVOption.getPassword());
          }
          if (webDAVOption.getRemoteFilePath() != null) {
            webDAV.setRemoteFilePath(webDAVOption.getRemoteFilePath());
          }
          if (webDAVOption.getServer() != null) {
            webDAV.setServer(webDAVOption.getServer());
          }
          if (webDAVOption.getUserName() != null) {
            webDAV.setUsername(webDAVOption.getUserName());
          }
          numOptions++;
        }

        DeliveryProperties[] deliveryProps = null;
        if (numOptions > 0) {
          deliveryProps = new DeliveryProperties[numOptions];
          int index = 0;
          if (email != null) {
            deliveryProps[index] = email;
            index++;
          }
          if (fax != null) {
            deliveryProps[index] = fax;
            index++;
          }
          if (ftp != null) {
            deliveryProps[index] = ftp;
            index++;
          }
          if (local != null) {
            deliveryProps[index] = local;
            index++;
          }
          if (print != null) {
            deliveryProps[index] = print;
            index++;
          }
          if (webDAV != null) {
            deliveryProps[index] = webDAV;
            index++;
          }
        }
        return deliveryProps;
    }

    /**
     * To validate user and password
     *
     * @param userID
     * @param password
     * @return boolean - true if the user/password is valid
     */
    public boolean validateLogin(String userID, String password)
    {
        final String METHOD_NAME = "PublicReportService::validateLogin";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);
        try {
            initSession(userID, password);
        } catch (AccessDeniedException ae) {
            Logger.log(METHOD_NAME + " Returns: user[" + userID +
                       "] has no access due to " + ae.getStackTrace(),
                       1);
            return false;
        }
        return true;
    }

    /**
     * To determine if a user/password has access to the report
     *
     * @param reportAbsolutePath
     * @param userID
     * @param password
     * @return boolean - true if the user/password has access to the report
     * @exception InvalidParametersException - invalid parameters exception
     *
     */
    public boolean hasReportAccess(String reportAbsolutePath, String userID,
                                   String password)
      throws InvalidParametersException {
        final String METHOD_NAME = "PublicReportService::hasReportAccess";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);
        ServerSession sess = null;
        try {
            sess = initSession(userID, password);
        } catch (AccessDeniedException ae) {
            Logger.log(METHOD_NAME + " Returns: user[" + userID +
                       "] has no access due to " + ae.getStackTrace(),
                       1);
            return false;
        }
        try {
            sess.getReport(reportAbsolutePath);
        } catch (ReportException re) {
            Logger.log(METHOD_NAME + " Returns: user[" + userID +
                       "] has no access to run report[" + reportAbsolutePath +
                       "] due to " + re.getStackTrace(), 1);
            return false;
        } catch (Exception ge) {
            Logger.log(METHOD_NAME + " Returns: user[" + userID +
                       "] has no access to run report[" + reportAbsolutePath +
                       "] due to " + ge.getStackTrace(), 1);
            return false;
        }
        return true;
    }

    /**
     * To determine if a sessionToken has access report
     *
     * @param reportAbsolutePath
     * @param bipSessionToken
     * @return whether BIPSessionToken has access to the report
     * @exception InvalidParametersException - invalid parameters exception
     *
     */
    public boolean hasReportAccessInSession(String reportAbsolutePath,
                                  String bipSessionToken) throws InvalidParametersException {
        final String METHOD_NAME =
            "PublicReportService::hasReportAccessInSession";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);
        ServerSession sess = null;
        try {
            sess = validateSession(bipSessionToken);
        } catch (AccessDeniedException ae) {
            Logger.log(METHOD_NAME +
                       " Failure: User with given BIPSessionToken" +
                       " has no access due to " + ae.getStackTrace(),
                       1);
            return false;
        }
        try {
            sess.getReport(reportAbsolutePath);
        } catch (ReportException re) {
            Logger.log(METHOD_NAME +
                       " Failure: user with given BIPSessionToken" +
                       " has no access to run report[" + reportAbsolutePath +
                       "] due to " + re.getStackTrace(), 1);
            return false;
        } catch (Exception ge) {
            Logger.log(METHOD_NAME +
                       " Failure: user with given BIPSessionToken" +
                       " has no access to run report[" + reportAbsolutePath +
                       "] due to " + ge.getStackTrace(), 1);
            return false;
        }
        return true;
    }

    /**
     * To get the status for scheduled report with jobID
     *
     * @param scheduledJobID
     * @param userID
     * @param password
     * @return JobStat
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public JobStatus getScheduledReportStatus(String scheduledJobID,
                                               String userID,
                                               String password) throws AccessDeniedException, InvalidParametersException, OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::getScheduledReportStatus";
        Logger.log(METHOD_NAME + " BEGIN", 1);
        initSession(userID, password);
        return generateScheduledReportStatus(scheduledJobID);
    }

  /**
   * To get the status for scheduled report with jobID for given sessionToken.
   *
   * @param scheduledJobID
   * @param bipSessionToken
   * @return JobStat
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected scheduling exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public JobStatus getScheduledReportStatusInSession(String scheduledJobID,
                                                   String bipSessionToken) throws AccessDeniedException, InvalidParametersException, OperationFailedException
  {
    final String METHOD_NAME = "PublicReportService::getScheduledReportStatusInSession";
    Logger.log(METHOD_NAME + " BEGIN", 1);
    validateSession(bipSessionToken);
    return generateScheduledReportStatus(scheduledJobID);
  }

    /**
     * To generate the status for scheduled report with JobID
     *
     * @param scheduledJobID
     * @return JobStat - job status
     * @exception OperationFailedException - unexpected exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private JobStatus generateScheduledReportStatus(String scheduledJobID) throws InvalidParametersException, OperationFailedException {
        final String METHOD_NAME = "PublicReportService::generateScheduledReportStatus";
        Logger.log(METHOD_NAME + " BEGIN", 1);
        if(scheduledJobID==null||scheduledJobID.equals("")) {
            Logger.log(METHOD_NAME + " Failure: Due to Invalid Empty Scheduled JobID",
                       5);
            throw new InvalidParametersException(METHOD_NAME + " Failure: Due to Invalid Empty Scheduled JobID");
        }
        Scheduler s = new SchedulerImpl();
        if (s == null) {
            Logger.log(METHOD_NAME + " Failure: Due to unable to define a Scheduler implementation object", 5);
            throw new OperationFailedException(METHOD_NAME + " Failure: Due to unable to define a Scheduler implementation object");
        }
        oracle.apps.xdo.server.JobStatus uStat = null;
        try {
            uStat = s.getStatus(scheduledJobID);
        } catch (Exception e) {
            Logger.log(e, 5);
            throw new OperationFailedException(METHOD_NAME + " Failure: getStatus from xmlpserver", e);
        }

        if (uStat == null) {
            Logger.log(METHOD_NAME + " Failure: Unable to find status for scheduled JobID [" + scheduledJobID + "]", 5);
            throw new OperationFailedException(METHOD_NAME + " Failure: Unable to find status for scheduled JobID [" + scheduledJobID + "]");
        }
        JobStatus jobStat = convertJobStatus(uStat);
        return jobStat;
    }

    /**
     * To get array of status' for scheduled report with jobIDs
     *
     * @param scheduledJobIDs
     * @param userID
     * @param password
     * @return JobStatus[] - job status object
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public JobStatus[] getListOfScheduledReportsStatus(String[] scheduledJobIDs,
                                                       String userID, String password) throws AccessDeniedException, InvalidParametersException, OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::getListOfScheduledReportsStatus";
        Logger.log(METHOD_NAME + " BEGIN", 1);
        initSession(userID, password);
        return generateListOfScheduledReportsStatus(scheduledJobIDs);
    }

  /**
   * To get array of status' for scheduled report with jobIDs with given bipSessionToken
   *
   * @param scheduledJobIDs
   * @param bipSessionToken
   * @return JobStatus[] - job status object
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected scheduling exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public JobStatus[] getListOfScheduledReportsStatusInSession(String[] scheduledJobIDs,
                                                           String bipSessionToken) throws AccessDeniedException, InvalidParametersException, OperationFailedException
  {
    final String METHOD_NAME = "PublicReportService::getListOfScheduledReportsStatusInSession";
    Logger.log(METHOD_NAME + " BEGIN", 1);
    validateSession(bipSessionToken);
    return generateListOfScheduledReportsStatus(scheduledJobIDs);
  }

    /**
     * To generate array of status' for scheduled report with jobIDs
     *
     * @param scheduledJobIDs
     * @return JobStatus[] - job status object
     * @exception OperationFailedException - unexpected exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private JobStatus[] generateListOfScheduledReportsStatus(String[] scheduledJobIDs) throws InvalidParametersException, OperationFailedException {
        final String METHOD_NAME = "PublicReportService::generateListOfScheduledReportsStatus";
        if(scheduledJobIDs==null||scheduledJobIDs.length==0) {
            Logger.log(METHOD_NAME + " Failure: Due to Invalid Scheduled JobID",
                       5);
            throw new InvalidParametersException(METHOD_NAME + " Failure: Due to empty list of Scheduled JobID");
        }
        Scheduler s = new SchedulerImpl();
        if (s == null) {
            Logger.log(METHOD_NAME + " Failure: Due to unable to define a Scheduler implementation object", 5);
            throw new OperationFailedException(METHOD_NAME + " Failure: Due to unable to define a Scheduler implementation object");
        }
        oracle.apps.xdo.server.JobStatus[] uStat = null;
        try {
          uStat = s.getStatus(scheduledJobIDs);
        } catch (Exception e) {
            Logger.log(e, 5);
            throw new OperationFailedException(METHOD_NAME + " Failure: getStatus from xmlpserver", e);
        }

        if (uStat == null || uStat.length != scheduledJobIDs.length) {
            Logger.log(METHOD_NAME + " Failure: Unable to find status for scheduled JobIDs", 5);
            throw new OperationFailedException(METHOD_NAME + " Failure: Unable to find status for scheduled JobIDs");
        }
        oracle.apps.xdo.server.JobStatus stat = null;
	    JobStatus[] jobStats = new JobStatus[uStat.length];
	    for(int i = 0; i < uStat.length; i++ ) {
		    stat = uStat[i];
		    if (stat == null) {
			    Logger.log(METHOD_NAME + " Failure: Unable to get status for JobID [" + scheduledJobIDs[i] + "]", 5);
			    throw new OperationFailedException(METHOD_NAME + " Failure: Unable to get status for JobID [" + scheduledJobIDs[i] + "]");
		    }
		    jobStats[i] = convertJobStatus(stat);
	    }
        return jobStats;
    }

    private JobStatus convertJobStatus(oracle.apps.xdo.server.JobStatus status)
  {
      if( status == null ) {
        return null;
      }
        JobStatus jobStat = new JobStatus();
        jobStat.setJobID(status.getJobId());
        if (status.getStatus() == 3) {
            jobStat.setJobStatus(STATUS_COMPLETE);
        } else if (status.getStatus() == 5) {
            jobStat.setJobStatus(STATUS_ERROR);
        } else if (status.getStatus() == 2) {
            jobStat.setJobStatus(STATUS_RUNNING);
        } else if (status.getStatus() == 1) {
            jobStat.setJobStatus(STATUS_SCHEDULED);
        } else if (status.getStatus() == 4) {
            jobStat.setJobStatus(STATUS_SUSPENDED);
        } else if (status.getStatus() == 0) {
            jobStat.setJobStatus(STATUS_UNKNOWN);
        }
        jobStat.setMessage(status.getMessage());
        return jobStat;
    }

    /**
     * To view job info for scheduled report with jobID.
     * If the scheduledJobID is empty, the viewByFilter situation (Public Schedule, own schedules, ALL) is checked with given username.
     * The viewByFilter is just used for scheduledJobID == null || scheduledJobID.equals("")
     *
     * @param scheduledJobID
     * @param userID
     * @param password
     * @param viewByFilter -- "Public Schedule","My Schedule","ALL"
     * @return JobInfo[] - programmable representation of scheduled job
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public JobInfo[] getScheduledReportInfo(String scheduledJobID, String userID,
                                            String password,
                                            String viewByFilter) throws AccessDeniedException, InvalidParametersException, OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::getScheduledReportInfo";
        Logger.log(METHOD_NAME + " BEGIN", 1);
        initSession(userID, password);
        return generateScheduledReportInfo(scheduledJobID, viewByFilter, userID);
    }

    /**
     * To view job info for scheduled report with jobID.
     * If the scheduledJobID is empty, the viewByFilter situation (Public Schedule, own schedules, ALL) is checked with the session's user.
     * The viewByFilter is just used for scheduledJobID == null || scheduledJobID.equals("")
     *
     * @param scheduledJobID
     * @param bipSessionToken
     * @param userID -- not used
     * @param viewByFilter -- "Public Schedule","My Schedule","ALL"
     * @return JobInfo[] - programmable representation of scheduled job
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public JobInfo[] getScheduledReportInfoInSession(String scheduledJobID, String bipSessionToken, String userID,
      String viewByFilter) throws AccessDeniedException, InvalidParametersException, OperationFailedException
    {
      final String METHOD_NAME = "PublicReportService::getScheduledReportInfoInSession";
      Logger.log(METHOD_NAME + " BEGIN", 1);
      validateSession(bipSessionToken);
      return generateScheduledReportInfo(scheduledJobID, viewByFilter, ((XDOPrincipal) GlobalUser.get()).getName());
    }

    /**
     * To view job info for scheduled report with jobID
     *
     * @param scheduledJobID
     * @param viewByFilter
     * @param userID
     * @return JobInfo[] - programmable representation of scheduled job
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private JobInfo[] generateScheduledReportInfo(String scheduledJobID, String viewByFilter, String userID) throws InvalidParametersException, OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::generateScheduledReportInfo";
        Scheduler s = new SchedulerImpl();
        if (s == null) {
            Logger.log(METHOD_NAME + " Failure: Due to unable to define a Scheduler implementation object", 5);
            throw new OperationFailedException(METHOD_NAME + " Failure: Due to unable to define a Scheduler implementation object");
        }
        JobInfo[] jobInfos = null;
        // if no scheduledJobID provided, extract job info by the viewByFilter
        if (scheduledJobID == null || scheduledJobID.equals("")) {
            SchedulerJobInfo[] jobs = null;
            try {
                if (viewByFilter.equalsIgnoreCase("ALL")) {
	                jobs = s.getScheduleJobInfoAll();
                } else if (viewByFilter.equalsIgnoreCase("Public Schedule")) {
                    jobs = s.getScheduleJobInfo(null, null, userID,
                                                1,
                                                0,   // first record to return
                                                null, true, true, false);
                } else {
                    // viewByFilter.equalsIgnoreCase("My Schedule")
                    jobs = s.getScheduleJobInfo(null, null, userID,
                                                1,
                                                0,
                                                null, true, false, true);
                }
                if (jobs == null || jobs.length == 0) {
                    // no item found for user's access
                    return null;
                }
                // convert to job info
                jobInfos = new JobInfo[jobs.length];
                for (int i = 0; i < jobs.length; i++ ) {
                    jobInfos[i] = this.convertJobInfo(jobs[i]);
                }
            } catch (Exception e) {
                Logger.log(e, 5);
                throw new OperationFailedException(METHOD_NAME + " Failure: Extract Scheduled Reports JobInfo view by" + viewByFilter, e);
            }
        } else {
            SchedulerJobInfo job = null;
            try {
              jobInfos = new JobInfo[1];
                job = s.getScheduleJobInfo(scheduledJobID);
              // convert to job info

              jobInfos[0] = this.convertJobInfo(job);
            } catch (Exception e) {
                Logger.log(e, 5);
                throw new OperationFailedException(METHOD_NAME + " Failure: Extract Scheduled Report JobInfo [" + scheduledJobID + "] from BIPServer", e);
            }
        }
        return jobInfos;
    }

    /**
     * To convert SchedulerJobInfo into JobInfo
     *
     * @param job
     * @return JobInfo object
     */
    private JobInfo convertJobInfo(SchedulerJobInfo job) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setBurstingOption(job.isBursting());
        jobInfo.setCreatedDate(job.getStartDate());
        jobInfo.setDeliveryDescription(job.getDeliveryDescription());
        jobInfo.setEndDate(job.getEndDate());
        jobInfo.setJobGroup(job.getJobGroup());
        jobInfo.setJobID(job.getJobId());
        jobInfo.setJobName(job.getJobName());
        jobInfo.setLocale(job.getLocale());
        jobInfo.setReportName(job.getReportName());
        jobInfo.setReportURL(job.getReportURL());
        System.out.println("Run Type = " + job.getRunType());
        if (job.getRunType() == 'O') {
            jobInfo.setRunType("Run Once Only");
        } else if (job.getRunType() == 'R') {
            jobInfo.setRunType("Run Recurring");
        }
        jobInfo.setScheduleDescription(job.getScheduleDescription());
        jobInfo.setStartDate(job.getStartDate());
        System.out.println("Status Char = " + job.getStatus());
        // set the status
        if (job.getStatus() == 'C') {
            jobInfo.setStatus("Canceled");
        } else if (job.getStatus() == 'D') {
            jobInfo.setStatus("Done");
        } else if (job.getStatus() == 'S') {
            jobInfo.setStatus("Scheduled");
        } else if (job.getStatus() == 'P') {
            jobInfo.setStatus("Suspended");
        } else {
            jobInfo.setStatus("Unknown");
        }
        jobInfo.setUsername(job.getUsername());

        // -- get delivery options from the job's delivery parameters
        Properties p = job.getDeliveryParameters();
        if (p != null) {
          Enumeration enProps = p.propertyNames();
          String key = "";

          EMailDeliveryOption emailOption = null;
          FaxDeliveryOption faxOption = null;
          FTPDeliveryOption ftpOption = null;
          LocalDeliveryOption localOption = null;
          PrintDeliveryOption printOption = null;
          WebDAVDeliveryOption webOption = null;

          while (enProps.hasMoreElements()) {
            key = (String) enProps.nextElement();
            if (key.startsWith("d_email")) {
              // must be a email
              if( emailOption == null ) {
                emailOption = new EMailDeliveryOption();
              }
              if (key.startsWith("d_emaild_from")) {
                emailOption.setEmailFrom(p.getProperty(key));
              } else if (key.startsWith("d_emaild_to")) {
                emailOption.setEmailTo(p.getProperty(key));
              } else if (key.startsWith("d_emaild_subject")) {
                emailOption.setEmailSubject(p.getProperty(key));
              } else if (key.startsWith("d_emaild_cc")) {
                emailOption.setEmailCC(p.getProperty(key));
              } else if (key.startsWith("d_emaild_bcc")) {
                emailOption.setEmailBCC(p.getProperty(key));
              } else if (key.startsWith("d_emaild_replyto")) {
                emailOption.setEmailReplyTo(p.getProperty(key));
              } else if (key.startsWith("d_emaild_body")){
                emailOption.setEmailBody(p.getProperty(key));
              }
            } else if (key.startsWith("d_fax")) {
              if( faxOption == null ) {
                faxOption = new FaxDeliveryOption();
              }
              if (key.startsWith("d_faxd_server")) {
                faxOption.setFaxServer(p.getProperty(key));
              } else if (key.startsWith("d_faxd_number")) {
                faxOption.setFaxNumber(p.getProperty(key));
              }
            } else if (key.startsWith("d_printer")) {
              if( printOption == null ) {
                printOption = new PrintDeliveryOption();
              }
              if (key.startsWith("d_printerd_p_name")) {
                printOption.setPrinterName(p.getProperty(key));
              } else if (key.startsWith("d_printerd_copy")) {
                printOption.setPrintNumberOfCopy(p.getProperty(key));
              } else if (key.startsWith("d_printerd_side")) {
                printOption.setPrintSide(p.getProperty(key));
              } else if (key.startsWith("d_printerd_tray")) {
                printOption.setPrintTray(p.getProperty(key));
              } else if (key.startsWith("d_printerd_pranges")) {
                printOption.setPrintRange(p.getProperty(key));
              }
            } else if (key.startsWith("d_ftp")) {
              if( ftpOption == null ) {
                ftpOption = new FTPDeliveryOption();
              }
              if (key.startsWith("d_ftpd_server")) {
                ftpOption.setFtpServerName(p.getProperty(key));
              } else if (key.startsWith("d_ftpd_username")) {
                ftpOption.setFtpUserName(p.getProperty(key));
              } else if (key.startsWith("d_ftpd_password")) {
                ftpOption.setFtpUserPassword(p.getProperty(key));
              } else if (key.startsWith("d_ftpd_to")) {
                ftpOption.setRemoteFile(p.getProperty(key));
              } else if (key.startsWith("d_ftpsftp")) {
                ftpOption.setSftpOption((p.getProperty(key) != null &&
                                         p.getProperty(key).equalsIgnoreCase("TRUE") ?  true :  false));
              }
            } else if (key.startsWith("d_webdav")) {
              if( webOption == null ) {
                webOption = new WebDAVDeliveryOption();
              }
              if (key.startsWith("d_webdavd_server")) {
                webOption.setServer(p.getProperty(key));
              } else if (key.startsWith("d_webdavd_to")) {
                webOption.setRemoteFilePath(p.getProperty(key));
              } else if (key.startsWith("d_webdavd_username")) {
                webOption.setUserName(p.getProperty(key));
              } else if (key.startsWith("d_webdavd_password")) {
                webOption.setPassword(p.getProperty(key));
              } else if (key.startsWith("d_webdavd_auth")) {
                webOption.setDeliveryAuthType(p.getProperty(key));
              }
            } else if (key.startsWith("d_local")) {
              if( localOption == null ) {
                localOption = new LocalDeliveryOption();
              }
              if (key.startsWith("d_locald_to")) {
                localOption.setDestination(p.getProperty(key));
              }
            }
          }

          if (emailOption != null || faxOption != null || ftpOption != null ||
              localOption != null || printOption != null ||
              webOption != null) {
            DeliveryRequest deliveryParams = new DeliveryRequest();
            if (emailOption != null) {
              deliveryParams.setEmailOption(emailOption);
            }
            if (faxOption != null) {
              deliveryParams.setFaxOption(faxOption);
            }
            if (ftpOption != null) {
              deliveryParams.setFtpOption(ftpOption);
            }
            if (localOption != null) {
              deliveryParams.setLocalOption(localOption);
            }
            if (printOption != null) {
              deliveryParams.setPrintOption(printOption);
            }
            if (webOption != null) {
              deliveryParams.setWebDAVOption(webOption);
            }
            jobInfo.setDeliveryParameters(deliveryParams);
          }
          // only the names are printed, the values may hold passwords
          System.out.println("Delivery Parameters --- " +
                             job.getDeliveryParameters().keySet());
        }
        Properties reportProp = job.getReportParameters();
        if (reportProp != null) {
          Enumeration rProps = reportProp.propertyNames();
          String key = "";
          ParamNameValue[] params = null;
          int count = 0;
          while (rProps.hasMoreElements()) {
            if (params == null) {
              params = new ParamNameValue[reportProp.size()];
            }
            key = (String) rProps.nextElement();
            params[count] = new ParamNameValue();
            params[count].setName(key);
            params[count].setValues(new String[] { reportProp.getProperty(key) });
            count++;
          }
          if( params != null ) {
            jobInfo.setReportParameters(params);
          }
          System.out.println("Report Parameters --- " +
                             job.getReportParameters().toString());
        }
        if (job.getScheduleParameters() != null) {
          jobInfo.setScheduleParameters(job.getScheduleParameters().toString());
        }
        return jobInfo;
    }// end of convertJobInfo

    /**
     * To view job's history info for scheduled report with jobID.
     * If the scheduledJobID is empty, the history filter(Public History, own history, ALL) is checked with given username.
     * The viewByFilter is just used for scheduledJobID == null || scheduledJobID.equals("")
     *
     * @param scheduledJobID
     * @param userID
     * @param password
     * @param viewByFilter
     * @param bDownloadReport, -- boolean flag to express if the binary data need to be returned
     * @return JobHistoryInfo[] containing document's history info on server
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public JobHistoryInfo[] getScheduledReportHistoryInfo(String scheduledJobID, String userID, String password,
                                                         String viewByFilter, boolean bDownloadReport) throws
            AccessDeniedException, InvalidParametersException, OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::getScheduledReportHistoryInfo";
        Logger.log(METHOD_NAME + " BEGIN", 1);
        initSession(userID, password);
        return generateScheduledReportHistoryInfo(scheduledJobID, userID, viewByFilter, bDownloadReport);
    }

  /**
   * To view job's history info for scheduled report with jobID.
   * If the scheduledJobID is empty, the history filter(Public History, own history, ALL) is checked with the session's user.
   * The viewByFilter is just used for scheduledJobID == null || scheduledJobID.equals("")
   *
   * @param scheduledJobID
   * @param bipSessionToken
   * @param userID -- not used
   * @param viewByFilter
   * @param bDownloadReport, -- boolean flag to express if the binary data need to be returned
   * @return JobHistoryInfo[] containing document's history info on server
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected scheduling exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public JobHistoryInfo[] getScheduledReportHistoryInfoInSession(String scheduledJobID,
                                                   String bipSessionToken, String userID,
                                               String viewByFilter, boolean bDownloadReport) throws
    AccessDeniedException, InvalidParametersException, OperationFailedException
  {
    final String METHOD_NAME = "PublicReportService::getScheduledReportHistoryInfoInSession";
    Logger.log(METHOD_NAME + " BEGIN", 1);
    validateSession(bipSessionToken);
    return generateScheduledReportHistoryInfo(scheduledJobID, ((XDOPrincipal) GlobalUser.get()).getName(),
                                              viewByFilter, bDownloadReport);
  }

    /**
     * To generate job's history info for scheduled report with jobID,
     * the viewByFilter is just used for scheduledJobID == null || scheduledJobID.equals("")
     *
     * @param scheduledJobID
     * @param userID
     * @param viewByFilter -- "Public History","My History","ALL"
     * @param bDownloadReport
     * @return JobHistoryInfo[] containing document's history info on server
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private JobHistoryInfo[] generateScheduledReportHistoryInfo(String scheduledJobID,
                                                                String userID,
                                                                String viewByFilter,
                                                                boolean bDownloadReport) throws InvalidParametersException, OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::generateScheduledReportHistoryInfo";
        Scheduler s = new SchedulerImpl();
        if (s == null) {
            Logger.log(METHOD_NAME + " Failure: Due to unable to define a Scheduler implementation object", 5);
            throw new OperationFailedException(METHOD_NAME + " Failure: Due to unable to define a Scheduler implementation object");
        }
        oracle.apps.xdo.server.JobHistoryInfo[] jobHistory = null;
        JobHistoryInfo[] historyInfo = null;
        if (scheduledJobID == null || scheduledJobID.equals("")) {
          // extract job history by the viewByFilter
          try {
            if (viewByFilter.equalsIgnoreCase("ALL")) {
              jobHistory = s.getJobHistoryInfoAll();
            } else if (viewByFilter.equalsIgnoreCase("Public History")) {
              jobHistory =
                  s.getJobHistoryInfo(null, userID, null,
                                      null, // all jobGroup
                                      1,
                                      0, // first record to return
                                      null, // no filter
                                      true, // isAscendingOrder
                                      true, false);
            } else {
              // viewByFilter.equalsIgnoreCase("My History")
              jobHistory =
                  s.getJobHistoryInfo(null, userID, null, null,
                                      1,
                                      0, // first record to return
                                      null, // no filter
                                      true, false,
                                      true);
            }
            if (jobHistory == null || jobHistory.length == 0) {
              // no item found for user's access
              return null;
            }
            // convert to JobHistoryInfo:
	          historyInfo = new JobHistoryInfo[jobHistory.length];
	          for (int i = 0; i < jobHistory.length; i++ ) {
              historyInfo[i] =
                  convertJobHistoryInfo(jobHistory[i], bDownloadReport);
            }
          } catch (Exception e) {
            Logger.log(e, 5);
            throw new OperationFailedException(METHOD_NAME +
                 " Failure: Extract Scheduled Report Job History Info from BIPServer view by " + viewByFilter,
                 e);
          }
        } else {
          try {
              jobHistory = s.getJobHistoryInfo(scheduledJobID);
	          historyInfo = new JobHistoryInfo[jobHistory.length];
	          for (int i = 0; i < jobHistory.length; i++ ) {
                 historyInfo[i] = (convertJobHistoryInfo(jobHistory[i], bDownloadReport));
	          }
          } catch (Exception e) {
            Logger.log(e, 5);
            throw new OperationFailedException(METHOD_NAME + " Failure: Extract Scheduled Report Job History Info [" + scheduledJobID + "] from BIPServer", e);
          }
        }
        return historyInfo;
    }

    private JobHistoryInfo convertJobHistoryInfo(oracle.apps.xdo.server.JobHistoryInfo jobHistory, boolean bReturnBinary) throws ServerException, IOException
    {
        JobHistoryInfo historyInfo = new JobHistoryInfo();
        historyInfo.setCreatedDate(jobHistory.getDateCreated());
        historyInfo.setDocumentDataAvailable(jobHistory.isDocumentDataAvailable());
        historyInfo.setDocumentDataContentType(jobHistory.getDocumentDataContentType());
        historyInfo.setJobID(jobHistory.getJobId());
        historyInfo.setJobMessage(jobHistory.getMessage().toString());
        historyInfo.setJobName(jobHistory.geJobName());
        historyInfo.setOutputID(jobHistory.getOutputId());
        historyInfo.setReportName(jobHistory.getReportName());
        historyInfo.setReportURL(jobHistory.getReportURL());
        historyInfo.setUserName(jobHistory.getUsername());
        historyInfo.setReportDataAvailable(jobHistory.isXMLDataAvailable());
        historyInfo.setReportDataContentType(jobHistory.getXMLDataContentType());
        if( jobHistory.getStatusDetail() != null ) {
          historyInfo.setStatusDetail((jobHistory.getStatusDetail()).toString());
        }
        // set the status
        System.out.println("Job History Status = " + jobHistory.getStatus());
        if (jobHistory.getStatus() == 3) {
            historyInfo.setStatus(STATUS_COMPLETE);
        } else if (jobHistory.getStatus() == 5) {
            historyInfo.setStatus(STATUS_ERROR);
        } else if (jobHistory.getStatus() == 2) {
            historyInfo.setStatus(STATUS_RUNNING);
        } else if (jobHistory.getStatus() == 1) {
            historyInfo.setStatus(STATUS_SCHEDULED);
        } else if (jobHistory.getStatus() == 4) {
            historyInfo.setStatus(STATUS_SUSPENDED);
         } else if (jobHistory.getStatus() == 0) {
            historyInfo.setStatus(STATUS_UNKNOWN);
        }
        if( bReturnBinary ) {
          InputStream is_document = jobHistory.getDocumentOutput();
          if (is_document != null) {
            byte[] theBytes = inputStreamToBytes(is_document);
            historyInfo.setDocumentOutput(theBytes);
          }
          InputStream is_xmldata = jobHistory.getXMLData();
          if (is_xmldata != null) {
            byte[] xmlBytes = inputStreamToBytes(is_xmldata);
            historyInfo.setReportData(xmlBytes);
          }
        }
        return historyInfo;
    }

    /**
     * Read the whole stream into a byte array and close it
     *
     * @param in
     * @return ByteArray
     * @exception IOException
     */
    private byte[] inputStreamToBytes(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream(256);
        byte[] b = new byte[256];
        int len = 0;
        while ((len = in.read(b))!= -1) {
            out.write(b, 0, len);
        }
        out.flush();
        in.close();
        out.close();
        return out.toByteArray();
    }

    /**
     * To suspend a scheduledReport with jobID
     *
     * @param scheduledJobID
     * @param userID
     * @param password
     * @return boolean true if report is suspended and saved on server
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public boolean suspendScheduledReport(String scheduledJobID, String userID, String password) throws
            AccessDeniedException, InvalidParametersException, OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::suspendScheduledReport";
        Logger.log(METHOD_NAME + " BEGIN", 1);
        initSession(userID, password);
        return executeSuspendScheduledReport(scheduledJobID);
    }

  /**
   * To suspend a scheduledReport with jobID for given sessionToken
   *
   * @param scheduledJobID
   * @param bipSessionToken
   * @return boolean true if report is suspended and saved on server
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected scheduling exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public boolean suspendScheduledReportInSession(String scheduledJobID,
                                               String bipSessionToken) throws
    AccessDeniedException, InvalidParametersException, OperationFailedException
  {
    final String METHOD_NAME = "PublicReportService::suspendScheduledReportInSession";
    Logger.log(METHOD_NAME + " BEGIN", 1);
    validateSession(bipSessionToken);
    return executeSuspendScheduledReport(scheduledJobID);
  }

    /**
     * To suspend a scheduledReport with jobID
     *
     * @param scheduledJobID
     * @return boolean true if report is suspended and saved on server
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private boolean executeSuspendScheduledReport(String scheduledJobID) throws AccessDeniedException, InvalidParametersException, OperationFailedException {
        final String METHOD_NAME = "PublicReportService::executeSuspendScheduledReport";
        if(scheduledJobID==null||scheduledJobID.equals("")) {
            Logger.log(METHOD_NAME + " Failure: Due to Invalid Scheduled JobID",
                       5);
            throw new InvalidParametersException(METHOD_NAME + " Failure: Due to Invalid Scheduled JobID");
        }
        Scheduler s = new SchedulerImpl();
        if (s == null) {
            Logger.log(METHOD_NAME + " Failure: Due to unable to define a Scheduler implementation object", 5);
            throw new OperationFailedException(METHOD_NAME + " Failure: Due to unable to define a Scheduler implementation object");
        }

        try {
            s.suspend(scheduledJobID, getOwnJobGroup(s, scheduledJobID));
        } catch (AccessDeniedException e) {
            throw e;
        } catch (Exception e) {
            Logger.log(e, 5);
            throw new OperationFailedException(METHOD_NAME + " Failure: suspend job [" + scheduledJobID + "] from BIPServer", e);
        }
        return true;
    }

    /**
     * To resume a already suspended scheduled report with jobID
     *
     * @param scheduledJobID
     * @param userID
     * @param password
     * @return boolean true if report is resumed and saved on server
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public boolean resumeScheduledReport(String scheduledJobID, String userID, String password) throws
            AccessDeniedException, InvalidParametersException, OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::resumeScheduledReport";
        Logger.log(METHOD_NAME + " BEGIN", 1);
        initSession(userID, password);
        return executeResumeScheduledReport(scheduledJobID);
    }

  /**
   * To resume a already suspended scheduled report with jobID for given sessionToken
   *
   * @param scheduledJobID
   * @param bipSessionToken
   * @return boolean true if report is resumed and saved on server
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected scheduling exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public boolean resumeScheduledReportInSession(String scheduledJobID,
                                         String bipSessionToken) throws
    AccessDeniedException, InvalidParametersException, OperationFailedException
  {
    final String METHOD_NAME = "PublicReportService::resumeScheduledReportInSession";
    Logger.log(METHOD_NAME + " BEGIN", 1);
    validateSession(bipSessionToken);
    return executeResumeScheduledReport(scheduledJobID);
  }

    /**
     * To resume a already suspended scheduled report with jobID
     *
     * @param scheduledJobID
     * @return boolean true if report is resumed and saved on server
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private boolean executeResumeScheduledReport(String scheduledJobID) throws AccessDeniedException, InvalidParametersException, OperationFailedException {
        final String METHOD_NAME = "PublicReportService::executeResumeScheduledReport";
        if(scheduledJobID==null||scheduledJobID.equals("")) {
            Logger.log(METHOD_NAME + " Failure: Due to Invalid Empty Scheduled JobID",
                       5);
            throw new InvalidParametersException(METHOD_NAME + " Failure: Due to Invalid Empty Scheduled JobID");
        }
       Scheduler s = new SchedulerImpl();
        if (s == null) {
            Logger.log(METHOD_NAME + " Failure: Due to unable to define a Scheduler implementation object", 5);
            throw new OperationFailedException(METHOD_NAME + " Failure: Due to unable to define a Scheduler implementation object");
        }
        try {
            s.resume(scheduledJobID, getOwnJobGroup(s, scheduledJobID));
        } catch (AccessDeniedException e) {
            throw e;
        } catch (Exception e) {
            Logger.log(e, 5);
            throw new OperationFailedException(METHOD_NAME + " Failure: resume job [" + scheduledJobID + "] from BIPServer", e);
        }
        return true;
    }

    /**
     * To delete a scheduled report with jobID
     *
     * @param scheduledJobID
     * @param userID
     * @param password
     * @return boolean true if report is deleted from server
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public boolean deleteScheduledReport(String scheduledJobID, String userID, String password) throws
            AccessDeniedException, InvalidParametersException, OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::deleteScheduledReport";
        Logger.log(METHOD_NAME + " BEGIN", 1);
        initSession(userID, password);
        return executeDeleteScheduledReport(scheduledJobID);
    }

  /**
   * To delete a scheduled report with jobID for given sessionToken
   *
   * @param scheduledJobID
   * @param bipSessionToken
   * @return boolean true if report is deleted from server
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected scheduling exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public boolean deleteScheduledReportInSession(String scheduledJobID,
                                         String bipSessionToken) throws
    AccessDeniedException, InvalidParametersException, OperationFailedException
  {
    final String METHOD_NAME = "PublicReportService::deleteScheduledReportInSession";
    Logger.log(METHOD_NAME + " BEGIN", 1);
    validateSession(bipSessionToken);
    return executeDeleteScheduledReport(scheduledJobID);
  }

    /**
     * To delete a scheduled report with jobID
     *
     * @param scheduledJobID
     * @return boolean true if report is deleted from server
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private boolean executeDeleteScheduledReport(String scheduledJobID) throws AccessDeniedException, InvalidParametersException, OperationFailedException {
        final String METHOD_NAME = "PublicReportService::executeDeleteScheduledReport";
        if(scheduledJobID==null||scheduledJobID.equals("")) {
            Logger.log(METHOD_NAME + " Failure: Due to Invalid Scheduled JobID: " + scheduledJobID,
                       5);
            throw new InvalidParametersException(METHOD_NAME + " Failure: Due to Invalid Scheduled JobID: " + scheduledJobID);
        }
        Scheduler s = new SchedulerImpl();
        if (s == null) {
            Logger.log(METHOD_NAME + " Failure: Due to unable to define a Scheduler implementation object", 5);
            throw new OperationFailedException(METHOD_NAME + " Failure: Due to unable to define a Scheduler implementation object");
        }
        try {
            s.unschedule(scheduledJobID, getOwnJobGroup(s, scheduledJobID));
        } catch (AccessDeniedException e) {
            throw e;
        } catch (Exception e) {
            Logger.log(e, 5);
            throw new OperationFailedException(METHOD_NAME + " Failure: delete job [" + scheduledJobID + "] from BIPServer", e);
        }
        return true;
    }

    /**
     * To delete a scheduled report history with jobID
     *
     * @param scheduledJobID
     * @param userID
     * @param password
     * @return boolean true if report history is deleted from server
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public boolean deleteScheduledReportHistory(String scheduledJobID, String userID, String password) throws
            AccessDeniedException, InvalidParametersException, OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::deleteScheduledReportHistory";
        Logger.log(METHOD_NAME + " BEGIN", 1);
        initSession(userID, password);
        return executeDeleteScheduledReportHistory(scheduledJobID);
    }

  /**
   * To delete a scheduled report history with jobID for given sessionToken
   *
   * @param scheduledJobID
   * @param bipSessionToken
   * @return boolean true if report history is deleted from server
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected scheduling exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public boolean deleteScheduledReportHistoryInSession(String scheduledJobID,
                                         String bipSessionToken) throws
    AccessDeniedException, InvalidParametersException, OperationFailedException
  {
    final String METHOD_NAME = "PublicReportService::deleteScheduledReportHistoryInSession";
    Logger.log(METHOD_NAME + " BEGIN", 1);
    validateSession(bipSessionToken);
    return executeDeleteScheduledReportHistory(scheduledJobID);
  }

    /**
     * To delete a scheduled report history with jobID
     *
     * @param scheduledJobID
     * @return boolean true if report history is deleted from server
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private boolean executeDeleteScheduledReportHistory(String scheduledJobID) throws AccessDeniedException, InvalidParametersException, OperationFailedException {
        final String METHOD_NAME = "PublicReportService::executeDeleteScheduledReportHistory";
        if(scheduledJobID==null||scheduledJobID.equals("")) {
            Logger.log(METHOD_NAME + " Failure: Due to Invalid Scheduled JobID: " + scheduledJobID,
                       5);
            throw new InvalidParametersException(METHOD_NAME + " Failure: Due to Invalid Scheduled JobID: " + scheduledJobID);
        }
        Scheduler s = new SchedulerImpl();
        if (s == null) {
            Logger.log(METHOD_NAME + " Failure: Due to unable to define a Scheduler implementation object", 5);
            throw new OperationFailedException(METHOD_NAME + " Failure: Due to unable to define a Scheduler implementation object");
        }
        try {
            getOwnJobGroup(s, scheduledJobID);
            s.deleteJobHistory(scheduledJobID);
        } catch (AccessDeniedException e) {
            throw e;
        } catch (Exception e) {
            Logger.log(e, 5);
            throw new OperationFailedException(METHOD_NAME + " Failure: resume job [" + scheduledJobID + "] from BIPServer", e);
        }
        return true;
    }

    /**
     * The group of the job, which only its owner or an administrator may suspend, resume or delete,
     * as on the schedules page
     *
     * @param s
     * @param scheduledJobID
     * @return String - the job's group
     * @exception AccessDeniedException - the session's user neither owns the job nor is an administrator
     */
    private String getOwnJobGroup(Scheduler s, String scheduledJobID) throws AccessDeniedException, ServerException {
        SchedulerJobInfo job = s.getScheduleJobInfo(scheduledJobID);
        XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
        if (!job.getUsername().equals(user.getName()) && !user.hasRole("XMLP_ADMIN")) {
            throw new AccessDeniedException("Job [" + scheduledJobID + "] belongs to another user");
        }
        return job.getJobGroup();
    }

    // 0. check params validity
    // 1. check if report has name already exist
    // 2. if not create report, commit report
    // 3. add layout
    /**
     * To create a report in the given folder, optionally uploading a template and its XLIFF file
     *
     * @param reportName - name of the report
     * @param folderAbsolutePathURL - the absolute path of the xdo's folder (or subfolder) into which you want to create this report
     * @param templateFileName - the template file name such as temp.rtf
     * @param templateData - the template binary data that can be retrieved by its fileName: temp.rtf
     * @param XLIFFFileName - the template XLIFF file that can be used to translate the template
     * @param XLIFFData - binary data for XLIFF file
     * @param updateFlag - false: fail if the report already exists
     * @param userID
     * @param password
     * @return String - fullReportPathStr as creation successful or Exceptions if the report creation failed
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public String createReport(String reportName, String folderAbsolutePathURL, String templateFileName,
                               byte[] templateData, String XLIFFFileName, byte[] XLIFFData,
                               boolean updateFlag, String userID, String password) throws
            AccessDeniedException, InvalidParametersException, OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::createReport";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);
        ServerSession sess = initSession(userID, password);
        return executeCreateReport(reportName, folderAbsolutePathURL,
                                   templateFileName, templateData, XLIFFFileName,
                                   XLIFFData, updateFlag, sess);
    }

  /**
   * To create a report in the given folder with given sessionToken, optionally uploading a template and its XLIFF file
   *
   * @param reportName - name of the report
   * @param folderAbsolutePathURL - the absolute path of the xdo's folder (or subfolder) into which you want to create this report
   * @param templateFileName - the template file name such as temp.rtf
   * @param templateData - the template binary data that can be retrieved by its fileName: temp.rtf
   * @param XLIFFFileName - the template XLIFF file that can be used to translate the template
   * @param XLIFFData - binary data for XLIFF file
   * @param updateFlag - false: fail if the report already exists
   * @param bipSessionToken
   * @return String - fullReportPathStr as creation successful or Exceptions if the report creation failed
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected scheduling exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public String createReportInSession(String reportName, String folderAbsolutePathURL,
                               String templateFileName, byte[] templateData,
                               String XLIFFFileName, byte[] XLIFFData,
                               boolean updateFlag,  String bipSessionToken) throws
    AccessDeniedException, InvalidParametersException, OperationFailedException
  {
    final String METHOD_NAME = "PublicReportService::createReportInSession";
    Logger.log(METHOD_NAME + " Service BEGIN", 1);
    ServerSession sess = validateSession(bipSessionToken);
    return executeCreateReport(reportName, folderAbsolutePathURL,
                               templateFileName, templateData,
                               XLIFFFileName, XLIFFData,
                               updateFlag, sess);
  }



    /**
     * To create a report in the given folder, optionally uploading a template and its XLIFF file
     *
     * @param reportName - name of the report
     * @param folderAbsolutePathURL - the absolute path of the xdo's folder (or subfolder) into which you want to create this report
     * @param templateFileName - the template file name such as temp.rtf
     * @param templareData - the template binary data that can be retrieved by its fileName: temp.rtf
     * @param XLIFFFileName - the template XLIFF file that can be used to translate the template
     * @param XLIFFData - binary data for XLIFF file
     * @param updateFlag - false: fail if the report already exists
     * @param sess - ServerSession
     * @return String - fullReportPathStr as creation successful or Exceptions if the report creation failed
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private String  executeCreateReport(String reportName, String folderAbsolutePathURL,
                                         String templateFileName,
                                         byte[] templareData, String XLIFFFileName,
                                         byte[] XLIFFData, boolean updateFlag,
                                         ServerSession sess) throws InvalidParametersException,
            OperationFailedException
    {
        reportName = (reportName == null) ? null : reportName.trim();
        boolean bUploadTemplate = true;
        final String METHOD_NAME = "PublicReportService::executeCreateReport";
        if (reportName == null || reportName.equals("")) {
            throw new InvalidParametersException(METHOD_NAME + " Failure: due to empty Report Name");
        } else {
            reportName =
                    reportName.endsWith(".xdo") ? reportName.substring(0, reportName.length() -
                                                                       4) : reportName;

            if (validateReportName(reportName) == false) {
              throw new InvalidParametersException(
                METHOD_NAME +" Failure: due to Report Name contains special characters for report [" +
                reportName);
            }
            // check length of report name
            if( reportName.length() > 50 ) {
                throw new InvalidParametersException(METHOD_NAME + " Failure: due to Report Name exceeds maximum length of 50 chars for report [" + reportName);
            }
        }
        if (templareData == null || templareData.length == 0) {
            bUploadTemplate = false;
        } else {
            // set the default file name if templateFileName is empty
            if (templateFileName == null || templateFileName.equals("")) {
                templateFileName = reportName + ".rtf";
            }
        }
        String new_folderAbsolutePath = "";
        String[] folderNms = folderAbsolutePathURL.split("/");
        for(int i = 0; i < folderNms.length; i++ ){
            // check folder name length
            if( folderNms[i].trim().length() > 50 ) {
                throw new InvalidParametersException(METHOD_NAME + " Failure: due to Folder Name exceeds maximum length of 50 chars for folder [" + folderNms[i]);
            }
            if( folderNms[i].trim().equals("") == false ) {
                // validate the parent folder name
                if( validateReportName(folderNms[i].trim()) == false) {
                    throw new InvalidParametersException(METHOD_NAME + " Failure: due to Folder Name contains special characters for folder [" + folderNms[i]);
                }
                new_folderAbsolutePath += ("/" + folderNms[i].trim());
            }
        }
        // get the new trimmed folder path
        folderAbsolutePathURL = new_folderAbsolutePath;

        String reportAbsolutePath = null;
        // always use report folder name the same as report name
        reportAbsolutePath = (folderAbsolutePathURL != null && folderAbsolutePathURL.endsWith("/") ?
                folderAbsolutePathURL + reportName + "/" + reportName + ".xdo" :
                folderAbsolutePathURL + "/" + reportName + "/" + reportName + ".xdo");


		if (reportAbsolutePath != null && !reportAbsolutePath.equals("")) {
			if(!(reportAbsolutePath.startsWith("/"))){
				reportAbsolutePath = "/"+reportAbsolutePath;
			}
            //check if report exist already
            if(updateFlag==false) {
              if (sess.exists(reportAbsolutePath) == true) {
                Logger.log(METHOD_NAME + " Failure: Due to Report with Path [" + reportAbsolutePath + "] already exist!", 5);
                throw new InvalidParametersException(METHOD_NAME + " Failure: Due to Report with Path [" + reportAbsolutePath + "] already exist!");
              }
            }

            // create a new ReportDefinition.
            oracle.apps.xdo.server.ReportDefinition reportDefn = sess.createReportDefinition();
            if (reportDefn == null) {
                // BIP server failure
                Logger.log("PublicReportService::executeCreateReport Failure: due to unable to create ReportDefinition", 5);
                throw new OperationFailedException(METHOD_NAME + " Failure: Due to unable to create new Report Definition for ReportAbsolutePath [" + reportAbsolutePath + "]");
            }

            try {
                sess.commitReport(reportAbsolutePath, reportDefn);
            } catch (ServerException se) {
                Logger.log(METHOD_NAME + " Failure: for creating new report with empty report definition as AbsolutePath[" + reportAbsolutePath + "] due to " + se.getStackTrace(), 5);
                throw new OperationFailedException(METHOD_NAME + " Failure: Due to unable to create new Report with empty report definition as AbsolutePath [" + reportAbsolutePath + "] due to " + se);
            }

            if( bUploadTemplate == false )
                return reportAbsolutePath;

            // Now do commit template to the created empty report on tree
            LayoutManager layout = sess.getLayoutManager();
            try {
                // commit the template, then the XLIFF file if given
                layout.commitReportTemplate(reportAbsolutePath, templateFileName, new ByteArrayInputStream(templareData));
                if( XLIFFData != null && XLIFFData.length != 0 ) {
                    if ( XLIFFFileName == null || XLIFFFileName.equals("") ) {
                        XLIFFFileName = reportName + ".xlf";
                    }
                    layout.commitReportTemplate(reportAbsolutePath,
                                                XLIFFFileName,
                                                new ByteArrayInputStream(XLIFFData));
                }
            } catch (ServerException se) {
                Logger.log(se, 5);
                throw new OperationFailedException(METHOD_NAME + " Failure: Unable to create new template for Report [" + reportAbsolutePath + "] Due to " + se);
            }

            // set the template into the report definition and commit it
            reportDefn.setDefaultTemplateName("Default Template");
            oracle.apps.xdo.server.LayoutTemplate template = null;
            template = layout.createTemplate();

            template.setName("Default Template");
            template.setURL(templateFileName);
            template.setType("rtf");
            template.setFormats((String[][])null);
            reportDefn.addLayoutTemplate(template);

            try {
                sess.commitReport(reportAbsolutePath, reportDefn);
            } catch (ServerException se) {
                Logger.log(METHOD_NAME + " Failure: for creating new report as AbsolutePath[" + reportAbsolutePath + "] due to " + se.getStackTrace(), 5);
                throw new OperationFailedException(METHOD_NAME + " Failure: Due to unable to create new Report as AbsolutePath [" + reportAbsolutePath + "] due to " + se);
            }
        } else {
            throw new InvalidParametersException(METHOD_NAME + " Failure: due to empty Report's Absolute Path");
        }
        return reportAbsolutePath;
    }// end of createReport

    /**
     * Validate the reportName contains none of the reserved special characters
     * (a '~' is allowed as first character)
     * @param reportName
     * @return boolean
     */
	private boolean validateReportName(String reportName)
	{
		if (reportName.contains("/")
        || reportName.contains("\\") || reportName.contains("\"") || reportName.contains("\'") ||
			reportName.substring(1).contains("~") || reportName.contains("&") || reportName.contains("*") ||
			reportName.contains("+") || reportName.contains("<") || reportName.contains(">") ||
            reportName.contains("%")) {
			return false;
		}
		return true;
	}

    private boolean validateTemplateFileName(String templateFile)
    {
      if (templateFile.endsWith(".rtf") ||
          templateFile.endsWith(".pdf") ||
          templateFile.endsWith(".excel") ||
          templateFile.endsWith(".flash") ||
          templateFile.endsWith(".xslfo") ||
          templateFile.endsWith(".xslhtml") ||
          templateFile.endsWith(".xslxml") ||
          templateFile.endsWith(".xsltext") ||
          templateFile.endsWith(".etext") ||
          templateFile.endsWith(".xpt") ||
          templateFile.endsWith(".xpa")) {
        return true;
      }
      return false;
    }

    /**
     * To edit a report with given BIPReportDefinition object
     *
     * @param reportAbsPath
     * @param newReportDefn
     * @param userID
     * @param password
     * @return boolean true if changes are made and saved successfully
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public boolean updateReportDefinition(String reportAbsPath, ReportDefinition newReportDefn, String userID, String password) throws
            AccessDeniedException, InvalidParametersException, OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::updateReportDefinition";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);
        ServerSession sess = initSession(userID, password);
        return executeUpdateReportDefinition(reportAbsPath, newReportDefn, sess);
    }

  /**
   * To edit a report with given BIPReportDefinition object for given sessionToken
   *
   * @param reportAbsPath
   * @param newReportDefn
   * @param bipSessionToken
   * @return boolean true if changes are made and saved successfully
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected scheduling exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public boolean updateReportDefinitionInSession(String reportAbsPath,
                                         ReportDefinition newReportDefn,
                                         String bipSessionToken) throws
    AccessDeniedException, InvalidParametersException, OperationFailedException
  {
    final String METHOD_NAME = "PublicReportService::updateReportDefinitionInSession";
    Logger.log(METHOD_NAME + " Service BEGIN", 1);
    ServerSession sess = validateSession(bipSessionToken);
    return executeUpdateReportDefinition(reportAbsPath, newReportDefn, sess);
  }


    /**
     * To edit a report with given BIPReportDefinition object
     *
     * @param reportAbsPath
     * @param newReportDefn
     * @param sess - ServerSession
     * @return boolean true if changes are made and saved successfully
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private boolean  executeUpdateReportDefinition(String reportAbsPath,
                                                    ReportDefinition newReportDefn,
                                                    ServerSession sess) throws InvalidParametersException,
            OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::executeUpdateReportDefinition";
        if (reportAbsPath == null || reportAbsPath.equals("")) {
            Logger.log(METHOD_NAME + " Failure: Due to Empty ReportAbsolutePath",
                       1);
            throw new InvalidParametersException(METHOD_NAME + " Failure: Due to Empty ReportAbsolutePath");
        } else if (newReportDefn == null) {
            Logger.log(METHOD_NAME + " Failure: Nothing to update for ReportDefinition",
                       1);
            throw new InvalidParametersException(METHOD_NAME + " Failure: Nothing to update for ReportDefinition");
        } else {
            oracle.apps.xdo.server.ReportDefinition reportDefn = null;
            try {
              reportDefn = sess.getReportDefinition(reportAbsPath);
            } catch (ReportException re) {
              Logger.log(METHOD_NAME +
                " Failure : Unable to retrieve ReportDefinition for report [" +
                reportAbsPath + "] Due to ", re);
              throw new OperationFailedException(METHOD_NAME +
                " Failure: Unable to retrieve ReportDefinition for report [" +
                reportAbsPath + "] Due to " + re);
            }
            if (reportDefn == null) {
                Logger.log(METHOD_NAME + " Failure: due to unable to extract ReportDefinition for report [" + reportAbsPath + "]", 5);
                throw new OperationFailedException(METHOD_NAME + " Failure: Due to unable to extract Report Definition for ReportAbsolutePath [" + reportAbsPath + "]");
            }

            // update to the reportDefn the info supported on B.I.P.
            // report description
            reportDefn.setDescription(newReportDefn.getReportDescription());
            reportDefn.setTitle(newReportDefn.getReportDefnTitle());
            reportDefn.setDefaultTemplateName(newReportDefn.getDefaultTemplateId());

            reportDefn.setReportProperty("online",
                                         (newReportDefn.isOnLine()) ? "true" :
                                         "false");
            reportDefn.setReportProperty("autoRun",
                                         (newReportDefn.isAutoRun()) ? "true" :
                                         "false");
            reportDefn.setReportProperty("showControls",
                                         (newReportDefn.isShowControls()) ? "true" : "false");
            reportDefn.setReportProperty("openLinkInNewWindow",
                                         (newReportDefn.isOpenLinkInNewWindow()) ? "true" : "false");
            reportDefn.setReportProperty("diagnostics",
                                         (newReportDefn.isDiagnostics()) ? "true" : "false");
            reportDefn.setReportProperty("cacheDocument",
                                         (newReportDefn.isCacheDocument()) ? "true" : "false");
            reportDefn.setReportProperty("useExcelProcessor",
                                         (newReportDefn.isUseExcelProcessor()) ? "true" : "false");
            reportDefn.setReportProperty("showReportLinks",
                                         (newReportDefn.isShowReportLinks()) ? "true" : "false");
            reportDefn.setReportProperty("parameterColumns",
                                         newReportDefn.getParameterColumns()+"");

            LayoutManager layout = sess.getLayoutManager();
            if( layout != null &&
                newReportDefn.getTemplateIds() != null &&
                newReportDefn.getTemplateIds().length>0 ) {

                oracle.apps.xdo.server.LayoutTemplate template = null;
                TemplateFormatsLabelValues templateFmt = null;

                for(int i = 0; i < newReportDefn.getTemplateIds().length; i++ )
                {
                    template = layout.createTemplate();
                    templateFmt = newReportDefn.getListOfTemplateFormatsLabelValues()[i];
                    // this is template ID
                    template.setName(newReportDefn.getTemplateIds()[i]);
                    if( templateFmt !=null ) {
                        // these are template format
                        template.setType(templateFmt.getTemplateType());
                        template.setURL(templateFmt.getTemplateURL());

                        String[][] formats  = new String[templateFmt.getListOfTemplateFormatLabelValue().length][];
                        for(int j =0; j < templateFmt.getListOfTemplateFormatLabelValue().length; j++ ) {
                          formats[j] = new String[2];
                          formats[j][0] = ((templateFmt.getListOfTemplateFormatLabelValue())[j]).getTemplateFormatLabel();
                          formats[j][1] = ((templateFmt.getListOfTemplateFormatLabelValue())[j]).getTemplateFormatValue();
                        }
                        template.setFormats(formats);
                    }
                    reportDefn.addLayoutTemplate(template);
                }
            }

            try {
                sess.commitReport(reportAbsPath, reportDefn);
            } catch (ServerException se) {
                Logger.log(METHOD_NAME + " Failure: for creating new report as AbsolutePath[" + reportAbsPath + "] due to " + se.getStackTrace(), 5);
                throw new OperationFailedException(METHOD_NAME + " Failure: Due to unable to create new Report as AbsolutePath [" + reportAbsPath + "] due to " + se);
            }
        }
        return true;
    }// end of updateReportDefinition

    /**
     * create a folder for given absolute path
     *
     * @param folderAbsolutePath
     * @param userID
     * @param password
     * @return String return the new folder path
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public String createReportFolder(String folderAbsolutePath, String userID, String password) throws
            AccessDeniedException, InvalidParametersException, OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::createReportFolder";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);
        ServerSession sess = initSession(userID, password);
        return executeCreateReportFolder(folderAbsolutePath, sess);
    }

  /**
   * create a folder for given absolute path for given sessionToken
   *
   * @param folderAbsolutePath
   * @param bipSessionToken
   * @return String return the new folder path
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected scheduling exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public String createReportFolderInSession(String folderAbsolutePath,
                                         String bipSessionToken) throws
    AccessDeniedException, InvalidParametersException, OperationFailedException
  {
    final String METHOD_NAME = "PublicReportService::createReportFolderInSession";
    Logger.log(METHOD_NAME + " Service BEGIN", 1);
    ServerSession sess = validateSession(bipSessionToken);
    return executeCreateReportFolder(folderAbsolutePath, sess);
  }


    /**
     * create a folder for given absolute path
     *
     * @param folderAbsolutePath
     * @param sess - ServerSession
     * @return String return the new folder path
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private String  executeCreateReportFolder(String folderAbsolutePath,
                                       ServerSession sess) throws InvalidParametersException,
            OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::executeCreateReportFolder";
        if (folderAbsolutePath == null || folderAbsolutePath.equals("")) {
            throw new InvalidParametersException(METHOD_NAME + " Failure: due to empty Report's Absolute Folder Path");
        } else {
			if (!(folderAbsolutePath.startsWith("/"))) {
				folderAbsolutePath = "/" + folderAbsolutePath;
			}
            String new_folderAbsolutePath = "";
            String[] folderNms = folderAbsolutePath.split("/");
            for (int i = 0; i < folderNms.length; i++) {
                // check folder name length
                if (folderNms[i].trim().length() > 50) {
                    throw new InvalidParametersException(METHOD_NAME + " Failure: due to Folder Name exceeds maximum length of 50 chars for folder [" + folderNms[i]);
                }
                if (folderNms[i].trim().equals("") == false) {
                    // validate the parent folder name
                    if (validateReportName(folderNms[i].trim()) == false) {
                        throw new InvalidParametersException(METHOD_NAME + " Failure: due to Folder Name contains special characters for folder [" + folderNms[i]);
                    }
                    new_folderAbsolutePath += ("/" + folderNms[i].trim());
                }
            }

            try {
                sess.createFolder(new_folderAbsolutePath);
            } catch (ServerException se) {
                Logger.log(se, 5);
                throw new OperationFailedException(METHOD_NAME + " Failure: Unable to create new Folder [" + new_folderAbsolutePath + "] Due to " + se);
            }

            return new_folderAbsolutePath;
        }

    }

    /**
     * To upload a template for the given report
     *
     * @param reportAbsolutePath
     * @param templateFileName
     * @param templateData
     * @param userID
     * @param password
     * @return boolean
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public boolean uploadTemplateForReport(String reportAbsolutePath, String templateFileName, byte[] templateData,
                                            String userID, String password) throws
            AccessDeniedException, InvalidParametersException, OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::uploadTemplateForReport";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);
        ServerSession sess = initSession(userID, password);
        return executeUploadTemplateForReport(reportAbsolutePath, templateFileName, templateData, sess);
    }

  /**
   * To upload a template for the given report with given sessionToken
   *
   * @param reportAbsolutePath
   * @param templateFileName
   * @param templateData
   * @param bipSessionToken
   * @return boolean
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected scheduling exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public boolean uploadTemplateForReportInSession(String reportAbsolutePath,
                                           String templateFileName,
                                           byte[] templateData,
                                           String bipSessionToken) throws
    AccessDeniedException, InvalidParametersException, OperationFailedException
  {
    final String METHOD_NAME = "PublicReportService::uploadTemplateForReportInSession";
    Logger.log(METHOD_NAME + " Service BEGIN", 1);
    ServerSession sess = validateSession(bipSessionToken);
    return executeUploadTemplateForReport(reportAbsolutePath, templateFileName,
                                          templateData, sess);
  }

    /**
     * To upload a template for the given report
     *
     * @param reportAbsolutePath
     * @param templateFileName
     * @param templareData
     * @param sess
     * @return boolean
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private boolean executeUploadTemplateForReport(String reportAbsolutePath, String templateFileName, byte[] templareData,
                                        ServerSession sess) throws AccessDeniedException, InvalidParametersException, OperationFailedException
    {
      final String METHOD_NAME = "PublicReportService::executeUploadTemplateForReport";
      if (reportAbsolutePath == null || reportAbsolutePath.equals("")) {
        throw new InvalidParametersException(METHOD_NAME + " Failure: due to empty Report's Absolute Path");
      } else {
        templateFileName = templateFileName.trim();
        if (templateFileName == null || templateFileName.equals("")) {
          throw new InvalidParametersException(METHOD_NAME + " Failure: due to empty Template Filename");
        } else {
          // which file type is accepted for upload template on BIPServer
          if (validateTemplateFileName(templateFileName) == false) {
            throw new InvalidParametersException(METHOD_NAME + " Failure: due to Template File type for Template [" + templateFileName + "]");
          }
        }
        if (templareData == null || templareData.length == 0) {
          throw new InvalidParametersException(METHOD_NAME+" Failure: due to nothing to upload template");
        }
        try {
            sess.getReport(reportAbsolutePath);
        } catch (ReportException re) {
            Logger.log(METHOD_NAME + " Returns: user has no access to run report[" + reportAbsolutePath + "] due to " + re.getStackTrace(), 1);
            throw new AccessDeniedException(METHOD_NAME + " Failure: user has no access to report[" + reportAbsolutePath + "] due to " + re.getStackTrace());
        } catch (Exception ge) {
            Logger.log(METHOD_NAME + " Returns: user has no access to run report[" + reportAbsolutePath + "] due to " + ge.getStackTrace(), 1);
            throw new AccessDeniedException(METHOD_NAME + " Failure: user has no access to report[" + reportAbsolutePath + "] due to " + ge.getStackTrace());
        }

        LayoutManager mgr = sess.getLayoutManager();
        try {
          mgr.commitReportTemplate(reportAbsolutePath, templateFileName, new ByteArrayInputStream(templareData));
        } catch (ServerException se) {
          Logger.log(se, 5);
          throw new OperationFailedException(METHOD_NAME + " Failure: Unable to create new template for Report [" + reportAbsolutePath + "] Due to " + se);
        }
      }

      return true; // report template created
    }
    /**
     * To remove a template of given name from named report
     *
     * @param reportAbsolutePath
     * @param templateFileName
     * @param userID
     * @param password
     * @return boolean
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public boolean removeTemplateForReport(String reportAbsolutePath, String templateFileName, String userID, String password) throws
            AccessDeniedException, InvalidParametersException, OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::removeTemplateForReport";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);
        ServerSession sess = initSession(userID, password);
        return executeRemoveTemplateForReport(reportAbsolutePath, templateFileName, sess);
    }

  /**
   * To remove a template of given name from named report with bipSessionToken
   *
   * @param reportAbsolutePath
   * @param templateFileName
   * @param bipSessionToken
   * @return boolean
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected scheduling exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public boolean removeTemplateForReportInSession(String reportAbsolutePath,
                                           String templateFileName,
                                           String bipSessionToken) throws
    AccessDeniedException, InvalidParametersException, OperationFailedException
  {
    final String METHOD_NAME = "PublicReportService::removeTemplateForReportInSession" ;
    Logger.log(METHOD_NAME + " Service BEGIN", 1);
    ServerSession sess = validateSession(bipSessionToken);
    return executeRemoveTemplateForReport(reportAbsolutePath, templateFileName,
                                          sess);
  }

    /**
     * To remove a template of given name from named report
     *
     * @param reportAbsolutePath
     * @param templateFileName
     * @param sess
     * @return boolean
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private boolean executeRemoveTemplateForReport(String reportAbsolutePath, String templateFileName,
                                        ServerSession sess) throws InvalidParametersException, OperationFailedException
    {
      final String METHOD_NAME = "PublicReportService::executeRemoveTemplateForReport";
      if (reportAbsolutePath == null || reportAbsolutePath.equals("")) {
        throw new InvalidParametersException(METHOD_NAME + " Failure: due to empty Report's Absolute Path");
      } else {
        if (templateFileName == null || templateFileName.equals("")) {
          throw new InvalidParametersException( METHOD_NAME + " Failure: due to empty Template Filename");
        } else {
          LayoutManager mgr = sess.getLayoutManager();
          try {
              mgr.removeReportTemplate(reportAbsolutePath, templateFileName);
          } catch (ServerException se) {
              Logger.log(se, 5);
              throw new OperationFailedException(METHOD_NAME + " Failure: Unable to remove template [" + templateFileName + "] for Report [" + reportAbsolutePath + "] Due to " + se);
          }
        }
      }

      return true; // report template removed
    }

    /**
     * Uploads one chunk of report data at a time, appending it to a temporary file.
     * The first call (with an empty fileID) creates the file; the returned ID is
     * passed to further calls to append more data.
     *
     * @param fileID
     * @param reportDataChunk
     * @return String
     * @exception OperationFailedException - unexpected exception
     *
     */
    public String uploadReportDataChunk(String fileID, byte[] reportDataChunk) throws OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::uploadReportDataChunk";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);
        File file = null;
        String fileName = null;

        if (fileID==null||fileID.equals("")) {
            // create a new TemporaryFile to receive the new Uploaded reportchunk data
            try {
                file = TemporaryStorage.getFile();
                fileName = file.getName();
                Logger.log(METHOD_NAME + " the first chunk of XML Report Data", 1);
            } catch (IOException ioe) {
                Logger.log(METHOD_NAME +" Failed: "+ioe, 5);
                throw new OperationFailedException(ioe);
            }
        } else {
            // the file ID must not leave the temporary directory
            if (fileID.contains("/") || fileID.contains("\\") || fileID.contains("..")) {
                Logger.log(METHOD_NAME + " Failed: due to invalid file ID [" + fileID + "]", 5);
                throw new OperationFailedException(METHOD_NAME + " Failed: due to invalid file ID [" + fileID + "]");
            }
            // resume upload Chunk
            fileName = fileID;
            Logger.log(METHOD_NAME + " countinuing uploading XML Report Data Chunk", 1);
        }
        String s_tempDir = SystemProperties.getProperty(
                 "APPLICATION_ROOT_PATH")+SystemProperties.getProperty("xdo-servlet-cache-dir")+"/";

        FileOutputStream fout = null;
        try {
            // append the dataChunk to the same tempFile
            fout = new FileOutputStream(s_tempDir + fileName, true);
            if (fout != null) {
                fout.write(reportDataChunk);
                fout.flush();
                fout.close();
            }

             fileID = fileName;
        } catch (IOException ioe) {
            Logger.log(METHOD_NAME +" Failed: "+ioe, 5);
            throw new OperationFailedException(ioe);
        }
        return fileID;
    }

    /**
     * This call returns the next 'size' bytes of the report output, starting at 'beginIdx'.
     * The offset in the returned chunk is -1 once the end of the data is reached.
     *
     * @param fileID
     * @param beginIdx
     * @param size
     * @return ReportDataChunk
     * @exception OperationFailedException - unexpected exception
     *
     */
    public ReportDataChunk downloadReportDataChunk(String fileID, int beginIdx, int size) throws OperationFailedException
    {
      final String METHOD_NAME = "PublicReportService::downloadReportDataChunk";
      Logger.log( METHOD_NAME + " Service BEGIN",1);
        String s_tempDir = SystemProperties.getProperty(
             "APPLICATION_ROOT_PATH")+SystemProperties.getProperty("xdo-servlet-cache-dir")+"/";
      String fileName = fileID;
      int newDataChunkSize = size;
      ReportDataChunk dataChunk = new ReportDataChunk();
      dataChunk.setReportDataFileID(fileID);
      // the file ID must not leave the temporary directory
      if (fileID != null && (fileID.contains("/") || fileID.contains("\\") || fileID.contains(".."))) {
        throw new OperationFailedException(
                   METHOD_NAME + " Failed: due to invalid file ID [" + fileID + "]");
      }
      FileInputStream fin = null;
      try
      {
          fin = new FileInputStream(s_tempDir + fileName);
          // if no record to return, return null record.
          if(fin.available()==0) {
              fin.close();
              dataChunk.setReportDataChunk(null);
              dataChunk.setReportDataOffset(-1);
              return dataChunk;
          }
          fin.skip(beginIdx);
	      byte[] fbuffer = new byte[fin.available() < newDataChunkSize ? fin.available() :
                                    newDataChunkSize];
          int count = fin.read(fbuffer);
          dataChunk.setReportDataChunk(fbuffer);
          fin.close();
          if( count == -1 )  dataChunk.setReportDataOffset(-1);
          else if (count < newDataChunkSize) {
            dataChunk.setReportDataOffset(-1);
            // clean-up the temporary file if it is done!
            if (fileID != null && !(fileID.equals(""))) {
              TemporaryStorage.close(fileID);
            }
          } else dataChunk.setReportDataOffset(beginIdx + newDataChunkSize);
      }
      catch (FileNotFoundException fne)
      {
        fne.printStackTrace();
        throw new OperationFailedException(
                   METHOD_NAME + " Failed: due to File ["+ fileID+ "] Not Found - ",fne);
      }
      catch (IOException ioe)
      {
          ioe.printStackTrace();
          throw new OperationFailedException(
                   METHOD_NAME + " Failed: due to ",ioe);
      }
      finally
      {
          if (fin != null) {
              try {
                  fin.close();
              } catch (IOException e) {
                  Logger.log(METHOD_NAME + " close failed: " + e, Logger.ERROR);
              }
          }
      }
      return dataChunk;
   }// end of downloadReportDataChunk

  /**
   * To upload a report with a zipped BIP report
   *
   * @param reportName
   * @param folderAbsolutePathURL
   * @param reportZippedData
   * @param userID
   * @param password
   * @return String
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected scheduling exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public String uploadReport(String reportName,
                             String folderAbsolutePathURL,
                             byte[] reportZippedData,
                             String userID, String password) throws
    AccessDeniedException, InvalidParametersException, OperationFailedException {
    final String METHOD_NAME = "PublicReportService::uploadReport";
    Logger.log(METHOD_NAME + " Service BEGIN", 1);
    ServerSession sess = initSession(userID, password);
    return executeUploadReport(reportName, folderAbsolutePathURL, reportZippedData, sess);
  }

  /**
   * To upload a report with a zipped BIP report with given bipSessionToken
   *
   * @param reportName
   * @param folderAbsolutePathURL
   * @param reportZippedData
   * @param bipSessionToken
   * @return String
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected scheduling exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public String uploadReportInSession(String reportName,
                                     String folderAbsolutePathURL,
                                     byte[] reportZippedData,
                                     String bipSessionToken) throws
    AccessDeniedException, InvalidParametersException, OperationFailedException {
    final String METHOD_NAME = "PublicReportService::uploadReportInSession";
    Logger.log(METHOD_NAME + " Service BEGIN", 1);
    ServerSession sess = validateSession(bipSessionToken);
    return executeUploadReport(reportName, folderAbsolutePathURL,
                               reportZippedData,  sess);
  }

  /**
  * To upload a report with a zipped BIP report
  *
  * @param reportName
  * @param folderAbsolutePathURL
  * @param reportZippedData
  * @param sess - Serversession
  * @return String
  * @exception OperationFailedException - unexpected scheduling exception
  * @exception InvalidParametersException - invalid parameters exception
  */
  private String  executeUploadReport(String reportName, String folderAbsolutePathURL,
                               byte[] reportZippedData, ServerSession sess) throws InvalidParametersException,
            OperationFailedException
    {
        reportName = reportName.trim();
        final String METHOD_NAME = "PublicReportService::executeUploadReport";
        if (reportName == null || reportName.equals("")) {
            throw new InvalidParametersException(METHOD_NAME + " Failure: due to empty Report Name");
        } else {
            reportName =
                    reportName.endsWith(".xdo") ? reportName.substring(0, reportName.length() -
                                                                       4) : reportName;

			if(validateReportName(reportName)==false) {
				throw new InvalidParametersException(METHOD_NAME+" Failure: due to Report Name contains special characters for report ["+reportName);
			}
            // check length of report name
            if( reportName.length() > 50 ) {
                throw new InvalidParametersException(METHOD_NAME + " Failure: due to Report Name exceeds maximum length of 50 chars for report [" + reportName);
            }
        }

        String new_folderAbsolutePath = "";
        String[] folderNms = folderAbsolutePathURL.split("/");
        for(int i = 0; i < folderNms.length; i++ ){
            // check folder name length
            if( folderNms[i].trim().length() > 50 ) {
                throw new InvalidParametersException(METHOD_NAME + " Failure: due to Folder Name exceeds maximum length of 50 chars for folder [" + folderNms[i]);
            }
            if( folderNms[i].trim().equals("") == false ) {
                // validate the parent folder name
                if( validateReportName(folderNms[i].trim()) == false) {
                    throw new InvalidParametersException(METHOD_NAME + " Failure: due to Folder Name contains special characters for folder [" + folderNms[i]);
                }
                new_folderAbsolutePath += ("/" + folderNms[i].trim());
            }
        }
        // get the new trimmed folder path
        folderAbsolutePathURL = new_folderAbsolutePath;

        String reportAbsolutePath = null;
        // always use report folder name the same as report name
        reportAbsolutePath = (folderAbsolutePathURL != null && folderAbsolutePathURL.endsWith("/") ?
                folderAbsolutePathURL + reportName + "/" + reportName + ".xdo" :
                folderAbsolutePathURL + "/" + reportName + "/" + reportName + ".xdo");

        if (reportAbsolutePath != null && !reportAbsolutePath.equals("")) {
            //check if report exist already
            if(sess.exists(reportAbsolutePath) == true) {
                Logger.log(METHOD_NAME + " Failure: Due to Report with Path [" + reportAbsolutePath + "] already exist!", 5);
                throw new InvalidParametersException(METHOD_NAME + " Failure: Due to Report with Path [" + reportAbsolutePath + "] already exist!");
            }

            try {
              // commit the report zip file by passing in the report Absolute Path
              // and input stream for data
              sess.commitReport(reportAbsolutePath, new ByteArrayInputStream(reportZippedData), true);
            } catch (ServerException se) {
                Logger.log(METHOD_NAME + " Failure: for creating new report with AbsolutePath[" + reportAbsolutePath + "] due to " + se.getStackTrace(), 5);
                throw new OperationFailedException(METHOD_NAME + " Failure: Due to unable to create new Report as AbsolutePath [" + reportAbsolutePath + "] due to " + se);
            }
        } else {
            throw new InvalidParametersException(METHOD_NAME + " Failure: due to empty Report's Absolute Path");
        }

        return reportAbsolutePath;
    }// end of executeUploadReport


    /**
     * To delete a report with given report absolute path
     *
     * @param reportAbsolutePath
     * @param userID
     * @param password
     * @return boolean
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public boolean  deleteReport(String reportAbsolutePath,
                                  String userID, String password) throws
            AccessDeniedException, InvalidParametersException, OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::deleteReport";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);
        ServerSession sess = initSession(userID, password);
        return executeDeleteReport(reportAbsolutePath, sess);
    }

    /**
     * To delete a report with given report absolute path with given bipSessionToken
     *
     * @param reportAbsolutePath
     * @param bipSessionToken
     * @return boolean
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public boolean deleteReportInSession(String reportAbsolutePath, String bipSessionToken) throws
            AccessDeniedException, InvalidParametersException, OperationFailedException
    {
      final String METHOD_NAME = "PublicReportService::deleteReportInSession";
      Logger.log(METHOD_NAME + " Service BEGIN", 1);
      ServerSession sess = validateSession( bipSessionToken);
      return executeDeleteReport(reportAbsolutePath, sess);
    }

    /**
     * To delete a report with given report absolute path
     *
     * @param reportAbsolutePath
     * @param sess
     * @return boolean
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private boolean executeDeleteReport(String reportAbsolutePath, ServerSession sess) throws InvalidParametersException,
            OperationFailedException
    {
      final String METHOD_NAME = "PublicReportService::executeDeleteReport";
      if (reportAbsolutePath != null && !reportAbsolutePath.equals("")) {
          int index = -1;
          String folderAbsolutePath = null;
          if (reportAbsolutePath.endsWith(".xdo")) {
              folderAbsolutePath =
                      reportAbsolutePath.substring(0, reportAbsolutePath.length() - 4);
              if ((index = folderAbsolutePath.lastIndexOf("/")) != -1) {
                  folderAbsolutePath =
                          folderAbsolutePath.substring(0, index);
              }
          } else if (reportAbsolutePath.endsWith("/")) {
              folderAbsolutePath = reportAbsolutePath.substring(0, reportAbsolutePath.length() - 1);
          } else {
              folderAbsolutePath = reportAbsolutePath;
          }

          try {
              sess.deleteReport(folderAbsolutePath + folderAbsolutePath.substring(folderAbsolutePath.lastIndexOf("/")) + ".xdo");
          } catch (ServerException se) {
              Logger.log(se, 5);
              throw new OperationFailedException(METHOD_NAME + " Failure: Unable to delete Report Folder [" + reportAbsolutePath + "] Due to " + se);
          }
      } else {
          throw new InvalidParametersException(METHOD_NAME + " Failure: due to empty Report's Absolute Path");
      }

      return true;
    }// end of executeDeleteReport

    /**
     * To delete a folder with given folder absolute path
     *
     *
     * @param folderAbsolutePath
     * @param userID
     * @param password
     * @return boolean
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public boolean deleteFolder(String folderAbsolutePath, String userID, String password) throws
            AccessDeniedException, InvalidParametersException, OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::deleteFolder";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);
        ServerSession sess = initSession(userID, password);
        return executeDeleteFolder(folderAbsolutePath, sess);
    }

  /**
   * To delete a folder with given folder absolute path for given bipSessionToken
   *
   *
   * @param folderAbsolutePath
   * @param bipSessionToken
   * @return boolean
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected scheduling exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public boolean deleteFolderInSession(String folderAbsolutePath,
                                     String bipSessionToken) throws
    AccessDeniedException, InvalidParametersException, OperationFailedException
  {
    final String METHOD_NAME = "PublicReportService::deleteFolderInSession";
    Logger.log(METHOD_NAME + " Service BEGIN", 1);
    ServerSession sess = validateSession( bipSessionToken);
    return executeDeleteFolder(folderAbsolutePath, sess);
  }


    /**
     * To delete a folder with given folder absolute path
     *
     * @param folderAbsolutePath
     * @param sess
     * @return boolean
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private boolean executeDeleteFolder(String folderAbsolutePath, ServerSession sess) throws InvalidParametersException,
            OperationFailedException
    {
      final String METHOD_NAME = "PublicReportService::executeDeleteFolder";
      String folderAPU = null;
      if (folderAbsolutePath != null && !folderAbsolutePath.equals("")) {
	    folderAPU = folderAbsolutePath.startsWith("/") ? folderAbsolutePath : "/"+folderAbsolutePath;
        try {
              sess.deleteFolder(folderAPU);
          } catch (ServerException se) {
              Logger.log(se, 5);
              throw new OperationFailedException(METHOD_NAME + " Failure: Unable to delete Folder [" + folderAPU + "] Due to " + se);
          }
      } else {
          throw new InvalidParametersException(METHOD_NAME + " Failure: due to empty Folder's Absolute Path");
      }
      return true;
    } // end of executeDeleteFolder

    /**
     * To download a report with given report absolute path
     *
     * @param reportAbsolutePath
     * @param userID
     * @param password
     * @return byte[]
     * @exception AccessDeniedException - exception containing the error message if any
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    public byte[] downloadReport(String reportAbsolutePath, String userID, String password) throws
            AccessDeniedException, InvalidParametersException, OperationFailedException
    {
        final String METHOD_NAME = "PublicReportService::downloadReport";
        Logger.log(METHOD_NAME + " Service BEGIN", 1);
        ServerSession sess = initSession(userID, password);
        byte[] dataBytes = executeDownloadReport(reportAbsolutePath, sess);
        return dataBytes;
    }

  /**
   * To download a report with given report absolute path in given bipSessionToken
   *
   * @param reportAbsolutePath
   * @param bipSessionToken
   * @return byte[]
   * @exception AccessDeniedException - exception containing the error message if any
   * @exception OperationFailedException - unexpected scheduling exception
   * @exception InvalidParametersException - invalid parameters exception
   */
  public byte[] downloadReportInSession(String reportAbsolutePath,
                                     String bipSessionToken) throws
    AccessDeniedException, InvalidParametersException, OperationFailedException
  {
    final String METHOD_NAME = "PublicReportService::downloadReportInSession";
    Logger.log(METHOD_NAME + " Service BEGIN", 1);
    ServerSession sess = validateSession( bipSessionToken);
    byte[] dataBytes = executeDownloadReport(reportAbsolutePath, sess);
    return dataBytes;
  }


    /**
     * To download a report with given report absolute path
     *
     * @param reportAbsolutePath
     * @param sess
     * @return byte[]
     * @exception OperationFailedException - unexpected scheduling exception
     * @exception InvalidParametersException - invalid parameters exception
     */
    private byte[] executeDownloadReport(String reportAbsolutePath, ServerSession sess) throws InvalidParametersException,
            OperationFailedException
    {
      final String METHOD_NAME = "PublicReportService::executeDownloadReport";
      byte[] dataBytes = null;
      ByteArrayOutputStream out = null;
      if (reportAbsolutePath != null && !reportAbsolutePath.equals("")) {
          // download report data
          out = new ByteArrayOutputStream();
          try {
              sess.downloadReport(reportAbsolutePath, out);
          } catch (ServerException se) {
              Logger.log(se, 5);
              throw new OperationFailedException(METHOD_NAME + " Failure: Unable to download Report for [" + reportAbsolutePath + "] Due to " + se);
          }
          dataBytes = out==null||out.size()==0 ? null : out.toByteArray();
      } else {
          throw new InvalidParametersException(METHOD_NAME + " Failure: due to empty Report's Absolute Path");
      }
      return dataBytes;
    }
  }
