<%@ page contentType="text/javascript; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%!
  // Messages the scripts show, in the user's language (xdoMsg of xdo.js reads them).
  static final String[][] MESSAGES = {
    { "LOAD_ERROR", "The page could not be loaded." },
    { "DELETE_FAILED", "The item could not be deleted." },
  };
%>if (window.xdo == null) xdo = {};
if (xdo.messages == null)
  xdo.messages = {};
<% for (int i = 0; i < MESSAGES.length; i++) { %>xdo.messages['<%= MESSAGES[i][0] %>'] = '<%= js(NLSUtils.getString(request, MESSAGES[i][0], MESSAGES[i][1])) %>';
<% } %>
