<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%@ include file="/WEB-INF/jspf/items.jspf" %><%@ page import="oracle.apps.xdo.servlet.resources.ResourceProvider,oracle.apps.xdo.servlet.security.SecurityHandler,oracle.apps.xdo.servlet.ui.UIUtils,oracle.apps.xdo.servlet.metadata.MetaDataStore" %><%
  // Fragment of the Reports page (div "navigator", loaded by ReportView):
  //   f=<folder>          the folder's contents, with create-folder, create-report and upload when
  //                       the session allows them (_can_create_folder, _can_create_report);
  //                       _xaction=newfolder|newreport and name=<name> first create the item;
  //   r=<report>&h=1      the report's links and its history;
  //   r=<report>&e=1      the report's links and the report editor.
  String ctx = request.getContextPath();
  XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
  int direction = new LocaleContext(NLSUtils.getCurrentLocale(request)).getReadingDirection();
  ResourceProvider provider = GlobalContext.getResourceProvider();
  SecurityHandler sm = SecurityHandler.getHandler();
  String report = request.getParameter("r");
  String folder = request.getParameter("f");
  String home = "/~" + user.getName();

  if (report != null && report.trim().length() > 0) {
    report = report.trim();
    if (!report.startsWith(home) && !sm.checkPathPermission(user, report)) {
%><div class="xdoError"><%= msg(request, "ACCESS_DENIED_MSG", "You do not have permission to access this page.") %></div><%
      return;
    }
    boolean edit = "1".equals(request.getParameter("e"));
    render(UIUtils.buildReportBreadCrumbAndLinks(request, report, ctx, user, direction,
                                                 edit ? UIUtils.EDIT_REPORT_PAGE : UIUtils.HISTORY_REPORT_PAGE),
           request, response, config, out);
    if (edit) {
%><iframe id="xdoEditorFrame" name="xdoEditorFrame" src="<%= ctx %>/xdoeditor.jsp?r=<%= esc(url(report)) %>" title="editor" frameborder="0" style="width:100%;height:640px"></iframe><%
    } else if (SchedulerServlet.isSchedulerConfigured() && !user.hasRole("XMLP_GUEST")) {
%><iframe id="xdoHistoryFrame" name="xdoHistoryFrame" src="<%= ctx %>/servlet/reporthistory?report_url=<%= esc(url(report)) %>" title="history" frameborder="0" style="width:100%;height:500px"></iframe><%
    } else {
%><p class="OraInlineInfoText"><%= msg(request, "NAVIGATOR_NO_HISTORY", "There is no report history: the scheduler is not configured.") %></p><%
    }
    return;
  }

  if (folder == null || folder.trim().length() == 0) folder = "/";
  folder = folder.trim();
  if (!folder.startsWith(home) && !sm.checkFolderPermission(user, folder)) {
%><div class="xdoError"><%= msg(request, "ACCESS_DENIED_MSG", "You do not have permission to access this page.") %></div><%
    return;
  }
  boolean canCreateFolder = Boolean.TRUE.equals(session.getAttribute("_can_create_folder"));
  boolean canCreateReport = Boolean.TRUE.equals(session.getAttribute("_can_create_report"));
  String base = "/".equals(folder) ? "" : folder;

  // create a folder or a report in this folder
  String action = request.getParameter("_xaction");
  String name = request.getParameter("name");
  String message = null, error = null;
  if (action != null && name != null) {
    name = name.trim();
    try {
      if (name.length() == 0 || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.startsWith(".") || name.startsWith("~"))
        error = NLSUtils.getString(request, "NAVIGATOR_INVALID_NAME", "Invalid name:") + " " + name;
      else if (provider.resourceExists(base + "/" + name))
        error = NLSUtils.getString(request, "NAVIGATOR_NAME_EXISTS", "An item with this name already exists:") + " " + name;
      else if ("newfolder".equals(action) && canCreateFolder) {
        provider.createFolder(base + "/" + name);
        message = NLSUtils.getString(request, "NAVIGATOR_FOLDER_CREATED", "Folder created:") + " " + name;
      } else if ("newreport".equals(action) && canCreateReport) {
        String xdo = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
          + "<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\">\n"
          + "  <title>" + esc(name) + "</title>\n"
          + "  <properties>\n"
          + "    <property name=\"showControls\" value=\"true\"/>\n"
          + "    <property name=\"online\" value=\"true\"/>\n"
          + "    <property name=\"autoRun\" value=\"true\"/>\n"
          + "  </properties>\n"
          + "</report>\n";
        String reportPath = base + "/" + name + "/" + name + ".xdo";
        provider.createReport(reportPath, new ByteArrayInputStream(xdo.getBytes("UTF-8")));
        MetaDataStore.updateReportMetaData(reportPath);
        message = NLSUtils.getString(request, "NAVIGATOR_REPORT_CREATED", "Report created:") + " " + name;
      }
    } catch (SecurityException se) {
      error = NLSUtils.getString(request, "ACCESS_DENIED_MSG", "You do not have permission to access this page.");
    } catch (IOException ioe) {
      error = ioe.getMessage();
    }
  }
  String self = ctx + "/navigator.jsp?f=" + url(folder);
%><div class="xdoPage">
<div><%= UIUtils.buildNavBreadCrumb(request, folder, ctx, direction) %></div>
<% if (message != null) { %><div class="xdoMessage"><%= esc(message) %></div><% } %>
<% if (error != null) { %><div class="xdoError"><%= esc(error) %></div><% } %>
<form name="xdoSearchForm" method="get" action="<%= ctx %>/servlet/search" style="margin:6px 0">
<input type="hidden" name="f" value="<%= esc(folder) %>">
<label for="xdoSearchText" class="OraPromptText"><%= msg(request, "SEARCH", "Search") %></label>
<input type="text" id="xdoSearchText" name="q" size="20">
<input type="submit" value="<%= msg(request, "GO_BUTTON", "Go") %>">
</form>
<% writeItems(out, request, provider.getChildren(folder, new short[]{ Resource.FOLDER, Resource.REPORT }), false); %>
<% if (canCreateFolder || canCreateReport) { %>
<div class="xdoBox">
<div class="OraHeaderSub"><%= msg(request, "FOLDER_TASKS", "Folder and Report Tasks") %></div>
<% if (canCreateFolder) { %>
<div><label for="xdoNewFolder" class="OraPromptText"><%= msg(request, "CREATE_FOLDER", "Create a new folder") %></label>
<input type="text" id="xdoNewFolder" size="20">
<input type="button" value="<%= msg(request, "CREATE_BUTTON", "Create") %>" onclick="loadDoc('<%= esc(js(self)) %>&_xaction=newfolder&name=' + encodeURIComponent(document.getElementById('xdoNewFolder').value), 'navigator')"></div>
<% } %>
<% if (canCreateReport) { %>
<div><label for="xdoNewReport" class="OraPromptText"><%= msg(request, "CREATE_REPORT", "Create a new report") %></label>
<input type="text" id="xdoNewReport" size="20">
<input type="button" value="<%= msg(request, "CREATE_BUTTON", "Create") %>" onclick="loadDoc('<%= esc(js(self)) %>&_xaction=newreport&name=' + encodeURIComponent(document.getElementById('xdoNewReport').value), 'navigator')"></div>
<form name="xdoUploadForm" method="post" enctype="multipart/form-data" action="<%= ctx %>/servlet/navaction" target="_top">
<input type="hidden" name="f" value="<%= "/".equals(folder) ? "/" : esc(url(folder)) %>">
<label for="xdoFileName" class="OraPromptText"><%= msg(request, "UPLOAD_REPORT", "Upload a report (.xdo or .zip)") %></label>
<input type="file" id="xdoFileName" name="xdoFileName">
<input type="checkbox" id="xdoOverwrite" name="overwrite" value="true"> <label for="xdoOverwrite" class="OraPromptText"><%= msg(request, "UPLOAD_OVERWRITE", "Overwrite") %></label>
<input type="submit" value="<%= msg(request, "UPLOAD_BUTTON", "Upload") %>">
</form>
<% } %>
</div>
<% } %>
</div>
