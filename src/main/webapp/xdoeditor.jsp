<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%@ page import="oracle.apps.xdo.servlet.security.SecurityHandler" %><%
  // Report editor (role XMLP_DEVELOPER, checked by the security filter), r = the report's .xdo path.
  // The page is driven by xdo/jslib/editor.js through action.jsp and the resource servlet: load and save the
  // definition, data sources, templates, samples, uploads, XLIFF and auto layout.
  String ctx = request.getContextPath();
  XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
  String report = request.getParameter("r");
  if (report == null || !report.endsWith(".xdo")
      || (!report.startsWith("/~" + user.getName()) && !SecurityHandler.getHandler().checkPathPermission(user, report))) {
    response.sendRedirect(ctx + "/deny.jsp");
    return;
  }
%><html><head><title><%= msg(request, "EDIT_REPORT", "Edit") %></title>
<link rel="stylesheet" type="text/css" href="<%= ctx %>/xdo/styles/xdo.css">
<script type="text/javascript" src="<%= ctx %>/xdo/jslib/xdo.js"></script>
<script type="text/javascript" src="<%= ctx %>/translatedjs.jsp"></script>
<script type="text/javascript" src="<%= ctx %>/xdo/jslib/editor.js"></script>
</head>
<body onload="xdoEditor.init('<%= js(ctx) %>', '<%= js(report) %>')"><div class="xdoPage xdoEditor">
<div id="edMessage" class="xdoMessage"></div>
<div>
<input type="button" value="<%= msg(request, "SAVE_BUTTON", "Save") %>" onclick="xdoEditor.save()">
<input type="button" value="<%= msg(request, "VIEW_REPORT", "View") %>" onclick="xdoEditor.view()">
</div>

<div class="OraHeaderSub"><%= msg(request, "EDITOR_GENERAL", "General") %></div>
<table summary="">
<tr><td><label for="edTitle"><%= msg(request, "EDITOR_TITLE", "Title") %></label></td><td><input id="edTitle" size="50"></td></tr>
<tr><td><label for="edDescription"><%= msg(request, "EDITOR_DESCRIPTION", "Description") %></label></td><td><textarea id="edDescription" rows="2" cols="50"></textarea></td></tr>
<tr><td><label for="edDataSource"><%= msg(request, "EDITOR_DEFAULT_DATA_SOURCE", "Default Data Source") %></label></td><td><select id="edDataSource"></select></td></tr>
<tr><td><label for="edColumns"><%= msg(request, "EDITOR_PARAMETER_COLUMNS", "Parameters per line") %></label></td><td><input id="edColumns" size="4"></td></tr>
<tr><td></td><td id="edProperties"></td></tr>
</table>

<div class="OraHeaderSub"><%= msg(request, "EDITOR_DATA_MODEL", "Data Model") %></div>
<div><label for="edDefaultDataSet"><%= msg(request, "EDITOR_MAIN_DATA_SET", "Main Data Set") %></label> <select id="edDefaultDataSet"></select>
<input type="button" value="<%= msg(request, "EDITOR_NEW_DATA_SET", "New SQL Data Set") %>" onclick="xdoEditor.addDataSet()"></div>
<div id="edDataSets"></div>

<div class="OraHeaderSub"><%= msg(request, "EDITOR_PARAMETERS", "Parameters") %></div>
<div id="edParameters"></div>
<input type="button" value="<%= msg(request, "EDITOR_NEW_PARAMETER", "New Parameter") %>" onclick="xdoEditor.addParameter()">

<div class="OraHeaderSub"><%= msg(request, "EDITOR_LISTS_OF_VALUES", "Lists of Values") %></div>
<div id="edValueSets"></div>
<input type="button" value="<%= msg(request, "EDITOR_NEW_LOV", "New List of Values") %>" onclick="xdoEditor.addValueSet()">

<div class="OraHeaderSub"><%= msg(request, "EDITOR_LAYOUTS", "Layouts") %></div>
<div><label for="edDefaultTemplate"><%= msg(request, "EDITOR_DEFAULT_LAYOUT", "Default Layout") %></label> <select id="edDefaultTemplate"></select>
<input type="button" value="<%= msg(request, "EDITOR_NEW_LAYOUT", "New Layout") %>" onclick="xdoEditor.addTemplate()">
<input type="button" value="<%= msg(request, "EDITOR_AUTO_LAYOUT", "Generate RTF Layout") %>" onclick="xdoEditor.autoLayout()"></div>
<div id="edTemplates"></div>

<div class="OraHeaderSub"><%= msg(request, "EDITOR_FILES", "Files of the Report") %></div>
<div id="edFiles"></div>
<form name="edUpload" method="post" enctype="multipart/form-data" target="edUploadFrame">
<label for="edUploadFile"><%= msg(request, "EDITOR_UPLOAD_LAYOUT", "Upload a layout or translation file") %></label>
<input type="file" id="edUploadFile" name="file">
<input type="button" value="<%= msg(request, "UPLOAD_BUTTON", "Upload") %>" onclick="xdoEditor.upload(this.form, 'up')">
</form>
<form name="edUploadSample" method="post" enctype="multipart/form-data" target="edUploadFrame">
<label for="edSampleFile"><%= msg(request, "EDITOR_UPLOAD_SAMPLE", "Upload sample data (XML)") %></label>
<input type="file" id="edSampleFile" name="file">
<input type="button" value="<%= msg(request, "UPLOAD_BUTTON", "Upload") %>" onclick="xdoEditor.upload(this.form, 'upsample')">
</form>
<iframe name="edUploadFrame" id="edUploadFrame" src="<%= ctx %>/blank.html" style="display:none" title="upload"></iframe>
</div></body></html>
