/* List-of-values search window (lovSearch.jsp): search, page through the results, and put the
   chosen value into the report's parameter field in the window that opened this one. */

var lovSearch = {
  field: function () { return document.getElementById("paramId"); },
  value: function (id) { var e = document.getElementById(id); return e ? e.value : ""; },

  /** Runs the search for the text typed; the results replace the result area. */
  getSearchResults: function (ctx) {
    var text = lovSearch.field().value;
    var url = ctx + "/lovSearchResults.jsp?" + lovSearch.value("originalUrl")
      + "&paramValue=" + encodeURIComponent(text);
    lovSearch.load(url);
    return false;
  },

  load: function (url) {
    var area = document.getElementById("resultTable");
    if (area) area.innerHTML = "<span class=\"OraPromptText\">...</span>";
    xdo.get(url, function (status, text) {
      var target = document.getElementById("resultTable");
      if (target == null) return;
      target.innerHTML = status == 200 ? text : "<span class=\"OraErrorText\">" + status + "</span>";
      // a cached page comes wrapped in its own result div: keep one
      var inner = target.querySelector ? target.querySelector("#resultTable") : null;
      if (inner) target.innerHTML = inner.innerHTML;
    });
  },

  /** Paging links of the result table load in place. */
  onclick: function (e) {
    e = e || window.event;
    var a = e.target || e.srcElement;
    while (a && a.tagName && a.tagName.toLowerCase() != "a") a = a.parentNode;
    if (a && a.href && a.href.indexOf("lovSearchResults.jsp") >= 0) {
      lovSearch.load(a.href);
      if (e.preventDefault) e.preventDefault();
      return false;
    }
    return true;
  },

  /** The value (second column) of the result row holding element e. */
  rowValue: function (e) {
    while (e && e.tagName && e.tagName.toLowerCase() != "tr") e = e.parentNode;
    if (e == null || e.cells == null || e.cells.length < 3) return null;
    var c = e.cells[2];
    return (c.textContent || c.innerText || "").replace(/^\s+|\s+$/g, "");
  },

  selected: null,

  onchange: function (name) {
    var radios = document.getElementsByName(name);
    for (var i = 0; i < radios.length; i++)
      if (radios[i].checked) {
        lovSearch.selected = lovSearch.rowValue(radios[i]);
        radios[i].checked = true;
      }
  },

  /** Apply: the chosen value goes to the opener's parameter field. */
  getCheckedValue: function () {
    var radios = document.getElementsByName("select");
    for (var i = 0; i < radios.length; i++)
      if (radios[i].checked) lovSearch.selected = lovSearch.rowValue(radios[i]);
    if (lovSearch.selected != null) lovSearch.setValue(lovSearch.selected);
    return false;
  },

  /** Quick select icon of a row (its value attribute holds the row's label). */
  getQselectedValue: function (label) {
    var radios = document.getElementsByName("select");
    for (var i = 0; i < radios.length; i++)
      if (radios[i].value == label) return lovSearch.setValue(lovSearch.rowValue(radios[i]));
    return false;
  },

  setValue: function (v) {
    var formName = xdo.param("formName") || "xdoRptForm";
    var name = lovSearch.field().name;
    if (window.opener && !window.opener.closed) {
      var form = window.opener.document.forms[formName];
      var field = form ? form.elements[name] : null;
      if (field) field.value = v;
    }
    window.close();
    return false;
  },

  clearSelection: function () {
    var radios = document.getElementsByName("select");
    for (var i = 0; i < radios.length; i++) radios[i].checked = false;
    lovSearch.selected = null;
    window.close();
    return false;
  },

  cancleRequest: function (url) {
    xdo.get(url, null);
    var area = document.getElementById("resultTable");
    if (area) area.innerHTML = "";
    return false;
  },

  /** Enter in the search field searches instead of submitting the form. */
  noenter: function (e) {
    if (xdo.Browser.keyCode(e) == 13) {
      lovSearch.getSearchResults(lovSearch.value("xdoContextPath"));
      return false;
    }
    return true;
  }
};

document.onclick = lovSearch.onclick;
