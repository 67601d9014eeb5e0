<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%
  // Opened in the viewer's message frame (after "View") or in an output frame (when the report's
  // query is too long for a URL): posts the viewer form to the report servlet, into the output
  // frame that takes the chosen format, or into this frame itself.
  String ctx = request.getContextPath();
%><html><head><title>message</title>
<link rel="stylesheet" type="text/css" href="<%= ctx %>/xdo/styles/xdo.css"></head>
<body><span class="OraPromptText"><%= msg(request, "NAVIGATOR_PROCESSING", "Processing......") %></span>
<script type="text/javascript">
(function () {
  var p = window.parent;
  var form = p.document.xdoRptForm;
  if (p == window || form == null) return;
  var target = window.name;
  if (target == "xdo-message" || target == "") {
    target = form._xf && form._xf.value == "html" ? "xdo-report-body" : "xdo-bin-body";
    var other = target == "xdo-report-body" ? "xdo-bin-body" : "xdo-report-body";
    var frame = p.document.getElementById(target);
    if (frame && target == "xdo-bin-body") frame.style.display = "block";
    var o = p.document.getElementById(other);
    if (o) o.style.display = "none";
    var clock = p.document.getElementById("xdoLoading");
    if (clock) clock.style.display = "block";
  }
  var action = form.action, oldTarget = form.target;
  form._xpf.value = "";
  form.action = "<%= js(ctx) %>/servlet/xdo";
  form.target = target;
  form.submit();
  form.action = action;
  form.target = oldTarget;
  if (window.name == "xdo-message") p.document.getElementById("xdo-message").style.display = "none";
})();
</script></body></html>
