/*
 * Renders the search page of a list-of-values lookup for one report parameter, and the paged
 * results table that goes with it. The public methods take the current request and return UI bean
 * trees. renderPage assembles the head, the branding, the search form and an empty result
 * placeholder. constructLovQuery turns the typed search text into a prefix pattern, runs the
 * parameter's search query and returns its rows in a Hashtable. renderResultsTable reads that
 * Hashtable and builds a ten-row page with select, quick-select, Apply and Cancel controls. The
 * _xdo, paramName, paramValue, prompt and originalUrl values pass between requests through request
 * parameters, session attributes and hidden form fields.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.SearchLovParameterDefinition;
import oracle.apps.xdo.servlet.data.server.ValueSetImpl;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.HeadBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.form.RadioButtonBean;
import oracle.cabo.ui.beans.form.TextInputBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.beans.nav.GlobalHeaderBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.beans.table.TableBean;
import oracle.cabo.ui.beans.table.TableFooterBean;
import oracle.cabo.ui.data.ArrayDataSet;
import oracle.cabo.ui.data.DataBoundValue;
import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.html.HTMLWebBean;

/**
 * The servlet entry points do little. doGet and doPost only check access and touch the session.
 * The markup comes from the public render methods, which build UI bean trees from the request.
 */
public class LovSearchResults extends HttpServlet
{
    /**
     * Page size for the results table. It limits how many rows are copied for one page, and it is
     * also the table's block size, so paging moves by this many rows.
     */
    private static final int ROWS_TO_DISPLAY = 10;

    /*
     * (non-Javadoc)
     * @see
     * javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest
     * , javax.servlet.http.HttpServletResponse)
     */
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response) throws ServletException, IOException
    {

      // GET and POST share one code path.
      doPost(request, response);
    }

    /*
     * (non-Javadoc)
     * @see
     * javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest
     * , javax.servlet.http.HttpServletResponse)
     */
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response) throws ServletException, IOException
    {

      // Check for proper access
      if(!AdminUtils.checkAccess(request))
      {
        // Requests that fail the access check go to deny.jsp under the application context, and
        // nothing else runs.
        response.sendRedirect(request.getContextPath() + "/deny.jsp");
        return;
      }

      // Creates the session if none exists yet. The render methods later read _xdo, paramName,
      // paramValue, prompt and originalUrl from it.
      request.getSession();

    }

    public static void main(String[] args)
    {
      // Only constructs an instance. No request is served here.
      new LovSearchResults();
    }

    /**
     * Builds the whole html element: the head first, then a body holding branding, spacer, search
     * form and spacer. With useCache false it also appends the empty result placeholder, so a
     * first render has a resultTable container ready. With useCache true that container is left
     * out.
     */
    public UINode renderPage(HttpServletRequest request,
                          boolean useCache) throws IOException
    {
      HTMLWebBean html = new HTMLWebBean("html");
      html.setAttributeValue("xmlns", "http://www.w3.org/1999/xhtml");
      html.setAttributeValue("xmlns:ctrl", "http://xmlns.oracle.com/uix/controller");
      html.setAttributeValue("xmlns:ui", "http://xmlns.oracle.com/uix/ui");
      html.setAttributeValue("xmlns:html", "http://www.w3.org/TR/REC-html40");
      html.addIndexedChild(this.createHeaderSection(request));

      HTMLWebBean body = new HTMLWebBean("body");
      body.addIndexedChild(this.createProductBranding(request));
      body.addIndexedChild(this.createSpacer());
      // An IOException from building the search section (for example a failed report lookup) is
      // rethrown as a new IOException that carries only the original message.
      try {
       body.addIndexedChild(this.createSearchSection(request));
      } catch (IOException err){
        throw new IOException(err.getMessage());
      }
      body.addIndexedChild(this.createSpacer());
      // Only a fresh render gets the empty placeholder. A cached render leaves it out.
      if(!useCache)
        body.addIndexedChild(this.createResultSection());

      html.addIndexedChild(body);

      return html;
    }

    /**
     * Creates the results section
     *
     * @return UINode containing the result section
     */
    private UINode createResultSection()
    {
      HTMLWebBean div = new HTMLWebBean("div");
      div.setID("resultSection");
      div.setAttributeValue("class","resultSection");

      // spacer
      HTMLWebBean div1 = new HTMLWebBean("div");
      div1.setID("spacer3");
      div1.addIndexedChild(this.createSpacer());
      div.addIndexedChild(div1);

      HTMLWebBean div2 = new HTMLWebBean("div");
      div2.setID("resultTable");
      div2.setAttributeValue("name", "resultTable");
      div2.setAttributeValue("class","resultTable");

      // --Add dummy form here
      FormBean fb = new FormBean();
      // The placeholder uses the same ids as real results: a resultTable div, a myData form and an
      // rst field. A later render of results or of the no-data message therefore fills the same
      // element ids.
      fb.setName("myData");
      fb.setID("myData");
      fb.setAttributeValue("action", "#");

      FormValueBean ib1 = new FormValueBean();
      ib1.setID("rst");
      ib1.setAttributeValue("name", "rst");
      // There is no result key yet, so rst starts without a value. renderResultsTable later puts
      // the cache key in this field.
      ib1.setValue(null);

      fb.addIndexedChild(ib1);
      div2.addIndexedChild(fb);
      // --
      div.addIndexedChild(div2);

      return div;
    }

    /**
     * Builds a borderless, full-width layout table with two rows: a global header bean in the
     * first row and an empty one-pixel-high row below it.
     */
    public UINode createProductBranding(HttpServletRequest request)
    {
      TableLayoutBean tlbPgBrand = null;
      RowLayoutBean   rlbPgBrand = null;

      request.getContextPath();
      NLSUtils.getString(request,"XDO_LOV_SEARCH","Search");

      new StackLayoutBean();

      tlbPgBrand = new TableLayoutBean();
      tlbPgBrand.setBorderWidth(0);
      tlbPgBrand.setCellPadding(0);
      tlbPgBrand.setWidth("100%");
      // The inline style positions the branding table absolutely, covering the viewport from the
      // top-left corner, with a fixed background colour.
      tlbPgBrand.setAttributeValue("style", "position: absolute; height: auto; top: 0px; left: 0px; bottom: 0px; right: 0px; width: 100%; background-color: rgb(198, 207, 222);");

      new RowLayoutBean();
      new CellFormatBean();

      // global header bean
      rlbPgBrand = new RowLayoutBean();
      CellFormatBean ud = null;
      ud = new CellFormatBean();
      ud.setWidth("100%");
      ud.setHeight("1");
      // The global header bean sits alone in a full-width cell of the first row.
      GlobalHeaderBean pg = new GlobalHeaderBean();
      ud.addIndexedChild(pg);
      rlbPgBrand.addIndexedChild(ud);
      tlbPgBrand.addRowLayout(rlbPgBrand);

      // empty row below the global header
      rlbPgBrand = new RowLayoutBean();
      ud = new CellFormatBean();
      ud.setWidth("100%");
      ud.setHeight("1");
      rlbPgBrand.addIndexedChild(ud);
      tlbPgBrand.addRowLayout(rlbPgBrand);

      return tlbPgBrand;
    }

    /**
     * Builds the head element: a localised page title, a generator meta tag, the stylesheet and
     * three script tags.
     */
    public UINode createHeaderSection(HttpServletRequest request)
    {

      String contextPath = request.getContextPath();
      String pageTitleName = NLSUtils.getString(request,"XDO_LOV_SEARCH","Search");
      String searchLabel = NLSUtils.getString(request,"XDO_LOV_SEARCH_LABEL","Search");

      String prompt = request.getParameter("prompt");
      String paramId = request.getParameter("paramName");
      String paramName = request.getParameter("paramName");
      String paramValue = null;
      HttpSession sessionObj = request.getSession();
      String _xdo= request.getParameter("_xdo");
      String formName=request.getParameter("formName");

      paramValue= request.getParameter("selectedValue");

      // When the request carries no _xdo, the same values are read back from the session
      // attributes with matching names, except that paramName supplies paramId here.
      if(_xdo == null ){
        _xdo = (String)sessionObj.getAttribute("_xdo");
        paramId = (String)sessionObj.getAttribute("paramId");
        paramName = (String)sessionObj.getAttribute("paramName");
        paramValue = (String)sessionObj.getAttribute("paramValue");
        prompt = (String)sessionObj.getAttribute("prompt");
      }

      HeadBean head = new HeadBean();
      head.setTitle(pageTitleName);

      HTMLWebBean meta = new HTMLWebBean("meta");
      meta.setAttributeValue("name","Generator");
      meta.setAttributeValue("content","Oracle BI Publisher 10.1.3.3.0 ");
      head.addIndexedChild(meta);


      HTMLWebBean link = new HTMLWebBean("link");
      // The stylesheet link is prefixed with the context path, so it does not depend on the page
      // URL.
      link.setAttributeValue("href", contextPath+"/cobo/styles/emblafp.xss");
      link.setAttributeValue("rel", "stylesheet");
      link.setAttributeValue("type", "text/css");
      head.addIndexedChild(link);

      HTMLWebBean xdoScriptBean = new HTMLWebBean("script");
      xdoScriptBean.setAttributeValue("language", "JavaScript");
      xdoScriptBean.setAttributeValue("type", "text/javascript");
      // The script sources have no context path. The browser resolves them relative to the URL of
      // the rendered page.
      xdoScriptBean.setAttributeValue("src", "js/xdo.js");
      head.addIndexedChild(xdoScriptBean);

      HTMLWebBean bwScriptBean = new HTMLWebBean("script");
      bwScriptBean.setAttributeValue("language", "JavaScript");
      bwScriptBean.setAttributeValue("type", "text/javascript");
      bwScriptBean.setAttributeValue("src", "js/xdo/Browser.js");
      head.addIndexedChild(bwScriptBean);

      HTMLWebBean scriptBean = new HTMLWebBean("script");
      scriptBean.setAttributeValue("language", "JavaScript");
      scriptBean.setAttributeValue("type", "text/javascript");
      // The inline handlers built in this class call functions on a lovSearch object, such as
      // noenter, getSearchResults, onchange and getCheckedValue. This script tag is loaded with
      // them.
      scriptBean.setAttributeValue("src", "js/xdo/lovSearch.js");
      head.addIndexedChild(scriptBean);

      return head;
    }

   /**
    * Creates the spacer section
    *
    * @return UINode containing the spacer section
    */
    private UINode createSpacer()
    {
      //spacer
      HTMLWebBean div = new HTMLWebBean("div");
      // Each call returns a new div with the id spacer1, holding a full-width table whose one row
      // is ten pixels high.
      div.setID("spacer1");

      HTMLWebBean tmpTable = new HTMLWebBean("table");
      tmpTable.setAttributeValue("border","0");
      tmpTable.setAttributeValue("cellSpacing","0");
      tmpTable.setAttributeValue("width","100%");

      RowLayoutBean tr = new RowLayoutBean();
      CellFormatBean cf = new CellFormatBean ();
      cf.setHeight("10");
      tr.addIndexedChild(cf);
      tmpTable.addIndexedChild(tr);
      div.addIndexedChild(tmpTable);

      return div;
    }

    /**
     * Builds the search form: a prompt label, a text input named after the searched parameter, a
     * Search button, and hidden fields that the page script can read by id. Along the way it
     * rebuilds the report's parameter query string and stores it in the session as originalUrl.
     */
    private UINode createSearchSection(HttpServletRequest request) throws IOException
    {

      String contextPath = request.getContextPath();
      String buttonLabel = NLSUtils.getString(request,"XDO_LOV_SEARCH_LABEL","Search");


      String prompt = request.getParameter("prompt");
      String paramName = request.getParameter("paramName");

      HttpSession sessionObj = request.getSession();
      String _xdo= request.getParameter("_xdo");
      String formName= request.getParameter("formName");
      String paramValue= request.getParameter("paramValue");

      String originalUrl = null;
      String qs = "";
      Report r = null;
      // The query string starts with the four lookup values. String concatenation writes a missing
      // parameter as the text null.
      qs = "_xdo="+_xdo + "&formName=" + formName + "&paramName=" + paramName +
           "&prompt=" + prompt;

      // Keeps only request parameters that the report defines. For example, with paramName=P_CUST
      // and a request holding P_DEPT=10 and P_CUST=A, the string ends with &P_DEPT=10&P_CUST=
      // after the four fixed pairs.
      Enumeration e = request.getParameterNames();
      while(e.hasMoreElements()) {
        String pName = (String)e.nextElement();
        try{
          // The report is looked up again for each request parameter. The lookup falls back to the
          // session's _xdo when the request has none, and a CreateException becomes an
          // IOException.
          r = ReportRepository.getReport(_xdo != null ? _xdo : (String)sessionObj.getAttribute("_xdo"));
        }catch(CreateException ex){
          throw new IOException(ex.getMessage());
        }
        String pNameValue= "";
        // Parameters that the report does not define, including the lookup's own control
        // parameters, are left out of the query string.
        if(r.getReportContext().getParameterDefinition(pName) ==null)
          continue;

        // qs already starts with the _xdo pair, so it is never the same object as the empty
        // literal. Every kept parameter is therefore preceded by an ampersand.
        qs = qs + (qs == "" ? "" : "&");
        String[] values = request.getParameterValues(pName);
        // Only the first value of a multi-valued parameter is carried. A parameter with no values
        // gets an empty value.
        if (values != null)
          pNameValue = values[0];

        // the parameter being searched is passed on without a value
        if(pName.equals(paramName))
          qs = qs + pName + "=";
        else
          qs = qs + pName + "=" + pNameValue ;
      }
      // The same string is saved in the session and written to a hidden originalUrl field.
      // renderResultsTable reads it back from either place to build its paging destination.
      originalUrl = qs;
      request.getSession().setAttribute("originalUrl", originalUrl);

      // This fallback runs after qs is built, so qs keeps the raw request values. Only the hidden
      // _xdo, the input name and the paramValue in the form destination use the session values.
      if(_xdo == null){
        _xdo = (String)sessionObj.getAttribute("_xdo");
        paramName = (String)sessionObj.getAttribute("paramName");
        paramValue = (String)sessionObj.getAttribute("paramValue");
      }

      HTMLWebBean div = new HTMLWebBean("div");
      div.setAttributeValue("class","searchLov");

      // Form target: lovSearchResults.jsp with the rebuilt query string plus the current
      // paramValue.
      String requestURI = contextPath + "/lovSearchResults.jsp?" + qs +
                           "&paramValue=" + paramValue;

      //form
      FormBean fb = new FormBean();
      fb.setID("result_form");
      fb.setName("result_form");
      // The form posts to lovSearchResults.jsp in the same frame.
      fb.setDestination(requestURI);
      fb.setTargetFrame("_self");
      fb.setMethod("POST");

      SpacerBean sb = new SpacerBean();
      sb.setHeight(1);
      sb.setWidth(3);

      HTMLWebBean tmpTable = new HTMLWebBean("table");
      tmpTable.setAttributeValue("border","0");
      tmpTable.setAttributeValue("cellSpacing","0");
      tmpTable.setAttributeValue("width","100%");



      RowLayoutBean tr = new RowLayoutBean();
      CellFormatBean cf = new CellFormatBean ();
      cf.setWidth("100");
      StyledTextBean stb = new StyledTextBean();
      stb.setText(prompt);
      stb.setStyleClass("OraPromptText");
      cf.addIndexedChild(stb);
      cf.setHAlign("right");
      cf.setVAlign("end");
      cf.setWrappingDisabled(true);

      CellFormatBean cf0 = new CellFormatBean ();
      cf0.setWidth("150");

      TextInputBean itb = new TextInputBean();
      itb.setID("paramId");
      // The text input is named after the searched parameter, so a normal form submit sends the
      // typed text under that parameter's own name. Its id is always paramId.
      itb.setName(paramName);
      // The key-press handler's return value decides whether the key goes through. This is how the
      // Enter key is dealt with in the search box.
      itb.setOnKeyPress("return lovSearch.noenter(event);");

      cf0.addIndexedChild(itb);

      CellFormatBean cf1 = new CellFormatBean ();
      cf1.setWidth("150");
      cf1.setHAlign("left");
      cf1.setVAlign("top");

      ButtonBean button = new ButtonBean();
      button.setID("searchbutton");
      button.setName("searchbutton");
      // The button runs a script search with the context path as a quoted literal and returns
      // false, so the button itself does not submit the form.
      button.setOnClick("lovSearch.getSearchResults('"+contextPath+"'); return false;");
      button.setText(buttonLabel);
      cf1.addIndexedChild(button);

      tr.addIndexedChild(cf);
      tr.addIndexedChild(cf0);
      tr.addIndexedChild(cf1);


      tmpTable.addIndexedChild(tr);

      HTMLWebBean hidtr1 = new HTMLWebBean("tr");
      HTMLWebBean hidcf1 = new HTMLWebBean("td");

      // Each hidden input is given an id but no name attribute, so the page script reads these
      // values by id.
      HTMLWebBean ib1 = new HTMLWebBean("input");
      ib1.setAttributeValue("type","hidden");
      ib1.setAttributeValue("id","_xdo");
      ib1.setAttributeValue("value",_xdo);

      hidcf1.addIndexedChild(ib1);
      hidtr1.addIndexedChild(hidcf1);
      tmpTable.addIndexedChild(hidtr1);


      HTMLWebBean hidtr2 = new HTMLWebBean("tr");
      HTMLWebBean hidcf2 = new HTMLWebBean("td");

      HTMLWebBean ib2 = new HTMLWebBean("input");
      ib2.setAttributeValue("type","hidden");
      ib2.setAttributeValue("id","originalUrl");
      // Holds the same parameter string that was stored in the session under originalUrl.
      ib2.setAttributeValue("value",originalUrl);

      hidcf2.addIndexedChild(ib2);
      hidtr2.addIndexedChild(hidcf2);
      tmpTable.addIndexedChild(hidtr2);



      HTMLWebBean hidtr3 = new HTMLWebBean("tr");
      HTMLWebBean hidcf3 = new HTMLWebBean("td");
      hidcf3.setAttributeValue("width","100%");

      SpacerBean sb1 =  new SpacerBean();
      sb1.setHeight("2");
      sb1.setWidth("100%");
      hidcf3.addIndexedChild(sb1);
      hidtr3.addIndexedChild(hidcf3);
      tmpTable.addIndexedChild(hidtr3);


      HTMLWebBean hidtrpath = new HTMLWebBean("tr");
      HTMLWebBean hidcfpath = new HTMLWebBean("td");
      HTMLWebBean ibpath = new HTMLWebBean("input");
      ibpath.setAttributeValue("type","hidden");
      ibpath.setAttributeValue("id","xdoContextPath");
      // Gives the page script the context path, for building URLs on the client.
      ibpath.setAttributeValue("value",contextPath);
      hidcfpath.addIndexedChild(ibpath);
      hidtrpath.addIndexedChild(hidcfpath);
      tmpTable.addIndexedChild(hidtrpath);

      HTMLWebBean hidtrprompt = new HTMLWebBean("tr");
      HTMLWebBean hidcfprompt = new HTMLWebBean("td");
      HTMLWebBean ibprompt = new HTMLWebBean("input");
      ibprompt.setAttributeValue("type","hidden");
      ibprompt.setAttributeValue("id","prompt");
      ibprompt.setAttributeValue("value",prompt);
      hidcfprompt.addIndexedChild(ibprompt);
      hidtrprompt.addIndexedChild(hidcfprompt);
      tmpTable.addIndexedChild(hidtrprompt);

      HTMLWebBean tmpTable1 = new HTMLWebBean("table");
      tmpTable1.setAttributeValue("border","0");
      tmpTable1.setAttributeValue("cellSpacing","0");
      tmpTable1.setAttributeValue("width","100%");
      // The nested table draws an eleven-pixel-high separator band by tiling separator.gif as its
      // background.
      tmpTable1.setAttributeValue("background",contextPath + "/xdo/images/separator.gif");

      HTMLWebBean hidtr4 = new HTMLWebBean("tr");
      HTMLWebBean hidcf4 = new HTMLWebBean("td");
      hidcf4.setAttributeValue("width","100%");
      hidcf4.setAttributeValue("height","11");
      hidtr4.addIndexedChild(hidcf4);
      tmpTable1.addIndexedChild(hidtr4);

      HTMLWebBean hidtr5 = new HTMLWebBean("tr");
      HTMLWebBean hidcf5 = new HTMLWebBean("td");
      hidcf5.setAttributeValue("width","100%");
      hidcf5.addIndexedChild(tmpTable1);
      hidtr5.addIndexedChild(hidcf5);
      tmpTable.addIndexedChild(hidtr5);

     fb.addIndexedChild(tmpTable);
     div.addIndexedChild(fb);


     return div;

  }

  /**
   * Render the results as a table.
   *
   * @param pageContext
   * @param request
   * @param rs
   * @param useCache
   */
  public UINode renderResultsTable(PageContext pageContext,HttpServletRequest request, Hashtable rs,
                                   boolean useCache) throws IOException
  {

    // A null or empty result set produces the no-data page with the NO_DATA_FOUND message, and
    // nothing below runs. Otherwise rs must hold the metadata, lableList, valueList and maxRows
    // entries that constructLovQuery writes.
    if(rs == null || rs.size() == 0) {
      return getNoDataPage(useCache, request, "NO_DATA_FOUND");
    }


      // This wrapper div is returned only when useCache is true. Otherwise the bare stack layout
      // is returned.
      HTMLWebBean div = new HTMLWebBean("div");
      div.setID("resultTable");
      div.setAttributeValue("name", "resultTable");
      div.setAttributeValue("class","resultTable");

      String select = NLSUtils.getString(request,"XDO_LOV_SEARCH_SELECT","Select");
      String quickSelect = NLSUtils.getString(request,"XDO_LOV_SEARCH_QSELECT","Quick Select");
      String searchResults = NLSUtils.getString(request,"XDO_LOV_SEARCH_RESULTS","Search Results:");
      String contextPath = request.getContextPath();
      // The request value wins, and the session copy stored by createSearchSection is the
      // fallback.
      String originalUrl = request.getParameter("originalUrl");
      if(originalUrl == null) {
         originalUrl = (String)request.getSession().getAttribute("originalUrl");
      }

      String paramName = request.getParameter("paramName");
      String lovKey=null;
      // On a first render the result set and its string form go to cacheLovRsSet, and the key it
      // returns travels with the page. paramName then comes from the session, not from the
      // request.
      if(!useCache) {
        LovResultSet lvs = new LovResultSet();
        lovKey = lvs.cacheLovRsSet(rs+"",rs);
        paramName = (String)request.getSession().getAttribute("paramName");

      }else {
        // On a paging render the key comes back from the rst field or from the destination URL's
        // rst parameter.
        lovKey = request.getParameter("rst");
      }
      String qselect = "contextPath + \"/xdo/images/folder.gif\" ";

      String[] rowid = null;

      // Only event=goto together with a non-null source changes the starting row. Any other
      // request shows the first page.
      String event = request.getParameter("event");
      String source = request.getParameter("source");
      String pathInfo = request.getPathInfo();

      int maxRows=0;
      String[] labelList=null;
      String[] valueList = null;
      String [] colmnNames;
      String [] rslabelList;
      String [] rsvalueList;

      if(rs==null){
        colmnNames=null;
        rslabelList=null;
        rsvalueList=null;
        maxRows=0;
      }else {
        // These keys and their spelling are shared with constructLovQuery. maxRows must be an
        // Integer because it is cast directly.
        colmnNames=(String[])rs.get("metadata");
        rslabelList=(String[])rs.get("lableList");
        rsvalueList = (String[])rs.get("valueList");
        maxRows=((Integer)rs.get("maxRows")).intValue();
      }
     int rownum =1;

     // The value parameter is the one-based number of the first row to show, trimmed before
     // parsing. A non-numeric value throws NumberFormatException.
     if (event != null && source != null  && event.equals("goto")){
       String value = request.getParameter("value");
       String size = request.getParameter("size");
       rownum = (Integer.parseInt((value).trim()));
     }

    // copy the rows of the current page
    if(rownum == 1){
        // First page: copies up to ROWS_TO_DISPLAY rows from index zero. With 4 rows, all 4 are
        // copied.
        labelList=new String[Math.min(rsvalueList.length,ROWS_TO_DISPLAY)];
        valueList=new String[Math.min(rsvalueList.length,ROWS_TO_DISPLAY)];
        for(int i=0;i<Math.min(rsvalueList.length,ROWS_TO_DISPLAY);i++){
          labelList[i]=rslabelList[i];
          valueList[i]=rsvalueList[i];
        }
      }else if (rownum > 1){
        // Later pages copy from index rownum-1. With 25 rows and rownum 21, rowsToStore is
        // 25-21+1=5, so indices 20 to 24 are copied. With rownum 11, rowsToStore is 15, capped at
        // 10, so indices 10 to 19 are copied.
        int rowsToStore = rsvalueList.length-rownum+1;
        labelList=new String[Math.min(rowsToStore,ROWS_TO_DISPLAY)];
        valueList=new String[Math.min(rowsToStore,ROWS_TO_DISPLAY)];
        int j=0;
        for(int i=rownum-1;i<((rownum-1)+Math.min(rowsToStore,ROWS_TO_DISPLAY));i++){
          labelList[j]=rslabelList[i];
          valueList[j]=rsvalueList[i];
          j=j+1;
        }

      }

      // Fallback labels in case the localised lookups return null.
      if (select == null)
        select = "Select";
      if (quickSelect == null)
        quickSelect = "Quick Select";

      int maxRow = Math.min(labelList.length,valueList.length);


      StackLayoutBean page = new StackLayoutBean();
      TableLayoutBean table = new TableLayoutBean();
      table.setBorderWidth(0);
      table.setCellPadding(0);
      table.setWidth("100%");

      StyledTextBean searchresult= new StyledTextBean();
      searchresult.setText(searchResults);
      searchresult.setStyleClass("OraHeaderSubSub");

      RowLayoutBean rlbRes = new RowLayoutBean();
      CellFormatBean cfbRes = new CellFormatBean();
      cfbRes.addIndexedChild(searchresult);
      rlbRes.addIndexedChild(cfbRes);
      table.addRowLayout(rlbRes);

      SpacerBean sb = new SpacerBean();
      sb.setHeight(10);

      RowLayoutBean rlbsb = new RowLayoutBean();
      CellFormatBean cfbsb = new CellFormatBean();
      cfbsb.setWidth("100%");
      cfbsb.setHeight("10");
      cfbsb.addIndexedChild(sb);
      rlbsb.addIndexedChild(cfbsb);
      table.addRowLayout(rlbsb);


      // table footer
      FormBean fb = new FormBean();
      fb.setName("myData");
      fb.setID("myData");
      fb.setAttributeValue("action", "#");
      fb.setMethod("POST");

      TableBean footerTable = new TableBean();
      footerTable.setName("tableResults");
      footerTable.setID("tableResults" );
      footerTable.setWidth("100%");
      // The block size, the current first row and the total row count give the table its position
      // for its own navigation.
      footerTable.setBlockSize(ROWS_TO_DISPLAY);
      footerTable.setValue(rownum);
      footerTable.setMaxValue(maxRows);

      // Add proxied columns to body.
      footerTable.setProxied(true);
      // The proxied table uses this URL as its destination. It carries the result key and the
      // original parameter string, so a page change can be served from the cached result set.
      footerTable.setDestination(contextPath + "/lovSearchResults.jsp?rst="+lovKey+"&" + originalUrl);

     // The table format answers only the tableBanding key, with rowBanding. Every other key gets
     // null.
     footerTable.setTableFormat(new DataObject() {
      public Object selectValue(RenderingContext renderingContext, Object o) {
        if ("tableBanding".equals(o))
          return "rowBanding";
        else
          return null;
        }
      });



    // Only the first column name (j equal to 0) does any work. It sets up the whole table, and the
    // next column name, if any, is used as the header of the value column.
    for (int j=0; j< colmnNames.length; j++){

      if(j < 1){
        // Keeps the first character and lowercases the rest, so LABEL_NAME becomes Label_name. An
        // empty column name would throw StringIndexOutOfBoundsException in substring.
        String icapLable= colmnNames[j].substring(0,1) + colmnNames[j].substring(1).toLowerCase();

        String icapvalue=null;
        // With a single metadata column, the value column repeats the label header.
        if(colmnNames.length > 1){icapvalue= colmnNames[j+1].substring(0,1) + colmnNames[j+1].substring(1).toLowerCase();}
        else {icapvalue=icapLable;}


        // Four headers in display order: select, label, value, quick select. Each header must
        // match the column formats below and the four child stamps added later.
        footerTable.setColumnHeaderData(
        new ArrayDataSet(new ColumnHeader[] {
                                 new ColumnHeader(NLSUtils.getString(request,"SELECT","Select")),
                                 new ColumnHeader(icapLable),
                                 new ColumnHeader(icapvalue),
                                 new ColumnHeader(NLSUtils.getString(request,"QSELECT","Quick Select"))}));

        // Column formats pair a format name with a width, in the same order as the headers.
        footerTable.setColumnFormats(new ArrayDataSet(new ColumnFormat [] {
        new ColumnFormat("iconButtonFormat", "100"),
        new ColumnFormat("textFormat", "150"),
        new ColumnFormat("textFormat", "150"),
        new ColumnFormat("iconButtonFormat", "150")}));

        StyledTextBean columnHeader = new StyledTextBean();
        columnHeader.setTextBinding("col_header");
        footerTable.setColumnHeaderStamp(columnHeader);

        // getData returns the page's rows sorted by label. The table shows them in that sorted
        // order.
        UserData[] data = getData(request.getSession(), contextPath, labelList,valueList);
        // When more than ROWS_TO_DISPLAY rows come back, only the first ROWS_TO_DISPLAY sorted
        // rows are handed to the table.
        if(data.length > ROWS_TO_DISPLAY) {
          footerTable.setBlockSize(ROWS_TO_DISPLAY);
          final int displayLength = ROWS_TO_DISPLAY;
          Vector displayData = new Vector();
          for (int i=0;i<displayLength; ++i)
          displayData.addElement(data[i]);

          UserData[] dd =
               (UserData[])displayData.toArray(new UserData[0]);
           footerTable.setTableData(new ArrayDataSet(dd));
         }else {
           footerTable.setTableData(new ArrayDataSet(data));
         }

          RadioButtonBean cbb = new RadioButtonBean();
          cbb.setID("select");
          cbb.setName("select");
          // The radio button's value is bound to the row's label through UserData.selectValue with
          // the key name.
          cbb.setAttributeValue(UIConstants.VALUE_ATTR,
                          new DataBoundValue("name"));
          cbb.setAttributeValue(UIConstants.H_ALIGN_ATTR, "center");
          // The same script call runs on change, click and blur, passing the button's name
          // attribute.
          cbb.setAttributeValue("onchange", "lovSearch.onchange(this.getAttribute('name')); return false;");
          cbb.setAttributeValue("onClick","lovSearch.onchange(this.getAttribute('name')); return false;");
          cbb.setAttributeValue("onBlur","lovSearch.onchange(this.getAttribute('name')); return false;");
          footerTable.addIndexedChild(cbb);

          StyledTextBean userName = new StyledTextBean();
          // Column stamps are matched to columns by the order in which they are added: radio,
          // label, value, then the quick-select icon.
          userName.setTextBinding("name");
          userName.setID("labelname");
          userName.setStyleClass("OraLinkText");
          footerTable.addIndexedChild(userName);

          StyledTextBean valueName = new StyledTextBean();
          // Bound through UserData.selectValue with the key value, which returns the row's value
          // string.
          valueName.setTextBinding("value");
          valueName.setID("labelvalue");
          valueName.setStyleClass("OraLinkText");
          footerTable.addIndexedChild(valueName);

          // Quick select
          HTMLWebBean qselectIcon = new HTMLWebBean("img");
          qselectIcon.setID("qselect");
          qselectIcon.setAttributeValue("src", request.getContextPath() + "/xdo/images/quickselect_enabled.gif");
          // The icon's value attribute holds the row label, and its click handler passes that
          // label to the quick-select script.
          qselectIcon.setAttributeValue("value", new DataBoundValue("name"));
          qselectIcon.setAttributeValue("onclick", "lovSearch.getQselectedValue(this.getAttribute('value')); return false;");
          footerTable.addIndexedChild(qselectIcon);

        }
      }

      RowLayoutBean footerrow = new RowLayoutBean();
      CellFormatBean footerCell = new CellFormatBean();
      footerCell.setHAlign("end");
      // The second setHAlign call replaces the first, so the footer cell is right-aligned.
      footerCell.setHAlign("right");

      TableFooterBean footer = new TableFooterBean();

      ButtonBean ok = new ButtonBean();
      ok.setName("ok");
      ok.setID("ok");
      ok.setText(NLSUtils.getString(request,"APPLY_BUTTON","Apply"));
      // Both footer buttons run script and return false, so neither submits the myData form.
      ok.setOnClick("lovSearch.getCheckedValue(); return false;");
      ButtonBean cancel = new ButtonBean();
      cancel.setName("cancel");
      cancel.setID("cancel");
      cancel.setText(NLSUtils.getString(request,"CANCEL_BUTTON","Cancel"));
      cancel.setOnClick("lovSearch.clearSelection(); return false;");

      // Children are added in this order, so Cancel comes before Apply in the footer.
      footer.addIndexedChild(cancel);
      footer.addIndexedChild(ok);
      footerTable.setFooter(footer);


      fb.addIndexedChild(footerTable);
      FormValueBean ib1 = new FormValueBean();
      ib1.setID("rst");
      ib1.setAttributeValue("name", "rst");
      // The cache key is written into the rst field, the same field that starts empty in the
      // placeholder and on the no-data page.
      ib1.setAttributeValue(UIConstants.VALUE_ATTR, lovKey);

      fb.addIndexedChild(ib1);
      footerCell.addIndexedChild(fb);

      footerrow.addIndexedChild(footerCell);
      table.addRowLayout(footerrow);
      page.addIndexedChild(table);

    // A cached (paging) render is wrapped in a resultTable div like the placeholder's, so the
    // returned fragment has the container id. A first render returns the bare layout.
    if(useCache){
      div.addIndexedChild(page);
      return div;
    }
    return page;
  }

  /**
   * Pairs list[i] with value[i] into UserData rows, so value must be at least as long as list. The
   * session's currentUrl attribute is shared by every row.
   */
  private UserData[] getData(HttpSession session, String contextPath,String[] list,String[] value)
  {
    Vector userdata = new Vector();
    // Read once and copied into every row. Only the qselectIcon key uses it.
    String currentUrl = (String)session.getAttribute("currentUrl");

    Vector displayData = new Vector();

    for (int i=0; i<list.length; ++i) {

      // The row id is the row's position in the page slice before sorting. After the sort it still
      // names that original position.
      UserData data =
          new UserData(list[i], value[i], contextPath, currentUrl,
                       String.valueOf(i).toString());
      userdata.addElement(data);

    }
    UserData[] result =
           (UserData[])userdata.toArray(new UserData[0]);
    // Sorts by label through UserData.compareTo. For objects Arrays.sort is stable, so equal
    // labels keep their page order.
    Arrays.sort(result);
    return result;

  }



  /**
   * Runs the searched parameter's list query with the typed text as a prefix pattern. The result
   * is a Hashtable with metadata, lableList, valueList and maxRows, or null when there is no
   * report, no such parameter or no first row.
   */
  public Hashtable constructLovQuery(HttpServletRequest request) throws IOException
  {
    Logger.log("LovSearchResults:constructLovQuery.. ");
    String noData = NLSUtils.getString(request,"XDO_SQL_NO_DATA_FOUND","No data found");
    String paramName = request.getParameter("paramName");
    String paramId = paramName;
    String paramValue = request.getParameter("paramValue");
    String contextPath = request.getContextPath();
    String _xdo= request.getParameter("_xdo");

    Report r = null;
    SearchLovParameterDefinition p = null;
    ReportRequest rq = null;
    ValueSetImpl valueSets = null;

    // Trims only when the value contains a space, for example " ab " becomes "ab". A missing
    // paramValue throws NullPointerException here.
    if(paramValue.lastIndexOf(" ")>=0){
      paramValue = paramValue.trim();
    }

    //strip the last * or % if passed
    if(paramValue.endsWith("*")) {
      // Strips one trailing asterisk, then one trailing percent sign, and the value then gets a
      // single percent appended. For example ab%* becomes ab%, then ab, then ab%.
      paramValue = paramValue.substring(0,paramValue.lastIndexOf("*"));
    }

    if(paramValue.endsWith("%")) {
      paramValue = paramValue.substring(0,paramValue.lastIndexOf("%"));
    }


    // the value is bound to the search query as a parameter
    paramValue = paramValue + "%";

    // Without _xdo, neither the report nor the parameter definition is loaded. p stays null and
    // the method returns null.
    if(_xdo != null ){
      try{
        r = ReportRepository.getReport(_xdo);
       }catch(CreateException e){
        throw new IOException(e.getMessage() );
        }

      // The definition is cast to SearchLovParameterDefinition. Another definition type throws
      // ClassCastException. A name the report does not define leaves p null.
      p =(SearchLovParameterDefinition)r.getReportContext().getParameterDefinition(paramName);
      rq = new HttpReportRequest(request);
    }


     if(p != null) {
        LovSearch lvs = new LovSearch();
        try{

          // The search calls run in this sequence. The metadata and the value table are read only
          // after modifyQuery has run with the pattern.
          lvs.getLovDetails(p,rq,r.getReportContext());
          valueSets = lvs.modifyQuery(rq,r.getReportContext(),paramValue);
          String metadata[] = lvs.getQueryMetadata();
          Hashtable ht = lvs.getValuesInTable();



          if (ht == null || ht.size() < 0)
           return null;

          // The arrays are sized to the number of entries in the value table. The loop fills slot
          // i from key R plus i.
          String [] lableList= new String[ht.size()];
          String [] valueList= new String[ht.size()];
          // The first row must be stored under R0. Without it the method returns null and the
          // caller shows the no-data page.
          if(!ht.containsKey("R0"))
            return null;

          for(int i=0 ; i<ht.size() ; i++) {

            // A missing key in the sequence leaves a null slot in both arrays, at the same index.
            if(ht.containsKey("R"+i)) {
              LovSearch.ValueSetForLov vsfl = (LovSearch.ValueSetForLov)ht.get("R"+i);
              lableList[i] = vsfl.getlabelName();
              valueList[i] = vsfl.getvalueName();
            }
          }

          // The keys written here are the ones renderResultsTable reads back.
          Hashtable rs = new  Hashtable();

          rs.put("metadata",metadata);
          rs.put("lableList",lableList);
          rs.put("valueList",valueList);
          // The size is autoboxed to an Integer, which is the type renderResultsTable casts it to.
          rs.put("maxRows",ht.size());

          return rs;
        }catch (IOException e) {
          // The failure is logged, then rethrown as a new IOException that carries only the
          // message.
          Logger.log("Error occured while processing:" + e.getMessage());
          throw new IOException(""+e.getMessage());
        }
     }
     // Reached when the report has no such parameter.
     return null;
  }


  /**
   * Builds a message-only result area. The name NO_DATA_FOUND selects the no-data text, and any
   * other name selects the text asking for search criteria.
   */
  public UINode getNoDataPage(boolean useCache, HttpServletRequest request,String name)
  {

          String noDataFoundError = NLSUtils.getString(request,"XDO_SQL_NO_DATA_FOUND","No data found");
          String nullValueError  = NLSUtils.getString(request,"XDO_NO_PARAM_VALUE","Please enter a search criteria value. Note that the search criteria values should not begin with a wild chars such as \"%\" or \"*\".");

          String msg=null;
          // The name comparison calls equals on name, so a null name throws NullPointerException.
          if(name.equals("NO_DATA_FOUND")){
            msg = noDataFoundError;
          }else {
            msg = nullValueError;
          }

          HTMLWebBean div = new HTMLWebBean("div");
          div.setID("resultTable");
          div.setAttributeValue("name", "resultTable");
          div.setAttributeValue("class","resultTable");


          StackLayoutBean noDtapage = new StackLayoutBean();

          // The form reuses the myData id and an empty rst field, as the placeholder and the
          // results table do, so the same element ids exist whichever fragment is shown.
          FormBean noDtafb = new FormBean();
          noDtafb.setName("myData");
          noDtafb.setID("myData");
          noDtafb.setMethod("POST");
          noDtafb.setAttributeValue("action", "#");
          FormValueBean noDataib = new FormValueBean();
          noDataib.setID("rst");
          noDataib.setAttributeValue("name", "rst");
          noDataib.setValue(null);
          noDtafb.addIndexedChild(noDataib);
          StyledTextBean noDtaTxt = new StyledTextBean();
          noDtaTxt.setText(msg);
          noDtaTxt.setStyleClass("OraHeaderSubSub");


          TableLayoutBean noDtatable = new TableLayoutBean();
          noDtatable.setWidth("100%");

          RowLayoutBean rlbnoDtaTxt = new RowLayoutBean();
          CellFormatBean cfbnoDtaTxt = new CellFormatBean();
          cfbnoDtaTxt.setWidth("100%");
          cfbnoDtaTxt.setHAlign("left");
          cfbnoDtaTxt.addIndexedChild(noDtaTxt);
          rlbnoDtaTxt.addIndexedChild(cfbnoDtaTxt);

          noDtatable.addRowLayout(rlbnoDtaTxt);
          noDtafb.addIndexedChild(noDtatable);

          noDtapage.addIndexedChild(noDtafb);
          if(useCache){
            div.addIndexedChild(noDtapage);
            return div;
          }

          return noDtapage;


    }

  /*Loading Block*/

  public UINode showLoadingClock(String contextPath, boolean hideClock, HttpServletRequest req)
  {

          // Builds the processing indicator: hidden copies of the lookup values, an animated
          // image, and a link that asks the server to cancel. The result is always wrapped in a
          // resultTable div.
          String prompt = req.getParameter("prompt");
          String paramName = req.getParameter("paramName");
          String paramId = paramName;
          String _xdo= req.getParameter("_xdo");
          String formName=req.getParameter("formName");
          String paramValue= req.getParameter("paramValue");

          // This originalUrl differs from the one in createSearchSection. It starts with
          // cmdName=cancelRequest and carries only the four lookup values.
          String originalUrl = "cmdName=cancelRequest&_xdo="+ _xdo +
              "&formName=" + formName + "&paramName=" + paramName +
              "&prompt=" + prompt;

          HTMLWebBean div = new HTMLWebBean("div");
          div.setID("resultTable");
          div.setAttributeValue("name", "resultTable");
          div.setAttributeValue("class","resultTable");


          StackLayoutBean clockPage = new StackLayoutBean();

          FormBean clockBean = new FormBean();
          clockBean.setName("myData");
          clockBean.setID("myData");
          clockBean.setMethod("POST");
          clockBean.setAttributeValue("action", "#");

          FormValueBean noDataib = new FormValueBean();
          noDataib.setID("rst");
          noDataib.setAttributeValue("name", "rst");
          noDataib.setValue(null);
          clockBean.addIndexedChild(noDataib);
          HTMLWebBean ib1 = new HTMLWebBean("input");
          ib1.setAttributeValue("type","hidden");
          ib1.setAttributeValue("id","_xdo");
          ib1.setAttributeValue("value",_xdo);
          clockBean.addIndexedChild(ib1);

          HTMLWebBean ib2 = new HTMLWebBean("input");
          ib2.setAttributeValue("type","hidden");
          ib2.setAttributeValue("id","paramName");

          ib2.setAttributeValue("value",paramName);
          clockBean.addIndexedChild(ib2);

          HTMLWebBean ib4 = new HTMLWebBean("input");
          ib4.setAttributeValue("type","hidden");
          ib4.setAttributeValue("id","formName");
          ib4.setAttributeValue("value",formName);
          clockBean.addIndexedChild(ib4);

          HTMLWebBean ib3 = new HTMLWebBean("input");
          ib3.setAttributeValue("type","hidden");
          ib3.setAttributeValue("id","paramId");
          // The hidden paramId field holds the parameter name, the same value as the hidden
          // paramName field.
          ib3.setAttributeValue("value",paramName);
          clockBean.addIndexedChild(ib3);

          HTMLWebBean ib5 = new HTMLWebBean("input");
          ib5.setAttributeValue("type","hidden");
          ib5.setAttributeValue("id","originalUrl");
          ib5.setAttributeValue("value",originalUrl);
          clockBean.addIndexedChild(ib5);

          StyledTextBean loadingText = new StyledTextBean();
          loadingText.setText(NLSUtils.getString(req,"NAVIGATOR_PROCESSING","Processing...... To cancel, click")+" ");
          loadingText.setStyleClass("OraPromptText");

          LinkBean cancelLink = new LinkBean();
          cancelLink.setText(NLSUtils.getString(req,"CANCEL_PROCESS_LINK","here"));
          // The cancel URL is escaped and then wrapped in single quotes, so it goes into the
          // onclick handler as a script string literal. Its formName is fixed to xdoRptForm, while
          // the hidden formName field keeps the request's value.
          String url = "'" + escapeJavaScript(contextPath + "/lovSearchResults.jsp?cmdName=cancelRequest"
                       + "&prompt=" + prompt +
                          "&_xdo=" + _xdo +
                          "&paramId=" + paramId +
                          "&paramName=" + paramName +
                          "&formName=" + "xdoRptForm")
                          + "'";

          // The handler returns whatever cancleRequest returns. The trailing return false is never
          // reached.
          cancelLink.setOnClick("return lovSearch.cancleRequest(" + url + "); return false;");

          HTMLWebBean loadingImage = new HTMLWebBean("img");
          loadingImage.setHTMLAttributeValue("src",
                                       contextPath + "/cabo/images/swan/process_animation.gif");
          loadingImage.setHTMLAttributeValue("border", "0");
          loadingImage.setHTMLAttributeValue("alt", "Loading ...");

          HTMLWebBean loadingTable = new HTMLWebBean("table");
          loadingTable.setHTMLAttributeValue("id", "loadingTable");
          loadingTable.setHTMLAttributeValue("border", "0");
          loadingTable.setHTMLAttributeValue("cellSpacing", "0");
          loadingTable.setHTMLAttributeValue("cellPadding", "100");
          loadingTable.setHTMLAttributeValue("width", "100%");
          loadingTable.setHTMLAttributeValue("summary", "Loading ...");

          HTMLWebBean loadingRow = new HTMLWebBean("tr");
          loadingRow.setHTMLAttributeValue("align", "center");
          loadingRow.setHTMLAttributeValue("valign", "middle");

          HTMLWebBean loadingCell = new HTMLWebBean("td");
          loadingCell.setHTMLAttributeValue("align", "center");
          loadingCell.addIndexedChild(loadingImage);
          loadingCell.addIndexedChild(loadingText);
          loadingCell.addIndexedChild(cancelLink);


          loadingRow.addIndexedChild(loadingCell);
          loadingTable.addIndexedChild(loadingRow);

          HTMLWebBean loadingImageDiv = new HTMLWebBean("div");
          loadingImageDiv.setHTMLAttributeValue("id", "xdoLoading");
          // The inline style makes the loading block visible and positions it absolutely.
          loadingImageDiv.setHTMLAttributeValue("style", "display:block;position:absolute");
          loadingImageDiv.addIndexedChild(loadingTable);
          clockBean.addIndexedChild(loadingImageDiv);


          clockPage.addIndexedChild(clockBean);
          div.addIndexedChild(clockPage);
          return div;

    }

  private static String escapeJavaScript(String s)
  {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' ||
          c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
        sb.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

/*
 * UserData
 */
private class UserData implements DataObject, Comparable
{
  /**
   * One result row: the label shown and sorted on, the value returned, the row's pre-sort
   * position, and the shared context path and current URL.
   */
  private String m_userName;
  private String m_value;
  private String m_rowid;
  private String m_contextPath;
  private String m_currentUrl;

  /**
   * Stores the values as given. No argument is checked or converted.
   */
  public UserData(String userName, String value, String contextPath, String currentUrl,String rowid)
  {

    m_userName = userName;
    m_value = value;
    m_contextPath = contextPath;
    m_currentUrl = currentUrl;
    m_rowid = rowid;

  }

  /**
   * Orders rows by label text. The same instance compares equal at once. A null label, or a
   * comparison with something other than UserData, throws.
   */
  public int compareTo(Object o)
  {


    if (this == o)
        return 0;
    else
    {

      return m_userName.compareTo(((UserData)o).m_userName);

    }

  }

  /**
   * Lookup used by the table's data bindings: name gives the label, value gives the value, rowid
   * gives the position, and qselectIcon gives a built URL. Any other key gives null.
   */
  public Object selectValue(RenderingContext renderingContext, Object o)
  {
    if ("name".equals(o))
        return m_userName;
    else if ("value".equals(o))
        return m_value;
    else if("rowid".equals(o))
      return m_rowid;
    else if ("qselectIcon".equals(o)) {
          // Appends the row's value as selectedValue to the session's current URL. With a
          // currentUrl of page?x=1 and the value 10, this gives page?x=1&selectedValue=10.
          String targetURL = m_currentUrl + "&selectedValue="+ m_value;
          return targetURL;
        }
    else
        return null;
  }

}

}
