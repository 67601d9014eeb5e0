/*
 * Renders the republish form for a report as a UIX2Renderer variant: the constructor turns
 * m_republish on and m_scheduler off, and a single shared instance is handed out through
 * getInstance. addTable puts a "History > Republish: name" breadcrumb bar on the stack and, when
 * the report context's showControls property is "true", a POST form named xdoRptForm built from
 * the inherited parameter, footer and DHTML helpers. addHiddenFields and getExportButton replace
 * the base versions to carry the republish flag and an export action that points at the report's
 * own URL.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.beans.FormattedTextBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.html.HTMLWebBean;

public class RepublishRenderer extends UIX2Renderer
{
  /**
   * Created once when the class loads and shared by every caller of getInstance, so it is used by
   * all requests at the same time.
   */
  private static RepublishRenderer s_renderer = new RepublishRenderer();

  public static RootRenderer getInstance()
  {
    return s_renderer;
  }

  public RepublishRenderer()
  {
    super();
    m_republish = true;
    m_scheduler = false;
  }

  @Override
  protected void addTable(
    BaseWebBean stack, HttpReportRequest request, 
    HttpServletRequest servletReq,
    ReportContext ctx,
    String requestURL, XDOPrincipal currentUser,
    boolean isOnline, boolean isGuest, int direction) throws IOException
  {
    // display additional breadcrumbs

    String reportAbsPath = request.getReportAbsPath();
    HttpSession session = servletReq.getSession();
    // A back URL kept in session is taken as relative to the context path; without one, the
    // History link returns to the report viewer with h=1 and the report path encoded twice.
    String backURL = (String)session.getAttribute("_republish_back_url");
    if (backURL != null && backURL.length() > 0)
      backURL = servletReq.getContextPath() + backURL;
    else
      backURL = servletReq.getContextPath() + "/servlet/report?h=1&r=" +UIUtils.encodeTwice(reportAbsPath);


    // Takes the text after the last "/", or the whole path if there is none, and drops a .xdo
    // extension in any letter case; for example /Sales/Q1.XDO becomes Q1.
    String reportName = reportAbsPath.substring(reportAbsPath.lastIndexOf("/") + 1);
    if (reportName.toLowerCase().endsWith(".xdo"))
      reportName = reportName.substring(0, reportName.length() - 4);

    HTMLWebBean breadCrumb = new HTMLWebBean("span");
    breadCrumb.setHTMLAttributeValue("class","OraBreadCrumbs");

    StringBuffer sb = new StringBuffer(300);
    sb.append("<a class=\"OraBreadCrumbs\" href=\"").append(backURL).append("\">" +
                           NLSUtils.getString(servletReq, "REPORT_HISTORY", "History")+
                           "</a>");

    FormattedTextBean bean = new FormattedTextBean();
    bean.setText(sb.toString());
    StyledTextBean arrow1 = new StyledTextBean();
    arrow1.setText(">");
    breadCrumb.addIndexedChild(bean);
    breadCrumb.addIndexedChild(m_space5);

    breadCrumb.addIndexedChild(arrow1);
    breadCrumb.addIndexedChild(m_space5);

    StyledTextBean republish = new StyledTextBean();
    republish.setText(NLSUtils.getString(servletReq, "Republish",
                                         "Republish") + ": " + reportName);
    republish.setStyleClass("OraBreadCrumbs");

    breadCrumb.addIndexedChild(republish);


      // The breadcrumb sits in a full-width, one-cell table with a fixed background colour,
      // followed by a spacer before any form.
      HTMLWebBean tf = new HTMLWebBean("table");
      tf.setHTMLAttributeValue("border", "0");
      tf.setHTMLAttributeValue("cellSpacing", "0");
      tf.setHTMLAttributeValue("cellPadding", "0");
      tf.setHTMLAttributeValue("width", "100%");
      tf.setHTMLAttributeValue("style","background-color:#EAEFF5");
      HTMLWebBean row = new HTMLWebBean("tr");
      row.setHTMLAttributeValue("valign", "top");
      HTMLWebBean cell1 = new HTMLWebBean("td");
      cell1.addIndexedChild(breadCrumb);
      cell1.setHTMLAttributeValue("valign", "TOP");
      row.addIndexedChild(cell1);
      tf.addIndexedChild(row);

      stack.addIndexedChild(tf);
      stack.addIndexedChild(m_space5);


    // Unless showControls is exactly the string "true", only the breadcrumb bar is shown and no
    // form is built.
    boolean showControls =
      "true".equals(ctx.getProperty("showControls"));
    if (showControls)
    {
      FormBean formBean = new FormBean();
      formBean.setMethod("POST");
      formBean.setName("xdoRptForm");
      formBean.setID("xdoRptForm");
      formBean.setDestination(requestURL);
      formBean.setTargetFrame("_self");
      // Hidden fields are added before the parameter table, so they are the form's first children.
      addHiddenFields(formBean, request, ctx);

      TableLayoutBean tbean = new TableLayoutBean("100%");
      tbean.setBorderWidth(0);
      tbean.setCellPadding(0);
      tbean.setCellSpacing(1);
      tbean.setStyleClass("OraPromptText");

      addParameters(tbean, request, ctx, servletReq, currentUser);

      formBean.addIndexedChild(tbean);

      // The footer follows the parameter table inside the form, and DHTML support is added to the
      // stack only after the form.
      addFooter(formBean, request, servletReq, ctx, requestURL, currentUser,
                isOnline, isGuest);

      stack.addIndexedChild(formBean);
      addDHTML(stack, servletReq.getContextPath(), servletReq);
    }
  }

  @Override
  protected void addHiddenFields(FormBean form,
                                           ReportRequest request,
                                           ReportContext ctx)
  {
    // _xpf and _xpt are sent empty; _xdo carries the report path, and _xrepub echoes this
    // request's republish value back on the next submit.
    FormValueBean hidden1 =
      new FormValueBean("_xpf", "");

    FormValueBean hidden2 =
      new FormValueBean("_xpt", "");

    FormValueBean hidden3 =
      new FormValueBean("_xdo", request.getReportAbsPath());
      
    // republish flag
    FormValueBean hidden4 =
      new FormValueBean("_xrepub", request.getParameter("_xrepub"));

    form.addIndexedChild(hidden1);
    form.addIndexedChild(hidden2);
    form.addIndexedChild(hidden3);
    form.addIndexedChild(hidden4);
  }

  @Override
  protected UINode
    getExportButton(HttpServletRequest servletReq,
                    String requestURL,
                    HttpReportRequest request,
                    boolean isOnline)
  {
    // The onclick passes the context path plus the twice-encoded report path to exportReport, run
    // through escapeJavaScript so it stays inside the single-quoted script string; the button is
    // disabled when isOnline is false.
    ButtonBean export = new ButtonBean();
    export.setText(NLSUtils.getString(servletReq, "EXPORT_REPORT",
                                      "Export"));
     
    // encoded twice, as the viewer's own URI
    export.setOnClick("return exportReport('xdoRptForm', '"+
                      escapeJavaScript(servletReq.getContextPath() +
                       UIUtils.encodeTwice(request.getReportAbsPath())) + "');");
    export.setDisabled(!isOnline);
    return export;
  }

  private static String escapeJavaScript(String s)
  {
    // Replaces each character that could end the quoted string or an HTML script context, namely
    // backslash, quotes, angle brackets, ampersand, control characters and the two Unicode line
    // separators, with a backslash, the letter u and four hex digits; for example an apostrophe,
    // code 39, becomes backslash, u, 0027. Other characters pass through unchanged.
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' ||
          c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029')
        sb.append(String.format("\\u%04x", (int)c));
      else
        sb.append(c);
    }
    return sb.toString();
  }
}
