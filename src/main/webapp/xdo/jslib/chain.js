/* Linked drop-down lists: choosing in the first list fills the second (templates and formats,
   folders and reports).
   addListGroup(group, rootList); addList(list, text, value, childList, isDefault, optGroupLabel);
   addOption(list, text, value, isDefault); initListGroup(group, select1, select2). */

var xdoListGroups = {};
var xdoLists = {};
var xdoCurrentGroup = "";

/** Lists are kept per group (the lists of one group follow its addListGroup call). */
function xdoList(name, group) {
  var key = (group == null ? xdoCurrentGroup : group) + ":" + name;
  if (xdoLists[key] == null) xdoLists[key] = [];
  return xdoLists[key];
}

function addListGroup(group, rootList) {
  xdoListGroups[group] = rootList;
  xdoCurrentGroup = group;
}

function addList(list, text, value, childList, isDefault, optGroupLabel) {
  xdoList(list).push({ text: text, value: value, child: childList, def: isDefault == 1, group: optGroupLabel });
}

function addOption(list, text, value, isDefault) {
  xdoList(list).push({ text: text, value: value, def: isDefault == 1 });
}

function xdoFillSelect(select, items) {
  select.options.length = 0;
  while (select.firstChild) select.removeChild(select.firstChild);
  var selected = -1, groups = {};
  for (var i = 0; i < items.length; i++) {
    var o = document.createElement("option");
    o.text = items[i].text;
    o.value = items[i].value;
    var parent = select;
    if (items[i].group) {
      if (groups[items[i].group] == null) {
        groups[items[i].group] = document.createElement("optgroup");
        groups[items[i].group].label = items[i].group;
        select.appendChild(groups[items[i].group]);
      }
      parent = groups[items[i].group];
    }
    parent.appendChild(o);
    if (items[i].def) selected = select.options.length - 1;
  }
  if (selected >= 0) select.selectedIndex = selected;
  select.disabled = items.length == 0 && window.disable_empty_list == true;
}

function initListGroup(group, select1, select2) {
  if (select1 == null) return;
  var root = xdoList(xdoListGroups[group], group);
  xdoFillSelect(select1, root);
  var fillSecond = function () {
    if (select2 == null) return;
    var items = [];
    var item = select1.selectedIndex >= 0 ? root[select1.selectedIndex] : null;
    if (item != null && item.child != null) items = xdoList(item.child, group);
    xdoFillSelect(select2, items);
  };
  select1.onchange = fillSecond;
  fillSecond();
}
