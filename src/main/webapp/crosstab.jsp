<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%@ page import="oracle.apps.xdo.servlet.security.SecurityHandler" %><%
  // Online analyzer: a pivot table (row fields, column fields, page items, one measure) of a report's
  // data, in its plainest form. The crosstab servlet does the work: c=init renders the report's data
  // into a temporary file (or url= names the data file of a scheduled run), c=xml gives its structure,
  // c=getitems and c=filteritems give a page item's values, a request without c sums the data (of the
  // rows whose page items hold the chosen values), c=save stores the layout as an analyzer template
  // (.xpa) of the report (a page per value of each page item) and c=load reads one back.
  String ctx = request.getContextPath();
  XDOPrincipal user = (XDOPrincipal) GlobalUser.get();
  String report = request.getParameter("_xdo");
  String dataFile = request.getParameter("url");
  if (user == null || !user.hasRole("XMLP_ANALYZER_ONLINE")
      || (report != null && (!report.endsWith(".xdo") || (!report.startsWith("/~" + user.getName())
          && !SecurityHandler.getHandler().checkPathPermission(user, report))))
      || (report == null && dataFile == null)) {
    response.sendRedirect(ctx + "/deny.jsp");
    return;
  }
  // the report's parameters, passed on when its data is rendered and when it is viewed
  StringBuilder params = new StringBuilder();
  for (Enumeration en = request.getParameterNames(); en.hasMoreElements(); ) {
    String name = (String) en.nextElement();
    if (name.equals("_xana") || name.equals("url") || name.equals("_xdo") || name.equals("_xt") || name.equals("_xf"))
      continue;
    String[] values = request.getParameterValues(name);
    for (int i = 0; i < values.length; i++)
      params.append('&').append(url(name)).append('=').append(url(values[i]));
  }
  // an analyzer template chosen in the viewer is opened
  String templateName = request.getParameter("_xt");
  String templateFile = "";
  if (report != null && templateName != null && templateName.length() > 0) {
    try {
      LayoutTemplate t = ReportRepository.getReport(report).getReportContext().getTemplate(templateName);
      if (t != null && t.getFileName() != null && t.getFileName().endsWith(".xpa"))
        templateFile = t.getFileName();
      else
        templateName = "";
    } catch (Throwable e) {
      templateName = "";
    }
  } else {
    templateName = "";
  }
%><html><head><title><%= msg(request, "ONLINE_ANALYZER_BUTTON", "Analyzer") %></title>
<link rel="stylesheet" type="text/css" href="<%= ctx %>/xdo/styles/xdo.css">
<script type="text/javascript" src="<%= ctx %>/xdo/jslib/xdo.js"></script>
<style type="text/css">
  table.xdoPivot { border-collapse: collapse; }
  table.xdoPivot th, table.xdoPivot td { border: 1px solid #D9DBD1; padding: 2px 6px; font-size: 9pt; }
  table.xdoPivot th { background-color: #E4EAF4; }
  table.xdoPivot td { text-align: right; }
</style>
<script type="text/javascript">
var an = {
  ctx: '<%= js(ctx) %>',
  report: '<%= js(report) %>',
  params: '<%= js(params.toString()) %>',
  xml: '<%= js(dataFile) %>',
  templateName: '<%= js(templateName) %>',
  templateFile: '<%= js(templateFile) %>',
  servlet: function () { return this.ctx + "/servlet/crosstab"; },
  message: function (text) { document.getElementById("anMessage").innerHTML = text; },

  init: function () {
    if (an.xml) { an.loadFields(); return; }
    an.message(xdoMsg("LOADING", "Loading..."));
    xdoRequest(an.servlet() + "?c=init&_xdo=" + encodeURIComponent(an.report) + an.params, function (status, text) {
      if (status != 200 || !text) { an.message(xdoMsg("LOAD_ERROR", "The data could not be loaded.")); return; }
      an.xml = text.replace(/^\s+|\s+$/g, "");
      an.loadFields();
    });
  },

  // the data elements (output/group/element of the data structure), as absolute paths
  loadFields: function () {
    xdoRequest(an.servlet() + "?c=xml&xml=" + encodeURIComponent(an.xml), function (status, text, req) {
      var doc = req.responseXML || new DOMParser().parseFromString(text, "text/xml");
      var fields = [];
      (function walk(e, path) {
        for (var n = e.firstChild; n; n = n.nextSibling) {
          if (n.nodeType != 1) continue;
          var p = path + "/" + n.getAttribute("name");
          if (n.nodeName == "element") fields.push(p); else walk(n, p);
        }
      })(doc.documentElement, "/" + doc.documentElement.getAttribute("name"));
      var lists = ["anRows", "anCols", "anPages", "anMeasure"];
      for (var l = 0; l < lists.length; l++) {
        var sel = document.getElementById(lists[l]);
        for (var f = 0; f < fields.length; f++) {
          var o = document.createElement("option");
          o.value = fields[f];
          o.text = fields[f].substring(fields[f].lastIndexOf("/") + 1);
          sel.appendChild(o);
        }
      }
      an.message("");
      if (an.templateFile) an.load(); else if (an.report) an.load("_analyzer.xpa");
    });
  },

  selected: function (id) {
    var sel = document.getElementById(id), out = [];
    for (var i = 0; i < sel.options.length; i++) if (sel.options[i].selected) out.push(sel.options[i].value);
    return out;
  },

  select: function (id, values) {
    var sel = document.getElementById(id);
    for (var i = 0; i < sel.options.length; i++) sel.options[i].selected = values.indexOf(sel.options[i].value) >= 0;
  },

  // the page items and their chosen values ("All Items" for none) as request parameters p1.., f1..
  pageQuery: function () {
    var q = "", pages = an.selected("anPages");
    for (var k = 0; k < pages.length; k++) {
      var sel = document.getElementById("anFilter" + k);
      q += "&p" + (k + 1) + "=" + xdoArg(pages[k]) + "&f" + (k + 1) + "=" + xdoArg(sel ? sel.value : "All Items");
    }
    return q;
  },

  // one drop-down per page item, filled from the first (values: field to value to keep; done: run
  // when all are filled)
  pageItems: function (values, done) {
    var pages = an.selected("anPages"), div = document.getElementById("anFilters");
    values = values || {};
    for (var k = 0; document.getElementById("anFilter" + k); k++) {
      var old = document.getElementById("anFilter" + k);
      if (!(old.name in values)) values[old.name] = old.value;
    }
    div.innerHTML = "";
    for (var i = 0; i < pages.length; i++) {
      var label = document.createElement("label"), sel = document.createElement("select");
      sel.id = "anFilter" + i;
      sel.name = pages[i];
      sel.onchange = (function (next) { return function () { an.items(next, "filteritems"); }; })(i + 1);
      label.htmlFor = sel.id;
      label.appendChild(document.createTextNode(pages[i].substring(pages[i].lastIndexOf("/") + 1)));
      div.appendChild(label);
      div.appendChild(document.createElement("br"));
      div.appendChild(sel);
      div.appendChild(document.createElement("br"));
      an.options(sel, [], values[pages[i]]);
    }
    an.items(0, "getitems", values, done);
  },

  options: function (sel, items, value) {
    sel.options.length = 0;
    sel.options[0] = new Option(xdoMsg("ANALYZER_ALL_ITEMS", "All Items"), "All Items");
    for (var i = 0; i < items.length; i++) sel.options[i + 1] = new Option(items[i], items[i]);
    sel.value = value || "All Items";
    if (sel.selectedIndex < 0) sel.value = "All Items";
  },

  // the values of page item i and those after it, each narrowed by the page items before it
  items: function (i, command, values, done) {
    var sel = document.getElementById("anFilter" + i);
    if (!sel) { if (done) done(); return; }
    xdoRequest(an.servlet() + "?c=" + command + "&xml=" + encodeURIComponent(an.xml) + "&path=" + xdoArg(sel.name) + an.pageQuery(),
        function (status, text, req) {
      var doc = status == 200 && text ? (req.responseXML || new DOMParser().parseFromString(text, "text/xml")) : null;
      var items = [], list = doc ? doc.getElementsByTagName("item") : [];
      for (var n = 0; n < list.length; n++) items.push(list[n].textContent.replace(/^\s+|\s+$/g, ""));
      an.options(sel, items, values ? values[sel.name] : sel.value);
      an.items(i + 1, command, values, done);
    });
  },

  // the layout's fields as request parameters r1.., c1.., p1.., f1.., d1, df1
  query: function () {
    var q = "", rows = an.selected("anRows"), cols = an.selected("anCols"), m = an.selected("anMeasure");
    for (var i = 0; i < rows.length; i++) q += "&r" + (i + 1) + "=" + xdoArg(rows[i]);
    for (var j = 0; j < cols.length; j++) q += "&c" + (j + 1) + "=" + xdoArg(cols[j]);
    q += an.pageQuery();
    if (m.length > 0) q += "&d1=" + xdoArg(m[0]) + "&df1=" + xdoArg(document.getElementById("anFunc").value);
    if (an.report) q += "&_xdo=" + encodeURIComponent(an.report);
    return q;
  },

  show: function () {
    if (an.selected("anMeasure").length == 0) { an.message(xdoMsg("ANALYZER_NO_MEASURE", "Choose a measure.")); return; }
    an.message(xdoMsg("LOADING", "Loading..."));
    xdoRequest(an.servlet() + "?engine=new&id=1&decNum=0&xml=" + encodeURIComponent(an.xml) + an.query(), function (status, text, req) {
      var doc = req.responseXML || new DOMParser().parseFromString(text, "text/xml");
      if (status != 200 || doc == null || doc.documentElement == null || doc.documentElement.nodeName != "crosstab") {
        an.message(xdoMsg("ANALYZER_ERROR", "The pivot table could not be made."));
        return;
      }
      an.message("");
      document.getElementById("anResult").innerHTML = an.render(doc.documentElement);
    });
  },

  children: function (e, name) {
    var out = [];
    for (var n = e.firstChild; n; n = n.nextSibling) if (n.nodeType == 1 && n.nodeName == name) out.push(n);
    return out;
  },

  leaves: function (e, name) {
    var kids = an.children(e, name);
    if (kids.length == 0) return 1;
    var n = 0;
    for (var i = 0; i < kids.length; i++) n += an.leaves(kids[i], name);
    return n;
  },

  esc: function (s) {
    return String(s == null ? "" : s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;");
  },

  // the crosstab servlet's result (nested colheader and rowheader elements, data in the
  // innermost rowheaders) as an HTML table
  render: function (ct) {
    var colDepth = parseInt(ct.getAttribute("col-depth") || "0", 10);
    var rowDepth = parseInt(ct.getAttribute("row-depth") || "0", 10);
    var html = "<table class=\"xdoPivot\">";
    var level = an.children(ct, "colheader");
    for (var d = 0; d < colDepth; d++) {
      html += "<tr>";
      if (d == 0 && rowDepth > 0) html += "<th rowspan=\"" + colDepth + "\" colspan=\"" + rowDepth + "\"></th>";
      var next = [];
      for (var i = 0; i < level.length; i++) {
        html += "<th colspan=\"" + an.leaves(level[i], "colheader") + "\">" + an.esc(level[i].getAttribute("title")) + "</th>";
        next = next.concat(an.children(level[i], "colheader"));
      }
      html += "</tr>";
      level = next;
    }
    var rows = [];
    an.decimals = 0; // the most decimals a shown value has, at most 2: the saved layout shows as many
    (function walk(e, cells) {
      var kids = an.children(e, "rowheader");
      if (kids.length == 0) { rows.push({ cells: cells, data: an.children(e, "data") }); return; }
      for (var i = 0; i < kids.length; i++) {
        var span = an.leaves(kids[i], "rowheader");
        // with no row fields the data sits in one row header of no title, which takes no cell
        walk(kids[i], (i == 0 ? cells : []).concat(rowDepth > 0 ? ["<th rowspan=\"" + span + "\">" + an.esc(kids[i].getAttribute("title")) + "</th>"] : []));
      }
    })(ct, []);
    for (var r = 0; r < rows.length; r++) {
      html += "<tr>" + rows[r].cells.join("");
      for (var c = 0; c < rows[r].data.length; c++) {
        var v = rows[r].data[c].textContent;
        an.decimals = Math.max(an.decimals, Math.min(2, (v.split(".")[1] || "").length));
        html += "<td>" + an.esc(v) + "</td>";
      }
      html += "</tr>";
    }
    return html + "</table>";
  },

  save: function () {
    var name = document.getElementById("anName").value.replace(/^\s+|\s+$/g, "");
    if (!name || !an.report) { an.message(xdoMsg("ANALYZER_NO_NAME", "Enter a layout name.")); return; }
    var file = name.replace(/[^A-Za-z0-9_-]/g, "_") + ".xpa";
    xdoRequest(an.servlet() + "?c=save&decNum=" + (an.decimals || 0) + "&tName=" + encodeURIComponent(name) + "&tPath=" + encodeURIComponent(file)
        + "&t=" + encodeURIComponent(name) + an.query(), function (status, text) {
      if (status == 200 && (text == "Created" || text == "OK")) {
        an.templateName = name;
        an.message(xdoMsg("ANALYZER_SAVED", "The layout was saved."));
        document.getElementById("anView").disabled = false;
      } else {
        an.message(xdoMsg("ANALYZER_SAVE_ERROR", "The layout could not be saved.") + " " + an.esc(text));
      }
    });
  },

  view: function (format) {
    window.open(an.ctx + "/servlet/xdo?_xdo=" + encodeURIComponent(an.report) + "&_xt=" + encodeURIComponent(an.templateName)
        + "&_xf=" + format + an.params, "_blank");
  },

  // a saved layout: its fields are selected and the table shown
  load: function (file) {
    xdoRequest(an.servlet() + "?c=load&_xdo=" + encodeURIComponent(an.report) + "&tPath=" + encodeURIComponent(file || an.templateFile),
        function (status, text, req) {
      var doc = status == 200 && text ? (req.responseXML || new DOMParser().parseFromString(text, "text/xml")) : null;
      if (doc == null || doc.getElementsByTagName("Crosstab").length == 0) return;
      var paths = function (tag) {
        var out = [], heads = doc.getElementsByTagName(tag);
        for (var i = 0; i < heads.length; i++) {
          var b = heads[i].getElementsByTagName("binding");
          if (b.length > 0) out.push(b[0].getAttribute("select"));
        }
        return out;
      };
      an.select("anRows", paths("RowHeader"));
      an.select("anCols", paths("ColumnHeader"));
      var pages = [], values = {}, binds = doc.getElementsByTagName("binding");
      for (var b = 0; b < binds.length; b++)
        if (binds[b].parentNode.nodeName == "repeatSection") {
          pages.push(binds[b].getAttribute("select"));
          values[binds[b].getAttribute("select")] = binds[b].getAttribute("predict") || "All Items";
        }
      an.select("anPages", pages);
      var m = doc.getElementsByTagName("MeasureItem");
      if (m.length > 0) {
        var f = m[0].getElementsByTagName("Field");
        if (f.length > 0) an.select("anMeasure", [f[0].textContent.replace(/^\s+|\s+$/g, "")]);
        var props = m[0].getElementsByTagName("Property");
        for (var p = 0; p < props.length; p++)
          if (props[p].getAttribute("key") == "formula") document.getElementById("anFunc").value = props[p].getAttribute("value");
      }
      if (!file) {
        document.getElementById("anName").value = an.templateName;
        document.getElementById("anView").disabled = false;
      }
      an.pageItems(values, an.show);
    });
  }
};
</script>
</head>
<body onload="an.init()"><div class="xdoPage">
<div class="OraHeader"><%= msg(request, "ONLINE_ANALYZER_BUTTON", "Analyzer") %><%= report == null ? "" : " - " + esc(report.substring(report.lastIndexOf('/') + 1)) %></div>
<div id="anMessage" class="xdoMessage"></div>
<table summary=""><tr valign="top">
<td><label for="anRows"><%= msg(request, "ANALYZER_ROWS", "Rows") %></label><br><select id="anRows" multiple size="8"></select></td>
<td><label for="anCols"><%= msg(request, "ANALYZER_COLUMNS", "Columns") %></label><br><select id="anCols" multiple size="8"></select></td>
<td><label for="anPages"><%= msg(request, "ANALYZER_PAGE_ITEMS", "Page Items") %></label><br><select id="anPages" multiple size="8" onchange="an.pageItems()"></select><br>
<div id="anFilters"></div></td>
<td><label for="anMeasure"><%= msg(request, "ANALYZER_DATA", "Data") %></label><br><select id="anMeasure" size="8"></select></td>
<td><label for="anFunc"><%= msg(request, "ANALYZER_FUNCTION", "Function") %></label><br><select id="anFunc">
<option value="sum"><%= msg(request, "ANALYZER_SUM", "Sum") %></option>
<option value="count"><%= msg(request, "ANALYZER_COUNT", "Count") %></option>
<option value="average"><%= msg(request, "ANALYZER_AVERAGE", "Average") %></option>
<option value="min"><%= msg(request, "ANALYZER_MIN", "Minimum") %></option>
<option value="max"><%= msg(request, "ANALYZER_MAX", "Maximum") %></option>
</select><br><br><input type="button" value="<%= msg(request, "ANALYZER_SHOW", "Show") %>" onclick="an.show()"></td>
</tr></table>
<% if (report != null) { %><div>
<label for="anName"><%= msg(request, "ANALYZER_LAYOUT_NAME", "Layout name") %></label> <input id="anName" size="30">
<input type="button" value="<%= msg(request, "SAVE_BUTTON", "Save") %>" onclick="an.save()">
<input type="button" id="anView" disabled value="<%= msg(request, "ANALYZER_VIEW_PDF", "View PDF") %>" onclick="an.view('pdf')">
</div><% } %>
<div id="anResult"></div>
</div></body></html>
