<%@ page contentType="text/html; charset=UTF-8" %><%@ page import="oracle.apps.xdo.servlet.ui.LovSearchResults,oracle.apps.xdo.servlet.ui.LovResultSet,oracle.cabo.ui.UINode" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  // Results of a list-of-values search, put into the search window's result area by lovSearch.js:
  //   paramValue=<text>    runs the search (the text may not start with a wildcard);
  //   rst=<key>            one page of results kept from an earlier search (table paging);
  //   cmdName=cancelRequest  the search was cancelled: an empty result area.
  LovSearchResults lov = new LovSearchResults();
  UINode node;
  String rst = request.getParameter("rst");
  String value = request.getParameter("paramValue");
  if ("cancelRequest".equals(request.getParameter("cmdName"))) {
    node = null;
  } else if (rst != null && rst.length() > 0) {
    node = lov.renderResultsTable(pageContext, request, (Hashtable) LovResultSet.getLovRsSet(rst), true);
  } else if (value == null || value.trim().length() == 0 || value.startsWith("%") || value.startsWith("*")) {
    node = lov.getNoDataPage(false, request, "NO_PARAM_VALUE");
  } else {
    node = lov.renderResultsTable(pageContext, request, lov.constructLovQuery(request), false);
  }
  if (node != null) render(node, request, response, config, out);
%>
