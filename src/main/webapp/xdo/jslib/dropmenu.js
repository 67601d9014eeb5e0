/* Drop-down menu of links (div "dmdiv"), as used by "Link to this report". */

var xdoMenuTimer = null;

function dropdownmenu(obj, e, items, width) {
  clearhidemenu();
  var div = document.getElementById("dmdiv");
  if (div == null) return false;
  div.innerHTML = items.join("");
  div.style.width = width;
  div.style.display = "block";
  var r = obj.getBoundingClientRect();
  div.style.position = "absolute";
  div.style.left = (r.left + (window.pageXOffset || 0)) + "px";
  div.style.top = (r.bottom + (window.pageYOffset || 0)) + "px";
  if (e) e.cancelBubble = true;
  return false;
}

function hidemenu() {
  var div = document.getElementById("dmdiv");
  if (div) div.style.display = "none";
}

function delayhidemenu() {
  xdoMenuTimer = setTimeout(hidemenu, 500);
}

function clearhidemenu() {
  if (xdoMenuTimer != null) clearTimeout(xdoMenuTimer);
  xdoMenuTimer = null;
}
