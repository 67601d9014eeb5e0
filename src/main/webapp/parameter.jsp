<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%@ page import="oracle.apps.xdo.servlet.ui.UIX2Renderer,oracle.cabo.ui.beans.layout.TableLayoutBean" %><%!
  /** The report viewer's parameter controls, built the same way for the schedule page. */
  static class ParameterControls extends UIX2Renderer {
    UINode build(ReportRequest rreq, ReportContext rctx, HttpServletRequest req, XDOPrincipal user) throws IOException {
      TableLayoutBean table = new TableLayoutBean("100%");
      table.setStyleClass("OraPromptText");
      addParameters(table, rreq, rctx, req, user);
      return table;
    }
  }
%><%
  // Fragment (div "parameter" inside form parameterForm of the schedule pages): the controls of the
  // report's parameters. The report comes from _xdo, else from report_url.
  String ctx = request.getContextPath();
  HttpServletRequest req = request;
  if (request.getParameter("_xdo") == null && request.getParameter("report_url") != null) {
    final String path = request.getParameter("report_url");
    req = new HttpServletRequestWrapper(request) {
      public String getParameter(String name) {
        return "_xdo".equals(name) ? path : super.getParameter(name);
      }
    };
  }
  HttpReportRequest rreq = new HttpReportRequest(req);
  Report report = ReportRepository.getReport(rreq.getReportAbsPath());
  UINode controls = new ParameterControls().build(rreq, report.getReportContext(), request, (XDOPrincipal) GlobalUser.get());
  render(controls, request, response, config, out);
%><script type="text/javascript">
  var xdoParameterURL = '<%= js(ctx + "/parameter.jsp?_xdo=" + url(rreq.getReportAbsPath())) %>';
</script>
