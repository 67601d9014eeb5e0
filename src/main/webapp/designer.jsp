<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%@ page import="oracle.apps.xdo.servlet.security.SecurityHandler,oracle.apps.xdo.service.report.FolderNavigationService" %><%
  // Layout builder in its plainest form: a title, tables and charts on the fields of a report's
  // data, saved as an online layout (.xpt) of the report and viewed through the report servlet.
  // The data's structure comes from the crosstab servlet (c=init, c=xml); a POST with action=save
  // stores the layout. A layout may start from a boilerplate (boilerplate servlet, op=getbps and
  // op=dlbp); the preview shows tables through the XSLT servlet and charts through the chart
  // servlet, both on the report's data; the XML servlet lists the elements of an XML/RSS URL.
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
        // a saved layout of this name is overwritten in its own file; a new one gets a file no other layout has
        LayoutTemplate own = ReportRepository.getReport(report).getReportContext().getTemplate(name);
        boolean resave = own != null && "xpt".equals(own.getType());
        FolderNavigationService.saveNewTemplateDataXML(report, name, resave ? own.getFileName() : name.replaceAll("[^A-Za-z0-9_-]", "_") + ".xpt",
            "xpt", null, new ByteArrayInputStream(xpt.getBytes("UTF-8")), resave);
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
  xml: null,     // the report's data as the crosstab servlet stored it (a temporary file name)
  base: null,    // the chosen boilerplate (an online layout) the parts are put in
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
      ds.xml = name.replace(/^\s+|\s+$/g, "");
      xdoRequest(servlet + "?c=xml&xml=" + encodeURIComponent(ds.xml), function (status, text, req) {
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
    // the boilerplates: { "system": [{ name, icon, value }], "user": [...] }
    xdoRequest(ds.ctx + "/servlet/boilerplate?op=getbps", function (status, text) {
      var bps = status == 200 ? JSON.parse(text) : {}, sel = document.getElementById("dsBase");
      var all = (bps.system || []).concat(bps.user || []);
      for (var i = 0; i < all.length; i++) {
        var o = document.createElement("option");
        o.value = all[i].value;
        o.text = all[i].name;
        sel.appendChild(o);
      }
    });
  },

  boilerplate: function (bp) {
    ds.base = null;
    if (bp) xdoRequest(ds.ctx + "/servlet/boilerplate?op=dlbp&bp=" + encodeURIComponent(bp), function (status, text) {
      if (status == 200 && text) ds.base = text;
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

  // a Chart: label field grouped, value summed
  chart: function (it) {
    var group = it.label.substring(0, it.label.lastIndexOf("/"));
    return "<Chart>" + ds.prop("chartGType", it.type) + ds.prop("chartWidth", "400px") + ds.prop("chartHeight", "250px")
         + "<Graph><LocalGridData><RowLabels><repeatWith group=\"true\" select=\"" + ds.esc(group) + "\"><binding select=\""
         + ds.esc(it.label) + "\"/></repeatWith></RowLabels><DataValues><RowData><binding select=\"" + ds.esc(it.value)
         + "\" formula=\"sum\"/></RowData></DataValues></LocalGridData></Graph></Chart>";
  },

  // the layout as an online template: Report/Page/Body (or the boilerplate's Body) holding a title
  // text box, then each Table (a Column per field, a total row when asked) and Chart
  design: function () {
    var x = "";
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
        x += ds.chart(it) + "\n";
      }
    }
    if (!ds.base) return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Report xptformat=\"1.0\"><Page><Body>\n" + x + "</Body></Page></Report>\n";
    var doc = new DOMParser().parseFromString(ds.base, "text/xml"), body = doc.getElementsByTagName("Body")[0];
    var parts = new DOMParser().parseFromString("<Body>" + x + "</Body>", "text/xml").documentElement;
    for (var n = parts.firstChild; n; n = n.nextSibling) body.appendChild(doc.importNode(n, true));
    return new XMLSerializer().serializeToString(doc);
  },

  // each table as rows of the data through the XSLT servlet, each chart as an image from the chart servlet
  preview: function () {
    var out = document.getElementById("dsPreview");
    out.innerHTML = "";
    for (var i = 0; i < ds.items.length; i++) {
      var it = ds.items[i], div = document.createElement("div");
      out.appendChild(div);
      if (it.kind == "chart") {
        xdoRequest(ds.ctx + "/servlet/chart", (function (div) { return function (status, url) {
          div.innerHTML = status == 200 ? "<img src=\"" + ds.esc(url) + "\">" : "";
        }; })(div), "w=400&h=250&f=" + encodeURIComponent(ds.xml) + "&x=" + encodeURIComponent(ds.chart(it)));
      } else {
        var rows = it.fields[0].substring(0, it.fields[0].lastIndexOf("/")), head = "", cells = "";
        for (var f = 0; f < it.fields.length; f++) {
          head += "<th>" + ds.esc(ds.leaf(it.fields[f])) + "</th>";
          cells += "<td><xsl:value-of select=\"" + ds.esc(it.fields[f].indexOf(rows + "/") == 0 ? it.fields[f].substring(rows.length + 1) : it.fields[f]) + "\"/></td>";
        }
        var xsl = "<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"html\"/>"
                + "<xsl:template match=\"/\"><table border=\"1\"><tr>" + head + "</tr><xsl:for-each select=\"" + ds.esc(rows)
                + "\"><tr>" + cells + "</tr></xsl:for-each></table></xsl:template></xsl:stylesheet>";
        var b = "xdoPreview" + new Date().getTime();
        xdoRequest(ds.ctx + "/servlet/xslt", (function (div) { return function (status, text) {
          div.innerHTML = status == 200 ? text : "";
        }; })(div), "--" + b + "\r\nContent-Disposition: form-data; name=\"xml\"\r\n\r\n" + ds.xml + "\r\n--" + b
          + "\r\nContent-Disposition: form-data; name=\"xsl\"\r\n\r\n" + xsl + "\r\n--" + b + "--\r\n", "multipart/form-data; boundary=" + b);
      }
    }
  },

  // the elements of an XML/RSS URL: the XML servlet's page, in a hidden frame, hands them to js.P.gAR
  xmlFields: function () {
    ds.message("");
    document.getElementById("dsXmlFields").innerHTML = "";
    document.getElementById("dsXmlFrame").src = ds.ctx + "/servlet/xmlserver?cid=dsXmlFields&src="
        + encodeURIComponent(document.getElementById("dsXmlUrl").value);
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
// called by the XML servlet's page: d[5] holds the element names, indented by a tab per level
var js = { init: true, P: { gAR: function (main, id, d) {
  document.getElementById(id).innerHTML = "<pre>" + ds.esc(d[5].join("\n")) + "</pre>";
} } };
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
<label for="dsBase"><%= msg(request, "DESIGNER_BOILERPLATE", "Boilerplate") %></label>
<select id="dsBase" onchange="ds.boilerplate(this.value)"><option value=""></option></select><br>
<label for="dsTitle"><%= msg(request, "DESIGNER_TITLE", "Title") %></label> <input id="dsTitle" size="40">
<div id="dsItems"></div>
<label for="dsName"><%= msg(request, "DESIGNER_LAYOUT_NAME", "Layout name") %></label> <input id="dsName" size="30">
<input type="button" value="<%= msg(request, "SAVE_BUTTON", "Save") %>" onclick="ds.save()">
<input type="button" id="dsPdf" disabled value="PDF" onclick="ds.view('pdf')">
<input type="button" id="dsHtml" disabled value="HTML" onclick="ds.view('html')">
<input type="button" value="<%= msg(request, "DESIGNER_PREVIEW", "Preview") %>" onclick="ds.preview()">
<div id="dsPreview"></div>
<div class="OraHeaderSub"><%= msg(request, "DESIGNER_XML_URL", "XML/RSS URL") %></div>
<input id="dsXmlUrl" size="60"> <input type="button" value="<%= msg(request, "DESIGNER_XML_FIELDS", "Show Fields") %>" onclick="ds.xmlFields()">
<div id="dsXmlFields"></div><iframe id="dsXmlFrame" style="display:none" onload="if (this.src &amp;&amp; !document.getElementById('dsXmlFields').innerHTML)
  ds.message(xdoMsg('DESIGNER_XML_ERROR', 'The XML could not be read.'))"></iframe>
</div></body></html>
