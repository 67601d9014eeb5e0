/*
 * Renders the admin page that lists the configured data connections of one type (jdbc, jndi, file
 * or olap) and handles their deletion. A request goes through doPost, which checks access and
 * resolves the type from the request or the session. It then either builds a delete warning, or
 * deletes the confirmed entry and lists again, or just lists. renderBody builds a form holding a
 * paged table whose rows come from getDataSources; render writes the page through
 * DataSourceAdminUtil. Each row is a DataSourceData, which answers the table's binding keys (name,
 * updateURL, URL, deleteURL and so on) through selectValue.
 */
package oracle.apps.xdo.servlet.ui.admin.datasource;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.config.DataConnWriter;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.data.FileDataSource;
import oracle.apps.xdo.servlet.data.JDBCDataSource;
import oracle.apps.xdo.servlet.data.JNDIDataSource;
import oracle.apps.xdo.servlet.data.OLAPDataSource;
import oracle.apps.xdo.servlet.resources.DataSourceConfig;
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
import oracle.cabo.ui.data.ArrayDataSet;
import oracle.cabo.ui.data.DataBoundValue;
import oracle.cabo.ui.data.DataObject;

/**
 * This page renders the main data connection home; it shows the current
 * data connections available to applications for the specified datasource
 * type. The page also allows the user to delete a currently existing data
 * source connection.
 */
public class ConnectionHomeServlet extends HttpServlet
{

  // attribute name used to store data source type during deletion
  public static final String DATASOURCE_TYPE_ATTRIBUTE = "_xdo_datasource_type";
    
  /**
   * Used as both the name and the ID of the form returned by renderBody.
   */
  public static final String DATASOURCE_HOME_FORM = "DataSourceHomeForm";
  public static final String DATASOURCES_TABLE = "DataSourcesTable";
  // Maximum number of elements in the table block
  private static final int TABLE_BLOCK_SIZE = 10;

  public void doGet (HttpServletRequest request,
                     HttpServletResponse response) throws ServletException, IOException
  {
    // Process the request in the same way as doPost.
    doPost (request, response);
  }

  public void doPost (HttpServletRequest request,
                      HttpServletResponse response) throws ServletException, IOException 
  {
    // The access check runs before anything else; on failure the redirect is sent and the method
    // returns, so no page content is written.
    if (!AdminUtils.checkAccess(request))
    {        
        // redirect to denial page
        response.sendRedirect (request.getContextPath () + "/deny.jsp");                
        return;
    }    
        
    HttpSession session = request.getSession();           
    BaseWebBean body = null;

    // Get the datasource type
    String connType = request.getParameter(DataSourceAdminUtil.DATASOURCE_TYPE);
    // A type given in the request wins and is saved in the session. A later request without a type
    // parameter, such as the confirmation post from the delete warning, then reuses the stored
    // type. With neither, connType stays null and the table shows only the name and delete
    // columns, with no rows.
    if (connType == null)
    {
      // Try to get the datasource type from the attribute
      connType = (String)session.getAttribute(DATASOURCE_TYPE_ATTRIBUTE);
    }
    else
    {
      session.setAttribute(DATASOURCE_TYPE_ATTRIBUTE, connType);
    }      
          
    // If we are in a deletion process ?
    if ("Y".equals (request.getParameter ("deleteConnection")))
    {
      // Get the datasource name
      String deleteName = request.getParameter(DataSourceAdminUtil.DATASOURCE_NAME);
      // The delete icon's link lands here with deleteConnection=Y and the entry's name. The
      // warning body is non-null, so the table is not built, and its return link carries the
      // current type.
      body = AdminUtils.getDeleteWarning
                            (request,
                             "/servlet/adm/datasource/connectionhome?type=" +
                             connType, deleteName);
    }

    // Is the delete operation confirmed ?
    else if (request.getParameter ("DeleteConfirmYes") != null)
    {
      // The confirmed deletion leaves body null, so the table below is rebuilt from the freshly
      // reloaded configuration and no longer lists the deleted entry.
      handleDelete(request);
    }    
    if (body == null)
    {
      // In other cases we render the body of the table for
      // the specified datasource type
      body = renderBody(request, connType);
    }    
    render (request, response, body, connType);
  }

  /**
   * Reads the name from the "deleteName" parameter, not from DATASOURCE_NAME. Any failure from the
   * writer is rethrown as a ServletException, which skips the configuration reload.
   */
  private void handleDelete(HttpServletRequest request) throws ServletException
  {
    String deleteName = request.getParameter("deleteName");
    try
    {
      DataConnWriter.deleteDataSource(deleteName);
    }
    catch (Exception e)
    {
      throw new ServletException(e);
    }

    // Reload DataSourceConfig since the config has been updated.
    GlobalContext.getConfigProvider().getDataSourceConfig(true);
  }

  /**
   * Builds the rendering context from the request's locale and a UTF-8 response, renders the
   * shared stylesheet, then hands the body and a one-entry breadcrumb, labeled with the type's tab
   * name, to DataSourceAdminUtil.renderBody. finishResponse closes the output after the body is
   * written.
   */
  protected void render (HttpServletRequest req,
                         HttpServletResponse res,
                         BaseWebBean body,
                         String connType) throws IOException
  {
    ServletRenderingContext context = 
      new ServletRenderingContext (req, res, getServletConfig());

    // Get the environment from the request's current locale
    context.setLocaleContext(new LocaleContext (NLSUtils.getCurrentLocale(req)));

    context.prepareResponse ("UTF-8", true);
    StyleSheetBean.sharedInstance ().render (context);

    String pageTitle = DataSourceAdminUtil.getTabName(req, connType);

    // Set up the array of breadcrumbs
    Vector breadcrumbs = new Vector();        
    String[] currentPageBC = new String[] { pageTitle };
    breadcrumbs.addElement(currentPageBC);

    // For the delete warning a null tab name is passed, so the warning is shown on its own without
    // the header and subtab bar.
    if ("Y".equals((req.getParameter ("deleteConnection")))) 
    {
      DataSourceAdminUtil.renderBody (req, context, body, null, breadcrumbs);           
    }      
    else
    {
      DataSourceAdminUtil.renderBody (req, context, body, connType, breadcrumbs);           
    }    

    context.finishResponse ();
  }

  /**
   * Returns a POST form that lays a 10-pixel spacer cell beside a cell holding the table, plus a
   * hidden "type" field.
   */
  protected BaseWebBean renderBody (HttpServletRequest req, String dsType)
    throws IOException
  {    
    String contextPath = req.getContextPath ();
    
    SpacerBean leftSpace = new SpacerBean ();
    leftSpace.setWidth (10);
    CellFormatBean spacerCell = new CellFormatBean ();
    spacerCell.setVAlign ("top");
    spacerCell.setHAlign ("left");
    spacerCell.addIndexedChild (leftSpace);
    
    TableBean table = new TableBean ();
    table.setWidth("100%");
    table.setSummary ("Data Source Connections");
    table.setID (DATASOURCES_TABLE);
    
    // The table format answers only the "tableBanding" key, with "rowBanding"; every other key
    // gets null.
    table.setTableFormat (new DataObject ()
        {
        public Object selectValue (RenderingContext renderingContext,
                                   Object o)
        {
            if ("tableBanding".equals(o))
            {
                return "rowBanding";
            }
            return null;
        }
        });
    
    Vector columnHeaders = new Vector ();
    Vector columnFormats = new Vector ();
    
    // Headers and formats are parallel lists: entry i of each describes column i. They must line
    // up with the indexed children added below, which are the name link, the optional
    // type-specific column and the delete icon, in that order.
    columnHeaders.addElement (new ColumnHeader (NLSUtils.getString
                                                (req, "DATA_SOURCE_NAME",
                                                 "Data Source Name")));
    columnFormats.addElement (new ColumnFormat ("textFormat", "200"));          
    
    if ("jndi".equals (dsType))
    {
      columnHeaders.addElement (new ColumnHeader (NLSUtils.getString
                                                  (req, "JNDI_NAME",
                                                   "JNDI Name")));
      columnFormats.addElement (new ColumnFormat ("textFormat", "350"));
    }
    else if ("jdbc".equals (dsType))
    {
      columnHeaders.addElement (new ColumnHeader (NLSUtils.getString
                                                  (req,
                                                   "JDBC_CONNECTION_STRING",
                                                   "Connection String")));    
      columnFormats.addElement (new ColumnFormat ("textFormat", "350"));
    }
    else if ("file".equals (dsType))
    {
      columnHeaders.addElement (new ColumnHeader (NLSUtils.getString
                                                  (req, "FILE_DATA_SOURCE_PATH_COL_HEADER",
                                                   "Directory")));
      columnFormats.addElement (new ColumnFormat ("textFormat", "350"));
    }    
    else if ("olap".equals (dsType))
    {
      columnHeaders.addElement (new ColumnHeader (NLSUtils.getString
                                                  (req, "OLAP_CONNECTION_STRING",
                                                   "OLAP Connection String")));
      columnFormats.addElement (new ColumnFormat ("textFormat", "350"));
    }    

    // Delete Logo
    columnHeaders.addElement (new ColumnHeader (NLSUtils.getString (req,
                                                                    "DELETE",
                                                                    "Delete")));
    columnFormats.addElement (new ColumnFormat ("iconButtonFormat", "150"));
    
    table.setColumnHeaderData (new ArrayDataSet ((ColumnHeader[])columnHeaders.toArray (new ColumnHeader[0])));
    table.setColumnFormats (new ArrayDataSet ((ColumnFormat[])columnFormats.toArray (new ColumnFormat[0])));
    
    StyledTextBean columnHeader = new StyledTextBean (); 
    // The stamp renders each header entry through its "col_header" key.
    columnHeader.setTextBinding ("col_header");
    table.setColumnHeaderStamp (columnHeader);

    DataSourceData[] data = getDataSources(contextPath, dsType);

    // The start value is 1-based and comes from the table's "goto" event. A "value" that is
    // missing or not numeric makes parseInt throw.
    int tableStartValue = 1;
    String eventName = req.getParameter ("event");
    if (eventName != null && eventName.equals ("goto"))
    {
      tableStartValue = Integer.parseInt (req.getParameter ("value"));
    }        
    // Paging applies only above 10 rows; otherwise the whole array is shown with no block
    // settings. Example: with 23 rows and value 21, 23 < 31, so displayLength = 23 - 21 + 1 = 3,
    // and the loop copies indexes 20 to 22.
    if (data.length > TABLE_BLOCK_SIZE)
    {                
      table.setBlockSize (TABLE_BLOCK_SIZE);
      table.setValue (tableStartValue);
      table.setMaxValue (data.length);

      int displayLength = TABLE_BLOCK_SIZE;
      if (data.length < tableStartValue + TABLE_BLOCK_SIZE)
      {
        displayLength = data.length - tableStartValue + 1;
      }
      Vector displayData = new Vector ();
      for (int i = tableStartValue - 1; i < tableStartValue + displayLength - 1; 
             ++i)
      {
        displayData.addElement(data [i]);
      }                          
      DataSourceData [] dd = (DataSourceData[])
                             displayData.toArray (new DataSourceData[0]);
      table.setTableData (new ArrayDataSet (dd));      
    }        
    else
    {
      table.setTableData (new ArrayDataSet (data));      
    }                 

    // Create Button
    ButtonBean createButton = new ButtonBean ();
    createButton.setText (
        NLSUtils.getString (req, "ADD_DATA_SOURCE", "Add Data Source"));
    // Points the add button at the update servlet in CREATE mode for the current type.
    createButton.setDestination (
        contextPath + "/servlet/adm/datasource/updateconnection?mode=CREATE&type=" + dsType);
    createButton.setShortDesc (
        NLSUtils.getString (req, "ADD_DATA_SOURCE", "Add Data Source"));
    table.setTableActions (createButton);
    
    // The "name" and "updateURL" bindings are answered by DataSourceData.selectValue for each row.
    LinkBean name = new LinkBean ();
    name.setTextBinding ("name");
    name.setDestinationBinding ("updateURL");
    name.setStyleClass ("OraLinkText");

    table.addIndexedChild (name);
    
    if ("jndi".equals (dsType))
    {
      StyledTextBean jndiName = new StyledTextBean ();
      jndiName.setTextBinding ("JNDIName");
      jndiName.setStyleClass ("OraTableCellText");

      table.addIndexedChild (jndiName); 
    }
    else if ("jdbc".equals (dsType))
    {
      StyledTextBean url = new StyledTextBean ();
      url.setTextBinding ("URL");
      url.setStyleClass ("OraTableCellText");
      // The connection string is cut to 100 characters in the cell.
      url.setTruncateAt (100);
      
      table.addIndexedChild (url); 
    }
    else if ("file".equals (dsType))
    {
      StyledTextBean path = new StyledTextBean ();
      path.setTextBinding ("path");
      path.setStyleClass ("OraTableCellText");
     
      table.addIndexedChild (path); 
    }

    else if ("olap".equals (dsType))
    {
      StyledTextBean url = new StyledTextBean ();
      url.setTextBinding ("URL");
      url.setStyleClass ("OraTableCellText");
      url.setTruncateAt (100);
      
      table.addIndexedChild (url); 
    }

    // Both the image source and the click destination are bound per row, to "deleteIcon" and
    // "deleteURL".
    ImageBean deleteIcon = new ImageBean ();
    deleteIcon.setSourceBinding ("deleteIcon");
    deleteIcon.setAttributeValue (UIConstants.DESTINATION_ATTR, 
                                  new DataBoundValue ("deleteURL"));
    deleteIcon.setShortDesc (NLSUtils.getString (req,
                                                 "DELETE", "Delete"));
    table.addIndexedChild (deleteIcon);    

    // Create Cell Format for left/right
    CellFormatBean tableCell = new CellFormatBean ();
    tableCell.addIndexedChild (table);
    
    RowLayoutBean rowLayout = new RowLayoutBean ();
    rowLayout.addIndexedChild (spacerCell);
    rowLayout.addIndexedChild (tableCell);
    
    // The hidden "type" field keeps the current type on posts of this form, such as table paging.
    FormValueBean typeBean = new FormValueBean ("type", dsType);    
    
    FormBean form = new FormBean (); 
    form.setName (DATASOURCE_HOME_FORM);
    form.setID (DATASOURCE_HOME_FORM);    
    form.setMethod ("POST");

    form.addIndexedChild (rowLayout);
    form.addIndexedChild (typeBean);
    
    return form;
  }

  /**
   * Reloads the configuration, then picks the list: the secured file or OLAP lists for those
   * types, and the general list otherwise. It keeps only entries whose getType equals dsType, so a
   * null type yields an empty array, and it sorts the result by name. Example: jdbc entries
   * "Sales" and "Audit" come back as Audit, Sales.
   */
  private DataSourceData[] getDataSources (String contextPath,
                                           String dsType)
  {    
    Vector dsdata = new Vector ();

    DataSourceConfig config = 
        GlobalContext.getConfigProvider().getDataSourceConfig(true);
    DataSource [] allDataSources = null;
    
    if ("file".equals(dsType))
      allDataSources = config.getSecuredFileDataSources();
    else if ("olap".equals(dsType))
      allDataSources = config.getSecuredOlapDataSources();
    else
      allDataSources = config.getDataSources();
  
    for (int i = 0; i < allDataSources.length; i++)
    { 
      if (dsType != null && dsType.equals (allDataSources[i].getType()))
      {
        DataSourceData data = new DataSourceData (allDataSources [i], contextPath);
        dsdata.addElement (data);
      }          
    }    
    DataSourceData [] result = (DataSourceData [])
      dsdata.toArray (new DataSourceData [0]);
    Arrays.sort (result);
    return result;    
  }

  /**
   * Adapts one configured data source into a table row. selectValue maps binding keys to the
   * fields copied in the constructor, and compareTo orders rows by name.
   */
  private class DataSourceData implements DataObject, Comparable
  {
    private String m_name;
    private String m_type;

    private String m_JNDIname;
    private String m_URL;
    private String m_username;
    private String m_password;
    private String m_driver;
    private String m_driverType;
    private String m_path;
    private String m_contextPath;

    // OLAP-specific attribute
    private String m_olapType;

    /**
     * Casts ds to the class matching its type string and copies that class's fields. For any other
     * type, only the type and the context path are set.
     */
    public DataSourceData (DataSource ds,
                           String contextPath)
    {
      m_type = ds.getType();
      if("jdbc".equals(m_type))
      {
        m_name = ((JDBCDataSource)ds).getName();
        m_URL = ((JDBCDataSource)ds).getUrl();
        m_username = ((JDBCDataSource)ds).getUsername();
        m_password = ((JDBCDataSource)ds).getPassword();
        m_driver = ((JDBCDataSource)ds).getDriver();
        m_driverType = ((JDBCDataSource)ds).getDriverType();
      }
      else if("jndi".equals(m_type))
      {
        m_name = ((JNDIDataSource)ds).getName();
        m_URL = ((JNDIDataSource)ds).getUrl();
        m_username = ((JNDIDataSource)ds).getUsername();
        m_password = ((JNDIDataSource)ds).getPassword();
        m_driver = ((JNDIDataSource)ds).getDriver();
        m_JNDIname = ((JNDIDataSource)ds).getJndiName();
      }
      else if("file".equals(m_type))
      {
        m_name = ((FileDataSource) ds).getName();
        m_path = ((FileDataSource)ds).getPath();
      }
      else if("olap".equals(m_type))
      {
        m_name = ((OLAPDataSource)ds).getName();
        m_URL = ((OLAPDataSource)ds).getUrl();
        m_username = ((OLAPDataSource)ds).getUsername();
        m_password = ((OLAPDataSource)ds).getPassword();
        m_driver = ((OLAPDataSource)ds).getDriver();
        m_olapType = ((OLAPDataSource)ds).getOlapType();
      }      

      m_contextPath = contextPath;
    }

    /**
     * Orders rows by the case-sensitive String order of their names; it assumes the other object
     * is also a DataSourceData.
     */
    public int compareTo (Object o)
    {
      if (this == o)
      {
        return 0;
      }
      return m_name.compareTo (((DataSourceData)o).m_name);
    }
    
    /**
     * Keys that are not listed return null, so an unknown binding renders empty.
     */
    public Object selectValue (RenderingContext renderingContext, 
                               Object o)
    {
      if ("name".equals (o))
      {
        return m_name;
      }
      else if ("updateURL".equals (o))
      {
          String destination = null;
          try
          {
              // The name is URL-encoded as UTF-8 so that spaces or ampersands do not break the
              // query string; "Sales DB" becomes "Sales+DB". The type is inserted as is.
              Object [] tokens = new Object [] 
                  {m_type,
                   URLEncoder.encode(m_name, "UTF-8")};
              destination = m_contextPath + MessageFormat.format (
                  "/servlet/adm/datasource/updateconnection?mode=UPDATE&type={0}&name={1}", 
                  tokens);
          }
          catch (UnsupportedEncodingException ue){}
          
          return destination;
      }
      else if ("JNDIName".equals (o))
      {
        return m_JNDIname;
      }
      else if ("URL".equals (o))
      {
        return m_URL;
      }
      else if ("path".equals (o))
      {
        return m_path;
      }
      else if ("deleteIcon".equals (o))
      {
        return m_contextPath + "/xdo/images/deleteicon_enabled.gif";      
      }
      else if ("deleteURL".equals (o))
      {
        String destination = null;
        try
        {
            // Builds a link back to this servlet with deleteConnection=Y, which sends doPost into
            // its warning branch. The name is passed as the "name" parameter that doPost reads
            // through DATASOURCE_NAME.
            destination = m_contextPath + 
                "/servlet/adm/datasource/connectionhome?"+
                "deleteConnection=Y&type=" + m_type + "&name="+
                URLEncoder.encode(m_name, "UTF-8");
        }
        catch (UnsupportedEncodingException ue){}
        
        return destination;
      }
      return null;
    }
  }   
}
