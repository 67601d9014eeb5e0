<%@ page contentType="text/javascript; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%!
  // Messages the scripts show, in the user's language (xdoMsg of xdo.js reads them).
  static final String[][] MESSAGES = {
    { "DELETE", "Delete" },
    { "DELETE_CONFIRM", "Delete this item?" },
    { "DELETE_FAILED", "The item could not be deleted." },
    { "EDITOR_AUTO_LAYOUT_FAILED", "The layout could not be generated." },
    { "EDITOR_EXTRACT_XLIFF", "Extract translation" },
    { "EDITOR_FIXED_LIST", "(fixed list: kept as it is)" },
    { "EDITOR_LAYOUT_GENERATED", "Layout generated:" },
    { "EDITOR_LOAD_FAILED", "The report definition could not be read." },
    { "EDITOR_NO_SQL", "The report has no SQL data set." },
    { "EDITOR_OTHER_DATA_SET", "(not a SQL data set: kept as it is)" },
    { "EDITOR_SAVED", "The report has been saved." },
    { "EDITOR_SAVE_FAILED", "The report could not be saved." },
    { "EDITOR_UPLOADED", "The file has been uploaded." },
    { "EDITOR_UPLOAD_FAILED", "The file could not be uploaded." },
    { "LOAD_ERROR", "The page could not be loaded." },
  };
%>if (window.xdo == null) xdo = {};
if (xdo.messages == null)
  xdo.messages = {};
<% for (int i = 0; i < MESSAGES.length; i++) { %>xdo.messages['<%= MESSAGES[i][0] %>'] = '<%= js(NLSUtils.getString(request, MESSAGES[i][0], MESSAGES[i][1])) %>';
<% } %>
