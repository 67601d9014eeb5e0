<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%@ include file="/WEB-INF/jspf/items.jspf" %><%@ page import="oracle.apps.xdo.servlet.ui.UIUtils" %><%
  // Fragment of the search page (div "search", loaded by SearchServlet with its query string):
  // q = the text looked for in the names, f = the folder searched (default: all shared folders).
  String ctx = request.getContextPath();
  XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
  int direction = new LocaleContext(NLSUtils.getCurrentLocale(request)).getReadingDirection();
  String q = request.getParameter("q");
  String folder = request.getParameter("f");
  if (folder == null || folder.trim().length() == 0) folder = "/";
  q = q == null ? "" : q.trim();
  Resource[] found = q.length() == 0 ? new Resource[0]
    : GlobalContext.getResourceProvider().searchInPath(q, folder, false, new short[]{ Resource.FOLDER, Resource.REPORT });
%><div class="xdoPage">
<div><%= UIUtils.buildSpecialSearchBreadCrumb(request, "", ctx, direction) %></div>
<form name="xdoSearchForm" method="get" action="<%= ctx %>/servlet/search" style="margin:6px 0">
<input type="hidden" name="f" value="<%= esc(folder) %>">
<label for="xdoSearchText" class="OraPromptText"><%= msg(request, "SEARCH", "Search") %></label>
<input type="text" id="xdoSearchText" name="q" size="20" value="<%= esc(q) %>">
<input type="submit" value="<%= msg(request, "GO_BUTTON", "Go") %>">
</form>
<div class="OraInlineInfoText"><%= msg(request, "SEARCH_FOLDER", "Searched in:") %> <%= esc(folder) %></div>
<% writeItems(out, request, found, true); %>
</div>
