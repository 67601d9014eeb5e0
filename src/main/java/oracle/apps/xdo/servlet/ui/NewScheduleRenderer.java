/*
 * Builds and writes the schedule page, or the send page, for one report as a UIX bean tree. render
 * prepares the response for the request's locale in UTF-8, asks getPageTree for the tree, and
 * renders it only if a tree came back and nothing has been committed yet. getPageTree first gets
 * the schedule sections from ScheduleUIUtil and stops with null if there are none. It then adds
 * the global header, the breadcrumb, the button row and a parameter form filled by addParameters
 * and addFooter, and wraps everything in an html element with the stylesheet and scripts.
 * addFooter takes the template and format choices from the request, falling back to the report
 * context.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.LayoutTemplate;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.scheduler.ScheduleUIUtil;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.BodyBean;
import oracle.cabo.ui.beans.HeadBean;
import oracle.cabo.ui.beans.ScriptBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.form.ChoiceBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.html.HTMLWebBean;

/**
 * Schedule page of a report (/servlet/newschedule): the global header, the report's parameters
 * with its template and output format (form "parameterForm"), then the job, time and delivery
 * sections of ScheduleUIUtil (form "form1", posted to /servlet/scheduler). Submit copies the
 * parameter values into the schedule form (submitNewSchedule in xdo.js).
 */
public class NewScheduleRenderer extends UIX2Renderer
{
  public void render(HttpServletRequest req, HttpServletResponse res,
                     HttpReportRequest request, ReportContext ctx,
                     ServletConfig config) throws IOException
  {
    ServletRenderingContext context = new ServletRenderingContext(req, res, config);
    LocaleContext localeContext = new LocaleContext(NLSUtils.getCurrentLocale(req));
    context.setLocaleContext(localeContext);
    // The response is prepared before the tree is built, so the encoding and headers are set even
    // when no page is rendered.
    context.prepareResponse("UTF-8", true);
    UINode rootNode = getPageTree(request, ctx, req, res, config, localeContext);
    // the schedule sections forward to the error page when the report is missing
    if (rootNode != null && !res.isCommitted())
      rootNode.render(context);
    // Called even when nothing was rendered.
    context.finishResponse();
  }

  protected UINode getPageTree(HttpReportRequest request, ReportContext ctx,
                               HttpServletRequest req, HttpServletResponse response,
                               ServletConfig config, LocaleContext localeContext)
    throws IOException
  {
    String contextPath = req.getContextPath();
    XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
    // The reading direction drives both the breadcrumb and the html dir attribute: 1 gives ltr, 2
    // gives rtl, and any other value leaves dir unset.
    int direction = localeContext.getReadingDirection();
    // "Send" from the viewer runs the report once, without the job and time sections
    boolean needSchedule = !"true".equals(req.getParameter("_xsend"));

    // Built before any other bean, so a null result stops the work at once and render writes no
    // page.
    UINode scheduleUI = ScheduleUIUtil.getScheduleUI(req, response, config, ctx, request, needSchedule);
    if (scheduleUI == null)
      return null;

    BodyBean body = new BodyBean();
    // The onload script comes from the same helper as the schedule sections, so it matches the
    // fields those sections create.
    body.setOnLoad(ScheduleUIUtil.generateSchedulerOnloadScript(req));
    RootRenderer.createHeader(req, body, contextPath, user, req.getRequestURL().toString(), 1);

    StackLayoutBean breadStack = new StackLayoutBean();
    RootRenderer.buildReportBreadCrumb(req, breadStack, request.getReportAbsPath(), contextPath, user, 2, direction);
    body.addIndexedChild(breadStack);

    ButtonBean submit = new ButtonBean(NLSUtils.getString(req, "SUBMIT_BUTTON", "Submit"));
    // The onclick returns whatever submitNewSchedule returns, so a false result cancels the
    // button's own action.
    submit.setOnClick("return submitNewSchedule();");
    ButtonBean cancel = new ButtonBean(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
    // Cancel goes back in the browser history, and returning false keeps the button from doing
    // anything more.
    cancel.setOnClick("history.back(); return false;");
    RowLayoutBean buttons = new RowLayoutBean();
    buttons.setWidth("100%");
    CellFormatBean msgCell = new CellFormatBean();
    // The message sits in a cell on the start side, and the buttons are aligned to the end, which
    // follows the reading direction.
    msgCell.addIndexedChild(ScheduleUIUtil.getMessage(req));
    buttons.addIndexedChild(msgCell);
    CellFormatBean buttonCell = new CellFormatBean();
    buttonCell.setHAlign("end");
    buttonCell.addIndexedChild(cancel);
    buttonCell.addIndexedChild(m_space5);
    buttonCell.addIndexedChild(submit);
    buttons.addIndexedChild(buttonCell);

    // The heading and its localized text depend on needSchedule.
    HeaderBean header = new HeaderBean(needSchedule
      ? NLSUtils.getString(req, "SCHEDULE_REPORT", "Schedule Report")
      : NLSUtils.getString(req, "SEND_REPORT", "Send"));
    header.addIndexedChild(buttons);

    // report parameters, template and format
    FormBean parameterForm = new FormBean();
    parameterForm.setName("parameterForm");
    parameterForm.setID("parameterForm");
    parameterForm.setMethod("GET");
    parameterForm.setDestination("");
    // The hidden _xdo field carries the report's absolute path with the parameter values.
    parameterForm.addIndexedChild(new FormValueBean("_xdo", request.getReportAbsPath()));
    HeaderBean paramHeader = new HeaderBean(NLSUtils.getString(req, "REPORT_PARAMETERS", "Report Parameters"));
    StackLayoutBean paramStack = new StackLayoutBean();
    TableLayoutBean table = new TableLayoutBean("100%");
    table.setCellPadding(0);
    table.setCellSpacing(1);
    addParameters(table, request, ctx, req, user);
    paramStack.addIndexedChild(table);
    addFooter(paramStack, request, req, ctx, direction);
    paramHeader.addIndexedChild(paramStack);
    parameterForm.addIndexedChild(paramHeader);
    header.addIndexedChild(parameterForm);

    // The schedule sections are a sibling of parameterForm, not a child of it, so they keep their
    // own form instead of being nested inside this one.
    header.addIndexedChild(scheduleUI);
    body.addIndexedChild(header);

    HTMLWebBean html = new HTMLWebBean("HTML");
    if (direction == 1)
      html.setHTMLAttributeValue("dir", "ltr");
    else if (direction == 2)
      html.setHTMLAttributeValue("dir", "rtl");
    HeadBean head = new HeadBean();
    head.setTitle(SystemProperties.getProperty("PAGE_TITLE"));
    HTMLWebBean css = new HTMLWebBean("link");
    css.setHTMLAttributeValue("rel", "stylesheet");
    css.setHTMLAttributeValue("type", "text/css");
    css.setHTMLAttributeValue("href", contextPath + "/xdo/styles/xdo.css");
    head.addIndexedChild(css);
    ScriptBean translated = new ScriptBean();
    translated.setSource(contextPath + "/translatedjs.jsp");
    head.addIndexedChild(translated);
    ScriptBean xdoScript = new ScriptBean();
    // The script path is the context path followed by the configured library directory.
    xdoScript.setSource(contextPath + SystemProperties.getProperty("xdo-servlet-jslib-dir") + "/xdo.js");
    head.addIndexedChild(xdoScript);
    html.addIndexedChild(head);
    html.addIndexedChild(body);
    return html;
  }

  /** Template (_xt) and output format (_xf) of the scheduled report, under its parameters. */
  protected void addFooter(StackLayoutBean stack, HttpReportRequest request,
                           HttpServletRequest req, ReportContext ctx, int direction)
  {
    // The selection takes the request's _xt first, then the name of the report's default template,
    // and otherwise leaves nothing selected.
    String selected = request.getParameter("_xt");
    if (selected == null && ctx.getDefaultTemplate() != null)
      selected = ctx.getDefaultTemplate().getName();

    ChoiceBean templates = new ChoiceBean("_xt");
    templates.setID("_xt");
    String[] names = ctx.getTemplateNames();
    // A null list of template names gives an empty choice.
    for (int i = 0; names != null && i < names.length; i++)
      templates.addOption(names[i], names[i]);
    if (selected != null)
      templates.setSelectedValue(selected);

    ChoiceBean formats = new ChoiceBean("_xf");
    formats.setID("_xf");
    // Formats come from the selected template. If no template is selected, the name is not found,
    // or the template has no format list, the report's own output formats are used instead.
    LayoutTemplate t = selected == null ? null : ctx.getTemplate(selected);
    String[][] f = t == null ? null : t.getFormats();
    if (f == null)
      f = ctx.getOutputFormats();
    for (int i = 0; f != null && i < f.length; i++)
      formats.addOption(NLSUtils.getString(req, "FORMAT_" + f[i][0].toUpperCase(), f[i][0]), f[i][1]);
    // An empty or missing format list still offers one option, Data with the value xml.
    if (f == null || f.length == 0)
      formats.addOption("Data", "xml");
    // A _xf value in the request overrides the default selection.
    if (request.getParameter("_xf") != null)
      formats.setSelectedValue(request.getParameter("_xf"));

    RowLayoutBean row = new RowLayoutBean();
    CellFormatBean cell = new CellFormatBean();
    cell.setWrappingDisabled(true);
    cell.addIndexedChild(new StyledTextBean(NLSUtils.getString(req, "REPORT_TEMPLATE", "Template"), "OraPromptText"));
    cell.addIndexedChild(m_space5);
    cell.addIndexedChild(templates);
    cell.addIndexedChild(m_space10);
    cell.addIndexedChild(new StyledTextBean(NLSUtils.getString(req, "FORMAT", "Format"), "OraPromptText"));
    cell.addIndexedChild(m_space5);
    cell.addIndexedChild(formats);
    row.addIndexedChild(cell);
    TableLayoutBean table = new TableLayoutBean();
    table.addIndexedChild(row);
    // the schedule page's Burst Report box swaps these two: the format, or the note in its place
    HTMLWebBean format = new HTMLWebBean("div");
    format.setHTMLAttributeValue("id", "format");
    format.addIndexedChild(table);
    stack.addIndexedChild(format);
    HTMLWebBean hint = new HTMLWebBean("span");
    hint.setHTMLAttributeValue("id", "hint");
    // The note starts hidden, and the format block is shown in its place.
    hint.setHTMLAttributeValue("style", "display : none;");
    hint.addIndexedChild(new StyledTextBean(NLSUtils.getString(req, "FORMAT_NOTE_FOR_BURSTING",
      "Template and format should be defined in the bursting configuration if you burst the report."),
      "OraFieldText"));
    stack.addIndexedChild(hint);
  }
}
