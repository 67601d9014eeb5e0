<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  // Shown when the signed-in user may not open the page asked for. Request attribute
  // "header" = "false" leaves out the title bar.
  String ctx = request.getContextPath();
  boolean header = !"false".equals(request.getAttribute("header"));
%><html><head><title><%= msg(request, "ACCESS_DENIED_TITLE", "Access Denied") %></title>
<link rel="stylesheet" type="text/css" href="<%= ctx %>/xdo/styles/xdo.css"></head>
<body><div class="xdoPage">
<% if (header) { %><div class="p_OraProductBrandingCompactText"><%= msg(request, "XML_PUBLISHER_PRODUCT_NAME", "Reporting Server") %></div><% } %>
<div class="OraHeader"><%= msg(request, "ACCESS_DENIED_TITLE", "Access Denied") %></div>
<p class="xdoError"><%= msg(request, "ACCESS_DENIED_MSG", "You do not have permission to access this page.") %></p>
<p><a class="OraLinkText" href="<%= ctx %>/servlet/report" target="_top"><%= msg(request, "HOME_PAGE_LINK", "Home") %></a></p>
</div></body></html>
