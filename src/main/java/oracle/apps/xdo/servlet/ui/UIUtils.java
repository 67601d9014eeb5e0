/*
 * Builds the HTML pieces that report servlet pages share: bread-crumb trails, a report's
 * action-link bar, the parameter form footer, and error pages. A path starting with "/~" is a user
 * folder, either the signed-in user's own or another user's shown under Users; "/" is the shared
 * root, and anything else is a shared folder path. The trail builders split the path on "/" and
 * pass the segments to constructLeftToRight, or to constructRightToLeft, which inserts at the
 * front, when the reading direction is 2. The parameter form gets a footer whose template and
 * format menus are filled by a script from getTemplateFormatScript, and other helpers encode
 * paths, parse query strings and copy cookie preferences into the session. Static state is the
 * help-locale set installed through setHelpLocales and a dashboard link cached on first use.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.report.saw.SawUtil;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.LayoutTemplate;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.XDOCookie;
import oracle.apps.xdo.servlet.metadata.ReportMetaData;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.util.XMLUtils;
import oracle.apps.xdo.servlet.ui.scheduler.SchedulerServlet;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.style.CSSStyle;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.beans.BodyBean;
import oracle.cabo.ui.beans.FormattedTextBean;
import oracle.cabo.ui.beans.HeadBean;
import oracle.cabo.ui.beans.ScriptBean;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.form.ChoiceBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SeparatorBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;
import oracle.cabo.ui.beans.message.MessageBoxBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.html.HTMLWebBean;

/**
 * This class contains static utility methods to build UI components
 */
public class UIUtils {

  /**
   * Page ids for the page argument of buildReportBreadCrumbAndLinks; the View, Schedule, History
   * and Configure entries become plain text instead of links when page matches their id.
   */
  public static final int VIEW_REPORT_PAGE = 1;
  public static final int SCHEDULE_REPORT_PAGE = 2;
  public static final int HISTORY_REPORT_PAGE = 3;
  public static final int EDIT_REPORT_PAGE = 4;
  public static final int CONFIGURE_REPORT_PAGE = 5;

  /**
   * Name and id of the form built by buildReportParameterUI; the script from
   * getTemplateFormatScript reaches the menus as document.parameterForm._xt and _xf, so the name
   * and that script string must change together.
   */
  public static final String SCHEDULE_FORM_NAME = "parameterForm";
  public static final String PREFERENCE_LOADED = "preference_loaded";

  /**
   * Null until setHelpLocales runs; while it is null, getHelpLocale answers en_US for any input.
   */
  private static HashSet s_helpLocales;
  /**
   * Filled by getBIPSLink on its first call; an empty string means no server was configured, and
   * it is kept so the properties are not read again.
   */
  private static String s_bipsLink;

  // Return the help locale
  public static String getHelpLocale(String locale) {
    // Gives the argument back only when a set has been installed and contains it, otherwise en_US:
    // with the set {fr_FR}, fr_FR yields fr_FR and de_DE yields en_US.
    if (s_helpLocales == null) {
    } else if (s_helpLocales.contains(locale)) {
      return locale;
    }

    return "en_US";
  } // getHelpLocale(String)

  // Initialize the help locales
  public static void setHelpLocales(HashSet locales) {
    // Keeps the caller's set object itself, so later changes to that set are seen by
    // getHelpLocale.
    s_helpLocales = locales;
  } // setHelpLocales(HashSet)

  /**
   * Bread crumb for a search-results page, built for two cases only: an empty path (search from
   * the top) and the literal "userhome"; any other path, and "userhome" with direction 2, yields
   * an empty string.
   */
  public static String buildSpecialSearchBreadCrumb( HttpServletRequest request
                                                   , String currentPath
                                                   , String ctxPath
                                                   , int direction ) {

    // A null path gives an empty string rather than a trail.
    if (currentPath == null) return "";

    StringBuffer bc = new StringBuffer(500);
    if ( currentPath.length() == 0 ) {
      // For direction 2 the pieces go in by front inserts, Search Result first and then the Home
      // link before it, so the finished markup is the same span, Home link, "&gt;" separator and
      // Search Result that the other branch appends in order.
      if ( direction == 2 ) {
         bc.insert( 0, NLSUtils.getString(request, "BREAD_CRUMB_LABEL_SEARCH_RESULT", "Search Result") );

	 StringBuffer sb = new StringBuffer(100);
         sb.append("<a class=\"OraBreadCrumbs\" href=\"")
           .append(ctxPath + "/servlet/report")
           .append("?f=\">"+NLSUtils.getString(request, "HOME_PAGE_LINK", "Home")+"</a>&nbsp;&gt;&nbsp;");

	 bc.insert( 0, sb );
	 bc.insert( 0, "<span class=\"OraBreadCrumbs\">");
	 bc.append("</span>");
      } else {
        bc.append("<span class=\"OraBreadCrumbs\">")
        .append("<a class=\"OraBreadCrumbs\" href=\"")
        .append(ctxPath +"/servlet/report")
        .append("?f=\">"+NLSUtils.getString(request, "HOME_PAGE_LINK", "Home")+"</a>&nbsp;&gt;&nbsp;")
        .append(NLSUtils.getString(request, "BREAD_CRUMB_LABEL_SEARCH_RESULT", "Search Result"))
        .append("</span>");
      }
    } // end if, currentPath.length() == 0
    else if ( currentPath.equals("userhome") ) {
      // Home > Users > Search Result, with Users linking to the userhome listing; nothing is
      // written for direction 2.
      if ( direction != 2 ) {
         bc.append("<span class=\"OraBreadCrumbs\">")
           .append("<a class=\"OraBreadCrumbs\" href=\"")
           .append(ctxPath + "/servlet/report")
           .append("?f=\">"+NLSUtils.getString(request, "HOME_PAGE_LINK", "Home")+"</a>&nbsp;&gt;&nbsp;");

	bc.append("<a class=\"OraBreadCrumbs\" href=\"")
         .append(ctxPath + "/servlet/report")
         .append("?f=userhome\">"+NLSUtils.getString(request, "USERS_FOLDER_LINK", "Users")+"</a>&nbsp;&gt;&nbsp;")
         .append(NLSUtils.getString(request, "BREAD_CRUMB_LABEL_SEARCH_RESULT", "Search Result") )
         .append("</span>");
      }
    } // end if, currentPath.equals("userhome")
    return bc.toString();
  } // buildSpecialSearchBreadCrumb(HttpServletRequest, String, String, int)

  /**
   * Build the bread crumb based on the given path
   */
  public static String buildNavBreadCrumb( HttpServletRequest req
                                         , String currentPath
                                         , String ctxPath
                                         , int direction) {
    // A null or empty path means the home page: only the welcome text is returned, and no user is
    // needed.
    if( currentPath == null || currentPath.length() == 0 ) {
      // home page
      StringBuffer breadCrumb = new StringBuffer(100);
      breadCrumb.append("<span class=\"OraBreadCrumbs\">")
                .append(NLSUtils.getString(req, "WELCOME_MESSAGE", "Welcome to Oracle BI Publisher"))
                .append("</span>");
      return breadCrumb.toString();
    }

    // The signed-in principal; only the "/~" branch reads it, through getName, so it must be set
    // for those paths.
    XDOPrincipal user = (XDOPrincipal) GlobalUser.get();

    StringBuffer breadCrumb = new StringBuffer(currentPath.length()*5);

    if (currentPath.startsWith("/~")) {
      // the full path start from the user's folder
      boolean isHomeFolder=true;
      String folderPath = null;
      String homeFolderPath = "/~" + user.getName();
      // The trailing slash in the test keeps user jo from matching "/~joe/x". For "/~jo/Sales/Q1"
      // this leaves currentPath "/Sales/Q1" and folderPath "/~jo"; "/~jo" alone leaves currentPath
      // empty.
      if ( currentPath.startsWith( homeFolderPath + "/") || currentPath.equals(homeFolderPath) ) {
        // user's folders
        currentPath = currentPath.substring(homeFolderPath.length());

        // construct folder path
        folderPath = homeFolderPath;
      }
      else {
        // other user's folder
        isHomeFolder=false;
        // Searching from index 2 skips the leading "/~": "/~ann/Sales" gives ind 5, folderPath
        // "/~ann" and currentPath "/Sales", while "/~ann" gives -1, so the whole path is the
        // folder and the rest is empty.
        int ind = currentPath.indexOf("/", "/~".length());
        if (ind > 0) {
          folderPath = currentPath.substring(0,ind);
          currentPath = currentPath.substring(ind);
        }
        else {
          folderPath = currentPath;
          currentPath = "";
        }
      }
      // get all folder names from current path
      StringBuffer link = new StringBuffer(300);
      // link starts at the user folder; the construct helpers append each segment to it, so each
      // folder link targets its full path, such as "/~jo/Sales".
      link.append(folderPath);

      // A leading slash gives an empty first entry, so "/Sales/Q1" splits to "", "Sales", "Q1",
      // and an empty path gives one empty entry; the construct helpers skip empty entries.
      String[] names = currentPath.split("/");

      // Direction 2: the user-folder part is written first and the folder links are then inserted
      // ahead of it, so for "/~jo/Sales/Q1" the markup reads Home > Q1 < Sales < My Folders, with
      // "&lt;" between folders.
      if ( direction == 2 ) {
        StringBuffer myFolderLink = new StringBuffer();
        // With nothing below the user folder, the user's own folder is the current one and is
        // shown unlinked; another user's folder is shown by its name after "/~", followed by a
        // link to the Users list.
        if (currentPath.length() == 0) {
          if (isHomeFolder) {
          myFolderLink.append("<a class='OraBreadCrumbs'>")
                      .append(NLSUtils.getString(req, "MY_FOLDER_LINK", "My Folders"))
                      .append("</a>");
          } else {
            // The user name comes from the path and is escaped before it goes into the markup.
            myFolderLink.append(XMLUtils.escapeXML(folderPath.substring("/~".length())));
            myFolderLink.append("&nbsp;&lt;&nbsp;")
                        .append("<a class=\"OraBreadCrumbs\" href=\"")
                        .append(ctxPath + "/servlet/report")
                        .append("?f=userhome\">"+NLSUtils.getString(req, "USERS_FOLDER_LINK", "Users")+"</a>");
          }
        }
        else {
          // Below the user folder, the root link gets a leading "&lt;" separator because folder
          // entries will be inserted in front of it.
          if (isHomeFolder) {
            myFolderLink.append("&nbsp;&lt;&nbsp;")
                      .append("<a class=\"OraBreadCrumbs\" href=\"")
                      .append(ctxPath + "/servlet/report")
                      .append("?f=" + encodeValue(folderPath) + "\">"+NLSUtils.getString(req, "MY_FOLDER_LINK", "My Folders")+"</a>");
          }
          else {
            myFolderLink.append("&nbsp;&lt;&nbsp;")
                        .append("<a class=\"OraBreadCrumbs\" href=\"")
                        .append(ctxPath + "/servlet/report")
                        .append("?f=" + encodeValue(folderPath) + "\">" + XMLUtils.escapeXML(folderPath.substring("/~".length())) + "</a>");
            myFolderLink.append("&nbsp;&lt;&nbsp;")
                         .append("<a class=\"OraBreadCrumbs\" href=\"")
                         .append(ctxPath + "/servlet/report")
                         .append("?f=userhome\">"+NLSUtils.getString(req, "USERS_FOLDER_LINK", "Users")+"</a>");
          }
        }
	// when breadcrumb is right-to-left, put my folders before Home
        breadCrumb.insert(0, myFolderLink.toString() );

        // k 0 shows every segment, the last unlinked; this call also adds the Home link and the
        // opening and closing span.
        constructRightToLeft(0, names, breadCrumb, link, ctxPath, req);
      }
      else {
        // Left to right: Home > My Folders > Sales > Q1 for "/~jo/Sales/Q1", or Home > Users > ann
        // > Sales for another user's "/~ann/Sales".
        breadCrumb.append("<span class=\"OraBreadCrumbs\">");

        breadCrumb.append("<a class=\"OraBreadCrumbs\" href=\"")
                  .append(ctxPath + "/servlet/report")
                  .append("?f=\">"+NLSUtils.getString(req, "HOME_PAGE_LINK", "Home")+"</a>&nbsp;&gt;&nbsp;");

        if (currentPath.length() == 0) {
          if (isHomeFolder) {
            // Own folder with nothing below: My Folders ends the trail as an anchor without href.
            breadCrumb.append("<a class='OraBreadCrumbs'>")
                      .append(NLSUtils.getString(req, "MY_FOLDER_LINK", "My Folders"))
                      .append("</a>");
          }
          else {
            // Another user's folder with nothing below: Home > Users > the user's name as escaped
            // text with no link.
            breadCrumb.append("<a class=\"OraBreadCrumbs\" href=\"")
                      .append(ctxPath + "/servlet/report")
                      .append("?f=userhome\">"+NLSUtils.getString(req, "USERS_FOLDER_LINK", "Users")+"</a>&nbsp;&gt;&nbsp;");
            breadCrumb.append(XMLUtils.escapeXML(folderPath.substring("/~".length())));
          }
        }
        else {
          if (isHomeFolder) {
            breadCrumb.append("<a class=\"OraBreadCrumbs\" href=\"")
                      .append(ctxPath + "/servlet/report")
                      .append("?f=" + encodeValue(folderPath) + "\">" + NLSUtils.getString(req, "MY_FOLDER_LINK", "My Folders") + "</a>&nbsp;&gt;&nbsp;");
          }
          else {
            breadCrumb.append("<a class=\"OraBreadCrumbs\" href=\"")
                      .append(ctxPath + "/servlet/report")
                      .append("?f=userhome\">"+NLSUtils.getString(req, "USERS_FOLDER_LINK", "Users")+"</a>&nbsp;&gt;&nbsp;");
            breadCrumb.append("<a class=\"OraBreadCrumbs\" href=\"")
                      .append(ctxPath + "/servlet/report")
                      .append("?f=" + encodeValue(folderPath) + "\">" + XMLUtils.escapeXML(folderPath.substring("/~".length())) + "</a>&nbsp;&gt;&nbsp;");
          }
        }

        // Appends the folder entries with "&gt;" separators after the root part, the last segment
        // unlinked, and closes the span opened above.
        constructLeftToRight(0, names, breadCrumb, link, ctxPath);
      }
    } // end if, currentPath.startsWith("/~")
    else if ( currentPath.equals("/") ) {
      breadCrumb.append("<span class=\"OraBreadCrumbs\">");

      breadCrumb.append("<a class=\"OraBreadCrumbs\" href=\"")
                .append(ctxPath + "/servlet/report")
                .append("?f=\">"+NLSUtils.getString(req, "HOME_PAGE_LINK", "Home")+"</a>&nbsp;&gt;&nbsp;");

      breadCrumb.append("<a class=\"OraBreadCrumbs\">")
                .append(NLSUtils.getString(req, "SHARED_FOLDER", "Shared Folders")).append("</a>");

      breadCrumb.append("</span>");
    } // end if, currentPath.equals("/")
    else {
      // get all folder names from current path
      String[] names = currentPath.split("/");

      // Shared paths carry no prefix, so for "/Finance/Reports" the first folder link targets just
      // "/Finance".
      StringBuffer link = new StringBuffer();

      // Direction 2 puts the Shared Folders link, with its leading "&lt;", after everything the
      // helper then inserts in front.
      if ( direction == 2 ) {
	StringBuffer sharedFolderLink = new StringBuffer();

	sharedFolderLink.append("&nbsp;&lt;&nbsp;");
	sharedFolderLink.append("<a class=\"OraBreadCrumbs\" href=\"")
			        .append(ctxPath + "/servlet/report")
			        .append("?f=/\">"+NLSUtils.getString(req, "SHARED_FOLDER_LINK", "Shared Folders")+"</a>");

	breadCrumb.insert(0, sharedFolderLink.toString() );

	constructRightToLeft(0, names, breadCrumb, link, ctxPath, req);

      }
      else {
	breadCrumb.append("<span class=\"OraBreadCrumbs\">");

        breadCrumb.append("<a class=\"OraBreadCrumbs\" href=\"")
                  .append(ctxPath + "/servlet/report")
                  .append("?f=\">"+NLSUtils.getString(req, "HOME_PAGE_LINK", "Home")+"</a>&nbsp;&gt;&nbsp;");

	// Home > Shared Folders > Finance > Reports for "/Finance/Reports"; the entries after Shared
	// Folders come from constructLeftToRight.
	breadCrumb.append("<a class=\"OraBreadCrumbs\" href=\"")
                .append(ctxPath + "/servlet/report")
                .append("?f=/\">"+NLSUtils.getString(req, "SHARED_FOLDER_LINK", "Shared Folders")+"</a>&nbsp;&gt;&nbsp;");
	constructLeftToRight(0, names, breadCrumb, link, ctxPath);
      }
    }

    return breadCrumb.toString();
  } // buildNavBreadCrumb(HttpServletRequest, String, String, int)

  /**
   * Build the bread crumb based on the given path + report name
   */
  public static String buildReportBreadCrumb( HttpServletRequest req
                                            , String currentPath
                                            , String ctxPath
                                            , ReportMetaData mdata
                                            , int direction) {

    // Same path handling as buildNavBreadCrumb except that the path ends with the report: the
    // helpers get k 1, which drops the last segment, so for "/Finance/Sales/Q1" the trail ends
    // with Sales unlinked.
    if( currentPath == null || currentPath.length() == 0 ) {
      // home page
      StringBuffer breadCrumb = new StringBuffer(100);
      breadCrumb.append("<span class=\"OraBreadCrumbs\">")
                .append(NLSUtils.getString(req, "WELCOME_MESSAGE", "Welcome to Oracle BI Publisher"))
                .append("</span>");
      return breadCrumb.toString();
    }

    // As in buildNavBreadCrumb, the principal is read only for paths starting with "/~".
    XDOPrincipal user = (XDOPrincipal) GlobalUser.get();

    StringBuffer breadCrumb = new StringBuffer(currentPath.length()*5);

    if (currentPath.startsWith("/~")) {
      // the full path start from the user's folder
      boolean isHomeFolder=true;
      String folderPath = null;
      String homeFolderPath = "/~" + user.getName();
      // For "/~jo/Sales/R" and user jo, currentPath becomes "/Sales/R" and folderPath "/~jo".
      if ( currentPath.startsWith( homeFolderPath + "/") || currentPath.equals(homeFolderPath) ) {
        // user's folders
        currentPath = currentPath.substring(homeFolderPath.length());

        // construct folder path
        folderPath = homeFolderPath;
      }
      else {
        // other user's folder
        isHomeFolder=false;
        // Another user's folder name ends at the first slash after the leading "/~".
        int ind = currentPath.indexOf("/", "/~".length());
        if (ind > 0) {
          folderPath = currentPath.substring(0,ind);
          currentPath = currentPath.substring(ind);
        }
        else {
          folderPath = currentPath;
          currentPath = "";
        }
      }

      // get all folder names from current path
      String[] names = currentPath.split("/");

      StringBuffer link = new StringBuffer(300);
      link.append(folderPath);

      // For "/~jo/Sales/R" the markup reads Home > Sales < My Folders; the report segment R is not
      // shown.
      if ( direction == 2 ) {
	StringBuffer myFolderLink = new StringBuffer();
	if (currentPath.length() == 0) {
          if (isHomeFolder) {
	    myFolderLink.append("<a class='OraBreadCrumbs'>")
                      .append(NLSUtils.getString(req, "MY_FOLDER_LINK", "My Folders"))
                      .append("</a>");
          }
          else {
            myFolderLink.append(XMLUtils.escapeXML(folderPath.substring("/~".length())));
            myFolderLink.append("&nbsp;&lt;&nbsp;")
                        .append("<a class=\"OraBreadCrumbs\" href=\"")
                        .append(ctxPath + "/servlet/report")
                        .append("?f=userhome\">"+NLSUtils.getString(req, "USERS_FOLDER_LINK", "Users")+"</a>");
          }
        }
        else {
          if (isHomeFolder) {
            myFolderLink.append("&nbsp;&lt;&nbsp;")
                        .append("<a class=\"OraBreadCrumbs\" href=\"")
                        .append(ctxPath + "/servlet/report")
                        .append("?f=" + encodeValue(folderPath) + "\">"+NLSUtils.getString(req, "MY_FOLDER_LINK", "My Folders")+"</a>");
          }
          else {
            myFolderLink.append("&nbsp;&lt;&nbsp;")
                        .append("<a class=\"OraBreadCrumbs\" href=\"")
                        .append(ctxPath + "/servlet/report")
                        .append("?f=" + encodeValue(folderPath) + "\">" + XMLUtils.escapeXML(folderPath.substring("/~".length())) + "</a>");
            myFolderLink.append("&nbsp;&lt;&nbsp;")
                        .append("<a class=\"OraBreadCrumbs\" href=\"")
                        .append(ctxPath + "/servlet/report")
                        .append("?f=userhome\">"+NLSUtils.getString(req, "USERS_FOLDER_LINK", "Users")+"</a>");
          }
        }

	// when breadcrumb is right-to-left, put my folders before Home
	breadCrumb.insert(0, myFolderLink.toString() );

	// k 1 leaves out the report segment, so the folder that holds the report is the unlinked end.
	constructRightToLeft(1, names, breadCrumb, link, ctxPath, req);
      }
      else {
        // create link for Home link here
        breadCrumb.append("<span class=\"OraBreadCrumbs\">");

        breadCrumb.append("<a class=\"OraBreadCrumbs\" href=\"")
                  .append(ctxPath + "/servlet/report")
                  .append("?f=\">"+NLSUtils.getString(req, "HOME_PAGE_LINK", "Home")+"</a>&nbsp;&gt;&nbsp;");

	// An empty rest happens only when the path is the user folder itself, such as "/~jo".
	if ( currentPath.length() == 0 ) {
          if (isHomeFolder) {
            breadCrumb.append("<a class='OraBreadCrumbs'>")
                      .append(NLSUtils.getString(req, "MY_FOLDER_LINK", "My Folders"))
                      .append("</a>");
          }
          else {
            breadCrumb.append("<a class=\"OraBreadCrumbs\" href=\"")
                      .append(ctxPath + "/servlet/report")
                      .append("?f=userhome\">"+NLSUtils.getString(req, "USERS_FOLDER_LINK", "Users")+"</a>&nbsp;&gt;&nbsp;");
            breadCrumb.append(XMLUtils.escapeXML(folderPath.substring("/~".length())));
          }
	}
        else {
          if (isHomeFolder) {
            breadCrumb.append("<a class=\"OraBreadCrumbs\" href=\"")
                      .append(ctxPath + "/servlet/report")
                      .append("?f=" + encodeValue(folderPath) + "\">" + NLSUtils.getString(req, "MY_FOLDER_LINK", "My Folders") + "</a>&nbsp;&gt;&nbsp;");
          }
          else {
            breadCrumb.append("<a class=\"OraBreadCrumbs\" href=\"")
                      .append(ctxPath + "/servlet/report")
                      .append("?f=userhome\">"+NLSUtils.getString(req, "USERS_FOLDER_LINK", "Users")+"</a>&nbsp;&gt;&nbsp;");
            breadCrumb.append("<a class=\"OraBreadCrumbs\" href=\"")
                      .append(ctxPath + "/servlet/report")
                      .append("?f=" + encodeValue(folderPath) + "\">" + XMLUtils.escapeXML(folderPath.substring("/~".length())) + "</a>&nbsp;&gt;&nbsp;");
          }
        }

	// Left to right with k 1: Home > My Folders > Sales for "/~jo/Sales/R".
	constructLeftToRight(1, names, breadCrumb, link, ctxPath);
      }
    } // end if, in userlevel directory
    else if ( currentPath.equals("/") ) {
        breadCrumb.append("<span class=\"OraBreadCrumbs\">");

        breadCrumb.append("<a class=\"OraBreadCrumbs\" href=\"")
                  .append(ctxPath + "/servlet/report")
                  .append("?f=\">"+NLSUtils.getString(req, "HOME_PAGE_LINK", "Home")+"</a>&nbsp;&gt;&nbsp;");


	breadCrumb.append(NLSUtils.getString(req, "SHARED_FOLDER", "Shared Folders"));

        breadCrumb.append("</span>");
    }
    else {
      // get all folder names from current path
      String[] names = currentPath.split("/");

      StringBuffer link = new StringBuffer();

      // Direction 2 with k 1: for "/Finance/Sales/R" the markup reads Home > Sales < Finance <
      // Shared Folders.
      if ( direction == 2) {
	StringBuffer sharedFolderLink = new StringBuffer();
	sharedFolderLink.append("&nbsp;&lt;&nbsp;");
	sharedFolderLink.append("<a class=\"OraBreadCrumbs\" href=\"")
			.append(ctxPath + "/servlet/report?f=/\">"+NLSUtils.getString(req, "SHARED_FOLDER_LINK", "Shared Folders")+"</a>");

	breadCrumb.insert( 0, sharedFolderLink.toString() );

	constructRightToLeft(1, names, breadCrumb, link, ctxPath, req);
      }
      else {
        breadCrumb.append("<span class=\"OraBreadCrumbs\">");

        breadCrumb.append("<a class=\"OraBreadCrumbs\" href=\"")
                  .append(ctxPath + "/servlet/report")
                  .append("?f=\">"+NLSUtils.getString(req, "HOME_PAGE_LINK", "Home")+"</a>&nbsp;&gt;&nbsp;");

        breadCrumb.append("<a class=\"OraBreadCrumbs\" href=\"")
                  .append(ctxPath + "/servlet/report")
                  .append("?f=/\">"+NLSUtils.getString(req, "SHARED_FOLDER_LINK", "Shared Folders")+"</a>&nbsp;&gt;&nbsp;");

	constructLeftToRight(1, names, breadCrumb, link, ctxPath);

      }
    } // end if, outside user level
    return breadCrumb.toString();
  } // buildReportBreadCrumb(HttpServletRequest, String, String, ReportMetaData, int)


  /**
   * Builds a full-width one-row table: the left cell holds the trail as a span of UI beans ending
   * at the folder that holds the report, the right cell holds View, Schedule, History, Edit and
   * Configure entries chosen by role, scheduler setup and the page argument. currentPath and user
   * must not be null.
   */
  public static UINode buildReportBreadCrumbAndLinks(
                  HttpServletRequest req
                , String currentPath
                , String ctxPath
                , XDOPrincipal user
                , int direction
                , int page ) {

    // Each spacer is a single instance added at many positions in the trail and in the link cell.
    SpacerBean m_space5 = new SpacerBean();
    m_space5.setWidth(5);
    m_space5.setHeight(1);

    SpacerBean m_space10 = new SpacerBean();
    m_space10.setWidth(10);
    m_space10.setHeight(1);

    HTMLWebBean breadCrumb = new HTMLWebBean("span");
    breadCrumb.setHTMLAttributeValue("class", "OraBreadCrumbs");

    if (currentPath.startsWith("/~")) {
      // the full path start from the user's folder
      boolean isHomeFolder=true;
      String folderPath = null;
      String homeFolderPath = "/~" + user.getName();
      // childPath takes the part below the user folder, while currentPath is kept whole for the
      // encoded action links below.
      String childPath=currentPath;
      if ( currentPath.startsWith( homeFolderPath + "/") || currentPath.equals(homeFolderPath) ) {
        // user's folders
        childPath = currentPath.substring(homeFolderPath.length());

        // construct folder path
        folderPath = homeFolderPath;
      }
      else {
        // other user's folder
        isHomeFolder=false;
        int ind = currentPath.indexOf("/", "/~".length());
        if (ind > 0) {
          folderPath = currentPath.substring(0,ind);
          childPath = currentPath.substring(ind);
        }
        else {
          folderPath = currentPath;
          childPath = "";
        }
      }
      // get all folder names from current path
      String[] names = childPath.split("/");
      StringBuffer link = new StringBuffer(300);
      link.append(folderPath);

      // Right to left, every child is added at index 0, so children end up in the reverse order of
      // the calls: each group is added item, space, arrow, space, which leaves space < space item
      // in front of what was there.
      if ( direction == 2) {
        // reading direction right to left

        StyledTextBean arrow = new StyledTextBean();
        // This one "<" bean is reused for every separator in this branch.
        arrow.setText("<");

        // create link for My Folders link here
        FormattedTextBean myFolder = new FormattedTextBean();

        // Own folder: My Folders is the right-most element; for another user's folder the Users
        // link is right-most, with that user's folder link just before it.
        if (isHomeFolder) {
          myFolder.setText("<a class='OraBreadCrumbs' href='" + ctxPath + "/servlet/report?f=" + encodeValue(folderPath) + "'>" + NLSUtils.getString(req, "MY_FOLDER_LINK", "My Folders") + "</a>" );
          breadCrumb.addIndexedChild(0, myFolder);
          breadCrumb.addIndexedChild(0, m_space5);
          breadCrumb.addIndexedChild(0, arrow);
          breadCrumb.addIndexedChild(0, m_space5);
        }
        else {
          StringBuffer sb1 = new StringBuffer(100);
          sb1.append("<a class=\"OraBreadCrumbs\" href=\"")
             .append(ctxPath + "/servlet/report")
             .append("?f=" + encodeValue(folderPath) + "\">" + XMLUtils.escapeXML(folderPath.substring("/~".length())) + "</a>");

          myFolder.setText(sb1.toString());

          StringBuffer userhome = new StringBuffer(200);
          userhome.append("<a class=\"OraBreadCrumbs\" href=\"")
                  .append(ctxPath + "/servlet/report")
                  .append("?f=userhome\">"+NLSUtils.getString(req, "USERS_FOLDER_LINK", "Users")+"</a>");
          FormattedTextBean userHomeLink = new FormattedTextBean();
          userHomeLink.setText(userhome.toString());

          breadCrumb.addIndexedChild(0, userHomeLink);
          breadCrumb.addIndexedChild(0, m_space5);
          breadCrumb.addIndexedChild(0, arrow);
          breadCrumb.addIndexedChild(0, m_space5);

          breadCrumb.addIndexedChild(0, myFolder);
          breadCrumb.addIndexedChild(0, m_space5);
          breadCrumb.addIndexedChild(0, arrow);
          breadCrumb.addIndexedChild(0, m_space5);
        }

        // The loop stops before the last segment, the report. The segment at names.length - 2, the
        // report's folder, is unlinked text; earlier segments link to their accumulated path, so
        // "/~jo/Sales/R" shows Sales as text, and "/~jo/R" adds no folder at all.
        for( int i = 0; i < names.length-1; i++ ) {
          if( names[i] != null && names[i].length() > 0 ) {
            link.append("/").append(names[i]);

            if( i == names.length - 2 ) {
              // This text is the last folder shown, the one holding the report.
              StyledTextBean reportTitle = new StyledTextBean();
              reportTitle.setText(names[i]);
              reportTitle.setStyleClass("OraBreadCrumbs");

              breadCrumb.addIndexedChild(0, reportTitle);
            }
            else {
              FormattedTextBean folder = new FormattedTextBean();
              // Folder links escape the segment name for the markup and URL-encode the accumulated
              // path as a single value.
              folder.setText("<a class='OraBreadCrumbs' href='" + ctxPath + "/servlet/report" + "?f=" + encodeValue(link.toString()) + "'>" + XMLUtils.escapeXML(names[i]) + "</a>" );

              breadCrumb.addIndexedChild(0,folder);
              breadCrumb.addIndexedChild(0, m_space5);
              breadCrumb.addIndexedChild(0, arrow);
              breadCrumb.addIndexedChild(0, m_space5);
            }
          }
        }

        // create link for Home link here
        FormattedTextBean bean = new FormattedTextBean();
        // Home is added last at index 0, so it becomes the first child, joined by a ">" arrow; the
        // rest use "<", giving Home > Sales < My Folders.
        bean.setText("<a class=\"OraBreadCrumbs\" href='" + ctxPath + "/servlet/report" + "?f=" + "'>" + NLSUtils.getString(req, "HOME_PAGE_LINK", "Home") + "</a>");

        StyledTextBean arrow1 = new StyledTextBean();
        arrow1.setText(">");

        breadCrumb.addIndexedChild(0, m_space5);
        breadCrumb.addIndexedChild(0, arrow1);
        breadCrumb.addIndexedChild(0, m_space5);

        breadCrumb.addIndexedChild(0, bean);
      }
      else {
        // Left to right, children are appended in reading order: Home > My Folders > folders, or
        // Home > Users > ann > folders for another user's folder.
        StyledTextBean arrow1 = new StyledTextBean();
        arrow1.setText(">");

        // create link for Home link here
        FormattedTextBean bean = new FormattedTextBean();
        bean.setText("<a class=\"OraBreadCrumbs\" href='" + ctxPath + "/servlet/report" + "?f=" + "'>"+NLSUtils.getString(req, "HOME_PAGE_LINK", "Home")+"</a>");
        breadCrumb.addIndexedChild(bean);
        breadCrumb.addIndexedChild(m_space5);
        breadCrumb.addIndexedChild(arrow1);
        breadCrumb.addIndexedChild(m_space5);

        // get my folders link
        FormattedTextBean myFolder = new FormattedTextBean();

        if (isHomeFolder) {
          myFolder.setText("<a class=\"OraBreadCrumbs\" href='" + ctxPath + "/servlet/report" + "?f=" + encodeValue(folderPath) + "'>" + NLSUtils.getString(req, "MY_FOLDER_LINK", "My Folders") + "</a>");
        }
        else {
          StringBuffer userhome = new StringBuffer(200);
          userhome.append("<a class=\"OraBreadCrumbs\" href=\"")
                  .append(ctxPath + "/servlet/report")
                  .append("?f=userhome\">"+NLSUtils.getString(req, "USERS_FOLDER_LINK", "Users")+"</a>");
          FormattedTextBean userHomeLink = new FormattedTextBean();
          userHomeLink.setText(userhome.toString());
          breadCrumb.addIndexedChild(userHomeLink);
          breadCrumb.addIndexedChild(m_space5);
          breadCrumb.addIndexedChild(arrow1);
          breadCrumb.addIndexedChild(m_space5);

          StringBuffer sb2 = new StringBuffer(200);
          sb2.append("<a class=\"OraBreadCrumbs\" href=\"")
             .append(ctxPath + "/servlet/report")
             .append("?f=" + encodeValue(folderPath) + "\">" + XMLUtils.escapeXML(folderPath.substring("/~".length())) + "</a>");

          myFolder.setText(sb2.toString());
        }
        breadCrumb.addIndexedChild(myFolder);
        breadCrumb.addIndexedChild(m_space5);
        breadCrumb.addIndexedChild(arrow1);
        breadCrumb.addIndexedChild(m_space5);

        // Same segment rule as the direction-2 loop, but appended in order, each folder link
        // followed by space, ">" and space.
        for( int i = 0; i < names.length-1; i++ ) {
          if( names[i] != null && names[i].length() > 0 ) {
            link.append("/").append(names[i]);

            if( i == names.length - 2 ) {
              StyledTextBean reportTitle = new StyledTextBean();
              reportTitle.setText(names[i]);
              reportTitle.setStyleClass("OraBreadCrumbs");

              breadCrumb.addIndexedChild(reportTitle);
            }
            else {
              FormattedTextBean test = new FormattedTextBean();

              test.setText("<a class='OraBreadCrumbs' href='" + ctxPath + "/servlet/report" + "?f=" + encodeValue(link.toString()) + "'>" + XMLUtils.escapeXML(names[i]) + "</a>");

              breadCrumb.addIndexedChild(test);

              StyledTextBean arrow = new StyledTextBean();
              arrow.setText(">");

              breadCrumb.addIndexedChild(m_space5);
              breadCrumb.addIndexedChild(arrow);
              breadCrumb.addIndexedChild(m_space5);

            }
          }
        }
      }
    }
    else if ( currentPath.equals("/") ) {
      // The shared root: Home link then Shared Folders text, with no arrow between them.
      StyledTextBean sharedFolder = new StyledTextBean();
      sharedFolder.setText(NLSUtils.getString(req, "SHARED_FOLDER_LINK", "Shared Folders"));

      FormattedTextBean homeLink = new FormattedTextBean();
      homeLink.setText("<a class=\"OraBreadCrumbs\" href='" + ctxPath + "/servlet/report" + "?f=" + "'>"+NLSUtils.getString(req, "HOME_PAGE_LINK", "Home")+"</a>");

      // Appending Home then Shared Folders, or inserting Shared Folders and then Home at index 0,
      // both leave Home as the first child.
      if ( direction == 2) {
	breadCrumb.addIndexedChild(homeLink);
	breadCrumb.addIndexedChild(sharedFolder);
      }
      else {
        breadCrumb.addIndexedChild(0, sharedFolder);
        breadCrumb.addIndexedChild(0, homeLink);
      }
    }
    else {
      // get all folder names from current path
      String[] names = currentPath.split("/");

      // link starts empty here, so for "/Finance/Sales/R" the first folder link targets
      // "/Finance".
      StringBuffer link = new StringBuffer();

      // Right to left: Home > Sales < Finance < Shared Folders for "/Finance/Sales/R".
      if ( direction == 2) {
	// reading direction right to left

	StyledTextBean arrow = new StyledTextBean();
        arrow.setText("<");

	// create link for Shared Folders link here
        FormattedTextBean sharedFolder = new FormattedTextBean();

	sharedFolder.setText("<a class='OraBreadCrumbs' href='" + ctxPath + "/servlet/report" + "?f=/'>" + NLSUtils.getString(req, "SHARED_FOLDER_LINK", "Shared Folders") + "</a>");

	breadCrumb.addIndexedChild(0, sharedFolder);
	breadCrumb.addIndexedChild(0, m_space5);
	breadCrumb.addIndexedChild(0, arrow);
	breadCrumb.addIndexedChild(0, m_space5);

        for( int i = 0; i < names.length-1; i++ ) {
          if( names[i] != null && names[i].length() > 0 ) {
            link.append("/").append(names[i]);

            if( i == names.length - 2 ) {
              StyledTextBean reportTitle = new StyledTextBean();
              reportTitle.setText(names[i]);
              reportTitle.setStyleClass("OraBreadCrumbs");

              breadCrumb.addIndexedChild(0,reportTitle);
            }
            else {
              FormattedTextBean folder = new FormattedTextBean();
              folder.setText("<a class='OraBreadCrumbs' href='" + ctxPath + "/servlet/report" + "?f=" + encodeValue(link.toString()) + "'>" + XMLUtils.escapeXML(names[i]) + "</a>" );
              breadCrumb.addIndexedChild(0,folder);
              breadCrumb.addIndexedChild(0, m_space5);
              breadCrumb.addIndexedChild(0, arrow);
              breadCrumb.addIndexedChild(0, m_space5);

            }
          }
        }

	// create link for Home link here
        FormattedTextBean bean = new FormattedTextBean();
        bean.setText("<a class=\"OraBreadCrumbs\" href='" + ctxPath + "/servlet/report" + "?f=" + "'>" + NLSUtils.getString(req, "HOME_PAGE_LINK", "Home") + "</a>");

	StyledTextBean arrow1 = new StyledTextBean();
        arrow1.setText(">");

	breadCrumb.addIndexedChild(0, m_space5);
        breadCrumb.addIndexedChild(0, arrow1);
        breadCrumb.addIndexedChild(0, m_space5);

	breadCrumb.addIndexedChild(0, bean);
      }
      else {
	// Left to right: Home > Shared Folders > Finance > Sales for "/Finance/Sales/R".
	StyledTextBean arrow1 = new StyledTextBean();
        arrow1.setText(">");

        // create link for Home link here
        FormattedTextBean bean = new FormattedTextBean();
        bean.setText("<a class=\"OraBreadCrumbs\" href='" + ctxPath + "/servlet/report" + "?f=" + "'>"+NLSUtils.getString(req, "HOME_PAGE_LINK", "Home")+"</a>");
        breadCrumb.addIndexedChild(bean);
        breadCrumb.addIndexedChild(m_space5);
        breadCrumb.addIndexedChild(arrow1);
        breadCrumb.addIndexedChild(m_space5);

        // get shared folders link
        FormattedTextBean sharedFolder = new FormattedTextBean();
        sharedFolder.setText("<a class=\"OraBreadCrumbs\" href='" + ctxPath + "/servlet/report" + "?f=/" + "'>" + NLSUtils.getString(req, "SHARED_FOLDER_LINK", "Shared Folders") + "</a>");

        breadCrumb.addIndexedChild(sharedFolder);
        breadCrumb.addIndexedChild(m_space5);
        breadCrumb.addIndexedChild(arrow1);
        breadCrumb.addIndexedChild(m_space5);

        for( int i = 0; i < names.length-1; i++ ) {
          if( names[i] != null && names[i].length() > 0 ) {
            link.append("/").append(names[i]);

            if( i == names.length - 2 ) {
              StyledTextBean reportTitle = new StyledTextBean();
              reportTitle.setText(names[i]);
              reportTitle.setStyleClass("OraBreadCrumbs");
              breadCrumb.addIndexedChild(reportTitle);
            }
            else {
              FormattedTextBean test = new FormattedTextBean();

              test.setText("<a class='OraBreadCrumbs' href='" + ctxPath + "/servlet/report" + "?f=" + encodeValue(link.toString()) + "'>" + XMLUtils.escapeXML(names[i]) + "</a>");

              breadCrumb.addIndexedChild(test);

              StyledTextBean arrow = new StyledTextBean();
              arrow.setText(">");

              breadCrumb.addIndexedChild(m_space5);
              breadCrumb.addIndexedChild(arrow);
              breadCrumb.addIndexedChild(m_space5);
            }
          }
        }
      }
    }

    // encode the report path for the page links below; twice for View and Edit, as the report
    // servlet and the report view decode it once more
    String encodedPath = currentPath;
    String encodedTwice = currentPath;

    // If the first pass fails, both strings stay the raw path; if only the second fails,
    // encodedTwice stays raw. "/P+Q/R.xdo" gives "/P%2BQ/R.xdo" once and "/P%252BQ/R.xdo" twice.
    try {
      encodedPath = encode(currentPath, "UTF-8");
      encodedTwice = encode(encodedPath, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      Logger.log(e, 4);
    }

    // One row with two cells, the trail and the action entries; their alignment is set at the end
    // by reading direction.
    HTMLWebBean tf = new HTMLWebBean("table");
    tf.setHTMLAttributeValue("border", "0");
    tf.setHTMLAttributeValue("cellSpacing", "0");
    tf.setHTMLAttributeValue("cellPadding", "0");
    tf.setHTMLAttributeValue("width", "100%");
    tf.setHTMLAttributeValue("style", "background-color:#EAEFF5");

    HTMLWebBean row = new HTMLWebBean("tr");
    row.setHTMLAttributeValue("valign", "top");

    HTMLWebBean cell1 = new HTMLWebBean("td");
    cell1.addIndexedChild(breadCrumb);
    cell1.setHTMLAttributeValue("valign", "TOP");

    HTMLWebBean cell2 = new HTMLWebBean("td");
    cell2.setHTMLAttributeValue("valign", "TOP");

    String viewPrompt = NLSUtils.getString(req, "VIEW_REPORT", "View");

    // On the View page the entry is plain text; elsewhere it links to the context path followed by
    // the twice-encoded report path.
    if( VIEW_REPORT_PAGE == page ) {
      // use text
      StyledTextBean viewLink = new StyledTextBean();
      viewLink.setText(viewPrompt);
      viewLink.setStyleClass("OraFieldText");
      cell2.addIndexedChild(viewLink);
    } else {
      LinkBean viewLink = new LinkBean();
      viewLink.setText( viewPrompt );
      viewLink.setStyleClass("OraLinkText");
      viewLink.setDestination( ctxPath + encodedTwice );
      cell2.addIndexedChild(viewLink);
    }

    cell2.addIndexedChild(m_space10);

    // Schedule appears only for holders of XMLP_SCHEDULER: a link to the job page carrying the
    // once-encoded path, or plain text when already on the Schedule page or when no scheduler is
    // configured.
    if (user.hasRole("XMLP_SCHEDULER")) {
      if ( SCHEDULE_REPORT_PAGE != page && SchedulerServlet.isSchedulerConfigured()) {
        StringBuffer schedulerURL = new StringBuffer(250);
        schedulerURL.append(ctxPath)
                    .append("/servlet/reportjob?report_url=")
                    .append(encodedPath);

        LinkBean scheduleLink = new LinkBean();
        scheduleLink.setText(NLSUtils.getString(req, "SCHEDULE", "Schedule"));
        scheduleLink.setStyleClass("OraALinkText");
        scheduleLink.setDestination(schedulerURL.toString());

        cell2.addIndexedChild(scheduleLink);
        cell2.addIndexedChild(m_space10);
      }
      else {
        StyledTextBean scheduleLink = new StyledTextBean();
        scheduleLink.setText(NLSUtils.getString(req, "SCHEDULE", "Schedule"));
        scheduleLink.setStyleClass("OraFieldText");

        cell2.addIndexedChild(scheduleLink);
        cell2.addIndexedChild(m_space10);
      }
    }

    // history link
    // always render it regardless of the role
    if( HISTORY_REPORT_PAGE != page && SchedulerServlet.isSchedulerConfigured()) {
      // Linked unless this is the History page or no scheduler is configured, in which case the
      // label is plain text; the link carries the once-encoded path.
      LinkBean historyLink = new LinkBean();
      historyLink.setText(NLSUtils.getString(req, "REPORT_HISTORY", "History"));
      historyLink.setStyleClass("OraALinkText");
      historyLink.setDestination(ctxPath + "/servlet/reporthistory?report_url=" + encodedPath );
      cell2.addIndexedChild(historyLink);
      cell2.addIndexedChild(m_space10);
    }
    else {
      StyledTextBean historyLink = new StyledTextBean();
      historyLink.setText(NLSUtils.getString(req, "REPORT_HISTORY", "History"));
      historyLink.setStyleClass("OraFieldText");
      cell2.addIndexedChild(historyLink);
      cell2.addIndexedChild(m_space10);
    }

    // edit report link
    if( user.hasRole("XMLP_DEVELOPER") ) {
      // Edit and Configure appear only for XMLP_DEVELOPER. Edit is always a link, even when page
      // is EDIT_REPORT_PAGE, and uses the twice-encoded path; Configure is plain text on its own
      // page and otherwise links with the once-encoded path.
      LinkBean editLink = new LinkBean();
      editLink.setText(NLSUtils.getString(req, "EDIT_REPORT", "Edit"));
      editLink.setStyleClass("OraALinkText");
      editLink.setDestination(ctxPath + "/servlet/report" + "?e=1&r=" + encodedTwice);
      cell2.addIndexedChild(editLink);
      cell2.addIndexedChild(m_space10);

      // configure report link
      String configurePrompt = NLSUtils.getString(req, "EDIT_CONFIGURATION", "Configure" );

      if (CONFIGURE_REPORT_PAGE == page ) {
        StyledTextBean viewLink = new StyledTextBean();
        viewLink.setText(configurePrompt);
        viewLink.setStyleClass("OraFieldText");
        cell2.addIndexedChild(viewLink);
      }
      else {
        LinkBean configLink = new LinkBean();
        configLink.setText(configurePrompt);
        configLink.setStyleClass("OraALinkText");
        configLink.setDestination(ctxPath + "/servlet/adm/config/xdocfg" + "?path=" + encodedPath);
        cell2.addIndexedChild(configLink);
      }
      cell2.addIndexedChild(m_space10);
    }

    // Direction 2 aligns the trail cell right and the action cell left; any other value does the
    // reverse.
    if (direction == 2) {
      cell1.setHTMLAttributeValue("align", "right");
      cell2.setHTMLAttributeValue("align", "left");
    }
    else {
      cell1.setHTMLAttributeValue("align", "left");
      cell2.setHTMLAttributeValue("align", "right");
    }
    row.addIndexedChild(cell1);
    row.addIndexedChild(cell2);

    tf.addIndexedChild(row);

    return tf;
  } // buildReportBreadCrumbAndLinks(HttpServletRequest, String, String, XDOPrincipal, int, int)


  /**
   * Create UI for report parameters
   */
  public static UINode buildReportParameterUI( HttpServletRequest req,
                                               HttpReportRequest request,
                                               ReportContext ctx) {

    // The reading direction comes from the current locale and is passed to addFooter. The returned
    // form holds a header with an empty div that a script fills, the template and format footer,
    // and two hidden fields.
    LocaleContext localeContext = new LocaleContext(NLSUtils.getCurrentLocale(req));
    int direction = localeContext.getReadingDirection();

    String contextPath = req.getContextPath();

    HeaderBean subheader = new HeaderBean();
    subheader.setText(NLSUtils.getString(req, "REPORT_PARAMETERS", "Report Parameters"));

    StackLayoutBean stack = new StackLayoutBean();
    HTMLWebBean navigatorDiv = new HTMLWebBean("div");

    // The id "parameter" is the target named in the loadDoc call below; the two must match.
    navigatorDiv.setHTMLAttributeValue("id", "parameter");
    stack.addIndexedChild(navigatorDiv);

    // The footer is added after the div, so it renders below the loaded parameters.
    addFooter(stack, request, req, ctx, direction);

    // The form is the outermost bean: it holds the header, which holds the stack and the loading
    // script.
    subheader.addIndexedChild(stack);

    ScriptBean navigatorScript = new ScriptBean();
    // The page's own query string is passed on to parameter.jsp, escaped so that quotes or angle
    // brackets in it cannot end the script's string literal.
    String qs = req.getQueryString();
    navigatorScript.setText("loadDoc('"+contextPath+"/parameter.jsp?"+escapeJavaScriptString(qs)+"', 'parameter')");
    subheader.addIndexedChild(navigatorScript);

    FormBean formBean = new FormBean();
    formBean.setMethod("GET");
    formBean.setName(SCHEDULE_FORM_NAME);
    formBean.setID(SCHEDULE_FORM_NAME);
    formBean.setDestination("");
    formBean.setTargetFrame("_parent");

    formBean.addIndexedChild(subheader);

    // add the hidden fields
    FormValueBean hidden2 = new FormValueBean( "_xmode", "0");
    formBean.addIndexedChild(hidden2);

    // _xdo carries the report's absolute path with each submit; the empty destination sends the
    // GET to the current URL, and _parent loads the result in the parent frame.
    FormValueBean hidden3 = new FormValueBean( "_xdo", request.getReportAbsPath() );
    formBean.addIndexedChild(hidden3);

    return formBean;
  } // buildReportParameterUI(HttpServletRequest, HttpReportRequest, ReportContext)

  // escape a value for use inside a JavaScript string literal
  private static String escapeJavaScriptString(String s) {
    if (s == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
          || c == '&' || c == 0x2028 || c == 0x2029) {
        String hex = Integer.toHexString(c);
        sb.append("\\u");
        for (int j = hex.length(); j < 4; j++) {
          sb.append('0');
        }
        sb.append(hex);
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  } // escapeJavaScriptString(String)

  /**
   * Add the format and template condition for schedule
   */
  protected static void addFooter(BaseWebBean form, HttpReportRequest request, HttpServletRequest servletReq, ReportContext ctx, int direction) {
    // A report counts as complete only when it has both a default template and a processor; this
    // decides whether real menus and their script are produced.
    boolean isReportComplete = ctx.getDefaultTemplate() != null && ctx.getXDOProcessor() != null;

    TableLayoutBean tf = new TableLayoutBean();
    tf.setBorderWidth(0);
    tf.setCellPadding(0);
    tf.setCellSpacing(0);
    tf.setStyleClass("OraPromptText");
    tf.setWidth("100%");
    RowLayoutBean row = new RowLayoutBean();

    StyledTextBean prompt = new StyledTextBean("OraInstructionTextStrong");
    prompt.setText( NLSUtils.getString( servletReq, "REPORT_TEMPLATE", "Template" ) );

    SpacerBean m_space5 = new SpacerBean();
    m_space5.setWidth(5);
    m_space5.setHeight(1);
    SpacerBean m_space20 = new SpacerBean();
    m_space20.setWidth(20);
    m_space20.setHeight(1);

    ChoiceBean templates = new ChoiceBean();
    // name is a fixed value
    templates.setName("_xt");
    // The chosen template is the trimmed _xt parameter when present, else the default template's
    // name; it stays null when neither exists.
    String selectedTemplateName = request.getParameter("_xt");
    if (selectedTemplateName == null) {
      LayoutTemplate t = ctx.getDefaultTemplate();
      if (t != null) {
        selectedTemplateName = t.getName();
      }
    } else {
      // the container has decoded the chosen layout's name already
      selectedTemplateName = selectedTemplateName.trim();
    }

    CellFormatBean cell1 = new CellFormatBean();
    CellFormatBean cell2 = new CellFormatBean();

    StyledTextBean formatPrompt = new StyledTextBean("OraInstructionTextStrong");
    formatPrompt.setText( NLSUtils.getString(servletReq, "OUTPUT_FORMAT", "Format")) ;

    ChoiceBean viewFormats = new ChoiceBean();
    // The names _xt and _xf are what the initListGroup call in getTemplateFormatScript reads
    // through document.parameterForm.
    viewFormats.setName("_xf");
    String selectedViewFormat = request.getParameter("_xf");

    // An incomplete report gets a disabled template menu and a single format option labelled Data
    // with value xml, and no menu script.
    if (!isReportComplete) {
      templates.setDisabled(true);
      viewFormats.addOption("Data", "xml");
    }

    // templates
    cell1.addIndexedChild(prompt);
    cell1.addIndexedChild(m_space5);
    cell1.addIndexedChild(templates);
    cell1.addIndexedChild(m_space20);

    cell2.addIndexedChild(formatPrompt);
    cell2.addIndexedChild(m_space5);
    cell2.addIndexedChild(viewFormats);

    // Only the template cell gets the 10% width, top alignment and no wrapping; the format cell
    // takes the rest of the row.
    cell1.setVAlign("top");
    cell1.setHAlign("start");
    cell1.setWidth("10%");
    cell1.setWrappingDisabled(true);

    row.addIndexedChild(cell1);

    row.addIndexedChild(cell2);

    row.setHAlign( "start" );
    row.setVAlign( "TOP" );

    tf.addIndexedChild(row);

    SeparatorBean separator = new SeparatorBean();
    // The separator and table are appended after whatever the target bean already holds.
    form.addIndexedChild(separator);

    form.addIndexedChild(tf);

    // For a complete report the menus carry no options in the markup; this script fills them in
    // the browser and marks the selected entries.
    if(isReportComplete) {
      ScriptBean templateScript = new ScriptBean();
      templateScript.setText(getTemplateFormatScript(selectedTemplateName, selectedViewFormat, ctx));
      form.addIndexedChild(templateScript);
    }
  } // addFooter(BaseWebBean, HttpReportRequest, HttpServletRequest, ReportContext, int )

  /**
   * Get the template & format menu configuration
   */
  private static String getTemplateFormatScript(String selectedTemplateName, String selectedFormat, ReportContext ctx) {
    // Emits a string of JavaScript calls: one addList per template under "templates", keyed by its
    // index, one addOption per format of that template keyed by the same index, and a final
    // initListGroup binding the lists to the _xt and _xf fields. A trailing argument 1 marks the
    // selected template or format.
    StringBuffer configJS = new StringBuffer(1024);
    String[][] formats = null;
    LayoutTemplate layout = null;

    // add the top level menu
    configJS.append("addListGroup(\"layoutmenu\", \"templates\");");
    // With no template names, only the group call and the init call are written.
    String[] templateNames = ctx.getTemplateNames();

    if( templateNames != null ) {
      for( int i = 0; i < templateNames.length; i++ ) {
        // add layout
        if( templateNames[i].equals(selectedTemplateName) ) {
          // Example: names A and B with B selected give addList("templates", "A", "A", "0"); then
          // addList("templates", "B", "B", "1", 1);.
          configJS.append("addList(\"")
                  .append("templates")
                  .append("\", \"")
                  .append(templateNames[i])
                  .append("\", \"")
                  .append(templateNames[i])
                  .append("\", \"")
                  .append(i)
                  .append("\", 1);");
        }
        else {
          configJS.append("addList(\"")
                  .append("templates")
                  .append("\", \"")
                  .append(templateNames[i])
                  .append("\", \"")
                  .append(templateNames[i])
                  .append("\", \"")
                  .append(i)
                  .append("\");");
        }

        // add the formats of the template
        layout = ctx.getTemplate(templateNames[i]);
        // A template without its own formats falls back to the report-wide output formats; each
        // entry pairs a label at index 0 with a value at index 1, and the value is what is
        // compared with the selected format.
        formats = layout.getFormats();
        if( formats == null ) formats = ctx.getOutputFormats();

        if (formats != null ) {
          for( int j = 0; j < formats.length; j++ ) {
            // A null selected format matches no entry, so no option is marked; one format value
            // can be marked under several templates.
            if( formats[j][1].equals(selectedFormat) ) {
              configJS.append("addOption(\"")
                      .append(i)
                      .append("\", \"")    // index for layout
                      .append(formats[j][0])
                      .append("\", \"")
                      .append(formats[j][1])
                      .append("\", 1);");
            }
            else {
              configJS.append("addOption(\"")
                      .append(i)
                      .append("\", \"")    // index for layout
                      .append(formats[j][0])
                      .append("\", \"")
                      .append(formats[j][1])
                      .append("\");");
            }
          }
        }
      }
    }

    // init menu
    configJS.append("initListGroup('layoutmenu', document.parameterForm._xt, document.parameterForm._xf);");
    return configJS.toString();
  } // getTemplateFormatScript(String, String, ReportContext)

  /**
   * Encode strings one by one
   */
  public static String encode(String s, String enc) throws UnsupportedEncodingException {
    // null and the bare "/" come back unchanged.
    if( s == null || s.equals("/") ) {
      return s;
    }
    // Each slash-separated segment is URL-encoded while the slashes stay: "/P+Q/R.xdo" splits to
    // "", "P+Q", "R.xdo", builds "/P%2BQ/R.xdo/", and the extra slash is cut because the input has
    // none at the end. Spaces become "+", as URLEncoder does for form data.
    String[] ss = s.split("/");
    StringBuffer sb = new StringBuffer(s.length()+10);
    for( int k = 0; k < ss.length; k++ ) {
      sb.append(java.net.URLEncoder.encode(ss[k], enc));
      sb.append("/");
    }
    // split drops trailing empty entries, so "a/b/" gives "a", "b" and the rebuilt "a/b/" keeps
    // its final slash; an empty input builds "/" and is cut back to "".
    if( !s.endsWith("/") ) {
      sb.deleteCharAt(sb.length()-1);
    }
    return sb.toString();
  } // encode(String, String)

  /**
   * A report path encoded twice, as the report servlet and the report view decode it once more
   * than the container: "/P+Q/R.xdo" gives "/P%252BQ/R.xdo". Should UTF-8 be refused, the failure
   * is logged and the raw path is given.
   */
  public static String encodeTwice(String path) {
    try {
      // The second pass turns each "%" left by the first into "%25".
      return encode(encode(path, "UTF-8"), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      Logger.log(e, Logger.EXCEPTION);
      return path;
    }
  } // encodeTwice(String)

  /**
   * A value for a query parameter, such as a home folder path in a bread crumb link or a server
   * name in an admin link: "/~a+b" gives "%2F%7Ea%2Bb". Should UTF-8 be refused, the failure is
   * logged and the raw value is given.
   */
  public static String encodeValue(String value) {
    try {
      // Unlike encode, slashes are escaped too, so the whole value stays one query parameter.
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      Logger.log(e, Logger.EXCEPTION);
      return value;
    }
  } // encodeValue(String)

  // construct right to left
  private static void constructRightToLeft( int k
                                          , String[] names
                                          , StringBuffer breadCrumb
                                          , StringBuffer link
                                          , String ctxPath
                                          , HttpServletRequest request)
  {
    // Builds by inserting at the front, so later segments land nearer the start: for "", "Sales",
    // "Q1" with k 0, Sales goes in as "&lt;" plus its link, then Q1 unlinked ahead of it. k 1
    // drops the last segment. Each link targets link after the segment is appended, encoded whole,
    // slashes included.
    for( int i = 0; i < names.length-k; i++ ) {
      if( names[i] != null && names[i].length() > 0 ) {
	link.append("/").append(names[i]);

	// The last kept segment is the current location: an anchor without href and without a leading
	// separator.
	if (i == names.length - 1 - k) {
	  breadCrumb.insert(0, "<a class=\"OraBreadCrumbs\">" + XMLUtils.escapeXML(names[i]) + "</a>");
	}
	else {
	  try {
            StringBuffer sb = new StringBuffer(120);
            sb.append("&nbsp;&lt;&nbsp;")
              .append("<a class=\"OraBreadCrumbs\" href=\"")
              .append(ctxPath + "/servlet/report")
              .append("?f=")
              .append(URLEncoder.encode(link.toString(), "UTF-8"))
              .append("\">")
              .append(XMLUtils.escapeXML(names[i]))
              .append("</a>");

	    breadCrumb.insert(0, sb.toString() );
          } catch (UnsupportedEncodingException e) {
            // On failure the error is logged and the segment is left out of the trail, though link
            // still includes it.
            Logger.log(e, 4);
          }
	}
      }
    } // end for, for folder names

    // Home and its "&gt;" go in front of everything, including the root part the caller inserted
    // beforehand, and the span then wraps the whole buffer, so the caller must insert its part
    // before this call.
    StringBuffer sb = new StringBuffer(100);
    sb.append("<a class=\"OraBreadCrumbs\" href=\"")
              .append(ctxPath + "/servlet/report")
              .append("?f=\">"+NLSUtils.getString(request, "HOME_PAGE_LINK", "Home")+"</a>&nbsp;&gt;&nbsp;");
    breadCrumb.insert( 0, sb );

    breadCrumb.insert( 0, "<span class=\"OraBreadCrumbs\">");
    breadCrumb.append("</span>");
  } // constructRightToLeft(int, String[], StringBuffer, StringBuffer, String, HttpServletRequest)

  // construct left to right
  private static void constructLeftToRight( int k
                                          , String[] names
                                          , StringBuffer breadCrumb
                                          , StringBuffer link
                                          , String ctxPath )
  {
    // Appends in reading order with the same segment rules as constructRightToLeft; each linked
    // segment is followed by "&gt;". The caller must already have written the opening span, as
    // this method closes it.
    for( int i = 0; i < names.length-k; i++ ) {
      if( names[i] != null && names[i].length() > 0) {
	link.append("/").append(names[i]);

	if (i == names.length - 1 - k) {
	  breadCrumb.append("<a class=\"OraBreadCrumbs\">")
	            .append(XMLUtils.escapeXML(names[i]))
		    .append("</a>");
	}
	else {
	  try{
	  breadCrumb.append("<a class=\"OraBreadCrumbs\" href=\"")
	            .append(ctxPath + "/servlet/report")
		    .append("?f=")
		    .append(URLEncoder.encode(link.toString(), "UTF-8"))
		    .append("\">")
		    .append(XMLUtils.escapeXML(names[i]))
		    .append("</a>")
		    .append("&nbsp;&gt;&nbsp;");
          }catch(UnsupportedEncodingException e){
            Logger.log(e, 4);
          }
	}
      }
    } // end for folder names

    breadCrumb.append("</span>");
  } // constructLeftToRight(int, String[], StringBuffer, StringBuffer, String)


  /**
   * render the error page of XMLP
   * 
   * @param request The HttpServletRequest
   * @param response The HttpServletResponse
   * @param config The ServletConfig
   */
  public static void renderError( HttpServletRequest request,
                                  HttpServletResponse response,
                                  ServletConfig config ) throws IOException {

    // Renders a full HTML error page from request attributes: errormsg for the message,
    // errordetail for hidden detail text, and the string "false" in errorheader or backbutton to
    // leave out the header or the Back button.
    XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
    String contextPath = request.getContextPath();

    // The locale context set here is read again below for the reading direction; the response is
    // prepared for UTF-8 before anything is rendered.
    ServletRenderingContext context = new ServletRenderingContext(request, response, config);
    LocaleContext localeContext = new LocaleContext(NLSUtils.getCurrentLocale(request));
    context.setLocaleContext(localeContext);

    context.prepareResponse("UTF-8", true);

    // build HTML body
    BodyBean body = new BodyBean();

    // Only an attribute equal to the string "false" suppresses the header; a missing attribute
    // keeps it.
    if (! "false".equals(request.getAttribute("errorheader"))) {
      RootRenderer.createHeader( request
                               , body
                               , contextPath
                               , user
                               , request.getRequestURL().toString()
                               , 5 );
    }

    // errormsg may be null; it goes to the message box as it is.
    String message = (String) request.getAttribute("errormsg");
    MessageBoxBean mesgBean = new MessageBoxBean();
    mesgBean.setMessage(message);
    mesgBean.setMessageType( "error" );
    body.addIndexedChild(mesgBean);

    // create error detail
    String detail = (String) request.getAttribute("errordetail");
    // The Back button is built only inside this branch, so a page without detail text never has
    // one.
    if (detail != null && detail.length() > 0) {
      // add link
      LinkBean link = new LinkBean();
      link.setText(NLSUtils.getString(request, "ERROR_DETAIL", "Error Detail"));
      link.setDestination("#");
      // Shows the hidden div whose id is errordetail and returns false, so the "#" destination is
      // not followed.
      link.setOnClick("javascript:document.getElementById('errordetail').style.display='block';return false;");

      // add the link
      mesgBean.addIndexedChild(link);

      if (! "false".equals(request.getAttribute("backbutton"))) {
        // add a regular button
  StackLayoutBean st = new StackLayoutBean();
  ButtonBean bt = new ButtonBean();
  bt.setText(NLSUtils.getString(request, "BACK", "Back"));
  bt.setOnClick("history.back()");
  st.addIndexedChild(bt);

  CSSStyle contentStyle = new CSSStyle();
  contentStyle.setProperty("padding-left", "2px");
  contentStyle.setProperty("padding-top", "2px");
  BaseWebBean.setInlineStyle(st, contentStyle);

        body.addIndexedChild(st);
      }

      // add the detail
      HTMLWebBean detailDiv = new HTMLWebBean("div");
      // Hidden with display:none until the link above reveals it; the id must match the one in the
      // onClick script.
      detailDiv.setHTMLAttributeValue("id", "errordetail");
      detailDiv.setHTMLAttributeValue("style", "display:none");

      FormattedTextBean str = new FormattedTextBean();
      // The detail is wrapped in pre, which keeps its line breaks and spacing.
      str.setText("<pre><span style=\"font-size:9pt\">"+detail+"</span></pre>");
      str.setStyleClass("OraInlineErrorText");

      detailDiv.addIndexedChild(str);

        HTMLWebBean detailtable = new HTMLWebBean("table");
  detailtable.setHTMLAttributeValue("id", "errordetailtable");
  detailtable.setHTMLAttributeValue("border", "0");
  detailtable.setHTMLAttributeValue("cellSpacing", "0");
  detailtable.setHTMLAttributeValue("cellPadding", "5");
  detailtable.setHTMLAttributeValue("width", "90%");

  HTMLWebBean row = new HTMLWebBean("tr");
  row.setHTMLAttributeValue("valign", "top");

  HTMLWebBean cell = new HTMLWebBean("td");
  cell.addIndexedChild(detailDiv);

  row.addIndexedChild(cell);

  detailtable.addIndexedChild(row);

      body.addIndexedChild( detailtable );
    } // end detal exists

    // remove clock cursor
    ScriptBean clockScript = new ScriptBean();
    // Hides the element with id xdoLoading in the parent window when a parent and such an element
    // exist.
    clockScript.setText("if (window.parent) {var loadingDIV = window.parent.document.getElementById('xdoLoading');if (loadingDIV) {loadingDIV.style.display='none';}}");
    body.addIndexedChild(clockScript);


    // add html tag
    HTMLWebBean html = new HTMLWebBean("HTML");
    // Reading direction 1 sets dir to ltr and 2 to rtl; any other value leaves the attribute off.
    int direction = localeContext.getReadingDirection();
    if (direction == 1) {
      html.setHTMLAttributeValue("dir", "ltr");
    }
    else if (direction == 2) {
      html.setHTMLAttributeValue("dir", "rtl");
    }

    // build HTML head
    HeadBean head = new HeadBean();

    // create XDO.css import
    HTMLWebBean xdoCSS = new HTMLWebBean("link");

    xdoCSS.setHTMLAttributeValue("rel", "stylesheet");
    xdoCSS.setHTMLAttributeValue("type", "text/css");
    xdoCSS.setHTMLAttributeValue("href", contextPath + "/xdo/styles/xdo.css");
    head.addIndexedChild(xdoCSS);

    ScriptBean m_script = new ScriptBean();
    // The script's location is the context path plus the xdo-servlet-jslib-dir property plus
    // "/xdo.js".
    m_script.setSource(contextPath + SystemProperties.getProperty("xdo-servlet-jslib-dir") + "/xdo.js");
    head.addIndexedChild(m_script);

    // add the head
    html.addIndexedChild(head);

    // build HTML body
    html.addIndexedChild(body);

    // done, render the HTML page as a whole
    html.render(context);

    // Completes the response started by prepareResponse and must come after render.
    context.finishResponse();

  }

  public static String getBIPSLink() {
    // Computed once from the SAW_SERVER, SAW_PORT, SAW_PROTOCOL and SAW_URL_SUFFIX properties and
    // then cached, so later property changes are not picked up.
    if (s_bipsLink == null) {
      String sawServer = GlobalContext.getProperty("SAW_SERVER");
      String sawPort = GlobalContext.getProperty("SAW_PORT");
      String sawProtocol = GlobalContext.getProperty("SAW_PROTOCOL");
      String sawURLSuffix = GlobalContext.getProperty("SAW_URL_SUFFIX");

      // Without a server the cache holds an empty string, which is returned from then on.
      if (sawServer != null && sawServer.length() > 0) {
        s_bipsLink = SawUtil.getSawServerPrefix( sawServer
                                               , sawPort
                                               , sawProtocol
                                               , sawURLSuffix )
                   + SawUtil.DASHBOARD_SUFFIX;
      } else {
        s_bipsLink = "";
      }
    }

    return s_bipsLink;
  }

  public static HashMap getParameterMapFromString(String queryString) {
    // Splits on "&" and decodes each name and value as UTF-8, collecting repeated names in a
    // Vector in order: "a=1&b=x%20y&a=2&=z&c" gives a to [1, 2] and b to ["x y"]. queryString must
    // not be null.
    String parameters[] = queryString.split("&");
    String name, value;
    HashMap paramValues = new HashMap();

    int equalIndex;
    Object values = null;

    for(int i = 0; i < parameters.length; i++) {
      if (parameters[i] != null && parameters[i].length() > 0) {
        equalIndex = parameters[i].indexOf("=");

        // A piece with no "=" or with "=" first, such as "c" or "=z", is dropped; "a=" gives an
        // empty value.
        if (equalIndex > 0) {
          try {
            // URLDecoder turns "+" into a space and throws IllegalArgumentException on a malformed
            // percent escape, which propagates to the caller.
            name = URLDecoder.decode(parameters[i].substring(0, equalIndex),"UTF-8");
            value = URLDecoder.decode(parameters[i].substring(equalIndex + 1),"UTF-8");
          } catch(UnsupportedEncodingException e) {
            Logger.log(e, 4);
            continue;
          }

          values = paramValues.get(name);
          if (values == null) {
            // The first value for a name creates its Vector; later ones append to it.
            values = new Vector();
            paramValues.put(name, values);
          }

          ((Vector) values).addElement(value);
        } // end if, equalIndex > 0
      } // end if, parameters[i] != null && parameters[i].length() > 0
    } // end for

    return paramValues;
  } // getParameterMapFromString(String)

  public static void handleCookie( HttpServletRequest request
                                 , HttpServletResponse response
                                 , HttpSession session
                                 , Locale ssoloc )
  {
    // retrieve locale settings
    // get the xdo cookie
    XDOCookie cookie = XDOCookie.getXDOCookie(request, response);
    // The cookie's report locale and viewer height are read here, before anything below changes
    // the cookie.
    String locale = cookie.getLocale();
    String uiLocale = request.getParameter("_xuil");
    String height = cookie.getReportViewerHeight();

    // UI locale precedence: ssoloc when given, then the _xuil parameter, then the Locale kept in
    // the session under _xuil, and en_US last.
    if (ssoloc != null) {
      uiLocale = ssoloc.toString();
    }
    if (uiLocale == null) {
      // check if there is locale from session
      Locale sessionLocale = (Locale) session.getAttribute("_xuil");
      if (sessionLocale != null)
        uiLocale = sessionLocale.toString();
    }

    if (uiLocale == null || uiLocale.length() == 0) {
      uiLocale = Locale.US.toString();
    }

    // After the default above, uiLocale is never null or empty, but a one-character value skips
    // this block; the length check keeps getLocale's substring(0, 2) in range. The cookie stores
    // the string, the session a Locale.
    if (uiLocale != null && uiLocale.length()>1 ) {
      cookie.setUILocale(uiLocale, request.getServerName());
      Locale loc = getLocale(uiLocale);
      // store locale into session
      session.setAttribute("_xuil", loc);
    }

    // With no report locale in the cookie, the browser's locale is used, replaced by its entry in
    // NLSUtils.localeMappings when there is one, and written to the cookie.
    if (locale == null || locale.length() == 0) {
      // set the cookie using the locale from the browser
      locale = request.getLocale().toString();

      String mappedLocale = (String) NLSUtils.localeMappings.get(locale);

      if (mappedLocale != null)
      {
        locale = mappedLocale;
      }

      cookie.setLocale(locale, request.getServerName());
    }

    // Session key _xl holds the report locale string.
    if (locale != null && locale.length()>0) {
      session.setAttribute("_xl", locale );
    }

    // set preference to session
    String signinName = "SUBMIT_BUTTON";
    String guestName = "GUEST_BUTTON";
    String signinValue = request.getParameter(signinName);
    String guestValue = request.getParameter(guestName);
    String accessibleValue = request.getParameter("_accessible");

    boolean enableAccessible;
    // Only a sign-in or guest submit, seen through the SUBMIT_BUTTON or GUEST_BUTTON parameter,
    // changes accessibility: _accessible equal to "1" turns it on, anything else off, and the
    // choice goes to the cookie. Other requests take the cookie's stored value.
    if (signinValue != null || guestValue != null) {
      // signin, store the accessibility
      enableAccessible = ("1".equals(accessibleValue));
      cookie.setAccessibility(enableAccessible, request.getServerName());
    } else {
      // check if there is accessibility set before
      enableAccessible = cookie.isAccessible();
    }
    // Stored as the string "true" or "false", as is _svg below.
    session.setAttribute( "_accessible", ""+enableAccessible );

    session.setAttribute( "_svg", "" + cookie.isSVGEnabled() );

    String reportTimeZone = cookie.getReportTimeZoneId();
    // The time zone is set only when the cookie has one, so any earlier session value stays
    // otherwise.
    if (reportTimeZone != null) {
        session.setAttribute("_xtz", reportTimeZone);
    }

    // The height is kept only when it parses as an int, such as "600"; an empty, missing or
    // non-numeric value like "600px" removes any earlier session value.
    if (height != null && height.length() > 0) {
      try {
        // only store a numeric height
        Integer.parseInt(height);
        session.setAttribute("REPORT_VIEWER_HEIGHT", height);
      } catch (NumberFormatException nfe) {
        session.removeAttribute("REPORT_VIEWER_HEIGHT");
      }
    }
    else {
      session.removeAttribute("REPORT_VIEWER_HEIGHT");
    }
  }

  // write out exception
  public static void writeException( HttpServletRequest request, HttpServletResponse response, String detail, ServletConfig servletConfig ) throws IOException {

    // Writes a compact error fragment: the style sheet, a fixed localized message, and, when
    // detail is non-empty, an Error Detail link that reveals the detail in a hidden table. No html
    // or head element is built; the stack is rendered right after the style sheet.
    ServletRenderingContext context = new ServletRenderingContext(request, response, servletConfig);
    context.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(request)));
    context.prepareResponse("UTF-8", true);

    StyleSheetBean.sharedInstance().render(context);

    StackLayoutBean stack = new StackLayoutBean();

    String message = NLSUtils.getString(request, "REPORT_ERROR_MSG", "The report cannot be rendered because of an error, please contact the administrator.");
    MessageBoxBean mesgBean = new MessageBoxBean();
    mesgBean.setMessage(message);
    mesgBean.setMessageType( "error" );
    stack.addIndexedChild(mesgBean);

    if (detail != null && detail.length() > 0) {
      // add link
      LinkBean link = new LinkBean();
      link.setText("Error Detail");
      link.setDestination("#");
      link.setOnClick("javascript:document.getElementById('errordetail').style.display='block';return false;");

      // add the link
      mesgBean.addIndexedChild(link);

      // add the detail
      HTMLWebBean detailDiv = new HTMLWebBean("div");
      detailDiv.setHTMLAttributeValue("id", "errordetail");
      detailDiv.setHTMLAttributeValue("style", "display:none");

      FormattedTextBean str = new FormattedTextBean();
      str.setText("<pre><span style=\"font-size:9pt\">"+detail+"</span></pre>");
      str.setStyleClass("OraInlineErrorText");

      detailDiv.addIndexedChild(str);

        HTMLWebBean detailtable  = new HTMLWebBean("table");
  detailtable.setHTMLAttributeValue("id", "errordetailtable");
  detailtable.setHTMLAttributeValue("border", "0");
  detailtable.setHTMLAttributeValue("cellSpacing", "0");
  detailtable.setHTMLAttributeValue("cellPadding", "5");
  detailtable.setHTMLAttributeValue("width", "90%");
  // Unlike renderError, the detail table here has a fixed height of 1000.
  detailtable.setHTMLAttributeValue("height", "1000");

  HTMLWebBean row = new HTMLWebBean("tr");
  row.setHTMLAttributeValue("valign", "top");

  HTMLWebBean cell = new HTMLWebBean("td");
  cell.addIndexedChild(detailDiv);

  row.addIndexedChild(cell);

  detailtable.addIndexedChild(row);

      stack.addIndexedChild( detailtable );
    } // end detal exists

    // remove clock cursor
    ScriptBean clockScript = new ScriptBean();
    clockScript.setText("if (window.parent) {var loadingDIV = window.parent.document.getElementById('xdoLoading');if (loadingDIV) {loadingDIV.style.display='none';}}");
    stack.addIndexedChild(clockScript);

    stack.render(context);
    // finishResponse must follow the render call.
    context.finishResponse();
  } // writeException (HttpServletRequest, HttpServletResponse, String, ServletConfig)

  /**
   * return Locale from string
   */
  public static Locale getLocale(String localeString) {

    // Parses "ll", "ll_CC" or "ll_CC_variant" by fixed positions: "fr_CA" gives fr and CA, and
    // "en_US_POSIX" adds variant POSIX. The string needs at least two characters, and an
    // underscore at index 2 needs two more after it. For "haw_US" the underscore is at 3, so
    // language is "ha" and country stays empty.
    String language = localeString.substring(0, 2);
    String country = "";
    String variant = "";
    int idx = localeString.indexOf("_");
    if( idx == 2) {
      country = localeString.substring(3, 5);
      idx = localeString.indexOf("_", 3);

      if (idx == 5) {
        variant = localeString.substring(6);
      }
    }

    Locale loc = new Locale(language, country, variant);

    return loc;
  }

}
