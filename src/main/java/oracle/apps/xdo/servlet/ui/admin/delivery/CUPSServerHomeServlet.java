/*
 * Serves the CUPS server admin page. It checks admin access, then handles at most one action per
 * request: a delete warning, a confirmed delete, refreshing every server's printers, or refreshing
 * one server's printers. It then builds a master/detail table with one row per server and each
 * server's printers as the expandable detail, and renders it inside the delivery sub-tab frame
 * from DeliveryAdminUtil. Each row's expanded state travels between requests as a string of digits
 * in a hidden form field. Refresh failures are stored in the session rather than stopping the
 * page.
 */
package oracle.apps.xdo.servlet.ui.admin.delivery;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.config.delivery.CUPSServerData;
import oracle.apps.xdo.servlet.resources.CUPSConfig;
import oracle.apps.xdo.servlet.ui.ColumnFormat;
import oracle.apps.xdo.servlet.ui.ColumnHeader;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.beans.ImageBean;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.beans.table.TableBean;
import oracle.cabo.ui.beans.table.TableFooterBean;
import oracle.cabo.ui.data.ArrayDataSet;
import oracle.cabo.ui.data.DataBoundValue;
import oracle.cabo.ui.data.DataObject;

public class CUPSServerHomeServlet extends HttpServlet
{

  /**
   * Request parameter names. EVENT and VALUE carry a table show/hide event and the row index it
   * applies to.
   */
  static final String EVENT = "event";
  static final String VALUE = "value";
  static final String REFRESH_ALL = "refreshAllServers";
  static final String REFRESH_SERVER = "refreshServer";
  static final String DELETE_SERVER = "deleteServer";
  static final String NAME = "name";
  public static final String SERVER_TYPE_ATTRIBUTE = "_xdo_delivery_server_type";
  private static final String SERVER_HOME_FORM = "ServerHomeForm";
  private static final String SERVERS_TABLE = "ServersTable";
  private static final String PRINTERS_TABLE = "PrintersTable";
  /**
   * Name of the hidden form field that holds one digit per server row: 1 shows the row's printers
   * and 0 hides them.
   */
  private static final String DISCLOSE_STATE = "DiscloseState";

  public CUPSServerHomeServlet()
  {
    super();
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response)
             throws ServletException, IOException
  {
    // GET links, such as the Refresh All Servers button's URL, take the same path as form posts.
    doPost(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
             throws ServletException, IOException
  {

    // The access check runs before any action, so a denied user is redirected to deny.jsp and
    // nothing changes or renders.
    if(!AdminUtils.checkAccess(request))
    {
      response.sendRedirect(request.getContextPath() + "/deny.jsp");
      return ;
    }

    HttpSession session = request.getSession();
    BaseWebBean body = null;

    CUPSConfig cfg = GlobalContext.getConfigProvider().getCUPSConfig();

    // The branches exclude each other, and deleteServer=Y is checked first. That case only builds
    // a warning body through AdminUtils, passing this servlet's path and the server name. The
    // actual delete happens in the DeleteConfirmYes branch.
    if("Y".equals(request.getParameter(DELETE_SERVER)))
    {
      String deleteName = request.getParameter(NAME);
      body = AdminUtils.getDeleteWarning(request, "/servlet/adm/delivery/cupsserverhome",
                             deleteName);
    }
    else if(request.getParameter("DeleteConfirmYes") != null)
    {
      String deleteName = request.getParameter("deleteName");
      // The server is removed by the name in deleteName. The page below is then built from the
      // updated list.
      cfg.deleteServer(deleteName);
    } else if (request.getParameter(REFRESH_ALL) != null)
    {
      // refreshPrinterList(null) drops each server's failure, so refresh them one by one:
      // the rest still refresh and every failure is shown
      String[] names = cfg.getServerNames();
      // Messages are joined with a space and then trimmed. Two failures with messages "A" and "B"
      // become "A B".
      StringBuffer failures = new StringBuffer();
      for (int i = 0; i < names.length; i++)
      {
        try
        {
          cfg.refreshPrinterList(names[i]);
        } catch (Exception e)
        {
          e.printStackTrace();
          failures.append(e.getMessage()).append(' ');
        }
      }
      // The session message is set only when at least one server failed. If every refresh
      // succeeds, nothing is set.
      if (failures.length() > 0)
        session.setAttribute("_xdo_admin_message", failures.toString().trim());
    } else if (request.getParameter(REFRESH_SERVER) != null)
    {
      String name = request.getParameter(NAME);
      try
      {
        // A failure here does not stop the request. The page still renders, and the exception
        // message is saved in the session.
        cfg.refreshPrinterList(name);
      } catch (Exception e)
      {
        e.printStackTrace();
        session.setAttribute("_xdo_admin_message", e.getMessage());
      }
    }

    // body is non-null only when the delete warning was built. Otherwise the table is built after
    // the actions above, so it shows their effect.
    if(body == null)
    {
      body = renderBody(request);
    }

    render(request, response, body);

  }

  protected void render(HttpServletRequest req, HttpServletResponse res, BaseWebBean body)
             throws IOException
  {
    ServletRenderingContext context = new ServletRenderingContext(req, res, getServletConfig());
    // The locale is set before anything renders, so NLSUtils labels and the output use the
    // request's locale. The response is UTF-8.
    context.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));
    context.prepareResponse("UTF-8",true);

    StyleSheetBean.sharedInstance().render(context);

    String pageTitle = NLSUtils.getString(req,"CUPS_SERVER","CUPS Server");

    // Each breadcrumb is a String[]. Only the current page title is added here.
    Vector breadcrumbs = new Vector();
    String[] currentPageBC = {pageTitle};
    breadcrumbs.addElement(currentPageBC);

    // The delete warning gets a null tab name, so it renders without the sub-tab bar. Every other
    // page has the CUPS Server tab selected.
    if("Y".equals(req.getParameter(DELETE_SERVER)))
    {
      DeliveryAdminUtil.renderBody(req, context, body, null, breadcrumbs);
    }
    else
    {
      DeliveryAdminUtil.renderBody(req, context, body, DeliveryAdminUtil.CUPS_SERVER_TAB,
                     breadcrumbs);
    }

    // This must run last, after the stylesheet and body have rendered.
    context.finishResponse();
  }



  protected BaseWebBean renderBody(HttpServletRequest req)
             throws IOException
  {
    String contextPath = req.getContextPath();

    // This static call sets the context path on the CUPSServerData class, not on each row. It runs
    // before the rows are fetched.
    CUPSServerData.setContextPath(req.getContextPath());

    CUPSConfig cfg = GlobalContext.getConfigProvider().getCUPSConfig();

    // The server list is reloaded only on plain page loads. Show/hide events reuse the list
    // already held by cfg.
    if (req.getParameter(EVENT) == null)
    {
      cfg.reloadServerList();
    }
    CUPSServerData[] data = cfg.getServers();

    SpacerBean leftSpace = new SpacerBean();
    leftSpace.setWidth(10);
    CellFormatBean spacerCell = new CellFormatBean();
    spacerCell.setVAlign("top");
    spacerCell.setHAlign("left");
    spacerCell.addIndexedChild(leftSpace);
    TableBean table = new TableBean();
    table.setWidth("100%");
    table.setSummary("Delivery Server");
    table.setID(SERVERS_TABLE);
    // These two vectors are parallel. The nth header pairs with the nth format and the nth indexed
    // child added below, giving five columns in all.
    Vector columnHeaders = new Vector();
    Vector columnFormats = new Vector();

    columnHeaders.addElement(new ColumnHeader(NLSUtils.getString(req, "DELIVERY_SERVER_NAME", "Server Name")));
    columnFormats.addElement(new ColumnFormat("textFormat", "200"));
    columnHeaders.addElement(new ColumnHeader(NLSUtils.getString(req, "DELIVERY_SERVER_HOST", "Host")));
    columnFormats.addElement(new ColumnFormat("textFormat", "250"));
    columnHeaders.addElement(new ColumnHeader(NLSUtils.getString(req, "DELIVERY_SERVER_PORT", "Port")));
    columnFormats.addElement(new ColumnFormat("textFormat", "150"));
    columnHeaders.addElement(new ColumnHeader(NLSUtils.getString(req,"REFRESH_PRINTERS","Refresh Printers")));
    columnFormats.addElement(new ColumnFormat("iconButtonFormat", "150"));

    columnHeaders.addElement(new ColumnHeader(NLSUtils.getString(req, "DELETE", "Delete")));
    columnFormats.addElement(new ColumnFormat("iconButtonFormat", "150"));


    table.setColumnHeaderData(new ArrayDataSet((ColumnHeader[])columnHeaders.toArray(new ColumnHeader[0])));
    table.setColumnFormats(new ArrayDataSet((ColumnFormat[])columnFormats.toArray(new ColumnFormat[0])));

    StyledTextBean columnHeader = new StyledTextBean();
    // The header stamp renders each ColumnHeader's col_header value.
    columnHeader.setTextBinding("col_header");
    table.setColumnHeaderStamp(columnHeader);

    table.setTableData(new ArrayDataSet(data));
    // The order in which children are added sets the column order: name link, host, port, refresh
    // icon, delete icon. Each child binds to a named value of its row's CUPSServerData.
    LinkBean name = new LinkBean();
    name.setTextBinding("name");
    name.setDestinationBinding("updateURL");
    name.setStyleClass("OraLinkText");
    table.addIndexedChild(name);

    StyledTextBean host = new StyledTextBean();
    host.setTextBinding("host");
    host.setStyleClass("OraTableCellText");
    table.addIndexedChild(host);

    StyledTextBean port = new StyledTextBean();
    port.setTextBinding("port");
    port.setStyleClass("OraTableCellText");
    table.addIndexedChild(port);


    ImageBean refreshIcon = new ImageBean();
    refreshIcon.setSource(req.getContextPath() + "/xdo/images/refresh_enabled.gif");
    // The refresh icon links to each row's refreshURL value, and the delete icon links to
    // deleteURL.
    refreshIcon.setAttributeValue(UIConstants.DESTINATION_ATTR, new DataBoundValue("refreshURL"));
    refreshIcon.setShortDesc(NLSUtils.getString(req,"REFRESH_PRINTERS","Refresh Printers"));
    table.addIndexedChild(refreshIcon);

    ImageBean deleteIcon = new ImageBean();
    deleteIcon.setSource(req.getContextPath() + "/xdo/images/deleteicon_enabled.gif");
    deleteIcon.setAttributeValue(UIConstants.DESTINATION_ATTR, new DataBoundValue("deleteURL"));
    deleteIcon.setShortDesc(NLSUtils.getString(req,"DELETE","Delete"));
    table.addIndexedChild(deleteIcon);

    // Table events are sent by submitting the enclosing form, so the DiscloseState hidden field is
    // posted along with them.
    table.setFormSubmitted(true);

    //Detail Table
    TableBean detail = new TableBean();
    // The detail table is drawn under each expanded server row, with one row per printer.
    detail.setWidth("95%");
    detail.setSummary("Delivery Server");
    detail.setID(PRINTERS_TABLE);
    

    Vector detailHeaders = new Vector();
    Vector detailFormats = new Vector();
    detailHeaders.addElement(new ColumnHeader(NLSUtils.getString(req, "PRINTER_NAME", "Printer Name")));
    detailFormats.addElement(new ColumnFormat("textFormat", "150"));
    detailHeaders.addElement(new ColumnHeader(NLSUtils.getString(req, "URI", "URI")));
    detailFormats.addElement(new ColumnFormat("textFormat", "275"));
    detailHeaders.addElement(new ColumnHeader(NLSUtils.getString(req, "PRINTER_MODEL", "Model")));
    detailFormats.addElement(new ColumnFormat("textFormat", "225"));
    detailHeaders.addElement(new ColumnHeader(NLSUtils.getString(req, "LOCATION", "Location")));
    detailFormats.addElement(new ColumnFormat("textFormat", "175"));
    detailHeaders.addElement(new ColumnHeader(NLSUtils.getString(req, "DESCRIPTION", "Description")));
    detailFormats.addElement(new ColumnFormat("textFormat", "325"));


    detail.setColumnHeaderData(new ArrayDataSet((ColumnHeader[])detailHeaders.toArray(new ColumnHeader[0])));
    detail.setColumnFormats(new ArrayDataSet((ColumnFormat[])detailFormats.toArray(new ColumnFormat[0])));

    StyledTextBean detailHeader = new StyledTextBean();
    detailHeader.setTextBinding("col_header");
    detail.setColumnHeaderStamp(detailHeader);

    StyledTextBean printername = new StyledTextBean();
    printername.setTextBinding("name");
    printername.setStyleClass("OraTableCellText");
    detail.addIndexedChild(printername);

    StyledTextBean uri = new StyledTextBean();
    uri.setTextBinding("uri");
    uri.setStyleClass("OraTableCellText");
    detail.addIndexedChild(uri);

    StyledTextBean model = new StyledTextBean();
    model.setTextBinding("model");
    model.setStyleClass("OraTableCellText");
    detail.addIndexedChild(model);

    StyledTextBean location = new StyledTextBean();
    location.setTextBinding("location");
    location.setStyleClass("OraTableCellText");
    detail.addIndexedChild(location);

    StyledTextBean information = new StyledTextBean();
    information.setTextBinding("information");
    information.setStyleClass("OraTableCellText");
    detail.addIndexedChild(information);

    // Detail rows come from each master row's printerData value, not from a fixed data set.
    detail.setTableDataBinding("printerData");

    SpacerBean vSpace = new SpacerBean();
    vSpace.setHeight(30);

    // A 95%-wide cell aligned to the end indents the printer table under its server. A 30-pixel
    // spacer follows it.
    CellFormatBean printerCell = new CellFormatBean();
    printerCell.setHAlign("end");
    printerCell.setWidth("95%");
    printerCell.addIndexedChild(detail);
    printerCell.addIndexedChild(vSpace);

    RowLayoutBean printerRow = new RowLayoutBean();
    printerRow.setHAlign("end");
    printerRow.addIndexedChild(printerCell);

    table.setDetail(printerRow);

    // Master Detail Disclosure
    int[] discloseState = new int[data.length];
    String prevState = req.getParameter(DISCLOSE_STATE);

    if(prevState != null)
    {
      // One digit is read per row. Extra digits are ignored, and rows past the end of the string
      // stay 0. For example, "101" with 2 servers gives [1,0], and with 4 servers gives [1,0,1,0].
      for (int i = 0; i < discloseState.length && i < prevState.length(); i++)
      {
        discloseState[i] = Integer.parseInt(prevState.substring(i,i+1));
      }
    }
    else
    {
      // With no posted state, as on a first load, a row starts expanded only if its server has at
      // least one printer.
      for (int i = 0; i < data.length; i++)
      {
        if(data[i].getPrinters() != null && data[i].getPrinters().length > 0)
          discloseState[i] = 1;
      }
    }


    if(req.getParameter(EVENT) != null)
    {
      String event = req.getParameter(EVENT);
      int rownum = Integer.parseInt(req.getParameter(VALUE));

      // A "hide" event collapses row VALUE, and any other event expands it. For example,
      // event=show with value=2 sets discloseState[2] to 1.
      if("hide".equals(event))
        discloseState[rownum] = 0;
      else
        discloseState[rownum] = 1;
    }

    DataObject[] disArray = new DataObject[data.length];
    Boolean st;

    StringBuffer newState = new StringBuffer();

    // Each row gets a DisclosureData for the table. The state is also rebuilt as a digit string,
    // so [1,0,1] becomes "101". That string goes into the hidden field, so the next request
    // restores the same rows.
    for(int i=0; i<disArray.length; i++)
    {
      st = discloseState[i] == 1 ? Boolean.TRUE : Boolean.FALSE;
      disArray[i] = new DisclosureData(st);
      newState.append(Integer.toString(discloseState[i]));
    }
    table.setDetailDisclosure(new ArrayDataSet(disArray));

    //Bottom Buttons
    ButtonBean createButton = new ButtonBean();
    createButton.setText(NLSUtils.getString(req, "ADD_DELIVERY_SERVER", "Add Server"));
    createButton.setShortDesc(NLSUtils.getString(req, "ADD_DELIVERY_SERVER", "Add Server"));
    createButton.setDestination(contextPath + "/servlet/adm/delivery/updatecupsserver?mode=CREATE");
    SpacerBean hSpacer = new SpacerBean();
    hSpacer.setWidth(10);
    ButtonBean refreshAllButton = new ButtonBean();
    refreshAllButton.setText(NLSUtils.getString(req, "REFRESH_ALL_CUPS_SERVERS", "Refresh All Servers"));
    refreshAllButton.setShortDesc(NLSUtils.getString(req, "REFRESH_ALL_CUPS_SERVERS", "Refresh All Servers"));
    refreshAllButton.setDestination(contextPath + "/servlet/adm/delivery/cupsserverhome" + "?" + REFRESH_ALL + "=" + "Y");

    TableFooterBean footer = new TableFooterBean();
    footer.addIndexedChild(createButton);
    footer.addIndexedChild(hSpacer);
    footer.addIndexedChild(refreshAllButton);
    table.setFooter(footer);

    // One row holds a 10-pixel left spacer cell followed by the table cell.
    CellFormatBean tableCell = new CellFormatBean();
    tableCell.addIndexedChild(table);
    RowLayoutBean rowLayout = new RowLayoutBean();
    rowLayout.addIndexedChild(spacerCell);
    rowLayout.addIndexedChild(tableCell);

    // Posting the form sends newState back as DiscloseState.
    FormValueBean discloseStateBean = new FormValueBean(DISCLOSE_STATE,newState.toString());

    FormBean form = new FormBean();
    form.setName(SERVER_HOME_FORM);
    form.setID(SERVER_HOME_FORM);
    form.setMethod("POST");
    form.addIndexedChild(rowLayout);
    form.addIndexedChild(discloseStateBean);

    return form;

  }

  /**
   * Row data for the table's detail disclosure. It answers only the "disclosed" key, with the
   * row's Boolean, and returns null for any other key.
   */
  private class DisclosureData implements DataObject
  {
    private Boolean m_disclosure = Boolean.FALSE;

    DisclosureData(Boolean value)
    {
      m_disclosure = value;
    }

    public Object selectValue(RenderingContext renderingContext, Object o) {

      if ("disclosed".equals(o))
      {
        return m_disclosure;
      }
      else
        return null;
    }
  }
}
