/*
 * Serves an admin page that shows runtime configuration properties in a tree grid and saves edits
 * to them. Each request first passes an access check, then lazily loads the property catalog from
 * /WEB-INF/runtime-properties.xml into static fields shared by all requests; rendering reads those
 * fields, so the load must come first. A request carrying ApplyButton=Y goes to handleSubmit,
 * which merges the posted grid rows into report-level properties (when a path parameter is
 * present) or server-level properties, writes them, stores a message in the session and redirects
 * back; any other request renders the page. The rendered grid puts each property's own value
 * beside the value it inherits: report over server, or server over defaults.
 */
package oracle.apps.xdo.servlet.ui.admin.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.config.runtime.ConfigCategory;
import oracle.apps.xdo.servlet.config.runtime.ConfigProperty;
import oracle.apps.xdo.servlet.config.runtime.PropertyOption;
import oracle.apps.xdo.servlet.config.runtime.RuntimePropertiesHandler;
import oracle.apps.xdo.servlet.config.runtime.XDOCfgHelper;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.ui.ColumnFormat;
import oracle.apps.xdo.servlet.ui.ColumnHeader;
import oracle.apps.xdo.servlet.ui.DictionaryBoundValue;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.UIUtils;
import oracle.apps.xdo.servlet.ui.admin.AdminException;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.cabo.servlet.ui.partial.PartialPageEventUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.SwitcherBean;
import oracle.cabo.ui.beans.form.ChoiceBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.form.OptionBean;
import oracle.cabo.ui.beans.form.SubmitButtonBean;
import oracle.cabo.ui.beans.form.TextInputBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.beans.table.ColumnBean;
import oracle.cabo.ui.beans.table.HGridBean;
import oracle.cabo.ui.data.ArrayDataSet;
import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.ServletRequestDataSet;
import oracle.cabo.ui.data.tree.SimpleTreeData;
import oracle.cabo.ui.partial.PartialPageContext;
import oracle.cabo.ui.partial.PartialPageUtils;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Runtime admin config page.
 *
 */
public class XDOConfigPage extends HttpServlet
{
  /**
   * Request parameter naming the report whose properties are edited; when it is absent, the page
   * reads and writes server-level properties instead.
   */
  static final String PATH = "path";
  /**
   * Used as both the form's name and ID; the apply button's setFormName refers to the same name so
   * that it submits this form.
   */
  static final String CONFIG_FORM = "ConfigForm";
  /**
   * Name of the submit button; handleSubmit runs only when this parameter arrives with the value
   * Y.
   */
  static final String APPLY_BUTTON = "ApplyButton";
  static final String CANCEL_BUTTON = "CancelButton";
  /**
   * ID of the grid; handleSubmit reads the submitted rows through a ServletRequestDataSet built
   * with this same name, so the two must stay equal.
   */
  static final String PROPERTY_GRID = "PropertyGrid";
  /**
   * Shared by every current-value input (plain text, secret and each choice), so a submitted row
   * carries its value under one name whatever its field type; initProperties writes the same
   * string literally for the custom choices.
   */
  static final String CURRENT_VALUE_FIELD = "CurrentValueField";
  /**
   * Hidden per-row field holding the property name, which handleSubmit uses as the key of each
   * submitted value.
   */
  static final String PROPERTY_NAME_FIELD = "PropertyNameField";

  /**
   * Null means the catalog is not loaded yet; doPost checks it on each request and initProperties
   * assigns it only after a complete parse.
   */
  static volatile ConfigCategory[] xdocfgProperties = null;

  /**
   * Editable drop-down for each property of type choice, keyed by property name; createGrid
   * registers each one as a switcher child under that name, which matches the field_type
   * createNode assigns to choice rows.
   */
  static Hashtable currentCustomChoiceBeans = null;
  /**
   * Read-only counterparts of the current-value drop-downs, keyed the same way and used for the
   * inherited-value column.
   */
  static Hashtable inheritCustomChoiceBeans = null;


  public void doGet(HttpServletRequest request,
                    HttpServletResponse response)
    throws ServletException,
           IOException
  {
    // GET is handled the same way as POST, so either method can render or save.
    doPost(request, response);
  }

  public void doPost(HttpServletRequest request,
                     HttpServletResponse response)
    throws ServletException,
           IOException
  {
    // Requests that fail the admin access check are sent to the deny page and nothing else runs.
    if( !AdminUtils.checkAccess( request ) )
    {
      response.sendRedirect( request.getContextPath() + "/deny.jsp" );
      return;
    }

    // Any parse or I/O failure during loading is logged and rethrown as a ServletException; the
    // catalog then stays null, so the next request tries to load it again.
    if( null == xdocfgProperties )
    {
      try
      {
        // Load the runtime configuration XML file into memory.
        initProperties();
      }
      catch( Exception e )
      {
        Logger.log( e, 4 );
        throw new ServletException( e );
      }
    }

    try
    {
      // Only the exact value Y selects saving; the Cancel/Revert button is a plain link and does
      // not submit this parameter.
      if ( "Y".equals( request.getParameter( APPLY_BUTTON ) ) )
      {
          handleSubmit( request, response );
      }
      else
      {
          render( request, response );
      }
    }
    catch (ResourceNotFoundException re)
    {
      throw new ServletException(re);
    }
  }

  /**
   * Saves the posted grid and always ends in a redirect back to the page, so a browser refresh
   * does not repost; the outcome is left as text in the session attribute _xdo_admin_message.
   */
  private void handleSubmit( HttpServletRequest request,
                             HttpServletResponse response )
                      throws UnsupportedEncodingException,
                             IOException
  {
    final HttpSession session = request.getSession();

    ServletRenderingContext context = new ServletRenderingContext( request, response, getServletConfig() );

    String path = request.getParameter( PATH );

    try
    {
      // Go through the grid on the incoming request and
      // collect the entries from the table based on the Property Name.

      Properties submitValues = new Properties();


      // Get all of the "changed" values before we save them.
      // If the property is password and has a value of **** then
      // we shouldn't do anything with it and don't add to the
      // property hashtable.

      Vector secretProperties = XDOCfgHelper.getSecuredPropertyNames();
      // Each item of this data set is one submitted grid row, carrying the hidden property name
      // and the current-value field.
      ServletRequestDataSet dataset = new ServletRequestDataSet(request, PROPERTY_GRID);

      for (int i=0;i< dataset.getLength();i++)
      {
          DataObject row  =  dataset.getItem(i);

          String propertyName = (String)row.selectValue(context,PROPERTY_NAME_FIELD);

          // Rows without a property name are skipped, such as the root and category nodes, which
          // createNode gives an empty property name.
          if ( (propertyName != null) &&
               (propertyName.length() >0))
          {
                String propertyValue  = (String)row.selectValue(context,CURRENT_VALUE_FIELD);

                // An empty or missing value is stored as an empty string rather than dropped, so
                // it replaces the stored entry after putAll; for example a cleared field for
                // property X stores X as "".
                if ((propertyValue != null) && (propertyValue.length() >0))
                {
                  // A value is kept unless it is exactly six asterisks and the name is a secured
                  // property: a secured property posted as ****** is left out so putAll keeps its
                  // stored value, while a non-secured property posted as ****** is saved
                  // literally.
                  if (! ("******".equals(propertyValue)) ||  (secretProperties.indexOf(propertyName) < 0))
                  {
                      submitValues.put(propertyName , propertyValue );
                  }
                }
                else
                {
                    submitValues.put(propertyName, "");
                }
          }
      }

      Properties values = null;

      // Existing properties are loaded first so that entries not present in the grid survive the
      // write; with a path they are that report's properties, otherwise the server's.
      if ( path != null )
      {
        values = XDOCfgHelper.getReportProperties( path );
      }
      else
      {
        values = XDOCfgHelper.getServerProperties();
      }

      // Submitted values override loaded ones key by key; keys that were not submitted keep their
      // loaded values.
      values.putAll( submitValues );

      // The same path is passed on, so a null path writes server-level properties.
      boolean success = XDOCfgHelper.writeProperties( path, values );

      if ( success )
      {
          // The message type is set to confirmation only on success; the failure branch and the
          // exception branch leave it unchanged.
          session.setAttribute( "_xdo_admin_message", NLSUtils.getString( request, "XDO_CONFIG_SAVE_CONFIRM", "Configuration saved successfully." ) );
          session.setAttribute( "_xdo_admin_message_type", "confirmation" );
      }
      else
      {
          session.setAttribute( "_xdo_admin_message", NLSUtils.getString( request, "XDO_CONFIG_SAVE_FAILED", "An error occurred when saving the configuration." ) );
      }
    }
    catch ( Exception e )
    {
        // An AdminException supplies a message localized for the request; other exceptions store
        // their raw message, which may be null.
        if (e instanceof AdminException)
        {

            session.setAttribute( "_xdo_admin_message", ((AdminException)e).getMessage(request));
        }
        else
        {
            session.setAttribute( "_xdo_admin_message", e.getMessage());
        }
    }

    if ( path != null )
    {
      // The path is URL-encoded as UTF-8 so characters such as spaces or ampersands survive as a
      // single query value and the redirect reopens the same report.
      response.sendRedirect( new StringBuilder().append(request.getContextPath())
                                    .append("/servlet/adm/config/xdocfg")
                                    .append("?")
                                    .append(PATH)
                                    .append("=")
                                    .append(UIUtils.encode(path, "UTF-8")).toString());
    }
    else
    {
      response.sendRedirect( request.getContextPath() + "/servlet/adm/config/xdocfg" );
    }
  }

  /**
   * Writes a complete UTF-8 page: the response is prepared first, then the shared style sheet and
   * the body are written into it, and finishResponse closes it, so this order must be kept.
   */
  protected void render( HttpServletRequest req,
                         HttpServletResponse res )
    throws IOException,
           ResourceNotFoundException
  {
    ServletRenderingContext context =
      new ServletRenderingContext( req,
                                   res,
                                   getServletConfig() );

    // The locale from NLSUtils drives localized rendering of the beans for this request.
    context.setLocaleContext( new LocaleContext( NLSUtils.getCurrentLocale( req ) ) );

    String encoding = "UTF-8";

    context.prepareResponse( encoding, true );

    // Write the style sheet:
    StyleSheetBean.sharedInstance().render( context );

    // Render the body:
    renderBody( req, context );

    // Finish things up:
    context.finishResponse();
  }

  /**
   * Assembles a button row above a row holding a left spacer and the property grid, wraps both in
   * a POST form, and hands the form to RuntimeAdminUtil.renderBody together with a one-entry
   * breadcrumb trail.
   */
  protected void renderBody( HttpServletRequest   req,
                             ServletRenderingContext ctx )
    throws ResourceNotFoundException,
           IOException
  {

    NLSUtils.getString( req, "REVERT_BUTTON", "Revert" );
    String path = req.getParameter( PATH );

    SubmitButtonBean apply = new SubmitButtonBean();
    apply.setFormName( CONFIG_FORM );
    apply.setName( APPLY_BUTTON );
    apply.setValue( "Y" );
    apply.setText( NLSUtils.getString( req, "APPLY_BUTTON", "Apply" ) );
    apply.setShortDesc( NLSUtils.getString( req, "APPLY_BUTTON", "Apply" ) );

    CellFormatBean buttonsCell = new CellFormatBean();
    buttonsCell.setVAlign("top");
    buttonsCell.setHAlign("end");

    ButtonBean cancel = new ButtonBean();

    // At server level the secondary button returns to the admin home; at report level it reloads
    // the current URL with its query string, discarding unsaved edits, and is labelled Revert.
    if ( null == path )
    {
      cancel.setDestination( req.getContextPath() + "/servlet/admin" );
      cancel.setText( NLSUtils.getString( req, "CANCEL_BUTTON", "Cancel" ) );
      cancel.setShortDesc( NLSUtils.getString( req, "CANCEL_BUTTON", "Cancel" ) );
    }
    else
    {
      cancel.setDestination( req.getRequestURI() + "?" + req.getQueryString() );
      cancel.setText( NLSUtils.getString( req, "REVERT_BUTTON", "Revert" ) );
      cancel.setShortDesc( NLSUtils.getString( req, "REVERT_BUTTON", "Revert" ) );
    }

    SpacerBean buttonSpace = new SpacerBean();
    buttonSpace.setWidth(5);

    // Button row to be placed at top
    buttonsCell.addIndexedChild(cancel);
    buttonsCell.addIndexedChild(buttonSpace);
    buttonsCell.addIndexedChild(apply);

    RowLayoutBean buttonRowLayout = new RowLayoutBean();
    buttonRowLayout.setWidth("100%");

    buttonRowLayout.addIndexedChild(buttonsCell);

    // Main Row
    SpacerBean leftSpace = new SpacerBean();
    leftSpace.setWidth(10);

    CellFormatBean spacerCell = new CellFormatBean();
    spacerCell.setVAlign("top");
    spacerCell.setHAlign( "left" );

    spacerCell.addIndexedChild(leftSpace);

    RowLayoutBean mainRowLayout = new RowLayoutBean();
    mainRowLayout.addIndexedChild(spacerCell);
    mainRowLayout.addIndexedChild(createGrid(req));

    // Main layout
    StackLayoutBean mainLayout = new StackLayoutBean();
    mainLayout.addIndexedChild(buttonRowLayout);
    mainLayout.addIndexedChild(mainRowLayout);

    FormBean form = new FormBean();
    form.setName( CONFIG_FORM );
    form.setID( CONFIG_FORM );
    form.setMethod( "POST" );
    form.addIndexedChild(mainLayout);

    // Carries the report path back in the POST as a hidden field; without it handleSubmit would
    // save the edits at server level.
    if ( path != null )
    {
      form.addIndexedChild( new FormValueBean( PATH, path ) );
    }

    // A partial page context is set on the rendering context only when the request is a partial
    // page event.
    PartialPageContext partialPageContext =
      PartialPageEventUtils.createPartialPageContext(req);

    if (partialPageContext != null)
    {
      PartialPageUtils.setPartialPageContext( ctx, partialPageContext );
    }

    String pageTitle = NLSUtils.getString(req,"RUNTIME_CONFIGURATION","Runtime Configuration");

    // Each breadcrumb entry is a String array; this page adds a single entry holding its own
    // title.
    Vector breadcrumbs = new Vector();
    String currentPageBC[] = new String[]
      { pageTitle };

    breadcrumbs.addElement(currentPageBC);

    RuntimeAdminUtil.renderBody(req, ctx,form, 0, breadcrumbs, req.getParameter( PATH ));

  }


  /**
   * For each property in the loaded catalog, asks the property to extract its value from source
   * and puts any non-null result into target under the property name; it relies on
   * xdocfgProperties already being loaded.
   */
  private void setPropertyValues( Map target, Map source )
  {
    for (int i = 0; i < xdocfgProperties.length; i++)
    {
      ConfigCategory cat = xdocfgProperties[i];
      Enumeration e = cat.getProperties();
      while (e.hasMoreElements())
      {
        ConfigProperty prop = (ConfigProperty) e.nextElement();
        String propValue = prop.getValue(source);
        if (propValue != null)
          target.put(prop.getPropertyName(),
                     propValue );
      }
    }
  }

  /**
   * Parses the XML with a SAX handler that collects ConfigCategory objects into the vector, then
   * builds two drop-downs for each choice-typed property; results are built in locals and copied
   * to the static fields only after the parse succeeds, so a failed parse leaves those fields
   * unchanged.
   */
  private void initProperties() throws Exception
  {
    InputStream in = null;
    try
    {
      // If the resource does not exist, getResource returns null and the openStream call that
      // follows throws, which doPost turns into a ServletException.
      URL propertiesURL =
        getServletConfig().
          getServletContext().
            getResource("/WEB-INF/runtime-properties.xml");
      in = propertiesURL.openStream();
      Vector categories = new Vector();
      // The handler fills the categories vector while parsing and also receives parse errors,
      // since it is set as both content handler and error handler.
      RuntimePropertiesHandler handler = new RuntimePropertiesHandler(categories);

      XMLReader parser = new SAXParser();
      parser.setContentHandler(handler);
      parser.setErrorHandler(handler);
      // Namespace processing is switched on and prefixed attribute names are reported too.
      parser.setFeature("http://xml.org/sax/features/namespaces",
                        true);
      parser.setFeature("http://xml.org/sax/features/namespace-prefixes",
                        true);

      parser.parse(new InputSource(in));

      ConfigCategory[] loaded = (ConfigCategory[]) categories.toArray(new ConfigCategory[0]);
      Hashtable currentBeans = new Hashtable();
      Hashtable inheritBeans = new Hashtable();

      for (int i = 0; i < loaded.length; i++)
      {
        ConfigCategory category = loaded[i];

        Enumeration e = category.getProperties();

        while (e.hasMoreElements())
        {
          ConfigProperty prop = (ConfigProperty) e.nextElement();
          // Only properties of type choice get custom drop-downs; their option labels are
          // localized through DictionaryBoundValue using the option's key, with the option's text
          // as fallback.
          if ( "choice".equals(prop.getType()))
          {
            String propertyName = prop.getPropertyName();

            ChoiceBean currentValueChoice = new ChoiceBean();
            currentValueChoice.setName("CurrentValueField");

            currentValueChoice.setSelectedValueBinding("current_value");
            // Each list starts with an empty option, meaning no own value; submitting it leads
            // handleSubmit to store an empty string.
            currentValueChoice.addOption("");

            ChoiceBean inheritValueChoice = new ChoiceBean();

            // The inherited-value list is read-only and, unlike the current-value list, is given
            // no field name.
            inheritValueChoice.setReadOnly(true);
            inheritValueChoice.setSelectedValueBinding("inherit_value");
            inheritValueChoice.addOption("");

            Enumeration f = prop.getOptions();
            while(f.hasMoreElements())
            {
                PropertyOption propOption = (PropertyOption)f.nextElement();
                OptionBean optionbean = new OptionBean();
                optionbean.setTextBinding( new DictionaryBoundValue(propOption.getKey(),propOption.getText()));
                optionbean.setValue(propOption.getValue());
                currentValueChoice.addIndexedChild(optionbean);
                inheritValueChoice.addIndexedChild(optionbean);
            }

            currentBeans.put(propertyName,currentValueChoice);
            inheritBeans.put(propertyName,inheritValueChoice);
          }
        }
      }

      // The category array is published last, so a request that sees it also sees both tables.
      currentCustomChoiceBeans = currentBeans;
      inheritCustomChoiceBeans = inheritBeans;
      xdocfgProperties = loaded;
    }
    finally
    {
      // Closing runs whether or not parsing succeeded; a close failure is only logged at level 3
      // so it cannot hide the original outcome.
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (Exception ignored)
        {
          Logger.log( ignored, 3 );
        }
      }
    }
  }

  /**
   * Builds the hierarchical property grid: a name column stamped from display_name, plus two value
   * columns whose inputs are chosen per row by field_type, with data loaded for the current level.
   */
  private HGridBean createGrid( HttpServletRequest req)
  {
    String path = req.getParameter("path");
    HGridBean grid = new HGridBean();

    grid.setID( PROPERTY_GRID );

    Vector headers = new Vector();
    Vector formats = new Vector();

    // Column labels follow the editing level: report value over server value, or server value over
    // default value.
    if (path != null)
    {
      headers.addElement(new ColumnHeader(NLSUtils.getString(req,"REPORT_LEVEL_CONFIG_VALUE","Report Value")));
      headers.addElement(new ColumnHeader(NLSUtils.getString(req,"SERVER_LEVEL_CONFIG_VALUE","Server Value")));
    }
    else
    {
      headers.addElement(new ColumnHeader(NLSUtils.getString(req,"SERVER_LEVEL_CONFIG_VALUE", "Server Value")));
      headers.addElement(new ColumnHeader(NLSUtils.getString(req,"CONFIG_PROPERTY_DEFAULT","Default Value")));
    }

    // Both value columns use the text format at width 250.
    formats.addElement(new ColumnFormat("textFormat","250"));
    formats.addElement(new ColumnFormat("textFormat","250"));

    grid.setColumnHeaderData(new ArrayDataSet((ColumnHeader[]) headers.toArray(new ColumnHeader[0])));
    grid.setColumnFormats(new ArrayDataSet((ColumnFormat[]) formats.toArray(new ColumnFormat[0])));

    // The table format answers only tableBanding, asking for row banding; every other key returns
    // null.
    grid.setTableFormat( new DataObject()
                           {
                             public Object selectValue( RenderingContext ctx, Object name )
                             {
                               if ( "tableBanding".equals( name ) )
                               {
                                 return "rowBanding";
                               }

                               return null;
                             }
                           } );

    StyledTextBean gridheader = new StyledTextBean();
    gridheader.setTextBinding("col_header");

    grid.setColumnHeaderStamp(gridheader);

    //Current Value Switcher
    SwitcherBean currentValueSwitcher = new SwitcherBean();
    // The row's field_type picks the named child to render: text, secret, truefalse, or for choice
    // properties the property's own name; root and category rows carry an empty field_type.
    currentValueSwitcher.setChildNameBinding("field_type");

    TextInputBean currentValueTextBean = new TextInputBean();
    currentValueTextBean.setName( CURRENT_VALUE_FIELD );
    currentValueTextBean.setTextBinding("current_value");

    currentValueTextBean.setColumns(30);
    currentValueSwitcher.setNamedChild("text",currentValueTextBean);

    TextInputBean currentValueTextSecretBean = new TextInputBean();
    currentValueTextSecretBean.setName( CURRENT_VALUE_FIELD );
    currentValueTextSecretBean.setTextBinding("current_value");
    currentValueTextSecretBean.setColumns(30);
    // The secret variant masks what the user types, while still posting under the same field name
    // as the plain text input.
    currentValueTextSecretBean.setSecret(true);

    currentValueSwitcher.setNamedChild("secret",currentValueTextSecretBean);

    ChoiceBean currentValueChoice = new ChoiceBean();
    currentValueChoice.setName( CURRENT_VALUE_FIELD );

    currentValueChoice.setSelectedValueBinding("current_value");

    // The empty option means no own value; the same three option beans are added to the
    // inherited-value drop-down below.
    OptionBean inheritOption = new OptionBean("");
    OptionBean trueOption = new OptionBean(NLSUtils.getString(req,"TRUE","True"),"true");
    OptionBean falseOption = new OptionBean(NLSUtils.getString(req,"FALSE","False"),"false");

    currentValueChoice.addIndexedChild(inheritOption);
    currentValueChoice.addIndexedChild(trueOption);
    currentValueChoice.addIndexedChild(falseOption);

    currentValueSwitcher.setNamedChild("truefalse",currentValueChoice);

    // Registers each custom drop-down under its property name, matching the field_type that
    // createNode gives choice rows.
    for (Enumeration e = currentCustomChoiceBeans.keys();e.hasMoreElements();)
    {
        String choiceType = (String)e.nextElement();
        ChoiceBean customChoice = (ChoiceBean)currentCustomChoiceBeans.get(choiceType);
        currentValueSwitcher.setNamedChild(choiceType,customChoice);
    }

    grid.addIndexedChild(currentValueSwitcher);

    // Inherit Value Switcher
    SwitcherBean inheritValueSwitcher = new SwitcherBean();
    // Mirrors the current-value switcher, but every child is read-only and bound to inherit_value.
    inheritValueSwitcher.setChildNameBinding("field_type");

    TextInputBean inheritValueTextBean = new TextInputBean();
    inheritValueTextBean.setTextBinding("inherit_value");

    inheritValueTextBean.setColumns(30);
    inheritValueTextBean.setReadOnly(true);

    inheritValueSwitcher.setNamedChild("text",inheritValueTextBean);

    TextInputBean inheritValueTextSecretBean = new TextInputBean();
    inheritValueTextSecretBean.setTextBinding("inherit_value");
    inheritValueTextSecretBean.setReadOnly(true);
    inheritValueTextSecretBean.setSecret(true);

    inheritValueSwitcher.setNamedChild("secret",inheritValueTextSecretBean);

    ChoiceBean inheritValueChoice = new ChoiceBean();
    inheritValueChoice.setSelectedValueBinding("inherit_value");

    inheritValueChoice.addIndexedChild(inheritOption);
    inheritValueChoice.addIndexedChild(trueOption);
    inheritValueChoice.addIndexedChild(falseOption);

    inheritValueChoice.setReadOnly(true);

    inheritValueSwitcher.setNamedChild("truefalse",inheritValueChoice);

    for (Enumeration e = inheritCustomChoiceBeans.keys();e.hasMoreElements();)
    {
        String choiceType = (String)e.nextElement();
        ChoiceBean customChoice = (ChoiceBean)inheritCustomChoiceBeans.get(choiceType);
        inheritValueSwitcher.setNamedChild(choiceType,customChoice);
    }

    grid.addIndexedChild(inheritValueSwitcher);

    // Hidden per-row property name, bound to property_name; handleSubmit reads it back to key each
    // submitted value.
    FormValueBean propertyName = new FormValueBean( PROPERTY_NAME_FIELD );
    propertyName.setValueBinding("property_name");

    grid.addIndexedChild(propertyName);

    ColumnBean nameColumn = new ColumnBean();
    nameColumn.setColumnFormat(new ColumnFormat("textFormat","300"));

    StyledTextBean iconLabel = new StyledTextBean();
    iconLabel.setTextBinding("display_name");

    nameColumn.addIndexedChild(iconLabel);

    // Set the column stamp
    grid.setNodeStamp(nameColumn);

    // At report level current holds the report's own values and inherit holds the server's; at
    // server level current holds the server values and inherit comes from getDefLocProperties.
    Properties current = null;
    Properties inherit = null;
    Properties serverValues = XDOCfgHelper.getServerProperties();

    if (path != null)
    {
        inherit = serverValues;
        current = XDOCfgHelper.getReportProperties(path);
    }
    else
    {
        current = serverValues;
        inherit = XDOCfgHelper.getDefLocProperties();
    }

    grid.setTreeData(getTreeData(req,current,inherit));

    return grid;
  }


  /**
   * Builds an expanded root node titled Properties, with one child node for each catalog category
   * in catalog order.
   */
  private DataObject getTreeData(HttpServletRequest req, Properties currentValues, Properties inheritValues)
  {
    SimpleTreeData data = createNode("",NLSUtils.getString(req,"RUNTIME_PROPERTIES_PAGE_TITLE","Properties"),"","","");
    for (int i = 0; i < xdocfgProperties.length;i++)
    {
        DataObject childNode = getCategoryData(req, xdocfgProperties[i],currentValues,inheritValues);

        if (childNode != null)
        {
            data.addChild(childNode);
        }
    }

    data.setExpandable("expanded");

    return data;
  }

  /**
   * Builds an expanded category node with one child per property; the category label is localized
   * by its key, with the XML text as fallback.
   */
  private DataObject getCategoryData(HttpServletRequest req, ConfigCategory category,
                                     Properties currentValues,Properties inheritValues)
  {
    String noExtractKey = category.getKey();
    String noExtractText = category.getText();
    String categoryDisplay = NLSUtils.getString(req,noExtractKey,noExtractText);

    SimpleTreeData data = createNode("",categoryDisplay,"","","");

    Enumeration e = category.getProperties();

    while (e.hasMoreElements())
    {
        ConfigProperty prop = (ConfigProperty) e.nextElement();

        String propName = prop.getPropertyName();
        // The localization key is the property name upper-cased with hyphens turned into
        // underscores, for example xslt-runtime-optimization becomes XSLT_RUNTIME_OPTIMIZATION,
        // with the property's display text as fallback.
        String propKey = propName.toUpperCase().replace('-','_');
        String propText = prop.getDisplayText();

        String currentValue = currentValues.getProperty(propName);
        String inheritValue = inheritValues.getProperty(propName);

        // When the inherited level has no entry, the catalog default is shown instead; a missing
        // current value stays null here and becomes an empty string in createNode.
        if (null == inheritValue)
        {
          inheritValue = prop.getDefaultValue();
        }
        noExtractKey = propKey;
        noExtractText = propText;
        SimpleTreeData propdata = createNode(propName,NLSUtils.getString(req,noExtractKey,noExtractText),currentValue,inheritValue,prop.getType());
        data.addChild(propdata);
     }

     data.setExpandable("expanded");
     return data;
  }


  /**
   * Null values become empty strings so bound inputs never show null; a choice property gets its
   * own name as field_type so the switchers pick its custom drop-down, while any other type is
   * used directly, so a type named text selects the text input.
   */
  private SimpleTreeData createNode(String propertyName,String displayName, String currentValue,String inheritValue, String fieldType)
  {
    SimpleTreeData data = new SimpleTreeData();
    data.put("display_name", displayName);
    data.put("current_value",(null == currentValue ? "" : currentValue));
    data.put("inherit_value", (null == inheritValue ? "" : inheritValue));
    data.put("property_name", propertyName);
    if ("choice".equals(fieldType))
    {
      data.put("field_type",propertyName);
    }
    else
    {
      data.put("field_type", fieldType);
    }
    return data;
  }
}
