/*
 * Saves a user's display and report preferences from request parameters, then replies with a
 * confirmation message as the response body. When w is "1", the values go into the XDOCookie
 * first, then the session and the user principal from GlobalUser. Session keys such as _xuil, _xl
 * and _xtz are the same ones NLSUtils.getCurrentLocale and other readers use. If the request
 * carries the SSO headers and SINGLE_SIGN_OFF_URL is set, the user is redirected to the SSO
 * language page. That page returns with UpdateSSOLocale=true, which makes this servlet build the
 * confirmation again in the updated locale.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.fnd.i18n.util.NLSMapper;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.XDOCookie;
import oracle.apps.xdo.servlet.security.XDOPrincipal;

/**
 * This servlet handles preference set/save request on behalf of the user.
 * 
 * All the parameters are saved within session as well as a cookie.
 */
public class PreferenceSaver extends HttpServlet {
  protected void doGet( HttpServletRequest req, HttpServletResponse resp )
    throws ServletException, IOException {
    // GET is handled exactly like POST, so preferences can be saved either way.
    doPost( req, resp );
  }

  protected void doPost( HttpServletRequest req, HttpServletResponse resp )
    throws ServletException, IOException {
    XDOCookie cookie = XDOCookie.getXDOCookie( req, resp );
    XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
    // Creates the session if needed, because the attributes below must be stored in it.
    HttpSession session = req.getSession( Boolean.TRUE );
    String message = "";
    
    // Preferences change only when w is "1"; any other request just writes the SSO confirmation or
    // an empty body.
    if ("1".equals(req.getParameter("w"))) {
        String lang = req.getParameter( "_xl" );
        String uiLocale = req.getParameter( "_xuil" );
        String tzId = req.getParameter("_xtz");
        String svg = req.getParameter( "_svg" );
        String accessible = req.getParameter("_accessible");
        String height= req.getParameter( "REPORT_VIEWER_HEIGHT" );
        String serverName = req.getServerName();
        
        // Any value other than "yes", including a missing parameter, switches the flag off.
        cookie.setEnableSVG( "yes".equals( svg ) );
        cookie.setAccessibility( "yes".equals( accessible ) );
        cookie.setLocale( lang );
        cookie.setUILocale( uiLocale );
        cookie.setReportTimeZoneId(tzId);
        cookie.setReportViewerHeight(height);
                  
        // The cookie is written before the session and the user properties are updated, scoped by
        // the request's server name.
        cookie.writeCookie(serverName);
        if(lang != null){
            session.setAttribute( "_xl", lang );
            user.setProperty( "USER_REPORT_LOCALE", lang );
            int idx = lang.indexOf( "_" );
            // Only the language part before the first underscore is mapped, so "de_DE" gives "de";
            // a string starting with "_" is passed whole.
            String olang = NLSMapper.getLanguage( 14, 13, idx > 0 ? lang.substring( 0, idx ) : lang );  
            if( olang != null )
              user.setProperty( "USER_REPORT_ORACLE_LANG", olang );
        }
        if(tzId != null){
            session.setAttribute("_xtz", tzId);            
        }
        //for global report height
        
        if(height != null && height.trim().length() > 0 ) {
            height = height.trim();
            try{
                // Parsing only validates the value, and the trimmed string is what gets stored: "
                // 600 " stores "600", while "600px" removes the attribute.
                Integer.parseInt(height);
                session.setAttribute("REPORT_VIEWER_HEIGHT",height);
            }catch(NumberFormatException nfe){
                session.removeAttribute("REPORT_VIEWER_HEIGHT");
            }
        }else {
            session.removeAttribute("REPORT_VIEWER_HEIGHT");
        }    
      
        // Stored as the strings "true" or "false", read back from the cookie rather than from the
        // raw parameters.
        session.setAttribute( "_svg", "" + cookie.isSVGEnabled() );
        session.setAttribute( "_accessible", "" + cookie.isAccessible() );
        // The locale is built from the parameter because _xuil in the session still holds the old
        // UI locale at this point.
        message = uiLocale != null
            ? NLSUtils.getString( buildLocale( uiLocale.trim() ), "PREFERENCES_SAVE_CONFIRMATION", "Preferences have been saved." )
            : NLSUtils.getString( req, "PREFERENCES_SAVE_CONFIRMATION", "Preferences have been saved." );
        if( uiLocale != null ) {
                    Locale uil = buildLocale(uiLocale.trim());
                    session.setAttribute( "_xuil", uil );
                    user.setProperty( "USER_UI_LOCALE", uiLocale );
                    String olang = NLSMapper.getLanguage( 14, 13, uil.getLanguage() );  
                    if( olang != null )
                        user.setProperty( "USER_UI_ORACLE_LANG", olang );
                    // if the authentication is SSO, call OSSO to update UI locale
                    // and upon the return present the message.
                    if ((req.getRemoteUser() != null) &&
                        (req.getHeader("Osso-User-Guid") != null) &&
                        (req.getHeader("Osso-Subscriber-Guid") != null) &&
                        (req.getHeader("Osso-User-Dn") != null) &&
                        (GlobalContext.getProperty("SINGLE_SIGN_OFF_URL") != null)) {
                         // The return URL carries UpdateSSOLocale=true, so the request that comes
                         // back takes the branch below.
                         resp.sendRedirect(NLSUtils.getSSOUpdateLocaleURL(NLSUtils.buildLocale(uiLocale.trim()) , req.getRequestURL().toString()+"?UpdateSSOLocale=true"));
                    }
        }  
    }
    
    // The returning request has no w, so the message uses getCurrentLocale, which reads the _xuil
    // stored earlier unless an SSO locale overrides it.
    if( (req.getParameter("UpdateSSOLocale") != null) && (req.getParameter("UpdateSSOLocale").equals("true")) ) {
           message = NLSUtils.getString( req, "PREFERENCES_SAVE_CONFIRMATION", "Preferences have been saved." );
    }
    
    resp.setContentType("text/html; charset=UTF-8");
    resp.getWriter().write(message);
  }
  
  private Locale buildLocale(String localeStr) { 
      // Unlike NLSUtils.buildLocale, the language is always the first two characters. A country
      // needs "_" at index 2, e.g. "en_US_X" gives ("en", "US", "X"). Strings shorter than 2
      // characters are used whole as the language, and a shorter country part is kept as given.
      String language = localeStr.length() < 2 ? localeStr : localeStr.substring(0, 2);
      String country = "";
      String variant = "";
      int idx = localeStr.indexOf("_");
      if ( idx == 2) {
          country = localeStr.substring(3, Math.min(5, localeStr.length()));
          idx = localeStr.indexOf("_", 3);
          // A variant needs a second "_" at index 5: "en_US_X" gives variant "X", while "en_USX_Y"
          // finds "_" at 6 and keeps only country "US".
          if ( idx == 5) {
              variant = localeStr.substring(6);
          }
      }
      return new Locale(language, country, variant);
  }

}
