/*
 * Builds the shared page frame for the delivery admin screens and hands it to
 * AdminUtils.renderAdminPage. With no tab name, the content is passed through as is. Otherwise,
 * the content is wrapped in a "Delivery" header with a sub-tab bar. The bar links to the
 * configuration page, to one server-home page for each delivery type, and to the CUPS server page.
 * The order of subTabs sets both the link order and which tab is marked selected. The class also
 * maps server types to localized labels, and it builds the client script that ties the FilterList
 * choice to the FilterField input.
 */
package oracle.apps.xdo.servlet.ui.admin.delivery;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.SubTabLayoutBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.beans.nav.SubTabBarBean;

public class DeliveryAdminUtil
{
  static final String SERVER_TYPE = "type";
  static final String CONFIGURATION_TAB = "configuration";
  static final String CUPS_SERVER_TAB = "cupsserver";
  /**
   * The order here must match the order in which renderBody adds links, because the selected tab
   * is found by its position. The first and last entries get their own links with their own URLs.
   */
  static final Vector subTabs = new Vector();

  static
  {
    subTabs.addElement(CONFIGURATION_TAB);
    subTabs.addElement("ipp_printer");
    subTabs.addElement("ipp_fax");
    subTabs.addElement("smtp_email");
    subTabs.addElement("webdav");
    subTabs.addElement("http");
    subTabs.addElement("ftp");
    subTabs.addElement(CUPS_SERVER_TAB);
  }

  public DeliveryAdminUtil()
  {
  }

  public static void renderBody(HttpServletRequest req, ServletRenderingContext ctx,
                           BaseWebBean content, String tabName, Vector breadcrumbs)
                           throws IOException
  {
    // This overload adds no body script; it passes null on.
    renderBody(req, ctx, content, tabName, breadcrumbs, null);
  }

  public static void renderBody(HttpServletRequest req, ServletRenderingContext ctx,
                           BaseWebBean content, String tabName, Vector breadcrumbs,
                           String javaScriptForBody)
                           throws IOException
  {
    String contextPath = req.getContextPath();

    // A null tab name skips the header and tab bar, as for the CUPS delete warning.
    if(tabName == null)
    {
      AdminUtils.renderAdminPage(req, ctx, content, breadcrumbs, javaScriptForBody);
    }
    else
    {
      SubTabLayoutBean subTabLayout = new SubTabLayoutBean();
      SubTabBarBean subTabBar = new SubTabBarBean();

      LinkBean configLink = new LinkBean();
      configLink.setText(NLSUtils.getString(req,"DELIVERY_CONFIGURATION_SUBTAB","Delivery Configuration"));
      configLink.setShortDesc(NLSUtils.getString(req,"DELIVERY_CONFIGURATION_SUBTAB","Delivery Configuration"));
      configLink.setStyleClass("OraLinkText");
      configLink.setDestination(contextPath + "/servlet/adm/delivery/config");

      subTabBar.addLink(configLink);

      // The loop skips index 0 (configuration) and the last index (cupsserver). For example, i=1
      // gives ipp_printer, a link to serverhome?type=ipp_printer labeled Printer.
      for(int i = 1; i < subTabs.size()-1; i++)
      {
        String newtab = (String)subTabs.elementAt(i);

        LinkBean serverLink = new LinkBean();
        serverLink.setText(getTabName(req, newtab));
        serverLink.setShortDesc(getTabName(req, newtab));
        serverLink.setStyleClass("OraLinkText");
        serverLink.setDestination(contextPath + "/servlet/adm/delivery/serverhome?type="+newtab);

        subTabBar.addLink(serverLink);
      }

      LinkBean cupsLink = new LinkBean();
      cupsLink.setText(NLSUtils.getString(req,"CUPS_SERVER","CUPS Server"));
      cupsLink.setShortDesc(NLSUtils.getString(req,"CUPS_SERVER","CUPS Server"));
      cupsLink.setStyleClass("OraLinkText");
      cupsLink.setDestination(contextPath + "/servlet/adm/delivery/cupsserverhome");

      subTabBar.addLink(cupsLink);

      // The link index equals the position in subTabs, so "cupsserver" selects index 7, the eighth
      // link. A name not in the list gives -1.
      subTabBar.setSelectedIndex(subTabs.indexOf(tabName));

      subTabLayout.setSubTabs(subTabBar);

      SpacerBean topSpace = new SpacerBean();
      // A 5-pixel spacer goes above the content and a 25-pixel spacer below it.
      topSpace.setHeight(5);

      SpacerBean bottomSpace = new SpacerBean();
      bottomSpace.setHeight(25);
      subTabLayout.addIndexedChild(topSpace);
      subTabLayout.addIndexedChild(content);
      subTabLayout.addIndexedChild(bottomSpace);

      HeaderBean pageHeader = new HeaderBean();
      pageHeader.setText(NLSUtils.getString(req,"DELIVERY","Delivery"));
      pageHeader.addIndexedChild(subTabLayout);

      AdminUtils.renderAdminPage(req, ctx, pageHeader, breadcrumbs,
                         javaScriptForBody);
    }
  }

  /**
   * Returns the localized label for the six server types. It returns null for any other value,
   * including configuration and cupsserver. type must not be null, or the first equals throws
   * NullPointerException.
   */
  static String getTabName(HttpServletRequest req, String type)
  {
    String text = null;

    if(type.equals("ipp_printer"))
      text = NLSUtils.getString(req,"IPP_PRINTER","Printer");
    else if (type.equals("ipp_fax"))
      text = NLSUtils.getString(req,"IPP_FAX","Fax");
    else if (type.equals("smtp_email"))
      text = NLSUtils.getString(req,"SMTP_EMAIL","Email");
    else if (type.equals("webdav"))
      text = NLSUtils.getString(req,"WEBDAV","WebDAV");
    else if (type.equals("http"))
      text = NLSUtils.getString(req,"HTTP","HTTP");
    else if (type.equals("ftp"))
      text = NLSUtils.getString(req,"FTP","FTP");

    return text;
  }

  /**
   * Returns bare JavaScript statements with no function wrapper. The script reads the visible text
   * of the selected FilterList option and compares it with the localized labels, so the list must
   * be built with the same labels. Custom Filter enables FilterField. PDF to PostScript fills in
   * the PDF2PS class name and disables the field. Any other choice clears the field and disables
   * it.
   */
  public static String generateFilterScript(HttpServletRequest req)
  {
    StringBuffer buf = new StringBuffer();

    buf.append("var mylist=document.getElementById('FilterList'); ");

    buf.append(" if (mylist.options[mylist.selectedIndex].text=='" +
               NLSUtils.getString(req, "FILTER_CUSTOM", "Custom Filter") + "') ");
    buf.append(" {");
    buf.append("  if (document.getElementById('FilterField').disabled == true)");
    buf.append("  {");
    buf.append("    document.getElementById('FilterField').disabled = false; ");
    buf.append("  }");
    // The field is cleared only when it holds exactly the PDF2PS class name, so a custom class
    // name already typed is kept.
    buf.append("  if (document.getElementById('FilterField').value =='oracle.apps.xdo.delivery.filter.PDF2PSFilterImpl') "); 
    buf.append("  {");
    buf.append("    document.getElementById('FilterField').value='';"); 
    buf.append("  }");
    buf.append(" }");
    buf.append("else if (mylist.options[mylist.selectedIndex].text=='");
    buf.append(NLSUtils.getString(req,"FILTER_PDF2PS","PDF to PostScript"));
    buf.append("') ");
    buf.append(" {");
    buf.append("document.getElementById('FilterField').value='oracle.apps.xdo.delivery.filter.PDF2PSFilterImpl'; "); 
    buf.append("document.getElementById('FilterField').disabled='disabled'; ");
    buf.append("}");
    // This covers any option other than the two labels above, such as a no-filter choice.
    buf.append("else ");
    buf.append(" {");
    buf.append("document.getElementById('FilterField').value='';");
    buf.append("document.getElementById('FilterField').disabled='disabled'; "); 
    buf.append("}");
    
    return buf.toString();
  }

}
