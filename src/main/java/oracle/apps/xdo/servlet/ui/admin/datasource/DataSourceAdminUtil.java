/*
 * Shared helpers for the data source admin pages. renderBody wraps page content in a "Data
 * Sources" header with a subtab bar, one link per type, or passes the content through bare when no
 * tab is named. getCurrentDataSource looks up one entry by name in freshly reloaded configuration,
 * and getTabName maps a type to its localized label.
 */
package oracle.apps.xdo.servlet.ui.admin.datasource;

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

public class DataSourceAdminUtil
{
  /**
   * Package-level request parameter names, also read by ConnectionHomeServlet.
   */
  static final String DATASOURCE_TYPE = "type";
  static final String DATASOURCE_NAME = "name";

  // Define the subtabs
  private final static Vector subTabs;

  /**
   * The insertion order fixes the order of the tabs on screen and the index used to mark the
   * selected one.
   */
  static
  {
    subTabs = new Vector();
    subTabs.addElement("jdbc");
    subTabs.addElement("jndi");
    subTabs.addElement("file");
    subTabs.addElement("olap");
  }

  /**
   * Every path ends in AdminUtils.renderAdminPage with the given breadcrumbs. Only a non-null
   * tabName adds the header, the subtab bar and spacing of 5 pixels above and 25 below the
   * content.
   */
  public static void renderBody (HttpServletRequest req,
                                 ServletRenderingContext ctx,        
                                 BaseWebBean content,
                                 String tabName,
                                 Vector breadcrumbs)
    throws IOException
  {            
    String contextPath = req.getContextPath ();
    BaseWebBean pageBody = null;
    
    if (tabName != null)
    {
      SubTabLayoutBean subTabLayout = new SubTabLayoutBean ();
      SubTabBarBean subTabBar = new SubTabBarBean ();
            
      for (int i = 0; i < subTabs.size (); i++)
      {
        String newtab = (String) subTabs.elementAt (i);
        LinkBean serverLink = new LinkBean ();
        String name = getTabName(req, newtab);
        serverLink.setText(name);
        serverLink.setStyleClass ("OraLinkText");
        // Each tab links to the connection home servlet with its type, which then stores that type
        // in the session.
        serverLink.setDestination (contextPath + 
                            "/servlet/adm/datasource/connectionhome?type=" + 
                              newtab);
        serverLink.setShortDesc (name);
        subTabBar.addLink (serverLink);
      }   
      // indexOf returns -1 for a type not in the list.
      subTabBar.setSelectedIndex (subTabs.indexOf (tabName));
      subTabLayout.setSubTabs (subTabBar);
     
      SpacerBean topSpace = new SpacerBean ();
      topSpace.setHeight (5);
      SpacerBean bottomSpace = new SpacerBean ();
      bottomSpace.setHeight (25);
      subTabLayout.addIndexedChild (topSpace);
      subTabLayout.addIndexedChild (content);
      subTabLayout.addIndexedChild (bottomSpace);
      HeaderBean pageHeader = new HeaderBean ();
      pageHeader.setText (NLSUtils.getString (req, "DATA_SOURCES", 
                                              "Data Sources"));
      pageHeader.addIndexedChild (subTabLayout);          
      pageBody = pageHeader;
    }
    else
    {    
      pageBody = content;
    }
    AdminUtils.renderAdminPage(req, ctx, pageBody, breadcrumbs);
  }

  /**
   * Get the current data source for the given name and type
   */
  static DataSource getCurrentDataSource(String dataSourceName, String dsType)
  {
    // The configuration is reloaded on each call. File and OLAP names are searched in the secured
    // lists, and every other type, including null, in the general list.
    DataSource ds = null;
    DataSourceConfig config = 
        GlobalContext.getConfigProvider().getDataSourceConfig(true);
    if ("file".equals(dsType))
      ds = config.getSecuredFileDataSource(dataSourceName);
    else if ("olap".equals(dsType))
      ds = config.getSecuredOlapDataSource(dataSourceName);
    else
      ds = config.getDataSource(dataSourceName);
    return ds;
  }

  /**
   * Helper function to return localized tab names given a source type.
   * This is called by this class and connectionhome class
   */
  static String getTabName(HttpServletRequest req, String dsType)
  {
    // Returns null for a type outside the four known ones, and ConnectionHomeServlet then uses
    // that null as its page title.
    String name = null;
    
    if ("jdbc".equals(dsType))
    {
      name = NLSUtils.getString(req, "JDBC_SUBTAB", "JDBC");
    }
    else if ("jndi".equals(dsType))
    {
      name = (NLSUtils.getString(req, "JNDI_SUBTAB", "JNDI"));     
    }  
    else if ("file".equals(dsType))
    {
      name = (NLSUtils.getString(req, "FILE_DATA_SOURCE_SUBTAB", "File"));     
    }      
    else if ("olap".equals(dsType))
    {
      name = (NLSUtils.getString(req, "OLAP_SUBTAB", "OLAP"));     
    }      
    
    return name;
  }
}
