/*
 * Builds the UIX page for scheduling a report inside an embedded page. The page has a header with
 * a message cell and Cancel/Submit buttons, a GET form holding a "parameter" div, the schedule UI
 * from ScheduleUIUtil, a loadingTable strip, and the button row again at the bottom. The div first
 * shows loading text, then an inline script calls loadDoc to fill it from parameter.jsp, passing
 * on the current query string. The head pulls in translatedjs.jsp, xdo.js and chain.js.
 * escapeJavaScript makes that URL fit inside a single-quoted JavaScript literal.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.scheduler.ScheduleUIUtil;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.style.CSSStyle;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.BodyBean;
import oracle.cabo.ui.beans.HeadBean;
import oracle.cabo.ui.beans.ScriptBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.html.HTMLWebBean;

public class EmbeddedScheduleRenderer extends NewScheduleRenderer
{
  @Override
  protected UINode getPageTree(HttpReportRequest request,
                                ReportContext ctx,
                                HttpServletRequest req,
                                HttpServletResponse response,
                                ServletConfig config,
                                LocaleContext localeContext) throws IOException
  {
      String contextPath = req.getContextPath();
      String qs = req.getQueryString();

      XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

      // The reading direction is used twice: it is passed to addFooter and it sets the dir
      // attribute on the HTML element.
      int direction = localeContext.getReadingDirection();
      
      BodyBean body = new BodyBean();
      // The body's onload handler is produced from the current request by ScheduleUIUtil, so it
      // can differ between requests.
      body.setOnLoad(ScheduleUIUtil.generateSchedulerOnloadScript(req));

      CSSStyle style = new CSSStyle();
      style.setProperty("margin","0px");
      style.setProperty("padding-top","8px");
      style.setProperty("padding-left","5px");
      style.setProperty("padding-right","5px");
      body.setInlineStyle(style);

      UINode msg = ScheduleUIUtil.getMessage(req);

      CellFormatBean cell0 = new CellFormatBean();
      cell0.setVAlign("top");
      cell0.setHAlign("start");
      cell0.addIndexedChild(msg);

      RowLayoutBean row = new RowLayoutBean();
      row.setWidth("100%");

      ButtonBean submit = new ButtonBean();
      submit.setText(NLSUtils.getString(req, "SUBMIT_BUTTON", "Submit"));
      // Clicking Submit only runs the client-side function submitNewSchedule(); the button is not
      // a form submit control.
      submit.setOnClick("submitNewSchedule();");

      ButtonBean cancel = new ButtonBean();
      cancel.setText(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
      cancel.setOnClick("window.close();");

      SpacerBean space = new SpacerBean();
      space.setWidth(5);
      space.setHeight(10);

      // This end-aligned cell holds Cancel, a 5px spacer and Submit, in that order. UIX
      // "start"/"end" follow reading direction, so the buttons sit right in left-to-right pages
      // and left in right-to-left pages.
      CellFormatBean cell = new CellFormatBean();
      cell.setVAlign("top");
      cell.setHAlign("end");
      cell.addIndexedChild(cancel);
      cell.addIndexedChild(space);
      cell.addIndexedChild(submit);

      row.addIndexedChild(cell0);
      row.addIndexedChild(cell);

      HeaderBean header = new HeaderBean();
      header.setText(NLSUtils.getString(req, "SCHEDULE_REPORT", "Schedule Report"));
      header.addIndexedChild(row);

      // The report parameters section
      HeaderBean subheader = new HeaderBean();
      subheader.setText(NLSUtils.getString(req, 
                                 "REPORT_PARAMETERS",
                                 "Report Parameters"));


      // The stack holds the parameter div first, then whatever addFooter appends using the reading
      // direction.
      StackLayoutBean stack = new StackLayoutBean();

      // placeholder filled in by the parameter page loaded below
      HTMLWebBean parameterDiv = new HTMLWebBean("div");
      // The id "parameter" must match the second argument passed to loadDoc in the script near the
      // end; renaming one without the other leaves the div unfilled.
      parameterDiv.setHTMLAttributeValue("id", "parameter");

      StyledTextBean loadingText = new StyledTextBean();
      loadingText.setText(NLSUtils.getString(req, 
                                 "NAVIGATOR_LOADING_REPORT_PARAMETERS", 
                                 "Loading Report Parameters")+" ...");

      loadingText.setStyleClass("OraPromptText");

      HTMLWebBean span = new HTMLWebBean("span");
      span.setHTMLAttributeValue("style", "width:100%;text-align:center;padding-left:10px;padding-right:10px");
      span.addIndexedChild(loadingText);
      
      parameterDiv.addIndexedChild(span);

      stack.addIndexedChild(parameterDiv);
      addFooter(stack, request, req, ctx, direction);

      subheader.addIndexedChild(stack);
      
      // The form submits by GET with an empty destination and targets the parent frame. The two
      // hidden fields added below go with whatever parameter inputs get loaded into the div.
      FormBean formBean = new FormBean();
      formBean.setMethod("GET");
      formBean.setName("parameterForm");
      formBean.setID("parameterForm");
      formBean.setDestination("");
      formBean.setTargetFrame("_parent");

      formBean.addIndexedChild(subheader);

      FormValueBean hidden2 = new FormValueBean("_xmode", "1");
      formBean.addIndexedChild(hidden2);

      // _xdo carries the report's absolute path, and _xmode is fixed at "1".
      FormValueBean hidden3 = new FormValueBean("_xdo", request.getReportAbsPath() );
      formBean.addIndexedChild(hidden3);

      header.addIndexedChild(formBean);


      SpacerBean space10 = new SpacerBean();
      space10.setWidth(10);
      space10.setHeight(10);
      header.addIndexedChild(space10);

      // Between the parameter form and the schedule UI sits a 10x10 spacer, giving a fixed gap.
      header.addIndexedChild(ScheduleUIUtil.getScheduleUI(req, response, config, ctx, request, true));

      body.addIndexedChild(header);

      // loadingTable is a full-width table with one empty, colored cell that serves as a divider
      // line; HideParametersRenderer builds the same element.
      HTMLWebBean endline = new HTMLWebBean("table");
      endline.setHTMLAttributeValue("id", "loadingTable");
      endline.setHTMLAttributeValue("border", "0");
      endline.setHTMLAttributeValue("cellSpacing", "0");
      endline.setHTMLAttributeValue("cellPadding", "0");
      endline.setHTMLAttributeValue("width", "100%");

      HTMLWebBean endlinerow = new HTMLWebBean("tr");
      endlinerow.setHTMLAttributeValue("valign", "top");
      HTMLWebBean endlinecell = new HTMLWebBean("td");
      endlinecell.setHTMLAttributeValue("style", "background-color:#cccc99");
      endlinerow.addIndexedChild(endlinecell);
      endline.addIndexedChild(endlinerow);

      body.addIndexedChild(endline);


      // The same row bean already sits in the header, so the message and buttons render again at
      // the foot of the body.
      body.addIndexedChild(row);


      ScriptBean navigatorScript = new ScriptBean();
      navigatorScript.setText("loadDoc('"+escapeJavaScript(contextPath+"/parameter.jsp?"+qs)+"', 'parameter')");

      body.addIndexedChild(navigatorScript);
    
      HTMLWebBean html = new HTMLWebBean("HTML");
      // 1 = left to right, 2 = right to left
      if(direction == 1)
      {
        html.setHTMLAttributeValue("dir", "ltr");
      }
      else if(direction == 2)
      {
        html.setHTMLAttributeValue("dir", "rtl");
      }

      HeadBean head = new HeadBean();
      head.setTitle(SystemProperties.getProperty("PAGE_TITLE"));

      ScriptBean m_script = new ScriptBean();
      m_script.setSource(contextPath  + 
               SystemProperties.getProperty("xdo-servlet-jslib-dir")+"/xdo.js");

      ScriptBean translatedScript = new ScriptBean();
      translatedScript.setSource(contextPath  + "/translatedjs.jsp");

      ScriptBean chainSelect = new ScriptBean();
      chainSelect.setSource(contextPath  + 
          SystemProperties.getProperty("xdo-servlet-jslib-dir")+"/chain.js");

      // The browser runs the head scripts in the order they are added: translatedjs.jsp, then
      // xdo.js, then chain.js.
      head.addIndexedChild(translatedScript);
      head.addIndexedChild(m_script);
      head.addIndexedChild(chainSelect);
      
      html.addIndexedChild(head);
      html.addIndexedChild(body);
      
      return html;
  }

  private static String escapeJavaScript(String s)
  {
      StringBuilder sb = new StringBuilder(s.length());
      for (int i = 0; i < s.length(); i++)
      {
          char c = s.charAt(i);
          if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' ||
              c == '>' || c == '&' || c == '\u2028' || c == '\u2029')
          {
              sb.append(String.format("\\u%04x", (int) c));
          }
          else
          {
              sb.append(c);
          }
      }
      return sb.toString();
  }
}
