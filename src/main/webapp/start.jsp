<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%@ include file="/WEB-INF/jspf/items.jspf" %><%@ page import="oracle.apps.xdo.servlet.ui.UIUtils" %><%
  // Fragment of the Reports page without a path: the start folders (shared folders, my folders,
  // and for an administrator the users' folders).
  String ctx = request.getContextPath();
  XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
  int direction = new LocaleContext(NLSUtils.getCurrentLocale(request)).getReadingDirection();
%><div class="xdoPage">
<div><%= UIUtils.buildNavBreadCrumb(request, "", ctx, direction) %></div>
<% writeItems(out, request, GlobalContext.getResourceProvider().getStartFolders(), false); %>
<% if (user.hasRole("XMLP_ADMIN")) { %>
<p><a class="OraLinkText" href="<%= ctx %>/servlet/report?f=userhome"><%= msg(request, "USERS_FOLDER_LINK", "Users") %></a></p>
<% } %>
</div>
