/* Stand-in for outside code that can't be had: the UI bean framework's page script
   (partial-page updates, event submits, table links, shuttles, tree toggles). */

/* The form an element belongs to, else the first form of the page. */
function _uixForm(el)
{
  while (el && el.tagName != "FORM") el = el.parentNode;
  return el || document.forms[0] || null;
}

function _uixHidden(form, name, value)
{
  var input = document.createElement("input");
  input.type = "hidden";
  input.name = name;
  input.value = (value == null) ? "" : value;
  form.appendChild(input);
}

/* Partial-page request: posts the form (FormData leaves its buttons out) with event, source, the
   parameters and partial=true, then replaces each target element of the page by id. */
function _uixFire(el, event, source, params)
{
  var form = _uixForm(el);
  var data = form ? new FormData(form) : new FormData();
  data.set("event", event || "");
  if (source) data.set("source", source);
  for (var k in params) data.set(k, params[k]);
  data.set("partial", "true");
  var url = (form && form.getAttribute("action")) || location.href;
  if (url == "#") url = location.href;
  var body = (form && form.enctype == "multipart/form-data") ? data : new URLSearchParams(data);
  fetch(url, { method: "POST", body: body, credentials: "same-origin" })
    .then(function (r) { return r.text(); })
    .then(function (html) { _uixApplyPartial(html); });
  return false;
}

function _uixApplyPartial(html)
{
  var doc = new DOMParser().parseFromString(html, "text/html");
  var tpl = doc.getElementById("__uixPartial");
  if (!tpl) return;
  var frag = tpl.content || tpl;
  var ids = (tpl.getAttribute("data-targets") || "").split(" ");
  for (var i = 0; i < ids.length; i++)
  {
    if (!ids[i]) continue;
    /* A field of a labeled layout comes with its row (id "<id>__row"). */
    var n = frag.querySelector("[id='" + ids[i] + "__row']");
    var o = n ? document.getElementById(ids[i] + "__row") : null;
    if (!o)
    {
      n = frag.querySelector("[id='" + ids[i] + "']");
      o = document.getElementById(ids[i]);
    }
    if (n && o) o.parentNode.replaceChild(document.importNode(n, true), o);
  }
}

/* Submits the form of el with extra hidden fields (table links of form-submitted tables). */
function _uixSubmitEvent(el, fields)
{
  var form = _uixForm(el);
  if (!form) return false;
  for (var k in fields) _uixHidden(form, k, fields[k]);
  _uixShuttleSyncAll(form);
  form.submit();
  return false;
}

/* Submit buttons with an event add the event fields when they submit the form; every submit
   brings the shuttle item fields up to date. */
document.addEventListener("submit", function (e)
{
  var form = e.target, b = e.submitter;
  if (b && b.getAttribute("data-uix-event"))
  {
    var fields = JSON.parse(b.getAttribute("data-uix-event"));
    for (var k in fields) _uixHidden(form, k, fields[k]);
  }
  _uixShuttleSyncAll(form);
});

/* Moves the selected (or all) options of one shuttle list to the other. */
function _uixShuttle(name, from, to, all)
{
  var a = document.getElementById(name + ":" + from);
  var b = document.getElementById(name + ":" + to);
  for (var i = 0; i < a.options.length; )
  {
    if (all || a.options[i].selected) b.appendChild(a.options[i]);
    else i++;
  }
  _uixShuttleSync(name);
}

function _uixShuttleSync(name)
{
  var lists = ["leading", "trailing"];
  for (var l = 0; l < 2; l++)
  {
    var sel = document.getElementById(name + ":" + lists[l]);
    var field = document.getElementById(name + ":" + lists[l] + ":items");
    if (!sel || !field) continue;
    var items = [];
    for (var i = 0; i < sel.options.length; i++) items.push(encodeURIComponent(sel.options[i].value));
    field.value = items.join(";");
  }
}

function _uixShuttleSyncAll(form)
{
  var shuttles = form.querySelectorAll("table.uixShuttle select[id$=':leading']");
  for (var i = 0; i < shuttles.length; i++)
    _uixShuttleSync(shuttles[i].id.substring(0, shuttles[i].id.length - ":leading".length));
}

/* Opens or closes a tree node. */
function _uixToggle(a)
{
  var li = a.parentNode;
  li.className = (li.className == "uixCollapsed") ? "" : "uixCollapsed";
  return false;
}

/* Opens or closes a tree-table row: hides or shows the deeper rows below it. */
function _uixGridToggle(a)
{
  var tr = a.parentNode.parentNode;
  var depth = parseInt(tr.getAttribute("data-uix-depth"), 10);
  var closing = a.className.indexOf("uixClosed") < 0;
  a.className = closing ? "uixExpander uixClosed" : "uixExpander";
  var skip = -1;
  for (var r = tr.nextElementSibling; r; r = r.nextElementSibling)
  {
    var d = parseInt(r.getAttribute("data-uix-depth"), 10);
    if (!(d > depth)) break;
    if (closing) { r.style.display = "none"; continue; }
    if (skip >= 0 && d > skip) continue;
    skip = -1;
    r.style.display = "";
    var ex = r.querySelector("a.uixExpander");
    if (ex && ex.className.indexOf("uixClosed") >= 0) skip = d;
  }
  return false;
}
