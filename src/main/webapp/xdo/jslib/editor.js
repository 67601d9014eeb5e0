/* Report editor (xdoeditor.jsp). Reads the report definition through the resource servlet, shows
   its title, properties, data sets, parameters, lists of values and layouts, and writes the changes
   back into the same XML document, so the parts the editor does not show are kept as they are. */

var xdoEditor = {
  NS: "http://xmlns.oracle.com/oxp/xmlp",
  BOOLEAN_PROPERTIES: ["online", "autoRun", "showControls", "showReportLinks", "openLinkInNewWindow",
                       "cacheDocument", "diagnostics", "useExcelProcessor"],
  // The report takes these as true when the definition does not name them.
  DEFAULT_ON: ["online", "autoRun", "showControls", "showReportLinks", "openLinkInNewWindow", "cacheDocument"],
  TEMPLATE_TYPES: ["rtf", "pdf", "excel", "xsl", "xslfo", "etext", "flash", "xpt", "xpa"],
  DATA_TYPES: ["xsd:string", "xsd:integer", "xsd:float", "xsd:boolean", "xsd:date"],

  ctx: null, path: null, dir: null, doc: null,
  dataSets: [], parameters: [], valueSets: [], templates: [], dataSources: [], files: [],
  mainSet: null, mainTemplate: null,

  /** The resource servlet's commands, through action.jsp (developer role). */
  resource: function (query) { return this.ctx + "/action.jsp?" + query; },

  message: function (text, error) {
    var m = document.getElementById("edMessage");
    m.className = error ? "xdoError" : "xdoMessage";
    m.innerHTML = xdoEditor.esc(text);
  },

  esc: function (s) {
    return String(s == null ? "" : s).replace(/&/g, "&amp;").replace(/</g, "&lt;")
      .replace(/>/g, "&gt;").replace(/"/g, "&quot;");
  },

  init: function (ctx, path) {
    this.ctx = ctx;
    this.path = path;
    this.dir = path.substring(0, path.lastIndexOf("/"));
    xdoRequest(this.resource("f=" + xdoArg(path)), function (status, text) {
      var doc = status == 200 ? new DOMParser().parseFromString(text, "text/xml") : null;
      if (doc == null || doc.getElementsByTagName("parsererror").length > 0 || doc.documentElement.localName != "report") {
        xdoEditor.message(xdoMsg("EDITOR_LOAD_FAILED", "The report definition could not be read.") + " (" + status + ")", true);
        return;
      }
      xdoEditor.doc = doc;
      xdoEditor.read();
      xdoEditor.show();
      xdoEditor.loadLists();
    });
  },

  // ---- the document ------------------------------------------------------

  children: function (parent, name) {
    var list = [];
    for (var n = parent ? parent.firstChild : null; n != null; n = n.nextSibling)
      if (n.nodeType == 1 && n.localName == name) list.push(n);
    return list;
  },

  child: function (parent, name, create) {
    var c = this.children(parent, name)[0];
    if (c == null && create) {
      c = this.doc.createElementNS(this.NS, name);
      parent.appendChild(c);
    }
    return c || null;
  },

  text: function (el) { return el ? (el.textContent || "") : ""; },

  setText: function (el, value, cdata) {
    while (el.firstChild) el.removeChild(el.firstChild);
    el.appendChild(cdata ? this.doc.createCDATASection(value) : this.doc.createTextNode(value));
  },

  root: function () { return this.doc.documentElement; },

  property: function (name) {
    var props = this.children(this.child(this.root(), "properties"), "property");
    for (var i = 0; i < props.length; i++) if (props[i].getAttribute("name") == name) return props[i];
    return null;
  },

  read: function () {
    var root = this.root(), i;
    this.dataSets = [];
    var model = this.child(root, "dataModel");
    var sets = this.children(model, "dataSet");
    for (i = 0; i < sets.length; i++) {
      var sql = this.child(sets[i], "sql");
      this.dataSets.push({ el: sets[i], id: sets[i].getAttribute("id") || "", sql: sql != null,
                           ref: sql ? sql.getAttribute("dataSourceRef") || "" : "", query: this.text(sql) });
    }
    this.parameters = [];
    var params = this.children(this.child(root, "parameters"), "parameter");
    for (i = 0; i < params.length; i++) {
      var control = null, kinds = ["input", "select", "date"];
      for (var k = 0; k < kinds.length && control == null; k++) control = this.child(params[i], kinds[k]);
      this.parameters.push({ el: params[i], id: params[i].getAttribute("id") || "",
                             dataType: params[i].getAttribute("dataType") || "xsd:string",
                             defaultValue: params[i].getAttribute("defaultValue") || "",
                             control: control ? control.localName : "hidden",
                             label: control ? control.getAttribute("label") || "" : "",
                             valueSet: control ? control.getAttribute("valueSet") || "" : "" });
    }
    this.valueSets = [];
    var vs = this.children(this.child(root, "valueSets"), "valueSet");
    for (i = 0; i < vs.length; i++) {
      var vsql = this.child(vs[i], "sql");
      this.valueSets.push({ el: vs[i], id: vs[i].getAttribute("id") || "", sql: vsql != null,
                            ref: vsql ? vsql.getAttribute("dataSourceRef") || "" : "", query: this.text(vsql) });
    }
    this.templates = [];
    var ts = this.children(this.child(root, "templates"), "template");
    for (i = 0; i < ts.length; i++)
      this.templates.push({ el: ts[i], label: ts[i].getAttribute("label") || "", url: ts[i].getAttribute("url") || "",
                            type: ts[i].getAttribute("type") || "rtf", outputFormat: ts[i].getAttribute("outputFormat") || "" });
  },

  // ---- the page ----------------------------------------------------------

  options: function (values, selected, labels) {
    var h = "";
    for (var i = 0; i < values.length; i++)
      h += "<option value=\"" + this.esc(values[i]) + "\"" + (values[i] == selected ? " selected" : "") + ">"
        + this.esc(labels ? labels[i] : values[i]) + "</option>";
    return h;
  },

  withCurrent: function (list, value) {
    var l = list.slice(0);
    if (value && l.indexOf(value) < 0) l.unshift(value);
    return l;
  },

  show: function () {
    var root = this.root(), i, h;
    document.getElementById("edTitle").value = this.text(this.child(root, "title"));
    document.getElementById("edDescription").value = this.text(this.child(root, "description"));
    var columns = this.property("parameterColumns");
    document.getElementById("edColumns").value = columns ? columns.getAttribute("value") : "";
    h = "";
    for (i = 0; i < this.BOOLEAN_PROPERTIES.length; i++) {
      var name = this.BOOLEAN_PROPERTIES[i], p = this.property(name);
      var on = p ? p.getAttribute("value") == "true" : this.DEFAULT_ON.indexOf(name) >= 0;
      h += "<label><input type=\"checkbox\" id=\"edProp_" + name + "\"" + (on ? " checked" : "")
        + "> " + name + "</label> ";
    }
    document.getElementById("edProperties").innerHTML = h;
    this.showDataSources();
    this.showDataSets();
    this.showParameters();
    this.showValueSets();
    this.showTemplates();
  },

  showDataSources: function () {
    var current = this.root().getAttribute("defaultDataSourceRef") || "";
    var list = this.withCurrent(this.dataSources, current);
    document.getElementById("edDataSource").innerHTML = this.options([""].concat(list), current);
  },

  showDataSets: function () {
    var h = "<table summary=\"\">", ids = [];
    for (var i = 0; i < this.dataSets.length; i++) {
      var d = this.dataSets[i];
      ids.push(d.id);
      h += "<tr><td valign=\"top\"><input id=\"edDsId" + i + "\" size=\"12\" value=\"" + this.esc(d.id) + "\"></td>";
      if (d.sql) {
        h += "<td valign=\"top\"><select id=\"edDsRef" + i + "\">" + this.options([""].concat(this.withCurrent(this.dataSources, d.ref)), d.ref) + "</select></td>"
          + "<td><textarea id=\"edDsSql" + i + "\" rows=\"5\" cols=\"60\">" + this.esc(d.query) + "</textarea></td>";
      } else {
        h += "<td colspan=\"2\" class=\"OraInlineInfoText\">" + this.esc(xdoMsg("EDITOR_OTHER_DATA_SET", "(not a SQL data set: kept as it is)")) + "</td>";
      }
      h += "<td valign=\"top\"><a href=\"#\" onclick=\"return xdoEditor.remove('dataSets', " + i + ")\">" + this.esc(xdoMsg("DELETE", "Delete")) + "</a></td></tr>";
    }
    document.getElementById("edDataSets").innerHTML = h + "</table>";
    var model = this.child(this.root(), "dataModel");
    this.showChoice("edDefaultDataSet", ids, this.dataSets, this.mainSet, model ? model.getAttribute("defaultDataSet") : "");
  },

  showParameters: function () {
    var h = "<table summary=\"\"><tr class=\"OraTableHeaderText\"><td>Id</td><td>Label</td><td>Type</td><td>Default</td><td>Control</td><td>List of Values</td><td></td></tr>";
    var lovs = [""];
    for (var j = 0; j < this.valueSets.length; j++) lovs.push(this.valueSets[j].listed = this.valueSets[j].id);
    for (var i = 0; i < this.parameters.length; i++) {
      var p = this.parameters[i];
      h += "<tr><td><input id=\"edPId" + i + "\" size=\"12\" value=\"" + this.esc(p.id) + "\"></td>"
        + "<td><input id=\"edPLabel" + i + "\" size=\"16\" value=\"" + this.esc(p.label) + "\"></td>"
        + "<td><select id=\"edPType" + i + "\">" + this.options(this.withCurrent(this.DATA_TYPES, p.dataType), p.dataType) + "</select></td>"
        + "<td><input id=\"edPDefault" + i + "\" size=\"10\" value=\"" + this.esc(p.defaultValue) + "\"></td>"
        + "<td><select id=\"edPControl" + i + "\">" + this.options(["input", "select", "date", "hidden"], p.control) + "</select></td>"
        + "<td><select id=\"edPLov" + i + "\">" + this.options(this.withCurrent(lovs, p.valueSet), p.valueSet) + "</select></td>"
        + "<td><a href=\"#\" onclick=\"return xdoEditor.remove('parameters', " + i + ")\">" + this.esc(xdoMsg("DELETE", "Delete")) + "</a></td></tr>";
    }
    document.getElementById("edParameters").innerHTML = h + "</table>";
  },

  showValueSets: function () {
    var h = "<table summary=\"\">";
    for (var i = 0; i < this.valueSets.length; i++) {
      var v = this.valueSets[i];
      h += "<tr><td valign=\"top\"><input id=\"edVsId" + i + "\" size=\"12\" value=\"" + this.esc(v.id) + "\"></td>";
      if (v.sql) {
        h += "<td valign=\"top\"><select id=\"edVsRef" + i + "\">" + this.options([""].concat(this.withCurrent(this.dataSources, v.ref)), v.ref) + "</select></td>"
          + "<td><textarea id=\"edVsSql" + i + "\" rows=\"3\" cols=\"60\">" + this.esc(v.query) + "</textarea></td>";
      } else {
        h += "<td colspan=\"2\" class=\"OraInlineInfoText\">" + this.esc(xdoMsg("EDITOR_FIXED_LIST", "(fixed list: kept as it is)")) + "</td>";
      }
      h += "<td valign=\"top\"><a href=\"#\" onclick=\"return xdoEditor.remove('valueSets', " + i + ")\">" + this.esc(xdoMsg("DELETE", "Delete")) + "</a></td></tr>";
    }
    document.getElementById("edValueSets").innerHTML = h + "</table>";
  },

  showTemplates: function () {
    var h = "<table summary=\"\"><tr class=\"OraTableHeaderText\"><td>Name</td><td>File</td><td>Type</td><td>Output formats</td><td></td></tr>";
    var labels = [];
    var templateFiles = [];
    for (var f = 0; f < this.files.length; f++) if (!/\.xlf$/i.test(this.files[f]) && this.files[f] != "xdo_sample_data.xml") templateFiles.push(this.files[f]);
    for (var i = 0; i < this.templates.length; i++) {
      var t = this.templates[i];
      labels.push(t.label);
      h += "<tr><td><input id=\"edTLabel" + i + "\" size=\"14\" value=\"" + this.esc(t.label) + "\"></td>"
        + "<td><select id=\"edTUrl" + i + "\">" + this.options(this.withCurrent(templateFiles, t.url), t.url) + "</select></td>"
        + "<td><select id=\"edTType" + i + "\">" + this.options(this.withCurrent(this.TEMPLATE_TYPES, t.type), t.type) + "</select></td>"
        + "<td><input id=\"edTFormats" + i + "\" size=\"24\" value=\"" + this.esc(t.outputFormat) + "\"></td>"
        + "<td><a href=\"#\" onclick=\"return xdoEditor.remove('templates', " + i + ")\">" + this.esc(xdoMsg("DELETE", "Delete")) + "</a></td></tr>";
    }
    document.getElementById("edTemplates").innerHTML = h + "</table>";
    var ts = this.child(this.root(), "templates");
    this.showChoice("edDefaultTemplate", labels, this.templates, this.mainTemplate, ts ? ts.getAttribute("default") : "");
  },

  /** Draws a list of the rows' names, choosing the row chosen on the page while it is still there, else the stored one. */
  showChoice: function (selectId, names, rows, row, stored) {
    var list = document.getElementById(selectId);
    list.innerHTML = this.options(names, stored);
    if (rows.indexOf(row) >= 0) list.selectedIndex = rows.indexOf(row);
  },

  showFiles: function () {
    var h = "<table summary=\"\">";
    for (var i = 0; i < this.files.length; i++) {
      var file = this.files[i], p = this.dir + "/" + file;
      h += "<tr><td><a href=\"" + this.esc(this.resource("t=bin&f=" + xdoArg(p))) + "\">" + this.esc(file) + "</a></td><td>";
      if (/\.(rtf|pdf|xsl)$/i.test(file))
        h += "<a href=\"" + this.esc(this.resource("cmd=xliff&f=" + xdoArg(this.path))) + "\">" + this.esc(xdoMsg("EDITOR_EXTRACT_XLIFF", "Extract translation")) + "</a> ";
      h += "<a href=\"#\" onclick=\"return xdoEditor.deleteFile(" + i + ")\">" + this.esc(xdoMsg("DELETE", "Delete")) + "</a></td></tr>";
    }
    document.getElementById("edFiles").innerHTML = h + "</table>";
  },

  // ---- lists from the server ---------------------------------------------

  xmlList: function (query, tag, done) {
    xdoRequest(this.resource(query), function (status, text) {
      var list = [];
      if (status == 200) {
        var d = new DOMParser().parseFromString(text, "text/xml");
        var els = d.getElementsByTagName(tag);
        for (var i = 0; i < els.length; i++) list.push(els[i].textContent);
      }
      done(list);
    });
  },

  loadLists: function () {
    this.collect();
    this.xmlList("cmd=ds", "datasource", function (list) {
      xdoEditor.collect();
      xdoEditor.dataSources = list;
      xdoEditor.showDataSources();
      xdoEditor.showDataSets();
      xdoEditor.showValueSets();
    });
    this.loadFiles();
  },

  loadFiles: function () {
    var f = "f=" + xdoArg(this.dir);
    this.xmlList("cmd=tmpllist&" + f, "template", function (templates) {
      xdoEditor.xmlList("cmd=xlflist&" + f, "xliff", function (xliffs) {
        xdoEditor.xmlList("cmd=samplelist&" + f, "sample", function (samples) {
          xdoEditor.collect();
          xdoEditor.files = templates.concat(xliffs, samples);
          xdoEditor.showTemplates();
          xdoEditor.showFiles();
        });
      });
    });
  },

  // ---- editing -----------------------------------------------------------

  value: function (id) { var e = document.getElementById(id); return e ? e.value : null; },

  /** Reads the rows on the page back into the lists. */
  collect: function () {
    var i, v;
    // The lists were drawn in the order of the rows, so the chosen entry is the row at its index.
    var main = document.getElementById("edDefaultDataSet"), layout = document.getElementById("edDefaultTemplate");
    if (main.selectedIndex >= 0) this.mainSet = this.dataSets[main.selectedIndex];
    if (layout.selectedIndex >= 0) this.mainTemplate = this.templates[layout.selectedIndex];
    for (i = 0; i < this.dataSets.length; i++) {
      var d = this.dataSets[i];
      if ((v = this.value("edDsId" + i)) != null) d.id = v;
      if (d.sql && (v = this.value("edDsRef" + i)) != null) d.ref = v;
      if (d.sql && (v = this.value("edDsSql" + i)) != null) d.query = v;
    }
    for (i = 0; i < this.parameters.length; i++) {
      var p = this.parameters[i];
      if ((v = this.value("edPId" + i)) == null) continue;
      p.id = v;
      p.label = this.value("edPLabel" + i);
      p.dataType = this.value("edPType" + i);
      p.defaultValue = this.value("edPDefault" + i);
      p.control = this.value("edPControl" + i);
      p.valueSet = this.value("edPLov" + i);
    }
    for (i = 0; i < this.valueSets.length; i++) {
      var s = this.valueSets[i];
      if ((v = this.value("edVsId" + i)) != null) s.id = v;
      if (s.sql && (v = this.value("edVsRef" + i)) != null) s.ref = v;
      if (s.sql && (v = this.value("edVsSql" + i)) != null) s.query = v;
      // A list renamed after the parameters' lists were drawn stays the one its parameters chose.
      for (var j = 0; j < this.parameters.length; j++)
        if (s.listed != null && this.parameters[j].valueSet == s.listed) this.parameters[j].valueSet = s.id;
    }
    for (i = 0; i < this.templates.length; i++) {
      var t = this.templates[i];
      if ((v = this.value("edTLabel" + i)) == null) continue;
      t.label = v;
      t.url = this.value("edTUrl" + i);
      t.type = this.value("edTType" + i);
      t.outputFormat = this.value("edTFormats" + i);
    }
  },

  remove: function (list, i) {
    this.collect();
    this[list].splice(i, 1);
    this.showDataSets();
    this.showParameters();
    this.showValueSets();
    this.showTemplates();
    return false;
  },

  addDataSet: function () {
    this.collect();
    this.dataSets.push({ el: null, id: "DataSet" + (this.dataSets.length + 1), sql: true, ref: "", query: "" });
    this.showDataSets();
  },

  addParameter: function () {
    this.collect();
    this.parameters.push({ el: null, id: "P" + (this.parameters.length + 1), dataType: "xsd:string", defaultValue: "",
                           control: "input", label: "", valueSet: "" });
    this.showParameters();
  },

  addValueSet: function () {
    this.collect();
    this.valueSets.push({ el: null, id: "LOV" + (this.valueSets.length + 1), sql: true, ref: "", query: "" });
    this.showValueSets();
    this.showParameters();
  },

  addTemplate: function () {
    this.collect();
    this.templates.push({ el: null, label: "Layout" + (this.templates.length + 1), url: "", type: "rtf", outputFormat: "" });
    this.showTemplates();
  },

  /** Writes the page into the document. */
  write: function () {
    this.collect();
    var root = this.root(), i, el;
    this.setText(this.child(root, "title", true), this.value("edTitle"));
    var description = this.value("edDescription");
    if (description || this.child(root, "description")) this.setText(this.child(root, "description", true), description);
    var ds = this.value("edDataSource");
    if (ds) root.setAttribute("defaultDataSourceRef", ds); else root.removeAttribute("defaultDataSourceRef");
    this.setProperty("parameterColumns", this.value("edColumns"));
    for (i = 0; i < this.BOOLEAN_PROPERTIES.length; i++) {
      var name = this.BOOLEAN_PROPERTIES[i];
      var box = document.getElementById("edProp_" + name);
      this.setProperty(name, box.checked ? "true" : (this.property(name) || this.DEFAULT_ON.indexOf(name) >= 0 ? "false" : ""));
    }

    // data sets
    var model = this.container("dataModel", "dataSet", this.dataSets);
    for (i = 0; i < this.dataSets.length; i++) {
      var d = this.dataSets[i];
      el = d.el || model.appendChild(this.doc.createElementNS(this.NS, "dataSet"));
      d.el = el;
      el.setAttribute("id", d.id);
      if (!d.sql) continue;
      var sql = this.child(el, "sql", true);
      if (d.ref) sql.setAttribute("dataSourceRef", d.ref); else sql.removeAttribute("dataSourceRef");
      this.setText(sql, d.query, true);
      this.bindInputs(el, d.query);
    }
    // The lists were drawn in the order of the rows, so the chosen entry is the row's current id
    // (a row renamed after the list was drawn keeps its place).
    var mainSet = this.chosen("edDefaultDataSet", this.dataSets, "id");
    if (model) model.setAttribute("defaultDataSet", mainSet);

    // lists of values
    var sets = this.container("valueSets", "valueSet", this.valueSets);
    for (i = 0; i < this.valueSets.length; i++) {
      var v = this.valueSets[i];
      el = v.el || sets.appendChild(this.doc.createElementNS(this.NS, "valueSet"));
      v.el = el;
      el.setAttribute("id", v.id);
      if (!v.sql) continue;
      var vsql = this.child(el, "sql", true);
      if (v.ref) vsql.setAttribute("dataSourceRef", v.ref); else vsql.removeAttribute("dataSourceRef");
      this.setText(vsql, v.query, true);
    }

    // parameters
    var params = this.container("parameters", "parameter", this.parameters);
    for (i = 0; i < this.parameters.length; i++) {
      var p = this.parameters[i];
      el = p.el || params.appendChild(this.doc.createElementNS(this.NS, "parameter"));
      p.el = el;
      el.setAttribute("id", p.id);
      el.setAttribute("dataType", p.dataType);
      el.setAttribute("defaultValue", p.defaultValue);
      var kinds = ["input", "select", "date"], old = null;
      for (var k = 0; k < kinds.length; k++) {
        var c = this.child(el, kinds[k]);
        if (c == null) continue;
        if (kinds[k] == p.control) old = c; else el.removeChild(c);
      }
      if (p.control == "hidden") continue;
      var control = old || el.appendChild(this.doc.createElementNS(this.NS, p.control));
      control.setAttribute("label", p.label);
      if (p.control == "select") control.setAttribute("valueSet", p.valueSet);
      // The viewer reads and writes a date field's value with its format.
      if (p.control == "date" && !control.getAttribute("format")) control.setAttribute("format", "yyyy-MM-dd");
    }

    // layouts
    var ts = this.container("templates", "template", this.templates);
    for (i = 0; i < this.templates.length; i++) {
      var t = this.templates[i];
      el = t.el || ts.appendChild(this.doc.createElementNS(this.NS, "template"));
      t.el = el;
      el.setAttribute("label", t.label);
      el.setAttribute("url", t.url);
      el.setAttribute("type", t.type);
      if (t.outputFormat) el.setAttribute("outputFormat", t.outputFormat); else el.removeAttribute("outputFormat");
    }
    var def = this.chosen("edDefaultTemplate", this.templates, "label");
    if (ts) ts.setAttribute("default", def);
  },

  /** The current name of the row chosen in a list drawn from the rows, else of the first row. */
  chosen: function (selectId, rows, name) {
    var i = document.getElementById(selectId).selectedIndex;
    var row = rows[i >= 0 && i < rows.length ? i : 0];
    return row ? row[name] : "";
  },

  /** The element holding a list (made when the list has entries, dropped when it has none), with
      the elements whose rows were deleted removed. */
  container: function (name, itemName, list) {
    var el = this.child(this.root(), name, list.length > 0);
    if (el == null) return null;
    this.keep(el, itemName, list);
    if (list.length == 0 && el.getElementsByTagName("*").length == 0) {
      el.parentNode.removeChild(el);
      return null;
    }
    return el;
  },

  /** Removes the elements whose rows were deleted. */
  keep: function (parent, name, list) {
    var els = this.children(parent, name);
    for (var i = 0; i < els.length; i++) {
      var kept = false;
      for (var j = 0; j < list.length; j++) if (list[j].el == els[i]) kept = true;
      if (!kept) parent.removeChild(els[i]);
    }
  },

  setProperty: function (name, value) {
    var p = this.property(name);
    if (!value) {
      if (p) p.parentNode.removeChild(p);
      return;
    }
    if (p == null) {
      p = this.doc.createElementNS(this.NS, "property");
      p.setAttribute("name", name);
      this.child(this.root(), "properties", true).appendChild(p);
    }
    p.setAttribute("value", value);
  },

  /** A SQL data set binds each report parameter its query names as :ID through an input. */
  bindInputs: function (dataSet, query) {
    var inputs = this.children(dataSet, "input");
    // The input of a parameter deleted or renamed on the page (the document still holds the parameters as saved) goes.
    var saved = this.children(this.child(this.root(), "parameters"), "parameter");
    for (var s = 0; s < saved.length; s++) {
      var old = saved[s].getAttribute("id"), kept = false;
      for (var k = 0; k < this.parameters.length; k++) if (this.parameters[k].id == old) kept = true;
      for (var n = 0; n < inputs.length && !kept; n++)
        if (inputs[n].getAttribute("id") == old && inputs[n].getAttribute("value") == "${" + old + "}") dataSet.removeChild(inputs[n]);
    }
    inputs = this.children(dataSet, "input");
    for (var i = 0; i < this.parameters.length; i++) {
      var p = this.parameters[i];
      if (!p.id || !new RegExp(":" + p.id + "(?![\\p{L}\\p{M}\\p{N}_])", "u").test(query)) continue;
      var found = false;
      for (var j = 0; j < inputs.length; j++) if (inputs[j].getAttribute("id") == p.id) found = true;
      if (found) continue;
      var input = this.doc.createElementNS(this.NS, "input");
      input.setAttribute("id", p.id);
      input.setAttribute("value", "${" + p.id + "}");
      input.setAttribute("dataType", p.dataType);
      dataSet.insertBefore(input, dataSet.firstChild);
    }
  },

  save: function (after) {
    this.write();
    var xml = new XMLSerializer().serializeToString(this.doc);
    xdoRequest(this.resource("s=" + xdoArg(this.path)), function (status, text) {
      if (status == 200 && text.indexOf("OK") >= 0) {
        xdoEditor.message(xdoMsg("EDITOR_SAVED", "The report has been saved."));
        if (after) after();
      } else {
        xdoEditor.message(xdoMsg("EDITOR_SAVE_FAILED", "The report could not be saved.") + " (" + status + ")", true);
      }
    }, xml, "text/xml; charset=UTF-8");
  },

  view: function () {
    var url = this.ctx + this.path.split("/").map(xdoArg).join("/");
    window.open(url, "_top");
  },

  /** Uploads a file into the report's folder (cmd up: layout or translation, upsample: sample data). */
  upload: function (form, cmd) {
    form.action = this.resource("cmd=" + cmd + "&p=" + xdoArg(this.dir));
    var frame = document.getElementById("edUploadFrame");
    frame.onload = function () {
      var text = "";
      try { text = frame.contentWindow.document.body.innerHTML; } catch (e) {}
      var ok = text.indexOf("100") >= 0;
      xdoEditor.message(ok ? xdoMsg("EDITOR_UPLOADED", "The file has been uploaded.")
                           : xdoMsg("EDITOR_UPLOAD_FAILED", "The file could not be uploaded."), !ok);
      frame.onload = null;
      xdoEditor.loadFiles();
    };
    form.submit();
    return false;
  },

  deleteFile: function (i) {
    var file = this.files[i];
    if (!confirm(xdoMsg("DELETE_CONFIRM", "Delete this item?") + " " + file)) return false;
    xdoRequest(this.resource("cmd=del&f=" + xdoArg(this.dir + "/" + file)), function (status) {
      if (status != 200) xdoEditor.message(xdoMsg("DELETE_FAILED", "The item could not be deleted."), true);
      xdoEditor.loadFiles();
    });
    return false;
  },

  /** An RTF layout made from the main SQL data set's query; it is added to the layouts. */
  autoLayout: function () {
    this.collect();
    var d = null;
    for (var i = 0; i < this.dataSets.length; i++) {
      var s = this.dataSets[i];
      if (s.sql && (d == null || s == this.mainSet)) d = s;
    }
    if (d == null || !d.query) {
      this.message(xdoMsg("EDITOR_NO_SQL", "The report has no SQL data set."), true);
      return false;
    }
    var ref = d.ref || this.value("edDataSource");
    var body = "<sql dataSourceRef=\"" + this.esc(ref) + "\"><![CDATA[" + d.query.replace(/\]\]>/g, "]]]]><![CDATA[>") + "]]></sql>";
    var name = this.path.substring(this.path.lastIndexOf("/") + 1).replace(/\.xdo$/, "");
    xdoRequest(this.resource("cmd=autolayout&f=" + xdoArg(this.dir) + "&n=" + encodeURIComponent(name)), function (status, text) {
      var file = status == 200 ? (new DOMParser().parseFromString(text, "text/xml").getElementsByTagName("layout")[0] || {}).textContent : null;
      if (!file) {
        xdoEditor.message(xdoMsg("EDITOR_AUTO_LAYOUT_FAILED", "The layout could not be generated.") + " (" + status + ")", true);
        return;
      }
      xdoEditor.collect();
      xdoEditor.templates.push({ el: null, label: file.replace(/\.rtf$/, ""), url: file, type: "rtf", outputFormat: "" });
      xdoEditor.message(xdoMsg("EDITOR_LAYOUT_GENERATED", "Layout generated:") + " " + file);
      xdoEditor.loadFiles();
    }, body, "text/xml; charset=UTF-8");
    return false;
  }
};
