/* Functions the server's pages call: page fragments, the report viewer's buttons and frames. */

if (window.xdo == null) xdo = {};
if (xdo.messages == null) xdo.messages = {};

/** Message text from translatedjs.jsp, else the given default. */
function xdoMsg(key, def) {
  var m = xdo.messages[key];
  return m == null ? def : m;
}

/** A path or value for a servlet that decodes its parameters once more than the container does. */
function xdoArg(s) {
  return encodeURIComponent(encodeURIComponent(s));
}

/** GET (or POST when body is given) url and hand the response to callback(status, text). */
function xdoRequest(url, callback, body, contentType) {
  var req = new XMLHttpRequest();
  req.onreadystatechange = function () {
    if (req.readyState == 4 && callback) callback(req.status, req.responseText, req);
  };
  req.open(body == null ? "GET" : "POST", url, true);
  if (body != null) req.setRequestHeader("Content-Type", contentType || "application/x-www-form-urlencoded; charset=UTF-8");
  req.send(body == null ? null : body);
  return req;
}

/** Runs the scripts of an HTML fragment placed into the page, in order. */
function xdoRunScripts(element) {
  var scripts = element.getElementsByTagName("script");
  var list = [];
  for (var i = 0; i < scripts.length; i++) list.push(scripts[i]);
  for (var j = 0; j < list.length; j++) {
    var old = list[j];
    var s = document.createElement("script");
    if (old.src) s.src = old.src; else s.text = old.text || old.textContent || old.innerHTML;
    old.parentNode.replaceChild(s, old);
  }
}

/** Loads the HTML fragment at url into the element with id divId. */
function loadDoc(url, divId) {
  xdoRequest(url, function (status, text) {
    var div = document.getElementById(divId);
    if (div == null) return;
    if (status == 200) {
      div.innerHTML = text;
      xdoRunScripts(div);
    } else {
      div.innerHTML = "<span class=\"OraErrorText\">" + xdoMsg("LOAD_ERROR", "The page could not be loaded.") + " (" + status + ")</span>";
    }
  });
  return false;
}

/** Query string of a form's fields (names listed in skip are left out). */
function xdoFormQuery(form, skip) {
  var parts = [];
  if (form == null) return "";
  for (var i = 0; i < form.elements.length; i++) {
    var e = form.elements[i];
    if (!e.name || e.disabled) continue;
    if (skip && skip[e.name]) continue;
    var type = (e.type || "").toLowerCase();
    if (type == "button" || type == "submit" || type == "reset" || type == "file") continue;
    if ((type == "checkbox" || type == "radio") && !e.checked) continue;
    if (e.tagName.toLowerCase() == "select") {
      for (var j = 0; j < e.options.length; j++)
        if (e.options[j].selected)
          parts.push(encodeURIComponent(e.name) + "=" + encodeURIComponent(e.options[j].value));
    } else {
      parts.push(encodeURIComponent(e.name) + "=" + encodeURIComponent(e.value));
    }
  }
  return parts.join("&");
}

function xdoGetForm(formName) {
  return typeof formName == "string" ? document.forms[formName] : formName;
}

function xdoShow(id, show) {
  var e = document.getElementById(id);
  if (e) e.style.display = show ? "block" : "none";
  return e;
}

/** Report viewer: the output frame that takes the chosen format. */
function xdoTargetFrame(form) {
  var format = form._xf ? form._xf.value : "";
  return format == "html" ? "xdo-report-body" : "xdo-bin-body";
}

/** Report viewer "View": reload the page, whose message frame (submit.jsp) then runs the report. */
function viewReport(ctx) {
  var form = document.xdoRptForm;
  if (form == null) return false;
  if (form._xt && form._xt.options && form._xt.selectedIndex >= 0) {
    var group = form._xt.options[form._xt.selectedIndex].parentNode;
    if (group && group.tagName && group.tagName.toLowerCase() == "optgroup" && form._xf && form._xf.value != "analyze") {
      alert(window.ANALYZER_TEMPLATE_OPERATION_NOT_SUPPORTED || "This operation is not supported for Analyzer template.");
      return false;
    }
  }
  if (form._xf && form._xf.value == "analyze") {
    return callServer(ctx + "/crosstab.jsp", false);
  }
  form._xpf.value = "1";
  form._xpt.value = "";
  form.target = "_self";
  form.submit();
  return false;
}

/** Posts the viewer form to the report servlet into the given frame. */
function xdoRunReport(ctx, form, target) {
  var action = form.action, oldTarget = form.target;
  form._xpf.value = "";
  form.action = ctx + "/servlet/xdo";
  form.target = target;
  form.submit();
  form.action = action;
  form.target = oldTarget;
}

/** Embedded viewer "View": runs the report straight into its output frame. */
function writeBinaryReport(ctx, formName, keepClock) {
  var form = xdoGetForm(formName);
  var target = xdoTargetFrame(form);
  xdoShow("xdo-report-body", target == "xdo-report-body");
  xdoShow("xdo-bin-body", target == "xdo-bin-body");
  // only the HTML frame hides the clock again when it has loaded (dyniframesize)
  if (!keepClock && target == "xdo-report-body") xdoShow("xdoLoading", true);
  xdoRunReport(ctx, form, target);
  return false;
}

/** Report viewer "Export": the report's URL with _xpt=1 sends the document as a download. */
function exportReport(formName, url) {
  var form = xdoGetForm(formName);
  var action = form.action, target = form.target;
  form._xpf.value = "";
  form._xpt.value = "1";
  form.action = url;
  form.target = "_self";
  form.submit();
  form._xpt.value = "";
  form.action = action;
  form.target = target;
  return false;
}

/** Opens the scheduler page for this report with the viewer's parameter values. */
function callScheduler(url, formName) {
  var q = xdoFormQuery(xdoGetForm(formName), { _xpf: 1, _xpt: 1, _foldermenu: 1 });
  window.location.href = url + (url.indexOf("?") < 0 ? "?" : "&") + q;
  return false;
}

function createNewSchedule(url, formName) {
  return callScheduler(url, formName);
}

function createEmbeddedSchedule(url, formName) {
  return callScheduler(url, formName);
}

/** Schedule page: the report parameters (form parameterForm) go with the schedule form (form1). */
function submitNewSchedule() {
  var params = document.parameterForm, form = document.form1;
  if (form == null) return false;
  // the page's own mode (the embedded page's parameter form says _xmode=1) decides where the submit ends
  if (params != null && params._xmode != null && form._xmode != null) form._xmode.value = params._xmode.value;
  if (params != null) {
    for (var i = 0; i < params.elements.length; i++) {
      var e = params.elements[i];
      if (!e.name || form.elements[e.name]) continue;
      var type = (e.type || "").toLowerCase();
      if (type == "button" || type == "submit" || ((type == "checkbox" || type == "radio") && !e.checked)) continue;
      var values = [];
      if (e.tagName.toLowerCase() == "select") {
        for (var j = 0; j < e.options.length; j++) if (e.options[j].selected) values.push(e.options[j].value);
      } else {
        values.push(e.value);
      }
      for (var k = 0; k < values.length; k++) {
        var h = document.createElement("input");
        h.type = "hidden";
        h.name = e.name;
        h.value = values[k];
        form.appendChild(h);
      }
    }
  }
  if (params != null && form._xschurl != null) {
    // the scheduler reads the report request from _xschurl: carry the parameters as chosen here
    var q = [];
    for (var i = 0; i < params.elements.length; i++) {
      var e = params.elements[i], type = (e.type || "").toLowerCase();
      if (!e.name || e.name == "_xmode" || type == "button" || type == "submit" || ((type == "checkbox" || type == "radio") && !e.checked)) continue;
      if (e.tagName.toLowerCase() == "select") {
        for (var j = 0; j < e.options.length; j++) if (e.options[j].selected) q.push(encodeURIComponent(e.name) + "=" + encodeURIComponent(e.options[j].value));
      } else q.push(encodeURIComponent(e.name) + "=" + encodeURIComponent(e.value));
    }
    form._xschurl.value = "?" + q.join("&") + "&";
  }
  form.submit();
  return false;
}

function callDesigner(url) {
  window.open(url, "designer", "width=1000,height=700,toolbar=no,location=no,status=yes,scrollbars=yes,resizable=yes");
  return false;
}

/** Opens the online analyzer with the viewer's report, template and parameter values. */
function callServer(url, sameWindow) {
  var q = xdoFormQuery(document.xdoRptForm, { _xpf: 1, _xpt: 1, _xf: 1, _foldermenu: 1 });
  var target = url + (url.indexOf("?") < 0 ? "?" : "&") + "_xana=view&" + q;
  if (sameWindow) window.location.href = target;
  else window.open(target, "analyzer", "width=1000,height=700,toolbar=no,location=no,status=yes,scrollbars=yes,resizable=yes");
  return false;
}

function callExcelAnalyzer(url, formName) {
  var q = xdoFormQuery(xdoGetForm(formName), { _xpf: 1, _xpt: 1, _xf: 1, _foldermenu: 1 });
  window.open(url + (url.indexOf("?") < 0 ? "?" : "&") + q, "excelanalyzer");
  return false;
}

/** A parameter whose change refreshes the others: reload with the new values. */
function onParameterChange() {
  var form = document.xdoRptForm;
  if (form != null) {
    form._xpf.value = "";
    form.target = "_self";
    form.submit();
  } else if (window.xdoParameterURL && document.parameterForm) {
    loadDoc(xdoParameterURL + "&" + xdoFormQuery(document.parameterForm, { _xdo: 1, _xmode: 1 }), "parameter");
  }
  return false;
}

/** Opens the search window of a searchable list of values. */
function LovSearchWin(url, formName) {
  var form = xdoGetForm(formName);
  var name = (url.match(/[?&]paramName=([^&]*)/) || [])[1];
  var field = name && form ? form.elements[decodeURIComponent(name)] : null;
  var full = url + "&formName=" + encodeURIComponent(formName)
    + "&_xdo=" + encodeURIComponent(form && form._xdo ? form._xdo.value : "")
    + "&paramValue=" + encodeURIComponent(field ? field.value : "");
  var win = window.open(full, "lovsearch", "width=600,height=500,toolbar=no,location=no,status=yes,scrollbars=yes,resizable=yes");
  if (win) win.focus();
  return false;
}

/** Sizes the HTML output frame to its content once it has loaded. */
function dyniframesize() {
  var frame = document.getElementById("xdo-report-body");
  if (frame == null) return;
  var src = frame.getAttribute("src") || "";
  if (src.indexOf("blank.html") >= 0 && !frame.xdoUsed) {
    frame.xdoUsed = true;
    return;
  }
  frame.style.display = "block";
  frame.style.width = "100%";
  try {
    var doc = frame.contentDocument || frame.contentWindow.document;
    var h = Math.max(doc.body.scrollHeight, doc.documentElement.scrollHeight);
    frame.style.height = (h + 20) + "px";
  } catch (e) {
    frame.style.height = "600px";
  }
  xdoShow("xdoLoading", false);
}

function ShowControlPane(paneId, linkId) {
  xdoShow(paneId, true);
  xdoShow(linkId, false);
  return false;
}

function HideControlPane(paneId, linkId) {
  xdoShow(paneId, false);
  xdoShow(linkId, true);
  return false;
}

/** "Link to this report": shows the URL of the report in one of four forms. */
function linkToReport(url, kind) {
  var form = document.xdoRptForm;
  var q = xdoFormQuery(form, { _xpf: 1, _xpt: 1, _xdo: 1, _foldermenu: 1 });
  if (kind == "noheader") q += "&_xmode=2";
  else if (kind == "noparams") q += "&_xmode=3";
  else if (kind == "bodyonly") q += "&_xmode=4";
  var div = document.getElementById("reportLinkDiv");
  var input = document.getElementById("rlink");
  if (input) input.value = url + (q ? "?" + q : "");
  if (div) div.style.display = "block";
  if (input) input.select();
  if (window.hidemenu) hidemenu();
  return false;
}

/** "Time Stats" tip of a diagnostic run: text held in form xdoTipForm, field _xdo_tip. */
function doTooltip(e) {
  var tip = document.getElementById("tipDiv");
  if (tip == null) {
    tip = document.createElement("div");
    tip.id = "tipDiv";
    document.body.appendChild(tip);
  }
  var f = document.xdoTipForm;
  tip.innerHTML = f && f._xdo_tip ? f._xdo_tip.value : "";
  tip.style.left = (e.clientX + 10 + (window.pageXOffset || 0)) + "px";
  tip.style.top = (e.clientY + 10 + (window.pageYOffset || 0)) + "px";
  tip.style.visibility = "visible";
}

function hideTip() {
  var tip = document.getElementById("tipDiv");
  if (tip) tip.style.visibility = "hidden";
}
