/*
 * Serves the add and update form for a single font mapping. Both GET and POST go through doPost,
 * which checks admin access for server-level mappings and then saves when ApplyButton is "Y", or
 * renders otherwise. A save builds or loads a FontMapping, applies the target font settings,
 * writes it and redirects to the font list. On failure it puts the message and the edited mapping
 * in the session and redirects back here; render consumes that mapping once. Rendering fills the
 * UIX form, and a partial page event only toggles the target-type fields.
 */
package oracle.apps.xdo.servlet.ui.admin.runtime;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.config.runtime.FontMapping;
import oracle.apps.xdo.servlet.config.runtime.XDOCfgHelper;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.UIXHelper;
import oracle.apps.xdo.servlet.ui.admin.AdminException;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.cabo.servlet.ui.partial.PartialPageEventUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.BaseMutableUINode;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.form.OptionBean;
import oracle.cabo.ui.partial.PartialPageContext;
import oracle.cabo.ui.partial.PartialPageUtils;

/**
 * Creates and Update Font Mappings User Interface Page
 */
public class UpdateFontPage extends HttpServlet
{
  /**
   * Request parameter names. MODE holds CREATE_MODE or UPDATE_MODE.
   */
  static final String MODE = "mode";
  static final String PATH = "path";
  static final String TYPE = "type";
  /**
   * These hidden parameters carry the key of the mapping being updated and are read back on
   * submit. They are kept apart from the editable *_INPUT fields, which hold the user's values.
   */
  static final String BASE_FONT = "baseFont";
  static final String STYLE = "style";
  static final String WEIGHT = "weight";
  static final String CREATE_MODE = "CREATE";
  static final String UPDATE_MODE = "UPDATE";
  /**
   * These are ids of nodes in updatefont.uix, found with findIndexedChildRecursive, and
   * handleSubmit reads the input ids back as posted parameter names.
   */
  static final String FONT_FORM = "UpdateFontForm";
  static final String APPLY_BUTTON = "ApplyButton";
  static final String CANCEL_BUTTON = "CancelButton";
  static final String BASE_FONT_INPUT = "BaseFontField";
  static final String STYLE_INPUT = "StyleField";
  static final String WEIGHT_INPUT = "WeightField";
  static final String TARGET_FONT_TYPE_INPUT = "TargetFontTypeField";
  static final String TRUETYPE_INPUT = "TruetypeField";
  static final String TYPE1_INPUT = "Type1Field";
  static final String TTCNO_INPUT = "TtcnoField";
  static final String TARGET_LAYOUT = "TargetLayout";
  static final String PAGE_HEADER = "PageHeader";

  /**
   * Session key for a failed submission's mapping. handleSubmit sets it, and the next render reads
   * it and removes it.
   */
  static final String EXISTING_VALUES_ATTRIBUTE =
    "_xdo_font_mapping_existing_values";
  static final String TARGET_FONT_TYPE_EVENT = "TargetFontTypeEvent";


  public void doGet(HttpServletRequest request,
                    HttpServletResponse response)
    throws ServletException, IOException
  {
    // GET is handled exactly like POST, with the same access check and the same Apply/render
    // choice.
    doPost(request, response);
  }

  /**
   * Services the HttpServletRequest: saves the submitted mapping
   * or renders the page
   * @param request HttpServletRequest passed in by the container
   * @param response HttpServletResponse passed in by the container
   **/
  public void doPost(HttpServletRequest request,
                     HttpServletResponse response)
    throws ServletException, IOException
  {
    // check access: the server's mappings (no path, or the empty one the form posts) are the
    // administrator's, as on the Font Mappings page
    String path = request.getParameter(PATH);
    if ((null == path || 0 == path.length()) &&
        !AdminUtils.checkAccess(request))
    {
      response.sendRedirect(request.getContextPath() + "/deny.jsp");
      return;
    }
    // Only the exact value "Y" saves. Anything else re-renders the form, including a missing
    // button value or a partial-page post.
    if ("Y".equals(request.getParameter(APPLY_BUTTON)))
    {
      handleSubmit(request, response);
    }
    else
    {
      render(request, response);
    }
  }

  /**
   * Reads the posted form into a FontMapping and persists it via XDOCfgHelper, then redirects to
   * the font list. On any exception it redirects back to this form instead.
   */
  private void handleSubmit(HttpServletRequest request,
                            HttpServletResponse response)
    throws UnsupportedEncodingException, IOException
  {
    String mode = request.getParameter(MODE);
    String type = request.getParameter(TYPE);
    String path = request.getParameter(PATH);
    // The suffix starts with '?' for the font list redirect; the error branch turns it into '&'.
    String pathSuffix = "";
    if (path != null && path.length() > 0)
    {
      pathSuffix = "?" + RuntimeAdminUtil.encodePathParam(path);
    }
    HttpSession session = request.getSession();
    FontMapping mapping = null;
    String baseFont = request.getParameter(BASE_FONT_INPUT);
    // Update mode looks the stored mapping up by the hidden original key (baseFont, style,
    // weight), not by the read-only input fields. Create mode builds a new mapping from the
    // inputs.
    if (UPDATE_MODE.equals(mode))
    {
      mapping = XDOCfgHelper.getFontMapping(path, type,
                                            request.getParameter(BASE_FONT),
                                            request.getParameter(STYLE),
                                            request.getParameter(WEIGHT));
    }
    else
    {
      // Only FOPDF mappings take style and weight. Other types, such as PDFFORM, get the
      // three-argument constructor.
      if ("FOPDF".equals(type))
      {
        mapping = new FontMapping(type, baseFont,
                                  request.getParameter(STYLE_INPUT),
                                  request.getParameter(WEIGHT_INPUT), false);
      }
      else
      {
        mapping = new FontMapping(type, baseFont, false);
      }
    }
    String targetType = request.getParameter(TARGET_FONT_TYPE_INPUT);
    mapping.setTargetFontType(targetType);
    // Any target type other than "truetype", null included, takes its font from the Type1 field.
    if ("truetype".equals(targetType))
    {
      mapping.setTargetFont(request.getParameter(TRUETYPE_INPUT));
    }
    else
    {
      mapping.setTargetFont(request.getParameter(TYPE1_INPUT));
    }

    try
    {
      String ttcno = request.getParameter(TTCNO_INPUT);
      // The TTC index is applied only to truetype targets and only when non-blank; otherwise the
      // mapping keeps its current value. A non-numeric entry such as "abc" throws
      // NumberFormatException, which is caught below like a write failure.
      if ("truetype".equals(targetType) && ttcno != null && ttcno.length() > 0)
      {
        mapping.setTtcno(Integer.parseInt(ttcno));
      }
      // The redirect to the font list happens only after the write returns without throwing.
      XDOCfgHelper.writeFontMapping(path, mapping, mode);
      response.sendRedirect(request.getContextPath() +
                            "/servlet/adm/config/fonthome" + pathSuffix);
    }
    catch (Exception e)
    {
      // AdminException supplies a message resolved against the request; other exceptions use their
      // plain message.
      if (e instanceof AdminException)
      {
        session.setAttribute("_xdo_admin_message",
                         ((AdminException)e).getMessage(request));
      }
      else
      {
        session.setAttribute("_xdo_admin_message", e.getMessage());
      }
      // Storing the edited mapping lets render redisplay what the user entered rather than
      // reloading the saved one.
      session.setAttribute(EXISTING_VALUES_ATTRIBUTE, mapping);
      String currentPath = null;
      // For example, "?path=X" becomes "&path=X", because the redirect below already starts its
      // query with mode.
      pathSuffix = pathSuffix.replace('?', '&');
      if (CREATE_MODE.equals(mode))
      {
        currentPath =
          "/servlet/adm/config/updatefont?mode=" + CREATE_MODE + "&type=" +
          type + pathSuffix;
      }
      else if (UPDATE_MODE.equals(mode))
      {
        // baseFont is URL-encoded, while style and weight are inserted as they are. For example,
        // type FOPDF, baseFont "Times New Roman", style normal and weight bold give
        // "&type=FOPDF&baseFont=Times+New+Roman&style=normal&weight=bold".
        Object[] tokens =
          new Object[]{type, URLEncoder.encode(mapping.getBaseFont(), "UTF-8"),
                       mapping.getStyle(), mapping.getWeight()};
        currentPath =
          MessageFormat.format("/servlet/adm/config/updatefont?mode=" +
                               UPDATE_MODE +
                               "&type={0}&baseFont={1}&style={2}&weight={3}",
                               tokens) +
          pathSuffix;
      }
      response.sendRedirect(request.getContextPath() + currentPath);
    }
  }

  /**
   * <p>Renders out appropriate page. Delegates to
   *    <code>renderBody()</code> for the page elements.</p>
   *
   * @param req HttpServletRequest passed in by the container
   * @param res HttpServletResponse passed in by the container
   **/
  protected void render(HttpServletRequest req, HttpServletResponse res)
    throws IOException
  {
    // A mapping left by a failed submit takes precedence over a fresh lookup, and it is removed so
    // it affects only this one render.
    HttpSession session = req.getSession();
    FontMapping currentData = (FontMapping)session.getAttribute(EXISTING_VALUES_ATTRIBUTE);
    if (currentData == null)
    {
      // In create mode with nothing in the session, currentData stays null and the form starts
      // empty.
      if (UPDATE_MODE.equals(req.getParameter(MODE)))
      {
        String type = req.getParameter(TYPE);
        String baseFont = req.getParameter(BASE_FONT);
        String path = req.getParameter(PATH);
        String style = null;
        String weight = null;
        // Only FOPDF lookups use style and weight; other types are looked up with both null.
        if ("FOPDF".equals(type))
        {
          style = req.getParameter(STYLE);
          weight = req.getParameter(WEIGHT);
        }
        currentData =
            XDOCfgHelper.getFontMapping(path, type, baseFont, style, weight);
      }
    }
    else
    {
      session.removeAttribute(EXISTING_VALUES_ATTRIBUTE);
    }
    ServletRenderingContext context =
      new ServletRenderingContext(req, res, getServletConfig());
    context.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));
    context.prepareResponse("UTF-8", true);
    // The shared style sheet is written before the page body, between prepareResponse and
    // finishResponse.
    StyleSheetBean.sharedInstance().render(context);

    // get uix fragments and render
    renderBody(req, context, currentData);

    // finish response
    context.finishResponse();
  }

  /**
   * Builds the form tree from updatefont.uix and adjusts it for the request, then wraps it through
   * RuntimeAdminUtil with breadcrumbs back to the font list.
   */
  protected void renderBody(HttpServletRequest req,
                            ServletRenderingContext ctx,
                            FontMapping currentData)
    throws IOException
  {
    String mode = req.getParameter(MODE);
    String fontType = req.getParameter(TYPE);
    String path = req.getParameter(PATH);
    String pathSuffix = "";
    if (path != null && path.length() > 0)
    {
      pathSuffix = "?" + RuntimeAdminUtil.encodePathParam(path);
    }

    // The UIX file is parsed on every request, and each later lookup finds nodes in it by id.
    BaseMutableUINode root =
      UIXHelper.getNodeTreeFromUIX(req, ctx,
                                   getServletContext().getRealPath("/xdo/uix/adm/config/updatefont.uix"));
    // set cancel destination
    BaseMutableUINode cancelButton =
      UIXHelper.findIndexedChildRecursive(ctx, root, CANCEL_BUTTON);
    cancelButton.setAttributeValue(UIConstants.DESTINATION_ATTR,
                                   req.getContextPath() +
                                   "/servlet/adm/config/fonthome" +
                                   pathSuffix);
    // Truetype file options are added on both partial and full renders, because the target layout
    // can be redrawn either way.
    setTruetypeOptions(ctx, root);
    String pageTitle = null;
    PartialPageContext partialPageContext =
      PartialPageEventUtils.createPartialPageContext(req);
    // A non-null partial page context means only the target-type fields change. Hidden values and
    // the title are then left unset, and pageTitle stays null in the breadcrumbs.
    if (partialPageContext != null)
    // if this is a partial page render
    {
      // handle the target font type change
      handlePartialEvent(req, ctx, partialPageContext, root);
      PartialPageUtils.setPartialPageContext(ctx, partialPageContext);
    }
    else
    // full page render, not just target font type changed
    {
      BaseMutableUINode form =
        UIXHelper.findIndexedChildRecursive(ctx, root, FONT_FORM);
      form.addIndexedChild(new FormValueBean(MODE, mode));
      form.addIndexedChild(new FormValueBean(TYPE, fontType));
      // Echoing mode, type and path as hidden values makes the Apply post carry them back to
      // handleSubmit; path may be null.
      form.addIndexedChild(new FormValueBean(PATH, path));
      // PDF form mappings have no style and weight
      if ("PDFFORM".equals(fontType))
      {
        Hashtable visible = new Hashtable();
        visible.put(STYLE_INPUT, Boolean.FALSE);
        visible.put(WEIGHT_INPUT, Boolean.FALSE);
        UIXHelper.setNodesVisible(ctx, root, visible);
      }
      // In update mode the fields are prefilled and locked, and the original key is echoed so
      // handleSubmit can look up the stored mapping.
      if (UPDATE_MODE.equals(mode))
      {
        setExistingValues(ctx, root, currentData);
        form.addIndexedChild(new FormValueBean(BASE_FONT,
                                               req.getParameter(BASE_FONT)));
        form.addIndexedChild(new FormValueBean(STYLE,
                                               req.getParameter(STYLE)));
        form.addIndexedChild(new FormValueBean(WEIGHT,
                                               req.getParameter(WEIGHT)));
        pageTitle = NLSUtils.getString(req,
                                       "UPDATE_FONT_MAPPING_PAGE_TITLE",
                                       "Update Font Mapping");
      }
      else
      {
        // create mode defaults to truetype
        setTargetTypeVisible(ctx, root, "truetype");
        pageTitle = NLSUtils.getString(req,
                                       "ADD_FONT_MAPPING_PAGE_TITLE",
                                       "Add Font Mapping");
      }
      // set page title
      BaseMutableUINode pageHeader =
        UIXHelper.findIndexedChildRecursive(ctx, root, PAGE_HEADER);
      pageHeader.setAttributeValue(UIConstants.TEXT_ATTR, pageTitle);
    }
    // The breadcrumb trail is the font list with its link, then the current page title with no
    // link.
    Vector breadcrumbs = new Vector();
    String[] connectionHomeBC = { NLSUtils.getString(req,
                                                     "FONT_MAPPINGS_HOME_TITLE",
                                                     "Font Mappings"
                                                     ),
                                  req.getContextPath() +
                                  "/servlet/adm/config/fonthome" +
                                  pathSuffix };
    String[] currentPageBC = { pageTitle };
    breadcrumbs.addElement(connectionHomeBC);
    breadcrumbs.addElement(currentPageBC);
    // -1 suppresses the sub-tabs, and the request's path decides whether RuntimeAdminUtil renders
    // a report or an admin page.
    RuntimeAdminUtil.renderBody(req, ctx, root,
                                -1,
                                breadcrumbs, req.getParameter(PATH));
  }

  /**
   * Copies a mapping's values into the form fields and makes base font, style and weight
   * read-only. It then shows the fields for the mapping's target type. A null mapping leaves the
   * form untouched, with no target-type fields toggled.
   */
  private void setExistingValues(ServletRenderingContext ctx,
                                 BaseMutableUINode root,
                                 FontMapping mapping)
  {
    if (mapping != null)
    {
      Hashtable values = new Hashtable();
      values.put(BASE_FONT_INPUT, mapping.getBaseFont());
      // Style and weight are filled only for FOPDF mappings, which are the only ones built with
      // them.
      if ("FOPDF".equals(mapping.getType()))
      {
        values.put(STYLE_INPUT, mapping.getStyle());
        values.put(WEIGHT_INPUT, mapping.getWeight());
      }
      String targetType = mapping.getTargetFontType();
      values.put(TARGET_FONT_TYPE_INPUT, targetType);
      if ("truetype".equals(targetType))
      {
        values.put(TRUETYPE_INPUT, mapping.getTargetFont());
        // A TTC index below zero leaves that field blank; 0 and above are shown.
        if (mapping.getTtcno() > -1)
        {
          values.put(TTCNO_INPUT, String.valueOf(mapping.getTtcno()));
        }
      }
      else
      {
        values.put(TYPE1_INPUT, mapping.getTargetFont());
      }
      UIXHelper.setNodeValues(ctx, root, values);
      // set unchangeable fields to read only
      UIXHelper.findIndexedChildRecursive(ctx, root, BASE_FONT_INPUT).setAttributeValue(UIConstants.READ_ONLY_ATTR,
                                                                                        Boolean.TRUE);
      UIXHelper.findIndexedChildRecursive(ctx, root, STYLE_INPUT).setAttributeValue(UIConstants.READ_ONLY_ATTR,
                                                                                    Boolean.TRUE);
      UIXHelper.findIndexedChildRecursive(ctx, root, WEIGHT_INPUT).setAttributeValue(UIConstants.READ_ONLY_ATTR,
                                                                                     Boolean.TRUE);
      // initialize the target font type
      setTargetTypeVisible(ctx, root, targetType);
    }
  }


  /**
   * Uses the target type from the posted form to toggle the target fields, redraw only
   * TargetLayout and keep that choice selected in the dropdown.
   */
  private void handlePartialEvent(HttpServletRequest req,
                                  ServletRenderingContext ctx,
                                  PartialPageContext partialPageContext,
                                  BaseMutableUINode root)
  {
    String targetType = req.getParameter(TARGET_FONT_TYPE_INPUT);

    setTargetTypeVisible(ctx, root, targetType);
    partialPageContext.addPartialTarget(TARGET_LAYOUT);
    UIXHelper.findIndexedChildRecursive(ctx, root,
                                        TARGET_FONT_TYPE_INPUT).setAttributeValue(UIConstants.SELECTED_VALUE_ATTR,
                                                                                  targetType);
  }

  /**
   * "truetype" shows the truetype file list and TTC index and hides the Type1 field. Any other
   * value, including null, shows only the Type1 field.
   */
  private void setTargetTypeVisible(ServletRenderingContext ctx,
                                    BaseMutableUINode root,
                                    String targetType)
  {
    boolean isTruetype = "truetype".equals(targetType);
    Hashtable visible = new Hashtable();
    visible.put(TRUETYPE_INPUT, isTruetype);
    visible.put(TTCNO_INPUT, isTruetype);
    visible.put(TYPE1_INPUT, !isTruetype);
    UIXHelper.setNodesVisible(ctx, root, visible);
  }

  /**
   * Appends one option per font file returned by XDOCfgHelper to the truetype field, after any
   * options already defined in the UIX.
   */
  private void setTruetypeOptions(ServletRenderingContext ctx,
                                  BaseMutableUINode root)
  {
    String[] fontFiles = XDOCfgHelper.getAllFontFiles();
    BaseMutableUINode truetype =
      UIXHelper.findIndexedChildRecursive(ctx, root, TRUETYPE_INPUT);
    for (int i = 0; i < fontFiles.length; i++)
    {
      OptionBean option = new OptionBean(fontFiles[i]);
      truetype.addIndexedChild(option);
    }
  }
}
