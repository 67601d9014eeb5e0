/*
 * Serves report requests after preparing the application's directories and shared services once at
 * startup. init normalizes the application root path, empties and recreates the cache and temp
 * directories, and loads the server configuration and locale list. While an admin principal is set
 * as the global user, it also deletes stored sessions and starts the metadata and icon stores.
 * doGet checks permission on .xdo servlet paths, then sends the request to body-only rendering
 * through writeReport or to full rendering through handleRequest, and turns failures into a deny
 * page or an error page. destroy shuts the static services down again.
 */
package oracle.apps.xdo.servlet;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.metadata.MetaDataStore;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.UIUtils;

/**
 * Holds no instance fields; all shared state lives in static helpers such as SystemProperties,
 * GlobalContext and GlobalUser.
 */
public class XDOServlet extends HttpServlet {

    /**
     * The order of steps matters: APPLICATION_ROOT_PATH must be set before the cache paths are
     * built, and GlobalContext.init must succeed before getConfigProvider is called.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        
        Logger.log("Starting Oracle BI Publisher 10.1.3.4.0 (build# " +
                   oracle.apps.xdo.servlet.config.runtime.BuildInfo.getBuildInfo(config.getServletContext()).getBuildNumber() +
                   " on " +
                   oracle.apps.xdo.servlet.config.runtime.BuildInfo.getBuildInfo(config.getServletContext())
                   .getBuildDate() + ")", 1);

        // setting up global properties
        ServletContext ctx = config.getServletContext();
        // Needs a deployment with a real directory on disk, because a null real path makes the
        // File constructor below throw NullPointerException.
        String realAppRootPath = ctx.getRealPath("/");

        // Application context ("xmlpserver"), w/o beginning "/"
        File rootFile = new File(realAppRootPath);
        // File drops a trailing separator, so a real path of /d/xmlpserver/web/ gives the parent
        // /d/xmlpserver and the context name "xmlpserver", which is used only for the config-dir
        // property lookup.
        String rootContext = rootFile.getParentFile().getName();

        // The trailing separator lets the directory names from the properties be appended
        // directly, so /d/app becomes /d/app/ followed by the cache directory name.
        if (!realAppRootPath.endsWith(File.separator)) {
            realAppRootPath = realAppRootPath + File.separator;
        }
        SystemProperties.setProperty("APPLICATION_ROOT_PATH", realAppRootPath);
        
        String cachePath = realAppRootPath + SystemProperties.getProperty("xdo-servlet-cache-dir");
        String tmpPath =
            realAppRootPath + SystemProperties.getProperty("xdo-servlet-temp-dir");
        // Leftover files are removed first; cleanCache keeps the top directories themselves, so
        // createCache only has work to do when a directory is missing.
        cleanCache(cachePath);
        cleanCache(tmpPath);

        // mkdir creates only the last path element, so the application root must already exist. This
        // comes before GlobalContext.init, whose data-set cache takes the cache directory only if it exists.
        createCache(cachePath);
        createCache(tmpPath);

        // Returns null only when no configuration file is found anywhere, which stops startup
        // here.
        URL configFile = getConfigFile(ctx, rootContext);

        if (configFile == null) {
            throw new ServletException("BI Publisher configuration file is missing: xmlp-server-config.xml");
        }
        // read xmlp-server-config.xml
        try {
            // Any read or parse failure aborts startup as a ServletException, so the servlet is
            // not put into service.
            GlobalContext.init(configFile.openStream());
        } catch (Exception e) {
            throw new ServletException(e);
        }
        
        // read locales.xml
        try {
            // Locale configuration is optional: when the resource is missing, getResource returns
            // null, openStream then throws, and the exception is only logged.
            URL localeConfig = ctx.getResource("/WEB-INF/locales.xml");
            IPGLocale.init(localeConfig.openStream());
        } catch (Exception e) {
            Logger.log(e, 4);
        }
        
        try {
            // auto-create Administrator user
            XDOPrincipal admin = SecurityHandler.getHandler().createAdminUser();
            // The admin principal is the global user only for this block; the finally resets it to
            // null even when a step fails.
            GlobalUser.set(admin);
            ConfigProvider configProvider =
                GlobalContext.getConfigProvider();
            // Deletes the /.sessions resource through the config provider on every startup.
            configProvider.deleteResource("/.sessions");
            // init metadatastore
            initMetaData(realAppRootPath);

            // init report icons store
            oracle.apps.xdo.servlet.metadata.IconStore.init(10, cachePath, realAppRootPath);

        } catch (Exception e) {
            throw new ServletException(e);
        } finally {
            GlobalUser.set(null);
        }
        
        // Runs after the try block, so help locales are registered only when the stores started
        // without error.
        initHelp();
        Logger.log("XDO Servlet initialized", 1);
    } // init

    public void doGet(HttpServletRequest request,
                      HttpServletResponse response) throws ServletException,
                                                           IOException {
        
        // A larger buffer keeps the response uncommitted longer, which the forward and error
        // rendering below need; forwarding a committed response throws IllegalStateException.
        response.setBufferSize(10000);
        
        // check report access permission for client request
        String servletPath = request.getServletPath();
        // Decoding turns /Reports/My%20Report.xdo into /Reports/My Report.xdo, and URLDecoder also
        // turns '+' into a space.
        servletPath = java.net.URLDecoder.decode(servletPath, "UTF-8");
        // Only servlet paths ending in .xdo go through the path permission check.
        if (servletPath.endsWith(".xdo")) {
            XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
            if (!SecurityHandler.getHandler().checkPathPermission(user,
                                                                  servletPath)) {
                Logger.log("Access to report failed: " + servletPath,
                           6);
                // Denied requests are redirected under the context path and nothing else is
                // written.
                response.sendRedirect(request.getContextPath() + "/deny.jsp");
                return;
            }
        }
        
        String requestURI = request.getRequestURI();
        try {
            // A null URI ends the request with an empty response.
            if (requestURI == null)
                return;
            // Without the ".xdo" extension, a report is served only through a non-blank _xdo
            // parameter, taken as the container decoded it (every caller encodes it once).
            // Otherwise the response stays empty.
            if (!requestURI.endsWith(".xdo")) { // path-based report access w/o specifying xdo extension
                // attempt to find query-string based access (?_xdo=/path/file.xdo)
                String reportAbsPath = request.getParameter("_xdo");
                if (reportAbsPath != null && reportAbsPath.trim().length() > 0) {
                    // The value is trimmed, so _xdo=" /a/b.xdo " renders /a/b.xdo, with inline set
                    // to true.
                    writeReport(request, response, reportAbsPath.trim(), true);
                }
                return;
            }
            // Any value of _xpt other than "1", or none at all, leads to full rendering through
            // handleRequest.
            if ("1".equals(request.getParameter("_xpt"))) {
                // _xpt=1: write only the report body
                String reportAbsPath = request.getServletPath();
                // Decoded the same way as for the permission check, so both steps see the same
                // path string.
                reportAbsPath = java.net.URLDecoder.decode(reportAbsPath, "UTF-8");
                writeReport(request, response, reportAbsPath, false);
            } else {
                try {
                    // Every throwable from full rendering, SecurityException included, is handled
                    // here, so the outer catches only see failures from the _xdo and _xpt routes
                    // or from this error handling.
                    handleRequest(request, response);
                } catch (Throwable t) {
                    Logger.log(t, 4);
                    
                    // with _xmode=1, show error page without any headers
                    String mode = request.getParameter("_xmode");
                    if ("1".equals(mode)) {
                        request.setAttribute("errorheader", "false");
                    } else {
                        request.setAttribute("errorheader", "true");
                    }
                    request.setAttribute("errormsg",
                                         oracle.apps.xdo.servlet.ui.NLSUtils.getString(request,
                                                                                       "REPORT_ERROR_MSG",
                                                                                       "The report cannot be rendered because of an error, please contact the administrator."));
                    // getMessage may be null, so the error page can receive a null detail.
                    request.setAttribute("errordetail", t.getMessage());
                    oracle.apps.xdo.servlet.ui.UIUtils.renderError(request,
                                                                   response,
                                                                   getServletConfig());
                }
            }
        } catch (SecurityException se) {
            Logger.log(se, 4);
            // The deny page is rendered within this request rather than by redirect, which
            // requires the response not to be committed yet.
            request.getRequestDispatcher("/deny.jsp").forward(request, response);
        } catch (Throwable t) {
            Logger.log(t, 4);
            // This handler always hides headers; unlike the inner handler, it ignores _xmode.
            request.setAttribute("errorheader", "false");
            request.setAttribute("errormsg",
                                 oracle.apps.xdo.servlet.ui.NLSUtils.getString(request,
                                                                               "REPORT_ERROR_MSG",
                                                                               "The report cannot be rendered because of an error, please contact the administrator."));
            request.setAttribute("errordetail", t.getMessage());
            oracle.apps.xdo.servlet.ui.UIUtils.renderError(request, response,
                                                           getServletConfig());
        }
    }

    /**
     * POST parameters such as _xdo and _xpt are read exactly as for GET.
     */
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response) throws ServletException,
                                                            IOException {
        // behavior of this: same as doGet
        doGet(request, response);
    }

    /** Render the report addressed by the servlet path */
    private void handleRequest(HttpServletRequest request,
                               HttpServletResponse response) throws ServletException,
                                                                    IOException {
        // Set content type
        response.setContentType("text/html");

        String reportAbsPath = request.getServletPath();
        reportAbsPath = java.net.URLDecoder.decode(reportAbsPath, "UTF-8");

        // Paths containing the runtime class's fully qualified name, such as
        // /oracle.apps.xdo.servlet.XDOServlet/x.xdo, get a plain text message instead of a
        // rendered report.
        if (reportAbsPath.indexOf(getClass().getName()) != -1) {
            PrintWriter out = response.getWriter();
            out.println("Invalid Request.");
            out.flush();
            return;
        }
        
        String xmlRegistryPath = reportAbsPath;
        
        Report report = null;
        try {
            // A CreateException from the lookup is wrapped so that doGet's handler shows the error
            // page.
            report = ReportRepository.getReport(xmlRegistryPath);

            HttpReportRequest req = new HttpReportRequest(request);
            if (req != null) {
                report.renderReport(request, response, req, getServletConfig());
            }
        } catch (CreateException ce) {
            throw new ServletException(ce);
        }
    } // handleRequest

    /**
     * Marks the report path as "running" in the session while rendering, and the finally removes
     * the mark even on failure; two renders of the same path in one session share one attribute,
     * so the first to finish clears it.
     */
    private void writeReport(HttpServletRequest request,
                             HttpServletResponse response,
                             String reportAbsPath,
                             boolean inline) throws ServletException,
                                                    IOException {
        Report report = null;
        // getSession() creates a session when the request has none.
        HttpSession session = request.getSession();
        if (reportAbsPath != null) {
            session.setAttribute(reportAbsPath, "running");
        }
        try {
            report = ReportRepository.getReport(reportAbsPath);
            // The mere presence of _xrepub, even with an empty value, selects a RepublishRequest.
            HttpReportRequest req =
                request.getParameter("_xrepub") == null ? new HttpReportRequest(request) :
                new RepublishRequest(request);
            writeReport(report, response, req, request, inline);
        } catch (CreateException ce) {
            throw new ServletException(ce);
        } finally {
            if (reportAbsPath != null) {
                session.removeAttribute(reportAbsPath);
            }
        }
    }

    /**
     * A ReportException is logged and written to the response through UIUtils; IOExceptions and
     * runtime exceptions propagate to doGet.
     */
    private void writeReport(Report report, HttpServletResponse response,
                             HttpReportRequest repRequest,
                             HttpServletRequest req,
                             boolean inline) throws IOException {
        try {
            report.renderReportBodyHTTP(req, response, repRequest, inline);
        } catch (ReportException e) {
            Logger.log(e, 4);
            UIUtils.writeException(req, response, e.getMessage(),
                                   getServletConfig());
        }
    }

    /**
     * Writes the report's XML data to a randomly named file under the application's xml directory,
     * then redirects to an editor page that names the file; _xdop12=1 selects crosstab.jsp instead
     * of editor.jsp.
     */
    private void test(Report report,
                      HttpReportRequest repRequest,
                      HttpServletResponse response) throws IOException {
        int random1 = (int)(Math.random() * 100000);
        int random2 = (int)(Math.random() * 100000);
        // Parts below 1000 are shifted left 10 bits, so 42 becomes 43008; with random2 = 5000 the
        // name is t430085000.xml, and a part of 0 stays 0.
        random1 = (random1 >= 1000 ? random1 : random1 << 10);
        random2 = (random2 >= 1000 ? random2 : random2 << 10);
        String fileName = "t" + random1 + random2 + ".xml";
        FileOutputStream fo = null;
        try {
            String appRootPath =
                SystemProperties.getProperty("APPLICATION_ROOT_PATH");
            // If the xml directory is missing, the FileNotFoundException is only logged and the
            // redirect below still happens.
            fo = new FileOutputStream(appRootPath + "xml/" + fileName);
            report.renderReportXML(fo, repRequest);
        } catch (FileNotFoundException e) {
            Logger.log(e, 4);
        } catch (ReportException e) {
            Logger.log(e, 4);
        } finally {
            if (fo != null)
                fo.close();
        }
        String ctxPath = repRequest.getContextPath();
        if ("1".equals(repRequest.getParameter("_xdop12"))) {
            response.sendRedirect(ctxPath + "/crosstab.jsp?url=" + fileName);
        } else {
            response.sendRedirect(ctxPath + "/editor.jsp?url=" + fileName);
        }
    }

    /**
     * Returns the full stack trace with carriage returns replaced by spaces and line feeds kept; a
     * null throwable gives an empty string.
     */
    private String getStackTrace(Throwable t) {
        if (t != null) {
            CharArrayWriter caw = new CharArrayWriter();
            t.printStackTrace(new java.io.PrintWriter(caw, true));
            String error = caw.toString();
            error = error.replace('\r', ' ');
            return error;
        }
        return "";
    }

    // Clean up resources on shutdown
    public void destroy() {
        // Closes the stores and services in the order listed, with GlobalContext last.
        oracle.apps.xdo.servlet.metadata.MetaDataStore.close();
        oracle.apps.xdo.servlet.metadata.IconStore.close();
        oracle.apps.xdo.servlet.cache.Cache.destroy();
        oracle.apps.xdo.servlet.security.SecurityHandler.destroy();
        ReportRepository.destroy();
        GlobalContext.destroy();
        Logger.log("XDO Servlet shutdown complete.", 1);
    }

    /**
     * Recursively deletes everything below cachePath but keeps cachePath itself, and does nothing
     * if the path is missing, not a directory or not writable.
     */
    private void cleanCache(String cachePath) {
        try {
            File f = new File(cachePath);
            if (f.exists() && f.isDirectory() && f.canWrite()) {
                // clean it- delete temporary/cache files from the previous run
                File[] caches = f.listFiles();
                // If listFiles returns null, the exception that follows is swallowed by the catch
                // and cleanup of this directory stops.
                for (int k = 0; k < caches.length; k++) {
                    if (caches[k].isFile()) {
                        caches[k].delete();
                    } else if (caches[k].isDirectory()) {
                        cleanCache(caches[k].getAbsolutePath());
                        // Deleted only after its contents, because File.delete removes only empty
                        // directories.
                        caches[k].delete();
                    }
                }
            }
        } catch (Throwable t) {
        }
    }

    private void createCache(String cachePath) {
        try {
            File f = new File(cachePath);
            if (!f.exists()) {
                // A mkdir failure returns false without throwing, so only exceptions such as
                // SecurityException get logged.
                f.mkdir();
            }
        } catch (Exception e) {
            Logger.log(e, 4);
        }
    }

    /**
     * Rebuilds the cache path from the same property init uses, so the store works in the
     * directory init has just emptied and created.
     */
    private void initMetaData(String appRootPath) throws Exception {
        String cachePath =
            appRootPath + SystemProperties.getProperty("xdo-servlet-cache-dir");
        MetaDataStore.init(100, cachePath);
    }
    
    /**
     * Collects the UI locales whose help table of contents exists in the web app; for Locale
     * fr_FR, toString gives "fr_FR" and the resource checked is
     * /help/fr_FR/htmfiles/E12602_01/toc.htm.
     */
    private void initHelp() {
        Locale[] uiLocales = oracle.apps.xdo.servlet.ui.NLSUtils.getAvailableUILocales();
        HashSet helpLocales = new HashSet();
        for (int j = 0; j < uiLocales.length; j++) {
            String folderName = uiLocales[j].toString();
            try {
                URL helpFile =
                    getServletContext().getResource("/help/" + folderName +
                                                    "/htmfiles/E12602_01/toc.htm");
                if (helpFile != null) {
                    helpLocales.add(folderName);
                }
            } catch (MalformedURLException e) {
                Logger.log(e, 4);
            }
        }
        UIUtils.setHelpLocales(helpLocales);
    }
    
    /**
     * Searches for the directory named by xdo.<rootContext>.config.dir, then
     * xdo.server.config.dir, then /WEB-INF; the context-specific property is used only when it is
     * non-empty.
     */
    private URL getConfigFile(ServletContext ctx,
                              String rootContext) throws ServletException {
        URL configFile = null;
        // try optional config dir
        String configFileDir = null;

        if (rootContext != null) {
            configFileDir = System.getProperty("xdo." + rootContext + ".config.dir");
        }

        if (configFileDir == null || configFileDir.length() < 1) {
            // config dir not specific for app context, get from main paramater
            configFileDir = System.getProperty("xdo.server.config.dir");
            System.out.println("xdo.server.config.dir = " + configFileDir);
        } else {
            System.out.println("xdo." + rootContext +
                               ".config.dir = " + configFileDir);
        }

        try {
            if (configFileDir != null) {
                configFileDir = configFileDir.trim();
                if (configFileDir.length() > 0) {
                    // Both / and \ count as already ending the path, so C:\cfg becomes
                    // C:\cfg\xmlp-server-config.xml on Windows and /etc/xdo/ is left as is.
                    if (!configFileDir.endsWith("/") &&
                        !configFileDir.endsWith("\\") &&
                        !configFileDir.endsWith(File.separator)) {
                        configFileDir += File.separator;
                    }

                    File f = new File(configFileDir + "xmlp-server-config.xml");
                    // A file that exists but cannot be read is skipped in favor of the copy in
                    // /WEB-INF.
                    if (f.exists() && f.canRead()) {
                        configFile = f.toURL();
                    }
                }
            }

            if (configFile == null) {
                // config file not found there, fall back to the one in /WEB-INF
                configFile = ctx.getResource("/WEB-INF/xmlp-server-config.xml");
            }
            return configFile;
        } catch (MalformedURLException e) {
            // A MalformedURLException from toURL or getResource becomes a ServletException, which
            // aborts init.
            throw new ServletException(e);
        }
    }
    
} // end of class
