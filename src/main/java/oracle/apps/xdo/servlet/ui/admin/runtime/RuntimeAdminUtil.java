/*
 * Wraps a runtime-configuration admin page body and hands it to AdminUtils for output. A negative
 * tab index passes the body through unchanged. Any other index puts it under a "Runtime
 * Configuration" header with a Properties / Font Mappings sub-tab bar and spacers. A non-null path
 * renders it as a report page; a null path renders it as an admin page with breadcrumbs.
 * encodePathParam builds the query parameter that keeps the tab links, and UpdateFontPage's links,
 * on the same path.
 */
package oracle.apps.xdo.servlet.ui.admin.runtime;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.UIUtils;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.cabo.ui.BaseMutableUINode;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.SubTabLayoutBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.beans.nav.SubTabBarBean;

/**
 * Runtime Configuration Admin UI Utilities
 */
public class RuntimeAdminUtil
{
  /**
   * Tab indexes follow the order the links are added below: Properties first, Font Mappings
   * second.
   */
  static final int PROPERTIES_TAB_INDEX = 0;
  static final int FONTS_TAB_INDEX = 1;

  /**
   * Renders the uix out
   */
  public static void renderBody(HttpServletRequest req,
                                ServletRenderingContext ctx,
                                BaseMutableUINode content,
                                int tabIndex,
                                Vector breadcrumbs,
                                String path)
    throws IOException
  {
    String contextPath = req.getContextPath();
    BaseMutableUINode pageContent = null;
    // UpdateFontPage passes -1 here, so its form is rendered without the sub-tab bar and header.
    if (tabIndex < 0)
    {
      pageContent = content;
    }
    else
    {
      // set the subtabs
      SubTabLayoutBean subTabLayout = new SubTabLayoutBean();
      SubTabBarBean subTabBar = new SubTabBarBean();
      // The suffix stays empty for a null or empty path, so the tab links then carry no query
      // string at all.
      String pathSuffix = "";
      if (path != null && path.length() > 0)
      {
        pathSuffix = "?" + encodePathParam(path);
      }

      LinkBean xdocfgLink = new LinkBean();
      xdocfgLink.setText(NLSUtils.getString(req,
                                            "RUNTIME_PROPERTIES_PAGE_TITLE",
                                            "Properties"));
      xdocfgLink.setShortDesc(NLSUtils.getString(req,
                                                 "RUNTIME_PROPERTIES_PAGE_TITLE",
                                                 "Properties"));
      xdocfgLink.setStyleClass("OraLinkText");
      xdocfgLink.setDestination(contextPath +
                                "/servlet/adm/config/xdocfg" + pathSuffix);
      subTabBar.addLink(xdocfgLink);

      LinkBean fontLink = new LinkBean();
      fontLink.setText(NLSUtils.getString(req,
                                          "FONTS_DEFINITIONS_PAGE_TITLE",
                                          "Font Mappings"));
      fontLink.setShortDesc(NLSUtils.getString(req,
                                               "FONTS_DEFINITIONS_PAGE_TITLE",
                                               "Font Mappings"));
      fontLink.setStyleClass("OraLinkText");
      fontLink.setDestination(contextPath +
                              "/servlet/adm/config/fonthome" + pathSuffix);
      subTabBar.addLink(fontLink);

      // The selected index counts the addLink calls above, so reordering the links changes which
      // tab each constant highlights.
      subTabBar.setSelectedIndex(tabIndex);

      subTabLayout.setSubTabs(subTabBar);

      SpacerBean topSpace  = new SpacerBean();
      topSpace.setHeight(5);
      SpacerBean bottomSpace = new SpacerBean();
      bottomSpace.setHeight(25);
      subTabLayout.addIndexedChild(topSpace);
      subTabLayout.addIndexedChild(content);
      subTabLayout.addIndexedChild(bottomSpace);

      HeaderBean pageHeader = new HeaderBean();
      pageHeader.setText(NLSUtils.getString(req,
                                            "RUNTIME_CONFIGURATION",
                                            "Runtime Configuration"));
      pageHeader.addIndexedChild(subTabLayout);
      pageHeader.addIndexedChild(bottomSpace);

      pageContent = pageHeader;
    }

    // Only null selects the admin page. An empty path still goes to renderReportPage, even though
    // it produced no link suffix above; breadcrumbs are ignored on that branch.
    if (path != null)
    {
      AdminUtils.renderReportPage(req, ctx, pageContent, path);
    }
    else
    {
      AdminUtils.renderAdminPage(req, ctx, pageContent, breadcrumbs);
    }
  }

  /**
   * Returns "path=" plus the path encoded as UTF-8, with no leading separator, so callers prepend
   * '?' or '&'. It returns "" for a null or empty path, and also when encoding throws; that
   * failure is only logged.
   */
  static String encodePathParam(String path)
  {
    String pathSuffix = "";
    if (path != null && path.length() > 0)
    {
      try
      {
        pathSuffix = "path=" + UIUtils.encode(path, "UTF-8");
      }
      catch (UnsupportedEncodingException uee)
      {
        Logger.log(uee, 4);
      }
    }
    return pathSuffix;
  }
}
