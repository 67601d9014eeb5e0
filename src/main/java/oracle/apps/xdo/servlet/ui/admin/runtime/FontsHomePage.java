package oracle.apps.xdo.servlet.ui.admin.runtime;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.config.runtime.FontMapping;
import oracle.apps.xdo.servlet.config.runtime.XDOCfgHelper;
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
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.beans.table.TableBean;
import oracle.cabo.ui.data.ArrayDataSet;
import oracle.cabo.ui.data.DataBoundValue;
import oracle.cabo.ui.data.DataObject;

/**
 * Servlet for rendering the Font Mappings home page.
 */
public class FontsHomePage extends HttpServlet
{
  private static final String PATH = "path";
  private static final String TYPE = "type";
  private static final String BASEFONT = "baseFont";
  private static final String STYLE = "style";
  private static final String WEIGHT = "weight";
  private static final String DELETE_MAPPING_PATH_ATTRIBUTE =
        "_xdo_config_delete_mapping_path";
  private static final String DELETE_MAPPING_TYPE_ATTRIBUTE =
        "_xdo_config_delete_mapping_type";
  private static final String DELETE_MAPPING_BASEFONT_ATTRIBUTE =
        "_xdo_config_delete_mapping_basefont";
  private static final String DELETE_MAPPING_STYLE_ATTRIBUTE =
        "_xdo_config_delete_mapping_style";
  private static final String DELETE_MAPPING_WEIGHT_ATTRIBUTE =
        "_xdo_config_delete_mapping_weight";

  private static final String FONT_HOME_FORM = "FontHomeForm";
  private static final String FO_PDF_TABLE = "FOPDFTable";
  private static final String PDF_FORM_TABLE = "PDFFormTable";

  public void doGet(
        HttpServletRequest request,
        HttpServletResponse response) throws ServletException, IOException
  {
    doPost(request, response);
  }

  public void doPost(
        HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException, IOException
  {
    String path = request.getParameter(PATH);
    // first make sure that a path is specified. If not, we're looking at
    // cross-reference data, which only users passing the admin access
    // check may see. Otherwise just redirect to the "access denied"
    // page.
    if ((null == path || 0 == path.length()) &&
      !AdminUtils.checkAccess(request))
    {
      // access denied
      response.sendRedirect(request.getContextPath() + "/deny.jsp");
      return;
    }

    // get the session
    HttpSession session = request.getSession();

    // figure out what body to render
    BaseWebBean body = null;

    if ("Y".equals(request.getParameter("deleteFontMapping")))
    {
      String type = request.getParameter(TYPE);
      String deleteName = request.getParameter(BASEFONT);
      String deleteStyle = request.getParameter(STYLE);
      String deleteWeight = request.getParameter(WEIGHT);

      String identifier = null;

      if ("FOPDF".equals(type))  // FO-to-PDF font mapping
      {
        // Get Locale
        Locale locale = NLSUtils.getCurrentLocale(request);

        String displayStyle = null;
        if ("italic".equals(deleteStyle))
        {
          displayStyle = NLSUtils.getString(locale,
                                                   "FONT_STYLE_ITALIC",
                                                   "Italic");
        }
        else
        {
          displayStyle = NLSUtils.getString(locale,
                                                   "FONT_STYLE_NORMAL",
                                                   "Normal");
        }

        String displayWeight = null;
        if ("bold".equals(deleteWeight))
        {
          displayWeight = NLSUtils.getString(locale,
                                                    "FONT_WEIGHT_BOLD",
                                                    "Bold");
        }
        else
        {
          displayWeight = NLSUtils.getString(locale,
                                                    "FONT_WEIGHT_NORMAL",
                                                    "Normal");
        }

        identifier = deleteName + ", " + displayStyle + ", " + displayWeight;
      }
      else  // PDF-form-to-Truetype font mapping
      {
        identifier = deleteName;
      }

      // set attributes for retrieval on confirmation
      session.setAttribute(DELETE_MAPPING_PATH_ATTRIBUTE, path);
      session.setAttribute(DELETE_MAPPING_TYPE_ATTRIBUTE, type);
      session.setAttribute(DELETE_MAPPING_BASEFONT_ATTRIBUTE, deleteName);
      session.setAttribute(DELETE_MAPPING_STYLE_ATTRIBUTE, deleteStyle);
      session.setAttribute(DELETE_MAPPING_WEIGHT_ATTRIBUTE, deleteWeight);

      String returnPath = "/servlet/adm/config/fonthome";
      if (path != null && path.length() > 0)
      {
        returnPath += ("?" + RuntimeAdminUtil.encodePathParam(path));
      }

      // display confirmation warning
      body = AdminUtils.getDeleteWarning(request,
                                         returnPath,
                                         identifier);
    }
    else if (request.getParameter("DeleteConfirmYes") != null)
    {
      // retrieve attributes for use in deleting mapping
      path = (String)session.getAttribute(DELETE_MAPPING_PATH_ATTRIBUTE);

      String deleteType = (String)session.getAttribute(DELETE_MAPPING_TYPE_ATTRIBUTE);
      String deleteName = (String)session.getAttribute(DELETE_MAPPING_BASEFONT_ATTRIBUTE);
      String deleteStyle = (String)session.getAttribute(DELETE_MAPPING_STYLE_ATTRIBUTE);
      String deleteWeight = (String)session.getAttribute(DELETE_MAPPING_WEIGHT_ATTRIBUTE);

      XDOCfgHelper.deleteFontMapping(path, deleteType, deleteName, deleteStyle, deleteWeight);

      session.removeAttribute(DELETE_MAPPING_PATH_ATTRIBUTE);
      session.removeAttribute(DELETE_MAPPING_TYPE_ATTRIBUTE);
      session.removeAttribute(DELETE_MAPPING_BASEFONT_ATTRIBUTE);
      session.removeAttribute(DELETE_MAPPING_STYLE_ATTRIBUTE);
      session.removeAttribute(DELETE_MAPPING_WEIGHT_ATTRIBUTE);
    }

    // if we didn't already set the body
    if (body == null)
    {
      body = renderBody(request, path);
    }

    // render the page
    render(request, response, body, path);
  }

  protected void render(
        HttpServletRequest req,
        HttpServletResponse res,
        BaseWebBean body,
        String path) throws IOException
  {
    ServletRenderingContext context = new ServletRenderingContext(req,
                                                                  res,
                                                                  getServletConfig());
    context.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));
    context.prepareResponse("UTF-8",  // response charset
                            true);    // transform IndexedChildren

    StyleSheetBean.sharedInstance().render(context);

    // set the title to "Font Mappings"
    String pageTitle = NLSUtils.getString( req,
                                           "FONT_MAPPINGS_HOME_TITLE",
                                           "Font Mappings");

    // Breadcrumbs will consist of just "Font Mappings"
    Vector breadcrumbs = new Vector();
    String[] currentPageBC = {pageTitle};
    breadcrumbs.addElement(currentPageBC);

    // Select config link for LHN bar
    if ("Y".equals(req.getParameter("deleteFontMapping")))
    {
      RuntimeAdminUtil.renderBody(req, context, body, -1, breadcrumbs, path);
    }
    else
    {
      RuntimeAdminUtil.renderBody(req, context, body, 1, breadcrumbs, path);
    }

    context.finishResponse();
  }

  /**
   * Renders the body
   * @param req client request
   */
  protected BaseWebBean renderBody(
        HttpServletRequest req,
        String path) throws IOException
  {
    // create some generic spacing beans that all the tables can
    // use
    SpacerBean leftSpace = new SpacerBean();
    leftSpace.setWidth(10);

    CellFormatBean spacerCell = new CellFormatBean();
    spacerCell.setVAlign("top");
    spacerCell.setHAlign("left");
    spacerCell.addIndexedChild(leftSpace);

    // FO TABLE
    // create the header
    StyledTextBean foHeader = new StyledTextBean();
    foHeader.setText(NLSUtils.getString(req,
                                       "FO_PDF_HEADER",
                                       "RTF Templates"));
    foHeader.setStyleClass("OraHeaderSub");

    // Create the table stack
    StackLayoutBean foStack = new StackLayoutBean();
    foStack.addIndexedChild(foHeader);
    foStack.addIndexedChild(getFontTable(req,
                                         "FOPDF",
                                         path));

    // create the cell to hold the table
    CellFormatBean foTableCell = new CellFormatBean();
    foTableCell.addIndexedChild(foStack);

    // PDF-FORM TABLE
    // create the header
    StyledTextBean pdfHeader = new StyledTextBean();
    pdfHeader.setText(NLSUtils.getString(req,
                                         "PDF_FORM_FONT_HEADER",
                                         "PDF Templates"));
    pdfHeader.setStyleClass("OraHeaderSub");

    // Create the table stack
    StackLayoutBean pdfStack = new StackLayoutBean();
    pdfStack.addIndexedChild(pdfHeader);
    pdfStack.addIndexedChild(getFontTable(req,
                                          "PDFFORM",
                                          path));

    // create the cell to hold the table
    CellFormatBean pdfTableCell = new CellFormatBean();
    pdfTableCell.addIndexedChild(pdfStack);

    // create the row beans for aligning the headers and tables
    // with the left space
    RowLayoutBean forowLayout = new RowLayoutBean();
    forowLayout.addIndexedChild(spacerCell);
    forowLayout.addIndexedChild(foTableCell);

    RowLayoutBean pdfrowLayout = new RowLayoutBean();
    pdfrowLayout.addIndexedChild(spacerCell);
    pdfrowLayout.addIndexedChild(pdfTableCell);

    // create spacer between tables
    SpacerBean vertSpace = new SpacerBean();
    vertSpace.setHeight(50);

    // create stack to hold everything
    StackLayoutBean mainLayout = new StackLayoutBean();
    mainLayout.addIndexedChild(forowLayout);
    mainLayout.addIndexedChild(vertSpace);
    mainLayout.addIndexedChild(pdfrowLayout);

    // put it in a form
    FormBean form = new FormBean();
    form.setName(FONT_HOME_FORM);
    form.setID(FONT_HOME_FORM);
    form.setMethod("POST");
    form.addIndexedChild(mainLayout);

    // all done
    return form;
  }

  /**
   * Fills a table with the appropriate <code>FontMappings</code>
   * for the specified path.
   *
   * @param req client request
   * @param path the path for which to fill the table
   * @return the table
   */
  private TableBean getFontTable(
        final HttpServletRequest req,
        String fontType,
        String path)
  {
    TableBean table = new TableBean();
    table.setWidth("90%");

    // The table ID depends on the font type.
    table.setID("FOPDF".equals(fontType)
                ? FO_PDF_TABLE
                : PDF_FORM_TABLE);

    // individual row format to allow for row banding
    table.setTableFormat(new DataObject()
    {
      public Object selectValue(
            RenderingContext context,
            Object key)
      {
        if ("tableBanding".equals(key))
        {
          return "rowBanding";
        }
        return null;
      }
    });

    // Pass the "path" parameter on to the mapping pages, so set up
    // the suffix for their URLs here.
    String pathSuffix = "";
    if (path != null && path.length() > 0)
    {
      // add in the path param if it's present
      pathSuffix = ("&" +
                    RuntimeAdminUtil.encodePathParam(path));
    }

    Vector headers = new Vector();
    Vector formats = new Vector();

    // table headers
    // The font family column is used for both font types
    headers.addElement(new ColumnHeader(NLSUtils.getString(req,
                                                           "FONT_FAMILY",
                                                           "Font Family")));
    formats.addElement(new ColumnFormat("textFormat", "200"));

    // If this is a FO-to-PDF font mapping, we'll add additional
    // columns for Style and Weight.
    if ("FOPDF".equals(fontType))
    {
      // style
      headers.addElement(new ColumnHeader(NLSUtils.getString(req,
                                                             "FONT_STYLE",
                                                             "Style")));
      formats.addElement(new ColumnFormat("textFormat", "200"));

      // weight
      headers.addElement(new ColumnHeader(NLSUtils.getString(req,
                                                             "FONT_WEIGHT",
                                                             "Weight")));
      formats.addElement(new ColumnFormat("textFormat", "200"));
    }

    // target font type
    headers.addElement(new ColumnHeader(NLSUtils.getString(req,
                                                           "TARGET_FONT_TYPE",
                                                           "Target Font Type")));
    formats.addElement(new ColumnFormat("textFormat", "200"));

    // target font
    headers.addElement(new ColumnHeader(NLSUtils.getString(req,
                                                           "TARGET_FONT",
                                                           "Target Font")));
    formats.addElement(new ColumnFormat("textFormat", "200"));

    // delete action
    headers.addElement(new ColumnHeader(NLSUtils.getString(req,
                                                           "DELETE",
                                                           "Delete")));
    formats.addElement(new ColumnFormat("iconButtonFormat", "150"));

    // set header/format sets
    table.setColumnHeaderData(new ArrayDataSet((ColumnHeader[])headers.toArray(new ColumnHeader[0])));
    table.setColumnFormats   (new ArrayDataSet((ColumnFormat[])formats.toArray(new ColumnFormat[0])));

    // set column header stamp
    StyledTextBean tableHeader = new StyledTextBean();
    tableHeader.setTextBinding("col_header");
    table.setColumnHeaderStamp(tableHeader);

    // add new mapping button
    ButtonBean createButton = new ButtonBean();
    createButton.setText(NLSUtils.getString(req,
                                            "ADD_FONT_MAPPING",
                                            "Add Font Mapping"));
    createButton.setDestination(req.getContextPath() +
                                "/servlet/adm/config/updatefont?mode=CREATE&type=" +
                                fontType +
                                pathSuffix);
    createButton.setShortDesc
          (NLSUtils.getString(req,
                                     "ADD_FONT_MAPPING",
                                     "Add Font Mapping"));
    table.setTableActions(createButton);

    // font family column
    LinkBean baseFont = new LinkBean();
    baseFont.setTextBinding("baseFont");
    baseFont.setDestinationBinding("updateURL");
    baseFont.setStyleClass("OraLinkText");
    table.addIndexedChild(baseFont);

    // add style and weight columns if this is a FO-to-PDF mapping
    if ("FOPDF".equals(fontType))
    {
      // style column
      StyledTextBean style = new StyledTextBean();
      style.setTextBinding("style");
      style.setStyleClass("OraTableCellText");
      style.setTruncateAt(100);
      table.addIndexedChild(style);

      // weight column
      StyledTextBean weight = new StyledTextBean();
      weight.setTextBinding("weight");
      weight.setStyleClass("OraTableCellText");
      weight.setTruncateAt(100);
      table.addIndexedChild(weight);
    }

    // target font type column
    StyledTextBean targetFontType = new StyledTextBean();
    targetFontType.setTextBinding("targetFontType");
    targetFontType.setStyleClass("OraTableCellText");
    targetFontType.setTruncateAt(100);
    table.addIndexedChild(targetFontType);

    // target font column
    StyledTextBean targetFont = new StyledTextBean();
    targetFont.setTextBinding("targetFont");
    targetFont.setStyleClass("OraTableCellText");
    targetFont.setTruncateAt(100);
    table.addIndexedChild(targetFont);

    // delete column
    ImageBean deleteIcon = new ImageBean();
    deleteIcon.setSourceBinding("deleteIcon");
    deleteIcon.setAttributeValue(UIConstants.DESTINATION_ATTR,
                                 new DataBoundValue("deleteURL"));
    deleteIcon.setShortDesc(NLSUtils.getString(req,
                                               "DELETE",
                                               "Delete"));
    table.addIndexedChild(deleteIcon);

    // get the actual table data
    FontMappingDO[] data = getFontMappings(req,
                                           req.getContextPath(),
                                           fontType,
                                           path);

    // data is null when getFontMappings finds no mappings
    // for this font type.
    table.setTableData(new ArrayDataSet( data ));

    // all done
    return table;
  }

  /**
   * Returns <code>FontMappings</code> for the specified path
   * and type as a <code>FontMappingDO</code> array.
   *
   * @param request the http request
   * @param reportPath the report path to inspect
   * @return an array of web <code>FontMappingDOs</code>
   */
  private FontMappingDO[] getFontMappings(
        HttpServletRequest request,
        String contextPath,
        String fontType,
        String reportPath)
  {
    FontMapping[] mappings =
            XDOCfgHelper.getFontMappings(reportPath, fontType);

    FontMappingDO[] results = null;

    if (null != mappings)
    {
      results = new FontMappingDO[mappings.length];

      // Create locale for retrieving localized messages
      Locale locale = NLSUtils.getCurrentLocale(request);

      for (int i = 0; i < mappings.length; i++)
      {
        results[i] = new FontMappingDO(contextPath, mappings[i], reportPath, locale);
      }
    }
    return results;
  }

  /**
   * Basic web interface data object for a font mapping. The font
   * mapping is either FO-to-PDF or PDF-Form-to-Truetype.
   */
  private class FontMappingDO implements DataObject, Comparable
  {
    private FontMapping m_mapping;
    private String m_contextPath;
    private String m_pathSuffix = "";
    private Locale m_locale;

    public FontMappingDO(
          String contextPath,
          FontMapping mapping,
          String path,
          Locale locale)
    {
      m_mapping = mapping;
      m_contextPath = contextPath;
      if (path != null && path.length() > 0)
      {
        // add in the path param if it's present
        m_pathSuffix = ("&" +
                        RuntimeAdminUtil.encodePathParam(path));
      }
      m_locale = locale;
    }

    public int compareTo(Object o)
    {
      if (this == o)
      {
        return 0;
      }
      return m_mapping.getBaseFont().compareTo(((FontMappingDO) o).m_mapping.getBaseFont());
    }

    public Object selectValue(
          RenderingContext renderingContext,
          Object o)
    {
      if ("baseFont".equals(o))
      {
        return m_mapping.getBaseFont();
      }
      else if ("style".equals(o))
      {
        if ("italic".equals(m_mapping.getStyle()))
        {
          return (NLSUtils.getString(m_locale, "FONT_STYLE_ITALIC", "Italic"));
        }
        else
        {
          return (NLSUtils.getString(m_locale, "FONT_STYLE_NORMAL", "Normal"));
        }
      }
      else if ("weight".equals(o))
      {
        if ("bold".equals(m_mapping.getWeight()))
        {
          return (NLSUtils.getString(m_locale, "FONT_WEIGHT_BOLD", "Bold"));
        }
        else
        {
          return (NLSUtils.getString(m_locale, "FONT_WEIGHT_NORMAL", "Normal"));
        }
      }
      else if ("targetFont".equals(o))
      {
        return m_mapping.getTargetFont();
      }
      else if ("targetFontType".equals(o))
      {
        if ("truetype".equals(m_mapping.getTargetFontType()))
        {
          return (NLSUtils.getString(m_locale, "TRUETYPE_FONT", "Truetype"));
        }
        else
        {
          return (NLSUtils.getString(m_locale, "TYPE1_FONT", "Type 1"));
        }
      }
      else if ("updateURL".equals(o))
      {
        if (m_mapping.isInherited())
        {
          // no URL if inherited
          return null;
        }
        else
        {
          String destination = null;
          try
          {
            String[] tokens =
            {
              m_mapping.getType(),
              URLEncoder.encode(m_mapping.getBaseFont(), "UTF-8"),
              m_mapping.getStyle(),
              m_mapping.getWeight()
            };
            destination = m_contextPath +
                          MessageFormat.format("/servlet/adm/config/updatefont?mode=UPDATE&type={0}&baseFont={1}&style={2}&weight={3}", tokens) +
                          m_pathSuffix;
          }
          catch (UnsupportedEncodingException ue)
          {
            Logger.log(ue, 4);
          }
          return destination;
        }
      }
      else if ("deleteIcon".equals(o))
      {
        if (m_mapping.isInherited())
        {
          // inherited mappings cannot be deleted
          return m_contextPath + "/xdo/images/deleteicon_disabled.gif";
        }
        else
        {
          return m_contextPath + "/xdo/images/deleteicon_enabled.gif";
        }
      }
      else if ("deleteURL".equals(o))
      {
        if (m_mapping.isInherited())
        {
          // don't provide a delete URL for these - they
          // will be disabled
          return null;
        }
        else
        {
          String destination = null;
          try
          {
            String[] tokens =
            {
              m_mapping.getType(),
              URLEncoder.encode(m_mapping.getBaseFont(), "UTF-8"),
              m_mapping.getStyle(),
              m_mapping.getWeight()
            };
            destination = m_contextPath +
                          MessageFormat.format("/servlet/adm/config/fonthome?" +
                                               "deleteFontMapping" +
                                               "=Y&type={0}&baseFont={1}&style={2}&weight={3}", tokens) +
                          m_pathSuffix;
          }
          catch (UnsupportedEncodingException ue)
          {
            Logger.log(ue, 4);
          }
          return destination;
        }
      }
      else
      {
        return null;
      }
    }
  }
}
