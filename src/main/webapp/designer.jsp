<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%@ page import="oracle.apps.xdo.servlet.security.SecurityHandler,oracle.apps.xdo.service.report.FolderNavigationService" %><%
  // Layout builder in its plainest form: a title, tables and charts on the fields of a report's
  // data, saved as an online layout (.xpt) of the report and viewed through the report servlet.
  // The data's structure comes from the crosstab servlet (c=init, c=xml); a POST with action=save
  // stores the layout.
  String ctx = request.getContextPath();
  XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
  String report = request.getParameter("_xdo");
  if (user == null || !user.hasRole("XMLP_TEMPLATE_DESIGNER") || report == null || !report.endsWith(".xdo")
      || report.indexOf("../") >= 0
      || (!report.startsWith("/~" + user.getName()) && !SecurityHandler.getHandler().checkPathPermission(user, report))) {
    response.sendRedirect(ctx + "/deny.jsp");
    return;
  }
  if ("POST".equals(request.getMethod()) && "save".equals(request.getParameter("action"))) {
    String name = request.getParameter("name");
    String xpt = request.getParameter("xpt");
    String result;
    if (name == null || name.trim().length() == 0 || xpt == null) {
      result = "Error";
    } else {
      name = name.trim();
      try {
        FolderNavigationService.saveNewTemplateDataXML(report, name, name.replaceAll("[^A-Za-z0-9_-]", "_") + ".xpt",
            "xpt", null, new ByteArrayInputStream(xpt.getBytes("UTF-8")), true);
        result = "OK";
      } catch (Exception e) {
        result = "Error";
      }
    }
    out.clearBuffer();
    response.setContentType("text/plain; charset=UTF-8");
    out.print(result);
    return;
  }
%><html><head><title><%= msg(request, "LAYOUT_BUILDER", "Layout Builder") %></title>
<link rel="stylesheet" type="text/css" href="<%= ctx %>/xdo/styles/xdo.css">
<script type="text/javascript" src="<%= ctx %>/xdo/jslib/xdo.js"></script>
<script type="text/javascript">
var ds = {
  ctx: '<%= js(ctx) %>',
  report: '<%= js(report) %>',
  fields: [],
  types: {},     // each field's dataType from the data structure
  items: [],     // the layout's parts: { kind: "table", fields, total } or { kind: "chart", type, label, value }
  saved: null,
  message: function (text) { document.getElementById("dsMessage").innerHTML = text; },
  esc: function (s) {
    return String(s == null ? "" : s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;");
  },
  leaf: function (path) { return path.substring(path.lastIndexOf("/") + 1); },

  init: function () {
    ds.message(xdoMsg("LOADING", "Loading..."));
    var servlet = ds.ctx + "/servlet/crosstab";
    xdoRequest(servlet + "?c=init&_xdo=" + encodeURIComponent(ds.report), function (status, name) {
      if (status != 200 || !name) { ds.message(xdoMsg("LOAD_ERROR", "The data could not be loaded.")); return; }
      xdoRequest(servlet + "?c=xml&xml=" + encodeURIComponent(name.replace(/^\s+|\s+$/g, "")), function (status, text, req) {
        var doc = req.responseXML || new DOMParser().parseFromString(text, "text/xml");
        (function walk(e, path) {
          for (var n = e.firstChild; n; n = n.nextSibling) {
            if (n.nodeType != 1) continue;
            var p = path + "/" + n.getAttribute("name");
            if (n.nodeName == "element") { ds.fields.push(p); ds.types[p] = n.getAttribute("dataType"); } else walk(n, p);
          }
        })(doc.documentElement, "/" + doc.documentElement.getAttribute("name"));
        var boxes = "";
        for (var f = 0; f < ds.fields.length; f++)
          boxes += "<label><input type=\"checkbox\" name=\"dsField\" value=\"" + ds.esc(ds.fields[f]) + "\"> "
                 + ds.esc(ds.leaf(ds.fields[f])) + "</label><br>";
        document.getElementById("dsFields").innerHTML = boxes;
        var ids = ["dsLabel", "dsValue"];
        for (var l = 0; l < ids.length; l++) {
          var sel = document.getElementById(ids[l]);
          for (var g = 0; g < ds.fields.length; g++) {
            var o = document.createElement("option");
            o.value = ds.fields[g];
            o.text = ds.leaf(ds.fields[g]);
            sel.appendChild(o);
          }
        }
        ds.message("");
      });
    });
  },

  addTable: function () {
    var boxes = document.getElementsByName("dsField"), fields = [];
    for (var i = 0; i < boxes.length; i++) if (boxes[i].checked) fields.push(boxes[i].value);
    if (fields.length == 0) { ds.message(xdoMsg("DESIGNER_NO_FIELD", "Choose the table's fields.")); return; }
    ds.items.push({ kind: "table", fields: fields, total: document.getElementById("dsTotal").checked });
    ds.list();
  },

  addChart: function () {
    ds.items.push({ kind: "chart", type: document.getElementById("dsType").value,
                    label: document.getElementById("dsLabel").value, value: document.getElementById("dsValue").value });
    ds.list();
  },

  remove: function (i) {
    ds.items.splice(i, 1);
    ds.list();
  },

  list: function () {
    var html = "";
    for (var i = 0; i < ds.items.length; i++) {
      var it = ds.items[i], text;
      if (it.kind == "table") {
        var names = [];
        for (var f = 0; f < it.fields.length; f++) names.push(ds.leaf(it.fields[f]));
        text = xdoMsg("DESIGNER_TABLE", "Table") + ": " + names.join(", ");
      } else {
        text = xdoMsg("DESIGNER_CHART", "Chart") + " (" + it.type + "): " + ds.leaf(it.value) + " / " + ds.leaf(it.label);
      }
      html += "<li>" + ds.esc(text) + " <a href=\"#\" onclick=\"ds.remove(" + i + ");return false;\">"
            + xdoMsg("REMOVE", "Remove") + "</a></li>";
    }
    document.getElementById("dsItems").innerHTML = "<ol>" + html + "</ol>";
  },

  prop: function (key, value) {
    return "<Property key=\"" + ds.esc(key) + "\" value=\"" + ds.esc(value) + "\"/>";
  },

  // the layout as an online template: Report/Page/Body holding a title text box, then each Table
  // (a Column per field, a total row when asked) and Chart (label field grouped, value summed)
  design: function () {
    var x = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Report xptformat=\"1.0\"><Page><Body>\n";
    var title = document.getElementById("dsTitle").value;
    if (title) x += "<TextBox display=\"block\"><B>" + ds.esc(title) + "</B></TextBox>\n";
    for (var i = 0; i < ds.items.length; i++) {
      var it = ds.items[i];
      if (it.kind == "table") {
        x += "<Table>\n";
        for (var f = 0; f < it.fields.length; f++)
          x += "<Column><HeaderCell>" + ds.esc(ds.leaf(it.fields[f])) + "</HeaderCell><ColumnCell><Field>"
             + ds.esc(it.fields[f]) + "</Field></ColumnCell></Column>\n";
        if (it.total) {
          x += "<Row type=\"analytic\">";
          // an empty cell sums its column; a text column is counted instead
          for (var c = 0; c < it.fields.length; c++) x += c == 0 ? "<Cell>" + xdoMsg("DESIGNER_TOTAL", "Total") + "</Cell>"
              : ds.types[it.fields[c]] == "number" ? "<Cell/>" : "<Cell>" + ds.prop("function", "count") + "</Cell>";
          x += "</Row>\n";
        }
        x += "</Table>\n";
      } else {
        var group = it.label.substring(0, it.label.lastIndexOf("/"));
        x += "<Chart>" + ds.prop("chartGType", it.type) + ds.prop("chartWidth", "400px") + ds.prop("chartHeight", "250px")
           + "<Graph><LocalGridData><RowLabels><repeatWith group=\"true\" select=\"" + ds.esc(group) + "\"><binding select=\""
           + ds.esc(it.label) + "\"/></repeatWith></RowLabels><DataValues><RowData><binding select=\"" + ds.esc(it.value)
           + "\" formula=\"sum\"/></RowData></DataValues></LocalGridData></Graph></Chart>\n";
      }
    }
    return x + "</Body></Page></Report>\n";
  },

  save: function () {
    var name = document.getElementById("dsName").value.replace(/^\s+|\s+$/g, "");
    if (!name) { ds.message(xdoMsg("DESIGNER_NO_NAME", "Enter a layout name.")); return; }
    var body = "action=save&_xdo=" + encodeURIComponent(ds.report) + "&name=" + encodeURIComponent(name)
             + "&xpt=" + encodeURIComponent(ds.design());
    xdoRequest(ds.ctx + "/designer.jsp", function (status, text) {
      if (status == 200 && text.replace(/^\s+|\s+$/g, "") == "OK") {
        ds.saved = name;
        ds.message(xdoMsg("DESIGNER_SAVED", "The layout was saved."));
        document.getElementById("dsPdf").disabled = false;
        document.getElementById("dsHtml").disabled = false;
      } else {
        ds.message(xdoMsg("DESIGNER_SAVE_ERROR", "The layout could not be saved."));
      }
    }, body);
  },

  view: function (format) {
    window.open(ds.ctx + "/servlet/xdo?_xdo=" + encodeURIComponent(ds.report) + "&_xt=" + encodeURIComponent(ds.saved)
        + "&_xf=" + format, "_blank");
  }
};
</script>
</head>
<body onload="ds.init()"><div class="xdoPage">
<div class="OraHeader"><%= msg(request, "LAYOUT_BUILDER", "Layout Builder") %> - <%= esc(report.substring(report.lastIndexOf('/') + 1)) %></div>
<div id="dsMessage" class="xdoMessage"></div>
<table summary=""><tr valign="top"><td>
<div class="OraHeaderSub"><%= msg(request, "DESIGNER_TABLE", "Table") %></div>
<div id="dsFields"></div>
<label><input type="checkbox" id="dsTotal"> <%= msg(request, "DESIGNER_TOTAL_ROW", "Total row") %></label><br>
<input type="button" value="<%= msg(request, "DESIGNER_ADD_TABLE", "Add Table") %>" onclick="ds.addTable()">
</td><td>
<div class="OraHeaderSub"><%= msg(request, "DESIGNER_CHART", "Chart") %></div>
<label for="dsType"><%= msg(request, "DESIGNER_CHART_TYPE", "Type") %></label>
<select id="dsType"><option value="vbar">Bar</option><option value="line">Line</option><option value="pie">Pie</option></select><br>
<label for="dsLabel"><%= msg(request, "DESIGNER_CHART_LABEL", "Labels") %></label> <select id="dsLabel"></select><br>
<label for="dsValue"><%= msg(request, "DESIGNER_CHART_VALUE", "Values (sum)") %></label> <select id="dsValue"></select><br>
<input type="button" value="<%= msg(request, "DESIGNER_ADD_CHART", "Add Chart") %>" onclick="ds.addChart()">
</td></tr></table>
<div class="OraHeaderSub"><%= msg(request, "DESIGNER_LAYOUT", "Layout") %></div>
<label for="dsTitle"><%= msg(request, "DESIGNER_TITLE", "Title") %></label> <input id="dsTitle" size="40">
<div id="dsItems"></div>
<label for="dsName"><%= msg(request, "DESIGNER_LAYOUT_NAME", "Layout name") %></label> <input id="dsName" size="30">
<input type="button" value="<%= msg(request, "SAVE_BUTTON", "Save") %>" onclick="ds.save()">
<input type="button" id="dsPdf" disabled value="PDF" onclick="ds.view('pdf')">
<input type="button" id="dsHtml" disabled value="HTML" onclick="ds.view('html')">
</div></body></html>
