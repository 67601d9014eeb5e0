<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%@ page import="oracle.apps.xdo.servlet.security.SecurityHandler,oracle.apps.xdo.service.util.ConfigParams" %><%
  // Excel analyzer in its plainest form: the report's data for the viewer's parameter values is
  // rendered here and handed to the report template service (embedData), which writes it through
  // ExcelServiceTemplate into a copy of the blank workbook of the service's config folder
  // (blankReportTemplate.xls) named after the report, made in the service's tmp dir (the only folder it
  // takes a workbook from), and sends it as an .xls download.
  String ctx = request.getContextPath();
  XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
  String report = request.getParameter("reportPath");
  if (user == null || !user.hasRole("XMLP_ANALYZER_EXCEL") || report == null || !report.endsWith(".xdo")
      || report.indexOf("../") >= 0
      || (!report.startsWith("/~" + user.getName()) && !SecurityHandler.getHandler().checkPathPermission(user, report))) {
    response.sendRedirect(ctx + "/deny.jsp");
    return;
  }
  ByteArrayOutputStream data = new ByteArrayOutputStream();
  ReportRepository.getReport(report).renderReportXML(data, new HttpReportRequest(request));

  String configDir = (String) ConfigParams.getConfigProps().get("xmlp-online-config-dir");
  if (configDir == null)
    configDir = application.getRealPath("/WEB-INF");
  File dir = File.createTempFile("xdoexcel", "", new File((String) ConfigParams.getConfigProps().get("system-tmp-dir")));
  dir.delete();
  dir.mkdirs();
  String name = report.substring(report.lastIndexOf('/') + 1);
  File workbook = new File(dir, name.substring(0, name.length() - 4).replaceAll("[\\\\/:*?\"<>|]", "_") + ".xls");
  InputStream blank = new FileInputStream(new File(configDir, "blankReportTemplate.xls"));
  OutputStream copy = new FileOutputStream(workbook);
  try {
    byte[] buf = new byte[4096];
    for (int n; (n = blank.read(buf)) > 0; )
      copy.write(buf, 0, n);
  } finally {
    blank.close();
    copy.close();
  }
  out.clear();
  try {
    request.getRequestDispatcher("/servlet/reporttemplateservice?embedData=true&excelTemplate="
        + url(workbook.getAbsolutePath()) + "&reportData=" + url(data.toString("UTF-8"))).forward(request, response);
  } finally {
    workbook.delete();
    dir.delete();
  }
%>
