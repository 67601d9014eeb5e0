<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%@ page import="oracle.apps.xdo.servlet.ui.UIUtils,oracle.apps.xdo.servlet.security.SecurityHandler,oracle.apps.xdo.servlet.security.GuestUser,oracle.apps.fnd.i18n.util.NLSMapper" %><%
  // Sign-in page. The security filter forwards here with the asked-for URL in the request attribute
  // "_xdo_redirect"; the form posts back to this page. Field names SUBMIT_BUTTON, GUEST_BUTTON,
  // _xuil and _accessible are the ones UIUtils.handleCookie reads.
  String ctx = request.getContextPath();
  String redirect = (String) request.getAttribute("_xdo_redirect");
  if (redirect == null) redirect = request.getParameter("_xdo_redirect");
  if (redirect == null || !redirect.startsWith(ctx + "/") || redirect.startsWith(ctx + "/login.jsp"))
    redirect = ctx + "/servlet/report";
  boolean guestAllowed = "true".equalsIgnoreCase(GlobalContext.getProperty("GUEST_FOLDER"));
  String username = request.getParameter("id");
  String error = null;

  XDOPrincipal user = null;
  if (request.getParameter("SUBMIT_BUTTON") != null) {
    String password = request.getParameter("passwd");
    if (username != null && username.trim().length() > 0 && password != null)
      user = SecurityHandler.getHandler().getPrincipal(username.trim(), password);
    if (user == null)
      error = NLSUtils.getString(request, "LOGIN_ERROR", "Invalid username or password.");
  } else if (request.getParameter("GUEST_BUTTON") != null && guestAllowed) {
    user = new GuestUser();
  }

  if (user != null) {
    session.setAttribute("_xdo_principal", user);
    try {
      GlobalUser.set(user);
      UIUtils.handleCookie(request, response, session, NLSUtils.getSSOLocale(request));
    } finally {
      GlobalUser.set(null);
    }
    session.setAttribute(UIUtils.PREFERENCE_LOADED, Boolean.TRUE);
    // The user's locale properties, as the security filter sets them for a single sign-on user.
    Locale uiLocale = (Locale) session.getAttribute("_xuil");
    if (uiLocale != null) {
      user.setProperty("USER_UI_LOCALE", uiLocale.toString());
      String olang = NLSMapper.getLanguage(14, 13, uiLocale.getLanguage());
      if (olang != null) user.setProperty("USER_UI_ORACLE_LANG", olang);
    }
    String locale = (String) session.getAttribute("_xl");
    if (locale != null) {
      user.setProperty("USER_REPORT_LOCALE", locale);
      int idx = locale.indexOf("_");
      String olang = NLSMapper.getLanguage(14, 13, idx > 0 ? locale.substring(0, idx) : locale);
      if (olang != null) user.setProperty("USER_REPORT_ORACLE_LANG", olang);
    }
    response.sendRedirect(user instanceof GuestUser ? ctx + "/servlet/report" : redirect);
    return;
  }

  String current = XDOCookie.getXDOCookie(request, response).getUILocale();
  Locale[] uiLocales = NLSUtils.getAvailableUILocales();
  if (!NLSUtils.existsInUILocales(NLSUtils.buildLocale(current))) current = Locale.US.toString();
%><html><head><title><%= msg(request, "LOGIN_TITLE", "Sign In") %></title>
<link rel="stylesheet" type="text/css" href="<%= ctx %>/xdo/styles/xdo.css">
<script type="text/javascript">
  // Loaded into a page's div or frame after the session ended: show the sign-in page on its own.
  if (window.loadDoc || window.top != window.self) window.top.location.href = '<%= ctx %>/login.jsp';
</script></head>
<body onload="document.getElementById('id').focus()"><div class="xdoPage">
<div class="p_OraProductBrandingCompactText"><%= msg(request, "XML_PUBLISHER_PRODUCT_NAME", "Reporting Server") %></div>
<div class="OraHeader"><%= msg(request, "LOGIN_TITLE", "Sign In") %></div>
<% if (error != null) { %><div class="xdoError"><%= esc(error) %></div><% } %>
<form name="loginForm" method="post" action="<%= ctx %>/login.jsp">
<input type="hidden" name="_xdo_redirect" value="<%= esc(redirect) %>">
<table class="OraPromptText">
<tr><td><label for="id"><%= msg(request, "LOGIN_USERNAME", "Username") %></label></td>
    <td><input type="text" id="id" name="id" size="25" value="<%= esc(username) %>"></td></tr>
<tr><td><label for="passwd"><%= msg(request, "LOGIN_PASSWORD", "Password") %></label></td>
    <td><input type="password" id="passwd" name="passwd" size="25" autocomplete="off"></td></tr>
<tr><td><label for="_xuil"><%= msg(request, "LOGIN_UI_LANGUAGE", "UI Language") %></label></td>
    <td><select id="_xuil" name="_xuil">
<% for (int i = 0; i < uiLocales.length; i++) { %>
      <option value="<%= esc(uiLocales[i].toString()) %>"<%= uiLocales[i].toString().equals(current) ? " selected" : "" %>><%= esc(NLSUtils.getLocaleDisplayName(request, uiLocales[i])) %></option>
<% } %>
    </select></td></tr>
<tr><td></td><td><input type="checkbox" id="_accessible" name="_accessible" value="1"> <label for="_accessible"><%= msg(request, "LOGIN_ACCESSIBILITY", "Accessibility Mode") %></label></td></tr>
<tr><td></td><td><input type="submit" name="SUBMIT_BUTTON" value="<%= msg(request, "LOGIN_BUTTON", "Sign In") %>">
<% if (guestAllowed) { %> <input type="submit" name="GUEST_BUTTON" value="<%= msg(request, "GUEST_BUTTON", "Guest") %>"><% } %>
</td></tr>
</table>
</form>
</div></body></html>
