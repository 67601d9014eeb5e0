<%@ page contentType="text/html; charset=UTF-8" %><%@ page import="oracle.apps.xdo.servlet.ui.LovSearchResults,oracle.cabo.ui.UINode" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  // Search window of a searchable list of values (opened by LovSearchWin with prompt, paramName,
  // formName, _xdo and paramValue). The search form and the result pages read the search from the
  // session when it is not in their request.
  String[] keys = { "_xdo", "paramName", "paramValue", "prompt", "formName" };
  for (int i = 0; i < keys.length; i++) {
    String v = request.getParameter(keys[i]);
    if (v != null) session.setAttribute(keys[i], v);
  }
  if (request.getParameter("paramName") != null) session.setAttribute("paramId", request.getParameter("paramName"));
  String qs = request.getQueryString();
  session.setAttribute("currentUrl", request.getContextPath() + "/lovSearch.jsp" + (qs == null ? "" : "?" + qs));
  render(new LovSearchResults().renderPage(request, false), request, response, config, out);
%>
