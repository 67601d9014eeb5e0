<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  // Shown in place of a page (or inside a page's div) when the session is gone.
  String ctx = request.getContextPath();
%><html><head><title><%= msg(request, "SESSION_EXPIRED_TITLE", "Session Expired") %></title>
<link rel="stylesheet" type="text/css" href="<%= ctx %>/xdo/styles/xdo.css"></head>
<body><div class="xdoPage">
<div class="OraHeader"><%= msg(request, "SESSION_EXPIRED_TITLE", "Session Expired") %></div>
<p class="OraInstructionText"><%= msg(request, "SESSION_EXPIRED_MSG", "Your session has expired. Please sign in again.") %></p>
<p><a class="OraLinkText" href="<%= ctx %>/login.jsp" target="_top"><%= msg(request, "SIGNIN_LINK", "Sign In") %></a></p>
</div></body></html>
