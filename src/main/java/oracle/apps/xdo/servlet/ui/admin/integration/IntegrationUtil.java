/*
 * Builds the Integration administration page and supports its sub-pages. renderBody wraps a
 * content bean in a localized header that holds a sub-tab bar. The bar has one link per entry of
 * the shared subTabs list, and each link points to the updatews servlet with its type. The result
 * goes to AdminUtils.renderAdminPage; with no tab name the content is passed on unwrapped.
 * getTabName supplies each tab's localized label, and getCurrentDataSource fetches a named data
 * source from the global configuration.
 */
package oracle.apps.xdo.servlet.ui.admin.integration;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.resources.DataSourceConfig;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.SubTabLayoutBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.beans.nav.SubTabBarBean;

public class IntegrationUtil 
{
    //SubTabs used in Administration UI.
    static final String TYPE_SAW     = "saw";
    static final String TYPE_DISCO   = "disco";
    static final String TYPE_CSS     = "css";
    static final String TYPE_SMTSP   = "smtsp";

    //Vector for the SubTabs
    private static final Vector subTabs = new Vector();
    /**
     * The insertion order here fixes the left-to-right order of the sub-tab links and the index
     * that renderBody selects for a tab name.
     */
    static
    {
        subTabs.addElement(TYPE_SAW);
        subTabs.addElement(TYPE_DISCO);
        subTabs.addElement(TYPE_CSS);
        subTabs.addElement(TYPE_SMTSP);
    }

    /**
     * Render various pages for the Integration tab.
     * @param req request
     * @param ctx rendering context
     * @param content content page
     */
    public static void renderBody(HttpServletRequest req, 
                                  ServletRenderingContext ctx, 
                                  BaseWebBean content,
                                  String tabName,
                                  Vector breadcrumbs) throws IOException
    {  
        String contextPath = req.getContextPath();

        BaseWebBean pageBody = null;
        if (tabName != null) {
          //Sub-Tabs
          SubTabLayoutBean subTabLayout = new SubTabLayoutBean();
          SubTabBarBean subTabBar = new SubTabBarBean();
          // Links are added in subTabs order, so link i matches element i and the indexOf result
          // below selects the matching link.
          for (int i = 0; i < subTabs.size(); i++) {
            String newtab = (String) subTabs.elementAt(i);
            LinkBean serverLink = new LinkBean();
            serverLink.setText(getTabName(req, newtab));
            serverLink.setShortDesc(getTabName(req, newtab));
            serverLink.setStyleClass("OraLinkText");  
            // Each link's type parameter is the raw tab key, e.g. "disco" gives
            // <context>/servlet/adm/integration/updatews?type=disco.
            serverLink.setDestination(contextPath + 
                                      "/servlet/adm/integration/updatews" +
                                      "?" + "type=" + newtab);
            subTabBar.addLink(serverLink);
          }
          // indexOf compares with equals, so tabName must be exactly one of the four keys; any
          // other string gives -1.
          subTabBar.setSelectedIndex(subTabs.indexOf(tabName));
          subTabLayout.setSubTabs(subTabBar);

          //page spacing
          SpacerBean topSpace = new SpacerBean();
          topSpace.setHeight(5);

          SpacerBean bottomSpace = new SpacerBean();
          bottomSpace.setHeight(25);

          // Children render in insertion order: a 5-pixel gap, the page content, then a 25-pixel
          // gap.
          subTabLayout.addIndexedChild(topSpace);
          subTabLayout.addIndexedChild(content);
          subTabLayout.addIndexedChild(bottomSpace);

          HeaderBean pageHeader = new HeaderBean();
          pageHeader.setText
            (NLSUtils.getString(req, 
                                "WEB_SERVICES_INTEGRATION", "Integration"));
          pageHeader.addIndexedChild(subTabLayout);

          pageBody = pageHeader;

        } else {
          // Without a tab name the content gets no header or sub-tab bar.
          pageBody = content;
        }

        // Breadcrumbs pass through unchanged to the shared admin page renderer in both branches.
        AdminUtils.renderAdminPage(req, ctx, pageBody, breadcrumbs);
    }

    /**
     * Retrieves a data source object, either secured file or regular data source
     * @param dataSourceName name of datasource
     */
    static DataSource getCurrentDataSource(String dataSourceName, String dsType) {

        DataSource ds = null;
        DataSourceConfig config =  GlobalContext.getConfigProvider().getDataSourceConfig();
        // The comparison is exact and case-sensitive; any other value, including null, uses the
        // regular data source lookup.
        if("file".equals(dsType)) {
            ds = config.getSecuredFileDataSource(dataSourceName);
        }
        else {
            ds = config.getDataSource(dataSourceName);
        }
        return ds;
    }

    /**
     * Gets the sub tab name based on request locale. 
     * @param req request
     * @param type sub tab type
     * @return sub tab name
     */ 
    static String getTabName(HttpServletRequest req, String type) {
      String name = null;

      // type must not be null, since equals is called on it; a value outside the four keys leaves
      // name null and null is returned.
      if (type.equals(TYPE_SAW)) {
        name = NLSUtils.getString(req, 
                                  "ORACLE_BI_PRESENTATION_SERVICES_SUBTAB", 
                                  "Oracle BI Presentation Services");
      }
      else if (type.equals(TYPE_DISCO)) {
        name = NLSUtils.getString(req, 
                                  "ORACLE_BI_DISCOVERER_SUBTAB", 
                                  "Oracle BI Discoverer");
      }
      else if (type.equals(TYPE_CSS)) {
        name = NLSUtils.getString(req, 
                                  "HYPERION_CSS_SUBTAB", 
                                  "Oracle EPM System Workspace and Shared Services");      
      }
      else if (type.equals(TYPE_SMTSP)) {
        name = NLSUtils.getString(req, 
                                  "ORACLE_SMTSP_SUBTAB", 
                                  "Oracle Smart Space Client");
      }

      return name;
    }

}
