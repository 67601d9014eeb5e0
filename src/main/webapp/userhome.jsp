<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%@ include file="/WEB-INF/jspf/items.jspf" %><%
  // Fragment of the Reports page for f=userhome: every user's home folder (administrators only;
  // the resource provider lists them only for XMLP_ADMIN).
  String ctx = request.getContextPath();
%><div class="xdoPage">
<div class="OraBreadCrumbs"><a class="OraBreadCrumbs" href="<%= ctx %>/servlet/report?f="><%= msg(request, "HOME_PAGE_LINK", "Home") %></a>&nbsp;&gt;&nbsp;<%= msg(request, "USERS_FOLDER_LINK", "Users") %></div>
<% writeItems(out, request, GlobalContext.getResourceProvider().getUserHomeFolders(), false); %>
</div>
