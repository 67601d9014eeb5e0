/*
 * A servlet filter that decides, for each request, which principal it runs as and whether it may
 * proceed. After the path is decoded and normalized, a principal is sought from a request token,
 * the session, SSO headers and an sso_token parameter, and any principal found is stored in the
 * session. With a principal, checkAccess gates the path and the chain runs with GlobalUser set.
 * Without one, excluded prefixes pass, some pages go to an expired page, guest pages get a
 * GuestUser session, and everything else is forwarded to the login page.
 */
package oracle.apps.xdo.servlet.security;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.fnd.i18n.util.NLSMapper;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.UIUtils;

public class SecurityFilter implements Filter {
	private FilterConfig m_filterConfig;
	/**
	 * Path prefixes from the excludes init parameter; they let through only requests that have no
	 * principal.
	 */
	private String[] m_allowedPathes = new String[]{};

    public void init(FilterConfig filterConfig) throws ServletException {
        m_filterConfig = filterConfig;
        String excludesDirs = filterConfig.getInitParameter("excludes");
        if (excludesDirs != null) {
            excludesDirs = excludesDirs.trim();
            // Example: " /images; /css " trims to "/images; /css", which splits into /images and "
            // /css", and the second is trimmed again to /css.
            String[] dirs = excludesDirs.split(";");
            if (dirs != null && dirs.length > 0) {
                m_allowedPathes = new String[dirs.length];
                for (int i = 0; i < dirs.length; i++) {
                    m_allowedPathes[i] = dirs[i] == null? null:dirs[i].trim();
                }
            }
        }
    }

    public void doFilter(
			ServletRequest request, 
			ServletResponse response, 
			FilterChain chain) throws IOException, ServletException
	{
        // Set before any parameter is read, because handleToken and handleCSS call getParameter,
        // and the encoding has no effect once parameters are parsed.
        request.setCharacterEncoding("UTF-8");
        
		XDOPrincipal user = null;
		HttpSession session = null;
        HttpServletRequest req = (HttpServletRequest)request ;
		String servletPath = req.getServletPath();
		try
		{
			// Decoding and then normalizing means /x/%2E%2E/xdoeditor.jsp is compared as
			// /xdoeditor.jsp in every check below.
			servletPath = URLDecoder.decode(servletPath, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			Logger.log(e, 4);
		}
		servletPath = normalizePath(servletPath);

		// check if there is security token:
		handleToken(req, (HttpServletResponse)response, servletPath);
		
		// check if there is session, if not, create one:
        session = req.getSession(true);
        if (session != null) {
            // A principal stored by handleToken a few lines above is found here.
            user = (XDOPrincipal)session.getAttribute("_xdo_principal");   
        }
    	if (user != null) {
    	    if (checkAccess(servletPath, user)) {
    	    	try {
    	    		 GlobalUser.set(user);
            		 // GlobalUser holds the principal only while the chain runs; the finally block
            		 // clears it even when the chain throws.
            		 chain.doFilter(request, response);
    	    	} finally {
    	    		GlobalUser.set(null);
    	    	}
    	    } else
    	        ((HttpServletResponse)response).sendRedirect(req.getContextPath()+"/deny.jsp");
           return;
    	}        
    	
    	if (handleSSO((HttpServletRequest)request, session)) {
    		user = (XDOPrincipal)session.getAttribute("_xdo_principal");   
    		handlePreference((HttpServletRequest)request, (HttpServletResponse)response, session, user);
    		// The UI and report locales from the session are copied into user properties, each
    		// with a language code looked up for it.
    		Locale uiLocale = (Locale)session.getAttribute("_xuil");
    		if (uiLocale != null) {
    			user.setProperty("USER_UI_LOCALE", uiLocale.toString());
    			String olang = NLSMapper.getLanguage(14, 13, uiLocale.getLanguage());
    			if (olang != null) 
    				user.setProperty("USER_UI_ORACLE_LANG", olang);
    		}
    		String locale = (String)session.getAttribute("_xl");
    		if (locale != null) {
    			user.setProperty("USER_REPORT_LOCALE", locale);
    			int idx = locale.indexOf("_");
    			// Only the part before the first underscore is looked up, so fr_FR gives fr; a
    			// locale with no underscore, or one starting with an underscore, is used whole.
    			String olang = NLSMapper.getLanguage(14, 13, idx > 0? locale.substring(0, idx):locale);
    			if (olang != null) 
    				user.setProperty("USER_REPORT_ORACLE_LANG", olang);
    		}    		
    		
    	    if (checkAccess(servletPath, user)) {
    	    	try {
    	    		 GlobalUser.set(user);
            		 chain.doFilter(request, response);
    	    	} finally {
    	    		GlobalUser.set(null);
    	    	}
    	    } else
    	        ((HttpServletResponse)response).sendRedirect(req.getContextPath()+"/deny.jsp");
    	    return;
    	}
        
        
        // not authenticated or login request
        if (m_filterConfig != null) {
        	// check if it's excluded path:
        	for (int i = 0; i < m_allowedPathes.length; i++) {
        		// Reached only when there is no principal; matching is by prefix on the normalized
        		// path.
        		if (servletPath.startsWith(m_allowedPathes[i])) {
        			chain.doFilter(request, response);
        			return;
        		}
        	}
	        	
        	// Requests ending in /servlet/xdo, navigator.jsp or admin.jsp need an existing login,
        	// so they go to /expired.jsp instead of the login page.
        	String guestFolderName = GlobalContext.getProperty("GUEST_FOLDER_NAME");
        	// no session for servlet request, navigator.jsp or admin.jsp
        	if (servletPath.endsWith("/servlet/xdo")
        		|| servletPath.endsWith("navigator.jsp")
        		|| servletPath.endsWith("admin.jsp")) {

        		// expired page
        		m_filterConfig.getServletContext().getRequestDispatcher("/expired.jsp").forward(request, response);
        		return;
        	} else if ((servletPath.startsWith("/"+guestFolderName+"/") && servletPath.endsWith(".xdo"))
        		|| servletPath.startsWith("/servlet/report")) {
        		// create guest session:
        		try {
        			// Pages under /<GUEST_FOLDER_NAME>/ that end in .xdo, and anything under
        			// /servlet/report, run as a new GuestUser. Storing the guest in the session
        			// sends later requests through the principal branch and checkAccess.
        			GuestUser guest = new GuestUser();
        			// create a session:
        			session = req.getSession(true);
        			session.setAttribute("_xdo_principal", guest);
        			
        			GlobalUser.set(guest);
        			chain.doFilter(request, response);
        		} finally {
        			GlobalUser.set(null);
        		}
        		return;
        	} else if (servletPath.equals("/login.jsp")){
        		chain.doFilter(request, response);
        		return;
        	}
        	
        	String loginPage = m_filterConfig.getInitParameter("login_page");
        	// Defaults to /login.jsp when unset; an empty value skips forwarding and ends in the
        	// exception below.
        	loginPage = loginPage == null? "/login.jsp" : loginPage;
        	if (loginPage != null && !"".equals(loginPage)) {
				String qStr = req.getQueryString();
				String redirect = req.getRequestURI();
				if (qStr != null) {
					redirect += "?" + qStr;
				}				
				// The original URI with its query string, such as /r.xdo?id=1, is left for the
				// login page to return to.
				request.setAttribute("_xdo_redirect", redirect);
	        	m_filterConfig.getServletContext().getRequestDispatcher(loginPage).forward(request, response);
	        	return;
        	}
        }

        // Reached when init never ran or when login_page is set to an empty value.
        throw new ServletException("Unauthorized access, unable to forward to login page");
	}


	/**
	 * Uses java.net.URI to quote the path, drop . and .. segments and decode it again, so
	 * /a/./b/../c.jsp becomes /a/c.jsp. A path that URI rejects is returned unchanged, and null
	 * stays null.
	 */
	private static String normalizePath(String path) {
		if (path == null) {
			return null;
		}
		try {
			return new URI(null, null, path, null).normalize().getPath();
		} catch (URISyntaxException e) {
			return path;
		}
	}

	/**
	 * Runs only while the session's preference_loaded attribute is absent or false. An SSO locale
	 * that is not among the allowed UI locales is dropped before handleCookie, which runs with
	 * GlobalUser set to this user.
	 */
	private void handlePreference(HttpServletRequest request, HttpServletResponse response, HttpSession session, XDOPrincipal user) {
		Boolean preferenceLoaded = (Boolean)session.getAttribute("preference_loaded");
		if (preferenceLoaded == null || !preferenceLoaded) {
			try {
				Locale ssoloc = NLSUtils.getSSOLocale(request);
				if (ssoloc != null) {
					// if locale is not in our allowed list, remove it:
					if (!NLSUtils.existsInUILocales(ssoloc))
						ssoloc = null;
				}
				GlobalUser.set(user);
				UIUtils.handleCookie(request, response, session, ssoloc);
			} finally {
				GlobalUser.set(null);
			}
		}		
	}

	/**
	 * The exact comparisons here depend on doFilter having normalized the path. Developer pages
	 * need XMLP_DEVELOPER, administration needs XMLP_ADMIN through SecurityHandler, /xdo/cache/ is
	 * closed to every principal, and all other paths are allowed.
	 */
	private boolean checkAccess(String servletPath, XDOPrincipal user) {
        // if developer page and not developer role, redirect to deny access:
    	if ((servletPath.equals("/xdoeditor.jsp") || servletPath.equals("/action.jsp")) && !user.hasRole("XMLP_DEVELOPER")) {
    	    return false;    
    	}
    	
    	// if admin page is accessed, must have admin role to access it:
    	if ((servletPath.equals("/servlet/admin") || servletPath.endsWith("oracle.apps.xdo.servlet.ui.AdminServlet")) 
    		&& !SecurityHandler.getHandler().isPrincipalInRole(user, "XMLP_ADMIN")) {
    		Logger.log("Access to administration failed: " + servletPath, 6);
   	    	return false;
    	}
		
    	if (servletPath.startsWith("/xdo/cache/")) {
    			return false;
    	}
        return true;
	}

	public void destroy() {    	
	}
	
	
	
	private boolean handleToken(HttpServletRequest req, HttpServletResponse response, String servletPath) {
		if (servletPath != null) {
			// Lowercased only for the image suffix test, so .PNG is skipped just as .png is.
			servletPath = servletPath.toLowerCase();
			// images need no token check:
			if (servletPath.endsWith(".jpg") || servletPath.endsWith(".gif") || servletPath.endsWith(".png") || servletPath.endsWith(".svg"))
				return false;
		}
		
		try {
			String token = req.getParameter("_xtoken");
			if (token == null)
				return false;
			XDOPrincipal user = TokenHolder.getPrincipal(token);
			if (user == null)
				return false;
			else {
	    	    // A principal resolved from _xtoken replaces any earlier one in the session, and
	    	    // its preferences are loaded.
	    	    HttpSession session = req.getSession(true);
	    	    session.setAttribute("_xdo_principal", user);
	    	    handlePreference(req, response, session, user);
				return true;
			}
		} catch (NullPointerException npe) {
			return false;
		}
	}
	
	// Osso-User-Guid
	// Osso-Subscriber-Guid
	// Osso-User-Dn

	private boolean handleSSO(HttpServletRequest request, HttpSession session) {
		String ssoUsername = null;
		// SSO applies only with a remote user, all three Osso headers and a configured
		// SINGLE_SIGN_OFF_URL. Otherwise, or when no principal matches, handleCSS is tried.
		if (request.getRemoteUser() != null
			&& request.getHeader("Osso-User-Guid") != null
			&& request.getHeader("Osso-Subscriber-Guid") != null
			&& request.getHeader("Osso-User-Dn") != null
		) {                 			
			if (GlobalContext.getProperty("SINGLE_SIGN_OFF_URL") != null) {
				ssoUsername = request.getHeader("Osso-User-Dn");
				ssoUsername = ssoUsername.trim();
				int commaIdx = ssoUsername.indexOf(",");
				// Takes the DN from its fourth character up to the first comma, so
				// cn=user1,ou=staff gives user1; a DN without a comma is taken to its end.
				ssoUsername = ssoUsername.substring(3, commaIdx < 0 ? ssoUsername.length() : commaIdx);
				ssoUsername = ssoUsername.trim();
				XDOPrincipal user = SecurityHandler.getHandler().getPrincipalWithSSO(ssoUsername);
				if (user != null) {
					session.setAttribute("_xdo_principal", user);
					return true;
				}
			}
        } 
		
		return handleCSS(request, session);        
    }
	
	
    private boolean handleCSS(HttpServletRequest request, HttpSession session) {
        String token = request.getParameter("sso_token");
        // Only a non-empty sso_token parameter is resolved, and a principal found for it is stored
        // in the session.
        if (token != null && token.length() > 0) {
        	XDOPrincipal user = SecurityHandler.getHandler().getPrincipalFromCSS(token);
        	if (user != null) {
        		session.setAttribute("_xdo_principal", user);
        		return true;
        	}
    	}
        
        return false;
    }	
}
