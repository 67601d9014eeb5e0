/*
 * Builds the scheduler's output-history page. getHistoryTable moves paging, sort and filter
 * choices from request parameters into the session, turns them into a query through
 * getHistoryTableData, and lays out a filter form above a paged, sortable, multi-select table
 * whose columns bind to keys in each row dictionary. getHistoryTableData fetches one block of
 * outputs, records counts in a TableMetaData and fills each row with links, icons and labels. For
 * rows with XML data it calls getAnaylzerURL, which copies that XML to a new file under the
 * application root and returns a crosstab page URL. resetSessionValue clears the four session keys
 * that hold paging, sort and filter state.
 */
package oracle.apps.xdo.servlet.ui.scheduler;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;

import oracle.apps.fnd.i18n.common.text.DateFormatter;
import oracle.apps.xdo.delivery.DeliveryUtil;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.scheduler.Constants;
import oracle.apps.xdo.servlet.scheduler.DataHandler;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFactory;
import oracle.apps.xdo.servlet.scheduler.DataList;
import oracle.apps.xdo.servlet.scheduler.OutputInfo;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;
import oracle.apps.xdo.servlet.scheduler.toplink.OutputRowFilter;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.cabo.style.CSSStyle;
import oracle.cabo.ui.BaseMutableUINode;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.beans.ImageBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.form.ChoiceBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.form.OptionBean;
import oracle.cabo.ui.beans.form.SubmitButtonBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.FlowLayoutBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.beans.table.MultipleSelectionBean;
import oracle.cabo.ui.beans.table.SortableHeaderBean;
import oracle.cabo.ui.beans.table.TableBean;
import oracle.cabo.ui.beans.table.TableStyle;
import oracle.cabo.ui.data.ArrayDataSet;
import oracle.cabo.ui.data.DataBoundValue;
import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.DataSet;
import oracle.cabo.ui.data.DictionaryData;

/**
 *History Table Util.
 */
public class HistoryTableUtil implements Constants
{
  /**
   * Table name; getHistoryTable only treats sort and goto events whose source parameter equals
   * this value as meant for this table.
   */
  static final String HISTORY_TABLE_ID = "hist";
  /**
   * Session key for the clicked column position, which getHistoryTable maps to a database column
   * name.
   */
  static final String HISTORY_TABLE_SORT_INDEX = "histsidx";
  /**
   * Session key for the sort state string ("ascending" or "descending") sent with a sort event.
   */
  static final String HISTORY_TABLE_SORT_STATUS = "histsst";
  /**
   * Session key for the 1-based start index of the block shown; it is stored as a String and
   * parsed with Integer.parseInt.
   */
  static final String HISTORY_TABLE_INDEX = "histidx";
  /**
   * Rows per page; this is both the fetch size passed to getHistoryTableData and the table's block
   * size.
   */
  static final int HISTORY_TABLE_BLOCK_SIZE = 10;
  /**
   * Session key for the chosen scope filter: "all", "public" or "my".
   */
  static final String HISTORY_TABLE_FILTER = "histtf";
  /**
   * Format used for the last three columns (scope and the two times); the other six use GRID.
   */
  static final TableStyle CGRID  = TableStyle.getIconButtonFormat();  
  static final TableStyle GRID = TableStyle.getShowGridFormat();  
  /**
   * One shared generator, used only to build temporary file names in getAnaylzerURL.
   */
  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * Private constructor; the class holds only static members.
   */
  private HistoryTableUtil()
  {

  }
  

  /**
   * Returns one page of history rows as DictionaryData entries whose keys the columns in
   * getHistoryTable bind to. pStartIndex and pMaxReturnDataSize are passed through to the data
   * handler unchanged. pMetaData is filled with the row count and the handler's total count.
   */
  static DataSet getHistoryTableData(
    HttpServletRequest pRequest, String pJobId, String pUsername, 
    String pReportUrl, String pStatus, 
    boolean pSearchPublic, boolean pSearchPrivate,
    String pOrderByColumn, boolean pIsAscending, int pStartIndex,
    int pMaxReturnDataSize, TableMetaData pMetaData)
    throws ProcessingException
  {
    DataHandler dh =  DataHandlerFactory.getDataHandler();
    int jobid = -1;
    try {
      // A null or non-numeric job id makes parseInt throw NumberFormatException. For example,
      // getHistoryTable passes null, so jobid becomes -1.
      jobid = Integer.parseInt(pJobId);
    } catch (NumberFormatException ex) {
      jobid = -1;
    }

    DataList hist = null;
    boolean isAdmin = false;
    // The current principal must be an XDOPrincipal, or this cast throws ClassCastException.
    if ( ((XDOPrincipal)GlobalUser.get()).hasRole("XMLP_ADMIN") )
      isAdmin = true;


    // Only an administrator viewing both scopes gets getAllOutput, which takes no username or
    // report filter. Every other case, including an admin on the "my" or "public" filter, goes
    // through getOutput with the username, report URL and scope flags.
    if (isAdmin && pSearchPublic && pSearchPrivate ) {
      hist = dh.getAllOutput(null,
                             pOrderByColumn, pIsAscending,
                             pStartIndex, pMaxReturnDataSize);
    }
    else
    {
      hist = dh.getOutput(null, jobid, pUsername, 
                          pReportUrl, null,
                          pStartIndex, pMaxReturnDataSize, 
                          pOrderByColumn, pIsAscending,
                          pSearchPublic, pSearchPrivate, new OutputRowFilter());
    }
    // Only this page's row count is recorded here; getMaxDataSize is the total the table uses to
    // size its navigation.
    pMetaData.setDataSize(hist.size());
    pMetaData.setMaxDataSize(hist.getMaxDataSize());

    DictionaryData[] data = new DictionaryData[hist.size()];
    StringBuffer url = null;
    for ( int i=0; i< hist.size(); i++ )
    {
      OutputInfo h = (OutputInfo)hist.get(i);
      
      data[i] = new DictionaryData();

      // A null job name is stored as "" so the job-name link in the first column never binds to
      // null.
      if (h.getUserJobName() != null)
      {
        data[i].put("ujobname", h.getUserJobName());
      }
      else
      {
        data[i].put("ujobname", "");        
      }
      data[i].put("username", h.getUsername());
      // Report view link; the report path is encoded with DeliveryUtil.encodeDirectoryName in
      // UTF-8 before it is appended to the query string.
      data[i].put("vurl",pRequest.getContextPath()+"/servlet/report"+"?h=1&r="+
                  DeliveryUtil.encodeDirectoryName(h.getReportURL(),"UTF-8"));

      // The selection checkbox is disabled on rows owned by another user, unless the viewer is an
      // admin. Only the rows left enabled keep their output id in the session under their position
      // on this page, for example hoid0 and hoid1, so a delete that names a disabled row skips it,
      // as in the job table.
      if ( !h.getUsername().equals(pUsername) && !isAdmin)
      {
        data[i].put("disabled", true);                
        pRequest.getSession().removeAttribute("hoid"+i);
      }
      else
      {
        data[i].put("disabled", false);        
        pRequest.getSession().setAttribute("hoid"+i, h.getOutputId()+"");
      }

      // local output xml download url
      if (h.isXMLDataAvailable())
      {
        // With XML data present, the data download, republish and analyze entries are all enabled
        // together. Without it, the else branch disables all three and blanks their URLs.
        data[i].put("data_label", "Download");

        // Query string for the scheduler servlet's download mode. It names the output id, the
        // stored content type and the encoded report path, with dl_target=dataxml selecting the
        // XML data.
        url = new StringBuffer();
        url.append("?");
        url.append("mode");
        url.append("=");
        url.append("dl");
        url.append("&");
        url.append("dl_target");
        url.append("=");
        url.append("dataxml");
        url.append("&");
        url.append("outputid");
        url.append("=");
        url.append(h.getOutputId());
        url.append("&");
        url.append("content_type");
        url.append("=");
        url.append(h.getXMLDataContentType());
        url.append("&");
        url.append("report_url");
        url.append("=");
        url.append(DeliveryUtil.encodeDirectoryName(h.getReportURL(),"UTF-8"));
        data[i].put("data_url", pRequest.getContextPath()+"/servlet/scheduler"+
                    url.toString());                    
        data[i].put("data_icon", pRequest.getContextPath()+"/xdo/images/export_enabled.gif");
        data[i].put("data_icon_d", false);
        
        // The republish link carries only the output id, as the _xrepub parameter.
        data[i].put("rep_url", pRequest.getContextPath()+"/servlet/republish?"+
                    "_xrepub"+"="+h.getOutputId());                    
        data[i].put("rep_icon", pRequest.getContextPath()+"/xdo/images/publish_enabled.gif");
        data[i].put("rep_icon_d", false);

        // This writes a file for each row with XML data on every render. A null result (any
        // failure) is stored as "" so the key is always present.
        String analyzeUrl = getAnaylzerURL(pRequest, h.getOutputId());
        if (analyzeUrl != null)
        {
          data[i].put("analyze_url", analyzeUrl);
        }
        else
        {
          data[i].put("analyze_url", "");
        }
        data[i].put("analyze_icon", pRequest.getContextPath()+"/xdo/images/export_enabled.gif");
        data[i].put("analyze_icon_d", false);
      }
      else
      {
        data[i].put("data_label", "");
        data[i].put("data_url", "");
        data[i].put("data_icon", pRequest.getContextPath()+"/xdo/images/export_disabled.gif");
        data[i].put("data_icon_d", true);        

        data[i].put("rep_url", "");                    
        data[i].put("rep_icon", pRequest.getContextPath()+"/xdo/images/publish_disabled.gif");
        data[i].put("rep_icon_d", true);        

        data[i].put("analyze_label", "");                    
        data[i].put("analyze_url", "");                    
        data[i].put("analyze_icon", pRequest.getContextPath()+"/xdo/images/export_disabled.gif");
        data[i].put("analyze_icon_d", true);        
      }



      // document download url
      if (h.isDocumentDataAvailable())
      {
        data[i].put("doc_label", "Download");

        // The same download query as the XML branch, but with dl_target=doc and the document's
        // content type.
        url = new StringBuffer();
        url.append("?");
        url.append("mode");
        url.append("=");
        url.append("dl");
        url.append("&");
        url.append("dl_target");
        url.append("=");
        url.append("doc");
        url.append("&");
        url.append("outputid");
        url.append("=");
        url.append(h.getOutputId());
        url.append("&");
        url.append("content_type");
        url.append("=");
        url.append(h.getDocumentDataContentType());
        url.append("&");
        url.append("report_url");
        url.append("=");
        url.append(DeliveryUtil.encodeDirectoryName(h.getReportURL(),"UTF-8"));                
        data[i].put("doc_url", pRequest.getContextPath()+"/servlet/scheduler"+
                    url.toString());                    
        data[i].put("doc_icon", pRequest.getContextPath()+"/xdo/images/export_enabled.gif");
        data[i].put("doc_icon_d", false);
      }
      else
      {
        data[i].put("doc_label", "");
        data[i].put("doc_url", ""); 
        data[i].put("doc_icon", pRequest.getContextPath()+"/xdo/images/export_disabled.gif");
        data[i].put("doc_icon_d", true);        
      }

        
      // status
      if ( h.getStatus() == 'S' ) {
        data[i].put("status", NLSUtils.getString(pRequest, "JOB_STATUS_SUCCESS", "Success"));
         data[i].put("st_icon", pRequest.getContextPath()+"/xdo/images/okind_status.gif");
      }
      else if ( h.getStatus() == 'F' ) {
        data[i].put("status", NLSUtils.getString(pRequest, "JOB_STATUS_FAILED", "Failed"));
        data[i].put("st_icon", pRequest.getContextPath()+"/xdo/images/criticalind_status.gif");
      }
      else if ( h.getStatus() == 'C' ) {
        data[i].put("status", NLSUtils.getString(pRequest, "JOB_STATUS_RUNNING", "Running"));
        data[i].put("st_icon", pRequest.getContextPath()+"/xdo/images/inprogressind_status.gif");
      }
      else if ( h.getStatus() == 'I' ) {
        data[i].put("status", NLSUtils.getString(pRequest, "JOB_STATUS_WARNING", "Warning"));
        data[i].put("st_icon", pRequest.getContextPath()+"/xdo/images/warningind_status.gif");
      }
      else {
        data[i].put("status", NLSUtils.getString(pRequest, "JOB_STATUS_UNKNOWN", "(unknown)"));
        data[i].put("st_icon", pRequest.getContextPath()+"/xdo/images/unknownind_status.gif");
      }
    
      // The formatter comes from the request. A null creation or update date becomes "" rather
      // than being formatted.
      DateFormatter df = UIUtil.getDateFormatter(pRequest);
      if (h.getDateCreated() != null)
        data[i].put("dcreated",df.format(h.getDateCreated(),20));
      else
        data[i].put("dcreated","");

      if (h.getDateLastUpdated() != null)
        data[i].put("dupdated",df.format(h.getDateLastUpdated(),20));
      else
        data[i].put("dupdated","");

      // Shared query for row actions: the job id, output id and encoded report path. Only the
      // detail action is appended here, as the job-name link target.
      String actionUrl = 
        "?jobid="+h.getJobId()+'&'+
        "outputid"+'='+h.getOutputId()+'&'+
        "report_url"+'='+DeliveryUtil.encodeDirectoryName(h.getReportURL(),"UTF-8");
      data[i].put("durl", actionUrl+'&'+"act"+'='+"detail");
      data[i].put("dicon", pRequest.getContextPath()+"/xdo/images/detailsicon_enabled.gif");


      // Scope column text: a shared output shows Public with an unlocked icon, otherwise Private
      // with a locked icon.
      if (h.isShared())
      {
        data[i].put("shared_icon", pRequest.getContextPath()+"/xdo/images/unlocked_status.gif");
        data[i].put("shared_atxt", NLSUtils.getString(pRequest, "PUBLIC", "Public"));

      }
      else
      {
        data[i].put("shared_icon", pRequest.getContextPath()+"/xdo/images/locked_status.gif");
        data[i].put("shared_atxt", NLSUtils.getString(pRequest, "PRIVATE", "Private"));
      }
    }
    ArrayDataSet dataset = new ArrayDataSet(data);
    return dataset;
  }


  /**
   * Builds the whole history view: the "View By" filter form followed by the history table inside
   * a delete form. It reads state from the request and session, calls getHistoryTableData once,
   * and binds nine columns to that data. The order of the columns matters because columnLabels,
   * the column formats and the added children must line up by position.
   */
  static BaseMutableUINode getHistoryTable(HttpServletRequest req) throws ProcessingException
  {
    String qs = req.getQueryString();
    // A missing query string becomes "" so the stored back URL ends with "?" instead of "?null".
    if ( qs == null )
      qs = "";

    // report url
    String reportUrl = null;
    // The report filter comes only from the session attribute report_url; if it is absent, null is
    // passed and no report narrowing is requested.
    if (req.getSession().getAttribute("report_url") != null)
    {
      reportUrl = (String)req.getSession().getAttribute("report_url");
    }
    req.getSession().setAttribute("_republish_back_url", "/servlet/myhistory"+"?"+qs);


    TableMetaData meta = new TableMetaData();
    StackLayoutBean body = new StackLayoutBean();

    String username = SchedulerServlet.getUsername(req);

    // check role
    boolean isAdmin = false;
    if ( ((XDOPrincipal)GlobalUser.get()).hasRole("XMLP_ADMIN") )
      isAdmin = true;

    // check role
    boolean isAnalyzeRole = false;
    if ( ((XDOPrincipal)GlobalUser.get()).hasRole("XMLP_ANALYZER_ONLINE") )
      isAnalyzeRole = true;
    
      
    // for filter (a name of its own: the Schedules page also holds the job table's "tfilter")
    if ( req.getParameter("hfilter") != null )
    {
      // A submitted filter replaces the stored one. The choice box posts it under hfilter, and it
      // is kept under histtf.
      req.getSession().setAttribute(HISTORY_TABLE_FILTER, req.getParameter("hfilter"));
    }


    // for sort, index navigation
    if(req.getParameter("source") != null && req.getParameter("source").equals("hist") && req.getParameter("event") != null)
    {
      if(req.getParameter("event").equals("sort"))
      {
        req.getSession().setAttribute(HISTORY_TABLE_SORT_INDEX, req.getParameter("value"));
        req.getSession().setAttribute(HISTORY_TABLE_SORT_STATUS, req.getParameter("state"));
      }
      else if(req.getParameter("event").equals("goto")) {
        req.getSession().setAttribute(HISTORY_TABLE_INDEX, req.getParameter("value"));
      }
    }
    else {
      String previous_url = req.getHeader("referer");
      String current_url = req.getRequestURL().toString();

      // When the referer starts with this page's URL (for example after submitting the filter
      // form), the paging and sort keys are cleared but the filter is kept. Arriving from anywhere
      // else clears all four keys through resetSessionValue.
      if ( previous_url!=null && previous_url.startsWith(current_url) )
      {
        req.getSession().removeAttribute(HISTORY_TABLE_INDEX);
        req.getSession().removeAttribute(HISTORY_TABLE_SORT_INDEX);
        req.getSession().removeAttribute(HISTORY_TABLE_SORT_STATUS);
      }
      else
      {
        resetSessionValue(req); 
      }
    }


    // index
    int idx = 1;
    if ( req.getSession().getAttribute(HISTORY_TABLE_INDEX) != null )
      idx = Integer.parseInt((String)req.getSession().getAttribute(HISTORY_TABLE_INDEX));

    // sort index
    int sidx = -1;
    if ( req.getSession().getAttribute(HISTORY_TABLE_SORT_INDEX) != null )
      sidx = Integer.parseInt((String)req.getSession().getAttribute(HISTORY_TABLE_SORT_INDEX));

    // sort status
    String sstatus = null;
    if ( req.getSession().getAttribute(HISTORY_TABLE_SORT_STATUS) != null )
      sstatus = (String)req.getSession().getAttribute(HISTORY_TABLE_SORT_STATUS);

    // Only the sortable column positions map to database columns: 0 job name, 1 status, 5 owner, 6
    // scope, 7 created, 8 last updated. Positions 2 to 4 (document, republish, data) and an unset
    // sort (-1) leave orderByColumn null.
    String orderByColumn = null;
    if ( sidx == 0)
      orderByColumn = "USER_JOB_NAME";
    else if ( sidx == 1)
      orderByColumn = "STATUS";
    else if ( sidx == 5)
      orderByColumn = "OWNER";
    else if ( sidx == 6)
      orderByColumn = "SHARED_OPTION";
    else if ( sidx == 7)
      orderByColumn = "CREATED";
    else if ( sidx == 8)
      orderByColumn = "LAST_UPDATED";

    // Ascending unless the stored state is exactly "ascending"; a null state keeps the default
    // true.
    boolean isAscending = true;
    if ( sstatus != null && sstatus.equals("ascending") )
      isAscending = false;

    // With no filter stored yet, the page starts on "my".
    String tableFilter = (String)req.getSession().getAttribute(HISTORY_TABLE_FILTER);
    if ( tableFilter == null )
      tableFilter = "my";

    // The filter sets the two scope flags: "my" searches only private output, "public" only public
    // output, and "all" (or any other value) both.
    boolean searchPublic = true;
    boolean searchPrivate = true;
    if ("my".equals(tableFilter))
      searchPublic = false;
    if ("public".equals(tableFilter))
      searchPrivate = false;

    // The job id and status are passed as null, so the job id becomes -1 inside
    // getHistoryTableData.
    DataSet dataset = getHistoryTableData(
        req, null, username, reportUrl, null,
        searchPublic, searchPrivate,
        orderByColumn, isAscending, idx, HISTORY_TABLE_BLOCK_SIZE, meta);

    String[] columnLabels = { NLSUtils.getString(req, "JOB_NAME", "Job Name"),
                              NLSUtils.getString(req, "JOB_STATUS", "Status"),
                              NLSUtils.getString(req, "REPORT_OUTPUT_DOCUMENT", "Document"),
                              NLSUtils.getString(req, "REPUBLISH", "Republish"),
                              NLSUtils.getString(req, "DATA_XML", "Data XML"),
                              NLSUtils.getString(req, "USER_NAME", "Username"),
                              NLSUtils.getString(req, "SCOPE", "Scope"),
                              NLSUtils.getString(req,"JOB_START_PROCESSING_TIME", "Start Processing Time"),
                              NLSUtils.getString(req, "JOB_END_PROCESSING_TIME", "End Processing Time")};
    // Builds the header data; the column whose position equals sidx gets "sortable" set to the
    // next direction. For example, a column sorted "ascending" shows "descending", and an unknown
    // state shows "ascending". Other columns get "yes", except 2 to 4, which get "no".
    DictionaryData[] columns = new DictionaryData[columnLabels.length];
    for(int i=0; i< columnLabels.length; i++) {
      columns[i] = new DictionaryData();
      columns[i].put("text", columnLabels[i]);
      if (i == sidx) {
        if ( "ascending".equals(sstatus))
          columns[i].put("sortable", "descending");
        else if ( "descending".equals(sstatus))
          columns[i].put("sortable", "ascending");
        else
          columns[i].put("sortable", "ascending"); 
      } else {
        if ( i==2 || i == 3 || i == 4 )
          columns[i].put("sortable", "no");
        else
          columns[i].put("sortable", "yes");
      }
    }
    DataSet columnHeaderData = new ArrayDataSet(columns);


    SortableHeaderBean headerRenderer = new SortableHeaderBean();
    headerRenderer.setTextBinding("text");
    headerRenderer.setSortableBinding("sortable");

    // Nine formats, one per column in header order; the last three (scope and the two times) use
    // CGRID.
    DataObject[] columnArray2 = {GRID,GRID,GRID,GRID,GRID,GRID,CGRID,CGRID,CGRID};    

    ArrayDataSet allColumnFormatSet = new ArrayDataSet(columnArray2);

    TableLayoutBean t1=null;
    RowLayoutBean r1=null;
    CellFormatBean c1=null;
    t1 = new TableLayoutBean();
    t1.setCellSpacing(0);
    r1 = new RowLayoutBean();
    c1 = new CellFormatBean();
    c1.addIndexedChild(new StyledTextBean(NLSUtils.getString(req, "VIEW_BY", "View By"), "OraFieldText"));
    c1.setVAlign("bottom");
    r1.addIndexedChild(c1);

    c1 = new CellFormatBean();
    c1.addIndexedChild(RenderingUtil.SPACER10x5);
    c1.setVAlign("bottom");
    r1.addIndexedChild(c1);

    c1 = new CellFormatBean();
    // The choice box posts under hfilter, the name this method reads above. Its option order (all,
    // public, my) must match the selected indexes set just below.
    ChoiceBean tfilter = new ChoiceBean("hfilter");
    tfilter.addIndexedChild(new OptionBean(NLSUtils.getString(req, "ALL", "All"), "all"));
    tfilter.addIndexedChild(new OptionBean(NLSUtils.getString(req, "PUBLIC_HISTORY", "Public History"), "public"));
    tfilter.addIndexedChild(new OptionBean(NLSUtils.getString(req, "MY_HISTORY", "My History"), "my"));

    if ("all".equals(tableFilter))
    {
      tfilter.setSelectedIndex(0);
    }
    else if ( "public".equals(tableFilter) )
    {
      tfilter.setSelectedIndex(1);
    }
    else if ( "my".equals(tableFilter) )
    {
      tfilter.setSelectedIndex(2);
    }
    c1.addIndexedChild(tfilter);
    c1.setVAlign("bottom");
    r1.addIndexedChild(c1);

    c1 = new CellFormatBean();
    SubmitButtonBean sb = null;
    sb =  new SubmitButtonBean(NLSUtils.getString(req, "GO", "Go"));
    sb.setShortDesc(NLSUtils.getString(req, "GO", "Go"));
    c1.addIndexedChild(sb);
    c1.setVAlign("bottom");
    r1.addIndexedChild(c1);

    t1.addIndexedChild(r1);

    // The filter form posts back to this same servlet path, so the referer test above sees the
    // page as its own origin.
    FormBean f = new FormBean("tfilterf", req.getContextPath()+req.getServletPath());
    f.addIndexedChild(t1);
    body.addIndexedChild(f);


    TableBean table = new TableBean(HISTORY_TABLE_ID, dataset);
    table.setBlockSize(HISTORY_TABLE_BLOCK_SIZE);
    table.setValue(idx);
    table.setAlternateText(NLSUtils.getString(req, "NO_HISTORY_FOUND", "No History Found."));

    // With a total count from the handler, the navigation bar uses it. Otherwise a short page
    // marks the end: for example, idx 11 with 4 rows gives a maximum of 14. A full page without a
    // total leaves the maximum unset.
    if ( meta.getMaxDataSize() > 0 ) 
      table.setMaxValue(meta.getMaxDataSize());
    else
    {
      if ( dataset.getLength() < HISTORY_TABLE_BLOCK_SIZE )
        table.setMaxValue(dataset.getLength() + idx -1 ); 
    }
    table.setDestination("");
    table.setWidth("100%");
    table.setColumnHeaderData(columnHeaderData);
    table.setColumnHeaderStamp(headerRenderer);


    MultipleSelectionBean msb = new MultipleSelectionBean();
    // Rows with "disabled" true (other users' rows for non-admins) get no checkbox, matching the
    // session entries set in getHistoryTableData.
    msb.setDisabledBinding("disabled");
    msb.setText(NLSUtils.getString(req, "SELECT_HISTORIES", "Select Histories: "));
    sb =  new SubmitButtonBean(NLSUtils.getString(req, "DELETE", "Delete"));
    sb.setShortDesc((NLSUtils.getString(req, "DELETE", "Delete")));
    sb.setOnClick("if (!confirm('"+
                  NLSUtils.getString(req, "DELETE_HISTORY_CONFIRMATION_DIALOG",
                                     "Are you sure you want to delete selected histories?")+
                  "')) {return false;};");
    msb.addIndexedChild(sb);
    table.setTableSelection(msb);

    StyledTextBean text = null;
    ImageBean image = null;
    LinkBean linktext = null;

    //job name
    linktext = new LinkBean();
    linktext.setTextBinding("ujobname");
    linktext.setDestinationBinding("durl");
    table.addIndexedChild(linktext);

    //    status
    FlowLayoutBean flow = new FlowLayoutBean();
    CSSStyle style = new CSSStyle();
    style.setProperty("vertical-align", "bottom");
    flow.setInlineStyle(style);

    image = new ImageBean();
    image.setSourceBinding("st_icon");
    // The status text doubles as the icon's short description through a data binding on the same
    // row key.
    image.setAttributeValue(UIConstants.SHORT_DESC_ATTR, new DataBoundValue("status"));

    text = new StyledTextBean();
    text.setStyleClass("OraTableCellText");
    text.setTextBinding("status");

    flow.addIndexedChild(image);
    flow.addIndexedChild(RenderingUtil.SPACER10x5);
    flow.addIndexedChild(text);
    table.addIndexedChild(flow);

    // download
    image = new ImageBean();
    // The destination and disabled state are bound per row, so rows without a document show the
    // disabled icon with no link.
    image.setAttributeValue(UIConstants.DESTINATION_ATTR, new DataBoundValue("doc_url"));    
    image.setAttributeValue(UIConstants.DISABLED_ATTR, new DataBoundValue("doc_icon_d"));    
    image.setSourceBinding("doc_icon");
    image.setShortDesc(NLSUtils.getString(req, "DOWNLOAD", "Download"));
    table.addIndexedChild(image);


    // republish
    image = new ImageBean();
    image.setAttributeValue(UIConstants.DESTINATION_ATTR, new DataBoundValue("rep_url"));
    image.setAttributeValue(UIConstants.DISABLED_ATTR, new DataBoundValue("rep_icon_d"));
    image.setSourceBinding("rep_icon");
    image.setShortDesc(NLSUtils.getString(req, "REPUBLISH", "Republish"));
    table.addIndexedChild(image);
    
    // simple xml download
    image = new ImageBean();
    image.setAttributeValue(UIConstants.DESTINATION_ATTR, new DataBoundValue("data_url"));
    image.setAttributeValue(UIConstants.DISABLED_ATTR, new DataBoundValue("data_icon_d"));    
    image.setSourceBinding("data_icon");
    image.setShortDesc(NLSUtils.getString(req, "DOWNLOAD", "Download"));
    table.addIndexedChild(image);


    // username
    text = new StyledTextBean();
    text.setTextBinding("username");
    text.setStyleClass("OraFieldText");
    table.addIndexedChild(text);

    // shared
    text = new StyledTextBean();
    text.setTextBinding("shared_atxt");
    text.setStyleClass("OraFieldText");
    table.addIndexedChild(text);


    // Start
    text = new StyledTextBean();
    text.setTextBinding("dcreated");
    text.setStyleClass("OraFieldText");
    table.addIndexedChild(text);

    // End
    text = new StyledTextBean();
    text.setTextBinding("dupdated");
    text.setStyleClass("OraFieldText");
    table.addIndexedChild(text);

    // Set after all nine children are added; allColumnFormatSet pairs with them by position.
    table.setColumnFormats(allColumnFormatSet);

    body.addIndexedChild(new SpacerBean(10, 10));

    // The delete form carries act=delete as a hidden value together with the table's selection
    // checkboxes and Delete button.
    FormBean form = new FormBean("f_tab_hist");
    form.addIndexedChild(new FormValueBean("act","delete"));    
    form.addIndexedChild(table);
    body.addIndexedChild(form);
    
    return (body);
  }


  /**
   * Removes the sort column, sort state, start index and filter from the session, so the next
   * render starts on page 1, unsorted, with the "my" filter.
   */
  static void resetSessionValue(HttpServletRequest req)
  {
    req.getSession().removeAttribute(HISTORY_TABLE_SORT_INDEX);
    req.getSession().removeAttribute(HISTORY_TABLE_SORT_STATUS);
    req.getSession().removeAttribute(HISTORY_TABLE_INDEX);
    req.getSession().removeAttribute(HISTORY_TABLE_FILTER);
  }
  
  /**
   * Copies one output's XML data to a file under APPLICATION_ROOT_PATH plus "xml/" and returns a
   * context-relative crosstab.jsp URL naming that file. Only the owner or a shared output passes
   * the check. Any exception, including a missing output or a refused permission, is caught and
   * returns null. Both streams are closed in the finally block.
   */
  static String getAnaylzerURL(HttpServletRequest req, int outputId)
  {
    String url = null;
    OutputStream out = null;
    InputStream in = null;

    DataHandler dh = DataHandlerFactory.getDataHandler();
    DataList list = null;
    
    int random1 = RANDOM.nextInt(100000);
    int random2 = RANDOM.nextInt(100000);
    // A draw below 1000 is shifted left by 10 bits (multiplied by 1024). For example, 512 becomes
    // 524288, so each part is at least 1000 before the two are joined into the file name.
    random1 = (random1 >=1000 ? random1 : (random1<<10) );
    random2 = (random2 >=1000 ? random2 : (random2<<10) );
    String fileName = "t"+random1+random2+".xml";

    try
    {
      // Asks for exactly this output id, one row from position 1, with both public and private
      // scope.
      list = dh.getOutput(new int[]{outputId}, -1, null, null, null, 1, 1, null, true, true, true);
      if (list.size() == 0)
      {
        throw new ProcessingException("No output data found in the repository. [ID]=["+outputId+"]");
      }

      OutputInfo info = (OutputInfo)list.get(0);
      // Access is refused only when the output belongs to another user and is not shared; an admin
      // role is not consulted here.
      if (!info.getUsername().equals(SchedulerServlet.getUsername(req)) && info.isShared() == false)
      {
        throw new ProcessingException("You have no permission to view this output. [ID]=["+outputId+"]");
      }
      

      String appRootPath =  SystemProperties.getProperty("APPLICATION_ROOT_PATH");

      out = new FileOutputStream(appRootPath + "xml/" +fileName);
      in = dh.getXMLData(outputId);
      byte[] b = new byte[8192];
      int len = 0;
      // Copies the stream in 8192-byte chunks until read returns -1; flush runs before the URL is
      // built.
      while ( (len = in.read(b)) != -1 )
      {
        out.write(b, 0, len);        
      }
      out.flush();

      url = req.getContextPath()+"/crosstab.jsp?url="+fileName;
      return url;
    } catch (Exception ex)
    {
      return null;
    } finally
    {
      if (in!=null)
      {
        try{
          in.close();
        } catch (Exception exception) {}
      }
      if (out!=null)
      {
        try{
          out.close();
        } catch (Exception exception) {}
      }
      in = null;
      out = null;
    }
  }
}
