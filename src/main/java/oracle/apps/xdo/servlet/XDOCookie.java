/*
 * Stores per-user display preferences (report locale, UI locale, time zone, SVG, accessibility,
 * viewer height) in a profile service and reads them back, falling back to request parameters,
 * session attributes, cookies, the browser locale and the JVM default. Instances are built only
 * through getXDOCookie, which loads the profile first and, for a logged-in user with no stored
 * profile, copies values from the legacy ORA_XDO cookie into it and then expires that cookie.
 * Single-argument setters change the profile in memory only; the two-argument forms also save it
 * through writeCookie. The UI locale is additionally sent in its own ORA_XDO_UI browser cookie.
 */
package oracle.apps.xdo.servlet;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.resources.XdoProfileService;
import oracle.apps.xdo.servlet.resources.XdoProfileServiceFactory;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.UIUtils;

/**
 * XDOCookie.java XDOCookie is a utility class for getting/setting user
 * preferences. This class wraps the profile service so the user preferences can
 * be managed through Cookie and DB at the same time. The getters do some extra
 * work to determine if user preference is set.
 */
public class XDOCookie {
    private static final String COOKIE_NAME = "ORA_XDO";
    private static final String UI_COOKIE_NAME = "ORA_XDO_UI";
    /**
     * 365 * 24 * 60 * 60 = 31,536,000 seconds, so the UI locale cookie lasts one year.
     */
    private static final int s_maxAge = 365 * 24 * 60 * 60;
    static final String LOCALE = "locale";
    static final String SVG = "svg";
    static final String TIME_ZONE_ID = "tzID";
    static final String UI_LOCALE = "uilocale";
    static final String ACCESSIBLE = "accessible";
    static final String VIEWER_HEIGHT = "viewerHeight";
    private XdoProfileService m_xdoProfileService = null;
    /**
     * Result of loadProfile; getXDOCookie treats -1 as meaning no stored profile exists yet, which
     * triggers migration.
     */
    private int m_preloadStatus = 0;
    /**
     * Set when loading the profile threw, so getXDOCookie keeps the old cookie rather than
     * deleting values that were never loaded.
     */
    private boolean m_loadFailed = false;
    private HttpServletRequest m_request = null;
    private HttpServletResponse m_response = null;

    private XDOCookie(XdoProfileService xdoProfileService, HttpServletRequest request,
                      HttpServletResponse response) {
        m_xdoProfileService = xdoProfileService;
        m_request = request;
        m_response = response;
        try {
            // Loading happens once per instance; a failure is logged and recorded instead of
            // thrown, leaving the getters to fall back to their other sources.
            m_preloadStatus = m_xdoProfileService.loadProfile();
        } catch (IOException e) {
            m_loadFailed = true;
            Logger.log(e, 4);
        }
    }

    /**
     * Returns true only when a non-empty cookie value was parsed and the profile saved; null or
     * empty input returns false without saving.
     */
    private boolean migrate(String cookieValue) throws IOException {
        if (cookieValue != null && cookieValue.length() > 0) {
            if (Logger.isEnabled(2)) {
                Logger.log("Migrating user preference from cookie to datasource...", 2);
            }
            cookieValue = filterCRLF(cookieValue);
            // The cookie holds name=value pairs joined by "&", e.g. "locale=fr_FR&svg=true" sets
            // the locale to fr_FR and enables SVG.
            String[] list = cookieValue.split("&");
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null) {
                    String[] pairs = list[i].split("=");
                    // Pairs without a value are skipped, only the text between the first and
                    // second "=" is used, and unknown names are ignored.
                    if (pairs != null && pairs.length > 1) {
                        if (LOCALE.equals(pairs[0])) {
                            setLocale(pairs[1]);
                        } else if (SVG.equals(pairs[0])) {
                            // Boolean.valueOf yields true only for "true" in any letter case; any
                            // other text stores false.
                            setEnableSVG(Boolean.valueOf(pairs[1]).booleanValue());
                        } else if (TIME_ZONE_ID.equals(pairs[0])) {
                            setReportTimeZoneId(pairs[1]);
                        } else if (UI_LOCALE.equals(pairs[0])) {
                            setUILocale(pairs[1]);
                        } else if (ACCESSIBLE.equals(pairs[0])) {
                            setAccessibility(Boolean.valueOf(pairs[1]).booleanValue());
                        } else if (VIEWER_HEIGHT.equals(pairs[0])) {
                            setReportViewerHeight(pairs[1]);
                        }
                    }
                }
            }
            // All migrated values reach storage in this one save.
            boolean result = m_xdoProfileService.saveProfile();
            if (result) {
                if (Logger.isEnabled(2)) {
                    Logger.log("Migrating user preference from cookie to datasource...completed", 2);
                }
            } else {
                if (Logger.isEnabled(2)) {
                    Logger.log("Migrating user preference from cookie to datasource...failed", 2);
                }
            }
            return result;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static XDOCookie getXDOCookie(HttpServletRequest request, HttpServletResponse response) {
        // The response may be null, in which case cookies are neither deleted nor written, but a
        // request is always required.
        if (request == null) {
            throw new NullPointerException("HttpServletRequest is null");
        }
        XdoProfileService profileService = XdoProfileServiceFactory.getInstance();
        XDOCookie xdoCookie = new XDOCookie(profileService, request, response);
        XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
        // Without a logged-in user the profile is still loaded but no migration takes place.
        if (user == null) {
            if (Logger.isEnabled(1))
                Logger.log("Skip migration for user is not login", 1);
        } else {
            Cookie[] cookies = request.getCookies();
            if (cookies != null) {
                boolean migrated = false;
                for (int i = 0; i < cookies.length; i++) {
                    Cookie cookie = cookies[i];
                    if (COOKIE_NAME.equals(cookie.getName()) && user != null) {
                        // no stored profile yet: move the cookie values into it
                        if (xdoCookie.getPreloadStatus() == -1) {
                            // The legacy cookie is deleted only after a successful save, so a
                            // failed save keeps its values for a later request.
                            try {
                                if (xdoCookie.migrate(cookie.getValue())) {
                                    deleteCookie(cookie, request, response);
                                    migrated = true;
                                }
                            } catch (IOException e) {
                                Logger.log(e, 4);
                            }
                        } else if (!xdoCookie.m_loadFailed) {
                            deleteCookie(cookie, request, response);
                        }
                    }
                }
                // Also logged when the cookie existed but migration did not succeed.
                if (!migrated) {
                    if (Logger.isEnabled(1))
                        Logger.log("Skip migration for cookie (" + COOKIE_NAME + ") is not found", 1);
                }
            }
        }
        return xdoCookie;
    }

    @SuppressWarnings("deprecation")
    private static void deleteCookie(Cookie cookie, HttpServletRequest request, HttpServletResponse response) {
        assert (cookie != null);
        assert (request != null);
        if (response != null) {
            // A max age of 0 tells the browser to drop the cookie; path and domain are set so they
            // match the cookie being replaced.
            cookie.setMaxAge(0);
            cookie.setPath(request.getContextPath());
            String serverName = getServerName(request.getServerName());
            cookie.setDomain(serverName);
            cookie.setComment("Oracle XML Publisher Cookie");
            response.addCookie(cookie);
        }
    }

    private static String getServerName(String servername) {
        if (servername != null) {
            int lastDot = servername.lastIndexOf(".");
            if (lastDot >= 0) {
                String s = servername.substring(0, lastDot);
                String end = servername.substring(lastDot);
                int last2dot = s.lastIndexOf(".");
                if (last2dot >= 0) {
                    String ss = servername.substring(0, last2dot);
                    int last3dot = ss.lastIndexOf(".");
                    if (last3dot >= 0) {
                        return servername.substring(last3dot);
                    } else {
                        if (end.length() > 3)
                            return servername.substring(last2dot);
                    }
                } else {
                    if (end.length() > 3) {
                        return "." + servername;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Saves the profile immediately; serverName is passed on but writeCookie does not use it.
     */
    public void setLocale(String locale, String serverName) {
        setLocale(locale);
        writeCookie(serverName);
    }

    public void setLocale(String locale) {
        m_xdoProfileService.setValue(LOCALE, locale);
    }

    public void setUILocale(String locale, String serverName) {
        setUILocale(locale);
        writeCookie(serverName);
    }

    @SuppressWarnings("deprecation")
    public void setUILocale(String locale) {
        // The profile value changes in memory only, while the cookie below is sent right away
        // whenever a response is available.
        m_xdoProfileService.setValue(UI_LOCALE, locale);
        // writeCookie only saves the profile and does not send a cookie
        // to the browser, so the UI locale cookie is created directly.
        if (m_response != null) {
            Cookie cookie = new Cookie(UI_COOKIE_NAME, locale);
            cookie.setMaxAge(s_maxAge);
            cookie.setPath(m_request.getContextPath());
            String domainName = getDomainName();
            if (domainName != null) {
                cookie.setDomain(domainName);
            }
            cookie.setComment("Oracle XML Publisher Cookie");
            m_response.addCookie(cookie);
        }
    }

    /**
     * Same host parsing as getServerName, but returns null where that returns "", and a null
     * result leaves the cookie domain unset.
     */
    private String getDomainName() {
        String domainName = null;
        String serverName = m_request.getServerName();
        if (serverName != null) {
            int lastDot = serverName.lastIndexOf(".");
            if (lastDot >= 0) {
                String s = serverName.substring(0, lastDot);
                String end = serverName.substring(lastDot);
                int last2dot = s.lastIndexOf(".");
                if (last2dot >= 0) {
                    String ss = serverName.substring(0, last2dot);
                    int last3dot = ss.lastIndexOf(".");
                    if (last3dot >= 0) {
                        domainName = serverName.substring(last3dot);
                    } else if (end.length() > 3) {
                        domainName = serverName.substring(last2dot);
                    }
                } else {
                    if (end.length() > 3) {
                        domainName = "." + serverName;
                    }
                }
            }
        }
        return domainName;
    }

    public void setReportTimeZoneId(String timeZoneId, String serverName) {
        setReportTimeZoneId(timeZoneId);
        writeCookie(serverName);
    }

    public void setReportTimeZoneId(String timeZoneId) {
        m_xdoProfileService.setValue(TIME_ZONE_ID, timeZoneId);
    }

    public void setReportViewerHeight(String viewerHeight, String serverName) {
        setReportViewerHeight(viewerHeight);
        writeCookie(serverName);
    }

    public void setReportViewerHeight(String viewerHeight) {
        m_xdoProfileService.setValue(VIEWER_HEIGHT, viewerHeight);
    }

    public void setEnableSVG(boolean enable, String serverName) {
        setEnableSVG(enable);
        writeCookie(serverName);
    }

    public void setEnableSVG(boolean enable) {
        m_xdoProfileService.setValue(SVG, Boolean.toString(enable));
    }

    public void setAccessibility(boolean enable, String serverName) {
        setAccessibility(enable);
        writeCookie(serverName);
    }

    public void setAccessibility(boolean enable) {
        m_xdoProfileService.setValue(ACCESSIBLE, Boolean.toString(enable));
    }

    /**
     * Falls back in order: profile value, the "_xl" request parameter, the "_xl" session
     * attribute, the browser locale (replaced by its NLSUtils.localeMappings entry if one exists),
     * then the JVM default; an empty string counts as unset at each step.
     */
    public String getLocale() {
        String locale = m_xdoProfileService.getValue(LOCALE);
        //check if in profile, otherwise check request parameter
        if (locale == null || locale.length() == 0) {
            locale = m_request.getParameter("_xl");

            if (locale == null || locale.length() == 0) {
                //if still not set, check session, otherwise use default locale

                HttpSession session = m_request.getSession();
                // Here the session attribute is read as a String, unlike the "_xuil" attribute,
                // which holds a Locale.
                locale = (String)session.getAttribute("_xl");

                if (locale == null || locale.length() == 0) {
                    String mappedLocale = null;
                    //get the browser locale
                    Locale browserLocale = NLSUtils.getCurrentLocale(m_request);
                    if (browserLocale != null) {
                        locale = browserLocale.toString();

                        //map it if needed
                        mappedLocale = (String)NLSUtils.localeMappings.get(locale);
                        if (mappedLocale != null)
                            locale = mappedLocale;
                    }
                    
                    //if not set either, use default locale
                    if (locale == null || locale.length() == 0) {
                        locale = Locale.getDefault().toString();
                    }
                }
            }
        }
        return locale;
    }

    /**
     * The order differs from getLocale: the "_xuil" parameter comes first, then the ORA_XDO_UI
     * cookie, the profile, the "_xuil" session attribute, the mapped browser locale and finally
     * the JVM default; an empty string counts as unset.
     */
    @SuppressWarnings("deprecation")
    public String getUILocale() {
        String uiLocale = getUILoaleFromParameter();
        if (uiLocale == null || uiLocale.length() == 0) {
            uiLocale = getUILocaleFromCookie();
            if (uiLocale == null || uiLocale.length() == 0) {
                uiLocale = m_xdoProfileService.getValue(UI_LOCALE);
                if (uiLocale == null || uiLocale.length() == 0) {

                    uiLocale = getUILocaleFromSession();

                    if (uiLocale == null || uiLocale.length() == 0) {
                        // if still not set, get browser language from request

                        String mappedLocale = null;
                        //get the browser locale
                        Locale browserLocale = NLSUtils.getCurrentLocale(m_request);
                        if (browserLocale != null) {
                            uiLocale = browserLocale.toString();
                            //map it if needed 
                            mappedLocale = (String)NLSUtils.localeMappings.get(uiLocale);

                            if (mappedLocale != null)
                                uiLocale = mappedLocale;
                        }

                        // if still not set, use default locale
                        if (uiLocale == null || uiLocale.length() == 0) {
                            uiLocale = Locale.getDefault().toString();
                        }
                    }
                }
            }
        }
        return uiLocale;
    }

    /**
     * Reads the Locale object stored by getUILoaleFromParameter; an attribute of any other type is
     * ignored.
     */
    private String getUILocaleFromSession() {
        String uiLocale = null;
        HttpSession session = m_request.getSession();
        if (session != null) {
            Object object = session.getAttribute("_xuil");
            if (object != null && (object instanceof Locale)) {
                uiLocale = ((Locale)object).toString();
            }
        }
        return uiLocale;
    }

    /**
     * Returns the value of the first ORA_XDO_UI cookie found, or null when there is none.
     */
    private String getUILocaleFromCookie() {
        Cookie[] cookies = m_request.getCookies();
        if (cookies != null) {
            int len = cookies.length;
            for (int i = 0; i < len; ++i) {
                if (UI_COOKIE_NAME.equals(cookies[i].getName())) {
                    return cookies[i].getValue();
                }
            }
        }
        return null;
    }

    /**
     * A non-blank parameter is trimmed, parsed with UIUtils.getLocale and stored in the session,
     * so later requests without the parameter still find it; a blank one comes back as "" and
     * callers treat it as unset.
     */
    private String getUILoaleFromParameter() {
        String uiLocale = m_request.getParameter("_xuil");
        if (uiLocale != null && (uiLocale = uiLocale.trim()).length() > 0) {
            Locale loc = UIUtils.getLocale(uiLocale);
            HttpSession session = m_request.getSession();
            session.setAttribute("_xuil", loc);
        }
        return uiLocale;
    }

    public String getReportTimeZoneId() {
        return m_xdoProfileService.getValue(TIME_ZONE_ID);
    }

    public String getReportViewerHeight() {
        return m_xdoProfileService.getValue(VIEWER_HEIGHT);
    }

    /**
     * A missing value parses to false, so SVG and accessibility default to off.
     */
    public boolean isSVGEnabled() {
        String svg = m_xdoProfileService.getValue(SVG);
        return Boolean.parseBoolean(svg);
    }

    public boolean isAccessible() {
        String accessible = m_xdoProfileService.getValue(ACCESSIBLE);
        return Boolean.parseBoolean(accessible);
    }

    /**
     * Saves the profile and returns whether it succeeded; the argument is ignored, no browser
     * cookie is written here, and an IOException is logged and reported as false.
     */
    public boolean writeCookie(String ignore) {
        try {
            return m_xdoProfileService.saveProfile();
        } catch (IOException e) {
            Logger.log(e, 4);
        }
        return false;
    }

    /**
     * Strips raw CR and LF characters and the URL-encoded forms "%0a" and "%0d" before the value
     * is split; the regex matches are case-sensitive.
     */
    private String filterCRLF(String s) {
        int len = s.length();
        StringBuffer sb = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            // filter cr and lf
            if (c == '\r' || c == '\n') {
                continue;
            }
            sb.append(c);
        }
        String ss = sb.toString();
        String ss1 = ss.replaceAll("%0a", "");
        String ss2 = ss1.replaceAll("%0d", "");
        return ss2;
    }
    /**
     * -1 means no stored profile was found when this instance was built.
     */
    public int getPreloadStatus() {
        return m_preloadStatus;
    }
}
