<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%@ page import="oracle.apps.xdo.servlet.ui.TimeZoneUtil,oracle.cabo.ui.beans.form.ChoiceBean" %><%
  // Preferences window: the form posts w=1, _xl, _xuil, _xtz, _svg, _accessible and
  // REPORT_VIEWER_HEIGHT to the preference servlet and shows its reply.
  String ctx = request.getContextPath();
  Locale uiLocale = NLSUtils.getCurrentLocale(request);
  String reportLocale = (String) session.getAttribute("_xl");
  String tz = (String) session.getAttribute("_xtz");
  String height = (String) session.getAttribute("REPORT_VIEWER_HEIGHT");
  Locale[] uiLocales = NLSUtils.getAvailableUILocales();
  IPGLocale[] locales = IPGLocale.getAvailableLocales(request);
  UINode tzPicker = TimeZoneUtil.getTimeZonePicker(request, tz);
  ((ChoiceBean) tzPicker).setName("_xtz");
%><html><head><title><%= msg(request, "PREFERENCES_LINK", "Preferences") %></title>
<link rel="stylesheet" type="text/css" href="<%= ctx %>/xdo/styles/xdo.css">
<script type="text/javascript" src="<%= ctx %>/xdo/jslib/xdo.js"></script>
<script type="text/javascript">
function savePreferences() {
  var q = "w=1&" + xdoFormQuery(document.prefForm);
  xdoRequest("<%= js(ctx) %>/servlet/preferences", function (status, text) {
    document.getElementById("prefMessage").innerHTML = status == 200 ? text : "<span class=\"OraErrorText\">" + status + "</span>";
    if (status == 200 && window.opener && !window.opener.closed) window.opener.location.reload();
  }, q);
  return false;
}
</script></head>
<body><div class="xdoPage">
<div class="OraHeader"><%= msg(request, "PREFERENCES_LINK", "Preferences") %></div>
<div id="prefMessage" class="xdoMessage"></div>
<form name="prefForm" onsubmit="return savePreferences()">
<table class="OraPromptText" summary="">
<tr><td><label for="_xuil"><%= msg(request, "PREFERENCE_UI_LANGUAGE", "UI Language") %></label></td><td><select id="_xuil" name="_xuil">
<% for (int i = 0; i < uiLocales.length; i++) { %><option value="<%= esc(uiLocales[i].toString()) %>"<%= uiLocales[i].equals(uiLocale) ? " selected" : "" %>><%= esc(NLSUtils.getLocaleDisplayName(request, uiLocales[i])) %></option><% } %>
</select></td></tr>
<tr><td><label for="_xl"><%= msg(request, "PREFERENCE_REPORT_LOCALE", "Report Locale") %></label></td><td><select id="_xl" name="_xl">
<% for (int i = 0; i < locales.length; i++) { %><option value="<%= esc(locales[i].toString()) %>"<%= locales[i].toString().equals(reportLocale) ? " selected" : "" %>><%= esc(locales[i].getDisplayName()) %></option><% } %>
</select></td></tr>
<tr><td><label for="_xtz"><%= msg(request, "PREFERENCE_TIME_ZONE", "Report Time Zone") %></label></td><td><% render(tzPicker, request, response, config, out); %></td></tr>
<tr><td><label for="REPORT_VIEWER_HEIGHT"><%= msg(request, "PREFERENCE_VIEWER_HEIGHT", "Report Viewer Height") %></label></td><td><input type="text" id="REPORT_VIEWER_HEIGHT" name="REPORT_VIEWER_HEIGHT" size="6" value="<%= esc(height) %>"></td></tr>
<tr><td></td><td><input type="checkbox" id="_svg" name="_svg" value="yes"<%= "true".equals(session.getAttribute("_svg")) ? " checked" : "" %>> <label for="_svg"><%= msg(request, "PREFERENCE_SVG", "Show charts as SVG") %></label></td></tr>
<tr><td></td><td><input type="checkbox" id="_accessible" name="_accessible" value="yes"<%= "true".equals(session.getAttribute("_accessible")) ? " checked" : "" %>> <label for="_accessible"><%= msg(request, "LOGIN_ACCESSIBILITY", "Accessibility Mode") %></label></td></tr>
<tr><td></td><td><input type="submit" value="<%= msg(request, "SAVE_BUTTON", "Save") %>"> <input type="button" value="<%= msg(request, "CLOSE_BUTTON", "Close") %>" onclick="window.close()"></td></tr>
</table>
</form>
</div></body></html>
